package com.valsafen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.concurrent.Callable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part of a game screen that Robolectric leaves out: a SurfaceView whose holder hands
 * out a real Canvas the size of the display, and the surface callbacks as the window system makes
 * them. Also the way a test waits for the game loop and touches the screen.
 */
@Implements(SurfaceView.class)
public class ShadowGameSurfaceView extends ShadowSurfaceView {

	private final DrawingHolder mHolder = new DrawingHolder();

	@Implementation
	protected SurfaceHolder getHolder() {
		return mHolder;
	}

	@Override
	public FakeSurfaceHolder getFakeSurfaceHolder() {
		return mHolder;
	}

	static class DrawingHolder extends FakeSurfaceHolder {
		private Bitmap mBitmap;

		@Override
		public Canvas lockCanvas() {
			return new Canvas(mBitmap);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
		}
	}

	/** The surface appears: created, then sized to the display. */
	static void showSurface(SurfaceView view) {
		DrawingHolder holder = (DrawingHolder) view.getHolder();
		DisplayMetrics dm = view.getResources().getDisplayMetrics();
		holder.mBitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, dm.widthPixels, dm.heightPixels);
	}

	static ShadowGameSurfaceView of(SurfaceView view) {
		return Shadow.extract(view);
	}

	/** Runs the main looper until the condition holds, failing after the timeout. */
	static void waitFor(String what, long timeoutMs, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + timeoutMs;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call())
					return;
				if (System.currentTimeMillis() > end)
					fail("timed out waiting for " + what);
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** One touch event on the view, as a finger gives it. */
	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
