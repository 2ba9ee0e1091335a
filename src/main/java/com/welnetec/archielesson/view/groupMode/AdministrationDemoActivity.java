package com.welnetec.archielesson.view.groupMode;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;

import com.welnetec.archielesson.R;

/**
 * Full-screen swipeable pages introducing the app's main features.
 */
public class AdministrationDemoActivity extends FragmentActivity {

	
	/** The pager widget, which handles animation and allows swiping horizontally to access previous
     * and next demo pages.
     */
    private ViewPager demoViewPager;
    
    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private PagerAdapter mPagerAdapter;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		
			// call the super on start
		super.onCreate(savedInstanceState);
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Must be called before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //show content view
        setContentView(R.layout.admin_demo_page);
        
        
        // Instantiate a ViewPager and a PagerAdapter.
        mPagerAdapter = new AdministrationDemoPagerAdapter(getSupportFragmentManager());        
        demoViewPager = (ViewPager) findViewById(R.id.view_pager);
        demoViewPager.setAdapter(mPagerAdapter);

		
	}
	
	//cleanup method
	protected void cleanup()
	{
		// The cast holds because onCreate always installs an AdministrationDemoPagerAdapter.
		if(mPagerAdapter != null)
		{
			((AdministrationDemoPagerAdapter) mPagerAdapter).destroy();
			mPagerAdapter = null;
		}
		
		demoViewPager = null;
	}
	
	@Override
	protected void onDestroy()
	{
		// Cleanup runs after the platform teardown.
		super.onDestroy();
		cleanup();
	}
	
	
}
