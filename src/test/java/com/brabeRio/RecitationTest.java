/*
 * Drives surah playback in QuranExplorerActivity under Robolectric against a local
 * RecitationServer, which the app reaches as its HTTP proxy. setUp serves two loose opening mp3s
 * (001000, 001001) and zips for surahs 112 and 1, and it writes Arabic texts for surahs 1, 112 and
 * 113. tearDown stops the server, clears the proxy properties and releases the player. A test
 * opens a surah with openSurah, then play clicks through the reciter dialog and pumps the main
 * looper until the player plays or error() finds a download-error dialog. playedToTheEnd then
 * steps the fake clock and collects each file handed to the player.
 */
package com.brabeRio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.mibeTor.AppState;
import com.mibeTor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.RecitationServer;

/** Choosing a reciter, downloading a surah's audio from the recitation stand-in, playing it. */
@RunWith(RobolectricTestRunner.class)
public class RecitationTest
{
	/**
	 * Position tapped in the reciter lists. The tests expect SelectedReciter to hold this same
	 * number afterwards and the files to land under Alafasy_128kbps.
	 */
	static final int ALAFASY = 13;

	/**
	 * The root of this folder is what the server serves, laid out by path as data/<reciter>/…;
	 * JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder served = new TemporaryFolder();
	RecitationServer server;
	QuranExplorerActivity quran;

	@Before
	public void setUp() throws Exception
	{
		// Reset must come before Init, or Init would find the settings statics of an earlier
		// test's application still marked initialised.
		AppState.reset();
		MainSettingsActivity.Init(RuntimeEnvironment.getApplication());
		QuranSettingsActivity.Init(RuntimeEnvironment.getApplication());
		// Every source the shadow player gets reports 1000 ms long with no preparation delay, so
		// each 1100 ms step in playedToTheEnd finishes exactly one file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		File reciter = new File(served.getRoot(), "data/Alafasy_128kbps");
		new File(reciter, "zips").mkdirs();
		// Empty opening files at the reciter's root; the first test expects both to play before
		// surah 112's own ayahs.
		for (String opening : new String[] {"001000.mp3", "001001.mp3"})
			new FileOutputStream(new File(reciter, opening)).close();
		// Zips of 4 and 7 ayahs. Surah 113 gets none, so its download is answered 404, which the
		// downloader test sees as FileNotFoundException.
		zip(new File(reciter, "zips/112.zip"), 112, 4);
		zip(new File(reciter, "zips/001.zip"), 1, 7);
		// Port 0 lets the system pick a free port; start returns the real one, which becomes
		// http.proxyPort.
		server = new RecitationServer(served.getRoot(), 0);
		// These standard properties send plain-http connections through the proxy, so the app's
		// own host names reach this server unchanged.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.start());
		QuranExplorerTest.write("Arabic", 1, QuranExplorerTest.FATIHA);
		QuranExplorerTest.write("Arabic", 112, "قُلْ هُوَ اللَّهُ أَحَدٌ", "اللَّهُ الصَّمَدُ", "لَمْ يَلِدْ وَلَمْ يُولَدْ", "وَلَمْ يَكُن لَّهُ كُفُوًا أَحَدٌ");
		QuranExplorerTest.write("Arabic", 113, "قُلْ أَعُوذُ بِرَبِّ الْفَلَقِ", "مِن شَرِّ مَا خَلَقَ", "وَمِن شَرِّ غَاسِقٍ إِذَا وَقَبَ", "وَمِن شَرِّ النَّفَّاثَاتِ فِي الْعُقَدِ", "وَمِن شَرِّ حَاسِدٍ إِذَا حَسَدَ");
	}

	@After
	public void tearDown()
	{
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (quran != null && quran.mediaPlayer != null)
			quran.mediaPlayer.release();
	}

	/** A surah's zip as the file host serves it: one placeholder mp3 an ayah, and a licence page. */
	static void zip(File file, int surah, int ayahs) throws Exception
	{
		// Entries are named with a zero-padded surah and ayah: surah 112, ayah 4 gives 112004.mp3.
		// Each holds two bytes, and the licence entry is empty.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file)))
		{
			for (int ayah = 1; ayah <= ayahs; ayah++)
			{
				out.putNextEntry(new ZipEntry(String.format("%03d%03d.mp3", surah, ayah)));
				out.write(new byte[] {(byte) surah, (byte) ayah});
			}
			out.putNextEntry(new ZipEntry("000_license.html"));
		}
	}

	String audio(int surah, String name)
	{
		// Surah 0 means the reciter's root, where the opening files lie. Otherwise the file is in
		// an unpadded surah folder, e.g. Quran/Alafasy_128kbps/112/112004.mp3. StorageDirectory
		// needs quran, so call this only after openSurah.
		return new File(MainSettingsActivity.StorageDirectory(quran), "Quran/Alafasy_128kbps/" + (surah > 0 ? surah + "/" : "") + name).getPath();
	}

	void openSurah(int surah) throws Exception
	{
		// The activity shows the surah stored as LastReadSurah, so it is set before the screen
		// opens.
		QuranSettingsActivity.get("LastReadSurah").SetValue(surah);
		quran = QuranExplorerTest.open(new Intent().putExtra("Command", "Display"));
	}

	/** Play, the reciter dialog, Alafasy, OK; waits for the player to start or the download to fail. */
	void play() throws Exception
	{
		play(R.id.BtnSurahPlay);
	}

	void play(int button) throws Exception
	{
		play(button, ALAFASY);
	}

	/** As play, with a tap on reciter first (none when it is negative). */
	void play(int button, int reciter) throws Exception
	{
		quran.findViewById(button).performClick();
		AlertDialog reciters = (AlertDialog) ShadowDialog.getLatestDialog();
		// With a negative reciter no row is tapped, and OK confirms whatever the dialog already
		// has; the tests then expect SelectedReciter to still be ALAFASY.
		if (reciter >= 0)
			shadowOf(reciters).clickOnItem(reciter);
		reciters.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Up to 500 rounds of 10 ms sleep plus a looper idle, about 5 s, give the download time to
		// post back. A timeout returns quietly and leaves the caller's assertions to fail.
		for (int i = 0; i < 500 && quran.PlayerMode != quran.Player_Playing && error() == null; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	AlertDialog error()
	{
		// Every shown dialog is scanned, not just the latest, and only one still showing counts.
		// That is why the failure test dismisses the first error before expecting a second.
		for (Dialog shown : ShadowDialog.getShownDialogs())
			if (shown instanceof AlertDialog && shown.isShowing() && shadowOf((AlertDialog) shown).getMessage() != null
					&& shadowOf((AlertDialog) shown).getMessage().toString().startsWith("Error downloading file."))
				return (AlertDialog) shown;
		return null;
	}

	/** The files played, one an ayah, until the player stops. */
	List<String> playedToTheEnd()
	{
		List<String> played = new ArrayList<String>();
		// Each round records the current source, then moves the clock 1100 ms, past the 1000 ms
		// duration, so the next file starts. The loop is capped at 20 rounds; surah 112 yields 6
		// entries, the two opening files and then four ayahs.
		for (int i = 0; i < 20 && quran.PlayerMode == quran.Player_Playing; i++)
		{
			played.add(shadowOf(quran.mediaPlayer).getDataSource().toString());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		}
		return played;
	}

	static String source(String path)
	{
		// The shadow player keeps its source as a DataSource, so expected paths go through the
		// same conversion before comparing.
		return DataSource.toDataSource(path).toString();
	}

	@Test
	public void firstPlayDownloadsTheSurahThenPlaysItAyahByAyah() throws Exception
	{
		openSurah(112);
		play();
		assertNull(error());
		assertEquals(ALAFASY, QuranSettingsActivity.get("SelectedReciter").getIntValue());
		assertTrue(new File(audio(112, "112004.mp3")).exists());
		// After download the zip is unpacked into the surah folder and removed, and the licence
		// page is not kept.
		assertFalse(new File(audio(112, "112.zip")).exists());
		assertFalse(new File(audio(112, "000_license.html")).exists());
		List<String> played = playedToTheEnd();
		assertEquals(List.of(source(audio(0, "001000.mp3")), source(audio(0, "001001.mp3")), source(audio(112, "112001.mp3")),
				source(audio(112, "112002.mp3")), source(audio(112, "112003.mp3")), source(audio(112, "112004.mp3"))), played);
		assertEquals(quran.Player_Stopped, quran.PlayerMode);
		// The ayah counter is left on the last ayah played, 4 of 4.
		assertEquals("( 4 )", ((TextView) quran.findViewById(R.id.tbb_ayahno)).getText().toString());

		// With the server down, this play can succeed only from the files already on disk.
		server.stop();
		play();
		assertNull(error());
		assertEquals(quran.Player_Playing, quran.PlayerMode);
		// Back while playing is consumed (true) and stops the player rather than leaving the
		// screen.
		assertTrue(quran.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(quran.Player_Stopped, quran.PlayerMode);
		play();
		assertTrue(quran.wake_lock.isHeld());
		quran.onStop();
		assertFalse("leaving the screen releases the player's wake lock", quran.wake_lock.isHeld());
		assertEquals(quran.Player_Stopped, quran.PlayerMode);

		// Tapping row 3 and dismissing without OK must not change the saved reciter, as the
		// assertion after the next play shows.
		quran.findViewById(R.id.BtnSurahPlay).performClick();
		AlertDialog left = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(left).clickOnItem(3);
		left.dismiss();
		QuranExplorerTest.ayahView(quran, 3).performLongClick();
		// Playing from the toolbar after a long-click on ayah 3 starts at 112003, not at the
		// opening files.
		play(R.id.tbb_surah_play, -1);
		assertEquals(ALAFASY, QuranSettingsActivity.get("SelectedReciter").getIntValue());
		assertEquals(source(audio(112, "112003.mp3")), shadowOf(quran.mediaPlayer).getDataSource().toString());
	}

	@Test
	public void alFatihahSkipsTheBismillahFileAndDownloadsItsOwnAudio() throws Exception
	{
		openSurah(1);
		play();
		List<String> played = playedToTheEnd();
		// Eight files: the root opening file, then seven ayahs, with 001001 taken from the surah's
		// own folder rather than the root.
		assertEquals(8, played.size());
		assertEquals(source(audio(0, "001000.mp3")), played.get(0));
		assertEquals(source(audio(1, "001001.mp3")), played.get(1));
	}

	@Test
	public void downloadFailureShowsTheErrorAndLeavesThePlayerStopped() throws Exception
	{
		File broken = new File(served.getRoot(), "data/Alafasy_128kbps/zips/113.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(broken)))
		{
			byte[] noise = new byte[20000];
			// The fixed seed makes the noise the same on every run; random bytes keep the entry
			// from compressing to almost nothing.
			new java.util.Random(1).nextBytes(noise);
			out.putNextEntry(new ZipEntry("113001.mp3"));
			out.write(noise);
		}
		// Cutting the archive in half makes unzipping run out of data, giving the EOFException the
		// message is checked for.
		new java.io.RandomAccessFile(broken, "rw").setLength(broken.length() / 2);
		openSurah(113);
		play();
		assertTrue("a cut archive is an error", shadowOf(error()).getMessage().toString().contains("EOFException"));
		assertEquals(quran.Player_Stopped, quran.PlayerMode);
		error().dismiss();

		// Nothing was extracted from the cut archive, so a replay with the server down fails
		// again.
		server.stop();
		play();
		assertNotNull(error());
		assertEquals(quran.Player_Stopped, quran.PlayerMode);
	}

	@Test
	public void downloaderScreenDownloadsTheSurahForTheReciter() throws Exception
	{
		openSurah(112);
		shadowOf(quran).clickMenuItem(R.id.mnuDnldRecitations);
		// The selector is built from the intent the menu item started, so it sees the same extras.
		QuranRecitationDownloaderSelectorActivity selector = Robolectric.buildActivity(QuranRecitationDownloaderSelectorActivity.class,
				shadowOf(quran).getNextStartedActivity()).setup().get();
		assertEquals("The recitation is downloaded.", download(selector, 0));
		assertEquals(ALAFASY, QuranSettingsActivity.get("SelectedReciter").getIntValue());
		assertTrue(new File(audio(112, "112004.mp3")).exists());
		QuranSettingsActivity.get("LastReadSurah").SetValue(113);
		// Surah 113 has no zip on the server, so the 404 surfaces as FileNotFoundException in the
		// message.
		assertTrue(download(selector, 0).startsWith("Error downloading file.\njava.io.FileNotFoundException"));
		// Choice 1 fetches every surah the server can give. Ayahs must land in their own surah
		// folder, so 112's files never show up in folder 1.
		download(selector, 1);
		assertTrue(new File(audio(1, "001007.mp3")).exists());
		assertFalse(new File(audio(1, "112001.mp3")).exists());

		QuranSettingsActivity.get("LastReadSurah").SetValue(112);
		server.stop();
		// With 112 already downloaded and the server down, a play with no reciter tap must still
		// start.
		play(R.id.BtnSurahPlay, -1);
		assertNull(error());
		assertEquals(quran.Player_Playing, quran.PlayerMode);
	}

	/** Taps Alafasy and "Surah n" (0) or "All 114 surahs" (1) on the downloader screen; what it says at the end, closed. */
	static String download(QuranRecitationDownloaderSelectorActivity selector, int choice) throws Exception
	{
		((ListView) selector.findViewById(R.id.RecitorListView)).performItemClick(null, ALAFASY, ALAFASY);
		// Row 0 is "Surah n" for the current LastReadSurah and row 1 all surahs.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(choice);
		// Up to 1000 rounds of 10 ms, about 10 s, while the progress dialog shows.
		for (int i = 0; i < 1000 && selector.mProgressDialog.isShowing(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The result dialog is closed first and its message read afterwards, so no dialog is left
		// for the next call or test.
		ShadowDialog.getLatestDialog().dismiss();
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}
}
