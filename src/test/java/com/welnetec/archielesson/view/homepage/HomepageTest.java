/*
 * Checks how the loader's home enables its mode buttons from saved progress. setUp clears state
 * and installs a module, and each test writes progress under HomeModule.KEY before it builds a
 * home. Each change is followed by a fresh open() so that a newly built home reads it. The first
 * test goes from a first visit, where the logo intro and welcome help appear, to training and then
 * testing being unlocked. The second builds expansionHomepage and shows that an unlocked testing
 * button offers a purchase instead of starting a test.
 */
package com.welnetec.archielesson.view.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.loader.Loader_AppHomepage;
import com.welnetec.archielesson.util.billing.expansionHomepage;
import com.welnetec.archielesson.view.ilessonsection.Video;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomepageTest {
	/**
	 * Module directory returned by install(), made fresh for every test; open() puts it into the
	 * home's launch intent.
	 */
	private File module;

	@Before
	public void setUp() throws Exception {
		HomeModule.reset();
		module = HomeModule.install();
	}

	private Loader_AppHomepage open() {
		// setup() runs create, start and resume, so the button states are settled when the
		// activity is returned.
		return Robolectric.buildActivity(Loader_AppHomepage.class, HomeModule.loaderHome(module)).setup().get();
	}

	private static boolean enabled(Activity home, int id) {
		// Throws NullPointerException when the id is not in this activity's layout.
		return home.findViewById(id).isEnabled();
	}

	@Test
	public void opensOnTheModuleWithLocksFromSavedProgressAndHelpOnFirstVisit() {
		Loader_AppHomepage home = open();

		// The first activity a fresh home starts is the logo intro video; reading it here also
		// takes it off the queue.
		Intent intro = shadowOf(home).getNextStartedActivity();
		assertEquals(Video.class.getName(), intro.getComponent().getClassName());
		assertEquals("android.resource://com.welnetec.archielesson/raw/logo_animation", intro.getStringExtra("path"));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Welcome to the Lesson Loader Program."));
		assertTrue(enabled(home, R.id.InstructionsImageButton));
		assertFalse(enabled(home, R.id.TrainingImageButton));
		assertFalse(enabled(home, R.id.TestingImageButton));
		assertFalse(enabled(home, R.id.AchievementsImageButton));

		// the instructions video watched: training and achievements open, and the help is not shown again
		homepageProgressUtil.setFloat("INSTRUCTIONS_COMPLETE_FLOAT" + HomeModule.KEY, 1f);
		// Clears the recorded dialog so that the null check checks only the home opened next, not
		// the welcome help from the first one.
		ShadowAlertDialog.reset();
		home = open();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(enabled(home, R.id.TrainingImageButton));
		assertTrue(enabled(home, R.id.AchievementsImageButton));
		assertFalse(enabled(home, R.id.TestingImageButton));

		// every training section done: testing opens
		homepageProgressUtil.setInt("TRAINING_MODE_CURRENT_INDEX_INT" + HomeModule.KEY, 27);
		// A new home is built so that the stored index is read; the earlier activity keeps its old
		// button states.
		home = open();
		assertTrue(enabled(home, R.id.TestingImageButton));
	}

	@Test
	public void testingStaysLockedWithoutThePurchaseInASingleModuleBuild() {
		homepageProgressUtil.setBool("TESTING_MODE_UNLOCKED_BOOL" + HomeModule.KEY, true);
		// Same extras as the loader home, with only the target class changed to expansionHomepage.
		Intent intent = HomeModule.loaderHome(module).setClass(RuntimeEnvironment.getApplication(), expansionHomepage.class);
		expansionHomepage home = Robolectric.buildActivity(expansionHomepage.class, intent).setup().get();
		// Runs posted main-thread work before the intro is taken and the button is checked.
		ShadowLooper.idleMainLooper();
		shadowOf(home).getNextStartedActivity();
		assertTrue(enabled(home, R.id.TestingImageButton));

		home.findViewById(R.id.TestingImageButton).performClick();

		// the billing stand-in answers unpaid: no test starts, the purchase is offered instead
		assertNull(shadowOf(home).getNextStartedActivity());
		// The purchase offer is recognised by its dialog title.
		assertEquals("Certification Mode - Get 1 Credit Hours of CEH/CEU Basic!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
