/*
 * Runs a point-and-click lesson section on top of a video. parseData builds a PACParser, reads the
 * video path, cue points and attributes, and loads the data for index 0. Each cue point loads that
 * index's answer data once and makes this class the touch listener. A press goes through onTouch
 * and PACTouch to CheckDown, which tests every open answer. CorrectColor and IncorrectClick then
 * share _attempts, _correctArray and the hidden-image mask, and they clear hasGotDataAtThisIndex
 * so the next cue point reloads its data.
 */
package com.welnetec.archielesson.view.ilessonsection;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.Global;
import com.welnetec.archielesson.util.xml.parser.PACParser;
import com.welnetec.archielesson.view.groupMode.GroupModeUserPreferencesUtil;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;

import java.io.IOException;
import java.util.ArrayList;

public class PointAndClick  extends AbstractVideo implements View.OnTouchListener, ILessonSection {
	
	public boolean isTimedPAC = false;
	protected boolean addedFirstHiddenImage = false;
	public Spinner spinner;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parseData();
	}

	@Override
	public void parseData(){
		// When isTimedPAC is true nothing is parsed here.
		if(this.isTimedPAC == false){
			try {
				myParser = new PACParser(_rootPath + _dataPath, _rootPath, getApplicationContext());
			} catch (IOException e) {
				e.printStackTrace();
				// If the parser cannot be built the activity closes, and the return keeps the null
				// parser from being used below.
				finish();
				return;
			}
			
			((PACParser)myParser).parsePAC1();
			
			_videoPath = ((PACParser)myParser).GetVideo();
			_cuePoints = ((PACParser)myParser).GetCuePoints();
			_incorrectMarkPath = ((PACParser)myParser).PACAttributes.get("incorrectMark");
			_keepHiddenImages = Boolean.parseBoolean(((PACParser)myParser).PACAttributes.get("keepHiddenImage"));
			// Index 0 is loaded first so that _images is filled before the no-video branch shows
			// its first entry.
			GetDataAtIndex(0);
			// A path of "" or "''" counts as no video, and the first image is shown instead; any
			// other path is made absolute with _rootPath.
			if(!"".equals(_videoPath) && !"''".equals(_videoPath))
				_videoPath = _rootPath + _videoPath;
			else
				AddImage(_images.get(0));
			
			if(_cuePoints !=null){
				_hasCuePoints = true;	
			}
		}

	}
	
	
	protected int _attempts = 0;
	/**
	 * The default of 3 is replaced by the "attempts" attribute in GetDataAtIndex, and
	 * Integer.parseInt throws if that attribute is not a number.
	 */
	protected int _maxAttempts = 3;
	protected int _remainingCorrectAnswers = 0;	// this is set in GetDataAtIndex()
	
	/**
	 * Points the parser at cIndex and copies that index's arrays into the section.
	 * _remainingCorrectAnswers is computed last because it counts the _correctArray that was just
	 * loaded.
	 */
	protected void GetDataAtIndex(int cIndex)
	{
		myParser.setCurrentIndex(cIndex);
		_hitBitmaps = ((PACParser)myParser).GetHitBitmaps();
		_hitColors = ((PACParser)myParser).GetHitColors();
		_images = ((PACParser)myParser).GetImages();
		_soundEffect = myParser.getSoundEffectArray();
		_correctArray  = ((PACParser)myParser).GetCorrectColors();
		_maxAttempts = Integer.parseInt(((PACParser)myParser).PACAttributes.get("attempts"));
		_loopStart = ((PACParser)myParser)._loopStart;

		if(((PACParser)myParser).CompletionSounds!=null)
			CompletionSounds = ((PACParser)myParser).CompletionSounds.get(_currentIndex);
		if(!myParser.checkExplanationTextArrays())
			ExplanationText = myParser.getExplanationTextArray(cIndex);
		if(!myParser.checkExplanationSoundArrays())
			ExplanationSounds = myParser.getExplanationSoundArray(cIndex);
		if(mode.equals("testing"))
		{
			// In testing mode the attempt limit is zero, so IncorrectClick treats the first miss
			// as a failure.
			_maxAttempts = 0;
		}
		if(!myParser.checkHiddenImages())
			_hiddenImages = ((PACParser)myParser).GetHiddenImages();
		
		_remainingCorrectAnswers = getRemaningCorrectCount();
		
	}
		
	
	/**
	 * A press marks the incorrect X for display and runs CheckDown. A release goes to
	 * CheckRelease, which does nothing here, and other actions are ignored.
	 */
	public void PACTouch(MotionEvent event){
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			_showIncorrectX = true;
			CheckDown(event);
		}
		else if(event.getAction() == MotionEvent.ACTION_UP)
			CheckRelease(event);
	}

	/**
	 * Cleared once an index is finished, so the next onCuePoint loads data for the new
	 * _currentIndex.
	 */
	protected boolean hasGotDataAtThisIndex = false;
	@Override
	protected void onCuePoint(){
		super.onCuePoint();
		
		if(!hasGotDataAtThisIndex)
		{
			mPreview.setOnTouchListener(this);
			GetDataAtIndex(_currentIndex);
			hasGotDataAtThisIndex = true;
		}
		// The touch listener is attached again whenever the cue-point index changes.
		if(_loopIndex != _currentIndex)
		{
			_loopIndex = _currentIndex;
			mPreview.setOnTouchListener(this);	
		}	
		
		if(_currentIndex == 0)
		{
			// The first hidden image is added only once, at index 0, and it also forwards touches
			// to this class.
			if(!addedFirstHiddenImage && _hiddenImages != null && _hiddenImages.size() > 0)
			{
				if(_hiddenImages.get(0)!=null)
				{
					super.AddImage(_hiddenImages.get(0)).setOnTouchListener(this);
					addedFirstHiddenImage = true;
				}
			}
		}
	}
	

	@Override
	public void ShowHelpPopup()
	{
		ShowMessage(getHelpText());
		// Uses the same key as SeenInstructionsForThisType, made of the package name and the
		// username, so the two strings must stay identical.
		homepageProgressUtil.setBool("POINT_AND_CLICK_INSTRUCTIONS_BOOL/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), true);
	}

	@Override
	public String getHelpText()
	{
		return "Select the correct answer to the question by tapping the answer on screen.";
	}

	@Override
	public Boolean SeenInstructionsForThisType()
	{ 
		return homepageProgressUtil.getBool("POINT_AND_CLICK_INSTRUCTIONS_BOOL/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString());		
	}
	

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		super.onTouch(v, event);
		this.PACTouch(event);
		// Always consumes the touch, so the press is handled as a tap attempt.
		return true;
	}
    
    protected void CheckDown(MotionEvent event)
    {
		// Every press costs one attempt, and IncorrectClick may give it back.
		_attempts++;
	    vibrateBool = true;
	    boolean anyCorrect = false;
	    for(String correctColor: _correctArray)
	    {
	    	// An entry of "0" is an answer already found, so it is skipped. For ["0","A","B"],
	    	// only indexes 1 and 2 are checked. indexOf returns the first match, so two equal
	    	// strings would both check the first index.
	    	if(!correctColor.equals("0"))
		    	{
		    		boolean wasCorrect = CheckColor(event, _correctArray.indexOf(correctColor));
		    		if(wasCorrect)anyCorrect = true;
		    		if(wasCorrect)vibrateBool = false; // Don't vibrate if the touch was on a correct selection
		    		if(wasCorrect && mode.equals("testing") && _attempts <= 1)
		    			m_intent.putExtra("passed", "passed");
		    	}	
	    }

	    
	    
	    if(!anyCorrect)
	    {
	    	IncorrectClick(0);
	    	// In testing mode with exactly two entries in _correctArray, a miss also ends the
	    	// video through onCompletion.
	    	if(mode.equals("testing") && _correctArray.size() == 2){
	    		this.onCompletion(_myMP);
	    	}
	    }
    }
    
	@Override
	public void CorrectColor(int id)
    {
    	// Writing "0" marks this answer as found, which getRemaningCorrectCount and CheckDown both
    	// rely on.
    	_correctArray.set(id, "0");
    	Boolean allCorrect = true;
    	for(int c = 0; c<_correctArray.size(); c++)
    	{
    		if(_correctArray.get(c) != "0")
    			allCorrect = false;
    	}
    	Toast msg = null;
    	// With no explanation text the toast says "Correct", "skip" shows no toast, and any other
    	// text is shown in a long toast.
    	if(ExplanationText == null || "".equals(ExplanationText.get(id)))
    	{
    		msg=Toast.makeText(myContext, "Correct", Toast.LENGTH_SHORT);	
    	}
    	else
    	{
    		if(ExplanationText.get(id).equals("skip"))
    		{
    			msg = null;
    		}
    		else
    		{
    			msg=Toast.makeText(myContext, ExplanationText.get(id), Toast.LENGTH_LONG);
    		}
    	}
   		if(msg!=null)
   			msg.show();
    	
    	if(allCorrect)
    	{
    		// If theres more cuepoints and we're not on the last cuepoint
        	if(_cuePoints.length > 1 && _currentIndex != _cuePoints.length - 1){
        		// Resetting these flags lets the next cue point reload its data, rebuild the
        		// hidden-image mask and count attempts from zero.
        		hasGotDataAtThisIndex = false;
        		_hiddenImagesUsedMasks = null;
        		_attempts = 0;
        	}
        	
        	if(incorrectMark!=null && myMainLayout.indexOfChild(incorrectMark)!=-1)
    			myMainLayout.removeView(incorrectMark);
    		if(CompletionSounds != null && _currentIndex < CompletionSounds.size())
    		{
    			playSound(CompletionSounds.get(_currentIndex));
    			// The completion sound takes the place of the single-answer sound.
    			correctSoundBool = false;
    		}
    		super.CorrectColor(id);
    	}
    	else
    	{
    		// After a partial success the misses are counted fresh for the answers that remain.
    		_attempts = 0;
    		if(correctSoundBool)
    			playSound("android.resource://" + getString(R.string.package_path) + "/raw/correctsound");
    	}
    }
    
    protected void IncorrectClick(int index){
    	   		
    	ArrayList<Boolean> correctArray = ((PACParser)myParser).GetCorrectAnswerArray(_currentIndex);	//Side-stepping OOP for the sake of an edge-case (wrong-colour)
    	boolean hasIncorrectAnswer = false;
    	// hasIncorrectAnswer is true if any answer at this index is marked false.
    	for (int i=0;i<correctArray.size();i++)
    	{
    		if (correctArray.get(i) == false)
    		{
    			hasIncorrectAnswer = true;
    		}
    	}
    	    	
    	// A press that selects no colour at an index with incorrect answers does not use up an
    	// attempt.
    	if(colorSelected == 0 && hasIncorrectAnswer)	//The wrong colour was fired
    	{
    		_attempts--; //Give the attempt back
    	}
    	else
        {
	    	if(vibrateBool) //Only true if you haven't tapped the correct area before as well
	    		Vibrate(50);
	    	// Testing fails on the first miss, while training and debug fail once _attempts
	    	// reaches _maxAttempts. With a maximum of 3, the third miss reveals the answers and
	    	// advances through super.CorrectColor(0).
	    	if(mode.equalsIgnoreCase("testing") || 
	    				((mode.equalsIgnoreCase("training") || mode.equalsIgnoreCase("debug")) && (_attempts >= _maxAttempts)))
	    	{
	    		ShowAllHiddenImages();
	    		correctSoundBool = false;
	    		hasGotDataAtThisIndex = false;	// Sets it to reinsert hidden images on a resume
	    		_hiddenImagesUsedMasks = null;
	    		super.CorrectColor(0); //In order to advance the media, even though they've failed
	    		Toast msg = Toast.makeText(myContext, "Incorrect. The correct answer will be indicated.", Toast.LENGTH_SHORT);
	        	msg.show();
	    		_attempts = 0;
	    	}
	    	else if(mode.equalsIgnoreCase("training")){
		    	Toast msg = null;
	    		// Below the limit, training shows "Incorrect. (1 of 3). " plus the explanation
	    		// when one exists. With no explanation, the count is shown only when at most one
	    		// answer is left.
	    		if(ExplanationText != null && _incorrectId > -1 && _incorrectId < ExplanationText.size() && !ExplanationText.get(_incorrectId).equals("")){
	    			msg=Toast.makeText(myContext, "Incorrect. ("+ Integer.toString(_attempts) + " of " + Integer.toString(_maxAttempts) + "). " + ExplanationText.get(_incorrectId), Toast.LENGTH_LONG);	
	    			msg.setGravity(Gravity.CENTER, 0, 0);
	    		}else if(_remainingCorrectAnswers <= 1){
		    		msg = Toast.makeText(myContext, "Incorrect. ("+ Integer.toString(_attempts) + " of " + Integer.toString(_maxAttempts) + ")", Toast.LENGTH_SHORT);
		    	}
	    		if(msg != null)
		    	msg.show();
	    	}
	    	
    	}
    }
    
    /**
     * Reveals every hidden image through CheckHiddenImage, whose mask stops an image from being
     * revealed twice.
     */
    protected void ShowAllHiddenImages()
    {	
    	for(int i = 0; i < _hiddenImages.size(); i ++)
    	{
    		CheckHiddenImage(i);	// Just repurposing this. Check is instead not needed.
    	}
    }
    
    /**
     * Counts the entries that are not "0". For ["0","A","B"] it returns 2.
     */
    protected int getRemaningCorrectCount()
    {
    	int remaining = 0;
    	
    	for (String s: _correctArray)
    	{
			if (!s.equalsIgnoreCase("0"))
				remaining += 1;	//Incrementing the counter if the index of the string isn't "0"
    	}
    	return remaining;
    }
    
    /**
     * Holds one flag per hidden image. It is built on first use and set to null when an index
     * finishes or media is removed, so the next index starts fresh.
     */
    public ArrayList<Boolean> _hiddenImagesUsedMasks = null;
    @Override
    public void CheckHiddenImage(int index){
    	if(_hiddenImagesUsedMasks == null)
    	{
    		_hiddenImagesUsedMasks = new ArrayList<Boolean>();
    		for(int i = 0; i < _hiddenImages.size(); i ++)
    			_hiddenImagesUsedMasks.add(false);
    	}
    	
    	// Each hidden image reaches the superclass only once in the life of the mask.
    	if(!_hiddenImagesUsedMasks.get(index))
    	{
    		_hiddenImagesUsedMasks.set(index, true);
    		super.CheckHiddenImage(index);
    	}
	}
    
    protected void CheckRelease(MotionEvent event)
    {
    }
	
	@Override
	 public void onCompletion(MediaPlayer mp) {	//This is a completion of the video
		// Local state and the parser are released before the superclass completes and before the
		// video player is released.
		removeMedia();
		super.onCompletion(mp);
		super.ReleaseVideoPlayer();
	 }

	@Override
	public void onSubmit(){}

	
	@Override
	public void removeMedia(){
		super.removeMedia();
		if(_hiddenImagesUsedMasks!=null){
			_hiddenImagesUsedMasks.clear();
			_hiddenImagesUsedMasks = null;
		}
		if(myParser!=null){
			((PACParser)myParser).Deconstruct();
			// Setting the parser to null makes repeated calls skip Deconstruct. Any later
			// GetDataAtIndex call would fail until parseData runs again.
			myParser=null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
