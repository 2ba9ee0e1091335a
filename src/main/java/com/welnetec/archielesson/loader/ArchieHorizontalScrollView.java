/*
 * A horizontal scroll view that hides a left or right arrow button when scrolling reaches an end.
 * onScrollChanged records whether the last child sits at an edge and the scroll offset at that
 * edge; onOverScrolled then calls checkScrollViewLimit, which reads those fields to set the
 * arrows' visibility. Both arrows must be set through the setters before any scrolling, and
 * cleanup releases their images.
 */
package com.welnetec.archielesson.loader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;

import com.welnetec.archielesson.util.ImageUtil;

@SuppressLint("Instantiatable")
public class ArchieHorizontalScrollView extends HorizontalScrollView{

	protected ImageButton leftArrowView, rightArrowView;
	
	protected int targetViewLocation = 0;
	protected boolean atEdge = false;
	
	public ArchieHorizontalScrollView(Context context) {
		super(context);
	}

	public ArchieHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ArchieHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setLeftArrowView(ImageButton view){
		leftArrowView = view;
	}
	
	public void setRightArrowView(ImageButton view){
		rightArrowView = view;
	}

	protected void onScrollChanged(int l, int t, int oldl, int oldt){
		
		// diff is the content still hidden past the right side: a child right edge of 900, view
		// width 300 and scrollX 600 give 0, the right end; at scrollX 0 diff equals 900 minus 300,
		// the left end.
		View targetView = getChildAt(getChildCount()-1);
		double diff = targetView.getRight() - (this.getWidth() + getScrollX());
		if(diff == 0.0 || diff == targetView.getRight() - getWidth()){
			atEdge = true;
			// Only updated at an edge, so the stored offset is 0 after reaching the left end and
			// positive after reaching the right end.
			targetViewLocation = l;
		}
		else{
			atEdge = false;
		}
		super.onScrollChanged( l, t, oldl, oldt );
	}
	
	public boolean getScrollViewEdgeDetail(){
		return atEdge;
	}

	public int getScrollViewLocation(){
		return targetViewLocation;
	}
	
	
    @SuppressLint("NewApi")
    @Override
    protected void onOverScrolled(int scrollX, int scrollY,
            boolean clampedX, boolean clampedY) {
    	
    	super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    	checkScrollViewLimit();
    }
	
    
    public void checkScrollViewLimit(){
		if(getScrollViewEdgeDetail()){
			//Scrollview is at one of its limits
			if(getScrollViewLocation() == 0){
				//we are at the left limit
				leftArrowView.setVisibility(INVISIBLE);
			}
			else if(getScrollViewLocation() > 0){
				//we are at right limit
				rightArrowView.setVisibility(INVISIBLE);
			}
		}
		else{
			//reset visibility
			leftArrowView.setVisibility(VISIBLE);
			rightArrowView.setVisibility(VISIBLE);
		}
	}
    
    public void cleanup(){
    	if(leftArrowView != null){
    		ImageUtil.ReleaseImageView(leftArrowView);
    		leftArrowView = null;
    	}
    	if(rightArrowView != null){
    		ImageUtil.ReleaseImageView(rightArrowView);
        	rightArrowView = null;
    	}
    }
}
