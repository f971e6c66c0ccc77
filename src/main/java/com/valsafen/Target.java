/*
 * Draws a target bitmap centred on a fixed point and tests whether the man's image rectangle
 * overlaps it. Both rectangles are derived from a centre and the bitmap sizes, and
 * `checkCollision` combines per-axis tests.
 */
package com.valsafen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Target  {
	
	private int mX;
	private int mY;
	private GameResources mDrawableResources;

	public Target(GameResources drawableResources, Context context, int x, int y) {	
		
		mX = x;
		mY = y;
		
		mDrawableResources = drawableResources; 
	}
	
	public void doDraw(Canvas canvas) {
		
			
		Bitmap b = mDrawableResources.mTargetImage;
		
		// `drawBitmap` takes the top-left corner, so half the bitmap size is subtracted to centre
		// the image on (mX, mY).
		canvas.drawBitmap(b, mX - b.getWidth()/2,  mY - b.getHeight()/2, null);
		
	}
	
	/**
	 * Returns true when the two rectangles overlap on both axes. Touching edges count, since every
	 * comparison is inclusive.
	 */
	public boolean checkCollision(Man man) {
		boolean retValue = false;
		boolean RightToLeft, LeftToRigth, TopToBottom, BottomToTop;
		boolean InX, InY;
		
		
		// Size of the man
		double width = man.mImageWidth;
		double height = man.mImageHeight;
		
		// Man range
		double firstXRangeStart = man.getX() - width/2;
		double firstXRangeEnd = firstXRangeStart  + width;
		double firstYRangeStart = man.getY() - height/2;
		double firstYRangeEnd = firstYRangeStart  + height;

		// Target range
		Bitmap im2 = mDrawableResources.mTargetImage;
		
		width = im2.getWidth();
		height = im2.getHeight();
		
		double secondXRangeStart = mX - width/2;
		double secondXRangeEnd = secondXRangeStart + width;
		double secondYRangeStart = mY - height/2;
		double secondYRangeEnd = secondYRangeStart + height;
		
		if (firstXRangeStart <= secondXRangeEnd && firstXRangeStart >= secondXRangeStart)
			RightToLeft = true;
		else 
			RightToLeft = false;

		// For example, a target at x=100 with width 40 spans 80..120. A man at x=85 with width 20
		// spans 75..95, so only his right edge (95) falls inside and this flag is set.
		if (firstXRangeEnd >= secondXRangeStart && firstXRangeEnd <= secondXRangeEnd)
			LeftToRigth = true;
		else 
			LeftToRigth = false;
		

		if (firstYRangeStart <= secondYRangeEnd && firstYRangeStart >= secondYRangeStart)
			TopToBottom = true;
		else 
			TopToBottom = false;

		if (firstYRangeEnd >= secondYRangeStart && firstYRangeEnd <= secondYRangeEnd)
			BottomToTop = true;
		else 
			BottomToTop = false;


		if ((RightToLeft || LeftToRigth) && (TopToBottom || BottomToTop))
			retValue = true;
		
		// The man fully covers the target on one axis
		if (firstXRangeStart <= secondXRangeStart && firstXRangeEnd >= secondXRangeEnd)
			InX = true;
		else 
			InX = false;
		

		if (firstYRangeStart <= secondYRangeStart && firstYRangeEnd >= secondYRangeEnd)
			InY = true;
		else 
			InY = false;
		
		// The edge flags alone miss a man wider or taller than the target, because neither of his
		// edges lies inside it. The full-cover flags catch that case.
		if (InX && (TopToBottom || BottomToTop))
			retValue = true;
		else
			if (InY && (RightToLeft || LeftToRigth))
				retValue = true;
			else
				if (InX && InY)
					retValue = true;
		
		return retValue;
	}

	
}
