package com.welnetec.archielesson.view.homepage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.Global;

/*
 * This activity displays social buttons that appear in the init page.  Using the facebook namespace from the certificate data,
 * this class also launches a facebook sharing page that appears on the web.  
 */

public class ShareActivity extends Activity
{
	// The social, email and home buttons.  
	private ImageButton facebookShareButton,twitterShareButton, googleplusShareButton, emailButton, homeButton;

	
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.share_menu);
    }
    @Override
	public void onResume()
	{
		super.onResume();
		// The views are looked up again on every resume, and each listener replaces the previous
		// one.
		setupButtons();
	}
    //Simply match IDs
	private void setupButtons()
	{
		facebookShareButton = (ImageButton)findViewById(R.id.facebookShareButton);
		twitterShareButton = (ImageButton)findViewById(R.id.twitterShareButton);
		googleplusShareButton = (ImageButton)findViewById(R.id.googleplusShareButton);
		emailButton = (ImageButton) findViewById(R.id.emailButton);
		homeButton = (ImageButton) findViewById(R.id.homeButton);
		
		facebookShareButton.setOnClickListener(new View.OnClickListener(){
		public void onClick(View v){
			shareOnFacebook(); } });
		
		twitterShareButton.setOnClickListener(new View.OnClickListener(){
		public void onClick(View v){
			shareOnTwitter(); } });
		
		googleplusShareButton.setOnClickListener(new View.OnClickListener(){
		public void onClick(View v){
			shareOnGoogle(); } });
		
		emailButton.setOnClickListener(new View.OnClickListener(){
		public void onClick(View v){
			sendEmail(); } });
		
		homeButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				finish(); } });
	}
	//More options opens up the 'Share App' feature that brings up default Android's build in sharing interface
	protected void shareOnFacebook()
	{
		final String titleSHARE= "Share Lessonpath ";
		//Create the intent
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		//Set the path.  THis is where the Facebook share image will be gathered from to display in order to have dynamic features/links.
		String facebookPath = "https://www.lessonpath.example/social/social.php?og:image=https://www.lessonpath.example/social/images/" 
				+ Global.getCertificateData( "facebookNamespace") +".png&og:title=" + Global.getCertificateData("facebookNamespace")+"&appleID="+
				Global.getCertificateData("appID")+"&googlePlay="+getString(R.string.package_path);
		// The link passes certificate values into the query string unencoded, so values containing
		// spaces, & or # would split or cut the link. facebookNamespace serves as both the image
		// file name and the title.
		String facebookMessage = "I am now training on the Lessonpath: "+getString(R.string.app_name).replace("_", " ")+" app.  Check it out here:  "+facebookPath;
		//Add message 
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, facebookMessage);
		//Launch intent
		startActivity(Intent.createChooser(shareIntent, new String(titleSHARE + getString(R.string.app_name).replace("_", " ") + " using: ")));                  
	}
	
	private void shareOnTwitter()
	{
		final String titleSHARE= "Share Lessonpath ";
		// This message carries no link, only the app name and the handles.
		String twitterMessage = "I am now training on the Lessonpath: "+getString(R.string.app_name).replace("_", " ")+" app. @ExampleDoc @lessonpath #Lessonpath";
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, twitterMessage);
		startActivity(Intent.createChooser(shareIntent, new String(titleSHARE + getString(R.string.app_name).replace("_", " ") + " using: ")));                    
	}
	
	private void shareOnGoogle(){
		// ACTION_VIEW hands the URL to the Google+ app or a browser, whichever claims it.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/u/0/000000000000000000000"));
		startActivity(browserIntent);
		}
	
	//Send email, with subject and body taken from the string resources
	private void sendEmail()
	{
		// Only the email path catches a missing handler. If no app takes text/html, the user gets
		// a dialog instead of a crash.
		try
		{
			//Create the intent 
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND) ; 
			//set the type to html
			emailIntent.setType("text/html");
			//fill in the subject (grabbed from the string resources) 
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, replaceModulePlaceholder( getString(R.string.share_subject), "[module]",getString(R.string.app_name).replace("_", " ")));
			//fill in the body (grabbed from the string resources) 
			emailIntent.putExtra (android.content.Intent.EXTRA_TEXT,Html.fromHtml(replaceModulePlaceholder( getString(R.string.share_path), "[module]",getString(R.string.app_name).replace("_", " "))));
			startActivity(emailIntent);
		 }
		catch(ActivityNotFoundException e)
		{
			//handle exception
			ShowMessage("This feature is not available on this device");
		}


		}
	///Simply finds/replaces the placeholder module name with the available module name
		private String replaceModulePlaceholder(String subject, String target, String replacer)
		{
			String returnString = subject;
			// Every literal "[module]" is replaced. For example, app_name "Heart_Sounds" becomes
			// "Heart Sounds" before it is substituted.
			return returnString.replace(target, replacer);
		}
	public void ShowMessage(String msg)
	{
	   	// The dialog can only be closed with OK, since it cannot be cancelled.
	   	AlertDialog ad = new AlertDialog.Builder(this).create();  
	   	ad.setCancelable(false); // This blocks the 'BACK' button  
		ad.setMessage(msg);  
	   	ad.setButton(DialogInterface.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() 
	   	{
	   		public void onClick(DialogInterface dialog, int which) 
	   		{
	   			dialog.dismiss();
	   				
	   		}});
    	ad.show();

	}
}
