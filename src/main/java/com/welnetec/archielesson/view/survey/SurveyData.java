/*
 * Wraps one SharedPreferences file, USER_DATA_STORE, as a static string and int store for survey
 * answers keyed by the constants below. A constructor call must come first: it records the Context
 * in a static field that getUserDataStore uses to open the file lazily. Each setter commits at
 * once, while getString yields "" and getInt yields 0 for keys never written.
 */
package com.welnetec.archielesson.view.survey;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SurveyData {
   
	public static final String USER_DATA_STORE = "USER_DATA_STORE";
	public static final String MC1_DATA = "MC1_DATA";
	public static final String MC2_DATA = "MC2_DATA";
	public static final String EMT_REG_DATE_MONTH = "EMT_REG_DATE_MONTH";
	public static final String EMT_REG_DATE_DAY = "EMT_REG_DATE_DAY";
	public static final String EMT_REG_DATE_YEAR = "EMT_REG_DATE_YEAR";
	public static final String STATE_EXPIRE_DATE_MONTH = "STATE_EXPIRE_DATE_MONTH";
	public static final String STATE_EXPIRE_DATE_DAY = "STATE_EXPIRE_DATE_DAY";
	public static final String STATE_EXPIRE_DATE_YEAR = "STATE_EXPIRE_DATE_YEAR";
	public static final String STATE_LICENSE_NO = "STATE_LICENSE_NO";
	public static final String STATE_LICENSE_ISSUED = "STATE_LICENSE_ISSUED";
	public static final String EMT_CERTIFICATION_NO = "EMT_CERTIFICATION_NO";
	public static final String FIRST_NAME = "FIRST_NAME";
	public static final String MIDDLE_NAME = "MIDDLE_NAME";
	public static final String LAST_NAME = "LAST_NAME";
	public static final String EMAIL = "EMAIL";
	public static final String PHONE_NUMBER = "PHONE_NUMBER";
	public static final String ADDRESS = "ADDRESS";
	public static final String ADDRESS_LINE2 = "ADDRESS_LINE2";
	public static final String CITY = "CITY";
	public static final String STATE = "STATE";
	public static final String ZIP = "ZIP";
	public static final String EMPLOYER = "EMPLOYER";
	public static final String PASSWORD = "PASSWORD";
	public static final String EMTType = "EMTType";
	/**
	 * Opened once and reused; both the constructor and getUserDataStore open it only while it is
	 * null.
	 */
	private static SharedPreferences userDataStore;
	/**
	 * Replaced by every construction; only needed until userDataStore is first opened.
	 */
	private static Context con;
	
	public SurveyData(Context cont){
		con = cont;
		// Mode 0 is Context.MODE_PRIVATE.
		if(userDataStore == null)
			userDataStore = con.getSharedPreferences(USER_DATA_STORE,0);
	}
	

	//get the user data store
	public static SharedPreferences getUserDataStore(){
		// Requires an earlier constructor call, since con is only set there.
		if(userDataStore==null){
			userDataStore = con.getSharedPreferences(USER_DATA_STORE,0);
		}
		return userDataStore;
	}
	
	//get a particular string value given the key "data"
	public static String getString(String data){
		return getUserDataStore().getString(data, "");
	}
	
	//set a string with given key "data" to given value; value
	public static void setString(String data,String value){
		Editor myEditor = getUserDataStore().edit();
		myEditor.putString(data, value);
		// commit writes to disk synchronously before returning, so the value is stored once
		// setString returns.
		myEditor.commit();
	}
	
	//set an int with a given key to a given value, "value"
	public static void setInt(String data,int value){
		Editor prefsEditor = getUserDataStore().edit();
		prefsEditor.putInt(data, value);
		prefsEditor.commit();
	}
	
	//get an int value with given key "data"
	public static int getInt(String data){
		// 0 comes back both for an unset key and for a stored 0.
		return getUserDataStore().getInt(data, 0);
	}
		
	
}
