/*
 * Shows a branching video choice on top of PointAndClick. parseXML loads the video path, cue
 * points, hit bitmaps and colours, and a parallel list of next-node numbers from a
 * VideoTreeParser. A tap (ACTION_DOWN) tests each hit colour other than "0"; the first match stops
 * the cue timer, hides the preview, releases the player and calls ShowNextButton with "tree" and
 * the next number at the matched index. onCuePoint shows a one-time tip for each package and user.
 */
package com.welnetec.archielesson.view.ilessonsection;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.welnetec.archielesson.util.Global;
import com.welnetec.archielesson.util.xml.parser.VideoTreeParser;
import com.welnetec.archielesson.view.groupMode.GroupModeUserPreferencesUtil;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;

import java.io.IOException;
import java.util.ArrayList;

public class VideoTree extends PointAndClick {
    private Context myContext = null;
    private ArrayList<String> _nextArray = new ArrayList<String>();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myContext = getApplicationContext();
    }

    public void parseData() {
        parseXML();
    }

    public void parseXML() {
        VideoTreeParser myParser = null;
        try {
            // If the parser cannot be built, the activity finishes and returns before any field is
            // assigned.
            myParser = new VideoTreeParser(_rootPath + _dataPath, _rootPath, getApplicationContext());

        } catch (IOException e) {
            e.printStackTrace();
            finish();
            return;
        }
        myParser.parseTreeVideo();

        // The local parser is stored in the inherited myParser field, which it shadows within this
        // method.
        this.myParser = myParser;
        _hitBitmaps = myParser.GetHitBitmaps();
        _hitColors = myParser.GetHitColors();

        _images = myParser.GetImages();
        _soundEffect = myParser.getSoundEffectArray();

        // Every hit color is an accepted choice
        _correctArray = _hitColors;

        _videoPath = _rootPath + myParser.GetVideo();

        _cuePoints = myParser.GetCuePoints();
        _nextArray = myParser._nextArray;
        // Cue-point handling is turned on only when the parser returned a list.
        if (_cuePoints!=null) {
            _hasCuePoints = true;
        }
    }

    @Override
    protected void onCuePoint() {
        super.onCuePoint();
        // Show the tutorial
        if(!homepageProgressUtil.getBool("VIDEO_TREE_INSTRUCTIONS_BOOL/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString())) {
            ShowMessage("Select one of the choices by tapping your selection on screen.");
            homepageProgressUtil.setBool("VIDEO_TREE_INSTRUCTIONS_BOOL/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString(), true);
        }

    }

    // Override the default PointAndClick implementation of onTouch.
    // We don't want to wait for action up here.
    private void TreeTouch(MotionEvent event, View v) {
        // Entries equal to "0" are skipped. indexOf returns the first equal entry, so a duplicated
        // colour always maps to its first index.
        for(String hitColor : _correctArray) {

            if(!(hitColor.equals("0") )) {

                CheckColor(event, _correctArray.indexOf(hitColor));

                // A value other than -1 in _incorrectId after CheckColor is taken as a match and
                // used as the index into _nextArray.
                if(_incorrectId != -1) {
                    if(_hasCuePoints) {
                        // The cue-point timer is stopped only when cue points are in use.
                        mHandler.removeCallbacks(mUpdateTimeTask);
                    }
                    RemoveHiddenImages();
                    mPreview.setVisibility(View.INVISIBLE);
                    super.ReleaseVideoPlayer();
                    v.getId();
                    // The next entry is parsed as an int; a non-numeric entry would throw
                    // NumberFormatException here.
                    ShowNextButton("tree", Integer.parseInt(
                            _nextArray.get(_incorrectId)));
                    // ShowNextButton has cleared the list being walked, so stop here.
                    return;
                }
            }

        }
    }
    public void onSeekComplete(MediaPlayer mp) {
    }
    public boolean onTouch(View v, MotionEvent event) {

        int action = event.getAction();
        // The choice is made on touch down; every event is consumed.
        if (action == MotionEvent.ACTION_DOWN) {
            TreeTouch( event, v );
        }
        return true;
    }

    @Override
    public void ShowHelpPopup() {
    }
    @Override
    public Boolean SeenInstructionsForThisType() {
        // Returns null, which is neither true nor false.
        return null;
    }
    @Override
    public void onSubmit() {
    }

    public void removeMedia()
    {
        super.removeMedia();
        // The list is cleared and dropped after the parent releases its media; the null check
        // allows this to run more than once.
        if(_nextArray != null)
        {
            _nextArray.clear();
            _nextArray = null;
        }
    }
}
