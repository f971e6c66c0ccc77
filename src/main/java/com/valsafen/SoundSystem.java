package com.valsafen;

import android.media.AudioManager;
import android.media.SoundPool;

import java.util.LinkedList;

/**
 * The game's sound effects on a SoundPool. Nothing plays while sound is disabled.
 */
public class SoundSystem {

	/**
	 * A sound loaded into the pool, known by its pool id.
	 */
	public static class Sound {
		public int mSoundId;
	}

	private static final int MAX_STREAMS = 4;

	/**
	 * Set by the caller once its looping track has been started.
	 */
	public boolean mSoundStarted;
	private boolean mSoundEnabled;
	private SoundPool mSoundPool;
	private LinkedList<Integer> mStreams;

	public SoundSystem() {
		mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
		mStreams = new LinkedList<Integer>();
	}

	public synchronized void setSoundEnabled(boolean enabled) {
		mSoundEnabled = enabled;
	}

	/**
	 * Plays the sound once, or until stopAll when loop is set; the higher priority wins a stream.
	 */
	public synchronized void play(Sound sound, boolean loop, int priority) {
		if (!mSoundEnabled || sound == null)
			return;
		int stream = mSoundPool.play(sound.mSoundId, 1f, 1f, priority, loop ? -1 : 0, 1f);
		if (stream != 0)
			mStreams.add(stream);
	}

	public synchronized void stopAll() {
		for (int stream : mStreams)
			mSoundPool.stop(stream);
		mStreams.clear();
		mSoundStarted = false;
	}
}
