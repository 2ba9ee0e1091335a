/*
 * Runs the module's rotate and slider nodes through helpers imported from LessonsBRun. start opens
 * a LessonSection in a mode at a node index, open returns the activity showing its current node,
 * and submit and moveOn answer a node and advance. The training tests answer wrongly and then
 * correctly, checking the toast and the next activity. The testing tests answer each node once and
 * read the score list. Gestures use pixel coordinates around the layout's centre, which is why the
 * configuration fixes an mdpi landscape screen.
 */
package com.welnetec.archielesson.view.ilessonsection;

import static com.welnetec.archielesson.view.ilessonsection.LessonsBRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The rotate and slider sections run from the module's AllSteps_Nodes.xml: the
 * object turns about the middle of the screen (427,216 of the 854x432 main layout); the slider (100,400, 600 wide) steps
 * through three frames, frame 2 being the mark.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
public class AdjustSectionsTest {

	@Before
	public void setUp() throws Exception {
		// LessonsBRun.install sets up the module before each test.
		install();
	}

	@Test
	public void trainingRotationToTheAngleMovesOnAndAMissIsRetried() throws Exception {
		LessonSection ls = start("training", 6);
		ImageRotate rotate = open(ls);
		// Zero degrees puts the finger to the right of the pivot; this misses, and the node stays
		// open for another try.
		turnTo(rotate, 0);
		submit(rotate);
		assertEquals("Incorrect. (2 of 4)", ShadowToast.getTextOfLatestToast());
		// 90 degrees puts the finger straight above the pivot, at (427,116).
		turnTo(rotate, 90);
		submit(rotate);
		assertOpens(ImageRotate360.class, moveOn(ls, rotate));

		ls = start("training", 7);
		ImageRotate360 turns = open(ls);
		// From 15 to 60 degrees there are only two moves, at 15 and 45, because 75 already passes
		// 60.
		spin(turns, 15, 60);
		submit(turns);
		assertEquals("Incorrect.(2 of 4) Too few rotations.", ShadowToast.getTextOfLatestToast());
		// From 15 to 735 there are 25 moves of 30 degrees, covering 720 degrees, or two full
		// turns.
		spin(turns, 15, 735);
		submit(turns);
		assertOpens(ImageRotateSlider.class, moveOn(ls, turns));
	}

	@Test
	public void trainingSliderToTheMarkMovesOnAndAMissIsRetried() throws Exception {
		LessonSection ls = start("training", 8);
		ImageRotateSlider rotateSlider = open(ls);
		// Progress 1 is the frame before the mark, frame 2.
		rotateSlider.hSeekBar.setProgress(1);
		submit(rotateSlider);
		assertEquals("Incorrect.", ShadowToast.getTextOfLatestToast());
		rotateSlider.hSeekBar.setProgress(2);
		submit(rotateSlider);
		assertOpens(SliderImageScroll.class, moveOn(ls, rotateSlider));

		ls = start("training", 9);
		SliderImageScroll slider = open(ls);
		slider.hSeekBar.setProgress(1);
		submit(slider);
		assertEquals("Incorrect, 1 of 3  please try again", ShadowToast.getTextOfLatestToast());
		slider.hSeekBar.setProgress(2);
		submit(slider);
		assertOpens(TwoFingerSlider.class, moveOn(ls, slider));

		ls = start("training", 10);
		TwoFingerSlider twoFinger = open(ls);
		// A single finger with no second pointer triggers the hint toast, and the screen stays
		// open.
		touch(twoFinger.mPreview, MotionEvent.ACTION_DOWN, 427, 216);
		touch(twoFinger.mPreview, MotionEvent.ACTION_MOVE, 650, 378);
		assertEquals("You must have one finger held down in the correct spot before the interaction will advance.", ShadowToast.getTextOfLatestToast());
		assertFalse(twoFinger.isFinishing());
		twoFingerSlide(twoFinger);
		submit(twoFinger);
		assertOpens(PointAndPinch.class, moveOn(ls, twoFinger));
	}

	@Test
	public void testingScoresEachNodeOnce() throws Exception {
		LessonSection ls = start("testing", 0);
		// Passes the first six nodes so that the rotate node, index 6, is current.
		skip(ls, 6);
		ImageRotate rotate = open(ls);
		// A deliberately wrong angle; in testing it is scored, and moveOn advances without a
		// retry.
		turnTo(rotate, 0);
		submit(rotate);
		moveOn(ls, rotate);
		ImageRotate360 turns = open(ls);
		spin(turns, 15, 735);
		submit(turns);
		moveOn(ls, turns);
		ImageRotateSlider rotateSlider = open(ls);
		rotateSlider.hSeekBar.setProgress(2);
		submit(rotateSlider);
		moveOn(ls, rotateSlider);
		SliderImageScroll slider = open(ls);
		// Progress 1 misses the mark and is scored false at position 9.
		slider.hSeekBar.setProgress(1);
		submit(slider);
		moveOn(ls, slider);
		TwoFingerSlider twoFinger = open(ls);
		twoFingerSlide(twoFinger);
		submit(twoFinger);
		moveOn(ls, twoFinger);
		// Nodes 6 to 10: rotate wrong, spin right, rotating slider right, slider wrong, two-finger
		// right. The end index of subList is exclusive.
		assertEquals(Arrays.asList(false, true, true, false, true), scores().subList(6, 11));
	}

	@Test
	public void aTestingRotationEndsWithoutItsTimerAndCloses() throws Exception {
		LessonSection ls = start("testing", 0);
		skip(ls, 7);
		ImageRotate360 turns = open(ls);
		spin(turns, 15, 735);
		submit(turns);
		moveOn(ls, turns);
		// Looked up by tag in the answered node's own activity after moveOn.
		assertNull(turns.getSupportFragmentManager().findFragmentByTag("timer_fragment"));
		// screen comes from LessonsBRun; running its lifecycle to destroy checks that the activity
		// closes without throwing.
		screen.pause().stop().destroy();
	}

	@Test
	public void leavingARotationJustAfterItsVideoEndsDoesNotCrash() throws Exception {
		ImageRotate rotate = open(start("training", 6));
		turnTo(rotate, 90);
		submit(rotate);
		// the video ends 1.3 s after the submit; its closing pause (1 s) is still pending when the screen is left
		idle(1400);
		rotate.onBackPressed();
		idle(2000);
		assertTrue(rotate.isFinishing());

		rotate = open(start("training", 6));
		turnTo(rotate, 90);
		submit(rotate);
		idle(1400);
		// Side-menu entry 0, clicked while the pause is still pending, has to finish with
		// direction homepage.
		TestingAndMenusATest.click(TestingAndMenusATest.sideMenu(rotate), 0);
		idle(2000);
		assertEquals("homepage", shadowOf(rotate).getResultIntent().getStringExtra("direction"));
	}

	/** One finger held on the red spot in the middle, the other moved along the slider to its end. */
	static void twoFingerSlide(TwoFingerSlider a) {
		touch(a.mPreview, MotionEvent.ACTION_DOWN, 427, 216);
		// The second pointer's index goes in the action's pointer-index bits, so this reads as
		// pointer 1 going down at (500,378).
		a.mPreview.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 427, 216, 500, 378));
		// Moving pointer 1 to x 699 reaches the slider's right end, since the slider starts at x
		// 100 and is 600 wide.
		a.mPreview.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 427, 216, 699, 378));
	}

	/** A finger down on the object and moved to the given angle (counter-clockwise from the right) about its pivot. */
	static void turnTo(ImageRotate a, int degrees) {
		// Only the first draggable is used, and its pivot is taken as the layout's centre.
		InteractiveObject o = a._draggables.get(0);
		touch(o, MotionEvent.ACTION_DOWN, 427, 216);
		// Screen y grows downward, so the sine is subtracted to make angles run counter-clockwise;
		// at 90 degrees the point is (427,116).
		touch(o, MotionEvent.ACTION_MOVE, 427 + (int) Math.round(100 * Math.cos(Math.toRadians(degrees))), 216 - (int) Math.round(100 * Math.sin(Math.toRadians(degrees))));
	}

	/** A finger circling the pivot clockwise on screen, in steps of 30 degrees from one angle to the other. */
	static void spin(ImageRotate a, int from, int to) {
		InteractiveObject o = a._draggables.get(0);
		touch(o, MotionEvent.ACTION_DOWN, 427, 216);
		// The last step stops short of to when the gap is not a multiple of 30.
		for (int d = from; d <= to; d += 30) {
			// Here the sine is added, so rising angles run clockwise on screen; for example, 15
			// degrees gives (524,242) on the radius-100 circle.
			touch(o, MotionEvent.ACTION_MOVE, 427 + (int) Math.round(100 * Math.cos(Math.toRadians(d))), 216 + (int) Math.round(100 * Math.sin(Math.toRadians(d))));
		}
	}
}
