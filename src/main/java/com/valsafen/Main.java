/*
 * Entry screen. It shows a full-screen layout with the bundled font on its three main buttons and
 * loads a banner ad and HeyzapLib. Button taps in myClickHandler lead to the new game, settings
 * and scores screens, an external web page, or a HeyzapLib check-in. The hardware volume keys are
 * tied to the music stream. All five AdListener callbacks are empty.
 */
package com.valsafen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.heyzap.sdk.HeyzapLib;

public class	Main extends Activity implements AdListener {
	
	private static final int NEW_GAME = 1;

	// ** Called when the activity is first created. ** //
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.main);
        
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
		getWindow().setFormat(PixelFormat.RGBA_8888);         
		
		Typeface	agencyFB = Typeface.createFromAsset(getAssets(),"fonts/agency_fb_bold.ttf");

		Button	b_NewGame = (Button) findViewById(R.id.b_NewGame);
		b_NewGame.setTypeface(agencyFB);
		
		Button 	b_Score = (Button) findViewById(R.id.b_Score);
		b_Score.setTypeface(agencyFB);
		
		Button 	b_Settings = (Button) findViewById(R.id.b_Settings);
		b_Settings.setTypeface(agencyFB);   
		
		AdView 		adView = (AdView)this.findViewById(R.id.adView);
		AdRequest 	request = new AdRequest();
		
		// setTesting(false) asks for live ads instead of test ads.
		request.setTesting(false);
		adView.loadAd(request);
		HeyzapLib.load(this, false);
    }

	public void 	myClickHandler(View v)	 {	    
	    // Views whose id matches no case are ignored.
	    switch(v.getId())
	    {
        	case R.id.b_NewGame:
        	{
        		// NewGame lets the player pick a mode and starts play itself.
        		Intent i = new Intent(this, NewGame.class);
        		startActivityForResult(i, NEW_GAME);
                break;
        	}
        	case R.id.b_Settings:
        	{
        		Intent i = new Intent(this, Settings.class);
        		// Settings is started with the same set of extras that NewGame passes to a game,
        		// here naming a settings level with 5 lives, score 0, difficulty 0 and normal
        		// mode.
        		i.putExtra("level", "settings_level");
        		i.putExtra("lives", 5);
        		i.putExtra("score", 0);
        		i.putExtra("dificultylevel", 0);
        		i.putExtra("mode", NewGame.MODE_NORMAL);
        		
        		startActivity(i);
                break;
        	}
        	case R.id.b_Score:
        	{	        		
        		Intent 	i = new Intent(this, Scores.class);      		
        		startActivity(i);
                break;
        	}
        	case R.id.b_twitter:
        	{
        		String	sURL = "http://twitter.com/ExampleGameStudio";
        		// ACTION_VIEW with a web URI hands the page to whichever app handles links.
        		Intent	intentTwitter = new Intent(Intent.ACTION_VIEW);
        		
        		intentTwitter.setData(Uri.parse(sURL));
                startActivity(intentTwitter);
                break;
        	}
        	case R.id.b_Heyzap:
        	{
        		// The check-in goes through HeyzapLib, which onCreate loads, and uses a fixed
        		// message.
        		HeyzapLib.checkin(this, "I just checked in to Late for my Date!! Try it out!");
        		
        		break;
        	}
	    }
	}
	
	@Override
	public void onDismissScreen(Ad arg0) {
		
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode arg1) {
		
	}

	@Override
	public void onLeaveApplication(Ad arg0) {
		
	}

	@Override
	public void onPresentScreen(Ad arg0) {
		
	}

	@Override
	public void onReceiveAd(Ad ad) {
		
	}
}
