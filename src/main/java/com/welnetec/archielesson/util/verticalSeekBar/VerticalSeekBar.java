package com.welnetec.archielesson.util.verticalSeekBar;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.AbsSeekBar;

/**
 * A seek bar laid out, drawn and dragged vertically, with progress 0 at the bottom. It draws the
 * platform's horizontal seek bar rotated by -90 degrees, so width and height are swapped for the
 * parent class.
 */
public class VerticalSeekBar extends AbsSeekBar {

	public interface OnSeekBarChangeListener {
		void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);
		void onStartTrackingTouch(VerticalSeekBar seekBar);
		void onStopTrackingTouch(VerticalSeekBar seekBar);
	}

	private OnSeekBarChangeListener mListener;

	public VerticalSeekBar(Context context) {
		super(context, null, android.R.attr.seekBarStyle);
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		mListener = listener;
	}

	// The listener hears every change, also those made in code (fromUser false), as with SeekBar.
	@Override
	public synchronized void setProgress(int progress) {
		updateProgress(progress, false);
	}

	private void updateProgress(int progress, boolean fromUser) {
		int oldProgress = getProgress();
		super.setProgress(progress);
		// Places the thumb again along the rotated track.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
		if (mListener != null && getProgress() != oldProgress) {
			mListener.onProgressChanged(this, getProgress(), fromUser);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			if (mListener != null) {
				mListener.onStartTrackingTouch(this);
			}
			trackTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event);
			break;
		case MotionEvent.ACTION_UP:
			trackTouch(event);
			// Falls through to end the drag.
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			break;
		}
		return true;
	}

	// The track runs upwards from the bottom; the rotated left/right paddings are at the bottom/top.
	private void trackTouch(MotionEvent event) {
		int available = getHeight() - getPaddingLeft() - getPaddingRight();
		float scale = (getHeight() - getPaddingLeft() - event.getY()) / available;
		scale = Math.max(0f, Math.min(1f, scale));
		updateProgress(Math.round(scale * getMax()), true);
	}
}
