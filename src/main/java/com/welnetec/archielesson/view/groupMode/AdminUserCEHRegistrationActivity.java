package com.welnetec.archielesson.view.groupMode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.view.survey.SurveyBasicData;
import com.welnetec.archielesson.view.survey.SurveyData;

// Main Activity for Administration registration Page, extends the basic 
// registration activity before moving on to the EMT information activity 
// see AdminUserCEHEMTDataActivity for details on registration flow for the 
// administration module
public class AdminUserCEHRegistrationActivity extends SurveyBasicData{

	/**
	 * Static, so it is shared by every instance of this activity.
	 */
	protected static EditText password;
	
	// group information received from the launching activity and
	// carried on to the next registration activity
	protected Integer groupId, userCount;
	protected String groupName, userType, groupType, emailString;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
	// init the elements of the interface for the user registration 
    @Override
    protected void init()
    {
		// retrieve group information from activity extras  
		Bundle intentExtras = getIntent().getExtras();
		// getInt yields 0 when a key is absent, and getString yields null.
		groupId = intentExtras.getInt("groupId");
		groupName = intentExtras.getString("groupName");
		userCount = intentExtras.getInt("userCount");
		userType = intentExtras.getString("userType");
		groupType = intentExtras.getString("groupType");
		// prefill the email field if one was passed
		if(getIntent().hasExtra("email")){
			// emailString stays null without this extra; setupButtons checks for that before
			// prefilling.
			emailString = intentExtras.getString("email");	
		}
		    	
	    setContentView(R.layout.group_ceh_user_registration);
		// Eleven slots are needed because collectAnswers writes the password to index 10.
		answers = new String[11]; 
		setupButtons();
		// Runs after setupButtons because it needs the fields bound there.
		FillFromDataStore();
		// the passed email is kept over the stored one
		if(emailString != null)
			email.setText(emailString);
    }
    
    // init and bind the event handlers to the interface activity elements
    // such as buttons and views 
    @Override
    protected void setupButtons()
    { 
		nextButton = (ImageButton)findViewById(R.id.survey_next);
		backButton = (ImageButton)findViewById(R.id.survey_back);

		//find all the view elements for the survey.
		
		firstName = (EditText)findViewById(R.id.FirstNameText);
		middleName = (EditText)findViewById(R.id.MiddleNameText);
		lastName = (EditText)findViewById(R.id.LastNameText);
		email = (EditText)findViewById(R.id.emailText);
		if(emailString != null){
			email.setText(emailString);
		}
		password = (EditText)findViewById(R.id.passwordText);
		phoneNumber = (EditText)findViewById(R.id.phoneText);
		address = (EditText)findViewById(R.id.addressText);
		addressLine2 = (EditText)findViewById(R.id.addressLine2Text);
		city = (EditText)findViewById(R.id.cityText);
		state = (EditText)findViewById(R.id.stateText);
		zip = (EditText)findViewById(R.id.zipText);
		employer = (EditText)findViewById(R.id.employerText);
		
		// bind next, back actions to the click event handlers
		
		// create an intent shell to carry data along with it as it progresses across registration 
		final Intent myIntent = new Intent(this, AdminUserCEHEMTDataActivity.class);
		nextButton.setOnClickListener(new View.OnClickListener(){
		   	public void onClick(View v) {
		   		if(DidAnswerAll())
		   		{
		   			collectAnswers();
		   			// pass the answers and group information on to the next activity
		    		myIntent.putExtra("userData",answers); 
		    		myIntent.putExtra("groupId",groupId); 
		    		myIntent.putExtra("groupName",groupName); 
		    		myIntent.putExtra("userCount",userCount); 
		    		myIntent.putExtra("userType", userType); 
		    		myIntent.putExtra("groupType",groupType); 
		    		// The password goes both in answers[10] and as its own extra. The EMT page
		    		// returns the extra as "password".
		    		myIntent.putExtra("password", password.getText().toString()); 
		    		
		    		startActivityForResult(myIntent,0);
		   		}
		   		else
		   		{
		   			ShowMessage("You must answer all the questions in this section before moving on");	
		   		}
		    }
		  }); 
		   
		backButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
		   	}
		});
    }
    
    @Override
    protected void collectAnswers(){
		super.collectAnswers();
		answers[10] = password.getText().toString();
		// The password is also kept in SurveyData under "PASSWORD".
		SurveyData.setString("PASSWORD", password.getText().toString());
    }
    
    @Override
    protected boolean DidAnswerAll()
    {
    	// Middle name is required, while addressLine2 and zip are not checked. A value made only
    	// of spaces counts as answered.
    	if(!firstName.getText().toString().equalsIgnoreCase("") &&
    	   !middleName.getText().toString().equalsIgnoreCase("") &&
    	   !lastName.getText().toString().equalsIgnoreCase("") &&
    	   !email.getText().toString().equalsIgnoreCase("") &&
    	   !password.getText().toString().equalsIgnoreCase("") &&
    	   !phoneNumber.getText().toString().equalsIgnoreCase("") &&	
    	   !address.getText().toString().equalsIgnoreCase("") &&
    	   !city.getText().toString().equalsIgnoreCase("") &&
    	   !state.getText().toString().equalsIgnoreCase("") &&
    	   !employer.getText().toString().equalsIgnoreCase(""))
		{
    		return true;
		}
    	else
    	{
    		return false;
    	}
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) 
    {
		if(data != null){
			if(data.hasExtra("username") && data.hasExtra("password")){
				// The EMT page's intent is passed on unchanged, with all the group extras it
				// carries.
				setResult(RESULT_OK, data);
			}
		}
		// quit so that the parent can complete the login process
		finish();
	}
    
    // release resources pertaining to the interface and program 
    @Override
    protected void cleanup(){
    	super.cleanup();
		// Because the field is static, nulling it here also clears it for any other instance.
		password = null;
    }
}
