/*
 * Reads a HintVideo document for its video path, script text and cue point times. ParseAll
 * registers listeners on a fresh root and runs the SAX parse, wrapping any failure in a
 * RuntimeException. GetVideo, the public script field and GetCuePoints then expose the results,
 * with cue times kept as text until GetCuePoints converts them.
 */
package com.welnetec.archielesson.util.xml.parser;

import android.content.Context;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;

public final class HintVideoParser extends AndroidSaxXMLParser
{
	private String _videoPath = "";
	public String _script = "";
	private ArrayList<String> _images = null;
	private ArrayList<String> _cuePoints = null;
	private ArrayList<String> _hints = null;
	
	public HintVideoParser(String in_path, Context in_context) throws IOException 
	{
		super(in_path, in_context);
	}

	public void ParseAll()
	{	
		RootElement root = new RootElement("HintVideo");
		
		Element Video = root.getChild("Videos").getChild("Video");
		EndTextElementListener VideoEndTextListener = new EndTextElementListener(){
			public void end(String body)
			{	
				// When several Video elements appear, the last one read wins.
				_videoPath = body;
			}
		};
		Video.setEndTextElementListener(VideoEndTextListener);
		
		Element Script = root.getChild("Script");
		EndTextElementListener ScriptEndTextListener = new EndTextElementListener(){
			public void end(String body)
			{	
				_script = body;
			}
		};
		Script.setEndTextElementListener(ScriptEndTextListener);

		Element CuePoints = root.getChild("CuePoints").getChild("CuePoint").getChild("Time");
		EndTextElementListener CuePointEndTextListener = new EndTextElementListener(){
			public void end(String body)
			{	
				// Created on the first Time element, so the list stays null if there are none.
				if(_cuePoints == null)
					_cuePoints = new ArrayList<String>();
				_cuePoints.add(body);
			}
		};
		CuePoints.setEndTextElementListener(CuePointEndTextListener);
		
		try 
		{
			Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, root.getContentHandler());
		} 
		catch (Exception e) 
		{
			throw new RuntimeException(e);
		}
	}
	
	public String GetVideo()
	{
		return _videoPath;
	}
	
	public void ParseNode(Element myElement, EndTextElementListener myListener)
	{		
		// Only attaches the listener; it fires when a parse uses the content handler of that
		// element's root.
		myElement.setEndTextElementListener(myListener);
	}

	public float[] GetCuePoints()
	{
		// Returns null, not an empty array, when no cue points were read. For example, times "1.5"
		// and "4" give {1.5f, 4.0f}, and non-numeric text throws NumberFormatException.
		float[] myCues = null;
		if(_cuePoints != null && _cuePoints.size() > 0)
		{
			myCues = new float[_cuePoints.size()];
			for(int i = 0; i < _cuePoints.size(); i++)
			{
				myCues[i] = Float.parseFloat(_cuePoints.get(i));
			}
		}	
		return myCues;
	}
	
	@Override
	public void Deconstruct() 
	{
		if(_images != null)
		{
			_images.clear();
			_images = null;
		}
		if(_cuePoints != null)
		{
			_cuePoints.clear();
			_cuePoints = null;
		}
		if(_hints != null)
		{
			_hints.clear();
			_hints = null;
		}
		super.Deconstruct();
	}
}
