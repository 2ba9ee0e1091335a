/*
 * Robolectric tests of signing in to a group. Setup starts the stub server, creates a five-user
 * group whose admin has joined, and joins a member to it. openLogin clicks from the launcher
 * through the join page to the login page, and signIn fills in both fields and presses login. The
 * tests check where each role lands, that bad input is refused, and what forgot-password answers.
 */
package com.welnetec.archielesson.view.groupMode;

import static com.welnetec.archielesson.view.groupMode.GroupFlow.nextAlertAfter;
import static com.welnetec.archielesson.view.groupMode.GroupFlow.nextStarted;
import static com.welnetec.archielesson.view.groupMode.GroupFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.loader.ArchieDownloadLessonActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GroupLoginTest {
	@Rule
	public TemporaryFolder stubData = new TemporaryFolder();

	private String admin, member;

	@Before
	public void groupOnTheStub() throws Exception {
		StubServer.start(stubData.getRoot());
		admin = GroupFlow.uniqueEmail("admin");
		member = GroupFlow.uniqueEmail("member");
		// groupWithAdmin returns the group code, which join uses directly, so both accounts exist
		// before any screen opens.
		GroupFlow.join(GroupFlow.groupWithAdmin(admin, "adminPass1", 5), member, "memberPass1");
	}

	// Launcher, Login, then the sign-in button of the join page
	private static AdminGroupLoginActivity openLogin() {
		AdminLaunchPageActivity launcher = Robolectric.buildActivity(AdminLaunchPageActivity.class).setup().get();
		launcher.findViewById(R.id.adminHomepageLoginButton).performClick();
		AdminJoinGroupActivity join = Robolectric.buildActivity(AdminJoinGroupActivity.class,
				shadowOf(launcher).getNextStartedActivity()).setup().get();
		join.findViewById(R.id.admin_join_group_login_button).performClick();
		return Robolectric.buildActivity(AdminGroupLoginActivity.class, shadowOf(join).getNextStartedActivity()).setup().get();
	}

	/**
	 * Returns right after the click; the check runs in the background, so callers wait through
	 * nextStarted or nextAlertAfter.
	 */
	private static AdminGroupLoginActivity signIn(String username, String password) {
		AdminGroupLoginActivity login = openLogin();
		type(login, R.id.adminUsernameEntryField, username);
		type(login, R.id.adminPasswordEntryField, password);
		login.findViewById(R.id.admin_login_button).performClick();
		return login;
	}

	@Test
	public void rightCredentialsReachTheLoaderOrTheAdministrationPage() throws Exception {
		// A member lands on the lesson loader, with the email as the userID extra.
		Intent loader = nextStarted(signIn(member, "memberPass1"));
		assertEquals(ArchieDownloadLessonActivity.class.getName(), loader.getComponent().getClassName());
		assertEquals(member, loader.getStringExtra("userID"));
		assertEquals(member, GroupModeUserPreferencesUtil.getUsernameString());

		// A second login page in the same test; the admin's account leads to the administration
		// page instead.
		AdminGroupLoginActivity login = signIn(admin, "adminPass1");
		Intent administration = nextStarted(login);
		assertEquals(AdministrationActivity.class.getName(), administration.getComponent().getClassName());
		assertEquals(admin, administration.getStringExtra("userID"));

		// Back from the administration page opens the loader for the administrator
		AdministrationActivity page = Robolectric.buildActivity(AdministrationActivity.class, administration).setup().get();
		// Back on the administration page sets the result that is handed to the login page by hand
		// on the next line.
		page.onBackPressed();
		shadowOf(login).receiveResult(administration, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		loader = shadowOf(login).getNextStartedActivity();
		assertEquals(ArchieDownloadLessonActivity.class.getName(), loader.getComponent().getClassName());
		assertEquals(admin, loader.getStringExtra("userID"));
	}

	@Test
	public void wrongPasswordAndEmptyFieldAreRefused() throws Exception {
		AdminGroupLoginActivity login = signIn(member, "wrongPass1");
		// The wrong password is only known after the server answers, so the test waits for the
		// alert.
		assertTrue(nextAlertAfter(null).contains("not correct"));
		assertNull(shadowOf(login).getNextStartedActivity());

		login = signIn(member, "");
		// No wait here: the empty-field alert is read right after the click, so it must be shown
		// before any request is made.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Please enter"));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordAnswersForAKnownAndAnUnknownEmail() throws Exception {
		AdminGroupLoginActivity login = openLogin();
		login.findViewById(R.id.admin_forgot_password_button).performClick();
		AdminForgetPasswordActivity forgot = Robolectric.buildActivity(AdminForgetPasswordActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();

		type(forgot, R.id.admin_forgot_password_email, member);
		forgot.findViewById(R.id.admin_email_submit).performClick();
		// The message is passed to assertTrue so a failure shows the text that actually came back.
		String found = nextAlertAfter(null);
		assertTrue(found, found.startsWith("Your password was found and has been emailed to: " + member));

		type(forgot, R.id.admin_forgot_password_email, "nobody@example.com");
		forgot.findViewById(R.id.admin_email_submit).performClick();
		// Passing the alert now on screen makes the test wait for a new one, instead of re-reading
		// the answer for the known email.
		assertTrue(nextAlertAfter(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Your password was not found"));
	}
}
