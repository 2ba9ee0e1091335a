package com.welnetec.archielesson;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welnetec.archielesson.view.ilessonsection.LessonSection;
import com.welnetec.archielesson.view.ui.menu.MenuListView;

/**
 * Reads "path" and "mode" from the launching intent, opens either the menu or a lesson section,
 * and passes that screen's result back to its own caller.
 */
public class LessonLoader extends Activity{
	
	static private String path = "";
	static private String mode = "debug";
	private static final String GAME_MODE_ALL_NODES = "AllSteps_Nodes.xml";
	private static final String MENU_XML = "MenuXML/MilitartyTrainingTasks.xml";
	private static final int RESULT_CODE_LESSON_SECTION = 15;
	private static final int RESULT_HOMEPAGE = 17;
	private int _chapterId;
	private String origin;

	@Override
	public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Intent m_intent = getIntent();
        // Extract the ccat package name from the intent
        path = m_intent.getStringExtra("path");
        //And now the mode
        mode = m_intent.getStringExtra("mode");
		if(m_intent.hasExtra("origin")){
			origin =  m_intent.getStringExtra("origin");
		}
		else{
			origin = "";
		}

        // The mode is matched case-insensitively; any value other than these three closes this
        // activity without opening anything.
        if("debug".equalsIgnoreCase(mode)){
        	//launch this content package in a menu mode
        	LaunchMenu();
        }
        else if("training".equalsIgnoreCase(mode)){
        	//launch this content in the loader mode
			LaunchTraining();
        }
		else if("testing".equalsIgnoreCase(mode)){
			//launch this content in the loader mode
			LaunchTesting();
		}
        else{
        	//no mode is given
        	finish();
        }
	}

	private void LaunchMenu(){
    	Intent myIntent = new Intent(LessonLoader.this, MenuListView.class);
        // The menu reads rootpath+path with no separator added, so the module path must already
        // end where the menu folder begins.
        myIntent.putExtra("rootpath", path);
        myIntent.putExtra("path", MENU_XML);
        myIntent.putExtra("chapterIndex", _chapterId);
        myIntent.putExtra("mode", "debug");
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The lesson chosen in the menu comes back through onActivityResult.
        startActivityForResult(myIntent, RESULT_CODE_LESSON_SECTION);
		
	}
	
	private void LaunchTraining(){
		//use chapter xml path to initialize training lesson section
		Intent myIntent = new Intent(LessonLoader.this, LessonSection.class);
        myIntent.putExtra("rootpath", path);
        myIntent.putExtra("path", GAME_MODE_ALL_NODES);
        myIntent.putExtra("mode", "training");
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(myIntent, RESULT_CODE_LESSON_SECTION);
	}

	private void LaunchTesting(){
		//use chapter xml path to initialize testing lesson section
		Intent myIntent = new Intent(LessonLoader.this, LessonSection.class);
		myIntent.putExtra("rootpath", path);
		myIntent.putExtra("path", GAME_MODE_ALL_NODES);
		myIntent.putExtra("mode", "testing");
		// Only testing mode passes "origin" on; it is "" when the caller gave none.
		myIntent.putExtra("origin", origin);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(myIntent, RESULT_CODE_LESSON_SECTION);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        
        // Closes any lesson section this loader still has open before deciding what to show next.
        finishActivity(RESULT_CODE_LESSON_SECTION);
        
        // No data means the child closed without returning anything.
        if(data == null){
        	finish();
        }
        else if(data.hasExtra("direction") && data.getStringExtra("direction").equalsIgnoreCase("menu")){
        	LaunchMenu();
        	return;
        }
        else if(data.hasExtra("direction") && data.getStringExtra("direction").equalsIgnoreCase("nextChapter")){
        	// The chapter index advances before the menu reopens, so the menu receives the next
        	// chapter.
        	_chapterId ++;
        	LaunchMenu();
        	return;
        }
        else if(data.hasExtra("tree")){
        	// A lesson chosen in the menu opens in debug mode at its index in the menu file.
        	Intent myIntent = new Intent(LessonLoader.this, LessonSection.class);
            myIntent.putExtra("rootpath", path);
            myIntent.putExtra("path", MENU_XML);
            myIntent.putExtra("mode", "debug");
            myIntent.putExtra("chapterId", String.valueOf(data.getIntExtra("tree", 0)));
            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(myIntent, RESULT_CODE_LESSON_SECTION);
            return;
        }
        else if(data.hasExtra("returnedData")){
        	String msg = data.getStringExtra("returnedData"); //create a lesson section here
        	Intent myIntent = new Intent(LessonLoader.this, LessonSection.class);
            myIntent.putExtra("rootpath", path);
            myIntent.putExtra("path", msg);
            myIntent.putExtra("mode", "debug");
            myIntent.putExtra("nextSection", data.getStringExtra("nextSection"));
            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(myIntent, RESULT_CODE_LESSON_SECTION);
            return;
        }
        
        // Pass the homepage result code on to the caller and close
        if (resultCode == RESULT_HOMEPAGE) {
        	setResult(resultCode, data);
        	finish();
        }
        else if (resultCode == 7) {
        	setResult(7, data);
        	finish();
        }
        else {
			setResult(1, data);
        	finish();
        }
	}
}
