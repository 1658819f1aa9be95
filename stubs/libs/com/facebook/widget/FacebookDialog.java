/*
 * Records a share on the signed-in account, then starts an ACTION_SHARE screen for a result.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookAccount;

/**
 * Stand-in for the Facebook SDK's share dialog. Presenting records the post on the signed-in
 * account and starts the share screen for a result, which UiLifecycleHelper hands back.
 */
public class FacebookDialog
{
	public static final String ACTION_SHARE = "com.facebook.widget.action.SHARE";
	public static final int REQUEST_CODE = 0xFACE;

	public interface Callback
	{
		void onComplete(PendingCall pendingCall, Bundle data);

		void onError(PendingCall pendingCall, Exception error, Bundle data);
	}

	public static class PendingCall
	{
		private final int mRequestCode;

		PendingCall(int requestCode)
		{
			mRequestCode = requestCode;
		}

		public int getRequestCode()
		{
			return mRequestCode;
		}
	}

	public static class ShareDialogBuilder
	{
		private final Activity mActivity;
		private final Bundle mShare = new Bundle();

		public ShareDialogBuilder(Activity activity)
		{
			mActivity = activity;
		}

		public ShareDialogBuilder setName(String name)
		{
			mShare.putString("name", name);
			return this;
		}

		public ShareDialogBuilder setPicture(String picture)
		{
			mShare.putString("picture", picture);
			return this;
		}

		public FacebookDialog build()
		{
			return new FacebookDialog(mActivity, mShare);
		}
	}

	private final Activity mActivity;
	private final Bundle mShare;

	private FacebookDialog(Activity activity, Bundle share)
	{
		mActivity = activity;
		mShare = share;
	}

	public PendingCall present()
	{
		FacebookAccount account = FacebookAccount.get();
		if (account != null)
		{
			// Recorded before any result comes back, so a cancelled share still appears in posts.
			account.posts.add(mShare);
		}
		PendingCall call = new PendingCall(REQUEST_CODE);
		mActivity.startActivityForResult(new Intent(ACTION_SHARE).putExtras(mShare), call.getRequestCode());
		return call;
	}
}
