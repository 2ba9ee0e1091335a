package com.welnetec.archielesson.view.ilessonsection;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.AIVColorMap;
import com.welnetec.archielesson.util.Global;
import com.welnetec.archielesson.util.SoundVibrateUtil;
import com.welnetec.archielesson.util.VideoUtil;
import com.welnetec.archielesson.util.xml.parser.MultiVideoPlayerParser;

import java.io.IOException;
import java.util.ArrayList;

public class MultiVideoPlayer extends PointAndClick implements View.OnTouchListener, ILessonSection {
	protected boolean hasGotDataAtThisIndex = false;

	private ArrayList<String> _incorrectArray;
	private boolean _correctAnswer = false;
	private ArrayList<String> _imagePaths;
	
	private ArrayList<String> _recapImagePaths;
	private ArrayList<Integer> _recapImageIndices;
	private ArrayList<String> _currentNextVideoList;
	private int _clickId = 0;

	private ArrayList<ArrayList<String>> _actions;
	private ArrayList<ArrayList<String>> _iconPaths;
	private boolean _showingReport; // True while the recap report is shown, set to false again once the stage replays
	private boolean _showingMVPVideo;
	private int _reportIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_actions = new ArrayList<ArrayList<String>>();
		_iconPaths = new ArrayList<ArrayList<String>>();
		_showingReport = false;
		_showingMVPVideo = false; // Set while the video for a clicked answer is playing
		_reportIndex = 0; // Index of the actions and icons that are shown in the report

		parseData();
	}

	@Override
	public void parseData() {
		try {
			myParser = new MultiVideoPlayerParser(_rootPath + _dataPath, _rootPath, getApplicationContext());
		} catch (IOException e) {
			e.printStackTrace();
			finish();
			return;
		}
		((MultiVideoPlayerParser) myParser).parseMultiVideoPlayer();
		_videoPath = ((MultiVideoPlayerParser) myParser).GetVideo();
		_cuePoints = ((MultiVideoPlayerParser) myParser).GetCuePoints();
		_imagePaths = ((MultiVideoPlayerParser) myParser).getImagePaths();
		_recapImagePaths = ((MultiVideoPlayerParser) myParser).getHiddenImagePaths();
		_incorrectMarkPath = ((MultiVideoPlayerParser) myParser).getMultiVideoPlayerAttributes().get("incorrectMark");
		
		if (("".equals(_videoPath)) || ("''".equals(_videoPath))) {
			AddImage(((MultiVideoPlayerParser) myParser).GetImages().get(0));
		} else {
			// A non-empty video path is taken as relative to the root path.
			_videoPath = _rootPath + _videoPath;
		}	
		
		// Cue timing is used only when the parser returned cue points.
		if (_cuePoints != null) {
			_hasCuePoints = true;
		}
	}

	@Override
	protected void GetDataAtIndex(int cIndex) {
		myParser.setCurrentIndex(cIndex);
		_hitColors = ((MultiVideoPlayerParser) myParser).GetHitColors();
		_images = ((MultiVideoPlayerParser) myParser).GetImages();
		_correctArray = ((MultiVideoPlayerParser) myParser).GetCorrectColors();
		_incorrectArray = ((MultiVideoPlayerParser) myParser).getIncorrectColors();
		_currentNextVideoList = ((MultiVideoPlayerParser) myParser).getNextVideoPaths();
		_hitBitmaps = ((MultiVideoPlayerParser) myParser).getHitBitmaps();
		_recapImageIndices = ((MultiVideoPlayerParser) myParser).getRecapImageIndices();
		// Hidden images are loaded only when checkHiddenImages returns false.
		if (!myParser.checkHiddenImages()) {
			_hiddenImages = ((MultiVideoPlayerParser) myParser).getHiddenImages(cIndex);
		}
		
		// Throws NumberFormatException if the attempts attribute is missing or not a number.
		// Testing mode then overrides it with 0.
		_maxAttempts = Integer.parseInt(((MultiVideoPlayerParser) myParser).getMultiVideoPlayerAttributes().get("attempts"));
		
		_loopStart = ((MultiVideoPlayerParser) myParser).GetLoopStart();
		
		if (mode.equals("testing")) {
			_maxAttempts = 0;
		}
	}

	@Override
	public void PACTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			_showIncorrectX = true;
			CheckDown(event);
		}
	}
	
	@Override
	protected void onCuePoint() {
		if (!hasGotDataAtThisIndex) {
			// Runs once per cue index: it re-enables touch, loads that index's hit data and opens
			// an empty recap list, so _actions and _iconPaths hold one entry per reached index
			// before any click calls get(_currentIndex). CorrectColor clears the flag, so the next
			// cue point loads the next index.
			mPreview.setOnTouchListener(this);
			GetDataAtIndex(_currentIndex);
			hasGotDataAtThisIndex = true;
			_actions.add(new ArrayList<String>());
			_iconPaths.add(new ArrayList<String>());
		}
		super.onCuePoint();
	}
	
	@Override
	public String getHelpText() {
		return "Select an answer and view the video that results from taking this action.";
	}

	@Override
	protected void CheckDown(MotionEvent event) {
		// Counted before checking, so the first tap is attempt 1.
		_attempts++;
		vibrateBool = true;
		boolean wasCorrect = false;
		// Run through the list of correct colors and check if they match to the color of the object we interacted with
		
		for (String hc: _correctArray) {
			if (!hc.equals("0")) {
				// If the color matches, run the methods (CheckHiddenImage, IncorrectClick, CorrectColor) that correspond 
				// to that correct hit color for this layer
				wasCorrect = CheckColor(event, _correctArray.indexOf(hc));
				if (wasCorrect) {
					// Correct hit colors need to prevent vibration
					vibrateBool = false;
				}
				// Testing mode marks the stage passed only if a correct color is hit on the first
				// attempt.
				if (wasCorrect && mode.equals("testing") && _attempts <= 1) {
					m_intent.putExtra("passed", "passed");
				}
				if (wasCorrect) {
					break;
				}
			}
		}
		
		// Incorrect colors are checked only when no correct color matched.
		if (!wasCorrect) {
			for (String ic: _incorrectArray) {
				if (!ic.equals("0")) {
					if (CheckColor(event, _incorrectArray.indexOf(ic))) {
						vibrateBool = false;
					} 
				} 
			}	
		}
	} 

	@Override
	protected boolean CheckColorForCorrect(int x, int y, int indexToStartAt, MotionEvent event, boolean checkAll) {
		boolean anyCorrect = false;
		myMainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		int colorSelected = AIVColorMap.GetColor(_hitBitmaps.get(0), x, y, myMainLayout.getWidth(), myMainLayout.getHeight());
		this.colorSelected = colorSelected;

		String tempIncorrectColor;
		// A missing index, an out-of-range index or a "0" entry falls back to a fixed color, so
		// parseColor always gets a valid string.
		if ((indexToStartAt == -1) || (indexToStartAt >= _incorrectArray.size()) || (_incorrectArray.get(indexToStartAt).equals("0"))) {
			tempIncorrectColor = "#00000f";
		}
		else {
			// Drops the first two characters of the stored value and adds '#', so "0x33CC99"
			// becomes "#33CC99" for Color.parseColor.
			tempIncorrectColor = "#" + _incorrectArray.get(indexToStartAt).substring(2);
		}
		int myIncorrectColor = Color.parseColor(tempIncorrectColor);

		String tempCorrectColor;
		if ((indexToStartAt == -1) || (indexToStartAt >= _correctArray.size()) || (_correctArray.get(indexToStartAt).equals("0"))) {
			tempCorrectColor = "#00000f";
		}
		else {
			tempCorrectColor = "#" + _correctArray.get(indexToStartAt).substring(2);
		}
		int myCorrectColor = Color.parseColor(tempCorrectColor);
		// Stays -1 unless this tap matched an incorrect color.
		_incorrectId = -1;
				
		// A selected color of 0 never counts as a hit, correct or incorrect.
		if (colorSelected != 0) {
			if (AIVColorMap.safeCompareColor(colorSelected, myIncorrectColor)) {
				IncorrectClick(indexToStartAt);

					CheckSoundEffect(indexToStartAt);
				
					CheckHiddenImage(indexToStartAt);

				_incorrectId = indexToStartAt;
				return true;
			}
			else if (AIVColorMap.safeCompareColor(colorSelected, myCorrectColor)) {
					CorrectColor(indexToStartAt);
				return true;
    		}		
		}
		
		// No need to show incorrect image for multivideoplayer game if ALL marks were correct, but should still show it in debug (on preview view)
		if (mode.equalsIgnoreCase("testing")
				|| (!checkAll && _incorrectMarkPath != null && ((mode.equals("training")) || (mode.equals("debug"))) && !anyCorrect)) {
			// Subtracts half the mark's size so the X is centred on the touch point.
			AddIncorrectMark(((int) event.getX()) - incorrectMark.getWidth()/2, ((int) event.getY()) - incorrectMark.getHeight()/2);
		}
		
		if ((!checkAll) && (incorrectSoundBool) && ((mode.equals("training"))||(mode.equals("debug")))) {
			String packageName = getString(R.string.package_path);
			String uri = "android.resource://" + packageName.substring(0,packageName.lastIndexOf(".")+1) + Global.packageName + "/raw/incorrectsound";
			playSound(uri);
		}
		
		return false;
	}
	
	@Override
	public void CorrectColor(int id) {
		hasGotDataAtThisIndex = false; 
		_showingMVPVideo = true;
		if ((incorrectMark != null) && myMainLayout.indexOfChild(incorrectMark) != -1) {			  	
			myMainLayout.removeView(incorrectMark); // remove X
		}			
		_clickId = id;
		// Correct clicks are recorded in the current index's recap, with the icon looked up
		// through the recap index map.
		_actions.get(_currentIndex).add(((MultiVideoPlayerParser) myParser).getStructName(_currentIndex, id));
		_iconPaths.get(_currentIndex).add(_recapImagePaths.get(_recapImageIndices.get(id)));
		// With no next video for this answer, the main video simply continues.
		if ((_currentNextVideoList.get(id) != null) && (!_currentNextVideoList.get(id).equals(""))) {
			playVideo(_currentNextVideoList.get(id), true); // Once we click correct answer, jump to the video associated with that answer
		} else {
			super.ContinueVideo(); 
		}
	}
	
	@Override
	protected void IncorrectClick(int index) {
		_showingMVPVideo = true;
		if (colorSelected != 0) { // colorSelected describes the color that was selected
			if (vibrateBool) {
				Vibrate(50);
			}
			if (mode.equalsIgnoreCase("training")) {
				_clickId = index; 
				_actions.get(_currentIndex).add(((MultiVideoPlayerParser) myParser).getStructName(_currentIndex, index));
				// Incorrect clicks are recorded in the recap too, and play their video if one is
				// set.
				_iconPaths.get(_currentIndex).add(_recapImagePaths.get(_recapImageIndices.get(index))); // For when user clicks on something wrong, add it to the recap report too
				if ((_currentNextVideoList.get(index) != null) && (!_currentNextVideoList.get(index).equals(""))) {
					playVideo(_currentNextVideoList.get(index), false);
				}
						
			} else { // Else, either testing or debug
				_clickId = index; 
				_actions.get(_currentIndex).add(((MultiVideoPlayerParser) myParser).getStructName(_currentIndex, index));
				_iconPaths.get(_currentIndex).add(_recapImagePaths.get(_recapImageIndices.get(index))); // For when user clicks on something wrong, add it to the recap report too
				if ((_currentNextVideoList.get(index) != null) && (!_currentNextVideoList.get(index).equals(""))) {
					playVideo(_currentNextVideoList.get(index), false);
				} 			
			}
		}
	}

	
	/*
	 * Plays the video associated with the correct/incorrect color that was clicked on
	 * Also changes the index like it does every time on CuePoint
	 */
	protected void playVideo(String path, boolean isCorrect) {
		_correctAnswer = isCorrect;
		// Touch comes back in onCuePoint, or in onCompletion after an incorrect video.
		mPreview.setOnTouchListener(null); // once we click something we don't want it to be clickable while the video plays
		if ("".equals(_videoPath) || "''".equals(_videoPath)) {
			super.StopTestingTimer();
		} else {
			// Cancels the pending cue check so the stage's cue points cannot fire while the answer
			// video plays.
			mHandler.removeCallbacks(mUpdateTimeTask); // stop the timer so it doesn't call onCuePoint
			if ((_loopStart > 0) && (_myMP != null)) {			
				super.StopTestingTimer();
				_loopStart = (float)-1;
				
				// Cue points are in seconds and seekTo takes milliseconds, so 12.5 s seeks to
				// 12500.
				_myMP.seekTo(Math.round(_cuePoints[_cuePointIndex] * 1000));
				// Both indices move forward here. After an incorrect video, onCompletion steps
				// them back, so the same stage replays.
				_cuePointIndex++;
				_currentIndex++;	
			} else {
				super.StopTestingTimer();
				_cuePointIndex++;
				_currentIndex++;	
			}		
		}
		
		for(int i=_imagePool.size()-1; i >= 0; i--)
		{    		
			super.RemoveImage(_imagePool.get(i));
		}
		
		_imagePool.clear();
		addedFirstHiddenImage = false;
		
		// reset returns the player to the idle state, so a new source can be set on the same
		// instance.
		_myMP.reset();
		try {
			VideoUtil.InitVideoAsset(_rootPath + path, getApplicationContext(), _myMP);
			_myMP.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
			// If the answer video cannot be opened, the activity ends.
			finish();
		}
		// Only a correct answer restarts the cue timer. An incorrect video runs without it until
		// onCompletion.
		if (_correctAnswer) {
			if (_hasCuePoints && _cuePointIndex < _cuePoints.length)
			{		
				StartCueTimer(50);
			}
			else
			{    		
				mHandler.removeCallbacks(mUpdateTimeTask);
			}	
		}
		
	}
	
	/**
	 * Overload that starts the video from the given point in seconds
	 */
	protected void playVideo(String path, boolean isCorrect, float startPoint) {
		playVideo(path, isCorrect);
		// Start point is in seconds: 2.5 seeks to 2500 ms.
		int seekTo = Math.round(startPoint*1000);
		_myMP.seekTo(seekTo);
	}
	
	@Override
	public void startVideoPlayback() {		
		if (_myMP != null && !_myMP.isPlaying()) {
			_myMP.start();	

			videoFileName = "video :"
					+ _videoPath.substring(_videoPath.lastIndexOf("/") + 1);
			// The cue timer starts for a correct answer or the first stage, not for an incorrect
			// video.
			if (_correctAnswer || _currentIndex == 0) { // checking whether it was a correct answer so it doesn't start the timer when it's not looping
				if (_hasCuePoints && _cuePointIndex < _cuePoints.length)
		        {		
					StartCueTimer(50);
		        }
		        else
		        {    		
		        	mHandler.removeCallbacks(mUpdateTimeTask);
		        }	
			} 
			if (myParser != null){
				if (myParser.checkForSoundVibrateContent()){
					SoundVibrateUtil.stopVibrationSound();
				}
			}

		}
	}
	
	private void setupBGLooping(int clickId) {
		boolean nextBackgroundLoops = ((MultiVideoPlayerParser) myParser).getNextBGLoopingValue(clickId).equals("true");
		if (nextBackgroundLoops) {
			_loopStart = ((MultiVideoPlayerParser) myParser).getNextBGLoopStartPoint(clickId);
			// Overwrites the current cue point with the loop end, so the next cue check fires
			// where the background loop ends.
			_cuePoints[_cuePointIndex] = ((MultiVideoPlayerParser) myParser).getNextBGLoopEndPoint(clickId);		
		} else {
			_loopStart = -1;
			_cuePoints[_cuePointIndex] = ((MultiVideoPlayerParser) myParser).getNextBGLoopEndPoint(clickId);
		}
	}
	
	@Override
	public void CheckHiddenImage(int index) {
		if (_hitColors != null && _hiddenImages != null) {
			// When there are fewer hit colors than hidden images, the hidden image index is
			// shifted by one.
			if (_hitColors.size() < _hiddenImages.size()) {
				index = index+1;
			}
			if (_hiddenImages != null && index < _hiddenImages.size()) {
				if (_hiddenImages.get(index) != null) {
					AddImage(_hiddenImages.get(index));
					_showIncorrectX = false;
					if (incorrectMark != null) {
						incorrectMark.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
		if (_mapHiddenImages != null) {	
			if (index < _mapHiddenImages.size()) {
				if (_mapHiddenImages.get(index) != null) {
					AddImage(_mapHiddenImages.get(index));
					_showIncorrectX = false;
					if (incorrectMark != null) {
						incorrectMark.setVisibility(View.INVISIBLE);
					}
				}	
			}
		}	
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		_showingMVPVideo = false;
		
		for(int i=_imagePool.size()-1; i >= 0; i--)
		{    		
			super.RemoveImage(_imagePool.get(i));
		}

		// A finished correct video ends the stage and opens the recap list built from the recorded
		// actions and icons.
		if (_correctAnswer) { // This will be if the buttons need to stop existing once the correct video has played (stage is completed)
			_myMP = mediaPlayer;
			_showingReport = true; // Set while the recap report is shown, so the result is sent forward on pause
			
			Intent intent = new Intent(this, MVPRecapListView.class);
			intent.putStringArrayListExtra("actions", _actions.get(_reportIndex));
			intent.putStringArrayListExtra("icons", _iconPaths.get(_reportIndex));
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 0);
		} else {
			_myMP.reset();

			_showingReport = false;
			mPreview.setOnTouchListener(this);
			// A non-negative index from the attempt count selects the next background video
			// directly. Otherwise the last clicked answer is mapped to a background index.
			int clickId = ((MultiVideoPlayerParser) myParser).getIncorrectVideoIndex(_attempts);
			int indexOfNextMedia; // final folder for MVP Stage (or the call to the stage being replayed with button's video)
			if (clickId >= 0) { 
				indexOfNextMedia = clickId; // final folder contains nextMedia videos, so clickId is direct index to video
			} else { // Defaults to this
				clickId = this._clickId; // folder system of all the optional videos in an mvp stage, maps to folder index
				indexOfNextMedia = ((MultiVideoPlayerParser) myParser).getNextBGIndex(clickId);
			}
			String vpath = _rootPath + ((MultiVideoPlayerParser) myParser).getBackgroundVideo(indexOfNextMedia);
			try {
				VideoUtil.InitVideoAsset(vpath, getApplicationContext(), _myMP);
				_myMP.setDisplay(_mHolder);
				_myMP.prepareAsync();
			} catch (IOException e) {
				e.printStackTrace();
				finish();
			}
			
			_cuePointIndex--;
			_currentIndex--;
			// If the clicked answer maps to a later background, its loop settings apply. Otherwise
			// the parser's default loop start and cue points are reloaded.
			if (((MultiVideoPlayerParser) myParser).getNextBGIndex(this._clickId) > 0) { // can now run a check for whether or not the current background video has loops once we get to the new _currentIndex associated with the clickId we had selected
				setupBGLooping(indexOfNextMedia);
			} else {
				_loopStart = ((MultiVideoPlayerParser) myParser).GetLoopStart();
				_cuePoints = ((MultiVideoPlayerParser) myParser).GetCuePoints();
			}
			
			if (_hasCuePoints && _cuePointIndex < _cuePoints.length)
	        {		
				StartCueTimer(50);
	        }
	        else
	        {    		
	        	mHandler.removeCallbacks(mUpdateTimeTask);
	        }
			
		}
	}
		
	@Override
	protected void StartCueTimer(int duration) {
		super.StartCueTimer(duration);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Order matters: media and parser are released before base completion and player release
		// run.
		removeMedia();
		super.onCompletion(_myMP);	
		super.ReleaseVideoPlayer();
	}
	
	@Override
	public void removeMedia() {
		if (_currentNextVideoList != null) {
			_currentNextVideoList.clear();
			_currentNextVideoList = null;
		}
		if (_incorrectArray != null) {
			_incorrectArray.clear();
			_incorrectArray = null;
		}
		if (_correctArray != null) {
			_correctArray.clear();
			_correctArray = null;
		}
		if (_imagePaths != null) {
			_imagePaths.clear();
			_imagePaths = null;
		}
		if (_recapImagePaths != null) {
			_recapImagePaths.clear();
			_recapImagePaths = null;
		}
		if (_recapImageIndices != null) {
			_recapImageIndices.clear();
			_recapImageIndices = null;
		}
		if (myParser != null) {
			((MultiVideoPlayerParser)myParser).Deconstruct();
			// Nulling the parser makes the later myParser != null checks skip it.
			myParser = null;
		}
		super.removeMedia();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		if (_showingReport) {
			// While the report is shown, pausing sends the result forward with the current mode,
			// instead of back.
			m_intent.putExtra("direction", "forward"); // Instead of going "back", this will "push forward"
			m_intent.putExtra("mode", mode); 
			setResult(RESULT_OK, m_intent);
		}
		super.onPause();
	}
	
	@Override
	public void Homepage() {
		// The home action is ignored while the report is shown.
		if (!_showingReport)
		{
			super.Homepage();
		}
	}
		
	
}
