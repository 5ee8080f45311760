/*
 * Turns Arabic text into joined presentation forms and builds measured, drawn bitmaps of each form
 * for each glyph size. Arabize walks the text once and gets a cached SingleCharInfo per character
 * from GetCharInfo. It checks the nearest letters on either side, with marks skipped, and picks
 * the isolated, initial, medial, final or lam-alif code. Each SingleCharInfo holds one MapInfo per
 * form, and GetMap gives the sMapInfo for the current GlyphSize. An sMapInfo measures when it is
 * made and draws its bitmap only when MakeMap runs; the two Draw methods then copy it onto a
 * right-to-left canvas.
 */
package com.EvveVik;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.brabeRio.QuranExplorerActivity;

import java.util.HashMap;

/**
 * Arabic joining and glyphs for ArabicTextView. Each character has a map per form (isolated,
 * initial, medial, final and the lam-alif ligature forms); a map is the glyph of that form, the
 * Unicode presentation form where one exists, measured and drawn from the font asset trado.ttf at
 * the size that ArabicFontID names (QuranExplorerActivity.ArabicFontNames: "meQuran25" is 25 px).
 */
public class Arabizer
{
	/** Starts an ayah-number block: the next character is the ayah number as a char code. */
	public static final char AYAH_NO_INFOSTART = '\uE010';
	/** In an ayah-number block: a ruku sign, the next character is the ruku number. */
	public static final char AYAH_NO_RUKUH = '\uE011';
	/** Ends an ayah-number block; drawn as the end-of-ayah sign holding the number. */
	public static final char AYAH_NO_CHAR = '\u06DD';

	/** Base letters of Presentation Forms-B (from U+FE80), and how many forms each has there. */
	static final String FORMS_B_LETTERS = "\u0621\u0622\u0623\u0624\u0625\u0626\u0627\u0628\u0629\u062A\u062B\u062C\u062D\u062E\u062F\u0630\u0631\u0632\u0633\u0634\u0635\u0636\u0637\u0638\u0639\u063A\u0641\u0642\u0643\u0644\u0645\u0646\u0647\u0648\u0649\u064A";
	/**
	 * Summing the counts before a letter's index gives its first code. For U+0628 at index 7, the
	 * counts 1+2+2+2+2+4+2 add to 15, so its forms start at U+FE8F; its own count of 4 gives
	 * U+FE8F to U+FE92.
	 */
	static final String FORMS_B_COUNTS = "122224242444442222444444444444444224";
	/** Letters of Presentation Forms-A with their first form (isolated, final, initial, medial). */
	static final String FORMS_A_LETTERS = "\u067E\u0679\u0686\u0688\u0691\u0698\u06A9\u06AF\u06BA\u06BE\u06C1\u06D2\u06CC\u0671";
	/**
	 * Matches FORMS_A_LETTERS by index; PresentationForms takes four codes from here for
	 * dual-joining letters and two for the rest.
	 */
	static final char[] FORMS_A_FIRST = {'\uFB56', '\uFB66', '\uFB7A', '\uFB88', '\uFB8C', '\uFB8A', '\uFB8E', '\uFB92', '\uFB9E', '\uFBAA', '\uFBA6', '\uFBAE', '\uFBFC', '\uFB50'};
	/** Letters that join only to the letter before them. */
	static final String RIGHT_JOINING = "\u0622\u0623\u0624\u0625\u0627\u0629\u062F\u0630\u0631\u0632\u0648\u0671\u0688\u0691\u0698\u06D2\u06C3\u06C0\u06D3";
	/** Letters that join on both sides; tatweel joins both sides too. */
	static final String DUAL_JOINING = "\u0626\u0628\u062A\u062B\u062C\u062D\u062E\u0633\u0634\u0635\u0636\u0637\u0638\u0639\u063A\u0640\u0641\u0642\u0643\u0644\u0645\u0646\u0647\u0649\u064A\u066E\u066F\u067E\u0679\u0686\u06A1\u06A9\u06AF\u06BA\u06BE\u06C1\u06CC";
	/**
	 * The index here picks the ligature in LAM_ALIF. U+0671 has 0 there, so its maps keep its own
	 * code and Arabize leaves the lam before it as a separate letter.
	 */
	static final String ALIFS = "\u0627\u0623\u0625\u0622\u0671";
	/** Lam-alif ligatures, isolated, for the alifs above in that order; the final form follows each. */
	static final char[] LAM_ALIF = {'\uFEFB', '\uFEF7', '\uFEF9', '\uFEF5', 0};
	/** Pause and sajda signs: drawn in line as marks that carry no vowel. */
	static final String NON_MEANING_EHRABS = "\u06D6\u06D7\u06D8\u06D9\u06DA\u06DB\u06DC\u06DE\u06E9";
	/**
	 * Unicode marks that sit below their letter, such as kasra and hamza below; each one also
	 * passes IsEhrabChar.
	 */
	static final String LOWER_EHRABS = "\u064D\u0650\u0655\u0656\u065C\u06E3\u06ED";

	/**
	 * Set by callers as an index into QuranExplorerActivity.ArabicFontNames; GlyphSize clamps it,
	 * so with three sizes a value of 5 reads index 2 and -1 reads index 0.
	 */
	public int ArabicFontID;

	/**
	 * Built once with the application context, so the font and the glyph caches live for the whole
	 * process, not for one activity.
	 */
	private static Arabizer instance;
	private final Typeface font;
	/**
	 * One entry for each character ever asked for, filled lazily by GetCharInfo under the instance
	 * lock.
	 */
	private final HashMap<Character, SingleCharInfo> infos = new HashMap<Character, SingleCharInfo>();

	private Arabizer(Context context)
	{
		font = Typeface.createFromAsset(context.getAssets(), "trado.ttf");
	}

	/** The one instance; the glyphs come from the font asset, so storageDirectory is not read. */
	public static synchronized Arabizer getArabizerInstance(Context context, String storageDirectory)
	{
		// Later calls ignore their context and return the first instance.
		if (instance == null)
			instance = new Arabizer(context.getApplicationContext());
		return instance;
	}

	/** The glyph size each ArabicFontID names: "meQuran25" is 25 px. */
	static final int[] GLYPH_SIZES = new int[QuranExplorerActivity.ArabicFontNames.length];
	/**
	 * Every non-digit is stripped from each name, so every name must hold digits; otherwise
	 * parseInt throws and the class fails to initialise.
	 */
	static
	{
		for (int i = 0; i < GLYPH_SIZES.length; i++)
			GLYPH_SIZES[i] = Integer.parseInt(QuranExplorerActivity.ArabicFontNames[i].toString().replaceAll("\\D", ""));
	}

	int GlyphSize()
	{
		return GLYPH_SIZES[Math.max(0, Math.min(ArabicFontID, GLYPH_SIZES.length - 1))];
	}

	/**
	 * Combining marks that sit on a letter. The neighbour lookups skip them, so a mark between two
	 * letters does not break the join. U+06DD and the pause signs of NON_MEANING_EHRABS fall
	 * outside these ranges.
	 */
	public static boolean IsEhrabChar(char c)
	{
		return (c >= '\u0610' && c <= '\u061A') || (c >= '\u064B' && c <= '\u065F') || c == '\u0670'
			|| (c >= '\u06DF' && c <= '\u06E4') || c == '\u06E7' || c == '\u06E8' || (c >= '\u06EA' && c <= '\u06ED');
	}

	public boolean IsNonMeaningEhrab(char c)
	{
		return NON_MEANING_EHRABS.indexOf(c) >= 0;
	}

	public boolean IsLowerEhrab(char c)
	{
		return LOWER_EHRABS.indexOf(c) >= 0;
	}

	/**
	 * Synchronized so that two threads asking for the same new character share one cached entry.
	 */
	public synchronized SingleCharInfo GetCharInfo(char c)
	{
		SingleCharInfo info = infos.get(c);
		if (info == null)
		{
			info = new SingleCharInfo(c);
			infos.put(c, info);
		}
		return info;
	}

	/** The letter before index, marks skipped; before the text's start, a space. */
	public SingleCharInfo GetPrevCharInfo(String text, int index)
	{
		int i = PrevLetter(text, index);
		return GetCharInfo(i < 0 ? ' ' : text.charAt(i));
	}

	/** The letter after index, marks skipped; past the text's end, a space. */
	public SingleCharInfo GetNextCharInfo(String text, int index)
	{
		// Starts one past index and steps over marks: for U+0628, U+064E, U+0628 at index 0 it
		// skips the mark at 1 and returns the letter at 2.
		int i = index + 1;
		while (i < text.length() && IsEhrabChar(text.charAt(i)))
			i++;
		return GetCharInfo(i >= text.length() ? ' ' : text.charAt(i));
	}

	/** The letter before the letter before index, marks skipped. */
	public SingleCharInfo GetPrevOfPrevCharInfo(String text, int index)
	{
		int i = PrevLetter(text, index);
		// A negative first result stops here, so near the start of the text this yields a space
		// rather than an index error.
		i = i < 0 ? -1 : PrevLetter(text, i);
		return GetCharInfo(i < 0 ? ' ' : text.charAt(i));
	}

	private static int PrevLetter(String text, int index)
	{
		// Clamps index to the text length, so an index past the end starts the search from the
		// last character.
		int i = Math.min(index, text.length()) - 1;
		while (i >= 0 && IsEhrabChar(text.charAt(i)))
			i--;
		return i;
	}

	/**
	 * Draws the map's glyph with its left at x pixels from the right edge of a canvas maxWidth
	 * wide (the text runs right to left) and its top at y, as far as yMax.
	 */
	public void DrawMapBmpOnScreen(Canvas canvas, Bitmap bm, Paint paint, SingleCharInfo.MapInfo.sMapInfo map, int x, int y, int yMax, int maxWidth, boolean calculateOnly, int color)
	{
		// Nothing is drawn on measure-only passes, with no canvas, or for a form with no bitmap
		// (MakeMap not run yet, or a glyph of zero width).
		if (calculateOnly || canvas == null || map.bitmap == null)
			return;
		canvas.save();
		// The clip spans the full canvas width and at least the glyph's line box, even past yMax;
		// save and restore keep this clip from affecting later draws.
		canvas.clipRect(0, 0, maxWidth, Math.max(yMax, y + map.Height));
		// The slot's right edge is maxWidth - x and the advance lies to its left. left, which is
		// zero or negative, moves the bitmap further left by the overhanging ink. Example:
		// maxWidth 300, x 20, Width 12 and left -2 give column 266.
		canvas.drawBitmap(map.bitmap, maxWidth - x - map.Width + map.left, y, null);
		canvas.restore();
	}

	/** Draws an end-of-ayah sign holding AyahNo, or a ruku sign with Rukuh above it. */
	public void DrawAyahMapBmpOnScreen(Canvas canvas, Bitmap bm, Paint paint, SingleCharInfo.MapInfo.sMapInfo map, int x, int y, int yMax, int maxWidth, boolean calculateOnly, int AyahNo, int Rukuh)
	{
		DrawMapBmpOnScreen(canvas, bm, paint, map, x, y, yMax, maxWidth, calculateOnly, 0);
		if (calculateOnly || canvas == null)
			return;
		Paint number = new Paint(Paint.ANTI_ALIAS_FLAG);
		number.setColor(map.color);
		number.setTextAlign(Paint.Align.CENTER);
		// The digits scale with the sign: a third of its width for the end-of-ayah sign and a
		// quarter of its height for the ruku sign. A Width of 30 gives 10 px digits.
		number.setTextSize(map.CharCode == AYAH_NO_CHAR ? map.Width / 3f : map.Height / 4f);
		float centreX = maxWidth - x - map.Width / 2f;
		// drawText takes a baseline. The ayah number is centred on the ink's middle row, then
		// lowered a third of its text size so the digits look centred. The ruku number stands with
		// its baseline on the ink's top row, above the sign.
		if (map.CharCode == AYAH_NO_CHAR)
			canvas.drawText("" + AyahNo, centreX, y + (map.Top + map.Bot) / 2f + number.getTextSize() / 3f, number);
		else
			canvas.drawText("" + Rukuh, centreX, y + map.Top, number);
	}

	/**
	 * The text in joined presentation forms, in logical order, which a TextView shows right to
	 * left. Both flags are false at every call and change nothing here.
	 */
	public String Arabize(String text, boolean reverse, boolean keepAsIs)
	{
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < text.length(); i++)
		{
			SingleCharInfo cur = GetCharInfo(text.charAt(i));
			// Anything in neither joining list passes through unchanged, such as marks, spaces,
			// digits and U+0621.
			if (cur.IsStandAlone)
			{
				out.append(cur.character);
				continue;
			}
			SingleCharInfo prev = GetPrevCharInfo(text, i), next = GetNextCharInfo(text, i);
			// Both sides must agree before a join: a preceding U+0627 blocks it, because U+0627
			// cannot join to the letter after it.
			boolean joinsPrev = prev.CanJoinToNext && cur.CanJoinToPrev;
			// A lam before an alif that has a ligature becomes one code: the isolated ligature, or
			// its final form when the lam joins back. Marks between the lam and the alif are
			// copied after it, and i jumps to the alif so the alif emits nothing. A lone U+0644
			// U+0627 gives U+FEFB; after a joining U+0628 it gives U+FEFC.
			if (cur.character == '\u0644' && next.IsTypeOfAlif && next.MapLamIso.code != next.character)
			{
				// The first such alif after i is the one GetNextCharInfo found, since only marks
				// lie between them.
				int alif = text.indexOf(next.character, i + 1);
				out.append((char) (joinsPrev ? next.MapLamMid.code : next.MapLamIso.code));
				out.append(text, i + 1, alif);
				i = alif;
				continue;
			}
			boolean joinsNext = cur.CanJoinToNext && next.CanJoinToPrev;
			// Joining both ways picks medial, back only final, forward only initial, neither
			// isolated. U+0628 U+0628 gives U+FE91 then U+FE90.
			SingleCharInfo.MapInfo form = joinsPrev ? (joinsNext ? cur.MapMid : cur.MapEnd) : (joinsNext ? cur.MapIni : cur.MapIso);
			out.append((char) form.code);
		}
		return out.toString();
	}

	public class SingleCharInfo
	{
		public char character;
		public boolean IsEhrab, IsStandAlone, CanJoinToNext, CanJoinToPrev, IsTypeOfAlif;
		public MapInfo MapIso, MapIni, MapMid, MapEnd, MapLamIso, MapLamMid;

		SingleCharInfo(char c)
		{
			character = c;
			IsEhrab = IsEhrabChar(c);
			// Right-joining letters join only backward, dual-joining letters join both ways, and a
			// character in neither list is stand-alone.
			CanJoinToPrev = RIGHT_JOINING.indexOf(c) >= 0 || DUAL_JOINING.indexOf(c) >= 0;
			CanJoinToNext = DUAL_JOINING.indexOf(c) >= 0;
			IsStandAlone = !CanJoinToPrev;
			IsTypeOfAlif = ALIFS.indexOf(c) >= 0;

			// The zero-width joiner beside the letter makes the font shape the final, initial or
			// medial form when the glyph is measured and drawn. Each map gets its own shaped
			// outline even where no presentation code exists.
			String s = "" + c, zwj = "\u200D";
			// PresentationForms reads CanJoinToNext, so the flags above must be set first.
			char[] forms = PresentationForms(c);
			MapIso = new MapInfo(forms[0], s);
			MapEnd = new MapInfo(forms[1], zwj + s);
			MapIni = new MapInfo(forms[2], s + zwj);
			MapMid = new MapInfo(forms[3], zwj + s + zwj);
			if (c == '\u0644')
			{
				// The lam of a lam-alif is drawn by its alif, as one ligature.
				MapLamIso = new MapInfo(c, "");
				MapLamMid = new MapInfo(c, "");
			}
			else if (IsTypeOfAlif)
			{
				// The ligature's final form is the next code (ligature + 1). With no ligature,
				// both maps keep the alif's own code, which Arabize reads as no ligature.
				char ligature = LAM_ALIF[ALIFS.indexOf(c)];
				MapLamIso = new MapInfo(ligature == 0 ? c : ligature, "\u0644" + s);
				MapLamMid = new MapInfo(ligature == 0 ? c : (char) (ligature + 1), zwj + "\u0644" + s);
			}
			else
			{
				MapLamIso = MapIso;
				MapLamMid = MapMid;
			}
			// The ruku marker's isolated map draws the glyph of U+0639, while the map's code stays
			// the marker itself.
			if (c == AYAH_NO_RUKUH)
				MapIso = new MapInfo(c, "\u0639");
		}

		/** Isolated, final, initial and medial presentation forms; the letter itself where none. */
		char[] PresentationForms(char c)
		{
			// All four slots start as the letter, so a character in neither table keeps its own
			// code for every form.
			char[] forms = {c, c, c, c};
			int b = FORMS_B_LETTERS.indexOf(c), a = FORMS_A_LETTERS.indexOf(c);
			char first = 0;
			int count = 0;
			if (b >= 0)
			{
				first = '\uFE80';
				for (int i = 0; i < b; i++)
					first += FORMS_B_COUNTS.charAt(i) - '0';
				count = FORMS_B_COUNTS.charAt(b) - '0';
			}
			else if (a >= 0)
			{
				first = FORMS_A_FIRST[a];
				// U+06BA is dual-joining but gets only two codes here, so its initial and medial
				// slots stay the base letter.
				count = CanJoinToNext && c != '\u06BA' ? 4 : 2;
			}
			// A two-form letter fills only the isolated and final slots.
			for (int i = 0; i < count; i++)
				forms[i] = (char) (first + i);
			// U+0649 has only two codes in Forms-B, so its initial and medial come from Forms-A.
			if (c == '\u0649')
			{
				forms[2] = '\uFBE8';
				forms[3] = '\uFBE9';
			}
			return forms;
		}

		/** One form of the character, with its measured and drawn glyph for each glyph size. */
		public class MapInfo
		{
			final int code;
			final String glyph;
			final HashMap<Integer, sMapInfo> sizes = new HashMap<Integer, sMapInfo>();

			MapInfo(int code, String glyph)
			{
				this.code = code;
				this.glyph = glyph;
			}

			public sMapInfo GetMap(int Language)
			{
				// Keyed on GlyphSize at each call, so changing ArabicFontID builds new maps while
				// the maps for old sizes stay cached.
				int size = GlyphSize();
				sMapInfo map = sizes.get(size);
				if (map == null)
				{
					map = new sMapInfo(size);
					sizes.put(size, map);
				}
				return map;
			}

			/**
			 * Width is the advance, Height the line box (font ascent to descent) and Top, Bot the
			 * ink's rows in it. Marks are cut to their ink, so they stack on their letter.
			 */
			public class sMapInfo
			{
				public int Width, Height, Top, Bot, CharCode;
				/** The bitmap's left edge from the glyph's slot, and where the glyph is drawn in it. */
				int left, shift, bitmapWidth, color;
				Bitmap bitmap;
				final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				final int baseline;
				final Rect ink = new Rect();

				sMapInfo(int size)
				{
					CharCode = code;
					paint.setTypeface(font);
					paint.setTextSize(size);
					Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
					if (glyph.length() > 0)
						paint.getTextBounds(glyph, 0, glyph.length(), ink);
					if (IsMark())
					{
						// A mark's box is its ink alone, at least 1 px each way; shift and
						// baseline put the ink's top-left corner at the bitmap's origin.
						Width = Math.max(1, ink.width());
						Height = Math.max(1, ink.height());
						bitmapWidth = Width;
						shift = -ink.left;
						baseline = -ink.top;
						Top = 0;
						Bot = Height;
					}
					else
					{
						// A letter's box is its advance wide and the font's full line tall, so
						// every letter shares the same baseline row.
						Width = Math.round(paint.measureText(glyph));
						Height = metrics.descent - metrics.ascent;
						baseline = -metrics.ascent;
						// left is negative when the ink overhangs the origin on the left, and the
						// bitmap then runs from there to the further of advance and ink right.
						// Example: advance 10 with ink from -2 to 12 gives left -2, shift 2 and
						// bitmapWidth 14.
						left = Math.min(0, ink.left);
						shift = -left;
						bitmapWidth = Math.max(Width, ink.right) - left;
						if (code == AYAH_NO_CHAR)
						{
							// The end of ayah encloses the digits after it: its advance is far
							// narrower than its ink, so it takes its ink's width.
							Width = bitmapWidth = ink.width();
							left = 0;
							shift = -ink.left;
						}
						// An empty glyph, such as the lam of a lam-alif, has no ink and takes
						// mid-height for both rows; its zero advance later stops MakeMap from
						// making a bitmap.
						Top = glyph.length() > 0 ? baseline + ink.top : Height / 2;
						Bot = glyph.length() > 0 ? baseline + ink.bottom : Height / 2;
					}
				}

				boolean IsMark()
				{
					return IsEhrab || IsNonMeaningEhrab(character);
				}

				/** Measures the glyph and, unless calculateOnly, draws it in the mark or text colour. */
				public void MakeMap(int ehrabColor, int textColor, boolean calculateOnly)
				{
					// The alpha byte is forced to opaque, so 0x00FF0000 is drawn as 0xFFFF0000.
					int wanted = 0xFF000000 | (IsMark() ? ehrabColor : textColor);
					// The bitmap is rebuilt only when it is missing or the wanted colour changed.
					if (calculateOnly || Width <= 0 || (bitmap != null && color == wanted))
						return;
					color = wanted;
					paint.setColor(wanted);
					// At least 1 px wide; the glyph is drawn shift across and baseline down,
					// matching the measures taken above.
					bitmap = Bitmap.createBitmap(Math.max(1, bitmapWidth), Height, Bitmap.Config.ARGB_8888);
					new Canvas(bitmap).drawText(glyph, shift, baseline, paint);
				}
			}
		}
	}
}
