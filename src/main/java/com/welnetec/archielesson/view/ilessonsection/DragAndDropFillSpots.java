package com.welnetec.archielesson.view.ilessonsection;

import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.AIVColorMap;
import com.welnetec.archielesson.util.xml.parser.DADParser;

/*
 * Lets the user drag images onto the spots marked in the "Hit Bitmaps".
 */

public class DragAndDropFillSpots extends DragAndDrop implements ILessonSection{
	
	
	@Override
	protected boolean CheckColorForCorrect(int rawX, int rawY, int id,
			MotionEvent event, boolean forColor) {
		
		//Get the active layout
		myMainLayout=(RelativeLayout)findViewById(R.id.mainLayout);
		
		//Gets the correct color str from the Id, removing alpha characters.  This is for mapping drag objects to correct spots
		String myCorrectColor="#"+_correctArray.get(0).substring(2);//remove the alpha
		int myCorrectColorInt=Color.parseColor(myCorrectColor);
		
		//Find the hit bitmap whose color at that location is the correct color
		int currentColorMapIndex = -1;
		for(int i=0; i<_hitBitmaps.size(); i++){
			int myColor = AIVColorMap.GetColor(_hitBitmaps.get(i), rawX, rawY, myMainLayout.getWidth(), myMainLayout.getHeight());
			//The spot matches if its color equals the correct color
			if(myColor==myCorrectColorInt){
				currentColorMapIndex = i;
				break;
			}
		}
		if(currentColorMapIndex!=-1){
			// The matched spot is removed so it cannot be filled twice.
			_hitBitmaps.remove(currentColorMapIndex);
			CorrectColor(id);
			return true;
		}

		return false;
	}
	
	@Override
	public void CorrectColor(int ID){
		dragObject.setOnTouchListener(null);
		correctCount++;
		// The section completes only when every draggable is placed. "passed" is set only when no
		// attempts were recorded.
		if(correctCount==_draggables.size()){	 
			if(_attempts==0){
				m_intent.putExtra("passed", "passed");	
			}
			super.CorrectColor(ID);
		}
	}
	
	@Override
	protected void onPreCuePoint(){
		
	}
	@Override
	protected void onCuePoint(){
		// Data is reloaded only when the cue index changes.
		if(_loopIndex!=_currentIndex){
			checkLooping(_currentIndex);
			
			_loopIndex=_currentIndex;
			
			//Reset for new data Set
			GetDataAtIndex(_currentIndex);
			RemoveHiddenImages();

			AddDraggables();
		}
		
		super.onCuePoint();//make sure we maintain some data
		
		if(_currentIndex==0){
		// The background is added once. Later cue points at index 0 skip it.
		if(addedFirstHiddenImage==false){
			//Add the Image with Special rules and save it for later
			if(_backgrounds!=null&&_backgrounds.size()>0&&_backgrounds.get(0)!=null){
				super.AddImage(_backgrounds.get(0)).setOnTouchListener(this);
				addedFirstHiddenImage=true;
				
				//Test for auto help message
				TestAutoHelpMessage();
				}
			}
		}
		_touchesEnabled=true;
	}
	@Override
	public void GetDataAtIndex(int cIndex) {
		super.GetDataAtIndex(cIndex);
		_hitBitmaps = ((DADParser)myParser).GetAllHitBitmaps();
		_draggables = ((DADParser)myParser).GetAllObjects();
		_glowImages = ((DADParser)myParser).GetAllGlowBitmaps();
	}
	
	@Override
	public Boolean SeenInstructionsForThisType(){
		return super.SeenInstructionsForThisType();
	}
}
