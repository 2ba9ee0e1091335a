/*
 * Reads a PressAndPlay lesson XML into the correct-answer time window, after running the inherited
 * PAC2 parse on the same path. parseTPAC first calls parsePAC2, then replaces the shared root
 * element with a fresh PressAndPlay root. It registers listeners for
 * CorrectTimes/CorrectTime/Start and End, and streams the document through them. Deconstruct
 * releases the lists before handing off to the superclass teardown.
 */
package com.welnetec.archielesson.util.xml.parser;

import android.content.Context;
import android.graphics.Bitmap;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;

public final class PressAndPlayParser extends PACParser{
	
	/**
	 * Start of the correct window, read as an int from the Start element's text; it stays 0 until
	 * parseTPAC sees that element.
	 */
	public int _correctStart;
	public int _correctEnd;
	
	public ArrayList<Integer> _hiddenImages = null;
	
	private String _PAC2Path = "";
	
	private ArrayList<String> _images = null;
	private ArrayList<String> _cuePoints = null;
	private ArrayList<String> _hints = null;
	private ArrayList<Bitmap> _hitBitmaps = null;
	private ArrayList<String> _hitColors = null;
	private ArrayList<Bitmap> _hiddenBitmaps = null;
	private ArrayList<Bitmap> _imageBitmaps = null;
	
	public PressAndPlayParser(String xmlUrl, String root, Context C) throws IOException {
		super(xmlUrl, root, C);
		// Kept so that parseTPAC can hand the same path to parsePAC2 before its own pass.
		_PAC2Path = xmlUrl;
		rootName = "PressAndPlay";
	}
	
	
	public void parseTPAC(){
		parsePAC2(_PAC2Path);
		// The root is rebuilt after parsePAC2 so that only the CorrectTime listeners below are
		// attached for this pass.
		root = new RootElement("PressAndPlay");
		Element CorrectStart = root.getChild("CorrectTimes").getChild("CorrectTime").getChild("Start");
		EndTextElementListener CorrectStartListener = new EndTextElementListener(){
			@Override
			public void end(String body){
				// Integer.parseInt throws on an empty or non-numeric body, and the catch below
				// rethrows that as a RuntimeException. If there are several CorrectTime elements,
				// the last one wins.
				_correctStart = Integer.parseInt(body);
			}
		};
		CorrectStart.setEndTextElementListener(CorrectStartListener);
		Element CorrectEnd = root.getChild("CorrectTimes").getChild("CorrectTime").getChild("End");
		EndTextElementListener CorrectEndListener = new EndTextElementListener(){
			@Override
			public void end(String body){
				_correctEnd = Integer.parseInt(body);
			}
		};
		CorrectEnd.setEndTextElementListener(CorrectEndListener);
		try {
			// Any failure, whether I/O, SAX or a number error from the listeners, is wrapped in an
			// unchecked RuntimeException for the caller.
			Xml.parse(getInputStream(), Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}


	
	@Override
	public void Deconstruct() {
		// Each list is cleared and then nulled before the superclass teardown runs, so calling
		// this again is harmless.
		if (_hiddenImages != null) 	{_hiddenImages.clear();	_hiddenImages = null;}
		if (_images != null) 		{_images.clear();		_images = null;}
		if (_cuePoints != null) 	{_cuePoints.clear();	_cuePoints = null;}
		if (_hints != null) 		{_hints.clear();		_hints = null;}
		if (_hitBitmaps != null) 	{_hitBitmaps.clear();	_hitBitmaps = null;}
		if (_hitColors != null) 	{_hitColors.clear();	_hitColors = null;}
		if (_hiddenBitmaps != null) {_hiddenBitmaps.clear();_hiddenBitmaps = null;}
		if (_imageBitmaps != null) 	{_imageBitmaps.clear();	_imageBitmaps = null;}
		super.Deconstruct();
	}

}
