package com.welnetec.archielesson.view.groupMode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.Global;
import com.welnetec.archielesson.util.ImageUtil;

import java.lang.ref.WeakReference;

// Homepage of the administration module with demo, purchase and login options;
// builds that are not the loader continue to the login page automatically
public class AdminLaunchPageActivity extends Activity {

	private View homepageView;
	/**
	 * Held weakly. The attached view hierarchy keeps the buttons alive while the page is shown.
	 */
	private WeakReference<ImageButton> demoButton, purchaseButton, loginButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		// requestWindowFeature has to precede any content. The layout is only added later, in
		// onStart.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		// inflate layout into the content view
		homepageView = inflater.inflate(R.layout.administrator_homepage, (ViewGroup) findViewById(android.R.id.content), true);
		
		// maintains the homepage if we are in the loader mode, otherwise continue on to login page
		if(!getString(R.string.app_name).contains("Loader")){
			Global.singleRemoteVersion = true;
		}
		
		setupButtons();
	}
	
	private void setupButtons(){
		
		demoButton = new WeakReference<ImageButton>((ImageButton) findViewById(R.id.adminHomepageDemoButton));
		demoButton.get().setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				launchDemoPage();
			}
		});
		
		purchaseButton = new WeakReference<ImageButton>((ImageButton) findViewById(R.id.adminHomepagePurchaseButton));
		purchaseButton.get().setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				launchPurchasePage();
			}
		});
		
		loginButton = new WeakReference<ImageButton>((ImageButton) findViewById(R.id.adminHomepageLoginButton));
		loginButton.get().setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				launchLoginPage();
			}
		});
		
		// launch login page automatically
		if(Global.singleRemoteVersion){
			// The listeners are bound before this call, so the homepage still works if it is shown
			// again.
			launchLoginPage();
		}
	}
	
	
	// launches the activity required for demo login
	private void launchDemoPage(){
		Intent demoIntent = new Intent(this, AdministrationDemoActivity.class);
		startActivityForResult(demoIntent, 0);
	}
	
	// launches the purchase page
	protected void launchPurchasePage(){
		Intent purchaseIntent = new Intent(this, AdminPurchaseActivity.class);
		startActivityForResult(purchaseIntent, 0);    
	}
	
	// launches the activity required for group login.
	protected void launchLoginPage(){
		
		Intent loginIntent = new Intent(this, AdminJoinGroupActivity.class);
		startActivityForResult(loginIntent, 0);    
	}
	
	// Launches the group login page, passing along the given credentials
	private void autoLaunchLoader(String username, String password){
		
		Intent launcherIntent = new Intent(this, AdminGroupLoginActivity.class);
		
		// only pass credentials when both are present
		if(!username.equals("") && !password.equals("")){
			launcherIntent.putExtra("username", username);
			launcherIntent.putExtra("password", password);
		}
		
		startActivityForResult(launcherIntent, 0);
	}
	
	
	/**
	 * Credentials arriving here come from AdminJoinGroupActivity's result, which carries them only
	 * when both extras were set.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		
		if(data != null){
			if(data.hasExtra("username") && data.hasExtra("password")){
				String username = data.getStringExtra("username");
				String password = data.getStringExtra("password");
				autoLaunchLoader(username, password);
			}
		}
		
		// the homepage is not kept when running as a single remote version
		if(Global.singleRemoteVersion){
			finish();
		}
	}
	
	/**
	 * Called from both onStop and onDestroy. Each field is nulled after release so the second call
	 * skips it.
	 */
	protected void cleanup(){
		
		if(demoButton != null){
			demoButton.get().setOnClickListener(null);
			ImageUtil.ReleaseImageView(demoButton.get());
			demoButton = null;
		}
		
		if(purchaseButton != null){
			purchaseButton.get().setOnClickListener(null);
			ImageUtil.ReleaseImageView(purchaseButton.get());
			purchaseButton = null;
		}
		
		if(loginButton != null){
			loginButton.get().setOnClickListener(null);
			ImageUtil.ReleaseImageView(loginButton.get());
			loginButton = null;
		}
		
		if(homepageView != null){
			ImageUtil.unbindDrawables(homepageView);
			homepageView = null;
		}
	}
	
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
