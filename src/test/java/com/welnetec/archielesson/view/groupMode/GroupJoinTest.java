/*
 * Robolectric tests of joining a group with a group code. Before each test, a stub server is
 * started on a fresh temporary folder and the launcher, join page and register page are clicked
 * through in turn. Each started intent is kept so returnResult can later hand a finished page's
 * result back to the page that started it. Results are passed back by hand from child to parent,
 * up the same chain in reverse order.
 */
package com.welnetec.archielesson.view.groupMode;

import static com.welnetec.archielesson.view.groupMode.GroupFlow.nextAlertAfter;
import static com.welnetec.archielesson.view.groupMode.GroupFlow.nextStarted;
import static com.welnetec.archielesson.view.groupMode.GroupFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GroupJoinTest {
	@Rule
	public TemporaryFolder stubData = new TemporaryFolder();

	private AdminLaunchPageActivity launcher;
	private Intent joinIntent, registerIntent;
	private AdminJoinGroupActivity join;

	@Before
	public void openTheJoinPage() {
		// Each test gets its own temporary folder, so groups made by one test never reach another.
		StubServer.start(stubData.getRoot());
		launcher = Robolectric.buildActivity(AdminLaunchPageActivity.class).setup().get();
		launcher.findViewById(R.id.adminHomepageLoginButton).performClick();
		// The started intents are kept because the parent's result handler must receive the same
		// request intent.
		joinIntent = shadowOf(launcher).getNextStartedActivity();
		join = Robolectric.buildActivity(AdminJoinGroupActivity.class, joinIntent).setup().get();
		join.findViewById(R.id.admin_join_group_register_button).performClick();
		registerIntent = shadowOf(join).getNextStartedActivity();
	}

	// Hands the finished child's result to the activity that started it
	private static void returnResult(Activity parent, Intent request, Activity child) {
		// Asserting that the child is finishing makes the test fail at the page that did not
		// close, before any result is passed up.
		ShadowActivity finished = shadowOf(child);
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(request, finished.getResultCode(), finished.getResultIntent());
	}

	@Test
	public void aValidCodeLeadsThroughRegistrationToASignedInMember() throws Exception {
		// Five-user group whose admin has already joined, so the code is valid and has room for
		// the new member.
		String groupCode = GroupFlow.groupWithAdmin(GroupFlow.uniqueEmail("admin"), "adminPass1", 5);
		String member = GroupFlow.uniqueEmail("member");

		AdminGroupRegisterActivity register = Robolectric.buildActivity(AdminGroupRegisterActivity.class, registerIntent).setup().get();
		type(register, R.id.group_id_text, groupCode);
		register.findViewById(R.id.group_id_register_button).performClick();
		Intent registrationIntent = nextStarted(register);
		assertEquals(AdminUserRegistrationActivity.class.getName(), registrationIntent.getComponent().getClassName());
		// The code comes from the stub as text while the page passes it as an int extra, so the
		// test parses it; a missing extra gives -1.
		assertEquals(Integer.parseInt(groupCode), registrationIntent.getIntExtra("groupId", -1));
		assertEquals("Station 9", registrationIntent.getStringExtra("groupName"));

		AdminUserRegistrationActivity registration = Robolectric.buildActivity(AdminUserRegistrationActivity.class, registrationIntent).setup().get();
		type(registration, R.id.FirstNameText, "Sam");
		type(registration, R.id.MiddleNameText, "J");
		type(registration, R.id.LastNameText, "Ray");
		type(registration, R.id.emailText, member);
		type(registration, R.id.passwordText, "memberPass1");
		type(registration, R.id.phoneText, "555-0101");
		registration.findViewById(R.id.survey_next).performClick();
		// Next on the registration page finishes it, and its result makes the register page post
		// the join in the background.
		returnResult(register, registrationIntent, registration);

		// The register page finishes only after the join request is answered, so the test waits
		// before passing its result up.
		GroupFlow.waitUntil("the join is posted", register::isFinishing);
		returnResult(join, registerIntent, register);
		returnResult(launcher, joinIntent, join);
		// Once the results reach the launcher, it starts the login page, which signs the new
		// member in and opens the lesson loader.
		Intent loginIntent = shadowOf(launcher).getNextStartedActivity();
		AdminGroupLoginActivity login = Robolectric.buildActivity(AdminGroupLoginActivity.class, loginIntent).setup().get();

		Intent loader = nextStarted(login);
		assertEquals(ArchieDownloadLessonActivity.class.getName(), loader.getComponent().getClassName());
		assertEquals(member, loader.getStringExtra("userID"));
		assertEquals(member, GroupModeUserPreferencesUtil.getUsernameString());
	}

	@Test
	public void aWrongCodeIsRefused() throws Exception {
		AdminGroupRegisterActivity register = Robolectric.buildActivity(AdminGroupRegisterActivity.class, registerIntent).setup().get();
		// No group with code 42 exists in this test's fresh stub data.
		type(register, R.id.group_id_text, "42");
		register.findViewById(R.id.group_id_register_button).performClick();
		// No alert has been shown yet in this test, so null as the previous alert accepts the
		// first one.
		assertTrue(nextAlertAfter(null).startsWith("No group was found for the group code 42"));
		assertNull(shadowOf(register).getNextStartedActivity());
	}
}
