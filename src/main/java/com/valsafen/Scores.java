package com.valsafen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

/**
 * Es Activity es la que muestra un nuevo Menú con Local y GLobal Scores.
 *
 * This Activity is the one which shows a new Menu with Local And Global Scores.
 */
public class Scores extends Activity {
	// Se llama son un Bundel al crear y requiere un Layout
	// Is called with a bundle on creation and needs a layout
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView below, because Android refuses
        // window feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Ocultar la barra de estado / not showing Status Bar 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  
	    setContentView(R.layout.scores);
		// Preparar el control de sonido / prepare volume control 
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Añade transparencia para que los Fondos funcionen correctamente
		// Adding Transparency to see the Background
	    getWindow().setFormat(PixelFormat.RGBA_8888);
		// Load the fonts which are used in this Activity
		Typeface tf=Typeface.createFromAsset(this.getAssets(), "fonts/agency_fb_bold.ttf");
		// Both lookups run after setContentView, since before it findViewById finds no views and
		// setTypeface would fail on null.
		Button b = (Button) findViewById(R.id.b_local_scores);
		b.setTypeface(tf);
		Button b1 = (Button) findViewById(R.id.b_global_score);
		b1.setTypeface(tf);
		// Code for Banner Ad
		// Look up the adView
        AdView adView = (AdView)this.findViewById(R.id.adView);
        
        // Initiate a generic request to load it with an ad
        AdRequest request = new AdRequest();
        // Testing is off, so real ads are requested rather than test ads.
        request.setTesting(false);
        adView.loadAd(request);
	}
	/** Cuando pulsan botón llega hasta aquí **/
	public void myClickHandler(View target) {
		// Clicks from any other view match no case and do nothing.
		switch (target.getId()) {
			case R.id.b_local_scores:
					{
						// Es crea el intent y se instancea la CLase que se debe mostrar /  Create the intent and instance the class which should be show 
						Intent i = new Intent(this, LocalScores.class);
						// Listen to where it was called from like in scores/Pause -> to know how to act in LocalScores
						i.putExtra("mode", NewGame.MODE_NORMAL);
						i.putExtra("fromSummit", false);
						// Es muestra la Activity /  Show the Activity 
						startActivity(i);
						break;
					}
			case R.id.b_global_score: {
				Intent i = new Intent(this, GlobalScores.class);
				// Listen to where it was called from like in scores/Pause -> to know how to act in GlobalScores
				i.putExtra("mode", NewGame.MODE_NORMAL);
				i.putExtra("fromSummit", false);
				// GlobalScores gets two extras beyond the pair sent to LocalScores: page 1 and
				// LocalCanSummit false.
				i.putExtra("page", 1);
				i.putExtra("LocalCanSummit", false);
				startActivity(i);
				break;
			}
		}
	}
}
