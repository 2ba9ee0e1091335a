/*
 * Extends PointAndClick with an on-screen "Remaining:N" label that shows how many answers are
 * still unfound. The label is refreshed on every cue point and every correct tap, and it is
 * removed when the video completes. A miss only shows a toast, so there is no attempt counting,
 * vibration or reveal.
 */
package com.welnetec.archielesson.view.ilessonsection;

import android.media.MediaPlayer;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class PointAndClickShowRemaining  extends PointAndClick {

	private TextView myRemainingText;

	@Override
	protected void onCuePoint(){
		super.onCuePoint();
		if(myRemainingText == null){
			myRemainingText = new TextView(myContext);
			// Text size scales with layout width at 24px per 854px. A 1280px-wide layout gives
			// 30720/854, which is 35 after integer division.
			myRemainingText.setTextSize(TypedValue.COMPLEX_UNIT_PX,((myMainLayout.getWidth()*24)/854)  );
			myMainLayout.addView(myRemainingText);
		}
		myRemainingText.setText("Remaining:"+super.getRemaningCorrectCount());
		
	}
	
	@Override
	public void CorrectColor(int id)
    {
		super.CorrectColor(id);
		 
		// Runs after super.CorrectColor, so the count already excludes the answer just marked "0".
		myRemainingText.setText("Remaining:"+(super.getRemaningCorrectCount()));
		
		
    }
	
	@Override
	protected void IncorrectClick(int index){
    	 
		if(ExplanationText != null)
			_incorrectId = ExplanationText.size()-1;
    	
		Toast msg = null;
		if(ExplanationText != null && _incorrectId > -1 && _incorrectId < ExplanationText.size() && !ExplanationText.get(_incorrectId).equals("")){
			msg=Toast.makeText(myContext, ExplanationText.get(_incorrectId), Toast.LENGTH_LONG);	

			msg.setGravity(Gravity.CENTER, 0, 0);
		}else{
			msg = Toast.makeText(myContext, "Incorrect.", Toast.LENGTH_SHORT);
		}
    	 msg.show();
     }
	

	@Override
	 public void onCompletion(MediaPlayer mp) {
		super.onCompletion(mp);
		 		
		myMainLayout.removeView(myRemainingText);
		// Setting the label to null makes the next onCuePoint create a new one.
		myRemainingText=null;
	 }
}
