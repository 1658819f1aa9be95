package com.velteno.fastfood;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

@SuppressLint("NewApi")
public class BlitzProgressDialog extends Dialog
{

	static CharSequence mMessage;

	/**
	 * Display a progress dialog.  This is the simplest way to use ProgressDialog, and should suffice for
	 * most uses.  It will create and show the dialog, returning the newly created dialog. 
	 */
	public static BlitzProgressDialog show(Context context, CharSequence title, CharSequence message)
	{
		return show(context, title, message, false);
	}

	/**
	 * Display a progress dialog.  This is the simplest way to use ProgressDialog, and should suffice for
	 * most uses.  It will create and show the dialog, returning the newly created dialog. 
	 */
	public static BlitzProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate)
	{
		return show(context, title, message, indeterminate, false, null);
	}

	/**
	 * Display a progress dialog.  This is the simplest way to use ProgressDialog, and should suffice for
	 * most uses.  It will create and show the dialog, returning the newly created dialog. 
	 */
	public static BlitzProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable)
	{
		return show(context, title, message, indeterminate, cancelable, null);
	}

	/**
	 * Display a progress dialog.  This is the simplest way to use ProgressDialog, and should suffice for
	 * most uses.  It will create and show the dialog, returning the newly created dialog. 
	 */
	public static BlitzProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, OnCancelListener cancelListener)
	{
		BlitzProgressDialog dialog = new BlitzProgressDialog(context);
		dialog.setTitle(title);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		View view = LayoutInflater.from(context).inflate(R.layout.blitz_progress_bar, null);
		dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mMessage = message;

		dialog.show();
		return dialog;
	}

	@Override   
	@SuppressLint("NewApi")
	public void onWindowFocusChanged(boolean hasFocus)
	{
		FrameLayout parent = (FrameLayout)findViewById(R.id.dlg_parent);
		parent.setLayoutParams(new FrameLayout.LayoutParams((int)(640*BlitzActivity.sActivity.getScreenScaleX()), (int)(800*BlitzActivity.sActivity.getScreenScaleY()), Gravity.CENTER));

		TextView text = (TextView)findViewById(R.id.dlg_text);
		text.setText(mMessage);

		FrameLayout _bg = (FrameLayout)findViewById(R.id.dlg_bg);
		_bg.setLayoutParams(new FrameLayout.LayoutParams((int)(336*BlitzActivity.sActivity.getScreenScaleX()), (int)(469*BlitzActivity.sActivity.getScreenScaleX()), Gravity.CENTER));
		AnimationDrawable _bg_animation = (AnimationDrawable)_bg.getBackground();
		_bg_animation.start();
	}

	/**
	 * Constructor.
	 * 
	 * use the {@link #show} method to display a BlitzProgressDialog.
	 */
	public BlitzProgressDialog(Context context)
	{
		super(context, R.style.BlitzDialog);
	}
}
