/*
 * Drives a VerticalSeekBar with a down, move and up touch sequence and then a progress set in
 * code. Each listener callback is recorded so the test can check their order, their values and
 * whether each came from the user.
 */
package com.welnetec.archielesson.util.verticalSeekBar;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VerticalSeekBarTest {

	@Test
	public void draggingUpwardsReportsRisingProgressToTheListener() {
		VerticalSeekBar bar = new VerticalSeekBar(RuntimeEnvironment.getApplication());
		bar.setPadding(0, 0, 0, 0);
		bar.setMax(10);
		// With no padding, max 10 and height 200, the expected events fit progress = (200 - y) /
		// 200 * 10. The down at y 200 leaves progress at 0, so no change event fires. The move at
		// y 100 gives 5 and the up at y 0 gives 10.
		bar.layout(0, 0, 40, 200);
		final List<String> events = new ArrayList<String>();
		bar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
				events.add(progress + (fromUser ? " user" : " code"));
			}
			public void onStartTrackingTouch(VerticalSeekBar seekBar) {
				events.add("start");
			}
			public void onStopTrackingTouch(VerticalSeekBar seekBar) {
				events.add("stop");
			}
		});

		touch(bar, MotionEvent.ACTION_DOWN, 200);
		touch(bar, MotionEvent.ACTION_MOVE, 100);
		touch(bar, MotionEvent.ACTION_UP, 0);
		// A setProgress call from code is reported with fromUser false and comes after the stop
		// event.
		bar.setProgress(3);

		assertEquals("[start, 5 user, 10 user, stop, 3 code]", events.toString());
		assertEquals(3, bar.getProgress());
	}

	private static void touch(VerticalSeekBar bar, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// The x of 20 lies within the bar's 40-pixel width.
		MotionEvent event = MotionEvent.obtain(now, now, action, 20, y, 0);
		bar.dispatchTouchEvent(event);
		event.recycle();
	}
}
