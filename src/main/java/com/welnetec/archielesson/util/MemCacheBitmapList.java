package com.welnetec.archielesson.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows one image from a list of paths and keeps only the bitmaps near the current index in
 * memory. Recycled entries stay in the map as null, so a null lookup means "not loaded yet or
 * already recycled".
 */
public class MemCacheBitmapList extends ImageView {
	
	private ArrayList<String> paths;
	private HashMap<Integer,Bitmap> bitmaps;
	private int currentIndex=0;
	/**
	 * Centre of the last cache rebuild. Update rebuilds only once currentIndex is more than range
	 * away: with range 3 and loadedIndex 10, indices 7..13 change nothing, but 14 triggers a
	 * rebuild.
	 */
	private int loadedIndex =0;
	private int range;
	private Context myContext;
	private ClearCacheTask ClearTask; 
	private boolean forwardOnly=false;

	//this projects allows you to load in a list of images and enable an imageview to display them with only a 
	//specified range in memory, so large image sets can be handed without draining memory
	//if needed, only forward rather than both forward and backward caching can be used
	public MemCacheBitmapList(Context c, ArrayList<String> bpaths,int startindex,int rang,boolean forwardOnly) {
		super(c);
		myContext=c;
		paths=bpaths;
		range=rang;
		this.forwardOnly=forwardOnly;
		bitmaps = new HashMap<Integer,Bitmap>(bpaths.size());
		// Because this equals startindex, the Update inside setIndex does nothing here, so
		// construction loads only the start bitmap.
		this.loadedIndex=startindex;
		LoadBitmap(startindex);
		setIndex(startindex);
	}

	//check if we moved out of bounds and if so trigger a recache/cacherecycle event
	public void Update()
	{
		if (this.currentIndex > this.loadedIndex+range || this.currentIndex < this.loadedIndex-range)
		{
			// Load around the new index first, then recycle outside it, and only then move the
			// centre.
			LoadRangeCache();
			ClearOutofRangeCache();
			this.loadedIndex=currentIndex;
		}

	}

	//update view to program if need be
	public void updateView()
	{
		if (bitmaps.get(currentIndex) != null)
		{
			setImageBitmap(bitmaps.get(currentIndex));
		}

	}

	//update the image ignoring potential cache changes for speed
	public void UpdateImageOnly(int indx)
	{
		LoadBitmap(indx);
		currentIndex=indx;
	}

	//set the index position and update the cache as well
	public void setIndex(int indx)
	{
		LoadBitmap(indx);
		currentIndex=indx;
		Update();
	}

	//load the range cache 
	public void LoadRangeCache()
	{
		if (this.forwardOnly)
		{
			LoadForwardCache();
		}
		else
		{
			LoadForwardCache();
			LoadBackwardCache();
		}
	}

	//offer the ability to manually clear the cache for things like screen rotate events
	public void ClearOutofRangeCache()
	{
		if (this.forwardOnly)
		{
			clearBackCache();
		}
		else
		{
			clearBackCache();
			clearForwardCache();
		}
		System.gc();
	}


	//clear the backward cache in range
	private void clearBackCache()
	{
		// Recycles currentIndex-range and everything below it: with range 3 at index 10, indices 7
		// down to 0.
		int tempindx = this.currentIndex-range;
		while (tempindx >= 0 )
		{
			recycleAtIndex(tempindx);
			tempindx--;
		}
	}

	//clear the forward cache in range
	private void clearForwardCache()
	{
		// Recycles currentIndex+range and everything after it, up to the end of the list.
		int tempindx = this.currentIndex+range;
		while (tempindx < this.paths.size()  )
		{
			recycleAtIndex(tempindx);
			tempindx++;
		}
	}

	//recycle the bitmap at a given index
	private void recycleAtIndex(int index)
	{
		Bitmap myBitmap=bitmaps.get(index);
		if (myBitmap != null)
		{
			try
			{
				myBitmap.recycle();
				// Nulling the slot lets LoadBitmap reload it later. If recycle throws, the entry
				// stays in the map.
				bitmaps.put(index, null);
			}
			catch(RuntimeException e)
			{
				e.printStackTrace();
			}
		}
	}
	//load the cache in the forward direction
	private void LoadForwardCache()
	{
		// Loads currentIndex..currentIndex+range inclusive, skipping indices past the end: range 3
		// at index 10 loads 10 to 13.
		int tempindx = this.currentIndex;
		while (tempindx <= this.currentIndex+range  )
		{
			if (tempindx < this.paths.size())
			{
				LoadBitmap(tempindx);
			}
			tempindx++;
		}
	}
	//load cache in backward direction

	private void LoadBackwardCache()
	{

		// Loads currentIndex down to currentIndex-range+1, skipping negative indices: range 3 at
		// index 10 loads 10, 9, 8.
		int tempindx = this.currentIndex;
		while (tempindx > this.currentIndex-range  )
		{
			if (tempindx >=0)
			{
				LoadBitmap(tempindx);
			}
			tempindx--;
		}
	}

	//load the bitmap at the index if not already in the cache or bounds
	private void LoadBitmap(int indx)
	{
		// There is no lower bound check here, so callers must pass indx >= 0.
		if (this.bitmaps.get(indx)==null && indx < paths.size())
		{
			Bitmap myBitmap= ImageUtil.LoadImage(paths.get(indx), myContext);
			this.bitmaps.put(indx, myBitmap);
			if (this.currentIndex==indx)
			{
				setImageBitmap(myBitmap);
			}
		}
	}

	//clear the entire cache native and Java side for memory protection
	public void clear()
	{
		for (Bitmap myBitmap : this.bitmaps.values())
		{
			if (myBitmap != null)
			{
				myBitmap.recycle();
			}
		}
		this.bitmaps.clear();
		// This is the caller's list, held by reference, so it is emptied as well.
		paths.clear();
		myContext=null;
	}

	//start background timer that recycles bitmaps as per internal timer progress
	public void StartRecycleTimer(int delay)
	{
		// delay is in milliseconds between ticks.
		ClearTask= new ClearCacheTask();
		ClearTask.execute(delay);
	}


	//cancel the background recycle task
	public void StopRecyleTimer(boolean interruptthread)
	{
		// Only valid after StartRecycleTimer, because ClearTask is null before that.
		ClearTask.cancel(interruptthread);
	}


	//background task to periodically recycle bitmaps
	class ClearCacheTask extends AsyncTask<Integer, Integer, Integer>
	{


		/** The system calls this to perform work in a worker thread and
		 * delivers it the parameters given to AsyncTask.execute() */
		protected Integer doInBackground(Integer... delay) {
			while(!isCancelled())
			{
				publishProgress(0);
				try
				{

					// cancel(true) interrupts this sleep. The exception is caught, and the loop
					// then sees isCancelled and exits.
					Thread.sleep(delay[0]);
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			return 0;
		}

		@Override
		protected void onPreExecute()
		{

		}

		/** The system calls this to perform work in the UI thread and
		 * recycles out of range bitmaps on each progress tick */
		protected void onProgressUpdate(Integer... progress) 
		{
			// Runs on the UI thread, so recycling never races the view drawing the bitmaps.
			ClearOutofRangeCache();
		}
		@Override
		protected void onPostExecute(Integer result)
		{

		}  
	}



}
