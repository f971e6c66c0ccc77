/*
 * Draws a filled red arrow pointing up at a given point, blinking for a set duration. Each Draw
 * call adds dt to the timer, and once the total time is reached it stops drawing and flags isEnd.
 */
package com.valsafen;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.animation.CycleInterpolator;

public class Arrow
{
	private float mScale;
	private double mCurrenTimer;
	private double mTotalTime; 
	private boolean mEnd;
	private Path mPath;
	private Paint mPaint;
	private CycleInterpolator mInterpolator;

	Arrow(double totalTime, float scale, float x, float y)
	{

		mScale = scale;
		mTotalTime = totalTime;
		mCurrenTimer = 0;
		mInterpolator = new CycleInterpolator(3.0f);

		mPaint = new Paint();
		mPaint.setStrokeWidth(2*mScale);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.RED);
		mPaint.setAntiAlias(true);
		
		mPath = new Path();
		
		// The tip is 25*scale above y, the head is 40*scale wide at y, and the shaft is 20*scale
		// wide down to 25*scale below y.
		mPath.moveTo(x-20*mScale,y);
		mPath.lineTo(x,y-25*mScale);
		mPath.lineTo(x+20*mScale,y);
		mPath.lineTo(x+10*mScale,y);
		mPath.lineTo(x+10*mScale,y+25*mScale);
		mPath.lineTo(x-10*mScale,y+25*mScale);
		mPath.lineTo(x-10*mScale,y);
		mPath.lineTo(x-20*mScale,y);
		
		mEnd = false;	
	}

	public void Draw(Canvas canvas, double dt)
	{
		this.mCurrenTimer += dt;
		if(mCurrenTimer < mTotalTime)
		{
			mEnd = false;
			Path p = mPath;
			Paint pa = mPaint;

			// Alpha is |sin(6πt)| for elapsed fraction t, so it peaks six times; at t = 1/12 alpha
			// is 255.
			pa.setAlpha((int) (255.0f* Math.abs(mInterpolator.getInterpolation( (float)(mCurrenTimer / mTotalTime)))));

			canvas.drawPath(p,pa);

		}
		else
		{
			mEnd = true;
		}

	}

	public boolean isEnd()
	{
		return mEnd;
	}
}
