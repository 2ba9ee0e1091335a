/*
 * Drives the loader's side menu to its scores screen and checks that one group member's posted
 * score and training completion reach the per-member Scores and Completion tabs. Before each test
 * a fresh StubServer starts over a temporary folder and gets one Airway module. After each test
 * the server is stopped. The test seeds the group with form posts, starts the loader through
 * LoaderTestSupport and follows each started intent into the next activity. It polls with waitFor
 * because tabs and rows fill in after the activities are set up.
 */
package com.welnetec.archielesson.loader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welnetec.archielesson.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class LoaderScoresTest {

	/**
	 * post appends each endpoint file name to this base to form its request URL.
	 */
	private static final String APP_REQUESTS = "https://www.lessons.example/accreditation/CECBEMS/groups/appRequests/";
	private static final String ADMIN = "admin@group.example";

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private LoaderTestSupport stub;

	@Before
	public void startStub() throws Exception {
		stub = new LoaderTestSupport(temp.getRoot());
		// Puts a ccat-type Airway module zip holding one XML entry into the module store;
		// startLoader later waits until at least one loader tile exists.
		stub.putModule("ccat", "Airway", "AllSteps_Nodes.xml", "<LessonSection/>");
	}

	@After
	public void stopStub() {
		stub.server.stop();
	}

	/**
	 * Sends params as alternating name/value pairs in a form body and returns the whole response
	 * text, or "" for an empty body. Only values are URL-encoded, so ("groupId", "g 1", "email",
	 * "a@b") becomes groupId=g+1&email=a%40b. An odd number of params throws on the last name's
	 * missing value.
	 */
	private static String post(String endpoint, String... params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(APP_REQUESTS + endpoint).openConnection();
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		// The \A delimiter matches only at the start of input, so next() returns the entire stream
		// as one token.
		Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
		return in.hasNext() ? in.next() : "";
	}

	@Test
	public void scoresShowTheGroupsMembersWithTheirScoresAndCompletions() throws Exception {
		// The response text of the group creation is used as the group id in both join posts, so
		// the admin and the member the loader signs in as end up in the same group.
		String group = post("newGroupForUserCount.php", "groupName", "Station 9", "userCount", "2", "userType", "GeneralUser", "email", ADMIN);
		post("newAdminUserJoinGroupForGroupCode.php", "groupId", group, "email", ADMIN, "password", "pw");
		post("newAdminUserJoinGroupForGroupCode.php", "groupId", group, "email", LoaderTestSupport.USER, "password", "pw");
		post("setScoreForUserApp.php", "userID", LoaderTestSupport.USER, "appName", "Airway", "score", "92", "bestTime", "61", "criticalFail", "false");
		post("setTrainingCompletedForUserApp.php", "userID", LoaderTestSupport.USER, "appName", "Airway");

		final ArchieDownloadLessonActivity loader = stub.startLoader().get();
		loader.findViewById(R.id.optionsButton).performClick();
		LoaderTestSupport.waitFor(() -> loader.getSupportFragmentManager().findFragmentByTag("f1") != null);
		ListView menu = ((ListFragment) loader.getSupportFragmentManager().findFragmentByTag("f1")).getListView();
		// Position 1 is Scores in the menu order that tapMenu documents. The intent this click
		// starts must carry the signed-in user under userId.
		menu.performItemClick(menu, 1, 1);
		Intent scoresIntent = shadowOf(loader).getNextStartedActivity();
		assertEquals(LoaderTestSupport.USER, scoresIntent.getStringExtra("userId"));

		LoaderScoreScreenTabActivity scores = Robolectric.buildActivity(LoaderScoreScreenTabActivity.class, scoresIntent).setup().get();
		final ShadowTabHost tabs = shadowOf(scores.getTabHost());
		// Tabs are added after setup, so the test waits for the Completion spec before reading the
		// Scores and Completion specs.
		LoaderTestSupport.waitFor(() -> tabs.getSpecByTag("Completion") != null);

		// The Scores tab has one tab per member, filled from that member's testing data.
		UserScoreTabActivity scoreTab = Robolectric.buildActivity(UserScoreTabActivity.class,
				shadowOf(tabs.getSpecByTag("Scores")).getContentAsIntent()).setup().get();
		final ShadowTabHost memberScores = shadowOf(scoreTab.getTabHost());
		// Each member gets a tab tagged with their email, so both tags must appear even though
		// only the member has a posted score.
		LoaderTestSupport.waitFor(() -> memberScores.getSpecByTag(ADMIN) != null && memberScores.getSpecByTag(LoaderTestSupport.USER) != null);
		AndroidS3HighScoreTableView table = Robolectric.buildActivity(AndroidS3HighScoreTableView.class,
				shadowOf(memberScores.getSpecByTag(LoaderTestSupport.USER)).getContentAsIntent()).setup().get();
		// getView builds row 0 directly from the adapter, so the check does not depend on the list
		// being laid out; it must show the Airway score of 92 posted above.
		View row = table.getListView().getAdapter().getView(0, null, table.getListView());
		assertEquals("Airway", ((TextView) row.findViewById(R.id.module_name_label)).getText().toString());
		assertEquals("92", ((TextView) row.findViewById(R.id.module_score_label)).getText().toString());

		// The Completion tab likewise, from each member's completions.
		UserCompletionTabActivity completionTab = Robolectric.buildActivity(UserCompletionTabActivity.class,
				shadowOf(tabs.getSpecByTag("Completion")).getContentAsIntent()).setup().get();
		final ShadowTabHost memberCompletions = shadowOf(completionTab.getTabHost());
		LoaderTestSupport.waitFor(() -> memberCompletions.getSpecByTag(ADMIN) != null && memberCompletions.getSpecByTag(LoaderTestSupport.USER) != null);
		LoaderCompletionTableView completions = Robolectric.buildActivity(LoaderCompletionTableView.class,
				shadowOf(memberCompletions.getSpecByTag(LoaderTestSupport.USER)).getContentAsIntent()).setup().get();
		// position 0 is the header
		row = completions.getListView().getAdapter().getView(1, null, completions.getListView());
		assertEquals("Airway", ((TextView) row.findViewById(R.id.module_name_label)).getText().toString());
		// Only training completion was posted, so the instructions checkmark stays invisible while
		// the training checkmark shows.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.instructions_checkmark).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.training_checkmark).getVisibility());
	}
}
