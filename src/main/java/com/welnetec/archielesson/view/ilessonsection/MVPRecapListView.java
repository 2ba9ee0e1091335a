package com.welnetec.archielesson.view.ilessonsection;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ListView;

import com.welnetec.archielesson.R;

import java.util.List;

/**
 * Recap screen listing the actions taken, each with its icon, under a "Continue ->" header row
 * that closes the screen.
 */
public class MVPRecapListView extends ListActivity{
	
	private Intent m_intent = null;
	private MVPRecapViewAdapter m_adapter;
	private Animation m_transitionAni = null;
	private Button m_backButton = null;

	// these will be passed into this activity from the MVP
	private static List<String> actions;
	private static List<String> iconPaths;
	
	public int size;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		m_intent = getIntent();
		
		// Both extras are read by key. "actions" must be present because its size is taken below,
		// and "icons" is matched to actions by position.
		actions = m_intent.getStringArrayListExtra("actions");
		iconPaths = m_intent.getStringArrayListExtra("icons");
				
		// setup the list
		ListView lv = getListView();
		lv.setTextFilterEnabled(true);

		this.size = actions.size();
		
		m_backButton = new Button(this);
		m_backButton.setText("Continue ->");
		// The header takes list position 0, so adapter rows start at position 1. It is added
		// before setListAdapter, which older Android requires for header views.
		lv.addHeaderView(m_backButton);
		
		m_adapter = new MVPRecapViewAdapter(this, android.R.layout.activity_list_item, actions);
		m_adapter.setIconPaths(iconPaths);
		
		// Assign the list to the Adapter
		setListAdapter(m_adapter);
		
		// do animation when loading up
		m_transitionAni = new TranslateAnimation(500, 0, 0, 0);
		m_transitionAni.setInterpolator(new DecelerateInterpolator());
		m_transitionAni.setDuration(500);
		
		// Slides the list in from 500 px to the right over 500 ms, slowing as it arrives.
		lv.startAnimation(m_transitionAni);
		
		// finish this activity and allow the activity to return
		m_backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		/*
		 * show a hint as this is recap page
		 */
		String message = "You have now completed the Patient Management Module.  To the left is a list of icons that represents the order in which you assessed and managed the patient.  Click OK to continue.";
		// An empty title formats to an empty string, so the dialog shows only the message.
		showMessage(message,"");
	}
	
	/*
	 * What happens when the user moves to another page
	 * @see android.app.Activity#onPause()
	 */
	public void onPause() 
	{
		super.onPause();
		
		// When the user moves to another page, we end here...
	}

	  /*
	   * Helper method to display a message on scrren
	   */
	  private void showMessage(String msg, String Title)
	  {  
		   // Shows an OK dialog with the hint icon and a title split into words.
		   AlertDialog ad = new AlertDialog.Builder(this).create();  
		   ad.setMessage(msg);
		   
		   // format the title
		   String title = Title;
		   // Keeps only the text after the last dot. With no dot, lastIndexOf gives -1 and the
		   // whole string is kept, e.g. "a.b.PatientCare" becomes "PatientCare".
		   title = title.substring(title.lastIndexOf(".")+1);
		   String formatedTitle = "";
		   // Puts a space before every uppercase letter except the first, e.g. "PatientCare"
		   // becomes "Patient Care".
		   for(int i = 0; i < title.length(); i++)
		   {
			   if(i != 0 && Character.isUpperCase(title.charAt(i)))
			   {
				   formatedTitle = formatedTitle.concat(" ");
			   }
			   formatedTitle = formatedTitle.concat(Character.toString(title.charAt(i)));
		   }
		   
		   ad.setTitle(formatedTitle);
		   
		   ad.setIcon(R.drawable.menu_icon_hint);
		   ad.setButton(	DialogInterface.BUTTON_POSITIVE, 
				   			"OK", 
				   			 new DialogInterface.OnClickListener() 
				   			 {
		    						public void onClick(DialogInterface dialog, int which) {
		    							dialog.dismiss();
		    							return;
		    						}
				   			 }
		   				);
		   ad.show();           
	  }

}
