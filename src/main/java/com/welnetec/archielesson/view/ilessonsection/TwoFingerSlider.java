/*
 * Runs a two-finger slider step: one finger holds the object while a second finger drags along a
 * horizontal or vertical seek bar laid over the preview. GetDataAtIndex loads the hit bitmaps and
 * colours for the current index and routes preview touches to onTouch. onTouch tracks pointer ids
 * across the gesture and calls Scroll only while a second pointer is recorded and more than one
 * finger is down. Scroll maps that finger onto the matching seek bar, and the change listeners
 * then accept or roll back the new progress and redraw the background. A cue point disables both
 * bars.
 */
package com.welnetec.archielesson.view.ilessonsection;

import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.AIVColorMap;
import com.welnetec.archielesson.util.Global;
import com.welnetec.archielesson.util.verticalSeekBar.VerticalSeekBar;
import com.welnetec.archielesson.util.xml.parser.ImageSliderParser;
import com.welnetec.archielesson.view.groupMode.GroupModeUserPreferencesUtil;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;

public class TwoFingerSlider extends SliderImageScroll implements View.OnTouchListener {
    /**
     * Sentinel meaning no pointer is tracked; MotionEvent pointer ids are never negative, so -1
     * cannot clash with a real id.
     */
    private static final int INVALID_POINTER_ID = -1;

    // The ‘active pointer’ is the one currently moving our object.
    private int mActivePointerId = INVALID_POINTER_ID;

    // This is id of the second pointer
    private int mSecondPointerId = INVALID_POINTER_ID;

    /**
     * Filled in GetDataAtIndex from the package manager; true when the touchscreen reports
     * distinct multitouch points.
     */
    private boolean HAS_MULTITOUCH_DISTINCT;
    /**
     * Limits the "hold one finger down" toast to once per gesture; ACTION_UP clears it.
     */
    private boolean touchFeedbackGiven = false;

    @Override
    public void GetDataAtIndex(int cIndex) {
        // The index is set first, so the hit bitmaps and colours read next belong to that index.
        super.myParser.setCurrentIndex(cIndex);
        _hitBitmaps = ((ImageSliderParser) myParser).GetHitBitmaps();
        _hitColors = ((ImageSliderParser) myParser).GetHitColors();

        HAS_MULTITOUCH_DISTINCT = getPackageManager().hasSystemFeature("android.hardware.touchscreen.multitouch.distinct");

        // From here on, preview touches go to onTouch, which is the only caller of Scroll.
        mPreview.setOnTouchListener(this);
    }
    @Override
    protected void onCuePoint() {
        // Each bar loses its touch listener and is disabled, but only if it is still attached to a
        // parent; a detached bar is left as it is.
        super.onCuePoint();
        // Remove the slider because a CuePoint is encountered
        if (hSeekBar.getParent() != null) {
            hSeekBar.setOnTouchListener(null);
            hSeekBar.setEnabled(false);
        }
        // Remove the slider because a CuePoint is encountered
        if (vSeekBar.getParent() != null) {
            vSeekBar.setOnTouchListener(null);
            vSeekBar.setEnabled(false);
        }
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch first removes the fragment menu, whatever the action.
        super.removeFragmentMenu();
        final int action = event.getAction();
        // Masking strips the pointer-index bits, so an ACTION_POINTER_UP for index 1 (0x0106)
        // still matches case ACTION_POINTER_UP (6).
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // Both branches record the pointer at index 0 as active; a fresh ACTION_DOWN
                // normally carries only one pointer.
                if(event.getPointerCount() == 1) {
                    // Remember where we started (for dragging)
                    mActivePointerId = event.getPointerId(0);
                }
                else if (event.getPointerCount() == 2) {
                    // Second finger, this would be the interactor
                    // First finger is the placeholder

                    // Remember where we started (for dragging)
                    mActivePointerId = event.getPointerId(0);
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                // The last finger is up, so the active pointer is cleared and the one-time toast
                // is re-armed for the next gesture.
                mActivePointerId = INVALID_POINTER_ID;
                touchFeedbackGiven = false;
                // With fewer than two pointers the horizontal bar is disabled; only a valid
                // two-finger move in ACTION_MOVE enables it again.
                if(event.getPointerCount() < 2 && hSeekBar != null) {
                    hSeekBar.setEnabled(false);
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // Gets the index of the lifted pointer from the action bits: 0x0106 shifted right
                // by 8 gives index 1.
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == mActivePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mActivePointerId = event.getPointerId(newPointerIndex);
                }

                // Same disable rule as ACTION_UP, applied after the pointer bookkeeping.
                if(event.getPointerCount() < 2 && hSeekBar != null) {
                    hSeekBar.setEnabled(false);
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // findPointerIndex returns -1 when the active id is absent. Scroll runs only when
                // a second pointer was recorded, this index equals mSecondPointerId and at least
                // two pointers are down; otherwise a one-time hint is shown.
                final int pointerIndex = event.findPointerIndex(mActivePointerId);

                // Make sure we are tracking the second pointer
                if(mSecondPointerId != INVALID_POINTER_ID &&
                        pointerIndex == mSecondPointerId && event.getPointerCount() > 1) {
                    // Enable hSeekbar
                    // Searches for the nearest position
                    hSeekBar.setEnabled(true);
                    // The horizontal bar is enabled for each valid two-finger move before Scroll
                    // may set its progress.
                    Scroll(event);
                }
                else {
                    // Without this flag every move event would show another toast.
                    if(!touchFeedbackGiven) {
                        showToast("You must have one finger held down in the correct spot before the interaction will advance.");
                        touchFeedbackGiven = true;
                    }
                }

                break;
            }

                // Tracks second finger
            case MotionEvent.ACTION_POINTER_DOWN: {
                // The pointer at index 1 becomes both the second and the active pointer; a third
                // finger still re-records index 1, not the new pointer.
                mSecondPointerId = event.getPointerId(1);
                mActivePointerId = mSecondPointerId;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                // Only the active pointer is cleared; mSecondPointerId and touchFeedbackGiven keep
                // their values.
                mActivePointerId = INVALID_POINTER_ID;
                break;
            }
        }
        // Consuming every event keeps the rest of the gesture (moves, pointer-ups) coming to this
        // listener.
        return true;
    }

    // Auto scroll to the appropriate location
    protected void Scroll(MotionEvent event) {
        // The hit-rect test uses the coordinates fetched with mSecondPointerId, while the colour
        // checks below use event.getX()/getY(), which read the pointer at index 0.
        final float x = event.getX(mSecondPointerId);
        final float y = event.getY(mSecondPointerId);

        // Both bars' hit rects are filled on each call; if both contain the point, the horizontal
        // bar wins because it is tested first.
        Rect hHitRect = new Rect();
        Rect vHitRect = new Rect();
        hSeekBar.getHitRect(hHitRect);
        vSeekBar.getHitRect(vHitRect);
        // The main layout is looked up on every call, and its width and height go to GetColor
        // together with the touch point.
        myMainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

        if(hHitRect.contains((int) x, (int) y)) {
            // Check if color is correct
            if(hHitRect.contains((int) x, (int) y)) {
                // The move is dropped unless the hit bitmap's colour at the touch matches the
                // configured hit colour for the current index.
                if(!AIVColorMap.safeCompareColor(
                        AIVColorMap.colorFromString(_hitColors.get(_currentIndex)),
                        AIVColorMap.GetColor(_hitBitmaps.get(_currentIndex),
                                (int) event.getX(),
                                (int) event.getY(),
                                myMainLayout.getWidth(),
                                myMainLayout.getHeight()))) {
                    return;
                }

                // Get normalized value
                int percentProgress = Math.round((x - hHitRect.left) / hHitRect.width() * hSeekBar.getMax());
                // Jumps of more than 5 units are ignored, so the finger has to start near the
                // thumb and drag: at progress 47 a value of 50 is taken, 60 is dropped.
                int diff = Math.abs(percentProgress - hSeekBar.getProgress());

                // Only accept small jumps
                if(diff <= 5) {
                    hSeekBar.setProgress(percentProgress);
                }
            }
        }
        else if(vHitRect.contains((int) x, (int) y)) {
            // Check if color is correct
            if(vHitRect.contains((int) x, (int) y)) {
                if(!AIVColorMap.safeCompareColor(
                        AIVColorMap.colorFromString(_hitColors.get(_currentIndex)),
                        AIVColorMap.GetColor(_hitBitmaps.get(_currentIndex),
                                (int) event.getX(),
                                (int) event.getY(),
                                myMainLayout.getWidth(),
                                myMainLayout.getHeight()))) {
                    return;
                }
                // Get normalized value
                int percentProgress = Math.round((y - vHitRect.top) / vHitRect.height() * vSeekBar.getMax());
                int diff = Math.abs(percentProgress - vSeekBar.getProgress());

                // Only accept small jumps
                if(diff <= 5) {
                    vSeekBar.setProgress(percentProgress);
                }
            }
        }
    }

    /**
     * Consumes every touch on the horizontal bar and only logs it, so while it is installed the
     * bar cannot be dragged directly.
     */
    protected View.OnTouchListener hSeekBarTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.d("sliderDev", "Touched hSeekBar");
            return true;
        }
    };

    /**
     * Consumes every touch on the vertical bar without acting on it, which blocks direct dragging
     * while it is installed.
     */
    protected View.OnTouchListener vSeekBarTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    /**
     * While touchLock is clear and the slider is hidden and sensitive, a change of more than a
     * fifth of max from currentProgress is rolled back and reported through Incorrect. With max
     * 100 and currentProgress 30, progress 55 (diff 25 > 20) is rejected, while 45 is stored and
     * redrawn.
     */
    protected SeekBar.OnSeekBarChangeListener hSeekBarChangeListener =
            new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                        boolean fromUser) {
                    if(!touchLock) {
                        if(IS_SLIDER_HIDDEN && isSensitive) {
                            if(!isSensitive || (Math.abs(progress - currentProgress) > seekBar.getMax() / 5)) {
                                // Implement a limit previous progress on the seekbar
                                touchLock = true;
                                // touchLock was set just above, so the change callback fired by
                                // this reset hits the !touchLock guard and is ignored.
                                seekBar.setProgress(currentProgress);

                                // Let the interactor know that it is incorrect
                                Incorrect();
                            }
                            else {
                                currentProgress = progress;
                                updateBackground();
                            }
                        }
                        else {
                            // When the slider is visible or not sensitive, every change only
                            // redraws the background and currentProgress is not updated.
                            updateBackground();
                        }
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Starting or ending a drag clears the lock, so the user can try again after a
                    // rejected jump.
                    touchLock = false;
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    touchLock = false;
                }
            };

    /**
     * Applies the same accept, roll-back and redraw rules as the horizontal listener, but to a
     * VerticalSeekBar.
     */
    protected VerticalSeekBar.OnSeekBarChangeListener vSeekBarChangeListener =
            new VerticalSeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(VerticalSeekBar seekBar, int progress,
                        boolean fromUser) {
                    if(!touchLock) {
                        if(IS_SLIDER_HIDDEN && isSensitive) {
                            if(!isSensitive || (Math.abs(progress - currentProgress) > seekBar.getMax() / 5)) {
                                // Implement a limit previous progress on the seekbar
                                touchLock = true;
                                seekBar.setProgress(currentProgress);

                                // Let the interactor know that it is incorrect.
                                Incorrect();
                            }
                            else {
                                currentProgress = progress;
                                updateBackground();
                            }
                        }
                        else {
                            updateBackground();
                        }
                    }
                }
                @Override
                public void onStartTrackingTouch(VerticalSeekBar seekBar) {
                    touchLock = false;
                }
                @Override
                public void onStopTrackingTouch(VerticalSeekBar seekBar) {
                    touchLock = false;
                }
            };
    @Override
    public void ShowHelpPopup() {
        // The seen flag is keyed by package name and current username, so each user on each
        // package sees the instructions once.
        ShowMessage("Use 2 fingers to perform the action in the next step. Use 1st finger to stabilize object, use 2nd finger to move the object.");
        // record that instructions have been seen
        homepageProgressUtil.setBool("TWO_FINGER_SLIDER_INSTRUCTIONS_BOOL/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString(), true);
    }
    @Override
    public Boolean SeenInstructionsForThisType()
    {
        // Must build exactly the same key string as ShowHelpPopup, or the saved flag would never
        // be found.
        return homepageProgressUtil.getBool("TWO_FINGER_SLIDER_INSTRUCTIONS_BOOL/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString());
    }

    @Override
    public void removeMedia() {
        super.removeMedia();
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
