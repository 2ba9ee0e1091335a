package com.welnetec.archielesson.view.survey;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.welnetec.archielesson.R;

/**
 * First survey page: one list row per question, each with three choices. The answers go on to
 * SurveyMCTable2 together with the userData and emtData extras this page received.
 */
public class SurveyMCTable1 extends ListActivity {

	String strings[];
	static final int SUBMIT_DIALOG_ID = 0;
	static EditText input;
	static int newScorePlace;
	private SurveyTableViewAdapter m_adapter;

	private Button m_backButton = null;
	private Button m_nextButton = null;
	public int size;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before getListView() below, because a window feature cannot be requested after
		// the content view is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// SET UP ADAPTER AND LISTVIEW COMPONENT //
		strings = new String[12];
		// STRING ARRAY OF EACH CONTENT ITEM
		strings[0] = "The relevance of the information presented for the procedure";
		strings[1] = "The application meeting your learning needs and course objectives";
		strings[2] = "The application demonstrating practical application of skills";
		strings[3] = "The appropriateness of the learning level for the information presented";
		strings[4] = "The clarity of the information";
		strings[5] = "The value of the social networking features in the application";
		strings[6] = "The clarity of the instructions for the interactive questions";
		strings[7] = "The navigation of the application";
		strings[8] = "The aesthetics of the application";
		strings[9] = "The benefits of having the application";
		strings[10] = "The overall difficulty/complexity of the application";
		strings[11] = "Overall satisfaction of the application";

		// GET REFERENCE TO THE LISTVIEW ALREADY DRAWN
		ListView lv = getListView();
		lv.setTextFilterEnabled(true);

		size = strings.length;

		LayoutInflater mInflator = LayoutInflater
				.from(getApplicationContext());

		// Apply the footerview to the listview
		View footerView = mInflator.inflate(R.layout.survey_table_footer, null);
		lv.addFooterView(footerView);

		// Apply the headerview to the listview
		View headerView = mInflator.inflate(R.layout.survey_table_header, null);
		// Header and footer are added before setListAdapter at the end of onCreate.
		lv.addHeaderView(headerView);

		// Set the layout's background
		lv.setBackgroundResource(R.drawable.gradient_bg);

		// Set the color of the cache to prevent ghosting when scrolling
		lv.setCacheColorHint(Color.TRANSPARENT);

		// INITIALIZE THE BACK AND NEXT BUTTONS //
		m_backButton = (Button) findViewById(R.id.survey_back);
		m_nextButton = (Button) findViewById(R.id.survey_next);

		m_backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SurveyMCTable1.this.finish();

			}
		});

		// Built once and reused, so each tap on Next overwrites the same extras with current
		// values.
		final Intent myIntent = new Intent(this, SurveyMCTable2.class);
		final Intent oldIntent = this.getIntent();
		m_nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only move forward once every question has been answered
				if (DidAnswerAll()) {
					myIntent.putExtra("userData",
							oldIntent.getStringArrayExtra("userData"));
					myIntent.putExtra("emtData",
							oldIntent.getStringArrayExtra("emtData"));
					myIntent.putExtra("survey1Answers",
							m_adapter.getAllAnswers());
					// The request code is ignored in onActivityResult.
					startActivityForResult(myIntent, 0);
				} else {
					ShowMessage("You must make a selection for each question before moving forward.");
				}
			}
		});

		// Set our adapater on this view
		m_adapter = new SurveyTableViewAdapter(this, R.layout.surveyrow,
				strings);
		setListAdapter(m_adapter);
	}

	private void printAnswers() {
		for (int i = 0; i < strings.length; i++) {
			Log.d("survey",
					" Survey part 1 question(" + i + "): "
							+ m_adapter.getSelectedValueAtPosition(i));
		}
	}

	private void GetStoredAnswers() {
		SurveyData surveyData = new SurveyData(this.getApplicationContext());
		// See if we have any stored data for this file
		String data = surveyData.getString("MC1_DATA");
		if (data.equalsIgnoreCase("")) {
			// Nothing stored yet
		}
	}

	/**
	 * @return true if every question has a selection
	 */
	private boolean DidAnswerAll() {
		boolean didAnswerAll = true;
		for (int i = 0; i < strings.length; i++) {

			// The adapter stores 1 to 3 for a chosen button and 0 for none.
			if (m_adapter.getSelectedValueAtPosition(i) == 0) {
				didAnswerAll = false;
			}
		}

		return didAnswerAll;
	}

	public void ShowMessage(String msg) {
		AlertDialog ad = new AlertDialog.Builder(SurveyMCTable1.this).create();
		ad.setCancelable(false); // This blocks the 'BACK' button
		ad.setMessage(msg);
		ad.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		ad.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A later page that finished with RESULT_OK closes this page too, passing RESULT_OK back
		// up the chain. Any other result leaves this page open so its answers can still be
		// changed.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, this.getIntent());
			finish();
		}
	}

}
