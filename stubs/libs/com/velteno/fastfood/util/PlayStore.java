package com.velteno.fastfood.util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Google Play billing service, which cannot be reached here: the store behind
 * IabHelper. It holds a catalogue and the products the user owns, both empty until a test's own
 * call fills them, and it does not pay unless a test's own call sets it to. Nothing in the game
 * calls this class.
 */
public class PlayStore
{
	static final Map<String, SkuDetails> sCatalogue = new LinkedHashMap<String, SkuDetails>();
	static final Map<String, Purchase> sOwned = new HashMap<String, Purchase>();
	static boolean sPaying = false;

	private PlayStore()
	{
	}

	public static synchronized void addProduct(String sku, String price, String description)
	{
		sCatalogue.put(sku, new SkuDetails(sku, price, description));
	}

	public static synchronized void setOwned(String sku)
	{
		sOwned.put(sku, new Purchase(sku, System.currentTimeMillis(), ""));
	}

	public static synchronized boolean isOwned(String sku)
	{
		return sOwned.containsKey(sku);
	}

	public static synchronized void setPaying(boolean paying)
	{
		sPaying = paying;
	}

	public static synchronized void reset()
	{
		sCatalogue.clear();
		sOwned.clear();
		sPaying = false;
	}
}
