/*
 * Robolectric tests of the Quran reader. setUp writes surah text files into app storage: surah 1
 * in Arabic and one translation, plus numbered placeholder ayahs for surahs 2 and 114, sized from
 * Common.AyahInSurah. The tests then open the reader from the main menu and drive its buttons,
 * dialogs, menu items and child screens, checking the stored last-read position, bookmarks and the
 * intents it starts. Loading and image work finish later on the main looper, so open() and idle()
 * pump it between sleeps. layOut() gives the window a fixed 480×800 size, so that the ayah list
 * really creates the child rows the tests reach into.
 */
package com.brabeRio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.EvveVik.ArabicTextView;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuranExplorerTest
{
	/**
	 * The seven ayahs written as surah 1; the share test compares its output against entries 5 and
	 * 6.
	 */
	static final String[] FATIHA = {"بِسْمِ اللَّهِ الرَّحْمَٰنِ الرَّحِيمِ", "الْحَمْدُ لِلَّهِ رَبِّ الْعَالَمِينَ", "الرَّحْمَٰنِ الرَّحِيمِ",
			"مَالِكِ يَوْمِ الدِّينِ", "إِيَّاكَ نَعْبُدُ وَإِيَّاكَ نَسْتَعِينُ", "اهْدِنَا الصِّرَاطَ الْمُسْتَقِيمَ",
			"صِرَاطَ الَّذِينَ أَنْعَمْتَ عَلَيْهِمْ غَيْرِ الْمَغْضُوبِ عَلَيْهِمْ وَلَا الضَّالِّينَ"};

	@Before
	public void setUp() throws Exception
	{
		// Settings are static, so the reset and Init come before any file is written or screen
		// opened. StorageDirectory depends on them.
		AppState.reset();
		MainSettingsActivity.Init(RuntimeEnvironment.getApplication());
		write("Arabic", 1, FATIHA);
		write("Sahih_International", 1, "In the name of Allah", "Praise be to Allah", "The Merciful", "Master of the Day", "You alone", "Guide us", "The path");
		for (int surah : new int[] {2, 114})
		{
			// Each placeholder file gets exactly as many lines as the surah has ayahs (286 for
			// surah 2, 6 for surah 114), so the reader's counts and wrap-around can be checked.
			String[] ayahs = new String[Common.AyahInSurah[surah - 1]];
			for (int i = 0; i < ayahs.length; i++)
				ayahs[i] = "قُلْ " + (i + 1);
			write("Arabic", surah, ayahs);
		}
	}

	QuranExplorerActivity openFromMenu() throws Exception
	{
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ListView) menu.findViewById(R.id.AyahWordsListView)).performItemClick(null, 0, 0);
		return open(shadowOf(menu).getNextStartedActivity());
	}

	static void idle() throws Exception
	{
		// About 200 ms in total: each pass sleeps so background work can finish, then runs
		// whatever it posted to the main looper.
		for (int i = 0; i < 10; i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void layOut(QuranExplorerActivity quran)
	{
		View root = quran.getWindow().getDecorView();
		// EXACTLY specs force a 480×800 window. Without this the ListView has no size, creates no
		// children, and getChildAt returns null.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	static int surah()
	{
		return QuranSettingsActivity.get("LastReadSurah").getIntValue();
	}

	/** The view that shows ayah n (1-based) of the first translation. */
	static View ayahView(QuranExplorerActivity quran, int n)
	{
		// Adapter position n holds ayah n, because the adapter has one extra row ahead of the
		// ayahs (count − 1 equals the ayah count).
		quran.AyahsListView.setSelection(n);
		layOut(quran);
		// Child indexes count from the first visible row, so the first visible position is
		// subtracted.
		View row = quran.AyahsListView.getChildAt(n - quran.AyahsListView.getFirstVisiblePosition());
		return ((ViewGroup) row.findViewById(R.id.TranslationMain)).getChildAt(0);
	}

	static void write(String translation, int surah, String... ayahs) throws Exception
	{
		// Files go under StorageDirectory/Data/Quran/<translation>/<surah>.txt, with parent
		// folders made first.
		File file = new File(MainSettingsActivity.StorageDirectory(RuntimeEnvironment.getApplication()), "Data/Quran/" + translation + "/" + surah + ".txt");
		file.getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(file))
		{
			// One ayah per line, with a trailing newline after the last one.
			out.write(String.join("\n", ayahs) + "\n");
		}
	}

	static QuranExplorerActivity open(Intent intent) throws Exception
	{
		QuranExplorerActivity quran = Robolectric.buildActivity(QuranExplorerActivity.class, intent).setup().get();
		// Waits up to 100 × 20 ms for ListAdapter to be set, idling the main looper each pass so
		// that posted load results can run.
		for (int i = 0; i < 100 && quran.ListAdapter == null; i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return quran;
	}

	@Test
	public void readsSurahFromMainMenu() throws Exception
	{
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ListView) menu.findViewById(R.id.AyahWordsListView)).performItemClick(null, 0, 0);
		QuranExplorerActivity quran = open(shadowOf(menu).getNextStartedActivity());
		// Seven ayahs plus the extra row.
		assertEquals(7, quran.AyahsListView.getAdapter().getCount() - 1);
		assertEquals("eQuranExplorer - 1 : al-Fatihah (The Opening)", quran.getTitle().toString());
		Screens.save(quran, "quran-1");
		layOut(quran);
		View number = ((ViewGroup) quran.AyahsListView.getChildAt(1).findViewById(R.id.AyahNoLayout)).getChildAt(0);
		// Equal values mean that no bits beyond the size itself are set in the stored measured
		// height of the ayah number.
		assertEquals("no measure-spec mode in the height", number.getMeasuredHeight(), number.getMeasuredHeightAndState());
	}

	@Test
	public void translationSelectorAddsASecondText() throws Exception
	{
		QuranExplorerActivity quran = openFromMenu();
		shadowOf(quran).clickMenuItem(R.id.mnuTranslation);
		Intent selector = shadowOf(quran).getNextStartedActivity();
		QuranTranslationSelectorActivity chooser = Robolectric.buildActivity(QuranTranslationSelectorActivity.class, selector).setup().get();
		ListView list = chooser.findViewById(R.id.TranslationsList);
		// The first translation starts out checked.
		assertTrue(list.isItemChecked(0));
		list.performItemClick(null, 2, 2);
		assertTrue(QuranTranslationHandler.mTranslations[2].IsSelected);
		// The file is written before item 3 is clicked, so that translation has text when it is
		// chosen and loaded.
		write("Junagarhi", 1, "شروع", "سب تعریف", "بڑا مہربان", "بدلے کے دن", "ہم تیری", "ہمیں سیدھی", "ان لوگوں");
		list.performItemClick(null, 3, 3);
		chooser.finish();
		// The chooser's result code is delivered to the reader, which then reloads with both
		// translations.
		shadowOf(quran).receiveResult(selector, shadowOf(chooser).getResultCode(), null);
		idle();
		ViewGroup texts = (ViewGroup) ((View) ayahView(quran, 2).getParent());
		assertEquals("Praise be to Allah", ((TextView) texts.getChildAt(2)).getText().toString());
		// The second added text is shown after passing through ArabizerLib.Arabize with both flags
		// false.
		assertEquals(quran.ArabizerLib.Arabize("سب تعریف", false, false), ((TextView) texts.getChildAt(4)).getText().toString());
		Screens.save(quran, "quran-2-translations");

		list.performItemClick(null, 1, 1);
		// Item 1 turns on a translation with no file for surah 1. Result 15 is then delivered
		// straight to the reader to reload.
		shadowOf(quran).receiveResult(selector, 15, null);
		idle();
		texts = (ViewGroup) ((View) ayahView(quran, 2).getParent());
		assertEquals("a text missing in both places reads as empty; the next ones still fill", "Praise be to Allah", ((TextView) texts.getChildAt(4)).getText().toString());
	}

	@Test
	public void surahAndAyahButtonsWrapAround() throws Exception
	{
		QuranExplorerActivity quran = openFromMenu();
		// From surah 1, previous wraps to 114, which has six ayahs; next wraps back to 1.
		quran.findViewById(R.id.BtnPreSurah).performClick();
		idle();
		assertEquals(114, surah());
		assertEquals(6, quran.AyahsListView.getAdapter().getCount() - 1);
		quran.findViewById(R.id.BtnNxtSurah).performClick();
		idle();
		assertEquals(1, surah());
		quran.findViewById(R.id.BtnNxtSurah2).performClick();
		idle();
		assertEquals(2, surah());
		assertEquals(286, quran.AyahsListView.getAdapter().getCount() - 1);
		// A layout comes before each ayah click, so the list's visible position matches the last
		// move.
		layOut(quran);
		quran.findViewById(R.id.BtnNxtAyah).performClick();
		assertEquals(2, QuranSettingsActivity.get("LastReadAyah").getIntValue());
		layOut(quran);
		quran.findViewById(R.id.BtnPreAyah).performClick();
		assertEquals(1, QuranSettingsActivity.get("LastReadAyah").getIntValue());
		layOut(quran);
		quran.findViewById(R.id.BtnPreAyah).performClick();
		// Previous from ayah 1 wraps to the surah's last ayah, 286.
		assertEquals(286, QuranSettingsActivity.get("LastReadAyah").getIntValue());
	}

	@Test
	public void goToDialogChecksTheVerseAndPicksRuku() throws Exception
	{
		QuranExplorerActivity quran = openFromMenu();
		quran.findViewById(R.id.BtnGoTo).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 1 of the surah list picks surah 2, so the heading shows its 286-ayah maximum.
		shadowOf(dialog).clickOnItem(1);
		EditText verse = dialog.findViewById(R.id.editText);
		assertEquals("286 max", ((TextView) dialog.findViewById(R.id.HeadingTextView)).getText().toString());
		verse.setText("286");
		// Plus from the maximum wraps to 1, and minus from 1 wraps back to 286.
		dialog.findViewById(R.id.btnPlus).performClick();
		assertEquals("1", verse.getText().toString());
		dialog.findViewById(R.id.btnMinus).performClick();
		assertEquals("286", verse.getText().toString());
		verse.setText("287");
		// 287 is beyond the maximum: a toast is shown and the reader stays on surah 1.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Invalid Verse no !", ShadowToast.getTextOfLatestToast());
		assertEquals(1, surah());

		quran.findViewById(R.id.BtnGoTo).performClick();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.BtnManzil).performClick();
		AlertDialog manzil = (AlertDialog) ShadowDialog.getLatestDialog();
		// Manzil item 6 selects surah 50, so the heading shows Common.AyahInSurah[49].
		shadowOf(manzil).clickOnItem(6);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(Common.AyahInSurah[49] + " max", ((TextView) dialog.findViewById(R.id.HeadingTextView)).getText().toString());
		dialog.findViewById(R.id.BtnRukuS).performClick();
		AlertDialog ruku = (AlertDialog) ShadowDialog.getLatestDialog();
		// Ruku entries show their number and ayah range.
		assertEquals("Ruku 1 (A1-15)", ruku.getListView().getAdapter().getItem(0).toString());
		shadowOf(ruku).clickOnItem(0);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.BtnParahJuz).performClick();
		AlertDialog juz = (AlertDialog) ShadowDialog.getLatestDialog();
		// The second Parah/Juz item fills in surah 2, ayah 142, which the OK button then opens.
		shadowOf(juz).clickOnItem(1);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("142", ((EditText) dialog.findViewById(R.id.editText)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(2, surah());
		assertEquals(142, QuranSettingsActivity.get("LastReadAyah").getIntValue());

		// At surah 2 the Manzil picker preselects item 0. Once LastReadSurah is set to 112, it
		// preselects item 6.
		assertEquals(0, manzilPreselected(quran));
		quran.findViewById(R.id.BtnGoTo).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.BtnRukuS).performClick();
		// The Ruku picker's title names the current surah.
		assertEquals("Select Ruku... Surah # 2", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		QuranSettingsActivity.get("LastReadSurah").SetValue(112);
		assertEquals(6, manzilPreselected(quran));
	}

	/** Opens the Manzil picker from the Go-to dialog; the manzil it preselects. */
	static int manzilPreselected(QuranExplorerActivity quran)
	{
		quran.findViewById(R.id.BtnGoTo).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.BtnManzil).performClick();
		AlertDialog manzil = (AlertDialog) ShadowDialog.getLatestDialog();
		// Removing the managed dialog makes the next call build a new one, so its checked item
		// reflects the surah set since then. Otherwise a cached dialog would be reused.
		quran.removeDialog(QuranExplorerActivity.DIALOG_SELECT_MANZIL);
		return manzil.getListView().getCheckedItemPosition();
	}

	@Test
	public void verseModeTogglesBookmarkAndOpensItsTools() throws Exception
	{
		QuranExplorerActivity quran = openFromMenu();
		// A long click on ayah 3 enters verse mode, showing the toolbar and the ayah number.
		ayahView(quran, 3).performLongClick();
		assertEquals(View.VISIBLE, quran.findViewById(R.id.LongClickToorBar).getVisibility());
		assertEquals("( 3 )", ((TextView) quran.findViewById(R.id.tbb_ayahno)).getText().toString());
		quran.findViewById(R.id.tbb_bookmark).performClick();
		// The bookmark button toggles: the first click adds the bookmark and the second removes
		// it.
		assertTrue(Common.IsBookMarked(quran, 1, 1, 3));
		quran.findViewById(R.id.tbb_bookmark).performClick();
		assertFalse(Common.IsBookMarked(quran, 1, 1, 3));

		quran.findViewById(R.id.tbb_note).performClick();
		Intent note = shadowOf(quran).getNextStartedActivity();
		assertEquals("AddNew", note.getStringExtra("Command"));
		assertEquals("3", note.getStringExtra("Ayah"));
		quran.findViewById(R.id.tbb_wordbyword).performClick();
		Intent words = shadowOf(quran).getNextStartedActivity();
		assertEquals(WordByWordAyahActivity.class.getName(), words.getComponent().getClassName());
		assertEquals("3", words.getStringExtra("Ayah"));
		quran.findViewById(R.id.tbb_share_text).performClick();
		// Sharing starts a chooser; the real send intent is its EXTRA_INTENT, whose text is the
		// ayah followed by fixed trailer lines.
		Intent share = shadowOf(quran).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("الرَّحْمَٰنِ الرَّحِيمِ\nvia eIslamExplorer\nwww.quranapp.example\nwww.Facebook.com/quranapp", share.getStringExtra(Intent.EXTRA_TEXT));
		Screens.save(quran, "quran-3-verse-mode");
		quran.findViewById(R.id.tbb_share_image).performClick();
		File image = new File(MainSettingsActivity.StorageDirectory(quran), "Ayah.png");
		Intent shared = null;
		// The image is rendered later, so this polls for up to 300 × 20 ms, idling and laying out
		// each pass, until the chooser starts.
		for (int i = 0; i < 300 && shared == null; i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			layOut(quran);
			shared = shadowOf(quran).getNextStartedActivity();
		}
		shared = shared.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", shared.getType());
		assertEquals(image.getPath(), ((android.net.Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(image.length() > 0);

		// A directory is made where the image for ayah 3 would be written, so writing that file
		// fails with FileNotFoundException.
		new File(MainSettingsActivity.StorageDirectory(quran), "VerseImage3.png").mkdirs();
		int toasts = ShadowToast.shownToastCount();
		quran.findViewById(R.id.tbb_share_image).performClick();
		// Waits for a new toast rather than a started activity, because on failure only a toast is
		// shown.
		for (int i = 0; i < 300 && ShadowToast.shownToastCount() == toasts; i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			layOut(quran);
		}
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error creating image: java.io.FileNotFoundException"));
		// A failed image share leaves verse mode and the selected ayah as they were; Done then
		// hides the toolbar.
		assertEquals("the selection is kept", 3, quran.SelectedAyah);
		quran.findViewById(R.id.tbb_done).performClick();
		assertEquals(View.GONE, quran.findViewById(R.id.LongClickToorBar).getVisibility());
	}

	@Test
	public void bookmarksAreAddedListedOpenedAndDeleted() throws Exception
	{
		QuranExplorerActivity quran = openFromMenu();
		ayahView(quran, 5).performLongClick();
		quran.findViewById(R.id.tbb_note).performClick();
		Intent note = shadowOf(quran).getNextStartedActivity();
		// The note intent from verse mode opens BookmarksActivity in add mode.
		BookmarksActivity add = Robolectric.buildActivity(BookmarksActivity.class, note).setup().get();
		((EditText) add.findViewById(R.id.BMEditTitle)).setText("Worship");
		((EditText) add.findViewById(R.id.BMEditDescription)).setText("Only You");
		add.findViewById(R.id.BtnSubmit).performClick();
		// Submitting returns result 1, which the reader handles by saving the bookmark.
		assertEquals(1, shadowOf(add).getResultCode());
		shadowOf(quran).receiveResult(note, 1, shadowOf(add).getResultIntent());
		idle();
		assertTrue(Common.IsBookMarked(quran, 1, 1, 5));
		ayahView(quran, 5).performLongClick();
		ImageButton bookmark = quran.findViewById(R.id.tbb_bookmark);
		// Back in verse mode, the button shows the tbb_bookmark drawable for a bookmarked ayah.
		assertEquals(R.drawable.tbb_bookmark, shadowOf(bookmark.getDrawable()).getCreatedFromResId());

		shadowOf(quran).clickMenuItem(R.id.mnuBookmarks);
		Intent display = shadowOf(quran).getNextStartedActivity();
		BookmarksActivity list = Robolectric.buildActivity(BookmarksActivity.class, display).setup().get();
		ListView bookmarks = list.findViewById(R.id.BookmarksList);
		assertEquals(1, bookmarks.getAdapter().getCount());
		View row = bookmarks.getAdapter().getView(0, null, bookmarks);
		// Each row shows the title, the surah heading and (surah:ayah).
		assertEquals("Worship - 1 : al-Fatihah (1:5)", ((TextView) row.findViewById(R.id.bookmark_Book)).getText().toString());
		Screens.save(list, "bookmarks");
		bookmarks.performItemClick(row, 0, 0);
		// Picking a row returns result 1 with the ayah to open.
		assertEquals(1, shadowOf(list).getResultCode());
		assertEquals("5", shadowOf(list).getResultIntent().getStringExtra("Ayah"));

		row.findViewById(R.id.bookmark_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, bookmarks.getAdapter().getCount());
		assertFalse(Common.IsBookMarked(quran, 1, 1, 5));
	}

	@Test
	public void shareScreenReturnsTypeAndRangeForTheSharePaths() throws Exception
	{
		QuranExplorerActivity quran = openFromMenu();
		shadowOf(quran).clickMenuItem(R.id.mnuShare);
		Intent request = shadowOf(quran).getNextStartedActivity();
		// The request carries the surah's ayah count as the upper limit.
		assertEquals("7", request.getStringExtra("MaxAyah"));
		ShareQuranActivity share = Robolectric.buildActivity(ShareQuranActivity.class, request).setup().get();
		((EditText) share.findViewById(R.id.editStartAyah)).setText("6");
		((EditText) share.findViewById(R.id.editEndAyah)).setText("8");
		share.findViewById(R.id.buttonDone).performClick();
		// An end ayah of 8 exceeds the limit of 7, so Done keeps the screen open.
		assertFalse(share.isFinishing());
		((EditText) share.findViewById(R.id.editEndAyah)).setText("7");
		((android.widget.RadioButton) share.findViewById(R.id.radioText)).setChecked(true);
		share.findViewById(R.id.buttonDone).performClick();
		// A valid range with text chosen returns result 13. Delivered to the reader, it starts the
		// share chooser.
		assertEquals(13, shadowOf(share).getResultCode());
		shadowOf(quran).receiveResult(request, 13, shadowOf(share).getResultIntent());
		Intent sent = shadowOf(quran).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Surah 1 : Ayah 6...7", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text begins with ayahs 6 and 7, one per line.
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith(FATIHA[5] + "\n" + FATIHA[6] + "\n"));
	}

	@Test
	public void tajweedSettingsAndRateOpenTheirScreens() throws Exception
	{
		QuranExplorerActivity quran = openFromMenu();
		shadowOf(quran).clickMenuItem(R.id.mnuSettings);
		Intent settingsIntent = shadowOf(quran).getNextStartedActivity();
		QuranSettingsActivity settings = Robolectric.buildActivity(QuranSettingsActivity.class, settingsIntent).setup().get();
		// The preference key is the setting name with the QuranSettings prefix.
		assertNotNull(settings.findPreference("QuranSettingsZoom level"));
		settings.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		// Back ends settings with result 8, which the reader handles by re-reading the toolbar
		// settings.
		assertEquals(8, shadowOf(settings).getResultCode());
		QuranSettingsActivity.get("Color Coded Tajweed").SetValue("true");
		QuranSettingsActivity.get("Top Toolbar").SetValue("false");
		shadowOf(quran).receiveResult(settingsIntent, 8, null);
		assertEquals(View.GONE, quran.findViewById(R.id.TopToolBar).getVisibility());
		assertEquals(View.VISIBLE, quran.findViewById(R.id.BottomToolBarLayoutParent).getVisibility());
		layOut(quran);
		ViewGroup tajweed = quran.findViewById(R.id.TajweedToolBarLayout);
		// All seven tajweed buttons must have a width and fit inside the toolbar at 480 px.
		for (int i = 0; i < 7; i++)
			assertTrue(tajweed.getChildAt(i).getWidth() > 0 && tajweed.getChildAt(i).getRight() <= tajweed.getWidth());
		Screens.save(quran, "quran-4-tajweed");
		// Each tajweed button opens the help screen, naming the rule in the TajweedButton extra.
		quran.findViewById(R.id.TajweedBtnQalb).performClick();
		Intent help = shadowOf(quran).getNextStartedActivity();
		assertEquals("Qalb", help.getStringExtra("TajweedButton"));
		TajweedHelpActivity tajweedHelp = Robolectric.buildActivity(TajweedHelpActivity.class, help).setup().get();
		assertEquals("Qalb (Iqlab)", ((TextView) tajweedHelp.findViewById(R.id.tvHeading)).getText().toString());

		shadowOf(quran).clickMenuItem(R.id.mnuSettings);
		QuranSettingsActivity.get("Top Toolbar").SetValue("true");
		QuranSettingsActivity.get("Bottom Toolbar").SetValue("false");
		// Flipping both toolbar settings and delivering result 8 again must swap their visibility.
		shadowOf(quran).receiveResult(shadowOf(quran).getNextStartedActivity(), 8, null);
		assertEquals(View.VISIBLE, quran.findViewById(R.id.TopToolBar).getVisibility());
		assertEquals(View.GONE, quran.findViewById(R.id.BottomToolBarLayoutParent).getVisibility());

		shadowOf(quran).clickMenuItem(R.id.mnuRateApp);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("market://details?id=com.mibeTor", shadowOf(quran).getNextStartedActivity().getData().toString());
	}
}
