package com.amazon.inapp.purchasing;

/**
 * Stand-in for the Amazon in-app purchasing SDK's answer to a purchase request.
 */
public class PurchaseResponse
{
	public enum PurchaseRequestStatus
	{
		SUCCESSFUL,
		FAILED
	}

	private final String mRequestId;
	private final PurchaseRequestStatus mStatus;

	PurchaseResponse(String requestId, PurchaseRequestStatus status)
	{
		mRequestId = requestId;
		mStatus = status;
	}

	public String getRequestId()
	{
		return mRequestId;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus()
	{
		return mStatus;
	}
}
