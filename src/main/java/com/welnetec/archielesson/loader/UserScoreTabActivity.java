/*
 * Shows one tab per user, each listing that user's module names and scores fetched from a server.
 * onCreate reads the "userList" extra, hides the tab content behind a loading icon and starts one
 * ScoreRetrievalTask per user id. Each task posts the id as a form field on a background thread
 * and returns the response body, but only for a 200 status. Its onPostExecute runs on the UI
 * thread, parses the body into module names and scores, shows the content again and adds a tab
 * hosting AndroidS3HighScoreTableView. The tasks share tabHost, root and userScoreMap with the
 * activity.
 */
package com.welnetec.archielesson.loader;

import android.app.TabActivity;
import android.content.Context;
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

public class UserScoreTabActivity extends TabActivity {
	/**
	 * Keyed by user id; each value is that user's raw response split on ";". A failed request is
	 * stored under the empty id.
	 */
	private HashMap<String, ArrayList<String>> userScoreMap;
	private TabHost tabHost;
	private ArrayList<String> userList;
	/**
	 * Weak reference to this activity, used as the Intent context when a finished task builds its
	 * tab.
	 */
	private WeakReference<TabActivity> root;
	/**
	 * Holds only the task started last; earlier tasks keep running and are not tracked here.
	 */
	private ScoreRetrievalTask scoreTask;
	
	/** Called when the activity is created */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    Intent userScoreIntent = getIntent();
        // The intent must carry extras with a "userList" entry. Without extras the call throws a
        // NullPointerException, and without the entry the list is null and the loop below fails.
        userList = userScoreIntent.getExtras().getStringArrayList("userList");
        root = new WeakReference<TabActivity>(this);
        userScoreMap = new HashMap<String, ArrayList<String>>();

        tabHost = getTabHost();
        
        FrameLayout tabHostLayout = tabHost.getTabContentView();
    	// The content is hidden before any request starts and is shown again by the first task to
    	// finish.
    	LoadingIconUtil.hideViewWithLoadingIcon(tabHostLayout, UserScoreTabActivity.this, (ViewGroup) tabHostLayout.getParent());
    	
        for (int i = 0; i < userList.size(); i++) {
        	scoreTask = null;
        	scoreTask = new ScoreRetrievalTask();
        	// params[0] is the request URL and params[1] the user id. Each user gets a separate
        	// task and request.
        	scoreTask.execute("https://scores.example/accreditation/CECBEMS/groups/appRequests/listTestingDataForUser.php", userList.get(i));
        }
	}

	private class ScoreRetrievalTask extends AsyncTask<String, String, String> {
    	HttpResponse response;
    	byte[] result = null;
    	/**
    	 * Stays "" unless a 200 response arrives, so a failed task returns "".
    	 */
    	String responseText = "";
    	/**
    	 * Also serves as the failure flag read by onPostExecute.
    	 */
    	String userId = "";
       
        protected String doInBackground(String... params) {
	        HttpClient httpClient = new DefaultHttpClient();
	     
	        HttpPost httpPost = new HttpPost(params[0]);
	        
	        try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

				nameValuePairs.add(new BasicNameValuePair("userID", params[1]));
				
				// Sends the form-encoded body userID=<id>.
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		        response = httpClient.execute(httpPost);
		        
		        StatusLine statusLine = response.getStatusLine();
		        
		        // userId and responseText are set only on a 200 response. On any other status or
		        // exception both stay "" and no tab is added.
		        if (statusLine.getStatusCode() == HttpStatus.SC_OK){
		        	 result = EntityUtils.toByteArray(response.getEntity());
		        	 userId = params[1];

		        	// The body is decoded as UTF-8.
		        	responseText = new String(result, "UTF-8");
		        }
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Each task builds its own client, and the client is shut down on both the success
				// path and the error path.
				httpClient.getConnectionManager().shutdown();
			}
	        
		    return responseText;
        }
        @Override
        protected void onPostExecute(String result){
        	// Records are separated by ";" and fields by ",". For example, "A,96,x;B,78" gives
        	// modules [A, B] and scores [96, 78]. An empty body gives one empty record.
        	ArrayList<String> userScoreList = new ArrayList<String>(Arrays.asList(result.split(";")));
        	userScoreMap.put(userId, userScoreList);
        	ArrayList<String> moduleNames = new ArrayList<String>();
        	ArrayList<String> scores = new ArrayList<String>();
        	for (int i = 0; i < userScoreList.size(); i++) {
        		// A record with no comma is skipped, so the empty record from a failed request
        		// adds nothing.
        		if (userScoreList.get(i).indexOf(",") >= 0) {
        			moduleNames.add(
        					userScoreList.get(i).substring(
        							0, userScoreList.get(i).indexOf(",")));
        			// Takes the text between the first and second comma, or to the end when there
        			// is no second comma. "A,96,x" gives "96".
        			scores.add(
        					userScoreList.get(i).substring(
        							userScoreList.get(i).indexOf(",") + 1).split(",")[0]);
        		}
        	}

        	FrameLayout tabHostLayout = tabHost.getTabContentView();
        	// Called on every completion, including failures, because it runs before the failure
        	// check.
        	LoadingIconUtil.showViewFromLoadingIcon(tabHostLayout, (ViewGroup) tabHostLayout.getParent());
        	
        	// a failed request adds no tab
        	if(userId.length() == 0)
        	{
        		return;
        	}
        	
        	Intent tabIntent = new Intent(root.get(), AndroidS3HighScoreTableView.class);
        	// The two lists are parallel: modules.get(i) belongs with scores.get(i).
        	tabIntent.putExtra("modules", moduleNames);
        	tabIntent.putExtra("scores", scores);

        	
            // The user id is both the tab tag and the label shown on the tab.
            TabHost.TabSpec userScoreSpec = 
            	tabHost
            	.newTabSpec(userId)
            	.setIndicator(userId)
            	.setContent(tabIntent);
            
            tabHost.addTab(userScoreSpec);
        }
        
	}
}
