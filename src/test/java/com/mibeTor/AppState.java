/*
 * Clears, by reflection, the statics listed in the class comment. For each named settings class it
 * empties SettingMap and sets IsInitialized false, so the next Init reloads from the new
 * application's preferences. It then empties DBAdapter's instances map and SearchActivity's
 * Results list.
 */
package com.mibeTor;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app keeps its settings and database handles in statics for the life of its process.
 * Robolectric gives every test a new application in the same class loader, so each test starts by
 * dropping what an earlier test's application left there.
 */
public class AppState
{
	/**
	 * Simple names in com.brabeRio; a settings class left off this list keeps its state from one
	 * test to the next.
	 */
	static final String[] SETTINGS = {"MainSettingsActivity", "QuranSettingsActivity", "LugatSettingActivity",
			"HisnulMuslimSettingsActivity", "SalatTimeSettingsActivity", "PrayersAlarmSettingsActivity", "SearchSettingsActivity"};

	public static void reset() throws Exception
	{
		for (String name : SETTINGS)
		{
			Class<?> settings = Class.forName("com.brabeRio." + name);
			((Map<?, ?>) field(settings, "SettingMap").get(null)).clear();
			field(settings, "IsInitialized").set(null, false);
		}
		((Map<?, ?>) field(Class.forName("com.brabeRio.DBAdapter"), "instances").get(null)).clear();
		((java.util.List<?>) field(Class.forName("com.brabeRio.SearchActivity"), "Results").get(null)).clear();
	}

	static Field field(Class<?> owner, String name) throws Exception
	{
		// getDeclaredField sees only fields declared on that exact class. setAccessible lets
		// private statics be read and set with a null receiver.
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
