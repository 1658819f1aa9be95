package com.amazon.inapp.purchasing;

import android.content.Context;

/**
 * Stand-in for the Amazon in-app purchasing SDK's observer base (see PurchasingManager): the
 * callbacks through which the store answers, each doing nothing until overridden.
 */
public abstract class BasePurchasingObserver
{
	public BasePurchasingObserver(Context context)
	{
	}

	public void onSdkAvailable(boolean isSandboxMode)
	{
	}

	public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse)
	{
	}

	public void onItemDataResponse(ItemDataResponse itemDataResponse)
	{
	}

	public void onPurchaseResponse(PurchaseResponse purchaseResponse)
	{
	}

	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse)
	{
	}
}
