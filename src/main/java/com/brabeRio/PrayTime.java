package com.brabeRio;

import java.util.Calendar;

public class PrayTime
{
	public int Time12 = 1;
	public int Karachi = 1, ISNA = 2, MWL = 3, Makkah = 4, Egypt = 5, Custom = 7;
	public int Shafii = 0, Hanafi = 1;
	public int AngleBased = 3;
	public double[] times = new double[7];

	public void setTimeFormat(int format) {}
	public void setCalcMethod(int method) {}
	public void setAsrJuristic(int juristic) {}
	public void setAdjustHighLats(int method) {}
	public void tune(int[] offsets) {}
	public void getPrayerTimes(Calendar date, double latitude, double longitude, double timezone) {}
}
