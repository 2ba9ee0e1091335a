package com.welnetec.archielesson.view.groupMode;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.ArrayList;

/**
 * Static wrapper over the private "groupModeUserPreferences" file: the signed-in group user, the
 * current module's app name and an interrupted purchase registration. Constructing an instance
 * stores the context and opens the file; it must run once before any static accessor is used.
 */
public class GroupModeUserPreferencesUtil {

	private static final String USER_PREFERENCES_NAME = "groupModeUserPreferences";

	private static final String USERNAME_STRING = "USERNAME_STRING";
	private static final String APP_NAME_STRING = "APP_NAME_STRING";
	private static final String REGISTRATION_PROGRESS_STRING = "REGISTRATION_PROGRESS_STRING";
	private static final String REGISTRATION_INTENT_SIZE_INT = "REGISTRATION_INTENT_SIZE_INT";
	private static final String REGISTRATION_INTENT_ITEM_STRING = "REGISTRATION_INTENT_ITEM_STRING";

	private static SharedPreferences userPreferences;
	private static Context con;

	public GroupModeUserPreferencesUtil(Context cont) {
		con = cont;
		userPreferences = con.getSharedPreferences(USER_PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	private static SharedPreferences getUserPreferences() {
		if (userPreferences == null) {
			userPreferences = con.getSharedPreferences(USER_PREFERENCES_NAME, Context.MODE_PRIVATE);
		}
		return userPreferences;
	}

	// A missing key reads as "".
	public static String getString(String key) {
		return getUserPreferences().getString(key, "");
	}

	private static void setString(String key, String value) {
		Editor editor = getUserPreferences().edit();
		editor.putString(key, value);
		editor.commit();
	}

	// The signed-in group user; "" when nobody has signed in.
	public static String getUsernameString() {
		return getString(USERNAME_STRING);
	}

	public static void setUsername(String username) {
		setString(USERNAME_STRING, username);
	}

	public static void setAppName(String appName) {
		setString(APP_NAME_STRING, appName);
	}

	public static void clearAppName() {
		getUserPreferences().edit().remove(APP_NAME_STRING).commit();
	}

	// "" until a registration is started, then "REGISTRATION_INCOMPLETE" or "REGISTRATION_COMPLETE".
	public static String getRegistrationProgress() {
		return getString(REGISTRATION_PROGRESS_STRING);
	}

	public static void setRegistrationProgress(String progress) {
		setString(REGISTRATION_PROGRESS_STRING, progress);
	}

	/**
	 * The stored registration items in their order (groupId, groupName, userCount, groupType,
	 * email, registration activity name); empty when none is stored.
	 */
	public static ArrayList<String> getRegistrationIntent() {
		ArrayList<String> items = new ArrayList<String>();
		int size = getUserPreferences().getInt(REGISTRATION_INTENT_SIZE_INT, 0);
		for (int i = 0; i < size; i++) {
			items.add(getString(REGISTRATION_INTENT_ITEM_STRING + i));
		}
		return items;
	}

	public static void setRegistrationIntent(ArrayList<String> items) {
		clearRegistrationIntent();
		Editor editor = getUserPreferences().edit();
		for (int i = 0; i < items.size(); i++) {
			editor.putString(REGISTRATION_INTENT_ITEM_STRING + i, items.get(i));
		}
		editor.putInt(REGISTRATION_INTENT_SIZE_INT, items.size());
		editor.commit();
	}

	public static void clearRegistrationIntent() {
		int size = getUserPreferences().getInt(REGISTRATION_INTENT_SIZE_INT, 0);
		Editor editor = getUserPreferences().edit();
		for (int i = 0; i < size; i++) {
			editor.remove(REGISTRATION_INTENT_ITEM_STRING + i);
		}
		editor.remove(REGISTRATION_INTENT_SIZE_INT);
		editor.commit();
	}
}
