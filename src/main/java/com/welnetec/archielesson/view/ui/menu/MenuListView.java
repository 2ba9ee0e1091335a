package com.welnetec.archielesson.view.ui.menu;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.xml.parser.SectionNodeParser;
import com.welnetec.archielesson.util.xml.xmlNode;

import java.io.IOException;
import java.util.List;

/**
 * This class displays the main menu of the application. It is a tree-view
 * list, so it does not merely list out the options, but lists levels of
 * options. When selecting a level, the top of the list box displays a back
 * button, which removes all list entries and fills it with the top level.
 */
public class MenuListView extends ListActivity {

	/**
	 * Static, so it is shared by every instance. It holds the top level, and MenuBack tests "at
	 * top level" by reference identity against it.
	 */
	private static List<xmlNode> m_chapters = null;
	private List<xmlNode> _currentChapters = null;
	private MenuViewAdapter m_adapter;
	private Button m_backButton = null;
	private Animation m_transitionAni = null;
	private static String mode;
	private Intent m_intent = null;
	public int size;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_intent = getIntent();
		SectionNodeParser myNodeParser = null;
		try {
			// The file is located by plain concatenation of the "rootpath" and "path" extras, with
			// no separator added.
			myNodeParser = new SectionNodeParser((m_intent
					.getStringExtra("rootpath") + m_intent
					.getStringExtra("path")), this.getApplicationContext());
		} catch (IOException e) {
			e.printStackTrace();
			finish();
			return;
		}
		m_chapters = myNodeParser.parse();
		mode = m_intent.getStringExtra("mode");

		ListView lv = getListView();
		lv.setTextFilterEnabled(true);
		size = m_chapters.size();

		m_backButton = new Button(this);
		m_backButton.setText("<- Back to main menu");
		// The header takes list position 0, so every chapter sits one position lower. This is why
		// click handlers subtract 1.
		lv.addHeaderView(m_backButton);
		// INVISIBLE rather than GONE keeps the header's space, so rows do not jump when the button
		// appears.
		m_backButton.setVisibility(View.INVISIBLE);

		m_adapter = new MenuViewAdapter(this,
				android.R.layout.activity_list_item, m_chapters);
		setListAdapter(m_adapter);

		_currentChapters = m_chapters;

		// Transition Stuff
		m_transitionAni = new TranslateAnimation(500, 0, 0, 0);
		// With the TranslateAnimation above, the list slides in from 500 px to the right and slows
		// down over 500 ms. The same animation is reused on every list change.
		m_transitionAni.setInterpolator(new DecelerateInterpolator());
		m_transitionAni.setDuration(500);

		lv.startAnimation(m_transitionAni);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			int menuSize = 0;

			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// positions are shifted by one because of the back button header
				if (getSubChapters(pos - 1).size() > 0) {
					menuSize = getSubChapters(pos - 1).size();
					// change displayed list
					MenuViewAdapter newAdapter = new MenuViewAdapter(
							MenuListView.this, R.layout.menurow,
							getSubChapters(pos - 1));
					setListAdapter(newAdapter);
					// Later clicks now index this sublist. Back always returns to the top level,
					// not to the parent.
					_currentChapters = getSubChapters(pos - 1);
					m_backButton.setVisibility(View.VISIBLE);

					// transition animation
					getListView().startAnimation(m_transitionAni);

				} else { // no sub chapters (last item)
					m_intent.putExtra("mode", "training");
					m_intent.putExtra("direction", "forward");
					// "tree" is the index within the level currently shown, not the top level. For
					// example, the third entry of any sub-list gives 2.
					m_intent.putExtra("tree", pos - 1);

					setResult(RESULT_OK, m_intent);
					finish();
				}
			}
		});

		// This method is to put functions on back button
		m_backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				MenuBack();
			}
		});
	}

	/**
	 * position indexes _currentChapters directly, without the header offset.
	 */
	protected String getItemAtPosition(final int position) {
		return _currentChapters.get(position).myAttributes.get("function");
	}

	protected List<xmlNode> getSubChapters(final int position) {
		List<xmlNode> myNodes = _currentChapters.get(position).mySubNodes;

		return myNodes;
	}

	private void MenuBack() {
		// At the top level, back closes the activity without setting a result.
		if (_currentChapters != m_chapters) {
			_currentChapters = m_chapters;
			MenuViewAdapter newAdapter = new MenuViewAdapter(this,
					R.layout.menurow, m_chapters);
			setListAdapter(newAdapter);
			m_backButton.setVisibility(View.INVISIBLE);
			// transition animation
			getListView().startAnimation(m_transitionAni);
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		MenuBack();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
