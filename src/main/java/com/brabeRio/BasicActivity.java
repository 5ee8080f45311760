/*
 * Splits start-up into UI setup on the main thread and two background initialisers, with a
 * main-looper handler as the way back to the UI thread.
 */
package com.brabeRio;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Base of the start screen. onCreate builds the screen through GUI_init on the UI thread, then
 * runs Thread_init1 and Thread_init2 side by side off it. PostHandlerMessage hands a message code
 * to MessageHandler on the UI thread.
 */
public abstract class BasicActivity extends Activity
{
	/**
	 * Bound to the main looper, so MessageHandler runs on the UI thread whichever thread posts.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			MessageHandler(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		GUI_init();
		// Both threads start after GUI_init, run in no set order relative to each other, and may
		// still be running after onCreate returns.
		new Thread(new Runnable() { public void run() { Thread_init1(); } }).start();
		new Thread(new Runnable() { public void run() { Thread_init2(); } }).start();
	}

	protected void PostHandlerMessage(int what)
	{
		handler.sendEmptyMessage(what);
	}

	protected abstract void GUI_init();

	protected abstract void Thread_init1();

	protected abstract void Thread_init2();

	protected abstract void MessageHandler(Message msg);
}
