/*
 * Runs a lesson step where the learner clears a target area of an overlay image by dragging an
 * object over it. At each cue point GetDataAtIndex reads that cue's data from the DAWParser, and
 * loadWipeImages scales the overlay to the main layout and gives it, with a brush image, to a
 * DrawView whose CLEAR-mode paint erases pixels as the finger moves. onCuePoint samples the hit
 * bitmap for points of the correct color, and CheckReleaseArea counts how many of them are now
 * transparent to judge success. cleanup frees bitmaps, views, the looping sound and the parser
 * from back, menu, removeMedia and destroy.
 */
package com.welnetec.archielesson.view.ilessonsection;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.AIVColorMap;
import com.welnetec.archielesson.util.Global;
import com.welnetec.archielesson.util.ImageUtil;
import com.welnetec.archielesson.util.SoundUtil;
import com.welnetec.archielesson.util.xml.parser.DAWParser;
import com.welnetec.archielesson.view.groupMode.GroupModeUserPreferencesUtil;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;

import java.io.IOException;
import java.util.ArrayList;

public class DragAndWipe extends DragAndDrop{

	/**
	 * Looped while a wipe is in progress; only created when the parser lists at least one sound
	 * effect, which hasSound records.
	 */
	private MediaPlayer wipeSound;
	private ArrayList<InteractiveObject> _wipeObjectArray;
	private Bitmap _wipeObjectImage;
	private InteractiveObject _wipeObject;
	private ArrayList<String> _wipeOverlayPaths;
	/**
	 * One overlay view is appended per loadWipeImages call, so entry n matches cue point n only
	 * while cues are loaded once each, in order.
	 */
	private ArrayList<ImageView> _wipeOverlays;	
	private ImageView _currentOverlay;
	/**
	 * Shared erase surface; it is added to the main layout once and reused for every cue point.
	 */
	private DrawView _drawView;
	private Paint _wipePaint;
	/**
	 * Grid positions, 30 pixels apart, where the hit bitmap shows this cue's correct color;
	 * CheckReleaseArea tests these for transparency.
	 */
	private ArrayList<Point> _overlayPoints;
	/**
	 * Scaled overlay of the current cue; the same bitmap is handed to the DrawView, which erases
	 * into it.
	 */
	private Bitmap _drawBitmap;
	private boolean _erasing = false;
	private boolean hasSound = false;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {	
		// Assigned before super.onCreate so it is already in place for anything that call does
		// with it.
		rootName = "DragAndWipe";
		super.onCreate(savedInstanceState);
		_drawView = new DrawView(getApplicationContext());
		_drawView.setVisibility(View.INVISIBLE);
		_wipePaint = new Paint();		
		_wipePaint.setAntiAlias(true);
	    _wipePaint.setDither(true);
	    // The red color has no visible effect: with the CLEAR transfer mode set below, every
	    // stroke clears pixels to transparent instead of painting.
	    _wipePaint.setColor(0xFFFF0000);
	    _wipePaint.setStyle(Paint.Style.STROKE);
	    _wipePaint.setStrokeJoin(Paint.Join.ROUND);
	    _wipePaint.setStrokeCap(Paint.Cap.ROUND);
	    // Applies both to the path stroke and to the brush points DrawView stamps with this same
	    // paint.
	    _wipePaint.setStrokeWidth(12);
	    _wipePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	    _drawView.setExternalPaint(_wipePaint);
	}

	@Override
	public void SetUpParser()
	{
		//Begin Parsing XML
		myContext = this.getApplicationContext(); 		
		// If the data file can't be opened the activity finishes and returns, so parseDAW never
		// runs.
		try { myParser= new DAWParser(_rootPath+_dataPath, _rootPath, myContext);} catch (IOException e) {e.printStackTrace(); finish(); return;}
	 	((DAWParser) myParser).parseDAW();
	}
	
	@Override
	public void GetInitialData()
	{
	 	_draggables = ((DAWParser) myParser).GetAllObjects();
	 	_videoPath = ((DAWParser)myParser).GetVideo();
	 	_cuePoints = ((DAWParser)myParser).GetCuePoints();
	 	// Cue-point handling is only switched on when the parser returned a list.
	 	if(_cuePoints!=null){_hasCuePoints=true;}
	 	_videoPath = _rootPath + _videoPath;
	 	_wipeOverlayPaths = ((DAWParser)myParser).getOverlayPaths();
	 	_wipeObjectArray = ((DAWParser)myParser).getWipeObjects();
	 	_loopStart = ((DAWParser)myParser).GetCurrentLoopStart(0);
	 	
	 	// Only the first listed sound effect is used, as the wipe sound.
	 	if(((DAWParser)myParser).GetSoundEffects().size()>0){
	 		hasSound=true;
	 		wipeSound = SoundUtil.getMusicPlayer(getApplicationContext(), ((DAWParser)myParser).GetSoundEffects().get(0));
	 	}
	}
	
	@Override
	protected void onCuePoint() {
		
		//Setup holder for main video player
		myMainLayout = (RelativeLayout)findViewById(R.id.mainLayout);
		// Adding a view that already has a parent throws, so the draw view is only attached on the
		// first cue point.
		if(_drawView.getParent() == null)
			myMainLayout.addView(_drawView);
		// Must run first: it calls loadWipeImages, which sets _drawBitmap and appends the overlay
		// view used just below.
		GetDataAtIndex(_cuePointIndex);		
		LoopOrPause();
		AddDraggables();	
		
		_touchesEnabled = true;
		showOverlay(_cuePointIndex);
		_currentOverlay = _wipeOverlays.get(_cuePointIndex);
		
		// The bitmap is set before the layout params so that the canvas DrawView creates in
		// onSizeChanged wraps this overlay rather than a blank bitmap.
		_drawView.setDrawBitmap(_drawBitmap);
		RelativeLayout.LayoutParams drawViewLayout = ImageUtil.GetScaledLayoutParams(_drawBitmap, myMainLayout);
		_drawView.setScaleType(ImageView.ScaleType.FIT_XY);
		_drawView.setLayoutParams(drawViewLayout);
		_drawView.setVisibility(View.VISIBLE);
		// The overlay view is hidden because the draw view now shows the same bitmap and is where
		// the erasing appears.
		_currentOverlay.setVisibility(View.INVISIBLE);
		_overlayPoints = new ArrayList<Point>();
		//Sample the target area every 30 pixels
			for(int i = 0; i < _currentOverlay.getLayoutParams().width; i += 30)
			{
				for(int j = 0; j < _currentOverlay.getLayoutParams().height; j += 30)
				{
					// The correct color string loses its first two characters and gains a leading
					// '#' before parsing. On a 900 by 600 overlay the grid visits 30 by 20 = 600
					// positions, keeping only those that match.
					if(AIVColorMap.GetColor(_hitBitmaps.get(_cuePointIndex), i, j, myMainLayout.getWidth(), myMainLayout.getHeight()) == Color.parseColor("#"+_correctArray.get(_cuePointIndex).substring(2)))
					{
						_overlayPoints.add(new Point(i, j));				
					}
				}
			}
		
	// In testing mode the timer is started when no timer fragment exists yet and restarted on
	// later cue points.
	if(mode.equalsIgnoreCase("testing") && timer_fragment == null){
		super.StartTestingTimer();	
	}else if(mode.equalsIgnoreCase("testing") && timer_fragment != null){
		super.restartTestingTimer();
	}
		
	}	
	
	/* Loads in the overlay that will be wiped away, as well as the wipe object
	 * @param index cue point index of the images to load
	 */
	private void loadWipeImages(int index){
				
		if(_wipeOverlays == null)
			_wipeOverlays = new ArrayList<ImageView>();
		if(_wipeObjectArray == null)
			_wipeObjectArray = new ArrayList<InteractiveObject>();
						
		String path=_wipeOverlayPaths.get(index);
		Bitmap temp = ImageUtil.LoadImage(path, myContext);
		// The overlay is stretched to the main layout's measured size so its pixels line up with
		// the layout coordinates used for sampling.
		Bitmap b=Bitmap.createScaledBitmap(temp, myMainLayout.getWidth(), myMainLayout.getHeight(), false);
		// createScaledBitmap can return its input unchanged, so the source is only recycled when a
		// new bitmap came back.
		if(b != temp)
			temp.recycle();
		// The previous cue's overlay is recycled before being replaced.
		if(_drawBitmap!=null){_drawBitmap.recycle(); _drawBitmap=null;}
		_drawBitmap = b;
		ImageView image = AddImage(b);
																		
		_wipeOverlays.add(image);
		
		String _drawPath;
		// The wipe object at the same index supplies the brush image; DrawView samples it to
		// decide which pixels each move stamps.
		_drawPath = _wipeObjectArray.get(index).myBitmapPath;
		Bitmap wipeImage = ImageUtil.LoadImage(_drawPath, myContext);
		_wipeObjectArray.get(index).myBitmap = wipeImage;
		_wipeObjectImage = wipeImage;
		_drawView.setPaintBitmap(wipeImage);		
	}	
	
	private void showOverlay(int overlayIndex)
	{				
	}
	
	/*
	 * Brings all the overlays forward
	 */
	private void bringOverlaysToFront()
	{
		for(ImageView view : _wipeOverlays)
		{
			view.bringToFront();
		}
	}
	
	/*
	 * Shows the help for this type and marks it as seen
	 */
	@Override
	public void ShowHelpPopup()
	{
		ShowMessage("Move your finger on the screen in order to\n\n clear away the target area.");
		// The seen flag is stored per package and per user name; SeenInstructionsForThisType reads
		// the same key.
		homepageProgressUtil.setBool("DRAG_AND_GESTURE_INSTRUCTIONS_BOOL/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), true);
	}
	
	/*
	 * Determines if the help for this type has been seen before.
	 */
	@Override
	public Boolean SeenInstructionsForThisType()
	{
		return homepageProgressUtil.getBool("DRAG_AND_GESTURE_INSTRUCTIONS_BOOL/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString());
	}
	
	/*
	 * Get the draggables for the cuePointIndex and display them on the screen.
	 */
	@Override
	public void GetDataAtIndex(int cIndex)
	{
		// Set first so the index-free getters below return this cue's data.
		myParser.setCurrentIndex(cIndex);
	 	_draggables = ((DAWParser) myParser).GetObjects();	 
	 	_hitBitmaps = ((DAWParser)myParser).GetHitBitmaps();
		_hitColors = ((DAWParser)myParser).GetHitColors();	 
		_soundEffect = ((DAWParser)myParser).getSoundEffectArray();
		_correctArray = ((DAWParser)myParser).GetCorrectColors();
		
		// Explanation text and sounds are only fetched when the parser's check returns false.
		if(!myParser.checkExplanationTextArrays())
		ExplanationText = myParser.getExplanationTextArray(cIndex);
		if(!myParser.checkExplanationSoundArrays())
		ExplanationSounds = myParser.getExplanationSoundArray(cIndex);
	 	
		_loopStart = ((DAWParser)myParser).GetCurrentLoopStart(cIndex);		
		
		// Loaded after the cue's data so the overlay and brush for cIndex are ready before
		// onCuePoint wires up the draw view.
		loadWipeImages(cIndex);
		
		TestAutoHelpMessage();
		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Work is done only when touches are enabled and the base handler accepts the event;
		// either way the method returns true, consuming it.
		if(_touchesEnabled)
		{
			if(super.onTouch(v, event))
			{
				dragObject = (ImageView) v; //Store the reference to the selected view
				dragObject.bringToFront();
				// The touched view's position in _draggables picks the wipe object with the same
				// index.
				int i = _draggables.indexOf(dragObject);
				_wipeObject = _wipeObjectArray.get(i);
				_wipeObject.bringToFront();
				BringMasksToFront();
				BringHiddenImagesToFront();
				bringOverlaysToFront();
			
				// Every accepted event goes to the draw view, which erases along the finger.
				_drawView.handleTouchEvent(event);
				// Pressing starts the looping wipe sound and lifting pauses it, so the next press
				// resumes it.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					
					_erasing = true;
					if(hasSound){
						wipeSound.setLooping(true);
						wipeSound.start();
					}
				}
				if(event.getAction() == MotionEvent.ACTION_MOVE)
				{
					//Get the X and Y (Touch Point)
					int X = (int) event.getRawX() + (dragObject.getWidth() / 2) - ((InteractiveObject)dragObject).centerX;
					int Y = (int) event.getRawY() + (dragObject.getHeight() / 2) - ((InteractiveObject)dragObject).centerY;
					 			    		    
					DragObject(X,Y);				
					Vibrate(5);
				}
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					_erasing = false;
					if(hasSound){
						wipeSound.pause();
					}
				}
			}
		}
		return true;
	}
	
	@Override
	public boolean CheckReleaseArea(RelativeLayout.LayoutParams myLayout, MotionEvent touchEvent)
	{
		// Counts how many sampled target points are now transparent in the draw bitmap.
		int count = 0;
		for(int i = 0; i < _overlayPoints.size(); i++)
		{
			int color = AIVColorMap.GetColor(_drawView.getDrawBitmap(), _overlayPoints.get(i).x, _overlayPoints.get(i).y, myMainLayout.getWidth(), myMainLayout.getHeight());
			if(color == Color.TRANSPARENT)
			{
				count++;
			}
		}
		boolean isCorrect;
		// Integer percentage: 30 cleared of 40 samples gives 3000 / 40 = 75, which passes when the
		// parser's wipe percent is 75 or less.
		if((count * 100)/_overlayPoints.size() >= ((DAWParser)myParser).getWipePercent())
		{
			isCorrect=true;

			if((_videoPath != "") || _videoPath == "''")
			{
				//Remove the object once it's dropped on the correct area
				dragObject.setVisibility(View.INVISIBLE);
				showToast("gesture, correct");
				
				if(ExplanationText!= null && ExplanationText.size()>0 && !ExplanationText.get(CORRECT_EXPLANATION_INDEX).equals(""))
					showToast(ExplanationText.get(CORRECT_EXPLANATION_INDEX));
				else showToast("Gesture: correct");
				
				// The cue index advances before ContinueVideo, and the object stops receiving
				// touches so no further wipes are judged.
				_cuePointIndex++;
				playSound("android.resource://" + getString(R.string.package_path) + "/raw/correctsound");
				m_intent.putExtra("passed", "passed");
				dragObject.setOnTouchListener(null);
				super.ContinueVideo();
				
				if(hasSound){
					if(wipeSound.isPlaying())
						wipeSound.pause();
				}
			}
		}
		else
		{						
		    isCorrect=false;	
			// Below the threshold the base class handles the incorrect attempt.
			super.onIncorrect(myLayout);

		}
		
		return isCorrect;
	}
	
	@Override
	protected void checkCustomExplanation(int customExpIndex)
	{
		// Whatever index is passed, the incorrect explanation is used.
		super.checkCustomExplanation(INCORRECT_EXPLANATION_INDEX);
	}
	
	/*
	 * Action when the attempts go over the max allowed
	 */
	private void maxIncorrect()
	{
		// Hides the object, stops the wipe sound if playing, and moves on to the next cue point.
		dragObject.setVisibility(View.INVISIBLE); //Remove the object from display
		if(hasSound)
		{if(wipeSound.isPlaying())
			wipeSound.stop();}
		_cuePointIndex++; //Move on to the next cuePoint
		super.ContinueVideo();
	}

	@Override
	public void onBackPressed() {
		// Wipe resources are freed before the base handler leaves the screen.
		cleanup();
		super.onBackPressed();
	}

	@Override
	public void Menu()
	{
		cleanup();
		super.Menu();
	}
	
	@Override
	public void removeMedia()
	{
		super.removeMedia();
		// Here the base media is removed first, then the wipe resources.
		cleanup();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	
		cleanup();
		
	}

	private void cleanup()
	{		
		// Most fields are nulled after release, so a repeated call skips them.
		if(_wipeOverlayPaths != null)
		{
			_wipeOverlayPaths.clear();
			_wipeOverlayPaths = null;
		}
		ImageUtil.ReleaseImageViewArray(_wipeOverlays);
		ImageUtil.ReleaseInteractiveObjectArray(_wipeObjectArray);
		ImageUtil.ReleaseImageView(_wipeObject);
		ImageUtil.ReleaseImageView(_currentOverlay);
		ImageUtil.ReleaseImageView(_drawView);
		
		if(_wipeObjectImage != null)
		{
			_wipeObjectImage.recycle();
			_wipeObjectImage = null;
		}
		if(_drawBitmap != null)
		{
			_drawBitmap.recycle();
			_drawBitmap = null;
		}
		if(_overlayPoints != null)
		{
			_overlayPoints.clear();
			_overlayPoints = null;
		}
		
		if(wipeSound != null)
		{
			wipeSound.release();
			wipeSound = null;
		}
		if(_drawView != null)
		{
			// Looked up again because cleanup can run before any cue point has assigned
			// myMainLayout.
			myMainLayout = (RelativeLayout)findViewById(R.id.mainLayout);
			myMainLayout.removeView(_drawView);
			_drawView.removeMedia();
			ImageUtil.ReleaseImageView(_drawView);
		}
		
		if(myParser != null)
		{
			((DAWParser) myParser).Deconstruct();
			myParser = null;
		}
		_wipePaint = null;
	}

}
