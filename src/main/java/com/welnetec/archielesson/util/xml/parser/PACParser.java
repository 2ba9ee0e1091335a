/*
 * Parses a point-and-click lesson description with Android's SAX helpers and keeps its content in
 * per-ColorMap lists for the activity to query afterwards. parsePAC1 reads a small index document
 * whose PointAndClickXML text names the real file. That path, prefixed with _rootPath, goes to
 * parsePAC2, which picks the input source, builds the root element and registers listeners through
 * the overridable addListeners hook. Each ColorMap start calls NewColorMap, which advances
 * _currentIndex and appends one row to every per-map list; the nested listeners then write into
 * that row. The Get methods read the row at _currentIndex and load bitmaps lazily, and Deconstruct
 * empties everything.
 */
package com.welnetec.archielesson.util.xml.parser;

import android.content.Context;
import android.graphics.Bitmap;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.ImageUtil;
import com.welnetec.archielesson.util.XMLUtil;
import com.welnetec.archielesson.util.xml.xmlNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;

public class PACParser extends AndroidSaxXMLParser{
	/**
	 * Attributes of the second document's top element, filled when that element opens; null before
	 * then and after Deconstruct.
	 */
	public HashMap<String, String> PACAttributes=null;
	/**
	 * Filled once by GetImages, in _images order; GetHiddenImages looks bitmaps up in it by the
	 * numbers stored in _hiddenImages.
	 */
	public ArrayList<Bitmap> _imageBitmaps = null;
	/**
	 * One row of sound texts per ColorMap, with rows appended by NewColorMap; SelectSounds and
	 * DeselectSounds follow the same layout.
	 */
	public ArrayList<ArrayList<String>> CompletionSounds = new ArrayList<ArrayList<String>>();
	public ArrayList<ArrayList<String>> SelectSounds = new ArrayList<ArrayList<String>>();
	public ArrayList<ArrayList<String>> DeselectSounds = new ArrayList<ArrayList<String>>();
	/**
	 * One row per ColorMap and one flag per Structure Explanation in that map; it is created by
	 * the first Explanation seen, not at construction.
	 */
	public ArrayList<ArrayList<Boolean>> _correct = null;
	/**
	 * Stays -1 unless some CuePoint carries a loopStart attribute.
	 */
	public float _loopStart = -1;
	/**
	 * Top element name that parsePAC2 builds its RootElement from; it is public, so it can be
	 * changed before parsing.
	 */
	public String rootName ="AnotherPointAndClick";
	private String _PAC2Path = "";

	/**
	 * _rootPath is the prefix later joined to relative paths read from the XML: the second
	 * document, Map images and Image files.
	 */
	public PACParser(String xmlUrl, String root, Context c) throws IOException {
		super(xmlUrl, c);
		this.myContext = c;
		_rootPath = root;
		
	}


	/**
	 * The second document is parsed from inside the end listener, so it runs to completion while
	 * the outer parse of the index document is still open; a failure in either parse reaches the
	 * caller as a RuntimeException.
	 */
	public void parsePAC1(){

		RootElement root = new RootElement("PointAndClick");

		Element PACXML = root.getChild("PointAndClickXML");

		PACXML.setEndTextElementListener(new EndTextElementListener(){

			public void end(String body){ 
				_PAC2Path= _rootPath+body;
				parsePAC2(_PAC2Path);

			}
		});


		try {
			Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	
	/**
	 * When isLocal is false the path goes to setURL; when isLocal is true and _localStream is
	 * still null it goes to getInputStreamForDownloadedXML; otherwise the asset at that path is
	 * opened into _localStream, and an IOException there is only printed.
	 */
	public void parsePAC2(String pac2path){
		
		
		_url = pac2path;

		if (!isLocal){
			super.setURL(pac2path);
		}else if (isLocal && _localStream==null){
			super.getInputStreamForDownloadedXML(pac2path);
		}else{
			try {
				_localStream = myContext.getAssets().open(pac2path);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		// Stored in the root field as well as passed on, because the listener setup walks the
		// field rather than its parameter.
		root = new RootElement(this.rootName);

		this.addListeners(root);
		
		try {
			Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/* 
	 * hook for subclasses to add their own listeners
	 * @param rootElement
	 */
	protected void addListeners(RootElement root){
		this.addPACListeners(root);
	}

	
	/* 
	 * add and hook up the point-and-click listeners
	 * @param rootElement
	 */
	protected void addPACListeners(RootElement rootElement){
		// The top element itself, so this start listener fires once, when the document opens.
		Element NodeAttr = rootElement;// 
		StartElementListener NodeAttrStartTextListener =null;

		NodeAttrStartTextListener = new StartElementListener(){
			public void start(Attributes attributes) {
				PACAttributes = XMLUtil.AttributesToHashMap(attributes);	

			}
		};
		NodeAttr.setStartElementListener(NodeAttrStartTextListener);



		//Video listener
		Element Video = root.getChild("Videos").getChild("Video");
		// These element paths start from the root field; parsePAC2 sets it to the same element
		// before calling addListeners, so both refer to one tree.
		EndTextElementListener VideoEndTextListener =null;

		VideoEndTextListener = new EndTextElementListener(){
			public void end(String body){
				// Only the text of the last Video element is kept.
				_videoPath =  body;
			}
		};
		Video.setEndTextElementListener(VideoEndTextListener);

		//CuePoints listener
		Element LoopStart = root.getChild("CuePoints").getChild("CuePoint");
		StartElementListener LoopStartTextListener =null;

		LoopStartTextListener = new StartElementListener(){
			public void start(Attributes attributes) {
				xmlNode Node = new xmlNode(attributes.getValue("loopStart"));
				Node.setAttributes(attributes);
				// A later CuePoint with loopStart overwrites an earlier one; text that is not a
				// number makes parseFloat throw, which fails the whole parse.
				if (Node.myAttributes.get("loopStart")!=null){
					PACParser.this._loopStart = Float.parseFloat( Node.myAttributes.get("loopStart") );
				}
			}
		};
		LoopStart.setStartElementListener(LoopStartTextListener);

		// get the sound effect to play with the Hit Area
		Element SoundEffect = root.getChild("HitAreas").getChild("ColorMap").getChild("Structure");
		StartElementListener SoundEffectTextListener =null;
		SoundEffectTextListener = new StartElementListener(){
			public void start(Attributes attributes) {
				if (_soundEffect==null){
					_soundEffect= new ArrayList<String>();
				}
				// Not split per ColorMap: there is one entry per Structure across the whole
				// document, null when that Structure has no sound attribute, so positions follow
				// the document order of Structure elements.
				_soundEffect.add(attributes.getValue("sound"));
			}
		};
		SoundEffect.setStartElementListener(SoundEffectTextListener);


		//Cue Points listener
		Element CuePoints = root.getChild("CuePoints").getChild("CuePoint").getChild("Time");
		EndTextElementListener CuePointEndTextListener =null;

		CuePointEndTextListener = new EndTextElementListener(){
			public void end(String body){
				if (_cuePoints==null){
					_cuePoints=new ArrayList<String>();
				}
				// Time texts are kept as strings; GetCuePoints converts them to floats.
				_cuePoints.add(body);
			}
		};
		CuePoints.setEndTextElementListener(CuePointEndTextListener);

		// CompletionSound for 100% completing 
		Element CompletionSound =  root.getChild("HitAreas").getChild("ColorMap").getChild("CompletionSound");
		EndTextElementListener CompletionSoundTextListener =null;
		CompletionSoundTextListener = new EndTextElementListener(){
			public void end(String body){
				// Writes into the row that NewColorMap appended for the enclosing ColorMap.
				if (CompletionSounds.get(_currentIndex)==null){
					CompletionSounds.set(PACParser.this._currentIndex, new ArrayList<String>());
				}
				CompletionSounds.get(PACParser.this._currentIndex).add(body);
			}
		};
		CompletionSound.setEndTextElementListener(CompletionSoundTextListener);

		// Explanation listener
		Element Explanation = root.getChild("HitAreas").getChild("ColorMap").getChild("Structure").getChild("Explanation");
		StartElementListener ExplanationTextListener =null;
		ExplanationTextListener = new StartElementListener(){
			public void start(Attributes attributes) {
				if (_correct==null){
					_correct = new ArrayList<ArrayList<Boolean>>();
				}
				// The sound attribute is optional; the element's text goes to ExplanationText in
				// the end listener below.
				if (attributes.getValue("sound") !=null){
					if (ExplanationSounds.get(_currentIndex)==null){
						ExplanationSounds.set(_currentIndex, new ArrayList<String>());
					}
					ExplanationSounds.get(_currentIndex).add(attributes.getValue("sound"));
				}
				// Each Explanation appends exactly one flag, so flag i belongs to the i-th
				// Explanation of the map; any type other than correct records false.
				if (attributes.getValue("type").equals("correct")){
					// _correct grows here, not in NewColorMap. Rows are added up to the current
					// ColorMap, so an earlier ColorMap without any Explanation gets an empty row.
					while(PACParser.this._correct.size()<=_currentIndex){
						PACParser.this._correct.add(new ArrayList<Boolean>());
					}
					PACParser.this._correct.get(_currentIndex).add(true);
				}else{
					while(PACParser.this._correct.size()<=_currentIndex){
						PACParser.this._correct.add(new ArrayList<Boolean>());
					}
					PACParser.this._correct.get(_currentIndex).add(false);
				}

			}
		};
		Explanation.setStartElementListener(ExplanationTextListener);

		EndTextElementListener ExplanationEndTextListener =null;
		ExplanationEndTextListener = new EndTextElementListener(){
			public void end(String body){
				if (PACParser.this.ExplanationText.get(_currentIndex)==null){
					ExplanationText.set(_currentIndex, new ArrayList<String>());
				}
				ExplanationText.get(_currentIndex).add(body);
			}
		};
		Explanation.setEndTextElementListener(ExplanationEndTextListener);

		// select sound listener
		Element SelectSound = root.getChild("HitAreas").getChild("ColorMap").getChild("Structure").getChild("SelectSound");
		StartElementListener SelectSoundTextListener =null;
		SelectSoundTextListener = new StartElementListener(){
			public void start(Attributes attributes) {
			}
		};
		SelectSound.setStartElementListener(SelectSoundTextListener);
		EndTextElementListener SelectSoundEndTextListener =null;
		SelectSoundEndTextListener = new EndTextElementListener(){
			public void end(String body){
				if (SelectSounds.get(PACParser.this._currentIndex)==null){
					SelectSounds.set(PACParser.this._currentIndex, new ArrayList<String>());
				}
				SelectSounds.get(PACParser.this._currentIndex).add(body);
			}
		};
		SelectSound.setEndTextElementListener(SelectSoundEndTextListener);
		
		// DeselectSound listener
		Element DeselectSound = root.getChild("HitAreas").getChild("ColorMap").getChild("Structure").getChild("DeselectSound");
		StartElementListener DeselectSoundTextListener =null;
		DeselectSoundTextListener = new StartElementListener(){
			public void start(Attributes attributes) {
			}
		};
		DeselectSound.setStartElementListener(DeselectSoundTextListener);
		EndTextElementListener DeselectSoundEndTextListener =null;
		DeselectSoundEndTextListener = new EndTextElementListener(){
			public void end(String body){
				if (PACParser.this.DeselectSounds.get(PACParser.this._currentIndex)==null){
					DeselectSounds.set(PACParser.this._currentIndex, new ArrayList<String>());
				}
				DeselectSounds.get(PACParser.this._currentIndex).add(body);
			}
		};
		DeselectSound.setEndTextElementListener(DeselectSoundEndTextListener);
		
		
		//Hit images listener
		Element HitImages = root.getChild("HitAreas").getChild("ColorMap").getChild("Map");
		EndTextElementListener HitImageEndTextListener =null;

		HitImageEndTextListener = new EndTextElementListener(){
			public void end(String body){
				if (PACParser.this._hitImages.get(_currentIndex).equals(null)){
					PACParser.this._hitImages.set(_currentIndex, new ArrayList<String>());
				}
				// Paths are prefixed with _rootPath here; GetHitBitmaps loads them later.
				PACParser.this._hitImages.get(_currentIndex).add(_rootPath+body);

			}

		};
		HitImages.setEndTextElementListener(HitImageEndTextListener);

		// interaction explanation listener
		Element InteractionExplanation = root.getChild("HitAreas").getChild("ColorMap").getChild("Explanation");
		StartElementListener InteractionExplanationTextListener =null;
		// An Explanation directly under ColorMap, outside any Structure, shares ExplanationSounds
		// and ExplanationText with the Structure ones but adds no _correct flag.
		InteractionExplanationTextListener = new StartElementListener(){
			public void start(Attributes attributes) {
				if (attributes.getValue("sound") !=null){
					if (ExplanationSounds.get(_currentIndex).equals(null)){
						ExplanationSounds.set(_currentIndex, new ArrayList<String>());
					}
					ExplanationSounds.get(_currentIndex).add(attributes.getValue("sound"));
				}

			}
		};
		InteractionExplanation.setStartElementListener(InteractionExplanationTextListener);

		EndTextElementListener InteractionExplanationEndTextListener =null;
		InteractionExplanationEndTextListener = new EndTextElementListener(){
			public void end(String body){
				if (ExplanationText.get(_currentIndex).equals(null)){
					ExplanationText.set(_currentIndex, new ArrayList<String>());
				}
				ExplanationText.get(_currentIndex).add(body);
			}
		};
		InteractionExplanation.setEndTextElementListener(InteractionExplanationEndTextListener);

		//ColorMap
		Element ColorMap =  root.getChild("HitAreas").getChild("ColorMap");

		StartElementListener ColorMapTextListener =null;
		ColorMapTextListener = new StartElementListener(){
			public void start(Attributes attributes) {
				// This must run before any child of the ColorMap is seen, since every nested
				// listener indexes the row it appends.
				PACParser.this.NewColorMap();

			}
		};
		ColorMap.setStartElementListener(ColorMapTextListener);

		//_images
		Element Images =root.getChild("Images").getChild("Image");
		EndTextElementListener ImagesEndTextListener =null;

		ImagesEndTextListener = new EndTextElementListener(){
			public void end(String body){
				if(_images==null){
					_images = new ArrayList<String>();
				}
				// An empty body is replaced with the placeholder drawable resource URI, so the
				// list keeps one entry per Image element.
				if ("".equals(body)){
					body = "android.resource://"+myContext.getString(R.string.package_path)+"/drawable/aivplaceholder";
				}
				_images.add(_rootPath+body);

			} 
		};
		Images.setEndTextElementListener(ImagesEndTextListener);

		//hit colors
		Element HitColor =  root.getChild("HitAreas").getChild("ColorMap").getChild("Structure").getChild("Color");
		EndTextElementListener HitColorEndTextListener =null;

		HitColorEndTextListener = new EndTextElementListener(){
			public void end(String body){
				if (PACParser.this._hitColors.get(_currentIndex).equals(null)){
					PACParser.this._hitColors.set(_currentIndex, new ArrayList<String>());
				}
				// Colors are stored as raw text in Structure order, which is the order
				// GetCorrectColors pairs them with _correct.
				PACParser.this._hitColors.get(_currentIndex).add(body);
			}
		};
		HitColor.setEndTextElementListener(HitColorEndTextListener);

		//Hidden Image
		Element HiddenImage =  root.getChild("HitAreas").getChild("ColorMap").getChild("Structure").getChild("HiddenImage");
		EndTextElementListener HiddenImageEndTextListener =null;

		HiddenImageEndTextListener = new EndTextElementListener(){
			public void end(String body){
				if (PACParser.this._hiddenImages.get(_currentIndex).equals(null)){
					PACParser.this._hiddenImages.set(_currentIndex, new ArrayList<Integer>());
				}
				// Empty or two-quote bodies count as index 0. Example: bodies 2 then 3 give [0, 2,
				// 3], and bodies 0 then 2 give [0, 2].
				if("".equals(body) || "''".equals(body)){
					body="0";
				}
				int value = Integer.parseInt(body);
				if (value > 0 ){
					//always start images at 0, so we preload at 0
					if(!PACParser.this._hiddenImages.get(_currentIndex).contains(0)){
						PACParser.this._hiddenImages.get(_currentIndex).add(0);
					}
				}
				PACParser.this._hiddenImages.get(_currentIndex).add(value);
			}
		};
		HiddenImage.setEndTextElementListener(HiddenImageEndTextListener);
	}

	
	public String GetVideo(){
		return _videoPath;
	}

	/**
	 * Returns null when no Time was parsed. Example: texts 1.5 and 4 give {1.5f, 4.0f}.
	 */
	public float[] GetCuePoints(){
		float[] myCues=null;
		if (_cuePoints != null && _cuePoints.size()>0){
			myCues = new float[_cuePoints.size()];
			for (int i=0;i<_cuePoints.size();i++){
				myCues[i] = Float.parseFloat(_cuePoints.get(i));
			}
			return myCues;
		}
		
		return myCues;
	}

	/**
	 * Returns the live row for the current ColorMap, not a copy.
	 */
	public ArrayList<String> GetHitColors(){
		return this._hitColors.get(_currentIndex);
	}

	/**
	 * Loads every _images path on the first call and returns the cached list on later calls; at
	 * least one Image element must have been parsed, because _images starts out null.
	 */
	public ArrayList<Bitmap> GetImages(){
	
		if (_imageBitmaps == null){
			_imageBitmaps = new ArrayList<Bitmap>();
			for (int i=0; i<_images.size();i++){
				Bitmap myBitmap = this.LoadImage(_images.get(i));
				_imageBitmaps.add(myBitmap);
				
			}
		}
		return _imageBitmaps;
	}

	/**
	 * Pairs flag i with hit color i. Example: flags [true, false] and colors [ff0000, 00ff00] give
	 * [ff0000, 0].
	 */
	public ArrayList<String> GetCorrectColors(){
		ArrayList<String> correctColorsArray = new ArrayList<String>();
		for (int i=0; i<_correct.get(this._currentIndex).size();i++){
			if(_correct.get(this._currentIndex).get(i)){
				correctColorsArray.add(this._hitColors.get(_currentIndex).get(i));
			}else{
				correctColorsArray.add("0");
			}
		}
		return correctColorsArray;
	} 
	/**
	 * index is a ColorMap position given by the caller, unlike the other getters, which use
	 * _currentIndex.
	 */
	public ArrayList<Boolean> GetCorrectAnswerArray(int index){
		return this._correct.get(index);
	} 

	/**
	 * Loads only while the row holds fewer bitmaps than paths, which is the case on the first
	 * call; later calls return the cached row.
	 */
	public ArrayList<Bitmap> GetHitBitmaps(){
		if (this._hitImages.get(_currentIndex).size() > this._hitBitmaps.get(_currentIndex).size()){
			for (int i=0; i<this._hitImages.get(_currentIndex).size();i++){
				Bitmap myBitmap = this.LoadImage(this._hitImages.get(_currentIndex).get(i));
				this._hitBitmaps.get(_currentIndex).add(myBitmap);
			}
		}
		return this._hitBitmaps.get(_currentIndex);
	}

	/**
	 * Each stored number is a position in _imageBitmaps, so GetImages must have run first.
	 * Example: hidden [0, 2, 0] returns image bitmaps 0, 2 and 0 again, with the same object
	 * twice.
	 */
	public ArrayList<Bitmap> GetHiddenImages(){
		//check if the hidden array is already loaded
		if (this._hiddenImages.get(_currentIndex).size() > this._hiddenBitmaps.get(_currentIndex).size()){
			for (int i=0; i<this._hiddenImages.get(_currentIndex).size();i++){
				this._hiddenBitmaps.get(_currentIndex).add(this._imageBitmaps.get(this._hiddenImages.get(_currentIndex).get(i)));
			}
		}
		return this._hiddenBitmaps.get(_currentIndex);
	}

	/**
	 * Protected so subclasses can change how a path becomes a Bitmap.
	 */
	protected Bitmap LoadImage(String URLs){
		return ImageUtil.LoadImage(URLs,this.myContext);
	}

	/**
	 * Afterwards the sound lists and _correct are null, so NewColorMap and the listeners that
	 * index them cannot run again on this instance.
	 */
	public void Deconstruct(){
		if(PACAttributes!=null){
			PACAttributes.clear();
			PACAttributes=null;
		}
		if (this.CompletionSounds !=null){
			for (int i=0;i<CompletionSounds.size();i++){
				CompletionSounds.get(i).clear();
				CompletionSounds.set(i, null);
			}
			CompletionSounds.clear();
			CompletionSounds = null;
		}
		if (this.SelectSounds !=null){
			for (int i=0;i<SelectSounds.size();i++){
				SelectSounds.get(i).clear();
				SelectSounds.set(i, null);
			}
			SelectSounds.clear();
			SelectSounds = null;
		}
		if (this.DeselectSounds !=null){
			for (int i=0;i<DeselectSounds.size();i++){
				DeselectSounds.get(i).clear();
				DeselectSounds.set(i, null);
			}
			DeselectSounds.clear();
			DeselectSounds = null;
		}
		if (this._correct!=null){
			for (int i=0;i<_correct.size();i++){
				_correct.get(i).clear();
				_correct.set(i, null);
			}
			_correct.clear();
			_correct = null;
		}
		
		ImageUtil.ReleaseBitmapArray(_imageBitmaps);
		rootName =null;
		super.Deconstruct();
	}

	/**
	 * _currentIndex and the list sizes advance together, one step per ColorMap, so the new rows
	 * sit at the current index; _correct is left out because the Explanation listener pads it
	 * itself.
	 */
	protected void NewColorMap(){

		_currentIndex+=1;

		this._hitColors.add(new ArrayList<String>());
		this._hiddenImages.add(new ArrayList<Integer>());
		this._hitImages.add(new ArrayList<String>());
		this._hiddenBitmaps.add(new ArrayList<Bitmap>());
		this._hitBitmaps.add(new ArrayList<Bitmap>());
		this.ExplanationText.add(new ArrayList<String>());
		this.ExplanationSounds.add(new ArrayList<String>());
		this.CompletionSounds.add(new ArrayList<String>());
		this.SelectSounds.add(new ArrayList<String>());
		this.DeselectSounds.add(new ArrayList<String>());

	}

}
