/*
 * Plays a lesson video under an Android MediaController in one of three modes taken from the
 * launching intent: instructional, intro, or plain. An instructional video saves its position on
 * pause and resumes it on prepare, and a tap toggles the controller. An intro video ends on any
 * tap. onPrepared attaches the controller through the player_interface adapter and starts
 * playback. Progress and completion flags are stored through homepageProgressUtil under keys built
 * from the package name and the current user.
 */
package com.welnetec.archielesson.view.ilessonsection;

import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;

import com.welnetec.archielesson.util.Global;
import com.welnetec.archielesson.util.textUtil;
import com.welnetec.archielesson.view.groupMode.GroupModeUserPreferencesUtil;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;

public class Video extends AbstractVideo implements View.OnTouchListener {
    static final int DIALOG_LOADING_ID = 0;
    static final int DIALOG_RESUMING_ID = 1;
    private MediaController myController;

    // if true, then the instructional video dialog will be shown instead
    private boolean isInstructions = false;
    /**
     * Set whenever an INTRO extra is present, whatever its value.
     */
    private boolean isIntro = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Figure out if this instance of video should be instructional or not
        if(m_intent.hasExtra("INSTRUCTIONS")) {
            // Only the value INSTRUCTIONAL_VIDEO, in any letter case, turns on instructional mode.
            if((m_intent.getStringExtra("INSTRUCTIONS")).equalsIgnoreCase ("INSTRUCTIONAL_VIDEO")) {
                isInstructions = true;
            }
        }
        if(m_intent.hasExtra("INTRO")) {
            isIntro = true;
        }

        _videoPath = _rootPath + _dataPath;

        // String.replace swaps every "[avatar]" token in the path for the fixed value "boyW".
        _videoPath = _videoPath.replace("[avatar]", "boyW");
    }

    public void parseData() {

    }

    public void onPrepared(MediaPlayer mp) {
        // If the controller has not been initialized, create one now
        if(myController == null) {
            // The controller is built once and reused if onPrepared runs again.
            myController = new MediaController(this);
            myController.setMediaPlayer(player_interface);
            myController.setEnabled(true);
        }

        View mediaControllerAnchor;
        // The controller is anchored to the preview's parent when that parent is a View, otherwise
        // to the preview itself.
        if(mPreview.getParent() instanceof View) {
            mediaControllerAnchor = (View) mPreview.getParent();
        }
        else {
            mediaControllerAnchor = mPreview;
        }

        myController.setAnchorView(mediaControllerAnchor);
        mPreview.setMediaController(myController);
        mPreview.setOnTouchListener(this);

        // Make adjustments if dealing with instructionalVideo
        if(isInstructions) {
            myOptionsButton.setVisibility(View.INVISIBLE);
            // Saved progress is a fraction of the duration and is resumed only when strictly
            // between 0 and 0.97: 0.5 of a 120000 ms video seeks to 60000, while 0.98 starts from
            // the beginning.
            float progress = homepageProgressUtil.getInstructionsProgress();
            // Resume progress
            if((progress > 0.0) && (progress < 0.97)) {
                _myMP.seekTo((int) (progress * _myMP.getDuration()));
            }
        }

        // Hide the controller initially
        myController.hide();
        _myMP.start();

        // Controller will be shown if a video
        if(m_intent.hasExtra("INSTRUCTIONS")) {
            controllerShow();
        }

        // Show a skip hint if dealing with Intro video
        if(isIntro) {
            myOptionsButton.setVisibility(View.INVISIBLE);
            // The skip hint is placed 250 px left of the layout's right edge and 40 px above its
            // bottom.
            textUtil.AddBlinkingTextAtPosition(getApplicationContext(),myMainLayout,"(touch screen to skip)",
                    new Point(myMainLayout.getWidth()-250, myMainLayout.getHeight()-40),
                    14, 1500);
        }
    }

    /*
     * MediaPlayerControl interface for mediaController
     */
    private MediaController.MediaPlayerControl player_interface = new MediaController.MediaPlayerControl() {
        @Override
        public int getAudioSessionId() {
            return 0;
        }

        @Override
        public int getBufferPercentage() {
            // Always reports a fixed buffer percentage of 5.
            return 5;
        }

        // Each getter catches any exception from the player, shows the next button and returns 0
        // or false, so the exception never reaches the controller.
        @Override
        public int getCurrentPosition() {
            int toReturn;
            try {
                toReturn = _myMP.getCurrentPosition();
            }
            catch(Exception e) {
                ShowNextButton();
                toReturn = 0;
            }
            return toReturn;
        }

        @Override
        public int getDuration() {
            int toReturn;
            try {
                toReturn = _myMP.getDuration();
            }
            catch(Exception e) {
                ShowNextButton();
                toReturn = 0;
            }
            return toReturn;
        }

        @Override
        public boolean isPlaying() {
            try {
                return _myMP.isPlaying();
            }
            catch(Exception e) {
                ShowNextButton();
                return false;
            }
        }

        @Override
        public void pause() {
            // Pauses only while playing; a paused player is left untouched.
            if(_myMP.isPlaying()) {
                _myMP.pause();
            }
        }

        @Override
        public void seekTo(int pos) {
            _myMP.seekTo(pos);
        }

        @Override
        public void start() {
            // Starts only when not already playing, and then shows the controller according to
            // controllerShow's rules.
            if(!_myMP.isPlaying()) {
                _myMP.start();
                controllerShow();
            }
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        public void onControllerHide() {
            if (myController != null) {
                myController.hide();
            }
        }
    };

    public boolean onTouch(View v, MotionEvent event) {
        // The parent's touch handling runs before this class's own.
        super.onTouch(v,event);

        int action = event.getAction();
        // Only ACTION_DOWN acts: an instructional video toggles the controller, an intro video
        // finishes, and a plain video does nothing here.
        if (action == MotionEvent.ACTION_DOWN) {

            if(isInstructions) {
                // If controller is showing, hide it, else show it.
                if(myController.isShowing()) {
                    myController.hide();
                }
                else {
                    controllerShow();
                }
            }
            else if(isIntro) {
                finish();
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        if(isInstructions) {
            // Progress is saved only while the stored value is below 1.0: a pause at 30000 of
            // 120000 ms stores 0.25, which onPrepared later resumes.
            if(homepageProgressUtil.getInstructionsProgress() < 1.0) {
                if (_myMP != null) {
                    // Save progress temporarily in a float
                    float current = _myMP.getCurrentPosition();

                    // Duration of video in milliseconds
                    float total = _myMP.getDuration();

                    homepageProgressUtil.setInstructionsProgress(current / total);
                    Log.d(Float.toString((current / total)),"CurTotal");
                }
            }
        }
    }

    protected void onDestroy() {
        super.onDestroy();

        if(mPreview != null) {
            // Detaches the controller from the preview before the reference is dropped.
            mPreview.setMediaController(null);
        }
        if (myController != null) {
            myController = null;
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onResume() {
        super.onResume();


        // If the instructions have been completed, show the controller
        if (myController != null && _myMP != null) {
            // A completed instructional video shows the controller directly, without
            // controllerShow's checks; controllerShow is then called as well.
            if(homepageProgressUtil.getFloat("INSTRUCTIONS_COMPLETE_FLOAT/" + Global.packageName + "/" +
                    GroupModeUserPreferencesUtil.getUsernameString()) == 1.0f) {
                myController.show();
            }
        }

        // Call controllershow when resuming
        if(myController != null && _myMP != null) controllerShow();
    }

    public void onCompletion(MediaPlayer mp) {
        if(isInstructions) {
            // The completion flag is written before the parent's completion handling runs.
            homepageProgressUtil.setFloat("INSTRUCTIONS_COMPLETE_FLOAT/" + Global.packageName + "/" +
                    GroupModeUserPreferencesUtil.getUsernameString(), 1.0f);
        }
        super.onCompletion(mp);
    }

    public void onControllerHide() {
        if (myController != null) {
            myController.hide();
        }
    }

    public void controllerShow() {
        // The controller is shown when training mode is unlocked for this package and user;
        // otherwise it is shown only when the build is not the single-remote version.
        if (homepageProgressUtil.getBool("TRAINING_MODE_UNLOCKED_BOOL/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString())) {
            if (myController != null) {
                myController.show();
            }
        }
        else {
            if (myController != null && !Global.singleRemoteVersion) {
                myController.show();
            }
        }
    }

    @Override
    public void ShowMessage(String msg) {
        // The msg argument is ignored; whatever the caller passes, the help text is shown.
        super.ShowMessage(this.getHelpText());
    }

    @Override
    public void ShowHelpPopup() {
        ShowMessage(this.getHelpText());
    }
    @Override
    public String getHelpText() {
        return "Watch the instructional video to learn about the procedure.  When the video has completed you will able to continue with training mode.";
    }
    @Override
    public Boolean SeenInstructionsForThisType() {
            // Always reports the instructions as seen.
            return true;
    }

    @Override
    public void onSubmit() {

    }

    /**
     * If the video is for instructions, then the back button will serve as a skip button
     */
    @Override
    public void onBackPressed() {
        // The parent handles back first; an instructional video then also finishes the activity.
        super.onBackPressed();
        if(isInstructions) {
            finish();
        }
    }
}
