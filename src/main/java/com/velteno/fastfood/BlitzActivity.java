/*
 * Hosts the game on Android: onCreate wires up the GL view, the two leaderboard lists, the audio
 * streamer, Facebook and a purchase manager chosen by installer, and each lifecycle callback then
 * forwards to those parts in a fixed order. The engine calls back through static methods that go
 * through sActivity and post their UI work with runOnUiThread, so they work from any thread. Work
 * meant for the game thread goes into processingQueue instead, and BlitzView drains it before each
 * engine step. Keys, motion events and activity results reach the input, purchase and Facebook
 * handlers before the framework sees them.
 */
package com.velteno.fastfood;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.briderex.sys.Input;
import com.briderex.sys.XSysAudioStreamer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The game's only activity. It joins the engine view, the purchase manager, Facebook, music and
 * mixed sound to the Android lifecycle, and holds the entry points the engine calls for the
 * leaderboards and the friends menus.
 */
public class BlitzActivity extends Activity
{
	/**
	 * Set in onCreate and dereferenced without a check by every static entry point below, so those
	 * are only usable after onCreate has run.
	 */
	public static BlitzActivity sActivity = null;

	/**
	 * Work handed to the game thread, which runs it before the next engine step.
	 */
	public static ConcurrentLinkedQueue<ProcessingInterface> processingQueue = new ConcurrentLinkedQueue<ProcessingInterface>();

	// the game's design size, which the screen scale is measured against
	private static final float DESIGN_WIDTH = 640.0f;
	private static final float DESIGN_HEIGHT = 960.0f;

	public BlitzView mOrderUpView;
	public BlitzPurchaseManager mPurchaseManager;
	FacebookController mFacebookController;
	ListView mLeaderboardList;
	ListView mTPLeaderboardList;

	private BlitzAudio mAudio;
	private BlitzProgressDialog mProgressDialog;
	/**
	 * Screen pixels per design pixel on each axis, fixed once in onCreate.
	 */
	private float mScreenScaleX;
	private float mScreenScaleY;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		sActivity = this;
		// The same instance is also stored in the static fields of the engine bridge and of the
		// Facebook code.
		BlitzJNILib.sActivity = this;
		FacebookController.sActivity = this;

		setContentView(R.layout.main);
		mOrderUpView = (BlitzView) findViewById(R.id.blitz_view);
		mLeaderboardList = (ListView) findViewById(R.id.leaderboard_list);
		mTPLeaderboardList = (ListView) findViewById(R.id.tp_leaderboard_list);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Example: a 1080×1920 screen gives 1080/640 = 1.6875 across and 1920/960 = 2.0 down, so
		// the two scales differ whenever the screen is not 2:3.
		mScreenScaleX = metrics.widthPixels / DESIGN_WIDTH;
		mScreenScaleY = metrics.heightPixels / DESIGN_HEIGHT;

		XSysAudioStreamer.getStreamer().setActivity(this);

		mFacebookController = new FacebookController();
		mFacebookController.onCreate(this, savedInstanceState);

		// Calling equals on the constant makes this false instead of throwing when the installer
		// name is null, as on a sideloaded install, so any installer other than that store gets
		// the IAB manager.
		if ("com.amazon.venezia".equals(getPackageManager().getInstallerPackageName(getPackageName())))
		{
			mPurchaseManager = BlitzAmazonIAPManager.getInstance();
		}
		else
		{
			mPurchaseManager = BlitzIABManager.getInstance();
		}
		// Billing is initialised before the inventory is requested, and the prices and quantities
		// the manager reports come from that inventory.
		mPurchaseManager.initializeBilling(this);
		mPurchaseManager.getInventory();

		// The mixing thread runs at top priority for the activity's whole life and is stopped in
		// onDestroy.
		mAudio = new BlitzAudio(Thread.MAX_PRIORITY);
		mAudio.start();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		mPurchaseManager.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mFacebookController.onResume();
		BlitzJNILib.resume();
		mOrderUpView.onResume();
		XSysAudioStreamer.getStreamer().resumeAll();
	}

	@Override
	protected void onPause()
	{
		// Teardown runs in the reverse order of onResume: streams first, then the GL view, the
		// engine and Facebook, with super last.
		XSysAudioStreamer.getStreamer().pauseAll();
		mOrderUpView.onPause();
		BlitzJNILib.pause();
		mFacebookController.onPause();
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		mPurchaseManager.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// Blocks until the mixing thread has exited, so no engine audio is mixed after the
		// activity is gone.
		mAudio.requestExitAndWait();
		mPurchaseManager.onDestroy();
		mFacebookController.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		mFacebookController.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The purchase manager sees each result first, and super only gets codes the manager did
		// not claim. Facebook is given every result either way.
		if (!mPurchaseManager.onActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
		mFacebookController.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Input gets each key first, and only keys it does not consume fall through to the
		// activity. This is how Back still finishes the activity.
		return Input.getInput().onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return Input.getInput().onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		return Input.getInput().onGenericMotionEvent(event) || super.onGenericMotionEvent(event);
	}

	public float getScreenScaleX()
	{
		return mScreenScaleX;
	}

	public float getScreenScaleY()
	{
		return mScreenScaleY;
	}

	public boolean isJoymoaBuild()
	{
		return getResources().getBoolean(R.bool.joymoa_build);
	}

	/**
	 * Shows the purchase progress dialog while a purchase is processed. Callers are on any thread.
	 */
	public void setProcessingRequestPurchase(final boolean processing)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// The two checks keep at most one dialog: a second true while one is showing, or a
				// false with none shown, does nothing. Both branches run on the UI thread, so
				// mProgressDialog needs no lock.
				if (processing && mProgressDialog == null)
				{
					mProgressDialog = BlitzProgressDialog.show(BlitzActivity.this, "", getString(R.string.processing_purchase));
				}
				else if (!processing && mProgressDialog != null)
				{
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
		});
	}

	// ---- Entry points the engine calls ----

	public static void showLeaderboard(final int column, final boolean friends_mode, final boolean clubs_mode)
	{
		sActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Rows are fetched from the engine on the UI thread at show time, and each call
				// replaces the previous adapter with a new one.
				sActivity.showList(sActivity.mLeaderboardList, new LeaderboardBaseAdapter(sActivity, getLeaderboardEntries(column), friends_mode, clubs_mode));
				// The listener is replaced on every show. Only a row flagged as the invite button
				// reacts, by opening the invite menu; taps on other rows are ignored.
				sActivity.mLeaderboardList.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						if (((LeaderboardEntry) parent.getItemAtPosition(position)).mInviteButton)
						{
							FacebookController.sController.CreateInviteFriendsMenu();
						}
					}
				});
			}
		});
	}

	public static void showTPLeaderboard(final int column, final boolean friends_mode, final boolean clubs_mode)
	{
		sActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Unlike the main leaderboard, this list gets no click listener.
				sActivity.showList(sActivity.mTPLeaderboardList, new TPLeaderboardBaseAdapter(sActivity, getLeaderboardEntries(column), friends_mode, clubs_mode));
			}
		});
	}

	public static void hideLeaderboard()
	{
		sActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Hiding keeps the current adapter; the next show replaces it.
				sActivity.mLeaderboardList.setVisibility(View.GONE);
			}
		});
	}

	public static void hideTPLeaderboard()
	{
		sActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				sActivity.mTPLeaderboardList.setVisibility(View.GONE);
			}
		});
	}

	public static void showPlayFriendsMenu()
	{
		sActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				FacebookController.sController.CreatePlayFriendsMenu();
			}
		});
	}

	public static void hidePlayFriendsMenu()
	{
		sActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				FacebookController.sController.DestroyPlayFriendsMenu();
			}
		});
	}

	public static void showInviteFriendsMenu()
	{
		sActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				FacebookController.sController.CreateInviteFriendsMenu();
			}
		});
	}

	public static void hideInviteFriendsMenu()
	{
		sActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				FacebookController.sController.DestroyInviteFriendsMenu();
			}
		});
	}

	// The engine's rows for a column, from row 0 until it has no more.
	private static ArrayList<LeaderboardEntry> getLeaderboardEntries(int column)
	{
		ArrayList<LeaderboardEntry> entries = new ArrayList<LeaderboardEntry>();
		Object entry;
		// The row index is the number of rows already read, so rows 0, 1, 2… are requested in turn
		// and the first null ends the list. An engine with three rows is asked for 0 to 3 and
		// answers null at 3; a null at row 0 gives an empty list.
		while ((entry = BlitzJNILib.getLeaderboardEntry(column, entries.size())) != null)
		{
			entries.add((LeaderboardEntry) entry);
		}
		return entries;
	}

	private void showList(ListView list, BaseAdapter adapter)
	{
		list.setAdapter(adapter);
		list.setVisibility(View.VISIBLE);
	}

	/**
	 * What a GetImageTask loads: the picture at mURL, shown in mView.
	 */
	public class GetImageTaskData
	{
		ImageView mView;
		String mURL;
	}

	/**
	 * Loads a picture off the UI thread and shows it when it decoded.
	 */
	public class GetImageTask extends AsyncTask<GetImageTaskData, Void, Bitmap>
	{
		private GetImageTaskData mData;

		@Override
		protected Bitmap doInBackground(GetImageTaskData... params)
		{
			// mData is kept for onPostExecute, which AsyncTask runs on the UI thread after this
			// method returns.
			mData = params[0];
			try
			{
				InputStream stream = new URL(mData.mURL).openStream();
				try
				{
					// The finally closes the stream whether decoding returns or throws.
					return BitmapFactory.decodeStream(stream);
				}
				finally
				{
					stream.close();
				}
			}
			catch (IOException e)
			{
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			// A null bitmap, from an I/O failure or from data BitmapFactory cannot decode, leaves
			// the view's current image in place.
			if (bitmap != null)
			{
				mData.mView.setImageBitmap(bitmap);
			}
		}
	}
}
