/*
 * Robolectric tests for the Google Play purchase path, run against PlayStore with four products
 * seeded in setUp before any activity is built. buy() follows the engine's order: show the
 * progress dialog, start the purchase, answer the store screen, then run a frame. frame() idles
 * the main looper on both sides of onDrawFrame. The idle before lets callbacks queue game-thread
 * work, and the idle after runs UI work that the processed work posts, such as closing the
 * progress dialog. Each test then checks the engine counters in ShadowBlitzJNILib, the products
 * owned in PlayStore and the dialog.
 */
package com.velteno.fastfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.velteno.fastfood.stubs.ShadowBlitzJNILib;
import com.velteno.fastfood.util.PlayStore;
import com.zalvebex.fuseapi.FuseAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayPurchaseTest
{
	/**
	 * Every product id is this prefix followed by the item name.
	 */
	private static final String SKU = "com.velteno.orderupfastfood.";
	private static final String COINS = SKU + "purchase_coins_2";

	private ActivityController<BlitzActivity> mController;
	private BlitzActivity mActivity;

	@Before
	public void setUp()
	{
		ShadowBlitzJNILib.reset();
		BlitzActivity.processingQueue.clear();
		FuseAPI.sRegisteredPurchases.clear();
		PlayStore.reset();
		PlayStore.addProduct(COINS, "$4.99", "2500 coins");
		PlayStore.addProduct(SKU + "refill_hats", "$0.99", "Refill hats");
		PlayStore.addProduct(SKU + "purchase_disable_ads", "$1.99", "No ads");
		PlayStore.addProduct(SKU + "purchase_monkey", "$2.99", "Monkey chef");
		// Registers the menu element that a grant is expected to select.
		ShadowBlitzJNILib.menuElements.add("refresh_currencies_button");
	}

	private void start()
	{
		// The activity is built only after the store is seeded, so the inventory request in
		// onCreate sees these products.
		mController = Robolectric.buildActivity(BlitzActivity.class).setup();
		mActivity = mController.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown()
	{
		mController.pause().stop().destroy();
	}

	// the engine shows the progress, buys, the store screen answers, then the game thread runs a frame
	private void buy(String sku)
	{
		mActivity.setProcessingRequestPurchase(true);
		mActivity.mPurchaseManager.onClickBuy(sku);
		// The purchase opens a store screen for result whose intent carries the sku. Answering it
		// with RESULT_OK routes through BlitzActivity.onActivityResult to the manager.
		ShadowActivity.IntentForResult screen = shadowOf(mActivity).getNextStartedActivityForResult();
		assertEquals(sku, screen.intent.getStringExtra("sku"));
		shadowOf(mActivity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent());
		frame();
	}

	private void frame()
	{
		shadowOf(Looper.getMainLooper()).idle();
		mActivity.mOrderUpView.onDrawFrame(null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean progressShowing()
	{
		// Only the most recent dialog is checked, and it counts only if it is a
		// BlitzProgressDialog that is showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof BlitzProgressDialog && dialog.isShowing();
	}

	@Test
	public void paidCoinPackGivesItsCoinsAndClosesTheProgress()
	{
		start();
		assertEquals("$4.99", mActivity.mPurchaseManager.getVirtualCurrencyCost(COINS));
		assertEquals("2500", mActivity.mPurchaseManager.getVirtualCurrencyQuantity(COINS));
		PlayStore.setPaying(true);

		mActivity.setProcessingRequestPurchase(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(progressShowing());
		buy(COINS);

		// The pack grants 2500 coins, the purchase is registered and the coin pack is consumed.
		assertEquals(2500, ShadowBlitzJNILib.coins);
		assertTrue(ShadowBlitzJNILib.selectedMenuElements.contains("refresh_currencies_button"));
		assertFalse(progressShowing());
		assertEquals(COINS, FuseAPI.sRegisteredPurchases.get(0).productId);
		assertFalse("coins are consumed, so they can be bought again", PlayStore.isOwned(COINS));
	}

	@Test
	public void refillHatsTopsUpToSix()
	{
		start();
		PlayStore.setPaying(true);
		// Starting from 2 hats the refill sets the count to 6, not 2 + 6 = 8.
		ShadowBlitzJNILib.hats = 2;
		buy(SKU + "refill_hats");
		assertEquals(6, ShadowBlitzJNILib.hats);
	}

	@Test
	public void disableAdsIsKeptNotConsumed()
	{
		start();
		PlayStore.setPaying(true);
		// Disabling ads is a kept item, so it stays owned after the grant.
		buy(SKU + "purchase_disable_ads");
		assertTrue(ShadowBlitzJNILib.adsDisabled);
		assertTrue(PlayStore.isOwned(SKU + "purchase_disable_ads"));
		assertFalse(progressShowing());
	}

	@Test
	public void unpaidPurchaseGrantsNothingAndClosesTheProgress()
	{
		start();
		// Without payment nothing is granted or registered, yet the dialog still closes.
		buy(COINS);
		assertEquals(0, ShadowBlitzJNILib.coins);
		assertFalse(progressShowing());
		assertTrue(FuseAPI.sRegisteredPurchases.isEmpty());
	}

	@Test
	public void restoreGrantsOwnedItemsAndConsumesOwnedConsumables()
	{
		start();
		PlayStore.setOwned(SKU + "purchase_monkey");
		PlayStore.setOwned(COINS);
		// Restore grants the owned monkey and the owned coin pack and consumes the coins; two
		// frames run before the checks.
		mActivity.mPurchaseManager.onClickRestore();
		frame();
		frame();
		assertTrue(ShadowBlitzJNILib.monkeyUnlocked);
		assertEquals(2500, ShadowBlitzJNILib.coins);
		assertFalse(PlayStore.isOwned(COINS));
		assertFalse(progressShowing());
	}

	@Test
	public void unknownProductShowsTheBuyText()
	{
		start();
		// An id PlayStore does not have falls back to the buy string and a quantity of 0.
		assertEquals(mActivity.getString(R.string.buy), mActivity.mPurchaseManager.getVirtualCurrencyCost(SKU + "purchase_coins_7"));
		assertEquals("0", mActivity.mPurchaseManager.getVirtualCurrencyQuantity(SKU + "purchase_coins_7"));
	}
}
