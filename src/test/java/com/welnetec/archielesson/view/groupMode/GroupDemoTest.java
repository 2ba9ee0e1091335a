/*
 * Opens the administration demo from the admin launch page and steps its ViewPager through three
 * image pages. It then checks that clicking the last page's content starts a view intent for the
 * demo video. pageShowing finds a page by the drawable resource its image was created from, so the
 * checks do not depend on which pages the pager currently holds as children or in what order.
 */
package com.welnetec.archielesson.view.groupMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.welnetec.archielesson.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupDemoTest {

	// The page (its content view) of the pager showing the given image, or null
	private static View pageShowing(ViewPager pager, int drawable) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView image = (ImageView) pager.getChildAt(i).findViewById(R.id.demo_image);
			// A page matches only when its demo image has a drawable created from the given
			// resource id; children without that image or without a drawable are skipped.
			if (image != null && image.getDrawable() != null
					&& shadowOf(image.getDrawable()).getCreatedFromResId() == drawable)
				return pager.getChildAt(i).findViewById(R.id.content);
		}
		return null;
	}

	@Test
	public void demoPagesThroughItsImagesAndTheLastOpensTheVideo() {
		AdminLaunchPageActivity launcher = Robolectric.buildActivity(AdminLaunchPageActivity.class).setup().get();
		launcher.findViewById(R.id.adminHomepageDemoButton).performClick();
		Intent demoIntent = shadowOf(launcher).getNextStartedActivity();
		AdministrationDemoActivity demo = Robolectric.buildActivity(AdministrationDemoActivity.class, demoIntent).setup().visible().get();
		ViewPager pager = (ViewPager) demo.findViewById(R.id.view_pager);

		int[] images = {R.drawable.demo_access_lessons, R.drawable.demo_access_device, R.drawable.medrills_demo};
		for (int page = 0; page < images.length; page++) {
			// Switching without smooth scrolling and then idling the main looper lets the pager
			// settle on the page and attach it before the checks.
			pager.setCurrentItem(page, false);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(page, pager.getCurrentItem());
			assertTrue("page " + page + " shows its image", pageShowing(pager, images[page]) != null);
		}

		// The last image's page content starts the video, and getNextStartedActivity takes the
		// intent that click produced.
		pageShowing(pager, R.drawable.medrills_demo).performClick();
		Intent video = shadowOf(demo).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("http://www.youtube.com/watch?v=vL9u_WvR8vw", video.getDataString());
	}
}
