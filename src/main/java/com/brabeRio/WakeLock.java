/*
 * Holds at most one wake lock for the whole process in a static field: each acquire releases the
 * current lock before taking a new one, and release drops it.
 */
package com.brabeRio;

import android.content.Context;
import android.os.PowerManager;

/** The one wake lock of the app: partial for the prayer service, full for "Stay awake". */
public class WakeLock
{
	private static PowerManager.WakeLock wakeLock;

	public static synchronized void acquire(Context context)
	{
		acquire(context, PowerManager.PARTIAL_WAKE_LOCK);
	}

	public static synchronized void acquire_full(Context context)
	{
		acquire(context, PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP);
	}

	private static void acquire(Context context, int levelAndFlags)
	{
		// Releasing first means switching between partial and full never leaves the earlier lock
		// held.
		release();
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(levelAndFlags, "eIslamExplorer");
		wakeLock.acquire();
	}

	public static synchronized void release()
	{
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
		wakeLock = null;
	}
}
