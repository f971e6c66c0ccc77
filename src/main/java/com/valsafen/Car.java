package com.valsafen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

public class Car
{
    private final boolean D;

	private static final String TAG = "Crossing the Street";
	private static final double VELOCITY_RANDOM = 0.01;
	
    public int mImageId;
	public GameResources mGameResources;

	public double mX;
	public double mY;
	public int mDirection;

	public double mVelocity;
	public double mAcceleration;
	public Car mNextVehicle;
	public int mMinDistance;
	public double mMaxVelocity;

	public double mXStart;
	public double mYStart;
	public double mXEnd;
	public double mYEnd;

	/**
	 * pixel is the starting x. Acceleration starts at zero, so speed stays constant until it is
	 * set.
	 */
	public Car(GameResources drawableResources, int imageId, int direction, double velocity, double pixel, double y, Car nextVehicle, int minDistance, double maxVelocity)
	{
		D = false;
		mGameResources = drawableResources;
		mImageId = imageId;
		mDirection = direction;
		mVelocity = velocity;
		mX = pixel;
		mY = y;
		setAcceleration(0);
		setNextVehicle(nextVehicle);
		setMinDistance(minDistance);
		setMaxVelocity(maxVelocity);
	}

	//check for collision points between the car and the pedestrian
	public boolean checkCollision(Man man)
	{
		boolean retValue = false;
		double width = man.mImageWidth;
		double height = man.mImageHeight;


		double firstXRangeStart = man.mX - 0.5 * width;
		double firstXRangeEnd = firstXRangeStart + width;
		double firstYRangeStart = man.mY - 0.5 * height;
		double firstYRangeEnd = firstYRangeStart + height;

		double x = mX;
		double y = mY;
		RectF r = this.mGameResources.mRectFCar.get(this.mImageId);
		width = r.width();
		height = r.height();
		double secondXRangeStart;
		double secondXRangeEnd;

		if(mDirection == 1)
		{
			// MOVING LEFT TO RIGTH //
			secondXRangeStart = x - 0.25 * width;
			secondXRangeEnd = x + 0.5 * width;
		}
		else
		{
			// MOVING RIGTH TO LEFT //
			secondXRangeStart = x - 0.5 * width;
			secondXRangeEnd = x + 0.25 * width;
		}

		double secondYRangeStart = y - 0.5 * height;
		double secondYRangeEnd = secondYRangeStart + height;

		// RIGTH TO LEFT //
		// RangeStart is the left most pixel of the range in the RangeEnd is the Right most tile
		//  e.g start = 10 end = 15
		// I want to check if start hit the interval [10,15]
		boolean RightToLeft = (firstXRangeStart <= secondXRangeEnd && firstXRangeStart >= secondXRangeStart);

		// LEFT TO RIGTH //
		// same as before //
		boolean LeftToRigth = (firstXRangeEnd >= secondXRangeStart && firstXRangeEnd <= secondXRangeEnd);

		// TOP TO BOTTOM //
		boolean TopToBottom = (firstYRangeStart <= secondYRangeEnd && firstYRangeStart >= secondYRangeStart);

		// BOTTOM TO TOP //
		boolean BottomToTop = (firstYRangeEnd >= secondYRangeStart && firstYRangeEnd <= secondYRangeEnd);

		retValue = ( (RightToLeft || LeftToRigth) && (TopToBottom || BottomToTop));

		return retValue;
	}
	/**
	 * Tests the rear quarter, which is [60,80] in the same example, and stores its bounds in
	 * mXStart..mYEnd. Unlike checkCollision, full coverage on one axis also counts.
	 */
	public boolean checkCollisionBack(Man man)
	{
		boolean retValue = false;
		
		double width = man.mImageWidth;
		double height = man.mImageHeight;


		double firstXRangeStart = man.mX - 0.5 * width;
		double firstXRangeEnd = firstXRangeStart + width;
		double firstYRangeStart = man.mY - 0.5 * height;
		double firstYRangeEnd = firstYRangeStart + height;

		double x = mX;
		double y = mY;
		RectF r = this.mGameResources.mRectFCar.get(this.mImageId);
		width = r.width();
		height = r.height();
		double secondXRangeStart;
		double secondXRangeEnd;

		if(mDirection == 1)
		{
			// MOVING LEFT TO RIGTH //
			secondXRangeStart = x - 0.5 * width;
			this.mXStart = secondXRangeStart;
			secondXRangeEnd = x - 0.25 * width;
			this.mXEnd = secondXRangeEnd;
		}
		else
		{
			// MOVING RIGTH TO LEFT //
			secondXRangeStart = x + 0.25 * width;
			this.mXStart = secondXRangeStart;
			secondXRangeEnd = x + 0.5 * width;
			this.mXEnd = secondXRangeEnd;
		}

		double secondYRangeStart = y - 0.5 * height;
		this.mYStart = secondYRangeStart;
		double secondYRangeEnd = secondYRangeStart + height;
		this.mYEnd = secondYRangeEnd;
		
		// RIGTH TO LEFT //
		// RangeStart is the left most pixel of the range in the RangeEnd is the Right most tile
		//  e.g start = 10 end = 15
		// I want to check if start hit the interval [10,15]
		boolean RightToLeft = (firstXRangeStart <= secondXRangeEnd && firstXRangeStart >= secondXRangeStart);

		// LEFT TO RIGTH //
		// same as before //
		boolean LeftToRigth = (firstXRangeEnd >= secondXRangeStart && firstXRangeEnd <= secondXRangeEnd);

		// TOP TO BOTTOM //
		boolean TopToBottom = (firstYRangeStart <= secondYRangeEnd && firstYRangeStart >= secondYRangeStart);

		// BOTTOM TO TOP //
		boolean BottomToTop = (firstYRangeEnd >= secondYRangeStart && firstYRangeEnd <= secondYRangeEnd);

		retValue = ( (RightToLeft || LeftToRigth) && (TopToBottom || BottomToTop));

		// a range is totally inside another range
		boolean InX = (firstXRangeStart <= secondXRangeStart && firstXRangeEnd >= secondXRangeEnd);
		if(InX && (TopToBottom || BottomToTop))
			retValue = true;
		boolean InY = (firstYRangeStart <= secondYRangeStart && firstYRangeEnd >= secondYRangeEnd);
		if(InY && (RightToLeft || LeftToRigth))
			retValue = true;

		return retValue;
	}

	public void doDraw(Canvas canvas, double dt)
	{
		// Moving before drawing makes the frame show the new position.
		updatePosition(dt);
		RectF r = this.mGameResources.mRectFCar.get(this.mImageId);

		Bitmap b;
		if (mDirection == 1)
		{
			b = this.mGameResources.mImageCarLeftToRightList.get(this.mImageId);
		}
		else
		{
			b = this.mGameResources.mImageCarRightToLeftList.get(this.mImageId);
		}
		// The shared RectF is moved in place. offsetTo keeps its size, so the collision code that
		// reads its width and height is unaffected.
		r.offsetTo((float)(mX - (0.5f*r.width())), (float)(mY - (0.5f* r.height())));
		canvas.drawBitmap(b, null, r, null);
	}

	
	/**
	 * mVelocity is a speed. Direction 1 adds it to x, and any other value subtracts it.
	 */
	public void updatePosition(double dt)
	{
		// Recalculate the velocity //
		RecalculateVelocity(dt);
		
		double ddx = mVelocity * dt;
		double ddy = 0.0;

		mY = mY + ddy;
		
		if (mDirection == 1)
		{
			mX = mX + ddx;
		}
		else
		{
			mX = mX - ddx;
		}
	}

	//the function returns the last pixel of the car
	//depending on the direction that the car is moving
	public int lastPixel()
	{
		float bwdiv2 = this.mGameResources.mRectFCar.get(mImageId).width() / 2;

		if(mDirection == 1)
			return (int)(mX - bwdiv2);
		else
			return (int)(mX + bwdiv2);
	}
	
	//the function returns the first pixel of the car
	//depending on the direction that the car is moving
	public int firstPixel()
	{
		float bwdiv2 = this.mGameResources.mRectFCar.get(mImageId).width() / 2;

		if(mDirection == 1)
			return (int)(mX + bwdiv2);
		else
			return (int)(mX - bwdiv2);
	}

	//the function returns the distance to the next vehicle
	public int GetDistanceToNextVehicle()
	{
		if(mNextVehicle != null)
		{
			return Math.abs(mNextVehicle.lastPixel() - this.firstPixel());
		}
		else if(mDirection == 1)
		{
			return Math.abs(this.mGameResources.mCanvasWidth - this.firstPixel());
		}
		else
		{
			return this.firstPixel();
		}
	}
	private Bitmap getImage()
	{
		if (mDirection == 1)
			return this.mGameResources.mImageCarLeftToRightList.get(mImageId);
		else
			return this.mGameResources.mImageCarRightToLeftList.get(mImageId);
	}

	private void RecalculateAcceleration()
	{
	}

	/**
	 * Velocity is capped only above. For example, a=2, dt=0.5 and v=3 give 4, capped to 3.5 when
	 * the maximum is 3.5. Negative acceleration can push it below zero, which moves the car
	 * backwards.
	 */
	private void RecalculateVelocity(double dt)
	{
		//
		// v = at + v0
		//
		mVelocity = mAcceleration * dt + mVelocity;

		if(mVelocity > mMaxVelocity)
			mVelocity = mMaxVelocity;
	}

	// Getters and Setters //

	public double getVelocity()
	{
		return mVelocity;
	}

	public void setVelocity(double velocity)
	{
		mVelocity = velocity;
	}

	public double getAcceleration()
	{
		return mAcceleration;
	}

	public void setAcceleration(double acceleration)
	{
		this.mAcceleration = acceleration;
	}

	public Car getNextVehicle()
	{
		return mNextVehicle;
	}

	public void setNextVehicle(Car nextVehicle)
	{
		this.mNextVehicle = nextVehicle;
	}

	public int getMinDistance()
	{
		return mMinDistance;
	}

	public void setMinDistance(int minDistance)
	{
		this.mMinDistance = minDistance;
	}

	public double getMaxVelocity()
	{
		return mMaxVelocity;
	}

	public void setMaxVelocity(double maxVelocity)
	{
		this.mMaxVelocity = maxVelocity;
	}

	public GameResources getmDrawableResources()
	{
		return mGameResources;
	}

	public void setDrawableResources(GameResources DrawableResources)
	{
		this.mGameResources = DrawableResources;
	}
}
