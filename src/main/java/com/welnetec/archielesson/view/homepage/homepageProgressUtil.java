/*
 * Persists a learner's lesson progress, settings and per-activity instruction flags in one private
 * SharedPreferences file. All of it goes through static methods that share one cached preferences
 * handle and one Context. Most keys are a constant name, then "/", Global.packageName, "/" and the
 * current group-mode username, so each user keeps separate values; the note and language keys are
 * plain strings without that suffix. The constructor has to run once before any getter or setter,
 * because getBasicProgress opens the file from the stored Context. Progress fractions are computed
 * from stored index and total counts, and ClearData resets the per-user entries.
 */
package com.welnetec.archielesson.view.homepage;

import android.content.Context;
import android.content.SharedPreferences;

import com.welnetec.archielesson.util.Global;
import com.welnetec.archielesson.view.groupMode.GroupModeUserPreferencesUtil;

import java.util.ArrayList;

public class homepageProgressUtil {

    /**
     * ClearRandomNodes sets each key in this list back to 0; the list is static, so all callers
     * share it for as long as the class is loaded.
     */
    public static ArrayList<String> RANDOM_SEEDS = new ArrayList<String>();

    private static final String BASIC_PROGESS_NAME = "basicProgress";

    /**
     * Opened lazily once and then reused by every read and write; stays null until the constructor
     * or getBasicProgress first runs.
     */
    private static SharedPreferences basicProgress;

    /**
     * Used only to open the preferences file; each new instance replaces it, but the handle is not
     * reopened once it is set.
     */
    private static Context con;

    /**
     * Must be called before any static access so that con is non-null; later calls only swap the
     * stored Context.
     */
    public homepageProgressUtil(Context cont){
        con = cont;

        if(basicProgress == null){
            basicProgress = con.getSharedPreferences(BASIC_PROGESS_NAME,con.MODE_PRIVATE);
        }
    }

    /**
     * If basicProgress is still null and no instance was ever created, con is null and the
     * getSharedPreferences call throws a NullPointerException, so callers depend on the
     * constructor having run.
     */
    public static SharedPreferences getBasicProgress(){
        if(basicProgress == null){
            basicProgress = con.getSharedPreferences(BASIC_PROGESS_NAME,con.MODE_PRIVATE);
        }
        return basicProgress;
    }

    public static final String INSTRUCTIONS_COMPLETE_FLOAT = "INSTRUCTIONS_COMPLETE_FLOAT";
    /**
     * Returns 0 when nothing was stored for the current user yet, since getFloat falls back to 0f.
     */
    public static float getInstructionsProgress(){
        String id = homepageProgressUtil.INSTRUCTIONS_COMPLETE_FLOAT+"/"+ Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString();
        return getBasicProgress().getFloat(id,0f);
    }

    public static void setInstructionsProgress(float pctComplete){
        String id = homepageProgressUtil.INSTRUCTIONS_COMPLETE_FLOAT+"/"+ Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString();
        setFloat(id,pctComplete);
    }

    public static final String TRAINING_MODE_CURRENT_INDEX_INT = "TRAINING_MODE_CURRENT_INDEX_INT";
    public static final String TRAINING_MODE_TOTAL_COUNT_INT = "PRACTICE_MODE_TOTAL_COUNT_INT";
    /**
     * Computes currentIndex divided by totalCount, so 3 of 12 gives 0.25. With no stored total the
     * count reads as 0, and the method returns 0 instead of dividing, which in float math would
     * give NaN or Infinity.
     */
    public static float getTrainingModeProgress(){


        int currentIndex = getInt(TRAINING_MODE_CURRENT_INDEX_INT+"/"+ Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString());
        int totalCount = getInt(TRAINING_MODE_TOTAL_COUNT_INT+"/"+ Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString());

        float num = 0f;
        if(totalCount != 0){
            num = ((float)currentIndex/(float)totalCount);
        }
        return  num;
    }

    /**
     * Raw stored index for the current user, 0 if it was never set.
     */
    public static int getTraningModeIndex(){
        int currentIndex = getInt(TRAINING_MODE_CURRENT_INDEX_INT+"/"+ Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString());
        return currentIndex;
    }
    /**
     * Clamping reads the stored total, so with a total of 10 an index of 15 is saved as 10 and -2
     * as 0. If no total was stored it reads as 0, and every positive index is then saved as 0.
     */
    public static void setTrainingModeProgress(int index){
        int currentIndex = index;
        // Clamp the index to the range [0, total count]
        if(currentIndex < 0){
            currentIndex  = 0;
        }else if(currentIndex > getInt(TRAINING_MODE_TOTAL_COUNT_INT+"/"+ Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString())){
            currentIndex = getInt(TRAINING_MODE_TOTAL_COUNT_INT+"/"+ Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString());
        }
            setInt(TRAINING_MODE_CURRENT_INDEX_INT+"/"+ Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(),currentIndex);
    }

    public static final String TESTING_MODE_CURRENT_INDEX_INT = "TESTING_MODE_CURRENT_INDEX_INT";
    public static final String TESTING_MODE_TOTAL_COUNT_INT = "TESTING_MODE_TOTAL_COUNT_INT";
    /**
     * Same ratio as the training version, so index 17 of 20 gives 0.85; the testing setter does
     * not cap the index, so an index above the total yields a value over 1.
     */
    public static float getTestingModeProgress(){
        float num;
        int currentIndex = getInt(TESTING_MODE_CURRENT_INDEX_INT +"/"+ Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString());
        int totalCount = getInt(TESTING_MODE_TOTAL_COUNT_INT+"/"+ Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString());

        num = 0f;
        if(totalCount != 0){
            num = ((float)currentIndex/(float)totalCount);
        }
        return num;
    }
    /**
     * Stores the index as given, with no clamping against the testing total.
     */
    public static void setTestingModeProgress(int index){
        setInt(TESTING_MODE_CURRENT_INDEX_INT+"/"+ Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(),index);
    }

    public static final String NOTES_SIZE = "NOTES_SIZE";
    /**
     * The note count is kept per user, while each note's own key is only "note" plus its index.
     */
    public static void setNoteSize(int size){
        setInt(NOTES_SIZE+"/"+ Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(),size);
    }
    /**
     * The key is "note" followed by the index, so index 3 writes "note3"; it carries no package or
     * username suffix, so all users share these entries.
     */
    public static void setNote(int index,String note){
        setString("note"+index,note);
    }
    public static int getNoteSize(){
        return getInt(NOTES_SIZE+"/"+ Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString());

    }
    /**
     * Returns the empty string for an index that was never written.
     */
    public static String getNote(int index){
        return getString("note"+index);

    }




    public static final String MUSIC_ENABLBED = "MUSIC_ENABLBED";
    public static final String SOUNDS_ENABLBED = "SOUNDS_ENABLBED";
    public static final String VIBRATION_ENABLED = "VIBRATION_ENABLED";
    public static final String SHOW_INSTRUCTIONS = "SHOW_INSTRUCTIONS";

    /**
     * These settings default to true, so a user with no stored choice gets music, sounds,
     * vibration and instructions turned on.
     */
    public static boolean getMusicEnabled(){
        return getBoolDefault(MUSIC_ENABLBED+"/"+ Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(),true);
    }
    public static boolean getSoundEnabled(){
        return getBoolDefault(SOUNDS_ENABLBED+"/"+ Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(),true);
    }
    public static boolean getVibrationEnabled(){
        return getBoolDefault(VIBRATION_ENABLED+"/"+ Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(),true);
    }
    public static boolean getInstructionsEnabled(){
        return getBoolDefault(SHOW_INSTRUCTIONS+"/"+ Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(),true);
    }



    public static final String PRIMARY_LANGUAGE = "PRIMARY_LANGUAGE";
    /**
     * Stored under the bare constant, so the language is shared by all users rather than kept per
     * username.
     */
    public static void setLanguage(String language){
        setString(PRIMARY_LANGUAGE,language);
    }

    public static final float acredationTestPCT = 85.0f;

    public static final String RANDOM_SEED = "RANDOM_SEED";

    public static final String CURRENT_MODE_STRING = "CURRENT_MODE_STRING";

    public static final String POINT_AND_CLICK_INSTRUCTIONS_BOOL = "POINT_AND_CLICK_INSTRUCTIONS_BOOL";
    public static final String DRAG_AND_GESTURE_INSTRUCTIONS_BOOL = "DRAG_AND_GESTURE_INSTRUCTIONS_BOOL";
    public static final String VIDEO_TREE_INSTRUCTIONS_BOOL = "VIDEO_TREE_INSTRUCTIONS_BOOL";
    public static final String PRESS_AND_PLAY_INSTRUCTIONS_BOOL = "PRESS_AND_PLAY_INSTRUCTIONS_BOOL";
    public static final String IMAGE_ROTATE_INSTRUCTIONS_BOOL = "IMAGE_ROTATE_INSTRUCTIONS_BOOL";
    public static final String IMAGE_SWAP_INSTRUCTIONS_BOOL = "IMAGE_SWAP_INSTRUCTIONS_BOOL";
    public static final String DRAG_AND_DROP_INSTRUCTIONS_BOOL = "DRAG_AND_DROP_INSTRUCTIONS_BOOL";
    public static final String LABLED_VIDEO_INSTRUCTIONS_BOOL = "LABLED_VIDEO_INSTRUCTIONS_BOOL";
    public static final String DRAG_AND_DROP_MAZE_INSTRUCTIONS_BOOL = "DRAG_AND_DROP_MAZE_INSTRUCTIONS_BOOL";
    public static final String POINT_AND_CLICK_HIDDENSOUND_INSTRUCTIONS_BOOL = "POINT_AND_CLICK_HIDDENSOUND_INSTRUCTIONS_BOOL";
    public static final String POINT_AND_PINCH_INSTRUCTIONS_BOOL = "POINT_AND_PINCH_INSTRUCTIONS_BOOL";
    public static final String SLIDER_INSTRUCTIONS_BOOL = "SLIDER_INSTRUCTIONS_BOOL";
    public static final String POINT_AND_HOLD_INSTRUCTIONS_BOOL = "POINT_AND_HOLD_INSTRUCTIONS_BOOL";
    public static final String TWO_FINGER_SLIDER_INSTRUCTIONS_BOOL = "TWO_FINGER_SLIDER_INSTRUCTIONS_BOOL";








    public static final String APPLICATION_FIRST_VISIT = "APPLICATION_FIRST_VISIT";
    public static final String ACHIEVEMENTS_UNLOCKED_BOOL = "ACHIEVEMENTS_UNLOCKED_BOOL";

    public static final String TRAINING_MODE_UNLOCKED_BOOL = "TRAINING_MODE_UNLOCKED_BOOL";

    public static final String TESTING_MODE_UNLOCKED_BOOL = "TESTING_MODE_UNLOCKED_BOOL";

    public static final String TESTING_MODE_COMPLETED_BOOL = "TESTING_MODE_COMPLETED_BOOL";
    public static final String TESTING_MODE_COMPLETED_PERFECT_BOOL = "TESTING_MODE_COMPLETED_PERFECT_BOOL";

    public static final String HAS_RATED_APP = "HAS_RATED_APP";

    public static final String HAS_RECIEVED_CREDIT_HOURS = "HAS_RECIEVED_CREDIT_HOURS";

    /**
     * Each typed getter reads from the shared file with a fixed fallback: 0 for ints, 0f for
     * floats, false for booleans and "" for strings. Callers pass the full key, suffix included.
     */
    public static int getInt(String data){
        return getBasicProgress().getInt(data,0);
    }
    public static float getFloat(String data){
        return getBasicProgress().getFloat(data,0f);
    }
    public static boolean getBool(String data){
        return getBasicProgress().getBoolean(data,false);
    }

    public static boolean getBoolDefault(String data,boolean def){
        return getBasicProgress().getBoolean(data,def);
    }
    /**
     * Each setter opens its own editor and calls commit, which writes synchronously and returns a
     * success flag that is ignored here.
     */
    public static void setBool(String data,boolean data2){
        SharedPreferences.Editor editor = getBasicProgress().edit();
        editor.putBoolean(data,data2);
        editor.commit();
    }
    public static void setInt(String data,int data2){
        SharedPreferences.Editor editor = getBasicProgress().edit();
        editor.putInt(data,data2);
        editor.commit();
    }
    public static void setFloat(String data,float data2){
        SharedPreferences.Editor editor = getBasicProgress().edit();
        editor.putFloat(data,data2);
        editor.commit();
    }
    public static void setString(String data,String data2){
        SharedPreferences.Editor editor = getBasicProgress().edit();
        editor.putString(data,data2);
        editor.commit();
    }
    public static String getString(String data){
        return getBasicProgress().getString(data,"");
    }

    /**
     * Writes 0 to every key in RANDOM_SEEDS with one commit per key; an empty list does nothing.
     */
    public static void ClearRandomNodes(){
        for(String Seed: RANDOM_SEEDS){
            setInt(Seed,0);
        }
    }


    /**
     * Mixes two write paths. Puts on the local editor take effect only at the final commit, while
     * the setInt, setBool and progress-setter calls commit at once through their own editors.
     */
    public static void ClearData(){
        SharedPreferences.Editor editor = getBasicProgress().edit();

        editor.putFloat(INSTRUCTIONS_COMPLETE_FLOAT+"/"+ Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(),0f);
        editor.putInt(TRAINING_MODE_CURRENT_INDEX_INT+"/"+ Global.projectName+"/"+GroupModeUserPreferencesUtil.getUsernameString(),0);
        editor.putInt(TESTING_MODE_CURRENT_INDEX_INT+"/"+ Global.projectName+"/"+GroupModeUserPreferencesUtil.getUsernameString(),0);
        // Read before the size is zeroed so that the loop knows how many notes to blank.
        int previousSize = getInt(NOTES_SIZE+"/"+ Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString());
        // The loop is inclusive, so a stored size of 4 blanks note0 through note4, five entries.
        for(int i = 0; i<= previousSize;i++){
            editor.putString("note"+i, "");
        }
        editor.putInt(NOTES_SIZE+"/"+ Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), 0);


        setInt(TRAINING_MODE_CURRENT_INDEX_INT, 0);
        // Routed through the clamping setter; 0 is never below 0 nor above a non-negative total,
        // so 0 is stored.
        setTrainingModeProgress(0);
        setInt(TESTING_MODE_CURRENT_INDEX_INT, 0);
        setTestingModeProgress(0);
        // Each flag below is set to false under the current user's suffixed key; the music, sound,
        // vibration and show-instructions settings are left untouched.
        setBool(APPLICATION_FIRST_VISIT + "/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString(), false);
        setBool(ACHIEVEMENTS_UNLOCKED_BOOL + "/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString(), false);
        setBool(TESTING_MODE_UNLOCKED_BOOL + "/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString(), false);
        setBool(TRAINING_MODE_UNLOCKED_BOOL + "/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString(), false);
        setBool(TESTING_MODE_COMPLETED_BOOL + "/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString(), false);
        setBool(TESTING_MODE_COMPLETED_PERFECT_BOOL + "/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString(), false);
        setBool(DRAG_AND_DROP_INSTRUCTIONS_BOOL+ "/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString(), false);
        setBool(IMAGE_SWAP_INSTRUCTIONS_BOOL+ "/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString(), false);
        setBool(IMAGE_ROTATE_INSTRUCTIONS_BOOL+ "/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString(), false);
        setBool(POINT_AND_CLICK_INSTRUCTIONS_BOOL+ "/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString(), false);
        setBool(DRAG_AND_GESTURE_INSTRUCTIONS_BOOL+ "/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString(), false);
        setBool(PRESS_AND_PLAY_INSTRUCTIONS_BOOL+ "/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString(), false);
        setBool(VIDEO_TREE_INSTRUCTIONS_BOOL+ "/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString(), false);
        setBool(DRAG_AND_DROP_MAZE_INSTRUCTIONS_BOOL+ "/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString(), false);
        setBool(POINT_AND_CLICK_HIDDENSOUND_INSTRUCTIONS_BOOL+ "/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString(), false);
        setBool(POINT_AND_PINCH_INSTRUCTIONS_BOOL+ "/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString(), false);
        setBool(SLIDER_INSTRUCTIONS_BOOL+ "/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString(), false);
        setBool(POINT_AND_HOLD_INSTRUCTIONS_BOOL+ "/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString(), false);
        setBool(TWO_FINGER_SLIDER_INSTRUCTIONS_BOOL+ "/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString(), false);
        setBool(HAS_RECIEVED_CREDIT_HOURS + "/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString(), false);



        // Seed keys are zeroed and committed before the editor's pending puts are committed on the
        // next line.
        ClearRandomNodes();
        editor.commit();
    }
}
