package com.welnetec.archielesson.view.groupMode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.Global;
import com.welnetec.archielesson.util.ImageUtil;

// Main Activity for Administration Join Group Page, contains the login and 
// register buttons for the administration 
public class AdminJoinGroupActivity extends Activity {
	
	private View joinGroupView;
	private Button loginButton, registerButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// remove title bar and status bar for full screen mode
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// set full screen mode 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	@Override
	protected void onStart(){
		super.onStart();
	
		// Inflation happens in onStart with attachToRoot true, and cleanup runs in onStop. So the
		// views are rebuilt and the listeners re-bound each time the page becomes visible again.
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		// inflate layout into the content view
		joinGroupView = inflater.inflate(R.layout.admin_join_group_page, (ViewGroup) findViewById(android.R.id.content), true);
		// setup interface 
		setupInterface();
	}
	
	// Initializes the members of the UI with all the event handlers
	private void setupInterface(){
		
		loginButton = (Button) findViewById(R.id.admin_join_group_login_button);
		loginButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				launchLoginPage();
			}
		});
		
		registerButton = (Button) findViewById(R.id.admin_join_group_register_button);
		registerButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				launchRegisterPage();
			}	
		});
		
		// launch login page automatically
		if(Global.singleRemoteVersion){
			launchLoginPage();
		}
	}
	
	// launches the activity required for group login
	protected void launchLoginPage(){
		Intent loginIntent = new Intent(this, AdminGroupLoginActivity.class);
		// Both child pages use request code 0, and onActivityResult does not tell them apart.
		startActivityForResult(loginIntent, 0);    
	}
	
	// launches the activity required for group registration
	private void launchRegisterPage(){
		Intent registerIntent = new Intent(this, AdminGroupRegisterActivity.class);
		startActivityForResult(registerIntent, 0);
	}
	
	/**
	 * Credentials are forwarded only when both extras are present. Otherwise the result stays
	 * RESULT_CANCELED. Either way this page finishes once a child returns.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		if(data != null){
			// pass the returned login credentials on to the parent activity
			if(data.hasExtra("username") && data.hasExtra("password")){
				Intent registrationIntent = new Intent();
				registrationIntent.putExtra("username", data.getStringExtra("username"));
				registrationIntent.putExtra("password", data.getStringExtra("password"));
				setResult(RESULT_OK, registrationIntent);
			}
		 
			finish();
		}
		finish();
	}
	
	// Used to release any resources/interface elements used by the activity
	protected void cleanup(){
		
		if(loginButton != null){
			loginButton.setOnClickListener(null);
			loginButton = null;
		}
		
		if(registerButton != null){
			registerButton.setOnClickListener(null);
			registerButton = null;
		}
		
		if(joinGroupView != null){
			ImageUtil.unbindDrawables(joinGroupView);
			joinGroupView = null;
		}
	}
	
	/**
	 * cleanup runs again in onDestroy. The null checks and nulled fields make that second pass do
	 * nothing.
	 */
	@Override
	protected void onStop(){
		super.onStop();
		cleanup();
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		cleanup();
	}
}
