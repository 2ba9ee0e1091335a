/*
 * Drives local accounts end to end through the screens' own click handlers. The home's sign-in
 * button starts LoginScreen, and its register button starts RegistrationScreen. Each result goes
 * back to the caller by passing that screen's result intent to the caller's shadow. The single
 * test keeps its state across every step, so the order matters: the account registered first is
 * signed in, has its password changed, and is finally read back from LoginSystemListView. answer()
 * reads and dismisses each notice and then pumps the main looper, so that whatever the dismissal
 * triggers has run before the next step.
 */
package com.welnetec.archielesson.view.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.loader.Loader_AppHomepage;
import com.welnetec.archielesson.util.LoginScreen;
import com.welnetec.archielesson.util.PasswordChangeScreen;
import com.welnetec.archielesson.util.RegistrationScreen;
import com.welnetec.archielesson.view.score.LoginSystemListView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LocalSignInTest {

	/**
	 * Casts without a check, so it throws ClassCastException if the id is not an EditText.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		// Works on buttons as well, because Button extends TextView; this is how the sign-in
		// button's label is read later.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Reads the alert now shown and presses its only button. */
	private static String answer() {
		// This is the latest alert recorded in the process, not only in one activity, so a stale
		// alert from an earlier step would be read if the expected one never appeared.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		// The dismissal is clicked before idling so that work it posts, such as finishing the
		// screen, has run before the caller goes on.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		return message;
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// The target class is checked first, so a wrong navigation fails here with both class
		// names instead of later as a missing view.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void registerSignInChangeThePasswordAndSignOut() throws Exception {
		// The returned application is used later as the context for intents that open screens
		// directly.
		Application app = HomeModule.reset();
		Loader_AppHomepage home = Robolectric.buildActivity(Loader_AppHomepage.class, HomeModule.loaderHome(HomeModule.install())).setup().get();
		shadowOf(home).getNextStartedActivity(); // the logo intro
		assertEquals("Sign in!", text(home, R.id.loggedUser));

		// While signed out, this button starts the sign-in screen; after sign-in the same button
		// signs out, as the end of the test shows.
		home.findViewById(R.id.adminLoginButton).performClick();
		// Kept because receiveResult has to be given the same intent the home started in order to
		// route the login result back.
		Intent signIn = shadowOf(home).getNextStartedActivity();
		LoginScreen login = start(LoginScreen.class, signIn);
		login.findViewById(R.id.adminRegisterButton).performClick();
		RegistrationScreen register = start(RegistrationScreen.class, shadowOf(login).getNextStartedActivity());

		// a password without an upper-case letter and a digit is refused
		type(register, R.id.adminUsernameEntryField, "medic");
		// weakpass has neither an upper-case letter nor a digit, so both rules appear in one
		// refusal.
		type(register, R.id.adminPasswordEntryField, "weakpass");
		type(register, R.id.passwordConfirmField, "weakpass");
		register.findViewById(R.id.registerAcceptButton).performClick();
		String refusal = answer();
		assertTrue(refusal.startsWith("Password not secure"));
		assertTrue(refusal.contains("Secure password must contain an uppercase letter."));
		assertTrue(refusal.contains("Secure password must contain a numeral."));
		// Medic2024 has an upper-case letter and digits, so it passes the same checks.
		type(register, R.id.adminPasswordEntryField, "Medic2024");
		type(register, R.id.passwordConfirmField, "Medic2024");
		register.findViewById(R.id.registerAcceptButton).performClick();
		assertEquals("Username medic successfully registered.", answer());
		// Nothing forwards this result to the login screen; the test simply goes on typing into
		// the login screen that is still open.
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

		// a wrong password is refused, the right one signs in
		type(login, R.id.adminUsernameEntryField, "medic");
		// One digit off the registered password, which causes the refusal.
		type(login, R.id.adminPasswordEntryField, "Medic2025");
		login.findViewById(R.id.adminLoginButton).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Username not found or password incorrect"));
		type(login, R.id.adminUsernameEntryField, "medic");
		type(login, R.id.adminPasswordEntryField, "Medic2024");
		login.findViewById(R.id.adminLoginButton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// Passes the login's result to the home the way onActivityResult would, so the home
		// updates its greeting and button label.
		shadowOf(home).receiveResult(signIn, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		assertEquals("Welcome, medic!", text(home, R.id.loggedUser));
		assertEquals("Logout", text(home, R.id.adminLoginButton));

		// a training pass brings the loader's home no rate or purchase prompt
		ShadowAlertDialog.reset();
		shadowOf(home).receiveResult(signIn, 7, new Intent().putExtra("mode", "training"));
		// Advances 1.5 seconds, which is past the one-second delay before the rate prompt, so a
		// late prompt would still be caught by the null check.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// registering the name again offers the password change
		register = start(RegistrationScreen.class, new Intent(app, RegistrationScreen.class));
		type(register, R.id.adminUsernameEntryField, "medic");
		// Only the username is typed: a name that already exists brings up a yes-or-no question
		// before any password check.
		register.findViewById(R.id.registerAcceptButton).performClick();
		// The positive button accepts the offer, and the change screen becomes the registration
		// screen's next started activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		PasswordChangeScreen change = start(PasswordChangeScreen.class, shadowOf(register).getNextStartedActivity());
		type(change, R.id.usernameField, "medic");
		type(change, R.id.oldPasswordField, "Medic2024");
		type(change, R.id.newPasswordField, "Rescue77");
		type(change, R.id.passwordConfirmField, "Rescue77");
		change.findViewById(R.id.passwordChangeConfirmButton).performClick();
		assertEquals("Password for user medic successfully changed.", answer());
		// A new login screen signing in with Rescue77 shows that the new password is the stored
		// one.
		login = start(LoginScreen.class, new Intent(app, LoginScreen.class));
		type(login, R.id.adminUsernameEntryField, "medic");
		type(login, R.id.adminPasswordEntryField, "Rescue77");
		login.findViewById(R.id.adminLoginButton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

		// sign out
		home.findViewById(R.id.adminLoginButton).performClick();
		assertEquals("Sign in!", text(home, R.id.loggedUser));
		assertEquals("Login", text(home, R.id.adminLoginButton));

		// the login list (no screen opens it) shows the stored user with the new password
		LoginSystemListView logins = Robolectric.buildActivity(LoginSystemListView.class).setup().get();
		// getView with a null convertView inflates a fresh row from the adapter without laying out
		// the list.
		View row = logins.getListAdapter().getView(0, null, logins.getListView());
		assertEquals("medic", ((TextView) row.findViewById(R.id.loginText)).getText().toString());
		// The password column shows the stored value exactly as it was typed, so the change is
		// visible here.
		assertEquals("Rescue77", ((TextView) row.findViewById(R.id.passwordText)).getText().toString());
	}
}
