/*
 * Shows license records fetched from a server and lets the operator filter them, search them, and
 * approve or reject each one. onCreate wires a tap on the heading to a type menu and a tap on a
 * row to an action menu, then starts a LicensesListDownLoader for "Pending" records. The
 * downloader empties RowDataArray, posts the type, parses the reply into RowData objects and tells
 * handler to refresh CustomAdapter. Approvals and rejections post to the server and then ask
 * handler to reload the last fetched type. HighlightIndex and SearchText carry search state from
 * one find to the next, and the adapter paints the highlighted row white.
 */
package com.brabeRio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.EvveVik.Common.CommonFunctions;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WebLicenseManagerActivity extends Activity
{
	/**
	 * ListAdapter wraps RowDataArray itself, so changes made to that list appear once
	 * notifyDataSetChanged is called.
	 */
	CustomAdapter  ListAdapter = null; 
	/**
	 * Message codes for handler: FillData redraws the list, ReFillData reruns the download for
	 * LastTypeRetrieved, and ShowAlertMessage shows Response in an error dialog.
	 */
	protected static final int HandlerMessage_FillData        = 10001;
	protected static final int HandlerMessage_ReFillData      = 10002;
	protected static final int HandlerMessage_ShowAlertMessage = 10003;
	ArrayList<RowData> RowDataArray;
	/**
	 * Type sent with the last download. It starts as "Pending" to match the first download in
	 * onCreate and is reused when a change forces a reload.
	 */
	String LastTypeRetrieved="Pending";
	/**
	 * Reply from the latest approve or reject post, kept in a field so the handler's error dialog
	 * can display it.
	 */
	String Response;
	ListView LicensesListView=null;
    public ProgressDialog   mProgressDialog = null;
    /**
     * Index of the row found by the last search, or -1 for none. FindARecord continues from the
     * row after it, and CustomAdapter paints that row white.
     */
    int HighlightIndex=-1;
    /**
     * Text matched against eMail or DeviceId, kept so the prompt reopens with the previous search.
     */
    String SearchText="";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		setTitle("eIslamExplorer - Licenses");
		// The license list reuses the layout's word list, and the grid and help button of that
		// layout are hidden.
		LicensesListView = (ListView)findViewById(R.id.AyahWordsListView);
        findViewById(R.id.AyahWordsGridView).setVisibility(View.GONE);
        findViewById(R.id.HelpUsButton).setVisibility(View.GONE);
        TextView tvTypeOfData = (TextView)findViewById(R.id.HeadingTextView);
        tvTypeOfData.setText("Filter records");                
        tvTypeOfData.setOnClickListener(
                new View.OnClickListener() 
                {					
					@Override
					public void onClick(View v)
					{
                        // Menu order matters: the switch below maps index 1 and 2 to those type
                        // names, 3 to a new prompted search, 4 to continuing the last search, and
                        // 0 or anything else to "All".
                        CharSequence[] TypesList = {"All", "Pending", "Rejected", "Find", "Find next" };  
                        new AlertDialog.Builder(WebLicenseManagerActivity.this)
			            .setTitle("Select Type")
			            .setIcon(getResources().getDrawable(R.drawable.app_logo))
			            .setSingleChoiceItems(TypesList, 0, new DialogInterface.OnClickListener() 
			                  {	
			                      public void onClick(DialogInterface dialog, int whichButton) 
			                      { 
				                     dialog.dismiss();
				                    // A fresh task is built on every choice because an AsyncTask
				                    // can be executed only once; the search choices leave it
				                    // unused.
				                    LicensesListDownLoader DownLoader = new LicensesListDownLoader(); 
								    switch (whichButton) 
								    {
								    case 1:
								    	DownLoader.execute("Pending");
								    	break;
								    case 2:
								    	DownLoader.execute("Rejected");
								    	break;
								    case 3:
								          FindARecordWithPrompt();
								          break;
								    case 4:
								          FindARecord();
								          break;
								    case 0:
								    default:
								    	DownLoader.execute("All");
									}
			                      }
			            })		                     
		                .show();  						
					}
				});	
        LicensesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long ItemIndex) 
			{
				final RowData ClickedRow = RowDataArray.get((int)ItemIndex);
				// The switch below maps the action index to a day count: 1 to 7, 2 to 30, 3 to
				// 182, 4 to 365 and 5 to 1825. Index 0, Reject, sends the literal "Reject" as
				// Days.
				CharSequence[] ActionList = {"Reject", "Approve 1 Week", "Approve 1 Month", "Approve 6 Months", "Approve 1 Year", "Approve 5 Years"};  
		        new AlertDialog.Builder(WebLicenseManagerActivity.this)
				        .setTitle("Select Action")
				        .setIcon(getResources().getDrawable(R.drawable.app_logo))
				        .setSingleChoiceItems(ActionList, 0, new DialogInterface.OnClickListener() 
					                  {	
					                      public void onClick(DialogInterface dialog, int whichButton) 
					                      { 
										     dialog.dismiss(); 
										     String Days;
										     switch(whichButton)
										     {
										         case 1:  Days = "7";
										                  break;
										         case 2:  Days = "30";
										                  break;
										         case 3:  Days = "182";
										                  break;
										         case 4:  Days = "365";
										                  break;
										         case 5:  Days = "1825";
										                  break;
										         default: Days = "Reject";
										     }
									            AsyncTask<String,String,String> PostLicenseData=
									            		new AsyncTask<String,String,String>()
                                             {
                                                  @Override
                                                  protected void onPreExecute()
                                                  {
                                                    super.onPreExecute();
                                                    // The reload started through handler after this post
                                                    // hides the dialog in its own onPostExecute.
                                                    mProgressDialog.show();
                                                  }    		     
                                                  protected String doInBackground(String... args)
                                                  {
									                  try
									                  {
										                 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(25);
										                 // The args order follows the execute call below:
										                 // Days, package name, device id.
										                 nameValuePairs.add(new BasicNameValuePair("App",      args[1]));
										                 nameValuePairs.add(new BasicNameValuePair("Days",     args[0]));
										                 nameValuePairs.add(new BasicNameValuePair("DeviceId", args[2]));
									                     Response=CommonFunctions.postData(WebLicenseManagerActivity.this,
											                     "http://licenses.example/Android/WebLicenses/AproveLicense.php",
											                     nameValuePairs);
									                     // Any reply other than "Record changed", compared
									                     // without case, is shown as an error. The list is
									                     // reloaded either way, even after an exception.
									                     if(!Response.equalsIgnoreCase("Record changed"))
									                    	 handler.sendEmptyMessage(HandlerMessage_ShowAlertMessage);
									                  } 
									                  catch (Exception e) 
									                  {
										                     e.printStackTrace();
									                  } 
									                  handler.sendEmptyMessage(HandlerMessage_ReFillData);									                  									                  
									                  return "";
                                                   }
								              };
								              // The raw package id from the entry's first field is
								              // sent, not the display name that RowData derives
								              // from it.
								              PostLicenseData.execute(Days, ClickedRow.PackageName,ClickedRow.DeviceId);
					                      }
				        })		                     
		                   .show();
		           }
			   });
        // The adapter is set before any download, so the list stays empty until the first FillData
        // message.
        RowDataArray = new ArrayList<RowData>();
        ListAdapter = new CustomAdapter(WebLicenseManagerActivity.this, R.layout.list_item_3, RowDataArray);
        LicensesListView.setAdapter(ListAdapter);         
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(getString(R.string.app_name));
        mProgressDialog.setIcon(getResources().getDrawable(R.drawable.app_logo));				
        mProgressDialog.setMessage("Updating..");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Cancel only closes the dialog; nothing here cancels the running task.
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
        {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
        // Shown before the first download; the downloader's onPreExecute shows it again and its
        // onPostExecute hides it.
        mProgressDialog.show();
        LicensesListDownLoader DownLoader=new LicensesListDownLoader();
        DownLoader.execute("Pending");
	}
	  void FindARecordWithPrompt()
      {
		 // The field opens with the last search text so it can be edited instead of retyped.
		 final EditText edText = new EditText(this);
		 edText.setText(SearchText);
	     new AlertDialog.Builder(this)
	            .setTitle("eMail or Device id")
	            .setIcon(getResources().getDrawable(R.drawable.app_logo))
	            .setView(edText)
	            .setPositiveButton("Find", new DialogInterface.OnClickListener() 
                    {	
	                      public void onClick(DialogInterface dialog, int whichButton) 
	                      { 
	                    	 SearchText = edText.getText().toString();
	                    	 // Reset so FindARecord starts from the first row instead of after the
	                    	 // previous match.
	                    	 HighlightIndex = -1;
		                      FindARecord();
					      }
					 })
                    .show();
      }
	  void FindARecord()
	  {
		  // A fresh search starts at row 0, otherwise one past the last match. For example, a
		  // match at row 3 makes the next find scan from row 4.
		  int CurrentPosition;
		  if(HighlightIndex==-1)
			  CurrentPosition=0;
		  else
			  CurrentPosition=HighlightIndex+1;
		  // Cleared before scanning, so a scan that reaches the end without a match leaves -1,
		  // shows "Not found", and makes the next find restart at row 0.
		  HighlightIndex=-1;
		  for(int i=CurrentPosition;i<RowDataArray.size();i++)
	      {
			 RowData row = RowDataArray.get(i);
			 // contains is a case-sensitive substring test, so an empty SearchText matches the
			 // first row scanned.
			 if(row.eMail.contains(SearchText) ||
				row.DeviceId.contains(SearchText))
			 {
				 HighlightIndex=i;
				 LicensesListView.setSelection(HighlightIndex);
				 break;
			 }
		  }
		  if(HighlightIndex!=-1)
			  handler.sendEmptyMessage(HandlerMessage_FillData);
		  if(HighlightIndex==-1)
			  Toast.makeText(WebLicenseManagerActivity.this, "Not found", Toast.LENGTH_LONG).show();
	  }
	  
	  /**
	   * The handler is created with the activity on the main thread, so messages sent from
	   * background tasks run their UI work there.
	   */
	  public Handler handler = new Handler()
        {
            public void handleMessage(Message msg)
            {
            	switch(msg.what)
                {
                case HandlerMessage_FillData:
                      ListAdapter.notifyDataSetChanged(); 
                      break;
                case HandlerMessage_ReFillData:
                	// Each run needs a new task. Reloading the type the list already shows lets an
                	// approval appear in the same view.
                	LicensesListDownLoader DownLoader=new LicensesListDownLoader();
                    DownLoader.execute(LastTypeRetrieved);
                    break;                	                
                case HandlerMessage_ShowAlertMessage:
                	new AlertDialog.Builder(WebLicenseManagerActivity.this).setTitle("Error")
			                .setIcon(getResources().getDrawable(R.drawable.app_logo))
			                .setMessage("Error = " + Response)
			                .show();  
                    break;
                }
            }
        };    
	class LicensesListDownLoader extends AsyncTask<String,String,String>
    {
         @Override
         protected void onPreExecute()
         {
            super.onPreExecute();
            // Every download shows the spinner, including reloads triggered through handler.
            mProgressDialog.show();
         }
 		 @Override
		 protected String doInBackground(String... Args)
		 {
			   try
			   {
				   String Str;
				   // Stored first so that a later ReFillData reload requests the same type.
				   LastTypeRetrieved=Args[0];
				   // Empties the shared list in place rather than replacing it, because the
				   // adapter holds this same list object.
				   while(RowDataArray.size() > 0)
					   RowDataArray.remove(0);
				   HighlightIndex=-1;
		             List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(25);
		             nameValuePairs.add(new BasicNameValuePair("Type"     , LastTypeRetrieved));
		             String Response=CommonFunctions.postData(WebLicenseManagerActivity.this,
		            		   "http://licenses.example/Android/WebLicenses/ListLicenses.php",
                               nameValuePairs);
		             String[] LicenseEntries;
		             // For these two replies the list is filled with three placeholder rows
		             // instead of being left empty.
		             if(Response.equalsIgnoreCase("Invalid Data") || Response.equalsIgnoreCase("Exception"))
		             {
		            	 RowDataArray.add(new RowData("Item 1","Item 1","Item 1","Item 1","Item 1","Item 1","Item 1"));
		            	 RowDataArray.add(new RowData("Item 2","Item 2","Item 2","Item 2","Item 2","Item 2","Item 2"));
		            	 RowDataArray.add(new RowData("Item 3","Item 3","Item 3","Item 3","Item 3","Item 3","Item 3"));
		             }
		             else
		             {
		            	   // Entries are separated by '<', their fields by '>'
		            	   LicenseEntries = Response.split("<");
		            	   // Blank pieces, such as the empty string before a leading '<', are
		            	   // skipped. Each kept piece needs at least seven '>'-separated fields;
		            	   // otherwise indexing throws, the catch below ends parsing, and no
		            	   // FillData message is sent.
		            	   for(int i=0;i<LicenseEntries.length;i++)
		            	   {
		            		   Str = LicenseEntries[i];
		            		   if(Str.trim().length()>0)
		            		   {
		            			   String[] Fields = Str.split(">");
		            			   // Field order is app id, device id, email, status, requested
		            			   // date, last requested date and valid-till date.
		            			   RowDataArray.add(new RowData(Fields[0], Fields[1], Fields[2], Fields[3], Fields[4], Fields[5], Fields[6]));
		            		   }
		            	   }
		             }
			     // The redraw goes through handler because the adapter must be notified on the
			     // main thread.
			     handler.sendEmptyMessage(HandlerMessage_FillData);
			  }
			  catch(Exception e)
			  {}
			  return null;
		}
		@Override
		protected void onPostExecute(String ResponseStr)
		{
			// The null and isShowing checks let this run even if Cancel already closed the dialog.
			if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
		}
     }	    
	    private class CustomAdapter extends ArrayAdapter<RowData>
        {
               public CustomAdapter(Context context, int textViewResourceId, List<RowData> objects)
               {
                  super(context, textViewResourceId, objects);
               }
               public View getView(final int position, View convertView, ViewGroup parent)
               {
                  RowData rowData = this.getItem(position);
                  LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE );
                  // A new view is inflated for every row and convertView is ignored, so only the
                  // current HighlightIndex row gets the white background.
                  RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.list_item_3, null, false);
                  if(HighlightIndex==position)
                	  view.setBackgroundColor(Color.WHITE);
                  view.findViewById(R.id.HeadingLayout).setVisibility(View.GONE);
                  TextView AppName = (TextView) view.findViewById(R.id.Language);
            	  // Rows are numbered from 1, so position 0 displays as "1:" before the app name.
            	  AppName.setText((position+1)+":"+rowData.AppName);
                  TextView DeviceId = (TextView) view.findViewById(R.id.Translator);
            	      DeviceId.setText(rowData.DeviceId);
            	  TextView Description = (TextView) view.findViewById(R.id.tvDescription);
            	      // Shows email and status, then the last request and valid-till dates on
            	      // separate lines. RequestedDate is never displayed.
            	      Description.setText(rowData.eMail + " : "+ rowData.Status+ 
            	    		              "\n\rLast Request: "+rowData.LastRequestedDate+
            	    		              "\n\rValid till: "+rowData.ValidtillDate);
            	 return view;
            	 }
          }

	   /**
	    * One license entry parsed from the server reply, holding both the raw package id and a
	    * display name.
	    */
	   private class RowData
       {
	        String AppName;
	        String DeviceId;
	        String eMail;
	        String Status;
            String RequestedDate;
            String LastRequestedDate;
            String ValidtillDate;
            /**
             * PackageName keeps the raw app id for server posts, while AppName holds the display
             * form.
             */
            String PackageName;
           RowData(String AppId, 
	               String DeviceId,
	               String eMail,
	               String Status,
	               String RequestedDate,
	               String LastRequestedDate,
	               String ValidtillDate)
           {
	          this.DeviceId = DeviceId;
	          this.eMail = eMail;
	          this.Status = Status;
	          this.RequestedDate = RequestedDate;
	          this.LastRequestedDate = LastRequestedDate;
	          this.ValidtillDate = ValidtillDate;
	          PackageName = AppId;
        	  // Known package ids, compared without case, map to short display names. Any other id
        	  // is shown unchanged.
        	  if(AppId.equalsIgnoreCase("com.eIslamExplorer"))
        		  AppId = "eIslamExplorer";
              else
                  if(AppId.equalsIgnoreCase("com.eIslamExplorer.eHadithExplorer"))
                     AppId = "eHadithExplorer";
                  else
                     if(AppId.equalsIgnoreCase("com.eIslamExplorer.equranexplorer"))
	            	AppId = "eQuranExplorer";
                     else
                        if(AppId.equalsIgnoreCase("com.SahihBukhari"))
                        	AppId = "SahihBukhari";
                      	else
                            if(AppId.equalsIgnoreCase("com.SahihMuslim"))
                              	AppId = "SahihMuslim";
	          AppName = AppId;
        }
    }
}
