/*
 * Shows the level-completed screen and hands the player's progress back to the activity that
 * started it. onCreate reads lives, score, nextlevel, timebonus and level from the start intent,
 * sets the font on three text views and fills in the time bonus and the level name. The continue
 * button returns lives, score and nextlevel with RESULT_OK and closes the screen.
 */
package com.valsafen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class LevelCompleted extends Activity
{
	 private int mLives,mScore,mTimeBonus;
	 private String mNextLevel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    this.setContentView(R.layout.level_completed);
	    // The start intent must carry extras, because getExtras returns null without them. Missing
	    // int keys read as 0 and missing strings as null.
	    Bundle extras = getIntent().getExtras(); 
	    mLives = extras.getInt("lives");
	    mScore = extras.getInt("score");
	    mNextLevel = extras.getString("nextlevel");
	    mTimeBonus = extras.getInt("timebonus");
	    String level = extras.getString("level");
	    Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/font42.ttf");
	    
	    TextView tv = (TextView)findViewById(R.id.t_level_completed);
	    tv.setTypeface(tf);
	    tv = (TextView)findViewById(R.id.t_time_bonus);
	    tv.setTypeface(tf);
	    tv.setText("Time Bonus: "+mTimeBonus);
	    tv = (TextView)findViewById(R.id.t_level);
	    tv.setTypeface(tf);
	    tv.setText(level);
	    
	}
	
	public void myClickHandler(View target)
	{
		    // Only b_continue is handled; clicks from other views do nothing.
		    switch(target.getId())
		    {
		    case R.id.b_continue:
		    	Intent resultIntent = new Intent();
		    	resultIntent.putExtra("lives", mLives);
		    	resultIntent.putExtra("score", mScore);
		    	resultIntent.putExtra("nextlevel", mNextLevel);
		    	setResult(RESULT_OK,resultIntent);
		    	finish();
		    	break;
		    }
	
	}
}
