/*
 * Shows a bundled book one page at a time: a page image from the assets plus paragraph text or
 * audio. The reader steps through it by swipes, the seek bar or a page index activity, or, in
 * auto-play, the media player's completion callback advances it. turnToPage loads a page's image,
 * counts its paragraphs and resets to paragraph 1, then moveToParagraph updates the seek bar and
 * text and plays that paragraph's audio, either the bundled asset or the reader's own recording
 * found by getFileNameToPlay. Auto-play chains itself by posting delayed paragraph changes or page
 * turns on mHandler, tracked by postedParaChange and postedPageTurn so the play button can cancel
 * or repost them. For phone story books performPageSummary must run before the first turnToPage,
 * so that pageTable and paraTable can map between pages and the book-wide paragraph index the seek
 * bar uses.
 */
package com.telmetor.TelmetorBook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalravex.junglebook.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

public class OpenBook extends Activity 
{
	private static final String TAG = "TelmetorBook";
	private Handler mHandler;

	// book types
	private final static int BOOKTYPE_FLASHCARD = 1;
	/**
	 * Story books are stepped by paragraph; on phones their seek bar spans every paragraph of the
	 * book instead of pages.
	 */
	private final static int BOOKTYPE_STORY = 2;
	
	// page index table types
	private final static int TABLE_PAGES = 1;
	
	// MediaType
	private final static int MEDIATYPE_NONE = 0;
	/**
	 * Values of userFileSelected; MEDIATYPE_NONE means the bundled asset audio is played rather
	 * than a user recording.
	 */
	private final static int MEDIATYPE_AUDIO = 1;
	private final static int MEDIATYPE_VIDEO = 2;
	
	Resources res;
	Button btnReturn;
	Button btnPlay;
	Button btnPageIndex;
	Button btnVideoRecord;
	Button btnRecord;
	Button btnReview;
	Button btnStop;
	TextView tvParagraph;
	TextView tvPageNo;
	TextView tvBookTitle;
	ImageView imgLeftImage;		
	SeekBar sbPage;
	
	/**
	 * Sum of the paragraph counts of all pages, filled by performPageSummary. It is computed only
	 * for phone story books, where it sizes the seek bar.
	 */
	int totalBookParagraphs;
	int currentPageNo; // book page
	/**
	 * 1-based paragraph within the current page; turnToPage resets it to 1.
	 */
	int currentParaNo;
	/**
	 * Paragraph count of the current page only, refreshed by turnToPage through
	 * getParaCountForPage.
	 */
	int totalParagraphs;
	/**
	 * Number of page folders under the book's asset root, counted once in onCreate.
	 */
	int totalPages;

	Animation anim = null;
	/**
	 * Set when the closing music starts after the last paragraph of the last page; that clip's
	 * completion then finishes the activity.
	 */
	boolean screenDownMusicPlaying = false;
	/**
	 * True while a page turn or paragraph change waits on mHandler. The play button cancels these
	 * tasks on pause and reposts them on resume instead of restarting the player.
	 */
	boolean postedPageTurn = false;
	boolean postedParaChange = false;
	boolean playUserVoice = false;
	boolean autoPlay = false;
	/**
	 * Player position saved when auto-play pauses, sought back to on resume when no delayed task
	 * was pending.
	 */
	int musicPausePosition;
	boolean recordingMode = false;
	boolean isRecording = false;
	boolean audioRecordingEnabled = false;       // Whether we allow recording or not
	boolean networkAdEnabled = false;
	boolean textFilesAvailable = false;
	boolean stayAwake = false;
	/**
	 * Set by onPause when it paused auto-play, so that onResume or onActivityResult presses play
	 * again; while it is true the play button shows no toast.
	 */
	boolean systemPausedAudio = false;
	private boolean isTablet = false;
	private boolean isFrontCameraAvailable = false;
	private boolean isMicrophoneAvailable = false;
	
	String bookTitle = null;
	boolean chaptersEnabled = false;
	/**
	 * Replaced in onCreate by bookContentFolderPrefix(); every asset path is built from this root.
	 */
	String bookContentsRootFolder = "bookcontents";                 // Root of asset folder in which book contents are entered
	int currentChNo;
	int totalCh;
	/**
	 * Media type of the running recording; the stop button reads it to know whether a camera must
	 * be released.
	 */
	int currentlyRecording;
	int currentOrientation;
	/**
	 * "Landscape" or "Portrait" locks the orientation in onCreate and onResume; any other value
	 * leaves it free.
	 */
	String globalOrientation = null;
	
	private PowerManager.WakeLock wl;
	
	private int adType;
	private int bookType;
	private AdView adView ;
	
	private Intent openPageIndex;
	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	SharedPreferences sharedPreference;
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	/**
	 * Maps a 1-based book-wide paragraph number to its page and paragraph. With pages of 3 and 2
	 * paragraphs, keys 1..5 map to (1,1),(1,2),(1,3),(2,1),(2,2).
	 */
	Hashtable<Integer,ParaIndexType> paraTable;
	/**
	 * Maps a page number to the count of paragraphs before it, which is the seek-bar progress of
	 * that page's first paragraph; for the same book, page 1 maps to 0 and page 2 to 3.
	 */
	Hashtable<Integer,Integer> pageTable;
	
	AssetManager assetManager;
	MediaPlayer mMediaPlayer;
	MediaRecorder mRecorder;
	Camera mCamera;
	/**
	 * Descriptor of the asset currently being opened; playMusic closes it right after handing it
	 * to the player.
	 */
	AssetFileDescriptor afd;
	/**
	 * Starts AudioService with the page-turn music file name; this sound runs apart from
	 * mMediaPlayer, so it can overlap paragraph audio.
	 */
	Intent pageTurnAudioIntent;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resource Initialization
        res = getResources();

        // Shared Preference Initialization
        bookType = res.getInteger(R.integer.book_type);
        // Only ad type 1 builds and loads a banner below.
        adType = res.getInteger(R.integer.ad_type);
        sharedPreference =  this.getSharedPreferences("TelmetorUserPreference",MODE_PRIVATE);
        // Flags are read once per creation; a missing key defaults to false.
        playUserVoice = sharedPreference.getBoolean("uservoice", false);
    	isTablet = sharedPreference.getBoolean("istablet", false);
    	isFrontCameraAvailable = sharedPreference.getBoolean("frontcameraavailable", false);
		isMicrophoneAvailable = sharedPreference.getBoolean("micavailable", false);
        
        // Window features must be requested before setContentView, which follows further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        globalOrientation = this.getString(R.string.global_orientation);
         
        if (globalOrientation.equals("Landscape"))
        {                    
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);         
        }          
        else if(globalOrientation.equals("Portrait"))
        {
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);         
        }

        // The launching intent selects the mode: AutoPlay reads the book aloud, RecordingMode lets
        // the reader record paragraphs.
        Intent i = getIntent();
      
        anim = AnimationUtils.loadAnimation(this,R.anim.magnify);
        
        // determines whether AutoPlay flag is ON or OFF
        autoPlay = i.getBooleanExtra("AutoPlay",false);
        recordingMode = i.getBooleanExtra("RecordingMode",false);
        
        // Values that are set depending on book
        chaptersEnabled = res.getBoolean(R.bool.chaptersenabled);
        // With chapters, the chapter number and title come from the intent; currentChNo must be
        // set before bookContentFolderPrefix() runs, since the asset root includes it.
        if (chaptersEnabled) {
        	currentChNo = i.getIntExtra("ChNo",0);
        	bookTitle = i.getStringExtra("BookTitle");
        }
        else {
        	bookTitle = getString(R.string.book_title);
        }
        audioRecordingEnabled = res.getBoolean(R.bool.audio_recording_enabled);
        networkAdEnabled = res.getBoolean(R.bool.network_ad_enabled);
        textFilesAvailable = res.getBoolean(R.bool.text_files_available);
	    stayAwake = res.getBoolean(R.bool.stayawake);
	            
        Log.d(TAG,"autoPlay :"+autoPlay);
        currentlyRecording = 0;
        bookContentsRootFolder = bookContentFolderPrefix();
        currentOrientation = getResources().getConfiguration().orientation;
        
        setContentView(R.layout.openbook);
        
        llMain = (LinearLayout)findViewById(R.id.llMain);
        
        btnReturn = (Button)findViewById(R.id.btnReturn);
        btnPlay = (Button)findViewById(R.id.btnNext);
        btnPageIndex = (Button)findViewById(R.id.btnPageIndex);
        btnVideoRecord = (Button)findViewById(R.id.btnVideoRecord);
        btnRecord = (Button)findViewById(R.id.btnRecord);
        btnReview = (Button)findViewById(R.id.btnReview);
        btnStop = (Button)findViewById(R.id.btnStop);
        sbPage = (SeekBar)findViewById(R.id.sbPage);
        tvParagraph =(TextView)findViewById(R.id.tvParagraph);
		tvPageNo=(TextView)findViewById(R.id.tvPageNo);
    	
    	// Auto-play hides all recording controls, and recording mode hides the play button.
    	if(autoPlay)
    	{
    		btnVideoRecord.setVisibility(View.GONE);
    		btnRecord.setVisibility(View.GONE);
    		btnReview.setVisibility(View.GONE);
    		btnStop.setVisibility(View.GONE);    		
    	}
    	
    	if(recordingMode)
    	{
    		btnPlay.setVisibility(View.GONE);    		        		
    	}
    	
    	// In plain reading mode, neither auto-play nor recording, all five playback and recording
    	// buttons are hidden.
    	if(!autoPlay && !recordingMode)
    	{
    		 btnPlay.setVisibility(View.GONE);
    		 btnVideoRecord.setVisibility(View.GONE);
    		 btnRecord.setVisibility(View.GONE);
    		 btnReview.setVisibility(View.GONE);
    		 btnStop.setVisibility(View.GONE);
    	}
    	// In recording mode, each record button also needs its device: the front camera for video,
    	// the microphone for audio.
    	if(!autoPlay && audioRecordingEnabled && recordingMode)
    	{
    		if(!this.isFrontCameraAvailable)
    		{
    			btnVideoRecord.setVisibility(View.GONE);
    		}
    		if(!this.isMicrophoneAvailable)
    		{
    			btnRecord.setVisibility(View.GONE);
    		}
    		
    	}
 
        // Sizes default to 0 when no preference has been stored.
        int paraTextFontSize = sharedPreference.getInt("paraTextFontSize", 0);
        int titleTextFontSize = sharedPreference.getInt("titleTextFontSize", 0);
        Log.d(TAG,"Setting paraTextFontSize = "+ paraTextFontSize);
        tvParagraph.setTextSize(paraTextFontSize);

		Typeface tf = Typeface.create(getString(R.string.para_text_font_name), Typeface.NORMAL);
		tvParagraph.setTypeface(tf);
		tvParagraph.setBackgroundColor(Color.WHITE);
		
		// Tablets show every paragraph as its own TextView, built by turnToPage in
		// main_right_container, so the single paragraph view is hidden.
		if(isTablet)
		{
			tvParagraph.setVisibility(View.GONE);
		}
		
		tvBookTitle = (TextView)findViewById(R.id.tvBookTitle);
		
		tvBookTitle.setTextSize(titleTextFontSize);
		tvBookTitle.setTypeface(tf);
		// Phones in landscape get white backgrounds behind the layout and title.
		if(!isTablet && currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
		{			
			llMain.setBackgroundColor(Color.WHITE);
			tvBookTitle.setBackgroundColor(Color.WHITE);
		}

		if (chaptersEnabled)
			tvBookTitle.setText(bookTitle);
			
		imgLeftImage = (ImageView)findViewById(R.id.imgvwLeftImage);
        
		// Created on the UI thread, so every runnable posted to it also runs there and may touch
		// views.
		mHandler = new Handler();

		//Compute screen dimensions
		            
	    DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics); 
	        
	    int h = metrics.heightPixels;
	    int w = metrics.widthPixels;
	    
	    Log.d(TAG,"W ="+w+" H="+h);
	    
	    String publisherID;
	    String adMobAdUnitId;
	    AdSize bannerSize;
	    
		if (adType == 1) 
		{
			// Create the AdView with the configured ad unit.
			publisherID = this.getString(R.string.admobpublisherid);
			adMobAdUnitId = this.getString(R.string.banner_ad_unit_id);
			
			//Ad Size for Google Ad
		        
			bannerSize = AdSize.BANNER;
			if(h < 400)
			{
				bannerSize = AdSize.BANNER;
			}
			else if(h >= 400 && h < 550)
			{
				bannerSize = AdSize.BANNER;
			}
			else if(h >= 550 && h < 1000)
			{
				bannerSize = AdSize.IAB_BANNER;
			}
			else
			{
				bannerSize = AdSize.IAB_BANNER;		
			}
			
			adView = new AdView(this);
			adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
			adView.setAdUnitId(adMobAdUnitId);
		}
				
		RelativeLayout.LayoutParams layoutParams = 
		    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL); 
		RelativeLayout layout =(RelativeLayout) findViewById(R.id.rlAd);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);

		// Add the AdView to the view hierarchy. The view will have no size
		// until the ad is loaded.
		if (adType == 1) {
			layout.addView(adView,layoutParams);
		}
		layout.invalidate();
		
		//Create an ad request. Check logcat output for the hashed device ID to
		// get test ads on a physical device.
		if (adType == 1) 
		{
			// Requests from the emulator and from the one listed device receive test ads.
			AdRequest adRequest = new AdRequest.Builder()
	        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	        .addTestDevice("9A39CFE91155301F94F12D3DF351A18E")
	        .build();
			
			// Start loading the ad in the background.
			if(adView.getAdSize() != null || adView.getAdUnitId() != null)
			{
				adView.loadAd(adRequest);
			}
		}
		
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.invalidate();
		
		// When network ads are disabled the whole banner container is hidden, even if a banner was
		// built.
		if(!networkAdEnabled)
    		layout.setVisibility(View.GONE);
		        
        // Gesture detection
        gestureDetector = new GestureDetector(new MyGestureDetector());
        // Touches count as consumed only when the detector recognised a gesture.
        gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                return false;
            }
        };

	
		assetManager = getAssets();
		// One player is reused for all paragraph playback; each play path resets it before setting
		// a new source.
		mMediaPlayer = new MediaPlayer();
		
		pageTurnAudioIntent = new Intent (getApplicationContext(),AudioService.class);
		

		 Bundle b = new Bundle();
		 b.putString("MusicFileName", getString(R.string.pageturnmusic));

		 pageTurnAudioIntent.putExtras(b);

		// Must come before performPageSummary, which loops over totalPages.
		totalPages = getPagesCountOfChapter();
		// The page and paragraph tables exist only for phone story books; the tablet and flashcard
		// paths index by page alone.
		if (!isTablet && bookType == BOOKTYPE_STORY)
		{
			paraTable = new Hashtable<Integer,ParaIndexType>();
			pageTable = new Hashtable<Integer,Integer>();
			performPageSummary();
		}

		
	    //Define current page number, initialized to 1 when OpenBook is loaded first time
	    //It is saved and loaded onSavedInstanceState so that the last accessed page number is remembered
        if (savedInstanceState == null)
        {       	
            this.currentPageNo = 1;
        }
        else
        {
    	    currentPageNo = savedInstanceState.getInt("currentPageNo");       	   	
        }
        
        //Initialize Scrolling Bar with default values
      if (isTablet || bookType == BOOKTYPE_FLASHCARD)
      {
    	  sbPage.setMax(totalPages-1);
      }
      else
      {
    	  sbPage.setMax(totalBookParagraphs-1);
      }

		// For phone story books, turnToPage overwrites this value with the page's paragraph
		// offset.
		sbPage.setProgress(currentPageNo-1);
		
		if(autoPlay)
			btnPlay.setText("Pause");	
				
		// The wake lock is created here, acquired in onResume and released in onPause; onResume
		// always follows onCreate, so the two calls stay paired.
		if(stayAwake)
		{
			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,"DoNotDimScreen");
		}
		
		openPageIndex = new Intent(getApplicationContext(), PageIndex.class);

		// Listeners, including the completion listener that drives auto-play, are attached before
		// the first page starts its audio.
		addEvents();		
		turnToPage(currentPageNo, true);
    }

    /**
     * Pending paragraph, page and audio tasks are removed so they cannot turn pages or play on a
     * destroyed activity, and the player is released. Drawables are unhooked from the view tree
     * so they can be collected.
     */
    @Override
    protected void onDestroy() {
    	// Destroy the AdView.
    	if (adView != null) {
    		adView.destroy();
    	}
    
  
    	super.onDestroy();
    	
    	mHandler.removeCallbacks(delayedParaChangeTask);
    	mHandler.removeCallbacks(delayedTurnPageTask);
    	mHandler.removeCallbacks(delayedPlayParaAudioTask);

    	mMediaPlayer.stop();
    	mMediaPlayer.reset();
    	mMediaPlayer.release();
 
    	unbindDrawables(findViewById(R.id.llMain));
    	System.gc();
    	Log.d(TAG,"onDestroy complete");
	}        
    
    /**
     * Walks the view tree depth first, clearing each background drawable's callback. A group's
     * children are visited before removeAllViews, so the loop reads the child count while the
     * children are still attached.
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
    
    @Override
    protected void onPause() {
        // The page-turn sound stops whenever the activity leaves the foreground.
        super.onPause();
        stopService(pageTurnAudioIntent);
        systemPausedAudio = false;
        // Pausing is done by clicking the play button so that the flags, saved position and posted
        // tasks follow the normal pause path. The flag is set first, so the click shows no toast
        // and onResume knows to resume.
        if(autoPlay)
        {
        	systemPausedAudio = true;
        	btnPlay.performClick();        
        }
        
        // Releases the lock taken in onResume.
        if (stayAwake)
        	wl.release();       
        
    }    
    
    @Override
	protected void onResume(){
	// Re-applies the orientation lock each time the activity returns to the foreground.
	if(globalOrientation.equals("Landscape"))
       {                    
    	   this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);         
       }          
       else if(globalOrientation.equals("Portrait"))
       {
    	   this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);         
       }

	super.onResume();
	if(stayAwake)
		wl.acquire();

	// Undoes the automatic pause from onPause; the flag is still true during the click, so no
	// toast appears, and it is cleared afterwards.
	if (systemPausedAudio)
	{
		btnPlay.performClick();
		systemPausedAudio = false;
	}
	}
    
    //Stores the current page number so it can be restored when the Activity is recreated
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {    	
    	savedInstanceState.putInt("currentPageNo",currentPageNo);
    	// Always call the superclass so it can save the view hierarchy state
    	super.onSaveInstanceState(savedInstanceState);
    }
    

  
    /**
     * Plays a bundled asset. reset returns the shared player to idle so a new source can be set,
     * and the descriptor's offset and length pick the file out of the packed assets. prepare is
     * synchronous, so start follows at once. An IOException is only printed and nothing plays.
     */
    private void playMusic(String fileName) {

        try {
        	    Log.v(TAG,"playing system voice - "+fileName);
        	    mMediaPlayer.reset();
				afd = assetManager.openFd(fileName);
				mMediaPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
				afd.close();
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			
        }
        catch (IOException e) {
			e.printStackTrace();
		}
        
     
    }
    
    /**
     * Plays the reader's own recording from its file; a video shows on the camcorder preview.
     */
    private void playUserFile(String path) {
        try {
        	    Log.v(TAG,"playing user voice - "+path);
        	    mMediaPlayer.reset();
				mMediaPlayer.setDataSource(path);
				// The display surface must be set before prepare so that video frames render on
				// the camcorder preview.
				if (userFileSelected == MEDIATYPE_VIDEO)
					mMediaPlayer.setDisplay(((SurfaceView)findViewById(R.id.camcorder_preview)).getHolder());
				mMediaPlayer.prepare();
				mMediaPlayer.start();
        }
        catch (IOException e) {
			e.printStackTrace();
		}
    }

    /**
     * Records the current paragraph into userFilesFolderPrefix()/page<n>/, under the names
     * getFileNameToPlay looks for: the microphone into r<para>.wav, or the front camera and the
     * microphone into v<para>.mp4, previewed on camcorder_preview.
     */
    private void startRecording(int mediaType) {
    	// Presses while a recording runs are ignored.
    	if (isRecording)
    		return;
    	File folder = new File(userFilesFolderPrefix() + "/page" + currentPageNo);
    	// The page folder is created on the first recording of that page.
    	folder.mkdirs();
    	// Stops any playback before the microphone or camera is claimed.
    	mMediaPlayer.reset();
    	mRecorder = new MediaRecorder();
    	try {
    		if (mediaType == MEDIATYPE_VIDEO) {
    			Camera.CameraInfo info = new Camera.CameraInfo();
    			// Defaults to camera 0; the loop keeps the last front-facing camera it finds.
    			int cameraId = 0;
    			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
    				Camera.getCameraInfo(i, info);
    				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
    					cameraId = i;
    			}
    			mCamera = Camera.open(cameraId);
    			// The camera must be unlocked before MediaRecorder can take it over through
    			// setCamera.
    			mCamera.unlock();
    			mRecorder.setCamera(mCamera);
    			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
    		}
    		// MediaRecorder needs this order: sources, then output format, then encoders and
    		// output file, then prepare.
    		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
    		if (mediaType == MEDIATYPE_VIDEO) {
    			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
    			mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
    			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
    			mRecorder.setPreviewDisplay(((SurfaceView)findViewById(R.id.camcorder_preview)).getHolder().getSurface());
    			mRecorder.setOutputFile(folder + "/v" + currentParaNo + ".mp4");
    		}
    		else {
    			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
    			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
    			mRecorder.setOutputFile(folder + "/r" + currentParaNo + ".wav");
    		}
    		// If prepare throws an IOException, isRecording stays false, so the stop button does
    		// not touch the recorder.
    		mRecorder.prepare();
    		mRecorder.start();
    		currentlyRecording = mediaType;
    		isRecording = true;
    	}
    	catch (IOException e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Shows page pg and restarts at its first paragraph. When playMusic is true the page-turn
     * sound plays; jumps from the seek bar and the page index pass false.
     */
    private void turnToPage(int pg,boolean playMusic) {	
    	Log.v(TAG,"In turnToPage........" + pg);
    	
    	tvPageNo.setText("Page " + Integer.toString(pg));	
    	
    	// reset current paragraph
    	currentParaNo = 1;
    	
    	// update page no
    	currentPageNo = pg;
    	
    	// update displayed paragraph percentage scroll bars
    	if (isTablet || bookType== BOOKTYPE_FLASHCARD)
    		sbPage.setProgress(currentPageNo -1);
    	else {
        	Integer i = pageTable.get(currentPageNo);
            sbPage.setProgress( i.intValue() );
    	}
    	
    	// get total paragraph for new page
    	totalParagraphs = getParaCountForPage(pg);
    	// The stream is closed by try-with-resources. If the image is missing, the trace is
    	// printed and the previous bitmap stays shown.
    	try (InputStream page = assetManager.open(bookContentsRootFolder + "/page" + pg + "/page.png")) {    	

			Bitmap bmp = BitmapFactory.decodeStream(page);
		    
		    imgLeftImage.setImageBitmap(bmp);
    	}
		catch (IOException e) {
			e.printStackTrace();
		}

    	if(playMusic)
    	{
     	// Stopping first restarts the page-turn sound from its beginning even if it is still
     	// playing.
     	stopService(pageTurnAudioIntent);
     	startService(pageTurnAudioIntent);
    	}
     
    	
    	Log.d(TAG,"totalParagraphs = " + totalParagraphs);
		
		// On tablets, story pages rebuild one TextView per paragraph in the right-hand container.
		if (isTablet && bookType == BOOKTYPE_STORY) {
			LinearLayout ll_main_right_container = (LinearLayout)findViewById(R.id.main_right_container);
			//Clear previously added paragraph views
		    if(ll_main_right_container == null)
		    return;

		    // findViewWithTag compares tags with equals, so these autoboxed Integers match the
		    // Integer tags set by setTag(paraIndex).
		    for (int pno=0;pno<8;pno++) {
		    	TextView tv = (TextView)ll_main_right_container.findViewWithTag(pno);
		    	
		    	if(tv != null)
		    	{
		    		ll_main_right_container.removeView(tv);
				}
		    
		    }
			
    		for (int paraIndex = 1; paraIndex <= totalParagraphs; paraIndex++) {
    			String s = ReadFile(bookContentsRootFolder + "/page" + currentPageNo + "/p"+paraIndex+".txt");
    			
    			ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(
						   ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
				);
    			
    			TextView tv = new TextView(this);
    			// The tag holds the 1-based paragraph number; onClick reads it back, and
    			// moveToParagraph uses it to find the view to highlight.
    			tv.setTag(paraIndex);

    			tv.setLayoutParams( lparams );
    			tv.setTextColor(Color.BLACK);
    			tv.setSingleLine(false);
    			tv.setText(s);
    			
    	    	tv.setOnClickListener(new View.OnClickListener() {
    	            public void onClick(View v) {
    	            	// Tapping a paragraph jumps there and plays it at once, unless a recording
    	            	// is running.
    	            	if (isRecording) {
    	            		Toast.makeText(getApplicationContext(), "Recording in progress.", 500).show();	        
    	            	}
    	            	else {
	    	                int paragraphNo = (Integer) v.getTag();
	    	                Log.v(TAG,"onClick of textView set currentParaNo........" + currentParaNo);
	    	        		currentParaNo = paragraphNo;
	    	        		moveToParagraph(true);
    	            	}
    	              }
    	          });
    	        int paraTextFontSize = sharedPreference.getInt("paraTextFontSize", 0);
    	        
    			tv.setTextSize(paraTextFontSize);

        		Typeface tf = Typeface.create(getString(R.string.para_text_font_name), Typeface.NORMAL);
        		tv.setTypeface(tf);
        		tv.setBackgroundColor(Color.WHITE);
    			
			    ll_main_right_container.addView(tv);
    		}
		    
		}
		// A new page always begins on paragraph 1, with its audio started after a short delay.
		moveToParagraph(false);
	}
	
	/**
	 * Shows paragraph currentParaNo of currentPageNo. In auto-play it also plays the audio: at
	 * once for taps and swipes, or after a short delay for page turns and automatic advances.
	 */
	private void moveToParagraph(boolean playMusicImmediately) {
		
		Log.v(TAG,"In moveToParagraph........" + currentParaNo);
    	Log.v(TAG,"In moveToParagraph........ currentPageNo= " + currentPageNo);
    	
    	// update displayed paragraph scroll bar
    	if (!isTablet && bookType == BOOKTYPE_STORY) {	
        	Integer i = pageTable.get(currentPageNo);
        	Log.d(TAG, " i... "+i);

        	// With page 2 at offset 3, paragraph 2 sets progress 4, which is paraTable key 5 minus
        	// 1, so the seek listener maps back to the same paragraph.
        	sbPage.setProgress( i.intValue() + currentParaNo-1);
    	}
    	
    	// Text is shown only when the book ships text files; otherwise only audio and images
    	// change.
    	if (textFilesAvailable) {
	    	if (bookType == BOOKTYPE_FLASHCARD || (bookType == BOOKTYPE_STORY && !isTablet)) {
		    	// update displayed paragraph content (if text files)
		    	
		    	String s = ReadFile(bookContentsRootFolder + "/page" + currentPageNo + "/p"+currentParaNo+".txt");			
				tvParagraph.setText(s);
				Log.d(TAG,s);
				tvParagraph.setVisibility(View.VISIBLE);
	    	}
	    	
			// On tablets the current paragraph is highlighted in blue and every other paragraph
			// reset to black.
			if (isTablet && bookType == BOOKTYPE_STORY) {
				for (int i = 1; i <= totalParagraphs; i++) {
					LinearLayout ll_main_right_container = (LinearLayout)findViewById(R.id.main_right_container);
					if(ll_main_right_container != null)
					{
						TextView tv = (TextView)ll_main_right_container.findViewWithTag(i);

						if( i == currentParaNo)
							tv.setTextColor(Color.BLUE);
						else
							tv.setTextColor(Color.BLACK);
					}
				}
				
				
			}
		}
		
		if(autoPlay)
		{
			if (playMusicImmediately) {
				Log.v(TAG,"moveToParagraph - PlayAudio Immediate");
				
		    	// getFileNameToPlay reports a user recording through userFileSelected, so it is
		    	// reset first. A recording plays from its file, the book's own audio from the assets.
		    	userFileSelected = MEDIATYPE_NONE;
				String sound = getFileNameToPlay(playUserVoice);
				if ( (userFileSelected == MEDIATYPE_AUDIO) || (userFileSelected == MEDIATYPE_VIDEO) )
					playUserFile(sound);
				else {
					playMusic(sound);
				}
				
			}
			else {
				Log.d(TAG,"moveToParagraph - PlayAudio Delayed");
				// Removing before posting keeps at most one delayed playback pending, even when
				// turnToPage and a seek both call this in a row.
				mHandler.removeCallbacks(delayedPlayParaAudioTask);
				mHandler.postDelayed(delayedPlayParaAudioTask, 200);
			}
		}
	}
	
	/**
	 * Output of getFileNameToPlay, which sets VIDEO or AUDIO when it picks a user recording and
	 * otherwise leaves the value unchanged; callers reset it to MEDIATYPE_NONE first.
	 */
	int userFileSelected;
	/**
	 * Plays the current paragraph 200 ms after moveToParagraph posted it: the user's video or
	 * audio recording when one exists and the preference allows it, otherwise the asset.
	 */
	private Runnable delayedPlayParaAudioTask = new Runnable() {
		   public void run() {
					userFileSelected = MEDIATYPE_NONE;

					String sound = getFileNameToPlay(playUserVoice);
					Log.v(TAG,"delayedPlayParaAudioTask - "+sound);
					if (userFileSelected == MEDIATYPE_AUDIO) {
						Log.v(TAG,"User Audio - "+sound);
						playUserFile(sound);
					}
					else if (userFileSelected == MEDIATYPE_VIDEO) {
						Log.v(TAG,"User Video - "+sound);
						playUserFile(sound);
					}
					else { 
						Log.v(TAG,"System voice - "+sound);
						playMusic(sound);			
					}
			
					// If auto-play was paused after this task was posted, the clip is loaded and
					// started and then paused straight away.
					if(!autoPlay)
					{
						mMediaPlayer.pause(); 
					}
					}};

	
	/**
	 * Counts the entries of a page folder whose lowercase names end with ".txt" when text files
	 * exist, or with the audio file type otherwise. p1.txt, p2.txt and page.png give 2; on an
	 * IOException the count stays 0.
	 */
	private  int getParaCountForPage(int pageNo) {
		System.out.println("In getParaCountForPage........" + pageNo);
		
		int count = 0;

    	String fileFilterStr = getString(R.string.audiofiletype);
    	if (textFilesAvailable)
    		fileFilterStr = ".txt";
    		
    	try {
			String[] files = assetManager.list(bookContentsRootFolder + "/page"+pageNo);				
			
    		for (int i = 0; i < files.length; i++) {
				if(files[i].toLowerCase().endsWith(fileFilterStr)) {
						count += 1;
				}	
			}	 		
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		
		Log.d(TAG,"In getParaCountForPage...count="+count);
		
		return count;
	}

	/**
	 * Attaches all button, seek-bar and player listeners; onCreate calls it before the first page
	 * is shown.
	 */
	private void addEvents() {

		btnReturn.setOnClickListener(new OnClickListener ()
		{
			public void onClick(View v) {
				// Leaving is blocked while recording; otherwise the player stops and the activity
				// finishes with RESULT_OK.
				if (isRecording) {
            		Toast.makeText(getApplicationContext(), "Recording in progress.", 500).show();	        
            	}
				else {
					v.startAnimation(anim);
					mMediaPlayer.stop();
					mMediaPlayer.reset();
					setResult(RESULT_OK);
					finish();
				}
			}
		});

		// Opens the page index for a result; onActivityResult reads the chosen page from
		// "SeekPageNo".
		btnPageIndex.setOnClickListener(new OnClickListener ()
		{
			public void onClick(View v) {
				v.startAnimation(anim);
				Bundle b = new Bundle();
				b.putInt("TotalPages",totalPages);
				b.putInt("CurrentPage", currentPageNo);
				b.putInt("TableType", TABLE_PAGES);
				b.putInt("ChNo", currentChNo);
				b.putString("BookTitle", bookTitle);
				
				openPageIndex.putExtras(b);
				startActivityForResult(openPageIndex,0);
			}
		});
				
		
				
		//Toggles automatic playback between paused and playing
		if(autoPlay)
    	{
			// The listener is installed only when auto-play was on at creation, the only case
			// where the button is not hidden.
			btnPlay.setOnClickListener(new OnClickListener ()
			{
				public void onClick(View v) {
					
					if(autoPlay)
					{
						
						// onCompletion and the delayed audio task read this flag, so clearing it
						// stops the chain after the current step.
						autoPlay = !autoPlay;
					
						if(systemPausedAudio == false)
							Toast.makeText(getApplicationContext(), "Paused", 500).show();					
					
						btnPlay.setText("Play");	
					
						if (mMediaPlayer.isPlaying()) 
						{				
							musicPausePosition = mMediaPlayer.getCurrentPosition();
							mMediaPlayer.pause();				
						}
        		
						if (postedParaChange)
							mHandler.removeCallbacks(delayedParaChangeTask);
					
						if (postedPageTurn)
							mHandler.removeCallbacks(delayedTurnPageTask);					
					}
					else 
					{
						autoPlay = !autoPlay;
						
						if(systemPausedAudio == false)
							Toast.makeText(getApplicationContext(), "Playing", 500).show();    
						
						btnPlay.setText("Pause");    					
					
						// On resume, the paused clip continues from musicPausePosition only when
						// nothing was pending; a pending change or turn is instead reposted with
						// its full delay.
						if(!postedParaChange && !postedPageTurn)
						{
							mMediaPlayer.seekTo(musicPausePosition);
							mMediaPlayer.start();
						}
						
						if (postedParaChange) {
							mHandler.removeCallbacks(delayedParaChangeTask);
							mHandler.postDelayed(delayedParaChangeTask, res.getInteger(R.integer.interpara_delay));
						}
       					
						if (postedPageTurn) {
							mHandler.removeCallbacks(delayedTurnPageTask);
							mHandler.postDelayed(delayedTurnPageTask, res.getInteger(R.integer.interpage_delay));
						}
    				
					}
				}
			});
    	}	
		
		

		btnRecord.setOnClickListener(new OnClickListener ()
		{
			public void onClick(View v) {
				v.startAnimation(anim);
				startRecording(MEDIATYPE_AUDIO);
			}
		});

		btnVideoRecord.setOnClickListener(new OnClickListener ()
		{
			public void onClick(View v) {
				v.startAnimation(anim);
				startRecording(MEDIATYPE_VIDEO);
			}
		});

		// Ends a recording; when nothing records, it stops a review's playback.
		btnStop.setOnClickListener(new OnClickListener ()
		{
			public void onClick(View v) {
				v.startAnimation(anim);
				if (isRecording) {
					// Only video recording opened a camera, so only then is one released.
					mRecorder.stop();
					mRecorder.release();
					if (currentlyRecording == MEDIATYPE_VIDEO)
						mCamera.release();
					currentlyRecording = MEDIATYPE_NONE;
					isRecording = false;
				}
				else if (mMediaPlayer.isPlaying())
					mMediaPlayer.stop();
			}
		});

		// Plays the reader's own recording of the current paragraph, the video if there is one.
		btnReview.setOnClickListener(new OnClickListener ()
		{
			public void onClick(View v) {
				v.startAnimation(anim);
				userFileSelected = MEDIATYPE_NONE;
				// Recordings are looked up regardless of the user-voice preference; nothing plays
				// when no recording exists for this paragraph.
				String recording = getFileNameToPlay(true);
				if (userFileSelected != MEDIATYPE_NONE)
					playUserFile(recording);
			}
		});

		// Seeks to the page or paragraph selected on the seek bar
		sbPage.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {     
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int seekedPageNo = seekBar.getProgress() + 1;
				// Only user drags are handled; turnToPage and moveToParagraph set the progress
				// themselves and would otherwise re-enter here.
				if (fromUser) {
					// On phone story books, progress plus 1 is the book-wide paragraph number, so
					// progress 4 gives key 5, which is page 2, paragraph 2 in the earlier example.
					if (!isTablet && bookType != BOOKTYPE_FLASHCARD) {					
						ParaIndexType p = paraTable.get(seekedPageNo);
						turnToPage(p.pageNo, false);  // we don't want to play page turn music
						currentParaNo = p.paraNo;
						moveToParagraph(false);
						
					}
					else {
						turnToPage(seekedPageNo, false);  // we don't want to play page turn music
					}
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		// Drives auto-play: each finished clip either schedules the next paragraph, schedules the
		// next page, starts the closing music or, once that music ends, closes the book.
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				Log.v(TAG,"OnCompletionListener");
				if (!autoPlay){
					Log.v(TAG,"Returning as auto play is off");
					return;
				}
				
				Resources res = getResources();
				
				if(screenDownMusicPlaying) {  // screen down music completed first time
					setResult(RESULT_OK);
					finish();
				}
				else if(currentPageNo == totalPages && currentParaNo == totalParagraphs){
					screenDownMusicPlaying = true;
					playMusic(getString(R.string.screendownmusic));
				} 
				else if (currentParaNo == totalParagraphs) {
					// Exactly one of the two posted flags is true while a task waits, which the
					// play button relies on.
					postedPageTurn = true;
					postedParaChange = false;
					
					mHandler.removeCallbacks(delayedTurnPageTask);
					mHandler.postDelayed(delayedTurnPageTask, res.getInteger(R.integer.interpage_delay));
				}
				else if (currentParaNo < totalParagraphs) {
					postedParaChange = true;
					postedPageTurn = false;
					mHandler.removeCallbacks(delayedParaChangeTask);
					mHandler.postDelayed(delayedParaChangeTask, res.getInteger(R.integer.interpara_delay));
				}

	        }
	    });
	}

	/**
	 * Runs interpara_delay after a clip ends; the flag is cleared first because the task is no
	 * longer pending.
	 */
	private Runnable delayedParaChangeTask = new Runnable() {
		public void run() {
			postedParaChange = false;
			currentParaNo += 1;
			moveToParagraph(false);
		}
	};
	
	private Runnable delayedTurnPageTask = new Runnable() {
		public void run() {
			// Never advances beyond totalPages.
			if(currentPageNo < totalPages) {			
				postedPageTurn = false;
				currentPageNo += 1;
				turnToPage(currentPageNo, true);
			}
		}
	};

	LinearLayout llMain;
	
	
	//This routine takes the file name as a parameter and returns it's contents in the form of a string
	public String ReadFile(String filename)
	{
		// The asset is read as UTF-8 and closed. On an IOException the text read so far, or "", is
		// returned.
		String s = "";
		//Read file from sub directory
		System.out.println("__________" + filename);
		int ch;
		try (Reader inputStream = new InputStreamReader(assetManager.open(filename), "UTF-8"))
		{			
			// Each read returns one char decoded from UTF-8, or -1 at the end of the stream.
			while ( (ch=inputStream.read())!=-1)
			{	
				s+=(char)ch;
			}
						
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
								
		return s;
	}
	
	/**
	 * Counts entries of the asset root whose lowercase names start with "page"; page1 to page12
	 * give 12. turnToPage builds folder names from numbers, so pages are expected to run from 1 to
	 * this count.
	 */
	private int getPagesCountOfChapter()
	{				
		int count=0;
		String fileType = "page";
		try {
			String[] files = assetManager.list(bookContentsRootFolder);
			
			for (int i=0; i < files.length; i++) {
				if (files[i].toLowerCase().startsWith(fileType))
					count += 1;
			}						
		}
		catch (IOException e) {
			e.printStackTrace();
		}
				
		return count;						
	}
	
	public void moveToNextPage() {
		// At the last page nothing happens.
		if(currentPageNo < totalPages) {
			currentPageNo = currentPageNo + 1;		
			turnToPage(currentPageNo,true);
		}
	}
	
	public void moveToPrevPage() {
		// At page 1 nothing happens.
		if(currentPageNo > 1)
		{
			currentPageNo = currentPageNo-1;
			turnToPage(currentPageNo,true);
		}
	}
	
	/**
	 * With chapters enabled and chapter 3 this gives "bookcontents/ch3"; otherwise just
	 * "bookcontents".
	 */
	public String bookContentFolderPrefix() {
    	String prefix = "bookcontents";

    	if (chaptersEnabled) {
    		prefix += "/ch" + Integer.toString(currentChNo);
    	}
    	return prefix;
	}
	
	public String userFilesFolderPrefix() {
   	 	String directoryName =  Environment.getExternalStorageDirectory().getAbsolutePath();
        // The asset root is appended, so each chapter gets its own recording tree under external
        // storage.
        String prefix = directoryName +"/" + getString(R.string.author_name) + "/" + getString(R.string.book_title) + "/data/" + bookContentsRootFolder;

        return prefix;
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches on the activity itself go to the same detector that handles flings.
		return gestureDetector.onTouchEvent(event);
	}

	
	// Handles swipe gestures to move between pages and paragraphs
	class MyGestureDetector extends SimpleOnGestureListener {
		
		/**
		 * Horizontal and vertical flings are checked independently, so one diagonal fling can act
		 * on both axes. Any exception is swallowed, and the fling is always reported unhandled.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,	float velocityY) {
			
	  		try {
	  			// While recording do not detect any gestures.
	  			if (isRecording) {
            		Toast.makeText(getApplicationContext(), "Recording in progress.", 500).show();	        
            	}
	  			else {
		  			// On left swipe
		  			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
		  				// Tablets page by page; phones step by paragraph and move to the next page
		  				// only from the last paragraph.
		  				if (isTablet) {
		  					moveToNextPage();
		  				}
		  				else {
		  					if (currentParaNo == totalParagraphs) {
		  						moveToNextPage();
		  					}
		  					else if (currentParaNo < totalParagraphs) {
		  						currentParaNo += 1; 
		  						moveToParagraph(true);
		  					}
		  				}
		  			}  
		  		
		  			// On right swipe
		  			else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
		  				if (isTablet) {
		  					moveToPrevPage();
		  				}
		  				else {
			  				// moveToPrevPage refreshes totalParagraphs for the new page, so the
			  				// reader lands on its last paragraph.
			  				if (currentParaNo == 1) {
			  					moveToPrevPage();
			  					currentParaNo = totalParagraphs;
			  					moveToParagraph(true);
			  				}
			  				else if (currentParaNo > 1) {
			  					currentParaNo -= 1; 
			  					moveToParagraph(true);
			  				}
		  				}
		  			}
		  			
		  			
		  			// On up swipe
		  			if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
		  				 Log.d(TAG,"top");

			  			// Up and down flings move only within the current page.
			  			if (currentParaNo < totalParagraphs) {
			  				currentParaNo += 1; 
			  				moveToParagraph(true);			  				
		  				}
		  			}  
		  			
		  			// On down swipe
		  			else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
		  				Log.d(TAG,"bottom");
		  				
			  			if (currentParaNo > 1) {
			  				currentParaNo -= 1; 
			  				moveToParagraph(true);			  				
		  				}
		  			}
	            }
	  		} catch (Exception e) {
	  		}
			return false;
		}
	}
	
	/**
	 * Value type of paraTable: the page and the 1-based paragraph within it.
	 */
	class ParaIndexType {
		Integer pageNo;
		Integer paraNo;
		public ParaIndexType(Integer page,Integer para)  {
			pageNo = page;
			paraNo = para;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v(TAG,"In onActivityResult ......");
		
		// Opening the page index runs onPause, which may have paused auto-play; this resumes it.
		if (systemPausedAudio)
		{
			btnPlay.performClick();
			systemPausedAudio = false;
		}
			
		// Check result after seek
		if (resultCode == RESULT_OK) {
			// The chosen page is shown without page-turn music; its first paragraph plays after
			// the usual delay when auto-play is on.
			currentPageNo = data.getIntExtra("SeekPageNo",1);
			turnToPage(currentPageNo,false);
		}
	}
	
    /**
     * Returns the bundled asset path, for example "bookcontents/page3/p2" followed by the audio
     * file type. When userVoice is true, a recorded v<para>.mp4 under userFilesFolderPrefix() is
     * preferred, then r<para>.wav; the choice is reported through userFileSelected.
     */
    private String getFileNameToPlay(boolean userVoice) {
    	
    	Log.v(TAG,"In getFileNameToPlay ");
    	String fileName;
    	String fileType = getString(R.string.audiofiletype);
    	fileName = bookContentsRootFolder + "/page"+currentPageNo+"/p"+currentParaNo + fileType;

		if (userVoice) {
    		String directoryName = userFilesFolderPrefix();
    		directoryName += "/page"+currentPageNo+"/";

    		String fileName_v = directoryName +"v"+ currentParaNo+".mp4";

    		File file = new File(fileName_v);
    		boolean exists = file.exists();
    		Log.v(TAG," Video file existance check - "+fileName_v);
    		
    		if(exists) {
    			fileName = fileName_v;
    			userFileSelected = MEDIATYPE_VIDEO;
    			Log.v(TAG,"User Video found - "+fileName);
    		}
    		else{   			
    			// try user audio
    			String fileName_r = directoryName +"r"+ currentParaNo+".wav";
    			file = new File(fileName_r);
    			exists = file.exists();
    			Log.v(TAG," Audio file existance check - "+fileName_r);
        		if(exists) {
        			fileName = fileName_r;
        			userFileSelected = MEDIATYPE_AUDIO;
        			Log.v(TAG,"User Audio found - "+fileName);
        		}
    		}
    	}

    	return fileName;
    }
    
    // Counts the paragraphs of the whole book and fills pageTable and paraTable
    private void performPageSummary() {
    	Log.d(TAG, "In performPageSummary... ");
    	totalBookParagraphs = 0;
    	for(int pg=1; pg<=this.totalPages; pg++) {
    		Log.d(TAG,"pageTable PUT... (" + pg + "," + totalBookParagraphs + ")");
    		// Stored before this page's paragraphs are added, so the value is the page's offset.
    		pageTable.put(pg, totalBookParagraphs);

    		int paraCount = this.getParaCountForPage(pg);
    		Log.d(TAG, "In totalBookParagraphs (pg="+pg+")"+totalBookParagraphs);
    		for (int para=1; para<=paraCount; para++) {
    			// Keys continue from the previous pages' total, giving a continuous numbering
    			// across the book.
    			paraTable.put(totalBookParagraphs+para, new ParaIndexType(pg, para) );
    		}
    		
    		totalBookParagraphs += paraCount;
    	}
    }
}
