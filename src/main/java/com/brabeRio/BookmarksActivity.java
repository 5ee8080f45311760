/*
 * Opens the user database and, depending on the Command extra, shows either an editor that inserts
 * one bookmark or a list read from the Bookmarks table. The list's rows live in Bookmarks, the
 * same list the adapter wraps. Reload refills that list in place after the first load and after
 * every delete. Each row holds ID, Chapter, Sentense, Title and Description in that column order,
 * and getView and the click handler read them by position.
 */
package com.brabeRio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The user's bookmarks of the Quran (user database, table Bookmarks, BookID 1).
 * Command "Display" lists them; picking one answers 1 with Command "OpenQuranSurahAyah", Surah
 * and Ayah; the delete image removes one. Command "AddNew" (BookID, BookName, Surah, Ayah,
 * SurahName) saves a bookmark with the title and description the user types, and answers 1 with
 * its Surah and Ayah.
 */
public class BookmarksActivity extends Activity
{
	DBAdapter UserDBAdapter;
	ArrayList<ArrayList<String>> Bookmarks = new ArrayList<ArrayList<String>>();
	ArrayAdapter<ArrayList<String>> ListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Index 1 is UserData.db in DBAdapter.DB_FILES.
		UserDBAdapter = DBAdapter.getDBAdapterInstance(this, 1);
		Bundle extras = getIntent().getExtras();
		// getExtras must not be null, so every launch carries at least Command; any value other
		// than "AddNew" shows the list.
		if ("AddNew".equals(extras.getString("Command")))
			ShowEditor(extras);
		else
			ShowList();
	}

	void ShowEditor(final Bundle extras)
	{
		setContentView(R.layout.bookmarkedit);
		setTitle("Add bookmark");
		((TextView) findViewById(R.id.BMEditChapter)).setText(extras.getString("BookName") + " - "
				+ extras.getString("SurahName") + " : " + extras.getString("Ayah"));
		findViewById(R.id.BtnSubmit).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// ParentID is always '1' and HasChild always '0'; Surah and Ayah are stored as
				// text from the extras, in Chapter and Sentense.
				UserDBAdapter.execSQL("INSERT INTO Bookmarks (BookID, ParentID, Title, Description, Chapter, Sentense, HasChild) VALUES (?, '1', ?, ?, ?, ?, '0')",
						new Object[] {extras.getString("BookID"),
								((EditText) findViewById(R.id.BMEditTitle)).getText().toString(),
								((EditText) findViewById(R.id.BMEditDescription)).getText().toString(),
								extras.getString("Surah"), extras.getString("Ayah")});
				// Unlike a pick from the list, this answer carries no Command extra.
				setResult(1, new Intent().putExtra("Surah", extras.getString("Surah")).putExtra("Ayah", extras.getString("Ayah")));
				finish();
			}
		});
	}

	void ShowList()
	{
		setContentView(R.layout.bookmarksactivity);
		setTitle("Bookmarks");
		ListView list = (ListView) findViewById(R.id.BookmarksList);
		ListAdapter = new ArrayAdapter<ArrayList<String>>(this, R.layout.bookmarks_listitem, Bookmarks)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				final ArrayList<String> row = getItem(position);
				View view = LayoutInflater.from(BookmarksActivity.this).inflate(R.layout.bookmarks_listitem, parent, false);
				// Chapter is 1-based, so surah 2 reads SurahNamesEn[1]. With an empty title there
				// is no prefix, so surah 2, ayah 255 shows "<name> (2:255)".
				int surah = Integer.parseInt(row.get(1));
				String title = row.get(3).length() > 0 ? row.get(3) + " - " : "";
				((TextView) view.findViewById(R.id.bookmark_Book)).setText(title + QuranExplorerActivity.SurahNamesEn[surah - 1] + " (" + surah + ":" + row.get(2) + ")");
				((TextView) view.findViewById(R.id.bookmark_Description)).setText(row.get(4));
				view.findViewById(R.id.bookmark_delete).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// The ID comes from the row this view shows, and deletion waits for the
						// confirm dialog.
						ConfirmDelete(row.get(0));
					}
				});
				return view;
			}
		};
		list.setAdapter(ListAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				ArrayList<String> row = Bookmarks.get(position);
				// Reads the same list the adapter shows, so position is the clicked row.
				setResult(1, new Intent().putExtra("Command", "OpenQuranSurahAyah").putExtra("Surah", row.get(1)).putExtra("Ayah", row.get(2)));
				finish();
			}
		});
		Reload();
	}

	void Reload()
	{
		Bookmarks.clear();
		// Chapter and Sentense hold text, so they are cast for sorting; as text, "10" would sort
		// before "9".
		Bookmarks.addAll(UserDBAdapter.selectRecordsFromDBList(
				"select ID, Chapter, Sentense, Title, Description from Bookmarks where BookID = ? order by CAST(Chapter AS INTEGER), CAST(Sentense AS INTEGER)",
				new String[] {"1"}));
		// The adapter holds this very list, changed in place, so a notify is all it needs.
		ListAdapter.notifyDataSetChanged();
	}

	void ConfirmDelete(final String ID)
	{
		new AlertDialog.Builder(this)
			.setTitle("Delete bookmark?")
			.setPositiveButton("Delete", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					UserDBAdapter.execSQL("DELETE FROM Bookmarks WHERE ID = ?", new Object[] {ID});
					// Reloads after the delete so the row leaves the list at once.
					Reload();
				}
			})
			.setNegativeButton("Cancel", null)
			.show();
	}
}
