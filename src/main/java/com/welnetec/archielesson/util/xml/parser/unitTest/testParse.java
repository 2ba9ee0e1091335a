/*
 * An instrumentation test that parses "AllSteps_Nodes.xml" into a node list in setUp and checks
 * that the list is not empty. It then maps each node's name to a lesson section class through
 * LessonSectionFactory, launches that class as an activity with the node's data as extras, and
 * waits on a monitor to confirm that it started.
 */
package com.welnetec.archielesson.util.xml.parser.unitTest;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.test.ActivityInstrumentationTestCase2;

import com.welnetec.archielesson.util.xml.parser.SectionNodeParser;
import com.welnetec.archielesson.util.xml.xmlNode;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;
import com.welnetec.archielesson.view.ilessonsection.AbstractLessonSection;
import com.welnetec.archielesson.view.ilessonsection.LessonSectionFactory;

import java.util.List;

import junit.framework.Assert;

/**
 * 
 *  Auto-loads, parses and runs nodes in sequence to ensure every node's activity can be started
 */

public class testParse extends ActivityInstrumentationTestCase2<Activity>
{
	private Activity mActivity;
	List<xmlNode> _nodes;
	private SectionNodeParser myNodeParser;

	@TargetApi(8)
	public testParse() {

		super(Activity.class);
	}
	
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		mActivity = getActivity();
		// The instance is not kept; only its construction with the application context runs before
		// parsing.
		new homepageProgressUtil(mActivity.getApplicationContext());
		myNodeParser = new SectionNodeParser("AllSteps_Nodes.xml", mActivity.getApplicationContext());
		// setUp runs before every test method, so the node file is parsed again for each test.
		_nodes = myNodeParser.parse();
	}



    public void test1ParseAllSteps() {
  		assertNotNull(_nodes);
  		assertTrue(_nodes.size() > 0);
	}
	
    public void test2AllActivitiesInManifest() {
    	
    	// iterate over all the Nodes, if it can't find it then activity isn't in manifest!
		for(xmlNode myNode:_nodes) {
			String myType = myNode.myName;
			Instrumentation instrumentation=getInstrumentation();
			// If no section comes back, getClass throws, and the generic catch reports the node's
			// data.
			AbstractLessonSection myInteractive = LessonSectionFactory.GetLessonSection(myType);  	
			
			try {
				// Passing a null result and false lets the monitor record starts of this class
				// without blocking them.
				Instrumentation.ActivityMonitor monitor = instrumentation.addMonitor( myInteractive.getClass().getName(), null, false);
			    Intent intent = new Intent( Intent.ACTION_MAIN );
			    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    intent.putExtra("nodeType",myType);
			    intent.putExtra("path",myNode.myData);
			    intent.putExtra("mode","training");
			    intent.putExtra("myInstructions",myNode.myInstructions);
			    intent.putExtra("rootpath", "");
			    // The count is one less than the list size; for 5 nodes the extra is 4.
			    intent.putExtra("totalNodeCount", (_nodes.size()-1) ); 
			    intent.setClassName( instrumentation.getTargetContext(), myInteractive.getClass().getName() );
			    
			    instrumentation.startActivitySync( intent );
			    // The timeout is 3 milliseconds; startActivitySync has already waited for the
			    // launch, so the monitor is normally hit by then.
			    Activity currentActivity = getInstrumentation().waitForMonitorWithTimeout(monitor, 3L );
			    assertNotNull(currentActivity);
				instrumentation.removeMonitor(monitor); 
		    }
		    catch (ActivityNotFoundException e) {
		    	// Assert.fail throws, so the first failing node ends the test and later nodes are
		    	// not tried.
		    	Assert.fail("Interactive within nodes Missing activty in manifest:"+ myType);
		    }
		    catch (Exception e) {
		    	Assert.fail("Error trying to run:"+ myNode.myData + " error:"+ e.toString());
		    }
		}
	}
}
