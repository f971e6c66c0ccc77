/*
 * Bound service that plays raw resources as looping music. Each playSoundLoop call creates,
 * prepares and starts a new player and records it in a static set. stop halts, releases and
 * forgets every player in that set, and onBind returns the one binder to each client.
 */
package com.valsafen;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

public class MediaPlayerService extends Service {
	
	private static HashSet<MediaPlayer>	mpSet = new HashSet<MediaPlayer>();
	
	public final RemoteMediaPlayer.Stub mBinder = new RemoteMediaPlayer.Stub() {
		@Override
		public void playSoundLoop(int id) throws RemoteException {
			try {
				MediaPlayer mp = new MediaPlayer();
				// Builds an android.resource URI from the client's package name and the resource
				// id, using the context stored by MediaPlayerModul.
				mp.setDataSource(MediaPlayerModul.mContext, Uri.parse("android.resource://" + 
								MediaPlayerModul.mContext.getPackageName() + "/" + id));
				
				mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
				
				mp.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp_local) {
				    	mpSet.remove(mp_local);
				        mp_local.stop();
				        mp_local.release();
				    }
				});
				// prepare is synchronous and throws IOException for an unreadable source; that
				// player is then neither started nor added to the set.
				mp.prepare();
				mp.setLooping(true);
				mp.start();
				mpSet.add(mp);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void stop() throws RemoteException {
			MediaPlayer mp_local;
			
			for (Iterator<MediaPlayer> iterator = mpSet.iterator(); iterator.hasNext();) {
				mp_local = iterator.next();
			    
			    if (mp_local != null) {
					mp_local.stop();
					mp_local.release();
			    }
			}
			
			// Clearing after the loop keeps released players out of any later stop.
			mpSet.clear();
		}		
	};

	@Override
	public IBinder 	onBind(Intent arg0) {
		return mBinder;
	}
}
