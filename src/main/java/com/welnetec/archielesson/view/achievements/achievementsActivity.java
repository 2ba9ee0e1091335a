/*
 * A full-screen screen that shows three achievement badges for the current user. Each badge shows
 * its enabled or disabled image depending on a boolean read through homepageProgressUtil under a
 * key built from a flag name, the package name and the username. Both onCreate and onResume rebind
 * the views and refresh the badges, so returning to the screen shows the current flags; the home
 * button closes the screen.
 */
package com.welnetec.archielesson.view.achievements;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.Global;
import com.welnetec.archielesson.view.groupMode.GroupModeUserPreferencesUtil;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;

/**
 * 
 *  This is the main controller screen that displays:
 *  *  Achievements Unlocked
 *   
 */
public class achievementsActivity extends Activity {

	/**
	 * Static fields are shared by every instance; UpdateAchievments reads them, so setupVars must
	 * run before it.
	 */
	private static ImageView testingAchievementImage;
	private static ImageView trainingAchievementImage;
	private static ImageView testingPerfectAchievementImage;
	private static ImageButton homeButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); 
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		          WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.achievements);
		setupVars();
		// onResume follows onCreate, so on first display the views are bound and refreshed twice.
		UpdateAchievments();

	}
	
	/**
	 * Keys take the form "<flag>/<packageName>/<username>"; for package p and user u the first is
	 * "TESTING_MODE_UNLOCKED_BOOL/p/u", and that unlock flag sets the training badge.
	 */
	private static void UpdateAchievments()
	{
		// show the enabled or disabled rank image for each achievement of the current user
		if (homepageProgressUtil.getBool("TESTING_MODE_UNLOCKED_BOOL/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString())){
			trainingAchievementImage.setImageResource(R.drawable.rank2);	
		}else{
			trainingAchievementImage.setImageResource(R.drawable.rank2_disabled);	
		}
		
		if (homepageProgressUtil.getBool("TESTING_MODE_COMPLETED_BOOL/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString())){
			testingAchievementImage.setImageResource(R.drawable.rank3);	
		}else{
			testingAchievementImage.setImageResource(R.drawable.rank3_disabled);	
		}
		
		if (homepageProgressUtil.getBool("TESTING_MODE_COMPLETED_PERFECT_BOOL/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString())){
			testingPerfectAchievementImage.setImageResource(R.drawable.rank4);	
		}else{
			testingPerfectAchievementImage.setImageResource(R.drawable.rank4_disabled);	
		}
	}
	
	private void setupVars() {
		 // get handles for all the different achievements
		 trainingAchievementImage =(ImageView) findViewById(R.id.trainingAchievementImageView);
		 testingAchievementImage = (ImageView)   findViewById(R.id.testingAchievementImageView);
		 testingPerfectAchievementImage = (ImageView)   findViewById(R.id.testingPerfectAchievementImageView);

		 homeButton = (ImageButton)findViewById(R.id.homeButton);
		 homeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing returns the user to the previous activity in the task.
				finish();
			}
		});
		 
	}

	
	   @Override
	    protected void onResume() {
	        super.onResume();
	        setupVars();
	        UpdateAchievments();
	    }

}
