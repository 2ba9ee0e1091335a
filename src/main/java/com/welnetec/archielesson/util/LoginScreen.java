/*
 * A full-screen activity that checks a typed username and password against the shared login table
 * from LoginUtil and returns the username to its caller on success. The login button runs
 * validateLogin, which either finishes with RESULT_OK or shows an error dialog and clears both
 * fields. The register button opens RegistrationScreen. The table adapter is fetched lazily on the
 * first login attempt, so LoginUtil must already have a context by then.
 */
package com.welnetec.archielesson.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.welnetec.archielesson.R;

public class LoginScreen extends Activity 
{
	
	private EditText usernameField;
	private EditText passwordField;
	private Button loginButton;
	private Button registerButton;
	/**
	 * Static, so once fetched it is shared by every instance of this screen.
	 */
	static private LoginTableSQLAdapter loginSystemDB;

	// dummy login id used to control creation of alert dialog
	private static final int invalidLoginID = 333333; 
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.loginview3);
		
		setupButtons();
	}
	
	private void setupButtons()
	{
		// get text entry fields
		usernameField = (EditText) findViewById(R.id.adminUsernameEntryField);
		passwordField = (EditText) findViewById(R.id.adminPasswordEntryField);
		
		loginButton = (Button) findViewById(R.id.adminLoginButton);
		registerButton = (Button) findViewById(R.id.adminRegisterButton);

		loginButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				validateLogin();
			}
		});
		
		registerButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// launch register screen to add new admin to login system
				openRegistrationScreen();
			}
		});
		
	}
	
	private void validateLogin()
	{
		if (loginSystemDB == null)
		{
			loginSystemDB = LoginUtil.getLoginTableAdapter();
		}
		// The typed password must match the one stored for the typed username exactly, case
		// included.
		boolean validLogin = loginSystemDB.validateUsernamePassword(this.usernameField.getText().toString(), this.passwordField.getText().toString());
		if (validLogin == true)
		{
			Log.d("LoginScreen", "Login information validated!");
			closeLoginScreen();
		}
		else
		{
			Log.d("LoginScreen", "Login information invalid, try again.");
			// clear data and put up alert
			showAlertDialog();
			// The fields are cleared after the dialog is shown, and the dialog cannot be
			// cancelled, so the user must press Ok to dismiss it.
			usernameField.setText("");
			passwordField.setText("");
		}
		
	}
	
	
	
	/**
	 * Builds the invalid-login message only for invalidLoginID. Any other id gets an empty dialog
	 * from the same builder.
	 */
	@Override
    protected Dialog onCreateDialog(int id, Bundle args) {
		
        AlertDialog.Builder loginAlertBuilder = new AlertDialog.Builder(this);
        if (id == invalidLoginID)
        {
	        loginAlertBuilder.setMessage("Username not found or password incorrect for supplied username.  Please try again.")
	        			     .setCancelable(false)
	        			     .setPositiveButton("Ok", new DialogInterface.OnClickListener() 
	        			     	{
		        			     	public void onClick(final DialogInterface dialog, int which)
		        			     	{
		        			     		dialog.cancel();
		        			     	}
	        			     	}
	        			     );
        }
        AlertDialog loginAlert = loginAlertBuilder.create();
        return loginAlert;
    }

	/**
	 * Builds and shows a new dialog on each call instead of going through onCreateDialog, so
	 * nothing is cached between attempts.
	 */
	public void showAlertDialog()
	{
        AlertDialog.Builder loginAlertBuilder = new AlertDialog.Builder(this);
        loginAlertBuilder.setMessage("Username not found or password incorrect for supplied username.  Please try again.")
        			     .setCancelable(false)
        			     .setPositiveButton("Ok", new DialogInterface.OnClickListener() 
        			     	{
	        			     	public void onClick(final DialogInterface dialog, int which)
	        			     	{
	        			     		dialog.cancel();
	        			     	}
        			     	}
       			     );
        
        
        AlertDialog loginAlert = loginAlertBuilder.create();
        loginAlert.show();
	}
		
		
	
	private void openRegistrationScreen()
	{
		Intent intent = new Intent(this,RegistrationScreen.class);
		// Clear any activities above an existing registration screen when bringing it to the top
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 1 identifies the result from the registration screen.
		startActivityForResult(intent,1);
	}

	
	private void closeLoginScreen()
	{
		// The launching intent is reused as the result, so any extras the caller put in it come
		// back along with "username".
		Intent intent = getIntent();
		// could put any information here to send back
		intent.putExtra("username", this.usernameField.getText().toString());
		setResult(RESULT_OK, intent);
		finish();
	}
	
	
	
	
	
}
