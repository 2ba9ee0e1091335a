/*
 * Lets an admin buy a group subscription, create the group on a server, and then hand off to a
 * registration screen whose answers it posts. The license spinner and the CEH toggle choose an
 * index into parallel arrays of user counts, product IDs and prices. The buy button checks the two
 * text fields and then starts the billing subscription flow. A successful purchase posts the
 * group's name, email, type and user count. A numeric reply becomes newGroupId and opens the
 * matching registration activity, whose launch details are saved in preferences so a later start
 * can offer to resume. When that activity returns, onActivityResult posts its data and this
 * activity finishes with the login credentials as its result.
 */
package com.welnetec.archielesson.view.groupMode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.Global;
import com.welnetec.archielesson.util.ImageUtil;
import com.welnetec.archielesson.util.LoadingIconUtil;
import com.welnetec.archielesson.util.billing.IabHelper;
import com.welnetec.archielesson.util.billing.IabResult;
import com.welnetec.archielesson.util.billing.Purchase;
import com.welnetec.archielesson.util.billing.billingUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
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

public class AdminPurchaseActivity extends Activity implements OnItemSelectedListener
{
	/**
	 * The four task references are kept so that cleanup can cancel whichever requests are still
	 * running when the activity is destroyed.
	 */
	private AdminCEHRegistrationTask cehRegistrationTask;
	private AdminGeneralRegistrationTask generalRegistrationTask;
	private PurchaseRequestTask purchaseRequest;
	private PaymentUpdateTask paymentUpdateRequest;
	/**
	 * Held weakly so the background tasks and dialog callbacks can reach this activity to finish
	 * it or build intents without keeping it alive.
	 */
	protected WeakReference<Activity> root;
	/**
	 * Stays -1 until the server returns a group ID. Code that reads it treats a negative value as
	 * meaning no group exists yet.
	 */
	protected int newGroupId = -1;
	/**
	 * A single index into userCountArray, purchaseIdArray and the purchase_license_prices array.
	 * It is set in onItemSelected and read when the group is created and when registration is
	 * launched.
	 */
	private int userCountIndex;
	private String groupPurchaseId;
	/**
	 * These are parallel lists. Entries 0 and 1 are the non-CEH options and entries 2 and 3 are
	 * the CEH options, so index 3 pairs a user count of "4" with the 4-user CEH product.
	 */
	protected ArrayList<String> userCountArray, purchaseIdArray;
	protected String purchaseID = "group_mode_purchased";
	private Spinner licenseOptionsSpinner;
	private ToggleButton cehCreditToggle;
	private TextView purchasePriceTextView;
	private EditText groupNameText, userEmailText;
	private ImageButton groupMoreInfoButton, purchaseMoreInfoButton;
	private Button buyButton;
	private View purchaseView;
	private Purchase _purchase;
	/**
	 * Set to "Success" or "Pending" by the purchase listeners, and later sent as the payment field
	 * by updatePayment.
	 */
	private String purchaseString;
	private IabHelper helper;
	/**
	 * Set to true once registration has been launched. It stops onPurchase from creating a second
	 * group, and onActivityResult sets it back to false when registration returns.
	 */
	protected boolean _purchaseMade;
	
	/**
	 * Sets up a full-screen, title-less window and the product tables, then starts the billing
	 * helper asynchronously. Purchases can only be launched after that setup succeeds.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		// requestWindowFeature must run before any content is attached to the window, which is why
		// it comes before the layout is inflated in onStart.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		root = new WeakReference<Activity>(this);
		
		userCountArray = new ArrayList<String>(Arrays.asList("1","5","1","4"));
		purchaseIdArray = new ArrayList<String>(Arrays.asList(
				"com.welnetec.medrills.loader.1user.12month",
				"com.welnetec.medrills.loader.5user.12month.update01",
				"com.welnetec.medrills.emt.1user.ceh.12month",
				"com.welnetec.medrills.emt.4user.ceh.12month"));
		_purchaseMade = false;
		helper = new IabHelper(this, billingUtil.getPublicKey());
		helper.enableDebugLogging(true, "IABv3");
		// Setup finishes through a callback. On failure only a log line is written, so later
		// launch calls depend on the helper's own state checks.
		helper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
	        public void onIabSetupFinished(IabResult result)
	        {
	            if (!result.isSuccess())
	            {
	                // There was a problem setting up billing.
	                Log.d("IABv3", "Problem setting up In-app Billing: " + result);
	            }
	            else
	            {
	            	// Once setup succeeds, the inventory query is given a single fixed product ID
	            	// rather than the subscription IDs listed above.
	            	ArrayList<String> inventoryQueryList = 
	            			new ArrayList<String>(Arrays.asList("android.test.purchased"));
	            	billingUtil.queryInventory(inventoryQueryList, helper);
	            }
	         }
	    });
	}
	
	/**
	 * Runs on every start, including a return from the registration screen. If preferences still
	 * say REGISTRATION_INCOMPLETE, the user is asked whether to resume instead of being shown the
	 * purchase form.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		
		new GroupModeUserPreferencesUtil(getApplicationContext());
		if (GroupModeUserPreferencesUtil.getRegistrationProgress().equals("REGISTRATION_INCOMPLETE"))
		{
			showRegistrationPageAlert("Continue Registration?", "It appears you have purchased a subscription " +
					"previously but did not complete registration.  Would you like to return to the registration page " +
					"for this subscription?");
		}
		else
		{
			LayoutInflater inflater = 
		    		LayoutInflater.from(getApplicationContext());
			// The null check stops a second copy of the layout being added to the content view
			// when onStart runs again, because inflate with attachToRoot set to true appends to
			// the parent.
			if(purchaseView==null)
				purchaseView = inflater.inflate(R.layout.admin_purchase_page, 
					(ViewGroup)findViewById(android.R.id.content), true);
			setupInterface();
		}
	}
	
	/**
	 * Looks up the views, installs the base license options and wires up the listeners. It is
	 * called from onStart and from the "No" dialog button, so each call resets userCountIndex to
	 * 0.
	 */
	protected void setupInterface()
	{
		licenseOptionsSpinner = (Spinner) findViewById(R.id.purchase_license_options);
    	setupSpinnerAdapter(licenseOptionsSpinner, R.array.purchase_license_options_base);
    	userCountIndex = 0;
    	cehCreditToggle = (ToggleButton) findViewById(R.id.purchase_ceh_toggle_button);
    	// Toggling CEH swaps the spinner between the base and CEH option lists. userCountIndex and
    	// the price are only recomputed when onItemSelected reports a selection.
    	cehCreditToggle.setOnClickListener(new OnClickListener()
    	{	
    		public void onClick(View v)
    		{
    			if (cehCreditToggle.isChecked())
    			{
    				setupSpinnerAdapter(licenseOptionsSpinner, R.array.purchase_license_options_ceh);
    			}
    			else
    			{
    				setupSpinnerAdapter(licenseOptionsSpinner, R.array.purchase_license_options_base);
    			}
    		}
    	});
    	purchasePriceTextView = (TextView)findViewById(R.id.purchase_price_text_view);
    	licenseOptionsSpinner.setOnItemSelectedListener(this);
    	groupMoreInfoButton = (ImageButton)findViewById(R.id.group_more_info_button);
    	groupMoreInfoButton.setOnClickListener(new OnClickListener()
    	{

			public void onClick(View v)
			{
				showAlertText("Course Name", getResources().getString(R.string.purchase_group_more_info_text));
			}
    		
    	});
    	purchaseMoreInfoButton = (ImageButton)findViewById(R.id.purchase_more_info_button);
    	purchaseMoreInfoButton.setOnClickListener(new OnClickListener()
    	{

			public void onClick(View v)
			{
				showAlertText("CEH Hours", getResources().getString(R.string.purchase_credit_more_info_text));
			}
    		
    	});
    	groupNameText = (EditText)findViewById(R.id.group_name_text);
    	userEmailText = (EditText)findViewById(R.id.user_email_text);
    	buyButton = (Button)findViewById(R.id.purchase_buy_button);
    	buyButton.setOnClickListener(new OnClickListener()
    	{

			public void onClick(View v)
			{
				// Validate fields, then launch the subscription purchase
				validateTextEntries();
			}
    		
    	});
	}
	
	/**
	 * Binds a string-array resource to the spinner using the platform's simple item and dropdown
	 * layouts.
	 */
	private void setupSpinnerAdapter(Spinner spinner, int optionsArray)
	{
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
    			this, optionsArray, android.R.layout.simple_spinner_item);
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	spinner.setAdapter(adapter);
	}
	
	/**
	 * Shows an informational dialog whose single OK button only dismisses it.
	 */
	private void showAlertText(CharSequence title, CharSequence text)
	{
    	Builder purchaseAlertBuilder = new
			Builder(this);
		
    	AlertDialog purchaseAlert = purchaseAlertBuilder.create();
    	purchaseAlert.setTitle(title);
    	purchaseAlert.setMessage(text);
    	purchaseAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
    	{
    		public void onClick(DialogInterface dialog, int which)
    		{
    			/*
    			 * Do nothing
    			 */
    		}
    	});
    	purchaseAlert.show();
	}
	
	/**
	 * Offers to resume a registration that was saved earlier. OK rebuilds the launch from the
	 * saved list, while No falls back to the purchase form.
	 */
	private void showRegistrationPageAlert(CharSequence title, CharSequence text)
	{
		Builder registrationAlertBuilder = new
			Builder(this);
		
    	AlertDialog registrationAlert = registrationAlertBuilder.create();
    	registrationAlert.setTitle(title);
    	registrationAlert.setMessage(text);
    	
    	registrationAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
    	{
    		public void onClick(DialogInterface dialog, int which)
    		{
    			// The list is read by position, in the order launchUserRegistration saves it: 0
    			// group ID, 1 group name, 2 user count, 3 group type, 4 email, 5 registration
    			// activity class name.
    			ArrayList<String> registrationList = GroupModeUserPreferencesUtil.getRegistrationIntent();
				Intent userIntent = null;
				
				if (registrationList.get(5).equals("AdminUserCEHRegistrationActivity"))
				{
					userIntent = new Intent(root.get(), AdminUserCEHRegistrationActivity.class);
				}
				else if (registrationList.get(5).equals("AdminUserRegistrationActivity"))
				{
					userIntent = new Intent(root.get(), AdminUserRegistrationActivity.class);
				}
				// Set before launching so that a purchase callback arriving during the resumed
				// registration does not create a new group.
				_purchaseMade = true;
				userIntent.putExtra("groupId", Integer.parseInt(registrationList.get(0)));
				userIntent.putExtra("groupName", registrationList.get(1));
		    	userIntent.putExtra("userCount", Integer.parseInt(registrationList.get(2)));
		    	userIntent.putExtra("userType", "admin");
		    	userIntent.putExtra("groupType",registrationList.get(3));
		    	userIntent.putExtra("email", registrationList.get(4));
		        startActivityForResult(userIntent, 0);
    		}
    	});
    	
    	registrationAlert.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener()
    	{
    		public void onClick(DialogInterface dialog, int which)
    		{
    			// This repeats onStart's non-resume branch, inflating only if the layout is not
    			// already attached.
    			LayoutInflater inflater = 
    		    		LayoutInflater.from(getApplicationContext());
    			 		if(purchaseView==null)
    			 			purchaseView = inflater.inflate(R.layout.admin_purchase_page, 
    					(ViewGroup)findViewById(android.R.id.content), true);
    			 		setupInterface();
    		}
    	});
    	registrationAlert.show();
	}
	
	/**
	 * Both fields only need to be non-empty. If either is empty the click does nothing and no
	 * message is shown.
	 */
	private void validateTextEntries()
	{
		String groupName = groupNameText.getEditableText().toString();
		String userEmail = userEmailText.getEditableText().toString();
		
		// Check fields
		if (!groupName.equals("") && !userEmail.equals(""))
		{
			// Request purchase
			submitSubscriptionPurchaseRequest();
		}
		
	}
	
	/**
	 * This is the one-time product purchase path. Its listener behaves like the subscription
	 * listener, marking a success and calling onPurchase.
	 */
	private void submitPurchaseRequest()
	{
		IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = 
				new IabHelper.OnIabPurchaseFinishedListener()
		{
		    public void onIabPurchaseFinished(IabResult result, Purchase info)
		    {
		        if (result.isFailure())
		        {
		        	// An "Item Already Owned" failure is neither logged nor recorded, so
		        	// purchaseString keeps its previous value.
		        	if (!result.toString().contains("Item Already Owned"))
		        	{
		        		Log.d("IABv3", "Error occurred during purchase: " + result);
		        		purchaseString = "Pending";
		        	}
		        }
		        else
		        {
		        	/*
		        	 * Hook up the registration
		        	 */
		        	purchaseString = "Success";
		        	onPurchase(info);
		        }
		    }
		};
		// 2112 is the request code that helper.handleActivityResult later matches in
		// onActivityResult to deliver the result to this listener.
		helper.launchPurchaseFlow(this,
        		"android.test.purchased",   //item to purchase
                2112,
                purchaseFinishedListener);
	}

	/**
	 * Buys the subscription product chosen through onItemSelected. Only a success reaches
	 * onPurchase, which creates the group on the server.
	 */
	private void submitSubscriptionPurchaseRequest () {
		IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener () {
			public void onIabPurchaseFinished(IabResult result, Purchase info) {

				if (result.isFailure()) {
					if (!result.toString().contains("Item Already Owned")) {
						Log.d("IABv3", "Error occurred during purchase: " + result);
						purchaseString = "Pending";
					}
				} else {
					purchaseString = "Success";
					Log.d("IABv3", "Purchase token: " + info.getToken());
					onPurchase(info);
				}
			}

		};
        Log.d("AdminPurchaseActivity", "Group purchase ID: " + groupPurchaseId);
		// groupPurchaseId comes from purchaseIdArray at the current userCountIndex. The empty last
		// argument is the developer payload.
		helper.launchSubscriptionPurchaseFlow(this,
				groupPurchaseId,   //item to purchase
				2112,
				purchaseFinishedListener,
				"" );
	}
	
	/**
	 * Handles a completed purchase. It keeps the Purchase and shows a loading icon over the
	 * purchase area. If registration has not been launched yet, it also starts the group-creation
	 * request, whose numeric reply leads to launchUserRegistration.
	 */
	public void onPurchase(Purchase purchase)
	{
		_purchase = purchase;
		
		// The toggle is null after cleanup, so a purchase result that arrives after destroy is
		// ignored.
		if (cehCreditToggle != null)
		{
			String groupType;

			if (cehCreditToggle.isChecked())
			{
				groupType = "CEHUser";
			}
			else
			{
				groupType = "GeneralUser";
			}
			Log.i("AdminPurchaseActivity", "Item purchased, continuing with registration");
				Log.i("AdminPurchaseActivity", "New group ID: " + newGroupId);
			// Indicate a purchase has been made
	        	View view = findViewById(R.id.admin_purchase_center);
	        	LoadingIconUtil.showLoadingIcon(this, (ViewGroup) view);

			if (!_purchaseMade)
			{
				// Submit the group to the server with group name, 
				//	registration email, user type and user limit
				purchaseRequest = null;
		    	// The arguments are passed positionally: URL, group name, email, group type, user
		    	// count. PurchaseRequestTask reads them by these indexes, so both sides must
		    	// change together.
		    	purchaseRequest = new PurchaseRequestTask();
		    	String urlString = "https://www.coursegroups.example/accreditation/CECBEMS/groups/appRequests/newGroupForUserCount.php";
		    	purchaseRequest.execute(urlString, groupNameText.getEditableText().toString(),
						userEmailText.getEditableText().toString(), groupType, userCountArray.get(userCountIndex));
			}
		}
	}

	/**
	 * Removes the loading icon and chooses the CEH or general registration activity from the
	 * toggle. It then records REGISTRATION_INCOMPLETE with the launch details and starts the
	 * activity, whose result comes back through onActivityResult.
	 */
	protected void launchUserRegistration(Integer groupId)
	{
    	View view = findViewById(R.id.admin_purchase_center);
    	LoadingIconUtil.removeLoadingIcon((ViewGroup) view);
		String groupType;
		
		if (cehCreditToggle.isChecked())
		{
			groupType = "CEHUser";
		}
		else
		{
			groupType = "GeneralUser";
		}

		// Launch the registration page
		Intent userIntent = null;
		String intentClass = "";
    	if (cehCreditToggle.isChecked())
    	{
        	userIntent = new Intent(this, AdminUserCEHRegistrationActivity.class);
        	intentClass = "AdminUserCEHRegistrationActivity";
    	}
    	else
    	{
        	userIntent = new Intent(this, AdminUserRegistrationActivity.class);
        	intentClass = "AdminUserRegistrationActivity";
    	}
    	
    	// The progress flag and the six-item list are written before launching. If the app stops
    	// mid-registration, the next onStart can then offer to resume with the same extras.
    	_purchaseMade = true;
    	GroupModeUserPreferencesUtil.setRegistrationProgress("REGISTRATION_INCOMPLETE");
    	
    	GroupModeUserPreferencesUtil.setRegistrationIntent(
    			new ArrayList<String>(Arrays.asList(groupId.toString(),
    			groupNameText.getEditableText().toString(),
    			userCountArray.get(userCountIndex), 
    			groupType, 
    			userEmailText.getEditableText().toString(),
    			intentClass)));
    	
    	userIntent.putExtra("groupId", groupId);
    	userIntent.putExtra("groupName", groupNameText.getEditableText().toString());
    	userIntent.putExtra("userCount", Integer.parseInt(userCountArray.get(userCountIndex)));
    	userIntent.putExtra("userType", "admin");
    	userIntent.putExtra("groupType",groupType);
    	userIntent.putExtra("email", userEmailText.getEditableText().toString());
    	// A copy of the intent is also stored in a global, which onActivityResult clears once
    	// registration completes.
    	Global.registrationIntent = userIntent;
        startActivityForResult(userIntent, 0);
	}

	/**
	 * Does nothing until a group ID exists and a Purchase is given. It then posts the group ID
	 * with the current purchaseString, and a non-negative reply relaunches registration for that
	 * group.
	 */
	protected void updatePayment(Purchase purchase)
	{
		if ((newGroupId >= 0) && (purchase != null))
		{
			Log.i("AdminPurchaseActivity", "Requesting payment update for group " + String.valueOf(newGroupId) + ": " + purchaseString);
			paymentUpdateRequest = null;
	    	paymentUpdateRequest = new PaymentUpdateTask();
	    	String urlString = "https://www.coursegroups.example/accreditation/CECBEMS/groups/appRequests/updatePaymentForGroupID.php";
	    	paymentUpdateRequest.execute(urlString, String.valueOf(newGroupId), purchaseString);
		}
	}

	/**
	 * Maps the spinner position to the shared index. The CEH options start halfway through the
	 * arrays, so size/2 is added when the toggle is on. With CEH on and pos 1, the index is
	 * (4/2)*1+1 = 3, giving user count "4", the 4-user CEH product and price entry 3. With CEH off
	 * and pos 0, every array is read at 0.
	 */
	public void onItemSelected(AdapterView<?> parent, View v, int pos, long id)
	{
		String[] priceStrings = getResources().getStringArray(R.array.purchase_license_prices);
		int priceIndexMultiplier;
		if (cehCreditToggle.isChecked())
		{
			priceIndexMultiplier = 1;
		}
		else
		{
			priceIndexMultiplier = 0;
		}
		userCountIndex = (userCountArray.size()/2)*priceIndexMultiplier+ pos;
		// The price array is assumed to follow the same order as the two lists above.
		purchasePriceTextView.setText(priceStrings[userCountIndex]);
		groupPurchaseId = purchaseIdArray.get(userCountIndex);
	}

    public void onNothingSelected(AdapterView<?> parent)
    {
       // Do nothing.
    }
    
	/**
	 * Billing results are passed to the helper first, so a purchase result (request code 2112)
	 * reaches its listener. Only a registration result carrying both "answers" and "userData" goes
	 * further.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		helper.handleActivityResult(requestCode, resultCode, data);
		if ((data != null) && (data.hasExtra("answers")) && (data.hasExtra("userData")))
		{
			_purchaseMade = false; // Reset this flag
	    	String[] answers = data.getExtras().getStringArray("answers");
	    	String[] userData = data.getExtras().getStringArray("userData");
	    	// Entry 0 is used by the CEH task and entry 1 by the general task. Both tasks receive
	    	// the whole array.
	    	String[] pathArray = {"https://www.coursegroups.example/accreditation/CECBEMS/groups/appRequests/CEH/newAdminUserJoinGroupForGroupCodeAlt.php", 
	    			"https://www.coursegroups.example/accreditation/CECBEMS/groups/appRequests/general/newAdminUserJoinGroupForGroupCode.php"};
	    	// The group ID comes from the returned intent and is read by the tasks when they build
	    	// their requests.
	    	newGroupId = data.getExtras().getInt("groupId");
			
			// Registration is marked complete before the upload, so later starts no longer offer
			// to resume even if the upload fails.
			GroupModeUserPreferencesUtil.setRegistrationProgress("REGISTRATION_COMPLETE");
			GroupModeUserPreferencesUtil.clearRegistrationIntent();
			Global.registrationIntent = null;

	    	// If CEH
	    	if (data.getExtras().getString("groupType").equals("CEHUser"))
	    	{
		    	cehRegistrationTask = null;
		    	cehRegistrationTask = new AdminCEHRegistrationTask();
		    	cehRegistrationTask.execute(pathArray, answers, userData);
	    	}
	    	else if (data.getExtras().getString("groupType").equals("GeneralUser"))
	    	{
		    	generalRegistrationTask = null;
		    	generalRegistrationTask = new AdminGeneralRegistrationTask();
		    	generalRegistrationTask.execute(pathArray, answers, userData);
	    	}
	    	else
	    	{
	    		// A group type other than CEHUser or GeneralUser ends the activity without posting
	    		// anything.
	    		finish();
	    	}
		}
	}
	
	/**
	 * Posts an admin's CEH registration, including personal, license and device fields, together
	 * with newGroupId. Whatever the reply, it returns the email and password to this activity's
	 * caller and finishes.
	 */
	private class AdminCEHRegistrationTask extends AsyncTask<String[], String, String>
	{
		HttpResponse response;
		byte[] result = null;
		String responseText = "";
		String[] answers, userData;
	
		protected String doInBackground(String[]... urls)
	    {
	        HttpClient httpClient = new DefaultHttpClient();
	        HttpPost httpPost = new HttpPost(urls[0][0]);
	        // The arrays are kept in fields because onPostExecute, which runs on the UI thread,
	        // needs userData after the background work is done.
	        answers = urls[1];
	        userData = urls[2];
	
	        try
	        {
	            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(19);
	
	            // The userData layout here is 0 first, 1 middle, 2 last name, 3 email, 4 phone, 5
	            // address, 6 city, 7 state, 8 zip, 9 employer, 10 password. answers holds 0 type,
	            // 1 number, 2 registration date, 3 license, 4 issuing state, 5 expiration.
	            nameValuePairs.add(new BasicNameValuePair("firstName", userData[0]));
	            nameValuePairs.add(new BasicNameValuePair("middleName", userData[1]));
	            nameValuePairs.add(new BasicNameValuePair("lastName", userData[2]));
	            nameValuePairs.add(new BasicNameValuePair("email", userData[3]));
	            nameValuePairs.add(new BasicNameValuePair("phone", userData[4]));
	            nameValuePairs.add(new BasicNameValuePair("address", userData[5]));
	            nameValuePairs.add(new BasicNameValuePair("city", userData[6]));
	            nameValuePairs.add(new BasicNameValuePair("state", userData[7]));
	            nameValuePairs.add(new BasicNameValuePair("zip", userData[8]));
	            nameValuePairs.add(new BasicNameValuePair("employer", userData[9]));
	            nameValuePairs.add(new BasicNameValuePair("nremtNo", answers[1]));
	            nameValuePairs.add(new BasicNameValuePair("nremtRegDate", answers[2]));
	            nameValuePairs.add(new BasicNameValuePair("emtType", answers[0]));
	            nameValuePairs.add(new BasicNameValuePair("deviceID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
	            nameValuePairs.add(new BasicNameValuePair("licenseNo", answers[3]));
	            nameValuePairs.add(new BasicNameValuePair("stateIssued", answers[4]));
	            nameValuePairs.add(new BasicNameValuePair("expiration", answers[5]));
	            nameValuePairs.add(new BasicNameValuePair("password", userData[10]));
	            nameValuePairs.add(new BasicNameValuePair("groupId", Integer.toString(newGroupId)));
	
	            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	
	            response = httpClient.execute(httpPost);
	
	            StatusLine statusLine = response.getStatusLine();
	
	            // Only a 200 response fills responseText. Any other status, or any exception
	            // caught below, returns an empty string.
	            if(statusLine.getStatusCode() == HttpStatus.SC_OK)
	            {
	                result = EntityUtils.toByteArray(response.getEntity());
	
	                responseText = new String(result, "UTF-8");
	            }
	        }
	        catch(ClientProtocolException e)
	        {
	            e.printStackTrace();
	        }
	        catch(IOException e)
	        {
	            e.printStackTrace();
	        }
	        catch(Exception e)
	        {
	        	e.printStackTrace();
	        }
	        finally
	        {
	            // The connection manager is shut down on every path, so each request uses a fresh
	            // client.
	            httpClient.getConnectionManager().shutdown();
	        }
	
	        return responseText;
	    }

	    protected void onPostExecute(String result)
	    {
	    	// The email at userData[3] is returned as the username. Because of cleanup's
	    	// cancel(true), this does not run if the activity was destroyed first.
	    	Intent registrationIntent = new Intent();
			registrationIntent.putExtra("username", userData[3]);
			registrationIntent.putExtra("password", userData[10]);
			setResult(RESULT_OK, registrationIntent);
			root.get().finish();
	    }

	}
	
	/**
	 * This is the general-user version of the CEH task. It posts to the second URL with a shorter
	 * userData layout and returns the same kind of credentials result.
	 */
	private class AdminGeneralRegistrationTask extends AsyncTask<String[], String, String>
	{
		HttpResponse response;
		byte[] result = null;
		String responseText = "";
		String[] userData;
	
		protected String doInBackground(String[]... urls)
	    {
	        HttpClient httpClient = new DefaultHttpClient();
	        HttpPost httpPost = new HttpPost(urls[0][1]);
	        userData = urls[2];
	
	        try
	        {
	            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);
	
	            // The userData layout here is 0 first, 1 middle, 2 last name, 3 email, 4 phone, 5
	            // password. It differs from the CEH layout, so the password index differs too.
	            nameValuePairs.add(new BasicNameValuePair("firstName", userData[0]));
	            nameValuePairs.add(new BasicNameValuePair("middleName", userData[1]));
	            nameValuePairs.add(new BasicNameValuePair("lastName", userData[2]));
	            nameValuePairs.add(new BasicNameValuePair("email", userData[3]));
	            nameValuePairs.add(new BasicNameValuePair("phone", userData[4]));
	            nameValuePairs.add(new BasicNameValuePair("deviceID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
	            nameValuePairs.add(new BasicNameValuePair("password", userData[5]));
	            nameValuePairs.add(new BasicNameValuePair("groupId", Integer.toString(newGroupId)));
	
	            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	
	            response = httpClient.execute(httpPost);
	
	            StatusLine statusLine = response.getStatusLine();
	
	            if(statusLine.getStatusCode() == HttpStatus.SC_OK)
	            {
	                result = EntityUtils.toByteArray(response.getEntity());
	
	                responseText = new String(result, "UTF-8");
	            }
	        }
	        catch(ClientProtocolException e)
	        {
	            e.printStackTrace();
	        }
	        catch(IOException e)
	        {
	            e.printStackTrace();
	        }
	        catch(Exception e)
	        {
	        	e.printStackTrace();
	        }
	        finally
	        {
	            httpClient.getConnectionManager().shutdown();
	        }

	        return responseText;
	    }

	    protected void onPostExecute(String result)
	    {
	    	Intent registrationIntent = new Intent();
			registrationIntent.putExtra("username", userData[3]);
			registrationIntent.putExtra("password", userData[5]);
			setResult(RESULT_OK, registrationIntent);
			root.get().finish();
	    }

	}

    /**
     * Creates the group on the server. The reply body is expected to be the new group ID as text.
     */
    private class PurchaseRequestTask extends AsyncTask<String, String, String>
    {
    	HttpResponse response;
		byte[] result = null;
		String groupId = "";
	
		/**
		 * The parameters are 0 URL, 1 group name, 2 email, 3 group type, 4 user count, matching
		 * the execute call in onPurchase.
		 */
		protected String doInBackground(String... urls)
	    {
	        HttpClient httpClient = new DefaultHttpClient();
	        HttpPost httpPost = new HttpPost(urls[0]);
	
	        try
	        {
	            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
	
	            nameValuePairs.add(new BasicNameValuePair("groupName", urls[1]));
	            nameValuePairs.add(new BasicNameValuePair("userCount", urls[4]));
	            nameValuePairs.add(new BasicNameValuePair("userType", urls[3]));
	            nameValuePairs.add(new BasicNameValuePair("email", urls[2]));
	
	            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	
	            response = httpClient.execute(httpPost);
	
	            StatusLine statusLine = response.getStatusLine();
	
	            if(statusLine.getStatusCode() == HttpStatus.SC_OK)
	            {
	                result = EntityUtils.toByteArray(response.getEntity());
	
	                // Stays empty if the status is not 200 or a request error is thrown, and
	                // onPostExecute then takes no action.
	                groupId = new String(result, "UTF-8");
	            }
	        }
	        catch(ClientProtocolException e)
	        {
	            // Ignored; the group ID stays empty
	        }
	        catch(IOException e)
	        {
	            // Ignored; the group ID stays empty
	        }
	        catch(Exception e)
	        {
	            // Ignored; the group ID stays empty
	        }
	        finally
	        {
	            httpClient.getConnectionManager().shutdown();
	        }
	
	        return groupId;
	    }
	
	    protected void onPostExecute(String result)
	    {
	    	// Should be a string number if the groupID comes back.  If not we had a connectivity issue and
	    	// don't take any action.
	    	Integer groupId;
	    	try
	    	{
	    		// Only spaces are removed, so a reply such as " 42 " parses to 42. Any other
	    		// surrounding character causes a NumberFormatException and the value -1.
	    		groupId = Integer.parseInt(result.replace(" ",""));
	    	}
	    	catch(NumberFormatException e)
	    	{
	    		groupId = -1;
	    	}

	    	// Only a non-negative ID is stored and used to launch registration. An empty reply or
	    	// a failed parse leaves the loading icon showing.
	    	if ((groupId != null) && (groupId >= 0))
	    	{
	        	newGroupId = groupId;
	        	launchUserRegistration(newGroupId);
	    	}
	    }

    }
    
    /**
     * Reports the payment status for a group. A numeric reply relaunches registration for that
     * same group.
     */
    private class PaymentUpdateTask extends AsyncTask<String, String, String>
    {
    	HttpResponse response;
		byte[] result = null;
		String resultString = "";
		String groupId = "";
	
		protected String doInBackground(String... params)
	    {
	        HttpClient httpClient = new DefaultHttpClient();
	        HttpPost httpPost = new HttpPost(params[0]);
	
	        try
	        {
	            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	
	            nameValuePairs.add(new BasicNameValuePair("groupID", params[1]));
	            nameValuePairs.add(new BasicNameValuePair("payment", params[2]));
	
	            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	
	            response = httpClient.execute(httpPost);
	
	            StatusLine statusLine = response.getStatusLine();
	
	            if(statusLine.getStatusCode() == HttpStatus.SC_OK)
	            {
	                result = EntityUtils.toByteArray(response.getEntity());
	
	                // The group ID is captured only on a 200 response, which is the only case
	                // where resultString can be numeric. The parse in onPostExecute therefore
	                // never meets an empty groupId.
	                groupId = params[1];
	                resultString = new String(result, "UTF-8");
	            }
	        }
	        catch(ClientProtocolException e)
	        {
	            e.printStackTrace();
	        }
	        catch(IOException e)
	        {
	        	e.printStackTrace();
	        }
	        catch(Exception e)
	        {
	        	e.printStackTrace();
	        }
	        finally
	        {
	            httpClient.getConnectionManager().shutdown();
	        }
	
	        return resultString;
	    }
	
	    protected void onPostExecute(String result)
	    {
	    	Log.i("AdminPurchaseActivity", "Result: " + result);
	    	int paymentResult;
	    	try
	    	{
	    		paymentResult = Integer.parseInt(result.replace(" ",""));
	    	}
	    	catch(NumberFormatException e)
	    	{
	    		paymentResult = -1;
	    	}
	    	// Any non-negative number counts as success. An empty reply or non-numeric text
	    	// becomes -1, and then nothing happens.
	    	if (paymentResult >= 0)
	    	{
	    		// Group ID exists
	    		launchUserRegistration(Integer.parseInt(groupId));
	    	}
	    }

    }

    /**
     * Releases everything onDestroy should drop: listeners, views, tasks and the billing helper.
     * Each step checks for null first, so partial setup (for example when the resume dialog was
     * shown instead of the form) is handled.
     */
    protected void cleanup()
    {
    	if (cehCreditToggle != null)
    	{
	    	cehCreditToggle.setOnClickListener(null);
	    	cehCreditToggle = null;
    	}
    	
    	if (licenseOptionsSpinner != null)
    	{
	    	licenseOptionsSpinner.setOnItemSelectedListener(null);
	    	licenseOptionsSpinner = null;
    	}
    	
    	if (groupMoreInfoButton != null)
    	{
	    	groupMoreInfoButton.setOnClickListener(null);
	    	ImageUtil.ReleaseImageView(groupMoreInfoButton);
	    	groupMoreInfoButton = null;
    	}
    	
    	if (purchaseMoreInfoButton != null)
    	{
	    	purchaseMoreInfoButton.setOnClickListener(null);
	    	ImageUtil.ReleaseImageView(purchaseMoreInfoButton);
	    	purchaseMoreInfoButton = null;
    	}
    	
    	if (buyButton != null)
    	{
	    	buyButton.setOnClickListener(null);
	    	buyButton = null;
    	}
    	
    	if (userCountArray != null)
    	{
    		userCountArray.clear();
    		userCountArray = null;
    	}
    	
    	root = null;
    	purchasePriceTextView = null;
    	groupNameText = null;
    	userEmailText = null;

    	if (purchaseView != null)
    	{
	    	ImageUtil.unbindDrawables(purchaseView);
    		purchaseView = null;
    	}
    	
    	// cancel(true) interrupts the background work, and a cancelled AsyncTask skips
    	// onPostExecute. This keeps late replies from touching the fields nulled here.
    	if (purchaseRequest != null)
    	{
    		purchaseRequest.cancel(true);
    		purchaseRequest = null;
    	}
    	if (paymentUpdateRequest != null)
    	{
    		paymentUpdateRequest.cancel(true);
    		paymentUpdateRequest = null;
    	}
    	if (cehRegistrationTask != null)
    	{
    		cehRegistrationTask.cancel(true);
    		cehRegistrationTask = null;
    	}
    	if (generalRegistrationTask != null)
    	{
    		generalRegistrationTask.cancel(true);
    		generalRegistrationTask = null;
    	}
	    	
		// dispose releases the helper's billing connection. The field is cleared afterwards so
		// nothing can launch a purchase on a disposed helper.
		if (helper != null)
		{
			helper.dispose();
		}
		helper = null;
		
    	// This removes a loading icon left by onPurchase if no reply ever arrived to remove it.
    	View view = findViewById(R.id.admin_purchase_center);
    	LoadingIconUtil.removeLoadingIcon((ViewGroup) view);
    }

	/**
	 * The base class's onDestroy is called before cleanup, so the view lookups inside cleanup run
	 * during teardown.
	 */
	@Override
    protected void onDestroy()
    {
		super.onDestroy();
    	cleanup();
    }
}
