package com.velteno.fastfood.util;

/**
 * Part of the stand-in for the Google Play billing service (see PlayStore): a product's details.
 */
public class SkuDetails
{
	private final String mSku;
	private final String mPrice;
	private final String mDescription;

	SkuDetails(String sku, String price, String description)
	{
		mSku = sku;
		mPrice = price;
		mDescription = description;
	}

	public String getPrice()
	{
		return mPrice;
	}

	public String getDescription()
	{
		return mDescription;
	}

	@Override
	public String toString()
	{
		return "SkuDetails: " + mSku + " " + mPrice + " \"" + mDescription + "\"";
	}
}
