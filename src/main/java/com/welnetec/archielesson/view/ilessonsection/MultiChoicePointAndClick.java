/*
 * Runs a point-and-click question over a video or a still image: parseData reads the PAC file, and
 * at the first cue point whose index is not 1, GetDataAtIndex loads the hit bitmap, hit colours,
 * hidden overlay images, correct colours and sounds. Each tap samples the hit bitmap, and the
 * colour found toggles the matching hidden image, keeping _hiddenImagesUsedMasks, mySelectedImages
 * and selectedCorrectCount in step. onSubmit compares that score with the number of correct
 * entries; a miss counts an attempt and clears the selection, while a match reveals the answers. A
 * match, or running out of attempts in training or debug, posts PauseToShowAnswers, which advances
 * the indices and resumes the video. removeMedia tears the shared state down.
 */
package com.welnetec.archielesson.view.ilessonsection;

import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.AIVColorMap;
import com.welnetec.archielesson.util.Global;
import com.welnetec.archielesson.util.xml.parser.PACParser;
import com.welnetec.archielesson.view.groupMode.GroupModeUserPreferencesUtil;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;
import com.welnetec.archielesson.view.ilessonsection.decorator.SubmitButtonFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class MultiChoicePointAndClick extends AbstractVideo implements View.OnTouchListener, ILessonSection {
	
	public boolean isTimedPAC = false;
	
	protected ArrayList<String> _selectSounds;
	protected ArrayList<String> _deselectSounds;
	/**
	 * One flag per hidden image, true while that image is selected, indexed in step with
	 * _hiddenImages and _hitColors.
	 */
	public ArrayList<Boolean> _hiddenImagesUsedMasks = null;
	// Keep track to make sure we have only retrieved the data once
	private boolean hasGotDataAtThisIndex = false;
	
	protected int _attempts = 0;
	protected int _maxAttempts = 3; //Will be set by parse
	protected int _remainingCorrectAnswers = 0;
	/**
	 * Overlay views keyed by hidden-image index, so unHighlightImage and onSubmit can find and
	 * remove the view for a given index.
	 */
	protected TreeMap<Integer, ImageView> mySelectedImages = null;
	protected ArrayList<String> mySelectedColors = null; 
	/**
	 * Net score of the current selection: plus one for each picked image whose hit colour is in
	 * the correct list, minus one for any other pick. Example: with two correct answers, picking
	 * both plus one wrong gives 1, which onSubmit treats as a miss.
	 */
	protected int selectedCorrectCount = 0;
	/**
	 * Set on the first ACTION_DOWN and cleared on ACTION_UP, so one press toggles at most one
	 * image.
	 */
	protected boolean isDown = false;
	protected boolean vibrateBool = true;
	/**
	 * Static, so every instance shares this reference; each method looks the fragment up by its
	 * tag before adding or removing it.
	 */
	protected static SubmitButtonFragment submit_fragment;
	/**
	 * Maps each parsed hit colour as an int to its index in _hitColors; if two entries hold the
	 * same colour, only the later index is kept.
	 */
	protected HashMap<Integer, Integer> availableHitColors = new HashMap<Integer, Integer>();
	
	/**
	 * Delay in milliseconds before PauseToShowAnswers runs, which leaves the revealed answers on
	 * screen.
	 */
	protected long pauseTime = 2000;
	
	protected Runnable PauseToShowAnswers = new Runnable() {

		@Override
		public void run() {
			ContinueInteraction();
		}};
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		parseData();
	}
	
	@Override
	public void parseData()
	{
		if(!isTimedPAC){
			try {
				myParser = new PACParser(_rootPath + _dataPath, _rootPath, this.getApplicationContext());
			} catch (IOException e) {
				// The activity finishes and returns here, before any field is read from a parser
				// that was never built.
				e.printStackTrace();
				finish();
				return;
			}
			((PACParser)myParser).parsePAC1();

			_videoPath = ((PACParser)myParser).GetVideo();
			_cuePoints = ((PACParser)myParser).GetCuePoints();
			_loopStart = ((PACParser)myParser)._loopStart;
			_incorrectMarkPath = ((PACParser)myParser).PACAttributes.get("incorrectMark");
	
			//check for image only pac
			if(!"".equals(_videoPath) && !"''".equals(_videoPath)){
				// A video path that is empty or the literal two-quote string marks an image-only
				// question, and the else branch adds the first parsed image instead.
				_videoPath = _rootPath + _videoPath;
			}
			else {
				AddImage(((PACParser)myParser).GetImages().get(0));
			}
			
			if(_cuePoints != null){
				_hasCuePoints = true;
			}
		}
	}
	
	/**
	 * Copies every per-question list for cIndex into inherited fields, with the parser index set
	 * before the getters that take no index are read. The explanation arrays are taken only when
	 * the parser's check methods return false.
	 */
	public void GetDataAtIndex(int cIndex)
	{
		myParser.setCurrentIndex(cIndex);
		_hitBitmaps = ((PACParser)myParser).GetHitBitmaps();
		_hitColors = ((PACParser)myParser).GetHitColors();
		_images = ((PACParser)myParser).GetImages();
		_soundEffect = myParser.getSoundEffectArray();
		_correctArray = ((PACParser)myParser).GetCorrectColors();
		if(!myParser.checkExplanationTextArrays()){
			ExplanationText = myParser.getExplanationTextArray(cIndex);
		}
		if(!myParser.checkExplanationSoundArrays()){
			ExplanationSounds = myParser.getExplanationSoundArray(cIndex);
		}
		_selectSounds = ((PACParser)myParser).SelectSounds.get(cIndex);
		_deselectSounds = ((PACParser)myParser).DeselectSounds.get(cIndex);
		
		// Integer.parseInt throws NumberFormatException if the attempts attribute is absent or not
		// a number, so each PAC file must carry it.
		_maxAttempts = Integer.parseInt(((PACParser)myParser).PACAttributes.get("attempts"));
		
		if(!(myParser.checkHiddenImages())){
			_hiddenImages = ((PACParser)myParser).GetHiddenImages();
		}
		_remainingCorrectAnswers = getRemaningCorrectCount();
		// Make sure the mask list has one unselected entry per hidden image
		if(_hiddenImagesUsedMasks == null)
		{
			// The list is built only while it is null, so later calls keep the earlier selection
			// flags until removeMedia nulls it.
			_hiddenImagesUsedMasks = new ArrayList<Boolean>();
			for(int i = 0; i < _hiddenImages.size(); i++)
			{
				_hiddenImagesUsedMasks.add(false);
			}
		}
		

		myMainLayout = (RelativeLayout) findViewById (R.id.mainLayout);
		// The button is added only when no fragment with this tag exists, so repeated calls do not
		// stack fragments. Example: with a 1280-wide main layout and a 200-wide menu fragment, x =
		// 1280 - 106 - 100 = 1074; with an 800-high layout, y = 800 - 78 - 10 = 712.
		if (getSupportFragmentManager().findFragmentByTag("submit_fragment") == null)
		{
			
			RelativeLayout mymenuFragment = (RelativeLayout) findViewById (R.id.menuFragment);
			submit_fragment = new SubmitButtonFragment();
			Bundle submitFragmentBundle = getIntent().getExtras();
			submitFragmentBundle.putInt("xcoord", (myMainLayout.getWidth()-106-(mymenuFragment.getWidth()/2)));
			submitFragmentBundle.putInt("ycoord", myMainLayout.getHeight()-78-10);
			submitFragmentBundle.putInt("buttonVisibility", 0);
			submit_fragment.setArguments(submitFragmentBundle);
			submit_fragment.init();
			getSupportFragmentManager().beginTransaction().add(submit_fragment, "submit_fragment").commit();
		}
		if(mySelectedImages == null)
		{
			mySelectedImages = new TreeMap<Integer, ImageView>();
			mySelectedColors = new ArrayList<String>();
		}
		
		// Drops the first hidden image, shifting every remaining image down one index; only one
		// entry is removed per call, however large the gap.
		if(_hitColors.size() < _hiddenImages.size())
			_hiddenImages.remove(0);
		
	}
	
	/**
	 * Both the cue point index and the question index move on by one before the inherited video
	 * playback resumes.
	 */
	private void ContinueInteraction()
	{
		_cuePointIndex++;
		_currentIndex = _currentIndex + 1;
		super.ContinueVideo();
	}
	
	// Counts the entries of the correct array that are not "0"
	private int GetCorrectArrayCount() 
	{
		int count = 0;
		for (String s : _correctArray) 
		{
			if (!s.equalsIgnoreCase("0"))
				count++;
		}
		return count;
	}

	/**
	 * Turns the touch stream into single taps: only the first ACTION_DOWN after an ACTION_UP
	 * reaches CheckDown, and move events are ignored.
	 */
	public void PACTouch(MotionEvent event)
	{
		// If the down event has not already occurred
		if ((event.getAction() == MotionEvent.ACTION_DOWN) && !isDown)
		{
			CheckDown(event);
			isDown = true;
		}
		// If the up event has occurred
		if ((event.getAction() == MotionEvent.ACTION_UP))
		{
			isDown = false;	
		}	
	}

	/**
	 * At index 1 only the hidden images are removed. At any other index the base handling runs,
	 * and on the first such cue point the touch listener is attached, the question data loaded,
	 * the colour map built and the submit button shown. Nothing in this class clears
	 * hasGotDataAtThisIndex.
	 */
	@Override
	protected void onCuePoint()
	{
		if(_currentIndex != 1)
		{
			super.onCuePoint();
			if(!hasGotDataAtThisIndex){
				mPreview.setOnTouchListener(this);
				GetDataAtIndex(_currentIndex);
				setAvailableHitColors();
				hasGotDataAtThisIndex = true;
				submit_fragment.SetVisibility((0));
			}
			// Records the index being looped and re-attaches the touch listener, which onSubmit
			// and IncorrectClick set to null.
			if(_loopIndex != _currentIndex)
			{
				_loopIndex = _currentIndex;
				mPreview.setOnTouchListener(this);
			}
			if(_currentIndex == 0){
				TestAutoHelpMessage();
			}
		}
		else
		{
			RemoveHiddenImages();
		}
	}
	
	/**
	 * Stores the seen flag under a key built from the package and current username, the same key
	 * SeenInstructionsForThisType reads.
	 */
	public void ShowHelpPopup() {
		ShowMessage(getHelpText());
		homepageProgressUtil.setBool("POINT_AND_CLICK_INSTRUCTIONS_BOOL"+"/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), true);

	}
	
	public String getHelpText()
	{
		return ("Select the correct answer to the question by choosing the answer(s).  " +
				"You may select or unselect an option by tapping it with your finger. " +
				"Press the Submit button to check your answers.");
	}

	public Boolean SeenInstructionsForThisType()
	{
		return homepageProgressUtil.getBool("POINT_AND_CLICK_INSTRUCTIONS_BOOL"+"/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString());
	}
	
	/**
	 * Returning true consumes the event, so the view keeps delivering the rest of the gesture
	 * here.
	 */
	public boolean onTouch(View v, MotionEvent event) 
	{
		super.onTouch(v, event);
		PACTouch(event);
		return true;
	}
	
	/**
	 * Samples the first hit bitmap at the raw touch point, scaled by the main layout's size, and
	 * toggles the hidden image whose colour matches. An exact key match is tried first; otherwise
	 * entries are scanned with safeCompareColor and the first match wins, with HashMap order
	 * deciding between several matches. Transparent pixels and unmatched colours do nothing.
	 */
	public void CheckDown(MotionEvent event)
	{
		myMainLayout = (RelativeLayout) findViewById (R.id.mainLayout);
		int myColor = AIVColorMap.GetColor(_hitBitmaps.get(0), (int)event.getRawX(), (int)event.getRawY(), myMainLayout.getWidth(), myMainLayout.getHeight());

		if (myColor != android.graphics.Color.TRANSPARENT)
		{
			if(availableHitColors.containsKey(myColor)){
				if(_hiddenImagesUsedMasks.get(availableHitColors.get(myColor)) == true){
					unHighlightImage(availableHitColors.get(myColor));
	    		}else{
	    			HighlightHiddenImage(availableHitColors.get(myColor));
	    		}
			}else{
			    for (Map.Entry<Integer, Integer> mColorInt : availableHitColors.entrySet()) {
			    	if(AIVColorMap.safeCompareColor(mColorInt.getKey(), myColor)){
			    		if(_hiddenImagesUsedMasks.get(mColorInt.getValue()) == true){
			    			unHighlightImage(mColorInt.getValue());
			    		}else{
			    			HighlightHiddenImage(mColorInt.getValue());
			    		}	
			    		return;
			    	}
			    }
			}
		}
	}
	
	public void CheckRelease(MotionEvent event)
	{	
	}
	
	@Override
	public void CorrectColor(int id)
	{
        // throw away since not used here
	}
	
	private void IncorrectClick(int index)
	{
		if(vibrateBool){
			// Vibration grows with failed attempts, e.g. after a second miss Vibrate gets 2 * 50 =
			// 100.
			Vibrate((_attempts*50));
		}
		String text = "";
		// Outside training and debug this branch is always taken, so no answers are revealed here.
		// In training with 3 attempts allowed, misses 1 and 2 show "Incorrect. (1 of 3)" and "(2
		// of 3)", and the third reaches the reveal branch; debug shows nothing below the limit.
		if ((!mode.equalsIgnoreCase("training") && !mode.equalsIgnoreCase("debug")) || _attempts < _maxAttempts){
			if(mode.equalsIgnoreCase("training")){
				text = "Incorrect. (" + Integer.toString(_attempts) + " of " + Integer.toString(_maxAttempts) + ")";
			    Toast msg = Toast.makeText(myContext, text, Toast.LENGTH_SHORT);
			    msg.show();
			}
		}else{
			mPreview.setOnTouchListener(null);
			ShowAllHiddenImages();
			if (getSupportFragmentManager().findFragmentByTag("submit_fragment") != null)
			{
				getSupportFragmentManager().beginTransaction().remove(submit_fragment).commit();
			}
			text = "Incorrect. The correct answer will be indicated.";
		    Toast msg = Toast.makeText(myContext, text, Toast.LENGTH_SHORT);
		    msg.show();
		    mHandler.postDelayed(PauseToShowAnswers, pauseTime);
		}
		
	}
	
	protected void ShowAllHiddenImages()
	{
		for(int i = 0; i < _hiddenImages.size(); i++){
			CheckHiddenImage(i);
		}
	}
	
	protected int getRemaningCorrectCount(){
		int remaining = 0;
		for (String s : _correctArray) {
			if (!s.equalsIgnoreCase("0"))
				remaining++;
		}
		return remaining;
	}

	/**
	 * Acts only on an unselected index: it adds a tinted, semi-transparent overlay, marks the
	 * image selected, stores the view, scores the pick and plays its select sound. The score
	 * changes even when no overlay could be added.
	 */
	public void HighlightHiddenImage(int index)
	{
		if(_hiddenImagesUsedMasks.get(index) == false)
		{
			// A 4x5 ColorMatrix: each colour row sums all four channels times 2 plus an offset of
			// 100, brightening the overlay, and the last row keeps alpha unchanged.
			float [] mat = new float[] {2,2,2,2,100,2,2,2,2,100,2,2,2,2,100,0,0,0,1,0};
			ColorMatrix cm = new ColorMatrix();
		    cm.set(mat);

		    ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		            
		    // Create an add an image to the layout
		    if(_hiddenImages != null && index < _hiddenImages.size() && _hiddenImages.get(index) != null){
		    	ImageView mySelectedImage = AddImage(_hiddenImages.get(index));
		    	_hiddenImagesUsedMasks.set(index, true);
		    	mySelectedImage.setColorFilter(f);
		    	// API 13 and later get alpha 100, API 12 gets 120, and older levels get 160.
		    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
		    		mySelectedImage.setAlpha(100);
		        }else if(Build.VERSION.SDK_INT == 12){
		        	mySelectedImage.setAlpha(120);
		        }
		        else {
		        	mySelectedImage.setAlpha(160);
		        }
		    	mySelectedImages.put(index, mySelectedImage);
		    }
			if(_correctArray.contains(_hitColors.get(index))){
				//correct
				selectedCorrectCount++;
			}else{
				//incorrect
				selectedCorrectCount--;
			}
			
			Vibrate(30);
			if(_selectSounds.size() > 0){
				playSound(_selectSounds.get(index));
			}
		}
	}
	
	/**
	 * Reverses HighlightHiddenImage for a selected index and undoes its score change; the view
	 * stays in mySelectedImages until onSubmit or removeMedia clears it.
	 */
	private void unHighlightImage(int index)
	{
		if(_hiddenImagesUsedMasks.get(index) == true)
		{
			_hiddenImagesUsedMasks.set(index, false);
			if(mySelectedImages.get(index) != null){
		    	mySelectedImages.get(index).setColorFilter(null);
		    	myMainLayout.removeView(mySelectedImages.get(index));
		    }
			
		    if(_correctArray.contains(_hitColors.get(index))){
		    	selectedCorrectCount--;
		    	}else{
		    	selectedCorrectCount++;
		    }
		    
		    //vibrate
		    Vibrate(30);
		    //sound
			if(_deselectSounds.size() > 0){
				playSound(_deselectSounds.get(index));
			}
		}
	}
	
	/**
	 * Each hit colour string loses its first two characters and gains a "#", so "0xFF00FF00"
	 * becomes "#FF00FF00"; Color.parseColor throws IllegalArgumentException for a string it
	 * rejects.
	 */
	private void setAvailableHitColors()
	{
		availableHitColors.clear();
		availableHitColors = new HashMap<Integer, Integer>(_hitColors.size());

		for(int i = 0; i < _hitColors.size(); i++)
		{
			//Format color correctly
			String mColor = "#" + _hitColors.get(i).substring(2);
			int mColorInt = Color.parseColor(mColor);
			//Store color and its index.
			availableHitColors.put(mColorInt, i);
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) 
	{	//Clean up objects
		removeMedia();
		super.onCompletion(mediaPlayer);	
		super.ReleaseVideoPlayer();
	}
	
	@Override
	public void SkipForward()
	{
		removeMedia();
		super.SkipForward();	
	}
	
	@Override
	public void GoBack()
	{
		removeMedia();
		super.GoBack();
	}
	
	/**
	 * Called from completion, skip, back and onDestroy, so it can run more than once; each step
	 * checks for the fragment or a non-null field first.
	 */
	@Override
	public void removeMedia(){
		if (getSupportFragmentManager().findFragmentByTag("submit_fragment") != null)
		{
			getSupportFragmentManager().beginTransaction().remove(submit_fragment).commit();
		}
		
		//Clean up objects
		super.removeMedia();
		
		if(myParser != null){
			((PACParser)myParser).Deconstruct();
			myParser = null;
		}
		if(_hiddenImagesUsedMasks != null){
			_hiddenImagesUsedMasks.clear();
			_hiddenImagesUsedMasks = null;
		}
		if(mySelectedImages != null){
			mySelectedImages.clear();
			mySelectedImages = null;
		}
		if(mySelectedColors != null){
			mySelectedColors.clear();
			mySelectedColors = null;
		}
		if(availableHitColors != null){
			availableHitColors.clear();
			availableHitColors = null;
		}
		if(_selectSounds != null){
			_selectSounds.clear();
			_selectSounds = null;
		}
		if(_deselectSounds != null){
			_deselectSounds.clear();
			_deselectSounds = null;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancels a pending PauseToShowAnswers so it cannot advance the lesson after the activity
		// is destroyed.
		mHandler.removeCallbacks(PauseToShowAnswers);
		removeMedia();
	}
	
	
	/**
	 * Every overlay is taken off the layout before scoring. A miss counts an attempt, resets the
	 * score and flags, shows the incorrect explanation if present, and in testing mode moves
	 * straight on; IncorrectClick then decides on the reveal. A match reveals every answer, plays
	 * the correct sound, and shows the explanation or "Correct".
	 */
	@Override
	public void onSubmit() {
		setAvailableHitColors();
		for (ImageView i : mySelectedImages.values()) {
			if (i != null) {
				i.setColorFilter(null);
				i.setAlpha(255);
				myMainLayout.removeView(i);
			}
		}

		if(selectedCorrectCount != GetCorrectArrayCount()){
			_attempts++;
			selectedCorrectCount = 0;
			if(ExplanationText.get(INCORRECT_EXPLANATION_INDEX) != null && !ExplanationText.get(INCORRECT_EXPLANATION_INDEX).equals("")){
				showToast(ExplanationText.get(INCORRECT_EXPLANATION_INDEX));
			}
			for (int i = 0; i < _hiddenImages.size(); i++) {
				_hiddenImagesUsedMasks.set(i, false);
				mySelectedImages.remove(i);
			}

			// If we're in testing mode, we move onto the next question and changes aren't persistent
			if(mode.equalsIgnoreCase("testing")){
				mPreview.setOnTouchListener(null);
				ContinueInteraction();
			}
		
			IncorrectClick(0);
		}else{
			// correct answer from here on
			if (getSupportFragmentManager().findFragmentByTag("submit_fragment") != null)
			{
				getSupportFragmentManager().beginTransaction().remove(submit_fragment).commit();
			}
			
			mPreview.setOnTouchListener(null);
			ShowAllHiddenImages();
			
			String musicPath = "android.resource://" + getString(R.string.package_path)+ "/raw/correctsound";
			playSound(musicPath);

			if(ExplanationText.get(CORRECT_EXPLANATION_INDEX) != null && !ExplanationText.get(CORRECT_EXPLANATION_INDEX).equals("")){
				showToast(ExplanationText.get(CORRECT_EXPLANATION_INDEX));
			}
			else{
				showToast("Correct");
			}
			
			if(mode.equalsIgnoreCase("testing")){
				for (ImageView i : mySelectedImages.values()) {
					if (i != null) {
						myMainLayout.removeView(i);
					}
				}
				//Check if user passed first attempt
				if(_attempts == 0){
					// Testing mode marks the intent only while _attempts is still 0, that is, when
					// no submit has failed.
					m_intent.putExtra("passed", "passed");
				}
			}
			mHandler.postDelayed(PauseToShowAnswers, pauseTime);
		}
	}

}
