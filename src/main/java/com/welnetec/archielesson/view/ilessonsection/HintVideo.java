/*
 * Drives a video-only section: parseData, run right after super.onCreate, fills the video path,
 * cue points and script from a HintVideoParser and hands the parser to the base class. Each cue
 * point opens a script dialog, and the other section hooks do nothing or return fixed values.
 */
package com.welnetec.archielesson.view.ilessonsection;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.xml.parser.HintVideoParser;

import java.io.IOException;

/*
 * A video section that only plays a hint video and takes no touch input.
 */

public class HintVideo extends AbstractVideo{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		
		super.onCreate(savedInstanceState);
		parseData();
	}
	
	@Override
	public void parseData(){
		HintVideoParser myParser = null;
		// If the data file fails to open the activity finishes before any parsing.
		try {myParser  = new HintVideoParser(_rootPath+_dataPath, getApplicationContext());} catch (IOException e) {e.printStackTrace(); finish(); return;}
		myParser.ParseAll();
		super.myParser = myParser;
		_videoPath = myParser.GetVideo();
		_cuePoints = myParser.GetCuePoints();
		if(_cuePoints!=null){_hasCuePoints=true;}
		// A placeholder token in the path is replaced with a fixed value before the root path is
		// prefixed.
		_videoPath = _videoPath.replace("[avatar]", "boyW" );
		
		_videoPath = _rootPath + _videoPath;
		_interactiveType = "HintVideo";
		_script=myParser._script;
	}
	
	/**
	 * The video pauses at each cue point and shows the script; OK plays on to the next cue point.
	 */
	@Override
	protected void onCuePoint() {
		super.onCuePoint();
		// Advanced before the dialog opens, so it already points past this cue when OK calls
		// ContinueVideo.
		_cuePointIndex++;
		new AlertDialog.Builder(this).setTitle("Video Script").setMessage(_script).setIcon(R.drawable.menu_icon_hint)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {ContinueVideo();}
			}).show();
	}
	
	/**
	 * Returns false, leaving touch events unconsumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {return false;}
	
	@Override
	public void ShowHelpPopup(){  }
	
	/**
	 * Always reports the instructions as seen.
	 */
	@Override
	public Boolean SeenInstructionsForThisType(){return true;}
	
	@Override
	public void onSubmit() {}
	
	@Override
	public void onSeekComplete(MediaPlayer mp) {}
	
	@Override
	public String getHelpText() {return "";}
	
	
}
