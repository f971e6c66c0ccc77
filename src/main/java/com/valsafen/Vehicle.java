package com.valsafen;

import android.graphics.Canvas;

/*! This is the base class of every vehicle that could appear on the level */
public abstract class Vehicle {
	/* Coordenadas de partida y llegada en el sistema de coordenadas global (pixels) */
	public double mXStart;
	public double mYStart;
	public double mXEnd;
	public double mYEnd;
	
	/* Current X and Y position */
	protected double mX;
	protected double mY;
	
	protected Vehicle mNextVehicle; // The vehicle in front of the mine
	protected double mVelocity;
	protected double mAcceleration;
	/**
	 * Track sets mMinDistance to its minimum gap and mMaxVelocity to the top of its speed band.
	 */
	protected int mMinDistance;
	protected double mMaxVelocity;
	protected int mDirection;

	/* Reference to the images used in the Game */
	protected GameResources mDrawableResources; 
	
	public double getVelocity() {
		return mVelocity;
		
	}

	public void setVelocity(double velocity) {
		this.mVelocity = velocity;
	}

	public double getAcceleration() {
		return mAcceleration;
	}

	public void setAcceleration(double acceleration) {
		this.mAcceleration = acceleration;
	}

	public Vehicle getNextVehicle() {
		return mNextVehicle;
	}

	/**
	 * Track sets this to null on the front car, which has no car ahead.
	 */
	public void setNextVehicle(Vehicle nextVehicle) {
		this.mNextVehicle = nextVehicle;
	}

	public int getMinDistance() {
		return mMinDistance;
	}

	public void setMinDistance(int minDistance) {
		this.mMinDistance = minDistance;
	}

	public double getMaxVelocity() {
		return mMaxVelocity;
	}

	public void setMaxVelocity(double maxVelocity) {
		this.mMaxVelocity = maxVelocity;
	}

	public GameResources getmDrawableResources() {
		return mDrawableResources;
	}

	public void setDrawableResources(GameResources DrawableResources) {
		this.mDrawableResources = DrawableResources;
	}

	protected abstract void updatePosition(double elapsed);

	public abstract void doDraw(Canvas canvas, double elapsed);
	
	public abstract int GetDistanceToNextVehicle();
	
	/**
	 * Track treats this as the rear edge along the direction of travel. A car leaves only once
	 * this edge is past the far border, and the next car is spaced from it.
	 */
	public abstract int lastPixel();
	
	public abstract int firstPixel();
	
	public abstract boolean checkCollision(Man man);
	
}
