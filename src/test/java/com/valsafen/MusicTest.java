/*
 * Checks that a game's music plays through MediaPlayerService and is released when the game loses
 * focus or is destroyed. serveMusic connects the app's bind for the RemoteMediaPlayer action to a
 * real service instance and registers the song so the shadow player can prepare it. players reads
 * the service's static mpSet by reflection. song waits for exactly one started, looping player of
 * SONG, and assertReleased checks that the set is empty and the player has reached END.
 */
package com.valsafen;

import static com.valsafen.ShadowGameSurfaceView.showSurface;
import static com.valsafen.ShadowGameSurfaceView.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

import java.lang.reflect.Field;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

/** A game's music, played by the bound MediaPlayerService. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameSurfaceView.class)
public class MusicTest {

	/**
	 * The raw resource URI the service must play, built from the package name and the resource id.
	 */
	static final Uri SONG = Uri.parse("android.resource://com.valsafen/" + R.raw.doing_my_best);

	/** The host's part: the real service answers the app's bind, and the song can be decoded. */
	static void serveMusic() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent("com.valsafen.RemoteMediaPlayer").setPackage("com.valsafen");
		MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
		// Robolectric binds to nothing on its own; this maps the bind intent to the real service's
		// binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, MediaPlayerService.class), service.onBind(intent));
		// ShadowMediaPlayer can only prepare a data source it has media info for: 1000 ms long,
		// with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, SONG), new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** The service's players. */
	@SuppressWarnings("unchecked")
	static Set<MediaPlayer> players() throws Exception {
		Field f = MediaPlayerService.class.getDeclaredField("mpSet");
		f.setAccessible(true);
		// mpSet is private and static, hence setAccessible and get(null).
		return (Set<MediaPlayer>) f.get(null);
	}

	/** Waits for the one looping song and returns its player. */
	static MediaPlayer song() throws Exception {
		// Exactly one player is required, so a song started twice also fails here.
		waitFor("the song", 10000, () -> players().size() == 1);
		MediaPlayer player = players().iterator().next();
		assertEquals(SONG, shadowOf(player).getSourceUri());
		assertTrue(player.isLooping());
		assertEquals(State.STARTED, shadowOf(player).getState());
		return player;
	}

	static void assertReleased(MediaPlayer player) throws Exception {
		assertTrue(players().isEmpty());
		assertEquals(State.END, shadowOf(player).getState());
	}

	@Test
	public void gamePlaysSongUntilPausedOrLeft() throws Exception {
		serveMusic();
		ActivityController<NewGame> menu = Robolectric.buildActivity(NewGame.class).setup();
		// The game is started from the normal-game button so its intent carries the menu's own
		// extras.
		menu.get().findViewById(R.id.b_NormalGame).performClick();
		ActivityController<CrossingTheStreet> controller = Robolectric.buildActivity(CrossingTheStreet.class,
				shadowOf(menu.get()).getNextStartedActivity()).setup();
		menu.pause().stop().destroy();
		CrossingTheStreetView view = (CrossingTheStreetView) controller.get().findViewById(R.id.crossingthestreet);
		showSurface(view);
		MediaPlayer player = song();
		// Losing window focus must release the player, and regaining it must start a new one.
		view.onWindowFocusChanged(false);
		assertReleased(player);
		view.onWindowFocusChanged(true);
		player = song();
		// Destroying the game must release the second player in the same way.
		controller.pause().stop().destroy();
		assertReleased(player);
	}
}
