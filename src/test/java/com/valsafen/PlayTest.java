/*
 * Plays whole games under Robolectric with their real game threads: the NewGame and CustomGame
 * menus, walking with the virtual pad or by scroll, crashes, the time limit and the pause dialog.
 * play starts CrossingTheStreet from an intent, shows its surface and waits until the thread's
 * Level is running. After that, touch events go to the view, and waitFor polls the Level's fields
 * as the game thread changes them. mController holds the running game so tearDown can stop it
 * after each test. One test calls tearDown itself between two games.
 */
package com.valsafen;

import static com.valsafen.ShadowGameSurfaceView.showSurface;
import static com.valsafen.ShadowGameSurfaceView.touch;
import static com.valsafen.ShadowGameSurfaceView.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The new game menu, custom games, playing a level, crashes, game over and pause. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameSurfaceView.class)
public class PlayTest {

	/**
	 * The game being played, or null in tests that never call play.
	 */
	private ActivityController<CrossingTheStreet> mController;
	private CrossingTheStreetView mView;

	@After
	public void tearDown() {
		// Tests that only use the menus leave it null, so there is nothing to stop.
		if (mController != null)
			mController.pause().stop().destroy();
	}

	/** Starts the game as its caller does and waits until the level runs. */
	private CrossingTheStreetView.CrossingTheStreetThread play(Intent intent) {
		mController = Robolectric.buildActivity(CrossingTheStreet.class, intent).setup();
		mView = (CrossingTheStreetView) mController.get().findViewById(R.id.crossingthestreet);
		showSurface(mView);
		final CrossingTheStreetView.CrossingTheStreetThread thread = mView.getThread();
		// Waits for STATE_RUNNING, not just for a Level to exist, so touches are never sent while
		// the level loads.
		waitFor("the level", 10000, () -> thread.mLevel != null && thread.mLevel.mMode == Level.STATE_RUNNING);
		return thread;
	}

	private static boolean looping(Object gameLoop) {
		// The thread field is cast to Thread. A paused game's loop thread has ended, so isAlive
		// tells a running game from a paused one.
		return ((Thread) gameLoop).isAlive();
	}

	private static Intent clicked(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static Intent game(String level, int lives, int mode) {
		// Extras as the menu sends them, with score and difficulty fixed at 0.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CrossingTheStreet.class);
		i.putExtra("level", level);
		i.putExtra("lives", lives);
		i.putExtra("score", 0);
		i.putExtra("dificultylevel", 0);
		i.putExtra("mode", mode);
		return i;
	}

	/** Walks with the virtual pad up to the given height and lets go. */
	private void walkUpTo(final Level level, final double y) {
		// Pressing at 160,300 places the pad, and moving 80 up pushes the knob straight up.
		touch(mView, MotionEvent.ACTION_DOWN, 160, 300);
		touch(mView, MotionEvent.ACTION_MOVE, 160, 220);
		// The wait also ends when the level leaves STATE_RUNNING, so a crash before reaching y
		// does not hold the test for 10 seconds.
		waitFor("the man at " + y, 10000, () -> level.mMan.getY() <= y || level.mMode != Level.STATE_RUNNING);
		touch(mView, MotionEvent.ACTION_UP, 160, 220);
	}

	@Test
	public void newGameMenuStartsGamesAndSendsLostOnesToGameOver() {
		NewGame menu = Robolectric.buildActivity(NewGame.class).setup().get();
		Intent normal = clicked(menu, R.id.b_NormalGame);
		assertEquals(CrossingTheStreet.class.getName(), normal.getComponent().getClassName());
		// A normal game starts at level_1 with 5 lives, score 0 and difficulty 0.
		assertEquals("level_1", normal.getStringExtra("level"));
		assertEquals(5, normal.getIntExtra("lives", 0));
		assertEquals(0, normal.getIntExtra("score", -1));
		assertEquals(0, normal.getIntExtra("dificultylevel", -1));
		assertEquals(NewGame.MODE_NORMAL, normal.getIntExtra("mode", 0));
		assertEquals(NewGame.MODE_TIMED, clicked(menu, R.id.b_TimedGame).getIntExtra("mode", 0));
		assertEquals(CustomGame.class.getName(), clicked(menu, R.id.b_CustomGame).getComponent().getClassName());

		Intent won = new Intent().putExtra("win", true).putExtra("score", 900);
		// A won result starts nothing from the menu.
		shadowOf(menu).receiveResult(normal, Activity.RESULT_OK, won);
		assertNull(shadowOf(menu).getNextStartedActivity());
		Intent lost = new Intent().putExtra("win", false).putExtra("score", 420).putExtra("gamemode", 2);
		shadowOf(menu).receiveResult(normal, Activity.RESULT_OK, lost);
		// A lost result opens GameOver, passing the score through and carrying gamemode on as
		// mode.
		Intent gameOver = shadowOf(menu).getNextStartedActivity();
		assertEquals(GameOver.class.getName(), gameOver.getComponent().getClassName());
		assertEquals(420, gameOver.getIntExtra("score", 0));
		assertEquals(2, gameOver.getIntExtra("mode", 0));

		GameOver over = Robolectric.buildActivity(GameOver.class, gameOver).setup().get();
		assertEquals("Score: 420", ((TextView) over.findViewById(R.id.t_score)).getText().toString());
		// Back on the menu finishes it.
		menu.findViewById(R.id.b_Back).performClick();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void customGameIsBoundedAndStartsTheChosenGame() {
		NewGame menu = Robolectric.buildActivity(NewGame.class).setup().get();
		Intent custom = clicked(menu, R.id.b_CustomGame);
		CustomGame chooser = Robolectric.buildActivity(CustomGame.class, custom).setup().get();
		TextView difficulty = (TextView) chooser.findViewById(R.id.t_difficulty);
		TextView level = (TextView) chooser.findViewById(R.id.t_level);
		// Pressing down at the minimum leaves both values at 1.
		chooser.findViewById(R.id.b_difficulty_down).performClick();
		chooser.findViewById(R.id.b_level_down).performClick();
		assertEquals("Difficulty 1", difficulty.getText().toString());
		assertEquals("Level 1", level.getText().toString());
		// Twelve presses up from 1 would reach 13, but both values stop at 10.
		for (int i = 0; i < 12; i++) {
			chooser.findViewById(R.id.b_difficulty_up).performClick();
			chooser.findViewById(R.id.b_level_up).performClick();
		}
		assertEquals("Difficulty 10", difficulty.getText().toString());
		assertEquals("Level 10", level.getText().toString());
		// One step down makes the level 9.
		chooser.findViewById(R.id.b_level_down).performClick();
		((CheckBox) chooser.findViewById(R.id.cb_timed)).setChecked(true);
		chooser.findViewById(R.id.b_start_game).performClick();
		// Start returns the choice to the caller as a result; nothing is started yet.
		Intent chosen = shadowOf(chooser).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());

		shadowOf(menu).receiveResult(custom, Activity.RESULT_OK, chosen);
		Intent started = shadowOf(menu).getNextStartedActivity();
		// NewGame starts level_9 from the shown level, but the difficulty extra is 9 while the
		// screen showed 10, one less than shown. Lives stay at the usual 5.
		assertEquals("level_9", started.getStringExtra("level"));
		assertEquals(9, started.getIntExtra("dificultylevel", 0));
		assertEquals(NewGame.MODE_TIMED, started.getIntExtra("mode", 0));
		assertEquals(5, started.getIntExtra("lives", 0));

		// Back returns RESULT_CANCELED with no intent, so NewGame has nothing to start.
		CustomGame cancelled = Robolectric.buildActivity(CustomGame.class, custom).setup().get();
		cancelled.findViewById(R.id.b_back).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		assertNull(shadowOf(cancelled).getResultIntent());
	}

	@Test
	public void manWalksByPadOverBottleToTargetAndContinues() {
		final CrossingTheStreetView.CrossingTheStreetThread thread = play(game("test", 5, NewGame.MODE_NORMAL));
		final Level level = thread.mLevel;
		assertEquals(Man.CONTROL_MODE_VPAD, level.mMan.mControlMode);
		// The bottle adds 50, so 2450 becomes 2500. The wait below ends when the man walks over
		// it.
		level.mScore = 2450;
		double startY = level.mMan.getY();
		touch(mView, MotionEvent.ACTION_DOWN, 160, 300);
		touch(mView, MotionEvent.ACTION_MOVE, 160, 220);
		waitFor("the bottle", 8000, () -> level.mScore == 2500);
		// The bottle lies above the start, so reaching it means the pad moved the man up.
		assertTrue(level.mMan.getY() < startY);
		final View panel = mController.get().findViewById(R.id.ll_level_completed);
		waitFor("the target", 8000, () -> panel.getVisibility() == View.VISIBLE);
		touch(mView, MotionEvent.ACTION_UP, 160, 220);
		// Back on the panel, then Resume: the finished level stays stopped, also when focus returns
		assertTrue(mController.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		ShadowDialog.getLatestDialog().findViewById(R.id.b_resume_game).performClick();
		mView.onWindowFocusChanged(true);
		assertFalse(looping(thread.mThread));
		assertEquals(View.VISIBLE, panel.getVisibility());
		// The bonus depends on how long the walk took, so it is read from the panel; the pattern
		// requires it to be at least 1.
		String bonus = ((TextView) mController.get().findViewById(R.id.t_time_bonus)).getText().toString();
		assertTrue(bonus, bonus.matches("Time Bonus: [1-9][0-9]*"));
		int score = 2500 + Integer.parseInt(bonus.substring("Time Bonus: ".length()));

		mController.get().findViewById(R.id.b_continue).performClick();
		// Continue must load level 2 and run it.
		waitFor("level 2", 10000, () -> thread.mLevel != level && thread.mLevel.mMode == Level.STATE_RUNNING);
		assertEquals(2, thread.mLevel.mLevel);
		// Level 2 starts with 2500 plus the shown bonus. Passing 1000 and 2000 gives two extra
		// lives and moves the next threshold to 4000.
		assertEquals(score, thread.mLevel.mScore);
		assertEquals(5 + 2, thread.mLevel.mLives);
		assertEquals(4000, thread.mLevel.mNextPlusOneLive);
		// The panel hides once the next level runs.
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void manMovesByScrollAndStopsOnTap() throws InterruptedException {
		// Written before play so the new Man takes scroll control, as the next assert checks.
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0).edit()
				.putInt("CONTROLMODE", Man.CONTROL_MODE_SCROLL).commit();
		final Level level = play(game("test", 5, NewGame.MODE_NORMAL)).mLevel;
		assertEquals(Man.CONTROL_MODE_SCROLL, level.mMan.mControlMode);
		final double startY = level.mMan.getY();
		touch(mView, MotionEvent.ACTION_DOWN, 160, 400);
		touch(mView, MotionEvent.ACTION_MOVE, 160, 100);
		touch(mView, MotionEvent.ACTION_UP, 160, 100);
		// A 300 pixel drag upwards sets the goal 300 above the start, within 1.
		assertEquals(startY - 300, level.mMan.mGoalY, 1);
		waitFor("the man walking", 5000, () -> level.mMan.getY() < startY - 20);
		// A tap away from the drag stops the man before he covers half of the 300.
		touch(mView, MotionEvent.ACTION_DOWN, 100, 100);
		touch(mView, MotionEvent.ACTION_UP, 100, 100);
		waitFor("the man stopping", 5000, () -> level.mMan.getVelocityY() == 0);
		double stoppedY = level.mMan.getY();
		assertTrue(stoppedY > startY - 150);
		// After 300 ms he must still be within half a pixel of where he stopped.
		Thread.sleep(300);
		assertEquals(stoppedY, level.mMan.getY(), 0.5);
	}

	@Test
	public void crashCostsALifeAndTheLastOneEndsTheGame() {
		NewGame menu = Robolectric.buildActivity(NewGame.class).setup().get();
		Intent normal = clicked(menu, R.id.b_NormalGame);
		// With only 2 lives, the first crash leaves 1 and the second ends the game.
		normal.putExtra("lives", 2);
		final Level level = play(normal).mLevel;
		// Checks that the menu's intent started level_1, the level whose next level is level_2.
		assertEquals("level_2", level.mNextLevel);
		final double startY = level.mMan.getY();
		// 120 is the score the lost result must carry back.
		level.mScore = 120;

		// Walks up until the man's y is at most 282, then waits up to 20 seconds for a car to hit
		// him.
		walkUpTo(level, 0.6 * 470);
		waitFor("a crash", 20000, () -> level.mMode == Level.STATE_CRASH);
		// During the crash the lives still read 2; they drop at the restart, which also puts the
		// man back at his start.
		assertEquals(2, level.mLives);
		waitFor("the restart", 5000, () -> level.mMode == Level.STATE_RUNNING);
		assertEquals(1, level.mLives);
		assertEquals(startY, level.mMan.getY(), 0.5);

		walkUpTo(level, 0.6 * 470);
		final CrossingTheStreet game = mController.get();
		// With no lives left the game finishes on its own and returns win false, the score and
		// gamemode; NewGame then turns that into GameOver.
		waitFor("game over", 25000, () -> game.isFinishing());
		Intent result = shadowOf(game).getResultIntent();
		assertFalse(result.getBooleanExtra("win", true));
		assertEquals(120, result.getIntExtra("score", 0));
		assertEquals(NewGame.MODE_NORMAL, result.getIntExtra("gamemode", 0));
		shadowOf(menu).receiveResult(normal, Activity.RESULT_OK, result);
		Intent gameOver = shadowOf(menu).getNextStartedActivity();
		assertEquals(GameOver.class.getName(), gameOver.getComponent().getClassName());
		assertEquals(120, gameOver.getIntExtra("score", 0));
	}

	@Test
	public void runningOutOfTimeCrashesOnlyInTimedGames() {
		Level normal = play(game("test", 5, NewGame.MODE_NORMAL)).mLevel;
		// Setting the clock to 1 lets it run out within the 3 second wait.
		normal.mElapsedTime = 1;
		waitFor("the time running out", 3000, () -> normal.mElapsedTime == 0);
		// In normal mode the clock reaches 0 and the level keeps running.
		assertEquals(Level.STATE_RUNNING, normal.mMode);
		// Stops the first game here so the second play gets a new controller; the @After call then
		// stops the second.
		tearDown();

		Level timed = play(game("test", 5, NewGame.MODE_TIMED)).mLevel;
		timed.mElapsedTime = 1;
		// In timed mode the same countdown crashes the level.
		waitFor("the timed crash", 3000, () -> timed.mMode == Level.STATE_CRASH);
	}

	@Test
	public void backPausesWithResumeAndQuit() {
		final CrossingTheStreetView.CrossingTheStreetThread thread = play(game("test", 5, NewGame.MODE_NORMAL));
		CrossingTheStreet game = mController.get();
		// Back opens the pause dialog and ends the loop thread.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(looping(thread.mThread));
		dialog.findViewById(R.id.b_resume_game).performClick();
		assertFalse(dialog.isShowing());
		// Resume closes the dialog and starts a loop thread again.
		assertTrue(looping(thread.mThread));

		// The menu key opens the same dialog, and Quit closes it and finishes the game.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.b_quit_game).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(game.isFinishing());
	}
}
