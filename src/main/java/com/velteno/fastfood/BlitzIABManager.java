/*
 * Sells coins, hat refills, the monkey and ad removal through Google Play billing via IabHelper,
 * as a lazily created singleton. initializeBilling must run first: it keeps the activity and
 * starts the helper. getInventory and onClickRestore query owned items; mGotInventoryListener
 * stores item details in mSkus, re-grants owned monkey and ad-removal items, and consumes owned
 * coin and refill purchases. onClickBuy launches the purchase flow, whose result returns through
 * onActivityResult to mPurchaseFinishedListener; consumable purchases then pass to
 * mConsumeFinishedListener, which grants them. Grants run as tasks on
 * BlitzActivity.processingQueue, and most paths end by clearing the activity's
 * purchase-in-progress flag.
 */
package com.velteno.fastfood;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velteno.fastfood.util.IabHelper;
import com.velteno.fastfood.util.IabResult;
import com.velteno.fastfood.util.Inventory;
import com.velteno.fastfood.util.Purchase;
import com.velteno.fastfood.util.SkuDetails;
import com.zalvebex.fuseapi.FuseAPI;
import com.zalvebex.util.VerifiedPurchase;

import java.util.ArrayList;
import java.util.HashMap;

public class BlitzIABManager implements BlitzPurchaseManager
{
	/**
	 * Created in initializeBilling and set to null in onDestroy; the purchase and consume
	 * listeners return early once it is null.
	 */
	private IabHelper mHelper;
	
	private boolean mBillingSupported = false;
	/**
	 * Set by initializeBilling; the processing flag, the buy label, alerts, the purchase flow and
	 * onClickRestore all use it, so they need that call first.
	 */
	private BlitzActivity mActivity = null;
	private String TAG = "BlitzIABManager";
	
	private static BlitzIABManager instance = null;

	private String mIABData = "";
	
    private static final String M = "M";
    private static final String I = "I";
    private static final String B = "B";
	
	/**
	 * Hidden constructor
	 */

	private BlitzIABManager() 
	{
		// Field initializers run before the constructor body whatever their position in the class,
		// so mSkuList already exists here, while mSkus is created below.
		mSkuList.add("com.velteno.orderupfastfood.purchase_coins_1");
		mSkuList.add("com.velteno.orderupfastfood.purchase_coins_1_alt");
		mSkuList.add("com.velteno.orderupfastfood.purchase_coins_2");
		mSkuList.add("com.velteno.orderupfastfood.purchase_coins_2_alt");
		mSkuList.add("com.velteno.orderupfastfood.purchase_coins_3");
		mSkuList.add("com.velteno.orderupfastfood.purchase_coins_3_alt");
		mSkuList.add("com.velteno.orderupfastfood.purchase_coins_4");
		mSkuList.add("com.velteno.orderupfastfood.purchase_coins_4_alt");
		mSkuList.add("com.velteno.orderupfastfood.purchase_coins_5");
		mSkuList.add("com.velteno.orderupfastfood.purchase_coins_5_alt");
		mSkuList.add("com.velteno.orderupfastfood.purchase_coins_6");
		mSkuList.add("com.velteno.orderupfastfood.purchase_coins_6_alt");
		mSkuList.add("com.velteno.orderupfastfood.purchase_coins_7");
		mSkuList.add("com.velteno.orderupfastfood.purchase_monkey");
		mSkuList.add("com.velteno.orderupfastfood.purchase_monkey_alt");
		mSkuList.add("com.velteno.orderupfastfood.purchase_disable_ads");
		mSkuList.add("com.velteno.orderupfastfood.refill_hats");

		mSkus = new HashMap<String,SkuDetails>();
	}
	
	public static BlitzIABManager getInstance() 
	{
		synchronized(BlitzIABManager.class)
		{
			if(instance == null)
			{
				instance = new BlitzIABManager();
			}
		}
		return instance;
	}

	// (arbitrary code,  for identification of our purchase request)
	static final int RC_REQUEST = 5150;
	
	private static final String base64EncodedPublicKey = null;
	
	/** ArrayList to keep track of the SKUs in our app's in-app-purchase inventory */
    public ArrayList<String> mSkuList = new ArrayList<String>();
    
    /** HashMap associating the Name of an Inventory SKU with the details of the item */
    public HashMap<String, SkuDetails> mSkus;

    @Override
	public void initializeBilling(Activity activity)
	{
	    // The cast requires the activity passed in to be a BlitzActivity.
	    mActivity = (BlitzActivity) activity;

	    mHelper = new IabHelper(activity, base64EncodedPublicKey);
	    mHelper.enableDebugLogging(false);

	    Log.d(TAG, "Starting setup.");
	    // Setup finishes asynchronously, and its result is only logged.
	    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
	    {
			public void onIabSetupFinished(IabResult result)
			{
	        	Log.d(TAG, "Setup finished.");

	        	if(!result.isSuccess()) 
	        	{
	        		Log.d(TAG, "Failed to initiale Billing.");
	        	}
	        	else
	        	{
	        		Log.d(TAG, "Setup successful.");
	        	}
			}
	    });
	}
    
    
    
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
    {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
        {
            Log.d(TAG, "Query inventory finished.");
            if (result.isFailure()) 
            {
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            int n = mSkuList.size();

            for(int i = 0; i < n; i++)
            {
                String itemSKU = mSkuList.get(i);
                SkuDetails itemDetail = inventory.getSkuDetails(itemSKU);

                if(itemDetail == null)
                {
                    Log.d(TAG, "failed to find item " + itemSKU);
                }
                else
                {
                    Log.d(TAG, "Found item " + itemSKU);
                }
                
                // The SKU is stored even when its details are null, so every listed SKU becomes a
                // key and the lookup methods below fall back to their defaults for missing
                // details.
                mSkus.put(itemSKU, itemDetail);
                Purchase purchase = inventory.getPurchase(itemSKU);

                if(purchase != null && verifyDeveloperPayload(purchase)) 
                {
                    Log.d(TAG, "We have " + itemSKU);
                    // Owned non-consumables are granted again on each successful query, which is
                    // how restore re-applies them; owned consumables are consumed instead, and
                    // mConsumeFinishedListener grants them.
                    if(!isConsumable(itemSKU))
                    {
                        // contains lets an alternate SKU such as purchase_monkey_alt reach the
                        // same grant.
                        if(itemSKU.contains("purchase_disable_ads"))
                        {
                            BlitzActivity.processingQueue.add(new ProcessingInterface()
                            {
                                @Override
                                public void process()
                                {
                                    BlitzJNILib.disableAds();
                                }
                            });

                        }
                        else if(itemSKU.contains("purchase_monkey"))
                        {
                            BlitzActivity.processingQueue.add(new ProcessingInterface()
                            {
                                @Override
                                public void process()
                                {
                                    BlitzJNILib.unlockMonkey();
                                }
                            });
                        }
                        mActivity.setProcessingRequestPurchase(false);
                    }
                    else
                    {
                        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    }
                }
            }

            mActivity.setProcessingRequestPurchase(false);
        }
    };
    
	@Override
	public int getSkuCount(String iapType)
	{
		// Keys come only from mSkuList, so after a successful query this is the full list size;
		// before any query it is zero, and iapType is not used.
		return mSkus.size();
	}
	
	public String getVirtualCurrencyQuantity(String productId)
	{
		// Returns the first space-separated word of the item description, e.g. "500 Coins" gives
		// "500", or "0" when the SKU has no stored details.
		SkuDetails skuDetails = mSkus.get(productId);

        if (skuDetails == null)
			return "0";
		
		String qty = skuDetails.getDescription();
		return qty.split(" ")[0];
	}
	
	public String getVirtualCurrencyCost(String productId)
	{
		SkuDetails skuDetails = mSkus.get(productId);

        // Without details the localized buy label stands in for the price.
        if (skuDetails == null)
			return mActivity.getResources().getString(R.string.buy);
		
		return skuDetails.getPrice();
	}

	// Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
    {
    	public void onIabPurchaseFinished(IabResult result, Purchase purchase)
    	{
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // The || short-circuits, so verifyDeveloperPayload is consulted only for successful
            // results.
            if (result.isFailure() || !verifyDeveloperPayload(purchase))
            {
                if(result.isFailure())
                {
                    Log.d(TAG, "Error: Purchase was a failure\n");
                }
                else
                {
                    Log.d(TAG, "Error: Payload didn't match\n");
                }
                BlitzActivity.processingQueue.add(new ProcessingInterface()
                {
                    @Override
                    public void process()
                    {
                        mActivity.setProcessingRequestPurchase(false);
                    }
                } );
                return;
            }
                

            Log.d(TAG, "Purchase successful.");
            String itemSKUToConsume = purchase.getSku();
           
            // Every successful purchase, consumable or not, is reported to FuseAPI before it is
            // granted or consumed.
            VerifiedPurchase verifiedPurchase = new VerifiedPurchase("PURCHASED","",
            		itemSKUToConsume,"", purchase.getPurchaseTime(), purchase.getDeveloperPayload());
         
            FuseAPI.registerInAppPurchase(verifiedPurchase, null);
            
            // Non-consumables are granted by a queued task that clears the processing flag right
            // after the grant.
            if(!isConsumable(purchase.getSku()))
            {
            	if(itemSKUToConsume.contains("purchase_disable_ads"))
            	{
                    BlitzActivity.processingQueue.add(new ProcessingInterface()
                    {
                        @Override
                        public void process()
                        {
                            BlitzJNILib.disableAds();
                            mActivity.setProcessingRequestPurchase(false);
                        }
                    } );

            	}
            	else if(itemSKUToConsume.contains("purchase_monkey"))
            	{
                    BlitzActivity.processingQueue.add(new ProcessingInterface()
                    {
                        @Override
                        public void process()
                        {
                            BlitzJNILib.unlockMonkey();
                            mActivity.setProcessingRequestPurchase(false);
                        }
                    } );
            	}
            }
            else
            {
                // For consumables the flag is cleared now, and the grant waits for
                // mConsumeFinishedListener.
                mActivity.setProcessingRequestPurchase(false);
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
        }
    };
    
    //Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() 
    {
        public void onConsumeFinished(Purchase purchase, IabResult result) 
        {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;
            
            if(result.isSuccess()) 
            {
                // successfully consumed, so we apply the effects of the item in our
                // game world's logic
                Log.d(TAG, "Consumption of " + purchase.getSku() + " successful. Provisioning.");
                final String productId = purchase.getSku();

                BlitzActivity.processingQueue.add(new ProcessingInterface()
                {
                    @Override
                    public void process()
                    {
                        // The coin count is the description's leading word: "500 Coins" grants
                        // 500, missing details give 0, and a non-numeric word raises
                        // NumberFormatException, which is logged with no coins granted.
                        if(productId.contains("purchase_coins"))
                        {
                            String coins = getVirtualCurrencyQuantity(productId);
                            try
                            {
                                int num_coins = Integer.valueOf(coins);
                                Log.d(TAG, "Purchasing " + num_coins + "coins");
                                BlitzJNILib.purchaseCoins(num_coins);
                                // Selecting refresh is skipped when menuElementExists reports no
                                // such element.
                                if (BlitzJNILib.menuElementExists("refresh_currencies_button"))
                                {
                                    BlitzJNILib.selectMenuElement("refresh_currencies_button");
                                }
                            }
                            catch(NumberFormatException e)
                            {
                                Log.d(TAG, "NumberFormatException");
                            }

                        }
                        else if( productId.contains("refill_hats"))
                        {
                            int num_hats = BlitzJNILib.getNumHats();
                            // Refills up to six hats: with 2 hats, 4 are added; with 6 or more,
                            // nothing is added and no refresh is selected.
                            int num_add_hats = 6 - num_hats;
                            if( num_add_hats > 0 )
                            {
                                BlitzJNILib.addHats( num_add_hats );
                                if (BlitzJNILib.menuElementExists("refresh_currencies_button"))
                                {
                                    BlitzJNILib.selectMenuElement("refresh_currencies_button");
                                }
                            }
                        }
                        mActivity.setProcessingRequestPurchase(false);
                    }
                } );

            }
            else 
            {
                // A failed consumption grants nothing and only clears the flag; the purchase stays
                // owned, so the next inventory query tries to consume it again.
                BlitzActivity.processingQueue.add(new ProcessingInterface()
                {
                    @Override
                    public void process()
                    {
                        mActivity.setProcessingRequestPurchase(false);
                    }
                } );
            }
           
            Log.d(TAG, "End consumption flow.");
        }
    };
    
    // should use developer payload to verify SKU purchase is legitimate
 	boolean verifyDeveloperPayload(Purchase p) 
 	{
        return true;
	}

    @Override
    public void getInventory()
    {
        Log.d(TAG, "Querying inventory.");
        // Passing true asks for item details of mSkuList, which the listener copies into mSkus;
        // mHelper must already exist, so initializeBilling must have run.
        mHelper.queryInventoryAsync(true, mSkuList, mGotInventoryListener);
    }

    @Override
    public void onStart()
    {
	}

	@Override
	public void onStop()
	{
	}
	
	@Override
	public void onDestroy()
	{
		if (mHelper != null)
		{
            // Nulling mHelper after dispose is what the listeners test to ignore late callbacks.
            mHelper.dispose();
            mHelper = null;
        }
	}
	
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Pass on the activity result to the helper for handling
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data))
        {
            // not handled by the helper
            return false;
        }
        else
        {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
            return true;
        }
    }

    @Override
	public void onClickRestore()
    {
        // The flag is raised before the query, and mGotInventoryListener clears it after a
        // successful query; the query itself is started on the UI thread.
        mActivity.setProcessingRequestPurchase(true);
        mActivity.runOnUiThread(new Runnable()
        {
            public void run() {
                Log.d(TAG, "Setup successful. Querying inventory.");
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    @Override
	public void onClickConfirm()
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

	private void makePurchase(String productId)
	{
		System.out.println("makePurchase : " + productId);
		
		String payload = "MIIIIIBM";
		// RC_REQUEST lets handleActivityResult, reached through onActivityResult, recognize this
		// flow's result; the payload comes back with the purchase and is forwarded to FuseAPI as
		// its developer payload.
		mHelper.launchPurchaseFlow(mActivity, productId, RC_REQUEST, mPurchaseFinishedListener, payload);

    }

	@Override
	public void onClickBuy(String productId) 
	{ 
		makePurchase(productId);
	}
	
	void complain(String message) 
    {
        // Logs at error level, then shows the same message to the player.
        Log.e(TAG, "**** Billing Error: " + message);
        alert(message);
    }

    void alert(String message) 
    {
    	// Builds a dialog on mActivity whose single OK button only closes it.
    	AlertDialog.Builder bld = new AlertDialog.Builder(mActivity);
    	bld.setMessage(message);
    	bld.setNeutralButton("OK", null);
    	Log.i(TAG, "Showing alert dialog: " + message);
    	bld.create().show();
    }

    //Check which products must be consumed to allow repeated purchases; returns true for consumable products
    private boolean isConsumable(String itemSKUToConsume)
    {
    	// contains makes every coin pack and its _alt variant consumable, e.g.
    	// purchase_coins_3_alt; the monkey and ad-removal SKUs return false and stay owned.
    	if(itemSKUToConsume.contains("com.velteno.orderupfastfood.purchase_coins")
            || itemSKUToConsume.contains("com.velteno.orderupfastfood.refill_hats"))
    	{
    		return true;
    	}
    	return false;
    }
}
