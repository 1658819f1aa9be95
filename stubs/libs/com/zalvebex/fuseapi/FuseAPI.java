package com.zalvebex.fuseapi;

import com.zalvebex.util.VerifiedPurchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the analytics/ads SDK, whose service cannot be reached here. It records each
 * purchase the game registers, in order, instead of reporting it.
 */
public class FuseAPI
{
	public static final List<VerifiedPurchase> sRegisteredPurchases = new ArrayList<VerifiedPurchase>();

	public static synchronized void registerInAppPurchase(VerifiedPurchase purchase, HashMap<String, String> extras)
	{
		sRegisteredPurchases.add(purchase);
	}
}
