/*
 * An activity that changes a user's password. The confirm button runs a validation chain: all four
 * fields filled, new password equal to its confirmation, and a strength check, before asking the
 * login table adapter to change the password. Each outcome is shown in a dialog whose Ok button
 * clears the fields involved in that outcome. Only a successful change finishes the activity, with
 * RESULT_OK and the intent it was started with. The adapter is held in a static field and fetched
 * on the first confirm, so all instances of this screen share it.
 */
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

public class PasswordChangeScreen extends Activity {
	private EditText usernameField;
	private EditText oldPasswordField;
	private EditText newPasswordField;
	private EditText passwordConfirmField;
	private Button passwordChangeConfirmButton;
	
	/**
	 * Static and lazily filled in confirmPasswordChange, so the adapter is looked up at most once
	 * while it stays non-null, even across new instances of the screen.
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
		setContentView(R.layout.passwordchangeview2);
		
		// Must run after setContentView, because findViewById only finds views of the layout
		// already set.
		setupButtons();
	}
	
	private void setupButtons(){
		//locate the buttons
		usernameField = (EditText) findViewById(R.id.usernameField);
		oldPasswordField = (EditText) findViewById(R.id.oldPasswordField);
		newPasswordField = (EditText) findViewById(R.id.newPasswordField);
		passwordConfirmField = (EditText) findViewById(R.id.passwordConfirmField);
		passwordChangeConfirmButton = (Button) findViewById(R.id.passwordChangeConfirmButton);
		
		//set the action of the confirm button
		passwordChangeConfirmButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				confirmPasswordChange();
			}
		});
	}
	
	/**
	 * Checks run in a fixed order, and the first failing check decides which single dialog is
	 * shown. Each branch installs its own Ok handler on the one builder before creating the
	 * dialog.
	 */
	private void confirmPasswordChange(){
		//load login system if null
		if (loginSystemDB == null){
			loginSystemDB = LoginUtil.getLoginTableAdapter();
		}
		
		// Raw field text is used without trimming, so a field holding only spaces counts as filled
		// in the check below.
		String username = usernameField.getText().toString();
		String oldPassword = oldPasswordField.getText().toString();
		String newPassword = newPasswordField.getText().toString();
		String passwordConfirm = passwordConfirmField.getText().toString();
		
		//construct an alert builder
		AlertDialog.Builder passwordChangeAlertBuilder = new AlertDialog.Builder(this);
		// With cancel disabled, back cannot dismiss the dialog; it closes through its Ok button,
		// which runs that branch's field-clearing handler.
		passwordChangeAlertBuilder.setCancelable(false);
		
		//all fields must be filled in
		if (username.compareTo("") != 0 && oldPassword.compareTo("") != 0 && newPassword.compareTo("") != 0
				&& passwordConfirm.compareTo("") != 0){
			//make sure the new password and password confirm resolve to the same string
			if (newPassword.compareTo(passwordConfirm) == 0){
				
				//make sure password is not too insecure
				ArrayList<String> secureStatusList = LoginUtil.checkPasswordStrength(newPassword);
				
				//password is secure only if every line starts with true
				ArrayList<Boolean> secureErrorList = new ArrayList<Boolean>();
				for (int i=0;i<secureStatusList.size();i++){
					// A status line passes only if it contains "True:"; any other line counts as a
					// failure. For example, ["True: length ok", "False: add a digit"] maps to
					// [true, false]. An empty status list yields no false entry, so the password
					// is accepted.
					if (secureStatusList.get(i).contains("True:")){
						secureErrorList.add(true);
					} else {
						secureErrorList.add(false);
					}
				}
				
				if (!secureErrorList.contains(false)){
					//0 = changed, -1 = old password mismatch, anything else = unknown username
					int passwordChangeResult = loginSystemDB.changePasswordForUsername(username, oldPassword, newPassword);
					if (passwordChangeResult == 0){
						passwordChangeAlertBuilder.setMessage("Password for user "+username+" successfully changed.");
						passwordChangeAlertBuilder.setNeutralButton("Ok", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								// Only the success path leaves the screen; every other dialog
								// returns the user to the form.
								closePasswordChangeScreen();
							}
						});
					} else if (passwordChangeResult == -1){
						passwordChangeAlertBuilder.setMessage("Supplied old password does not match current password, please try again.");
						passwordChangeAlertBuilder.setNeutralButton("Ok", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								// On an old-password mismatch only the old password is cleared;
								// the username and new password stay for the retry.
								oldPasswordField.setText("");
							}
						});
					} else {
						passwordChangeAlertBuilder.setMessage("Username could not be found, please try again.");
						passwordChangeAlertBuilder.setNeutralButton("Ok", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								// Any result other than 0 or -1 lands here, and both identifying
								// fields are cleared.
								usernameField.setText("");
								oldPasswordField.setText("");
							}
						});
					}
					//show the alert
					AlertDialog pwChangeAlert = passwordChangeAlertBuilder.create();
					pwChangeAlert.show();
				} else {
					//present an alert with a list of reasons why the password is not secure
					String secureErrorText = "";
					for (int i=0;i<secureErrorList.size();i++){
						if (!secureErrorList.get(i)){
							secureErrorText = secureErrorText.concat("\n");
							// The "False: " prefix is stripped and each reason goes on its own
							// line. For example, "False: add a digit" appends "\nadd a digit" to
							// the message.
							secureErrorText = secureErrorText.concat(secureStatusList.get(i).replace("False: ", ""));
						}
					}
					
					passwordChangeAlertBuilder.setMessage("Password not secure, please make the following changes: "+secureErrorText);
					passwordChangeAlertBuilder.setNeutralButton("Ok", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							//not secure: clear the new password fields
							newPasswordField.setText("");
							// Both new-password fields are cleared together so they can be retyped
							// as a matching pair.
							passwordConfirmField.setText("");
						}
					});
					//show the alert
					AlertDialog loginAlert = passwordChangeAlertBuilder.create();
					loginAlert.show();
				}
			} else {
				passwordChangeAlertBuilder.setMessage("New password does not match with confirmed password spelling.  Please ensure that both passwords are identical and try again.");
				passwordChangeAlertBuilder.setNeutralButton("Ok", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						newPasswordField.setText("");
						passwordConfirmField.setText("");
					}
				});
				//show the alert
				AlertDialog pwChangeAlert = passwordChangeAlertBuilder.create();
				pwChangeAlert.show();
			}
		} else {
			passwordChangeAlertBuilder.setMessage("One more more of the fields has been left blank.  Please fill in all the fields to proceed with the password change.");
			passwordChangeAlertBuilder.setNeutralButton("Ok", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			//show the alert
			AlertDialog pwChangeAlert = passwordChangeAlertBuilder.create();
			pwChangeAlert.show();
		}
	}
	
	//close the password change screen through result using the intent
	private void closePasswordChangeScreen(){
		// The caller gets back the same intent it started this screen with, as the result data.
		Intent intent = getIntent();
		setResult(RESULT_OK, intent);
		finish();
	}
}
