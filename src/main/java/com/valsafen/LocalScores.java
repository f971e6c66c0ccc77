/*
 * Shows the top ten stored scores for one game mode, split into two five-row columns, and lets the
 * player switch mode or leave. The mode and a flag arrive in the starting intent's extras.
 * setLocalScore reads the scores from the local database and rebuilds both column adapters, and it
 * runs again each time a mode is picked from the dialog. Leaving by the back key or the on-screen
 * button returns RESULT_OK with the GlobalCanSummit flag passed back to the caller.
 */
package com.valsafen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.database.LocalScoreDB;

import java.util.ArrayList;

public class	LocalScores extends Activity {
	
	private int 					mMode;
	/**
	 * Read from the intent only when fromSummit is set; otherwise it stays false, and false is
	 * what gets returned.
	 */
	private boolean 				mGLobalCanSummit;
	private boolean					mFromSummit;
	private LocalScoreAdapter		mLocalScoreAdapterLeft;
	private LocalScoreAdapter		mLocalScoreAdapterRight;

	//*********************************************************************
	@Override
    public void		onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.local_score);		
		getWindow().setFormat(PixelFormat.RGBA_8888);         
		
		Typeface	agencyFB = Typeface.createFromAsset(getAssets(),"fonts/agency_fb_bold.ttf");

		TextView	t_local_score = (TextView) findViewById(R.id.t_local_score);
		t_local_score.setTypeface(agencyFB);

		TextView	t_game_mode = (TextView) findViewById(R.id.t_game_mode);
		t_game_mode.setTypeface(agencyFB);
		
		Button		b_modus = (Button) findViewById(R.id.b_modus);
		b_modus.setTypeface(agencyFB);
		
		Button		b_back = (Button) findViewById(R.id.b_back);
		b_back.setTypeface(agencyFB);

		// getExtras() must be non-null; a missing "mode" yields 0, which matches neither mode, so
		// the mode label keeps its layout text.
		mMode = 		getIntent().getExtras().getInt("mode");
		mFromSummit = 	getIntent().getExtras().getBoolean("fromSummit");
		
		if (mFromSummit) {
			
			mGLobalCanSummit = getIntent().getExtras().getBoolean("GlobalCanSummit"); 
		}

		setLocalScore();
	}
	
	//*********************************************************************
	private void	setLocalScore() {
		
		LocalScoreDB	localscore = new LocalScoreDB(this);
		ArrayList<ScoreRecord>	scores;
		
 		// The database is opened only for this one query and is closed before any view work.
 		localscore.open();
		scores = localscore.getScore(mMode);
		localscore.close();
		
		TextView	t_game_mode = (TextView) findViewById(R.id.t_game_mode);
		
		if (mMode == NewGame.MODE_NORMAL) {
			
			t_game_mode.setText("Normal Mode");
			
		} else if (mMode == NewGame.MODE_TIMED) {
			
			t_game_mode.setText("Timed Mode");
		}
		
		ArrayList<ScoreRecord>	scores_left = new ArrayList<ScoreRecord>();
		// Rows 0 to 4 go to the left column; with fewer than five scores the column is just
		// shorter, and with none both columns are empty.
		for (int count = 0; count < 5 && count < scores.size(); count++) {
			
			scores_left.add(scores.get(count));
		}

		ArrayList<ScoreRecord>	scores_right = new ArrayList<ScoreRecord>();
		// Rows 5 to 9 go to the right column; entries past index 9 are never shown.
		for (int count = 5; count < 10 && count < scores.size(); count++) {
			
			scores_right.add(scores.get(count));
		}
		
		
		// Offsets 1 and 6 turn each column's zero-based positions into overall ranks 1 to 5 and 6
		// to 10.
		mLocalScoreAdapterLeft = new LocalScoreAdapter(this, R.layout.score_row, scores_left, 1);
		ListView	listview_left = (ListView) findViewById(R.id.lv_left);
		listview_left.setAdapter(mLocalScoreAdapterLeft);
		
		mLocalScoreAdapterRight = new LocalScoreAdapter(this, R.layout.score_row, scores_right, 6);
		ListView	listview_right = (ListView) findViewById(R.id.lv_right);
		listview_right.setAdapter(mLocalScoreAdapterRight);
	}

	//*********************************************************************
	public void 	myClickHandler(View v) {
		switch(v.getId())
	    {
	    	case R.id.b_modus:
	    	{
	    		// The item order fixes the index seen in onClick: 0 is normal and 1 is timed.
	    		CharSequence[] 			items = { getResources().getString(R.string.normalgame), getResources().getString(R.string.timedgame)};
	    		AlertDialog.Builder 	builder = new AlertDialog.Builder(this);		
	    		
	    		builder.setTitle(R.string.choose);
	    		
	    		builder.setItems(items, new DialogInterface.OnClickListener() {
	    			
	    		    @Override
	    		    public void onClick(DialogInterface dialog, int item) {
	    		        switch (item) {
	    		        	case 0:
	    		        	{
	    		        		mMode = NewGame.MODE_NORMAL;
	    		        		// Rebuilding reloads from the database and replaces both adapters
	    		        		// instead of updating the old ones.
	    		        		setLocalScore();
	    	 	        		
	    		        		break;
	    		        	}

	    		        	case 1:
	    		        	{
	    		        		mMode = NewGame.MODE_TIMED;
	    		        		setLocalScore();
	    		        		
	    		        		break;
	    		        	}
	    		        }
	    		    }
	    		});
	    		
	    		AlertDialog alert = builder.create();
	    		alert.show();
	    		
	    		break;
	    	}

        	case R.id.b_back:
        	{
        		Intent	i = new Intent();
        		i.putExtra("GlobalCanSummit", mGLobalCanSummit);
        		// Gives the same result as the hardware back key, so the caller sees one outcome
        		// either way.
        		setResult(RESULT_OK, i);
        		finish();
                break;
        	}
	    }
	}

	//*********************************************************************
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean	handled = false;
		
		if((keyCode == KeyEvent.KEYCODE_BACK)) {
			
			Intent	i = new Intent();
				
			i.putExtra("GlobalCanSummit", mGLobalCanSummit);
			setResult(RESULT_OK, i);
			finish();	
			handled = true;
		}
		
		// Only the back key is consumed; any other key reports false as unhandled.
		return (handled);
	}
}
