package com.welnetec.archielesson.util.xml.parser;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.welnetec.archielesson.util.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Abstracted AndroidSaxParser class for retrieving data from XML files.
 * These can be either downloaded or local asset files.
 */
public abstract class AndroidSaxXMLParser {
	protected RootElement root;
    /**
     * Held per parser instance. setURL or reading a downloaded file changes it for this parser only.
     */
    URL xmlUrl;
    /**
     * Opened in the constructor for asset files only, and handed out as is by getInputStream.
     */
    public InputStream _localStream = null;
    protected boolean isLocal = false;
    protected String _rootPath = "", _videoPath = "", _script = "";
    protected ArrayList<String> _images = null, _cuePoints = null, _hints = null;
    protected Context myContext = null;
    protected ArrayList<ArrayList<String>> _hitImages = new ArrayList<ArrayList<String>>(); //!< Paths to hit images
    protected ArrayList<ArrayList<Bitmap>> _hitBitmaps = new ArrayList<ArrayList<Bitmap>>(); //!< Bitmaps of hit images
    protected ArrayList<ArrayList<String>> _hitColors = new ArrayList<ArrayList<String>>(); //!< Hit colors
    protected ArrayList<ArrayList<String>> ExplanationSounds = new ArrayList<ArrayList<String>>(); //!< Explanation sounds per segment section
    protected ArrayList<ArrayList<String>> ExplanationText = new ArrayList<ArrayList<String>>(); //!< Explanation text per segment section
    protected ArrayList<ArrayList<Integer>> _hiddenImages = new ArrayList<ArrayList<Integer>>();   //indexes of images to be hidden
    protected ArrayList<ArrayList<Bitmap>> _hiddenBitmaps = new ArrayList<ArrayList<Bitmap>>();
    protected ArrayList<String> _soundEffect;
    
    /**
     * -1 means no section has been selected yet.
     */
    protected int _currentIndex = -1;
    
    //Sound Vibration Info
    protected int _soundVibrationRate = -1, _soundVibrationStrength = -1;
    /**
     * Each of the sound vibration values keeps -1 when its attribute is absent or empty.
     */
    protected float _soundVibrationThreshold = -1; 
    protected String _soundVibrateFilePath;
    protected String _url;
    /**
     * Constructor that sets the xml URL and, for local asset files, opens the asset stream.
     * @param url Path to the assets file or full url to the downloaded file.
     * @param c The context used for creating the asset inputStream.
     * @throws IOException
     */
    protected AndroidSaxXMLParser(String url, Context c) throws IOException{
    	// Any url without "http:" or "https:" is treated as local. A path under external storage is read later
    	// as a file; anything else is opened now as an asset, and a missing asset throws
    	// IOException.
    	if(!url.contains("http:") && !url.contains("https:")){
    		isLocal = true;
    		if(!url.contains(Environment.getExternalStorageDirectory()
					.getAbsolutePath())){
				_localStream = c.getAssets().open(url);
			}
    	}
    	_url = url;
    	// For local urls setURL does nothing, so this parser's URL is only set here for remote files.
    	setURL(url); 
	}
    /**
     * Gets either the local asset inputstream, downloaded inputstream,
     * or retrieves an inputstream from a downloaded file depending on the retrieval type.
     * @return The inputstream retrieved from either the asset directory, url location, or file location.
     */
    protected InputStream getInputStream() {
		InputStream in;
		// Three sources: the asset stream from the constructor, a file on external storage, or the
		// remote URL. Open failures are rethrown unchecked.
		if(isLocal && _localStream != null){
			in = _localStream;
		}else if(isLocal && _localStream == null){
			in = getInputStreamForDownloadedXML(_url);
		}else{
			try {
				in = xmlUrl.openConnection().getInputStream();
			}catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return in;
	}
    /**
     * Retrieves an XML input stream from the downloaded file
     * @param filePath Path to the downloaded XML file.
     * @return Inputstream retrieved from the XML file.
     */
    protected InputStream getInputStreamForDownloadedXML(String filePath){
    	try {
    		File downloadXMLFile = new File(filePath);
			// Sets this parser's URL to the downloaded file's URL.
			xmlUrl = downloadXMLFile.toURI().toURL();
			return xmlUrl.openConnection().getInputStream();
	   	} catch (IOException e) {
				throw new RuntimeException(e);
			}
    }
   
	/**
	 * This is used to set the URL from outside the parser, i.e. if the URL
	 * must be determined by reading other data first (like app config for now);
	 * @param url
	 */
    public void setURL(String url)
    {
        // Local parsers ignore the argument. A malformed remote url is rethrown as a
        // RuntimeException.
        if (isLocal == false) {
	        try {
	            xmlUrl = new URL(url);
	        } catch (MalformedURLException e) {
	            throw new RuntimeException(e);
	        }
        }
    }
    /**
     * Gets the current index.
     * @return The index identifier of the objects in the current section.
     */
    public int getCurrentIndex() {
		return _currentIndex;
	}
    /**
     * Sets the current index.
     * @param newIndex The new index value to be associated with the current section.
     */
	public void setCurrentIndex(int newIndex) {
		_currentIndex = newIndex;
	}
	/**
     * Retrieves the Sound Effect array for the lesson section.
     * @return The list of sound effect pathways connected to the lesson.
     */
	public ArrayList<String> getSoundEffectArray() {
		return _soundEffect;
	}
	/**
     * Checks whether the explanation text array is missing.
     * @return True if the explanation text array is null and false if not.
     */
    public boolean checkExplanationTextArrays(){
    	// The list is created at declaration, so this is only true after Deconstruct.
    	return ExplanationText == null;
    }
    
    /**
     * Gets the explanation text from the array.
     * @param segmentSectionIndex The current segment that that explanation text exists.
     * @return The data array for the object explanation text retrieved from a segment section. 
     */
    public ArrayList<String> getExplanationTextArray(int segmentSectionIndex){
    	// Returns null when the list is missing or empty. Otherwise the index must be in range, or
    	// get throws IndexOutOfBoundsException.
    	return ExplanationText != null && ExplanationText.size() > 0 ? ExplanationText.get(segmentSectionIndex): null;
    }
    
    /**
     * Checks whether the explanation sound array is missing.
     * @return True if the explanation sound array is null and false if not.
     */
    public boolean checkExplanationSoundArrays(){
    	return ExplanationSounds == null;
    }
    
    /**
     * Gets the explanation sound objects from the array.
     * @param segmentSectionIndex The current segment that that explanation sound exists.
     * @return The data array for the object explanation sound retrieved from a segment section. 
     */
    public ArrayList<String> getExplanationSoundArray(int segmentSectionIndex){
    	return ExplanationSounds != null && ExplanationSounds.size() > 0 ? ExplanationSounds.get(segmentSectionIndex): null;
    }

    /**
     * Checks whether the hidden image array is missing.
     * @return True if hidden image array is null and false if not.
     */
    public boolean checkHiddenImages(){
        return _hiddenImages == null;
    }
    
    /**
     * Adds listeners to soundvibrate tags.
     * @param root The parser root used for retrieving data from the SoundVibrate portion of the lesson.
     */
    public void addSoundVibrateListeners(RootElement root){
    	// These listeners must be registered on the root before parsing starts, or the values keep
    	// their defaults. A non-numeric rate, strength or threshold throws NumberFormatException
    	// during the parse.
    	Element SoundVibrate = root.getChild("SoundVibrate");
		
		StartElementListener SoundVibrateStartTextListener = new StartElementListener(){
			@Override
			public void start(Attributes a) {
				if(a.getValue("rate") != null && !a.getValue("rate").isEmpty())
					_soundVibrationRate = Integer.parseInt(a.getValue("rate"));
				if(a.getValue("strength") != null && !a.getValue("strength").isEmpty())
					_soundVibrationStrength = Integer.parseInt(a.getValue("strength"));
				if(a.getValue("threshold") != null && !a.getValue("threshold").isEmpty())
					_soundVibrationThreshold = Float.valueOf(a.getValue("threshold"));
			}
		};
		
		SoundVibrate.setStartElementListener(SoundVibrateStartTextListener);
		
		EndTextElementListener SoundVibrateEndTextListener = new EndTextElementListener(){
			@Override
			public void end(String body) {
				// The element's text body is taken as the vibrate file path.
				_soundVibrateFilePath = body;
			}
		};
		
		SoundVibrate.setEndTextElementListener(SoundVibrateEndTextListener);
    }
    
    /**
     * Check to see if the SoundVibrate content exists. Saves processing time if it does not.
     * @return True if data has been successfully retrieved.
     */
    public boolean checkForSoundVibrateContent(){
    	// The threshold is not required here, and a rate or strength of 0 counts as present.
    	return _soundVibrationRate >= 0 && _soundVibrationStrength >= 0 && _soundVibrateFilePath != null;
    }
    
    /**
     * Gets the rate at which the lesson vibrates.
     * @return The sound vibration rate, or -1 if not set.
     */
    public int getSoundVibrationRate(){
    	return _soundVibrationRate;
    }
    
    /**
     * Gets the amplitude of the vibration of the phone when the lesson sound is played.
     * @return The sound vibration strength, or -1 if not set.
     */
    public int getSoundVibrationStrength(){
    	return _soundVibrationStrength;
    }

    /**
     * Gets getSoundVibrateFilePath value 
     * @return The file path <code>String</code>
     */
    public String getSoundVibrationPath(){
    	return _soundVibrateFilePath;
    }
    
    /**
     * Gets the sound threshold value at which the vibrator sound activates.
     * @return The sound vibration threshold, or -1 if not set.
     */
    public float getSoundVibrationThreshold(){
    	return _soundVibrationThreshold;
    }
    
    /**
     * Clears data from the arrays and removes the stream from memory.
     */
    protected void Deconstruct(){    	
    	// Release all lists, images-related components and any references.
        xmlUrl = null;
    	// A failed close is only logged, and the reference is dropped either way.
    	if (_localStream != null){
    		try { _localStream.close(); } 
    		catch (IOException e) { e.printStackTrace();}
    		_localStream = null;
    	}
    	
    	myContext = null;
        root = null;
        
    	if(_images != null){ 
    		_images.clear(); 
    		_images = null;
    	}
		if(_cuePoints != null){ 
			_cuePoints.clear(); 
			_cuePoints = null;
		}
		if(_hints != null){
			_hints.clear(); 
			_hints = null;
		}
    	// Inner lists are emptied before the outer list, so nothing held by a section stays
    	// reachable.
    	if(_hitImages != null){
    		for(int i = 0; i < _hitImages.size(); i++){
    			_hitImages.get(i).clear(); 	
				_hitImages.set(i,null);
    		}
    		_hitImages.clear(); 
    		_hitImages = null;
    	}
    	if(_hitColors != null){
    		for(int i = 0; i < _hitColors.size(); i++){
    			_hitColors.get(i).clear(); 	
    			_hitColors.set(i,null);
    		}
    		_hitColors.clear(); 
    		_hitColors = null;
    	}
    	if(ExplanationSounds != null){
    		for(int i = 0; i < ExplanationSounds.size(); i++){
    			ExplanationSounds.get(i).clear(); 	
    			ExplanationSounds.set(i,null);
    		}
    		ExplanationSounds.clear(); 
    		ExplanationSounds = null;
    	}
    	if(ExplanationText != null){
            for(int i = 0; i < ExplanationText.size(); i++){
                ExplanationText.get(i).clear();
                ExplanationText.set(i,null);
            }
            ExplanationText.clear();
            ExplanationText = null;
        }
    	if(_hiddenImages != null){
            for(int i = 0; i < _hiddenImages.size(); i++){
                _hiddenImages.get(i).clear();
                _hiddenImages.set(i,null);
            }
            _hiddenImages.clear();
            _hiddenImages = null;
        }
        if(_soundEffect != null){
            _soundEffect.clear();
            _soundEffect = null;
        }
    	// Bitmaps are handed to ImageUtil last, after all path and text lists are released.
    	ImageUtil.ReleaseArrayBitmapArray(_hiddenBitmaps);
    	ImageUtil.ReleaseArrayBitmapArray(_hitBitmaps);
    }
    
}
