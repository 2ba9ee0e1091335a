/*
 * Adds vibration settings to the point-and-click parser. The addListeners override keeps all
 * inherited listeners and then registers a start listener on the Vibrate element under the same
 * root. That listener stores rate, strength, color and two messages in fields that the getters
 * return after parsing, and getVibrateRate turns the rate into 60000 / rate milliseconds.
 */
package com.welnetec.archielesson.util.xml.parser;

import android.content.Context;
import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;

import java.io.IOException;

import org.xml.sax.Attributes;

public class PAVParser extends PACParser{

	protected int rawRate, rawPower;
	protected String rawColor, checkingMessage, resultMessage;
	
	public PAVParser(String xmlUrl, String root, Context c) throws IOException {
		super(xmlUrl, root, c);	
	}
	
protected void addListeners(RootElement root){
		
		super.addListeners(root);
		this.AddPAVListeners(root);
	}

	public void AddPAVListeners(RootElement rootElement){
		root = rootElement;
		// the listener to retrieve vibrate play properties
		Element Vibrations = root.getChild("Vibrate");
	
		StartElementListener VibrationStartListener =null;
		
		VibrationStartListener = new StartElementListener(){
			public void start(Attributes attributes) {
				// When rate or strength is missing or empty, the field keeps its previous value, 0
				// if it was never set; text that is not a number makes parseInt throw and fails
				// the parse.
				if (attributes.getValue("rate") !=null && !attributes.getValue("rate").isEmpty())
						 {rawRate = Integer.parseInt( attributes.getValue("rate") ); }
			 if (attributes.getValue("strength") !=null && !attributes.getValue("strength").isEmpty())
						 {rawPower = Integer.parseInt( attributes.getValue("strength") ); }
			 if (attributes.getValue("color") !=null && !attributes.getValue("color").isEmpty()){
				 rawColor = attributes.getValue("color");
			 }
			 // The messages are reset to an empty string when absent, unlike the numeric fields
			 // and the color, which keep their old values.
			 if (attributes.getValue("checkingMessage") !=null){
				 checkingMessage = attributes.getValue("checkingMessage");
			 }else{ checkingMessage = "";}
			 if (attributes.getValue("resultMessage") !=null){
				 resultMessage = attributes.getValue("resultMessage");
			 }else{resultMessage = "";}
			 
			}
		};
		Vibrations.setStartElementListener(VibrationStartListener);
		
	}
	/**
	 * Example: rate 120 gives 60 / 120 * 1000 = 500 ms. Rate 0 divides to Infinity, which
	 * Math.round turns into Integer.MAX_VALUE.
	 */
	public int getVibrateRate(){
		return Math.round(60.0f/ (this.rawRate) * 1000);		
	}
	
	public int getVibrateStrength(){
		return this.rawPower;
	}
	
	public String getVibrateColor(){
		return rawColor;
	}
	
	public String getCheckingMessage(){
		return this.checkingMessage;
	}
	
	public String getResultMessage(){
		return this.resultMessage;
	}
	
}
