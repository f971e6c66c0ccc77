/*
 * Places a bottle bitmap centred on a fixed point, carrying an integer value that can be read or
 * changed, and tests whether a Man's bounding box overlaps the bitmap's box. Both boxes are
 * centred on their objects' coordinates, sized by the man's stored image size and the bottle
 * bitmap's size.
 */
package com.valsafen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Bottle
{
	private GameResources mDrawableResources;
	private int mX; 
	private int mY;
	private int mBottleValue;

	public Bottle(GameResources drawableResources, Context context, int x, int y, int Value)
	{
		mX = x;
		mY = y;
		mBottleValue = Value;
		mDrawableResources = drawableResources;
	}

	public void doDraw(Canvas canvas)
	{
		Bitmap b = mDrawableResources.mImageBottle;
		canvas.drawBitmap(b, mX - (b.getWidth()/2), mY - (b.getHeight()/2), null);
	}

	public boolean checkCollision(Man man)
	{
		boolean retValue = false;
		double width = man.mImageWidth;
		double height = man.mImageHeight; 

		double firstXRangeStart = man.getX() - width/2;
		double firstXRangeEnd = firstXRangeStart + width;
		double firstYRangeStart = man.getY() - height/2;
		double firstYRangeEnd = firstYRangeStart + height;

		Bitmap im2 = mDrawableResources.mImageBottle;
		width = im2.getWidth();
		height = im2.getHeight();

		double secondXRangeStart = mX - width/2;
		double secondXRangeEnd = secondXRangeStart + width;
		double secondYRangeStart = mY - height/2;
		double secondYRangeEnd = secondYRangeStart + height;

		// Each of these four flags is true when one edge of the man's box lies within the bottle's
		// range on that axis, ends included.
		boolean RightToLeft = firstXRangeStart <= secondXRangeEnd && firstXRangeStart >= secondXRangeStart;
		boolean LeftToRigth = firstXRangeEnd >= secondXRangeStart && firstXRangeEnd <= secondXRangeEnd;

		boolean TopToBottom = firstYRangeStart <= secondYRangeEnd && firstYRangeStart >= secondYRangeStart;
		boolean BottomToTop = firstYRangeEnd >= secondYRangeStart && firstYRangeEnd <= secondYRangeEnd;

		retValue = (RightToLeft || LeftToRigth) && (TopToBottom || BottomToTop);

		// When the man's box is wider than the bottle, neither of his x edges falls inside; for
		// example, a man spanning [90,110] around a bottle spanning [95,105] makes InX true
		// instead.
		boolean InX = firstXRangeStart <= secondXRangeStart && firstXRangeEnd >= secondXRangeEnd;
		retValue = retValue ||  (InX && (TopToBottom || BottomToTop));

		boolean InY = firstYRangeStart <= secondYRangeStart && firstYRangeEnd >= secondYRangeEnd;
		retValue = retValue || (InY && (RightToLeft || LeftToRigth));

		// The man's box enclosing the bottle on both axes also counts as a hit.
		retValue = retValue || (InX && InY);

		return retValue;
	}

	public void setBottleValue(int BottleValue)
	{
		mBottleValue = BottleValue;
	}

	public int getBottleValue()
	{
		return mBottleValue;
	}

}
