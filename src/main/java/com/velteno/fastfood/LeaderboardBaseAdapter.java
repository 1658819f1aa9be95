/*
 * Supplies the rows of a leaderboard ListView from a list of LeaderboardEntry objects, in one of
 * three row setups chosen by two flags: friends, clubs, or plain. In friends mode an invite entry
 * is appended after the real entries, so getCount, getItem and getItemViewType all treat a
 * position at or past the list size as that extra row. getView inflates, sizes and scales a row's
 * views only when it gets no view to reuse, and caches them in a ViewHolder tag. On every call it
 * then sets text, visibility and badges again and starts background image loads through
 * BlitzActivity.GetImageTask, cancelling the row's earlier load first. Every size is a design
 * value multiplied by the activity's screen scale factors and cast to int.
 */
package com.velteno.fastfood;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class LeaderboardBaseAdapter extends BaseAdapter {
    
    Context mContext;
    /**
     * Adds the trailing invite row and a second view type, and makes the ordinary rows enabled in
     * isEnabled.
     */
    boolean mFriendsMode;
    /**
     * Selects the club row layout and builds the icon URL from an image id. Rank text and chef
     * badges are not bound in this mode.
     */
    boolean mClubsMode;
    
    /**
     * The constructor keeps this reference as given, and getCount and getItem read its size on
     * every call.
     */
    private ArrayList<LeaderboardEntry> itemDetailsArrayList;
    /**
     * Created only in friends mode and null otherwise. getItem returns it only for positions past
     * the list, and getCount reaches those only in friends mode.
     */
    private LeaderboardEntry mInviteEntry;
    private LayoutInflater l_Inflater;
    
	private int mListLength;
    
    public LeaderboardBaseAdapter(Context context, ArrayList<LeaderboardEntry> itemDetailsArrayList, boolean friends_mode, boolean clubs_mode) {
        this.itemDetailsArrayList = itemDetailsArrayList;
        mListLength = itemDetailsArrayList.size();
        l_Inflater = LayoutInflater.from(context);
        mContext = context;
        mFriendsMode = friends_mode;
        mClubsMode = clubs_mode;
        
        if (friends_mode) {
            // add the invite button for friends list view
            mInviteEntry = new LeaderboardEntry("", "", "", "", "", "", false);
            // Every field is blank, and this flag alone makes getView skip all binding for the
            // row.
            mInviteEntry.mInviteButton = true;
        }
    }
    
    public int getCount() {
        // Example: 5 entries in friends mode give a count of 6, and position 5 is the invite row.
        return itemDetailsArrayList.size() + (mFriendsMode ? 1 : 0);
    }
    
    public Object getItem(int position) {
        // Positions at or past the list size map to the invite entry.
        if (position >= itemDetailsArrayList.size())
        {
            // invite facebook button
            return mInviteEntry;
        }
        else
        {
            return itemDetailsArrayList.get(position);
        }
    }
    
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Type 1 is the invite row and type 0 an entry row. Each value must stay below
     * getViewTypeCount, because ListView keeps its reusable rows apart by type.
     */
    public int getItemViewType(int position) {
        if (position >= itemDetailsArrayList.size())
        {
            return 1;
        }
        else
        {
            return 0;
        }
    }
    
    public int getViewTypeCount() {
        // Two types exist only when the invite row can appear.
        return mFriendsMode ? 2 : 1;
    }
    
    /**
     * The position is ignored, so every row in one adapter, the invite row included, uses the same
     * layout.
     */
    public int getLayoutId(int position) {
        // Return the layout file
        return mClubsMode ? R.layout.leaderboard_entry_club : R.layout.leaderboard_entry;
    }
    
    /**
     * Builds a new row or reuses one. Sizing runs only when convertView is null, because a reused
     * view carries its configured views in the tagged holder. The binding below runs on every call
     * and has to set every visibility and image it touches again, since a reused row still shows
     * the previous entry's state.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            holder = new ViewHolder();
            
            // no caching available so do full set up
            convertView = l_Inflater.inflate(getLayoutId(position), null);
            holder.txt_entryName = (TextView) convertView.findViewById(R.id.entry_name);
            holder.txt_entryScore = (TextView) convertView.findViewById(R.id.entry_score);
            holder.txt_entryRank = (TextView) convertView.findViewById(R.id.entry_rank);
            
            holder.img_friend = (ImageView) convertView.findViewById(R.id.friend_photo);
            holder.img_chef_parent = (FrameLayout) convertView.findViewById(R.id.chef_photo_parent);
            holder.img_chef = (ImageView) convertView.findViewById(R.id.chef_photo);
            holder.img_chef_rank = (ImageView) convertView.findViewById(R.id.chef_rank);
            holder.img_gift = (ImageView) convertView.findViewById(R.id.gift_button);
            holder.img_your_club = (ImageView) convertView.findViewById(R.id.your_club);
            holder.img_rank = (ImageView) convertView.findViewById(R.id.rank_image);
            
            // Example: a Y scale of 2.0 gives 12, in the sp unit that setTextSize(float) uses.
            holder.txt_entryName.setTextSize(6.0f * BlitzActivity.sActivity.getScreenScaleY());
            holder.txt_entryScore.setTextSize(6.0f * BlitzActivity.sActivity.getScreenScaleY());
            
            RelativeLayout.LayoutParams lp;
            
            if (mClubsMode)
            {
                // re-position the 'Your Club' graphic and friend icon
                lp = (RelativeLayout.LayoutParams) holder.img_your_club.getLayoutParams();
                
                // The int cast truncates the product, e.g. 128 design units at an X scale of 1.5
                // give 192 pixels.
                lp.width=(int)(128 * BlitzActivity.sActivity.getScreenScaleX());
                lp.height=(int)(61 * BlitzActivity.sActivity.getScreenScaleY());
                lp.rightMargin = (int)(8 * BlitzActivity.sActivity.getScreenScaleX());
                holder.img_your_club.setLayoutParams(lp);
                
                lp = (RelativeLayout.LayoutParams) holder.img_friend.getLayoutParams();
                lp.width=(int)(72 * BlitzActivity.sActivity.getScreenScaleX());
                lp.height=(int)(72 * BlitzActivity.sActivity.getScreenScaleY());
                lp.leftMargin = (int)(8 * BlitzActivity.sActivity.getScreenScaleX());
                lp.topMargin = (int)(6 * BlitzActivity.sActivity.getScreenScaleY());
                holder.img_friend.setLayoutParams(lp);
            }
            else
            {
                // re-position the 'Your Rank' graphic, gift button and friend icon
                lp = (RelativeLayout.LayoutParams) holder.img_rank.getLayoutParams();
                
                lp.width=(int)(82 * BlitzActivity.sActivity.getScreenScaleX());
                lp.height=(int)(74 * BlitzActivity.sActivity.getScreenScaleY());
                lp.leftMargin = (int)(8 * BlitzActivity.sActivity.getScreenScaleX());
                holder.img_rank.setLayoutParams(lp);
                
                holder.txt_entryRank.setTextSize(10.0f * BlitzActivity.sActivity.getScreenScaleY());
                lp = (RelativeLayout.LayoutParams) holder.txt_entryRank.getLayoutParams();
                lp.leftMargin = (int)(8 * BlitzActivity.sActivity.getScreenScaleX());
                holder.txt_entryRank.setLayoutParams(lp);
                
                lp = (RelativeLayout.LayoutParams) holder.img_gift.getLayoutParams();
                lp.width=(int)(95 * BlitzActivity.sActivity.getScreenScaleX());
                lp.height=(int)(64 * BlitzActivity.sActivity.getScreenScaleY());
                lp.rightMargin = (int)(8 * BlitzActivity.sActivity.getScreenScaleX());
                holder.img_gift.setLayoutParams(lp);

                lp = (RelativeLayout.LayoutParams) holder.img_chef_parent.getLayoutParams();
                lp.width=(int)(72 * BlitzActivity.sActivity.getScreenScaleX());
                lp.height=(int)(72 * BlitzActivity.sActivity.getScreenScaleY());

                // The chef frame sits just after the friend photo when that photo is shown, and
                // otherwise a 72-unit margin keeps the photo's slot empty. This check runs only
                // when the row is inflated.
                if (BlitzJNILib.isSocialNetworkLoggedIn() && mFriendsMode)
                {
                    lp.leftMargin = (int)(4 * BlitzActivity.sActivity.getScreenScaleX());
                }
                else
                {
                    // no friend image, so leave room in its place
                    lp.leftMargin = (int)(72 * BlitzActivity.sActivity.getScreenScaleX());
                }
                
                holder.img_chef_parent.setLayoutParams(lp);
                
                FrameLayout.LayoutParams flp;
                // The rank badge sits inside a FrameLayout, so its params are
                // FrameLayout.LayoutParams. A RelativeLayout cast here would throw
                // ClassCastException.
                flp = (FrameLayout.LayoutParams) holder.img_chef_rank.getLayoutParams();
                flp.width=(int)(18 * BlitzActivity.sActivity.getScreenScaleX());
                flp.height=(int)(18 * BlitzActivity.sActivity.getScreenScaleY());
                flp.rightMargin = (int)(12 * BlitzActivity.sActivity.getScreenScaleX());
                flp.topMargin = (int)(7 * BlitzActivity.sActivity.getScreenScaleY());
                holder.img_chef_rank.setLayoutParams(flp);
                
                lp = (RelativeLayout.LayoutParams) holder.img_friend.getLayoutParams();
                lp.width=(int)(72 * BlitzActivity.sActivity.getScreenScaleX());
                lp.height=(int)(72 * BlitzActivity.sActivity.getScreenScaleY());
                lp.leftMargin = (int)(72 * BlitzActivity.sActivity.getScreenScaleX());
                lp.topMargin = (int)(6 * BlitzActivity.sActivity.getScreenScaleY());
                holder.img_friend.setLayoutParams(lp);
            }
            
            FrameLayout entry_text = (FrameLayout) convertView.findViewById(R.id.entry_text);
            lp = (RelativeLayout.LayoutParams) entry_text.getLayoutParams();
            lp.width=(int)(372 * BlitzActivity.sActivity.getScreenScaleX());
            lp.height=(int)(81 * BlitzActivity.sActivity.getScreenScaleY());
            // The text panel is anchored to the friend photo in club rows and to the chef frame in
            // all other rows.
            lp.addRule(RelativeLayout.RIGHT_OF, mClubsMode ? R.id.friend_photo : R.id.chef_photo_parent);
            lp.leftMargin = (int)(8 * BlitzActivity.sActivity.getScreenScaleX());
            entry_text.setLayoutParams(lp);
            
            // the row fills the list width and wraps its content height
            RelativeLayout layout = (RelativeLayout) convertView;
            layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            
            // Both start as unexecuted tasks so the cancel before each image load always has a
            // non-null target.
            holder.task = BlitzActivity.sActivity.new GetImageTask();
            holder.chef_task = BlitzActivity.sActivity.new GetImageTask();
            // The tag is how the else branch below gets this holder back when the view is reused.
            convertView.setTag(holder);
        } else {
            
            // cached version
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Get the entry
        LeaderboardEntry entry = (LeaderboardEntry)getItem(position);
        if (entry.mInviteButton)
        {
            // this is the invite button, no text to set
        }
        else
        {
            if (mClubsMode)
            {
                // Club rows only mark the player's own club.
                holder.img_your_club.setVisibility(entry.mIsPlayer ? View.VISIBLE : View.INVISIBLE);
            }
            else
            {
                if (mFriendsMode)
                {
                    if (BlitzJNILib.isSocialNetworkLoggedIn())
                    {
                        // Both views are set every time, because a reused row may have come from a
                        // state with other visibility.
                        holder.img_gift.setVisibility(View.VISIBLE);
                        holder.img_friend.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        holder.img_gift.setVisibility(View.GONE);
                        holder.img_friend.setVisibility(View.GONE);
                    }
                    
                    // The player's own row shows whether gifts are being accepted. Other rows show
                    // a receive or send image depending on whether a gift came from that user id.
                    if (entry.mIsPlayer)
                    {
                        if (BlitzJNILib.isAcceptingGifts())
                        {
                            holder.img_gift.setImageResource(R.drawable.ui_leaderboard_button_gift_on);
                        }
                        else
                        {
                            holder.img_gift.setImageResource(R.drawable.ui_leaderboard_button_gift_off);
                        }
                    }
                    else
                    {
                        if (BlitzJNILib.didReceiveGift(entry.mUserId))
                        {
                            holder.img_gift.setImageResource(R.drawable.receive_gift_button);
                        }
                        else
                        {
                            holder.img_gift.setImageResource(R.drawable.send_gift_button);
                        }
                    }
                }
                else
                {
                    // Outside friends mode both views are GONE, in line with the 72-unit chef
                    // margin set at inflation.
                    holder.img_gift.setVisibility(View.GONE);
                    holder.img_friend.setVisibility(View.GONE);
                }

                // Made visible again because an earlier friends-mode binding may have hidden it
                // for a zero score.
                holder.img_chef_parent.setVisibility(View.VISIBLE);

                // badges for the top three ranks, rank text below that
                int rank_no = 999;
                // A rank that is not a number falls back to 999, so it shows as text with no
                // badge. Example: "2" shows the second badge and hides the text, while "12" shows
                // the text and removes the badge.
                try {
                    rank_no = Integer.valueOf(entry.mRank);
                } catch (NumberFormatException nfe) {
                    rank_no = 999;
                }
                holder.txt_entryRank.setVisibility((mClubsMode == false && rank_no > 3) ? View.VISIBLE : View.INVISIBLE);
                holder.img_rank.setVisibility(rank_no <= 3 ? View.VISIBLE : View.GONE);
                
                if (rank_no <= 3)
                {
                    String drawable_name = "ui_leaderboard_badge_first";
                    
                    if (rank_no == 1)
                    {
                        drawable_name = "ui_leaderboard_badge_first";
                    }
                    else if (rank_no == 2)
                    {
                        drawable_name = "ui_leaderboard_badge_second";
                    }
                    else if (rank_no == 3)
                    {
                        drawable_name = "ui_leaderboard_badge_third";
                    }
                
                    // The badge is looked up by a fixed name at run time, so the three badge
                    // drawables must exist under exactly these names.
                    Drawable rank_drawable = BlitzActivity.sActivity.getResources().getDrawable(BlitzActivity.sActivity.getResources().getIdentifier(drawable_name, "drawable", BlitzActivity.sActivity.getPackageName()));
                    
                    if (rank_drawable != null)
                    {
                        holder.img_rank.setImageDrawable(rank_drawable);
                    }
                }
            }
            
            // set the player name
            holder.txt_entryName.setText(entry.mUserRealName);
            
            // set the score, if zero in friends mode, show the no score message
            holder.txt_entryScore.setText(entry.mScore);
            
            // Only friends and plain rows receive rank text, and club rows leave it untouched.
            if (mFriendsMode)
            {
                // set the rank
                holder.txt_entryRank.setText(entry.mRank);
                
                // This is a text comparison, so only the string "0" matches and "00" does not.
                if (entry.mScore.equalsIgnoreCase("0"))
                {
                    holder.txt_entryScore.setText(BlitzActivity.sActivity.getString(R.string.no_score));
                    holder.img_chef_parent.setVisibility(View.GONE);
                }
            }
            else if (!mClubsMode)
            {
                // set the rank
                holder.txt_entryRank.setText(entry.mRank);
            }
            
            if (!mClubsMode)
            {
                // The try covers both the badge lookup and the image load. A chef level with no
                // matching drawable makes getDrawable throw Resources.NotFoundException, which is
                // printed and also skips the chef image load. Example: level "Gold" looks up
                // ui_leaderboard_level_gold.
                try {
                    // set the chef level badge
                    String lower_rank = entry.mChefLevel.toLowerCase();
                    String drawable_name = "ui_leaderboard_level_"+lower_rank;
                    Drawable rank_drawable = BlitzActivity.sActivity.getResources().getDrawable(BlitzActivity.sActivity.getResources().getIdentifier(drawable_name, "drawable", BlitzActivity.sActivity.getPackageName()));
                    
                    if (rank_drawable != null)
                    {
                        holder.img_chef_rank.setImageDrawable(rank_drawable);
                    }
                    
                    // set the chef image
                    BlitzActivity.GetImageTaskData data = BlitzActivity.sActivity.new GetImageTaskData();
                    data.mView = holder.img_chef;
                    data.mURL = entry.mChef;
                    
                    // A recycled row may still be loading the previous entry's chef image.
                    holder.chef_task.cancel(true);
                    // A new task each time, because an AsyncTask can be executed only once.
                    holder.chef_task = BlitzActivity.sActivity.new GetImageTask();
                    holder.chef_task.execute(data);
                    
                } catch (Resources.NotFoundException exception) {
                    System.out.println("NotFoundException exception " + exception);
                }
            }
            
            // get the friend image
            if (mClubsMode)
            {
                // In club rows mUserImage is an id placed between a fixed prefix and ".png", not a
                // full URL.
                holder.img_friend_url = "https://images.example/club_data/iph/Icon_" + entry.mUserImage + ".png";
            }
            else
            {
                holder.img_friend_url = entry.mUserImage;
            }
            
            // Cancelled in every mode, so a reused row stops a pending friend image load even when
            // this entry starts none.
            holder.task.cancel(true);
            
            if (mFriendsMode)
            {
                // clear any image set to the view
                holder.img_friend.setImageBitmap(null);
                // The icon stays as a placeholder until the load finishes. Without this reset a
                // reused row would briefly show the previous friend's picture.
                holder.img_friend.setImageResource(R.drawable.icon);
            
                // create the data and get the image
                BlitzActivity.GetImageTaskData data = BlitzActivity.sActivity.new GetImageTaskData();
                data.mView = holder.img_friend;
                data.mURL = holder.img_friend_url;
                
                // A fresh task for the same reason as the chef task: each AsyncTask runs only
                // once.
                holder.task = BlitzActivity.sActivity.new GetImageTask();
                holder.task.execute(data);
            }
        }
        
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // the invite button is always enabled, other rows only in friends mode
        int type = getItemViewType(position);
        
        if (type != 1)
        {
            // Entry rows respond to clicks only in friends mode.
            return mFriendsMode;
        }
        
        return true;
    }
    
    /**
     * Holds the views found once at inflation plus the row's two image tasks, and is stored as the
     * row's tag. img_friend_url is the friend or club image URL from the most recent binding.
     */
    static class ViewHolder {
        
        TextView txt_entryRank;
        TextView txt_entryName;
        TextView txt_entryScore;
        
        ImageView img_friend;
        String img_friend_url;
        
        ImageView img_chef;
        
        ImageView img_chef_rank;
        String img_chef_url;
        
        FrameLayout img_chef_parent;
        
        ImageView img_gift;
        ImageView img_your_club;
        ImageView img_rank;
        
        // task loading the friend image for this row
        BlitzActivity.GetImageTask task;
        // task loading the chef image for this row
        BlitzActivity.GetImageTask chef_task;
    }

}
