/*
 * Base fragment for touch-driven exercises that decide whether a touch is correct by reading a
 * colour from a hit-map bitmap at the touched point. onAttach must run first: it captures the
 * vibrator, the application context, the lesson mode and the "rootpath" extra, which playSound,
 * Vibrate and SetStartImages depend on. A touch enters through one of the CheckColor overloads and
 * reaches CheckColorForCorrect. That method plays sound effects and reveals hidden images for each
 * hit colour that matches, then calls the CorrectColor hook or shows the incorrect mark and sound.
 * Loaded bitmaps, the media player and the marks are released in onDestroy.
 */
package com.welnetec.archielesson.view.ilessonsection.decorator;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.AIVColorMap;
import com.welnetec.archielesson.util.ImageUtil;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;
import com.welnetec.archielesson.view.ilessonsection.AbstractLessonSection;

import java.io.IOException;
import java.util.ArrayList;

public class AbstractFragment extends Fragment {

    public ArrayList<Bitmap> _hitBitmaps = null;
    public ArrayList<String> _hitColors = null;
    public ArrayList<Bitmap> _images = null;
    public ArrayList<Bitmap> _hiddenImages = null;
    public ArrayList<Bitmap> _mapHiddenImages = null;
    public ArrayList<String> _correctArray = null;
    public ArrayList<Bitmap> _backgrounds = null;
    public ArrayList<Bitmap> _masks = null;

    /**
     * Holds bitmaps loaded by SetStartImages so that onDestroy can release them together with the
     * other lists.
     */
    public ArrayList<Bitmap> _bitmapPool = new ArrayList<>();
    public int _attempts = 0;
    public int _maxAttempts = 4;
    public Boolean incorrectSoundBool = true;
    public Boolean correctSoundBool = true;
    public Boolean vibrateBool = true;
    protected ArrayList<ImageView> _imagePool = null;
    protected RelativeLayout myMainLayout;
    /**
     * Cleared by CheckHiddenImage once a hidden image is shown, which stops AddIncorrectMark from
     * showing the mark for the rest of this fragment's life.
     */
    protected boolean _showIncorrectX = true;
    protected MediaPlayer _soundMP = null;
    protected Context myContext = null;
    public String _helpPage;
    public String _incorrectMarkPath;
    private RelativeLayout.LayoutParams incorrectLayout;
    public ImageView incorrectMark;
    private Display display;
    private RelativeLayout.LayoutParams correctLayout;
    public ArrayList<String> _soundEffect;
    public ImageView correctMark;
    private String mode;
    private String _rootPath;

    public Vibrator vib;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void SetStartImages() {
        // Paths are built by plain concatenation with the root path from onAttach, so _rootPath
        // has to end in a separator if one is needed.
        Bitmap correct = LoadImage(_rootPath + _incorrectMarkPath);
        correctMark = AddImage(correct);
        _bitmapPool.add(correct);
        correctLayout = new RelativeLayout.LayoutParams(correct.getWidth(), correct.getHeight());
        correctMark.setVisibility(View.INVISIBLE);

        Bitmap inc = LoadImage(_rootPath + _incorrectMarkPath);
        _bitmapPool.add(inc);

        incorrectMark = AddImage(inc);
        incorrectLayout = new RelativeLayout.LayoutParams(inc.getWidth(), inc.getHeight());
        incorrectMark.setVisibility(View.INVISIBLE);
    }

    /**
     * Each call creates a new view and scales it to the main layout through ImageUtil. A new view
     * has no parent yet, so it is always added to both _imagePool and the layout.
     */
    protected ImageView AddImage(Bitmap image) {
        myMainLayout = (RelativeLayout) getActivity().findViewById(R.id.mainLayout);

        ImageView view = new ImageView(getActivity().getApplicationContext());
        view.setImageBitmap(image);
        RelativeLayout.LayoutParams myLayout = ImageUtil.GetScaledLayoutParams(image, myMainLayout);
        view.setScaleType(ImageView.ScaleType.FIT_XY);

        if (_imagePool == null)
            _imagePool = new ArrayList<ImageView>();

        if (myMainLayout.indexOfChild(view) == -1) {
            _imagePool.add(view);
            myMainLayout.addView(view);
        }
        view.setLayoutParams(myLayout);
        return view;
    }

    // Compares the hit-map color under the given point with the expected color for this id
    protected boolean CheckColorForCorrect(int rawX, int rawY, int id, MotionEvent event, boolean forColor) {

        // Fallback expected colour, used when the id is -1, out of range or mapped to "0".
        String myCorrectColor = "#00000f";
        if (myMainLayout == null)
            myMainLayout = new RelativeLayout(getActivity());
        // Reads the first hit bitmap at the given raw coordinates, scaled against the main
        // layout's current size.
        int myColor = AIVColorMap.GetColor(_hitBitmaps.get(0), rawX,
                rawY, myMainLayout.getWidth(), myMainLayout.getHeight());
        boolean anyCorrect = false;

        if (id != -1 && id < _correctArray.size() && !"0".equals(_correctArray.get(id))) {
            String dummyCOlor = "#";
            // Drops the first two characters and prefixes "#" so Color.parseColor can read it; for
            // example "xx12AB34" becomes "#12AB34".
            String color2 = _correctArray.get(id).substring(2);
            dummyCOlor = dummyCOlor + color2;
            myCorrectColor = dummyCOlor;
        }

        int myCorrectColorInt = Color.parseColor(myCorrectColor);

        // A colour of 0 counts as no hit: no sound, no hidden image and no correct result, but
        // incorrect feedback still follows.
        if (myColor != 0) {

            // Every hit colour that matches triggers its own sound effect and hidden image at the
            // same index.
            for (int a = 0; a < _hitColors.size(); a++) {
                String dummyColor = "#";
                String color = _hitColors.get(a).substring(2);
                dummyColor = dummyColor + color;
                int dummyColorInt = Color.parseColor(dummyColor);

                if (AIVColorMap.safeCompareColor(dummyColorInt, myColor)) {
                    CheckSoundEffect(a);

                    CheckHiddenImage(a);
                }
            }

            // CorrectColor is empty here; subclasses override it to react to a correct touch.
            if (AIVColorMap.safeCompareColor(myColor, myCorrectColorInt)) {
                CorrectColor(id);
                return true;
            }
        }

        if (!forColor) {

            // Centres the mark on the touch point, using the event's view-local coordinates when
            // there is an event and the raw coordinates otherwise, and only in "training" or
            // "debug" mode.
            if (_incorrectMarkPath != null && (mode.equals("training") || mode.equals("debug"))
                    && anyCorrect == false)
                AddIncorrectMark((int) (event != null ? event.getX() : rawX) - incorrectMark.getWidth() / 2,
                        (int) (event != null ? event.getY() : rawY) - incorrectMark.getHeight() / 2);
        }

        if (!forColor && incorrectSoundBool
                && ("training".equals(mode) || "debug".equals(mode))) {
            playSound("android.resource://" + getString(R.string.package_path)
                    + "/raw/incorrectsound");
        }
        return false;
    }

    protected void CorrectColor(int id) {

    }

    /**
     * Uses raw screen coordinates, with full incorrect feedback.
     */
    public boolean CheckColor(MotionEvent event, int id) {
        return CheckColorForCorrect((int) event.getRawX(), (int) event.getRawY(),
                id, event, false);
    }
    
    public void Vibrate(int length){
    	 // vib is set in onAttach, and nothing vibrates when vibration is turned off in the app
    	 // settings.
    	 if(homepageProgressUtil.getVibrationEnabled())
         vib.vibrate(length);
    }


    /**
     * Always passes true, so this path gives no incorrect mark or sound whatever forColor says.
     */
    public boolean CheckColor(MotionEvent event, int id, boolean forColor) {
        return CheckColorForCorrect((int) event.getRawX(), (int) event.getRawY(),
                id, event, true);
    }

    public boolean CheckColor(int px, int py, int id) {
        MotionEvent e = null;
        return CheckColorForCorrect(px, py, id, e, false);
    }
    public boolean CheckColor(int px, int py, int id, boolean forColor) {
        MotionEvent e = null;
        return CheckColorForCorrect(px, py, id, e, forColor);
    }

    /**
     * Reuses a single layout-params object, so the mark moves to the newest position rather than
     * being duplicated.
     */
    public void AddIncorrectMark(int pX, int pY) {
        if (_showIncorrectX) {
            incorrectLayout.leftMargin = pX;
            incorrectLayout.topMargin = pY;
            incorrectMark.setLayoutParams(incorrectLayout);
            incorrectMark.setVisibility(View.VISIBLE);
        }

    }

    public void AddCorrectMark(int pX, int pY) {
        correctLayout.leftMargin = pX;

        correctLayout.topMargin = pY;
        correctMark.setLayoutParams(correctLayout);
        correctMark.setVisibility(View.VISIBLE);
    }

    public Boolean CheckSoundEffect(int a) {
        Boolean b = false;
        // Entries that are null or the literal text "null" (case-insensitive) mean no sound for
        // that colour index.
        if (_soundEffect != null && a < _soundEffect.size() && _soundEffect.get(a) != null
                && _soundEffect.get(a).equalsIgnoreCase("null") == false) {
            playSound(_soundEffect.get(a));
            b = true;
        }
        return b;
    }

    public void CheckHiddenImage(int a) {
        if (_hitColors != null && _hiddenImages != null) {

            // When there are more hidden images than hit colours, the index moves up by one; with
            // 3 colours and 4 images, hit 0 shows image 1. The shifted index is also used for
            // _mapHiddenImages below.
            if (_hitColors.size() < _hiddenImages.size()) {
                a = a + 1;
            }
            if (_hiddenImages != null && a < _hiddenImages.size() && _hiddenImages.get(a) != null) {
                AddImage(_hiddenImages.get(a));
                _showIncorrectX = false;
                if (incorrectMark != null) {
                    incorrectMark.setVisibility(View.INVISIBLE);
                }
            }
        }

        if (_mapHiddenImages != null && a < _mapHiddenImages.size() && _mapHiddenImages.get(a) != null) {
            AddImage(_mapHiddenImages.get(a));
            _showIncorrectX = false;
            if (incorrectMark != null) {
                incorrectMark.setVisibility(View.INVISIBLE);
            }
        }

    }

    public void playSound(String soundFile) {
        if (soundFile != null && homepageProgressUtil.getSoundEnabled()) {
            boolean hasError = false;
            // Stops and releases the previous player, so only one sound plays at a time.
            if (_soundMP != null) {
                if (_soundMP.isPlaying()) {
                    _soundMP.stop();
                }
                _soundMP.release();
            }
            _soundMP = new MediaPlayer();
            try {
                // Any failure while setting the source or preparing sets hasError, so start is
                // skipped and the sound is silently dropped.
                _soundMP.setDataSource(myContext, Uri.parse(soundFile));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                hasError = true;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                hasError = true;
            } catch (IOException e) {
                e.printStackTrace();
                hasError = true;
            }

            if (!hasError) {
                try {
                    _soundMP.prepare();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    hasError = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    hasError = true;
                }
            }
            // Checks the sound setting again just before start.
            if (!hasError && homepageProgressUtil.getSoundEnabled())
                _soundMP.start();
        }
    }

    protected Bitmap LoadImage(String URLs) {
        Bitmap bitmap = ImageUtil.LoadImage(URLs, myContext);
        return bitmap;
    }

    public void ReleaseBitmapArray(ArrayList<Bitmap> myArray) {
        ImageUtil.ReleaseBitmapArray(myArray);
    }

    @Override
    public void onDestroy() {
        // Every image list is released, including _bitmapPool, which holds the mark bitmaps.
        ReleaseBitmapArray(_hitBitmaps);
        ReleaseBitmapArray(_mapHiddenImages);
        ReleaseBitmapArray(_images);
        ReleaseBitmapArray(_hiddenImages);
        ReleaseBitmapArray(_backgrounds);
        ReleaseBitmapArray(_masks);
        ReleaseBitmapArray(_bitmapPool);

        if (_soundMP != null) {
            if (_soundMP.isPlaying()) {
                _soundMP.stop();
            }
            _soundMP.release();
            _soundMP = null;
        }

        if (_soundMP != null) {
            if (_soundMP.isPlaying()) {
                _soundMP.stop();
            }
            _soundMP.release();
            _soundMP = null;
        }

        if (incorrectMark != null) {
            ImageUtil.ReleaseImageView(incorrectMark);
        }

        if (correctMark != null) {
            ImageUtil.ReleaseImageView(correctMark);
        }
        super.onDestroy();
    }

    /**
     * The marks are built only when an incorrect-mark path was set; otherwise they stay null.
     */
    public void onCuePoint() {
        if (_incorrectMarkPath != null) {
            SetStartImages();
        }
    }
    
    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        // Uses the application context for sound playback so that the player does not hold on to
        // the activity.
        vib = (android.os.Vibrator)a.getSystemService(Context.VIBRATOR_SERVICE);
        myContext = a.getApplicationContext();
        mode = AbstractLessonSection.mode;
        _rootPath = a.getIntent().getStringExtra("rootpath");
        display = a.getWindowManager().getDefaultDisplay();
    }

}
