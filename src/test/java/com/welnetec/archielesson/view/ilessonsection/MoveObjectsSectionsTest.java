package com.welnetec.archielesson.view.ilessonsection;

import static com.welnetec.archielesson.view.ilessonsection.LessonsBRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.gesture.GestureOverlayView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welnetec.archielesson.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The move-objects sections run from the module's AllSteps_Nodes.xml: the piece starts
 * at 50,50 and its spot is the red circle in the middle of the screen (427,216 of the 854x432 main
 * layout). Native graphics, so that wiping really erases the overlay's pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoveObjectsSectionsTest {

	@Before
	public void setUp() throws Exception {
		install();
	}

	@Test
	public void trainingRightActionMovesOnAndAMissIsRetried() throws Exception {
		Class<?>[] next = { DragAndDropMaze.class, DragAndDropFillSpots.class, DragAndWipe.class };
		for (int node = 0; node < 3; node++) {
			LessonSection ls = start("training", node);
			DragAndDrop section = open(ls);
			drag(section._draggables.get(0), 20, 460);
			assertEquals("Incorrect. (1 of 4)", ShadowToast.getTextOfLatestToast());
			assertFalse(section.isFinishing());
			drag(section._draggables.get(0), 427, 216);
			assertOpens(next[node], moveOn(ls, section));
		}

		LessonSection ls = start("training", 3);
		DragAndWipe wipe = open(ls);
		wipe(wipe, 100);
		assertEquals("Incorrect. (1 of 4)", ShadowToast.getTextOfLatestToast());
		wipe(wipe, 854);
		assertOpens(DragAndGesture.class, moveOn(ls, wipe));

		ls = start("training", 4);
		DragAndGesture gesture = open(ls);
		swipe(gesture, 10, 10);
		assertEquals("Incorrect 1 of 3, gesture was not in the correct location", ShadowToast.getTextOfLatestToast());
		swipe(gesture, 300, 216);
		assertOpens(ImageSwap.class, moveOn(ls, gesture));

		ls = start("training", 5);
		ImageSwap swap = open(ls);
		idle(100);
		wrongSwap(swap);
		assertEquals("Incorrect. (1 of 4)", ShadowToast.getTextOfLatestToast());
		solve(swap);
		assertOpens(ImageRotate.class, moveOn(ls, swap));
	}

	@Test
	public void testingScoresEachNodeOnce() throws Exception {
		LessonSection ls = start("testing", 0);
		DragAndDrop dad = open(ls);
		drag(dad._draggables.get(0), 427, 216);
		moveOn(ls, dad);
		DragAndDropMaze maze = open(ls);
		drag(maze._draggables.get(0), 20, 460);
		assertEquals("Incorrect, only 1 attempt allowed in testing mode", ShadowToast.getTextOfLatestToast());
		moveOn(ls, maze);
		DragAndDropFillSpots fill = open(ls);
		drag(fill._draggables.get(0), 427, 216);
		moveOn(ls, fill);
		DragAndWipe wipe = open(ls);
		wipe(wipe, 854);
		moveOn(ls, wipe);
		DragAndGesture gesture = open(ls);
		swipe(gesture, 10, 10);
		assertEquals("Incorrect, only 1 attempt allowed in testing mode", ShadowToast.getTextOfLatestToast());
		moveOn(ls, gesture);
		ImageSwap swap = open(ls);
		idle(100);
		solve(swap);
		moveOn(ls, swap);
		assertEquals(Arrays.asList(true, false, true, true, false, true), scores().subList(0, 6));
	}

	@Test
	public void aDropWithTwoStepsMovesOnAfterBothDrops() throws Exception {
		// node 0 becomes dad2.xml: a second cue point (2 s) with its own colour map
		Files.copy(Paths.get(root, "dad2.xml"), Paths.get(root, "dad.xml"), StandardCopyOption.REPLACE_EXISTING);
		LessonSection ls = start("training", 0);
		DragAndDrop dad = open(ls);
		drag(dad._draggables.get(0), 427, 216);
		idle(1500);
		drag(dad._draggables.get(0), 427, 216);
		assertOpens(DragAndDropMaze.class, moveOn(ls, dad));
	}

	/** The wipe object (a 32 px stamp) dragged in 20 px steps over the screen's left part of the given width. */
	static void wipe(DragAndWipe a, int width) {
		InteractiveObject o = a._draggables.get(0);
		touch(o, MotionEvent.ACTION_DOWN, 66, 66);
		for (int x = 0; x < width; x += 20) {
			for (int y = 0; y < 432; y += 20) {
				touch(o, MotionEvent.ACTION_MOVE, x, y);
			}
		}
		touch(o, MotionEvent.ACTION_UP, 427, 216);
	}

	/** A straight 250 px stroke to the right on the gesture overlay, like the library's "swipe". */
	static void swipe(DragAndGesture a, int x, int y) {
		ViewGroup main = (ViewGroup) a.findViewById(R.id.mainLayout);
		View overlay = null;
		for (int i = main.getChildCount() - 1; i >= 0; i--) {
			if (main.getChildAt(i) instanceof GestureOverlayView) {
				overlay = main.getChildAt(i);
			}
		}
		long t = SystemClock.uptimeMillis();
		overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			idle(20);
			overlay.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + 25 * i, y, 0));
		}
		overlay.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + 250, y, 0));
		idle(1000);
	}

	/** Swaps each piece not yet in its slot with the piece in that slot (stripes.png colours the slots). */
	static void solve(ImageSwap swap) {
		for (int p = 0; p < 4; p++) {
			InteractiveObject piece = swap._draggables.get(p);
			if (piece.enabled) {
				tap(piece);
				tap(occupant(swap, slot(p)));
				idle(1500);
			}
		}
	}

	/** Swaps two pieces of which neither lands in its own slot. */
	static void wrongSwap(ImageSwap swap) {
		for (int p = 0; p < 4; p++) {
			for (int q = 0; q < 4; q++) {
				int pLeft = swap._draggables.get(p).getLeft();
				int qLeft = swap._draggables.get(q).getLeft();
				if (p != q && pLeft != slot(p) && qLeft != slot(p) && pLeft != slot(q)) {
					tap(swap._draggables.get(p));
					tap(swap._draggables.get(q));
					idle(1500);
					return;
				}
			}
		}
		throw new AssertionError("no wrong swap");
	}

	/** The piece whose left edge is at x. */
	static InteractiveObject occupant(ImageSwap swap, int x) {
		for (InteractiveObject o : swap._draggables) {
			if (o.getLeft() == x) {
				return o;
			}
		}
		throw new AssertionError("no piece at " + x);
	}

	/** Left edge of piece p's own slot (swap.xml). */
	static int slot(int p) {
		return 50 + 210 * p;
	}
}
