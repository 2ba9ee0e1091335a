/*
 * Holds process-wide static settings and shared objects: video size, project and package names,
 * media flags, the current transition bitmap and a table of certificate values.
 * parseCertificateData fills the table from XML and getCertificateData reads it, so a read made
 * before parsing or after a failed parse gives an empty string. Every field is public and static,
 * so any class can change it and the last write wins.
 */
package com.welnetec.archielesson.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welnetec.archielesson.util.xml.parser.CertificateDataParser;

import java.io.IOException;
import java.util.HashMap;

public class Global {

	static public int videoWidth = 854;
	static public int videoHeight = 480;
	static public Bitmap transitionImage;  // image shown during transitions
	static public boolean getResolutionFromVideo = true;
	static public String projectName="";
	static public String packageName="";
	static public String moduleType="";
	/**
	 * Keys are the fixed names put in by parseCertificateData, and the field stays null until that
	 * method first runs.
	 */
	static public HashMap<String,String> certificateDataTable;
	static public Intent registrationIntent;
	static public boolean isUsingExpansionMedia = false;
	static public boolean areVideosEncrypted = false;
	static public boolean singleRemoteVersion = false;

	public static void assignTransitionImage(Bitmap transImage)
	{
		// clear out old transition image, put new one in
		// this keeps memory usage down by ensuring only one transition image actually exists at one time
		if (Global.transitionImage != null)
		{
			// After recycle the old bitmap can no longer be drawn, so callers must stop using it
			// once they pass in a new one.
			Global.transitionImage.recycle();
			Global.transitionImage = null;
		}
		Global.transitionImage = transImage;		
	}
	
	
	public static boolean isOnline(Context ctx) 
	{
		ConnectivityManager cm =
		   (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, hence the null check before
		// isConnected.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
		  return true;
		}
		return false;
	}
	
	
	public static void parseCertificateData(String xmlPath, Context contextIn)
	{
		// parse certificate data here, store it in the static table
		CertificateDataParser certificateParser = null;
		// The table is replaced before parsing, so a failed constructor leaves an empty table
		// rather than the previous values.
		certificateDataTable = new HashMap<String, String>();
		try {
			certificateParser = new CertificateDataParser(xmlPath,contextIn);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (certificateParser != null) 
		{	
			certificateParser.parse();
			// Every value is read from entry 0 of the parsed data.
			certificateDataTable.put("courseName", certificateParser.getCourseName(0));
			certificateDataTable.put("courseNumber", certificateParser.getCourseNumber(0));
			certificateDataTable.put("unitHours", certificateParser.getUnitHours(0));
			certificateDataTable.put("scoreType", certificateParser.getScoreType(0));
			certificateDataTable.put("appID", certificateParser.getAppID(0));
			certificateDataTable.put("appName", certificateParser.getAppName(0));
			certificateDataTable.put("facebookNamespace", certificateParser.getFacebookNamespace(0));
			certificateDataTable.put("socialImage", certificateParser.getSocialImage(0));
			certificateDataTable.put("facebookID", certificateParser.getFacebookID(0));
			certificateDataTable.put("googlePath", certificateParser.getGooglePath(0));
			certificateDataTable.put("actionName", certificateParser.getActionName(0));
			certificateDataTable.put("scoreTable", certificateParser.getScoreTable(0));
			certificateDataTable.put("permissionsDescription", certificateParser.getPermissionsDescription(0));
			certificateDataTable.put("hasInstructions", certificateParser.getHasInstructions(0));
			certificateDataTable.put("hasTesting", certificateParser.getHasTesting(0));
			certificateDataTable.put("hasAchievements", certificateParser.getHasAchievements(0));
		}
		
		
	}
	
	public static String getCertificateData(String keyword)
	{	
		// Returns "" when nothing was parsed and when the key is missing or maps to null, so this
		// method never returns null.
		String data = "";
		if (certificateDataTable != null)
		{
			data = certificateDataTable.get(keyword);
			if (data == null)
			{
				data = "";
			}
		}
		return data;
	}
	
	
	
}
