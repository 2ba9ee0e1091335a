/*
 * Runs a lesson screen where the learner holds a finger on the part of a hit bitmap whose colour
 * matches a parsed vibrate colour. While the finger is held, a background task pulses the vibrator
 * at the parsed rate and strength. After a fixed delay, a toast reports whether the finger was
 * still down. parseData loads the settings, PACTouch routes touches to CheckDown and CheckRelease,
 * and the shared isDown flag ties the touch handlers, the vibrate loop and the delayed result
 * together. Presses count only after playback starts or a cue point fires, and presses on other
 * colours reach the point-and-click check only after a pulse check has succeeded.
 */
package com.welnetec.archielesson.view.ilessonsection;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.AIVColorMap;
import com.welnetec.archielesson.util.Global;
import com.welnetec.archielesson.util.xml.parser.PAVParser;
import com.welnetec.archielesson.view.groupMode.GroupModeUserPreferencesUtil;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;

import java.io.IOException;

public class PointAndVibrate extends PointAndClick implements ILessonSection
{
	/**
	 * The running vibration loop; it is replaced on each qualifying press and cancelled on release
	 * or when media is removed.
	 */
	protected VibrateTask myTask;
	/**
	 * True while a qualifying press is held; the background loop and ShowResult both read it, so
	 * clearing it stops the pulsing and turns the pending result into "Not held long enough".
	 */
	protected boolean isDown = false;
	/**
	 * Milliseconds between a qualifying press and the result toast; being static, it is shared by
	 * every instance.
	 */
	protected static int _pauseDelay = 1500;
	/**
	 * Sleep in milliseconds between pulses; parseData replaces this default with the parsed
	 * vibrate rate.
	 */
	protected int timeWeight = 800;
	/**
	 * Passed to Vibrate on each pulse; zero means no task is started and ShowResult takes its
	 * no-pulse branch.
	 */
	protected int _pulseStrength = 40;
	protected int vibrateColor;//the colour which must be touched to generate a vibration
	protected String _checkingMessage = "";
	protected String _resultMessage = "";
	protected boolean _touchesEnabled = false;//should touches be disabled before the video starts
	/**
	 * Set once a hold lasts through the delay; until then, presses off the vibrate colour are
	 * ignored instead of going to the point-and-click check.
	 */
	protected boolean _checkedPulse = false;
	protected boolean _vibrationEnabled = true;
	
	@Override
	public void parseData() 
	{
		// If the data file can't be opened the activity finishes and none of the fields below are
		// filled.
		try
		{
			myParser = new PAVParser(_rootPath + _dataPath, _rootPath, this.getApplicationContext());
		}
		catch(IOException e)
		{
			e.printStackTrace();
			finish();
			return;
		}
		
		((PAVParser)myParser).parsePAC1();

		_videoPath = ((PAVParser)myParser).GetVideo();
		_cuePoints = ((PAVParser)myParser).GetCuePoints();
		

		_incorrectMarkPath = ((PAVParser)myParser).PACAttributes.get("incorrectMark");	
		
		// The parsed rate, strength, messages and colour replace the defaults set on the fields.
		timeWeight = ((PAVParser)myParser).getVibrateRate();	
		_pulseStrength = ((PAVParser)myParser).getVibrateStrength();
		_checkingMessage = ((PAVParser)myParser).getCheckingMessage();
		_resultMessage = ((PAVParser)myParser).getResultMessage();
		vibrateColor = AIVColorMap.colorFromString(((PAVParser)myParser).getVibrateColor());
		
		GetDataAtIndex(0);
				
		// A video path that is empty or just two single quotes counts as no video, so the first
		// image is shown instead and the path is left without the root prefix.
		if(!"".equals(_videoPath) && !"''".equals(_videoPath))
		{
			_videoPath = _rootPath + _videoPath;
		}
		else
		{
			AddImage(_images.get(0));
		}
		
		if(_cuePoints != null)
			_hasCuePoints = true; 
	}
	
	@Override
	public void PACTouch(MotionEvent event) 
	{
	    // Only presses honour _touchesEnabled; ACTION_UP always runs CheckRelease and clears
	    // isDown, so lifting a finger after touches were disabled still stops the vibration.
	    switch (event.getAction()) 
		{	       
	        case MotionEvent.ACTION_DOWN:
	        	if(_touchesEnabled)
	        		CheckDown(event); 
	            break;
	            
	        case MotionEvent.ACTION_POINTER_DOWN:  
	        	if(_touchesEnabled)
					CheckSecondFingerDown(event);
	            break;
	            
	        // This older constant carries the second pointer's index in its bits, so its value
	        // differs from ACTION_POINTER_DOWN and it needs its own case.
	        case MotionEvent.ACTION_POINTER_2_DOWN:     	
	        	if(_touchesEnabled)
					CheckSecondFingerDown(event);
	            break;
	            
	        case MotionEvent.ACTION_UP:  
	    		CheckRelease(event);
            	isDown = false;
	            break;
	            
	        default:
	        	break;
	    }     
	}
	
	
	@Override
	public void startVideoPlayback() 
	{
		super.startVideoPlayback();
		_touchesEnabled = true;
		// CheckDown scales touches against this layout's size, so no touch listener is attached
		// until the layout is looked up here.
		myMainLayout = (RelativeLayout) this.findViewById(R.id.mainLayout);
		mPreview.setOnTouchListener(this);
    }
	
	public void CheckInitialFingerDown()
	{
		//Does not apply here
	}
	
	@Override
	protected void onCuePoint() 
	{
		super.onCuePoint();
		_touchesEnabled = true;
	}
	
	/**
	 * Kept as a single field so removeCallbacks can match it and drop an earlier pending post.
	 */
	protected Runnable DelayedResult = new Runnable()
	{
		@Override
		public void run()
		{			
	        ShowResult();

		}
	};
	
	@SuppressLint("NewApi")
	@Override
	protected void CheckDown(MotionEvent event)
	{
		// Raw screen coordinates are mapped onto the first hit bitmap using the main layout's
		// width and height.
		if(AIVColorMap.safeCompareColor(vibrateColor, AIVColorMap.GetColor(_hitBitmaps.get(0), (int)event.getRawX(), (int)event.getRawY(), myMainLayout.getWidth(), myMainLayout.getHeight())))
		{	
			//We're hitting the correct color
			if(!isDown && _vibrationEnabled)
			{
				//start the vibrating AsyncTask
			    isDown = true;

			    if(_pulseStrength > 0) //some pulse so start an AsyncTask
			    {
			        //start the AsyncTask
			        myTask = new VibrateTask();
				    
				    // On API 11 and later the thread pool is used so this long-running loop
				    // doesn't hold up other AsyncTasks on the serial executor; older releases have
				    // no executeOnExecutor.
				    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				    {
				    	myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "Start");
				    }
				    else //older than honeycomb
				    {
				        myTask.execute("Start");
				    }
			    }
			    
			    // An empty parsed message falls back to the default text.
			    String toastMessage = _checkingMessage.equals("") ? "Checking pulse" : _checkingMessage;
			    displayToastMessage(toastMessage);

			    // The result is posted on this thread's looper after the delay and judged on
			    // whatever isDown holds at that moment; a result still pending from an earlier
			    // press is dropped.
			    mHandler.removeCallbacks(DelayedResult);
			    mHandler.postDelayed(DelayedResult, _pauseDelay);
			}
		}
		else//not the hit colour; if pulse hasn't been checked, make sure to disallow any other taps
		{
			//only run this once the pulse has been checked
			if(_checkedPulse)
				super.CheckDown(event);
		}
	}
	
	/**
	 * Example with the default 1500 ms delay and strength 40: a finger still down at 1.5 s gets
	 * "Pulse detected." (or the parsed message) and sets _checkedPulse, while a lift at 1.0 s gets
	 * "Not held long enough" and clears it. Sounds play only when the default text is used.
	 */
	private void ShowResult()//check the global flag to see if user was holding
	{
	    String toastMessage = null;
	    
        if(_pulseStrength == 0 && isDown)//no pulse, user still holding
        {
        	if(_resultMessage.equals(""))
        	{
        		toastMessage = "No pulse detected.";
        		
        		//play the audio
        		playSound("android.resource://" + getString(R.string.package_path) + "/raw/" + "no_pulse_detected");
        	}
        	else
        	{
        		toastMessage = _resultMessage;
        	}
        	
        	_checkedPulse = true;
        }
        else if(isDown)//pulse enabled, user still holding
        {
        	if(_resultMessage.equals(""))
        	{
        		toastMessage = "Pulse detected.";
        		
        		//play the audio
        		playSound("android.resource://" + getString(R.string.package_path) + "/raw/" + "pulse_detected");
        	}
        	else
        	{
        		toastMessage = _resultMessage;
        	}
        	
            _checkedPulse = true;
        }
        else if(!isDown)//released too early
        {
        	toastMessage = "Not held long enough";
        	_checkedPulse = false;
        }
        
        displayToastMessage(toastMessage);
	}
	
	private void displayToastMessage(String toastMessage)
	{
		// The toast is kept in the inherited msg field.
		msg = Toast.makeText(myContext, toastMessage, Toast.LENGTH_SHORT );
        msg.show();
	}
	
	/**
	 * Uses the second pointer's id as the index for its coordinates and runs the colour check once
	 * for each entry of _correctArray that isn't "0". The entry's position comes from indexOf, so
	 * equal entries all check the first matching position.
	 */
	private void CheckSecondFingerDown(MotionEvent event)
	{
		int pointerIndex2 = 0; 
		boolean returnBool = false;

		pointerIndex2 = event.getPointerId(1);
		
		for(String _correctColor : _correctArray)
		{	
			if(!_correctColor.equals("0"))
			{
				// Needs at least two pointers and a second pointer id below 2.
				if(event.getPointerCount() >= 2 && pointerIndex2 < 2)
		        {
		        	returnBool = CheckColorForCorrect((int)event.getX(pointerIndex2), (int)event.getY(pointerIndex2), _correctArray.indexOf(_correctColor), event, false);
				}	
			}
		}
	}
	
	@Override
	protected void IncorrectClick(int x)
	{
		// Clears the inherited vibrateBool before the parent's incorrect handling runs.
		vibrateBool = false;
		super.IncorrectClick(x);
	}
	
	@Override
	public void CorrectColor(int x)
	{
		super.CorrectColor(x);
		// After a correct answer, presses are ignored until a cue point or the start of playback
		// enables them again.
		_touchesEnabled = false;
	}

	@Override
	protected void CheckRelease(MotionEvent event)
	{
		// Only a qualifying press needs undoing; cancel(true) interrupts the loop's sleep, and its
		// catch also clears isDown.
		if(isDown)
		{	
		    //kill the vibrate task
		    if(myTask != null)
		    {
			    myTask.cancel(true);
			    myTask = null;
		    }
		    
		    isDown = false;
		}
	}
	

	@Override
	//Callback method for when the surface holder is ready
	public void surfaceCreated(SurfaceHolder holder) 
	{
		initVideo();	
		
		// Creates a task that isn't started, so myTask is non-null before any press; a qualifying
		// press replaces it.
		myTask = new VibrateTask();
		
		createOptionsButton();
	}
	
	protected void AddHiddenImages() 
	{
		AddColorMap(_hitBitmaps.get(0));
	}
	
	protected void CheckMove(MotionEvent event)
	{	
		// Scales against the display size rather than the layout size used in CheckDown, and
		// starts the task with plain execute.
		if(!AIVColorMap.safeCompareColor(vibrateColor, AIVColorMap.GetColor(_hitBitmaps.get(0), (int)event.getRawX(), (int)event.getRawY(), display.getWidth(), display.getHeight())))
		{
			//We arent on the pic or not the correct color
			if(!isDown)
			{	
				isDown = true;	
				myTask = new VibrateTask();
				myTask.execute("Start");
			}
		}
		else
		{
			if(isDown)
			{
				myTask.cancel(true);
				myTask = null;
				isDown = false;
			}
		}
	}
	 
	//private asyncTask to perform our main loop
    private class VibrateTask extends AsyncTask<String, Integer, Integer>
    {

		@Override
		protected Integer doInBackground(String... arg0) 
		{   
			// Each pass sends one pulse and then sleeps timeWeight ms. For example, a rate of 800
			// held for 2 s gives pulses at about 0, 0.8 and 1.6 s.
			while(isDown && !isCancelled())
            {	            
	            Vibrate(_pulseStrength);
	            
	            //sleep the thread so we don't just spam
	            try {
					Thread.sleep(timeWeight);
				} 
	            catch (InterruptedException e) 
				{
					isDown = false;
					return 0;
				}
            }
			return 0;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) 
		{
		}
		
		@Override
		protected void onPostExecute(Integer result)
		{
			// AsyncTask skips onPostExecute for a cancelled task, so this clears isDown only when
			// the loop ends on its own.
			isDown = false;
		}
		
		@Override
		protected void onPreExecute()
		{		
			super.onPreExecute();
		}
    }

	@Override
	public void ShowHelpPopup() 
	{
		String PACHelpText = "Hold your finger(s) down in the correct spot to feel the pulse.";	
		
		ShowMessage(PACHelpText);
		// The key combines the package name and the user name; SeenInstructionsForThisType reads
		// the same key, so showing the help once marks it seen for that user.
		homepageProgressUtil.setBool("POINT_AND_HOLD_INSTRUCTIONS_BOOL/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString(), true);
	}

	@Override
	public Boolean SeenInstructionsForThisType()
	{
		return homepageProgressUtil.getBool("POINT_AND_HOLD_INSTRUCTIONS_BOOL/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString());
	}
	
	@Override
	public void removeMedia()
	{
		super.removeMedia();
		
		// Cancelling here stops the vibration when the screen is left, because onStop calls
		// removeMedia.
		if(myTask != null)
		{
		    myTask.cancel(true);
			myTask = null;
		}
		
		if(myParser != null)
		{
			((PAVParser)myParser).Deconstruct();
			myParser = null;
		}
	}
	
	@Override
	protected void onStop() 
	{
		// Media and the vibrate task are released before the parent's onStop runs.
		removeMedia();
		
		super.onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
