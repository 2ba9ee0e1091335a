/*
 * Drives a lesson section in training mode, node by node, on a fixed landscape screen size. Each
 * test either opens the section at a node index or walks the whole pass. It plays the screen that
 * node starts and moves the main looper's clock forward by set numbers of milliseconds to pass
 * video time. It fires taps, touches and dialog clicks, then checks that handing the screen's
 * result back to the section starts the next expected activity class. The setup, starting, playing
 * and input helpers come statically from LessonsARun. The last tests reach into a private player
 * field and the fragment manager by reflection.
 */
package com.welnetec.archielesson.view.ilessonsection;

import static com.welnetec.archielesson.view.ilessonsection.LessonsARun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.view.MotionEvent;

import com.welnetec.archielesson.LessonLoader;
import com.welnetec.archielesson.R;
import com.welnetec.archielesson.view.ilessonsection.decorator.FragmentCuePointActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Training mode over the module's nodes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
public class TrainingSectionsATest {

	@Before
	public void setUp() throws Exception {
		// Runs the imported install helper before every test, so each test begins from the state
		// it prepares.
		install();
	}

	@Test
	public void nodesOpenInOrderAndTheEndOfThePassReturnsTheTrainingResult() {
		LessonLoader loader = loader("training", 0);
		LessonSection ls = (LessonSection) open(loader);
		// Fifteen expected classes in pass order, indices 0 to 14. The later tests start at
		// indices taken from this array: 3 is the first PointAndClick, 7 TimedPointAndClick, 9
		// VideoTree, 10 MultiVideoPlayer, 11 PointAndVibrate and 14 the cue-point screen.
		// PointAndClick appears twice because two nodes in a row use it.
		Class<?>[] order = { Video.class, HintVideo.class, LabledVideo.class, PointAndClick.class, PointAndClick.class,
				PointAndClickShowRemaining.class, MultiChoicePointAndClick.class, TimedPointAndClick.class, PressAndPlay.class,
				VideoTree.class, MultiVideoPlayer.class, PointAndVibrate.class, TimedPointAndVibrate.class, SoundAndVibrate.class,
				FragmentCuePointActivity.class };
		// Opening the section starts the first node itself, so that node is read from the
		// started-activity queue with peek rather than from an answer.
		assertOpens(order[0], shadowOf(ls).peekNextStartedActivity());
		// Each later node is the activity started when the current one answers "forward"; the
		// class at index i must match.
		for (int i = 1; i < order.length; i++)
			assertOpens(order[i], answer(ls, "forward"));
		// After the fifteenth node a forward answer starts nothing and leaves result code 7 on the
		// section. Passing that result back to the loader must copy the same code and finish it.
		assertNull(answer(ls, "forward"));
		assertEquals(7, shadowOf(ls).getResultCode());
		result(loader, ls);
		assertEquals(7, shadowOf(loader).getResultCode());
		assertTrue(loader.isFinishing());
	}

	@Test
	public void videosPlayToTheirEndAndATapOnALabelShowsItsTerm() {
		LessonSection ls = start("training", 0);
		Video video = play(ls);
		// The clock runs 4100 ms so the first video ends before its result is handed back to the
		// section.
		idle(4100);
		assertOpens(HintVideo.class, result(ls, video));
		HintVideo hint = play(ls);
		idle(1100);
		// At 1100 ms the hint video must be paused with its script dialog shown. Dismissing the
		// dialog and running 3000 ms more must let the node finish.
		assertFalse(hint._myMP.isPlaying());
		AlertDialog script = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Look for the red side.", shadowOf(script).getMessage());
		script.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(3000);
		assertOpens(LabledVideo.class, result(ls, hint));
		LabledVideo labels = play(ls);
		idle(1100);
		// A tap at the red label's x position must pause the video and show that label's term as a
		// dialog message.
		tap(labels, RED_X);
		AlertDialog term = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The colour of the left side.", shadowOf(term).getMessage());
		assertFalse(labels._myMP.isPlaying());
		term.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(3000);
		assertOpens(PointAndClick.class, result(ls, labels));
	}

	@Test
	public void aTapOnTheTargetMovesOnAndAWrongTapIsRetriedThenAnswered() {
		LessonSection ls = start("training", 3);
		PointAndClick pac = play(ls);
		idle(1100);
		// The first wrong tap counts as try 1 of 2 in the toast and plays the incorrect sound. The
		// right tap that follows plays the correct sound and the node moves on after 3000 ms.
		tap(pac, GREEN_X);
		assertEquals("Incorrect. (1 of 2). Green is wrong.", ShadowToast.getTextOfLatestToast());
		assertTrue(sounds(pac, "incorrectsound"));
		tap(pac, RED_X);
		assertTrue(sounds(pac, "correctsound"));
		idle(3000);
		assertOpens(PointAndClick.class, result(ls, pac));
		PointAndClick avatar = play(ls);
		idle(1100);
		// Two wrong taps use up both tries. The toast then says the answer will be indicated, and
		// the node still moves on after 3000 ms.
		tap(avatar, GREEN_X);
		tap(avatar, GREEN_X);
		assertEquals("Incorrect. The correct answer will be indicated.", ShadowToast.getTextOfLatestToast());
		idle(3000);
		assertOpens(PointAndClickShowRemaining.class, result(ls, avatar));
		PointAndClickShowRemaining remaining = play(ls);
		idle(1100);
		tap(remaining, RED_X);
		idle(3000);
		assertOpens(MultiChoicePointAndClick.class, result(ls, remaining));
		MultiChoicePointAndClick choice = play(ls);
		idle(1100);
		// This node judges only when submit is clicked. A green selection submitted is try 1 of 2;
		// reselecting red and submitting shows the node's feedback text.
		tap(choice, GREEN_X);
		submitButton(choice).performClick();
		assertEquals("Incorrect. (1 of 2)", ShadowToast.getTextOfLatestToast());
		tap(choice, RED_X);
		submitButton(choice).performClick();
		assertEquals("Red is right.", ShadowToast.getTextOfLatestToast());
		// The wait here is 5500 ms, longer than the other nodes' 3000 ms, before its result opens
		// the next node.
		idle(5500);
		assertOpens(TimedPointAndClick.class, result(ls, choice));
	}

	@Test
	public void aTapOrReleaseInsideTheTimeWindowMovesOnAndOneOutsideReplays() {
		LessonSection ls = start("training", 7);
		TimedPointAndClick timed = play(ls);
		idle(500);
		// A tap at 500 ms falls outside the node's time window and must not finish the screen. The
		// same tap 2000 ms later, at 2500 ms, is accepted.
		tap(timed, RED_X);
		assertFalse(timed.isFinishing());
		idle(2000);
		tap(timed, RED_X);
		assertOpens(PressAndPlay.class, result(ls, timed));
		PressAndPlay press = play(ls);
		// A press released after about 300 ms leaves the screen open. A second press held 2000 ms
		// is accepted and its result opens VideoTree.
		touch(press.mPreview, MotionEvent.ACTION_DOWN, RED_X, Y);
		idle(300);
		touch(press.mPreview, MotionEvent.ACTION_UP, RED_X, Y);
		idle(100);
		assertFalse(press.isFinishing());
		touch(press.mPreview, MotionEvent.ACTION_DOWN, RED_X, Y);
		idle(2000);
		touch(press.mPreview, MotionEvent.ACTION_UP, RED_X, Y);
		assertOpens(VideoTree.class, result(ls, press));
	}

	@Test
	public void aChoiceInTheTreeOpensTheNodeItNames() {
		LessonSection ls = start("training", 9);
		VideoTree tree = play(ls);
		idle(1100);
		// A tap at the green x position is the choice whose named node is a PointAndClick.
		tap(tree, GREEN_X);
		assertOpens(PointAndClick.class, result(ls, tree));
	}

	@Test
	public void holdingOnThePulseThenTappingTheAnswerMovesOn() {
		LessonSection ls = start("training", 11);
		PointAndVibrate pulse = play(ls);
		idle(1100);
		// a quick press and a second press: the first press's result does not judge the second hold
		touch(pulse.mPreview, MotionEvent.ACTION_DOWN, GREEN_X, Y);
		touch(pulse.mPreview, MotionEvent.ACTION_UP, GREEN_X, Y);
		idle(500);
		touch(pulse.mPreview, MotionEvent.ACTION_DOWN, GREEN_X, Y);
		// Held for 1100 ms, the press reports that the check is running. Releasing it and then a
		// quick press and release end, after 1600 ms, in "Not held long enough".
		idle(1100);
		assertEquals("Checking pulse", ShadowToast.getTextOfLatestToast());
		touch(pulse.mPreview, MotionEvent.ACTION_UP, GREEN_X, Y);
		idle(500);
		touch(pulse.mPreview, MotionEvent.ACTION_DOWN, GREEN_X, Y);
		touch(pulse.mPreview, MotionEvent.ACTION_UP, GREEN_X, Y);
		idle(1600);
		assertEquals("Not held long enough", ShadowToast.getTextOfLatestToast());
		// A press held the full 1600 ms reports the pulse. Only then does the red tap answer the
		// node.
		touch(pulse.mPreview, MotionEvent.ACTION_DOWN, GREEN_X, Y);
		idle(1600);
		assertEquals("Pulse detected.", ShadowToast.getTextOfLatestToast());
		touch(pulse.mPreview, MotionEvent.ACTION_UP, GREEN_X, Y);
		tap(pulse, RED_X);
		idle(3000);
		assertOpens(TimedPointAndVibrate.class, result(ls, pulse));
		TimedPointAndVibrate timed = play(ls);
		idle(2100);
		// The timed vibrate node accepts a red tap made at 2100 ms.
		tap(timed, RED_X);
		idle(3000);
		assertOpens(SoundAndVibrate.class, result(ls, timed));
		SoundAndVibrate sound = play(ls);
		idle(1100);
		// The sound-and-vibrate node needs the same 1600 ms hold before its red answer tap.
		touch(sound.mPreview, MotionEvent.ACTION_DOWN, GREEN_X, Y);
		idle(1600);
		touch(sound.mPreview, MotionEvent.ACTION_UP, GREEN_X, Y);
		tap(sound, RED_X);
		idle(3000);
		assertOpens(FragmentCuePointActivity.class, result(ls, sound));
	}

	@Test
	public void aWrongChoicePlaysItsVideoAndReturnsAndTheRightOneEndsInTheRecap() {
		LessonSection ls = start("training", 10);
		MultiVideoPlayer mvp = play(ls);
		idle(1100);
		// The wrong green choice plays its own video. At 1700 ms the player is still open, so it
		// returned to the choice instead of finishing.
		tap(mvp, GREEN_X);
		idle(1700);
		assertFalse(mvp.isFinishing());
		tap(mvp, RED_X);
		idle(600);
		// The right red choice opens the recap list within 600 ms. The list has three rows, the
		// second being "Waited".
		MVPRecapListView recap = (MVPRecapListView) open(mvp);
		assertEquals(3, recap.getListView().getCount());
		assertEquals("Waited", recap.getListView().getItemAtPosition(1));
		recap.getListView().getChildAt(0).performClick();
		// Clicking the first row and feeding the recap's result back closes the player, and the
		// section then opens PointAndVibrate.
		result(mvp, recap);
		assertOpens(PointAndVibrate.class, result(ls, mvp));
	}

	@Test
	public void aWrongTapOnACuedInteractionShowsTheMarkARightOneMovesOnAndTheScreenCloses() throws Exception {
		LessonSection ls = start("training", 14);
		// The cue-point screen is built from the intent the section started. The controller is
		// kept so the screen can be torn down at the end.
		ActivityController<FragmentCuePointActivity> screen = Robolectric.buildActivity(FragmentCuePointActivity.class, shadowOf(ls).getNextStartedActivity()).setup();
		FragmentCuePointActivity multi = screen.get();
		// _myMP is declared on the superclass, so the lookup runs there. getDeclaredField on
		// FragmentCuePointActivity itself would throw NoSuchFieldException.
		java.lang.reflect.Field f = multi.getClass().getSuperclass().getDeclaredField("_myMP");
		f.setAccessible(true);
		android.media.MediaPlayer player = (android.media.MediaPlayer) f.get(multi);
		// The size and surface callbacks are called directly so the screen runs its playback
		// setup. 1400 ms later the player is paused at the first cue.
		multi.onVideoSizeChanged(player, 854, 480);
		multi.surfaceCreated(multi._mHolder);
		idle(1400);
		assertFalse(player.isPlaying());
		android.view.ViewGroup main = (android.view.ViewGroup) multi.findViewById(R.id.mainLayout);
		// The mark is read as the second-to-last child of the main layout, so this relies on the
		// layout's child order at this point. The mark starts invisible.
		android.view.View mark = main.getChildAt(main.getChildCount() - 2);
		assertEquals(android.view.View.INVISIBLE, mark.getVisibility());
		// A wrong green tap shows the mark and resumes playback, which pauses again at the next
		// cue 1100 ms later.
		touch(multi.mPreview, MotionEvent.ACTION_DOWN, GREEN_X, Y);
		assertEquals(android.view.View.VISIBLE, mark.getVisibility());
		assertTrue(player.isPlaying());
		idle(1100);
		assertFalse(player.isPlaying());
		int views = main.getChildCount();
		// The right red tap resumes playback and adds exactly one view, counted against the
		// layout's size just before.
		touch(multi.mPreview, MotionEvent.ACTION_DOWN, RED_X, Y);
		assertTrue(player.isPlaying());
		assertEquals(views + 1, main.getChildCount());
		idle(1100);
		assertFalse(player.isPlaying());
		// one decorator per entry: a finished tap does not set up the entry its cue point set up
		assertEquals(3, decorators(multi));
		// The newest child is the drag piece. Pressing at green and releasing at red drops it and
		// resumes the player. After 1100 ms the screen starts nothing and the section holds result
		// 7.
		android.view.View piece = main.getChildAt(main.getChildCount() - 1);
		touch(piece, MotionEvent.ACTION_DOWN, GREEN_X, Y);
		touch(piece, MotionEvent.ACTION_UP, RED_X, Y);
		assertTrue(player.isPlaying());
		idle(1100);
		assertNull(result(ls, multi));
		assertEquals(7, shadowOf(ls).getResultCode());
		// Driving the controller through pause, stop and destroy runs the screen's teardown
		// callbacks.
		screen.pause().stop().destroy();
	}

	@Test
	public void aDropFinishedBeforeTheLastCueSetsUpTheNextEntryOnce() throws Exception {
		// MultiInteraction2.xml: the drop at 1 s, a tap at 2 s
		Intent i = new Intent(shadowOf(start("training", 14)).getNextStartedActivity()).putExtra("path", "MultiInteraction2.xml");
		FragmentCuePointActivity multi = Robolectric.buildActivity(FragmentCuePointActivity.class, i).setup().get();
		java.lang.reflect.Field f = multi.getClass().getSuperclass().getDeclaredField("_myMP");
		f.setAccessible(true);
		multi.onVideoSizeChanged((android.media.MediaPlayer) f.get(multi), 854, 480);
		multi.surfaceCreated(multi._mHolder);
		idle(1400);
		android.view.ViewGroup main = (android.view.ViewGroup) multi.findViewById(R.id.mainLayout);
		android.view.View piece = main.getChildAt(main.getChildCount() - 1);
		touch(piece, MotionEvent.ACTION_DOWN, GREEN_X, Y);
		touch(piece, MotionEvent.ACTION_UP, RED_X, Y);
		idle(10);
		// Only two fragments tagged "fragment" may exist 10 ms after the drop. Finishing the drop
		// before the 2 s cue must not have added that cue's entry a second time.
		assertEquals(2, decorators(multi));
	}

	/**
	 * Counts the added fragments whose tag is "fragment". It reads the private "mAdded" field, so
	 * it fails if the support library's FragmentManager has no field by that name.
	 */
	static long decorators(FragmentCuePointActivity a) {
		// the support library's list of added fragments
		java.util.List<android.support.v4.app.Fragment> added = org.robolectric.util.ReflectionHelpers.getField(a.getSupportFragmentManager(), "mAdded");
		return added.stream().filter(f -> "fragment".equals(f.getTag())).count();
	}

	@Test
	public void theTutorialAndHelpPageASectionOpensEndWithTheirResults() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TutorialVideo.class).putExtra("path", SOUNDS + "imageswap_demo");
		TutorialVideo tutorial = Robolectric.buildActivity(TutorialVideo.class, i).setup().get();
		// Creating the surface makes the tutorial ask whether to play. The positive answer starts
		// playback, and 600 ms later it has ended with RESULT_FIRST_USER.
		tutorial.surfaceCreated(tutorial._mHolder);
		idle(10);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getTitle().toString().endsWith("Tutorial?"));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
		assertTrue(tutorial._myMP.isPlaying());
		idle(600);
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(tutorial).getResultCode());
		i = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("path", "file://" + root + "help.html");
		WebViewActivity help = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
		// The page's WebView is the first child of the no-video layout. Calling the interface
		// registered as "Android" does what a page script would, and it must set result 4 and
		// finish the help screen.
		WebView page = (WebView) ((RelativeLayout) help.findViewById(R.id.mainLayout_noVideo)).getChildAt(0);
		((WebViewActivity.JavaScriptInterface) shadowOf(page).getJavascriptInterface("Android")).Send_CESBEMS_CREDIT_REQUEST();
		assertEquals(4, shadowOf(help).getResultCode());
		assertTrue(help.isFinishing());
	}
}
