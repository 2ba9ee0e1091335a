/*
 * Runs a lesson step in which a seek bar picks which frame, from a list of image paths, is shown
 * on the first draggable image; the step then grades the chosen frame. SetUpParser and
 * GetInitialData read the slider's layout, range and behaviour, and GetDataAtIndex loads the frame
 * paths for a cue. onCuePoint places one horizontal or vertical bar and shows the starting frame.
 * The bar's listener calls updateBackground, which records the frame index that onSubmit checks
 * before handing the angle check to the parent. removeMedia tears everything down when the
 * activity stops.
 */
package com.welnetec.archielesson.view.ilessonsection;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.ImageUtil;
import com.welnetec.archielesson.util.verticalSeekBar.VerticalSeekBar;
import com.welnetec.archielesson.util.xml.parser.ImageRotateFlipParser;
import com.welnetec.archielesson.view.ilessonsection.decorator.SubmitButtonFragment;

import java.io.IOException;
import java.util.ArrayList;

public class ImageRotateSlider extends ImageRotate {
	protected TextView textBox;
	
	/**
	 * When the slider is hidden, a sensitive slider rejects jumps larger than a fifth of its
	 * range.
	 */
	protected boolean isSensitive = true;
	protected ArrayList<String> _slideBitmapsPaths = new ArrayList<String>();
	/**
	 * Last accepted progress on a hidden, sensitive slider; a rejected jump snaps back to it.
	 */
	private int currentProgress;
	/**
	 * Set when a jump is rejected and cleared when the finger lifts, so the rest of that drag is
	 * ignored.
	 */
	protected boolean touchLock = false;
	protected SubmitButtonFragment submit_fragment;
	
	protected boolean IS_SLIDER_HIDDEN = true;
	protected boolean IS_VERTICAL_SLIDER = false;
	
	protected SeekBar hSeekBar;
	protected VerticalSeekBar vSeekBar;
	
	/**
	 * Position in ExplanationText of the message shown for a wrong slider value.
	 */
	protected int INCORRECT_SLIDER_INDEX = 2;

	private ArrayList<ImageView> myHiddenViews = new ArrayList<ImageView>();
	/**
	 * Frame index last shown; onSubmit grades this value.
	 */
	private int slideImageIndex = 0;
	private Toast msg;
	private Point StartPosition = new Point();
	private Point Size = new Point();
	
	private int _startSliderValue = 0;
	private int _correctEndSliderValue = 10;
	private int _correctAnswerRange = 0;
	
	private int max = 11;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}
	public void SetUpParser()
	{
		// The parent's parser is replaced by an ImageRotateFlipParser read under the fixed root
		// name ImageRotate.
		super.SetUpParser();
		try {
			myParser = new ImageRotateFlipParser(_rootPath+_dataPath, _rootPath, myContext);
		} catch (IOException e) {
			e.printStackTrace();
			// Without the parser no data can load, so the activity closes.
			finish();
			return;
		}
		
		((ImageRotateFlipParser)myParser).rootName = "ImageRotate";
		((ImageRotateFlipParser)myParser).parseImageRotate();
	}


	public void GetInitialData()
	{
		super.GetInitialData();
		IS_SLIDER_HIDDEN = ((ImageRotateFlipParser)myParser).IsHidden();
		StartPosition=((ImageRotateFlipParser)myParser).getPos();
		Size = ((ImageRotateFlipParser)myParser).getSize();
		max = ((ImageRotateFlipParser)myParser).getMax();
		isSensitive = ((ImageRotateFlipParser)myParser).getSensitivity();
		_startSliderValue = ((ImageRotateFlipParser)myParser).getSliderBarValues().x;
		_correctEndSliderValue = ((ImageRotateFlipParser)myParser).getSliderBarValues().y;
		_correctAnswerRange = ((ImageRotateFlipParser)myParser).getAnswerRange();
		String orientation = ((ImageRotateFlipParser)myParser).getOrientation();
		// Any orientation other than vertical, ignoring case, keeps the horizontal bar; the value
		// must not be null.
		if (orientation.equalsIgnoreCase("vertical"))
		{
			IS_VERTICAL_SLIDER = true;
		}

		// Both bars are built and hidden here; onCuePoint adds only the one matching the
		// orientation.
		this.vSeekBar = new VerticalSeekBar(myContext);
		this.vSeekBar.setVisibility(View.INVISIBLE);
		this.hSeekBar = new SeekBar(myContext);
		this.hSeekBar.setVisibility(View.INVISIBLE);
	}

	public void GetDataAtIndex(int cIndex)
	{
		super.GetDataAtIndex(cIndex);
		((ImageRotateFlipParser)myParser).setCurrentIndex(cIndex);
		_slideBitmapsPaths = ((ImageRotateFlipParser)myParser).GetBackgroundImagePaths();
	}

	protected void onCuePoint()
	{
		super.onCuePoint();

		myMainLayout = ((RelativeLayout)findViewById(R.id.mainLayout));
		// Position and size are given in an 854 by 480 layout and scaled to the real one, e.g.
		// x=100 on a 1708-wide layout becomes 200.
		StartPosition.set(StartPosition.x * myMainLayout.getWidth() / 854,
				StartPosition.y * myMainLayout.getHeight() / 480);
		Size.set(Size.x * myMainLayout.getWidth() / 854,
				Size.y * myMainLayout.getHeight() / 480);
		
		GetDataAtIndex(_cuePointIndex);
		
		this.hSeekBar.setVisibility(View.VISIBLE);
		this.vSeekBar.setVisibility(View.VISIBLE);
		
		// The bar is added only when neither bar is already in the layout, so a later cue point
		// reuses it.
		if ((myMainLayout.indexOfChild(this.hSeekBar) == -1)
				&& (myMainLayout.indexOfChild(this.vSeekBar) == -1))
		{
			RelativeLayout.LayoutParams myLayout = null;
			if (!IS_SLIDER_HIDDEN)
			{
				myLayout = new RelativeLayout.LayoutParams(Size.x, Size.y);
			}
			else if (IS_SLIDER_HIDDEN)
			{
				myLayout = new RelativeLayout.LayoutParams(Size.x, Size.y);
				// Hidden mode keeps the bar touchable but shows a placeholder thumb and no track
				// or background.
				this.hSeekBar.setThumb(getResources().getDrawable(R.drawable.aivplaceholder));
				this.vSeekBar.setThumb(getResources().getDrawable(R.drawable.aivplaceholder));
				this.hSeekBar.setBackgroundColor(Color.TRANSPARENT);
				this.hSeekBar.setBackgroundDrawable(null);
				this.vSeekBar.setBackgroundColor(Color.TRANSPARENT);
				this.vSeekBar.setBackgroundDrawable(null);
				this.hSeekBar.setProgressDrawable(null);
				this.vSeekBar.setProgressDrawable(null);
			}
			myLayout.setMargins(StartPosition.x, StartPosition.y, 0, 0);
			
			if (IS_VERTICAL_SLIDER)
			{
				myMainLayout.addView(this.vSeekBar, myLayout);
			}
			else
			{
				myMainLayout.addView(this.hSeekBar, myLayout);
			}
			
		}
		
		// Listeners from an earlier cue are detached before max and progress change.
		this.hSeekBar.setOnSeekBarChangeListener(null);
		this.vSeekBar.setOnSeekBarChangeListener(null);
		// Max is one less than the number of frames, so progress indexes the path list directly;
		// 12 paths give progress 0..11.
		this.hSeekBar.setMax(_slideBitmapsPaths.size()-1);
		this.vSeekBar.setMax(_slideBitmapsPaths.size()-1);
		
		if (IS_VERTICAL_SLIDER)
		{
			// Progress is set while the listener is still detached, so updateBackground is called
			// directly below.
			this.vSeekBar.setProgress(_startSliderValue);
			this.vSeekBar.setOnSeekBarChangeListener(vSeekBarChangeListener);
		}
		else
		{
			this.hSeekBar.setProgress(_startSliderValue);
			this.hSeekBar.setOnSeekBarChangeListener(hSeekBarChangeListener);
		}
		updateBackground();
		// Drag steps are measured from the start value until a move is accepted.
		currentProgress = _startSliderValue;
		
		TestAutoHelpMessage();
		
	}
	
	protected void updateBackground()
	{
		int progress;
		
		if (IS_VERTICAL_SLIDER)
		{
			progress = vSeekBar.getProgress();
		}
		else
		{
			progress = hSeekBar.getProgress();
		}
		
		// The frame always goes onto the first draggable and is loaded from its path on each
		// change.
		dragObject = _draggables.get(0);
		
		Bitmap tempBitmap = ImageUtil.LoadImage(_slideBitmapsPaths.get(progress), myContext);
		dragObject.setImageBitmap(tempBitmap);
		
		if (slideImageIndex != progress)
		{
			slideImageIndex = progress;
		}
	}
	
	protected SeekBar.OnSeekBarChangeListener hSeekBarChangeListener
	= new SeekBar.OnSeekBarChangeListener()
	{

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				if (!touchLock)
				{
					// With max 11 the allowed step is 11/5 = 2, so a move from 3 to 6 is rejected.
					if (IS_SLIDER_HIDDEN && isSensitive)
					{
						// Ignore large jumps so the hidden slider must be dragged
						if ( isSensitive && Math.abs(progress - currentProgress) <= (seekBar.getMax()/5) )
						{
							currentProgress = progress;
							updateBackground();
						}
						else
						{
							// Snapping back fires onProgressChanged again, which the lock now
							// blocks; onStopTrackingTouch clears it.
							touchLock = true;
							seekBar.setProgress(currentProgress);
						}
					}
					else
					{
						// Unless the slider is both hidden and sensitive, every change shows its
						// frame.
						updateBackground();
					}
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
	
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				touchLock = false;
			}
	};
	
	protected VerticalSeekBar.OnSeekBarChangeListener vSeekBarChangeListener
	= new VerticalSeekBar.OnSeekBarChangeListener()
	{
			public void onStopTrackingTouch(VerticalSeekBar seekBar) {
				touchLock = false;
			}

			public void onStartTrackingTouch(VerticalSeekBar seekBar) {

			}

			public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser)
			{
				if (!touchLock)
				{
					if (IS_SLIDER_HIDDEN && isSensitive)
					{
						// Same jump rule as the horizontal listener.
						if ( isSensitive && Math.abs(progress - currentProgress) <= (seekBar.getMax()/5) )
						{
							currentProgress = progress;
							updateBackground();
						}
						else
						{
							touchLock = true;
							seekBar.setProgress(currentProgress);
						}
					}
					else
					{
						updateBackground();
					}
				}
			}
	};

	public void onSubmit()
	{
		
		boolean sliderCorrect = false;
		
		// With correct value 10 and range 1, frames 9 to 11 pass the slider check.
		if (Math.abs(slideImageIndex - _correctEndSliderValue) <= _correctAnswerRange)
		{
			sliderCorrect = true;
		}

		if (sliderCorrect)
		{
			index = _imageIndex;
			// A correct slider still has to pass the parent's angle check for the image at
			// _imageIndex.
			CheckAngle(_draggables.get(_imageIndex).currentAngle, index);
			
		}
		else
		{
			// A non-empty explanation at INCORRECT_SLIDER_INDEX replaces the plain message.
			if (ExplanationText != null && ExplanationText.size() > 0 && ExplanationText.size() > INCORRECT_SLIDER_INDEX && !ExplanationText.get(INCORRECT_SLIDER_INDEX).equals(""))
			{
				msg = Toast.makeText(myContext, ExplanationText.get(INCORRECT_SLIDER_INDEX), Toast.LENGTH_LONG);
			}
			else
			{
				msg = Toast.makeText(myContext, "Incorrect.", Toast.LENGTH_SHORT);
			}
			
			msg.show();
		}
	}

	public void removeMedia()
	{
		super.removeMedia();
		// Each part is released only while it is still present, so a repeat call skips what is
		// already gone.
		if (getSupportFragmentManager().findFragmentByTag("submit_fragment") != null && submit_fragment != null)
		{
			getSupportFragmentManager().beginTransaction().remove(submit_fragment).commit();
		}

		// Deref the slide image paths
		if(_slideBitmapsPaths != null)
		{
			_slideBitmapsPaths.clear();
			_slideBitmapsPaths = null;
		}
		// Detach the seek bars
		if(hSeekBar != null)
		{
			myMainLayout.removeView(hSeekBar); 
			// The listener is detached too, so no frame load runs after teardown.
			hSeekBar.setOnSeekBarChangeListener(null);
			hSeekBar = null;
		}
		if(vSeekBar != null)
		{
			myMainLayout.removeView(vSeekBar); 
			vSeekBar.setOnSeekBarChangeListener(null);
			vSeekBar = null;
		}
		ImageUtil.ReleaseImageViewArray(myHiddenViews);
		if(myParser != null)
		{
			((ImageRotateFlipParser)myParser).Deconstruct();
			myParser = null;
		}
	}

	public void onStop(){
		// Media is released on every stop, before the parent's handling.
		removeMedia();
		super.onStop();
	}

	protected void onDestroy(){
		super.onDestroy();
	}



}
