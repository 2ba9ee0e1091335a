/*
 * Lists installed modules with their high scores: the activity reads the "modules" and "scores"
 * string lists from its launching intent and hands both to HighScoreViewAdapter, which draws one
 * row per module name. A return button in the list footer closes the screen, and an empty module
 * list shows a long toast.
 */
package com.welnetec.archielesson.loader;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.welnetec.archielesson.R;

import java.util.ArrayList;

public class AndroidS3HighScoreTableView extends ListActivity {

	private HighScoreViewAdapter m_adapter;
	private ListView lv;
	private ImageButton cancelButton;
	public ArrayList<String> moduleNames, moduleScores;
	private LayoutInflater inflater;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		lv = getListView();
		lv.setTextFilterEnabled(true);
		
		LinearLayout myRoot = new LinearLayout(getApplicationContext());
		inflater = LayoutInflater.from(getApplicationContext());
		// Inflating with a non-null root attaches the layout to myRoot and returns myRoot, so the
		// footer added below is that wrapper LinearLayout.
		View footerView = inflater.inflate(R.layout.highscoretable, myRoot);
		lv.addFooterView(footerView);
		lv.setBackgroundResource(R.drawable.admin_purchase_bg);
		lv.setCacheColorHint(0);
		// The adapter pairs the two lists by position, so the scores list must be at least as long
		// as the module list.
		moduleNames = getIntent().getStringArrayListExtra("modules");
		moduleScores = getIntent().getStringArrayListExtra("scores");

		cancelButton = (ImageButton)findViewById(R.id.return_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		                                        
		m_adapter = new HighScoreViewAdapter(this, android.R.layout.activity_list_item, moduleNames, moduleScores);                                                
		// Set the ArrayAdapter as the ListView's adapter.
		setListAdapter( m_adapter );

		// Checked after the adapter is set, so the toast appears over a list that shows only the
		// footer.
		if(moduleNames.size() == 0){
			showEmptyModulePopup();
		}
	}

	protected String getItemAtPosition(int position){
		return moduleNames.get(position);
	}
	
	protected void showEmptyModulePopup(){
		Toast msg = Toast.makeText(getApplicationContext(), "No CCAT modules have been installed on this device.  Please purchase and complete testing mode on a CCAT module in order to see the high score from it", Toast.LENGTH_LONG);
		msg.show();
	}
}
