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
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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

/** The UserCompletionTabActivity class retrieves the names and completion data of modules for the users
 *  sent as an Intent from the LoaderScoreScreenTabActivity and presents the data in tabs containing
 *  a data table.
 */

public class UserCompletionTabActivity extends TabActivity {

	// member variables
	private CompletionRetrievalTask completionTask;
	private TabHost tabHost;
	private ArrayList<String> userList;
	private WeakReference<TabActivity> root;
	/**
	 * The map is keyed by userId, so a later response under the same key replaces the earlier
	 * list.
	 */
	private HashMap<String, ArrayList<String>> userCompletionMap;
	
	/** This method initializes a CompletionRetrievalTask to pull up module data to
	 *  present in the tab, which will display a list of module names and their completion data.
	 *  It does this by executing the webservice task for every user in the user list of
	 *  this app.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		 // retrieve the user list
		 Intent userScoreIntent = getIntent();
		 // Each entry gets its own task and tab. An empty list starts no task, so the loading icon
		 // is never removed.
		 userList = userScoreIntent.getExtras().getStringArrayList("userList");
		 root = new WeakReference<TabActivity>(this);	
		 userCompletionMap = new HashMap<String, ArrayList<String>>();
		 
		 tabHost = getTabHost();
       
		 FrameLayout tabHostLayout = tabHost.getTabContentView();
		        
		 // use the LoadingIconUtil to indicate service load
		 LoadingIconUtil.hideViewWithLoadingIcon(tabHostLayout, this,(ViewGroup) tabHostLayout.getParent());
		        
		// start one retrieval task for each user in the userList
		for(int i = 0; i < userList.size(); ++i)
		{
			// The field only holds the most recent task. Each task runs and adds its tab on its
			// own.
			completionTask = null;
			completionTask = new CompletionRetrievalTask();
			// Tabs are added in the order the tasks finish, not in list order.
			completionTask.execute("https://www.lessons.example/accreditation/CECBEMS/groups/appRequests/listDelimitedCompletionsForUser.php", userList.get(i));
		}
	}
	
	/** This task executes a service to retrieve module data for a user and creates a data 
	 *  array from the response delimited by semicolons.  Each user
	 *  gets their own separate table and move between user tables can be performed using 
	 *  tabs on this activity.
	 */
	private class CompletionRetrievalTask extends AsyncTask<String,  String, String> {
		
		// member variables
		HttpResponse response;
		byte[] result = null;
		String responseText = "";
		/**
		 * userId is set only on a 200 response. A failed request adds no tab.
		 */
		String userId = "";
		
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
			        userId = urls[1];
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
		
		// this method continues the execution started in the background with the returned result of the 
		// CompletionRetrievalTask.
		@Override
		protected void onPostExecute(String result){
			// split the response into entries using the delimiter ";"
			ArrayList<String> userCompletionList = new ArrayList<String>(Arrays.asList(result.split(";")));
			
			// put the completion list in a map keyed by userId
			userCompletionMap.put(userId, userCompletionList);
			
			// split each "module,completion" entry into the module name and its completion values
			ArrayList<String> moduleNames = new ArrayList<String>();
			ArrayList<String> completionValues = new ArrayList<String>();
			
			for(int i = 0; i < userCompletionList.size(); ++i)
			{
				// assumes the first instance is the delimiter
				if(userCompletionList.get(i).indexOf(",") >= 0)
				{
					// Splitting at the first comma means a module name cannot contain a comma. The
					// rest of the entry goes to the adapter, which reads its first three fields.
					moduleNames.add(userCompletionList.get(i).substring(0, userCompletionList.get(i).indexOf(",")));
					completionValues.add(userCompletionList.get(i).substring(userCompletionList.get(i).indexOf(",") + 1));
				}
			}
			
			// remove loading icon elements
			FrameLayout tabHostLayout = tabHost.getTabContentView();
			// This runs on every task completion; the first completion removes the icon.
			LoadingIconUtil.showViewFromLoadingIcon(tabHostLayout, (ViewGroup) tabHostLayout.getParent());
			
			// a failed request adds no tab
			if(userId.length() == 0)
			{
				return;
			}
			
			// create an intent operating on this activity and setting the destination class as LoaderCompletionTableView
			Intent completeIntent = new Intent(root.get(), LoaderCompletionTableView.class);
			
			// put the array containing module name and completion data
			completeIntent.putExtra("moduleNames", moduleNames);
			completeIntent.putExtra("completionValues", completionValues);
			
			// specify the userId as the tab title
			TabHost.TabSpec completeSpec = tabHost.newTabSpec(userId).setIndicator(userId).setContent(completeIntent);
			tabHost.addTab(completeSpec);
        }
    }
}
