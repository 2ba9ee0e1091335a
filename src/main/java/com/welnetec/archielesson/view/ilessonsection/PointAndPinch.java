/*
 * Runs a lesson step where the learner spreads or pinches two fingers to step through a list of
 * hidden images until the configured target image is reached. Section settings come from a
 * PAPParser during GetInitialData, and the parser is then dropped. At the cue point the image
 * view, the angle text box and the submit button are shown and touches are enabled. onTouchEvent
 * passes moves to onSpreadOrPinch, which moves pinchImageIndex through prevHiddenImage and
 * nextHiddenImage. onSubmit then leads to onCorrect or Incorrect, and in training mode
 * TweenToCorrectAnswerTask animates to the answer after the last allowed miss.
 */
package com.welnetec.archielesson.view.ilessonsection;

import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.Global;
import com.welnetec.archielesson.util.MemCacheBitmapList;
import com.welnetec.archielesson.util.xml.parser.PAPParser;
import com.welnetec.archielesson.view.groupMode.GroupModeUserPreferencesUtil;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;
import com.welnetec.archielesson.view.ilessonsection.decorator.SubmitButtonFragment;

import java.io.IOException;
import java.util.HashMap;

public class PointAndPinch extends DragAndDrop implements View.OnTouchListener, ILessonSection {

	public static final float ZOOM = 1.5f;
	public static final float MIN_SCALE = 1.0f;
	public static final float MAX_SCALE = 4.0f;
	/**
	 * Direction codes used inside onSpreadOrPinch; a third value, 2, marks an unchanged distance
	 * and matches neither case, so no image step happens.
	 */
	public static final int GROW = 0;
	public static final int SHRINK = 1;
	/**
	 * Negative value means no earlier two-finger distance exists, so the next move yields a delta
	 * of zero instead of a jump from an old gesture.
	 */
	float distPre = -1;
	float xPre;
	float yPre;
	float xCur;
	float yCur;
	float xSec;
	float ySec;
	float distCur;
	float distDelta;
	boolean HAS_MULTITOUCH_DISTINCT = true;
	boolean HAS_JAZZHAND = false;
	private boolean isSpreadDone = false;
	private boolean isTouchDone = false;
	/**
	 * Static, so the fragment reference is shared by every instance; removeMedia removes it
	 * through this field.
	 */
	protected static SubmitButtonFragment submit_fragment;
	protected MemCacheBitmapList myBitmapsImageView;
	private long mLastGestureTime;
	public static final int TOUCH_INTERVAL = 0;
	private int mTouchSlop = 5; // this should be screen width / constant
	private float ang = 0;
	private float _correctAngle = 0f;
	/**
	 * Default of 360 accepts any finger angle, since the computed angle always lies between 0 and
	 * 90 degrees.
	 */
	private float _correctAngleRange = 360;
	private int _correctImageIndex = 10; 
	private int _correctImageRange = 0;
	private boolean _mustSubmit = false;
	/**
	 * Current position in the hidden image list, kept between 0 and imageCount - 1 by
	 * prevHiddenImage and nextHiddenImage.
	 */
	private int pinchImageIndex = 0;
	protected int imageCount;
	private Point finger1Location = new Point();
	private Point finger2Location = new Point();
	private boolean correctDirIsPinch = false;
	private boolean textISVisible = true;
	private TweenToCorrectAnswerTask tweenTask;
	
	protected TextView textBox;
	
	public void onCreate(Bundle savedInstanceState) {

		// Suffix points to which XML file to parse.
		rootName = "AnotherDragAndDrop";
		super.onCreate(savedInstanceState);

		// With this false, onTouchEvent only uses its final branch after the spread: a single
		// ACTION_DOWN tap tested against the hit bitmaps.
		HAS_MULTITOUCH_DISTINCT = false;

		if (Build.MANUFACTURER.equalsIgnoreCase("Dell Inc."))
			HAS_MULTITOUCH_DISTINCT = false;

		textBox = new TextView(getApplicationContext() );
	}

	// Creates the point-and-pinch parser for this section's data file
	public void SetUpParser() {
		// On a read failure the activity finishes and returns before the cast below, so no parsing
		// is attempted.
		try {
			myParser = new PAPParser(_rootPath + _dataPath, _rootPath,
					myContext);
		} catch (IOException e) {
			e.printStackTrace();
			finish();
			return;
		}
		((PAPParser) myParser).rootName = rootName;
		((PAPParser) myParser).parseDAD();
	}

	public void GetInitialData() {
		_videoPath = ((PAPParser) myParser).GetVideo();
		_cuePoints = ((PAPParser) myParser).GetCuePoints();
		if (_cuePoints != null)
			_hasCuePoints = true;

		_videoPath = _rootPath + _videoPath;
		// Each attribute is optional; a missing key keeps the field default, for example target
		// index 10 with range 0, meaning exactly image 10 must be reached.
		HashMap<String, String> papAttr = ((PAPParser) myParser)
				.getPAPAttributes();
		if (papAttr.containsKey("direction"))
			correctDirIsPinch = papAttr.get("direction").equalsIgnoreCase(
					"pinch");
		if (papAttr.containsKey("correctHiddenImageIndex"))
			_correctImageIndex = Integer.parseInt(papAttr
					.get("correctHiddenImageIndex"));
		if (papAttr.containsKey("correctHiddenImageRange"))
			_correctImageRange = Integer.parseInt(papAttr
					.get("correctHiddenImageRange"));
		if (papAttr.containsKey("mustSubmit"))
			_mustSubmit = Boolean.parseBoolean(papAttr.get("mustSubmit"));
		if (papAttr.containsKey("angle"))
			_correctAngle = Float.parseFloat(papAttr.get("angle"));
		if (papAttr.containsKey("correctAngleRange"))
			_correctAngleRange = Float.parseFloat(papAttr
					.get("correctAngleRange"));
		// The angle text is shown only when showAngle is present and equals "true" in any letter
		// case; a missing key hides it.
		if ( papAttr.containsKey("showAngle"))
		{
			if ( !papAttr.get("showAngle").equalsIgnoreCase("true"))
					textISVisible = false;
		}
		else
		{
			textISVisible = false;
		}
		if ( papAttr.containsKey("startHiddenImageIndex"))
		{
			pinchImageIndex = Integer.parseInt(papAttr.get("startHiddenImageIndex"));
		}

		_incorrectMarkPath = "android.resource://"
				+ getString(R.string.package_path) + "/drawable/x_feedback";
		// Must run while myParser is still set, because GetDataAtIndex casts myParser; the parser
		// is released a few lines below.
		GetDataAtIndex(0);
		myBitmapsImageView = new MemCacheBitmapList(getApplicationContext(),
				((PAPParser) myParser).GetBackgroundImagePaths(),pinchImageIndex,1,false);
		// Read before Deconstruct, since the image paths come from the parser and the count bounds
		// nextHiddenImage.
		imageCount = ((PAPParser) myParser).GetBackgroundImagePaths().size();

		((PAPParser) myParser).Deconstruct();
		myParser = null;

	}

	public void onPrepared(MediaPlayer mediaplayer) {
		super.onPrepared(mediaplayer);
	}

	public void GetDataAtIndex(int cIndex) {

		super.GetDataAtIndex(cIndex);

		_loopStart = ((PAPParser) myParser).GetCurrentLoopStart(cIndex);

	}

	protected void onPreCuePoint() {
		// Show the hidden image view over the whole main layout
		myMainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		// Sizes the image view to the main layout's current width and height so FIT_XY stretches
		// each hidden image over the whole area.
		RelativeLayout.LayoutParams myLayout = new RelativeLayout.LayoutParams(
				myMainLayout.getWidth(), myMainLayout.getHeight());

		myLayout.setMargins(0, 0, 0, 0);

		myBitmapsImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		myBitmapsImageView.setLayoutParams(myLayout);
		// Adding a view that already has a parent throws in Android, so the view is added only on
		// the first cue point.
		if (myBitmapsImageView.getParent() == null)
			myMainLayout.addView(myBitmapsImageView);
		myBitmapsImageView.updateView();

	}

	protected void onCuePoint() {
		myMainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		if (textBox.getParent() == null)
			myMainLayout.addView( textBox );
		// Integer arithmetic: a 1920-pixel-wide layout gives 16, and any width under 120 gives 0.
		mTouchSlop = myMainLayout.getWidth() * 10 / 1200; // scales the
																// gesture
																// threshold
																// with screen
																// width
		if ( !textISVisible )
			textBox.setVisibility(View.INVISIBLE);
		// Each cue point starts with zero attempts and allows three before training mode shows the
		// answer.
		_attempts = 0;
		_maxAttempts = 3;
		LoopOrPause();
		if (mode.equalsIgnoreCase("testing") && timer_fragment == null) {
			super.StartTestingTimer();
		} else if (mode.equalsIgnoreCase("testing") && timer_fragment != null) {
			super.restartTestingTimer();
		}

		// creates submit button
		if (getSupportFragmentManager().findFragmentByTag("submit_fragment") == null) {

			RelativeLayout mymenuFragment = (RelativeLayout) findViewById(R.id.menuFragment);
			submit_fragment = new SubmitButtonFragment();
			// The position extras are written into the activity's own intent extras bundle, which
			// is then handed to the fragment as its arguments.
			Bundle submitFragmentBundle = getIntent().getExtras();
			submitFragmentBundle.putInt("xcoord",
					myMainLayout.getWidth() - 106
							- mymenuFragment.getWidth() / 2); // hardcoded for
																// button size
			submitFragmentBundle.putInt("ycoord",
					myMainLayout.getHeight() - 78 - 10);
			// Without mustSubmit the button stays invisible and each forward step is checked
			// automatically through nextHiddenImage.
			if (_mustSubmit)
				submitFragmentBundle.putInt("buttonVisibility", View.VISIBLE);
			else
				submitFragmentBundle.putInt("buttonVisibility", View.INVISIBLE);
			submit_fragment.setArguments(submitFragmentBundle);
			submit_fragment.init();
			getSupportFragmentManager().beginTransaction()
					.add(submit_fragment, "submit_fragment").commit();

		}

		TestAutoHelpMessage();		

		SetStartImages();		

		// Touches are enabled last, after the images, timer and submit button are ready.
		_touchesEnabled = true;

	}
	
	@Override
	public void ShowHelpPopup() {
		ShowMessage(getHelpText());
		// The flag key includes the package and current user name, so each user sees these
		// instructions separately; SeenInstructionsForThisType reads the same key.
		homepageProgressUtil.setBool("POINT_AND_PINCH_INSTRUCTIONS_BOOL/"
				+ Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString(), true);
	}

	@Override
	public String getHelpText() {
		String verb = "spread";
		if (correctDirIsPinch) {
			verb = "pinch";
		}
		String message = "Use two fingers to " + verb + " in the manner\nin which you would perform this task.";
		return message;
	}

	@Override
	public Boolean SeenInstructionsForThisType() {
		return homepageProgressUtil.getBool("POINT_AND_PINCH_INSTRUCTIONS_BOOL/"
				+ Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString());
	}	

	

	// Tracks a two-finger spread or pinch and steps through the hidden images
	private boolean onSpreadOrPinch(MotionEvent event) {

		final int action = event.getAction();
		// Masking strips the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
		// reach the default case and are ignored.
		final int MaskedAction = action & MotionEvent.ACTION_MASK;

		final int p_count = event.getPointerCount();

		switch (MaskedAction) {

		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:

			distPre = -1;

			// Down and up reset the distance baseline and the timer, so the first move of a new
			// gesture can never step an image.
			mLastGestureTime = SystemClock.uptimeMillis();

			break;
		case MotionEvent.ACTION_MOVE:

			xCur = event.getX(0);
			yCur = event.getY(0);

			if (p_count > 1) {
				finger1Location.set((int)event.getX(0), (int)event.getY(0) );
				finger2Location.set((int)event.getX(1), (int)event.getY(1));
				float x2 = event.getX(1);
				float y2 = event.getY(1);
				xSec = x2;
				ySec = y2;

				// Distance between the first two pointers; distDelta is positive when the fingers
				// spread and negative when they close.
				distCur = FloatMath.sqrt((float) (Math.pow(x2 - xCur, 2) + Math
						.pow(y2 - yCur, 2)));
				distDelta = distPre > -1 ? distCur - distPre : 0;

				// Angle of the finger line in degrees: 0 when the fingers are side by side
				// horizontally, 90 when one is straight above the other.
				double ang1 = Math.PI / 2 - Math.atan2(
						Math.abs(x2 - xCur), Math.abs(y2 - yCur));
				ang = (float) (ang1 * 180.0 / Math.PI);
				final long now = SystemClock.uptimeMillis();
				// Long division by 70 happens before the float conversion: 350 ms gives 5, so with
				// a slop of 16 a change over 3.2 pixels counts. Under 70 ms gives 0, the threshold
				// becomes infinite or NaN, and no step occurs.
				float timeDelta = Math.abs(now - mLastGestureTime) / 70;

				if (now != mLastGestureTime
						&& Math.abs(distDelta) > mTouchSlop / timeDelta) {

					mLastGestureTime = 0;
					int distanceDirection = GROW;
					// Spreading maps to GROW; with correctDirIsPinch false it advances, while in
					// pinch mode closing the fingers advances instead.
					if (distDelta > 0) {
						distanceDirection = GROW;
					} else {
						if (distCur == distPre) {
							distanceDirection = 2;
						} else {
							distanceDirection = SHRINK;
						}
					}
					switch (distanceDirection) {
					case GROW:
						if (correctDirIsPinch)
							prevHiddenImage();
						else
							nextHiddenImage();
						break;

					case SHRINK:
						if (correctDirIsPinch)
							nextHiddenImage();
						else
							prevHiddenImage();
						break;
					}

					// After a step the timer restarts, so the next step again needs enough time or
					// a larger distance change.
					mLastGestureTime = now;
					xPre = xCur;
					yPre = yCur;
					distPre = distCur;
					return true;

				}

			}

			// Baseline is updated on every move even without a step, so deltas always compare
			// consecutive samples.
			xPre = xCur;
			yPre = yCur;
			distPre = distCur;

			break;

		default:

			break;

		}
		return false;
	}

	private void prevHiddenImage() {
		// Steps only when the finger angle is within _correctAngleRange degrees of _correctAngle;
		// e.g. angle 30 and range 20 accept 10 to 50 degrees.
		if ( Math.abs( ang - _correctAngle ) <= _correctAngleRange  ) {
			if (pinchImageIndex > 0 ){
				pinchImageIndex--;
				myBitmapsImageView.setIndex(pinchImageIndex);
				myBitmapsImageView.updateView();
				}
		}
	}

	private void nextHiddenImage() {
		if ( Math.abs( ang - _correctAngle ) <= _correctAngleRange  ) {
			// Stops at the last image; without mustSubmit every successful forward step runs
			// onSubmit, whose misses are silent in that mode.
			if ( pinchImageIndex < imageCount - 1){
				pinchImageIndex++;
				myBitmapsImageView.setIndex(pinchImageIndex);
				myBitmapsImageView.updateView();
				if ( !_mustSubmit )
					onSubmit();
			}
		}
	}

	public void onSubmit() {

		// Accepts indices within the range of the target: target 10 and range 1 accept 9, 10 or
		// 11.
		if (Math.abs(_correctImageIndex - pinchImageIndex) <= _correctImageRange) {

			isSpreadDone = true;
			if (_mustSubmit)
				submit_fragment.SetVisibility(View.INVISIBLE);
			// When hit bitmaps exist and no submit is required, success only ends the spread
			// phase; onTouchEvent then waits for a tap on the correct region.
			if (_hitBitmaps == null || _hitBitmaps.size() == 0 || _mustSubmit) {
				onCorrect();
			}

		} else {
			if (_mustSubmit) {
				Incorrect();
			}
		}
	}

	// Counts a wrong attempt and reacts according to the current mode
	protected void Incorrect() {
		_attempts++;
		// In training mode the answer animation starts once attempts reach the maximum; earlier
		// misses take the final else branch with an "n of max" message.
		if (_attempts >= _maxAttempts && mode.equalsIgnoreCase("training")) { // give
																				// correct
																				// answer
																				// in
																				// training
																				// mode
			if (tweenTask == null || tweenTask.getStatus() == AsyncTask.Status.FINISHED) {
				tweenTask = new TweenToCorrectAnswerTask();
				tweenTask.execute(200);
			}

		} else if (mode.equalsIgnoreCase("testing")) { // testing mode allows
														// only one attempt

			if ( ExplanationText != null && ExplanationText.size() > 0 && ExplanationText.size() > INCORRECT_EXPLANATION_INDEX && !ExplanationText.get(INCORRECT_EXPLANATION_INDEX).equals("") )
			{
				showToast( ExplanationText.get(INCORRECT_EXPLANATION_INDEX) );
			} else {
				showToast("Incorrect, only 1 attempt allowed in testing mode");
			}
			if ( ExplanationSounds != null && ExplanationSounds.size() > 0  && INCORRECT_EXPLANATION_INDEX < ExplanationSounds.size()  && !ExplanationSounds.get(INCORRECT_EXPLANATION_INDEX).equals("") )
			{

				playSound( ExplanationSounds.get(INCORRECT_EXPLANATION_INDEX) ); 
			}
			else
			{
				stopSound();
			}


			// Testing mode allows a single attempt: the images are removed, the cue point is
			// skipped, touches are disabled and the video resumes.
			RemoveHiddenImages();

			RemovePinchViews();

			// Clears a pending loop start so playback continues instead of looping back to this
			// interaction.
			if (_loopStart >= 0.0f)
				_loopStart = -1;
			_cuePointIndex++;
			_touchesEnabled = false;
			super.startVideoPlayback();

		} else {
			if ( ExplanationText != null && ExplanationText.size() > 0 && ExplanationText.size() > INCORRECT_EXPLANATION_INDEX && !ExplanationText.get(INCORRECT_EXPLANATION_INDEX).equals("") )
			{
				showToast( ExplanationText.get(INCORRECT_EXPLANATION_INDEX) );
			} else {
				showToast("Incorrect " + _attempts + " of " + _maxAttempts);
			}
			if ( ExplanationSounds != null && ExplanationSounds.size() > 0  && INCORRECT_EXPLANATION_INDEX < ExplanationSounds.size()  && !ExplanationSounds.get(INCORRECT_EXPLANATION_INDEX).equals("") )
			{

				playSound( ExplanationSounds.get(INCORRECT_EXPLANATION_INDEX) );
			} 
			else
			{
				stopSound();
			}
		}
	}
	


	/**
	 * Called from the animation task's onPostExecute once the target image is shown; it moves past
	 * the cue point and removes the images after 500 ms.
	 */
	protected void maxIncorrect() {

		_touchesEnabled = false;

		showToast(_maxAttempts
				+ " incorrect answers, moving to next interaction in training mode");
		_cuePointIndex++;
		super.startVideoPlayback();
		mHandler.postDelayed(DelayHideImages, 500L);

	}
	protected Runnable DelayHideImages = new Runnable() {
		public void run() {
			RemovePinchViews();
		}
	};

	/* Moves past the current cue point and plays the correct feedback */
	private void onCorrect() {

		_touchesEnabled = false;

		_cuePointIndex++;

		// The "passed" extra is set only when the answer was right with no earlier wrong attempt.
		if (_attempts == 0)
			m_intent.putExtra("passed", "passed");
		
		if (ExplanationText != null && ExplanationText.size() > 0 && ExplanationText.size() > CORRECT_EXPLANATION_INDEX  && !ExplanationText.get(CORRECT_EXPLANATION_INDEX).equals("") )
		{
			showToast( ExplanationText.get(CORRECT_EXPLANATION_INDEX)  );
		}
		else
			showToast("Correct");


		if ( ExplanationSounds != null && ExplanationSounds.size() > 0 && CORRECT_EXPLANATION_INDEX < ExplanationSounds.size()  && !ExplanationSounds.get(CORRECT_EXPLANATION_INDEX).equals("") )
		{

			playSound( ExplanationSounds.get(CORRECT_EXPLANATION_INDEX) );
		}
		else
			playSound("android.resource://" + getString(R.string.package_path)
					+ "/raw/correctsound");

		ContinueVideo();
		// Image removal is delayed 500 ms after the video resumes.
		mHandler.postDelayed(DelayHideImages, 500L);

	}


	@Override
	public void CorrectColor(int index) {
		onCorrect();
	}

	// this defines how cursor triggers correct or incorrect
	public boolean onTouchEvent(MotionEvent event) {
		boolean click_consumed = false;

		if (_touchesEnabled) {

			// Two phases: before the spread is accepted every event goes to gesture tracking;
			// afterwards taps are tested against the hit bitmaps.
			if (!isSpreadDone) {

				click_consumed = onSpreadOrPinch(event);

			} else if (HAS_MULTITOUCH_DISTINCT
					&& event.getAction() == MotionEvent.ACTION_UP
					&& event.getPointerCount() < 2) {
				pinchImageIndex = 0;
				isSpreadDone = false;
				click_consumed = true;
			} else if (HAS_MULTITOUCH_DISTINCT
					&& event.getPointerCount() > 2 && isSpreadDone && !isTouchDone && _hitBitmaps != null && _hitBitmaps.size() >0
				) {
				// Tests the position of the last pointer in the event against the hit regions.
				boolean wasCorrect = CheckColorForCorrect(
						(int) event.getX(event.getPointerCount() - 1),
						(int) event.getY(event.getPointerCount() - 1), 0,
						event, false);
				if (wasCorrect) {
					isTouchDone = true;
					onCorrect();
					m_intent.putExtra("passed", "passed");
				} else {
					Vibrate(50);
					AddIncorrectMark(
							(int) event.getX(event.getPointerCount() - 1),
							(int) event.getY(event.getPointerCount() - 1));
					Incorrect();
				}
				click_consumed = true;
			} else if (!HAS_MULTITOUCH_DISTINCT && isSpreadDone
					&& !isTouchDone &&  _hitBitmaps != null && _hitBitmaps.size() > 0 ) {
				// Only the down event is tested, so one tap counts as one attempt and its other
				// events are not consumed.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					boolean wasCorrect = CheckColorForCorrect(
							(int) event.getX(event.getPointerCount() - 1),
							(int) event.getY(event.getPointerCount() - 1), 0,
							event, false);
					if (wasCorrect) {
						isTouchDone = true;
						onCorrect();
					} else {
						Vibrate(50);
						AddIncorrectMark(
								(int) event.getX(event.getPointerCount() - 1),
								(int) event.getY(event.getPointerCount() - 1));
						Incorrect();
					}
					click_consumed = true;
				}

			}
			
		}
		return click_consumed;

	}

	public void SkipForward() {
		// Media and views are released before the parent navigation step; the same order is used
		// by GoBack, onBackPressed, Menu and Homepage.
		removeMedia();
		super.SkipForward();

	}

	public void GoBack() {
		removeMedia();
		super.GoBack();

	}

	@Override
	public void onBackPressed() {
		removeMedia();
		super.onBackPressed();

	}

	public void Menu() {
		removeMedia();
		super.Menu();

	}

	public void Homepage() {
		removeMedia();
		super.Homepage();

	}

	protected void RemovePinchViews()
	{
		// The null check lets this run more than once, for example from DelayHideImages and again
		// from removeMedia.
		if (myBitmapsImageView != null) {
			myMainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
			myMainLayout.removeView(myBitmapsImageView);
			myBitmapsImageView.clear();
			myBitmapsImageView = null;
		}
	}
	public void removeMedia() {

		// Cancels the answer animation; a cancelled AsyncTask does not call onPostExecute, so
		// maxIncorrect will not run afterwards.
		if (tweenTask != null)
			tweenTask.cancel(true);
		if (getSupportFragmentManager().findFragmentByTag("submit_fragment") != null)
			getSupportFragmentManager()
					.beginTransaction()
					.remove(submit_fragment).commit();
		super.removeMedia();		
		RemovePinchViews();
		if (myBitmapsImageView != null) {
			myBitmapsImageView.clear();
			myBitmapsImageView = null;
		}
		// GetInitialData normally clears the parser already; this covers exits that happen before
		// it finishes.
		if (myParser != null) {
			((PAPParser) myParser).Deconstruct();
			myParser = null;
		}
		textBox = null;
		

	}

	public void onDestroy() {
		super.onDestroy();
		
	}
	
	/**
	 * Steps pinchImageIndex toward the target one image per interval on the UI thread, then calls
	 * maxIncorrect. From index 3 to target 10 with 200 ms steps this takes seven steps, about 1.4
	 * seconds.
	 */
	class TweenToCorrectAnswerTask extends AsyncTask<Integer, Integer, Integer> {

		protected void onPreExecute() {

			// The message appears only when attempts exactly equal the maximum.
			if (_attempts == _maxAttempts) {

				showToast("Incorrect, " + _attempts + " of " + _maxAttempts
						+ "  Showing correct answer.");

			}

		}

		protected Integer doInBackground(Integer... data) {

			// pinchImageIndex changes only in onProgressUpdate, so the loop runs until those
			// posted steps reach the target, the end of the image list, or the task is cancelled.
			while (!isCancelled() && _correctImageIndex != pinchImageIndex) {
				int increment = 0;
				if ( pinchImageIndex < _correctImageIndex)
					increment = 1;
				else if ( pinchImageIndex > _correctImageIndex)
					increment = -1;
				if ((increment == 1 && pinchImageIndex >= imageCount - 1)
						|| (increment == -1 && pinchImageIndex <= 0))
					break;
				
				publishProgress( increment );
				try {
					// The pause between steps comes from the first argument, 200 ms from
					// Incorrect.
					Thread.sleep(data[0]);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return pinchImageIndex;
		}

		protected void onProgressUpdate(Integer... progress) {
			if (isCancelled())
				return;
			// Setting the angle to the correct value makes the angle test in prevHiddenImage and
			// nextHiddenImage pass for every animated step.
			ang = _correctAngle;
			
			if ( progress[0] == 1)
				nextHiddenImage();
			else if( progress[0] == -1)
				prevHiddenImage();
		}

		protected void onPostExecute(Integer result) {

			maxIncorrect();

		}

	}

}
