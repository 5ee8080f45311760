/*
 * Two helpers for activity tests. awaitNextStarted idles the main looper every 10 ms for up to 500
 * rounds and returns the first intent the activity started, or null after about 5 s. save lays out
 * the window's decor view at a fixed 480×800, draws it into a bitmap and writes it as a PNG.
 */
package com.mibeTor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/** Test helpers: wait for the next screen an activity starts, and write a picture of a screen. */
public class Screens
{
	public static Intent awaitNextStarted(Activity activity) throws InterruptedException
	{
		Intent next = null;
		for (int i = 0; i < 500 && next == null; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(activity).getNextStartedActivity();
		}
		return next;
	}

	/** Writes target/screens/NAME.png; pictures show real pixels under GraphicsMode NATIVE. */
	public static void save(Activity activity, String name) throws Exception
	{
		View root = activity.getWindow().getDecorView();
		// Measure and layout are forced at an exact size so the picture is the same regardless of
		// the test window.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory the tests run in.
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png")))
		{
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
