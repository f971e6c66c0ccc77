/*
 * Runs one level of a street-crossing game inside a full-screen screen with an ad banner. onCreate
 * reads the level name, lives, score, difficulty and mode from the starting Intent, adds the music
 * and distance-limit preferences, and passes them to the game view's thread. The thread reports
 * back through the MyHamdler Handler. A completed level stops the thread and shows a panel with a
 * time bonus, and its Continue button loads the next level. Game over hands the score back to the
 * caller and finishes. Back and Menu pause the thread behind a dialog.
 */
package com.valsafen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.TimerTask;

public class CrossingTheStreet extends Activity {

	private static final String TAG = "Crossing the Street";

	private final boolean mDebug = true;

	private boolean mLimitDistance;
	private boolean mMusicOn;

	/**
	 * Holds the score reported at level completion plus the time bonus; Continue uses it to grant
	 * extra lives.
	 */
	private int mScore;

	private CrossingTheStreetView mCrossingTheStreetView;
	private CrossingTheStreetView.CrossingTheStreetThread mCrossingTheStreetThread;

	public static final int TIMER = 3;

	/**
	 * Handled by MyHamdler: the activity returns the score as a lost game and finishes.
	 */
	public static final int GAME_OVER = 2;

	/**
	 * Shares the value 1 with LEVEL_COMPLETED, so a message with this code is handled as a
	 * completed level.
	 */
	public static final int GAME_WIN = 1;

	/**
	 * Scales difficulty into the factor passed to SetLevel, e.g. difficulty level 4 gives 0.15 * 4
	 * = 0.6.
	 */
	private static final float DIFFICULTY_FACTOR = 0.15f;

	private Dialog mDialog;

	private int mLives;

	private int mDifficultyLevel;

	/**
	 * Once Continue has raised mDifficultyLevel to this cap and no next level remains, the
	 * activity returns a win instead of looping again.
	 */
	private static final int MAX_DIFFICULTY_LEVEL = 30;

	/**
	 * First score threshold for a bonus life, passed to the thread for the opening level.
	 */
	private static final int START_PLUS_ONE_LIVE = 1000;

	private static final float TIME_BONUS_FACTOR = 0.01f;

	/**
	 * Set by levelCompleted from the thread's message; when it equals the empty string, Continue
	 * restarts at "level_1" one difficulty higher.
	 */
	private String mNextLevel;

	private static final int LEVEL_COMPLETED = 1;

	private int mLimitDistanceValue;

	private int mGameMode;


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The starting Intent must carry extras: they are read with no null check.
		Intent startingIntent = getIntent();
		Bundle details = startingIntent.getExtras();
		String level = details.getString("level");
		int numberoflives = details.getInt("lives");
		int score = details.getInt("score");
		mDifficultyLevel = details.getInt("dificultylevel");
		mGameMode = details.getInt("mode");

		// The no-title feature must be requested before setContentView, which follows below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.crossingthestreet);

		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest();
		adRequest.setTesting(false);
		adView.loadAd(adRequest);

		// The level-completed panel stays hidden until levelCompleted shows it.
		LinearLayout levelcompleted = (LinearLayout) findViewById(R.id.ll_level_completed);
		levelcompleted.setVisibility(View.GONE);

		Typeface face;
		face = Typeface.createFromAsset(getAssets(), "fonts/agency_fb_bold.ttf");

		TextView text = (TextView) findViewById(R.id.t_level_completed);
		text.setTypeface(face);

		text = (TextView) findViewById(R.id.t_time_bonus);
		text.setTypeface(face);
		text.setText("Time Bonus: ");

		text = (TextView) findViewById(R.id.t_level);
		text.setTypeface(face);
		text.setText(level);

		Button mNewLevel = (Button) findViewById(R.id.b_continue);
		mNewLevel.setTypeface(face);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Defaults when nothing is stored: music on, distance limit off, limit value 50.
		SharedPreferences settings = getSharedPreferences("MyPrefsFile",
				MODE_PRIVATE);

		mMusicOn = settings.getBoolean("MUSIC", true);

		mLimitDistance = settings.getBoolean("LIMIT_DISTANE", false);

		mLimitDistanceValue = settings.getInt("LIMIT_DISTANE_VALUE", 50);

		mCrossingTheStreetView = (CrossingTheStreetView) findViewById(R.id.crossingthestreet);
		mCrossingTheStreetView.mStart = true;
		mCrossingTheStreetThread = mCrossingTheStreetView.getThread();
		// The level number shown to the player is mDifficultyLevel + 1; the opening level starts
		// with zero bonus lives and the START_PLUS_ONE_LIVE threshold.
		mCrossingTheStreetThread.SetLevel(level, DIFFICULTY_FACTOR
				* mDifficultyLevel, numberoflives, score, mGameMode,
				mDifficultyLevel + 1, 0, START_PLUS_ONE_LIVE, false, true);
		// The Handler was created on the main thread, so the game thread's messages are handled
		// where views may be touched.
		mCrossingTheStreetThread.mHandler = MyHamdler;
		mCrossingTheStreetThread.SetLimitDistance(mLimitDistance,
				mLimitDistanceValue);
		mCrossingTheStreetThread.SetSoundEnable(mMusicOn);
		mCrossingTheStreetView.mStart = true;
	}

	/**
	 * Dismisses a showing dialog so it does not outlive the window, then stops the thread, its
	 * music and its resources.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (mDialog != null)
			if (mDialog.isShowing()){
				mDialog.dismiss();
			}
		if (mCrossingTheStreetThread != null) {
			mCrossingTheStreetThread.stop();
			mCrossingTheStreetThread.StopMusic();
			mCrossingTheStreetThread.Recycle();
		}
		finish();

	}

	/**
	 * While the pause dialog is still up, stops the thread again so play stays paused behind it.
	 */
	protected void onResume() {
		super.onResume();

		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mCrossingTheStreetThread.stop();
			}
		}
	}

	protected void onPause() {
		super.onPause();

	}

	public void myClickHandler(View target) {
		switch (target.getId()) {

		case R.id.b_continue:

			int plusonelivedifficulty = 0;
			boolean newlive = false;
			// Doubles the threshold until it passes the score, adding one life per doubling:
			// threshold 1000 and score 4500 give 2000, 4000, 8000, so three extra lives and a next
			// threshold of 8000.
			int givelive = mCrossingTheStreetThread.mLevel.mNextPlusOneLive;
			if (mScore >= givelive) {
				newlive = true;
				while (mScore >= givelive) {
					givelive = givelive * 2;
					plusonelivedifficulty++;
				}
			}
			// mNextLevel is only set in levelCompleted, so this path runs after a level has
			// finished.
			if (!mNextLevel.equals("")) {
				mCrossingTheStreetThread.SetLevel(mNextLevel,
						DIFFICULTY_FACTOR * mDifficultyLevel, mLives
								+ plusonelivedifficulty, mScore, mGameMode,
						mDifficultyLevel + 1, plusonelivedifficulty, givelive,
						newlive, false);
				mCrossingTheStreetThread.mHandler = MyHamdler;
				mCrossingTheStreetThread.SetLimitDistance(mLimitDistance,
						mLimitDistanceValue);
				mCrossingTheStreetThread.SetSoundEnable(mMusicOn);
				LinearLayout levelcompleted = (LinearLayout) findViewById(R.id.ll_level_completed);
				levelcompleted.setVisibility(View.GONE);
				mCrossingTheStreetThread.start();
				mCrossingTheStreetView.mStart = true;
			} else {
				// At the end of the level set, raises the difficulty and restarts from "level_1"
				// with a larger difficulty factor.
				if (mDifficultyLevel < MAX_DIFFICULTY_LEVEL) {
					mDifficultyLevel++;
					mCrossingTheStreetThread.SetLevel("level_1",
							DIFFICULTY_FACTOR * mDifficultyLevel, mLives
									+ plusonelivedifficulty, mScore, mGameMode,
							mDifficultyLevel + 1, plusonelivedifficulty,
							givelive, newlive, false);
					mCrossingTheStreetThread.mHandler = MyHamdler;
					mCrossingTheStreetThread.SetLimitDistance(mLimitDistance,
							mLimitDistanceValue);
					// Sets sound through the thread's media player rather than SetSoundEnable as
					// the other branch does.
					mCrossingTheStreetThread.mGameResources.mMediaPlayer.setSoundEnabled(mMusicOn);
					LinearLayout levelcompleted = (LinearLayout) findViewById(R.id.ll_level_completed);
					levelcompleted.setVisibility(View.GONE);
					mCrossingTheStreetThread.start();
					mCrossingTheStreetView.mStart = true;
				} else {
					// Past the cap, returns a win with the current lives and score to the caller.
					Intent intent = new Intent();
					intent.putExtra("win", true);
					intent.putExtra("lives", mLives);
					intent.putExtra("score", mScore);
					setResult(RESULT_OK, intent);
					finish();
				}
			}

			break;
		}
	}

	protected void levelCompleted(Message message) {

		Bundle messageData = message.getData();

		int timebonus = 0;
		// A bonus is paid only when the level finished faster than expected, e.g. expected 3000,
		// elapsed 1000, difficulty level 2: (3000 - 1000) * 0.01 * 3 = 60.
		if (mCrossingTheStreetThread.mLevel.mElapsedTimeCounter < mCrossingTheStreetThread.mLevel.mExpectedTime) {
			timebonus = (int) ((mCrossingTheStreetThread.mLevel.mExpectedTime - mCrossingTheStreetThread.mLevel.mElapsedTimeCounter)
					* TIME_BONUS_FACTOR * (mDifficultyLevel + 1));
		}

		// Lives and score are replaced with the thread's values, not added to the old ones.
		mLives = messageData.getInt("lives");

		mScore = messageData.getInt("score");

		mScore += timebonus;

		mNextLevel = messageData.getString("nextlevel");

		// Builds a label such as "Level 3-" followed by the thread's level value for difficulty
		// level 2.
		String level = "Level " + (mDifficultyLevel + 1) + "-"
				+ mCrossingTheStreetThread.mLevel.mLevel;

		TextView text = (TextView) findViewById(R.id.t_time_bonus);
		text.setText("Time Bonus: " + timebonus);

		text = (TextView) findViewById(R.id.t_level);
		text.setText(level);

		LayoutAnimationController controler;
		
		// The layout animation is attached before the panel becomes visible so it plays as the
		// panel appears.
		controler = AnimationUtils.loadLayoutAnimation(this,
				R.anim.listanimation);

		LinearLayout levelcompleted = (LinearLayout) CrossingTheStreet.this
				.findViewById(R.id.ll_level_completed);
		levelcompleted.setLayoutAnimation(controler);
		levelcompleted.setVisibility(View.VISIBLE);

		// Stops the thread; Continue restarts it after loading the next level.
		mCrossingTheStreetThread.stop();
		mCrossingTheStreetView.mStart = false;

	}

	/**
	 * Posts a TIMER message to MyHamdler, whose switch has no case for that code, so the message
	 * is ignored.
	 */
	class UpdatePlusOneLive extends TimerTask {

		public void run() {

			Message message = new Message();

			message.what = TIMER;

			MyHamdler.sendMessage(message);
		}

	}

	private Handler MyHamdler = new Handler() {
		public void handleMessage(Message message) {

			switch (message.what) {
		
			// The lost-game result carries the score and game mode but no lives.
			case GAME_OVER:
				Bundle messageData = message.getData();

				int score = messageData.getInt("score");

				Intent intent = new Intent();
				intent.putExtra("win", false);
				intent.putExtra("score", score);
				intent.putExtra("gamemode", mGameMode);
				setResult(RESULT_OK, intent);
				mCrossingTheStreetThread.Recycle();
				finish();
				break;

			
			case LEVEL_COMPLETED:
				levelCompleted(message);
				break;
			

			}

		}
	};

	/**
	 * Back and Menu both open the pause dialog and consume the key; other keys return false
	 * without reaching the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				|| (keyCode == KeyEvent.KEYCODE_MENU)) {
			displayNemu();
			return true;
		}
		return false;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Stops the thread before building the dialog; setCancelable(false) means only its two buttons
	 * can close it.
	 */
	private void displayNemu() {

		mCrossingTheStreetThread.stop();
		mCrossingTheStreetView.mStart = false;

		mDialog = new Dialog(this, R.style.CustomDialogTheme);
		mDialog.setContentView(R.layout.options_dialog);
		mDialog.setCancelable(false);

		// Apply font TTF
		Typeface face = Typeface.createFromAsset(getAssets(),
				"fonts/agency_fb_bold.ttf");

		Button clicker = (Button) mDialog.findViewById(R.id.b_resume_game);
		clicker.setTypeface(face);
		clicker.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A completed level stays stopped behind its panel until Continue.
				if (findViewById(R.id.ll_level_completed).getVisibility() != View.VISIBLE) {
					mCrossingTheStreetThread.start();
					mCrossingTheStreetView.mStart = true;
				}
				mDialog.dismiss();
			}
		});

		clicker = (Button) mDialog.findViewById(R.id.b_quit_game);
		clicker.setTypeface(face);
		clicker.setOnClickListener(new View.OnClickListener() {
			// No result is set here, so the caller receives RESULT_CANCELED with no data.
			public void onClick(View v) {
				mDialog.dismiss();
				mCrossingTheStreetView.mStart = true;
				finish();
			}
		});
		mDialog.show();

	}

	protected void onStart() {
		super.onStart();
	}

}
