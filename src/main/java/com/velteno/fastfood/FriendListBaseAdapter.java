/*
 * Feeds the shared friend list into a ListView, one row per friend with a name and a photo.
 * getView inflates or reuses a row and sizes its image and text by the activity's screen scale
 * factors. It shows a placeholder icon and starts an AsyncTask to download the photo. Each row's
 * holder records the URL it wants, so a download that finishes after the row was reused for
 * another friend is dropped.
 */
package com.velteno.fastfood;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Shows friends with a name and a photo that loads in the background.
 */
public class FriendListBaseAdapter extends BaseAdapter 
{
    /**
     * Captured once at construction; getCount reads the list size live instead.
     */
    private int mListLength;

    private LayoutInflater l_Inflater;
    
    private ArrayList<FacebookController.Friend> itemDetailsArrayList;

    Context mContext;
    boolean mPlayMode;
    
    public FriendListBaseAdapter(Context context, ArrayList<FacebookController.Friend> results, boolean play_mode) 
    {
    	itemDetailsArrayList = results;
    	mListLength = itemDetailsArrayList.size();
        l_Inflater = LayoutInflater.from(context);
        mContext = context;
        mPlayMode = play_mode;
    }
       
    /**
     * Reads the live size so that refills followed by notifyDataSetChanged show up.
     */
    public int getCount()
    {
    	return itemDetailsArrayList.size();
    }
   
   public Object getItem(int position)
   {
       return itemDetailsArrayList.get(position);
   }

   public long getItemId(int position)
   {
       return position;
   }

   
   public boolean isEnabled(int position)
   {
       return true;
   }
       
   public View getView(int position, View convertView, ViewGroup parent) 
   {
    	ViewHolder holder;
    	if (convertView == null) 
    	{
    		convertView = l_Inflater.inflate(R.layout.friend_listing, null);
    		holder = new ViewHolder();
    		
    		holder.txt_friendName = (TextView) convertView.findViewById(R.id.friend_name);
    		holder.img_friend = (ImageView) convertView.findViewById(R.id.friend_photo);
    		
            // With scale factors of 1.5, the photo is 108 by 108 px with a 7 px top margin (5 ×
            // 1.5 = 7.5, truncated) and a 12 px left margin.
            RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams((int)(72.0f * BlitzActivity.sActivity.getScreenScaleX()), (int)(72.0f * BlitzActivity.sActivity.getScreenScaleY()));
            imgParams.topMargin = (int)(5.0f * BlitzActivity.sActivity.getScreenScaleY());
            imgParams.leftMargin = (int)(8.0f * BlitzActivity.sActivity.getScreenScaleX());
            imgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            imgParams.addRule(RelativeLayout.CENTER_VERTICAL);
            holder.img_friend.setLayoutParams(imgParams);
            
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams((int)(368.0f * BlitzActivity.sActivity.getScreenScaleX()), (int)(72.0f * BlitzActivity.sActivity.getScreenScaleY()));
            textParams.leftMargin = (int)(8.0f * BlitzActivity.sActivity.getScreenScaleX());
            textParams.addRule(RelativeLayout.ALIGN_LEFT);
            textParams.addRule(RelativeLayout.CENTER_VERTICAL);
            textParams.addRule(RelativeLayout.RIGHT_OF, R.id.friend_photo);
            holder.txt_friendName.setLayoutParams(textParams);
            holder.txt_friendName.setTextSize(8.0f * BlitzActivity.sActivity.getScreenScaleY());
            
            // Gives a new holder a task object so that the cancel call below never sees null.
            holder.task = new GetImageTask();
                        
            RelativeLayout backgroundLayout = (RelativeLayout) convertView;
            
            AbsListView.LayoutParams rowParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            backgroundLayout.setLayoutParams(rowParams);
            	
    		convertView.setTag(holder);
    	} 
    	else 
    	{
    		holder = (ViewHolder) convertView.getTag();
    	}
    	
    	FacebookController.Friend friend = itemDetailsArrayList.get(position);
    	holder.txt_friendName.setText(friend.mUserRealName);

		String url = friend.mUserImage;
		// Recorded before the download starts; onPostExecute compares against it to reject stale
		// images.
		holder.img_friend_url = url;
		Bitmap anImage = null;
		if(anImage == null) 
		{
			// Cancels the previous download for a reused row, shows the placeholder, and starts a
			// fresh task, since an AsyncTask instance can run only once.
			holder.task.cancel(true);
			holder.img_friend.setImageResource(R.drawable.icon);
			TaskData task_data = new TaskData();
			task_data.mHolder = holder;
			task_data.mURL = url;
			holder.task = new GetImageTask();
			holder.task.execute(new TaskData[] {task_data});        		
		}
		else 
		{
			holder.img_friend.setImageBitmap(anImage);                  
		}
    	
    	return convertView;
    }
   
    /**
     * Carries the holder and URL together, because the task takes one parameter type.
     */
    public class TaskData
    {
    	ViewHolder mHolder;
    	String mURL;
    }

    /**
     * Downloads on a worker thread and sets the bitmap on the UI thread, only if the decode
     * succeeded and the holder still wants the same URL.
     */
    class GetImageTask extends AsyncTask<TaskData, int[], Bitmap> 
    {
    	ViewHolder mHolder;
    	String mURL;
		@Override
		protected Bitmap doInBackground(TaskData... params) 
		{
			mHolder = params[0].mHolder;
			mURL = params[0].mURL;
			return fetchImage(mURL);
		}

	    @Override
	    protected void onPostExecute(Bitmap bitmapResult) 
	    {
	    	super.onPostExecute(bitmapResult);

	    	if ((mHolder.img_friend_url.compareTo(mURL) == 0) && (bitmapResult != null))
	    	{
	    		mHolder.img_friend.setImageBitmap(bitmapResult);	    		
	    	}
	    }
    }

    /**
     * Returns null on a malformed URL or an I/O error, and decodeStream also gives null when the
     * bytes are not an image.
     */
    private Bitmap fetchImage(String urlstr) 
    {
        try 
        {
            URL url = new URL(urlstr);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setDoInput(true);
            c.connect();
            InputStream is = c.getInputStream();
            Bitmap image = BitmapFactory.decodeStream(is);
            is.close();
            c.disconnect();
            return image;
        } 
        catch (MalformedURLException e) 
        {
            Log.d("RemoteImageHandler", "fetchImage passed invalid URL: " + urlstr);
        } 
        catch (IOException e) 
        {
            Log.d("RemoteImageHandler", "fetchImage IO exception: " + e);
        }
        return null;
    }
    
    
    
    /**
     * Stored in the row's tag so reused rows skip the view lookups and layout setup.
     */
    static class ViewHolder 
    {
    	TextView txt_friendName;
    	TextView txt_friendCommand;
        ImageView img_friend;
        View 	img_challenge;
	    GetImageTask task;
		String  img_friend_url;
    }
}
