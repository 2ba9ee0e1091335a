package com.welnetec.archielesson.view.groupMode;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.view.survey.SurveyBasicData;
import com.welnetec.archielesson.view.survey.SurveyData;

/**
 * Registration screen for a group's admin user. It collects six fields and hands them back to the
 * caller, along with the group extras it was started with.
 */
public class AdminUserRegistrationActivity extends SurveyBasicData{ 

	/**
	 * Static, so it is shared by every instance of this activity. cleanup() sets it back to null.
	 */
	protected static EditText passwordText;		//the edit text view for the password of the user
	
	//the email address of the user
	protected String emailString;
	protected Integer groupId;
	protected String groupName;
	protected Integer userCount;
	protected String userType;
	protected String groupType;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void init()
	{
		
		Bundle extras = getIntent().getExtras();
		
		// Bundle.getInt yields 0 when the key is absent, so groupId and userCount are never null
		// here.
		groupId = extras.getInt("groupId");
		groupName = extras.getString("groupName");
		userCount = extras.getInt("userCount");
		userType = extras.getString("userType");
		groupType = extras.getString("groupType");
		// Only read when present; otherwise emailString keeps its earlier value.
		if(getIntent().hasExtra("email"))
			emailString = extras.getString("email");
		
		
		//assign content view to the registration window
		setContentView(R.layout.group_basic_user_registration);

		//setup the answers array with room for the six user fields
		answers = new String[6];
		
		//setup the button listeners and the input views
		setupButtons();
		
		//retrieve data from the data store
		FillFromDataStore();
		
	}

	/**
	 * Needs the layout already set, so init() calls this after setContentView.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void setupButtons()
	{
		
		//assign and link the next/back buttons
		nextButton = (ImageButton)findViewById(R.id.survey_next);
		backButton = (ImageButton)findViewById(R.id.survey_back);
		
		//assign the other views
		firstName = (EditText)findViewById(R.id.FirstNameText);
		middleName = (EditText)findViewById(R.id.MiddleNameText);
		lastName = (EditText)findViewById(R.id.LastNameText);
		email = (EditText)findViewById(R.id.emailText);
		Bundle extras = getIntent().getExtras();
		// This prefill is kept by FillFromDataStore, which init() runs right after this
		// method.
		if(getIntent().hasExtra("email"))
			email.setText(extras.getString("email"));
		passwordText = (EditText)findViewById(R.id.passwordText);
		phoneNumber = (EditText)findViewById(R.id.phoneText);
		
		//setup the next button click listener
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Check to see if the user answer everything
				if (DidAnswerAll()) {
					
					//collect the answers
					collectAnswers();
					// An empty answers array is sent under "answers" alongside the user fields
					// under "userData".
					String[] sanswers = new String[0];

					// The launching intent is reused, so its original extras travel back with the
					// result as well.
					Intent intent = getIntent();
					intent.putExtra("userData", answers);
					intent.putExtra("answers", sanswers);
					intent.putExtra("groupId", groupId);
					intent.putExtra("groupName", groupName);
					intent.putExtra("userCount", userCount);
					intent.putExtra("userType", userType);
					intent.putExtra("groupType", groupType);
					intent.putExtra("email", email.getText().toString());
					// The email doubles as the username.
					intent.putExtra("username", email.getText().toString());
					intent.putExtra("password", passwordText.getText().toString());
					
					Log.d("AdminUserRegistrationActivity", "Group ID: " + groupId);
					Log.d("AdminUserRegistrationActivity", "Group name: " + groupName);
					Log.d("AdminUserRegistrationActivity", "User count: " + userCount);
					Log.d("AdminUserRegistrationActivity", "User type: " + userType);
					Log.d("AdminUserRegistrationActivity", "Group type: " + groupType);

					setResult(RESULT_OK, intent);

					finish();
				} else {

					ShowMessage("You must answer all the questions in this section before moving on");

				}
			}
		});
		
		
		//setup the back button click listener
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});
		
	}
	
	/**
	 * Restores the last saved values into the fields; EMAIL is used only when no email was
	 * passed in the intent.
	 */
	@Override
	protected void FillFromDataStore()
	{
		//Get the survey data object
		SurveyData survey = new SurveyData(getApplicationContext());
		
        //load all the data (it will return the defaultString if not found)
		firstName.setText(survey.getString("FIRST_NAME"));
		middleName.setText(survey.getString("MIDDLE_NAME"));
		lastName.setText(survey.getString("LAST_NAME"));
		if(!getIntent().hasExtra("email"))
			email.setText(survey.getString("EMAIL"));
		phoneNumber.setText(survey.getString("PHONE_NUMBER"));
	}
	
	
	//place all the answers in the stored answers array
	@Override
	protected void collectAnswers()
	{
		//Get the survey data object
		SurveyData survey = new SurveyData(getApplicationContext());
		
		//save the data for each question and set in the persistent store
		answers[0] = firstName.getText().toString();
		// Index order is first, middle, last, email, phone, password; readers of "userData" rely
		// on it.
		survey.setString("FIRST_NAME", firstName.getText().toString());
		answers[1] = middleName.getText().toString();
		survey.setString("MIDDLE_NAME", middleName.getText().toString());
		answers[2] = lastName.getText().toString();
		survey.setString("LAST_NAME", lastName.getText().toString());
		answers[3] = email.getText().toString();
		survey.setString("EMAIL", email.getText().toString());
		answers[4] = phoneNumber.getText().toString();
		survey.setString("PHONE_NUMBER", phoneNumber.getText().toString());
		answers[5] = passwordText.getText().toString();
		survey.setString("PASSWORD",passwordText.getText().toString());
	}
	
	
	@Override
	protected boolean DidAnswerAll() 
	{
		 // All six fields are required, middle name included. Comparing to "" only rejects empty
		 // text, so whitespace-only input passes.
		 if ( (!firstName.getText().toString().equalsIgnoreCase("")) &&
	        		(!middleName.getText().toString().equalsIgnoreCase("")) &&
	        		(!lastName.getText().toString().equalsIgnoreCase("")) &&
	        		(!email.getText().toString().equalsIgnoreCase("")) &&
	        		(!passwordText.getText().toString().equalsIgnoreCase("")) &&
	        		(!phoneNumber.getText().toString().equalsIgnoreCase("")))
			return true;
		
		return false;
	}
	
	
	/**
	 * Forwards username and password from the child screen as this screen's result. It finishes on
	 * any result code, even with no data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		
		if(data != null)
		{
			if(data.hasExtra("username") && data.hasExtra("password"))
			{
				Intent verifyData = new Intent();
				verifyData.putExtra("username", data.getStringExtra("username"));
				verifyData.putExtra("password", data.getStringExtra("password"));
				setResult(RESULT_OK, verifyData);
			}
		}
		
		finish();
		
		
	}
	
	
	@Override
	protected void cleanup()
	{
		super.cleanup();
		passwordText = null;
	}

}
