/*
 * Robolectric tests that start from the splash screen or the main menu. They cover registration
 * against a local licence server that refuses it, the menu's routing to each screen and its start
 * of the prayer service, and the range check on the main font size. They also check that an
 * uncaught exception puts stored settings back to their defaults.
 */
package com.brabeRio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mibeTor.AppState;
import com.mibeTor.R;
import com.mibeTor.Screens;
import com.mibeTor.SplashScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.LicenceServer;

/** Registration, the main menu, the main settings and the error hook, each reached from the start. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest
{
	@Before
	public void resetAppState() throws Exception
	{
		AppState.reset();
	}

	@Test
	public void licenceServerRefusalLeavesAppUnregistered() throws Exception
	{
		LicenceServer server = new LicenceServer(0);
		// Routes the app's HTTP requests through LicenceServer on localhost; start returns the
		// port it listens on.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.start());
		try
		{
			SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
			splash.findViewById(R.id.RegisterBtn).performClick();
			RegisterSoftware register = Robolectric.buildActivity(RegisterSoftware.class, Screens.awaitNextStarted(splash)).setup().get();
			((EditText) register.findViewById(R.id.editeMail)).setText("user@mail.example");
			register.findViewById(R.id.BtnSubmit).performClick();
			// Polls up to 500 times, 10 ms apart, until an AlertDialog is the latest dialog, which
			// marks the point where the failed request has been reported.
			for (int i = 0; i < 500 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++)
			{
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			TextView status = register.findViewById(R.id.tvStatus);
			assertTrue(status.getText().toString().startsWith("Registration failed: Invalid Data"));
			assertFalse(MainSettingsActivity.get("RegistrationDone").getBoolValue());
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Confirming the dialog moves on to MainActivity even though registration failed.
			assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		}
		finally
		{
			// The proxy properties apply to the whole JVM, so they are cleared even when an
			// assertion fails; otherwise later tests would send their requests to a stopped
			// server.
			server.stop();
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	public void mainMenuOpensEachScreenAndStartsPrayerService()
	{
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Creating the menu alone starts StartNotificationService, tagged with its source.
		Intent service = shadowOf(menu).getNextStartedService();
		assertEquals(StartNotificationService.class.getName(), service.getComponent().getClassName());
		assertEquals("Main Activity", service.getStringExtra("Source"));

		ListView list = menu.findViewById(R.id.AyahWordsListView);
		// Index i of this array is the screen that row i of the menu opens.
		Class<?>[] screens = {QuranExplorerActivity.class, LugatActivity.class, HisnulMuslimActivity.class,
				AllahsMiraclesExplorerActivity.class, SalatTimeActivity.class, MainSettingsActivity.class};
		for (int i = 0; i < screens.length; i++)
		{
			list.performItemClick(null, i, i);
			Intent next = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			if (i == 0)
				assertEquals("Display", next.getStringExtra("Command"));
			if (i == 2 || i == 3)
				assertEquals("", next.getStringExtra("ID"));
		}

		Intent verse = new Intent().putExtra("Command", "OpenQuranSurahAyah").putExtra("Surah", "2").putExtra("Ayah", "255");
		// Result code 6 carrying an OpenQuranSurahAyah request, here as if from LugatActivity,
		// makes the menu open QuranExplorerActivity at the same ayah.
		shadowOf(menu).receiveResult(new Intent(menu, LugatActivity.class), 6, verse);
		Intent quran = shadowOf(menu).getNextStartedActivity();
		assertEquals(QuranExplorerActivity.class.getName(), quran.getComponent().getClassName());
		assertEquals("255", quran.getStringExtra("Ayah"));
	}

	@Test
	public void mainSettingsRefuseFontSizeOutOfRange()
	{
		MainSettingsActivity.Init(RuntimeEnvironment.getApplication());
		MainSettingsActivity settings = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
		PreferenceScreen screen = (PreferenceScreen) settings.findPreference("MainScreen");
		// Preferences are keyed by the activity name followed by the setting name.
		EditTextPreference size = (EditTextPreference) settings.findPreference("MainSettingsActivityArabic font size");
		assertNotNull(size);
		assertNotNull(settings.findPreference("MainSettingsActivityEnglish font size"));
		// RegistrationDone is a stored setting but has no preference on this screen.
		assertNull(settings.findPreference("MainSettingsActivityRegistrationDone"));
		assertEquals(1, screen.getPreferenceCount());

		// Returning false rejects the edit; the listener allows 3 to 500, so 501 is refused with a
		// toast naming that range.
		assertFalse(size.getOnPreferenceChangeListener().onPreferenceChange(size, "501"));
		assertEquals("501 : Out of range (3...500)", ShadowToast.getTextOfLatestToast());
		assertFalse(size.getOnPreferenceChangeListener().onPreferenceChange(size, "big"));
		assertEquals("big : invalid number", ShadowToast.getTextOfLatestToast());
		// Neither rejected value was stored, so the size stays 14.
		assertEquals(14, MainSettingsActivity.get("Arabic font size").getIntValue());
		assertTrue(size.getOnPreferenceChangeListener().onPreferenceChange(size, "20"));
		assertEquals(20, MainSettingsActivity.get("Arabic font size").getIntValue());
	}

	@Test
	public void uncaughtErrorClearsStoredSettings() throws Exception
	{
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		splash.findViewById(R.id.TopLayout).performClick();
		// Waits for the splash screen to start its next screen before the settings are changed.
		Screens.awaitNextStarted(splash);
		MainSettingsActivity.get("Arabic font size").SetValue("30");
		SearchSettingsActivity.Init(splash);
		SearchSettingsActivity.get("Ignore ehrabs").SetValue("false");

		Thread failing = new Thread(new Runnable() { public void run() { throw new IllegalStateException("test"); } });
		failing.start();
		// join returns only after the uncaught exception handler has run on the failing thread, so
		// the checks below see its effect.
		failing.join();

		// Both settings are back at their defaults, 14 and true.
		assertEquals(14, MainSettingsActivity.get("Arabic font size").getIntValue());
		assertTrue(SearchSettingsActivity.get("Ignore ehrabs").getBoolValue());
	}
}
