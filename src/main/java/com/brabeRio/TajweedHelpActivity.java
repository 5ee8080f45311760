/*
 * Shows help for one tajweed rule. The intent extra "TajweedButton" is looked up in Rules, and the
 * index found selects the matching entries of Titles, Colours and Explanations for the window
 * title, the coloured heading and the body text.
 */
package com.brabeRio;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Explains the tajweed rule named by the extra "TajweedButton", in the colour the text uses. */
public class TajweedHelpActivity extends Activity
{
	/**
	 * Rules, Titles, Colours and Explanations are parallel arrays, so entry i of each describes
	 * the same rule; all four must keep the same length and order.
	 */
	static final String[] Rules = {"Ikhfa", "IkhfaMS", "Qalqala", "Qalb", "Idghaam", "IdghaamMS", "Ghunna"};
	static final String[] Titles = {"Ikhfa", "Ikhfa Meem Saakin", "Qalqala", "Qalb (Iqlab)", "Idghaam", "Idghaam Meem Saakin", "Ghunna"};
	static final int[] Colours = {0xFF008000, 0xFFFF0000, 0xFF0000FF, 0xFFE36C0A, 0xFFEC5DD6, 0xFF7030A0, 0xFF31C131};
	static final String[] Explanations = {
		"A noon saakin or tanween followed by one of the fifteen letters of ikhfa is hidden: it is pronounced between clear and merged, with a nasal sound held for two counts.",
		"A meem saakin followed by the letter baa is hidden with a nasal sound held for two counts.",
		"The letters qaaf, taa, baa, jeem and daal, when saakin, are pronounced with an echoing bounce.",
		"A noon saakin or tanween followed by the letter baa turns into a hidden meem, with a nasal sound held for two counts.",
		"A noon saakin or tanween followed by one of the letters yaa, noon, meem or waw merges into that letter, with a nasal sound.",
		"A meem saakin followed by another meem merges into it, with a nasal sound held for two counts.",
		"A noon or meem with shaddah is pronounced with a nasal sound held for two counts."};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tajweed_help_activity);
		// A missing extra gives null, and an unknown name is not in Rules, so indexOf returns -1
		// in both cases and the check below falls back to rule 0; "Qalb", for example, gives 3.
		int rule = java.util.Arrays.asList(Rules).indexOf(getIntent().getStringExtra("TajweedButton"));
		if (rule < 0)
			rule = 0;
		setTitle("Tajweed : " + Titles[rule]);
		TextView heading = (TextView) findViewById(R.id.tvHeading);
		heading.setText(Titles[rule]);
		heading.setTextColor(Colours[rule]);
		((TextView) findViewById(R.id.tvInfo)).setText(Explanations[rule]);
	}
}
