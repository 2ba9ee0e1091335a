/*
 * Fragment that turns a cue point into a drag-and-drop exercise: its parser arrives through
 * SetUpFragment, the first entry's data is loaded when it attaches to a FragmentCuePointActivity,
 * and at the cue point its pieces are placed into that activity's layout and made draggable.
 * Dropping a piece checks its colour through the inherited CheckColor, and CorrectColor marks it
 * placed; when all are placed the activity prepares the next fragment if needed and resumes the
 * video. SetUpFragment has to run before the fragment attaches, because onAttach reads the parser.
 */
package com.welnetec.archielesson.view.ilessonsection.decorator;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welnetec.archielesson.util.xml.parser.AndroidSaxXMLParser;
import com.welnetec.archielesson.util.xml.parser.DADParser;
import com.welnetec.archielesson.view.ilessonsection.InteractiveObject;

import java.util.ArrayList;
import java.util.Collections;

public class DragAndDropFragment extends AbstractFragment implements IFragmentDecorator, View.OnTouchListener
{

	/**
	 * The host must be a FragmentCuePointActivity, as the cast in onAttach requires.
	 */
	private FragmentCuePointActivity _activityDelegate;
	private DADParser myParser;
	protected ArrayList<InteractiveObject> _draggables = new ArrayList<InteractiveObject>();
	protected ImageView dragObject = null;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		_activityDelegate = (FragmentCuePointActivity)activity;
		// Data is loaded on attach, so SetUpFragment must already have supplied the parser.
		GetDataAtIndex( 0);

	}

	
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		Log.d("robin", "Drag and Drop onTouch");
		// The piece follows the finger; where it is let go is checked against its hit colour.
		dragObject = (ImageView) v;
		RelativeLayout.LayoutParams myLayout = (RelativeLayout.LayoutParams) v.getLayoutParams();
		// The view is centred on the finger's raw screen position: a piece 100 pixels wide touched
		// at x 400 gets left margin 350.
		myLayout.leftMargin = (int) event.getRawX() - v.getWidth() / 2;
		myLayout.topMargin = (int) event.getRawY() - v.getHeight() / 2;
		v.setLayoutParams(myLayout);
		// The drop is checked only on release, using the piece's index in _draggables.
		if (event.getAction() == MotionEvent.ACTION_UP)
			CheckColor(event, _draggables.indexOf(v));
		return true;
	}

	@Override
	public void onCuePoint()
	{
		super.onCuePoint();
		Log.d("robin", "DragAndDropDecorator onCuePoint");
		// Pieces enter the activity's layout only at the cue point; AddObject skips any already in
		// it.
		for (InteractiveObject piece : _draggables)
		{
			_activityDelegate.AddObject(piece);
			piece.setOnTouchListener(this);
		}
		myMainLayout = _activityDelegate.myMainLayout;
	}

	/**
	 * A placed piece stays put; once every piece is placed the activity moves on and the video
	 * continues.
	 */
	@Override
	protected void CorrectColor(int id)
	{
		dragObject.setOnTouchListener(null);
		// GetDataAtIndex removes every 0 entry at load, so each 0 here marks one placed piece:
		// with three entries, the third placement makes the count 3, equal to the size.
		_correctArray.set(id, "0");
		if (Collections.frequency(_correctArray, "0") == _correctArray.size())
		{
			// The cue point has already set up the next entry unless this is the last one.
			if (_activityDelegate.decoratorFragment == this)
				_activityDelegate.SetUpNextFragment();
			// Resumes the video that LoopOrPause paused at the cue point.
			_activityDelegate.ContinueVideo();
		}
	}



	@Override
	public void parseData(String path, Context con)
	{
	}



	@Override
	public void GetDataAtIndex(int cIndex)
	{
		try
		{	
			// cIndex is ignored; the parser index is always set to 0 so that it always gets the first entry.
			myParser.setCurrentIndex(0);
			_draggables =  myParser.GetObjects();
				_hitBitmaps = myParser.GetHitBitmaps();
				_hitColors = myParser.GetHitColors();
				_soundEffect = myParser.getSoundEffectArray();
				_correctArray = myParser.GetCorrectColors();
				_hiddenImages = myParser.GetHiddenImages();

				_mapHiddenImages = myParser.GetMapHiddenImages();
				
			if (myParser._mask != null && myParser._mask.size() > 0)
			{
				_masks = myParser.GetMasks();
			
			}
			if (myParser._helpPage != null)
			{
				_helpPage = myParser.GetHelpPage();
			}

			// Each removal resets i to -1 so the scan restarts from the front after the list
			// shifts: 0, a, 0 becomes just a.
			for (int i = 0; i < _hitColors.size(); i++)
			{
				if (_hitColors.get(i).equals("0"))
				{
					_hitColors.remove(i);
					i = -1;
				}
			}
			// Null entries are dropped as well, with the same restarting scan.
			for (int i = 0; i < _correctArray.size(); i++)
			{
				if (_correctArray.get(i) == null || _correctArray.get(i).equals("0"))
				{
					_correctArray.remove(i);
					i = -1;
				}
			}

		}
		catch(Exception e)
		{
		}
		
		
	}

	@Override
	public void AddViewsAtIndex(int cIndex)
	{
	}

	@Override
	public void SetUpFragment(int index, AndroidSaxXMLParser parser)
	{
		// The caller must pass a DADParser, as the cast requires.
		myParser = (DADParser)parser;
		
	}



	@Override
	public View getView() {
		return null;
	}



	@Override
	public Boolean SeenInstructionsForThisType()
	{
		return null;
	}


	@Override
	public void ShowHelpPopup()
	{
		
	}



	@Override
	public float[] getCuePoints() {
		// Reads cue points from the parser, so this too needs SetUpFragment first.
		return myParser.GetCuePoints();
	}
}
