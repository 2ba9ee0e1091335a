/*
 * Shows each user name from a list in an admin_list_row view, reusing the recycled row when one is
 * passed in. The list passed to the constructor is the one ArrayAdapter holds, so its add or
 * remove changes the caller's list too, and destroy empties that same list.
 */
package com.welnetec.archielesson.view.groupMode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welnetec.archielesson.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class AdministrationListAdapter extends ArrayAdapter<String> {

	private List<String> _userList;
	private WeakReference<Context> _context;
	private LayoutInflater _inflater;
	
	public AdministrationListAdapter(Context c, int textViewResourceId, List<String> users) {
		super(c, textViewResourceId, users);
		
		//setup the contexts and users for the rows
		_context = new WeakReference<Context>(c);
		_userList = users;

		//setup inflation
		_inflater = (LayoutInflater) _context.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		//get view for the admin list adapter
		View v = convertView;
		
		if(v == null)
			v = _inflater.inflate(R.layout.admin_list_row, null, true);
		
		// A null entry leaves a recycled row showing its previous text.
		String user = _userList.get(position);
		
		if(user != null)
		{
			TextView tv = (TextView)v.findViewById(R.id.user_name_text);
			
			if(tv != null)
			{
				tv.setText(user);
			}
		}
		
		return v;
	}

	public void destroy()
	{
		_context = null;
		_inflater = null;
		
		if(_userList != null)
		{
			_userList.clear();
			_userList = null;
		}
		
		// The shared list is already empty here; clear() still lets ArrayAdapter notify its
		// observers of the change.
		this.clear();
	}
	
	
}
