/*
 * Runs a lesson step where the user traces a gesture with a finger over a video. SetUpParser
 * builds and parses a DAGParser. GetInitialData then loads the gesture library and the video and
 * cue data. At each cue point, onCuePoint adds a full-screen GestureOverlayView, loads that cue's
 * data, applies its gesture attributes and places the draggable image hidden at its start spot.
 * While the finger moves, onGesture drags the image under it, and onGestureStarted/onGestureEnded
 * record the hit-bitmap colours under the first and last touch. onGesturePerformed then judges
 * stroke count, matched name, score and location, and CorrectGesture, IncorrectGesture or
 * maxIncorrect advance _cuePointIndex and resume the video.
 */
package com.welnetec.archielesson.view.ilessonsection;

import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.AIVColorMap;
import com.welnetec.archielesson.util.Global;
import com.welnetec.archielesson.util.ImageUtil;
import com.welnetec.archielesson.util.xml.parser.DAGParser;
import com.welnetec.archielesson.view.groupMode.GroupModeUserPreferencesUtil;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**     Drag And Gesture Activity
 * 
 *      This module is like Drag and Drop so we derive from this
 *      class and add additional methods.
 * 		Shows a draggable object on the screen over the video.
 * 		The user must move their finger in the proper gesture.
 * 		Here we record the gesture and try to match it within a
 * 		given threshold to the data given in the DAG Xml
 */
public class DragAndGesture extends DragAndDrop implements
	GestureOverlayView.OnGesturePerformedListener,
	GestureOverlayView.OnGesturingListener,
	GestureOverlayView.OnGestureListener, ILessonSection {
	/**
	 * IncorrectGesture compares the running count with >=, so in training the third miss on a cue
	 * hands over to maxIncorrect.
	 */
	private final static int MAX_PPRACTICE_INCORRECT = 3;
	/**
	 * Lowest recognition score accepted. It is replaced only when a cue's attributes hold
	 * "minScore" and is never reset, so a value set by one cue carries into later cues that lack
	 * the key.
	 */
	private float minScore=1.0f;
	
	private ImageView dragObject;
	private GestureLibrary mLibrary;
	private ArrayList<String> _gestures;
	private ArrayList<HashMap<String, String>> _attributes;
	private GestureOverlayView myGestureView;
	private GestureOverlayView gestureBlockView; 
	/**
	 * Reset only by CorrectGesture and maxIncorrect. A testing-mode miss advances to the next cue
	 * without clearing it.
	 */
	private int incorrectCount=0;
	/**
	 * Either 1 or 2, chosen per cue by SetGestureAttributes and checked against the gesture's
	 * stroke count.
	 */
	private int strokeCountRequired=1;

	/**
	 * Chooses between separate start/end colours and a single shared colour in TestStartEnd;
	 * recomputed in GetDataAtIndex for every cue.
	 */
	private boolean hasStartEndMap=false;
	/**
	 * The points and colours below are written by onGestureStarted/onGestureEnded and read by
	 * TestStartEnd.
	 */
	private Point endPoint; 
	private Point startPoint;
	private int endColor;
	private int startColor;
	/**
	 * Holds the location test result of the last performed gesture.
	 */
	private boolean performedCorrectStartEnd=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		rootName="DragAndGesture";
		super.onCreate(savedInstanceState);

		// myGestureView takes the user's gestures. gestureBlockView is stacked over the layout
		// after each gesture ends, and removeMedia sets both to null.
		myGestureView = new GestureOverlayView(myContext, null);
		gestureBlockView = new GestureOverlayView(myContext);
	}

	@Override
	public void SetUpParser() {
		myContext = getApplicationContext();

		// create parser
		try {
			// If the data file cannot be opened, the activity finishes and returns before parsing,
			// so startPoint and endPoint stay null.
			myParser = new DAGParser(_rootPath + _dataPath, _rootPath, myContext);
		} catch (IOException e) {
			e.printStackTrace();
			finish();
			return;
		}			

		// parse dag
		((DAGParser)myParser).parseDAG();		
		endPoint=new Point();
		startPoint=new Point();
	}

	@Override
	public void GetInitialData() {
		// Create gesture library	
		String gesturePath = checkForSDCardGestureURL(((DAGParser)myParser)._gestureRawFile);
		// With null type and package, getIdentifier needs a fully qualified "package:type/name"
		// string and returns 0 when nothing matches; the path is then read as a file.
		int resourceId = getResources().getIdentifier(gesturePath, null, null);
		if(resourceId!=0) {
			mLibrary  = GestureLibraries.fromRawResource(myContext, resourceId);	// from a raw resource
		}
		else {
			File gestureFile = new File(gesturePath);	
			mLibrary = GestureLibraries.fromFile(gestureFile);	//from the file system.
		}
		mLibrary.load();		
		// If the library does not load, a toast is shown and the activity finishes.
		if (!mLibrary.load()) {
			Toast.makeText(this, "Error loading gesture Library", Toast.LENGTH_SHORT).show();
			finish();			
		}

		// The parser's video path is relative; _rootPath is prefixed below.
		_videoPath = ((DAGParser)myParser).GetVideo();
		_cuePoints = ((DAGParser)myParser).GetCuePoints();
		if(_cuePoints!=null) {
			_hasCuePoints = true;
		}
		//append root path
		_videoPath = _rootPath + _videoPath;		
		_gestures = ((DAGParser)myParser).getGestures();
		_attributes = ((DAGParser)myParser).getGestureAttributes();
		_loopStart = ((DAGParser)myParser).GetCurrentLoopStart(0);		
		if(_cuePoints!=null) {
			_hasCuePoints = true;
		}
	}

	@Override
	protected void onPreCuePoint () {							
	}

	@Override
	protected void onCuePoint () {
		myMainLayout = (RelativeLayout)findViewById(R.id.mainLayout);
		// Setup runs only when the overlay is not attached. RemoveGestureView detaches it once a
		// cue is resolved, so the next cue point sets up afresh, while repeated calls for the same
		// cue only loop or pause.
		if(myMainLayout.indexOfChild(myGestureView)==-1) {
			addGestureView();
			GetDataAtIndex(_cuePointIndex);		
			ActivateDragImage(_cuePointIndex);
		}
		LoopOrPause();
		
		// In testing mode the first cue point starts the timer and each later one restarts it.
		if(mode.equalsIgnoreCase("testing") && timer_fragment==null){
	        super.StartTestingTimer();
		}
	 else 
        if(mode.equalsIgnoreCase("testing") && timer_fragment!=null){
        super.restartTestingTimer();}
	}
		
	@Override
	public void ShowHelpPopup(){
		Log.d("test", "test1");
		ShowMessage("Move your finger on the screen in the manner\n\n in which you would perform this task.");
		// The key joins the package name and the current username, so the flag is kept per user
		// and per lesson package and is read back by SeenInstructionsForThisType.
		homepageProgressUtil.setBool("DRAG_AND_GESTURE_INSTRUCTIONS_BOOL/" + Global.packageName + "/"+ GroupModeUserPreferencesUtil.getUsernameString(), true);
	}
	@Override
	public String getHelpText(){
		return "Move your finger on the screen in the manner\n\n in which you would perform this task.";
	}
	
	@Override
	public Boolean SeenInstructionsForThisType(){
		return homepageProgressUtil.getBool("DRAG_AND_GESTURE_INSTRUCTIONS_BOOL/" + Global.packageName + "/"+ GroupModeUserPreferencesUtil.getUsernameString());
	}
	@Override
	public void GetDataAtIndex(int cIndex) {
		// get data out of parser
		myParser.setCurrentIndex(cIndex);		
		// Each list is replaced with the data for cue cIndex before the overlay and draggable are
		// set up.
		_draggables = ((DAGParser)myParser).GetObjects();
		_hitBitmaps = ((DAGParser)myParser).GetHitBitmaps();
		_hitColors = ((DAGParser)myParser).GetHitColors();
		_soundEffect = ((DAGParser)myParser).getSoundEffectArray();
		_loopStart = ((DAGParser)myParser).GetCurrentLoopStart(cIndex);

		// Get Explanation Text 
		if(!myParser.checkExplanationTextArrays())
			ExplanationText = myParser.getExplanationTextArray(cIndex);
		// Get Explanation Sounds
		if(!myParser.checkExplanationSoundArrays())
			ExplanationSounds = myParser.getExplanationSoundArray(cIndex);

		// used for checking if the gesture was in the right start/end locations
		hasStartEndMap=false;
		if(_hitColors.size()>1 && _hitBitmaps.size()==1) {
			// This is true only when there are several colours but one bitmap. It is cleared
			// above, so each cue point decides it afresh.
			hasStartEndMap=true;
		}
		
		TestAutoHelpMessage();
	}

	/**
	 * Configures the visible overlay from the cue's attributes, makes the blocking overlay draw
	 * nothing, then positions the draggable.
	 */
	private void ActivateDragImage(int index) {
		// set the gesture attributes on the gesture view
		SetGestureAttributes(index, myGestureView);

		// make the gesture block view draw nothing
		gestureBlockView.setGestureColor(0);
		gestureBlockView.setGestureStrokeWidth(0);			
		gestureBlockView.setUncertainGestureColor(0);

		// set the start position
		setStartPosition(index);
	}

	private void setStartPosition(int index) {	
		RelativeLayout myMainLayout = (RelativeLayout)findViewById(R.id.mainLayout);
		// The image is removed first because addView below fails on a view that already has a
		// parent.
		if(myMainLayout.indexOfChild(_draggables.get(index))!=-1) {
			myMainLayout.removeViewInLayout(_draggables.get(index));
		}

		// set location of Draggable on screen
		RelativeLayout.LayoutParams myLayout = new RelativeLayout.LayoutParams(
				(int)(((float)_draggables.get(index).width) * ((float)display.getWidth()/854.0f)), 
				(int)(((float)_draggables.get(index).height) * ((float)display.getHeight()/480.0f)));
		myLayout.setMargins(0,0,0,0);
		// Multiplying before the integer division keeps precision; dividing first would truncate
		// the ratio to a whole number.
		myLayout.leftMargin=_draggables.get(index).myStartPoint.x * display.getWidth()/854;
		myLayout.topMargin=_draggables.get(index).myStartPoint.y * display.getHeight()/480;
		myLayout.bottomMargin=display.getHeight()+100;
		myLayout.rightMargin=display.getWidth()+100;			

		dragObject=_draggables.get(index);
		// set it invisible while we work
		dragObject.setVisibility(View.INVISIBLE);
		// The image is added hidden; onGesture shows it once the finger moves.
		myMainLayout.addView(_draggables.get(index), myLayout);		
	}

	// Set the attributes of the incoming gesture view
	private void SetGestureAttributes(int index, GestureOverlayView mGestureView) {
		// Attribute maps are indexed by cue, parallel to _gestures.
		HashMap<String, String> _gestureAttr = _attributes.get(index);		

		// gesture color and alpha together
		if (_gestureAttr.containsKey("gestureColor")) {  
			int myColor = AIVColorMap.colorFromString(_gestureAttr.get("gestureColor"));
			int argbColor = myColor;
			if(_gestureAttr.containsKey("gestureColorAlpha")) {
				// The alpha is a 0–1 fraction scaled to 0–255, e.g. "0.5" gives round(127.5) =
				// 128, while the RGB comes from gestureColor.
				argbColor = Color.argb(Math.round(Float.parseFloat(_gestureAttr.get("gestureColorAlpha"))*255), 
						Color.red(myColor), Color.green(myColor), Color.blue(myColor));								
			}
			mGestureView.setGestureColor(argbColor); 
		}
		if (_gestureAttr.containsKey("gestureStrokeWidth")) 
			mGestureView.setGestureStrokeWidth(Float.parseFloat(_gestureAttr.get("gestureStrokeWidth"))); 
		if (_gestureAttr.containsKey("orientation")) {
			if (_gestureAttr.get("orientation").equalsIgnoreCase("horizontal"))		
				mGestureView.setOrientation(0);
			if (_gestureAttr.get("orientation").equalsIgnoreCase("vertical"))	
				mGestureView.setOrientation(1);
		}
		// Each cue point starts from a single stroke.
		mGestureView.setGestureStrokeType(GestureOverlayView.GESTURE_STROKE_TYPE_SINGLE);
		strokeCountRequired=1;
		if (_gestureAttr.containsKey("gestureStrokeType")) { 
			// Any stroke type above 1 switches the overlay to multiple strokes (1 is
			// GESTURE_STROKE_TYPE_MULTIPLE) and requires two strokes.
			if(Integer.parseInt(_gestureAttr.get("gestureStrokeType"))>1) {	
				mGestureView.setGestureStrokeType(1);
				strokeCountRequired=2;		
			}
		}
		if (_gestureAttr.containsKey("fadeEnabled")) 
			mGestureView.setFadeEnabled( Boolean.parseBoolean(_gestureAttr.get("fadeEnabled")));
		if (_gestureAttr.containsKey("fadeOffset")) 
			mGestureView.setFadeOffset( Long.parseLong(_gestureAttr.get("fadeOffset")));
		if (_gestureAttr.containsKey("gestureStrokeLengthThreshold")) 
			mGestureView.setGestureStrokeLengthThreshold( Float.parseFloat(_gestureAttr.get("gestureStrokeLengthThreshold")));
		if (_gestureAttr.containsKey("gestureStrokeAngleThreshold")) 
			mGestureView.setGestureStrokeAngleThreshold( Float.parseFloat(_gestureAttr.get("gestureStrokeAngleThreshold")));
		if (_gestureAttr.containsKey("gestureStrokeSquarenessThreshold")) 
			mGestureView.setGestureStrokeSquarenessTreshold( Float.parseFloat(_gestureAttr.get("gestureStrokeSquarenessThreshold")));
		if (_gestureAttr.containsKey("uncertainGestureColor")) 
			mGestureView.setUncertainGestureColor(AIVColorMap.colorFromString(_gestureAttr.get("uncertainGestureColor")));
		if (_gestureAttr.containsKey("minScore")) 
			minScore=Float.parseFloat(_gestureAttr.get("minScore"));					
	}

	@Override
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {	
		// remove the old block view
		myMainLayout.removeView(gestureBlockView);		
		// The blocking overlay is detached and stops reporting to this activity before the gesture
		// is judged.
		gestureBlockView.removeOnGestureListener(this);

		// try to match up 
		ArrayList<Prediction> predictions = mLibrary.recognize(gesture);		

		// test the start and end point accuracy
		performedCorrectStartEnd	=TestStartEnd(hasStartEndMap);
			
		// Did we achieve the proper count of strokes
		if(gesture.getStrokesCount()<strokeCountRequired) {
			// not enough strokes
			IncorrectGesture("requires "+strokeCountRequired+" strokes");
		} else {

			//get the right gesture
			if (predictions.size() > 0) {						
				// Only the first prediction is considered. Checks run in the order name, score,
				// location, and the first failure supplies the message.
				Prediction prediction = predictions.get(0);
				boolean isRightGesture = prediction.name.equalsIgnoreCase(_gestures.get(_cuePointIndex));
				if(!isRightGesture) {
					IncorrectGesture("matched a different gesture");
				} else {

					// correct gesture, it checked out, was it accurate enough
					if(!(prediction.score < minScore)) {
						// Was it performed in the right location	
						// test the start and endpositions
						if(!performedCorrectStartEnd) {
							IncorrectGesture("was not in the correct location");
						} else {
							CorrectGesture();
						}
					} else {
						// not accurate enough
						IncorrectGesture("was not accurate enough");
					}

				}
			} else {
				// did not recognize
				IncorrectGesture("did not match any gestures");
			}
		}
	}

	/**
	 * Counts the miss, then either gives up on the cue (third miss in training), fails it at once
	 * (testing), or lets the user try again (any other mode).
	 */
	private void IncorrectGesture(String toastMsg){
		incorrectCount++;
		// vibrate unit to indicate incorrect gesture
		Vibrate(50);
		// if in training mode
		if(incorrectCount>=MAX_PPRACTICE_INCORRECT && mode.equalsIgnoreCase("training")) {
			maxIncorrect();
		} 
		// show testing message or explanation text
		else {
			// show testing message and fail, hide object
			if(mode.equalsIgnoreCase("testing")) {
				showToast("Incorrect, only 1 attempt allowed in testing mode");
				dragObject.setVisibility(View.INVISIBLE);
				RemoveGestureView();
				// The index advances before the video resumes so the next cue point loads the next
				// cue's data.
				_cuePointIndex++;
				super.ContinueVideo();
			} else {
				// in Training mode, reset start position, show explanation?
				// show  Incorrect 'x' of 3
				if(ExplanationText!=null && ExplanationText.size()>0 && ExplanationText.size()>INCORRECT_EXPLANATION_INDEX && !ExplanationText.get(INCORRECT_EXPLANATION_INDEX).equals(""))
					showToast(ExplanationText.get(INCORRECT_EXPLANATION_INDEX));
				else
					showToast("Incorrect "+incorrectCount+" of 3, gesture " + toastMsg);
				//---------------------------------------------------
				if(ExplanationSounds!=null && ExplanationSounds.size()>0 && INCORRECT_EXPLANATION_INDEX < ExplanationSounds.size() && !ExplanationSounds.get(INCORRECT_EXPLANATION_INDEX).equals(""))
					playSound(ExplanationSounds.get(INCORRECT_EXPLANATION_INDEX));	
				else
					stopSound();
				//---------------------------------------------------
				// reset start position
				setStartPosition(_cuePointIndex);
			}
		}		
	}

	private void CorrectGesture() {			
		if(_videoPath!="" || _videoPath =="''") {			
			dragObject.setVisibility(View.INVISIBLE);
			RemoveGestureView();

			if(ExplanationText!=null && ExplanationText.size()>0 && ExplanationText.size()>CORRECT_EXPLANATION_INDEX && !ExplanationText.get(CORRECT_EXPLANATION_INDEX).equals(""))
				showToast(ExplanationText.get(CORRECT_EXPLANATION_INDEX));
			else
				showToast("gesture, correct");
			//---------------------------------------------------
			if(ExplanationSounds!=null && ExplanationSounds.size()>0 && CORRECT_EXPLANATION_INDEX < ExplanationSounds.size() && !ExplanationSounds.get(CORRECT_EXPLANATION_INDEX).equals(""))
				playSound(ExplanationSounds.get(CORRECT_EXPLANATION_INDEX));
			else
				stopSound();
			//---------------------------------------------------
			_cuePointIndex++;
			// play correct sound
			playSound("android.resource://" + getString(R.string.package_path) + "/raw/correctsound");
			// "passed" is put only when the cue was solved with the count at zero. Because testing
			// misses never clear the count, an earlier testing miss keeps later correct answers
			// from adding it.
			if(incorrectCount==0)
				m_intent.putExtra("passed", "passed");
			incorrectCount=0;
			super.ContinueVideo();
		}				
	}

	/**
	 * Ends the cue after the third training miss with the same teardown as a correct answer, but
	 * without the explanations or the correct sound.
	 */
	private void maxIncorrect() {  
		dragObject.setVisibility(View.INVISIBLE);
		RemoveGestureView();
		showToast("3 incorrect gestures, showing correct answer in training mode");		
		incorrectCount=0;
		_cuePointIndex++;
		super.ContinueVideo();
	}

	private void addGestureView() {
		// The overlay takes the main layout's current size, which is zero until that layout has
		// been measured.
		RelativeLayout.LayoutParams myLayout2 = new RelativeLayout.LayoutParams(myMainLayout.getWidth(), myMainLayout.getHeight());
		myLayout2.setMargins(0,0,0,0);
		myMainLayout.addView(myGestureView,myLayout2);

		myGestureView.addOnGesturingListener(this);				
		myGestureView.addOnGesturePerformedListener(this);
		myGestureView.addOnGestureListener(this);			
		// Lets the overlay take touch events from the views beneath it once it sees a gesture.
		myGestureView.setEventsInterceptionEnabled(true);			 
	}
	private void RemoveGestureView() {
		// Guarded so repeated calls do nothing, as when removeMedia runs from onBackPressed and
		// again from onDestroy after myGestureView has been set to null.
		if(myGestureView!=null && myMainLayout.indexOfChild(myGestureView)!=-1) {
			myGestureView.removeOnGesturingListener(this);				
			myGestureView.removeOnGesturePerformedListener(this);
			myGestureView.removeOnGestureListener(this);			
			myGestureView.setEventsInterceptionEnabled(false);			 
			myMainLayout.removeView(myGestureView);			
		}
	}  


	@Override
	public void onGesturingEnded(GestureOverlayView overlay) {			
	}

	@Override
	public void onGesturingStarted(GestureOverlayView overlay) {		
	}

	// drag the image along the gesture touch events
	@Override
	public void onGesture(GestureOverlayView overlay, MotionEvent event) {
		// The event is also passed to the activity's own touch handling.
		onTouchEvent(event);

		dragObject.setVisibility(View.VISIBLE);
				
		dragObject.setAlpha(255);

		RelativeLayout.LayoutParams myLayout = new RelativeLayout.LayoutParams(dragObject.getWidth(), dragObject.getHeight());
		
		// The image is centred on the raw finger position, and pinned to the right edge when its
		// right half would pass the display. For example, with an 800-pixel display, a 100-pixel
		// image and rawX 780, 780 + 50 ≥ 800, so the left margin is 700.
		if(((int)event.getRawX()+dragObject.getWidth()/2)<this.getWindowManager().getDefaultDisplay().getWidth()) {
			myLayout.leftMargin = ((int)event.getRawX()-dragObject.getWidth()/2);	
		} else {
			myLayout.leftMargin = this.getWindowManager().getDefaultDisplay().getWidth()-dragObject.getWidth();
		}	
		
		// Same rule vertically, pinning the image to the bottom edge.
		if(((int)event.getRawY()+dragObject.getHeight()/2)<this.getWindowManager().getDefaultDisplay().getHeight()) {
			myLayout.topMargin = ((int)event.getRawY()-dragObject.getHeight()/2);
		} else {			
			myLayout.topMargin = this.getWindowManager().getDefaultDisplay().getHeight()-dragObject.getHeight();			
		}
		
		// Applies only when the centre would be left of the screen; the left margin is then set to
		// half the image width.
		if(myLayout.leftMargin+dragObject.getWidth()/2 < 0) {
			myLayout.leftMargin = dragObject.getWidth()/2;
		}
		
		myLayout.bottomMargin=this.getWindowManager().getDefaultDisplay().getHeight()+100;
		myLayout.rightMargin=this.getWindowManager().getDefaultDisplay().getWidth()+100;

		dragObject.setLayoutParams(myLayout);		
	}

	@Override
	public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
		showToast("Gesture Cancelled");
	}
	//
	//  Start Point and End point objects
	//
	@Override
	public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
		// Touches on the blocking overlay only hide it while pressed and show it on release. They
		// are never recognised, because no performed-listener is added to it.
		if(overlay.equals(gestureBlockView)) { 	
			gestureBlockView.setVisibility(View.VISIBLE);
		} else {
			// end point color
			endPoint.set((int)event.getX(), (int)event.getY());
			// The end colour is read from the cue's first hit bitmap, with the touch point scaled
			// against the main layout's size.
			endColor = AIVColorMap.GetColor(_hitBitmaps.get(0), endPoint.x, endPoint.y, myMainLayout.getWidth(), myMainLayout.getHeight());

			// after gesture end set the blocker view
			RelativeLayout.LayoutParams blockLayout = new RelativeLayout.LayoutParams(myMainLayout.getWidth(), myMainLayout.getHeight());
			blockLayout.setMargins(0,0,0,0);
			// Removing first keeps the blocking overlay from being added twice when several
			// gestures end before one is performed.
			myMainLayout.removeView(gestureBlockView);
			myMainLayout.addView(gestureBlockView,blockLayout);
			// Removed again in onGesturePerformed.
			gestureBlockView.addOnGestureListener(this);
		}
	}

	@Override
	public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
		if(overlay.equals(gestureBlockView)) { 	
			gestureBlockView.setVisibility(View.INVISIBLE);
		} else {
			// remove the fragment menu if its up
			removeFragmentMenu();
			// start point color
			startPoint.set((int)event.getX(), (int)event.getY());
			// The start colour is sampled the same way as the end colour.
			startColor = AIVColorMap.GetColor(_hitBitmaps.get(0), startPoint.x, startPoint.y, myMainLayout.getWidth(), myMainLayout.getHeight());
		}
	}

	// this function returns whether the start and end points were correct
	private boolean TestStartEnd(boolean testStartEnd) {
		// start and end positions must match the map
		boolean result=false;
		if(testStartEnd) {
			// The first two characters of each colour string are dropped and "#" is prefixed, e.g.
			// "0x00FF00" becomes "#00FF00" for Color.parseColor, which throws on any other form.
			int correctStart=Color.parseColor("#"+_hitColors.get(0).substring(2));
			int correctEnd=Color.parseColor("#"+_hitColors.get(1).substring(2));
			result = 
					AIVColorMap.safeCompareColor(startColor, correctStart) 
					&& AIVColorMap.safeCompareColor(endColor, correctEnd); 
		} else {
			int correctColor=Color.parseColor("#"+_hitColors.get(0).substring(2));
			// start and end positions should be equal
			result = 
					AIVColorMap.safeCompareColor(startColor, correctColor) 
					&& AIVColorMap.safeCompareColor(endColor, correctColor); 
		}		
		return result;
	}
	
	/**
	 * For a path containing "/", looks for a file of the same name in the module's gestures folder
	 * on external storage and returns that path if it exists, otherwise the input unchanged. For
	 * example, "raw/swipe" gives "<sd>/.<project>/<package>/english/media/gestures/swipe".
	 */
	private String checkForSDCardGestureURL(String URLs) {
		String result=URLs;
		String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		String projectFolder=Global.projectName;
		String moduleFolder=Global.packageName;
		String imageFolderPath = "/english/media/gestures";		
		if(URLs.indexOf("/")!=-1) {
			// The substring keeps the leading "/", so no separator is added before filename.
			String filename=URLs.substring(URLs.lastIndexOf("/",URLs.length()-1));
			result=sdPath+"/."+projectFolder+"/"+moduleFolder+imageFolderPath+filename;				
			File sdFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/."+projectFolder+"/"+moduleFolder+imageFolderPath+filename);
			if(!sdFile.isFile()) { result=URLs; } // does not exist in the sdcard 
		}
		return result;				
	}

	@Override
	public void onBackPressed() {
		// Media is released before the superclass handles the key. onDestroy releases again, which
		// the null checks in removeMedia and RemoveGestureView allow.
		removeMedia();
		super.onBackPressed();
	}

	@Override
	public void Menu() {
		removeMedia();
		super.Menu();
	}
	
	@Override
	public void removeMedia() {
		
		// remove gesture view
		RemoveGestureView();
		// Set to null only after the overlay is detached, so later calls to RemoveGestureView skip
		// it.
		myGestureView = null;
		gestureBlockView = null;
		mLibrary = null;
		if(_gestures !=null) {
			_gestures.clear();
			_gestures = null;
		} 
		if(_attributes!=null) {
			// Each per-cue attribute map is cleared before the list itself.
			for(HashMap<String, String> h:_attributes ) { h.clear(); }				
			_attributes.clear();
			_attributes = null;
		}
		// remove drag image view
		ImageUtil.ReleaseImageView(dragObject);
		// release the parser
		if (myParser!= null) {
			((DAGParser)myParser).Deconstruct();
			// Setting this to null makes a later removeMedia skip Deconstruct.
			myParser = null;
		}
		super.removeMedia();

	}

	@Override
	protected void onDestroy() {
		removeMedia();
		super.onDestroy();		
	}


	
}
