/*
 * Base full-screen activity for a lesson section: it reads the root path, data path, name and
 * optional mode from the launching intent, keeps the screen bright with a wake lock held between
 * resume and pause, and offers helpers that scale bitmaps or interactive objects into the layout
 * with id mainLayout. Most views it creates or adds are recorded in an image pool so
 * RemoveHiddenImages can release them later. The back, next and menu paths end in finish and
 * report a direction extra (back, forward, backwards or menu) on the launching intent as the
 * result; ShowNextButton and GoBack set theirs only while a video preview exists. Subclasses
 * supply help by overriding ShowHelpPopup and SeenInstructionsForThisType.
 */
package com.welnetec.archielesson.view.ilessonsection.decorator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.ImageUtil;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;
import com.welnetec.archielesson.view.ilessonsection.InteractiveObject;

import java.util.ArrayList;

public abstract class AbstractFragmentActivity extends FragmentActivity implements View.OnTouchListener,MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener
{
	public boolean nodeComplete = false;
	/**
	 * Static, so a mode read from one launching intent stays visible to every section activity in
	 * the process until another intent carries one; it is sent back with the back result.
	 */
	protected static String mode = ""; 
	
	protected Intent m_intent;
	protected String  _rootPath, _dataPath, _type;
	protected Context myContext = null;
	protected VideoView mPreview = null;
	protected boolean _keepHiddenImage = true;
	/**
	 * Created in onCreate, acquired in onResume and released in onPause; the isHeld checks keep
	 * the calls paired, so the lock is not acquired twice or released when not held.
	 */
	private PowerManager.WakeLock wl;
	public RelativeLayout myMainLayout;
	protected ArrayList<ImageView> _imagePool = null; //past down by parsing activities or this activity so that they can be cleaned up later
	
	
	public Vibrator vib;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_intent = getIntent();

		// Subclasses build their file paths from _rootPath, so a missing rootpath extra affects
		// every path they derive.
		_rootPath = m_intent.getStringExtra("rootpath");
		_dataPath = m_intent.getStringExtra("path");
		_type = m_intent.getStringExtra("name");

		if (m_intent.hasExtra("mode")) //We get here if model screen has passed on it's mode parameter.
			mode = m_intent.getStringExtra("mode");

		myContext = getApplicationContext();
		// Window features must be requested before a content view is set, so subclasses have to
		// call setContentView after calling this onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
		vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		
		final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	    this.wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
	                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "DoNotDimScreen");
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}	
	
	/**
	 * Length is in milliseconds, as Vibrator.vibrate takes it; nothing happens while the vibration
	 * setting is off.
	 */
	public void Vibrate(int length)
	{
		if (homepageProgressUtil.getVibrationEnabled())
			vib.vibrate(length);
	}
	
	public void onResume() {
        super.onResume();
        if (this.wl != null && !this.wl.isHeld()) 
        	this.wl.acquire();
    }
 
    public void onPause() {
        super.onPause();
        
        if (this.wl != null && this.wl.isHeld() )
        	this.wl.release();
    }
	// Event Handlers
	@Override
	public void onBackPressed()
	{
		// The caller receives direction back together with the current shared mode.
		m_intent.putExtra("direction", "back");
		m_intent.putExtra("mode", mode);
		setResult(RESULT_OK, m_intent);
		finish();
		
	}
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.section_menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{

		// Both help items open the same popup, and true is returned for every item, handled or
		// not.
		if (item.getItemId() == R.id.Back)
			GoBack(); 
		else if (item.getItemId() == R.id.help)
			Help(); 
		else if (item.getItemId() == R.id.testing_help)
			Help(); 
		else if (item.getItemId() == R.id.Menu)
			Menu(); 

		return true;
	}

	// These should be overriden only if we want additional functionality
	public void ShowNextButton()
	{
		// The forward result is set only when a video preview exists; without one the activity
		// still finishes, carrying whatever result was set before.
		if (mPreview != null && m_intent != null)
		{
			mPreview.setOnTouchListener(null);
			m_intent.putExtra("direction", "forward");
			setResult(RESULT_OK, m_intent);
		} 
		finish();
	}
	
	public void RemoveImage(ImageView mImage)
	{
		myMainLayout.removeView(mImage);
	}
	
	/**
	 * Each entry is cast to InteractiveObject for scaling, so the list must hold only such
	 * objects; these views get this activity as touch listener and are not added to the image pool
	 * here.
	 */
	public void AddObjects(ArrayList<ImageView> obj)
	{
		myMainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		for (int i = 0; i < obj.size(); i++)
		{
			obj.get(i).setOnTouchListener(this);
			RelativeLayout.LayoutParams myLayout = ImageUtil.GetScaledLayoutParams((InteractiveObject)obj.get(i), myMainLayout);
			obj.get(i).setScaleType(ScaleType.FIT_XY);
			myMainLayout.addView(obj.get(i), myLayout);
			
		}
	}

	public void AddObject(InteractiveObject obj)
	{
		// The layout is looked up on every call, and myMainLayout stays null until an add method
		// or RemoveHiddenImages has run.
		myMainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		RelativeLayout.LayoutParams myLayout = ImageUtil.GetScaledLayoutParams(
				obj, myMainLayout);
		obj.setScaleType(ScaleType.FIT_XY);
		
		if (_imagePool == null)
			_imagePool = new ArrayList<ImageView>();

		// An object already in the layout is skipped, so calling this twice for the same piece
		// neither duplicates the view nor pools it twice.
		if (myMainLayout.indexOfChild(obj) == -1)
		{
			_imagePool.add(obj);
			myMainLayout.addView(obj, myLayout);
		}

	}
	
	public ImageView AddObject( Bitmap obj)
	{
		myMainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		RelativeLayout.LayoutParams myLayout = ImageUtil.GetScaledLayoutParams(
				obj, myMainLayout);
		
		// A new view is made on each call, so unlike the InteractiveObject overload every call
		// adds a view and a pool entry.
		ImageView mainImage = new ImageView(this.myContext);
		mainImage.setImageBitmap(obj);
		
		mainImage.setScaleType(ScaleType.FIT_XY);
		
		if (_imagePool == null)
			_imagePool = new ArrayList<ImageView>();

		_imagePool.add(mainImage);
		myMainLayout.addView(mainImage, myLayout);
		
		return mainImage;
	}
	
	public void onCompletion(MediaPlayer mp) {}

	
	public void onPrepared(MediaPlayer mediaPlayer) 
	{
	}

	public void AddColorMap(Bitmap image)
	{
		
	}
	
	public void ShowMessage(String msg)
	{
		AlertDialog ad = new AlertDialog.Builder(this).create();
		ad.setMessage(msg);
		
		// The title comes from the runtime class name: the package is cut off and a space goes
		// before each capital after the first letter, so FragmentCuePointActivity becomes Fragment
		// Cue Point Activity Instructions.
		String title = getClass().getName().toString();
		title = title.substring(title.lastIndexOf(".") + 1);
		String formatedTitle = "";
		for (int i = 0; i < title.length(); i++) {
			if(i != 0 && Character.isUpperCase(title.charAt(i)))
				formatedTitle = formatedTitle.concat(" ");
			formatedTitle = formatedTitle.concat(Character.toString(title.charAt(i)));
		}
		
		formatedTitle = formatedTitle.concat(" Instructions");
		
		ad.setTitle(formatedTitle);
		ad.setIcon(R.drawable.menu_icon_hint);
		ad.setButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		ad.show();
	}
	
	public ImageView AddImage(Bitmap image)
	{
		myMainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		ImageView view = new ImageView(myContext);
		view.setImageBitmap(image);

		RelativeLayout.LayoutParams myLayout = ImageUtil.GetScaledLayoutParams(
				image, myMainLayout);
		view.setScaleType(ScaleType.FIT_XY);

		if (_imagePool == null)
			_imagePool = new ArrayList<ImageView>();

		if (myMainLayout.indexOfChild(view) == -1)
		{
			_imagePool.add(view);
			myMainLayout.addView(view);
		}
		// Params are applied after addView, so the scaled size replaces the default params addView
		// used.
		view.setLayoutParams(myLayout);

		return view;
	}

	public ImageView AddImage(Bitmap image, float px, float py)
	{
		ImageView view = AddImage(image);
		myMainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		RelativeLayout.LayoutParams myLayout = ImageUtil.GetScaledLayoutParams(
				image, myMainLayout);

		// positions are given relative to an 854x480 basis
		myLayout.leftMargin = Math.round(((float) myMainLayout.getWidth()
				* px / 854.0F));
		myLayout.topMargin = Math.round(((float) myMainLayout.getHeight()
				* py / 480.0F));

		if (_imagePool == null)
			_imagePool = new ArrayList<ImageView>();

		_imagePool.add(view);

		view.setScaleType(ScaleType.FIT_XY);
		view.setLayoutParams(myLayout);

		return view;
	}
	
	protected void TestAutoHelpMessage()
	{
		// The base SeenInstructionsForThisType returns false and the base ShowHelpPopup does
		// nothing, so a subclass must override ShowHelpPopup for anything to appear.
		if (!SeenInstructionsForThisType() && homepageProgressUtil.getInstructionsEnabled())
			ShowHelpPopup();
	}

	public void ShowHelpPopup()
	{
		
	}
	
	public Boolean SeenInstructionsForThisType()
	{
		return false;
	}

	// User selection Events
	public void Avatar()
	{
		ShowNextButton();
	}

	public void GoBack()
	{
		if (mPreview != null && m_intent != null)
		{
			mPreview.setOnTouchListener(null);
			// Direction backwards here, unlike back from the hardware back key; the result is set
			// only when a video preview exists.
			m_intent.putExtra("direction", "backwards");
			setResult(RESULT_OK, m_intent);
		} 
		finish();
	}

	protected void Help()
	{
			ShowHelpPopup();
	}

	
	
	private void Menu()
	{
		// Unlike GoBack and ShowNextButton, the menu result is set whether or not a preview
		// exists.
		m_intent.putExtra("direction", "menu");
		setResult(RESULT_OK, m_intent);
		finish();
	}
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Drops the context taken in onCreate; AddObject(Bitmap) and AddImage build views with it,
		// so they must not run after this.
		myContext = null;
		System.gc();
	}


	public void RemoveHiddenImages()
	{
		// Only pooled views are released; AddObjects itself does not pool the views it adds.
		if (_imagePool != null)
		{
			myMainLayout = (RelativeLayout)this.findViewById(R.id.mainLayout);
			ImageUtil.ReleaseImageViewArray(_imagePool);
		}
	}
	
	/**
	 * Lets other code register views it created so RemoveHiddenImages releases them as well.
	 */
	public void AddToImagePool(ImageView view)
	{
		if (_imagePool == null)
			_imagePool = new ArrayList<ImageView>();
		_imagePool.add(view);
	}
	
	public void ReleaseBitmapArray(ArrayList<Bitmap> myArray)
	{
		ImageUtil.ReleaseBitmapArray(myArray);
	}
	
	public void unbindDrawables(View view)
	{
		ImageUtil.unbindDrawables(view);
	}

}
