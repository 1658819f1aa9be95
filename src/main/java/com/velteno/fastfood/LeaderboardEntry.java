/*
 * Holds one leaderboard row's data, read directly as fields by the adapters in this package.
 * Entries are ordered by comparing their score strings.
 */
package com.velteno.fastfood;

public class LeaderboardEntry implements Comparable<LeaderboardEntry> {
	String mUserId;
	String mUserRealName;
	String mChef;
	String mChefLevel;
	String mUserImage;
	String mScore;
    String mRank;
	/**
	 * The constructor always clears this flag, so it can only be set afterwards.
	 */
	boolean mInviteButton;
	boolean mIsPlayer;

	@Override
	public int compareTo(LeaderboardEntry anotherEntry) {
        // This is a String comparison, not a numeric one: "9" sorts after "10", and only digit
        // strings of equal length sort numerically.
        return mScore.compareTo(anotherEntry.mScore);
	}
	
	public LeaderboardEntry(String user_id, String name, String chef, String image_url, String score, String chef_level, boolean is_player) {
		mUserId = user_id;
		mUserRealName = name;
		mChef = chef;
		mChefLevel = chef_level;
		mUserImage = image_url;
		mScore = score;
		mInviteButton = false;
		mIsPlayer = is_player;
        // Rank starts as "1" until a caller assigns mRank.
        mRank = "1";
	}
}
