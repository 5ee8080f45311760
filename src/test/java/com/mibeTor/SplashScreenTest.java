package com.mibeTor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brabeRio.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest
{
	@Test
	public void tapOpensMainMenu() throws Exception
	{
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		TextView register = splash.findViewById(R.id.RegisterTextV);
		assertEquals("Application not Registered", register.getText().toString());
		splash.findViewById(R.id.TopLayout).performClick();
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
