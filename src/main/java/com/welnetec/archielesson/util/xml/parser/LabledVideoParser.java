/*
 * Parses a labeled-video document on top of PACParser and collects two extra kinds of data. One is
 * a glossary map per color map that links each hit color, as an integer string, to its name; the
 * other is a list of cue point names. parsePAC2 picks the input (URL or bundled asset), builds a
 * fresh RootElement, installs the inherited listeners plus these two, parses the stream and then
 * sets the attempts attribute to -1. NewColorMap grows the glossary list alongside the color maps
 * that the hit-area listener indexes with _currentIndex.
 */
package com.welnetec.archielesson.util.xml.parser;

import android.content.Context;
import android.graphics.Bitmap;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.welnetec.archielesson.util.AIVColorMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class LabledVideoParser extends PACParser {

	public String rootName = "LabeledVideo";
	public ArrayList<HashMap<String, String>> _hitGlossaryTerms = new ArrayList<HashMap<String, String>>();
	public ArrayList<String> _cuePointNames;
	
	public LabledVideoParser(String xmlUrl, String root, Context c) throws IOException
	{
		super(xmlUrl, root, c);
	}
	
	@Override
	public void parsePAC2(String pac2path)
	{
		rootName = "LabeledVideo";
		if (!isLocal)
			super.setURL(pac2path);
		else
		{
			try {
				// A missing asset is only logged here, and parsing still goes ahead with whatever
				// _localStream holds.
				_localStream = this.myContext.getAssets().open(pac2path);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
			
		root = new RootElement(rootName);
		addListeners(root);

		try {
		      Xml.parse(getInputStream(), Xml.Encoding.UTF_8, root.getContentHandler());
		  } catch (Exception e) {
		    throw new RuntimeException(e);
		}
		// Set after parsing, so it replaces any attempts value the listeners stored.
		PACAttributes.put("attempts", "-1");
	}
	
	@Override
	public void addListeners(RootElement root)
	{
		super.addListeners(root);
		
		Element HitColor = root.getChild("HitAreas").getChild("ColorMap").getChild("Structure").getChild("Name");
		
		EndTextElementListener HitColorEndTextListener = new EndTextElementListener()
		{

			@Override
			public void end(String body) {
				
				if(_hitGlossaryTerms.get(_currentIndex).equals(null) || _hitGlossaryTerms.get(_currentIndex).size() == 0)
					_hitGlossaryTerms.set(_currentIndex, new HashMap<String, String>());
				
					// Takes the latest color recorded for this color map, so a Name must come
					// after the color it labels; the key is that color converted by
					// colorFromString and written as decimal text.
					String color = _hitColors.get(_currentIndex).get(_hitColors.get(_currentIndex).size() - 1);
					String intColor = String.valueOf(AIVColorMap.colorFromString(color));
					_hitGlossaryTerms.get(_currentIndex).put(intColor, body);
			
			}
			
		};
		HitColor.setEndTextElementListener(HitColorEndTextListener);
		
		Element CuePoints = root.getChild("CuePoints").getChild("CuePoint").getChild("Name");
		
		EndTextElementListener CuePointEndTextListener = new EndTextElementListener()
		{
			
			@Override
			public void end(String body) {
				
				// Created lazily, so GetCuePointNames returns null when the document has no cue
				// point names.
				if(_cuePointNames == null)
					_cuePointNames = new ArrayList<String>();
				
				_cuePointNames.add(body);
				
				
			}
		};
		CuePoints.setEndTextElementListener(CuePointEndTextListener);
	}
	
	public ArrayList<Bitmap> GetAllColorMaps()
	{
		ArrayList<Bitmap> myColorMaps = new ArrayList<Bitmap>();
		
		for(int i = 0; i < _hitImages.size(); i++)
		{
			for(int j = 0; j < _hitImages.get(i).size(); j++)
			{
				// Empty paths are skipped; every other path in every color map is loaded, in list
				// order.
				if(!_hitImages.get(i).get(j).equalsIgnoreCase(""))
					myColorMaps.add(LoadImage(_hitImages.get(i).get(j)));
			}
		}
		return myColorMaps;
	}

	@Override
	protected void NewColorMap(){
		
		super.NewColorMap();
		_hitGlossaryTerms.add(new HashMap<String, String>());
	}
	
	public ArrayList<String> GetCuePointNames()
	{
		return _cuePointNames;
	}

	@Override
	public ArrayList<String> GetCorrectColors()
	{
		// Returns a new empty list each time, whatever the parent collected.
		return new ArrayList<String>();
	}

	@Override
	public void Deconstruct()
	{
		if(_cuePointNames != null)
		{
			_cuePointNames.clear();
			_cuePointNames = null;
		}
		
		if(_hitGlossaryTerms != null)
		{
			for(int i = 0; i < _hitGlossaryTerms.size(); i++)
			{
				_hitGlossaryTerms.get(i).clear();
				_hitGlossaryTerms.set(i, null);
			}
			_hitGlossaryTerms.clear();
			_hitGlossaryTerms = null;
		}
		
		super.Deconstruct();
	}
}
