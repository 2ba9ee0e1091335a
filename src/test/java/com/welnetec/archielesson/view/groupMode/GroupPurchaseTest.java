/*
 * Robolectric tests of buying a group. Setup starts the stub server, clicks from the launcher to
 * the purchase page, builds the page visible through a controller so tests can drive its
 * lifecycle, and fills in the group name and buyer email. TestPurchases stands in for billing: pay
 * marks a product as bought, and clear undoes this after each test. Unpaid purchases must start no
 * activity and send no group request, while a paid one creates the group on the stub and leads
 * through registration and login to the administration page.
 */
package com.welnetec.archielesson.view.groupMode;

import static com.welnetec.archielesson.view.groupMode.GroupFlow.nextStarted;
import static com.welnetec.archielesson.view.groupMode.GroupFlow.type;
import static com.welnetec.archielesson.view.groupMode.GroupFlow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.billing.TestPurchases;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GroupPurchaseTest {
	/**
	 * Product that TestPurchases.pay marks as bought; the group created with it has one user.
	 */
	private static final String ONE_USER_SUBSCRIPTION = "com.welnetec.medrills.loader.1user.12month";

	@Rule
	public TemporaryFolder stubData = new TemporaryFolder();

	private AdminLaunchPageActivity launcher;
	private Intent purchaseIntent;
	private ActivityController<AdminPurchaseActivity> page;
	private AdminPurchaseActivity purchase;
	/**
	 * Field initialisers run for each new test instance, so every test buys with its own email.
	 */
	private final String admin = GroupFlow.uniqueEmail("buyer");

	@Before
	public void fillThePurchasePage() {
		StubServer.start(stubData.getRoot());
		launcher = Robolectric.buildActivity(AdminLaunchPageActivity.class).setup().get();
		launcher.findViewById(R.id.adminHomepagePurchaseButton).performClick();
		purchaseIntent = shadowOf(launcher).getNextStartedActivity();
		page = Robolectric.buildActivity(AdminPurchaseActivity.class, purchaseIntent).setup().visible();
		purchase = page.get();
		type(purchase, R.id.group_name_text, "Engine 7");
		type(purchase, R.id.user_email_text, admin);
	}

	@After
	public void noPurchase() {
		TestPurchases.clear();
	}

	@Test
	public void unpaidPurchaseMakesNoGroup() {
		purchase.findViewById(R.id.purchase_buy_button).performClick();
		// Runs the work the click posted before checking that nothing was started.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(purchase).getNextStartedActivity());
		// no loading icon: the group request is never sent
		assertEquals(1, ((ViewGroup) purchase.findViewById(R.id.admin_purchase_center)).getChildCount());
	}

	// One purchase page is shown, and its Buy reaches the purchase flow, which the billing stand-in answers unpaid
	private void buyOnTheOnePageIsAnsweredUnpaid() {
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = purchase.findViewById(android.R.id.content);
		// Exactly one child under the content view shows a single purchase page, even after a
		// restart or a declined dialog.
		assertEquals(1, content.getChildCount());
		// The IABv3 log count is taken before the click, so get(logs) reads the first new entry;
		// if nothing is logged, it throws.
		int logs = ShadowLog.getLogsForTag("IABv3").size();
		content.findViewById(R.id.purchase_buy_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("IABv3").get(logs).msg.startsWith("Error occurred during purchase"));
	}

	@Test
	public void pageAnswersAfterARestartAndAfterNoToContinueRegistration() throws Exception {
		// A full stop and restart cycle before checking that Buy still reaches billing.
		page.pause().stop().start().resume();
		buyOnTheOnePageIsAnsweredUnpaid();

		TestPurchases.pay(ONE_USER_SUBSCRIPTION);
		purchase.findViewById(R.id.purchase_buy_button).performClick();
		Intent registrationIntent = nextStarted(purchase);
		// Cleared at once, so the later Buy is answered unpaid again.
		TestPurchases.clear();
		// Back from the registration page, then "No" to "Continue Registration?"
		page.pause().stop();
		// RESULT_CANCELED with no data is delivered while the page is stopped, as when the user
		// backs out of registration, and the page is then restarted.
		shadowOf(purchase).receiveResult(registrationIntent, Activity.RESULT_CANCELED, null);
		page.start().resume();
		// The negative button is the "No" answer to continuing registration.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		buyOnTheOnePageIsAnsweredUnpaid();
	}

	@Test
	public void paidPurchaseCreatesTheGroupAndSignsTheAdministratorIn() throws Exception {
		TestPurchases.pay(ONE_USER_SUBSCRIPTION);
		purchase.findViewById(R.id.purchase_buy_button).performClick();
		Intent registrationIntent = nextStarted(purchase);
		// The group id extra is an int, -1 if missing, turned to text for the stub lookup.
		String groupCode = String.valueOf(registrationIntent.getIntExtra("groupId", -1));
		// The reply has the form code;name;users;type, for example "1001;Engine 7;1;GeneralUser":
		// the name typed in setup and one user from the product.
		assertEquals(groupCode + ";Engine 7;1;GeneralUser", GroupFlow.post("groupForGroupCode.php", "groupCode", groupCode));

		AdminUserRegistrationActivity registration = Robolectric.buildActivity(AdminUserRegistrationActivity.class, registrationIntent).setup().get();
		type(registration, R.id.FirstNameText, "Ann");
		type(registration, R.id.MiddleNameText, "B");
		type(registration, R.id.LastNameText, "Cole");
		type(registration, R.id.emailText, admin);
		type(registration, R.id.passwordText, "buyerPass1");
		type(registration, R.id.phoneText, "555-0102");
		registration.findViewById(R.id.survey_next).performClick();
		// Registration's result is handed back by hand, which makes the purchase page post the
		// administrator's join.
		shadowOf(purchase).receiveResult(registrationIntent, shadowOf(registration).getResultCode(), shadowOf(registration).getResultIntent());

		waitUntil("the administrator's join is posted", purchase::isFinishing);
		// The purchase result returned to the launcher makes it start the login page, which signs
		// the buyer in as administrator.
		shadowOf(launcher).receiveResult(purchaseIntent, shadowOf(purchase).getResultCode(), shadowOf(purchase).getResultIntent());
		AdminGroupLoginActivity login = Robolectric.buildActivity(AdminGroupLoginActivity.class,
				shadowOf(launcher).getNextStartedActivity()).setup().get();
		Intent administration = nextStarted(login);
		assertEquals(AdministrationActivity.class.getName(), administration.getComponent().getClassName());
		assertEquals(admin, administration.getStringExtra("userID"));
		assertEquals(admin, GroupModeUserPreferencesUtil.getUsernameString());
	}
}
