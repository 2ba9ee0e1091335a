/*
 * Stands in for a lesson section type that has no Android screen: on create it shows a dialog
 * naming the nodeType extra. Pressing Ok returns RESULT_OK with "finished LessonSection" under
 * returnedData and finishes the activity.
 */
package com.welnetec.archielesson.view.ilessonsection;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

public class UnImplementedLessonSection extends AbstractLessonSection implements
	View.OnTouchListener, ILessonSection {

	private Intent m_intent;

	@Override
	public void parseData() {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false, so touches are never consumed here.
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent is kept because it is sent back as the result intent.
		m_intent = getIntent();

		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		String type =  m_intent.getStringExtra("nodeType");
		adb.setTitle("Unimplemented section type: "+ type);
		adb.setMessage("This section node type "+ type +" has not been implemented for android yet:");
		adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
					// The extra is added to the launching intent, which then becomes the result.
					m_intent.putExtra("returnedData", "finished LessonSection");
					setResult(RESULT_OK, UnImplementedLessonSection.this.m_intent);
				finish();
			}
		});
		adb.show();
	}

    @Override
    public void ShowHelpPopup() {
        ShowMessage(getHelpText());
    }

    @Override
    public String getHelpText() {
        return "";
    }
    @Override
    public Boolean SeenInstructionsForThisType() {
        // Returns null, which is neither true nor false.
        return null;
    }

    @Override
    public void onSubmit() {
    }
}
