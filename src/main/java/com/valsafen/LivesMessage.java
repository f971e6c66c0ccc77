/*
 * Draws a two-line notice, the lives granted and the points needed for the next life, which pulses
 * in and out for three seconds. The constructor builds both lines once from string resources into
 * char arrays. Draw advances its own timer by dt on each call and sets mEnd when the time is over.
 */
package com.valsafen;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.animation.CycleInterpolator;

public class LivesMessage 
{
	/**
	 * Static and shared by every instance; only the constructor uses it, clearing it before each
	 * line.
	 */
	static final StringBuilder sb = new StringBuilder(100);
	private Paint mPaintText;
	private float mScale;
	private int mWidth,mHeight;
	private char mPlusLivesChars[];
	private char mNextLiveChars[];
	private boolean mEnd;
	private double mCurrenTimer;
	private final double TOTAL_TIME = 3.0;
	private final double INV_TOTAL_TIME =(1/TOTAL_TIME);
	private CycleInterpolator mInterpolator;
	/**
	 * GameResources.mContext must be set before construction. lives above 1 picks the plural
	 * string, so 1 and 0 get the singular one.
	 */
	LivesMessage(float scale,int lives,int nextLive,int width,int height)
	{
		mWidth = width;
		mHeight = height;
		mScale = scale;
		mEnd = false;
		Resources res = GameResources.mContext.getResources();
		sb.setLength(0);
		sb.append("+");
		sb.append(lives);
		sb.append(" ");
		if(lives>1)
			sb.append(res.getString(R.string.Plus_One_Lives));
		else
			sb.append(res.getString(R.string.Plus_One_Live));
		mPlusLivesChars = new char[sb.length()];
		sb.getChars(0, sb.length(), mPlusLivesChars, 0);
		sb.setLength(0);
		sb.append(res.getString(R.string.Next_Live));
		sb.append(" ");
		sb.append(nextLive);
		sb.append(" ");
		sb.append(res.getString(R.string.Points));
		mNextLiveChars = new char[sb.length()];
		sb.getChars(0, sb.length(), mNextLiveChars, 0);
		mPaintText = new Paint();
		Typeface font = Typeface.createFromAsset(res.getAssets(), "fonts/agency_fb_bold.ttf");
		mPaintText.setTypeface(font);
		mPaintText.setTextSize(24*mScale);
		mPaintText.setColor(Color.rgb(212, 255, 127));
		mPaintText.setTextAlign(Paint.Align.CENTER);
		mPaintText.setAntiAlias(true);
		mInterpolator = new CycleInterpolator(2);
	}
	public void Draw(Canvas canvas,double dt)
	{
		mCurrenTimer += dt;
		if(mCurrenTimer<=TOTAL_TIME)
		{
			// CycleInterpolator(2) returns sin(4π·t/3), so the absolute value peaks four times. At
			// t 0.375 s the input is 0.125 and alpha is 255; at 0.75 s alpha is 0.
			mPaintText.setAlpha((int)(255*Math.abs(mInterpolator.getInterpolation((float)(INV_TOTAL_TIME*mCurrenTimer)))));
			canvas.drawText(mPlusLivesChars, 0,mPlusLivesChars.length, (int)(mWidth*0.5), (int)(mHeight*0.2), mPaintText);
			canvas.drawText(mNextLiveChars, 0,mNextLiveChars.length, (int)(mWidth*0.5), (int)(mHeight*0.3), mPaintText);
			mEnd = false;
		}
		else
		{
			// The timer is never reset, so after three seconds the message stays hidden for the
			// life of the object.
			mEnd = true;
		}
	}
	public boolean isEnd()
	{
		return mEnd;
	}
}
