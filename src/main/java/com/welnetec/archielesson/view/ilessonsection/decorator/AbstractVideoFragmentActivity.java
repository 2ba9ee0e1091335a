/*
 * Base activity that plays one video through a MediaPlayer drawn on the VideoView with id surface,
 * pausing or looping at cue points given in seconds. The data source is set when the surface is
 * first created; playback starts once the player is prepared and the video size is known, and a
 * Handler-posted task polls the position so onCuePoint fires when the next cue time is reached.
 * Subclasses set _videoPath before the surface appears, fill _cuePoints and _hasCuePoints, and
 * override onCuePoint; after a cue pause, ContinueVideo resumes. Pausing the activity pauses the
 * player, and resuming restarts it only if it was playing.
 */
package com.welnetec.archielesson.view.ilessonsection.decorator;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.VideoView;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.view.ilessonsection.AbstractLessonSection;

public abstract class AbstractVideoFragmentActivity extends AbstractLessonSection implements MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnVideoSizeChangedListener,MediaPlayer.OnPreparedListener,  SurfaceHolder.Callback,MediaPlayer.OnBufferingUpdateListener
{

	public SurfaceHolder _mHolder = null;
	
	public float[] _cuePoints = null; // array representing cue points
	public float _loopStart = -1; // start point if this is replaying one of
									// the cue points
	
	public Handler mHandler = new Handler();
	
	
	
	public int _loopIndex; // last cue point seen
	public Display display;
	
	public boolean _playOnResume = false; // do we resume the MovieList after
											// pausing?
	protected String _videoPath = null;
	protected MediaPlayer _myMP = null; // main Media Player
	
	
	/**
	 * Must be true, with _cuePoints filled, before playback starts, or the cue timer is not
	 * posted.
	 */
	protected Boolean _hasCuePoints = false;
	
	/**
	 * Index of the next cue to wait for; once it reaches _cuePoints.length the timer task only
	 * keeps playback running.
	 */
	protected int _cuePointIndex = 0; // current cue point index
	protected int _currentIndex = 0; // current index - for movies with
										// multiple parts or moments that deserve
										// separate scoring
	
	protected int mVideoWidth;
	protected int mVideoHeight;
	/**
	 * Playback waits on these flags: prepared and size known, and on the size-change path also
	 * buffered past 10 percent.
	 */
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	private boolean mIsVideoBuffered = false;
	/**
	 * Guards initVideo so the data source is set only on the first surface creation.
	 */
	private boolean mIsDataSourceSet = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must contain a VideoView with id surface; its holder callbacks drive
		// initVideo.
		setContentView(R.layout.mediaplayer_2);
		
		mPreview = (VideoView)findViewById(R.id.surface);
        _mHolder = mPreview.getHolder();
        _mHolder.addCallback(this);

        _myMP = new MediaPlayer();
		_myMP.setOnPreparedListener(this);
		_myMP.setOnCompletionListener(this);
		_myMP.setOnVideoSizeChangedListener(this);
		_myMP.setOnBufferingUpdateListener(this);
		_myMP.setOnSeekCompleteListener(this);
		// Find out the screen resolution at run time
		display = getWindowManager().getDefaultDisplay();
	}	
	
	
	/*
	 * Load Data
	 */

	public void initVideo()
	{
		
		try {
			// A path containing android.resource: is trimmed to start at that scheme, because
			// subclasses prepend _rootPath, and opened as a Uri; any other path is passed to the
			// player as a file path.
			if (_videoPath.contains("android.resource:")) {
				
				_videoPath = _videoPath.substring(_videoPath.indexOf("android.resource:"));
				_myMP.setDataSource(getApplicationContext(), Uri.parse(_videoPath));
			
			} else {
				_myMP.setDataSource(_videoPath);
			}
			_myMP.setDisplay(_mHolder);
			// Preparation runs asynchronously and ends in onPrepared; an exception in any of these
			// steps finishes the activity.
			_myMP.prepareAsync();
			} 
		catch (Exception e)
		{
			e.printStackTrace();
			finish();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		if (_hasCuePoints)
			mHandler.removeCallbacks(mUpdateTimeTask);
		// The extra is put here as well because ShowNextButton puts it only when a preview exists;
		// the result itself is still set only there.
		m_intent.putExtra("direction", "forward");
		  ShowNextButton();
	}
	
	protected Runnable mUpdateTimeTask = new Runnable()
	{
		public void run() {
            // Each run compares the position in milliseconds with the current cue in seconds and
            // either fires onCuePoint or reposts itself for the time left: at cue 12.5 and
            // position 10000 it waits 2500 ms.
            if (_cuePointIndex < _cuePoints.length) // there are still cue points left
        	{
				if (_myMP.getCurrentPosition() >= (_cuePoints[_cuePointIndex] * 1000L)) // we have hit or exceeded the current cue point
	        	{
	        		onCuePoint(); // do our stuff
	        		mHandler.removeCallbacks(mUpdateTimeTask);
	        	} else
	        		mHandler.postDelayed(this,
	        				(Math.round((_cuePoints[_cuePointIndex]) * 1000) - _myMP.getCurrentPosition()));
	        } else {
	        	 // With no cue left, the task only makes sure the player is running.
	        	 startVideoPlayback();
	        }
         }
     };


	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// Playback starts here only if the size is already known, otherwise onVideoSizeChanged
		// starts it; this path does not wait for buffering.
		mIsVideoReadyToBePlayed = true;
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// A later surface creation only reattaches the display; the data source is set once.
		if (mIsDataSourceSet) {
			if (_myMP != null)
				_myMP.setDisplay(holder);
			return;
		}
		mIsDataSourceSet = true;
		initVideo();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	
	}

	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// A zero dimension means the size is not known yet, so nothing is recorded.
		if (width == 0 || height == 0) {
			return;
		}
		mIsVideoSizeKnown = true;
			// The surface is fixed 70 pixels smaller than the video each way: 854 by 480 becomes
			// 784 by 410.
			mVideoWidth = width-70;
			mVideoHeight = height-70;
			_mHolder.setFixedSize(mVideoWidth,mVideoHeight);
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown && mIsVideoBuffered) {
			startVideoPlayback();
		}
	}
	
	public void startVideoPlayback()
	{
		// Starts only a player that is not running; with cues left it also posts the cue timer 300
		// ms later.
		if(!_myMP.isPlaying())
        {
			if (_hasCuePoints && _cuePointIndex < _cuePoints.length)
	        	StartCueTimer(300);
	        else    
	            mHandler.removeCallbacks(mUpdateTimeTask);
			_myMP.start();
        }
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (!mIsVideoBuffered) {
			// Only a report above 10 percent marks the video buffered, and the flag is not cleared
			// again.
			if (percent > 10) {
				mIsVideoBuffered = true;
			}
		}
	}

	
	protected void StartCueTimer(int x)
	{
        // Removing first keeps a single pending task, so repeated calls do not poll in parallel.
        mHandler.removeCallbacks(mUpdateTimeTask);
        
        mHandler.postDelayed(mUpdateTimeTask, x);
	}
	
	/*
	 * Cue Point Delegate methods
	 */
	
	public void onCuePoint()
	{
		LoopOrPause();
	}

	
	public void LoopOrPause()
	{
		// A negative _loopStart means no loop: the video pauses at the cue and waits for
		// ContinueVideo; otherwise it pauses, seeks back to _loopStart seconds, and onSeekComplete
		// resumes.
		if (_loopStart < 0) // no loop start
		{
			mHandler.removeCallbacks(mUpdateTimeTask);
			if(_myMP.isPlaying()) _myMP.pause();
		} else
		{ // this is the method by which we return to the loop start point 
			mHandler.removeCallbacks(mUpdateTimeTask);
			if(_myMP.isPlaying()) _myMP.pause();
			_myMP.seekTo(Math.round((_loopStart * 1000)));
		}
	}
	
	// After seeking back to the loop start, restart the cue timer and resume playback
	public void onSeekComplete(MediaPlayer mp)
	{
		// Every completed seek restarts playback; only a loop also restarts the cue timer.
		if (_loopStart >= 0)
			StartCueTimer(300);
		if(!_myMP.isPlaying()) _myMP.start();
	}

	public boolean onTouch(View v, MotionEvent event)
	{
		// Consume touches on the video
		return true;
	}

	

	/*
	 * Media Player controls
	 */

	public void ContinueVideo() {
		// Used after a cue pause; startVideoPlayback reposts the cue timer if cues remain.
		startVideoPlayback();
		
	}
	
	
	public void ReleaseVideoPlayer() {
	         if (_myMP != null) {
	
	            // Listeners are cleared first so no callback reaches this activity while the
	            // player is stopped and released; afterwards _myMP is null, which the lifecycle
	            // methods check.
	            _myMP.setOnPreparedListener(null);
	            _myMP.setOnCompletionListener(null);
	            _myMP.setOnVideoSizeChangedListener(null);
	            _myMP.setOnBufferingUpdateListener(null);
	            _myMP.setOnSeekCompleteListener(null);
	
	            if (_myMP.isPlaying())
	                _myMP.stop();
	           _myMP.reset();

	            _myMP.release();
	            _myMP = null;
	
	        } // Release the backing video thing
	    }
	
	public void onPause() {
		super.onPause();
		if (_myMP != null && _myMP.isPlaying()) {
			// Records whether the video was running so onResume restarts only a video this pause
			// stopped.
			_playOnResume = true;
			_myMP.pause();
		} else
			_playOnResume = false;
		
	}

	public void onResume() {
		super.onResume();
		if (_myMP != null && _playOnResume) {
        	if (!_myMP.isPlaying())
	            _myMP.start();
        	
        }
	}
	
	
	
	protected void onDestroy()
	{
		super.onDestroy();

		// The pending cue task reads _myMP, so it is removed before the player is released.
		if (_hasCuePoints)
			mHandler.removeCallbacks(mUpdateTimeTask);
		
		ReleaseVideoPlayer();
		mPreview = null;
		
		 unbindDrawables(findViewById(android.R.id.content));
		 System.gc();
	}
	


}
