package com.EvveVik;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.EvveVik.Arabizer.SingleCharInfo;
import com.EvveVik.Arabizer.SingleCharInfo.MapInfo.sMapInfo;
import com.EvveVik.ArabicLibrary.R;

import java.util.HashMap;

public class ArabicTextView extends View  {
	
	Context context;
	public String mText;
	boolean EnableBuffering;
	public boolean HeightProportional2TextLineHeight;
	public boolean DoSpaceEhrabCorrection=true;
	final int Char2EhrabGap=1;
	
	private Paint mTextPaint;
	
	public int Height=100, Width=0;
	public int TextLineHeight=76;
	private Bitmap mBitmap=null;
	public int LineColor=0xFFF0F0F0,LastLineColor=0xFF000000;
	public boolean ShowLines=false,DoNotShowLastLines=false;

	public boolean UseColorCoded=false;
	public int EhrabColor=0;
	public int TextColor=0;
	
	public int CurTextColor=0;
	
	int FontID=0;
	int Language=0;
	
	public static String StorageDirectory="";// passed to Arabizer on construction

// Zooming
	int ZoomLevel=100;//in %
	
// Padding
	public int mPaddingLeft;
	public int mPaddingRight;
	public int mPaddingTop;
	public int mPaddingBottom;
	
	Arabizer arabizer;
	int BackgroundColor=0;
	
	public interface OnNewLineListener{
		public void onNewLine(ArabicTextView.LineInfo li,int LineIndex);
		public void onProcessComplete();
	}
	
	public OnNewLineListener onNewLineListener=null;
	
	public class LineInfo {
		public int Height=0;
		public int Start, End;
		int TextWidth;
		int NoOfEnlargableChars;
		boolean CarriageReturn;
		public int Top,Bot;
		
		LineInfo(int Start, int End, int TextWidth, int Top, int Bot, int NoOfEnlargableChars,boolean CarriageReturn){
			this.Start=Start;
			this.End=End;
			this.TextWidth=TextWidth;
			this.NoOfEnlargableChars=NoOfEnlargableChars;
			this.CarriageReturn=CarriageReturn;
			// Top and Bot arrive already widened by one pixel (MinTop-1, MaxBot+1). Example: Top
			// 10, Bot 60 with padding 5/5 gives Height 61, stored Top 5 and Bot 65. A non-positive
			// height falls back to one TextLineHeight band starting at 0.
			Height=Bot-Top+1+mPaddingTop+mPaddingBottom;
			this.Top=Top-mPaddingTop;
			this.Bot=mPaddingBottom+Bot;
			if (Height<=0){Height=TextLineHeight; this.Bot=TextLineHeight; this.Top=0;}
			}
		
		public String GetText() {
			return mText.substring(Start, End);
		}
		
	}
	public HashMap<Integer, LineInfo> hmLineInfo=null;
	
	
	public ArabicTextView(Context context) {
		super(context);
		ArabicTextViewConstruct(context,0,0,-1,false);
		}

	public ArabicTextView(Context context, int FontID, int ZoomLevel,int Language, int BackgroundColor,boolean EnableBuffering ) {
		super(context);
		this.ZoomLevel=ZoomLevel;
		ArabicTextViewConstruct(context,FontID, Language,BackgroundColor,EnableBuffering);
		
		}
	
// this is called by constructors
	private void ArabicTextViewConstruct(Context context, int FontID, int Language,int BackgroundColor,boolean EnableBuffering) {
		this.context=context;
		this.FontID=FontID;
		this.Language=Language;
		this.BackgroundColor=BackgroundColor;
		this.EnableBuffering=EnableBuffering;
			
		arabizer=Arabizer.getArabizerInstance(context,StorageDirectory);

		arabizer.ArabicFontID=FontID;

		hmLineInfo=new HashMap<Integer, LineInfo>();		
		
		SingleCharInfo JoinChar=arabizer.GetCharInfo('ل');
		sMapInfo MapJoin=JoinChar.MapIso.GetMap(Language);
		MapJoin.MakeMap(EhrabColor,TextColor,true);
		// The first line height comes from the isolated ل map until layout measures real glyph
		// extents.
		TextLineHeight=MapJoin.Height;// initial value
		
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(0xFF00FF00);

		mPaddingLeft = 10;
		mPaddingRight = 10;
		mPaddingTop = 5;
		mPaddingBottom = 5;
	}
	
	
	
	@Override
	public void setBackgroundColor(int Color) {
		// super is not called. The colour is only painted by DrawArabicText when the bitmap is
		// rebuilt.
		BackgroundColor=Color;
	}
	
	public void setText(String Text,boolean RemoveHTML_Tags) {
		mText=ProcessString4Correction(Text,RemoveHTML_Tags);
		// A new text discards the old lines and bitmap; layout is rebuilt by the next Prepare.
		hmLineInfo=new HashMap<Integer, LineInfo>();		
		mBitmap=null;
	}
	
	public void setLanguage(int Language) {
		
		this.Language=Language;
		// Only the bitmap is dropped; line breaks stay as they are until Prepare runs again.
		mBitmap=null;		
	}
	
	String ProcessString4Correction(String Str,boolean RemoveHTML_Tags) {
		String s="";
		// These marks are stripped before layout, so they never reach line breaking or drawing.
		while (Str.replace("\u200c", "").length()!=Str.length() || Str.replace("\uE01E", "").length()!=Str.length() || Str.replace("\uE01C", "").length()!=Str.length() || Str.replace("\u2002", "").length()!=Str.length() || Str.replace("\uE01A", "").length()!=Str.length())  
		{
			Str=Str.replace("\u200c", "");
			Str=Str.replace("\uE01E", "");// vertical bar
			Str=Str.replace("\uE01C", "");// ----- in Surah Nur
			Str=Str.replace("\u2002", "");// half sized space
			Str=Str.replace("\uE01A", "");// Dash similar to -- in Persian
		}
		
		s=Str;
		
		while (s.indexOf("  ")>=0){
			s=s.replace("  ", " ");
			}
		
		if (!DoSpaceEhrabCorrection) {
			s=s.trim();
			return s;
		}
		
		int DataLen= s.length();
		SingleCharInfo C0=arabizer.GetCharInfo(' ');
		SingleCharInfo C1=arabizer.GetCharInfo(' ');
		String OutStr="";
		int Index;
		for (Index=0;Index<DataLen;Index++){
			C0=arabizer.GetCharInfo(s.charAt(Index));
			if (Index<DataLen-1) {
				C1=arabizer.GetCharInfo(s.charAt(Index+1));
				// A space or non-meaning mark followed by a mark is swapped, so the mark comes
				// directly after the letter before it. Both characters are consumed.
				if (( C0.character==' ' || arabizer.IsNonMeaningEhrab(C0.character) ) && C1.IsEhrab ) {
					OutStr=OutStr+C1.character; 
					OutStr=OutStr+C0.character;
					Index++;
					continue;
					}
				
				// Of two adjacent newlines the first is dropped, so any run of newlines collapses
				// to one.
				if (C0.character=='\n' && C1.character=='\n') {
					continue;
				}
				// Tags starting "<f" or "</" are removed through their '>', or through the end of
				// the text when no '>' follows.
				if (RemoveHTML_Tags && C0.character=='<' && C1.character=='f') {
					while (Index<DataLen && s.charAt(Index)!='>') Index++;
					continue;
				}
				if (RemoveHTML_Tags && C0.character=='<' && C1.character=='/') {
					while (Index<DataLen && s.charAt(Index)!='>') Index++;
					continue;
				}
				
				}
			if (C0.character!='\u0604' && C0.character!='\r') OutStr=OutStr+C0.character; 				
			}

		return OutStr;
		}
	
	
	boolean IsWidthExplicit=false;
	int ExplicitWidth=0;
	public void setWidth(int iWidth) {
		
		Width=iWidth;
		ExplicitWidth=iWidth;
		IsWidthExplicit=true;
		}
	
	
	
	public int CalculateHeight() {
		int NewHeight=0;
		for (int LineIndex=0;LineIndex<hmLineInfo.size();LineIndex++) {
			LineInfo li=hmLineInfo.get(LineIndex+1);					
			NewHeight+=li.Height;
			}
		NewHeight+=mPaddingTop+mPaddingBottom;
		// Never reports zero height, even with no lines and no padding.
		if (NewHeight==0) NewHeight=1;
		return NewHeight;
		}
	
	@Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		// With no explicit width, the width offered by the parent is used. Half the screen width
		// is the fallback, which needs context to be an Activity.
		if (!IsWidthExplicit) Width = MeasureSpec.getSize(widthMeasureSpec);
		else Width = ExplicitWidth;
		if (Width==0) 
			{
			DisplayMetrics displaymetrics = new DisplayMetrics();
		    ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			Width=displaymetrics.widthPixels/2;
			}
		Prepare();

// If width is not explicitly specified, then the one which waste the minimum area should be sought
// In fact, what is measured here is the size of canvas which may be shrunk provided that 
// all lines can fit into the canvas
		if (!IsWidthExplicit && MeasureSpec.getSize(widthMeasureSpec)==0) // no space for this widget is set 
			{
// The line which takes the maximum space should be sought
			Width=0;
			for (int LineIndex=0;LineIndex<hmLineInfo.size();LineIndex++) {
				LineInfo li=hmLineInfo.get(LineIndex+1);// because it answers question for correct line index
				int NewWidth=li.TextWidth+mPaddingLeft+mPaddingRight;				
				if (Width<NewWidth) Width=NewWidth;
				}
// Essential preparation			
			hmLineInfo.clear();
			Prepare();
			}

		if (HeightProportional2TextLineHeight) {
			// Every line gets one fixed TextLineHeight band, whatever its glyph extents.
			Height=mPaddingTop+mPaddingBottom+TextLineHeight*(hmLineInfo.size());
			}
		else {
			Height=CalculateHeight();
			}

		super.onMeasure(Width, Height*ZoomLevel/100);
        setMeasuredDimension(Width, Height*ZoomLevel/100);
        setLayoutParams(new LinearLayout.LayoutParams(Width, Height*ZoomLevel/100));
        // Width is kept in unzoomed units after measuring. Example: a measured width of 300 at
        // ZoomLevel 150 is stored as 200. ZoomLevel must not be zero.
        Width=Width*100/ZoomLevel;
	}

	public void Prepare() {
		int StartXPxl = Width;			
		// Lines of an earlier layout are dropped, so a layout with fewer lines leaves none behind.
		hmLineInfo.clear();
		// The usable width is converted to unzoomed units so the layout matches the bitmap, which
		// is drawn unzoomed and scaled in onDraw.
		DrawSingleLineOnScreen(null, null, mText, 0,mText.length(), (Width-mPaddingLeft-mPaddingRight)*100/ZoomLevel, StartXPxl, 0,0,0, 0,0,true);
		if (onNewLineListener!=null) {
			onNewLineListener.onProcessComplete();
			}
	}
	
	@Override
    public void onDraw(Canvas canvas) {
		
    	canvas.save();
    	
		if (mBitmap==null) {
				try {
					// If the bitmap cannot be allocated, a fixed drawable from the library is
					// shown instead of the text.
					mBitmap=Bitmap.createBitmap(Width, Height, Bitmap.Config.ARGB_8888);
		    		Canvas c = new Canvas(mBitmap);
		    		DrawArabicText(c,mBitmap,0);
				} catch (OutOfMemoryError e) {
					System.gc();
					mBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.outofmemory);
				}
			}
		Rect Src=new Rect(0,0,Width,Height);
		// Only the copy to the screen is zoomed. Example: a 200x100 bitmap at 150% fills 300x150.
		Rect Des=new Rect(0,0,Width*ZoomLevel/100,Height*ZoomLevel/100);
		canvas.drawBitmap(mBitmap,Src,Des,null);
		canvas.restore();
		
		// Without buffering, the text is drawn again from scratch on every onDraw.
		if (!EnableBuffering) {
			mBitmap=null;
			}
		
		}
	

	public void DrawArabicText(Canvas canvas, Bitmap bm,int InitialOffset){

		canvas.drawColor(BackgroundColor);

		int YOffSet=mPaddingTop+InitialOffset;
		int XOffSet=mPaddingRight;
		
		CurTextColor=TextColor;
		
		int StartXPxl = Width;			
		for (int LineIndex=0;LineIndex<hmLineInfo.size();LineIndex++) {
			LineInfo li=hmLineInfo.get(LineIndex+1);// because it answers question for correct line index
				if (HeightProportional2TextLineHeight) {
					YOffSet=InitialOffset+LineIndex*TextLineHeight;
					}
				else {
					// The line is moved up by its top extent so that its highest glyph starts at
					// the current offset.
					YOffSet-=li.Top-1;
					}
				int EnlargableChars=0;
				int MaxEnlargableChars=0;
				if (LineIndex<hmLineInfo.size()-1 && !li.CarriageReturn) {
					//Not last line
					EnlargableChars=Width-li.TextWidth-mPaddingLeft-mPaddingRight;
					// NoOfEnlargableChars starts at 1 and is only decremented while above 1, so
					// the divisor is never zero. Example: Width 400, TextWidth 350, padding 10+10
					// leaves 30 pixels; with 3 joins that is 10 each.
					MaxEnlargableChars=EnlargableChars/li.NoOfEnlargableChars;
					XOffSet=mPaddingRight;
					}
				else {
					// The last line and lines ending in a newline are centred, not justified.
					XOffSet=(Width-li.TextWidth-mPaddingLeft-mPaddingRight)/2+mPaddingRight;
					}
				
				DrawSingleLineOnScreen(canvas,bm,mText,li.Start, li.End, Width,StartXPxl,EnlargableChars,MaxEnlargableChars, XOffSet, YOffSet, YOffSet+li.Height+(li.Top-1),false);
				if (HeightProportional2TextLineHeight) {
					YOffSet+=TextLineHeight;
					}
				else {
					YOffSet+=li.Height+(li.Top-1);
					}
				
				if (ShowLines) {
					if (LineIndex<hmLineInfo.size()-1) {
						mTextPaint.setColor(LineColor);
						canvas.drawLine(mPaddingLeft,YOffSet,Width-mPaddingRight, YOffSet, mTextPaint);
						}
					else if (!DoNotShowLastLines) {
						mTextPaint.setColor(LastLineColor);
						YOffSet+=mPaddingBottom;
						canvas.drawLine(mPaddingLeft,YOffSet-1,Width-mPaddingRight, YOffSet, mTextPaint);
						}
					}
			}
		
		}

	
	void DrawSingleLineOnScreen(Canvas canvas,Bitmap bm,String Text, int StartIndex, int EndIndex, int MaxWidth, int StartXPxl, int EnlargableChars,int MaxEnlargableChars, int XOffSet, int YOffSet,int YOffSetMax,boolean CalculateOnly) {
		
		arabizer.ArabicFontID=FontID;
		
		int CurX=StartXPxl;
	
		int TopYPrinted=0;
		int BotYPrinted=0;
		int MinTop=TextLineHeight, MaxBot=0;// it should be replaced by max char height
		int LastPrintedWidth=0;
		int ConfirmedWidth=0;
	
		int LineStartIndex=0;
		int LineEndIndex=0;
		int NoOfEnlargableChars=1;
			// Number of places where the line can be enlarged so that it becomes full in width
		int AyahNo=0;
		int Rukuh=0;
		
		boolean LamOfLamAlifPrinted=false;
		boolean AlifOfLamAlifPrinted=false;
		
		boolean ReadingAyahoNoInfo=false;
		
		// Tatweel is the filler used to stretch joins when justifying.
		SingleCharInfo JoinChar=arabizer.GetCharInfo('ـ');
		sMapInfo MapJoin=JoinChar.MapIso.GetMap(Language);
		MapJoin.MakeMap(EhrabColor,TextColor,CalculateOnly);// Should become initialized
		
		for (int CharIndex=StartIndex;CharIndex<EndIndex;CharIndex++) {
			boolean ContinueNext=false;
			if (CharIndex>=Text.length()) break;
			char C=Text.charAt(CharIndex);

			if (C==Arabizer.AYAH_NO_INFOSTART) {
				ReadingAyahoNoInfo=true;
				continue;
				}
			
			if (ReadingAyahoNoInfo) 
				{
				// The character right after AYAH_NO_INFOSTART is read as the number itself. The
				// one after AYAH_NO_RUKUH is read as the rukuh, which requires a following
				// character.
				if (Text.charAt(CharIndex-1)==Arabizer.AYAH_NO_INFOSTART) AyahNo=C;
				if (Text.charAt(CharIndex)==Arabizer.AYAH_NO_RUKUH) Rukuh=Text.charAt(CharIndex+1);
				if (C==Arabizer.AYAH_NO_CHAR) ReadingAyahoNoInfo=false;
				}
			// Everything inside the number block is skipped except AYAH_NO_RUKUH; AYAH_NO_CHAR
			// ends the block and is drawn.
			if (ReadingAyahoNoInfo && C!=Arabizer.AYAH_NO_RUKUH) continue;
				
			switch(C) {
				case '\u2003':
					ContinueNext=true;
					break;
				case '\uE01A':
					ContinueNext=true;
					break;
				case '\uE01B':
					ContinueNext=true;
					break;
				case '\uE01E':
					ContinueNext=true;
					break;
				case '\uE01F':
					ContinueNext=true;
					break;
				case '\uE021':
					ContinueNext=true;
					break;
				case '\uE022':
					ContinueNext=true;
					break;
				case '\uFB5A':
					ContinueNext=true;
					break;
				case '\uFEFF':
					ContinueNext=true;
					break;
				case '\u06ED':
					C='\u06E2';
					break;
				case '\u06C1':
					C='\u0647';//ه
					break;
				case '\u0655':
					C='\u0654';
					break;
				case '\u06EC':
					ContinueNext=true;
					break;
				case '\u0672':
					C='ا';
					break;
				case '\u0674':
					C='\u0654';
					break;
				case '\uE01C':
					C='\u0652';// Changed into jazm
					break;
				case '\uE004':
					C='\u0657';// Changed into kasra imali
					break;
				case '\uE003':
					C='\u06E6';// Changed into yaa isne3naayi
					break;
				case '\uEEE0':
					if (UseColorCoded) CurTextColor=TextColor;
					ContinueNext=true;
					break;
				default:
					break;
				}
// Color coding marks select the color of the following text
			if ((C>='\uEEE1' && C<='\uEEE7')) {
				if (UseColorCoded) {
					switch (C) {
					case '\uEEE1':
						CurTextColor=0x008000;
						break;
					case '\uEEE2':
						CurTextColor=0xFF0000;
						break;
					case '\uEEE3':
						CurTextColor=0x0000FF;
						break;
					case '\uEEE4':
						CurTextColor=0xE36C0A;
						break;
					case '\uEEE5':
						CurTextColor=0xEC5DD6;
						break;
					case '\uEEE6':
						CurTextColor=0x7030A0;
						break;
					case '\uEEE7':
						CurTextColor=0x31C131;
						break;
					}
				}
				continue;
			}
				
			if (ContinueNext) continue;
			
			
			
			if (CalculateOnly==false && C=='\n') continue;
			SingleCharInfo CurChar=arabizer.GetCharInfo(C);
			
			// With Language 0, ک is shaped and drawn as ك.
			if (C=='ک' && Language==0) {
				CurChar=arabizer.GetCharInfo('ك');
				C='ك';
			}
			
			if (C=='\uFEC7' && Language==2) {
				CurChar=arabizer.GetCharInfo('\u0638');
			}	
	
			boolean IsLastCharOfLine=false;
			SingleCharInfo PreChar=arabizer.GetPrevCharInfo(Text, CharIndex);
			SingleCharInfo NxtChar=arabizer.GetNextCharInfo(Text, CharIndex);
						
			// A space, a newline, an ayah number, or the end of the range ends a word, which marks
			// a legal break point.
			if (CurChar.character==32 || NxtChar.character==32 || CurChar.character=='\n' || CurChar.character==Arabizer.AYAH_NO_CHAR) IsLastCharOfLine=true;
			if (CharIndex==EndIndex-1) IsLastCharOfLine=true;

// A non-meaning ehrab followed by a regular char also ends a word
			if (!IsLastCharOfLine && arabizer.IsNonMeaningEhrab(CurChar.character)) {
				if (!arabizer.IsNonMeaningEhrab(Text.charAt(CharIndex+1))) {
					IsLastCharOfLine=true;
				}
			}
			
				
			sMapInfo Map=null;
			if (CurChar.IsStandAlone) 
				{// Isolated
				Map=CurChar.MapIso.GetMap(Language);
				}
			else
				{// Part of a connected chars
				LamOfLamAlifPrinted=false;
				AlifOfLamAlifPrinted=false;
				if (PreChar.CanJoinToNext) 
					{
					// An alif after ل uses the lam-alif ligature, in its middle form if the letter
					// before the ل joins forward.
					if (CurChar.IsTypeOfAlif && PreChar.character=='ل') {
						SingleCharInfo PreOfPreChar=arabizer.GetPrevOfPrevCharInfo(Text, CharIndex);
						if (PreOfPreChar.CanJoinToNext==true) 
							{// In the middle
							Map=CurChar.MapLamMid.GetMap(Language);
							}
						else 						
							{// It should be the end therefore
							Map=CurChar.MapLamIso.GetMap(Language);
							}					

						AlifOfLamAlifPrinted=true;
						}
					else if (CurChar.character=='ل' && NxtChar.IsTypeOfAlif) {// This is not while searching reversely because it can only look forward
						Map=CurChar.MapLamMid.GetMap(Language);// Because it's Lam_Alif sign						
						LamOfLamAlifPrinted=true;
						}
					else {
						if (CurChar.CanJoinToNext && NxtChar.CanJoinToPrev) Map=CurChar.MapMid.GetMap(Language);
						else Map=CurChar.MapEnd.GetMap(Language);
						}
					}
				else// Previous char is STAND_ALONE
					{
					if (CurChar.character=='ل' && NxtChar.IsTypeOfAlif)// This is not while searching reversely because it can only look forward
						{// This is the start of word
						Map=CurChar.MapLamIso.GetMap(Language);
						LamOfLamAlifPrinted=true;
						}
					else if (NxtChar.CanJoinToPrev && CurChar.CanJoinToNext) {
						Map=CurChar.MapIni.GetMap(Language);// Beginning of the other parts					
						}
					else {
						Map=CurChar.MapIso.GetMap(Language);// The neighbours also are STAND_ALONE
						}
					}
				}
				
			Map.MakeMap(EhrabColor,CurTextColor,CalculateOnly);// Just to make sure the required characters exist
	
			if (CurChar.IsEhrab==true && arabizer.IsNonMeaningEhrab(CurChar.character)==false && arabizer.IsNonMeaningEhrab(PreChar.character)==false) {
				if (LamOfLamAlifPrinted==true && LastPrintedWidth==0) {// Basically, "he also Ehrab of ل of ل-ا" should be printed on ل
					NxtChar.MapLamIso.GetMap(Language).MakeMap(EhrabColor,CurTextColor,CalculateOnly);
					TopYPrinted=NxtChar.MapLamIso.GetMap(Language).Top;
					BotYPrinted=NxtChar.MapLamIso.GetMap(Language).Bot;
					// A negative width cancels the mark's own width, so
					// XOffSet-(Map.Width+LastPrintedWidth)/2 equals XOffSet. The mark of the ل in
					// ل-ا then sits on the ل, and its vertical bounds come from the lam-alif map.
					LastPrintedWidth=-Map.Width;
					}
				if (AlifOfLamAlifPrinted==true && CalculateOnly==false) {
					LastPrintedWidth=Map.Width;
					}
				// Lower Ehrabs are above the lower Orfeks
				if (arabizer.IsLowerEhrab(CurChar.character)) {
					arabizer.DrawMapBmpOnScreen(canvas,bm,mTextPaint,Map,XOffSet-(Map.Width+LastPrintedWidth)/2,YOffSet+BotYPrinted+1, YOffSetMax, MaxWidth, CalculateOnly,0xff000000);								
					BotYPrinted+=Map.Height;
					}
				else {
					// Marks are centred over the last glyph. Example: a glyph of width 20 and a
					// mark of width 8 start the mark at XOffSet-14. Upper marks stack upward
					// because TopYPrinted moves up by each mark's height; lower marks stack
					// downward through BotYPrinted.
					arabizer.DrawMapBmpOnScreen(canvas,bm,mTextPaint,Map,XOffSet-(Map.Width+LastPrintedWidth)/2,YOffSet+TopYPrinted-1-Map.Height, YOffSetMax, MaxWidth, CalculateOnly,0xff000000);								
					TopYPrinted-=Map.Height;
					}
				}
			else {
// *** Wide characters such as juxtapoz
				if ((CurChar.CanJoinToPrev && PreChar.CanJoinToNext) && (CurChar.IsTypeOfAlif==false || PreChar.character!='ل') ) {
					// Short wides: between the two joinings
					if (CalculateOnly==false) {
						
						int InsertedWidth=0;
						do {
							// Tatweels are inserted only while the remaining slack exceeds one
							// tatweel width. Each join stops once it has its share of the slack
							// (MaxEnlargableChars) or a tenth of MaxWidth, and the loop stops at
							// once if the tatweel has zero width.
							if (EnlargableChars>MapJoin.Width) {
								arabizer.DrawMapBmpOnScreen(canvas,bm,mTextPaint,MapJoin,XOffSet,YOffSet, YOffSetMax, MaxWidth, CalculateOnly,0xff000000);								
								CurX-=MapJoin.Width;
								XOffSet+=MapJoin.Width;
								EnlargableChars-=MapJoin.Width;
								InsertedWidth+=MapJoin.Width;
								if (InsertedWidth>=MaxEnlargableChars || InsertedWidth>MaxWidth/10) break;
								}
							else break;
							} while (MapJoin.Width>0);
						}
					else// CalculateOnly==true
						{
						// In the measuring pass each join is only counted, so the drawing pass can
						// share the slack among them.
						NoOfEnlargableChars++;// Number of wide chars
						}						
					}
				
				int CurCharWidth=Map.Width;
				
				if (CalculateOnly==false) {
					
// Force to print everything
// Non-Meaning Ehrabs are uplifted to be in the same level as previous ehrabs
				int ExtraYOffSet4NonMeaningEhrab=0;
				if (arabizer.IsNonMeaningEhrab(CurChar.character) || CurChar.IsEhrab)
				{
					// Marks drawn as normal characters are centred vertically in the line.
					ExtraYOffSet4NonMeaningEhrab=(TextLineHeight-Map.Height)/2;
					}
				
// Printing a normal char
				if (Map.CharCode==Arabizer.AYAH_NO_CHAR || Map.CharCode==Arabizer.AYAH_NO_RUKUH) {
					arabizer.DrawAyahMapBmpOnScreen(canvas,bm,mTextPaint,Map,XOffSet,YOffSet+ExtraYOffSet4NonMeaningEhrab, YOffSetMax, MaxWidth, false,AyahNo,Rukuh);
					}
				else {
					arabizer.DrawMapBmpOnScreen(canvas,bm,mTextPaint,Map,XOffSet,YOffSet+ExtraYOffSet4NonMeaningEhrab, YOffSetMax, MaxWidth, false,0xff000000);
					}
				}
					
				CurX-=CurCharWidth;
				XOffSet+=CurCharWidth;
	
				TopYPrinted=Map.Top;
				BotYPrinted=Map.Bot;
				LastPrintedWidth=CurCharWidth;
				}
	
			if (CalculateOnly==true) {
				if ((LamOfLamAlifPrinted==false || CurChar.IsEhrab==true) && arabizer.IsNonMeaningEhrab(CurChar.character)==false ) {
					if (MinTop>TopYPrinted) MinTop=TopYPrinted;
					if (MaxBot<BotYPrinted) MaxBot=BotYPrinted;
					}
				}
			
			
			// A line is full once CurX moves past StartXPxl-MaxWidth, since x runs leftward for
			// right-to-left text. The drawing pass is given one line's range and simply stops
			// here.
			if (CurX<StartXPxl-MaxWidth || (CalculateOnly==true && CurChar.character=='\n')){
// A Line is full
// Or, it's for RTL writing direction						
				if (CurChar.character=='\n') {
					ConfirmedWidth=StartXPxl-CurX;
					}					
				if (CalculateOnly==false) return;
			
				ReadingAyahoNoInfo=false;
				YOffSet+=TextLineHeight;
				XOffSet=0;

				TopYPrinted=0;
				BotYPrinted=0;
				LastPrintedWidth=0;
				// Keeps the join count at or above 1 so the justification division stays valid.
				if (NoOfEnlargableChars>1) {
					// The line contains several Wide chars
					NoOfEnlargableChars--;
					}
						
				// Break choice: before a newline; otherwise at the last word end recorded below;
				// otherwise back off from the overflowing character, looking for a character that
				// does not join forward.
				if (CurChar.character=='\n') {
					LineEndIndex=CharIndex-1;
					}
				else if (LineEndIndex>LineStartIndex) {
					//try safe to find allowed LineEndIndex
					CharIndex=LineEndIndex;
					} 
				else 
				// Then full-justify the line: search backward until a char can be expanded
// This situation happens mostly when the line contains juxtapoz chars such as some ligatures of Persian  	
					{
					CharIndex--;// return to the last char that still fits
					LineEndIndex=CharIndex;
						
				// If the point is eventually enlarged, or it has only mid char there then it's fine.
				// Otherwise, a char should be allowed to be used longer
					
					for (;CharIndex>LineStartIndex;CharIndex--) {
	
						SingleCharInfo curChar=arabizer.GetCharInfo(Text.charAt(CharIndex));
						
						if (!curChar.IsEhrab) {
							if (!curChar.CanJoinToNext) 
								{
								// Test whether there is a juxtapoz
								CharIndex++;// To include the last char to the line
									// Start of line is to the left, therefore the last null spaces should be removed
								for (;;) {
									curChar=arabizer.GetCharInfo(Text.charAt(CharIndex));
										
									if (!curChar.IsEhrab) {
										CharIndex--;
										break;// Stop searching
										}
									CharIndex++;
									if (CharIndex>LineEndIndex) break;
									}
									
								break;// Stop searching
								}
							
							}
						}
					// If the search reaches the line start, the line keeps at least its start
					// index so layout always advances.
					if (CharIndex<=LineStartIndex) CharIndex=LineStartIndex;
					LineEndIndex=CharIndex;
					ConfirmedWidth=MaxWidth;// It has intentionally skipped the last char in a line of one char
					}
					
				// Line keys start at 1: YOffSet is 0 when Prepare starts and grows by
				// TextLineHeight before each put, so the first break stores key 1 and the nth
				// stores key n. Every reader looks lines up as LineIndex+1 and counts on these
				// keys being contiguous.
				hmLineInfo.put(YOffSet/TextLineHeight,new LineInfo(LineStartIndex, LineEndIndex+1, ConfirmedWidth, MinTop-1,MaxBot+1, NoOfEnlargableChars,CurChar.character=='\n'));
				if (CalculateOnly==true && onNewLineListener!=null) {
					onNewLineListener.onNewLine(new LineInfo(LineStartIndex, LineEndIndex+1, ConfirmedWidth, MinTop-1,MaxBot+1, NoOfEnlargableChars,CurChar.character=='\n'), YOffSet/TextLineHeight);
					}
				
				MinTop=TextLineHeight;
				MaxBot=0;
				// Each line counts its own joins for its share of the slack.
				NoOfEnlargableChars=1;
					
				CurX=StartXPxl;
				//Creates a new line
				
				if (CurChar.character=='\n') {
					// A single \n makes a whole
					LineStartIndex=LineEndIndex+2;
					// Assume that Catridge Return was a single char, and then the next char after it is the start of next line
					}
				else {
					LineStartIndex=LineEndIndex+1;
					}
			continue;
	
				}
			
			// The line still has room: remember the last place where it may be broken
			if (IsLastCharOfLine) {
				// The line still has room, so this is the last place where it may be broken.
				LineEndIndex=CharIndex;
				ConfirmedWidth=StartXPxl-CurX;
				}
			
			}

		if (CalculateOnly==true && LineStartIndex<=EndIndex-1) {
			// The text left after the last break becomes the final line, keyed one past the
			// current YOffSet/TextLineHeight. It never counts as ending in a newline, so
			// DrawArabicText centres it instead of justifying it.
			hmLineInfo.put(YOffSet/TextLineHeight+1,new LineInfo(LineStartIndex, EndIndex, StartXPxl-CurX, MinTop-1,MaxBot+1, NoOfEnlargableChars,false));
			if (CalculateOnly==true && onNewLineListener!=null) {
				onNewLineListener.onNewLine(new LineInfo(LineStartIndex, EndIndex, StartXPxl-CurX, MinTop-1,MaxBot+1, NoOfEnlargableChars,false), YOffSet/TextLineHeight+1);
				}
			
			}
		
		}

}
