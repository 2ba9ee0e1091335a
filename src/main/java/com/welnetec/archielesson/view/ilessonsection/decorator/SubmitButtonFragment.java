/*
 * Places a submit button in the hosting activity's main layout rather than in a fragment view.
 * init reads position and visibility from the arguments and must run before onAttach, which builds
 * the button once and forwards clicks to the activity's onSubmit. onDestroyView removes it so a
 * later attach builds a fresh one.
 */
package com.welnetec.archielesson.view.ilessonsection.decorator;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.view.ilessonsection.AbstractLessonSection;
import com.welnetec.archielesson.view.ilessonsection.ILessonSection;

public class SubmitButtonFragment extends Fragment
{
	private Button SubmitButton;
	private Point _pos;
	private RelativeLayout myMainLayout;
	private int visibility;
	
	public SubmitButtonFragment() 
	{
		SubmitButton = null;
    }
	
	public void init() {
		// Arguments must be set before init, or getArguments returns null.
		_pos = new Point(getArguments().getInt("xcoord"),getArguments().getInt("ycoord"));
		visibility = getArguments().getInt("buttonVisibility");
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Guards against adding a second button when the fragment re-attaches without its view
		// being destroyed.
		if(SubmitButton == null)
		{
			SubmitButton = new Button(activity);
			SubmitButton.setBackgroundResource(R.drawable.submitbutton);
			SubmitButton.setOnClickListener(SubmitButtonListener);
			SubmitButton.setVisibility(visibility);

			myMainLayout = (RelativeLayout) ((AbstractLessonSection)getActivity()).findViewById(R.id.mainLayout);
			// Fixed 213x78 pixel size; position comes only from the top and left margins.
			RelativeLayout.LayoutParams myLayout2 = new RelativeLayout.LayoutParams(213, 78);
			myLayout2.setMargins(_pos.x, _pos.y, 0, 0);
			myMainLayout.addView(SubmitButton,myLayout2);
		}
	}

	public void SetVisibility(int visibility)
	{
		if(SubmitButton != null)
		{
			SubmitButton.setVisibility(visibility);
		}
	}
	
	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
	    myMainLayout.removeView(SubmitButton);
	    SubmitButton.setOnClickListener(null);
	    // Cleared so the next onAttach recreates and re-adds the button.
	    SubmitButton = null;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		Log.d("SubmitButtonFragment","Save instance state activated");
	}
	private View.OnClickListener SubmitButtonListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			try {
	        	((ILessonSection)getActivity()).onSubmit();
	        } catch(ClassCastException e) {
	            // The hosting activity must implement ILessonSection; the rethrow names the
	            // offending activity.
	            throw new ClassCastException(getActivity().toString() + " must implement ILessonSection");
	        }
			
		}
	};
	
	@Override
	public void onDetach() 
	{
		super.onDetach();
	}
}
