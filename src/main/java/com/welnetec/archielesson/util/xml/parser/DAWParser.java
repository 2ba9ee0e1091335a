/*
 * Parses a DragAndWipe lesson document by adding wipe-specific data to the inherited drag-and-drop
 * parse. AddDADListeners first registers the inherited listeners. It then adds handlers that set
 * hit-area centers and collect wipe object images and overlay paths, while the root start listener
 * reads the wipe percentage and attempt count. parseDAW sets the root name and runs the inherited
 * parse, after which the getters expose the collected lists and percentage. Deconstruct releases
 * the collected data before handing over to the inherited teardown.
 */
package com.welnetec.archielesson.util.xml.parser;

import android.content.Context;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.welnetec.archielesson.util.ImageUtil;
import com.welnetec.archielesson.view.ilessonsection.InteractiveObject;

import java.io.IOException;
import java.util.ArrayList;

import org.xml.sax.Attributes;

public class DAWParser extends DADParser
{
	/**
	 * Filled in document order with one entry per WipeObject element, each with its bitmap path
	 * already prefixed by the root path.
	 */
	private ArrayList<InteractiveObject> _wipeObjects;
	/**
	 * Created lazily by the first Overlay element, so it stays null when the document has none.
	 */
	private ArrayList<String> _wipeOverlays;	
	/**
	 * Stays 0 unless the root element carries a percentWiped attribute.
	 */
	private int _wipePercent;
	private Context myContext = null;
	
	public DAWParser(String in_path, String in_myRoot, Context in_context) throws IOException
	{
		super(in_path, in_myRoot, in_context);
		_wipeObjects = new ArrayList<InteractiveObject>();
		myContext = in_context;
	}
	
	/* (non-Javadoc)
	 * @see com.welnetec.archielesson.util.xml.parser.DADParser#AddDADListeners()
	 */
	public void AddDADListeners()
	{
		super.AddDADListeners();
		// Runs after the inherited registration so the wipe handlers are added to the same root
		// that the inherited parse uses.
		addDAWListeners(super.GetRoot());
	}
	
	public void parseDAW()
	{
		// Set before delegating so the value is in place when parseDAD runs.
		rootName = "DragAndWipe";
		super.parseDAD();
	}
	
	//Listener methods
	private void addDAWListeners(RootElement dawRoot)
	{
		//HitAreas
		Element centerX = dawRoot.getChild("HitAreas").getChild("HitArea").getChild("CenterX");
		StartElementListener centerXStartListener = new StartElementListener(){
			public void start(Attributes attributes) {}
		};
		centerX.setStartElementListener(centerXStartListener);
		EndTextElementListener centerXEndTextListener = new EndTextElementListener(){
			public void end(String body)
			{
				// Writes into the object at the inherited hit-area index, so it relies on that
				// index pointing at the HitArea being read; non-integer text throws
				// NumberFormatException.
				InteractiveObject currentDraggable = _abstractDraggables.get(_hitAreaIndex);
				currentDraggable.centerX = Integer.parseInt(body);
			}
		};
		centerX.setEndTextElementListener(centerXEndTextListener);
		
		Element centerY = dawRoot.getChild("HitAreas").getChild("HitArea").getChild("CenterY");
		StartElementListener centerYStartListener = new StartElementListener(){
			public void start(Attributes attributes) {}
		};
		centerY.setStartElementListener(centerYStartListener);
		EndTextElementListener centerYEndTextListener = new EndTextElementListener(){
			public void end(String body)
			{
				InteractiveObject currentDraggable = _abstractDraggables.get(_hitAreaIndex);
				currentDraggable.centerY = Integer.parseInt(body);
			}
		};
		centerY.setEndTextElementListener(centerYEndTextListener);
		
		Element wipeObject = dawRoot.getChild("HitAreas").getChild("HitArea").getChild("WipeObject");
		StartElementListener wipeObjectListener = new StartElementListener()
		{
			public void start(Attributes attributes)
			{	            
			}
		};
		wipeObject.setStartElementListener(wipeObjectListener);
		EndTextElementListener wipeObjectEndListener = new EndTextElementListener()
		{
			public void end(String body)
			{	
				// Wipe objects are appended without regard to the hit-area index, so their list
				// position follows only the order of WipeObject elements.
				InteractiveObject currentWipeObject = new InteractiveObject(myContext);
				currentWipeObject.myBitmapPath = _rootPath + body;
				_wipeObjects.add(currentWipeObject);
			}
		};
		wipeObject.setEndTextElementListener(wipeObjectEndListener);
		
		Element overlay = dawRoot.getChild("HitAreas").getChild("ColorMap").getChild("Area").getChild("Overlay");
		StartElementListener overlayStartListener = new StartElementListener()
		{
			public void start(Attributes attributes)
			{						
			}
		};
		overlay.setStartElementListener(overlayStartListener);
		
		EndTextElementListener overlayEndTextListener = new EndTextElementListener() 
		{    			
			public void end(String body) 
			{  
				if(_wipeOverlays == null)
					_wipeOverlays = new ArrayList<String>();
				_wipeOverlays.add(_rootPath + body);
			}                       
		};
		overlay.setEndTextElementListener(overlayEndTextListener);  
	}
	
	protected void setRootElementListener()
	{
		StartElementListener rootStartListener = new StartElementListener()
		{
			public void start(Attributes attributes)
			{
				// Both attributes are optional, and a missing one leaves its current value
				// untouched.
				if(attributes.getValue("percentWiped") != null)
					_wipePercent = Integer.parseInt(attributes.getValue("percentWiped"));
				if(attributes.getValue("attempts") != null)
					attempts = Integer.parseInt(attributes.getValue("attempts"));
			}
		};
		root.setStartElementListener(rootStartListener);
	}

	public ArrayList<String> getOverlayPaths()
	{
		return _wipeOverlays;
	}

	public ArrayList<InteractiveObject> getWipeObjects() {
		return _wipeObjects;
	}

	public int getWipePercent() {
		return _wipePercent;
	}

	@Override
	public void Deconstruct()
	{
		// Releases the wipe objects through the shared image helper and only then calls the
		// inherited teardown.
		if(_wipeOverlays != null)
		{
			_wipeOverlays.clear();
			_wipeOverlays = null;
		}
		myContext = null;
		ImageUtil.ReleaseInteractiveObjectArray(_wipeObjects);
		super.Deconstruct();
	}
}
