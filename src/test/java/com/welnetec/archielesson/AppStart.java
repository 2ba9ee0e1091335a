package com.welnetec.archielesson;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnetec.archielesson.view.groupMode.AdminLaunchPageActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The app's start under Robolectric, its host here (README: "Start the app"): starts the stub server,
 * opens the launcher activity and prints what the screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		StubServer.start(new File(System.getProperty("stub.data", "target/stub-data")));
		Activity launcher = Robolectric.buildActivity(AdminLaunchPageActivity.class).setup().get();
		System.out.println("=== " + launcher.getString(R.string.app_name).replace("_", " ") + ": " + launcher.getClass().getSimpleName() + " ===");
		print(launcher.getWindow().getDecorView(), "");
		Intent next = shadowOf(launcher).peekNextStartedActivity();
		if (next != null) {
			System.out.println("(started " + next.getComponent().getShortClassName() + ")");
		}
	}

	/** Prints the shown texts and buttons of a view tree, one line each. */
	static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String kind = v.getClass().getSimpleName();
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + kind + ": " + ((TextView) v).getText());
		} else if (v.isClickable() && v.getContentDescription() != null) {
			System.out.println(indent + kind + " [" + v.getContentDescription() + "]");
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), indent);
			}
		}
	}
}
