/*
 * Serves a news feed and its picture from the stub server's data directory. It checks that the
 * home marks its news button when the feed has a new item, shows the picture when the button is
 * tapped, and opens the item's link when the picture is touched. The latest item's date is saved
 * under pubDate, and the second home is opened against that same saved state, so the two homes
 * have to be opened in this order. The feed arrives asynchronously, so HomeModule.waitFor polls
 * until the images appear.
 */
package com.welnetec.archielesson.view.homepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.loader.Loader_AppHomepage;
import com.welnetec.archielesson.view.ilessonsection.WebViewActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	private static int image(ImageView view) {
		// Returns 0 when there is no drawable yet, so the wait can poll before the button has any
		// image.
		return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aNewItemMarksTheNewsButtonAndATapOpensItsLink() throws Exception {
		HomeModule.reset();
		File module = HomeModule.install();
		// the feed and its picture on the news host (of whichever stub server this JVM runs)
		Field dataDir = StubServer.class.getDeclaredField("dataDir");
		dataDir.setAccessible(true);
		File news = new File((File) dataDir.get(HomeModule.server), "news.example/news");
		news.mkdirs();
		// Copied from the test resources under home/news; REPLACE_EXISTING lets a later run in the
		// same JVM overwrite files left by an earlier one.
		for (String name : new String[] {"androidNews.xml", "spring.png"}) {
			Files.copy(new File(getClass().getClassLoader().getResource("home/news/" + name).toURI()).toPath(),
					new File(news, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}

		final Loader_AppHomepage home = Robolectric.buildActivity(Loader_AppHomepage.class, HomeModule.loaderHome(module)).setup().get();
		shadowOf(home).getNextStartedActivity(); // the logo intro
		final ImageView button = (ImageView) home.findViewById(R.id.homepageNewsButton);
		final ImageView page = (ImageView) home.findViewById(R.id.newsWebView);
		// Waits for both the new-item mark on the button and the picture loaded into the news
		// view.
		HomeModule.waitFor(() -> image(button) == R.drawable.new_news_button && page.getDrawable() != null);
		assertEquals("Tue, 15 Dec 2026 09:00:00 GMT", homepageProgressUtil.getString("pubDate"));

		// the button shows the latest item's picture and drops its mark; a tap on the picture opens the item's link
		button.performClick();
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals(R.drawable.newsbutton, image(button));
		// A single down event at (1,1) with no matching up event is enough to start the link.
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Intent link = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());
		assertEquals("https://news.example/news/spring.html", link.getStringExtra("path"));

		// nothing new on the next visit: the button keeps its plain image
		final Loader_AppHomepage again = Robolectric.buildActivity(Loader_AppHomepage.class, HomeModule.loaderHome(module)).setup().get();
		final ImageView pageAgain = (ImageView) again.findViewById(R.id.newsWebView);
		// Waits only for the picture, because the button is expected to keep its plain image and
		// waiting for the mark would never end.
		HomeModule.waitFor(() -> pageAgain.getDrawable() != null);
		assertEquals(R.drawable.newsbutton, image((ImageView) again.findViewById(R.id.homepageNewsButton)));
	}
}
