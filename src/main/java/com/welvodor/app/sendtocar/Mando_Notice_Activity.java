/*
 * Shows notices from a web service as a list whose rows expand on tap. onCreate starts a
 * NoticeRecv for the first page; it fetches XML in the background, then parses it on the UI thread
 * into Data records appended to mNoticeList, the same list the adapter displays. When scrolling
 * stops with the last row visible, another NoticeRecv asks for the notices after the last SEQ, and
 * bLoadingNext blocks repeat requests until that parse ends. Tapping a title toggles the body and
 * starts a thread that downloads the notice image.
 */
package com.welvodor.app.sendtocar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvodor.app.sendtocar.layout.common.UserFontTextView;
import com.welvodor.app.sendtocar.utils.HttpPostAndGet;
import com.welvodor.app.sendtocarBaidu.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Mando_Notice_Activity extends Activity {

	private ListView mListView;
	private NoticeAdapter mAdapter;
	/**
	 * Rows are appended only in onPostExecute, and a downloaded image is attached only inside
	 * runOnUiThread, so the list is changed only on the UI thread.
	 */
	private ArrayList<Data> mNoticeList = new ArrayList<Data>();
	private ImageButton mBtnBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Must run before setContentView, or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mando_notice_layout);
		
		mListView = (ListView)findViewById(R.id.noticeList);
		mListView.setOnScrollListener(mScrollListener);
		// The adapter wraps this same list, so appending to mNoticeList and calling
		// notifyDataSetChanged is enough to show new rows.
		mAdapter = new NoticeAdapter(Mando_Notice_Activity.this, mNoticeList);
		mListView.setAdapter(mAdapter);
		
		NoticeRecv NR = new NoticeRecv(Mando_Notice_Activity.this);
		NR.execute("http://s2c.notices.example/Service.asmx/GetNOTICE");
		
		mBtnBack = (ImageButton)findViewById(R.id.btnBack);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private class Data
	{
		String mSEQ;
		String mTitle;
		String mContent;
		String mDate;
		String mImgSrc;
		// kept with the notice, like isSelected, because rows are reused for other notices
		Bitmap mImg;
		boolean isSelected = false;
		
		public Data(String Seq, String Title, String Content, String Date)
		{
			this.mSEQ = Seq;
			this.mTitle = Title;
			this.mContent = Content;
			this.mDate = Date;
			
			// ImageExtractor must run first so mImgSrc is set when TextExtrator removes it.
			// Afterwards mContent holds plain text, not HTML.
			ImageExtractor(this.mContent);
			TextExtrator(this.mContent);
		}
		
		public String getmDate() {
			return mDate;
		}
		
		public boolean isSelected() {
			return isSelected;
		}
		
		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}
		
		public String getmSEQ() {
			return mSEQ;
		}
		
		public String getmTitle() {
			return mTitle;
		}
		
		public String getmContent()
		{
			return mContent;
		}
		
		public String getImgSrc()
		{
			return mImgSrc;
		}
		
		// takes the first <img> source in the body as the notice image
		private void ImageExtractor(String data)
		{
			Pattern imgPattern = Pattern.compile("<img[^>]*src=[\"']?([^>\"']+)[\"']?[^>]*>");
			
			Matcher m = imgPattern.matcher(data);
			if(m.find()){
				// group(1) is the src value without quotes, and the fixed host is prepended. With
				// no <img> tag, mImgSrc stays null.
				mImgSrc = "http://www.notices.example" + m.group(1);
			}
			
		}
		
		private void TextExtrator(String data)
		{
			// Html.fromHtml drops the tags and decodes entities such as &amp;.
			Spanned span = Html.fromHtml(data); // clear html tags
			String strData = span.toString();
			
			if(mImgSrc != null)
				strData = strData.replace(mImgSrc, "");
			
			mContent = strData;
		}
	}
	
	private class NoticeAdapter extends ArrayAdapter<Data>
	{
		public NoticeAdapter(Context context, ArrayList<Data> objects) 
		{
			// The resource id is 0 because getView inflates its own row layout.
			super(context, 0, objects);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null)
			{
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.mando_notice_list_item, null, false);
			}

			final LinearLayout contentLayout = (LinearLayout)v.findViewById(R.id.contentLayout);
			RelativeLayout titleLayout = (RelativeLayout)v.findViewById(R.id.titleLayout);
			final UserFontTextView itemTitle = (UserFontTextView)v.findViewById(R.id.itemTitle);
			final UserFontTextView itemDate = (UserFontTextView)v.findViewById(R.id.itemDate);
			final TextView itemContent = (TextView)v.findViewById(R.id.itemContent);
			final ImageView itemImg = (ImageView)v.findViewById(R.id.itemImg);
			
			// A recycled row may still show another notice's state, so visibility is reset from
			// the model on every bind.
			if(mNoticeList.get(position).isSelected())
				contentLayout.setVisibility(View.VISIBLE);
			else
				contentLayout.setVisibility(View.GONE);
				
			titleLayout.setTag(mNoticeList.get(position).getmSEQ());
			itemTitle.setText(mNoticeList.get(position).getmTitle());
			itemContent.setText(mNoticeList.get(position).getmContent());
			itemDate.setText(mNoticeList.get(position).getmDate());
			itemImg.setImageBitmap(mNoticeList.get(position).mImg);
			
			titleLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// Each tap, whether it opens or closes the row, starts a download. Any
					// exception, including one from a notice with no image source, is caught and
					// printed, and the row stays without an image.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							try
							{
								URL mUrl = new URL(mNoticeList.get(position).getImgSrc());
								URLConnection connection = mUrl.openConnection();
								connection.connect();
								
								InputStream iStream = connection.getInputStream();
								BufferedInputStream bufferedIS = new BufferedInputStream(iStream);
								final Bitmap bitMap = BitmapFactory.decodeStream(bufferedIS);
								bufferedIS.close();
								iStream.close();
								
								// The bitmap is stored on the Data, not on the view, and the
								// adapter is notified on the UI thread, because views and the
								// adapter may only be touched there.
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										mNoticeList.get(position).mImg = bitMap;
										notifyDataSetChanged();
									}
								});
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
					}).start();


					
					// The toggle follows the current view, and the state is also saved in Data so
					// a later rebind keeps it.
					if(contentLayout.getVisibility() == View.GONE)
					{
						itemContent.invalidate();
						contentLayout.setVisibility(View.VISIBLE);
						mNoticeList.get(position).setSelected(true);
					}
					else
					{
						contentLayout.setVisibility(View.GONE);
						mNoticeList.get(position).setSelected(false);
					}
				}
			});
			return v;
		}
	}
	
	private class NoticeRecv extends AsyncTask<String, Void, Boolean>
	{
		private HttpPostAndGet mHttp;
		private String mResultXml = "";
		/**
		 * These values carry over between records within one task: a record with no NOTE tag gets
		 * the previous record's NOTE.
		 */
		private String code = "", SEQ = "", title = "", NOTE="", date="";
		
		public NoticeRecv(Context mContext) {
			super();
			this.mHttp = new HttpPostAndGet(mContext);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// getBytes uses the platform default charset, which is UTF-8 on Android and matches
			// the parser's input encoding.
			InputStream is = new ByteArrayInputStream(mResultXml.getBytes());
			try
			{
				XmlPullParser xp = XmlPullParserFactory.newInstance().newPullParser();
				xp.setInput(is, "utf-8");
				
				int parserEvent = xp.getEventType();
				// Records which field the next text belongs to. At -1, text is ignored.
				int nElement = -1;
				
				while (parserEvent != XmlPullParser.END_DOCUMENT) 
				{   
					if (parserEvent == XmlPullParser.START_TAG) 
					{
						String tag = xp.getName();
						//extract data
						if(tag.equalsIgnoreCase("CODE"))
							nElement = 0;
						else if(tag.equalsIgnoreCase("SEQ"))
							nElement = 1;
						else if(tag.equalsIgnoreCase("TITLE"))
							nElement = 2;
						else if(tag.equalsIgnoreCase("NOTE"))
							nElement = 3;
						else if(tag.equalsIgnoreCase("DATE"))
							nElement = 4;
						else
							nElement = -1;
					} 
					else if (parserEvent == XmlPullParser.END_TAG) 
					{   
						xp.getName();
				    } 
					else if (parserEvent == XmlPullParser.TEXT)
					{        
				    	// Whitespace-only text between tags is skipped, so indentation never
				    	// overwrites a field.
				    	String temp = xp.getText().trim();
				    	if(!temp.equals(""))
				    	{
				    		if(nElement == 0)
				    		{
				    			code = temp;
				    		}
				    		else if(nElement == 1)
				    		{
				    			SEQ = temp;
				    		}
				    		else if(nElement == 2)
				    		{
				    			title = temp;
				    		}
				    		else if(nElement == 3)
				    		{
				    			NOTE = temp;
				    		}
				    		else if(nElement == 4)
				    		{
				    			// DATE closes a notice record
				    			date = temp;
				    			// A record is made when DATE's text arrives, so DATE must close
				    			// each record. The sequence SEQ 5, TITLE A, NOTE B, DATE d gives
				    			// one Data(5, A, B, d).
				    			Data mData = new Data(SEQ, title, NOTE, date);
				    			mNoticeList.add(mData);
				    		}
				    	}
				    }
				    parserEvent = xp.next();
				}
				is.close();
			}
			catch (Exception e) 
			{
			}
			// The result flag is not checked. After a failed fetch the stored text is still what
			// it was at construction, no notices are added, and the flag below is still cleared.
			super.onPostExecute(result);
			
			// Cleared in every case, so the next scroll to the bottom can retry.
			bLoadingNext = false;
			mAdapter.notifyDataSetChanged();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try
			{
				// Runs off the UI thread, and params[0] is the full request URL.
				mResultXml = mHttp.RequestGet(params[0]);
			}
			catch(Exception e){
				e.printStackTrace();
				return false;
			}
			return true;
		}
	}
	
	/**
	 * Both flags are read and written only on the UI thread, from the scroll listener and
	 * onPostExecute.
	 */
	boolean lastItemVisibleFlag = false;
	boolean bLoadingNext = false;
	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		
		@Override 
	    public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE) 
			{
	            // Fires only when scrolling stops with the last row visible and no request is
	            // pending.
	            if (lastItemVisibleFlag && !bLoadingNext) 
	            {
	            	// load the notices following the last one shown, once until they arrive
	            	bLoadingNext = true;
	            	NoticeRecv NR = new NoticeRecv(Mando_Notice_Activity.this);
	        		// lastItemVisibleFlag is true only when totalItemCount > 0, and that count is
	        		// the list size, so the list is not empty here. If the last SEQ is "42", the
	        		// request ends with "?Seq=42".
	        		NR.execute("http://s2c.notices.example/Service.asmx/GetNextNOTICE?Seq=" + mNoticeList.get(mNoticeList.size()-1).getmSEQ());
	            }
	        }
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) 
		{
			// Given first=10, visible=5 and total=15, 10+5 >= 15 is true. An empty list gives
			// false.
			lastItemVisibleFlag = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount); 
		}
	};
}
