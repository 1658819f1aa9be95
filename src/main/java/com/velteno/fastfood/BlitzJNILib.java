/*
 * Binds the Java side to the native game library: a static initializer loads Blitz_FB, and the
 * native methods expose the engine's lifecycle, input, audio mixing, currency and purchase grants,
 * social and user data, leaderboards, popups and menu elements. BlitzAudio calls mix for sound,
 * and the purchase managers call grant methods such as addHats, purchaseCoins, unlockMonkey and
 * disableAds from tasks on BlitzActivity.processingQueue.
 */
package com.velteno.fastfood;

import android.app.Activity;

public class BlitzJNILib
{
	
	public static BlitzActivity sActivity = null;
	
	static
	{
		// Runs once when the class is first initialized, before any native method can be called;
		// if the library cannot be loaded, System.loadLibrary throws UnsatisfiedLinkError and the
		// class is unusable.
		System.loadLibrary("Blitz_FB");
	}

	public static native void init(Activity activity, int width, int height, boolean tablet, String android_id, String device_model, String device_base_os, String manufacturer,long devicememsize,long devicecpuspeed);
	public static native void reinit(Activity activity, int width, int height);	
	public static native void step();
	/**
	 * BlitzAudio passes its whole buffer with its length and writes exactly that many bytes after
	 * each call.
	 */
	public static native void mix(byte[] buffer, int size);
	public static native void resize(int width, int height);
	public static native void pause();
	public static native void resume();
	public static native void touch(int x, int y, float majorTouch, float minorTouch,  boolean isDown);
	public static native int getNumHats();
	public static native boolean purchaseCoins(int num_coins);
	public static native String getCRC(String filename);
	public static native void awardCoins(int num_coins);
	public static native boolean didReceiveGift(String id);
	public static native void unlockMonkey();
	public static native void disableAds();
	public static native void addHats( int num_hats );

    public static native int getServerEpochTimeDiff();
    public static native boolean isFacebookUser();
    public static native boolean isGooglePlusUser();
    public static native boolean isSocialNetworkLoggedIn();
    public static native String getUserID();
    public static native String getUserName();
    public static native String getUserEmail();
    public static native String getPlayerImage(int index);
    public static native int getGameCount();

    public static native Object getReceivedPopup(int index);
    public static native int getNumReceivedPopups();

    public static native Object getLeaderboardEntry(int column, int row);
    public static native int getNumDaysUntilHighScoresReset();

    public static native boolean adsDisabled();
    public static native boolean isAcceptingGifts();
    public static native String getInviteBribeText();
    public static native int getNumFriendsInvited();
    public static native int getMaxFriendsInvitedForStars();
    public static native void setCommentText(String commentText);
    public static native String getPassword();

    public static native void setMenuElementText(String element_name, String text);
    /**
     * Purchase code checks this before selecting refresh_currencies_button.
     */
    public static native boolean menuElementExists(String menu_element);
    public static native void selectMenuElement(String menu_element);

}
