/*
 * Lets the user choose a difficulty, a level and whether play is timed, then finishes with those
 * choices in the result Intent, or cancels. onCreate sets the starting values and fonts.
 * myClickHandler, the onClick handler for every button, changes the values one step at a time and
 * refreshes the matching label, or ends the activity.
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
import android.widget.CheckBox;
import android.widget.TextView;

public class CustomGame extends Activity {
	/**
	 * Difficulty is kept 0-based from 0 to this value, but every label shows it plus one, so the
	 * screen reads 1 to 10.
	 */
	private static final int MAX_DIFFICULTY_LEVEL = 9;
	private static final int MAX_LEVEL = 10;
	private int mDifficulty;
	private int mLevel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.custom_game);
    	getWindow().setFormat(PixelFormat.RGBA_8888);

    	Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/agency_fb_bold.ttf");
    	
    	TextView tv=(TextView) findViewById(R.id.t_custom_game);
        tv.setTypeface(tf);

        Button b=(Button) findViewById(R.id.b_start_game);
        b.setTypeface(tf);
        
        b=(Button) findViewById(R.id.b_back);
        b.setTypeface(tf);
        
        
        // The defaults are shown as "1" on both labels: difficulty 0 displays as 1, and level 1
        // displays as 1.
        mDifficulty=0;
        mLevel=1;
        
        tv=(TextView) findViewById(R.id.t_difficulty);
        tv.setText(getString(R.string.difficulty) + " " + (mDifficulty+1));
        tv.setTypeface(tf);

        tv=(TextView) findViewById(R.id.t_level);
        tv.setText(getString(R.string.level) + " " + mLevel);
        tv.setTypeface(tf);
        
        CheckBox cb=(CheckBox) findViewById(R.id.cb_timed);
        cb.setTypeface(tf);
        
	}



	/**
	 * myClickHandler - called as the onClick handler for the buttons of this screen
	 */
	public void myClickHandler(View target) {
		TextView tv;
		// Each up or down button changes its value only while it is inside its bounds. At a bound
		// the click does nothing and the label stays the same, for example level 10 stays 10 when
		// up is pressed.
		switch (target.getId()) {

		case R.id.b_difficulty_down:
			if(mDifficulty>0){
				mDifficulty--;
				tv=(TextView) findViewById(R.id.t_difficulty);
		        tv.setText(getString(R.string.difficulty) + " " + (mDifficulty+1));
			}
			break;

		case R.id.b_difficulty_up:
			if(mDifficulty<MAX_DIFFICULTY_LEVEL){
				mDifficulty++;
				tv=(TextView) findViewById(R.id.t_difficulty);
		        tv.setText(getString(R.string.difficulty) + " " + (mDifficulty+1));
			}
			break;

		case R.id.b_level_down:
			if(mLevel>1){
				mLevel--;
				tv=(TextView) findViewById(R.id.t_level);
		        tv.setText(getString(R.string.level) + " " + mLevel);
			}
			break;

		case R.id.b_level_up:
			if(mLevel<MAX_LEVEL){
				mLevel++;
				tv=(TextView) findViewById(R.id.t_level);
		        tv.setText(getString(R.string.level) + " " + mLevel);
			}
			break;

		case R.id.b_start_game:
			int mode;
			CheckBox cb=(CheckBox) findViewById(R.id.cb_timed);
			// A checked timed box gives MODE_TIMED, otherwise MODE_NORMAL.
			if(cb.isChecked())
				mode=NewGame.MODE_TIMED;
			else
				mode=NewGame.MODE_NORMAL;
			// Difficulty is sent 0-based, and the level is sent as a name, so level 3 gives
			// "level_3".
			Intent data = new Intent();
	        data.putExtra("mode",mode);
	        data.putExtra("difficultylevel", mDifficulty);
	        data.putExtra("level", "level_"+mLevel);
			setResult(RESULT_OK, data);
			finish();
			break;

		case R.id.b_back:
			// Back returns RESULT_CANCELED with no data Intent.
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}


}
