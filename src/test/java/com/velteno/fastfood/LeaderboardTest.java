/*
 * Drives the leaderboard screens of BlitzActivity under Robolectric, with the engine shadow
 * supplying four leaderboard rows and the social state they read. Each test calls a static show
 * method on BlitzActivity, runs the main looper so the posted work finishes, then reads row views
 * out of the ListView by position and child id. The full list in friends, plain and clubs modes,
 * the compact list and adapters built directly are checked, including a row view reused for
 * another entry while work for the first entry is still pending.
 */
package com.velteno.fastfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velteno.fastfood.stubs.ShadowBlitzJNILib;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest
{
	/**
	 * Built fresh in each setUp and destroyed in tearDown, so no activity outlives its test.
	 */
	private ActivityController<BlitzActivity> mController;
	private BlitzActivity mActivity;

	@Before
	public void setUp()
	{
		// The shadow's state is static and Robolectric keeps it across tests, so it is cleared
		// before this test's values are set.
		ShadowBlitzJNILib.reset();
		ShadowBlitzJNILib.socialNetworkLoggedIn = true;
		ShadowBlitzJNILib.acceptingGifts = true;
		// Only f2 has a gift waiting, so row 1 shows the receive button while rows 0 and 3 do not.
		ShadowBlitzJNILib.receivedGifts.add("f2");
		List<Object> rows = new ArrayList<Object>();
		// Ranks 1 to 3 get a rank image and rank 12 shows as text; f3's score of "0" is the case
		// for the no-score text.
		rows.add(entry("me", "Me", "500", "1", true));
		rows.add(entry("f2", "Friend Two", "400", "2", false));
		rows.add(entry("f3", "Friend Three", "0", "3", false));
		rows.add(entry("f4", "Friend Four", "100", "12", false));
		// Column 0 is the one every show call here asks for; the shadow returns null for any row
		// past the fourth.
		ShadowBlitzJNILib.leaderboards.put(0, rows);
		// setup() runs the activity through create, start and resume, so it is showing before any
		// leaderboard is.
		mController = Robolectric.buildActivity(BlitzActivity.class).setup();
		mActivity = mController.get();
	}

	@After
	public void tearDown()
	{
		mController.pause().stop().destroy();
	}

	/**
	 * The rank is not among the constructor's arguments here, so it is written to mRank
	 * afterwards.
	 */
	private static LeaderboardEntry entry(String id, String name, String score, String rank, boolean isPlayer)
	{
		LeaderboardEntry entry = new LeaderboardEntry(id, name, "", "", score, "A", isPlayer);
		entry.mRank = rank;
		return entry;
	}

	/**
	 * Runs everything queued on the main looper; without it, work posted by a show or hide call
	 * would not have run when the views are read.
	 */
	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ListView show(boolean friends_mode, boolean clubs_mode)
	{
		BlitzActivity.showLeaderboard(0, friends_mode, clubs_mode);
		idle();
		return (ListView) mActivity.findViewById(R.id.leaderboard_list);
	}

	/**
	 * Rows are read by child index, which equals the entry position only while all rows fit on
	 * screen and the list has not scrolled.
	 */
	private static String text(ListView list, int row, int id)
	{
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	private static int visibility(ListView list, int row, int id)
	{
		return list.getChildAt(row).findViewById(id).getVisibility();
	}

	/**
	 * Gives the resource id the gift drawable was made from, through Robolectric's drawable
	 * shadow, so it can be compared with R.drawable ids.
	 */
	private static int giftImage(ListView list, int row)
	{
		ImageView gift = (ImageView) list.getChildAt(row).findViewById(R.id.gift_button);
		return shadowOf(gift.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void friendsLeaderboardShowsRanksScoresGiftsAndTheInviteRow()
	{
		ListView list = show(true, false);
		assertEquals(View.VISIBLE, list.getVisibility());
		// Four entries plus the invite row at the end.
		assertEquals(5, list.getChildCount());
		assertEquals("Me", text(list, 0, R.id.entry_name));
		// Ranks 1, 2 and 3 show an image, with the rank text kept in layout but invisible.
		for (int row = 0; row < 3; row++)
		{
			assertEquals(View.VISIBLE, visibility(list, row, R.id.rank_image));
			assertEquals(View.INVISIBLE, visibility(list, row, R.id.entry_rank));
		}
		// Rank 12 has no image, so the text shows and the image is gone entirely.
		assertEquals("12", text(list, 3, R.id.entry_rank));
		assertEquals(View.VISIBLE, visibility(list, 3, R.id.entry_rank));
		assertEquals(View.GONE, visibility(list, 3, R.id.rank_image));

		// In friends mode a score of "0" shows the no-score string and the chef photo is gone.
		assertEquals(mActivity.getString(R.string.no_score), text(list, 2, R.id.entry_score));
		assertEquals(View.GONE, visibility(list, 2, R.id.chef_photo_parent));
		assertEquals("400", text(list, 1, R.id.entry_score));

		// The player's row shows gift-on while gifts are accepted; f2, which sent a gift, shows
		// receive; f4, which did not, shows send.
		assertEquals(R.drawable.ui_leaderboard_button_gift_on, giftImage(list, 0));
		assertEquals(R.drawable.receive_gift_button, giftImage(list, 1));
		assertEquals(R.drawable.send_gift_button, giftImage(list, 3));

		assertEquals(mActivity.getString(R.string.invite_friends), text(list, 4, R.id.entry_name));
		// Clicking the invite row opens the friends list.
		list.performItemClick(list.getChildAt(4), 4, 4);
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.friends_list).getVisibility());

		BlitzActivity.hideLeaderboard();
		idle();
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void plainModeHasNoInviteRowAndHidesGifts()
	{
		// With gifts not accepted and neither mode on, there is no invite row and the gift button
		// is gone; the same zero score shows as "0", not the no-score text.
		ShadowBlitzJNILib.acceptingGifts = false;
		ListView list = show(false, false);
		assertEquals(4, list.getChildCount());
		assertEquals(View.GONE, visibility(list, 0, R.id.gift_button));
		assertEquals("0", text(list, 2, R.id.entry_score));
	}

	@Test
	public void rankThatIsNotANumberShowsAsTextAndGiftsOffWhenNotAccepting()
	{
		ShadowBlitzJNILib.acceptingGifts = false;
		((LeaderboardEntry) ShadowBlitzJNILib.leaderboards.get(0).get(0)).mRank = "-";
		// The player's rank was changed to "-", which shows as text with the image gone; with
		// gifts not accepted the player's row shows gift-off.
		ListView list = show(true, false);
		assertEquals("-", text(list, 0, R.id.entry_rank));
		assertEquals(View.VISIBLE, visibility(list, 0, R.id.entry_rank));
		assertEquals(View.GONE, visibility(list, 0, R.id.rank_image));
		assertEquals(R.drawable.ui_leaderboard_button_gift_off, giftImage(list, 0));
	}

	@Test
	public void clubsModeMarksThePlayersClub()
	{
		// Only the player's row shows the your-club mark; the other rows keep it invisible, not
		// gone.
		ListView list = show(false, true);
		assertEquals(View.VISIBLE, visibility(list, 0, R.id.your_club));
		assertEquals(View.INVISIBLE, visibility(list, 1, R.id.your_club));
	}

	@Test
	public void compactLeaderboardShowsNamesScoresAndRanks()
	{
		// The compact list has no invite row, so four entries give four children.
		BlitzActivity.showTPLeaderboard(0, false, false);
		idle();
		ListView list = (ListView) mActivity.findViewById(R.id.tp_leaderboard_list);
		assertEquals(4, list.getChildCount());
		assertEquals("Friend Four", text(list, 3, R.id.tp_entry_name));
		assertEquals("100", text(list, 3, R.id.tp_entry_score));
		assertEquals("12", text(list, 3, R.id.tp_entry_rank));

		BlitzActivity.hideTPLeaderboard();
		idle();
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void eachAdapterKeepsItsOwnEntries()
	{
		// A second adapter of each kind is built over an empty list after the first; the first
		// ones must still count one entry each, so no adapter sees entries given to a later
		// instance.
		ArrayList<LeaderboardEntry> one = new ArrayList<LeaderboardEntry>();
		one.add(entry("a", "A", "10", "1", false));
		ArrayList<FacebookController.Friend> friends = new ArrayList<FacebookController.Friend>();
		// Friend is an inner class, so it is built through the activity's FacebookController.
		friends.add(mActivity.mFacebookController.new Friend());
		LeaderboardBaseAdapter full = new LeaderboardBaseAdapter(mActivity, one, false, false);
		TPLeaderboardBaseAdapter compact = new TPLeaderboardBaseAdapter(mActivity, one, false, false);
		FriendListBaseAdapter invite = new FriendListBaseAdapter(mActivity, friends, false);
		new LeaderboardBaseAdapter(mActivity, new ArrayList<LeaderboardEntry>(), false, true);
		new TPLeaderboardBaseAdapter(mActivity, new ArrayList<LeaderboardEntry>(), false, true);
		new FriendListBaseAdapter(mActivity, new ArrayList<FacebookController.Friend>(), true);
		assertEquals(1, full.getCount());
		assertEquals(1, compact.getCount());
		assertEquals(1, invite.getCount());
	}

	@Test
	public void reusedRowDropsThePreviousEntrysChefImage() throws Exception
	{
		ArrayList<LeaderboardEntry> entries = new ArrayList<LeaderboardEntry>();
		// Entry a is given a file URI of the app icon as its third argument; b, made by entry(),
		// gets an empty string there.
		entries.add(new LeaderboardEntry("a", "A", new File("src/main/res/drawable/icon.png").toURI().toString(), "", "10", "A", false));
		entries.add(entry("b", "B", "20", "5", false));
		LeaderboardBaseAdapter adapter = new LeaderboardBaseAdapter(mActivity, entries, false, false);
		// The row made for a is passed back as convertView for position 1, and assertSame proves
		// the adapter rebinds it rather than inflating another.
		View row = adapter.getView(0, null, mActivity.mLeaderboardList);
		assertSame(row, adapter.getView(1, row, mActivity.mLeaderboardList));
		// tasks run one at a time, so both loads are done once this one has run
		new AsyncTask<Void, Void, Void>()
		{
			// An empty task; waiting on get() for it is what the test needs.
			protected Void doInBackground(Void... params)
			{
				return null;
			}
		}.execute().get();
		// Lets posted results reach the main thread; the chef photo must then be empty, so a's
		// image was not set on the row now showing b.
		idle();
		assertNull(((ImageView) row.findViewById(R.id.chef_photo)).getDrawable());
	}
}
