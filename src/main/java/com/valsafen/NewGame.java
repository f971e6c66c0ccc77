/*
 * Game-mode menu that starts the street-crossing game in normal or timed mode, or first opens a
 * custom-game picker. Each start passes the same extras: level, lives, score, difficulty and mode.
 * If a game returns RESULT_OK with win false, its score and mode go on to the game-over screen. If
 * the picker returns RESULT_OK, its level, difficulty and mode start a game under the same request
 * code, so that game gets the same game-over handling.
 */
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

public class	NewGame extends Activity {
	
	/*********************************************************************/
	public static final int MODE_NORMAL = 1;
	/**
	 * Mode values are public because other screens compare against them; CUSTOM_GAME also serves
	 * here as the request code for the custom picker.
	 */
	public static final int MODE_TIMED = 2;
	public static final int CUSTOM_GAME = 3;
	
	/**
	 * NORMAL_GAME tags every game start, whether normal, timed or custom, so all game results land
	 * in one branch.
	 */
	private static final int NORMAL_GAME = 1;
	private static final int GAME_OVER = 2;

	/*********************************************************************/
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
        setContentView(R.layout.newgame);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
		getWindow().setFormat(PixelFormat.RGBA_8888);         

		Typeface	agencyFB = Typeface.createFromAsset(getAssets(),"fonts/agency_fb_bold.ttf");
		
		Button	b_NormalGame = (Button) findViewById(R.id.b_NormalGame);
		b_NormalGame.setTypeface(agencyFB);
		
		Button 	b_TimedGame = (Button) findViewById(R.id.b_TimedGame);
		b_TimedGame.setTypeface(agencyFB);
		
		Button 	b_CustomGame = (Button) findViewById(R.id.b_CustomGame);
		b_CustomGame.setTypeface(agencyFB);
		
		AdView 		adView = (AdView)this.findViewById(R.id.adView);
		AdRequest 	request = new AdRequest();
		
		request.setTesting(false);
		adView.loadAd(request);
    }
	
	/*********************************************************************/
	public void 	myClickHandler(View v) {
	    
		switch(v.getId()) {
        	case R.id.b_NormalGame:
        	{
        		Intent	i = new Intent(this, CrossingTheStreet.class);

        		i.putExtra("level", "level_1");
        		i.putExtra("lives", 5);
        		i.putExtra("score", 0);
        		// The outgoing key is spelled dificultylevel, while the picker's result is read as
        		// difficultylevel below; each must match its own counterpart.
        		i.putExtra("dificultylevel", 0);
        		i.putExtra("mode", MODE_NORMAL);
        					
				startActivityForResult(i, NORMAL_GAME);
                break;
        	}
        	
        	case R.id.b_TimedGame:
        	{
	    		Intent	i = new Intent(this, CrossingTheStreet.class);

        		i.putExtra("level", "level_1");
        		i.putExtra("lives", 5);
        		i.putExtra("score", 0);
        		i.putExtra("dificultylevel", 0);
        		i.putExtra("mode", MODE_TIMED);
        			
				// Timed games use the same request code as normal ones; the mode travels in the
				// extras instead.
				startActivityForResult(i, NORMAL_GAME);
	        	
	        	break;
        	}
        	
			case R.id.b_CustomGame:
			{
				Intent 	i = new Intent(this, CustomGame.class);
				startActivityForResult(i, CUSTOM_GAME);
				break;
			}
			
        	case R.id.b_Back:
        	{
        		finish();
                break;
        	}
	    }
	}

	/*********************************************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    Bundle		bundle;
        Intent		intent;
        boolean		win;
        int			score;
        int			isMode;
        
	    switch(requestCode)
	    {
		    case NORMAL_GAME:
		    {
		    	// Any other result code, such as RESULT_CANCELED, ends here with nothing shown.
		    	if (resultCode == RESULT_OK) {
		    		bundle = data.getExtras();
		    		// getBoolean returns false for a missing key, so a result without "win" counts
		    		// as a loss.
		    		win = bundle.getBoolean("win");

		    		if (win == false) {		    			
	    				score = bundle.getInt("score");
	    				// The game reports its mode under "gamemode", which is sent on to GameOver
	    				// as "mode".
	    				isMode = bundle.getInt("gamemode");
			   			intent = new Intent(NewGame.this, GameOver.class);
				
		        		intent.putExtra("score", score);
		        		intent.putExtra("mode", isMode);			        		
		        		// GAME_OVER has no case below, so the game-over screen's result is
		        		// ignored.
		        		startActivityForResult(intent, GAME_OVER);		    			
		    		}
		    	}
		        
		        break;
		    }
		    
		    case CUSTOM_GAME:
		    {
		    	if (resultCode == RESULT_OK) {		    		
		    		int		dificulty;
		    		String	level;
		    		int		mode;
		    		
		    		bundle = data.getExtras();
		    		mode = bundle.getInt("mode");
		    		dificulty = bundle.getInt("difficultylevel");
		    		level = bundle.getString("level");
		    		
			   		intent = new Intent(NewGame.this, CrossingTheStreet.class);
			   			
		    		intent.putExtra("level", level);
		    		// A custom game starts fresh with 5 lives and score 0; only level and
		    		// difficulty come from the picker.
		    		intent.putExtra("lives", 5);
		    		intent.putExtra("score", 0);
		    		intent.putExtra("dificultylevel", dificulty);
		    			
		    		// A mode other than normal or timed adds no "mode" extra to the game intent.
		    		if (mode == NewGame.MODE_NORMAL) {
		    	        intent.putExtra("mode", NewGame.MODE_NORMAL);
		        		
		    		} else if (mode == NewGame.MODE_TIMED) {
		        		
		    			intent.putExtra("mode", NewGame.MODE_TIMED);
		    		}

		    		startActivityForResult(intent, NORMAL_GAME);

		    	}
		    	
		    	break;
		    }
	    }
	}
}
