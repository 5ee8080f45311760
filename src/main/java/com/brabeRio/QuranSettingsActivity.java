/*
 * Builds, once per process, a static map of twenty app settings read against the default shared
 * preferences, and serves that map to the settings screen and to other code. Until Init runs the
 * map is empty, so get, Clear and PopulateSettingItemList only see entries after it. A static flag
 * makes later Init calls return without adding anything. The activity itself lists the map through
 * its base class and, on a first Back press, finishes with result code 8.
 */
package com.brabeRio;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.EvveVik.Common.BasicSettingsActivity;

import java.util.HashMap;
import java.util.Map;

public class QuranSettingsActivity extends BasicSettingsActivity {
	final static String Tag ="QuranSettings";
	/**
	 * Static, so every instance and the static helpers below share it. It is filled only through
	 * the AddSetting calls in Init.
	 */
	public static Map<String, SettingItem> SettingMap = new HashMap<String, SettingItem>();
	/**
	 * Passed as the value list beside QuranExplorerActivity.UrduFontNames for the "Urdu font old"
	 * setting.
	 */
	public static CharSequence[] Fontsize_UrduValuesList={"10","11","12","13","14"};
	public static CharSequence[] Fontsize_ArabicValuesList={"0","1","2","3","4","5","6","7","8","9"};
	/**
	 * Display labels for the zoom setting. Each label sits at the same index as its value in
	 * FontZoomValuesList; for example, index 3 holds "150 X" and "150". Both arrays must keep the
	 * same length and order.
	 */
	public static CharSequence[] FontZoomList={"100 X", "115 X", "125 X", "150 X", "175 X", "200 X", "250 X", "300 X"};
	public static CharSequence[] FontZoomValuesList={"100", "115","125", "150", "175", "200", "250", "300"};
	
	/**
	 * Nothing in this class resets it, and Clear here leaves it untouched, so once it is true Init
	 * never rebuilds the map in the same process.
	 */
	static boolean IsInitialized=false;
	public static void Init(Context con) {
		if(!IsInitialized)
		{
			SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(con);
			// Incremented after each AddSetting call, so the twenty entries get order values 0
			// through 19 in the sequence written here. Inserting a line shifts the order of every
			// entry after it.
			int OrderIndex=0;
			// Defaults that come from Common are computed at Init time and turned into text by
			// concatenation with an empty string, because every default is passed as a string.
			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_List, true, Tag, "Appearance:Arabic text", "Arabic font", ""+Common.GetDefaultArabicFontID(con), " selected.\nSelect font for arabic text", QuranExplorerActivity.ArabicFontNames,Fontsize_ArabicValuesList);
			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_List, true, Tag, "Appearance:Arabic text", "Zoom level", "100", " selected.\nSelect Zoomin level of arabic text for large screens", FontZoomList, FontZoomValuesList);
			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_List, true, Tag, "Appearance:Arabic text", "Ehrab color", ""+Common.Color_ValuesList[6], " selected.\nSelect Ehrab color", Common.Color_List, Common.Color_ValuesList);
			// Bool entries pass empty strings for the two trailing arguments.
			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_Bool, true, Tag, "Appearance:Arabic text", "Color Coded Tajweed", "false", "Color coded tajweed\nText color will be disabled", "", "");
			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_Bool, true, Tag, "Appearance:Arabic text", "Tajweed legend", "true", "Tajweed color legend\nMeaning of each color", "", "");
			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_List, false, Tag, "Appearance:Urdu text", "Urdu font old", ""+Common.GetDefaultUrduFontID(con), " selected\nSet font for urdu translation", QuranExplorerActivity.UrduFontNames,Fontsize_UrduValuesList);
			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_List, true, Tag, "Appearance:Urdu text", "Urdu font", "Urdu Naksh Asiatype.ttf", " selected\nSet font for urdu translation", Common.UrduFontsList, Common.UrduFontsValuesList);
			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_Int, true, Tag, "Appearance:Urdu text","Urdu font size","14"," selected\nSet font size for urdu translation","3","500");
			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_List, true, Tag, "Appearance:English text", "English font", "", " selected\nSet font for english translation", Common.EnglishFontsList, Common.EnglishFontsValuesList);
			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_Int, true, Tag, "Appearance:English text","English font size","15"," selected\nSet font size for english translation","3","500");
			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_List, true, Tag, "Appearance:All text", "Text color", ""+Common.Color_ValuesList[0], " selected.\nSelect Text color", Common.Color_List, Common.Color_ValuesList);
			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_Bool, true, Tag, "Contents" , "Show translation names", "false", "Show/Hide translation names", "", "");
			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_Bool, true, Tag, "Contents" , "Top Toolbar", "true", "Show/Hide toolbar at top", "", "");
			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_Bool, true, Tag, "Contents" , "Bottom Toolbar", "true", "Show/Hide toolbar at bottom", "", "");
			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_Bool, true, Tag, "Other", "Stay awake", "true", "Stay awake while using Quran", "", "");
			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_Bool, true, Tag, "Other" , "Full screen", "true", "Show/Hide full screen", "", "");
			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_Bool, true, Tag, "Other", "Response single click","true", "Change fullscreen and Toolbar on single touch(click) on ayah", "", "");
			// The three Invisible entries hold integers with default "1". They and "Urdu font old"
			// pass false as the fifth argument, while every other entry passes true.
			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_Int, false, Tag, "Invisible", "LastReadSurah", "1", "na", "1","114");
			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_Int, false, Tag, "Invisible", "LastReadAyah", "1", "na", "1","286");
			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_Int, false, Tag, "Invisible", "SelectedReciter", "1", "na", "1","100");
			// Set only after all entries are added, so an exception part way through leaves the
			// flag false, and a later Init call runs the whole list again.
			IsInitialized=true;
		}
	}

	@Override
	public void PopulateSettingItemList() {
		// Hands the shared static map to the base class, so every instance lists the same entries
		// Init built.
		PopulateSettingItemList(SettingMap);		
	}

	/**
	 * Delegates to the base Clear with this class's map. IsInitialized stays true afterwards.
	 */
	public static void Clear(Context con) {
		Clear(con, SettingMap);		
	}
	/**
	 * Looks up Key in SettingMap through the base helper, so it finds entries only after Init has
	 * run.
	 */
	public static SettingItem get(String Key) {
		return get(Key, SettingMap);		
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // if back was pressed
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
        	// setResult hands code 8 to a caller that started this screen for a result. Only a
        	// first, non-repeated Back press takes this path, and returning true stops the default
        	// Back handling from also running.
        	setResult(8);
        	finish();
        	return true;
        }
        else
        	return super.onKeyDown(keyCode, event);
    }
}
