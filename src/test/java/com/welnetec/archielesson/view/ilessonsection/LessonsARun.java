package com.welnetec.archielesson.view.ilessonsection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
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
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Runs the test module src/test/resources/lessons/a (one node of each video, tap, choose-a-path
 * and feel section, 4 s videos, most with a cue point at 1 s) through LessonLoader as the module home
 * starts it. Colour maps are red on the left half of the screen, green on the right.
 */
class LessonsARun {

	static final int RED_X = 200, GREEN_X = 650, Y = 240;
	static final String SOUNDS = "android.resource://com.welnetec.archielesson/raw/";
	static String root;

	/** What the module home sets up before it opens LessonLoader, plus the module on external storage. */
	static void install() throws Exception {
		Application c = RuntimeEnvironment.getApplication();
		setStatic(homepageProgressUtil.class, "basicProgress", null);
		setStatic(ScoreUtil.class, "scoreProgress", null);
		setStatic(ScoreUtil.class, "myNodeScoresDB", null);
		homepageProgressUtil.RANDOM_SEEDS.clear();
		new homepageProgressUtil(c);
		new GroupModeUserPreferencesUtil(c);
		ScoreUtil.setContext(c);
		Global.packageName = "archielesson";
		Global.projectName = "";
		Global.transitionImage = null;
		AbstractLessonSection.mode = "";
		File dir = new File(Environment.getExternalStorageDirectory(), ".lessons/a");
		copy(new File(LessonsARun.class.getResource("/lessons/a").toURI()), dir);
		root = dir.getAbsolutePath() + "/";
		for (String movie : new String[] { "intro", "hint", "labels", "pac", "choice", "timed", "press", "tree", "pulse", "timedpulse", "sound", "multi" }) {
			media(root + "movies/" + movie + ".mp4", 4000);
		}
		media(root + "movies/answer.mp4", 500);
		for (String sound : new String[] { "correctsound", "incorrectsound", "pulse_detected", "no_pulse_detected", "imageswap_demo" }) {
			media(SOUNDS + sound, 500);
		}
		media(SOUNDS + "logo_animation", 4000);
	}

	static void media(String path, int duration) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(duration, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
	}

	/** LessonLoader as the home's Training/Testing button opens it, resuming at node index. */
	static LessonLoader loader(String mode, int index) {
		homepageProgressUtil.setInt(mode.toUpperCase() + "_MODE_CURRENT_INDEX_INT/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString(), index);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LessonLoader.class).putExtra("path", root).putExtra("mode", mode);
		if (mode.equals("training"))
			i.putExtra("rootpath", "");
		else
			i.putExtra("origin", "");
		return Robolectric.buildActivity(LessonLoader.class, i).setup().get();
	}

	static LessonSection start(String mode, int index) {
		return (LessonSection) open(loader(mode, index));
	}

	/** Builds the activity that was started next. */
	static Activity open(Activity parent) {
		Intent next = shadowOf(parent).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the node LessonSection started last and starts its video as the player reports it ready. */
	@SuppressWarnings("unchecked")
	static <T extends AbstractVideo> T play(LessonSection ls) {
		T a = (T) open(ls);
		a.onVideoSizeChanged(a._myMP, 854, 480);
		a.surfaceCreated(a._mHolder);
		idle(10);
		return a;
	}

	/** Hands child's result to its parent and returns what the parent starts next (null if none). */
	static Intent result(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		return shadowOf(parent).peekNextStartedActivity();
	}

	/** Answers the node LessonSection started last as a section does when it ends with direction. */
	static Intent answer(LessonSection ls, String direction) {
		Intent req = shadowOf(ls).getNextStartedActivity();
		shadowOf(ls).receiveResult(req, Activity.RESULT_OK, new Intent(req).putExtra("direction", direction));
		return shadowOf(ls).peekNextStartedActivity();
	}

	static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	static void touch(View v, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static void tap(AbstractVideo a, int x) {
		View v = a.mPreview;
		touch(v, MotionEvent.ACTION_DOWN, x, Y);
		touch(v, MotionEvent.ACTION_UP, x, Y);
		idle(10);
	}

	/** The button SubmitButtonFragment puts on mainLayout. */
	static Button submitButton(Activity a) {
		ViewGroup main = (ViewGroup) a.findViewById(R.id.mainLayout);
		for (int i = 0; i < main.getChildCount(); i++) {
			if (main.getChildAt(i) instanceof Button)
				return (Button) main.getChildAt(i);
		}
		throw new AssertionError("no submit button");
	}

	/** Whether the section's sound player holds the named raw sound. */
	static boolean sounds(AbstractVideo a, String name) {
		return DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(SOUNDS + name)).equals(shadowOf(a._soundMP).getDataSource());
	}

	static void assertOpens(Class<?> section, Intent next) {
		assertEquals(section.getName(), next.getComponent().getClassName());
	}

	static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	private static void copy(File from, File to) throws Exception {
		if (from.isDirectory()) {
			to.mkdirs();
			for (File f : from.listFiles())
				copy(f, new File(to, f.getName()));
		} else {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
