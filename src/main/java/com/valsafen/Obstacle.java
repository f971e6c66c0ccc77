/*
 * Axis-aligned rectangle, given by X and Y start and end, that tests for overlap with a Man's
 * image box centred on his position. checkCollision also records in four flags which edges of the
 * man's box fell inside the obstacle's ranges. The is* getters read those flags, and each check
 * overwrites them.
 */
package com.valsafen;

public class 	Obstacle {
	public 	double	mXStart;
	public 	double	mXEnd;
	public 	double	mYStart;
	public 	double	mYEnd;
	
	private boolean mRightToLeft;
	private boolean mLeftToRigth;
	
	private boolean mBottomToTop;
	private boolean mTopToBottom;
	
	public Obstacle(double XStart, double XEnd, double YStart, double YEnd) {
		mXStart = XStart;
		mXEnd = XEnd;
		mYStart = YStart;
		mYEnd = YEnd;		
	}

	public double getXStart() {
		return mXStart;
	}

	public void setXStart(double XStart) {
		mXStart = XStart;
	}

	public double getXEnd() {
		return mXEnd;
	}

	public void setXEnd(double XEnd) {
		mXEnd = XEnd;
	}

	public double getYStart() {
		return mYStart;
	}

	public void setYStart(double YStart) {
		mYStart = YStart;
	}

	public double getYEnd() {
		return mYEnd;
	}

	public void setYEnd(double YEnd) {
		mYEnd = YEnd;
	}
	
	public boolean 	checkCollision(Man man) {
		double 	firstXIntervalStart;
		double 	firstXIntervalEnd;
		
		double 	firstYIntervalStart;
		double 	firstYIntervalEnd;

        // The man's box is centred on getX and getY: a width of 40 at x 100 spans 80 to 120.
        double	firstRangeWidth = man.mImageWidth;
        double	firstRangeHeight = man.mImageHeight;
        
        firstXIntervalStart = man.getX() - 0.5 * firstRangeWidth;
        firstXIntervalEnd = firstXIntervalStart + firstRangeWidth;
        
        firstYIntervalStart = man.getY() - 0.5 * firstRangeHeight;
        firstYIntervalEnd = firstYIntervalStart + firstRangeHeight;
        
        //***************************************************************/
        // check collision
        //---------------------------------------------------------------/
        mRightToLeft = false;
        mLeftToRigth = false;
        // mRightToLeft means the box's left edge lies inside [mXStart, mXEnd], both ends
        // inclusive, and mLeftToRigth means the right edge does. Example: for an obstacle from 100
        // to 150, a box from 80 to 120 sets only mLeftToRigth.
        if (((firstXIntervalStart <= mXEnd) && (firstXIntervalStart >= mXStart))) {

        	mRightToLeft = true;
        }
        if (((firstXIntervalEnd >= mXStart) && (firstXIntervalEnd <= mXEnd))) {
        
        	mLeftToRigth = true;
        }
        
        mBottomToTop = false;
        mTopToBottom = false;
        // The Y flags follow the same rule, with the start edge for mBottomToTop and the end edge
        // for mTopToBottom.
        if (((firstYIntervalStart <= mYEnd) && (firstYIntervalStart >= mYStart))) {
        
        	mBottomToTop = true;
        }
        if (((firstYIntervalEnd >= mYStart) && (firstYIntervalEnd <= mYEnd))) {
        
        	mTopToBottom = true;
        }
        
        // One edge inside on each axis means the boxes overlap, for example a corner of the box
        // inside the obstacle.
        if (((mRightToLeft == true || (mLeftToRigth == true))
        		&& ((mTopToBottom == true || mBottomToTop == true)))) {
        	
        	return (true);
        }
        //*************/
        boolean first;
        boolean second;
        // first catches a box at least as wide as the obstacle, where neither X edge lies inside;
        // it still needs a Y edge inside. Example: a box from 90 to 160 against an obstacle from
        // 100 to 150.
        if (((firstXIntervalStart <= mXStart) && (firstXIntervalEnd >= mXEnd))) {
        
        	first = true;
        } else {
        
        	first = false;
        }
        if ((first == true) && ((mTopToBottom == true || mBottomToTop == true))) {
        
        	return (true);
        }

        // Same for height: the box spans the obstacle vertically and an X edge is inside, or it
        // spans both axes.
        if (((firstYIntervalStart <= mYStart) && (firstYIntervalEnd >= mYEnd))) {
            
        	second = true;
        } else {
        
        	second = false;
        }
        if ((second == true) && (first == true || mRightToLeft == true || (mLeftToRigth == true))) {
        
        	return (true);
        }
        
        // Separated boxes fail every test; boxes whose edges only touch count as a hit because all
        // bounds are inclusive.
        return (false);
	}

	public boolean isRightToLeft() {
		return mRightToLeft;
	}

	public boolean isLeftToRigth() {
		return mLeftToRigth;
	}

	public boolean isBottomToTop() {
		return mBottomToTop;
	}

	public boolean isTopToBottom() {
		return mTopToBottom;
	}
}
