/*
 * Walks the credit survey: the basic data page, the EMT page, two multiple-choice tables and the
 * free response page. Each page is advanced by clicking next and reading the intent it started,
 * whose extras carry the answers so far to the next page. A page that refuses to move on shows a
 * dialog and starts nothing. One test runs the whole chain from the home's credit button against a
 * StubServer kept in a temporary folder and reads the stub's private fields to check what it
 * stored. Another stops the stub to check the failure dialog. setUp clears SurveyData's static
 * store before each test.
 */
package com.welnetec.archielesson.view.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.billing.billingUtil;
import com.welnetec.archielesson.util.billing.expansionHomepage;
import com.welnetec.archielesson.view.homepage.HomeModule;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest {
	@Rule
	public TemporaryFolder stubData = new TemporaryFolder();

	/**
	 * The message the missing-answer dialog must show on every page that checks answers.
	 */
	private static final String MISSING = "You must answer all the questions in this section before moving on";

	@Before
	public void setUp() throws Exception {
		// the store is static and would outlive each test's Application
		Field store = SurveyData.class.getDeclaredField("userDataStore");
		store.setAccessible(true);
		store.set(null, null);
	}

	private static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns "" when no dialog has appeared yet, so comparisons and startsWith checks fail
		// plainly instead of throwing NullPointerException.
		return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
	}

	private static <T extends Activity> T open(Class<T> page, Intent intent) {
		return Robolectric.buildActivity(page, intent).setup().get();
	}

	/**
	 * Clicks next and runs pending main-looper tasks. It returns the started intent, or null when
	 * the page stayed. getNextStartedActivity removes the intent from the queue, so each start can
	 * be read only once.
	 */
	private static Intent next(Activity page) {
		page.findViewById(R.id.survey_next).performClick();
		ShadowLooper.idleMainLooper();
		return shadowOf(page).getNextStartedActivity();
	}

	private static void type(Activity page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	private static String text(Activity page, int id) {
		return ((EditText) page.findViewById(id)).getText().toString();
	}

	/**
	 * Parallel to JANE: BASIC[i] receives JANE[i]. Both have eleven entries with the employer
	 * last, so basicPage(intent, 10) leaves only the employer empty.
	 */
	private static final int[] BASIC = {R.id.FirstNameText, R.id.MiddleNameText, R.id.LastNameText, R.id.emailText,
			R.id.phoneText, R.id.addressText, R.id.addressLine2Text, R.id.cityText, R.id.stateText, R.id.zipText,
			R.id.employerText};
	private static final String[] JANE = {"Jane", "Q", "Doe", "jane@lessons.example", "555-0100", "1 Main St", "Apt 2",
			"Springfield", "IL", "62701", "County EMS"};

	private static SurveyBasicData basicPage(Intent intent, int fields) {
		SurveyBasicData basic = open(SurveyBasicData.class, intent);
		for (int i = 0; i < fields; i++) {
			type(basic, BASIC[i], JANE[i]);
		}
		return basic;
	}

	private static SurveyEMTData emtPage(Intent intent) {
		// Selection index 2 is set and the looper run so the spinner's selection handling
		// completes before the date is set. The picker's month argument is zero-based.
		SurveyEMTData emt = open(SurveyEMTData.class, intent);
		((Spinner) emt.findViewById(R.id.emt_typesSpinner)).setSelection(2);
		ShadowLooper.idleMainLooper();
		((DatePicker) emt.findViewById(R.id.datePicker1)).updateDate(2014, 2, 5);
		return emt;
	}

	@Test
	public void missingAnswersAreToldAndWhatWasTypedComesBack() {
		SurveyBasicData basic = basicPage(new Intent(), 10); // all but the employer
		assertNull(next(basic));
		assertEquals(MISSING, message());
		type(basic, R.id.employerText, "County EMS");
		Intent toEmt = next(basic);
		String[] userData = toEmt.getStringArrayExtra("userData");
		// Eleven fields give ten strings because the two address lines are joined with a space
		// into index 5. That moves the employer from field 10 to index 9.
		assertEquals(10, userData.length);
		assertEquals("1 Main St Apt 2", userData[5]);
		assertEquals("County EMS", userData[9]);

		SurveyEMTData emt = emtPage(toEmt);
		assertNull(next(emt)); // neither an NREMT nor a state licence number
		assertEquals(MISSING, message());
		type(emt, R.id.EMTNumberText, "N-4711");
		Intent toTable = next(emt);
		String[] emtData = toTable.getStringArrayExtra("emtData");
		// Spinner position 2 is sent as "EMT-B".
		assertEquals("EMT-B", emtData[0]);
		assertEquals("N-4711", emtData[1]);
		// The picker was given month index 2, so the stored string carries the third month.
		assertTrue(emtData[2], emtData[2].startsWith("2014-03-0"));
		assertEquals(userData[0], toTable.getStringArrayExtra("userData")[0]);

		// back, then a second visit: both pages come back filled from USER_DATA_STORE
		emt.findViewById(R.id.survey_back).performClick();
		assertTrue(emt.isFinishing());
		// A new Intent with no extras still refills every field, so the values come from the store
		// and not from the intent.
		SurveyBasicData again = open(SurveyBasicData.class, new Intent());
		for (int i = 0; i < BASIC.length; i++) {
			assertEquals(JANE[i], text(again, BASIC[i]));
		}
		SurveyEMTData emtAgain = open(SurveyEMTData.class, toEmt);
		assertEquals(2, ((Spinner) emtAgain.findViewById(R.id.emt_typesSpinner)).getSelectedItemPosition());
		assertEquals("N-4711", text(emtAgain, R.id.EMTNumberText));
		DatePicker date = (DatePicker) emtAgain.findViewById(R.id.datePicker1);
		assertEquals(2014, date.getYear());
		assertEquals(2, date.getMonth());
		assertEquals(5, date.getDayOfMonth());
	}

	@Test
	public void submittedSurveyReachesTheCertificateServiceAndTheHomeRecordsTheCreditAndResends() throws Exception {
		StubServer server = StubServer.start(stubData.getRoot());
		Application app = HomeModule.reset();
		// Sets the testing-mode purchase flag in the billing preferences before the home opens.
		app.getSharedPreferences(billingUtil.PURCHASE_STORAGE_NAME, 0).edit().putBoolean(billingUtil.HAS_PURCHASED_TESTING_MODE, true).commit();
		HomeModule.testRun(app, true, true, true, true); // 100%
		// a module opened on its own (no project), whose strings carry no package suffix
		Intent homeIntent = HomeModule.loaderHome(HomeModule.install()).setClass(app, expansionHomepage.class).putExtra("project", "");
		ActivityController<expansionHomepage> controller = Robolectric.buildActivity(expansionHomepage.class, homeIntent).setup();
		ShadowLooper.idleMainLooper();
		// The home is paused and resumed once more before its started activities are read.
		controller.pause().resume();
		expansionHomepage home = controller.get();
		shadowOf(home).getNextStartedActivity(); // the logo intro
		home.findViewById(R.id.CreditButton).performClick();
		// Confirming the credit dialog starts the survey; its intent is kept to hand the survey's
		// result back to the home later.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent toSurvey = shadowOf(home).getNextStartedActivity();

		SurveyBasicData basic = basicPage(toSurvey, BASIC.length);
		Intent toEmt = next(basic);
		SurveyEMTData emt = emtPage(toEmt);
		// A state licence number and issuing state take the place of an NREMT number.
		type(emt, R.id.StateCertificationNoText, "L-99");
		type(emt, R.id.StateIssuedText, "IL");
		Intent toTable = next(emt);
		SurveyMCTable1 table = open(SurveyMCTable1.class, toTable);
		assertNull(next(table));
		ListView list = table.getListView();
		// Twelve questions sit after a header row, so question q is list position q + 1.
		// setSelection scrolls that row into view, and getChildAt subtracts the first visible
		// position. q % 3 == 0 picks radioButton3, otherwise radioButton2, giving the repeating
		// 3;2;2 in the first twelve values of surveyMCs.
		for (int question = 0; question < 12; question++) {
			list.setSelection(question + 1); // after the header
			ShadowLooper.idleMainLooper();
			list.getChildAt(question + 1 - list.getFirstVisiblePosition()).findViewById(question % 3 == 0 ? R.id.radioButton3 : R.id.radioButton2).performClick();
		}
		Intent toPart2 = next(table);
		SurveyMCTable2 part2 = open(SurveyMCTable2.class, toPart2);
		for (int id : new int[]{R.id.timeSpent2, R.id.howFind3, R.id.wouldRecommendYes}) {
			((RadioButton) part2.findViewById(id)).performClick();
		}
		assertNull(next(part2)); // the price is not answered
		((RadioButton) part2.findViewById(R.id.priceGroup2)).performClick();
		Intent toFree = next(part2);
		SurveyFreeResponse free = open(SurveyFreeResponse.class, toFree);
		type(free, R.id.editText1, "The drills");
		type(free, R.id.editText2, "More cases");
		type(free, R.id.editText3, "");
		// The last page starts no activity. Success shows up as the certificate dialog once the
		// stub has replied.
		assertNull(next(free));
		HomeModule.waitFor(() -> message().startsWith("A certificate for Jane Doe for the course Lesson_Loader"));
		assertTrue(message().endsWith("has been sent to jane@lessons.example."));
		Map<?, ?> users = (Map<?, ?>) stubState(server, "certUsers");
		Map<?, ?> surveys = (Map<?, ?>) stubState(server, "surveys");
		Object userId = null;
		// The stub keys users by id; the id is found by matching the email field.
		for (Map.Entry<?, ?> user : users.entrySet()) {
			if ("jane@lessons.example".equals(((Map<?, ?>) user.getValue()).get("email"))) userId = user.getKey();
		}
		assertEquals("EMT-B", ((Map<?, ?>) users.get(userId)).get("emtType"));
		// The survey checked is the last one stored for that user, so earlier submissions under
		// the same id do not affect it.
		Map<?, ?> survey = (Map<?, ?>) ((List<?>) surveys.get(userId)).get(((List<?>) surveys.get(userId)).size() - 1);
		assertEquals("3;2;2;3;2;2;3;2;2;3;2;2;1;2;0;1", survey.get("surveyMCs"));
		assertEquals("The drills;;More cases;;;", survey.get("surveyFreeResponse"));

		// OK on the reply unwinds the chain: result 4 reaches the home
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Activity[] pages = {basic, emt, table, part2, free};
		Intent[] starts = {toEmt, toTable, toPart2, toFree};
		// Unwinds from the free response page back to the basic page. Page i+1 must be finishing,
		// and its result code and intent are delivered to page i along with starts[i], the intent
		// page i used to start it.
		for (int i = pages.length - 2; i >= 0; i--) {
			assertTrue(pages[i + 1].isFinishing());
			shadowOf(pages[i]).receiveResult(starts[i], shadowOf(pages[i + 1]).getResultCode(), shadowOf(pages[i + 1]).getResultIntent());
		}
		assertEquals(4, shadowOf(basic).getResultCode());
		// The home gets result 4 for the survey request, then shows the inbox message and stores
		// the credit flag under a key suffixed with HomeModule.KEY.
		shadowOf(home).receiveResult(toSurvey, 4, shadowOf(basic).getResultIntent());
		assertTrue(message().startsWith("Your certification for course credit should be in your email inbox."));
		assertTrue(homepageProgressUtil.getBool("HAS_RECIEVED_CREDIT_HOURS" + HomeModule.KEY));

		// the credit button now offers to resend, which asks the certificate service again
		int issued = ((List<?>) stubState(server, "certificates")).size();
		home.findViewById(R.id.CreditButton).performClick();
		assertTrue(message().startsWith("It appears you have already submitted your class credit request"));
		final AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits until a new dialog has replaced the resend prompt, then expects one more
		// certificate.
		HomeModule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt);
		assertTrue(message().startsWith("A certificate for Jane Doe for the course Lesson_Loader"));
		assertEquals(issued + 1, ((List<?>) stubState(server, "certificates")).size());
	}

	@Test
	public void aSurveyWhoseUserCannotBeSavedSaysSoAndStaysOpen() throws Exception {
		// Builds the free response page's intent directly, with the ten-entry user data as the
		// basic page produces it, and skips the earlier pages.
		Intent toFree = new Intent().putExtra("userData", new String[]{"Jane", "Q", "Doe", "jane@lessons.example", "555-0100",
				"1 Main St", "Springfield", "IL", "62701", "County EMS"}).putExtra("emtData", new String[]{"EMT-B", "N-4711", "2014-03-05", "", "", ""})
				.putExtra("survey1Answers", new int[12]).putExtra("survey2Answers", new int[4]);
		SurveyFreeResponse free = open(SurveyFreeResponse.class, toFree);
		type(free, R.id.editText1, "The drills");
		// Starting and at once stopping the stub leaves nothing to answer the page's request. The
		// finally block starts it again even when an assertion fails.
		StubServer.start(stubData.getRoot()).stop(); // the certificate service cannot be reached
		try {
			assertNull(next(free));
			// Polls until the progress dialog has been replaced by the outcome dialog.
			HomeModule.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		} finally {
			StubServer.start(stubData.getRoot());
		}
		assertEquals("User information could not be saved. Please try again.", message());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(free.isFinishing());
		// After OK on the failure dialog the page stays open and its result is not RESULT_OK.
		assertNotEquals(Activity.RESULT_OK, shadowOf(free).getResultCode());
	}

	/** The stub server's in-memory backend state (it has no reading endpoint for it). */
	private static Object stubState(StubServer server, String name) throws Exception {
		// Reads a private field of the stub by name and throws NoSuchFieldException if no field
		// has that name.
		Field f = StubServer.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(server);
	}
}
