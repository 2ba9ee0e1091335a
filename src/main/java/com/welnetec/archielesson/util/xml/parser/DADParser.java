/*
 * Reads an AnotherDragAndDrop XML lesson definition with Android SAX listeners and turns it into
 * paths, colors, indices and InteractiveObject draggables, which a drag-and-drop screen then
 * fetches as Bitmaps. The constructor presets the per-ColorMap lists, and parseDAD registers every
 * listener on one RootElement and streams the file through it. The Get methods return meaningful
 * data only after that. While parsing, the listeners share two cursors: _currentIndex, advanced by
 * NewColorMap at each ColorMap, picks the per-map list that receives Map, Area, Color and
 * CorrectHit values, and _hitAreaIndex, advanced at the end of each HitArea, picks the draggable
 * being filled. The bitmap methods load their images through LoadImage each time they are called,
 * and Deconstruct clears the lists and releases the bitmaps.
 */
package com.welnetec.archielesson.util.xml.parser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.ImageUtil;
import com.welnetec.archielesson.util.xml.xmlNode;
import com.welnetec.archielesson.view.ilessonsection.InteractiveObject;

import java.io.IOException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The Drag and Drop parser.
 */
public class DADParser extends AndroidSaxXMLParser {
	
	/* AnotherDragAndDrop Variables */
	public String rootName = "AnotherDragAndDrop";

	/* Parsed Values */
	public String _wallColor;
	
	/**
	 * One list per ColorMap slot, with one entry per Area CorrectHit: the draggable index as text,
	 * or "" where the XML said None.
	 */
	public ArrayList<ArrayList<String>> _correct = new ArrayList<ArrayList<String>>();
	/**
	 * Background image paths, one per Images/Image; stays null until the first one is parsed.
	 */
	public ArrayList<String> _backgrounds;
	public ArrayList<Bitmap> _backgroundBitmapArray;
	/**
	 * One entry per CuePoint, "false" where the looping attribute is absent; same positions as
	 * _loopStartPoints and _loopVideoPaths.
	 */
	public ArrayList<String> _loopingValues = new ArrayList<String>();
	public ArrayList<String> _loopVideoPaths = new ArrayList<String>();
	/**
	 * Number of HitArea elements finished so far, which is also the index of the draggable the
	 * HitArea child listeners fill.
	 */
	public int _hitAreaIndex = 0;
	/**
	 * One draggable per HitArea, created by the HitArea/XCoord listener and filled by the other
	 * HitArea child listeners.
	 */
	public ArrayList<InteractiveObject> _abstractDraggables = new ArrayList<InteractiveObject>();
	/**
	 * Per-ColorMap lists of Area/HiddenImage values, each an index into the draggable image paths.
	 */
	public ArrayList<ArrayList<Integer>> _mapHiddenImages = new ArrayList<ArrayList<Integer>>();
	public ArrayList<ArrayList<Bitmap>> _mapHiddenBitmaps = new ArrayList<ArrayList<Bitmap>>();
	/**
	 * Reused by GetMasks, which clears and refills it on every call.
	 */
	public ArrayList<Bitmap> _maskBitmaps = new ArrayList<Bitmap>();
	/**
	 * One Point per Masks/Mask, created at XCoord and completed at YCoord.
	 */
	public ArrayList<Point> _maskPoint = new ArrayList<Point>();
	public ArrayList<String> _mask = new ArrayList<String>();
	/**
	 * Only slot 0 is used; it collects every HitArea/GlowImage value as an index into the
	 * draggable image paths.
	 */
	public ArrayList<ArrayList<Integer>> _glowImages = new ArrayList<ArrayList<Integer>>();
	/**
	 * One flat list over the whole file, holding only Area Explanations that carry a type
	 * attribute.
	 */
	public ArrayList<String> ExplanationType;
	public ArrayList<String> _helpPage;
	/**
	 * Defaults to 3; the root element's attempts attribute replaces it during parsing.
	 */
	protected int attempts = 3;
	
	/* Instance variables */
	private ArrayList<String> _dragPaths = null;
	/**
	 * One entry per HitImages/Image, the mask attribute text or null, at the same index as that
	 * image's path in _dragPaths.
	 */
	private ArrayList<String> _maskPaths = new ArrayList<String>();
	/**
	 * One entry per Images/Image, "" without a sound attribute, at the same index as _backgrounds.
	 */
	private ArrayList<String> imageSounds;
	/**
	 * One entry per CuePoint, -1.0 where loopStart is absent.
	 */
	private ArrayList<Float> _loopStartPoints = new ArrayList<Float>();
	/**
	 * Per-ColorMap glow bitmap lists, extended by NewColorMap and filled by the glow getters.
	 */
	private ArrayList<ArrayList<Bitmap>> _glowBitmaps = new ArrayList<ArrayList<Bitmap>>();
    /**
     * Holds the value most recently returned by GetCurrentLoopStart.
     */
    public float _loopStart;
    /**
     * True until a ColorMap's snapback attribute sets it.
     */
    public boolean _snapbackActive;
	
    
	/**
	 * Constructor. Initializes variables and sets the root path.
	 * @param URL The xml file to load.
	 * @param rootPath The path to the folder containing the xml.
	 * @param context The Android Context to instance the class with.
	 * @throws IOException
	 */
	public DADParser(final String URL, final String rootPath, final Context context) throws IOException {
		// The base class gets the XML URL. _rootPath is kept because every relative path in the
		// file becomes a full one by prefixing it.
		super(URL, context);
		_rootPath = rootPath;
		myContext = context;
		/* Preset the ArrayLists. */
		_hiddenBitmaps.add(new ArrayList<Bitmap>());
		// Slot 0 of the hidden-image and glow lists collects entries from every HitArea. The
		// map-indexed lists get a first slot ahead of the ones NewColorMap appends.
		_hiddenImages.add(new ArrayList<Integer>());
		_mapHiddenBitmaps.add(new ArrayList<Bitmap>());
		_mapHiddenImages.add(new ArrayList<Integer>());
		_glowBitmaps.add(new ArrayList<Bitmap>());
		_glowImages.add(new ArrayList<Integer>());
		_abstractDraggables = new ArrayList<InteractiveObject>();
		_correct.add(new ArrayList<String>());
		// Snapback is on by default.
		_snapbackActive = true;
	}
	
	/**
	 * Runs the DAD XML definition, seperated from instantiation.
	 */
	public void parseDAD() {
		
		// AddDADListeners replaces this RootElement with one it builds itself.
		// addSoundVibrateListeners therefore has to run after it, so that its listeners land on
		// the root that Xml.parse actually uses.
		this.root = new RootElement(this.rootName);
		this.AddDADListeners();
		super.addSoundVibrateListeners(this.root);
		
		try {
			// The DAD listeners and the base class's sound/vibrate listeners fire in document
			// order as the stream is read, so element order in the XML decides which cursor values
			// each listener sees.
			Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, this.root.getContentHandler());
		} catch (IOException e) {
			e.printStackTrace();
			// Both failures reach parseDAD's caller as unchecked exceptions. Fields filled before
			// the error stay as they were.
			throw new RuntimeException(e);
		} catch (SAXException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
	}
	
    /**
     * Accessor method for the video path.
     * @return A String containing the full URL to the video file.
     */
    public String GetVideo() {
    	return this._videoPath;
    }
    
    /**
     * Accessor method for the video cue point times.
     * @return An Array of Floats.
     */
    public float[] GetCuePoints() {
    	// Returns null rather than an empty array when no CuePoint/Time was parsed. Position i is
    	// the i-th Time element, e.g. Time values "1.5" and "4" give {1.5f, 4.0f}. A non-numeric
    	// time throws NumberFormatException.
    	float[] myCues = null;
    	if (this._cuePoints != null && this._cuePoints.size() > 0) {
    		myCues = new float[this._cuePoints.size()];
	    	for (int i = 0; i < this._cuePoints.size(); i++){
	    		myCues[i] = Float.parseFloat(this._cuePoints.get(i));
	    	}
	    	return myCues;
    	} else {
    		return myCues;
    	}
    }
    
	/**
	 * Accessor method for the hit area color values.
	 * @return An ArrayList of Strings containing the RGB color values for the hit areas in the interaction.
	 */
    public ArrayList<String> GetHitColors() {
    	// Returns the live list of the ColorMap selected by _currentIndex, with one entry per Area
    	// in document order: the Color text, or "0" when the Area had no Color or an empty one.
    	return this._hitColors.get(_currentIndex);
    }
    
    public ArrayList<Bitmap> GetMasks() {
    	// _maskBitmaps is cleared first, so each call returns every mask once.
    	_maskBitmaps.clear();
    	for (int i = 0; i < this._mask.size(); i++) {
    		// Mask paths already carry the _rootPath prefix, added when they were parsed.
    		Bitmap myBitmap = LoadImage(this._mask.get(i));
    		_maskBitmaps.add(myBitmap);
    	}
    	return _maskBitmaps;
    }
    
    public ArrayList<Point> GetMaskPoints() {
    	// Returned live, not copied. Position i matches _mask position i when every Mask has both
    	// an Image and an XCoord.
    	return _maskPoint;
    }
    
	/**
	 * Accessor method for the color map sound effects.
	 * @return An ArrayList of Strings containing the sound effect URLs in the interaction.
	 */
    public ArrayList<String> GetSoundEffects() {
    	// One flat list across every ColorMap, one entry per Area, "" where the Area has no sound
    	// attribute. Its positions therefore count Areas over the whole file, not per map.
    	return this._soundEffect;
    }
    
	/**
	 * Method to place the hit area colors of the current color map at the index of the
	 * draggable that belongs on them.
	 * @return An array list of strings containing the RGB color values of the hit areas, indexed
	 * by draggable; "0" where no hit area is assigned.
	 */
    public ArrayList<String> GetCorrectColors() {
    	// The result has one slot per draggable, preset to "0". Example: with 3 draggables and
    	// current-map Areas colored "FF0000" and "00FF00" whose CorrectHit values are "2" and
    	// "None" (stored as ""), the result is ["0", "0", "FF0000"].
    	ArrayList<String> correctColors = new ArrayList<String>();
    	// Initialize arraylist
    	for (int i = 0; i < this._abstractDraggables.size(); i++){
    		correctColors.add("0");
    	}
    	// Fill arraylist
    	for (int i = 0; i < this._hitColors.get(_currentIndex).size(); i++) {
    		// Area i's CorrectHit is read at the same position as its color. The two lists line up
    		// only when each Area has exactly one CorrectHit. The CorrectHit text is the index of
    		// the draggable that belongs on that Area.
    		if( !this._correct.get(this._currentIndex).get(i).equals("")) {
    			// With no draggables the list is empty, so one null slot is added to let set work.
    			// Only index 0 can be set this way.
    			if (correctColors.size() == 0) {
    				correctColors.add(null);
    			}
    			correctColors.set(Integer.parseInt(this._correct.get(_currentIndex).get(i)), this._hitColors.get(_currentIndex).get(i));
    		}
    	}
    	return correctColors;
    }
    
    public int getMaxAttempts() {
    	return this.attempts;
    }
    
    /**
     * Method to sort the images for dragging and dropping on to their destinations.
     * @return An arraylist of bitmap objects containing the objects for use onscreen.
     */
    public ArrayList<InteractiveObject> GetObjects() {
    	// Every draggable has its bitmap loaded and its width and height taken from it on each
    	// call, including draggables not returned below. myBitmapPath was set by the HitArea/Image
    	// listener.
    	for (int i = 0; i < this._abstractDraggables.size(); i++) {
    		Bitmap myBitmap = LoadImage(this._abstractDraggables.get(i).myBitmapPath);
    		this._abstractDraggables.get(i).height = myBitmap.getHeight();
    		this._abstractDraggables.get(i).width = myBitmap.getWidth();
    		this._abstractDraggables.get(i).setImageBitmap(myBitmap);
    	}
		ArrayList<InteractiveObject> dragObj;
		
		// A map without any CorrectHit values returns the whole draggable list itself, not a copy.
		if (this._correct.get(_currentIndex).size() == 0) {
			dragObj = this._abstractDraggables;
		} else {
			dragObj = new ArrayList<InteractiveObject>();
			// Otherwise draggables are picked in Area order by the index in each non-empty
			// CorrectHit. For example, CorrectHit values "1", "None" and "0" give [draggable 1,
			// draggable 0]. A draggable named by two Areas appears twice.
			for (int i = 0; i < this._correct.get(_currentIndex).size(); i++) {
				if (!this._correct.get(_currentIndex).get(i).equals("") && this._correct.get(_currentIndex).get(i) != null) {
					dragObj.add(this._abstractDraggables.get(Integer.parseInt(this._correct.get(_currentIndex).get(i))));
				}
			}
		}	
		return dragObj;
    }
    
    public ArrayList<InteractiveObject> GetAllObjects() {
    	// Loads bitmaps the same way as GetObjects, then returns the live draggable list
    	// unfiltered, one entry per HitArea.
    	for (int i = 0; i < this._abstractDraggables.size(); i++) {
    		Bitmap myBitmap = LoadImage(this._abstractDraggables.get(i).myBitmapPath);
    		this._abstractDraggables.get(i).height = myBitmap.getHeight();
    		this._abstractDraggables.get(i).width = myBitmap.getWidth();
    		this._abstractDraggables.get(i).setImageBitmap(myBitmap);
    	}
		return this._abstractDraggables;
    }
    
    public ArrayList<String> GetHiddenImageSounds() {
    	// One entry per Images/Image in _backgrounds order, "" where no sound attribute was given.
    	// Null when the file has no Images/Image. Sound values get no _rootPath prefix.
    	return this.imageSounds;
    }
    
    /**
     * Method to load the images that appear in the hit areas from the xml for the current hit area
     *  into an Arraylist of bitmaps ready for use onscreen.
     * @return An ArrayList of Bitmap objects representing the hit images to be used in the interaction.
     */
    public ArrayList<Bitmap> GetHitBitmaps() {
    	// The list is cleared first, so each call returns one copy of the current map's images.
    	this._hitBitmaps.get(_currentIndex).clear();
    	// Map paths were prefixed with _rootPath by the Map listener of this ColorMap.
    	for (int i = 0; i < this._hitImages.get(_currentIndex).size(); i++) {
    		Bitmap myBitmap = LoadImage(this._hitImages.get(_currentIndex).get(i));
    		this._hitBitmaps.get(_currentIndex).add(myBitmap);
    	}
    	return this._hitBitmaps.get(_currentIndex);
    }
    
    public ArrayList<Bitmap> GetAllHitBitmaps() {
	    // Clears the current map's list and refills it with the map images of every ColorMap in
	    // order. A later GetHitBitmaps call replaces these with the current map's images.
	    this._hitBitmaps.get(_currentIndex).clear();
    	for (int i = 0; i < this._hitImages.size(); i++) {
    		for (int j = 0; j < this._hitImages.get(i).size(); j++) {
    			Bitmap myBitmap = LoadImage(this._hitImages.get(i).get(j));
    			this._hitBitmaps.get(_currentIndex).add(myBitmap);
   			}
    	}
    	return this._hitBitmaps.get(_currentIndex);
    }
    /**
     * Method to load the glow images from the array of images defined in the XML.
     * @return An ArrayList of Bitmap objects.
     */
    public ArrayList<Bitmap> GetGlowBitmaps() {
    	// For each Area of the current map that has a CorrectHit, the draggable index it names
    	// picks a position in the glow list, and the number stored there picks the path in
    	// _dragPaths. Example: CorrectHit "1" and glow list [4, 5] load _dragPaths[5].
    	for (int i = 0; i < this._correct.get(_currentIndex).size(); i++) {
    		// Glow list position k is the k-th GlowImage in the file. It matches draggable k only
    		// when each HitArea has exactly one GlowImage.
    		if (this._glowImages.get(0).size() > 0 && !this._correct.get(_currentIndex).get(i).equals("") && this._correct.get(_currentIndex).get(i) != null ) {
    			Bitmap myBitmap = LoadImage(this._dragPaths.get(this._glowImages.get(0).get(Integer.parseInt(this._correct.get(_currentIndex).get(i)))));
    			// The list is not cleared first, so a second call appends another set after the
    			// first.
    			this._glowBitmaps.get(_currentIndex).add(myBitmap);
    		}
    	}
    	return _glowBitmaps.get(_currentIndex);
    }
    
    public ArrayList<Bitmap> GetAllGlowBitmaps() {
    	// Loads one bitmap per GlowImage entry in document order and appends them to the current
    	// map's glow list, like GetGlowBitmaps. Calling both methods therefore accumulates both
    	// sets.
    	for (int i = 0; i < this._glowImages.get(0).size(); i++) {
    		Bitmap myBitmap = LoadImage(this._dragPaths.get(this._glowImages.get(0).get(i)));
    		this._glowBitmaps.get(_currentIndex).add(myBitmap);
    	}
    	return _glowBitmaps.get(_currentIndex);
    }
    
    /**
     * Method to load the image assets for the background images and return them in an ArrayList.
     * @return An ArrayList of Bitmap objects representing the background images for the interaction.
     */
    public ArrayList<Bitmap> GetBackgroundImages() {
    	// Builds a new list on each call; the list is empty when no Images/Image was parsed.
    	// Entries equal to "" are skipped, so the result can be shorter than _backgrounds and then
    	// no longer lines up with GetHiddenImageSounds.
    	ArrayList<Bitmap> _backgroundBitmaps = new ArrayList<Bitmap>();
    	if (this._backgrounds != null){
	    	for (int i = 0; i < this._backgrounds.size(); i++) {
	    		String bitmapURL = this._backgrounds.get(i);
	    		if (!"".equals(bitmapURL)) {
		    		Bitmap myBitmap = LoadImage(bitmapURL);
		    		_backgroundBitmaps.add(myBitmap);
	    		}
	    	}
	    	return _backgroundBitmaps;
    	} else {
	    	return _backgroundBitmaps;
    	}
    }
    
    public ArrayList<Bitmap> getHitImages() {
    	ArrayList<Bitmap> _hitImageBitmaps = new ArrayList<Bitmap>();
    	// Loads every HitImages/Image path in document order. Result position k is the image that
    	// the number k refers to in HitArea/Image, GlowImage and HiddenImage values.
    	for (int i = 0; i < this._dragPaths.size(); i++) {
    		Bitmap newBitmap = LoadImage(this._dragPaths.get(i));
    		_hitImageBitmaps.add(newBitmap);
    	}
    	return _hitImageBitmaps;
    }
    
    public void clearBackgroundBitmapArray() {
    	// Releases the bitmaps held in _backgroundBitmapArray through ImageUtil; Deconstruct does
    	// the same.
    	ImageUtil.ReleaseBitmapArray(this._backgroundBitmapArray);
    }
    
    public ArrayList<String> GetBackgroundImagePaths() {
    	// A shallow copy, so callers can add or remove paths without changing the parser's list.
    	// Needs at least one Images/Image to have been parsed, otherwise _backgrounds is null.
    	return (ArrayList<String>) this._backgrounds.clone();
    }
    
    /**
     * Returns the current loop start time for the video.
     * @return A float value representing the loop start time, or -1 if there is none.
     */
    public float GetCurrentLoopStart(int index) {
    	// index is a CuePoint position. A CuePoint without loopStart stored -1.0, so -1 means "no
    	// loop" both for that case and for an out-of-range index. For example, loopStart="2.5" on
    	// the first CuePoint gives 2.5 for index 0.
    	if (this._loopStartPoints.size() != 0 && this._loopStartPoints.size() > index && index >= 0) {
    		// The value is also kept in the public _loopStart field.
    		this._loopStart = this._loopStartPoints.get(index);
    	} else {
    		this._loopStart = -1f;
    	}
    	return this._loopStart;
    }
    /**
     * 
     * @return The looping value of the cue point at the given index, or null if there is none.
     */
    public String getCurrentLoopingValue(int index) {
    	String currentLoopValue;
    	// A CuePoint without a looping attribute stored "false", so null only means the index is
    	// outside the parsed CuePoints. The value is the raw attribute text, not a parsed boolean.
    	if (this._loopingValues.size() != 0 && this._loopingValues.size() > index && index >= 0) {
	    	currentLoopValue = this._loopingValues.get(index);
    	} else {
    		currentLoopValue = null;
    	}
    	return currentLoopValue;
    }
    
    public String getCurrentLoopVideoPath(int index) {
    	String currentLoopVideoPath;
    	// Returns the loopVideo text as written, with no _rootPath prefix. Gives "" both for a
    	// CuePoint without loopVideo and for an out-of-range index.
    	if (this._loopVideoPaths.size() != 0 && this._loopVideoPaths.size() > index && index >= 0) {
    		currentLoopVideoPath = this._loopVideoPaths.get(index);
    	} else {
    		currentLoopVideoPath = "";
    	}
    	return currentLoopVideoPath;
    }
    
    /**
     * Accessor for the hidden image bitmaps.
     * @return An ArrayList of the hidden image Bitmaps.
     */
    public ArrayList<Bitmap> GetHiddenImages(){
    	
    	// Each stored number is an index into _dragPaths; for example, HiddenImage values 3 and 0
    	// load _dragPaths[3], then _dragPaths[0]. Bitmaps are appended to slot 0 without clearing,
    	// so each call adds another set to the returned list.
    	for (int i = 0; i < this._hiddenImages.get(0).size(); i++) {
    		Bitmap myBitmap = LoadImage(this._dragPaths.get(this._hiddenImages.get(0).get(i)));
    		this._hiddenBitmaps.get(0).add(myBitmap);
    	}
    	
    	return this._hiddenBitmaps.get(0);
    }
    
    public ArrayList<Bitmap> GetMapHiddenImages() {
    	// Uses only the current ColorMap's Area/HiddenImage indices. A slot exists only for maps
    	// in which the HiddenImage listener ran.
    	if( _currentIndex < this._mapHiddenImages.size()) {
	    	for (int i = 0; i < this._mapHiddenImages.get(_currentIndex).size(); i++) {
	    		Bitmap myBitmap = LoadImage(this._dragPaths.get(this._mapHiddenImages.get(_currentIndex).get(i)));
	    		// The bitmap list grows one slot at a time to reach _currentIndex. As in
	    		// GetHiddenImages, bitmaps are appended without clearing.
	    		if(this._mapHiddenBitmaps.size() <= _currentIndex) {
	    			this._mapHiddenBitmaps.add(new ArrayList<Bitmap>());
	    		}
	    		this._mapHiddenBitmaps.get(_currentIndex).add(myBitmap);
	    	}
	    	
	    	return this._mapHiddenBitmaps.get(_currentIndex);
    	} else {
    		// When the current map has no hidden-image slot, the last bitmap slot is returned
    		// instead, which may be the empty preset list.
    		return this._mapHiddenBitmaps.get(this._mapHiddenBitmaps.size() - 1);
    	}
    }
    
    public boolean getSnapbackActiveState() {
    	// True unless a ColorMap's snapback attribute turned it off; the last ColorMap carrying
    	// the attribute decides.
    	return this._snapbackActive;
    }

    /**
     * Method to create the listeners specific to this type of XML file.
     */
    public void AddDADListeners() {
    	
    	// Replaces any existing root, so all listeners registered afterwards, including the
    	// sound/vibrate ones, share this one. Calling the method again drops every listener set
    	// before.
    	this.root = new RootElement(this.rootName);
    	// Add this DOM instance's specific listeners.
    	
    	/* Start listener functions. */
    	
    	this.setRootElementListener();
    	
    	// Only the last Video text is kept.
    	final Element Video = this.root.getChild("Videos").getChild("Video");
	    final EndTextElementListener videoEndListener = new EndTextElementListener() {
	        public void end(String body) {
	            _videoPath = body;
	        }
	    };
	    Video.setEndTextElementListener(videoEndListener);
	    
	    // Each CuePoint start appends exactly one entry to each of the three loop lists. Index i
	    // of all three then matches the i-th cue point time, as long as each CuePoint has one
	    // Time.
	    final Element LoopStart = this.root.getChild("CuePoints").getChild("CuePoint");
	    final StartElementListener LoopStartTextListener = new StartElementListener() {
	    	public void start(Attributes attributes) {
	    		xmlNode looping = new xmlNode(attributes.getValue("loopStart"));
	    		looping.setAttributes(attributes);
	    		if (attributes.getValue("looping") != null) {
	    			_loopingValues.add(attributes.getValue("looping"));
	    		} else {
	    			_loopingValues.add("false");
	    		}
	    		if (attributes.getValue("loopStart") != null) {
	    			// A non-numeric loopStart throws here, which ends the parse and reaches
	    			// parseDAD's caller as a RuntimeException.
	    			_loopStartPoints.add(Float.parseFloat(attributes.getValue("loopStart")));
	    		} else {
	    			_loopStartPoints.add(Float.parseFloat("-1.0"));
	    		}
	    		if (attributes.getValue("loopVideo") != null) {
	    			_loopVideoPaths.add(attributes.getValue("loopVideo"));
	    		} else {
	    			_loopVideoPaths.add("");
	    		}
	    	}
	    };
	    LoopStart.setStartElementListener(LoopStartTextListener);
	    
    	final Element CuePoints = this.root.getChild("CuePoints").getChild("CuePoint").getChild("Time");
	    final EndTextElementListener CuePointEndTextListener = new EndTextElementListener() {
	        public void end(String body) { 
	        	// _cuePoints is created at the first Time, so GetCuePoints can recognize "no cue
	        	// points" by null.
	        	if (_cuePoints == null) {
	        		_cuePoints = new ArrayList<String>();
	        	}
	        	_cuePoints.add(body); 
	        }
	    };
	    CuePoints.setEndTextElementListener(CuePointEndTextListener);
	    
    	// The map images of the current color map.
    	final Element HitImages = this.root.getChild("HitAreas").getChild("ColorMap").getChild("Map");
	    final EndTextElementListener HitImageEndTextListener = new EndTextElementListener() {
	        // Map text is joined to _rootPath by plain concatenation and stored in the list of the
	        // ColorMap whose start listener already ran NewColorMap.
	        public void end(String body) { _hitImages.get(_currentIndex).add(_rootPath + body); }
	    };
	    HitImages.setEndTextElementListener(HitImageEndTextListener);
	    
    	// The color of each area of the current color map; an empty color becomes "0".
    	final Element HitColor = this.root.getChild("HitAreas").getChild("ColorMap").getChild("Area").getChild("Color");
	    final EndTextElementListener HitColorEndTextListener = new EndTextElementListener() {
	        public void end(String body) {
	        	if(body.equals("")) {
            		body = "0";
            	}
	        	// Overwrites the "0" placeholder that the Area start listener appended, so the
	        	// color lands on the Area being parsed. An Area without Color keeps "0".
	        	_hitColors.get(_currentIndex).set(_hitColors.get(_currentIndex).size() - 1, body);
			}
	    };
    	HitColor.setEndTextElementListener(HitColorEndTextListener);
    	
    	final Element ColorMap = this.root.getChild("HitAreas").getChild("ColorMap");
    	final StartElementListener ColorMapListener = new StartElementListener() {
    		public void start(Attributes attributes) {
	        	// NewColorMap runs before any child of this ColorMap is seen, so every per-map
	        	// listener writes into the fresh slot.
	        	NewColorMap();
	        	if (attributes != null && attributes.getValue("snapback") != null) {
	        		// Boolean.parseBoolean gives true only for "true", ignoring case; any other
	        		// value turns snapback off. The field is shared, so the last ColorMap carrying
	        		// the attribute wins.
	        		_snapbackActive = Boolean.parseBoolean(attributes.getValue("snapback"));
	        	}
	        }
    	};
    	ColorMap.setStartElementListener(ColorMapListener);
    	
    	final Element WallColor = this.root.getChild("HitAreas").getChild("ColorMap").getChild("WallColor").getChild("Color");
    	final EndTextElementListener WallColorListener = new EndTextElementListener() {
    		public void end(String body) {
    			// One field for the whole file, holding the WallColor of the last ColorMap that
    			// has one.
    			_wallColor = body;
    		}
    	};
    	WallColor.setEndTextElementListener(WallColorListener);

    	// The draggable images and their optional mask index.
    	final Element DragImages = this.root.getChild("HitImages").getChild("Image");
	    final StartElementListener HitImageTextListener = new StartElementListener() {
	    	public void start(Attributes attributes) {
	    		// Runs at Image start, before its text. _maskPaths thus gets exactly one entry per
	    		// image, null where there is no mask, and stays index-aligned with _dragPaths.
	    		if (attributes.getValue("mask") != null) {
	    			_maskPaths.add(attributes.getValue("mask"));
	    		} else {
	    			_maskPaths.add(null);
	    		}
	    	}
	    };
	    DragImages.setStartElementListener(HitImageTextListener);
	    
	    final EndTextElementListener DragImagesEndTextListener = new EndTextElementListener() {
	    	public void end(String body) {
	    		if (_dragPaths == null) {
	    			_dragPaths = new ArrayList<String>();
	    		}
	    		// The position in this list is the number that HitArea/Image, GlowImage and
	    		// HiddenImage values use to name an image.
	    		_dragPaths.add(_rootPath + body);
	    	}
	    };
	    DragImages.setEndTextElementListener(DragImagesEndTextListener);
	    
    	final Element Mask = this.root.getChild("Masks").getChild("Mask").getChild("Image");
	    final EndTextElementListener MaskEndTextListener = new EndTextElementListener() {
	        // Mask image paths are prefixed with _rootPath; GetMasks loads them in this order.
	        public void end(String body) { _mask.add(_rootPath + body); }
	    };
	    Mask.setEndTextElementListener(MaskEndTextListener);
	    
    	final Element MaskX = this.root.getChild("Masks").getChild("Mask").getChild("XCoord");
	    final EndTextElementListener MaskXEndTextListener = new EndTextElementListener() {
	        public void end(String body) {
	        	// XCoord creates the Point and YCoord fills the last one, so within each Mask
	        	// XCoord must come before YCoord. A YCoord first would update the previous mask's
	        	// point, or throw on an empty list.
	        	_maskPoint.add(new Point());
	        	_maskPoint.get(_maskPoint.size() - 1).x = Integer.parseInt(body);
	        }
	    };
	    MaskX.setEndTextElementListener(MaskXEndTextListener);
	    
	    final Element MaskY = this.root.getChild("Masks").getChild("Mask").getChild("YCoord");
	    final EndTextElementListener MaskYEndTextListener = new EndTextElementListener() {
	        public void end(String body) {
	        	_maskPoint.get(_maskPoint.size() - 1).y = Integer.parseInt(body);
	        }
	    };
	    MaskY.setEndTextElementListener(MaskYEndTextListener);
	    
	    final Element BackgroundImages = this.root.getChild("Images").getChild("Image");
	    final EndTextElementListener BackgroundImagesEndTextListener = new EndTextElementListener() {
	        public void end(String body) { 
	        	if (_backgrounds == null) {
	        		_backgrounds = new ArrayList<String>();
	        	}
	        	if ("".equals(body)) {
	        		// Empty Image text becomes a placeholder drawable resource URI built from the
	        		// package_path string. Every Image still adds exactly one entry, so positions
	        		// keep matching imageSounds.
	        		_backgrounds.add("android.resource://" + myContext.getString(R.string.package_path) + "/drawable/aivplaceholder");
	        	} else {
	        		_backgrounds.add(_rootPath + body); 
	        	}
	        }
	    };
	    BackgroundImages.setEndTextElementListener(BackgroundImagesEndTextListener);
	    
	    final StartElementListener BackgroundImageSoundPaths = new StartElementListener() {
	    	// Runs at the same Images/Image as the text listener and adds one entry each time, ""
	    	// without a sound attribute, so imageSounds[i] belongs to _backgrounds[i].
	    	public void start(Attributes attributes) {
	    		if (attributes.getValue("sound") != null) {
	    			if (imageSounds == null) {
	    				imageSounds = new ArrayList<String>();
	    			}
	    			imageSounds.add(attributes.getValue("sound"));
	    		} else {
	    			if (imageSounds == null) {
	    				imageSounds = new ArrayList<String>();
	    			}
	    			imageSounds.add("");
	    		}
	    	}
	    };
	    BackgroundImages.setStartElementListener(BackgroundImageSoundPaths);
	    
	    final Element HelpImage = this.root.getChild("HelpPages").getChild("HelpPage");
	    final EndTextElementListener HelpImageEndTextListener = new EndTextElementListener() {
	    	public void end(String body) {
	    		if (_helpPage == null) {
	    			_helpPage = new ArrayList<String>();
	    		}
	    		String secondHalf = body.substring(body.indexOf("help"));
	            // Removing the tail leaves only the text before "help".
	            String firstHalf = body.replace(secondHalf, "");
	            String modifiedBody = firstHalf + _rootPath + secondHalf;
	            _helpPage.add(modifiedBody);
	        }
	    };
	    HelpImage.setEndTextElementListener(HelpImageEndTextListener);
	    
	    // This code will parse all the hidden images for the interaction.
	    final Element HiddenImages = this.root.getChild("HitAreas").getChild("HitArea").getChild("HiddenImage");
	    final EndTextElementListener HiddenImagesEndListener = new EndTextElementListener() {
	    	public void end(String body) {
	    		// All hidden images are kept at slot 0, which GetHiddenImages reads. Like glow
	    		// images, these values are indices into _dragPaths, and an empty value or '' becomes 0.
	    		if(_hiddenImages.get(0) == null) {
	    			_hiddenImages.set(0, new ArrayList<Integer>());
	    		}
	    		if ("".equals(body) || "''".equals(body)) {
	    			body = "0";
	    		}
	    		_hiddenImages.get(0).add(Integer.parseInt(body));
	    	}
	    };
	    HiddenImages.setEndTextElementListener(HiddenImagesEndListener);
	    
	    // Each finished HitArea moves on to the next draggable.
	    final Element HitArea = this.root.getChild("HitAreas").getChild("HitArea");
	    final EndElementListener HitAreaEndListener = new EndElementListener() {
	    	public void end() { _hitAreaIndex += 1; }
	    };
	    HitArea.setEndElementListener(HitAreaEndListener);
	    
	    final Element InteractionExplanation = this.root.getChild("HitAreas").getChild("ColorMap").getChild("Explanation");
	    final StartElementListener InteractionExplanationTextListener = new StartElementListener() {
	    	public void start(Attributes attributes) {
	    		// Sounds and text from ColorMap-level and Area-level Explanations go into the same
	    		// per-map lists, in document order.
	    		if (attributes != null && attributes.getValue("sound") != null) {
	    			if (ExplanationSounds.get(_currentIndex) == null) {
	    				ExplanationSounds.set(_currentIndex, new ArrayList<String>());
	    			}
	    			ExplanationSounds.get(_currentIndex).add(attributes.getValue("sound"));
	    		}
	    	}
	    };
	    InteractionExplanation.setStartElementListener(InteractionExplanationTextListener);
	    
	    final EndTextElementListener InteractionExplanationEndTextListener = new EndTextElementListener() {
	    	public void end(String body) {
	    		if (ExplanationText.get(_currentIndex) == null) {
	    			ExplanationText.set(_currentIndex, new ArrayList<String>());
	    		}
	    		ExplanationText.get(_currentIndex).add(body);
	    	}
	    };
	    InteractionExplanation.setEndTextElementListener(InteractionExplanationEndTextListener);
	    
    	final Element Explanation = this.root.getChild("HitAreas").getChild("ColorMap").getChild("Area").getChild("Explanation");
	    final StartElementListener ExplanationTextListener = new StartElementListener() {
	    	public void start(Attributes attributes) {
	    		if (attributes.getValue("sound") != null) {
	    			if (ExplanationSounds.get(_currentIndex) == null) {
	    				ExplanationSounds.set(_currentIndex, new ArrayList<String>());
	    			}
	    			ExplanationSounds.get(_currentIndex).add(attributes.getValue("sound"));
	    		}
	    		if (attributes.getValue("type") != null) {
	    			// ExplanationType grows only for Explanations that have a type attribute, so
	    			// its positions need not match ExplanationText.
	    			if (ExplanationType == null) {
	    				ExplanationType = new ArrayList<String>();
	    			}
	    			ExplanationType.add(attributes.getValue("type"));
	    		}
	    	}
	    };
	    Explanation.setStartElementListener(ExplanationTextListener);
	    	    
	    final EndTextElementListener ExplanationEndTextListener = new EndTextElementListener() {
	    	public void end(String body) {
	    		if (ExplanationText.get(_currentIndex) == null) {
	    			ExplanationText.set(_currentIndex, new ArrayList<String>());
	    		}
	    		ExplanationText.get(_currentIndex).add(body);
	    	}
	    };
	    Explanation.setEndTextElementListener(ExplanationEndTextListener);
	    
	    final Element XCoord = this.root.getChild("HitAreas").getChild("HitArea").getChild("XCoord");
	    final EndTextElementListener XCoordEndTextListener = new EndTextElementListener() {
	    	public void end(String body) {
	    		// XCoord is the only child that creates a draggable, when _hitAreaIndex points
	    		// past the list. It must therefore be the first positioning child in each HitArea,
	    		// or the get calls in the other HitArea listeners fail.
	    		if (_abstractDraggables.size() <= _hitAreaIndex) {
	    			_abstractDraggables.add(new InteractiveObject(myContext));
	    		}
	    		InteractiveObject currentDraggable = _abstractDraggables.get(_hitAreaIndex);
	    		// set resets y to 0, so YCoord has to follow XCoord. The value is parsed as a
	    		// float and truncated: "12.9" becomes 12.
	    		currentDraggable.myStartPoint.set((int) Float.parseFloat(body), 0);
	    	}
	    };
	    XCoord.setEndTextElementListener(XCoordEndTextListener);
	    
	    final Element YCoord = this.root.getChild("HitAreas").getChild("HitArea").getChild("YCoord");
	    final EndTextElementListener YCoordEndTextListener = new EndTextElementListener() {
	    	public void end(String body) {
	    		InteractiveObject currentDraggable = _abstractDraggables.get(_hitAreaIndex);
	    		currentDraggable.myStartPoint.y = (int) Float.parseFloat(body);
	    	}
	    };
	    YCoord.setEndTextElementListener(YCoordEndTextListener);
	    
	    final Element dragPath = this.root.getChild("HitAreas").getChild("HitArea").getChild("Image");
	    final EndTextElementListener dragPathEndTextListener = new EndTextElementListener() {
	        public void end(String body) { 
	        	InteractiveObject currentDraggable = _abstractDraggables.get(_hitAreaIndex);
	        	// The text is an index into the HitImages list, so HitImages must appear before
	        	// HitAreas in the file. For example, "2" takes _dragPaths[2] and, if that image
	        	// had mask="1", sets maskIndex to 1.
	        	currentDraggable.myBitmapPath = _dragPaths.get(Integer.parseInt(body));
	        	if (_maskPaths.get(Integer.parseInt(body)) != null) {
	        		currentDraggable.maskIndex = Integer.parseInt(_maskPaths.get(Integer.parseInt(body)));
	        	}
	        }
	    };
	    dragPath.setEndTextElementListener(dragPathEndTextListener);
	    
    	final Element cmIndex = this.root.getChild("HitAreas").getChild("HitArea").getChild("ColorMap");
	    final EndTextElementListener cmIndexEndTextListener = new EndTextElementListener() {
	        public void end(String body) { 
	        	InteractiveObject currentDraggable = _abstractDraggables.get(_hitAreaIndex);
	        	// Unlike the coordinates, which accept decimals, this value and Target are read
	        	// with Integer.parseInt and throw on text like "1.0".
	        	currentDraggable.myColorMap = Integer.parseInt(body); 
	        }
	    };
	    cmIndex.setEndTextElementListener(cmIndexEndTextListener);
    	
    	final Element targetColorIndex = this.root.getChild("HitAreas").getChild("HitArea").getChild("Target");
	    final EndTextElementListener targetColorIndexEndTextListener = new EndTextElementListener() {
	        public void end(String body) { 
	        	InteractiveObject currentDraggable = _abstractDraggables.get(_hitAreaIndex);
	        	currentDraggable.myTargetColor = Integer.parseInt(body); 
	        }
	    };
	    targetColorIndex.setEndTextElementListener(targetColorIndexEndTextListener);
	    
    	final Element TargetX = this.root.getChild("HitAreas").getChild("HitArea").getChild("TargetX");
	    final EndTextElementListener TargetXIndexEndTextListener = new EndTextElementListener() {
	        public void end(String body) { 
	        	InteractiveObject currentDraggable = _abstractDraggables.get(_hitAreaIndex);
	        	// Same order rule as XCoord: set clears y, so TargetY must follow TargetX.
	        	currentDraggable.myDropPoint.set((int) Float.parseFloat(body), 0); 
	        }
	    };
	    TargetX.setEndTextElementListener(TargetXIndexEndTextListener);
	    
    	final Element TargetY = this.root.getChild("HitAreas").getChild("HitArea").getChild("TargetY");
	    final EndTextElementListener TargetYIndexEndTextListener = new EndTextElementListener() {
	        public void end(String body) { 
	        	InteractiveObject currentDraggable = _abstractDraggables.get(_hitAreaIndex);
	        	currentDraggable.myDropPoint.y = (int) Float.parseFloat(body); 
	        }
	    };
	    TargetY.setEndTextElementListener(TargetYIndexEndTextListener);

    	// The glow images are indices into the draggable image paths.
	    final Element GlowImage = this.root.getChild("HitAreas").getChild("HitArea").getChild("GlowImage");
	    final EndTextElementListener GlowImageEndTextListener = new EndTextElementListener() {
	    	public void end(String body) {
	    		if(_glowImages.get(0) == null) {
	    			_glowImages.set(0, new ArrayList<Integer>());
	    		}
	    		if ("".equals(body) || "''".equals(body)) {
	    			body = "0";
	    		}
	    		_glowImages.get(0).add(Integer.parseInt(body));
	    	}
	    };
	    GlowImage.setEndTextElementListener(GlowImageEndTextListener);
	    
    	final Element Area = this.root.getChild("HitAreas").getChild("ColorMap").getChild("Area");
	    final StartElementListener SoundEffectTextListener = new StartElementListener() {
	    	public void start(Attributes attributes) { 
	        	// Appends a "0" color placeholder for this Area, which the Color listener
	        	// overwrites. This keeps _hitColors at exactly one entry per Area.
	        	_hitColors.get(_currentIndex).add("0");
	        	if (_soundEffect == null) {
	        		_soundEffect = new ArrayList<String>();
	        	}
	        	if (attributes.getValue("sound") != null) {
	        		// _soundEffect gains one entry per Area across every ColorMap.
	        		_soundEffect.add(attributes.getValue("sound"));
	        	} else {
	        		_soundEffect.add("");
	        	}
	        }
	    };
	    Area.setStartElementListener(SoundEffectTextListener);
	    
	    final Element MapHiddenImage = this.root.getChild("HitAreas").getChild("ColorMap").getChild("Area").getChild("HiddenImage");
	    final EndTextElementListener MapHiddenImageTextListener = new EndTextElementListener() {
	        public void end(String body) { 
	        	// The current map's slot is added at its first HiddenImage. Values are _dragPaths
	        	// indices, with empty text or '' read as 0.
	        	if(_mapHiddenImages.size() <= _currentIndex) {
	        		_mapHiddenImages.add(new ArrayList<Integer>());
	        	}
	        	if ("".equals(body) || "''".equals(body)) {
	        		body = "0";
	        	}
	        	_mapHiddenImages.get(_currentIndex).add(Integer.parseInt(body)); 
	        }
	    };
	    MapHiddenImage.setEndTextElementListener(MapHiddenImageTextListener);
	    
    	final Element CorrectHit = this.root.getChild("HitAreas").getChild("ColorMap").getChild("Area").getChild("CorrectHit");
	    final EndTextElementListener CorrectHitTextListener = new EndTextElementListener() {
        public void end(String body) { 
        	// "None" is stored as "", so GetObjects and GetCorrectColors treat such an Area as
        	// belonging to no draggable.
        	if (body.equals("None")) {
        		body = "";
        	}
        	_correct.get(_currentIndex).add(body);
        }
	    };
    	CorrectHit.setEndTextElementListener(CorrectHitTextListener);
    }
    
	/**
	 * Called when a new ColorMap is found in the XML
	 */
	protected void NewColorMap(){
		// Advances the map cursor and appends one empty list to each per-map collection together,
		// so _currentIndex addresses the same ColorMap in all of them. _mapHiddenImages and
		// _mapHiddenBitmaps are not extended here; their own code adds their slots when needed.
		_currentIndex += 1;
		_hitColors.add(new ArrayList<String>());
		_hitImages.add(new ArrayList<String>());
		_hitBitmaps.add(new ArrayList<Bitmap>());
		_glowBitmaps.add(new ArrayList<Bitmap>());
		_correct.add(new ArrayList<String>());
		ExplanationText.add(new ArrayList<String>());
	    ExplanationSounds.add(new ArrayList<String>());
	}
	
	protected void setRootElementListener() {
		final StartElementListener rootStartListener = new StartElementListener() {
			public void start(Attributes attributes) {
				// attempts stays at 3 unless the root element carries an attempts attribute. A
				// non-integer value throws NumberFormatException during parsing.
				if (attributes.getValue("attempts") != null) {
					attempts = Integer.parseInt(attributes.getValue("attempts"));
				}
			}
		};
		root.setStartElementListener(rootStartListener);
	}
	
	protected Bitmap LoadImage(String URLs) {
		// Every image load in this class goes through here with myContext.
		return ImageUtil.LoadImage(URLs, myContext);
	}
    
    /**
     * Method to return _helpPage instance variable.
     * @return The String path to the help page (if any).
     */
    public String GetHelpPage() {
    	// Returns only the first HelpPage. At least one HelpPage must have been parsed, since
    	// _helpPage stays null otherwise.
    	return _helpPage.get(0);
    }
    
    protected RootElement GetRoot() {
    	// The RootElement built by the most recent AddDADListeners call.
    	return root;
    }
    
    /**
     * Method to clean up object when it is no longer needed.
     */
    @Override
    public void Deconstruct() {
		// Nested lists are emptied and their slots nulled before the outer list is cleared and the
		// field set to null. Afterwards the accessors that read these fields fail, so the parser
		// must not be used again.
		if (this._correct != null) {
			for (int i = 0; i < this._correct.size(); i++) {
				this._correct.get(i).clear();
				this._correct.set(i, null);
			}
	    	this._correct.clear();
	    	this._correct = null;
		}
		if(this._backgrounds != null) {
			this._backgrounds.clear();
			this._backgrounds = null;
		}
		if (this.ExplanationType != null) {
			this.ExplanationType.clear();
			this.ExplanationType = null;
		}
		if (this._loopingValues != null) {
			this._loopingValues.clear();
			this._loopingValues = null;
		}
		if (this._loopVideoPaths != null) {
			this._loopVideoPaths.clear();
			this._loopVideoPaths = null;
		}
		if (this._mapHiddenImages != null) {
			for( int i = 0; i < this._mapHiddenImages.size(); i++) {
				this._mapHiddenImages.get(i).clear();;
				this._mapHiddenImages.set(i, null);
			}
			this._mapHiddenImages.clear();
			this._mapHiddenImages = null;
		}
		if (this._mask != null) {
			this._mask.clear();
			this._mask = null;
		}
		if (this._helpPage != null) {
			this._helpPage.clear();
			this._helpPage = null;
		}
		if (this._glowImages != null) {
			for (int i = 0; i < this._glowImages.size(); i++) {
				this._glowImages.get(i).clear();
				this._glowImages.set(i, null);
			}
			this._glowImages.clear();
			this._glowImages = null;
		}
		if(this._dragPaths != null) {
			this._dragPaths.clear();
			this._dragPaths = null;
		}
		if(this._maskPaths != null) {
			this._maskPaths.clear();
			this._maskPaths = null;
		}
		if(this.imageSounds != null) {
			this.imageSounds.clear();
			this.imageSounds = null;
		}
		if (this._loopStartPoints != null) {
			this._loopStartPoints.clear();
			this._loopStartPoints = null;
		}
		if (this._maskPoint != null) {
			this._maskPoint.clear();
			this._maskPoint = null;
		}
		
		// Bitmap collections are handed to ImageUtil for release, and the draggables are released
		// as InteractiveObjects.
		ImageUtil.ReleaseBitmapArray(this._backgroundBitmapArray);
		ImageUtil.ReleaseArrayBitmapArray(this._mapHiddenBitmaps);
		ImageUtil.ReleaseArrayBitmapArray(this._glowBitmaps);
		ImageUtil.ReleaseBitmapArray(this._maskBitmaps);
	    ImageUtil.ReleaseInteractiveObjectArray(this._abstractDraggables);

		this.rootName = null;
		this._wallColor = null;
		
		// Base-class teardown runs after this class's own fields are released.
		super.Deconstruct();
    }
}
