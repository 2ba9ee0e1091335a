/*
 * Runs the home screen of a lesson module. onCreate sets the package globals and plays an intro
 * video, and each onStart then builds the layout, while each onResume reads stored progress and
 * unlocks the instructions, training, testing and achievements buttons in turn. Progress is kept
 * in homepageProgressUtil, mostly under keys built as name/package/username, so reads and writes
 * depend on Global.packageName and GroupModeUserPreferencesUtil.getUsernameString(). Buttons open
 * child activities with startActivityForResult, and onActivityResult reacts to login, credit and
 * rating result codes. Lifecycle methods share the static music player and the
 * isMusicCotinuingIntoNextActivity flag to decide when music stops, and onStop and onDestroy
 * release views, bitmaps and the wake lock.
 */
package com.welnetec.archielesson.view.homepage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnetec.archielesson.LessonLoader;
import com.welnetec.archielesson.R;
import com.welnetec.archielesson.loader.ArchieDownloadLessonActivity;
import com.welnetec.archielesson.util.Global;
import com.welnetec.archielesson.util.ImageUtil;
import com.welnetec.archielesson.util.LoginScreen;
import com.welnetec.archielesson.util.LoginUtil;
import com.welnetec.archielesson.util.ScoreUtil;
import com.welnetec.archielesson.util.VideoUtil;
import com.welnetec.archielesson.util.xml.parser.RSSParser;
import com.welnetec.archielesson.view.achievements.achievementsActivity;
import com.welnetec.archielesson.view.groupMode.AdminLaunchPageActivity;
import com.welnetec.archielesson.view.groupMode.GroupModeUserPreferencesUtil;
import com.welnetec.archielesson.view.ilessonsection.Video;
import com.welnetec.archielesson.view.ilessonsection.WebViewActivity;
import com.welnetec.archielesson.view.score.scoreTotals;
import com.welnetec.archielesson.view.survey.SurveyBasicData;
import com.welnetec.archielesson.view.survey.SurveyFreeResponse;

import java.util.ArrayList;

/**
 * Extends FragmentActivity so the options menu can be shown as a support fragment tagged "f1"
 * inside R.id.MenuFragmentLayout.
 */
public class homepage extends FragmentActivity {
	/**
	 * Becomes parserPath when the activity is started without a "package" extra, so
	 * CertificateData.xml and the LessonLoader "path" extra are built from it.
	 */
	private static final String ROOT_PATH = "";
	protected View homepageView;
	protected TextView InstructionsText, TrainingText, TestingText, AchievmentsText;
	private ImageButton newsButton, achievementButton, shareButton;
	protected ImageButton optionsButton, testingButton;
	private ImageButton instructionsButton;
	private ImageButton trainingButton;
	/**
	 * Static, so it is created once with the application context in onCreate and then shared by
	 * every instance and by the progress animation tasks.
	 */
	public static homepageProgressUtil progressUtil;
	private ProgressBar instructionsProgress, trainingProgress, testingProgress;
	private ImageView instructionsResumeImage,trainingResumeImage,testingResumeImage;
	private Button loginButton;
	/**
	 * Prefix for CertificateData.xml and the "path" extra given to LessonLoader; taken from the
	 * "parserPath" extra when another screen launches this one.
	 */
	protected String parserPath;
	
	/**
	 * Obtained from HomepageMusic.getInstance in init; onResume starts it when music is enabled
	 * and onPause, onStop and onDestroy stop it.
	 */
	private static HomepageMusic musicPlayer;
	
	/**
	 * Set in init depending on whether the news view id resolves; every news button and feed call
	 * is guarded by it.
	 */
	protected boolean newsFeedPresent;
	
	protected ImageView newsWebView;
	private String currentPublishDate;
	
	/**
	 * Static holder for the unlock notices raised in updateButtonStatus.
	 */
	private static Toast msg;
	
	/**
	 * Filled by localizeHomepageContent with the views and bitmaps it replaces, so cleanup can
	 * release them; init recreates both lists before the layout is inflated.
	 */
	private ArrayList<ImageView> localizeViews;
	private ArrayList<Bitmap> localizeBitmaps;
	
	/**
	 * Set true by each method that opens a screen which should keep the music playing; onPause
	 * then leaves the music on, and onStop consumes the flag by resetting it to false.
	 */
	protected static boolean isMusicCotinuingIntoNextActivity = false;
	
	/**
	 * Set in onCreate to a raw resource URI of the module package, then passed through
	 * VideoUtil.checkForSDCardVideoURL in init before instructionsClick sends it to the Video
	 * screen.
	 */
	protected static String INSTRUCTIONS_VIDEO_PATH;
	
	
	/**
	 * Only read in updateButtonStatus, which shows the three progress bars when it is true and
	 * hides them otherwise.
	 */
	private static boolean IS_SHOWING_PROGRESS = false;
	/**
	 * Created only in the standalone branch of onCreate, when no "package" extra is present.
	 */
	public static GroupModeUserPreferencesUtil userPreferences;
	
	/**
	 * Created in init, acquired in onResume, and released and cleared in onStop or onDestroy, so
	 * each start gets a fresh lock.
	 */
	private PowerManager.WakeLock wl;

	/**
	 * Both section counts are stored as totals in onCreate and serve as the end values the
	 * practice and test animation tasks count up to.
	 */
	private static final int TESTING_SECTION_COUNT = 27;
	private static final int TRAINING_SECTION_COUNT = 27;

	/**
	 * Holds the name returned by the login screen; a logout through openLoginScreen sets it back
	 * to null.
	 */
	private static String currentUsername;
	
	/**
	 * Turns true the first time ShowRSSNews opens the feed and is never reset, so the news button
	 * image is switched back to the plain version only once per instance.
	 */
	private boolean rssParserSet = false;
	/**
	 * LaunchIntro sets it in onCreate before the first onStart, so init runs on every onStart of
	 * this instance, including the first.
	 */
	private boolean introPlayed = false;


    /**
     * Names of string resources looked up by identifier; determineStringResourcePaths picks them,
     * with a package suffix when a project name is set.
     */
    protected String appNamePath;
    private String appCreditHourPath;
    private String appCreditTypePath;
    
   

	/**
	 * Prepares window and package globals, seeds the section totals, picks the instructions video
	 * URI and starts the intro video; the visible home screen is built later by init from onStart.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.getWindow().setFlags(
			    WindowManager.LayoutParams.FLAG_FULLSCREEN,
			    WindowManager.LayoutParams.FLAG_FULLSCREEN);

		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		// requestWindowFeature has to come before content is added, and the layout is only
		// inflated later in init, so this order holds.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Created with the application context so the shared helper does not keep this activity
		// alive after it is destroyed.
		if(progressUtil == null) {
			progressUtil = new homepageProgressUtil(getApplicationContext());
		}
		
		String packagePath = getString(R.string.package_path);
		// Keeps everything up to and including the last dot, e.g. "x.y.lesson" gives "x.y."; with
		// no dot lastIndexOf returns -1, so the prefix is empty.
		String packagePrefix = packagePath.substring(0, packagePath.lastIndexOf(".") + 1);
		
		// A caller that passes "package" also supplies the project name and parser path; without
		// it the activity runs standalone and takes its package name from the string resource.
		if(getIntent().getStringExtra("package") != null) {
			Global.projectName = getIntent().getStringExtra("project");
			Global.packageName = getIntent().getStringExtra("package");
			Log.d("homepage", "Parser path: " + getIntent().getStringExtra("parserPath"));
			this.parserPath = getIntent().getStringExtra("parserPath");
		} else {
			Global.projectName = "";
			// Strips the prefix to leave the last segment, e.g. "x.y.lesson" with prefix "x.y."
			// becomes "lesson".
			Global.packageName = getString(R.string.package_path).replace(packagePrefix, "");
			this.parserPath = ROOT_PATH;
			
			//Initializes the necessary elements for managing user accounts.
			userPreferences = new GroupModeUserPreferencesUtil(getApplicationContext());
		}
		
		
		// Totals are written under package and user scoped keys on every onCreate, so these
		// constants replace any total stored earlier for the same user.
		homepageProgressUtil.setInt("PRACTICE_MODE_TOTAL_COUNT_INT/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), TRAINING_SECTION_COUNT);
		homepageProgressUtil.setInt("TESTING_MODE_TOTAL_COUNT_INT/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), TESTING_SECTION_COUNT);
		
		this.INSTRUCTIONS_VIDEO_PATH = "http://s3.amazonaws.com/search_library/projects/CCAT/Intravenous_Infusion/instructions.mp4";
		
		this.INSTRUCTIONS_VIDEO_PATH = "android.resource://" + packagePrefix + Global.packageName + "/raw/instructions";
								
		// Started last, once the globals above are set; its result comes back through
		// onActivityResult with request code 1.
		LaunchIntro();
	}
	
	
	protected void onStart() {
		super.onStart();
		
		// introPlayed is already true by the first onStart, so init runs here on every start,
		// rebuilding views that cleanup cleared in onStop.
		if(introPlayed) {
			init();
		}
	}
	
	
	/**
	 * Either answers a score query and finishes, or builds the home screen: parses certificate
	 * data, shows first visit help, inflates and localizes the layout and resets the login views.
	 */
	protected void init() {
		// The lists must exist before initializeHomepageView, because localizeHomepageContent adds
		// to them.
		localizeViews = new ArrayList<ImageView>();
		localizeBitmaps = new ArrayList<Bitmap>();
		
		musicPlayer = HomepageMusic.getInstance(getApplicationContext());
		
		// Must run before ShowHelp below, which looks up the app name through appNamePath.
		determineStringResourcePaths();
		

		
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// The lock keeps the screen bright and wakes it when acquired; it is only acquired in
		// onResume.
		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "DoNotDimScreen");
		
		// ScoreUtil gets its context before updateCurrentScores is called below.
		ScoreUtil.setContext(getApplicationContext());
		
		// Score query mode: when the "scoreTest" extra equals "true" in any case, the best score
		// is returned to the caller with result code 0 and the activity finishes before any view
		// is built.
		if(this.getIntent().getStringExtra("scoreTest") != null && this.getIntent().getStringExtra("scoreTest").equalsIgnoreCase("true")) {
			ScoreUtil.updateCurrentScores();   
			Intent returnIntent = new Intent();
			returnIntent.putExtra("highScore", "true");
			// The score extra is sent as text, e.g. a stored BEST_SCORE_PCT of 92 becomes "92".
			returnIntent.putExtra("score", String.valueOf(ScoreUtil.getInt("BEST_SCORE_PCT")));
			returnIntent.putExtra("package", Global.packageName);
			setResult(0, returnIntent);     
			finish();
		} else {
			this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

			// Runs on each init, each time on the value left by the previous call.
			INSTRUCTIONS_VIDEO_PATH = VideoUtil.checkForSDCardVideoURL(INSTRUCTIONS_VIDEO_PATH);
														
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
							
			// Certificate data has to be parsed before the help text and updateButtonStatus read
			// values such as unitHours and hasInstructions from it.
			Global.parseCertificateData(this.parserPath + "CertificateData.xml", getApplicationContext());
			
			
			// The first visit flag is scoped to package and user, so each user of each module sees
			// the help dialog once, after which the flag is stored as true.
			if(!homepageProgressUtil.getBool("APPLICATION_FIRST_VISIT/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString())) {
				ShowHelp();
				homepageProgressUtil.setBool("APPLICATION_FIRST_VISIT/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), true);
			}
			
			// Inflating here comes before the findViewById calls below, which need the layout in
			// place.
			initializeHomepageView();
			
			DebugShowVersion();
			
			// Only NoSuchFieldError is caught, raised when the news view id field is absent from
			// the R class at run time; the news features are then turned off through
			// newsFeedPresent.
			try {
				newsWebView = (ImageView) findViewById(R.id.newsWebView);
		    	newsWebView.setVisibility(View.INVISIBLE);
		    	newsFeedPresent = true;
			} catch(java.lang.NoSuchFieldError noNewsFeed) {
				newsFeedPresent = false;
			}
	    	
			// The login views start in the signed-out state on each init; a RESULT_OK carrying
			// "username" later switches them to the welcome text and Logout.
			loginTextView = (TextView) findViewById(R.id.loggedUser);
			loginTextView.setText("Sign in!");
			loginButton = (Button) findViewById(R.id.adminLoginButton);
			loginButton.setText("Login");
			loginButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					openLoginScreen();
			    }
			});
		}
	}
	
	
	 /**
	  * Inflates the homepage layout directly into the content frame (attachToRoot is true) and
	  * keeps the returned root so cleanup can unbind its drawables.
	  */
	 protected void initializeHomepageView() {
		 LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		 
		 homepageView = inflater.inflate(R.layout.homepage, (ViewGroup)findViewById(android.R.id.content), true);
	
	     localizeHomepageContent(homepageView);
	 }
	 
	 /**
	  * Returns at once unless a project name came from the launching intent; otherwise it swaps
	  * the background and title images for the xlarge drawables found in the package named by
	  * package_path.
	  */
	 public void localizeHomepageContent(View homepageView) {
		if (Global.projectName.equalsIgnoreCase("")) {
		   // Use the default drawables located at: "drawable-size-size". 
	   		return;
		}

		String packagePath = getString(R.string.package_path);
		String backgroundPath = "";
		String titlePath = "";
		
		Bitmap modifiedBGBitmap;
	    Bitmap modifiedTitleBitmap;
	    
	    // Each view and bitmap replaced here is recorded so cleanup can release it with ImageUtil.
	    ImageView background = (ImageView)findViewById(R.id.background);
	    localizeViews.add(background);
	    backgroundPath = "android.resource://" + packagePath + "/drawable/background_xlarge";
	    titlePath = "android.resource://" + packagePath + "/drawable/title_xlarge";
		modifiedBGBitmap = ImageUtil.LoadImage(backgroundPath.replace("-", ""), getApplicationContext());
		
		localizeBitmaps.add(modifiedBGBitmap);
		background.setImageBitmap(modifiedBGBitmap);
		
				 
		ImageView title = (ImageView)findViewById(R.id.title);
		localizeViews.add(title);
		modifiedTitleBitmap = ImageUtil.LoadImage(titlePath.replace("-", ""), getApplicationContext());
		localizeBitmaps.add(modifiedTitleBitmap);
		title.setImageBitmap(modifiedTitleBitmap);
	 }
	 
	 /**
	  * With a project name set, each resource name gets the package name as suffix, e.g. package
	  * "lesson" gives "app_name_lesson"; standalone modules use the plain names.
	  */
	 private void determineStringResourcePaths() {
			if (!"".equals(Global.projectName)) {
				this.appNamePath = "app_name_"+Global.packageName;
				this.appCreditHourPath = "CECBEMSCreditHours_"+Global.packageName;
				this.appCreditTypePath = "CECBEMSCreditType_"+Global.packageName;
			} else {
				this.appNamePath = "app_name";
				this.appCreditHourPath = "CECBEMSCreditHours";
				this.appCreditTypePath = "CECBEMSCreditType";
			}
		}
	 
	
	/**
	 * Looks up the app name string by its resource name, turns underscores into spaces and adds
	 * the certificate hours, score type and price; when the name is missing, getIdentifier returns
	 * 0, getString throws NotFoundException, and the trace is printed with no dialog shown.
	 */
	public void ShowHelp() {		
		try {
			ShowMessage("Welcome to the " + this.getString(this.getResources().getIdentifier(appNamePath, "string", this.getPackageName())).replace("_", " ") + " Program. Start by viewing the instructions video on how to perform the procedure. Then practice the tasks in the training mode. Don't forget to purchase Testing and Credit mode to receive " + Global.getCertificateData("unitHours") + " CEH " + Global.getCertificateData("scoreType") + " continuing education credit hours with a valid certificate from CECBEMS for only " + getString(R.string.CECBEMSPurchasePrice) + "!\n\nNOTE!  In order to receive CEH credit hours an additional charge of: " + getString(R.string.CECBEMSPurchasePrice) + " must be made as an in-app purchase.  Users who do not purchase the CEH and testing mode may view the instructional video and training mode but will not be participating in a CECBEMS accredited course and will not receive CEH credit hours.");
		} catch (Resources.NotFoundException e) {
				e.printStackTrace();
		}
	}

	/**
	 * Shows the versionName of the package holding this activity; when the lookup fails the label
	 * reads "Version: " with nothing after it.
	 */
	protected void DebugShowVersion() {
		TextView myTextView = (TextView) findViewById(R.id.versionTextView);
		
		String version = "";
		try {
		    ComponentName comp = new ComponentName(getApplicationContext(), this.getClass());
		    PackageInfo pinfo = getApplicationContext().getPackageManager().getPackageInfo(comp.getPackageName(), 0);
		    version = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		myTextView.setText("Version: " + version);
	}
	
	
	
	/**
	 * Recomputes which buttons are enabled and which progress bar and resume icon show, and stores
	 * new unlocks so they persist. setupButtons must run first because every button, bar and icon
	 * field is used without a null check.
	 */
	protected void updateButtonStatus() {
		hideResumeButtons();
		RelativeLayout homepageLayout = (RelativeLayout) findViewById(R.id.homepageLayout);
		
		// Progress values are fractions, with 1 meaning done; the instructions stage counts as
		// done from 0.95 on.
		float instructProgress = homepageProgressUtil.getInstructionsProgress();
		float trainingProgressFloat = homepageProgressUtil.getTrainingModeProgress();
		
		if(Global.getCertificateData("hasInstructions").equals("false")) {
			//We do not have an instructional video, so unlock Training Mode.
			homepageProgressUtil.setBool("TRAINING_MODE_UNLOCKED_BOOL/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), true);
		}
		
		// Read after the optional write above, so a module without instructions already sees
		// training as unlocked.
		boolean trainingUnlocked = homepageProgressUtil.getBool("TRAINING_MODE_UNLOCKED_BOOL/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString());
		float testingProgressFloat = homepageProgressUtil.getTestingModeProgress();
		boolean testingUnlocked = homepageProgressUtil.getBool("TESTING_MODE_UNLOCKED_BOOL/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString());
		boolean achievementsUnlocked = homepageProgressUtil.getBool("ACHIEVEMENTS_UNLOCKED_BOOL/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString());
		
		// Enabled states come from the stored flags first; the unlock branches below can enable
		// more on this same pass.
		trainingButton.setEnabled(trainingUnlocked);
		testingButton.setEnabled(testingUnlocked);
		achievementButton.setEnabled(achievementsUnlocked);
		
		//Show the instruction progress bar.
		if(instructProgress < .95 && trainingProgressFloat <= 0 && testingProgressFloat <= 0) {
			// This bar is only filled while the instructions are the current stage: under 95
			// percent watched and no training or testing progress; e.g. 0.4 gives 40.
			instructionsProgress.setProgress(Math.round(instructProgress*100));
			
			// The resume icon and button effect only appear once part of the video has been
			// watched.
			if(instructProgress > 0) {
				this.ShowResumeGraphic(instructionsButton);
				ImageUtil.ShowButtonEffect(getApplicationContext(),
						(RelativeLayout) findViewById(R.id.instructionsLayout), instructionsButton);
			}
		}

		//Watched the instructional vid all the way, so unlock Training/Practice Mode.
		if(instructProgress >= .95 && trainingUnlocked == false) {
			// Runs once per user: the first pass at 0.95 or more, e.g. 0.96, stores training and
			// achievements as unlocked, and later passes skip this because trainingUnlocked is
			// then true.
			homepageProgressUtil.setBool("TRAINING_MODE_UNLOCKED_BOOL/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), true);
			trainingButton.setEnabled(true);
			homepageProgressUtil.setBool("ACHIEVEMENTS_UNLOCKED_BOOL/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), true);
			achievementButton.setEnabled(true);
						
			trainingProgress.setProgress(Math.round(trainingProgressFloat*100));
			
			msg = Toast.makeText(getApplicationContext(), "Training Mode unlocked! Achievements unlocked!", Toast.LENGTH_SHORT);
			// The toast sits above the bottom edge by a share of the layout height, e.g. 960
			// pixels gives 960 * 200 / 480 = 400; a layout not yet measured has height 0, so the
			// offset is 0.
			msg.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, homepageLayout.getHeight() * 200 / 480);
			msg.show();
			ImageUtil.ShowButtonEffect(getApplicationContext(),
					(RelativeLayout) findViewById(R.id.trainingLayout), trainingButton);
			ImageUtil.ShowButtonEffect(getApplicationContext(),
					(RelativeLayout) findViewById(R.id.achievmentLayout), achievementButton);
		
		
		} else if (trainingProgressFloat > 0 && trainingProgressFloat < 1){
			// Only checked when the unlock branch above did not run; a partly done training run,
			// strictly between 0 and 1, gets the resume icon.
			this.ShowResumeGraphic(trainingButton);	
			ImageUtil.ShowButtonEffect(getApplicationContext(),
					(RelativeLayout) findViewById(R.id.trainingLayout), trainingButton);
			// e.g. 0.5 training progress sets the bar to 50.
			trainingProgress.setProgress(Math.round(trainingProgressFloat*100));
		}
		
		
		//All training sections completed, so unlock Testing Mode.
		if(trainingProgressFloat >= 1 && testingUnlocked == false) {
			// Testing is unlocked once; the training index is reset to 0 at the same time, so a
			// later training visit starts from the first section.
			homepageProgressUtil.setBool("TESTING_MODE_UNLOCKED_BOOL/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), true);
			
			homepageProgressUtil.setInt("TRAINING_MODE_CURRENT_INDEX_INT/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), 0);
			
			testingButton.setEnabled(true);
			
			msg = Toast.makeText(getApplicationContext(), "Testing Mode unlocked!", Toast.LENGTH_SHORT);
			msg.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, homepageLayout.getHeight() * 200 / 480);
			msg.show();
			ImageUtil.ShowButtonEffect(getApplicationContext(),
					(RelativeLayout) findViewById(R.id.testingLayout), testingButton);
		} else if (testingProgressFloat > 0 && testingProgressFloat < 1 && testingUnlocked) {
			// Resume state for testing is only shown when testing is unlocked and partly done.
			this.ShowResumeGraphic(testingButton);
			testingProgress.setProgress(Math.round(testingProgressFloat*100));				
			ImageUtil.ShowButtonEffect(getApplicationContext(),
					(RelativeLayout) findViewById(R.id.testingLayout), testingButton);
		}

		
		//Take some action if they completed the testing mode.
		if(testingProgressFloat >= 1 && homepageProgressUtil.getBool("TESTING_MODE_COMPLETED_BOOL/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString()) == false) {
			
			//Initial completion of the testing mode.
			homepageProgressUtil.setBool("TESTING_MODE_COMPLETED_BOOL/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), true);
		}
		
		// Visibility is applied last so it covers every bar whatever the branches above did.
		if(IS_SHOWING_PROGRESS) {
			instructionsProgress.setVisibility(View.VISIBLE);
			trainingProgress.setVisibility(View.VISIBLE);
			testingProgress.setVisibility(View.VISIBLE);
		} else {
			instructionsProgress.setVisibility(View.INVISIBLE);
			trainingProgress.setVisibility(View.INVISIBLE);
			testingProgress.setVisibility(View.INVISIBLE);
		}
	}


	//Handle the instructions button click.
	protected void instructionsClick() {
		// Unless hasInstructions is "true" or empty, a notice is shown and nothing starts.
		if(!Global.getCertificateData("hasInstructions").equals("true") && !Global.getCertificateData("hasInstructions").equals("")) {
			AlertDialog ad = new AlertDialog.Builder(this).create();  
			ad.setCancelable(false);
			ad.setMessage("This module does not have an instructions video.  You may proceed directly to Training Mode");

			ad.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();                      
				}});
				ad.show(); 
				
				return;
		} else {
			//Music will not play while watching the instructions video.
			musicPlayer.stopMusic();
			
			// Opening the instructions resets the stored testing index to 0 for this package and
			// user.
			homepageProgressUtil.setInt("TESTING_MODE_CURRENT_INDEX_INT/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), 0);
			
			Intent myIntent = new Intent(homepage.this, Video.class);
		    myIntent.putExtra("path", INSTRUCTIONS_VIDEO_PATH);
		    myIntent.putExtra("rootpath", "");
		    myIntent.putExtra("INSTRUCTIONS", "INSTRUCTIONAL_VIDEO");
		    myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    // Request code 1 lets trainingClick, testingClick and others close this video with
		    // finishActivity(1).
		    startActivityForResult(myIntent, 1);
		}
	}
	
	protected void trainingClick() {
		// Closes any child this activity started with request code 1, such as the instructions
		// video, before the lesson loader opens.
		homepage.this.finishActivity(1);
		
		Intent myIntent = new Intent(homepage.this, LessonLoader.class);
    	
		// LessonLoader gets the parser path and "training" mode; request code 0 keeps it out of
		// reach of finishActivity(1).
		myIntent.putExtra("path", parserPath);
    	myIntent.putExtra("rootpath", "");
    	myIntent.putExtra("mode", "training");
    	myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivityForResult(myIntent, 0);
	}
	
	
	protected void testingClick() {
		// Testing is gated on the hasAchievements certificate value with the same rule as
		// achievementsClick: anything other than "true" or empty shows a notice.
		if(!Global.getCertificateData("hasAchievements").equals("true") && !Global.getCertificateData("hasAchievements").equals("")) {
			AlertDialog ad = new AlertDialog.Builder(this).create();  
			ad.setCancelable(false);
			ad.setMessage("Sorry, Testing Mode is not available in this module.");

			ad.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();                      
				}});
				ad.show(); 
				
				return;
		} else {
			homepage.this.finishActivity(1);
	    	Intent myIntent = new Intent(homepage.this, LessonLoader.class);
	    	myIntent.putExtra("path", parserPath);
	    	// Unlike trainingClick, no "rootpath" extra is sent for testing.
	    	myIntent.putExtra("mode", "testing");
	    	myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	startActivityForResult(myIntent, 0);
		}
	}
	
	
	
	/**
	 * Chooses by the stored credit flag: before credit it offers the survey screen, started with
	 * request code 0; afterwards it offers to resend the certificate through SurveyFreeResponse.
	 */
	protected void CourseCreditDialog() {
		String msg;
		Intent myIntent = new Intent(this, SurveyBasicData.class);
		if(homepageProgressUtil.getBool("HAS_RECIEVED_CREDIT_HOURS/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString()) == false) {
			msg = "You have scored above the threshold of:85.0 so you are now eligible to receive CESBEMS continuing education credit hours. In order to receive certification of your credit hours, you must complete the accreditation forms. Would you like to receive your credit hours now?";
			AlertDialog ad = new AlertDialog.Builder(this).create();  
			ad.setCancelable(false);
			ad.setMessage(msg);

			ad.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				
					startActivityForResult(myIntent, 0);
				}
			});
			
			ad.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();                      
				}});
			ad.show(); 
		} else {
			msg = "It appears you have already submitted your class credit request, do you need the certificate resent?";
			AlertDialog ad = new AlertDialog.Builder(this).create();  
			ad.setCancelable(false);
			ad.setMessage(msg);

			ad.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				
					SurveyFreeResponse.ResendCertificate(getApplicationContext());
				}
			});
			
			ad.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();                      
				}});
			ad.show(); 
		}
	}
	
	private void CourseCreditRecievedDialog() {
		// The credit flag is stored before the dialog shows, so a later CourseCreditDialog offers
		// a resend instead of the survey.
		homepageProgressUtil.setBool("HAS_RECIEVED_CREDIT_HOURS/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), true);
		AlertDialog ad = new AlertDialog.Builder(this).create();  
		ad.setCancelable(false); // This blocks the 'BACK' button  
		ad.setMessage("Your certification for course credit should be in your email inbox. If you have not recieved your credit certification within 24 hours please contact info@lessons.example");  
		ad.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {  
				dialog.dismiss();                      
				
				//If we have not yet rated the app, show the rate dialog.
				if(!homepageProgressUtil.getBoolDefault("HAS_RATED_APP/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), false)) {
					// The handler is made on the UI thread in the dialog callback, so the rate
					// dialog opens there one second (1000 ms) after this one is dismissed.
					Handler rateHandler = new Handler();
			        Runnable rateTask = new Runnable() {
			            public void run() {
			            	showRateDialog();
			            }
			        };
			        
			        rateHandler.postDelayed(rateTask, 1000);
				}
			}});  
		ad.show();  
	}
	
	
	  private void achievementsClick() {
		  // Same gate as testingClick: anything other than "true" or empty in hasAchievements
		  // shows a notice and returns.
		  if(!Global.getCertificateData("hasAchievements").equals("true") && !Global.getCertificateData("hasAchievements").equals("")) {
			  	AlertDialog ad = new AlertDialog.Builder(this).create();  
				ad.setCancelable(false);
				ad.setMessage("Sorry, achievements are not available in this module.");

				ad.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();                      
					}});
					ad.show(); 
					
					return;
		  } else {
			  homepage.this.finishActivity(1);
			  // Set before starting so onPause and onStop keep the music playing into the
			  // achievements screen.
			  isMusicCotinuingIntoNextActivity = true;
			  Intent myIntent = new Intent(homepage.this, achievementsActivity.class);
	    	  myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	  startActivityForResult(myIntent, 1);
		  }
	}

	/**
	 * Opens the score totals screen with request code 1 and keeps the music playing.
	 */
	public void ScoreClick(){
		isMusicCotinuingIntoNextActivity = true;
		Intent myIntent = new Intent(this, scoreTotals.class);
    	myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	
    	startActivityForResult(myIntent, 1);
	}
	
	
	public void showShare() {
		// Opens the share screen; the flag keeps the music playing across the switch.
		isMusicCotinuingIntoNextActivity = true;
		Intent shareIntent = new Intent(this, ShareActivity.class);
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		startActivityForResult(shareIntent, 1);
	}
	
	
	public void showAbout() {
		// Opens the about screen with request code 1 and keeps the music on.
		isMusicCotinuingIntoNextActivity = true;
		Intent shareIntent = new Intent(this, AboutActivity.class);
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		startActivityForResult(shareIntent, 1);
	}
	
	
	public void showAdminPage() {
		// Opens the group mode admin screen with request code 1 and keeps the music on.
		isMusicCotinuingIntoNextActivity = true;
		Intent adminIntent = new Intent(this, AdminLaunchPageActivity.class);
		adminIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		startActivityForResult(adminIntent, 1);
	}

	/**
	 * Found in init and cleared by cleanup; openLoginScreen and onActivityResult change its text.
	 */
	private TextView loginTextView;

	/**
	 * Acts on the button label: "Login" opens the login screen, "Logout" only resets the labels
	 * and currentUsername in this activity.
	 */
	private void openLoginScreen() {
		if(loginButton.getText().toString().compareTo("Login") == 0) {
			LoginUtil.setContext(getApplicationContext());
			// Requirements 0, 1 and 2 are registered with LoginUtil before the login screen opens.
			LoginUtil.addPasswordRequirement(0);
			LoginUtil.addPasswordRequirement(1);
			LoginUtil.addPasswordRequirement(2);
			
			 isMusicCotinuingIntoNextActivity = true;
			 Intent intent = new Intent(homepage.this, LoginScreen.class);
		     intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		     // The result arrives in onActivityResult; RESULT_OK with a "username" extra switches
		     // the labels to the logged-in state.
		     startActivityForResult(intent, 1);		 
		} else if(loginButton.getText().toString().compareTo("Logout") == 0) {
			
			loginTextView.setText("Sign in!");
			currentUsername = null;
			loginButton.setText("Login");
		}
	}
	

	/**
	 * Hides all three icons first so at most one resume icon shows; buttons are matched by
	 * reference, so any other button leaves none visible.
	 */
	private void ShowResumeGraphic(ImageButton button) {
		this.hideResumeButtons();
		
		if(button == instructionsButton) {
			instructionsResumeImage.setVisibility(View.VISIBLE);
		} else if(button == trainingButton) {
			trainingResumeImage.setVisibility(View.VISIBLE);
		} else if(button == testingButton) {
			testingResumeImage.setVisibility(View.VISIBLE);
		}
	}


	private void hideResumeButtons() {
		instructionsResumeImage.setVisibility(View.INVISIBLE);
		testingResumeImage.setVisibility(View.INVISIBLE);
		trainingResumeImage.setVisibility(View.INVISIBLE);
	}
	
	
	/**
	 * Runs on every onResume because cleanup clears these fields in onStop; it finds the views,
	 * styles the progress bars, sets starting enabled states and listeners, and starts the news
	 * parse.
	 */
	protected void setupButtons() {
		instructionsButton = (ImageButton) findViewById(R.id.InstructionsImageButton);
		instructionsProgress = (ProgressBar) findViewById(R.id.InstructionsProgressBar);
		instructionsResumeImage = (ImageView)findViewById(R.id.instructionsResumeIcon);
		InstructionsText= (TextView) findViewById(R.id.InstructionsTextView);
		
		trainingButton = (ImageButton) findViewById(R.id.TrainingImageButton);
		trainingProgress = (ProgressBar) findViewById(R.id.TrainingProgressBar);
		trainingResumeImage = (ImageView)findViewById(R.id.trainingResumeIcon);
		TrainingText = (TextView) findViewById(R.id.TrainingTextView);
		
		testingButton = (ImageButton) findViewById(R.id.TestingImageButton);
		testingProgress = (ProgressBar) findViewById(R.id.TestingProgressBar);
		testingResumeImage = (ImageView)findViewById(R.id.testingResumeIcon);
		TestingText = (TextView) findViewById(R.id.TestingTextView);
		
		optionsButton = (ImageButton) findViewById(R.id.optionsButton);
	
		if(newsFeedPresent) {
			newsButton = (ImageButton) findViewById(R.id.homepageNewsButton);
			newsButton.setBackgroundColor(Color.TRANSPARENT);
		}
		
		achievementButton = (ImageButton) findViewById(R.id.AchievementsImageButton);
		AchievmentsText= (TextView) findViewById(R.id.AchievmentsTextView);
		
		// The publish date is read before SetRSSNews parses the feed below, so MarkNewRSSNews,
		// called when the parse is done, can tell whether it stored a new "pubDate" and the news
		// button should show its "new" image.
		currentPublishDate = progressUtil.getString("pubDate");
		
		shareButton = (ImageButton) findViewById(R.id.share_android_button);
		
		// Eight radii, an x and y pair for each of the four corners, give every corner a radius of
		// 5.
		ShapeDrawable pgDrawable = new ShapeDrawable(new RoundRectShape(new float[] {5, 5, 5, 5, 5, 5, 5, 5},null, null));
		String MyColor = "#c37801"; // your color code  
		int myColor = Color.parseColor(MyColor);  
		// Keeps the red, green and blue of the parsed color and sets alpha to 150 of 255, about 59
		// percent opaque.
		myColor = Color.argb(150, Color.red(myColor), Color.green(myColor), Color.blue(myColor));
		pgDrawable.getPaint().setColor(myColor);

		// Color the image or change its background drawable here;
		instructionsButton.setBackgroundColor(Color.TRANSPARENT);
		trainingButton.setBackgroundColor(Color.TRANSPARENT);
		testingButton.setBackgroundColor(Color.TRANSPARENT);
		achievementButton.setBackgroundColor(Color.TRANSPARENT);
		
		// Each ClipDrawable reveals the shared shape from the left in proportion to its level,
		// which the ProgressBar sets from its progress.
		instructionsProgress.setProgressDrawable(new ClipDrawable(pgDrawable, Gravity.LEFT , ClipDrawable.HORIZONTAL));
		trainingProgress.setProgressDrawable(new ClipDrawable(pgDrawable, Gravity.LEFT , ClipDrawable.HORIZONTAL));
        testingProgress.setProgressDrawable(new ClipDrawable(pgDrawable, Gravity.LEFT , ClipDrawable.HORIZONTAL));
        testingProgress.setProgressDrawable(new ClipDrawable(pgDrawable, Gravity.LEFT , ClipDrawable.HORIZONTAL));
        
        instructionsProgress.setClickable(false);
		trainingProgress.setClickable(false);
		testingProgress.setClickable(false);

        // Only instructions and options start enabled; onResume calls updateButtonStatus right
        // after, which enables the unlocked buttons.
        instructionsButton.setEnabled(true);
        trainingButton.setEnabled(false);
        testingButton.setEnabled(false);
        achievementButton.setEnabled(false);
        optionsButton.setEnabled(true);
		
		// Each tile click closes the menu fragment first so it does not stay over the next screen.
		instructionsButton.setOnClickListener( new View.OnClickListener() {
			 public void onClick(View v) {
				 // Perform action on click
				 homepage.this.removeFragmentMenu();
				 instructionsClick();
			 }
		 });

		 trainingButton.setOnClickListener( new View.OnClickListener() {
			 public void onClick(View v) {
				 // Perform action on click
				 homepage.this.removeFragmentMenu();
				 trainingClick();
			 }
		 });

		 testingButton.setOnClickListener( new View.OnClickListener() {
			 public void onClick(View v) {
				 // Perform action on click
				 homepage.this.removeFragmentMenu();
				 testingClick();
			 }
		 });


		 achievementButton.setOnClickListener( new View.OnClickListener() {
			 public void onClick(View v) {
				 homepage.this.removeFragmentMenu();
				 achievementsClick();
			 }
		 });
		 
		 if(newsFeedPresent) {
			 // Opening the feed also arms a one-shot layout click listener that hides it again.
			 newsButton.setOnClickListener( new View.OnClickListener() {
				 public void onClick(View v) {
					 homepage.this.removeFragmentMenu();
					 ShowRSSNews();
					 RelativeLayout homepageLayout = (RelativeLayout) findViewById(R.id.homepageLayout);
					 homepageLayout.setOnClickListener(closeRssClickListener);
				 }
			 });
			 
			 SetRSSNews();
		 }
		 optionsButton.setBackgroundColor(Color.TRANSPARENT);
		 optionsButton.setOnClickListener( new View.OnClickListener() {
			 public void onClick(View v) {
				// Looks for the menu fragment by its "f1" tag and creates it when absent; in both
				// cases it is added to the menu container and shown, the options button is hidden,
				// and a tap on the layout then closes the menu.
				FragmentManager fm = getSupportFragmentManager();
				Fragment mFragment1 = fm.findFragmentByTag("f1");
				 
				if(mFragment1 == null){
					FragmentTransaction ft = fm.beginTransaction();
					mFragment1 = new HomepageMenuFragment();
					ft.add(R.id.MenuFragmentLayout, mFragment1,"f1");
					ft.attach(mFragment1);
					ft.show(mFragment1);
					optionsButton.setVisibility(View.INVISIBLE);
					ft.commit();
				} else{
					FragmentTransaction ft = fm.beginTransaction();
					ft.add(R.id.MenuFragmentLayout, mFragment1,"f1");
					ft.attach(mFragment1);
					ft.show(mFragment1);
					optionsButton.setVisibility(View.INVISIBLE);
					ft.commit();
				}
				RelativeLayout homepageLayout = (RelativeLayout) findViewById(R.id.homepageLayout);
				 // The news feed is hidden whenever the menu opens.
				 hideRSSNews();
				 homepageLayout.setOnClickListener(closeMenuClickListener);
			 }
		 });

		shareButton.setOnClickListener( new View.OnClickListener() {
			 public void onClick(View v) {
				 showShare();
			 }
		 });
	}
	

	
	 /**
	  * When opened from the loader (extra "origin" equal to "loader") it finishes and goes back;
	  * otherwise it starts the download lesson screen with request code 1.
	  */
	 private void launchLoader() {
		 if (getIntent().hasExtra("origin") && getIntent().getStringExtra("origin").equals("loader")) {
			 finish();
		 } else {
		 
			Intent loaderIntent = new Intent(homepage.this, ArchieDownloadLessonActivity.class);
			startActivityForResult(loaderIntent, 1);
		}
	}

	
	/**
	 * One-shot: closes the menu fragment and removes itself from the layout so later taps do
	 * nothing.
	 */
	protected View.OnClickListener closeMenuClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			homepage.this.removeFragmentMenu();
			RelativeLayout homepageLayout = (RelativeLayout) findViewById(R.id.homepageLayout);
			homepageLayout.setOnClickListener(null);
		}
	};
	
	/**
	 * One-shot: hides the news feed and removes itself from the layout.
	 */
	private View.OnClickListener closeRssClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			homepage.this.hideRSSNews();
			RelativeLayout homepageLayout = (RelativeLayout) findViewById(R.id.homepageLayout);
			homepageLayout.setOnClickListener(null);
		}
	};
		
	
	/**
	 * Only a fragment that currently has a view is detached and removed, and only then does the
	 * options button show again.
	 */
	public void removeFragmentMenu(){
				
		FragmentManager fm = getSupportFragmentManager();
		Fragment mFragment1 = fm.findFragmentByTag("f1");
		if(mFragment1 != null){
			if(mFragment1.getView() != null){
				FragmentTransaction ft = fm.beginTransaction();
				ft.detach(mFragment1);
				ft.remove(mFragment1);
				ft.commit();
				optionsButton.setVisibility(View.VISIBLE);
			}
		}

		
	}	
	
	
	private void SetRSSNews() {
		if(newsFeedPresent) {
			// The parser gets this activity, the news image view and the feed address from the
			// RSS_NEWS_PATH string resource.
			RSSParser rssParser = new RSSParser(this, (ImageView) findViewById(R.id.newsWebView), getString(R.string.RSS_NEWS_PATH));
			rssParser.parseRSSFeed();
		}
	}
	
	// RSSParser calls this once the feed has been parsed; the button is gone if the home stopped meanwhile.
	public void MarkNewRSSNews() {
		if(newsButton != null) {
			// A stored pubDate that differs from the value read before the parse marks the feed as
			// new; large and xlarge screens get the xlarge image.
			if(!progressUtil.getString("pubDate").equals(currentPublishDate)) {
				//Display and flash the new news feed.
				if((getResources().getConfiguration().screenLayout &
			    		Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE		//Size large = 3
			    		|| (getResources().getConfiguration().screenLayout &
			    	        Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {	//Size xlarge = 4
					 newsButton.setImageResource(R.drawable.new_newsbutton_xlarge);
				 } else {		 
					 newsButton.setImageResource(R.drawable.new_news_button);
				 }
			}
		}
	}
	
	/**
	 * Offline it only shows a toast; online it toggles the feed view, and the first opening
	 * switches the news button back to its plain image.
	 */
	private void ShowRSSNews() {
		if(Global.isOnline(getApplicationContext())) {
			if(newsFeedPresent) {
				if(newsWebView.getVisibility() == View.INVISIBLE) {
					newsWebView.setVisibility(View.VISIBLE);
					if(rssParserSet == false) {
						if((getResources().getConfiguration().screenLayout &
					    		Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE		//Size large = 3
					    		|| (getResources().getConfiguration().screenLayout &
					    	        Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {	//Size xlarge = 4
							newsButton.setImageResource(R.drawable.newsbutton_xlarge);
						} else {
							newsButton.setImageResource(R.drawable.newsbutton);
						}
						rssParserSet = true;
					}
				} else {
					newsWebView.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			Toast connectMessage = Toast.makeText(getApplicationContext(), 
					"Could not find internet connection.  Please connect to the internet to enable news feed feature.",
					Toast.LENGTH_SHORT);
			connectMessage.show();
		}
	}
	
	/**
	 * Offline it shows the connection toast instead of hiding, so the feed view is left as it was.
	 */
	protected void hideRSSNews() {
		if(Global.isOnline(getApplicationContext())) {
			if(newsFeedPresent) {
		    	newsWebView.setVisibility(View.INVISIBLE);
			}
		} else {
			Toast connectMessage = Toast.makeText(getApplicationContext(), 
					"Could not find internet connection.  Please connect to the internet to enable news feed feature.",
					Toast.LENGTH_SHORT);
			connectMessage.show();
		}
	}
	
	
	/**
	 * Result codes: RESULT_OK with a "username" extra means a login; 4 means course credit was
	 * received; 7 shows the rate dialog after one second, or UpsellTestingModePrompt once the user
	 * has rated.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    
	    // Act on the result code returned by the child activity.
		  if (resultCode == RESULT_OK) {
			  // Only a result that carries "username" changes the login state; other RESULT_OK
			  // results leave the labels alone.
			  if(data.hasExtra("username")) {
				  String loggedUsername = (String) data.getExtras().get("username");
				  TextView loggedUserText = (TextView) findViewById(R.id.loggedUser);
				  loggedUserText.setText("Welcome, " + loggedUsername + "!");
				  loginButton.setText("Logout");
				  currentUsername = loggedUsername;
			  }
		  } else if(resultCode == 4) {
			  //We have recieved course credits
			  CourseCreditRecievedDialog();
		  } else if(resultCode == 7) {
			  //Show the rate dialog, if we have not rated the app yet.
			  if(!homepageProgressUtil.getBoolDefault("HAS_RATED_APP/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), false)) {
				  Handler rateHandler = new Handler();
			        Runnable rateTask = new Runnable() {
			            public void run() {
			            	showRateDialog();
			            }
			        };
			        rateHandler.postDelayed(rateTask, 1000);
			  } else {
				  // UpsellTestingModePrompt is protected, so a subclass can supply the prompt
				  // shown here.
				  UpsellTestingModePrompt();
			  }
		  }
	}
	
	/**
	 * Closes any request code 1 child, keeps the music on and opens the options screen.
	 */
	public void ShowOptions() {
		 homepage.this.finishActivity(1);
		 isMusicCotinuingIntoNextActivity = true;
		 Intent myIntent = new Intent(homepage.this, OptionsScreen.class);
		 myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 startActivityForResult(myIntent, 1);
	}
	
	
	@Override
	  public boolean onCreateOptionsMenu(Menu menu1) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.homepage_menu, menu1);
	    return true;
	  }
	
	@Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	    // Maps the inflated menu items to their actions; any item id returns true whether or not
	    // it matched.
	    if (item.getItemId() == R.id.AddProgress) {
	    	AddProgress();
	    } else if (item.getItemId() == R.id.DebugMenu) {
	    	ShowHelp();
	    } else if (item.getItemId() == R.id.OptionsMenu) {
	    	ShowOptions();
	    } else if (item.getItemId() == R.id.ScoreMenu) {
	    	ScoreClick();
	    }
	    return true;
	}
	
    /**
     * Clears the stored data, zeroes the three bars, then lets updateButtonStatus recompute the
     * buttons from what is stored after the clear.
     */
    public void ClearProgress() {
    	homepageProgressUtil.ClearData();
        instructionsProgress.setProgress(0);
        trainingProgress.setProgress(0);
        testingProgress.setProgress(0);
        updateButtonStatus();
        } 
    
    /**
     * Advances the earliest unfinished stage to full by animating its stored progress:
     * instructions, then training, then testing, then a repeat testing run for the perfect flag;
     * once testing is perfect it does nothing.
     */
    public void AddProgress() {
		boolean trainingUnlocked = homepageProgressUtil.getBool("TRAINING_MODE_UNLOCKED_BOOL/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString());
		boolean testingUnlocked = homepageProgressUtil.getBool("TESTING_MODE_UNLOCKED_BOOL/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString());
		boolean testingCompleted = homepageProgressUtil.getBool("TESTING_MODE_COMPLETED_BOOL/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString());
		boolean testingPerfect = homepageProgressUtil.getBool("TESTING_MODE_COMPLETED_PERFECT_BOOL/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString());
		
 		if(!trainingUnlocked) {
 			ShowResumeGraphic(instructionsButton);
 			
 			new AnimateInstructionsProgressTask().execute("INSTRUCTIONS_COMPLETE_FLOAT/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString());
 		} else if(!testingUnlocked) {
 			ShowResumeGraphic(trainingButton);
 			// Only the first key is read by the task; the total comes from TRAINING_SECTION_COUNT.
 			new AnimatePracticeProgressTask().execute("TRAINING_MODE_CURRENT_INDEX_INT/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), "PRACTICE_MODE_TOTAL_COUNT_INT/"+Global.packageName);
 		} else if(!testingCompleted) {
 			ShowResumeGraphic(testingButton);
 			new AnimateTestProgressTask().execute("TESTING_MODE_CURRENT_INDEX_INT/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), "TESTING_MODE_TOTAL_COUNT_INT/"+Global.packageName);
 		} else if(!testingPerfect) {
 			ShowResumeGraphic(testingButton);
 			new AnimateTestProgressTask().execute("TESTING_MODE_CURRENT_INDEX_INT/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), "TESTING_MODE_TOTAL_COUNT_INT/"+Global.packageName);
 		}
    }
	
    
	/**
	 * Raises each given float key by 0.1 every 100 ms until it reaches 1, storing and publishing
	 * each step; from 0.0 that takes about ten steps, and the result is the number of keys
	 * handled.
	 */
	private class AnimateInstructionsProgressTask extends AsyncTask<String, Integer, Long> {
	     protected Long doInBackground(String... data) {
	         long totalSize = 0;
	         int count = data.length;
	         for (int i = 0; i < count; i++) {
	        	 Float curr = progressUtil.getFloat(data[i]);
	        	 
	             while(curr < 1) {
	            	 	            
	            	 curr = (float) (curr + .1);
	            	 progressUtil.setFloat(data[i], curr);
	            	 // The value published is the stored fraction scaled to a percentage, e.g. 0.3
	            	 // gives about 30.
	            	 publishProgress((int) (curr * 100));
	             	
	              	 try {
				        	Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	             }
	             totalSize ++;
	         }
	         return totalSize;
	     }
	     protected void onProgressUpdate(Integer... progress) {
	    	 // onProgressUpdate runs on the UI thread; the null check covers a bar already cleared
	    	 // by cleanup after onStop while the task was still running.
	    	 if(instructionsProgress != null) {
	    		 instructionsProgress.setProgress(progress[0]);
	    	 }
	     }

	     protected void onPostExecute(Long result) {
	    	 // updateButtonStatus is skipped when cleanup has already cleared the views.
	    	 if(instructionsResumeImage != null) {
	    		 instructionsResumeImage.setVisibility(View.INVISIBLE);
	    		 updateButtonStatus();
	    	 }
	     }
	 }
	
	/**
	 * Counts from the stored training index up to TRAINING_SECTION_COUNT every 20 ms, publishing
	 * the percentage of each step without storing it; e.g. from 9 the first step gives 10 / 27 *
	 * 100 = 37.
	 */
	private class AnimatePracticeProgressTask extends AsyncTask<String, Integer, Integer> {
	     protected Integer doInBackground(String... data) {
	         Integer totalCount = TRAINING_SECTION_COUNT;
	         int curr = progressUtil.getInt(data[0]);
             while(curr < totalCount) {
            	 	curr++;
            	 	           	 
            	 publishProgress((int) ((float)curr / totalCount * 100));
            	 
             	 try {
			        	Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
             }

	         return curr;
	     }
	     protected void onProgressUpdate(Integer... progress) {
	    	 if(trainingProgress != null) {
	    		 trainingProgress.setProgress(progress[0]);
	    	 }
	     }

	     protected void onPostExecute(Integer result) {
	    	 
	    	 // The stored index is set equal to the stored total for this package and user, so the
	    	 // next updateButtonStatus reads training as finished.
	    	 progressUtil.setInt("TRAINING_MODE_CURRENT_INDEX_INT/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), progressUtil.getInt("PRACTICE_MODE_TOTAL_COUNT_INT/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString()));
	    	 if(trainingResumeImage != null) {
	    		 trainingResumeImage.setVisibility(View.INVISIBLE);
	    		 updateButtonStatus();
	    	 }
	     }
	 }
	
	/**
	 * Counts the stored testing index up to TESTING_SECTION_COUNT every 100 ms, storing each step,
	 * e.g. 26 of 27 publishes 96 and then 100.
	 */
	private class AnimateTestProgressTask extends AsyncTask<String, Integer, Integer> {
	     protected Integer doInBackground(String... data) {
	         Integer totalCount = TESTING_SECTION_COUNT;
	         int curr = progressUtil.getInt(data[0]);
             while(curr < totalCount) {
            	 	curr++;
            	 	progressUtil.setInt(data[0], curr);          	 	
            	 publishProgress((int) ((float)curr / totalCount * 100));
            	 
             	 try {
			        	Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
             }

	         return curr;
	     }
	     protected void onProgressUpdate(Integer... progress) {
	    	 if(testingProgress != null) {
	    		 testingProgress.setProgress(progress[0]);
	    	 }
	     }

	     protected void onPostExecute(Integer result) {
	    	// The perfect flag is only set when the completed flag is already stored;
	    	// updateButtonStatus, called after this check, is what stores the completed flag once
	    	// testing reaches 1, so the perfect flag comes on a later run.
	    	if(homepageProgressUtil.getBool("TESTING_MODE_COMPLETED_BOOL/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString())
	    			&& homepageProgressUtil.getBool("TESTING_MODE_COMPLETED_PERFECT_BOOL/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString()) == false) {
	    		homepageProgressUtil.setBool("TESTING_MODE_COMPLETED_PERFECT_BOOL/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), true);
	    	}
	    	
	    	// Recomputes the buttons only while the views exist.
	    	if(testingResumeImage != null) {
	    		testingResumeImage.setVisibility(View.INVISIBLE);
	    		updateButtonStatus();
	    	}
	     }
	 }
	
	/**
	 * Logs load errors with their code; shouldOverrideUrlLoading returns true only for one fixed
	 * address, so the WebView does not load that page itself, while every other address loads
	 * inside the view.
	 */
	private class ArchieWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.d("homepage", "Received error from WebView: " + errorCode);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return url != null && url.equals("https://www.references.example/references.html");
		}
	}
    
    /**
     * Online it opens the references page from the references_web_path string in WebViewActivity;
     * offline it shows the connection toast.
     */
    public void ShowReferences() {
		 if(Global.isOnline(getApplicationContext())) {
			Intent referenceIntent = new Intent(getApplicationContext(), WebViewActivity.class);
			referenceIntent.putExtra("path", getString(R.string.references_web_path));
			startActivity(referenceIntent);
		} else {
			Toast connectMessage = Toast.makeText(getApplicationContext(), 
					"Could not find internet connection.  Please connect to the internet to enable news feed feature.",
					Toast.LENGTH_SHORT);
			connectMessage.show();
		}
	}
    
    
    /**
     * Disables the buttons in onStop before cleanup clears them; each is null-checked because
     * setupButtons may not have run.
     */
    private void releaseImages() {
    	if(trainingButton != null) {
			 trainingButton.setEnabled(false);
		 }
		 if(testingButton != null) {
			 testingButton.setEnabled(false);
		 }
		 if(achievementButton != null) {
			 achievementButton.setEnabled(false);
		 }
		 if(optionsButton != null) {
			 optionsButton.setEnabled(false);
		 }
	}
    
    
    /**
     * Opens LessonLoader in "debug" mode with request code 0.
     */
    public void DebugMenu() {
    	Intent myIntent = new Intent(homepage.this, LessonLoader.class);
    	myIntent.putExtra("path", "");
    	myIntent.putExtra("mode", "debug");
    	
    	startActivityForResult(myIntent, 0);
    }


	public void onResume() {
		super.onResume();
		
		// setupButtons must come before updateButtonStatus, which uses the fields it fills; both
		// run on each resume because cleanup clears them in onStop.
		this.setupButtons();
		this.updateButtonStatus();

		if(homepageProgressUtil.getMusicEnabled() == true) {
			musicPlayer.startMusic();
		}
		
		// wl is null after a release in onStop until init creates a new lock on the next onStart.
		if (wl != null && !wl.isHeld()) {
			wl.acquire();
		}
		
		RelativeLayout homepageLayout = (RelativeLayout) findViewById(R.id.homepageLayout);
		// Drops any close-menu or close-feed listener left from before the pause.
		homepageLayout.setOnClickListener(null);
	}

	
	public void onPause() {
		super.onPause();		
		
		// Music keeps playing only when the next screen was opened by a method that set the
		// continuing flag.
		if(isMusicCotinuingIntoNextActivity == false) {
			musicPlayer.stopMusic();
		}
	}
	
	
	public void onStop() {
		super.onStop();
		
		// Buttons are disabled first, then cleanup releases and clears them.
		releaseImages();
		
		if(isMusicCotinuingIntoNextActivity == false) {
			musicPlayer.stopMusic();
		} else {
			// The flag covers a single screen switch; resetting it here makes the next pause stop
			// the music by default.
			isMusicCotinuingIntoNextActivity = false;
		}
		
		// Released and cleared so onResume does not acquire a lock that was already let go.
		if (wl != null && wl.isHeld()) {
			wl.release();
			wl = null;
		}
		
		cleanup();
	}
	
	
	protected void onDestroy() {
		super.onDestroy();
		
		if (wl != null && wl.isHeld()) {
			wl.release();
			wl = null;
		}
		
		// cleanup may already have run in onStop; its null checks make a second call release
		// nothing twice.
		cleanup();
		
		musicPlayer.stopMusic();
	}
	

	
	/**
	 * Removes listeners and releases images before clearing each field, and null-checks each one,
	 * so it can run from both onStop and onDestroy.
	 */
	protected void cleanup() {
		instructionsProgress = null;
		trainingProgress = null;
		testingProgress = null;
		loginTextView = null;
		
		InstructionsText = null;
		TrainingText = null;
		TestingText = null;
		AchievmentsText = null;
		
		if(instructionsButton != null) {
			instructionsButton.setOnClickListener(null);
			ImageUtil.ReleaseImageView(instructionsButton);
			instructionsButton = null;
		}
		
		if(instructionsResumeImage != null) {
			ImageUtil.ReleaseImageView(instructionsResumeImage);
			instructionsResumeImage = null;
		}
		
		if(trainingButton != null) {
			trainingButton.setOnClickListener(null);
			ImageUtil.ReleaseImageView(trainingButton);
			trainingButton = null;
		}
		
		if(trainingResumeImage != null) {
			ImageUtil.ReleaseImageView(trainingResumeImage);
			trainingResumeImage = null;
		}
		
		if(testingButton != null) {
			testingButton.setOnClickListener(null);
			ImageUtil.ReleaseImageView(testingButton);
			testingButton = null;
		}
		
		if(testingResumeImage != null) {
			ImageUtil.ReleaseImageView(testingResumeImage);
			testingResumeImage = null;
		}
		
		if(achievementButton != null) {
			achievementButton.setOnClickListener(null);
			ImageUtil.ReleaseImageView(achievementButton);
			achievementButton = null;
		}
		
		if(optionsButton != null) {
			optionsButton.setOnClickListener(null);
			ImageUtil.ReleaseImageView(optionsButton);
			optionsButton = null;
		}
		
		if(newsButton != null) {
			newsButton.setOnClickListener(null);
			ImageUtil.ReleaseImageView(newsButton);
			newsButton = null;
		}
		
		if(newsWebView != null) {
			ImageUtil.ReleaseImageView(newsWebView);
			newsWebView = null;
		}
		
		if(loginButton != null) {
			loginButton.setOnClickListener(null);
			loginButton = null;
		}
		
		if(shareButton != null) {
			shareButton.setOnClickListener(null);
			ImageUtil.ReleaseImageView(shareButton);
			shareButton = null;
		}
				
		if(homepageView != null) {
			ImageUtil.unbindDrawables(homepageView);
			homepageView = null;
		}
		
		if(localizeViews != null) {
			// The localized views and bitmaps are released through ImageUtil before the lists are
			// emptied and cleared.
			ImageUtil.ReleaseImageViewArray(localizeViews);
					
			localizeViews.clear();
			localizeViews = null;
		}
		
		if(localizeBitmaps != null) {
			ImageUtil.ReleaseBitmapArray(localizeBitmaps);
			
			localizeBitmaps.clear();
			localizeBitmaps = null;
		}
		
		// Static call, so it acts on the shared music state rather than on this instance.
		HomepageMusic.cleanup();
	}
	
	
	 /**
	  * Delegates to ImageUtil.unbindDrawables.
	  */
	 public void unbindDrawables(View view) {
		 ImageUtil.unbindDrawables(view);
	 }

	 
	 /**
	  * Shows a non-cancelable dialog with one OK button; on dismissal, while testing is still
	  * locked, the instructions tile gets its button effect to point the user there.
	  */
	 public void ShowMessage(String msg) {		 					
		 final AlertDialog ad = new AlertDialog.Builder(this).create();  
		 ad.setCancelable(false);
		 ad.setMessage(msg);
		 
		 ad.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) {
				 dialog.dismiss();                      
			 }
			});
			ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					boolean testingUnlocked = homepageProgressUtil.getBool("TESTING_MODE_UNLOCKED_BOOL/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString());

					if(!testingUnlocked) {
						ImageUtil.ShowButtonEffect(getApplicationContext(),
								(RelativeLayout) findViewById(R.id.instructionsLayout), instructionsButton);
					}
				}
			});
			ad.show();  		 
	 }
	 
	 
	 
	 /**
	  * Plays the logo animation raw resource of the package from package_path; introPlayed is set
	  * before the start so the onStart that follows runs init.
	  */
	 public void LaunchIntro() {
		 Intent myIntent = new Intent(this, Video.class);
		    
		    String packagePath = getString(R.string.package_path);
		    myIntent.putExtra("rootpath", "");
		    myIntent.putExtra("path", "android.resource://" + packagePath + "/raw/logo_animation");
		    myIntent.putExtra("INTRO", "INTRO");
		    myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    introPlayed = true;
		    startActivityForResult(myIntent, 1);
	 }
	 
	 protected void UpsellTestingModePrompt() {
		 
	 }
	 
	 protected void onBuy() {
		 
	 }

	 /**
	  * Builds a custom rate dialog; "Rate" opens the market details page and stores the rated
	  * flag, "No, thanks" only stores the flag, and "Remind me later" only dismisses, so the
	  * dialog can appear again after a later credit or result code 7.
	  */
	 public void showRateDialog() {
		 String APP_TITLE;
         
         // The app name is looked up, but the title shown is always "our app".
         try {
        	 APP_TITLE = this.getString(this.getResources().getIdentifier(appNamePath, "string", this.getPackageName())).replace("_", " ");
         } catch (Resources.NotFoundException e) {
 			e.printStackTrace();
         	APP_TITLE = "our app";
 		} finally {
 			APP_TITLE = "our app";
 		}
         
         // The market id comes from the package_path string resource, not from getPackageName.
         String APP_PNAME = getString(R.string.package_path);
         
         final Dialog dialog = new Dialog(homepage.this);
         dialog.setTitle("Please rate our app!");
         dialog.setContentView(R.layout.app_rate_layout);
         TextView tv = (TextView)dialog.findViewById(R.id.app_rate_text);
         tv.setText("If you enjoy using "+APP_TITLE+", please take a moment to rate it. Thanks for your support!");
         Button rateButton = (Button)dialog.findViewById(R.id.app_rate_button);
         rateButton.setText("Rate "+APP_TITLE);
         rateButton.setOnClickListener(new OnClickListener() {
        	 public void onClick(View v) {
                 homepage.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                 dialog.dismiss();
                 
     			 homepageProgressUtil.setBool("HAS_RATED_APP/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), true);
        	 }
         });

         Button laterButton = (Button)dialog.findViewById(R.id.remind_later_button);
         laterButton.setText("Remind me later");
         laterButton.setOnClickListener(new OnClickListener(){
        	 @Override
        	 public void onClick(View v) {
        	     dialog.dismiss();
        	 }
         });
         
         Button refuseButton = (Button)dialog.findViewById(R.id.rate_refuse_button);
         refuseButton.setText("No, thanks");
         refuseButton.setOnClickListener(new OnClickListener(){
        	 @Override
        	 public void onClick(View v) {
     			 homepageProgressUtil.setBool("HAS_RATED_APP/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), true);

        		 dialog.dismiss();
        	 }
         });
         
         dialog.show();  
	 }
	 
	 
	 public void onPurchase() {
		
	 }
}
