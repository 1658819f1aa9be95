package com.velteno.fastfood.util;

/**
 * Part of the stand-in for the Google Play billing service (see PlayStore): the outcome of a call.
 */
public class IabResult
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message)
	{
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess()
	{
		return mResponse == BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	@Override
	public String toString()
	{
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
