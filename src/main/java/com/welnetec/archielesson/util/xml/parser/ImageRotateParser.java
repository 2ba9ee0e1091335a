/*
 * Reads a rotate-the-image lesson from a UTF-8 XML file with Android SAX listeners and turns it
 * into rotatable InteractiveObjects plus the background, mask, glow and hidden-image bitmaps the
 * lesson view needs. parseImageRotate registers every listener through AddDADListeners and then
 * streams the file. Each HitArea start tag advances two counters and, through createNewColorMap,
 * adds one empty list per hit area, so later child elements can write into the current area's
 * slot. The Get methods are meant to run after parsing; they load images through ImageUtil from
 * the stored paths. Deconstruct releases the bitmaps and drops the path lists.
 */
package com.welnetec.archielesson.util.xml.parser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.welnetec.archielesson.util.ImageUtil;
import com.welnetec.archielesson.view.ilessonsection.InteractiveObject;

import java.io.IOException;
import java.util.ArrayList;

import org.xml.sax.Attributes;

public class ImageRotateParser extends AndroidSaxXMLParser{

	/**
	 * Only handed to ImageUtil for release in clearBackgroundBitmapArray and Deconstruct;
	 * GetBackgroundImages builds its own list instead.
	 */
	private ArrayList<Bitmap> _backgroundBitmapArray;
	/**
	 * Filled by GetMasks, one bitmap per entry of _mask, in the same order.
	 */
	public ArrayList<Bitmap> _maskBitmaps = new ArrayList<Bitmap>();
	/**
	 * Mask image paths exactly as written in the XML; _rootPath is prefixed only when GetMasks
	 * loads them.
	 */
	public ArrayList<String> _mask = new ArrayList<String>();
	/**
	 * One point per Mask, created when XCoord is read and completed by YCoord, so the index
	 * matches _mask when each Mask has all three children.
	 */
	public ArrayList<Point> _maskPoint = new ArrayList<Point>();
    /**
     * Index of the HitArea being parsed; starting at -1 makes the first HitArea start tag move it
     * to 0.
     */
    public int _hitAreaIndex = -1;
    /**
     * One rotatable object per HitArea, indexed by _hitAreaIndex; pivot, angle limits and correct
     * angles are written into it while parsing.
     */
    public ArrayList<InteractiveObject> _abstractDraggables = new ArrayList<InteractiveObject>();

    public String rootName = "ImageRotate";

    
    public ArrayList<String> _backgrounds;
    
    /**
     * Per hit area, a list of integers that index into _dragPaths; GetGlowBitmaps resolves them to
     * bitmaps.
     */
    public ArrayList<ArrayList<Integer>> _glowImages = new ArrayList<ArrayList<Integer>>();
    public ArrayList<ArrayList<Bitmap>> _glowBitmaps = new ArrayList<ArrayList<Bitmap>>();
    
	/**
	 * Per hit area, one "true" or "false" string for each Explanation, chosen by its type
	 * attribute.
	 */
	protected ArrayList<ArrayList<String>> _correct = new ArrayList<ArrayList<String>>();
	
	/**
	 * Full paths from the HitImages/Image list (root path prepended); HitArea Image and GlowImage
	 * values are indices into this list.
	 */
	private ArrayList<String> _dragPaths = null;
	public boolean showAngle = true;
	/**
	 * Default text position, replaced when the root carries a textPosition of the form "x;y".
	 */
	public Point textPosition = new Point(280,400);
	public int textSize =24;
	public int textColor = Color.WHITE;
	public boolean keepHiddenImage = true;
	public int _attempts;
	/**
	 * One value shared by the whole lesson; each CorrectRotation that carries a tolerance
	 * attribute overwrites it, so the last one read wins.
	 */
	public int tolerance = 0;
	/**
	 * Gets exactly one entry per CorrectRotation, an empty string when no sound attribute is
	 * given, so index i lines up with the i-th CorrectRotation.
	 */
	public ArrayList<String> _soundPathArray = new ArrayList<String>();
	public String _correctSoundPath;
	
	
	
	public ImageRotateParser(String xmlUrl, String root, Context context) throws IOException 
	{
		super(xmlUrl, context);
		// The root path is prefixed to image names later, so it normally ends with a path
		// separator.
		_rootPath = root;
        myContext = context;

	} 
	


	/**
	 * Listeners must be attached before Xml.parse streams the file, because SAX reports each
	 * element only once; any parse or I/O failure is rethrown as an unchecked RuntimeException.
	 */
	public void parseImageRotate() 
	{
	    // Initialize RootElement and listeners.
	    root = new RootElement(rootName);
	    // AddDADListeners builds a fresh RootElement itself, so the listeners end up on that
	    // instance rather than the one made just above.
	    AddDADListeners();
	    
	    try {
	      // Parse with the root element's ContentHandler.
	    Xml.parse(getInputStream(), Xml.Encoding.UTF_8, root.getContentHandler());
	
	    } catch (Exception e) 
	    {
	      throw new RuntimeException(e);
	    }
		
	}
	
	public String GetVideo()
	{
		return this._videoPath;
	}

	/**
	 * Converts the cue point strings collected from CuePoints/CuePoint/Time into floats, for
	 * example "1.5" becomes 1.5f; returns null, not an empty array, when the file had no cue
	 * points.
	 */
	public float[] GetCuePoints()
	{


		float[] myCues = null;
		if(this._cuePoints != null && this._cuePoints.size() > 0)
		{
			myCues = new float[this._cuePoints.size()];
			for(int i=0; i<this._cuePoints.size(); i++)
			{
				myCues[i] = Float.parseFloat(this._cuePoints.get(i));
			}
			return myCues;
		
		}
		else return myCues;
	}
	
	/**
	 * Must run after parsing, since each object's myBitmapPath is set by the HitArea Image
	 * listener; the loaded bitmap also fixes the object's width and height.
	 */
	public ArrayList<InteractiveObject> GetObjects()
	{
		for(int i=0; i<this._abstractDraggables.size(); i++)
		{
			Bitmap myBitmap = LoadImage(this._abstractDraggables.get(i).myBitmapPath);
			_abstractDraggables.get(i).height = myBitmap.getHeight();
			_abstractDraggables.get(i).width = myBitmap.getWidth();
			_abstractDraggables.get(i).myBitmap = myBitmap;
			_abstractDraggables.get(i).setImageBitmap(myBitmap);
		}
		return this._abstractDraggables;
	}
	
	/**
	 * Loads each hit image path of the current hit area (_currentIndex) and appends the bitmaps to
	 * that area's list, which is returned.
	 */
	public ArrayList<Bitmap> GetHitBitmaps()
	{
		for(int i=0; i<this._hitImages.get(this._currentIndex).size(); i++)
		{
			Bitmap myBitmap = LoadImage(this._hitImages.get(this._currentIndex).get(i));
			this._hitBitmaps.get(this._currentIndex).add(myBitmap);
		}
		return this._hitBitmaps.get(this._currentIndex);
	}
	
	public ArrayList<Bitmap> GetMasks()
	{
		// _maskBitmaps is cleared first, so each call returns every mask once.
		_maskBitmaps.clear();
		for(int i=0; i<this._mask.size(); i++)
		{
			Bitmap myBitmap = LoadImage(this._rootPath+this._mask.get(i));
			_maskBitmaps.add(myBitmap);
		}
		return _maskBitmaps;
	}
	
	public ArrayList<Point> GetMaskPoints()
	{
		return this._maskPoint;
	}
	
	/**
	 * Each glow entry is an index into _dragPaths, so a GlowImage value of 2 loads the third
	 * HitImages/Image path; the bitmaps are appended to the current hit area's list.
	 */
	public ArrayList<Bitmap> GetGlowBitmaps()
	{
		for(int i=0; i<this._glowImages.get(this._currentIndex).size(); i++)
		{
			Bitmap myBitmap = LoadImage(this._dragPaths.get(this._glowImages.get(this._currentIndex).get(i)));
			this._glowBitmaps.get(this._currentIndex).add(myBitmap);
		}
		
		return this._glowBitmaps.get(this._currentIndex);
	}
	
	/**
	 * Builds a new list on every call, one bitmap per background path, in file order.
	 */
	public ArrayList<Bitmap> GetBackgroundImages()
	{
		ArrayList<Bitmap> _backgroundBitmaps = new ArrayList<Bitmap>();
		for(int i=0; i<this._backgrounds.size(); i++)
		{
			Bitmap myBitmap = LoadImage(this._backgrounds.get(i));
			_backgroundBitmaps.add(myBitmap);
		}
		return _backgroundBitmaps;
	}
	
	public ArrayList<String> GetBackgroundImagePaths()
	{
		return _backgrounds;
	}
	
	public void clearBackgroundBitmapArray()
	{
		ImageUtil.ReleaseBitmapArray(this._backgroundBitmapArray);
	}
	
	/**
	 * Like GetGlowBitmaps, each hidden-image entry is an index into _dragPaths, and the bitmaps
	 * are appended to the current hit area's list.
	 */
	public ArrayList<Bitmap> GetHiddenImages()
	{
		for(int i=0; i<this._hiddenImages.get(this._currentIndex).size(); i++)
		{
			Bitmap myBitmap = LoadImage(this._dragPaths.get(this._hiddenImages.get(this._currentIndex).get(i)));
			this._hiddenBitmaps.get(this._currentIndex).add(myBitmap);
		}
		
		return this._hiddenBitmaps.get(this._currentIndex);
	}
	
	public ArrayList<String> getSoundPaths() {
		return _soundPathArray;
	}
	
	/**
	 * Called at each HitArea start tag; it advances _currentIndex and appends one empty list to
	 * every per-area collection, so all of them have a slot at the new index before any child
	 * element of that HitArea writes to it.
	 */
	protected void createNewColorMap()
	{
		this._currentIndex++;
		this._hitColors.add(new ArrayList<String>());
		this._hitImages.add(new ArrayList<String>());
		this._hitBitmaps.add(new ArrayList<Bitmap>());

		this._glowBitmaps.add(new ArrayList<Bitmap>());
		this._correct.add(new ArrayList<String>());
		this.ExplanationText.add(new ArrayList<String>());
		this.ExplanationSounds.add(new ArrayList<String>());

		this._hiddenBitmaps.add(new ArrayList<Bitmap>());
		this._hiddenImages.add(new ArrayList<Integer>());
		this._glowImages.add(new ArrayList<Integer>());

	}
	
	
	/**
	 * Wires one listener per XML path; every listener writes into fields of this parser, and the
	 * HitArea child listeners all depend on the counters moved by the HitArea start listener.
	 */
	public void AddDADListeners() 
	{
		root = new RootElement(rootName);
		
		StartElementListener RootStartListener = new StartElementListener() {
			public void start(Attributes attributes) 
			{
				
				// Boolean.parseBoolean yields true only for "true" in any letter case; any other
				// non-empty value sets the flag to false.
				String value = attributes.getValue("showAngle");
				if(value != null && !value.equals(""))
				{
					showAngle = Boolean.parseBoolean(value);
				}
				
				value = attributes.getValue("keepHiddenImage");
				if(value != null && !value.equals(""))
				{
					keepHiddenImage = Boolean.parseBoolean(value);
				}
				
				String position = attributes.getValue("textPosition");
				if(position != null && !position.equals(""))
				{
					// "300;420" becomes Point(300, 420); a value that does not split into exactly
					// two parts leaves the default in place.
					String[] pos = position.split(";");
					if(pos.length == 2)
						textPosition = new Point(Integer.parseInt(pos[0]),Integer.parseInt(pos[1]));
					
				}
				
				String size = attributes.getValue("textSize");
				if(size != null && !size.equals(""))
				{
					textSize = Integer.parseInt(size);
				}

			}


		};
		
		root.setStartElementListener(RootStartListener); // Adds startListener
		
		//Video
		Element Video = root.getChild("Videos").getChild("Video");
		EndTextElementListener VideoEndTextListener = new EndTextElementListener(){
		    public void end(String body) 
		    {
		      _videoPath = body;
		    }
		};
		Video.setEndTextElementListener(VideoEndTextListener);
		
		//CuePoint
		Element CuePoints = root.getChild("CuePoints").getChild("CuePoint").getChild("Time");
		EndTextElementListener CuePointEndTextListener = new EndTextElementListener(){
		    public void end(String body) 
		    {
		      // The cue point list is created lazily, so it stays null when no Time element
		      // appears and GetCuePoints then returns null.
		      if(_cuePoints == null) _cuePoints = new ArrayList<String>();
		      _cuePoints.add(body);
		    }
		};
		CuePoints.setEndTextElementListener(CuePointEndTextListener);
		
		//ColorMap
		Element ColorMap = root.getChild("HitAreas").getChild("HitArea");
		
		// Listener for the start tag
		StartElementListener ColorMapStartListener = new StartElementListener(){
			public void start(Attributes attributes) 
			{
				// Both counters advance together here: _hitAreaIndex selects the InteractiveObject
				// and _currentIndex the per-area lists.
				_hitAreaIndex++;
				createNewColorMap();
					// Adds an object only if one is missing for this index, so each HitArea gets
					// exactly one InteractiveObject.
					if(_abstractDraggables.size() <= _hitAreaIndex)
					{
						_abstractDraggables.add(new InteractiveObject(myContext));
					}
					
				}
				
			};
			
		ColorMap.setStartElementListener(ColorMapStartListener);
		
		
		//DragPaths
		Element DragImages = root.getChild("HitImages").getChild("Image");
		EndTextElementListener DragImagesEndTextListener = new EndTextElementListener(){
		    public void end(String body) 
		    {
		        // The first Image under HitImages creates the list; each body is stored with
		        // _rootPath prepended.
		        if(_dragPaths== null )
		        	_dragPaths = new ArrayList<String>();
		        	_dragPaths.add(new StringBuilder(String.valueOf(_rootPath)).append(body).toString());
		    }
		};
		DragImages.setEndTextElementListener(DragImagesEndTextListener);
		
		//GlowImages
		Element GlowImage = root.getChild("HitAreas").getChild("HitArea").getChild("GlowImage");
		EndTextElementListener GlowImageEndTextListener = new EndTextElementListener(){
		    public void end(String body) 
		    {
		        // Math.max keeps the index at 0 or above if a GlowImage is read before any HitArea
		        // has advanced _currentIndex.
		        if(_glowImages.get(Math.max(0,_currentIndex)).equals(null))
		        {
		        	_glowImages.set(Math.max(0,_currentIndex), new ArrayList<Integer>());
	
		        }
		        // An empty body or a pair of single quotes counts as index 0, so "" and "''" both
		        // refer to the first drag path.
		        if(body.equals("") || body.equals("''"))
		        {
		        	body = "0";
		        }
		        	_glowImages.get(Math.max(0,_currentIndex)).add(Integer.parseInt(body));
		    }
		};
		GlowImage.setEndTextElementListener(GlowImageEndTextListener);
		
		//Background Images
		Element BackgroundImages = root.getChild("Images").getChild("Image");
		EndTextElementListener BackgroundImagesEndTextListener = new EndTextElementListener(){
		    public void end(String body) 
		    {
		        if(_backgrounds == null)
		        {
		        	_backgrounds = new ArrayList<String>();
		        }
		       	_backgrounds.add(new StringBuilder(String.valueOf(_rootPath)).append(body).toString());		        	
		    }
		};
		BackgroundImages.setEndTextElementListener(BackgroundImagesEndTextListener);
		
		//DragImage
		Element dragPath = root.getChild("HitAreas").getChild("HitArea").getChild("Image");
		EndTextElementListener dragPathEndTextListener = new EndTextElementListener(){
		    public void end(String body) 
		    {
		        // The body is a number, not a path: "1" takes the second HitImages/Image path, so
		        // HitImages must appear in the file before the HitAreas that refer to it.
		        if(_abstractDraggables.size() <= _hitAreaIndex)
		        	_abstractDraggables.add(new InteractiveObject(myContext));
		        InteractiveObject currentDraggable = _abstractDraggables.get(_hitAreaIndex);
		        currentDraggable.myBitmapPath = _dragPaths.get(Integer.parseInt(body));
		        
		    }
		};
		dragPath.setEndTextElementListener(dragPathEndTextListener);

		//PivotX
		Element pivotX = root.getChild("HitAreas").getChild("HitArea").getChild("PivotX");
		EndTextElementListener pivotXEndTextListener = new EndTextElementListener(){
		    public void end(String body) 
		    {
		        InteractiveObject currentDraggable = _abstractDraggables.get(_hitAreaIndex);
		        // PivotX sets the whole point and resets y to 0, so PivotY has to come after
		        // PivotX inside a HitArea or its value is lost; "12.6" rounds to 13.
		        currentDraggable.myStartPoint.set(Math.round(Float.parseFloat(body)), 0);
		    }
		};
		pivotX.setEndTextElementListener(pivotXEndTextListener);
		
		//PivotY
		Element pivotY = root.getChild("HitAreas").getChild("HitArea").getChild("PivotY");
		EndTextElementListener pivotYEndTextListener = new EndTextElementListener(){
		    public void end(String body) 
		    {
		        InteractiveObject currentDraggable = _abstractDraggables.get(_hitAreaIndex);
		        currentDraggable.myStartPoint.y = Math.round(Float.parseFloat(body));
		        
		    }
		};
		pivotY.setEndTextElementListener(pivotYEndTextListener);
		
		//Correct answer(s)
		Element CorrectRotation = root.getChild("HitAreas").getChild("HitArea").getChild("CorrectRotation");
		StartElementListener CorrectStartListener = new StartElementListener(){
			public void start(Attributes attributes) 
			{
				
				// A tolerance attribute is parsed as a plain integer, so a value like "5.5" throws
				// here.
				String tolerenceStr = attributes.getValue("tolerance");
				if(tolerenceStr != null && !tolerenceStr.equalsIgnoreCase(""))
				{
					tolerance = Integer.parseInt(tolerenceStr);
				}
				
				String correctSoundPath = attributes.getValue("sound");
				if(correctSoundPath != null && !correctSoundPath.equalsIgnoreCase(""))
				{
					_soundPathArray.add(correctSoundPath);
				}
				else
				{
					_soundPathArray.add("");
				}
			}
		};
		
		EndTextElementListener CorrectRotationEndTextListener = new EndTextElementListener(){
			public void end(String body) 
		    {
		        InteractiveObject currentDraggable = _abstractDraggables.get(_hitAreaIndex);
		        // Separators are checked in order: "90;270" and "90,270" both add 90 and 270, and
		        // ";" wins when both appear; a single value such as "180" adds one angle.
		        if(body.contains(";"))
		        {
		        	String[] myAnswers = body.split(";");
		        	for(int i=0;i<myAnswers.length;i++)
		        	{
		        		currentDraggable.addCorrectAngle(Integer.parseInt(myAnswers[i]));
		        	}
		        }
		        else if(body.contains(","))
		        {
		        	String[] myAnswers = body.split(",");
		        	for(int i=0;i<myAnswers.length;i++)
		        	{
		        		currentDraggable.addCorrectAngle(Integer.parseInt(myAnswers[i]));
		        	}
		        }
		        else
		        {
		        	currentDraggable.addCorrectAngle(Integer.parseInt(body));
		        }
		        
		    }
			
		};
		
		CorrectRotation.setStartElementListener(CorrectStartListener); // Adds startListener
		CorrectRotation.setEndTextElementListener(CorrectRotationEndTextListener);
		
		//StartAngle
		Element StartAngle = root.getChild("HitAreas").getChild("HitArea").getChild("StartRotation");
		EndTextElementListener StartAngleEndTextListener = new EndTextElementListener(){
		    public void end(String body) 
		    {
		        InteractiveObject currentDraggable = _abstractDraggables.get(_hitAreaIndex);
		        currentDraggable.startAngle = Integer.parseInt(body);
		        
		    }
		};
		StartAngle.setEndTextElementListener(StartAngleEndTextListener);
		
		//ScaleAngle
		Element ScaleAngle = root.getChild("HitAreas").getChild("HitArea").getChild("ScaleRotation");
		EndTextElementListener ScaleAngleEndTextListener = new EndTextElementListener(){
		    public void end(String body) 
		    {
		        InteractiveObject currentDraggable = _abstractDraggables.get(_hitAreaIndex);
		        currentDraggable.angleScale = Integer.parseInt(body);
		        
		    }
		};
		ScaleAngle.setEndTextElementListener(ScaleAngleEndTextListener);
		
		//MinAngle
		Element MinAngle = root.getChild("HitAreas").getChild("HitArea").getChild("MinRotation");
		EndTextElementListener MinAngleEndTextListener = new EndTextElementListener(){
		    public void end(String body) 
		    {
		        InteractiveObject currentDraggable = _abstractDraggables.get(_hitAreaIndex);
		        currentDraggable.minAngle = Integer.parseInt(body);
		        
		    }
		};
		MinAngle.setEndTextElementListener(MinAngleEndTextListener);
		
		//MaxAngle
		
		Element MaxAngle = root.getChild("HitAreas").getChild("HitArea").getChild("MaxRotation");
		EndTextElementListener MaxAngleEndTextListener = new EndTextElementListener(){
		    public void end(String body) 
		    {
		        InteractiveObject currentDraggable = _abstractDraggables.get(_hitAreaIndex);
		        currentDraggable.maxAngle = Integer.parseInt(body);
		        
		    }
		};
		MaxAngle.setEndTextElementListener(MaxAngleEndTextListener);
		
		
		//RotationExplanation
		Element RotateExplanation = root.getChild("HitAreas").getChild("HitArea").getChild("Explanation");
		StartElementListener rotateExplanationStartListener = new StartElementListener(){

			@Override
			public void start(Attributes attributes) {
				// Each Explanation may carry a sound, which is appended to the current hit area's
				// sound list; without the attribute nothing is appended, so sound and text lists
				// can differ in length.
				if(_correct == null)
		        	_correct = new ArrayList<ArrayList<String>>();
				if(attributes.getValue("sound") != null)
		        {
		        	if(ExplanationSounds.get(_currentIndex) == null)
		        		ExplanationSounds.set(_currentIndex,new ArrayList<String>());
		        	ExplanationSounds.get(_currentIndex).add(attributes.getValue("sound"));
		        }
				
				// The type attribute has to be present; "correct" records "true", any other value
				// records "false" for this Explanation.
				if(attributes.getValue("type").equals("correct"))
				{
			        if(_correct.size() <= _currentIndex)
			        {
			        	_correct.add(new ArrayList<String>());
	
			        }
			        _correct.get(_currentIndex).add("true");					
				}
				else
				{
			        if(_correct.size() <= _currentIndex)
			        {
			        	_correct.add(new ArrayList<String>());
	
			        }
			        _correct.get(_currentIndex).add("false");
				}
				
			}
			
		};
		RotateExplanation.setStartElementListener(rotateExplanationStartListener);
		
		EndTextElementListener rotateExplanationEndTextListener = new EndTextElementListener(){
		    public void end(String body) 
		    {
		        // Explanation text goes into the current hit area's list, in the same order as the
		        // "true"/"false" marks in _correct.
		        if(ExplanationText.get(_currentIndex) == null)
		        	ExplanationText.set(_currentIndex,new ArrayList<String>());
	
		        ExplanationText.get(_currentIndex).add(body);
		        
		    }
			
		};
		RotateExplanation.setEndTextElementListener(rotateExplanationEndTextListener);
		
		//Mask
		Element Mask = root.getChild("Masks").getChild("Mask").getChild("Image");
		
		EndTextElementListener MaskEndTextListener = new EndTextElementListener(){
		    public void end(String body) 
		    {
		        _mask.add(body);
		    }
		};
		Mask.setEndTextElementListener(MaskEndTextListener);
		
		//MaskX
		Element MaskX = root.getChild("Masks").getChild("Mask").getChild("XCoord");
		EndTextElementListener MaskXEndTextListener = new EndTextElementListener(){
		    public void end(String body) 
		    {
		    	// A new Point is created for each XCoord, so XCoord must come before YCoord inside
		    	// a Mask for YCoord to fill the right point.
		    	_maskPoint.add(new Point());
		        _maskPoint.get(_maskPoint.size()-1).x = Integer.parseInt(body);
		    }
		};
		MaskX.setEndTextElementListener(MaskXEndTextListener);
		
		//MaskY
		Element MaskY = root.getChild("Masks").getChild("Mask").getChild("YCoord");
		EndTextElementListener MaskYEndTextListener = new EndTextElementListener(){
		    public void end(String body) 
		    {
		        // Writes into the most recently added point and so needs a preceding XCoord; with
		        // none, the list is empty and get(-1) throws.
		        _maskPoint.get(_maskPoint.size()-1).y = Integer.parseInt(body);
		    }
		};
		MaskY.setEndTextElementListener(MaskYEndTextListener);
	
	}


	/**
	 * All image loading in this class goes through this method, which uses the context passed to
	 * the constructor.
	 */
	protected Bitmap LoadImage(String URLs)
	{
		return ImageUtil.LoadImage(URLs, myContext);
	}
	
	/**
	 * Frees the bitmaps held here and then calls the parent cleanup; afterwards the path lists are
	 * null, so GetMasks, GetBackgroundImages, GetGlowBitmaps and similar calls would throw.
	 */
	public void Deconstruct()
	{
		if(_mask != null)
		{
			_mask.clear();
			_mask = null;
			
		}
		if(_maskPoint != null)
		{
			_maskPoint.clear();
			_maskPoint = null;
		}
		if(_backgrounds != null)
		{
			_backgrounds.clear();
			_backgrounds = null;
		}
		if(_glowImages != null)
		{
			// Each inner glow list is emptied and its slot set to null before the outer list
			// itself is dropped.
			for(int i=0; i<_glowImages.size(); i++)
			{
				_glowImages.get(i).clear();
				_glowImages.set(i, null);
			}
			_glowImages.clear();
			_glowImages = null;
		}
		if(_soundPathArray != null)
		{
			_soundPathArray.clear();
			_soundPathArray = null;
		}
		if(_correct != null)
		{
			for(int i=0; i<_correct.size(); i++)
			{
				_correct.get(i).clear();
				_correct.set(i, null);
			}
			_correct.clear();
			_correct = null;
			
		}
		if(_dragPaths != null)
		{
			_dragPaths.clear();
			_dragPaths = null;
		}
		
		// Bitmaps are handed to ImageUtil for release only after the path lists are cleared;
		// releasing the draggables frees the bitmaps that GetObjects loaded.
		ImageUtil.ReleaseBitmapArray(this._maskBitmaps);
		ImageUtil.ReleaseInteractiveObjectArray(this._abstractDraggables);
		ImageUtil.ReleaseArrayBitmapArray(this._glowBitmaps);
		ImageUtil.ReleaseBitmapArray(_backgroundBitmapArray);
		super.Deconstruct();
		
	}
	
	
	
}
