/*
 * Offers the links listed in links.xml under the root path as a dropdown and opens the chosen one
 * in WebViewActivity. The parser's terms become the dropdown labels, with "Cancel" added at the
 * end. The definition at the same index is passed as the "path" extra. Rather than reacting to
 * selection events, a Timer task polls the spinner's selected id until it differs from the Cancel
 * index.
 */
package com.welnetec.archielesson.view.ui.notes;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.welnetec.archielesson.util.xml.parser.GlossaryParser;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;
import com.welnetec.archielesson.view.ilessonsection.WebViewActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Links implements AdapterView.OnItemSelectedListener {
	public int notesSize;
	public homepageProgressUtil progressUtil;
	public int noteId;
	public ArrayList<String> savedNotes;
	public FragmentActivity _section;
	public ArrayList<String> terms = new ArrayList<String>();
	public ArrayList<String> definitions = new ArrayList<String>();
	public Spinner spinner;
	public Timer spinTimer;

	public Links(FragmentActivity section, String m_rootPath)
			throws IOException {
		notesSize = 0;
		GlossaryParser parser = new GlossaryParser((m_rootPath + "links.xml"), m_rootPath,
				section.getApplicationContext());
		_section = section;

		parser.parseGlossary();
		definitions = parser.definitions;
		terms = parser.terms;
		spinner = new Spinner(section);
		ArrayList<String> sampleData = new ArrayList<String>();

		for (int u = 0; u < terms.size(); u++) {
			sampleData.add(terms.get(u));
		}
		// Cancel always sits at index terms.size(), after every link.
		sampleData.add("Cancel");
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				section, android.R.layout.simple_spinner_dropdown_item,
				sampleData);
		spinner.setAdapter(spinnerArrayAdapter);
		spinner.performClick();
		// Starting on Cancel keeps the poll from acting before the user picks anything; with terms
		// ["A", "B"], Cancel is at index 2.
		spinner.setSelection(terms.size());
		spinner.setOnItemSelectedListener(this);
		// polls the spinner until a link other than "Cancel" is chosen
		spinTimer = new Timer();
		// The first check is after 500 ms, then every 300 ms. It runs on the Timer's own thread,
		// not the UI thread, and stops once a link is chosen or the section finishes.
		spinTimer.schedule(new TimerTask() {
			public void run() {
				if (_section.isFinishing()) {
					spinTimer.cancel();
					return;
				}
				// ArrayAdapter item ids equal positions, so picking "B" gives 1 and opens
				// definitions.get(1).
				long selectedId = spinner.getSelectedItemId();
				Log.d("selected", Long.toString(selectedId));
				if (selectedId != terms.size()) {
					Intent m_intent;

					m_intent = new Intent(_section, WebViewActivity.class);
					m_intent.putExtra("path",
							definitions.get((int) selectedId));
					_section.startActivity(m_intent);
					// Cancelling here stops further runs, so one choice starts the activity once.
					spinTimer.cancel();
				}
			}
		}, 500, 300);
	}

	/**
	 * The timer detects the selection, so these listener callbacks do nothing.
	 */
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {

	}

	public void onNothingSelected(AdapterView<?> arg0) {

	}
}
