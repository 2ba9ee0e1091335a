package com.welnetec.archielesson.view.homepage;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.welnetec.archielesson.R;

/*
This class contains all the social networking features.  The Facebook and Twitter buttons go to another app (Facebook or Twitter) or to go a website.
The Email button launches an email window. 

*/
public class AboutActivity extends Activity
{
	private ImageButton facebookAboutButton,twitterAboutButton, emailAboutButton, homeButton;

	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		// The window feature has to be requested before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.about_menu);
    }
    @Override
	public void onResume()
	{
		super.onResume();
		// This runs on every resume, so views are looked up again and each listener replaces the
		// previous one rather than adding to it.
		setupButtons();
	}
	private void setupButtons()
	{
		facebookAboutButton = (ImageButton)findViewById(R.id.facebook_about_button);
		twitterAboutButton = (ImageButton)findViewById(R.id.twitter_about_button);
		emailAboutButton = (ImageButton) findViewById(R.id.email_about_button);
		homeButton = (ImageButton) findViewById(R.id.home_button);
		
		facebookAboutButton.setOnClickListener(new View.OnClickListener(){
		public void onClick(View v){
			shareOnFacebook(); } });
		
		twitterAboutButton.setOnClickListener(new View.OnClickListener(){
		public void onClick(View v){
			shareOnTwitter(); } });
		
		emailAboutButton.setOnClickListener(new View.OnClickListener(){
		public void onClick(View v){
			sendEmail(); } });
		
		homeButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				finish(); } });
	}
	private void shareOnFacebook(){
		// ACTION_VIEW opens the page in whichever app claims the URL, either the Facebook app or a
		// browser.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/Lessonpath"));
		startActivity(browserIntent);
		}
	
	private void shareOnTwitter(){
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.twitter.com/ExampleDoc"));
		startActivity(browserIntent);
		}
	private void sendEmail()
	{
		//Create the intent... 
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		//... set the type to "plain text" 
		emailIntent.setType("text/plain");
		//... fill in the subject (grabbed from the string resources)
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, replaceModulePlaceholder(getString(R.string.about_title), "[module]",getString(R.string.app_name).replace("_", " ")));
		//... fill in the "to" address list (grabbed from the about_addresses array resource)
		emailIntent.putExtra(Intent.EXTRA_EMAIL, collectEmailList(R.array.about_addresses));
		//Start the activity!
		startActivity(emailIntent);
		
		}
	///Simply finds/replaces the placeholder module name with the available module name
		private String replaceModulePlaceholder(String subject, String target, String replacer)
		{
			String returnString = subject;
			// String.replace swaps every literal occurrence, with no regex. If the target is
			// absent, the subject comes back unchanged. For example, "About [module]" with "Heart
			// Sounds" gives "About Heart Sounds".
			return returnString.replace(target, replacer);
		}
	//Collects email list from a string array resource
	private String[] collectEmailList(int addressArray)
	{
		Resources res = getResources();
		// getStringArray throws Resources.NotFoundException if the id is not a string-array
		// resource.
		String[] returnList = res.getStringArray(addressArray);
		return returnList;
	}
}
