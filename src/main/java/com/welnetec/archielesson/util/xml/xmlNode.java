/*
 * Represents one XML element as a tree node holding its name, attributes, text, instructions and
 * child nodes, and orders nodes by their displayOrder attribute.
 */
package com.welnetec.archielesson.util.xml;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;

/**
 * abstracted class created for parsing. Makes management and parsing of XML data simpler
 */
public class xmlNode implements Comparable<xmlNode> {
	public String myName;
	public ArrayList<xmlNode> mySubNodes;
	/**
	 * Null until setAttributes runs, and copy, clear and compareTo all read it, so attributes must
	 * be set first.
	 */
	public HashMap<String, String> myAttributes;
	public String myData;
	public String myInstructions;


	public xmlNode (String name)
	{
		myName = name;
		mySubNodes = new ArrayList<xmlNode>();
		myData = "";
	}

	public void setAttributes(Attributes attributes)
	{
		myAttributes = new HashMap<String, String>();
		for (int i=0; i<attributes.getLength();i++)
		{
			// Keys use the local name; a repeated local name keeps its last value.
			myAttributes.put(attributes.getLocalName(i), attributes.getValue(i));
		}
		
	}

	@SuppressWarnings("unchecked")
	public xmlNode copy()
	{
		xmlNode myCopy = new xmlNode(myName);
		myCopy.myData = myData;
		myCopy.myInstructions = myInstructions;
		myCopy.myAttributes = (HashMap<String,String>)myAttributes.clone();
		// ArrayList.clone is shallow, so the copy shares the same child node objects as the
		// original.
		myCopy.mySubNodes = (ArrayList<xmlNode>)mySubNodes.clone();
		return myCopy;
	}

	public void clear()
    {
        myName = "";
        mySubNodes.clear();
        myAttributes.clear();
        myData = "";
        myInstructions = "";
    }
	
	@Override
	public int compareTo(xmlNode another) {
		// Example: displayOrder 3 against 5 gives -2; if neither node has the attribute the result
		// is 1 - 0 = 1.
		int order1val=1, order2val=0;
		if (myAttributes.containsKey("displayOrder"))
			order1val = Integer.parseInt(myAttributes.get("displayOrder"));
		if (another.myAttributes.containsKey("displayOrder"))
			order2val = Integer.parseInt(another.myAttributes.get("displayOrder"));
		  return order1val-order2val;
		
	}
}
