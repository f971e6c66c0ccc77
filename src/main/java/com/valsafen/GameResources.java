/*
 * Loads and owns the game's bitmaps, their draw rectangles, and the sound and vibration handles,
 * filling them on a background thread so the constructor returns at once. A synchronized ready
 * flag gates their use. The constructor clears it and starts the loader, which sets it only after
 * every field is assigned, and a background swap clears it again until the new image is decoded.
 * Callers poll GameResourcesReady before touching any public field, call newSurfaceSize when the
 * drawing surface changes to rescale every RectF, and call BitmapRecycle to free the images.
 * Animated figures use the nested frame sequence, which advances by accumulated time.
 */
package com.valsafen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Vibrator;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

public class GameResources
{
	/**
	 * Static, so every instance shares the context most recently passed to a constructor; the
	 * loader threads, getBitmap and setBackgroudImageName all read it.
	 */
	public static Context mContext;
	/**
	 * Written and read only through the synchronized accessors, so the loader thread's final write
	 * is visible to the thread that polls it.
	 */
	private boolean mGameResourcesReady;
	private LoadThread mLoadThread;
	public SoundSystem.Sound mTrack;
	
	/**
	 * Starts at 1 rather than 0, as does the height, and both are replaced by newSurfaceSize.
	 */
	public int mCanvasWidth;
	public int mCanvasHeight;
	public MediaPlayerModul mMediaPlayer;
	public SoundSystem mSoundSystem;
	/**
	 * Assigned by the loader from the system vibrator service.
	 */
	public Vibrator mVibrator;
	
	public Bitmap mTargetImage;
	public RectF  mRectFTarget;
	
	/**
	 * Parallel to the right-to-left list: both hold 33 entries in the same vehicle order, so one
	 * index picks the same car for either direction.
	 */
	public LinkedList<Bitmap> mImageCarLeftToRightList;
	public LinkedList<Bitmap> mImageCarRightToLeftList;
	/**
	 * One rect per car, at the same index, sized from the left-to-right images only.
	 */
	public LinkedList<RectF> mRectFCar;
	
	/**
	 * Eight obstacle images; mRectFBitmapList holds a rect for each at the same index.
	 */
	public LinkedList<Bitmap> mBitmapList;
	public LinkedList<RectF>  mRectFBitmapList;
	
	public Bitmap   mImageBottle;
	public RectF    mRectFImageBottle;
	
	public Bitmap   mImageMan;
	public RectF    mRectFImageMan;

	public Bitmap   mImageFootprint;
	public RectF    mRectFFootprint;
	
    public Bitmap mBackgroundImage;
    private String mBackgroudImageName;
    /**
     * Seeded from the first background the loader decodes, then overwritten with the surface size
     * by newSurfaceSize, so each later resize scales relative to the previous surface.
     */
    public int 	mBackgroundImageHeight;
    public int 	mBackgroundImageWidth;
    
    public ImageSecuence mManImageSecuence;
    public ImageSecuence mManImageSecuenceWalking;
    public ImageSecuence mCrashSecuence;
    
	//-----------------------------------------------
	private static final double TIME_INTERVAL_MAN   = (0.090);
	/**
	 * Frame durations, in the same unit as the dt passed to ImageSecuence.GetImage.
	 */
	private static final double TIME_INTERVAL_MAN_2 = (0.400);
	private static final double TIME_INTERVAL_CRASH = (0.300);
	/**
	 * Cycles through a fixed list of frames, switching to the next one once the accumulated dt
	 * reaches the interval. It keeps one RectF per frame that starts at the bitmap's pixel size
	 * and can be rescaled without touching the bitmap. GetImage and the getters need at least one
	 * frame.
	 */
	public class ImageSecuence
	{
		private LinkedList<Bitmap> mImageList;
		/**
		 * Time accumulated since the last frame switch.
		 */
		private double mNextTime;
		private double mInterval;
		private int    mCurrentImage;
		private LinkedList<RectF> mRectF;
		//-----------------------------------------------
		public ImageSecuence(LinkedList<Bitmap> imageList, double interval)
		{
			mImageList = imageList;
			mInterval  = interval;
			mCurrentImage = 0;
			
			// Built once from the frames, so mRectF.get(i) matches mImageList.get(i) for every
			// index.
			mRectF = new LinkedList<RectF>();
			for( Bitmap b : mImageList )
			{
				mRectF.add(new RectF(0,0,b.getWidth(),b.getHeight()));
			}
		}
		//-----------------------------------------------
		public void ResetSecuence()
		{
			mCurrentImage = 0;
			mNextTime = 0;
		}
		//-----------------------------------------------
		public Bitmap GetImage(double dt)
		{
			// For example, with interval 0.09 and dt 0.05 per call, the first call leaves the
			// timer at 0.05 and returns frame 0, and the second reaches 0.10, resets it to 0 and
			// returns frame 1. Time beyond the interval is dropped, not carried over, and the
			// modulo wraps from the last frame back to the first.
			mNextTime += dt;
			if( mNextTime >= mInterval )
			{
				mNextTime = 0;
				mCurrentImage = (mCurrentImage + 1) % (mImageList.size());
			}
			return (mImageList.get(mCurrentImage));
		}
		//-----------------------------------------------
		public Bitmap getCurrentImage()
		{
			// Returns the frame without adding any time.
			return (mImageList.get(mCurrentImage));
		}
		
		public RectF getCurrentRectF()
		{
			return (mRectF.get(mCurrentImage));
		}
		
		public RectF getCurrentRectFandBack(double dt)
		{
			// Adds dt to the same timer GetImage uses but neither resets it nor changes
			// mCurrentImage. It returns the next frame's rect once the timer has reached the
			// interval, otherwise the current one, so a following GetImage starts from a timer
			// that already includes this dt.
			mNextTime += dt;
			int image = mCurrentImage;
			if( mNextTime >= mInterval )
			{
				image = (mCurrentImage + 1) % (mImageList.size());
			}
			return (mRectF.get(image));
		}

		public Bitmap getImageIn(int id)
		{
			// id indexes the frame list directly, with no wrap-around.
			return (mImageList.get(id));
		}
		
		public RectF getRectFIn(int id)
		{
			return (mRectF.get(id));
		}
		
		//-----------------------------------------------
		public void Resize(double sx, double sy)
		{
			// Scales each rect from its current size, so factors compound: 2 followed by 0.5
			// returns a rect to its original size. The bitmaps themselves keep their pixel size.
			for( RectF r : mRectF )
			{
				float w = r.width();
				float h = r.height();
				r.set(0, 0, (float)(w*sx), (float)(h*sy));
			}
		}
		//-----------------------------------------------
		public void BitmapRecycle()
		{
			// Frames that appear twice in a list are decoded separately by the loader, so each
			// recycle here hits a distinct bitmap.
			for( Bitmap b : mImageList )
			{
				b.recycle();
			}
		}
	}
	
    //-----------------------------------------------------------------------------------------------------------------------
	public GameResources(Context context)
	{
		// Placeholder size until newSurfaceSize supplies the real surface.
		mCanvasWidth = 1;
		mCanvasHeight = 1;
		mContext = context;
		
		System.gc();
		
		this.SetGameResourceReady(false);
		// The loader runs off the calling thread; until it sets the flag, most public fields are
		// still null.
		mLoadThread = new LoadThread();
		mLoadThread.start();

		System.gc();
	}

    //-----------------------------------------------------------------------------------------------------------------------
	public synchronized boolean GameResourcesReady()
	{
	    return mGameResourcesReady;
	}
	
    //-----------------------------------------------------------------------------------------------------------------------
	public synchronized void SetGameResourceReady(boolean ready)
	{
	    mGameResourcesReady = ready;
	}
	
    //-----------------------------------------------------------------------------------------------------------------------
	Bitmap getBitmap(int id )
	{
        // Opens the raw stream for id, decodes it and closes the stream in finally even if
        // decoding throws. A failed close is only printed and the decoded bitmap is still
        // returned; BitmapFactory returns null for data it cannot decode.
        Bitmap bm = null;
        InputStream is = mContext.getResources().openRawResource(id);
        try
        {
            bm = BitmapFactory.decodeStream(is);
        }
        finally
        {
            try
            {
                is.close();
            }
            catch ( IOException e )
            {
                e.printStackTrace();
            }
        }
        return bm;
	}

    //-----------------------------------------------------------------------------------------------------------------------
    private class LoadBackgroudThread extends Thread
    {
    	/**
    	 * Resource name, looked up as a drawable identifier in the app's package.
    	 */
    	private String mName;
    	//-----------------------------------------------------------------------------------------------------------------------
    	LoadBackgroudThread(String backgroudName)
    	{
    		mName = backgroudName;
    	}
    	
    	//-----------------------------------------------------------------------------------------------------------------------
    	@Override
    	public void run()
    	{
        	// Waits for the initial loader, so it neither reports ready too early nor replaces
        	// the chosen background afterwards.
        	try
        	{
        		mLoadThread.join();
        	}
        	catch (InterruptedException e)
        	{
        	}
        	GameResources.this.SetGameResourceReady(false);
        	
        	try
    		{
    			Thread.sleep(100);
    		} 
			catch (InterruptedException e)
			{
			}
        	
        	// The previous bitmap is recycled before the new one is decoded, while the ready flag
        	// is false, so code that checks the flag before drawing skips the recycled image.
        	if( mBackgroundImage != null )
        	{
        		mBackgroundImage.recycle();
        	}
        	mBackgroudImageName = mName;
        	Resources res = mContext.getResources();
        	int i = res.getIdentifier(mName, "drawable", mContext.getPackageName());
        	mBackgroundImage = BitmapFactory.decodeResource(res, i);
        	GameResources.this.SetGameResourceReady(true);
    	}
    }
	
    //-----------------------------------------------------------------------------------------------------------------------
	public synchronized void  setBackgroudImageName(String name)
	{
		// Clears the flag on the caller's thread right away, so the next poll already reports not
		// ready before the new thread has started. Each call starts its own loader thread.
		this.SetGameResourceReady(false);
		LoadBackgroudThread t = new LoadBackgroudThread(name);
		t.start();
	}
	
    //-----------------------------------------------------------------------------------------------------------------------
	public Bitmap getBackgroundImage()
	{
		return mBackgroundImage;
	}
	
    //-----------------------------------------------------------------------------------------------------------------------
	public void setBackgroundImage(Bitmap BackgroundImage)
	{
		mBackgroundImage = BackgroundImage;
	}
	
    //-----------------------------------------------------------------------------------------------------------------------
	public Bitmap getImageCarLeftToRigh( int id )
	{
		// id must lie in 0 to getImageCarListSize() minus 1; the same index in
		// getImageCarRightToLeft gives the matching car facing the other way.
		return (mImageCarLeftToRightList.get(id));
	}

    //-----------------------------------------------------------------------------------------------------------------------
	public Bitmap getImageCarRightToLeft(int id)
	{
		return (mImageCarRightToLeftList.get(id));
	}
	
    //-----------------------------------------------------------------------------------------------------------------------
	public Bitmap getImageMan()
	{
		return mImageMan;
	}
	
    //-----------------------------------------------------------------------------------------------------------------------
	public void setImageMan(Bitmap ImageMan)
	{
		mImageMan = ImageMan;
	}
	
    //-----------------------------------------------------------------------------------------------------------------------
    private class LoadThread extends Thread 
    {
    	//-----------------------------------------------------------------------------------------------------------------------
    	@Override
    	public void run()
    	{
    		GameResources.this.SetGameResourceReady(false);
    		try
    		{
    			Thread.sleep(200);
    		} 
    		catch (InterruptedException e)
    		{
    		}
    		
            // The audio handles are created first: the media player starts enabled and the sound
            // system starts disabled.
            mVibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
    		mMediaPlayer = new MediaPlayerModul(mContext);
    		mMediaPlayer.setSoundEnabled(true);
    		mSoundSystem = new SoundSystem();
    		mSoundSystem.setSoundEnabled(false);
    		
            // Each getBitmap call decodes a fresh bitmap, and every rect below starts at its
            // image's pixel size until newSurfaceSize scales it.
            mImageFootprint = getBitmap(R.drawable.footprint);
    		mRectFFootprint = new RectF(0,0,mImageFootprint.getWidth(),mImageFootprint.getHeight());
    		
    		mBitmapList = new LinkedList<Bitmap>();
    		mBitmapList.add(getBitmap(R.drawable.markise));
    		mBitmapList.add(getBitmap(R.drawable.rechtes_hindernis));
    		mBitmapList.add(getBitmap(R.drawable.linkes_hindernis));
    		mBitmapList.add(getBitmap(R.drawable.hindernis_links));
    		mBitmapList.add(getBitmap(R.drawable.hindernis_rechts));
    		mBitmapList.add(getBitmap(R.drawable.hindernis_mitte));
    		mBitmapList.add(getBitmap(R.drawable.markise_rechts));
    		mBitmapList.add(getBitmap(R.drawable.markise_links));
    		
    		mRectFBitmapList = new LinkedList<RectF>();
    		for( Bitmap b : mBitmapList )
    		{
    			mRectFBitmapList.add( new RectF(0,0, b.getWidth(), b.getHeight()));
    		}
    		
            mBackgroudImageName = "backgroung";
            // The background is always level1 at startup, and its pixel size becomes the reference
            // that newSurfaceSize divides by.
            mBackgroundImage = getBitmap(R.drawable.level1);
            mBackgroundImageHeight = mBackgroundImage.getHeight();
            mBackgroundImageWidth  = mBackgroundImage.getWidth();
            
    		mImageCarLeftToRightList = new LinkedList<Bitmap>();
    		mImageCarLeftToRightList.add(getBitmap(R.drawable.bettle_blau));
    		mImageCarLeftToRightList.add(getBitmap(R.drawable.bettle_blau2));
    		mImageCarLeftToRightList.add(getBitmap(R.drawable.bettle_blau3));
    		mImageCarLeftToRightList.add(getBitmap(R.drawable.bettle_gelb));
    		mImageCarLeftToRightList.add(getBitmap(R.drawable.bettle_gold));
    		mImageCarLeftToRightList.add(getBitmap(R.drawable.bettle_gruen));
    		mImageCarLeftToRightList.add(getBitmap(R.drawable.bettle_gruen2));
    		mImageCarLeftToRightList.add(getBitmap(R.drawable.bettle_rot));
    		mImageCarLeftToRightList.add(getBitmap(R.drawable.bettle_rot_2));
    		mImageCarLeftToRightList.add(getBitmap(R.drawable.bettle_schwarz));
    		mImageCarLeftToRightList.add(getBitmap(R.drawable.bettle_schwarz_2));
    		mImageCarLeftToRightList.add(getBitmap(R.drawable.bettle_violett));
    		mImageCarLeftToRightList.add(getBitmap(R.drawable.gelaende_gruen));
    		mImageCarLeftToRightList.add(getBitmap(R.drawable.gelaende_schwarz));
    		mImageCarLeftToRightList.add(getBitmap(R.drawable.lkw_blue));
    		mImageCarLeftToRightList.add(getBitmap(R.drawable.lkw_blue2));
    		mImageCarLeftToRightList.add(getBitmap(R.drawable.lkw_dark));
    		mImageCarLeftToRightList.add(getBitmap(R.drawable.lkw_senf));
    		mImageCarLeftToRightList.add(getBitmap(R.drawable.lkw_white));
    		mImageCarLeftToRightList.add(getBitmap(R.drawable.porsche_blau));
    		mImageCarLeftToRightList.add(getBitmap(R.drawable.porsche_dunkel));
    		mImageCarLeftToRightList.add(getBitmap(R.drawable.porsche_gelb));
    		mImageCarLeftToRightList.add(getBitmap(R.drawable.porsche_gruen));
    		mImageCarLeftToRightList.add(getBitmap(R.drawable.porsche_gruen2));
    		mImageCarLeftToRightList.add(getBitmap(R.drawable.porsche_orange));
    		mImageCarLeftToRightList.add(getBitmap(R.drawable.porsche_rot));
    		mImageCarLeftToRightList.add(getBitmap(R.drawable.porsche_schwarz));
    		mImageCarLeftToRightList.add(getBitmap(R.drawable.volvo_black));
    		mImageCarLeftToRightList.add(getBitmap(R.drawable.volvo_blue));
    		mImageCarLeftToRightList.add(getBitmap(R.drawable.volvo_gelb));
    		mImageCarLeftToRightList.add(getBitmap(R.drawable.volvo_gruen));
    		mImageCarLeftToRightList.add(getBitmap(R.drawable.volvo_rot));
    		mImageCarLeftToRightList.add(getBitmap(R.drawable.volvo_senf));
    		
    		mImageCarRightToLeftList = new LinkedList<Bitmap>();
    		mImageCarRightToLeftList.add(getBitmap(R.drawable.bettle_blau_l));
    		mImageCarRightToLeftList.add(getBitmap(R.drawable.bettle_blau2_l));
    		mImageCarRightToLeftList.add(getBitmap(R.drawable.bettle_blau3_l));
    		mImageCarRightToLeftList.add(getBitmap(R.drawable.bettle_gelb_l));
    		mImageCarRightToLeftList.add(getBitmap(R.drawable.bettle_gold_l));
    		mImageCarRightToLeftList.add(getBitmap(R.drawable.bettle_gruen_l));
    		mImageCarRightToLeftList.add(getBitmap(R.drawable.bettle_gruen2_l));
    		mImageCarRightToLeftList.add(getBitmap(R.drawable.bettle_rot_l));
    		mImageCarRightToLeftList.add(getBitmap(R.drawable.bettle_rot_2_l));
    		mImageCarRightToLeftList.add(getBitmap(R.drawable.bettle_schwarz_l));
    		mImageCarRightToLeftList.add(getBitmap(R.drawable.bettle_schwarz_2_l));
    		mImageCarRightToLeftList.add(getBitmap(R.drawable.bettle_violett_l));
    		mImageCarRightToLeftList.add(getBitmap(R.drawable.gelaende_gruen_l));
    		mImageCarRightToLeftList.add(getBitmap(R.drawable.gelaende_schwarz_l));
    		mImageCarRightToLeftList.add(getBitmap(R.drawable.lkw_blue_l));
    		mImageCarRightToLeftList.add(getBitmap(R.drawable.lkw_blue2_l));
    		mImageCarRightToLeftList.add(getBitmap(R.drawable.lkw_dark_l));
    		mImageCarRightToLeftList.add(getBitmap(R.drawable.lkw_senf_l));
    		mImageCarRightToLeftList.add(getBitmap(R.drawable.lkw_white_l));
    		mImageCarRightToLeftList.add(getBitmap(R.drawable.porsche_blau_l));
    		mImageCarRightToLeftList.add(getBitmap(R.drawable.porsche_dunkel_l));
    		mImageCarRightToLeftList.add(getBitmap(R.drawable.porsche_gelb_l));
    		mImageCarRightToLeftList.add(getBitmap(R.drawable.porsche_gruen_l));
    		mImageCarRightToLeftList.add(getBitmap(R.drawable.porsche_gruen2_l));
    		mImageCarRightToLeftList.add(getBitmap(R.drawable.porsche_orange_l));
    		mImageCarRightToLeftList.add(getBitmap(R.drawable.porsche_rot_l));
    		mImageCarRightToLeftList.add(getBitmap(R.drawable.porsche_schwarz_l));
    		mImageCarRightToLeftList.add(getBitmap(R.drawable.volvo_black_l));
    		mImageCarRightToLeftList.add(getBitmap(R.drawable.volvo_blue_l));
    		mImageCarRightToLeftList.add(getBitmap(R.drawable.volvo_gelb_l));
    		mImageCarRightToLeftList.add(getBitmap(R.drawable.volvo_gruen_l));
    		mImageCarRightToLeftList.add(getBitmap(R.drawable.volvo_rot_l));
    		mImageCarRightToLeftList.add(getBitmap(R.drawable.volvo_senf_l));
    		
    		mRectFCar = new LinkedList<RectF>();
    		for( Bitmap b : mImageCarLeftToRightList )
    		{
    			mRectFCar.add( new RectF(0,0, b.getWidth(), b.getHeight()));
    		}
    		
            mTargetImage =  GameResources.this.getBitmap(R.drawable.target);
            mRectFTarget = new RectF(0,0, mTargetImage.getWidth(), mTargetImage.getHeight());
            
    		// Six frames, mm2 mm1 mm2 mm3 mm4 mm3, so the loop swings back and forth. At 0.090 per
    		// frame, one full cycle takes at least 0.54 in dt units.
    		LinkedList<Bitmap> list = new LinkedList<Bitmap>();
    		list.add(getBitmap(R.drawable.mm2));
    		list.add(getBitmap(R.drawable.mm1));
    		list.add(getBitmap(R.drawable.mm2));
    		list.add(getBitmap(R.drawable.mm3));
    		list.add(getBitmap(R.drawable.mm4));
    		list.add(getBitmap(R.drawable.mm3));
    		setManImageSecuence(new ImageSecuence(list, TIME_INTERVAL_MAN ));
    		
    		// A two-frame loop that alternates every 0.400.
    		LinkedList<Bitmap> list2 = new LinkedList<Bitmap>();
    		list2.add(getBitmap(R.drawable.mm2));
    		list2.add(getBitmap(R.drawable.mm3));
    		mManImageSecuenceWalking = new ImageSecuence(list2, TIME_INTERVAL_MAN_2 );
    		
    		// Alternates the collision image with a second frame every 0.300.
    		LinkedList<Bitmap> list3 = new LinkedList<Bitmap>();
    		list3.add(getBitmap(R.drawable.collision));
    		list3.add(getBitmap(R.drawable.trans_60x60));
    		mCrashSecuence = new ImageSecuence(list3, TIME_INTERVAL_CRASH);
    		
    		mImageMan = getBitmap(R.drawable.stehen);
    		mRectFImageMan = new RectF(0,0,mImageMan.getWidth(),mImageMan.getHeight());
    		
    		setImageBottle(getBitmap(R.drawable.bottle));
    		mRectFImageBottle = new RectF(0,0,mImageBottle.getWidth(),mImageBottle.getHeight());
    		
    		// Set last, so no reader sees true while any field assigned above is still null.
    		GameResources.this.SetGameResourceReady(true);
    	}
    }
	
    //-----------------------------------------------------------------------------------------------------------------------
	public void BitmapRecycle()
	{
   		// Needs the loader to have finished, because every list and bitmap here is dereferenced
   		// directly. After this call, none of these bitmaps can be drawn.
   		mBackgroundImage.recycle();
   		
   		for( Bitmap b : mImageCarLeftToRightList )
   		{
   			b.recycle();
   		}
		for( Bitmap b : mImageCarRightToLeftList )
		{
			b.recycle();
		}
		
		mTargetImage.recycle();
		for( Bitmap b : mBitmapList )
		{
			b.recycle();
		}
		mManImageSecuence.BitmapRecycle();
		mManImageSecuenceWalking.BitmapRecycle();
		mCrashSecuence.BitmapRecycle();
		mImageMan.recycle();
		
		mImageBottle.recycle();
		
		mImageFootprint.recycle();
		
	}
	
    //-----------------------------------------------------------------------------------------------------------------------
	public void newSurfaceSize(int width, int height)
	{
		System.gc();
		
		// Derives the factors from the stored background size to the new surface. For example, a
		// 480x800 background and a 960x1600 surface give sx = sy = 2, so a 40x40 rect becomes
		// 80x80. The new size is stored next, so a later call with 480x800 gives 0.5 and restores
		// 40x40.
		double sx = (double)(width) / (double)mBackgroundImageWidth;
		double sy = (double)(height) / (double)mBackgroundImageHeight;
		
		mBackgroundImageWidth  = width;
		mBackgroundImageHeight = height;
		
		// Every rect is scaled from its current size, the same way as ImageSecuence.Resize.
		for( RectF r : this.mRectFBitmapList )
		{
			r.set( new RectF(0,0, (float)(r.width()*sx), (float)(r.height()*sy)));
		}
		for( RectF r : this.mRectFCar )
		{
			float w = r.width();
			float h = r.height();

			r.set(0, 0, (float)(w*sx), (float)(h*sy));
		}
		
		mRectFTarget.set(0,0, (float)(mRectFTarget.width()*sx), (float)(mRectFTarget.height()*sy));
		
		// The frame sequences apply the same compounding scale to their own rects.
		mManImageSecuence.Resize(sx,sy);
		mManImageSecuenceWalking.Resize(sx,sy);
		mCrashSecuence.Resize(sx,sy);
		
		mRectFImageMan.set(0,0,(float)(mRectFImageMan.width()*sx),(float)(mRectFImageMan.height()*sy));
		
		mRectFImageBottle.set(0,0,(float)(mRectFImageBottle.width()*sx),(float)(mRectFImageBottle.height()*sy));
		mRectFFootprint.set(0,0,(float)(mRectFFootprint.width()*sx),(float)(mRectFFootprint.height()*sy));
		
		// The canvas size and the stored background size now both equal the surface size.
		this.setCanvasHeight(height);
		this.setCanvasWidth(width);
		
		System.gc();
	}
	
    //-----------------------------------------------------------------------------------------------------------------------
	private Bitmap createScaledBitmap(int resource, double scaleWidth, double scaleHeight)
	{
		Resources res = mContext.getResources();
		Bitmap tmp    = BitmapFactory.decodeResource(res, resource);
		Bitmap bitmap = BitmapFactory.decodeResource(res, resource);
		bitmap = Bitmap.createScaledBitmap(bitmap, (int)(tmp.getWidth()*scaleWidth), (int)(tmp.getHeight()*scaleHeight), true);
		
		return bitmap;
	}
	
		
    //-----------------------------------------------------------------------------------------------------------------------
	public void setCanvasHeight(int CanvasHeight) {
		mCanvasHeight = CanvasHeight;
	}
    //-----------------------------------------------------------------------------------------------------------------------
	public int getCanvasHeight() {
		return mCanvasHeight;
	}
    //-----------------------------------------------------------------------------------------------------------------------
	public void setCanvasWidth(int CanvasWidth) {
		mCanvasWidth = CanvasWidth;
	}
    //-----------------------------------------------------------------------------------------------------------------------
	public int getCanvasWidth() {
		return mCanvasWidth;
	}
    //-----------------------------------------------------------------------------------------------------------------------
	public void setImageBottle(Bitmap ImageBottle) {
		mImageBottle = ImageBottle;
	}
    //-----------------------------------------------------------------------------------------------------------------------
	public Bitmap getImageBottle() {
		return mImageBottle;
	}
    //-----------------------------------------------------------------------------------------------------------------------
	public int getImageCarListSize()
	{
		// The number of car variants, which is also a valid bound for the right-to-left list
		// because both lists are filled with 33 entries.
		return mImageCarLeftToRightList.size();
	}
    //-----------------------------------------------------------------------------------------------------------------------
	public void setManImageSecuence(ImageSecuence ManImageSecuence) {
		mManImageSecuence = ManImageSecuence;
	}
    //-----------------------------------------------------------------------------------------------------------------------
	public ImageSecuence getManImageSecuence() {
		return mManImageSecuence;
	}
}
