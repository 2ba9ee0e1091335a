/*
 * Lets the user switch music, sound, vibration and instructions on or off, and reset training,
 * testing or score data. Each setting is stored through homepageProgressUtil under a key built as
 * NAME/packageName/username. On each resume, setupButtons finds the widgets and attaches their
 * listeners, then UpdateButtonStatus reloads the toggles and decides which reset controls are
 * enabled. The reset button is enabled only while at least one reset checkbox is ticked, and the
 * confirmation dialog runs every ticked reset before refreshing the screen. The widgets are kept
 * in static fields, so the static helpers depend on setupButtons having run first.
 */
package com.welnetec.archielesson.view.homepage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.Global;
import com.welnetec.archielesson.util.ScoreUtil;
import com.welnetec.archielesson.view.groupMode.GroupModeUserPreferencesUtil;

public class OptionsScreen extends Activity 
{
	//Buttons and widgets
	private static ToggleButton soundToggle, vibrationToggle, instructionsToggle, musicToggle;	
	/**
	 * These static fields hold the views from the most recent setupButtons call, and the static
	 * handlers below reach the widgets only through them.
	 */
	private static CheckBox trainingResetCheck, testingResetCheck, scoresResetCheck;
	private static ImageButton resetButton, backButton, homeButton;
	/**
	 * Built only once, by the first instance that finds it null, from the application context, and
	 * then reused by later instances.
	 */
	private static ScoreUtil myScoreUtil;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.options);
		if(myScoreUtil==null)
		{
			myScoreUtil = new ScoreUtil(this.getApplicationContext());
		}
		
    }
    /**
     * Runs on every onResume, so the views are looked up again and the listeners replaced each
     * time the screen returns.
     */
    private void setupButtons()
    {
    	//Find all the buttons and widgets
    	soundToggle = (ToggleButton)findViewById(R.id.soundtoggleButton);
    	vibrationToggle = (ToggleButton)findViewById(R.id.vibrateButton);
    	instructionsToggle = (ToggleButton)findViewById(R.id.instructionsToggleButton);
    	musicToggle = (ToggleButton)findViewById(R.id.MusicToggleButton);
    	trainingResetCheck = (CheckBox) findViewById(R.id.trainingCheckBox);
    	testingResetCheck = (CheckBox) findViewById(R.id.testingCheckBox);
    	scoresResetCheck = (CheckBox) findViewById(R.id.ClearScoresCheckBox);
    	resetButton = (ImageButton)findViewById(R.id.resetButton);
    	backButton = (ImageButton)findViewById(R.id.backToHomeButton);
    	homeButton = (ImageButton)findViewById(R.id.homeButton);
    	resetButton.setBackgroundColor(android.graphics.Color.TRANSPARENT);
    	//Register for click listeners
    	musicToggle.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){musicToggleClick(); } }
    	);
    	
    	soundToggle.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v) { soundToggleClick(); } }
    	);
    	
    	vibrationToggle.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v) { vibrationToggleClick(); } }
    	);
    	
    	instructionsToggle.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v) { instructionsToggleClick(); } }
    	);
    	
    	resetButton.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v) { resetButtonClick(); } }
    	);
    	
    	// All three checkboxes share one handler that works out again whether the reset button can
    	// be used.
    	trainingResetCheck.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v) { updateResetCheckClick(); } }
    	);
    	testingResetCheck.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v) { updateResetCheckClick(); } }
    	);
    	scoresResetCheck.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v) { updateResetCheckClick(); } }
    	);
    	
    	// Back and home both just finish this activity.
    	backButton.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v) {finish(); } }
    	);
    	
    	homeButton.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v) {finish(); } }
    	);
    	

    	//Disable score based options for certain apps
    	if(Global.getCertificateData("hasTesting").equals("false"))
    	{
    		// INVISIBLE keeps the space of these checkboxes in the layout. UpdateButtonStatus
    		// still sets whether they are enabled.
    		testingResetCheck.setVisibility(View.INVISIBLE);
    		scoresResetCheck.setVisibility(View.INVISIBLE);
    	}
    }
    //This method will lock all the buttons that appropriate based on the user's progress
    private static void UpdateButtonStatus()
    {
    	//First set state to locked
    	resetButton.setEnabled(false);
    	// Every reset control starts disabled. Below, a checkbox is enabled again only when there
    	// is something for it to reset.
    	trainingResetCheck.setEnabled(false);
    	testingResetCheck.setEnabled(false);
    	scoresResetCheck.setEnabled(false);
    	
    	//Get the current state of music, sound, vibration
    	boolean musicEnabled = homepageProgressUtil.getBoolDefault( "MUSIC_ENABLBED/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), true);
    	// The key spellings, "ENABLBED" included, must match the keys the click handlers write
    	// exactly, or a toggle will show a value that was never saved. A missing value reads as
    	// true, so a new user sees all four toggles on.
    	boolean soundsEnabled = homepageProgressUtil.getBoolDefault( "SOUNDS_ENABLBED/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), true);
    	boolean vibrationEnabled = homepageProgressUtil.getBoolDefault( "VIBRATION_ENABLED/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), true);
    	boolean instructionsEnabled = homepageProgressUtil.getBoolDefault( "SHOW_INSTRUCTIONS/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), true);
    	//Update checkboxes
    	soundToggle.setChecked(soundsEnabled);
    	vibrationToggle.setChecked(vibrationEnabled);
    	instructionsToggle.setChecked(instructionsEnabled);
    	musicToggle.setChecked(musicEnabled);
    	//Check if we've started training
    	if(homepageProgressUtil.getTrainingModeProgress()>0||homepageProgressUtil.getBool("TRAINING_MODE_UNLOCKED_BOOL/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString()))
    		trainingResetCheck.setEnabled(true);
    	
    	// Enabled when testing progress is above zero or the testing-unlocked flag is set. A
    	// scores reset clears both, so after that reset this checkbox is disabled.
    	if(homepageProgressUtil.getTestingModeProgress()>0||homepageProgressUtil.getBool("TESTING_MODE_UNLOCKED_BOOL/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString()))
    		testingResetCheck.setEnabled(true);
    	
    	// Unlike the other keys, this flag has no package or user suffix, so it is shared across
    	// all users.
    	if(ScoreUtil.getBool("HAS_BUILT_DB"))
    		scoresResetCheck.setEnabled(true);
    }
    
    //When the music toggle is clicked
    private void musicToggleClick()
	{
		// isChecked already reflects the state after the click, so the stored value matches what
		// the toggle now shows.
		homepageProgressUtil.setBool("MUSIC_ENABLBED/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), musicToggle.isChecked());
		
		// If the music singleton already exists, the context passed here is ignored.
		HomepageMusic myMusic = HomepageMusic.getInstance(getBaseContext());
		if(musicToggle.isChecked() == false)
		{	
			// stopMusic acts only while music is playing; it releases the player and sets it to
			// null, so a later startMusic creates a new one through initMusic. startMusic plays
			// only when homepageProgressUtil.getSoundEnabled() returns true.
			myMusic.stopMusic();
		}
		else
		{
			myMusic.startMusic();
		}
	}
    //When the sound toggle is clicked
    private void soundToggleClick()
    {
    	// Only the stored value changes here; nothing on this screen reacts to the sound setting.
    	homepageProgressUtil.setBool("SOUNDS_ENABLBED/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), soundToggle.isChecked());
    }
    
    //When the vibration toggle is clicked
    private static void vibrationToggleClick()
    {
    	homepageProgressUtil.setBool("VIBRATION_ENABLED/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), vibrationToggle.isChecked());
    }
    //When the instructions toggle is clicked
    private static void instructionsToggleClick()
    {
    	homepageProgressUtil.setBool("SHOW_INSTRUCTIONS/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), instructionsToggle.isChecked());
    }
    //When the reset checkbox is clicked
    private static void updateResetCheckClick()
    {
    	// For example, with only the training box ticked the button is enabled, and unticking it
    	// disables the button again.
    	resetButton.setEnabled(trainingResetCheck.isChecked()||testingResetCheck.isChecked()||scoresResetCheck.isChecked());
    }
    //When the reset button is clicked
    private void resetButtonClick()
    {
    	// A new dialog is built on each click, and nothing is reset until its positive button is
    	// pressed.
    	AlertDialog ad = new AlertDialog.Builder(this).create();  
    	String msg = "Are you sure you want to reset your current progress?";
    	ad.setMessage(msg);  
    	ad.setTitle("Reset Progress?");  
    	ad.setIcon(R.drawable.menu_icon_options);

    	//Cancel button
    	ad.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() 
    	{
		    public void onClick(DialogInterface dialog, int which) 
		    {
		    	dialog.dismiss();
		    	
		    }});
    	//Reset button
    	ad.setButton(AlertDialog.BUTTON_POSITIVE, "Ok, reset", new DialogInterface.OnClickListener() 
    	{
		    // The ticked resets run in the order training, testing, scores, and each one unticks
		    // its own checkbox when it finishes.
		    public void onClick(DialogInterface dialog, int which) 
		    {
		    	//Training reset
		    	if(trainingResetCheck.isChecked())
		    	{
		    		homepageProgressUtil.ClearData();
		    		homepageProgressUtil.setTrainingModeProgress(0);
		    		trainingResetCheck.setChecked(false);
		    	}
		    	//Testing reset
		    	if(testingResetCheck.isChecked())
		    	{
		    		// The testing reset clears the completion flags and progress but leaves the
		    		// unlocked flag. If that flag is set, the testing checkbox is enabled again
		    		// after the refresh.
		    		homepageProgressUtil.setBool("TESTING_MODE_COMPLETED_BOOL/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), false);
		    		homepageProgressUtil.setBool("TESTING_MODE_COMPLETED_PERFECT_BOOL/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), false);
		    		//Reset testing mode
		    		homepageProgressUtil.setTestingModeProgress(0);
		    		testingResetCheck.setChecked(false);
		    	}
		    	//Reset scores
		    	if(scoresResetCheck.isChecked())
		    	{
		    		// A scores reset also repeats the testing reset and locks testing, so it
		    		// unticks the testing checkbox as well.
		    		ScoreUtil.ClearData();
		    		//Erase all vars related to testing
		    		homepageProgressUtil.setBool("TESTING_MODE_COMPLETED_BOOL/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), false);
		    		homepageProgressUtil.setBool("TESTING_MODE_COMPLETED_PERFECT_BOOL/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), false);
		    		//Lock testing
		    		homepageProgressUtil.setBool("TESTING_MODE_UNLOCKED_BOOL/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), false);
		    		homepageProgressUtil.setTestingModeProgress(0);
		    		//Clear the checkbox
		    		testingResetCheck.setChecked(false);
		    		scoresResetCheck.setChecked(false);
		    	}
		    	// Every checkbox that was ticked has now been unticked, and UpdateButtonStatus
		    	// disables the reset button and re-enables only the checkboxes that still have
		    	// data to reset.
		    	UpdateButtonStatus();
		    	dialog.dismiss();
		    }});
    	
    	ad.show();        
    	//Dim the background
    	WindowManager.LayoutParams lp = ad.getWindow().getAttributes();
        // The dim amount is set on the dialog's window after show(), so it applies to the dialog
        // already on screen.
        lp.dimAmount=0.4f;
        ad.getWindow().setAttributes(lp);
		//Blur the background on very old devices
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.CUPCAKE) 
        {  
			ad.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        }  
    }
    //OnResume
    @Override
    public void onResume()
    {
    	super.onResume();
		// Order matters: setupButtons fills the static widget fields that UpdateButtonStatus
		// reads, and it reloads the stored settings each time the screen is resumed.
		setupButtons();
		UpdateButtonStatus();
    }
	
	

}
