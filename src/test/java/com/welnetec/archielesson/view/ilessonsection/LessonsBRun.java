package com.welnetec.archielesson.view.ilessonsection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welnetec.archielesson.LessonLoader;
import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.Global;
import com.welnetec.archielesson.util.ScoreUtil;
import com.welnetec.archielesson.view.groupMode.GroupModeUserPreferencesUtil;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the test module src/test/resources/lessons/b (one node of each move/adjust section type,
 * a 3 s video with its cue point at 1 s) through LessonLoader as the module home starts it.
 */
class LessonsBRun {

	static String root;
	/** The screen open built last, for its lifecycle. */
	static ActivityController<? extends AbstractVideo> screen;

	/** What the module home does before it opens LessonLoader, plus the module on external storage. */
	static void install() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// the app's static stores outlive a test's application; each test starts from a clean one
		ReflectionHelpers.setStaticField(homepageProgressUtil.class, "basicProgress", null);
		ReflectionHelpers.setStaticField(ScoreUtil.class, "scoreProgress", null);
		ReflectionHelpers.setStaticField(ScoreUtil.class, "myNodeScoresDB", null);
		new homepageProgressUtil(c);
		new GroupModeUserPreferencesUtil(c);
		ScoreUtil.setContext(c);
		Global.packageName = "archielesson";
		File dir = new File(Environment.getExternalStorageDirectory(), ".lessons/b");
		dir.mkdirs();
		for (File f : new File(LessonsBRun.class.getResource("/lessons/b").toURI()).listFiles()) {
			Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		root = dir.getAbsolutePath() + "/";
		// gesture.xml names "gestures/swipe": the gesture library comes from the media folder on external storage
		File gestures = new File(Environment.getExternalStorageDirectory(), "." + Global.projectName + "/" + Global.packageName + "/english/media/gestures/swipe");
		gestures.getParentFile().mkdirs();
		Files.copy(new File(dir, "swipe").toPath(), gestures.toPath(), StandardCopyOption.REPLACE_EXISTING);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c, Uri.parse(root + "video.mp4")), new ShadowMediaPlayer.MediaInfo(3000, 0));
		for (String sound : new String[] { "correctsound", "incorrectsound" }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c, Uri.parse("android.resource://" + c.getString(R.string.package_path) + "/raw/" + sound)), new ShadowMediaPlayer.MediaInfo(500, 0));
		}
	}

	/** LessonLoader in the given mode, resuming at node index; returns the LessonSection it opened. */
	static LessonSection start(String mode, int index) {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// screens started by an earlier run are not this run's
		}
		homepageProgressUtil.setInt(mode.toUpperCase() + "_MODE_CURRENT_INDEX_INT/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString(), index);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LessonLoader.class).putExtra("path", root).putExtra("mode", mode);
		LessonLoader loader = Robolectric.buildActivity(LessonLoader.class, i).setup().get();
		return Robolectric.buildActivity(LessonSection.class, shadowOf(loader).getNextStartedActivity()).setup().get();
	}

	/** Opens the node LessonSection started last; a video section is played to its cue point. */
	@SuppressWarnings("unchecked")
	static <T extends AbstractVideo> T open(LessonSection ls) throws Exception {
		Intent node = shadowOf(ls).peekNextStartedActivity();
		screen = Robolectric.buildActivity((Class<T>) Class.forName(node.getComponent().getClassName()), node).setup();
		T a = (T) screen.get();
		a.onVideoSizeChanged(a._myMP, 854, 480);
		a.surfaceCreated(a._mHolder);
		idle(1500);
		return a;
	}

	/** Lets the section end (video to its end and the closing pause), hands its result to LessonSection, returns what LessonSection does next. */
	static Intent moveOn(LessonSection ls, Activity a) {
		idle(6000);
		assertTrue(a.isFinishing());
		Intent req = shadowOf(ls).getNextStartedActivity();
		shadowOf(ls).receiveResult(req, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		return shadowOf(ls).peekNextStartedActivity();
	}

	/** Runs testing-mode nodes before the ones under test as if each ended unanswered. */
	static void skip(LessonSection ls, int count) {
		for (int i = 0; i < count; i++) {
			Intent req = shadowOf(ls).getNextStartedActivity();
			shadowOf(ls).receiveResult(req, Activity.RESULT_OK, new Intent(req).putExtra("direction", "forward"));
		}
	}

	/** Pass (true) or fail of each scored node of the current test, in node order. */
	static List<Boolean> scores() {
		return ScoreUtil.getScoreNodePassingCurrent();
	}

	static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** One finger: down on the view, moved to x,y, lifted there. */
	static void drag(View v, int x, int y) {
		touch(v, MotionEvent.ACTION_DOWN, v.getLeft() + v.getWidth() / 2, v.getTop() + v.getHeight() / 2);
		touch(v, MotionEvent.ACTION_MOVE, x, y);
		idle(50);
		touch(v, MotionEvent.ACTION_UP, x, y);
		idle(50);
	}

	/** A finger down on the middle of the view. */
	static void tap(View v) {
		touch(v, MotionEvent.ACTION_DOWN, v.getLeft() + v.getWidth() / 2, v.getTop() + v.getHeight() / 2);
	}

	static void touch(View v, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Two pointers at (x0,y0) and (x1,y1) with the given action. */
	static MotionEvent twoFingers(int action, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerProperties[] p = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		p[1].id = 1;
		MotionEvent.PointerCoords[] c = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		c[0].x = x0;
		c[0].y = y0;
		c[1].x = x1;
		c[1].y = y1;
		long t = SystemClock.uptimeMillis();
		return MotionEvent.obtain(t, t, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Taps the section's submit button (SubmitButtonFragment puts it on mainLayout). */
	static void submit(Activity a) {
		ViewGroup main = (ViewGroup) a.findViewById(R.id.mainLayout);
		for (int i = 0; i < main.getChildCount(); i++) {
			if (main.getChildAt(i) instanceof Button) {
				main.getChildAt(i).performClick();
				idle(50);
				return;
			}
		}
		throw new AssertionError("no submit button");
	}

	static void assertOpens(Class<?> section, Intent next) {
		assertEquals(section.getName(), next.getComponent().getClassName());
	}
}
