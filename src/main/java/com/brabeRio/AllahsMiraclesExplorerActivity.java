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

/**
* An activity shows Allah's miracle in the Noble Quran that are categorized topicwise in a list.
* <p>Upon activity starts, it reads the miracles list stored in the application's database and display them in a list</p>
* 
*/
public class AllahsMiraclesExplorerActivity extends Activity {
	/**
	 * Database index 2 is the one queried for the AllahsMiracles table.
	 */
	DBAdapter BooksDBAdapter;
	
	// Currently displied miracle's list ID
	String CurrentDisplayedID;
	
	// last displied miracle's list ID
	String LastDisplayedID;
	
	//ArrayList to store data from the database for each row in the list
	ArrayList<RowData> RowDataArray;
	
	//TextView for display the miracle title
	TextView HeadingTextView;
	
	// Custom Adapter to display the data in list
	CustomAdapter ListAdapter;
	
	//An object of the common library
	Common mCommon ;
	
	// Arabic text font object
	Typeface ArabicTextFont;	
	
	//ListView to display the list data
	ListView TopicsListView;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set the content view from the UI resource file
		setContentView(R.layout.main_activity);
		
		// Get an instance of the common library object
		mCommon=Common.getCommonInstance(this);
		
		TopicsListView =null;
		
		HeadingTextView =null;
		
		ListAdapter = null;
		
		RowDataArray=null;
		
		RowDataArray= new ArrayList<RowData>(); 
		
		BooksDBAdapter=DBAdapter.getDBAdapterInstance(this, 2);
		
		TopicsListView= (ListView) findViewById(R.id.AyahWordsListView);
		HeadingTextView=(TextView)findViewById(R.id.HeadingTextView);
				
		//Hide unused controls for this layout
		HeadingTextView.setVisibility(View.GONE);
		findViewById(R.id.AyahWordsGridView).setVisibility(View.GONE);
		findViewById(R.id.HelpUsButton).setVisibility(View.GONE);
		findViewById(R.id.AyahWordsGridView).setVisibility(View.GONE);
		
		//Set the Arabic font
		ArabicTextFont = Typeface.createFromAsset(getAssets(), "trado.ttf");
		
		//Get the initial ID passed via intent to activity
		CurrentDisplayedID=this.getIntent().getExtras().getString("ID");
		// The "ID" extra must be present. An empty value opens the root topic "Main".
		if(CurrentDisplayedID.equals(""))
		{
			CurrentDisplayedID="Main";
		}
		LastDisplayedID="";
		
		//Set the window title 
		String query="select * from AllahsMiracles where ID =  '"+ CurrentDisplayedID.replace("'", "''") +"'";
		// Single quotes are doubled so the ID stays one SQL string literal; for example a'b is
		// sent as 'a''b'.
		ArrayList<ArrayList<String>> Data=BooksDBAdapter.selectRecordsFromDBList(query,null);
		// Column 2 is the title. get(0) needs a row with this ID to exist, or it throws. A blank
		// title falls back to the default text.
		if(Data.get(0).get(2).toString().trim().length()>0)
		{
			setTitle(Data.get(0).get(2));
		}
		else
		{
			setTitle("Allah's Miracles in the Quran");
		}
		
		// Fill the ArrayList by Topics or Articles as passed to activity
		FillListData();
		
		//Create custom list adapter and update to the ListView
		ListAdapter=new CustomAdapter(this, R.layout.list_item_1,RowDataArray);
		// The adapter wraps RowDataArray itself, so later changes to that list show up after
		// notifyDataSetChanged.
		TopicsListView.setAdapter(ListAdapter);
		
		//Add itemClick event to the ListView
		TopicsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// For an ArrayAdapter the row id equals the position, so it indexes RowDataArray
			// directly.
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long ItemIndex) {
				
				//Get the RowData object by the ItemIndex 
				RowData r= RowDataArray.get((int) ItemIndex);
				
				//HasChild == 0 means Open Article 
				if(r.HasChild==0)
				{
					// HasChild 0 marks a leaf that opens its ArticleID in HtmlViewerActivity
					// (request 10). Any other value opens this activity again on the child ID
					// (request 9), so explorers nest one per level.
					Intent HtmlViewerIntent=new Intent(AllahsMiraclesExplorerActivity.this, HtmlViewerActivity.class);
					
					//Set new command to open selected Article
					HtmlViewerIntent.putExtra("Command","Display");
					HtmlViewerIntent.putExtra("ID","" + r.ArticleID);
					
					//Show the Article intent as sub activity
					startActivityForResult(HtmlViewerIntent,10);
					
				}
				//Otherwise open the sub topics
				else
				{	
					// Show Allah's Miracles Explorer for topic
					Intent AllahsMiraclesIntent=new Intent(AllahsMiraclesExplorerActivity.this, AllahsMiraclesExplorerActivity.class);
					
					//Set new command to open selected topic
					AllahsMiraclesIntent.putExtra("Command","Display");
					AllahsMiraclesIntent.putExtra("ID","" + r.ID);
					
					//Show the topic intent as sub activity
					startActivityForResult(AllahsMiraclesIntent,9);
					
				}
				
				
			}
		}	
		);	    
		
		
	}	
	
	
	
	/**
	 * This function reads the Topics or Articles details from database.
	 *
	 */
	private void FillListData()
	{
		//Get all child rows of the current topic from database
		String query="select * from AllahsMiracles where ParentID =  '"+ CurrentDisplayedID.replace("'", "''") +"'";
		// Column order relied on below: 0 ID, 1 ParentID, 2 Title, 3 ArticleID, 4 HasChild.
		ArrayList<ArrayList<String>> WordsData=BooksDBAdapter.selectRecordsFromDBList(query,null);
		
		// Clear ArrayList before reading again
		while(RowDataArray.size()>0)
		{
			// The list is emptied in place rather than reassigned, because the adapter holds this
			// same list object.
			RowDataArray.remove(0);
		}
		
		//For each selected row, Row ID, Row Title, Article ID, have child (Topics), Update them in RowDataArray Object, and update the listItems Array
		ArrayList<String> listItems = new ArrayList<String>();
		
		String ID,ParentID,Title;
		int ArticleID,HasChild;
		for(int WordNo=0;WordNo< WordsData.size();WordNo++)
		{
			ID=WordsData.get(WordNo).get(0);
			ParentID=WordsData.get(WordNo).get(1);
			Title=WordsData.get(WordNo).get(2);
			// ArticleID and HasChild must be integer text; otherwise parseInt throws
			// NumberFormatException.
			ArticleID=Integer.parseInt(WordsData.get(WordNo).get(3));
			HasChild=Integer.parseInt(WordsData.get(WordNo).get(4));
			
			RowDataArray.add(new RowData(ID,ParentID,Title,ArticleID,HasChild));
			listItems.add(RowDataArray.get(WordNo).toString());
		}				
		
		//Notify ListView about data changes
		if(ListAdapter!=null){
			// Null on the first call from onCreate, which fills the list before the adapter
			// exists.
			ListAdapter.notifyDataSetChanged();
		}
		
		
	}
	
	/**
	 * Activity to receive result from a child activity.
	 *
	 * @param requestCode int: Code for the child activity
	 * @param resultCode int: Result code from the child activity
	 * @param data Intent: Commands/data from the child activity
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 4 carries a command from a child, and 6 the same command passed up by a
		// nested explorer; data must be non-null then. "OpenQuranSurahAyah" is passed up with
		// result code 6 and this activity finishes, so the request climbs through every nested
		// explorer.
		if (resultCode ==4 || resultCode ==6){
			String Command=(String)data.getExtras().get("Command");
			
			// To open Topic index word in quran from ayahs list
			if(Command.equals("OpenQuranSurahAyah"))
			{
				String Surah=(String)data.getExtras().get("Surah");
				String Ayah=(String)data.getExtras().get("Ayah");
				Intent intent=new Intent();
				intent.putExtra("Command","OpenQuranSurahAyah");
				intent.putExtra("Surah",""+ Surah);
				intent.putExtra("Ayah",""+ Ayah);
				setResult(6,intent);
				finish();
				
			}
		}
	}
	
	/**
	 * Custom ArrayAdapter to display the data in a ListView.
	 *
	 */
	private class CustomAdapter extends ArrayAdapter<RowData> {
		
		
		
		/**
		 * Constructor to call superclass
		 * 
		 * @param context
		 * @param textViewResourceId
		 * @param objects
		 */
		
		public CustomAdapter(Context context, int textViewResourceId,List<RowData> objects) {
			super(context, textViewResourceId, objects);				
		}
		
		
		/**
		 * Default overridden function to display the data in it's Row.
		 * 
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			// Get the row data
			RowData rowData = getItem(position);
			View view;
			try{
				// Get inflater instance			
				LayoutInflater inflater = (LayoutInflater) AllahsMiraclesExplorerActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				// A new row is inflated on every call; convertView is used only if this throws.
				LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.list_item_1, null, false);
				view = layout;
				
				// Only Text1 carries content; Text2 is hidden for every row.
				layout.findViewById(R.id.Text2).setVisibility(View.GONE);
				
				// Set row number and Title
				TextView name = (TextView) layout.findViewById(R.id.Text1);
				name.setMinHeight(1);
				// Rows are numbered from 1, so position 0 shows "1- " followed by the title.
				name.setText(""+(position+1) + "- " + rowData.toString());					
				
				
			}catch(Exception e)	{
				Log.e("tag", e.getMessage());
				// On failure the recycled view, which may be null, is returned as is.
				view = convertView;
			}
			
			return view;
		}
		
	}
	
	/**
	 * 
	 * This class contains the data of a topic or article row.
	 *
	 */
	private class RowData {
		String ID;
		String ParentID;
		String Title;
		int ArticleID;
		int HasChild;
		/**
		 * Constructor to be used to set the data immediately after creating the class object
		 * 
		 */
		RowData(String ID,String ParentID,String Title,int ArticleID,int HasChild) {
			
			this.ID=ID;
			this.ParentID=ParentID;
			this.Title=Title;		
			
			this.ArticleID=ArticleID;
			this.HasChild=HasChild;
			
		}
		
		
		
		
		@Override
		public String toString() {
			
			// The title is the text shown for each row.
			return Title;
		}
	}
}
