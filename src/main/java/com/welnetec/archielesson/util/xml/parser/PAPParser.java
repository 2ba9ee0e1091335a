/*
 * Extends the drag-and-drop parser with PointAndPinch settings. Each PointAndPinch start copies
 * all of that element's attributes into a new map, appended to _attributes, and this listener is
 * registered after the inherited ones. getPAPAttributes returns the map at _currentIndex, and
 * Deconstruct clears those maps before the parent's cleanup.
 */
package com.welnetec.archielesson.util.xml.parser;

import android.content.Context;
import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.welnetec.archielesson.util.XMLUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;

public class PAPParser extends DADParser{

	
	private ArrayList<HashMap<String, String>> _attributes;		

	public PAPParser(String xmlUrl, String root, Context c) throws IOException {
		super(xmlUrl, root, c);
		
	}

	
	public void AddDADListeners(){
		super.AddDADListeners();
		this.AddPAPListeners(super.GetRoot());
	}
	
	protected void AddPAPListeners(RootElement papRoot){
		Element Gestures = papRoot.getChild("PointAndPinch");
		StartElementListener GesturesStartListener =null;
		GesturesStartListener = new StartElementListener(){
			public void start(Attributes attributes) {
				HashMap<String, String> currentAttributes= new HashMap<String, String>();
				
				if (_attributes==null){
					_attributes = new ArrayList<HashMap<String, String>>();
				}
				// Unlike the hold parser, every attribute is kept rather than a fixed set, in a
				// fresh map owned by this list.
				currentAttributes.putAll(XMLUtil.AttributesToHashMap(attributes));
				PAPParser.this._attributes.add(currentAttributes);
			}
		};
		Gestures.setStartElementListener(GesturesStartListener);
	}
	
	/**
	 * Throws when no PointAndPinch was parsed, since _attributes is then null, or when
	 * _currentIndex is past the list end.
	 */
	public HashMap<String, String> getPAPAttributes(){
		return this._attributes.get(this._currentIndex);
	}
	
	public void Deconstruct(){
		if (this._attributes!=null){
			for (int i=0;i<this._attributes.size();i++){
				this._attributes.get(i).clear();
				this._attributes.set(i, null);
			}
			_attributes.clear();
			_attributes=null;
		}
		
		super.Deconstruct();
	}
	

	
}
