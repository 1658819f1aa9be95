package com.facebook;

/**
 * Stand-in for the Facebook SDK's Graph response: here, what went wrong, or nothing.
 */
public class Response
{
	private final String mError;

	Response(String error)
	{
		mError = error;
	}

	@Override
	public String toString()
	{
		return mError == null ? "Response: ok" : "Response: error: " + mError;
	}
}
