package com.welnetec.archielesson.view.groupMode;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.ImageUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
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
 * Lists the users of the admin's group and checks each one's confirmation status. A header row
 * holds the approve, remove and scores buttons.
 */
public class AdministrationActivity extends ListActivity {	

	//weak reference to self for each use 
	private WeakReference<ListActivity> root;
	
	//header view for holding administration buttons
	private View footerView;
	
	//approve user, remove user and view user score buttons
	private ImageButton approveButton,  removeButton, scoresButton;

	//adapter to display user list
	private AdministrationListAdapter adapter;
	//animation to present user list
	private Animation transitionAnimation;
	
	//string for current userlogin
	private String userLogin = "";
	//string list for the usernames being displayed
	private ArrayList<String> userList;
	//boolean list for usernames that have had confirmed in server backend
	private ArrayList<Boolean> userConfirmedList;
	//ListTasks for execution
	private UserConfirmationRequestTask userConfirmTask;
	/**
	 * One confirmation task per listed user, in the same order as userList.
	 */
	private ArrayList<UserConfirmationRequestTask> userConfirmTaskList;
	private UserListRequestTask userListTask;
	
	//focus index for item in focus/selected
	private int userFocusIndex = -1;
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		//super handling
		super.onCreate(savedInstanceState);
		
		//load the activity transition animations
		this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		
		//remove title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must come before any content is set. Here content first appears
		// through setListAdapter later on.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		//setup weak self for further use
		root = new WeakReference<ListActivity>(this);
		
		//get user information as passed in
		userLogin = getIntent().getStringExtra("userID");
		// leaving this page sends the administrator on to the loader (the sign-in page starts it for 11)
		setResult(11);

		//retrieve the user list
		retrieveUserList();
		
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * The request runs in the background; the list is built in onPostExecute.
	 */
	private void retrieveUserList()
	{
		userListTask = null;
		userListTask = new UserListRequestTask();
		String url = "https://www.lessonhost.example/accreditation/CECBEMS/groups/appRequests/listDelimtedUsersInGroupForUser.php";
		// url[0] is the post target and url[1] is sent as the userID form field.
		userListTask.execute(new String[]{url, userLogin});
	}
	

	//setup all the button listeners and make appropriately visible
	private void setupButtons()
	{
		//setup approve button
		approveButton = (ImageButton)footerView.findViewById(R.id.admin_approve_button);
		approveButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View view) {
				approveMemberFromList();
			}
		});

		
		//setup remove button
		removeButton = (ImageButton)footerView.findViewById(R.id.admin_remove_button);
		removeButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				removeMemberFromList();
			}
		});

		//setup scores button
		scoresButton = (ImageButton)footerView.findViewById(R.id.admin_score_button);
		scoresButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {

				//show scores page
				Intent intent = new Intent(root.get(), GroupScoreActivity.class);
				// Buttons are only wired after a row click has set userFocusIndex, so it is at
				// least 0 here.
				intent.putExtra("userID", userList.get(userFocusIndex));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 0);
			}
		});
	}
	
	//removes the onClickListeners
	private void disableButtons()
	{
	
		//setup approve button
		approveButton = (ImageButton)footerView.findViewById(R.id.admin_approve_button);
		// Lookups are repeated so this works even if the fields were replaced.
		approveButton.setOnClickListener(null);

		
		//setup remove button
		removeButton = (ImageButton)footerView.findViewById(R.id.admin_remove_button);
		removeButton.setOnClickListener(null);

		//setup scores button
		scoresButton = (ImageButton)footerView.findViewById(R.id.admin_score_button);
		scoresButton.setOnClickListener(null);
		
	}
	
	
	//posts the approval of the selected user; the row shows confirmed once the server agrees
	private void approveMemberFromList()
	{
		new MemberRequestTask(false).execute("https://www.lessonhost.example/accreditation/CECBEMS/groups/appRequests/confirmGroupUser.php", userList.get(userFocusIndex));
	}

	
	//posts the removal of the selected user from the group; the row goes once the server agrees
	private void removeMemberFromList()
	{
		new MemberRequestTask(true).execute("https://www.lessonhost.example/accreditation/CECBEMS/groups/appRequests/removeGroupUser.php", userList.get(userFocusIndex));
	}
	
	
	private void setupUserList(String userRequestResult)
	{
		
		//get and setup list view
		ListView lv = getListView();
		lv.setTextFilterEnabled(true);
		lv.setBackgroundResource(R.drawable.backgroundimageswap_hint);

		//parse result for users
		String[] data = userRequestResult.split(";");
	
		//setup the user list
		ArrayList<String> uRequestList = new ArrayList<String>();
		for(int index = 0; index < data.length; index++)
		{
			if(!(data[index].equals("") || data[index].equals(" ")))
				uRequestList.add(data[index]);
		}
		
		//save the user list to a privately accessible variable
		userList = uRequestList;
		
		//apply the header view for administration options
		LayoutInflater inflater = getLayoutInflater();
		// Inflated and added on every call. On older platform versions a header must be added
		// before the adapter is set.
		footerView = inflater.inflate(R.layout.administrator_management_page, null);
		lv.addHeaderView(footerView);

		//instantiate list adapter for focus and view
		
		int layout = android.R.layout.activity_list_item;
		adapter = new AdministrationListAdapter(this, layout, uRequestList);
		
		//set list adapter
		setListAdapter(adapter);

		//setup the animation
		transitionAnimation = new TranslateAnimation(500, 0, 0, 0);
		transitionAnimation.setInterpolator(new DecelerateInterpolator());
		transitionAnimation.setDuration(500);
		lv.startAnimation(transitionAnimation);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				
				//the header row holds no user
				if(position < 1)
					return;
				
				//Set the focus index to item record
				userFocusIndex = (position-1);
				
				displayButtonOptions();
				
				// Row position minus one indexes both userList and userConfirmedList. Confirmed
				// users have no approve button.
				if(userConfirmedList.get(userFocusIndex))
					approveButton.setVisibility(View.INVISIBLE);
				else
					approveButton.setVisibility(View.VISIBLE);
				
				
			}
			
		});
		

		//setup the boolean list for toggling the display color and setting the approved attribute of user and list array
		userConfirmedList = new ArrayList<Boolean>();
		// Every user starts unconfirmed until its task reports back.
		for(int userIndex = 0; userIndex < userList.size(); userIndex++)
			userConfirmedList.add(false);

		//cleanup the tasks if need be
		if(userConfirmTaskList != null)
		{
			// Clearing only drops references; tasks already started keep running and still post
			// results.
			userConfirmTaskList.clear();
			userConfirmTaskList = null;
		}
		userConfirmTask = null;
		
		
		//create array of the user tasks
		userConfirmTaskList = new ArrayList<UserConfirmationRequestTask>();
		
		//setup the selections and highlighting of the rows for each item in the list and call the tasks
		for(int userIndex = 0; userIndex < userList.size(); userIndex++)
		{
			//setup and execute the task to check the boolean value
			userConfirmTask = new UserConfirmationRequestTask();
			userConfirmTaskList.add(userConfirmTask);
			// The row index travels as url[2] so the result can be mapped back to its row.
			userConfirmTask.execute(new String[]{"https://www.lessonhost.example/accreditation/CECBEMS/groups/appRequests/isUserGroupConfirmed.php", userList.get(userIndex), Integer.toString(userIndex)});
		}

	}
	
	
	private void displayButtonOptions()
	{
		footerView.setVisibility(View.VISIBLE);
		setupButtons();
	}
	
	private void hideButtonOptions()
	{
		footerView.setVisibility(View.INVISIBLE);
		disableButtons();
	}
	
	
	//cleanup method
	protected void cleanup()
	{
		// Releases the button images and drops all references. It runs after super.onDestroy.
		if(approveButton != null)
		{
			ImageUtil.ReleaseImageView(approveButton);
			approveButton = null;
		}
		
		if(removeButton != null)
		{
			ImageUtil.ReleaseImageView(removeButton);
			removeButton = null;
		}

		if(scoresButton != null)
		{
			ImageUtil.ReleaseImageView(scoresButton);
			scoresButton = null;
		}

		if(userConfirmTaskList != null)
		{
			userConfirmTaskList.clear();
			userConfirmTaskList = null;
		}


		if(adapter != null)
		{
			adapter.destroy();
			adapter = null;
		}

		if(userList != null)
		{
			userList.clear();
			userList = null;
		}

		if(userConfirmedList != null)
		{
			userConfirmedList.clear();
			userConfirmedList = null;
		}

		root = null;
		transitionAnimation  = null;
		userListTask = null;
		userConfirmTask = null;
		footerView = null;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		cleanup();
	}
	

	//request/result task for user list
	private class UserListRequestTask extends AsyncTask<String, String, String> {

		HttpResponse response;
		byte[] result = null;
		String responseText = "";
		
		@Override
		protected String doInBackground(String... url) {

			HttpClient client = new DefaultHttpClient();

			//create post
			HttpPost post = new HttpPost(url[0]);

			try {
				// Add your data
				List<NameValuePair> pairs = new ArrayList<NameValuePair>(1);
				pairs.add(new BasicNameValuePair("userID", url[1]));
				post.setEntity(new UrlEncodedFormEntity(pairs));

				// Execute HTTP Post Request
				response = client.execute(post);

				StatusLine status = response.getStatusLine();
				// On any other status, responseText stays "".
				if(status.getStatusCode() == 200){	//i.e. everything is ok

					// Get the response data from the page
					result = EntityUtils.toByteArray(response.getEntity());
					responseText = new String(result, "UTF-8");
				}

			} catch (ClientProtocolException e) {

			} catch (IOException e) {

			} catch (Exception e) {

			} finally {
				client.getConnectionManager().shutdown();
			}

			// Exceptions are swallowed, so the caller gets "" or a partial result, never an error.
			return responseText;
		}

		
		@Override
		protected void onPostExecute(String result) {
			
			//parse and setup the users
			setupUserList(result);
			
		}

		
	}
	
	

	//request/result task for confirmation list
	private class UserConfirmationRequestTask extends AsyncTask<String, String, String> {

		HttpResponse response;
		byte[] result = null;
		String responseText = "";
		
		int viewIndex;
		
		@Override
		protected String doInBackground(String... url) {

			HttpClient client = new DefaultHttpClient();

			//create post
			HttpPost post = new HttpPost(url[0]);

			try {
				// Add your data
				List<NameValuePair> pairs = new ArrayList<NameValuePair>(1);
				pairs.add(new BasicNameValuePair("userID", url[1]));
				post.setEntity(new UrlEncodedFormEntity(pairs));
				
				// Parsed before the network call, so viewIndex is set even if the post fails.
				viewIndex = Integer.valueOf(url[2]);
				
				
				// Execute HTTP Post Request
				response = client.execute(post);

				StatusLine status = response.getStatusLine();
				if(status.getStatusCode() == 200){	//i.e. everything is ok

					// Get the response data from the page
					result = EntityUtils.toByteArray(response.getEntity());
					responseText = new String(result, "UTF-8");
				}

			} catch (ClientProtocolException e) {

			} catch (IOException e) {

			} catch (Exception e) {

			} finally {
				client.getConnectionManager().shutdown();
			}

			return responseText;

		}
				
		@Override
		protected void onPostExecute(String result) {
			
			//get the view item in effect
			View tView =root.get().getListView().getChildAt(viewIndex+1);
			
			//set the color when the row is currently laid out
			if(tView != null)
			{
				// Spaces are stripped; only exactly "true" shows white. Anything else, including
				// "", shows red.
				if(result.replace(" ", "").equals("true"))
					((TextView)tView.findViewById(R.id.user_name_text)).setTextColor(Color.WHITE);
				else
					((TextView)tView.findViewById(R.id.user_name_text)).setTextColor(Color.RED);
			}
			
			//set the boolean variable for confirmation status
			userConfirmedList.set(viewIndex, Boolean.valueOf(result.replace(" ", "")));
				
		}
		
		
		
	}


	//request/result task approving or removing a user; the list changes only when the server answers SUCCESS
	private class MemberRequestTask extends AsyncTask<String, String, String> {

		boolean remove;
		String userID;

		MemberRequestTask(boolean remove) {
			this.remove = remove;
		}

		@Override
		protected String doInBackground(String... url) {

			// url[1] is the user, sent as the userID form field
			userID = url[1];
			List<NameValuePair> pairs = new ArrayList<NameValuePair>(1);
			pairs.add(new BasicNameValuePair("userID", url[1]));
			return AdminGroupRegisterActivity.post(new HttpPost(url[0]), pairs).trim();
		}

		@Override
		protected void onPostExecute(String result) {

			int index = userList.indexOf(userID);
			if(index < 0 || !result.equals("SUCCESS"))
				return;

			if(remove)
			{
				// the adapter shares userList, so this takes the user out of both
				userConfirmedList.remove(index);
				adapter.remove(userID);
				hideButtonOptions();
			}
			else
			{
				userConfirmedList.set(index, true);
				if(index == userFocusIndex)
					approveButton.setVisibility(View.INVISIBLE);
			}

			// Recolour the rows from this user's row down; after a removal each row view keeps its place and
			// shows the user that followed it.
			ListView lv = getListView();
			for(int row = index + 1; row < lv.getChildCount() && row <= userConfirmedList.size(); row++)
				((TextView)lv.getChildAt(row).findViewById(R.id.user_name_text)).setTextColor(userConfirmedList.get(row - 1) ? Color.WHITE : Color.RED);
		}
	}
	
}
