/*
 * Runs a timed lesson where the video plays only while the learner presses a hot spot on a hit
 * bitmap and pauses when the finger lifts. onCreate parses the data, and startVideoPlayback
 * attaches the touch listener. On a release over the spot, a video position strictly between the
 * parsed start and end seconds shows the Next button and detaches touch handling. An earlier or
 * later position shows one of two hidden images and rewinds the video.
 */
package com.welnetec.archielesson.view.ilessonsection;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.welnetec.archielesson.util.AIVColorMap;
import com.welnetec.archielesson.util.Global;
import com.welnetec.archielesson.util.ImageUtil;
import com.welnetec.archielesson.util.xml.parser.PressAndPlayParser;
import com.welnetec.archielesson.view.groupMode.GroupModeUserPreferencesUtil;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;

import java.io.IOException;
import java.util.ArrayList;

public class PressAndPlay extends PointAndClick implements View.OnTouchListener
{
	/**
	 * Hides the parent's field of the same name; filled from this parser and released in
	 * removeMedia.
	 */
	private ArrayList<Bitmap> _hitBitmaps = null;
	private ArrayList<Bitmap> _hiddenImages = null;
	
	/**
	 * In seconds; multiplied by 1000 before being compared with the player position in
	 * milliseconds.
	 */
	private int _startTime;
	private int _endTime;
	
	/**
	 * Child count of the main layout when playback starts; any view past it is a feedback image,
	 * and the next press removes it.
	 */
	private int layoutChildCount;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		isTimedPAC = true;
		super.onCreate(savedInstanceState);
		try 
		{
			myParser = new PressAndPlayParser(_rootPath + _dataPath, _rootPath, this.getApplicationContext());
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			finish();
			return;
		}
		
		((PressAndPlayParser)myParser).parseTPAC();
		
		_videoPath = ((PressAndPlayParser)myParser).GetVideo();
		_videoPath = _rootPath + _videoPath;
		
		_startTime = ((PressAndPlayParser)myParser)._correctStart;
		_endTime = ((PressAndPlayParser)myParser)._correctEnd;		

		
		_hiddenImages = ((PressAndPlayParser)myParser).GetImages();
		_hitBitmaps = ((PressAndPlayParser)myParser).GetHitBitmaps();
		
		// The colour map uses the bitmap at _currentIndex, while the touch checks read index 0.
		AddColorMap(_hitBitmaps.get(_currentIndex));
		
		_loopStart = 1.0f;
	}
	
	@Override
	public void ShowHelpPopup() 
	{
		String PACHelpText = "Press and hold the button or object mentioned in the following instructions.\n\nRelease your finger from the screen when you have completed the task.";	
		
		ShowMessage(PACHelpText);
		homepageProgressUtil.setBool("PRESS_AND_PLAY_INSTRUCTIONS_BOOL/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString(), true);
	}

	@Override
	public Boolean SeenInstructionsForThisType() 
	{
		return homepageProgressUtil.getBool("PRESS_AND_PLAY_INSTRUCTIONS_BOOL/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString());
	}
	
	@Override
	public void startVideoPlayback()
	{
		
		mPreview.setOnTouchListener(this);
		
		// Every finished seek pauses the player in onSeekComplete, so after this start the video
		// waits for a press rather than running on.
		_myMP.seekTo(300);
		_myMP.start();
		layoutChildCount = myMainLayout.getChildCount();
	}
	
	@Override
	public void CheckDown(MotionEvent event)
	{	int myColor = AIVColorMap.GetColor(_hitBitmaps.get(0), (int)event.getX(), (int)event.getY(), display.getWidth(), display.getHeight());
		// Any nonzero colour under the finger counts as the spot.
		if(myColor != 0)
		{
			//touching the spot, play the media
			_myMP.start();
		}
		
		
		
		//if there's an extra view, remove it 
		if(myMainLayout.getChildCount() > layoutChildCount)
		{
			// Only one extra view is removed per press.
			myMainLayout.removeViewAt(layoutChildCount);
		}
	}
	
	@Override
	public void CheckRelease(MotionEvent event)
	{
		_myMP.pause();
		int myColor = AIVColorMap.GetColor(_hitBitmaps.get(0), (int)event.getX(), (int)event.getY(), display.getWidth(), display.getHeight());
		if(myColor != 0)
		{
			
			// Example with start 5 and end 8: a release at 6200 ms shows Next; 4000 ms adds image
			// 1; 9000 ms adds image 2. Exactly 5000 or 8000 fails both strict tests and also adds
			// image 2.
			if(_myMP.getCurrentPosition() > _startTime*1000 && _myMP.getCurrentPosition() < _endTime*1000)
			{
				mPreview.setOnTouchListener(null);
				ShowNextButton();
			}	
			else
			{
				if(_myMP.getCurrentPosition() < _startTime*1000)
				{
					AddImage(_hiddenImages.get(1));
				}
				else
				{
					AddImage(_hiddenImages.get(2));
				}
				
				//Reset the media player to time zero
				if(_myMP != null)
					_myMP.seekTo(0);
			}
		}	
	}
	
	@Override
	public void onSeekComplete(MediaPlayer mp)
	{
		// Every completed seek leaves the player paused, including the rewind to zero after a
		// wrong release.
		mp.pause();
	}
	
	@Override
	public void removeMedia()
	{
		super.removeMedia();
	    // The bitmap lists are released after the parent's cleanup.
	    ImageUtil.ReleaseBitmapArray(_hitBitmaps);
	    ImageUtil.ReleaseBitmapArray(_hiddenImages);
		if(myParser != null)
		{
			((PressAndPlayParser)myParser).Deconstruct();
			myParser = null;
		}
	}
	
	int _loopIndex = -1;

}
