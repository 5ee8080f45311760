/*
 * Robolectric tests of two content browsers, fed with rows inserted straight into their databases.
 * They cover the Hisnul Muslim topic list, its paged zikr screen and translation setting, and the
 * Allah's Miracles topic tree with its article viewer. Robolectric does not launch the next
 * activity itself, so started intents and returned results are passed along by hand through
 * shadowOf.
 */
package com.brabeRio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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

/** Hisnul Muslim (database 5) and Allah's Miracles (database 2) on rows put there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BooksTest
{
	@Before
	public void setUp() throws Exception
	{
		AppState.reset();
		MainSettingsActivity.Init(RuntimeEnvironment.getApplication());
	}

	/**
	 * Builds a fresh main menu, clicks the row at position and returns the intent it started;
	 * position 2 opens HisnulMuslimActivity and 3 opens AllahsMiraclesExplorerActivity.
	 */
	static Intent menuEntry(int position)
	{
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ListView) menu.findViewById(R.id.AyahWordsListView)).performItemClick(null, position, position);
		return shadowOf(menu).getNextStartedActivity();
	}

	/**
	 * Alternates 20 ms sleeps with draining the main looper, 30 times or about 600 ms, so work
	 * that reaches the main thread later is handled before the checks.
	 */
	static void idle() throws Exception
	{
		for (int i = 0; i < 30; i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Instantiates a new page from the pager's adapter and reads one TextView from it, so it works
	 * for pages that are not on screen.
	 */
	static String page(ViewPager pager, int position, int id)
	{
		View page = (View) pager.getAdapter().instantiateItem((View) pager, position);
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void hisnulMuslimTopicsOpenPagedZikrInTheChosenTranslation() throws Exception
	{
		DBAdapter db = DBAdapter.getDBAdapterInstance(RuntimeEnvironment.getApplication(), 5);
		db.execSQL("insert into hm_zikr_name values (1, 'When waking up', '')");
		db.execSQL("insert into hm_zikr_name values (2, 'Before sleeping', '')");
		// Rows 1 and 2 get a short Arabic text and row 3 a phrase repeated 20 times, giving one
		// short and one long zikr to compare below.
		for (int i = 1; i <= 3; i++)
			db.execSQL("insert into hm_zikr_text values (?, 1, ?, ?, ?, ?, '', ?, '', '', '')",
					new Object[] {i, i < 3 ? "الْحَمْدُ لِلَّهِ " + i : "سُبْحَانَ اللَّهِ وَبِحَمْدِهِ ".repeat(20), "Alhamdu lillah " + i, "Praise be to Allah " + i, "Segala puji " + i, "Bukhari " + i});
		HisnulMuslimActivity topics = Robolectric.buildActivity(HisnulMuslimActivity.class, menuEntry(2)).setup().get();
		ListView list = topics.findViewById(R.id.AyahWordsListView);
		assertEquals(2, list.getAdapter().getCount());
		// Topic rows are labelled with their id, then " : ", then the name.
		assertEquals("2 : Before sleeping", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.Text1)).getText().toString());
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(topics).getNextStartedActivity();
		assertEquals("1", open.getStringExtra("ID"));

		HisnulMuslimViewActivity zikr = Robolectric.buildActivity(HisnulMuslimViewActivity.class, open).setup().get();
		idle();
		ViewPager pager = zikr.findViewById(R.id.viewpager);
		Screens.save(zikr, "hisnul-muslim");
		assertEquals("When waking up", ((TextView) zikr.findViewById(R.id.TxtHeading)).getText().toString());
		assertEquals("1 of 3", ((TextView) zikr.findViewById(R.id.TxtPosition)).getText().toString());
		assertEquals("Praise be to Allah 1", page(pager, 0, R.id.txtTranslation));
		assertEquals("Bukhari 3", page(pager, 2, R.id.txtReferences));
		View longZikr = (View) pager.getAdapter().instantiateItem((View) pager, 2);
		// The long Arabic text is laid out as more than five child views, and the short one as
		// exactly one.
		assertTrue(((ViewGroup) longZikr.findViewById(R.id.LayoutArabic)).getChildCount() > 5);
		View shortZikr = (View) pager.getAdapter().instantiateItem((View) pager, 1);
		assertEquals(1, ((ViewGroup) shortZikr.findViewById(R.id.LayoutArabic)).getChildCount());
		zikr.findViewById(R.id.BtnPrev).performClick();
		// On the first item Prev does not move and only shows a toast; Next on the last item does
		// the same.
		assertEquals("Your are veiwing first item", ShadowToast.getTextOfLatestToast());
		zikr.findViewById(R.id.BtnNext).performClick();
		zikr.findViewById(R.id.BtnNext).performClick();
		idle();
		assertEquals("3 of 3", ((TextView) zikr.findViewById(R.id.TxtPosition)).getText().toString());
		zikr.findViewById(R.id.BtnNext).performClick();
		assertEquals("Your are veiwing last item", ShadowToast.getTextOfLatestToast());

		zikr.findViewById(R.id.BtnSettings).performClick();
		Intent settingsIntent = shadowOf(zikr).getNextStartedActivity();
		HisnulMuslimSettingsActivity settings = Robolectric.buildActivity(HisnulMuslimSettingsActivity.class, settingsIntent).setup().get();
		// Translation "2" makes pages show the sixth inserted value instead of the fifth, as the
		// check on page 1 below confirms.
		HisnulMuslimSettingsActivity.get("Select Translation").SetValue("2");
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The settings screen's result is delivered by hand; after it the zikr screen reloads and
		// is back at "1 of 3".
		shadowOf(zikr).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), null);
		idle();
		assertEquals("1 of 3", ((TextView) zikr.findViewById(R.id.TxtPosition)).getText().toString());
		assertEquals("Segala puji 2", page(pager, 1, R.id.txtTranslation));

		HisnulMuslimActivity entries = Robolectric.buildActivity(HisnulMuslimActivity.class, new Intent().putExtra("ID", "1")).setup().get();
		ListView entryList = entries.findViewById(R.id.AyahWordsListView);
		// Opened with an ID extra, HisnulMuslimActivity lists that topic's entries and still shows
		// the fifth-column text after translation "2" was chosen.
		assertEquals("Praise be to Allah 3", ((TextView) entryList.getAdapter().getView(2, null, entryList).findViewById(R.id.Text2)).getText().toString());
	}

	@Test
	public void miraclesTreeOpensNestedTopicsAndArticles() throws Exception
	{
		DBAdapter db = DBAdapter.getDBAdapterInstance(RuntimeEnvironment.getApplication(), 2);
		// Each tree row holds an ID, a parent ID, a title, an article number and a flag that is 1
		// on the topic rows and 0 on the articles; Main is the root.
		String[][] tree = {{"Main", "", "Allah's Miracles", "0", "1"}, {"T1", "Main", "Creation", "0", "1"}, {"A1", "Main", "The water cycle", "7", "0"},
				{"A2", "T1", "Embryology", "8", "0"}};
		for (String[] row : tree)
			db.execSQL("insert into AllahsMiracles values (?, ?, ?, ?, ?)", row);
		db.execSQL("insert into Articles values (7, '<p>Rain and rivers</p>', 'The water cycle')");
		db.execSQL("insert into Articles values (8, '<p>Stages 100% #1 أطوار</p>', 'Embryology')");

		AllahsMiraclesExplorerActivity root = Robolectric.buildActivity(AllahsMiraclesExplorerActivity.class, menuEntry(3)).setup().get();
		assertEquals("Allah's Miracles", root.getTitle().toString());
		ListView list = root.findViewById(R.id.AyahWordsListView);
		// Row 1 is the article A1, numbered from 1 as "2- ".
		assertEquals("2- The water cycle", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.Text1)).getText().toString());
		list.performItemClick(null, 0, 0);
		// peek leaves the intent in the queue, unlike getNextStartedActivity; the intent is reused
		// below to send the result back to root.
		Intent topicIntent = shadowOf(root).peekNextStartedActivity();
		AllahsMiraclesExplorerActivity topic = Robolectric.buildActivity(AllahsMiraclesExplorerActivity.class, topicIntent).setup().get();
		assertEquals("Creation", topic.getTitle().toString());
		db.execSQL("update AllahsMiracles set Title = '' where ID = 'Main'");
		// Once Main's title is cleared, the root screen shows a fixed title instead of one from
		// the table.
		assertEquals("Allah's Miracles in the Quran", Robolectric.buildActivity(AllahsMiraclesExplorerActivity.class, menuEntry(3)).setup().get().getTitle().toString());
		ListView topicList = topic.findViewById(R.id.AyahWordsListView);
		assertEquals(1, topicList.getAdapter().getCount());
		topicList.performItemClick(null, 0, 0);
		Intent article = shadowOf(topic).getNextStartedActivity();
		// Choosing an article sends its article number, 8 for A2, as the ID string.
		assertEquals("8", article.getStringExtra("ID"));
		HtmlViewerActivity viewer = Robolectric.buildActivity(HtmlViewerActivity.class, article).setup().get();
		assertEquals("Embryology", viewer.getTitle().toString());
		WebView web = viewer.findViewById(R.id.webView);
		// The title is added as an h2 heading before the body, and the percent sign, hash and
		// Arabic text reach loadDataWithBaseURL as written.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h2>Embryology</h2><p>Stages 100% #1 أطوار</p>"));

		Intent verse = new Intent().putExtra("Command", "OpenQuranSurahAyah").putExtra("Surah", "2").putExtra("Ayah", "255");
		// Result code 4 with a verse request makes the topic set its own result code to 6,
		// carrying the same request.
		shadowOf(topic).receiveResult(article, 4, verse);
		assertEquals(6, shadowOf(topic).getResultCode());
		// Feeding that result to root gives it code 6 and the same intent, passing the request up
		// one more level.
		shadowOf(root).receiveResult(topicIntent, 6, shadowOf(topic).getResultIntent());
		assertEquals("a nested topic's request climbs on", 6, shadowOf(root).getResultCode());
		assertEquals("255", shadowOf(root).getResultIntent().getStringExtra("Ayah"));
	}
}
