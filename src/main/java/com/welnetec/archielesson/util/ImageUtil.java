package com.welnetec.archielesson.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.view.ilessonsection.InteractiveObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Image loading, scaling from the 854x480 authoring canvas to a layout, and release helpers.
 * Scaling uses the layout's current size, so the layout must have been laid out.
 */
public class ImageUtil {

	private static final Point REF_SIZE = new Point(854, 480);

	private static final String RESOURCE_SCHEME = "android.resource://";

	/**
	 * Decodes a bitmap from an android.resource://pkg/type/name URI (also when a root path was
	 * put in front of it), an http(s) URL, an absolute file path, or else an asset path. Returns
	 * null on failure.
	 */
	public static Bitmap LoadImage(String path, Context context) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			if (path.contains(RESOURCE_SCHEME)) {
				Uri uri = Uri.parse(path.substring(path.indexOf(RESOURCE_SCHEME)));
				String type = uri.getPathSegments().get(0);
				String name = uri.getPathSegments().get(1);
				Resources res = context.getResources();
				int id = res.getIdentifier(name, type, uri.getAuthority());
				// Module URIs may name another package; their resources are this app's own.
				if (id == 0)
					id = res.getIdentifier(name, type, context.getPackageName());
				in = res.openRawResource(id);
			} else if (path.startsWith("http://") || path.startsWith("https://")) {
				in = new URL(path).openConnection().getInputStream();
			} else if (path.startsWith("/")) {
				in = new FileInputStream(path);
			} else {
				in = context.getAssets().open(path);
			}
			bitmap = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			Log.w("ImageUtil", "Could not load image: " + path);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {}
		}
		return bitmap;
	}

	public static RelativeLayout.LayoutParams GetScaledLayoutParams(Bitmap bmp, RelativeLayout layout) {
		return new RelativeLayout.LayoutParams(bmp.getWidth() * layout.getWidth() / REF_SIZE.x,
				bmp.getHeight() * layout.getHeight() / REF_SIZE.y);
	}

	/**
	 * Sized from the object's width and height and placed at its myStartPoint.
	 */
	public static RelativeLayout.LayoutParams GetScaledLayoutParams(InteractiveObject obj, RelativeLayout layout) {
		RelativeLayout.LayoutParams myLayout = GetScaledLayoutParamsNotPositioned(obj, layout);
		Point start = RelativePointScaled(obj.myStartPoint.x, obj.myStartPoint.y, layout);
		myLayout.leftMargin = start.x;
		myLayout.topMargin = start.y;
		// Margins past the layout's edges keep RelativeLayout from shrinking an object that
		// reaches beyond the right or bottom edge.
		myLayout.rightMargin = layout.getWidth() + 100;
		myLayout.bottomMargin = layout.getHeight() + 100;
		return myLayout;
	}

	public static RelativeLayout.LayoutParams GetScaledLayoutParamsNotPositioned(InteractiveObject obj, RelativeLayout layout) {
		return new RelativeLayout.LayoutParams(obj.width * layout.getWidth() / REF_SIZE.x,
				obj.height * layout.getHeight() / REF_SIZE.y);
	}

	public static Point RelativePointScaled(int x, int y, RelativeLayout layout) {
		return AIVColorMap.ScaledPoint(new Point(x, y), REF_SIZE, new Point(layout.getWidth(), layout.getHeight()));
	}

	/**
	 * Places the view at "to" (layout pixels) at once and animates it there from "from".
	 */
	public static void Tween(View view, Point from, Point to, int ms) {
		RelativeLayout.LayoutParams myLayout = (RelativeLayout.LayoutParams) view.getLayoutParams();
		myLayout.leftMargin = to.x;
		myLayout.topMargin = to.y;
		view.setLayoutParams(myLayout);
		TranslateAnimation tween = new TranslateAnimation(from.x - to.x, 0, from.y - to.y, 0);
		tween.setDuration(ms);
		view.startAnimation(tween);
	}

	// The button itself pulses, so its layout needs no change.
	public static void ShowButtonEffect(Context context, RelativeLayout layout, ImageButton button) {
		button.startAnimation(AnimationUtils.loadAnimation(context, R.anim.button_activation));
	}

	/**
	 * Depth-first: clears background callbacks, then removes children. A null view is tolerated
	 * because the NullPointerException is caught and null is not a ViewGroup. AdapterView throws
	 * UnsupportedOperationException from removeAllViews, which is swallowed.
	 */
	public static void unbindDrawables(View view) {
		try {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
		} catch (NullPointerException e) {}

		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			try {
				((ViewGroup) view).removeAllViews();
			} catch (UnsupportedOperationException e) {}
		}
	}

	/**
	 * Drops the view's image and background. The bitmaps are not recycled, since they may still
	 * be shown elsewhere.
	 */
	public static void ReleaseImageView(ImageView view) {
		if (view == null)
			return;
		if (view.getDrawable() != null)
			view.getDrawable().setCallback(null);
		view.setImageDrawable(null);
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
		view.setBackgroundDrawable(null);
	}

	/**
	 * Takes each view out of its parent and releases it, then empties the list.
	 */
	public static void ReleaseImageViewArray(ArrayList<ImageView> views) {
		if (views == null)
			return;
		for (ImageView view : views) {
			if (view != null && view.getParent() instanceof ViewGroup)
				((ViewGroup) view.getParent()).removeView(view);
			ReleaseImageView(view);
		}
		views.clear();
	}

	/**
	 * Recycles each non-null bitmap, then clears the list so recycled bitmaps can't be reached
	 * through it. A null list is ignored.
	 */
	public static void ReleaseBitmapArray(ArrayList<Bitmap> myArray) {
		Bitmap myBitmap;
		if (myArray != null) {
			for (int i = 0; i < myArray.size(); i++) {
				myBitmap = myArray.get(i);
				if (myBitmap != null)
					myBitmap.recycle();
			}
			myArray.clear();
		}
	}

	public static void ReleaseArrayBitmapArray(ArrayList<ArrayList<Bitmap>> myArrays) {
		if (myArrays == null)
			return;
		for (ArrayList<Bitmap> myArray : myArrays)
			ReleaseBitmapArray(myArray);
		myArrays.clear();
	}

	public static void ReleaseInteractiveObject(InteractiveObject obj) {
		if (obj != null)
			obj.Deconstruct();
	}

	public static void ReleaseInteractiveObjectArray(ArrayList<InteractiveObject> objects) {
		if (objects == null)
			return;
		for (InteractiveObject obj : objects)
			ReleaseInteractiveObject(obj);
		objects.clear();
	}
}
