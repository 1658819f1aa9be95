package com.zalvebex.lr.library.error;

/**
 * Stand-in for the video ad library's playback error: a code and a message.
 */
public class PlaybackError
{
	private final PlaybackErrorCode mCode;
	private final String mMessage;

	public PlaybackError(PlaybackErrorCode code, String message)
	{
		mCode = code;
		mMessage = message;
	}

	public PlaybackErrorCode getCode()
	{
		return mCode;
	}

	public String getMessage()
	{
		return mMessage;
	}

	@Override
	public String toString()
	{
		return mCode + ": " + mMessage;
	}
}
