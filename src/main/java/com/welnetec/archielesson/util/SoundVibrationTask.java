/*
 * Background task that calls Vibrate on a weakly held lesson section every _vibrationRate
 * milliseconds while its MediaPlayer keeps playing, as long as the stored level's magnitude is
 * above the threshold. Every value comes from the constructor.
 */
package com.welnetec.archielesson.util;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;

import com.welnetec.archielesson.view.ilessonsection.AbstractLessonSection;

import java.lang.ref.WeakReference;

public class SoundVibrationTask extends AsyncTask<String, Integer, Integer> {

    private WeakReference<AbstractLessonSection> _root;

    private MediaPlayer _soundVibrateMP;
    private float _decibelLevel;
    private float _decibelThreshold;
    private int _pulseStrength;
    private int _vibrationRate;

    public SoundVibrationTask(MediaPlayer mp, int vibrationRate, int pulseStrength, float decibelLevel, float decibelThreshold, AbstractLessonSection root){
        _soundVibrateMP = mp;
        // The level is set only here, so every pass of the loop compares the same value: either
        // each pass vibrates or none does.
        _decibelLevel = decibelLevel;
        _decibelThreshold = decibelThreshold;
        _pulseStrength = pulseStrength;
        _vibrationRate = vibrationRate;
        _root = new WeakReference<AbstractLessonSection>(root);
    }

    @Override
    @SuppressLint("NewApi")
    protected Integer doInBackground(String... params)
    {

        // Continues vibrating while the sound is playing
        while (!isCancelled() && _soundVibrateMP.isPlaying())
        {
            Log.d("SoundAndVibrate", "Decibel level of sound: " + _decibelLevel);
            if( Math.abs(_decibelLevel) > _decibelThreshold ){
                AbstractLessonSection root = _root.get();
                // Unlike the nested task in SoundVibrateUtil, this one ends as soon as the section
                // has been collected.
                if (root == null) {
                    return 0;
                }
                root.Vibrate(_pulseStrength);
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
    }

}
