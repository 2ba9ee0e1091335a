/*
 * Lists the login system entries from LoginUtil in a full-screen list, with the shared score table
 * header and a back button that finishes the activity. onCreate loads the names into a static
 * list, logs them, and hands them to LoginSystemListViewAdapter, which pairs each name with the
 * password at the same position. getItemAtPosition reads the same static list.
 */
package com.welnetec.archielesson.view.score;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.LoginUtil;

import java.util.List;

public class LoginSystemListView extends ListActivity {
	private LoginSystemListViewAdapter m_adapter;
	private Button m_backButton = null;
	/**
	 * Static, so all instances share it, and each onCreate replaces it.
	 */
	private static List<String> m_loginNames = null;
	public int size;  

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN); 

		m_loginNames = LoginUtil.getLoginSystemNames();
		Log.d("LoginSystemListView", "Login info: "+m_loginNames);

        ListView lv = getListView();
		lv.setTextFilterEnabled(true);
		size=lv.getCount();

		LinearLayout myRoot = new LinearLayout(this.getApplicationContext());
		LayoutInflater inflater = LayoutInflater.from(this.getApplicationContext());
		View headerView = inflater.inflate(R.layout.score_table_header, myRoot);
		lv.addHeaderView(headerView);
		
		//back button
		m_backButton = (Button) findViewById(R.id.score_breakdown_done);
		m_backButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		// The adapter keeps this same list for both its row count and its row text.
		m_adapter = new LoginSystemListViewAdapter(this,android.R.layout.activity_list_item, m_loginNames); 

		setListAdapter(m_adapter);
	}
	
	protected String getItemAtPosition(int position) {
		return m_loginNames.get(position);
    }
}
