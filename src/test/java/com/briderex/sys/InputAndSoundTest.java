/*
 * Robolectric tests that send gamepad keys and joystick motion through BlitzActivity into Input,
 * and that exercise XSysAudioStreamer and the activity's mixing thread. Before each test, setUp
 * resets the engine and streamer shadows, gives every media source a 1000 ms clip and builds a
 * fully set-up activity. tearDown runs the rest of the lifecycle unless the test has already
 * destroyed the activity. Each test resets the players it opened.
 */
package com.briderex.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.velteno.fastfood.BlitzActivity;
import com.velteno.fastfood.stubs.ShadowBlitzJNILib;
import com.velteno.fastfood.stubs.ShadowXSysAudioStreamer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InputAndSoundTest
{
	private ActivityController<BlitzActivity> mController;
	private BlitzActivity mActivity;
	private final XSysAudioStreamer mStreamer = XSysAudioStreamer.getStreamer();

	@Before
	public void setUp()
	{
		ShadowBlitzJNILib.reset();
		ShadowXSysAudioStreamer.reset();
		// MediaInfo(1000, 0) gives every source a 1000 ms duration, which the completion test
		// waits past with 1100 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		mController = Robolectric.buildActivity(BlitzActivity.class).setup();
		mActivity = mController.get();
	}

	@After
	public void tearDown()
	{
		// The mixing-thread test destroys the activity itself, so teardown skips it.
		if (!mActivity.isDestroyed())
		{
			mController.pause().stop().destroy();
		}
	}

	/**
	 * Builds a one-pointer joystick MOVE event. x and y are the left stick and brake and gas are
	 * the triggers, while Z and RZ are fixed at 0.25 and -0.75, which the test reads back as the
	 * right stick.
	 */
	private static MotionEvent stickEvent(float x, float y, float brake, float gas)
	{
		MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
		properties.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.x = x;
		coords.y = y;
		coords.setAxisValue(MotionEvent.AXIS_BRAKE, brake);
		coords.setAxisValue(MotionEvent.AXIS_GAS, gas);
		coords.setAxisValue(MotionEvent.AXIS_Z, 0.25f);
		coords.setAxisValue(MotionEvent.AXIS_RZ, -0.75f);
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] { properties },
				new MotionEvent.PointerCoords[] { coords }, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_JOYSTICK, 0);
	}

	@Test
	public void gamepadButtonsTriggersAndSticksReadBackForPlayerZero()
	{
		// The A key is expected to be reported as consumed and to read back as Gamepad.vBUTTON_X
		// for player 0.
		assertTrue(mActivity.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
		assertTrue(Input.isButtonDown(0, Gamepad.vBUTTON_X));
		mActivity.onKeyUp(KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
		assertFalse(Input.isButtonDown(0, Gamepad.vBUTTON_X));

		// The test relies on a brake of 0.06 counting as L2 pressed and a gas of 0.05 leaving R2
		// up.
		mActivity.onGenericMotionEvent(stickEvent(0.5f, -0.5f, 0.06f, 0.05f));
		assertTrue(Input.isButtonDown(0, Gamepad.vBUTTON_L2));
		assertFalse(Input.isButtonDown(0, Gamepad.vBUTTON_R2));
		assertEquals(0.5f, Input.getStickValue(0, Gamepad.vLEFT_X), 0.0001f);
		assertEquals(-0.5f, Input.getStickValue(0, Gamepad.vLEFT_Y), 0.0001f);
		assertEquals(0.25f, Input.getStickValue(0, Gamepad.vRIGHT_X), 0.0001f);
		assertEquals(-0.75f, Input.getStickValue(0, Gamepad.vRIGHT_Y), 0.0001f);

		// the trigger at rest releases L2, also when a key pressed it
		mActivity.onKeyDown(KeyEvent.KEYCODE_BUTTON_L2, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_L2));
		mActivity.onGenericMotionEvent(stickEvent(0, 0, 0, 0));
		assertFalse(Input.isButtonDown(0, Gamepad.vBUTTON_L2));
	}

	@Test
	public void unmappedKeyIsHandedOnToTheActivity()
	{
		// dispatchKeyEvent sends the key down the full framework path, and idling the looper lets
		// the finish that Back triggers take effect.
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void nativePathStreamPlaysAndReportsCompletion()
	{
		MediaPlayer mp = mStreamer.getMediaPlayer("pak|Music/World04", 77L);
		assertNotNull(mp);
		mStreamer.setVolume(mp, 0.5f);
		// A count of 1 plays the clip once. After 1100 ms the 1000 ms clip has ended, the player
		// has stopped and the pointer given at creation, 77, is reported done.
		mStreamer.start(mp, 1);
		assertTrue(mStreamer.isPlaying(mp));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertFalse(mStreamer.isPlaying(mp));
		assertEquals(List.of(77L), ShadowXSysAudioStreamer.doneStreamPointers);

		// playTest is expected to report completion with pointer 0, appended after 77.
		mStreamer.playTest();
		assertEquals(List.of(77L, 0L), ShadowXSysAudioStreamer.doneStreamPointers);
		mStreamer.reset(mp);
	}

	@Test
	public void missingMusicGivesNoPlayer()
	{
		// A music path with nothing behind it yields null instead of a player.
		assertNull(mStreamer.getMediaPlayer("pak|Music/Nowhere", 5L));
	}

	@Test
	public void appPauseResumesOnlyTheStreamsThatWerePlaying()
	{
		MediaPlayer playing = mStreamer.getMediaPlayer("pak|Music/World04", 1L);
		MediaPlayer pausedByEngine = mStreamer.getMediaPlayer("pak|Music/World04", 2L);
		MediaPlayer prepared = mStreamer.getMediaPlayer("pak|Music/World04", 3L);
		mStreamer.start(playing, -1);
		mStreamer.start(pausedByEngine, -1);
		mStreamer.pause(pausedByEngine);

		// Only the stream that was playing at pause resumes. The one the engine paused stays
		// paused, and the one never started stays stopped.
		mController.pause();
		assertFalse(playing.isPlaying());
		mController.resume();
		assertTrue(playing.isPlaying());
		assertFalse(pausedByEngine.isPlaying());
		assertFalse(prepared.isPlaying());
		for (MediaPlayer mp : new MediaPlayer[] { playing, pausedByEngine, prepared })
		{
			mStreamer.reset(mp);
		}
	}

	@Test
	public void stoppedStreamPlaysAgainAfterPrepareAndLoopingFollowsEachStart()
	{
		MediaPlayer mp = mStreamer.getMediaPlayer("pak|Music/World04", 9L);
		// A count of -1 turns looping on and a count of 1 turns it off again, so looping is set on
		// every start. A stopped player needs prepare before it can start again.
		mStreamer.start(mp, -1);
		assertTrue(mp.isLooping());
		mStreamer.stop(mp);
		mStreamer.prepare(mp);
		mStreamer.start(mp, 1);
		assertTrue(mStreamer.isPlaying(mp));
		assertFalse(mp.isLooping());
		mStreamer.reset(mp);
	}

	@Test
	public void mixingThreadWritesEnginePcmUntilTheActivityCloses() throws Exception
	{
		final List<byte[]> written = new ArrayList<byte[]>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			synchronized (written)
			{
				written.add(data.clone());
			}
		});
		// Waits up to 5 s of wall time for ShadowBlitzJNILib to mix its first bytes, because the
		// mixing thread is a real thread.
		long deadline = System.currentTimeMillis() + 5000;
		while (ShadowBlitzJNILib.mixedBytes == 0 && System.currentTimeMillis() < deadline)
		{
			Thread.sleep(10);
		}
		mController.pause().stop().destroy();
		// After destroy no BlitzAudio thread may still be alive, and the mixed byte count must not
		// change over the next 100 ms.
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			assertFalse(thread instanceof com.velteno.fastfood.BlitzAudio);
		}
		long mixed = ShadowBlitzJNILib.mixedBytes;
		Thread.sleep(100);
		assertEquals(mixed, ShadowBlitzJNILib.mixedBytes);

		synchronized (written)
		{
			assertFalse(written.isEmpty());
			byte[] pcm = written.get(0);
			// Bytes 2 and 3 of the first buffer written to the track must not both be zero, so the
			// track received mixed data and not only zeros.
			assertTrue(pcm[2] != 0 || pcm[3] != 0);
		}
	}
}
