/*
 * Runs a lesson step in which the learner spins an image around a pivot by dragging, and the step
 * counts full turns made in the set direction. SetUpParser and GetInitialData load the settings,
 * and SetRotateImage stacks the hidden background images. Each touch goes through CheckMovement,
 * which turns the finger angle into accumulated degrees; those degrees drive both the rotation
 * count and which hidden image shows. onSubmit compares the count with the target and, on a miss,
 * either resets the step or reveals the answer. removeMedia releases the views and the parser when
 * the step is left.
 */
package com.welnetec.archielesson.view.ilessonsection;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.ImageUtil;
import com.welnetec.archielesson.util.xml.parser.Rotate360Parser;
import com.welnetec.archielesson.view.ilessonsection.decorator.SubmitButtonFragment;

import java.io.IOException;
import java.util.ArrayList;

public class ImageRotate360 extends ImageRotate implements ILessonSection {
	/**
	 * Whole turns derived from totalRotation; onSubmit grades this value.
	 */
	private int rotationCount = 0;
	/**
	 * Degrees turned in the correct direction, reduced by motion the other way and never below
	 * zero.
	 */
	private int totalRotation = 0;
	/**
	 * Degrees per counted rotation; the RotationIncrement attribute can replace it.
	 */
	private int _rotationIncrement = 360;
	/**
	 * Degrees per step through the hidden images, so by default a new image shows every third of a
	 * turn.
	 */
	private int _hiddenImageIncrement = 120;
	private int CorrectRotationCount = 3;
	/**
	 * Allowed distance from CorrectRotationCount; zero means only the exact count passes.
	 */
	private int _correctRange = 0;
	private String _currentDirection = "clockwise";
	private String _correctDirection = "clockwise";
	private InteractiveObject _rotationObject;

	/**
	 * -100 lies outside atan2's range of -pi to pi, so it marks that no touch angle has been seen
	 * yet.
	 */
	private double prev_rad = -100;

	private ArrayList<ImageView> HiddenBackgrounds = new ArrayList<ImageView>();
	int hiddenIndex = 0;

	public void SetUpParser()
	{
		try {
			myParser = new Rotate360Parser(_rootPath+_dataPath, _rootPath, myContext);
		} catch (IOException e) {
			e.printStackTrace();
			// Without a parser the step can't load its data, so the activity closes and parsing is
			// skipped.
			finish();
			return;
		}
		((Rotate360Parser)myParser).rootName = rootName;
		((Rotate360Parser)myParser).parseImageRotate();
	}

	public void GetInitialData()
	{		
		// Each attribute below is optional: a missing key keeps the field default, while a
		// non-numeric value makes Integer.parseInt throw.
		super.GetInitialData();

		_backgrounds = ((Rotate360Parser)myParser).GetBackgroundImages();
		if( ((Rotate360Parser)myParser).getRotation360Attributes().containsKey("CorrectRotationCount") ){
			CorrectRotationCount = Integer.parseInt( ( (Rotate360Parser)myParser).getRotation360Attributes().get("CorrectRotationCount") );
		}
		if( ((Rotate360Parser)myParser).getRotation360Attributes().containsKey("RotationIncrement") ){
			_rotationIncrement = Integer.parseInt( ((Rotate360Parser)myParser).getRotation360Attributes().get("RotationIncrement") );
		}
		if( ( (Rotate360Parser)myParser).getRotation360Attributes().containsKey("HiddenImageIncrement") ){
			_hiddenImageIncrement = Integer.parseInt( ( (Rotate360Parser)myParser).getRotation360Attributes().get("HiddenImageIncrement") );
		}
		if( ( (Rotate360Parser)myParser).getRotation360Attributes().containsKey("range") ){
			_correctRange = Integer.parseInt( ( (Rotate360Parser)myParser).getRotation360Attributes().get("range") );
		}
		if( ( (Rotate360Parser)myParser).getRotation360Attributes().containsKey("direction") ){
			_correctDirection = ( (Rotate360Parser)myParser).getRotation360Attributes().get("direction");
		}
	}

	protected void onCuePoint()
	{
		super.onCuePoint();

		// Add the submit button once
		if (getSupportFragmentManager().findFragmentByTag("submit_fragment") == null)
		{
			RelativeLayout mymenuFragment = (RelativeLayout) findViewById(R.id.menuFragment);
			submit_fragment = new SubmitButtonFragment();
			Bundle submitFragmentBundle = getIntent().getExtras();
			// Places the button near the bottom right: 106 in from the right edge, shifted left by
			// half the menu's width, and 88 up from the bottom.
			submitFragmentBundle.putInt("xcoord", (myMainLayout.getWidth() - 106) - (mymenuFragment.getWidth()/2));
			submitFragmentBundle.putInt("ycoord", (myMainLayout.getHeight() - 78) - 10);
			// Starts hidden; CheckMovement makes it visible on the first touch.
			submitFragmentBundle.putInt("buttonVisibility", View.INVISIBLE);
			submit_fragment.setArguments(submitFragmentBundle);
			submit_fragment.init();
			getSupportFragmentManager().beginTransaction().add(submit_fragment, "submit_fragment").commit();
		}

	}

	public void ShowHelpPopup()
	{	
		super.ShowHelpPopup();
	}

	public void CheckMovement(View v, int id, RelativeLayout.LayoutParams myLayout, MotionEvent event)
	{		
		// Show the submit button once the user interacts
		submit_fragment.SetVisibility(View.VISIBLE);
		
		if(dragObject == ((ImageView)v) )
		{
			if( onAColor )
			{
				// Start points are given in an 854 by 480 layout and scaled here to the real
				// layout, e.g. x=427 on a 1708-wide layout gives pivot x 854.
				this.pivX = (_draggables.get(id).myStartPoint.x * myMainLayout.getWidth()) / 854;
				this.pivY = (_draggables.get(id).myStartPoint.y * myMainLayout.getHeight() ) / 480;
				Log.d("ImageRotate360", "Event RawX value: " + (double)event.getRawX());
				Log.d("ImageRotate360", "Pivot X value: " + (double)pivX );
				Log.d("ImageRotate360", "Event RawY value: " + (double)event.getRawY());
				Log.d("ImageRotate360", "Pivot Y value: " + (double)pivY );
				// Screen y grows downward, so a rising angle is a clockwise sweep on screen.
				double rad = Math.atan2((double)event.getRawY() - pivY, (double)event.getRawX() - pivX);
				if(prev_rad == -100){
					prev_rad = rad;
				}else if ( Math.abs( rad - prev_rad ) > 1.0 ){
					prev_rad = rad;
				}

				float ang = (float)((rad *180)/Math.PI);
				// Maps atan2's -180..180 degrees onto 0..360, e.g. -90 becomes 270.
				ang = ((ang > 0)? ang:(360+ang)); 
				_draggables.get(id).rotate((int) ang, pivX, pivY);

				_rotationObject = _draggables.get(id);

				if(rad > prev_rad){
					_currentDirection = "clockwise";
				}else if(prev_rad > rad){
					_currentDirection = "counter";
				}
				prev_rad = rad;
				// Measured against the angle stored on the previous move; crossing 0/360 gives a
				// delta near 360, which the 45-degree limit below drops so the wrap adds nothing.
				int deltaAngle = (int) Math.abs(ang - _draggables.get(id).currentAngle );
				if( _currentDirection.equalsIgnoreCase(_correctDirection)){
					if(deltaAngle < 45){
						totalRotation += deltaAngle;
					}
				}else{
					if(deltaAngle < 45){
						totalRotation = Math.max(0, totalRotation - deltaAngle);
					}
				}
				UpdateHiddenImage();

				// Integer division truncates before rounding, so 1000 degrees at 360 per rotation
				// counts as 2.
				rotationCount = Math.round( totalRotation / _rotationIncrement);
				textBox.setText("Rotations:" + rotationCount);
				textBox.setTextSize(20);
				// Stored last so the next move's delta is measured from this angle.
				_draggables.get(id).currentAngle = (int) ang;		
			}
		}


	}

	/**
	 * Adds one invisible view per background bitmap, shows only the first, then lets the parent
	 * set up the rotatable image; _backgrounds needs at least one bitmap because index 0 is shown.
	 */
	protected void SetRotateImage(int id)
	{
		//setup the hidden images

		for ( Bitmap b: _backgrounds)
		{
			ImageView iv = this.AddImage(b);
			iv.setVisibility(View.INVISIBLE);
			HiddenBackgrounds.add(iv);
		}
		hiddenIndex = 0;
		HiddenBackgrounds.get(0).setVisibility(View.VISIBLE);
		super.SetRotateImage(id);
	}

	protected void NextHiddenImage()
	{
		// Past the last image the index still grows, but the visible image stays.
		hiddenIndex++;
		if (HiddenBackgrounds.size() > hiddenIndex){
			HiddenBackgrounds.get(hiddenIndex).setVisibility(View.VISIBLE);
			HiddenBackgrounds.get(hiddenIndex - 1).setVisibility(View.INVISIBLE);
		}
	}

	protected void UpdateHiddenImage()
	{
		// The target index is degrees divided by the increment, e.g. 250 degrees at 120 gives
		// image 2, clamped to the list bounds below.
		if( Math.round( totalRotation / _hiddenImageIncrement) != hiddenIndex)
		{

			HiddenBackgrounds.get(hiddenIndex).setVisibility(View.INVISIBLE);
			hiddenIndex = Math.round( totalRotation / _hiddenImageIncrement);
			Log.d("ImageRotate360", "Hidden image index: " + hiddenIndex);
			if(hiddenIndex > HiddenBackgrounds.size() - 1){
				hiddenIndex = HiddenBackgrounds.size() - 1;
			}
			if(hiddenIndex < 0){
				hiddenIndex = 0;
			}
			HiddenBackgrounds.get(hiddenIndex).setVisibility(View.VISIBLE);
		}
	}

	protected void resetHiddenImages()
	{
		// Hide all hidden images and show only the first
		for (ImageView view : HiddenBackgrounds){
			view.setVisibility(View.INVISIBLE);
		}
		hiddenIndex = 0;
		// Called after a wrong answer so the images restart along with the zeroed totalRotation.
		HiddenBackgrounds.get(0).setVisibility(View.VISIBLE);
	}

	public void SkipForward()
	{
		removeMedia();
		super.SkipForward();
	}

	public void GoBack()
	{
		removeMedia();
		super.GoBack();
	}

	/**
	 * Reached from SkipForward, GoBack and onDestroy, so it can run more than once; the parser is
	 * deconstructed only while it is still set.
	 */
	public void removeMedia()
	{
		super.removeMedia();

		ImageUtil.ReleaseInteractiveObject(_rotationObject);
		ImageUtil.ReleaseImageViewArray(HiddenBackgrounds);

		if(myParser != null){
			((Rotate360Parser)myParser).Deconstruct();
			myParser = null;
		}	
	}

	public void onDestroy(){
		removeMedia();
		super.onDestroy();
	}

	@Override
	public void onSubmit() {
		// Passes when the count is within _correctRange of the target; with target 3 and range 1,
		// counts 2 to 4 pass.
		if( Math.abs(rotationCount - CorrectRotationCount) <= _correctRange )
		{
			_keepHiddenImage = false;
			if (getSupportFragmentManager().findFragmentByTag("submit_fragment") != null)
			{
				getSupportFragmentManager().beginTransaction().remove(submit_fragment).commit();
			}
			CorrectAngle();
			// Only a pass with no earlier failed submit marks the intent as passed.
			if (_attempts == 0)
				m_intent.putExtra("passed", "passed");			
		}
		else
		{
			_attempts++;
			// _rotationObject is set only in CheckMovement, so null means the image was never
			// turned.
			if (_rotationObject != null)
			{
				if(_attempts < _maxAttempts)
				{
					// A non-empty explanation at INCORRECT_EXPLANATION_INDEX takes priority over
					// the built-in too few / too many messages.
					if (ExplanationText != null && ExplanationText.size() > 0 && ExplanationText.size() > INCORRECT_EXPLANATION_INDEX && !ExplanationText.get(INCORRECT_EXPLANATION_INDEX).equals(""))
						msg = Toast.makeText(myContext, ExplanationText.get(INCORRECT_EXPLANATION_INDEX), Toast.LENGTH_LONG);
					else if (rotationCount < CorrectRotationCount)
						msg = Toast.makeText(myContext, "Incorrect.("+ Integer.toString(_attempts) +" of "+ Integer.toString(_maxAttempts) + ") Too few rotations.", Toast.LENGTH_SHORT);
					else if (rotationCount > CorrectRotationCount)
						msg = Toast.makeText(myContext, "Incorrect.("+ Integer.toString(_attempts) +" of "+ Integer.toString(_maxAttempts) + ") Too many rotations.", Toast.LENGTH_SHORT);
					msg.show();
					// Resets the count, the degrees and the image angle to startOffset so the next
					// try starts from scratch.
					rotationCount = 0;
					totalRotation = 0;
					_rotationObject.rotate((int)startOffset, pivX, pivY);
					_rotationObject.currentAngle = (int)startOffset;
					textBox.setText("Rotations:" + rotationCount);

					resetHiddenImages();
				}
				else
				{
					correctSoundBool = false;
					msg = Toast.makeText(myContext, "Incorrect. Here is the correct rotation number:", Toast.LENGTH_SHORT);
					msg.show();

					// Show the rotatable object at its correct angle
					_draggables.get(_imageIndex).rotate(_draggables.get(_imageIndex).correctAngle.get(0).intValue() * -1, pivX, pivY);

					// Once attempts run out, the text box shows the target count as the answer.
					textBox.setText(Integer.toString(CorrectRotationCount));
					_keepHiddenImage = false;
					CorrectAngle();
				}
			}
			else
			{

				// With no rotation object, only a too-few message is shown and nothing is reset.
				if( rotationCount < CorrectRotationCount )
				{
					msg = Toast.makeText(myContext, "Incorrect.("+ Integer.toString(_attempts) +" of "+ Integer.toString(_maxAttempts) + ") Too few rotations.", Toast.LENGTH_SHORT);
					msg.show();	
				}
			}
		}
	}

}
