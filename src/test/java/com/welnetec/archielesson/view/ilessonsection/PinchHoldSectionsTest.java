package com.welnetec.archielesson.view.ilessonsection;

import static com.welnetec.archielesson.view.ilessonsection.LessonsBRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * PointAndPinch and PointAndHold run from the module's AllSteps_Nodes.xml: a spread
 * of two steps, or a hold on the red spot for two 400 ms frames (one either side counts too), reaches the answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
public class PinchHoldSectionsTest {

	@Before
	public void setUp() throws Exception {
		install();
	}

	@Test
	public void trainingSpreadOrHoldToTheMarkMovesOnAndAMissIsRetried() throws Exception {
		LessonSection ls = start("training", 11);
		PointAndPinch pinch = open(ls);
		spread(pinch, 1);
		submit(pinch);
		assertEquals("Incorrect 1 of 3", ShadowToast.getTextOfLatestToast());
		spread(pinch, 1);
		submit(pinch);
		assertOpens(PointAndHold.class, moveOn(ls, pinch));

		ls = start("training", 12);
		PointAndHold hold = open(ls);
		hold(hold, 0);
		submit(hold);
		assertEquals("Incorrect (1 of 3), not held long enough", ShadowToast.getTextOfLatestToast());
		idle(2100);
		hold(hold, 2);
		submit(hold);
		assertNull(moveOn(ls, hold));
		assertEquals(7, shadowOf(ls).getResultCode()); // the training pass is complete
	}

	@Test
	public void testingScoresEachNodeOnce() throws Exception {
		LessonSection ls = start("testing", 0);
		skip(ls, 11);
		PointAndPinch pinch = open(ls);
		spread(pinch, 2);
		submit(pinch);
		moveOn(ls, pinch);
		PointAndHold hold = open(ls);
		hold(hold, 0);
		submit(hold);
		assertEquals("Incorrect, only 1 attempt allowed in testing mode", ShadowToast.getTextOfLatestToast());
		moveOn(ls, hold);
		assertEquals(Arrays.asList(true, false), scores().subList(11, 13));
	}

	@Test
	public void aHoldWithASecondQuestionOpensItAfterTheFirst() throws Exception {
		// node 12 becomes hold2.xml: a second cue point (2 s), the second question
		Files.copy(Paths.get(root, "hold2.xml"), Paths.get(root, "hold.xml"), StandardCopyOption.REPLACE_EXISTING);
		LessonSection ls = start("training", 12);
		PointAndHold hold = open(ls);
		hold(hold, 2);
		submit(hold);
		idle(1500);
		hold(hold, 2);
		submit(hold);
		assertEquals("Correct", ShadowToast.getTextOfLatestToast());
		assertNull(moveOn(ls, hold));
	}

	/** Two fingers spread apart in steps of 50 px, 200 ms apart. */
	static void spread(Activity a, int steps) {
		a.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 400, 216, 0));
		a.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 400, 216, 450, 216));
		for (int i = 1; i <= steps; i++) {
			idle(200);
			a.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 400, 216, 450 + 50 * i, 216));
		}
		a.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 400, 216, 0));
	}

	/** A finger held on the red spot until the given frame shows, then lifted. */
	static void hold(PointAndHold a, int frame) throws InterruptedException {
		a.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 427, 216, 0));
		for (int i = 0; i < 300 && a.currentImage < frame; i++) {
			Thread.sleep(10);
			idle(0);
		}
		a.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 427, 216, 0));
		idle(0);
	}
}
