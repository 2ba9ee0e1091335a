/*
 * Defines the column names of the user score table and the content URI used to reach it.
 * CONTENT_URI is built by setUriPath from a provider authority and the table name.
 */
package com.welnetec.archielesson.providers;

import android.net.Uri;
import android.provider.BaseColumns;

public class CPUsername {
	public static final class CPUsernameCol implements BaseColumns {
		/**
		 * Stays null until setUriPath runs.
		 */
		public static Uri CONTENT_URI;
		
		/**
		 * Same value as BaseColumns._ID.
		 */
		public static final String COL_ID = "_id";
		public static final String USERNAME = "Username";
		
		/**
		 * These names must match the columns created by ContentProviderSQLAdapter and the keys of
		 * the provider's projection map, since both are built from these constants.
		 */
		public static final String MORPHINE_SCORE = "MorphineScore";
		public static final String AED_SCORE = "AEDScore";
		public static final String CONTROL_BLEEDING_SCORE = "ControlBleedingScore";
		public static final String CRICO_SCORE = "CricoScore";
		public static final String HEMOSTATIC_SCORE = "HemostaticScore";
		public static final String INITIATE_IV_SCORE = "InitiateIVScore";
		public static final String COMBITUBE_SCORE = "CombitubeScore";
		public static final String INTRAOSSEOUS_SCORE = "IntraosseousScore";
		public static final String MANAGE_IV_SCORE = "ManageIVScore";
		public static final String DECOMPRESSION_SCORE = "DecompressionScore";
		public static final String DRESSING_SCORE = "DressingScore";
		public static final String SALINE_SCORE = "SalineScore";
		public static final String TOURNIQUET_SCORE = "TourniquetScore";
		
		private CPUsernameCol() {}
		
		public static void setUriPath(String authority) {
			CONTENT_URI = Uri.parse("content://" + authority + "/" + 
					ContentProviderSQLAdapter.USER_TABLE_NAME);
		}
	}

}
