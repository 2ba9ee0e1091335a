/*
 * Side menu for the app homepage: onActivityCreated builds the labels from global settings, and a
 * tap removes the menu through the host, then runs the host action matching the label. The host is
 * cast both to homepage and to Loader_AppHomepage, so it must be both.
 */
package com.welnetec.archielesson.loader;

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
import com.welnetec.archielesson.view.homepage.homepage;

public class LoaderAppHomepageMenuFragment extends ListFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle icicle){
		View myV = super.onCreateView(inflater, container, icicle);
		myV.setBackgroundResource(R.drawable.side_bar);
		return myV;
	}
	
	@Override
	public void onAttach(Activity activity) {
	super.onAttach(activity);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		String menuItem6 = "Group Home";
		// In single remote mode the last item becomes "Update", which finishes the host with
		// result 10 instead of plainly closing it as "Group Home" does.
		if(Global.singleRemoteVersion)
		{
			menuItem6 = "Update";
		}
		String[] values = new String[] {"Help", "Scores", "Options", "References", "About", menuItem6};
		// When the certificate data reports testing as "false", "Scores" is left out, giving five
		// items.
		if(Global.getCertificateData("hasTesting").equals("false")){
			values = new String[] {"Help", "Options", "References", "About", menuItem6};
		}
		getListView().setCacheColorHint(0);
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.homepage_menurow, values);
	    setListAdapter(adapter);
		setListShown(true);
		
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	@Override
    public void onListItemClick(ListView l, View v, int position, long id){
        // The menu is removed before any branch runs, so it closes even when no branch matches the
        // label.
        String item = (String) getListAdapter().getItem(position);
        ((homepage) getActivity()).removeFragmentMenu();
		
		if (item.equalsIgnoreCase("Add Progress")) {
			((Loader_AppHomepage)getActivity()).AddProgress();
		} else {
			if (item.equalsIgnoreCase("Help")) {
				((Loader_AppHomepage)getActivity()).ShowHelp();
			}
			else if (item.equalsIgnoreCase("Options")) {
				((Loader_AppHomepage)getActivity()).ShowOptions();
			}
			else if (item.equalsIgnoreCase("Scores")) {
				((Loader_AppHomepage)getActivity()).ScoreClick();
			}
			else if (item.equalsIgnoreCase("References")) {
				((Loader_AppHomepage)getActivity()).ShowReferences();
			}
			else if (item.equalsIgnoreCase("About")) {
				((Loader_AppHomepage)getActivity()).showAbout();
			}
			else if (item.equalsIgnoreCase("Admin")) {
				((Loader_AppHomepage)getActivity()).showAdminPage();
			}
			else if (item.equalsIgnoreCase("Update")) {
				((Loader_AppHomepage)getActivity()).setResult(10);
				((Loader_AppHomepage)getActivity()).finish();
			}
			else if (item.equalsIgnoreCase("Group Home")) {
				((Loader_AppHomepage)getActivity()).finish();
			}
		}
    }
    
}
