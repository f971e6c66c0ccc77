/*
 * Loads one playfield from an XML resource and then runs it frame by frame as a small state
 * machine. The constructor walks the XML with a pull parser and scales fractional coordinates to
 * the canvas. It fills the track, bottle and obstacle lists, the target, the Markise image, the
 * arrow and the man's start point, then builds the man from those. Each frame the caller passes
 * the canvas and the elapsed seconds to doAll, which draws the scene, collects bottles, checks
 * track collisions, counts the time down and moves mMode between arrow, running, crash, game over
 * and end. mLives and mGameMode are public and not set here; with mLives left at 0, the first
 * crash leads straight to game over.
 */
package com.valsafen;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;

import com.util.TextUtil;

import java.io.IOException;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Level 
{
/**
 * Values for mMode and for the man's mMode. doAll moves between ARROW, RUNNING, CRASH, GAME_OVER
 * and END; this class never sets LOSE, PAUSE, READY, WIN or RESTART.
 */
public final static int STATE_LOSE = 1;
public final static int STATE_PAUSE = 2;
public final static int STATE_READY = 3;
public final static int STATE_RUNNING = 4;
public final static int STATE_WIN = 5;
public final static int STATE_CRASH = 6;
public final static int STATE_RESTART = 7;
public final static int STATE_GAME_OVER = 8;
public final static int STATE_END = 9; 
public final static int STATE_ARROW = 10; 

/**
 * The bar sizes are in density-independent units and are multiplied by mScale when drawn.
 * TIME_CRASH is the number of seconds the crash state lasts before a life is taken.
 */
private static final int TIME_RECT_HEIGHT = 10;
private static final int TIME_RECT_WIDTH = 100;
private static final double TIME_CRASH = 3.0;
private Context mContext;
private LivesMessage mLivesMessage;
private boolean mShowLives;
private RectF mCanvasRectF;
public LinkedList<GraficObject> mGraficObjects;
private LinkedList <Track> mTrackLinkedList;
private LinkedList <Bottle> mBottleLinkedList;
private LinkedList <Obstacle> mObstacleLinkedList;
private Arrow mArrow;
public Target mTarget;
private LinkedList <Bottle> mCollidedBottles = new LinkedList<Bottle>();
public Man mMan;
public GraficObject mMarkise;
private Paint mPaintText;
private RectF mTimeRect;
private Paint mPaintTimeRect;
private Paint mPaintTimeRectElapsed;
/**
 * All three are milliseconds. mMaxTime is the full bar, mElapsedTime is the time left and counts
 * down, and mElapsedTimeCounter adds up the time spent in the running state.
 */
public long mMaxTime;
public long mExpectedTime;
public long mElapsedTime;
public long mElapsedTimeCounter;
private GameResources mGameResources;
public int mScore;
public int mLives;
public int mNextPlusOneLive;
public int mLevel;
public int mGameMode;
public int mDifficulty;
public String mNextLevel;
/**
 * Start position in pixels, from the Man tag; restart puts the man back here.
 */
public float mManStartX,mManStartY;
private float mScale;
/**
 * Static, so each new Level replaces the pad for every user of Level.mVirtualPad.
 */
public static VirtualPad mVirtualPad;
public int mMode;
public int mControlMode;
/**
 * Running sum of per-frame rates and the frame count, used for the average fps in drawTextAndTime.
 */
private double mAdd;
private long mCounter;
private int mScoreX,mTimeX,mLivesX;
private int mScoreY,mTimeY,mLivesY;
/**
 * Seconds spent in the current crash or game-over state.
 */
private double mTimer;

private static final char[] FPS_TEXT = { 'f', 'p', 's', ':', ' ' };
private static final char[] SCORE_TEXT = { 'S', 'C', 'O', 'R', 'E', ':', ' ' };
private static final char[] LIVES_TEXT = { 'L', 'I', 'V', 'E', 'S', ':', ' ' };

/**
 * Shared by every Level. Each use clears sb with setLength(0) before building a line, then copies
 * the line into mTextBuffer so drawText can take a char range.
 */
static final char[] mTextBuffer = new char[100];
static final StringBuilder sb = new StringBuilder(100);; 

/**
 * dificultyFactor stretches the expected time and the track velocities. lives and nextPlusOneLive
 * feed only the lives message, and showArrow chooses whether play opens with the arrow.
 */
public Level (Context Context,int FileId,GameResources GameResources,float dificultyFactor,int lives,int nextPlusOneLive,boolean ShowLives,boolean showArrow)
{
	Runtime r = Runtime.getRuntime();
	r.gc();
	// Display density. Pixel sizes for text, the arrow, the time bar and the pad are multiplied by
	// it, so 18 on a density-2 screen gives 36-pixel text.
	mScale = Context.getResources().getDisplayMetrics().density;
	mCanvasRectF = new RectF();
	// Off-screen arrow at (-50,-50); an Arrow tag replaces it.
	mArrow = new Arrow(0.0, mScale,-50,-50);
	mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
	Typeface font = Typeface.createFromAsset(Context.getAssets(), "fonts/agency_fb_bold.ttf");
	mPaintText.setTypeface(font);
	mPaintText.setTextSize(18*mScale);
	mPaintText.setColor(Color.GREEN);
	mAdd = 0;
	mCounter = 0;
	mGraficObjects	= new LinkedList<GraficObject>();
	mTrackLinkedList = new LinkedList<Track>();
	mBottleLinkedList= new LinkedList<Bottle>();
	mObstacleLinkedList = new LinkedList <Obstacle>();
	mContext=Context;
	mGameResources=GameResources;
	mShowLives = ShowLives;
	mNextPlusOneLive = nextPlusOneLive;
	mLivesMessage = new LivesMessage(mScale,lives,mNextPlusOneLive,mGameResources.mCanvasWidth,mGameResources.mCanvasHeight);
    Resources res = Context.getResources();
	XmlResourceParser xmlLevel = res.getXml(FileId);
	
	// Parse errors are printed and swallowed, so the level keeps whatever tags were read before
	// the error. The finally block closes the parser in every case.
	try 
	{
		// Moves past the start of the document so the loop begins at the first real event.
		xmlLevel.next();
		int eventCode = xmlLevel.getEventType();
		// Only the Obstacle branch uses these outer variables.
		float XStart,XEnd,YStart,YEnd;
		// Iterate till end of the document  	
		while (eventCode != XmlPullParser.END_DOCUMENT)
		{	
			// Tags are matched by name and unknown names are skipped. A repeated Arrow, Target,
			// Markise or Man tag overwrites the earlier one, while Track, Bottle, GraficObject and
			// Obstacle tags accumulate.
			if(eventCode==XmlPullParser.START_TAG)
			{
				if(xmlLevel.getName().equals("Level"))
				{
					// Positions in the level file are fractions of the canvas: scorex 0.1 on an
					// 800-pixel-wide canvas puts the score at x 80.
					String backGroundImageName=xmlLevel.getAttributeValue(null, "backgroundImage");
					mGameResources.setBackgroudImageName(backGroundImageName);
					mNextLevel = xmlLevel.getAttributeValue(null, "nextlevel");
					mLevel = xmlLevel.getAttributeIntValue(null, "level", 1);
					float tempX,tempY;
					tempX = xmlLevel.getAttributeFloatValue(null, "scorex", 0.5f);
					tempY = xmlLevel.getAttributeFloatValue(null, "scorey", 0.5f);
					mScoreX =(int)(mGameResources.mCanvasWidth*tempX);
					mScoreY =(int)(mGameResources.mCanvasHeight*tempY); 
					tempX = xmlLevel.getAttributeFloatValue(null, "livesx", 0.5f);
					tempY = xmlLevel.getAttributeFloatValue(null, "livesy", 0.5f);
					mLivesX =(int)(mGameResources.mCanvasWidth*tempX);
					mLivesY =(int)(mGameResources.mCanvasHeight*tempY); 
					tempX = xmlLevel.getAttributeFloatValue(null, "timex", 0.5f);
					tempY = xmlLevel.getAttributeFloatValue(null, "timey", 0.5f);
					mTimeX =(int)(mGameResources.mCanvasWidth*tempX);
					mTimeY =(int)(mGameResources.mCanvasHeight*tempY); 
					// expectedtime is in milliseconds and defaults to 60000. With dificultyFactor
					// 0.5, 60000 becomes 90000.
					mExpectedTime = xmlLevel.getAttributeUnsignedIntValue(null, "expectedtime", 60000);
					mExpectedTime += (mExpectedTime * dificultyFactor); // scaled by the difficulty factor
				}
				if(xmlLevel.getName().equals("Track"))
				{
					int velocity =xmlLevel.getAttributeIntValue(null, "velocity", 10);
					// The compound assignment truncates back to int: velocity 10 with factor 0.25
					// gives 12.5, which is stored as 12.
					velocity += (velocity * dificultyFactor); // scaled by the difficulty factor
					int direction =xmlLevel.getAttributeIntValue(null, "direction", 1);
					float tempY=xmlLevel.getAttributeFloatValue(null, "y", 50);
					float tempXStart =xmlLevel.getAttributeFloatValue(null, "minspace", 20);
					float tempXEnd =xmlLevel.getAttributeFloatValue(null, "maxspace", 20);
					// y is scaled by height and both spacings by width, then all three are passed
					// as whole pixels.
					tempY*=mGameResources.getCanvasHeight();
					tempXStart*=mGameResources.getCanvasWidth();
					tempXEnd*=mGameResources.getCanvasWidth();

					Track neuerTrack = new Track(mGameResources,velocity,direction,mContext,(int)tempY,(int)tempXStart,(int)tempXEnd,0);
					mTrackLinkedList.add(neuerTrack);
				}
				if(xmlLevel.getName().equals("Bottle"))
				{
					float tempX=xmlLevel.getAttributeFloatValue(null, "x", 50);
					float tempY=xmlLevel.getAttributeFloatValue(null, "y", 50);
					int bottleValue = xmlLevel.getAttributeIntValue(null, "value", 10);
					tempX*=mGameResources.getCanvasWidth();
					tempY*=mGameResources.getCanvasHeight();
					Bottle neueBottle = new Bottle(mGameResources,mContext,(int)tempX,(int)tempY,bottleValue);
					mBottleLinkedList.add(neueBottle);
				}
				if(xmlLevel.getName().equals("Arrow"))
				{
					float tempX=xmlLevel.getAttributeFloatValue(null, "x", -50);
					float tempY=xmlLevel.getAttributeFloatValue(null, "y", -50);
					float ArrowTime= xmlLevel.getAttributeFloatValue(null, "time", 0);
					tempX*=mGameResources.getCanvasWidth();
					tempY*=mGameResources.getCanvasHeight();
					// The time value is passed unscaled. The arrow reporting its end is what
					// leaves STATE_ARROW in doAll.
					mArrow= new Arrow(ArrowTime,mScale,tempX,tempY);
				}
				if(xmlLevel.getName().equals("Target"))
				{
					float tempX=xmlLevel.getAttributeFloatValue(null, "x", 50);
					float tempY=xmlLevel.getAttributeFloatValue(null, "y", 50);
					tempX*=mGameResources.getCanvasWidth();
					tempY*=mGameResources.getCanvasHeight();
					mTarget = new Target(GameResources,Context,(int)tempX,(int)tempY);
				}
				
				if(xmlLevel.getName().equals("Markise"))
				{
					float tempX=xmlLevel.getAttributeFloatValue(null, "x", 50);
					float tempY=xmlLevel.getAttributeFloatValue(null, "y", 50);
					tempX*=mGameResources.getCanvasWidth();
					tempY*=mGameResources.getCanvasHeight();
					
					// png_name names an integer resource, and its value rather than its id goes to
					// GraficObject. A name that is not found gives id 0; getInteger then throws
					// Resources.NotFoundException, which the catches here do not handle.
					String pngString=xmlLevel.getAttributeValue(null, "png_name");
					
					int resID=res.getIdentifier(pngString, "integer", mContext.getPackageName());
					int pngName=res.getInteger(resID);
					
					// doAll draws mMarkise last and mTarget unconditionally, so the level file
					// needs both a Markise tag and a Target tag.
					mMarkise = new GraficObject(pngName,Context,(int)tempX,(int)tempY);
				}
				if(xmlLevel.getName().equals("GraficObject"))
				{
					float tempX=xmlLevel.getAttributeFloatValue(null, "x", 50);
					float tempY=xmlLevel.getAttributeFloatValue(null, "y", 50);
					tempX*=mGameResources.getCanvasWidth();
					tempY*=mGameResources.getCanvasHeight();
					
					String pngString=xmlLevel.getAttributeValue(null, "png_name");
					
					int resID=res.getIdentifier(pngString, "integer", mContext.getPackageName());
					int pngName=res.getInteger(resID);
					mGraficObjects.add(new GraficObject(pngName,Context,(int)tempX,(int)tempY));
				}
				
				// Both x values are scaled by width and both y values by height.
				if(xmlLevel.getName().equals("Obstacle"))
			{
				XStart=xmlLevel.getAttributeFloatValue(null, "xstart", 50);
				XEnd=xmlLevel.getAttributeFloatValue(null, "xend", 50);
				YStart=xmlLevel.getAttributeFloatValue(null, "ystart", 50);
				YEnd=xmlLevel.getAttributeFloatValue(null, "yend", 50);
				XStart*=mGameResources.getCanvasWidth();
				XEnd*=mGameResources.getCanvasWidth();
				YStart*=mGameResources.getCanvasHeight();
				YEnd*=mGameResources.getCanvasHeight();
				
				Obstacle newObstacle = new Obstacle(XStart,XEnd,YStart,YEnd);
				mObstacleLinkedList.add(newObstacle);
			}
				
				
				if(xmlLevel.getName().equals("Man"))			
			{
				float tempX=xmlLevel.getAttributeFloatValue(null, "x", 50);
				float tempY=xmlLevel.getAttributeFloatValue(null, "y", 50);
				tempX*=mGameResources.getCanvasWidth();
				tempY*=mGameResources.getCanvasHeight();
				// Only stored here; the man himself is built after parsing.
				mManStartX=tempX;
				mManStartY=tempY;
			}	
			}	
			eventCode = xmlLevel.next();
	    }	
	} 
	catch (XmlPullParserException e) 
	{
		e.printStackTrace();
	} 
	catch (IOException e) 
	{
		e.printStackTrace();
	}
	finally
	{
		xmlLevel.close();
	}
	// Created after the parse because it takes the start point and the filled obstacle and track
	// lists.
	mMan = new Man(GameResources,Context,mManStartX,mManStartY,mObstacleLinkedList,mTrackLinkedList);//put the man here cause we need to call it from restart
	mTimeRect = new RectF(0,0,0,0);
	mPaintTimeRect = new Paint(Paint.ANTI_ALIAS_FLAG);
	mPaintTimeRect.setColor(Color.CYAN);
	mPaintTimeRectElapsed = new Paint(Paint.ANTI_ALIAS_FLAG);
	// Vertical gradients across the bar's height: red to black for the background, green to black
	// for the time left. The shader coordinates are absolute and match the bar drawn at mTimeX,
	// mTimeY.
	LinearGradient shader = new LinearGradient(mTimeX, mTimeY, mTimeX, mTimeY+(TIME_RECT_HEIGHT*mScale), Color.RED, Color.BLACK, Shader.TileMode.CLAMP);                                
	mPaintTimeRect.setShader(shader);
	LinearGradient shaderElapsed = new LinearGradient(mTimeX, mTimeY, mTimeX, mTimeY+(TIME_RECT_HEIGHT*mScale), Color.GREEN, Color.BLACK, Shader.TileMode.CLAMP);                                
	mPaintTimeRectElapsed.setShader(shaderElapsed);
	mVirtualPad = new VirtualPad(mScale);                                                              
	// The bar starts full, with the time left equal to the maximum.
	mMaxTime = mExpectedTime;
	mElapsedTime = mMaxTime;
	mElapsedTimeCounter =0;
	SharedPreferences settings;
	settings = mContext.getSharedPreferences("MyPrefsFile", 0);
	// CONTROL_MODE_VPAD is the one that draws the virtual pad in doAll.
	mControlMode = settings.getInt("CONTROLMODE", Man.CONTROL_MODE_VPAD);

	r.gc();
	//start with the arrow if requested, otherwise run directly
	if(showArrow)
	mMode = STATE_ARROW;
	else
	mMode = STATE_RUNNING;
}

/**
 * Puts the man back at the start position. Score and collected bottles are kept. The time is
 * refilled only in a timed game.
 */
public void restart()
{
	// Clears velocity and acceleration, turns the man to 270 degrees (the same pose a crash sets),
	// and puts both the man's mode and the level's mode back to running.
	mMan.mX = mManStartX;
	mMan.mY= mManStartY;
	mMan.mGoalX= mManStartX;
	mMan.mGoalY= mManStartY;
	mMan.mAccelerationX= 0.0;
	mMan.mAccelerationY= 0.0;
	mMan.mAngle= 270.0;
	mMan.mVelocityX= 0.0;
	mMan.mVelocityY= 0.0;
	mMan.mMode = STATE_RUNNING;
	mMode=STATE_RUNNING;
	if(mGameMode==NewGame.MODE_TIMED)
	mElapsedTime = mExpectedTime;
}

/**
 * Draws the bitmap at its own size at the origin, whereas doAll stretches it to the canvas
 * rectangle.
 */
public void drawBarckground (Canvas canvas)
{
	canvas.drawBitmap(mGameResources.getBackgroundImage(), 0, 0, null);	
}
/*
 * this is the normal draw method, it includes the arrow at the beginning
 */
public void doAll(Canvas canvas,double deltaTime)
{
	// deltaTime is in seconds: the crash timer compares it to TIME_CRASH, and drawTextAndTime
	// multiplies it by 1000 to get milliseconds.
	boolean collision=false;
	//make sure we play loop music for this level
	MediaPlayerModul mediaPlayer=mGameResources.mMediaPlayer;
	// mSoundStarted stops the loop from being started again every frame.
	if(!mediaPlayer.mSoundStarted && mediaPlayer.getSoundEnabled())
	{
		mediaPlayer.playSongLoop(R.raw.doing_my_best);
		mediaPlayer.mSoundStarted = true;
	}
	mTarget.doDraw(canvas);
	mCanvasRectF.set(0,0,mGameResources.mCanvasWidth,mGameResources.mCanvasHeight);
	canvas.drawBitmap(mGameResources.getBackgroundImage(), null,mCanvasRectF, null);
	for(int i=0,c=mGraficObjects.size();i<c;i++)
	{
		GraficObject tmp=mGraficObjects.get(i);
		tmp.doDraw(canvas);
	}
	// A collected bottle adds its value to mScore and is removed. i and c step back so the next
	// bottle, now shifted into slot i, is not skipped. With A, B, C and B hit at i=1, C moves to
	// index 1 and i returns to 1 after the increment.
	for(int i=0,c=mBottleLinkedList.size();i<c;i++)
	{
		Bottle tmp=mBottleLinkedList.get(i);
		tmp.doDraw(canvas);
		if(tmp.checkCollision(mMan))
		{
			mScore+=tmp.getBottleValue();
			mBottleLinkedList.remove(i);
			i--;
			c--;
		}
	}
	
	// Every track drops and spawns vehicles for this deltaTime and then draws, in every state, so
	// traffic keeps moving during the arrow, a crash and game over.
	for(int i=0,c=mTrackLinkedList.size();i<c;i++)
	{
		Track tmp=mTrackLinkedList.get(i);
		tmp.DestroyVehicle();
		tmp.CreateVehicle(deltaTime);
		tmp.doDraw(canvas,deltaTime);
	}

	mTarget.doDraw(canvas);
	// Until the arrow ends, collisions and the clock are not checked.
	if(mMode == STATE_ARROW)
	{
		mArrow.Draw(canvas,deltaTime);
		if(mArrow.isEnd())
			mMode = STATE_RUNNING;
	}
	else if(mMode==STATE_RUNNING)
	{
		// Stops at the first track that hits the man.
		for(int i=0,c=mTrackLinkedList.size();i<c;i++)
		{
			Track tmp=mTrackLinkedList.get(i);
			collision=tmp.checkCollision(mMan);
			if(collision)
				break;
		}
		// Runs before the crash is applied, so the time still counts down on the collision frame.
		// It can also switch to crash itself when time runs out in a timed game.
		drawTextAndTime(canvas,deltaTime);
		if(collision)
		{
			// Vibrates for 70 ms, stops the man and starts the crash timer from 0.
			mGameResources.mVibrator.vibrate(70);
			mMan.mMode=STATE_CRASH;
			mMode=STATE_CRASH;
			mMan.mAccelerationX= 0.0;
			mMan.mAccelerationY= 0.0;
			mMan.mAngle= 270.0;
			mMan.mVelocityX= 0.0;
			mMan.mVelocityY= 0.0;
			mTimer =0;
			mVirtualPad.Deactivate();
		}
		mMan.doDraw(canvas,deltaTime);
		//only draw the pad when it is in joyStick contorl mode
		if(mControlMode==Man.CONTROL_MODE_VPAD)
		{
			mVirtualPad.Draw(canvas,deltaTime);
		}
	}
	else if(mMode == STATE_CRASH)
	{
		drawTextAndTime(canvas,deltaTime);
		mMan.doDraw(canvas,deltaTime);
		// Once TIME_CRASH seconds have passed, a life is taken. mLives 2 drops to 1 and restart
		// runs; mLives 1 drops to 0 and the game is over.
		mTimer +=deltaTime;
		
			if(mTimer >= TIME_CRASH)
			{
				mLives--;
				if(mLives>0)
					restart();
				else	
				{
					mMode = STATE_GAME_OVER;
					mTimer =0;
				}
			}
	}
	else if(mMode == STATE_GAME_OVER)
	{
		drawTextAndTime(canvas,deltaTime);
		sb.setLength(0);
		sb.append(LIVES_TEXT);
		sb.getChars(0, sb.length(), mTextBuffer, 0);
		canvas.drawText(mTextBuffer, 0, sb.length(), 300, 200, mPaintText);
		mTimer +=deltaTime;
			// mTimer counts seconds, as in the crash state.
			if(mTimer >= 4)
			{
				// No branch here handles STATE_END, so afterwards doAll only redraws the scene,
				// the traffic, the lives message and the Markise.
				mMode= STATE_END;
			}
	}
	// The lives message stops drawing by itself after its own three seconds.
	if(mShowLives)
		mLivesMessage.Draw(canvas, deltaTime);
	mMarkise.doDraw(canvas);
}


/**
 * Draws the lives and score lines, spends time only while running, and draws the time bar over its
 * full-width background.
 */
private void drawTextAndTime(Canvas canvas,double deltaTime)
{
	//first draw the lives
	int tmpInt = mLives;
	int size = TextUtil.stringSize(tmpInt);
	char[] tmpChar = mTextBuffer;
	// sb copies the digits out of mTextBuffer before getChars writes the whole line back over the
	// same buffer, so one buffer serves as both source and destination.
	TextUtil.getChars(tmpInt, size, tmpChar);
	sb.setLength(0); 
	sb.append(LIVES_TEXT);
    sb.append(tmpChar, 0, size);
    sb.getChars(0, sb.length(), mTextBuffer, 0);
	canvas.drawText(mTextBuffer, 0, sb.length(), mLivesX, mLivesY, mPaintText);
	
	//second draw the	score	
	tmpInt = mScore ;
	size = TextUtil.stringSize(tmpInt);
	tmpChar = mTextBuffer;
	TextUtil.getChars(tmpInt, size, tmpChar);
	sb.setLength(0); 
    sb.append(SCORE_TEXT);
    sb.append(tmpChar, 0, size);
    sb.getChars(0, sb.length(), mTextBuffer, 0);
    canvas.drawText(mTextBuffer, 0, sb.length(), mScoreX, mScoreY, mPaintText);
    // average fps
	mAdd+=(1.0/deltaTime);
	mCounter++;
	int fps = (int)(mAdd/mCounter);
	if(mMode == STATE_RUNNING)
	{
			// Truncated to whole milliseconds, so 0.0167 s gives 16 ms.
			long deltaMillis = (long)(1000*deltaTime);
			mElapsedTime -= deltaMillis;
			mElapsedTimeCounter += deltaMillis;
	}
	// Clamps at 0 so the bar never gets a negative width. A timeout becomes a crash only in a
	// timed game; otherwise play continues with the bar empty.
	if(mElapsedTime<=0 && mMode == STATE_RUNNING)
	{
		mElapsedTime =0;
		if(mGameMode==NewGame.MODE_TIMED)
		{
			mGameResources.mVibrator.vibrate(70);
			mMan.mMode=STATE_CRASH;
			mMode=STATE_CRASH;
			mMan.mAccelerationX= 0.0;
			mMan.mAccelerationY= 0.0;
			mMan.mAngle= 270.0;
			mMan.mVelocityX= 0.0;
			mMan.mVelocityY= 0.0;
			mTimer =0;
		}
	}
	mTimeRect.set(mTimeX, mTimeY, mTimeX +(TIME_RECT_WIDTH * mScale), (mTimeY + (TIME_RECT_HEIGHT* mScale)));
	canvas.drawRect(mTimeRect, mPaintTimeRect);
	// Width of the part still left: scale 2, mMaxTime 90000 and mElapsedTime 45000 give 200 * 0.5
	// = 100 pixels.
	size = (int)(TIME_RECT_WIDTH * mScale * mElapsedTime / mMaxTime);
	mTimeRect.set(mTimeX, mTimeY, mTimeX + size, (mTimeY + (TIME_RECT_HEIGHT* mScale)));
	canvas.drawRect(mTimeRect, mPaintTimeRectElapsed);
}





/**
 * A simpler draw with no state machine, time bar, arrow or bottle scoring. Its label shows the
 * rate of this single frame, so dt 0.02 gives fps 50, drawn at pixel (60,20).
 */
public void doDraw(Canvas canvas,double dt)
{
	mTarget.doDraw(canvas);
	for (Bottle tmp : mBottleLinkedList) 
		tmp.doDraw(canvas); 

	for (Track tmp: mTrackLinkedList) 
	{
		tmp.DestroyVehicle();
		tmp.CreateVehicle(dt);
		tmp.doDraw(canvas,dt);
	}	
	mMan.doDraw(canvas,dt);
	int fps = (int)(1.0/dt);
	int size = TextUtil.stringSize(fps);
	char[] tmp = mTextBuffer;
	TextUtil.getChars(fps, size, tmp);
	sb.setLength(0); 
	sb.append(FPS_TEXT);
    sb.append(fps);
    sb.getChars(0, sb.length(), mTextBuffer, 0);
	canvas.drawText(mTextBuffer, 0, sb.length(), 60, 20, mPaintText);
}

/**
 * Removes each bottle touching the man without adding to the score, and reports whether any track
 * hits him. Hits are collected first and removed after the loop, because removing inside a
 * for-each over a LinkedList throws ConcurrentModificationException.
 */
public boolean checkCollision()
{
	boolean collision=false;
	for (Bottle tmp : mBottleLinkedList) 
	{
		if(tmp.checkCollision(mMan))
			mCollidedBottles.add(tmp);
	}
	for (Bottle tmp : mCollidedBottles) 
		mBottleLinkedList.remove(tmp); 
	
	for (Track tmp: mTrackLinkedList) 
	{
		collision=tmp.checkCollision(mMan);
		if(collision)
			return true;
		
	}
	return false;
}

public void setAngleAcceleration(float AngleAcceleration)
{
}

/**
 * Forwards to the man, who exists once the constructor has returned.
 */
public void setAngleThreshold(double AngleThreshold)
{
	mMan.setAngleThreshold(AngleThreshold);
}

public void setDesacceleration(int Desacceleration)
{
	
	mMan.setDesacceleration(Desacceleration);
}

public Man getMan()
{
	return mMan;
}




}
