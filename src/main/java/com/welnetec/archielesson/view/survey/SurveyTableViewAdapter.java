package com.welnetec.archielesson.view.survey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welnetec.archielesson.R;

import java.util.ArrayList;

/**
 * List adapter for the three-choice questions. Because rows are inflated fresh on every getView,
 * each answer is kept in an array by row position, and a row's buttons are rebuilt from that
 * array.
 */
public class SurveyTableViewAdapter extends ArrayAdapter<String> {

	private String[] scores;

	// A list that keeps track of all the groups in the adapter
	private ArrayList<RadioGroup> myGroups;

	private int[] buttonStates;

	// This list stores the different radio button choices made in the adapter
	private int[] answers;

	// Inflater for the row layout
	private LayoutInflater mInflater;

	/**
	 * 
	 * @param context
	 *            - The current context.
	 * @param textViewResourceId
	 *            - The resource ID for a layout file containing a TextView to
	 *            use when instantiating views.
	 * @param objects
	 *            - The objects to represent in the ListView.
	 */
	public SurveyTableViewAdapter(Context context, int textViewResourceId,
			String[] objects) {
		super(context, textViewResourceId, objects);
		this.scores = objects;
		// Filled with nulls so that set(position) in getView has an element to replace. A capacity
		// alone leaves the list empty, and set would throw.
		this.myGroups = new ArrayList<RadioGroup>(scores.length);
		for (int i = 0; i < scores.length; i++) {
			// Intialize the null group
			myGroups.add(null);
		}
		// Every answer starts at 0, meaning unanswered. A choice is stored as 1 to 3.
		answers = new int[scores.length];
		buttonStates = new int[scores.length];
		mInflater = LayoutInflater.from(getContext());
	}

	/**
	 * Get the selected value at the adapter's given index.
	 * 
	 * @param i
	 *            index of the group to get the value of.
	 * @return the value currently represented by the group at index i in the
	 *         adapter.
	 */
	public int getSelectedValueAtPosition(int i) {
		return answers[i];
	}

	/**
	 * Get all of the answers for the given question set.
	 * 
	 * @return array of ints of the saved answers list.
	 */
	public int[] getAllAnswers() {
		// Returns the adapter's own array, not a copy.
		return answers;
	}

	/**
	 * Get a View that displays the data at the specified position in the data
	 * set.
	 * 
	 * @param position
	 *            - The position of the item within the adapter's data set of
	 *            the item whose view we want.
	 * @param convertView
	 *            - The old view to reuse, if possible.
	 * @param parent
	 *            - The parent that this view will eventually be attached to.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflate a fresh row from the layout
		View v = mInflater.inflate(R.layout.surveyrow, parent, false);

		// Remember this row's group at its position
		final RadioGroup r = (RadioGroup) v.findViewById(R.id.radiogroup);
		// convertView is not reused, so each call replaces the group stored for this position with
		// the new row's group.
		myGroups.set(position, r);

		// Set the onCheckedChangeListener for the radio group
		// This function is called when the radio group value is changed
		// It gets the value from the checkedID that was passed into the
		// declaration of the listener
		r.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup rGroup, int checkedId) {
				// The clearCheck call below fires this listener with -1. Skipping that value keeps
				// the stored answer from being wiped.
				if (checkedId != -1) {
					// Let this be the nth group created from the top, and get
					// the value of the selected button within this group
					RadioButton checkedRadioButton = (RadioButton) rGroup
							.findViewById(checkedId);
					// The position comes from looking up the group in myGroups, not from the
					// position argument of getView.
					answers[myGroups.indexOf(rGroup)] = getCheckedButton(rGroup,
							checkedRadioButton);
				}
			}
		});

		// Clear the checked state before restoring the stored answer
		r.clearCheck();

		// Restoring a stored choice fires the listener again, which writes the same value back.
		if(answers[myGroups.indexOf(r)] != 0)
		{
			setCheckedButton(r, answers[myGroups.indexOf(r)]);
		}
		
		TextView nameText = (TextView) v
				.findViewById(R.id.surveyQuestionTextView);
		// Bind text to the textview
		nameText.setText(scores[position]);
		// return the formatted view
		return v;
	}

	/**
	 * @param r
	 *            - The RadioGroup to be checked.
	 * @param checkedRadioButton
	 *            - The button that is checked.
	 * @return An integer representing the value of the checked button.
	 */
	private int getCheckedButton(RadioGroup r, RadioButton checkedRadioButton) {
		RadioButton one = (RadioButton) r.findViewById(R.id.radioButton1);
		RadioButton two = (RadioButton) r.findViewById(R.id.radioButton2);
		RadioButton three = (RadioButton) r.findViewById(R.id.radioButton3);

		// radioButton1 gives 1, radioButton2 gives 2, and radioButton3 gives 3. Any other button
		// gives 0, which reads as unanswered.
		return checkedRadioButton.equals(one) ? 1 : checkedRadioButton
				.equals(two) ? 2 : checkedRadioButton.equals(three) ? 3 : 0;
	}
	
	
	/**
	 * @param r - the radio group to be set up properly
	 * @param objectToSet - the answer value (1 to 3) of the button to check
	 */
	private void setCheckedButton(RadioGroup r, int objectToSet){
		RadioButton one = (RadioButton) r.findViewById(R.id.radioButton1);
		RadioButton two = (RadioButton) r.findViewById(R.id.radioButton2);
		RadioButton three = (RadioButton) r.findViewById(R.id.radioButton3);
		
		// Values outside 1 to 3 leave the group with nothing checked.
		if(objectToSet == 1){
			one.setChecked(true);
		}
		else if(objectToSet == 2)
		{
			two.setChecked(true);
		}
		else if(objectToSet == 3)
		{
			three.setChecked(true);
		}
		
	}
}
