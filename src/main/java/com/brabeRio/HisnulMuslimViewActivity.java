/*
 * Shows, as swipeable ViewPager pages, every hm_zikr_text row whose zikr_id equals the "ID" extra,
 * each page laid out from the settings read through HisnulMuslimSettingsActivity.get. onCreate
 * shows a spinner and starts a background task that waits 200 ms and posts a message to the
 * handler. The handler then sets the heading, wires the previous/next buttons, builds the pager
 * adapter and closes the spinner. The adapter queries the database on every count and page
 * request. Coming back from settings with result code 18 builds a new adapter, so the pages pick
 * up the changed settings.
 */
package com.brabeRio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.EvveVik.ArabicTextView;

import java.util.ArrayList;

public class HisnulMuslimViewActivity extends Activity {
	
	DBAdapter HisnulMuslimDBAdapter;
	HisnulMuslimPagerAdapter adapter;
	Common mCommon;
	/**
	 * Digits-only ID string, set once in onCreate and concatenated into every query made by the
	 * handler and the adapter.
	 */
	String CurrentDisplayedID;
	ViewPager mPager;
	
	   /**
	    * Shown in onCreate and dismissed by the handler only after the first paging set-up has
	    * finished.
	    */
	   public ProgressDialog mProgressDialog = null;
	   
	   static final int HandlerMessage_ShowData = 4097;
	   /**
	    * Created as a field initializer while the activity is built on the main thread, so
	    * handleMessage runs on the UI thread even though the message is sent from the AsyncTask's
	    * background thread; that is what lets it touch views.
	    */
	   public Handler handler = new Handler(){	 
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HandlerMessage_ShowData:

					// The heading takes the first column of the first row returned for the ID.
					String query = "select english from hm_zikr_name where _ID = "+ CurrentDisplayedID; 
					ArrayList<ArrayList<String>> Data = HisnulMuslimDBAdapter.selectRecordsFromDBList(query, null);
					
					TextView TxtHeading = (TextView) findViewById(R.id.TxtHeading);
	                TxtHeading.setText(Data.get(0).get(0));

	                
	                
	                
	    			ImageButton BtnPrev = (ImageButton) findViewById(R.id.BtnPrev);
	    			BtnPrev.setOnClickListener(new View.OnClickListener() {
	    				public void onClick(View view) {
	    					// From page 0 this gives -1, so the toast is shown instead of moving.
	    					int newPosition = mPager.getCurrentItem() - 1;
	    					if (newPosition >= 0)
	    						mPager.setCurrentItem(newPosition, true);
	    					else
	    						Toast.makeText(HisnulMuslimViewActivity.this, "Your are veiwing first item", Toast.LENGTH_SHORT).show();
	    				}
	    			});
	    			

	    			ImageButton BtnNext = (ImageButton) findViewById(R.id.BtnNext);
	    			BtnNext.setOnClickListener(new View.OnClickListener() {
	    				public void onClick(View view) {
	    					int newPosition = mPager.getCurrentItem() + 1;
	    					// getCount runs a fresh count query on each click; on the last page,
	    					// index count-1 plus one equals count, so the toast is shown.
	    					if (newPosition < adapter.getCount())
	    						mPager.setCurrentItem(newPosition, true);
	    					else
	    						Toast.makeText(HisnulMuslimViewActivity.this, "Your are veiwing last item", Toast.LENGTH_SHORT).show();
	    			    }
	    			});

	    			
					// Paging is built after the heading and buttons are set, and the spinner is
					// closed last so that it covers the whole build.
					InitialisePaging();
					mProgressDialog.dismiss();
					
					break;
				}
			}
	   };	   
	   
	   //resultCode = -1 ; means Activity started not from Activity result 
	   //else result from settings activity
	   int resultCode = -1; // possible values, 18
	   
	   Intent ActivityResultData;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.hisnul_muslim_view_activity);
			// Called before any setting is read through get, which the pages do when they are
			// built.
			HisnulMuslimSettingsActivity.Init(this);

			mPager = (ViewPager) findViewById(R.id.viewpager);
			mCommon = Common.getCommonInstance(this);
			HisnulMuslimDBAdapter = DBAdapter.getDBAdapterInstance(
					HisnulMuslimViewActivity.this, 5);
			
			
			// Parsing and re-formatting normalizes the extra, so " 007 " becomes "7". A
			// non-numeric extra throws NumberFormatException here, so only a plain integer is ever
			// put into the SQL text.
			CurrentDisplayedID  = String.valueOf(Long.parseLong(this.getIntent().getExtras().getString("ID").trim()));
			
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setTitle(getString(R.string.app_name));
			mProgressDialog.setIcon(getResources().getDrawable(R.drawable.app_logo));
			mProgressDialog.setMessage("Updating content ...");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.show();
			
			
			// Load the content after a short delay, on the UI thread via the handler
			new AsyncTask<Object, Object, Object>(){
				@Override
				protected Object doInBackground(final Object... params) {
					try {
						// Only this wait runs in the background; the database reads themselves
						// happen in the handler on the UI thread.
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					handler.sendEmptyMessage(HandlerMessage_ShowData);
					
					return (null);
				}
			}.execute();
			
			

	         ImageButton BtnSetting = (ImageButton) this.findViewById(R.id.BtnSettings);
	         BtnSetting.setOnClickListener(new View.OnClickListener() {     			
					public void onClick(View v) {
						Intent HisnulMuslimSettingsActivity_Intent = 
								new Intent(HisnulMuslimViewActivity.this, HisnulMuslimSettingsActivity.class);
							 
							// Opens settings for a result; ProcessOnActivityResults decides on a
							// rebuild from the returned result code, not from this request code.
							startActivityForResult(HisnulMuslimSettingsActivity_Intent, 18);
					
					}
				});				
  	
			
			
		} // End of oncreate
	
		

		public boolean onCreateOptionsMenu(Menu menu) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.hisnul_nuslim, menu);
			return true;
		}
		
		/**
		 * Every item returns true, including those other than mnuSettings, so the event always
		 * counts as handled.
		 */
		public boolean onOptionsItemSelected(MenuItem item) {
			int ID = item.getItemId();
			
			if(ID == R.id.mnuSettings) {
				Intent HisnulMuslimSettingsActivity_Intent = 
						new Intent(HisnulMuslimViewActivity.this, HisnulMuslimSettingsActivity.class);
					 
					startActivityForResult(HisnulMuslimSettingsActivity_Intent, 18);
				
	         		      
			}
			
			return(true);
		}		
		
		
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	    {
	       super.onActivityResult(requestCode, resultCode, data);
	       // Kept in the field because onResume also runs after onActivityResult; the reset in
	       // ProcessOnActivityResults stops the pages from being rebuilt twice.
	       this.resultCode = resultCode;
	       ActivityResultData = data;
	       
	       ProcessOnActivityResults();
	    }	
	    
	    protected void onResume() {
			super.onResume();
			// On first start resultCode is still -1, so nothing is built here before the handler
			// does it.
			ProcessOnActivityResults();
		}
	    
	    void ProcessOnActivityResults() {
	       if(resultCode == 18) {
	    	   InitialisePaging();
	    	   ActivityResultData = null;
	    	   resultCode = -1;
	       }
	    }
	    
		private void UpdatePositionText(){
			TextView TxtPosition = (TextView) findViewById(R.id.TxtPosition);
			// The pager position is 0-based, so page index 2 of 10 shows "3 of 10".
			TxtPosition.setText(((mPager.getCurrentItem()+1) + " of "+ adapter.getCount()));
		}
	    

	       /**
	        * Each call makes a new adapter, so every page is inflated again with the current
	        * settings; the page listener is replaced and the pager goes back to the first page.
	        */
	       private void InitialisePaging(){
	    	   
	    	   adapter = new HisnulMuslimPagerAdapter();
	   			mPager.setAdapter(adapter);

	   			mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
	   				public void onPageSelected(int position){
	   					UpdatePositionText();
	   				}
	   				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
	   				}
	   				public void onPageScrollStateChanged(int state){
	   				}
	   			});

	   			mPager.setCurrentItem(0);
	   			// The text is set directly here as well, rather than left to the listener.
	   			UpdatePositionText();
	       }
	       
	       
	   	/**
	   	 * Builds each page from scratch out of database rows and settings; the ScrollView it
	   	 * returns also serves as the page's key object.
	   	 */
	   	public class HisnulMuslimPagerAdapter extends PagerAdapter {
	   		@Override
	   		public int getCount() {
	   			
	   			// The size is not cached: each call runs a SQL count for the current ID.
	   			String query = "select count (*) from hm_zikr_text Where zikr_id = "+ CurrentDisplayedID; 
	   			ArrayList<ArrayList<String>> Data = HisnulMuslimDBAdapter.selectRecordsFromDBList(query, null);
	   			return Integer.parseInt(Data.get(0).get(0));
	   		}
	   		@Override
	   		public Object instantiateItem(View collection, final int position) {
	   			LayoutInflater inflater = (LayoutInflater) HisnulMuslimViewActivity.this
	   					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	   			
	   			ScrollView view = (ScrollView) inflater.inflate(R.layout.hisnul_muslim_view_item, null, false);
	   			
	   			// All rows for the ID are read and the row at position is picked, so page order
	   			// follows the order in which the rows come back.
	   			String query = "select * from hm_zikr_text Where zikr_id = "+ CurrentDisplayedID;
	   			
	   			ArrayList<ArrayList<String>> CompleteData = HisnulMuslimDBAdapter.selectRecordsFromDBList(query, null);
	            ArrayList<String> Data = CompleteData.get(position);
	            
	            if(HisnulMuslimSettingsActivity.get("Arabic").getBoolValue()) {
	            	// This view is only used to measure lines and is never added to the layout;
	            	// both branches below add new views.
	            	ArabicTextView firstArabicView = new ArabicTextView(HisnulMuslimViewActivity.this, 
	            	      HisnulMuslimSettingsActivity.get("Arabic font").getIntValue(),
	      				  HisnulMuslimSettingsActivity.get("Zoom level").getIntValue(),
	    			      0,0,false);
		            firstArabicView.setText(Data.get(2), false);
		            
		            firstArabicView.ShowLines = true;
		            firstArabicView.DoNotShowLastLines = true;
		            // The hex setting is parsed as a long because ARGB values such as "FF000000"
		            // (4278190080) overflow Integer.parseInt; the int cast keeps the low 32 bits,
		            // giving -16777216, which is opaque black.
		            firstArabicView.EhrabColor = (int) Long.parseLong(HisnulMuslimSettingsActivity.get("Ehrab color").getStringValue(),16);
		            firstArabicView.TextColor =  (int) Long.parseLong(HisnulMuslimSettingsActivity.get("Text color").getStringValue(),16);
		            // Example: a pager 720 px wide, a ScrollView with 16 px padding on each side
		            // and an Arabic view with 10 px on each side leave 720-10-10-16-16 = 668 px
		            // for measuring.
		            firstArabicView.Width = mPager.getWidth() - 
		            		firstArabicView.mPaddingLeft - firstArabicView.mPaddingRight - 					
		            		   view.getPaddingLeft() - view.getPaddingRight();
	            	
	            	// Measure the line breaks; long texts get one view per line
	            	firstArabicView.Prepare();
	            	// Text of more than five measured lines gets one view per line; seven lines
	            	// give seven views, while five lines fall to the single-view branch.
	            	if(firstArabicView.hmLineInfo.size() > 5 ) {
	            		for(int LineIndex=0; LineIndex < firstArabicView.hmLineInfo.size() ; LineIndex++){
	            		   ArabicTextView.LineInfo lineInfo = firstArabicView.hmLineInfo.get(LineIndex+1);
	            		   // Start and End of the line entry cut that line's text out of the full
	            		   // Arabic column.
	            		   String Text = Data.get(2).substring(lineInfo.Start, lineInfo.End);
	            		   	
	            		   ArabicTextView lineArabicView = new ArabicTextView(HisnulMuslimViewActivity.this, 
	     		            	      HisnulMuslimSettingsActivity.get("Arabic font").getIntValue(),
	     		      				  HisnulMuslimSettingsActivity.get("Zoom level").getIntValue(),
	     		    			      0,0,false);
	     		           lineArabicView.setText(Text, false);
	     		            
	     		           lineArabicView.ShowLines = true;
	     		           // Per-line views draw their last line in the same color as the other
	     		           // lines.
	     		           lineArabicView.LastLineColor = lineArabicView.LineColor;
	     		           lineArabicView.EhrabColor = (int) Long.parseLong(HisnulMuslimSettingsActivity.get("Ehrab color").getStringValue(),16);
	     		           lineArabicView.TextColor =  (int) Long.parseLong(HisnulMuslimSettingsActivity.get("Text color").getStringValue(),16);
		            	   // Only the final view is true; with seven lines that is index 6, and
		            	   // the other six are false.
		            	   lineArabicView.DoNotShowLastLines = (LineIndex >= firstArabicView.hmLineInfo.size()-1 ? true:false);
		            	   ((LinearLayout) view.findViewById(R.id.LayoutArabic)).addView(lineArabicView);
		            	}
	            	}
	            	else {
	            	 	ArabicTextView singleArabicView = new ArabicTextView(HisnulMuslimViewActivity.this, 
	    		            	      HisnulMuslimSettingsActivity.get("Arabic font").getIntValue(),
	    		      				  HisnulMuslimSettingsActivity.get("Zoom level").getIntValue(),
	    		    			      0,0,false);
	    		            singleArabicView.setText(Data.get(2), false);
	    		            
	    		            singleArabicView.ShowLines = true;
	    		            singleArabicView.DoNotShowLastLines = true;
	    		            singleArabicView.EhrabColor = (int) Long.parseLong(HisnulMuslimSettingsActivity.get("Ehrab color").getStringValue(),16);
	    		            singleArabicView.TextColor =  (int) Long.parseLong(HisnulMuslimSettingsActivity.get("Text color").getStringValue(),16);
	    		            
	    		            ((LinearLayout) view.findViewById(R.id.LayoutArabic)).addView(singleArabicView);
	            	}
	            }	            
	            
	            
	            Typeface EnglishFont = null;
	            // An empty Font setting keeps the default typeface; any other value is loaded as
	            // an asset path.
	            if(HisnulMuslimSettingsActivity.get("Font").getStringValue().length() > 0) {
	            	EnglishFont = Typeface.createFromAsset(getAssets(), HisnulMuslimSettingsActivity.get("Font").getStringValue());
	            }
	            
	            TextView txtTranslitration = (TextView) view.findViewById(R.id.txtTranslitration);
	            txtTranslitration.setTextSize(HisnulMuslimSettingsActivity.get("Transliteration font size").getIntValue());
	            txtTranslitration.setText(Data.get(3));
	            txtTranslitration.setTextColor((int) Long.parseLong(HisnulMuslimSettingsActivity.get("Text color").getStringValue(),16));
	            if(EnglishFont != null) txtTranslitration.setTypeface(EnglishFont);
	            if(!HisnulMuslimSettingsActivity.get("Transliteration").getBoolValue()) {
	            	// GONE rather than INVISIBLE, so the hidden text takes no space on the page.
	            	txtTranslitration.setVisibility(View.GONE);
	            }
	            
	           
	  
	            
	            
	            String TranslationText = "";
	            // Setting 2 picks column 5, 3 picks 6, 4 picks 9 and 5 picks 10; 6 leaves the
	            // translation empty, and any other value, 1 included, uses column 4.
	            switch (HisnulMuslimSettingsActivity.get("Select Translation").getIntValue()) {
					case 2:
						TranslationText = Data.get(5);
						break;
					case 3:
						TranslationText = Data.get(6);
						break;
					case 4:
						TranslationText = Data.get(9);
						break;
					case 5:
						TranslationText = Data.get(10);
						break;
					case 6:
						break;
					default:
						TranslationText = Data.get(4);
						break;
	            }
	            TextView txtTranslation = (TextView) view.findViewById(R.id.txtTranslation);
	            txtTranslation.setTextSize(HisnulMuslimSettingsActivity.get("Translation font size").getIntValue());
	            txtTranslation.setText(TranslationText);
	            if(EnglishFont != null) txtTranslation.setTypeface(EnglishFont);
	            txtTranslation.setTextColor((int) Long.parseLong(HisnulMuslimSettingsActivity.get("Text color").getStringValue(),16));
	            if(!HisnulMuslimSettingsActivity.get("Translation").getBoolValue()) {
	            	txtTranslation.setVisibility(View.GONE);
	            }		            
	  
	            
	            TextView txtReferences = (TextView) view.findViewById(R.id.txtReferences);
	            txtReferences.setTextSize(HisnulMuslimSettingsActivity.get("References font size").getIntValue());
	            // References come from column 7 of the row.
	            txtReferences.setText(Data.get(7));
	            if(EnglishFont != null) txtReferences.setTypeface(EnglishFont);
	            txtReferences.setTextColor((int) Long.parseLong(HisnulMuslimSettingsActivity.get("Text color").getStringValue(),16));
	            if(!HisnulMuslimSettingsActivity.get("References").getBoolValue()) {
	            	txtReferences.setVisibility(View.GONE);
	            }		            
	            
				((ViewPager) collection).addView(view, 0);
				return view;
	   		}
	   		@Override
	   		public void destroyItem(View container, int position, Object object) {
	   			((ViewPager) container).removeView((View) object);
	   		}
	   		@Override
	   		public boolean isViewFromObject(View view, Object object) {
	   			// instantiateItem returns the page view itself, so an identity check is enough.
	   			return view == ((View) object);
	   		}
	   		public Parcelable saveState(){
	   			// Returning null means the pager has no adapter state to save or restore.
	   			return null;
	   		}
	   	}
		
		
		
		
		
		
		
	}
