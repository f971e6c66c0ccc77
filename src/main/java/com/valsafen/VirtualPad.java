package com.valsafen;

import android.graphics.Canvas;
import android.graphics.Paint;

public class VirtualPad {
	// X Y del centro del pad
	private float mPositionX, mPositionY; // -> Not changing unless I release the pad an move it to other place
	private float mX, mY; // X Y decided by User touch
	
	private final int STATE_OFF = 0, STATE_ON = 1;
	private final float PAD_RADIUS = 60, PAD_RADIUS_SMALL = 20;
	
	
	private int mState;
	
	private float mRadius, mRadiusSmall;
	private Paint mPaint, mPaintSmall;
	
	/**
	 * Radii are in density-independent units. At density 2 the pad radius is 120 pixels and the
	 * knob radius 40.
	 */
	public VirtualPad(float density) {
		mRadius = PAD_RADIUS * density;
		mRadiusSmall = PAD_RADIUS_SMALL * density;
		mState = STATE_OFF;
		
		mPaint = new Paint();
		
		mPaint.setStrokeWidth(2 * density);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0x55FFFFFF);
		mPaint.setAntiAlias(true);	
		
		mPaintSmall = new Paint();

		mPaintSmall.setStrokeWidth(2 * density);
		mPaintSmall.setStyle(Paint.Style.FILL);
		mPaintSmall.setColor(0xA5CFCFCF);
		mPaintSmall.setAntiAlias(true);
	}
	
	public void Draw(Canvas canvas, double elapsed) {
		if (mState == STATE_ON) {
			canvas.drawCircle(mPositionX, mPositionY, mRadius, mPaint);	
			canvas.drawCircle(mX, mY, mRadiusSmall, mPaintSmall);	
		}		
	}
	
	/**
	 * Pad center and knob both start at the touch point, so GetX and GetY read 0 until Move.
	 */
	public void Activate(float x, float y) {
		mPositionX = mX = x;
		mPositionY = mY = y;
		mState = STATE_ON;
	}
	
	public void Deactivate() {
		mState = STATE_OFF;
		
	}
	
	public void Move(float x, float y) {
		double xx, yy, angle, distance;
		double sigX, sigY;
		
		mX = x;
		mY = y; 
		
		// Siempre tienen el mismo signo, y la finalidad aqui
		// es calcular el angulo, me da igual como lo calcule siempre
		// que lo calcule igual
		xx = mX - mPositionX;
		yy = mY - mPositionY;
		
		distance = Math.sqrt(xx*xx + yy*yy);
		
		sigX = Math.signum(xx);
		sigY = Math.signum(yy);
		
		// Keep the small circle inside the pad radius
		if (distance > mRadius) {
			// The angle and signs only set the direction, and the knob lands on the rim along the
			// touch direction. With center (0,0), radius 60 and touch (80,60), the distance is 100
			// and the knob goes to (48,36).
			angle = Math.toDegrees(Math.asin(yy/distance));

			if (xx <= 0)
				angle = 180 - angle;
		
			if (angle < 0)
				angle += 360;
			
			xx = mPositionX + Math.abs(mRadius * Math.cos(Math.toRadians(angle))) * sigX;
			yy = mPositionY + Math.abs(mRadius * Math.sin(Math.toRadians(angle))) * sigY;
			
			mX = (float) xx;
			mY = (float) yy;
		}
	}
	
	public float GetX() {
		// The offset is divided by the radius, so it stays within -1..1 once Move clamps it. It
		// reads 0 while inactive.
		return (mState == STATE_OFF ? 0 : (mX - mPositionX)/mRadius);
	}
	
	public float GetY() {
		return (mState == STATE_OFF ? 0 : (mY - mPositionY)/mRadius);
	}
}
