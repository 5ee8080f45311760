/*
 * Builds a multiple-choice list with one row per entry of QuranTranslationHandler.mTranslations.
 * Row i shows "Name (Language)" and is checked from IsSelected after RecalculateIsSelected
 * refreshes it. Each tap writes that row's new checked state back through SetIsSelected.
 */
package com.brabeRio;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the translations of QuranTranslationHandler with their selection; each tap stores the new
 * selection. Answers 15, after which the Quran reloads with the chosen texts.
 */
public class QuranTranslationSelectorActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transation_selector_activity);
		setTitle("Select translations");
		// Set before anything else, so even leaving with Back reports 15 to the caller.
		setResult(15);
		String[] names = new String[QuranTranslationHandler.mTranslations.length];
		final ListView list = (ListView) findViewById(R.id.TranslationsList);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		for (int i = 0; i < names.length; i++)
		{
			QuranTranslationHandler.TranslationInfo ti = QuranTranslationHandler.mTranslations[i];
			ti.RecalculateIsSelected(this);
			names[i] = ti.Name + " (" + ti.Language + ")";
		}
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		// Checks are set only after the adapter is attached. Rows and translations share the same
		// indexes.
		for (int i = 0; i < names.length; i++)
			list.setItemChecked(i, QuranTranslationHandler.mTranslations[i].IsSelected);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// isItemChecked already reflects this tap when the listener runs, so the value
				// stored is the new state.
				QuranTranslationHandler.mTranslations[position].SetIsSelected(QuranTranslationSelectorActivity.this, list.isItemChecked(position));
			}
		});
	}
}
