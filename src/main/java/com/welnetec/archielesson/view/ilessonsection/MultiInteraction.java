/*
 * Parses a PAC file into the inherited video, cue point, explanation and completion-sound fields
 * for a multi-interaction section, using its own PACParser field and also reading the
 * keepHiddenImage flag. Submitting does nothing, and the help popup shows an empty string.
 */
package com.welnetec.archielesson.view.ilessonsection;

import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import com.welnetec.archielesson.util.xml.parser.PACParser;

import java.io.IOException;
import java.util.ArrayList;

public class MultiInteraction extends AbstractVideo implements View.OnTouchListener, ILessonSection {
	
	protected PACParser myParser;
	public boolean isTimedPAC = false;
	public Spinner spinner;
	
	public ArrayList<Boolean> _hiddenImagesUsedMasks = null;
	
	protected int _attempts = 0;
	protected int _maxAttempts = 3; //Will be set by parse
	protected int _remainingCorrectAnswers = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		parseData();
	}
	
	@Override
	public void parseData()
	{
		if(!isTimedPAC){
			try {
				myParser = new PACParser(_rootPath + _dataPath, _rootPath, this.getApplicationContext());
			} catch (IOException e) {
				e.printStackTrace();
				finish();
				return;
			}
			myParser.parsePAC1();

			_videoPath = myParser.GetVideo();
			_cuePoints = myParser.GetCuePoints();
			_incorrectMarkPath = myParser.PACAttributes.get("incorrectMark");
			// Boolean.parseBoolean gives false for a missing attribute, so hidden images are kept
			// only when the attribute reads "true" in any case.
			_keepHiddenImages = Boolean.parseBoolean(myParser.PACAttributes.get("keepHiddenImage"));
			if(myParser.CompletionSounds != null){
				// Completion sounds and explanations are read at _currentIndex as it stands during
				// parsing.
				CompletionSounds = myParser.CompletionSounds.get(_currentIndex);
			}
			
			if(!myParser.checkExplanationTextArrays()){
				ExplanationText = myParser.getExplanationTextArray(_currentIndex);
			}
			if(!myParser.checkExplanationSoundArrays()){
				ExplanationSounds = myParser.getExplanationSoundArray(_currentIndex);
			}
	
			//check for image only pac
			if(!"".equals(_videoPath) && !"''".equals(_videoPath)){
				_videoPath = _rootPath + _videoPath;
			}
			else {
				AddImage(myParser.GetImages().get(0));
			}
			
			if(_cuePoints != null){
				_hasCuePoints = true;
			}
		}
	}
	
	@Override
	public void onSubmit() {
	}

	@Override
	public void ShowHelpPopup() {
		ShowMessage(getHelpText());
	}
	
	@Override
	public String getHelpText()
	{
		return "";
	}

}
