/*
 * Robolectric tests of WebLicenseManagerActivity with every HTTP request routed through a local
 * LicenceServer that refuses all data. They check the placeholder rows shown after a refused list
 * and the error shown after a refused approval. They also check how the find and find-next entries
 * of the heading menu move HighlightIndex. setUp and tearDown set and clear the proxy properties
 * around each test.
 */
package com.brabeRio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mibeTor.AppState;
import com.mibeTor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.LicenceServer;

/** The administrator's licence screen against the licence server's stand-in, which refuses all. */
@RunWith(RobolectricTestRunner.class)
public class LicenceManagerTest
{
	LicenceServer server;
	WebLicenseManagerActivity manager;
	ListView list;

	@Before
	public void setUp() throws Exception
	{
		AppState.reset();
		MainSettingsActivity.Init(RuntimeEnvironment.getApplication());
		server = new LicenceServer(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.start());
		manager = Robolectric.buildActivity(WebLicenseManagerActivity.class).setup().get();
		list = manager.findViewById(R.id.AyahWordsListView);
		settle();
	}

	@After
	public void tearDown()
	{
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Waits for the screen's requests to the server to end. */
	void settle() throws Exception
	{
		// Runs at least 10 rounds so a request has time to open the progress dialog, then goes on
		// until the dialog closes, giving up after 300 rounds of 20 ms.
		for (int i = 0; i < 300 && (i < 10 || manager.mProgressDialog.isShowing()); i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(manager.mProgressDialog.isShowing());
	}

	String row(int position)
	{
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.Language)).getText().toString();
	}

	void filter(int entry)
	{
		manager.findViewById(R.id.HeadingTextView).performClick();
		// As used here, entries 0 to 2 reload the list with a filter, 3 asks for text to find and
		// 4 finds the next match.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(entry);
	}

	@Test
	public void refusedListShowsPlaceholdersAndApprovalShowsTheError() throws Exception
	{
		// A refused list still shows three placeholder rows, numbered from 1.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("1:Item 1", row(0));
		for (int entry = 0; entry < 3; entry++)
		{
			filter(entry);
			settle();
			assertEquals(3, list.getAdapter().getCount());
		}
		assertEquals("Rejected", manager.LastTypeRetrieved);

		list.performItemClick(null, 1, 1);
		// Entry 1 of row 1's menu sends a request the server refuses.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Dialog error = null;
		for (int i = 0; i < 300 && error == null; i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			// Every shown dialog is searched, since the latest one may be a different dialog from
			// the error.
			for (Dialog shown : ShadowDialog.getShownDialogs())
				if (shown instanceof AlertDialog && shown.isShowing() && shadowOf((AlertDialog) shown).getMessage() != null
						&& "Error = Invalid Data".equals(shadowOf((AlertDialog) shown).getMessage().toString()))
					error = shown;
		}
		assertNotNull(error);
		settle();
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void findHighlightsFromTheRowOnAndSaysWhenNothingIsLeft() throws Exception
	{
		filter(3);
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(prompt).getView()).setText("Item");
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A find starts at row 0, so "Item" matches there first; each find next moves one row on,
		// and going past the last of the three rows gives -1 and a toast.
		assertEquals(0, manager.HighlightIndex);
		filter(4);
		assertEquals(1, manager.HighlightIndex);
		filter(4);
		filter(4);
		assertEquals(-1, manager.HighlightIndex);
		assertEquals("Not found", ShadowToast.getTextOfLatestToast());

		filter(3);
		prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(prompt).getView()).setText("Item 3");
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// "Item 3" first matches row 2.
		assertEquals(2, manager.HighlightIndex);

		filter(3);
		prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(prompt).getView()).setText("nobody@mail.example");
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, manager.HighlightIndex);
		assertEquals("Not found", ShadowToast.getTextOfLatestToast());
	}
}
