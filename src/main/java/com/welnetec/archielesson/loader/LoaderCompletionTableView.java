package com.welnetec.archielesson.loader;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welnetec.archielesson.R;

import java.util.ArrayList;

/** This class is a ListActivity that presents the module completion data as a table when it is called.
 *  Its layout also has a header created by the completion_table_header XML layout file.
 */

public class LoaderCompletionTableView extends ListActivity {
    
    // member variables
	private LoaderCompletionViewAdapter m_adapter;
	private ListView  lv;
	private LayoutInflater inflater;
	private ArrayList<String> moduleNames;
	private ArrayList<String> completionValues;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    
	    lv = getListView();
	    
	    lv.setTextFilterEnabled(true);
	    
	    LinearLayout myRoot = new LinearLayout(getApplicationContext());
	    inflater = LayoutInflater.from(getApplicationContext());
	    View headerView = inflater.inflate(R.layout.completion_table_header, myRoot);
	    // The header is added before setListAdapter below; older platform versions reject
	    // addHeaderView once an adapter has been set.
	    lv.addHeaderView(headerView);
	    
	    lv.setBackgroundResource(R.drawable.admin_purchase_bg);
	    // A zero (transparent) cache hint lets the background drawable show through while the list
	    // scrolls.
	    lv.setCacheColorHint(0);
        
	    // retrieve the module name and completion data from the intent of the starting activity
	    // these ArrayLists correspond index-wise
		moduleNames = getIntent().getStringArrayListExtra("moduleNames");
		// Both lists must be the same length, since the adapter reads them at the same position.
		completionValues = getIntent().getStringArrayListExtra("completionValues");
        
        // set the listview of this table as an instance of the custom class LoaderCompletionViewAdapter,
	    // which manages the module completion data
		m_adapter = new LoaderCompletionViewAdapter( this, android.R.layout.activity_list_item, moduleNames, completionValues);
	    setListAdapter(m_adapter);
	}
	
	// get the module name 
	protected String getItemAtPosition(int position) {
		// Position indexes moduleNames directly; a ListView position counts the header as row 0.
		return moduleNames.get(position);
	}
}
