/*
 * Parses a timed point-and-click XML file in two passes: first the inherited PAC parse of the
 * stored path, then a second SAX pass over getInputStream() that reads the Start and End values
 * under CorrectTimes/CorrectTime into _correctStart and _correctEnd. Callers must run parseTPAC
 * before reading those two fields. Deconstruct clears and drops the lists, releases the bitmap
 * lists, then hands over to the parent's cleanup.
 */
package com.welnetec.archielesson.util.xml.parser;

import android.content.Context;
import android.graphics.Bitmap;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.welnetec.archielesson.util.ImageUtil;
import com.welnetec.archielesson.view.ilessonsection.TimedPointAndClick;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 
 *  Used by TimedPointAndClick type interactions to parse .xml timedPAC files
 */
public final class TimedPACParser extends PACParser {

	/**
	 * Stays 0 until parseTPAC meets an End element; with several CorrectTime entries each one
	 * overwrites the last, so the final one wins.
	 */
	public int _correctEnd;
	public int _correctStart;
	public ArrayList<Integer> _hiddenImages = null;
	/**
	 * Holds the xmlUrl from the constructor so parseTPAC can pass it to parsePAC2.
	 */
	private String _PAC2Path = "";
	private ArrayList<String> _images = null;
	private ArrayList<String> _cuePoints = null;
	private ArrayList<String> _hints = null;
	private ArrayList<Bitmap> _hitBitmaps = null;
	private ArrayList<String> _hitColors = null;
	private ArrayList<Bitmap> _hiddenBitmaps = null;
	private ArrayList<Bitmap> _imageBitmaps = null;
	
	public TimedPACParser(String xmlUrl, String root, TimedPointAndClick pac, Context C) throws IOException {
		super(xmlUrl,root,C);
		// Set after the parent constructor runs, so it replaces whatever value that constructor
		// gave rootName.
		rootName="TimedPointAndClick";
		_PAC2Path = xmlUrl;
	}

    //
    // Parses the base PAC data, then parses the correct start and end times
    //

	public void parseTPAC() {
		
		super.parsePAC2(_PAC2Path);
		
		// A fresh root element replaces the root field, so only the two listeners below are
		// attached for this second pass.
		root = new RootElement("TimedPointAndClick");
		
		Element CorrectStart = root.getChild("CorrectTimes").getChild("CorrectTime").getChild("Start");
			EndTextElementListener CorrectStartListener = new EndTextElementListener() {
	        	public void end(String body) {
	        		// The body must be a bare integer; text such as "12s" or " 12" makes parseInt
	        		// throw, which the catch below rethrows.
	        		_correctStart = Integer.parseInt(body);
	        	}
	        };
	    CorrectStart.setEndTextElementListener(CorrectStartListener); 
	    
	     Element CorrectEnd = root.getChild("CorrectTimes").getChild("CorrectTime").getChild("End");
			EndTextElementListener CorrectEndListener = new EndTextElementListener() {
	        	public void end(String body) {
	        		_correctEnd = Integer.parseInt(body);
	        	}
	        };
	     CorrectEnd.setEndTextElementListener(CorrectEndListener); 
			
	     
	     
		try {
			  Xml.parse(getInputStream(),Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			// Any failure, checked or not, leaves as a RuntimeException, so parseTPAC needs no
			// throws clause.
			throw new RuntimeException(e);
		}		
	}


	@Override
	public void Deconstruct() {
	 
		 // Each list is cleared and then nulled, so a second Deconstruct call skips lists already
		 // released.
		 if (_hiddenImages != null) {_hiddenImages.clear(); _hiddenImages = null;}
		 if (_images != null) { _images.clear(); _images = null;}
		 if (_cuePoints != null) { _cuePoints.clear(); _cuePoints = null;}
		 if (_hints != null) { _hints.clear(); _hints = null;}
		 if (_hitColors != null) { _hitColors.clear(); _hitColors = null;}
		 ImageUtil.ReleaseBitmapArray(_hitBitmaps);
		 ImageUtil.ReleaseBitmapArray(_hiddenBitmaps);
		 ImageUtil.ReleaseBitmapArray(_imageBitmaps);
		 
		 // The parent runs last, after this class has dropped its own state.
		 super.Deconstruct();
	 }
}
