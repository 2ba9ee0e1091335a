/*
 * Plays a lesson video whose touchable regions change at timed cue points. When the learner
 * touches a labelled region, it pauses the video and shows that term's glossary definition in a
 * dialog. parseData loads the video path, the cue times, a hit color map per cue, the
 * color-to-term tables and a glossary held as parallel term and definition lists. A handler-driven
 * poll compares the player position with the next cue time and advances _currentIndex, which picks
 * the hit map and term table that CheckDown uses. Dismissing the dialog resumes playback.
 */
package com.welnetec.archielesson.view.ilessonsection;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.AIVColorMap;
import com.welnetec.archielesson.util.Global;
import com.welnetec.archielesson.util.xml.parser.GlossaryParser;
import com.welnetec.archielesson.util.xml.parser.LabledVideoParser;
import com.welnetec.archielesson.view.groupMode.GroupModeUserPreferencesUtil;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class LabledVideo extends PointAndClick{
	/**
	 * Names parallel to the parsed cue times by position; they are used to drop the cues named
	 * LabelEnd.
	 */
	public ArrayList<String> _cuePointNames;
	private GlossaryParser myGlossaryParser;
	@Override
	public void parseData()
	{
		// Timed variants skip all of this parsing, so this method sets none of the video, cue or
		// glossary fields for them.
		if (!isTimedPAC)
		{
			try {
				myParser = new LabledVideoParser(_rootPath+_dataPath,_rootPath,getApplicationContext());
				myGlossaryParser = new GlossaryParser(_rootPath+"Glossary.xml",_rootPath, getApplicationContext());
				
			} catch (IOException e) {
				// A missing or unreadable lesson or glossary file closes the activity before any
				// field below is read from a half-built parser.
				e.printStackTrace();
				finish();
				return;
			}

			// The glossary is parsed here because CheckDown looks terms up in its terms and
			// definitions lists.
			myGlossaryParser.parseGlossary();
			((LabledVideoParser) myParser).parsePAC2(_rootPath+_dataPath);
			_videoPath = ((LabledVideoParser)myParser).GetVideo();
			_cuePoints = ((LabledVideoParser) myParser).GetCuePoints();
			_cuePointNames = ((LabledVideoParser) myParser).GetCuePointNames();
			RemoveLabelEndCuePoints();
			_incorrectMarkPath = ((LabledVideoParser) myParser).PACAttributes.get("incorrectMark");
			_keepHiddenImages = Boolean.parseBoolean(((LabledVideoParser) myParser).PACAttributes.get("keepHiddenImage"));
			if(((LabledVideoParser) myParser).CompletionSounds != null)
			{
				CompletionSounds = ((LabledVideoParser) myParser).CompletionSounds.get(_currentIndex);
			}
			if(!myParser.checkExplanationTextArrays())
			{
				ExplanationText = myParser.getExplanationTextArray(_currentIndex);
			}
			if(!myParser.checkExplanationSoundArrays())
			{
				ExplanationSounds = myParser.getExplanationSoundArray(_currentIndex);
			}
			GetDataAtIndex(0);
			mPreview.setOnTouchListener(this);
			hasGotDataAtThisIndex = true;
			

			// An empty path, or one made of two quote characters, means there is no video, so the
			// first image is shown instead; a real path is made absolute by prefixing the root
			// path.
			if (("".equals(_videoPath) || "''".equals(_videoPath)))
			{
				AddImage(_images.get(0));
			}
			else
			{
				_videoPath = _rootPath +_videoPath;
			}
			if (_cuePoints != null)
			{
				_hasCuePoints = true;
			}
			_hitBitmaps = ((LabledVideoParser)myParser).GetAllColorMaps();
			// Starting at -1 means no hit map is active until the first cue fires: onCuePoint
			// raises it to 0, and CheckDown ignores touches while it is negative.
			_currentIndex = -1;
		}
	}
	/**
	 * Keeps only the cue times whose name at the same position is not LabelEnd, compared ignoring
	 * case; with names Intro, LabelEnd, Part2 and times 1, 4, 6 the kept times are 1 and 6.
	 */
	private void RemoveLabelEndCuePoints()
	{
		if (_cuePoints == null)
		{
			return;
		}
		ArrayList<Float> removedCues = new ArrayList<Float>();
		for(int i=0;i<_cuePoints.length;i++)
		{
			if(!((_cuePointNames.get(i)).equalsIgnoreCase("LabelEnd")))
			{
				removedCues.add(_cuePoints[i]);
			}
		}
		_cuePoints = convertFloats(removedCues);
	}
	/**
	 * Copies the list into a primitive array of the same length, in iteration order, passing each
	 * element through intValue before storing it.
	 */
	public static float[] convertFloats(List<Float> floats)
	{
	    float[] ret = new float[floats.size()];
	    Iterator<Float> iterator = floats.iterator();
	    for (int i = 0; i < ret.length; i++)
	    {
	        ret[i] = iterator.next().intValue();
	    }
	    return ret;
	}

	@Override
	protected void onCuePoint() {
		_currentIndex++;
		_cuePointIndex++;
		if(_hasCuePoints && _cuePointIndex < _cuePoints.length)
        {
			StartCueTimer(50);
        }
        else
        {
        	mHandler.removeCallbacks(mLableVideoUpdateTimeTask);
        }
	}
	protected void StartCueTimer(int delay)
    {
		mHandler.removeCallbacks(mLableVideoUpdateTimeTask);
		int nextCuePointDelay=delay;
		mHandler.postDelayed(mLableVideoUpdateTimeTask, nextCuePointDelay);
    }
	protected Runnable mLableVideoUpdateTimeTask = new Runnable() {
	     // Cue times are in seconds and the player position is in milliseconds, so a cue at 2.5
	     // fires once the position passes 2500; until then the check is reposted after 1 ms.
	     public void run() {
	    	 if (_cuePointIndex < _cuePoints.length)
	    	 {
	    		 if(_myMP != null && (_myMP.getCurrentPosition()> (_cuePoints[_cuePointIndex]*1000)))
	    		 {
	    			 onCuePoint();
	    		 }
	    		 else
	    		 {
	    			 if (mHandler != null && mLableVideoUpdateTimeTask != null)
	    			{	 
	    			 mHandler.postDelayed(mLableVideoUpdateTimeTask, 1);
	    			}
	    		 }
	    	 }
	     }
	 };
	 @Override
	 protected void CheckDown(MotionEvent event) {
	 	if ( (_currentIndex >=0) && (_currentIndex < _hitBitmaps.size()) )
	 	{
	 		myMainLayout = ((RelativeLayout)findViewById(R.id.mainLayout));
	 		int myColor = AIVColorMap.GetColor(_hitBitmaps.get(_currentIndex), (int)event.getRawX(), (int)event.getRawY(), myMainLayout.getWidth(), myMainLayout.getHeight());
	 		colorSelected = myColor;
	 		String ColorIntString = String.valueOf(colorSelected);
	 		if (colorSelected != Color.TRANSPARENT) //If not transparent
	 		{
	 			HashMap<String, String> currentTerms = ((LabledVideoParser) myParser)._hitGlossaryTerms.get(_currentIndex);
	 			if(currentTerms.containsKey(ColorIntString))
	 			{
	 				String myTerm = currentTerms.get(ColorIntString);
	 				int index = myGlossaryParser.terms.indexOf(myTerm);
	 				if (index < 0)
	 				{
	 					return;
	 				}
	 				String myDefinition = myGlossaryParser.definitions.get(index);
	 				ShowTerm(myTerm,myDefinition);
	 			}
	 		}
	 	}	
	 }
	 protected void ShowTerm(String Term,String Definition)
	 {

		 if(_myMP.isPlaying())
	    	{
	    			_myMP.pause();
	    	}
		 ShowMessage(Definition,Term);
	 }
	 @Override
	 public Boolean SeenInstructionsForThisType()
	 {
	 	// The flag is stored per package and per user name, so each learner in group mode sees the
	 	// instructions separately.
	 	return homepageProgressUtil.getBool("LABLED_VIDEO_INSTRUCTIONS_BOOL"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString());
	 }
	 public String getHelpText()
		{
			return "Touch any terms with the (?) icon to see the definition";
		}
	 public void ShowMessage(String msg, String Title) {
	     AlertDialog ad=new AlertDialog.Builder(this).create();  
	     ad.setMessage(msg);  
	     ad.setTitle(Title);  
	     ad.setIcon(R.drawable.menu_icon_hint);
	     ad.setButton(AlertDialog.BUTTON_POSITIVE, "OK", 
	    		     new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {    
	         	     if (!_myMP.isPlaying()){_myMP.start();}
	       ad.dismiss();    
	       }});  
	     ad.show();
	   }  
}
