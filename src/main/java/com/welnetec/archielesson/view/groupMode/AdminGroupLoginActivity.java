package com.welnetec.archielesson.view.groupMode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.loader.ArchieDownloadLessonActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

// Main Activity for the group sign-in page. A member goes on to the loader and a group
// administrator to the administration page, and from there to the loader; all are given the
// username as the extra userID.
// Started with "username" and "password" extras, it signs in at once.
public class AdminGroupLoginActivity extends Activity {

	private WeakReference<Activity> root;
	private LoginTask loginTask;

	// Login Page Views
	private EditText usernameText, passwordText;
	private Button loginButton, forgotPasswordButton;
	private ProgressBar progressBar;

	// the user signed in last, passed on as userID
	private String userLogin = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// remove title bar and status bar for full screen mode
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.admin_login_page);

		root = new WeakReference<Activity>(this);
		setupInterface();

		// credentials from a finished registration sign in at once
		if(getIntent().hasExtra("username") && getIntent().hasExtra("password")){
			usernameText.setText(getIntent().getStringExtra("username"));
			passwordText.setText(getIntent().getStringExtra("password"));
			login();
		}
	}

	// Initializes the members of the UI with all the event handlers
	private void setupInterface(){

		usernameText = (EditText) findViewById(R.id.adminUsernameEntryField);
		passwordText = (EditText) findViewById(R.id.adminPasswordEntryField);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		loginButton = (Button) findViewById(R.id.admin_login_button);
		loginButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				login();
			}
		});

		forgotPasswordButton = (Button) findViewById(R.id.admin_forgot_password_button);
		forgotPasswordButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				startActivity(new Intent(root.get(), AdminForgetPasswordActivity.class));
			}
		});
	}

	// Posts the credentials to the group website; an empty field is refused here
	private void login(){
		String username = usernameText.getText().toString();
		String password = passwordText.getText().toString();

		if(username.equals("") || password.equals("")){
			showMessage("Please enter your e-mail and password.");
			return;
		}

		progressBar.setVisibility(View.VISIBLE);
		loginButton.setEnabled(false);
		loginTask = new LoginTask();
		loginTask.execute("https://www.coursegroups.example/accreditation/CECBEMS/groups/appRequests/loginGroupUser.php", username, password);
	}

	// Starts the page for the signed-in user: "ADMIN" the administration page, "USER" the loader
	private void onLoginResult(String username, String result){
		progressBar.setVisibility(View.INVISIBLE);
		loginButton.setEnabled(true);

		Intent userIntent;
		if(result.equals("ADMIN"))
			userIntent = new Intent(this, AdministrationActivity.class);
		else if(result.equals("USER"))
			userIntent = new Intent(this, ArchieDownloadLessonActivity.class);
		else{
			showMessage("The e-mail or password is not correct.");
			return;
		}

		userLogin = username;
		new GroupModeUserPreferencesUtil(getApplicationContext());
		GroupModeUserPreferencesUtil.setUsername(userLogin);
		launchUserPage(userIntent);
	}

	private void launchUserPage(Intent userIntent){
		userIntent.putExtra("userID", userLogin);
		startActivityForResult(userIntent, 0);
	}

	/**
	 * The loader answers 11 when it has deleted the single app for an update, so it is started
	 * again to fetch it; the administration page answers 11 when the administrator leaves it.
	 * Any other return (the loader's Logout) leaves the user on this page.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == 11)
			launchUserPage(new Intent(this, ArchieDownloadLessonActivity.class));
	}

	// show an alert with the given message and an OK button
	private void showMessage(String message){
		AlertDialog loginAlert = new AlertDialog.Builder(this).create();
		loginAlert.setMessage(message);
		loginAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which){
				dialog.dismiss();
			}});
		loginAlert.show();
	}

	protected void cleanup(){
		if(loginTask != null){
			loginTask.cancel(true);
			loginTask = null;
		}
		if(loginButton != null){
			loginButton.setOnClickListener(null);
			loginButton = null;
		}
		if(forgotPasswordButton != null){
			forgotPasswordButton.setOnClickListener(null);
			forgotPasswordButton = null;
		}
		usernameText = null;
		passwordText = null;
		progressBar = null;
		root = null;
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		cleanup();
	}

	// Asynchronous task that asks the group website for the user's role:
	// "ADMIN", "USER" or "FAILURE"
	private class LoginTask extends AsyncTask<String, String, String>
	{
		String username = "";

		@Override
		protected String doInBackground(String... params)
		{
			username = params[1];
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("username", params[1]));
			nameValuePairs.add(new BasicNameValuePair("password", params[2]));
			nameValuePairs.add(new BasicNameValuePair("deviceID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
			return AdminGroupRegisterActivity.post(new HttpPost(params[0]), nameValuePairs).trim();
		}

		@Override
		protected void onPostExecute(String result)
		{
			onLoginResult(username, result);
		}
	}
}
