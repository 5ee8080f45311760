/*
 * Keeps search results in a static list that outlives the screen and is shown through an adapter
 * over that same list. A search clears old results if set to, then scans every surah file of each
 * selected translation on a worker thread. The matches are added on the UI thread before the total
 * is refreshed. Tapping a result returns its surah and ayah and closes the screen. The menu opens
 * the settings or clears the results, and onDestroy clears them when configured to.
 */
package com.brabeRio;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.EvveVik.Arabizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Searches the Quran texts of the selected translations (Data/Quran/<key>/<surah>.txt, from the
 * assets or else the app's folder) for the text the user types, as the SearchSettingsActivity
 * options say. Choosing a result answers 2 with Command "OpenQuranSurahAyah", Surah and Ayah.
 * Results stay for the next visit unless "Delete Result On Exit" is on.
 */
public class SearchActivity extends Activity
{
	/**
	 * Shared by every instance of this screen and read by the adapter. Only the UI thread changes
	 * it here; the worker builds its own list. Each entry holds surah, ayah, translation name and
	 * ayah text, all as strings.
	 */
	static final ArrayList<String[]> Results = new ArrayList<String[]>();

	ArrayAdapter<String[]> ListAdapter;
	TextView TotalTextV;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchactivity);
		setTitle("Search");
		MainSettingsActivity.Init(this);
		SearchSettingsActivity.Init(this);
		TotalTextV = (TextView) findViewById(R.id.SearchResultTotal);
		ListView list = (ListView) findViewById(R.id.ResultsListView);
		ListAdapter = new ArrayAdapter<String[]>(this, R.layout.search_result_listitem, Results)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				String[] result = getItem(position);
				View row = LayoutInflater.from(SearchActivity.this).inflate(R.layout.search_result_listitem, parent, false);
				((TextView) row.findViewById(R.id.res_Book)).setText(QuranExplorerActivity.SurahNamesEn[Integer.parseInt(result[0]) - 1] + " (" + result[0] + ":" + result[1] + ")");
				((TextView) row.findViewById(R.id.res_Translation)).setText(result[2]);
				((TextView) row.findViewById(R.id.res_SearchedString)).setText(result[3]);
				return row;
			}
		};
		list.setAdapter(ListAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				String[] result = Results.get(position);
				// Surah and Ayah go back as the strings stored in the result.
				setResult(2, new Intent().putExtra("Command", "OpenQuranSurahAyah").putExtra("Surah", result[0]).putExtra("Ayah", result[1]));
				finish();
			}
		});
		findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				StartSearch(((EditText) findViewById(R.id.searchText)).getText().toString().trim());
			}
		});
		ShowTotal();
	}

	void ShowTotal()
	{
		TotalTextV.setText("Results : " + Results.size());
		ListAdapter.notifyDataSetChanged();
	}

	void StartSearch(final String Text)
	{
		// Empty text is refused because every line contains the empty string, so it would match
		// everything.
		if (Text.length() == 0)
		{
			Toast.makeText(this, "Enter the text to search", Toast.LENGTH_SHORT).show();
			return;
		}
		// Cleared before the worker starts. With this option off, new matches are appended after
		// the old ones, repeats included.
		if (SearchSettingsActivity.get("Delete Result On New Search").getBoolValue())
			Results.clear();
		TotalTextV.setText("Searching...");
		new Thread(new Runnable()
		{
			public void run()
			{
				// The whole scan runs off the UI thread, and only the finished list crosses back.
				final ArrayList<String[]> found = SearchQuran(Text);
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						Results.addAll(found);
						ShowTotal();
					}
				});
			}
		}).start();
	}

	/** Every ayah of the selected translations that holds Text: surah, ayah, translation, text. */
	ArrayList<String[]> SearchQuran(String Text)
	{
		ArrayList<String[]> found = new ArrayList<String[]>();
		// With "Search in Quran" off, nothing is scanned and the total stays as it was.
		if (!SearchSettingsActivity.get("Search in Quran").getBoolValue())
			return found;
		boolean IgnoreEhrabs = SearchSettingsActivity.get("Ignore ehrabs").getBoolValue();
		// The search text and each line go through the same Comparable, so case, and optionally
		// marks, are ignored on both sides.
		String wanted = Comparable(Text, IgnoreEhrabs);
		for (QuranTranslationHandler.TranslationInfo ti : QuranTranslationHandler.mTranslations)
		{
			ti.RecalculateIsSelected(this);
			if (!ti.IsSelected)
				continue;
			// The surah count is the length of Common.AyahInSurah. Line i of a file is ayah i, and
			// reading stops at the file's end or at the surah's ayah count, whichever comes first.
			for (int Surah = 1; Surah <= Common.AyahInSurah.length; Surah++)
			{
				try
				{
					BufferedReader reader = new BufferedReader(new InputStreamReader(OpenText(ti.Key, Surah), "UTF-8"));
					String line;
					for (int Ayah = 1; Ayah <= Common.AyahInSurah[Surah - 1] && (line = reader.readLine()) != null; Ayah++)
						if (Comparable(line, IgnoreEhrabs).contains(wanted))
							found.add(new String[] {"" + Surah, "" + Ayah, ti.Name, line});
					reader.close();
				}
				catch (IOException e)
				{
					// this surah's text is not there
				}
			}
		}
		return found;
	}

	InputStream OpenText(String Key, int Surah) throws IOException
	{
		String path = "Data/Quran/" + Key + "/" + Surah + ".txt";
		try
		{
			// The assets are tried first. The same relative path under StorageDirectory is read
			// only when the asset cannot be opened.
			return getAssets().open(path, AssetManager.ACCESS_STREAMING);
		}
		catch (IOException e)
		{
			return new FileInputStream(new File(MainSettingsActivity.StorageDirectory(this), path));
		}
	}

	/** Lower case, and without Arabic marks when they are ignored. */
	static String Comparable(String text, boolean IgnoreEhrabs)
	{
		StringBuilder out = new StringBuilder();
		// Filtering is done char by char, so marks are dropped wherever they sit. With
		// IgnoreEhrabs on, a marked spelling and an unmarked one compare equal.
		for (char c : text.toLowerCase().toCharArray())
			if (!IgnoreEhrabs || !Arabizer.IsEhrabChar(c))
				out.append(c);
		return out.toString();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.search, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.mnuSettings)
			startActivity(new Intent(this, SearchSettingsActivity.class));
		else if (item.getItemId() == R.id.mnuSearchDeleteResults)
		{
			Results.clear();
			ShowTotal();
		}
		return true;
	}

	@Override
	protected void onDestroy()
	{
		// Checked before super, so the results of this visit are dropped as the screen closes.
		if (SearchSettingsActivity.get("Delete Result On Exit").getBoolValue())
			Results.clear();
		super.onDestroy();
	}
}
