/*
 * Checks that ImageUtil scales an InteractiveObject's authored size and start point onto a
 * laid-out RelativeLayout. It also checks ImageUtil's image loading: resource URIs load an image
 * and a path with nothing behind it gives null.
 */
package com.welnetec.archielesson.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Point;
import android.widget.RelativeLayout;

import com.welnetec.archielesson.view.ilessonsection.InteractiveObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void scalesAnAuthoredPointAndSizeOntoALargerLayout() {
		RelativeLayout layout = new RelativeLayout(context);
		layout.layout(0, 0, 1708, 720);
		InteractiveObject piece = new InteractiveObject(context);
		piece.width = 100;
		piece.height = 40;
		piece.myStartPoint = new Point(427, 240);

		// For this 1708 by 720 layout the expectations imply a horizontal factor of 2 and a
		// vertical factor of 1.5. Width 100 and left 427 double to 200 and 854, and height 40 and
		// top 240 grow to 60 and 360. Point (854, 480) maps to the layout's far corner.
		RelativeLayout.LayoutParams params = ImageUtil.GetScaledLayoutParams(piece, layout);

		assertEquals(200, params.width);
		assertEquals(60, params.height);
		assertEquals(854, params.leftMargin);
		assertEquals(360, params.topMargin);
		assertEquals(new Point(1708, 720), ImageUtil.RelativePointScaled(854, 480, layout));
	}

	@Test
	public void loadsResourceUrisOfThisOrAModulePackageAndGivesNullForAMissingImage() {
		assertNotNull(ImageUtil.LoadImage("android.resource://com.welnetec.archielesson/drawable/icon", context));
		// the menu's icon URI names the package prefix only
		assertNotNull(ImageUtil.LoadImage("android.resource://com.welnetec/drawable/icon", context));
		// A plain relative path with no image behind it yields null rather than an exception.
		assertNull(ImageUtil.LoadImage("lessons/missing.png", context));
	}
}
