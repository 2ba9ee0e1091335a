/*
 * Binds each high-score row string, comma separated as name, score, time and date, to the four
 * text views of a hi_scores_row layout, inflating a row only when the list offers no view to
 * reuse.
 */
package com.welnetec.archielesson.view.score;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welnetec.archielesson.R;

public class HiScoresTableViewAdapter extends ArrayAdapter<String> 
{
	private String[] scores;
	private LayoutInflater mInflater; 
    
	public HiScoresTableViewAdapter(Context context, int textViewResourceId, String[] objects)
	{
		super(context, textViewResourceId, objects);
		scores = objects;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;

		if (v == null)
		{
			v = mInflater.inflate(R.layout.hi_scores_row, null, true);
		}
		final TextView nameText = (TextView) v.findViewById(R.id.nameText);
		final TextView scoreText = (TextView) v.findViewById(R.id.scoreText);
		final TextView timeText = (TextView) v.findViewById(R.id.timeText);
		final TextView dateText = (TextView) v.findViewById(R.id.dateText);
		 
		// With an empty array nothing is set, and the view is returned as inflated or recycled.
		if (scores.length>0) 
		{
			String[] row = scores[position].split(",");
			// At least four fields are needed; a row such as "x,80" has two, so every column shows
			// NA.
			if (row.length>3) 
			{
				if (nameText != null) 
				{
					nameText.setText(row[0]);
				}
				if (scoreText != null) 
				{
					scoreText.setText(row[1]);
				}
				if (timeText != null)
				{
					timeText.setText(row[2]);
				}
				if (dateText != null) 
				{
					dateText.setText(row[3]);
				}
			}
			else
			{
				nameText.setText("NA");
				scoreText.setText("NA");
				timeText.setText("NA");
				dateText.setText("NA");
			}
		}
		return v;
	}
}
