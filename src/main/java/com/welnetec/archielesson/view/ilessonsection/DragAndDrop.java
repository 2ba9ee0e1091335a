/*
 * Runs a video-driven drag-and-drop lesson. A DADParser loads the video, cue points and
 * backgrounds at creation. At each new cue index, the draggables, hit colours, masks and glow
 * images for that index are loaded and laid over the video, with every position and size scaled
 * from a reference size to the main layout. Touches are ignored until onCuePoint enables them. A
 * drag moves the touched view under the finger, and a release ends in CorrectColor, which places
 * the object, or in onIncorrect, which counts attempts and then snaps back, explains or
 * auto-places. removeMedia tears down the player, pending handler callbacks, bitmaps and the
 * parser, and is reached from navigation, lifecycle callbacks and the delayed close after the
 * video completes.
 */
package com.welnetec.archielesson.view.ilessonsection;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.Global;
import com.welnetec.archielesson.util.ImageUtil;
import com.welnetec.archielesson.util.xml.parser.DADParser;
import com.welnetec.archielesson.view.groupMode.GroupModeUserPreferencesUtil;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;

import java.io.IOException;
import java.util.ArrayList;

public class DragAndDrop extends AbstractVideo implements View.OnTouchListener,
		ILessonSection {
	/**
	 * Reference space for parser coordinates; a value v becomes v * layoutSize / positionRefSize,
	 * e.g. x 427 with width 854 on a 1708-px layout gives 854 px. It is static, so GetDataAtIndex
	 * replacing it with the Global video size affects every instance.
	 */
	protected static Point positionRefSize = new Point(854, 480);
	/**
	 * Milliseconds between the video completing and CloseVideo running.
	 */
	protected static int _pauseTime = 2000;
	/**
	 * Set false at the start of each release check and true by onIncorrect; CorrectColor reads it
	 * to skip the correct sound when the object was placed automatically.
	 */
	protected Boolean _autoCorrect;
	/**
	 * After a touch down or move this holds the touched draggable's myTargetColor, not its list
	 * position; that value then indexes glow objects, correct colours, explanations and start
	 * points.
	 */
	protected int index;
	/**
	 * Rebuilt on every accepted touch and shared by DragObject, the release checks and
	 * CorrectColor.
	 */
	private RelativeLayout.LayoutParams myLayout;

	protected ArrayList<InteractiveObject> _draggables = new ArrayList<InteractiveObject>();
	protected ImageView dragObject = null;
	/**
	 * _draggableIndex is the touched draggable's list position; correctCount counts placements at
	 * the current cue index until it reaches _correctArraySize.
	 */
	protected int _draggableIndex = 0, correctCount = 0;
	private Toast msg;
	public String rootName = "AnotherDragAndDrop";
    /**
     * Glow alpha, kept in 0..255, and its signed step; mUpdateGlow flips the sign at either bound.
     */
    private int flashInt = 0, flashIntDir = 40;

	protected ArrayList<Bitmap> _glowImages = null;
	private ArrayList<InteractiveObject> _glowObjects = new ArrayList<InteractiveObject>();
    private ArrayList<ImageView> _maskImageViews = new ArrayList<ImageView>();
	private ArrayList<ImageView> _hiddenImageViews = new ArrayList<ImageView>();
	/**
	 * Drop points already taken by objects that share a correct colour, so
	 * FindNearestSharedColorDraggable does not hand out the same slot twice.
	 */
	private ArrayList<Point> _maskPoints, _filledSharedColorSpots = new ArrayList<Point>();

	/**
	 * _endPauseBool lets onCompletion schedule the close only once; _touchesEnabled gates onTouch,
	 * is set at each cue point and is cleared whenever the video is sent on.
	 */
	protected boolean addedFirstHiddenImage = false, _endPauseBool = false, _touchesEnabled = false;
	/**
	 * Release position in hit-bitmap pixels, written on ACTION_UP and read by CorrectColor.
	 */
	protected Point _dropLocation = new Point();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Parsing during creation gives the video path and backgrounds values before
		// surfaceCreated reads them.
		parseData();
	}

	@Override
	public void parseData() {
		SetUpParser();
		// SetUpParser finishes the activity without assigning myParser when the data file cannot
		// be opened, so initial data is read only after a successful parse.
		if(myParser != null){
			GetInitialData();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
		
		// With no video path, the first background is shown directly as a still image.
		if(_videoPath.equals("") || _videoPath.equals("''") && _backgrounds.get(0) != null){
			AddImage(_backgrounds.get(0));
			addedFirstHiddenImage = true;
		}
	}

	public void SetUpParser() {
		try {
			// The data path is relative to _rootPath; an IOException here ends the lesson.
			myParser = new DADParser(_rootPath + _dataPath, _rootPath, myContext);
		} catch (IOException e) {
			e.printStackTrace();
			finish();
			return;
		}
		((DADParser)myParser).rootName = rootName;
		((DADParser)myParser).parseDAD();
	}

	@Override
	public void onSubmit() {
	}

	
	/**
	 * Reads the data that does not depend on the cue index: the video path, the cue points and the
	 * backgrounds. It needs SetUpParser to have parsed first.
	 */
	public void GetInitialData() {
		_videoPath = ((DADParser)myParser).GetVideo();
		_cuePoints = ((DADParser)myParser).GetCuePoints();
		// -1 matches no cue index, so the first onPreCuePoint always loads index data.
		_loopIndex = -1;
		
		if (_cuePoints != null){
			_hasCuePoints = true;
		}

		// The list is cloned before the parser's array is cleared, so _backgrounds keeps its own
		// list of the same bitmaps.
		_backgrounds = (ArrayList<Bitmap>) ((DADParser)myParser).GetBackgroundImages().clone();
		
		((DADParser)myParser).clearBackgroundBitmapArray();
		
		// Relative video paths get the _rootPath prefix; an empty or '' path means no video and is
		// left unchanged.
		if(!_videoPath.equalsIgnoreCase("") && !_videoPath.equalsIgnoreCase("''")) _videoPath = _rootPath + _videoPath;
		if(myParser != null){
			// When index 0 loops and still images exist, the first background is added now and
			// tracked as a hidden image; addedFirstHiddenImage stops onPreCuePoint from adding it
			// again.
			boolean hasLoops = Boolean.parseBoolean(((DADParser)myParser).getCurrentLoopingValue(0));
			boolean hasStillImages = ((DADParser)myParser).GetBackgroundImagePaths().size() > 0;
			
			if(hasLoops && hasStillImages && _backgrounds.get(0) != null){
				ImageView myIV = AddImage(_backgrounds.get(0));
				_hiddenImageViews.add (myIV);
				addedFirstHiddenImage = true;
			}
		}
	}
	
	/**
	 * Loads the per-index data into inherited fields. Any exception is swallowed and the next
	 * button is shown instead, which can leave some fields from the previous index.
	 */
	public void GetDataAtIndex(int curIndex) {

		try {
				// Index data is scaled against the video size from Global rather than the 854x480
				// default.
				positionRefSize = new Point(Global.videoWidth, Global.videoHeight);			
				myParser.setCurrentIndex(curIndex);
				_draggables = ((DADParser)myParser).GetAllObjects();
				_hitBitmaps = ((DADParser)myParser).GetHitBitmaps();
				_hitColors = ((DADParser)myParser).GetHitColors();
				_soundEffect = myParser.getSoundEffectArray();
				_correctArray = ((DADParser)myParser).GetCorrectColors();
				_hiddenImages = ((DADParser)myParser).GetHiddenImages();
				_mapHiddenImages = ((DADParser)myParser).GetMapHiddenImages();
				_glowImages = ((DADParser)myParser).GetAllGlowBitmaps();
				// Explanation text and sounds are taken only when the parser's check returns
				// false; otherwise the previous lists stay.
				if(!myParser.checkExplanationTextArrays()){
					ExplanationText = myParser.getExplanationTextArray(curIndex);
				}
				
				if(!myParser.checkExplanationSoundArrays()){
					ExplanationSounds = myParser.getExplanationSoundArray(curIndex);
				}
				
				// Masks are replaced only when the parser has some; otherwise _masks and
				// _maskPoints keep whatever they held.
				if(((DADParser)myParser)._mask!=null && ((DADParser)myParser)._mask.size()>0){
					_masks = ((DADParser)myParser).GetMasks();
					_maskPoints = ((DADParser)myParser).GetMaskPoints();
				}
				
				if(((DADParser)myParser)._helpPage!=null){
					_helpPage = ((DADParser)myParser).GetHelpPage();
				}
				
				//Remove "0" entries from _hitColors, restarting the scan after each removal
				int k = 0;
				// Example: ["2","0","0","5"] removes index 1, k becomes -1 and then 0, the rescan
				// removes the next "0", and the list ends as ["2","5"].
				for(k=0;k<_hitColors.size();k++){
					if(_hitColors.get(k).equals("0")){
						_hitColors.remove(k);
						k=-1;
					}
				}
				
				//Count the correct colors that are set
				_correctArraySize = 0;
				// Null and "0" entries mark slots with no correct target, e.g. ["1","0",null,"3"]
				// gives 2, the number of placements needed to finish the index.
				for(k=0;k<_correctArray.size();k++){
					if( (_correctArray.get(k) != null) && !_correctArray.get(k).equals("0")){
						_correctArraySize++;
					}
				}
			}
			catch(Exception e){ShowNextButton();}
	}
	
	/**
	 * Lays out the current index's draggables, their glow copies and the mask images in
	 * mainLayout. It must follow GetDataAtIndex, and mainLayout must already be measured because
	 * every size is scaled by its width and height.
	 */
	protected void AddDraggables(){
		myMainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		
		int j=0;
		for (j=0; j<_draggables.size(); j++) {
			InteractiveObject img;
			_draggables.get(j).setOnTouchListener(this);
			
			img = _draggables.get(j);
			
			// Example: width 100 against a reference width of 854 on a 1708-px layout gives a
			// 200-px view.
			RelativeLayout.LayoutParams myLayout = new RelativeLayout.LayoutParams(
					(_draggables.get(j).width)*myMainLayout.getWidth()/positionRefSize.x, 
					(_draggables.get(j).height)*myMainLayout.getHeight()/positionRefSize.y);
			
			myLayout.setMargins(0, 0, 0, 0);
			AddToImagePool(_draggables.get(j));
			myLayout.bottomMargin = myMainLayout.getHeight() + 100;
			myLayout.rightMargin = myMainLayout.getWidth() + 100;
			myMainLayout.addView(img,myLayout);
			// Start points scaled the same way become the initial left and top margins.
			myLayout.leftMargin = _draggables.get(j).myStartPoint.x *myMainLayout.getWidth()/positionRefSize.x;
			myLayout.topMargin = _draggables.get(j).myStartPoint.y *myMainLayout.getHeight()/positionRefSize.y;
		}
		
		//Create Fader Objects
		if(_glowImages != null){
			RelativeLayout.LayoutParams myLayout;
			_glowObjects = new ArrayList<InteractiveObject>();
			for (j=0; j<_draggables.size(); j++) {
				// Glow images pair with draggables by position, and the size test stops at the
				// first missing one, so _glowObjects.get(j) is always the object just added.
				if(_glowImages.size() > j){ //Make sure there is a glow image for that object
					_glowObjects.add(new InteractiveObject(myContext));
					// The glow object shares the draggable's start Point object and size, so it
					// covers the draggable's start position.
					_glowObjects.get(j).myStartPoint = _draggables.get(j).myStartPoint;
					_glowObjects.get(j).setImageBitmap(_glowImages.get(j));
					_glowObjects.get(j).width = _draggables.get(j).width;
					_glowObjects.get(j).height = _draggables.get(j).height;

					myLayout = new RelativeLayout.LayoutParams(
							(_glowObjects.get(j).width)*myMainLayout.getWidth()/positionRefSize.x, 
							(_glowObjects.get(j).height)*myMainLayout.getHeight()/positionRefSize.y);
					
					myLayout.setMargins(0, 0, 0, 0);
					AddToImagePool(_glowObjects.get(j));
					myLayout.bottomMargin = myMainLayout.getHeight() + 100;
					myLayout.rightMargin = myMainLayout.getWidth() + 100;
					myMainLayout.addView(_glowObjects.get(j),myLayout);
					myLayout.leftMargin = _glowObjects.get(j).myStartPoint.x *myMainLayout.getWidth()/positionRefSize.x;
					myLayout.topMargin = _glowObjects.get(j).myStartPoint.y *myMainLayout.getHeight()/positionRefSize.y;
					_glowObjects.get(j).setLayoutParams(myLayout);
					_glowObjects.get(j).setTouchDelegate(null);
				}
			}
		}

		//Create Mask Objects
		if(_masks!=null){
			for(j=0; j<_masks.size(); j++){
				//Make mask still images
				ImageView img = new ImageView (myContext);
				myLayout =  ImageUtil.GetScaledLayoutParams(_masks.get(j), myMainLayout);
				img.setImageBitmap(_masks.get(j));
				
				//Scale layout position
				myLayout.setMargins(0, 0, 0, 0);
				// Mask positions are read by the same index as _masks, so _maskPoints needs at
				// least as many entries.
				myLayout.leftMargin = _maskPoints.get(j).x *myMainLayout.getWidth()/positionRefSize.x;
				myLayout.topMargin = _maskPoints.get(j).y *myMainLayout.getHeight()/positionRefSize.y;
				
				//Initial setup
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				myMainLayout.addView(img, myLayout);
				AddToImagePool(img);
				img.setLayoutParams(myLayout);
				_maskImageViews.add (img);
			}	
		}
	
		//Check if auto help
		TestAutoHelpMessage();
		
		// The glow timer runs only when glow images exist; mUpdateGlow then reschedules itself
		// until removeMedia removes it.
		if(_glowImages != null){
			StartGlowTimer();
		}
	}
	@Override
	public void ShowHelpPopup(){
		// The flag uses the same package-and-username key that SeenInstructionsForThisType reads,
		// so onPreCuePoint skips the popup for that user afterwards.
		ShowMessage(this.getHelpText());
		homepageProgressUtil.setBool("DRAG_AND_DROP_INSTRUCTIONS_BOOL/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString(), true);
	}
	@Override
	public String getHelpText(){
		return "Touch and hold the highlighted object.\n\nDrag the object to the correct location on the screen.\n\nRelease the object when it is in the correct location.";
	}
	
	/**
	 * Stores the given index's loop start in _loopStart; elsewhere in this class a negative value
	 * means no loop is active.
	 */
	public void checkLooping(int index){
		_loopStart = ((DADParser)myParser).GetCurrentLoopStart(index);
	}
	
	@Override
	protected void onPreCuePoint(){
		_myMP.pause();
		if (_loopIndex != _currentIndex){
			checkLooping(_currentIndex);
			_loopIndex = _currentIndex;
			
			GetDataAtIndex(_currentIndex);
			RemoveHiddenImages();
			AddDraggables();
			
		}
		// On index 0, the first background is added here unless GetInitialData or surfaceCreated
		// already did; it gets this touch listener too.
		if (_currentIndex == 0 && !addedFirstHiddenImage && _backgrounds != null && _backgrounds.size() > 0 && _backgrounds.get(0) != null) {
			ImageView myIV = AddImage(_backgrounds.get(0));
			_hiddenImageViews.add (myIV);
			myIV.setOnTouchListener(this);
	
			addedFirstHiddenImage = true;
			
			if(!SeenInstructionsForThisType()){
				ShowHelpPopup();
			}
		}
		// Playback resumes only after the layout work above.
		_myMP.start();

	}
	
	@Override
	protected void onCuePoint(){
		super.onCuePoint();
		// Drags are accepted only from a cue point on; each path that continues the video clears
		// this flag again.
		_touchesEnabled = true;
	}
	
    /**
     * The first glow step runs after 50 ms and later steps every 100 ms.
     */
    public void StartGlowTimer() {
            mHandler.postDelayed(mUpdateGlow, 50);
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {

    	if (_touchesEnabled && super.onTouch(v, event)){	
    		dragObject = (ImageView) v;
    		// Z-order is redone on every accepted event so the dragged object stays beneath the
    		// masks it belongs under.
    		arrangeDraggablesAndMasks();

			myLayout = new RelativeLayout.LayoutParams(
					dragObject.getWidth(), dragObject.getHeight());
    		if (	event.getAction() == MotionEvent.ACTION_MOVE 
    			  || event.getAction() == MotionEvent.ACTION_DOWN) { // Movement
                 index = _draggables.indexOf(v);
                 _draggableIndex = index;
                 
                 // The list position is replaced by the target colour, e.g. a draggable at
                 // position 2 with myTargetColor 0 makes index 0, so glow object 0 and correct
                 // colour 0 are used.
                 index = _draggables.get(index).myTargetColor;

                 CheckMovement(v, myLayout, event);
                 
         		// The glow for the target colour is hidden while the object is held.
         		if(_glowObjects != null &&
         				_glowObjects.size() > index &&
         				index >= 0){
         			//Hide the fader
         			_glowObjects.get(index).setVisibility(View.INVISIBLE);
         		}
    }
                
                
                 if (event.getAction() == MotionEvent.ACTION_UP){ // Dropping
    					 float xfrac = event.getRawX();
    					 
    					 // Raw screen coordinates are scaled from layout pixels to the current cue
    					 // point's hit bitmap, e.g. rawX 600 on a 1200-px layout with an 854-px
    					 // bitmap gives 427.
    					 int x = (int) (xfrac * (_hitBitmaps.get(_cuePointIndex).getWidth()/(float)myMainLayout.getWidth()));
    					 float yfrac = event.getRawY();
    					 int y = (int) (yfrac * (_hitBitmaps.get(_cuePointIndex).getHeight()/((float)myMainLayout.getHeight())));
    					 _dropLocation.set(x,y);
    					 // index still holds the target colour from the last down or move event.
    					 CheckReleaseArea(myLayout, event);
                 }
    	}
    	return true;
    }
    
    /**
     * When called from onTouch, which has just set dragObject to v, this test always passes.
     */
    public void CheckMovement(View v, RelativeLayout.LayoutParams myLayout,MotionEvent event) {

            if (dragObject == (ImageView) v) {
                    DragObject(event);
            }
    }
    
    public void DragObject(MotionEvent event){
        DragObject((int) event.getRawX(), (int) event.getRawY());
    }
    
    /**
     * Centres the view on the touch point and clamps only the right and bottom edges, e.g. a
     * 100-px object on an 854-px layout at px 400 gets left 350, but at px 820 (50+820 ≥ 854) it
     * gets 754.
     */
    public void DragObject(int px, int py) {
           int mainLayoutWidth = myMainLayout.getWidth();
           int mainLayoutHeight = myMainLayout.getHeight();
           int draggableWidth = dragObject.getWidth();
           int draggableHeight = dragObject.getHeight();
    	
    		if(((draggableWidth/2)+px) < mainLayoutWidth)
    			myLayout.leftMargin = px-(draggableWidth/2);
    		else
    			myLayout.leftMargin = mainLayoutWidth - (draggableWidth);
    		
    		if(((draggableHeight/2)+py) < mainLayoutHeight)
    			myLayout.topMargin = py-(draggableHeight/2);
    		else
    			myLayout.topMargin = mainLayoutHeight - dragObject.getHeight();
    		
    		myLayout.bottomMargin = mainLayoutHeight + draggableHeight;
    		myLayout.rightMargin = mainLayoutWidth + draggableWidth;
    		dragObject.setLayoutParams(myLayout);
    }
    
    public void DragObjectFromPoint ( int px, int py) {
    }
    
    public void BringMasksToFront(){
    	for(int i=0; i<_maskImageViews.size(); i++){
    		_maskImageViews.get(i).bringToFront();
    	}
    }
    
    public void BringHiddenImagesToFront(){
    	for (ImageView v : _hiddenImageViews){
    		v.bringToFront();
    	}
    }
    
    /**
     * Only draggables with maskIndex -1 are raised, so objects that belong under a mask keep their
     * order.
     */
    public void BringRemaingDragObjectsToFront(){
    	for(InteractiveObject v : _draggables){
    		if(v.maskIndex == -1){
    			v.bringToFront();
    		}
    	}
    }
    
    /**
     * A draggable with maskIndex m is raised after masks 0..m-1 but not after masks m and above,
     * e.g. with two masks, maskIndex 1 ends above mask 0 and below mask 1; a draggable with -1
     * ends above all masks.
     */
    public void arrangeDraggablesAndMasks(){
		for(int i=0; i<_maskImageViews.size(); i++){
			_maskImageViews.get(i).bringToFront();
			for (int j=0; j<_draggables.size(); j++){
				InteractiveObject currDraggable = _draggables.get(j);
				if(currDraggable.maskIndex  == -1 || currDraggable.maskIndex > i){
					currDraggable.bringToFront();
				}
			}
		}
    }

    /**
     * Returns true when CheckColor accepts the drop; otherwise it decides how to treat the miss by
     * how far the object moved from its start.
     */
    public boolean CheckReleaseArea(RelativeLayout.LayoutParams myLayout,
                    MotionEvent event) {
    		_autoCorrect = false;
    		// Saved so the explanation sound plays only if CheckColor has not moved on to another
    		// cue index.
    		int tempIndex = _currentIndex;

    		if (CheckColor(event, index)) {
                    	if (tempIndex == _currentIndex && ExplanationSounds != null && ExplanationSounds.size() > 0 && index < ExplanationSounds.size() && !ExplanationSounds.get(index).equals("")) {
        					playSound(ExplanationSounds.get(index));
        				}
                    	return true;
                    }
    		else {
    			// Pixel distance between the scaled start point and the view's current top-left.
    			double distance = Math.hypot(_draggables.get(_draggables.indexOf(dragObject)).myStartPoint.x*myMainLayout.getWidth()/positionRefSize.x-dragObject.getLeft(), _draggables.get(_draggables.indexOf(dragObject)).myStartPoint.y*myMainLayout.getHeight()/positionRefSize.y-dragObject.getTop());
    			// The threshold is 100 reference pixels at a width of 854, e.g. 200 px on a
    			// 1708-px layout; drops farther away count as a wrong attempt.
    			if(distance > (myMainLayout.getWidth()*100/854)){
                    		onIncorrect(myLayout);
                    	}
    			else if(((DADParser)myParser).getSnapbackActiveState()){
            	    		myLayout.leftMargin = _draggables.get(index).myStartPoint.x *myMainLayout.getWidth()/positionRefSize.x;
             				myLayout.topMargin = _draggables.get(index).myStartPoint.y *myMainLayout.getHeight()/positionRefSize.y;
             				ImageUtil.Tween(dragObject, new Point(dragObject.getLeft(), dragObject.getTop()), new Point(myLayout.leftMargin, myLayout.topMargin), 500);
            	    }
    			else {
    				onIncorrect(myLayout);
    			}
    			return false;
    		}
    }
    
    /**
     * Handles a wrong drop. Testing mode allows one attempt and moves on; otherwise the object
     * snaps back until _maxAttempts is reached, then it is auto-placed.
     */
    protected void onIncorrect(RelativeLayout.LayoutParams myLayout){
    		// Marks the drop as wrong so CorrectColor skips the correct sound if it is reached
    		// from here.
    		_autoCorrect = true;
    		Vibrate(50);
    		_attempts++;
    		
    		if (mode.equalsIgnoreCase("testing")) {
 
    			msg = Toast.makeText(myContext, "Incorrect, only 1 attempt allowed in testing mode", Toast.LENGTH_SHORT);
    			msg.setGravity(Gravity.CENTER, 0, 0);
    			msg.show();
    			
    			RemoveHiddenImages();
    			
    			myLayout.bottomMargin = myMainLayout.getHeight() + 100;
    			myLayout.rightMargin = myMainLayout.getWidth() + 100;
    			myLayout.leftMargin = _draggables.get(index).myStartPoint.x *myMainLayout.getWidth()/positionRefSize.x;
    			myLayout.topMargin = _draggables.get(index).myStartPoint.y *myMainLayout.getHeight()/positionRefSize.y;
    			ImageUtil.Tween(dragObject, new Point(dragObject.getLeft(), dragObject.getTop()), new Point(myLayout.leftMargin, myLayout.topMargin), 500);

    			if(_loopStart >= 0){
    				_loopStart = -1;
    			}
    			
    			// Advancing the cue point and restarting playback moves past this question without
    			// placing the object.
    			_cuePointIndex++;
    			_touchesEnabled = false;//Prevent more drags before animation plays

    			super.startVideoPlayback();
    			
    		} else {
    			// With _maxAttempts 3, attempts 1 and 2 snap back with "(n of 3)" and the third
    			// takes the else branch.
    			if ( _attempts < _maxAttempts && !mode.equals("testing") && index >= 0){
    				
    				myLayout.leftMargin = _draggables.get(index).myStartPoint.x *myMainLayout.getWidth()/positionRefSize.x;
    				myLayout.topMargin = _draggables.get(index).myStartPoint.y *myMainLayout.getHeight()/positionRefSize.y;
    				ImageUtil.Tween(dragObject, new Point(dragObject.getLeft(), dragObject.getTop()), new Point(myLayout.leftMargin, myLayout.topMargin), 500);
    				
    				checkCustomExplanation(index);
    			} else {
    			//Show last correct object
    			stopSound();
    			// A target colour of "0" has no correct spot, so the object only returns to its
    			// start.
    			if(!_correctArray.get(index).equals("0")){
    				_attempts = 0;
    				msg = Toast.makeText(myContext, "Incorrect. The selected item has been put into place", Toast.LENGTH_SHORT);
    				msg.show();
    				CorrectColor(index);
    			} else {
    				
    				myLayout.leftMargin = _draggables.get(index).myStartPoint.x *myMainLayout.getWidth()/positionRefSize.x;
    				myLayout.topMargin = _draggables.get(index).myStartPoint.y *myMainLayout.getHeight()/positionRefSize.y;
    				ImageUtil.Tween(dragObject, new Point(dragObject.getLeft(), dragObject.getTop()), new Point(myLayout.leftMargin, myLayout.topMargin), 500);
    			}
    			}
    		
    		}
    }

    /**
     * Shows the attempt count, with the explanation text when one exists for this index, and plays
     * the matching explanation sound or stops any playing sound.
     */
    protected void checkCustomExplanation (int index) {
    	// If the user gets something wrong, show them explanation
    			if(index != -1){
	    			if(ExplanationText != null && ExplanationText.size() > 0 && index < ExplanationText.size() && !ExplanationText.get(index).equals("")){
	    				msg = Toast.makeText(myContext,"Incorrect. (" + Integer.toString(_attempts) + " of " + Integer.toString(_maxAttempts) + ") " + (ExplanationText.get(index)), Toast.LENGTH_LONG);
		    			msg.setGravity(Gravity.CENTER, 0, 0);
	    			}else{
	    				msg = Toast.makeText(myContext,"Incorrect. (" + Integer.toString(_attempts) + " of " + Integer.toString(_maxAttempts) + ")", Toast.LENGTH_SHORT);
	    			}
    			}else{
    				msg = Toast.makeText(myContext,"Incorrect. (" + Integer.toString(_attempts) + " of " + Integer.toString(_maxAttempts) + ")", Toast.LENGTH_SHORT);
    			}
	    		msg.show();
    			
    			if(index >= 0 && ExplanationSounds != null && index < ExplanationSounds.size() && !ExplanationSounds.get(index).equals("")){
    				playSound(ExplanationSounds.get(index));
    			}else{
    				stopSound();
    			}
    }
    
    /**
     * Among the first _correctArraySize draggables whose correct colour matches sharedColor and
     * whose drop point is free, returns the one closest to the given point and records its point
     * as filled. With no candidate it returns 0 and records draggable 0's point.
     */
    protected int FindNearestSharedColorDraggable(int dropX, int dropY, String sharedColor){
    	// Start value larger than any expected on-screen distance, so the first candidate always
    	// wins.
    	double closestDistance = 200000;
    	int closestIndex = 0, i = 0;
    	
		for(InteractiveObject io : _draggables){
			if(_correctArraySize > i && _correctArray.get(i).equalsIgnoreCase(sharedColor) && !_filledSharedColorSpots.contains(new Point(io.myDropPoint.x,io.myDropPoint.y))){
				double testDistance = distance(dropX, dropY, io.myDropPoint.x, io.myDropPoint.y);
				if(testDistance < closestDistance){
					closestDistance = testDistance;
					closestIndex = i;
				}
			}
			i++;
		}
		
    	_filledSharedColorSpots.add(new Point(_draggables.get(closestIndex).myDropPoint.x,_draggables.get(closestIndex).myDropPoint.y));
    	
    	return closestIndex;
    }
    
	private double distance(double x1, double y1, double x2, double y2) {
		return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}
    
    /**
     * Tweens the draggable at index to its drop point. If other draggables share its correct
     * colour, it first swaps drop points with the nearest free one, then counts the placement
     * toward finishing the index.
     */
    @Override
    public void CorrectColor(int index){
 
			if (index >= 0){
				
				if(_correctArraySize > index){
					int multipleCorrectSpots = this.CheckMultipleCorrect(_correctArray.get(index));
					
					if(multipleCorrectSpots > 0){
						// Half the object's size is subtracted so the release is compared as the
						// object's top-left corner.
						int closestIndex = FindNearestSharedColorDraggable(_dropLocation.x - (_draggables.get(index).getWidth()/2), _dropLocation.y-(_draggables.get(index).getHeight()/2), _correctArray.get(index));
					
						Point temp = new Point();
						temp.set(_draggables.get(index).myDropPoint.x, _draggables.get(index).myDropPoint.y);
						
						// Example: objects 0 and 1 share colour "3" with drop points A and B;
						// dropping object 0 near B makes closestIndex 1, so object 0 goes to B and
						// object 1 now targets A.
						_draggables.get(index).myDropPoint.set(_draggables.get(closestIndex).myDropPoint.x,_draggables.get(closestIndex).myDropPoint.y);
						_draggables.get(closestIndex).myDropPoint.set(temp.x, temp.y);
					}
				}
	 			myLayout.leftMargin = _draggables.get(index).myDropPoint.x *myMainLayout.getWidth()/positionRefSize.x;
	 			myLayout.topMargin = _draggables.get(index).myDropPoint.y *myMainLayout.getHeight()/positionRefSize.y;
				ImageUtil.Tween(dragObject, new Point(dragObject.getLeft(), dragObject.getTop()), new Point(myLayout.leftMargin, myLayout.topMargin), 100);
				
	            if(ExplanationText != null && ExplanationText.size() > 0 && index < ExplanationText.size() && !ExplanationText.get(index).equals("")){
	            	msg = Toast.makeText(myContext, ExplanationText.get(index),Toast.LENGTH_LONG);
	            }else{
	            	msg = Toast.makeText(myContext, "Correct",Toast.LENGTH_SHORT);
	            }
	            
				msg.show();
		        // A placed object no longer reacts to touches.
		        dragObject.setOnTouchListener(null);
				BringRemaingDragObjectsToFront();
				
		        correctCount++;
		        
	    		// The index is finished once every correct slot has been filled.
	    		if((correctCount >= _correctArraySize )) {
	                _currentIndex ++;
	                _cuePointIndex++;
	                
	                	correctCount = 0;
	                	if(correctSoundBool && !_autoCorrect){
	                		playSound("android.resource://" + getString(R.string.package_path) + "/raw/correctsound");
	            		}                
	                
	                	if(_glowObjects != null &&
	             				_glowObjects.size() > 0){
	 
	                		for(int i=0; i < _glowObjects.size(); i++){
	                			_glowObjects.get(i).setVisibility(View.INVISIBLE);
	                		}
	         			  
	                	}
	                // After the last cue point, hidden images are removed 150 ms later.
	                if(_currentIndex >= _cuePoints.length){ 
	                	mHandler.postDelayed(DelayedRemoveHiddenImages, 150);
	                }
	 
	           		if(_loopStart >= 0){
	           			_loopStart = -1;
	           			// "passed" is set only when no wrong attempts have been counted since the
	           			// last reset.
	           			if(_attempts == 0)
	           				m_intent.putExtra("passed", "passed");   	
	        			_touchesEnabled = false;//Prevent more drags before animation plays
	        			super.ContinueVideo();
	        			// Together with the check above, the looping branch schedules hidden-image
	        			// removal at least once, whether or not this was the last index.
	        			if(_currentIndex != _cuePoints.length) 
	        				mHandler.postDelayed(DelayedRemoveHiddenImages, 150);
	           		}
	            	else {
	            		if(_attempts == 0)
	            			m_intent.putExtra("passed", "passed");   	
	        			_touchesEnabled = false;//Prevent more drags before animation plays
	        			super.ContinueVideo();
	            	}
	            	// Attempts are reset for the next index.
	            	_attempts = 0;
	            }
			}

    	
    }

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if(_loopStart >= 0){
			super.onSeekComplete(mp);
		}else{
			mp.pause();
		}
	}
	
	/**
	 * Schedules CloseVideo after the given delay; the return value is always 0.
	 */
	private int StartPauseTimer(int miliseconds) {
		int pauseTime = miliseconds;
        mHandler.postDelayed(CloseVideo, pauseTime );
        return 0;
	}
	
    /**
     * Tears down this class's media first, then lets the base class finish completion and release
     * the player.
     */
    protected Runnable CloseVideo = new Runnable() {
        @Override
        public void run() {
        		removeMedia();
        		pauseCompleted();
        }
    };
    
    private void pauseCompleted(){
    		super.onCompletion(_myMP);
			super.ReleaseVideoPlayer();
    }
    
    public void pauseVideo(){
    	if(_myMP != null){
    		_myMP.pause();
    	}
    }
	
    
    @Override
    public void onCompletion(MediaPlayer mp){
    		if(!_endPauseBool){
    			_endPauseBool = true;
        		int pauseTime = _pauseTime;
        		StartPauseTimer(pauseTime);
        		if(_myMP.isPlaying()){
        			_myMP.pause();
        		}	    		
    		}
    }

    @Override
    public void onBackPressed() {
		this.removeMedia();
    		super.onBackPressed();
    }

    @Override
    public void Menu() {
    	this.removeMedia();
    	super.Menu();
    }
    
    @Override
    public void Homepage() {
    	this.removeMedia();
    	super.Homepage();
    }
    
	@Override
	public void removeMedia(){
		super.removeMedia();
		
		RemoveHiddenImages();
		ReleaseVideoPlayer();

		// Pending glow, removal and close callbacks are removed.
		if (mHandler != null) {
			// Stops the glow loop and the delayed removal and close, so none of them runs after
			// the views and player are released.
			mHandler.removeCallbacks(mUpdateGlow);
			mHandler.removeCallbacks(DelayedRemoveHiddenImages);
			mHandler.removeCallbacks(CloseVideo);
		}
		
		ImageUtil.ReleaseInteractiveObjectArray(_draggables);
		ImageUtil.ReleaseImageView(dragObject);
		ImageUtil.ReleaseBitmapArray(_glowImages);
		ImageUtil.ReleaseInteractiveObjectArray(_glowObjects);
		ImageUtil.ReleaseImageViewArray(_hiddenImageViews);
		ImageUtil.ReleaseImageViewArray(_maskImageViews);
		
		if(myParser != null){
			((DADParser)myParser).Deconstruct();
			myParser = null;
		}
		
		if(_dragObjectHitColor != null){
			_dragObjectHitColor.clear();
			_dragObjectHitColor = null;
		}
		
		if(_filledSharedColorSpots != null){
			_filledSharedColorSpots.clear();
			_filledSharedColorSpots = null;
		}
		
		if(_maskPoints != null){
			_maskPoints.clear();
			_maskPoints = null;
		}
	}
	
	@Override
	protected void onStop(){
		this.removeMedia();
		super.onStop();
	}

	@Override
	protected void onDestroy(){
		// Unlike onStop, this calls the base class before removeMedia.
		super.onDestroy();
		this.removeMedia();
	}
	
	@Override
	public Boolean SeenInstructionsForThisType(){
		return homepageProgressUtil.getBool("DRAG_AND_DROP_INSTRUCTIONS_BOOL/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString());
	}
	
    /**
     * Count of non-null, non-"0" correct colours at the current index; it bounds both the
     * placements needed and the shared-colour search.
     */
    public int _correctArraySize = 0;

    /**
     * Steps alpha by 40 every 100 ms, e.g. 0, 40 … 240, then 280 is capped to 255 and the
     * direction turns, down to 15, then -25 is raised to 0 and the direction turns again.
     */
    public Runnable mUpdateGlow = new Runnable() {
        @Override
        public void run() {
        	flashInt += flashIntDir;
        	if(flashInt >= 255){
        		flashInt = 255;
        		flashIntDir = - Math.abs(flashIntDir);
        	}
        	if(flashInt < 0){
        		flashInt = 0;
        		flashIntDir = Math.abs(flashIntDir);
        	}
        	for(int i=0; i<_glowObjects.size(); i++){
        		_glowObjects.get(i).setAlpha(flashInt);
		}
        	mHandler.postDelayed(mUpdateGlow, 100);
       }
     };
     public ArrayList<String> _dragObjectHitColor = new ArrayList<String>();
}
