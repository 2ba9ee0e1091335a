/*
 * Extends the image-rotate parsing with a 360-rotation element whose attributes are kept as a map.
 * parseImageRotate builds an ImageRotate root and attaches the inherited DAD listeners and then
 * the ImageRotate360 listener, so one streaming pass fills both. Deconstruct clears the map before
 * the superclass teardown.
 */
package com.welnetec.archielesson.util.xml.parser;

import android.content.Context;
import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.welnetec.archielesson.util.XMLUtil;

import java.io.IOException;
import java.util.HashMap;

import org.xml.sax.Attributes;

public class Rotate360Parser extends ImageRotateParser{
	
	/**
	 * Starts as an empty map when listeners are added, so the getter returns an empty map rather
	 * than null when the document has no ImageRotate360 element.
	 */
	private HashMap<String, String> _rotation360_attributes;

	public Rotate360Parser(String xmlUrl, String root, Context c) throws IOException {
		super(xmlUrl, root, c);
	}

	@Override
	public void parseImageRotate() {
		rootName = "ImageRotate";
		root = new RootElement(rootName);
		
		AddDADListeners();
		AddRotate360Listeners();
		try {
			//parsing content...
			Xml.parse(getInputStream(), Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			// A parse failure, or an exception thrown by a listener, reaches the caller as an
			// unchecked RuntimeException.
			throw new RuntimeException(e);
		}
	}

	public void AddRotate360Listeners() {
		final Element rotate360 = root.getChild("ImageRotate360");
		_rotation360_attributes = new HashMap<String, String>();
		rotate360.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// The map is replaced rather than merged, so a later ImageRotate360 element
				// overwrites the attributes of an earlier one.
				_rotation360_attributes = XMLUtil.AttributesToHashMap(attributes);
			}
		});

	}

	public HashMap<String, String> getRotation360Attributes() {
		return _rotation360_attributes;
	}

	@Override
	public void Deconstruct() {
		if (_rotation360_attributes != null) {
			_rotation360_attributes.clear();
			_rotation360_attributes = null;
		}
		
		super.Deconstruct();
	}

}
