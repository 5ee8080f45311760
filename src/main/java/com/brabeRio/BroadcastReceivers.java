package com.brabeRio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
* 
*<p>This class provides boradcastReceivers for the schedular and Boot up Broadcast to start the 
*notification service for prayer times notification</p> 
*
* 
*/
public class BroadcastReceivers {
	/**
	 * Common static function to start the prayer times notification service  
	 *
	 * @param context Context: Current android application's context 
	 * @param intent Intent: Broadcast's Intent for the notification service to process the notification
	 * @param Source String: Name of the broadcast that started the service
	 * 
	 */
	public static void StartService(Context context, Intent intent,String Source) {
		
		// The wake lock is taken before the service is started; it is not released in this class.
		WakeLock.acquire(context);
	      
		// "Source" is added to the received intent, and all of its extras are copied to the
		// service intent. The service therefore sees the broadcast's own extras plus the source
		// tag.
		intent.putExtra("Source", Source);
		Log.i("BroadcastReceivers", "StartNotificationService initiated from " + Source);
		//Start the notification service
	    context.startService(new Intent(context, StartNotificationService.class).putExtras(intent));
	}
	
	
	   /**
	 * 
	 * <p> BroadcastReceivers for the prayer alarm to start the 
	 * notification service for prayer times notification</p> 
	 *
	 * 
	 */
   public static class PrayerAlarmNotificationReceiver extends BroadcastReceiver {
		/**
		 * The three receivers differ only by the source tag passed in: "PrayerAlarm", "WatchDog"
		 * or "BootUp".
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			StartService(context,intent,"PrayerAlarm");
		}
	}
	
	   /**
	 * 
	 * <p> BroadcastReceivers for the watchdog alarm to start the 
	 * notification service for prayer times notification</p>
	 *
	 * 
	 */

	public static class WatchDogAlarmNotificationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			StartService(context,intent,"WatchDog");
		}
	}	
	
	   /**
	 * 
	 * <p>BroadcastReceivers to RE-SET the AlarmManager when a device is rebooted 
	 * <uses-permission android:name="android.permission.RECEIVE_BOOT_COMPLETED"></uses-permission> 
	 * should be added to AndroidManfiest.xml for this broadcast to work</p> 
	 * 
	 */

	public static class BootUpNotificationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			StartService(context,intent,"BootUp");
		}	
		 
	}	
	
}
