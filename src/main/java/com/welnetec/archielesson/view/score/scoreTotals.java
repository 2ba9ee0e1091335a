/*
 * Shows the user's best and current test scores, times, attempt count and critical-fail markers
 * read from ScoreUtil, and lets the user open the detail lists or return to the caller. onCreate
 * and onResume both inflate the score_total layout, bind its views into static fields through
 * setupInterface, and only then fill them through UpdateTotalScores. The sharing prompts chain
 * into each other: cancelling the Facebook prompt opens the Twitter prompt, and so does a
 * completed Facebook post. The Twitter prompt either starts a browser-based OAuth request-token
 * flow or finishes the activity. The static view fields are shared across instances, and onDestroy
 * clears them only when they belong to the destroyed instance.
 */
package com.welnetec.archielesson.view.score;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.social.facebook.DialogError;
import com.welnetec.archielesson.social.facebook.Facebook;
import com.welnetec.archielesson.social.facebook.Facebook.DialogListener;
import com.welnetec.archielesson.social.facebook.FacebookError;
import com.welnetec.archielesson.util.ScoreUtil;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class scoreTotals extends Activity {

    
    /**
     * Views are static, so every instance of this activity shares them; setupInterface rebinds
     * them to the current layout and onDestroy nulls them.
     */
    protected static TextView _bestGradeText;
    protected static TextView _bestTimeText;
    protected static TextView _currentGradeText;
    protected static TextView _currentTimeText;
    protected static TextView _numAttemptsText;
    protected static TextView _criticalFailCurrent;
    protected static TextView _criticalFailBest;
    protected static Button currentDetailsViewButton;
    protected static Button bestDetailsViewButton;
    protected static Button doneButton;
    /**
     * Created once, with the application context, the first time UpdateTotalScores runs; the score
     * reads that follow go through ScoreUtil's static methods.
     */
    protected static ScoreUtil myScoreUtil; 
    /**
     * Built anew in FacebookLogIn each time the Facebook prompt is accepted; the authorize
     * callback reads its access token back from it.
     */
    Facebook facebook;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so the no-title
        // and fullscreen setup must come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.score_total);
        init();
	}

	/**
	 * The views must be bound before they are filled; swapping these two calls would write into
	 * null or stale static views.
	 */
	protected void init(){
		setupInterface();
		UpdateTotalScores();
	}
	
	/**
	 * onResume also runs right after onCreate, so on first launch the layout is inflated and
	 * filled twice; on a return from a details screen it re-reads ScoreUtil.
	 */
	public void onResume(){
		super.onResume();
		// Inflating again replaces the whole view hierarchy, so setupInterface must follow to
		// point the static fields at the new views.
		setContentView(R.layout.score_total);
		setupInterface();
		UpdateTotalScores();
	}
	
	/**
	 * Refreshes ScoreUtil's current values, then copies the stored best and current percentages,
	 * times, attempt count and critical-fail flags into the views; for example a stored
	 * CURRENT_SCORE_PCT of 85 shows as "85%".
	 */
	protected void UpdateTotalScores(){
        if(myScoreUtil == null)
        	myScoreUtil = new ScoreUtil(getApplicationContext());
       
        // Runs before any getter so the CURRENT_ values read below reflect the latest test.
        ScoreUtil.updateCurrentScores();
        
        _bestGradeText.setText(String.valueOf(ScoreUtil.getInt("BEST_SCORE_PCT")) + "%");
        // The time string appears under a "Total Time" label on its own line.
        _bestTimeText.setText("Total Time\n" + ScoreUtil.getString("BEST_SCORE_TIME"));

        
        int currentScore = ScoreUtil.getInt("CURRENT_SCORE_PCT");
        _currentGradeText.setText(String.valueOf(currentScore) + "%");
        _currentTimeText.setText("Total Time\n" + ScoreUtil.getString("CURRENT_SCORE_TIME"));

        
       
       
        _numAttemptsText.setText(String.valueOf(ScoreUtil.getInt("TESTING_MODE_ATTEMPTS")));
        
        // The labels are only ever hidden here; because onResume inflates a new layout first, each
        // refresh starts from the visibility set in the layout.
        if(!ScoreUtil.getBool("BEST_SCORE_HAS_CRITICAL_FAIL"))
             _criticalFailBest.setVisibility(View.INVISIBLE);
        
        if(!ScoreUtil.getBool("CURRENT_SCORE_HAS_CRITICAL_FAIL") )
            _criticalFailCurrent.setVisibility(View.INVISIBLE);        
	}
	

	
	//setup the interface; link buttons
	protected void setupInterface(){
		// Each id must exist in score_total; a missing id leaves a null that the listener setup
		// below or UpdateTotalScores would dereference.
		_bestGradeText   = (TextView)findViewById(R.id.bestGradeText);
		_bestTimeText    = (TextView)findViewById(R.id.bestTimeText);
		_currentGradeText = (TextView)findViewById(R.id.currentGradeText);
		_currentTimeText     = (TextView)findViewById(R.id.currentTimeText);
		_numAttemptsText     = (TextView)findViewById(R.id.numAttemptsText);
		_criticalFailCurrent = (TextView)findViewById(R.id.currentCritical);
		_criticalFailBest    = (TextView)findViewById(R.id.bestCritical);
		currentDetailsViewButton = (Button)findViewById(R.id.currentDetailsButton);
		doneButton  = (Button)findViewById(R.id.scoreDoneButton);
		bestDetailsViewButton  = (Button)findViewById(R.id.bestDetailsButton);

		currentDetailsViewButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				ShowCurrentDetails();
			}
		});
		
		bestDetailsViewButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				ShowBestDetails();
			}
		});
		
		doneButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Returns result code 1 with the intent that started this activity, then closes
				// the screen.
				setResult(1, getIntent());
				finish();
			}
		});
	}
	
 	/**
 	 * Set by LaunchLogInActivity to the OAuth request token whose authentication URL is opened in
 	 * the browser.
 	 */
 	RequestToken requestToken;
 	
    /**
     * Assigned by TwitterLogIn and again by LaunchLogInActivity; postScore posts through whichever
     * instance was assigned last.
     */
    Twitter twitter;

	/**
	 * Asks whether to tweet. Ok goes through TwitterLogIn when the stored accessToken is empty and
	 * straight to LaunchLogInActivity otherwise.
	 */
	private void TwitterDialog(){
		AlertDialog ad = new AlertDialog.Builder(this).create();
		String msg = "Would you like to post your progress to your Twitter account?";
		ad.setMessage(msg);
		ad.setTitle("Tweet Progress on Twitter");
		ad.setIcon(R.drawable.twitter_icon);
		ad.setButton2("Cancel", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	dialog.dismiss();
		    	// finish closes the score screen as well as the dialog, so declining Twitter
		    	// leaves this activity.
		    	finish();
		    }
		});
		
		ad.setButton("Ok", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	if(homepageProgressUtil.getString("accessToken").equals("")){
		    		TwitterLogIn();
		        }else{
		        	LaunchLogInActivity();
		        }
		       
		       
		    }
		});
		
		ad.show();
	}
	
	/**
	 * First of the two sharing prompts: Cancel falls through to the Twitter prompt, and Ok starts
	 * Facebook authorization.
	 */
	private void FacebookDialog(){
		AlertDialog ad = new AlertDialog.Builder(this).create();
		String msg = "Would you like to post your progress to your Facebook wall?";
		ad.setMessage(msg);
		ad.setTitle("Post progress to Facebook");
		ad.setIcon(R.drawable.facebook_icon);
		ad.setButton2("Cancel", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	dialog.dismiss();
		    	TwitterDialog();
		    }
		});
		
		ad.setButton("Ok", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	FacebookLogIn();
		    }
		});
		
		ad.show();
	}
	

	/**
	 * Builds a client from a ConfigurationBuilder that holds consumer and access credentials, then
	 * hands off to LaunchLogInActivity, which assigns a fresh client before requesting a token.
	 */
	private void TwitterLogIn(){
		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setDebugEnabled(true)
		  .setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY")
		  .setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET")
		  .setOAuthAccessToken("YOUR_TWITTER_ACCESS_TOKEN")
		  .setOAuthAccessTokenSecret("YOUR_TWITTER_ACCESS_TOKEN_SECRET")
		  .setOAuthAuthenticationURL("http://api.twitter.com/oauth/authenticate");
		TwitterFactory tf = new TwitterFactory(cb.build());
		twitter = tf.getInstance();
		LaunchLogInActivity();
	}
	
	/**
	 * Requests publish_stream permission. On completion the callback posts the current grade to
	 * the user's feed and then opens the Twitter prompt. The error and cancel callbacks are empty,
	 * so on those paths no Twitter prompt follows.
	 */
	private void FacebookLogIn(){
		facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		
		    String[] permissions = { "publish_stream" };
		    facebook.authorize(this, permissions, new DialogListener() {

		        

				@Override
		        public void onComplete(Bundle values) {  
		             try {
		            	 String token = facebook.getAccessToken();
		            	 facebook.setAccessToken(token);
		            	 // The profile response is overwritten by the feed post result below.
		            	 String response = facebook.request("me");
		            	 Bundle parameters = new Bundle();
		     
		            	 // The message embeds whatever the current-grade view shows, e.g. "this is
		            	 // the new score 85%", so that static view must still be bound when this
		            	 // callback fires.
		            	 parameters.putString("message", "this is the new score " + _currentGradeText.getText());
		            	 parameters.putString("description", "test test test");              	 
	
		            	 response = facebook.request("me/feed", parameters,"POST");
		            	 // A null, empty or "false" response counts as a failed post but is only
		            	 // logged; the Twitter prompt still follows.
		            	 if(response == null || response.equals("") || response.equals("false")) {
		            		 Log.v("Error", "Blank response");
		            	 }
		            	 TwitterDialog();
		            	 
		             } catch (Exception e) {
		                 // An exception anywhere in the request chain skips the Twitter prompt and
		                 // is only printed.
		                 e.printStackTrace();
		             } 
		            	   
		            }




		        

				@Override
		        public void onFacebookError(FacebookError e) {

		        }

		        @Override
		        public void onError(DialogError e) {

		        }

		        @Override
		        public void onCancel() {

		        }

			
		    });
	}
	
	private void LaunchLogInActivity(){
		try {
            twitter = new TwitterFactory().getInstance();
            twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
           
            requestToken = twitter.getOAuthRequestToken("T4JOAuth://main");

            String authUrl = requestToken.getAuthenticationURL(); 

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl)));

        } catch (TwitterException ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
	}
	
	    /**
	     * Tweets the current grade through the twitter field only when both arguments are
	     * non-null; the arguments are only null-checked, so twitter must already be authorized.
	     * Success and failure each raise a toast, and failures are also logged.
	     */
	    void postScore(AccessToken accesToken, String consumerSecret)
	    {
	    	if(accesToken!=null&&consumerSecret!=null) {
	            try {

	                String status = "this is the new score " + _currentGradeText.getText();
	                twitter.updateStatus(status);
	                Toast.makeText(this, "Success", Toast.LENGTH_LONG).show();

	            } catch (Exception ex) {

	                Toast.makeText(this, "Error:" + ex.getMessage(), Toast.LENGTH_LONG).show();

	                String errorMessage = ex.getMessage();
	                Log.d("Main.displayTimeline", "" + errorMessage);
	            }
	        } else {
	            Toast.makeText(this, "Not Verified", Toast.LENGTH_LONG).show();
	        }
	    }
	
	
	//show the external high score table activity
	private void ShowExternalHighScoresTable(){
		// FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target already in the task by
		// closing the activities above it, instead of stacking a second copy.
		Intent myIntent = new Intent(this, HiScoresTableView.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(myIntent,1);
	}
	
	private void ShowCurrentDetails(){
		Intent myIntent = new Intent(this, CurrentTestListView.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// All three detail screens share request code 1; onActivityResult does not tell them
		// apart.
		startActivityForResult(myIntent,1);
	}
	
	private void ShowBestDetails(){
		Intent myIntent = new Intent(this, BestTestListView.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(myIntent, 1);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clear the static views only when they still belong to this instance.
		if (doneButton != null && doneButton.getContext() == this) {
			// doneButton serves as the marker for all ten views because setupInterface binds them
			// together; myScoreUtil is left in place.
			_bestGradeText = null;
			_bestTimeText = null;
			_currentGradeText = null;
			_currentTimeText = null;
			_numAttemptsText = null;
			_criticalFailCurrent = null;
			_criticalFailBest = null;
			currentDetailsViewButton = null;
			bestDetailsViewButton = null;
			doneButton = null;
		}
	}
}
