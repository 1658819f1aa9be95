package com.velteno.fastfood.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

/**
 * Stand-in for the Google Play billing helper, which talks to a store that cannot be reached
 * here. It serves the calls the game makes from PlayStore, and answers each one on the main thread
 * after the call has returned, as the service does. It answers unpaid unless a test's own call
 * set PlayStore to pay.
 */
public class IabHelper
{
	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** The action of the store's purchase screen, started for each purchase flow. */
	public static final String ACTION_PURCHASE = "com.velteno.fastfood.util.action.PURCHASE";
	public static final String EXTRA_SKU = "sku";

	private static final String TAG = "IabHelper";

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;

	// the purchase flow waiting for its activity result
	private int mRequestCode;
	private String mPurchasingSku;
	private String mPayload;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey)
	{
	}

	public void enableDebugLogging(boolean enable)
	{
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		answer(new Runnable()
		{
			public void run()
			{
				listener.onIabSetupFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener)
	{
		queryInventoryAsync(true, null, listener);
	}

	/**
	 * Answers the owned products, and with querySkuDetails the catalogue's details of those and
	 * of moreSkus.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener)
	{
		final Inventory inventory = new Inventory();
		synchronized (PlayStore.class)
		{
			inventory.mPurchases.putAll(PlayStore.sOwned);
			if (querySkuDetails)
			{
				for (String sku : PlayStore.sCatalogue.keySet())
				{
					if (PlayStore.sOwned.containsKey(sku) || (moreSkus != null && moreSkus.contains(sku)))
					{
						inventory.mSkuDetails.put(sku, PlayStore.sCatalogue.get(sku));
					}
				}
			}
		}
		answer(new Runnable()
		{
			public void run()
			{
				listener.onQueryInventoryFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	/**
	 * Starts the store's purchase screen; the flow ends in handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		mRequestCode = requestCode;
		mPurchasingSku = sku;
		mPayload = extraData;
		mPurchaseListener = listener;
		if (mDebugLog)
		{
			Log.d(TAG, "Launching purchase flow for " + sku);
		}
		act.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra(EXTRA_SKU, sku), requestCode);
	}

	/**
	 * Ends the waiting purchase flow for its request code: the product becomes owned when the store
	 * pays, and the flow fails otherwise. Other request codes are not handled.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (mPurchaseListener == null || requestCode != mRequestCode)
		{
			return false;
		}
		final OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;

		final Purchase purchase;
		final IabResult result;
		synchronized (PlayStore.class)
		{
			if (PlayStore.sPaying)
			{
				purchase = new Purchase(mPurchasingSku, System.currentTimeMillis(), mPayload);
				PlayStore.sOwned.put(mPurchasingSku, purchase);
				result = new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Success");
			}
			else
			{
				purchase = null;
				result = new IabResult(IabResult.BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not paid");
			}
		}
		answer(new Runnable()
		{
			public void run()
			{
				listener.onIabPurchaseFinished(result, purchase);
			}
		});
		return true;
	}

	/**
	 * Takes an owned product away, so that it can be bought again.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		final IabResult result;
		synchronized (PlayStore.class)
		{
			if (PlayStore.sOwned.remove(purchase.getSku()) != null)
			{
				result = new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
			}
			else
			{
				result = new IabResult(IabResult.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
			}
		}
		answer(new Runnable()
		{
			public void run()
			{
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	public void dispose()
	{
		mPurchaseListener = null;
	}

	private void answer(Runnable callback)
	{
		mMainHandler.post(callback);
	}
}
