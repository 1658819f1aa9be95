package com.velteno.fastfood;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.velteno.fastfood.stubs.ShadowBlitzJNILib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game with Robolectric as its Android host and the engine stand-in in place of
 * libBlitz_FB (README: the start command). No GL thread runs here, so it plays the GL thread's
 * part for a few frames, touches the screen once, then pauses and closes the game and prints
 * what the engine received.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart
{
	private static final int FRAMES = 5;

	@Test
	public void start()
	{
		ActivityController<BlitzActivity> controller = Robolectric.buildActivity(BlitzActivity.class).setup();
		BlitzView view = controller.get().mOrderUpView;

		view.onSurfaceCreated(null, null);
		view.onSurfaceChanged(null, ShadowBlitzJNILib.width, ShadowBlitzJNILib.height);
		for (int i = 0; i < FRAMES; i++)
		{
			view.onDrawFrame(null);
		}
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 120, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 120, 300, 0));
		shadowOf(Looper.getMainLooper()).idle();

		controller.pause().stop().destroy();

		System.out.println("engine init: " + ShadowBlitzJNILib.width + " x " + ShadowBlitzJNILib.height
				+ (ShadowBlitzJNILib.tablet ? ", tablet" : ", phone")
				+ ", model " + ShadowBlitzJNILib.deviceModel + ", Android " + ShadowBlitzJNILib.deviceBaseOs
				+ ", maker " + ShadowBlitzJNILib.manufacturer + ", id " + ShadowBlitzJNILib.androidId
				+ ", memory " + ShadowBlitzJNILib.deviceMemSize + ", cpu " + ShadowBlitzJNILib.deviceCpuSpeed);
		System.out.println("frames stepped: " + ShadowBlitzJNILib.framesStepped);
		System.out.println("touches: " + ShadowBlitzJNILib.touches);
		System.out.println("engine paused: " + ShadowBlitzJNILib.paused + ", mixed sound bytes: " + ShadowBlitzJNILib.mixedBytes);
	}
}
