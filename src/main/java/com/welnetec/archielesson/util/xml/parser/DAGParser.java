/*
 * Parses DragAndGesture lesson sections by reusing the drag-and-drop parser with its root name
 * switched, then adds listeners for a Gestures element and its Gesture children. Each Gesture
 * start stores a map of its known attributes and each Gesture end stores its body text, so the two
 * lists line up by index. The Gestures element's gestureResource attribute is kept in a public
 * field. GetObjects sizes each draggable from its loaded bitmap, and Deconstruct releases the
 * gesture data before the base class state.
 */
package com.welnetec.archielesson.util.xml.parser;

import android.content.Context;
import android.graphics.Bitmap;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.welnetec.archielesson.view.ilessonsection.InteractiveObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;

/* Drag and drop parser extended with gesture data (DragAndGesture sections).
 */
public class DAGParser extends DADParser{

	/**
	 * One attribute map per Gesture element, in document order; null until the first Gesture
	 * element starts.
	 */
	private ArrayList<HashMap<String, String>> _attributes;
	/**
	 * Body text of each Gesture element, index-aligned with _attributes; null until the first
	 * Gesture element ends.
	 */
	private ArrayList<String> _gestures;
	public String _gestureRawFile;
	
    public DAGParser(String url, String rootTag, Context c)	throws IOException {
		super(url, rootTag, c);
	}
    

	/**
	 * Switches the base parser's root name to DragAndGesture before delegating to parseDAD.
	 */
	public void parseDAG() {
    	super.rootName = "DragAndGesture";
        super.parseDAD();
	}
	
	@Override
	public void AddDADListeners(){
    	// Base listeners are registered first, then the gesture listeners are attached to the same
    	// root returned by GetRoot.
    	super.AddDADListeners();
    	AddDAGListeners(super.GetRoot());
    }
    
	@Override
    public ArrayList<InteractiveObject> GetObjects(){
    	// Every call reloads each draggable's bitmap and copies its pixel height and width onto
    	// the object before attaching the image.
    	for(int i = 0; i < _abstractDraggables.size(); i++){
    		Bitmap myBitmap = LoadImage(_abstractDraggables.get(i).myBitmapPath);
    		_abstractDraggables.get(i).height = myBitmap.getHeight();
    		_abstractDraggables.get(i).width = myBitmap.getWidth();
    		_abstractDraggables.get(i).setImageBitmap(myBitmap);
    	}
    	return _abstractDraggables;
    }
    
    /**
     * Registers listeners on Gestures and on Gestures/Gesture under the given root; they only fire
     * if this runs before the document is parsed.
     */
    private void AddDAGListeners(RootElement dagRoot){
    	Element Gestures = dagRoot.getChild("Gestures");
    	StartElementListener GesturesStartListener = new StartElementListener(){
			@Override
			public void start(Attributes a) {
				// Each Gestures element carrying a gestureResource attribute overwrites the field,
				// so the last one wins.
				if(a.getValue("gestureResource") != null && a.getValue("gestureResource") != ""){
					_gestureRawFile = a.getValue("gestureResource");
				}
			}
		};
		Gestures.setStartElementListener(GesturesStartListener);
		
    	Element Gesture = dagRoot.getChild("Gestures").getChild("Gesture");
    	StartElementListener GestureStartListener = new StartElementListener(){
			@Override
			public void start(Attributes a) {
				// Only the fourteen listed attribute names are copied; an absent attribute is left
				// out of the map rather than stored as null, so it shows up as a missing key.
				HashMap<String, String> currentAttributes = new HashMap<String, String>();
				if(_attributes == null){_attributes = new ArrayList<HashMap<String, String>>();}
				if(a.getValue("feedback") != null){currentAttributes.put("feedback", a.getValue("feedback"));}
				if(a.getValue("minScore") != null){currentAttributes.put("minScore", a.getValue("minScore"));}
				if(a.getValue("fadeDuration") != null){currentAttributes.put("fadeDuration", a.getValue("fadeDuration"));}
				if(a.getValue("fadeEnabled") != null){currentAttributes.put("fadeEnabled", a.getValue("fadeEnabled"));}
				if(a.getValue("fadeOffset") != null){currentAttributes.put("fadeOffset", a.getValue("fadeOffset"));}
				if(a.getValue("gestureColor") != null){currentAttributes.put("gestureColor", a.getValue("gestureColor"));}
				if(a.getValue("gestureColorAlpha") != null){currentAttributes.put("gestureColorAlpha", a.getValue("gestureColorAlpha"));}
				if(a.getValue("gestureStrokeAngleThreshold") != null){currentAttributes.put("gestureStrokeAngleThreshold", a.getValue("gestureStrokeAngleThreshold"));}
				if(a.getValue("gestureStrokeLengthThreshold") != null){currentAttributes.put("gestureStrokeLengthThreshold", a.getValue("gestureStrokeLengthThreshold"));}
				if(a.getValue("gestureStrokeSquarenessThreshold") != null){currentAttributes.put("gestureStrokeSquarenessThreshold", a.getValue("gestureStrokeSquarenessThreshold"));}
				if(a.getValue("gestureStrokeType") != null){currentAttributes.put("gestureStrokeType", a.getValue("gestureStrokeType"));}
				if(a.getValue("gestureStrokeWidth") != null){currentAttributes.put("gestureStrokeWidth", a.getValue("gestureStrokeWidth"));}
				if(a.getValue("orientation") != null){currentAttributes.put("orientation", a.getValue("orientation"));}
				if(a.getValue("uncertainGestureColor") != null){currentAttributes.put("uncertainGestureColor", a.getValue("uncertainGestureColor"));}
				// A map is added even when it is empty, keeping exactly one entry per Gesture
				// element.
				_attributes.add(currentAttributes);
			}
		};
		Gesture.setStartElementListener(GestureStartListener);
		
		EndTextElementListener GestureEndTextListener = new EndTextElementListener(){
			@Override
			public void end(String body) {
				// The body is stored as given, so gesture i's text matches _attributes entry i.
				if(_gestures == null){_gestures = new ArrayList<String>();}
				_gestures.add(body);
			}
		};
		Gesture.setEndTextElementListener(GestureEndTextListener);
    }
    
    public ArrayList<String> getGestures(){
    	return _gestures;
    }
    
    public ArrayList<HashMap<String, String>> getGestureAttributes(){
    	return _attributes;
    }
    
	@Override
    public void Deconstruct(){
		// Each map is cleared before the list itself so no entries stay referenced;
		// super.Deconstruct runs last to release the base parser's state.
		if(_attributes != null){
			for(int i = 0; i < _attributes.size(); i++){
				_attributes.get(i).clear();
				_attributes.set(i, null);
			}
			_attributes.clear();
			_attributes = null;
		}
		if(_gestures != null){
			_gestures.clear();
			_gestures = null;
		}
		super.Deconstruct();
	}
	
}
