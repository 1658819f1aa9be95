/*
 * Creates MediaPlayer objects for asset names supplied by native code and tracks them in a list.
 * Each player is mapped to a native stream pointer so that its completion can be reported back
 * through doneHandler. setActivity must run before getMediaPlayer or playTest, because both read
 * resources and assets through the activity. Callers then drive each player with start, pause,
 * stop and prepare, and finish with reset, which releases it and drops it from all three
 * collections. pauseAll pauses every tracked player that is playing, and resumeAll restarts that
 * same set; most methods synchronize on the instance.
 */
package com.briderex.sys;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.velteno.fastfood.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class XSysAudioStreamer implements MediaPlayer.OnCompletionListener {

	private static final int MAIN_EXPANSION_VERSION = 0;
	private static final int PATCH_EXPANSION_VERSION = 1;

	private Activity mActivity;
	private static XSysAudioStreamer sStreamer = new XSysAudioStreamer();
	private List<MediaPlayer> mMediaPlayers;
	/**
	 * Keyed by player instance, so onCompletion can find the native pointer to pass back.
	 */
	private Map<MediaPlayer, Long> mStreamPointers;
	/**
	 * Holds only the players pauseAll paused, so resumeAll leaves players the caller paused or
	 * stopped itself untouched.
	 */
	private List<MediaPlayer> mPausedPlayers = new ArrayList<MediaPlayer>();

	private XSysAudioStreamer() {
		mMediaPlayers = new ArrayList<MediaPlayer>();
		mStreamPointers = new HashMap<MediaPlayer, Long>();
	}

	public static XSysAudioStreamer getStreamer() {
		return sStreamer;
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
		System.out.println("setActivity set");
	}
	
	/**
	 * Implemented in native code; it receives the player and the pointer stored for it.
	 */
	public static native void doneHandler(MediaPlayer mp, long streamPointer);

	@Override
	public synchronized void onCompletion(MediaPlayer mp) {
		System.out.println("Stream onCompletion");
		// A player with no stored pointer only logs a warning instead of calling native code.
		Long streamPointer = mStreamPointers.get(mp);
		if (streamPointer != null) {
			System.out.println("calling doneHandler");
			doneHandler(mp, streamPointer);
			System.out.println("back from doneHandler");
		} else {
			System.out.println("WARNING, streamPointer is null for object "+mp);
		}
	}

	public synchronized MediaPlayer getMediaPlayer(String nativePath, long streamPointer) {
		MediaPlayer mediaPlayer = null;
		try {

			Properties prop = new Properties();
			// The text after the first '|' is the asset name, and without a '|' the whole string
			// is used; for example, "snd|Music/Track1" becomes "music/track1.ogg".
			int index = nativePath.indexOf("|");
			
			if(index < 0)
			{
				index =0;
			}
			else
			{
				index++;
			}

			String path = nativePath.substring(index, nativePath.length());
			
			// Lowercased and suffixed before opening, so asset file names must be lowercase .ogg
			// files.
			path = path.toLowerCase();
			path = path+".ogg";

			mediaPlayer = new MediaPlayer();

			
			// An IOException while loading this raw resource also reaches the catch, so the method
			// returns null.
			InputStream raw = mActivity.getResources().openRawResource(R.raw.orderupftw);
			prop.load(raw);
			raw.close();

			// openFd throws an IOException for a missing asset, which is handled by the catch
			// below.
			AssetFileDescriptor afd = mActivity.getAssets().openFd(path);
			if (afd == null) {
				System.out.println("File not found: " + path);
				mediaPlayer = null;
			} else {
				mediaPlayer.setDataSource(afd.getFileDescriptor(), afd
						.getStartOffset(), afd.getLength());
				afd.close();
				mediaPlayer.setOnCompletionListener(this);
				// Prepared synchronously, so the returned player can be started straight away.
				mediaPlayer.prepare();
				// remember mediaPlayer for later
				mMediaPlayers.add(mediaPlayer);
				// The player is registered only after prepare succeeds, so a failure leaves
				// nothing tracked.
				mStreamPointers.put(mediaPlayer, streamPointer);
			}

		} catch (IOException e) {
			System.out.println("getMediaPlayer exception "+e);
			e.printStackTrace();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		return mediaPlayer;
	}

	/**
	 * Plays a fixed asset at once and calls doneHandler immediately with pointer 0, not on
	 * completion.
	 */
	public void playTest() {
		System.out.println("This is an audio test");
		MediaPlayer mp = new MediaPlayer();
		try {
			AssetFileDescriptor afd = mActivity.getAssets().openFd(
					"World04.ogg");
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			afd.close();
			mp.prepare();
			mp.start();
			mMediaPlayers.add(mp);
			doneHandler(mp,0);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A released player cannot be reused; removing it everywhere keeps pauseAll, resumeAll and
	 * onCompletion from touching it.
	 */
	public synchronized void reset(MediaPlayer mp) {
		mp.release();
		mMediaPlayers.remove(mp);
		mStreamPointers.remove(mp);
		mPausedPlayers.remove(mp);
	}

	public synchronized void start(MediaPlayer mp, int iNumOfTimes) {
		try {
			// A negative count loops forever, and any count of zero or more plays once; an
			// IllegalStateException is only printed.
			mp.setLooping(iNumOfTimes < 0);
			mp.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public synchronized void setVolume(MediaPlayer mp, float fVolume) {
		mp.setVolume(fVolume, fVolume);
	}

	public synchronized void stop(MediaPlayer mp) {
		try {
			mp.stop();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public synchronized boolean isPlaying(MediaPlayer mp) {
		return mp.isPlaying();
	}

	public synchronized void pause(MediaPlayer mp) {
		try {
			mp.pause();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public synchronized void prepare(MediaPlayer mp) {
		try {
			mp.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public synchronized void pauseAll() {
		// Only playing players can be paused; they are the ones resumeAll starts again.
		mPausedPlayers.clear();
		for (MediaPlayer mp : mMediaPlayers) {
			if (mp.isPlaying()) {
				mp.pause();
				mPausedPlayers.add(mp);
			}
		}
	}

	public synchronized void resumeAll() {
		for (MediaPlayer mp : mPausedPlayers) {
			mp.start();
		}
		// Cleared so that a second resumeAll call starts nothing.
		mPausedPlayers.clear();
	}
}
