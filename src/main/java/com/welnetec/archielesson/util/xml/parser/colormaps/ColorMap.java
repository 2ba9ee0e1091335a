/*
 * Holds one color map: the map URL string, a bitmap downloaded over HTTP while the constructor
 * runs, and a list of Structure entries that other code fills. Construction blocks until the
 * download ends; on any failure a warning is logged and _mapBitmap stays null. Deconstruct
 * recycles the bitmap and drops the structure list.
 */
package com.welnetec.archielesson.util.xml.parser.colormaps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 
 *  Maps hidden images bitmaps on 'map' to arraylist of associated 'structure'
 */

public class ColorMap {
	
	public final Bitmap _mapBitmap;
	/**
	 * Starts empty; nothing in this class adds entries.
	 */
	public ArrayList<Structure> _structures;
	public final String _map;

	
	public ColorMap(String map){
		_map = map;
		_structures = new ArrayList<Structure>();
		// _map is assigned before this call because loadBitmap reads it.
		_mapBitmap = loadBitmap();
	}
	
	private Bitmap loadBitmap(){
		
		Bitmap myBitmap;
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// A sample size of 1 decodes at full resolution with no downscaling.
		bmOptions.inSampleSize = 1;
		myBitmap=LoadImage(_map,bmOptions);
		return myBitmap;
		
	}
	
	private Bitmap LoadImage(String URLs, BitmapFactory.Options options) {
	    Bitmap bitmap = null;
	    InputStream in = null;
	    URL url = null;
		try {
			// A malformed URL throws MalformedURLException, an IOException, so url stays null and
			// the first catch logs "null".
			url = new URL(URLs);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			in =connection.getInputStream();
			// decodeStream returns null when the bytes are not a decodable image, which also
			// leaves _mapBitmap null.
			bitmap = BitmapFactory.decodeStream(in, null,options);
			in.close();
		} catch (IOException e) {		
			Log.w("HitImageError", "Could not load hit image:" + url);
		}catch (Exception e) {		
			Log.w("HitImageError", "something (notIO) went wrong loading load hit image:" + url);
		}
		return bitmap;
	}
	
	public void Deconstruct(){
		if (_mapBitmap != null){
			// The final field still points at the recycled bitmap afterwards, so it must not be
			// drawn after Deconstruct.
			_mapBitmap.recycle();
		}
		if(_structures !=null){
			_structures.clear();
			_structures = null;
		}
	}
}
