/*
 * Runs an ordering puzzle in which the user taps one icon to select it and a second icon to swap
 * their places, and each move is judged by the colour found under an icon's centre in a hit
 * bitmap. surfaceCreated records each draggable's start point, shuffles the icons onto those
 * points, and adds miss marks and two highlight overlays. onTouch then drives selection, SwapImage
 * tests the pair through CheckColor, and IncorrectSwap counts misses. Reaching the miss limit
 * reshuffles up to maxShuffles times and then animates every icon into place. Finishing or
 * auto-solving posts a delayed task that shows the next button, and removeMedia cancels that task
 * and releases the views.
 */
package com.welnetec.archielesson.view.ilessonsection;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welnetec.archielesson.R;
import com.welnetec.archielesson.util.AIVColorMap;
import com.welnetec.archielesson.util.Global;
import com.welnetec.archielesson.util.ImageUtil;
import com.welnetec.archielesson.util.xml.parser.DADParser;
import com.welnetec.archielesson.view.groupMode.GroupModeUserPreferencesUtil;
import com.welnetec.archielesson.view.homepage.homepageProgressUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class ImageSwap extends DragAndDrop implements View.OnTouchListener,ILessonSection {

	/**
	 * Kept so the previous miss toast can be cancelled before a new one is shown.
	 */
	private Toast msg;
	private int correctCount = 0;
	/**
	 * Position in _draggables of the icon selected by the first tap, or -1 when nothing is
	 * selected.
	 */
	private int index = -1;
	private ImageView highlight1;
	private ImageView highlight2;
	private ArrayList<ImageView> incMarks;
	/**
	 * Original start points, copied once before the first shuffle so that every reshuffle draws
	 * from the same slots; removeMedia sets it to null.
	 */
	private ArrayList<Point> initStartPoint = new ArrayList<Point>();
	/**
	 * False until the first shuffle: the first shuffle adds the views, and later ones only move
	 * existing views.
	 */
	private Boolean shuffleFlag = false;
	private int shuffleCount = 0;
	private int layoutChildCount;
	private ArrayList<ImageView> tempHiddens;

	private boolean LEARNING_VIDEO_MODE = false;

	private static String _tutorialVidPath = "";
	/**
	 * Set in onStop so that a surface recreated after a stop does not load data and build the
	 * puzzle again.
	 */
	private boolean hasStopped = false;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		rootName = "ImageSwap";
		super.onCreate(savedInstanceState);
		this.incorrectSoundBool = false;
		this.correctSoundBool = false;
		this.vibrateBool = false;
		if (this.mode.equalsIgnoreCase("testing"))
			LEARNING_VIDEO_MODE = false;
		if(this.mode.equalsIgnoreCase("training")){
			// Video URI used by TutorialVideo, which onActivityResult starts when the help page
			// returns RESULT_OK.
			_tutorialVidPath = "android.resource://" + this.getString(R.string.package_path) + "/raw/imageswap_demo";
			LEARNING_VIDEO_MODE = false;
		}
		tempHiddens = new ArrayList<ImageView>();

		determineStringResourcePaths();
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		if(!hasStopped) {
			GetDataAtIndex(0);
			if (LEARNING_VIDEO_MODE) {
				HelpPage();
			} else {

				myMainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
				// Kept in MAIN_BG so removeMedia can release it and onActivityResult adds it only
				// when it is still null.
				MAIN_BG = AddImage(_backgrounds.get(0));
				AddSwapImages();
			}
		}
	}
	private ImageView MAIN_BG;
	private String actionNamePath;
	private int maxIncorrect = 4;
	private int incorrectCount = 0;

	private void determineStringResourcePaths() {
		if(Global.projectName != ""){
			this.actionNamePath = "ActionName" + "_" + Global.packageName;
		} else {
			this.actionNamePath = "ActionName";
		}
	}

	private void AddSwapImages() {
		// Copies the points before ShuffleImages overwrites myStartPoint, so later shuffles still
		// see the original slots.
		for(int idx = 0; idx < _draggables.size(); idx++){
			initStartPoint.add(new Point());
			initStartPoint.get(idx).x = _draggables.get(idx).myStartPoint.x;
			initStartPoint.get(idx).y = _draggables.get(idx).myStartPoint.y;
		}
		ShuffleImages();

		incMarks = new ArrayList<ImageView>();
		DADParser tmp = (DADParser)myParser;
		// One more than the parser's attempt count. For example, 3 attempts gives 4 marks: misses
		// 1 to 3 reveal marks 0 to 2, and miss 4 triggers a reshuffle.
		maxIncorrect = tmp.getMaxAttempts() + 1;
		int marH = 54;
		// Marks stack upward from y=426 in steps of 54, so mark 0 sits at 426, mark 1 at 372 and
		// mark 2 at 318.
		for(int i = 0; i < maxIncorrect; i++){
			ImageView incM = AddImage(LoadImage(_rootPath + "android.resource://" + 
					this.getString(R.string.package_path) + "/drawable/x_feedback"), 11f, 426f - i * marH);
			incM.setVisibility(View.INVISIBLE);
			incMarks.add(incM);
		}
		// highlight1 frames the selected icon and highlight2 frames the swap target.
		highlight1 = AddObject(LoadImage(_rootPath + "android.resource://" + 
				this.getString(R.string.package_path) + "/drawable/taskhighlight"));
		highlight2 = AddObject(LoadImage(_rootPath + "android.resource://" + 
				this.getString(R.string.package_path) + "/drawable/taskhighlight"));
		highlight1.setVisibility(View.INVISIBLE);
		highlight2.setVisibility(View.INVISIBLE);
		this.createOptionsButton();

		layoutChildCount = myMainLayout.getChildCount();

		super.StartTestingTimer();
	}

	@Override
	public void ShowHelpPopup(){
		ShowMessage("Place the step icons in the correct order to " + 
				Global.getCertificateData("actionName") +
				".\nTap an icon to select it and then tap another icon to swap places. If an icon is already in its proper place, tap it to set it in place.\nDo this until all the icons are in the correct order.");
		// Records that the instructions were shown, keyed by package name and current username.
		homepageProgressUtil.setBool(("IMAGE_SWAP_INSTRUCTIONS_BOOL/" + Global.packageName + "/" + GroupModeUserPreferencesUtil.getUsernameString()),true);
	}

	@Override
	public void CorrectColor(int id) {
		// The enabled check stops an icon from being counted twice. Once correct, the icon is
		// greyed, dimmed to alpha 150 and disabled, so onTouch ignores it.
		if(_draggables.get(id).enabled == true){
			correctCount ++;   
			_draggables.get(id).enabled = false;
			// black and white filter
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation(0);
			ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
			((ImageView)_draggables.get(id)).setColorFilter(f);
			((ImageView)_draggables.get(id)).setAlpha(150);
			// All icons are correct. The pass result and the next button wait
			// COMPLETION_PAUSE_TIME (3000 ms) while _endPauseBool is set.
			if (correctCount >= _draggables.size()) {
				playSound("android.resource://" + this.getString(R.string.package_path) + "/raw/correctsound");
				_endPauseBool = true;
				pauseHandler = new Handler();           
				pauseDelayTask = new Runnable(){
					@Override
					public void run(){
						_endPauseBool = false;
						// A pass is recorded only if no miss is pending and no reshuffle or
						// auto-solve has happened. The hasSwapped flag covers the second case
						// because reshuffling resets incorrectCount.
						if(incorrectCount == 0 && !hasSwapped){
							m_intent.putExtra("passed","passed");
						}

						ShowNextButton();
					}
				};
				pauseHandler.postDelayed(pauseDelayTask,COMPLETION_PAUSE_TIME);
				super.StopTestingTimer();
			}
		}
	}
	private static final long COMPLETION_PAUSE_TIME = 3000;
	private Handler pauseHandler;
	private Runnable pauseDelayTask;

	@Override
	public void onBackPressed(){
		// Removes the pending completion task so the next button is not shown after the user
		// leaves.
		if(this._endPauseBool) {
			pauseHandler.removeCallbacks(pauseDelayTask);
			pauseHandler = null;
			this._endPauseBool = false;
		}
		super.onBackPressed();
	}

	@Override
	protected void onStop(){
		removeMedia();
		super.onStop();
		hasStopped = true;
	}

	/**
	 * With 2, the first and second limit hits reshuffle, and the third auto-solves.
	 */
	private static int maxShuffles = 2;

	private void ShuffleImages(){
		ArrayList<Point> randArray = new ArrayList<Point>();
		ArrayList<Point> initArray = new ArrayList<Point>();

		for(int idx = 0; idx < _draggables.size(); idx++){
			randArray.add(new Point(initStartPoint.get(idx)));
			initArray.add(new Point(initStartPoint.get(idx)));
		}

		Random rgen = new Random();
		int randomPosition;
		// With exactly two points, a single swap is the only arrangement that differs from the
		// original.
		if(randArray.size() == 2)
			Collections.swap(randArray, 0, 1);
		// For more than two points, position i is swapped with a random slot that is neither i nor
		// the slot now holding original point i. For example, with A,B,C at i=0, A is at 0, so
		// only 1 or 2 can be chosen.
		for(int i = 0;  randArray.size() > 2 && i < randArray.size(); i++){
			randomPosition = rgen.nextInt(randArray.size());
			while((randomPosition == i) || (randomPosition == randArray.indexOf(initArray.get(i)))){ 
				//Ensure that a random pair of points are not the same twice in a row and that they are not in their initial positions
				randomPosition = rgen.nextInt(randArray.size());
			}
			Collections.swap(randArray, i, randomPosition);
		}

		// The first shuffle sets each start point, adds the view and registers this activity as
		// its touch listener.
		if(!shuffleFlag){
			shuffleFlag = true;
			for(int i = 0; i < _draggables.size(); i++){
				_draggables.get(i).myStartPoint.x = randArray.get(i).x;
				_draggables.get(i).myStartPoint.y = randArray.get(i).y;
				AddObject(_draggables.get(i));
				_draggables.get(i).setOnTouchListener(this);
			}
		}
		else{
			for(int idx = 0; idx < randArray.size(); idx++){
				RelativeLayout.LayoutParams myLayout = ImageUtil.GetScaledLayoutParams(_draggables.get(idx), myMainLayout);
				int px = randArray.get(idx).x;
				int py = randArray.get(idx).y;

				// Scales 854x480 design coordinates to the layout size. For example, x=427 on a
				// 1708-pixel-wide layout gives leftMargin 854.
				myLayout.leftMargin = Math.round((float) px*myMainLayout.getWidth()/854.0f);
				myLayout.topMargin = Math.round((float) py*myMainLayout.getHeight()/480.0f);
				_draggables.get(idx).setLayoutParams(myLayout);
				// Re-enables each icon and clears the grey filter and alpha set by CorrectColor,
				// matching the correctCount reset in IncorrectSwap.
				_draggables.get(idx).enabled = true;
				((ImageView)_draggables.get(idx)).setColorFilter(null);
				//Enable all buttons
				((ImageView)_draggables.get(idx)).setAlpha(0xFF);
				//Make all buttons visible
				_draggables.get(idx).setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Snapshots every icon's current slot, greys each icon and tweens it over 1000 ms to the slot
	 * whose hit colour matches it, then shows the next button after 4000 ms without recording a
	 * pass.
	 */
	public void SolveThePuzzleAlex(){
		display = this.getWindowManager().getDefaultDisplay();
		ArrayList<Point> posArray = new ArrayList<Point>();

		for(int i = 0; i < _draggables.size(); i++){
			posArray.add(new Point(_draggables.get(i).getLeft(), _draggables.get(i).getTop()));
		}

		for(ImageView myD : _draggables){
			Point solution = getSolutionPosition(myD, posArray);
			if (solution != null) {
				ColorMatrix cm = new ColorMatrix();
				cm.setSaturation(0);
				ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);

				myD.setColorFilter(f);
				ImageUtil.Tween(myD, new Point(myD.getLeft(), myD.getTop()), new Point(solution.x, solution.y), 1000);
			}
		}

		pauseHandler = new Handler();           
		pauseDelayTask = new Runnable(){
			@Override
			public void run(){
				_endPauseBool = false;
				ShowNextButton();
			}
		};
		pauseHandler.postDelayed(pauseDelayTask,4000);
	}

	/**
	 * Samples the hit bitmap at the centre of each slot j, using draggable j's size, and returns
	 * the first slot whose colour matches this icon's expected colour. It returns null when no
	 * slot matches, and that icon is then left in place.
	 */
	private Point getSolutionPosition(ImageView myD, ArrayList<Point> posArray) {
		for(int j = 0; j < posArray.size(); j++){
			Bitmap bitmap = _hitBitmaps.get(0);

			int i = posArray.get(j).x + _draggables.get(j).getWidth()/2;
			int y = posArray.get(j).y;
			int myColor = AIVColorMap.GetColor(bitmap,i,_draggables.get(j).getHeight()/2 + y,myMainLayout.getWidth() ,this.myMainLayout.getHeight());
			// The first two characters of the icon's _correctArray entry are replaced by '#'
			// before Color.parseColor.
			String myCorrectColor = "#" + _correctArray.get(_draggables.indexOf(myD)).substring(2);
			int myCorrectColorInt = Color.parseColor(myCorrectColor);

			if(AIVColorMap.safeCompareColor(myColor,myCorrectColorInt)){
				return new Point(posArray.get(j).x, posArray.get(j).y);
			}
		}
		return null;
	}

	private boolean hasSwapped = false;
	/**
	 * Tests the selected icon against the touched icon's slot, and the touched icon against the
	 * selected icon's slot.
	 */
	private void SwapImage(MotionEvent event, View v) {
		display = this.getWindowManager().getDefaultDisplay();
		Point firstPos = new Point(_draggables.get(index).getLeft(), _draggables.get(index).getTop());
		Point secondPos = new Point(_draggables.get(_draggables.indexOf(v)).getLeft(), _draggables.get(_draggables.indexOf(v)).getTop());

		RelativeLayout.LayoutParams highlight2Layout = new RelativeLayout.LayoutParams(
				highlight2.getWidth(), highlight2.getHeight());
		highlight2Layout.leftMargin = _draggables.get(_draggables.indexOf(v)).getLeft();
		highlight2Layout.topMargin = _draggables.get(_draggables.indexOf(v)).getTop();
		highlight2.setLayoutParams(highlight2Layout);
		highlight2.setVisibility(View.VISIBLE);

		dragObject = (ImageView) v;
		Boolean wrongBool = true;

		//correct swap:
		int testX1 = secondPos.x + _draggables.get(_draggables.indexOf(v)).getWidth()/2;
		int testY1 = secondPos.y + _draggables.get(_draggables.indexOf(v)).getHeight()/2;

		int testX2 = firstPos.x + _draggables.get(index).getWidth()/2;
		int testY2 = firstPos.y + _draggables.get(index).getHeight()/2;

		Boolean incorrectBool = false;
		// The swap is accepted if either icon would land correctly, and the other icon is then
		// checked too. The move counts as a miss only when neither fits, and in that case both
		// icons stay where they are.
		if(CheckColor(testX1, testY1, index)){
			CheckColor(testX2, testY2, _draggables.indexOf(v));
		}
		else if(CheckColor(testX2, testY2, _draggables.indexOf(v))){
			CheckColor(testX1, testY1, index);
		}
		else{
			incorrectBool = true;
		}
		highlight1.setVisibility(View.INVISIBLE);
		highlight2.setVisibility(View.INVISIBLE);
		if(incorrectBool){
			IncorrectSwap();
		}
		else{
			//correct
			ImageUtil.Tween(_draggables.get(index), firstPos, secondPos, 1000);
			ImageUtil.Tween(v, secondPos, firstPos, 1000);

		}
		myMainLayout.getChildCount();

	}

	private void IncorrectSwap() {
		incorrectCount ++;
		// The vibration length grows with each miss, for example 150 on the third.
		Vibrate(incorrectCount * 50);

		// On reaching the limit, counters and marks are reset, then the icons are reshuffled or
		// the puzzle is auto-solved. hasSwapped blocks the pass result.
		if(incorrectCount == maxIncorrect){
			incorrectCount = 0;
			correctCount = 0;

			for(ImageView view : incMarks) {
				view.setVisibility(android.view.View.INVISIBLE);
			}
			shuffleCount ++;
			if(shuffleCount <= maxShuffles){
				msg = Toast.makeText(myContext, "Incorrect. Reshuffling " + shuffleCount + " of " + maxShuffles + "...", Toast.LENGTH_SHORT);
				msg.show();
				ShuffleImages();
			}
			else{
				SolveThePuzzleAlex();
			}
			hasSwapped = true;
		} else {
			// Reveals the mark for this miss; miss n shows mark n-1.
			incMarks.get(incorrectCount-1).setVisibility(View.VISIBLE);
			if(msg != null)
				msg.cancel();
			msg = Toast.makeText(myContext, "Incorrect. (" + incorrectCount + " of " + maxIncorrect + ")", Toast.LENGTH_SHORT);
			msg.show();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Only ACTION_DOWN on an enabled icon acts. Returning true consumes every event.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			if(((InteractiveObject)v).enabled == true){
				// Tapping the selected icon again deselects it.
				if(index == _draggables.indexOf(v)){
					highlight2.setVisibility(View.INVISIBLE);
					highlight1.setVisibility(View.INVISIBLE);
					index = -1;
				}
				else{
					// A second tap on a different icon performs the swap and clears the selection.
					if(index != -1){
						SwapImage(event, v);
						myMainLayout.getChildCount();
						index = -1;
					}
					else{
						index = _draggables.indexOf(v);
						dragObject = (ImageView) v;
						myMainLayout.getChildCount();
						// The event is moved to the icon's top-left corner before it is passed to
						// CheckColor below.
						event.setLocation(_draggables.get(index).getLeft(), _draggables.get(index).getTop());
						RelativeLayout.LayoutParams highlight1Layout = new RelativeLayout.LayoutParams(
								_draggables.get(index).getWidth(), _draggables.get(index).getHeight());
						highlight1Layout.leftMargin = _draggables.get(index).getLeft();
						highlight1Layout.topMargin = _draggables.get(index).getTop();
						highlight1.setLayoutParams(highlight1Layout);
						highlight2.setVisibility(View.INVISIBLE);
						highlight1.setVisibility(View.VISIBLE);
						// An icon already in its correct slot is dropped from selection at once.
						if(CheckColor(event, index)){
							//already in the right position
							index = -1;
							highlight1.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		}
		return true;
	}
	@Override
	public void CheckHiddenImage(int id){
		// Uses the selected index: nothing is added when it is past the end of _hiddenImages.
		// Added views go into tempHiddens so removeMedia can release them.
		if(_hiddenImages.size() <= index){
		}
		else{
			if(_hiddenImages.get(index) != null){
				tempHiddens.add(AddImage(_hiddenImages.get(index)));
			}
		}
	}

	@Override
	public void Help(){
		ShowHelpPopup();

	}
	/**
	 * Opens the help page with request code 0. onActivityResult answers RESULT_OK by starting the
	 * tutorial video.
	 */
	public void HelpPage() {
		imageSwap = true;
		Intent myIntent = new Intent(this,WebViewActivity.class);
		myIntent.putExtra("path", _helpPage);
		startActivityForResult(myIntent, 0);
	}

	/**
	 * Uses request code 1. A resultCode of 1 makes onActivityResult build the puzzle.
	 */
	public void TutorialVideo() {
		imageSwap = true;
		Intent myIntent = new Intent(this,TutorialVideo.class);
		myIntent.putExtra("path", _tutorialVidPath);
		startActivityForResult(myIntent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		imageSwap = false;
		// With no data returned, the activity finishes heading backwards.
		if(data == null){
			m_intent.putExtra("direction", "backwards");
			this.setResult(RESULT_OK,m_intent);
			finish();
		}
		else if(data.hasExtra("direction")){
			// Only menu, forward and backwards are copied; any other value leaves m_intent's
			// direction as it was, but the activity still finishes.
			if(data.getStringExtra("direction").equalsIgnoreCase("menu")){
				m_intent.putExtra("direction", "menu");
			}
			else if(data.getStringExtra("direction").equalsIgnoreCase("forward")){
				m_intent.putExtra("direction","forward");
			}
			else if(data.getStringExtra("direction").equalsIgnoreCase("backwards")){
				m_intent.putExtra("direction","backwards");
			}            
			this.setResult(RESULT_OK,m_intent);
			finish();
		}
		else{
			if(resultCode == RESULT_OK){
				this.TutorialVideo();
			}
			else if(resultCode==1){
				// The background may already exist, so it is added only if missing.
				if(MAIN_BG == null)
					MAIN_BG = AddImage(_backgrounds.get(0));
				myMainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
				AddSwapImages();
			}
		}
	}
	@Override
	public void removeMedia(){
		super.removeMedia();
		ImageUtil.ReleaseImageView(highlight1);
		ImageUtil.ReleaseImageView(highlight2);
		ImageUtil.ReleaseImageView(this.MAIN_BG);
		ImageUtil.ReleaseImageViewArray(incMarks);
		if(this.initStartPoint != null){
			initStartPoint.clear();
			initStartPoint = null;
		}
		if(this.pauseHandler != null)
			pauseHandler.removeCallbacks(pauseDelayTask);
		removeTempHiddens();
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		removeMedia();
	}
	private void removeTempHiddens(){
		ImageUtil.ReleaseImageViewArray(this.tempHiddens);
	}


}
