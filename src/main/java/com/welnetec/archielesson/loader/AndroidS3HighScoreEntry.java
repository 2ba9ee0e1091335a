/*
 * A single high score row view: the constructor inflates the highscoreentry layout into this view,
 * then init sets the module label and keeps the module and package names for the getters, and
 * updateHighScore writes the score label.
 */
package com.welnetec.archielesson.loader;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetec.archielesson.R;

public class AndroidS3HighScoreEntry extends LinearLayout {

	private LayoutInflater inflater;
	private Context parentContext;
	private String moduleName = "", packageName = "";
	
	public AndroidS3HighScoreEntry(Context c) {
		super(c);
		parentContext = c;
		
		inflater = (LayoutInflater)parentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.highscoreentry, this);
	}

	public String getModuleName() {
		return moduleName;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	/**
	 * Must be called after construction, because the label is looked up among the children
	 * inflated by the constructor.
	 */
	public void init(String moduleString, String packageString) {
		TextView moduleText = (TextView)findViewById(R.id.module_name_label);
		moduleText.setText(moduleString);
		this.moduleName = moduleString;
		this.packageName = packageString;
	}
	
	public void updateHighScore(String score) {
		TextView moduleScore = (TextView)findViewById(R.id.module_score_label);
		moduleScore.setText(score);
	}
}
