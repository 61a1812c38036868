/*
 * Shows one of two help pages from assets/info in a WebView, using the paragraph font size that
 * BookDetail stored in shared preferences. Horizontal flings on the WebView or the activity go
 * through one GestureDetector and step currentPageNo between 1 and totalPages, reloading the page
 * each time. The file name for a page depends on two resource flags read in onCreate, so those
 * flags must be set before the first turnToPage call.
 */
package com.telmetor.TelmetorBook;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.dalravex.junglebook.R;

public class InfoView extends Activity {
	WebView webView;
	/**
	 * totalPages is fixed at 2 in onCreate, and currentPageNo is 1-based.
	 */
	int totalPages, currentPageNo;

	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener; 

	SharedPreferences sharedPreference;
	/**
	 * Distance is in pixels and velocity in pixels per second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;	
	Resources res;
	String globalOrientation=null;
	boolean moreAppsButtonVisible=false, readForMeButtonVisible=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		globalOrientation = getString(R.string.global_orientation);
		if (globalOrientation.equals("Landscape"))
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else if (globalOrientation.equals("Portrait"))
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.infoview);	
		webView = (WebView) findViewById(R.id.webView);

		sharedPreference=getSharedPreferences("TelmetorUserPreference", MODE_PRIVATE);
		Button btnReturn = (Button) findViewById(R.id.btnReturn);

		btnReturn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				finish();
			}
		});

		res = getResources();
		moreAppsButtonVisible=res.getBoolean(R.bool.moreapps_button_visible);
		readForMeButtonVisible=res.getBoolean(R.bool.readforme_button_visible);

		gestureDetector = new GestureDetector(new MyGestureDetector());
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};

		webView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		WebSettings webSettings = webView.getSettings();
		// Falls back to 0 if BookDetail has not stored a size yet.
		int paraTextFontSize=sharedPreference.getInt("paraTextFontSize", 0);
		webSettings.setDefaultFontSize(paraTextFontSize);
		
		totalPages=2;
		currentPageNo=1;
		turnToPage(currentPageNo);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Builds a name from "help" plus the page number, with a "moreapps" suffix on page 1 when that
	 * button is visible and "noread" on page 1 when read-for-me is hidden. Example: page 1 with
	 * more-apps shown and read-for-me hidden loads help1moreappsnoread.html, while page 2 is
	 * always help2.html.
	 */
	protected void turnToPage(int toPageNo) {
		System.out.println("Turn to Page" + toPageNo);
		
		String fileName;
		if ( toPageNo == 1 && moreAppsButtonVisible )
			fileName = "help"+(toPageNo)+"moreapps";
		else
			fileName = "help"+(toPageNo);
		if ( readForMeButtonVisible)
			fileName +=".html";
		else {
			if ( toPageNo == 1)
				fileName +="noread.html";
			else
				fileName +=".html";
		}
		
		webView.loadUrl("file:///android_asset/info/"+ fileName);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindDrawables(findViewById(R.id.llMain));
		System.gc();
	}
	/**
	 * Depth-first: callbacks are cleared on each view and its children before removeAllViews
	 * detaches them.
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
	 * A fling that ends more than 120 px left of where it started, at over 200 px/s horizontally,
	 * moves to the next page; the mirror-image fling moves back. Both stay within 1 to totalPages.
	 * Any exception is swallowed, and the method returns false, so the fling is never reported as
	 * consumed.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				System.out.println("onFling");
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if (currentPageNo < totalPages) {
						currentPageNo++;							

						turnToPage(currentPageNo);
					}
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

					if (currentPageNo > 1) {
						currentPageNo--;							

						turnToPage(currentPageNo);
					}
				}
			} catch (Exception e) {
			}
			return false;
		}
	}


}
