/*
 * Runs a drag-and-drop maze exercise: the learner drags an object across a hit-colour bitmap and
 * cannot pass through pixels of the wall colour. Setup loads the wall colour and hidden images,
 * then places the draggables and checks which hit colour the start point sits on. During a drag,
 * CheckMovement blocks or slides the object against walls and records the last cleared point in
 * clearX/clearY. On release, several sample points are tested against the correct colour. A wrong
 * release resets the hidden image, the sound cue and the start state.
 */
package com.welnetec.archielesson.view.ilessonsection;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.AIVColorMap;
import com.welnetec.archielesson.util.Global;
import com.welnetec.archielesson.util.ImageUtil;
import com.welnetec.archielesson.util.xml.parser.DADParser;
import com.welnetec.archielesson.view.groupMode.GroupModeUserPreferencesUtil;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;

import java.util.ArrayList;

public class DragAndDropMaze extends DragAndDrop  implements View.OnTouchListener, ILessonSection {

    /**
     * Hex string with a two-character prefix, as the parser supplies it.
     */
    private String _wallColor ;
    private int _wallColorInt;
    private String _incorrectColor;

    private Boolean _soundEffectBool = false;

    /**
     * One view per entry of _mapHiddenImages, kept in the same order, so both lists share indexes.
     */
    private ArrayList<ImageView> mazeHiddenImages = new ArrayList<>();
    /**
     * Last point, in raw screen coordinates, that the object reached without hitting a wall. It is
     * the fallback used when sliding along a wall and when sampling a release.
     */
    private int clearX = 0;
    private int clearY = 0;
    /**
     * Counts wrong releases. Any value above zero stops the "passed" extra from being set.
     */
    private int incorrectCount = 0;
    private boolean isDone = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base class runs its
        // setup.
        rootName = "DragAndDropMaze";
        super.onCreate(savedInstanceState);
    }



    @Override
    public void GetDataAtIndex(int cIndex) {
        try{
            super.GetDataAtIndex(cIndex);
            _wallColor = ((DADParser) myParser)._wallColor;
            // Drops the two-character prefix and adds "#", so "0xFF0000" becomes "#FF0000" for
            // Color.parseColor.
            String colStr = "#" + _wallColor.substring(2);
            _wallColorInt= Color.parseColor(colStr);

            // Builds one invisible view per hidden image. They only appear when CheckHiddenImage
            // selects one.
            for(int i = 0; i < _mapHiddenImages.size(); i++){
                mazeHiddenImages.add(AddImage(_mapHiddenImages.get(i)));
                mazeHiddenImages.get(i).setVisibility(View.INVISIBLE);
            }

        }
        catch(Exception e){
            //let the user move on if the section data could not be set up
            ShowNextButton();
        }


    }


    @Override
    protected void AddDraggables(){
        super.AddDraggables();
        // Runs after the draggables exist, because it reads the current draggable's start point
        // and size.
        checkHiddenStart();
        _autoCorrect = false;

    }

    @Override
    public void BringMasksToFront(){
        super.BringMasksToFront();
       // Keeps the hidden images above the masks that the base class just raised.
       for ( ImageView v : mazeHiddenImages){
            v.bringToFront();
        }
    }


    private void checkHiddenStart() {
        // Uses the centre of the draggable at its start position, not its corner.
        int px = _draggables.get(_currentIndex).myStartPoint.x +_draggables.get(_currentIndex).width /2;
        int py = _draggables.get(_currentIndex).myStartPoint.y + _draggables.get(_currentIndex).height /2;
        int myColor = AIVColorMap.GetColor(_hitBitmaps.get(_currentIndex), px, py,myMainLayout.getWidth(), myMainLayout.getHeight() );
        // Every hit colour that matches the start pixel updates the cleared point and fires its
        // sound cue and hidden image.
        for(int i = 0; i < _hitColors.size();i++){
            String mColor = "#" + _hitColors.get(i).substring(2);
            int mColorInt= Color.parseColor(mColor);
            if(AIVColorMap.safeCompareColor(mColorInt, myColor)) {
                clearX = px;
                clearY = py;
                CheckSoundEffect(i);
                CheckHiddenImage(i);
            }
        }
    }


    @Override
    public void CheckMovement(View v, RelativeLayout.LayoutParams myLayout, MotionEvent event){

        myMainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

        //hard coded to base map 0
        if (dragObject==(ImageView) v){
            // Only the first hit bitmap is consulted, whatever the current index.
            int col = AIVColorMap.GetColor(_hitBitmaps.get(0), (int) event.getRawX(), (int) event.getRawY(),myMainLayout.getWidth(), myMainLayout.getHeight() );
            //check colors in straight x/y plains against last saved cleared x/y point
            if (col == _wallColorInt){
                col = AIVColorMap.GetColor(_hitBitmaps.get(0), clearX, (int) event.getRawY(),myMainLayout.getWidth(), myMainLayout.getHeight() );
                if (col == _wallColorInt){
                   col = AIVColorMap.GetColor(_hitBitmaps.get(0),(int) event.getRawX(), clearY,  myMainLayout.getWidth(), myMainLayout.getHeight() );
                    if (col != _wallColorInt) {
                        DragObject((int) event.getRawX(), clearY);
                    }
                }
                else{
                    DragObject(clearX, (int) event.getRawY());
                }
            }
            else{
                DragObject((int) event.getRawX(), (int) event.getRawY());
            }
        }
    }

    @Override
    public void DragObject(int px, int py){
        // Records the destination as the new cleared point before the base class moves the view,
        // so later wall checks fall back to it.
        clearX = px;
        clearY = py;
        CheckColor(px,py, -1, true);
        super.DragObject(px, py);
    }


    @Override
    public Boolean CheckSoundEffect(int id) {
        //only play a cue point once
        if (_soundEffectBool==false) {
            if(super.CheckSoundEffect(id))
                _soundEffectBool=true;
        }
        return true;
    }


    @Override
    public void CorrectColor(int index){
        Log.d("DragAndDropMaze", "Explanation text array: " + ExplanationText);
        super.CorrectColor(index);
        // The "passed" extra is only set if no incorrect release happened before this correct one.
        if(incorrectCount ==0)
            m_intent.putExtra("passed", "passed");

        // Marks the section finished once the current index has reached the number of cue points.
        // RemoveHiddenImages depends on this flag.
        if (_currentIndex >= _cuePoints.length ){
            isDone= true;
        }
    }


    @Override
    public boolean CheckReleaseArea(RelativeLayout.LayoutParams myLayout, MotionEvent event) {
        // Blocks sound cues while the release is being evaluated.
        _soundEffectBool=true;
        String myCorrectColor;
        if (_currentIndex == -1 || "0".equals(_correctArray.get(0)) ){
            //this should NOT match any color
            myCorrectColor = "#00000f";
        }
        else {
            myCorrectColor = "#" + _correctArray.get(0).substring(2);
        }
    
        int myCorrectColorInt = Color.parseColor(myCorrectColor);

        // Centre of the dragged view in layout coordinates, used as the fourth sample.
        int myX = dragObject.getLeft()+dragObject.getWidth()/2;
        int myY = dragObject.getTop()+dragObject.getHeight() /2;


        //sample the hit map at several points; any match counts as correct
        int ColorTry1 = AIVColorMap.GetColor(_hitBitmaps.get(0),(int) event.getRawX(), (int) event.getRawY(), myMainLayout.getWidth(), myMainLayout.getHeight() );
        // Samples at the pointer, the two wall-slide fallbacks and the view centre, so a release
        // pressed against a wall can still count.
        int ColorTry2 = AIVColorMap.GetColor(_hitBitmaps.get(0), clearX, (int) event.getRawY(), myMainLayout.getWidth(), myMainLayout.getHeight() );
        int ColorTry3 = AIVColorMap.GetColor(_hitBitmaps.get(0), (int) event.getRawX(), clearY, myMainLayout.getWidth(), myMainLayout.getHeight() );
        int ColorTry4 = AIVColorMap.GetColor(_hitBitmaps.get(0), myX, myY, myMainLayout.getWidth(), myMainLayout.getHeight() );
        if ( AIVColorMap.safeCompareColor(ColorTry1, myCorrectColorInt) || AIVColorMap.safeCompareColor(ColorTry2, myCorrectColorInt) || AIVColorMap.safeCompareColor(ColorTry3, myCorrectColorInt) || AIVColorMap.safeCompareColor(ColorTry4, myCorrectColorInt) ) {
            CorrectColor(0);
            return true;
        }
        else{
            incorrectCount++;
            // Stored in the same prefixed six-digit hex form as the hit colour strings, so
            // checkCustomExplanation can look it up with indexOf.
            if(ColorTry1 != 0)
                _incorrectColor = String.format("0x%06X", (0xFFFFFF & ColorTry1));
            else
                _incorrectColor = "0x000000";
            // Lets the start point's cue play again after the reset that follows.
            _soundEffectBool = false;
            HideHiddenImages();
            checkHiddenStart();
            super.onIncorrect(myLayout);
            return  false;
        }

    }


    @Override
    protected void checkCustomExplanation(int index){
        //get the index of incorrectColor
        int hitColorIndex = _hitColors.indexOf(_incorrectColor);
        super.checkCustomExplanation(hitColorIndex);
    }


    @Override
    public void CheckHiddenImage(int index) {
         if (_mapHiddenImages != null && _mapHiddenImages.size() > 0) {
             for(int i = 0; i < _mapHiddenImages.size();i++){
                 mazeHiddenImages.get(i).setVisibility(View.INVISIBLE);
              }
            // The index must be within mazeHiddenImages, because it is used directly.
            mazeHiddenImages.get(index).setVisibility(View.VISIBLE);
            }
    }

    private void HideHiddenImages() {
        for(int i = 0; i < _mapHiddenImages.size();i++){
            mazeHiddenImages.get(i).setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void RemoveHiddenImages() {
        // The image pool is released only after the section has finished, so calls made earlier do
        // nothing.
        if(isDone ){
            if (_imagePool != null) {
                myMainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
                ImageUtil.ReleaseImageViewArray(_imagePool);
            }
        }
    }

    @Override
    public void ShowHelpPopup() {
        ShowMessage("Tap and hold the object.\n\n Drag the object to the correct location on the screen.\n\n Release the object when it is in the correct location.");

        // The flag is keyed by package and username, so each user sees the instructions once per
        // package. SeenInstructionsForThisType reads the same key.
        homepageProgressUtil.setBool("DRAG_AND_DROP_MAZE_INSTRUCTIONS_BOOL/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString(), true);
    }


    @Override
    public Boolean SeenInstructionsForThisType() {
        return homepageProgressUtil.getBool("DRAG_AND_DROP_MAZE_INSTRUCTIONS_BOOL/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString());
    }


    @Override
    public void removeMedia(){
        super.removeMedia();
        // Also releases the maze's own hidden image views, which the base class does not track.
        ImageUtil.ReleaseImageViewArray(mazeHiddenImages);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
