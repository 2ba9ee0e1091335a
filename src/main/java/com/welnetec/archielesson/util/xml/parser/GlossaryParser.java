/*
 * Collects entries from a glossary document into two parallel lists: each term's name goes to
 * terms and its definition to definitions, in the order those elements close. parseGlossary builds
 * the root, registers listeners through the overridable addListeners hook and runs the SAX parse,
 * wrapping any failure in a RuntimeException.
 */
package com.welnetec.archielesson.util.xml.parser;

import android.content.Context;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;

public class GlossaryParser extends AndroidSaxXMLParser
{
	public ArrayList<String> terms = new ArrayList<String>();
	public ArrayList<String> definitions = new ArrayList<String>();

	private String _rootPath = "";
	
	private Context myContext = null;
	
	public GlossaryParser(String in_path, String in_rootPath, Context in_context) throws IOException 
	{
		super(in_path, in_context);
		this.myContext = in_context;
		_rootPath = in_rootPath;
	}
	
	public void parseGlossary()
	{
		RootElement root = new RootElement("glossary");
		addListeners(root);
		try {
			Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, root.getContentHandler());
		} 
		catch (Exception e) 
		{
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Hook for subclasses; the default only registers the glossary listeners.
	 */
	protected void addListeners(RootElement root)
	{
		addGlossaryListeners(root);
	}
	
	protected void addGlossaryListeners(RootElement rootElement)
	{
		Element Definition = rootElement.getChild("term").getChild("definition");
		EndTextElementListener DefinitionEndTextListener = new EndTextElementListener(){
			public void end(String body)
			{	
				// Entry i here pairs with entry i of terms only when every term has exactly one
				// name and one definition.
				definitions.add(body);
			}
		};
		Definition.setEndTextElementListener(DefinitionEndTextListener);
		
		Element Name = rootElement.getChild("term").getChild("name");
		EndTextElementListener NameEndTextListener = new EndTextElementListener(){
			public void end(String body)
			{	
				terms.add(body);
			}
		};
		Name.setEndTextElementListener(NameEndTextListener);
	}

	@Override
	public void Deconstruct() 
	{
		_rootPath = null;
		myContext = null;
		// After teardown both lists are null, so reading them then throws NullPointerException.
		if(terms != null)
		{
			terms.clear();
			terms = null;
		}
		if(definitions != null)
		{
			definitions.clear();
			definitions = null;
		}
		super.Deconstruct();
	}    
}
