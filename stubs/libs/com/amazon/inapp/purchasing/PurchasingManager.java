package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Amazon Appstore's in-app purchasing service, which cannot be reached here: a
 * plain sandbox store. Its catalogue is empty and it does not pay until a test's own call
 * (addItem, setPaying) says so. Each answer comes to the registered observer on the main thread
 * after the request has returned.
 */
public class PurchasingManager
{
	private static final Map<String, Item> sCatalogue = new LinkedHashMap<String, Item>();
	private static final Set<String> sPurchased = new HashSet<String>();
	private static boolean sPaying = false;
	private static int sNextRequestId = 1;
	private static BasePurchasingObserver sObserver;

	public static final String USER_ID = "sandbox-user";

	private PurchasingManager()
	{
	}

	// ---- the store's side, set by a test's own call ----

	public static synchronized void addItem(String sku, String title, String description, String price)
	{
		sCatalogue.put(sku, new Item(sku, title, description, price));
	}

	public static synchronized void setPaying(boolean paying)
	{
		sPaying = paying;
	}

	public static synchronized void reset()
	{
		sCatalogue.clear();
		sPurchased.clear();
		sPaying = false;
	}

	// ---- the SDK's calls ----

	/** Makes the SDK available to the observer, in sandbox mode. */
	public static synchronized void registerObserver(final BasePurchasingObserver observer)
	{
		sObserver = observer;
		answer(new Runnable()
		{
			public void run()
			{
				observer.onSdkAvailable(true);
			}
		});
	}

	public static synchronized String initiateGetUserIdRequest()
	{
		final GetUserIdResponse response = new GetUserIdResponse(nextRequestId(), USER_ID);
		answer(new Runnable()
		{
			public void run()
			{
				sObserver.onGetUserIdResponse(response);
			}
		});
		return response.getRequestId();
	}

	public static synchronized String initiateItemDataRequest(Set<String> skus)
	{
		final Map<String, Item> items = new HashMap<String, Item>();
		for (String sku : skus)
		{
			if (sCatalogue.containsKey(sku))
			{
				items.put(sku, sCatalogue.get(sku));
			}
		}
		answer(new Runnable()
		{
			public void run()
			{
				sObserver.onItemDataResponse(new ItemDataResponse(items));
			}
		});
		return nextRequestId();
	}

	/** Fails unless the store pays; then the sku counts as bought. */
	public static synchronized String initiatePurchaseRequest(String sku)
	{
		final String requestId = nextRequestId();
		final PurchaseResponse.PurchaseRequestStatus status;
		if (sPaying && sCatalogue.containsKey(sku))
		{
			sPurchased.add(sku);
			status = PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL;
		}
		else
		{
			status = PurchaseResponse.PurchaseRequestStatus.FAILED;
		}
		answer(new Runnable()
		{
			public void run()
			{
				sObserver.onPurchaseResponse(new PurchaseResponse(requestId, status));
			}
		});
		return requestId;
	}

	public static synchronized String initiatePurchaseUpdatesRequest(Offset offset)
	{
		final Set<String> purchased = new HashSet<String>(sPurchased);
		answer(new Runnable()
		{
			public void run()
			{
				sObserver.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(purchased));
			}
		});
		return nextRequestId();
	}

	private static String nextRequestId()
	{
		return "request-" + sNextRequestId++;
	}

	private static void answer(Runnable callback)
	{
		new Handler(Looper.getMainLooper()).post(callback);
	}
}
