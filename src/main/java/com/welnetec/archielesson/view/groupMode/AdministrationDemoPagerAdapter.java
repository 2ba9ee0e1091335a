/*
 * Supplies the pages of a swipeable demo: a fixed list of three drawable ids, filled once in the
 * constructor, sets both the page count and the image each new ScreenSlidePageFragment shows,
 * while the position alone picks the page title. The pager calls getCount, getItem and
 * getPageTitle; destroy empties the list and nulls it, so none of those may run after it.
 */
package com.welnetec.archielesson.view.groupMode;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.welnetec.archielesson.R;

import java.util.ArrayList;

public class AdministrationDemoPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Integer> demoViewArray = new ArrayList<Integer>();

	
	public AdministrationDemoPagerAdapter(FragmentManager fm) {
		super(fm);
		setupImageArray();
	}

	//setup the images
	private void setupImageArray()
	{
		
		//add the key features of this application
		demoViewArray.add(R.drawable.demo_access_lessons);
		demoViewArray.add(R.drawable.demo_access_device);
		demoViewArray.add(R.drawable.medrills_demo);
	}
	
	
	@Override
	public int getCount() {
		return demoViewArray.size();
	}

	@Override
	public Fragment getItem(int position) {

		//create the screenslide page
		ScreenSlidePageFragment slideScreenpage = new ScreenSlidePageFragment();
		
		//set the image source
		slideScreenpage.setImageResource(demoViewArray.get(position));
		
		//help setup appropriate addition
		if(position == 2)
			slideScreenpage.setLink("http://www.youtube.com/watch?v=vL9u_WvR8vw");
			
		
		//return the screenslide page
		return slideScreenpage;
	}

    @Override
    public CharSequence getPageTitle(int position) {
    	
    	// Titles count from zero, e.g. position 1 gives "1. Any Device"; a position past 2 keeps
    	// only its number, such as "3. ".
    	String title = String.valueOf(position) + ". ";
    	
    	
    	if(position == 0)
    	{
    		title += "All the Lessons";
    	}
    	else if(position == 1)
    	{
    		title += "Any Device";
    	}
    	else if(position == 2)
    	{
    		title += "Watch the Demo";
    	}
    	
    	return title;
    	
    }

    public void destroy()
    {

    	if(demoViewArray != null)
    	{
    		demoViewArray.clear();
    		demoViewArray = null;
    	}
    }

}
