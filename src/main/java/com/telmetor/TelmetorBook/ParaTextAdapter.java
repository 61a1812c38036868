/*
 * Reads a page's paragraph files once, at construction, and shows each as a plain text row.
 * Paragraph i of page N comes from bookcontents/pageN/pi.txt and is stored at index i, so row
 * position p shows paragraph p+1.
 */
package com.telmetor.TelmetorBook;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class ParaTextAdapter extends BaseAdapter 
{

	private Context context;
	String paraText[];
	int paraCount;
	AssetManager mngr ;
	public ParaTextAdapter(OpenBook openBook, int pageNo, int count, AssetManager assetManager)
	{
		context = openBook;
		mngr=assetManager;
		
		paraCount=count;
		// Slot 0 is unused, so count must be at most 3 for the loop to stay inside the four slots.
		paraText=new String[4];
		for(int i=1; i<=paraCount; i++)
		{
		String file= "bookcontents/page"+pageNo+"/p"+i+".txt";
		paraText[i] = ReadFile(file);
		System.out.println(paraText[i]);
		}
 
	}
	
	@Override
	public int getCount() 
	{
		return paraCount;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Builds a new fixed-size TextView on every call, with text size 30 and 200 by 50 pixels,
		// and ignores convertView.
		TextView tv=new TextView(context);
		tv.setText(paraText[position+1]);
		tv.setTextSize(30);
		tv.setLayoutParams(new AbsListView.LayoutParams(200,50));
		return tv;
	}
	
	public String ReadFile(String uri)
    {
		String fileContent="";
    	int readBytes;
		System.out.println("__________"+uri);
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

}
