/*
 * Holds the alarm settings of one prayer at a time in a static map. Init fills the map from the
 * default shared preferences under a tag built from the prayer name, and get serves lookups from
 * it. AlarmTypes and AlarmTypesValues feed the list-type notification setting. The activity hands
 * the map to the base class to build its screen, and Back returns result code 14 to the caller.
 * Callers therefore need Init for the wanted prayer before the screen or get is used.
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

public class PrayersAlarmSettingsActivity extends BasicSettingsActivity { 

	static final String MainTag="PrayersAlarmSettingsActivity";

	public static Map<String, SettingItem> SettingMap= new HashMap<String, SettingItem>();

	/**
	 * Labels and stored values pair by position, so the defaults 1 and 2 chosen in Init mean "No
	 * Action" and "Notification Only"; reordering either array changes what those defaults select.
	 */
	public static CharSequence[] AlarmTypes=new CharSequence[]{"No Action", "Notification Only", "Notification with sound", "Notification with Adhan Makkah", "Notification with Adhan Madina"};
	public static CharSequence[] AlarmTypesValues=new CharSequence[]{"1","2","3","4","5"};	

	static boolean IsInitialized=false;
	// The prayer whose settings SettingMap holds; Init for another prayer loads that prayer's.
	static String InitializedSalatName="";

    @Override
    public void PopulateSettingItemList() {
    	super.PopulateSettingItemList(SettingMap);
    }

	public static void Clear(Context ParentContext) {
		Clear(ParentContext,SettingMap);
	}
	
	public static void Init(Context ParentContext, String SalatName) 
	{
		// Skips work only when the same prayer is asked for again; any other name reruns every
		// AddSetting below into the same SettingMap.
		if(IsInitialized && SalatName.equals(InitializedSalatName))
		{
			Log.i(MainTag,"Already initialized");		
		}
		else
		{
		    Log.i("SalatTimeSettingsActivity","Initialization stated");
	        // Every AddSetting below gets this tag, which carries the prayer name: "Asr" gives
	        // "PrayersAlarmSettingsActivityAsr".
	        String Tag=MainTag+SalatName;
	    	int Counter=0; //This value must be increamented in order for each control in settings activity
	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ParentContext);

	    	// "Notification Only" by default, "No Action" for sunrise and sunset
	    	int NotificationType=2;
	    	
	    	// Compared ignoring case, so "sunrise" or "SUNSET" also get value 1.
	    	if(SalatName.equalsIgnoreCase( "Sunrise" )|| SalatName.equalsIgnoreCase( "Sunset"  ))
	    	{
	    		NotificationType=1;
	    	}
	    	
	    	AddSetting(prefs,SettingMap,Counter++,SettingItem_Type_List,true,Tag,"","Notification Type",NotificationType + "",""
	        		  		            		   + " selected.\n"
	        		  		            		   + "Select Notification Type",AlarmTypes,AlarmTypesValues);	    	
	    	
	    	// Offset defaults to 0 minutes, bounded by "-20" and "+30"; the plus sign is part of
	    	// the string passed on.
	    	AddSetting(prefs,SettingMap,Counter++,SettingItem_Type_Int,true,Tag,"","Offset Time","0"," Min. selected"
	        		  		            		   + "\n"
	        		  		            		   + "Set offset in minutes","-20","+30");

	    	AddSetting(prefs,SettingMap,Counter++,SettingItem_Type_Bool,true,Tag,"","Use Hanafi Madhab","false","","","");

	    	AddSetting(prefs,SettingMap,Counter++,SettingItem_Type_Bool,true,Tag,"Location","Detect Location automatically","true","","","");
	    	
	    	// Latitude and longitude default to 19.0 and 73.0, and GMT to 5.5 (built as 5.5+"").
	    	// Their ranges are -90 to 90, -180 to 180 and -24 to 24.
	    	AddSetting(prefs,SettingMap,Counter++,SettingItem_Type_Double,true,Tag,"Location","Latitude","19.0",""
     		  		            		   + " selected.","-90","90");
	    	
	    	AddSetting(prefs,SettingMap,Counter++,SettingItem_Type_Double,true,Tag,"Location","Longitude","73.0",""
        		  		            		   + " selected.","-180","180");
	    	
	    	AddSetting(prefs,SettingMap,Counter++,SettingItem_Type_Double,true,Tag,"Location","GMT",5.5+"",""
        		  		            		   + " selected.","-24","24");
	    	
	    	// The Last* entries and the two after them pass false where the shown settings pass
	    	// true, and share the "Invisible" group; they default to the same location as the
	    	// visible entries.
	    	AddSetting(prefs,SettingMap,Counter++,SettingItem_Type_Double,false,Tag,"Invisible","LastLatitude","19.0",""
      		  		            		   + " selected.","-180","180");
	    	
	    	AddSetting(prefs,SettingMap,Counter++,SettingItem_Type_Double,false,Tag,"Invisible","LastLongitude","73.0",""
        		  		            		   + " selected.","-180","180");
	    	
	    	AddSetting(prefs,SettingMap,Counter++,SettingItem_Type_Double,false,Tag,"Invisible","LastGMT",5.5+"",""
        		  		            		   + " selected.","-24","24");

	    	AddSetting(prefs,SettingMap,Counter++,SettingItem_Type_Bool,false,Tag,"Invisible","ValuesLoadedFirstTime","false","na","","");

	    	AddSetting(prefs,SettingMap,Counter++,SettingItem_Type_Bool,false,Tag,"Invisible","LastRetrievedAddress","","","","");

			// Both are recorded only after every setting is added, so the next call for the same
			// prayer skips the block above.
			IsInitialized = true;
			InitializedSalatName = SalatName;
		    Log.i("SalatTimeSettingsActivity","Initialized");
		}
	}

	public static SettingItem get(String Key) {
		return get(Key,SettingMap);
	}

    /**
     * Only the first Back press (repeat count 0) is handled here: it sets result code 14 with no
     * data and finishes. Held-key repeats and other keys go to the base handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

	    	setResult(14,null);
	    	finish();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	    
    }

}
