package com.welnetec.archielesson.view.groupMode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.welnetec.archielesson.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

// Main Activity for joining a group with its group code. The code is looked up on the group
// website, the member fills the registration pages of the group's type, the join is posted and
// the new credentials are returned as "username" and "password" for the sign-in.
public class AdminGroupRegisterActivity extends Activity {

	private WeakReference<Activity> root;
	private GroupCodeRequestTask groupCodeRequest;
	private JoinGroupTask joinGroupRequest;

	private EditText groupCodeText;
	private Button registerButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// remove title bar and status bar for full screen mode
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.admin_group_registration);

		root = new WeakReference<Activity>(this);
		setupInterface();
	}

	private void setupInterface(){
		groupCodeText = (EditText) findViewById(R.id.group_id_text);
		registerButton = (Button) findViewById(R.id.group_id_register_button);
		registerButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				requestGroup();
			}
		});
	}

	private void requestGroup(){
		groupCodeRequest = new GroupCodeRequestTask();
		groupCodeRequest.execute("https://www.coursegroups.example/accreditation/CECBEMS/groups/appRequests/groupForGroupCode.php", groupCodeText.getText().toString());
	}

	// The reply is "<groupId>;<groupName>;<userCount>;<groupType>", or "FAILURE" for an unknown code
	private void onGroupResult(String groupCode, String result){
		String[] group = result.split(";");
		int groupId, userCount;
		String groupType;
		try {
			groupId = Integer.parseInt(group[0].trim());
			userCount = Integer.parseInt(group[2].trim());
			groupType = group[3].trim();
		}
		catch (Exception e) {
			showMessage("No group was found for the group code " + groupCode + ".  Please check the code with your group administrator.");
			return;
		}

		Intent userIntent;
		if(groupType.equals("CEHUser"))
			userIntent = new Intent(this, AdminUserCEHRegistrationActivity.class);
		else
			userIntent = new Intent(this, AdminUserRegistrationActivity.class);

		userIntent.putExtra("groupId", groupId);
		userIntent.putExtra("groupName", group[1]);
		userIntent.putExtra("userCount", userCount);
		userIntent.putExtra("userType", "user");
		userIntent.putExtra("groupType", groupType);
		startActivityForResult(userIntent, 0);
	}

	// The registration pages return the member's data; it is posted as the join of the group
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((data != null) && (data.hasExtra("answers")) && (data.hasExtra("userData")))
		{
			joinGroupRequest = new JoinGroupTask();
			joinGroupRequest.execute(data);
		}
	}

	// show an alert with the given message and an OK button
	private void showMessage(String message){
		AlertDialog groupAlert = new AlertDialog.Builder(this).create();
		groupAlert.setMessage(message);
		groupAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which){
				dialog.dismiss();
			}});
		groupAlert.show();
	}

	protected void cleanup(){
		if(groupCodeRequest != null){
			groupCodeRequest.cancel(true);
			groupCodeRequest = null;
		}
		if(joinGroupRequest != null){
			joinGroupRequest.cancel(true);
			joinGroupRequest = null;
		}
		if(registerButton != null){
			registerButton.setOnClickListener(null);
			registerButton = null;
		}
		groupCodeText = null;
		root = null;
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		cleanup();
	}

	// Posts the form to the group website; the reply decoded as UTF-8, "" when it fails.
	// The other group pages that post a form use it too.
	static String post(HttpPost httpPost, List<NameValuePair> nameValuePairs)
	{
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = client.execute(httpPost);
			StatusLine statusLine = response.getStatusLine();
			if(statusLine.getStatusCode() == HttpStatus.SC_OK){
				return new String(EntityUtils.toByteArray(response.getEntity()), "UTF-8");
			}
		}
		catch (Exception e) {}
		finally {
			client.getConnectionManager().shutdown();
		}
		return "";
	}

	// Looks the group code up on the group website
	private class GroupCodeRequestTask extends AsyncTask<String, String, String>
	{
		String groupCode = "";

		@Override
		protected String doInBackground(String... params)
		{
			groupCode = params[1];
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("groupCode", params[1]));
			return post(new HttpPost(params[0]), nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result)
		{
			onGroupResult(groupCode, result);
		}
	}

	// Posts the member's join to the endpoints and with the fields AdminPurchaseActivity uses for
	// the admin: 19 for a CEH group, 8 for a general group
	private class JoinGroupTask extends AsyncTask<Intent, String, String>
	{
		String username, password;

		@Override
		protected String doInBackground(Intent... registration)
		{
			Bundle extras = registration[0].getExtras();
			String[] answers = extras.getStringArray("answers");
			String[] userData = extras.getStringArray("userData");
			String groupId = Integer.toString(extras.getInt("groupId"));
			username = extras.getString("username");
			password = extras.getString("password");

			HttpPost httpPost;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(19);

			nameValuePairs.add(new BasicNameValuePair("firstName", userData[0]));
			nameValuePairs.add(new BasicNameValuePair("middleName", userData[1]));
			nameValuePairs.add(new BasicNameValuePair("lastName", userData[2]));
			nameValuePairs.add(new BasicNameValuePair("email", userData[3]));
			nameValuePairs.add(new BasicNameValuePair("phone", userData[4]));
			if(extras.getString("groupType").equals("CEHUser"))
			{
				httpPost = new HttpPost("https://www.coursegroups.example/accreditation/CECBEMS/groups/appRequests/CEH/newAdminUserJoinGroupForGroupCodeAlt.php");
				nameValuePairs.add(new BasicNameValuePair("address", userData[5]));
				nameValuePairs.add(new BasicNameValuePair("city", userData[6]));
				nameValuePairs.add(new BasicNameValuePair("state", userData[7]));
				nameValuePairs.add(new BasicNameValuePair("zip", userData[8]));
				nameValuePairs.add(new BasicNameValuePair("employer", userData[9]));
				nameValuePairs.add(new BasicNameValuePair("nremtNo", answers[1]));
				nameValuePairs.add(new BasicNameValuePair("nremtRegDate", answers[2]));
				nameValuePairs.add(new BasicNameValuePair("emtType", answers[0]));
				nameValuePairs.add(new BasicNameValuePair("licenseNo", answers[3]));
				nameValuePairs.add(new BasicNameValuePair("stateIssued", answers[4]));
				nameValuePairs.add(new BasicNameValuePair("expiration", answers[5]));
			}
			else
			{
				httpPost = new HttpPost("https://www.coursegroups.example/accreditation/CECBEMS/groups/appRequests/general/newAdminUserJoinGroupForGroupCode.php");
			}
			nameValuePairs.add(new BasicNameValuePair("deviceID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			nameValuePairs.add(new BasicNameValuePair("groupId", groupId));
			return post(httpPost, nameValuePairs);
		}

		// As for the admin, the credentials go back for the sign-in, which tells a failed join
		@Override
		protected void onPostExecute(String result)
		{
			Intent registrationIntent = new Intent();
			registrationIntent.putExtra("username", username);
			registrationIntent.putExtra("password", password);
			setResult(RESULT_OK, registrationIntent);
			root.get().finish();
		}
	}
}
