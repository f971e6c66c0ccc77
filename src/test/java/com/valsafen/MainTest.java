/*
 * Starts Main the way the launcher does and clicks each start-screen button. For most buttons it
 * checks the intent the click started; for the check-in button it checks the toast and that the ad
 * view is visible. It then opens Scores with the intent Main started and checks that its two
 * buttons open the local and global lists in normal mode.
 */
package com.valsafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start screen and the scores menu, started as the launcher starts them. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private static Intent click(Activity activity, int id) {
		Button button = (Button) activity.findViewById(id);
		// Fails here if the layout has no view with this id.
		assertNotNull(button);
		button.performClick();
		// Returns the next activity the click started, or null when it started none.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startScreenOpensEveryScreen() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.valsafen");
		// Resolving the launch intent first checks that the manifest makes Main the launcher
		// activity.
		assertEquals(Main.class.getName(), launch.getComponent().getClassName());
		Main main = Robolectric.buildActivity(Main.class, launch).setup().get();

		Intent newGame = click(main, R.id.b_NewGame);
		assertEquals(NewGame.class.getName(), newGame.getComponent().getClassName());

		Intent settings = click(main, R.id.b_Settings);
		assertEquals(Settings.class.getName(), settings.getComponent().getClassName());
		// Settings opens with a full game setup in its extras: a settings level, 5 lives, score 0,
		// difficulty 0 and normal mode.
		assertEquals("settings_level", settings.getStringExtra("level"));
		assertEquals(5, settings.getIntExtra("lives", 0));
		assertEquals(0, settings.getIntExtra("score", -1));
		assertEquals(0, settings.getIntExtra("dificultylevel", -1));
		assertEquals(NewGame.MODE_NORMAL, settings.getIntExtra("mode", 0));

		Intent twitter = click(main, R.id.b_twitter);
		// This button opens a web page with a VIEW intent rather than one of the app's screens.
		assertEquals(Intent.ACTION_VIEW, twitter.getAction());
		assertEquals(Uri.parse("http://twitter.com/ExampleGameStudio"), twitter.getData());

		// The check-in starts nothing, so the returned intent is ignored; only the toast and the
		// ad view are checked.
		click(main, R.id.b_Heyzap);
		assertEquals("I just checked in to Late for my Date!! Try it out!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());

		Intent scores = click(main, R.id.b_Score);
		assertEquals(Scores.class.getName(), scores.getComponent().getClassName());

		Scores menu = Robolectric.buildActivity(Scores.class, scores).setup().get();
		Intent local = click(menu, R.id.b_local_scores);
		assertEquals(LocalScores.class.getName(), local.getComponent().getClassName());
		assertEquals(NewGame.MODE_NORMAL, local.getIntExtra("mode", 0));
		// Defaulting to true makes this fail if the extra is absent, not just if it is true.
		assertFalse(local.getBooleanExtra("fromSummit", true));
		Intent global = click(menu, R.id.b_global_score);
		assertEquals(GlobalScores.class.getName(), global.getComponent().getClassName());
		assertEquals(NewGame.MODE_NORMAL, global.getIntExtra("mode", 0));
		// The global list opens at page 1 in normal mode.
		assertEquals(1, global.getIntExtra("page", 0));
	}
}
