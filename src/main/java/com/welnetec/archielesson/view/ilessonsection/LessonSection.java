/*
 * Runs one lesson section as a sequence of child activities. It parses the section's node list
 * from the path in its launch intent and starts each node's activity with request code 2. It then
 * moves forward, back, to a chosen node, to the menu or out, according to the result each child
 * returns. Progress lives outside the activity in homepageProgressUtil, under keys that join the
 * mode, the package name and the current user name, so training and testing can resume where they
 * stopped. Testing mode also records passes and failures through ScoreUtil and opens a score
 * screen after the last node.
 */
package com.welnetec.archielesson.view.ilessonsection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.welnetec.archielesson.util.Global;
import com.welnetec.archielesson.util.ScoreUtil;
import com.welnetec.archielesson.util.xml.parser.SectionNodeParser;
import com.welnetec.archielesson.util.xml.xmlNode;
import com.welnetec.archielesson.view.groupMode.GroupModeUserPreferencesUtil;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;
import com.welnetec.archielesson.view.score.LoaderScoreTotals;
import com.welnetec.archielesson.view.score.scoreTotals;
import com.welnetec.archielesson.view.ui.menu.MenuListView;

import java.io.IOException;
import java.util.List;

public class LessonSection extends Activity {
	/**
	 * Static, so every instance of this activity shares the root path and mode; onDestroy sets the
	 * root path to null.
	 */
	private static String _rootPath = "";
	private List<xmlNode> _nodes = null;
	private static String mode ="";
	/**
	 * Index into _nodes of the node most recently launched.
	 */
	private int _currentNode = 0;
	private SectionNodeParser myNodeParser;
	private String myNodesPath = "";
	/**
	 * Section path used by NextChapter; the literal string null means there is no next section.
	 */
	private String nextSection;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		myNodesPath = getIntent().getStringExtra("path");
		nextSection = getIntent().getStringExtra("nextSection");
		_rootPath = getIntent().getStringExtra("rootpath");
		mode = getIntent().getStringExtra("mode");
		
		try {
			myNodeParser = new SectionNodeParser(_rootPath+myNodesPath,this.getApplicationContext());
		} catch (IOException e) {
			e.printStackTrace();
			HomePage();
			return;
		}
		_nodes = myNodeParser.parse();
		int totalCount = _nodes.size();
		// Both totals get the same node count; the training branch compares against the practice
		// total.
		homepageProgressUtil.setInt("TESTING_MODE_TOTAL_COUNT_INT"+"/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), totalCount);
		homepageProgressUtil.setInt("PRACTICE_MODE_TOTAL_COUNT_INT"+"/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), totalCount);
		if(mode.equalsIgnoreCase("training"))
		{
			int index;
			// Starting training clears the testing position, and starting testing clears the
			// training position, so only the mode last entered can be resumed.
			homepageProgressUtil.setInt("TESTING_MODE_CURRENT_INDEX_INT"+"/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), 0);
			index = homepageProgressUtil.getInt("TRAINING_MODE_CURRENT_INDEX_INT"+"/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString());
			// A stored index equal to the total means the last run finished, and zero means a
			// fresh start; either case reshuffles and begins at 0. With 8 nodes, a stored 8
			// restarts at 0 while a stored 3 resumes at node 3.
			if( (index == homepageProgressUtil.getInt("PRACTICE_MODE_TOTAL_COUNT_INT"+"/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString())) || (index == 0) ) //end of list or fresh start
			{
				homepageProgressUtil.ClearRandomNodes();
				_nodes = myNodeParser.Reshuffle();
				homepageProgressUtil.setInt("TRAINING_MODE_CURRENT_INDEX_INT"+"/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), 0);
				index = 0;
			}
			_currentNode = index;

	
			try {
				LaunchNode(_currentNode);
			} catch (Exception e) {
				e.printStackTrace();
				HomePage();
			}
		}
		else if(mode.equalsIgnoreCase("testing"))
		{
	
			int index;
			homepageProgressUtil.setInt("TRAINING_MODE_CURRENT_INDEX_INT"+"/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), 0);
			index = homepageProgressUtil.getInt("TESTING_MODE_CURRENT_INDEX_INT"+"/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString());
			if( (index == homepageProgressUtil.getInt("TESTING_MODE_TOTAL_COUNT_INT"+"/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString())) || (index == 0) ) //end of list or fresh start
			{
				homepageProgressUtil.setInt("TESTING_MODE_CURRENT_INDEX_INT"+"/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString(), 0);
				index = 0;
				
				//Clear the Shuffle Node list, so we can pick new Random nodes
				homepageProgressUtil.ClearRandomNodes();
				//Generate A new set of random nodes
				_nodes = myNodeParser.Reshuffle();
			}
			_currentNode = index;
			// A new test is opened only when starting at the first node. It is scored out of the
			// parser's scoreTotalCount when that is nonzero and out of the node count otherwise;
			// resuming keeps the running test.
			if(index == 0)
			{
				if(myNodeParser.scoreTotalCount !=0)
				{
					ScoreUtil.NewTest(_nodes,myNodeParser.scoreTotalCount,this.getApplicationContext());
				}
				else
				{
					ScoreUtil.NewTest(_nodes,_nodes.size(),this.getApplicationContext());
				}
			}
			
			try {
				LaunchNode(_currentNode);
			} catch (Exception e) {
				e.printStackTrace();
				HomePage();
			}
		}
		else if(mode.equalsIgnoreCase("debug"))
		{
			// Debug mode jumps straight to the node index passed as the chapterId string.
			_currentNode = Integer.parseInt(getIntent().getStringExtra("chapterId"));
			LaunchNode(_currentNode);
		}
		else
		{
			HomePage();
		}	
	}
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result code 2 is accepted alongside RESULT_OK, and the mode and direction extras
		// returned by the child decide what runs next. Any other result code except
		// RESULT_CANCELED is ignored.
		if (resultCode == Activity.RESULT_OK || resultCode == 2)
		{
			if (data.hasExtra("mode")&&(data.getStringExtra("mode").equalsIgnoreCase("debug")||data.getStringExtra("mode")==null)) 
			{
				if (data.hasExtra("direction") && data.getStringExtra("direction").equalsIgnoreCase("forward")) //User clicked forward
				{
					Forward();
				}
				else if (data.hasExtra("direction") && data.getStringExtra("direction").equalsIgnoreCase("backwards")) //User clicked backwards
				{
					Backward();
				}
				else if (data.hasExtra("direction") && data.getStringExtra("direction").equalsIgnoreCase("nextChapter")) //User chose the next chapter
				{
					NextChapter();
				}
				else if (data.hasExtra("direction") && data.getStringExtra("direction").equalsIgnoreCase("menu")) //User opened the menu
				{
					Menu();
				}
				else if (data.hasExtra("direction") && data.getStringExtra("direction").equalsIgnoreCase("homepage")) //User went to the homepage
				{
					HomePage();
				}
				else if (data.hasExtra("tree"))
				{
					// A tree result with no value defaults to the first node.
					TreeNode(data.getIntExtra("tree", 0));
				}
				else
				{
				    Forward();
				}
			} 

			else if (data.hasExtra("mode") && data.getStringExtra("mode").equalsIgnoreCase("training"))
			{
				this.onTrainingActivityResult(requestCode, resultCode, data);
			}
			else if (data.hasExtra("mode") && data.getStringExtra("mode").equalsIgnoreCase("testing"))
			{
				this.onTestingActivityResult(requestCode, resultCode, data);
			}
			else
			{			
				HomePage();
			}
		}
		//node was cancelled, relaunch it
		else if (resultCode == Activity.RESULT_CANCELED) 
		{
			LaunchNode(_currentNode);
		}

	}

	/**
	 * Handles training results. A tree extra is checked first and wins over any direction. Forward
	 * advances the stored training index and leaves the section with result 7 once it reaches the
	 * practice total: with a total of 5, a stored 3 becomes 4 and continues, while a stored 4
	 * becomes 5 and ends.
	 */
	private void onTrainingActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (data.hasExtra("tree"))
		{
			TreeNode(data.getIntExtra("tree", _currentNode));
		}
		else if (data.hasExtra("direction") && data.getStringExtra("direction").equalsIgnoreCase("forward")) //User clicked forward
		{
			int index;
			index = homepageProgressUtil.getInt("TRAINING_MODE_CURRENT_INDEX_INT"+"/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString()); 
			index++;
			//We are completing an item
			homepageProgressUtil.setTrainingModeProgress(index);
			if(index < (homepageProgressUtil.getInt("PRACTICE_MODE_TOTAL_COUNT_INT"+"/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString())))
			{
				Forward();

			}
			else
			{
				homepageProgressUtil.ClearRandomNodes();
				endOfNodes();
			}
		}
		else if (data.hasExtra("direction") && data.getStringExtra("direction").equalsIgnoreCase("backwards")) //User clicked backwards
		{
			Backward();
		}
		else if (data.hasExtra("direction") && data.getStringExtra("direction").equalsIgnoreCase("menu")) //User opened the menu
		{
			Menu();
		}
		else if (data.hasExtra("direction") && data.getStringExtra("direction").equalsIgnoreCase("homepage")) //User went to the homepage
		{
			HomePage();
		}
		else
		{
			HomePage();
		}
	}

	/**
	 * Handles testing results. Only forward and menu keep the test running; backwards or any other
	 * direction pauses the test and leaves the section.
	 */
	private void onTestingActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (data.hasExtra("direction") && data.getStringExtra("direction").equalsIgnoreCase("forward")) //User clicked forward
		{
			int index;
			//We are completing an item
			index = homepageProgressUtil.getInt("TESTING_MODE_CURRENT_INDEX_INT"+"/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString());
			// The score entry name gets a " - index" suffix unless it already contains one, so a
			// node named Quiz at index 2 is scored as Quiz - 2. Nodes without a name attribute are
			// not scored.
			if(_nodes.get(index).myAttributes.containsKey("name"))
			{
				if (data.hasExtra("passed"))
				{
					if(!_nodes.get(index).myAttributes.get("name").contains(" - "+index))
					{
						ScoreUtil.ActivityPassed(_nodes.get(index).myAttributes.get("name")+" - "+index);
					}
					else
					{
						ScoreUtil.ActivityPassed(_nodes.get(index).myAttributes.get("name"));
					}
				}
				else
				{
					if(!_nodes.get(index).myAttributes.get("name").contains(" - "+index))
					{
						ScoreUtil.ActivityFailed(_nodes.get(index).myAttributes.get("name")+" - "+index);
					}
					else
					{
						ScoreUtil.ActivityFailed(_nodes.get(index).myAttributes.get("name"));
					}
				}
			}
		
			// The index is advanced only after scoring, so the result is recorded against the node
			// just finished.
			index++;
			homepageProgressUtil.setTestingModeProgress(index);

			if (data.hasExtra("tree"))
			{
				TreeNode(data.getIntExtra("tree", index));
			}
			else if(index < homepageProgressUtil.getInt("TESTING_MODE_TOTAL_COUNT_INT"+"/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString()))
			{
				Forward();
			}
			else
			{
				
				ScoreUtil.FinishTestScore();
				
				Intent finishIntent = getIntent();
				Intent myIntent;
				// The loader score screen is used only outside the single remote version, and only
				// when this section was started with origin set to loader.
				if(!Global.singleRemoteVersion&&finishIntent.hasExtra("origin")&&
						(finishIntent.getExtras().getString("origin").equals("loader")))
				{
					myIntent = new Intent(this,LoaderScoreTotals.class);
				}
				else
				{
					myIntent = new Intent(this,scoreTotals.class);	
				}
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				startActivityForResult(myIntent,1);
					
				// Result 1 goes back to this activity's caller, and the activity finishes right
				// after starting the score screen.
				setResult(1,finishIntent);
				finish();
			
			}

		}
		else if (data.hasExtra("direction") && data.getStringExtra("direction").equalsIgnoreCase("menu")) //User opened the menu
		{
			Menu();
		}
		else
		{
			ScoreUtil.PauseTest();
			HomePage();
		}
	}
	/**
	 * Closes any running child with request code 2, then starts the activity class the factory
	 * returns for the node's type; the factory's instance is used only for its class.
	 * totalNodeCount is the last valid index, one less than the node count. An index outside
	 * _nodes throws IndexOutOfBoundsException.
	 */
	private void LaunchNode(int index)
	{
		//Close the old node from the stack.
		this.finishActivity(2);
			
		String myType = _nodes.get(index).myName;
		String myPath = _nodes.get(index).myData;
		String myInstructions = _nodes.get(index).myInstructions;
		Log.d("LessonSection","launching node:"+index+" of:" +_nodes.size());
		AbstractLessonSection myNode = LessonSectionFactory.GetLessonSection(myType);
		Intent myIntent = new Intent(this, myNode.getClass());
		myIntent.putExtra("nodeType", myType);
		myIntent.putExtra("path", myPath);
		myIntent.putExtra("mode", mode);
		myIntent.putExtra("myInstructions", myInstructions);
		myIntent.putExtra("rootpath"  , _rootPath);
		myIntent.putExtra("currentNodeIndex", index);
		myIntent.putExtra("totalNodeCount", (_nodes.size()-1));
		
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		System.gc();
		startActivityForResult(myIntent,2);
	}
	private void Forward()
	{
		// Past the last node the section is complete: the current mode's progress is set to its
		// full total before finishing.
		if (_currentNode < (_nodes.size()-1))
		{
			_currentNode++;
			LaunchNode(_currentNode);
		}
		else //Completed Section.
		{
			if (mode.equalsIgnoreCase("training") )
			{
				homepageProgressUtil.setTrainingModeProgress(homepageProgressUtil.getInt("PRACTICE_MODE_TOTAL_COUNT_INT"+"/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString()));
			}
			else if (mode.equalsIgnoreCase("testing"))
			{
				homepageProgressUtil.setTestingModeProgress(homepageProgressUtil.getInt("TESTING_MODE_TOTAL_COUNT_INT"+"/"+Global.packageName+"/"+GroupModeUserPreferencesUtil.getUsernameString()));
			}					
			finish();
		}
	}
	
	private void Backward()
	{
		// At the first node, going back leaves the section through HomePage.
		if (_currentNode > 0)
		{
			_currentNode--;
			homepageProgressUtil.setTrainingModeProgress(_currentNode);
			LaunchNode(_currentNode);
		}
		else
		{
			HomePage();
		}

	}
	
	private void TreeNode(int index)
	{
		// An index at or past the node count is ignored, and the current node is relaunched.
		if (index < _nodes.size())
		{
			_currentNode = index;
			homepageProgressUtil.setTrainingModeProgress(_currentNode);
		}
		LaunchNode(_currentNode);
	}
	
	private void NextChapter()
	{
		// Loads the next section's nodes into this activity, starts its first node and then
		// finishes; a parse failure leaves through HomePage instead.
		if(nextSection.equals("null"))
		{
		HomePage();
		}
		else
		{
			try {
				myNodeParser = new SectionNodeParser(_rootPath+nextSection,this.getApplicationContext());
			} catch (IOException e) {
				e.printStackTrace();
				HomePage();
				return;
			}
			_nodes = myNodeParser.parse();
			LaunchNode(0);
			finish();
		}
		
	}
	private void Menu()
	{
		// The menu is started with the same request code 2 as the nodes, so its result also comes
		// back through onActivityResult.
		this.finishActivity(2);
		Intent m_intent = new Intent(this, MenuListView.class);     
		m_intent.putExtra("direction", "menu");
		m_intent.putExtra("rootpath", _rootPath);
		m_intent.putExtra("path", myNodesPath);
		m_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(m_intent,2);
	}
	private void HomePage()
	{
		// Returns the original launch intent with RESULT_OK to this section's caller.
		Intent m_intent = getIntent();      
		setResult(RESULT_OK, m_intent);
		finish();
	}	
	
	private void endOfNodes()
	{
		// Result code 7 tells the caller that the whole training list was completed.
		Intent m_intent = getIntent();      
		setResult(7, m_intent);
		finish();
	}
	
	@Override
	public void onDestroy()
	{
		// Releases the node list and the parser; clearing the static root path also affects any
		// other live instance.
		super.onDestroy();
		_rootPath = null;
		if (_nodes != null)
		{
			for (xmlNode node : _nodes)
			{
				node.clear();
			}
		}
		_nodes = null;
		if (myNodeParser != null)
		{
			myNodeParser.Deconstruct();
		}
		
		nextSection = null;
	}
	
}
