/*
 * Checks the pages reached from the home's share button and side menu, and the rate prompt. setUp
 * installs the module and each test builds one home. menu() opens the side menu and clicks an
 * entry by its label, and tap() clicks a view and returns what it started. The tests therefore
 * read the intents the pages build without following them. The rate test builds expansionHomepage,
 * sends back a training result, and lets the delayed prompt appear before pressing its rate
 * button.
 */
package com.welnetec.archielesson.view.homepage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.welnetec.archielesson.LessonLoader;
import com.welnetec.archielesson.R;
import com.welnetec.archielesson.loader.Loader_AppHomepage;
import com.welnetec.archielesson.util.billing.expansionHomepage;
import com.welnetec.archielesson.view.ilessonsection.WebViewActivity;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ShareAboutRateReferencesTest {
	private Application app;
	private File module;

	@Before
	public void setUp() throws Exception {
		app = HomeModule.reset();
		module = HomeModule.install();
	}

	private Loader_AppHomepage open() {
		Loader_AppHomepage home = Robolectric.buildActivity(Loader_AppHomepage.class, HomeModule.loaderHome(module)).setup().get();
		shadowOf(home).getNextStartedActivity(); // the logo intro
		return home;
	}

	/** Taps a side-menu entry of the home and returns the activity it starts. */
	private static Intent menu(Loader_AppHomepage home, String entry) {
		home.findViewById(R.id.optionsButton).performClick();
		ShadowLooper.idleMainLooper();
		ListView list = ((ListFragment) home.getSupportFragmentManager().findFragmentByTag("f1")).getListView();
		// Searches by label instead of by position; when no entry matches, nothing is clicked, and
		// the caller gets an older started activity or null.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (entry.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
			}
		}
		// Idles again so that a start posted by the click is queued before it is read.
		ShadowLooper.idleMainLooper();
		return shadowOf(home).getNextStartedActivity();
	}

	/**
	 * Returns null when the click starts nothing.
	 */
	private static Intent tap(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void shareStartsTheShareIntents() {
		Loader_AppHomepage home = open();
		Intent started = tap(home, R.id.share_android_button);
		assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, started).setup().get();

		// The button wraps a send intent in a chooser, and the inner intent is read from
		// EXTRA_INTENT.
		Intent facebook = tap(share, R.id.facebookShareButton);
		assertEquals(Intent.ACTION_CHOOSER, facebook.getAction());
		Intent send = facebook.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Only the end of the shared text is checked: the link carrying the image, title and store
		// identifiers, ending in the package name.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://www.lessonpath.example/social/social.php?og:image="
				+ "https://www.lessonpath.example/social/images/cprbasics.png&og:title=cprbasics&appleID=100000001&googlePlay=com.welnetec.archielesson"));
		// Cast because the result of getParcelableExtra is generic; the chooser is unwrapped and
		// only its text is checked.
		Intent twitter = ((Intent) tap(share, R.id.twitterShareButton).getParcelableExtra(Intent.EXTRA_INTENT));
		assertEquals("I am now training on the Lessonpath: Lesson Loader app. @ExampleDoc @lessonpath #Lessonpath", twitter.getStringExtra(Intent.EXTRA_TEXT));
		// This button opens a view intent with a profile address, not a chooser.
		assertEquals("https://plus.google.com/u/0/000000000000000000000", tap(share, R.id.googleplusShareButton).getDataString());
		// The email is sent as HTML and is checked by MIME type and subject.
		Intent email = tap(share, R.id.emailButton);
		assertEquals("text/html", email.getType());
		assertEquals("Training with Lesson Loader", email.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void aboutAndReferencesStartTheirPages() {
		Loader_AppHomepage home = open();
		Intent started = menu(home, "About");
		assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
		assertEquals("http://www.facebook.com/Lessonpath", tap(about, R.id.facebook_about_button).getDataString());
		assertEquals("http://www.twitter.com/ExampleDoc", tap(about, R.id.twitter_about_button).getDataString());
		Intent email = tap(about, R.id.email_about_button);
		assertEquals("About Lesson Loader", email.getStringExtra(Intent.EXTRA_SUBJECT));
		// Recipients are given as an array, which is the form EXTRA_EMAIL takes.
		assertArrayEquals(new String[] {"info@lessons.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// The same home is used again; menu() reopens the side menu every time.
		started = menu(home, "References");
		assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
		// The web view is the layout's first child and is found by position because it is read
		// without an id.
		WebView web = (WebView) ((RelativeLayout) page.findViewById(R.id.mainLayout_noVideo)).getChildAt(0);
		// getLastLoadedUrl is the address the page loaded from the intent it was given.
		assertEquals("https://www.references.example/references.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void rateAfterATrainingPassOpensTheStorePage() {
		homepageProgressUtil.setFloat("INSTRUCTIONS_COMPLETE_FLOAT" + HomeModule.KEY, 1f);
		// Instructions are finished, so training is enabled; the extras match the loader home,
		// with only the class changed.
		Intent intent = HomeModule.loaderHome(module).setClass(app, expansionHomepage.class);
		expansionHomepage home = Robolectric.buildActivity(expansionHomepage.class, intent).setup().get();
		shadowOf(home).getNextStartedActivity();
		// Training starts the lesson player, LessonLoader.
		Intent training = tap(home, R.id.TrainingImageButton);
		assertEquals(LessonLoader.class.getName(), training.getComponent().getClassName());

		// the training pass comes back with result 7; the rate prompt follows a second later
		shadowOf(home).receiveResult(training, 7, new Intent());
		// Moves the main looper's clock forward one second so that the posted prompt is shown.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Dialog rate = ShadowDialog.getLatestDialog();
		// The rate button is found by id in the dialog's own layout, because the prompt is a
		// custom dialog, not an alert.
		rate.findViewById(R.id.app_rate_button).performClick();

		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// A market-scheme address carrying the package id.
		assertEquals("market://details?id=com.welnetec.archielesson", store.getDataString());
		// The flag is saved under the module key.
		assertTrue(homepageProgressUtil.getBool("HAS_RATED_APP" + HomeModule.KEY));
	}
}
