package com.velteno.fastfood.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the stand-in for the Google Play billing service (see PlayStore): what a query answered.
 */
public class Inventory
{
	final Map<String, SkuDetails> mSkuDetails = new HashMap<String, SkuDetails>();
	final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku)
	{
		return mSkuDetails.get(sku);
	}

	public Purchase getPurchase(String sku)
	{
		return mPurchases.get(sku);
	}
}
