/*
 * Runs a full-screen survey step that collects EMT certification and state license details,
 * restores earlier entries from SurveyData and passes six answers on to SurveyMCTable1. onCreate
 * calls init, which sets the layout and then calls setupButtons; setupButtons binds the widgets,
 * attaches the listeners and calls FillFromDataStore to prefill the form. On Next, DidAnswerAll
 * gates the step, and collectAnswers fills the static answers array and writes the raw values back
 * to SurveyData. When the next screen returns RESULT_OK this one also finishes with RESULT_OK, and
 * onDestroy releases the static widget references through cleanup.
 */
package com.welnetec.archielesson.view.survey;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SurveyEMTData extends Activity  {


	/**
	 * Widget references are static, so they belong to the class rather than one instance and stay
	 * set until cleanup nulls them.
	 */
	protected static EditText SateCertificationNumberText, EMTCertificationNumberText;
	protected static EditText SateText;
	protected static Spinner EMT_Type_spinner;

	/**
	 * Starts empty, so DidAnswerAll fails until the spinner listener stores a label here.
	 */
	protected static String EMTType = "";
	
	/**
	 * The listener looks up labels here by spinner position, so this list must be in the same
	 * order as the R.array.emt_types entries shown in the spinner.
	 */
	protected ArrayList<String> EMT_TYPES;
	
	protected static DatePicker StateExpirationPicker;
	protected static DatePicker RegistrationPicker;
	
	/**
	 * Slots filled by collectAnswers: 0 type label, 1 EMT number, 2 registration date, 3 state
	 * license number, 4 issuing state, 5 state expiration date.
	 */
	protected static String[] answers=new String[6];
	protected static ImageButton nextButton,backButton;
	

	@Override
    public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which init calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
					
		this.init();
	}
    
    
    protected void init() {
    	
    	 // Built before setupButtons runs, because the spinner listener and FillFromDataStore both
    	 // read this list.
    	 EMT_TYPES = new ArrayList<String>(Arrays.asList(new String[]{"CFR","EMT-1", "EMT-B", "EMT-D", "EMT-Int","EMT-2","EMT-CC","EMT-P","Other"}));
    	
    	setContentView(R.layout.survey_emt_data);
        
        this.setupButtons();
        
        this.ShowMessage("To receive CE credit hours, you must have a state license, an NREMT certification or both a state license and an NREMT certification.If you have both a state license and an NREMT certification enter all the information in the respective fields.\nIf you hold a license in more than one state, select one state for CECBEMS reporting purposes . Regulators from the other states in which you hold a license will not be able to access your course completion record.");     
    }
    
    
    protected void setupButtons() {

		nextButton = (ImageButton) this.findViewById(R.id.survey_next);
		backButton = (ImageButton) this.findViewById(R.id.survey_back);
        
    		SateCertificationNumberText = (EditText) this.findViewById(R.id.StateCertificationNoText);
    		SateText = (EditText) this.findViewById(R.id.StateIssuedText);
    		StateExpirationPicker = (DatePicker)this.findViewById(R.id.StateExpiratationDate);
    		EMTCertificationNumberText = (EditText) this.findViewById(R.id.EMTNumberText);
    		RegistrationPicker = (DatePicker)this.findViewById(R.id.datePicker1);
    		
    		EMT_Type_spinner = (Spinner) this.findViewById(R.id.emt_typesSpinner);
    		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.emt_types, android.R.layout.simple_spinner_item);
    		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    		EMT_Type_spinner.setAdapter(adapter);
    		EMT_Type_spinner.setOnItemSelectedListener(new OnItemSelectedListener(){

    			
    			public void onItemSelected(AdapterView<?> parent,
    			        View view, int pos,long id) {
    				
    				// The position is saved so FillFromDataStore can reselect it; for example pos
    				// 2 stores 2 and sets EMTType to "EMT-B".
    				SurveyData.setInt("EMTType",pos);
    				EMTType = EMT_TYPES.get(pos);
    			}

    				@Override
    				public void onNothingSelected(AdapterView<?> arg0) {
    					// do nothing
    					
    				}
    		});
    		         
            
		// One intent is built here and reused on every Next press; userData from the launching
		// intent is forwarded unchanged.
		final Intent myIntent = new Intent(this, SurveyMCTable1.class);
		final String[] userData = getIntent().getStringArrayExtra("userData");


       nextButton.setOnClickListener(new OnClickListener() {
			@Override
				public void onClick(View v) {
						
				if(DidAnswerAll()) {
					collectAnswers();
					myIntent.putExtra("emtData", answers);
					myIntent.putExtra("userData", userData);
					
					// Request code 0; the outcome comes back through onActivityResult.
					startActivityForResult(myIntent, 0);
					
				} else {
					ShowMessage("You must answer all the questions in this section before moving on");
				}
					
			}    	
        });
        
        backButton.setOnClickListener(new OnClickListener() {
        	@Override
				public void onClick(View v) {
					
					finish();
					
			}    	
        });
        
     	FillFromDataStore();
    	
        
    }
    
    @TargetApi(11)
	protected void FillFromDataStore() {
		
		// The new instance is discarded; only SurveyData's static getters are used after it.
		new SurveyData(this.getApplicationContext());
		
		 int lastValue = SurveyData.getInt("EMTType");
		 // A stored position past the end of the list is ignored and the spinner keeps its default
		 // selection.
		 if(lastValue<EMT_TYPES.size())
			 EMT_Type_spinner.setSelection(lastValue);
		 
		//default to today
		Calendar c =Calendar.getInstance( TimeZone.getTimeZone("UTC"), Locale.US );
		
		EMTCertificationNumberText.setText( SurveyData.getString("EMT_CERTIFICATION_NO"));

		// A stored year of 0 means nothing was saved, so the picker falls back to today's UTC date
		// from c; saved months are already 0-based and go straight back into the picker.
		if(SurveyData.getInt("EMT_REG_DATE_YEAR")!=0)
			RegistrationPicker.init(SurveyData.getInt("EMT_REG_DATE_YEAR"),  SurveyData.getInt("EMT_REG_DATE_MONTH"), SurveyData.getInt("EMT_REG_DATE_DAY"), null );
		else  
			RegistrationPicker.init(c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH), null);
		
		
		SateCertificationNumberText.setText( SurveyData.getString("STATE_LICENSE_NO"));
		SateText.setText(SurveyData.getString("STATE_LICENSE_ISSUED"));
		
		if(SurveyData.getInt("STATE_EXPIRE_DATE_YEAR")!=0)
			StateExpirationPicker.init(SurveyData.getInt("STATE_EXPIRE_DATE_YEAR"),  SurveyData.getInt("STATE_EXPIRE_DATE_MONTH"), SurveyData.getInt("STATE_EXPIRE_DATE_DAY"), null );
		else  
			StateExpirationPicker.init(c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH), null);

	}
    
    
    
    protected void collectAnswers() {
    	
    	new SurveyData(this.getApplicationContext());
    	 
    	 answers[0] = EMTType;
    	 
    	 answers[1] = EMTCertificationNumberText.getText().toString();
         // The 'Z' is a literal, so the output is only correct because the formatter is also set
         // to UTC; 5 March 2014 formats as "2014-03-05T00:00:00Z".
         SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",Locale.US);
	     df.setTimeZone(TimeZone.getTimeZone("UTC"));
	     // DatePicker months are 0-based like Calendar's, and the day is taken as midnight UTC;
	     // for example, picker 2014/2/5 gives 5 March 2014.
	     Calendar utcDay = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
	     // Clearing drops the current time of day and other fields, so the date comes out at
	     // midnight rather than with the time the calendar was created.
	     utcDay.clear();
	     utcDay.set(RegistrationPicker.getYear(), RegistrationPicker.getMonth(), RegistrationPicker.getDayOfMonth());
	     Date myDate = utcDay.getTime();
	     String DATEasISO8601 = df.format(myDate);
	     answers[2]=DATEasISO8601;
	     

    	 answers[3] = SateCertificationNumberText.getText().toString();
    	 
    	 answers[4] = SateText.getText().toString();
         // Cleared again before reuse so nothing from the registration date carries into the
         // expiration date.
         utcDay.clear();
         utcDay.set(StateExpirationPicker.getYear(), StateExpirationPicker.getMonth(), StateExpirationPicker.getDayOfMonth());
         Date myDate2 = utcDay.getTime();
	     String DATE2asISO8601 = df.format(myDate2);
    	 answers[5] = DATE2asISO8601;
    	 

     	// Raw picker fields are stored, with months still 0-based, matching what FillFromDataStore
     	// reads back.
     	SurveyData.setString("EMT_CERTIFICATION_NO", EMTCertificationNumberText.getText().toString());
    	SurveyData.setInt("EMT_REG_DATE_YEAR",RegistrationPicker.getYear());
    	SurveyData.setInt("EMT_REG_DATE_MONTH",RegistrationPicker.getMonth());
		SurveyData.setInt("EMT_REG_DATE_DAY", RegistrationPicker.getDayOfMonth());
		SurveyData.setString("STATE_LICENSE_NO", SateCertificationNumberText.getText().toString());
		SurveyData.setString("STATE_LICENSE_ISSUED", SateText.getText().toString());
		SurveyData.setInt("STATE_EXPIRE_DATE_YEAR", StateExpirationPicker.getYear());
		SurveyData.setInt("STATE_EXPIRE_DATE_MONTH", StateExpirationPicker.getMonth());
	    SurveyData.setInt("STATE_EXPIRE_DATE_DAY", StateExpirationPicker.getDayOfMonth() );
	   
    }
    
    protected boolean DidAnswerAll() {
    	// Passes with a type label plus at least one of the two numbers; for example a type with a
    	// blank EMT number and state number "123" passes, while the issuing state and the dates
    	// are never checked.
    	return !(EMTType.equalsIgnoreCase("")) && (!(EMTCertificationNumberText.getText().toString().equalsIgnoreCase("")) || !(SateCertificationNumberText.getText().toString().equalsIgnoreCase("")));
    }
    
    public void ShowMessage(String msg) {
    	
        AlertDialog ad = new AlertDialog.Builder(this).create();  
        ad.setCancelable(false); // This blocks the 'BACK' button  
        ad.setMessage(msg);  
        ad.setButton("OK", new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
                dialog.dismiss();                      
            }  
        });  
        ad.show();  
    	
    }
    

    
    protected void printAnswers() {
    	for(int i=0; i<answers.length; i++){
    		Log.d("survey", " Survey EMTDATA answer("+i+"): "+answers[i]);
    	}
    	
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any other result leaves this screen open so the user can edit and press Next again.
		if (resultCode == RESULT_OK) {
			
			// Returns this screen's own launching intent as the result data.
			this.setResult(RESULT_OK, this.getIntent()); 
		    this.finish(); 
		    
		}
		
		
	}
    
	/**
	 * Because these fields are static, the views of a destroyed screen stay reachable until they
	 * are nulled here; listeners are detached first.
	 */
	protected void cleanup() {
	
		if(nextButton!=null) {
			nextButton.setOnClickListener(null);
			ImageUtil.ReleaseImageView(nextButton);
			nextButton = null;
		}
			
		if(backButton!=null) {
			backButton.setOnClickListener(null);
			ImageUtil.ReleaseImageView(backButton);
			backButton = null;
		}
		if(EMT_Type_spinner!=null)	{
			EMT_Type_spinner.setOnItemSelectedListener(null);
			EMT_Type_spinner = null;
		}
		
		if(EMT_TYPES!=null) {
			EMT_TYPES.clear();
			EMT_TYPES = null;
		}
			
	
		SateCertificationNumberText = null;
		SateText = null;
	
		StateExpirationPicker= null;
		EMTCertificationNumberText = null;
		RegistrationPicker= null;
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after the superclass teardown, so the static references are released only when the
		// activity is being destroyed.
		this.cleanup();
	}

	
}
