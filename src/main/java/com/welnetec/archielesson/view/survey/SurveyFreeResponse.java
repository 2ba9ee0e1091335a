/*
 * Collects three free-text survey answers and sends the learner's details, the survey answers and
 * a certificate request to a web service as a chain of HTTP form posts. Pressing next joins the
 * two string arrays from the starting intent into the static userValues and starts
 * PostNewUserTask. Its onPostExecute stores the returned body as userID and starts
 * PostNewSurveyTask, and that task's success starts GenerateCertificateTask. Each post runs on an
 * AsyncTask, and each callback runs on the UI thread, where it either starts the next post or
 * stops with an error alert. The static fields let the static ResendCertificate repeat the
 * certificate post later, using the values an earlier run left behind and a caller-supplied
 * Context.
 */
package com.welnetec.archielesson.view.survey;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.Global;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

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

import twitter4j.internal.http.HttpResponse;

/**
 * A full-screen activity that ends with RESULT_OK only after the certificate post succeeds and the
 * user presses OK; the back button ends it with the default cancelled result.
 */
public class SurveyFreeResponse extends Activity {
	/**
	 * The views and dialogs belong to this instance; the static fields below outlive it.
	 */
	private ImageButton nextButton;
	private ImageButton backButton;
	private EditText freeResponse1;
	private EditText freeResponse2;
	private EditText freeResponse3;
	/**
	 * The one progress dialog shown for the whole user, survey and certificate chain; each step
	 * changes its title and message while it stays on screen.
	 */
	private ProgressDialog Dialog;
	/**
	 * Static so that RegenerateCertificateTask, which has no activity reference, can read it; the
	 * tasks read it by position, indices 0 to 15.
	 */
	private static String[] userValues;
	private static String[] certificateAnswers;
	private ProgressDialog dialog;
	/**
	 * Set by ResendCertificate before its task runs; RegenerateCertificateTask uses it for
	 * resources, the content resolver and its alert.
	 */
	private static Context resendContext;

	/**
	 * Holds the body of the last successful user post, and is sent with both the survey post and
	 * the certificate posts.
	 */
	private static String userID;

	/**
	 * Survey multiple-choice answers joined with semicolons, kept static for the survey task
	 * running on its worker thread.
	 */
	private static String surveyMCs;
	private static String freeResponseAnswers;
	
    /**
     * Context for the success alert built in GenerateCertificateTask.onPostExecute.
     */
    private WeakReference<Activity> root;
	
    /**
     * Static, unlike the three paths below it, because the static RegenerateCertificateTask also
     * resolves the course name through it.
     */
    private static String appNamePath;
    private String courseNumberPath;
    private String creditTypePath;
    private String creditHoursPath; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView; Android rejects the request
		// once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.survey_free_response);
		setupButtons();
		
		Dialog = new ProgressDialog(this);
		
		// Must run before any certificate post, because both certificate tasks look up the course
		// name through appNamePath.
		determineStringResourcePaths();
		
		root = new WeakReference<Activity>(this);
	}
	
	private void determineStringResourcePaths() {
		// When the check passes, each resource name gets an underscore and Global.packageName
		// appended, for example app_name becomes app_name_ plus the package name; otherwise the
		// plain names are used.
		if (Global.projectName != "") {
		    appNamePath = "app_name" + "_" + Global.packageName;
		    courseNumberPath = "CECBEMSCourseNumber" + "_" + Global.packageName;
		    creditTypePath = "CECBEMSCreditType" + "_" + Global.packageName;
		    creditHoursPath = "CECBEMSCreditHours" + "_" + Global.packageName;
		} else {
		    appNamePath = "app_name";
		    courseNumberPath = "CECBEMSCourseNumber";
		    creditTypePath = "CECBEMSCreditType";
		    creditHoursPath = "CECBEMSCreditHours";       			
		}		
	}


	private void setupButtons() {
		nextButton = ((ImageButton)findViewById(R.id.survey_next));
		backButton = ((ImageButton)findViewById(R.id.survey_back));	
		freeResponse1 = (EditText) findViewById(R.id.editText1);
		freeResponse2 = (EditText) findViewById(R.id.editText2);
		freeResponse3 = (EditText) findViewById(R.id.editText3);

		// Captured once here and read by the next handler at click time, so the extras come from
		// the intent that started this activity.
		Intent oldIntent = getIntent();
		// This is a separate ProgressDialog from the field Dialog. Only Dialog is
		// shown or dismissed.
		dialog = new ProgressDialog(this);

		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Both extras must be present, because concatAll reads the length of each array.
				// The user extra comes first, so its entries take the low indices of userValues.
				String[] userData = oldIntent.getStringArrayExtra("userData");
				String [] emtData = oldIntent.getStringArrayExtra("emtData");

				userValues = concatAll(userData, emtData);
				// Each click starts the whole chain again from the user post, so it can be retried
				// after an error alert.
				SendUserToDB();
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});		
	}

	
	private void SendUserToDB(){
		// The three posts are chained through onPostExecute: user, then survey, then certificate.
		// Each later post reads the userID that the first one returned. This one Dialog stays
		// shown across all three and is dismissed in GenerateCertificateTask.onPostExecute, or
		// when a post fails.
		Dialog.setTitle("Saving");
		Dialog.setMessage("Saving User information...");	
		Dialog.show();
		new PostNewUserTask().execute("https://www.cert-service.example/accreditation/CECBEMS/postNewUser.php");

	}
	
	
	/**
	 * Runs only from PostNewUserTask.onPostExecute after a successful user post, with Dialog still
	 * showing. Both int-array extras must be present, because concatAll reads their lengths.
	 */
	private void SendSurveryAnswersToDB() {

		Intent oldIntent = getIntent();

		int[] Survey1 = oldIntent.getIntArrayExtra("survey1Answers");
		int[] Survey2 = oldIntent.getIntArrayExtra("survey2Answers");
		String[] surveyFreeResponse = AnswersToArray();

		// A SurveyData is built with the application context just before its static setString is
		// called; the object itself is not kept.
		new SurveyData(getApplicationContext());
		
		
		// survey1 answers come first, then survey2. For example {2, 4} and {1} become the array
		// {2, 4, 1} and then the string "2;4;1".
		surveyMCs = arrayToDelimitedString(concatAll(Survey1, Survey2), ";");
		SurveyData.setString("MC1_DATA", surveyMCs);

		freeResponseAnswers = arrayToDelimitedString(surveyFreeResponse, ";");

		// Only the text changes here; Dialog was shown in SendUserToDB and is still on screen.
		Dialog.setTitle("Saving");
		Dialog.setMessage("Saving Survey...");	

		new PostNewSurveyTask().execute("https://www.cert-service.example/accreditation/CECBEMS/postSurvey.php");
	}
	

	
	/**
	 * Reached only from a successful survey post; the certificate task dismisses Dialog when it
	 * finishes, whether it succeeds or fails.
	 */
	private void GenerateCertificate(){
	
	Dialog.setTitle("Generating Certificate");
	Dialog.setMessage("Generating Certificate");	
	new GenerateCertificateTask().execute("https://www.cert-service.example/accreditation/CECBEMS/generateCertificate.php");
	}
	
	
	/**
	 * Can be called without an instance of this activity. The post reuses the static userValues,
	 * userID and appNamePath, so an earlier run in the same process must have set them.
	 */
	public static void ResendCertificate(Context context){
		
		// Save context for use in RegenerateCertificateTask
		resendContext = context;
		
		RegenerateCertificateTask myTask = new RegenerateCertificateTask();
		myTask.execute("https://www.cert-service.example/accreditation/CECBEMS/generateCertificate.php");
	
	}
	

	/**
	 * Ends the chain at whichever step failed. The alert's OK button only closes it, and the user
	 * stays on this screen.
	 */
	private void showSaveError(String message) {
		Dialog.dismiss();
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", null).show();
	}

	@SuppressWarnings("unused")
	private void printAnswers() {
		Log.d("Free Response Answer1:", freeResponse1.getText().toString());
		Log.d("Free Response Answer2:", freeResponse2.getText().toString());
		Log.d("Free Response Answer3:", freeResponse3.getText().toString());
	}
	
	/**
	 * Answers are ordered as box 1, box 2, box 3.
	 */
	private String[] AnswersToArray() {
		String[] myAnswers = new String[]{freeResponse1.getText().toString(), freeResponse2.getText().toString(), freeResponse3.getText().toString()};
		return myAnswers;
	}
	
	
	/**
	 * Sends the userID, survey answers and free responses read from the statics. Only a 200 status
	 * sets succeeded; every exception is caught and leaves succeeded false, which onPostExecute
	 * reports as an error.
	 */
	class PostNewSurveyTask extends AsyncTask<String, String, String> {
		boolean succeeded = false;
		HttpResponse response;
		byte[] result = null;
		String responseString = "";

		@Override
		protected String doInBackground(String... urls) {
			// Create a new HttpClient and Post Header
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(urls[0]);
			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(userValues.length);
				nameValuePairs.add(new BasicNameValuePair("userID", userID));
				nameValuePairs.add(new BasicNameValuePair("surveyMCs", surveyMCs));
				nameValuePairs.add(new BasicNameValuePair("surveyFreeResponse", freeResponseAnswers));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				org.apache.http.HttpResponse response = httpclient.execute(httppost);
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toByteArray(response.getEntity());
					responseString = new String(result, "UTF-8");
					succeeded = true;
				}
				return responseString;
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} catch (Exception e) {
			} finally {
				// Runs whether the post succeeded or threw, and releases the connections of the
				// client created for this one request.
				httpclient.getConnectionManager().shutdown();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			// Runs only when the survey post succeeded.
			if (!succeeded) {
				showSaveError("The survey could not be saved. Please try again.");
				return;
			}
			GenerateCertificate();
		}
		
		
	}

	/**
	 * Posts the learner fields, userID, certificate values from Global, the course name and the
	 * device ID. On a 200 status it shows the server's body to the user before finishing the
	 * activity.
	 */
	class GenerateCertificateTask extends AsyncTask<String, String, String> {
		boolean succeeded = false;
		HttpResponse response;
		byte[] result = null;
		String responseString = "";

		@Override
		protected String doInBackground(String... urls) {
			// Create a new HttpClient
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(urls[0]);
			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(userValues.length);
				// String.valueOf sends a null entry as the text "null". userValues needs at least
				// 16 entries; a shorter array throws inside the try, so succeeded stays false and
				// the error alert is shown.
				nameValuePairs.add(new BasicNameValuePair("firstName", String.valueOf(userValues[0])));
				nameValuePairs.add(new BasicNameValuePair("middleName", String.valueOf(userValues[1])));
				nameValuePairs.add(new BasicNameValuePair("lastName", String.valueOf(userValues[2])));
				nameValuePairs.add(new BasicNameValuePair("email", String.valueOf(userValues[3])));
				nameValuePairs.add(new BasicNameValuePair("phone", String.valueOf(userValues[4])));
				nameValuePairs.add(new BasicNameValuePair("address", String.valueOf(userValues[5])));
				nameValuePairs.add(new BasicNameValuePair("city", String.valueOf(userValues[6])));
				nameValuePairs.add(new BasicNameValuePair("state", String.valueOf(userValues[7])));
				nameValuePairs.add(new BasicNameValuePair("zip", String.valueOf(userValues[8])));
				nameValuePairs.add(new BasicNameValuePair("employer", String.valueOf(userValues[9])));
				nameValuePairs.add(new BasicNameValuePair("userID", userID));
				nameValuePairs.add(new BasicNameValuePair("units", Global.getCertificateData("unitHours")));
				nameValuePairs.add(new BasicNameValuePair("type", Global.getCertificateData("scoreType")));
				nameValuePairs.add(new BasicNameValuePair("courseNo", Global.getCertificateData("courseNumber")));
				nameValuePairs.add(new BasicNameValuePair("emtType", String.valueOf(userValues[10])));
				nameValuePairs.add(new BasicNameValuePair("nremtNo", String.valueOf(userValues[11])));
				nameValuePairs.add(new BasicNameValuePair("nremtRegDate", String.valueOf(userValues[12])));
				nameValuePairs.add(new BasicNameValuePair("licenseNo", String.valueOf(userValues[13])));
				nameValuePairs.add(new BasicNameValuePair("stateIssued", String.valueOf(userValues[14])));
				nameValuePairs.add(new BasicNameValuePair("expiration", String.valueOf(userValues[15])));
				// getIdentifier returns 0 when no string resource has the name in appNamePath, and
				// getString(0) then throws Resources.NotFoundException, which the try catches as a
				// failed post.
				nameValuePairs.add(new BasicNameValuePair("courseName", getString(getResources().getIdentifier(appNamePath, "string", getPackageName()))));
				// The device's ANDROID_ID from Settings.Secure, read through the base context's
				// content resolver.
				nameValuePairs.add(new BasicNameValuePair("deviceID", Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID)));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// Execute HTTP Post Request
				org.apache.http.HttpResponse response = httpclient.execute(httppost);
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toByteArray(response.getEntity());
					responseString = new String(result, "UTF-8");
					succeeded = true;
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} catch (Exception e) {			
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			// The server body after a 200 status; otherwise the starting "", which onPostExecute
			// never shows because succeeded is false.
			return responseString;
		}
		@Override
		protected void onPostExecute(String result) {
			if (!succeeded) {
				showSaveError("The certificate could not be generated. Please try again.");
				return;
			}
			Dialog.dismiss();
			// The builder takes its context from the activity reference kept in root.
			AlertDialog.Builder sendAlertBuilder = new AlertDialog.Builder(root.get());
			
			AlertDialog sendAlert = sendAlertBuilder.create();
			// A non-empty server body is shown as it stands. An empty one shows "Survey sent.".
			if ((result != null) && (!result.equals(""))) {
				sendAlert.setMessage(result);
			} else {
				sendAlert.setMessage("Survey sent.");
			}
			sendAlert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The caller receives RESULT_OK and the original intent only after the user
					// presses OK, not when the post itself finishes.
					setResult(RESULT_OK, getIntent());
					finish();

				}
			});
			sendAlert.show();
		}
		
		protected void onSendAlertDismiss() {
		}		
	}
	
	
	/**
	 * The first post of the chain. It sends the sixteen learner fields and the device ID, and the
	 * server's reply body becomes userID.
	 */
	class PostNewUserTask extends AsyncTask<String, String, String> {
		boolean succeeded = false;
		HttpResponse response;
		byte[] result = null;
		String responseString = "";

		@Override
		protected String doInBackground(String... urls) {
			// Create a new HttpClient and Post Header
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(urls[0]);
			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(userValues.length);
				nameValuePairs.add(new BasicNameValuePair("firstName", String.valueOf(userValues[0])));
				nameValuePairs.add(new BasicNameValuePair("middleName", String.valueOf(userValues[1])));
				nameValuePairs.add(new BasicNameValuePair("lastName", String.valueOf(userValues[2])));
				nameValuePairs.add(new BasicNameValuePair("email", String.valueOf(userValues[3])));
				nameValuePairs.add(new BasicNameValuePair("phone", String.valueOf(userValues[4])));
				nameValuePairs.add(new BasicNameValuePair("address", String.valueOf(userValues[5])));
				nameValuePairs.add(new BasicNameValuePair("city", String.valueOf(userValues[6])));
				nameValuePairs.add(new BasicNameValuePair("state", String.valueOf(userValues[7])));
				nameValuePairs.add(new BasicNameValuePair("zip", String.valueOf(userValues[8])));
				nameValuePairs.add(new BasicNameValuePair("employer", String.valueOf(userValues[9])));
				nameValuePairs.add(new BasicNameValuePair("emtType", String.valueOf(userValues[10])));
				nameValuePairs.add(new BasicNameValuePair("nremtNo", String.valueOf(userValues[11])));
				nameValuePairs.add(new BasicNameValuePair("nremtRegDate", String.valueOf(userValues[12])));
				nameValuePairs.add(new BasicNameValuePair("licenseNo", String.valueOf(userValues[13])));
				nameValuePairs.add(new BasicNameValuePair("stateIssued", String.valueOf(userValues[14])));
				nameValuePairs.add(new BasicNameValuePair("expiration", String.valueOf(userValues[15])));
				nameValuePairs.add(new BasicNameValuePair("deviceID", Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID)));
				// Execute HTTP Post Request
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				org.apache.http.HttpResponse response = httpclient.execute(httppost);
				StatusLine statusLine = response.getStatusLine();
				// A 200 with no entity still counts as a failure. EntityUtils.toString decodes the
				// body with the entity's declared charset.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK && response.getEntity() != null) {
					responseString = EntityUtils.toString(response.getEntity());
					succeeded = true;
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} catch (Exception e) {
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return responseString;
		}
		@Override
		protected void onPostExecute(String result) {
			// The survey chain runs only after a successful user post. userID becomes whatever it
			// returned, which is "" on an empty body.
			if (!succeeded) {
				showSaveError("User information could not be saved. Please try again.");
				return;
			}
			userID = result;
			SendSurveryAnswersToDB();
		}		
	}
	
	
	
	/**
	 * Copies first and then each further array, in order, into one new array; for example {"a",
	 * "b"} and {"c"} give {"a", "b", "c"}. Null entries are copied as they are, and with no
	 * further arrays the result is a copy of first.
	 */
	public static String[] concatAll(String[] first, String[]... rest) {
		int totalLength = first.length;
		for (String[] array : rest) {
			totalLength += array.length;
		}
		String[] result = new String[totalLength];
		int index = 0;
		for (String s : first) {
			result[index] = s;
			index++;
		}
		for (String[] array : rest) {
			for (int i = 0; i < array.length; i++) {
				result[index] = array[i];
				index++;
			}
		}
		return result;
	}
	

	/**
	 * The int form of the same copy, used to join the two survey answer arrays.
	 */
	public static int[] concatAll(int[] first, int[]... rest) {
		int totalLength = first.length;
		for (int[] array : rest) {
			totalLength += array.length;
		}
		int[] result = new int[totalLength];
		int index = 0;
		for (int s : first) {
			result[index] = s;
			index++;
		}
		for (int[] array : rest) {
			for (int i = 0; i < array.length; i++) {
				result[index] = array[i];
				index++;
			}
		}
		return result;
	}
	
	/**
	 * Puts a semicolon between values and none after the last; {3, 1, 4} gives "3;1;4", and an
	 * empty array gives "".
	 */
	private static String arrayToDelimitedString(int[] array, String delim) {
		StringBuilder myStringBuilder = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			myStringBuilder.append(String.valueOf(array[i]));
			if (i == array.length - 1)
				break;
			myStringBuilder.append(';');
		}
		return myStringBuilder.toString();
	}
	
	private static String arrayToDelimitedString(String[] array, String delim) {
		StringBuilder myStringBuilder = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			myStringBuilder.append(String.valueOf(array[i]) + delim);
			if (i == array.length - 1)
				break;
			myStringBuilder.append(';');
		}
		return myStringBuilder.toString();
	}
	
	
	
	
	
    /**
     * Static, so it holds no reference to an activity and takes every input from the static fields
     * and resendContext. It keeps no success flag, and its alert offers no action besides closing.
     */
    static class RegenerateCertificateTask extends AsyncTask<String, String, String> {
		HttpResponse response;
		byte[] result = null;
		String responseString = "";

		@Override
		protected String doInBackground(String... urls) {
			// Create a new HttpClient
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(urls[0]);
			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(userValues.length);
				nameValuePairs.add(new BasicNameValuePair("firstName", String.valueOf(userValues[0])));
				nameValuePairs.add(new BasicNameValuePair("middleName", String.valueOf(userValues[1])));
				nameValuePairs.add(new BasicNameValuePair("lastName", String.valueOf(userValues[2])));
				nameValuePairs.add(new BasicNameValuePair("email", String.valueOf(userValues[3])));
				nameValuePairs.add(new BasicNameValuePair("phone", String.valueOf(userValues[4])));
				nameValuePairs.add(new BasicNameValuePair("address", String.valueOf(userValues[5])));
				nameValuePairs.add(new BasicNameValuePair("city", String.valueOf(userValues[6])));
				nameValuePairs.add(new BasicNameValuePair("state", String.valueOf(userValues[7])));
				nameValuePairs.add(new BasicNameValuePair("zip", String.valueOf(userValues[8])));
				nameValuePairs.add(new BasicNameValuePair("employer", String.valueOf(userValues[9])));
				nameValuePairs.add(new BasicNameValuePair("userID", userID));
				nameValuePairs.add(new BasicNameValuePair("units", Global.getCertificateData("unitHours")));
				nameValuePairs.add(new BasicNameValuePair("type", Global.getCertificateData("scoreType")));
				nameValuePairs.add(new BasicNameValuePair("courseNo", Global.getCertificateData("courseNumber")));
				nameValuePairs.add(new BasicNameValuePair("emtType", String.valueOf(userValues[10])));
				nameValuePairs.add(new BasicNameValuePair("nremtNo", String.valueOf(userValues[11])));
				nameValuePairs.add(new BasicNameValuePair("nremtRegDate", String.valueOf(userValues[12])));
				nameValuePairs.add(new BasicNameValuePair("licenseNo", String.valueOf(userValues[13])));
				nameValuePairs.add(new BasicNameValuePair("stateIssued", String.valueOf(userValues[14])));
				nameValuePairs.add(new BasicNameValuePair("expiration", String.valueOf(userValues[15])));
				// Resources and the package name come from resendContext, because this static task
				// cannot call the activity's own getString or getResources.
				nameValuePairs.add(new BasicNameValuePair("courseName", resendContext.getString(resendContext.getResources().getIdentifier(appNamePath, "string", resendContext.getPackageName()))));
				nameValuePairs.add(new BasicNameValuePair("deviceID", Settings.Secure.getString(resendContext.getContentResolver(), Settings.Secure.ANDROID_ID)));


				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// Execute HTTP Post Request
				org.apache.http.HttpResponse response = httpclient.execute(httppost);
				StatusLine statusLine = response.getStatusLine();
				// Only a 200 fills responseString. A non-200 status or a caught exception leaves
				// it as "".
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toByteArray(response.getEntity());
					responseString = new String(result, "UTF-8");
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} catch (Exception e) {			
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return responseString;
		}
		@Override
		protected void onPostExecute(String result) {
			AlertDialog.Builder sendAlertBuilder = new AlertDialog.Builder(resendContext);
			
			AlertDialog sendAlert = sendAlertBuilder.create();
			// A non-empty result is shown as it stands. An empty one, from an empty body, a
			// non-200 status or a caught exception, shows "Survey sent.".
			if ((result != null) && (!result.equals(""))) {
				sendAlert.setMessage(result);
			} else {
				sendAlert.setMessage("Survey sent.");
			}
			// The listener does nothing, so pressing OK only dismisses the alert, as an
			// AlertDialog button does by default.
			sendAlert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			sendAlert.show();
		}
		
		protected void onSendAlertDismiss() {
		}		
	}	
	
	
}
