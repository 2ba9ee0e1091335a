/*
 * Lets the user pick installed modules to delete: the activity reads the "modules", "packages" and
 * "sizes" lists from its intent, shows them with checkboxes through DeleteListViewAdapter, and on
 * delete returns the checked module names as "deleteList" with RESULT_OK. Cancel finishes with no
 * result set.
 */
package com.welnetec.archielesson.loader;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welnetec.archielesson.R;

import java.util.ArrayList;

public class DeleteListView extends ListActivity{
	
	public ArrayList<String> rowNames, rowPackages;
	public ArrayList<Integer> rowSizes;
	private DeleteListViewAdapter m_adapter;
	private ListView lv;
	private ImageButton delete_button, cancel_button;
	public int size;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		lv = getListView();
		lv.setTextFilterEnabled(true);
		
		LinearLayout myRoot = new LinearLayout(getApplicationContext());
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		
		rowNames = getIntent().getStringArrayListExtra("modules");
		rowPackages = getIntent().getStringArrayListExtra("packages");
		rowSizes = getIntent().getIntegerArrayListExtra("sizes");
		
		// Inflating into myRoot returns myRoot, so the footer holding the delete and cancel
		// buttons is that wrapper layout.
		View footerView = inflater.inflate(R.layout.delete_layout, myRoot);
		lv.addFooterView(footerView);
		
		delete_button = (ImageButton)findViewById(R.id.delete_button);
		delete_button.setBackgroundDrawable(null);
		// m_adapter is assigned further down in onCreate, so it exists by the time a click can
		// reach this listener.
		delete_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ArrayList<String> moduleList = m_adapter.collectDeleteList();
				Intent returnIntent = new Intent();
				returnIntent.putStringArrayListExtra("deleteList", moduleList);
				setResult(RESULT_OK,returnIntent);
				finish();
			}
		});
	
		cancel_button = (ImageButton)findViewById(R.id.cancel_button);
		cancel_button.setBackgroundDrawable(null);
		cancel_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Without setResult the caller gets the default canceled result and no deleteList
				// extra.
				finish();
			}
		});
		 	//initialize the array adapter
		m_adapter = new DeleteListViewAdapter(this, android.R.layout.activity_list_item, rowNames, rowSizes, rowPackages, true);                                                
		// Set the ArrayAdapter as the ListView's adapter.
		setListAdapter( m_adapter );	
	}
	
	/**
	 * Does the same as the delete button's listener, and also stores the list's row count, which
	 * includes the footer row, in size.
	 */
	public void DeleteApp(){
        size = lv.getCount();
        
        ArrayList<String> moduleList = m_adapter.collectDeleteList();
        
        Intent returnIntent = new Intent();
        returnIntent.putStringArrayListExtra("deleteList", moduleList);
		setResult(RESULT_OK,returnIntent);
        
        finish();
	}
	public void setRowNames(ArrayList<String> names){
		rowNames = names;
	}
	
	protected String getItemAtPosition(int position){
		return rowNames.get(position);
	}
}
