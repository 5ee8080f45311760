/*
 * Holds the settings of the Lugat screens in one static map that every caller of Init shares. Init
 * builds it once from the default SharedPreferences through six AddSetting calls. Each call passes
 * an order index, a type, a category string, a key, a default, a help text and two further list or
 * range arguments. Other classes read values through the static get. PopulateSettingItemList and
 * Clear hand the same map to the BasicSettingsActivity helpers. Pressing Back reports result 16,
 * which both Lugat activities use to redraw.
 */
package com.brabeRio;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.EvveVik.Common.BasicSettingsActivity;

import java.util.HashMap;
import java.util.Map;

public class LugatSettingActivity extends BasicSettingsActivity {
	/**
	 * Passed as the tag argument of every AddSetting call in Init.
	 */
	static final String Tag="LugatMain";
	/**
	 * Static, so LugatActivity, LugatWordInfoActivity and this screen all see the same entries.
	 */
	public static Map<String, SettingItem> SettingMap=new HashMap<String, SettingItem>();
	/**
	 * Makes Init run its body once while the class stays loaded. Later calls neither re-read the
	 * preferences nor add entries.
	 */
	static boolean IsInitialized=false;
	
	public static void Init(Context con) 
	{
		if(!IsInitialized)
		{
			SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(con);
			// OrderIndex++ gives the settings indexes 0 to 5 in call order, so moving a call
			// changes its index.
			int OrderIndex=0;
			// Both Lugat activities read this key with getIntValue to build their ArabicTextView
			// instances. Its default comes from Common.GetDefaultArabicFontID.
			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_List, true, Tag, "Appearance", "Arabic font",""+Common.GetDefaultArabicFontID(con), " selected.\nSelect font for arabic text",QuranExplorerActivity.ArabicFontNames,QuranSettingsActivity.Fontsize_ArabicValuesList);
			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_List, true, Tag, "Appearance:Urdu text", "Urdu font","Urdu Naksh Asiatype.ttf", " selected\nSet font for urdu text",Common.UrduFontsList,Common.UrduFontsValuesList);
			// Int settings pass "3" and "500" where list settings pass their name and value lists.
			// The default here is "10", and the English size below uses "15".
			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_Int, true, Tag, "Appearance:Urdu text", "Urdu font size", "10", " selected\nSet font size for urdu translation","3","500");
			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_List, true, Tag, "Appearance:English text", "English font","", " selected\nSet font for english translation",Common.EnglishFontsList,Common.EnglishFontsValuesList);
			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_Int, true, Tag, "Appearance:English text", "English font size", "15", " selected\nSet font for english text","3","500");
			AddSetting(prefs, SettingMap, OrderIndex++, SettingItem_Type_Bool, true, Tag, "Appearance", "Full screen", "true", "Show/Hide full screen","","");
			// Set only after all six calls, so an exception part way through leaves Init to run
			// again on the next call.
			IsInitialized=true;
		}
	}
	
	@Override
	public void PopulateSettingItemList() 
	{
		// Gives the base class the static map, so this screen shows the same entries that get
		// reads.
		PopulateSettingItemList(SettingMap);
	}
	
	public static void Clear(Context con)
	{
		Clear(con,SettingMap);
	}
	
	/**
	 * Key strings must match the ones used in Init exactly, for example "Arabic font".
	 */
	public static SettingItem get(String Key)
	{
		return get(Key, SettingMap);
	}		
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // The first Back press ends the screen with result 16. Repeats fall through to the
            // default handling.
            if (event.getRepeatCount() == 0)
            {
                setResult(16);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
	}
}
