package com.zalvebex.lr.library.video;

import android.os.Handler;
import android.os.Looper;

import com.zalvebex.lr.library.error.PlaybackError;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the video ad library's player controller, which is not available here. It plays
 * nothing: it records the media file and URL it is asked to play, and schedules the library's
 * TimeoutTask, which reports a stream that has not started by then to the registered listeners.
 */
public class VideoController
{
	public interface PlaybackListener
	{
		void onPlaybackError(PlaybackError error);
	}

	public static class Config
	{
		public long timeoutMillis;

		public Config(long timeoutMillis)
		{
			this.timeoutMillis = timeoutMillis;
		}
	}

	final Config config;
	Object mediaFile;
	String mediaUrl;
	volatile boolean streamStarted;

	private final List<PlaybackListener> mListeners = new ArrayList<PlaybackListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public VideoController(Config config)
	{
		this.config = config;
	}

	public void addListener(PlaybackListener listener)
	{
		mListeners.add(listener);
	}

	/**
	 * Starts playing mediaFile from mediaUrl; the stream counts as not started until
	 * onStreamStarted.
	 */
	public void play(Object mediaFile, String mediaUrl)
	{
		this.mediaFile = mediaFile;
		this.mediaUrl = mediaUrl;
		streamStarted = false;
		mHandler.postDelayed(new TimeoutTask(this), config.timeoutMillis);
	}

	public void onStreamStarted()
	{
		streamStarted = true;
	}

	void fireEventHandlers(PlaybackError error)
	{
		for (PlaybackListener listener : mListeners)
		{
			listener.onPlaybackError(error);
		}
	}
}
