package com.welnetec.archielesson.view.groupMode;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SimpleAdapter;

import com.welnetec.archielesson.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.administrator_score_page);

		scoreTask = new ScoreRetrievalTask();
		scoreTask.execute("https://scores.example/accreditation/CECBEMS/groups/appRequests/listTestingDataForUser.php", getIntent().getStringExtra("userID"));
	}

	// The body is ";"-separated records "module,score[,...]"; records without a comma are skipped
	private void setupScoreList(String scoreResult){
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

		setListAdapter(new SimpleAdapter(this, rows, R.layout.admin_score_row,
				new String[]{"module", "score"}, new int[]{R.id.group_score_module, R.id.group_score_value}));
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(scoreTask != null){
			scoreTask.cancel(true);
			scoreTask = null;
		}
	}

	private class ScoreRetrievalTask extends AsyncTask<String, String, String> {
		HttpResponse response;
		byte[] result = null;
		String responseText = "";

		@Override
		protected String doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(params[0]);

			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				nameValuePairs.add(new BasicNameValuePair("userID", params[1]));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				response = httpClient.execute(httpPost);
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK){
					result = EntityUtils.toByteArray(response.getEntity());
					responseText = new String(result, "UTF-8");
				}
			}
			catch (ClientProtocolException e) {}
			catch (IOException e) {}
			catch (Exception e) {}

			return responseText;
		}

		@Override
		protected void onPostExecute(String result){
			setupScoreList(result);
		}
	}
}
