package com.brabeRio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuranExplorerTest
{
	static final String[] FATIHA = {"بِسْمِ اللَّهِ الرَّحْمَٰنِ الرَّحِيمِ", "الْحَمْدُ لِلَّهِ رَبِّ الْعَالَمِينَ", "الرَّحْمَٰنِ الرَّحِيمِ",
			"مَالِكِ يَوْمِ الدِّينِ", "إِيَّاكَ نَعْبُدُ وَإِيَّاكَ نَسْتَعِينُ", "اهْدِنَا الصِّرَاطَ الْمُسْتَقِيمَ",
			"صِرَاطَ الَّذِينَ أَنْعَمْتَ عَلَيْهِمْ غَيْرِ الْمَغْضُوبِ عَلَيْهِمْ وَلَا الضَّالِّينَ"};

	@Before
	public void setUp() throws Exception
	{
		AppState.reset();
		MainSettingsActivity.Init(RuntimeEnvironment.getApplication());
		write("Arabic", 1, FATIHA);
	}

	static void write(String translation, int surah, String... ayahs) throws Exception
	{
		File file = new File(MainSettingsActivity.StorageDirectory(RuntimeEnvironment.getApplication()), "Data/Quran/" + translation + "/" + surah + ".txt");
		file.getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(file))
		{
			out.write(String.join("\n", ayahs) + "\n");
		}
	}

	static QuranExplorerActivity open(Intent intent) throws Exception
	{
		QuranExplorerActivity quran = Robolectric.buildActivity(QuranExplorerActivity.class, intent).setup().get();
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
		((ListView) menu.findViewById(R.id.MainListViewContainer)).performItemClick(null, 0, 0);
		QuranExplorerActivity quran = open(shadowOf(menu).getNextStartedActivity());
		assertEquals(7, quran.AyahsListView.getAdapter().getCount() - 1);
		assertEquals("eQuranExplorer - 1 : al-Fatihah (The Opening)", quran.getTitle().toString());
		Screens.save(quran, "quran-1");
	}
}
