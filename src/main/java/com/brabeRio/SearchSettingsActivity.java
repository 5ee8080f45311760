/*
 * Builds the search options in their own static map, once, guarded by a flag, and lets callers
 * read or reset them through get and Clear with that map. Most options are fixed, but the Quran,
 * Bukhari and Muslim source toggles depend on which app build Common reports. In a matching build
 * a toggle is visible and on by default; in any other build it is added hidden and off, so that
 * source is not searched.
 */
package com.brabeRio;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.EvveVik.Common.BasicSettingsActivity;

import java.util.HashMap;
import java.util.Map;

public class SearchSettingsActivity extends BasicSettingsActivity {
	static final String Tag="Search";
	public static Map<String, SettingItem> SettingMap = new HashMap<String, SettingItem>();
	static boolean IsInitialized=false;
	public static void Init(Context con)
	{
		if(IsInitialized) 
		{
			return;
		}
		// Goes up with each call, so the order index of later items depends on which branch each
		// source check takes.
		int OrderIndex=0;
		SharedPreferences SettingPrefs= PreferenceManager.getDefaultSharedPreferences(con);
		
		AddSetting(SettingPrefs,SettingMap,OrderIndex++,SettingItem_Type_Bool,true,Tag,"General","Delete Result On Exit",false+"","Delete all result from previous searches before closing seacrch screen","","");
		AddSetting(SettingPrefs,SettingMap,OrderIndex++,SettingItem_Type_Bool,true,Tag,"General","Delete Result On New Search",false+"","Delete all result from previous searches before starting new seacrch","","");
		AddSetting(SettingPrefs,SettingMap,OrderIndex++,SettingItem_Type_Bool,true,Tag,"General","Ignore ehrabs",true+"","","","");
		
		// Both branches add the same key, so get("Search in Quran") finds an item in every build.
		if(Common.IsAppEIE(con)||Common.IsAppEQE(con))
			AddSetting(SettingPrefs,SettingMap,OrderIndex++,SettingItem_Type_Bool,true,Tag,"Quran","Search in Quran",true+"","","","");
		else
			AddSetting(SettingPrefs,SettingMap,OrderIndex++,SettingItem_Type_Bool,false,Tag,"Quran","Search in Quran",false+"","","","");
		// The Bukhari toggle is shown in the EIE, EHE and Sahih Bukhari builds and hidden and off
		// in all others.
		if(Common.IsAppEIE(con)||Common.IsAppEHE(con)||Common.IsAppSahihBukhari(con))
			AddSetting(SettingPrefs,SettingMap,OrderIndex++,SettingItem_Type_Bool,true,Tag,"Hadith","Search in Bukhari",true+"","","","");
		else
			AddSetting(SettingPrefs,SettingMap,OrderIndex++,SettingItem_Type_Bool,false,Tag,"Hadith","Search in Bukhari",false+"","","","");
		
		// Works like the Bukhari check, but with the Sahih Muslim build in place of Sahih Bukhari.
		if(Common.IsAppEIE(con)||Common.IsAppEHE(con)||Common.IsAppSahihMuslim(con))
			AddSetting(SettingPrefs,SettingMap,OrderIndex++,SettingItem_Type_Bool,true,Tag,"Hadith","Search in Muslim",true+"","","","");
		else
			AddSetting(SettingPrefs,SettingMap,OrderIndex++,SettingItem_Type_Bool,false,Tag,"Hadith","Search in Muslim",false+"","","","");
		
		
		AddSetting(SettingPrefs,SettingMap,OrderIndex++,SettingItem_Type_Bool,true,Tag,"Hadith","Ignore sanad",true+"","Do not serach in sanad","","");
		
		
		
		
		IsInitialized=true;
	}
	@Override
	public void PopulateSettingItemList() {
		PopulateSettingItemList(SettingMap);
	}
	public static void Clear(Context con)
	{
		// Resets only this class's map; the prayer-time settings keep their values.
		Clear(con,SettingMap);
	}
	public static SettingItem get(String Key)
	{
		return get(Key,SettingMap);
	}
	
}
