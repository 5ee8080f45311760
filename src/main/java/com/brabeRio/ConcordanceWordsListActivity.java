package com.brabeRio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.EvveVik.ArabicTextView;
import com.EvveVik.Arabizer;

import java.util.ArrayList;
import java.util.List;

/**
* An activity lists all the occurrences of the word in the Quran.
* 
* <p>Upon activity starts, it reads all the related ayah details (ID, Surah, Ayah, Word, Arabic text, English text, Urdu text) 
* stored in the application's concordance database that maps the words with Quranic ayahs for a given word ID and display the details </p>
*
*/
public class ConcordanceWordsListActivity extends Activity {
	
	//Application's concordance database instance
	DBAdapter MainDBAdapter;
	
	//Related ayah details extracted from the concordance database
	ArrayList<RowData> RowDataArray;
	
	//ListView to display the related ayahs for word requested
	ListView WordsListView=null;
	
	Common mCommon =null;
	Arabizer ArabizerLib=null;
	
	//Custom Adapter to display the data in list
	CustomAdapter ListAdapter=null;
		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// Ste the content view for the activity from the UI resource file
		setContentView(R.layout.word_by_word_ayah);
		
		// Create an array list to be used to store the related ayah's details
		RowDataArray= new ArrayList<RowData>(); 
		
		//Get an instance of the Arabizer object
		ArabizerLib=	Arabizer.getArabizerInstance(this,MainSettingsActivity.StorageDirectory(this));   // Create an arabizer object
        // Must run before any row is drawn, because getView reads fonts and sizes through
        // LugatSettingActivity.get.
        LugatSettingActivity.Init(this); // Initialize lugat setting objects collection(HashMap o);
		
		//Get an instance of the common object 
		mCommon =Common.getCommonInstance(this);
		
		//Get an instance of the concordance database
		MainDBAdapter=DBAdapter.getDBAdapterInstance(this, 0);
		
		//Get a referrance to the ListView and UI elements
		WordsListView=(ListView) findViewById(R.id.AyahWordsListView);
		// The "WordID" extra must be numeric text, because parseInt below throws on anything else.
		WordsListView.setFastScrollEnabled(true);
						
		// Get the Word ID passed by the parent activity via intent
		int WordID=Integer.parseInt(this.getIntent().getExtras().getString("WordID"));
		
		//Set the title of the activity
		setTitle("eIslamExplorer - Word occurrences");
		
		//Hide the unused UI element for this layout
		findViewById(R.id.tlToolBar).setVisibility(View.GONE);
		
		// Get all concordance data for requested word ID
		String query="select * from ConcordanceMap where WordID = " + WordID;
		// WordID is an int, so it goes into the query unquoted. Columns read are 0 ID, 2 Surah, 3
		// Ayah, 4 Word, 5 Arabic, 6 English and 7 Urdu; column 1 is skipped and WordID comes from
		// the intent.
		ArrayList<ArrayList<String>> WordsData=MainDBAdapter.selectRecordsFromDBList(query,null);
		
		//For each selected row, Row ID, Row Arabic text, English Text, and Urdu text, Surah no, ayah no, word position, Update them in RowDataArray Object, and update the listItems Array
		ArrayList<String> listItems = new ArrayList<String>();
		int ID,Surah,Ayah,Word;
		String ArabicText,EnglishText,UrduText;
		for(int WordNo=0;WordNo< WordsData.size();WordNo++)
		{
			ID=Integer.parseInt(WordsData.get(WordNo).get(0));
			Surah=Integer.parseInt(WordsData.get(WordNo).get(2));
			Ayah=Integer.parseInt(WordsData.get(WordNo).get(3));
			Word=Integer.parseInt(WordsData.get(WordNo).get(4));
			ArabicText=WordsData.get(WordNo).get(5);
			EnglishText=WordsData.get(WordNo).get(6);
			UrduText=WordsData.get(WordNo).get(7);					
						
			// The constructor takes Arabic, Urdu, English, which differs from the column order 5,
			// 6, 7 (Arabic, English, Urdu).
			RowDataArray.add(new RowData(ID,WordID,Surah,Ayah,Word,ArabicText,UrduText,EnglishText));
			listItems.add(RowDataArray.get(WordNo).toString());
		}				
		
		// Create a new ListAdapter object and set it with the ListView
		ListAdapter=new CustomAdapter(this, R.layout.word_by_word_ayah_word_view,RowDataArray);
		WordsListView.setAdapter(ListAdapter);
		
		// Add itemClick handler that will launch QuranExplorerActivity activity for the ayah selected by the user
		WordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long ItemIndex) {
				// For an ArrayAdapter the row id equals the position.
				RowData r= RowDataArray.get((int) ItemIndex);
				
				// Create new intent and update the intent to launch QuranExplorerActivity activity with Surah no and Ayah no,
				// So that it will open the ayah once the activity is launch
				Intent QuranExplorerintent=new Intent(ConcordanceWordsListActivity.this,QuranExplorerActivity.class);
				QuranExplorerintent.putExtra("Command","OpenQuranSurahAyah");
				QuranExplorerintent.putExtra("Surah","" + r.Surah);
				QuranExplorerintent.putExtra("Ayah","" + r.Ayah);			
				startActivityForResult(QuranExplorerintent,11);
			}
		});	
	}
	
	
	/**
	 * Activity override function to load the Settings option menu
	 * 
	 * @param Menu Menu object that is associated with the activity options menu
	 * 
	 * @return boolean
	 */
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.lugat, menu);
		return true;
	}
	
	/**
	 * Activity override function called before showing options menu; the menu is always shown
	 * 
	 * @param Menu Menu object that is associated with the activity options menu
	 * 
	 * @return boolean
	 */
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }
	
	
	/**
	 * Activity override function to handle the Settings menu option item click.
	 * <p>It loads the settings screen as a child activity.In the screen user can change the Dictionary(Concordance) Arabic, English, and Urdu text font and size </p>
	 *
	 * @param item MenuItem: Menu options menu item's object
	 * 
	 * @return boolean
	 */
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  // Handle item selection
		int  ID=item.getItemId();
		if ( ID == R.id.mnuSettings )
	    {
			Intent intent=new Intent(this, LugatSettingActivity.class);
			// onActivityResult redraws only on result code 16, so the settings screen must return
			// that code for changes to show.
			startActivityForResult(intent,16);
		}
		return true;
	}
	/**
	 * Activity state change callback function to refresh the list after returning from the settings screen.
	 *
	 * @param requestCode int: Code for the child activity
	 * @param resultCode int: Result code from the child activity
	 * @param data Intent: Commands/data from the child activity
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode ==16){		
			// Fonts and sizes are read per row in getView, so redrawing applies new settings
			// without reloading data.
			ListAdapter.notifyDataSetChanged();
		}
	}
	
	//Custom list view adapter class
	private class CustomAdapter extends ArrayAdapter<RowData> {

		public CustomAdapter(Context context, int textViewResourceId,
				List<RowData> objects) {
			super(context, textViewResourceId, objects);		
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
				RowData rowData = getItem(position);
				
				LayoutInflater inflater = (LayoutInflater) ConcordanceWordsListActivity.this.getSystemService(
		                Context.LAYOUT_INFLATER_SERVICE);
				// A fresh layout is inflated on every call and convertView is never used. A reused
				// row would receive a second ArabicTextView.
				LinearLayout view = (LinearLayout) inflater.inflate(R.layout.word_by_word_ayah_word_view, null, false);    
				
				// Set the ayah reference text based on row index
				TextView RefText=(TextView)view.findViewById(R.id.AyahWordRef);
				// Numbering starts at 1, so position 0 shows "1: ".
				RefText.setText(position + 1 + ": " + rowData.toString());
				
				// Add Arabic text to the ArabicTextView control that is added to the existing layout in runtime
				LinearLayout ArabicWordLayout=(LinearLayout)view.findViewById(R.id.ArabicWordLayout);
				// Arabic, English and Urdu each take one third of the display width.
				ArabicTextView aTV = new ArabicTextView(ConcordanceWordsListActivity.this, LugatSettingActivity.get("Arabic font").getIntValue(), 100, 0, 0, false);
				aTV.setWidth(ConcordanceWordsListActivity.this.getWindowManager().getDefaultDisplay().getWidth()/3);
				aTV.setText(rowData.Arabic, false);
				ArabicWordLayout.addView(aTV);
				
				// Set the English text based on English font and font size set in the settings
				TextView EnglishText=(TextView)view.findViewById(R.id.AyahWordEnglish);
				EnglishText.setText(rowData.English);
				
				EnglishText.setTextSize(LugatSettingActivity.get("English font size").getIntValue());
				// An empty font name keeps the default typeface; English size is applied unscaled.
				if(LugatSettingActivity.get("English font").getStringValue().length()>0)
				{
					Typeface Englishfont = Typeface.createFromAsset(getAssets(),LugatSettingActivity.get("English font").getStringValue());
					EnglishText.setTypeface(Englishfont);
				}				
				
				EnglishText.setWidth(ConcordanceWordsListActivity.this.getWindowManager().getDefaultDisplay().getWidth()/3);
				
				// Set the Urdu text based on Urdu font and font size set in the settings
				TextView UrduText=(TextView)view.findViewById(R.id.AyahWordUrdu);
				// Only the Urdu text goes through Arabizer, and its size is scaled through Common.
				UrduText.setText(ArabizerLib.Arabize(rowData.Urdu, false,false));
					
				UrduText.setTextSize(Common.GetScaledPixelSize(ConcordanceWordsListActivity.this,LugatSettingActivity.get("Urdu font size").getIntValue()));
				if(LugatSettingActivity.get("Urdu font").getStringValue().length()>0)
				{
					Typeface Urdufont = Typeface.createFromAsset(getAssets(),LugatSettingActivity.get("Urdu font").getStringValue());
					UrduText.setTypeface(Urdufont);
				}
				
				UrduText.setWidth(ConcordanceWordsListActivity.this.getWindowManager().getDefaultDisplay().getWidth()/3);
				
			return view;
		}
		
	}
	
	//Class to hold data for each row
	private class RowData {
		int ID;
		int WordID;
		int Surah, Ayah,Word;
		String Arabic,Urdu,English;
		
		RowData(int ID,int WordID,int Surah,int Ayah,int Word,String Arabic,String Urdu,String English) {
			this.ID=ID;
			this.WordID=WordID;
			this.Surah=Surah;
			this.Ayah=Ayah;
			this.Word=Word;
			
			// If any of the three decryptions throws, all three fields keep their stored text,
			// including ones already decrypted.
			try
			{
			this.Arabic=eie_Cryptographer.decryptPlain(Arabic);
			this.Urdu=eie_Cryptographer.decryptPlain(Urdu);
			this.English=eie_Cryptographer.decryptPlain(English);
			}
			catch(Exception e)
			{
				this.Arabic=Arabic;
				this.Urdu=Urdu;
				this.English=English;
				e.printStackTrace();
			}
		
		}
		
		
		@Override
		public String toString() {
			// Surah is 1-based, so Surah 2 reads SurahNames[1] and gives "(Surah:2Ayah:255
			// Word:3)" after the name. A Surah of 0 is out of range.
			return String.format("%s (Surah:%dAyah:%d Word:%d)",QuranExplorerActivity.SurahNames[Surah-1],Surah,Ayah,Word);
			
		}		
	}
}
