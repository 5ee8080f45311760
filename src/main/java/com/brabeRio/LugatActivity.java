/*
 * Shows the LugatEncyclopedia tree in a grid, one level at a time. CurrentDisplayedID holds the
 * node whose children are listed, and FillListData reloads RowDataArray in place from the database
 * before the adapter is notified. Tapping a row that has children moves down into it. Tapping any
 * other row opens LugatWordInfoActivity with that row's Reference, and Back climbs to the parent
 * by looking it up in the database. A result 4 carrying OpenQuranSurahAyah is passed on to this
 * activity's caller as result 6, and a result 16 from settings redraws the rows.
 */
package com.brabeRio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.EvveVik.ArabicTextView;
import com.EvveVik.Arabizer;

import java.util.ArrayList;
import java.util.List;

public class LugatActivity extends Activity {
	/**
	 * Rows of the level currently shown. The adapter is built over this same list object, so it is
	 * cleared and refilled rather than replaced.
	 */
	ArrayList<RowData> RowDataArray;
	DBAdapter MainDBAdapter;
	Common mCommon;
	Arabizer ArabizerLib;
	/**
	 * The node whose children are listed. "LugatMain" is the top level, and Back navigation stops
	 * there.
	 */
	String CurrentDisplayedID;
	
	GridView WordsListView=null;
	TextView HeadingTextView=null;
	Typeface ArabicTextFont;
	CustomAdapter ListAdapter=null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		setTitle("eLugatExplorer - Select word");
		
		mCommon=Common.getCommonInstance(this);
		ArabizerLib=Arabizer.getArabizerInstance(this, MainSettingsActivity.StorageDirectory(LugatActivity.this));
		// Must run before the adapter draws rows, because getView reads the "Arabic font" setting
		// from the map that Init fills.
		LugatSettingActivity.Init(LugatActivity.this);
		RowDataArray=new ArrayList<RowData>();
		MainDBAdapter=DBAdapter.getDBAdapterInstance(this, 0);

		WordsListView=(GridView)findViewById(R.id.AyahWordsGridView);
		
		// main_activity is shared with other screens, so the help button, the list view and the
		// heading are hidden and only the grid is used.
		findViewById(R.id.HelpUsButton).setVisibility(View.GONE);		
		
		findViewById(R.id.AyahWordsListView).setVisibility(View.GONE);
		HeadingTextView=(TextView)findViewById(R.id.HeadingTextView);
		HeadingTextView.setVisibility(View.GONE);
		ArabicTextFont= Typeface.createFromAsset(getAssets(), "trado.ttf");

		// Starts at the top level, and the first FillListData fills the list that the adapter is
		// constructed over on the next lines.
		CurrentDisplayedID="LugatMain";
		FillListData();
		
		ListAdapter=new CustomAdapter(this, R.layout.lugat_word_list_item,RowDataArray );
		WordsListView.setAdapter(ListAdapter);
		
		WordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long ItemIndex) {
				// For an ArrayAdapter the item id equals the position, so ItemIndex indexes
				// RowDataArray directly.
				RowData r=RowDataArray.get((int) ItemIndex);
				// HasChild of 1 means the node has children: it becomes the current node and its
				// children replace the grid contents. Any other value opens the word details.
				if(r.HasChild==1)
				{
					CurrentDisplayedID=r.ID;
					FillListData();
					ListAdapter.notifyDataSetChanged();
				}
				else
				{
					Intent LugatWordInfoIntent=new Intent(LugatActivity.this,LugatWordInfoActivity.class);
					LugatWordInfoIntent.putExtra("Source", "LugatActivity");
					// Sent as a string because LugatWordInfoActivity parses the "ID" extra with
					// Integer.parseInt. When reading Reference failed in FillListData, this is
					// "0".
					LugatWordInfoIntent.putExtra("ID", ""+r.Reference);
					// Request 4. onActivityResult below branches on the result code, not on this
					// request code.
					startActivityForResult(LugatWordInfoIntent, 4);
				}
			}
		});
	}
	
	private void FillListData()
	{
		ArrayList<ArrayList<String>> WordsData;
		String ArabicTitle,ArabicDesc,EngTitle,EngDesc,UrduTitle,UrduDesc;
		String query,ID,ParentID;
		int Reference,HasChild;
		
		// Children of the current node. Columns are read by position: 0 is ID, 1 is ParentID, 2 to
		// 7 are the Arabic, English and Urdu title and description pairs, 8 is Reference and 9 is
		// HasChild.
		query="select * from LugatEncyclopedia where ParentID =  '"+CurrentDisplayedID+"'";
		WordsData=MainDBAdapter.selectRecordsFromDBList(query, null);
				
		// Empties the shared list in place. If the query returns no rows, the grid becomes empty.
		while(RowDataArray.size()>0)
			RowDataArray.remove(0);
		
		ArrayList<String> listItems=new ArrayList<String>();
		for(int WordNo=0;WordNo<WordsData.size();WordNo++)
		{
			ID=WordsData.get(WordNo).get(0);
			ParentID=WordsData.get(WordNo).get(1);
			// The six text columns are all-or-nothing. If any decryptPlain call throws, all six
			// fall back to the raw stored values, including those that had decrypted.
			try
			{				
				ArabicTitle=eie_Cryptographer.decryptPlain(WordsData.get(WordNo).get(2));
				ArabicDesc=eie_Cryptographer.decryptPlain(WordsData.get(WordNo).get(3));
				EngTitle=eie_Cryptographer.decryptPlain(WordsData.get(WordNo).get(4));
				EngDesc=eie_Cryptographer.decryptPlain(WordsData.get(WordNo).get(5));
				UrduTitle=eie_Cryptographer.decryptPlain(WordsData.get(WordNo).get(6));
				UrduDesc=eie_Cryptographer.decryptPlain(WordsData.get(WordNo).get(7));				
			}
			catch(Exception e)
			{
				ArabicTitle=(WordsData.get(WordNo).get(2));
				ArabicDesc=(WordsData.get(WordNo).get(3));
				EngTitle=(WordsData.get(WordNo).get(4));
				EngDesc=(WordsData.get(WordNo).get(5));
				UrduTitle=(WordsData.get(WordNo).get(6));
				UrduDesc=(WordsData.get(WordNo).get(7));
			}			
			
			// Defaults to 0 whenever decryption or integer parsing of column 8 fails, for example
			// for a non-numeric value.
			Reference=0;
			try{Reference=Integer.parseInt(eie_Cryptographer.decryptPlain(WordsData.get(WordNo).get(8)));
			}catch(Exception e){}
			// HasChild is read without decryption. A value that is not an integer throws out of
			// FillListData.
			HasChild=Integer.parseInt(WordsData.get(WordNo).get(9));
			
			// Arguments follow the RowData constructor order, where both titles come before the
			// English and Urdu descriptions, not the column order.
			RowDataArray.add(new RowData(ID, ParentID, ArabicTitle, ArabicDesc, EngTitle, UrduTitle, EngDesc, UrduDesc, Reference, HasChild));
			listItems.add(RowDataArray.get(WordNo).toString());								
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// Back goes up one level until the top of the encyclopedia is reached
			if ((event.getRepeatCount() == 0)&&(!CurrentDisplayedID.equals("LugatMain")))
			{
				// Finds the parent of the current node. get(0) requires the current ID to have a
				// row in LugatEncyclopedia.
				String query="select ParentID from LugatEncyclopedia where ID =  '"+CurrentDisplayedID+"'";
				ArrayList<ArrayList<String>> WordsData=MainDBAdapter.selectRecordsFromDBList(query, null);
				CurrentDisplayedID=WordsData.get(0).get(0);
				FillListData();
				ListAdapter.notifyDataSetChanged();	
				// Consuming Back keeps the activity open while climbing. At the top level, or on a
				// key repeat, the default handling runs and finishes the activity.
				return true;
			}
		}
		else if(keyCode==KeyEvent.KEYCODE_SEARCH)
		{
			event.getRepeatCount();
		}
		return super.onKeyDown(keyCode, event);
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
        // Settings open with request 16. LugatSettingActivity returns result 16 on Back, which is
        // handled below.
        if(ID==R.id.mnuSettings)
        {
        	intent=new Intent(LugatActivity.this,LugatSettingActivity.class);
			startActivityForResult(intent, 16);
        }
        // Returns true for every item, including ones other than settings.
        return true;
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Result 4 is what LugatWordInfoActivity sets when it passes a Quran location upward.
		if(resultCode==4)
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
				// Passes the location up with code 6 and finishes, so the chain of Lugat screens
				// closes back to this activity's caller.
				setResult(6,intent);
				finish();

			}			
		}
		if(resultCode==16)
		{
			// Redraws so getView picks up a changed Arabic font setting.
			ListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Builds a fresh row view on every getView call. convertView is used only when building fails.
	 */
	private class CustomAdapter extends ArrayAdapter<RowData> 
	{
		public CustomAdapter(Context context, int textViewResourceId,List<RowData> objects) 
		{
			
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View view;
			RowData rowData = getItem(position);
			try
			{
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = (LinearLayout)inflater.inflate(R.layout.lugat_word_list_item,null, false);
				
				StateListDrawable states = new StateListDrawable();
				states.addState(new int[] {android.R.attr.state_pressed},Common.LinearGradient(0xfffbf4dc, 0xffcccccc, 0xffffffff, 0, GradientDrawable.Orientation.TOP_BOTTOM));
				states.addState(new int[] {android.R.attr.state_focused}, new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xfffffef2,0xfffffef2}));
		        states.addState(new int[] { }, Common.LinearGradient(0xfffffef2, 0xfffbf4dc,0xffffffff, 0, GradientDrawable.Orientation.TOP_BOTTOM));
		       
		        LinearLayout ListItemMainLayout=(LinearLayout)view.findViewById(R.id.MainLayout);
	        
		        // A new ArabicTextView is made per row from the current "Arabic font" setting and
		        // inserted at index 0 of MainLayout.
		        ArabicTextView TV=new ArabicTextView(LugatActivity.this,LugatSettingActivity.get("Arabic font").getIntValue(),100,0,0,false);
				TV.HeightProportional2TextLineHeight=true;
				// The Arabic title from RowData.toString is padded with a space on each side.
				TV.setText(" "+rowData.toString()+" ",false);
								
				ListItemMainLayout.addView(TV,0);

			} 
			catch(Exception e)
			{
				// On any failure, returns the recycled view and logs the exception message.
				view = convertView;
				Log.e("tag", e.getMessage());
			}
			return view;
		}
	}
	
	/**
	 * One encyclopedia node. toString returns the Arabic title, which is the text each grid cell
	 * shows.
	 */
	private class RowData
	{
		String ID,ParentID, ArabicTitle,ArabicDesc,EngTitle,UrduTitle,EngDesc,UrduDesc;
		int Reference,HasChild;
		RowData(String ID, String _ParentID, String _ArabicTitle, String _ArabicDesc, String _EngTitle, String _UrduTitle, String _EngDesc, String _UrduDesc, int _Reference, int _HasChild)
		{
			this.ID=ID;ParentID=_ParentID;
			ArabicTitle=_ArabicTitle;
			ArabicDesc=_ArabicDesc;
			EngTitle=_EngTitle;
			UrduTitle=_UrduTitle;
			
			EngDesc=_EngDesc;
			UrduDesc=_UrduDesc;
			Reference=_Reference;
			HasChild=_HasChild;
		}
		@Override
		public String toString()
		{
			return this.ArabicTitle;
		}
	}
	
}
