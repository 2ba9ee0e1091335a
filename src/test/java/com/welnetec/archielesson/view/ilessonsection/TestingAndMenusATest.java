/*
 * Exercises testing mode, the in-lesson side menu, the options menu and the debug lesson list on
 * module a through the LessonsARun helpers. Those helpers install the module and build
 * LessonLoader, LessonSection and each section activity by hand. Each test answers or plays nodes
 * in order and hands each child's result back to its parent, so the intent started next can be
 * checked. Timing comes from main-looper idles, and taps land at the colour-map coordinates.
 */
package com.welnetec.archielesson.view.ilessonsection;

import static com.welnetec.archielesson.view.ilessonsection.LessonsARun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.welnetec.archielesson.LessonLoader;
import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.Global;
import com.welnetec.archielesson.util.ScoreUtil;
import com.welnetec.archielesson.view.groupMode.GroupModeUserPreferencesUtil;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;
import com.welnetec.archielesson.view.score.scoreTotals;
import com.welnetec.archielesson.view.ui.menu.MenuListView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** Testing mode, the in-lesson menus and the debug menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
public class TestingAndMenusATest {

	@Before
	public void setUp() throws Exception {
		// Clears the static progress and score stores and copies the module again, so no test sees
		// another's saved state.
		install();
	}

	@Test
	public void testingScoresTheNamedNodesAndTheEndShowsTheScoreScreen() {
		LessonLoader loader = loader("testing", 0);
		LessonSection ls = (LessonSection) open(loader);
		// Forward answers end nodes 0 to 2 without playing them, so the next started activity is
		// the tap node at index 3.
		for (int i = 0; i < 3; i++)
			answer(ls, "forward");
		PointAndClick tap = play(ls);
		// 1100 ms passes the 1 s cue point, so the tap that follows is judged.
		idle(1100);
		// Green is the wrong side; in testing mode the single miss ends the node at once, giving
		// the false in the score list below.
		tap(tap, GREEN_X);
		assertTrue(tap.isFinishing());
		result(ls, tap);
		answer(ls, "forward");
		answer(ls, "forward");
		MultiChoicePointAndClick choice = play(ls);
		idle(1100);
		tap(choice, RED_X);
		submitButton(choice).performClick();
		// Runs past the rest of the 4 s video so the choice section finishes and its result can be
		// read.
		idle(5500);
		result(ls, choice);
		// Seven forward answers end nodes 7 to 13; ending node 14, the last of 15, opens
		// scoreTotals.
		for (int i = 7; i < 14; i++)
			answer(ls, "forward");
		assertOpens(scoreTotals.class, answer(ls, "forward"));
		assertEquals(Arrays.asList(false, true), ScoreUtil.getScoreNodePassingCurrent());
		// One pass out of two scored nodes gives 50 percent.
		assertEquals(50, ScoreUtil.getInt(ScoreUtil.CURRENT_SCORE_PCT));
		assertTrue(ScoreUtil.getBool(ScoreUtil.CURRENT_SCORE_HAS_CRITICAL_FAIL));
		assertTrue(ScoreUtil.getString(ScoreUtil.CURRENT_SCORE_TIME).matches("\\d\\d:\\d\\d"));
		assertEquals(1, shadowOf(ls).getResultCode());
		result(loader, ls);
		assertEquals(1, shadowOf(loader).getResultCode());
	}

	@Test
	public void leavingATestEarlyPausesItAndTheMenuOffersOnlyHomepageAndHelp() {
		LessonSection ls = start("testing", 0);
		for (int i = 0; i < 3; i++)
			answer(ls, "forward");
		PointAndClick tap = play(ls);
		ListView menu = sideMenu(tap);
		// Testing mode cuts the side menu to two entries; position 0 leaves the lesson.
		assertEquals(2, menu.getCount());
		assertEquals("Help", menu.getItemAtPosition(1));
		click(menu, 0);
		// Leaving starts no further node, and the section ends with RESULT_OK, which is -1.
		assertNull(result(ls, tap));
		assertEquals(-1, shadowOf(ls).getResultCode());
		// The saved resume index stays at 3, the tap node, so a later start at that index returns
		// to where the test was left.
		assertEquals(3, homepageProgressUtil.getInt("TESTING_MODE_CURRENT_INDEX_INT/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString()));
		// Reads the Scores database directly: the newest CurrentScore row must carry an end time
		// rather than NA.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("Scores").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor last = db.rawQuery("SELECT EndTime FROM CurrentScore ORDER BY _id DESC LIMIT 1", null);
		last.moveToFirst();
		assertNotEquals("NA", last.getString(0));
		last.close();
		db.close();
	}

	@Test
	public void theInLessonMenuMovesBackForwardHomeAndToTheLessonList() {
		LessonLoader loader = loader("training", 1);
		LessonSection ls = (LessonSection) open(loader);
		HintVideo hint = play(ls);
		ListView menu = sideMenu(hint);
		// Positions used below: 1 Help, 4 Backward, 3 Forward, 2 Menu, 0 Homepage.
		assertEquals(Arrays.asList("Homepage", "Help", "Menu", "Forward", "Backward"), items(menu));
		click(menu, 1);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Watch the hint"));
		click(sideMenu(hint), 4);
		assertOpens(Video.class, result(ls, hint));
		Video video = play(ls);
		click(sideMenu(video), 3);
		assertOpens(HintVideo.class, result(ls, video));
		hint = play(ls);
		click(sideMenu(hint), 2);
		assertOpens(MenuListView.class, result(ls, hint));
		MenuListView lessons = (MenuListView) open(ls);
		// The lesson list shows all 15 nodes; row 10 is the VideoTree node.
		assertEquals(15, lessons.getListAdapter().getCount());
		lessons.getListView().performItemClick(null, 10, 10);
		assertOpens(VideoTree.class, result(ls, lessons));
		VideoTree tree = play(ls);
		click(sideMenu(tree), 0);
		assertNull(result(ls, tree));
		result(loader, ls);
		// Passing the section's result on after Homepage is what makes the loader finish.
		assertTrue(loader.isFinishing());
	}

	@Test
	public void theHardwareMenuFitsTheNodeAndMode() {
		LessonSection ls = start("training", 0);
		Video first = play(ls);
		// Node 0 gets no Back item, while node 1 gets both Back and Forward.
		assertNull(menu(first).findItem(R.id.Back));
		shadowOf(first).clickMenuItem(R.id.Forward);
		assertOpens(HintVideo.class, result(ls, first));
		HintVideo middle = play(ls);
		assertTrue(menu(middle).findItem(R.id.Back) != null && menu(middle).findItem(R.id.Forward) != null);
		shadowOf(middle).clickMenuItem(R.id.Back);
		assertOpens(Video.class, result(ls, middle));
		LessonSection test = start("testing", 0);
		Video tested = play(test);
		Menu testing = menu(tested);
		// In testing mode the options menu holds only two items, one of them testing help.
		assertEquals(2, testing.size());
		shadowOf(tested).clickMenuItem(R.id.testing_help);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void theDebugMenuListsTheModulesLessonsAndOpensOne() {
		LessonLoader loader = loader("debug", 0);
		MenuListView menu = (MenuListView) open(loader);
		ListView list = menu.getListView();
		assertEquals(4, list.getCount());
		TextView row = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.toptext);
		assertEquals("Tap the red side (PointAndClick)", row.getText().toString());
		// Choosing row 2 returns a result that makes the loader start a LessonSection at the tap
		// node.
		list.performItemClick(null, 2, 2);
		assertOpens(LessonSection.class, result(loader, menu));
		LessonSection ls = (LessonSection) open(loader);
		assertOpens(PointAndClick.class, shadowOf(ls).peekNextStartedActivity());
		assertOpens(UnImplementedLessonSection.class, answer(ls, "forward"));
		UnImplementedLessonSection unknown = (UnImplementedLessonSection) open(ls);
		// Confirming the alert of a node type the app does not handle ends the lesson, with
		// nothing started and the section finishing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
		assertNull(result(ls, unknown));
		assertTrue(ls.isFinishing());
	}

	/** Opens the in-lesson side menu with the options button and returns its list. */
	static ListView sideMenu(AbstractLessonSection a) {
		// The side menu fragment, tagged f1, exists only once the idle has run the options
		// button's click.
		a.findViewById(R.id.lessonSection_optionsButton).performClick();
		idle(10);
		return ((ListFragment) a.getSupportFragmentManager().findFragmentByTag("f1")).getListView();
	}

	static void click(ListView list, int position) {
		// Builds the row view from the adapter so the click carries a view, as a real tap on the
		// row would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle(10);
	}

	static java.util.List<Object> items(ListView list) {
		java.util.List<Object> items = new java.util.ArrayList<Object>();
		for (int i = 0; i < list.getCount(); i++)
			items.add(list.getItemAtPosition(i));
		return items;
	}

	static Menu menu(AbstractLessonSection a) {
		// RoboMenu stands in for a framework menu; calling onCreateOptionsMenu fills it so items
		// can be looked up without showing anything.
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		return menu;
	}
}
