/*
 * Shows today's seven prayer times together with today's Gregorian and Hijri dates. ShowTimes
 * first copies a place into the LastLatitude, LastLongitude and LastGMT settings through
 * UpdateLocation, then reads those back for PrayTime and fills Times. The list adapter formats
 * Times on each redraw. Each row also shows the prayer's stored notification type. Picking a new
 * type saves it, redraws the list and restarts the service. Both settings screens are started with
 * code 14, and a result of 14 recomputes the times and restarts the service.
 */
package com.brabeRio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.icu.util.IslamicCalendar;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Today's prayer times for the stored place, calculation method and madhab, with today's Hijri
 * date. Tapping a prayer chooses its notification (PrayersAlarmSettingsActivity.AlarmTypes),
 * stored as "Prayer<n>" for StartNotificationService, which is run again after every change.
 */
public class SalatTimeActivity extends Activity
{
	/**
	 * Same order as PrayTime.times, so index i names Times[i] and the setting "Prayer" + i.
	 */
	static final String[] PrayerNames = {"Fajr", "Sunrise", "Dhuhr", "Asr", "Sunset", "Maghrib", "Isha"};
	/**
	 * Indexed by IslamicCalendar.MONTH, which counts from 0 for Muharram.
	 */
	static final String[] HijriMonths = {"Muharram", "Safar", "Rabi al-Awwal", "Rabi al-Thani", "Jumada al-Awwal", "Jumada al-Thani",
			"Rajab", "Shaban", "Ramadan", "Shawwal", "Dhu al-Qadah", "Dhu al-Hijjah"};

	/**
	 * Holds zeros until ShowTimes runs. It is then replaced by a copy of PrayTime's array rather
	 * than shared with it.
	 */
	double[] Times = new double[PrayerNames.length];
	ArrayAdapter<String> ListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.salat_time);
		setTitle("Prayer times");
		SalatTimeSettingsActivity.Init(this);
		StartNotificationService.StopNotification(this);

		ListView list = (ListView) findViewById(R.id.AyahWordsListView);
		ListAdapter = new ArrayAdapter<String>(this, R.layout.salat_time_list_item, PrayerNames)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// Every row is built fresh from PrayerNames, Times and the stored type, so a call
				// to notifyDataSetChanged is enough to show new values.
				View row = LayoutInflater.from(SalatTimeActivity.this).inflate(R.layout.salat_time_list_item, parent, false);
				((TextView) row.findViewById(R.id.textViewName)).setText(PrayerNames[position]);
				((TextView) row.findViewById(R.id.textViewTime)).setText(FormatTime(Times[position]));
				((TextView) row.findViewById(R.id.textViewDesc)).setText(PrayersAlarmSettingsActivity.AlarmTypes[NotificationType(position)]);
				return row;
			}
		};
		list.setAdapter(ListAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				ChooseNotificationType(position);
			}
		});
		findViewById(R.id.BtnServiceAction).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				PrayersAlarmSettingsActivity.Init(SalatTimeActivity.this, "");
				startActivityForResult(new Intent(SalatTimeActivity.this, PrayersAlarmSettingsActivity.class), 14);
			}
		});
		ShowTimes();
	}

	static int NotificationType(int prayer)
	{
		// The stored int is used as an index into PrayersAlarmSettingsActivity.AlarmTypes.
		return SalatTimeSettingsActivity.get("Prayer" + prayer).getIntValue();
	}

	void ChooseNotificationType(final int prayer)
	{
		new AlertDialog.Builder(this)
			.setTitle(PrayerNames[prayer])
			.setSingleChoiceItems(PrayersAlarmSettingsActivity.AlarmTypes, NotificationType(prayer), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// The choice is saved, the list redrawn and the service restarted, so the new
					// type takes effect without leaving this screen.
					SalatTimeSettingsActivity.get("Prayer" + prayer).SetValue(which);
					dialog.dismiss();
					ListAdapter.notifyDataSetChanged();
					RestartNotificationService();
				}
			})
			.show();
	}

	void RestartNotificationService()
	{
		BroadcastReceivers.StartService(this, new Intent(), "Salat Time");
	}

	/** The device's last known place when detection is on, else the typed one; stored as Last*. */
	void UpdateLocation()
	{
		if (SalatTimeSettingsActivity.get("Detect Location automatically").getBoolValue())
		{
			LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Location location = null;
			// GPS is tried first, and the network provider only if GPS gave nothing. A missing
			// permission is caught and treated as having no location.
			for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER})
				if (location == null)
					try
					{
						location = manager.getLastKnownLocation(provider);
					}
					catch (SecurityException e)
					{
					}
			// With no location found, the previous Last coordinates stay as they are, but the time
			// zone below is still refreshed.
			if (location != null)
			{
				SalatTimeSettingsActivity.get("LastLatitude").SetValue("" + location.getLatitude());
				SalatTimeSettingsActivity.get("LastLongitude").SetValue("" + location.getLongitude());
			}
			TimeZone zone = TimeZone.getDefault();
			// The device zone's current offset in hours, daylight saving included: 19800000 ms
			// gives 5.5.
			SalatTimeSettingsActivity.get("LastGMT").SetValue("" + zone.getOffset(System.currentTimeMillis()) / 3600000.0);
		}
		else
		{
			// Manual mode copies the typed values into the Last keys, so ShowTimes reads the same
			// keys whichever mode is on.
			SalatTimeSettingsActivity.get("LastLatitude").SetValue("" + SalatTimeSettingsActivity.get("Latitude").getDoubleValue());
			SalatTimeSettingsActivity.get("LastLongitude").SetValue("" + SalatTimeSettingsActivity.get("Longitude").getDoubleValue());
			SalatTimeSettingsActivity.get("LastGMT").SetValue("" + SalatTimeSettingsActivity.get("GMT").getDoubleValue());
		}
	}

	void ShowTimes()
	{
		UpdateLocation();
		double Latitude = SalatTimeSettingsActivity.get("LastLatitude").getDoubleValue();
		double Longitude = SalatTimeSettingsActivity.get("LastLongitude").getDoubleValue();
		double GMT = SalatTimeSettingsActivity.get("LastGMT").getDoubleValue();
		PrayTime prayers = new PrayTime();
		prayers.setTimeFormat(prayers.Time12);
		// The Calculation Method setting is an index into this array: 0 is Karachi, 2 is MWL and 5
		// is Custom.
		int[] Methods = {prayers.Karachi, prayers.ISNA, prayers.MWL, prayers.Makkah, prayers.Egypt, prayers.Custom};
		prayers.setCalcMethod(Methods[SalatTimeSettingsActivity.get("Calculation Method").getIntValue()]);
		prayers.setAsrJuristic(SalatTimeSettingsActivity.get("Use Hanafi Madhab").getBoolValue() ? prayers.Hanafi : prayers.Shafii);
		// The twilight-angle rule is always used here, whatever else is set.
		prayers.setAdjustHighLats(prayers.AngleBased);
		Calendar today = Calendar.getInstance();
		// Copied because PrayTime returns its own internal array.
		Times = prayers.getPrayerTimes(today, Latitude, Longitude, GMT).clone();

		((TextView) findViewById(R.id.textViewLocation)).setText(String.format("Latitude %.4f, Longitude %.4f (GMT %+.1f)", Latitude, Longitude, GMT));
		((TextView) findViewById(R.id.textViewDate)).setText(DateFormat.getDateInstance(DateFormat.FULL).format(today.getTime()));
		((TextView) findViewById(R.id.textViewHijriDate)).setText(HijriDate(today, SalatTimeSettingsActivity.get("Hijri Correction").getIntValue()));
		ListAdapter.notifyDataSetChanged();
	}

	/** "d Month yyyy AH" of the day, moved by the correction in days. */
	static String HijriDate(Calendar day, int correction)
	{
		// The clone keeps the caller's calendar unmoved. With a correction of -1, the date shown
		// is the Hijri date of yesterday.
		Calendar corrected = (Calendar) day.clone();
		corrected.add(Calendar.DAY_OF_MONTH, correction);
		IslamicCalendar hijri = new IslamicCalendar();
		hijri.setCalculationType(IslamicCalendar.CalculationType.ISLAMIC_CIVIL);
		hijri.setTimeInMillis(corrected.getTimeInMillis());
		return hijri.get(IslamicCalendar.DAY_OF_MONTH) + " " + HijriMonths[hijri.get(IslamicCalendar.MONTH)] + " " + hijri.get(IslamicCalendar.YEAR) + " AH";
	}

	/** 13.25 gives "1:15 PM". */
	static String FormatTime(double time)
	{
		// Rounded to whole minutes and wrapped to one day, with hours 0 and 12 both shown as 12.
		// Example: 23.999 rounds to 1440 minutes, which wraps to 0 and gives "12:00 AM".
		int minutes = (int) Math.round(time * 60) % (24 * 60);
		int hour = minutes / 60 % 12;
		return String.format("%d:%02d %s", hour == 0 ? 12 : hour, minutes % 60, minutes < 12 * 60 ? "AM" : "PM");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.salat, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.mnuSettings)
			startActivityForResult(new Intent(this, SalatTimeSettingsActivity.class), 14);
		// Returns true for every item, handled or not.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Either settings screen started with 14 leads here when it answers 14. The times are
		// recomputed and the service restarted so both use the new settings.
		if (resultCode == 14)
		{
			ShowTimes();
			RestartNotificationService();
		}
	}
}
