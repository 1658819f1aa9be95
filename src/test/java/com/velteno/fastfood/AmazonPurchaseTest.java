/*
 * Robolectric tests for the Amazon purchase path. setUp clears the manager singleton, adds one
 * 10-star pack to PurchasingManager and records the Amazon store as installer, so BlitzActivity
 * picks BlitzAmazonIAPManager. frame() plays one game-thread tick: it idles the main looper so
 * store callbacks can queue work, then calls onDrawFrame with a null GL, which runs that work.
 */
package com.velteno.fastfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.velteno.fastfood.stubs.ShadowBlitzJNILib;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AmazonPurchaseTest
{
	private ActivityController<BlitzActivity> mController;
	private BlitzPurchaseManager mManager;

	@Before
	public void setUp() throws Exception
	{
		ShadowBlitzJNILib.reset();
		BlitzActivity.processingQueue.clear();
		// the manager is a singleton; each test starts the game as a fresh install would
		Field instance = BlitzAmazonIAPManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);

		PurchasingManager.reset();
		PurchasingManager.addItem("purchase_stars_1", "Stars", "10 stars", "$0.99");
		// This must be set before the activity is built, because onCreate reads the installer only
		// once.
		RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName("com.velteno.fastfood", "com.amazon.venezia");
		mController = Robolectric.buildActivity(BlitzActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		mManager = mController.get().mPurchaseManager;
	}

	@After
	public void tearDown()
	{
		mController.pause().stop().destroy();
	}

	private void frame()
	{
		shadowOf(Looper.getMainLooper()).idle();
		mController.get().mOrderUpView.onDrawFrame(null);
	}

	@Test
	public void paidStarPackAddsItsStars()
	{
		assertTrue(mManager instanceof BlitzAmazonIAPManager);
		assertEquals("$0.99", mManager.getVirtualCurrencyCost("purchase_stars_1"));
		assertEquals("10", mManager.getVirtualCurrencyQuantity("purchase_stars_1"));
		assertEquals(1, mManager.getSkuCount("stars"));

		PurchasingManager.setPaying(true);
		mManager.onClickBuy("purchase_stars_1");
		frame();
		// The ten stars are credited to the hats counter, and the refresh currencies element is
		// the first one selected.
		assertEquals(10, ShadowBlitzJNILib.hats);
		assertEquals("refresh_currencies_button", ShadowBlitzJNILib.selectedMenuElements.get(0));
	}

	@Test
	public void unpaidPurchaseAddsNothing()
	{
		mManager.onClickBuy("purchase_stars_1");
		frame();
		assertEquals(0, ShadowBlitzJNILib.hats);
	}

	@Test
	public void answerToAnEarlierRequestIdGrantsNothing()
	{
		PurchasingManager.setPaying(true);
		// a second buy forgets the first request, whose answer then names an unknown request id
		mManager.onClickBuy("purchase_stars_1");
		mManager.onClickBuy("purchase_stars_1");
		frame();
		// Exactly one grant of 10 arrives, not two grants totalling 20.
		assertEquals(10, ShadowBlitzJNILib.hats);
	}

	@Test
	public void unloadedProductShowsTheBuyText()
	{
		// A product that PurchasingManager never loaded shows the buy string and a quantity of 0.
		assertEquals(mController.get().getString(R.string.buy), mManager.getVirtualCurrencyCost("purchase_stars_6"));
		assertEquals("0", mManager.getVirtualCurrencyQuantity("purchase_stars_6"));
	}
}
