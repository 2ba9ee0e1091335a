/*
 * Builds a Toast centred on screen whose view is inflated from a caller-supplied layout, with the
 * message placed in that layout's R.id.text view; the Toast is returned without being shown, so
 * the caller must call show().
 */
package com.welnetec.archielesson.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welnetec.archielesson.R;

public class ToastUtil {
	public static Toast retrieveCustomToast (int toastLayoutId, String message, Activity root, int toastLength)
	{
		LayoutInflater inflater = root.getLayoutInflater();
		View toastLayout = inflater.inflate(toastLayoutId, (ViewGroup) root.findViewById(R.id.toast_layout_root));

		// The inflated layout must contain a TextView with id text, or the cast or the setText
		// call below fails.
		TextView text = (TextView) toastLayout.findViewById(R.id.text);
	
		Toast returnToast = new Toast(root.getApplicationContext());
		returnToast.setGravity(Gravity.CENTER, 0, 0);
		text.setText(message);
		returnToast.setDuration(toastLength);
		returnToast.setView(toastLayout);
		
		return returnToast;
	}
}
