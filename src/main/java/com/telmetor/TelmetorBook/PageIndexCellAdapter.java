/*
 * Supplies the rows for PageIndex's list, one for each 1-based number from 1 to the count given at
 * construction. For each row, getView picks an asset folder from the table type and chapter
 * settings, decodes a small thumbnail from that folder and reads a text file into the row. It then
 * applies font and visibility settings from shared preferences and boolean resources. Inflated
 * rows keep their child views in a ViewHolder tag, so recycled rows skip the lookups.
 */
package com.telmetor.TelmetorBook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalravex.junglebook.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class PageIndexCellAdapter extends BaseAdapter
{

	private static final String TAG="HarborlightBook";
	SharedPreferences sp;
	int pageCount;
	Resources res;
	AssetManager mngr;
	int tableType;
	/**
	 * Only set by the six-argument constructor; otherwise it stays 0.
	 */
	int currentChNo;
	private static final int TABLE_PAGES = 1; 
	private static final int TABLE_BOOKS = 2;
	private static final int TABLE_MOREAPPS = 3;
	/**
	 * From a boolean resource; when it is false, book paths use the bare bookcontents folder with
	 * no chapter part.
	 */
	boolean chaptersEnabled=false;
	private final Activity context;
	LayoutInflater mInflator;

	
	public PageIndexCellAdapter(PageIndex pageindex,int noOfPages, AssetManager assetManager,Resources resources,int tabType)
	{
		context=pageindex;
		sp = pageindex.getSharedPreferences("TelmetorUserPreference", Context.MODE_PRIVATE);
		pageCount=noOfPages;
		mngr=assetManager;
		res=resources;
		tableType=tabType;
		chaptersEnabled=resources.getBoolean(R.bool.chaptersenabled);
				
	}
	
	/**
	 * Used for page lists; it delegates first so the shared setup runs before the chapter is
	 * stored.
	 */
	public PageIndexCellAdapter(PageIndex pageindex, int totalPages,
			AssetManager mngr, Resources resources, int tabType,int chNo) 
	{
		this(pageindex,totalPages,mngr,resources,tabType);
		currentChNo=chNo;
	}

	@Override
	public int getCount() 
	{
		// Row count is exactly the number passed in; rows have no item objects behind them, so
		// getItem and getItemId return placeholders.
		return pageCount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View rowView=convertView;
		// Only a new row is inflated and given a ViewHolder; a recycled row reuses the holder
		// already in its tag.
		if(rowView==null)
		{
			ViewHolder viewHolder=new ViewHolder();
		    mInflator=context.getLayoutInflater();
		    rowView=mInflator.inflate(R.layout.pageindexcell, null);		    
		    viewHolder.imgPage=(ImageView)rowView.findViewById(R.id.imgPage);
		    viewHolder.tvParaText=(TextView)rowView.findViewById(R.id.tvParaText);
		    viewHolder.tvPageNo=(TextView)rowView.findViewById(R.id.tvPageNo);

		    rowView.setTag(viewHolder);
		}
		  ViewHolder holder=(ViewHolder)rowView.getTag();
          
	    int pgno=position+1;
	    String imgPath = null;
		String txtPath=null;
		String bookContentsRootFolder = null;
	    if(tableType==TABLE_PAGES)
	    {
		    // Page mode lists the pages of the current chapter: with chapters enabled, chapter 2
		    // and row 3 give bookcontents/ch2/page3/page.png and bookcontents/ch2/page3/p1.txt, so
		    // the row text is the page's first paragraph.
		    bookContentsRootFolder=bookContentFolderPrefix();
		    Log.d(TAG,"bookContentsRootFolder :"+bookContentsRootFolder);
		    
		    //=Put Image of the page
		    imgPath=bookContentsRootFolder+"/page"+pgno+"/"+"page.png";
		    
		    //============put text
		    txtPath=bookContentsRootFolder+"/page"+pgno+"/"+"p"+1+".txt";
		 
	    }

		else 
		if(tableType==TABLE_BOOKS)
	             {
					// Chapter mode uses the row number as the chapter; for example, row 2 gives
					// bookcontents/ch2/chapterimage.png and bookcontents/ch2/chaptertitle.txt.
					bookContentsRootFolder=bookContentFolderPrefix(pgno);
					imgPath=bookContentsRootFolder+"/"+"chapterimage.png";
					txtPath=bookContentsRootFolder+"/"+"chaptertitle.txt";
					
				 }
		else if (tableType == TABLE_MOREAPPS)
		             {
		            	 // App mode reads from bookcontents/applist/pageN, the folder PageIndex
		            	 // also reads the store URL from.
		            	 bookContentsRootFolder=appListFolderPrefix(pgno);
		            	 imgPath=bookContentsRootFolder+"/"+"titleimage.png";
						 txtPath=bookContentsRootFolder+"/"+"apptitle.txt";
		             }
	    
	    	try {
				// Asks for at least 50 by 75 pixels so the sampled thumbnail stays small; a
				// missing image is logged and the image view is left as it was.
				Bitmap bmp= createScaledBitmapFromStream(mngr.open(imgPath), 50,75);
	    		holder.imgPage.setImageBitmap(bmp);

			} 
	        catch (IOException e) 
	        {
				e.printStackTrace();
			}
	    	
	    	Boolean isTablet;
	    	isTablet = sp.getBoolean("istablet", false);
	    	
	    	DisplayMetrics metrics = res.getDisplayMetrics();
	    	int density=metrics.densityDpi;
	    	
	    	Log.d(TAG,"density = "+density);
	    	// Defaults to 0 when the key is absent; the page number below uses the same size.
	    	int tableTextFontSize= sp.getInt("tableTextFontSize", 0);
	    	
	    	holder.tvParaText.setTextSize(tableTextFontSize);
	    	Typeface tf = Typeface.create(res.getString(R.string.table_text_font_name), Typeface.NORMAL);
	    	holder.tvParaText.setTypeface(tf);
	    	
	    	//Put text
			 String text=ReadFile(txtPath);
	    holder.tvParaText.setText(text);
	    
	    // These flags come from resources and are the same for every row, so a view hidden below
	    // never needs to be shown again when its row is recycled.
	    Boolean tableRowNosVisible=res.getBoolean(R.bool.table_row_nos);
	    Boolean tableRowImageVisible=res.getBoolean(R.bool.table_row_image_visible);
	    Boolean chapterImageVisible=res.getBoolean(R.bool.chapter_image_visible);
	    Boolean tableRowTextVisible=res.getBoolean(R.bool.table_row_text_visible);
	    
	    
	    String pageNo=Integer.toString(pgno);
	    
	    if(tableRowNosVisible==true)
		{
	    	holder.tvPageNo.setTextSize(tableTextFontSize);
	    	holder.tvPageNo.setTypeface(tf);
			
	    	holder.tvPageNo.setText(pageNo+".");   				
	    }
		else
		{
			holder.tvPageNo.setVisibility(View.GONE);
		}
	    // The row image flag applies only to page lists and the chapter image flag only to chapter
	    // lists; app rows always keep their image.
	    if ((tableRowImageVisible==false)&& (tableType==TABLE_PAGES))
		{
	    	holder.imgPage.setVisibility(View.GONE);
		}
	    
	    if ((chapterImageVisible == false) && (tableType == TABLE_BOOKS))
	    {
	    	holder.imgPage.setVisibility(View.GONE);
	    	
	    	
	    }
	    
	    if((tableType==TABLE_PAGES)&& (tableRowTextVisible==false))
	    {
	    	//enlarge the row views to 100dp high and 1.5 times as wide when the text is hidden
	    	final float scale = res.getDisplayMetrics().density;
	    	
	    	// For a density of 2.0 this gives 200 pixels high and 300 wide; adding 0.5 before the
	    	// cast rounds to the nearest pixel.
	    	int pixels = (int) (100 * scale + 0.5f);
	    	int widthPixels = (int)(pixels*1.5);
	    	holder.imgPage.setLayoutParams(new LinearLayout.LayoutParams(widthPixels, pixels));
	    	holder.tvParaText.setLayoutParams(new LinearLayout.LayoutParams(widthPixels, pixels));
	        Log.d(TAG,"Modified Width/Height");
	    }
	    
	    
		return rowView;
	}
	
	class ViewHolder
	{
		ImageView imgPage;
		TextView  tvParaText;
		TextView tvPageNo;
	}
	
	/**
	 * Returns the asset's text decoded as UTF-8, appending one char per read; a file that cannot
	 * be opened yields an empty string.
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
	 * Used for chapter lists, where the row gives the chapter; without chapters, every row gets
	 * the same folder.
	 */
	public String bookContentFolderPrefix(int chNo)
	 {
		  String prefix="bookcontents";
		  if(chaptersEnabled==true)
		  {
			  prefix=prefix+"/ch"+Integer.toString(chNo);
		  }
		 
		return prefix;
	   }	
	
	/**
	 * Used for page lists, taking the chapter given to the six-argument constructor.
	 */
	public String bookContentFolderPrefix()
	 {
		  String prefix="bookcontents";
		  if(chaptersEnabled==true)
		  {
			  prefix=prefix+"/ch"+Integer.toString(currentChNo);
		  }
		 
		return prefix;
	   }	
	
	public String appListFolderPrefix(int pgNo) 
    {
		String prefix="bookcontents/applist/page";
		prefix=prefix+Integer.toString(pgNo);
		 
		return prefix;
	}
	
	
	/**
	 * Decodes in two passes over one buffered stream: first only the header to learn the size,
	 * then the pixels with a sample size. The stream it is given is closed in every case, so
	 * callers do not close it.
	 */
	protected Bitmap createScaledBitmapFromStream(InputStream is, int minimumDesiredBitmapWidth, int minimumDesiredBitmapHeight)
    {
        is = new BufferedInputStream(is, 32768);

        try
        {
        	final Options decodeBitmapOptions = new Options();

            if (minimumDesiredBitmapWidth > 0 && minimumDesiredBitmapHeight > 0)
            {
            	final Options decodeBoundsOptions = new Options();
            	decodeBoundsOptions.inJustDecodeBounds = true;

                // The mark must cover everything the bounds pass reads so that reset can rewind to
                // the start; the 32KB buffer matches this limit.
                is.mark(32 * 1024); // 32k
                BitmapFactory.decodeStream(is, null, decodeBoundsOptions);
                is.reset();
    
                final int originalWidth = decodeBoundsOptions.outWidth;
                final int originalHeight = decodeBoundsOptions.outHeight;
    
                // Largest whole shrink factor that keeps both sides at or above the minimum: a
                // 400x600 image gives min(8, 8) = 8, about 50x75, while 120x100 gives min(2, 1) =
                // 1, full size. The decoder rounds the factor down to a power of two.
                decodeBitmapOptions.inSampleSize = Math.max(1, Math.min(originalWidth / minimumDesiredBitmapWidth, originalHeight / minimumDesiredBitmapHeight));
            }
            return BitmapFactory.decodeStream(is, null, decodeBitmapOptions);
        }
        catch (IOException e)
        {
            // Failures here, such as a reset after reading past the mark, are rethrown unchecked
            // rather than as IOException.
            throw new RuntimeException(e);
        }
        finally
        {
            try
            {
                is.close();
            }
            catch (IOException ignored)
            {
            }
        }

    }
	
}
