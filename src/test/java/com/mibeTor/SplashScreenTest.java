/*
 * Tests SplashScreen under Robolectric: the registration line, the ways it leads to MainActivity,
 * and the prompt for a missing storage folder. Each test resets AppState first, and tests that
 * change a setting call MainSettingsActivity.Init before get. Moves to the next screen are seen
 * through Screens.awaitNextStarted.
 */
package com.mibeTor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.EvveVik.Common.StorageManager;
import com.brabeRio.MainActivity;
import com.brabeRio.MainSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashScreenTest
{
	@Before
	public void resetAppState() throws Exception
	{
		AppState.reset();
	}

	/** The start as a user sees it: splash, a tap, the main menu. Writes target/screens. */
	@Test
	public void startShowsSplashThenMainMenu() throws Exception
	{
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		TextView register = splash.findViewById(R.id.RegisterTextV);
		assertEquals("Application not Registered", register.getText().toString());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.RegisterBtn).getVisibility());
		Screens.save(splash, "1-splash");
		splash.findViewById(R.id.TopLayout).performClick();
		Intent next = Screens.awaitNextStarted(splash);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Finishing may come just after the start, so the test polls for up to 1 s.
		for (int i = 0; i < 100 && !splash.isFinishing(); i++)
			Thread.sleep(10);
		assertTrue(splash.isFinishing());
		Screens.save(Robolectric.buildActivity(MainActivity.class, next).setup().get(), "2-main-menu");
	}

	@Test
	public void backAndTimeoutOpenMainMenu() throws Exception
	{
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Back is consumed and opens the main menu rather than closing the splash.
		assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(MainActivity.class.getName(), Screens.awaitNextStarted(splash).getComponent().getClassName());

		splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		long start = System.currentTimeMillis();
		Intent next = Screens.awaitNextStarted(splash);
		// With no input the main menu comes no sooner than 2900 ms after the splash was built.
		assertTrue(System.currentTimeMillis() - start >= 2900);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void registeredAppHidesRegistration() throws Exception
	{
		MainSettingsActivity.Init(org.robolectric.RuntimeEnvironment.getApplication());
		MainSettingsActivity.get("RegistrationDone").SetValue("true");
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The registration views are hidden only after main-looper work, so the test polls until
		// the button stops being visible.
		for (int i = 0; i < 100 && splash.findViewById(R.id.RegisterBtn).getVisibility() == View.VISIBLE; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.INVISIBLE, splash.findViewById(R.id.RegisterBtn).getVisibility());
		assertEquals(View.INVISIBLE, splash.findViewById(R.id.RegisterTextV).getVisibility());
		splash.findViewById(R.id.TopLayout).performClick();
		Screens.awaitNextStarted(splash);
	}

	@Test
	public void missingStorageFolderAsksForAnother() throws Exception
	{
		MainSettingsActivity.Init(org.robolectric.RuntimeEnvironment.getApplication());
		// A folder that does not exist makes the splash ask for another in a list dialog.
		MainSettingsActivity.get("CurrentStorageSdCard").SetValue("/no/such/card");
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// A wait of 3.5 s passes the 2900 ms timeout, yet no screen starts: the countdown holds
		// while the dialog is open.
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("the countdown waits for the answer", shadowOf(splash).getNextStartedActivity());
		assertTrue(dialog.isShowing());
		// The dialog lists exactly StorageManager's folders, with external storage first.
		String[] folders = StorageManager.getStorageDirectories();
		assertEquals(Environment.getExternalStorageDirectory().getPath(), folders[0]);
		assertEquals(folders.length, dialog.getListView().getAdapter().getCount());
		shadowOf(dialog).clickOnItem(0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Choosing row 0 and OK stores that folder, after which a tap proceeds as usual.
		assertEquals(folders[0], MainSettingsActivity.get("CurrentStorageSdCard").getStringValue());
		splash.findViewById(R.id.TopLayout).performClick();
		Screens.awaitNextStarted(splash);
	}
}
