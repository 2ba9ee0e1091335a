/*
 * Builds list rows from xmlNode entries. Each row is labelled with the node's "instructions"
 * attribute followed by its name in parentheses. An app icon is added when the hosting activity's
 * intent carries a non-empty "rootpath" extra. The context passed in must be an Activity, because
 * every row reads that activity's intent.
 */
package com.welnetec.archielesson.view.ui.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.ImageUtil;
import com.welnetec.archielesson.util.xml.xmlNode;

import java.util.List;

public class MenuViewAdapter extends ArrayAdapter<xmlNode> {

	private LayoutInflater mInflater;

	private List<xmlNode> chapters;

	private Context _context;

	public MenuViewAdapter(Context context, int textViewResourceId,
			List<xmlNode> chapters) {
		super(context, textViewResourceId, chapters);

		this.chapters = chapters;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Kept so getView can reach the activity's intent and the string resources.
		_context = context;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		View v = convertView;
		if (v == null) {
			v = mInflater.inflate(R.layout.menurow, null, true);

		}
		// The rootpath extra is read again for every row that is drawn.
		String path = ((Activity) _context).getIntent().getStringExtra(
				"rootpath");

		if (path.equalsIgnoreCase("") == false) {
			// app icon resource, addressed by the package part of package_path
			Bitmap iconBitmap = ImageUtil.LoadImage("android.resource://"
					+ _context.getString(R.string.package_path).substring(0,
							_context.getString(R.string.package_path)
									.lastIndexOf(".")) + "/drawable/icon",
					_context);

			ImageView iconView = (ImageView) v.findViewById(R.id.icon);
			iconView.setImageBitmap(iconBitmap);
		}

		xmlNode ch = chapters.get(position);
		if (ch != null) {
			TextView chapterText = (TextView) v.findViewById(R.id.toptext);
			if (chapterText != null) {

				// For instructions "Read" and name "Intro" the row reads "Read (Intro)".
				chapterText.setText(ch.myAttributes.get("instructions") + " ("
						+ ch.myName + ")");
			}
		}

		return v;
	}
}
