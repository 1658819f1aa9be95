package com.amazon.inapp.purchasing;

import java.util.Set;

/**
 * Stand-in for the Amazon in-app purchasing SDK's answer to a purchase updates request: the skus
 * the user has bought.
 */
public class PurchaseUpdatesResponse
{
	private final Set<String> mPurchasedSkus;

	PurchaseUpdatesResponse(Set<String> purchasedSkus)
	{
		mPurchasedSkus = purchasedSkus;
	}

	public Set<String> getPurchasedSkus()
	{
		return mPurchasedSkus;
	}
}
