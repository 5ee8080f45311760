/*
 * Defines the prayer-time settings as items in one static map that every caller shares, and shows
 * them in a settings screen. Init builds the map once: visible items for calculation, location and
 * other options, then hidden items under the "Invisible" group that hold the last known location,
 * a first-load flag, the last address and seven per-prayer integers. The get and Clear methods
 * look keys up in that map, so Init must run before them. Clear keeps the Hijri correction across
 * a reset, and the back key closes the screen with result code 14.
 */
package com.brabeRio;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;

import com.EvveVik.Common.BasicSettingsActivity;

import java.util.HashMap;
import java.util.Map;

public class SalatTimeSettingsActivity extends BasicSettingsActivity {
	static final String Tag="SalatTimeSettings";
	/**
	 * Static and filled only by Init, so every instance and static caller sees the same items.
	 */
	public static Map<String, SettingItem> SettingMap = new HashMap<String, SettingItem>();
	public static CharSequence[] MethodList ={
	"University of Islamic Sciences, Karachi(Afghanistan, Bangladesh, India, Iran, Kuwait, parts of Europe)",	
	"Islamic Society of North America - ISNA (Canada, Parts of UK, parts of United States)",
	"Muslim World League-MWL(parts of Europe, Far East, parts of United States)",
	"Umm al-Qurra, Makkah (Saudi Arabia)",
	"Egyptian General Authority of Survey (Indonesia, Iraq, Jordan, Lebanon, Malaysia, Singapore, Syria, parts of Africa, parts of United States)",
	"Fixed Ishaa Angle Interval, always 90 (Bahrain, Oman, Qatar, United Arab Emirates)",
	};
	/**
	 * Matched by position with MethodList; the default "0" picks the first method, Karachi.
	 */
	public static CharSequence[] MethodValuesList ={
		"0",	
		"1",	
		"2",	
		"3", 
		"4",
		"5",
	};
	/**
	 * Matched by position with HijriCorrectionValuesList, so "None" at index 3 stores "0" and "-2
	 * Days" stores "-2".
	 */
	public static CharSequence[] HijriCorrectionList ={
		"-3 Days", 
		"-2 Days","-1 Days", 
		"None", 
		"+1 Days","+2 Days", 
		"+3 Days"
	};
	public static CharSequence[] HijriCorrectionValuesList ={
		"-3", 
		"-2","-1", 
		"0", 
		"1","2", 
		"3"
	};
	/**
	 * Stops a second Init call from adding the same items again.
	 */
	static boolean IsInitialized=false;
	public static void Init(Context con)
	{
		if(IsInitialized)
		{
			Log.i("SalatTimeSettingsActivity","Already initialized");
			return;
		}else{
			Log.i("SalatTimeSettingsActivity","Initialization stated");
		}
		// Goes up by one with each AddSetting call, so the order of the calls below sets each
		// item's order index.
		int OrderIndex=0;
		SharedPreferences SettingPrefs= PreferenceManager.getDefaultSharedPreferences(con);
		// For list items the last two arrays are the labels and the stored values.
		AddSetting(SettingPrefs,SettingMap,OrderIndex++,SettingItem_Type_List,true,Tag,"Calculation","Calculation Method","0"," selected.\nSelect Calculation Method",MethodList,MethodValuesList);
		AddSetting(SettingPrefs,SettingMap,OrderIndex++,SettingItem_Type_Bool,true,Tag,"Calculation","Use Hanafi Madhab",false+"","","","");
		AddSetting(SettingPrefs,SettingMap,OrderIndex++,SettingItem_Type_List,true,Tag,"Calculation","Hijri Correction","0"," selected.\nSelect no of days to be corrected",HijriCorrectionList,HijriCorrectionValuesList);
		AddSetting(SettingPrefs,SettingMap,OrderIndex++,SettingItem_Type_Bool,true,Tag,"Location","Detect Location automatically",true+"","","","");
		// For double items the last two strings give the range, here -90 to 90 for latitude.
		AddSetting(SettingPrefs,SettingMap,OrderIndex++,SettingItem_Type_Double,true,Tag,"Location","Latitude",19.0+"",	" selected.","-90","90");
		AddSetting(SettingPrefs,SettingMap,OrderIndex++,SettingItem_Type_Double,true,Tag,"Location","Longitude",73.0+"", " selected.","-180","180");
		AddSetting(SettingPrefs,SettingMap,OrderIndex++,SettingItem_Type_Double,true,Tag,"Location","GMT",5.5+"", " selected.","-24","24");
		AddSetting(SettingPrefs,SettingMap,OrderIndex++,SettingItem_Type_Bool,true,Tag,"Other","Bismilla at BootUp","false","","","");
			
		
		//laststatus
		AddSetting(SettingPrefs,SettingMap,OrderIndex++,SettingItem_Type_Double,false,Tag,"Invisible","LastLatitude",19.0+"",	" selected.","-180","180");
		AddSetting(SettingPrefs,SettingMap,OrderIndex++,SettingItem_Type_Double,false,Tag,"Invisible","LastLongitude",73.0+"", " selected.","-180","180");
		AddSetting(SettingPrefs,SettingMap,OrderIndex++,SettingItem_Type_Double,false,Tag,"Invisible","LastGMT",5.5+"", " selected.","-24","24");
		AddSetting(SettingPrefs,SettingMap,OrderIndex++,SettingItem_Type_Bool,false,Tag,"Invisible","ValuesLoadedFirstTime","false","na","","");
		AddSetting(SettingPrefs,SettingMap,OrderIndex++,SettingItem_Type_Bool,false,Tag,"Invisible","LastRetrievedAddress","","","","");
		// Keys come from concatenation, so "Prayer"+0 becomes "Prayer0"; all seven default to 1
		// except Prayer4, which defaults to 0, with a range of 0 to 4.
		AddSetting(SettingPrefs,SettingMap,OrderIndex++,SettingItem_Type_Int,false,Tag,"Invisible","Prayer"+0,	""+1, "na","0","4");
		AddSetting(SettingPrefs,SettingMap,OrderIndex++,SettingItem_Type_Int,false,Tag,"Invisible","Prayer"+1,	""+1, "na","0","4");
		AddSetting(SettingPrefs,SettingMap,OrderIndex++,SettingItem_Type_Int,false,Tag,"Invisible","Prayer"+2,	""+1, "na","0","4");
		AddSetting(SettingPrefs,SettingMap,OrderIndex++,SettingItem_Type_Int,false,Tag,"Invisible","Prayer"+3,	""+1, "na","0","4");
		AddSetting(SettingPrefs,SettingMap,OrderIndex++,SettingItem_Type_Int,false,Tag,"Invisible","Prayer"+4,	""+0, "na","0","4");
		AddSetting(SettingPrefs,SettingMap,OrderIndex++,SettingItem_Type_Int,false,Tag,"Invisible","Prayer"+5,	""+1, "na","0","4");
		AddSetting(SettingPrefs,SettingMap,OrderIndex++,SettingItem_Type_Int,false,Tag,"Invisible","Prayer"+6,	""+1, "na","0","4");
		
		
		
		IsInitialized=true;
		Log.i("SalatTimeSettingsActivity","Initialized");
	}
	@Override
	public void PopulateSettingItemList() {
		// Hands this class's map to the base class so the screen lists these items.
		PopulateSettingItemList(SettingMap);
	}
	public static void Clear(Context con)
	{
		// keep the Hijri correction across a reset
		int HijriCorrection=get("Hijri Correction").getIntValue();
		// The value is read before the base Clear and written back as a string afterwards, for
		// example -2 becomes "-2"; this relies on Init having added the key.
		Clear(con,SettingMap);
		get("Hijri Correction").SetValue(HijriCorrection+"");
		
	}
	public static SettingItem get(String Key)
	{
		return get(Key,SettingMap);
	}
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Only the first press counts; key repeats from a held button fall through to the base
		// handler.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			// Set before finish so that the starting activity gets code 14.
			setResult(14);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
}
