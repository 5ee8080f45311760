package com.brabeRio;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** Lists the reciters and stores the one picked as the SelectedReciter setting. */
public class QuranRecitationDownloaderSelectorActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quran_recitation_downloader_selector);
		setTitle("Select reciter");
		QuranSettingsActivity.Init(this);
		ListView list = (ListView) findViewById(R.id.RecitorListView);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_single_choice, QuranExplorerActivity.RecitersNames));
		list.setItemChecked(QuranSettingsActivity.get("SelectedReciter").getIntValue(), true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				QuranSettingsActivity.get("SelectedReciter").SetValue(position);
			}
		});
	}
}
