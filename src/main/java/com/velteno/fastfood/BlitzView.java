/*
 * Runs the engine from the GLSurfaceView render thread. The first surface creation collects device
 * facts (screen size, size class, device id, model, OS release, maker, total memory, CPU clock)
 * and starts the engine, while later creations only re-initialise it at the current screen size.
 * Each frame drains the activity's processingQueue and then steps the engine once, and touches
 * from the UI thread go straight to the engine.
 */
package com.velteno.fastfood;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import java.io.BufferedReader;
import java.io.FileReader;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's surface. The GL thread initialises the engine on the first surface, re-initialises it
 * on later ones, and on each frame runs the queued work before stepping the engine.
 */
public class BlitzView extends GLSurfaceView implements GLSurfaceView.Renderer
{
	/**
	 * Touched only on the GL thread and kept for the view's whole life, which is what sends every
	 * later surface creation to reinit.
	 */
	private boolean mEngineStarted = false;

	public BlitzView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setRenderer(this);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		if (mEngineStarted)
		{
			BlitzJNILib.reinit(BlitzActivity.sActivity, metrics.widthPixels, metrics.heightPixels);
			return;
		}
		mEngineStarted = true;

		// True for both the large and the xlarge size classes, because the masked size bits form
		// an ordered code that is compared with >=.
		boolean tablet = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		String android_id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		((ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);

		BlitzJNILib.init(BlitzActivity.sActivity, metrics.widthPixels, metrics.heightPixels, tablet, android_id,
				Build.MODEL, Build.VERSION.RELEASE, Build.MANUFACTURER, memory.totalMem, getCpuSpeed());
	}

	// Maximum clock of the first core in kHz, or 0 where the system does not tell it.
	private long getCpuSpeed()
	{
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
			try
			{
				// A missing file, an empty file (readLine returns null) or non-numeric text all
				// end in the catch and give 0.
				return Long.parseLong(reader.readLine().trim());
			}
			finally
			{
				reader.close();
			}
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		BlitzJNILib.resize(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		ProcessingInterface work;
		// Polling until null also runs work queued while draining, so all of it happens before
		// this frame's step.
		while ((work = BlitzActivity.processingQueue.poll()) != null)
		{
			work.process();
		}
		BlitzJNILib.step();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getActionMasked();
		// Only UP and CANCEL count as released. DOWN, MOVE and the extra-finger pointer actions
		// all report down, and the coordinates are those of the first pointer.
		boolean isDown = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		BlitzJNILib.touch((int) event.getX(), (int) event.getY(), event.getTouchMajor(), event.getTouchMinor(), isDown);
		// Every event is consumed, so the view keeps receiving the rest of the gesture.
		return true;
	}
}
