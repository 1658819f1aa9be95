/*
 * Robolectric tests for how BlitzActivity and BlitzView drive the engine. The GL callbacks are
 * invoked directly on the test thread with null GL objects, and ShadowBlitzJNILib records init and
 * reinit counts, sizes, steps, touches and pause state.
 */
package com.velteno.fastfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.velteno.fastfood.stubs.ShadowBlitzJNILib;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BlitzActivityTest
{
	private ActivityController<BlitzActivity> mController;
	private BlitzView mView;

	@Before
	public void setUp()
	{
		ShadowBlitzJNILib.reset();
		BlitzActivity.processingQueue.clear();
		mController = Robolectric.buildActivity(BlitzActivity.class).setup();
		mView = mController.get().mOrderUpView;
	}

	@After
	public void tearDown()
	{
		mController.pause().stop().destroy();
	}

	@Test
	public void engineStartsStepsAfterQueuedWorkAndGetsTouches()
	{
		// An array, so the anonymous work can write into it; -1 means the work never ran.
		final int[] stepsBeforeWork = { -1 };
		mView.onSurfaceCreated(null, null);
		mView.onSurfaceChanged(null, 300, 400);
		assertEquals(1, ShadowBlitzJNILib.initCount);
		assertEquals(300, ShadowBlitzJNILib.width);
		assertEquals(400, ShadowBlitzJNILib.height);

		BlitzActivity.processingQueue.add(new ProcessingInterface()
		{
			public void process()
			{
				stepsBeforeWork[0] = ShadowBlitzJNILib.framesStepped;
			}
		});
		mView.onDrawFrame(null);
		mView.onDrawFrame(null);
		// The work saw zero steps, so it ran before the first frame's step and only once; the
		// second frame found the queue empty.
		assertEquals(0, stepsBeforeWork[0]);
		assertEquals(2, ShadowBlitzJNILib.framesStepped);
		assertTrue(BlitzActivity.processingQueue.isEmpty());

		long now = SystemClock.uptimeMillis();
		// dispatchTouchEvent reaches onTouchEvent, which forwards both events with the first
		// pointer's position.
		mView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 12, 34, 0));
		mView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 12, 34, 0));
		assertEquals("[(12, 34, down), (12, 34, up)]", ShadowBlitzJNILib.touches.toString());
	}

	@Test
	public void initUsesTheScreenAndLaterSurfacesReinit()
	{
		BlitzActivity activity = mController.get();
		int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		mView.onSurfaceCreated(null, null);
		assertEquals(screenWidth, ShadowBlitzJNILib.width);
		// The scale is the screen width divided by the 640 design width, computed once in
		// onCreate.
		assertEquals(screenWidth / 640.0f, activity.getScreenScaleX(), 0.0001f);

		// A second surface re-initialises the engine instead of starting it again.
		mView.onSurfaceCreated(null, null);
		assertEquals(1, ShadowBlitzJNILib.initCount);
		assertEquals(1, ShadowBlitzJNILib.reinitCount);
	}

	@Test
	public void pauseAndResumeReachTheEngine()
	{
		// onPause and onResume pass through to BlitzJNILib.pause and BlitzJNILib.resume.
		mController.pause();
		assertTrue(ShadowBlitzJNILib.paused);
		mController.resume();
		assertFalse(ShadowBlitzJNILib.paused);
	}
}
