/*
 * Turns a subclass-supplied list of SettingItem descriptors into Android settings kept in
 * SharedPreferences, and reads and writes each setting according to its type. onCreate loads
 * R.xml.settings and calls PopulateSettingItemList. It then builds one preference per item,
 * grouped into categories named by Group under the "MainScreen" screen. EditTextChangeListener
 * maps each edited preference back to its item by key, refuses Int or Double text that does not
 * parse or is out of bounds, and keeps summaries current. The static helpers keep items in a map
 * keyed by Name and clear their stored values, and GetLayout builds a simpler view with toggle and
 * choice-dialog rows from the same map.
 */
package com.EvveVik.Common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public abstract class BasicSettingsActivity extends PreferenceActivity  implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Type codes held by each SettingItem; every accessor switches on them, and a code outside
	 * these five falls through to the generic fallback paths.
	 */
	public static final int SettingItem_Type_Bool = 1001;
	public static final int SettingItem_Type_Int = 1002;
	public static final int SettingItem_Type_List = 1003;
	public static final int SettingItem_Type_Double = 1004;
	public static final int SettingItem_Type_String = 1005;
	
	/**
	 * Called from onCreate after the XML is loaded and before any preference is built; it must
	 * leave SettingItemList filled, for example through PopulateSettingItemList(Map).
	 */
	public abstract void PopulateSettingItemList();
	/**
	 * Items shown by onCreate, in list order; the change listener also scans it to map a
	 * preference key back to its item.
	 */
	protected ArrayList<SettingItem> SettingItemList = new ArrayList<BasicSettingsActivity.SettingItem>();
		
	/**
	 * Describes one setting and reads or writes it, under Key, in the SharedPreferences given at
	 * construction. For Int and Double, Var1 and Var2 are the lower and upper bound as text; for
	 * List, Var1 holds the captions and Var2 the matching values, both as CharSequence[].
	 */
	public static class SettingItem
	{
		private SharedPreferences 	prefs;
		/**
		 * Not set by the constructor, so it starts false; AddSetting and SetVisibility set it, and
		 * only visible items are listed or laid out.
		 */
		public boolean				Visible;
		public int 					Type;
		public String 				Key;
		public String 				Group;
		public String 				Name;
		/**
		 * Starts as the default value in text form; getStringValue and the List branches of the
		 * numeric getters replace it with the stored string.
		 */
		public String 				Value;
		public String 				Description;
		public Object  				Var1;
		public Object  				Var2;
		/**
		 * Sort key for SettingItemComparable; lower values come first.
		 */
		int							OrderIndex;
		public SettingItem(SharedPreferences iprefs,int iType, String iKey, String iGroup, String iName, String iValue, String iDescription, Object iVar1, Object iVar2, int iOrderIndex)
		{
			prefs 		= iprefs;
			Type 		= iType;
			Key 		= iKey;
			Group		= iGroup;
			Name 		= iName;
			Value 		= iValue;
			Description = iDescription;
			Var1 		= iVar1;
			Var2 		= iVar2;
			OrderIndex 	= iOrderIndex;
			// an empty range bound is stored as "-1", meaning "no limit"
			if (Type == SettingItem_Type_Int || Type == SettingItem_Type_Double)
			{
				if (Var1.toString().trim().length()<=0)
					Var1 = "-1";
				if (Var2.toString().trim().length()<=0)
					Var2 = "-1";
			}
			// Runs at once, so a stored value that breaks the item's rule is reset to the default
			// as soon as the item is built; see validate for the cases.
			validate();
		}
		public void SetVisibility(boolean iVisible)
		{
			Visible = iVisible;
		}
		/**
		 * Builds the text shown under a setting. Text and number types quote the stored string,
		 * e.g. stored "5" with Description "sec" gives "\"5\" sec". List shows the quoted caption
		 * of the matching value, or the raw value unquoted when none matches; Bool shows only the
		 * description, and an unknown type gives an empty string.
		 */
		public String getSummary()
		{
			String s ="";
			String Caption="";
			CharSequence[] entryCaptions;
			CharSequence[] entryValues;
			
			switch (Type)
			{
				case SettingItem_Type_String:
				case SettingItem_Type_Int:
				case SettingItem_Type_Double:
					Caption = prefs.getString(Key,Value);
					s = "\""+Caption+"\" "+Description;
					break;
				case SettingItem_Type_List:
					entryValues = (CharSequence[])Var2;
					entryCaptions = (CharSequence[])Var1;
					Caption = getStringValue();
					for (int i=0 ;i < entryValues.length ; i++)
					{
						if (entryValues[i].equals(getStringValue()))
						{
							Caption = "\""+entryCaptions[i].toString()+"\"";
							break;
						}
					}
					s = Caption +" " +Description;
					break;
				case SettingItem_Type_Bool:
					s = Description;
					break;
					
			}
			
			return s;
		}
		/**
		 * Stores text for any type; a Bool becomes true only for "true" in any letter case, and
		 * anything else stores false. Numbers and list values are kept as strings, which is the
		 * form the getters read back. The commit is synchronous.
		 */
		public void SetValue(String NewValue)
		{
			SharedPreferences.Editor editor = prefs.edit();	
			switch (Type)
			{
				case SettingItem_Type_String:
					editor.putString(Key,NewValue);
					break;
				case SettingItem_Type_Bool:
					editor.putBoolean(Key,Boolean.parseBoolean(NewValue));
					break;
				case SettingItem_Type_Int:
					editor.putString(Key,NewValue);
					break;
				case SettingItem_Type_Double:
					editor.putString(Key,NewValue);
					break;
				case SettingItem_Type_List:
					editor.putString(Key,NewValue);
					break;
			}
			editor.commit();
		}
		/**
		 * Integer form of SetValue: a Bool stores true for any nonzero value, and every other type
		 * stores the decimal text, e.g. 7 becomes "7".
		 */
		public void SetValue(int NewValue)
		{
			SharedPreferences.Editor editor = prefs.edit();	
			switch (Type)
			{
				case SettingItem_Type_String:
					editor.putString(Key,""+NewValue);
					break;
				case SettingItem_Type_Bool:
					editor.putBoolean(Key,(NewValue==0)?false:true);
					break;
				case SettingItem_Type_Int:
					editor.putString(Key,""+NewValue);
					break;
				case SettingItem_Type_Double:
					editor.putString(Key,""+NewValue);
					break;
				case SettingItem_Type_List:
					editor.putString(Key,""+NewValue);
					break;
			}
			editor.commit();
		}
		/**
		 * String and Bool give 0; Double is truncated, so "3.9" gives 3. If the stored text does
		 * not parse, the outer catch parses the default in Value instead, and that parse is not
		 * caught, so a non-numeric default throws out of the method.
		 */
		public int getIntValue()
		{
			try
			{
				String vStr;
				switch (Type)
				{
					case SettingItem_Type_String:
						return 0;
					case SettingItem_Type_Bool:
						return 0;
					case SettingItem_Type_Int:
						vStr = prefs.getString(Key,Value);
						return Integer.parseInt(vStr);
					case SettingItem_Type_Double:
						vStr = prefs.getString(Key,Value);
						return (int)Double.parseDouble(vStr);
					// List values are read as decimal here.
					case SettingItem_Type_List:
						try
						{
							// The stored string is assigned to Value. Later fallbacks then use it
							// instead of the constructor default.
							Value = prefs.getString(Key,Value);
							return Integer.parseInt(Value);
						}
						catch (Exception e)
						{
							return 0;
						}
				}
				// Reached only for a type code outside the five known ones.
				return Integer.parseInt(Value);
			}
			catch (Exception e)
			{
				return Integer.parseInt(Value);
			}
		}
		/**
		 * List values are parsed as hexadecimal here, so "1F" gives 31. Double is truncated
		 * toward zero.
		 */
		public long getLongValue()
		{
			try
			{
				String vStr;
				switch (Type)
				{
					case SettingItem_Type_String:
						return 0;
					case SettingItem_Type_Bool:
						return 0;
					case SettingItem_Type_Int:
						vStr = prefs.getString(Key,Value);
						return Long.parseLong(vStr);
					case SettingItem_Type_Double:
						vStr = prefs.getString(Key,Value);
						return (long)Double.parseDouble(vStr);
					case SettingItem_Type_List:
						try
						{
							Value = prefs.getString(Key,Value);
							return Long.parseLong(Value,16);
						}
						catch (Exception e)
						{
							return 0;
						}
				}
				return Integer.parseInt(Value);
			}
			catch (Exception e)
			{
				// The fallback parses the default as a decimal int, even for List items whose
				// stored values are read as hex above.
				return Integer.parseInt(Value);
			}
		}
		/**
		 * Int values are parsed as integers, so a stored "2.5" on an Int item fails and the
		 * default is returned instead. List values are read as decimal here, so "1F" gives 0.0,
		 * while getLongValue gives 31.
		 */
		public double getDoubleValue()
		{
			try
			{
				String vStr;
				switch (Type)
				{
					case SettingItem_Type_String:
						return 0.0d;
					case SettingItem_Type_Bool:
						return 0.0d;
					case SettingItem_Type_Int:
						vStr = prefs.getString(Key,Value);
						return Integer.parseInt(vStr);
					case SettingItem_Type_Double:
						vStr = prefs.getString(Key,Value);
						return Double.parseDouble(vStr);
					case SettingItem_Type_List:
						try
						{
							Value = prefs.getString(Key,Value);
							return Integer.parseInt(Value);
						}
						catch (Exception e)
						{
							return 0.0d;
						}
				}
				return Integer.parseInt(Value);
			}
			catch (Exception e)
			{
				return Integer.parseInt(Value);
			}
		}
		/**
		 * Only Bool reads the store; every other type gives false. If the key holds a non-boolean
		 * value, getBoolean throws ClassCastException and the catch returns the default parsed
		 * from Value.
		 */
		public boolean getBoolValue()
		{
			try
			{	
				switch (Type)
				{
					case SettingItem_Type_String:
						return false;
					case SettingItem_Type_Bool:
						return prefs.getBoolean(Key,Boolean.parseBoolean(Value));
					case SettingItem_Type_Int:
						return false;
					case SettingItem_Type_Double:
						return false;
					case SettingItem_Type_List:
						return false;
				}
				return Boolean.parseBoolean(Value);
			}
			catch (Exception e)
			{	
				return Boolean.parseBoolean(Value);
			}
		}
		/**
		 * String and List read the stored text and keep it in Value; other types give an empty
		 * string. On any exception, such as the key holding a different type, the last text in
		 * Value is returned.
		 */
		public String getStringValue()
		{
			try
			{	
				switch (Type)
				{
					case SettingItem_Type_String:
						Value = prefs.getString(Key,Value.toString());
						return Value;
					case SettingItem_Type_Bool:
						return "";
					case SettingItem_Type_Int:
						return "";
					case SettingItem_Type_Double:
						return "";
					case SettingItem_Type_List:
						Value = prefs.getString(Key,Value);
						return Value;
				}
				return Value;
			}
			catch (Exception e)
			{	
				return Value;
			}
		}
		/**
		 * Writes whatever Value holds at that moment. For String and List items the getters
		 * replace Value with the stored string, so after they run this rewrites the last value
		 * read rather than the constructor default.
		 */
		public void setToDefault()
		{
			try
			{	
				switch (Type)
				{
					case SettingItem_Type_String:
					case SettingItem_Type_Bool:
					case SettingItem_Type_Int:
					case SettingItem_Type_Double:
					case SettingItem_Type_List:
						SetValue(Value);
						break;
				}
			}
			catch (Exception e)
			{	
			}	
		}
		/**
		 * Resets the stored value to Value when it breaks the item's rule. Int and Double are
		 * checked only when both bounds are set, that is, neither is -1: with Var1 "1" and Var2
		 * "10" a stored 15 is reset, while with Var2 "-1" any value passes.
		 */
		public void validate()
		{
			boolean IsSet =false;
			try
			{	
				switch (Type)
				{
					case SettingItem_Type_String:
						// Only refreshes Value from the store; text is never reset here.
						getStringValue();
						break;
					case SettingItem_Type_Bool:
						// The result is discarded; the call matters only because a stored
						// non-boolean throws ClassCastException, which reaches the catch and
						// resets the value.
						prefs.getBoolean(Key,Boolean.parseBoolean(Value));
						break;
					case SettingItem_Type_Int:
						// A stored value that does not parse falls back to the default inside
						// getIntValue, so the range check then tests the default.
						int iv = getIntValue();
						if (Var1.toString().trim().length()<=0)
							Var1 = "-1";
						if (Var2.toString().trim().length()<=0)
							Var2 = "-1";
						int i_Max = Integer.parseInt(Var2.toString());
						int i_Min = Integer.parseInt(Var1.toString());
						if (i_Max != -1 && i_Min != -1)
						{
							if (iv < i_Min  || iv > i_Max)
								setToDefault();
						}
													
						break;
					case SettingItem_Type_Double:
						double dv = getDoubleValue();
						if (Var1.toString().trim().length()<=0)
							Var1 = "-1";
						if (Var2.toString().trim().length()<=0)
							Var2 = "-1";
						double d_Max = Double.parseDouble(Var2.toString());
						double d_Min = Double.parseDouble(Var1.toString());
						if (d_Max != -1.0d && d_Min != -1.0d)
						{
							if (dv < d_Min  || dv > d_Max)
								setToDefault();
						}
									
						break;
					case SettingItem_Type_List:
						CharSequence[] entryValues = (CharSequence[])Var2;
						// Read without getStringValue, which would replace the default in Value
						// with the stored string that setToDefault is to overwrite.
						String cv = prefs.getString(Key,Value);
						for (int i=0;i < entryValues.length ; i++)
						{
							if (entryValues[i].equals(cv))
							{
								IsSet =true;
								break;
							}
						}
						// A value missing from Var2, including an unset key whose default is not
						// in the list, is overwritten with the default.
						if (IsSet == false)
						{
							setToDefault();
						}
						break;
				}
			}
			catch (Exception e)
			{
				// Any failure, such as bounds that do not parse or a Var2 that is not a
				// CharSequence[], also resets to the default.
				setToDefault();
				e.printStackTrace();
			}
		}
	}
	/**
	 * Orders items by ascending OrderIndex; Collections.sort is stable, so items with equal
	 * indices keep the map's iteration order.
	 */
	static public class SettingItemComparable implements Comparator<SettingItem>
	{
		@Override 
		public int compare(SettingItem o1, SettingItem o2)
		{
			return o1.OrderIndex - o2.OrderIndex;
		}
	}
	/**
	 * Builds an item and registers it in SettingMap under Name, while the preference key is
	 * Tag+Name, e.g. Tag "Cam" and Name "Speed" store under "CamSpeed". A second item with the
	 * same Name replaces the first in the map. The constructor validates the stored value right
	 * away.
	 */
	public static void AddSetting(SharedPreferences prefs,Map<String, SettingItem> SettingMap, int OrderIndex,int Type, boolean Visible, String Tag,String Group,String Name,String Value,String Description, Object Var1,Object Var2)
	{
		SettingItem SI;
		SI = new SettingItem(prefs,Type,Tag+Name, Group,Name,Value,Description, Var1,Var2, OrderIndex);
		SI.Visible =Visible;
		SettingMap.put(Name, SI);
	}
	/**
	 * Looks up by Name, the map key, not by the preference key; gives null for an unknown name.
	 */
	public static SettingItem get(String Key,Map<String, SettingItem> SettingMap)
	{
		return SettingMap.get(Key);
	}
	/**
	 * Removes every item's key from the default SharedPreferences in one commit. The items
	 * themselves are unchanged, so later reads return the defaults held in Value.
	 */
	public static void Clear(Context con,Map<String, SettingItem> SettingMap)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
		SharedPreferences.Editor editor = prefs.edit();
		
		for(Map.Entry<String, SettingItem> EI : SettingMap.entrySet())
		{
			SettingItem SI = EI.getValue();
			editor.remove(SI.Key);
		}
		editor.commit();
	}
	/**
	 * Appends the visible items and sorts the whole list by OrderIndex; it does not clear the list
	 * first, so a second call adds the items again.
	 */
	public void PopulateSettingItemList(Map<String, SettingItem> SettingMap)
	{
		
		for(Map.Entry<String, SettingItem> EI : SettingMap.entrySet())
		{
			SettingItem SI = EI.getValue();
			if (SI.Visible == true)
				SettingItemList.add(SI);
		}
		Collections.sort(SettingItemList, new SettingItemComparable());
	}
	/**
	 * One list per preference kind, appended to as onCreate builds each widget.
	 */
	ArrayList<PreferenceCategory> CategoryArray = new ArrayList<PreferenceCategory>();
	ArrayList<CheckBoxPreference> CheckBoxArray = new ArrayList<CheckBoxPreference>();
	ArrayList<EditTextPreference> EditTextArray = new ArrayList<EditTextPreference>();
	ArrayList<ListPreference> ListArray = new ArrayList<ListPreference>();
	/**
	 * The PreferenceScreen keyed "MainScreen" in R.xml.settings; new categories, and items without
	 * one, are attached here.
	 */
	PreferenceScreen mainScreen;
	/**
	 * Default SharedPreferences, used to read initial values and by the change listener to write
	 * Int and Double values.
	 */
	SharedPreferences prefs;
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        // The XML must load before findPreference and before the subclass fills SettingItemList.
        addPreferencesFromResource(R.xml.settings);
         
        PopulateSettingItemList();   
        
        mainScreen = (PreferenceScreen)findPreference("MainScreen");
        
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
		for (int ItemIndex = 0; ItemIndex < SettingItemList.size() ; ItemIndex++)
		{
			SettingItem si = SettingItemList.get(ItemIndex);
			// Looked up first so that a category from the XML, or one created for an earlier item
			// of the same Group, is reused.
			PreferenceCategory Cat = (PreferenceCategory)findPreference(si.Group);
			// Categories are created only for a non-empty Group; the new one gets the Group as its
			// key, so the lookup above finds it for later items.
			if (si.Group.length() > 0)
			{
				if (Cat == null)
				{
					Cat = new PreferenceCategory(this);
					Cat.setTitle(si.Group);
					Cat.setKey(si.Group);
					mainScreen.addPreference(Cat);
				}
			}
			Preference p = null;
			switch (si.Type)
			{
				default:
					break;
				case SettingItem_Type_String:
				{
					EditTextPreference strPreference = new EditTextPreference(this);
					p = strPreference;
					EditTextArray.add(strPreference);
					String vsStr = prefs.getString(si.Key ,si.Value);
					strPreference.setText(vsStr);
					strPreference.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
					// Value and description are joined with no separator, unlike in getSummary.
					strPreference.setSummary(""+vsStr+si.Description);
					strPreference.setOnPreferenceChangeListener(EditTextChangeListener);
					break;
				}
				case SettingItem_Type_Bool:
				{
					// Bool rows get no change listener, so EditTextChangeListener never sees them.
					CheckBoxPreference cbPreference = new CheckBoxPreference(this);
					p = cbPreference;
					CheckBoxArray.add(cbPreference);
					cbPreference.setChecked  (prefs.getBoolean(si.Key ,Boolean.parseBoolean(si.Value)));
					cbPreference.setSummary(si.Description);
					break;
				}
				case SettingItem_Type_Int:
				{
					EditTextPreference etPreference = new EditTextPreference(this);
					p = etPreference;
					EditTextArray.add(etPreference);
					String vStr = prefs.getString(si.Key ,si.Value);
					// Starts from the default so that a stored value that does not parse shows the
					// default instead.
					int SavedIntValue = Integer.parseInt(si.Value);
					try
					{
						SavedIntValue = Integer.parseInt(vStr);
					}
					catch (Exception e)
					{
						etPreference.setText(si.Value);
					}
					etPreference.setText(""+SavedIntValue);
					etPreference.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
					etPreference.setSummary(""+SavedIntValue+si.Description);
					etPreference.setOnPreferenceChangeListener(EditTextChangeListener);
					break;
				}
				case SettingItem_Type_Double:
				{
					EditTextPreference ftPreference = new EditTextPreference(this);
					p = ftPreference;
					EditTextArray.add(ftPreference);
					String vfStr = prefs.getString(si.Key ,si.Value);
					// As for Int, the default is used when the stored text does not parse; the
					// text and summary show the double form, so "2" is shown as "2.0".
					double SavedDoubleValue = Double.parseDouble(si.Value);
					try
					{
						SavedDoubleValue = Double.parseDouble(vfStr);
					}
					catch (Exception e)
					{
						ftPreference.setText(si.Value);
					}
					ftPreference.setText(""+SavedDoubleValue);
					ftPreference.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
					ftPreference.setSummary(""+SavedDoubleValue+si.Description);
					ftPreference.setOnPreferenceChangeListener(EditTextChangeListener);
					break;
				}
				case SettingItem_Type_List:
				{
					ListPreference lstPreference = new ListPreference(this);
					p = lstPreference;
					ListArray.add(lstPreference);
					
					
					CharSequence[] entryValues = (CharSequence[])si.Var2;
					CharSequence[] entryCaptions = (CharSequence[])si.Var1;
					lstPreference.setEntries(entryCaptions);
					lstPreference.setEntryValues(entryValues);
					// Reading through the item also stores the current value into si.Value. The
					// summary is set only when that value is one of the entries.
					String cv = si.getStringValue();
					for (int i=0;i < entryValues.length ; i++)
					{
						if (entryValues[i].equals(cv))
						{
							p.setSummary("\""+entryCaptions[i]+"\""+si.Description);
							break;
						}
					}
					lstPreference.setDefaultValue(cv);
					lstPreference.setOnPreferenceChangeListener(EditTextChangeListener);
					break;
				}
			}
			if (p != null)
			{
				// The key ties the widget to its item: the change listener finds the SettingItem
				// by comparing p.getKey() with si.Key.
				p.setKey(si.Key);
				p.setTitle(si.Name);
				if (Cat == null)
					mainScreen.addPreference(p);
				else
					Cat.addPreference(p);
					
			}
		}	
    }
	/**
	 * Checks each edit before the preference accepts it. It finds the item by key and returns true
	 * for keys with no item. It updates List summaries, and for Int and Double it rejects text
	 * that does not parse or falls outside both bounds, showing a toast and returning false so the
	 * old value stays.
	 */
	Preference.OnPreferenceChangeListener EditTextChangeListener = new Preference.OnPreferenceChangeListener()
	{
        @Override
         
        public boolean onPreferenceChange(Preference p, Object newValue)
        {
        	SettingItem selectedSettingItem = null;
        	for (int ItemIndex = 0; ItemIndex < SettingItemList.size() ; ItemIndex++)
			{
				SettingItem si = SettingItemList.get(ItemIndex);
				if (p.getKey().equals(si.Key))
				{
					selectedSettingItem = si;
					break;
				}
			}
			// The chosen value is not written here; returning true lets the ListPreference store
			// it.
			if (selectedSettingItem != null)
        		if (selectedSettingItem.Type == SettingItem_Type_List)
        	{
        		CharSequence[] entryValues = (CharSequence[])selectedSettingItem.Var2;
    			CharSequence[] entryCaptions = (CharSequence[])selectedSettingItem.Var1;
    			for (int i=0 ;i < entryValues.length ; i++)
    			{
    				if (entryValues[i].equals(newValue.toString()))
    				{
    					p.setSummary("\""+entryCaptions[i]+"\""+selectedSettingItem.Description);
    					break;
    				}
    			}
        	}
        	if (selectedSettingItem != null)
        		if (selectedSettingItem.Type == SettingItem_Type_Double)
        	{
        		try
        		{
        			Double.parseDouble(newValue.toString());
        		}
        		catch (Exception e)
        		{
        			Toast.makeText(BasicSettingsActivity.this,newValue+" : invalid number",Toast.LENGTH_SHORT).show();
            		return false;
        		}
        		// With Var1 "0" and Var2 "100", "150" shows "150 : Out of range (0.0...100.0)" and
        		// is refused.
        		if (selectedSettingItem.Var1.toString().length() >0 &&  selectedSettingItem.Var2.toString().length() >0)
        		{	
        			try
        			{	
        				double Val = Double.parseDouble(newValue.toString());
        				double Max = Double.parseDouble(selectedSettingItem.Var2.toString());
        				double Min = Double.parseDouble(selectedSettingItem.Var1.toString());
        				// bounds of -1 mean the value is not limited
        				if (Max != -1.0d && Min != -1.0d && (Val < Min || Val > Max))
        				{
        					Toast.makeText(BasicSettingsActivity.this,newValue+" : Out of range ("+Min+"..."+Max+")",Toast.LENGTH_SHORT).show();
        					return false;
        				}
        			}
        			catch (Exception e)
        			{
        				Toast.makeText(BasicSettingsActivity.this,newValue+" : invalid number",Toast.LENGTH_SHORT).show();
        				return false;
        			}
        		}
        		p.setSummary(""+Double.parseDouble(newValue.toString())+selectedSettingItem.Description);
				
        		// Writes the text before returning true; the EditTextPreference then stores the
        		// same string itself.
        		SharedPreferences.Editor editor = prefs.edit();	
				editor.putString(p.getKey(),newValue.toString());
				editor.commit();
        	}
        	// Same checks as Double but with integer parsing, so "2.5" is refused as an invalid
        	// number; with Var1 "1" and Var2 "10", "0" is refused with "0 : Out of range
        	// (1...10)".
        	if (selectedSettingItem != null)
    			if (selectedSettingItem.Type == SettingItem_Type_Int)
    		{
    			try
        		{
    				Integer.parseInt(newValue.toString());
        		}
        		catch (Exception e)
        		{
        			Toast.makeText(BasicSettingsActivity.this,newValue+" : invalid number",Toast.LENGTH_SHORT).show();
            		return false;
        		}
    			if (selectedSettingItem.Var1.toString().length() >0 &&  selectedSettingItem.Var2.toString().length() >0)
    			{
    				try
    				{
    					int Val = Integer.parseInt(newValue.toString());
    					int Max = Integer.parseInt(selectedSettingItem.Var2.toString());
    					int Min = Integer.parseInt(selectedSettingItem.Var1.toString());
    					// bounds of -1 mean the value is not limited
    					if (Max != -1 && Min != -1 && (Val < Min || Val > Max))
    					{
    						Toast.makeText(BasicSettingsActivity.this,newValue+" : Out of range ("+Min+"..."+Max+")",Toast.LENGTH_SHORT).show();
    						return false;
    					}
    				}
    				catch (Exception e)
    				{
    					Toast.makeText(BasicSettingsActivity.this,newValue+" : invalid number",Toast.LENGTH_SHORT).show();
        				return false;
    				}
    			}
        		p.setSummary(""+Integer.parseInt(newValue.toString())+selectedSettingItem.Description);
				
				SharedPreferences.Editor editor = prefs.edit();	
				editor.putString(p.getKey(),newValue.toString());
				editor.commit();
        		
    		}
            // String items reach here unchanged, so their summary keeps the old text.
            return true;
        } 
	};

	/**
	 * Empty; summaries are kept current by EditTextChangeListener instead.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key) 
	{
	}

	
	
	
	/**
	 * Builds a plain vertical view of the visible items from SettingMap, sorted as in
	 * PopulateSettingItemList, without a PreferenceActivity. Only Bool and List items get a row;
	 * both reuse R.layout.preference_checkbox and write changes at once through SetValue.
	 */
	public static View GetLayout(final Context con,final Map<String, SettingItem> SettingMap)
	{
		LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout MainView = new LinearLayout(con);
		
		MainView.setBackgroundColor(Color.WHITE);
		MainView.setOrientation(LinearLayout.VERTICAL);
		ArrayList<SettingItem> SettingItemArrayList = new ArrayList<BasicSettingsActivity.SettingItem>();
		for(Map.Entry<String, SettingItem> EI : SettingMap.entrySet())
		{
			SettingItem SI = EI.getValue();
			if (SI.Visible == true)
				SettingItemArrayList.add(SI);
		}
		Collections.sort(SettingItemArrayList, new SettingItemComparable());
		
		for (int ItemIndex = 0; ItemIndex < SettingItemArrayList.size() ; ItemIndex++)
		{
			final SettingItem si = SettingItemArrayList.get(ItemIndex);
			if (si.Visible == false)
				continue;
			switch (si.Type)
			{
				default:
					break;
				case SettingItem_Type_Bool:
				{	
					final RelativeLayout checkbox_view = (RelativeLayout)inflater.inflate(R.layout.preference_checkbox, null, false);
					MainView.addView(checkbox_view);
					((TextView) checkbox_view.findViewById(android.R.id.title)).setText(si.Name);
					((TextView) checkbox_view.findViewById(android.R.id.summary)).setText(si.Description);
					// The row and its button are both tagged with Name so that their handlers can
					// fetch the item through get.
					checkbox_view.findViewById(R.id.togglebutton).setTag(si.Name);
					// A ToggleButton flips its own state before onClick runs, so isChecked already
					// gives the new value.
					checkbox_view.findViewById(R.id.togglebutton).setOnClickListener(new View.OnClickListener() 
					{
						
						public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
						{
						}
						@Override
						public void onClick(View view) 
						{
							get(view.getTag().toString(), SettingMap).SetValue(""+((ToggleButton)view).isChecked());
						}
					});
					((ToggleButton)checkbox_view.findViewById(R.id.togglebutton)).setChecked(get(si.Name, SettingMap).getBoolValue());
					// A click on the rest of the row flips the button by hand and saves the same
					// value; the setChecked call above fires no click listener, so showing the
					// initial state writes nothing.
					checkbox_view.setTag(si.Name);
					checkbox_view.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							ToggleButton cb = (ToggleButton)v.findViewById(R.id.togglebutton);
							boolean z = !cb.isChecked();
							cb.setChecked(z);
							get(v.getTag().toString(), SettingMap).SetValue(""+z);
						}
					});
					break;
				}
				
				case SettingItem_Type_List:
				{
					final RelativeLayout list_view = (RelativeLayout)inflater.inflate(R.layout.preference_checkbox, null, false);
					MainView.addView(list_view);
					// The toggle is hidden so the same layout serves as a plain title and summary
					// row.
					list_view.findViewById(R.id.togglebutton).setVisibility(View.GONE);
					((TextView) list_view.findViewById(android.R.id.title)).setText(si.Name);
					((TextView) list_view.findViewById(android.R.id.summary)).setText(si.getSummary());
					list_view.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							CharSequence[] entryValues = (CharSequence[])si.Var2;
							CharSequence[] entryCaptions = (CharSequence[])si.Var1;
							// Stays 0 when the stored value matches no entry, so the first entry
							// appears selected.
							int checkedItem=0;
							for (int i=0;i < entryValues.length ; i++)
							{
								if (entryValues[i].equals(get(si.Name, SettingMap).getStringValue()))
								{
									checkedItem =i;
									break;
								}
							}
							new AlertDialog.Builder(con)
							.setSingleChoiceItems(entryCaptions, checkedItem, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									// Saves the picked value, refreshes the summary from it and
									// closes the dialog; Cancel closes it with no change.
									if (which >= 0) 
									{
										CharSequence[] entryValues = (CharSequence[])si.Var2;
										get(si.Name, SettingMap).SetValue(entryValues[which].toString());
										((TextView) list_view.findViewById(android.R.id.summary)).setText(si.getSummary());
										dialog.dismiss();
									}
								}
							})
							.setNegativeButton("Cancel", null)
							.show();
						}
						
					});
					break;
				}
			}
		}
		return MainView;
	}
   
}
