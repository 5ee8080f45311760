/*
 * Robolectric tests of the prayer-time screen, the per-prayer notification choice and the
 * notification service, which share static settings read through SalatTimeSettingsActivity.get and
 * a static StartNotificationService.mediaPlayer. Each test first resets that state and sets a
 * place by hand, then drives the screen, a receiver or the service and reads back Times, list
 * rows, scheduled alarms or notifications. The PrayTime calculator is also tested directly at a
 * fixed date, so its figures can be checked by hand. Alarm scheduling and notifications arrive
 * after startCommand returns, so those tests poll for them.
 */
package com.brabeRio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.mibeTor.AppState;
import com.mibeTor.R;
import com.mibeTor.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** Prayer times on their screen, the per-prayer notification choice and the notification service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrayerTimesTest
{
	/**
	 * Shared by every test; the settings are initialised against it and the receivers and service
	 * run in it.
	 */
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception
	{
		// The reset has to come before the two Init calls, so that every static get(...) in a test
		// sees freshly initialised settings and not values left by an earlier test.
		AppState.reset();
		MainSettingsActivity.Init(app);
		SalatTimeSettingsActivity.Init(app);
		// Every data source reports a 60 000 ms length with no preparation delay, so the adhan can
		// prepare at once and isPlaying() holds while a test checks it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@After
	public void stopAdhan()
	{
		// The media player is static and outlives the test, so playback is stopped here to keep it
		// from leaking into the next test's isPlaying checks.
		if (StartNotificationService.mediaPlayer != null && StartNotificationService.mediaPlayer.isPlaying())
			StartNotificationService.mediaPlayer.stop();
	}

	static void place(double latitude, double longitude, double gmt, int method)
	{
		// Detection is switched off first; otherwise the stored latitude, longitude and GMT below
		// would not be the ones the screen uses.
		SalatTimeSettingsActivity.get("Detect Location automatically").SetValue("false");
		SalatTimeSettingsActivity.get("Latitude").SetValue("" + latitude);
		SalatTimeSettingsActivity.get("Longitude").SetValue("" + longitude);
		SalatTimeSettingsActivity.get("GMT").SetValue("" + gmt);
		SalatTimeSettingsActivity.get("Calculation Method").SetValue(method);
	}

	static String time(SalatTimeActivity screen, int prayer)
	{
		// Reads row `prayer` straight from the adapter with a null convertView, so no layout pass
		// is needed to get the shown time text.
		ListView list = screen.findViewById(R.id.AyahWordsListView);
		return ((TextView) list.getAdapter().getView(prayer, null, list).findViewById(R.id.textViewTime)).getText().toString();
	}

	static void assertOrdered(double[] times)
	{
		// Requires non-decreasing times; the message names the first index that breaks the order.
		for (int i = 1; i < times.length; i++)
			assertTrue("time " + i, times[i] >= times[i - 1]);
	}

	@Test
	public void screenShowsTodaysTimesForTwoPlacesAndMethods() throws Exception
	{
		place(21.4225, 39.8262, 3, 3);
		// Item 4 of the main menu list is the one that starts the prayer-time screen, which is
		// then built from the started intent.
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ListView) menu.findViewById(R.id.AyahWordsListView)).performItemClick(null, 4, 4);
		SalatTimeActivity screen = Robolectric.buildActivity(SalatTimeActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		// The screen records the place it computed for as LastLatitude.
		assertEquals(21.4225, SalatTimeSettingsActivity.get("LastLatitude").getDoubleValue(), 1e-9);
		assertOrdered(screen.Times);
		// GMT+3 has its reference meridian at 45°, and each 15° of longitude is one hour: (45 −
		// 39.8262)/15 ≈ 0.345 h, so noon falls near 12.345. The 0.3 tolerance covers the equation
		// of time.
		assertEquals(12 + (45 - 39.8262) / 15, screen.Times[2], 0.3);
		// Entries 5 and 6 must be exactly 90 minutes apart, after rounding to the minute, for this
		// method.
		assertEquals(90, Math.round((screen.Times[6] - screen.Times[5]) * 60));
		// The Hijri date must read as a day, a month name of letters, spaces or hyphens, and a
		// 14xx year followed by AH.
		assertTrue(((TextView) screen.findViewById(R.id.textViewHijriDate)).getText().toString().matches("\\d+ [A-Za-z -]+ 14\\d\\d AH"));
		assertEquals(SalatTimeActivity.FormatTime(screen.Times[0]), time(screen, 0));
		Screens.save(screen, "prayer-times");

		shadowOf(screen).clickMenuItem(R.id.mnuSettings);
		Intent settingsIntent = shadowOf(screen).getNextStartedActivity();
		SalatTimeSettingsActivity settings = Robolectric.buildActivity(SalatTimeSettingsActivity.class, settingsIntent).setup().get();
		place(51.5074, -0.1278, 0, 2);
		// Back ends the settings screen with a result code, which is handed to the prayer screen
		// below so that it recomputes for London.
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(screen).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), null);
		// At GMT 0 the reference meridian is 0°: 12 − 0.1278/15 ≈ 11.99.
		assertEquals(12 - 0.1278 / 15, screen.Times[2], 0.3);
		Intent service = null;
		// Drains every started service and keeps the last one, which must be the one the
		// recalculation started.
		for (Intent next; (next = shadowOf(screen).getNextStartedService()) != null; )
			service = next;
		assertEquals("Salat Time", service.getStringExtra("Source"));
		double londonShafiiAsr = screen.Times[3];
		SalatTimeSettingsActivity.get("Use Hanafi Madhab").SetValue("true");
		// The same result is delivered again without reopening settings, so only the madhab
		// changes between the two Asr values.
		shadowOf(screen).receiveResult(settingsIntent, 14, null);
		// With the Hanafi madhab, Asr (entry 3) must come more than half an hour later than the
		// Shafii time.
		assertTrue(screen.Times[3] - londonShafiiAsr > 0.5);
		assertEquals(SalatTimeActivity.FormatTime(screen.Times[3]), time(screen, 3));
		SalatTimeSettingsActivity.get("Calculation Method").SetValue(5);
		shadowOf(screen).receiveResult(settingsIntent, 14, null);
		// Method 5 must keep the same 90-minute gap between entries 5 and 6.
		assertEquals(90, Math.round((screen.Times[6] - screen.Times[5]) * 60));
	}

	@Test
	public void deviceLocationIsUsedWhenDetectionIsOn() throws Exception
	{
		// Without these permissions the last known location could not be read.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(24.4672);
		here.setLongitude(39.6111);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		SalatTimeActivity screen = Robolectric.buildActivity(SalatTimeActivity.class).setup().get();
		assertEquals(24.4672, SalatTimeSettingsActivity.get("LastLatitude").getDoubleValue(), 1e-9);
		assertEquals(39.6111, SalatTimeSettingsActivity.get("LastLongitude").getDoubleValue(), 1e-9);
		// The stored GMT comes from the default zone's current offset, converted from milliseconds
		// to hours.
		assertEquals(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0, SalatTimeSettingsActivity.get("LastGMT").getDoubleValue(), 1e-9);
	}

	@Test
	public void eachPrayerKeepsItsNotificationType() throws Exception
	{
		place(21.4225, 39.8262, 3, 3);
		SalatTimeActivity screen = Robolectric.buildActivity(SalatTimeActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.AyahWordsListView);
		// A click on row 3 opens a five-choice dialog for that prayer alone.
		list.performItemClick(null, 3, 3);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(5, dialog.getListView().getAdapter().getCount());
		shadowOf(dialog).clickOnItem(4);
		// Choosing item 4 stores 4 under Prayer3, while Prayer2 keeps its default of 1.
		assertEquals(4, SalatTimeSettingsActivity.get("Prayer3").getIntValue());
		assertEquals(1, SalatTimeSettingsActivity.get("Prayer2").getIntValue());
		assertEquals("Notification with Adhan Madina", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.textViewDesc)).getText().toString());
		// Changing a notification type restarts the notification service.
		assertEquals(StartNotificationService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());

		// Init is called per prayer name, so a value set for Fajr must not show up when Sunrise's
		// settings are loaded.
		PrayersAlarmSettingsActivity.Init(app, "Fajr");
		PrayersAlarmSettingsActivity.get("Notification Type").SetValue("4");
		PrayersAlarmSettingsActivity.Init(app, "Sunrise");
		assertEquals("each prayer has its own alarm settings", 1, PrayersAlarmSettingsActivity.get("Notification Type").getIntValue());
	}

	@Test
	public void asrFollowsTheMadhabAndIshaTheMethod()
	{
		// Position (0, 0) at GMT 0 on an equinox gives values that can be checked by hand.
		Calendar equinox = new GregorianCalendar(2024, Calendar.MARCH, 20);
		PrayTime prayers = new PrayTime();
		prayers.setCalcMethod(prayers.MWL);
		// Each result is cloned, so later getPrayerTimes calls cannot change the saved values.
		double[] shafii = prayers.getPrayerTimes(equinox, 0, 0, 0).clone();
		assertOrdered(shafii);
		assertEquals(12.12, shafii[2], 0.05);
		// At the equator on an equinox day, entry 1 falls about six hours before noon.
		assertEquals(6.05, shafii[1], 0.1);
		prayers.setAsrJuristic(prayers.Hanafi);
		double[] hanafi = prayers.getPrayerTimes(equinox, 0, 0, 0).clone();
		// The madhab changes only Asr; noon has to stay the same.
		assertEquals(shafii[2], hanafi[2], 1e-4);
		assertTrue(hanafi[3] - shafii[3] > 0.75);
		prayers.setCalcMethod(prayers.Makkah);
		double[] makkah = prayers.getPrayerTimes(equinox, 0, 0, 3).clone();
		assertEquals(1.5, makkah[6] - makkah[5], 0.02);
		// With the same longitude, a zone of 3 moves noon by exactly 3 hours.
		assertEquals(shafii[2] + 3, makkah[2], 0.02);
	}

	static ShadowAlarmManager.ScheduledAlarm awaitAlarm(Context context) throws Exception
	{
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		// Polls for up to 200 × 10 ms because the service sets its alarm after startCommand has
		// already returned.
		for (int i = 0; i < 200 && alarms.getScheduledAlarms().isEmpty(); i++)
			Thread.sleep(10);
		// The extra pause lets any further alarms from the same run land before the next one is
		// read.
		Thread.sleep(50);
		return alarms.getNextScheduledAlarm();
	}

	/**
	 * Runs the service the main menu starts, with the clock of a time zone where it is now the
	 * given local hour, at a place whose solar noon is near 12:00 there; returns the alarm set.
	 */
	ShadowAlarmManager.ScheduledAlarm alarmAtLocalHour(double hour) throws Exception
	{
		// now % 86400000 is the UTC time of day in ms; dividing by 3600000 gives the UTC hour. The
		// offset is the local hour minus that hour, in minutes.
		long now = System.currentTimeMillis();
		int offsetMinutes = (int) Math.round((hour - (now % 86400000L) / 3600000.0) * 60);
		// Wraps the offset into [−720, 720). With hour 23.5 at UTC 1.0: 1350 → (2070 % 1440 +
		// 1440) % 1440 − 720 = −90, a zone one and a half hours behind, where it is still 23:30
		// the evening before.
		offsetMinutes = ((offsetMinutes + 12 * 60) % (24 * 60) + 24 * 60) % (24 * 60) - 12 * 60;
		// Builds an ID of the form GMT±hh:mm. For −390 minutes, −390/60 = −6 and |−390 % 60| = 30,
		// which gives GMT-06:30.
		TimeZone zone = TimeZone.getTimeZone(String.format("GMT%+03d:%02d", offsetMinutes / 60, Math.abs(offsetMinutes % 60)));
		TimeZone saved = TimeZone.getDefault();
		TimeZone.setDefault(zone);
		try
		{
			SalatTimeSettingsActivity.get("LastLatitude").SetValue("21.4");
			// One degree of longitude is four minutes of solar time, so offset/4 puts solar noon
			// near 12:00 local. For −390 minutes the longitude is −97.5.
			SalatTimeSettingsActivity.get("LastLongitude").SetValue("" + offsetMinutes / 4.0);
			MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
			Robolectric.buildService(StartNotificationService.class, shadowOf(menu).getNextStartedService()).create().startCommand(0, 1);
			return awaitAlarm(app);
		}
		finally
		{
			// The default zone is restored even if a step fails, so other tests keep the real
			// clock.
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void serviceSetsTheAlarmOfTheNextPrayerToday() throws Exception
	{
		ShadowAlarmManager.ScheduledAlarm alarm = alarmAtLocalHour(13.5);
		// At 13:30 local with noon near 12:00, the next prayer must be index 3, less than five
		// hours away.
		assertEquals(3, shadowOf(alarm.operation).getSavedIntent().getShortExtra("timeIndex", (short) -1));
		long wait = alarm.triggerAtTime - System.currentTimeMillis();
		assertTrue(wait > 0 && wait < 5 * 3600000L);
	}

	@Test
	public void afterIshaTheAlarmIsTomorrowsFajr() throws Exception
	{
		ShadowAlarmManager.ScheduledAlarm alarm = alarmAtLocalHour(23.5);
		// At 23:30 the day's prayers have passed, so the alarm must be index 0 the next day, three
		// to seven hours ahead.
		assertEquals(0, shadowOf(alarm.operation).getSavedIntent().getShortExtra("timeIndex", (short) -1));
		long wait = alarm.triggerAtTime - System.currentTimeMillis();
		assertTrue(wait > 3 * 3600000L && wait < 7 * 3600000L);
	}

	@Test
	public void prayerAlarmNotifiesAndPlaysTheAdhan() throws Exception
	{
		SalatTimeSettingsActivity.get("Prayer3").SetValue(3);
		Intent alarm = new Intent(app, BroadcastReceivers.PrayerAlarmNotificationReceiver.class).putExtra("timeIndex", (short) 3);
		// The alarm receiver is called directly with timeIndex 3, as a fired alarm would call it.
		new BroadcastReceivers.PrayerAlarmNotificationReceiver().onReceive(app, alarm);
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals("PrayerAlarm", start.getStringExtra("Source"));
		Robolectric.buildService(StartNotificationService.class, start).create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted after startCommand returns, so this polls for up to two
		// seconds.
		for (int i = 0; i < 200 && shadowOf(notifications).getAllNotifications().isEmpty(); i++)
			Thread.sleep(10);
		Notification shown = shadowOf(notifications).getNotification(StartNotificationService.PRAYER_NOTIFICATION_ID);
		assertEquals("Asr", shadowOf(shown).getContentTitle().toString());
		assertTrue(StartNotificationService.mediaPlayer.isPlaying());
		assertEquals(SalatTimeActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		// Opening the prayer screen must cancel the prayer notification and show a dialog while
		// the wake lock is still held.
		Robolectric.buildActivity(SalatTimeActivity.class).setup();
		assertNull(shadowOf(notifications).getNotification(StartNotificationService.PRAYER_NOTIFICATION_ID));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main-looper work queued by the button, so that playback stops and the lock is
		// released before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(StartNotificationService.mediaPlayer.isPlaying());
		assertFalse("stopping the adhan releases the wake lock", ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void bootRunSetsTheWatchdogAndSaysBismillah() throws Exception
	{
		SalatTimeSettingsActivity.get("Bismilla at BootUp").SetValue("true");
		new BroadcastReceivers.BootUpNotificationReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent start = shadowOf(app).getNextStartedService();
		Robolectric.buildService(StartNotificationService.class, start).create().startCommand(0, 1);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Waits until at least two alarms exist, one of which must be the repeating watchdog.
		for (int i = 0; i < 200 && alarms.getScheduledAlarms().size() < 2; i++)
			Thread.sleep(10);
		boolean watchdog = false;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			watchdog |= alarm.interval == 120 * 60 * 1000 && shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().endsWith("WatchDogAlarmNotificationReceiver");
		assertTrue(watchdog);
		assertTrue(StartNotificationService.mediaPlayer.isPlaying());
	}
}
