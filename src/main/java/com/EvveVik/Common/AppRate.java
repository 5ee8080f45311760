/*
 * Shows a rate dialog on the host activity. The positive button opens the store page for the
 * running app's own package; the negative button just closes the dialog.
 */
package com.EvveVik.Common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** Asks the user to rate the app and opens its store page. */
public class AppRate
{
	private final Activity hostActivity;

	public AppRate(Activity hostActivity)
	{
		this.hostActivity = hostActivity;
	}

	public void showDefaultDialog()
	{
		new AlertDialog.Builder(hostActivity)
			.setTitle("Rate application")
			.setMessage("If you enjoy using this application, please take a moment to rate it.")
			.setPositiveButton("Rate it now", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// The package name is read at click time, so each build of the app opens its
					// own store page.
					hostActivity.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + hostActivity.getPackageName())));
				}
			})
			.setNegativeButton("No, thanks", null)
			.show();
	}
}
