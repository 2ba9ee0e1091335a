/*
 * Opens a dialog for writing a note into a chosen slot of the note store reached through
 * homepageProgressUtil. The dialog holds a text field above a spinner that lists notes 0 through
 * the stored note count, which leaves one extra slot past the last note. Submit writes the typed
 * text to the slot picked in the spinner and saves the count. The count grows by one when the
 * extra slot was used.
 */
package com.welnetec.archielesson.view.ui.notes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.welnetec.archielesson.view.homepage.homepageProgressUtil;

import java.util.ArrayList;

public class Notes {
	public int notesSize;
	public homepageProgressUtil progressUtil;
	public int noteId;
	public ArrayList<String> savedNotes;
	public Spinner spinner;

	public Notes(FragmentActivity section) {
		notesSize = 0;
		if (progressUtil == null) {
			// An instance is built from the section before the static note methods are called.
			progressUtil = new homepageProgressUtil(section);
		}
		notesSize = homepageProgressUtil.getNoteSize();
		final EditText ipEditText = new EditText(section);
		LinearLayout layout = new LinearLayout(section);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(ipEditText);
		AlertDialog.Builder builder = new AlertDialog.Builder(section);
		builder.setView(layout);
		AlertDialog alertDialog = builder.create();
		alertDialog.setButton("Submit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// ArrayAdapter item ids equal positions, so noteId is the spinner index.
				noteId = (int) spinner.getSelectedItemId();
				// selecting the entry after the last note adds a new one
				if (noteId == notesSize) {
					// With notesSize 3, index 3 stores note 3 and saves a size of 4, while index 1
					// overwrites note 1 and keeps the size at 3.
					notesSize = notesSize + 1;
				}

				homepageProgressUtil.setNote(noteId, ipEditText.getText().toString());
				homepageProgressUtil.setNoteSize(notesSize);
			}
		});
		alertDialog.show();
		// The spinner is added to the vertical layout after the dialog is shown, so it appears
		// under the text field. It is assigned before the constructor returns, before Submit can
		// be pressed.
		spinner = new Spinner(section);
		layout.addView(spinner);
		ArrayList<String> sampleData = new ArrayList<String>();

		// The loop runs up to notesSize inclusive, which gives notesSize + 1 entries.
		for (int a = 0; a <= notesSize; a++) {
			sampleData.add(homepageProgressUtil.getNote(a));
		}
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				section, android.R.layout.simple_spinner_dropdown_item,
				sampleData);
		spinner.setAdapter(spinnerArrayAdapter);
		spinner.performClick();
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}
}
