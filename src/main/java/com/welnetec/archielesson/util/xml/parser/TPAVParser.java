/*
 * Extends PAV parsing with a vibration time window read from the VibrateWindow element's start and
 * end attributes. addListeners chains the parent listeners and then this one on the same root, so
 * one parse pass fills both, and two getters expose the window.
 */
package com.welnetec.archielesson.util.xml.parser;

import android.content.Context;
import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;

import java.io.IOException;

import org.xml.sax.Attributes;

public class TPAVParser extends PAVParser{
	
	/**
	 * Both times stay 0, or keep their last value, when the attribute is missing or empty.
	 */
	protected int vibrateStartTime;
	protected int vibrateEndTime;
	
	
	public TPAVParser(String xmlUrl, String root, Context c) throws IOException {		super(xmlUrl, root, c);	}
	

	@Override
	protected void addListeners(RootElement root) {
		super.addListeners(root);
		AddTPAVListeners(root);
	}
	
	
	private void AddTPAVListeners(RootElement rootElement) {
		// The shared root field is set to the element being parsed, so that the child lookup below
		// attaches to it.
		root = rootElement;
		Element vibrationWindow = root.getChild("VibrateWindow");

		StartElementListener vibrationWindowStartListener = new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				
				if (attributes.getValue("start") != null && !attributes.getValue("start").equals(""))
					vibrateStartTime = Integer.parseInt(attributes.getValue("start"));
				
				if (attributes.getValue("end") != null && !attributes.getValue("end").equals(""))
					vibrateEndTime = Integer.parseInt(attributes.getValue("end"));
			}
		};
		
		vibrationWindow.setStartElementListener(vibrationWindowStartListener);
	}
	
	public int getVibrationStartTime() {return vibrateStartTime;};
	public int getVibrationEndTime()  {return vibrateEndTime;};

}
