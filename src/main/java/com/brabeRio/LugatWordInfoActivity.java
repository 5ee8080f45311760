/*
 * Shows one Lugat word and the list of its forms. onCreate turns the "ID" extra into a Lugat row
 * ID, looking it up in LugatWordForms when Source is "WordByWordActivity". It fills the root word,
 * its frequency text and its occurrence count from that row, then lists every LugatWordForms row
 * with that GrpID. Tapping a form opens ConcordanceWordsListActivity for it. A result 5 carrying
 * OpenQuranSurahAyah is passed to the caller as result 4, the code LugatActivity checks. A result
 * 16 from settings redraws the list.
 */
package com.brabeRio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

public class LugatWordInfoActivity extends Activity
{
	/**
	 * Form rows shared with the adapter. They are filled once in onCreate and never reloaded.
	 */
	ArrayList<RowData> RowDataArray;
	DBAdapter MainDBAdapter;
	Arabizer ArabizerLib;
	Typeface Arabicfont,EnglishFont;
	Common mCommon=null;
    ListView WordsListView=null;
    /**
     * Built in code rather than from the layout, and inserted at index 0 of RootWordLayout.
     */
    ArabicTextView RootWord=null;
    TextView RootWordFreq=null,RootWordDetails=null;
    CustomAdapter ListAdapter=null;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lugat_word);
    	setTitle("eLugatExplorer - Word information");
    	
    	mCommon=Common.getCommonInstance(this);
    	// Must precede the get("Arabic font") calls in onCreate and in getView.
    	LugatSettingActivity.Init(LugatWordInfoActivity.this);
    	RowDataArray=new ArrayList<RowData>();
    	ArabizerLib=Arabizer.getArabizerInstance(this, MainSettingsActivity.StorageDirectory(LugatWordInfoActivity.this));
    	MainDBAdapter=DBAdapter.getDBAdapterInstance(this, 0);   	
		
    	WordsListView=(ListView)findViewById(R.id.WordsFormInfoListView);
    	
    	LinearLayout RootWordLayout=(LinearLayout)findViewById(R.id.RootWordLayout);
    	RootWord=new ArabicTextView(LugatWordInfoActivity.this,LugatSettingActivity.get("Arabic font").getIntValue(), 100,0,0,false);
    	RootWordLayout.addView(RootWord,0);
    	    	    	
    	RootWordFreq=(TextView)findViewById(R.id.RootWordFreq);
    	RootWordDetails=(TextView)findViewById(R.id.RootWordDetails);
    	
    	Arabicfont= Typeface.createFromAsset(getAssets(), "trado.ttf");
    	
    	//Coming from WordByWordActivity the ID is a word form ID whose group ID needs to be retrieved
    	Bundle extras = getIntent().getExtras();
    	String SourceActivity=extras.getString("Source");
    	// The extra is a string. LugatActivity sends its Reference as "" plus an int, and a
    	// non-numeric value throws here.
    	int WordID=Integer.parseInt(extras.getString("ID"));
    	String query;
    	int MainWordID=WordID;
    	// Any other Source, such as "LugatActivity", uses the ID directly as the Lugat ID.
    	if(SourceActivity.equals("WordByWordActivity"))
    	{
    		query="select * from LugatWordForms where ID = "+WordID;
    		// Column 1 of a word-form row is its group ID, the same column read as GrpID below.
    		MainWordID=Integer.parseInt(MainDBAdapter.selectRecordsFromDBList(query, null).get(0).get(1));
    	}
    	query="select * from Lugat where ID = "+MainWordID;
    	// get(0) below requires this query to return a row.
    	ArrayList<ArrayList<String>> LugatData=MainDBAdapter.selectRecordsFromDBList(query, null);
    	
    	// Column 4 is the root word, column 2 goes to RootWordFreq and column 3 is the occurrence
    	// count. If a decryption throws, the two text views show the raw values. The root word
    	// keeps whatever was set before the failure, or stays empty.
    	try
    	{
    		String RootWordText=eie_Cryptographer.decryptPlain(LugatData.get(0).get(4));
    		RootWord.setText(RootWordText, false);
    		RootWordFreq.setText(eie_Cryptographer.decryptPlain(LugatData.get(0).get(2)));
    		RootWordDetails.setText("Total Occurrences : "+eie_Cryptographer.decryptPlain(LugatData.get(0).get(3)));    		
    	}
    	catch(Exception e)
    	{
    		RootWordFreq.setText(LugatData.get(0).get(2));
    		RootWordDetails.setText("Total Occurrences : "+LugatData.get(0).get(3)); 
    	}    	
    	
    	// Every form whose GrpID equals the resolved word ID.
    	query="select * from LugatWordForms where GrpID = "+MainWordID;
    	ArrayList<ArrayList<String>> Data=MainDBAdapter.selectRecordsFromDBList(query, null);
    	for(int WordNo=0;WordNo<Data.size();WordNo++)
		{
    		// Each row is all-or-nothing. If any decryption throws, the whole row is rebuilt from
    		// raw values, and a non-numeric raw Freq throws out of onCreate.
    		try
    		{
	    		int ID=Integer.parseInt(Data.get(WordNo).get(0));
	    		int GrpID=Integer.parseInt(Data.get(WordNo).get(1));
	    		int Freq=Integer.parseInt(eie_Cryptographer.decryptPlain(Data.get(WordNo).get(2)));
	    		String Word=eie_Cryptographer.decryptPlain(Data.get(WordNo).get(3));
	    		String Form=eie_Cryptographer.decryptPlain(Data.get(WordNo).get(4));
				String FormDetailsEn=eie_Cryptographer.decryptPlain(Data.get(WordNo).get(5));
				String FormDetailsAr=eie_Cryptographer.decryptPlain(Data.get(WordNo).get(6));
				RowDataArray.add(new RowData(ID,GrpID,Freq,Word,Form,FormDetailsEn,FormDetailsAr));
    		}
    		catch(Exception e)
    		{
    			int ID=Integer.parseInt(Data.get(WordNo).get(0));
	    		int GrpID=Integer.parseInt(Data.get(WordNo).get(1));
	    		int Freq=Integer.parseInt(Data.get(WordNo).get(2));
	    		String Word=Data.get(WordNo).get(3);
	    		String Form=Data.get(WordNo).get(4);
				String FormDetailsEn=Data.get(WordNo).get(5);
				String FormDetailsAr=Data.get(WordNo).get(6);				
				RowDataArray.add(new RowData(ID,GrpID,Freq,Word,Form,FormDetailsEn,FormDetailsAr));				
    		}
		}
    	
    	// getView is overridden and inflates lugat_word_form_view, so this resource ID is not used
    	// to draw rows.
    	ListAdapter=new CustomAdapter(this, R.layout.word_by_word_ayah_word_view,RowDataArray );
		WordsListView.setAdapter(ListAdapter);
		
		WordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
    	{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long ItemIndex) {
				// The item id equals the position for an ArrayAdapter, so it indexes RowDataArray
				// directly.
				RowData r=RowDataArray.get((int) ItemIndex);
				try{
					Intent ConcordanceWordsListIntent=new Intent(LugatWordInfoActivity.this,ConcordanceWordsListActivity.class);
					// Passes the form's ID as a string, with request 5.
					ConcordanceWordsListIntent.putExtra("WordID", ""+r.ID);
					startActivityForResult(ConcordanceWordsListIntent, 5);
				}
				catch(Exception ex)
				{
					// A failure to start the concordance screen is only logged.
					Log.w("Search", ex);
				}
			}
		});    	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.lugat, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent intent;
        int ID = item.getItemId();
        // Request 16. LugatSettingActivity returns result 16 on Back.
        if(ID==R.id.mnuSettings)
        {
        	intent=new Intent(LugatWordInfoActivity.this,LugatSettingActivity.class);
			startActivityForResult(intent, 16);
        }
        return true;
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Result 5 is checked here for a Quran location coming back from the concordance screen.
		if(resultCode==5)
		{
			String Command=(String)data.getExtras().get("Command");
			if(Command.equals("OpenQuranSurahAyah"))
			{
				String Surah=(String)data.getExtras().get("Surah");
				String Ayah=(String)data.getExtras().get("Ayah");
				Intent intent = new Intent();
				intent.putExtra("Command", "OpenQuranSurahAyah");
				intent.putExtra("Surah", ""+Surah);
				intent.putExtra("Ayah", ""+Ayah);
				// Passed on as 4, which LugatActivity forwards as 6, so each screen in the chain
				// finishes in turn.
				setResult(4,intent);
				finish();
			}			
		}
		if(resultCode==16)
		{
			// Redraws so getView reads the current Arabic font setting.
			ListAdapter.notifyDataSetChanged();
		}
	}
	
	private class CustomAdapter extends ArrayAdapter<RowData> 
	{
		public CustomAdapter(Context context, int textViewResourceId,List<RowData> objects) {
			
			super(context, textViewResourceId, objects);
		}
		
		/**
		 * Inflates a new row view for every call, ignoring convertView, and adds two
		 * ArabicTextView instances to it.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			RowData rowData = getItem(position);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout view = (LinearLayout)inflater.inflate(R.layout.lugat_word_form_view,null, false);
			
			LinearLayout ArabicWordLayout=(LinearLayout)view.findViewById(R.id.ArabicWordLayout);
			ArabicTextView TV=new ArabicTextView(LugatWordInfoActivity.this,LugatSettingActivity.get("Arabic font").getIntValue(), 100,0,0,false);				
			TV.setText(rowData.Word,false);
			ArabicWordLayout.addView(TV);
			
			LinearLayout FormDetailsArLayout=(LinearLayout)view.findViewById(R.id.FormDetailsArLayout);
			ArabicTextView FormDetailsAr=new ArabicTextView(LugatWordInfoActivity.this,LugatSettingActivity.get("Arabic font").getIntValue(), 100,0,0,false);
			// A trailing space is appended to the Arabic form details.
			FormDetailsAr.setText(rowData.FormDetailsAr+" ",false);
			FormDetailsArLayout.addView(FormDetailsAr);
			
			TextView FormDetailsEn=(TextView)view.findViewById(R.id.FormDetailsEn);
			// Numbered from 1. For example, the row at position 0 reads "1: " followed by the
			// English details.
			FormDetailsEn.setText((position+1)+": "+rowData.FormDetailsEn);
			FormDetailsEn.setPadding(5, 0, 0, 0);
			
			TextView OccurrencesTv=(TextView)view.findViewById(R.id.occurrences);
			OccurrencesTv.setText("Occurrences: "+rowData.Freq);
			OccurrencesTv.setPadding(5, 0, 0, 0);
			return view;
		}	
	}
	
	/**
	 * One word form. ID is sent to the concordance screen, and Freq is shown as its occurrence
	 * count.
	 */
	private class RowData
	{
		int ID,GrpID,Freq;
		String Word,Form,FormDetailsEn,FormDetailsAr;
		RowData(int _ID, int _GrpID,int _Freq,String _Word,String _Form,String _FormDetailsEn,String _FormDetailsAr)
		{
			ID=_ID;GrpID=_GrpID;
			Freq=_Freq;
			Word=_Word;Form=_Form;FormDetailsEn=_FormDetailsEn;FormDetailsAr=_FormDetailsAr;
		}
		@Override
		public String toString()
		{
			return String.format(Word+"", GrpID,Form);
		}
	}	
}
