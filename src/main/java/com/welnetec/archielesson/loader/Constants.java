/*
 * Holds static string constants for an access key pair and the download bucket names of three
 * module groups.
 */
package com.welnetec.archielesson.loader;

public class Constants {    
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";
    public static final String ACCESS_KEY_ID = "YOUR_ACCESS_KEY_ID";

    public static final String CCAT_DOWNLOAD_BUCKET = "YOUR_BUCKET_NAME";
    public static final String TRAUMA_DOWNLOAD_BUCKET = "YOUR_BUCKET_NAME";
    public static final String EMT_DOWNLOAD_BUCKET = "YOUR_BUCKET_NAME";
}
