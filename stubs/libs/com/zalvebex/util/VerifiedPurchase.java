package com.zalvebex.util;

/**
 * Stand-in for the analytics/ads SDK's purchase record, which is not available here: the facts of
 * one verified in-app purchase, as the game hands them to FuseAPI.
 */
public class VerifiedPurchase
{
	public final String purchaseState;
	public final String purchaseToken;
	public final String productId;
	public final String orderId;
	public final long purchaseTime;
	public final String developerPayload;

	public VerifiedPurchase(String purchaseState, String purchaseToken, String productId, String orderId, long purchaseTime, String developerPayload)
	{
		this.purchaseState = purchaseState;
		this.purchaseToken = purchaseToken;
		this.productId = productId;
		this.orderId = orderId;
		this.purchaseTime = purchaseTime;
		this.developerPayload = developerPayload;
	}
}
