/*
 * Shows one toggle for the user voice setting and a Return button. The toggle starts from the
 * saved value and each tap writes the new state at once, while Return just closes the screen.
 */
package com.telmetor.TelmetorBook;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ToggleButton;

import com.dalravex.junglebook.R;

/**
 * Stores the user voice toggle as uservoice in TelmetorUserPreference, the same preferences file the
 * book screens open.
 */
public class Settings extends Activity 
{
	private static final String TAG="HarborlightBook";
	SharedPreferences sp;
	/**
	 * Kept for the whole screen and reused on every toggle tap.
	 */
	SharedPreferences.Editor editor;
    
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings);
		
		sp = getSharedPreferences("TelmetorUserPreference", MODE_PRIVATE);
		editor = sp.edit();
		final ToggleButton tbUserVoice = (ToggleButton)findViewById(R.id.tbUserVoice);
		Button btnReturn = (Button)findViewById(R.id.btnReturn);
		
		//show the saved setting
		tbUserVoice.setChecked(sp.getBoolean("uservoice", false));
		
		tbUserVoice.setOnClickListener(new View.OnClickListener() 
	    {
	        
			public void onClick(View v) 
	        {
	        
				editor.putBoolean("uservoice", tbUserVoice.isChecked());
				// commit writes synchronously, so the value is stored before this tap returns,
				// even if Return is pressed right after.
				editor.commit();
				Log.d(TAG,"tbUserVoice onClick");
	        }
	    });
		
		btnReturn.setOnClickListener(new View.OnClickListener() 
	    {
	        @Override
	        public void onClick(View v) 
	        {
	        	Log.d(TAG,"btnReturn setOnClickListener");
	        	finish();
	        }
	    });
		
		
		
	}
}
