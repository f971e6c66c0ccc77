/*
 * Binds each global score record to a recycled or newly inflated score_row view, writing its rank,
 * name and score in the bundled bold font.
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

public class GlobalScoreAdapter extends ArrayAdapter<ScoreRecordGlobal> {

	private Context mContext;
	private List<ScoreRecordGlobal> mList;
	
	public GlobalScoreAdapter(Context context, int textViewResourceId,
			List<ScoreRecordGlobal> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
		mList = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Reuses convertView when the list passes one, and inflates score_row only for new rows.
		View v = convertView;
		if (v == null) 
		{
			LayoutInflater vi;
			vi = (LayoutInflater)mContext.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.score_row, null);
		}
		// The font is loaded from assets on every call.
		Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/agency_fb_bold.ttf");
		
		TextView tv = (TextView)v.findViewById(R.id.t_position);
		tv.setTypeface(tf);
		if (tv != null)
		{
			// The rank comes from the record's own getPos, not from the list position; for
			// example, pos 3 is shown as "3.".
			int pos = mList.get(position).getPos();
			tv.setText(String.valueOf(pos)+".");
		}
		TextView tvName = (TextView)v.findViewById(R.id.t_name);
		tvName.setTypeface(tf);
		if (tvName != null) 
		{
			tvName.setText(mList.get(position).getName());
		}        
		TextView tvScore = (TextView)v.findViewById(R.id.t_score);
		tvScore.setTypeface(tf);
		if (tvScore != null)
		{
			tvScore.setText(String.valueOf(mList.get(position).getScore()));
		}
		return v;
	}
}
