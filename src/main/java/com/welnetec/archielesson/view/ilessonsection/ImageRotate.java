package com.welnetec.archielesson.view.ilessonsection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.Global;
import com.welnetec.archielesson.util.ImageUtil;
import com.welnetec.archielesson.util.SoundUtil;
import com.welnetec.archielesson.util.xml.parser.ImageRotateParser;
import com.welnetec.archielesson.view.groupMode.GroupModeUserPreferencesUtil;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;
import com.welnetec.archielesson.view.ilessonsection.decorator.SubmitButtonFragment;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Video lesson step where the user rotates one object at a time around its pivot to a correct
 * angle, then submits.
 */
public class ImageRotate extends AbstractVideo implements View.OnTouchListener{
	
	//Imageview Objects capable of movement
	protected ArrayList<InteractiveObject> _draggables = null;
	
	
	//Reference to the current 'dragged' object, aka the one that the user's finger is touching
	protected ImageView dragObject = null;
	
	protected Context myContext = null;
	
	//Fragment for the submit button
	protected static SubmitButtonFragment submit_fragment;
	
	public String rootName = "ImageRotate";
	
	//Bool to detect if the current object is being dragged
	protected Boolean onAColor = false;
	
	protected int _imageIndex = 0;
	protected MediaPlayer _currentSoundPlayer; 
	
	//Index of the object that was last dragged
	protected int index;
	
	//Toast message shown after a check
	protected Toast msg;
	
	//Used for glow method onto drop-targets
	private int flashInt = 0;
	private int flashIntDir = 40;
	private ArrayList<InteractiveObject> _glowObjects= new ArrayList<InteractiveObject>();
	private boolean _endPauseBool = false;
	private ArrayList<Bitmap> _glowImages;
	
	private  ArrayList<Point> _maskPoints;
	private RelativeLayout.LayoutParams myLayout;
	
	//offset of the start angle, might not be necessary
	protected double startOffset = 0;

	protected int pivX;
	protected int pivY;
	
	//tolerance value for the rotation
	protected int tolerance = 0;
	
	//used to store a record of all the sound players
	//indexed as they come in the main data file.
	protected ArrayList<MediaPlayer> _soundPlayerArray = new ArrayList<MediaPlayer>();
	
	//used to stop rapid playback when user is dragging a piece around, passing from
	//a correct angle to an incorrect angle.
	protected boolean _correctSoundPlayed = false;
	
	//Text box for showing the angle of an object
	protected TextView textBox;
	protected int currentAngle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		myContext = this.getApplicationContext();
		//Retrieve the parser based on what type of activity is being created
		parseData();
		
		myMainLayout = (RelativeLayout)findViewById(R.id.mainLayout);
		textBox = new TextView(myContext);

	}

	@Override
	public void parseData() {
		
		SetUpParser();
		if(myParser != null)
			GetInitialData();

	}
	
	public void SetUpParser()
	{
		try {
			myParser = new ImageRotateParser( _rootPath + _dataPath, _rootPath, myContext );
		} catch (IOException e) {
			e.printStackTrace();
			finish();
			return;
		}
		
		((ImageRotateParser)myParser).rootName = rootName;
		((ImageRotateParser)myParser).parseImageRotate();
	}
	
	public void GetInitialData()
	{
		_videoPath = ((ImageRotateParser)myParser).GetVideo();
		_cuePoints = ((ImageRotateParser)myParser).GetCuePoints();
		
		//get the reference to the glow objects
		_glowImages = ((ImageRotateParser)myParser).GetGlowBitmaps();
		
		tolerance = ((ImageRotateParser)myParser).tolerance;
		_keepHiddenImage = ((ImageRotateParser)myParser).keepHiddenImage;
		
		if(_cuePoints != null)
		{
			_hasCuePoints = true;
		}
		
		// A video path that is neither of the two empty markers is made absolute. Otherwise static
		// backgrounds are used and the first one is shown.
		if( !"".equals(_videoPath) && !"''".equals(_videoPath))
		{
			_videoPath = _rootPath + _videoPath;
		}
		else
		{
			_backgrounds = ((ImageRotateParser)myParser).GetBackgroundImages();
			
			//Set first background
			AddImage(_backgrounds.get(0));
		}
	}
	
	public void GetDataAtIndex(int cIndex)
	{
		myParser.setCurrentIndex(cIndex);
		_draggables = ((ImageRotateParser)myParser).GetObjects();
		_soundEffect = myParser.getSoundEffectArray();
		
		//Get the masks
		if(!(((ImageRotateParser)myParser)._mask == null)){
			if(((ImageRotateParser)myParser)._mask.size() > 0 ){
				_masks = ((ImageRotateParser)myParser).GetMasks();
				//Get the coordinates for the masks
				_maskPoints = ((ImageRotateParser)myParser).GetMaskPoints();
			}
		}
		
		myMainLayout = (RelativeLayout)findViewById(R.id.mainLayout);
		
		//Check if there is a submit_fragment. if there isnt one, create it.
		if(getSupportFragmentManager().findFragmentByTag("submit_fragment") == null){
			RelativeLayout mymenuFragment = (RelativeLayout)findViewById(R.id.menuFragment);
			
			submit_fragment = new SubmitButtonFragment();
			Bundle submitFragmentBundle = getIntent().getExtras();
			// Button position is offset in pixels from the layout's measured size. This runs from
			// onPreCuePoint after layout; in onCreate the widths would still be 0.
			submitFragmentBundle.putInt("xcoord", (myMainLayout.getWidth()-106-(mymenuFragment.getWidth()/2)));
			submitFragmentBundle.putInt("ycoord", (myMainLayout.getHeight()-78-10));
			submitFragmentBundle.putInt("buttonVisibility", View.VISIBLE);
			submit_fragment.setArguments(submitFragmentBundle);
			submit_fragment.init(); //This needs to be called!
			getSupportFragmentManager().beginTransaction().add(submit_fragment,"submit_fragment").commit();
			
			}
		
		
		//Set the ExplanationText array
		if (!myParser.checkExplanationTextArrays()) {
			ExplanationText = myParser.getExplanationTextArray(cIndex);
		}
		
		//Set the ExplanationSounds array
		if (!myParser.checkExplanationSoundArrays()) {
			ExplanationSounds = myParser.getExplanationSoundArray(cIndex);
		}
	}

	protected void AddDraggables()
	{
		/****
		 * Gets the data for the current object and keep a reference to it
		 */
		GetDataAtIndex(_imageIndex);
		
		
		/****
		 * set the draggables into the layout
		 */
		SetRotateImage(_imageIndex);
		
		//add glows
		if(_glowImages != null && _glowImages.size() > 0){
			// Glow image o pairs with draggable o by position.
			for(int o = 0; o < _glowImages.size(); o++){
				//only if there is a matching interactive object
				if(_draggables.get(o) != null){
					_glowObjects.add( new InteractiveObject( myContext ));
					//set properties from the regular interactive object
					_glowObjects.get(o).myStartPoint = _draggables.get(o).myStartPoint;
					_glowObjects.get(o).setImageBitmap(_glowImages.get(o));
					_glowObjects.get(o).width = _draggables.get(o).width;
					_glowObjects.get(o).height = _draggables.get(o).height;
					_glowObjects.get(o).startAngle = _draggables.get(o).startAngle;
					}
				}
			SetGlowImage(_imageIndex);
			StartGlowTimer();
			}
		
		//adding all the sounds to the sound array
		//two arrays, one to store a reference to the sounds
		// the other to store paths for the sounds 
		ArrayList<String> soundPathArray = 	((ImageRotateParser)myParser).getSoundPaths();
		for(int i = 0; i < _draggables.size(); i++){
			// A null slot is kept for paths with no sound so _soundPlayerArray stays index-aligned
			// with _draggables.
			if(!("".equals(soundPathArray.get(i))) && !(soundPathArray.get(i)==null)) {
				_currentSoundPlayer  = SoundUtil.getMusicPlayer(myContext, soundPathArray.get(i));
				_soundPlayerArray.add(_currentSoundPlayer);
			}
			else _soundPlayerArray.add(null);
		}
		
		//add the text viewer, only once
		if(_imageIndex == 0) SetupText();
		
		//masks should be managed AFTER the ImageViews are separated
		if(_masks != null){
			for(int i = 0 ; i<_masks.size(); i++){
				ImageView Mask = new ImageView(myContext);
				Mask.setImageBitmap(_masks.get(i));
				// Masks are authored on an 854x480 canvas and scaled to the layout. On a 1280-wide
				// layout, a mask x of 427 becomes 640.
				myLayout = new RelativeLayout.LayoutParams((int)(_masks.get(i).getWidth()*(float)myMainLayout.getWidth()/(float)854), 
						(int)(_masks.get(i).getHeight()*(float)myMainLayout.getHeight()/(float)480));
				myLayout.setMargins(0, 0, 0, 0);
				myLayout.leftMargin = _maskPoints.get(i).x*myMainLayout.getWidth()/854;
				myLayout.topMargin = _maskPoints.get(i).y*myMainLayout.getHeight()/480;
				myMainLayout.addView(Mask, myLayout);
				AddToImagePool(Mask);
				Mask.setLayoutParams(myLayout);
			}
		}
		
	}
	
	private void SetupText(){
		// setTextSize unit 0 is raw pixels, scaled by layout width over 854.
		textBox.setTextSize(0, (((ImageRotateParser)myParser).textSize*(float)myMainLayout.getWidth())/((float) 854));
		textBox.setTextColor(((ImageRotateParser)myParser).textColor);
		RelativeLayout.LayoutParams myTextLayout = new RelativeLayout.LayoutParams(175, 50);
		Point textPos = ImageUtil.RelativePointScaled(((ImageRotateParser)myParser).textPosition.x, ((ImageRotateParser)myParser).textPosition.y, myMainLayout);
		myTextLayout.setMargins(textPos.x, textPos.y, 0, 0);
		myMainLayout.addView(textBox, myTextLayout);
		//set the text invisible if that is the case in the data file
		if(!((ImageRotateParser)myParser).showAngle) textBox.setVisibility(View.INVISIBLE);
	}

	public void StartGlowTimer()
	{
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.postDelayed(mUpdateTimeTask, 50);
	}
	
	protected void SetRotateImage(int id)
	{
		_draggables.get(id).setOnTouchListener(this);
		_draggables.get(id).setScaleType(ImageView.ScaleType.FIT_XY);
		myMainLayout.addView( _draggables.get(id), ImageUtil.GetScaledLayoutParamsNotPositioned(_draggables.get(id) , myMainLayout ));
		AddToImagePool(_draggables.get(id));
		// Pivot in 854x480 design coordinates converted to layout pixels: (427, 240) on 1280x720
		// gives (640, 360).
		pivX = _draggables.get(id).myStartPoint.x*myMainLayout.getWidth()/854;
		pivY = _draggables.get(id).myStartPoint.y*myMainLayout.getHeight()/480;
		//rotating by the reverse angle
		double ang = (double)_draggables.get(id).startAngle*(-1);
		_draggables.get(id).rotate((int)ang, pivX, pivY);
	}
	
	private void SetGlowImage(int id){
		AddToImagePool(_glowObjects.get(id));
		myMainLayout.addView( _glowObjects.get(id), ImageUtil.GetScaledLayoutParamsNotPositioned(_glowObjects.get(id) , myMainLayout ));
		_glowObjects.get(id).setScaleType(ImageView.ScaleType.FIT_XY);
		pivX = _glowObjects.get(id).myStartPoint.x*myMainLayout.getWidth()/854;
		pivY = _glowObjects.get(id).myStartPoint.y*myMainLayout.getHeight()/480;
		//rotating by the reverse angle
		double ang = (double)_glowObjects.get(id).startAngle*(-1);
		_glowObjects.get(id).rotate((int)ang, pivX, pivY);
	}
	
	@Override
	protected void onPreCuePoint()
	{
		AddDraggables();
	}
	
	@Override
	protected void onCuePoint()
	{
		super.onCuePoint();
		TestAutoHelpMessage();
		
		// Each new object starts at attempt 1, so a first-try answer satisfies CorrectAngle's
		// passed check.
		_attempts = 1;
		_correctSoundPlayed = false;
	}
	
	@Override
	public void ShowHelpPopup()
	{
		ShowMessage( getHelpText() );
		// The seen-instructions flag is stored per package and per user, so each user sees the
		// help once.
		homepageProgressUtil.setBool( "IMAGE_ROTATE_INSTRUCTIONS_BOOL" + "/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString(), true );
	}
	
	@Override
	public String getHelpText()
	{
		return "Position the object at the correct angle for this step by dragging with your finger.";
	}

	@Override
	public Boolean SeenInstructionsForThisType()
	{
		return homepageProgressUtil.getBool( "IMAGE_ROTATE_INSTRUCTIONS_BOOL" + "/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString() );
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(super.onTouch(v, event))
		{
			dragObject = (ImageView) v;
			myLayout = new RelativeLayout.LayoutParams( dragObject.getWidth(), dragObject.getHeight() );
			if (event.getAction() == MotionEvent.ACTION_DOWN) 
			{
				onAColor = true;
			}
			if(event.getAction() == MotionEvent.ACTION_MOVE) 
			{
				// The touched object's index is kept for onSubmit and for picking the correct
				// explanation text.
				index = _draggables.indexOf(v);
				
				//Hide the glow while the object is being dragged
				if(_glowObjects.size() > 0) _glowObjects.get(index).setVisibility(View.INVISIBLE);
				CheckMovement(v, index, myLayout, event);

			}
			if (event.getAction() == MotionEvent.ACTION_UP) 
			{
			}
		}
		// Touches are always consumed, even when the base class rejects them.
		return true;
	}
	
	public void CheckMovement(View v, int id, RelativeLayout.LayoutParams myLayout, MotionEvent event) {
		if(dragObject==(ImageView)v && onAColor )
		{
			pivX = _draggables.get(id).myStartPoint.x*myMainLayout.getWidth()/854;
			pivY = _draggables.get(id).myStartPoint.y*myMainLayout.getHeight()/480;
			// The angle comes from raw screen coordinates measured against a pivot in layout
			// pixels, so the two only line up when the main layout starts at the screen's
			// top-left. The y axis points down, so atan2 is negated to make counter-clockwise
			// positive: a touch straight above the pivot gives atan2(-1, 0) = -90°, which becomes
			// 90.
			final int ang = (int)(Math.atan2((double)event.getRawY()-pivY,(double)event.getRawX()-pivX)*180/Math.PI)*(-1) - (int) startOffset;
			// Integer division snaps the angle toward zero onto a multiple of angleScale. With a
			// scale of 10, 47 becomes 40 and -47 becomes -40. An angleScale of 0 throws
			// ArithmeticException.
			int convertedAngle = ang/_draggables.get(id).angleScale*_draggables.get(id).angleScale;
			if(convertedAngle < _draggables.get(id).minAngle) convertedAngle = _draggables.get(id).minAngle;
			if(convertedAngle > _draggables.get(id).maxAngle) convertedAngle = _draggables.get(id).maxAngle;
			// rotate() takes the opposite sign of the stored angle, which matches the -startAngle
			// used when the object is first placed.
			_draggables.get(id).rotate(convertedAngle*(-1), pivX, pivY);
			//enter the angle to the track variable
			_draggables.get(id).currentAngle = convertedAngle;
			currentAngle = convertedAngle;
			textBox.setText( Integer.toString(convertedAngle)+"\u00B0");
			//Setting the sound here, so that it plays during the movement
			for(int i = 0 ; i <_draggables.get(id).correctAngle.size(); i++){
				// Negative angles are mapped into 0..359 before comparing with correctAngle, so
				// -30 is compared as 330.
				if(convertedAngle < 0) convertedAngle += 360;
				if(Math.abs(convertedAngle - _draggables.get(id).correctAngle.get(i)) <= tolerance){
					// _correctSoundPlayed makes the sound play once rather than on every move
					// event that lands in tolerance.
					if(!_correctSoundPlayed && _soundPlayerArray.get(id)!=null) {
						_soundPlayerArray.get(id).start();
						_correctSoundPlayed = true;
					}
				}
			}
		}
	}
	
	public void CheckAngle(int ang, int id) {
		//convert the minus angle to its 360 deg equivalent
		
		while (ang < 0 ) ang += 360;
		// After the loop the angle is non-negative. A hit on any correctAngle entry within
		// tolerance, inclusive, counts as correct.
		boolean isCorrect = false;
		for(int i = 0 ; i <_draggables.get(id).correctAngle.size(); i++){
			if(Math.abs(ang - _draggables.get(id).correctAngle.get(i)) <= tolerance)
			{
				isCorrect = true;
			}
		}
		if(isCorrect)
		{
			CorrectAngle();
		}
		else
		{
			Vibrate( 50 );
			
			_attempts++;
			
			// Testing mode allows one attempt. The step finishes without the correct sound, and
			// because _attempts is now above 1, CorrectAngle does not add "passed".
			if( mode.equalsIgnoreCase( "testing" ) ){
					msg = Toast.makeText(myContext, "Incorrect, only 1 attempt allowed in testing mode", 0);
					msg.setGravity(Gravity.CENTER, 0, 0);		
					msg.show();
					correctSoundBool = false;
					CorrectAngle();
			}
			else
			{
				// _attempts starts at 1 at the cue point and is incremented before this check.
				// With _maxAttempts = 3, the first miss shows "2 of 3" and the second miss reveals
				// the answer.
				if( _attempts < _maxAttempts ){
					//If there is an ExplanationText array
					if (ExplanationText != null && ExplanationText.size() > 0  &&  //checks if there is an explanation
						ExplanationText.size() > (( id * 2 ) + INCORRECT_EXPLANATION_INDEX) && 
						!ExplanationText.get( ( id * 2 ) + INCORRECT_EXPLANATION_INDEX ).equals( "" ) ) { //Show the explanation
						
						// Explanation texts hold two entries per object, picked as id*2 plus the
						// incorrect or correct offset.
						msg = Toast.makeText(myContext, ExplanationText.get((id*2) + INCORRECT_EXPLANATION_INDEX), Toast.LENGTH_LONG);
					}
					
					//If not, just show "incorrect"
					else 
					{
						msg = Toast.makeText(myContext, 
								"Incorrect. (" + Integer.toString(_attempts) + " of " + 
						Integer.toString(_maxAttempts) + ")", Toast.LENGTH_SHORT);
					}
					msg.show();
				}
				else {
					correctSoundBool = false;
					msg = Toast.makeText(myContext, "Incorrect. Here is the correct angle.", 0);
					msg.show();			
					// Reveals the answer by turning the object to its first correct angle around
					// the last computed pivot.
					_draggables.get(_imageIndex).rotate( _draggables.get(_imageIndex).correctAngle.get(0)*(-1), pivX, pivY);
					textBox.setText( Integer.toString(_draggables.get(_imageIndex).correctAngle.get(0))+"\u00B0");
					CorrectAngle();
				}
			}
		}
	}
	
	protected void CorrectAngle() {
		//add successful validation to intent
		if( _attempts <= 1 ) m_intent.putExtra( "passed", "passed" );  //if there is one or less attempts, then add the passed extra
		
		//Reset attempts
		_attempts = 0;
		
		//hide the masked area by grabbing the view and hiding it
		//But only if there is no hidden image (If there is, remove all!)
		if(!_keepHiddenImage){
			_draggables.get(_imageIndex).setVisibility(View.INVISIBLE);
			RemoveHiddenImages();
		}
		
		/*
		 * removes the touch listener from the current object
		 */
		_draggables.get(_imageIndex).setOnTouchListener(null);
		
		/*
		 * If the current point is less then the max amount of cued circles, increase the counter
		 */
		if(_imageIndex + 1 < _cuePoints.length)
		{
			// The index advances only while another cue point remains, so on the last object
			// _imageIndex keeps pointing at it.
			_draggables.get(_imageIndex).setVisibility(View.INVISIBLE);
			_imageIndex++;
		}
		/*	
		 * Toast message confirming the correct answer
		 */
		if ( ExplanationText != null && ExplanationText.size() > 0  && ExplanationText.size() > ((index * 2) + CORRECT_EXPLANATION_INDEX) && !ExplanationText.get((index * 2) + CORRECT_EXPLANATION_INDEX).equals( "" ) ){
			showToast(ExplanationText.get((index * 2) + CORRECT_EXPLANATION_INDEX));	//show the correct explanation message
		}
		else
		{
			showToast("Correct");
		}
		
		/*
		 * Fire off the cue point
		 */
		if( _myMP.getCurrentPosition()+700 < _myMP.getDuration() ){
			_myMP.seekTo((int) (_cuePoints[_cuePointIndex] * 1000 + 700));	
		}
		else{
			_myMP.seekTo((int) (_cuePoints[_cuePointIndex] * 1000 + (_myMP.getDuration() - _myMP.getCurrentPosition())/2));
		}
		
		super.ContinueVideo();
		// Advanced after the seek, because the seek still needs the index of the cue just
		// answered.
		_cuePointIndex++;
		
		//Cleared the listener for whole screen - if there is more than one, after one touch event, it will check for all of them
		mPreview.setOnTouchListener(null);
		
		mHandler.removeCallbacks(mUpdateTimeTask);
		
		//Play the correct sound
		if(correctSoundBool) playSound("android.resource://" + getString(R.string.package_path) + "/raw/correctsound");
		
		//Kills the submit_fragment
		if(getSupportFragmentManager().findFragmentByTag("submit_fragment") != null)
		{
			getSupportFragmentManager().beginTransaction().remove(submit_fragment).commit();
		}
		// Reset here so a suppressed sound in testing mode or after a reveal does not carry over
		// to the next object.
		correctSoundBool = true;
	}

	//Callback to make the objects 'glow' or 'flash' when a user is not at an object
	public Runnable mUpdateTimeTask = new Runnable() 
	{
		public void run() 
		{
				// Glow alpha moves by 40 each tick and bounces between 0 and 255: 0, 40, … 240,
				// then 255 (clamped), then 215, … 15, then 0. That is about 14 ticks, or 1.4 s per
				// cycle at 100 ms.
				flashInt = flashInt + flashIntDir;
				if(flashInt>=255)
				{
					flashInt = 255;
					flashIntDir = -Math.abs(flashIntDir);
				}
				if(flashInt < 0)
				{
					flashInt = 0;
					flashIntDir = Math.abs(flashIntDir);
				}
				
				// Needs a glow object at the same index as the current draggable.
				_glowObjects.get(_imageIndex).setAlpha(flashInt);
				mHandler.postDelayed(mUpdateTimeTask, 100);
			
		}
	};
	
	 // completes the video and removes the media
    protected Runnable CloseVideo = new Runnable() 
	{
		public void run() 
		{
			pauseCompleted();
			removeMedia();
		}
	};
	
    /*
	 *Function to start a timer (of ms length delay) on the pause runnable
	 */
	private int StartPauseTimer(int delay)
	{
		int pauseTime = delay;
		mHandler.postDelayed(CloseVideo, pauseTime);
		return 0;
	}
	
	private void pauseCompleted()
	{
		super.onCompletion(_myMP);
	}
	
	public void onCompletion(MediaPlayer mp) 
	{
		// Only the first completion is handled. The last frame is held paused for 1 s, then
		// CloseVideo finishes the base completion and releases the media.
		if (!_endPauseBool)
		{
			_endPauseBool = true;
			StartPauseTimer(1000);
			if(_myMP.isPlaying()) _myMP.pause();
		} 
	}
	
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		mp.pause();
	}
	
	public void pauseVideo()
	{
		_myMP.pause();
	}
	
	public void onBackPressed() 
	{
		if( mHandler != null &&  mUpdateTimeTask != null )
		{
			mHandler.removeCallbacks(mUpdateTimeTask);
		}
		removeMedia();
		super.onBackPressed();
	}
	
	public void Menu()
	{
		removeMedia();
		super.Menu();
	}
	
	public void Homepage()
	{
		removeMedia();
		super.Homepage();
	}
	
	/**
	 * This function is used so that other controls can deal with cleaning up after this activity
	 */
	protected void cleanup() 
	{
		// Clean up Image Views
		ImageUtil.ReleaseInteractiveObjectArray( _draggables );
		ImageUtil.ReleaseImageView( dragObject );
		ImageUtil.ReleaseBitmapArray(_glowImages);
		ImageUtil.ReleaseInteractiveObjectArray( _glowObjects );
		
		if(myParser != null) {
			 ((ImageRotateParser) myParser).Deconstruct();
			 myParser = null;
		}

		//Setting Point Class References to null
		if(_maskPoints != null) {
			_maskPoints.clear();
			_maskPoints = null;
		}

		//Clean up fragment manager
		if(getSupportFragmentManager().findFragmentByTag("submit_fragment")!=null && submit_fragment != null)
			{ getSupportFragmentManager().beginTransaction().remove(submit_fragment).commit(); }
		
		//Clean up callback handler
		if( mHandler != null &&  mUpdateTimeTask != null ) {
			mHandler.removeCallbacks(mUpdateTimeTask);
			mHandler.removeCallbacks(CloseVideo);
			mHandler = null;
			mUpdateTimeTask = null;
		}
		
		if( _currentSoundPlayer != null ) {
			_currentSoundPlayer.release();
			_currentSoundPlayer = null;
		}
		
		if( _soundPlayerArray != null )
		{
			for( int i = 0; i < _soundPlayerArray.size(); i++)
			{
				if( _soundPlayerArray.get(i) != null )
				{
					_soundPlayerArray.get(i).release();
					_soundPlayerArray.set(i, null);
				}
			}
			_soundPlayerArray.clear();
			_soundPlayerArray = null;
		}
		
		myContext = null;
		textBox = null;
	}
	
	@Override
	public void removeMedia()
	{
		super.removeMedia();
		// Back, Menu, Homepage and onStop all come through here. cleanup() nulls the handler, the
		// text box and the sound players, so no step of this activity can run afterwards.
		cleanup();
	}
	
	@Override
	public void onStop()
	{
		removeMedia();
		super.onStop();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	@Override
	public void onSubmit() {
		//call check angle with current angle and the index id
		index = _imageIndex;
		CheckAngle(_draggables.get(_imageIndex).currentAngle,index);
	}
}
