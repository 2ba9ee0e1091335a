package com.welnetec.archielesson.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class SoundUtil {

	/**
	 * Always returns a non-null player. It is prepared synchronously only if setDataSource
	 * succeeded; on any error it comes back unprepared, with stack traces printed. A null or empty
	 * path is parsed as an empty Uri.
	 */
	public static MediaPlayer getMusicPlayer(Context c, String path)
	{
	    MediaPlayer myMP = new MediaPlayer();
		boolean hasError = false;
		
		String urlPath = "";
		if(path != null && !path.equalsIgnoreCase(""))
		{
			// A copy on external storage is preferred over the URL when the file exists.
			urlPath = convertSoundURLToSDPath(path);
		}
		
		try {
			
			myMP.setDataSource(c, Uri.parse(urlPath));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			hasError = true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			hasError = true;
		} catch (SecurityException e) {
			hasError = true;
			e.printStackTrace();
		} catch (IOException e) {
			hasError = true;
			e.printStackTrace();
		}

		if(!hasError)
		{
			try {
				myMP.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return myMP;
	}
	
	/**
	 * Changes the {@code URLString} of the audio file to the file location string of where the
	 * audio file is located on the SD card. If the audio file does not exist on the SD card,
	 * the {@code URLString} is returned.
	 * 
	 * @param URLs the URL of the audio file: http://media.example/Lessons/english/media/sounds/ExampleSound
	 * @return the SD card path of the audio file on the local device
	 * /mnt/sdcard/.ExampleProject/ExampleModule/english/media/sounds/ExampleSound.mp3
	 */
	private static String convertSoundURLToSDPath(String URLs)
	{
		String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		String projectFolder = Global.projectName;
		String moduleFolder = Global.packageName;
		String soundFolderPath = "/english/media/sounds";
		
		// Getting the name of the MP3 from the expression. The name of the MP3 is everything from
		// the last forward slash "/" in the URLs variable (i.e. everything after
		// "http://media.example/Lessons/english/media/sounds").
		String filename = URLs.substring(URLs.lastIndexOf("/",URLs.length()-1));
		// The project folder is hidden, with a leading dot.
		String mp3Path = sdPath + "/." + projectFolder + "/" + moduleFolder + soundFolderPath + filename + ".mp3";
		
		// If the file doesn't exist on the SD card then don't change the URLs (i.e. return the
		// same expression back).
		File sdMP3Path = new File(mp3Path);
		if (!sdMP3Path.isFile())
		{
			mp3Path = URLs;
		}

		return mp3Path;
	}

}
