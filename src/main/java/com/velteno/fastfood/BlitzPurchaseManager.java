/*
 * Declares the purchase contract as methods only, with no behaviour of its own. It covers
 * lifecycle hooks, billing setup against an Activity, result routing through onActivityResult,
 * handlers for buy, restore and confirm, per-SKU count and virtual currency queries, and IAP
 * dialog creation.
 */
package com.velteno.fastfood;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

public interface BlitzPurchaseManager {

	public abstract void getInventory();

	public abstract void onStart();

	public abstract void onStop();

	public abstract void onDestroy();

	public abstract void initializeBilling(Activity act);

	public abstract boolean onActivityResult(int requestCode, int resultCode,
			Intent data);

	public abstract void onClickConfirm();

	public abstract void onClickRestore();

	public abstract void onClickBuy(String SKU);

	// ---- Skus ----
	public abstract int getSkuCount(String sku_code);

	public abstract String getVirtualCurrencyCost(String currency_sku);

	public abstract String getVirtualCurrencyQuantity(String currency_sku);

	/**
	 * These two signatures match the dialog methods of BlitzPurchaseCommon, so an implementation
	 * can pass the calls straight to that singleton.
	 */
	public abstract void prepareIAPDialog(Context ctx, Dialog dialog);
	
	public abstract Dialog createIAPDialog(Context ctx);

}
