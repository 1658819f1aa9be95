package com.velteno.fastfood.stubs;

import android.media.MediaPlayer;

import com.briderex.sys.XSysAudioStreamer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native side of the music streamer in libBlitz_FB: a Robolectric shadow of
 * XSysAudioStreamer's native doneHandler, registered in robolectric.properties. It records each
 * player and stream pointer that the streamer reports as done.
 */
@Implements(XSysAudioStreamer.class)
public class ShadowXSysAudioStreamer
{
	public static final List<MediaPlayer> donePlayers = new ArrayList<MediaPlayer>();
	public static final List<Long> doneStreamPointers = new ArrayList<Long>();

	/** Forgets all state; Robolectric does not reset an app's shadow between tests. */
	public static void reset()
	{
		donePlayers.clear();
		doneStreamPointers.clear();
	}

	@Implementation
	protected static void doneHandler(MediaPlayer mp, long streamPointer)
	{
		donePlayers.add(mp);
		doneStreamPointers.add(streamPointer);
	}
}
