/*
 * Plain data record for one popup. The constructor fills every field straight from its arguments,
 * with no checks or defaults, and the fields stay public and mutable.
 */
package com.velteno.fastfood;

public class Popup {
	
	public Popup(int pIndex, String pImageURL, String pLanguages, boolean pDeleted, boolean pPermanent, boolean pReward) {
		mIndex = pIndex;
		mImageURL = pImageURL;
		mLanguages = pLanguages;
		mDeleted = pDeleted;
		mPermanent = pPermanent;
		mReward = pReward;
	}
	
	public int mIndex;
	public String mImageURL;
	public String mLanguages;
	public boolean mDeleted;
	public boolean mPermanent;
	public boolean mReward;
}
