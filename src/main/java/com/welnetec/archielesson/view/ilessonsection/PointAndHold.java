/*
 * A point-and-hold lesson screen: over a lesson video, the learner presses a target region and
 * keeps holding while a sequence of background images steps forward, then presses Submit to check
 * the image reached. SetUpParser builds the PAHParser and GetInitialData loads the video, cue
 * points and image list. onPreCuePoint loads each question's data and attaches the image view, and
 * onCuePoint enables touch. A touch-down on the target colour starts HoldingTask, which advances
 * currentImage every timeWeight ms, and onSubmit compares that index with correctIndex. A miss
 * tints the images red and either resets after a delay or, on the third practice miss, runs
 * TweenToCorrectAnswerTask to animate to the right image.
 */
package com.welnetec.archielesson.view.ilessonsection;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.AIVColorMap;
import com.welnetec.archielesson.util.Global;
import com.welnetec.archielesson.util.ImageUtil;
import com.welnetec.archielesson.util.MemCacheBitmapList;
import com.welnetec.archielesson.util.xml.parser.PAHParser;
import com.welnetec.archielesson.view.groupMode.GroupModeUserPreferencesUtil;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;
import com.welnetec.archielesson.view.ilessonsection.decorator.SubmitButtonFragment;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Builds on DragAndDrop and uses its inherited parser, video, cue-point, timer, handler and mode
 * fields.
 */
public class PointAndHold extends DragAndDrop implements View.OnTouchListener, ILessonSection{

	/**
	 * Number of practice misses after which the correct image is animated instead of allowing
	 * another try; the "of 3" toasts in incorrectHold count toward it.
	 */
	private static final int MAX_PPRACTICE_INCORRECT = 3;
	
	/**
	 * Created in GetInitialData, moved through the sequence by both tasks and set to null in
	 * removeMedia, which is why the runnables and the tween task check it for null.
	 */
	protected MemCacheBitmapList myBitmapsImageView;
    
	//number of images in the hold sequence
    protected int totalImageCount;      
    //delay in ms between image steps while holding
    long timeWeight = 500;
    
    /**
     * Replaced on each valid touch-down and cancelled on release, on leaving the target, on a
     * correct answer and in removeMedia.
     */
    protected HoldingTask myTask;
    /**
     * Written from HoldingTask's background thread and by the tween task, rewound to 0 by reset(),
     * and compared with correctIndex on submit.
     */
    int currentImage=0;
    /**
     * HideColorTransform reads this reference; removeMedia clears it, so a reset that is still
     * pending after teardown returns before it touches the submit button or the timer.
     */
    final WeakReference<PointAndHold> parent = new WeakReference<PointAndHold>(this);
    
    protected int correctIndex = 0; // image index that contains the target            
    /**
     * Example: correctIndex 4 and correctRange 1 accept images 3, 4 and 5.
     */
    protected int correctRange = 0;         // allowable distance from correctIndex
    
    /**
     * Colour that marks the target region in the hit bitmap, parsed in onPreCuePoint from the
     * first correct-colour string.
     */
    protected int correctColor;
    
    /**
     * HoldingTask's loop ends once this becomes false, which happens on release or on moving off
     * the target.
     */
    protected boolean isHolding = false;
    /**
     * While true, the next loop step shows the current image without advancing it; both task
     * endings set it back to true so each new hold starts with one unadvanced step.
     */
    protected boolean isImageIncrementLocked = true;
    
    protected boolean _colorizeImages = true;
    
    /**
     * A touch-down inside the target clears its filter and drops it, and removeMedia releases it.
     */
    private ImageView incorrectHighlight = null;
    
    private Toast msg;
    private HashMap<String, String> currentAttributes;
    private ImageView startingImage;
    
    /**
     * Gate for onTouchEvent. It is false during feedback delays, during the answer animation,
     * after a submit and after a correct answer.
     */
    private Boolean isReadyforTouch = false;
    /**
     * Reset for each new question in onPreCuePoint and after the answer animation; it must be zero
     * for onCorrect to mark the question passed.
     */
    private int incorrectCount = 0;
    
    /**
     * Static, so every instance shares one fragment. GetDataAtIndex creates it once, when the
     * fragment manager has none tagged "submit_fragment".
     */
    protected static SubmitButtonFragment submit_fragment;
    
    /**
     * Posted 2000 ms after a miss below the limit and 500 ms after a correct answer. reset() runs
     * before the weak-reference check, so the tint is cleared even after teardown.
     */
    protected Runnable HideColorTransform = new Runnable() {
        
    	//reset the parameters for the next try by the user
        @Override
        public void run() {
        	reset();
        	PointAndHold p = parent.get();
        	if (p == null)
        		return;
        	submit_fragment.SetVisibility(View.VISIBLE);
        	
        	//re-start the timer
        	p.StartTestingTimer();
        }
    };
    
    /**
     * Posted 1000 ms after the third practice miss; the argument 200 is the tween step delay in
     * ms.
     */
    protected Runnable delayedShowAnswer = new Runnable() {
    	//if they get it wrong three times, show them the right answer
        @Override
        public void run() {
        	if (myBitmapsImageView == null)
        		return;
        	reset();
        	isReadyforTouch = false;
        	new TweenToCorrectAnswerTask().execute(200);
        }
    };

    public void reset()
    {
    	// Tint removal and re-enabling touch depend on the view still existing; the index rewinds
    	// in every case so the next hold starts from the first image.
    	if(myBitmapsImageView != null){
        myBitmapsImageView.clearColorFilter();
        
        isReadyforTouch = true;
    	}
        currentImage = 0;
    }


	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.rootName = "AnotherDragAndDrop";
	    super.onCreate(savedInstanceState);
	}
	
	@Override
	public void GetInitialData()
	{
		
	    _videoPath = ((PAHParser)myParser).GetVideo();
	    _cuePoints = ((PAHParser)myParser).GetCuePoints();
	    if (_cuePoints != null)
	        _hasCuePoints = true;
	    // The parser returns a relative video path, so the root path is prefixed here.
	    _videoPath = _rootPath + _videoPath;
	    ((PAHParser)myParser).GetCurrentLoopStart(0);
	    _loopStart = ((PAHParser)myParser)._loopStart;
	    // -1 differs from every non-negative _currentIndex, so the first onPreCuePoint loads
	    // question data.
	    _loopIndex = -1;
	    currentAttributes = ((PAHParser)myParser).getPAHAttributes();
	    
	    myBitmapsImageView= new MemCacheBitmapList(
	    			getApplicationContext(), 
	    			((PAHParser)myParser).GetBackgroundImagePaths(), 
	    			currentImage,
	    			1,
	    			true );
	    
	    // HoldingTask stops once currentImage reaches this count.
	    totalImageCount = ((PAHParser)myParser).GetBackgroundImagePaths().size();
	}
	
	public void surfaceCreated(SurfaceHolder holder) {
	    if (((PAHParser)myParser).GetCurrentLoopStart(0) >= 0) {
	    }
	    initVideo();
	    createOptionsButton();
	}
	
	@Override
	public void SetUpParser()
	{
		myContext = this.getApplicationContext();

	    try {
			// If the data file cannot be opened, the activity finishes and returns before parseDAD
			// is reached.
			myParser = new PAHParser(_rootPath + _dataPath, _rootPath, myContext);
		} catch (IOException e) {
			e.printStackTrace();
			finish();
			return;
		}
		
		((PAHParser)myParser).parseDAD();
	}
	
	/*  
	  Menu / Help Methods 
 */
	@Override
	public void ShowHelpPopup() {
		
		// The flag is keyed by package and user name, so SeenInstructionsForThisType returns true
		// for this user afterwards.
		ShowMessage("Hold your finger(s) down in the correct spot. When the correct answer is shown, press the Submit button to check your answer.");
		
    	//After you show instructions, set bool in memory to true
    	homepageProgressUtil.setBool("POINT_AND_HOLD_INSTRUCTIONS_BOOL/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString(), true);
	}
	
	@Override
    public String getHelpText(){
    	return "Hold your finger(s) down in the correct spot. When the correct answer is shown, press the Submit button to check your answer.";
    }
	
	/*
	 * Return True if seen help for this app
	 */
	@Override
	public Boolean SeenInstructionsForThisType(){
		return homepageProgressUtil.getBool(
    			"POINT_AND_HOLD_INSTRUCTIONS_BOOL/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString());
	}
	

/* -- END Menu/Help Methods*/
	
	
	@Override
	public void GetDataAtIndex(int cIndex)
	{
		myParser.setCurrentIndex(cIndex);
		_hitBitmaps = ((PAHParser)myParser).GetHitBitmaps();
		_hitColors = ((PAHParser)myParser).GetHitColors();
		
		_correctArray = ((PAHParser)myParser).GetCorrectColors();
    	
    	// Optional lesson attributes override the defaults; a missing correctIndex falls back to
    	// the number of hidden images. A non-numeric value makes Integer.parseInt throw
    	// NumberFormatException.
    	if(currentAttributes.containsKey("correctIndex"))
    	{
    		correctIndex = Integer.parseInt(currentAttributes.get("correctIndex"));
    		
    	}
    	
    	else
    	{
    		correctIndex = _hiddenImages.size();
    	}
    	
    	if(currentAttributes.containsKey("correctRange"))
    	{
    		correctRange = Integer.parseInt(currentAttributes.get("correctRange"));
    		
    	}
    	else
    	{
    		correctRange = 0;
    	}
    	
    	if(currentAttributes.containsKey("timeWeight"))
    	{
    		// Delay per step in ms. Example: with 250 and correctIndex 4, the first step shows
    		// image 0 unadvanced, and image 4 appears after four sleeps, about 1000 ms.
    		timeWeight = Integer.parseInt(currentAttributes.get("timeWeight"));
    		
    	}
    	else
    	{
    		timeWeight = 500;
    	}
    	
    	if(currentAttributes.containsKey("colorizeImages"))
    	{
    		_colorizeImages = Boolean.parseBoolean(currentAttributes.get("colorizeImages"));   		
    	}
    	else{
    		_colorizeImages = true;
    	}
    	
    	    	
	    if(!myParser.checkExplanationTextArrays())
	    	ExplanationText = myParser.getExplanationTextArray(cIndex);
	    if(!myParser.checkExplanationSoundArrays())
	    	ExplanationSounds = myParser.getExplanationSoundArray(cIndex);
	    
	    
	    // The submit button is created only once; later calls find the fragment by its tag.
	    if(getSupportFragmentManager().findFragmentByTag("submit_fragment") == null){
		     
		    myMainLayout = (RelativeLayout) this.findViewById(R.id.mainLayout);
			RelativeLayout mymenuFragment = (RelativeLayout) this.findViewById(R.id.menuFragment);
		    
			submit_fragment = new SubmitButtonFragment();
			Bundle submitFragmentBundle = this.getIntent().getExtras();
			// Placed from measured layout sizes. Example: width 1280 and menu width 200 give x =
			// 1280 - 106 - 100 = 1074; height 800 gives y = 800 - 78 - 10 = 712.
			submitFragmentBundle.putInt("xcoord", myMainLayout.getWidth() - 106 - (mymenuFragment.getWidth()/2));
			submitFragmentBundle.putInt("ycoord", myMainLayout.getHeight() - 78 - 10);
			submitFragmentBundle.putInt("buttonVisibility", View.VISIBLE);
			
			submit_fragment.setArguments(submitFragmentBundle);
			
			//adds submit_fragment to the screen
			
			submit_fragment.init();
			
		  	getSupportFragmentManager().beginTransaction().add(submit_fragment, "submit_fragment").commit();
	    }
  	
	}
	
	@Override
	protected void onPreCuePoint() {

	    // Runs before each cue, but question data is reloaded only when the question index has
	    // changed; data is always read at parser index 0.
	    if (_loopIndex != _currentIndex)
	    {
	    	
	        _loopIndex = _currentIndex;
	        incorrectCount = 0;
	        GetDataAtIndex(0);
	        AddHiddenImages();
	        this.correctColor = AIVColorMap.colorFromString(this._correctArray.get(0));
	    }
	}
	
	@Override
	protected void onCuePoint(){
		
		// Enables touch, then starts the testing timer the first time or restarts it after that.
		isReadyforTouch = true;
		
		this.LoopOrPause();
		if(mode.equalsIgnoreCase("testing") && timer_fragment == null)
			super.StartTestingTimer();
		else if(mode.equalsIgnoreCase("testing") && timer_fragment != null)
			super.restartTestingTimer();
	}
	
	
	
	protected void AddHiddenImages()
	{
		myMainLayout = (RelativeLayout) this.findViewById(R.id.mainLayout);
		RelativeLayout.LayoutParams myLayout = new RelativeLayout.LayoutParams(myMainLayout.getWidth(), myMainLayout.getHeight());
		
		myLayout.setMargins(0, 0, 0, 0);
		myBitmapsImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		myBitmapsImageView.setLayoutParams(myLayout);
		
		// Adding a view that already has a parent would throw, so repeated calls only refresh the
		// view.
		if (myBitmapsImageView.getParent() == null)
			myMainLayout.addView(myBitmapsImageView);
	    myBitmapsImageView.updateView();
	}
	
	/**
	 * A second finger arrives as ACTION_POINTER_DOWN, which matches none of these branches. The
	 * method returns false in every case.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if(isReadyforTouch){
			
		
		  if (event.getAction() == MotionEvent.ACTION_DOWN) {
			CheckDown(event);
		  } 
		  else if (event.getAction() == MotionEvent.ACTION_UP) {
			    isHolding = false;
			    StopTask();
		  }
		  else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			  CheckMove(event);
		  }
		  }
		return false;
	}

	protected void CheckDown(MotionEvent event)
	{
		//see if image pointed at is correct image
		//if the color of the drawing layer matches the correct color, start the hold task
		if(AIVColorMap.safeCompareColor(this.correctColor, AIVColorMap.GetColor(_hitBitmaps.get(0), (int)event.getRawX(),(int) event.getRawY(), myMainLayout.getWidth(), myMainLayout.getHeight())))
		{		
			if(incorrectHighlight != null){
				incorrectHighlight.clearColorFilter();
				incorrectHighlight = null;
				
			}		
			// Only a single-finger press starts a hold, and the testing timer pauses while it
			// lasts.
			if(event.getPointerCount() == 1)		
			{	
				isHolding=true;
				super.StopTestingTimer();
				myTask = new HoldingTask();
				myTask.execute( "Start" );			
			} 
		}
	}
	
	
	protected void CheckMove(MotionEvent event)
	{

		// Sliding off the target ends the hold the same way as lifting the finger.
		if(!AIVColorMap.safeCompareColor(this.correctColor, AIVColorMap.GetColor(_hitBitmaps.get(0), 
				(int)event.getRawX(), (int)event.getRawY(), myMainLayout.getWidth(), myMainLayout.getHeight())))
		{	
			isHolding = false;
			StopTask();
		}
		
	}
	
	private void StopTask()
	{
		// cancel(true) interrupts the task's sleep. The timer restarts even when there is no task,
		// and the task's own end callbacks call this method again.
		if (myTask != null) {	
			myTask.cancel(true);
		}
		super.StartTestingTimer();
	}
	
	/**
	 * Called on a mismatched submit and by HoldingTask when a hold passes the last image. Testing
	 * mode allows one attempt: it advances the question and resumes the video.
	 */
	protected void incorrectHold()
	{
		incorrectCount += 1;
		if (myTask != null) {	
			myTask.cancel(false);
		}
		myTask = null;
		Vibrate(50);	
		
		submit_fragment.SetVisibility(View.INVISIBLE);
		
		if(mode.equalsIgnoreCase("testing"))
		{
			super.StopTestingTimer();
			_currentIndex++;		
		    _cuePointIndex++;
		    ContinueVideo();
			Toast msg = Toast.makeText(myContext, "Incorrect, only 1 attempt allowed in testing mode", Toast.LENGTH_SHORT);
			
			msg.setGravity(Gravity.CENTER, 0, 0);
			msg.show();
			super.startVideoPlayback();
		}
		else
		{
			if(ExplanationText != null && ExplanationText.size() > 0){
				_attempts = incorrectCount;
				checkCustomExplanation(INCORRECT_EXPLANATION_INDEX);
			}
			else if(currentImage < correctIndex)
			{
				showToast("Incorrect ("+this.incorrectCount + " of 3), not held long enough");
			}
			else
			{
				showToast("Incorrect ("+this.incorrectCount + " of 3), held too long");
			}
		}
		
		if(_colorizeImages){
			
			// Semi-transparent red (alpha 120 of 255) drawn over the images.
			int myTransRed = Color.argb(120, 250, 0, 0);
			myBitmapsImageView.setColorFilter(myTransRed, PorterDuff.Mode.SRC_ATOP);
			
		}
		//reset for next try...hide color transformation and return to start
		//between this wait period, dont allow them anymore taps
		if(incorrectCount < MAX_PPRACTICE_INCORRECT)
			mHandler.postDelayed(HideColorTransform, 2000);
		else if(incorrectCount == MAX_PPRACTICE_INCORRECT && !mode.equalsIgnoreCase("testing")){
			isReadyforTouch = false;
			mHandler.postDelayed(delayedShowAnswer, 1000);
		}
		
	}
	
	
	@Override
	protected void showToast( String text )
	{
		// The previous toast is cancelled, so quick messages replace each other instead of
		// queueing.
		if(msg != null)
			msg.cancel();
		
		msg = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		
	    msg.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
		msg.show();
	}
	
	private void onCorrect(){
		
		// Removing the submit button lets GetDataAtIndex create a new one for a later question.
		if(getSupportFragmentManager().findFragmentByTag("submit_fragment") != null)
			getSupportFragmentManager().beginTransaction().remove(submit_fragment).commit();
		
		if (myTask != null) {	
			myTask.cancel(true);
		}
		//only pass the question if none of the attempts were incorrect
		if(this.incorrectCount == 0)
			m_intent.putExtra("passed", "passed");
		
		isReadyforTouch = false;
		// Green tint with alpha 70; HideColorTransform clears it after 500 ms.
		if(_colorizeImages)
			myBitmapsImageView.setColorFilter(Color.argb(70, 0, 255, 0), PorterDuff.Mode.SRC_ATOP);
		_currentIndex++;
	    _cuePointIndex++;
	   playSound("android.resource://" + getString(R.string.package_path) + "/raw/correctsound");
	   if(this.incorrectCount == 0)
       	m_intent.putExtra("passed", "passed");
	    
    	mHandler.postDelayed(HideColorTransform, 500);
    	ContinueVideo();
    	
    	// Uses the lesson's correct explanation when it is non-empty, otherwise plain "Correct".
    	if(ExplanationText.size() > 0 && !ExplanationText.get(CORRECT_EXPLANATION_INDEX).equals(""))
    		msg = Toast.makeText(myContext, ExplanationText.get(CORRECT_EXPLANATION_INDEX), Toast.LENGTH_LONG );
    	else
    		msg = Toast.makeText(myContext, "Correct", Toast.LENGTH_SHORT );
    	msg.show();
	}
	
	@Override
    public void onSubmit() {
		super.StopTestingTimer();
		
		isReadyforTouch = false;
    
        // Example: currentImage 6, correctIndex 4, correctRange 1 gives |6 - 4| = 2 > 1, so the
        // answer is incorrect.
        if (Math.abs(currentImage - correctIndex) <= correctRange) {
            onCorrect();
        } else {
            incorrectHold();
        }
	}

	
	
	public void SkipForward()
	{
		// Releases this screen's media before the inherited navigation runs.
		removeMedia();
		super.SkipForward();
	}
	
	public void GoBack()
	{
		removeMedia();
		super.GoBack();
	}
	
	@Override
	public void removeMedia() {
    	
		if(getSupportFragmentManager().findFragmentByTag("submit_fragment") != null)
			getSupportFragmentManager().beginTransaction().remove(submit_fragment).commit();
		
		if (myTask != null) {
			myTask.cancel(true);	     
			myTask = null;
		}
		
		if(myBitmapsImageView != null){
			myMainLayout = (RelativeLayout) this.findViewById(R.id.mainLayout);
			myMainLayout.removeView( myBitmapsImageView );
			myBitmapsImageView.clear();
	        myBitmapsImageView = null;
		}
        
		ImageUtil.ReleaseImageView(incorrectHighlight);
		
        ImageUtil.ReleaseImageView( startingImage );
        
        if(currentAttributes != null)
        {
        	currentAttributes.clear();
        	currentAttributes = null;
        }
        
        if(myParser != null){
        	((PAHParser)myParser).Deconstruct();
        	myParser = null;
        }
        
        if(parent != null)
        	parent.clear();
		super.removeMedia();
	}
	   
   
	@Override
    protected void onStop()
    {
		
	   removeMedia();
	   super.onStop();
    }
	
	@Override
    protected void onDestroy()
    {
        // Removes any pending reset after the superclass teardown and drops the static fragment
        // reference.
        super.onDestroy();

        // Drop the pending reset callback
        if(mHandler != null)
        	if(HideColorTransform != null)
        		mHandler.removeCallbacks(HideColorTransform);
        
        if(submit_fragment != null)
        	submit_fragment = null;
    }
	
	
	/**
	 * Background loop for a hold. Example: 6 images at 500 ms show indices 0 to 5 over about 2.5
	 * s; the next increment publishes 6, and onProgressUpdate then calls incorrectHold for holding
	 * too long.
	 */
	class HoldingTask extends AsyncTask<String, Integer, Integer> {
			/**
			 * Set in onCancelled so that progress updates delivered after a cancel do nothing.
			 */
			boolean cancelled = false;
	     @Override
	     protected Integer doInBackground( String... data )
	     {
	    	 while ( !isCancelled() && currentImage < totalImageCount && isHolding) {	    		
	    		
	    		if (!isImageIncrementLocked)
	    		{	    			
	    			currentImage++;	
	    		}	    			
	    		
	    		//the first step of a hold shows the current image without advancing
	    		isImageIncrementLocked = false;
	    		
	            // Index 0 is already shown, and the final out-of-range value is never set on the
	            // view.
	            if ( currentImage > 0 && currentImage < totalImageCount)
	            {      
	            	myBitmapsImageView.setIndex(currentImage);
	            }
	                
	            publishProgress(currentImage);
	            try {
	                 // An interrupt from cancel(true) is caught here, and the loop condition then
	                 // sees isCancelled().
	                 Thread.sleep(timeWeight);
	            } catch ( InterruptedException e ) {
	                 e.printStackTrace();
	            }
	       
	            
	    }
	 
	    return currentImage;
	 }
	     
	     protected void onProgressUpdate( Integer... progress ) {  	
	    	 
	    	 if(!cancelled){
	    		 if (progress[0] >= totalImageCount)
	    			 incorrectHold();      
	    		 else
	    			 myBitmapsImageView.updateView();
	    	 }
	    }
	     
	     protected void onCancelled(Integer results){
	    	 StopTask();
	    	 isImageIncrementLocked = true;
	    	 cancelled = true;
	     }
	     
	     protected void onPostExecute(Integer results){
	    	 StopTask();
	    	 isImageIncrementLocked = true;
	     }
	 }
	
/**
 * Animates currentImage toward correctIndex one step per data[0] ms, then moves on to the next cue
 * point. Example: from 0 with correctIndex 3, it publishes 1, 2 and 3.
 */
class TweenToCorrectAnswerTask extends AsyncTask<Integer, Integer, Integer>{
	protected void onPreExecute()
	    {
		if(incorrectCount == MAX_PPRACTICE_INCORRECT)
			showToast("Showing correct answer.");
	    }
    
    @Override
    protected Integer doInBackground( Integer... data )
    {
       while ( !isCancelled() && currentImage != correctIndex) {
             // The next index comes from currentImage, which changes only when onProgressUpdate
             // runs on the UI thread, so the same step can be published more than once before it
             // takes effect.
             int increment = currentImage;
             if(currentImage < correctIndex)
            	 increment++;
             else if(currentImage > correctIndex)
             	 increment--;
          
             publishProgress(increment);
             try {
                  Thread.sleep(data[0]);
             } catch ( InterruptedException e ) {
                  e.printStackTrace();
             }
      
    }

       return currentImage;
    }
    
    protected void onProgressUpdate( Integer... progress ) {  	
   	 currentImage = progress[0];           	
   	 // If removeMedia released the view during the animation, the task cancels itself.
   	 if (myBitmapsImageView == null) {
   	 	cancel(true);
   	 	return;
   	 }
   	 myBitmapsImageView.setIndex(currentImage);
     myBitmapsImageView.updateView();
   }
    
    protected void onPostExecute(Integer results)
    {
    	if (myBitmapsImageView == null)
    		return;
    	myBitmapsImageView.updateView();
    	if (myTask != null) {	
			myTask.cancel(true);
		}
    	// Advances to the next cue point and clears the miss count for the next question before
    	// resuming the video.
    	_cuePointIndex++;
    	incorrectCount = 0;
    	ContinueVideo();
    }
}
	 
	

}
