/*
 * Adds slider settings to the inherited rotate-image parse. AddDADListeners keeps the inherited
 * listeners and stores every attribute of the Slider element in a map, replacing it if several
 * Slider elements appear. Each getter reads one setting from that map and falls back to a default
 * when the attribute is absent. The getters can be called only after a Slider element has been
 * parsed, because before that the map is null.
 */
package com.welnetec.archielesson.util.xml.parser;

import android.content.Context;
import android.graphics.Point;
import android.sax.Element;
import android.sax.StartElementListener;
import android.util.Log;

import com.welnetec.archielesson.util.XMLUtil;

import java.io.IOException;
import java.util.HashMap;

import org.xml.sax.Attributes;

public class ImageRotateFlipParser extends ImageRotateParser
{
	
	private HashMap<String, String> _imageSliderAttr;
	
	public ImageRotateFlipParser(String in_path, String in_myRoot, Context in_context) throws IOException
	{
		super(in_path, in_myRoot, in_context);
	}
	
	/* (non-Javadoc)
	 * @see com.welnetec.archielesson.util.xml.parser.DADParser#AddDADListeners()
	 */
	public void AddDADListeners()
	{
		super.AddDADListeners();
		
		Element Slider = root.getChild("Slider");
		StartElementListener SliderStartListener = new StartElementListener(){
			public void start(Attributes attributes)
			{
				_imageSliderAttr = XMLUtil.AttributesToHashMap(attributes);
			}
		};
		Slider.setStartElementListener(SliderStartListener);
	}

	public boolean getSensitivity()
	{
		// Defaults to false, and any value other than true, ignoring case, also yields false.
		return Boolean.parseBoolean(_imageSliderAttr.containsKey("sensitive") ? _imageSliderAttr.get("sensitive") : "false");
	}
	
	public int getMax()
	{
		// Defaults to 11 when max is absent; non-integer text throws NumberFormatException.
		return Integer.parseInt(_imageSliderAttr.containsKey("max") ? _imageSliderAttr.get("max") : "11");
	}
	
	public Point getSize()
	{
		Point myPoint = new Point();
		int x = 0;
		int y = 0;
		// Width and height each fall back to 0 independently.
		if(_imageSliderAttr.containsKey("width"))
			x = Integer.parseInt(_imageSliderAttr.get("width"));
		if(_imageSliderAttr.containsKey("height"))
			y = Integer.parseInt(_imageSliderAttr.get("height"));
		myPoint.set(x, y);
		
		return myPoint;
	}

	public Point getPos()
	{
		Point myPoint = new Point();
		int x = 0;
		int y = 0;
		if(_imageSliderAttr.containsKey("startX"))
			x = Integer.parseInt(_imageSliderAttr.get("startX"));
		if(_imageSliderAttr.containsKey("startY"))
			y = Integer.parseInt(_imageSliderAttr.get("startY"));
		myPoint.set(x, y);
		
		return myPoint;
	}

	public boolean IsHidden()
	{
		Boolean isHidden = false;
		if(_imageSliderAttr.containsKey("isHidden"))
			isHidden = Boolean.parseBoolean(_imageSliderAttr.get("isHidden"));
		return isHidden;
	}

	public String getOrientation()
	{
		String orientation = "horizontal";
		if(_imageSliderAttr.containsKey("orientation"))
			orientation = _imageSliderAttr.get("orientation");
		return orientation;
	}
	
	public Point getSliderBarValues()
	{
		// x holds the start value and y the correct end value, defaulting to 0 and 10; for
		// example, only startSliderValue=3 gives (3, 10).
		Point mySliderValues = new Point();
		int start = 0;
		int end = 10;
		// Logs the whole attribute map on every call.
		Log.d("SliderDebug",_imageSliderAttr.toString());
		if(_imageSliderAttr.containsKey("startSliderValue"))
			start = Integer.parseInt(_imageSliderAttr.get("startSliderValue"));
		if(_imageSliderAttr.containsKey("correctEndSliderValue"))
			end = Integer.parseInt(_imageSliderAttr.get("correctEndSliderValue"));
		mySliderValues.set(start, end);
		
		return mySliderValues;
	}
	
	public int getAnswerRange()
	{
		// Defaults to 0 when correctAnswerRange is absent.
		return _imageSliderAttr.containsKey("correctAnswerRange") ? Integer.parseInt(_imageSliderAttr.get("correctAnswerRange")) : 0;
	}
	
	@Override
	public void Deconstruct()
	{
		// Clears the map before the inherited teardown, after which the getters cannot be used.
		if(_imageSliderAttr != null)
		{
			_imageSliderAttr.clear();
			_imageSliderAttr = null;
		}
		super.Deconstruct();
	}
}
