/*
 * Stores lesson progress in a SQLite database with two tables of the same shape: CurrentScore for
 * the session in progress and BestScore for a saved copy of it. AddRow puts a row into
 * CurrentScore as each node is reached, and the time and pass/fail setters fill that row in later,
 * using the text "NA" for a time not yet known. The readers work out elapsed time from the first
 * start and the last known end, build name-to-passed maps and look for failed critical nodes. The
 * maps and the critical check only count rows whose name contains a tag built from the group-mode
 * username and Global.packageName. Most public methods open a database through the helper and
 * close it before returning.
 */
package com.welnetec.archielesson.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.Time;
import android.util.Log;

import com.welnetec.archielesson.view.groupMode.GroupModeUserPreferencesUtil;

import java.util.LinkedHashMap;

/**
 * SQLiteOpenHelper subclass, so the database file is created and opened lazily by
 * getWritableDatabase or getReadableDatabase, and onCreate runs only when the file is new.
 */
public class ScoreTableSQLAdapter extends SQLiteOpenHelper {


    /**
     * Both tables use the same seven columns, so RowToCV can copy a CurrentScore row straight into
     * BestScore.
     */
    private static final String CurrentScore_TABLE_NAME = "CurrentScore";
    private static final String BestScore_TABLE_NAME = "BestScore";

    /**
     * AUTOINCREMENT key; copied rows leave it out, so BestScore assigns its own ids.
     */
    private static final String ColPrimaryKey = "_id";
    private static final String ColNodeName = "NodeName";
    private static final String ColPassFail = "PassFail";
    private static final String ColCritical = "Critical";
	private static final String ColStartTime = "StartTime";
    private static final String ColEndTime = "EndTime";
    private static final String ColData = "Data";


    //Call Constructor
    public ScoreTableSQLAdapter (Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Also called from ClearTables after both tables are dropped, so this must create every
        // table the helper uses.
        db.execSQL("CREATE TABLE " + BestScore_TABLE_NAME + " (" + ColPrimaryKey + " INTEGER PRIMARY KEY AUTOINCREMENT, "
        		+ ColNodeName + " TEXT, "
                + ColPassFail + " INTEGER, "
        		+ ColCritical + " INTEGER, "
                + ColStartTime + " TEXT, "
                + ColEndTime + " TEXT, "
                + ColData + " TEXT)");
        db.execSQL("CREATE TABLE " + CurrentScore_TABLE_NAME + " (" + ColPrimaryKey + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ColNodeName + " TEXT, "
                + ColPassFail + " INTEGER, "
                + ColCritical + " INTEGER, "
                + ColStartTime + " TEXT, "
                + ColEndTime + " TEXT, "
                + ColData + " TEXT)");
    }

    /**
     * A version change keeps the existing tables and data as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //do nothing
    }



    /////////////////////////////////////////////////////////////////////////////////////////////
    /// ADD / DELETE ROWS ///////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////

    //add a new row to the current score
    public void AddRow(String name, boolean critical) {
        // New rows start as not passed, with start time now, end time "NA" and empty data; the end
        // time is written later by setPauseTime or setCurrentTableNodePassFailbyName.
        Log.d("ScoreTableSQLAdapter", "Adding row with name: " + name);
        //get write database
        SQLiteDatabase db = this.getWritableDatabase();
        //set values
        ContentValues cv = new ContentValues();
        cv.put(ColNodeName, name);
        cv.put(ColPassFail, 0);
        // The boolean is bound as 1 or 0, which is what cursorFailedCritical compares against.
        cv.put(ColCritical, critical);
        Time currentTime = new Time();
        currentTime.setToNow();
        // RFC 2445 compact form, which Time.parse in GetTotalTime reads back.
        cv.put(ColStartTime, currentTime.format2445());
        // "NA" marks a missing end time; GetTotalTime skips such rows when it looks for the last
        // end.
        cv.put(ColEndTime, "NA");
        cv.put(ColData, "");
        //insert row;
        db.insert(CurrentScore_TABLE_NAME, null, cv);
        //close database
        db.close();
        return;
    }

	/**
	 * Inserts every CurrentScore row into BestScore when BestScore is empty or has no row tagged
	 * for this user and module; otherwise it updates the BestScore rows whose node name matches.
	 * In the update branch, a current row whose name is not yet in BestScore matches no rows and
	 * is not added.
	 */
	public void copyCurrentToBest(){
        //build database/cursors
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor mCursor = db.query(CurrentScore_TABLE_NAME, new String[] {ColPrimaryKey, ColNodeName, ColPassFail, ColCritical, ColStartTime, ColEndTime, ColData}, null, null, null, null, null);
        Cursor bestCursor = db.query(BestScore_TABLE_NAME, new String[] {ColPrimaryKey, ColNodeName, ColPassFail, ColCritical, ColStartTime, ColEndTime, ColData}, null, null, null, null, null);
        // The count and the tag check are taken once before the loop, so one branch is chosen for
        // the whole copy, even after the first insert makes BestScore non-empty.
        int cursorLength = bestCursor.getCount();
        boolean containsUser = checkBestForUserModule(db);
        while (mCursor.moveToNext()) {
            //create content values
            ContentValues cv = RowToCV(mCursor);
            if (cursorLength == 0 || !containsUser){
                //insert cv into Best table
                db.insert(BestScore_TABLE_NAME, null, cv);
            }
            else{
                // Matches by name only, so every BestScore row that has this name gets
                // overwritten.
                db.update(BestScore_TABLE_NAME, cv, ColNodeName + "= ? ", new String[] { (String) cv.get(ColNodeName) });
            }
        }
        //set shared preference
        ScoreUtil.setInt("BEST_SCORE_TIME_MILI", ScoreUtil.getInt("CURRENT_SCORE_TIME_MILI"));
        mCursor.close();
        bestCursor.close();
        //close database
        db.close();
	}

    /**
     * Scans every BestScore name for the user/module tag and returns true if any name contains it.
     */
    private boolean checkBestForUserModule(SQLiteDatabase db)
    {
        boolean containsUser = false;
        //build database/cursors
        Cursor mCursor = db.query(BestScore_TABLE_NAME, new String[] {ColNodeName}, null, null, null, null, null);
        while (mCursor.moveToNext())
        {
            // Substring match, so the tag can sit anywhere inside a longer node name.
            if (mCursor.getString(0).contains("User " + GroupModeUserPreferencesUtil.getUsernameString() + "; Module: " + Global.packageName))
            {
                containsUser = true;
            }
        }
        mCursor.close();
        return containsUser;
    }

    /**
     * Indices 1 to 6 follow the projection order used in copyCurrentToBest; index 0, the _id, is
     * left out on purpose.
     */
    private ContentValues RowToCV(Cursor mCursor)
    {
        ContentValues cv = new ContentValues();
        cv.put(ColNodeName, mCursor.getString(1));
        cv.put(ColPassFail, mCursor.getInt(2));
        cv.put(ColCritical, mCursor.getInt(3));
        cv.put(ColStartTime, mCursor.getString(4));
        cv.put(ColEndTime, mCursor.getString(5));
        cv.put(ColData, mCursor.getString(6));
        return cv;
    }

    //return the current total time in milliseconds
    public long getCurrentTotalTime()
    {
        return GetTotalTime(CurrentScore_TABLE_NAME);
    }

    //return the best total time in milliseconds
    public long getBestTotalTime()
    {
        return GetTotalTime(BestScore_TABLE_NAME);
    }

    /**
     * Elapsed time is the last known end minus the first start. For example, if the first row
     * started at 10:00:00 and the rows' end times are 10:02:00, 10:05:00 and "NA", the backward
     * scan stops on 10:05:00 and the result is 300000 ms.
     */
    private long GetTotalTime(String tableName) {

        //build database/cursors
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor mCursor = db.query(tableName, new String[] {ColStartTime, ColEndTime}, null, null, null, null, null);

        long myTotalMilliSeconds;
        Time myStartTime = new Time();
        Time myEndTime = new Time();

        // only count first start time and last end time
        if (mCursor.getCount() > 0){
            mCursor.moveToFirst();//move to first row (read start of first row)
            // A cleared first start ("NA") means no total can be measured, so 0 is returned.
            if(mCursor.getString(0).equalsIgnoreCase("NA")){
                mCursor.close();
                db.close();
                return 0;
            }
            myStartTime.parse(mCursor.getString(0));

            mCursor.moveToLast(); //go back at the end to the last row (read end of last row)
            // Walks back from the last row past rows whose end is still "NA", stopping at the
            // first row.
            while(mCursor.getString(1).equalsIgnoreCase("NA")){
                if (mCursor.getPosition() > 0){
                    mCursor.moveToPrevious();
                }
                else{
                    break;
                }
            }
            // Reached when every row's end is "NA", including the first row's.
            if(mCursor.getString(1).equalsIgnoreCase("NA")){
                mCursor.close();
                db.close();
                return 0;
            }
            myEndTime.parse(mCursor.getString(1));
        }

        //close cursor and database before return aggregated total time
        mCursor.close();
        db.close();

        //in milliseconds
        myTotalMilliSeconds = myEndTime.toMillis(true)-myStartTime.toMillis(true);

        return myTotalMilliSeconds;
    }

    //drop and recreate both tables
    public void ClearTables() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Dropping and recreating also clears the stored rows of both tables in one step.
        db.execSQL("DROP TABLE IF EXISTS "+ CurrentScore_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS "+ BestScore_TABLE_NAME);
        onCreate(db);
        db.close();
        return;
    }

    public LinkedHashMap<String, Boolean> getCurrentScoreHashMap(){
        return getScoreHashMap(CurrentScore_TABLE_NAME);
    }

    public LinkedHashMap<String, Boolean> getBestScoreHashMap(){
        return getScoreHashMap(BestScore_TABLE_NAME);
    }

    /**
     * Maps node name to whether PassFail is non-zero, in the order the rows come back, keeping
     * only tagged rows. If two rows share a name, the later value wins but the entry keeps its
     * first position. With no matching rows, the map is empty.
     */
    public LinkedHashMap<String, Boolean> getScoreHashMap(String TABLE_NAME){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor mCursor = db.query(TABLE_NAME, new String[] {ColNodeName, ColPassFail}, null, null, null, null, null);

        LinkedHashMap<String, Boolean> myHashMap = new LinkedHashMap<>();

        if (mCursor.getCount() > 0){

            mCursor.moveToFirst();//move to first row

            Log.d("ScoreTableSQLAdapter","Group mode user name: " + GroupModeUserPreferencesUtil.getUsernameString());
            Log.d("ScoreTableSQLAdapter","Module name: " + Global.packageName);
            Log.d("ScoreTableSQLAdapter","Cursor: " + mCursor.getString(0));
            // The first row is checked on its own because the moveToNext loop below starts after
            // it.
            if (mCursor.getString(0).contains("User " + GroupModeUserPreferencesUtil.getUsernameString() + "; Module: " + Global.packageName))
            {
                myHashMap.put(mCursor.getString(0), mCursor.getInt(1) != 0);
            }
            while (mCursor.moveToNext()){
                Log.d("ScoreTableSQLAdapter","Cursor: " + mCursor.getString(0));
                if (mCursor.getString(0).contains("User " + GroupModeUserPreferencesUtil.getUsernameString() + "; Module: " + Global.packageName))
                {myHashMap.put(mCursor.getString(0), mCursor.getInt(1) != 0); }
            }
        }

        //close cursor and database before returning the node results
        mCursor.close();
        db.close();

        return myHashMap;
    }


    //Time Functions///////////////////////////////////////////////////////////////////////////
    public void setPauseTime(){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor mCursor = db.query(CurrentScore_TABLE_NAME, new String[] {ColNodeName}, null, null, null, null, null);
        // get time when end time is filled
        Time myEndTime = new Time();
        myEndTime.setToNow();
        // write end time to last row
        if (mCursor.getCount() > 0){
            mCursor.moveToLast();//move to last row
            String nodeName = mCursor.getString(0);//find node name
            //set pause time
            ContentValues cv = new ContentValues();
            cv.put(ColEndTime, myEndTime.format2445());
            // Updates by name, so any earlier row with the same name gets the same end time.
            db.update(CurrentScore_TABLE_NAME, cv, ColNodeName + "= ? ", new String[] { nodeName });
        }
        mCursor.close();
        db.close();
    }

    /**
     * Resets the first row's start time to now; GetTotalTime measures from this value.
     */
    public void setStartTime(){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor mCursor = db.query(CurrentScore_TABLE_NAME, new String[] {ColNodeName}, null, null, null, null, null);
        // get time when start time is filled
        Time myStartTime = new Time();
        myStartTime.setToNow();
        if (mCursor.getCount() > 0){
            mCursor.moveToFirst();//move to first row
            String nodeName = mCursor.getString(0);//find node name
            //set start time
            ContentValues cv = new ContentValues();
            cv.put(ColStartTime, myStartTime.format2445());
            db.update(CurrentScore_TABLE_NAME, cv, ColNodeName + "= ? ", new String[] { nodeName });
        }
        mCursor.close();
        db.close();
    }

    //Utility/Utils////////////////////////////////////////////////////////////////////////////

    public void setCurrentTableNodePassFailbyName(String nodeName, int passFail){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            Time myEndTime = new Time();
            myEndTime.setToNow();
            //make passed value
            cv.put(ColPassFail, passFail);
            //set time
            cv.put(ColEndTime, myEndTime.format2445());
            cv.put(ColData, "passed:" + passFail);
            // Errors from opening or updating are caught below and only print "error", so callers
            // see no failure.
            db.update(CurrentScore_TABLE_NAME, cv, ColNodeName + "= ? ", new String[] { nodeName });
            db.close();
        }
        catch (SQLException ex) {
            System.out.print("error");
        } catch (Exception ex) {
            System.out.print("error");
        }
    }

    //set current time table clear time
    public void setCurrentTableNodeClearTimeByName(String nodeName){
        // Sets both times to "NA", which GetTotalTime treats as unknown: 0 if this is the first
        // row, skipped if it is the last one.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            //clear time
            cv.put(ColStartTime, "NA");
            cv.put(ColEndTime, "NA");
            db.update(CurrentScore_TABLE_NAME, cv, ColNodeName + "= ? ", new String[] { nodeName });
            db.close();
        }
        catch (SQLException ex) {
            System.out.print("error");
        } catch (Exception ex) {
            System.out.print("error");
        }
    }

    /**
     * Removes every CurrentScore row. The CREATE IF NOT EXISTS makes sure the table exists
     * afterwards even if it had been dropped; BestScore is not touched.
     */
    public void deleteCurrentTable()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete(CurrentScore_TABLE_NAME, null, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + CurrentScore_TABLE_NAME + " (" + ColPrimaryKey + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ColNodeName + " TEXT, "
                + ColPassFail + " INTEGER, "
                + ColCritical + " INTEGER, "
                + ColStartTime + " TEXT, "
                + ColEndTime + " TEXT, "
                + ColData + " TEXT)");
        return;
    }

    public boolean currentHasCriticalFail()
    {
        return hasCriticalFail(CurrentScore_TABLE_NAME);
    }

    public boolean bestHasCriticalFail()
    {
        return hasCriticalFail(BestScore_TABLE_NAME);
    }

    /**
     * Only rows whose name carries the user/module tag are tested. Once set, the result stays true.
     */
    private Boolean hasCriticalFail(String TABLE_NAME)
    {
        // Returns true when any tagged row has Critical 1 and PassFail other than 1.
        boolean hasCriticalFail = false;
        SQLiteDatabase db = this.getReadableDatabase();
        //Query db
        Cursor mCursor = db.query(TABLE_NAME, new String[] {ColPassFail, ColCritical, ColNodeName}, null, null, null, null, null);

        String userModule = "User " + GroupModeUserPreferencesUtil.getUsernameString() + "; Module: " + Global.packageName;
        //if there are rows, look for a failed critical node
        if (mCursor.getCount() > 0){
            mCursor.moveToFirst();
            // The first row is tested separately; if it fails, the loop over the remaining rows is
            // skipped because the answer is already true.
            if (mCursor.getString(2).contains(userModule) && cursorFailedCritical(mCursor))
            {
                hasCriticalFail = true;
            }
            else
            {
                while (mCursor.moveToNext())
                {
                    if (mCursor.getString(2).contains(userModule) && cursorFailedCritical(mCursor)){
                        hasCriticalFail = true;
                    }
                }
            }
        }
        //Close cursor and database with return statement
        mCursor.close();
        db.close();
        return hasCriticalFail;
    }

    private Boolean cursorFailedCritical(Cursor mCursor)
    {
        // Column 0 is PassFail and column 1 is Critical, as set by the projection in
        // hasCriticalFail. For example, PassFail 0 with Critical 1 counts as a failure, while
        // PassFail 1 with Critical 1 does not.
        return (mCursor.getInt(0) != 1 && mCursor.getInt(1) == 1) ? true : false;
    }

    /**
     * Dumps CurrentScore as text: one header line of column names, then one line per row. An empty
     * table gives an empty string.
     */
    public String toString(){
        //output string
        String myData = "";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor mCursor = db.query(CurrentScore_TABLE_NAME, new String[] {ColPrimaryKey, ColNodeName, ColPassFail, ColCritical, ColStartTime, ColEndTime, ColData}, null, null, null, null, null);

        if (mCursor.getCount() > 0){
            mCursor.moveToFirst();//move to first row
            //put column headers into a string
            for(int i = 0; i < mCursor.getColumnCount(); i++){
                myData += mCursor.getColumnName(i);
                myData += " ";
            }
            myData += "---------------------------------------------- \n";
            myData += PrintCursorRow(mCursor);
            while (mCursor.moveToNext()){
                myData += PrintCursorRow(mCursor);
            }
        }
        mCursor.close();
        db.close();

        return myData;
    }


    /**
     * Returns an empty string when the table is empty or the cursor is not on a row. Otherwise it
     * returns the seven fields in the order of the projection in toString.
     */
    private String PrintCursorRow(Cursor mCursor){
        String myData = "";
        if (mCursor.getCount() > 0){
            if (mCursor.isAfterLast() || mCursor.isBeforeFirst())
                return myData;
            myData += "\n";
            myData += mCursor.getInt(0)+ " " + mCursor.getString(1) + " " + mCursor.getInt(2) + " " + mCursor.getInt(3) + " " + mCursor.getString(4) + " " + mCursor.getString(5) + " " + mCursor.getString(6);
            myData += "\n";
        }

        return myData;
    }

}
