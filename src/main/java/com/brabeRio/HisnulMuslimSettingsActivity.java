/*
 * Holds a process-wide static set of setting items for the Hisnul Muslim screens and exposes it to
 * the shared settings activity base. Init registers each item once, reading current values from
 * the default SharedPreferences. get, Clear and PopulateSettingItemList all hand the same
 * SettingMap to the base class helpers. Leaving the screen with Back returns result code 18 to the
 * caller.
 */
package com.brabeRio;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.EvveVik.Common.BasicSettingsActivity;

import java.util.HashMap;
import java.util.Map;

public class HisnulMuslimSettingsActivity extends BasicSettingsActivity {
	
	static final String Tag = "HisnulMuslimSettings";
	//common setting item map to be used by all similar setting item lists. just Initialize it
	public static Map<String, BasicSettingsActivity.SettingItem> SettingMap = new HashMap<String, BasicSettingsActivity.SettingItem>();

	/**
	 * Stored values for the Arabic font choice, paired by position with
	 * QuranExplorerActivity.ArabicFontNames.
	 */
	public static CharSequence[] Fontsize_ArabicValuesList = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
	
	/**
	 * Display labels paired by position with FontZoomValuesList, so choosing "150 X" stores "150".
	 */
	public static CharSequence[] FontZoomList = {"100 X", "115 X", "125 X", "150 X", "175 X", "200 X", "250 X", "300 X"};
	public static CharSequence[] FontZoomValuesList = {"100", "115", "125", "150", "175", "200", "250", "300"};

	/**
	 * Paired by position with Translations_ValuesList, e.g. "Malay" is stored as "2"; the default
	 * translation "1" is the first entry.
	 */
	public static CharSequence[] Translations_NamesList = {"English", "Malay", "Azerbaijani", "Deutsch", "French", "\u0420\u0443\u0441\u0441\u043a\u0438\u0439"};
	public static CharSequence[] Translations_ValuesList = {"1", "2", "3", "4","5","6"};

	//To make sure we do not load values again & again, if it is already loaded
	static boolean IsInitialized = false;
	
	public static void Init(Context con){
		
		// Later calls return without touching SettingMap, so Init reads the preferences only on
		// its first call in the process.
		if (!IsInitialized) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
			// Incremented after each item, giving the thirteen items orders 0 through 12 in the
			// sequence they are added.
			int OrderIndex=0;

	
			// Defaults come from Common: the first color value here for text, the third for Ehrab
			// below, and the app's default Arabic font ID for the font item.
			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_List, true, Tag, "Appearance", "Text color", "" + Common.Color_ValuesList[0]," selected.\nSelect Text color",Common.Color_List,Common.Color_ValuesList);
			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_List, true, Tag, "Appearance", "Arabic font", ""+Common.GetDefaultArabicFontID(con)," selected.\nSelect font for arabic text",QuranExplorerActivity.ArabicFontNames, Fontsize_ArabicValuesList);
			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_List, true, Tag, "Appearance", "Ehrab color", "" + Common.Color_ValuesList[2]," selected.\nSelect Ehrab color",Common.Color_List,Common.Color_ValuesList);

			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_List, true, Tag, "Appearance", "Zoom level", "100"," selected.\nSelect Zoomin level for large screens", FontZoomList, FontZoomValuesList);
			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_List, true, Tag, "Appearance", "Font", ""," selected\nSet font for english text",Common.EnglishFontsList,Common.EnglishFontsValuesList);
			
			// SettingItem_Type_Int items take two trailing strings instead of a name list and a value
			// list.
			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_Int, true, Tag, "Appearance", "Translation font size", "25"," selected\nSet font for Translation", "3", "500");
			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_Int, true, Tag, "Appearance", "Transliteration font size", "20"," selected\nSet font for Transliteration", "3", "500");
			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_Int, true, Tag, "Appearance", "References font size", "10"," selected\nSet font for References", "3", "500");
			
			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_List, true, Tag, "Contents", "Select Translation", "1"," selected.\nSelect translation language",Translations_NamesList, Translations_ValuesList);
			
			// Bool items pass empty strings for both trailing arguments, since they have no choice
			// list.
			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_Bool, true, Tag, "Contents", "Arabic", "true","Show/Hide Arabic text", "", "");
			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_Bool, true, Tag, "Contents", "Transliteration", "true","Show/Hide Transliteration text", "", "");
			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_Bool, true, Tag, "Contents", "Translation", "true","Show/Hide Translation text", "", "");
			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_Bool, true, Tag, "Contents", "References", "true","Show/Hide References", "", "");
			
			// Set only after every item has been added.
			IsInitialized = true;
		}
	}
	
	//populate local mapping  list for this setting UI
	 @Override
	public void PopulateSettingItemList() 	{   
		
		 // Delegates to the base class with the shared static map, so every instance of this
		 // screen shows the same items.
		 PopulateSettingItemList(SettingMap);
	 }
	
	
	public static void Clear(Context con)
	{
		Clear(con, SettingMap);
	}
	public static SettingItem get(String Key)
	{
		return get(Key, SettingMap);
	}
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;

		// we set the result to 18 to tell caller that it's from this preference activity
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
	    	// 18 marks the result as coming from this settings screen; only a Back press with
	    	// repeat count 0 triggers it, and other keys go to the base class.
	    	setResult(18);
	    	finish();
	    	handled = true;
	    }
	    if (!handled) {
	    	handled = super.onKeyDown(keyCode, event);
	    }
	        return handled;
	}

}
