/*
 * Robolectric tests for the Facebook calls the engine makes, run against a FacebookAccount with
 * three friends that is signed in before the activity is built. They cover login, user and friend
 * data, the play and invite menus shown through BlitzActivity, wall posts, invites, logout,
 * lookups, failure and cancelling. Requests complete when the main looper is idled, so each test
 * idles before checking a result. tearDown signs out so the account does not carry into the next
 * test.
 */
package com.velteno.fastfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.facebook.FacebookAccount;
import com.facebook.Session;
import com.velteno.fastfood.stubs.ShadowBlitzJNILib;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest
{
	private ActivityController<BlitzActivity> mController;
	private FacebookAccount mAccount;

	@Before
	public void setUp()
	{
		ShadowBlitzJNILib.reset();
		// The invite message is expected to be this text returned by the engine.
		ShadowBlitzJNILib.inviteBribeText = "Play with me for 5 free stars!";
		mAccount = new FacebookAccount("100", "Player One", "one@example.com")
				.addFriend("201", "Friend Z").addFriend("202", "friend b").addFriend("203", "Friend A");
		FacebookAccount.signIn(mAccount);
		mController = Robolectric.buildActivity(BlitzActivity.class).setup();
	}

	@After
	public void tearDown()
	{
		mController.pause().stop().destroy();
		FacebookAccount.signIn(null);
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void login()
	{
		FacebookController.facebookLogin();
		idle();
	}

	// a real tap on a row of the friends list
	private void tapFriend(int row)
	{
		ListView list = (ListView) mController.get().findViewById(R.id.friends_list);
		View child = list.getChildAt(row);
		// Taps the centre of the row's view; the 200 ms idle after the up event lets the list's
		// posted click handling run.
		float x = child.getLeft() + child.getWidth() / 2f;
		float y = child.getTop() + child.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	@Test
	public void loginLoadsUserAndFriendsAndThePlayMenuPicksAFriend()
	{
		login();
		assertFalse(FacebookController.facebookInProgress());
		assertTrue(FacebookController.facebookLastResultSucceeded());
		assertTrue(FacebookController.facebookIsSessionValid());
		assertEquals("Player One", FacebookController.facebookGetUserName());
		assertEquals("one@example.com", FacebookController.facebookGetUserEmail());
		assertEquals(3, FacebookController.facebookGetNumAppFriends());
		// name order is case-sensitive
		assertEquals("203", FacebookController.facebookGetAppFriendId(0));
		assertEquals("201", FacebookController.facebookGetAppFriendId(1));
		assertEquals("202", FacebookController.facebookGetAppFriendId(2));

		BlitzActivity.showPlayFriendsMenu();
		idle();
		ListView list = (ListView) mController.get().findViewById(R.id.friends_list);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(3, list.getChildCount());
		// Row 1 is Friend Z, so the play friend becomes 201 and the engine is told to select the
		// play friend button.
		tapFriend(1);
		assertEquals("201", FacebookController.facebookGetPlayFriendID());
		assertEquals("play_friend_button", ShadowBlitzJNILib.selectedMenuElements.get(0));
		BlitzActivity.hidePlayFriendsMenu();
		idle();
		assertEquals(View.GONE, list.getVisibility());

		FacebookController.facebookPostToWall("New high score", "https://images.example/score.png");
		assertEquals("New high score", mAccount.posts.get(0).getString("name"));
		// The post starts a share screen for result, and an OK answer fed back through
		// onActivityResult logs success.
		Intent share = shadowOf(mController.get()).getNextStartedActivityForResult().intent;
		shadowOf(mController.get()).receiveResult(share, Activity.RESULT_OK, new Intent());
		assertEquals("Success!", ShadowLog.getLogsForTag("HelloFacebook").get(0).msg);

		// The invite carries the friend's id as recipient and the engine's text as message.
		FacebookController.facebookInviteFriend("202");
		assertEquals("202", mAccount.appRequests.get(0).getString("to"));
		assertEquals("Play with me for 5 free stars!", mAccount.appRequests.get(0).getString("message"));

		FacebookController.facebookLogout();
		idle();
		assertFalse(FacebookController.facebookIsSessionValid());
		assertTrue(Session.getActiveSession().isClosed());
	}

	@Test
	public void friendsAreFoundByIdHashedIdAndName()
	{
		login();
		// Lookups accept either the raw id or its BlitzJNILib.getCRC hash, and a name lookup uses
		// the name as stored, here "friend b".
		String hashedId = BlitzJNILib.getCRC("203");
		assertEquals("Friend A", FacebookController.facebookGetFriendName("203"));
		assertEquals("Friend A", FacebookController.facebookGetFriendName(hashedId));
		assertEquals("202", FacebookController.facebookGetFriendWithName("friend b"));
		assertTrue(FacebookController.facebookIsFriendAppUser("201"));

		// Unknown ids and names give an empty string or false, and an invite to an unknown id
		// sends nothing.
		assertEquals("", FacebookController.facebookGetFriendName("999"));
		assertEquals("", FacebookController.facebookGetFriendWithName("Nobody"));
		assertFalse(FacebookController.facebookIsFriendAppUser("999"));
		assertEquals("", FacebookController.facebookGetFriendImage("999"));
		FacebookController.facebookInviteFriend("999");
		assertTrue(mAccount.appRequests.isEmpty());
	}

	@Test
	public void withNoAccountLoginAndUserInfoFail()
	{
		// Signing out before login makes the login fail and leaves the active session closed.
		FacebookAccount.signIn(null);
		login();
		assertFalse(FacebookController.facebookIsSessionValid());
		assertTrue(Session.getActiveSession().isClosed());

		FacebookController.facebookRequestUserInfo();
		// The request reports in progress until the looper runs, then ends as failed because no
		// account is signed in.
		assertTrue(FacebookController.facebookInProgress());
		idle();
		assertFalse(FacebookController.facebookInProgress());
		assertFalse(FacebookController.facebookLastResultSucceeded());
	}

	@Test
	public void cancelMarksIdleAndSucceeded()
	{
		login();
		FacebookController.facebookRequestUserFriends();
		// Cancelling straight away clears the in-progress flag and counts as success; the idle
		// then drains the cancelled request.
		FacebookController.facebookCancelRequests();
		assertFalse(FacebookController.facebookInProgress());
		assertTrue(FacebookController.facebookLastResultSucceeded());
		idle();
	}

	@Test
	public void tapInTheInviteMenuPlaysAnAppUser()
	{
		login();
		BlitzActivity.showInviteFriendsMenu();
		idle();
		// Row 0 is Friend A, an app user, so tapping it in the invite menu sets the play friend
		// and sends no invite.
		tapFriend(0);
		assertEquals("203", FacebookController.facebookGetPlayFriendID());
		assertTrue(mAccount.appRequests.isEmpty());
	}

	@Test
	public void friendsRefreshReachesTheVisibleMenu()
	{
		login();
		BlitzActivity.showInviteFriendsMenu();
		idle();
		// With Friend B added the order becomes A, B, Z, b, so the visible list grows to four rows
		// and row 1 is 204.
		mAccount.addFriend("204", "Friend B");
		FacebookController.facebookRequestUserFriends();
		idle();
		ListView list = (ListView) mController.get().findViewById(R.id.friends_list);
		assertEquals(4, list.getChildCount());
		tapFriend(1);
		assertEquals("204", FacebookController.facebookGetPlayFriendID());
	}
}
