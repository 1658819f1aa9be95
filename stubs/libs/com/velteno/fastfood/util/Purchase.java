package com.velteno.fastfood.util;

/**
 * Part of the stand-in for the Google Play billing service (see PlayStore): an owned product.
 */
public class Purchase
{
	private final String mSku;
	private final long mPurchaseTime;
	private final String mDeveloperPayload;

	Purchase(String sku, long purchaseTime, String developerPayload)
	{
		mSku = sku;
		mPurchaseTime = purchaseTime;
		mDeveloperPayload = developerPayload;
	}

	public String getSku()
	{
		return mSku;
	}

	public long getPurchaseTime()
	{
		return mPurchaseTime;
	}

	public String getDeveloperPayload()
	{
		return mDeveloperPayload;
	}

	@Override
	public String toString()
	{
		return "Purchase: " + mSku + " at " + mPurchaseTime;
	}
}
