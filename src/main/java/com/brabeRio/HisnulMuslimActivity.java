/*
 * Shows a list of Hisnul Muslim entries read from a database and opens a detail screen for the
 * tapped entry. onCreate reads the "ID" extra, and FillListData queries either the top-level name
 * table ("Main") or the text rows of one entry into RowDataArray. CustomAdapter renders that same
 * list object, so FillListData must refill it in place for notifyDataSetChanged to take effect. A
 * tap passes the row's ID on to HisnulMuslimViewActivity.
 */
package com.brabeRio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class HisnulMuslimActivity extends Activity{
	ListView TopicsListView = null;
	TextView HeadingTextView = null;
	CustomAdapter ListAdapter = null;
	ArrayList<RowData> RowDataArray = null;
	DBAdapter HisnulMuslimDBAdapter;
	/**
	 * "Main" selects the top-level table; any other value is used as the zikr_id in the query.
	 */
	String CurrentDisplayedID = "";
	String CurrentTable = "";
	Common mCommon;
	
	String LastDisplayedID = "";
	Typeface ArabicTextFont = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		
		mCommon = Common.getCommonInstance(this);
		
		RowDataArray = new ArrayList<RowData>();
		HisnulMuslimDBAdapter = DBAdapter.getDBAdapterInstance(this, 5);

		TopicsListView = ((ListView) findViewById(R.id.AyahWordsListView));
		HeadingTextView = ((TextView) findViewById(R.id.HeadingTextView));
		HeadingTextView.setVisibility(View.GONE);
		//do no show ayah word's Grid
		findViewById(R.id.AyahWordsGridView).setVisibility(View.GONE);
		//do not show Help Us button
		(findViewById(R.id.HelpUsButton)).setVisibility(View.GONE);

		//do no show ayah word's Grid
		findViewById(R.id.AyahWordsGridView).setVisibility(View.GONE);

		ArabicTextFont = Typeface.createFromAsset(getAssets(), "trado.ttf"); 
		
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras with a non-null "ID" string; an empty string is
		// treated as "Main".
		CurrentDisplayedID = extras.getString("ID");
		if(CurrentDisplayedID.equals(""))
			CurrentDisplayedID = "Main";
		CurrentTable = "";
		LastDisplayedID = "";
		
		setTitle("Hisnul Muslim");
		// Runs before ListAdapter exists, so the notifyDataSetChanged call inside is skipped here
		// and the adapter picks up the filled list when it is constructed.
		FillListData();
		ListAdapter = new CustomAdapter(this,R.layout.list_item_1, RowDataArray);
		TopicsListView.setAdapter(ListAdapter);
		
		TopicsListView.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long ItemIndex) {
						// ArrayAdapter reports each item's position as its id, so ItemIndex
						// indexes RowDataArray directly.
						RowData r = RowDataArray.get((int)ItemIndex);
						Intent HisnulMuslimViewIntent = new Intent(HisnulMuslimActivity.this, HisnulMuslimViewActivity.class); 
						HisnulMuslimViewIntent.putExtra("ID", r.ID + "");
						startActivityForResult(HisnulMuslimViewIntent,10);
					}
				});
		
	}
	
	
	
	private void FillListData()
	{
		// The literal 0 third column keeps both queries at three columns, so the fallback title at
		// index 2 works for either.
		String query = "select _ID, english, 0 from hm_zikr_name ";
		if(!CurrentDisplayedID.equalsIgnoreCase("Main"))
		{
			query = "select _ID, english, transliteration from hm_zikr_text Where zikr_id = " + CurrentDisplayedID;
		}
		
		
		ArrayList<ArrayList<String>> WordsData =  HisnulMuslimDBAdapter.selectRecordsFromDBList(query, null);

		// Removes elements one at a time rather than assigning a new list, because the adapter
		// holds a reference to this same ArrayList.
		while(RowDataArray.size() > 0)
			RowDataArray.remove(0);
		String Title;
		String ID;
		ArrayList<String> listItems=new ArrayList<String>();
		for (int WordNo = 0; WordNo < WordsData.size(); WordNo ++) {
			ID = WordsData.get(WordNo).get(0);
			Title = WordsData.get(WordNo).get(1);
			// A blank English column falls back to the third column, e.g. a text row with empty
			// english shows its transliteration; on the Main query this fallback yields "0".
			if(Title.trim().length() <= 0)
				Title = WordsData.get(WordNo).get(2);
			
			RowDataArray.add(new RowData(ID, Title, 1));
			listItems.add(RowDataArray.get(WordNo).toString());
		}
		
		
	    if(ListAdapter != null)
	    		ListAdapter.notifyDataSetChanged();
	}
	
	
private class RowData {
	String ID = "";
	int HasChild;
	String Title = "";
	RowData( String ID,String Title, int HasChild) 	{
			this.ID = ID;
			this.Title = Title;
			this.HasChild = HasChild;
	}
	@Override
	public String toString() {
		return Title;
	}
}

private class CustomAdapter extends ArrayAdapter<RowData> {
		
		public CustomAdapter(Context context, int textViewResourceId, 
										List<RowData> objects) {
			super(context, textViewResourceId, objects);
			
		}
		
		/**
		 * Inflates a fresh row on every call rather than reusing convertView, then fills one of
		 * two text views depending on whether the top-level list is shown.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			RowData rowData= getItem(position);
			try{
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
					LinearLayout layout1 = (LinearLayout)inflater.inflate(R.layout.list_item_1, null,false);
					v = layout1;	
					TextView tvHeading = ((TextView)layout1.findViewById(R.id.Text1));
					
					//Simple topics Structure
					if(!CurrentDisplayedID.equalsIgnoreCase("Main"))
					{
						
						TextView tvHeading1 = ((TextView)layout1.findViewById(R.id.Text2));
						layout1.findViewById(R.id.Text1).setVisibility(View.GONE);
						
						// Shortens the stored title itself, so an 80-character title becomes 55
						// characters and keeps that length on later calls, since 55 is not over
						// 60.
						if(rowData.Title.length() > 60)
							rowData.Title = rowData.Title.substring(0, 55);
						tvHeading1.setMinHeight(1);
						tvHeading1.setText(rowData.Title);
						
					}
					else{
						layout1.findViewById(R.id.Text2).setVisibility(View.GONE);// use just this text view
						
						// Numbers rows from 1, e.g. position 2 shows "3 : " followed by the title.
						tvHeading.setText((position + 1) +" : "+ rowData.Title);
					}
					
			}
			catch(Exception e)
    		{
    			Log.e("tag", e.getMessage());
    			// On any failure the recycled view passed in is returned instead.
    			v = convertView;
    		}
			
			return v;
		}
		
	}
	
}
