package com.valsafen;

/** Binder interface of MediaPlayerService: plays a raw resource looping, and stops every player. */
interface RemoteMediaPlayer {
	void playSoundLoop(int id);
	void stop();
}
