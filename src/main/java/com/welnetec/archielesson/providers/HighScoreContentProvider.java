/*
 * Content provider that exposes the single user score table from ContentProviderSQLAdapter. Both
 * declared authorities map the table path to the same code, so query, insert, update and delete
 * act on the same table whichever authority is used. Every operation first checks the URI and
 * throws IllegalArgumentException when it does not match. Writes notify observers of the changed
 * URI, and query registers the returned cursor for those notifications. Insert, update and query
 * also write table rows to the debug log.
 */
package com.welnetec.archielesson.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.welnetec.archielesson.providers.CPUsername.CPUsernameCol;

import java.util.HashMap;

public class HighScoreContentProvider extends ContentProvider {
	public static final String MORPHINE_AUTHORITY = "com.welnetec.archielesson.providers.HighScoreContentProvider";
	public static final String NEEDLE_CHEST_AUTHORITY = "com.welnetec.archielesson.providers.NeedleChestHSProvider";
	/**
	 * AUTHORITY is an alias for MORPHINE_AUTHORITY.
	 */
	public static final String AUTHORITY = MORPHINE_AUTHORITY;

	
	private ContentProviderSQLAdapter contentProviderDB;
	/**
	 * Identity map from each column name to itself. SQLiteQueryBuilder rejects a requested column
	 * that is not a key here, so only the fifteen table columns can be projected.
	 */
	private static HashMap<String, String> highScoreProjectionMap;
	
	private static final UriMatcher uriMatcher;
	/**
	 * The only match code; UriMatcher returns NO_MATCH for every other URI.
	 */
	private static final int USERNAMES = 1;
	
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(MORPHINE_AUTHORITY, ContentProviderSQLAdapter.USER_TABLE_NAME, USERNAMES);
		uriMatcher.addURI(MORPHINE_AUTHORITY, ContentProviderSQLAdapter.USER_TABLE_NAME, USERNAMES);
		uriMatcher.addURI(NEEDLE_CHEST_AUTHORITY, ContentProviderSQLAdapter.USER_TABLE_NAME, USERNAMES);
		
		highScoreProjectionMap = new HashMap<String, String>();
		highScoreProjectionMap.put(CPUsernameCol.COL_ID, CPUsernameCol.COL_ID);
		highScoreProjectionMap.put(CPUsernameCol.USERNAME, CPUsernameCol.USERNAME);
		highScoreProjectionMap.put(CPUsernameCol.MORPHINE_SCORE, CPUsernameCol.MORPHINE_SCORE);
		highScoreProjectionMap.put(CPUsernameCol.AED_SCORE, CPUsernameCol.AED_SCORE);
		highScoreProjectionMap.put(CPUsernameCol.CONTROL_BLEEDING_SCORE, CPUsernameCol.CONTROL_BLEEDING_SCORE);
		highScoreProjectionMap.put(CPUsernameCol.CRICO_SCORE, CPUsernameCol.CRICO_SCORE);
		highScoreProjectionMap.put(CPUsernameCol.HEMOSTATIC_SCORE, CPUsernameCol.HEMOSTATIC_SCORE);
		highScoreProjectionMap.put(CPUsernameCol.INITIATE_IV_SCORE, CPUsernameCol.INITIATE_IV_SCORE);
		highScoreProjectionMap.put(CPUsernameCol.COMBITUBE_SCORE, CPUsernameCol.COMBITUBE_SCORE);
		highScoreProjectionMap.put(CPUsernameCol.INTRAOSSEOUS_SCORE, CPUsernameCol.INTRAOSSEOUS_SCORE);
		highScoreProjectionMap.put(CPUsernameCol.MANAGE_IV_SCORE, CPUsernameCol.MANAGE_IV_SCORE);
		highScoreProjectionMap.put(CPUsernameCol.DECOMPRESSION_SCORE, CPUsernameCol.DECOMPRESSION_SCORE);
		highScoreProjectionMap.put(CPUsernameCol.DRESSING_SCORE, CPUsernameCol.DRESSING_SCORE);
		highScoreProjectionMap.put(CPUsernameCol.SALINE_SCORE, CPUsernameCol.SALINE_SCORE);
		highScoreProjectionMap.put(CPUsernameCol.TOURNIQUET_SCORE, CPUsernameCol.TOURNIQUET_SCORE);
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = contentProviderDB.getWritableDatabase();
		
		switch(uriMatcher.match(uri)) {
		case USERNAMES:
			// A null where clause deletes every row. The count is the number of rows removed.
			int count = db.delete(ContentProviderSQLAdapter.USER_TABLE_NAME, where, whereArgs);
			getContext().getContentResolver().notifyChange(uri,  null);
			// The database stays open, and the helper hands the same instance to every call.
			return count;
		default:
			throw new IllegalArgumentException("Unknown uri: " + uri);
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Checked before the database is opened, so a bad URI does no work.
		if (uriMatcher.match(uri) != USERNAMES) {
			throw new IllegalArgumentException("Unkown uri: " + uri);
		}
		
		ContentValues values;
		if (initialValues != null) {
			// The insert works on a copy of the caller's values, or on an empty set when none are
			// given.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		
		SQLiteDatabase db = contentProviderDB.getWritableDatabase();
		// MorphineScore is the null-column hack: with empty values the row is still inserted, with
		// NULL in that column.
		long rowID = db.insert(
				ContentProviderSQLAdapter.USER_TABLE_NAME, CPUsernameCol.MORPHINE_SCORE, values);
		
		if (rowID > 0) {
			// The returned URI is the URI passed in with the new row id appended.
			Uri usernameUri = ContentUris.withAppendedId(uri, rowID);
			getContext().getContentResolver().notifyChange(usernameUri,  null);
			// Null projection and null clauses read every column of every row in table order.
			// Index 1 is therefore Username and 2 to 14 are the scores.
			Cursor highScoreDBQuery = db.query(ContentProviderSQLAdapter.USER_TABLE_NAME, 
					null, 
					null, 
					null, 
					null, 
					null, 
					null);
			// After a successful insert the table holds at least one row, so the cursor lands on a
			// row.
			highScoreDBQuery.moveToFirst();
			Log.d("HighScoreContentProvider", "High score database row " + highScoreDBQuery.getPosition() + 
					": " + 
					highScoreDBQuery.getString(1) + 
					", " +
					highScoreDBQuery.getString(2) + 
					", " +
					highScoreDBQuery.getString(3) +
					", " +
					highScoreDBQuery.getString(4) +
					", " +
					highScoreDBQuery.getString(5) +
					", " +
					highScoreDBQuery.getString(6) +
					", " +
					highScoreDBQuery.getString(7) +
					", " +
					highScoreDBQuery.getString(8) +
					", " +
					highScoreDBQuery.getString(9) +
					", " +
					highScoreDBQuery.getString(10) +
					", " +
					highScoreDBQuery.getString(11) +
					", " +
					highScoreDBQuery.getString(12) +
					", " +
					highScoreDBQuery.getString(13) +
					", " +
					highScoreDBQuery.getString(14));
			
			// The first row is logged above; this loop steps and logs until the last row has been
			// printed.
			while (!highScoreDBQuery.isLast()) {
				highScoreDBQuery.moveToNext();
				
				Log.d("HighScoreContentProvider", "High score database row " + highScoreDBQuery.getPosition() + 
						": " + 
						highScoreDBQuery.getString(1) + 
						", " +
						highScoreDBQuery.getString(2) + 
						", " +
						highScoreDBQuery.getString(3) +
						", " +
						highScoreDBQuery.getString(4) +
						", " +
						highScoreDBQuery.getString(5) +
						", " +
						highScoreDBQuery.getString(6) +
						", " +
						highScoreDBQuery.getString(7) +
						", " +
						highScoreDBQuery.getString(8) +
						", " +
						highScoreDBQuery.getString(9) +
						", " +
						highScoreDBQuery.getString(10) +
						", " +
						highScoreDBQuery.getString(11) +
						", " +
						highScoreDBQuery.getString(12) +
						", " +
						highScoreDBQuery.getString(13) +
						", " +
						highScoreDBQuery.getString(14));
			}
			highScoreDBQuery.close();
			return usernameUri;
		}
		else
			throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		contentProviderDB = new ContentProviderSQLAdapter(getContext());
		// Always true, since a constructor never yields null. The database file itself is opened
		// lazily on the first getReadableDatabase or getWritableDatabase call.
		return contentProviderDB != null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		switch (uriMatcher.match(uri)) {
		case USERNAMES:
			qb.setTables(ContentProviderSQLAdapter.USER_TABLE_NAME);
			qb.setProjectionMap(highScoreProjectionMap);
			
			SQLiteDatabase db = contentProviderDB.getReadableDatabase();
			// There is no grouping or having clause; selection, its arguments and sortOrder pass
			// straight through.
			Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
			// After the logging below, the cursor is left on its last row, or before the first row
			// when empty. A caller must reposition it before reading.
			c.moveToFirst();
			
			Log.d("HighScoreContentProvider", "High score database query length: " + c.getCount());
			Log.d("HighScoreContentProvider", "Cursor projection: " + projection);
			
			if (c.getCount() > 0) {
				Log.d("HighScoreContentProvider", "High score database row " + c.getPosition() + 
						": " + compileStringFromCursor(projection, c));
				
				while (!c.isLast()) {
					c.moveToNext();
					
					Log.d("HighScoreContentProvider", "High score database row " + c.getPosition() + 
							": " + compileStringFromCursor(projection, c));
				}
			}
			
			// Ties the cursor to this URI, so notifyChange calls from delete and update on the
			// same URI reach its observers.
			c.setNotificationUri(getContext().getContentResolver(), uri);
			return c;
		default:
			throw new IllegalArgumentException("Unknown Uri: " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = contentProviderDB.getWritableDatabase();
		
		switch(uriMatcher.match(uri)) {
		case USERNAMES:
			// A null selection updates every row. The count is the number of rows changed.
			int count = db.update(
					ContentProviderSQLAdapter.USER_TABLE_NAME, values, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri,  null);
			// Every row is logged. An empty table skips the logging.
			Cursor highScoreDBQuery = db.query(ContentProviderSQLAdapter.USER_TABLE_NAME, 
					null, 
					null, 
					null, 
					null, 
					null, 
					null);
			if (!highScoreDBQuery.moveToFirst()) {
				highScoreDBQuery.close();
				return count;
			}
			Log.d("HighScoreContentProvider", "High score database row " + highScoreDBQuery.getPosition() + 
					": " + 
					highScoreDBQuery.getString(1) + 
					", " +
					highScoreDBQuery.getInt(2) + 
					", " +
					highScoreDBQuery.getInt(3) +
					", " +
					highScoreDBQuery.getInt(4) +
					", " +
					highScoreDBQuery.getInt(5) +
					", " +
					highScoreDBQuery.getInt(6) +
					", " +
					highScoreDBQuery.getInt(7) +
					", " +
					highScoreDBQuery.getInt(8) +
					", " +
					highScoreDBQuery.getInt(9) +
					", " +
					highScoreDBQuery.getInt(10) +
					", " +
					highScoreDBQuery.getInt(11) +
					", " +
					highScoreDBQuery.getInt(12) +
					", " +
					highScoreDBQuery.getInt(13) +
					", " +
					highScoreDBQuery.getInt(14));
			
			while (!highScoreDBQuery.isLast()) {
				highScoreDBQuery.moveToNext();
				
				Log.d("HighScoreContentProvider", "High score database row " + highScoreDBQuery.getPosition() + 
						": " + 
						highScoreDBQuery.getString(1) + 
						", " +
						highScoreDBQuery.getInt(2) + 
						", " +
						highScoreDBQuery.getInt(3) +
						", " +
						highScoreDBQuery.getInt(4) +
						", " +
						highScoreDBQuery.getInt(5) +
						", " +
						highScoreDBQuery.getInt(6) +
						", " +
						highScoreDBQuery.getInt(7) +
						", " +
						highScoreDBQuery.getInt(8) +
						", " +
						highScoreDBQuery.getInt(9) +
						", " +
						highScoreDBQuery.getInt(10) +
						", " +
						highScoreDBQuery.getInt(11) +
						", " +
						highScoreDBQuery.getInt(12) +
						", " +
						highScoreDBQuery.getInt(13) +
						", " +
						highScoreDBQuery.getInt(14));
			}
			highScoreDBQuery.close();
			return count;
		default:
			throw new IllegalArgumentException("Unknown uri: " + uri);
		}
	}

	/**
	 * Returns the helper created in onCreate, or null before onCreate has run.
	 */
	public ContentProviderSQLAdapter getDatabase() {
		return contentProviderDB;
	}
	
	/**
	 * Builds one log line for the cursor's current row. With a projection, columns 0 to length-1
	 * are read as text in projection order and joined by ", ", with a null value printed as
	 * "null". For example, {Username, MorphineScore} gives "x, 96". Without a projection, index 1
	 * is read as text and 2 to 14 as integers.
	 */
	private String compileStringFromCursor(String[] cursorProjection, Cursor cursor) {
		String compiledString = "";
		
		if (cursorProjection != null) {
			for(int i = 0; i < cursorProjection.length - 1; i++) {
				compiledString = compiledString.concat(String.valueOf(cursor.getString(i)));
				compiledString = compiledString.concat(", ");
			}
			compiledString = compiledString.concat(String.valueOf(cursor.getString(cursorProjection.length - 1)));
		} else {
			compiledString = cursor.getString(1) + ", " + 
					cursor.getInt(2) + ", " +
					cursor.getInt(3) + ", " +
					cursor.getInt(4) + ", " +
					cursor.getInt(5) + ", " +
					cursor.getInt(6) + ", " +
					cursor.getInt(7) + ", " +
					cursor.getInt(8) + ", " +
					cursor.getInt(9) + ", " +
					cursor.getInt(10) + ", " +
					cursor.getInt(11) + ", " +
					cursor.getInt(12) + ", " +
					cursor.getInt(13) + ", " +
					cursor.getInt(14);
		}
		return compiledString;
	}
}
