/*
 * Shows one shared loading overlay, inflated from loading_progress_layout, inside a ViewGroup the
 * caller supplies, can hide a view behind it, and updates its percentage text. The overlay and the
 * group it was last put in by hideViewWithLoadingIcon live in static fields, so calls from
 * different screens act on the same overlay. showViewFromLoadingIcon or removeLoadingIcon detaches
 * the overlay and clears the field, so the next show call inflates a fresh one.
 */
package com.welnetec.archielesson.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnetec.archielesson.R;

public class LoadingIconUtil {

	private static RelativeLayout loadingIconLayout;
	private static ViewGroup currentTarget;
	
	public LoadingIconUtil()
	{
	}

	// The icon is inflated again for another activity, and taken out of the old one's layout.
	private static void inflateLoadingIcon(Activity a)
	{
		LayoutInflater inflater = a.getLayoutInflater();
		// The overlay is reused only while it belongs to the same activity. Inflating with a null
		// root leaves its size to the params given when it is added.
		if (loadingIconLayout == null || loadingIconLayout.getContext() != a)
		{
			if (loadingIconLayout != null && loadingIconLayout.getParent() instanceof ViewGroup)
			{
				((ViewGroup) loadingIconLayout.getParent()).removeView(loadingIconLayout);
			}
			loadingIconLayout = (RelativeLayout) inflater.inflate(R.layout.loading_progress_layout, null);
		}
	}

	public static void hideViewWithLoadingIcon(View v, Activity a, ViewGroup target)
	{
		inflateLoadingIcon(a);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// A view can have only one parent, so the overlay is taken out of the previous target
		// before addView.
		if (currentTarget != null)
		{
			if (loadingIconLayout.getParent() == currentTarget)
			{
				currentTarget.removeView(loadingIconLayout);				
			}
		}
		target.addView(loadingIconLayout, params);
		v.setVisibility(View.INVISIBLE);
		currentTarget = target;
	}

	public static void showViewFromLoadingIcon(View v, ViewGroup target)
	{
		if (v != null && loadingIconLayout != null)
		{
			v.setVisibility(View.VISIBLE);
			target.removeView(loadingIconLayout);
			loadingIconLayout = null;
			currentTarget = null;
		}
	}


	public static void showLoadingIcon(Activity a, ViewGroup target)  // where we don't hide another item behind the loading screen
	{
		inflateLoadingIcon(a);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// Unlike hideViewWithLoadingIcon, this does not record the target in currentTarget.
		target.addView(loadingIconLayout, params);
	}
	
	public static void removeLoadingIcon(ViewGroup target)
	{
		if (loadingIconLayout != null)
		{
			target.removeView(loadingIconLayout);
			loadingIconLayout = null;
			currentTarget = null;
		}
	}
	
	public static void updateLoadingIconCounter(int counter, int counterMax)
	{
		TextView loaderProgressText = (TextView) loadingIconLayout.findViewById(R.id.loading_menu_progress_text);
		// A counter of 3 out of 8 gives 37.5, which rounds to "Loading menu... 38%". The overlay
		// must already be inflated by one of the show calls.
		loaderProgressText.setText("Loading menu... " + String.valueOf(Math.round((double)counter/(double)counterMax * 100)) + "%");
	}

	
	
	
	
	
}
