/*
 * Holds a catalogue item's sku, title, description and price, returned unchanged.
 */
package com.amazon.inapp.purchasing;

/**
 * Stand-in for the Amazon in-app purchasing SDK's catalogue item.
 */
public class Item
{
	private final String mSku;
	private final String mTitle;
	private final String mDescription;
	private final String mPrice;

	Item(String sku, String title, String description, String price)
	{
		mSku = sku;
		mTitle = title;
		mDescription = description;
		mPrice = price;
	}

	public String getSku()
	{
		return mSku;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public String getPrice()
	{
		return mPrice;
	}
}
