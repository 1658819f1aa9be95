/*
 * Opens a session at once from the signed-in FacebookAccount and posts each state change to the
 * callback on the main thread.
 */
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Stand-in for the Facebook SDK's login session (see FacebookAccount). Opening signs in with the
 * account that was given, or fails when there is none; the status callback hears of each change
 * on the main thread after the call has returned.
 */
public class Session
{
	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest
	{
		List<String> mPermissions;
		StatusCallback mCallback;

		public OpenRequest(Activity activity)
		{
		}

		public OpenRequest setPermissions(List<String> permissions)
		{
			mPermissions = permissions;
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback)
		{
			mCallback = callback;
			return this;
		}
	}

	private static Session sActiveSession;

	private SessionState mState = SessionState.CREATED;
	private String mAccessToken;
	private StatusCallback mCallback;

	public static synchronized Session getActiveSession()
	{
		return sActiveSession;
	}

	static synchronized void setActiveSession(Session session)
	{
		sActiveSession = session;
	}

	/**
	 * Ignores the activity and allowLoginUI and always tries to open, whereas the SDK opens
	 * nothing and returns null when allowLoginUI is false and no token is cached.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback)
	{
		Session session = new Session();
		setActiveSession(session);
		session.open(callback);
		return session;
	}

	public boolean isOpened()
	{
		return mState == SessionState.OPENED;
	}

	public boolean isClosed()
	{
		return mState == SessionState.CLOSED || mState == SessionState.CLOSED_LOGIN_FAILED;
	}

	public void openForRead(OpenRequest request)
	{
		open(request.mCallback);
	}

	public void closeAndClearTokenInformation()
	{
		mAccessToken = null;
		setState(SessionState.CLOSED, null);
	}

	private void open(StatusCallback callback)
	{
		mCallback = callback;
		mState = SessionState.OPENING;
		FacebookAccount account = FacebookAccount.get();
		if (account != null)
		{
			mAccessToken = "token-" + account.mUser.get("id");
			setState(SessionState.OPENED, null);
		}
		else
		{
			setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("Log in failed: no account signed in"));
		}
	}

	private void setState(final SessionState state, final Exception exception)
	{
		mState = state;
		final StatusCallback callback = mCallback;
		if (callback != null)
		{
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				public void run()
				{
					callback.call(Session.this, state, exception);
				}
			});
		}
	}
}
