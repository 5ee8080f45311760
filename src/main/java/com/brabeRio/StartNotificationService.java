/*
 * Computes the next prayer time and schedules a wake-up alarm for it, then shows a notification
 * and can play an adhan recording when an alarm arrives. Each start hands its intent to a
 * background task that reads the Source extra. A BootUp start arms the two-hour watchdog alarm and
 * may play a greeting clip. Every start recalculates and reschedules the next prayer alarm. A
 * PrayerAlarm start applies the setting for timeIndex. The static mediaPlayer is shared by
 * PlayMedia, the task's keep-alive loop and StopNotification, and the wake lock is released by the
 * task, by playback completion or by a stop.
 */
package com.brabeRio;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.EvveVik.Common.CommonFunctions;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class StartNotificationService extends Service {
	static String Tag="StartNotificationService"; 
	
	/**
	 * The same id is used to post and to cancel, so each new prayer notification replaces the one
	 * before it.
	 */
	static final int PRAYER_NOTIFICATION_ID=12001;
	
	/**
	 * Stays true while the "Stop Adhan" dialog is on screen, and is cleared by either of its
	 * buttons.
	 */
	static boolean IsMediaPlayerStopAlertVisible=false;
	
	/**
	 * These defaults are overwritten from the saved LastLatitude, LastLongitude and the device
	 * time zone on every alarm calculation.
	 */
	double Latitude = 18.9647;
	double Longitude =72.8258;
	double GMT=2;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	static MediaPlayer mediaPlayer;
	int NextAlarmHour=0;
	int NextAlarmMinute=0;
	Notification notification;

	@Override
   public void onStart(Intent intent, int startId) {
		
		// Runs off the main thread so that onStart returns at once, while this task may block
		// until the adhan finishes.
		final class StartNotificationTask implements Runnable {
			
			private Context context;
			private Intent intent;

            public StartNotificationTask(Context c, Intent i) 
            {
            	context=c;
            	intent=i;
            }
            public void run() 
            {
            	boolean MediaStarted=false;

            	// Settings must be loaded before any get() call below.
            	SalatTimeSettingsActivity.Init(context);

        		short timeIndex=intent.getShortExtra("timeIndex", (short)-1);
        		String NotificationSource=intent.getStringExtra("Source");

        		if (NotificationSource != null && NotificationSource.equalsIgnoreCase("BootUp")) {
        			StartWatchDogAlarm(context);
        			
        			// The BootUp branch arms the repeating watchdog and may play the greeting
        			// clip, which marks media as started so the wake lock is left for the
        			// completion listener.
        			boolean BismillaAtBootUp=SalatTimeSettingsActivity.get("Bismilla at BootUp").getBoolValue();
        			if (BismillaAtBootUp) {
        				PlayMedia(R.raw.bismillah, context);
        				MediaStarted=true;
        			}
        		}

        		// Runs before the description strings are built, because they use NextAlarmHour
        		// and NextAlarmMinute as the time the current prayer lasts until, which is the
        		// start of the next one.
        		CalculateAndSetNextAlarm();
        		 
        		if (NotificationSource != null && NotificationSource.equalsIgnoreCase("PrayerAlarm")) {
        			String PrayerName="Unknown";
        			String PrayerDesc=" ";

        			boolean ShowNotification, sound, PlayMedia;
        			// The per-prayer setting works as follows: 0 shows nothing, 1 posts a silent
        			// notification, 2 adds sound and lights, 3 plays the Makkah adhan and any
        			// higher value the Madina one. All values above 0 also post the notification.
        			ShowNotification=(SalatTimeSettingsActivity.get("Prayer"+timeIndex).getIntValue()>0) ? true : false;
        			sound=(SalatTimeSettingsActivity.get("Prayer"+timeIndex).getIntValue()==2) ? true : false;
        			PlayMedia=(SalatTimeSettingsActivity.get("Prayer"+timeIndex).getIntValue()>2) ? true : false;
        			
        			if (PlayMedia) {
        				PlayMedia((SalatTimeSettingsActivity.get("Prayer"+timeIndex).getIntValue() == 3) ? R.raw.adhan_makkah : R.raw.adhan_madina, context);
        				MediaStarted=true;
        			}
        			
            		switch (timeIndex) {
					case 0:
						PrayerName="Fajr";
						PrayerDesc="Time for Fajr till " + NextAlarmHour + ":" + String.format("%02d", NextAlarmMinute);
						break;
					case 1:
						PrayerName="Sunrise";
						PrayerDesc="Time for Shuruk starts now";
						break;
					case 2:
						PrayerName="Dhuhr";
						PrayerDesc="Time for Zuhr till " + NextAlarmHour + ":" + String.format("%02d", NextAlarmMinute);
						break;
					case 3:
						PrayerName="Asr";
						PrayerDesc="Time for Asr till " + NextAlarmHour + ":" + String.format("%02d", NextAlarmMinute);
						break;
					case 4:
					// Indices 4 and 5 both map to Magrib, since the scheduler never selects index
					// 4.
					case 5:
						PrayerName="Magrib";
						PrayerDesc="Time for Magrib till " + NextAlarmHour + ":" + String.format("%02d", NextAlarmMinute);
						break;
					case 6:
						PrayerName="Isha";
						PrayerDesc="Time for Isha till " + NextAlarmHour + ":" + String.format("%02d", NextAlarmMinute);
						break;
					}
        			if (ShowNotification)
        				startNotification(context, PrayerName, PrayerDesc, sound, sound, true);
           		}
        		if (NotificationSource != null && (NotificationSource.equalsIgnoreCase("PrayerAlarm") || NotificationSource.equalsIgnoreCase("Main Activity"))) {
        			CommonFunctions.getDeviceID(context).equalsIgnoreCase("356633050458130");
        		}
        		// When no clip is playing, nothing else will release the wake lock, so it is
        		// released here. Otherwise the completion listener or the stop dialog does it.
        		if (!MediaStarted)
        			WakeLock.release();
        		
        		// keep the service alive while the media is still playing
        		while((mediaPlayer != null) && mediaPlayer.isPlaying()) {
        			// Polls every two seconds so that stopSelf waits until playback ends. An
        			// interrupt ends the wait early.
        			try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
        		}
        		stopSelf();
            }
            
    		private void CalculateAndSetNextAlarm() {

    			PrayTime prayers = new PrayTime();

    			prayers.setTimeFormat(prayers.Time12);
    			// calculation method 
    			switch (SalatTimeSettingsActivity.get("Calculation Method").getIntValue()) {
				case 0:
					prayers.setCalcMethod(prayers.Karachi);
					break;
				case 1:
					prayers.setCalcMethod(prayers.ISNA);
					break;
				case 2:
					prayers.setCalcMethod(prayers.MWL);
					break;
				case 3:
					prayers.setCalcMethod(prayers.Makkah);
					break;
				case 4:
					prayers.setCalcMethod(prayers.Egypt);
					break;
				case 5:
					prayers.setCalcMethod(prayers.Custom);
					break;
				}
    			// Juristic setting for Asr: the "Use Hanafi Madhab" switch picks Hanafi, otherwise
    			// Shafii.
    			int AsrMadhab=(SalatTimeSettingsActivity.get("Use Hanafi Madhab").getBoolValue()) ? prayers.Hanafi : prayers.Shafii;  
    			prayers.setAsrJuristic(AsrMadhab);

    			int HighLatMethod=prayers.AngleBased;
    			prayers.setAdjustHighLats(HighLatMethod);

    			// A zeroed seven-entry array is passed, so the computed times are not shifted.
    			int[] offsets = new int[7];
    			prayers.tune(offsets);

    			Date now = new Date();
    			Calendar cal = Calendar.getInstance();
    			cal.setTime(now);

    			Latitude=SalatTimeSettingsActivity.get("LastLatitude").getDoubleValue();
    			Longitude=SalatTimeSettingsActivity.get("LastLongitude").getDoubleValue();

    			TimeZone tz = TimeZone.getDefault();
    			// getOffset returns milliseconds including daylight saving, and the division turns
    			// it into hours. For example, 19,800,000 ms becomes 5.5, and the fraction is kept
    			// because GMT is a double.
    			GMT = tz.getOffset(now.getTime());
    			GMT /= (1000 * 60 * 60);
    			   
    			prayers.getPrayerTimes(cal, Latitude, Longitude, GMT);
    			
    			Log.i(Tag, "Current Time :" + cal.get(Calendar.HOUR) + ":" + cal.get(Calendar.MINUTE));
    			
    			// Current time as decimal hours, in the same form as prayers.times. For example,
    			// 14:30 becomes 14.5.
    			double CurTime=((double)cal.get(Calendar.HOUR_OF_DAY)) + ((double)cal.get(Calendar.MINUTE)) / 60.0;
    			short NextTime=0;
    			// NextTime ends as one past the last time already passed, with index 4 skipped.
    			// For example, at 14.5 with times[2]=12.3 and times[3]=15.7, NextTime becomes 3.
    			// If index 3 were passed, the result 4 is bumped to 5.
    			for (int i = 0; i < prayers.times.length; i++) {
    				if (i!=4) {
    					int hours = ((int)prayers.times[i]);
    					int minutes = (int)(Math.floor((prayers.times[i] - hours)*60));
    		             
    					Log.i(Tag,i + " : " + hours + ":" + minutes);
    					if (CurTime > prayers.times[i])
        					NextTime=(short) (i+1);
    					if (NextTime == 4) NextTime=5;
    				}
    			}
    			// Once even the last time is passed, NextTime is 7, which wraps to 0 (the first
    			// time of the next day).
    			if (NextTime>6) NextTime=0;

    			NextAlarmHour =((int)prayers.times[NextTime]);
    			NextAlarmMinute = (int)(Math.floor((prayers.times[NextTime] - NextAlarmHour)*60));
    			
    			Log.i(Tag, "Next time : " + NextTime);
	           
    			cal.setTime(now);

    			// This only happens after a wrap to 0. The alarm goes on the same clock time
    			// tomorrow, reusing today's computed value.
    			if (CurTime > prayers.times[NextTime]) {
    				cal.add(Calendar.DAY_OF_MONTH, 1);
    				Log.i(Tag, "Next alarm tommorow " + NextTime);
    			}
	           
    			cal.set(Calendar.HOUR_OF_DAY, NextAlarmHour);
    			cal.set(Calendar.MINUTE, NextAlarmMinute);

    			// The alarm fires one minute after the truncated prayer minute. When the
    			// calculation repeats at that moment, CurTime is already past this prayer and the
    			// following one is chosen instead of the same one again.
    			cal.add(Calendar.MINUTE, 1);

    			setAlarm(context, NextTime, cal);
    		}

        }
		
		new Thread(new StartNotificationTask(this,intent)).start();
	}
	
	/**
	 * Schedules a single exact RTC_WAKEUP broadcast carrying timeIndex and the target time.
	 * Nothing is scheduled if the target is already in the past.
	 */
	static void setAlarm(Context context, short timeIndex, Calendar actualTime) {
		Calendar CurrTime = Calendar.getInstance();
		if (CurrTime.after(actualTime))
			Log.i(Tag,"No Alarm set in setAlarm()");
		else
		{
			Date now = new Date();
			double diff = actualTime.getTimeInMillis() - now.getTime();
			// The cast applies before the division, so this is whole seconds. For example, 125,500
			// ms becomes 125 s, which logs as 2 min 5 sec.
			diff = (int) diff / 1000;
			int Min = (int) (diff / 60);
			int Sec = (int) (diff -  Min * 60);
			Log.i(Tag, "Alarm set after " + Min + " Min., " + Sec + " Sec.");

			Intent intent = new Intent(context, BroadcastReceivers.PrayerAlarmNotificationReceiver.class);
			intent.putExtra("timeIndex", timeIndex);
			intent.putExtra("actualTime", actualTime.getTimeInMillis());
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending prayer alarm,
			// so only the latest scheduled one stays set.
			am.set(AlarmManager.RTC_WAKEUP, actualTime.getTimeInMillis(), PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
		}
	}

	/**
	 * Arms a repeating wake-up broadcast that fires immediately and then every 120 minutes, which
	 * is 7,200,000 ms after the conversion below.
	 */
	static void StartWatchDogAlarm(Context context) {
		int WatchDogInterval = 120;
		Log.i(Tag, "WatchDogAlarm set for " + WatchDogInterval + " minutes");
		WatchDogInterval *= (1000 * 60);

		Intent intent = new Intent(context, BroadcastReceivers.WatchDogAlarmNotificationReceiver.class);
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), WatchDogInterval, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
	}

	/**
	 * Stops any clip that is still playing before replacing the shared static player with one for
	 * the given raw resource.
	 */
	static void PlayMedia(int MediaIdToPlay, Context context) {
		if (mediaPlayer != null && mediaPlayer.isPlaying()){
			mediaPlayer.stop();
		}
		mediaPlayer=MediaPlayer.create(context, MediaIdToPlay);
		mediaPlayer.setScreenOnWhilePlaying(true);
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.i(Tag,"mediaPlayer onError");
				return false;
			}
		});
		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				Log.i(Tag,"mediaPlayer onInfo");
				return false;
			}
		});
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				Log.i(Tag,"mediaPlayer onPrepared");
			}
		});
		mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				Log.i(Tag,"mediaPlayer onSeekComplete");
			}
		});
		// Completion releases the wake lock that run left held when media started.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.i(Tag,"mediaPlayer onCompletion");
				WakeLock.release();
			}
		});
		mediaPlayer.start();
		Log.i(Tag,"MediaPlayer Started");
	}
	private void startNotification(Context context, String Title, String tickerText, boolean sound, boolean lights, boolean vibrate) {
		Intent i = new Intent(context, SalatTimeActivity.class);
       	notification =
		        new Notification(R.drawable.app_logo, "", System.currentTimeMillis()+2000);
			if (sound) notification.defaults |= Notification.DEFAULT_SOUND;
			if (vibrate) notification.defaults |= Notification.DEFAULT_VIBRATE;
			if (lights) notification.defaults |= Notification.DEFAULT_LIGHTS;
		// FLAG_ONE_SHOT lets the tap open SalatTimeActivity only once, and FLAG_CANCEL_CURRENT
		// replaces any earlier pending intent.
		PendingIntent pending = 
                PendingIntent.getActivity(context, 0, i, 
                        PendingIntent.FLAG_ONE_SHOT | 
                        PendingIntent.FLAG_CANCEL_CURRENT);
		
		notification.setLatestEventInfo(context, Title, tickerText, pending);

		NotificationManager manager = 
				(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(PRAYER_NOTIFICATION_ID, notification);
	}
	
	/**
	 * Removes the prayer notification and, if an adhan is playing, asks whether to stop it.
	 */
	static void StopNotification(final Context context) {
		if (context != null) {
			NotificationManager manager = 
					(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancel(PRAYER_NOTIFICATION_ID);
		}
		if (mediaPlayer != null && mediaPlayer.isPlaying()){
			IsMediaPlayerStopAlertVisible=true;
			new AlertDialog.Builder(context)
			.setTitle("Stop Adhan ")
			.setMessage("Want to stop Adhan ?")
			.setIcon(context.getResources().getDrawable(R.drawable.app_logo))
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					// A stopped player never reaches onCompletion, which is why the release
					// follows here.
					mediaPlayer.stop();
					// A stopped player never completes, so its wake lock is released here.
					WakeLock.release();
					IsMediaPlayerStopAlertVisible=false;
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					IsMediaPlayerStopAlertVisible=false;
				}
			})
			.show();
		}		
	}

}
