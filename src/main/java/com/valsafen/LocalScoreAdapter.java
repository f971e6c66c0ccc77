/*
 * Binds ScoreRecord entries to rows of the score_row layout, showing each row's rank, name and
 * score in the bundled bold font. The displayed rank is the list index plus a fixed offset, so one
 * adapter can show one slice of a longer ranking.
 */
package com.valsafen;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class	LocalScoreAdapter extends ArrayAdapter<ScoreRecord> {
	
	/**
	 * Number added to the zero-based position to form the shown rank; an offset of 6 makes
	 * position 0 display as "6.".
	 */
	private int 				mOffset;
	private Context 			mContext;
	private List<ScoreRecord>	mList;

	//*********************************************************************
	public	LocalScoreAdapter(Context context, int textViewResourceId, List<ScoreRecord> objects, int offset) {
		
		super(context, textViewResourceId, objects);
		mContext = context;
		mList = objects;
		mOffset = offset;
	}

	//*********************************************************************
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		View	localscore = view;
		
        // A recycled row is reused and only refilled below; a fresh row is inflated only when the
        // list view supplies none.
        if (localscore == null) {
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            localscore = vi.inflate(R.layout.score_row, null);
        }
        
		Typeface	agencyFB = Typeface.createFromAsset(mContext.getAssets(),"fonts/agency_fb_bold.ttf");
		
		TextView	t_position = (TextView) localscore.findViewById(R.id.t_position);
		t_position .setTypeface(agencyFB);
		if (t_position  != null) {

			t_position .setText(String.valueOf(position + mOffset) + ".");
		}

		TextView	t_name = (TextView) localscore.findViewById(R.id.t_name);
		t_name .setTypeface(agencyFB);
		if (t_name  != null) { 
        		
			// The list given to the constructor is the same one the base adapter counts, so each
			// position the list view asks for indexes into it.
			t_name.setText(mList.get(position).getName());
		}

      	TextView	t_score = (TextView) localscore.findViewById(R.id.t_score);
      	t_score .setTypeface(agencyFB);
        if (t_score  != null) {
        	
        	t_score.setText(String.valueOf(mList.get(position).getScore()));
        }
        
    return (localscore);
	}
}
