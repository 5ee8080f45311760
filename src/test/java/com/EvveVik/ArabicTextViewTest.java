/*
 * Robolectric tests of ArabicTextView and Arabizer run with native graphics, so real pixels are
 * drawn and counted. They check line breaking and re-measuring through hmLineInfo, mark and tag
 * handling in setText, and the letter forms Arabizer picks from neighbours. They also check the
 * drawn colours, the centring and how justification spreads its slack.
 */
package com.EvveVik;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.LinearLayout;

import com.mibeTor.AppState;
import com.mibeTor.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArabicTextViewTest
{
	Activity activity;
	Arabizer arabizer;

	@Before
	public void setUp() throws Exception
	{
		AppState.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		arabizer = Arabizer.getArabizerInstance(activity, "");
	}

	/** A short ayah with its marks: one line, joined right to left, marks in the ehrab colour. */
	@Test
	public void drawsShortAyahOnOneLine() throws Exception
	{
		ArabicTextView view = new ArabicTextView(activity, 4, 100, 0, 0xFFFFFFFF, false);
		// The colour is set without an alpha byte, yet the pixel count below looks for the opaque
		// value 0xFFFF0000.
		view.EhrabColor = 0xFF0000;
		view.setText("بِسْمِ اللَّهِ الرَّحْمَٰنِ الرَّحِيمِ", false);
		LinearLayout layout = new LinearLayout(activity);
		layout.addView(view);
		activity.setContentView(layout);
		// A height spec of 0 is UNSPECIFIED mode, so only the exact 460 pixel width constrains the
		// layout.
		view.measure(android.view.View.MeasureSpec.makeMeasureSpec(460, android.view.View.MeasureSpec.EXACTLY), 0);
		assertEquals(1, view.hmLineInfo.size());
		Bitmap bitmap = Bitmap.createBitmap(view.Width, view.Height, Bitmap.Config.ARGB_8888);
		view.DrawArabicText(new Canvas(bitmap), bitmap, 0);
		int red = 0, black = 0, leftmostInk = view.Width, rightmostInk = 0;
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int y = 0; y < bitmap.getHeight(); y++)
			{
				int p = bitmap.getPixel(x, y);
				if (p == 0xFFFF0000) red++;
				if (p == 0xFF000000) { black++; leftmostInk = Math.min(leftmostInk, x); rightmostInk = Math.max(rightmostInk, x); }
			}
		assertTrue("marks in the ehrab colour", red > 20);
		assertTrue("letters in the text colour", black > 200);
		// Compares the blank margin on the right with the one on the left; with a width of 460 and
		// ink from column 100 to 350, the margins are 110 and 100, a difference of 10, which
		// passes.
		assertTrue("centred", Math.abs((view.Width - rightmostInk) - leftmostInk) < 30);
		Screens.save(activity, "arabic-text");
	}

	@Test
	public void longTextBreaksIntoJustifiedLinesAndNewlineStartsALine()
	{
		ArabicTextView view = new ArabicTextView(activity, 0, 100, 0, 0xFFFFFFFF, false);
		view.setText("قل هو الله أحد الله الصمد لم يلد ولم يولد ولم يكن له كفوا أحد\nقل أعوذ برب الفلق", false);
		// At 200 pixels wide the first paragraph must wrap, and the newline forces the second
		// paragraph onto its own final line.
		view.setWidth(200);
		view.Prepare();
		int lines = view.hmLineInfo.size();
		assertTrue(lines >= 3);
		for (int key = 1; key <= lines; key++)
			assertNotNull("lines keyed 1..n", view.hmLineInfo.get(key));
		ArabicTextView.LineInfo last = view.hmLineInfo.get(lines);
		assertEquals("قل أعوذ برب الفلق", view.mText.substring(last.Start, last.End).trim());
		// The first line must stay at or under 180, leaving at least 20 of the 200 pixels unused.
		assertTrue(view.hmLineInfo.get(1).TextWidth <= 180);
	}

	@Test
	public void joiningChoosesTheFormByNeighbours()
	{
		assertEquals("\uFE91\uFEE4\uFEB2", arabizer.Arabize("بمس", false, false));
		assertEquals("\uFE8D\uFE91\uFEEE", arabizer.Arabize("ابو", false, false));
		assertEquals("\uFE91\uFE8E\uFE8F", arabizer.Arabize("باب", false, false));
		assertEquals("\uFEDF\uFEE0\uFEEA", arabizer.Arabize("لله", false, false));
		// Each lam followed by alef comes back as a single character, so each such pair shortens
		// from two letters to one in the output.
		assertEquals("\uFEFB \uFEDF\uFEFC", arabizer.Arabize("لا للا", false, false));
		// The first letter maps to the same character as the first letter of "بمس", so the mark in
		// between does not stop it joining forward, and the mark itself is kept in place.
		assertEquals("\uFE91\u064E\uFEAA", arabizer.Arabize("بَد", false, false));
		assertEquals("\uFB58\uFB91\uFB93", arabizer.Arabize("پکگ", false, false));
		Arabizer.SingleCharInfo space = arabizer.GetPrevCharInfo("ب", 0);
		assertFalse(space.CanJoinToNext || space.CanJoinToPrev);
		// Looking back from index 2 skips the mark at index 1 and reaches the letter at index 0.
		assertEquals('ب', arabizer.GetPrevCharInfo("بَد", 2).character);
		assertEquals(' ', arabizer.GetNextCharInfo("بَ", 0).character);
		assertTrue(arabizer.GetCharInfo('\u064E').IsEhrab && arabizer.GetCharInfo('\u064E').IsStandAlone);
		assertTrue(arabizer.IsLowerEhrab('\u0650') && !arabizer.IsLowerEhrab('\u064E'));
		assertTrue(arabizer.IsNonMeaningEhrab('\u06D7') && !arabizer.GetCharInfo('\u06D7').IsEhrab);
	}

	@Test
	public void markAfterSpaceMovesToTheLetterBeforeItAndTagsAreDropped()
	{
		ArabicTextView view = new ArabicTextView(activity, 0, 100, 0, 0xFFFFFFFF, false);
		view.setText("ب \u064Eد", false);
		// The mark that followed the space is moved in front of it, onto the letter before.
		assertEquals("ب\u064E د", view.mText);
		view.setText("ب <font>د</font> <f", true);
		// Complete tags are removed, and so is the unfinished "<f" at the end, leaving the space
		// before it.
		assertEquals("ب د ", view.mText);
	}

	@Test
	public void measuringAgainKeepsOnlyTheNewLines()
	{
		ArabicTextView view = new ArabicTextView(activity, 0, 100, 0, 0xFFFFFFFF, false);
		view.setText("قل هو الله أحد الله الصمد لم يلد ولم يولد", false);
		view.measure(android.view.View.MeasureSpec.makeMeasureSpec(150, android.view.View.MeasureSpec.EXACTLY), 0);
		assertTrue(view.hmLineInfo.size() > 1);
		view.measure(android.view.View.MeasureSpec.makeMeasureSpec(460, android.view.View.MeasureSpec.EXACTLY), 0);
		// Exactly one line after the wider measure shows that the lines from the first measure
		// were discarded, not kept beside the new ones.
		assertEquals(1, view.hmLineInfo.size());

		ArabicTextView zoomed = new ArabicTextView(activity, 0, 150, 0, 0xFFFFFFFF, false);
		zoomed.setText("قل هو الله أحد", false);
		zoomed.setWidth(300);
		// Both calls pass unspecified specs, so the width given to setWidth must survive a second
		// measure.
		zoomed.measure(0, 0);
		zoomed.measure(0, 0);
		assertEquals("a set width stays that width", 300, zoomed.getMeasuredWidth());
	}

	/** The first line is justified with tatweels; no join takes the whole slack. */
	@Test
	public void justifiedLineSharesTheSlackAmongItsJoins()
	{
		ArabicTextView view = new ArabicTextView(activity, 0, 100, 0, 0xFFFFFFFF, false);
		view.setText("بب ووو بب ووو بب ووو بب ووو بب ووو بب ووو بب ووو", false);
		view.setWidth(300);
		view.measure(0, 0);
		Bitmap bitmap = Bitmap.createBitmap(view.Width, view.Height, Bitmap.Config.ARGB_8888);
		view.DrawArabicText(new Canvas(bitmap), bitmap, 0);
		java.util.List<Integer> words = new java.util.ArrayList<Integer>();
		int run = 0;
		for (int x = 0; x < bitmap.getWidth(); x++)
		{
			boolean ink = false;
			// A column counts as ink if any pixel within the first line's height is not opaque
			// white.
			for (int y = 0; y < view.hmLineInfo.get(1).Height; y++)
				ink |= bitmap.getPixel(x, y) != 0xFFFFFFFF;
			// A run is recorded only when a blank column ends it, so ink reaching the right edge
			// would never be added.
			if (ink)
				run++;
			else if (run > 0)
			{
				words.add(run);
				run = 0;
			}
		}
		assertEquals(9, words.size());
		// The widest and narrowest runs must differ by less than 10 pixels; widths of 31, 35 and
		// 38, for example, spread 7 and pass.
		assertTrue(words.toString(), java.util.Collections.max(words) - java.util.Collections.min(words) < 10);
	}
}
