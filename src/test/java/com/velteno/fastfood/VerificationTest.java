/*
 * Checks purchase verification and nonce requests against a local VerificationServer, with
 * mSuccess and mError appending to one shared StringBuilder in the order the callbacks run. Each
 * request runs on its own thread and is joined, then the main looper is idled so its callbacks
 * have run before the outcome is read. Static state in ChefVerificationManager and
 * ChefNonceManager is reset in setUp and tearDown, since it outlives a test.
 */
package com.velteno.fastfood;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velteno.fastfood.stubs.ShadowBlitzJNILib;
import com.velteno.fastfood.stubs.VerificationServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VerificationTest
{
	private ActivityController<BlitzActivity> mController;
	private VerificationServer mServer;
	/**
	 * outcome never clears this, so each call returns every result so far; tests clear it with
	 * setLength(0) or assert the joined string.
	 */
	private final StringBuilder mOutcome = new StringBuilder();
	private final Runnable mSuccess = () -> mOutcome.append("success");
	private final Runnable mError = () -> mOutcome.append("error");

	@Before
	public void setUp() throws Exception
	{
		ShadowBlitzJNILib.reset();
		// The nonce is static, so it is cleared before each test.
		ChefNonceManager.removeNonce();
		mController = Robolectric.buildActivity(BlitzActivity.class).setup();
		mServer = new VerificationServer();
		mServer.start();
	}

	@After
	public void tearDown()
	{
		mServer.stop();
		// serverVerify is static; left true, the next test would send requests.
		ChefVerificationManager.serverVerify = false;
		mController.pause().stop().destroy();
	}

	// runs the request on a worker thread, as the game does, then lets the view run what was posted
	private String outcome(Runnable request) throws InterruptedException
	{
		Thread worker = new Thread(request);
		worker.start();
		// join waits for the request to finish, so all it posted is queued before the idle.
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();
		return mOutcome.toString();
	}

	private Runnable verify(String productId, String signedProductId)
	{
		// The signed receipt names signedProductId while the request names productId, so the two
		// can be made to differ.
		return new ChefVerificationManager("{\"productId\":\"" + signedProductId + "\"}", "signature", productId,
				mController.get().mOrderUpView, mSuccess, mError);
	}

	private Runnable nonce(ChefNonceManager.Action action)
	{
		return new ChefNonceManager(action, mController.get().mOrderUpView, mSuccess, mError);
	}

	@Test
	public void serverAnswerDecidesVerificationAndGivesTheNonce() throws Exception
	{
		ChefVerificationManager.serverVerify = true;
		assertEquals("success", outcome(verify("purchase_coins_1", "purchase_coins_1")));
		mOutcome.setLength(0);
		assertEquals("error", outcome(verify("purchase_coins_1", "purchase_coins_2")));

		mOutcome.setLength(0);
		// GET_NONCE stores the server's last nonce in the static sNonce; REMOVE_NONCE sets it back
		// to 0.
		assertEquals("success", outcome(nonce(ChefNonceManager.Action.GET_NONCE)));
		assertEquals(mServer.getLastNonce(), ChefNonceManager.sNonce.longValue());
		outcome(nonce(ChefNonceManager.Action.REMOVE_NONCE));
		assertEquals(0L, ChefNonceManager.sNonce.longValue());
	}

	@Test
	public void serverChecksOffOrTestProductSucceedWithoutARequest() throws Exception
	{
		// With serverVerify off both calls succeed, so the text grows by "success" each time; the
		// test product succeeds with it on, and the request count shows none reached the server.
		assertEquals("success", outcome(verify("purchase_coins_1", "another")));
		assertEquals("successsuccess", outcome(nonce(ChefNonceManager.Action.GET_NONCE)));
		ChefVerificationManager.serverVerify = true;
		assertEquals("successsuccesssuccess", outcome(verify("android.test.purchased", "another")));
		assertEquals(0, mServer.getRequestCount());
	}

	@Test
	public void unreachableServerGivesTheError() throws Exception
	{
		// The server is stopped before any request, so both calls give the error and no nonce is
		// stored.
		mServer.stop();
		ChefVerificationManager.serverVerify = true;
		assertEquals("error", outcome(verify("purchase_coins_1", "purchase_coins_1")));
		assertEquals("errorerror", outcome(nonce(ChefNonceManager.Action.GET_NONCE)));
		assertEquals(0L, ChefNonceManager.sNonce.longValue());
	}
}
