/*
 * Holds static tables shared by the screens (ayah counts, manzils, colour and font choices),
 * checks of the app build by package name, and small helpers for bookmarks, sizes and drawables.
 * The single instance, made with the application context, carries only two typefaces; everything
 * else is static.
 */
package com.brabeRio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;

import com.EvveVik.Common.StorageManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** Data and helpers shared by the screens of the app. */
public class Common
{
	/** Number of ayahs of each surah; index 0 is surah 1. */
	public static final int[] AyahInSurah = {
		7, 286, 200, 176, 120, 165, 206, 75, 129, 109, 123, 111, 43, 52, 99, 128, 111, 110, 98, 135,
		112, 78, 118, 64, 77, 227, 93, 88, 69, 60, 34, 30, 73, 54, 45, 83, 182, 88, 75, 85,
		54, 53, 89, 59, 37, 35, 38, 29, 18, 45, 60, 49, 62, 55, 78, 96, 29, 22, 24, 13,
		14, 11, 11, 18, 12, 12, 30, 52, 52, 44, 28, 28, 20, 56, 40, 31, 50, 40, 46, 42,
		29, 19, 36, 25, 22, 17, 19, 26, 30, 20, 15, 21, 11, 8, 8, 19, 5, 8, 8, 11,
		11, 8, 3, 9, 5, 4, 7, 3, 6, 3, 5, 4, 5, 6};

	/**
	 * Paired by index with ManzilPositions.
	 */
	public static final CharSequence[] ManzilNames = {
		"Manzil 1", "Manzil 2", "Manzil 3", "Manzil 4", "Manzil 5", "Manzil 6", "Manzil 7"};
	/** First surah of each manzil. */
	public static final int[] ManzilPositions = {1, 5, 10, 17, 26, 37, 50};

	/** Colour captions and their values, hexadecimal ARGB as the settings store them. */
	public static final CharSequence[] Color_List = {
		"Black", "White", "Red", "Green", "Blue", "Brown", "Dark red", "Gray", "Purple", "Orange"};
	/**
	 * Matches Color_List by index: "Red" at index 2 stores ffff0000, alpha byte first.
	 */
	public static final CharSequence[] Color_ValuesList = {
		"ff000000", "ffffffff", "ffff0000", "ff008000", "ff0000ff", "ff8b4513", "ff8b0000", "ff808080", "ff800080", "ffff8c00"};

	/** Font captions and their asset files; "" keeps the system font. */
	public static final CharSequence[] EnglishFontsList = {"Default", "Comic"};
	/**
	 * Matches EnglishFontsList by index; a non-empty value names a font asset file.
	 */
	public static final CharSequence[] EnglishFontsValuesList = {"", "comic.ttf"};
	public static final CharSequence[] UrduFontsList = {"Default", "Urdu Naksh Asiatype"};
	public static final CharSequence[] UrduFontsValuesList = {"", "Urdu Naksh Asiatype.ttf"};

	public Typeface Arabicfont3P;
	public Typeface EnglishFont;

	private static Common instance;

	/**
	 * Loads the same trado.ttf asset that the Arabic renderer uses; English starts with the system
	 * default.
	 */
	private Common(Context context)
	{
		Arabicfont3P = Typeface.createFromAsset(context.getAssets(), "trado.ttf");
		EnglishFont = Typeface.DEFAULT;
	}

	/**
	 * Later calls return the first instance and ignore their context.
	 */
	public static synchronized Common getCommonInstance(Context context)
	{
		if (instance == null)
			instance = new Common(context.getApplicationContext());
		return instance;
	}

	public static String[] getStorageDirectories()
	{
		return StorageManager.getStorageDirectories();
	}

	/** True while the stored storage folder is still there. */
	public static boolean ValidateStorageLocation(Context context)
	{
		// False when the folder stored under CurrentStorageSdCard has been removed or the path
		// names a plain file.
		return new File(MainSettingsActivity.get("CurrentStorageSdCard").getStringValue()).isDirectory();
	}

	/** Clears the stored settings of every settings screen. */
	public static void ClearSettingsOnError(Context con)
	{
		// Each screen gets Init with the context just before its Clear; the prayer-alarm screen is
		// only cleared.
		MainSettingsActivity.Init(con);
		MainSettingsActivity.Clear(con);
		QuranSettingsActivity.Init(con);
		QuranSettingsActivity.Clear(con);
		LugatSettingActivity.Init(con);
		LugatSettingActivity.Clear(con);
		HisnulMuslimSettingsActivity.Init(con);
		HisnulMuslimSettingsActivity.Clear(con);
		SalatTimeSettingsActivity.Init(con);
		SalatTimeSettingsActivity.Clear(con);
		PrayersAlarmSettingsActivity.Clear(con);
		SearchSettingsActivity.Init(con);
		SearchSettingsActivity.Clear(con);
	}

	public static boolean IsLite(Context con)
	{
		// A case-sensitive suffix test on the package name.
		return con.getPackageName().endsWith("Lite");
	}

	public static boolean IsAppEIE(Context con)
	{
		// Exact package names, in any letter case.
		return con.getPackageName().equalsIgnoreCase("com.mibeTor")
			|| con.getPackageName().equalsIgnoreCase("com.eIslamExplorer");
	}

	public static boolean IsAppEQE(Context con)
	{
		// A prefix test, so any package starting with this name matches, a Lite build included.
		return con.getPackageName().startsWith("com.eIslamExplorer.eQuranExplorer");
	}

	public static boolean IsAppEHE(Context con)
	{
		return con.getPackageName().startsWith("com.eIslamExplorer.eHadithExplorer");
	}

	public static boolean IsAppSahihBukhari(Context con)
	{
		return con.getPackageName().equalsIgnoreCase("com.SahihBukhari");
	}

	public static boolean IsAppSahihMuslim(Context con)
	{
		return con.getPackageName().equalsIgnoreCase("com.SahihMuslim");
	}

	/** Opens the store page of the full version of this app. */
	public static void StartBuyApp(Context con)
	{
		// Drops a trailing "Lite": com.xLite gives com.x, and a full build's name stays as it is.
		String fullApp = con.getPackageName().replaceAll("Lite$", "");
		// NEW_TASK lets a context that is not an activity start the store activity.
		con.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + fullApp))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * In the Lite version, tells the user what is missing, offers to buy the full version and
	 * returns true; in the full version returns false.
	 */
	public boolean CheckLiteAndPrompt(final Activity activity, String message)
	{
		// The dialog does not block. A true result tells the caller to stop the feature; it does
		// not mean the user bought the app.
		if (!IsLite(activity))
			return false;
		new AlertDialog.Builder(activity)
			.setTitle("Lite version")
			.setMessage(message)
			.setPositiveButton("Buy application", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					StartBuyApp(activity);
				}
			})
			.setNegativeButton("Cancel", null)
			.show();
		return true;
	}

	public static boolean IsBookMarked(Context con, int BookID, int Surah, int Ayah)
	{
		// Compares as text and matches any row with this book, chapter and sentence, so one saved
		// bookmark is enough.
		return DBAdapter.getDBAdapterInstance(con, 1).selectRecordsFromDBList(
				"select ID from Bookmarks where BookID = ? and Chapter = ? and Sentense = ?",
				new String[] {"" + BookID, "" + Surah, "" + Ayah}).size() > 0;
	}

	/** A text size in sp as pixels on this screen. */
	public static float GetScaledPixelSize(Context con, int size)
	{
		// Example: 18 sp at scaledDensity 1.5 gives 27 px.
		return size * con.getResources().getDisplayMetrics().scaledDensity;
	}

	/** The index in QuranExplorerActivity.ArabicFontNames whose glyph size suits this screen. */
	public static int GetDefaultArabicFontID(Context con)
	{
		// The wanted size is 25 dp in pixels, so 50 at density 2.
		return FontIndexFor(QuranExplorerActivity.ArabicFontNames, "meQuran", 25 * con.getResources().getDisplayMetrics().density);
	}

	/** The index in QuranExplorerActivity.UrduFontNames whose glyph size suits this screen. */
	public static int GetDefaultUrduFontID(Context con)
	{
		// The wanted size is 20 dp in pixels, so 30 at density 1.5.
		return FontIndexFor(QuranExplorerActivity.UrduFontNames, "PakTypeNaskh", 20 * con.getResources().getDisplayMetrics().density);
	}

	/** The last font whose size, the number after prefix in its name, is not above size. */
	private static int FontIndexFor(CharSequence[] names, String prefix, float size)
	{
		// Each name must be the prefix plus digits, or parseInt throws; index 0 is returned when
		// none fits. With sizes 20, 25 and 30 in that order and a wanted 27, index 1 wins.
		int index = 0;
		for (int i = 0; i < names.length; i++)
			if (Integer.parseInt(names[i].toString().substring(prefix.length())) <= size)
				index = i;
		return index;
	}

	public static Drawable GetButtonDrawable(int resId, Resources res) throws IOException
	{
		// The raw stream is closed in finally, even when decoding throws.
		InputStream in = res.openRawResource(resId);
		try
		{
			return new BitmapDrawable(res, BitmapFactory.decodeStream(in));
		}
		finally
		{
			in.close();
		}
	}

	public static GradientDrawable LinearGradient(int startColor, int endColor, int borderColor, int borderWidth, GradientDrawable.Orientation orientation)
	{
		// The gradient runs from startColor to endColor along orientation, with a border
		// borderWidth px wide in borderColor.
		GradientDrawable drawable = new GradientDrawable(orientation, new int[] {startColor, endColor});
		drawable.setStroke(borderWidth, borderColor);
		return drawable;
	}
}
