/*
 * Drives the app's activities under Robolectric to check that control-mode, distance-limit and
 * music settings reach the running game. start() clicks a menu button and builds the activity that
 * the click asked for. It then fakes the game surface through ShadowGameSurfaceView and polls
 * until the game thread has built the level's Man. Because the game thread applies settings later,
 * the tests poll Man's fields rather than asserting them at once. leave() tears the activity down
 * after each test, and the first test also calls it midway to check stored preferences in a fresh
 * game.
 */
package com.valsafen;

import static com.valsafen.ShadowGameSurfaceView.showSurface;
import static com.valsafen.ShadowGameSurfaceView.touch;
import static com.valsafen.ShadowGameSurfaceView.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import com.torvenex.HorizontalSlider;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The settings screen on the practice level, and the game that reads what it keeps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameSurfaceView.class)
public class SettingsTest {

	/**
	 * The activity under test, set by start(); null when nothing is open, so leave() knows whether
	 * there is anything to tear down.
	 */
	private ActivityController<? extends Activity> mController;

	@After
	public void leave() {
		// leave() may already have run inside a test, so the @After call must tolerate null, and
		// clearing the field stops a second destroy.
		if (mController != null)
			mController.pause().stop().destroy();
		mController = null;
	}

	/** Starts the activity the menu's button starts, shows its game view and waits for the level's man. */
	private Man start(Class<? extends Activity> menuType, int button) throws Exception {
		MusicTest.serveMusic();
		ActivityController<? extends Activity> menu = Robolectric.buildActivity(menuType).setup();
		menu.get().findViewById(button).performClick();
		// Robolectric only records the started Intent, so the next line builds that activity by
		// class name with the same Intent.
		Intent intent = shadowOf(menu.get()).getNextStartedActivity();
		mController = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		menu.pause().stop().destroy();
		final CrossingTheStreetView.CrossingTheStreetThread thread = ((CrossingTheStreetView) mController.get()
				.findViewById(R.id.crossingthestreet)).getThread();
		// Robolectric makes no surface callbacks; the game thread only starts drawing after
		// showSurface sends surfaceCreated and surfaceChanged.
		showSurface((CrossingTheStreetView) mController.get().findViewById(R.id.crossingthestreet));
		// The level and its man are made on the game thread, so this polls for up to 10 s while
		// idling the main looper.
		waitFor("the man", 10000, () -> thread.mLevel != null && thread.mLevel.mMan != null);
		return thread.mLevel.mMan;
	}

	private View view(int id) {
		return mController.get().findViewById(id);
	}

	private void selectControlMode(int position) {
		((Spinner) view(R.id.spinner_ControlMode)).setSelection(position);
		// The selection is delivered through the main looper; position 0 is the mode in which
		// cb_Distance shows, so its visibility tells that the selection took effect.
		waitFor("the selection", 2000, () -> view(R.id.cb_Distance).getVisibility() == (position == 0 ? View.VISIBLE : View.INVISIBLE));
	}

	/**
	 * The limit fields of Man are private, so they are read by reflection; getDeclaredField finds
	 * only fields declared on Man itself.
	 */
	private static Object field(Man man, String name) throws Exception {
		Field f = Man.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(man);
	}

	@Test
	public void settingsApplyToPracticeLevelAndReachTheGame() throws Exception {
		final Man man = start(Main.class, R.id.b_Settings);
		// Unchecking music must release the playing MediaPlayer, and rechecking must give a player
		// again, so music ends switched on.
		MediaPlayer song = MusicTest.song();
		view(R.id.cb_music).performClick();
		MusicTest.assertReleased(song);
		view(R.id.cb_music).performClick();
		MusicTest.song();

		selectControlMode(0);
		waitFor("scroll mode", 2000, () -> man.mControlMode == Man.CONTROL_MODE_SCROLL);
		view(R.id.cb_Distance).performClick();
		HorizontalSlider slider = (HorizontalSlider) view(R.id.hs_max_distance);
		// A touch at the middle sets progress 45, yet the man's limit becomes 55, so the screen
		// does not pass the progress through unchanged.
		touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, slider.getHeight() / 2f);
		assertEquals(45, slider.getProgress());
		waitFor("the limit", 2000, () -> (Boolean) field(man, "mLimitDistance") && (Integer) field(man, "mLimitDistanceValue") == 55);

		Button test = (Button) view(R.id.b_test);
		ViewGroup frame = (ViewGroup) test.getParent();
		// A later child index in the same parent draws on top, so the Test button stays above the
		// settings panel.
		assertTrue(frame.indexOfChild(test) > frame.indexOfChild(view(R.id.ll_settings)));
		test.performClick();
		assertEquals(View.INVISIBLE, view(R.id.ll_settings).getVisibility());
		assertEquals(mController.get().getString(R.string.Stop), test.getText().toString());
		test.performClick();
		assertEquals(View.VISIBLE, view(R.id.ll_settings).getVisibility());
		assertEquals(mController.get().getString(R.string.Test), test.getText().toString());

		// The settings activity is closed before the stored preferences are read; MUSIC must be
		// true because music was switched back on.
		leave();
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Settings.PREFS_NAME, 0);
		assertTrue(prefs.getBoolean("MUSIC", false));
		// The game started from NewGame must pick up scroll mode and the limit of 55 from the
		// stored preferences, not from the practice screen.
		final Man player = start(NewGame.class, R.id.b_NormalGame);
		assertEquals(Man.CONTROL_MODE_SCROLL, player.mControlMode);
		waitFor("the game's limit", 2000, () -> (Boolean) field(player, "mLimitDistance") && (Integer) field(player, "mLimitDistanceValue") == 55);
	}

	@Test
	public void distanceControlsShowOnlyInScrollMode() throws Exception {
		start(Main.class, R.id.b_Settings);
		// The distance row shows only in scroll mode with cb_Distance checked, and the checked
		// state survives switching modes away and back.
		assertEquals(View.INVISIBLE, view(R.id.ll_distance).getVisibility());
		selectControlMode(0);
		assertEquals(View.INVISIBLE, view(R.id.ll_distance).getVisibility());
		view(R.id.cb_Distance).performClick();
		assertEquals(View.VISIBLE, view(R.id.ll_distance).getVisibility());
		selectControlMode(1);
		assertEquals(View.INVISIBLE, view(R.id.ll_distance).getVisibility());
		selectControlMode(0);
		assertEquals(View.VISIBLE, view(R.id.ll_distance).getVisibility());
	}

	@Test
	public void sliderProgressFollowsTouchAndNeverGoesBelowZero() {
		HorizontalSlider slider = new HorizontalSlider(RuntimeEnvironment.getApplication(), null, android.R.attr.progressBarStyleHorizontal);
		slider.setMax(100);
		// Laying the slider out at 104 by 30 fixes the touch arithmetic independently of the
		// display: x 54 gives 52 with max 100.
		slider.layout(0, 0, 104, 30);
		// A one-element array lets the lambda record the last reported progress; -1 means the
		// listener has not been called.
		final int[] heard = {-1};
		slider.setOnProgressChangeListener((v, progress) -> heard[0] = progress);
		touch(slider, MotionEvent.ACTION_DOWN, 54, 15);
		assertEquals(52, slider.getProgress());
		// x -20 lies left of the slider, so progress clamps to 0 and the listener hears 0.
		touch(slider, MotionEvent.ACTION_MOVE, -20, 15);
		assertEquals(0, slider.getProgress());
		assertEquals(0, heard[0]);
	}
}
