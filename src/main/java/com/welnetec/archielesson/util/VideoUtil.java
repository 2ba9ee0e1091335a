/*
 * Points a MediaPlayer at a video given as a path string. InitVideoAsset first rewrites the path:
 * a raw resource becomes an expansion entry when Global.isUsingExpansionMedia is set, and then any
 * copy found on external storage replaces it. It then dispatches on the rewritten form to a web
 * URL, an app resource, an entry in a zip on external storage, an entry in the APK expansion zip,
 * or any other URI. The zip helpers return AssetFileDescriptors, and expansion entries pass
 * through DecryptMovie first when Global.areVideosEncrypted is set.
 */
package com.welnetec.archielesson.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.welnetec.archielesson.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class VideoUtil {
	private static boolean decryptVideos = false; 
	
	/**
	 * Only sets the data source, so it must run while the player is still idle, before prepare. It
	 * returns the path as finally used, with any zip: or expansion: prefix removed.
	 */
	public static String InitVideoAsset(String path, Context ctx, MediaPlayer _myMP) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException
	{
		if(Global.isUsingExpansionMedia && path.contains("android.resource:") && !path.contains("logo_animation"))
		{
			path = "expansion:"+ path.substring(path.indexOf("raw/")+4) + ".mp4";
		}
		
		// This runs after the rewrite above. An expansion path built there has no '/' unless the
		// resource name had one, and a path with no '/' is left unchanged.
		path = VideoUtil.checkForSDCardVideoURL(path);
		
		// The branches are tested in this order, so a path that contains several markers is
		// handled by the first match. For example, an http URL that contains "zip:" goes to the
		// http branch.
		if(path.contains("http:"))
		{
			_myMP.setDataSource(path);
		}
		else if(path.contains("android.resource:"))
		{
			// Drops anything in front of the scheme so that Uri.parse receives a resource URI
			// starting at "android.resource:".
			path = path.substring(path.indexOf("android.resource:"));
			_myMP.setDataSource(ctx, Uri.parse(path));
		}
		else if(path.contains("zip:"))
		{
			path = path.substring(path.indexOf(":") + 1);
			// The entry name is the text after the first ':', and the archive is read from
			// <external storage>/.CCAT/<packageName>.zip.
			String zipPath = android.os.Environment.getExternalStorageDirectory() + File.separator + ".CCAT" + File.separator + Global.packageName+".zip";
			AssetFileDescriptor videoFile = GetZipResourceFile(path,zipPath);
			if(videoFile == null)
			{
				throw new IOException("Unable to open video " + path);
			}
			_myMP.setDataSource(videoFile.getFileDescriptor(), videoFile.getStartOffset(), videoFile.getDeclaredLength());
			videoFile.close();
		}
		else if(path.contains("expansion:"))
		{
			path = path.substring(path.indexOf(":") + 1);
			// Both expansion file versions come from string resources and must parse as ints, or a
			// NumberFormatException escapes.
			int mainVersion = Integer.parseInt(ctx.getString(R.string.mainExpansionFileVersion));
			int patchVersion = Integer.parseInt(ctx.getString(R.string.patchExpansionFileVersion));
			AssetFileDescriptor videoFile = GetAPKExpansionResourceFile(ctx, mainVersion, patchVersion,path);
			if(videoFile != null)
			{
			_myMP.setDataSource(videoFile.getFileDescriptor(), videoFile.getStartOffset(), videoFile.getDeclaredLength());
			videoFile.close();
			}
			else
			{
				_myMP.setDataSource("");
			}
		}
		else
		{
			_myMP.setDataSource(ctx, Uri.parse(path));
		}
		
		return path;
	}
	
	/**
	 * An IOException is printed rather than rethrown and leaves the result null, which is why
	 * InitVideoAsset checks for null.
	 */
	public static AssetFileDescriptor GetZipResourceFile(String filename, String zipPath){
		
		AssetFileDescriptor afd = null; 
		try {
			ZipResourceFile zipFile = new ZipResourceFile(zipPath);
			afd = zipFile.getAssetFileDescriptor(filename);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return afd;
	
	}
	
	
	/**
	 * Opens the main and patch expansion zip for the given versions, and an IOException leaves the
	 * result null. A found entry goes through DecryptMovie before it is returned when
	 * Global.areVideosEncrypted is set.
	 */
	public static AssetFileDescriptor GetAPKExpansionResourceFile(Context appContext, int mainVersion, int patchVersion, String filename){

		AssetFileDescriptor afd = null; 
		try {
			ZipResourceFile zipFile = APKExpansionSupport.getAPKExpansionZipFile(appContext, mainVersion, patchVersion);
			afd = zipFile.getAssetFileDescriptor(filename);
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		if(Global.areVideosEncrypted && afd != null) {
			DecryptMovie(afd);
		}

		return afd;
	}

	/*
	 * CHECK FOR MOVIES THAT ARE AVAILABLE ON THE SDCARD
	 */
	public static String checkForSDCardVideoURL(String URLs) {

		String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		String projectFolder = Global.projectName; 
		String moduleFolder = Global.packageName;
		String imageFolderPath = "/english/media/movies";

		// A string with no '/' is returned unchanged.
		if(URLs.indexOf("/") != -1)
		{
			// Keeps the last segment together with its leading '/', so ".../raw/intro" gives
			// "/intro". The lookup is then <external
			// storage>/.<projectName>/<packageName>/english/media/movies/intro.mp4, and that path
			// replaces the input only if the file exists.
			String filename = URLs.substring(URLs.lastIndexOf("/",URLs.length() -1)); 
			String newPath = sdPath + "/." + projectFolder + "/" + moduleFolder + imageFolderPath + filename + ".mp4";
			File sdFile = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/."
					+ projectFolder
					+ "/"
					+ moduleFolder
					+ imageFolderPath
					+ filename + ".mp4");
			
			if(sdFile.isFile())
			{
				URLs = newPath;
			}
			
			
		}

		return URLs;

	}

	/**
	 * Derives an AES-128 key from the UTF-8 bytes of SALT2, username and password joined in that
	 * order. These are hashed with SHA-1, and the first 16 of the 20 digest bytes are kept. The
	 * descriptor's bytes are then streamed through an AES/ECB/PKCS7Padding cipher from the BC
	 * provider into an in-memory buffer.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD) public static void DecryptMovie(AssetFileDescriptor videoFile) {

		String username = "USERNAME_PLACEHOLDER";
		String password = "PASSWORD_PLACEHOLDER";
		String SALT2 = "SALT_PLACEHOLDER";

		MessageDigest sha = null;
		SecretKeySpec skeySpec = null;
		Cipher cipher = null;
		try {
			byte[] key = (SALT2 + username + password).getBytes("UTF-8");
			sha = MessageDigest.getInstance("SHA-1");
			key = sha.digest(key);
			key = Arrays.copyOf(key, 16); // use only first 128 bit keyBytes
			skeySpec = new SecretKeySpec(key, "AES");

			cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Any failure while setting up the key or cipher leaves cipher null, and the method then
		// returns without reading the file.
		if (cipher == null) {
			return;
		}

		InputStream inStream = null;
		try {
			inStream = videoFile.createInputStream();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		try {
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);

			ByteArrayOutputStream myByteArrayStream = new ByteArrayOutputStream();
			CipherOutputStream cos = new CipherOutputStream(myByteArrayStream,
					cipher);
			BufferedOutputStream bout = new BufferedOutputStream(cos);

			byte[] d = new byte[1024];
			int b;
			int totalRead = 0;
			// Reads in 1024-byte chunks until read returns -1. Each chunk goes through the
			// buffered stream into the cipher stream, which writes its output into the byte array
			// stream.
			while ((b = inStream.read(d, 0, 1024)) >= 0) {
				bout.write(d, 0, b);
				totalRead += b;
			}

			myByteArrayStream.close();
			cos.flush();
			cos.close();
			inStream.close();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
