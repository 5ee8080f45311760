/*
 * Robolectric tests of the Lugat screens on rows inserted into database 0. They cover the
 * two-level LugatEncyclopedia grid with its back navigation and settings round trip, the word
 * information screen with its forms, and the list of places where a form occurs. They also cover
 * the word by word screen stepping through ayahs, with settle waiting for each redraw to finish.
 */
package com.brabeRio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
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
import org.robolectric.shadows.ShadowDialog;

/** Lugat tree, word information, occurrences and word by word on rows put into database 0. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LugatTest
{
	DBAdapter db;

	@Before
	public void setUp() throws Exception
	{
		AppState.reset();
		MainSettingsActivity.Init(RuntimeEnvironment.getApplication());
		db = DBAdapter.getDBAdapterInstance(RuntimeEnvironment.getApplication(), 0);
		// Each tree row holds an ID, a parent, a word, a number and a flag; K sits under LugatMain
		// and holds the words W1 and W2, whose numbers 1 and 2 become the ID extra when they are
		// opened.
		String[][] tree = {{"K", "LugatMain", "كتب", "0", "1"}, {"W1", "K", "كِتَاب", "1", "0"}, {"W2", "K", "كَاتِب", "2", "0"}};
		for (String[] row : tree)
			db.execSQL("insert into LugatEncyclopedia values (?, ?, ?, '', ?, '', '', '', ?, ?)", new Object[] {row[0], row[1], row[2], row[2], row[3], row[4]});
		// Root 1 records 319 occurrences, and its two forms, 10 and 11, follow.
		db.execSQL("insert into Lugat values (1, 'ktb', '319', '319', 'كتب')");
		db.execSQL("insert into LugatWordForms values (10, 1, '230', 'كِتَاب', 'noun', 'book', 'اسم')");
		db.execSQL("insert into LugatWordForms values (11, 1, '56', 'كَتَبَ', 'verb', 'wrote', 'فعل')");
		// Each concordance row holds an ID, a form, a surah, an ayah, a word position, the Arabic
		// and two meanings. Form 10 occurs at 2:2 and 2:44, ayah 1:1 has two words and 1:2 has
		// one, and the form-0 word is the one that has no further information below.
		Object[][] words = {{100, 10, 2, 2, 2, "ٱلْكِتَٰبُ", "the Book", "کتاب"}, {101, 10, 2, 44, 7, "ٱلْكِتَٰبَ", "the Book", "کتاب"},
				{1, 0, 1, 1, 1, "بِسْمِ", "In the name", "نام"}, {2, 11, 1, 1, 2, "ٱللَّهِ", "of Allah", "اللہ"},
				{3, 0, 1, 2, 1, "ٱلْحَمْدُ", "All praise", "تعریف"}};
		for (Object[] word : words)
			db.execSQL("insert into ConcordanceMap values (?, ?, ?, ?, ?, ?, ?, ?)", word);
	}

	static void back(Activity activity)
	{
		// Sends both key down and key up, as a real back press would, so the screen sees a
		// complete press whichever event it handles.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void treeGoesDownAndUpAndOpensWordInformation() throws Exception
	{
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ListView) menu.findViewById(R.id.AyahWordsListView)).performItemClick(null, 1, 1);
		LugatActivity lugat = Robolectric.buildActivity(LugatActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		AdapterView<?> grid = lugat.findViewById(R.id.AyahWordsGridView);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		// Clicking the topic K swaps the grid's contents for its two words instead of starting a
		// new screen.
		assertEquals(2, grid.getAdapter().getCount());
		Screens.save(lugat, "lugat-1");
		shadowOf(lugat).clickMenuItem(R.id.mnuSettings);
		Intent settingsIntent = shadowOf(lugat).getNextStartedActivity();
		LugatSettingActivity settings = Robolectric.buildActivity(LugatSettingActivity.class, settingsIntent).setup().get();
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(16, shadowOf(settings).getResultCode());
		// Result code 16 from settings leaves the grid on the level it showed before.
		shadowOf(lugat).receiveResult(settingsIntent, 16, null);
		assertEquals(2, grid.getAdapter().getCount());
		back(lugat);
		// The first back press returns to the top level; only the second, made at the top,
		// finishes the activity.
		assertEquals(1, grid.getAdapter().getCount());
		assertFalse(lugat.isFinishing());
		back(lugat);
		assertTrue(lugat.isFinishing());

		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		Intent info = shadowOf(lugat).getNextStartedActivity();
		assertEquals(LugatWordInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("LugatActivity", info.getStringExtra("Source"));
		// W2 is at index 1, and its number 2 is sent as the ID string.
		assertEquals("2", info.getStringExtra("ID"));
	}

	@Test
	public void wordInformationListsFormsAndTheirOccurrencesOpenTheQuran() throws Exception
	{
		Intent open = new Intent().putExtra("Source", "LugatActivity").putExtra("ID", "1");
		LugatWordInfoActivity info = Robolectric.buildActivity(LugatWordInfoActivity.class, open).setup().get();
		// The total is the root row's stored 319, not a count of ConcordanceMap rows, which number
		// three for this root.
		assertEquals("Total Occurrences : 319", ((TextView) info.findViewById(R.id.RootWordDetails)).getText().toString());
		ListView forms = info.findViewById(R.id.WordsFormInfoListView);
		assertEquals(2, forms.getAdapter().getCount());
		View form = forms.getAdapter().getView(1, null, forms);
		// Forms are numbered from 1 and labelled with their English meaning, so form 11 at index 1
		// reads "2: wrote".
		assertEquals("2: wrote", ((TextView) form.findViewById(R.id.FormDetailsEn)).getText().toString());
		Screens.save(info, "lugat-2-word");
		forms.performItemClick(null, 0, 0);
		Intent occurrences = shadowOf(info).getNextStartedActivity();
		assertEquals("10", occurrences.getStringExtra("WordID"));

		ConcordanceWordsListActivity list = Robolectric.buildActivity(ConcordanceWordsListActivity.class, occurrences).setup().get();
		ListView rows = list.findViewById(R.id.AyahWordsListView);
		assertEquals(2, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(1, null, rows);
		// The reference ends with the surah, ayah and word of the second occurrence: 2, 44 and 7.
		assertTrue(((TextView) row.findViewById(R.id.AyahWordRef)).getText().toString().endsWith("(Surah:2Ayah:44 Word:7)"));
		rows.performItemClick(null, 1, 1);
		Intent quran = shadowOf(list).getNextStartedActivity();
		assertEquals("OpenQuranSurahAyah", quran.getStringExtra("Command"));
		assertEquals("44", quran.getStringExtra("Ayah"));
	}

	/** Waits until the screen has redrawn its words and closed its progress dialog. */
	static void settle(WordByWordAyahActivity words) throws Exception
	{
		// At least 5 rounds let a redraw open its progress dialog before the loop waits for it to
		// close, for up to 250 rounds of 20 ms.
		for (int i = 0; i < 250 && (i < 5 || words.mTextUpdateProgressDialog.isShowing()); i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(words.mTextUpdateProgressDialog.isShowing());
	}

	@Test
	public void wordByWordStepsThroughAyahsAndOpensWords() throws Exception
	{
		Intent open = new Intent().putExtra("Surah", "1").putExtra("Ayah", "1");
		WordByWordAyahActivity words = Robolectric.buildActivity(WordByWordAyahActivity.class, open).setup().get();
		settle(words);
		ListView list = words.findViewById(R.id.AyahWordsListView);
		assertEquals(2, list.getAdapter().getCount());
		Screens.save(words, "word-by-word");
		list.performItemClick(null, 0, 0);
		// The first word has form 0, so clicking it shows a message instead of opening word
		// information.
		assertEquals("No more information available for this word", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		list.performItemClick(null, 1, 1);
		Intent info = shadowOf(words).getNextStartedActivity();
		assertEquals("WordByWordActivity", info.getStringExtra("Source"));
		assertEquals("11", info.getStringExtra("ID"));
		LugatWordInfoActivity root = Robolectric.buildActivity(LugatWordInfoActivity.class, info).setup().get();
		// Form 11 belongs to root 1, so the opened screen shows that root's total.
		assertEquals("Total Occurrences : 319", ((TextView) root.findViewById(R.id.RootWordDetails)).getText().toString());

		words.findViewById(R.id.BtnNxtAyah).performClick();
		settle(words);
		assertEquals(1, list.getAdapter().getCount());
		words.findViewById(R.id.BtnPreAyah2).performClick();
		// Two steps back from 1:2 land on an ayah with no rows, and one step forward then returns
		// to the two words of 1:1.
		words.findViewById(R.id.BtnPreAyah).performClick();
		settle(words);
		assertEquals(0, list.getAdapter().getCount());
		words.findViewById(R.id.BtnNxtAyah2).performClick();
		settle(words);
		assertEquals(2, list.getAdapter().getCount());

		words = Robolectric.buildActivity(WordByWordAyahActivity.class, new Intent().putExtra("Surah", "100").putExtra("Ayah", "11")).setup().get();
		settle(words);
		words.findViewById(R.id.BtnPreAyah).performClick();
		settle(words);
		// From ayah 11 of surah 100, one step back gives ayah 10, read from the public Ayah field.
		assertEquals(10, words.Ayah);
	}
}
