/*
 * Shows the words of one ayah as list rows holding Arabic, English and Urdu text, read from the
 * ConcordanceMap table. Surah and Ayah start from string extras on the intent; the next and
 * previous buttons and the surah picker change them and post HandlerMessage_UpdateListText. On
 * that message the UI thread shows a spinner that can't be cancelled, refills RowDataArray and
 * sets the header image. A background task then asks the handler to notify the adapter, polls
 * ListViewDrawComplete (set by a layout listener) and asks it to dismiss the spinner. Tapping a
 * word with a nonzero WordID opens LugatWordInfoActivity, whose "OpenQuranSurahAyah" result is
 * passed back to this activity's caller.
 */
package com.brabeRio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.EvveVik.ArabicTextView;
import com.EvveVik.Arabizer;

import java.util.ArrayList;
import java.util.List;

public class WordByWordAyahActivity extends Activity {
	Common mCommon = null;
	ListView WordsListView = null;
	ImageView TitleImageView = null;
	CustomAdapter ListAdapter = null;
	DBAdapter MainDBAdapter;
	ImageButton BtnNxtAyah, BtnPreAyah;
	ImageView BtnNxtAyah2, BtnPreAyah2;
	public ProgressDialog mTextUpdateProgressDialog = null;
	/**
	 * Both are 1-based; Surah indexes Common.AyahInSurah and the surah name arrays at Surah - 1,
	 * so surah 1 reads index 0.
	 */
	int Surah = 1, Ayah = 1;
	Arabizer ArabizerLib;
	/**
	 * ListAdapter holds this same list instance, so FillData changes it in place and the adapter
	 * sees new rows after notifyDataSetChanged.
	 */
	ArrayList<RowData> RowDataArray;
	/**
	 * Written by the layout listener on the UI thread and read in a loop on the AsyncTask's
	 * background thread, hence volatile.
	 */
	volatile boolean ListViewDrawComplete = false;
	protected static final int HandlerMessage_UpdateListText = 10001;
	protected static final int HandlerMessage_DismissProgressbar = 10002;
	protected static final int HandlerMessage_NotifyListChanges = 10003;
	/**
	 * Created on the main thread with the activity, so handleMessage runs on the UI thread and the
	 * background task only sends it messages.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerMessage_UpdateListText:
				mTextUpdateProgressDialog.show();
				// Cleared before the rows change so the poll below waits for a layout pass that
				// comes after this refill.
				ListViewDrawComplete = false;
				FillData();
				SetSurahImage();
				// Sleeps 50 ms, requests the adapter refresh, then checks the flag every 50 ms
				// until a layout pass has happened, and only then requests the spinner's
				// dismissal.
				new AsyncTask<String, String, String>() {
					@Override
					protected String doInBackground(String... params) {
						try {
							Thread.sleep(50);
							// The adapter refresh goes through the handler so it runs on the UI
							// thread, not on this worker thread.
							handler.sendEmptyMessage(HandlerMessage_NotifyListChanges);
							while (ListViewDrawComplete == false)
								Thread.sleep(50);
							handler.sendEmptyMessage(HandlerMessage_DismissProgressbar);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}
				}.execute(null, null, null);
				break;
			case HandlerMessage_DismissProgressbar:
				mTextUpdateProgressDialog.dismiss();
				break;
			case HandlerMessage_NotifyListChanges:
				ListAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.word_by_word_ayah);
		ArabizerLib = Arabizer.getArabizerInstance(WordByWordAyahActivity.this,
				MainSettingsActivity.StorageDirectory(WordByWordAyahActivity.this));
		LugatSettingActivity.Init(WordByWordAyahActivity.this);
		RowDataArray = new ArrayList<RowData>();
		mCommon = Common.getCommonInstance(this);
		setTitle("eQuranExplorer - Word by word");
		MainDBAdapter = DBAdapter.getDBAdapterInstance(this, 0);
		WordsListView = (ListView) findViewById(R.id.AyahWordsListView);
		TitleImageView = (ImageView) findViewById(R.id.HeadingImageView);
		BtnNxtAyah = (ImageButton) findViewById(R.id.BtnNxtAyah);
		BtnPreAyah = (ImageButton) findViewById(R.id.BtnPreAyah);
		BtnNxtAyah2 = (ImageView) findViewById(R.id.BtnNxtAyah2);
		BtnPreAyah2 = (ImageView) findViewById(R.id.BtnPreAyah2);
		mTextUpdateProgressDialog = new ProgressDialog(this);
		mTextUpdateProgressDialog.setMessage("Updating content..");
		mTextUpdateProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mTextUpdateProgressDialog.setCancelable(false);

		Bundle extras = getIntent().getExtras();
		// Both extras must be digit strings; anything else makes parseInt throw while the activity
		// is being created.
		Surah = Integer.parseInt(extras.getString("Surah"));
		Ayah = Integer.parseInt(extras.getString("Ayah"));
		ListAdapter = new CustomAdapter(this, R.layout.word_by_word_ayah_word_view, RowDataArray);
		WordsListView.setAdapter(ListAdapter);

		WordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ArrayAdapter returns the position as the item id, so this indexes the list
				// directly.
				RowData r = RowDataArray.get((int) id);
				// A WordID of 0 means the word has no dictionary entry, so only a message dialog
				// is shown.
				if (r.WordID == 0) {
					new AlertDialog.Builder(WordByWordAyahActivity.this).setTitle("Lugat").setIcon(getResources().getDrawable(R.drawable.app_logo))
							.setMessage("No more information available for this word").show();
				} else
					try {
						Intent LugatWordInfoIntent = new Intent(WordByWordAyahActivity.this, LugatWordInfoActivity.class);
						LugatWordInfoIntent.putExtra("Source", "WordByWordActivity");
						LugatWordInfoIntent.putExtra("ID", "" + r.WordID);
						// The result is handled in onActivityResult, which looks at the result
						// code, not this request code.
						startActivityForResult(LugatWordInfoIntent, 4);
					} catch (Exception e) {
						Log.w("Search", e);
					}
			}
		});
		// Fires on every layout pass of the list's view tree, which is what ends the background
		// poll after each refill.
		WordsListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				ListViewDrawComplete = true;
			}
		});

		// The image views forward their clicks to the buttons, so both share one navigation path.
		BtnNxtAyah2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BtnNxtAyah.performClick();
			}
		});

		BtnNxtAyah.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The check runs on the current ayah before the increment, so moving from 9 to 10
				// is allowed and moving from 10 onward needs the check to return false.
				if (Ayah >= 10 && mCommon.CheckLiteAndPrompt(WordByWordAyahActivity.this, "Word By Word for Ayah greator than 10 is not available in\neIslamExplorer Lite"))
					return;
				Ayah++;
				// Wraps within the same surah: with 7 ayahs, ayah 7 becomes 8 and then 1; Surah
				// never changes here.
				if (Ayah > Common.AyahInSurah[Surah - 1])
					Ayah = 1;
				handler.sendEmptyMessage(HandlerMessage_UpdateListText);
			}
		});
		BtnPreAyah2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BtnPreAyah.performClick();
			}
		});
		BtnPreAyah.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int OldAyahNo = Ayah;
				Ayah--;
				// Wraps to the last ayah of the same surah, e.g. ayah 1 of a 7-ayah surah becomes
				// 7.
				if (Ayah < 1)
					Ayah = Common.AyahInSurah[Surah - 1];
				// When the new ayah is 10 or above and the Lite check prompts, Ayah is set back to
				// its old value.
				if (Ayah >= 10) {
					if (mCommon.CheckLiteAndPrompt(WordByWordAyahActivity.this, "Word By Word for Ayah greator than 10 is not available in\neIslamExplorer Lite")) {
						Ayah = OldAyahNo;
						return;
					}
				}
				handler.sendEmptyMessage(HandlerMessage_UpdateListText);
			}
		});

		// Loads the starting ayah once the views and listeners are set up.
		handler.sendEmptyMessage(HandlerMessage_UpdateListText);
	}

	void SetSurahImage() {
		// Looks up the drawable by name at runtime, e.g. surah 2 resolves "sname_2".
		int resID = getResources().getIdentifier("sname_" + Surah, "drawable", getPackageName());
		TitleImageView.setImageDrawable(getResources().getDrawable(resID));
	}

	void FillData() {
		// Cleared in place rather than replaced, because the adapter keeps a reference to this
		// list.
		while (RowDataArray.size() > 0)
			RowDataArray.remove(0);
		String query = "SELECT ID, WordID, Surah, Ayah, Word, Arabic, English, Urdu FROM ConcordanceMap where Surah = " + Surah + " and Ayah = " + Ayah + " Order by Surah, Ayah, Word Asc;";
		ArrayList<ArrayList<String>> Data = MainDBAdapter.selectRecordsFromDBList(query, null);
		for (int WordNo = 0; WordNo < Data.size(); WordNo++) {
			// Column indexes follow the SELECT order: 0 ID, 1 WordID, 4 Word, 5 Arabic, 6 English,
			// 7 Urdu; the stored Surah and Ayah columns are not read.
			int ID = Integer.parseInt(Data.get(WordNo).get(0));
			int WordID = Integer.parseInt(Data.get(WordNo).get(1));
			int Word = Integer.parseInt(Data.get(WordNo).get(4));
			String ArabicText = Data.get(WordNo).get(5);
			String EnglishText = Data.get(WordNo).get(6);
			String UrduText = Data.get(WordNo).get(7);
			if (UrduText.trim().length() != 0) {
				EnglishText.trim().length();
			}
			// The constructor takes Urdu before English, the reverse of the SELECT order.
			RowDataArray.add(new RowData(ID, WordID, Surah, Ayah, Word, ArabicText, UrduText, EnglishText));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.word_by_word, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int ID = item.getItemId();
		if (ID == R.id.mnuSettings) {
			// LugatSettingActivity
			Intent intent = new Intent(this, LugatSettingActivity.class);
			// The list is redrawn when a result comes back with result code 16.
			startActivityForResult(intent, 16);
		}
		if (ID == R.id.mnuGoTo) {
			SurahNameAdapter mSurahNameAdapter = new SurahNameAdapter(this, QuranExplorerActivity.SurahNamesEn);
			new AlertDialog.Builder(this).setTitle("Select Surah/Verse").setIcon(getResources().getDrawable(R.drawable.app_logo))
					.setSingleChoiceItems(mSurahNameAdapter, 1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Ayah = 1;
							Surah = whichButton + 1;
							handler.sendEmptyMessage(HandlerMessage_UpdateListText);
							dialog.dismiss();
						}
					}).show();
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 4 with Command "OpenQuranSurahAyah" is forwarded; Surah and Ayah go to
		// this activity's caller as strings with result 3, and this activity finishes.
		if (resultCode == 4
				&& ((String) (data.getExtras().get("Command"))).equals("OpenQuranSurahAyah")) {
			String Surah = (String) data.getExtras().get("Surah");
			String Ayah = (String) data.getExtras().get("Ayah");
			Intent intent = new Intent();
			intent.putExtra("Command", "OpenQuranSurahAyah");
			intent.putExtra("Surah", "" + Surah);
			intent.putExtra("Ayah", "" + Ayah);
			setResult(3, intent);
			finish();
		}
		if (resultCode == 16) {
			// Redrawing makes getView read the font and size settings again.
			ListAdapter.notifyDataSetChanged();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of Back is handled; the result is 3 with no data.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(3);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One word of the ayah as shown in a row; its texts are stored after passing through
	 * decryptPlain.
	 */
	private class RowData {
		int ID, WordID, Surah, Ayah, Word;
		String Arabic, Urdu, English;

		RowData(int ID, int WordID, int Surah, int Ayah, int Word, String Arabic, String Urdu, String English) {
			this.ID = ID;
			this.WordID = WordID;
			this.Surah = Surah;
			this.Ayah = Ayah;
			this.Word = Word;
			// If any of the three calls throws, all three fields fall back to the raw column
			// values, including any already converted.
			try {
				this.Arabic = eie_Cryptographer.decryptPlain(Arabic);
				this.Urdu = eie_Cryptographer.decryptPlain(Urdu);
				this.English = eie_Cryptographer.decryptPlain(English);
			} catch (Exception e) {
				this.Arabic = Arabic;
				this.Urdu = Urdu;
				this.English = English;
				e.printStackTrace();
			}

		}

		@Override
		public String toString() {
			// Produces text like "<name> (Surah:2Ayah:5 Word:3)", with the name taken from
			// SurahNames at Surah - 1.
			return String.format("%s (Surah:%dAyah:%d Word:%d)", QuranExplorerActivity.SurahNames[Surah - 1], Surah, Ayah, Word, ID);
		}
	}

	private class CustomAdapter extends ArrayAdapter<RowData> {
		public CustomAdapter(Context context, int textViewResourceId, List<RowData> objects) {
			super(context, textViewResourceId, objects);
		}

		/**
		 * Inflates a new row on every call and reads the font settings each time, so a settings
		 * change shows on the next refresh.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final RowData rowData = getItem(position);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout view = (LinearLayout) inflater.inflate(R.layout.word_by_word_ayah_word_view, null, false);

			TextView RefText = (TextView) view.findViewById(R.id.AyahWordRef);
			RefText.setText((position + 1) + ": " + rowData.toString());

			LinearLayout ArabicWordLayout = (LinearLayout) view.findViewById(R.id.ArabicWordLayout);
			// The Arabic word is drawn by an ArabicTextView built in code and added to the row's
			// layout.
			ArabicTextView aTV = new ArabicTextView(WordByWordAyahActivity.this, LugatSettingActivity.get("Arabic font").getIntValue(), 100, 0, 0, false);
			// The Arabic, English and Urdu columns each get one third of the display width.
			aTV.setWidth(getWindowManager().getDefaultDisplay().getWidth() / 3);
			aTV.setText(rowData.Arabic, false);
			ArabicWordLayout.addView(aTV);

			TextView EnglishText = (TextView) view.findViewById(R.id.AyahWordEnglish);
			EnglishText.setText(rowData.English);
			EnglishText.setTextSize(LugatSettingActivity.get("English font size").getIntValue());
			// An empty font setting keeps the default typeface; otherwise the value is an asset
			// path to load.
			if (LugatSettingActivity.get("English font").getStringValue().length() > 0) {
				Typeface Englishfont = Typeface.createFromAsset(getAssets(), LugatSettingActivity.get("English font").getStringValue());
				EnglishText.setTypeface(Englishfont);
			}
			EnglishText.setWidth(getWindowManager().getDefaultDisplay().getWidth() / 3);

			TextView UrduText = (TextView) view.findViewById(R.id.AyahWordUrdu);
			// Urdu text passes through Arabize before display, and its size is scaled by
			// Common.GetScaledPixelSize while the English size is used as stored.
			UrduText.setText(ArabizerLib.Arabize(rowData.Urdu, false, false));
			UrduText.setTextSize(Common.GetScaledPixelSize(WordByWordAyahActivity.this,LugatSettingActivity.get("Urdu font size").getIntValue()));
			if (LugatSettingActivity.get("Urdu font").getStringValue().length() > 0) {
				Typeface Urdufont = Typeface.createFromAsset(getAssets(), LugatSettingActivity.get("Urdu font").getStringValue());
				UrduText.setTypeface(Urdufont);
			}
			UrduText.setWidth(getWindowManager().getDefaultDisplay().getWidth() / 3);

			return view;
		}
	}

	/**
	 * Rows for the surah picker, each with a name and the matching name image.
	 */
	public class SurahNameAdapter extends ArrayAdapter<Object> {
		private int RESOURCE = R.layout.surahname_list_item;

		public SurahNameAdapter(Context context, CharSequence[] objects) {
			super(context, R.layout.surahname_list_item, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CharSequence SurahName = (CharSequence) getItem(position);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout view = (LinearLayout) inflater.inflate(RESOURCE, null, false);

			TextView Name = (TextView) view.findViewById(R.id.SurahName);
			Name.setText(SurahName);

			ImageView iv = (ImageView) view.findViewById(R.id.SurahNameImage);
			// Position 0 maps to "sname_1", matching the 1-based surah number chosen in the
			// picker.
			int resID = getResources().getIdentifier("sname_" + (position + 1), "drawable", getPackageName());
			iv.setImageDrawable(getResources().getDrawable(resID));

			Name.setTextColor(Color.BLACK);
			// The selection marker is hidden on every row.
			view.findViewById(R.id.SurahSelected).setVisibility(View.GONE);
			return view;
		}
	}
}
