/*
 * Draws one bitmap centred on a fixed point. The bitmap and its rectangle are looked up by index
 * in the shared static mGameResource, which must be set before doDraw.
 */
package com.valsafen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

public class GraficObject {
	public static GameResources mGameResource;
	
	private int mX;
	private int mY;
	private int mBitmap;
	
	public GraficObject(final int bitmap, Context context, final int x, final int y) {
        this.mX = x;
        this.mY = y;
        this.mBitmap = bitmap;
    }           
	
	public void doDraw(Canvas canvas) {
    	Bitmap bitmap;
    	RectF rect;
    	
    	bitmap = mGameResource.mBitmapList.get(mBitmap);
    	rect = mGameResource.mRectFBitmapList.get(mBitmap);

    	// The shared rectangle is moved in place; for example, 40 by 20 at (100, 50) gives left
    	// 80, top 40.
    	rect.offsetTo(mX - 0.5f * rect.width(), mY - 0.5f * rect.height());
    	canvas.drawBitmap(bitmap, null, rect, null);
    }
}
