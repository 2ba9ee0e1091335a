/*
 * Side menu list for the download activity: it shows six fixed labels on the side bar background,
 * and a tap first asks the host to remove this menu, then calls the host method matching the
 * label. "Assignments" and "Admin Group" have no branch of their own and show a not-yet-available
 * message through the host.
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

public class LauncherMenuFragment extends ListFragment {
	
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
		String[] values = new String[] {"Help", "Scores", "Assignments", "Admin Group", "Delete", "Logout"};
		getListView().setCacheColorHint(0);
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.launcher_menurow, values);
	    setListAdapter(adapter);
		setListShown(true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	@Override
    public void onListItemClick(ListView l, View v, int position, long id){
        // Branches compare this label case-insensitively, so renaming a label needs the matching
        // branch changed too; the host must be an ArchieDownloadLessonActivity or the casts below
        // fail.
        String item = (String) getListAdapter().getItem(position);
        
        ((ArchieDownloadLessonActivity) getActivity()).removeFragmentMenu();
        
        if (item.equalsIgnoreCase("Delete")) {
			((ArchieDownloadLessonActivity)getActivity()).showDeleteMenu();
		}
		else if(item.equalsIgnoreCase("Help")) {
			((ArchieDownloadLessonActivity)getActivity()).showHelp();
		}
		else if(item.equalsIgnoreCase("Scores")) {
			((ArchieDownloadLessonActivity)getActivity()).showScoresMenu();
		}
		else if(item.equalsIgnoreCase("Logout")) {
			((ArchieDownloadLessonActivity)getActivity()).loaderLogout();
		}
		else {
			((ArchieDownloadLessonActivity)getActivity()).ShowMessage("This feature will be implemented soon.");
		}
    }
    
}
