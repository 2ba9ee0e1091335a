package com.welnetec.archielesson.view.ilessonsection;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.Global;
import com.welnetec.archielesson.util.ImageUtil;
import com.welnetec.archielesson.util.ScoreUtil;
import com.welnetec.archielesson.view.groupMode.GroupModeUserPreferencesUtil;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;
import com.welnetec.archielesson.view.ilessonsection.decorator.TimerFragment;
import com.welnetec.archielesson.view.ui.menu.LessonSectionMenuFragment;
import com.welnetec.archielesson.view.ui.notes.Glossary;
import com.welnetec.archielesson.view.ui.notes.Links;
import com.welnetec.archielesson.view.ui.notes.Notes;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Base activity for one lesson section. Every exit path writes "direction" (or "tree") and "mode"
 * into m_intent, sets it as the result and finishes, so the caller decides which section to open
 * next.
 */
public abstract class AbstractLessonSection extends FragmentActivity implements OnTouchListener,ILessonSection
	,MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener{
	/**
	 * Static, so it is shared by every section instance and carries over from the previous section
	 * unless the new intent has a "mode" extra.
	 */
	public static String 									mode="";//e.g. "instructions" or "testing"
	public VideoView 										mPreview = null;
	public boolean 											nodeComplete = false;
	public RelativeLayout 									myMainLayout;
	public Bitmap 											lastImage=null;
	
	public String 											_instructions;
	public String 											_script;
	protected String 										_rootPath;//Root path of the lesson data
	protected Context 										myContext=null;
	protected String 										_dataPath;
	protected String 										_type;
	protected boolean 										_keepHiddenImage=true;
	protected ArrayList<ImageView> 							_imagePool=null;
	protected ImageButton 									myOptionsButton;
	protected static TimerFragment 							timer_fragment;
	
	/**
	 * Index 0 selects the no-back menu, and an index equal to _totalNodeIndex selects the
	 * no-forward menu.
	 */
	protected int 											_currentNodeIndex = 0;//This is the spot were currently at in a single interactive
	protected int 											_totalNodeIndex = 0;//This is how many total interactives we have in a section
	
	protected boolean 										imageSwap = false;
	protected Toast 										msg;
	protected TextView 										debugTextBox;
	protected String 										videoFileName;

	/*
	 * This is the main intent for passing all the data around between all the Activities
	 * Should be kept how it's name is, and not used in any of the view functionalities except for passing variables
	 * */
	public Intent m_intent;
	public Vibrator vib;

	private WakeLock wl;
	/**
	 * Returns false so the touch is not consumed and the layout's other handling still sees it.
	 */
	protected OnTouchListener closeMenuClickListener=new OnTouchListener(){
		public boolean onTouch(View v, MotionEvent event) {
			removeFragmentMenu();
			return false;
		}
	};
	
//	Methods
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		m_intent=getIntent();//set m_intent to hold the current intent
		
		// A missing rootpath becomes an empty string rather than null.
		if(m_intent.getStringExtra("rootpath")!=null)
			_rootPath=m_intent.getStringExtra("rootpath");
		else
			_rootPath="";
		
		//Set basic variables
		_dataPath=m_intent.getStringExtra("path");
		_type=m_intent.getStringExtra("my..Name");
		_instructions=m_intent.getStringExtra("myInstructions");
		
	 // Without a "mode" extra, the static value left by an earlier section stays in force.
	 if(m_intent.hasExtra("mode"))
	 	mode=m_intent.getStringExtra("mode");
	 
		_currentNodeIndex=m_intent.getIntExtra("currentNodeIndex",0);
		_totalNodeIndex=m_intent.getIntExtra("totalNodeCount",0);
	 		 
		myContext=getApplicationContext();
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);//Make the screen full screen
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//flag the window to keep the screen from turning off
		vib=(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// Only created here. onResume acquires it and onPause releases it, so it is held only
		// while the section is visible.
		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
								| PowerManager.ACQUIRE_CAUSES_WAKEUP, "DoNotDimScreen");
				
		// Makes the hardware volume keys adjust media volume instead of the ringer.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	//Public method that all the different activity subclasses that need to vibrate need to reference, so vibration is regulated through one spot.
	public void Vibrate(int length) {
		// Gated by the user preference. vib is null after removeMedia, so calls made after that do
		// nothing.
		if(homepageProgressUtil.getVibrationEnabled()){
			if(vib!=null)
				vib.vibrate(length);
		}
	}
	
	//Hold the wake lock while the section is visible
		@Override
	    public void onResume() {
	        super.onResume();
	        if(wl!=null){
		        if(!wl.isHeld())
		        	wl.acquire();
	        }
		}
		@Override
		public void onPause() {
			super.onPause();
			if(wl!=null){
				if(wl.isHeld())
				wl.release();
			}
			// Pausing without finishing sends the user to the homepage. Set imageSwap first to
			// pause without leaving.
			if(!imageSwap&&!this.isFinishing())
				Homepage();
		}

	//Override Back Button to force it to go to the homepage
	@Override 
	public void onBackPressed() {
		m_intent.putExtra("direction","homepage");
	 	m_intent.putExtra("mode",mode);
		setResult(RESULT_OK,m_intent);
        super.onBackPressed();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	  //Set menu for Testing or Instructions Mode
	   if(mode.equalsIgnoreCase("testing")){
		   inflater.inflate(R.menu.testing_menu, menu);
	   }else if(mode.equalsIgnoreCase("instructions")){
		   inflater.inflate(R.menu.testing_menu, menu);
	   }else if(_currentNodeIndex==0)//Is the first
		   inflater.inflate(R.menu.section_menu_no_back, menu);
	   else if(_currentNodeIndex==_totalNodeIndex)//Is the last
		   inflater.inflate(R.menu.section_menu_no_forward, menu);
	   else//is a middle interactive
		   inflater.inflate(R.menu.section_menu, menu);
	    
	    return true;
	}
	public boolean onOptionsItemSelected(MenuItem item) {
		// Two ids each lead to Homepage and to Help, so one handler serves both menu layouts.
		// Unknown ids are still reported as handled.
		if (item.getItemId() == R.id.Homepage) 
			Homepage();
		else if (item.getItemId() == R.id.testing_Menu) 
			Homepage();
		else if (item.getItemId() == R.id.Forward) 
			SkipForward();		
		else if (item.getItemId() == R.id.Back) 
			GoBack();
		else if (item.getItemId() == R.id.help) 
			Help();
		else if (item.getItemId() == R.id.testing_help) 
			Help();
		else if (item.getItemId() == R.id.Menu) 
			Menu();
	    return true;
	}

//	End of functionality creating the option Menu
	
//	Generic OPTIONS button which is called from inside a lesson section
	
	public void ShowNextButton() {//keeps the m_intent in the stack of intents
 	    
		//Make sure to remove the media so there isn't overlap
		removeMedia();
		removeFragmentMenu();
		
		if(mPreview!=null)
			mPreview.setOnTouchListener(null);
		if(m_intent!=null){
			m_intent.putExtra("direction","forward");
		 	m_intent.putExtra("mode",mode);
			setResult(RESULT_OK,m_intent);
		}
		finish();
	}
	
	/**
	 * Reports the target node under "tree" instead of "direction", and leaves the fragment menu in
	 * place.
	 */
	public void ShowNextButton(String node, int nodeId) {//keeps the m_intent in the stack of intents
		
		//Make sure to remove the media so there isn't overlap
		removeMedia();
		
		if(mPreview!=null)
			mPreview.setOnTouchListener(null);
		if(m_intent!=null){
			m_intent.putExtra("tree", nodeId);//Pass the new node index back to the main section control to go to it
		 	m_intent.putExtra("mode",mode);
			setResult(RESULT_OK,m_intent);
		}
		finish();
	}
	protected void createOptionsButton(){
		if(myOptionsButton==null){
			myOptionsButton = (ImageButton)findViewById( R.id.lessonSection_optionsButton );
			RelativeLayout.LayoutParams optionsLayout = new RelativeLayout.LayoutParams(40,40);
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// Sizes are raw pixels. For example, density 1.0 at width 800 gives 30x30, and density 2.0
		// at width 1200 gives 50x50. A width of exactly 1000, or density exactly 1.5 with width
		// under 1000, matches no branch and keeps the 40x40 default.
		if(metrics.density<1.5&&metrics.widthPixels<1000)
		optionsLayout = new RelativeLayout.LayoutParams(30,30);
		else if(metrics.density<1.5&&metrics.widthPixels>1000)
		optionsLayout = new RelativeLayout.LayoutParams(40,40);
		else if(metrics.density>1.5&&metrics.widthPixels<1000)
		optionsLayout = new RelativeLayout.LayoutParams(40,40);
		else if(metrics.density>=1.5&&metrics.widthPixels>1000)
		optionsLayout = new RelativeLayout.LayoutParams(50,50);
			myOptionsButton.setLayoutParams(optionsLayout);
			myOptionsButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The menu lives under tag "f1" in R.id.menuFragment. Once it is shown, a
					// touch on the main layout closes it through closeMenuClickListener.
					FragmentManager fm = getSupportFragmentManager();
					Fragment mFragment1 = fm.findFragmentByTag("f1");
					if(mFragment1 == null){
						FragmentTransaction ft;
						ft= fm.beginTransaction();
						mFragment1 = new LessonSectionMenuFragment();
						Bundle menuFragBundle = new Bundle();
						// Both testing and instructions modes count as testing for the menu.
						menuFragBundle.putBoolean("isTesting", mode.equalsIgnoreCase("testing")||mode.equalsIgnoreCase("instructions"));
						mFragment1.setArguments(menuFragBundle);
						ft.add(R.id.menuFragment, mFragment1, "f1");
						ft.attach(mFragment1);
						ft.show(mFragment1);
						ft.commit();
					}else{
						FragmentTransaction ft;
						ft= fm.beginTransaction();
						if(!mFragment1.isAdded())
							ft.add(R.id.menuFragment, mFragment1, "f1");
						ft.attach(mFragment1);
						ft.show(mFragment1);
						ft.commit();				
					}
					RelativeLayout myMainLayout=(RelativeLayout)findViewById(R.id.mainLayout);
					myMainLayout.setOnTouchListener(closeMenuClickListener);
				}
			});
		}
		// Runs on every call so the button stays above images added since the last call.
		myOptionsButton.bringToFront();
	}
	
	public void removeFragmentMenu(){
		FragmentManager fm = getSupportFragmentManager();
		Fragment mFragment1 = fm.findFragmentByTag("f1");
		// Only a menu whose view exists is detached and removed.
		if(mFragment1 != null&&mFragment1.getView()!=null){
			FragmentTransaction ft;
			ft= fm.beginTransaction();
			ft.detach(mFragment1);
			ft.remove(mFragment1);
			ft.commit();
		}		
	}
	
	/**
	 * Expects myMainLayout and _imagePool to be set already.
	 */
	public void RemoveImage(ImageView view){
		myMainLayout.removeView(view);//Remove the hidden image view
		_imagePool.remove(view);//remove it from the imagepool list
	}
	
	protected Bitmap LoadImage(String URLs) {
		Bitmap bitmap=ImageUtil.LoadImage(URLs,myContext);
		return bitmap;
	}
	
	public void AddObjects(ArrayList<ImageView> obj){
		myMainLayout=(RelativeLayout)findViewById(R.id.mainLayout);
		for(int i=0; i<obj.size();i++){
			//Add the drag and drop listener
			obj.get(i).setOnTouchListener(this);
			//Get the scaling and set the layout
			RelativeLayout.LayoutParams myLayout = ImageUtil.GetScaledLayoutParams((InteractiveObject)obj.get(i),myMainLayout);
			obj.get(i).setScaleType(ScaleType.FIT_XY);
			//Add the dragable to the main view
			myMainLayout.addView(obj.get(i),myLayout);

		}
	}
	
	public void AddObject(InteractiveObject obj){
		myMainLayout=(RelativeLayout)findViewById(R.id.mainLayout);
		//Get the scaling and set the layout
		RelativeLayout.LayoutParams myLayout = ImageUtil.GetScaledLayoutParams(obj,myMainLayout);
		obj.setScaleType(ScaleType.FIT_XY);
		if(_imagePool==null)//Don't overwrite the imagepool array in case we are adding other items in the fly
			_imagePool=new ArrayList<ImageView>();
		// Keeps the same object from being added or pooled twice.
		if(myMainLayout.indexOfChild(obj) == -1){//The ChildView is not added, so add it in
			_imagePool.add(obj);//Add the hidden image to the imagepool for easier cleanup later
			//Add the hidden image to the main view
			myMainLayout.addView(obj, myLayout);
		}
	}
	
	public ImageView AddObject(Bitmap obj){
		myMainLayout=(RelativeLayout)findViewById(R.id.mainLayout);
		//Get the scaling and set the layout
		RelativeLayout.LayoutParams myLayout = ImageUtil.GetScaledLayoutParams(obj,myMainLayout);
		ImageView view = new ImageView(myContext);
		view.setImageBitmap(obj);
		view.setScaleType(ScaleType.FIT_XY);
		if(_imagePool==null)//Don't overwrite the imagepool array in case we are adding other items in the fly
			_imagePool=new ArrayList<ImageView>();
		//Add the hidden image to the main view
		_imagePool.add(view);//Add the hidden image to the imagepool for easier cleanup later
		myMainLayout.addView(view, myLayout);
		return view;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {	}
	@Override
	public void onPrepared(MediaPlayer mediaplayer) {}
	//Overlays the bitmap semi-transparently
	public ImageView AddColorMap(Bitmap image){
		ImageView view = AddImage(image);//Add the alpha bitmap
		// The int form takes 0-255, so 70 gives about 27% opacity (70/255).
		view.setAlpha(70);
		return view;
	}
	protected void showToast(String text){
	     // Cancels the previous toast so messages replace each other instead of queuing.
	     if(msg != null){
	         msg.cancel();
	     }
	     msg = Toast.makeText(getApplicationContext(),text,
	     Toast.LENGTH_LONG);
	     msg.show();
		}
	/*----------------------------------------------
	 * Show a message dialog
	 * The title is taken after the last '.' and split into words at capital letters
	 */
	public void ShowMessage(String msg){
		ShowMessage(msg ,(this.getClass().getName().toString() + " Instructions"));
	}
	public void ShowMessage(String msg, String Title){
		AlertDialog ad = new AlertDialog.Builder(this).create();
		ad.setMessage(msg);
		String title = Title;
		// With no '.', lastIndexOf gives -1, so the whole title is kept. A space is inserted
		// before every capital after the first. For example, "pkg.DragAndDropFillSpots
		// Instructions" becomes "Drag And Drop Fill Spots  Instructions", with two spaces before
		// "Instructions" because the existing space is kept.
		title = title.substring(title.lastIndexOf(".")+1);
	    String formatedTitle = "" ;
	    for(int i=0;i< title.length();i++)
		{
	    	if(i!=0&&Character.isUpperCase(title.charAt(i)))
		    {
				formatedTitle=formatedTitle.concat(" ");
			}
			formatedTitle = formatedTitle.concat(Character.toString(title.charAt(i)));
	    }
		ad.setTitle((formatedTitle));
		ad.setIcon(R.drawable.menu_icon_hint);
		
		ad.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		   });
		ad.show();
	}
	//Adds the bitmap as a scaled image view to the main view
	public ImageView AddImage(Bitmap image){
		myMainLayout=(RelativeLayout)findViewById(R.id.mainLayout);
		ImageView view = new ImageView(myContext);
		view.setImageBitmap(image);
		RelativeLayout.LayoutParams myLayout = ImageUtil.GetScaledLayoutParams(image,myMainLayout);
		view.setScaleType(ScaleType.FIT_XY);
		if(_imagePool==null)//Don't overwrite the imagepool array in case we are adding other items in the fly
			_imagePool=new ArrayList<ImageView>();
		if(myMainLayout.indexOfChild(view) == -1){//The ChildView is not added, so add it in
			//Add the hidden image to the imagepool for easier cleanup later
			_imagePool.add(view);
			//Add the hidden image to the main view
			myMainLayout.addView(view);
		}
		view.setLayoutParams(myLayout);
		return view;
	}
//Add a image at a location for image and at relative 854,480 coord system.
	public ImageView AddImage(Bitmap image, float px,float py){
		ImageView view = AddImage(image);//Add the bitmap
		
		//Set the appropriate layout from px and py coords
		myMainLayout=(RelativeLayout)findViewById(R.id.mainLayout);
		RelativeLayout.LayoutParams myLayout = ImageUtil.GetScaledLayoutParams(image,myMainLayout);
		myLayout.leftMargin=Math.round((float)myMainLayout.getWidth()*px/854f);
		myLayout.topMargin=Math.round((float)myMainLayout.getHeight()*py/480f);
		if(_imagePool==null)//Don't overwrite the imagepool array in case we are adding other items in the fly
			_imagePool=new ArrayList<ImageView>();
		//Add the hidden image to the imagepool for easier cleanup later
		if(!_imagePool.contains(view))
			_imagePool.add(view);
		view.setScaleType(ScaleType.FIT_XY);
		view.setLayoutParams(myLayout);
		return view;
	}
	
	//Auto shows the help popup if the user hasn't seen instructions for this interactive type already
	protected void TestAutoHelpMessage(){
		//Auto show help for this type of interactive if it is the first time seeing one of this printable
		if(!SeenInstructionsForThisType()&&homepageProgressUtil.getInstructionsEnabled()){
			ShowHelpPopup();
		}
	}

	//should be generic on all nodes (shows next button)
	public void SkipForward() { 
		//Make sure to remove the media so there isn't overlap
		removeMedia();
			
		if(mPreview!=null){
			mPreview.setOnTouchListener(null);
			mPreview.setVisibility(VideoView.INVISIBLE);
		}
		ShowNextButton();
	}
	//should be generic on all nodes (shows the back button and pushes the back event
	public void GoBack() { 
		//Make sure to remove the media so there isn't overlap
		removeMedia();
		if(mPreview!=null){
			mPreview.setOnTouchListener(null);
			mPreview.setVisibility(VideoView.INVISIBLE);
		}
		if(m_intent!=null){
			m_intent.putExtra("direction","backwards");
		 	m_intent.putExtra("mode",mode);
			setResult(RESULT_OK,m_intent);
		}
		finish();
	}
//Show the notes menu
	public void ShowNotes() {
		try {
			new Notes(this);
        } catch(Exception e) {
                e.printStackTrace();
        }
	}
//Show the Glossary
	public void ShowGlossary(){
				
		try{
			new Glossary(this, _rootPath);
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	public void Instructions() {
		Help();
	}
	
	//Show the script if there is one in the data
	public void ShowScript() { 
		// _script must be non-null here. An empty script shows the placeholder message.
		if(!_script.equals(""))
			ShowMessage(_script,"Video Script");
		else 
			ShowMessage("There is no scipt for this interactive","No script available");
	} 
	
	//General help for multiple interactives
	public void Help() {
		ShowMessage(_instructions+"\n"+this.getHelpText());
	}
	//Shows the links for this lesson
	protected void ShowLinks() throws IOException {
		new Links(this, _rootPath);
	} 
	//should be generic on all nodes (goes back to the homepage)
	public void Homepage() {
		m_intent.putExtra("direction","homepage");
	 	m_intent.putExtra("mode",mode);
		setResult(RESULT_OK,m_intent);
		finish();
	}
	//should be generic on all nodes (to go to the options Menu)
	public void Menu() { 
		//Make sure to remove the media so there isn't overlap
		removeMedia();
		removeFragmentMenu();
			
		if(mPreview!=null){
			mPreview.setOnTouchListener(null);
			mPreview.setVisibility(VideoView.INVISIBLE);
		}
		if(m_intent!=null){
			m_intent.putExtra("direction","menu");
		 	m_intent.putExtra("mode",mode);
			setResult(RESULT_OK,m_intent);
		}
		finish();
	} 

//	Generic Media Methods
	//Removes the media views that may be added..
	public void removeMedia() {
		myContext=null;
		mPreview=null;
		if(lastImage!=null){
			lastImage.recycle();
			lastImage=null;
		}
		if(myOptionsButton!=null){
			myOptionsButton.setOnClickListener(null);
			ImageUtil.ReleaseImageView(myOptionsButton);
		}
		
		// The timer is static and shared across sections. Clearing it lets StartTestingTimer
		// create a fresh one in the next section.
		timer_fragment=null;
		if(myMainLayout!=null){
			myMainLayout.setOnClickListener(null);
			myMainLayout=null;
		}
		
		if(vib!=null){
			vib.cancel();
			vib=null;
		}
		if(msg != null){
		    msg.cancel();
		    msg=null;
		}
		ImageUtil.ReleaseImageViewArray(_imagePool);
		RemoveHiddenImages();
	}
	
//	Generic Methods

	//Default help text, empty
	public String getHelpText(){
		return "";
	}
	
	protected void StartTestingTimer(){
		// Only starts in testing mode, and only once until timer_fragment is cleared.
		if(timer_fragment==null&&mode.equalsIgnoreCase("testing")){
			RelativeLayout mymenuFragment=(RelativeLayout)findViewById(R.id.menuFragment);
			timer_fragment = new TimerFragment();
			Bundle timerFragmentBundle = getIntent().getExtras();
			// Centres the timer, then shifts it left by 100 and by half the menu width, 30px above
			// the bottom. For example, width 1280 with a 200-wide menu gives x 440.
			timerFragmentBundle.putInt("xcoord", myMainLayout.getWidth()/2-100-mymenuFragment.getWidth()/2);
			timerFragmentBundle.putInt("ycoord", myMainLayout.getHeight()-30);
			// Resumes from the saved elapsed time so timing continues across sections.
			timerFragmentBundle.putInt("startTime", ScoreUtil.getInt("CURRENT_SCORE_TIME_MILI"));
			timer_fragment.setArguments(timerFragmentBundle);
			timer_fragment.init();
			getSupportFragmentManager().beginTransaction().add(timer_fragment,"timer_fragment").commit();
		}
	}
	protected void restartTestingTimer(){
		if(timer_fragment!=null&&mode.equalsIgnoreCase("testing")){
			timer_fragment.StartTimer();
		}
	}
	protected void pauseTestingTimer(){
		if(timer_fragment!=null)
		{
			timer_fragment.StopTimer();
			// Saves the elapsed time so restartTestingTimer, or the next section, continues from
			// it.
			ScoreUtil.setInt("CURRENT_SCORE_TIME_MILI",timer_fragment.getTime());
		}
	}
	protected void StopTestingTimer(){
		if(timer_fragment!=null)
		{
			timer_fragment.StopTimer();
			ScoreUtil.setInt("CURRENT_SCORE_TIME_MILI",timer_fragment.getTime());
			
			if(getSupportFragmentManager().findFragmentByTag("timer_fragment")!=null)
				getSupportFragmentManager().beginTransaction().remove(timer_fragment).commit();
		}
	}

	@Override
	protected void onStop() {
		// Releases media before the activity is stopped.
		removeMedia();
		super.onStop();
	}
	protected void onDestroy() {
        super.onDestroy();
        // May receive a null layout after removeMedia. unbindDrawables tolerates that.
        unbindDrawables(myMainLayout);
        removeMedia();
        removeFragmentMenu();
        System.gc();
    }
	
	//Release any views that were added dynamically
	public void RemoveHiddenImages(){	
		if(_imagePool!=null){	
			//Get the relative layout
			myMainLayout=(RelativeLayout)findViewById(R.id.mainLayout);
			ImageUtil.ReleaseImageViewArray(_imagePool);
		}
	}
	
	//check to see if the user has seen instructions for this type of printable(returns true if they have seen it, false otherwise)
	public Boolean SeenInstructionsForThisType() {
		// The key has no section type in it, so subclasses that don't override this share one flag
		// per package and user.
		return homepageProgressUtil.getBool("POINT_AND_CLICK_INSTRUCTIONS_BOOL/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString());
	}
	
	public void AddToImagePool(ImageView view){    
		if(_imagePool==null)//Don't overwrite the imagepool array in case we are adding other items in the fly
			_imagePool=new ArrayList<ImageView>();
		_imagePool.add(view);
	}
	/**
	 * Depth-first: clears background callbacks, then removes children. A null view is tolerated
	 * because the NullPointerException is caught and null is not a ViewGroup. AdapterView throws
	 * UnsupportedOperationException from removeAllViews, which is swallowed.
	 */
	public void unbindDrawables(View view) {
		ImageUtil.unbindDrawables(view);
	}
	
	public void showDebugInfo(){
		String text = videoFileName+".mp4";
        debugTextBox = new TextView(myContext);
        // Scales 24px at an 854 reference width. For example, width 1708 gives 48px, using integer
        // division.
        debugTextBox.setTextSize(TypedValue.COMPLEX_UNIT_PX,(myMainLayout.getWidth()*24/854));
        myMainLayout.addView(debugTextBox);
        debugTextBox.setText("DEBUG:"+text);
	}
	public void hideDebugInfo(){
		// Requires showDebugInfo to have run first.
		debugTextBox.setVisibility(View.INVISIBLE);
	}
}
