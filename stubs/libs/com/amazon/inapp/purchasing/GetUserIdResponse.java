package com.amazon.inapp.purchasing;

/**
 * Stand-in for the Amazon in-app purchasing SDK's answer to a user id request.
 */
public class GetUserIdResponse
{
	public enum GetUserIdRequestStatus
	{
		SUCCESSFUL
	}

	private final String mRequestId;
	private final String mUserId;

	GetUserIdResponse(String requestId, String userId)
	{
		mRequestId = requestId;
		mUserId = userId;
	}

	public String getRequestId()
	{
		return mRequestId;
	}

	public GetUserIdRequestStatus getUserIdRequestStatus()
	{
		return GetUserIdRequestStatus.SUCCESSFUL;
	}

	@Override
	public String toString()
	{
		return "GetUserIdResponse(" + mRequestId + ", user " + mUserId + ")";
	}
}
