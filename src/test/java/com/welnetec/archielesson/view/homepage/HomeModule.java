package com.welnetec.archielesson.view.homepage;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.welnetec.archielesson.loader.Loader_AppHomepage;
import com.welnetec.archielesson.util.Global;
import com.welnetec.archielesson.util.LoginScreen;
import com.welnetec.archielesson.util.LoginUtil;
import com.welnetec.archielesson.util.PasswordChangeScreen;
import com.welnetec.archielesson.util.RegistrationScreen;
import com.welnetec.archielesson.util.ScoreUtil;
import com.welnetec.archielesson.util.billing.billingUtil;
import com.welnetec.archielesson.util.xml.xmlNode;
import com.welnetec.archielesson.view.groupMode.GroupModeUserPreferencesUtil;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/**
 * The test module of the home tests (src/test/resources/home/cpr_basics): installs it on external
 * storage where the loader keeps downloaded modules, and opens its home with the extras the loader
 * passes. Also clears the app's static stores, which would otherwise outlive each test's Application.
 */
public final class HomeModule {
	public static final String PROJECT = "lessons";
	public static final String PACKAGE = "cpr_basics";
	public static final String USER = "nurse1@lessons.example";
	/** The end of the module's progress keys: "NAME/<package>/<user>". */
	public static final String KEY = "/" + PACKAGE + "/" + USER;

	/** The stub server of this JVM (whichever test started it first). */
	public static StubServer server;

	private HomeModule() {
	}

	/**
	 * Fresh static state, the signed-in group user, media info for the sounds and videos the home
	 * plays, and the stub server for the hosts the home asks (news, scores, certificates).
	 */
	public static Application reset() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Started before any request of the app: its trust store must exist before the first https call.
		server = StubServer.start(new File(System.getProperty("java.io.tmpdir"), "home-stub-data"));
		setStatic(homepageProgressUtil.class, "basicProgress", null);
		new homepageProgressUtil(app);
		homepage.progressUtil = null;
		setStatic(billingUtil.class, "purchaseStorage", null);
		setStatic(ScoreUtil.class, "scoreProgress", null);
		setStatic(ScoreUtil.class, "myNodeScoresDB", null);
		ScoreUtil.setContext(app);
		setStatic(LoginUtil.class, "loginSystemDB", null);
		setStatic(LoginScreen.class, "loginSystemDB", null);
		setStatic(RegistrationScreen.class, "loginSystemDB", null);
		setStatic(PasswordChangeScreen.class, "loginSystemDB", null);
		LoginUtil.setContext(app);
		HomepageMusic.cleanup();
		Global.projectName = "";
		Global.packageName = "";
		Global.certificateDataTable = null;
		Global.isUsingExpansionMedia = false;
		Global.singleRemoteVersion = false;
		new GroupModeUserPreferencesUtil(app);
		GroupModeUserPreferencesUtil.setUsername(USER);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://com.welnetec.archielesson/raw/music")),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		return app;
	}

	/** Copies the test module to <external storage>/.lessons/cpr_basics/ and returns that folder. */
	public static File install() throws Exception {
		File from = new File(HomeModule.class.getClassLoader().getResource("home/" + PACKAGE).toURI());
		File to = new File(Environment.getExternalStorageDirectory(), "." + PROJECT + "/" + PACKAGE);
		copy(from, to);
		return to;
	}

	/** The intent the loader's module tile starts: Loader_AppHomepage with the module's extras. */
	public static Intent loaderHome(File module) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Loader_AppHomepage.class);
		intent.putExtra("project", PROJECT);
		intent.putExtra("package", PACKAGE);
		intent.putExtra("parserPath", module.getAbsolutePath() + "/");
		intent.putExtra("modName", "CPR_Basics");
		intent.putExtra("origin", "loader");
		intent.putExtra("userId", USER);
		return intent;
	}

	/** Runs the main looper until the condition holds (background tasks post their results there). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * One scored run of the module's test as LessonSection records it: a new test over the four
	 * named steps (the first one critical; more passes or fails add steps "Step 5", ...), a pass
	 * or fail per step, then the finish.
	 */
	public static void testRun(Context c, boolean... passed) {
		Global.packageName = PACKAGE;
		String[] steps = {"Check response", "Call for help", "Compressions", "Rescue breaths"};
		String[] names = new String[passed.length];
		List<xmlNode> nodes = new ArrayList<xmlNode>();
		for (int i = 0; i < names.length; i++) {
			names[i] = i < steps.length ? steps[i] : "Step " + (i + 1);
			xmlNode node = new xmlNode("Node");
			node.myAttributes = new HashMap<String, String>();
			node.myAttributes.put("name", names[i]);
			node.myAttributes.put("critical", String.valueOf(i == 0));
			node.myAttributes.put("displayOrder", String.valueOf(i));
			nodes.add(node);
		}
		ScoreUtil.NewTest(nodes, nodes.size(), c);
		for (int i = 0; i < names.length; i++) {
			if (passed[i]) {
				ScoreUtil.ActivityPassed(names[i] + " - " + i);
			} else {
				ScoreUtil.ActivityFailed(names[i] + " - " + i);
			}
		}
		ScoreUtil.FinishTestScore();
	}

	/** A form POST to the stub server, as the app sends its requests; returns the reply. */
	public static String post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}

	/** Sets the best score the server keeps for the signed-in user and a module. */
	public static void serverScore(String appName, int score) throws Exception {
		post("https://scores.example/accreditation/CECBEMS/groups/appRequests/setScoreForUserApp.php",
				"userID=" + USER + "&appName=" + appName + "&score=" + score + "&bestTime=NA&criticalFail=false");
	}

	static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	private static void copy(File from, File to) throws Exception {
		if (from.isDirectory()) {
			to.mkdirs();
			for (File f : from.listFiles()) {
				copy(f, new File(to, f.getName()));
			}
		} else {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
