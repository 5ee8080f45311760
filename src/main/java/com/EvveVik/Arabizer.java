package com.EvveVik;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class Arabizer
{
	public static final char AYAH_NO_INFOSTART = '\uE000';
	public static final char AYAH_NO_RUKUH = '\uE001';
	public static final char AYAH_NO_CHAR = '\u06DD';

	public int ArabicFontID;

	private static Arabizer instance;

	public static synchronized Arabizer getArabizerInstance(Context context, String storageDirectory)
	{
		if (instance == null)
			instance = new Arabizer();
		return instance;
	}

	public static class SingleCharInfo
	{
		public char character;
		public boolean IsEhrab, IsStandAlone, CanJoinToNext, CanJoinToPrev, IsTypeOfAlif;
		public MapInfo MapIso = new MapInfo(), MapIni = new MapInfo(), MapMid = new MapInfo(), MapEnd = new MapInfo(),
				MapLamIso = new MapInfo(), MapLamMid = new MapInfo();

		public static class MapInfo
		{
			public static class sMapInfo
			{
				public int Width, Height, Top, Bot, CharCode;
				public void MakeMap(int ehrabColor, int textColor, boolean calculateOnly) {}
			}
			sMapInfo map = new sMapInfo();
			public sMapInfo GetMap(int Language) { return map; }
		}
	}

	public SingleCharInfo GetCharInfo(char c) { SingleCharInfo i = new SingleCharInfo(); i.character = c; i.IsStandAlone = true; return i; }
	public SingleCharInfo GetPrevCharInfo(String text, int index) { return GetCharInfo(' '); }
	public SingleCharInfo GetNextCharInfo(String text, int index) { return GetCharInfo(' '); }
	public SingleCharInfo GetPrevOfPrevCharInfo(String text, int index) { return GetCharInfo(' '); }
	public boolean IsNonMeaningEhrab(char c) { return false; }
	public boolean IsLowerEhrab(char c) { return false; }
	public void DrawMapBmpOnScreen(Canvas canvas, Bitmap bm, Paint paint, SingleCharInfo.MapInfo.sMapInfo map, int x, int y, int yMax, int maxWidth, boolean calculateOnly, int color) {}
	public void DrawAyahMapBmpOnScreen(Canvas canvas, Bitmap bm, Paint paint, SingleCharInfo.MapInfo.sMapInfo map, int x, int y, int yMax, int maxWidth, boolean calculateOnly, int AyahNo, int Rukuh) {}
	public String Arabize(String text, boolean a, boolean b) { return text; }
}
