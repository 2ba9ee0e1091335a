package com.welnetec.archielesson.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.welnetec.archielesson.R;

import java.util.ArrayList;

public class RegistrationScreen extends Activity {
	private EditText usernameEntryField;
	private EditText passwordEntryField;
	private EditText passwordConfirmField;
	private Button registerAcceptButton;
	
	/**
	 * Static, and separate from the adapter field in PasswordChangeScreen. It is fetched lazily on
	 * the first register press.
	 */
	private static LoginTableSQLAdapter loginSystemDB;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//get rid of title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		//set content view
		setContentView(R.layout.registrationview2);

		setupButtons();
	}
	
	private void setupButtons(){
		//locate the buttons
		usernameEntryField = (EditText) findViewById(R.id.adminUsernameEntryField);
		passwordEntryField = (EditText) findViewById(R.id.adminPasswordEntryField);
		passwordConfirmField = (EditText) findViewById(R.id.passwordConfirmField);
		registerAcceptButton = (Button) findViewById(R.id.registerAcceptButton);
		
	
		
		//set the action of the register accept button
		registerAcceptButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				registerNewUser();
			}
		});
	}
	
	private void registerNewUser(){
		//load login system if null
		if (loginSystemDB == null){
			loginSystemDB = LoginUtil.getLoginTableAdapter();
		}
		
		//check to make sure the system can register the new user
		//construct an alert builder
		AlertDialog.Builder loginAlertBuilder = new AlertDialog.Builder(this);
		loginAlertBuilder.setCancelable(false);
		//make sure a username was entered
		if (usernameEntryField.getText().toString().length() == 0){
			loginAlertBuilder.setMessage("Please enter a username.");
			loginAlertBuilder.setNeutralButton("Ok", null);
			loginAlertBuilder.create().show();
			return;
		}
		//check to make sure the username entered isn't taken
		boolean usernameExists = loginSystemDB.checkForExistingKey(usernameEntryField.getText().toString());
		if (usernameExists){
			//configure the alert to offer change password
			loginAlertBuilder.setMessage("Username has already been registered; do you wish to change the password for this username?");
			loginAlertBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//start the password change activity and finish this activity when done
					openPasswordChangeScreen();
					finish();
				}
			});
			loginAlertBuilder.setNegativeButton("No", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//do nothing, return to the registration screen
					dialog.cancel();
				}
			});
			//show the alert
			AlertDialog loginAlert = loginAlertBuilder.create();
			loginAlert.show();
		} else {
			//make sure the password amd password confirm resolve to the same string
			if (passwordConfirmField.getText().toString().compareTo(passwordEntryField.getText().toString()) == 0){
				
				//make sure password is not too insecure
				ArrayList<String> secureStatusList = LoginUtil.checkPasswordStrength(passwordEntryField.getText().toString());
				
				//in order to check to see if password successfully secure, no false can be in any line
				//so parse through list and determine if any string contain false: if so, there has been an error
				ArrayList<Boolean> secureErrorList = new ArrayList<Boolean>();
				// A line passes only if it contains "True:". Any other text is a failure, and an
				// empty list passes.
				for (int i=0;i<secureStatusList.size();i++){
					if (secureStatusList.get(i).contains("True:")){
						secureErrorList.add(true);
					} else {
						secureErrorList.add(false);
					}
				}
				
				if (!secureErrorList.contains(false)){
					//add the single username password pair to the database and make a success alert
					loginSystemDB.AddRow(usernameEntryField.getText().toString(), passwordEntryField.getText().toString());
					//set the message
					loginAlertBuilder.setMessage("Username "+usernameEntryField.getText().toString()+" successfully registered.");
					loginAlertBuilder.setNeutralButton("Ok", new DialogInterface.OnClickListener(){
						//make a simple OK button
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							//close the registration screen
							closeRegistrationScreen();
						}
					});
					//show the alert
					AlertDialog loginAlert = loginAlertBuilder.create();
					loginAlert.show();
				} else {
					//present an alert with a list of reasons why the password is not secure
					//make to make string from list values
					String secureErrorText = "";
					for (int i=0;i<secureErrorList.size();i++){
						if (!secureErrorList.get(i)){
							secureErrorText = secureErrorText.concat("\n");
							// Strips the "False: " prefix and puts each failing rule on its own
							// line.
							secureErrorText = secureErrorText.concat(secureStatusList.get(i).replace("False: ", ""));
						}
					}
					
					//set the message
					loginAlertBuilder.setMessage("Password not secure, please make the following changes: "+secureErrorText);
					loginAlertBuilder.setNeutralButton("Ok", new DialogInterface.OnClickListener(){

						//make a simple OK button
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//set textfield to null if problem
							passwordEntryField.setText("");
							passwordConfirmField.setText("");
							// Both password fields are cleared while the username is kept.
							dialog.cancel();
						}
					});
					//show the alert
					AlertDialog loginAlert = loginAlertBuilder.create();
					loginAlert.show();
				}
			} else {
				//registration failed, present error with ok
				//set the message
				loginAlertBuilder.setMessage("Password does not match confirmed password, please check to make sure they match.");
				loginAlertBuilder.setNeutralButton("Ok", new DialogInterface.OnClickListener(){
					//make a simple OK button

					@Override
					public void onClick(DialogInterface dialog, int which) {
						//set textfield to null if miss match
						passwordEntryField.setText("");
						passwordConfirmField.setText("");
						dialog.cancel();
					}
				});
				//show the alert
				AlertDialog loginAlert = loginAlertBuilder.create();
				loginAlert.show();
			}
		}
	}
	
	//open the password change screen, use intent to open graphical screen
	private void openPasswordChangeScreen(){
		Intent intent = new Intent(this,PasswordChangeScreen.class);
		// Clears any activities above an existing PasswordChangeScreen in the task instead of
		// stacking another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 1);
	}
	
	//close the registration screen through result using the intent
	private void closeRegistrationScreen(){
		// Returns RESULT_OK with the launching intent as the result data.
		Intent intent = getIntent();
		setResult(RESULT_OK, intent);
		finish();
	}
	
	
}
