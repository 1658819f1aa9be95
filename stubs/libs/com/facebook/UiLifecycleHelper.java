package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

/**
 * Stand-in for the Facebook SDK's activity lifecycle helper. It makes sure there is an active
 * session, and hands the result of a tracked dialog back to the dialog callback.
 */
public class UiLifecycleHelper
{
	private FacebookDialog.PendingCall mPendingCall;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback)
	{
	}

	public void onCreate(Bundle savedInstanceState)
	{
		if (Session.getActiveSession() == null)
		{
			Session.setActiveSession(new Session());
		}
	}

	// The stand-in keeps no state across pause, resume, saving and destruction.
	public void onResume()
	{
	}

	public void onPause()
	{
	}

	public void onDestroy()
	{
	}

	public void onSaveInstanceState(Bundle outState)
	{
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall)
	{
		mPendingCall = pendingCall;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback facebookDialogCallback)
	{
		FacebookDialog.PendingCall call = mPendingCall;
		if (call == null || requestCode != call.getRequestCode())
		{
			return;
		}
		mPendingCall = null;
		Bundle results = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
		if (resultCode == Activity.RESULT_OK)
		{
			facebookDialogCallback.onComplete(call, results);
		}
		else
		{
			facebookDialogCallback.onError(call, new Exception("Dialog ended with result " + resultCode), results);
		}
	}
}
