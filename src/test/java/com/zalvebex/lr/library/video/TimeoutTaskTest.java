/*
 * Checks the start timeout of VideoController under Robolectric: a controller built with a 100 ms
 * timeout is given a file and a url, the main looper's clock is advanced 150 ms, and the errors
 * its listener receives are collected in mErrors.
 */
package com.zalvebex.lr.library.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalvebex.lr.library.error.PlaybackError;
import com.zalvebex.lr.library.error.PlaybackErrorCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimeoutTaskTest
{
	private final List<PlaybackError> mErrors = new ArrayList<PlaybackError>();
	private VideoController mController;

	@Before
	public void setUp()
	{
		mController = new VideoController(new VideoController.Config(100));
		mController.addListener(mErrors::add);
	}

	private static void waitPastTheTimeout()
	{
		// idleFor moves the looper's clock forward and runs what falls due, so the 100 ms timeout
		// fires without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
	}

	@Test
	public void streamThatNeverStartsReportsOneTimeout()
	{
		mController.play("ad.mp4", "http://video.example/ad.mp4");
		waitPastTheTimeout();
		// Exactly one LinearFileTimeout, whose message names the timeout, the file and the url.
		assertEquals(1, mErrors.size());
		assertEquals(PlaybackErrorCode.LinearFileTimeout, mErrors.get(0).getCode());
		String message = mErrors.get(0).getMessage();
		assertTrue(message, message.contains("timeout=100ms") && message.contains("ad.mp4") && message.contains("url=http://video.example/ad.mp4"));
	}

	@Test
	public void startedStreamReportsNothing()
	{
		mController.play("ad.mp4", "http://video.example/ad.mp4");
		// onStreamStarted before the clock passes 100 ms means no error is reported.
		mController.onStreamStarted();
		waitPastTheTimeout();
		assertTrue(mErrors.isEmpty());
	}

	@Test
	public void missingUrlOrFileReportsNothing()
	{
		// With a null url or a null file, play reports no timeout.
		mController.play("ad.mp4", null);
		mController.play(null, "http://video.example/ad.mp4");
		waitPastTheTimeout();
		assertTrue(mErrors.isEmpty());
	}
}
