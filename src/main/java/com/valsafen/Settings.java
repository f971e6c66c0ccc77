/*
 * Shows a settings screen for music, a distance limit and the control mode, with a live game view
 * running behind it as a preview. onCreate reads the game state from the intent extras and the
 * saved choices from shared preferences, then passes both to the view's thread. Each later change
 * from the slider, the spinner or a checkbox is pushed to that thread at once, so the preview
 * always matches the widgets. onPause writes the four choices back under the same keys that
 * onCreate reads.
 */
package com.valsafen;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvenex.HorizontalSlider;

public class Settings extends Activity {
    
    public static final int GAME_WIN = 1;
    public static final int GAME_OVER = 2;
    
    /**
     * Scales the integer difficulty extra into the float that SetLevel takes; for example, level 3
     * becomes 0.3f.
     */
    private static final float DIFFICULTY_FACTOR = 0.1f;
    
    /**
     * Name of the private preferences file. SummitScore also reads and writes DEVICE_ID in it, so
     * both activities share one store.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    
    /**
     * The slider runs from 0 to MAX-MIN (90) and the value is MIN plus progress, so the distance
     * stays between 10 and 100.
     */
    public static final int MIN_LIMIT_DISTANCE = 10;
    public static final int MAX_LIMIT_DISTANCE = 100;
    
    /**
     * Falls back to 50 when nothing is stored yet.
     */
    private int mLimitDistanceValue;
    private boolean mLimitDistance;

    
    private CrossingTheStreetView mCrossingTheStreetView;
    private CrossingTheStreetView.CrossingTheStreetThread mCrossingTheStreetThread;
    private int mDifficultyLevel;
    private int mGameMode;
    
    private boolean mMusicOn;
    
        
    /**
     * Given to the game thread as its mHandler. Its body is empty, so any message the thread posts
     * here has no effect.
     */
    private Handler MyHamdler = new Handler() 
    {
    	public void handleMessage(Message msg) 
    	{		
    	   	
    	}
    };
   
    /**
     * Holds the spinner position and is compared directly with Man.CONTROL_MODE_VPAD, so the order
     * of R.array.controlmode must match Man's mode constants.
     */
    private int mControlMode;
    
    private ArrayAdapter mAdapter;
    
    /**
     * Converts slider progress back to a distance (progress 40 gives 50) and resends it together
     * with the current on/off flag.
     */
    private HorizontalSlider.OnProgressChangeListener mMyOnProgressChangeListener = new HorizontalSlider.OnProgressChangeListener()
    {
		@Override
		public void onProgressChanged(View v, int Progress) 
		{
			mLimitDistanceValue = MIN_LIMIT_DISTANCE+Progress;	
			mCrossingTheStreetThread.SetLimitDistance(mLimitDistance, mLimitDistanceValue);
		}
	};
    
    private SensorManager mSensorManager;
    
    /**
     * Stays false until the first spinner callback, so only later selections restart the game
     * thread.
     */
    private boolean mRestart;
        
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
        mRestart = false;
        
        // Needs extras from the launching intent; without them getExtras returns null and the
        // reads below fail.
        Bundle b = getIntent().getExtras();
        String level = b.getString("level");    	
    	int lives = b.getInt("lives"); 
    	int score = b.getInt("score");
    	mDifficultyLevel =  b.getInt("dificultylevel");
    	mGameMode =  b.getInt("mode"); 
    	
    
    	// Defaults when nothing is stored: music on, distance limit off, value 50, virtual pad
    	// control.
    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);   	
    	mMusicOn = settings.getBoolean("MUSIC", true);
    	mLimitDistance = settings.getBoolean("LIMIT_DISTANE", false);
    	mLimitDistanceValue = settings.getInt("LIMIT_DISTANE_VALUE", 50);
    	
    	mControlMode = settings.getInt("CONTROLMODE", Man.CONTROL_MODE_VPAD);
    	
    	// Window features must be requested before setContentView, so these calls come first.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,  
        WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Makes the volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
           
        setContentView(R.layout.settings_gravity);
       
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/agency_fb_bold.ttf");
        
        TextView inputText = (TextView)findViewById(R.id.t_Input);
        inputText.setTypeface(tf);
        
        CheckBox pb_music = (CheckBox)findViewById(R.id.cb_music);
        pb_music.setTypeface(tf);
        
        pb_music.setChecked(mMusicOn);
        
        CheckBox pb_Distance = (CheckBox)findViewById(R.id.cb_Distance);
        pb_Distance.setTypeface(tf);
        pb_Distance.setChecked(mLimitDistance);
        
        Button pb_Test = (Button)findViewById(R.id.b_test);
        pb_Test.setTypeface(tf);
        
               
        HorizontalSlider mdistanceSlider = (HorizontalSlider)findViewById(R.id.hs_max_distance);
		// Maps the stored distance onto the slider range; a stored 50 becomes progress 40 out of
		// 90.
		mdistanceSlider.setMax(MAX_LIMIT_DISTANCE-MIN_LIMIT_DISTANCE);
		mdistanceSlider.setProgress(mLimitDistanceValue-MIN_LIMIT_DISTANCE);
		mdistanceSlider.setOnProgressChangeListener(mMyOnProgressChangeListener);

		LinearLayout ll_distance = (LinearLayout)findViewById(R.id.ll_distance);

		// The distance slider row is shown only while the limit is enabled.
		if (mLimitDistance == false)
			ll_distance.setVisibility(View.INVISIBLE);
		else
			ll_distance.setVisibility(View.VISIBLE);

		
		mCrossingTheStreetView = (CrossingTheStreetView)findViewById(R.id.crossingthestreet);
        mCrossingTheStreetThread = mCrossingTheStreetView.getThread();        
        // The thread gets the level name, difficulty times 0.1, lives, score, mode and
        // difficulty+1, followed by fixed values for the remaining parameters.
        mCrossingTheStreetThread.SetLevel(level, (mDifficultyLevel*DIFFICULTY_FACTOR), lives, score, mGameMode, mDifficultyLevel+1, 0, 10000, false, false);
    	
        mCrossingTheStreetThread.SetLimitDistance(mLimitDistance, mLimitDistanceValue);        

        // The handler, sound flag and mStart are set only after SetLevel has configured the
        // thread.
        mCrossingTheStreetThread.mHandler = MyHamdler;
        mCrossingTheStreetThread.SetSoundEnable(mMusicOn);
        
        mCrossingTheStreetView.mStart = true; 
        
               
        Spinner spinner = (Spinner) findViewById(R.id.spinner_ControlMode);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.controlmode, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The stored mode is selected before the listener is attached.
        spinner.setSelection(mControlMode);
        spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
      
        
    } 
    
    
    /**
     * Sends the chosen control mode to the thread. Virtual pad mode hides both distance controls.
     * Other modes re-read the checkbox so that the thread and the slider row follow its current
     * state.
     */
    public class MyOnItemSelectedListener implements
    AdapterView.OnItemSelectedListener {

    	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
    	{
    		
    		mControlMode = pos;
    		
    		mCrossingTheStreetThread.SetControllMode(mControlMode);
    		
			if (pos == Man.CONTROL_MODE_VPAD)
			{			
				final CheckBox mLimitDistanceCheckBox = (CheckBox)findViewById(R.id.cb_Distance);
				mLimitDistanceCheckBox.setVisibility(android.view.View.INVISIBLE);
				
				LinearLayout ll_distance = (LinearLayout)findViewById(R.id.ll_distance);
				ll_distance.setVisibility(android.view.View.INVISIBLE);
			}
			else
			{
				final CheckBox mLimitDistanceCheckBox = (CheckBox)findViewById(R.id.cb_Distance);
				mLimitDistanceCheckBox.setVisibility(android.view.View.VISIBLE);
				
				// The checkbox may have changed while it was hidden, so its state is read again
				// before it is passed to the thread.
				mLimitDistance = mLimitDistanceCheckBox.isChecked();
				
				LinearLayout ll_distance = (LinearLayout)findViewById(R.id.ll_distance);
				mCrossingTheStreetThread.SetLimitDistance(mLimitDistance, mLimitDistanceValue);
				
				if (mLimitDistance == false)
					ll_distance.setVisibility(View.INVISIBLE);
				else
					ll_distance.setVisibility(View.VISIBLE);
			}
			
			// The first callback only arms mRestart; every later selection calls start() on the
			// thread and sets the view's mStart again.
			if (mRestart == true)
			{				
	    		mCrossingTheStreetThread.start();
	    		mCrossingTheStreetView.mStart = true;
			}
			
			mRestart = true;
    	}

        /**
         * Uses the same restart rule as onItemSelected, so whichever callback comes first only
         * arms mRestart.
         */
        public void onNothingSelected(AdapterView parent) {
        	if (mRestart == true)
			{				
        		mCrossingTheStreetThread.start();
        		mCrossingTheStreetView.mStart = true;
			}
        	
			mRestart = true;
        }
    }
    
    

    
   

    
    /******************************************
     * Called when the application is resumed
     *****************************************/ 
    @Override
    protected void onResume() 
    {       
        super.onResume(); 
    }
    
    /******************************************
     * Called when the application is paused
     *****************************************/ 
    @Override
    protected void onPause()  
    {      
        super.onPause(); 
        
        // Save preferences 
    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	// The editor writes the same four keys, with the same spellings, that onCreate reads.
    	SharedPreferences.Editor editor = settings.edit();
    	       	
    	editor.putBoolean("MUSIC", mMusicOn);
    	editor.putBoolean("LIMIT_DISTANE", mLimitDistance);
    	editor.putInt("LIMIT_DISTANE_VALUE", mLimitDistanceValue);
    	editor.putInt("CONTROLMODE", mControlMode);
    	
    	// Commit the edits!
    	editor.commit();    	    	
    }
    
 
    
    @Override
	protected void onDestroy()  
	{        
	    super.onDestroy();
	    
	    // Stops the thread and its music, then releases the thread's resources.
	    if (mCrossingTheStreetThread != null)
    	{
    		mCrossingTheStreetThread.stop();
    		mCrossingTheStreetThread.StopMusic();
    		mCrossingTheStreetThread.Recycle();
    	}
	    
	    

	    Settings.this.finish();
		
	}
    
    /**
     * Handles clicks on the test button and the two checkboxes, chosen by view id.
     */
    public void myClickHandler(View target)
    {
        switch (target.getId())  
        {
            case R.id.b_test:
            {
            	final Button pb_test = (Button)findViewById(R.id.b_test);
            	final CheckBox mMusicCheckBox = (CheckBox)findViewById(R.id.cb_music);
            	final CheckBox mLimitDistanceCheckBox = (CheckBox)findViewById(R.id.cb_Distance);
            	final LinearLayout mLinearLayout1 = (LinearLayout)findViewById(R.id.ll_settings);
            	
            	// The distance flag is taken from the checkbox before the test-mode toggle changes
            	// visibility.
            	mLimitDistance =  mLimitDistanceCheckBox.isChecked();
            	final LinearLayout ll_distance = (LinearLayout)findViewById(R.id.ll_distance);
            	
            	
                // The visibility of the music checkbox serves as the toggle state. While it is
                // visible, a click hides the settings and relabels the button Stop. Otherwise the
                // settings are restored and the button reads Test.
                if (mMusicCheckBox.getVisibility() == View.VISIBLE)
                {
                	mMusicCheckBox.setVisibility(android.view.View.INVISIBLE);
                	mLimitDistanceCheckBox.setVisibility(android.view.View.INVISIBLE);
                	
                	pb_test.setText(getString(R.string.Stop));
                	mLinearLayout1.setVisibility(android.view.View.INVISIBLE);       
            	}
            	else
            	{
            		mMusicCheckBox.setVisibility(android.view.View.VISIBLE);
                	pb_test.setText(getString(R.string.Test));
                	mLinearLayout1.setVisibility(android.view.View.VISIBLE);  
                	
                	mMusicCheckBox.setVisibility(android.view.View.VISIBLE);
                	 
                	// In virtual pad mode the distance controls stay hidden even when the settings
                	// return.
                	if (mControlMode == Man.CONTROL_MODE_VPAD)
                	{
                		mLimitDistanceCheckBox.setVisibility(android.view.View.INVISIBLE);
                		ll_distance.setVisibility(android.view.View.INVISIBLE);
                	}
                	else
                	{
                		mLimitDistanceCheckBox.setVisibility(android.view.View.VISIBLE);                		
                		mLimitDistance =  mLimitDistanceCheckBox.isChecked();
                		
                		if (mLimitDistance == false)
                			ll_distance.setVisibility(View.INVISIBLE);
                		else
                			ll_distance.setVisibility(View.VISIBLE);
                		
                	}
                		
            	}
                
                break;
            }
                
            case R.id.cb_music:
            	final CheckBox pb_music = (CheckBox)findViewById(R.id.cb_music);
            	
            	mMusicOn =  pb_music.isChecked();
            	
            	// When music is turned off, sound is disabled before the player stops. When it is
            	// turned on, the current song is stopped first so the looped track starts from a
            	// clean player.
            	if (mMusicOn == false)
            	{
            		mCrossingTheStreetThread.SetSoundEnable(mMusicOn);
            		mCrossingTheStreetThread.mGameResources.mMediaPlayer.stop();        		
            	}
            	else
            	{
            		mCrossingTheStreetThread.mGameResources.mMediaPlayer.stop();
            		mCrossingTheStreetThread.SetSoundEnable(mMusicOn);       		
            		mCrossingTheStreetThread.mGameResources.mMediaPlayer.playSongLoop(R.raw.doing_my_best);
            	}
            		
            	
            	
            	break;
                
            // Sends the new flag to the thread with the current value and shows or hides the
            // slider row to match.
            case R.id.cb_Distance:
            {
            	final CheckBox pb_distance = (CheckBox)findViewById(R.id.cb_Distance);
            	
            	mLimitDistance =  pb_distance.isChecked();
            	final LinearLayout ll_distance = (LinearLayout)findViewById(R.id.ll_distance);
            	
            	mCrossingTheStreetThread.SetLimitDistance(mLimitDistance, mLimitDistanceValue);
            	
            	if (mLimitDistance == false)
            		ll_distance.setVisibility(View.INVISIBLE);
            	else
            		ll_distance.setVisibility(View.VISIBLE);
            	
            	
            	break;
            }
           
        }
    }
}
