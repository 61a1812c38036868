/*
 * Runs as the app's main menu. On create it probes screen size, microphone and front camera, picks
 * three font sizes, commits them in one write, locks orientation, and hides buttons the hardware
 * or resource flags rule out. Each reading button sets the shared autoPlay and recordingMode
 * fields and then calls openBook or openBookListing, which copy those fields into the outgoing
 * intent. addEvents must run only after the buttons and the animation are assigned in onCreate,
 * and onDestroy strips drawable callbacks from the view tree.
 */
package com.telmetor.TelmetorBook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalravex.junglebook.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Main menu screen. It stores device traits and font sizes in "TelmetorUserPreference" for later
 * screens, then sends each button to the reader, the chapter listing, settings or info.
 */
public class BookDetail extends Activity {
	private static final String TAG = "TelmetorBook";

	/**
	 * TableType values sent to PageIndex to choose between a chapter listing (2) and the app-list
	 * listing (3).
	 */
	private static final int TABLE_BOOKS = 2;
	private static final int TABLE_MOREAPPS = 3;

	LinearLayout  scrollviewMain;

	Button btnReadItToMe, btnReadItMyself, btnRecording;
	Button btnMoreApps;
	Button btnSettings;
	Button btnInfo;

	Intent openBookIntent, openBookListingIntent, openInfoView;
	Intent openSettings;

	AlertDialog alertDialog;
	AlertDialog.Builder alertDialogBuilder;

	Animation anim=null;
	AssetManager assetManager;
	Resources res;

	SharedPreferences sharedPreference;
	SharedPreferences.Editor sharedPreferenceEditor;

	/**
	 * autoPlay and recordingMode are written by a click handler just before openBook or
	 * openBookListing reads them; the two Enabled flags come from resources and gate the hardware
	 * probes.
	 */
	boolean autoPlay=false, recordingMode=false, audioRecordingEnabled=false, videoRecordingEnabled=false;

	boolean chaptersEnabled;
	boolean moreAppsButtonVisible=false, readForMeButtonVisible=false;

	String globalOrientation=null;
	boolean networkAdEnabled=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		assetManager = getAssets();
		res = getResources();

		// Same preference name that InfoView opens to read paraTextFontSize back.
		sharedPreference=getSharedPreferences("TelmetorUserPreference", MODE_PRIVATE);
		sharedPreferenceEditor=sharedPreference.edit();

		Boolean isTablet = isTablet(this); 
		Log.d (TAG, "isTablet :" + isTablet);

		audioRecordingEnabled=res.getBoolean(R.bool.audio_recording_enabled);
		videoRecordingEnabled=res.getBoolean(R.bool.video_recording_enabled);

		moreAppsButtonVisible=res.getBoolean(R.bool.moreapps_button_visible);
		readForMeButtonVisible=res.getBoolean(R.bool.readforme_button_visible);

		// A probe runs only when its resource flag allows it, so a disabled feature reports false
		// even on hardware that has it.
		Boolean micAvailable = false, frontCameraAvailable = false;
		if (audioRecordingEnabled) micAvailable = checkMicrophoneHardware(this);
		if (videoRecordingEnabled) frontCameraAvailable = checkCameraHardware(this);
		sharedPreferenceEditor.putBoolean("istablet", isTablet);
		sharedPreferenceEditor.putBoolean("micavailable", micAvailable);
		sharedPreferenceEditor.putBoolean("frontcameraavailable", frontCameraAvailable);

		DisplayMetrics dm=getResources().getDisplayMetrics();
		int density = dm.densityDpi;
		Log.d(TAG, "density = "+density);
		int paraTextFontSize, titleTextFontSize, tableTextFontSize;

		// Tablet sizes start from resources and are lowered for high density, but the width test
		// below then sets all three to fixed values.
		if (isTablet) {
			paraTextFontSize = res.getInteger(R.integer.para_text_font_size);
			titleTextFontSize = res.getInteger(R.integer.title_text_font_size);
			tableTextFontSize = res.getInteger(R.integer.table_text_font_size);

			// Example: a resource para size of 22 on a high-density tablet becomes 18 here.
			if(density == DisplayMetrics.DENSITY_HIGH ) {
				paraTextFontSize-=4; titleTextFontSize-=2; tableTextFontSize-=3;
			}

			DisplayMetrics metrics=new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int h=metrics.heightPixels;
			int w=metrics.widthPixels;
			Log.d (TAG, "W ="+w+" H="+h);

			// Example: a width of 1280 px gives para 18, table 16, title 15; a width of 1920 px
			// gives 24, 20, 18.
			if ( w <= 1600 ) {
				paraTextFontSize=18; tableTextFontSize=16; titleTextFontSize=15;
				Log.d (TAG, "Setting Nook HD paraTextFontSize = "+paraTextFontSize);
				Log.d (TAG, "Setting titleTextFontSize = "+titleTextFontSize);
			}
			else {
				paraTextFontSize=24; tableTextFontSize=20; titleTextFontSize=18;
				Log.d (TAG, "Setting Nook HD+ paraTextFontSize = "+paraTextFontSize);
				Log.d (TAG, "Setting titleTextFontSize = "+titleTextFontSize);
			}

		} else {
			// Phone sizes come from their own resources with no density or width adjustment.
			paraTextFontSize = res.getInteger(R.integer.para_text_font_size_phone);  
			titleTextFontSize = res.getInteger(R.integer.title_text_font_size_phone);
			tableTextFontSize = res.getInteger(R.integer.table_text_font_size_phone);
		}
		sharedPreferenceEditor.putInt("paraTextFontSize", paraTextFontSize);
		sharedPreferenceEditor.putInt("titleTextFontSize", titleTextFontSize);
		sharedPreferenceEditor.putInt("tableTextFontSize", tableTextFontSize);
		// The three hardware flags and three font sizes are all stored by this one synchronous
		// commit, so they are on disk before any later screen starts.
		sharedPreferenceEditor.commit();


		globalOrientation = getString(R.string.global_orientation);
		// Only the exact strings "Landscape" or "Portrait" lock orientation; any other value
		// leaves rotation to the system.
		if (globalOrientation.equals("Landscape"))
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else if (globalOrientation.equals("Portrait"))
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		setContentView(R.layout.bookdetail);

		anim = AnimationUtils.loadAnimation(this, R.anim.magnify);

		scrollviewMain = (LinearLayout) findViewById(R.id.scrollviewMain);

		btnReadItToMe   = (Button) findViewById(R.id.btnReadItToMe);
		btnReadItMyself = (Button) findViewById(R.id.btnReadItMyself);
		btnRecording    = (Button) findViewById(R.id.btnRecording);
		btnMoreApps     = (Button) findViewById(R.id.btnMoreApps);
		btnSettings     = (Button) findViewById(R.id.btnSettings);
		btnInfo         = (Button) findViewById(R.id.btnInfo);

		// Intents are built once and reused, so extras from one click stay on the intent until the
		// same key is written again.
		openBookIntent  = new Intent(getApplicationContext(), OpenBook.class);
		openBookListingIntent  = new Intent(getApplicationContext(), PageIndex.class);
		openSettings  = new Intent(getApplicationContext(), Settings.class);
		openInfoView  = new Intent(getApplicationContext(), InfoView.class);

		alertDialogBuilder = new AlertDialog.Builder(this);

		chaptersEnabled = res.getBoolean(R.bool.chaptersenabled);

		// Recording and settings are both hidden only when neither a microphone nor a front camera
		// was found; INVISIBLE keeps their layout space.
		if (!micAvailable && !frontCameraAvailable ) {
			btnRecording.setVisibility(View.INVISIBLE);
			btnSettings.setVisibility(View.INVISIBLE);
		}
		if (!moreAppsButtonVisible) btnMoreApps.setVisibility(View.INVISIBLE);
		if (!readForMeButtonVisible) btnReadItToMe.setVisibility(View.INVISIBLE);

		addEvents();
	}

	/**
	 * Masks the size bits of screenLayout; because the size constants rise from small to xlarge,
	 * both large and xlarge screens count as tablets.
	 */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Every handler plays the magnify animation on the tapped view; the three reading buttons
	 * differ only in the autoPlay and recordingMode pair they set.
	 */
	public void addEvents() {
		btnReadItToMe.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(anim);
				autoPlay=true;recordingMode=false;
				if (chaptersEnabled)	openBookListing();
				else openBook();
			}
		});

		btnReadItMyself.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(anim);
				autoPlay=false;recordingMode=false;
				if (chaptersEnabled)	openBookListing();
				else openBook();
			}
		});

		btnRecording.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(anim);
				autoPlay=false;recordingMode=true;
				if (chaptersEnabled)	openBookListing();
				else openBook();
			}
		});

		btnMoreApps.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(anim);
				openMoreAppsList();
			}
		});

		btnSettings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(anim);
				startActivity(openSettings);
			}
		});
		btnInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(anim);
				startActivity(openInfoView);
			}
		});
	}

	/**
	 * Opens the reader directly when chapters are disabled, passing the two flags as extras.
	 */
	public void openBook() {
		openBookIntent.putExtra("AutoPlay",autoPlay);
		openBookIntent.putExtra("RecordingMode",recordingMode);
		startActivity(openBookIntent);
	}

	/**
	 * Opens the chapter listing at page 1, with TotalPages set to the number of chapter assets
	 * found.
	 */
	public void openBookListing() {
		int chaptersCount=getChCount();
		Bundle b=new Bundle();
		b.putInt("TotalPages", chaptersCount);
		b.putInt("CurrentPage", 1);
		b.putInt("ChNo", 0);
		b.putInt("TableType", TABLE_BOOKS); // BOOKS	
		b.putBoolean("AutoPlay",autoPlay);
		b.putBoolean("RecordingMode",recordingMode);
		b.putString("BookTitle", getString(R.string.book_title));
		openBookListingIntent.putExtras(b);
		startActivity(openBookListingIntent);
	}

	/**
	 * Reuses the listing intent with the app-list table type and both flags forced false;
	 * TotalPages is the count of app-list pages.
	 */
	public void openMoreAppsList() {
		int moreAppsCount=getMoreAppsCount();
		Bundle b=new Bundle();
		b.putInt("TotalPages", moreAppsCount);
		b.putInt("CurrentPage", 1);
		b.putInt("ChNo", 0);
		b.putInt("TableType", TABLE_MOREAPPS);
		b.putBoolean("AutoPlay", false);
		b.putBoolean("RecordingMode",false);
		openBookListingIntent.putExtras(b);
		startActivity(openBookListingIntent);
	}

	/**
	 * Counts entries in assets/bookcontents whose lowercased name starts with "ch". Example:
	 * ch1.html, Ch2.html and cover.png give 2. If listing fails, the count reached so far is
	 * returned, which is 0.
	 */
	private int getChCount() {
		String ch = "ch";
		int pageCount = 0;
		try {
			String[] bookPageList = assetManager.list("bookcontents");                
			for (int i=0; i < bookPageList.length; i++) {
				if ( bookPageList[i].toLowerCase().startsWith(ch) )
					pageCount++;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pageCount;
	}

	/**
	 * Same counting as getChCount, but over assets/bookcontents/applist with the prefix "page".
	 */
	private int getMoreAppsCount() {
		String page = "page";
		int pageCount = 0;
		try {
			String[] bookPageList = assetManager.list("bookcontents/applist");                
			for (int i=0; i < bookPageList.length; i++) {
				if ( bookPageList[i].toLowerCase().startsWith(page) )
					pageCount++;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pageCount;
	}

	/**
	 * The builder is shared by all dialogs; only id 1 sets a title, a message and an Ok button
	 * that cancels, while other ids create from whatever the builder already holds.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 1) {
			alertDialogBuilder.setTitle("Not yet enabled");
			alertDialogBuilder.setMessage("To enable recording and disable advertisements please click on the 'Buy' Button..");
			alertDialogBuilder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.cancel();

				}
			});
		}
		alertDialog = alertDialogBuilder.create();
		return alertDialog;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Walks the tree from scrollviewMain so that drawables no longer hold callbacks into this
		// activity's views.
		unbindDrawables(findViewById(R.id.scrollviewMain));
		System.gc();
	}
	/**
	 * Clears the background callback first, then recurses into every child before removeAllViews.
	 * Removing the children first would leave them unvisited.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	/**
	 * The front camera is looked for only when the device reports the camera feature at all.
	 */
	private boolean checkCameraHardware(Context context) {
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
			return checkFrontCameraHardware(); 
		else
			return false;
	}

	private boolean checkMicrophoneHardware(Context context) {
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE))
			return true;
		else
			return false;
	}

	/**
	 * Uses reflection to read the camera count, then fills one CameraInfo object for each index
	 * and returns true at the first one whose facing field is 1. Zero cameras, or any reflection
	 * failure (logged below), give false.
	 */
	private boolean checkFrontCameraHardware() {
		try {
			int numCameras = 0;
			Class<?> cameraClass = Class.forName("android.hardware.Camera");
			Object cameraInfo = null; Field facing = null;
			Method getNumberOfCameras = cameraClass.getMethod("getNumberOfCameras");
			// getNumberOfCameras is static, so it is invoked with a null target.
			if (getNumberOfCameras != null) numCameras = (Integer)getNumberOfCameras.invoke(null, (Object[])null);
			Class<?> cameraInfoClass = Class.forName("android.hardware.Camera$CameraInfo");
			if (cameraInfoClass != null) cameraInfo = cameraInfoClass.newInstance();
			if (cameraInfo != null) facing = cameraInfo.getClass().getField("facing");
			Method getCameraInfo = cameraClass.getMethod("getCameraInfo", int.class, cameraInfoClass);
			if (getCameraInfo != null && cameraInfoClass != null && facing != null)
				for (int i = 0; i < numCameras; i++) {
					getCameraInfo.invoke(null, i, cameraInfo);
					if (facing.getInt(cameraInfo) == 1)  return true;  // CAMERA_FACING_FRONT 	  
				}	

		} catch (ClassNotFoundException e) {
			Log.e(TAG, "ClassNotFoundException"+e.getLocalizedMessage());
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "NoSuchMethodException"+e.getLocalizedMessage());
		} catch (NoSuchFieldException e) {
			Log.e(TAG, "NoSuchFieldException"+e.getLocalizedMessage());
		} catch (IllegalAccessException e) {
			Log.e(TAG, "IllegalAccessException"+e.getLocalizedMessage());
		} catch (InvocationTargetException e) {
			Log.e(TAG, "InvocationTargetException"+e.getLocalizedMessage());
		} catch (InstantiationException e) {
			Log.e(TAG, "InstantiationException"+e.getLocalizedMessage());
		} catch (SecurityException e) {
			Log.e(TAG, "SecurityException"+e.getLocalizedMessage());
		} 

		// Reached when no camera reported front facing or when an exception was caught.
		return false;
	}
}
