/*
 * Reads the settings of one image slider from an XML document rooted at ImageSlider, building on
 * the parsing in DADParser. parseImageSlider sets the root name and runs the inherited parseDAD.
 * The AddDADListeners override keeps the parent's listeners and adds one on the Slider child that
 * copies its attributes into a map. The getters read that map, each falling back to a fixed
 * default for a missing attribute, so they need a parsed Slider element and must run before
 * Deconstruct releases the map.
 */
package com.welnetec.archielesson.util.xml.parser;

import android.content.Context;
import android.graphics.Point;
import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.welnetec.archielesson.util.XMLUtil;

import java.io.IOException;
import java.util.HashMap;

import org.xml.sax.Attributes;

public class ImageSliderParser extends DADParser{
	
	/**
	 * Attributes of the last Slider element seen, keyed by attribute name; null until a Slider
	 * starts and again after Deconstruct.
	 */
	HashMap<String, String> _imageSliderAttr;
	
	// Default values for image slider
	int startX = 0;
	int startY = 0;
	/**
	 * Fallback size used by getSize when width or height is absent.
	 */
	int width = 200;
	int height = 50;
	
	public ImageSliderParser(String xmlUrl, String root, Context c) throws IOException{
		super(xmlUrl, root, c);

	}
		
	public void parseImageSlider(){
		rootName = "ImageSlider";
		super.parseDAD();
	}

	@Override
	public void AddDADListeners()
	{
		super.AddDADListeners();
		AddSliderListeners(super.GetRoot());

	}
	
	private void AddSliderListeners(RootElement sliderRoot)
	{
		Element Slider = sliderRoot.getChild("Slider");
		StartElementListener SliderStartListener = new StartElementListener()
		{

			@Override
			public void start(Attributes attributes) {
				// Each Slider start replaces the whole map, so with several Slider elements only
				// the last one's attributes remain.
				_imageSliderAttr = XMLUtil.AttributesToHashMap(attributes);
			}
			
		};
		Slider.setStartElementListener(SliderStartListener);
	}
		
	/**
	 * Only the text true, in any letter case, counts as true; any other text gives false.
	 */
	public boolean getSensitivity()
	{
		// Default false.  Checks if question is sensitive
		return _imageSliderAttr.containsKey("sensitive") ? Boolean.parseBoolean(_imageSliderAttr.get("sensitive")) : false;
	}
	
	public int getMax()
	{
		// A non-numeric max throws NumberFormatException instead of falling back to 11.
		return _imageSliderAttr.containsKey("max") ? Integer.parseInt(_imageSliderAttr.get("max")) : 11;
	}
	
	public Point getSize()
	{
		Point myPoint = new Point();
		
		int x = width;
		int y = height;
		
		// Each side is overridden on its own: width="300" with no height gives (300, 50).
		if (_imageSliderAttr.containsKey("width"))
			x = Integer.parseInt(_imageSliderAttr.get("width"));
		if (_imageSliderAttr.containsKey("height"))
			y = Integer.parseInt(_imageSliderAttr.get("height"));
		
		myPoint.set(x, y);
		
		return myPoint;
	}
	
	public Point getPos()
	{
		Point myPoint = new Point();
		
		int x = 0;
		int y = 0;
		
		if (_imageSliderAttr.containsKey("startX"))
			x = Integer.parseInt(_imageSliderAttr.get("startX"));
		if (_imageSliderAttr.containsKey("startY"))
			y = Integer.parseInt(_imageSliderAttr.get("startY"));
		
		myPoint.set(x, y);
		
		return myPoint;
	}
	
	public boolean IsHidden()
	{
		Boolean isHidden = false;
		
		if (_imageSliderAttr.containsKey("isHidden"))
			isHidden = Boolean.parseBoolean(_imageSliderAttr.get("isHidden"));
		
		return isHidden;
	}
	
	public String getOrientation()
	{
		String orientation = "horizontal";
		if (_imageSliderAttr.containsKey("orientation"))
			orientation = _imageSliderAttr.get("orientation");
		
		return orientation;
	}
	
	public Point getSliderBarValues()
	{
		Point mySliderValues = new Point();
		
		// Packs the start value into x and the correct end value into y; with neither attribute
		// the result is (0, 10).
		int start = 0;
		int end = 10;
		
		if (_imageSliderAttr.containsKey("startSliderValue"))
			start = Integer.parseInt(_imageSliderAttr.get("startSliderValue"));
		if (_imageSliderAttr.containsKey("correctEndSliderValue"))
			end = Integer.parseInt(_imageSliderAttr.get("correctEndSliderValue"));
		
		mySliderValues.set(start, end);
		
		return mySliderValues;
	}
	
	public int getAnswerRange()
	{
		return _imageSliderAttr.containsKey("correctAnswerRange") ? Integer.parseInt(_imageSliderAttr.get("correctAnswerRange")) : 0;
	}
	
	@Override
	public void Deconstruct()
	{
		// The null check lets Deconstruct run when no Slider was parsed, or run a second time,
		// before passing on to the parent.
		if(_imageSliderAttr != null)
		{
			_imageSliderAttr.clear();
			_imageSliderAttr = null;
		}
		super.Deconstruct();
	}
}
