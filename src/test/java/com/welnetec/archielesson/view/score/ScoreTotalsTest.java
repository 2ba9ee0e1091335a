/*
 * Checks the score screens after recorded test runs. Each test resets the app through HomeModule
 * and records runs with HomeModule.testRun, whose four booleans are one step each. The first
 * boolean is the critical step, per the tests' own comments. It then opens scoreTotals or
 * LoaderScoreTotals and reads the grades, attempt count, critical marks and the best run's step
 * list. The loader test also sends the score to a score service and reads it back, polling with
 * waitFor because the screen fills in after setup.
 */
package com.welnetec.archielesson.view.score;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.ScoreUtil;
import com.welnetec.archielesson.util.xml.xmlNode;
import com.welnetec.archielesson.view.groupMode.GroupModeUserPreferencesUtil;
import com.welnetec.archielesson.view.homepage.HomeModule;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoreTotalsTest {
	/**
	 * Base of the score service's endpoints; the loader test posts to scoreForUserApp.php under it
	 * to read back the stored score.
	 */
	private static final String SCORES = "https://scores.example/accreditation/CECBEMS/groups/appRequests/";

	/**
	 * The fresh Application from HomeModule.reset(), which each run is recorded into.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = HomeModule.reset();
	}

	/**
	 * Reads a view's text as a String. It throws if the id is missing or the view is not a
	 * TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void afterATestRunTheScoreScreenShowsCurrentAndBest() {
		HomeModule.testRun(app, true, true, false, true);  // 3 of 4
		HomeModule.testRun(app, false, true, true, false); // 2 of 4, the critical step failed

		scoreTotals scores = Robolectric.buildActivity(scoreTotals.class).setup().get();

		// The current grade is the last run, 2 of 4 = 50%. The best is the first run, 3 of 4 =
		// 75%, and there are 2 attempts. Only the current run failed the critical step, so only
		// its mark shows.
		assertEquals("50%", text(scores, R.id.currentGradeText));
		assertEquals("75%", text(scores, R.id.bestGradeText));
		assertEquals("2", text(scores, R.id.numAttemptsText));
		assertEquals(true, text(scores, R.id.currentTimeText).startsWith("Total Time\n"));
		assertEquals(true, text(scores, R.id.bestTimeText).startsWith("Total Time\n"));
		assertEquals(View.VISIBLE, scores.findViewById(R.id.currentCritical).getVisibility());
		assertEquals(View.INVISIBLE, scores.findViewById(R.id.bestCritical).getVisibility());

		// the best run's steps, each with its pass or fail mark
		scores.findViewById(R.id.bestDetailsButton).performClick();
		assertEquals(BestTestListView.class.getName(), shadowOf(scores).getNextStartedActivity().getComponent().getClassName());
		BestTestListView best = Robolectric.buildActivity(BestTestListView.class).setup().get();
		assertEquals(4, best.getListAdapter().getCount());
		// Row index 2 is the third step, which was false in the best run, so it carries the x_mark
		// drawable.
		View row = best.getListAdapter().getView(2, null, best.getListView());
		assertEquals("Compressions ", ((TextView) row.findViewById(R.id.toptext)).getText().toString());
		assertEquals(R.drawable.x_mark, shadowOf(((ImageView) row.findViewById(R.id.passFailIcon)).getDrawable()).getCreatedFromResId());

		scores.findViewById(R.id.scoreDoneButton).performClick();
		// The done button must close the screen with result code 1.
		assertEquals(1, shadowOf(scores).getResultCode());
	}

	@Test
	public void aNewTestStartsWithNoStepPassedFromTheLastRun() {
		HomeModule.testRun(app, true, true, true, true); // 100%
		// the next run, as LessonSection starts it at the test's first index (the steps' rows exist)
		ScoreUtil.NewTest(new ArrayList<xmlNode>(), 4, app);

		scoreTotals scores = Robolectric.buildActivity(scoreTotals.class).setup().get();
		// NewTest with 4 steps starts a run with no step passed, so current drops to 0% while the
		// best stays 100%.
		assertEquals("0%", text(scores, R.id.currentGradeText));
		assertEquals("100%", text(scores, R.id.bestGradeText));
	}

	@Test
	public void anotherUsersFailedCriticalStepIsNotShownAsThisUsers() {
		HomeModule.testRun(app, false, true, true, true); // the critical step failed
		GroupModeUserPreferencesUtil.setUsername("medic2@lessons.example");
		HomeModule.testRun(app, true, true, true, true);

		scoreTotals scores = Robolectric.buildActivity(scoreTotals.class).setup().get();
		// The full run under the second username is the current one. The failed critical step
		// belongs to the earlier username, so neither mark shows.
		assertEquals("100%", text(scores, R.id.currentGradeText));
		assertEquals(View.INVISIBLE, scores.findViewById(R.id.currentCritical).getVisibility());
		assertEquals(View.INVISIBLE, scores.findViewById(R.id.bestCritical).getVisibility());
	}

	@Test
	public void loaderScoreSendsABetterScoreAndShowsTheServersBest() throws Exception {
		// A nanoTime suffix gives each run its own app name, so server scores left by earlier runs
		// cannot match.
		final String appName = "CPR_Basics_" + System.nanoTime();
		GroupModeUserPreferencesUtil.setAppName(appName);
		// The server holds 60 and the device run is 75, so the device's score is the better one.
		// The screen must show 75 and send it until the server returns "75".
		HomeModule.serverScore(appName, 60);
		HomeModule.testRun(app, true, true, false, true); // 75

		final LoaderScoreTotals scores = Robolectric.buildActivity(LoaderScoreTotals.class).setup().get();
		HomeModule.waitFor(() -> text(scores, R.id.bestGradeText).length() > 0);
		assertEquals("75%", text(scores, R.id.bestGradeText));
		HomeModule.waitFor(() -> HomeModule.post(SCORES + "scoreForUserApp.php", "userID=" + HomeModule.USER + "&appName=" + appName).equals("75"));

		// the server's best is higher than this device's: it is the best shown
		HomeModule.serverScore(appName, 90);
		// A fresh screen must show the server's 90 as best while the current grade stays at the
		// device's 75.
		final LoaderScoreTotals again = Robolectric.buildActivity(LoaderScoreTotals.class).setup().get();
		HomeModule.waitFor(() -> text(again, R.id.bestGradeText).length() > 0);
		assertEquals("90%", text(again, R.id.bestGradeText));
		assertEquals("75%", text(again, R.id.currentGradeText));
	}
}
