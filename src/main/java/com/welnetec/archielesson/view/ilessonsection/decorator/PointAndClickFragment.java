/*
 * Point-and-click exercise fragment. SetUpFragment stores the parser and cue index, and onAttach
 * keeps the activity and copies hit bitmaps, colours, images, sounds, correct colours and the
 * attempt limit from the parser into inherited fields. At the cue point it takes over touches on
 * the activity's preview. Each press counts an attempt and checks every still-unfound correct
 * colour, while CorrectColor marks found colours as "0" and hands control back to the activity
 * once none remain. SetUpFragment must run before attach, since GetDataAtIndex reads through the
 * parser.
 */
package com.welnetec.archielesson.view.ilessonsection.decorator;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.xml.parser.AndroidSaxXMLParser;
import com.welnetec.archielesson.util.xml.parser.PACParser;
import com.welnetec.archielesson.view.ilessonsection.AbstractLessonSection;

import java.util.ArrayList;

public class PointAndClickFragment extends AbstractFragment implements IFragmentDecorator, View.OnTouchListener{
	
	private View mView;
	private PACParser myParser;
	private FragmentCuePointActivity _activityDelegate;
	private int _cueIndex;
	public ArrayList<Boolean> _hiddenImagesUsedMasks = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void ShowHelpPopup() {
		
		
	}
	
	@Override
	public Boolean SeenInstructionsForThisType() {
		
		return null;
	}
	
	@Override
	public void parseData(String path, Context con) {
		
	}
	@Override
	public void GetDataAtIndex(int cIndex) {
		_incorrectMarkPath = myParser.PACAttributes.get("incorrectMark");
		_hitBitmaps = myParser.GetHitBitmaps();
		_hitColors = myParser.GetHitColors();
		_images = myParser.GetImages();
		_soundEffect = myParser.getSoundEffectArray();
		_correctArray = myParser.GetCorrectColors();
		// The "attempts" attribute must parse as an integer, or attaching throws
		// NumberFormatException.
		_maxAttempts = Integer.parseInt(myParser.PACAttributes.get("attempts"));
		// Hidden images are loaded only when checkHiddenImages returns false; CheckHiddenImage
		// needs them.
		if(!myParser.checkHiddenImages()){
			_hiddenImages = myParser.GetHiddenImages();
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.d("dbg","Point and Click fragment onTouch");
		PACTouch(event);
		// Only the press is used, so the event is left unconsumed.
		return false;
	}
	
	@Override
	public void onCuePoint() {
		super.onCuePoint();
		Log.d("dbg", "PointAndClickFragment onCuePoint");
		_activityDelegate.mPreview.setOnTouchListener(this);
		AddImage(_hitBitmaps.get(0)).setAlpha(75);
	}
	
	public void PACTouch(MotionEvent event)
	{
		// Action 0 is MotionEvent.ACTION_DOWN.
		if(event.getAction()==0){
			_showIncorrectX = true;
			CheckDown(event);
		}
		
	}
	
	public void CheckDown(MotionEvent event)
	{
		_attempts++;
		// Starts true and is cleared by any hit, so a press vibrates only when it matched no
		// colour.
		vibrateBool = true;

		for(String color:_correctArray)
		{
			// "0" marks a colour already found, so it is not checked again.
			if(!color.equals("0"))
			{
				
				boolean wasCorrect = CheckColor(event, _correctArray.indexOf(color));

				if(wasCorrect)
					vibrateBool = false;
					
				if(!wasCorrect && AbstractLessonSection.mode.equals("testing") && _correctArray.size() == 2)
				{ 
				}
				if(wasCorrect && AbstractLessonSection.mode.equals("testing"))
				{
                    // In testing mode any hit records "passed" on the activity's intent.
                    _activityDelegate.m_intent.putExtra("passed", "passed"); 
                   
				}
			}
		}
		// Training mode finishes after the first press whatever the result; debug mode finishes
		// once attempts reach the limit, e.g. limit 3 ends on the third press. Testing mode ends
		// only through CorrectColor.
		if(AbstractLessonSection.mode.equals("training") || (AbstractLessonSection.mode.equals("debug") && _attempts >= _maxAttempts))
		{
			FinishedFragment();
		}
		if(vibrateBool)
			Vibrate(50);
	}
	
	@Override
	public void CorrectColor(int id) {
		if(incorrectMark != null)
			incorrectMark.setVisibility(View.INVISIBLE);
		// Example: ["a","b"] with id 0 becomes ["0","b"], not all found, so the correct sound
		// plays; id 1 then gives ["0","0"] and finishes without that sound.
		_correctArray.set(id, "0");
		Boolean allCorrect = true;
		for(int c = 0; c < _correctArray.size(); c++)
		{
			if(!"0".equals(_correctArray.get(c)))
			{
				allCorrect = false;
			}
		}
		if(allCorrect)
		{
			FinishedFragment();
		}
		else
		{
			if(correctSoundBool)
			{
				playSound("android.resource://" + getString(R.string.package_path) + "/raw/correctsound");
			}
		}
	}

	private void FinishedFragment()
	{
		// The cue point has already set up the next entry unless this is the last one.
		if (((FragmentCuePointActivity)getActivity()).decoratorFragment == this)
			((FragmentCuePointActivity)getActivity()).SetUpNextFragment();
		((FragmentCuePointActivity)getActivity()).ContinueVideo();
	}
	
	@Override
	public void CheckHiddenImage(int index)
	{
		// Masks are built lazily, one false per hidden image, so each index reaches super at most
		// once.
		if(_hiddenImagesUsedMasks == null){
			_hiddenImagesUsedMasks = new ArrayList<Boolean>();
			
			for(int i = 0;i < _hiddenImages.size();i++)
			{
				_hiddenImagesUsedMasks.add(Boolean.valueOf(false));
			}
		}

		if(!_hiddenImagesUsedMasks.get(index))
		{
			_hiddenImagesUsedMasks.set(index, true);
			super.CheckHiddenImage(index);

		}
	}
	

	@Override
	public View getView() {
		return mView;
	}
	@Override
	public float[] getCuePoints() {
		
		return myParser.GetCuePoints();
	}
	@Override
	public void AddViewsAtIndex(int cIndex) {
		
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		_activityDelegate = (FragmentCuePointActivity) activity;
		GetDataAtIndex(_cueIndex);
	}
	@Override
	public void SetUpFragment(int index, AndroidSaxXMLParser parser) {
		
		// Cast fails unless the factory's PACParser is passed.
		myParser = (PACParser) parser;	
		_cueIndex = index;
	}
	
	
}
