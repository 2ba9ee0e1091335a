/*
 * Robolectric tests of how the loader builds its module tiles. Online the list comes from the stub
 * server. Offline it comes from a copy saved on external storage, and with no copy there are no
 * tiles and a prompt to connect. The tests also check the error message, without a crash, when the
 * list fetch fails or the network drops before the fetch runs. A last test covers the news button,
 * which is flagged by a new news item and whose image opens the item's link.
 */
package com.welnetec.archielesson.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.view.ilessonsection.WebViewActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class LoaderModuleListTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private LoaderTestSupport stub;

	@Before
	public void startStub() throws Exception {
		// No modules are stubbed by default; each test adds the ones it needs.
		stub = new LoaderTestSupport(temp.getRoot());
	}

	@After
	public void stopStub() {
		stub.server.stop();
	}

	@Test
	public void listsTheServersModulesAndOfflineTheSavedCopy() throws Exception {
		stub.putModule("ccat", "Airway", "AllSteps_Nodes.xml", "<LessonSection/>");
		stub.putModule("trauma", "Bleeding", "AllSteps_Nodes.xml", "<LessonSection/>");

		ArchieDownloadLessonActivity loader = stub.startLoader().get();

		// One tile per module on the server.
		assertEquals(2, LoaderTestSupport.tiles(loader).getChildCount());
		assertNotNull(LoaderTestSupport.tile(loader, "Airway"));
		assertNotNull(LoaderTestSupport.tile(loader, "Bleeding"));

		// Without a network the loader reads the copy saved on external storage.
		File saved = new File(Environment.getExternalStorageDirectory(), ".XmlParser/AllApps_Nodes.xml");
		saved.getParentFile().mkdirs();
		// Three Node entries of two different types give three tiles offline.
		Files.write(saved.toPath(), ("<LessonSection><Nodes><Node type=\"emt\" name=\"Cardiac\">c</Node>"
				+ "<Node type=\"emt\" name=\"Stroke\">s</Node><Node type=\"ccat\" name=\"Burns\">b</Node></Nodes></LessonSection>")
				.getBytes(StandardCharsets.UTF_8));
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the loader counts as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);

		// A second loader in the same test, opened after the network is removed, reads the saved
		// copy.
		ArchieDownloadLessonActivity offline = stub.startLoader().get();

		assertEquals(3, LoaderTestSupport.tiles(offline).getChildCount());
		assertNotNull(LoaderTestSupport.tile(offline, "Stroke"));
	}

	@Test
	public void offlineWithNoSavedListOpensWithNoTilesAndAsksForAConnection() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);

		ArchieDownloadLessonActivity loader = LoaderTestSupport.openLoader().get();

		assertEquals(0, LoaderTestSupport.tiles(loader).getChildCount());
		// The scroll area stays visible even when it holds no tiles.
		assertEquals(View.VISIBLE, loader.findViewById(R.id.loader_scroll_layout).getVisibility());
		assertTrue(LoaderTestSupport.message().startsWith("Could not find internet connection.  Please connect to the internet"));
	}

	@Test
	public void anUnreachableModuleListEndsInTheDownloadErrorWithoutACrash() {
		// an exception escaping a background task would end the app on a device
		final List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Any uncaught exception is collected instead of handled by the default handler, and the
		// finally block puts the earlier handler back so later tests are unaffected.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			// Stopping the server before the loader opens makes the list fetch fail.
			stub.server.stop();

			ArchieDownloadLessonActivity loader = LoaderTestSupport.openLoader().get();

			LoaderTestSupport.waitFor(() -> LoaderTestSupport.message().startsWith("Error downloading files"));
			assertEquals(0, LoaderTestSupport.tiles(loader).getChildCount());
			// "[]" means that no exception escaped any thread.
			assertEquals("[]", crashes.toString());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	@Test
	public void aNetworkLostWhileTheModuleListLoadsEndsInTheDownloadError() throws Exception {
		stub.putModule("ccat", "Airway", "AllSteps_Nodes.xml", "<LessonSection/>");
		// the loader starts its fetch online; the network is gone before the fetch runs
		final List<Runnable> fetches = new ArrayList<Runnable>();
		// Background tasks are queued in this list instead of run, so the network can be removed
		// between starting the loader and running its fetch.
		ShadowPausedAsyncTask.overrideExecutor(fetches::add);
		ArchieDownloadLessonActivity loader = LoaderTestSupport.openLoader().get();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// The queued fetches run on the test thread, after the network is gone.
		for (Runnable fetch : fetches) {
			fetch.run();
		}

		LoaderTestSupport.waitFor(() -> LoaderTestSupport.message().startsWith("Error downloading files"));
		assertEquals(0, LoaderTestSupport.tiles(loader).getChildCount());
	}

	@Test
	public void aNewNewsItemFlagsTheNewsButtonAndItsImageOpensTheLink() throws Exception {
		// The news feed and its image are served from the news host's folder inside the stub data.
		File news = new File(stub.data, "news.example/news");
		news.mkdirs();
		// One item, whose description names the image file that is copied beside the feed.
		Files.write(new File(news, "androidNews.xml").toPath(), ("<rss><channel><item><title>Loader</title><link>https://news.example/news/loader.html</link>"
				+ "<description>spring.png</description><pubDate>Wed, 16 Dec 2026 09:00:00 GMT</pubDate></item></channel></rss>")
				.getBytes(StandardCharsets.UTF_8));
		Files.copy(Paths.get(getClass().getClassLoader().getResource("home/news/spring.png").toURI()), new File(news, "spring.png").toPath());

		ArchieDownloadLessonActivity loader = LoaderTestSupport.openLoader().get();
		final ImageView button = (ImageView) loader.findViewById(R.id.newsButton);
		final ImageView page = (ImageView) loader.findViewById(R.id.newsWebView);
		// Waits until the button has switched to the new-news drawable and the news image has a
		// loaded bitmap.
		LoaderTestSupport.waitFor(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.new_news_button
				&& page.getDrawable() != null && ((BitmapDrawable) page.getDrawable()).getBitmap() != null);

		// News shows the image and drops the mark; a tap on the background hides it again
		button.performClick();
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals(R.drawable.newsbutton, shadowOf(button.getDrawable()).getCreatedFromResId());
		// A tap on the launch layout's background hides the news image.
		loader.findViewById(R.id.launchLayout).performClick();
		assertEquals(View.INVISIBLE, page.getVisibility());

		button.performClick();
		// A touch-down on the shown image opens WebViewActivity, with the item's link passed as
		// "path".
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Intent link = shadowOf(loader).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());
		assertEquals("https://news.example/news/loader.html", link.getStringExtra("path"));
	}
}
