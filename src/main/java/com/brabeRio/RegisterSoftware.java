/*
 * Shows the device ID and an e-mail box. Submit disables itself and calls Register, which posts
 * the package name, device ID and e-mail on a worker thread. The reply is handed to ShowAnswer on
 * the UI thread. ShowAnswer records the licence date and RegistrationDone only for an approval,
 * then shows a dialog whose OK opens MainActivity and finishes this screen.
 */
package com.brabeRio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.EvveVik.Common.CommonFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the licence server to register this device. Only an answer "Approved:yyyy-MM-dd" registers
 * the app, valid until that date; any other answer is shown and the app stays unregistered. Either
 * way the user goes on to the main menu.
 */
public class RegisterSoftware extends Activity
{
	static final String RegisterUrl = "http://licenses.example/Android/WebLicenses/RegisterLicense.php";
	static final String Approved = "Approved:";

	/**
	 * Read once in onCreate and reused by the worker thread for the request.
	 */
	String device_id;
	TextView StatusTextV;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration);
		setTitle("Register eIslamExplorer");
		MainSettingsActivity.Init(this);

		device_id = CommonFunctions.getDeviceID(this);
		((TextView) findViewById(R.id.tvInfo)).setText("Device ID : " + device_id);
		StatusTextV = (TextView) findViewById(R.id.tvStatus);
		final EditText eMail = (EditText) findViewById(R.id.editeMail);
		final Button submit = (Button) findViewById(R.id.BtnSubmit);
		submit.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Disabled before the request and never re-enabled in this class, so a visit sends
				// at most one request.
				submit.setEnabled(false);
				StatusTextV.setText("Contacting the licence server...");
				Register(eMail.getText().toString().trim());
			}
		});
	}

	void Register(final String eMail)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("App", getPackageName()));
				nameValuePairs.add(new BasicNameValuePair("DeviceId", device_id));
				nameValuePairs.add(new BasicNameValuePair("eMail", eMail));
				// The network call runs on the worker thread, away from the UI thread. Its reply
				// is passed on unaltered.
				final String Response = CommonFunctions.postData(RegisterSoftware.this, RegisterUrl, nameValuePairs);
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						ShowAnswer(Response);
					}
				});
			}
		}).start();
	}

	void ShowAnswer(String Response)
	{
		String Message;
		// The prefix match is case-sensitive and must sit at the very start of the reply.
		// Everything after it, trimmed, is stored as the licence date.
		if (Response.startsWith(Approved))
		{
			MainSettingsActivity.get("LicenseValidDate").SetValue(Response.substring(Approved.length()).trim());
			MainSettingsActivity.get("RegistrationDone").SetValue("true");
			Message = "Registration done.";
		}
		else
			Message = "Registration failed: " + Response + "\nThe application is not registered.";
		StatusTextV.setText(Message);
		// The dialog cannot be cancelled, so OK is the only way on, and OK always leads to the
		// main menu, replacing this screen.
		new AlertDialog.Builder(this)
			.setTitle("Registration")
			.setMessage(Message)
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					startActivity(new Intent(RegisterSoftware.this, MainActivity.class));
					finish();
				}
			})
			.show();
	}
}
