/*
 * Checks that the group-mode preference store keeps the username, app name and a pending
 * registration list after a new instance is made over the same context. It also checks that the
 * clear methods empty the last two. Each static getter and setter here is called after an instance
 * has been constructed with the application context.
 */
package com.welnetec.archielesson.view.groupMode;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GroupModeUserPreferencesUtilTest {

	@Test
	public void keepsUserAppNameAndRegistrationAcrossANewInstance() {
		Context context = RuntimeEnvironment.getApplication();
		// Before anyone signs in, both the username and the registration progress read as empty
		// strings.
		new GroupModeUserPreferencesUtil(context);
		// nobody signed in yet: the per-user keys get "" and no registration is pending
		assertEquals("", GroupModeUserPreferencesUtil.getUsernameString());
		assertEquals("", GroupModeUserPreferencesUtil.getRegistrationProgress());

		GroupModeUserPreferencesUtil.setUsername("trainee1");
		GroupModeUserPreferencesUtil.setAppName("Module One");
		ArrayList<String> registration = new ArrayList<String>(Arrays.asList(
				"12", "Station 4", "5", "CEHUser", "chief@station.example", "AdminUserCEHRegistrationActivity"));
		GroupModeUserPreferencesUtil.setRegistrationIntent(registration);

		// Building a second instance before reading checks that the stored values survive a new
		// instance.
		new GroupModeUserPreferencesUtil(context);
		assertEquals("trainee1", GroupModeUserPreferencesUtil.getUsernameString());
		assertEquals("Module One", GroupModeUserPreferencesUtil.getString("APP_NAME_STRING"));
		assertEquals(registration, GroupModeUserPreferencesUtil.getRegistrationIntent());

		GroupModeUserPreferencesUtil.clearAppName();
		GroupModeUserPreferencesUtil.clearRegistrationIntent();
		assertEquals("", GroupModeUserPreferencesUtil.getString("APP_NAME_STRING"));
		// A cleared registration comes back as an empty list rather than null.
		assertEquals(0, GroupModeUserPreferencesUtil.getRegistrationIntent().size());
	}
}
