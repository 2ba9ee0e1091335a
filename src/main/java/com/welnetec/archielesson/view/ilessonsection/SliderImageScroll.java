package com.welnetec.archielesson.view.ilessonsection;

import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.Global;
import com.welnetec.archielesson.util.MemCacheBitmapList;
import com.welnetec.archielesson.util.verticalSeekBar.VerticalSeekBar;
import com.welnetec.archielesson.util.xml.parser.ImageSliderParser;
import com.welnetec.archielesson.view.groupMode.GroupModeUserPreferencesUtil;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;
import com.welnetec.archielesson.view.ilessonsection.decorator.SubmitButtonFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class SliderImageScroll extends DragAndDrop implements ILessonSection
{
    /**
     * This is the number of training attempts before the correct answer is shown.
     */
    private static final int MAX_PPRACTICE_INCORRECT = 3;
    protected int imageCount;

	private ArrayList<String> imageSounds;
    private boolean[] soundUsedFlags;

    private int slideImageIndex = 0;
	
	private int incorrectCount = 0;

	private Toast msg; // This Toast belongs to this Lesson

	private TweenToCorrectAnswerTask tweenTask;

	protected MemCacheBitmapList myBitmapsImageView; // TODO rename

	protected boolean touchLock = false;

	protected SeekBar hSeekBar; // TODO the changing of Visiblity is weird but is done to handle seeker debugging
	protected VerticalSeekBar vSeekBar;
	protected boolean IS_SLIDER_HIDDEN = true;
	protected boolean IS_VERTICAL_SLIDER = false;
    private Point StartPosition = new Point();
    private Point Size = new Point();
	
	private int _startSliderValue = 0;
	private int _correctEndSliderValue = 10;
	private int _correctAnswerRange = 0;

	private boolean _firstTouchAfterCuePoint;

	// TODO do a check for max in the parser
	private int max = 11; // TODO not appropriate

	protected SubmitButtonFragment submit_fragment; // The button the user clicks for submit

	protected boolean isSensitive = true;
	int currentProgress;

	// *** Debug Variables for Testing ***
	protected TextView textBox; // Do not Initialize here. It is created in onCreate().
	
	private boolean textISVisible = false;
	
    protected SeekBar.OnSeekBarChangeListener hSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
	{

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// First check the touchLock
			if (!touchLock)
			{
				if (submit_fragment != null)
                    submit_fragment.SetVisibility(View.VISIBLE); // Show the Submit Button, no matter what

				// Only Check if the Slider is Hidden

				if (IS_SLIDER_HIDDEN && isSensitive)
				{
					// Accept only small steps from the last accepted position
					if ((!isSensitive || Math.abs( progress - currentProgress) <= ( seekBar.getMax() / 5) ) )
					{
						currentProgress = progress;
						updateBackground();// Everything is OK update
					}
					else
					{
						// The slider moved more than allowed.
						touchLock = true;
						seekBar.setProgress(currentProgress); // Set progress to Before the move
					}
				}
				else
				// The Slider explicitly visible, let it go.
				updateBackground();
			}

		}

		public void onStartTrackingTouch(SeekBar seekBar)
		{
			// The recycle timer runs only while the slider is being dragged.
			myBitmapsImageView.StartRecycleTimer(250);
		}

		public void onStopTrackingTouch(SeekBar seekBar)
		{
			// Lifting the finger clears a lock set by a rejected jump.
			touchLock = false;
			myBitmapsImageView.StopRecyleTimer(false);
		}
	};

    protected VerticalSeekBar.OnSeekBarChangeListener vSeekBarChangeListener = new VerticalSeekBar.OnSeekBarChangeListener()
	{

		public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser)
		{
			if (!touchLock)
			{
				if (submit_fragment != null)
                    submit_fragment.SetVisibility(View.VISIBLE);
				if (IS_SLIDER_HIDDEN && isSensitive)
				{
					if ((!isSensitive || Math.abs( progress - currentProgress) <= ( seekBar.getMax() / 5) ) )
					{
						currentProgress = progress;
						updateBackground();// Everything is OK update
					}
					else
					{

						// The slider moved more than allowed, move it back to its old position.
						touchLock = true;
						seekBar.setProgress(currentProgress); // Set progress to Before the move
					}
				}
				else
				updateBackground();
			}

		}

		public void onStartTrackingTouch(VerticalSeekBar seekBar)
		{
			myBitmapsImageView.StartRecycleTimer(250);

		}

		public void onStopTrackingTouch(VerticalSeekBar seekBar)
		{
			touchLock = false;
			myBitmapsImageView.StopRecyleTimer(false);
		}
	};

	// ************** Overloaded Methods ******************

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Both assignments come before super.onCreate so they are already set while it runs.
		rootName = "AnotherDragAndDrop"; // AnotherDragAndDrop is the Parsers Root
		textBox = new TextView(getApplicationContext()); // TODO GET RID OF THIS!!!
		super.onCreate(savedInstanceState);
	}

	public void SetUpParser()
	{
		myContext = getApplicationContext();
		try
		{
		    myParser = new ImageSliderParser(_rootPath + _dataPath, _rootPath, myContext);

		}
		catch (IOException e)
		{
			e.printStackTrace();
			finish();
			return;
		} // TODO SHOW USER SOME SORT OF ERROR FEEDBACK

		((ImageSliderParser) myParser).parseImageSlider();

	}

	public void GetInitialData()
	{


		_videoPath =  ((ImageSliderParser) myParser).GetVideo() ;
		_cuePoints =  ((ImageSliderParser) myParser).GetCuePoints();
        IS_SLIDER_HIDDEN =  ((ImageSliderParser) myParser).IsHidden(); //TODO issues here
        StartPosition = (( ImageSliderParser) myParser).getPos();
        Size = (( ImageSliderParser) myParser).getSize();
		max =  ((ImageSliderParser) myParser).getMax();

		isSensitive = ((ImageSliderParser) myParser).getSensitivity();

		_startSliderValue =  ((ImageSliderParser) myParser).getSliderBarValues().x;
		_correctEndSliderValue =  ((ImageSliderParser) myParser).getSliderBarValues().y;
		_correctAnswerRange =  ((ImageSliderParser) myParser).getAnswerRange();
        String orientation =  ((ImageSliderParser) myParser).getOrientation();

		if (!myParser.checkExplanationTextArrays()) // If one or more arrays has no information
		{
			ExplanationText = myParser.getExplanationTextArray(_currentIndex);
		}

		if (!myParser.checkExplanationSoundArrays()) // If one or more arrays has no information
		{
			ExplanationSounds = myParser.getExplanationSoundArray(_currentIndex);
		}

		if (orientation.equalsIgnoreCase("vertical"))
			IS_VERTICAL_SLIDER = true;

		vSeekBar = new VerticalSeekBar(myContext);
		vSeekBar.setVisibility(View.INVISIBLE);

		hSeekBar = new SeekBar(myContext);
        hSeekBar.setVisibility(View.INVISIBLE);

		if (_cuePoints != null)
			_hasCuePoints = true;

        // The parser gives a path relative to the root, and it is made absolute here.
        _videoPath = _rootPath + _videoPath;

           _loopStart = ((ImageSliderParser) myParser).GetCurrentLoopStart(0);


		// Setup the custom bitmap based imageview
		myBitmapsImageView = new MemCacheBitmapList(getApplicationContext(),  ((ImageSliderParser) myParser).GetBackgroundImagePaths(), _startSliderValue, 1,false);
		imageCount =  ((ImageSliderParser) myParser).GetBackgroundImagePaths().size();
        imageSounds = (( ImageSliderParser) myParser).GetHiddenImageSounds();

		// Dynamically allocated this array based on the number of sounds in imageHidden sounds
		soundUsedFlags = new boolean[imageSounds.size()];
		Arrays.fill(soundUsedFlags, false);
	}

    protected void onPreCuePoint() // gets called before onCuePoint
	{
		// Setup the custom bitmap based imageview
		myMainLayout = (RelativeLayout) findViewById(R.id.mainLayout); // TODO USE Button Images Parameter reference
		// This uses the main layout's current size, which is 0 until the layout has been measured.
		RelativeLayout.LayoutParams myLayout = new RelativeLayout.LayoutParams(myMainLayout.getWidth(), myMainLayout.getHeight());
		myLayout.setMargins(0, 0, 0, 0);

		myBitmapsImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		myBitmapsImageView.setLayoutParams(myLayout);
		if (myBitmapsImageView.getParent() == null)
			myMainLayout.addView(myBitmapsImageView);
		myBitmapsImageView.updateView();
	}

    protected void onCuePoint() // occurs when the user lands on a new cuePoint in the middle
	{
        super.LoopOrPause();
		// The testing timer is created on the first cue point and restarted on later ones.
		if (mode.equalsIgnoreCase("testing") && timer_fragment == null) {
			super.StartTestingTimer();
		} else if (mode.equalsIgnoreCase("testing") && timer_fragment != null) {
			super.restartTestingTimer();
		}

		_firstTouchAfterCuePoint = false; // reset the flag
		// Setup the slider and the position, scaled from an 854x480 layout

        StartPosition.set((StartPosition.x * myMainLayout.getWidth()) / 854, (StartPosition.y * myMainLayout.getHeight()) / 480);
        Size.set((Size.x * myMainLayout.getWidth()) / 854, (Size.y * myMainLayout.getHeight()) / 480);
		
		GetDataAtIndex(_cuePointIndex);
	
		// Both sliders are made visible, but only one is in the layout.
		hSeekBar.setVisibility(View.VISIBLE); // Only one of these is added to the layout


		vSeekBar.setVisibility(View.VISIBLE);

		// The slider is added only if neither slider is already in the layout.
		// Only the one matching the orientation is added.
		if (myMainLayout.indexOfChild(hSeekBar) == -1 && myMainLayout.indexOfChild(vSeekBar) == -1 ){// -1 is not child of the main Layout

            RelativeLayout.LayoutParams myLayout = null;

            if (!IS_SLIDER_HIDDEN) // the slider is visible
            {
			myLayout = new RelativeLayout.LayoutParams(Size.x,Size.y);
            }
            else if (IS_SLIDER_HIDDEN )// the slider is hidden show only the thumb - for a "click on image" experience
            {
                myLayout = new RelativeLayout.LayoutParams(Size.x,Size.y);
                // In hidden mode, the background and progress drawables are removed so only the
                // placeholder thumb shows.
                hSeekBar.setThumb(getResources().getDrawable(R.drawable.aivplaceholder));
                vSeekBar.setThumb(getResources().getDrawable(R.drawable.aivplaceholder));
                hSeekBar.setBackgroundColor(Color.TRANSPARENT);
                hSeekBar.setBackgroundDrawable(null);
                vSeekBar.setBackgroundColor(Color.TRANSPARENT);
                vSeekBar.setBackgroundDrawable(null);
                hSeekBar.setProgressDrawable(null);
                vSeekBar.setProgressDrawable(null);
            }

			// The margins place the slider's top-left corner at the scaled start position.
			myLayout.setMargins(StartPosition.x, StartPosition.y, 0, 0);

			if (IS_VERTICAL_SLIDER)
				myMainLayout.addView(vSeekBar,myLayout);
			else
				myMainLayout.addView(hSeekBar,myLayout);

		}

		// Listeners from an earlier cue are detached before max and progress change.
		hSeekBar.setOnSeekBarChangeListener(null);
		vSeekBar.setOnSeekBarChangeListener(null);
		hSeekBar.setMax(imageCount -1);
		vSeekBar.setMax(imageCount -1);

		// The start value is set before the listener is attached, so it skips the sensitivity
		// check.
		if (IS_VERTICAL_SLIDER) {
			vSeekBar.setProgress(_startSliderValue); // Initial value
			vSeekBar.setOnSeekBarChangeListener(vSeekBarChangeListener); }
		else {
			hSeekBar.setProgress(_startSliderValue); // Initial value
			hSeekBar.setOnSeekBarChangeListener(hSeekBarChangeListener); }



		updateBackground(); // Just Visual

		_firstTouchAfterCuePoint = true; // Always set this true on every OnCuePoint call

        // This must match the start value. Otherwise the first drag is compared against a stale
        // position.
        currentProgress = _startSliderValue; // Baseline for the sensitivity check
		TestAutoHelpMessage();


        myMainLayout.addView(textBox);
		if(!textISVisible) // If it is not visible make is so
			textBox.setVisibility(View.INVISIBLE);
		
				// Setup the Check Button if needed
		if (getSupportFragmentManager().findFragmentByTag("submit_fragment") == null) {

			// Get the width of the menu
			RelativeLayout mymenuFragment = (RelativeLayout) findViewById(R.id.menuFragment);

			submit_fragment = new SubmitButtonFragment();
			Bundle submitFragmentBundle = getIntent().getExtras(); // TODO You will need to convert to Pixel Density and Scaling settings made by the Drag and Drops
			// The submit button is offset from the bottom-right corner. For a layout 1280 wide
			// with a 200-wide menu, x = 1280 - 106 - 100 = 1074.
			submitFragmentBundle.putInt("xcoord", myMainLayout.getWidth() - 106 - mymenuFragment.getWidth() / 2);  // TODO use Lesson Xml root
			submitFragmentBundle.putInt("ycoord", myMainLayout.getHeight() - 78 - 10);
			submitFragmentBundle.putInt("buttonVisibility", View.VISIBLE); // TODO Put this back to Invisibile
			submit_fragment.setArguments(submitFragmentBundle);
			submit_fragment.init();
			getSupportFragmentManager().beginTransaction().add(submit_fragment, "submit_fragment").commit();


		} // End of if check fragment already exists

	} // ********** Cue Point END

	@Override
	public void GetDataAtIndex(int cIndex) // Called OnCuePoint
	{
		// TODO Passing indexes would be much more memory efficient for large XML Files here.
	}

	@Override
	public void ShowHelpPopup() {
		// Create a float window/dialog window popup or toast

		ShowMessage("Drag your finger to make the adjustment. When you think you have the correct position, tap the submit button.");

		// Update instructions seen in the user progress table
		homepageProgressUtil.setBool("SLIDER_INSTRUCTIONS_BOOL" + "/" + Global.packageName + "/"
				+ GroupModeUserPreferencesUtil.getUsernameString(), true);

	}

	@Override
	public Boolean SeenInstructionsForThisType()
	{
		return homepageProgressUtil.getBool("SLIDER_INSTRUCTIONS_BOOL" + "/" + Global.packageName + "/"
				+ GroupModeUserPreferencesUtil.getUsernameString());
	}

	@Override
	public void LoopOrPause()
	{
		// Intentionally empty; onCuePoint calls super.LoopOrPause() itself.

	} // *** ENDS ***

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		super.surfaceCreated(holder);
	}



	// *********************************************************************************************************************************************************
	// *** UNIQUE TO THIS CLASS ***

	protected void updateBackground() {
		// Get the image index from the active slider
		if(IS_VERTICAL_SLIDER)
			slideImageIndex = vSeekBar.getProgress();
		else
			slideImageIndex = hSeekBar.getProgress();

		// The slider progress is the image index. The slider max is imageCount - 1, so the index
		// stays in 0..imageCount-1.
		myBitmapsImageView.UpdateImageOnly(slideImageIndex);
		myBitmapsImageView.updateView();

        // Each image's sound plays at most once, tracked in soundUsedFlags. imageSounds and
        // soundUsedFlags are indexed by image index, so they need one entry per background image.
        // An empty string means that image has no sound.
        if(!"".equals(imageSounds.get(slideImageIndex)) && !soundUsedFlags[slideImageIndex]) // If there is no sound, it is an empty string, don't try to play it.
        {
            playSound(imageSounds.get(slideImageIndex));
            soundUsedFlags[slideImageIndex] = true;
        }

	}

	@Override
	public void onSubmit() {
		// Go to the next cue point or the end of the video

		// For this particular Activity we need to check first that it is within range.
		boolean inRange = false;

        // The answer counts as correct if it is within the answer range of the target on either
        // side. For example, a target of 10 with a range of 1 accepts indices 9, 10 and 11.
        if (Math.abs(slideImageIndex - _correctEndSliderValue) <= _correctAnswerRange) {
            inRange = true;
        }

		if (inRange)
		{
			submit_fragment.SetVisibility(View.INVISIBLE); // Make the submit button invisible

			// Play the correct sound
            playSound("android.resource://" + getString(R.string.package_path) + "/raw/correctsound");

			// Handle explanation text for correct answer
			if (ExplanationText.size() == 0 || ExplanationText.get(CORRECT_EXPLANATION_INDEX).equals(null) || ExplanationText.get(CORRECT_EXPLANATION_INDEX).equals(""))
			{
				showToast("Correct");
			}
			else
				showToast(ExplanationText.get(CORRECT_EXPLANATION_INDEX));

			super.StopTestingTimer(); // Answered correctly in time stop the timer

            // When the answer is in range but not exact, the tween moves the slider to the exact
            // target first. onPostExecute then calls Continue, so Continue must not also be called
            // here.
            if(slideImageIndex != _correctEndSliderValue)
            {
                tweenTask = new TweenToCorrectAnswerTask();
                tweenTask.execute(200); // call the asynctask with a 200ms step delay
                // Note Continue will be called by the asynctask
            }
            else
            Continue(); // Don't do the Tween


		} else
        {
            Incorrect();
        }


	} // END SUBMIT BUTTON HANDEL

	protected void Incorrect() {
		incorrectCount++;
        // Vibration grows by 50 ms per miss: 50, 100, then 150 on the third.
        Vibrate(incorrectCount * 50);
		
		// On the third miss in training, the correct answer is shown and the tween calls Continue.
		if(incorrectCount >= MAX_PPRACTICE_INCORRECT && mode.equalsIgnoreCase("training") )
		{
			super.StopTestingTimer(); //3 incorrect we can now stop the testing timer
			tweenTask = new TweenToCorrectAnswerTask();
			tweenTask.execute(100); // call the asynctask with a 100ms step delay // Note Continue will be called by the asynctask
		} // End of 3 incorrect force

		// In testing, a wrong answer moves on at once with no retry.
		if (mode.equalsIgnoreCase("testing")) // If in test mode and the answer is incorrect continue on
		{
			Continue();
		} else if (incorrectCount < MAX_PPRACTICE_INCORRECT) // In other modes give feedback while fewer than 3 attempts
		{
			// Handles explanation text for incorrect answer
			if (ExplanationText.size() == 0 || ExplanationText.get(INCORRECT_EXPLANATION_INDEX).equals(null) || ExplanationText.get(INCORRECT_EXPLANATION_INDEX).equals(""))
                showToast("Incorrect, " + incorrectCount + " of 3  please try again");
			else
				showToast(ExplanationText.get(INCORRECT_EXPLANATION_INDEX));


		}
	}

	protected void Continue()
	{
        RemoveHiddenImages();

		// The passed extra is set only when the first submit was correct.
		if (incorrectCount == 0)
			m_intent.putExtra("passed", "passed");
			
			// The reset runs whatever the attempt count, so every cue point starts at zero misses.
			incorrectCount = 0; // RESET COUNT

		// Make the views invisble
		hSeekBar.setVisibility(View.INVISIBLE);
		vSeekBar.setVisibility(View.INVISIBLE);

        // After this the seekbars, bitmap list, parser and sounds are null. Anything that touches
        // them afterwards needs GetInitialData to run again.
        clearSliderMemory();

		_cuePointIndex++; // Increment by one to move to the next one
		super.ContinueVideo(); // Call the super's the Continue Video Method
	}
	
	// ********* OVERRIDEN COMMON METHOD ***********

	@Override
	protected void showToast(String text) {
        // The previous toast is cancelled so messages replace each other instead of queueing.
        if(msg != null)
	    msg.cancel();

        msg = Toast.makeText(this, text, Toast.LENGTH_LONG);
        msg.show();

	} //END showToast override
	
	
	// overriden common methods (i.e ones that are needed to clean up all the resources)
	
	@Override
	public void SkipForward()
	{
		// Slider resources are released before navigating away.
		removeMedia(); // this one contains all the cleanup code
		
		super.SkipForward();
	}
	
	@Override
	public void GoBack()
	{
		removeMedia(); // this one contains all the cleanup code
		
		super.GoBack();
	}

	@Override
	public void onBackPressed()
	{
		removeMedia(); // this one contains all the cleanup code
		
		super.onBackPressed();
	}
	
	@Override
	public void Menu()
	{
		removeMedia(); 
		super.Menu();
	}
	
	@Override
	public void Homepage()
	{
		removeMedia(); 
		super.Homepage();
	}


    // ******* Local to this class *****

    protected void clearSliderMemory()
    {
        // Every release is guarded by a null check, because this can run more than once: from
        // Continue, from removeMedia on navigation, and from onStop.
        if (myBitmapsImageView != null)
        {
            myMainLayout = (RelativeLayout) findViewById(R.id.mainLayout); // Get the main layout
            myMainLayout.removeView(myBitmapsImageView); // Remove the view from the main layout

            myBitmapsImageView.clear(); // Remove all bitmaps, arrays and clear the timers.
            myBitmapsImageView = null; // dereference to this View giving up its Memory.

        }

        if (hSeekBar != null)
        {
            hSeekBar.setOnSeekBarChangeListener(null); // Remove the change listener
            hSeekBar = null;
        }

        if (vSeekBar != null)
        {
            vSeekBar.setOnSeekBarChangeListener(null); // Remove the change listener
            vSeekBar = null;
        }

        // Remove the submit button fragment
        if (getSupportFragmentManager().findFragmentByTag("submit_fragment") != null && submit_fragment != null) {

            FragmentManager fragManager = getSupportFragmentManager();
            FragmentTransaction fragTransaction = fragManager.beginTransaction();
            fragTransaction.remove(submit_fragment);
            fragTransaction.commit();

        } // End of if check fragment already exists

        if (myParser != null)
        {
            ((ImageSliderParser) myParser).Deconstruct(); // Release the parser's data
            myParser = null;
        }

        if (imageSounds != null)
        {
            imageSounds.clear();
            imageSounds = null;
        }

        textBox = null;

        soundUsedFlags = null;
    }

	@Override
	public void onPause() // Suspend Resources
	{
		super.onPause();
	}	
	
	@Override
	public void removeMedia() {
	
	if (tweenTask != null)
		tweenTask.cancel(true);

	clearSliderMemory();

	super.removeMedia();

	} // END REMOVE METHOD

	@Override
	public void onStop()
	{

		// Leaving the screen releases the slider, bitmaps, parser and submit fragment.
		removeMedia();

		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		}

	// ******************* END CLEANUP PROCESS *************************
	
	// *************** DEBUG CONTROL *******************
	@Override
	public void showDebugInfo() // Debug
	{
		// The slider turns red only on the first debug call.
		if( debugCount == 1) // Only on the first debug call
		{
			if(IS_VERTICAL_SLIDER)
				vSeekBar.setBackgroundColor(Color.RED);
			else
			hSeekBar.setBackgroundColor(Color.RED);
		}

		super.showDebugInfo();
	}
	
	@Override
	public void hideDebugInfo() // Debug
	{
		super.hideDebugInfo();
		
		// Only a hidden slider is returned to transparent. A visible one keeps its debug
		// background.
		if(IS_VERTICAL_SLIDER && IS_SLIDER_HIDDEN)
		vSeekBar.setBackgroundColor(Color.TRANSPARENT);
		else if (IS_SLIDER_HIDDEN){
            hSeekBar.setBackgroundColor(Color.TRANSPARENT);
        }
	
	} // End of hideDebugInfo Override



    // Need to use an Async Task to perform the smooth tween
    class TweenToCorrectAnswerTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute()
        {
            // The toast appears only when the tween was forced by the third miss. A tween after a
            // correct answer starts with fewer misses and shows nothing.
            if (incorrectCount == MAX_PPRACTICE_INCORRECT)
                showToast("Incorrect, " + incorrectCount + " of 3  Showing correct answer.");

        }

        // data[0] is the delay in ms between steps; returns the final slider value

        @Override
        protected Integer doInBackground(Integer... data)
        {
            // use Publish progress to move the SeekBar Acrros
            int newProgress;
            // Both sliders share the same max. A target above it cannot be reached, so the slider
            // jumps to its max instead of stepping.
            if( _correctEndSliderValue > vSeekBar.getMax() && _correctEndSliderValue > hSeekBar.getMax()) // TODO handle this differently
            {
                int errorValue;

                if(IS_VERTICAL_SLIDER)
                    errorValue = vSeekBar.getMax();
                else
                    errorValue = hSeekBar.getMax();

                newProgress =  errorValue; // TODO Illegal value
            }
            else
            {
                // Each step moves one index toward the target. slideImageIndex changes only when
                // onProgressUpdate runs updateBackground on the UI thread, so the loop depends on
                // that update happening during the sleep. Five steps at 200 ms take about one
                // second.
                while (!isCancelled() && slideImageIndex != _correctEndSliderValue) {
                    newProgress = slideImageIndex;

                    if (slideImageIndex < _correctEndSliderValue)
                        newProgress++;
                    else if (slideImageIndex > _correctEndSliderValue)
                        newProgress--;

                    // Change the progress
                    publishProgress(newProgress);

                    try {
                        Thread.sleep(data[0]);// Wait before the next step
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                newProgress = _correctEndSliderValue;
            }
            return newProgress;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

            // This runs on the UI thread, so it is the only place the tween touches the views.
            if (isCancelled())
                return;
            if (IS_VERTICAL_SLIDER)
                vSeekBar.setProgress(progress[0]); // Update the seekbar progress
            else
                hSeekBar.setProgress(progress[0]);
            updateBackground();

            // Clear out Cache Based in Slider Values
            myBitmapsImageView.ClearOutofRangeCache();


        }

        /**
         * The exact final value is set before moving on.
         */
        @Override
        protected void onPostExecute(Integer result) // Correct answer shown now and then move on
        {
            // Set the correct progress

            if (IS_VERTICAL_SLIDER)
                vSeekBar.setProgress(result); // Update the seekbar progress
            else
                hSeekBar.setProgress(result);
            updateBackground();
            Continue();
        }

    } // End of TweenToCorrectAnswer




} // CLASS ENDS
