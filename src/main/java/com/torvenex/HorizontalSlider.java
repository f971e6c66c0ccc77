package com.torvenex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

public class HorizontalSlider extends ProgressBar {
	private float mScale;
	private static int PADDING = 2;

	/**
	 * A callback that notifies clients when the progress level has been
	 * changed by the user through a touch gesture.
	 */
	public interface OnProgressChangeListener {

		/**
		 * Notification that the progress level has changed.
		 * 
		 * @param seekBar
		 *            The slider whose progress has changed
		 * @param progress
		 *            The current progress level, never below 0.
		 */
		void onProgressChanged(View seekBar, int progress);
	}

	private OnProgressChangeListener mListener;

	public HorizontalSlider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mScale = getContext().getResources().getDisplayMetrics().density;

		this.setIndeterminate(false);
	}

	public HorizontalSlider(Context context, AttributeSet attrs) {
		super(context, attrs);

		mScale = getContext().getResources().getDisplayMetrics().density;

		this.setIndeterminate(false);
	}

	public HorizontalSlider(Context context) {
		super(context);

		mScale = getContext().getResources().getDisplayMetrics().density;

		this.setIndeterminate(false);
	}

	public void setOnProgressChangeListener(OnProgressChangeListener l) {
		this.mListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		this.setIndeterminate(false);

		int action = event.getAction();

		// Update the progress both on the initial touch and while sliding.
		if (action == MotionEvent.ACTION_DOWN
				|| action == MotionEvent.ACTION_MOVE) {
			// mouse's x position inside the progress bar //
			float x_mouse = event.getX() - PADDING;
			// width of the progress bar //
			float width = getWidth() - (PADDING * 2);

			// For example, width 104 and max 100 with a touch at x=54 gives 52/100 of max, which
			// is 52.
			int progress = Math.round(this.getMax() * (x_mouse / width));

			// Clamp touches left of the bar to zero //
			if (progress < 0)
				progress = 0;

			// Finish handling the progress change //
			this.setProgress(progress);
			invalidate();

			// Notify the listener of the change //
			if (mListener != null)
				mListener.onProgressChanged(this, progress);
		}

		// Consuming the event keeps the following move events coming to this view.
		return true;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);

		paintText.setTextSize(18 * mScale);
		paintText.setColor(Color.GREEN);
		// The end circles and the track are inset by one radius, so the circles stay inside the
		// view.
		int radius = (int) (5 * mScale);
		canvas.drawCircle(radius, getHeight() / 2, radius, paintText);
		canvas.drawCircle(getWidth() - radius, getHeight() / 2, radius,
				paintText);
		canvas.drawLine(radius, getHeight() / 2, getWidth() - radius,
				getHeight() / 2, paintText);

		int pos = getProgress();
		int max = getMax();

		// Integer arithmetic, so max must be nonzero. For example, radius 10, width 300, progress
		// 50 and max 100 give 30 + 240*50/100 = 150.
		float p = radius * 3 + (getWidth() - radius * 6) * pos / max;

		paintText.setColor(Color.RED);
		// Only the thumb reflects progress; the green track is drawn the same every time.
		canvas.drawCircle((int) p, getHeight() / 2, radius, paintText);
	}
}
