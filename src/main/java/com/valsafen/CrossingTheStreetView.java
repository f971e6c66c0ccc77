package com.valsafen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * SurfaceView that shows the game. The inner CrossingTheStreetThread holds the level state and the
 * draw loop, and the view routes surface, focus and touch events to it.
 */
public class CrossingTheStreetView extends SurfaceView implements SurfaceHolder.Callback {
	private final boolean D=true;

	/**
	 * Not a Thread itself. It wraps a myThread, and start() makes a new one each time because a
	 * Java thread can run only once.
	 */
	public class CrossingTheStreetThread {
		public static final int GAME_RESOUCES_READY=1;

		/**
		 * Gets GAME_WIN (level won: lives, score, nextlevel) and GAME_OVER (score).
		 */
		public Handler mHandler;
		public int mPendingLives;
		public int mPendingLimitDistanceValue;
		public boolean mPendingLimitDistance;
		private int mPendingControlMode;
		/**
		 * The mPending fields hold the last arguments while a retry thread sleeps. A newer call
		 * overwrites them, so the retry applies the latest values.
		 */
		public String mPendingNewLevel;
		public float mPendingDificultyFactor;
		public int mPendingMode;
		public int mPendingDificulty;
		public int mPendingNLives;
		public boolean mPendingShowLives;
		public boolean mPendingShowArrow;
		public int mPendingNextLive;
		public int mPendingScore;
		public boolean mPendingMusicEnable;
		public Level mLevel;
		public GameResources mGameResources;

		private long mLastTime;

		private SurfaceHolder mSurfaceHolder;
		public myThread mThread;
		private int mCanvasHeight = 1;
		private int mCanvasWidth = 1;
		public int mPendingHeight;
		public int mPendingWidth;

		private boolean mRun = false;

		private float mScale;
		private float mScaleInv;
		private Paint mPaintText;

		private GestureDetector mGestureDetector;

		private final char[] LOADING_TEXT="LOADING . . .".toCharArray();
		private final char[] chars = new char[100];
		private final StringBuilder sb = new StringBuilder(100);

		public CrossingTheStreetThread(SurfaceHolder surfaceHolder, Context context,
				Handler handler) {
			// get handles to some important objects
			mSurfaceHolder = surfaceHolder;
			mHandler     = handler;
			mContext    = context;

			Resources res=context.getResources();

			mScale=res.getDisplayMetrics().density;
			mScaleInv=1.0f/mScaleInv;

			mPaintText=new Paint(Paint.ANTI_ALIAS_FLAG);
			Typeface tf = Typeface.createFromAsset(context.getAssets(),"fonts/agency_fb_bold.ttf");

		    mPaintText.setTypeface(tf);
			mPaintText.setTextSize(22*mScale);
			mPaintText.setColor(Color.WHITE);

			mGameResources=new GameResources(context);
			GraficObject.mGameResource=mGameResources;
			
			mGestureDetector = new GestureDetector(context, new GestureListener());

			
			mCanvasHeight = res.getDisplayMetrics().heightPixels;
			mCanvasWidth   = res.getDisplayMetrics().widthPixels;
			
			mGameResources.setCanvasHeight(mCanvasHeight);
			mGameResources.setCanvasWidth(mCanvasWidth);

			
	        // create thread only; it's started in start()
			mThread = new myThread();			
			

		}
		
		public CrossingTheStreetThread(SurfaceHolder surfaceHolder, Context context,
				Handler handler,GameResources gameResources) {
			// get handles to some important objects
			mSurfaceHolder = surfaceHolder;
			mHandler     = handler;
			mContext    = context;

			mGameResources=gameResources;
			GraficObject.mGameResource=mGameResources;

			mGestureDetector = new GestureDetector(context, new GestureListener());
			
			Resources res=context.getResources();

			mScale=res.getDisplayMetrics().density;
			mScaleInv=1.0f/mScaleInv;

			mPaintText=new Paint(Paint.ANTI_ALIAS_FLAG);
			Typeface tf = Typeface.createFromAsset(context.getAssets(),"fonts/agency_fb_bold.ttf");

		    mPaintText.setTypeface(tf);
			mPaintText.setTextSize(22*mScale);
			mPaintText.setColor(Color.WHITE);

			mGestureDetector = new GestureDetector(context, new GestureListener());

			
			mCanvasHeight = res.getDisplayMetrics().heightPixels;
			mCanvasWidth   = res.getDisplayMetrics().widthPixels;
			
			mGameResources.setCanvasHeight(mCanvasHeight);
			mGameResources.setCanvasWidth(mCanvasWidth);

	        // create thread only; it's started in start()
			mThread = new myThread();			
		}
		
		/**
		 * Until GameResourcesReady(), this polls every 200 ms on a new thread, with no limit on
		 * the number of retries.
		 */
		public void SetSoundEnable(boolean enable){
			mPendingMusicEnable = enable;
			if(mGameResources.GameResourcesReady()){
				mGameResources.mMediaPlayer.setSoundEnabled(enable);
			}
			else{
				// resources not ready yet: retry later
				Thread t = new Thread() {
					public void run() {
						try {
							sleep(200);
						} catch (InterruptedException e) {
						}
						SetSoundEnable(mPendingMusicEnable);
					}
				};
				t.start();
			}
		}

		/**
		 * The retry thread calls back into this synchronized method after sleeping, so the retry
		 * waits for any SetLevel running at that moment.
		 */
		public synchronized void SetLevel(String levelId,float dificultyFactor,int lives,int score,int mode,int dificulty,int nlives,int nextLive,boolean showLives,boolean showArrow){
			if(mGameResources.GameResourcesReady()){
				// levelId is an XML resource name such as "level_3". getIdentifier returns 0 when
				// no such resource exists.
				int id=mContext.getResources().getIdentifier(levelId, "xml", mContext.getPackageName());
				mLevel = new Level(mContext, id,mGameResources,dificultyFactor,nlives,nextLive,showLives,showArrow);
				// These fields are set after construction, so the passed values win over whatever
				// Level sets itself.
				mLevel.mLives = lives;
				mLevel.mScore = score;
				mLevel.mGameMode = mode;
				mLevel.mDifficulty = dificulty;
				mLevel.mNextPlusOneLive = nextLive;
			}
			else{
				// resources not ready yet: retry later
				mPendingDificultyFactor=dificultyFactor;
				mPendingNewLevel = levelId;
				mPendingLives = lives;
				mPendingScore = score;
				mPendingMode = mode;
				mPendingDificulty = dificulty;
				mPendingNLives = nlives;
				mPendingNextLive = nextLive;
				mPendingShowLives = showLives;
				mPendingShowArrow = showArrow;
				Thread t = new Thread() {
					public void run() {
						try {
							sleep(200);
						} catch (InterruptedException e) {
						}
						// The arguments are read under the lock, so they all come from one call.
						synchronized (CrossingTheStreetThread.this) {
							SetLevel(mPendingNewLevel,mPendingDificultyFactor,mPendingLives,mPendingScore,mPendingMode,mPendingDificulty,mPendingNLives,mPendingNextLive,mPendingShowLives,mPendingShowArrow);
						}
					}
				};
				t.start();
			}
		}

		public void StopMusic(){
			if(mGameResources.GameResourcesReady()){
				mGameResources.mSoundSystem.stopAll();
				mGameResources.mMediaPlayer.stop();
			}
			else{
				// resources not ready yet: retry later
				Thread t = new Thread() {
					public void run() {
						try {
							sleep(200);
						} catch (InterruptedException e) {
						}
						StopMusic();
					}
				};
				t.start();
			}
		}

		public void Recycle(){
			if(mGameResources.GameResourcesReady()){
				if(mGameResources!=null)
					mGameResources.BitmapRecycle();
			}
			else{
				// resources not ready yet: retry later
				Thread t = new Thread() {
					public void run() {
						try {
							sleep(200);
						} catch (InterruptedException e) {
						}
						Recycle();
					}
				};
				t.start();
			}
		}

		public void SetControllMode(int mode){
			boolean done=false;
			mPendingControlMode=mode;
			// Retries until both the level and its man exist. mControlMode is still stored on the
			// level when only the man is missing.
			if(mGameResources.GameResourcesReady() && mLevel!=null){
				mLevel.mControlMode = mode;
				if (mLevel.mMan!=null){
					mLevel.mMan.mControlMode = mode;
					done=true;
				}
			}
			if (!done){
				// level or man not ready yet: retry later
				Thread t = new Thread() {
					public void run() {
						try {
							sleep(200);
						} catch (InterruptedException e) {
						}
						SetControllMode(mPendingControlMode);
					}
				};
				t.start();
			}
		}

		public void SetLimitDistance(boolean limitDistance,int limitDistanceValue){
			boolean done=false;
			mPendingLimitDistance=limitDistance;
			mPendingLimitDistanceValue=limitDistanceValue;
			if(mGameResources.GameResourcesReady() && mLevel!=null && mLevel.mMan!=null){
				mLevel.mMan.setLimitDistance(limitDistance);
				mLevel.mMan.setLimitDistanceValue(limitDistanceValue);
				done=true;
			}
			if (!done){
				// level or man not ready yet: retry later
				Thread t = new Thread() {
					public void run() {
						try {
							sleep(200);
						} catch (InterruptedException e) {
						}
						SetLimitDistance(mPendingLimitDistance,mPendingLimitDistanceValue);
					}
				};
				t.start();
			}
		}


		/**
		 * Stops any live loop before replacing it, since a thread cannot be restarted.
		 */
		public void start() {
			
			//garbage collect
			Runtime runtime = Runtime.getRuntime();
			runtime.gc();

			if (mThread != null){
				if (mThread.getState() == Thread.State.TERMINATED) {
					mThread = new myThread();
					setRunning(true);
					mThread.start();
				} 
				else {
					stop();
					setRunning(true);

					mThread = new myThread();
					mThread.start();
				}

			}
			else{
				// This branch creates a thread without starting it. It only starts the track, once
				// per SoundSystem, guarded by mSoundStarted.
				mThread = new myThread();
				setRunning(true);
				mGameResources.mSoundSystem.stopAll();
				SoundSystem soundSystem=mGameResources.mSoundSystem;
				if(!soundSystem.mSoundStarted){
					soundSystem.play(mGameResources.mTrack, true,1);
					soundSystem.mSoundStarted = true;
				}
			}
		}

		/**
		 * Blocks until the draw loop sees mRun false and exits. Interrupts are ignored and the
		 * join is retried.
		 */
		public void stop() {
			setRunning(false);
			boolean retry = true;
			while (retry) {
				try {
					mThread.join();
					retry = false;
				} catch (InterruptedException e) {
				}
			}
		}

		public GestureDetector getGestureDetector() {
			return mGestureDetector;
		}

		private class GestureListener implements GestureDetector.OnGestureListener {
			private static final float GESTURE_THRESHOLD_DP = 16.0f;
			private static final float SCROLL_THRESHOLD_DP = 0.2f;
			/**
			 * Converts dp to pixels, e.g. 16 dp at density 2 gives 32 px.
			 */
			private float mGestureThreshold = GESTURE_THRESHOLD_DP * mScale;
			/**
			 * Divided by density, so 0.2 at density 2 gives 0.1 px.
			 */
			private float mScrollThreshold = SCROLL_THRESHOLD_DP / mScale;
			private boolean mOnDown;

			@Override
			public boolean onDown(MotionEvent e) {
				// Flags the first onScroll after a touch-down, which gets onDown=true.
				mOnDown = true;
				if(mLevel!=null && mGameResources.GameResourcesReady() && mLevel.mMode == Level.STATE_RUNNING)
					Level.mVirtualPad.Activate(e.getX(),e.getY());
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
					float distanceY) {

				/*
				 * http://developer.android.com/reference/android/view/MotionEvent.
				 * html "...Movement data such as positions or amounts are
				 * generally given in pixels..."
				 */

				if (Math.abs(distanceX) >= mScrollThreshold)
					scrollX(distanceX, mOnDown);

				if (Math.abs(distanceY) >= mScrollThreshold)
					scrollY(distanceY, mOnDown);

				Level.mVirtualPad.Move(e2.getX(),e2.getY());

				// Later scrolls in the same gesture pass false.
				mOnDown = false;

				try {
					// Pauses the thread delivering touch events for 16 ms, which throttles scroll
					// handling to about one per frame.
					Thread.sleep(16);
				} catch (InterruptedException e) {
				}
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				mOnDown = false;

				try {
					Thread.sleep(16);
				} catch (InterruptedException e1) {
				}

				tap();

				return false;
			}
		}


		/**
		 * The canvas size is stored at once. Only the forwarding to the resources is retried.
		 */
		public void setSurfaceSize(int width, int height) {
			// synchronized to make sure these all change atomically
			synchronized (mSurfaceHolder) {
				mCanvasWidth=width;
				mCanvasHeight=height;
				if(mGameResources.GameResourcesReady())
					mGameResources.newSurfaceSize(width, height);
				else{
					// resources not ready yet: retry later
					mPendingWidth = width;
					mPendingHeight = height;
					Thread t = new Thread() {
						public void run() {
							try {
								sleep(200);
							} catch (InterruptedException e) {
							}
							setSurfaceSize(mPendingWidth,mPendingHeight);
						}
					};
					t.start();
				}

			}
		}

		/*
		 * Update/draw the state of the game.
		 */
		private void doDraw(Canvas canvas) {
			
			// compute elapsed time between frames (for animation control)
			long now = System.currentTimeMillis();
			// The loop sets mLastTime 100 ms ahead, so frames in that window skip the update and
			// do not advance mLastTime.
			if (mLastTime > now)	return;
			// Seconds as a double, e.g. 33 ms gives 0.033.
			double elapsed = (now - mLastTime) / 1000.0;

			if(mLevel!=null){
				mLevel.doAll(canvas,elapsed);
				// STATE_GAME_OVER ends the game. Clearing mRun lets the loop exit after this frame
				// is posted.
				if(mLevel.mMode==Level.STATE_GAME_OVER){
					mRun = false;
					Bundle b = new Bundle();
					b.putInt("score", mLevel.mScore);
					Message m = new Message();
					m.what = CrossingTheStreet.GAME_OVER;
					m.setData(b);
					mHandler.sendMessage(m);
				}
				boolean win = false;
				// Reaching the target is checked only in STATE_RUNNING, the same state in which
				// touches move the man.
				if(mLevel.mMode==Level.STATE_RUNNING){
					win = mLevel.mTarget.checkCollision(mLevel.mMan);
				}
				if(win){
					mRun = false;
					Bundle b = new Bundle();
					b.putInt("lives", mLevel.mLives);
					b.putInt("score", mLevel.mScore);
					b.putString("nextlevel", mLevel.mNextLevel);
					Message m = new Message();
					m.what = CrossingTheStreet.GAME_WIN;
					m.setData(b);
					mHandler.sendMessage(m);
				}
			}
			mLastTime = now;
		}

		public void scrollX(float distanceX, boolean onDown) {
			if(mLevel!=null && mGameResources.GameResourcesReady() && mLevel.mMode == Level.STATE_RUNNING) 
				mLevel.mMan.scrollX(distanceX, onDown);
		}

		public void scrollY(float distanceY, boolean onDown) {
			if(mLevel!=null && mGameResources.GameResourcesReady() && mLevel.mMode == Level.STATE_RUNNING) 
				mLevel.mMan.scrollY(distanceY, onDown);
		}

		public void tap() {
			if(mLevel!=null && mLevel.mMode == Level.STATE_RUNNING) 
				mLevel.mMan.tap();
		}

		public void setRunning(boolean b) {
			mRun = b;
		}
		private class myThread extends Thread {

			@Override
			public void run() {

				// Delays the first update by 100 ms (see doDraw).
				mLastTime = System.currentTimeMillis() + 100;
				while (mRun) {
					Canvas c = null;
					try {
						c = mSurfaceHolder.lockCanvas(null);
						// Holding the holder lock keeps setSurfaceSize from changing sizes
						// mid-frame.
						synchronized (mSurfaceHolder) {
							if(mGameResources.GameResourcesReady())
								doDraw(c);
							else{
								// Loading screen: clears to black and draws the text while
								// resources are still loading.
								mPaintText.setColor(Color.BLACK);
								c.drawRect(0,0,mGameResources.mCanvasWidth, mGameResources.mCanvasHeight, mPaintText);
								mPaintText.setColor(Color.WHITE);
								final char[] livesChars = chars;

								sb.setLength(0);
								sb.append(LOADING_TEXT);
								sb.append(livesChars, 0, 0);
								sb.getChars(0, sb.length(), chars, 0);
								c.drawText(chars, 0, sb.length(), 40*mScale,40*mScale, mPaintText);
							}
						}
					} finally {
						// do this in a finally so that if an exception is thrown
						// during the above, we don't leave the Surface in an
						// inconsistent state
						if (c != null) {
							mSurfaceHolder.unlockCanvasAndPost(c);
						}
					}
				}
			}
		}
		/**
		 * Called on up or cancel. It releases the virtual pad, which onDown activates in
		 * STATE_RUNNING.
		 */
		public void onUp(){//after scroll change
			if(mLevel!=null && mGameResources.GameResourcesReady() && mLevel.mMode == Level.STATE_RUNNING) 
				Level.mVirtualPad.Deactivate();
		}
	}

	/* Member (class) variables */
	/** The thread that actually draws the animation */
	private CrossingTheStreetThread mThread;
	private Context mContext;
	private boolean mSurfaceCreated;
	private static final String TAG = "Crossing the Street";
	public boolean mStart;

	/**
	 * Creates the game thread object only. The draw loop starts in surfaceCreated, or when focus
	 * returns, while mStart is set.
	 */
	public CrossingTheStreetView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext=context;

		mSurfaceCreated=false;
		// register our interest in hearing about changes to our surface
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);

		// create thread only; it's started in surfaceCreated()
		restartThread();

		setFocusable(true);
	}
	
	public void restartThread(){
		SurfaceHolder holder = getHolder();
		// This handler ignores every message, so results sent by the game thread are dropped.
		mThread = new CrossingTheStreetThread(holder, mContext, new Handler() {
			public void handleMessage(Message m) {
			}
		});
	}

	public void restartThread(GameResources gameResources){
		SurfaceHolder holder = getHolder();
		mThread = new CrossingTheStreetThread(holder, mContext, new Handler() {
			public void handleMessage(Message m) {
			}
		},gameResources);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch event pauses the UI thread for 16 ms.
		try {Thread.sleep(16);} catch (InterruptedException e) {}

		boolean retval = false;
		final int action = event.getAction();
		// ACTION_MASK strips the pointer index, so POINTER_UP matches for any finger.
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Up and cancel release the pad in onUp(); the gesture detector sees them too, so a
			// tap reaches onSingleTapUp.
			mThread.onUp();
			mThread.getGestureDetector().onTouchEvent(event);
			retval = true;
			break;
		default:
			retval = mThread.getGestureDetector().onTouchEvent(event);
			break;
		}
		return retval;
	}

	/**
	 * Get the thread rendering the game for this view.
	 * 
	 * @return the current game thread
	 */
	public CrossingTheStreetThread getThread() {
		return mThread;
	}

	/**
	 * Standard window-focus override. Notice focus lost so we can pause on focus
	 * lost. e.g. user switches to take a call.
	 */
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// On focus loss the loop is stopped and joined, so no frame draws after sound is stopped.
		if (!hasWindowFocus) {
			mThread.setRunning(false);
			boolean retry = true;
			while (retry) {
				try {
					mThread.mThread.join();
					retry = false;
				} catch (InterruptedException e) {
				}
			}
			mThread.mGameResources.mSoundSystem.stopAll();
			mThread.mGameResources.mMediaPlayer.stop();
		}
		else if(mSurfaceCreated && mStart){
			// Resumes only when a surface exists, because the loop locks its canvas, and only
			// while the game is not halted by the pause dialog or the level-completed panel.
			mThread.setRunning(true);
			mThread.start();
		}
	}

	/* Callback invoked when the surface dimensions change. */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		mThread.setSurfaceSize(width, height);
	}

	/*
	 * Callback invoked when the Surface has been created and is ready to be used.
	 */
	public void surfaceCreated(SurfaceHolder holder) {

		Canvas c = null;
		SurfaceHolder surfaceHolder=getHolder();
		try {
			// Locks and posts the canvas once without drawing anything.
			c = getHolder().lockCanvas(null);
			synchronized (surfaceHolder) {

			}
		} finally {
			// do this in a finally so that if an exception is thrown
			// during the above, we don't leave the Surface in an
			// inconsistent state
			if (c != null) {
				surfaceHolder.unlockCanvasAndPost(c);
			}
		}
		
		mThread.setRunning(true);

		// The loop starts here only when mStart is set. Otherwise it waits for start().
		if(mStart){
			mThread.setRunning(true);
			mThread.start();
		}

		mSurfaceCreated = true;

	}

	/**
	 * Callback that indicates that the surface has been destroyed. Wait for the
	 * run thread to end.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The loop must have finished before this callback returns, because the surface is gone
		// afterwards.
		mThread.setRunning(false);

		// Exceptions while stopping sound are swallowed so the join below still runs.
		try {mThread.mGameResources.mSoundSystem.stopAll();
		mThread.mGameResources.mMediaPlayer.stop();} catch (Exception e) {
		}
		
		boolean retry = true;
		while (retry) {
			try {
				mThread.mThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}

		mSurfaceCreated = false;
	}

}
