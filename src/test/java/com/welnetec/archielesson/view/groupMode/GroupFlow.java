/*
 * Test helpers that drive the group-mode screens under Robolectric and seed the stub backend over
 * HTTP. waitUntil pumps the main looper until a condition holds or a deadline passes, and
 * nextStarted and nextAlertAfter use it to wait for a started activity or a newly shown alert.
 * post form-encodes key/value pairs and sends them to APP_REQUESTS plus an endpoint, returning the
 * reply body. groupWithAdmin and join use post to create a group and add members before a test
 * opens any screen.
 */
package com.welnetec.archielesson.view.groupMode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Steps the group-mode tests share: waiting on the app's background requests, and stub fixtures. */
final class GroupFlow {
	static final String APP_REQUESTS = "http://www.coursegroups.example/accreditation/CECBEMS/groups/appRequests/";

	private GroupFlow() {
	}

	/** Runs the main looper until the condition holds; the app's requests run on background threads. */
	static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		// Twenty-second deadline, so a condition that never holds fails with an AssertionError
		// naming what was awaited instead of hanging the run.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			// Idling the main looper runs results that background requests have posted, and the
			// short sleep gives those threads time to move on.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
	}

	static Intent nextStarted(final Activity activity) throws Exception {
		waitUntil("an activity started by " + activity, () -> shadowOf(activity).peekNextStartedActivity() != null);
		// peek only checks that an intent is queued; get then removes it, so a later call sees the
		// next started activity.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The message of the next alert shown after the given one. */
	static String nextAlertAfter(final AlertDialog before) throws Exception {
		// The check is by identity with the alert seen before, so passing null accepts any alert,
		// and passing the current one waits for a new one.
		waitUntil("an alert", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void type(Activity activity, int field, String text) {
		((EditText) activity.findViewById(field)).setText(text);
	}

	static String uniqueEmail(String who) {
		return who + System.nanoTime() + "@example.com";
	}

	/** A fixture post straight to the stub backend, e.g. post("groupForGroupCode.php", "groupCode", "1001"). */
	static String post(String endpoint, String... keyValues) throws Exception {
		StringBuilder form = new StringBuilder();
		// Arguments are read in key/value pairs, so ("groupCode", "1001") becomes
		// "groupCode=1001". Only values are URL-encoded, and an odd count throws on the last key.
		for (int i = 0; i < keyValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
					.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(APP_REQUESTS + endpoint).openConnection();
		// Enabling output makes getOutputStream send the form as a POST request.
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies 4096 bytes at a time until read returns -1 at the end of the reply.
		for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
		in.close();
		return body.toString("UTF-8");
	}

	/** A general group bought by adminEmail, who has joined it with the given password; returns its code. */
	static String groupWithAdmin(String adminEmail, String password, int userCount) throws Exception {
		// The whole reply body is returned as the group code, so the stub must answer this
		// endpoint with the bare id.
		String groupId = post("newGroupForUserCount.php", "groupName", "Station 9", "userCount", String.valueOf(userCount),
				"userType", "GeneralUser", "email", adminEmail);
		join(groupId, adminEmail, password);
		return groupId;
	}

	/**
	 * Every member joins with the same fixed name, phone and device id; only the email, password
	 * and group change.
	 */
	static void join(String groupId, String email, String password) throws Exception {
		post("general/newAdminUserJoinGroupForGroupCode.php", "firstName", "Pat", "middleName", "Q", "lastName", "Lee",
				"email", email, "phone", "555-0100", "deviceID", "android_id", "password", password, "groupId", groupId);
	}
}
