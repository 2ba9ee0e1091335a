/*
 * Creates and versions the SQLite database behind the high score provider. The database holds one
 * table: an autoincrement id, a text username and thirteen integer score columns. Three sample
 * rows are seeded when the table is created. An upgrade drops the table and rebuilds it, so stored
 * rows are replaced by the seed rows.
 */
package com.welnetec.archielesson.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welnetec.archielesson.providers.CPUsername.CPUsernameCol;

public class ContentProviderSQLAdapter extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "contentProviderDB";
	public static final String USER_TABLE_NAME = "UserTable";
	/**
	 * Raising this number makes the helper call onUpgrade on databases created at a lower version.
	 */
	private static final int DATABASE_VERSION = 1;
	
	public ContentProviderSQLAdapter(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order sets the cursor indexes: 0 is _id, 1 is Username, and 2 to 14 are the
		// scores in this order. The provider's logging reads rows by these indexes.
		db.execSQL("CREATE TABLE " + USER_TABLE_NAME + " ("
				+ CPUsernameCol.COL_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ CPUsernameCol.USERNAME + " TEXT, "
				+ CPUsernameCol.MORPHINE_SCORE + " INTEGER, "
				+ CPUsernameCol.AED_SCORE + " INTEGER, "
				+ CPUsernameCol.CONTROL_BLEEDING_SCORE + " INTEGER, "
				+ CPUsernameCol.CRICO_SCORE + " INTEGER, "
				+ CPUsernameCol.HEMOSTATIC_SCORE + " INTEGER, "
				+ CPUsernameCol.INITIATE_IV_SCORE + " INTEGER, "
				+ CPUsernameCol.COMBITUBE_SCORE + " INTEGER, "
				+ CPUsernameCol.INTRAOSSEOUS_SCORE + " INTEGER, "
				+ CPUsernameCol.MANAGE_IV_SCORE + " INTEGER, "
				+ CPUsernameCol.DECOMPRESSION_SCORE + " INTEGER, "
				+ CPUsernameCol.DRESSING_SCORE + " INTEGER, "
				+ CPUsernameCol.SALINE_SCORE + " INTEGER, "
		        + CPUsernameCol.TOURNIQUET_SCORE + " INTEGER)");

		// A single ContentValues is reused for all three seed rows. Each row supplies a username
		// and all thirteen scores, leaving only _id to be assigned by the database.
		ContentValues cv = new ContentValues();
		cv.put(CPUsernameCol.USERNAME, "demo_user_a");
		cv.put(CPUsernameCol.MORPHINE_SCORE,  96);
		cv.put(CPUsernameCol.AED_SCORE, 78);
		cv.put(CPUsernameCol.CONTROL_BLEEDING_SCORE,65);
		cv.put(CPUsernameCol.CRICO_SCORE, 81);
		cv.put(CPUsernameCol.HEMOSTATIC_SCORE, 74);
		cv.put(CPUsernameCol.INITIATE_IV_SCORE, 90);
		cv.put(CPUsernameCol.COMBITUBE_SCORE, 86);
		cv.put(CPUsernameCol.INTRAOSSEOUS_SCORE, 75);
		cv.put(CPUsernameCol.MANAGE_IV_SCORE, 92);
		cv.put(CPUsernameCol.DECOMPRESSION_SCORE, 68);
		cv.put(CPUsernameCol.DRESSING_SCORE, 77);
		cv.put(CPUsernameCol.SALINE_SCORE, 95);
		cv.put(CPUsernameCol.TOURNIQUET_SCORE, 89);
		
		// The seed rows get ids 1, 2 and 3 on a fresh table, since AUTOINCREMENT starts at 1.
		db.insert(USER_TABLE_NAME, null, cv);
		
		// Emptying the values keeps a key put for one row from carrying over into the next.
		cv.clear();
		cv.put(CPUsernameCol.USERNAME, "demo_user_b");
		cv.put(CPUsernameCol.MORPHINE_SCORE,  55);
		cv.put(CPUsernameCol.AED_SCORE, 67);
		cv.put(CPUsernameCol.CONTROL_BLEEDING_SCORE,75);
		cv.put(CPUsernameCol.CRICO_SCORE, 43);
		cv.put(CPUsernameCol.HEMOSTATIC_SCORE, 68);
		cv.put(CPUsernameCol.INITIATE_IV_SCORE, 42);
		cv.put(CPUsernameCol.COMBITUBE_SCORE, 86);
		cv.put(CPUsernameCol.INTRAOSSEOUS_SCORE, 23);
		cv.put(CPUsernameCol.MANAGE_IV_SCORE, 90);
		cv.put(CPUsernameCol.DECOMPRESSION_SCORE, 18);
		cv.put(CPUsernameCol.DRESSING_SCORE, 7);
		cv.put(CPUsernameCol.SALINE_SCORE, 37);
		cv.put(CPUsernameCol.TOURNIQUET_SCORE, 100);
		
		db.insert(USER_TABLE_NAME, null, cv);
		
		cv.clear();
		cv.put(CPUsernameCol.USERNAME, "demo_user_c");
		cv.put(CPUsernameCol.MORPHINE_SCORE,  58);
		cv.put(CPUsernameCol.AED_SCORE, 45);
		cv.put(CPUsernameCol.CONTROL_BLEEDING_SCORE,34);
		cv.put(CPUsernameCol.CRICO_SCORE, 29);
		cv.put(CPUsernameCol.HEMOSTATIC_SCORE, 23);
		cv.put(CPUsernameCol.INITIATE_IV_SCORE, 49);
		cv.put(CPUsernameCol.COMBITUBE_SCORE, 17);
		cv.put(CPUsernameCol.INTRAOSSEOUS_SCORE, 32);
		cv.put(CPUsernameCol.MANAGE_IV_SCORE, 100);
		cv.put(CPUsernameCol.DECOMPRESSION_SCORE, 39);
		cv.put(CPUsernameCol.DRESSING_SCORE, 71);
		cv.put(CPUsernameCol.SALINE_SCORE, 10);
		cv.put(CPUsernameCol.TOURNIQUET_SCORE, 50);
		
		db.insert(USER_TABLE_NAME, null, cv);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every row is dropped, including ones inserted later through the provider, and onCreate
		// then recreates the table with only the seed rows.
		db.execSQL("DROP TABLE IF EXISTS " + USER_TABLE_NAME);
		onCreate(db);
	}


}
