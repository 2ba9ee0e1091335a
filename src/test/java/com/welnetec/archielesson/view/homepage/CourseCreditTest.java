/*
 * Robolectric tests of the Credit button on a module home page. Setup clears the app's static
 * state and installs the test module through HomeModule. The local tests record a scored run with
 * HomeModule.testRun, build the expansion home page, press Credit and read the latest alert. The
 * loader test instead sets the score on the stub server and waits for the server-backed alerts and
 * the certificate request. The pass mark is 85% with no critical failure, and exactly 85% is
 * granted.
 */
package com.welnetec.archielesson.view.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.loader.Loader_AppHomepage;
import com.welnetec.archielesson.util.billing.billingUtil;
import com.welnetec.archielesson.util.billing.expansionHomepage;
import com.welnetec.archielesson.view.survey.SurveyBasicData;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CourseCreditTest {
	private Application app;
	private File module;

	@Before
	public void setUp() throws Exception {
		// reset starts the stub server and clears the static stores before install copies the
		// module.
		app = HomeModule.reset();
		module = HomeModule.install();
	}

	private static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With no alert shown it returns "", so the startsWith checks fail instead of throwing.
		return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void creditAboveThePassMarkLeadsToTheSurveyAndBelowItIsRefused() {
		// testing mode bought in the single-module build (only a test may set it paid)
		app.getSharedPreferences(billingUtil.PURCHASE_STORAGE_NAME, 0).edit().putBoolean(billingUtil.HAS_PURCHASED_TESTING_MODE, true).commit();
		// Only the third of four steps fails: 3 of 4 is 75%, below 85, although the critical first
		// step passed.
		HomeModule.testRun(app, true, true, false, true); // 75%
		// The loader's extras are kept, but the class is changed to the expansion home page.
		Intent intent = HomeModule.loaderHome(module).setClass(app, expansionHomepage.class);
		ActivityController<expansionHomepage> controller = Robolectric.buildActivity(expansionHomepage.class, intent).setup();
		// Runs the work posted during setup before the simulated return from the test.
		ShadowLooper.idleMainLooper();
		controller.pause().resume(); // back on the home from the test
		expansionHomepage home = controller.get();
		shadowOf(home).getNextStartedActivity(); // the logo intro

		home.findViewById(R.id.CreditButton).performClick();
		assertTrue(message().startsWith("You must achieve a score of at least 85% with no critical task failures"));

		// All four steps pass, 100%, and the pause and resume below repeat the return so the home
		// sees the new run.
		HomeModule.testRun(app, true, true, true, true); // 100%
		controller.pause().resume();
		home.findViewById(R.id.CreditButton).performClick();
		assertTrue(message().startsWith("You have scored above the threshold of:85.0"));
		// Accepting the dialog, then idling, lets the home start the survey.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(SurveyBasicData.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void creditAtExactlyThePassMarkIsGranted() {
		app.getSharedPreferences(billingUtil.PURCHASE_STORAGE_NAME, 0).edit().putBoolean(billingUtil.HAS_PURCHASED_TESTING_MODE, true).commit();
		// Twenty steps make each one worth 5 points, so 17 passes give exactly 85%; with four
		// steps only 75% or 100% are possible.
		boolean[] run = new boolean[20];
		Arrays.fill(run, 0, 17, true); // 17 of 20 = 85%, the critical first step passed
		HomeModule.testRun(app, run);
		Intent intent = HomeModule.loaderHome(module).setClass(app, expansionHomepage.class);
		ActivityController<expansionHomepage> controller = Robolectric.buildActivity(expansionHomepage.class, intent).setup();
		ShadowLooper.idleMainLooper();
		controller.pause().resume(); // back on the home from the test

		controller.get().findViewById(R.id.CreditButton).performClick();
		assertTrue(message(), message().startsWith("You have scored above the threshold of:85.0"));
	}

	@Test
	public void loaderCreditAskedOfTheServerSendsTheCertificateRequestOrIsRefused() throws Exception {
		// The nanoTime suffix keeps the module name unique, since the stub's data folder in the
		// temp directory outlives earlier runs.
		final String appName = "CPR_Basics_" + System.nanoTime();
		// 60 is below the 85 mark, so the first press is refused.
		HomeModule.serverScore(appName, 60);
		Intent intent = HomeModule.loaderHome(module).putExtra("modName", appName);
		Loader_AppHomepage home = Robolectric.buildActivity(Loader_AppHomepage.class, intent).setup().get();

		home.findViewById(R.id.CreditButton).performClick();
		// The score comes from the server on a background thread, so the alert is awaited.
		HomeModule.waitFor(() -> message().startsWith("You must first score a minimum of:85.0"));

		HomeModule.serverScore(appName, 90);
		home.findViewById(R.id.CreditButton).performClick();
		HomeModule.waitFor(() -> message().startsWith("You have scored above the threshold of:85.0"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Confirming sends the certificate request, and the success alert comes after the server
		// answers.
		HomeModule.waitFor(() -> message().startsWith("Success!  Your certification"));
		// Asks the stub for the user's completions and checks that this module's entry was
		// recorded.
		assertTrue(HomeModule.post("https://www.lessons.example/accreditation/CECBEMS/groups/appRequests/listDelimitedCompletionsForUser.php",
				"userID=" + HomeModule.USER).contains(appName + ",0,0,1;"));
	}
}
