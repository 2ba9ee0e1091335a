/*
 * Shows the homepage side menu as a list of text labels and passes a tapped label on to the
 * hosting activity. The label list is built once in onActivityCreated, and "Scores" is left out
 * when the certificate value "hasTesting" is "false". In onListItemClick the host first removes
 * the menu, then the host method whose label matches, ignoring case, is called. The host activity
 * must be a homepage, since every click casts to it.
 */
package com.welnetec.archielesson.view.homepage;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.Global;

public class HomepageMenuFragment extends ListFragment 
{
	//Override onCreate method
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	//Override onActivityCreated method
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
	    super.onActivityCreated(savedInstanceState);

	    // Each label is also the key that onListItemClick matches, so any text changed here must
	    // be changed there too.
	    String[] values = new String[] { "Help", "Scores", "Options", "References", "About"};
	    //Display scores only in certain versions
	    if(Global.getCertificateData( "hasTesting").equals("false"))
	    	values = new String[] { "Help", "Options", "References", "About"};
	    
	    // A cache colour hint of 0 is transparent, so the side_bar background stays visible while
	    // the list scrolls.
	    this.getListView().setCacheColorHint(0);
	    // Each label is drawn with the homepage_menurow layout, which this ArrayAdapter
	    // constructor needs to be a TextView.
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.homepage_menurow, values);
	    //Set up the list with the adapter
	    setListAdapter(adapter);
	    //Make it visible
	    setListShown(true);
	}
	//Inflate view method
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	    // The list container comes from the superclass, and only its background is changed here.
	    View myV = super.onCreateView(inflater, container, savedInstanceState);
	    myV.setBackgroundResource(R.drawable.side_bar);
	    
	    return myV;
	}
	//Override onAttach method
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		
	}

	//Override onListItemClick method
	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		//Get the selected item
		String item = (String) getListAdapter().getItem(position);
		//Remove the menu
		((homepage) getActivity()).removeFragmentMenu();
		//Perform button
		if(item.equalsIgnoreCase("Add Progress"))
			((homepage) getActivity()).AddProgress();
		else if(item.equalsIgnoreCase("Help"))
			((homepage) getActivity()).ShowHelp();
		else if(item.equalsIgnoreCase("Options"))
			((homepage) getActivity()).ShowOptions();
		else if(item.equalsIgnoreCase("Scores"))
			((homepage) getActivity()).ScoreClick();
		else if(item.equalsIgnoreCase("References"))
			((homepage) getActivity()).ShowReferences();
		else if(item.equalsIgnoreCase("About"))
			((homepage) getActivity()).showAbout();
		else if(item.equalsIgnoreCase("Admin"))
			((homepage) getActivity()).showAdminPage();		
	}
	


}
