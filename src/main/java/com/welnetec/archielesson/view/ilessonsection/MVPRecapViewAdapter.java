/*
 * Binds each action string to a menurow view and pairs it with the icon path at the same position
 * in a separate list. setIconPaths must be called before the list is drawn, because getView reads
 * that list by position with no null check and needs it to be at least as long as the action list.
 */
package com.welnetec.archielesson.view.ilessonsection;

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

import java.util.List;

public class MVPRecapViewAdapter extends ArrayAdapter<String>{

	private Context _context;
	private LayoutInflater mInflater;
	private List<String> iconList;
	private List<String> actionList;
	
	public MVPRecapViewAdapter(Context context, int textViewResourceId, List<String> actions){
		super(context,textViewResourceId, actions);
		
		actionList = actions;
		_context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	
	public void setIconPaths(List<String> paths){
		iconList = paths;
	}
	
	/**
	 * A recycled row is reused when one is given, so the icon is set on every call; otherwise a
	 * reused row would keep the previous row's bitmap.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		String rootPath;
		
		if (v == null) {
	
			v = mInflater.inflate(R.layout.menurow, null, true);
		}
		
		// load the image
		rootPath = iconList.get(position);
		// An empty path skips loading and clears the row's image view.
		ImageView iconView = (ImageView) v.findViewById( R.id.icon );
		if(!rootPath.equalsIgnoreCase("")){
			Bitmap iconBitmap = ImageUtil.LoadImage(rootPath, _context);
			iconView.setImageBitmap(iconBitmap);
		} else {
			iconView.setImageBitmap(null);
		}
		
		// the text
		String action = actionList.get(position);
		
		if (action != null) {
			TextView chapterText = (TextView) v.findViewById(R.id.toptext);
			if (chapterText != null) {
				chapterText.setText(action);
			}
		}

		return v;
	}
}
