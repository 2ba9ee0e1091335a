/*
 * Parses a multi-video player lesson XML into parallel lists using Android SAX element listeners,
 * and serves those lists to the player through getters. parseMultiVideoPlayer registers one
 * listener per element path and streams the input. Background videos, cue points, images and
 * hidden media fill flat lists. Each HitAreas ColorMap calls NewColorMap, which opens a new slot
 * in every per-map list, so its Map, Structure, Color, HiddenVideo, HiddenImage, NextVideo and
 * RecapImage children land under _currentIndex. Per-map getters such as GetHitColors and
 * getNextVideoPaths read the slot at _currentIndex. Bitmaps load lazily and are cached, and
 * GetImages must run before getHiddenImages.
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
import java.util.Arrays;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MultiVideoPlayerParser extends AndroidSaxXMLParser{
		/**
		 * Name the RootElement must match; both parse paths build the root from it.
		 */
		public String rootName = "MultiVideoPlayer";
		/**
		 * Default attempt count, replaced only when the root element carries an attempts
		 * attribute.
		 */
		protected int attempts = 3;
		private ArrayList<String> _correctAnswerList;
		private ArrayList<String> _backgroundVideoList;
		private ArrayList<String> _hiddenVideoList;
		private ArrayList<String> _hiddenImageList;
		private ArrayList<String> _loopingValues;
		private ArrayList<String> _loopVideoPaths;
		private ArrayList<Float> _loopStartPoints;
		private ArrayList<ArrayList<Integer>> _hiddenVideos;
		/**
		 * One list per color map of NextVideo bodies, kept as index strings into _hiddenVideoList,
		 * with "-1" for an empty body.
		 */
		private ArrayList<ArrayList<String>> _nextVideoList;
		private ArrayList<Bitmap> _imageBitmaps;
		/**
		 * One list per color map of nextBG values; only NextVideo elements that carry nextBG add
		 * to it, so it can be shorter than the matching _correct row.
		 */
		private ArrayList<ArrayList<Integer>> _nextBGVideoIndexList;
		/**
		 * This list and the two loop-point lists below get one entry per Video or
		 * IncorrectDefaultVideo start tag, so position k matches background video k in
		 * _backgroundVideoList.
		 */
		private ArrayList<String> _nextBGLoopingValues;
		private ArrayList<Float> _nextBGLoopStartPoints;
		private ArrayList<Float> _nextBGLoopEndPoints;
		/**
		 * Maps an incorrect-answer count to the _backgroundVideoList index of its
		 * IncorrectDefaultVideo.
		 */
		private HashMap<Integer, Integer> _incorrectBGVideoMap;
		private HashMap<String, String> _multiVideoPlayerAttributes;
		private ArrayList<ArrayList<String>> _structNameArray;
		private ArrayList<ArrayList<Integer>> _recapImageList;

		/**
		 * Background videos read so far; at a start tag it equals the index that element's body
		 * will take.
		 */
		private int _videoCount;
		/**
		 * Per color map, one flag per NextVideo: true for type correct, false otherwise.
		 */
		private ArrayList<ArrayList<Boolean>> _correct;

		
		private float _loopStart;

		
		/**
		 * root is the lesson root that image and map paths are joined to. The element name comes
		 * from rootName.
		 */
		public MultiVideoPlayerParser(String xmlUrl, String root, Context c)
				throws IOException {
			// All lists start empty here and the listeners only append to them.
			super(xmlUrl, c);
			myContext = c;
			_rootPath = root;
			_correctAnswerList = new ArrayList<String>();
			_backgroundVideoList = new ArrayList<String>();
			_hiddenVideoList = new ArrayList<String>();
			_hiddenImageList = new ArrayList<String>();
			_loopingValues = new ArrayList<String>();
			_loopVideoPaths = new ArrayList<String>();
			_loopStartPoints = new ArrayList<Float>();
			_hiddenVideos = new ArrayList<ArrayList<Integer>>();
			_hiddenImages = new ArrayList<ArrayList<Integer>>();
			_nextVideoList = new ArrayList<ArrayList<String>>();
			_nextBGVideoIndexList = new ArrayList<ArrayList<Integer>>();
			_nextBGLoopingValues = new ArrayList<String>();
			_nextBGLoopStartPoints = new ArrayList<Float>();
			_nextBGLoopEndPoints = new ArrayList<Float>();
			_incorrectBGVideoMap = new HashMap<Integer, Integer>();
			_structNameArray = new ArrayList<ArrayList<String>>();
			_recapImageList = new ArrayList<ArrayList<Integer>>();
		
		}
		
		public void parseMultiVideoPlayer(){
			// addMultiVideoPlayerListeners builds the root again, and the root it leaves in the
			// field is the one whose handler goes to Xml.parse.
			root = new RootElement(rootName);
			addMultiVideoPlayerListeners();
			try {
				// I/O and SAX failures are rethrown unchecked, so callers get a RuntimeException
				// carrying the cause.
				Xml.parse(getInputStream(),Xml.Encoding.UTF_8, root.getContentHandler());
			} catch (IOException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			} catch (SAXException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}
		
		public void addMultiVideoPlayerListeners(){
			root = new RootElement(rootName);
			// The counter restarts, so IncorrectDefaultVideo indices count from the first Video of
			// this parse.
			_videoCount = 0;
			setRootElementListener();
			
			
			Element video = root.getChild("Videos").getChild("Video");
			// Each Video start tag appends its looping flag, loop start and loop end to the nextBG
			// lists. Missing values default to "false", -1.0 and -1.0, which keeps the lists
			// aligned with _backgroundVideoList.
			StartElementListener videoStartListener = new StartElementListener(){
				@Override
				public void start(Attributes attributes)
				{
					/* Video Attributes */
					xmlNode looping = new xmlNode(attributes.getValue("loopStart"));
					looping.setAttributes(attributes);
					
					/* Next Background Video Attribute Data */
					if (attributes.getValue("looping") != null) _nextBGLoopingValues.add(attributes.getValue("looping"));
					else _nextBGLoopingValues.add("false");
					
					// loop start
					if (attributes.getValue("loopStart") != null) _nextBGLoopStartPoints.add(Float.parseFloat(attributes.getValue("loopStart")));
					else _nextBGLoopStartPoints.add(Float.parseFloat("-1.0"));
					
					// loop end
					if (attributes.getValue("loopEnd") != null) _nextBGLoopEndPoints.add(Float.parseFloat(attributes.getValue("loopEnd")));
					else _nextBGLoopEndPoints.add(Float.parseFloat("-1.0"));
				}
			};
			
			video.setStartElementListener(videoStartListener);	
			
			EndTextElementListener videoEndListener = new EndTextElementListener()
			{
				@Override
				public void end(String body)
				{
					// The body is the video path; advancing the counter keeps _videoCount equal to
					// the list size.
					_backgroundVideoList.add(body);
					_videoCount++;
				}
			};
			
			video.setEndTextElementListener(videoEndListener);
			
			Element incorrectVideo = root.getChild("Videos").getChild("IncorrectDefaultVideo");
			
			// Start runs before end, so _videoCount here is the index this element's body is about
			// to get. Example: two Video elements followed by IncorrectDefaultVideo count="2" map
			// 2 to 2. A missing count is stored as 0, and a repeated count overwrites the earlier
			// entry.
			StartElementListener incorrectVideoStartListener = new StartElementListener(){
				@Override
				public void start(Attributes attributes)
				{
					/* Video Attributes */
					xmlNode looping = new xmlNode(attributes.getValue("loopStart"));
					looping.setAttributes(attributes);
					
					/* Incorrect background videos are keyed by incorrect count. When looked up:
					 * 1. Use the exact count if it exists; otherwise the highest count lower than it.
					 * 2. If no lower count exists, -1 is returned.
					 */
					if (attributes.getValue("count") != null) _incorrectBGVideoMap.put(Integer.parseInt(attributes.getValue("count")), _videoCount); //  0 is the default count.
					else _incorrectBGVideoMap.put(0, _videoCount);
					
					/* Next Background Video Attribute Data */
					if (attributes.getValue("looping") != null) _nextBGLoopingValues.add(attributes.getValue("looping"));
					else _nextBGLoopingValues.add("false");
					
					// loop start
					if (attributes.getValue("loopStart") != null) _nextBGLoopStartPoints.add(Float.parseFloat(attributes.getValue("loopStart")));
					else _nextBGLoopStartPoints.add(Float.parseFloat("-1.0"));
					
					// loop end
					if (attributes.getValue("loopEnd") != null) _nextBGLoopEndPoints.add(Float.parseFloat(attributes.getValue("loopEnd")));
					else _nextBGLoopEndPoints.add(Float.parseFloat("-1.0"));
				}
			};

			incorrectVideo.setStartElementListener(incorrectVideoStartListener);	
			
			EndTextElementListener incorrectVideoEndListener = new EndTextElementListener()
			{
				@Override
				public void end(String body)
				{
					// Incorrect videos share _backgroundVideoList with ordinary ones, so their
					// position depends on document order.
					_backgroundVideoList.add(body);
					_videoCount++;
				}
			};
			
			incorrectVideo.setEndTextElementListener(incorrectVideoEndListener);

			Element Images = root.getChild("Images").getChild("Image");
			
			EndTextElementListener ImagesEndTextListener = new EndTextElementListener(){
				@Override
				public void end(String body){
					// The list is created on first use, so it stays null when the document has no
					// Image elements.
					if(_images==null){_images = new ArrayList<String>();}
					
					// An empty Image body is swapped for the drawable placeholder resource URI
					// before the root path is prepended.
					if("".equals(body)) 
						body="android.resource://"+myContext.getString(R.string.package_path)+"/drawable/aivplaceholder";
					
					_images.add(_rootPath + body);
				}
			};
			Images.setEndTextElementListener(ImagesEndTextListener);
			
			
			Element correctAnswerListElement = root.getChild("CorrectAnswerList").getChild("Answer");
			EndTextElementListener correctAnswerEndListener = new EndTextElementListener()
			{
				@Override
				public void end(String body)
				{
					_correctAnswerList.add(body);
				}
			};
			
			correctAnswerListElement.setEndTextElementListener(correctAnswerEndListener);
			
			Element hiddenVideoListElement = root.getChild("HiddenVideos").getChild("Video");
			EndTextElementListener hiddenVideoEndListener = new EndTextElementListener()
			{
				@Override
				public void end(String body)
				{
					// Position in this list is the index that NextVideo bodies refer to in
					// getNextVideoPaths.
					_hiddenVideoList.add(body);
				}
			};
			
			hiddenVideoListElement.setEndTextElementListener(hiddenVideoEndListener);
			
			Element hiddenImageListElement = root.getChild("HiddenImages").getChild("Image");
			EndTextElementListener hiddenImageEndListener = new EndTextElementListener()
			{
				@Override
				public void end(String body)
				{
					// Kept as raw paths, without the root path that Image entries get.
					_hiddenImageList.add(body);
				}
			};
			
			hiddenImageListElement.setEndTextElementListener(hiddenImageEndListener);
			
			
			Element LoopStart = root.getChild("CuePoints").getChild("CuePoint");
			// Each CuePoint start tag appends to three parallel lists, with defaults "false", -1.0
			// and "". Index k therefore holds the loop data of the k-th CuePoint.
			StartElementListener LoopStartTextListener = new StartElementListener(){
				@Override
				public void start(Attributes attributes) {
					xmlNode looping = new xmlNode(attributes.getValue("loopStart"));
					looping.setAttributes(attributes);
					
					if (attributes.getValue("looping") != null) _loopingValues.add(attributes.getValue("looping"));
					else _loopingValues.add("false");
					
					if (attributes.getValue("loopStart") != null) _loopStartPoints.add(Float.parseFloat(attributes.getValue("loopStart")));
					else _loopStartPoints.add(Float.parseFloat("-1.0"));

					
					if (attributes.getValue("loopVideo") != null) _loopVideoPaths.add(attributes.getValue("loopVideo"));
					else _loopVideoPaths.add("");
				}	
			};
			
			
			LoopStart.setStartElementListener(LoopStartTextListener);
			
			
			Element CuePoints = root.getChild("CuePoints").getChild("CuePoint").getChild("Time");
			EndTextElementListener CuePointEndTextListener = new EndTextElementListener(){
				@Override
				public void end(String body){
					// Time bodies stay strings until GetCuePoints parses them.
					if(_cuePoints==null){_cuePoints = new ArrayList<String>();}
					_cuePoints.add(body);
				}
			};
			CuePoints.setEndTextElementListener(CuePointEndTextListener);
			
			
			Element ColorMap = root.getChild("HitAreas").getChild("ColorMap");
			
			StartElementListener ColorMapTextListener = new StartElementListener(){
				@Override
				public void start(Attributes attributes) {
					// Each ColorMap start opens fresh slots before its children arrive, so the
					// nested handlers can index by _currentIndex.
					NewColorMap();
				}	
			};
			ColorMap.setStartElementListener(ColorMapTextListener);
			
			
			Element HitImages = root.getChild("HitAreas").getChild("ColorMap").getChild("Map");
			EndTextElementListener HitImageEndTextListener = new EndTextElementListener(){
				@Override
				public void end(String body){
					if(_hitImages.get(_currentIndex).equals(null)){_hitImages.set(_currentIndex,new ArrayList<String>());}				
					// Map paths get the lesson root prepended, like Image paths.
					_hitImages.get(_currentIndex).add(_rootPath + body);
				}
			};
			HitImages.setEndTextElementListener(HitImageEndTextListener);
			
			Element SoundEffect = root.getChild("HitAreas").getChild("ColorMap").getChild("Structure");
			StartElementListener SoundEffectTextListener = new StartElementListener(){
				@Override
				public void start(Attributes attributes) {
					// Sounds go into one flat list across all color maps, while structure names
					// are kept per map. A missing attribute adds null.
					if(_soundEffect==null){_soundEffect = new ArrayList<String>();}
					_soundEffect.add(attributes.getValue("sound"));
					_structNameArray.get(_currentIndex).add(attributes.getValue("name"));
				}	
			};
			SoundEffect.setStartElementListener(SoundEffectTextListener);
			
			Element HitColor = root.getChild("HitAreas").getChild("ColorMap").getChild("Structure").getChild("Color");
			EndTextElementListener HitColorEndTextListener = new EndTextElementListener(){
				@Override
				public void end(String body){
					if(_hitColors.get(_currentIndex).equals(null)){_hitColors.set(_currentIndex,new ArrayList<String>());}
					// Colors are appended in Structure order, which GetCorrectColors relies on to
					// pair them with the _correct flags.
					_hitColors.get(_currentIndex).add(body);
				}
			};
			HitColor.setEndTextElementListener(HitColorEndTextListener);
						
			Element HiddenVideo = root.getChild("HitAreas").getChild("ColorMap").getChild("Structure").getChild("HiddenVideo");
			EndTextElementListener HiddenVideoEndTextListener = new EndTextElementListener(){
				@Override
				public void end(String body){
					if(_hiddenVideos.get(_currentIndex).equals(null)){_hiddenVideos.set(_currentIndex,new ArrayList<Integer>());}
					
					// If this is an empty show the 1st video. 
					String temp = body;
					// An empty body or a pair of single quotes means index 0; a non-numeric body
					// throws NumberFormatException.
					if ("".equals(temp) || "''".equals(temp)) {
						temp = "0";
					}
					
					int i = Integer.parseInt(temp); 
					
					// A positive index makes sure 0 is in the list first. Example: bodies "3" then
					// "5" give [0, 3, 5]. Bodies "2" then "0" give [0, 2, 0], since 0 itself is
					// added without a check.
					if (i > 0) 
					{
						// If zero was not added yet, then add it now. 
						if (!_hiddenVideos.get(_currentIndex).contains(0)) {
							_hiddenVideos.get(_currentIndex).add(0);
						}
					}

					_hiddenVideos.get(_currentIndex).add(i);
				}
			};
			HiddenVideo.setEndTextElementListener(HiddenVideoEndTextListener);


			Element hiddenImage = root.getChild("HitAreas").getChild("ColorMap").getChild("Structure").getChild("HiddenImage");
			EndTextElementListener hiddenImageEndTextListener = new EndTextElementListener(){
				@Override
				public void end(String body){
					if(_hiddenImages.get(_currentIndex).equals(null)){
						_hiddenImages.set(_currentIndex,new ArrayList<Integer>());
					}
					
					// If this is an empty show the 1st image. 
					String temp = body;
					// Same rule as HiddenVideo: empty maps to 0, and a positive index adds 0 first
					// if it is absent, so "4" alone gives [0, 4].
					if ("".equals(temp) || "''".equals(temp)) {
						temp = "0";
					}
					
					int i = Integer.parseInt(temp);
					
					if (i > 0) {
						// If zero was not added yet, then add it now. 
						if (!_hiddenImages.get(_currentIndex).contains(0)) {
							_hiddenImages.get(_currentIndex).add(0);
						}
					} 
					
					_hiddenImages.get(_currentIndex).add(i);
				}
			};
			hiddenImage.setEndTextElementListener(hiddenImageEndTextListener);
			
			Element nextVideo = root.getChild("HitAreas").getChild("ColorMap").getChild("Structure").getChild("NextVideo");
			StartElementListener nextVideoStartListener = new StartElementListener(){
				@Override
				public void start(Attributes attributes) {			
					// Rows are padded with empty lists up to _currentIndex, so _correct stays
					// indexable by color map even though NewColorMap does not grow it.
					if(_correct==null){_correct= new ArrayList<ArrayList<Boolean>>();}
					
					// Only the exact value "correct" counts as correct; any other type is recorded
					// as false.
					if(attributes.getValue("type").equals("correct")){
						while(_correct.size()<=_currentIndex){
							_correct.add(new ArrayList<Boolean>());
						}
						_correct.get(_currentIndex).add(true);
					}else{
						
						while(_correct.size()<=_currentIndex){
							_correct.add(new ArrayList<Boolean>());
						}
						_correct.get(_currentIndex).add(false);
					}
					
					if(attributes.getValue("nextBG")!=null){
						
						// A non-numeric nextBG is stored as 0 instead of failing the parse.
						try {
							_nextBGVideoIndexList.get(_currentIndex).add(Integer.parseInt(attributes.getValue("nextBG")));
						} catch (NumberFormatException nfe) {
							_nextBGVideoIndexList.get(_currentIndex).add(0);
						}
					}
				}	
			};
			nextVideo.setStartElementListener(nextVideoStartListener);
			
			
			
			EndTextElementListener nextVideoEndTextListener = new EndTextElementListener(){
				@Override
				public void end(String body){
				    // An empty body is stored as "-1", which getNextVideoPaths turns into an empty
				    // path.
				    if(body.equals(null) || body.equals("")){_nextVideoList.get(_currentIndex).add("-1");
				    }else{_nextVideoList.get(_currentIndex).add(body);}
				    
				}
			};
			nextVideo.setEndTextElementListener(nextVideoEndTextListener);
			
			Element recapImage = root.getChild("HitAreas").getChild("ColorMap").getChild("Structure").getChild("RecapImage");
			
			EndTextElementListener recapImageEndTextElementListener = new EndTextElementListener() {
				@Override
				public void end(String body) {
					if(_recapImageList.get(_currentIndex).equals(null)){
						_recapImageList.set(_currentIndex,new ArrayList<Integer>());
					}
				
					String temp = body;
					
					// Recap indices follow the HiddenVideo rule: empty means 0, and a positive
					// index adds 0 first.
					if ("".equals(temp) || "''".equals(temp)) {
						temp = "0";
					}
					
					int i = Integer.parseInt(temp);
					
					if (i > 0) {
						// If zero was not added yet, then add it now. 
						if (!_recapImageList.get(_currentIndex).contains(0)) {
							_recapImageList.get(_currentIndex).add(0);
						}
					} 
					
					_recapImageList.get(_currentIndex).add(i);
				}
			};
			recapImage.setEndTextElementListener(recapImageEndTextElementListener);
		}

		protected void setRootElementListener() {
			StartElementListener rootStartListener = new StartElementListener(){
				@Override
				public void start(Attributes attributes){
					// The attempts count and the attribute map are set only when attempts is
					// present. Otherwise attempts keeps its default of 3 and
					// getMultiVideoPlayerAttributes returns null.
					if (attributes.getValue("attempts") != null)
					{
						attempts = Integer.parseInt(attributes.getValue("attempts"));
						_multiVideoPlayerAttributes = XMLUtil.AttributesToHashMap(attributes);
					}
				}
			};
			
			root.setStartElementListener(rootStartListener);
		}


		
		protected void NewColorMap()
		{
			 // The index is advanced first, then one empty list is appended to each per-map
			 // collection. Handlers for this map's children reach their slot through the new
			 // _currentIndex.
			 _currentIndex++;	
			 _hitColors.add(new ArrayList<String>());
			 _hiddenImages.add(new ArrayList<Integer>());
			 _hiddenVideos.add(new ArrayList<Integer>());
			 _hitImages.add(new ArrayList<String>());
			 _hiddenBitmaps.add(new ArrayList<Bitmap>());
			 _hitBitmaps.add(new ArrayList<Bitmap>());
			 _hiddenVideos.add(new ArrayList<Integer>());
			 _nextVideoList.add(new ArrayList<String>());
			 ExplanationText.add(new ArrayList<String>());
			 ExplanationSounds.add(new ArrayList<String>());
			 _nextBGVideoIndexList.add(new ArrayList<Integer>());
			 _structNameArray.add(new ArrayList<String>());
			 _recapImageList.add(new ArrayList<Integer>());
		}
		
		public String GetVideo(){
			// Falls back to the first background video when no path is set, and caches that choice
			// in _videoPath. With no Video elements, get(0) throws IndexOutOfBoundsException.
			if(_videoPath==null||_videoPath.equals("")){
				_videoPath = _backgroundVideoList.get(0);
			}
			
			return _videoPath;
		}
		
		public String getBackgroundVideo(int index){
			
			return _backgroundVideoList.get(index);
			
		}
		
		
		public int getNextBGIndex(int index){
			int nextBGIndex = 0;
			// index selects a nextBG entry of the current color map. 0 is returned when that map
			// has no nextBG values, and an index past its end throws.
			if (_nextBGVideoIndexList.get(_currentIndex).size() > 0) {
				nextBGIndex = _nextBGVideoIndexList.get(_currentIndex).get(index);
			}
			return nextBGIndex;
		}
		
		public String getNextBGLoopingValue(int index){
			// Returns "false" when no background video was parsed, matching the parse default.
			if (_nextBGLoopingValues.size() > 0) {
				return _nextBGLoopingValues.get(index);
			} else {
				return "false";
			}
		}
		
		public float getNextBGLoopStartPoint(int index){
			// -1.0 means the video had no loopStart attribute.
			return _nextBGLoopStartPoints.get(index);
		}
		
		public float getNextBGLoopEndPoint(int index){
			// -1.0 means the video had no loopEnd attribute.
			return _nextBGLoopEndPoints.get(index);
		}

		public float[] GetCuePoints(){
			float[] myCues = null;

			// Returns null, not an empty array, when no Time elements were read. Each string goes
			// through Float.parseFloat, so "1.5" becomes 1.5f.
			if ((_cuePoints != null) && (_cuePoints.size() > 0))
			{
				myCues = new float[_cuePoints.size()];
				
				for(int i=0; i<_cuePoints.size();i++){
					myCues[i] =(Float.parseFloat(_cuePoints.get(i)));
				}
				return myCues;
			}

			return myCues;
		}

		
		public ArrayList<Bitmap> getHitBitmaps(){
			// Bitmaps load only when the map has more paths than cached bitmaps, so repeated calls
			// reuse the list.
			if( _hitImages.get(_currentIndex).size()>_hitBitmaps.get(_currentIndex).size()){
				for(int i=0; i<_hitImages.get(_currentIndex).size(); i++){
					Bitmap myBitmap = LoadImage(_hitImages.get(_currentIndex).get(i));
					_hitBitmaps.get(_currentIndex).add(myBitmap);
				}
			}
			return _hitBitmaps.get(_currentIndex);
		}
		
		
		public ArrayList<Bitmap> getHiddenImages(int currentIndex){
			
			
			// Hidden image indices point into _imageBitmaps, which only GetImages fills, so
			// GetImages must have run first. Example: indices [0, 2] give the first and third
			// loaded images.
			if( _hiddenImages.get(currentIndex).size() > _hiddenBitmaps.get(currentIndex).size()){
				for(int i=0; i<_hiddenImages.get(currentIndex).size(); i++){
				
					_hiddenBitmaps.get(currentIndex).add(_imageBitmaps.get(_hiddenImages.get(currentIndex).get(i)));
				}
			
			}

			return _hiddenBitmaps.get(currentIndex);
		}
		
		
		public ArrayList<String> GetHitColors(){
			return _hitColors.get(_currentIndex);
		}
		
		
		public ArrayList<String> GetCorrectColors(){
			// The result runs parallel to the _correct flags: the color for a correct entry, "0"
			// otherwise. Example: flags [true, false] with colors [A, B] give [A, "0"].
			ArrayList<String> correctColorsArray = new ArrayList<String>();
			for(int i=0; i<_correct.get(_currentIndex).size(); i++){
				if(_correct.get(_currentIndex).get(i)){
					correctColorsArray.add(_hitColors.get(_currentIndex).get(i));
				}else{
					correctColorsArray.add("0");
				}
			}
			return correctColorsArray;
		}
		
		
		public ArrayList<String> getIncorrectColors(){
			
			
			// Mirror of GetCorrectColors: keeps colors for incorrect entries and puts "0" at
			// correct ones, so [true, false] with [A, B] gives ["0", B].
			ArrayList<String> incorrectColorsArray = new ArrayList<String>();
			
			for(int i=0; i<_correct.get(_currentIndex).size(); i++){
				if(!_correct.get(_currentIndex).get(i)){
					incorrectColorsArray.add(_hitColors.get(_currentIndex).get(i));
				}else{
					incorrectColorsArray.add("0");
				}
			}
			
			return incorrectColorsArray;
		}
		
		
		public float GetLoopStart(){
			// Indexes the cue point loop starts by the color map index, so cue point k pairs with
			// color map k; -1.0 means no loopStart.
			return (float) _loopStartPoints.get(_currentIndex);
		} 
		
		public HashMap<String, String> getMultiVideoPlayerAttributes()
		{
			return _multiVideoPlayerAttributes;
		}
		
		
		public ArrayList<Bitmap> GetImages(){
			// Images load once on the first call and are cached for later calls.
			if(_imageBitmaps==null){
				_imageBitmaps = new ArrayList<Bitmap>();
				for(int i=0; i<_images.size(); i++){
					Bitmap myBitmap = LoadImage(_images.get(i));
					_imageBitmaps.add(myBitmap);
				}
	
			}
			return _imageBitmaps;
		}
		
		public ArrayList<String> getImagePaths(){
			// These paths already carry the root path and the placeholder substitution.
			return _images;
		}
		
		public ArrayList<String> getHiddenImagePaths(){
			return _hiddenImageList;
		}
		
		public ArrayList<String> getNextVideoPaths() {
			ArrayList<String> nextVideoPaths = new ArrayList<String>();
			for (int i = 0; i < _nextVideoList.get(_currentIndex).size(); i++) {
				
				// Each stored string is an index into _hiddenVideoList, and "-1" or any other
				// negative yields "". Example: ["1", "-1"] gives [hidden video 1, ""].
				if (Integer.parseInt(_nextVideoList.get(_currentIndex).get(i)) >= 0) {
					nextVideoPaths.add(_hiddenVideoList.get(Integer.parseInt(_nextVideoList.get(_currentIndex).get(i))));
				} else {
					nextVideoPaths.add("");
				}
			}
			return nextVideoPaths;
		}
		
		public ArrayList<Integer> getRecapImageIndices()
		{
			// Returns the live list, so a caller that changes it changes parser state.
			return _recapImageList.get(_currentIndex);
		}
		
		protected Bitmap LoadImage(String URLs)
		{
			return ImageUtil.LoadImage(URLs, myContext);
		}
		
		public String getStructName(int colorMapIndex, int structIndex) {
			// colorMapIndex follows ColorMap order, and structIndex follows Structure order within
			// that map.
			return _structNameArray.get(colorMapIndex).get(structIndex);
		}
		
		public Integer getIncorrectVideoIndex(int incorrectCount) {	
			
			// Keys are sorted ascending because findClosestLowerInteger keeps the last key it sees
			// below the count.
			Object[] keySetObj = _incorrectBGVideoMap.keySet().toArray();  
		  	Integer[] keySetInt = new Integer [keySetObj.length];  
		  	
		  	for (int i = 0; i < keySetObj.length; i++) {
		  		keySetInt[i] = (Integer)keySetObj[i];
		  	}
		  	
		  	Arrays.sort(keySetInt);
			
			// Example with keys {0, 3}: count 3 matches exactly, count 5 falls back to 3, and
			// count 2 falls back to 0. With keys {2}, count 1 finds no lower key and returns -1.
			return (_incorrectBGVideoMap.containsKey(incorrectCount)) ? 
					_incorrectBGVideoMap.get(incorrectCount) : 
					((findClosestLowerInteger(keySetInt, incorrectCount) >= 0 ) ?
							_incorrectBGVideoMap.get(findClosestLowerInteger(keySetInt, incorrectCount)) :
								-1);
		}
		
		private Integer findClosestLowerInteger(Integer[] array, Integer value)
		{
			// -1 is returned when no element is strictly lower than value. Example: [0, 3, 7] with
			// value 5 passes 0 and 3 and ends at 3.
			Integer closestLower = -1;
		    for (int i = 0; i < array.length; i ++)
		      if (value > array[i])
		        closestLower = array[i];
		    return closestLower;
		}

		@Override
		public void Deconstruct() {
			// Each list is cleared and then nulled, so getters that read these lists throw
			// NullPointerException afterwards; call this only once the parser is done.
			if (_correctAnswerList != null) 
			{
				_correctAnswerList.clear();
				_correctAnswerList = null;
			}

			if (_hiddenVideoList != null) 
			{
				_hiddenVideoList.clear();
				_hiddenVideoList = null;
			}

			if (_loopingValues != null) 
			{
				_loopingValues.clear();
				_loopingValues = null;
			}

			if (_loopVideoPaths != null) 
			{
				_loopVideoPaths.clear();
				_loopVideoPaths = null;
			}

			if (_loopStartPoints != null) 
			{
				_loopStartPoints.clear();
				_loopStartPoints = null;
			}

			if (_hiddenVideos != null) 
			{
				// Inner lists are cleared one by one before the outer list is released.
				for (int i = 0; i < _hiddenVideos.size(); i++) 
				{
					_hiddenVideos.get(i).clear();
					_hiddenVideos.set(i, null);
				}
				_hiddenVideos.clear();
				_hiddenVideos = null;
			}

			if (_nextVideoList != null) 
			{
				for (int i = 0; i < _nextVideoList.size(); i++) 
				{
					_nextVideoList.get(i).clear();
					_nextVideoList.set(i, null);
				}
				_nextVideoList.clear();
				_nextVideoList = null;
			}
			rootName = null;
			// The superclass cleanup runs last, after this class's own lists.
			super.Deconstruct();
		}


		
		
	}
