package com.valsafen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * One lane of cars along a fixed mY. mDirection 1 runs left to right, and any other value runs
 * right to left. mVehicles[0..mIndexVehicle] goes from the front car to the tail.
 */
public class Track {

	// Debugging
	private final String TAG = "Track";
	private final boolean D = false;
	
	// Direction to move the car
	// 1-> Left to right
	// 2-> Right to left
	private double mVelocity;
	
	private int mDirection;
	private int mY; // In case of Right to left or left to right		
	private Context mContext;
	
	// Mantengo un array con referencia a los coches, y otro con coches para reciclar
	public Car[] mVehicles;
	private Car[] mRecyle;
	
	public int mIndexVehicle;
	private int mIndexRecycle;

	private float mScale;
	
	// Predefined distance to spawn the next vehicle
	private double mNextVehicle;
	private int mMinSpace, mMaxSpace;
	
	private final double VELOCITY_STEPS = 4.2;
	private double mVelocityDesviation;
	private GameResources mDrawableResources;
	
	public Track(GameResources drawableResources, int velocity, int direction, Context context, int y, int minSpace, int maxSpace, double velocityDesviation) {
		super();
		mDrawableResources = drawableResources; 
		mScale = context.getResources().getDisplayMetrics().density;
		mVelocity = (VELOCITY_STEPS * velocity + 10 * Math.random())  * mScale;
		mDirection = direction;
		mContext = context;
		mY = y; // In case of Right to left or left to right; y is fixed
		mMinSpace = minSpace;
		mMaxSpace = maxSpace;
		
		mIndexRecycle = -1;
		mIndexVehicle = -1; // there are no vehicles over the track
		

		// More than 15 cars on the lane, or 15 in the pool, overflows these arrays.
		mVehicles = new Car[15];
		mRecyle = new Car[15];
		// The deviation is taken from the randomized speed above. SetVelocity then replaces that
		// speed with the plain base.
		SetVelocityDesviation(velocityDesviation);
		SetVelocity(velocity);
		
		IniTrack();
	}
	
	public boolean checkCollision(Man man) {
		boolean retValue = false;
		
		// Si hay algun coche que choca, se para el bucle
		for (int i = 0; i < mIndexVehicle + 1; i++) {
			if (mVehicles[i].checkCollision(man)) {
				retValue = true;
			
				break;	
			}				
		}
		
		
		return retValue;
	}
	
	public void doDraw(Canvas canvas, double elapsed) {
		int max = mIndexVehicle + 1;

		for (int i = 0; i < max; i++) {
			mVehicles[i].doDraw(canvas, elapsed);	
		}

	}
	
	public void SetVelocity(int velocity) {
		mVelocity = VELOCITY_STEPS * velocity * mScale;
	}
	
	public void SetVelocityDesviation(double velocityDesviation) {
		// Deviation is a percentage of the base speed. Each car gets base ± deviation/2 and is
		// capped at base + deviation/2. For example, base 25.2 at 20 gives 22.68 to 27.72.
		mVelocityDesviation = mVelocity * velocityDesviation / 100;
		
	}
	
	private void IniTrack() {
		boolean in;
		int nextPixelPosition;
		int width = mDrawableResources.getCanvasWidth();
		
		// First vehicle at a random position
		mNextVehicle = width * Math.random();
		addVehicle(mNextVehicle);
		// Gaps fall in [mMinSpace, mMinSpace + mMaxSpace).
		mNextVehicle = mMinSpace + Math.random() * mMaxSpace;
		
		// Fill the track while there is room behind the last vehicle
		do {
			in = false;
			// Add cars one gap behind the tail until the next gap no longer fits on the canvas.
			nextPixelPosition = mVehicles[mIndexVehicle].lastPixel();
			
			if (mDirection == 1) { // left to rigth
				if (nextPixelPosition >= mNextVehicle) {
					in = true;
					addVehicle(nextPixelPosition - mNextVehicle);
					mNextVehicle = mMinSpace + Math.random() * mMaxSpace;
				}
			} else { // Righ to left
				int space = width - nextPixelPosition;
				
				if (space >= mNextVehicle) {
					in = true;
					addVehicle(nextPixelPosition + mNextVehicle);
					mNextVehicle = mMinSpace + Math.random() * mMaxSpace;
				}
			}
		} while (in);
		
		// Cars ready to be recycled
		for (int i = 0; i < 6; i++) {
			// Six pooled cars, whose fields addVehicle() overwrites on reuse.
			mIndexRecycle++;
			mRecyle[mIndexRecycle] = new Car(mDrawableResources, 0, mDirection, (mVelocity - mVelocityDesviation/2) + mVelocityDesviation * Math.random(), 0, mY, null, mMinSpace, mVelocity + mVelocityDesviation/2);
		}
	}
	
	public void CreateVehicle(double elapsed) {
		int canvasSize;
		int nextPixelPosition;
		boolean createVehicle = false;
		
		// An empty lane gets a car on about half the calls. Otherwise a car is added once the tail
		// is a full gap from the entry border.
		if (mIndexVehicle < 0) {
			if (Math.random() <= 0.5) {
				mNextVehicle = mMinSpace + Math.random() * mMaxSpace;
				addVehicle(); // Create Vehicle Directly in the canvas
			}
		} else {
			nextPixelPosition = mVehicles[mIndexVehicle].lastPixel();
			
			if (mDirection == 1) { // left to rigth
				if (nextPixelPosition >= mNextVehicle)
					createVehicle = true;
			}
			else { // Righ to left
				canvasSize = mDrawableResources.mCanvasWidth;
				
				if (canvasSize - nextPixelPosition >= mNextVehicle)
					createVehicle = true;
			}
			
			if (createVehicle) {
				addVehicle();
				mNextVehicle = mMinSpace + Math.random() * mMaxSpace;
			}
				
		}

	}
	
	private void addVehicle(double X) {
		// Create the vehicle in the indicated x
		int imageId = (int)(mDrawableResources.mImageCarLeftToRightList.size() * Math.random());

		Bitmap image = getImage(imageId);				
		double width = image.getWidth();
		double x;
		
		if (mDirection == 1)
			x = X - width/2;
		else
			x = X + width/2;
		
		Car v = null;

		if (mIndexVehicle >= 0) {
			v = mVehicles[mIndexVehicle];
		}
		
		// The previous tail becomes the car ahead of the new one.
		Car car = new Car(mDrawableResources, imageId, mDirection, (mVelocity - mVelocityDesviation/2) + mVelocityDesviation * Math.random(), x, mY, v, mMinSpace, mVelocity + mVelocityDesviation/2);
		
		mIndexVehicle++;
		mVehicles[mIndexVehicle] = car;
		
	}
	
	// Crea coches fuera de lo visible
	private void addVehicle() {
		double x;
		
		// Get a random Id
		int imageId = (int)(mDrawableResources.mImageCarLeftToRightList.size() * Math.random());

		Bitmap image = getImage(imageId);				
		int width = image.getWidth();
		int canvasSize = mDrawableResources.getCanvasWidth();
					
		// The car is placed off screen, one gap behind the tail. Left to right with width 40, gap
		// 60 and tail last pixel 30 gives -20 - 60 + 30 = -50.
		if (mDirection == 1)
			// Start the Car in a negative value
			x = -width/2 - mNextVehicle;
		else
			x = canvasSize + width/2 + mNextVehicle; // Canvas Size + image width
		
		Car v = null;
		
		if (mIndexVehicle >= 0) {
			v = mVehicles[mIndexVehicle];
			
			int nextPixelPosition = v.lastPixel();
			
			if (mDirection == 1)
				x += nextPixelPosition;
			else
				x -= canvasSize - nextPixelPosition;
			
		}
		
		
		Car car;
		
			
		// Reuse the top pooled car when there is one, resetting every per-car field.
		if (mIndexRecycle >= 0) {
			car = mRecyle[mIndexRecycle];

			mIndexRecycle--;
			
			car.mImageId = imageId;
			car.mVelocity = (mVelocity - mVelocityDesviation/2) + mVelocityDesviation * Math.random();
			car.mX = x;
			car.mY = mY;
			car.mNextVehicle = v;
			car.mMinDistance = mMinSpace;
			car.mMaxVelocity = mVelocity + mVelocityDesviation/2;
			
		} else {
			car = new Car(mDrawableResources, imageId, mDirection, (mVelocity - mVelocityDesviation/2) + mVelocityDesviation * Math.random(), x, mY, v, mMinSpace, mVelocity + mVelocityDesviation/2);
		}
		
		mIndexVehicle++;
		mVehicles[mIndexVehicle] = car;

		
	}
	
	public void DestroyVehicle() {
		Car car;
		int nextPixelPosition;

		boolean destroyCar = false;

		// Only the front car is checked. It leaves once its last pixel passes the far border.
		if (mIndexVehicle >= 0) {
			car = mVehicles[0];
		
			nextPixelPosition = car.lastPixel();
			
			if (mDirection == 1) { // left to rigth
				if (nextPixelPosition > mDrawableResources.mCanvasWidth)
					destroyCar = true;
			} else { // Righ to left
				if (nextPixelPosition < 0) 
					destroyCar = true;
				
			}
			
			if (destroyCar) {
				// Si solo tenia un coche creo uno nuevo
				// Always have a vehicle in the vehicles list
				if (mIndexVehicle == 0)
					addVehicle();
				// Lo elimino despues de crear el nuevo coche para que el mismo actualice la X inicial en funcion del primer coche
				
				removeFirst();
				
				mVehicles[0].setNextVehicle(null); // Do not keep the same car in other vehicle
			}
		}
		
	}
	
	private Bitmap getImage(int imageId) {
		return mDirection == 1 ? mDrawableResources.mImageCarLeftToRightList.get(imageId): mDrawableResources.mImageCarRightToLeftList.get(imageId);
	}
	
	public void setSurfaceHeight(int height) {

	}	
	
	/**
	 * Pushes the front car onto the pool and shifts the rest down. The slot past mIndexVehicle
	 * keeps a stale reference.
	 */
	private void removeFirst() {
		// Guardo la ultima referencia al coche en el array de recycled cars
		Car c = mVehicles[0]; // Get The first Car in the list
		
		// No necesito borrar esta referencia, se sobreescribe
		
		mIndexVehicle--;
		mIndexRecycle++;
		mRecyle[mIndexRecycle] = c;   
		
		for (int i=0; i<=mIndexVehicle; i++) {
			mVehicles[i] = mVehicles[i+1];
		}
		
	}
		
}
