package com.welnetec.archielesson.view.groupMode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.welnetec.archielesson.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/************** Admin Forget Password Activity *********************/

// Main Activity for Administration Forget Password Page, the admin password retrieval process is contained within
public class AdminForgetPasswordActivity extends Activity {

	/**
	 * Context for the result dialog; cleanup sets it to null.
	 */
	private WeakReference<Activity> root;
	// Retrieve Password Task 
	private PasswordRetrievalTask passwordRequest;
	
	// Forget Password Page Views 
	private EditText emailText;
	private Button nextButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		// remove title bar and status bar for full screen mode
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		// requestWindowFeature must run before setContentView, otherwise Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// set full screen mode
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
		// inflate layout
		setContentView(R.layout.admin_forgot_password_page);
		
		root = new WeakReference<Activity>(this);
		// setup interface 
		setupInterface();
	}

	// Used to initialize elements of the forget password page 
	private void setupInterface(){
		
		emailText = (EditText) findViewById(R.id.admin_forgot_password_email);
		nextButton = (Button) findViewById(R.id.admin_email_submit);
		nextButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				requestPassword();
			}
		});
	}
	
	/**
	 * An AsyncTask can execute only once, so each click builds a new task. An earlier task that is
	 * still running is not cancelled, so several requests can be in flight at once.
	 */
	private void requestPassword(){
		passwordRequest = null;
		passwordRequest = new PasswordRetrievalTask();
		// Parameter 0 is the endpoint and parameter 1 is the email exactly as typed. An empty
		// field is sent as an empty value.
		passwordRequest.execute("https://www.trainingsite.example/accreditation/CECBEMS/groups/retrieveGroupUserPassword.php",emailText.getText().toString());
	}

	protected void cleanup(){
		root = null;
		emailText = null;
		passwordRequest = null;
		if(nextButton != null){
			nextButton.setOnClickListener(null);
			nextButton = null;
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		cleanup();
	}
	
	// Asynchronous task that checks to see if there is an account 
	// on the group administrator website for the given user email 
	// and resends the user their password 
	private class PasswordRetrievalTask extends  AsyncTask<String, String, String> 
    {
		/**
		 * The empty defaults are what a failed or non-200 request leaves behind.
		 */
		String userLogin = "";
    	HttpResponse response;
    	byte[] result = null;
    	String str = "";
    	
    	// contact the group administrator website to process the given user email
		@Override
		protected String doInBackground(String... params) 
		{
		    HttpClient httpClient = new DefaultHttpClient();
		    HttpPost httpPost = new HttpPost(params[0]);

		    try {
		        // The form body carries one URL-encoded field, "email".
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		        nameValuePairs.add(new BasicNameValuePair("email",params[1]));
		        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		        // get response data from group administrator website 
		        response = httpClient.execute(httpPost);
		        StatusLine statusLine = response.getStatusLine();
		        if(statusLine.getStatusCode() == HttpStatus.SC_OK){
		        	// retrieve text content from the admin website response 
		        	result = EntityUtils.toByteArray(response.getEntity());
		            // The body is decoded as UTF-8 whatever charset the response declares.
		            str = new String(result, "UTF-8");
		            // The address for the success message is kept only on a 200 reply. After any
		            // failure it stays "".
		            userLogin = params[1];
		        } 
		    } 
		    catch (ClientProtocolException e) {} 
		    catch (IOException e) {}
			catch(Exception e){}
		    finally {
		        httpClient.getConnectionManager().shutdown();
		    }
			// returns the text content from the administation website 
		    // to be processed once onPostExecute 
		    return str;
		}
		
		// Displays an alert confirming the status of the operation 
		// Displays the confirmation for the request of password sent to the user email address
		// or if not such account is found an alert that the user should contact their group admin
		protected void onPostExecute(String result)
	    {
			// build alert dialog on the current activity 
			AlertDialog.Builder emailAlertBuilder = new AlertDialog.Builder((Context) root.get());
		    // The dialog is created first and then given its message and button directly, not
		    // through the builder.
		    AlertDialog emailAlert = emailAlertBuilder.create();
		    // if there is no account found alert the user to consult with the user admin 
			// for the correct user email 
			if(result.contains("consult"))
				emailAlert.setMessage("Your password was not found for the user email: " 
										+ emailText.getText().toString() + ".  You should consult with your group administrator to find the email address that you were registered under.");
			// alert the user that an email with their user password has been sent to them
			else
				emailAlert.setMessage("Your password was found and has been emailed to: " 
										+ userLogin + ".  If you have not received your password in your email inbox within 1 hour, please contact us at support@lessons.example.");
			
			// Set the ok button to dismiss the alert
			emailAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, final int which){
			      dialog.dismiss();
			    }});
			emailAlert.show();
		}
    }
}
