package com.facebook;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Facebook account behind the SDK's sign-in and Graph service, which cannot be
 * reached here. It is the account a test's or the start's own call signs in: the user, the
 * user's friends who have the game, and what the game posted and sent through the SDK's dialogs.
 * With no account signed in, logging in fails.
 */
public class FacebookAccount
{
	private static FacebookAccount sAccount;

	final Map<String, Object> mUser = new HashMap<String, Object>();
	final List<Map<String, Object>> mFriends = new ArrayList<Map<String, Object>>();
	public final List<Bundle> posts = new ArrayList<Bundle>();
	public final List<Bundle> appRequests = new ArrayList<Bundle>();

	public FacebookAccount(String id, String name, String email)
	{
		mUser.putAll(graphUser(id, name));
		mUser.put("email", email);
	}

	public FacebookAccount addFriend(String id, String name)
	{
		mFriends.add(graphUser(id, name));
		return this;
	}

	/** Makes account the one the SDK signs in with; null leaves none. */
	public static synchronized void signIn(FacebookAccount account)
	{
		sAccount = account;
	}

	public static synchronized FacebookAccount get()
	{
		return sAccount;
	}

	private static Map<String, Object> graphUser(String id, String name)
	{
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("id", id);
		user.put("name", name);
		user.put("picture", "https://graph.facebook.com/" + id + "/picture");
		return user;
	}
}
