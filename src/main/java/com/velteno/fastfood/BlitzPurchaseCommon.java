/*
 * Lazily creates one shared instance and offers IAP dialog hooks. prepareIAPDialog does nothing,
 * and createIAPDialog returns a plain Dialog for the given context.
 */
package com.velteno.fastfood;

import android.app.Dialog;
import android.content.Context;

public class BlitzPurchaseCommon {
	
	// singleton instance
	private static BlitzPurchaseCommon instance;
	
	public static BlitzPurchaseCommon getInstance(){
		
		// Locking on the class object makes the null check and the creation one step, so
		// concurrent first calls all receive the same instance.
		synchronized(BlitzPurchaseCommon.class){
			if(instance == null)
				instance = new BlitzPurchaseCommon();
			
			return instance;
		}
	}
	
	
	private BlitzPurchaseCommon(){
		
	}
	

	
	// ---- Support for IAP ----
	public void prepareIAPDialog(Context ctx, Dialog dialog){
	}

	public Dialog createIAPDialog(Context context) {

		return new Dialog(context);
	}

}
