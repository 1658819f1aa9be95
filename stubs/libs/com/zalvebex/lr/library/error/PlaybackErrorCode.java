package com.zalvebex.lr.library.error;

/**
 * Stand-in for the video ad library's playback error codes: only the one this game's code raises.
 */
public enum PlaybackErrorCode
{
	LinearFileTimeout
}
