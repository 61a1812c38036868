/*
 * Shows a splash layout while intro music plays, then moves on to BookDetail. onCreate locks the
 * orientation if configured, prepares the music service intent and starts a worker thread. That
 * thread starts the service and schedules delayedTask after the splash_delay resource, in
 * milliseconds. delayedTask tears down the layout, stops the music, finishes the splash and opens
 * BookDetail, while onDestroy cancels the task if the screen goes away first.
 */
package com.telmetor.TelmetorBook;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.dalravex.junglebook.R;

public class SplashScreen extends Activity 
{
	Thread splashTread;
	ProgressDialog pd;
	String globalOrientation=null;
	Intent audioServiceIntent;
	private Handler mHandler;

	/**
	 * Runs on the main thread because mHandler was created there, even though the worker thread
	 * posts it.
	 */
	private Runnable delayedTask = new Runnable() {
	    public void run() 
	    {
	    	pd.dismiss();
	    	((LinearLayout)findViewById(R.id.llMain)).setBackgroundDrawable(null);
			unbindDrawables(findViewById(R.id.llMain));
			System.gc();
			
			Intent i = new Intent(getApplicationContext(),BookDetail.class);
			SplashScreen.this.stopService(audioServiceIntent);
			// finish only marks the activity to close, so the startActivity call after it still
			// launches from this context.
			SplashScreen.this.finish();
			startActivity(i);
	    }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		//Remove title bar
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Only "Landscape" or "Portrait" lock the orientation; other values keep the default.
		globalOrientation = getString(R.string.global_orientation);
        if(globalOrientation.equals("Landscape"))
        {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else if(globalOrientation.equals("Portrait"))
        {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		setContentView(R.layout.splash);
		
		// Created on the main thread, which binds it to the main looper.
		mHandler = new Handler();
		//Play a background song while splash screen
		 audioServiceIntent = new Intent(getApplicationContext(),AudioService.class);
     	   //=====putting the file name into the intent
     	   Bundle b = new Bundle();
			
       	 	String filename = getString(R.string.screendownmusic);
       	 	
			// The file name comes from a string resource and travels under the MusicFileName key.
			b.putString("MusicFileName",filename);
			audioServiceIntent.putExtras(b);
			  
			pd=new ProgressDialog(this);
		    
		    // Thread is started
		    splashTread=new Thread()
		    {    	
		    	@Override
		    	public void run()
		    	{
		    		SplashScreen.this.startService(audioServiceIntent);
		    		
					Looper.prepare();
					
					 // Prevents multiples
					 mHandler.removeCallbacks(delayedTask);

				    Resources res = getResources();
	
				    mHandler.postDelayed(delayedTask, res.getInteger(R.integer.splash_delay));
		    		
				}
		    };
		    splashTread.start();
		
}

	/**
	 * Leaving the splash early (back, or a recreation that posts its own task) drops the pending
	 * task and stops the intro music that the task would have stopped.
	 */
	@Override
	protected void onDestroy()
	{
		mHandler.removeCallbacks(delayedTask);
		stopService(audioServiceIntent);
		super.onDestroy();
	}
	 /**
	  * Returns the same spinner dialog whatever id is asked for.
	  */
	 protected Dialog onCreateDialog(int id) 
	    {
	    	pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	 	   pd.setMessage("Loading..."); 	 	
	 	   return pd;
	    }
	 
	 private void unbindDrawables(View view) 
	 {
		    if (view.getBackground() != null) 
		    {
	        view.getBackground().setCallback(null);
		    }
		    // Unlike the PageIndex version, this one also walks into AdapterViews.
		    if (view instanceof ViewGroup) 
		    {
		        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) 
		        {
		            unbindDrawables(((ViewGroup) view).getChildAt(i));
		        }
		        ((ViewGroup) view).removeAllViews();
		    }
		}
	
}
