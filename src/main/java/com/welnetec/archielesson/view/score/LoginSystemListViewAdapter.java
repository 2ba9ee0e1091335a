/*
 * Fills each loginrow view with a login name and the password at the same index, inflating a row
 * only when none is offered for reuse.
 */
package com.welnetec.archielesson.view.score;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.LoginUtil;

import java.util.List;

public class LoginSystemListViewAdapter extends ArrayAdapter<String> {
	private List<String> passwords;
	private List<String> usernames;
	private LayoutInflater mInflater;

	public LoginSystemListViewAdapter(Context context, int textViewResourceId, List<String> loginNodes){
		super(context, textViewResourceId, loginNodes);
		usernames = loginNodes;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passwords are read once, at construction, and matched to names by position, so this list
		// must hold at least as many entries as usernames or get throws IndexOutOfBoundsException.
		passwords = LoginUtil.getLoginSystemPasswords();
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if( v == null )
			v = mInflater.inflate(R.layout.loginrow, null, true);
		
		 String name = usernames.get(position);
		 // A null name or password leaves that text view as inflated or recycled.
		 if( name != null ) {
			 final TextView chapterText = (TextView) v.findViewById(R.id.loginText);
			 if( chapterText != null ) {
				 chapterText.setText(name);
			 }
		 }

		 String password = passwords.get(position);
		 if( password != null ) {
			 final TextView passwordText = (TextView) v.findViewById(R.id.passwordText);
			 if( passwordText != null ) {
				 passwordText.setText(password);
			 }
		 }

		return v;
	}

}
