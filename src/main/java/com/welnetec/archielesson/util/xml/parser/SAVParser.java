/*
 * Extends PAV parsing with sound interaction data: for each InteractionSound under
 * HitAreas/ColorMap it collects the sound text and the optional threshold attribute. parseSAV
 * builds a root from the inherited rootName and calls addListeners, which chains the PAV listeners
 * before the SAV ones. A single streaming pass therefore fills both. Getters return the two lists,
 * and Deconstruct releases them and then the parent state.
 */
package com.welnetec.archielesson.util.xml.parser;

import android.content.Context;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SAVParser extends PAVParser{
	/**
	 * Filled only from elements that carry a threshold attribute, so it can be shorter than
	 * _interactionSounds and its indices need not line up with it.
	 */
	private ArrayList<String> _decibelThresholds; 
	/**
	 * Created lazily, so it stays null when the document has no InteractionSound element.
	 */
	private ArrayList<String> _interactionSounds;
	
	public SAVParser(String xmlUrl, String root, Context c) throws IOException { super(xmlUrl, root, c); }
	
	public void parseSAV() {
		// rootName comes from the superclass, so it must be set before this call.
		root = new RootElement(rootName);
		addListeners(root);
		try {
			//parsing content...
			Xml.parse(getInputStream(), Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (SAXException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
	}
	
	
	@Override
	protected void addListeners(RootElement root) {
		// The parent listeners are attached first, and both sets share the same RootElement, so
		// one parse fills all fields.
		super.addListeners(root);
		addSAVListeners(root);
		
	}
	
	private void addSAVListeners(RootElement rootElement) {
		// The shared root field is reassigned to the element that was passed in, keeping it the
		// same as the one being parsed.
		root = rootElement;
		final Element interactionSound = root.getChild("HitAreas").getChild("ColorMap").getChild("InteractionSound");

		StartElementListener interactionSoundStartListener = new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// An element without a threshold contributes a sound path but no threshold.
				if (attributes.getValue("threshold")!= null){
					
					if (_decibelThresholds == null)
						_decibelThresholds = new ArrayList<String>();
					
					_decibelThresholds.add(attributes.getValue("threshold"));	
				}
					
			}
		};
		
		interactionSound.setStartElementListener(interactionSoundStartListener);
		
		EndTextElementListener interactionSoundEndTextListener = new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				if (_interactionSounds == null)
					_interactionSounds = new ArrayList<String>();
				
				_interactionSounds.add(body);		
			}
		};
		
		interactionSound.setEndTextElementListener(interactionSoundEndTextListener);
		
	}
	
	/**
	 * Returns null when no InteractionSound was parsed.
	 */
	public ArrayList<String> getInteractionSoundPaths(){
		return _interactionSounds;		
	}
	public ArrayList<String> getDecibelThresholds(){
		return _decibelThresholds;		
	}
	
	@Override
	public void Deconstruct() {
		if (_interactionSounds != null) {
			_interactionSounds.clear();
			_interactionSounds = null;
		}
			
		if (_decibelThresholds != null) {
			_decibelThresholds.clear();
			_decibelThresholds = null;
		}
		super.Deconstruct();
	}

}
