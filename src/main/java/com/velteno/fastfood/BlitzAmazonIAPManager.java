/*
 * Sells star packs through the Amazon in-app purchasing SDK, as a lazily created singleton that is
 * also the SDK's observer. onStart registers it once, and the SDK then drives a chain of
 * callbacks: onSdkAvailable asks for the user id, onGetUserIdResponse asks for item data for the
 * six star SKUs, and onItemDataResponse copies each returned item into mSkus. onClickBuy looks a
 * product up in mSkus and starts a purchase whose request id is remembered in purchaseRequests.
 * onPurchaseResponse matches that id, reads the star count from the item description and queues
 * the grant on BlitzActivity.processingQueue. Dialog creation is delegated to BlitzPurchaseCommon.
 */
package com.velteno.fastfood;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class BlitzAmazonIAPManager extends BasePurchasingObserver implements BlitzPurchaseManager
{
	private static BlitzAmazonIAPManager instance = null;
	/**
	 * Maps each request id returned by initiatePurchaseRequest to the product bought; makePurchase
	 * clears it first, so it holds at most the latest request.
	 */
	private Hashtable<String, String> purchaseRequests;
	
	/**
	 * Item data copied from one Amazon Item; the first space-separated word of mDescription is
	 * read as the star count, and mCost is the price text shown to the player.
	 */
	class Sku
	{
		String mProductId;
		String mTitle;
		String mDescription;
		String mCost;
		
		Sku(String product_id, String title, String description, String cost)
		{
			mProductId = product_id;
			mTitle = title;
			mDescription = description;
			mCost = cost;
		}
	}


	
    /**
     * The six star SKUs requested from Amazon; onItemDataResponse walks them in this order, so
     * mSkus keeps the same order minus any SKU Amazon did not return.
     */
    public ArrayList<String> mSkuList;
    public ArrayList<Sku> mSkus;
	  
	  private boolean mRegistered = false;


	/**
	 * Hidden constructor
	 */

	private BlitzAmazonIAPManager() 
	{
 		// Java requires the superclass call first, so the null check can only follow it; a missing
 		// activity still fails construction and leaves instance null for the next getInstance
 		// call.
 		super(BlitzActivity.sActivity);
		if(BlitzActivity.sActivity == null)
			throw new IllegalArgumentException("BlitzActivity.sActivity is null");

		purchaseRequests = new Hashtable<String, String>();

	    mSkuList = new ArrayList<String>();
	    mSkuList.add("purchase_stars_1");
	    mSkuList.add("purchase_stars_2");
	    mSkuList.add("purchase_stars_3");
	    mSkuList.add("purchase_stars_4");
	    mSkuList.add("purchase_stars_5");
	    mSkuList.add("purchase_stars_6");

        mSkus = new ArrayList<Sku>();
	}

	public static BlitzAmazonIAPManager getInstance() 
	{

		synchronized(BlitzAmazonIAPManager.class)
		{
			if(instance == null)
			{
				instance = new BlitzAmazonIAPManager();
			}
		}
		return instance;
	}

	@Override
	public void initializeBilling(Activity activity)
	{

	}

	@Override
	public void onSdkAvailable(boolean isSandboxMode) 
	{
		System.out.println("onSdkAvailable recieved: Response -" + isSandboxMode);
		PurchasingManager.initiateGetUserIdRequest();
	}
 
	@Override
	public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) 
	{
		System.out.println("onGetUserIdResponse recieved: Response -" + getUserIdResponse);
		System.out.println("RequestId:" + getUserIdResponse.getRequestId());
		System.out.println("IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus());
		// Copies the SKU list into a set for the item data request; the reply arrives in
		// onItemDataResponse.
		Set<String> skuSet = new HashSet<String>();
		for(int i = 0 ; i < mSkuList.size() ; ++i)
			skuSet.add(mSkuList.get(i));
		
		PurchasingManager.initiateItemDataRequest(skuSet);
	}

	@Override
	public void onItemDataResponse(ItemDataResponse itemDataResponse) 
	{
		Map<String, Item> itemData = itemDataResponse.getItemData();
		  
		if(itemData != null)
		{
			// For each SKU in the request, check if there's a corresponding product in the response.
			for (int i = 0 ; i < mSkuList.size() ; ++i) 
			{
				Item item = itemData.get(mSkuList.get(i));
				  
				// SKUs with no item are skipped, so findSku returns -1 for them and the buy,
				// quantity and cost methods fall back to their defaults.
				if(item != null)
				{
					Sku sku = new Sku(item.getSku(), item.getTitle(), item.getDescription(), item.getPrice());
					mSkus.add(sku);
				}
			}
		}
	}
 
	@Override
	public void onPurchaseResponse(PurchaseResponse purchaseResponse) 
	{
		PurchaseResponse.PurchaseRequestStatus response = purchaseResponse.getPurchaseRequestStatus();
		
		if (response == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) 
		{
			// The star amount is the leading number of the product description.
            int amount = 0;
			
			// Only the latest request is kept, so a response for an earlier one finds no name and
			// is only logged.
			String name = purchaseRequests.get(purchaseResponse.getRequestId());
			
			int n = mSkus.size();
			for(int i = 0 ; i < n ; ++ i)
			{
				if(name != null && name.compareToIgnoreCase(mSkus.get(i).mProductId) == 0)
				{
                    String description = mSkus.get(i).mDescription;
                    // For example a description "25 Stars" splits to "25" and grants 25; a product
                    // missing from mSkus leaves the amount at 0.
                    amount = Integer.parseInt(description.split(" ")[0]);
                }
			}
			final int starAmount = amount;
			
			if(name != null)
			{
				
				purchaseRequests.remove(purchaseResponse.getRequestId());
				
				// The grant runs later as a queued task, which passes the amount to addHats and
				// then selects the currency refresh button.
				BlitzActivity.processingQueue.add(new ProcessingInterface()
                {
                    @Override
                    public void process()
                    {
                        BlitzJNILib.addHats(starAmount);
                        BlitzJNILib.selectMenuElement("refresh_currencies_button");
                    }
                } );
 			}
			else
			{
				System.out.println("Purchase with requestId " + purchaseResponse.getRequestId() + " not found!");
			}
		} 
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) 
	{
	}
	 
	@Override
	public void onStart() 
	{
		// mRegistered keeps repeated onStart calls from registering the observer more than once.
		if(mRegistered == false)
		{
			mRegistered = true;
			PurchasingManager.registerObserver(this);
		}
	}

	@Override
	public void onStop() 
	{
	}

	@Override	
	public void prepareIAPDialog(Context context, Dialog dialog)
	{ 
		BlitzPurchaseCommon.getInstance().prepareIAPDialog(context, dialog);
	}
	
	@Override
	public Dialog createIAPDialog(Context context)
	{
		return BlitzPurchaseCommon.getInstance().createIAPDialog(context);
	}
	
	@Override
	public void onClickRestore() 
	{ 
		// Request purchase updates starting from the beginning.
		PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
	}
	
	@Override
	public void onClickConfirm()
	{
	}
	
	@Override
	public void onClickBuy(String productId) 
	{
		int index = findSku(productId);
		if(index >= 0)
			makePurchase(index);
	}
	
	@Override
	public void onDestroy() 
	{
	}
	
	private void makePurchase(int index)
	{
		purchaseRequests.clear();
		
		String productId = mSkus.get(index).mProductId;
	    String requestId = PurchasingManager.initiatePurchaseRequest(productId);
	    
	    purchaseRequests.put(requestId, productId);
	}
	
	// Index of the loaded Sku for productId, or -1 when none is loaded.
	private int findSku(String productId)
	{
		for(int i = 0 ; i < mSkus.size() ; ++i)
		{
			if(mSkus.get(i).mProductId.equals(productId))
				return i;
		}
		return -1;
	}
	
	@Override
	public int getSkuCount(String iapType) 
	{
		// Counts only SKUs whose item data has arrived; iapType is not used.
		return mSkus.size();
	}
	  
	@Override
	public String getVirtualCurrencyQuantity(String productId) 
	{
		int index = findSku(productId);
		if(index < 0)
			return "0";
		
		return mSkus.get(index).mDescription.split(" ")[0];
	}
	  
	@Override
	public String getVirtualCurrencyCost(String productId) 
	{
		int index = findSku(productId);
		if(index < 0)
			return BlitzActivity.sActivity.getResources().getString(R.string.buy);
		
		return mSkus.get(index).mCost;
	}
	
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	@Override
	public void getInventory()
	{
	}
}
