package com.zalvebex.lr.library.dev;

import android.util.Log;

/**
 * Stand-in for the video ad library's logger, which is not available here.
 */
public class Debug
{
	private static final String TAG = "LRVideo";

	public static void w(String message)
	{
		Log.w(TAG, message);
	}
}
