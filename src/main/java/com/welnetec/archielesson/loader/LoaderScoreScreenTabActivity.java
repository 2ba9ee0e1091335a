package com.welnetec.archielesson.loader;

import android.app.TabActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;

import com.welnetec.archielesson.util.LoadingIconUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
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

/** The LoaderScoreScreenTabActivity class retrieves user data from a server and populates tabs with a list of module scores and a list 
 *  of module-completion data.
 */

public class LoaderScoreScreenTabActivity extends TabActivity {
	
	// member variables
	private UserListRetrievalTask userListTask;
	private TabHost tabHost;
	private ArrayList<String> userList;	
	private String userId;
	
	/** This method sets up the LoaderScoreScreenTabActivity class. It calls getIntent() to identify an intent and 
	 *  retrieve the user ID if there is one, and then creates a UserListRetrievalTask using the user ID if there is one */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		
	    // Without this extra, userId stays null and is sent as the request parameter as is.
	    if(intent.hasExtra("userId"))
	    {
	    	userId = intent.getExtras().getString("userId");
	    }
	    
	    tabHost = getTabHost();
	   
        FrameLayout tabHostLayout = tabHost.getTabContentView();
        
        // use the LoadingIconUtil to indicate service load
        LoadingIconUtil.hideViewWithLoadingIcon(tabHostLayout, this, (ViewGroup) tabHostLayout.getParent());
        
        // retrieve the user list
        userListTask = null;
        userListTask = new UserListRetrievalTask();
        
        // the response is delimited by semi-colons
        // this call goes to listDelimtedUsersInGroupForUser.php using the user's account id
        userListTask.execute("https://www.lessons.example/accreditation/CECBEMS/groups/appRequests/listDelimtedUsersInGroupForUser.php",	userId);
	}
	
	/** The populateTabs method creates lists of scores and user data and Intents to populate the activity tabs. */
	protected void populateTabs()
	{
		// remove loading icon elements
		FrameLayout tabHostLayout = tabHost.getTabContentView();
		// Tabs are only added once the response has arrived, so this undoes the hiding done in
		// onCreate.
		LoadingIconUtil.showViewFromLoadingIcon(tabHostLayout, (ViewGroup) tabHostLayout.getParent());
		
		// add the user list to the UserScoreTabActivity intent
		Intent scoreIntent = new Intent(this, UserScoreTabActivity.class);
        // Both tabs receive the same list, and each tab activity reads it from its own intent.
        scoreIntent.putExtra("userList", userList);
		TabHost.TabSpec scoreSpec = tabHost.newTabSpec("Scores").setIndicator("Scores").setContent(scoreIntent);
		tabHost.addTab(scoreSpec);
		
		// add the user list to the UserCompletionTabActivity intent
		Intent completeIntent = new Intent(this, UserCompletionTabActivity.class);
		completeIntent.putExtra("userList", userList);
		TabHost.TabSpec completeSpec = tabHost.newTabSpec("Completion").setIndicator("Completion").setContent(completeIntent);
		tabHost.addTab(completeSpec);
	}
	
	/**
	* This task loads up a list of users in a group
	*/
	private class UserListRetrievalTask extends AsyncTask<String,  String, String> {
		// member variables
		HttpResponse response;
		byte[] result = null;
		/**
		 * This stays "" when the status is not 200 or the request throws. The split then gives
		 * [""], which the blank removal empties.
		 */
		String responseText = "";
		
		/** This method performs a webservice execution in the background. It accesses a server and executes
		 *  a POST request to load up data for the specified user.
		 *  @return the response text of the webservice request
		 */
		@Override
		protected String doInBackground(String... urls) {
			// make a new HttpClient
			HttpClient httpClient = new DefaultHttpClient();
			
			// define the correct URL in an http program
			HttpPost httpPost = new HttpPost(urls[0]);
			
			// execute the webservice request
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				
				// pass the user ID as a request parameter
				nameValuePairs.add(new BasicNameValuePair("userID", urls[1]));
				
				// define the http request entity
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// execute http Post command
				response = httpClient.execute(httpPost);
				
				// check the request is working
			    StatusLine statusLine = response.getStatusLine();
			    if(statusLine.getStatusCode() == HttpStatus.SC_OK){
			        result = EntityUtils.toByteArray(response.getEntity());
	    	        responseText = new String(result,"UTF-8");
			    }
			} 
			catch (ClientProtocolException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				httpClient.getConnectionManager().shutdown();
			}
			
			return responseText;
		}
		
		// define code to execute upon returning from the service class
		@Override
		protected void onPostExecute(String result){
			// separate the response using semicolons into the ArrayList userList
			userList = new ArrayList<String>(Arrays.asList(result.split(";")));
			
			// remove blank entries
			String[] blankEntries = {"", " "};
			// This removes every "" and " " entry. Entries of two or more spaces become "" in the
			// loop below and are removed after it.
			userList.removeAll(new ArrayList<String>(Arrays.asList(blankEntries)));
			// remove the spaces from each entry
			for(int i = 0; i < userList.size(); ++i)
			{	
				// This strips every space, including inner ones, so "a b" becomes "ab".
				userList.set(i, userList.get(i).replace(" ",""));
			}
			userList.removeAll(new ArrayList<String>(Arrays.asList(blankEntries)));
			// send the userList to populate the tabs
			populateTabs();
        }
    }
}
