/*
 * Once the video is prepared, asks whether to view a tutorial instead of starting playback right
 * away. Choosing to show it hands the player to the base onPrepared through StartMovie. Skipping,
 * or letting the video finish, ends the activity with RESULT_FIRST_USER and the existing intent.
 */
package com.welnetec.archielesson.view.ilessonsection;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.Global;

public class TutorialVideo extends Video{
	private String actionNamePath;
	
	public void onPrepared(final MediaPlayer mediaplayer) {
		determineStringResourcePaths();
		
		//Ask whether the tutorial should be shown
		String message = "In this exercise you will place icons into the correct order to " + Global.getCertificateData("actionName")
					   + ".\n\nTo do this, tap the icon of the step you would like to move and then tap the icon in the position you would like to move it to.\n" +
					   "If the position is incorrect, the icons will not move and a red X will appear. If the position is correct, the icons will swap as intended.\n\n" +
					   	"Would you like to view the tutorial?";
		ShowMessage(message, "View Tutorial?", mediaplayer);
	}
	
	private void determineStringResourcePaths(){
		// Chooses a package-suffixed action-name key when Global.projectName is set, and the plain
		// key otherwise.
		if(Global.projectName != ""){
			actionNamePath = "ActionName_" + Global.packageName;
		}
		else{
			actionNamePath = "ActionName";
		}
	}
	
	public void StartMovie(final MediaPlayer mediaplayer){
		super.onPrepared(mediaplayer);
	}
	
	public void ShowMessage(String msg, String Title, final MediaPlayer mediaplayer) {
		AlertDialog ad = new AlertDialog.Builder(this).create();
		ad.setMessage(msg);
		String title = Title;
		// Keeps the text after the last '.', then puts a space before each uppercase letter except
		// the first and any already preceded by a space. For example, "a.ViewTutorial" becomes "View Tutorial".
		title = title.substring(title.lastIndexOf(".")+1);

		// The title "View Tutorial?" passed by onPrepared has no '.', so lastIndexOf gives -1 and
		// the whole string is kept. Its 'T' already follows a space, so the title comes out
		// unchanged.
		String formatedTitle = "";
		for (int i = 0; i < title.length(); i++) {
			if (i!=0 && Character.isUpperCase(title.charAt(i)) && title.charAt(i-1) != ' ')
				formatedTitle = formatedTitle.concat(" ");
			formatedTitle = formatedTitle.concat(Character.toString(title.charAt(i)));
		}  
		
		ad.setTitle(formatedTitle);
		ad.setIcon(R.drawable.menu_icon_hint);
		ad.setButton(AlertDialog.BUTTON_POSITIVE, "Show Tutorial", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				StartMovie(mediaplayer);
			}
		});
		ad.setButton(AlertDialog.BUTTON_NEGATIVE, "Skip Tutorial", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Skipping returns the same result code and intent as finishing the video, so the
				// caller gets identical results for both.
				setResult(RESULT_FIRST_USER, m_intent);
				finish();
			}
		});
		ad.show();
	}
	
	@Override
	public void onCompletion(MediaPlayer arg0) {
		setResult(RESULT_FIRST_USER, m_intent);
		finish();
	}
}
