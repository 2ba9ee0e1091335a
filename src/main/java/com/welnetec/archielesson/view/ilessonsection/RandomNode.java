/*
 * Holds a list of strings, which RandomizeNodes replaces with a new empty list and returns.
 */
package com.welnetec.archielesson.view.ilessonsection;

import java.util.ArrayList;

public class RandomNode 
{
	private ArrayList<String> nodeArray;
	
	public RandomNode()
	{
		
	}
	
	public ArrayList<String> RandomizeNodes()
	{
		nodeArray = new ArrayList<String>();
		
		return nodeArray;
	}
}
