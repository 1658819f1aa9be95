package com.velteno.fastfood.stubs;

import android.app.Activity;

import com.velteno.fastfood.BlitzJNILib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

/**
 * Stand-in for the native game engine libBlitz_FB, which cannot run here. A Robolectric shadow of
 * BlitzJNILib, registered in robolectric.properties: it skips System.loadLibrary and keeps the
 * engine state that the Java side sets and reads, so that runs and tests can set and read it too.
 * It renders nothing and has no game rules of its own.
 */
@Implements(BlitzJNILib.class)
public class ShadowBlitzJNILib
{
	public static final int MIX_RATE = 22050;
	public static final int TONE_HZ = 440;

	/** One touch as the view handed it on. */
	public static class Touch
	{
		public final int x;
		public final int y;
		public final boolean down;

		Touch(int x, int y, boolean down)
		{
			this.x = x;
			this.y = y;
			this.down = down;
		}

		@Override
		public String toString()
		{
			return "(" + x + ", " + y + (down ? ", down)" : ", up)");
		}
	}

	// what init was given
	public static int initCount;
	public static int reinitCount;
	public static int width;
	public static int height;
	public static boolean tablet;
	public static String androidId;
	public static String deviceModel;
	public static String deviceBaseOs;
	public static String manufacturer;
	public static long deviceMemSize;
	public static long deviceCpuSpeed;

	public static int framesStepped;
	public static boolean paused;
	public static final List<Touch> touches = new ArrayList<Touch>();
	public static long mixedBytes;

	// the player's purse and unlocks
	public static int hats;
	public static int coins;
	public static boolean adsDisabled;
	public static boolean monkeyUnlocked;

	// social state the leaderboards and Facebook read
	public static boolean socialNetworkLoggedIn;
	public static boolean acceptingGifts;
	public static final Set<String> receivedGifts = new HashSet<String>();
	public static String inviteBribeText = "";
	public static final Map<Integer, List<Object>> leaderboards = new HashMap<Integer, List<Object>>();

	// menu elements that exist on the current screen, and those selected, in order
	public static final Set<String> menuElements = new HashSet<String>();
	public static final List<String> selectedMenuElements = new ArrayList<String>();

	private static double sTonePhase;

	/** Forgets all state; Robolectric does not reset an app's shadow between tests. */
	public static void reset()
	{
		initCount = reinitCount = width = height = 0;
		tablet = false;
		androidId = deviceModel = deviceBaseOs = manufacturer = null;
		deviceMemSize = deviceCpuSpeed = 0;
		framesStepped = 0;
		paused = false;
		touches.clear();
		mixedBytes = 0;
		hats = coins = 0;
		adsDisabled = monkeyUnlocked = false;
		socialNetworkLoggedIn = acceptingGifts = false;
		receivedGifts.clear();
		inviteBribeText = "";
		leaderboards.clear();
		menuElements.clear();
		selectedMenuElements.clear();
		sTonePhase = 0;
	}

	@Implementation
	protected static void __staticInitializer__()
	{
	}

	@Implementation
	protected static void init(Activity activity, int width, int height, boolean tablet, String android_id, String device_model, String device_base_os, String manufacturer, long devicememsize, long devicecpuspeed)
	{
		initCount++;
		ShadowBlitzJNILib.width = width;
		ShadowBlitzJNILib.height = height;
		ShadowBlitzJNILib.tablet = tablet;
		androidId = android_id;
		deviceModel = device_model;
		deviceBaseOs = device_base_os;
		ShadowBlitzJNILib.manufacturer = manufacturer;
		deviceMemSize = devicememsize;
		deviceCpuSpeed = devicecpuspeed;
	}

	@Implementation
	protected static void reinit(Activity activity, int width, int height)
	{
		reinitCount++;
		ShadowBlitzJNILib.width = width;
		ShadowBlitzJNILib.height = height;
	}

	@Implementation
	protected static void resize(int width, int height)
	{
		ShadowBlitzJNILib.width = width;
		ShadowBlitzJNILib.height = height;
	}

	@Implementation
	protected static void step()
	{
		framesStepped++;
	}

	/**
	 * Fills the buffer with 16-bit mono PCM of a sine tone, and takes as long as the buffer plays,
	 * as a device's audio output would.
	 */
	@Implementation
	protected static void mix(byte[] buffer, int size)
	{
		for (int i = 0; i + 1 < size; i += 2)
		{
			short sample = (short) (Math.sin(sTonePhase) * 8000);
			buffer[i] = (byte) sample;
			buffer[i + 1] = (byte) (sample >> 8);
			sTonePhase += 2 * Math.PI * TONE_HZ / MIX_RATE;
		}
		mixedBytes += size;
		try
		{
			Thread.sleep(Math.max(1, size * 1000L / (2 * MIX_RATE)));
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	@Implementation
	protected static void pause()
	{
		paused = true;
	}

	@Implementation
	protected static void resume()
	{
		paused = false;
	}

	@Implementation
	protected static void touch(int x, int y, float majorTouch, float minorTouch, boolean isDown)
	{
		touches.add(new Touch(x, y, isDown));
	}

	@Implementation
	protected static int getNumHats()
	{
		return hats;
	}

	@Implementation
	protected static void addHats(int num_hats)
	{
		hats += num_hats;
	}

	@Implementation
	protected static boolean purchaseCoins(int num_coins)
	{
		coins += num_coins;
		return true;
	}

	@Implementation
	protected static void disableAds()
	{
		adsDisabled = true;
	}

	@Implementation
	protected static void unlockMonkey()
	{
		monkeyUnlocked = true;
	}

	@Implementation
	protected static String getCRC(String filename)
	{
		CRC32 crc = new CRC32();
		crc.update(filename.getBytes());
		return Long.toString(crc.getValue());
	}

	@Implementation
	protected static boolean didReceiveGift(String id)
	{
		return receivedGifts.contains(id);
	}

	@Implementation
	protected static boolean isSocialNetworkLoggedIn()
	{
		return socialNetworkLoggedIn;
	}

	@Implementation
	protected static boolean isAcceptingGifts()
	{
		return acceptingGifts;
	}

	@Implementation
	protected static String getInviteBribeText()
	{
		return inviteBribeText;
	}

	@Implementation
	protected static Object getLeaderboardEntry(int column, int row)
	{
		List<Object> rows = leaderboards.get(column);
		return rows != null && row < rows.size() ? rows.get(row) : null;
	}

	@Implementation
	protected static boolean menuElementExists(String menu_element)
	{
		return menuElements.contains(menu_element);
	}

	@Implementation
	protected static void selectMenuElement(String menu_element)
	{
		selectedMenuElements.add(menu_element);
	}
}
