/*
 * Reads a LessonSection document into a list of nodes, plus side data gathered in public fields.
 * parse registers listeners on a fresh root and runs the SAX parse. The Nodes element sets the
 * common video path. Each Node start records its type, attributes and cue point into one reused
 * node, and each Node end stores a copy of that node. Each RandomNodes element adds a group with
 * its limit. parse never resets the fields, so a second call appends to them.
 */
package com.welnetec.archielesson.util.xml.parser;

import android.content.Context;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.welnetec.archielesson.util.xml.xmlNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public final class DecoratorNodeParser extends AndroidSaxXMLParser
{
	public String commonVideoPath = "";
	public List<Integer> _randomize = new ArrayList<Integer>();
	public ArrayList<Float> cuePoints = new ArrayList<Float>();
	public List<List<xmlNode>> randomNodes = new ArrayList<List<xmlNode>>();
	
	public DecoratorNodeParser(String in_path, Context in_context) throws IOException 
	{
		super(in_path, in_context);
	}
		
	public List<xmlNode> parse() 
	{
		final xmlNode currentNode = new xmlNode("");
		
		final List<xmlNode> nodes = new ArrayList<xmlNode>();
		
		RootElement root = new RootElement("LessonSection");
		
		Element Nodes = root.getChild("Nodes");
		Nodes.setStartElementListener
		(
			new StartElementListener()
			{
				public void start(Attributes attributes)
				{
					if(attributes.getValue("commonVideoPath") != null && attributes.getValue("commonVideoPath") != "")
						commonVideoPath = attributes.getValue("commonVideoPath");
				}
			}
		);
		
		Element node = root.getChild("Nodes").getChild("Node");
		node.setStartElementListener
		(
			new StartElementListener()
			{
				public void start(Attributes attributes)
				{	                   
					currentNode.myName = attributes.getValue("type");
					currentNode.setAttributes(attributes);
					// Every Node needs a numeric cuePoint attribute; a missing or non-numeric one
					// makes parseFloat throw.
					cuePoints.add(Float.parseFloat(attributes.getValue("cuePoint")));
				}
			}
		);
		node.setEndTextElementListener
		(
			new EndTextElementListener()
			{
				public void end(String body) 
				{	
					currentNode.myData = body;
					// One currentNode is reused for every Node, so the list gets a copy and the
					// shared node is cleared for the next element.
					nodes.add(currentNode.copy());
					currentNode.clear();
				}                       
			}
		);  
	    
		Element RandomLimit = root.getChild("RandomNodes");
		RandomLimit.setStartElementListener
		(
			new StartElementListener()
			{
				public void start(Attributes attr)
				{		
					if(randomNodes == null)
						randomNodes = new ArrayList<List<xmlNode>>();
					// Adds a group and its limit together, which keeps randomNodes and _randomize
					// index-aligned; a missing limit is stored as 0.
					randomNodes.add(new ArrayList<xmlNode>());
					if(attr.getValue("limit") != null)
						_randomize.add(Integer.parseInt(attr.getValue("limit")));
					else
						_randomize.add(0);
				}
			}
		);
		
		try 
		{
			Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) 
		{
			throw new RuntimeException(e);
		}
	
		return nodes;
	}
		
	public String getCommonVideoPath()
	{
		return commonVideoPath;
	}
		
	public float[] getCuePoints()
	{
		float[] array = new float[cuePoints.size()];
		// Unboxes in document order; for example, cue points 1.5 and 3 give {1.5f, 3.0f}.
		for(int u = 0; u < cuePoints.size(); ++u)
			array[u] = cuePoints.get(u);
		return array;
	}

	@Override
	public void Deconstruct() 
	{
		if(_randomize != null)
		{
			_randomize.clear();
			_randomize = null;
		}
		if(cuePoints != null)
		{
			cuePoints.clear();
			cuePoints = null;
		}
		if(randomNodes != null)
		{
			for(List<xmlNode> node : randomNodes)
				node.clear();
		    randomNodes.clear();
			randomNodes = null;
		}
		super.Deconstruct();
	} 	
}
