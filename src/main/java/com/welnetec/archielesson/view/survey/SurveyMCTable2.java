/*
 * Runs the second survey page, which has four single-choice radio groups. Each group's listener
 * turns the checked button into a zero-based position through getCheckedButton and stores it in
 * its slot of a static answers array. The next button goes forward only when DidAnswerAll finds no
 * -1 slot. It then sends this page's answers, the first page's answers and the user and EMT string
 * arrays to SurveyFreeResponse. A RESULT_OK that comes back is passed on to the caller, so a
 * finished survey closes the pages one by one.
 */
package com.welnetec.archielesson.view.survey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welnetec.archielesson.R;

import java.util.Arrays;

public class SurveyMCTable2 extends Activity {
	// Multiple choice answers array
	private static int[] answers;
	// Back button
	private ImageButton backButton;

	// Next button
	private ImageButton nextButton;

	// questions
	private RadioGroup timeSpentGroup;
	private RadioGroup howFindGroup;
	private RadioGroup wouldRecommendGroup;
	private RadioGroup priceGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.survey_part2);
		// The array is static and so shared by every instance of this class, which is why it is
		// rebuilt on each creation; -1 marks unanswered, because 0 is a real answer, the first
		// button of a group.
		answers = new int[4];
		Arrays.fill(answers, -1);

		// This must run after setContentView, because every findViewById in setupButtons searches
		// the layout set there and would return null before it.
		setupButtons();
	}

	/**
	 * The slots are fixed: timeSpent is 0, howFind is 1, wouldRecommend is 2 and price is 3,
	 * matching both the answers indexes and the radiogroupIndex branches in getCheckedButton.
	 */
	private void setupButtons() {
		nextButton = (ImageButton) findViewById(R.id.survey_next);
		backButton = (ImageButton) findViewById(R.id.survey_back);

		// radio groups
		timeSpentGroup = (RadioGroup) findViewById(R.id.timeSpentGroup);
		howFindGroup = (RadioGroup) findViewById(R.id.howFindGroup);
		wouldRecommendGroup = (RadioGroup) findViewById(R.id.wouldRecommendGroup);
		priceGroup = (RadioGroup) findViewById(R.id.priceGroup);

		// Both intents are built once and captured by the listener, so pressing next again reuses
		// the same myIntent and overwrites its extras with the current values.
		final Intent myIntent = new Intent(this, SurveyFreeResponse.class);
		final Intent oldIntent = this.getIntent();
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only move forward once every question has been answered
				if (DidAnswerAll()) {
					myIntent.putExtra("survey2Answers", answers);
					// survey1Answers is read as an int array, the type the first page puts in;
					// userData and emtData pass through unchanged from whatever started this page.
					myIntent.putExtra("survey1Answers",
							oldIntent.getIntArrayExtra("survey1Answers"));
					myIntent.putExtra("userData",
							oldIntent.getStringArrayExtra("userData"));
					myIntent.putExtra("emtData",
							oldIntent.getStringArrayExtra("emtData"));
					// Request code 0 is not checked in onActivityResult; only the result code
					// matters there.
					startActivityForResult(myIntent, 0);
				} else {
					ShowMessage("You must make a selection for each question before moving forward.");
				}
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SurveyMCTable2.this.finish();
			}
		});

		timeSpentGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup rGroup,
							int checkedId) {
						// A cleared group reports -1, and skipping it leaves the last stored
						// answer in place instead of resetting the slot.
						if (checkedId != -1) {
							// For example, checking timeSpent3 stores 2 in answers[0].
							RadioButton checkedRadioButton = (RadioButton) rGroup
									.findViewById(checkedId);
							// Check individually if this is the selected button
							answers[0] = getCheckedButton(0, checkedRadioButton);
						}
					}
				});

		howFindGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup rGroup,
							int checkedId) {
						if (checkedId != -1) {
							RadioButton checkedRadioButton = (RadioButton) rGroup
									.findViewById(checkedId);
							// Check individually if this is the selected button
							answers[1] = getCheckedButton(1, checkedRadioButton);
						}
					}
				});

		wouldRecommendGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup rGroup,
							int checkedId) {
						if (checkedId != -1) {
							// Yes stores 0 and No stores 1 in answers[2].
							RadioButton checkedRadioButton = (RadioButton) rGroup
									.findViewById(checkedId);
							// Check individually if this is the selected button
							answers[2] = getCheckedButton(2, checkedRadioButton);
						}
					}
				});
		priceGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup rGroup,
							int checkedId) {
						if (checkedId != -1) {
							RadioButton checkedRadioButton = (RadioButton) rGroup
									.findViewById(checkedId);
							// Check individually if this is the selected button
							answers[3] = getCheckedButton(3, checkedRadioButton);
						}
					}
				});

	}

	/**
	 * @return true if every question has a selection
	 */
	private boolean DidAnswerAll() {
		// For example, {2, -1, 0, 1} gives false because of slot 1, while a slot holding 0 counts
		// as answered.
		if ((answers[0] != -1) && (answers[1] != -1) && (answers[2] != -1)
				&& (answers[3] != -1))
			return true;
		return false;
	}

	public void ShowMessage(String msg) {
		AlertDialog ad = new AlertDialog.Builder(SurveyMCTable2.this).create();
		ad.setCancelable(false); // This blocks the 'BACK' button
		ad.setMessage(msg);
		ad.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		ad.show();
	}

	private void printAnswers() {
		// Each slot is logged under the "survey" tag with its index, including -1 for an
		// unanswered question.
		for (int i = 0; i < answers.length; i++) {
			Log.d("survey", " Survey part 2 question(" + i + "): "
					+ answers[i]);
		}
	}

	/**
	 * @param radiogroupIndex
	 *            index of the question's radio group
	 * @param checkedRadioButton
	 *            the checked button in that group
	 * @return the zero-based index of the checked button, 0 if unknown
	 */
	public int getCheckedButton(int radiogroupIndex,
			RadioButton checkedRadioButton) {
		// The checked button is compared with each known button of the chosen group, and the order
		// of the comparisons gives the returned position.
		if (radiogroupIndex == 0) {
			RadioButton one = (RadioButton) findViewById(R.id.timeSpent1);
			RadioButton two = (RadioButton) findViewById(R.id.timeSpent2);
			RadioButton three = (RadioButton) findViewById(R.id.timeSpent3);
			RadioButton four = (RadioButton) findViewById(R.id.timeSpent4);
			if (checkedRadioButton.equals(one)) {
				// Checked One
				return 0;
			} else if (checkedRadioButton.equals(two)) {
				// Checked Two
				return 1;
			} else if (checkedRadioButton.equals(three)) {
				// Checked Three
				return 2;
			} else if (checkedRadioButton.equals(four)) {
				// Checked Four
				return 3;
			}
		} else if (radiogroupIndex == 1) {
			RadioButton one = (RadioButton) findViewById(R.id.howFind1);
			RadioButton two = (RadioButton) findViewById(R.id.howFind2);
			RadioButton three = (RadioButton) findViewById(R.id.howFind3);
			RadioButton four = (RadioButton) findViewById(R.id.howFind4);
			RadioButton five = (RadioButton) findViewById(R.id.howFind5);
			if (checkedRadioButton.equals(one)) {
				// Checked One
				return 0;
			} else if (checkedRadioButton.equals(two)) {
				// Checked Two
				return 1;
			} else if (checkedRadioButton.equals(three)) {
				// Checked Three
				return 2;
			} else if (checkedRadioButton.equals(four)) {
				// Checked Four
				return 3;
			} else if (checkedRadioButton.equals(five)) {
				// Checked Five
				return 4;
			}
		} else if (radiogroupIndex == 2) {
			RadioButton one = (RadioButton) findViewById(R.id.wouldRecommendYes);
			RadioButton two = (RadioButton) findViewById(R.id.wouldRecommendNo);
			if (checkedRadioButton.equals(one)) {
				// Checked One
				return 0;
			} else if (checkedRadioButton.equals(two)) {
				// Checked Two
				return 1;
			}
		} else if (radiogroupIndex == 3) {
			RadioButton one = (RadioButton) findViewById(R.id.priceGroup1);
			RadioButton two = (RadioButton) findViewById(R.id.priceGroup2);
			RadioButton three = (RadioButton) findViewById(R.id.priceGroup3);
			if (checkedRadioButton.equals(one)) {
				// Checked One
				return 0;
			} else if (checkedRadioButton.equals(two)) {
				// Checked Two
				return 1;
			} else if (checkedRadioButton.equals(three)) {
				// Checked Three
				return 2;
			}
		}

		// This is reached when radiogroupIndex is outside 0 to 3 or the button matches none in its
		// group, and it is the same value as the first button's position.
		return 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is passed on; a cancelled or any other result leaves this page open, so
		// the user comes back to it.
		if (resultCode == RESULT_OK) {
			// The caller gets back this page's own incoming intent, not the data returned by the
			// child activity.
			setResult(RESULT_OK, this.getIntent());
			finish();
		}
	}
}
