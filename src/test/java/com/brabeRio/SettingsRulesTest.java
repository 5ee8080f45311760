/*
 * Checks that SettingItem repairs stored preference strings when it is built, and that the ids in
 * the committed R classes equal those in the built resources.
 */
package com.brabeRio;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.EvveVik.Common.BasicSettingsActivity.SettingItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The rules the settings screens and the committed R classes rest on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest
{
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Test
	public void validateResetsStoredValuesOutsideTheirRange()
	{
		// Expected outcomes: Size 12 exceeds max 10 and becomes 5, and Rate "abc" is not a number
		// and becomes 2.5. Free has only a max and keeps 999.
		prefs.edit().putString("Size", "12").putString("Rate", "abc").putString("Free", "999").putString("Pick", "1").commit();
		assertEquals(5, new SettingItem(prefs, 1002, "Size", "", "Size", "5", "", "1", "10", 0).getIntValue());
		assertEquals(2.5, new SettingItem(prefs, 1004, "Rate", "", "Rate", "2.5", "", "", "", 0).getDoubleValue(), 0);
		assertEquals(999, new SettingItem(prefs, 1002, "Free", "", "Free", "5", "", "", "10", 0).getIntValue());
		SettingItem pick = new SettingItem(prefs, 1003, "Pick", "", "Pick", "0", " chosen", new CharSequence[] {"Off", "On"}, new CharSequence[] {"0", "1"}, 0);
		// The summary quotes the entry for stored "1" ("On") and then appends the summary text,
		// which has its own leading space, hence two spaces.
		assertEquals("\"On\"  chosen", pick.getSummary());
		prefs.edit().putString("Gone", "7").commit();
		// Stored "7" matches no list value, so building the item writes the default back to the
		// preferences.
		new SettingItem(prefs, 1003, "Gone", "", "Gone", "0", "", new CharSequence[] {"Off", "On"}, new CharSequence[] {"0", "1"}, 0);
		assertEquals("a list value among none of the values is reset to the default", "0", prefs.getString("Gone", null));
	}

	@Test
	public void committedResourceIdsMatchTheBuiltResources() throws Exception
	{
		int checked = 0;
		for (Class<?> rClass : new Class<?>[] {com.mibeTor.R.class, com.brabeRio.R.class})
			for (Class<?> type : rClass.getClasses())
				for (Field field : type.getFields())
				{
					// Styleable and other non-int fields (id arrays) have no single resource to
					// compare with.
					if (field.getType() != int.class || type.getSimpleName().equals("styleable"))
						continue;
					int built = RuntimeEnvironment.getApplication().getResources()
							.getIdentifier(field.getName(), type.getSimpleName(), "com.mibeTor");
					if (built != 0)
					{
						assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), built);
						checked++;
					}
				}
		assertTrue(checked > 20);
	}
}
