/*
 * Maps a lesson node's type name to an instance of the activity class that runs it; LessonSection
 * takes only that instance's class to build its launch intent.
 */
package com.welnetec.archielesson.view.ilessonsection;

import com.welnetec.archielesson.view.ilessonsection.decorator.FragmentCuePointActivity;

public class LessonSectionFactory {

	/**
	 * Names are matched ignoring case and must not be null, because equalsIgnoreCase is called on
	 * the argument. Several names map to classes with other names: LabeledVideo maps to
	 * LabledVideo, MultiInteraction to FragmentCuePointActivity, Slider to SliderImageScroll, and
	 * both PointAndClick and AvatarSelection to PointAndClick. Each branch compares the whole
	 * name, so the order of the checks does not change the result.
	 */
	public static AbstractLessonSection GetLessonSection(String type)
	{
		AbstractLessonSection newActivity;
		if (type.equalsIgnoreCase("DragAndDrop"))
		{
			newActivity = new DragAndDrop(); 
		}
		else if (type.equalsIgnoreCase("DragAndDropMaze"))
		{
			newActivity = new DragAndDropMaze(); 
		}
		else if (type.equalsIgnoreCase("DragAndGesture"))
		{
			newActivity = new DragAndGesture(); 
		}
		else if (type.equalsIgnoreCase("DragAndWipe"))
		{
			newActivity = new DragAndWipe(); 
		}
		else if (type.equalsIgnoreCase("DragAndDropFillSpots"))
		{
			newActivity = new DragAndDropFillSpots(); 
		}
		else if (type.equalsIgnoreCase("HintVideo"))
		{
			newActivity = new HintVideo(); 
		}
		else if (type.equalsIgnoreCase("ImageRotate"))
		{
			newActivity = new ImageRotate(); 
		}
		else if (type.equalsIgnoreCase("ImageRotateSlider"))
		{
			newActivity = new ImageRotateSlider(); 
		}
		else if (type.equalsIgnoreCase("ImageRotate360"))
		{
			newActivity = new ImageRotate360(); 
		}
		else if (type.equalsIgnoreCase("ImageSwap"))
		{
			newActivity = new ImageSwap(); 
		}
		else if (type.equalsIgnoreCase("LabeledVideo"))
		{
			newActivity = new LabledVideo(); 
		}
		else if (type.equalsIgnoreCase("MultiChoicePointAndClick"))
		{
			newActivity = new MultiChoicePointAndClick(); 
		}
		else if (type.equalsIgnoreCase("MultiInteraction"))
		{
			newActivity = new FragmentCuePointActivity(); 
		}
		else if (type.equalsIgnoreCase("PointAndClick") || type.equalsIgnoreCase("AvatarSelection"))
		{
			newActivity = new PointAndClick(); 
		}
		
		else if (type.equalsIgnoreCase("PointAndClickShowRemaining"))
		{
			newActivity = new PointAndClickShowRemaining(); 
		}
		else if (type.equalsIgnoreCase("PointAndPinch"))
		{
			newActivity = new PointAndPinch(); 
		}
		else if (type.equalsIgnoreCase("PointAndHold"))
		{
			newActivity = new PointAndHold(); 
		}
		else if (type.equalsIgnoreCase("PointAndVibrate"))
		{
			newActivity = new PointAndVibrate(); 
		}
		else if (type.equalsIgnoreCase("TimedPointAndVibrate"))
		{
			newActivity = new TimedPointAndVibrate(); 
		}
		else if (type.equalsIgnoreCase("SoundAndVibrate"))
		{
			newActivity = new SoundAndVibrate(); 
		}
		else if (type.equalsIgnoreCase("PressAndPlay"))
		{
			newActivity = new PressAndPlay(); 
		}
		else if (type.equalsIgnoreCase("Slider"))	
		{
			newActivity = new SliderImageScroll(); 	
		}	
		else if (type.equalsIgnoreCase("TimedPointAndClick"))
		{
			newActivity = new TimedPointAndClick(); 
		}
		else if (type.equalsIgnoreCase("TwoFingerSlider"))
		{
			newActivity = new TwoFingerSlider(); 
		}
		else if (type.equalsIgnoreCase("Video"))
		{
			newActivity = new Video(); 
		}
		else if (type.equalsIgnoreCase("VideoTree"))
		{
			newActivity = new VideoTree(); 
		}
		else if (type.equalsIgnoreCase("MultiVideoPlayer"))
		{
			newActivity = new MultiVideoPlayer(); 
		}
		else
		{
			// Any unrecognised type, including an empty one, falls back to
			// UnImplementedLessonSection instead of failing, so a node with a misspelled type
			// still launches.
			newActivity = new UnImplementedLessonSection();
		}
		return newActivity;
	} 
}
