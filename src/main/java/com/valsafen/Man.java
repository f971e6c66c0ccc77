/*
 * Moves and draws the player figure on an Android canvas, steered either by a virtual pad or by a
 * goal point that scroll gestures set, and keeps it inside the canvas and out of obstacles and
 * cars. doDraw is the per-frame entry: while running it calls the update method chosen by
 * mControlMode, derives a heading from the velocity, picks a walking or running frame sequence,
 * and calls recalculateBox to resize the collision box before drawing rotated. Every position
 * change goes through setX and setY, which clamp to the canvas, push the figure out of each
 * obstacle and each active car, and reset the goal when an axis is stopped. scrollX, scrollY and
 * tap set the goal and brake flag that updatePositionScroll reads; these, doDraw and the limit
 * setters are synchronized on the instance.
 */
package com.valsafen;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.LinkedList;

/**
 * Holds the figure's centre, velocity, heading, goal point and collision box size, all in canvas
 * pixels; constants given in density-independent units are multiplied by mScale before use.
 */
public class Man {
	private static final String TAG = "Man";
	/**
	 * Centre of the figure, since drawing offsets by half the rectangle size and collisions add
	 * half the box size.
	 */
	protected double mX;
	protected double mY;
	private int MAX_DISTANCE_FOOTPRINT = 10;
	private boolean mDebug = false;
	/**
	 * Point that scroll mode steers toward; collision and canvas stops set it back to the current
	 * position so the figure does not keep pushing.
	 */
	public double mGoalX;
	public double mGoalY;
	private LinkedList<Obstacle> mObstacleLinkedList;
	private LinkedList<Track> mTrackLinkedList;
	private Context mContext;
	private float mScale;
	protected GameResources mGameResources;
	/**
	 * Heading in degrees in canvas rotation terms, so 90 faces down the screen and the starting
	 * 270 faces up.
	 */
	public double mAngle;
	public double mVelocityX;
	public double mVelocityY;
	public double mAccelerationX;
	public double mAccelerationY;
	/**
	 * Speed computed in the last doDraw; tap reads it to decide whether the figure counts as
	 * stopped.
	 */
	public double mVelocity;
	/**
	 * Collision box size, which recalculateBox derives from the rotated frame rather than the
	 * bitmap size, except in the crash state.
	 */
	public double mImageWidth;
	public double mImageHeight;
	public Bitmap mCurrentImage;
	private double mAngleThreshold;
	/**
	 * Deceleration per second before scaling, used only by updatePosition.
	 */
	private int mDesacceleration;
	private float mAngleAcceleration;
	private double mAccelerationScroll;
	private double mDesaccelerationScroll;
	private Paint mGoalPaint;
	public static final int CONTROL_MODE_SCROLL = 0;
	public static final int CONTROL_MODE_VPAD = 1;
	/**
	 * Read from preferences in the constructor and compared against the two CONTROL_MODE constants
	 * to pick the update method.
	 */
	public int mControlMode;
	public static final int STATE_LOSE = 1;
	public static final int STATE_PAUSE = 2;
	public static final int STATE_READY = 3;
	public static final int STATE_RUNNING = 4;
	public static final int STATE_WIN = 5;
	public static final int STATE_CRASH = 6;
	public static final int STATE_RESTART = 7;
	/**
	 * Only STATE_RUNNING and STATE_CRASH make doDraw update or draw anything.
	 */
	public int mMode;
	/**
	 * Set by tap and cleared by every scroll call; while set, scroll mode slows each moving axis
	 * instead of steering.
	 */
	private boolean mBrake;
	private float mTouchVelocity;
	private static final float VELOCITY_FACTOR_ANGLE = 7f;
	/**
	 * Top speed before scaling; at density 2 it becomes 240 pixels per second.
	 */
	private static final float MAX_VELOCITY = 120f;
	private static final double SCROLL_FACTOR = 1;
	private static final float MAX_VELOCITY_FACTOR = 0.15f;
	/**
	 * Dead zone before scaling: when the goal is within this distance on an axis, that axis's
	 * velocity is zeroed.
	 */
	private static final double MAX_DIF_SCROLL = 3;
	private static final double MAX_DESACCELERATION_TIME = 0.5;
	/**
	 * When true, scroll calls pull the goal back to at most mLimitDistanceValue scaled pixels from
	 * the centre.
	 */
	private boolean mLimitDistance;
	private int mLimitDistanceValue;

	/**
	 * The obstacle and track lists are stored as given, so later changes the caller makes to them
	 * are seen by collision checks.
	 */
	public Man(GameResources gameResources, Context context, double x, double y, LinkedList<Obstacle> obstacleLinkedList, LinkedList<Track> TrackLinkedList) {
		setObstacleLinkedList(obstacleLinkedList);
		this.mTrackLinkedList = TrackLinkedList;
		mX = x;
		mY = y;
		mGoalX = mX;
		mGoalY = mY;
		mAngle = 270;
		mContext = context;
		// Screen density factor used to scale speeds, accelerations, thresholds and text size.
		mScale = context.getResources().getDisplayMetrics().density;
		mGameResources = gameResources;
		// The starting box size is the current running-sequence bitmap until recalculateBox first
		// replaces it.
		mCurrentImage =  mGameResources.getManImageSecuence().getCurrentImage();
		mImageHeight = mCurrentImage.getHeight();
		mImageWidth = mCurrentImage.getWidth();
		mMode = STATE_RUNNING;
		mAngleThreshold = 8;
		mDesacceleration = 280;
		mAngleAcceleration = 15;
		mTouchVelocity = 0.1f;
		mAccelerationScroll = 500 * mScale;
		mDesaccelerationScroll = 500 * mScale;
		mGoalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mGoalPaint.setTextSize(18f * mScale);
		mGoalPaint.setColor(0xFF00FF00);
		mBrake = false;
        // The saved control mode falls back to the virtual pad when no value has been stored.
        SharedPreferences prefs = mContext.getSharedPreferences("MyPrefsFile", 0);
        mControlMode = prefs.getInt("CONTROLMODE", CONTROL_MODE_VPAD);
	}

	/**
	 * Synchronized so that scroll and tap input cannot change the goal or brake flag in the middle
	 * of a frame's update.
	 */
	public synchronized void doDraw(Canvas canvas, double secondsElapsed) {
		if (mMode == STATE_RUNNING) {
			if (mControlMode == CONTROL_MODE_SCROLL) {
				updatePositionScroll(secondsElapsed);
			} else if (mControlMode == CONTROL_MODE_VPAD) {
				updatePositionVPAD(secondsElapsed);
			}
			double velocity = Math.sqrt(mVelocityX * mVelocityX + mVelocityY * mVelocityY);
			mVelocity = velocity;
			// Below 10 scaled pixels per second the figure counts as standing, keeps its last
			// heading and is drawn with the static image.
			if (velocity > 10f * mScale) {
				// asin only yields -90 to 90, so the left half-plane is mirrored with 180 minus
				// the angle and negatives are wrapped; for velocity (-3, 4) this gives 180 - 53.13
				// = 126.87, and for (3, -4) it gives -53.13 + 360 = 306.87.
				double angle = Math.toDegrees(Math.asin(mVelocityY / velocity));
				if (mVelocityX <= 0) {
					angle = 180 - angle;
				}
				if (angle < 0) {
					angle = angle + 360;
				}
				mAngle = angle;
				// Speed is divided by sqrt(2)·120, about 169.7, without density scaling; a speed
				// of 100 gives about 0.59, which selects the walking frames.
				double currentVelocityFactor = velocity / Math.sqrt(2 * MAX_VELOCITY*MAX_VELOCITY*SCROLL_FACTOR*SCROLL_FACTOR);
				if (mControlMode == CONTROL_MODE_SCROLL) {
					RectF r = mGameResources.mRectFFootprint;
					// In scroll mode a footprint marks the goal, centred on it and rotated to the
					// current heading.
					r.offsetTo((float) (mGoalX - r.width() * 0.5f), (float) (mGoalY - r.height() * 0.5f));
					canvas.save();
					canvas.rotate((float) angle, (float) mGoalX, (float) mGoalY);
					canvas.drawBitmap(mGameResources.mImageFootprint, null, r, null);
					canvas.restore();
				}
				RectF r;
				if (currentVelocityFactor < 0.6) {
					mCurrentImage = mGameResources.mManImageSecuenceWalking.GetImage(secondsElapsed);
					r = mGameResources.mManImageSecuenceWalking.getCurrentRectF();
				} else {
					mCurrentImage = mGameResources.mManImageSecuence.GetImage(secondsElapsed);
					r = mGameResources.mManImageSecuence.getCurrentRectF();
				}
				// The frame rectangle is centred on the figure before recalculateBox, which reads
				// only its size.
				r.offsetTo((float)(mX - r.width() / 2f),(float) (mY - r.height() / 2f));
				// Updates mImageWidth and mImageHeight and may move the figure through its
				// collision checks before it is drawn.
				recalculateBox(canvas, r); 
				canvas.save();
				canvas.rotate((float) angle, (float) mX, (float) mY);
				canvas.drawBitmap(mCurrentImage, null, r, null);
				canvas.restore();
			} else {
				// While standing, the static image is shown at the last heading and the running
				// sequence is reset so it restarts from its first frame.
				mCurrentImage = mGameResources.mImageMan;
				RectF r = mGameResources.mRectFImageMan;
				recalculateBox(canvas, r); 
				r.offsetTo((float)(mX - r.width() / 2f),(float) (mY - r.height() / 2f));
				mGameResources.mManImageSecuence.ResetSecuence();
				canvas.save();
				canvas.rotate((float) mAngle, (float) mX, (float) mY);
				canvas.drawBitmap(mCurrentImage, null, r, null);
				canvas.restore();
			}
		} else if (mMode == STATE_CRASH) {
			// The crash animation is drawn without rotation, and the collision size follows the
			// current crash bitmap.
			mCurrentImage = mGameResources.mCrashSecuence.GetImage(secondsElapsed);
			RectF r = mGameResources.mCrashSecuence.getCurrentRectF();
			r.offsetTo((float)(mX - r.width() / 2f),(float) (mY - r.height() / 2f));
			mImageWidth = mCurrentImage.getWidth();
			mImageHeight = mCurrentImage.getHeight();
			canvas.drawBitmap(mCurrentImage, null, r, null);
		}
	}

	/**
	 * Pushes the figure vertically out of any obstacle or active car it overlaps: the side is
	 * chosen by comparing the centre at entry with the top edge, and the centre is placed one
	 * pixel beyond that edge plus half the box height.
	 */
	private void checkForCollisionsY() {
		double oldY = mY;
		double halfImageHeight = mImageHeight / 2;
		int obstacleLinkedListSize = mObstacleLinkedList.size();
		for (int i = 0; i < obstacleLinkedListSize; i++) {
			Obstacle currentObstacle = mObstacleLinkedList.get(i);
			if (currentObstacle.checkCollision(this)) {
				if (oldY < currentObstacle.mYStart) {
					mY = currentObstacle.mYStart - 1 - halfImageHeight;
					mVelocityY = 0;
					mAccelerationY = 0;
				} else {
					mY = currentObstacle.mYEnd + 1 + halfImageHeight;
					mVelocityY = 0;
					mAccelerationY = 0;
				}
				mGoalY = mY;
			}
		}
		int trackLinkedListSize = mTrackLinkedList.size();
		for (int i = 0; i < trackLinkedListSize; i++) {
			Car[] currentVehicles = mTrackLinkedList.get(i).mVehicles;
			// Only cars 0 through mIndexVehicle of each track are checked, so an index of -1
			// checks none.
			int currentVehicleIndex = mTrackLinkedList.get(i).mIndexVehicle+1;
			for (int j = 0; j < currentVehicleIndex; j++) {
				Car currentVehicle = currentVehicles[j];
				if (currentVehicle.checkCollisionBack(this)) {
					if (oldY < currentVehicle.mYStart) {
						mY = currentVehicle.mYStart - 1- halfImageHeight;
						mVelocityY = 0;
						mAccelerationY = 0;
					} else {
						mY = currentVehicle.mYEnd + 1 + halfImageHeight;
						mVelocityY = 0;
						mAccelerationY = 0;
					}
					mGoalY = mY;
				}
			}
		}
	}

	/**
	 * Horizontal counterpart of checkForCollisionsY, using the left and right edges and half the
	 * box width.
	 */
	private void checkForCollisionsX() {
		double oldX = mX;
		double halfImageWidth = mImageWidth / 2;
		int obstacleLinkedListSize = mObstacleLinkedList.size();
		for (int i = 0; i < obstacleLinkedListSize; i++) {
			Obstacle currentObstacle = mObstacleLinkedList.get(i);
			if (currentObstacle.checkCollision(this)) {
				if (oldX < currentObstacle.mXStart) {
					mX = currentObstacle.mXStart - 1 - halfImageWidth;
					mAccelerationX = 0;
					mVelocityX = 0;
				} else {
					mX = currentObstacle.mXEnd + 1 + halfImageWidth;
					mAccelerationX = 0;
					mVelocityX = 0;
				}
				mGoalX = mX;
			}
		}
		int trackLinkedListSize = mTrackLinkedList.size();
		for (int i = 0; i < trackLinkedListSize; i++) {
			Car[] currentVehicles = mTrackLinkedList.get(i).mVehicles;
			int currentVehicleIndex = mTrackLinkedList.get(i).mIndexVehicle+1;
			for (int j = 0; j < currentVehicleIndex; j++) {
				Car currentVehicle = currentVehicles[j];
				if (currentVehicle.checkCollisionBack(this)) {
					if (oldX < currentVehicle.mXStart) {
						mX = currentVehicle.mXStart - 1- halfImageWidth;
						mAccelerationX = 0;
						mVelocityX = 0;
					} else {
						mX = currentVehicle.mXEnd + 1 + halfImageWidth;
						mAccelerationX = 0;
						mVelocityX = 0;
					}
					mGoalX = mX;
				}
			}
		}
	}

	/**
	 * Computes the axis-aligned half extents of the frame rectangle rotated by mAngle, shrinks
	 * them near diagonals, stores their doubles as the collision box, then resolves X and then Y
	 * collisions with the new sizes.
	 */
	private void recalculateBox(Canvas canvas, RectF rF) { 
		// a and b are the half width and half height and c the half diagonal; angV is the
		// diagonal's angle above horizontal and angH its complement, e.g. 40x20 gives c = 22.36,
		// angV = 26.57 and angH = 63.43.
		double a = rF.width()*0.5;
		double b = rF.height()*0.5;
		double c = Math.sqrt(b * b + a * a);
		double angV = Math.toDegrees(Math.asin(b / c));
		if (angV < 0) {
			angV = angV + 360;
		}
		double angH = Math.toDegrees(Math.asin(a / c));
		if (angH < 0) {
			angH = angH + 360;
		}
		// The four ranges of ang1 match mAngle in [0,90], (90,180], (180,270] and (270,360];
		// adding 2·ang2 picks the other diagonal's angle. With the 40x20 frame, mAngle 0 gives
		// half extents 20 and 10, and mAngle 90 gives 10 and 20.
		double ang1 = angV-mAngle;
		double ang2 = 90d-angV;
		double finalWidth = 0d;
		double finalHeight = 0d;
		if(ang1 <= angV && ang1 >= -angH) {
			finalWidth = c * Math.abs(Math.cos(Math.toRadians(ang1)));
			finalHeight = c * Math.abs(Math.sin(Math.toRadians(ang1+2d*ang2)));
		}
		if(ang1 < -angH && ang1 >= -180 + angV) {
			finalWidth = c * Math.abs(Math.cos(Math.toRadians(ang1+2d*ang2)));
			finalHeight = c * Math.abs(Math.sin(Math.toRadians(ang1)));
		}
		if(ang1 < -180 + angV && ang1 >= -180 - angH) {
			finalWidth = c * Math.abs(Math.cos(Math.toRadians(ang1)));
			finalHeight = c * Math.abs(Math.sin(Math.toRadians(ang1+2d*ang2)));
		}
		if(ang1 < -180 - angH && ang1 >= -270 - angH) {
			finalWidth = c * Math.abs(Math.cos(Math.toRadians(ang1+2d*ang2)));
			finalHeight = c * Math.abs(Math.sin(Math.toRadians(ang1)));
		}

		// Reduces the box by 0.0066667 per degree of distance from the nearest multiple of 90:
		// mAngle 0 gives factor 1, and mAngle 45 gives |0 - 45| = 45, so the factor is 0.7.
		double factor = -0.0066667*Math.abs(((mAngle+90d/2d)%90d)-90d/2d)+1;
		finalHeight = finalHeight*factor;
		finalWidth = finalWidth*factor;

		// The cast applies before doubling, so a half extent of 20.7 becomes a box of 40.
		mImageWidth = (int)finalWidth*2;
		
		// X collisions are resolved after the new width is stored and before the new height is.
		checkForCollisionsX();
		
		mImageHeight = (int)finalHeight*2;
		
		checkForCollisionsY();
			
	}

	public double getImageWidth() {
		return mImageWidth;
	}

	public double getImageHeight() {
		return mImageHeight;
	}

	public Bitmap getImage() {
		return mCurrentImage;
	}

	public double getVelocityX() {
		return mVelocityX;
	}

	public void setVelocityX(double mVelocityX) {
		this.mVelocityX = mVelocityX;
	}

	public double getVelocityY() {
		return mVelocityY;
	}

	public void setVelocityY(double mVelocityY) {
		this.mVelocityY = mVelocityY;
	}

	/**
	 * Applies friction only: each moving axis decelerates toward zero, and a sign change is
	 * clamped to zero. For example, at scale 1 with v = 100 and dt = 0.5, the velocity becomes
	 * -40, which is clamped to 0, and the position moves by 0.5·(0 + 100)·0.5 = 25.
	 */
	public void updatePosition(double secondsElapsed) {
		double oldVX = mVelocityX;
		double oldVY = mVelocityY;
		if (mVelocityX > 0) {
			mAccelerationX = -mDesacceleration * mScale;
		} else if (mVelocityX < 0) {
			mAccelerationX = mDesacceleration * mScale;
		}else {
			mAccelerationX = 0;
		}
		if (mVelocityY > 0) {
			mAccelerationY = -mDesacceleration * mScale;
		} else if (mVelocityY < 0) {
			mAccelerationY = mDesacceleration * mScale;
		}else {
			mAccelerationY = 0;
		}
		mVelocityX += mAccelerationX * secondsElapsed;
		mVelocityY += mAccelerationY * secondsElapsed;
		if (mVelocityX * oldVX < 0) {
			mVelocityX = 0;
		}
		if (mVelocityY * oldVY < 0) {
			mVelocityY = 0;
		}
		double dx = 0.5 * (mVelocityX + oldVX) * secondsElapsed;
		double dy = 0.5 * (mVelocityY + oldVY) * secondsElapsed ;
		setX(mX + dx);
		setY(mY + dy);
	}

	/**
	 * Sets the velocity directly from the shared virtual pad scaled by the top speed, with no
	 * acceleration, and refreshes the heading and collision box before moving.
	 */
	public void updatePositionVPAD(double secondsElapsed) {
		double maxVelocity = MAX_VELOCITY * mScale;
		float padX = Level.mVirtualPad.GetX();
		float padY = Level.mVirtualPad.GetY();
		mVelocityX = padX * maxVelocity;
		mVelocityY = padY * maxVelocity;
		double dx = mVelocityX * secondsElapsed;
		double dy = mVelocityY * secondsElapsed;
		double aux = Math.sqrt(mVelocityX * mVelocityX + mVelocityY * mVelocityY);
		if (aux > 10f * mScale) {
			double angle = Math.toDegrees(Math.asin(mVelocityY / aux));
			if (mVelocityX <= 0) {
				angle = 180 - angle;
			}
			if (angle < 0) {
				angle = angle + 360;
			}
			mAngle = angle;
			RectF r;
			// The factor is not density scaled: at scale 1 a full pad gives 120/120 = 1 and uses
			// the running frames, while 0.25 uses the walking frames.
			double currentVelocityFactor = aux / MAX_VELOCITY;
			if (currentVelocityFactor < 0.3) {
				r = mGameResources.mManImageSecuenceWalking.getCurrentRectFandBack(secondsElapsed);
			} else {
				r = mGameResources.mManImageSecuence.getCurrentRectFandBack(secondsElapsed);
			}
			r.offsetTo((float)(mX - r.width() / 2f),(float) (mY - r.height() / 2f));
			recalculateBox(null, r); 
		}
		// The move comes after the box update, so setX and setY clamp and collide with the new
		// size.
		setX(mX + dx);
		setY(mY + dy);	
	}

	/**
	 * Steers each axis toward the goal, splitting acceleration, deceleration and top speed by the
	 * direction's cosine and sine. A goal 30 right and 40 down gives an angle of 53.13, so at
	 * scale 1 the X axis gets 300 acceleration and a 72 cap, and the Y axis gets 400 and 96.
	 */
	public void updatePositionScroll(double secondsElapsed){ 
		double desaccelerationX;
		double accelerationX;
		double maxVelocityX;
		double desaccelerationY;
		double accelerationY;
		double maxVelocityY;
		double velocityX;
		double velocityY;
		double desacceleration = mDesaccelerationScroll;
		double acceleration = mAccelerationScroll;
		double maxVelocity;
		double oldVX = mVelocityX;
		double oldVY = mVelocityY;
		velocityX = mVelocityX;
		velocityY = mVelocityY;
		double xmGoalX = mGoalX;
		double xmGoalY = mGoalY;
		double xmX = mX;
		double xmY = mY;
		double aux1 = xmGoalX - xmX;
		double aux2 = xmGoalY - xmY;
		// When the goal equals the position this gives 0/0 and a NaN angle, but both axes then
		// fall in the dead zone, so the angle is never used.
		double hypotenuse = Math.sqrt(aux1 * aux1 + aux2 * aux2);
		double angle = Math.toDegrees(Math.asin(aux2 / hypotenuse));
		if (aux1 <= 0) {
			angle = 180 - angle;
		}
		if (angle < 0) {
			angle = angle + 360;
		}
		maxVelocityX = mScale *  MAX_VELOCITY ;
		maxVelocityY = mScale * MAX_VELOCITY ;
		maxVelocity = mScale * MAX_VELOCITY ;
		double maxDifScroll = mScale * MAX_DIF_SCROLL;
		double dx;
		double dy;
		if (xmGoalX > xmX + maxDifScroll) {
			desaccelerationX = Math.abs(Math.cos(Math.toRadians(angle)) * desacceleration);
			accelerationX = Math.abs(Math.cos(Math.toRadians(angle)) * acceleration);
			maxVelocityX = Math.abs(Math.cos(Math.toRadians(angle)) * maxVelocity);
			// Look-ahead: if the position plus this margin is still short of the goal, the axis
			// accelerates; otherwise it slows. With oldVX = 72 and a deceleration of 300 the
			// margin is 36 - 37.5 = -1.5.
			double dif = 0.5 * oldVX - 0.5 * desaccelerationX * MAX_DESACCELERATION_TIME / 2d;
			if (!mBrake) {
				if (xmX + dif < xmGoalX) {
					velocityX += accelerationX * secondsElapsed;
				} else {
					velocityX -= desaccelerationX * secondsElapsed;
				}
			} else {
				velocityX -= desaccelerationX * secondsElapsed;
				// Braking places the goal at the edge of the dead zone, so after a small forward
				// step the next frame finds it inside the zone and zeroes this axis.
				mGoalX = xmX + maxDifScroll;
			}
		} else if (xmGoalX < xmX - maxDifScroll) {
			desaccelerationX = Math.abs(Math.cos(Math.toRadians(angle)) * desacceleration);
			accelerationX = Math.abs(Math.cos(Math.toRadians(angle)) * acceleration);
			maxVelocityX = Math.abs(Math.cos(Math.toRadians(angle)) * maxVelocity);
			double dif = 0.5 * oldVX + 0.5 * desaccelerationX * MAX_DESACCELERATION_TIME / 2d;
			if (!mBrake) {
				if (xmX + dif > xmGoalX) {
					velocityX -= accelerationX * secondsElapsed;
				} else {
					velocityX += desaccelerationX * secondsElapsed;
				}
			} else {
				velocityX += desaccelerationX * secondsElapsed;
				mGoalX = xmX - maxDifScroll;
			}
		} else {
			velocityX = 0;
		}

		// Caps the speed per axis with the direction-scaled limit rather than the full top speed.
		if (velocityX > maxVelocityX) {
			velocityX = maxVelocityX;
		} else if (velocityX < -maxVelocityX) {
			velocityX = -maxVelocityX;
		}
		if (xmGoalY > xmY + maxDifScroll) {
			desaccelerationY = Math.abs(Math.sin(Math.toRadians(angle)) * desacceleration);
			accelerationY = Math.abs(Math.sin(Math.toRadians(angle)) * acceleration);
			maxVelocityY = Math.abs(Math.sin(Math.toRadians(angle)) * maxVelocity);
			double dif = 0.5 * oldVY - 0.5 * desaccelerationY * MAX_DESACCELERATION_TIME / 2d;
			if (!mBrake) {
				if (xmY + dif < xmGoalY) {
					velocityY += accelerationY * secondsElapsed;
				} else {
					velocityY -= desaccelerationY * secondsElapsed;
				}
			} else {
				velocityY -= desaccelerationY * secondsElapsed;
				mGoalY = xmY + maxDifScroll;
			}
		} else if (xmGoalY < xmY - maxDifScroll) {
			desaccelerationY = Math.abs(Math.sin(Math.toRadians(angle)) * desacceleration);
			accelerationY = Math.abs(Math.sin(Math.toRadians(angle)) * acceleration);
			maxVelocityY = Math.abs(Math.sin(Math.toRadians(angle)) * maxVelocity);
			double dif = 0.5 * oldVY + 0.5 * desaccelerationY * MAX_DESACCELERATION_TIME / 2d;
			if (!mBrake) {
				if (xmY + dif > xmGoalY) {
					velocityY -= accelerationY * secondsElapsed;
				} else {
					velocityY += desaccelerationY * secondsElapsed;
				}
			} else {
				velocityY += desaccelerationY * secondsElapsed;
				mGoalY = xmY - maxDifScroll;
			}
		} else {
			velocityY = 0;
		}
		if (velocityY > maxVelocityY) {
			velocityY = maxVelocityY;
		} else if (velocityY < -maxVelocityY) {
			velocityY = -maxVelocityY;
		}

		mVelocityX = velocityX;
		mVelocityY = velocityY;
		// Moves by the average of the old and new velocities, the trapezoid rule over the frame.
		dx = 0.5 * (velocityX + oldVX) * secondsElapsed;
		dy = 0.5 * (velocityY + oldVY) * secondsElapsed ;
		setX(xmX + dx);
		setY(xmY + dy);
	}

	/**
	 * A down event measures the goal from the current position, while later events accumulate onto
	 * the existing goal; in both cases the goal moves opposite to distanceX.
	 */
	public synchronized void scrollX(float distanceX, boolean down) {
		if (down) {
			mGoalX = mX - mScale * distanceX * SCROLL_FACTOR; 
		} else {
			mGoalX -= mScale * distanceX * SCROLL_FACTOR; 
		}

		double auxX = mGoalX - mX;
		double auxY = mGoalY - mY;
		double hypotenuse = Math.sqrt(auxX * auxX + auxY * auxY);
		double signoX = Math.signum(auxX);
		double signoY = Math.signum(auxY);
		// Keeps the goal's direction but shortens it to the limit, with the signs restored because
		// the cosine and sine are taken as absolute values. A limit of 100 at scale 1 turns an
		// offset of (300, 400) into (60, 80).
		if (mLimitDistance && hypotenuse > mLimitDistanceValue*mScale) {
			double angle = Math.toDegrees(Math.asin(auxY / hypotenuse));
			if (auxX <= 0) {
				angle = 180 - angle;
			}
			if (angle < 0) {
				angle = angle + 360;
			}
			hypotenuse = mLimitDistanceValue*mScale;
			auxX =   mX + Math.abs(Math.cos(Math.toRadians(angle)) * hypotenuse) * signoX;
			auxY =   mY + Math.abs(Math.sin(Math.toRadians(angle)) * hypotenuse) * signoY;
			mGoalX = auxX;
			mGoalY = auxY;
		}
		mBrake = false;
	}

	/**
	 * Vertical counterpart of scrollX with the same limit clamp, which also rewrites mGoalX.
	 */
	public synchronized void scrollY(float distanceY, boolean down) {
		if (down) {
			mGoalY = mY - mScale * distanceY * SCROLL_FACTOR; 
		} else {
			mGoalY -= mScale * distanceY * SCROLL_FACTOR; 
		}

		double auxX = mGoalX - mX;
		double auxY = mGoalY - mY;
		double hypotenuse = Math.sqrt(auxX * auxX + auxY * auxY);
		double signoX = Math.signum(auxX);
		double signoY = Math.signum(auxY);
		if (mLimitDistance && hypotenuse > mLimitDistanceValue*mScale) {
			double angle = Math.toDegrees(Math.asin(auxY / hypotenuse));
			if (auxX <= 0) {
				angle = 180 - angle;
			}
			if (angle < 0) {
				angle = angle + 360;
			}
			hypotenuse = mLimitDistanceValue*mScale;
			auxX =   mX + Math.abs(Math.cos(Math.toRadians(angle)) * hypotenuse) * signoX;
			auxY =   mY + Math.abs(Math.sin(Math.toRadians(angle)) * hypotenuse) * signoY;
			mGoalX = auxX;
			mGoalY = auxY;
		}
		mBrake = false;
	}

	/**
	 * Sets the brake, and when the figure is nearly stopped snaps the heading to whichever of 90
	 * or 270 is nearer; for example, 200 gives differences of 70 and 110 and picks 270, and ties
	 * also pick 270.
	 */
	public synchronized void tap() {
		mBrake = true;
		if (mVelocity < 10f*mScale) {
			double cs1 = Math.abs(mAngle-270d);
			double cs2 = Math.abs(mAngle-90d);
			if (cs1 > cs2) {
				mAngle = 90d;
			} else {
				mAngle = 270d;
			}
		}
	}

	/**
	 * The direction comes from the sign of velocity, not from the method name: the value is added
	 * after scaling by 0.1 and the density, so -500 at scale 1 adds -50, and the magnitude is
	 * capped at the top speed.
	 */
	public void moveLeft(float velocity) {
		mVelocityX = mVelocityX + mTouchVelocity * velocity * mScale;
		if (Math.abs(mVelocityX) > MAX_VELOCITY * mScale) {
			mVelocityX = Math.signum(mVelocityX) * MAX_VELOCITY * mScale;
		}
	}

	public void moveRight(float velocity) {
		mVelocityX = mVelocityX + mTouchVelocity * velocity * mScale;
		if (Math.abs(mVelocityX) > MAX_VELOCITY * mScale) {
			mVelocityX = Math.signum(mVelocityX) * MAX_VELOCITY * mScale;
		}
	}

	public void moveUp(float velocity) {
		mVelocityY = mVelocityY + mTouchVelocity * velocity * mScale;
		if (Math.abs(mVelocityY) > MAX_VELOCITY * mScale) {
			mVelocityY = Math.signum(mVelocityY) * MAX_VELOCITY * mScale;
		}
	}

	public void moveDown(float velocity) {
		mVelocityY = mVelocityY + mTouchVelocity * velocity * mScale;
		if (Math.abs(mVelocityY) > MAX_VELOCITY * mScale) {
			mVelocityY = Math.signum(mVelocityY) * MAX_VELOCITY * mScale;
		}
	}

	public double getX() {
		return mX;
	}

	/**
	 * Clamps the centre so the box stays inside the canvas width, then resolves collisions using
	 * the position from before this call to choose the side; a car hit in scroll mode also
	 * vibrates for 10 ms.
	 */
	public void setX(double x) {
		double oldX = mX;
		mX = x;
		int width =  mGameResources.mCanvasWidth;
		double halfImageWidth = mImageWidth / 2;
		if (mX  < halfImageWidth) {
			mX = halfImageWidth;
			mAccelerationX = 0;
			mVelocityX = 0;
			mGoalX = mX;
		}
		if (mX > width - halfImageWidth) {
			mX = width - halfImageWidth;
			mAccelerationX = 0;
			mVelocityX = 0;
			mGoalX = mX;
		}
		int obstacleLinkedListSize = mObstacleLinkedList.size();
		for (int i = 0; i < obstacleLinkedListSize; i++) {
			Obstacle currentObstacle = mObstacleLinkedList.get(i);
			if (currentObstacle.checkCollision(this)) {
				if (oldX < currentObstacle.mXStart) {
					mX = currentObstacle.mXStart - 1 - halfImageWidth;
					mAccelerationX = 0;
					mVelocityX = 0;
				} else {
					mX = currentObstacle.mXEnd + 1 + halfImageWidth;
					mAccelerationX = 0;
					mVelocityX = 0;
				}
				mGoalX = mX;
			}
		}
		int trackLinkedListSize = mTrackLinkedList.size();
		for (int i = 0; i < trackLinkedListSize; i++) {
			Car[] currentVehicles = mTrackLinkedList.get(i).mVehicles;
			int currentVehicleIndex = mTrackLinkedList.get(i).mIndexVehicle+1;
			for (int j = 0; j < currentVehicleIndex; j++) {
				Car currentVehicle = currentVehicles[j];
				if (currentVehicle.checkCollisionBack(this)) {
					if (oldX < currentVehicle.mXStart) {
						mX = currentVehicle.mXStart - 1- halfImageWidth;
						mAccelerationX = 0;
						mVelocityX = 0;
					} else {
						mX = currentVehicle.mXEnd + 1 + halfImageWidth;
						mAccelerationX = 0;
						mVelocityX = 0;
					}
					mGoalX = mX;
					if (mControlMode == CONTROL_MODE_SCROLL) {
						mGameResources.mVibrator.vibrate(10); 
					}
				}
			}
		}
	}

	public double getY() {
		return mY;
	}

	/**
	 * Vertical counterpart of setX, clamping against the canvas height and resolving obstacle and
	 * car collisions by their top and bottom edges.
	 */
	public void setY(double y) {
		double oldY = mY;
		mY = y;
		int height =  mGameResources.mCanvasHeight;
		double halfImageHeight = mImageHeight / 2;
		if (mY  < halfImageHeight) {
			mY = halfImageHeight;
			mVelocityY = 0;
			mAccelerationY = 0;
			mGoalY = mY;
		}
		if (mY > height) {
			mY = height;
			mVelocityY = 0;
			mAccelerationY = 0;
			mGoalY = mY;
		}
		int obstacleLinkedListSize = mObstacleLinkedList.size();
		for (int i = 0; i < obstacleLinkedListSize; i++) {
			Obstacle currentObstacle = mObstacleLinkedList.get(i);
			if (currentObstacle.checkCollision(this)) {
				if (oldY < currentObstacle.mYStart) {
					mY = currentObstacle.mYStart - 1 - halfImageHeight;
					mVelocityY = 0;
					mAccelerationY = 0;
				} else {
					mY = currentObstacle.mYEnd + 1 + halfImageHeight;
					mVelocityY = 0;
					mAccelerationY = 0;
				}
				mGoalY = mY;
			}
		}
		int trackLinkedListSize = mTrackLinkedList.size();
		for (int i = 0; i < trackLinkedListSize; i++) {
			Car[] currentVehicles = mTrackLinkedList.get(i).mVehicles;
			int currentVehicleIndex = mTrackLinkedList.get(i).mIndexVehicle+1;
			for (int j = 0; j < currentVehicleIndex; j++) {
				Car currentVehicle = currentVehicles[j];
				if (currentVehicle.checkCollisionBack(this)) {
					if (oldY < currentVehicle.mYStart) {
						mY = currentVehicle.mYStart - 1- halfImageHeight;
						mVelocityY = 0;
						mAccelerationY = 0;
					} else {
						mY = currentVehicle.mYEnd + 1 + halfImageHeight;
						mVelocityY = 0;
						mAccelerationY = 0;
					}
					mGoalY = mY;
					if (mControlMode == CONTROL_MODE_SCROLL) {
						mGameResources.mVibrator.vibrate(10); 
					}
				}
			}
		}
	}

	public void setObstacleLinkedList(LinkedList<Obstacle> obstacleLinkedList) {
		this.mObstacleLinkedList = obstacleLinkedList;
	}

	public LinkedList<Obstacle> getObstacleLinkedList() {
		return mObstacleLinkedList;
	}

	public double getAngleThreshold() {
		return mAngleThreshold;
	}

	public void setAngleThreshold(double angleThreshold) {
		this.mAngleThreshold = angleThreshold;
	}

	public int getDesacceleration() {
		return mDesacceleration;
	}

	public void setDesacceleration(int desacceleration) {
		this.mDesacceleration = desacceleration;
	}

	public float getAngleAcceleration() {
		return mAngleAcceleration;
	}

	/**
	 * Synchronized like the scroll methods that read both limit fields.
	 */
	public synchronized void setLimitDistance(boolean limitScroll) {
		mLimitDistance = limitScroll;
	}

	public synchronized void setLimitDistanceValue(int limitScroll) {
		mLimitDistanceValue = limitScroll;
	}

}
