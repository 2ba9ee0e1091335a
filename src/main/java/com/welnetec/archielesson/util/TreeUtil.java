/*
 * Reads a node index from a tree string as the int after the first '#', so "step#3" gives 3, a
 * string with no '#' gives 0, and a non-numeric tail throws.
 */
package com.welnetec.archielesson.util;

import com.welnetec.archielesson.util.xml.xmlNode;

public class TreeUtil {
	
	public static xmlNode NodeFromTreeString(String TreeString)
	{
		if(TreeString.contains("#"))
		{
		}
		
		return null;
	}
	
	public static int indexFromTreeString(String TreeString)
	{
		int result = 0; 
		
		if(TreeString.contains("#"))
		{
			result = Integer.parseInt(TreeString.substring(TreeString.indexOf("#") + 1)); 
		}
		
		return result;
	}
}
