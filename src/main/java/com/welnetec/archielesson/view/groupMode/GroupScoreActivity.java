/*
 * When the activity is created it starts a background POST that sends the userID extra. When the
 * reply arrives, the task turns it into a two-column list of module and score. The scoreTask field
 * links onCreate, which starts the request, to onDestroy, which cancels it. The request itself
 * runs in doInBackground through AdminGroupRegisterActivity.post. onPostExecute then passes the
 * reply body to setupScoreList on the main thread, and setupScoreList sets the list adapter.
 */
package com.welnetec.archielesson.view.groupMode;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SimpleAdapter;

import com.welnetec.archielesson.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Lists one group member's score per module, for the member given as the extra userID. The scores
 * come from the same request UserScoreTabActivity makes.
 */
public class GroupScoreActivity extends ListActivity {

	private ScoreRetrievalTask scoreTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		// The framework throws if a window feature is requested after content has been added, so
		// this must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.administrator_score_page);

		scoreTask = new ScoreRetrievalTask();
		// doInBackground reads params[0] as the request address and params[1] as the posted
		// userID, so the order of these two arguments matters.
		scoreTask.execute("https://scores.example/accreditation/CECBEMS/groups/appRequests/listTestingDataForUser.php", getIntent().getStringExtra("userID"));
	}

	// The body is ";"-separated records "module,score[,...]"; records without a comma are skipped
	private void setupScoreList(String scoreResult){
		// For example, "Airway,85;Bleeding,90;" gives the two rows Airway/85 and Bleeding/90,
		// because split drops the trailing empty piece. A record "Burns" has one field and is
		// skipped, and any field after the second is ignored.
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for(String record : scoreResult.split(";")){
			String[] fields = record.split(",");
			if(fields.length > 1){
				Map<String, String> row = new HashMap<String, String>();
				row.put("module", fields[0]);
				row.put("score", fields[1]);
				rows.add(row);
			}
		}

		// The keys "module" and "score" are matched by position to the two view ids of each row
		// layout.
		setListAdapter(new SimpleAdapter(this, rows, R.layout.admin_score_row,
				new String[]{"module", "score"}, new int[]{R.id.group_score_module, R.id.group_score_value}));
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// After cancel, AsyncTask runs onCancelled instead of onPostExecute, so setupScoreList is
		// not called on a destroyed activity.
		if(scoreTask != null){
			scoreTask.cancel(true);
			scoreTask = null;
		}
	}

	private class ScoreRetrievalTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// The capacity is 1 because only the userID pair is posted.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("userID", params[1]));
			return AdminGroupRegisterActivity.post(new HttpPost(params[0]), nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result){
			// This runs on the main thread, which is why the list adapter can be set here.
			setupScoreList(result);
		}
	}
}
