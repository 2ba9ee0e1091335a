/*
 * Supplies list rows for xmlNode entries, and each row shows only the node's name in the toptext
 * view of the menurow layout.
 */
package com.welnetec.archielesson.view.ui.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.xml.xmlNode;

import java.util.List;

/**
 * This view adapter is very much like MenuViewAdapter (displays a section's
 * sub-section)
 */
public class MenuSubViewAdapter extends ArrayAdapter<xmlNode> {

	private LayoutInflater mInflater;
	/**
	 * The same list handed to ArrayAdapter, which getView reads directly by position.
	 */
	private List<xmlNode> chapters;

	public MenuSubViewAdapter(Context context, int textViewResourceId,
			List<xmlNode> chapters) {
		super(context, textViewResourceId, chapters);

		this.chapters = chapters;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		View v = convertView;
		// A recycled row is reused as it is, and a new menurow is inflated only when none is
		// offered.
		if (v == null) {
			v = mInflater.inflate(R.layout.menurow, null);
		}

		xmlNode ch = chapters.get(position);
		// A null node, or a layout without toptext, leaves the row's text as it was when inflated
		// or recycled.
		if (ch != null) {
			TextView chapterText = (TextView) v.findViewById(R.id.toptext);
			if (chapterText != null) {
				chapterText.setText(ch.myName);
			}
		}

		return v;
	}
}
