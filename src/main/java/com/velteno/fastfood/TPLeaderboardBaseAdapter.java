/*
 * Adapter for a compact leaderboard list that shows every entry in a plain or a club layout, with
 * no invite row. getView sizes a row once at inflation. On every call it then sets the name, score
 * and rank and starts a private GetImageTask, which downloads the row's image over
 * HttpURLConnection on a background thread. Each task records its holder and the URL it fetched.
 * When it finishes, it shows the bitmap only if the holder still points at that URL, so a reused
 * row keeps the placeholder instead of a stale download.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class TPLeaderboardBaseAdapter extends BaseAdapter {
    
    Context mContext;
    boolean mFriendsMode;
    boolean mClubsMode;
    
    private ArrayList<LeaderboardEntry> itemDetailsArrayList;
    private LeaderboardEntry mInviteEntry;
    private LayoutInflater l_Inflater;
    
	private int mListLength;
    
    public TPLeaderboardBaseAdapter(Context context, ArrayList<LeaderboardEntry> itemDetailsArrayList, boolean friends_mode, boolean clubs_mode) {
        this.itemDetailsArrayList = itemDetailsArrayList;
        mListLength = itemDetailsArrayList.size();
        l_Inflater = LayoutInflater.from(context);
        mContext = context;
        mFriendsMode = friends_mode;
        mClubsMode = clubs_mode;
        
        if (friends_mode) {
            // add the invite button for friends list view
            mInviteEntry = new LeaderboardEntry("", "", "", "", "", "", false);
            mInviteEntry.mInviteButton = true;
        }
    }
    
    public int getCount() {
        // Only real entries are counted, and no invite row is appended.
        return itemDetailsArrayList.size();
    }
    
    public Object getItem(int position) {
        return itemDetailsArrayList.get(position);
    }
    
    public long getItemId(int position) {
        return position;
    }
    
    public int getItemViewType(int position) {
        // A single view type, so any reused row fits any position.
        return 0;
    }
    
    public int getViewTypeCount() {
        return 1;
    }
    
    public int getLayoutId(int position) {
        // Return the layout file
        return mClubsMode ? R.layout.tp_leaderboard_entry_club : R.layout.tp_leaderboard_entry;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            holder = new ViewHolder();
            
            // no caching available so do full set up
            convertView = l_Inflater.inflate(getLayoutId(position), null);
            holder.txt_entryName = (TextView) convertView.findViewById(R.id.tp_entry_name);
            holder.txt_entryScore = (TextView) convertView.findViewById(R.id.tp_entry_score);
            holder.txt_entryRank = (TextView) convertView.findViewById(R.id.tp_entry_rank);
            
            holder.img_friend = (ImageView) convertView.findViewById(R.id.tp_friend_photo);
            
            // Only plain rows move and resize the rank text.
            if (!mClubsMode)
            {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.txt_entryRank.getLayoutParams();
                lp.leftMargin = (int) (20 * BlitzActivity.sActivity.getScreenScaleX());
                holder.txt_entryRank.setLayoutParams(lp);
                holder.txt_entryRank.setTextSize(9.0f * BlitzActivity.sActivity.getScreenScaleY());
            }
            
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.img_friend.getLayoutParams();
            lp.width = (int) (50.0 * BlitzActivity.sActivity.getScreenScaleX());
            lp.height = (int) (50.0 * BlitzActivity.sActivity.getScreenScaleY());
            lp.leftMargin = (int) (20.0f * BlitzActivity.sActivity.getScreenScaleX());
            holder.img_friend.setLayoutParams(lp);
            
            FrameLayout entry_text = (FrameLayout) convertView.findViewById(R.id.tp_entry_panel);
            lp = (RelativeLayout.LayoutParams) entry_text.getLayoutParams();
            lp.width=(int)(240.0f * BlitzActivity.sActivity.getScreenScaleX());
            lp.height=(int)(50.0f * BlitzActivity.sActivity.getScreenScaleY());
            lp.leftMargin = (int)(8.0f * BlitzActivity.sActivity.getScreenScaleX());
            entry_text.setLayoutParams(lp);
            
            // give the row a fixed scaled size
            RelativeLayout layout = (RelativeLayout) convertView;
            // The row has a fixed size of 296 by 50 design units, e.g. 592 by 100 pixels at a
            // scale of 2.0.
            layout.setLayoutParams(new AbsListView.LayoutParams((int)(296.0f * BlitzActivity.sActivity.getScreenScaleX()), (int)(50.0f * BlitzActivity.sActivity.getScreenScaleY())));
            
            // An unexecuted task at the start gives the cancel during binding a non-null target.
            holder.task = new GetImageTask();
            convertView.setTag(holder);
        } else {
            
            // cached version
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Get the entry
        LeaderboardEntry entry = (LeaderboardEntry)getItem(position);

        // set the player name
        holder.txt_entryName.setText(entry.mUserRealName);
        // Text sizes are applied again on every bind, not only at inflation.
        holder.txt_entryName.setTextSize(5.0f * BlitzActivity.sActivity.getScreenScaleY());
        
        // set the score
        holder.txt_entryScore.setText(entry.mScore);
        holder.txt_entryScore.setTextSize(5.0f * BlitzActivity.sActivity.getScreenScaleY());
        
        if (mClubsMode)
        {
            holder.img_friend_url = "https://images.example/club_data/iph/Icon_" + entry.mUserImage + ".png";
        }
        else
        {
            holder.txt_entryRank.setVisibility(View.VISIBLE);
            // set the rank
            holder.txt_entryRank.setText(entry.mRank);
            holder.img_friend_url = entry.mUserImage;
        }
        
        Bitmap local_image = null;
        
        if (local_image == null)
        {
            // Stops the load a reused row may still be running before starting one for this entry.
            holder.task.cancel(true);

            TaskData data = new TaskData();
            data.mHolder = holder;
            data.mURL = holder.img_friend_url;
            
            // clear any image set to the view
            holder.img_friend.setImageBitmap(null);
            holder.img_friend.setImageResource(R.drawable.icon);
            
            // A new task each bind, since an AsyncTask can be executed only once.
            holder.task = new GetImageTask();
            holder.task.execute(data);
        }
        else
        {
            // image is local, so just set it
            holder.img_friend.setImageBitmap(local_image);
        }
        
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // the invite button is always enabled, other rows only in friends mode
        int type = getItemViewType(position);
        
        // getItemViewType always returns 0 here, so every row is enabled exactly when mFriendsMode
        // is true.
        if (type != 1)
        {
            return mFriendsMode;
        }
        
        return true;
    }
    
    /**
     * Stored as the row's tag. img_friend_url is the URL from the latest binding, and the image
     * task compares it against the URL it fetched.
     */
    static class ViewHolder {
        
        TextView txt_entryRank;
        TextView txt_entryName;
        TextView txt_entryScore;
        
        ImageView img_friend;
        String img_friend_url;
        
        // task loading the friend image for this row
        GetImageTask task;
    }

    /**
     * Runs on the background thread. It opens a connection, decodes the whole stream into a Bitmap
     * and returns null on a malformed URL or an I/O error. decodeStream also returns null for data
     * it cannot decode, so callers must handle null in every case.
     */
    private Bitmap fetchImage(String urlstr) {
        // Fetch image off data item
        try {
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
        catch(MalformedURLException e){
            Log.d("RemoteImageHandler","fetchImage passed invalid URL: " + urlstr);
        }
        catch(IOException e){
            Log.d("RemoteImageHandler","fetchImage IO exception: " + e);
        }
        return null;
    }
    
    /**
     * Created for each bind and executed once. The holder and URL are captured in doInBackground,
     * and onPostExecute reads them back on the UI thread.
     */
    class GetImageTask extends AsyncTask<TaskData, int[], Bitmap> {

        ViewHolder mHolder;
        String mURL;
        
        @Override
        protected Bitmap doInBackground(TaskData... params) {
            // remember which row and URL this task loads
            mHolder = params[0].mHolder;
            mURL = params[0].mURL;
            
            // download the image and return it
            return fetchImage(mURL);
        }

        /**
         * A later bind may have replaced the holder's URL. Matching it against the URL this task
         * fetched decides whether the result still belongs to this row, and a failed download also
         * leaves the placeholder.
         */
        @Override
        protected void onPostExecute(Bitmap bitmapResult) {
            super.onPostExecute(bitmapResult);
            // compare the current Holder URL with this one

            if ((mHolder.img_friend_url.compareTo(mURL) == 0) && (bitmapResult != null))
            {
                // the image has not changed, set the image to the view
                mHolder.img_friend.setImageBitmap(bitmapResult);
            }
            else
            {
                // view has moved to another image or the download failed,
                // so show the placeholder
                mHolder.img_friend.setImageResource(R.drawable.icon);
            }
        }
    }

    // task data container class
    public class TaskData {
        /**
         * Argument bundle for GetImageTask.execute: the row's holder and the URL to fetch.
         */
        ViewHolder mHolder;
        String mURL;
    }
}
