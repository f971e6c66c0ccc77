/*
 * Client-side handle to the music service. Binding in the constructor connects asynchronously, so
 * the service interface field is set only once onServiceConnected runs, and it is cleared on
 * disconnect. Playback starts only when sound is enabled and nothing is already playing, and stop
 * resets that flag so the next play call goes through.
 */
package com.valsafen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

public class MediaPlayerModul {
	
	public boolean 						mSoundStarted;
	private RemoteMediaPlayer			mRemoteMediaPlayer;
	private boolean						mSoundEnabled;
	/**
	 * Static, so the service reads the most recently constructed instance's context to resolve
	 * resource URIs.
	 */
	public static Context 				mContext;
	
	public MediaPlayerModul(Context context) {
		mContext = context;
		mContext.bindService(new Intent(RemoteMediaPlayer.class.getName()).setPackage(context.getPackageName()), 
										mConnection, Context.BIND_AUTO_CREATE);


	}
	
	public synchronized void playSongLoop(int songId) {
		if (!mSoundEnabled||mSoundStarted)
			return;					
		
		try {
			// Before the service connects this field is null; the resulting exception is caught
			// and mSoundStarted stays false.
			mRemoteMediaPlayer.playSoundLoop(songId);			
			
			mSoundStarted = true;
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}				 
	}
		
	public synchronized void stop() {
		try {
			this.mSoundStarted = false;
			if(mRemoteMediaPlayer != null) {
				mRemoteMediaPlayer.stop();
			}
		} catch (RemoteException e) {
		} catch (Exception e) {
			
		}
	}	
		
	public final synchronized void setSoundEnabled(boolean enable) {
		mSoundEnabled = enable;
	}

	public final boolean getSoundEnabled() {
		return mSoundEnabled;		
	}
	
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mRemoteMediaPlayer = RemoteMediaPlayer.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mRemoteMediaPlayer = null;
		}		
	};
}
