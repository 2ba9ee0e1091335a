/*
 * Adds a TextView to a RelativeLayout at a pixel offset, with its text size scaled to the parent's
 * width, and can also start a blink animation on that text half a second later.
 */
package com.welnetec.archielesson.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.TypedValue;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class textUtil {
	public static TextView AddTextAtPosition(Context con, final RelativeLayout parentView, final String text, Point pos, int textSize)
	{
		TextView newText = new TextView(con);
		RelativeLayout.LayoutParams newLayout = new RelativeLayout.LayoutParams(200,200);
		newLayout.setMargins(pos.x, pos.y, 0, 0);
		// The size in pixels is parentWidth*textSize/854 using integer division, so a width of
		// 1708 with textSize 20 gives 40 px. A parent that has not been laid out yet has width 0,
		// which gives size 0.
		newText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (parentView.getWidth()*textSize)/854);
		parentView.addView(newText, newLayout);
		newText.setText(text);
		
		return newText;
	}

	public static TextView AddBlinkingTextAtPosition(Context con, final RelativeLayout parentView, final String text, Point pos, int textSize, final int time)
	{
		final TextView newText = AddTextAtPosition(con, parentView, text, pos, textSize); 

		// The Handler binds to the calling thread's Looper, so this must be called on a thread
		// that has one, such as the UI thread. After 500 ms the alpha fades from 0 to 1 over time
		// ms and then repeats 5 more times, reversing each time, for six passes in all.
		Handler blinkHandler = new Handler();
		Runnable blinkTask = new Runnable()
		{
			@Override
			public void run()
			{
				AlphaAnimation myHideAnimation = new AlphaAnimation(0.0f,1.0f);
				myHideAnimation.setRepeatCount(5);
				myHideAnimation.setRepeatMode(Animation.REVERSE);
				myHideAnimation.setDuration(time);
				newText.startAnimation(myHideAnimation);
			}
		};
		blinkHandler.postDelayed(blinkTask,500);

		return newText;
	}
}
