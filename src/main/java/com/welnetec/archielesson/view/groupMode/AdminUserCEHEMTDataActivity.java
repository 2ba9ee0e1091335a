package com.welnetec.archielesson.view.groupMode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.view.survey.SurveyData;
import com.welnetec.archielesson.view.survey.SurveyEMTData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

// Main Activity for EMT Information Page, contains all UI elements for interface 
// and extends functionality from SurveyEMTData where most of the operations are initialized
// this class just handles the cleanup of resources and interface manipulation for 
// the parent class during the intialization of the activity
public class AdminUserCEHEMTDataActivity extends SurveyEMTData {

	protected WeakReference<Activity> root;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new WeakReference<Activity>(this);
    }
	
    // initializes the interface elements of the EMT information Page
	@Override
	protected void init(){
    	
        // onItemSelected maps the spinner position to this list by index, so its order must match
        // R.array.emt_types. For example, position 2 gives "EMT-B"; the nine entries cover
        // positions 0 to 8.
        EMT_TYPES = new ArrayList<String>(Arrays.asList("CFR", "EMT-1", "EMT-B","EMT-D","EMT-Int","EMT-2","EMT-CC", "EMT-P","Other"));
        
	    setContentView(R.layout.survey_emt_data);
	
		setupButtons();
		
        ShowMessage("To receive CE credit hours, you must have a state license, an"
				+ " NREMT certification or both a state license and an NREMT certification."
				+ "If you have both a state license and an NREMT certification enter all the information in the respective fields."
				+"\nIf you hold a license in more than one state, select one state for CECBEMS reporting purposes" +
				" . Regulators from the other states in which you hold a license will not be " +
				"able to access your course completion record.");
    }
    
    // initializes the event handlers to respond to Activity interface events
    // and binds action to UI elements on the Activty
	@Override
	protected void setupButtons()
    {
		nextButton = (ImageButton)findViewById(R.id.survey_next);
		backButton = (ImageButton)findViewById(R.id.survey_back);

		SateCertificationNumberText = (EditText)findViewById(R.id.StateCertificationNoText);
		SateText = (EditText)findViewById(R.id.StateIssuedText);
		StateExpirationPicker = (DatePicker)findViewById(R.id.StateExpiratationDate);
		EMTCertificationNumberText = (EditText)findViewById(R.id.EMTNumberText);
		RegistrationPicker = (DatePicker)findViewById(R.id.datePicker1);
		EMT_Type_spinner = (Spinner)findViewById(R.id.emt_typesSpinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
		        this, R.array.emt_types, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		EMT_Type_spinner.setAdapter(adapter);
		EMT_Type_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
				// The index is stored in SurveyData and the label in EMTType. Both change on every
				// selection, including the initial one the spinner reports.
				SurveyData.setInt("EMTType", pos);
				EMTType = EMT_TYPES.get(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener(){
		   	public void onClick(View v) {
		   		if(DidAnswerAll())
		   		{
		   			collectAnswers();
		   			//go back to main, we are done.
		   			String[] userData = getIntent().getStringArrayExtra("userData");
		   			// This activity's own launching intent is reused as the result. It therefore
		   			// still carries groupId, groupName, userCount, userType and groupType
		   			// alongside the new extras.
		   			Intent activityIntent = root.get().getIntent();
		   			activityIntent.putExtra("username", userData[3]);
		    		// pull password from registration
		   			activityIntent.putExtra("password", root.get().getIntent().getStringExtra("password"));
		    		// This page's answers travel separately from the registration answers in
		    		// "userData".
		    		activityIntent.putExtra("answers", answers);
		    		activityIntent.putExtra("userData", userData);
		    		
		    		// The registration page forwards this intent as its own result only when both
		    		// username and password are present.
		    		setResult(RESULT_OK, activityIntent);
		    		finish();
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
		FillFromDataStore();
    }
	
	@Override
	protected void cleanup(){
		super.cleanup();
		// Listeners call root.get(), so this runs only after the activity is being destroyed.
		root = null;
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		cleanup();
	}
    
}
