/*
 * Shows text labels in a side panel and turns a tap on a label into a call on the hosting
 * activity, which must be an AbstractLessonSection. The labels are built once the activity exists,
 * from the "isTesting" argument: two in testing mode, five otherwise. A tap first asks the host to
 * remove this menu, then matches the tapped label to one host action.
 */
package com.welnetec.archielesson.view.ui.menu;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.view.ilessonsection.AbstractLessonSection;

/**
 * Side menu of a lesson section. Each entry calls the matching action on the
 * hosting AbstractLessonSection; in testing mode only a reduced set of
 * entries is offered.
 */
public class LessonSectionMenuFragment extends ListFragment {
	/**
	 * Set from the fragment arguments in onActivityCreated and false until then.
	 */
	private boolean isTestingMode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The fragment must be given an arguments Bundle before this runs; a Bundle without the
		// "isTesting" key yields false, which gives the full five-entry menu.
		isTestingMode = this.getArguments().getBoolean("isTesting");
		String[] values;
		if (isTestingMode) {
			values = new String[] { "Homepage", "Help" };
		} else {
			values = new String[] { "Homepage", "Help", "Menu", "Forward",
					"Backward" };
		}
		// A cache color hint of 0 (transparent) stops the list from painting an opaque color over
		// the side_bar background while it scrolls.
		getListView().setCacheColorHint(0);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.homepage_menurow, values);
		setListAdapter(adapter);
		setListShown(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View myV = super.onCreateView(inflater, container, savedInstanceState);
		// The side_bar drawable goes on the root view built by ListFragment, so it sits behind the
		// whole list.
		myV.setBackgroundResource(R.drawable.side_bar);
		return myV;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter holds the label strings, so the item at the tapped position is the label the
		// user saw.
		String item = (String) getListAdapter().getItem(position);
		((AbstractLessonSection) getActivity()).removeFragmentMenu();

		// Labels are matched ignoring case, so renaming an entry in onActivityCreated means
		// changing the matching branch here too; a label with no branch only closes the menu.
		if (item.equalsIgnoreCase("Homepage")) {

			((AbstractLessonSection) getActivity()).Homepage();
		} else if (item.equalsIgnoreCase("Menu")) {
			((AbstractLessonSection) getActivity()).Menu();
		} else if (item.equalsIgnoreCase("Forward")) {

			((AbstractLessonSection) getActivity()).SkipForward();
		} else if (item.equalsIgnoreCase("Backward")) {

			((AbstractLessonSection) getActivity()).GoBack();
		} else if (item.equalsIgnoreCase("Notes")) {

			((AbstractLessonSection) getActivity()).ShowNotes();
		} else if (item.equalsIgnoreCase("Glossary")) {

			((AbstractLessonSection) getActivity()).ShowGlossary();
		} else if (item.equalsIgnoreCase("Instructions")) {

			((AbstractLessonSection) getActivity()).Instructions();
		} else if (item.equalsIgnoreCase("Help")) {

			((AbstractLessonSection) getActivity()).Help();
		} else if (item.equalsIgnoreCase("Debug")) {

			((AbstractLessonSection) getActivity()).showDebugInfo();
		}

	}
}
