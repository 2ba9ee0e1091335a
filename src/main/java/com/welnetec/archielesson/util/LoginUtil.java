/*
 * Static login helpers: a lazily created LoginTableSQLAdapter over the "Login" database, lists of
 * stored names and passwords, and password checks driven by a list of requirement codes. The
 * context must be set through the constructor or setContext before the first call that creates the
 * adapter, and a later context change does not reach an adapter already created.
 * addPasswordRequirement fills the list that checkPasswordStrength walks, and that list lasts for
 * the whole process.
 */
package com.welnetec.archielesson.util;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class LoginUtil
{
	/**
	 * Requirement codes accepted by addPasswordRequirement and switched on in
	 * checkPasswordStrength.
	 */
	public static final int LOWERCASE_LETTER = 0;
	public static final int UPPERCASE_LETTER = 1;
	public static final int NUMERAL          = 2;
	
	/**
	 * Kept in insertion order, so a code added twice is checked and reported twice.
	 */
	private static ArrayList<Integer> passwordRequirements = new ArrayList<Integer>();
	private static Context con;
	static private LoginTableSQLAdapter loginSystemDB;
	
	
	public LoginUtil(Context c)
	{
		con = c;
	}
	
	public static void setContext(Context c)
	{
		con = c;
	}
	
	public static void addPasswordRequirement(int requirementEnum)
	{
		passwordRequirements.add(Integer.valueOf(requirementEnum));
	}
	
	public static ArrayList<String> getLoginSystemNames()
	{
		if (loginSystemDB == null)
		{
			// Opens database "Login" at schema version 3. Each lazy creation in this class uses
			// the same settings, so every path opens the same file.
			loginSystemDB = new LoginTableSQLAdapter(con, "Login", null, 3);		
		}
		
		LinkedHashMap<String,String> loginValues = loginSystemDB.getLoginSystemHashMap();
		ArrayList<String> values = new ArrayList<String>();
		for (Map.Entry<String,String> entry : loginValues.entrySet())
		{
			// Names come out in the map's insertion order, one for each distinct username.
			values.add(entry.getKey());
		}
		
		return values;
	}

	public static ArrayList<String> getLoginSystemPasswords()
	{
		if (loginSystemDB == null)
		{
			loginSystemDB = new LoginTableSQLAdapter(con, "Login", null, 3);		
		}
		
		LinkedHashMap<String,String> passwordValues = loginSystemDB.getLoginSystemHashMap();
		ArrayList<String> values = new ArrayList<String>();
		for (Map.Entry<String,String> entry : passwordValues.entrySet())
		{
			// Passwords line up index by index with getLoginSystemNames, provided the table does
			// not change between the two calls.
			values.add(entry.getValue());
		}
		
		return values;
	}
	
	public static LoginTableSQLAdapter getLoginTableAdapter()
	{
		if (loginSystemDB == null)
		{
			loginSystemDB = new LoginTableSQLAdapter(con, "Login", null, 3);		
		}
		
		return loginSystemDB;
	}
	
	public static ArrayList<String> checkPasswordStrength(String password)
	{
		ArrayList<String> passwordTestResults = new ArrayList<String>();
		for (int i = 0; i < passwordRequirements.size(); i++)
		{
			// Each requirement adds one string that starts with "True:" or "False:". Codes other
			// than the three constants add nothing, and an empty requirement list gives an empty
			// result.
			switch(passwordRequirements.get(i).intValue())
			{
				case LOWERCASE_LETTER:
				{
					if (verifyLowercaseLetterInPassword(password) == true)
					{
						passwordTestResults.add("True: Lowercase letter present in password.");
					}
					else
					{
						passwordTestResults.add("False: Secure password must contain a lowercase letter.");
					}
					break;
				}
				case UPPERCASE_LETTER:
				{
					if (verifyUppercaseLetterInPassword(password) == true)
					{
						passwordTestResults.add("True: Uppercase letter present in password.");
					}
					else
					{
						passwordTestResults.add("False: Secure password must contain an uppercase letter.");
					}
					break;
				}
				case NUMERAL:
				{
					if (verifyNumeralInPassword(password) == true)
					{
						passwordTestResults.add("True: Numeral present in password.");
					}
					else
					{
						passwordTestResults.add("False: Secure password must contain a numeral.");
					}
					break;
				}
			}
			
		}
		Log.d("LoginUtil", "Password test results: " + passwordTestResults);
		return passwordTestResults;
	}
	
	private static boolean verifyLowercaseLetterInPassword(String password)
	{
		// matches must cover the whole string, hence the leading and trailing .* in the pattern.
		// For example, "ABC1" fails this check and "aBC1" passes.
		boolean foundLowercase = password.matches("(.*[a-z].*)");
		Log.d("LoginUtil", "Found a lowercase letter: " + foundLowercase);
        return foundLowercase;
	}
	
	private static boolean verifyUppercaseLetterInPassword(String password)
	{
		boolean foundUppercase = password.matches("(.*[A-Z].*)");
		Log.d("LoginUtil", "Found an uppercase letter: " + foundUppercase);
        return foundUppercase;
	}
	
	private static boolean verifyNumeralInPassword(String password)
	{
		boolean foundNumeral = password.matches("(.*[0-9].*)");
		Log.d("LoginUtil", "Found a numeral: " + foundNumeral);
        return foundNumeral;
	}
	
	private static boolean verifySymbolInPassword(String password)
	{
		return false;
	}
	
}
