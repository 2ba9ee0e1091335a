/*
 * First page of a multi-page survey: it collects name, contact, address and employer details,
 * prefilled from and saved back to the SurveyData preferences. init inflates the layout, allocates
 * a fresh ten-slot answers array, binds the fields and fills them from storage. Next checks that
 * every required field is non-empty, copies the fields into answers and storage, and passes the
 * array to SurveyEMTData as the userData extra. When that page returns RESULT_OK, this page
 * finishes too with result code 4. onDestroy releases the static button and field references.
 */
package com.welnetec.archielesson.view.survey;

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
import android.widget.EditText;
import android.widget.ImageButton;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.ImageUtil;

public class SurveyBasicData extends Activity {

	/**
	 * Static, so every instance shares these views; cleanup in onDestroy nulls them.
	 */
	protected static ImageButton nextButton;
	protected static ImageButton backButton;

	protected static EditText firstName;
	protected static EditText middleName;
	protected static EditText lastName;
	protected static EditText email;
	protected static EditText phoneNumber;
	protected static EditText address;
	protected static EditText addressLine2;
	protected static EditText city;
	protected static EditText state;
	protected static EditText zip;
	protected static EditText employer;
	protected static String[] answers;
	
    @Override
   	public void onCreate(Bundle savedInstanceState) {
           super.onCreate(savedInstanceState);
           requestWindowFeature(Window.FEATURE_NO_TITLE);
           getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
           		             WindowManager.LayoutParams.FLAG_FULLSCREEN);
           init();
   }
    
		/**
		 * setContentView must come first, since every findViewById in setupButtons searches the
		 * newly inflated layout.
		 */
		protected void init(){ 
		   setContentView(R.layout.survey_basic_data);
		   answers = new String[10];
		   setupButtons();
		   FillFromDataStore();
		}
	
		protected void setupButtons(){
			nextButton = (ImageButton)findViewById(R.id.survey_next);
			backButton = (ImageButton)findViewById(R.id.survey_back);

			firstName = (EditText)findViewById(R.id.FirstNameText);
			middleName = (EditText)findViewById(R.id.MiddleNameText);
			lastName = (EditText)findViewById(R.id.LastNameText);
			email = (EditText)findViewById(R.id.emailText);
			phoneNumber = (EditText)findViewById(R.id.phoneText);
			address = (EditText)findViewById(R.id.addressText);
			addressLine2 = (EditText)findViewById(R.id.addressLine2Text);

			city = (EditText)findViewById(R.id.cityText);
			state = (EditText)findViewById(R.id.stateText);
			zip = (EditText)findViewById(R.id.zipText);

			employer = (EditText)findViewById(R.id.employerText);
			
			// Built once per setup, so each Next press overwrites the same userData extra with the
			// current answers array.
			final Intent myIntent = new Intent(SurveyBasicData.this,SurveyEMTData.class);

		
			nextButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// Fields are copied and saved only after every required one is filled, so a
					// partly filled form is never stored.
					if(DidAnswerAll()){
						collectAnswers();
						myIntent.putExtra("userData", answers);
						// Request code 0; onActivityResult reacts to the result code alone.
						startActivityForResult(myIntent, 0);
					}else{
						ShowMessage("You must answer all the questions in this section before moving on");
					}

				}
				
			});
			
			backButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// Back only closes this page; edits since the last Next are not saved.
					finish();		
				}
				
			});
		}
		
		protected void FillFromDataStore(){

				// The constructor records the application context in SurveyData's static field so
				// the static getters below can open the store; the new instance itself is dropped.
				new SurveyData(getApplicationContext());
				// Keys never saved come back as empty strings, so a first visit shows blank
				// fields.
				firstName.setText(SurveyData.getString(SurveyData.FIRST_NAME));
				middleName.setText(SurveyData.getString(SurveyData.MIDDLE_NAME));
				lastName.setText(SurveyData.getString(SurveyData.LAST_NAME));
				email.setText(SurveyData.getString(SurveyData.EMAIL));
				phoneNumber.setText(SurveyData.getString(SurveyData.PHONE_NUMBER));
				address.setText(SurveyData.getString(SurveyData.ADDRESS));
				addressLine2.setText(SurveyData.getString(SurveyData.ADDRESS_LINE2));
				city.setText(SurveyData.getString(SurveyData.CITY));
				state.setText(SurveyData.getString(SurveyData.STATE));
				zip.setText(SurveyData.getString(SurveyData.ZIP));
				employer.setText(SurveyData.getString(SurveyData.EMPLOYER));
		}
		
		
		//collect the answers from the edit boxes
		protected void collectAnswers(){
			new SurveyData(getApplicationContext());
			
			// Each field goes both into answers and, through setString's commit, into the
			// preference store.
			answers[0] = firstName.getText().toString();
			SurveyData.setString(SurveyData.FIRST_NAME, firstName.getText().toString());
			answers[1] = middleName.getText().toString();
			SurveyData.setString(SurveyData.MIDDLE_NAME, middleName.getText().toString());
			answers[2] = lastName.getText().toString();
			SurveyData.setString(SurveyData.LAST_NAME, lastName.getText().toString());
			answers[3] = email.getText().toString();
			SurveyData.setString(SurveyData.EMAIL, email.getText().toString());
			answers[4] = phoneNumber.getText().toString();
			SurveyData.setString(SurveyData.PHONE_NUMBER, phoneNumber.getText().toString());
			answers[5] = address.getText().toString();
			if(!addressLine2.getText().toString().equalsIgnoreCase("")){
				answers[5] += " " + addressLine2.getText().toString();
				SurveyData.setString(SurveyData.ADDRESS_LINE2, addressLine2.getText().toString());
			}
			SurveyData.setString(SurveyData.ADDRESS, address.getText().toString());

			answers[6] = city.getText().toString();
			SurveyData.setString(SurveyData.CITY, city.getText().toString());
			answers[7] = state.getText().toString();
			SurveyData.setString(SurveyData.STATE, state.getText().toString());
			answers[8] = zip.getText().toString();
			SurveyData.setString(SurveyData.ZIP, zip.getText().toString());
			answers[9] = employer.getText().toString();
			SurveyData.setString(SurveyData.EMPLOYER, employer.getText().toString());
		}
		
		
	
		/**
		 * addressLine2 is the only field not required; the comparison with "" is a plain emptiness
		 * test, so input of only spaces counts as answered.
		 */
		protected boolean DidAnswerAll(){
			return 
				!firstName.getText().toString().equalsIgnoreCase("") &&
				!middleName.getText().toString().equalsIgnoreCase("") &&
				!lastName.getText().toString().equalsIgnoreCase("") &&
				!email.getText().toString().equalsIgnoreCase("") &&
				!phoneNumber.getText().toString().equalsIgnoreCase("") &&
				!address.getText().toString().equalsIgnoreCase("") &&
				!city.getText().toString().equalsIgnoreCase("") &&
				!state.getText().toString().equalsIgnoreCase("") &&
				!zip.getText().toString().equalsIgnoreCase("") &&
				!employer.getText().toString().equalsIgnoreCase("");
				
		}
		
		//show a dialog with given message msg
		public void ShowMessage(String msg){
			AlertDialog ad = new AlertDialog.Builder(this).create();  
			// Not cancelable, so the user has to press OK, which only dismisses it.
			ad.setCancelable(false);
			ad.setMessage(msg);
			ad.setButton("OK", new DialogInterface.OnClickListener(){  
			    public void onClick(DialogInterface dialog, int which) {  
			    	dialog.dismiss();    
			    }  
			});
			ad.show();  
			
		}
		
		/**
		 * Logs each slot with its index under the Survey tag; slots stay null until collectAnswers
		 * runs.
		 */
		protected void printAnswers(){
			int i = 0;
			for(String s:answers){
				Log.d("Survey","basic data[" + i + "]:" + s);
				i+=1;
			}
		}
		
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode,Intent data) {
				super.onActivityResult(requestCode, resultCode, data);
				// Only RESULT_OK from the next page closes this one too, passing result code 4
				// with the original intent to this page's caller; any other code leaves the user
				// here to edit.
				if(resultCode == Activity.RESULT_OK){           
					setResult(4,getIntent());
					finish();
				} 
		}
		
		
		/**
		 * Detaches listeners and releases images from both buttons before dropping the static
		 * references; the null checks let a second call pass through.
		 */
		protected void cleanup(){
			
			if(nextButton != null){
				nextButton.setOnClickListener(null);
	            ImageUtil.ReleaseImageView(nextButton);
	            nextButton = null;
			}
	        if (backButton != null) {
	        	backButton.setOnClickListener(null);
	        	ImageUtil.ReleaseImageView(backButton);
	        	backButton = null;
	        }
	        
	        firstName = null;
	    	middleName = null;
	    	lastName = null;
	    	email = null;
	    	phoneNumber = null;
	    	address = null;
	    	addressLine2 = null;
	    	city = null;
	    	state = null;
	    	zip = null;
	    	employer = null;
		}
		
		protected void onDestroy(){
	        super.onDestroy();
	        cleanup();
		}   


}
