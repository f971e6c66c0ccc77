/*
 * Shows the end-of-game screen: it reads the score and mode from the launching Intent's extras,
 * shows the score in a custom font, loads a banner ad and starts Heyzap. myClickHandler posts a
 * Heyzap check-in with the score, passes score and mode to SummitScore for a result, or closes the
 * screen. When SummitScore returns, onActivityResult closes this screen as well.
 */
package com.valsafen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.heyzap.sdk.HeyzapLib;

public class GameOver extends Activity
{
	
	private int mScore;
	private int mMode;
	private static final String TAG = "Game Over";
	private static final boolean D = true;
	/**
	 * Request code given to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int SUMMIT = 1;
	
	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 *
	 **/
	public void onCreate(Bundle savedInstanceState) 
	{
	   super.onCreate(savedInstanceState);
	   //Remove title bar
	   this.requestWindowFeature(Window.FEATURE_NO_TITLE);

	    //Remove notification bar
	   this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	                          WindowManager.LayoutParams.FLAG_FULLSCREEN);

	    //Get the bundle
	   Bundle bundle = getIntent().getExtras();
	    
	   //get the score
	   mScore = bundle.getInt("score");
	   // get the mode
	  
	   mMode = bundle.getInt("mode");
	   
	   // The launching Intent must carry extras; a missing score or mode key reads as 0.
	   // requestWindowFeature has to run before the content view is set, as done above.
	   setContentView(R.layout.game_over);
	   this.getWindow().setFormat(PixelFormat.RGBA_8888);
	 
	   
	   Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/agency_fb_bold.ttf");
	   TextView tv = (TextView) findViewById(R.id.t_gameover);
	   tv.setTypeface(tf);
	   
	   TextView tv1 = (TextView) findViewById(R.id.t_score);
	   tv1.setTypeface(tf);
	   tv1.setText("Score: " + Integer.toString(mScore));
	   
	   Button bu = (Button) findViewById(R.id.b_sumit);
	   bu.setTypeface(tf);
	   // A score of 0 or below removes the submit button from the layout, so SummitScore is only
	   // reachable with a positive score.
	   if (mScore <= 0)
		   bu.setVisibility(View.GONE);
	   Button bu1 = (Button) findViewById(R.id.b_Back);
	   bu1.setTypeface(tf);
	   
	   // Look up the AdView as a resource and load a request.
	   AdView adView = (AdView) this.findViewById(R.id.adView);
	   AdRequest reqs = new AdRequest();
	   reqs.setTesting(false);
	   adView.loadAd(reqs);
	   
	   HeyzapLib.load(this, false);
	
	}
	
	/*
	 * Main on click method: shares the score via Heyzap, opens the
	 * score submission screen, or goes back.
	 * @param v View Object the Button clicked belongs to
	 */
	
	public void myClickHandler(View v)
	{
		// Clicks from views other than these three ids do nothing.
		switch (v.getId())
		{
			case R.id.b_Heyzap:
				HeyzapLib.checkin(this, "I just scored " + mScore + " on Late for my Date!! Try it out!");
				break;
				
			case R.id.b_sumit:
				Intent i = new Intent(this, SummitScore.class);
				i.putExtra("score", mScore);
				i.putExtra("mode", mMode);
				startActivityForResult(i, SUMMIT);
				break;
				
			case R.id.b_Back:
				this.finish();
				break;
				
				
		}
	
	}

	  
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	  {
	        switch (requestCode) 
	        {
		        // Any result from SummitScore closes this screen, whatever its resultCode.
		        case SUMMIT:
		        	this.finish();
	        	default:
	        		break;
	        }
	        
	        
	  }
	  
	  
	



}
