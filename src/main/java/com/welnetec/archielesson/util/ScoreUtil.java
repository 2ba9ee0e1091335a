/*
 * Keeps test results for each user and module in the lesson's testing mode. Results are split
 * between a SQL-backed table of scorable steps, with current and best copies, and a
 * SharedPreferences file of summary values such as percentages, times and critical-fail flags.
 * NewTest starts an attempt: it clears current values, records a start time and, on the first run
 * only, fills the table with one row per named node. ActivityPassed and ActivityFailed then mark
 * rows, and FinishTestScore recomputes percentages and decides whether the current attempt
 * replaces the best. Every preference key and row name ends with the current username and package
 * name, which keeps users and modules apart. All fields are static, so a Context must be supplied
 * through the constructor, setContext or NewTest before any preference access.
 */
package com.welnetec.archielesson.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.format.Time;
import android.util.Log;

import com.welnetec.archielesson.util.xml.xmlNode;
import com.welnetec.archielesson.view.groupMode.GroupModeUserPreferencesUtil;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ScoreUtil {
	// Flag for building first db
	public final static String HAS_BUILT_DB = "HAS_BUILT_DB";
	// Flag for total database ids
	private final static String TOTAL_SCORE_NODE_COUNT = "TOTAL_SCORE_NODE_COUNT";

	/**
	 * Base names of preference keys; the getters and setters add the ": User <name>; Module:
	 * <package>" suffix, so one constant maps to a separate value for each user and module.
	 */
	public final static String CURRENT_SCORE_PCT = "CURRENT_SCORE_PCT";
	public final static String CURRENT_SCORE_TIME = "CURRENT_SCORE_TIME";
	public final static String CURRENT_SCORE_TIME_MILI = "CURRENT_SCORE_TIME_MILI";
	public final static String CURRENT_SCORE_HAS_CRITICAL_FAIL = "CURRENT_SCORE_HAS_CRITICAL_FAIL";

	public final static String BEST_SCORE_PCT = "BEST_SCORE_PCT";
	public final static String BEST_SCORE_TIME = "BEST_SCORE_TIME";
	public final static String BEST_SCORE_TIME_MILI = "BEST_SCORE_TIME_MILI";
	public final static String BEST_SCORE_HAS_CRITICAL_FAIL = "BEST_SCORE_HAS_CRITICAL_FAIL";
	public final static String BEST_SCORE_DATE = "BEST_SCORE_DATE";
	/**
	 * Grows by one on each NewTest and returns to zero in ClearData.
	 */
	public final static String TESTING_MODE_ATTEMPTS = "TESTING_MODE_ATTEMPTS";

	/**
	 * Opened on first use by getScoreProgress and kept, bound to whichever Context was set at that
	 * moment.
	 */
	private static SharedPreferences scoreProgress;
	private static final String SCORE_PROGESS_NAME = "ScoreProgress";
	/**
	 * Adapter shared by all static methods; most create it on demand, but
	 * clearCurrentScoreDatabase, the two critical-fail readers and ClearData use it without that
	 * check, so a creating method must run first.
	 */
	private static ScoreTableSQLAdapter myNodeScoresDB;

	/**
	 * Shared Context, replaced by the constructor, setContext and NewTest; getScoreProgress and
	 * most lazy adapter creations depend on it.
	 */
	private static Context con;
	/**
	 * Name of a string resource that SubmitHighScoreTask resolves to choose the score table sent
	 * with a submission.
	 */
	private static String scoreTablePath;

	/**
	 * The first call needs con to be set already; later calls return the cached file.
	 */
	public static SharedPreferences getScoreProgress() {
		if (scoreProgress == null) {
			scoreProgress = con.getSharedPreferences(SCORE_PROGESS_NAME, Context.MODE_PRIVATE);
		}
		return scoreProgress;
	}

	public ScoreUtil(Context c) {
		con = c;
		// regardless of isLMS status, need string to target score reporting server
		determineStringResourcePaths();
	}

	/**
	 * Picks between a per-package resource name and the shared name score_table, depending on
	 * Global.projectName.
	 */
	private void determineStringResourcePaths() {
		if (Global.projectName != "") {
			scoreTablePath = "score_table_" + Global.packageName;
		} else {
			scoreTablePath = "score_table";
		}
	}

	/**
	 * At any testing-mode index other than zero, the call only ensures the adapter exists.
	 */
	public static void UpdateScore(List<xmlNode> _nodes, int totalScore, Context c) {
		// start a new test only at the first testing mode index
		if (myNodeScoresDB == null) {
			myNodeScoresDB = new ScoreTableSQLAdapter(c, "Scores", null, 3);
		}
		if (homepageProgressUtil.getInt("TESTING_MODE_CURRENT_INDEX_INT/" + Global.packageName + "/"
				+ GroupModeUserPreferencesUtil.getUsernameString()) == 0) {
			NewTest(_nodes, totalScore, c);
		}
	}

	public static String GetcurrentTestTotalTime() {
		if (myNodeScoresDB == null) {
			myNodeScoresDB = new ScoreTableSQLAdapter(con, "Scores", null, 3);
		}
		long startTime = getInt(CURRENT_SCORE_TIME_MILI);

		return GetTimeString(startTime);

	}

	public static String GetBestTestTotalTime() {
		if (myNodeScoresDB == null) {
			myNodeScoresDB = new ScoreTableSQLAdapter(con, "Scores", null, 3);
		}
		long startTime = getInt(BEST_SCORE_TIME_MILI);

		return GetTimeString(startTime);

	}

	/**
	 * Splits milliseconds into whole minutes and leftover seconds and drops the remaining
	 * milliseconds. For example, 125,400 ms is 125 s, which gives "02:05". Minutes are not wrapped
	 * into hours, so 3,700,000 ms gives "61:40".
	 */
	public static String GetTimeString(long _startTime) {
		String timeString = "";

		int totalSeconds = 0;
		int totalMinutes = 0;

		totalSeconds = (int) ((_startTime / 1000L) % 60);
		totalMinutes = (int) ((_startTime / 1000L) / 60);
		timeString = String.format(Locale.US, "%02d:%02d", totalMinutes, totalSeconds);

		return timeString;
	}

	/**
	 * ClearCurrent resets the summary values, pass flags and times before SetStartTime stamps the
	 * new start. Rows are built only while HAS_BUILT_DB is false, so later calls reuse the
	 * existing rows.
	 */
	public static void NewTest(List<xmlNode> _nodes, int totalScore, Context c) {
		con = c;

		if (myNodeScoresDB == null) {
			myNodeScoresDB = new ScoreTableSQLAdapter(c, "Scores", null, 3);
		}
		ClearCurrent();
		SetStartTime();

		if (!getBool(HAS_BUILT_DB)) {
			// Sorting also renames the caller's nodes by appending their list position, so row
			// names carry a suffix such as " - 4".
			List<xmlNode> sortedNodes = SortNodesByScoreDisplayOrder(_nodes);

			int i = 1;
			int nodeCount = 0;
			// The sorted list holds only named nodes, so each iteration takes the named branch.
			// TOTAL_SCORE_NODE_COUNT therefore equals the number of rows added, and it becomes the
			// denominator for the percentages.
			for (xmlNode node : sortedNodes) {

				// for each node that it has a name field
				String myName = "Step " + i;
				if (node.myAttributes.containsKey("name")) {
					myName = node.myAttributes.get("name");
					nodeCount += 1;
				}
				boolean tempCritical = false;
				if (node.myAttributes.containsKey("critical")) {
					tempCritical = Boolean.parseBoolean(node.myAttributes.get("critical"));
				}
				
				// Uses the same key shape as ActivityPassed, ActivityFailed and ClearTime, so
				// their lookups match only rows of the current user and module.
				myNodeScoresDB.AddRow(myName + ": " + "User " + GroupModeUserPreferencesUtil.getUsernameString() + "; Module: " + Global.packageName, tempCritical);
				i += 1;
			}

			// Written only after every row is added; the next NewTest for this user and module
			// skips the build.
			setBool(HAS_BUILT_DB, true);
			setInt(TOTAL_SCORE_NODE_COUNT, nodeCount);
		}

		// increment by one for every new test
		setInt(TESTING_MODE_ATTEMPTS, getInt(TESTING_MODE_ATTEMPTS) + 1);

		Log.d("WelnetecScoreDatabase", myNodeScoresDB.toString());

	}

	/**
	 * Keeps only named nodes and rewrites each name in place to "name - index", taking the index
	 * from indexOf on the original list. It then sorts by xmlNode's natural ordering. For example,
	 * "Intubate" at position 4 becomes "Intubate - 4", and a second call on the same nodes appends
	 * another suffix.
	 */
	private static ArrayList<xmlNode> SortNodesByScoreDisplayOrder(List<xmlNode> _nodes) {
		ArrayList<xmlNode> sortedNodes = new ArrayList<xmlNode>();
		for (xmlNode node : _nodes) {
			if (node.myAttributes.containsKey("name")) {
				// suffix the name with the node's position in the original list
				sortedNodes.add(node);
				sortedNodes.get(sortedNodes.size() - 1).myAttributes.put("name",
						node.myAttributes.get("name") + " - " + _nodes.indexOf(node));
			}
		}
		Collections.sort(sortedNodes);
		return sortedNodes;
	}

	/**
	 * Filters the adapter's current map to the current user and module and keeps the map's order.
	 */
	public static ArrayList<String> getScoreNodeNames() {
		if (myNodeScoresDB == null) {
			myNodeScoresDB = new ScoreTableSQLAdapter(con, "Scores", null, 3);
		}
		LinkedHashMap<String, Boolean> currentScores = myNodeScoresDB.getCurrentScoreHashMap();
		ArrayList<String> myNames = new ArrayList<String>();
		String userModule = ": " + "User " + GroupModeUserPreferencesUtil.getUsernameString() + "; Module: " + Global.packageName;
		for (Map.Entry<String, Boolean> entry : currentScores.entrySet()) {
			if (entry.getKey().contains(userModule)) {
				// This keeps the text before the last '-' ahead of the user and module part, dropping
				// the position suffix added when rows were built. For example, "Intubate - 4: User U;
				// Module: M" yields "Intubate ".
				myNames.add(entry.getKey().substring(0, entry.getKey().lastIndexOf("-", entry.getKey().lastIndexOf(userModule))));
				
			}
		}

		return myNames;
	}

	public static ArrayList<Boolean> getScoreNodePassingCurrent() {
		if (myNodeScoresDB == null) {
			myNodeScoresDB = new ScoreTableSQLAdapter(con, "Scores", null, 3);
		}
		LinkedHashMap<String, Boolean> currentScores = myNodeScoresDB.getCurrentScoreHashMap();
		return getScoreNodePassing(currentScores);
	}

	public static ArrayList<Boolean> getScoreNodePassingBest() {
		if (myNodeScoresDB == null) {
			myNodeScoresDB = new ScoreTableSQLAdapter(con, "Scores", null, 3);
		}
		LinkedHashMap<String, Boolean> bestScores = myNodeScoresDB.getBestScoreHashMap();
		return getScoreNodePassing(bestScores);
	}

	/**
	 * Copies the values in iteration order; an empty map gives an empty list.
	 */
	public static ArrayList<Boolean> getScoreNodePassing(LinkedHashMap<String, Boolean> scores) {
		if (myNodeScoresDB == null) {
			myNodeScoresDB = new ScoreTableSQLAdapter(con, "Scores", null, 3);
		}
		ArrayList<Boolean> myPassing = new ArrayList<Boolean>();
		for (Map.Entry<String, Boolean> entry : scores.entrySet()) {
			myPassing.add(entry.getValue());
		}
		return myPassing;

	}

	/**
	 * updateCurrentScores runs first so both percentages come fresh from the tables; it also
	 * creates the adapter that is used directly below.
	 */
	public static void FinishTestScore() {
		// finish test
		// compare to best score

		updateCurrentScores();

		int currentPct = getInt(CURRENT_SCORE_PCT);
		int bestPct = getInt(BEST_SCORE_PCT);

		// The first finished attempt seeds an empty best table, so later comparisons have a best
		// to keep or replace.
		if (myNodeScoresDB.getBestScoreHashMap().isEmpty()) {
			myNodeScoresDB.copyCurrentToBest();
		}

		// only update best if current is higher

		if (currentPct > bestPct) {
			// with no best score yet, current always becomes best
			if (bestPct > 0) {
				// if current does not have a critical fail, or best has one too
				if (!getBool(CURRENT_SCORE_HAS_CRITICAL_FAIL) || getBool(BEST_SCORE_HAS_CRITICAL_FAIL)) {
					// For example, a current 90 without a critical fail replaces a best 80 that
					// had one. A best 80 without a critical fail is kept when the current 90 has
					// one.
					myNodeScoresDB.copyCurrentToBest();
					// Keeps the best flag in step with the attempt now stored as best.
					setBool(BEST_SCORE_HAS_CRITICAL_FAIL, getBool(CURRENT_SCORE_HAS_CRITICAL_FAIL));
				}
			} else {
				myNodeScoresDB.copyCurrentToBest();
				setBool(BEST_SCORE_HAS_CRITICAL_FAIL, getBool(CURRENT_SCORE_HAS_CRITICAL_FAIL));
			}
		}
		// if they are equal, also check to see time to finish
		else if (currentPct == bestPct) {
			// overwrite if current has no critical fail and was not slower
			if (!getBool(ScoreUtil.CURRENT_SCORE_HAS_CRITICAL_FAIL)) {
				// At equal percentages, a clean attempt wins on time and ties go to the newer
				// attempt: 03:10 replaces a best of either 03:10 or 03:20.
				if (getInt(CURRENT_SCORE_TIME_MILI) <= getInt(BEST_SCORE_TIME_MILI)) {
					myNodeScoresDB.copyCurrentToBest();
					setBool(BEST_SCORE_HAS_CRITICAL_FAIL, getBool(CURRENT_SCORE_HAS_CRITICAL_FAIL));
				}
			} else {// if both have critical fails and the time was faster
				// An attempt with a critical fail replaces an equal best only if the best also had
				// one and the current time is strictly shorter.
				if (getBool(CURRENT_SCORE_HAS_CRITICAL_FAIL) && getBool(ScoreUtil.BEST_SCORE_HAS_CRITICAL_FAIL) && getInt(CURRENT_SCORE_TIME_MILI) < getInt(BEST_SCORE_TIME_MILI)) {
					myNodeScoresDB.copyCurrentToBest();
					setBool(BEST_SCORE_HAS_CRITICAL_FAIL, getBool(CURRENT_SCORE_HAS_CRITICAL_FAIL));
				}
			}
		}

		// A perfect score also replaces the best on a strictly shorter time, clears the current
		// critical-fail flag, and records a perfect completion in homepage progress for this user
		// and module.
		if (currentPct == 100) {

			if (getInt(ScoreUtil.CURRENT_SCORE_TIME_MILI) < getInt(ScoreUtil.BEST_SCORE_TIME_MILI)) {
				myNodeScoresDB.copyCurrentToBest();
			}
			setBool(CURRENT_SCORE_HAS_CRITICAL_FAIL, false);
			homepageProgressUtil.setBool("TESTING_MODE_COMPLETED_PERFECT_BOOL/" + Global.packageName + "/"
					+ GroupModeUserPreferencesUtil.getUsernameString(),
					true);
		}
	}

	/**
	 * Clear the database to start over
	 */
	public static void clearCurrentScoreDatabase() {
		// Requires the adapter to exist already.
		myNodeScoresDB.deleteCurrentTable();
	}

	/**
	 * Does nothing when no adapter has been created yet.
	 */
	public static void PauseTest() {

		if (myNodeScoresDB != null) {
			myNodeScoresDB.setPauseTime();
		}
	}

	/**
	 * Marks the current-table row as passed with 1. nodeName must equal the row name as built,
	 * including its position suffix.
	 */
	public static void ActivityPassed(String nodeName) {
		if (myNodeScoresDB == null) {
			myNodeScoresDB = new ScoreTableSQLAdapter(con, "Scores", null, 3);
		}
		myNodeScoresDB.setCurrentTableNodePassFailbyName(nodeName + ": " + "User " + GroupModeUserPreferencesUtil.getUsernameString() + "; Module: " + Global.packageName, 1);

	}

	/**
	 * Same lookup as ActivityPassed, storing 0 for failed.
	 */
	public static void ActivityFailed(String nodeName) {
		if (myNodeScoresDB == null) {
			myNodeScoresDB = new ScoreTableSQLAdapter(con, "Scores", null, 3);
		}
		myNodeScoresDB.setCurrentTableNodePassFailbyName(nodeName + ": " + "User " + GroupModeUserPreferencesUtil.getUsernameString() + "; Module: " + Global.packageName, 0);
	}

	public static void ClearTime(String nodeName) {
		if (myNodeScoresDB == null) {
			myNodeScoresDB = new ScoreTableSQLAdapter(con, "Scores", null, 3);
		}
		myNodeScoresDB.setCurrentTableNodeClearTimeByName(nodeName + ": " + "User " + GroupModeUserPreferencesUtil.getUsernameString() + "; Module: " + Global.packageName);
	}

	/**
	 * Marks every passed entry of the current table as failed and clears
	 * the time of every entry, for a new attempt.
	 */
	public static void ClearCurrentDBPassFailTime() {
		if (myNodeScoresDB == null) {
			myNodeScoresDB = new ScoreTableSQLAdapter(con, "Scores", null, 3);
		}
		LinkedHashMap<String, Boolean> myNodeScore = myNodeScoresDB.getCurrentScoreHashMap();
		for (Map.Entry<String, Boolean> entry : myNodeScore.entrySet()) {
			if (entry.getValue()) {
				myNodeScoresDB.setCurrentTableNodePassFailbyName(entry.getKey(), 0);
			}
			myNodeScoresDB.setCurrentTableNodeClearTimeByName(entry.getKey());
		}
	}

	/**
	 * The percentage is passed rows over TOTAL_SCORE_NODE_COUNT, rounded: 7 of 9 is 77.78, stored
	 * as 78. With a count of 0 nothing is stored, which avoids dividing by zero and leaves earlier
	 * values in place.
	 */
	public static void updateCurrentScores() {

		int currentScore = GetCurrentScoreFromDB();
		int bestScore = GetBestScoreFromDB();

		int totalPoints = getInt(TOTAL_SCORE_NODE_COUNT);

		if (totalPoints != 0) { // only proceed if there is a total score
			// current
			Log.d("ScoreUtil", "Current score percent: " + currentScore / totalPoints * 100);
			// The float casts keep the fraction; with integer division, 7/9 would be 0.
			setInt(CURRENT_SCORE_PCT, Math.round(((float) currentScore / (float) totalPoints) * 100));

			// Refreshes the critical-fail flags and mm:ss times together with the percentages, so
			// FinishTestScore reads one consistent set.
			setBool(CURRENT_SCORE_HAS_CRITICAL_FAIL, GetCurrentCriticalFailFromDB());
			// time
			setString(CURRENT_SCORE_TIME, GetcurrentTestTotalTime());

			// best
			Log.d("ScoreUtil", "Best score percent: " + bestScore / totalPoints * 100);

			setInt(BEST_SCORE_PCT, Math.round(((float) bestScore / (float) totalPoints) * 100));

			setBool(BEST_SCORE_HAS_CRITICAL_FAIL, GetBestCriticalFailFromDB());
			// time
			setString(BEST_SCORE_TIME, GetBestTestTotalTime());

		}

	}

	/**
	 * Counts the passed entries of the current table
	 */
	private static int GetCurrentScoreFromDB() {
		if (myNodeScoresDB == null) {
			myNodeScoresDB = new ScoreTableSQLAdapter(con, "Scores", null, 3);
		}
		LinkedHashMap<String, Boolean> myNodeScore = myNodeScoresDB.getCurrentScoreHashMap();

		ArrayList<String> passedNames = new ArrayList<String>();

		// to get count of non repeated
		// if contains, update, if not add
		for (Map.Entry<String, Boolean> entry : myNodeScore.entrySet()) {
			Log.d("ScoreUtil", "Current score DB entry: " + entry);
			Log.d("ScoreUtil", "Current score DB entry key: " + entry.getKey());
			Log.d("ScoreUtil", "Current score DB entry value: " + entry.getValue());
			// Map keys are unique, so the result is the number of keys whose value is true.
			if (passedNames.contains(entry.getKey())) {
				if (!entry.getValue()) {
					passedNames.remove(entry.getKey());
				}
			} else {
				if (entry.getValue()) {
					passedNames.add(entry.getKey());
				}
			}
		}
		return passedNames.size();
	}

	/**
	 * Same count as GetCurrentScoreFromDB, taken over the best table without logging.
	 */
	private static int GetBestScoreFromDB() {
		if (myNodeScoresDB == null) {
			myNodeScoresDB = new ScoreTableSQLAdapter(con, "Scores", null, 3);
		}
		LinkedHashMap<String, Boolean> myNodeScore = myNodeScoresDB.getBestScoreHashMap();
		ArrayList<String> passedNames = new ArrayList<String>();

		// to get count of non repeated
		// if contains, update, if not add
		for (Map.Entry<String, Boolean> entry : myNodeScore.entrySet()) {
			if (passedNames.contains(entry.getKey())) {
				if (!entry.getValue()) {
					passedNames.remove(entry.getKey());
				}
			} else {
				if (entry.getValue()) {
					passedNames.add(entry.getKey());
				}
			}
		}

		return passedNames.size();
	}

	/**
	 * Return true if any nodes failed and marked critical for current score
	 */
	private static boolean GetCurrentCriticalFailFromDB() {
		return myNodeScoresDB.currentHasCriticalFail();
	}

	private static boolean GetBestCriticalFailFromDB() {
		return myNodeScoresDB.bestHasCriticalFail();
	}

	/**
	 * Fetches the high-score listing with a blocking GET on the calling thread, naming the table
	 * through Global.getCertificateData, and joins the response lines with the system line
	 * separator.
	 */
	public static String GetHighScoresString() {
		BufferedReader contentReader = null;
		String page = "";
		HttpClient client = new DefaultHttpClient();
		try {
			HttpGet request = new HttpGet();
			URI myURI = new URI("http://scores.example/darpa/DarpaHighScores.php?db=" + Global.getCertificateData("scoreTable"));
			request.setURI(myURI);
			HttpResponse response = client.execute(request);

			contentReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			StringBuffer stringBuffer = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = contentReader.readLine()) != null) {
				stringBuffer.append(line + NL);
			}
			contentReader.close();

			page = stringBuffer.toString();
			System.out.println(page);
		} catch (IOException ex) {
			// On an I/O or URI error, page stays empty and the method returns "".
			ex.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} finally {
			try {
				if (contentReader != null)
					contentReader.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			// The reader is closed even after a failure, and the client's connection manager is
			// always shut down.
			client.getConnectionManager().shutdown();
		}
		String strippedLastIndexChars = "";
		// Any response longer than five characters loses its last two; for example, a 20-character
		// page returns its first 18. Shorter responses give "".
		if (page.length() > 5) {
			strippedLastIndexChars = page.substring(0, page.length() - 2);
		}

		return strippedLastIndexChars;
	}

	public static void CompareCurrentToBest() {
	}

	/**
	 * Removes the name attribute from the node at index and from each later node whose name
	 * matches it, ignoring case, so those nodes stop counting as scorable. Earlier nodes are left
	 * unchanged. Both sides carry the same suffix, so in effect the bare names are compared.
	 */
	public static void UpdateFailedNodes(List<xmlNode> _nodes, int index) {
		// get the name of the node at the given position

		String myName = _nodes.get(index).myAttributes.get("name") + ": " + "User " + GroupModeUserPreferencesUtil.getUsernameString() + "; Module: " + Global.packageName;

		for (int i = index; i < _nodes.size(); i++) {
			// each time it finds a node with name, get its full name
			if (_nodes.get(i).myAttributes.containsKey("name")) {
				String scorableName = _nodes.get(i).myAttributes.get("name") + ": " + "User " + GroupModeUserPreferencesUtil.getUsernameString() + "; Module: " + Global.packageName;
				// compare to Name
				if (scorableName.equalsIgnoreCase(myName)) {
					// remove it from list if it matches
					_nodes.get(i).myAttributes.remove("name");
				}
			}
		}
	}

	/**
	 * Runs the submission on an AsyncTask, off the calling thread; no outcome is reported back.
	 */
	public static void SubmitHighScoreToDB(String Name) {
		SubmitHighScoreTask highScoreTask = new SubmitHighScoreTask();
		highScoreTask.execute(Name);

	}

	private static class SubmitHighScoreTask extends AsyncTask<String, String, String> {
		String result = "";
		String Name = "";

		@Override
		protected String doInBackground(String... urls) {
			int score = getInt(BEST_SCORE_PCT);
			String time = getString(BEST_SCORE_TIME);
			// A missing or "NA" time is sent as "10:00", and a missing or "NA" date as today's
			// date in month/day/year form. Time.month counts from zero, hence the +1.
			if (time.equalsIgnoreCase("") || time.equalsIgnoreCase("NA")) {
				time = "10:00";
			}
			String date = getString(BEST_SCORE_DATE);
			if (date.equalsIgnoreCase("") || date.equalsIgnoreCase("NA")) {
				Time now = new Time();
				now.setToNow();
				date = (now.month + 1) + "/" + now.monthDay + "/" + now.year;
			}
			HttpClient client = new DefaultHttpClient();
			try {
				HttpGet request = new HttpGet();
				// URL-encoding as UTF-8 keeps spaces, colons and slashes intact in the query
				// string.
				Name = URLEncoder.encode(urls[0], "UTF-8");
				time = URLEncoder.encode(time, "UTF-8");
				date = URLEncoder.encode(date, "UTF-8");
				// getIdentifier looks up the resource named by scoreTablePath in this app's
				// package; if none exists it returns 0, and getString then throws.
				URI myURI = new URI("http://scores.example/darpa/submitScore.php?db=" + ScoreUtil.con.getString(ScoreUtil.con.getResources().getIdentifier(scoreTablePath, "string", ScoreUtil.con.getPackageName()))
						+ "&name=" + Name + "&score=" + score + "&time=" + time + "&date=" + date);
				request.setURI(myURI);
				client.execute(request);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
		}

	}

	/*
	 * Parse primitive data types
	 */
	public static String getBestScoreRow(String Name) {
		int score = getInt(BEST_SCORE_PCT);
		String time = getString(BEST_SCORE_TIME);
		
		String date = getString(BEST_SCORE_DATE);
		// Joins name, best percent, best time and best date with commas, e.g. "P,85,03:20,NA".
		String myRow = Name + "," + score + "," + time + "," + date;
		
		return myRow;
	}

	/**
	 * Missing keys read as 0 here, and as 0f, false, the given default or "" in the other getters.
	 */
	public static int getInt(String data) {
		int myInt = getScoreProgress().getInt(data + ": " + "User " + GroupModeUserPreferencesUtil.getUsernameString() + "; Module: " + Global.packageName, 0);

		return myInt;
	}

	public static float getFloat(String data) {
		return getScoreProgress().getFloat(data + ": " + "User " + GroupModeUserPreferencesUtil.getUsernameString() + "; Module: " + Global.packageName, 0);
	}

	public static boolean getBool(String data) {
		return getScoreProgress().getBoolean(data + ": " + "User " + GroupModeUserPreferencesUtil.getUsernameString() + "; Module: " + Global.packageName, false);
	}

	public static boolean getBoolDefault(String data, boolean def) {
		return getScoreProgress().getBoolean(data + ": " + "User " + GroupModeUserPreferencesUtil.getUsernameString() + "; Module: " + Global.packageName, def);
	}

	public static void setBool(String data, boolean value) {
		SharedPreferences.Editor edit = getScoreProgress().edit();
		edit.putBoolean(data + ": " + "User " + GroupModeUserPreferencesUtil.getUsernameString() + "; Module: " + Global.packageName, value);
		// commit writes synchronously, so the value is stored before the call returns.
		edit.commit();
	}

	public static void setInt(String data, int value) {
		SharedPreferences.Editor edit = getScoreProgress().edit();
		edit.putInt(data + ": " + "User " + GroupModeUserPreferencesUtil.getUsernameString() + "; Module: " + Global.packageName, value);
		edit.commit();
	}

	public static void setFloat(String data, float value) {
		SharedPreferences.Editor edit = getScoreProgress().edit();
		edit.putFloat(data + ": " + "User " + GroupModeUserPreferencesUtil.getUsernameString() + "; Module: " + Global.packageName, value);
		edit.commit();
	}

	public static void setString(String data, String value) {
		SharedPreferences.Editor edit = getScoreProgress().edit();
		edit.putString(data + ": " + "User " + GroupModeUserPreferencesUtil.getUsernameString() + "; Module: " + Global.packageName, value);
		edit.commit();
	}

	public static String getString(String data) {
		return getScoreProgress().getString(data + ": " + "User " + GroupModeUserPreferencesUtil.getUsernameString() + "; Module: " + Global.packageName, "");
	}

	/**
	 * Replaces the shared Context without reopening an already cached preferences file.
	 */
	public static void setContext(Context c) {
		con = c;
	}

	/**
	 * Marks the current attempt as failing, with critical fail true and time "NA", until
	 * updateCurrentScores recomputes it, then resets the table's pass flags and times.
	 */
	public static void ClearCurrent() {
		setInt(CURRENT_SCORE_PCT, 0);
		setString(CURRENT_SCORE_TIME, "NA");

		setBool(CURRENT_SCORE_HAS_CRITICAL_FAIL, true);

		setInt(CURRENT_SCORE_TIME_MILI, 0);

		ClearCurrentDBPassFailTime();
	}

	public static void SetStartTime() {
		if (myNodeScoresDB == null) {
			myNodeScoresDB = new ScoreTableSQLAdapter(con, "Scores", null, 3);
		}
		myNodeScoresDB.setStartTime();

	}

	/**
	 * Resets the best summary values the way ClearCurrent resets the current ones; the best table
	 * itself is left as it is.
	 */
	public static void ClearBest() {
		setInt(BEST_SCORE_PCT, 0);
		setString(BEST_SCORE_DATE, "NA");
		setString(BEST_SCORE_TIME, "NA");

		setBool(BEST_SCORE_HAS_CRITICAL_FAIL, true);

		setInt(BEST_SCORE_TIME_MILI, 0);
	}

	/**
	 * Resets summaries, both tables, HAS_BUILT_DB and the attempt count for this user and module,
	 * so the next NewTest rebuilds the rows. The adapter is dropped and recreated on next use, but
	 * it must exist when this runs.
	 */
	public static void ClearData() {
		ClearCurrent();
		ClearBest();
		myNodeScoresDB.ClearTables();
		myNodeScoresDB = null;

		setBool(HAS_BUILT_DB, false);
		setInt(TESTING_MODE_ATTEMPTS, 0);

	}

}
