/*
 * Contract for interactive lesson fragments: a parser and cue index are handed over through
 * SetUpFragment, data for that index is loaded, and onCuePoint starts interaction, with touches
 * arriving through onTouch.
 */
package com.welnetec.archielesson.view.ilessonsection.decorator;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.welnetec.archielesson.util.xml.parser.AndroidSaxXMLParser;

public interface IFragmentDecorator
{
	public void onCuePoint();
	public boolean onTouch(View v, MotionEvent event);
	public void onAttach(Activity activity);
	public void ShowHelpPopup();
	public void parseData(String path, Context con);
	public void GetDataAtIndex(int cIndex);
	public View getView();
	public float[] getCuePoints();
	public Boolean SeenInstructionsForThisType();
	public void SetUpFragment(int cIndex, AndroidSaxXMLParser parser);
	public void AddViewsAtIndex(int cIndex);
}
