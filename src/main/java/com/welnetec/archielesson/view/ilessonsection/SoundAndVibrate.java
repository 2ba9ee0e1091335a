/*
 * Runs a lesson section that plays an interaction sound at each cue point and hands the cue's
 * sound and vibrate settings to SoundVibrateUtil, building on PointAndVibrate. parseData reads the
 * section file and copies the video, cue points, per-index sound paths, decibel thresholds and
 * vibrate settings. It then creates a MediaPlayer and attaches an equalizer and a visualizer to
 * that player's audio session. The visualizer's waveform callback keeps _decibelLevel current, and
 * SoundVibrationTask compares that level against the threshold for _currentIndex. removeMedia
 * releases the player, the effects, the task, the lists and the parser, and nulls each field so a
 * later call skips them.
 */
package com.welnetec.archielesson.view.ilessonsection;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.welnetec.archielesson.util.AIVColorMap;
import com.welnetec.archielesson.util.SoundVibrateUtil;
import com.welnetec.archielesson.util.xml.parser.PAVParser;
import com.welnetec.archielesson.util.xml.parser.SAVParser;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;

import java.io.IOException;
import java.util.ArrayList;

public class SoundAndVibrate extends PointAndVibrate implements ILessonSection{
	protected MediaPlayer _soundVibrateMP;
	protected Visualizer _soundVisualizer;
	protected Equalizer _soundEqualizer;

	/**
	 * Both lists are indexed by _currentIndex. Thresholds are stored as strings and parsed with
	 * Float.valueOf at each use, so a non-numeric entry throws NumberFormatException.
	 */
	protected ArrayList<String> _interactionSoundPaths;
	protected ArrayList<String> _decibelThresholds;
	/**
	 * Written from the visualizer's capture callback and read by SoundVibrationTask's background
	 * loop. It stays at 0 until the first waveform capture arrives.
	 */
	protected float _decibelLevel = 0.0f;
	
	protected SoundVibrationTask soundVibrateTask;
	
	@Override
	public void parseData(){
	     try{
			myParser = new SAVParser((_rootPath + _dataPath), _rootPath, getApplicationContext());
	     }catch(IOException err){
	     	err.printStackTrace();
	     	finish();
	     	return;
	     }
		 ((SAVParser)myParser).parseSAV();
		 _videoPath				= 	((SAVParser)myParser).GetVideo();
		 _cuePoints 			= 	((SAVParser)myParser).GetCuePoints();
		 _interactionSoundPaths = 	((SAVParser)myParser).getInteractionSoundPaths();
		 _decibelThresholds		= 	((SAVParser)myParser).getDecibelThresholds();
		 
		 _incorrectMarkPath =((SAVParser)myParser).PACAttributes.get("incorrectMark");
		 
		 timeWeight 			= 	((PAVParser)myParser).getVibrateRate();
		 _pulseStrength 		= 	((PAVParser)myParser).getVibrateStrength();  
		 _checkingMessage 		= 	((PAVParser)myParser).getCheckingMessage();
		 _resultMessage 		= 	((PAVParser)myParser).getResultMessage();
		 
		 vibrateColor = AIVColorMap.colorFromString(((PAVParser)myParser).getVibrateColor());
		 
		 // The player must exist before the effects are set up, because both effects attach to its
		 // audio session id. Any effect that is already set is released and replaced.
		 _soundVibrateMP = new MediaPlayer();
		 setupEqualizer(_soundVibrateMP);
		 setupVisualizer(_soundVibrateMP);
		 
		 GetDataAtIndex(0);
		 // An empty path, or a literal pair of single quotes, means there is no video, so the
		 // first image is shown instead. Otherwise the path is made absolute under _rootPath.
		 if(!"".equals(_videoPath) && !"''".equals(_videoPath))
			 _videoPath = _rootPath + _videoPath;
		 else
		 	 AddImage(_images.get(0));
		 if(_cuePoints != null)
			 _hasCuePoints = true;
	}
	
	public void startVideoPlayback(){
		super.startVideoPlayback();
		// Stops any vibration sound started by onCuePoint so it does not overlap the resumed
		// video.
		SoundVibrateUtil.stopVibrationSound();
	}
	
	//Enables touches and plays the interaction sound for the current index.
	protected void onCuePoint(){
		super.onCuePoint();
		 _touchesEnabled = true;
		 
		 if(homepageProgressUtil.getSoundEnabled())
			 SoundVibrateUtil.playVibrationSound(_interactionSoundPaths.get(_currentIndex), timeWeight, _pulseStrength, Float.valueOf(_decibelThresholds.get(_currentIndex)), getApplicationContext(), this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		
		SoundVibrateUtil.stopVibrationSound();
	}
	
	protected void playVibrationSound(String soundFile){
		if(soundFile != null && homepageProgressUtil.getSoundEnabled()){

			boolean hasError = false;
			String soundURL = soundFile;
			
			if(soundURL != ""){
				soundURL = checkForSDCardSoundURL(soundURL);
			}
			
			try {
				// reset returns the player to the idle state, the only state in which
				// setDataSource is accepted, so a player that has already played can be reused.
				// Any failure here or in prepare sets hasError and skips the later steps.
				_soundVibrateMP.reset();
				_soundVibrateMP.setDataSource(getApplicationContext(), Uri.parse(soundURL));
			} 
			catch (IllegalArgumentException e) {
				e.printStackTrace();
				hasError = true;
			} 
			catch (IllegalStateException e) {
				e.printStackTrace();
				hasError = true;
			} 
			catch (IOException e) {
				e.printStackTrace();
				hasError = true;
			}
			
			if(!hasError){
				try {
					_soundVibrateMP.prepare();
				} 
				catch (IllegalStateException e) {
					e.printStackTrace();
					hasError = true;
				} 
				catch (IOException e) {
					e.printStackTrace();
					hasError = true;
				}
			}
			
			if(!hasError && homepageProgressUtil.getSoundEnabled()){
				_soundVibrateMP.start();
			}
	    }
	}
	
	@SuppressLint("NewApi")
	protected void setupEqualizer(MediaPlayer mediaPlayer){
		if(_soundEqualizer != null)
			_soundEqualizer.release();
		
		_soundEqualizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
		_soundEqualizer.setEnabled(true);
		
		short bands = _soundEqualizer.getNumberOfBands();
		
		for(short i = 0; i < bands; i++){
		}
	}
	
	@SuppressLint("NewApi")
	protected void setupVisualizer(MediaPlayer mediaPlayer){
		if(_soundVisualizer != null)
			_soundVisualizer.release();
		
		_soundVisualizer = new Visualizer(mediaPlayer.getAudioSessionId());
		
		Log.d("SoundAndVibrate", "Visualizer minimum capture size: " + Visualizer.getCaptureSizeRange()[0]);
		Log.d("SoundAndVibrate", "Visualizer maximum capture size: " + Visualizer.getCaptureSizeRange()[1]);
		
		// Captures use the smallest supported size at half the maximum rate. Only waveform data is
		// captured, with FFT off, so each callback passes a short waveform to
		// calculateSoundDecibelLevel.
		_soundVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
		_soundVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() { 
		    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, 
		            int samplingRate) {
		    	calculateSoundDecibelLevel(bytes);
		    }
		    public void onFftDataCapture(Visualizer visualizer, byte[] bytes, 
		            int samplingRate) {
		    }
		}, Visualizer.getMaxCaptureRate() / 2, true, false);
		    
		_soundVisualizer.setEnabled(true);
	}
	
	//Estimates a decibel level from the last two bytes of the captured waveform.
	protected void calculateSoundDecibelLevel(byte[] bytes){
		// The last two bytes form one value: the high byte is sign-extended and shifted, and the
		// low byte is masked to 0..255. So ending bytes 0x01, 0x02 give 258, and 0xFF, 0x00 give
		// -256 before Math.abs. A zero value makes log10 return negative infinity. The second
		// assignment replaces the first, so only its result is kept.
		_decibelLevel = (float) (20 * Math.log10(Math.abs((float)(bytes[bytes.length - 2] << 8 | bytes[bytes.length - 1] & 0xff)) / 65535.0f));
		_decibelLevel = (float) (20 * Math.log10(Math.abs((float)(bytes[bytes.length - 2] << 8 | bytes[bytes.length - 1] & 0xff)) / 8e-05));
	}
	
	@SuppressLint("NewApi")
	public void removeMedia(){
		// The shared vibration sound stops first, and the player is reset before it is released.
		// The effects, task, lists and parser follow, and nulling each field lets a repeat call
		// pass through.
		SoundVibrateUtil.stopVibrationSound();
		
		if(_soundVibrateMP !=null){
			_soundVibrateMP.reset();
			_soundVibrateMP.release();
			_soundVibrateMP = null;
		}
		
		if(_soundEqualizer != null){
			_soundEqualizer.release();
			_soundEqualizer = null;
		}
		
		if(_soundVisualizer != null){
			_soundVisualizer.release();
			_soundVisualizer = null;
		}
		
		if(soundVibrateTask != null){
			soundVibrateTask.cancel(true);
			soundVibrateTask = null;
		}
		
		if(_interactionSoundPaths != null){
			_interactionSoundPaths.clear();
			_interactionSoundPaths = null;
		}
		
		if(_decibelThresholds != null){
			_decibelThresholds.clear();
			_decibelThresholds = null;
		}
		
		if(myParser != null){
			((SAVParser)myParser).Deconstruct();
			myParser = null;
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();

		System.gc();
	}
	
	/**
	 * Every timeWeight ms, while the player is playing and the task is not cancelled, it vibrates
	 * with _pulseStrength whenever the absolute _decibelLevel exceeds the current index's
	 * threshold. cancel(true) interrupts the sleep and ends the loop. AsyncTask then runs
	 * onCancelled rather than onPostExecute, so isDown is reset only when the loop ends normally.
	 */
	private class SoundVibrationTask extends AsyncTask<String, Integer, Integer>{
		@SuppressLint("NewApi")
		@Override
		protected Integer doInBackground(String... arg0) {
			while(!isCancelled() && _soundVibrateMP.isPlaying()){
				Log.d("SoundAndVibrate", "Decibel level of sound: " + _decibelLevel);
				float decibelThreshold = Float.valueOf(_decibelThresholds.get(_currentIndex));
				if(Math.abs(_decibelLevel) > decibelThreshold){
					Vibrate(_pulseStrength);
				}
				
				try {
					 Thread.sleep(timeWeight);
				}
				catch (InterruptedException e) {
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
