/*
 * Drives the group administration screens against a StubServer. It checks that members are listed
 * with their confirmation colours and scores, and that approve and remove act on the selected
 * member and change the server's group state. Each test starts a server over its own temporary
 * folder and builds the group through GroupFlow posts. It then opens AdministrationActivity either
 * through the admin login or directly with the admin's userID. waitUntil polls because rows and
 * their colours arrive asynchronously: white marks a confirmed member, red an unconfirmed one.
 */
package com.welnetec.archielesson.view.groupMode;

import static com.welnetec.archielesson.view.groupMode.GroupFlow.nextStarted;
import static com.welnetec.archielesson.view.groupMode.GroupFlow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welnetec.archielesson.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GroupAdministrationTest {
	@Rule
	public TemporaryFolder stubData = new TemporaryFolder();

	/**
	 * Member index row is list child row + 1, because the first child precedes the members. The
	 * returned text colour encodes that member's confirmation.
	 */
	private static int rowColor(ListView list, int row) {
		return ((TextView) list.getChildAt(row + 1).findViewById(R.id.user_name_text)).getCurrentTextColor();
	}

	@Test
	public void membersComeFromTheStubWithTheirConfirmationAndScores() throws Exception {
		StubServer.start(stubData.getRoot());
		// a one-user group: the administrator is confirmed, the member who joins after is not
		String admin = GroupFlow.uniqueEmail("admin"), member = GroupFlow.uniqueEmail("member");
		GroupFlow.join(GroupFlow.groupWithAdmin(admin, "adminPass1", 1), member, "memberPass1");
		// Only the member gets a score, which becomes the single Airway row checked on the score
		// screen.
		GroupFlow.post("setScoreForUserApp.php", "userID", member, "appName", "Airway", "score", "87",
				"bestTime", "95", "criticalFail", "false");

		AdminGroupLoginActivity login = Robolectric.buildActivity(AdminGroupLoginActivity.class,
				new Intent().putExtra("username", admin).putExtra("password", "adminPass1")).setup().get();
		// The login activity starts AdministrationActivity itself, and nextStarted hands over the
		// intent it started.
		final AdministrationActivity administration = Robolectric.buildActivity(AdministrationActivity.class, nextStarted(login))
				.setup().visible().get();
		final ListView list = administration.getListView();
		// Three children means the leading child, the admin and the member.
		waitUntil("both members coloured", () -> list.getChildCount() == 3
				&& rowColor(list, 0) == Color.WHITE && rowColor(list, 1) == Color.RED);
		assertEquals(admin, ((TextView) list.getChildAt(1)).getText().toString());
		assertEquals(member, ((TextView) list.getChildAt(2)).getText().toString());

		// Selecting the unconfirmed member shows the approve button. The scores button then starts
		// GroupScoreActivity for that member's userID.
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertEquals(View.VISIBLE, administration.findViewById(R.id.admin_approve_button).getVisibility());
		administration.findViewById(R.id.admin_score_button).performClick();
		Intent scoresIntent = shadowOf(administration).getNextStartedActivity();
		assertEquals(member, scoresIntent.getStringExtra("userID"));

		final GroupScoreActivity scores = Robolectric.buildActivity(GroupScoreActivity.class, scoresIntent).setup().get();
		waitUntil("the member's scores", () -> scores.getListAdapter() != null);
		assertEquals(1, scores.getListAdapter().getCount());
		View row = scores.getListAdapter().getView(0, null, scores.getListView());
		assertEquals("Airway", ((TextView) row.findViewById(R.id.group_score_module)).getText().toString());
		assertEquals("87", ((TextView) row.findViewById(R.id.group_score_value)).getText().toString());
	}

	@Test
	public void approveConfirmsWhileTheGroupHasRoomAndRemoveTakesTheMemberOut() throws Exception {
		StubServer.start(stubData.getRoot());
		// a two-user group: the administrator and the first member are confirmed, the second is not
		String admin = GroupFlow.uniqueEmail("admin"), first = GroupFlow.uniqueEmail("first"), second = GroupFlow.uniqueEmail("second");
		String group = GroupFlow.groupWithAdmin(admin, "adminPass1", 2);
		GroupFlow.join(group, first, "firstPass1");
		GroupFlow.join(group, second, "secondPass1");
		final AdministrationActivity administration = Robolectric.buildActivity(AdministrationActivity.class,
				new Intent().putExtra("userID", admin)).setup().visible().get();
		final ListView list = administration.getListView();
		// Four children cover the leading child, admin, first and second. Member row 2, the second
		// joiner, is red because both places are already taken.
		waitUntil("the members coloured", () -> list.getChildCount() == 4 && rowColor(list, 2) == Color.RED);

		// approving the second in the full group is refused; removing the first makes room
		list.performItemClick(list.getChildAt(3), 3, 3);
		// This approval is refused while both places are taken, which the later red assertion for
		// the second member confirms.
		administration.findViewById(R.id.admin_approve_button).performClick();
		list.performItemClick(list.getChildAt(2), 2, 2);
		administration.findViewById(R.id.admin_remove_button).performClick();
		// Removing the first leaves three children, with the second moved up to member row 1 and
		// still red. The server's list then names only the admin and the second, each followed by
		// a semicolon.
		waitUntil("the first member's row gone", () -> list.getChildCount() == 3);
		assertEquals(second, ((TextView) list.getChildAt(2)).getText().toString());
		assertEquals(Color.RED, rowColor(list, 1));
		assertEquals(admin + ";" + second + ";", GroupFlow.post("listDelimtedUsersInGroupForUser.php", "userID", admin));

		// The second, now at child 2, is approved once a place is free. Its row turns white,
		// approve hides for a confirmed member, and the server reports the user confirmed.
		list.performItemClick(list.getChildAt(2), 2, 2);
		administration.findViewById(R.id.admin_approve_button).performClick();
		waitUntil("the second member confirmed", () -> rowColor(list, 1) == Color.WHITE);
		assertEquals(View.INVISIBLE, administration.findViewById(R.id.admin_approve_button).getVisibility());
		assertEquals("true", GroupFlow.post("isUserGroupConfirmed.php", "userID", second));
	}
}
