/*
 * Checks the game's fixed rules on real game objects under Robolectric: the hit boxes of cars,
 * bottle, target and walls, how the virtual pad clamps its knob, the time bonus, bonus lives and
 * what follows the last level. Level tests start CrossingTheStreet through play, show its surface
 * and wait on the game thread until a Level exists. They then set that Level's timing fields by
 * hand and call levelCompleted with a Message built by completed. Men come from manAt with a fixed
 * 20 x 20 image, so each box check below is plain arithmetic on positions.
 */
package com.valsafen;

import static com.valsafen.ShadowGameSurfaceView.showSurface;
import static com.valsafen.ShadowGameSurfaceView.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The rules the game rests on: collision boxes, the pad, the time bonus, bonus lives, the level chain. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameSurfaceView.class)
public class GameRulesTest {

	/**
	 * Application context for every object the tests build.
	 */
	private final Context mApp = RuntimeEnvironment.getApplication();

	private Man manAt(GameResources resources, double x, double y) {
		Man man = new Man(resources, mApp, x, y, new LinkedList<Obstacle>(), new LinkedList<Track>());
		// Every man is 20 x 20. Taking positions as centres, as the car comment does, a man at 115
		// spans 105..125 and meets the bottle's 95..105 at one edge, while a man at 116 misses it
		// by one.
		man.mImageWidth = 20;
		man.mImageHeight = 20;
		return man;
	}

	@Test
	public void collisionBoxes() {
		final GameResources res = new GameResources(mApp);
		// a background chosen while the first load runs is ready only with everything else
		res.setBackgroudImageName("background_level1");
		// The wait polls GameResourcesReady for up to 10 seconds before any rect is read.
		waitFor("the game resources", 10000, () -> res.GameResourcesReady());

		// car 0 is 48 x 26: driving right its front three quarters span 88..124, its rear 76..88
		Car right = new Car(res, 0, 1, 0, 100, 100, null, 0, 0);
		// The man at 130 spans 120..140 and overlaps the front 88..124 but not the rear 76..88. At
		// 70 he spans 60..80 and reaches only the rear.
		assertTrue(right.checkCollision(manAt(res, 130, 100)));
		assertFalse(right.checkCollisionBack(manAt(res, 130, 100)));
		assertFalse(right.checkCollision(manAt(res, 70, 100)));
		assertTrue(right.checkCollisionBack(manAt(res, 70, 100)));
		// At y 130 the man spans 120..140, which is below the car's 87..113, so nothing is hit.
		assertFalse(right.checkCollision(manAt(res, 130, 130)));
		// The second direction mirrors the boxes: the front faces smaller x, so a man at 70 hits
		// the front and a man at 130 hits the back.
		Car left = new Car(res, 0, 2, 0, 100, 100, null, 0, 0);
		assertTrue(left.checkCollision(manAt(res, 70, 100)));
		assertFalse(left.checkCollision(manAt(res, 130, 100)));
		assertTrue(left.checkCollisionBack(manAt(res, 130, 100)));

		// the bottle is 10 x 20, the target 40 x 40; touching edges count
		Bottle bottle = new Bottle(res, mApp, 100, 100, 50);
		assertTrue(bottle.checkCollision(manAt(res, 100, 100)));
		assertTrue(bottle.checkCollision(manAt(res, 115, 100)));
		assertFalse(bottle.checkCollision(manAt(res, 116, 100)));
		Target target = new Target(res, mApp, 100, 100);
		assertTrue(target.checkCollision(manAt(res, 100, 100)));
		// The target spans 80..120. A man at 130 starts at 120 and touches it; at 131 he starts at
		// 121 and misses.
		assertTrue(target.checkCollision(manAt(res, 130, 100)));
		assertFalse(target.checkCollision(manAt(res, 131, 100)));

		Obstacle wall = new Obstacle(50, 55, 0, 100);
		assertTrue(wall.checkCollision(manAt(res, 52, 50)));
		// This wall's left edge is at x 50: a man at 40 ends at 50 and touches it, and at 39 he
		// ends at 49.
		assertTrue(wall.checkCollision(manAt(res, 40, 50)));
		assertFalse(wall.checkCollision(manAt(res, 39, 50)));
		// A wall smaller than the man still counts when he covers it completely; here the man
		// spans 38..58 on both axes.
		assertTrue(new Obstacle(45, 50, 45, 50).checkCollision(manAt(res, 48, 48)));

		// a second surface size scales the rects from the first one
		float targetWidth = res.mRectFTarget.width();
		res.newSurfaceSize(2 * res.mBackgroundImageWidth, 2 * res.mBackgroundImageHeight);
		res.newSurfaceSize(2 * res.mBackgroundImageWidth, 2 * res.mBackgroundImageHeight);
		// Both calls pass the same doubled size. The expected factor of four, not two, fixes how
		// the second size combines with the first.
		assertEquals(4 * targetWidth, res.mRectFTarget.width(), 0.01);
	}

	@Test
	public void virtualPadClampsTheKnobToItsRim() {
		VirtualPad pad = new VirtualPad(1f);
		// Activate puts the pad's centre at 100,100 with the knob at rest, so both axes read 0.
		pad.Activate(100, 100);
		assertEquals(0f, pad.GetY(), 0f);
		// Moving 30 to the right later reads 0.5, so the rim is 60 from the centre. This move is
		// 100 away (80 across, 60 down), past the rim, so it is cut back to the unit direction
		// 0.8, 0.6.
		pad.Move(180, 160);
		assertEquals(0.8f, pad.GetX(), 1e-4f);
		assertEquals(0.6f, pad.GetY(), 1e-4f);
		pad.Move(130, 100);
		assertEquals(0.5f, pad.GetX(), 1e-4f);
		// Deactivate returns the knob to rest.
		pad.Deactivate();
		assertEquals(0f, pad.GetX(), 0f);
	}

	/**
	 * Packs lives, score and the level's mNextLevel under the Bundle keys the tests pass to
	 * levelCompleted.
	 */
	private static Message completed(Level level, int lives, int score) {
		Bundle b = new Bundle();
		b.putInt("lives", lives);
		b.putInt("score", score);
		b.putString("nextlevel", level.mNextLevel);
		Message m = new Message();
		m.setData(b);
		return m;
	}

	private ActivityController<CrossingTheStreet> play(String levelName, int difficulty) {
		// Five lives, score 0 and normal mode, with the level and difficulty chosen by the caller.
		Intent i = new Intent(mApp, CrossingTheStreet.class).putExtra("level", levelName).putExtra("lives", 5)
				.putExtra("score", 0).putExtra("dificultylevel", difficulty).putExtra("mode", NewGame.MODE_NORMAL);
		ActivityController<CrossingTheStreet> controller = Robolectric.buildActivity(CrossingTheStreet.class, i).setup();
		final CrossingTheStreetView view = (CrossingTheStreetView) controller.get().findViewById(R.id.crossingthestreet);
		showSurface(view);
		// Returns once the game thread has loaded a Level, or fails after 10 seconds.
		waitFor("the level", 10000, () -> view.getThread().mLevel != null);
		return controller;
	}

	@Test
	public void lastLevelRaisesTheDifficultyWithBonusLivesUntilTheTop() {
		ActivityController<CrossingTheStreet> controller = play("level_10", 0);
		CrossingTheStreet game = controller.get();
		final CrossingTheStreetView.CrossingTheStreetThread thread =
				((CrossingTheStreetView) game.findViewById(R.id.crossingthestreet)).getThread();
		final Level last = thread.mLevel;
		// An empty mNextLevel marks level_10 as the end of the chain.
		assertEquals("", last.mNextLevel);
		last.mExpectedTime = 6000;
		// With 6000 expected and 4000 elapsed, 2000 is left, and the screen must show a bonus of
		// 20.
		last.mElapsedTimeCounter = 4000;
		game.levelCompleted(completed(last, 3, 2500));
		assertEquals("Time Bonus: 20", ((TextView) game.findViewById(R.id.t_time_bonus)).getText().toString());
		assertEquals("Level 1-10", ((TextView) game.findViewById(R.id.t_level)).getText().toString());

		// 2520 points pass 1000 and 2000: two more lives, the next at 4000
		game.findViewById(R.id.b_continue).performClick();
		waitFor("level 1 again", 10000, () -> thread.mLevel != last);
		// After the last level the chain goes back to level 1, raises the difficulty from 0 to 2
		// and carries the score 2500 + 20 = 2520.
		assertEquals(1, thread.mLevel.mLevel);
		assertEquals(2, thread.mLevel.mDifficulty);
		assertEquals(3 + 2, thread.mLevel.mLives);
		assertEquals(2520, thread.mLevel.mScore);
		assertEquals(4000, thread.mLevel.mNextPlusOneLive);

		// One past the expected time gives a bonus of 0, not a negative one.
		thread.mLevel.mElapsedTimeCounter = thread.mLevel.mExpectedTime + 1;
		game.levelCompleted(completed(thread.mLevel, 5, 2600));
		assertEquals("Time Bonus: 0", ((TextView) game.findViewById(R.id.t_time_bonus)).getText().toString());
		controller.pause().stop().destroy();

		// At difficulty 30 the last level ends the game instead of looping. Elapsed equals
		// expected, so there is no bonus, and Continue finishes with a win that carries the
		// Message's 4 lives and 900 points.
		controller = play("level_10", 30);
		game = controller.get();
		Level top = ((CrossingTheStreetView) game.findViewById(R.id.crossingthestreet)).getThread().mLevel;
		top.mElapsedTimeCounter = top.mExpectedTime;
		game.levelCompleted(completed(top, 4, 900));
		game.findViewById(R.id.b_continue).performClick();
		assertTrue(game.isFinishing());
		Intent result = shadowOf(game).getResultIntent();
		assertTrue(result.getBooleanExtra("win", false));
		assertEquals(4, result.getIntExtra("lives", 0));
		assertEquals(900, result.getIntExtra("score", 0));
		controller.pause().stop().destroy();
	}

	@Test
	public void levelCompletedScreenShowsAndReturnsTheLevel() {
		// LevelCompleted shows the bonus and level label from its extras and, on Continue, returns
		// lives, score and next level unchanged.
		Intent i = new Intent(mApp, LevelCompleted.class).putExtra("lives", 4).putExtra("score", 1300)
				.putExtra("nextlevel", "level_3").putExtra("timebonus", 35).putExtra("level", "Level 1-2");
		LevelCompleted screen = Robolectric.buildActivity(LevelCompleted.class, i).setup().get();
		assertEquals("Time Bonus: 35", ((TextView) screen.findViewById(R.id.t_time_bonus)).getText().toString());
		assertEquals("Level 1-2", ((TextView) screen.findViewById(R.id.t_level)).getText().toString());
		screen.findViewById(R.id.b_continue).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(4, result.getIntExtra("lives", 0));
		assertEquals(1300, result.getIntExtra("score", 0));
		assertEquals("level_3", result.getStringExtra("nextlevel"));
		assertTrue(screen.isFinishing());
	}
}
