/*
 * Runs a timed point-and-click section in which the user must touch the hit target while the video
 * is between a correct start time and end time, given in seconds. onCreate parses the section with
 * TimedPACParser and loads the video, the time window, the hidden images, the hit bitmaps and the
 * cue points. CheckDown judges each touch against the playback position, and onCuePoint loops
 * playback back to _loopStart.
 */
package com.welnetec.archielesson.view.ilessonsection;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.welnetec.archielesson.util.AIVColorMap;
import com.welnetec.archielesson.util.Global;
import com.welnetec.archielesson.util.xml.parser.TimedPACParser;
import com.welnetec.archielesson.view.groupMode.GroupModeUserPreferencesUtil;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;

import java.io.IOException;

public class TimedPointAndClick extends PointAndClick implements View.OnTouchListener{

	private int _startTime;
	private int _endTime;
	
	int _loopIndex = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		// Set before super.onCreate so the base setup already sees a timed section.
		isTimedPAC = true;
		
		super.onCreate(savedInstanceState);
		
		try{
			 myParser = new TimedPACParser(_rootPath + _dataPath, _rootPath, this, getApplicationContext());
	     }
	     catch(IOException err){
	     	err.printStackTrace();
	     	finish();
	     	return;
	     }
		
		((TimedPACParser)myParser).parseTPAC();
		
		_videoPath = ((TimedPACParser)myParser).GetVideo();
		_videoPath = _rootPath + _videoPath;
		_startTime = ((TimedPACParser)myParser)._correctStart;
		_endTime = ((TimedPACParser)myParser)._correctEnd;
		
		_hiddenImages = ((TimedPACParser)myParser).GetImages();
		_hitBitmaps = ((TimedPACParser)myParser).GetHitBitmaps();
		
		AddColorMap(_hitBitmaps.get(_currentIndex));
		// The base parse is skipped for timed sections, so the cue points and the touch listener
		// are set here.
		_cuePoints = ((TimedPACParser)myParser).GetCuePoints();
		_hasCuePoints = _cuePoints != null;
		mPreview.setOnTouchListener(this);
	}
	
	@Override
	public void CheckDown(MotionEvent event){

		// Touches are tested against the first hit bitmap, scaled to the display, and color 0
		// means a miss that is ignored. Bounds are exclusive. With start 3 and end 5, a touch at
		// 4000 ms is correct and a touch at 2000 ms shows image 1. A touch at 6000 ms, or at
		// exactly 3000 or 5000 ms, shows image 2. After any wrong touch, playback restarts from 0.
		int myColor = AIVColorMap.GetColor(_hitBitmaps.get(0), (int)event.getX(), (int)event.getY(), display.getWidth(), display.getHeight());
		if(myColor != 0){
			if(_myMP.getCurrentPosition() > _startTime*1000 && _myMP.getCurrentPosition() < _endTime*1000){
				AddImage(_hiddenImages.get(1)); // correct
				ShowNextButton();
			}
			else{
				if(_myMP.getCurrentPosition() < _startTime*1000)
					AddImage(_hiddenImages.get(1));
				else
					AddImage(_hiddenImages.get(2));
				
				// loop back to the beginning
				_myMP.seekTo(0);
				_loopStart = 1.0f;
				_myMP.start();
			}
		}
	}
	
	@Override
	public void onCuePoint(){
		// _loopStart is in seconds, so 1.0 seeks to 1000 ms. The cue timer is then restarted with
		// a 300 ms delay.
		_myMP.seekTo(Math.round(_loopStart*1000));
		StartCueTimer(300);
	}
	
	@Override
	public void ShowHelpPopup(){
		 ShowMessage("Touch at the correct time.");
		 
		 // Uses the same key, built from the package name and the current username, that
		 // SeenInstructionsForThisType reads, so showing help once marks the instructions as seen
		 // for this user.
		 homepageProgressUtil.setBool("POINT_AND_CLICK_INSTRUCTIONS_BOOL/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString(), true);
	}
	
	public Boolean SeenInstructionsForThisType(){
		 return homepageProgressUtil.getBool("POINT_AND_CLICK_INSTRUCTIONS_BOOL/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString());
	}
	
	@Override
	public void removeMedia(){
		super.removeMedia();
		
		if(myParser != null){
	        ((TimedPACParser)myParser).Deconstruct();
			 myParser = null;		
		}
	}
}
