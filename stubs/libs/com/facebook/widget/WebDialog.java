package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookAccount;
import com.facebook.Session;

/**
 * Stand-in for the Facebook SDK's web dialogs: an app request, which showing records on the
 * signed-in account.
 */
public class WebDialog
{
	public static class RequestsDialogBuilder
	{
		private final Bundle mParameters;

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters)
		{
			mParameters = parameters;
		}

		public WebDialog build()
		{
			return new WebDialog(mParameters);
		}
	}

	private final Bundle mParameters;

	private WebDialog(Bundle parameters)
	{
		mParameters = parameters;
	}

	public void show()
	{
		FacebookAccount account = FacebookAccount.get();
		if (account != null)
		{
			account.appRequests.add(mParameters);
		}
	}
}
