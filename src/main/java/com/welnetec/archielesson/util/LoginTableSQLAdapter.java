/*
 * Stores usernames and passwords in one SQLite table and answers login checks from it. Most
 * lookups load every row into a username-to-password map through getLoginHashMap and then query
 * that map, while getUsername and getPassword walk a cursor to a row index. Writes, and the map
 * and toString reads, close the database when they finish, so the next call reopens it through the
 * helper.
 */
package com.welnetec.archielesson.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.LinkedHashMap;

public class LoginTableSQLAdapter extends SQLiteOpenHelper
{

	private static final String LoginTable_TABLE_NAME = "LoginTable";
	static private final String ColPrimaryKey = "_id";
	static private final String ColUsername = "Username";
	static private final String ColPassword = "Password";
	static private final String ColBestScore = "BestScore";

	/**
	 * name is the database file name and version is the schema version passed to SQLiteOpenHelper,
	 * which calls onCreate when the file has no schema yet.
	 */
	public LoginTableSQLAdapter(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE " + LoginTable_TABLE_NAME + " (" +
				ColPrimaryKey + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				ColUsername + " TEXT, " +
				ColPassword + " TEXT, " +
				ColBestScore + "INTEGER" + ")");		
	}

	/**
	 * A version change runs nothing here, so the existing table and its rows are kept as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{	

	}
	
	public void AddRow(String username, String password)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(ColUsername, username);
		cv.put(ColPassword, password);
		// There is no uniqueness check, so adding a username twice stores two rows, and the map
		// lookups then see only the password from the last of them that was read.
		db.insert(LoginTable_TABLE_NAME, null, cv);
		db.close();
	}
	
	/**
	 * Expects a cursor over full rows, with _id in column 0, the username in column 1 and the
	 * password in column 2.
	 */
	private ContentValues RowToCV(Cursor mCursor)
	{
		ContentValues cv = new ContentValues();
		cv.put(ColUsername, mCursor.getString(1));
		cv.put(ColPassword, mCursor.getString(2));
		return cv;
	}

	public String getUsername(int position)
	{
		/**
		 * Note: Very inefficient, walks the cursor row by row.  If this ever needs to scale 
		 * to large tables, then optimize.
		 */
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(LoginTable_TABLE_NAME, new String[]{ColUsername}, null, null, null, null, null);
		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();

		}
		// Advances one row at a time up to position. A negative position stays on the first row. A
		// position past the end stops after the last row: with 3 rows and position 5 the cursor
		// ends after the last row, so the result is null.
		while (position > cursor.getPosition())
		{
			if (!cursor.moveToNext()) break;
		}
		// An empty table also gives null, because the cursor is never on a row.
		String result = (cursor.isAfterLast() || cursor.isBeforeFirst()) ? null : cursor.getString(0);
		cursor.close();
		return result;
	}

	public String getPassword(int position)
	{
		/**
		 * Note: Very inefficient, walks the cursor row by row.  If this ever needs to scale 
		 * to large tables, then optimize.
		 */
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(LoginTable_TABLE_NAME, new String[]{ColPassword}, null, null, null, null, null);
		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
		}
		while (position > cursor.getPosition())
		{
			if (!cursor.moveToNext()) break;
		}
		String result = (cursor.isAfterLast() || cursor.isBeforeFirst()) ? null : cursor.getString(0);
		cursor.close();
		return result;
	}

	public boolean validateUsernamePassword(String username, String password)
	{
		// Reads the whole table on every check, then compares against the value stored for this
		// username.
		LinkedHashMap<String,String> loginHashMap = getLoginHashMap(LoginTable_TABLE_NAME);
		String passwordMatch = loginHashMap.get(username);
		if ((passwordMatch !=null) && (passwordMatch.compareTo(password) == 0))
		{
			return true;
		}
		return false;
	}

	public int changePasswordForUsername(String username, String oldPassword, String newPassword)
	{
		// Return value:
		// -1 = Old password did not match
		// 0 = Success, password changed
		// 1 = Username not found in table
		LinkedHashMap<String,String> loginHashMap = getLoginHashMap(LoginTable_TABLE_NAME);
		String currentPassword = loginHashMap.get(username);
		if (currentPassword != null)
		{
			if (currentPassword.compareTo(oldPassword) == 0)
			{
				//old password match successful, change passwords
				SQLiteDatabase db = this.getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put(ColUsername, username);
				cv.put(ColPassword, newPassword);
				// Updates every row with this username, so duplicate rows all get the new
				// password.
				db.update(LoginTable_TABLE_NAME, cv, ColUsername + "= ? " , new String[] {username});
				db.close();
				return 0;
			}
			else
			{
				return -1;
			}
		}
		else
		{
			return 1;
		}
		
	}
	
	public boolean checkForExistingKey(String key)
	{
		LinkedHashMap<String,String> loginHashMap = getLoginHashMap(LoginTable_TABLE_NAME);
		// A username whose stored password is null also counts as absent, because get returns null
		// in both cases.
		String usernameMatch = loginHashMap.get(key);
		if (usernameMatch != null)
		{
			return true;
		}
		return false;
	}
	
	public void ClearTables()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes every row by dropping the table and then rebuilding it through onCreate.
		db.execSQL("DROP TABLE IF EXISTS " + LoginTable_TABLE_NAME);
		onCreate(db);
		db.close();
	}
	
	public LinkedHashMap<String,String> getLoginSystemHashMap()
	{
		return getLoginHashMap(LoginTable_TABLE_NAME);
	}
	
	public LinkedHashMap<String,String> getLoginHashMap(String TABLE_NAME)
	{
		LinkedHashMap<String,String> myHashMap = new LinkedHashMap<String, String>();
		try
		{
			SQLiteDatabase db = this.getReadableDatabase();
			// Rows are read in the order the query returns them. A later row with the same
			// username replaces the earlier password but keeps the earlier key's place in the
			// LinkedHashMap.
			Cursor mCursor = db.query(TABLE_NAME, new String[]{ColUsername, ColPassword}, null, null, null, null, null);
			if (mCursor.getCount() > 0)
			{
				mCursor.moveToFirst();
				myHashMap.put(mCursor.getString(0), mCursor.getString(1));
				while (mCursor.moveToNext())
				{
					myHashMap.put(mCursor.getString(0),mCursor.getString(1));
				}
			}
			mCursor.close();
			db.close();
		}
		catch (SQLException e)
		{
			// On SQLException the map built so far is returned, possibly empty, so callers cannot
			// tell a failure from an empty table.
			Log.d("LoginTableSQLAdapter", "Exception detected while trying to get login hash map: " + e);
		}
		return myHashMap;
	}
	
	@Override
	public String toString()
	{
		String data = "";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(LoginTable_TABLE_NAME, new String[]{ColUsername, ColPassword}, null, null, null, null, null);
		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			// Writes a header line naming the two queried columns, then a separator, then one line
			// per row.
			for (int i = 0; i < cursor.getColumnCount(); i++)
			{
				data += "\n" + cursor.getColumnName(i) + " ";
			}
			data += "\n-------------------------------------------------------\n";
			data += printCursorRow(cursor);
		    while (cursor.moveToNext())
		    {
		        data += printCursorRow(cursor);
		    }
		}
		cursor.close();
		db.close();
		return data;
	}
	
	private String printCursorRow(Cursor cursor)
	{
		String data = "";
		// Returns "" when the cursor is not on a row, so a cursor before the first or after the
		// last row adds nothing.
		if (cursor.getCount() > 0 && !cursor.isAfterLast() && !cursor.isBeforeFirst())
		{
			data += "\n";
			data += cursor.getString(0) + " " + cursor.getString(1);
			data += "\n";
		}
		return data;
	}
	

	
}
