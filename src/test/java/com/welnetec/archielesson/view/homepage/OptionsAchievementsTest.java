/*
 * Checks the achievements page and the options screen reached from the home. Before each home is
 * built, progress flags are written through homepageProgressUtil under the module key.
 * achievementsActivity turns those flags into rank images. OptionsScreen switches the global
 * music, sound, vibration and instructions settings and then resets the chosen progress, scores
 * included. The final home opened after the reset is checked to be back at a first visit, with its
 * buttons locked and the welcome help shown.
 */
package com.welnetec.archielesson.view.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.ImageView;
import android.widget.ListView;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.loader.Loader_AppHomepage;
import com.welnetec.archielesson.util.ScoreUtil;
import com.welnetec.archielesson.view.achievements.achievementsActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OptionsAchievementsTest {
	private Application app;
	private File module;

	@Before
	public void setUp() throws Exception {
		app = HomeModule.reset();
		module = HomeModule.install();
	}

	/**
	 * Takes the logo intro off the queue so that the next getNextStartedActivity returns the
	 * activity a click starts.
	 */
	private Loader_AppHomepage open() {
		Loader_AppHomepage home = Robolectric.buildActivity(Loader_AppHomepage.class, HomeModule.loaderHome(module)).setup().get();
		shadowOf(home).getNextStartedActivity(); // the logo intro
		return home;
	}

	private static int rank(Activity a, int id) {
		// Resource id the image was created from; throws if the view has no drawable.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void achievementsShowTheRanksEarned() {
		// Instructions finished and testing unlocked and completed, with no training index set.
		homepageProgressUtil.setFloat("INSTRUCTIONS_COMPLETE_FLOAT" + HomeModule.KEY, 1f);
		homepageProgressUtil.setBool("TESTING_MODE_UNLOCKED_BOOL" + HomeModule.KEY, true);
		homepageProgressUtil.setBool("TESTING_MODE_COMPLETED_BOOL" + HomeModule.KEY, true);
		Loader_AppHomepage home = open();

		home.findViewById(R.id.AchievementsImageButton).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(achievementsActivity.class.getName(), started.getComponent().getClassName());
		achievementsActivity achievements = Robolectric.buildActivity(achievementsActivity.class, started).setup().get();

		assertEquals(R.drawable.rank2, rank(achievements, R.id.trainingAchievementImageView));
		assertEquals(R.drawable.rank3, rank(achievements, R.id.testingAchievementImageView));
		// The perfect-test rank keeps its disabled image: with these flags, completing testing
		// does not earn it.
		assertEquals(R.drawable.rank4_disabled, rank(achievements, R.id.testingPerfectAchievementImageView));
	}

	@Test
	public void optionsSwitchSettingsAndTheResetShowsOnTheHome() {
		homepageProgressUtil.setFloat("INSTRUCTIONS_COMPLETE_FLOAT" + HomeModule.KEY, 1f);
		homepageProgressUtil.setBool("TESTING_MODE_UNLOCKED_BOOL" + HomeModule.KEY, true);
		// Called before the home is built so that there are scores for the Clear Scores reset to
		// remove.
		HomeModule.testRun(app, true, true, false, true);
		Loader_AppHomepage home = open();
		assertTrue(home.findViewById(R.id.TrainingImageButton).isEnabled());
		assertTrue(home.findViewById(R.id.TestingImageButton).isEnabled());

		// side menu, Options
		home.findViewById(R.id.optionsButton).performClick();
		ShadowLooper.idleMainLooper();
		// f1 is the tag the side menu's list fragment is found by; item 2 is checked to be Options
		// before it is clicked by position.
		ListView menu = ((ListFragment) home.getSupportFragmentManager().findFragmentByTag("f1")).getListView();
		assertEquals("Options", menu.getAdapter().getItem(2));
		// A null view is allowed here; the listener receives position 2 and id 2.
		menu.performItemClick(null, 2, 2);
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(OptionsScreen.class.getName(), started.getComponent().getClassName());
		OptionsScreen options = Robolectric.buildActivity(OptionsScreen.class, started).setup().get();

		// Each toggle starts switched on, so one click turns it off, and the four global getters
		// below read the new values.
		options.findViewById(R.id.MusicToggleButton).performClick();
		options.findViewById(R.id.soundtoggleButton).performClick();
		options.findViewById(R.id.vibrateButton).performClick();
		options.findViewById(R.id.instructionsToggleButton).performClick();
		assertFalse(homepageProgressUtil.getMusicEnabled());
		assertFalse(homepageProgressUtil.getSoundEnabled());
		assertFalse(homepageProgressUtil.getVibrationEnabled());
		assertFalse(homepageProgressUtil.getInstructionsEnabled());

		// The reset button stays disabled while no box is checked.
		assertFalse(options.findViewById(R.id.resetButton).isEnabled());
		options.findViewById(R.id.trainingCheckBox).performClick();
		options.findViewById(R.id.testingCheckBox).performClick();
		options.findViewById(R.id.ClearScoresCheckBox).performClick();
		options.findViewById(R.id.resetButton).performClick();
		// The reset asks for confirmation and runs only on the positive button; idling lets it
		// finish before the home is rebuilt.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		// Cleared so the welcome-help check reads the new home's dialog and not an earlier one.
		ShadowAlertDialog.reset();
		// Training is locked again, which shows that the instructions progress was cleared along
		// with training and testing.
		home = open();
		assertFalse(home.findViewById(R.id.TrainingImageButton).isEnabled());
		assertFalse(home.findViewById(R.id.TestingImageButton).isEnabled());
		assertFalse(home.findViewById(R.id.AchievementsImageButton).isEnabled());
		assertEquals(0, ScoreUtil.getInt("TESTING_MODE_ATTEMPTS"));
		// the help of a first visit comes back
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Welcome to the"));
	}
}
