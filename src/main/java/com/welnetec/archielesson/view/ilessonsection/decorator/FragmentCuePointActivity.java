/*
 * Activity that plays the lesson's common video and, at each cue point, hands the interaction to a
 * decorator fragment built by FragmentFactory. onCreate reads a node file whose entries each name
 * a fragment type and a data path; SetUpNextFragment turns the entry at _currentIndex into a
 * fragment with its parser and adds the fragment. The first fragment is set up when the player is
 * prepared, and each cue point lets the current fragment act and then advances to the next entry.
 */
package com.welnetec.archielesson.view.ilessonsection.decorator;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.welnetec.archielesson.util.xml.parser.AndroidSaxXMLParser;
import com.welnetec.archielesson.util.xml.parser.DecoratorNodeParser;
import com.welnetec.archielesson.util.xml.xmlNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FragmentCuePointActivity extends AbstractVideoFragmentActivity implements View.OnTouchListener
{
	private DecoratorNodeParser nodeParser;
	
	/**
	 * Entries from the node file, each giving a fragment type name and a data path relative to
	 * _rootPath.
	 */
	List<xmlNode> _cuePointInteractiveList = new ArrayList<xmlNode>();
	IFragmentDecorator decoratorFragment = null;
	AndroidSaxXMLParser fragmentParser = null;
	int testSwitch = 0;
	/**
	 * Index of the next entry to turn into a fragment; it hides the inherited field of the same
	 * name, so code in this class uses this copy.
	 */
	int _currentIndex = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		parseData();
		
		
	}
	

	@Override
	public void onPrepared(MediaPlayer mediaPlayer)
	{
		// Sets up the first fragment before the parent decides to start playback, so _cuePoints
		// and _hasCuePoints are filled when startVideoPlayback checks them.
		SetUpNextFragment();
		super.onPrepared(mediaPlayer);
	}

	
	
	protected void SetUpNextFragment()
	{
		// Once every entry has been used there is nothing more to set up, and the current fragment
		// stays.
		if (_currentIndex >= _cuePointInteractiveList.size())
			return;
		if ( _currentIndex > 0 )
		{
			Fragment prev = (Fragment)decoratorFragment;
			getSupportFragmentManager().beginTransaction().remove(prev);
		}
			
		// The previous fragment is passed to the factory.
		decoratorFragment = FragmentFactory.GetFragment(_cuePointInteractiveList.get(_currentIndex).myName, decoratorFragment);
		try
		{
				fragmentParser = FragmentFactory.GetParser(_cuePointInteractiveList.get(_currentIndex).myName, _rootPath + _cuePointInteractiveList.get(_currentIndex).myData, _rootPath, getApplicationContext());
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		decoratorFragment.SetUpFragment(_currentIndex, fragmentParser);
		// Cue points come from the node file, not from the fragment, and are read again for every
		// entry.
		_cuePoints = nodeParser.getCuePoints();
		if (_cuePoints != null )
			_hasCuePoints = true;
		
		// Once the transaction runs, the fragment attaches and loads its data with the parser
		// given just above.
		getSupportFragmentManager().beginTransaction().add((Fragment)decoratorFragment, "fragment").commit();
	}

	@Override
	public void onCuePoint()
	{
		// The parent pauses or loops first, then the fragment adds its pieces, then both indices
		// move on and the next entry's fragment is prepared.
		super.onCuePoint();
		decoratorFragment.onCuePoint();
		_currentIndex++;
		_cuePointIndex++;
		SetUpNextFragment();
	}
		

	@Override
	public void parseData()
	{
		// Node list, common video and fragment data are all under the lesson root.
		String myNodePath = _rootPath + getIntent().getStringExtra("path");
		
		
		try
		{
				nodeParser = new DecoratorNodeParser(myNodePath, getApplicationContext());
		} catch (IOException e)
		{
			e.printStackTrace();
			// If the node file cannot be opened the activity finishes before the video path is
			// set.
			finish();
			return;
		}
		
		_cuePointInteractiveList = nodeParser.parse();
		// The common video path is relative to the lesson root as well.
		_videoPath = _rootPath + nodeParser.getCommonVideoPath();
	}

	@Override
	public void ShowHelpPopup()
	{
		
	}

	@Override
	public void onSubmit()
	{

	}


	@Override
	public Boolean SeenInstructionsForThisType()
	{
		return null;
	}

	@Override
	public String getHelpText() {
		return null;
	}

}
