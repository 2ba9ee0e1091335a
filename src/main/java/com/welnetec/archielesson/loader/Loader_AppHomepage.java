/*
 * Runs the lesson homepage that a loader launches. On top of the inherited homepage it adds in-app
 * purchase gating, a server lookup of the best score, and course-credit certificate requests.
 * onStart reads the project, package, parser path, user id, module name and origin from the
 * launching intent, and in the single-remote build it also sets up the billing helper. Testing
 * mode and the credit button both check the certificate data's "hasTesting" flag. After that
 * check, the single-remote build relies on the purchase and on local scores, while the other build
 * asks the server through RetrieveScoreTask. Finished instructions and training runs are reported
 * from onActivityResult, and a sent certificate is followed by a testing-complete report and a
 * success dialog. On stop, cleanup cancels the score and progress tasks, and a cancelled score
 * lookup is retried on the next start.
 */
package com.welnetec.archielesson.loader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.welnetec.archielesson.LessonLoader;
import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.Global;
import com.welnetec.archielesson.util.ScoreUtil;
import com.welnetec.archielesson.util.VideoUtil;
import com.welnetec.archielesson.util.billing.IabHelper;
import com.welnetec.archielesson.util.billing.IabResult;
import com.welnetec.archielesson.util.billing.Purchase;
import com.welnetec.archielesson.util.billing.billingUtil;
import com.welnetec.archielesson.util.billing.expansionHomepage;
import com.welnetec.archielesson.view.groupMode.GroupModeUserPreferencesUtil;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;
import com.welnetec.archielesson.view.score.LoaderScoreTotals;
import com.welnetec.archielesson.view.score.scoreTotals;
import com.welnetec.archielesson.view.survey.SurveyBasicData;
import com.welnetec.archielesson.view.survey.SurveyFreeResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class Loader_AppHomepage extends expansionHomepage{

	/**
	 * Only submitCourseCreditCertificate sets this task, and cleanup leaves it running.
	 */
	private GenerateCertificateTask certificateTask;
	private InstructionsCompleteTask instructionsTask;
	private TrainingCompleteTask trainingTask;
	private TestingCompleteTask testingTask;
	/**
	 * Comes from the intent's "userId" extra, or is empty when that extra is absent. It is posted
	 * as the user field of the progress requests and as the "userEmail" field of the certificate
	 * request.
	 */
	private String userId;
	private String appName;
	private String origin;
	private RetrieveScoreTask retrieveTask;
	/**
	 * Set when cleanup cancels an unfinished score lookup, so that the next onStart clears it and
	 * runs retrieveDBBestScore once more.
	 */
	private boolean retrievePending = false;
	private static final String testPurchaseID = "android.test.purchased";

	/**
	 * onStart replaces this on every start with the certificate data's "googlePath" plus
	 * ".testing_mode", so this initial value holds only until the first start.
	 */
	protected String purchaseID = "testing_certification_mode"; 

	/**
	 * Created only in the single-remote build, and only once per activity instance.
	 * onActivityResult and submitPurchaseRequest call it.
	 */
	protected IabHelper _helper;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate, so any inherited onCreate code that reads the flag already
		// sees true.
		loaderHomepage=true;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The null check stops repeated starts from building a second helper. A failed setup is
		// only logged, and the helper stays assigned.
		if(Global.singleRemoteVersion && _helper == null) {
			_helper = new IabHelper(this, getString(R.string.basePublicKey));
			_helper.startSetup(new
					IabHelper.OnIabSetupFinishedListener() 
			{
						public void onIabSetupFinished(IabResult result) 
						{
							if (!result.isSuccess()) 
							{
								Log.d("IABv3", "Problem setting up In-app Billing: " + result);
							}
						}
					});
		}

		// For example, a googlePath of "a.b" gives the product ID "a.b.testing_mode", which
		// testingClick and the purchase flow both use.
		purchaseID = Global.getCertificateData("googlePath") +".testing_mode";
		//end purchase in app initialization //
		Global.isUsingExpansionMedia = false;

		Global.projectName = getIntent().getStringExtra("project");
		Global.packageName = getIntent().getStringExtra("package");
		parserPath = getIntent().getStringExtra("parserPath");

		String packagePath = getString(R.string.package_path);
		// Keeps everything up to and including the last dot, so "a.b.c" gives "a.b.". With no dot,
		// lastIndexOf returns -1 and the prefix is empty. The module's own package name is then
		// appended to form the URI of its raw "instructions" video.
		String packagePrefix = packagePath.substring(0,packagePath.lastIndexOf(".")+1);

		INSTRUCTIONS_VIDEO_PATH = "android.resource://"+packagePrefix+Global.packageName+"/raw/instructions";

		INSTRUCTIONS_VIDEO_PATH = VideoUtil.checkForSDCardVideoURL(INSTRUCTIONS_VIDEO_PATH);   

		// Missing extras fall back to empty strings, so the requests below post empty fields
		// rather than null ones.
		if(getIntent().hasExtra("userId")) userId = getIntent().getExtras().getString("userId");
		else userId = "";
		if(getIntent().hasExtra("modName")) appName = getIntent().getExtras().getString("modName");
		else appName = "";

		// Stored in the group-mode preferences on each start, even when empty.
		GroupModeUserPreferencesUtil.setAppName(appName);

		if(getIntent().hasExtra("origin")) origin = getIntent().getExtras().getString("origin");
		else origin = "";

		super.SetCreditButtonLayout();

		// Resumes a score lookup that cleanup cancelled during the last stop. The flag is cleared
		// first, so the retry happens only once.
		if(retrievePending) {
			retrievePending = false;
			retrieveDBBestScore();
		}

	} 

	protected void setupButtons()
	{
		super.setupButtons();
		// Both branches add the menu fragment under tag "f1" to MenuFragmentLayout, show it and
		// hide the options button. They differ only in whether the fragment is newly built or is
		// the one the manager already holds.
		optionsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				FragmentManager fm=getSupportFragmentManager();
				Fragment mFragment1=fm.findFragmentByTag("f1");

				if(mFragment1==null)
				{
					FragmentTransaction ft=fm.beginTransaction();
					mFragment1=new LoaderAppHomepageMenuFragment();
					ft.add(R.id.MenuFragmentLayout, mFragment1,"f1");
					ft.attach(mFragment1);
					ft.show(mFragment1);
					Loader_AppHomepage.this.optionsButton.setVisibility(View.INVISIBLE);
					ft.commit();
				}
				else
				{
					FragmentTransaction ft=fm.beginTransaction();
					ft.add(R.id.MenuFragmentLayout,mFragment1,"f1");
					ft.attach(mFragment1);
					ft.show(mFragment1);
					Loader_AppHomepage.this.optionsButton.setVisibility(View.INVISIBLE);
					ft.commit();
				}

				RelativeLayout homepageLayout = (RelativeLayout) findViewById(R.id.homepageLayout);
				hideRSSNews();

				// After the menu opens, a tap anywhere on the homepage layout runs the inherited
				// closeMenuClickListener.
				homepageLayout.setOnClickListener(closeMenuClickListener);
			}  
		}
				);
	}

	@Override
	protected void instructionsClick()
	{
		super.instructionsClick();
	}

	@Override
	protected void trainingClick()
	{
		super.trainingClick();
	}

	@Override
	protected void testingClick()
	{
		// An empty "hasTesting" value counts as true, so modules without that entry still offer
		// testing; any other value shows the not-available notice.
		if(Global.getCertificateData("hasTesting").equals("true") || Global.getCertificateData("hasTesting").equals("")) {
			if(Global.singleRemoteVersion) {
				// finishActivity(1) closes the score screen that ScoreClick starts with request
				// code 1, if one is open. Only the non-single-remote launch forwards origin.
				if(billingUtil.hasPurchasedProduct(this, purchaseID)) {
					finishActivity(1);
					Intent myIntent = new Intent(this, LessonLoader.class);
					myIntent.putExtra("path",parserPath);
					myIntent.putExtra("mode", "testing");
					myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(myIntent,0);
				} else {
					UpsellTestingModePrompt();
				}
			} else {
				finishActivity(1);
				Intent myIntent = new Intent(this, LessonLoader.class);
				myIntent.putExtra("path",parserPath);
				myIntent.putExtra("mode", "testing");
				myIntent.putExtra("origin",origin);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(myIntent,0);
			}
			
		} else {
			String msg = "Sorry, CECBEMS Testing Mode is not available in this module.";
			AlertDialog ad = new AlertDialog.Builder(this).create();  
			ad.setCancelable(false); // This blocks the 'BACK' button  
			ad.setMessage(msg);  
			ad.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int which) {  
					dialog.dismiss();                      
				}  
			});  
			ad.show();  
		}
	}

	@Override
	protected void UpsellTestingModePrompt()
	{
		AlertDialog ad = new AlertDialog.Builder(this).create();  
		// The credit hours, credit type and price all come from string resources, so the text
		// follows whatever the build defines.
		String msg = "Purchase the testing and certification mode to be able to store and keep track of your current and best test results! " +
				"Share and compare your test scores with your friends through Facebook and Twitter! " +
				"And earn " + getString(R.string.CECBEMSCreditHours) + " CEH/CEU " + getString(R.string.CECBEMSCreditType) + " continuing education credit hours " +
				"with a valid certificate from CECBEMS for only " + getString(R.string.CECBEMSPurchasePrice) + "!";
		ad.setMessage(msg);  

		String title = "Certification Mode - Get " + getString(R.string.CECBEMSCreditHours) + " Credit Hours of CEH/CEU " + getString(R.string.CECBEMSCreditType) + "!";
		ad.setTitle(title);

		ad.setIcon(R.drawable.menu_icon_hint);
		// Buy goes through onBuy to submitPurchaseRequest; No Thanks only closes the prompt.
		ad.setButton(DialogInterface.BUTTON_POSITIVE, "Buy", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {  
				dialog.dismiss();  
				onBuy();
			}  

		});  
		ad.setButton(DialogInterface.BUTTON_NEGATIVE, "No Thanks", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {  
				dialog.dismiss();                      
			}  
		});
		ad.show();
	}

	public void onBuy()
	{
		submitPurchaseRequest();
	}

	/**
	 * Runs after a successful purchase. It rebuilds the credit button layout, the buttons and
	 * their states, then records testing mode as purchased through billingUtil.
	 */
	public void onPurchase()
	{
		SetCreditButtonLayout();
		setupButtons();
		updateButtonStatus();
		billingUtil.setTestingModePurchased();
	}

	/**
	 * Returns null in the non-single-remote build, where onStart never creates the helper.
	 */
	public IabHelper getBillingHelper() {
		return _helper;
	}


	private void submitPurchaseRequest() {

		// Any failure, including an already-owned item, is only logged, so onPurchase runs only on
		// success.
		IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase info) {
				if(result.isFailure()) {
					if(result.toString().contains("Item Already Owned")) {
						Log.d("IABHelper","Purchase ID already owned: " + purchaseID);
						Log.d("IABHelper", "Failed purchase result: " + result);
					} else Log.d("IABv3", "Error occurred during purchase: " + result);
				} else {
					onPurchase();
				}

			}
		};

		// Request code 2112 tags the flow, and the result returns through onActivityResult, which
		// hands it to _helper first.
		_helper.launchPurchaseFlow(this, purchaseID, 2112, purchaseFinishedListener);    		
	}

	protected void creditButtonClick() {
		// Closes the options menu before any dialog opens.
		removeFragmentMenu();

		if(Global.getCertificateData("hasTesting").equals("true") || Global.getCertificateData("hasTesting").equals("")) {
		if(Global.singleRemoteVersion) {
			// In the single-remote build without a credits button, the click does nothing.
			if(hasCreditsButton) {
				ScoreUtil score = new ScoreUtil(getApplicationContext());
				score.updateCurrentScores();

				// Example: a threshold of 84.6 rounds to 85, so a best score of 85 with no
				// critical fail opens the credit dialog, while 84 gets the insufficient-score
				// notice.
				if (ScoreUtil.getInt("BEST_SCORE_PCT")>=Math.round(homepageProgressUtil.acredationTestPCT) && !ScoreUtil.getBool("BEST_SCORE_HAS_CRITICAL_FAIL")) { 
					CourseCreditDialog();
				} else {		            
					insufficientScoreDialog();
				}
			}
		} else {
			// The other build asks the server instead, and RetrieveScoreTask.onPostExecute picks
			// the dialog.
			retrieveDBBestScore();
		}
		} else {
			String msg = "Sorry, CECBEMS Course Credit is not available for this module";  
			AlertDialog ad = new AlertDialog.Builder(this).create();  
			ad.setCancelable(false); // This blocks the 'BACK' button  
			ad.setMessage(msg);  
			ad.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int which) {  
					dialog.dismiss();                      
				}  
			});  
			ad.show();  
		}
	}

	protected void retrieveDBBestScore() {

		retrieveTask=null;
		retrieveTask=new RetrieveScoreTask();
		// Posts the group-mode username and the stored "APP_NAME_STRING". The old task reference
		// is replaced, not cancelled.
		retrieveTask.execute("https://www.lessonserver.example/accreditation/CECBEMS/groups/appRequests/scoreForUserApp.php",
				GroupModeUserPreferencesUtil.getUsernameString(),
				GroupModeUserPreferencesUtil.getString("APP_NAME_STRING"));
	}

	@Override
	protected void CourseCreditDialog()
	{
		// Built up front, but used only by the first-time OK in the single-remote build.
		final Intent myIntent = new Intent(this,SurveyBasicData.class);
		String msg;

		// The key joins package name and username, so each user gets one first-time prompt per
		// module. Once CourseCreditRecievedDialog sets the key, the resend branch shows instead.
		if(!homepageProgressUtil.getBool("HAS_RECIEVED_CREDIT_HOURS/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString())) {

			msg = "You have scored above the threshold of:85.0 so you are now eligible to receive CESBEMS continuing education credit hours. In order to receive certification of your credit hours, you must complete the accreditation forms. Would you like to receive your credit hours now?";
			AlertDialog ad = new AlertDialog.Builder(this).create();  
			ad.setCancelable(false); // This blocks the 'BACK' button  
			ad.setMessage(msg);  
			ad.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int which){
					dialog.dismiss();

					if(Global.singleRemoteVersion) {
						// Request code 0. The survey flow is expected to finish with result code
						// 4, which onActivityResult turns into the received-credit dialog.
						startActivityForResult(myIntent, 0);
					} else submitCourseCreditCertificate();
				} 
			});
			ad.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int which) {  
					dialog.dismiss();                      
				}  
			});
			ad.show();

		} else {
			msg = "It appears you have already submitted your class credit request, do you need the certificate resent?";
			AlertDialog ad = new AlertDialog.Builder(this).create();  
			ad.setCancelable(false); // This blocks the 'BACK' button  
			ad.setMessage(msg);  
			ad.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int which){
					dialog.dismiss();

					if(Global.singleRemoteVersion) {
						// The single-remote build resends through SurveyFreeResponse, while the
						// other build simply posts a new certificate request.
						SurveyFreeResponse.ResendCertificate(getApplicationContext()); 
					} else submitCourseCreditCertificate();
				} 
			});
			ad.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int which) {  
					dialog.dismiss();                      
				}  
			});
			ad.show();
		}
	}

	/**
	 * Shown when the best score is below the threshold, or, for local scores, when it has a
	 * critical fail.
	 */
	protected void insufficientScoreDialog() {
		String msg = "You must first score a minimum of:85.0 in order to be eligible to receive CESBEMS continuing education credit hours.  Please enter testing mode before attempting to submit a certificate.";

		AlertDialog ad = new AlertDialog.Builder(this).create();  
		ad.setCancelable(false); // This blocks the 'BACK' button  
		ad.setMessage(msg); 
		ad.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {  
				dialog.dismiss();                      
			}  
		});  
		ad.show(); 
	}

	//Shows informational dialog that alerts user their certficate has been sent.
	private void CourseCreditRecievedDialog() {
		// Sets the received flag before showing the message, so later credit clicks by this user
		// on this module offer a resend.
		homepageProgressUtil.setBool("HAS_RECIEVED_CREDIT_HOURS/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString(), true);

		AlertDialog ad = new AlertDialog.Builder(this).create();  
		ad.setCancelable(false); // This blocks the 'BACK' button  
		ad.setMessage("Your certification for course credit should be in your email inbox. If you have not recieved your credit certification within 24 hours please contact info@lessonserver.example");  
		ad.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {  
				dialog.dismiss(); 
				// Unless the user has already rated the app, the rate dialog follows one second
				// after OK. It is posted through a Handler on the thread running this click.
				if(!homepageProgressUtil.getBoolDefault("HAS_RATED_APP/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString(), false)) {  
					Handler rateHandler = new Handler();
					Runnable rateTask = new Runnable() {
						public void run()
						{
							showRateDialog();
						}};

						rateHandler.postDelayed(rateTask, 1000);

				}
			}  
		});  
		ad.show();  
	}

	/**
	 * Shown by TestingCompleteTask once a certificate request has been posted and reported.
	 */
	protected void certificateSentDialog() {
		String msg = "Success!  Your certification for CESBEMS continuing education credit hours should arrive in your email shortly.";

		AlertDialog ad = new AlertDialog.Builder(this).create();  
		ad.setCancelable(false); // This blocks the 'BACK' button  
		ad.setMessage(msg);  
		ad.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {  
				dialog.dismiss();                      
			}  
		});  
		ad.show();  
	}


	protected void submitCourseCreditCertificate()
	{
		certificateTask=new GenerateCertificateTask();

		String courseName = Global.getCertificateData("courseName");
		String courseNumber = Global.getCertificateData("courseNumber");
		String unitHours = Global.getCertificateData("unitHours");
		String courseType = Global.getCertificateData("scoreType");

		// Parameter order matters: GenerateCertificateTask reads the URL, then user, course name,
		// number, units and type, from params 0 to 5.
		certificateTask.execute("https://www.lessonserver.example/accreditation/CECBEMS/generateCertificate.php",userId,courseName,courseNumber,unitHours,courseType);
	}

	public void ShowHelp()
	{
		// The single-remote text looks up the app name through the appNamePath string resource and
		// turns underscores into spaces. If the resource is missing, NotFoundException is caught
		// and printed, and no help appears.
		try {
			if(Global.singleRemoteVersion) {
				ShowMessage("Welcome to the " + getString(getResources().getIdentifier(this.appNamePath,"string", getPackageName())).replace("_", " ") + " Program. Start by viewing the instructions video on how to perform " +
						"the procedure. Then practice the tasks in the training mode. Don't forget to purchase Testing and Credit mode to receive "
						+ Global.getCertificateData("unitHours") + " CEH " + Global.getCertificateData("scoreType") + " continuing education credit hours with a valid certificate from CECBEMS for only " + getString(R.string.CECBEMSPurchasePrice) + "!" +
						"\n\nNOTE!  In order to receive CEH credit hours an additional charge of: " + getString(R.string.CECBEMSPurchasePrice) + " must be made as an in-app purchase.  " +
						"Users who do not purchase the CEH and testing mode may view the instructional video and training mode but will not be participating in a CECBEMS accredited course and will not receive CEH credit hours.");	
			} else
				ShowMessage("Welcome to the " + getString(R.string.app_name).replace("_", " ") + " Program. Start by viewing the instructions video on how to perform " +
						"the procedure. Then practice the tasks in the training mode.  Once you have completed training mode, users with a CEH subscription can access testing mode to receive CEH credit for this module.");
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	//================================================================================
	//!Open Score Activity with app specific settings
	//================================================================================
	public void ScoreClick()
	{
		// Both builds set isMusicCotinuingIntoNextActivity before leaving and use request code 1.
		// Only the score activity class differs.
		if(Global.singleRemoteVersion) {
			isMusicCotinuingIntoNextActivity = true;
			Intent myIntent = new Intent(this, scoreTotals.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(myIntent,1);
		} else {
			isMusicCotinuingIntoNextActivity = true;
			Intent myIntent = new Intent(this, LoaderScoreTotals.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(myIntent,1);
		}
	}

	protected void updateButtonStatus()
	{
		super.updateButtonStatus();		
		// Replaces the click listener set by super.updateButtonStatus with creditButtonClick.
		if(this.hasCreditsButton)
			this.creditsButton.get().setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					creditButtonClick();
				}
			});
	}

	protected void launchInstructionsCompleteTask()
	{
		instructionsTask=null;
		instructionsTask=new InstructionsCompleteTask();
		// Reports finished instructions for this user and module; the task only logs the reply.
		instructionsTask.execute("https://www.lessonserver.example/accreditation/CECBEMS/groups/appRequests/setInstructionsCompletedForUserApp.php",userId,appName);

	}

	protected void launchTrainingCompleteTask()
	{
		trainingTask=null;
		trainingTask=new TrainingCompleteTask();
		trainingTask.execute("https://www.lessonserver.example/accreditation/CECBEMS/groups/appRequests/setTrainingCompletedForUserApp.php",userId,appName);
	}

	protected void launchTestingCompleteTask()
	{
		testingTask=null;
		testingTask=new TestingCompleteTask();
		// Runs only after a certificate POST returned HTTP 200. Its completion shows
		// certificateSentDialog.
		testingTask.execute("https://www.lessonserver.example/accreditation/CECBEMS/groups/appRequests/setCourseCreditCompletedForUserApp.php",userId,appName);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The extras decide which report goes out. "INSTRUCTIONS" reports instructions, and a
		// "mode" of "training" reports training. Testing sends nothing here, because its report
		// follows a certificate instead.
		if(data!=null) {			
			if(data.hasExtra("INSTRUCTIONS")) {
				launchInstructionsCompleteTask(); 
			} else if(data.hasExtra("mode")) {
				if(data.getExtras().getString("mode").equals("training"))
					launchTrainingCompleteTask();
				else if(data.getExtras().getString("mode").equals("testing")) {
					// no action for testing mode here
				}
			}
		}
		if(Global.singleRemoteVersion) {
			// In the single-remote build, every result goes first to the billing helper, and the
			// superclass sees only the results the helper does not claim. The other build forwards
			// only results that carry a "username" extra.
			if (!_helper.handleActivityResult(requestCode,resultCode, data)){		//passing all to the IabHelper to handle all Google purchase error handling logic and responses
				super.onActivityResult(requestCode, resultCode, data);     
			}

		} else if(data!=null && data.hasExtra("username")) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		// Checked in both builds, even when data is null. Result code 4 sets the received flag and
		// shows the received-credit dialog.
		if(resultCode == 4)   {
			CourseCreditRecievedDialog();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Runs after super.onStop, so background work stops whenever the activity leaves the
		// screen.
		cleanup();
	}

	protected void cleanup()
	{
		super.cleanup();
		if (retrieveTask!= null) {
			// Only an unfinished score lookup is flagged for retry; a finished one is just
			// dropped. The three progress tasks are cancelled with no retry.
			if (retrieveTask.getStatus() != AsyncTask.Status.FINISHED) {
				retrieveTask.cancel(true);
				retrievePending = true;
			}
			retrieveTask=null;
		}

		if (instructionsTask!= null) {
			instructionsTask.cancel(true); 
			instructionsTask=null;
		}

		if (trainingTask!= null) {
			trainingTask.cancel(true); 
			trainingTask=null;
		}

		if (testingTask!= null) {
			testingTask.cancel(true); 
			testingTask=null;
		}
	}

	/**
	 * Returns "1" only when the POST got HTTP 200. Any other status or any exception leaves
	 * sentFlag empty, and onPostExecute reads only that flag.
	 */
	private class GenerateCertificateTask extends AsyncTask<String, String, String> {

		HttpResponse response;
		String result=null;
		String sentFlag="";

		@Override
		protected String doInBackground(String... params) {

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(params[0]);
			

			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("userEmail",params[1]));
				nameValuePairs.add(new BasicNameValuePair("courseName",params[2]));
				nameValuePairs.add(new BasicNameValuePair("courseNo",params[3]));
				nameValuePairs.add(new BasicNameValuePair("units",params[4]));
				nameValuePairs.add(new BasicNameValuePair("type",params[5]));
				
				// The five fields are sent as a URL-encoded form body.
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request                
				response = httpClient.execute(httpPost);
				StatusLine statusLine = response.getStatusLine();

				if(statusLine.getStatusCode() == HttpStatus.SC_OK){
					result = EntityUtils.toString(response.getEntity());
					sentFlag="1";
				}   

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Shutting down the connection manager in finally releases the client's
				// connections on success and on every caught exception.
				httpClient.getConnectionManager().shutdown();
			}
			return sentFlag;
		}

		protected void onPostExecute(String result)
		{
			// Success chains the testing-complete report. A failure message is skipped when the
			// activity is finishing.
			if("1".equals(result))
				launchTestingCompleteTask();
			else if(!isFinishing())
				ShowMessage("Your certificate request could not be sent. Please check your connection and try again.");
		}
	}

	/**
	 * Posts userID and appName. Returns the UTF-8 body on HTTP 200 and an empty string otherwise,
	 * and onPostExecute only logs it.
	 */
	private class InstructionsCompleteTask extends AsyncTask<String, String, String> {

		HttpResponse response;
		byte[] result=null;
		String responseText="";

		@Override
		protected String doInBackground(String... params) {

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(params[0]);

			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("userID",params[1]));
				nameValuePairs.add(new BasicNameValuePair("appName",params[2]));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				response = httpClient.execute(httpPost);

				StatusLine statusLine = response.getStatusLine();

				if(statusLine.getStatusCode() == HttpStatus.SC_OK){
					result = EntityUtils.toByteArray(response.getEntity());
					responseText = new String(result, "UTF-8");
				}   

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return responseText;
		}

		protected void onPostExecute(String result)
		{
			Log.d("LoaderAppHomepage", "Receiving activity result from instructions video: " + result);
		}
	}

	/**
	 * Posts userID and appName, and returns the UTF-8 body on HTTP 200. A non-200 status or any
	 * exception returns an empty string.
	 */
	private class RetrieveScoreTask extends AsyncTask<String, String, String> {

		HttpResponse response;
		byte[] result=null;
		String resultString="";

		@Override
		protected String doInBackground(String... params) {

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(params[0]);
			
			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("userID",params[1]));
				nameValuePairs.add(new BasicNameValuePair("appName",params[2]));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				response = httpClient.execute(httpPost);
				StatusLine statusLine = response.getStatusLine();

				if(statusLine.getStatusCode() == HttpStatus.SC_OK){
					result = EntityUtils.toByteArray(response.getEntity());
					resultString = new String(result, "UTF-8");
				}  

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return resultString;
		}

		protected void onPostExecute(String result)
		{
			// An empty reply covers a non-200 status, an exception and a truly empty body alike.
			if(result.length()==0) {
				ShowMessage("Your score could not be retrieved. Please check your connection and try again.");
				return;
			}
			int resultInt = -1;
			try {
				// Spaces are stripped before both parses. A reply that is not an integer leaves
				// resultInt at -1 and sends control to the float branch.
				resultInt = Integer.parseInt(result.replace(" ",""));
			} catch (NumberFormatException e) {
			}

			float resultFloat = -1;
			try {
				resultFloat = Float.parseFloat(result.replace(" ",""));
			} catch (NumberFormatException e) {
			}

			if(resultInt>-1) {
				// Integer replies are compared with the threshold truncated by intValue. With a
				// threshold of 85.9, a reply of "85" qualifies and "84" does not.
				if(resultInt>=Float.valueOf(homepageProgressUtil.acredationTestPCT).intValue())
					CourseCreditDialog();
				else 
					insufficientScoreDialog();
			} else if(Float.compare(resultFloat,Float.valueOf(homepageProgressUtil.acredationTestPCT))>=0) {
				// A decimal reply such as "85.5" is compared with the full threshold. A reply that
				// parses as neither number leaves -1 here and gets the insufficient-score dialog
				// for any threshold above -1.
				CourseCreditDialog();
			} else {
				insufficientScoreDialog();
			}
		}
	}

	/**
	 * Posts userID and appName. onPostExecute logs the reply and shows certificateSentDialog
	 * whatever the server returned, skipping the dialog only when the activity is finishing.
	 */
	private class TestingCompleteTask extends AsyncTask<String, String, String> {

		HttpResponse response;
		byte[] result=null;
		String responseText="";

		@Override
		protected String doInBackground(String... params) {

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(params[0]);
			HttpGet httpGet = new HttpGet(params[0]);
			
			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("userID",params[1]));
				nameValuePairs.add(new BasicNameValuePair("appName",params[2]));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				response = httpClient.execute(httpPost);

				StatusLine statusLine = response.getStatusLine();

				if(statusLine.getStatusCode() == HttpStatus.SC_OK){
					result = EntityUtils.toByteArray(response.getEntity());
					responseText = new String(result, "UTF-8");
				}  

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return responseText;
		}

		protected void onPostExecute(String result)
		{
			
			Log.d("LoaderAppHomepage", "Receiving activity result from testing mode: " + result);
			if(!isFinishing())
				certificateSentDialog();
		}
	}

	/**
	 * Posts userID and appName after a training run. The UTF-8 body on HTTP 200, or an empty
	 * string otherwise, is only logged.
	 */
	private class TrainingCompleteTask extends AsyncTask<String, String, String> {

		HttpResponse response;
		byte[] result=null;
		String responseText="";

		@Override
		protected String doInBackground(String... params) {

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(params[0]);

			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("userID",params[1]));
				nameValuePairs.add(new BasicNameValuePair("appName",params[2]));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				response = httpClient.execute(httpPost);

				StatusLine statusLine = response.getStatusLine();

				if(statusLine.getStatusCode() == HttpStatus.SC_OK){
					result = EntityUtils.toByteArray(response.getEntity());
					responseText = new String(result, "UTF-8");
				}  

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return responseText;
		}

		protected void onPostExecute(String result)
		{
			Log.d("LoaderAppHomepage", "Receiving activity result from training mode: " + result);
		}
	}
}
