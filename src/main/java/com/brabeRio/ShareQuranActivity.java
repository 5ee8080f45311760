/*
 * Reads SurahName and MaxAyah from the starting intent and prefills both verse boxes with 1. On
 * Done it checks the range with ParseAyah before answering 13 and closing. Bad input only shows a
 * toast and keeps the screen open.
 */
package com.brabeRio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Lets the user pick how to share (image, text or HTML) and which verses of the surah (extras
 * SurahName, MaxAyah). Answers 13 with ShareType "0" image, "1" text or "2" HTML, StartAyah and
 * EndAyah.
 */
public class ShareQuranActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quran_share);
		setTitle("Share");
		// MaxAyah arrives as a string extra and is parsed once here, so it must hold a number.
		final int MaxAyah = Integer.parseInt(getIntent().getStringExtra("MaxAyah"));
		((TextView) findViewById(R.id.textSurahName)).setText(getIntent().getStringExtra("SurahName") + " (1 - " + MaxAyah + ")");
		final EditText StartAyah = (EditText) findViewById(R.id.editStartAyah);
		final EditText EndAyah = (EditText) findViewById(R.id.editEndAyah);
		StartAyah.setText("1");
		EndAyah.setText("1");
		findViewById(R.id.buttonDone).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				int Start = ParseAyah(StartAyah), End = ParseAyah(EndAyah);
				// With MaxAyah 7, a range of 3 to 5 passes, while a start of 0, an end of 8, or 5
				// to 3 is refused. A blank box gives -1, which fails either as a start below 1 or
				// as an end below the start.
				if (Start < 1 || End > MaxAyah || Start > End)
				{
					Toast.makeText(ShareQuranActivity.this, "Verses must be from 1 to " + MaxAyah + ", start before end", Toast.LENGTH_SHORT).show();
					return;
				}
				int checked = ((RadioGroup) findViewById(R.id.radioGroupShareType)).getCheckedRadioButtonId();
				// With no button checked or any other button checked, the share type falls back to
				// "0", the image.
				String ShareType = checked == R.id.radioText ? "1" : checked == R.id.radioHtml ? "2" : "0";
				setResult(13, new Intent().putExtra("ShareType", ShareType).putExtra("StartAyah", "" + Start).putExtra("EndAyah", "" + End));
				finish();
			}
		});
	}

	static int ParseAyah(EditText editor)
	{
		try
		{
			return Integer.parseInt(editor.getText().toString().trim());
		}
		catch (NumberFormatException e)
		{
			// -1 lies outside every valid range, so the check in the Done handler always refuses
			// it.
			return -1;
		}
	}
}
