/*
 * Each start opens the named asset, hands its slice of the package file to a new MediaPlayer,
 * prepares it synchronously and plays it. onDestroy stops and releases the player last stored in
 * the field.
 */
package com.telmetor.TelmetorBook;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

/**
 * Plays the asset named by the "MusicFileName" extra (the intro music, a page-turn sound) while
 * the service runs; stopping the service stops and releases the player.
 */
public class AudioService extends Service 
{
	private static final String TAG = "TelmetorBook";
	MediaPlayer mMediaPlayer;

	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		String fileName = intent.getStringExtra("MusicFileName");
		try 
		{
			Log.v(TAG,"AudioService playing - "+fileName);
			AssetFileDescriptor afd = getAssets().openFd(fileName);
			mMediaPlayer = new MediaPlayer();
			// The asset is a region of a larger file, so the offset and length must go with the
			// descriptor.
			mMediaPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
			afd.close();
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		// Not sticky, so the system never restarts the service with a null intent, which
		// getStringExtra above would fail on.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		if (mMediaPlayer != null) 
		{
			mMediaPlayer.stop();
			mMediaPlayer.release();
		}
	}
}
