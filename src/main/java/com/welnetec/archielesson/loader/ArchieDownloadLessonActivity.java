/*
 * Builds a launcher screen of downloadable module tiles, then opens modules and the delete, score
 * and share screens, and handles what those screens return. When online, onStart fetches the node
 * list from the server; when offline, it reads a saved copy. Either way continueInit makes one
 * AndroidS3DonwloadExtractZipView per node, or in single-app mode only the node whose name equals
 * app_name. Downloaded modules are recorded in parallel name, type, size and score lists that the
 * child screens and onActivityResult read by index. onStop normally runs cleanup, which nulls the
 * parser, lists and view references, so the next onStart must rebuild everything. A bright-screen
 * wake lock is held from onResume to onPause.
 */
package com.welnetec.archielesson.loader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.Global;
import com.welnetec.archielesson.util.ImageUtil;
import com.welnetec.archielesson.util.xml.parser.RSSParser;
import com.welnetec.archielesson.view.groupMode.GroupModeUserPreferencesUtil;
import com.welnetec.archielesson.view.homepage.ShareActivity;
import com.welnetec.archielesson.view.homepage.homepage;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ArchieDownloadLessonActivity extends FragmentActivity {

	/**
	 * Created in onCreate, acquired in onResume if not held, and released in onPause, so the
	 * screen stays bright only while this activity is in the foreground.
	 */
	private PowerManager.WakeLock wakeLock;
	/**
	 * Set the first time the news image is opened, after the news button image has been switched
	 * to its plain version; it stays true for this activity instance, so the switch happens only
	 * once.
	 */
	private boolean rssParserSet = false;

	// finds out if the main activity is shutting down
	private boolean deallocating;

	//notifies when an app is in the process of downloading, and prevents concurrent downloads
	private boolean isDownloadingZip;

	//variables needed for authentication
	private String userId;

	/**
	 * While true, onStop keeps the module lists and drops only the tiles, so the delete result can
	 * map names back to types, and onResume leaves inActivity set; a non-empty delete list or a
	 * single-app delete clears it.
	 */
	private boolean isLaunchingDeleteMenu = false;
	/**
	 * Set when a launched module returns result code 10 in single-app mode; canAutoLaunch then
	 * rebuilds the screen instead of auto-launching.
	 */
	private boolean deleteApp = false;

	/**
	 * Remote node list that init fetches when online.
	 */
	protected String LOADER_XML_PATH = "https://content.example/AllApps_Nodes.xml";   //add Loader Script url here
	protected String LOADER_XML_PATH_DEV = "https://content.example/AllApps_Nodes_Dev.xml";
	/**
	 * Saved copy of the node list on external storage, which reInit parses when there is no
	 * connection.
	 */
	protected String LOCAL_XML_PATH = Environment.getExternalStorageDirectory() + "/.XmlParser/AllApps_Nodes.xml";
	protected String LOCAL_XML_PATH_DEV = Environment.getExternalStorageDirectory() + "/.XmlParser/AllApps_Nodes_Dev.xml";

	//arrayLists of all the potential modules loaded via download
	protected ArrayList<String> moduleNames;
	/**
	 * showDeleteMenu sends this as "packages" when it is non-null, and sends moduleTypes
	 * otherwise.
	 */
	protected ArrayList<String> modulePackages;
	/**
	 * moduleNames, moduleTypes and moduleScores grow together in addDownloadedModule, so an index
	 * taken from moduleNames.indexOf selects the matching type and score in onActivityResult.
	 */
	protected ArrayList<String> moduleTypes;
	/**
	 * Filled only in multi-module mode, so in single-app mode it stays empty while the name list
	 * grows.
	 */
	protected ArrayList<Integer> moduleSizes;
	protected ArrayList<String> moduleScores;

	//views needed
	protected ArrayList<AndroidS3DonwloadExtractZipView> zipViews; //stores the object that download and extract zip files
	/**
	 * Refreshed by setupButtons on each init; continueInit and updateLoaderMenuCount show, hide
	 * and update these.
	 */
	protected WeakReference<TextView> progressText;
	protected WeakReference<ProgressBar> progressIndicator;
	/**
	 * Inflated once into the content root and nulled by cleanup, so the next init inflates it
	 * again.
	 */
	protected View downloaderView;
	/**
	 * Reset to 0 before the tiles are built and counted up by updateLoaderMenuCount until it
	 * reaches the tile count.
	 */
	protected int menuItemsLoaded;

	//parsed nodes variable
	private LoaderXMLParser loaderParser;

	/**
	 * A new instance is made on every init or reInit; the stored "pubDate" is read through the
	 * class's static getString.
	 */
	protected homepageProgressUtil loaderProgressUtil;

	private ImageView newsWebView;

	private WeakReference<ArchieHorizontalScrollView> hsv;
	private WeakReference<ImageButton> optionsButton;
	private WeakReference<ImageButton> shareButton;
	private WeakReference<ImageButton> newsButton;

	/**
	 * Stored publish date taken before the feed is parsed, for setRSSNews to compare against.
	 */
	private String currentPublishDate;

	/**
	 * Tells whether the news image could be looked up; the feed parse, setRSSNews and showRSSFeed
	 * only run their news code when it is true.
	 */
	private boolean newsFeedPresent;

	//checks if the activity has lost focus
	private boolean inActivity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP makes acquiring this lock in onResume turn the screen on, not just
		// keep it from dimming.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "DoNotDimScreen");
		
		// A missing "userID" extra leaves an empty id, which is still passed on as "userId" to
		// launched modules and the score screen.
		if(getIntent().hasExtra("userID"))
		{
			userId = getIntent().getExtras().getString("userID");
		}
		else
		{
			userId="";
		}
		
		// The app name picks the mode for the whole app via the static Global flag: a name
		// containing "Loader" gives multi-module mode, and any other name gives single-app mode,
		// where only the tile named exactly as app_name is built.
		if(getString(R.string.app_name).contains("Loader"))
        {
        	Global.singleRemoteVersion = false;
        }
        else
        {
        	Global.singleRemoteVersion = true;
        }
	}

	@Override
	protected void onStart()
	{
	    super.onStart();
		// Cleared so that continueInit works again after the cleanup done by the previous onStop.
		deallocating = false;
	
		// Online starts fetch the node list from the server; offline starts fall back to the saved
		// copy or, without one, to the no-connection message.
		if(Global.isOnline(getApplicationContext()))
		{
			init();
		}
		else
		{
			reInit();
		}
		inActivity = false;
	}

	/**
	 * Online setup: empties or creates the tile list, attaches the layout once, wires the buttons,
	 * then starts the node fetch, whose completion leads to continueInit.
	 */
	public void init()
	{
		//create an array list to house views
		if(zipViews==null)
		{
			zipViews = new ArrayList<AndroidS3DonwloadExtractZipView>();
		}
		else
		{
			zipViews.clear();
		}

		loaderProgressUtil = new homepageProgressUtil(getApplicationContext());

		// The layout is attached to android.R.id.content with attachToRoot true; the null check
		// keeps repeated inits from stacking a second copy while the view is still held.
		if(downloaderView==null)
        {
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            downloaderView = inflater.inflate(R.layout.launcher_layout, (ViewGroup) findViewById(android.R.id.content),true);
        }
		// Must run before parsing finishes, because continueInit and updateLoaderMenuCount use the
		// progress views that this sets.
		setupButtons();

		// In multi-module mode the node list is fetched on every start. In single-app mode it is
		// fetched only while no parser exists; cleanup() clears it, so each start after a stop fetches it again.
		if(!Global.singleRemoteVersion||(loaderParser==null&&zipViews.size()==0))
		{
			downloadAndParseNodesXMLFromServer(LOADER_XML_PATH);
		}
		
		
	}

	/**
	 * Offline setup; it only acts when no parser is left, which holds after each cleanup because
	 * cleanup nulls loaderParser.
	 */
	public void reInit()
	{
		File localXML = new File(LOCAL_XML_PATH);
		
		if(loaderParser==null)
		{
			if(zipViews==null)
			{
				zipViews = new ArrayList<AndroidS3DonwloadExtractZipView>(); 
			}
			else
			{
				zipViews.clear();
			}
			
			loaderProgressUtil = new homepageProgressUtil(getApplicationContext());
			
			if(downloaderView==null)
			{
	            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
	            downloaderView = inflater.inflate(R.layout.launcher_layout, (ViewGroup) findViewById(android.R.id.content),true);
	        }
			
			setupButtons();
			
			// zipViews was emptied just above, so the choice rests only on whether the saved node
			// file exists.
			if(zipViews.size()==0&&localXML.isFile())
			{
				loadAndParseNodesXMLLocal(LOCAL_XML_PATH);
			}
			else
			{
				// Without a saved list, continueInit runs with a null parser, and
				// createModulesFromDownload then shows the no-connection message.
				continueInit();
				Log.d("connect","connection needed");
			}
		}
		
		
	}


	/**
	 * An IOException is only printed: no message is shown and continueInit is not reached from
	 * here.
	 */
	protected void downloadAndParseNodesXMLFromServer(String path)
	{
		try {
			loaderParser = new LoaderXMLParser(path,getApplicationContext(),this);
			loaderParser.parseLoaderXML();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Parses the saved file in place of the server copy; failures are handled the same way as in
	 * downloadAndParseNodesXMLFromServer.
	 */
	protected void loadAndParseNodesXMLLocal(String localPath)
	{
		try {
			loaderParser = new LoaderXMLParser(localPath,getApplicationContext(),this);
			loaderParser.parseLocalLoaderXML(localPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resumes setup after node parsing; reInit reaches continueInit directly when there is no
	 * saved list.
	 */
	public void parsingCompleted()
	{
		continueInit();
	}
	
	/**
	 * Does nothing while deallocating is set, so a parse that finishes after cleanup builds no
	 * tiles; otherwise it shows progress and hides the tile strip until updateLoaderMenuCount has
	 * counted every tile.
	 */
	public void continueInit()
	{
		if(!deallocating)
		{
			WeakReference<LinearLayout> loaderScrollLayout = new WeakReference<LinearLayout>((LinearLayout) findViewById(R.id.loader_scroll_layout));
			
			progressIndicator.get().setVisibility(View.VISIBLE);
			progressText.get().setVisibility(View.VISIBLE);
			loaderScrollLayout.get().setVisibility(View.INVISIBLE);
			
			createModulesFromDownload();
			initializeScoreElements();
		}
	}

	/**
	 * Looks up the buttons, progress views and scroll view for the current layout, and starts the
	 * news feed parse when the news image exists.
	 */
	protected void setupButtons(){
		initializeOptionsButton();
		initializeNewsButtons();
		progressIndicator = new WeakReference<ProgressBar>((ProgressBar) findViewById(R.id.launcherProgressBar));
		progressText = new WeakReference<TextView>((TextView) findViewById(R.id.progressTextView));
		hsv = new WeakReference<ArchieHorizontalScrollView>((ArchieHorizontalScrollView) findViewById(R.id.loader_scroll_view));

		currentPublishDate = homepageProgressUtil.getString("pubDate");
		// The feed is parsed after the publish date is read, so setRSSNews, called by the parser
		// once it is done, can tell whether a new "pubDate" came in.
		if(newsFeedPresent)
		{
			RSSParser rssParser = new RSSParser(this, newsWebView, getString(R.string.RSS_NEWS_PATH));
			rssParser.parseRSSFeed();
		}

		// When the activity was started with any extras, the group-mode username label is blanked.
		if(this.getIntent().getExtras()!=null){
			WeakReference<TextView> usernameText = new WeakReference<TextView>((TextView) findViewById(R.id.group_mode_username));
			usernameText.get().setText( " ");
		}
	}

	/**
	 * Closes the options menu only when a fragment tagged "f1" exists and still has a view; the
	 * options button becomes visible again after removal.
	 */
	public void removeFragmentMenu(){
		FragmentManager fm = getSupportFragmentManager();
		Fragment mFragment1 = fm.findFragmentByTag("f1");
		if(mFragment1 != null)
		{
			if(mFragment1.getView() != null)
			{
				final FragmentTransaction ft = fm.beginTransaction();
				ft.detach(mFragment1);
				ft.remove(mFragment1);
				ft.commit();
				optionsButton.get().setVisibility(View.VISIBLE);
				
			}
		}
	}

	/**
	 * Resets the module lists, copies node names and types out of the parser, then builds and
	 * initialises the tiles.
	 */
	private void createModulesFromDownload()
	{
		moduleNames = new ArrayList<String>();
		moduleTypes = new ArrayList<String>();
		moduleSizes = new ArrayList<Integer>();
		moduleScores = new ArrayList<String>();

		Display display = getWindowManager().getDefaultDisplay();
		android.util.DisplayMetrics displayMetrics = new android.util.DisplayMetrics();
		display.getMetrics(displayMetrics);
		menuItemsLoaded = 0;

		// Offline with no saved node list there is no parser: the loader opens with no tiles and
		// asks for a connection.
		if(loaderParser == null)
		{
			// With no tiles, updateLoaderMenuCount sees 1 >= 0 and shows the empty strip at once.
			updateLoaderMenuCount();
			ShowMessage("Could not find internet connection.  Please connect to the internet to load the modules.");
			return;
		}

		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> types = new ArrayList<String>();

		// Names and types are copied into local lists before Deconstruct, and only the copies are
		// used afterwards.
		for(int i=0; i<loaderParser.getNodeNameSize();i++)
		{

			names.add(loaderParser.getNodeName(i));
			types.add(loaderParser.getNodeType(i));


		}

		loaderParser.Deconstruct();

		InitializeDownloadViews(names,types);
		updateAllDownloadViews();
		
		
	}

	/**
	 * Only acts in single-app mode: it opens the one tile's module if it is downloaded, or, after
	 * a delete, clears state and rebuilds the screen from init.
	 */
	public void canAutoLaunch()
	{
		if(Global.singleRemoteVersion)
		{
			if(!deleteApp)
			{
				AutomaticLaunch();
			}
			else
			{
				deleteApp = false;
				cleanup();
				// cleanup sets deallocating, so it is cleared here or the continueInit that
				// follows init would do nothing.
				deallocating = false;
				init();
			}
		}
	}
	

	/**
	 * Makes a tile for every node in multi-module mode, but only for an exact app_name match in
	 * single-app mode. For example, names ["A","B"] with app_name "B" give one tile.
	 */
	protected void InitializeDownloadViews(ArrayList<String> names,ArrayList<String> types)
	{
		//get app name to match against the node names

		String appName = getString(R.string.app_name);
		Log.d("appname",appName);
		for(int k=0;k<types.size();k++)
		{
			if(!Global.singleRemoteVersion||names.get(k).equals(appName))
			{
				AndroidS3DonwloadExtractZipView myView = new AndroidS3DonwloadExtractZipView(getBaseContext(),types.get(k),names.get(k));
				zipViews.add(myView);
				myView.setPadding(4, 0, 4, 0);
				myView.setViewRoot(this);
				// The downloaded state is checked before appDownloaded is read just below.
				myView.checkIsDownloaded();

				// Overwritten by each matching node, so afterwards it holds the type of the last
				// tile built; the single-app delete in onActivityResult builds its path from it.
				Global.moduleType = types.get(k);

				if(myView.appDownloaded)
				{
					addDownloadedModule(names.get(k), types.get(k), myView);
				}
			}
		}
	}

	// A tile also calls this when its download is unpacked, so Delete and Scores list the module
	// during the same visit.
	public void addDownloadedModule(String name, String type, AndroidS3DonwloadExtractZipView view)
	{
		moduleNames.add(name);
		moduleTypes.add(type);
		// Sizes are measured from disk only in multi-module mode, and only moduleSizes is affected
		// by this check.
		if(!Global.singleRemoteVersion)
		{
			moduleSizes.add(getModuleSizeFromView(view));
		}
		moduleScores.add("0");
	}
	/**
	 * Opens the first tile's module if it is downloaded; in single-app mode the list holds at most
	 * the one tile matching app_name, and this relies on zipViews holding a tile.
	 */
	protected void AutomaticLaunch()
	{
		AndroidS3DonwloadExtractZipView app = zipViews.get(0);
		//if it is downloaded then automatically launch it
		if(app.appDownloaded)
		{
			app.LaunchModuleDownload();
		}
		//otherwise don't do anything...
	}


	/**
	 * Each arrow scrolls the strip by one visible width in its direction, then lets the scroll
	 * view update its limits.
	 */
	protected void setupScrollArrows(){

		WeakReference<ImageButton> leftArrowButton = new WeakReference<ImageButton>((ImageButton) findViewById(R.id.left_scroll_arrow));

		leftArrowButton.get().setEnabled(true);
		leftArrowButton.get().setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				hsv.get().smoothScrollBy(-hsv.get().getWidth(),0);
				hsv.get().checkScrollViewLimit();
			}
		});

		WeakReference<ImageButton> rightArrowButton = new WeakReference<ImageButton>((ImageButton) findViewById(R.id.right_scroll_arrow));

		rightArrowButton.get().setEnabled(true);
		rightArrowButton.get().setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				hsv.get().smoothScrollBy(hsv.get().getWidth(),0);
				hsv.get().checkScrollViewLimit();
			}
		});

		leftArrowButton.get().setVisibility(View.VISIBLE);
		rightArrowButton.get().setVisibility(View.VISIBLE);
		// Placing the arrows right away uses the current sizes instead of waiting for a real focus
		// change.
		onWindowFocusChanged(true);
	}


	/**
	 * Moves every tile into the strip with wrap-content sizing, then swaps the progress views for
	 * the strip.
	 */
	protected void addViewsToScroller()
	{
		//add views to scroll view
		WeakReference<LinearLayout> scrollView = new WeakReference<LinearLayout>((LinearLayout) findViewById(R.id.scroll_view_layout));

		for(AndroidS3DonwloadExtractZipView myView:zipViews)
		{
			LinearLayout.LayoutParams myLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			scrollView.get().addView(myView, myLayout);
		}

		WeakReference<LinearLayout> loaderScrollLayout = new WeakReference<LinearLayout>((LinearLayout) findViewById(R.id.loader_scroll_layout));
		progressIndicator.get().setVisibility(View.INVISIBLE);
		progressText.get().setVisibility(View.INVISIBLE);

		loaderScrollLayout.get().setVisibility(View.VISIBLE);
		loaderScrollLayout.get().invalidate();

	}

	/**
	 * Starts each tile's own setup in list order.
	 */
	public void updateAllDownloadViews()
	{
		for(int i=0; i<zipViews.size(); i++)
		{
			AndroidS3DonwloadExtractZipView myDownloadView = zipViews.get(i);
			myDownloadView.init();
		}
	}
	
	/**
	 * Detaches the tiles and nulls the list, so the next init or reInit creates a new one.
	 */
	public void clearDownloadViews()
	{
		WeakReference<LinearLayout> scrollView = new WeakReference<LinearLayout>((LinearLayout) findViewById(R.id.scroll_view_layout));
		if(zipViews!=null)
		{
			for(int i=0; i<zipViews.size(); i++)
				scrollView.get().removeView(zipViews.get(i));

			zipViews.clear();
			zipViews = null;
		}
	}
	/**
	 * On focus, places the arrows from the current view sizes, which are still 0 before the first
	 * layout pass.
	 */
	@Override
	public void onWindowFocusChanged(boolean focused)
	{
		if(focused)
		{
			WeakReference<LinearLayout> loaderScrollLayout = new WeakReference<LinearLayout>((LinearLayout) findViewById(R.id.loader_scroll_layout));
			Display display = getWindowManager().getDefaultDisplay();
			// Vertical midpoint between the strip's top and the bottom of the screen; for example,
			// height 800 and top 400 give 800 - 200 = 600, and each arrow's top margin is that
			// value minus its height, so its bottom sits there.
			int arrowYPos = (display.getHeight() - ((display.getHeight() - loaderScrollLayout.get().getTop())/2));
			
			//Place right and left arrows
			WeakReference<ImageButton> leftArrowButton = new WeakReference<ImageButton>((ImageButton) findViewById(R.id.left_scroll_arrow));
			WeakReference<ImageButton> rightArrowButton = new WeakReference<ImageButton>((ImageButton) findViewById(R.id.right_scroll_arrow));
			
			hsv.get().setLeftArrowView(leftArrowButton.get());
			hsv.get().setRightArrowView(rightArrowButton.get());
			
			RelativeLayout.LayoutParams leftButtonLayout = new RelativeLayout.LayoutParams(leftArrowButton.get().getWidth(), leftArrowButton.get().getHeight());
			// Centres the left arrow in the gap left of the strip; for example, left 100 and width
			// 40 give 50 - 20 = 30.
			leftButtonLayout.setMargins((loaderScrollLayout.get().getLeft()/2)-(leftArrowButton.get().getWidth()/2), arrowYPos-leftArrowButton.get().getHeight(), 0, 0);
			leftArrowButton.get().setLayoutParams(leftButtonLayout);
			
			
			RelativeLayout.LayoutParams rightButtonLayout = new RelativeLayout.LayoutParams(rightArrowButton.get().getWidth(), rightArrowButton.get().getHeight());
			// Puts the right arrow past the strip's right edge by half the left gap; for example,
			// right 700 and left 100 give 750.
			rightButtonLayout.setMargins(loaderScrollLayout.get().getRight()+(loaderScrollLayout.get().getLeft()/2), arrowYPos-rightArrowButton.get().getHeight(), 0, 0);
			rightArrowButton.get().setLayoutParams(rightButtonLayout);
			
			leftArrowButton.get().bringToFront();
			rightArrowButton.get().bringToFront();
		}
	}

	//UTILITY METHODS
	protected Integer getModuleSizeFromView(AndroidS3DonwloadExtractZipView view)
	{
		// Size of the module's project directory in bytes; intValue keeps the low 32 bits, so a
		// total above 2147483647 wraps.
		String modulePath = view.getProjectDirectory();
		File moduleFile = new File(modulePath);
		Long moduleLong = getFolderSize(moduleFile);

		Integer moduleSize = moduleLong.intValue();

		return moduleSize;
	}

	/**
	 * Recursively adds file lengths plus each subdirectory entry's own length. The argument must
	 * be a listable directory, because listFiles returns null otherwise and files.length is read
	 * unchecked.
	 */
	protected long getFolderSize(File folderPath){


		File[] files = folderPath.listFiles();
		long totalSize = 0;
		final int size = files.length;

		for(int i=0;i<size;i++)
		{
			if(files[i].isFile())
				totalSize += files[i].length();
				
			else if(files[i].isDirectory())
			{
				totalSize += files[i].length();
				totalSize += getFolderSize(files[i]);
			
			}
		}

		files = null;
		return totalSize;
	}


	private void initializeScoreElements()
	{
	}

	/**
	 * The options button adds LauncherMenuFragment under tag "f1" into MenuFragmentLayout, reusing
	 * the existing fragment if one is found, hides itself, and makes a tap on the launch layout
	 * close the menu.
	 */
	private void initializeOptionsButton()
	{
		optionsButton = new WeakReference<ImageButton>((ImageButton) findViewById(R.id.optionsButton));
		optionsButton.get().setEnabled(true);
		optionsButton.get().setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				FragmentManager fm = getSupportFragmentManager();
				Fragment mFragment1 = fm.findFragmentByTag("f1");

				if(mFragment1 == null)
				{
					FragmentTransaction ft = fm.beginTransaction();
					mFragment1 = new LauncherMenuFragment();
					ft.add(R.id.MenuFragmentLayout, mFragment1, "f1");
					ft.attach(mFragment1);
					ft.show(mFragment1);
					
					optionsButton.get().setVisibility(View.INVISIBLE);
					ft.commit();
				}
				else
				{
					FragmentTransaction ft = fm.beginTransaction();
					ft.add(R.id.MenuFragmentLayout, mFragment1, "f1");
					ft.attach(mFragment1);
					ft.show(mFragment1);
					optionsButton.get().setVisibility(View.INVISIBLE);
					ft.commit();
				}
				
				
				WeakReference<RelativeLayout> homepageLayout = new WeakReference<RelativeLayout>((RelativeLayout) findViewById(R.id.launchLayout));
				homepageLayout.get().setOnClickListener(closeMenuClickListener);
			}
		});

		// Options and share are shown only in multi-module mode.
		if(Global.singleRemoteVersion)
		{
			optionsButton.get().setVisibility(View.INVISIBLE);
		}
		else
		{
			optionsButton.get().setVisibility(View.VISIBLE);
		}


		shareButton = new WeakReference<ImageButton>((ImageButton) findViewById(R.id.android_share_button));
		shareButton.get().setVisibility(View.INVISIBLE);
		shareButton.get().setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				showShare();
			}
		});

		if(Global.singleRemoteVersion)
		{
			shareButton.get().setVisibility(View.INVISIBLE);
		}
		else
		{
			shareButton.get().setVisibility(View.VISIBLE);
		}
	}
	/**
	 * findViewById returns null for a missing view rather than throwing; the catch covers only the
	 * R.id field failing to resolve, which leaves newsFeedPresent false.
	 */
	private void initializeNewsButtons()
	{
		try{
			newsWebView = (ImageView) findViewById(R.id.newsWebView);
			newsFeedPresent = true;
		}catch(NoSuchFieldError e)
		{
			newsFeedPresent = false;
		}

		newsButton = new WeakReference<ImageButton>((ImageButton) findViewById(R.id.newsButton));
		newsButton.get().setEnabled(true);
		
		if(Global.singleRemoteVersion)
		{
			newsButton.get().setVisibility(View.INVISIBLE);
		}
		else
		{
			newsButton.get().setVisibility(View.VISIBLE);
		}
		// A tap closes any open menu, toggles the news image, and makes a tap on the launch layout
		// toggle the image back.
		newsButton.get().setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				removeFragmentMenu();
				showRSSFeed();
				WeakReference<RelativeLayout> launcherLayout = new WeakReference<RelativeLayout>((RelativeLayout) findViewById(R.id.launchLayout));
				launcherLayout.get().setOnClickListener(closeRssClickListener);
			}
		});
	}

	// RSSParser calls this once the feed has been parsed; the button is gone if the loader stopped meanwhile.
	public void setRSSNews(){
		if(newsFeedPresent && newsButton != null){
			// The parser stores the feed's "pubDate"; a value different from the snapshot taken in
			// setupButtons means new news, so the button shows the new-news image for the screen
			// size.
			String prevPubDate = homepageProgressUtil.getString("pubDate");
			if(!prevPubDate.equals(currentPublishDate)){
				// Large and xlarge screens get the xlarge drawable, and all others get the normal
				// one.
				if(((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
						||(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {

					//size is large
					newsButton.get().setImageResource(R.drawable.new_newsbutton_xlarge);
				}
				else {

					//size is small
					newsButton.get().setImageResource(R.drawable.new_news_button);
				}

			}

		}
	}

	private void showRSSFeed()
	{
		if(Global.isOnline(getApplicationContext()))
		{
			// The news image toggles: a hidden one is shown, a shown one is hidden.
			if(newsFeedPresent && newsWebView.getVisibility() == View.INVISIBLE)
			{
				newsWebView.setVisibility(View.VISIBLE);
				// The first opening swaps the button back from the new-news image to the plain
				// one.
				if(!rssParserSet)
				{
					if(((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
							||(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
	
		
						//size is large
						newsButton.get().setImageResource(R.drawable.newsbutton_xlarge);
					}
					else{
	
						//size is small
						newsButton.get().setImageResource(R.drawable.newsbutton);
					}
	
					rssParserSet = true;
				}
			}
			else if(newsFeedPresent)
			{
				newsWebView.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			Toast connectMessage = Toast.makeText(getApplicationContext(), "Could not find internet connection.  Please connect to the internet to enable news feed feature.", Toast.LENGTH_SHORT);
			connectMessage.show();
		}
		
	}

	/**
	 * Opens the share screen with request code 1; its result goes through onActivityResult like
	 * any other child screen.
	 */
	private void showShare()
	{
		Intent shareIntent = new Intent(this,ShareActivity.class);
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(shareIntent, 1);
	}

	/**
	 * Runs only while no child screen is open, and launches each recorded module with scoreTest
	 * "true" through LaunchModule. A returned "highScore" of "true" with the module name then
	 * updates that module's score entry.
	 */
	private void collectHighScoreData(){
		if(!inActivity){

			ArrayList<String> moduleArray = new ArrayList<String>();
			moduleArray.addAll(moduleNames);
			for(String moduleName : moduleArray){
				Intent launchIntent = new Intent(this, homepage.class);

				launchIntent.putExtra("project", getString(R.string.project_name));
				launchIntent.putExtra("package", moduleName);
				launchIntent.putExtra("scoreTest", "true");
				LaunchModule(launchIntent);
			}
		}
	}

	public void showContents(){

	}

	/**
	 * The flag is set before launching, so the onStop that follows keeps the module lists the
	 * delete result needs.
	 */
	public void showDeleteMenu()
	{
		isLaunchingDeleteMenu = true;
		
		Intent myIntent = new Intent(this, DeleteListView.class);
		myIntent.putExtra("modules",moduleNames);
		if(modulePackages != null)
			myIntent.putExtra("packages",modulePackages);
		else
			myIntent.putExtra("packages",moduleTypes);
		myIntent.putExtra("sizes",moduleSizes);
		inActivity = true;
		startActivityForResult(myIntent,1);
	}

	/**
	 * Sends the user id with the names and scores in matching order.
	 */
	public void showScoresMenu(){
		Intent myIntent = new Intent(this, LoaderScoreScreenTabActivity.class);
		myIntent.putExtra("userId", userId);
		myIntent.putExtra("modules", moduleNames);
		myIntent.putExtra("scores", moduleScores);
		startActivityForResult(myIntent,1);
		inActivity = true;
	}

	public void showHelp()
	{
		ShowMessage("Tap a module's tile to download it, and tap it again to open it.  A tile showing Update has a newer version to download.  The menu holds Delete, to remove downloaded modules, Scores and Logout.");
	}
	
	public void loaderLogout()
	{
		//finish will cause back to "logout" from group mode
		finish();
	}
	
	/**
	 * During a download, the user is asked to stop it instead; otherwise the user id is added and
	 * the child is started with request code 1.
	 */
	public void LaunchModule(Intent launchIntent)
	{
		if(!isDownloadingZip)
		{
			launchIntent.putExtra("userId",userId);
			startActivityForResult(launchIntent, 1);
			inActivity = true;
		}
		else
		{
			CancelDownloadsAndLaunchPrompt(launchIntent);
		}
	}
	
	/**
	 * Handles score updates, multi-module deletes, and the single-app case where the child returns
	 * no data.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		
		if(data != null){
			if(data.hasExtra("highScore") && data.getStringExtra("highScore").equalsIgnoreCase("true")){

				// Guards against lists nulled by cleanup and names not found (-1) before writing
				// the score.
				int scoreIndex = (moduleNames != null && moduleScores != null) ? moduleNames.indexOf(data.getStringExtra("package")) : -1;
				if(scoreIndex >= 0 && scoreIndex < moduleScores.size())
					moduleScores.set(scoreIndex, data.getStringExtra("score"));

			}
	
			if(data.hasExtra("deleteList")){
				
				ArrayList<String> deleteList = data.getStringArrayListExtra("deleteList");

				// Each name must be in moduleNames so its type can be found; for example, type
				// "lessons" and name "Math" give <external>/.lessons/Math, with the doubled
				// slashes collapsed by File.
				for(int i=0; i<deleteList.size(); i++){
					String moduleName = deleteList.get(i);
					int moduleIndex = moduleNames.indexOf(moduleName);
					File root = Environment.getExternalStorageDirectory();
					
					String path = root.getPath()+"//."+moduleTypes.get(moduleIndex)+"//"+moduleName;
	
					deleteDirectory(new File(path));
				}
	
				// The delete menu counts as left only if something was actually chosen for deletion.
				// The screen is rebuilt by the onStart that comes before this result.
				if(deleteList.size() > 0)
				{
					isLaunchingDeleteMenu = false;
				}
			}
		}
		else if(Global.singleRemoteVersion)
		{
			// Result code 10 deletes the app's folder, clears state, marks the tile as not
			// downloaded, reports 11 to the caller and closes; any other code just closes. cleanup
			// keeps the zipViews list, so tile 0 is still reachable.
			if(resultCode==10)
			{
				deleteApp = true;
				
				//delete the single app's directory
				File root = Environment.getExternalStorageDirectory();
				String appName = getString(R.string.app_name);
				String path = root.getPath()+"//."+Global.moduleType+"//"+appName;
				deleteDirectory(new File(path));
				cleanup();
							
				zipViews.get(0).appDownloaded = false;
				isLaunchingDeleteMenu = false; //if the app is being deleted then we officially are not in the delete process
				setResult(11);
				finish();
			}
			else
			{
				finish();
			}
		}
		
		// Runs for every result, whichever branch was taken.
		GroupModeUserPreferencesUtil.clearAppName();
		
	}
	
	/**
	 * Deletes children depth first, then the path itself, and returns whether that last delete
	 * worked; child results are ignored. A missing path returns path.delete(), false, and an
	 * existing path that listFiles cannot list returns true and is left in place.
	 */
	public boolean deleteDirectory(File path)
	{
		if(path.exists())
		{
			File[] files = path.listFiles();
		if(files == null)
		{
			return true;
		}
			
			for(int i=0; i<files.length; i++)
			{
				if(files[i].isDirectory())
				{
					deleteDirectory(files[i]);
				}
				else
				{
					files[i].delete();
				}
			}
			
		}
		return(path.delete());
	}
	
	/**
	 * Counts one loaded tile; at or beyond the tile count it shows the strip and resets the
	 * progress views. For example, with 3 tiles the calls show 33% and 67%, and the third shows
	 * the strip.
	 */
	public void updateLoaderMenuCount()
	{
		menuItemsLoaded++;
		if(menuItemsLoaded >= zipViews.size())
		{
			addViewsToScroller();
			progressIndicator.get().setVisibility(View.INVISIBLE);
			progressText.get().setVisibility(View.INVISIBLE);
			progressText.get().setText("Loading");
			progressIndicator.get().setProgress(0);
		}
		else
		{

			int progress = Math.round((((float)menuItemsLoaded/zipViews.size()) * 100));

			progressText.get().setText("Loading: "+progress+ "%");
			progressIndicator.get().setProgress(progress);
		}
	}
	
	public void setIsDownloadingZip(boolean isDownloading)
	{
		isDownloadingZip = isDownloading;
	}
	
	public boolean getIsDownloadingZip()
	{
		return isDownloadingZip;
	}
	
	/**
	 * A non-cancelable prompt: "Continue Download" only dismisses it, while "Launch Module" clears
	 * the flag, cleans up every tile and calls LaunchModule again, which now starts the module.
	 */
	public void CancelDownloadsAndLaunchPrompt(final Intent launchIntent)
	{
		
		AlertDialog ad=new AlertDialog.Builder(this).create();  
		ad.setCancelable(false); // This blocks the 'BACK' button  
		ad.setMessage("You currently have a module downloading.  Would you like to stop all downloads and launch the module?");  
		ad.setButton(DialogInterface.BUTTON_NEGATIVE, "Continue Download", new DialogInterface.OnClickListener() {  
		    
		@Override  
		    public void onClick(DialogInterface dialog, int which) {  
		
		        dialog.dismiss();                           
		    }  
		});  
		ad.setButton(DialogInterface.BUTTON_POSITIVE, "Launch Module", new DialogInterface.OnClickListener() {  
		    
		    @Override  
		    public void onClick(DialogInterface dialog, int which) {  
		    	setIsDownloadingZip(false);
		    	deconstructZipViews();
		    	LaunchModule(launchIntent);
		    }  
		});  
		
		ad.show();  
	}
	
	public void OneDownloadAtTimeMessage()
	{
		ShowMessage("The application only allows one module download at a time. Please wait for your other download to complete before starting another.");
	}
	
	/**
	 * Non-cancelable dialog with a single OK button.
	 */
	public void ShowMessage(String msg)
	{
		AlertDialog ad=new AlertDialog.Builder(this).create();  
		ad.setCancelable(false); // This blocks the 'BACK' button  
		ad.setMessage(msg);  
		ad.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {  
		    
		    @Override  
		    public void onClick(DialogInterface dialog, int which) {  
		    dialog.dismiss();                    
		    }  
		});  
		ad.show();  
	}
	
	public void downloadError()
	{
		ShowMessage("Error downloading files.  Please check your internet connection and try again later.  If you are having continuing problems please contact help@support.example");
	}
	
	/**
	 * Cleans up each tile but keeps the list and its entries.
	 */
	protected void deconstructZipViews()
	{
		if(zipViews!=null)
		{
			for(int i=0;i<zipViews.size();i++){
	
				zipViews.get(i).cleanup();
			}
		}
		
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * inActivity stays set while the delete menu is pending, so collectHighScoreData still does
	 * nothing.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(!isLaunchingDeleteMenu)
			inActivity = false;
		if(wakeLock != null)
		{
			if(!wakeLock.isHeld())
			{
				wakeLock.acquire();
				//WakeLock should be acquired
			}
		}
		
	}
	
	 @Override
	    public void onPause()
	    {
			super.onPause();
			
			if(wakeLock != null)
			{
				if(wakeLock.isHeld())
				{
					wakeLock.release();
					//WakeLock should be released
				}
			}
	    }
	 /**
	  * A normal stop tears everything down; while the delete menu is pending, only tiles are
	  * dropped so the lists remain for its result.
	  */
	 @Override
	    protected void onStop()
	    {
	        super.onStop();  
	        
	        if(!isLaunchingDeleteMenu)
	        {
	        	cleanup();
	        }
	        else
	        {
	        	cleanScrollView();
	        	deconstructZipViews();
	        }
	    }
	 
	 /**
	  * Empties the strip, then removes any tiles attached directly to the launch layout, matched
	  * by class name; walking from the last child keeps removals from shifting unvisited indices.
	  */
	 protected void cleanScrollView()
	 {
		 WeakReference<LinearLayout> scrollView = new WeakReference<LinearLayout>((LinearLayout) findViewById(R.id.scroll_view_layout));
		 if(scrollView.get()!=null)
		 {
			 scrollView.get().removeAllViews();
		 }
			
		 
		 WeakReference<RelativeLayout> myActivityLayout = new WeakReference<RelativeLayout>((RelativeLayout) findViewById(R.id.launchLayout));
		 for(int i = myActivityLayout.get().getChildCount()-1; i>=0; i--) {
				View v = myActivityLayout.get().getChildAt(i);

				if(v.getClass().getName().equalsIgnoreCase("com.welnetec.archielesson.loader.AndroidS3DonwloadExtractZipView"))
				{
					myActivityLayout.get().removeViewAt(i);
				}
	        }
	 }
	 
	 private void cleanup()
	 {
		 // Set first, so a parse that completes afterwards makes continueInit skip building tiles.
		 deallocating = true;
		 setIsDownloadingZip(false);
		 
		 if(moduleNames != null)
		 {
			 moduleNames.clear();
			 moduleNames = null;
		 }
		 
		 if(modulePackages != null)
		 {
			 modulePackages.clear();
			 modulePackages = null;
		 }

		 if(moduleTypes != null)
		 {
			 moduleTypes.clear();
			 moduleTypes = null;
		 }
		 
		 if(moduleSizes != null)
		 {
			 moduleSizes.clear();
			 moduleSizes = null;
		 }
		 
		 if(moduleScores != null)
		 {
			 moduleScores.clear();
			 moduleScores = null;
		 }

		 if(optionsButton != null)
		 {
			 optionsButton.get().setOnClickListener(null);
			 ImageUtil.ReleaseImageView(optionsButton.get());
			 optionsButton = null;
		 }
		 
		 if(newsButton != null)
		 {
			 newsButton.get().setOnClickListener(null);
			 ImageUtil.ReleaseImageView(newsButton.get());
			 newsButton = null;
		 }
		 
		 if(shareButton != null)
		 {
			 shareButton.get().setOnClickListener(null);
			 ImageUtil.ReleaseImageView(shareButton.get());
			 shareButton = null;
		 }
		 
		 if(newsWebView != null)
		 {
			 ImageUtil.ReleaseImageView(newsWebView);
			 newsWebView = null;
		 }
		 
		 deconstructZipViews();
		 
		 currentPublishDate = null;
		 
		 loaderParser = null;
		 
		 progressIndicator = null;
		 
		 if(hsv != null)
		 {
			 hsv.get().cleanup();
			 hsv = null;
		 }
		 
		 if(downloaderView != null)
		 {
			 ImageUtil.unbindDrawables(downloaderView);
			 downloaderView = null;
		 }
	 }
	 /**
	  * One-shot listener: it closes the menu, then removes itself from the launch layout.
	  */
	 private View.OnClickListener closeMenuClickListener = new View.OnClickListener() {
		 
         public void onClick(View v) {

        	 removeFragmentMenu();
        	 
     		 WeakReference<RelativeLayout> homepageLayout = new WeakReference<RelativeLayout>((RelativeLayout) findViewById(R.id.launchLayout));
     		 homepageLayout.get().setOnClickListener(null);
         }
 	};
 	/**
 	 * One-shot listener: it toggles the news image, hiding it when shown, then removes itself.
 	 */
 	private View.OnClickListener closeRssClickListener = new View.OnClickListener() {
 		 
        public void onClick(View v) {
             
        	showRSSFeed();
	    	WeakReference<RelativeLayout> launcherLayout = new WeakReference<RelativeLayout>((RelativeLayout) findViewById(R.id.launchLayout));
	    	launcherLayout.get().setOnClickListener(null);
        }
	}; 
}
