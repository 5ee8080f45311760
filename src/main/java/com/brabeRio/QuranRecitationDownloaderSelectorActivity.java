/*
 * Shows the reciters as a single-choice list, checked at the stored choice. A tap stores the
 * position and opens a dialog offering the last-read surah or all surahs. Download then gives a
 * fresh QuranAudioDownLoader this activity's progress dialog and two callbacks that show success
 * or error messages, and starts it. onCreateDialog hands back the same progress dialog when the
 * shared download-progress id is asked for.
 */
package com.brabeRio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the reciters; the one picked is stored as the SelectedReciter setting, and its audio of the
 * surah being read, or of all 114 surahs, is downloaded through QuranAudioDownLoader.
 */
public class QuranRecitationDownloaderSelectorActivity extends Activity
{
	/**
	 * Made once in onCreate and shared by every download started here and by onCreateDialog.
	 */
	ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quran_recitation_downloader_selector);
		setTitle("Download recitations");
		QuranSettingsActivity.Init(this);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Downloading file..");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(true);
		ListView list = (ListView) findViewById(R.id.RecitorListView);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_single_choice, QuranExplorerActivity.RecitersNames));
		// The stored SelectedReciter is used as a list position, so it must stay below the length
		// of RecitersNames.
		list.setItemChecked(QuranSettingsActivity.get("SelectedReciter").getIntValue(), true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Stored before the dialog opens, so the choice is kept even if the download is
				// then cancelled.
				QuranSettingsActivity.get("SelectedReciter").SetValue(position);
				AskWhatToDownload(position);
			}
		});
	}

	void AskWhatToDownload(final int Reciter)
	{
		// Read once, when the dialog is built, and captured by the click handler.
		final int Surah = QuranSettingsActivity.get("LastReadSurah").getIntValue();
		new AlertDialog.Builder(this)
			.setTitle(QuranExplorerActivity.RecitersNames[Reciter])
			.setItems(new CharSequence[] {"Surah " + Surah, "All 114 surahs"}, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// Ranges are half-open. One surah s is requested as s to s + 1, and all surahs
					// as 1 to 115, which covers 1 to 114.
					if (which == 0)
						Download(Reciter, Surah, Surah + 1);
					else
						Download(Reciter, 1, 115);
				}
			})
			.setNegativeButton("Cancel", null)
			.show();
	}

	/** Downloads the surahs from StartSurah up to, not including, EndSurah. */
	void Download(int Reciter, int StartSurah, int EndSurah)
	{
		// In the Lite version only the first reciter is available for surahs 2 to 99
		if (Reciter > 0 && StartSurah <= 99 && EndSurah > 2 && Common.getCommonInstance(this).CheckLiteAndPrompt(this,
				"This reciter is not available in\neIslamExplorer Lite\nfor surahs 2 to 99"))
			return;
		// A new downloader is made for each request, and its fields are set before execute starts
		// it.
		QuranAudioDownLoader DownLoader = new QuranAudioDownLoader();
		DownLoader.ParentActivity = this;
		DownLoader.mProgressDialog = mProgressDialog;
		DownLoader.OnSuccess = new QuranAudioDownLoader.OnEventListener()
		{
			public void OnEvent(String Str)
			{
				ShowMessage("Download complete", "The recitation is downloaded.");
			}
		};
		DownLoader.OnError = new QuranAudioDownLoader.OnEventListener()
		{
			public void OnEvent(String Str)
			{
				ShowMessage("Error...", "Error downloading file.\n" + Str);
			}
		};
		// The reciter's link comes from RecitersDownloadLinks at the same index as its name in
		// RecitersNames. The surah bounds travel as strings in the last two slots.
		DownLoader.execute("Quran", "eIslamExplorer", "Quran", (String) QuranExplorerActivity.RecitersDownloadLinks[Reciter], "" + StartSurah, "" + EndSurah);
	}

	void ShowMessage(String Title, String Message)
	{
		new AlertDialog.Builder(this)
			.setTitle(Title)
			.setIcon(getResources().getDrawable(R.drawable.app_logo))
			.setMessage(Message)
			.show();
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Any other dialog id gets null.
		if (id == QuranExplorerActivity.DIALOG_DOWNLOAD_PROGRESS)
			return mProgressDialog;
		return null;
	}
}
