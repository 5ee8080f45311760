/*
 * Installs a process-wide uncaught-exception handler once. On an error it calls onErrorListener
 * with the stored application context, then passes the error on to the handler that was set
 * before.
 */
package com.EvveVik;

import android.content.Context;

/**
 * Error hook of the app. An uncaught error calls onErrorListener, then goes on to the handler that
 * was in place before. The crash-report service of the original is not rebuilt: nothing is sent.
 */
public class BugsAndInsights
{
	public interface OnErrorListener
	{
		void onError(Context con);
	}

	public static OnErrorListener onErrorListener;

	private static Context appContext;
	private static Thread.UncaughtExceptionHandler previousHandler;

	public static void InitAndStartSession(Context context, String appId)
	{
		// Read before the overwrite, so later calls only refresh the stored context and never
		// chain a second handler.
		boolean started = appContext != null;
		appContext = context.getApplicationContext();
		if (started)
			return;
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
		{
			public void uncaughtException(Thread thread, Throwable error)
			{
				if (onErrorListener != null)
					onErrorListener.onError(appContext);
				if (previousHandler != null)
					previousHandler.uncaughtException(thread, error);
			}
		});
	}
}
