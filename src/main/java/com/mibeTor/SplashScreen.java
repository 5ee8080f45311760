/*
 * Shows a full-screen splash that checks the stored storage media, then waits about three seconds
 * before opening either the registration screen or the main screen. GUI_init builds the views. If
 * the storage location fails validation, it also opens a dialog that cannot be cancelled, to pick
 * another location or quit. Thread_init1 reads the registration setting and then sets
 * _initialization_complete, which Thread_init2 polls before starting its countdown. Taps, the back
 * key and the register button change volatile flags that end the countdown, and the finally block
 * of Thread_init2 uses them to pick the next activity.
 */
package com.mibeTor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.EvveVik.BugsAndInsights;
import com.EvveVik.Common.CommonFunctions;
import com.EvveVik.Common.StorageManager;
import com.brabeRio.BasicActivity;
import com.brabeRio.Common;
import com.brabeRio.MainActivity;
import com.brabeRio.MainSettingsActivity;
import com.brabeRio.RegisterSoftware;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SplashScreen extends BasicActivity 
{
	/**
	 * Message codes handled by the switch in MessageHandler; each value is distinct so the cases
	 * never overlap, and UpdateProgressbar carries the progress value in arg1.
	 */
	protected static final int HandlerMsg_HideLicenseProgressbar = 10001;
	protected static final int HandlerMsg_Hide_Progressbar = 10000;
	protected static final int HandlerMsg_Hide_RegistrationGUI = 10005;
	protected static final int HandlerMsg_ShowLicenseProgressbar = 10002;
	protected static final int HandlerMsg_UpdateProgressbar = 10003;

	TableLayout TopLayout;
	LinearLayout ProgressLayout = null;
	LinearLayout LicenseProgressBarLayout = null;
	ProgressBar progressBar = null;
	Button RegisterBtn;
	TextView RegisterTextV;
	/**
	 * Set by Thread_init1 from the stored RegistrationDone setting; MessageHandler hides the
	 * register views only when it is true.
	 */
	boolean RegistrationDone = false;
	String	device_id = "";
	// The storage media dialog; the splash countdown waits while it is open.
	AlertDialog StorageDialog = null;

	    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
	}
    
    @Override
    protected void GUI_init()
    {
		BugsAndInsights.InitAndStartSession(this, "YOUR_BUGSANDINSIGHTS_APP_ID");

		Log.i("Speadcheck", "2");  
		// The listener passes the context it receives straight to Common.ClearSettingsOnError.
		BugsAndInsights.onErrorListener = new BugsAndInsights.OnErrorListener() 
		{
			public void onError(Context con)
			{
				Common.ClearSettingsOnError(con);
			}
		};
		Log.i("Speadcheck", "3");  
		// Hide Header bar 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Hide Notification bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// setContentView must follow requestWindowFeature, because Android rejects window features
		// once content has been set.
		setContentView(R.layout.splash_screen);
		setTitle("eIslamExplorer");
		Log.i("Speadcheck", "4");  

        // Init runs before the storage check and before any MainSettingsActivity.get call in this
        // class.
        MainSettingsActivity.Init(this);
        
		Log.i("Speadcheck", "5");  
		
		// Validate current storage media. If it is no longer available,
        // ask the user to choose another one or close the application
        if (!Common.ValidateStorageLocation(this))
        {
        	TextView txtV = new TextView(this);
        	txtV.setPadding(10, 10, 10, 10);
        	
        	// An empty directory list takes this branch, which offers only the close button;
        	// otherwise the dialog also gets an OK button that confirms the checked entry.
        	if (StorageManager.getStorageDirectories().length <= 0)
			{
				txtV.setText("External or internal SD card not available.");
    			StorageDialog = new AlertDialog.Builder(this)
					.setTitle("Storage media error\n" + "External or internal SD card not available.")
					.setIcon(getResources().getDrawable(R.drawable.app_logo))
					.setSingleChoiceItems(	StorageManager.getStorageDirectories(), 0, 
							new DialogInterface.OnClickListener() 
    					{
    				        public void onClick(DialogInterface dialog, int whichButton) 
    				        {
    				        	// Each tap on a list entry stores that directory at once, so the
    				        	// setting follows the last tap even before any button is pressed.
    				        	MainSettingsActivity.get("CurrentStorageSdCard").SetValue
    				        		(StorageManager.getStorageDirectories()[whichButton].toString());
    				        }
    					})
    				.setView(txtV)
       		        .setNegativeButton("Close application", new DialogInterface.OnClickListener() 
    				        {
   		        		    public void onClick(DialogInterface dialog, int whichButton) 
   		        		    {
   		        		        finish();
   		        		        // finish alone would leave the process running; System.exit(0)
   		        		        // ends it, so the splash countdown cannot go on to open another
   		        		        // screen.
   		        		        System.exit(0);
   		        		    }
    				        })
       		         .setCancelable(false)
    				.show();
			}
        	else
        	{
				txtV.setText("Last selected storage media no more available.\nPlase select another");
				
    			StorageDialog = new AlertDialog.Builder(this)
				.setTitle("Storage media error\n" + "Last selected storage media no more available.\nPlase select another")
				.setIcon(getResources().getDrawable(R.drawable.app_logo))
				.setSingleChoiceItems(	StorageManager.getStorageDirectories(), 0, 
						new DialogInterface.OnClickListener() 
					{
				        public void onClick(DialogInterface dialog, int whichButton) 
				        {
				        	MainSettingsActivity.get("CurrentStorageSdCard").SetValue
				        		(StorageManager.getStorageDirectories()[whichButton].toString());
				        }
					})
				.setView(txtV)
				 .setPositiveButton("OK", new DialogInterface.OnClickListener() 
			         {
			            public void onClick(DialogInterface dialog, int whichButton) 
			            {
			            	// Store the checked storage media, or close if nothing is checked
			            	int selectedIdx = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
			            	// getCheckedItemPosition returns -1 when nothing is checked, which
			            	// leads to closing the application; because setSingleChoiceItems
			            	// checks index 0 at the start, the first entry counts as chosen if the
			            	// user taps nothing.
			            	if (selectedIdx > -1)
			            		MainSettingsActivity.get("CurrentStorageSdCard").SetValue(StorageManager.getStorageDirectories()[selectedIdx].toString());
			            	else
			            	{
		        		        finish();
		        		        System.exit(0);
			            	}
			            }
			         })
			 
       		        .setNegativeButton("Close application", new DialogInterface.OnClickListener() 
    				        {
   		        		    public void onClick(DialogInterface dialog, int whichButton) 
   		        		    {
   		        		        finish();
   		        		        System.exit(0);
   		        		    }
    				        })
       		         .setCancelable(false)
    				.show();

			}
        }
        
		// Both progress areas start hidden and become visible only through the UpdateProgressbar
		// and ShowLicenseProgressbar messages.
		ProgressLayout 		= (LinearLayout)findViewById(R.id.ProgressLayout);
		ProgressLayout.setVisibility(LinearLayout.GONE);
		progressBar 		= (ProgressBar)findViewById(R.id.progressBar);
		progressBar.setProgress (0);
		LicenseProgressBarLayout 	= (LinearLayout)findViewById(R.id.LicenseProgressBarlayout);
		LicenseProgressBarLayout.setVisibility(LinearLayout.GONE);
		Log.i("Speadcheck", "7");  
		
		Log.i("Speadcheck", "9");

		TopLayout = (TableLayout)findViewById(R.id.TopLayout);
		View root  = TopLayout.getRootView();
		// The light grey background is applied only when a root view is found.
		if(root != null)
		{
			root.setBackgroundColor(Color.LTGRAY);
		}
		// Taps on the layout and on the banner, version and register texts all use
		// onScreenClicked, which ends the countdown early.
		TopLayout.setOnClickListener(onScreenClicked);
		Log.i("Speadcheck", "11");

		TextView BannerTextV = (TextView)findViewById(R.id.BannerTextV);
		BannerTextV.setTextColor(Color.BLACK);
		BannerTextV.setOnClickListener(onScreenClicked);
		BannerTextV.setVisibility(TextView.GONE);
		Log.i("Speadcheck", "12");
		
		TextView VersionTextV = (TextView)findViewById(R.id.VersionTextV);
		VersionTextV.setTextColor(Color.BLACK);
		VersionTextV.setOnClickListener(onScreenClicked);
		// Lite builds append " Lite" to the version string; others show it unchanged.
		if (Common.IsLite(this))
			VersionTextV.setText(this.getString(R.string.version) + " Lite");
		else
			VersionTextV.setText(R.string.version);
		VersionTextV.setVisibility(TextView.GONE);
		Log.i("Speadcheck", "13");
		
		TextView VisitOfficialSiteTextV = (TextView)findViewById(R.id.VisitOfficialSiteTextV);
		VisitOfficialSiteTextV.setTextColor(0xFF0000EE);
		VisitOfficialSiteTextV.setOnClickListener(new View.OnClickListener() 
		{
		    public void onClick(View v) 
		    {
				Intent browserIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( "http://www.official-site.example" ) );
				startActivity( browserIntent );
	        	// Resetting waited restarts the full countdown, so after the site is opened the
	        	// splash again waits its whole time.
	        	waited = 0;
		    }
		});
		Log.i("Speadcheck", "14");
		
		RegisterTextV = (TextView)findViewById(R.id.RegisterTextV);
		RegisterTextV.setTextColor(Color.RED);
		RegisterTextV.setText(Html.fromHtml("<B>Application not Registered</B>"));
		RegisterTextV.setOnClickListener(onScreenClicked);
		Log.i("Speadcheck", "15");
		
		RegisterBtn = (Button)findViewById(R.id.RegisterBtn);
		RegisterBtn.setOnClickListener(new View.OnClickListener() 
		{
		    public void onClick(View v) 
		    {
		    	// Setting both flags ends the wait loop at once; the finally block in Thread_init2
		    	// then sees _RegistrationStarted and opens RegisterSoftware.
		    	_RegistrationStarted = true;
		    	_active = false;
		    }
		});
    }

	/**
	 * These flags are written by click and key handlers or by Thread_init1 and polled in
	 * Thread_init2, so they are volatile to make each write visible to the polling loop.
	 */
	private volatile boolean _initialization_complete = false;
	private volatile boolean _active = true;
	private volatile boolean _RegistrationStarted = false;
	private volatile boolean _ExitApplication = false;
    /**
     * At 10 ms per counted step, 3000 ms means 300 counted iterations before the countdown alone
     * ends the splash.
     */
    protected int _splashTime = 3000; // time to display the splash screen in ms
    protected volatile int waited  = 0;
    
    // Create touch event listener to check screen tap and exit the splash screen 
    private View.OnClickListener onScreenClicked = new View.OnClickListener() 
    {
		
    	public void onClick(View v)
		{
    		_active = false;
		}
	};
	
	@Override
	protected void Thread_init1()
	{
		RegistrationDone = false;
		
		device_id = CommonFunctions.getDeviceID(this);
		
		Log.i("Speadcheck", "0"); 
		
		// When the setting is true, the register text and button are hidden through the matching
		// case in MessageHandler.
		if (MainSettingsActivity.get("RegistrationDone").getBoolValue())
		{
			RegistrationDone = true;
			PostHandlerMessage(HandlerMsg_Hide_RegistrationGUI);
		}            		
		
		// Set last, after the registration check, so Thread_init2 starts counting only once that
		// work is done.
		_initialization_complete = true;
	}
	
	@Override
	protected void Thread_init2()
	{
		try 
		{
			// Polls in 100 ms steps until Thread_init1 has finished.
			while (!_initialization_complete)
			{
				Thread.sleep(100);
			}
			waited = 0;
			// The loop ends at the first of these: a tap or the back key clears _active, the
			// register button sets _RegistrationStarted, or waited reaches _splashTime.
			while (_active && !_RegistrationStarted && (waited < _splashTime)) 
			{
				Thread.sleep(10);
				// Time counts only while _active, so a tap ends the wait without adding to waited,
				// and not while the storage media dialog is open.
				if (_active && (StorageDialog == null || !StorageDialog.isShowing())) 
				{
					waited += 10;
				}
			}
		} 
		catch (InterruptedException e) 
		{
			// do nothing
		} 
		finally 
		{
			// The branches are checked in order, so exiting comes before registration and
			// registration before the main screen; the block also runs when a sleep is
			// interrupted.
			if (_ExitApplication)
			{
		        finish();
		        System.exit(0);
			}
			else if (_RegistrationStarted)
			{
				Intent intent = new Intent(SplashScreen.this, 
						RegisterSoftware.class);
				startActivity(intent);
				finish();
			}
			else
			{
			// Launch main activity
				Intent intent = new Intent(SplashScreen.this, 
					MainActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean processed = false;
    	
    	// Only the first event of a back press ends the splash and is consumed; repeats from a
    	// held key and all other keys go to the superclass.
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
    	{
    		_active = false;
    		processed = true;
    	}
    	else
    		return super.onKeyDown(keyCode, event);
    	return processed;
    }

	@Override
	protected void MessageHandler(Message msg)
	{

		// Codes not listed here are ignored.
		switch (msg.what)
		{
			case HandlerMsg_Hide_Progressbar:
				ProgressLayout.setVisibility(LinearLayout.GONE);
				break;
			case HandlerMsg_Hide_RegistrationGUI:
				if (RegistrationDone)
				{
					RegisterTextV.setVisibility(TextView.INVISIBLE);
					RegisterBtn.setVisibility(TextView.INVISIBLE);
				}
				break;
			case HandlerMsg_HideLicenseProgressbar:
					LicenseProgressBarLayout.setVisibility(LinearLayout.GONE);
					break;
			case HandlerMsg_ShowLicenseProgressbar:
					LicenseProgressBarLayout.setVisibility(LinearLayout.VISIBLE);
					break;
			case HandlerMsg_UpdateProgressbar:
				// Shows the progress area and sets the bar to arg1.
				if (ProgressLayout != null)
				{
					ProgressLayout.setVisibility(LinearLayout.VISIBLE);
					progressBar.setProgress(msg.arg1);
				}
				break;
		}
	}
	
	/**
	 * Returns true only when the current time is before the start of the LicenseValidDate setting,
	 * parsed as yyyy-MM-dd in the default time zone. A stored date equal to today already counts
	 * as expired, because its start has passed. A value that fails to parse is printed and yields
	 * false.
	 */
	boolean IsWebLicenseValid()
	{
		boolean valid = false;
		
		try 
		{
			Calendar c = Calendar.getInstance();
			SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			Date dateObj = curFormater.parse(MainSettingsActivity.get("LicenseValidDate").getStringValue());
			if (c.getTimeInMillis() < dateObj.getTime())
				valid = true;
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		}
		
		return valid;
	}
}
