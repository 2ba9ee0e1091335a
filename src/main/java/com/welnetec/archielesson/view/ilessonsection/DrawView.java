/*
 * Serves as an erase surface: it shows a bitmap and clears its pixels where the finger moves.
 * setPaintBitmap turns a brush image into offsets, one per non-black pixel on a 2-pixel grid; on
 * each move those offsets are shifted by the touch point and drawn with the external paint onto a
 * canvas over the bitmap. onSizeChanged builds that canvas, so setDrawBitmap must come before the
 * view gets its size, and setExternalPaint before any drawing.
 */
package com.welnetec.archielesson.view.ilessonsection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.welnetec.archielesson.util.AIVColorMap;

import java.util.ArrayList;

public class DrawView extends ImageView{
	
    private Canvas _drawCanvas;
    private Bitmap _drawBitmap; 
    private Bitmap _paintBitmap;
    private Path _drawPath = new Path();
    private Paint	_drawBitmapPaint = new Paint(Paint.DITHER_FLAG);
    private float mX, mY;
    private Paint _externalPaint;
    /**
     * Brush offsets from setPaintBitmap; a 100 by 100 brush can contribute up to 50 by 50 = 2,500
     * points.
     */
    private ArrayList<Point> _wipePoints = new ArrayList<Point>();
    private float[] _wipeLocationArray;
	
	public DrawView(Context context) {
		super(context);
	}
	
	public void setExternalPaint(Paint p)
	{
		_externalPaint = p;
	}
	
	public void setDrawBitmap(Bitmap b)
	{
		_drawBitmap = b;
	}
	
	public Bitmap getDrawBitmap()
	{
		return _drawBitmap;
	}
	
	public void setPaintBitmap(Bitmap b)
	{
		_paintBitmap = b;
		for(int i = 0; i < _paintBitmap.getWidth(); i+=2)
		{
			for(int j = 0; j < _paintBitmap.getHeight(); j+=2)
			{
				if(AIVColorMap.GetColor(_paintBitmap, i, j, _paintBitmap.getWidth(), _paintBitmap.getHeight()) != Color.parseColor("#000000"))
				{
					_wipePoints.add(new Point(i, j));
				}
			}
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	    super.onSizeChanged(w, h, oldw, oldh);
	    // A blank bitmap of the view size is created only when none was set.
	    if(_drawBitmap == null)
	    	_drawBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
	    _drawCanvas = new Canvas(_drawBitmap);
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
    	canvas.drawBitmap(_drawBitmap, 0, 0, _drawBitmapPaint);
        canvas.drawPath(_drawPath,  _externalPaint);
    }
    
    private void touch_start(float x, float y)
    {
        _drawPath.reset();
        _drawPath.moveTo(x, y);
        mX = x;
        mY = y;
    }
    
    private void touch_move(float x, float y)
    {
    	// Every move rebuilds a flat x,y array of all brush offsets moved to the touch point, then
    	// draws them in one call.
    	_wipeLocationArray = new float[_wipePoints.size() * 2];
    	for(int i = 0; i < _wipePoints.size(); i++)
    	{
    		_wipeLocationArray[(i * 2)] = _wipePoints.get(i).x + x;
    		_wipeLocationArray[(i * 2) + 1] = _wipePoints.get(i).y + y;
    	}
    	_drawCanvas.drawPoints(_wipeLocationArray, _externalPaint);
    }
    
    private void touch_up()
    {
    	// Ends the path at the down position and draws it into the bitmap before clearing it.
    	_drawPath.lineTo(mX, mY);
    	_drawCanvas.drawPath(_drawPath, _externalPaint);
        _drawPath.reset();
    }
    
    public boolean handleTouchEvent(MotionEvent event)
    {
        float x = event.getRawX();
        float y = event.getRawY();

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                invalidate();
                break;
        }
        return true;
    }
	
    public void removeMedia()
    {
    	// Recycles both bitmaps and drops every drawing reference, so the view can't draw
    	// afterwards.
    	_drawCanvas=null;
    	_drawPath = null;
    	_drawBitmapPaint = null;
    	_externalPaint = null;
    	if(_drawBitmap!=null){_drawBitmap.recycle(); _drawBitmap=null;}
    	if(_paintBitmap!=null){_paintBitmap.recycle(); _paintBitmap=null;}
    	if(_wipePoints!=null){_wipePoints.clear(); _wipePoints=null;}
    	_wipeLocationArray=null;
    	
    }
}
