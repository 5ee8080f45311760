/*
 * Runs SearchActivity under Robolectric over small texts: Arabic surahs 1 and 112, plus a
 * Sahih_International al-Fatihah, with translations 0 and 2 selected. find types a query, clicks
 * search and waits for the total label, then returns the row count. Results live in
 * SearchActivity's static list, which AppState.reset empties before each test, so counts add up
 * across searches unless an option clears them.
 */
package com.brabeRio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mibeTor.AppState;
import com.mibeTor.R;
import com.mibeTor.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Searching the Quran texts from the Quran's menu, and the search options. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest
{
	SearchActivity search;
	ListView results;

	@Before
	public void setUp() throws Exception
	{
		AppState.reset();
		MainSettingsActivity.Init(RuntimeEnvironment.getApplication());
		SearchSettingsActivity.Init(RuntimeEnvironment.getApplication());
		QuranExplorerTest.write("Arabic", 1, QuranExplorerTest.FATIHA);
		QuranExplorerTest.write("Arabic", 112, "قُلْ هُوَ اللَّهُ أَحَدٌ", "اللَّهُ الصَّمَدُ", "لَمْ يَلِدْ وَلَمْ يُولَدْ", "وَلَمْ يَكُن لَّهُ كُفُوًا أَحَدٌ");
		QuranExplorerTest.write("Sahih_International", 1, "In the name of Allah", "Praise be to Allah", "The Merciful", "Master of the Day", "You alone", "Guide us", "The path");
		QuranTranslationHandler.mTranslations[0].SetIsSelected(RuntimeEnvironment.getApplication(), true);
		QuranTranslationHandler.mTranslations[2].SetIsSelected(RuntimeEnvironment.getApplication(), true);
		search = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("Command", "Display")).setup().get();
		results = search.findViewById(R.id.ResultsListView);
	}

	int find(String text) throws Exception
	{
		((EditText) search.findViewById(R.id.searchText)).setText(text);
		search.findViewById(R.id.searchButton).performClick();
		TextView total = search.findViewById(R.id.SearchResultTotal);
		// The count is read once the label starts with "Results", or after about 3 s of 10 ms
		// rounds with a looper idle.
		for (int i = 0; i < 300 && !total.getText().toString().startsWith("Results"); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return results.getAdapter().getCount();
	}

	@Test
	public void searchFromTheQuranAndOpenAHit() throws Exception
	{
		QuranExplorerActivity quran = QuranExplorerTest.open(new Intent().putExtra("Command", "Display"));
		shadowOf(quran).clickMenuItem(R.id.mnuSearch);
		Intent request = shadowOf(quran).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), request.getComponent().getClassName());

		// The bare query matches ayahs written with marks; the second of the two rows is 1:3.
		assertEquals(2, find("الرحمن الرحيم"));
		assertEquals("1 : al-Fatihah (1:3)", ((TextView) results.getAdapter().getView(1, null, results).findViewById(R.id.res_Book)).getText().toString());
		// Counts add up: 2 earlier rows plus the two Sahih lines containing "Allah" give 4. A
		// query with no hit leaves 4, and الصمد adds 112:2, giving 5.
		assertEquals(4, find("allah"));
		assertEquals(4, find("زززز"));
		assertEquals(5, find("الصمد"));
		Screens.save(search, "search");
		// Row 4 is the last added, 112:2. Clicking it returns result code 2, and handing that
		// result to the Quran screen stores surah 112, ayah 2.
		results.performItemClick(null, 4, 4);
		assertEquals(2, shadowOf(search).getResultCode());
		shadowOf(quran).receiveResult(request, 2, shadowOf(search).getResultIntent());
		assertEquals(112, QuranSettingsActivity.get("LastReadSurah").getIntValue());
		assertEquals(2, QuranSettingsActivity.get("LastReadAyah").getIntValue());
	}

	@Test
	public void emptySearchIsRefused() throws Exception
	{
		((EditText) search.findViewById(R.id.searchText)).setText("  ");
		search.findViewById(R.id.searchButton).performClick();
		assertEquals("Enter the text to search", ShadowToast.getTextOfLatestToast());
		assertEquals(0, results.getAdapter().getCount());
	}

	@Test
	public void optionsDecideMarksSourceAndClearing() throws Exception
	{
		// With marks no longer ignored, the bare word misses and only the fully marked form
		// matches 112:2.
		SearchSettingsActivity.get("Ignore ehrabs").SetValue("false");
		assertEquals(0, find("الصمد"));
		assertEquals(1, find("الصَّمَدُ"));
		// From here each search replaces the rows, so "Guide" gives 1 rather than adding to the
		// earlier 1.
		SearchSettingsActivity.get("Delete Result On New Search").SetValue("true");
		assertEquals(1, find("Guide"));
		// With this off, even the translation line "Guide us" is not searched, giving 0.
		SearchSettingsActivity.get("Search in Quran").SetValue("false");
		assertEquals(0, find("Guide"));

		SearchSettingsActivity.get("Search in Quran").SetValue("true");
		assertEquals(1, find("Guide"));
		search.finish();
		// Destroying another instance keeps the shared rows by default, so a fresh screen still
		// shows 1.
		Robolectric.buildActivity(SearchActivity.class, new Intent()).setup().destroy();
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class, new Intent()).setup().get();
		assertEquals(1, ((ListView) again.findViewById(R.id.ResultsListView)).getAdapter().getCount());
		SearchSettingsActivity.get("Delete Result On Exit").SetValue("true");
		// With clearing on exit, destroying any instance empties the shared list, and the screen
		// already open drops to 0.
		Robolectric.buildActivity(SearchActivity.class, new Intent()).setup().destroy();
		assertEquals(0, ((ListView) again.findViewById(R.id.ResultsListView)).getAdapter().getCount());
	}
}
