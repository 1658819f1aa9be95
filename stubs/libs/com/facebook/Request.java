/*
 * Answers Graph me and my-friends requests locally from FacebookAccount, posting each callback to
 * the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's Graph requests (see FacebookAccount). The me and my-friends
 * requests answer from the signed-in account with the fields asked, on the main thread after
 * executeAsync has returned; without an open session they answer null with an error Response.
 */
public class Request
{
	public interface GraphUserCallback
	{
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback
	{
		void onCompleted(List<GraphUser> users, Response response);
	}

	private final Session mSession;
	private final GraphUserCallback mUserCallback;
	private final GraphUserListCallback mListCallback;
	private Bundle mParameters = new Bundle();

	private Request(Session session, GraphUserCallback userCallback, GraphUserListCallback listCallback)
	{
		mSession = session;
		mUserCallback = userCallback;
		mListCallback = listCallback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback)
	{
		return new Request(session, callback, null);
	}

	public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback)
	{
		return new Request(session, null, callback);
	}

	public void setParameters(Bundle parameters)
	{
		mParameters = parameters;
	}

	/**
	 * Returns nothing and sends no HTTP request, unlike the SDK's executeAsync, which returns a
	 * RequestAsyncTask and queries the Graph API.
	 */
	public void executeAsync()
	{
		final FacebookAccount account = FacebookAccount.get();
		final boolean open = account != null && mSession != null && mSession.isOpened();
		final Response response = new Response(open ? null : "An open session is required");
		final String[] fields = mParameters.getString("fields", "id,name").split(",");

		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (mUserCallback != null)
				{
					mUserCallback.onCompleted(open ? select(account.mUser, fields) : null, response);
					return;
				}
				List<GraphUser> friends = null;
				if (open)
				{
					friends = new ArrayList<GraphUser>();
					for (Map<String, Object> friend : account.mFriends)
					{
						friends.add(select(friend, fields));
					}
				}
				mListCallback.onCompleted(friends, response);
			}
		});
	}

	private static GraphUser select(Map<String, Object> user, String[] fields)
	{
		Map<String, Object> selected = new HashMap<String, Object>();
		for (String field : fields)
		{
			if (user.containsKey(field))
			{
				selected.put(field, user.get(field));
			}
		}
		return new GraphUser(selected);
	}
}
