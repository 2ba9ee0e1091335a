/*
 * Base activity for a lesson screen that plays a video and pauses it at timed cue points so the
 * learner can touch the picture. When the surface is created, initVideo prepares the player, and
 * playback begins only once it is prepared, its size is known and enough of it has buffered. A
 * handler task polls the position, and at each cue point it pauses or loops so touches can be
 * checked against a colour map through CheckColor. A correct touch advances the cue index and
 * resumes the video, while a wrong one can add an X mark and play a sound. removeMedia tears
 * everything down and is reached from navigation, onStop and onDestroy.
 */
package com.welnetec.archielesson.view.ilessonsection;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.AIVColorMap;
import com.welnetec.archielesson.util.Global;
import com.welnetec.archielesson.util.ImageUtil;
import com.welnetec.archielesson.util.SoundVibrateUtil;
import com.welnetec.archielesson.util.VideoUtil;
import com.welnetec.archielesson.util.xml.parser.AndroidSaxXMLParser;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public abstract class AbstractVideo extends AbstractLessonSection implements
    MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener,
    MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener, SurfaceHolder.Callback,
    MediaPlayer.OnBufferingUpdateListener {
	
	public SurfaceHolder _mHolder = null;
	/**
	 * Cue times in seconds; each is multiplied by 1000 before it is compared with the player
	 * position in milliseconds.
	 */
	public float[] _cuePoints = null;
	/**
	 * Loop start in seconds; a negative value means a cue point pauses rather than loops back.
	 */
	public float _loopStart = -1;
	public Handler mHandler = new Handler();
	/**
	 * Colour-map bitmaps; only the first entry is sampled for touches and for the debug overlay.
	 */
	public ArrayList<Bitmap> _hitBitmaps = null; //used for color maps
	public ArrayList<String> _hitColors = null; //used for color maps
	public ArrayList<Bitmap> _images = null; //underlying images/panels/answers etc.
	public ArrayList<Bitmap> _hiddenImages = null;
	public ArrayList<Bitmap> _mapHiddenImages = null; //Images Referenced by Map Index
	public ArrayList<String> _correctArray = null;
	public ArrayList<Bitmap> _backgrounds = null;
	public ArrayList<Bitmap> _masks = null;
	/**
	 * Bitmaps loaded for the marks; they are released together in removeMedia.
	 */
	public ArrayList<Bitmap> _bitmapPool = null;
	public int _attempts = 0;
	public int _maxAttempts = 4;
	public Boolean incorrectSoundBool = true;
	public Boolean correctSoundBool = true;
	public Boolean vibrateBool = true;
	public boolean _playOnResume = false;
	protected ArrayList<ImageView> incorrectMarkArray;
	public Display display;
	/**
	 * Milliseconds to wait after a correct answer before hidden images are removed and playback
	 * moves on.
	 */
	private static int _pauseDelay = 2000;
	protected int mVideoWidth;
	protected int mVideoHeight;
	public ImageView transitionImageView;
	public ImageView incorrectMark;
	public ImageView correctMark;	
	protected Bitmap incorrectMarkBitmap;
	private RelativeLayout.LayoutParams correctLayout;
	private RelativeLayout.LayoutParams incorrectLayout;
	protected String _videoPath = null;
	protected MediaPlayer _myMP = null;
	protected MediaPlayer _soundMP = null;
	protected Boolean _hasCuePoints = false;
	/**
	 * Index of the next cue point to wait for; once it reaches the length of _cuePoints, polling
	 * stops and the video plays through.
	 */
	protected int _cuePointIndex = 0;
	protected int _currentIndex=0;
	protected boolean _showIncorrectX = true;
    public String _incorrectMarkPath;
    protected ArrayList<String> ExplanationSounds;
    protected ArrayList<String> ExplanationText;
    protected ArrayList<String> CompletionSounds = new ArrayList<String>();
    protected boolean _keepHiddenImages = true;
    protected int debugCount = 0;
    public String _helpPage;
    public String _interactiveType;
    protected  int CORRECT_EXPLANATION_INDEX = 0;
    protected  int INCORRECT_EXPLANATION_INDEX = 1;
    protected AndroidSaxXMLParser myParser;
    public int colorSelected;
    public int _loopIndex;
    

		
	public ArrayList<String> _soundEffect;
    
	/**
	 * Playback starts only when these readiness flags line up: onPrepared needs a known size, and
	 * onVideoSizeChanged also needs buffering past 10 percent.
	 */
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	private boolean mIsVideoBuffered = false;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The holder callback registered here calls surfaceCreated, which calls initVideo, so a
        // subclass must set _videoPath before the surface appears.
        setContentView(R.layout.mediaplayer_2);
        mPreview = (VideoView) findViewById(R.id.surface);
        _mHolder = mPreview.getHolder();
        _mHolder.addCallback(this);
        _bitmapPool = new ArrayList<Bitmap>();

        // Every listener is attached before initVideo prepares the player, so the prepared and
        // size events are not missed.
        _myMP = new MediaPlayer();
        _myMP.setOnPreparedListener(this);
        _myMP.setOnCompletionListener(this);
        _myMP.setOnVideoSizeChangedListener(this);
        _myMP.setOnBufferingUpdateListener(this);
        _myMP.setOnSeekCompleteListener(this);
        _myMP.setOnInfoListener(this);
        display = getWindowManager().getDefaultDisplay();
        _soundMP = new MediaPlayer();
        
        if (Global.transitionImage != null)
        	AddImage(Global.transitionImage);
        
        _transitionPaint = new Paint();
        _transitionPaint.setColor(Color.BLACK);
    }
    
    
    /**
     * Loads the video into the player and prepares it without blocking; the listeners then decide
     * when playback begins.
     */
    public void initVideo()
    {
    	myMainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		try {
			
			
			VideoUtil.InitVideoAsset(_videoPath, getApplicationContext(), _myMP);
			_myMP.setDisplay(_mHolder);
			_myMP.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
			// If the asset cannot be loaded, the activity closes instead of showing an empty
			// surface.
			this.finish(); //So we don't have a broken screen!
		}
		
		
		// The correct and incorrect mark images are set up only when a mark path has been
		// configured.
		if (_incorrectMarkPath != null)
		{
			SetStartImages();
		}
    }
    
    @Override
    /** Called when the media file has finished playing. */
    public void onCompletion(MediaPlayer arg0) {
    	if (_hasCuePoints)
    		mHandler.removeCallbacks(mUpdateTimeTask);
    	if(mode.equalsIgnoreCase("testing"))
    	{
    		super.StopTestingTimer();
    	}
    	if (m_intent != null){
    		m_intent.putExtra("direction", "forward");
    	}		
    	ShowNextButton();
    }

    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
    	// If the size is not known yet, onVideoSizeChanged starts the video later, once buffering
    	// has also passed 10 percent.
    	mIsVideoReadyToBePlayed = true;
        if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
            startVideoPlayback();
            _myMP.setWakeMode(myContext, PowerManager.SCREEN_BRIGHT_WAKE_LOCK);
            _myMP.setScreenOnWhilePlaying(true);
        }
    }
    
    /**
     * Only logs what the player reports; returning false tells the player the event was not
     * handled.
     */
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
    	
    	switch (what) {
		case MediaPlayer.MEDIA_INFO_UNKNOWN:
			Log.d("jeff", "Media player info: MEDIA_INFO_UNKNOWN");
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
			Log.d("jeff", "Media player info:MEDIA_INFO_VIDEO_TRACK_LAGGING");
			break;
		case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
			Log.d("jeff", "Media player info: MEDIA_INFO_BAD_INTERLEAVING");
			break;
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
			Log.d("jeff", "Media player info: MEDIA_INFO_NOT_SEEKABLE");
			break;
		default:
			break;
		}
		return false;
	}
    
    @Override
    public void SkipForward()
    {
        // Each navigation override releases media before handing off, so the player and bitmaps
        // are freed before the next screen.
        removeFragmentMenu();
    	removeMedia();
    	super.SkipForward();
    	
    }
    
    @Override
    public void GoBack() {
    	removeMedia();
        super.GoBack();
    }
    
    @Override
    public void Menu() {
    	removeMedia();
        super.Menu();
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        initVideo();
        createOptionsButton();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {

    }

    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
    }

    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // A size of zero is reported before the real size is known, so it is ignored.
        if (width == 0 || height == 0) {
            return;
        }
        mIsVideoSizeKnown = true;
        // The surface is set 70 pixels smaller than the video in each direction; for example, an
        // 800 by 480 video gives a fixed size of 730 by 410.
        mVideoWidth = width - 70;
        mVideoHeight = height - 70;
        
        _mHolder.setFixedSize(mVideoWidth, mVideoHeight);
        
        if (Global.getResolutionFromVideo)
        {
        	// The global resolution keeps the full, unreduced video size.
        	Global.videoWidth = width;
        	Global.videoHeight = height;
        }
        
        if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown && mIsVideoBuffered) {
            startVideoPlayback();
        }
    }

    /**
     * Does nothing if the player is already playing, so the many callers can call it again without
     * restarting cue polling twice.
     */
    public void startVideoPlayback() {

        if (_myMP != null)
        {
        	if (!_myMP.isPlaying())
        	{
		        _myMP.start();
		        videoFileName = "video :" +_videoPath.substring(_videoPath.lastIndexOf("/") +1); 
		        // Polling starts after 50 ms while cue points remain; otherwise any pending poll
		        // is cancelled and the video runs to completion.
		        if (_hasCuePoints && _cuePointIndex < _cuePoints.length)
		        {
		        	StartCueTimer(50);
		        }
		        else
		        {
		        	mHandler.removeCallbacks(mUpdateTimeTask);
		        }
		        if (myParser != null){
	        		if (myParser.checkForSoundVibrateContent()){
	        			 SoundVibrateUtil.stopVibrationSound();
	        		}
	        	}
		        
        	}
        }
    }
    
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    	
    	// The flag only ever turns on, at the first report above 10 percent, for example 11.
    	if (!mIsVideoBuffered && percent > 10)
    		mIsVideoBuffered = true;

    }
    
    // Polls the playback position until the current cue point is reached
    protected Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
        	// Runs every millisecond while playing; once every cue has been passed, it simply
        	// keeps playback going.
        	if (_cuePointIndex < _cuePoints.length)
        	{
        		if (_myMP != null) {
        			
            		// With a cue at 5.0 s, any position past 5000 ms pauses the video, fires
            		// onCuePoint and ends this polling chain until playback resumes.
            		if (_myMP != null && _myMP.getCurrentPosition() > _cuePoints[_cuePointIndex] * 1000)
	        		{
	        			_myMP.pause();
	        			onCuePoint();
	        			_hitPreCuePoint = false;
	        			// On SDK versions below 13 a transition bitmap is also placed over the
	        			// preview when the cue pauses.
	        			if (Build.VERSION.SDK_INT < 13)
	        				getTransitionImage();           
	        			mHandler.removeCallbacks(mUpdateTimeTask);
	        		}
	        		else if (_myMP != null && _myMP.getCurrentPosition() >= (_cuePoints[_cuePointIndex] * 1000) - 200 
	        				&& _myMP != null && _myMP.getCurrentPosition() < _cuePoints[_cuePointIndex] * 1000 && !_hitPreCuePoint)
	        			
	        		{
	        			onPreCuePoint();   
	        			_hitPreCuePoint = true;
	        			if (mHandler != null && mUpdateTimeTask != null)
	        				mHandler.postDelayed(mUpdateTimeTask, 1);
	        		}
	        		else
	        		{
	        			if (mHandler != null && mUpdateTimeTask != null)
	        				mHandler.postDelayed(mUpdateTimeTask, 1);
	        		}
            	}
        		
        	}
        	else
        	{
        		startVideoPlayback();
        	}
        }
     };
     private boolean _hitPreCuePoint = false;
     
     /**
      * Removes any pending poll first, so only one polling chain runs at a time.
      */
     protected void StartCueTimer(int delay)
     {
    	 mHandler.removeCallbacks(mUpdateTimeTask);
    	 int nextCuePointDelay = delay;
     	 mHandler.postDelayed(mUpdateTimeTask, nextCuePointDelay);
     }
     
     /**
      * Hook that subclasses can fill in; it is called once, just before each cue point.
      */
     protected void onPreCuePoint()
     {
    
   	 
     }
     
     protected void onCuePoint()
     {
    	 // Pauses or loops first, then starts the testing timer, or restarts it if its fragment
    	 // already exists.
    	 LoopOrPause();
    	 
        	if (mode.equalsIgnoreCase("testing") && timer_fragment == null)
        	{
        		super.StartTestingTimer();
        	}
        	else if (mode.equalsIgnoreCase("testing") && timer_fragment != null)
        	{
        		super.restartTestingTimer();
        	}
    	 
    	 // The parser's sound and vibration cue plays only when sound is enabled in the progress
    	 // settings.
    	 if (myParser.checkForSoundVibrateContent() && homepageProgressUtil.getSoundEnabled())
    	 {
    		 SoundVibrateUtil.playVibrationSound(myParser.getSoundVibrationPath(), myParser.getSoundVibrationRate(), 
    				 myParser.getSoundVibrationStrength(), Float.valueOf(myParser.getSoundVibrationThreshold()), this.getApplicationContext(),
    				 this);
    	 }

     }
     
    /**
     * Each call moves one step through a three-step cycle: the base debug info, then a colour-map
     * overlay of the first hit bitmap, then hiding both. Setting the count to -1 before the
     * increment brings it back to 0.
     */
    public void showDebugInfo()
    {
    	
    	if (debugCount == 0)
    	{
    		super.showDebugInfo();
    	}
    	else if (debugCount == 1)
    	{
    		if (_hitBitmaps != null && _hitBitmaps.get(0) != null)
    		{
    			CM = AddColorMap(_hitBitmaps.get(0));
    		}
    	}
    	else
    	{
    		hideDebugInfo();
    		debugCount = -1;
    	}
    	debugCount++;
    	
    
    }
     
    public void hideDebugInfo()
    {
    	super.hideDebugInfo();
    	// The layout is looked up again because removeMedia may have run and cleared the views in
    	// between.
    	myMainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
    	myMainLayout.removeView(CM);
    	CM = null;
    }
    
     
     private Paint _transitionPaint; 
     /**
      * Builds the transition image only once, while lastImage is null. The bitmap matches the
      * preview size, a copy is stored globally and shown, and the original is recycled.
      */
     protected void getTransitionImage() {
        
    	 myMainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
    	if (lastImage == null)
    	{
    		 try
    	        {
    	        	transitionImageView = new ImageView(myContext);
    	        	Bitmap bm = Bitmap.createBitmap(mPreview.getWidth(), mPreview.getHeight(), Bitmap.Config.ARGB_4444);
    	        
    	        	lastImage = bm;
    	        	
    	        	
    	        	Global.assignTransitionImage(bm.copy(Bitmap.Config.ARGB_4444, true));
    	        	transitionImageView.setImageBitmap(Global.transitionImage);
    	        	
    	        	bm.recycle();
    	        	myMainLayout.getRootView().setDrawingCacheEnabled(false);
    	        	
    	        	// lastImage points to the global copy, because the bitmap created above has
    	        	// just been recycled.
    	        	lastImage = Global.transitionImage;

    	        	RelativeLayout.LayoutParams mLayout = ImageUtil.GetScaledLayoutParams(Global.transitionImage, myMainLayout);
    	        	mLayout.width = lastImage.getWidth();
    	        	mLayout.height = lastImage.getHeight();
    	        	myMainLayout.addView(transitionImageView);
    	        
    	        	transitionImageView.setLayoutParams(mLayout);
    	        	
    	        }
    			catch (OutOfMemoryError e)
    			{
    				Log.d("welnetec", "Not enough memory for transion");
    			}
    	}
    		
     }
    
     /**
      * Both branches stop cue polling and pause; with a loop start set, it also seeks back, for
      * example from 3.25 s to 3250 ms, and onSeekComplete resumes from there.
      */
     public void LoopOrPause()
     {
    	 if (_loopStart < 0)
         {
         	mHandler.removeCallbacks(mUpdateTimeTask);
         	if (_myMP.isPlaying())
         		_myMP.pause();
         }
         else
         {
         	mHandler.removeCallbacks(mUpdateTimeTask);
         	if (_myMP.isPlaying())
         		_myMP.pause();
         	_myMP.seekTo(Math.round(_loopStart * 1000));
         	
         }
     }
     
     @Override
     public void onSeekComplete(MediaPlayer arg0) {
     	// After a loop seek the cue polling restarts in 300 ms and paused playback resumes; with
     	// no loop set, a seek leaves the player paused.
     	if (_loopStart >= 0)
     		StartCueTimer(300);
     	if (_loopStart >= 0 && !_myMP.isPlaying())
     	{
     		
     		_myMP.start();
     	}
     		
     	
     	
     }

     @Override
     public boolean onTouch(View v, MotionEvent event) {
       // Every touch on the surface closes the fragment menu and is consumed.
       super.removeFragmentMenu();

    	 return true;

     }
     

     /**
      * Loads the mark bitmaps and adds their hidden views; it must run before AddIncorrectMark or
      * AddCorrectMark, which use these bitmaps and layouts.
      */
     public void SetStartImages()
 	{
    	Bitmap correct = LoadImage(_rootPath + _incorrectMarkPath);
     	correctMark = AddImage(correct);
     	_bitmapPool.add(correct);
     	correctLayout = new RelativeLayout.LayoutParams(correct.getWidth(), correct.getHeight());
     	correctMark.setVisibility(View.INVISIBLE);
     	
     	incorrectMarkArray = new ArrayList<ImageView>();
     	
     	incorrectMarkBitmap = LoadImage(_rootPath + _incorrectMarkPath);
        
        _bitmapPool.add(incorrectMarkBitmap);
     	incorrectLayout = new RelativeLayout.LayoutParams(incorrectMarkBitmap.getWidth(), incorrectMarkBitmap.getHeight());
     	incorrectMark = AddImage(incorrectMarkBitmap);
     	
     	// This first incorrect view is tracked in the list, so hideAllIncorrectMarks and
     	// removeMedia reach it as well.
     	incorrectMarkArray.add(incorrectMark);
     	  	
     	incorrectMark.setVisibility(View.INVISIBLE);
 	} 
   
     //sound effects
     public void playSound(String soundFile)
     {
       if (soundFile != null){
	    if (homepageProgressUtil.getSoundEnabled()){
            
	         // Any failure in setting the source or preparing only sets hasError, so the sound is
	         // skipped without throwing.
	         boolean hasError = false;
	               
	 		// The previous player is stopped if it is playing and then released; a new player
	 		// replaces it on every call.
	 		if (_soundMP != null)
	 		{
	 			if (_soundMP.isPlaying())
	 				_soundMP.stop();
	 			_soundMP.release();
	 		}
	 		
	 		
	 		_soundMP = new MediaPlayer();
	 		String soundURL = soundFile; 
	        
	        //prefer a copy on the SD card, if there is one
	        if (soundURL != "") {
	           soundURL = checkForSDCardSoundURL(soundURL);
	        }
	        
	        try {
	  
	           _soundMP.setDataSource(getApplicationContext(), 
	    		 Uri.parse(soundURL));
	        }
	        catch (java.lang.IllegalArgumentException e){
	           e.printStackTrace();
	           hasError = true;
	        }
	        catch (java.lang.IllegalStateException e){
	           e.printStackTrace();
	           hasError = true;
	        }
	        catch (IOException e)
            {
                e.printStackTrace();
                hasError = true;
            }
	        
	        if (!hasError){
		           try{
		              // Preparation is synchronous, so the call blocks until the player is ready
		              // or fails.
		              _soundMP.prepare();
		           }
		           catch (java.lang.IllegalStateException e){
		              e.printStackTrace();
		              hasError = true;
		           }
		           catch (IOException e){
		              e.printStackTrace();
		              hasError = true;
		           }
		    }
	        
	        // Sound is checked again here, since the setting could change while the player was
	        // preparing.
	        if (!hasError && homepageProgressUtil.getSoundEnabled())
	           _soundMP.start();
     	}
      }
    }
     
 	/**
 	 * Leaves a new, unprepared player behind, so later calls find a non-null _soundMP.
 	 */
 	public void stopSound()
     {
    	if (_soundMP != null)
     	{
     		if (_soundMP.isPlaying())
     		{
     			_soundMP.stop();
     		}	
     		_soundMP.release();
     	}
 		
 		_soundMP = new MediaPlayer();
 		
     }
     

     /**
      * Returns the path of the sound file's copy on the SD card if it exists, otherwise the given URL.
      * @param URLs the sound URL
      * @return the SD card path or the given URL
      */
     protected String checkForSDCardSoundURL(String URLs)
     {
      	String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() ;
     	String projectFolder = Global.projectName;
     	String moduleFolder = Global.packageName;
     	String imageFolderPath = "/english/media/sounds"; 
     	String s = "";
     	if(URLs.contains("/"))
     	{
         	String filename = URLs.substring(URLs.lastIndexOf("/", URLs.length() - 1));
         	s = sdPath + "/." + projectFolder + "/" + moduleFolder + imageFolderPath + filename + ".mp3";
         	File sdFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/." + projectFolder + "/" + moduleFolder + imageFolderPath + filename + ".mp3");
         	boolean exists = sdFile.isFile();
         	if (exists)
         	{
     		return s;
     		}
     		
     	}
     	
     	// With no slash in the input, or no such file, the input is returned unchanged.
     	s = (URLs);
     	
     	return s;
     	

     }
     
     /**
      * Resumes a paused video, restarts cue polling if cues remain, and in testing mode pauses the
      * testing timer.
      */
     public void ContinueVideo()
     {
    	 
    	 if (!_myMP.isPlaying())
 		{
 			_myMP.start();
 			Log.d("MultipleCuePointTest", "Playing background video");
 			if (_hasCuePoints && _cuePointIndex < _cuePoints.length)
 			{
 				Log.d("MultipleCuePointTest", "Starting cue timer");
 				StartCueTimer(50);
 			}
 			
 			else
 			{
 				Log.d("MultipleCuePointTest", "Removing time task callback");
 				mHandler.removeCallbacks(mUpdateTimeTask);
 			}
 			
 		}
     	if(mode.equalsIgnoreCase("testing"))
     	{
     		super.pauseTestingTimer();
     	}
     }
	/**
	 * Samples the first colour map at the raw touch point, scaled to the main layout. Every hit
	 * colour that matches triggers its sound and hidden image, and a match with the expected
	 * colour for id1 counts as correct.
	 */
	protected boolean CheckColorForCorrect(int rawX, int rawY, int id1, MotionEvent event, boolean forColor){
		
		myMainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		int myColor = AIVColorMap.GetColor (_hitBitmaps.get(0), rawX, rawY, myMainLayout.getWidth(),
   			 myMainLayout.getHeight());
		
		colorSelected = myColor;
		String myCorrectColor;
		
		// Entries lose their first two characters before "#" is added; for example, "0x00FF00"
		// becomes "#00FF00". An id of -1, an id out of range or an entry of "0" falls back to a
		// fixed colour.
		if (id1 != -1 && id1 < _correctArray.size() && !_correctArray.get(id1).equals("0"))
   	 	{
			myCorrectColor =  "#" + _correctArray.get(id1).substring(2);		
   	 	}
		else
		{
			myCorrectColor = "#00000f";
		}
		
		
		
		int myCorrectColorInt = Color.parseColor(myCorrectColor);
		
		
		boolean anyCorrect = false;
		
		// Stays -1 when nothing matches; otherwise it holds the index of the last matching hit
		// colour.
		_incorrectId = -1;
		
		// A sampled colour of 0 skips all matching and is treated as a wrong touch.
		if (myColor != 0)
		{
			for (int a = 0; a < _hitColors.size(); a++) //check hit colors for a match with the touched color
			{
				String mColor =  "#"+_hitColors.get(a).substring(2);		
				int mColorInt = Color.parseColor(mColor);
				if (AIVColorMap.safeCompareColor(mColorInt, myColor))
				{
					// CheckSoundEffect runs before CorrectColor, so an explanation sound can clear
					// correctSoundBool and suppress the correct sound.
					CheckSoundEffect(a);
					CheckHiddenImage(a);
					_incorrectId = a;

				}
				
			}
				
			if (AIVColorMap.safeCompareColor(myColor, myCorrectColorInt))
			{
				
					
					CorrectColor(id1);
						
					
					return true;
			}
			
				
		}
				
	    
		
		
		if (!forColor && event != null && _incorrectMarkPath != null && (mode.equals("training") || mode.equals("debug")) && !anyCorrect)
		{
			// The incorrect mark is centred on the touch point, using view-relative coordinates.
			AddIncorrectMark(	(int)event.getX() - incorrectMark.getWidth()/2,
								(int)event.getY() - incorrectMark.getHeight()/2	);
		}

		
		// Colour-only checks never play the incorrect sound, and it plays only in training or
		// debug mode.
		if (!forColor && incorrectSoundBool && (mode.equals("training") || mode.equals("debug")))
		{
			 String _imagePackagePath = getString(R.string.package_path);
			 playSound("android.resource://"+_imagePackagePath.substring(0, _imagePackagePath.lastIndexOf(".")+1)+Global.packageName+"/raw/incorrectsound");
		}			
			
		return false;
	}
	
	/**
	 * Counts the entries in the correct array equal to colorString, ignoring case; for example,
	 * two matching entries give 2.
	 */
	protected int CheckMultipleCorrect(String colorString)
	{
		int count = 0;
		
		for (String s : _correctArray)
		{
			if (s.equalsIgnoreCase(colorString))
			{
				count ++;
			}
		}
		
		return count;
	}
	
	public int _incorrectId;
	
	public boolean CheckColor(MotionEvent event, int id)
    {
		
		return CheckColorForCorrect((int)event.getRawX(), (int)event.getRawY(), id, event, false);
		 
    }	
	
	/**
	 * This overload always checks in colour mode, so it never adds a mark or plays the incorrect
	 * sound.
	 */
	public boolean CheckColor(MotionEvent event, int id, boolean forColor)
    {
		
		return CheckColorForCorrect((int)event.getRawX(), (int)event.getRawY(), id, event, true);
		 
    }
	
	
	public boolean CheckColor(int px, int py, int id)
    {
		MotionEvent e = null;
		return CheckColorForCorrect(px, py, id, e, false);
		 
    }	
	
	public boolean CheckColor(int px, int py, int id, boolean forColor)
    {
		MotionEvent e = null;
		return CheckColorForCorrect(px, py, id, e, forColor);
		 
    }
	
	
	
	
	
	
	
    /**
     * Each call adds a new mark view at the given margins and tracks it in incorrectMarkArray;
     * marks stop once a hidden image has been shown.
     */
    public void AddIncorrectMark(int pX, int pY)
	{
    	if (_showIncorrectX)
    	{
	    	incorrectLayout = new RelativeLayout.LayoutParams(incorrectMarkBitmap.getWidth(), incorrectMarkBitmap.getHeight());
	    	incorrectLayout.leftMargin = pX;
	    	incorrectLayout.topMargin = pY;
	       	incorrectMark = AddImage(incorrectMarkBitmap);
	       	incorrectMarkArray.add(incorrectMark);
	    	
	    	incorrectMark.setLayoutParams(incorrectLayout);
	    	
	    	
	    	incorrectMark.setVisibility(View.VISIBLE);
    	}
	}
    
    /**
     * Sets only the left margin of the single shared correct mark, then shows it.
     */
    public void AddCorrectMark(int pX, int pY)
	{
		correctLayout.leftMargin = pX;
	  	correctMark.setLayoutParams(correctLayout);
	   	correctMark.setVisibility(View.VISIBLE);
	}
	
    private void hideAllIncorrectMarks(){
    	// Hide every incorrect mark
    	for (int i = 0; i < incorrectMarkArray.size(); i++) {
    			incorrectMarkArray.get(i).setVisibility(View.INVISIBLE);
    	}
    }
    
	public Boolean CheckSoundEffect(int a)
	{//check sound effects from sound array, if any
		 

	   
	       	
		  Boolean b;
	      
	      // A sound effect stored as the text "null" counts as missing.
	      if (_soundEffect != null && a < _soundEffect.size () && _soundEffect.get(a) != null && !_soundEffect.get(a).equalsIgnoreCase("null"))
	     	{
	      	playSound(_soundEffect.get(a));
	      	b= true;
		  }
	      //if there is no sound effect play the explanation sound and suppress the correct sound
	      else if (ExplanationSounds != null && a < ExplanationSounds.size() && ExplanationSounds.size() > 0 
	    		  && !ExplanationSounds.get(a).equals("") && ExplanationSounds.get(a) != null){
	    	  // Turning this off stops CorrectColor from playing its correct sound over the
	    	  // explanation.
	    	  correctSoundBool = false;
	    	  playSound(ExplanationSounds.get(a));
	    	  b = true;
	      }
	      else b= false;
	      
	      return b;
	}
	
	//select hidden image
	public void CheckHiddenImage(int a)
	{
		if (_hitColors != null && _hiddenImages != null) // hidden images using hit color array
		{
			
			// With more hidden images than hit colours, the index is shifted by one; for example,
			// with 3 colours and 4 images, match 1 shows image 2.
			if (_hitColors.size() < _hiddenImages.size())
			{
				a = a + 1;
			}
			
		
	        if (_hiddenImages != null && a < _hiddenImages.size() && _hiddenImages.get(a) != null)
		    {
		    	AddImage(_hiddenImages.get(a));
		    	_showIncorrectX = false;
		    	if(incorrectMark != null)
		    	{
		    		hideAllIncorrectMarks();
		    	}
		   } 
		}
		
		// The map lookup uses the index after any shift made above.
		if (_mapHiddenImages != null && a < _mapHiddenImages.size() && _mapHiddenImages.get(a) != null) //map hidden images using index map
		{
			AddImage(_mapHiddenImages.get(a));
			_showIncorrectX = false;
			if(incorrectMark != null)
	    	{
	    		hideAllIncorrectMarks();
	    	}
		}
	
	}
	
	/**
	 * Plays the correct sound if allowed, removes touch listeners so no more answers are taken,
	 * and then moves on along one of three paths.
	 */
	public void CorrectColor(int id)
	{
		if (correctSoundBool)
		{
   		 String _imagePackagePath = getString(R.string.package_path);
   		 playSound("android.resource://"+_imagePackagePath.substring(0, _imagePackagePath.lastIndexOf(".")+1)+Global.packageName+"/raw/correctsound");
		}
   	 
   		//clear listeners
   		mPreview.setOnTouchListener(null);
		
	    	
	    	
	       	 for (int i =0;i < _imagePool.size(); i++)
	         {
	       		 _imagePool.get(i).setOnTouchListener(null);
	        		
	         }
	       	 
	       	 if ("".equals(_videoPath) && !"''".equals(_videoPath))
	       	 {
	       		 super.StopTestingTimer();
	       		 
	       		 if (!_keepHiddenImages)
	       		 {
	       			
	       			 mHandler.postDelayed(DelayedRemoveHiddenImages, _pauseDelay);
	       			 
	       		 }
	       		 else
	       		 {
	       			startVideoPlayback();
	       		 }
	             
	       	 }
	       	 else if (_loopStart >= 0 && _myMP != null)
	       	 {
			 	 super.StopTestingTimer();
	       		 _loopStart = -1;
	       		 mHandler.removeCallbacks(mUpdateTimeTask);
				_myMP.seekTo(Math.round(_cuePoints[_cuePointIndex] * 1000));
				_cuePointIndex ++;
				_currentIndex++;
				// Without kept hidden images, the delayed task removes them after _pauseDelay and
				// then resumes playback.
				if (!_keepHiddenImages)
		       	 {
					mHandler.postDelayed(DelayedRemoveHiddenImagesPrevCuepoint, _pauseDelay);	       			
		       	 }
				 else if (!_myMP.isPlaying())
				 {
					 _myMP.start();
				 }
	
	       	 }
	       	 else
	       	 {
	       		 super.StopTestingTimer();
	       		 _cuePointIndex ++;
	       		 _currentIndex++;
	       		 if (!_keepHiddenImages)
		       	 {
	       			mHandler.postDelayed(DelayedRemoveHiddenImagesPrevCuepoint, _pauseDelay);
		       		 
		       	 }
	       		 else
		       	 {
		       		startVideoPlayback();
		       	 }	       		 
	       		 
	       	 }
		
	}
	/**
	 * Removes hidden images, then seeks just past the next cue. The cast truncates the seconds
	 * before multiplying, so a cue of 12.7 s gives 12100 ms.
	 */
	protected Runnable DelayedRemoveHiddenImages = new Runnable() {
        public void run() {
        	RemoveHiddenImages();
        	if (_cuePointIndex < _cuePoints.length)
        	{
        		if (_myMP != null)
        		{
        			 _myMP.seekTo((int)_cuePoints[_cuePointIndex] * 1000 + 100); 
        			
        		}
        	}
        	
        	startVideoPlayback();
        }
     };
     /**
      * Same as above, but seeks 100 ms past the cue that was just answered, the one before the
      * current index.
      */
     protected Runnable DelayedRemoveHiddenImagesPrevCuepoint = new Runnable() {
         public void run() {
         	RemoveHiddenImages();
         	if (_cuePointIndex-1 >= 0)
         	{
         		if (_myMP != null)
         		{
         			 _myMP.seekTo((int)_cuePoints[_cuePointIndex-1] * 1000 + 100);
         		}
         	}
         	startVideoPlayback();
         }
      };  
	
     private ImageView CM = null;
     
     /**
      * Removes the listeners first, so no callbacks reach a screen that is being torn down.
      */
     public void ReleaseVideoPlayer(){
    	 if (_myMP != null)
         {
        	 _myMP.setOnPreparedListener(null);
        	 _myMP.setOnCompletionListener(null);
        	 _myMP.setOnVideoSizeChangedListener(null);
        	 _myMP.setOnBufferingUpdateListener(null);
        	 _myMP.setOnSeekCompleteListener(null);

        	 if (_myMP.isPlaying())
        	 {
        		 _myMP.stop();
        	 }
        	 
        	 //On older SDKs the player is released here; otherwise removeMedia releases it
        	 if (Build.VERSION.SDK_INT < 13){
        		 _myMP.reset();
            	 _myMP.release();
        	 
            	 _myMP = null;
        	 } 
         }

     }
     
     @Override
     public void removeMedia()
     {
    	
		// Can run more than once, from navigation, onStop and onDestroy; the null checks and
		// nulled fields make later calls skip the player and list cleanup.
		super.removeMedia();
		
		ReleaseVideoPlayer();
		
		if (myParser != null){
     		if (myParser.checkForSoundVibrateContent()){
     			 SoundVibrateUtil.stopVibrationSound();
     		}
     	}
		
     	
     	ImageUtil.ReleaseBitmapArray(_hitBitmaps);
     	ImageUtil.ReleaseBitmapArray(_images);
     	ImageUtil.ReleaseBitmapArray(_hiddenImages);
     	ImageUtil.ReleaseBitmapArray(_mapHiddenImages);
     	ImageUtil.ReleaseBitmapArray(_backgrounds);
     	ImageUtil.ReleaseBitmapArray(_masks);
     	ImageUtil.ReleaseBitmapArray(_bitmapPool);
     	
     	ImageUtil.ReleaseImageView(transitionImageView);
     	ImageUtil.ReleaseImageView(incorrectMark);
     	ImageUtil.ReleaseImageView(correctMark);
     	ImageUtil.ReleaseImageView(CM);
     
     	ImageUtil.ReleaseImageViewArray(incorrectMarkArray);
     	
     	unbindDrawables(findViewById(R.layout.mediaplayer_2));
     	
     	if (_myMP != null)
        {
     		_myMP.reset();
        	_myMP.release();
        	_myMP = null;
        }
     	
   	 
   	 	if (_soundMP != null)
   	 	{
   	 		if (_soundMP.isPlaying())
   	 		{
   	 			_soundMP.stop();
   	 		}
   	 		_soundMP.release();
   	 		_soundMP = null;
   	 	}
     	
     	_mHolder = null;
   
     	// Nulling the cue array means any poll still pending would fail, which is why the
     	// callbacks are removed just below.
     	_cuePoints = null;
     
     	// Pending runnables are removed.
     	if (mHandler != null)
     	{
     		mHandler.removeCallbacks(mUpdateTimeTask);
         	mHandler.removeCallbacks(DelayedRemoveHiddenImagesPrevCuepoint);
         	mHandler.removeCallbacks(DelayedRemoveHiddenImages);
         	
         	
     	}
     	
     	if (_soundEffect != null)
     	{
     		_soundEffect.clear();
     		_soundEffect = null;
     	}
     	
     	if (_hitColors != null){
     		_hitColors.clear();
     		_hitColors = null;
     	}
 
     	
     	display = null;

     	if (_correctArray != null){
     		_correctArray.clear();
     		_correctArray = null;
     	}
     	    	 
     	 if (ExplanationSounds != null){
     		 ExplanationSounds.clear();
     		 ExplanationSounds = null;
     	 }
     	 if (CompletionSounds != null){
     		 CompletionSounds.clear();
     		 CompletionSounds = null;
     	 }

     	 if (ExplanationText != null){
     		 ExplanationText.clear();
     		 ExplanationText = null;
     	 }
     	
     }
    @Override
     public void onPause() {
         super.onPause();
         if (_myMP != null && _myMP.isPlaying())
         {
        	 // Remembers whether the video was playing, so onResume restarts it only in that case.
        	 _playOnResume = true;
        	 _myMP.pause();
         }
         else
        	 _playOnResume = false;
         
         if (myParser != null)
    	 {
	    	 if (myParser.checkForSoundVibrateContent()) {
	 		    SoundVibrateUtil.stopVibrationSound();
	 		}
    	 }

     }

     @Override
     public void onResume() {
         super.onResume();
         // A null player means onStop has already run removeMedia, so the screen cannot play again
         // and the user is sent to the homepage.
         if (_myMP != null && _playOnResume && !_myMP.isPlaying())
        	 _myMP.start();
         else if(_myMP == null)
        	 Homepage();

     }
     
     

     @Override
     protected void onDestroy() {
         super.onDestroy();
         removeMedia();
         System.gc();
     }
     @Override
     protected void onStop() {
         // Media is released on every stop, which is why a later resume goes home instead of
         // continuing.
         removeMedia();
         super.onStop();
     }
     

}
