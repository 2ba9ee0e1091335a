/*
 * Extends the drag-and-drop parser with PointAndHold settings. After the inherited listeners are
 * registered, one more start listener on PointAndHold copies up to four known attributes into a
 * new map and appends it to _attributes. getPAHAttributes returns the map at _currentIndex, and
 * Deconstruct clears those maps before the parent's cleanup.
 */
package com.welnetec.archielesson.util.xml.parser;

import android.content.Context;
import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;

public class PAHParser extends DADParser{

	private ArrayList<HashMap<String, String>> _attributes;		

	public PAHParser(String xmlUrl, String root, Context c) throws IOException {
		super(xmlUrl, root, c);
		
	}

	
	public void AddDADListeners(){
		super.AddDADListeners();
		this.AddPAHListeners(super.GetRoot());
	}
	
	protected void AddPAHListeners(RootElement pahRoot){
		Element Gestures = pahRoot.getChild("PointAndHold");
		StartElementListener GesturesStartListener =null;
		GesturesStartListener = new StartElementListener(){
			public void start(Attributes attributes) {
				HashMap<String, String> currentAttributes= new HashMap<String, String>();
				
				if (_attributes==null){
					_attributes = new ArrayList<HashMap<String, String>>();
				}
				// An absent attribute is left out of the map rather than stored as null, so
				// callers see a missing key.
				if (attributes.getValue("correctIndex")!=null){
					currentAttributes.put("correctIndex", attributes.getValue("correctIndex"));
				}
				if (attributes.getValue("correctRange")!=null){
					currentAttributes.put("correctRange", attributes.getValue("correctRange"));
				}
				if (attributes.getValue("timeWeight")!=null){
					currentAttributes.put("timeWeight", attributes.getValue("timeWeight"));
				}
				if (attributes.getValue("colorizeImages")!=null){
					currentAttributes.put("colorizeImages", attributes.getValue("colorizeImages"));
				}
				PAHParser.this._attributes.add(currentAttributes);
			}
		};
		Gestures.setStartElementListener(GesturesStartListener);
		
	}
	
	/**
	 * Entry i belongs to the i-th PointAndHold element in document order; an index past the end of
	 * the list throws.
	 */
	public HashMap<String, String> getPAHAttributes(){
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
