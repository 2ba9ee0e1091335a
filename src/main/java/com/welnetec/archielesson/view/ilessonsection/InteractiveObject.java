/*
 * An ImageView that carries per-item puzzle state in public fields, such as start and drop points,
 * colours, an enabled flag and angles, and draws itself rotated about a pivot.
 */
package com.welnetec.archielesson.view.ilessonsection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.widget.ImageView;

import com.welnetec.archielesson.util.ImageUtil;

import java.util.ArrayList;

public class InteractiveObject extends ImageView {
	public String myBitmapPath = "";
	public Bitmap myBitmap;
	public Point myStartPoint = new Point(0,0);
	public Point myDropPoint = new Point(0,0); 
	public int myColorMap = 0;
	public int myTargetColor = 0;
	public int height = 0;
	public int width = 0;
	public ArrayList<Integer> order = new ArrayList<Integer>();
	public boolean switched = false;
	public boolean enabled = true;
	public int startAngle, currentAngle, minAngle, maxAngle, angleScale;
	public ArrayList<Integer> correctAngle = new ArrayList<Integer>();
	public int centerX = 0;
	public int centerY = 0;
	public int maskIndex = -1;
	
	/**
	 * Rotation in degrees and its pivot, defaulting to 0 about (20,20). They are set by rotate and
	 * applied in draw.
	 */
	int rt=0;
	int pivotX=20;
	int pivotY=20;
	
	
	@Override
	public void draw(Canvas canvas){
	       // The canvas is rotated before super.draw, so the image is rendered turned while the
	       // view's layout bounds stay the same.
	       canvas.rotate(rt,pivotX,pivotY);
	       super.draw(canvas);
	}
	
	public InteractiveObject(Context context) {
		super(context);
	}
	public void rotate(int deg,int pX,int pY){
	        rt = deg;
	        pivotX=pX;
	        pivotY=pY;
	        // Requests a redraw so the new angle takes effect.
	        invalidate();
	}
	public void Deconstruct(){
		// Recycles the bitmap and sets the field to null so it cannot be recycled twice.
		if(myBitmap != null){
			myBitmap.recycle();
			myBitmap = null;
		}
		ImageUtil.ReleaseImageView(this);
	}
	public void addCorrectAngle(int angle){
		this.correctAngle.add(angle);
	}
}
