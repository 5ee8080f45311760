/*
 * Turns a place, a date and the chosen options into seven prayer times. The setters and tune only
 * store plain ints. Parameters maps those ints onto the adhan library's CalculationParameters, and
 * getPrayerTimes runs the calculation with them. getPrayerTimes then converts each resulting
 * instant to a local decimal hour in times and returns that same array on every call, so a caller
 * that keeps results across calls must copy them.
 */
package com.brabeRio;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.CalculationParameters;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.HighLatitudeRule;
import com.batoulapps.adhan.Madhab;
import com.batoulapps.adhan.PrayerAdjustments;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;

import java.util.Calendar;
import java.util.Date;

/**
 * Prayer times of one day. After getPrayerTimes, times holds Fajr, Sunrise, Dhuhr, Asr, Sunset,
 * Maghrib and Isha in decimal hours of the local time the time zone gives (13.5 is 13:30). The
 * astronomy is done by the adhan library.
 */
public class PrayTime
{
	// Time formats
	public int Time24 = 0, Time12 = 1;
	// Calculation methods
	public int Karachi = 1, ISNA = 2, MWL = 3, Makkah = 4, Egypt = 5, Custom = 7;
	// Juristic methods for Asr
	public int Shafii = 0, Hanafi = 1;
	// Adjusting methods for higher latitudes
	public int MidNight = 1, AngleBased = 3;

	public double[] times = new double[7];

	int timeFormat = Time24, calcMethod = MWL, asrJuristic = Shafii, adjustHighLats = MidNight;
	/**
	 * One minute offset per slot of times, in the same order. tune stores a copy, so later writes
	 * to the caller's array change nothing here.
	 */
	int[] offsets = new int[7];

	public void setTimeFormat(int format)
	{
		timeFormat = format;
	}

	public void setCalcMethod(int method)
	{
		calcMethod = method;
	}

	public void setAsrJuristic(int juristic)
	{
		asrJuristic = juristic;
	}

	public void setAdjustHighLats(int method)
	{
		adjustHighLats = method;
	}

	/** Minutes added to each of the seven times. */
	public void tune(int[] offsets)
	{
		this.offsets = offsets.clone();
	}

	CalculationParameters Parameters()
	{
		CalculationParameters params;
		// Any code not listed, MWL included, falls through to Muslim World League parameters.
		// Custom builds its parameters from 18.0 and 90, passed as they stand.
		if (calcMethod == Karachi)
			params = CalculationMethod.KARACHI.getParameters();
		else if (calcMethod == ISNA)
			params = CalculationMethod.NORTH_AMERICA.getParameters();
		else if (calcMethod == Makkah)
			params = CalculationMethod.UMM_AL_QURA.getParameters();
		else if (calcMethod == Egypt)
			params = CalculationMethod.EGYPTIAN.getParameters();
		else if (calcMethod == Custom)
			params = new CalculationParameters(18.0, 90);
		else
			params = CalculationMethod.MUSLIM_WORLD_LEAGUE.getParameters();
		params.madhab = asrJuristic == Hanafi ? Madhab.HANAFI : Madhab.SHAFI;
		params.highLatitudeRule = adjustHighLats == AngleBased ? HighLatitudeRule.TWILIGHT_ANGLE : HighLatitudeRule.MIDDLE_OF_THE_NIGHT;
		// PrayerAdjustments takes six values, so offsets[4], the Sunset slot, is skipped here and
		// applied in getPrayerTimes instead.
		params.adjustments = new PrayerAdjustments(offsets[0], offsets[1], offsets[2], offsets[3], offsets[5], offsets[6]);
		return params;
	}

	/** Fills times for the date of the calendar at the place; timezone in hours from GMT. */
	public double[] getPrayerTimes(Calendar date, double latitude, double longitude, double timezone)
	{
		// Calendar months start at 0 and DateComponents months at 1, hence the +1. Only the
		// calendar's date fields are read, not its time or zone.
		DateComponents day = new DateComponents(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
		CalculationParameters params = Parameters();
		PrayerTimes prayers = new PrayerTimes(new Coordinates(latitude, longitude), day, params);
		// Sunset is derived from Maghrib by taking back Maghrib's own adjustment (offsets[5]) and
		// applying the Sunset offset instead. Example: offsets[5] = 3 and offsets[4] = 1 put
		// sunset 2 minutes before maghrib.
		Date sunset = new Date(prayers.maghrib.getTime() - 60000L * (params.adjustments.maghrib - offsets[4]));
		Date[] all = {prayers.fajr, prayers.sunrise, prayers.dhuhr, prayers.asr, sunset, prayers.maghrib, prayers.isha};
		for (int i = 0; i < all.length; i++)
		{
			// Hours since 1970 UTC plus the zone offset, reduced mod 24, give the local time of
			// day. For example, an instant at 10:30 UTC with timezone 3 gives 13.5. Java's % keeps
			// the sign of a negative sum, which the next line wraps into 0 to 24.
			double hours = (all[i].getTime() / 3600000.0 + timezone) % 24;
			times[i] = hours < 0 ? hours + 24 : hours;
		}
		return times;
	}
}
