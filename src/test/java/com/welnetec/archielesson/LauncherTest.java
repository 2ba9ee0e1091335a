/*
 * Builds the launcher activity through Robolectric's full setup and checks that it starts no other
 * activity. It then clicks the demo button and checks that the next started activity is
 * AdministrationDemoActivity.
 */
package com.welnetec.archielesson;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.welnetec.archielesson.view.groupMode.AdminLaunchPageActivity;
import com.welnetec.archielesson.view.groupMode.AdministrationDemoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherOpensAndDemoStartsTheDemoPages() {
		Activity launcher = Robolectric.buildActivity(AdminLaunchPageActivity.class).setup().get();
		// the loader build keeps its administration home instead of forwarding to the login
		assertEquals(null, shadowOf(launcher).peekNextStartedActivity());

		launcher.findViewById(R.id.adminHomepageDemoButton).performClick();

		// getNextStartedActivity takes the intent off the shadow's queue, unlike the peek above,
		// which leaves it there.
		assertEquals(AdministrationDemoActivity.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}
}
