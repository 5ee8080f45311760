/*
 * Loads one row from the Articles table of database adapter 2, using the "ID" extra, and shows it
 * in a WebView that has JavaScript and zoom turned on. The page is built as HTML from the title
 * column as a heading followed by the body column, and a non-blank title replaces the activity's
 * fixed title.
 */
package com.brabeRio;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.ArrayList;

public class HtmlViewerActivity extends Activity {
	
	String DisplayedID="";
	private WebView webView;
	Common mCommon;
	
	DBAdapter BooksDBAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html_viewer);
		mCommon = Common.getCommonInstance(this);
		setTitle("Allah's Miracles in the Quran");
		
		 BooksDBAdapter = DBAdapter.getDBAdapterInstance(
				HtmlViewerActivity.this, 2);
		 
		DisplayedID = this.getIntent().getExtras().getString("ID");
		webView = (WebView) HtmlViewerActivity.this.findViewById(R.id.webView);
        
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);

		settings.setBuiltInZoomControls(true);		
		settings.setSupportZoom(true);
		
		
		String Content = "<html><body>";
		// sqlEscapeString wraps the ID in quotes as an SQL string literal.
		String query = "select * from Articles where ID = " + DatabaseUtils.sqlEscapeString(DisplayedID);
		ArrayList<ArrayList<String>> Data = BooksDBAdapter.selectRecordsFromDBList(query, null);

		// Column 2 holds the title and column 1 the HTML body.
		String Title = Data.get(0).get(2);
		Content += "<h2>"+Title+"</h2>";
		
        Content += Data.get(0).get(1);
        Content += "</body></html>";
        
		// Given as it is, not URL-encoded, so '%', '#' and non-Latin text reach the page intact.
		webView.loadDataWithBaseURL(null,
				Content, "text/html", "UTF-8", null);
		
		  // A blank title leaves the fixed title set at the start of onCreate.
		  if(Title.trim().length() > 0){
	            setTitle(Title);
	      }		
		
	}
}
