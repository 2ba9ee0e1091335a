/*
 * Runs a point-and-vibrate section in which vibration is allowed only while the video is inside a
 * start time and end time given in seconds. parseData reads the section with TPAVParser.
 * startVideoPlayback starts the player, the cue timer and mVibrateTimerTask, which polls the
 * playback position on mHandler. Inside the window the poll starts one TimedVibrateTask that
 * pulses every timeWeight ms; at or past the end it cancels the task and stops polling.
 * removeMedia stops the polling and the task before the base teardown.
 */
package com.welnetec.archielesson.view.ilessonsection;

import android.os.AsyncTask;
import android.widget.RelativeLayout;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.AIVColorMap;
import com.welnetec.archielesson.util.xml.parser.PAVParser;
import com.welnetec.archielesson.util.xml.parser.TPAVParser;

import java.io.IOException;

public class TimedPointAndVibrate extends PointAndVibrate implements ILessonSection{
	
	protected int vibrateStartTime;
	protected int vibrateEndTime;
	
	private TimedVibrateTask vibrateTask;
	
	/**
	 * The window is [start*1000, end*1000). With start 2 and end 4, the task starts at 2500 ms and
	 * is cancelled at 4000 ms, where _checkedPulse is set. The runnable reposts itself with a 1 ms
	 * delay only while the player exists and the position is before the end, so reaching the end
	 * or a null player ends the chain.
	 */
	protected Runnable mVibrateTimerTask = new Runnable(){
		@Override
		public void run() {
			if(_myMP != null && _myMP.getCurrentPosition() >= vibrateStartTime*1000 && _myMP.getCurrentPosition() < vibrateEndTime*1000){
				//In time frame
				activateTimedVibrateTask();
			}
			else if(_myMP != null && _myMP.getCurrentPosition() >= vibrateEndTime*1000){
				//Out of activating time range; deactivate vibrate task and remove this runnable from mHandler
				deactivateTimedVibrateTask();
				mHandler.removeCallbacks(mVibrateTimerTask);
				_checkedPulse = true;
			}
			
			if(_myMP != null && _myMP.getCurrentPosition() < vibrateEndTime*1000 && mHandler != null && mVibrateTimerTask != null)
                mHandler.postDelayed(mVibrateTimerTask, 1);
		}
     };
	
	@Override
	public void parseData(){
		 try{
			 myParser = new TPAVParser((_rootPath + _dataPath), _rootPath, getApplicationContext());
	     }
	     catch(IOException err){
	     	err.printStackTrace();
	     	finish();
	     	return;
	     }
		 ((TPAVParser)myParser).parsePAC1();
		 vibrateStartTime = ((TPAVParser)myParser).getVibrationStartTime();
		 
		 vibrateEndTime = ((TPAVParser)myParser).getVibrationEndTime();
		 _videoPath 		= 	((TPAVParser)myParser).GetVideo();
		 _cuePoints 			= 	((TPAVParser)myParser).GetCuePoints();
		 _incorrectMarkPath 	= 	((TPAVParser)myParser).PACAttributes.get("incorrectMark");
		 
		 timeWeight 			= 	((PAVParser)myParser).getVibrateRate();
		 _pulseStrength 		= 	((PAVParser)myParser).getVibrateStrength(); 
		 _checkingMessage 		= 	((PAVParser)myParser).getCheckingMessage(); 
		 _resultMessage 		= 	((PAVParser)myParser).getResultMessage(); 
		 
		 vibrateColor = AIVColorMap.colorFromString(((PAVParser)myParser).getVibrateColor());
		 
		 GetDataAtIndex(0);
		 if(!"".equals(_videoPath) && !"''".equals(_videoPath))
			 _videoPath = _rootPath + _videoPath;
		 else
		 	 AddImage(_images.get(0));
		 if(_cuePoints != null)
			 _hasCuePoints = true;
	}
	
	public void startVideoPlayback(){
		if(_myMP != null && !_myMP.isPlaying()){
			_myMP.start();
			videoFileName = "video :" + _videoPath.substring(_videoPath.lastIndexOf("/")+1);
			// The timers start only while cue points remain; otherwise any pending vibrate poll is
			// removed.
			if(_hasCuePoints && _cuePointIndex < _cuePoints.length){
				StartCueTimer( 50 );
				StartVibrateTimer( 50 );
			}
			else{
				mHandler.removeCallbacks(mVibrateTimerTask);
			}
		}

		_touchesEnabled = false;

		myMainLayout = (RelativeLayout)findViewById(R.id.mainLayout);

		mPreview.setOnTouchListener(this);
	}
	
	private void StartVibrateTimer(int time){
		// Removing pending posts first keeps a single polling chain when playback is restarted.
		mHandler.removeCallbacks(mVibrateTimerTask);
		int vibrateDelay = time;
		mHandler.postDelayed(mVibrateTimerTask, vibrateDelay);
	}
	
	private void activateTimedVibrateTask(){
		// Only one task runs at a time, so repeated polls inside the window do not start
		// duplicates.
		if(vibrateTask == null){
			vibrateTask = new TimedVibrateTask();
			vibrateTask.execute("Start");
		}
	}
	
	private void deactivateTimedVibrateTask(){
		if(vibrateTask != null){
			vibrateTask.cancel(true);
			vibrateTask = null;
		}
	}
	
	protected void onCuePoint(){
		super.onCuePoint();
		 _vibrationEnabled = false;
	}
	
	@Override
	public void removeMedia(){
		// Polling stops and the task is cancelled before the base class tears down the media.
		if(mHandler != null)
			mHandler.removeCallbacks(mVibrateTimerTask);
		deactivateTimedVibrateTask();
		super.removeMedia();
		
		if(vibrateTask != null){
			vibrateTask.cancel(true);
			vibrateTask = null;
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		// removeMedia runs after super.onDestroy, and its null checks skip any parts already
		// released.
		removeMedia();
	}
	
	private class TimedVibrateTask extends AsyncTask<String, Integer, Integer>{
		@Override
		protected Integer doInBackground(String... data){
			// Vibrates every timeWeight ms, regardless of touch or sound, until cancelled.
			// cancel(true) interrupts the sleep, and AsyncTask skips onPostExecute after
			// cancellation, so isDown is reset on that path here.
			while(!isCancelled()){
				Vibrate(_pulseStrength);
				
				try {
					 Thread.sleep(timeWeight);
				}
				catch (InterruptedException e) {
					isDown = false;
					return 0;
				}
			}
			return 0;
		}
		
		protected void onProgressUpdate(Integer... params){
			
		}
		
		protected void onPostExecute(Integer result){
			isDown = false;
		}
	}
}
