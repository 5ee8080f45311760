/*
 * Keeps the app-wide settings in one static map that Init fills once per process from the default
 * shared preferences, and other classes read them through get. The activity itself only hands that
 * map to the base class to build its screen. StorageDirectory derives a per-package data folder
 * from the stored storage root. Init must therefore have run before get or StorageDirectory are
 * used.
 */
package com.brabeRio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.EvveVik.Common.BasicSettingsActivity;

import java.util.HashMap;
import java.util.Map;

public class MainSettingsActivity extends BasicSettingsActivity{

	static final String Tag="MainSettingsActivity";

    public static Map<String, SettingItem> SettingMap= new HashMap<String, SettingItem>();
    
    /**
     * Set only after every AddSetting call in Init has run, so later Init calls return at once;
     * because the flag and map are static, a setting added to Init reaches the map only in a new
     * process.
     */
    static boolean IsInitialized=false;
    
	public static void Init(Context ParentContext)
	{
		if(!IsInitialized)
		{
		    Log.i(Tag,"Initialization stated");
			
	    	int Counter=0; //This value must be increamented in order for each control in settings activity
	    	
	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ParentContext);
	    	
	    	// The storage root defaults to the external storage directory path; StorageDirectory
	    	// and the audio downloader append their folders to this value.
	    	AddSetting(prefs,SettingMap,Counter++,SettingItem_Type_String,false,Tag,"","CurrentStorageSdCard",Environment.getExternalStorageDirectory().getPath()+ "","","","");
	    	AddSetting(prefs,SettingMap,Counter++,1005,false,Tag,"","LicenseValidDate","2000-10-10","","","");
	    	// Both font sizes default to 14, with 3 and 500 as the last two arguments bounding the
	    	// value.
	    	AddSetting(prefs,SettingMap,Counter++,SettingItem_Type_Int,true,Tag,"Appearance:Urdu text","Arabic font size","14",""
	        		  		            		   + " selected\n"
	        		                			   + "Set font size for Arabic text","3","500");

	    	AddSetting(prefs,SettingMap,Counter++,SettingItem_Type_Int,true,Tag,"Appearance:Urdu text","English font size","14",""
	        		  		            		   + " selected\n"
	        		                			   + "Set font size for English text","3","500");

	    	AddSetting(prefs,SettingMap,Counter++,1001,false,Tag,"Invisible","RegistrationDone","false","","","");

			IsInitialized = true;
		    Log.i(Tag,"Initialized");
		}
	}

    @Override
    public void PopulateSettingItemList() {
    	// Passes the shared static map, so the screen is built from the same entries Init added
    	// and get reads.
    	super.PopulateSettingItemList(SettingMap);    
    }

	public static void Clear(Context ParentContext) {
		Clear(ParentContext,SettingMap);
	}

	/**
	 * Looks Key up in the shared map, which starts empty, so this depends on Init having run.
	 */
	public static SettingItem get(String Key) {
		return get(Key,SettingMap);
	}

	/**
	 * Picks a subfolder by the running package name, compared ignoring case, and appends it to the
	 * stored storage root; every result ends with a slash. For example, a root of
	 * /storage/emulated/0 under the package ending in eQuranExplorer gives
	 * /storage/emulated/0/eIslamExplorer/eQuran/, and any unlisted package falls back to
	 * /eIslamExplorer/.
	 */
	public static String StorageDirectory(Context context) {
		if(context.getPackageName().equalsIgnoreCase("com.mibeTor"))
		{
	        return get("CurrentStorageSdCard").getStringValue()+"/eIslamExplorer/";    			
		}
		else if(context.getPackageName().equalsIgnoreCase("com.eIslamExplorer"))
		{
	        return get("CurrentStorageSdCard").getStringValue()+"/eIslamExplorer/";    			
		}
		else if(context.getPackageName().equalsIgnoreCase("com.SahihBukhari"))
		{
	        return get("CurrentStorageSdCard").getStringValue()+"/eIslamExplorer/SahihBukhari/";    						
		}
		else if(context.getPackageName().equalsIgnoreCase("com.SahihMuslim"))
		{
	        return get("CurrentStorageSdCard").getStringValue()+"/eIslamExplorer/SahihMuslim/";    									
		}
		else if(context.getPackageName().equalsIgnoreCase("com.eIslamExplorer.eQuranExplorer"))
		{
	        return get("CurrentStorageSdCard").getStringValue()+"/eIslamExplorer/eQuran/";    									
		}
		else if(context.getPackageName().equalsIgnoreCase("com.eIslamExplorer.eQuranExplorerLite"))
		{
	        return get("CurrentStorageSdCard").getStringValue()+"/eIslamExplorer/eQuranLite/";    									
		}
		else if(context.getPackageName().equalsIgnoreCase("com.eIslamExplorer.eHadithExplorer"))
		{
	        return get("CurrentStorageSdCard").getStringValue()+"/eIslamExplorer/eHadith/";    									
		}
		else if(context.getPackageName().equalsIgnoreCase("com.eIslamExplorer.eHadithExplorerLite"))
		{
	        return get("CurrentStorageSdCard").getStringValue()+"/eIslamExplorer/eHadithLite/";    									
		}
		else 
		{
	        return get("CurrentStorageSdCard").getStringValue()+"/eIslamExplorer/";    			
		} 			
	}

}
