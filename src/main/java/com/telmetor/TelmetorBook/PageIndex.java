/*
 * Shows a list screen in one of three modes chosen by the TableType extra: the pages of the
 * current chapter, the chapters of the book, or other apps. onCreate reads the launching intent's
 * extras, fills the ListView through PageIndexCellAdapter with TotalPages rows, and scrolls to the
 * current page. A tap on a page row finishes with RESULT_OK and a 1-based SeekPageNo. A tap on a
 * chapter row opens OpenBook with that chapter's number and title, and a tap on an app row reads a
 * store URL from assets and opens it. The Return button finishes with RESULT_CANCELED and no page.
 */
package com.telmetor.TelmetorBook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalravex.junglebook.R;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class PageIndex extends Activity 
{
	private static final String TAG="HarborlightBook";
	
	Resources res;
	Animation anim = null;
	ListView lv;
	/**
	 * Only holds until onCreate, which overwrites it from the TableType extra.
	 */
	int tableType = TABLE_PAGES; 	//1 pages, 2 books, 3 more apps
	AssetManager mngr;
	TextView tvBookTitle;
	Button btnReturn;
	/**
	 * 1-based page to scroll to, from the CurrentPage extra.
	 */
	int currentPageNo;
	/**
	 * Chapter whose pages are listed in page mode; it is handed to the adapter so it can pick the
	 * chapter folder.
	 */
	int currentChNo;
	private static final int TABLE_PAGES = 1; 
	private static final int TABLE_BOOKS = 2;
	private static final int TABLE_MOREAPPS = 3;
	/**
	 * Row count for the list in every mode.
	 */
	int totalPages;
	Intent resultIntent;
	boolean autoPlay = false;
	boolean recordingMode = false;
	private boolean isTablet=false;
	
	SharedPreferences sp;
	/**
	 * Built once and reused for every chapter tap; each tap overwrites its extras before starting
	 * it.
	 */
	Intent openBookIntent;
	/**
	 * Only "Landscape" or "Portrait" lock the orientation; any other value leaves the system
	 * default.
	 */
	String globalOrientation=null;

	Intent invokingIntent;
	String bookTitle=null;

	
	  @Override
	    protected void onCreate(Bundle savedInstanceState) 
	    {
	    	super.onCreate(savedInstanceState);	 
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
		    
	        // Same preferences file that the adapter and the settings screen open; the title font
	        // size below is read from it.
	        sp = getSharedPreferences("TelmetorUserPreference", MODE_PRIVATE);
	        mngr=getAssets();
	    	res=getResources();
		    
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	        globalOrientation = getString(R.string.global_orientation);
	        if(globalOrientation.equals("Landscape"))
	        {
	        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        }
	        else if(globalOrientation.equals("Portrait"))
	        {
	        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        }
	        
	        setContentView(R.layout.booklist);
	        
	        btnReturn=(Button)findViewById(R.id.btnReturn);
	        
	    	invokingIntent= getIntent();
	 	    
	 	    // Expects the launching intent to carry extras; keys that are absent read as 0, false
	 	    // or null.
	 	    Bundle b = invokingIntent.getExtras();
	 	    tableType=b.getInt("TableType");
	 	    totalPages=b.getInt("TotalPages");
	 	    currentPageNo = b.getInt("CurrentPage");
	 	    currentChNo = b.getInt("ChNo");
	 	    autoPlay = b.getBoolean("AutoPlay",false);
	 	    recordingMode = b.getBoolean("RecordingMode",false);
	 	    bookTitle=b.getString("BookTitle");
	 	    openBookIntent= new Intent(getApplicationContext(),OpenBook.class);
	 	 
	        anim = AnimationUtils.loadAnimation(this, R.anim.magnify);
	        lv = (ListView)findViewById(R.id.lv);
	        tvBookTitle=(TextView)findViewById(R.id.tvBookTitle);//book name
	        Typeface tf = Typeface.create(getString(R.string.para_text_font_name), Typeface.NORMAL);
	        DisplayMetrics metrics = getResources().getDisplayMetrics();
	        int density=metrics.densityDpi;
	        
	        Log.d(TAG,"density = "+density);
	        // Falls back to 0 when the key has never been stored.
	        int titleTextFontSize= sp.getInt("titleTextFontSize", 0);
	        tvBookTitle.setTextSize(titleTextFontSize);
	        tvBookTitle.setTypeface(tf);
	        
	        // Only page mode passes the chapter number; the other modes use the five-argument
	        // constructor, so the adapter's chapter stays 0.
	        if(tableType==TABLE_PAGES)
	        {
	        	lv.setAdapter(new PageIndexCellAdapter(this,totalPages, mngr,res,tableType,currentChNo));
	         }
	        else if (tableType ==TABLE_BOOKS || tableType == TABLE_MOREAPPS)
	        {	        	
	        	
	        	lv.setAdapter(new PageIndexCellAdapter(this,totalPages, mngr,res,tableType));
	        }
	        
	        // More-apps mode ignores BookTitle and shows a fixed heading.
	        if (tableType == TABLE_MOREAPPS)
	        {
	        	tvBookTitle.setText("More Apps from Harborlight");
	        }
	        else
	        {
	        	tvBookTitle.setText(bookTitle);
	        }
	        
	        // Rows are 0-based while pages are 1-based, so page 5 puts row 4 at the top.
	        lv.setSelectionFromTop (currentPageNo-1, 0);
	        
	        lv.setOnItemClickListener(new OnItemClickListener() 
	        {
	      		@Override
	     		public void onItemClick(AdapterView<?> list, View v, int position, long id)
	     		{
	      			v.startAnimation(anim);
	      			
	      			// Turns the 0-based row position into the 1-based number used for pages,
	      			// chapters and app folders.
	      			int rowIndex = position + 1;
	      			if(tableType == TABLE_PAGES)
	      			{
		        		// The result carries only the chosen page; for example, the third row
		        		// gives SeekPageNo 3.
		        		resultIntent= new Intent();
		        	    
		    			resultIntent.putExtra("SeekPageNo", rowIndex);
	 		        	setResult(RESULT_OK,resultIntent);
		        	    finish(); 
		        	    
		          	}
	      			else 
	        		if(tableType == TABLE_BOOKS)
	        		{
	        			openBookIntent.putExtra("AutoPlay",autoPlay);
	       		 	    openBookIntent.putExtra("RecordingMode",recordingMode);
	        			openBookIntent.putExtra("ChNo", position+1);
	        			
	        			// Takes the title from the row's text view, which the adapter filled from
	        			// that chapter's chaptertitle.txt, so no second asset read is needed.
	        			String bookTitle=(String) ((TextView)v.findViewById(R.id.tvParaText)).getText();
	        			Log.d(TAG,"bookTitle :"+bookTitle);
	        			openBookIntent.putExtra("BookTitle", bookTitle);
		       			startActivity(openBookIntent);

	        		}
	        		else
	        		if(tableType == TABLE_MOREAPPS)
	        		{
	        			//Retrieve URL from txt file which will read the correct URL based on the market place
	        			
	        			String marketPlace = getString(R.string.marketplace);
	        			// Stays null when the marketplace string matches none of the three names.
	        			String fileName=null;
	        			if (marketPlace.equals("Amazon"))
	        			{
	        				fileName="amazonurl";
	        			}
	        			else if (marketPlace.equals("Google"))
	        			{
	        				fileName = "googleurl";
	        			}
	        			else if (marketPlace.equals("Nook"))
	        			{
	        				fileName="nookurl";
	        			}
	        			
	        			String pathname=appListFolderPrefix(rowIndex);
	        			
	                    // For row 2 with the Google marketplace this gives
	                    // bookcontents/applist/page2/googleurl.txt, the same folder the adapter
	                    // reads that row's title and image from.
	                    fileName=pathname+"/"+fileName+".txt";
	                    String url=ReadFile(fileName);

	        			openMarketPlace(url);
	        		}
	        	}
	         	
	      });
	        
	        btnReturn.setOnClickListener(new View.OnClickListener() 
		    {
		        @Override
		        public void onClick(View v) 
		        {
		        	v.startAnimation(anim);
		           
		        	resultIntent= new Intent();
		    		// Finishes with RESULT_CANCELED and no SeekPageNo extra, unlike a page tap.
		    		setResult(RESULT_CANCELED,resultIntent);
		        	    
		        	finish();
		        }
		    });
	    }

	/**
	 * Hands the URL to whichever installed app handles ACTION_VIEW for it, such as a browser or
	 * store app.
	 */
	public void openMarketPlace(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);

		i.setData(Uri.parse(url));

		startActivity(i);
		
	}

	/**
	 * Reads an asset as UTF-8 text, one char at a time, and closes it. Returns whatever was read
	 * before an IOException.
	 */
	public String ReadFile(String uri)
    {
		String fileContent="";
    	int readBytes;
		try (Reader in = new InputStreamReader(mngr.open(uri), "UTF-8"))
		{
    		while ((readBytes = in. read())!= -1)
            {
    			 fileContent=fileContent+((char)readBytes);
            }
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
    return fileContent;
    }
	
	
	/**
	 * Builds the app folder for a 1-based row; for example, 3 gives bookcontents/applist/page3,
	 * the same result as the adapter's method of this name.
	 */
	public String appListFolderPrefix(int pgNo) 
	{
		String prefix="bookcontents/applist/page";
		prefix=prefix+Integer.toString(pgNo);
		 
		return prefix;
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Starts the teardown walk at the llMain view, releasing the screen's drawables and child
		// views once the activity is destroyed.
		unbindDrawables(findViewById(R.id.llMain));
		System.gc();
		
	}

	/**
	 * Walks the view tree depth first, detaching each background drawable's callback so it no
	 * longer references the view, then removing every child from each group it visits.
	 */
	private void unbindDrawables(View view) 
	{
	    if (view.getBackground() != null) 
	    {
       view.getBackground().setCallback(null);
	    }
	    // AdapterView is skipped because it does not support removeAllViews and would throw
	    // UnsupportedOperationException; its rows stay under the adapter's control.
	    if (view instanceof ViewGroup && !(view instanceof AdapterView)) 
	    {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) 
	        {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        ((ViewGroup) view).removeAllViews();
	    }
	}


}
