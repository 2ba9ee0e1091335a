package com.welnetec.archielesson.util.xml.parser.colormaps;

/**
 * 
 *  Structure of colourmap describing a mapped object elements two-parameters "colour" and "next"
 */

public class Structure {
	
	public final String _color;
	public String _next;

	/**
	 * The color is fixed at creation. The next value stays null until setNext is called.
	 */
	public Structure(String color){
		_color=color;
	}
	
	public void setNext(String next){
		_next=next;
	}
}
