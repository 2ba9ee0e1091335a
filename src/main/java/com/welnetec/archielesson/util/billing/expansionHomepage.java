/*
 * An Activity built on homepage that sells and unlocks a testing and certification mode through
 * in-app billing. Unless loaderHomepage is set, onCreate sets up its own IabHelper with
 * billingUtil's stored key and, once setup succeeds, switches to the credit-button layout if the
 * product is owned. testingClick either opens LessonLoader in testing mode or shows an upsell
 * dialog whose Buy button starts the purchase flow. A successful purchase rebuilds the credit
 * button, refreshes it and records the purchase in preferences. Credits are enabled only when the
 * best stored score reaches the accreditation percentage without a critical failure.
 */
package com.welnetec.archielesson.util.billing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetec.archielesson.LessonLoader;
import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.Global;
import com.welnetec.archielesson.util.ImageUtil;
import com.welnetec.archielesson.util.ScoreUtil;
import com.welnetec.archielesson.view.homepage.homepage;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;

import java.lang.ref.WeakReference;

public class expansionHomepage extends homepage {	
	// CONSTANT PRODUCT IDS
	private static final String purchaseID = "testing_certification_mode";
	private static final String testPurchaseID = "android.test.purchased";
	
	// private fields
	private IabHelper _helper;
	
	protected View homepageView;
	/**
	 * Set only by SetCreditButtonLayout; gates the credit-button work in setupButtons and
	 * updateButtonStatus.
	 */
	protected boolean hasCreditsButton = false;
	/**
	 * When true, onCreate skips billing setup, so _helper and getBillingHelper stay null.
	 */
	protected boolean loaderHomepage = false;

	protected WeakReference<ImageButton> creditsButton;
	protected WeakReference<TextView> CreditsText;
	/**
	 * Computed in updateButtonStatus and read by CourseCreditDialog to choose which dialog to
	 * show.
	 */
	boolean isCreditsEnabled = false;
		
	// ///////////////////////////////////////////////////////////////////////////
	// Initialization
	// ///////////////////////////////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		if(!loaderHomepage){
			// Uses whatever key billingUtil holds at this moment, so setPublicKey must run before
			// this activity is created.
			_helper = new IabHelper(this, billingUtil.getPublicKey());

			_helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	            public void onIabSetupFinished(IabResult result) {
	                if (result.isSuccess()) {
						// Runs only after a successful setup, because hasPurchasedProduct may
						// query inventory through this helper.
						checkProductPurchase();
	                } else {
	                    // Somehow the Purchasing System failed to setup.
	                	Log.d("IABv3", "Problem setting up In-app Billing: " + result);
	                }
	            }
	        });
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Runs on every start, pointing the instructions video at the expansion file and making
		// media loading use expansion files.
		INSTRUCTIONS_VIDEO_PATH = "expansion:instructions.mp4";
		Global.isUsingExpansionMedia = true;
	}

	@Override
	protected void init()
	{
		super.init();				
	}
	
	private void checkProductPurchase(){	
		if(billingUtil.hasPurchasedProduct(this,purchaseID)){
			SetCreditButtonLayout();
		}
	}	

	@Override
	protected void initializeHomepageView(){
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		// With attachToRoot true, inflate returns the content root itself, so homepageView is that
		// ViewGroup rather than the layout's own top view.
		homepageView = inflater.inflate(R.layout.homepage_course_credit, (ViewGroup) findViewById(android.R.id.content), true);

		localizeHomepageContent(homepageView);
	}
	
	// ///////////////////////////////////////////////////////////////////////////
	// Screen Calls
	// ///////////////////////////////////////////////////////////////////////////
	@Override
	protected void testingClick() 
	{	
		// True if the stored flag is set, or if the cached inventory holds the product.
		if(billingUtil.hasPurchasedProduct(this,purchaseID))
		{					
			// Closes any activity this one started with request code 1 before opening the lesson.
			finishActivity(1);
			Intent myIntent = new Intent(this, LessonLoader.class);
			myIntent.putExtra("path", parserPath);
			myIntent.putExtra("mode", "testing");
			// CLEAR_TOP removes activities above an existing LessonLoader instead of stacking
			// another one.
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(myIntent, 0);
		} else{
			UpsellTestingModePrompt();
		}
		
	}
	
	// ///////////////////////////////////////////////////////////////////////////
	// Other homepage methods
	// ///////////////////////////////////////////////////////////////////////////

	@Override
	protected void UpsellTestingModePrompt()
	{
		// let them know this is certifying mode, show the purchase button
		AlertDialog ad = new AlertDialog.Builder(this).create();
		String msg = "Purchase the testing and certification mode to be able to store and keep track of your current and best test results! Share and compare your test scores with your friends through Facebook and Twitter! And earn " + 
							getString(R.string.CECBEMSCreditHours) + " CEH/CEU " + getString(R.string.CECBEMSCreditType) +
							" continuing education credit hours with a valid certificate from CECBEMS for only " + getString(R.string.CECBEMSPurchasePrice) + "!";

		ad.setMessage(msg);
		
		String title = "Certification Mode - Get " +
							getString(R.string.CECBEMSCreditHours) + " Credit Hours of CEH/CEU " + 
							getString(R.string.CECBEMSCreditType) + "!";
		
		ad.setTitle(title);
		ad.setIcon(R.drawable.menu_icon_hint);
		ad.setButton(DialogInterface.BUTTON_POSITIVE, "Buy", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				onBuy();
			}
		});
		ad.setButton(DialogInterface.BUTTON_NEGATIVE, "No Thanks", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		ad.show();
	}

	@Override
	public void onBuy()
	{		
		submitPurchaseRequest();
	}
	
	private void submitPurchaseRequest() {		
		IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	            public void onIabPurchaseFinished(IabResult result, Purchase info) 
	            {
	                if (result.isFailure()) 
	                {
	                	// Failures whose text contains "Item Already Owned" are not logged, and
	                	// onPurchase is not called in this branch.
	                	if(!result.toString().contains("Item Already Owned"))
	                		Log.d("IABv3", "Error occurred during purchase: " + result);
	                } else 
	                {
	                    onPurchase();
	                }

	            }
	        };
		
		// 2112 is the request code this purchase flow is launched with.
		_helper.launchPurchaseFlow(this, purchaseID, 2112, mPurchaseFinishedListener);
	}
	
	@Override
	protected void updateButtonStatus()
	{	
		super.updateButtonStatus();
		
		if(hasCreditsButton) {
			ScoreUtil.updateCurrentScores();
			Log.d("expansionHomepage", "Best score percentage: " + ScoreUtil.getInt("BEST_SCORE_PCT"));
				
			// For example, an acredationTestPCT of 84.6 rounds to 85: a best score of 85 with no
			// critical failure enables credits, while 84 does not.
			if(ScoreUtil.getInt("BEST_SCORE_PCT") >= Math.round(homepageProgressUtil.acredationTestPCT) && !ScoreUtil.getBool("BEST_SCORE_HAS_CRITICAL_FAIL"))
			{
				isCreditsEnabled = true;
			}
			else
			{
				isCreditsEnabled = false;
			}
			
			// The listener is replaced on each status update; it closes the fragment menu before
			// showing the credit dialog.
			creditsButton.get().setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					removeFragmentMenu();
					
					CourseCreditDialog();						
				}
			});
		}
	}
	
	@Override
	protected void CourseCreditDialog() {		
		if(isCreditsEnabled) {
			super.CourseCreditDialog();
		} else {
			// Builds an explanation that includes the current best percentage, for example
			// "...Your current High Score is:72".
			String msg = "You must achieve a score of at least 85% with no critical task failures in Testing mode to recieve your CEH credit hrs. Your current High Score is:" + ScoreUtil.getInt("BEST_SCORE_PCT");

			if(ScoreUtil.getBool("BEST_SCORE_HAS_CRITICAL_FAIL")){
				msg += " with a critical task failure.";
			}

			AlertDialog ad = new AlertDialog.Builder(this).create();
			// Not cancelable, so only the OK button closes it.
			ad.setCancelable(false);
			ad.setMessage(msg);
			ad.setButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();	
				}
			});
			 ad.show(); 
		}
	}
	
	protected void SetCreditButtonLayout(){
		hasCreditsButton = true;
		
		// the layout may lack the newsWebView id field
		try {
			// NoSuchFieldError is caught for a generated R class that has no newsWebView id.
			newsWebView = (ImageView) findViewById(R.id.newsWebView);
			if(newsWebView != null)
				newsWebView.setVisibility(View.INVISIBLE);
			
			newsFeedPresent = true;	
		} catch (NoSuchFieldError e) {
			newsFeedPresent = false;
		}
		
		// This second lookup sets the final newsFeedPresent, which is true only when the view
		// exists in the current layout.
		if(findViewById(R.id.newsWebView) != null)
		{			
			newsWebView = (ImageView) findViewById(R.id.newsWebView);
			newsWebView.setVisibility(View.INVISIBLE);
			
			newsFeedPresent = true;
		} else
			newsFeedPresent = false;
		
		DebugShowVersion();
	}

	@Override
	protected void setupButtons()
	{
		super.setupButtons();
		
		if(hasCreditsButton) {
			// Only bound after SetCreditButtonLayout has set hasCreditsButton; both references are
			// cleared in cleanup.
			creditsButton = new WeakReference<ImageButton>((ImageButton)findViewById(R.id.CreditButton));
			CreditsText = new WeakReference<TextView>((TextView) findViewById(R.id.CreditsTextView));
		}
	}
	
	@Override
	public void onPurchase() {
		// The order matters: the flag must be set before setupButtons binds the credit views, and
		// those views must be bound before updateButtonStatus dereferences creditsButton.
		SetCreditButtonLayout();
		setupButtons();
		updateButtonStatus();
		
		// Works only if purchaseStorage was already loaded, as happens in testingClick through
		// hasPurchasedProduct.
		billingUtil.setTestingModePurchased();
	}
	
	/**
	 * Read by billingUtil.hasPurchasedProduct through a cast of the activity.
	 */
	public IabHelper getBillingHelper(){
		return _helper;
	}
	
	@Override
	public void onStop() {
	    super.onStop();
		// Runs on every stop, so the credit views must be rebound through setupButtons before
		// updateButtonStatus can use them again.
		cleanup();		
	}
	
	@Override
	protected void cleanup(){
		super.cleanup();

		if(creditsButton != null) {
			// Releases the button's image before dropping the reference.
			ImageUtil.ReleaseImageView(creditsButton.get());
			creditsButton = null;
		}
		
		if(homepageView != null) 
			ImageUtil.unbindDrawables(homepageView);	
		
		CreditsText = null;
	}
}
