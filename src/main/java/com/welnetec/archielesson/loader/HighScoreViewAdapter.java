package com.welnetec.archielesson.loader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welnetec.archielesson.R;

import java.util.List;

/**
 * Shows each module name next to the score at the same index in the scores list.
 */
public class HighScoreViewAdapter extends ArrayAdapter<String>{
	//rows in the adapter will be assigned based on the ArrayList of objects it is initialized with
	private List<String> names, scores;
    private LayoutInflater mInflater;
	//Constructor stores the passed module names and scores
    public HighScoreViewAdapter(Context context, int textViewResourceId, List<String> moduleNames, List<String> moduleScores){
		super(context, textViewResourceId, moduleNames);
		names = moduleNames;
		scores = moduleScores;
		
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public View getView(int position, View convertView, ViewGroup parent){
		
		View v = convertView;
		// Row views are recycled, so each field below is set again for the current position.
		if(v == null){
			v = mInflater.inflate(R.layout.highscoreentry, null, true);
		}
		
        String moduleName = names.get(position);
        if (moduleName != null) {
        	TextView moduleNameView = (TextView)v.findViewById(R.id.module_name_label);
        	if(moduleNameView != null){
        		moduleNameView.setText(moduleName);
        	}
        }

        String moduleScore = scores.get(position);
        // When the score is null the score text is cleared.
        TextView moduleScoreView = (TextView)v.findViewById(R.id.module_score_label);
        if(moduleScoreView != null){
        	moduleScoreView.setText(moduleScore != null ? moduleScore : "");
        }
		return v;
	}
}
