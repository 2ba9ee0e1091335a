/*
 * Extends the score totals screen so the best grade comes from a remote server and a better local
 * score is sent back. init marks the remote best as unknown with -1, builds the interface and
 * starts RetrieveScoreTask while the score columns sit hidden behind a loading icon. When the
 * reply arrives, onPostExecute stores _bestScore and calls UpdateTotalScores, which fills the
 * totals, shows the best grade, submits the current percentage through SubmitScoreTask when it is
 * higher, and reveals the columns. Both tasks post form fields over HTTP and return the reply body
 * as text.
 */
package com.welnetec.archielesson.view.score;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.LoadingIconUtil;
import com.welnetec.archielesson.util.ScoreUtil;
import com.welnetec.archielesson.view.groupMode.GroupModeUserPreferencesUtil;

import java.io.IOException;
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

public class LoaderScoreTotals extends scoreTotals {
	private SubmitScoreTask scoreTask;
	private RetrieveScoreTask retrieveTask;
	/**
	 * Remote best percentage; -1 means not yet retrieved or not parsable, and UpdateTotalScores
	 * holds back until it is 0 or more.
	 */
	private int _bestScore;
	
	/**
	 * Views swapped by LoadingIconUtil: the hidden score columns and the layout holding the icon;
	 * the same pair must be passed when showing them again.
	 */
	private View _liuHiddenView;
	private ViewGroup _liuTargetView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void init() {
		_bestScore = -1;
		setupInterface();
		retrieveDBBestScore();
	}

	@Override
	protected void onDestroy() {
		// Only the retrieval is cancelled, so its onPostExecute does not run on a destroyed
		// screen; a submission in flight keeps running.
		if(retrieveTask != null)
			retrieveTask.cancel(true);
		super.onDestroy();
	}

	protected void retrieveDBBestScore() {	
		// Initialize loading indicator
		_liuHiddenView = findViewById(R.id.scoreColumnsLayout);
		_liuTargetView = (ViewGroup)findViewById(R.id.scoresTotalLayout);
		LoadingIconUtil.hideViewWithLoadingIcon(_liuHiddenView, this, _liuTargetView);

		/* 
		 * Retrieve best grade from the remote DB;
		 * the interface is updated after retrieval.
		 */
		
		retrieveTask = null;
		retrieveTask = new RetrieveScoreTask();
		// The parameter order is fixed by doInBackground: endpoint, then username sent as userID,
		// then app name sent as appName.
		retrieveTask.execute(	"https://scores.example/accreditation/CECBEMS/groups/appRequests/scoreForUserApp.php",	// php file
							GroupModeUserPreferencesUtil.getUsernameString(),																	// username
							GroupModeUserPreferencesUtil.getString("APP_NAME_STRING"));
	}
	
	@Override
	protected void UpdateTotalScores() {
		// Current scores are refreshed on every call, even while the remote best is still unknown.
		ScoreUtil.updateCurrentScores();
		
		// Only update once the remote best score has been retrieved.
		if(_bestScore >= 0) {
			super.UpdateTotalScores();
			_bestGradeText.setText(String.valueOf(_bestScore) + "%");
			
			//If current > db based, submit current as new best score
			if(Integer.valueOf(ScoreUtil.getInt("CURRENT_SCORE_PCT")).compareTo(Integer.valueOf(_bestScore)) > 0) {
				_bestGradeText.setText(String.valueOf(ScoreUtil.getInt("CURRENT_SCORE_PCT")) + "%");
				scoreTask = null;
				scoreTask = new SubmitScoreTask();
				// Six parameters in the order SubmitScoreTask reads them: endpoint, username, app
				// name, score, best time, and the critical-fail flag as "true" or "false".
				scoreTask.execute(	"https://scores.example/accreditation/CECBEMS/groups/appRequests/setScoreForUserApp.php",	// php file
									GroupModeUserPreferencesUtil.getUsernameString(),										// username
									GroupModeUserPreferencesUtil.getString("APP_NAME_STRING"),			// app name
									String.valueOf(ScoreUtil.getInt("CURRENT_SCORE_PCT")),									// score
									ScoreUtil.getString("BEST_SCORE_TIME"),													// bestTime
									Boolean.toString(ScoreUtil.getBool("CURRENT_SCORE_HAS_CRITICAL_FAIL"))); 				// criticalFail
			}

			LoadingIconUtil.showViewFromLoadingIcon(_liuHiddenView, _liuTargetView);
		}
	}
	
	/* 
	 * Get potentially better score between current score and DB based
	 */
	protected int compareScores(int s1, int s2) {
		// TODO change to something without unboxing
		int sendScore =  s1;		
		// Returns the larger value, and s1 on a tie: compareScores(70, 85) gives 85.
		if(Integer.valueOf(s1).compareTo(Integer.valueOf(s2)) > 0 || Integer.valueOf(s1).compareTo(Integer.valueOf(s2)) == 0) {
			sendScore = s1;
		}
		else if (Integer.valueOf(s1).compareTo(Integer.valueOf(s2)) < 0) {
			sendScore = s2;
		}
		return sendScore;
	}

	
	private class RetrieveScoreTask extends AsyncTask<String, String, String> {
		HttpResponse response;
		byte[] result = null;
		String responseText = "";
		
		@Override
		protected String doInBackground(String... params) {
			
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(params[0]);
			try  {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("userID", params[1]));
				nameValuePairs.add(new BasicNameValuePair("appName", params[2]));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	
				//Execute and get the response.
				response = httpClient.execute(httpPost);
	
				StatusLine statusLine = response.getStatusLine();
				// Only a 200 reply's body is kept, decoded as UTF-8; any other status or any
				// exception leaves responseText empty, and the finally block shuts the connection
				// manager down on every path.
				if(statusLine.getStatusCode() == HttpStatus.SC_OK){
					result = EntityUtils.toByteArray(response.getEntity());
					responseText = new String(result,"UTF-8");
				}
	
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e)  {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			
			return responseText;
		}
		
		protected void onPostExecute(String result) {
			// update best score
			// an empty or unparsable reply leaves _bestScore at -1
			
			int resultInt = -1;
			try {
				// Spaces are stripped before parsing, so " 9 0" reads as 90.
				resultInt = Integer.parseInt(result.replace(" ", ""));
			}
			catch (NumberFormatException e)
			{
			}
			float resultFloat = -1;
			try {
				resultFloat = Float.parseFloat(result.replace(" ", ""));
			}
			catch (NumberFormatException e){
			}
			
			// A reply that is not a non-negative integer falls back to the float parse, truncated
			// toward zero: "87.6" gives 87; an empty reply leaves both parses at -1.
			if( resultInt > -1) {
				_bestScore = resultInt;
			}
			else {
				_bestScore = Float.valueOf(resultFloat).intValue();
			}

			UpdateTotalScores();
			// With no usable best score, the override above only refreshes the current scores, so
			// the base totals are filled directly through LoaderScoreTotals.super and the loading
			// icon is removed.
			if(_bestScore < 0) {
				// No remote best score available: show the current totals anyway.
				LoaderScoreTotals.super.UpdateTotalScores();
				LoadingIconUtil.showViewFromLoadingIcon(_liuHiddenView, _liuTargetView);
			}
		}

	}
	
	private class SubmitScoreTask extends AsyncTask<String, String, String> {
		HttpResponse response;
		byte[] result = null;
		String responseText = "";
		
		@Override
		protected String doInBackground(String... params) {
			
			HttpClient httpClient = new DefaultHttpClient();							
			HttpPost httpPost = new HttpPost(params[0]);										// php file
			try  {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("userID", params[1]));				// username
				nameValuePairs.add(new BasicNameValuePair("appName", params[2]));				// app name
				nameValuePairs.add(new BasicNameValuePair("score", params[3]));					// score
				nameValuePairs.add(new BasicNameValuePair("bestTime",params[4]));				// bestTime
				nameValuePairs.add(new BasicNameValuePair("criticalFail", params[5]));			// criticalFail
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	
				//Execute and get the response.
				response = httpClient.execute(httpPost);
	
				StatusLine statusLine = response.getStatusLine();
				if(statusLine.getStatusCode() == HttpStatus.SC_OK){
					result = EntityUtils.toByteArray(response.getEntity());
					responseText = new String(result,"UTF-8");
				}
	
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e)  {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			
			return responseText;
		}
		
		protected void onPostExecute(String result) {
			// The submission reply is only logged; _bestScore and the display are left as they
			// are.
			Log.d("LoaderScoreTotals", "Submit score task result: "+result);
		}

	}

}
