/*
 * Static helpers for the device id, an HTTP form POST and a connectivity check; none of them keeps
 * state between calls.
 */
package com.EvveVik.Common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class CommonFunctions
{
	/** The device's Android id, or "" when the device has none. */
	public static String getDeviceID(Context context)
	{
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * Posts the pairs as an HTML form to Url and returns the answer's body, trimmed. Any failure
	 * gives "Exception".
	 */
	public static String postData(Context context, String Url, List<NameValuePair> nameValuePairs)
	{
		try
		{
			// Builds a URL-encoded body: pairs are joined by '&', names and values are encoded as
			// UTF-8, and null values are sent empty. So a="x y", b=null becomes a=x+y&b=.
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : nameValuePairs)
			{
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(Url).openConnection();
			// Waits up to 15 s to connect and 30 s for each read; a timeout throws and ends as
			// "Exception".
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// For an HTTP error status getInputStream throws, so such replies also return
			// "Exception" instead of their body.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// All bytes are collected before decoding, so a UTF-8 character split across two reads
			// stays whole.
			for (int n; (n = in.read(buffer)) > 0; )
				body.write(buffer, 0, n);
			in.close();
			connection.disconnect();
			return body.toString("UTF-8").trim();
		}
		catch (Exception e)
		{
			return "Exception";
		}
	}

	public static boolean IsInternetConnectionActive(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service, or no active network, counts as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
