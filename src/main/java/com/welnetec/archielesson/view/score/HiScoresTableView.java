/*
 * Shows the high-score table parsed from ScoreUtil's stored string, then offers to submit the
 * user's best score. onCreate splits the string into rows, builds the list with the shared header
 * and a back button, and then calls ShowScoreMessage. That dialog ranks BEST_SCORE_PCT against the
 * parsed rows; its Ok opens a name prompt whose own Ok hands the name to ScoreUtil and reloads the
 * table. The strings field is shared by the adapter, the ranking and getItemAtPosition, and each
 * reload replaces it.
 */
package com.welnetec.archielesson.view.score;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.ScoreUtil;

import java.util.ArrayList;

public class HiScoresTableView extends ListActivity {
	private HiScoresTableViewAdapter m_adapter;
	String[] strings;
	private Button m_backButton = null;
	/**
	 * Static so the name dialog's button listener can read the typed text when pressed; each
	 * SubmitHighScoreDialog call replaces it.
	 */
	static EditText input;
	/**
	 * Rank computed by ShowScoreMessage and later passed to UpdateTable when a name is submitted.
	 */
	static int newScorePlace;
	
	public int size;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN); 

		
		String HighScores = ScoreUtil.GetHighScoresString();
		
		// split data here into lines with ";" between and commas
		if(HighScores.length()>0 && HighScores.contains(";"))
		{
			// The split only runs when the string is non-empty and holds a ';', so a lone row with
			// no separator yields an empty table.
			strings = HighScores.split(";");
		}
		else
		{
			strings = new String[0];
		}

        ListView lv = getListView();
		lv.setTextFilterEnabled(true);
		
		size = strings.length;
		
		LinearLayout myRoot = new LinearLayout(this.getApplicationContext());
		LayoutInflater inflater = LayoutInflater.from(this.getApplicationContext());
		View headerView = inflater.inflate(R.layout.score_table_header, myRoot);
		lv.addHeaderView(headerView);

		//back button
		m_backButton = (Button) findViewById(R.id.score_breakdown_done);
		m_backButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		m_adapter = new HiScoresTableViewAdapter(this,android.R.layout.activity_list_item, strings); 

		setListAdapter(m_adapter);
		
		ShowScoreMessage();
	}
	
	static final int SUBMIT_DIALOG_ID = 0;
	/**
	 * The place is one more than the count of strictly higher scores, so ties share a place: with
	 * table scores 90, 80, 80 and Score 80, only 90 is higher and the result is 2; an empty table
	 * gives 1.
	 */
	public int CompareCurrentBestScoreToTable(int Score)
	{
		ArrayList<Integer> scores = GetScoreList();
		
		int place = 0;
		
		for(int i = 0; i < scores.size(); i++)
		{
			if (scores.get(i) > Score) 
			{
				place++; //count of scores higher than this one
			}
		}
		return (place + 1);
	}

	private ArrayList<Integer> GetScoreList() 
	{
		ArrayList<Integer> Scores = new ArrayList<Integer>();
		for(int i = 0; i < strings.length; i++)
		{
			// The score is the second comma field of each row; a row without a comma throws
			// ArrayIndexOutOfBoundsException and a non-numeric field throws NumberFormatException.
			Scores.add(Integer.parseInt(strings[i].split(",")[1]));	
		}
		return Scores;
	}
	
	public void ShowScoreMessage() 
	{
		AlertDialog ad = new AlertDialog.Builder(this).create();  
		newScorePlace = CompareCurrentBestScoreToTable(ScoreUtil.getInt("BEST_SCORE_PCT"));
		
		String msg = "Your current High Score would place you: " +newScorePlace;
		msg += "\n would you like to submit your score?";
		ad.setMessage(msg);

		String title = "Submit your high score?";
		ad.setTitle(title);
		
		ad.setIcon(R.drawable.menu_icon_hint);
		// Ok dismisses this dialog before opening the name prompt; Cancel only dismisses.
		ad.setButton("Ok", new DialogInterface.OnClickListener() {  

			public void onClick(DialogInterface dialog, int which) 
			{  
				dialog.dismiss();
				SubmitHighScoreDialog();
			}  
		});
		
		ad.setButton2("Cancel", new DialogInterface.OnClickListener() {  

			public void onClick(DialogInterface dialog, int which) 
			{  
				dialog.dismiss();
			}  
		});

		ad.show();  
	}

	protected String getItemAtPosition(int position) {
		return strings[position];
    }


	private void UpdateTable(String newRow, int place) 
	{
		// Rebuilds strings from the stored string with the same ';' rule as onCreate and swaps in
		// a new adapter, so the list shows whatever ScoreUtil now holds.
		String HighScores = ScoreUtil.GetHighScoresString();
		
		// split data here into lines with ";" between and commas
		if(HighScores.length()>0 && HighScores.contains(";"))
		{
			strings = HighScores.split(";");
		}
		else
		{
			strings = new String[0];
		}	
			
		m_adapter = new HiScoresTableViewAdapter(this,android.R.layout.activity_list_item, strings); 

		setListAdapter(m_adapter);
	}
	
	private void SubmitHighScoreDialog() 
	{
		AlertDialog alert = new AlertDialog.Builder(this).create();

		alert.setTitle("Submit High Score");
		alert.setMessage("Name");

		// Set an EditText view to get user input 
		input = new EditText(this);
		alert.setView(input);

		alert.setButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				// Submission runs before the reload, so UpdateTable reads storage only after
				// ScoreUtil has handled the name.
				ScoreUtil.SubmitHighScoreToDB(input.getText().toString());
				UpdateTable(ScoreUtil.getBestScoreRow(input.getText().toString()), newScorePlace);
			}
		});

		alert.setButton2("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				//Canceled.
			}
		});

		alert.show();	
	}
}
