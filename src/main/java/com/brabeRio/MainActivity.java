/*
 * Shows the app's top menu by reusing the verse layout: its heading, grid and button are hidden
 * and its list is filled with MenuItems. A tap passes the row position to OpenMenuItem, which
 * starts the screen for that row. Three of those screens are started for a result, so
 * onActivityResult can forward a verse request from them to the Quran explorer. onCreate also
 * starts the background service through BroadcastReceivers.
 */
package com.brabeRio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The main menu. Lugat, Hisnul Muslim and Allah's Miracles are started for a result: a child that
 * asks to open a verse answers 6 with Command "OpenQuranSurahAyah", Surah and Ayah.
 */
public class MainActivity extends Activity
{
	/**
	 * OpenMenuItem switches on the row position, so index 0 must stay the Quran and 5 Settings.
	 * Reordering or inserting names here needs the switch cases changed to match.
	 */
	static final String[] MenuItems = {"Quran", "Lugat", "Hisnul Muslim", "Allah's Miracles", "Prayer times", "Settings"};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		setTitle("eIslamExplorer");
		MainSettingsActivity.Init(this);

		findViewById(R.id.HeadingTextView).setVisibility(View.GONE);
		findViewById(R.id.AyahWordsGridView).setVisibility(View.GONE);
		findViewById(R.id.HelpUsButton).setVisibility(View.GONE);
		ListView menu = (ListView) findViewById(R.id.AyahWordsListView);
		menu.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, MenuItems));
		menu.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				OpenMenuItem(position);
			}
		});

		BroadcastReceivers.StartService(this, new Intent(), "Main Activity");
	}

	void OpenMenuItem(int position)
	{
		// Request codes 1 to 3 only tag the child. onActivityResult ignores them and looks at
		// result code 6 alone. A position outside 0 to 5 starts nothing.
		switch (position)
		{
			case 0:
				startActivity(new Intent(this, QuranExplorerActivity.class).putExtra("Command", "Display"));
				break;
			case 1:
				startActivityForResult(new Intent(this, LugatActivity.class), 1);
				break;
			case 2:
				startActivityForResult(new Intent(this, HisnulMuslimActivity.class).putExtra("ID", ""), 2);
				break;
			case 3:
				startActivityForResult(new Intent(this, AllahsMiraclesExplorerActivity.class).putExtra("ID", ""), 3);
				break;
			case 4:
				startActivity(new Intent(this, SalatTimeActivity.class));
				break;
			case 5:
				startActivity(new Intent(this, MainSettingsActivity.class));
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Example: a child that finishes with 6, Command "OpenQuranSurahAyah", Surah "2" and Ayah
		// "255" opens the explorer with those two strings passed through unchanged. A child closed
		// with Back usually gives no data, and the null check skips it.
		if (resultCode == 6 && data != null && "OpenQuranSurahAyah".equals(data.getStringExtra("Command")))
		{
			startActivity(new Intent(this, QuranExplorerActivity.class)
					.putExtra("Command", "OpenQuranSurahAyah")
					.putExtra("Surah", data.getStringExtra("Surah"))
					.putExtra("Ayah", data.getStringExtra("Ayah")));
		}
	}
}
