/*
 * Plays one sound at a time and pulses the device's vibration in step with how loud it is.
 * playVibrationSound builds a MediaPlayer, attaches an Equalizer and a Visualizer to its audio
 * session, starts playback and launches a background task. The Visualizer listener keeps rewriting
 * the shared _decibelLevel from captured waveforms, and the task polls that value every
 * _vibrationRate milliseconds and asks the lesson section to vibrate when its magnitude is above
 * the threshold. All state is static, so the process has a single player, task and effect pair,
 * which stopVibrationSound tears down.
 */
package com.welnetec.archielesson.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.AsyncTask;
import android.util.Log;

import com.welnetec.archielesson.view.ilessonsection.AbstractLessonSection;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class SoundVibrateUtil
{

	/**
	 * Gate for playVibrationSound; only stopVibrationSound sets it back to false.
	 */
	private static boolean _soundPlaying = false;
    private static MediaPlayer _soundVibrateMP;

    //references to visualizers and equalizers, required to adjust for new audio files
    private static SoundVibrationTask _vibrateTask;
    private static Equalizer _soundEqualizer;
    private static Visualizer _soundVisualizer;
    /**
     * Written from the Visualizer capture callback and read by the task's worker thread.
     */
    private static float _decibelLevel;
    private static float _decibelThreshold;
    private static int _pulseStrength;
    private static int _vibrationRate;

    /**
     * Held weakly so a playing sound does not keep the lesson section alive.
     */
    private static WeakReference<AbstractLessonSection> root;
	
	public SoundVibrateUtil()
	{
        //do nothing
	}

	/**
	 * Calls made while a sound is marked playing are ignored. onPostExecute does not clear the
	 * flag, so after a sound ends by itself, stopVibrationSound must be called before the next
	 * sound can play.
	 */
	public static void playVibrationSound (String soundPath, int vibrationRate, int vibrationStrength, float decibelThreshold, Context c, AbstractLessonSection parentNode)
	{

		if(!_soundPlaying){
		    // The previous player is released before it is replaced, so its native resources are
		    // freed.
		    if(_soundVibrateMP != null)
		        _soundVibrateMP.release();
		    _soundVibrateMP = SoundUtil.getMusicPlayer(c, soundPath);
            root = new WeakReference<AbstractLessonSection>(parentNode);
            _pulseStrength = vibrationStrength;
            _decibelThreshold = decibelThreshold;
            _vibrationRate = vibrationRate;

            // Both effects attach to this player's audio session id, so they are set up after the
            // player is built and before playback starts.
            setUpEqualizer(_soundVibrateMP);
            setUpVisualizer(_soundVibrateMP);

            //play sound
			_soundVibrateMP.start();
            //start a task to check the decibel level at the vibration rate
            _vibrateTask = new SoundVibrationTask();
            // doInBackground ignores its arguments, so the string passed here has no effect.
            _vibrateTask.execute("Start");
            _soundPlaying = true;

		}
	}

    @SuppressLint("NewApi")
    private static void setUpEqualizer(MediaPlayer mediaPlayer)
    {
        //using equalizer
        if(_soundEqualizer != null)
            _soundEqualizer.release();
        ;
        // Priority 0 on the player's session ties the equalizer to this player's output.
        _soundEqualizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
        _soundEqualizer.setEnabled(true);

        //number frequency bands supported by equalizer
        _soundEqualizer.getNumberOfBands();
    }

    //uses visualizer with equalizer to determine the decibel level of a frequency range

    @SuppressLint("NewApi")
    private static void setUpVisualizer(MediaPlayer mediaPlayer)
    {
        //reinitialize visualizer for new audio file
        if (_soundVisualizer != null) {
            _soundVisualizer.setEnabled(false);
            _soundVisualizer.release();
        }

        _soundVisualizer = new Visualizer(mediaPlayer.getAudioSessionId());
        //smallest supported capture size
        _soundVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);

        final Visualizer.OnDataCaptureListener myCaptureListener =
                new Visualizer.OnDataCaptureListener(){

                    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate)
                    {
                        // Each capture replaces the previous level; there is no averaging across
                        // captures.
                        _decibelLevel = calculateSoundDecibelLevel(waveform);
                    }
                    public void onFftDataCapture(Visualizer visualizer, byte[] spectrum, int samplingRate)
                    {
                        //do nothing
                    }

                }
                ;

        //capture at half the maximum rate
        _soundVisualizer.setDataCaptureListener(myCaptureListener, Visualizer.getMaxCaptureRate()/2, true, false);
        _soundVisualizer.setEnabled(true);
    }

    //uses the Power Average Technique to calculate the sound level in decibel
    private static float calculateSoundDecibelLevel(byte[] bytes)
    {
        // Reads pairs of bytes as big-endian 16-bit samples scaled into -1 to 1, then returns
        // 10·log10 of their root mean square. For example, if every sample is 16384, each scaled
        // value is 0.5, the RMS is 0.5 and the result is about -3.01. Full scale gives 0, and
        // anything quieter gives a negative value.
        float rms = 0f;
        float decibel = 0f;
        for(int i = 0; i< bytes.length-1; i += 2)
        {
            ByteBuffer bb = ByteBuffer.wrap(bytes,i,2);
            int sample = bb.getShort();
            double dsample = (double)sample/32768.0;
            double dsample_sq = Math.pow(dsample,2);
            rms += dsample_sq;
        }
        // The divisor is the number of 16-bit samples, half the byte count.
        rms = (float)Math.sqrt(rms/(bytes.length/2));
        decibel = (float)(10.0 * Math.log10(rms));  //power to decibel


        return decibel;
    }

	//stops sound, if already playing
    @SuppressLint("NewApi")
	public static  void stopVibrationSound()
	{
		if(_soundVibrateMP !=null) 
		{
			_soundVibrateMP.stop();
		}

		if(_vibrateTask != null)
        {
            // cancel(true) interrupts the worker's sleep, which ends doInBackground through its
            // InterruptedException branch.
            _vibrateTask.cancel(true);
            _vibrateTask = null;
        }
		_soundPlaying = false;

        //turn off visualizer & equalizer
        if (_soundVisualizer != null) {
            _soundVisualizer.release();
            _soundVisualizer = null;
        }

        if(_soundEqualizer !=null){
            _soundEqualizer.release();
        }


	}

    /**
     * Reads the outer class's static fields directly, so it always sees the current level,
     * threshold and rate.
     */
    private static class SoundVibrationTask extends AsyncTask<String, Integer, Integer>
    {

        @Override
        @SuppressLint("NewApi")
        protected Integer doInBackground(String... params)
        {

            // Continues vibrating while the sound is playing
            while (!isCancelled() && _soundVibrateMP.isPlaying())
            {
                Log.d("SoundAndVibrate","Decibel level of sound: " + _decibelLevel);
                // Levels are at most 0 dB, so the magnitude is compared; for example, -3.01 has
                // magnitude 3.01 and passes a threshold of 3.
                if( Math.abs(_decibelLevel) > _decibelThreshold ){
                    AbstractLessonSection section = root.get();
                    // A cleared reference skips the vibration but keeps the loop running until
                    // playback stops or the task is cancelled.
                    if (section != null)
                        section.Vibrate(_pulseStrength);
                }
                try {
                    Thread.sleep(_vibrationRate);
                }
                catch (InterruptedException e) {
                    return 0;
                }
            }
            return 0;
        }

        @Override
        protected void onProgressUpdate(Integer... progress){}

        @Override
        protected void onPostExecute(Integer result) {
            // Clears the static reference once the loop ends, so a later stopVibrationSound does
            // not cancel a finished task.
            if(_vibrateTask != null)
            {
                _vibrateTask.cancel(true);
                _vibrateTask = null;
            }
        }

    }
}
