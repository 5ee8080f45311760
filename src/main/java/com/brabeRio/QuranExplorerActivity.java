/*
 * Shows one surah at a time in a ListView: a header row, then one row per ayah, each row stacking
 * the text of every selected translation read line by line from asset or storage files. The saved
 * settings "LastReadSurah" and "LastReadAyah" (both 1-based) hold the shared position. Navigation
 * buttons, selector dialogs and activity results write them and then call SetQuranText, which
 * shows a progress dialog and, through a Handler message, rebuilds RowDataArray on the UI thread
 * and scrolls to the ayah. Long-clicking a translation opens a selection toolbar for bookmarking,
 * sharing or word-by-word on SelectedAyah. Recitation runs through PlayerStateMachine and the
 * MediaPlayer completion callback, downloading a surah's per-ayah mp3 files first when any is
 * missing.
 */
package com.brabeRio;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.EvveVik.ArabicTextView;
import com.EvveVik.Arabizer;
import com.EvveVik.Common.AppRate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * Implementing OnCompletionListener lets the single MediaPlayer call back into onCompletion when
 * each ayah file ends. That callback advances CurrentlyAyahPlaying and starts the next file, so a
 * whole surah plays as a chain of short files with no loop anywhere.
 */
public class QuranExplorerActivity extends Activity implements MediaPlayer.OnCompletionListener
{
//--------------------------------------------------------------------------------------------------    	
    // true for a Makki surah, false for a Madani one (0 based surah index)
    boolean[] IsMakkiSurah = {
	        true, false, false, false, false, true, true, false, false, true,
	        true, true, false, true, true, true, true, true, true, true,
	        true, false, true, false, true, true, true, true, true, true,
	        true, true, false, true, true, true, true, true, true, true,
	        true, true, true, true, true, true, false, false, false, true,
	        true, true, true, true, false, true, false, false, false, false,
	        false, false, false, false, false, false, true, true, true, true,
	        true, true, true, true, true, false, true, true, true, true,
	        true, true, true, true, true, true, true, true, true, true,
	        true, true, true, true, true, true, true, false, false, true,
	        true, true, true, true, true, true, true, true, true, false,
	        true, true, true, true
	    };
//--------------------------------------------------------------------------------------------------    	    
    CharSequence[] SurahNamesInfo = {
	        "The Opening", "The Cow", "The family of Imran", "The woman", "The Table Spread", "The cattle",
	        "The heights", "Spoils of war, booty", "Repentance", "Jonah", "Hud", "Joseph", "The Thunder",
	        "Abraham", "Al-Hijr valley", "The Bee", "The night journey", "The cave", "Mary", "Taha",
	        "The Prophets", "The Pilgrimage", "The Believers", "The Light", "The Standard", "The Poets",
	        "The Ant", "The Story", "The Spider", "The Romans", "Luqman", "The Prostration", "The Coalition",
	        "Saba", "Originator", "Ya Seen", "Those who set the ranks", "Sad", "The Troops", "The Forgiver",
	        "Exlained in detail", "Council, Consultation", "Ornaments of Gold", "The Smoke", "Crouching",
	        "The wind-curved sandhills", "Muhammad", "The victory", "The private apartments", "Qaf",
	        "The winnowing winds", "Mount Sinai", "The Star", "The moon", "The Beneficient", " The Event, The Inevitable", " The Iron",
	        "She that disputes", "Exile", "She that is to be examined", "The Ranks",
	        "The congregation, Friday", "The Hypocrites", "Mutual Disillusion", "Divorce", "Banning",
	        "The Sovereignty", "The Pen", "The reality", "The Ascending stairways", "Nooh", "The Jinn",
	        "The enshrouded one", "The cloaked one", "The rising of the dead", "The man",
	        "The emissaries", "The tidings", "Those who drag forth", "He Frowned", "The Overthrowing", "The Cleaving",
	        "Defrauding", "The Splitting Open", "The Mansions of the stars", "The morning star", "The Most High", "The Overwhelming",
	        "The Dawn", "The City", "The Sun", "The night", "The morning hours", "Solace",
	        "The Fig", "The Clot", "The Power", "The Clear proof", "The earthquake", "The Chargers", "The Calamity",
	        "Competition", "The declining day", "The Traducer", "The Elephant", "Quraish", "Alms Giving", "Abundance",
	        "The Disbelievers", "The Succour", "The Flame", "Absoluteness", "The day break", "The mankind"
	    }; 
//--------------------------------------------------------------------------------------------------    	
	
    public static CharSequence[] SurahNamesEn = {
	        "1 : al-Fatihah", "2 : al-Baqarah", "3 : al-Imran", "4 : an-Nisa'", "5 : al-Ma'idah", "6 : al-An`am",
	        "7 : al-A`raf", "8 : al-Anfal", "9 : at-Taubah", "10 : Yunus", "11 : Hud", "12 : Yusuf",
	        "13 : ar-Ra`d", "14 : Ibrahim", "15 : al-Hijr", "16 : an-Nahl", "17 : al-Isra'", "18 : al-Kahf",
	        "19 : Maryam", "20 : Ta Ha", "21 : al-Anbiya'", "22 : al-Hajj", "23 : al-Mu'minun", "24 : an-Nur",
	        "25 : al-Furqan", "26 : ash-Shu`ara'", "27 : an-Naml", "28 : al-Qasas", "29 : al-`Ankabut", "30 : ar-Rum",
	        "31 : Luqman", "32 : as-Sajdah", "33 : al-Ahzab", "34 : Saba'", "35 : Fatir", "36 : Ya Sin",
	        "37 : as-Saffat", "38 : Sad", "39 : az-Zumar", "40 : Ghafir", "41 : Fussilat", "42 : ash-Shura",
	        "43 : az-Zukhruf", "44 : ad-Dukhan", "45 : al-Jathiyah", "46 : al-Ahqaf", "47 : Muhammad", "48 : al-Fath",
	        "49 : al-Hujurat", "50 : Qaf", "51 : adh-Dhariyat", "52 : at-Tur", "53 : an-Najm", "54 : al-Qamar",
	        "55 : ar-Rahman", "56 : al-Waqi`ah", "57 : al-Hadid", "58 : al-Mujadilah", "59 : al-Hashr", "60 : al-Mumtahinah",
	        "61 : as-Saff", "62 : al-Jumu`ah", "63 : al-Munafiqun", "64 : at-Taghabun", "65 : at-Talaq", "66 : at-Tahrim",
	        "67 : al-Mulk", "68 : al-Qalam", "69 : al-Haqqah", "70 : al-Ma`arij", "71 : Nuh", "72 : al-Jinn",
	        "73 : al-Muzammil", "74 : al-Mudathir", "75 : al-Qiyamah", "76 : al-Insan", "77 : al-Mursalat", "78 : an-Naba'",
	        "79 : an-Nazi'at", "80 : `Abasa", "81 : at-Takwir", "82 : al-Infitar", "83 : al-Mutaffifin", "84 : al-Inshiqaq",
	        "85 : al-Buruj", "86 : at-Tariq", "87 : al-A`la", "88 : al-Ghashiyah", "89 : al-Fajr", "90 : al-Balad",
	        "91 : ash-Shams", "92 : al-Layl", "93 : ad-Dhuha", "94 : al-Inshirah", "95 : at-Tin", "96 : al-`Alaq",
	        "97 : al-Qadr", "98 : al-Baiyinah", "99 : az-Zalzalah", "100 : al-`Adiyat", "101 : al-Qari`ah", "102 : at-Takathur",
	        "103 : al-`Asr", "104 : al-Humazah", "105 : al-Fil", "106 : Quraysh", "107 : al-Ma'un", "108 : al-Kauthar",
	        "109 : al-Kafirun", "110 : an-Nasr", "111 : al-Masad", "112 : al-Ikhlas", "113 : al-Falaq", "114 : an-Nas"
	    };
//--------------------------------------------------------------------------------------------------    	
    public static CharSequence[] SurahNames = {
	        "al-Fatihah", "al-Baqarah", "al-Imran", "an-Nisa'", "al-Ma'idah", "al-An`am",
	        "al-A`raf", "al-Anfal", "at-Taubah", "Yunus", "Hud", "Yusuf",
	        "ar-Ra`d", "Ibrahim", "al-Hijr", "an-Nahl", "al-Isra'", "al-Kahf",
	        "Maryam", "Ta Ha", "al-Anbiya'", "al-Hajj", "al-Mu'minun", "an-Nur",
	        "al-Furqan", "ash-Shu`ara'", "an-Naml", "al-Qasas", "al-`Ankabut", "ar-Rum",
	        "Luqman", "as-Sajdah", "al-Ahzab", "Saba'", "Fatir", "Ya Sin",
	        "as-Saffat", "Sad", "az-Zumar", "Ghafir", "Fussilat", "ash-Shura",
	        "az-Zukhruf", "ad-Dukhan", "al-Jathiyah", "al-Ahqaf", "Muhammad", "al-Fath",
	        "al-Hujurat", "Qaf", "adh-Dhariyat", "at-Tur", "an-Najm", "al-Qamar",
	        "ar-Rahman", "al-Waqi`ah", "al-Hadid", "al-Mujadilah", "al-Hashr", "al-Mumtahinah",
	        "as-Saff", "al-Jumu`ah", "al-Munafiqun", "at-Taghabun", "at-Talaq", "at-Tahrim",
	        "al-Mulk", "al-Qalam", "al-Haqqah", "al-Ma`arij", "Nuh", "al-Jinn",
	        "al-Muzammil", "al-Mudathir", "al-Qiyamah", "al-Insan", "al-Mursalat", "an-Naba'",
	        "an-Nazi'at", "`Abasa", "at-Takwir", "al-Infitar", "al-Mutaffifin", "al-Inshiqaq",
	        "al-Buruj", "at-Tariq", "al-A`la", "al-Ghashiyah", "al-Fajr", "al-Balad",
	        "ash-Shams", "al-Layl", "ad-Dhuha", "al-Inshirah", "at-Tin", "al-`Alaq",
	        "al-Qadr", "al-Baiyinah", "az-Zalzalah", "al-`Adiyat", "al-Qari`ah", "at-Takathur",
	        "al-`Asr", "al-Humazah", "al-Fil", "Quraysh", "al-Ma'un", "al-Kauthar",
	        "al-Kafirun", "an-Nasr", "al-Masad", "al-Ikhlas", "al-Falaq", "an-Nas"
	    };
//--------------------------------------------------------------------------------------------------    	
	public static CharSequence[] ArabicFontNames = {
	        "meQuran20",
	        "meQuran25",
	        "meQuran30",
	        "meQuran35",
	        "meQuran40",
	        "meQuran45",
	        "meQuran49",
	        "meQuran52",
	        "meQuran55",
	        "meQuran58"
	    };
//--------------------------------------------------------------------------------------------------    	
	public static CharSequence[] UrduFontNames = {
	        "PakTypeNaskh15",
	        "PakTypeNaskh20",
	        "PakTypeNaskh25",
	        "PakTypeNaskh30",
	        "PakTypeNaskh35"
	    };
//--------------------------------------------------------------------------------------------------    	
    CharSequence[] SettingsNames = {
	        "Show Names in English",
	        "Show Translation names in translations",
	        "Full screen",
	        "Ehrab Correction in Arabic text",
	        "Display Toolbar",
	        "Show Ehrab in Colured"
	    };
    
    //--------------------------------------------------------------------------------------------------
    // First ayah of each ruku, per surah
    CSurahRukuhsInfo[] SurahsRukuhs = new CSurahRukuhsInfo[]{
    		new CSurahRukuhsInfo(new int[]{1, 8}),
    		new CSurahRukuhsInfo(new int[]{1, 8, 21, 30, 40, 47, 60, 62, 72, 83, 87, 97, 104, 113, 122, 130, 142, 148, 153, 164, 168, 177, 183, 189, 197, 211, 217, 222, 229, 232, 236, 243, 249, 254, 258, 261, 267, 274, 282, 284, 287}),
    		new CSurahRukuhsInfo(new int[]{1, 10, 21, 31, 42, 55, 64, 72, 81, 92, 102, 110, 121, 130, 144, 149, 156, 172, 181, 190, 201}),
    		new CSurahRukuhsInfo(new int[]{1, 11, 15, 23, 26, 34, 43, 51, 60, 71, 77, 88, 92, 97, 101, 105, 113, 116, 127, 135, 142, 153, 163, 172, 177}),
    		new CSurahRukuhsInfo(new int[]{1, 6, 12, 20, 27, 35, 44, 51, 57, 67, 78, 87, 94, 101, 109, 116, 121}),
    		new CSurahRukuhsInfo(new int[]{1, 11, 21, 31, 42, 51, 56, 61, 71, 83, 91, 95, 101, 111, 122, 130, 141, 145, 151, 155, 166}),
            new CSurahRukuhsInfo(new int[]{1, 11, 26, 32, 40, 48, 54, 59, 65, 73, 85, 94, 100, 109, 127, 130, 142, 148, 152, 158, 163, 172, 182, 189, 207}),
            new CSurahRukuhsInfo(new int[]{1, 11, 20, 29, 38, 45, 49, 59, 65, 70, 76}),
            new CSurahRukuhsInfo(new int[]{1, 7, 17, 25, 30, 38, 43, 60, 67, 73, 81, 90, 100, 111, 119, 123, 130}),
            new CSurahRukuhsInfo(new int[]{1, 11, 21, 31, 41, 54, 61, 71, 83, 93, 104, 110}),
            new CSurahRukuhsInfo(new int[]{1, 9, 25, 36, 50, 61, 69, 71, 84, 96, 110, 124}),
            new CSurahRukuhsInfo(new int[]{1, 7, 21, 30, 36, 43, 50, 58, 69, 80, 94, 105, 112}),
            new CSurahRukuhsInfo(new int[]{1, 8, 19, 27, 32, 38, 44}),
            new CSurahRukuhsInfo(new int[]{1, 7, 13, 22, 28, 35, 42, 53}),
            new CSurahRukuhsInfo(new int[]{1, 16, 26, 45, 61, 80, 100}),
            new CSurahRukuhsInfo(new int[]{1, 10, 22, 26, 35, 41, 51, 61, 66, 71, 77, 84, 90, 101, 111, 120, 129}),
            new CSurahRukuhsInfo(new int[]{1, 11, 23, 31, 41, 53, 61, 71, 78, 85, 94, 101, 112}),
            new CSurahRukuhsInfo(new int[]{1, 13, 18, 23, 32, 45, 50, 54, 60, 71, 83, 102, 111}),
            new CSurahRukuhsInfo(new int[]{1, 16, 41, 51, 66, 83, 99}),
            new CSurahRukuhsInfo(new int[]{1, 25, 55, 77, 90, 105, 116, 129, 136}),
            new CSurahRukuhsInfo(new int[]{1, 11, 30, 42, 51, 76, 94, 113}),
            new CSurahRukuhsInfo(new int[]{1, 11, 23, 26, 34, 39, 49, 58, 65, 73, 79}),
            new CSurahRukuhsInfo(new int[]{1, 23, 33, 51, 78, 93, 119}),
            new CSurahRukuhsInfo(new int[]{1, 11, 21, 27, 35, 41, 51, 58, 62, 65}),
            new CSurahRukuhsInfo(new int[]{1, 10, 21, 35, 45, 61, 78}),
            new CSurahRukuhsInfo(new int[]{1, 10, 34, 52, 69, 105, 123, 141, 160, 176, 192, 228}),
            new CSurahRukuhsInfo(new int[]{1, 15, 32, 45, 59, 67, 83, 94}),
            new CSurahRukuhsInfo(new int[]{1, 14, 22, 29, 43, 51, 61, 76, 83, 89}),
            new CSurahRukuhsInfo(new int[]{1, 14, 23, 31, 45, 52, 64, 70}),
            new CSurahRukuhsInfo(new int[]{1, 11, 20, 28, 41, 54, 61}),
            new CSurahRukuhsInfo(new int[]{1, 12, 20, 31, 35}),
            new CSurahRukuhsInfo(new int[]{1, 12, 23, 31}),
            new CSurahRukuhsInfo(new int[]{1, 9, 21, 28, 35, 41, 53, 59, 69, 74}),
            new CSurahRukuhsInfo(new int[]{1, 10, 22, 31, 37, 46, 55}),
            new CSurahRukuhsInfo(new int[]{1, 8, 15, 27, 38, 46}),
            new CSurahRukuhsInfo(new int[]{1, 13, 33, 51, 68, 84}),
    		new CSurahRukuhsInfo(new int[]{1, 22, 75, 114, 139, 183}),
    		new CSurahRukuhsInfo(new int[]{1, 15, 27, 41, 65, 89}),
    		new CSurahRukuhsInfo(new int[]{1, 10, 22, 32, 42, 53, 64, 71, 76}),
    		new CSurahRukuhsInfo(new int[]{1, 10, 21, 28, 38, 51, 61, 69, 79, 86}),
    		new CSurahRukuhsInfo(new int[]{1, 9, 19, 26, 33, 45, 55}),
    		new CSurahRukuhsInfo(new int[]{1, 10, 20, 30, 44, 54}),
    		new CSurahRukuhsInfo(new int[]{1, 16, 26, 36, 46, 57, 68, 90}),
    		new CSurahRukuhsInfo(new int[]{1, 30, 43, 60}),
    		new CSurahRukuhsInfo(new int[]{1, 12, 22, 27, 38}),
    		new CSurahRukuhsInfo(new int[]{1, 11, 21, 27, 36}),
    		new CSurahRukuhsInfo(new int[]{1, 12, 20, 29, 39}),
    		new CSurahRukuhsInfo(new int[]{1, 11, 18, 27, 30}),
    		new CSurahRukuhsInfo(new int[]{1, 11, 19}),
    		new CSurahRukuhsInfo(new int[]{1, 16, 30, 46}),
    		new CSurahRukuhsInfo(new int[]{1, 24, 47, 61}),
    		new CSurahRukuhsInfo(new int[]{1, 29, 50}),
    		new CSurahRukuhsInfo(new int[]{1, 26, 33, 63}),
    		new CSurahRukuhsInfo(new int[]{1, 23, 41, 56}),
    		new CSurahRukuhsInfo(new int[]{1, 26, 46, 79}),
    		new CSurahRukuhsInfo(new int[]{1, 39, 75, 97}),
    		new CSurahRukuhsInfo(new int[]{1, 11, 20, 26, 30}),
    		new CSurahRukuhsInfo(new int[]{1, 7, 14, 23}),
    		new CSurahRukuhsInfo(new int[]{1, 11, 18, 25}),
    		new CSurahRukuhsInfo(new int[]{1, 7, 14}),
    		new CSurahRukuhsInfo(new int[]{1, 10, 15}),
    		new CSurahRukuhsInfo(new int[]{1, 9, 12}),
    		new CSurahRukuhsInfo(new int[]{1, 9, 12}),
    		new CSurahRukuhsInfo(new int[]{1, 11, 19}),
    		new CSurahRukuhsInfo(new int[]{1, 8, 13}),
    		new CSurahRukuhsInfo(new int[]{1, 8, 13}),
    		new CSurahRukuhsInfo(new int[]{1, 15, 31}),
    		new CSurahRukuhsInfo(new int[]{1, 34, 53}),
    		new CSurahRukuhsInfo(new int[]{1, 38, 53}),
    		new CSurahRukuhsInfo(new int[]{1, 36, 45}),
    		new CSurahRukuhsInfo(new int[]{1, 21, 29}),
    		new CSurahRukuhsInfo(new int[]{1, 20, 29}),
    		new CSurahRukuhsInfo(new int[]{1, 20, 21}),
    		new CSurahRukuhsInfo(new int[]{1, 32, 57}),
    		new CSurahRukuhsInfo(new int[]{1, 31, 41}),
    		new CSurahRukuhsInfo(new int[]{1, 23, 32}),
    		new CSurahRukuhsInfo(new int[]{1, 41, 51}),
    		new CSurahRukuhsInfo(new int[]{1, 31, 41}),
    		new CSurahRukuhsInfo(new int[]{1, 27, 47}),
    		new CSurahRukuhsInfo(new int[]{1, 43}),
    		new CSurahRukuhsInfo(new int[]{1, 30}),
    		new CSurahRukuhsInfo(new int[]{1, 20}),
    		new CSurahRukuhsInfo(new int[]{1, 37}),
    		new CSurahRukuhsInfo(new int[]{1, 26}),
    		new CSurahRukuhsInfo(new int[]{1, 23}),
    		new CSurahRukuhsInfo(new int[]{1, 18}),
    		new CSurahRukuhsInfo(new int[]{1, 20}),
    		new CSurahRukuhsInfo(new int[]{1, 27}),
    		new CSurahRukuhsInfo(new int[]{1, 31}),
    		new CSurahRukuhsInfo(new int[]{1, 21}),
    		new CSurahRukuhsInfo(new int[]{1, 16}),
    		new CSurahRukuhsInfo(new int[]{1, 22}),
    		new CSurahRukuhsInfo(new int[]{1, 12}),
    		new CSurahRukuhsInfo(new int[]{1, 9}),
    		new CSurahRukuhsInfo(new int[]{1, 9}),
    		new CSurahRukuhsInfo(new int[]{1, 20}),
    		new CSurahRukuhsInfo(new int[]{1, 6}),
    		new CSurahRukuhsInfo(new int[]{1, 9}),
    		new CSurahRukuhsInfo(new int[]{1, 9}),
    		new CSurahRukuhsInfo(new int[]{1, 12}),
    		new CSurahRukuhsInfo(new int[]{1, 12}),
    		new CSurahRukuhsInfo(new int[]{1, 9}),
    		new CSurahRukuhsInfo(new int[]{1, 4}),
    		new CSurahRukuhsInfo(new int[]{1, 10}),
    		new CSurahRukuhsInfo(new int[]{1, 6}),
    		new CSurahRukuhsInfo(new int[]{1, 5}),
    		new CSurahRukuhsInfo(new int[]{1, 8}),
    		new CSurahRukuhsInfo(new int[]{1, 4}),
    		new CSurahRukuhsInfo(new int[]{1, 7}),
    		new CSurahRukuhsInfo(new int[]{1, 4}),
    		new CSurahRukuhsInfo(new int[]{1, 6}),
    		new CSurahRukuhsInfo(new int[]{1, 5}),
    		new CSurahRukuhsInfo(new int[]{1, 6}),
    		new CSurahRukuhsInfo(new int[]{1, 7}),
    };
//--------------------------------------------------------------------------------------------------
    private class CSurahRukuhsInfo
    {
        /**
         * Count of entries minus one. The loops that use it treat indexes 0 to NoOfRukus-1 as ruku
         * start ayahs, and the last of those rukus runs to the surah's final ayah. With {1, 8}
         * there is exactly one ruku, starting at ayah 1.
         */
        int NoOfRukus;
        /**
         * 1-based ayah numbers in ascending order. SetQuranTextInBackGround subtracts 1 to index
         * RowDataArray, and the ruku dialog shows them as they are.
         */
        int[] Rukuhs;
        /**
         * Keeps a reference to the passed array rather than a copy, so the table entries above are
         * the only storage.
         */
        CSurahRukuhsInfo(int[] RukuhsIn)
        {
        	// For example, a 41-entry array yields 40 rukus.
        	NoOfRukus = RukuhsIn.length - 1;
        	Rukuhs = RukuhsIn;
        }
    };
//--------------------------------------------------------------------------------------------------
    public class sJuzInfo
    {
    	/**
    	 * 1-based surah and ayah where the juz begins. The scroll listener folds them into a
    	 * surah*1000+ayah key, so juz 2 at (2, 142) becomes 2142.
    	 */
    	int Surah, Ayah;
	    String NameAr, NameEn;
	    /**
	     * NameAr is stored but only NameEn is read in this class, for the juz picker labels.
	     */
	    sJuzInfo(int SurahP, int AyahP, String NameArP, String NameEnP)
	    {
	    	Surah = SurahP;
	    	Ayah  = AyahP;
	    	NameAr= NameArP;
	    	NameEn= NameEnP;
	    }
    	
    };

//--------------------------------------------------------------------------------------------------
    sJuzInfo[] JuzInfo = {
    	new sJuzInfo(1, 1, "\u0627\u0644\u0645", "Alif Lam Meem"),
    	new sJuzInfo(2, 142, "\u0633\u064e\u064a\u064e\u0642\u064f\u0648\u0644\u064f", "Sayaqool"),
    	new sJuzInfo(2, 253, "\u062a\u0650\u0644\u0652\u0643\u064e \u0627\u0644\u0631\u0651\u064f\u0633\u064f\u0644\u064f", "Tilkal Rusull"),
    	new sJuzInfo(3, 92, "\u0644\u064e\u0646\u0652 \u062a\u064e\u0646\u064e\u0627\u0644\u064f\u0648\u0627", "Lan Tana Loo"),
    	new sJuzInfo(4, 24, "\u0648\u064e\u0627\u0644\u0652\u0645\u064f\u062d\u0652\u0635\u064e\u0646\u064e\u0627\u062a\u064f", "Wal Mohsanat"),
    	new sJuzInfo(4, 148, "\u0644\u064e\u0627 \u064a\u064f\u062d\u0650\u0628\u0651\u064f \u0627\u0644\u0644\u0651\u064e\u0647\u064f", "La Yuhibbullah"),
    	new sJuzInfo(5, 83, "\u0648\u064e\u0625\u0650\u0630\u064e\u0627 \u0633\u064e\u0645\u0650\u0639\u064f\u0648\u0627", "Wa Iza Samiu"),
    	new sJuzInfo(6, 111, "\u0648\u064e\u0644\u064e\u0648\u0652 \u0623\u064e\u0646\u0651\u064e\u0646\u064e\u0627", "Wa Lau Annana"),
    	new sJuzInfo(7, 88, "\u0642\u064e\u0627\u0644\u064e \u0627\u0644\u0652\u0645\u064e\u0644\u064e\u0623\u064f", "Qalal Malao"),
    	new sJuzInfo(8, 41, "\u0648\u064e\u0627\u0639\u0652\u0644\u064e\u0645\u064f\u0648\u0627", "Wa A'lamu"),
    	new sJuzInfo(9, 94, "\u064a\u064e\u0639\u0652\u062a\u064e\u0630\u0650\u0631\u064f\u0648\u0646\u064e", "Yatazeroon"),
    	new sJuzInfo(11, 6, "\u0648\u064e\u0645\u064e\u0627 \u0645\u0650\u0646\u0652 \u062f\u064e\u0627\u0628\u0651\u064e\u0629\u064d", "Wa Mamin Da'abat"),
    	new sJuzInfo(12, 53, "\u0648\u064e\u0645\u064e\u0627 \u0623\u064f\u0628\u064e\u0631\u0651\u0650\u0626\u064f", "Wa Ma Ubrioo"),
    	new sJuzInfo(15, 2, "\u0631\u064f\u0628\u064e\u0645\u064e\u0627", "Rubama"),
    	new sJuzInfo(17, 1, "\u0633\u064f\u0628\u0652\u062d\u064e\u0627\u0646\u064e \u0627\u0644\u0651\u064e\u0630\u0650\u064a", "Subhanallazi"),
    	new sJuzInfo(18, 75, "\u0642\u064e\u0627\u0644\u064e \u0623\u064e\u0644\u064e\u0645\u0652", "Qal Alam"),
    	new sJuzInfo(21, 1, "\u0627\u0642\u0652\u062a\u064e\u0631\u064e\u0628\u064e", "Aqtarabo"),
    	new sJuzInfo(23, 1, "\u0642\u064e\u062f\u0652 \u0623\u064e\u0641\u0652\u0644\u064e\u062d\u064e", "Qadd Aflaha"),
    	new sJuzInfo(25, 21, "\u0648\u064e\u0642\u064e\u0627\u0644\u064e \u0627\u0644\u0651\u064e\u0630\u0650\u064a\u0646\u064e", "Wa Qalallazina"),
    	new sJuzInfo(27, 60, "\u0623\u064e\u0645\u0651\u064e\u0646\u0652 \u062e\u064e\u0644\u064e\u0642\u064e", "A'man Khalaq"),
    	new sJuzInfo(29, 45, "\u0627\u062a\u0652\u0644\u064f \u0645\u064e\u0627 \u0623\u064f\u0648\u062d\u0650\u064a\u064e", "Utlu Ma Oohi"),
    	new sJuzInfo(33, 31, "\u0648\u064e\u0645\u064e\u0646\u0652 \u064a\u064e\u0642\u0652\u0646\u064f\u062a\u0652", "Wa Manyaqnut"),
    	new sJuzInfo(36, 22, "\u0648\u064e\u0645\u064e\u0627 \u0644\u0650\u064a\u064e", "Wa Mali"),
    	new sJuzInfo(39, 32, "\u0641\u064e\u0645\u064e\u0646\u0652 \u0623\u064e\u0638\u0652\u0644\u064e\u0645\u064f", "Faman Azlam"),
    	new sJuzInfo(41, 47, "\u0625\u0650\u0644\u064e\u064a\u0652\u0647\u0650 \u064a\u064f\u0631\u064e\u062f\u0651\u064f", "Elahe Yuruddo"),
    	new sJuzInfo(46, 1, "\u062d\u0645", "Ha'a Meem"),
    	new sJuzInfo(51, 31, "\u0642\u064e\u0627\u0644\u064e \u0641\u064e\u0645\u064e\u0627 \u062e\u064e\u0637\u0652\u0628\u064f\u0643\u064f\u0645\u0652", "Qala Fama Khatbukum"),
    	new sJuzInfo(58, 1, "\u0642\u064e\u062f\u0652 \u0633\u064e\u0645\u0650\u0639\u064e \u0627\u0644\u0644\u0651\u064e\u0647\u064f", "Qadd Sami Allah"),
    	new sJuzInfo(67, 1, "\u062a\u064e\u0628\u064e\u0627\u0631\u064e\u0643\u064e \u0627\u0644\u0651\u064e\u0630\u0650\u064a", "Tabarakallazi"),
    	new sJuzInfo(78, 1, "\u0639\u064e\u0645\u0651\u064e \u064a\u064e\u062a\u064e\u0633\u064e\u0627\u0621\u064e\u0644\u064f\u0648\u0646\u064e", "Amma Yatasa'aloon"),
    };
//--------------------------------------------------------------------------------------------------        

		Typeface Urdufont;
		/**
		 * Loaded from an asset path kept in the "English font" setting each time the text is
		 * rebuilt. It is applied in qTextView.SetText only when that setting is non-empty;
		 * otherwise the TextView keeps its default face.
		 */
		Typeface EnglishFont;
		/**
		 * Handles the user database. ReadStatus creates its tables, and the bookmark toggle in
		 * InitFooter runs raw SQL through it.
		 */
		DBAdapter UserDBAdapter;
		AsbabAlNuzul mAsbabAlNuzul;
		/**
		 * Shared helper instance, fetched in onCreate. It supplies fonts (Arabicfont3P,
		 * EnglishFont) and the lite-version prompt.
		 */
		Common mCommon;
		/**
		 * Dialog ids for showDialog and onCreateDialog. For DIALOG_SELECT_RECITER onCreateDialog
		 * returns null; the reciter picker is built directly by GetReciterQueryDialog.
		 */
		static protected int DIALOG_DOWNLOAD_PROGRESS = 0;
		/**
		 * showDialog caches each built dialog by id until removeDialog is called. That is why
		 * every selector branch below removes its dialog after dismissing it: the next showDialog
		 * then rebuilds it with the current SelectedSurah.
		 */
		static protected int DIALOG_SELECT_RECITER = 3;
		static protected int DIALOG_SELECT_MANZIL  = 4;
		static protected int DIALOG_SELECT_RUKUH   = 5;
		/**
		 * The main Surah/Verse selector. The manzil, ruku and juz dialogs each set SelectedSurah
		 * or LastReadAyah and then reopen this one, so the final choice is always confirmed with
		 * its OK button.
		 */
		static protected int DIALOG_SELECT_QURAN_SELECTOR = 6;
		static protected int DIALOG_SELECT_JUZ = 7;
		//---------------------------------

		public static final String SHARED_PREFS_NAME = "eIslamExplorer_QuranTranslations_Prefs";

		//--------------------------------------------------------------------------------------------------
		static CharSequence[] RecitersNames =
		    {	"Abdul Basit Murattal(64kbps)",
					"Abdul Basit Murattal(192kbps)",
					"Abdul Basit Mujawwad(128kbps)",
					"Abdullah Basfar (32kbps)",
					"Abdullah Basfar (64kbps)",
					"Abdullah Basfar (192kbps)",
					"Abdurrahman As-Sudais (64kbps)",
					"Abdurrahman As-Sudais (192kbps)",
					"Abu Bakr Ash-Shaatree (64kbps)",
					"Abu Bakr Ash-Shaatree (128kbps)",
					"Ahmed ibn Ali al-Ajamy (64kbps)",
					"Ahmed ibn Ali al-Ajamy (128kbps)",
					"Alafasy (64kbps)",
					"Alafasy (128kbps)",
					"Ghamadi (40kbps)",
					"Hani Rifai (64kbps)",
					"Hani Rifai (192kbps)",
					"Husary (64kbps)",
					"Hudhaify (32kbps)",
					"Hudhaify (64kbps)",
					"Hudhaify (128kbps)",
					"Ibrahim Akhdar (32kbps)",
					"Maher Al Muaiqly (64kbps)",
					"Menshawy Mujawwad (16kbps)",
					"Muhammad al Tablaway (64kbps)",
					"Muhammad Ayyoub (128kbps)",
					"Muhammad Jibreel (64kbps)",
					"Saood bin Ibraaheem Ash-Shuraym (64kbps)",
					"Muhsin Al Qasim 192kbps",
					"Salaah AbdulRahman Bukhatir 128kbps",
					"Sahih International (English)",
					"Shamshad Ali (Urdu)"
		    };
		

		/**
		 * Parallel to RecitersNames by index, both chosen through the "SelectedReciter" setting.
		 * Each entry becomes a folder segment under "<storage>/eIslamExplorer/Quran/" when mp3
		 * paths are built, and is passed to the downloader as the reciter argument.
		 */
		static CharSequence[] RecitersDownloadLinks =
		    {	"Abdul_Basit_Murattal_64kbps",
					"Abdul_Basit_Murattal_192kbps",
					"Abdul_Basit_Mujawwad_128kbps",
					"Abdullah_Basfar_32kbps",
					"Abdullah_Basfar_64kbps",
					"Abdullah_Basfar_192kbps",
					"Abdurrahmaan_As-Sudais_64kbps",
					"Abdurrahmaan_As-Sudais_192kbps",
					"Abu_Bakr_Ash-Shaatree_64kbps",
					"Abu_Bakr_Ash-Shaatree_128kbps",
					"Ahmed_ibn_Ali_al-Ajamy_64kbps_QuranExplorer.Com",
					"Ahmed_ibn_Ali_al-Ajamy_128kbps_ketaballah.net",
					"Alafasy_64kbps",
					"Alafasy_128kbps",
					"Ghamadi_40kbps",
					"Hani_Rifai_64kbps",
					"Hani_Rifai_192kbps",
					"Husary_64kbps",
					"Hudhaify_32kbps",
					"Hudhaify_64kbps",
					"Hudhaify_128kbps",
					"Ibrahim_Akhdar_32kbps",
					"Maher_AlMuaiqly_64kbps",
					"Menshawi_16kbps",
					"Mohammad_al_Tablaway_64kbps",
					"Muhammad_Ayyoub_128kbps",
					"Muhammad_Jibreel_64kbps",
					"Saood_ash-Shuraym_64kbps",
					"Muhsin_Al_Qasim_192kbps",
					"Salaah_AbdulRahman_Bukhatir_128kbps",
					"English/Sahih_Intnl_Ibrahim_Walk_192kbps",
					"translations/urdu_shamshad_ali_khan_46kbps"
		    };


	//--------------------------------------------------------------------------------------------------

    
    private void ReadStatus()
    {
    	// Tables are created first, so the bookmark lookups made later by FillLongClickToolBar and
    	// the bookmark button never hit a missing table.
    	UserDBAdapter.CreateTablesIfNotExists();

    	// The window flags follow the saved "Full screen" setting before any text is drawn.
    	DisplayFullScreen();
    	// Drops selected translations that are not available in the lite build and guarantees at
    	// least one remains, so SetQuranTextInBackGround never builds rows with zero translations.
    	ReadEnabledTranslationStatus();
		// Clamps a stored font index that is too large, for example 12 becomes 9 with ten
		// ArabicFontNames, so it can safely index that array.
		if( QuranSettingsActivity.get( "Arabic font" ).getIntValue() >= ArabicFontNames.length )
    		QuranSettingsActivity.get( "Arabic font" ).SetValue( ArabicFontNames.length-1 );
		
		// In the lite build this may override the clamped font with the default font again and
		// reset sizes and zoom. It must therefore run before the font id is copied to the Arabizer
		// below.
		AdjustVariablesForLiteVersion();
		
		// Arabizer keeps its own copy of the font id. The same copy is refreshed when the settings
		// screen or the word-by-word screen returns.
		ArabizerLib.ArabicFontID = QuranSettingsActivity.get( "Arabic font" ).getIntValue();
    	
    }
    
	/**
	 * Walks every known translation, refreshes its IsSelected flag from stored state, and clears
	 * the flag for any key that QuranTranslationHandler.IsAvailableLite rejects. Only translations
	 * that stay selected are counted toward the minimum of one.
	 */
	void ReadEnabledTranslationStatus()
	{
		   int NoOfTranslationsSelected = 0;
		   for( int Index=0; Index<QuranTranslationHandler.mTranslations.length; Index++ )
		   {
			   QuranTranslationHandler.TranslationInfo ti =  QuranTranslationHandler.mTranslations[Index];
			   // RecalculateIsSelected reloads the flag from stored state, so the result reflects
			   // changes made by QuranTranslationSelectorActivity.
			   ti.RecalculateIsSelected( this.getApplicationContext() );
			   if( ti.IsSelected  )
			   {
				   // A translation unavailable in this build is unselected and persisted as
				   // unselected, so it does not count toward the total.
				   if( !QuranTranslationHandler.IsAvailableLite( this.getApplicationContext(), ti.Key ) )
				   {
					   QuranTranslationHandler.mTranslations[Index].SetIsSelected( this.getApplicationContext(), false );
				   }
				   else
				   {	
					   NoOfTranslationsSelected++;
				   }
			   }
		   }
		   // Example: if only one translation was selected and it was just rejected, the count is
		   // 0, so entry 0 is reselected and the list still has a text to show.
		   if( NoOfTranslationsSelected <= 0 )
		   {
			   // Always keep at least the first translation selected
			   QuranTranslationHandler.mTranslations[0].SetIsSelected( this.getApplicationContext(), true );
		   }
	}
	

	/**
	 * In the lite build, forces the Arabic font to the default id, keeps both text sizes within
	 * 11..17 (otherwise 12) and zoom at 100, with one toast if anything changed. It also shows or
	 * hides the lite warning bar. Outside the lite build it only hides that bar. It is called from
	 * ReadStatus, OnSettings, DisplayToolbar and the settings result, so the limits are reapplied
	 * after every settings visit.
	 */
	void AdjustVariablesForLiteVersion()
	{
	    if( Common.IsLite( this ) )
	    {
	    	boolean Adjusted = false;
			if( QuranSettingsActivity.get( "Arabic font" ).getIntValue() != Common.GetDefaultArabicFontID(this) )
			{
				QuranSettingsActivity.get( "Arabic font" ).SetValue( Common.GetDefaultArabicFontID(this));
				Adjusted = true;
			}
			// The accepted range is 11 to 17 inclusive: a stored 10 or 18 is reset to 12.
			if( QuranSettingsActivity.get( "Urdu font size" ).getIntValue() <= 10 || QuranSettingsActivity.get( "Urdu font size" ).getIntValue()  > 17 ){
				QuranSettingsActivity.get( "Urdu font size" ).SetValue( 12 );
				Adjusted = true;
			}
			if( QuranSettingsActivity.get( "English font size" ).getIntValue() <=10 || QuranSettingsActivity.get( "English font size" ).getIntValue() >17  ){
				QuranSettingsActivity.get( "English font size" ).SetValue( 12 );
				Adjusted = true;
			}
			// Zoom is pinned to 100 in the lite build because qTextView passes this value to
			// ArabicTextView for Arabic rows.
			if( QuranSettingsActivity.get( "Zoom level" ).getIntValue() != 100){
				QuranSettingsActivity.get( "Zoom level" ).SetValue( 100 );
				Adjusted = true;
			}
			// One toast covers all the adjustments above, however many of them were made.
			if( Adjusted )
			{
			  Toast.makeText(this, "Selected font size not available in Lite version", Toast.LENGTH_SHORT ).show();
			}
						
			// The bar appears only when colour-coded tajweed is switched on but IsTajweed refuses
			// it for the current surah.
			if( QuranSettingsActivity.get( "Color Coded Tajweed" ).getBoolValue() && !IsTajweed() )
			{
				String PromptText = "Color coded tajweed for this surah not available in <font color='#FF0000'>eIslamExplorer Lite</font>."
						+ " Click here to <font color='#00FF00'>buy application</font>.";
				{
					// Setting the text from Html.fromHtml lets the inline font colours in
					// PromptText show.
					final TextView tv = (TextView) findViewById(R.id.tvLiteVersionWarning);
					tv.setText(Html.fromHtml(PromptText));
					// Tapping anywhere on the warning text starts the purchase flow through
					// Common.StartBuyApp.
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v)
						{
							Common.StartBuyApp(QuranExplorerActivity.this);
						}
					});
					// Marquee scrolling needs the ellipsize mode, a single line and the selected
					// state together; setSelected(true) is what starts the text moving.
					tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					tv.setHorizontallyScrolling(true);
					tv.setSelected(true);
					tv.setHorizontallyScrolling(false);
					tv.setFocusableInTouchMode(true);
					tv.setSingleLine();
					// A repeat limit of -1 makes the marquee repeat without end.
					tv.setMarqueeRepeatLimit(-1);
				}
				// The bar stays visible until a later call finds tajweed available, for example
				// after moving to surah 1, 2 or 100 and above.
				findViewById( R.id.LiteVersionBar ).setVisibility( View.VISIBLE );
			}
			else
				findViewById( R.id.LiteVersionBar ).setVisibility( View.GONE );
		
	    }
	    else
	    {
			findViewById( R.id.LiteVersionBar ).setVisibility( View.GONE );
	    }
		
	}
	
	// In the Lite version color coded tajweed is only available for surahs 1, 2 and 100 onwards
	private boolean IsTajweed()
	{
		// Example: in the lite build with "LastReadSurah" 50 the result is false, so rows render
		// without colour coding; at surah 100, or in the full build, it follows the setting alone.
		return QuranSettingsActivity.get( "Color Coded Tajweed" ).getBoolValue() &&
			  (   !Common.IsLite( this ) ||
					  QuranSettingsActivity.get( "LastReadSurah" ).getIntValue() <= 2  ||
					  QuranSettingsActivity.get( "LastReadSurah" ).getIntValue() >= 100
			  );
	}

    /**
     * Runs from onStop. Any exception while reading the list position is dropped, so stopping the
     * activity never fails here.
     */
    private void SaveStatus()
    {
    	try {
			// The saved "LastReadAyah" is what the next launch scrolls to, since
			// SetQuranTextInBackGround ends with ScrollToAyah on that value.
			SetCurAyahAsPerScreenScrollPos();
		} catch (Exception e) {
			// just reject the exception
		}
    }
    
    /**
     * The list has a header at position 0, and RowDataArray index n-1 sits at position n. So the
     * first visible position is directly the 1-based number of the ayah at the top of the screen.
     */
    public void SetCurAyahAsPerScreenScrollPos()
    {
    	QuranSettingsActivity.get( "LastReadAyah" ).SetValue( GetFirstAyahOnScreen() );        		
    }

    /**
     * Shows "<n : name> (<meaning>) [Juzz : j - Verses :count]", rewritten by the scroll listener
     * whenever the juz or surah changes.
     */
    TextView tvSurahName = null;
    ListView AyahsListView = null;
    /**
     * Written by the scroll listener on the UI thread and polled by the image-sharing background
     * thread. volatile makes each poll see the latest value instead of a cached one.
     */
    volatile boolean  AyahsListViewStoppedScroll = true;

    PowerManager pm;
    /**
     * A dim screen lock held only while audio plays: acquired in PlayAndHighlightAyah and released
     * on pause, stop or the end of the surah. It is separate from the WakeLock helper used by the
     * "Stay awake" setting.
     */
    PowerManager.WakeLock wake_lock;

    /**
     * Position 0 is the header, so a list scrolled to the very top reports ayah 1 rather than 0.
     */
    private int GetFirstAyahOnScreen()
    {
    	return  (AyahsListView.getFirstVisiblePosition() == 0 ?  1 :AyahsListView.getFirstVisiblePosition());        		
    }

    /**
     * Same mapping as GetFirstAyahOnScreen. IsAyahOnScreen uses the two together to decide whether
     * playback must scroll.
     */
    private int GetLastAyahOnScreen()
    {
    	return  (AyahsListView.getLastVisiblePosition() == 0 ?  1 :AyahsListView.getLastVisiblePosition());        		
    }

    /** Called when the activity is first created. */
    @Override
    @TargetApi( Build.VERSION_CODES.ICE_CREAM_SANDWICH )
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass call must come first; the window feature requests below must come before
        // setContentView or they are rejected.
        super.onCreate(savedInstanceState);

        // Below API 11, and on newer devices with a hardware menu key, the title bar is removed.
        // On API 11+ without such a key the title bar stays.
        if( Build.VERSION.SDK_INT < 11 )
		{
            requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		else
		{
            if( ViewConfiguration.get(this).hasPermanentMenuKey())
            {
            	 requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
		}
		
        // Layout inflation comes before every findViewById call below.
        setContentView(R.layout.quran_explorer);

        // Created here, before any handler message can arrive, because SetQuranTextInBackGround
        // empties and refills this same list and the adapter reads it by reference.
        RowDataArray = new ArrayList<RowData>();
        mCommon = Common.getCommonInstance( this );
        // The Arabizer instance is reused by Urdu rows in qTextView.SetText and receives the
        // Arabic font id in ReadStatus.
        ArabizerLib = Arabizer.getArabizerInstance(this, MainSettingsActivity.StorageDirectory( this ) );
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Created but not acquired here; PlayAndHighlightAyah acquires it on the first ayah that
        // starts.
        wake_lock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "eIslamExplorer Player In Progress");

        //------------------------------------------------------------------------------------------
        // User database
        UserDBAdapter = DBAdapter.getDBAdapterInstance(this, 1);

        // Settings must be loaded before the first QuranSettingsActivity.get call just below.
        QuranSettingsActivity.Init(this);

    	// "Stay awake" keeps the screen on for the whole session through the WakeLock helper,
    	// independent of playback.
    	if( QuranSettingsActivity.get( "Stay awake" ).getBoolValue() )
    	{
    		WakeLock.acquire_full( this );
    	}

		tvSurahName = (TextView)findViewById(R.id.tvSurahName);
		TopToolBar = (TableLayout)findViewById(R.id.TopToolBar);
		AyahsListView = (ListView)findViewById(R.id.AyahsListView);
		// Fast scroll gives a drag thumb, useful for long surahs with hundreds of rows.
		AyahsListView.setFastScrollEnabled(true);
		// Called for its side effect only; the result is not kept.
		Common.getStorageDirectories();
		
		//---
        AyahsListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
        	// These fields live in the anonymous listener, so they persist across scroll events.
        	// -1 means "not yet seen", which forces the first title update.
        	int LastAyah = -1;
        	int LastDisplayedSurah   = -1;
        	int LastDisplayedJuzz    = -1;
        	int LastTop = -1;
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
   	        	// Update title with the current juz
	        	int FirstAyahOnScreen = GetFirstAyahOnScreen();
	        	// Finds the last juz whose start is at or before the screen top, using the key
	        	// surah*1000+ayah. Example: surah 2 with ayah 150 on top gives 2150. It is not
	        	// below 1001 or 2142, but it is below 2253, so the loop stops at index 2; the
	        	// decrement gives 1, shown as "Juzz : 2".
	        	int CurJuz = 0;
	        	for( CurJuz=0; CurJuz<JuzInfo.length ; CurJuz++)
	        	{
	        		int CurPos = QuranSettingsActivity.get( "LastReadSurah" ).getIntValue() * 1000 + FirstAyahOnScreen;
	        		int JuzPos = JuzInfo[CurJuz].Surah * 1000 +  JuzInfo[CurJuz].Ayah;
	        		if( CurPos < JuzPos )
	        			break;
	        	}
	        	// If the position is past the last juz start the loop ends at JuzInfo.length, and
	        	// the decrement still yields the last index (29).
	        	CurJuz--;
	        	
	        	// Rewriting the title only when juz or surah changes avoids posting a Runnable on
	        	// every scroll frame.
	        	if( LastDisplayedJuzz != CurJuz || LastDisplayedSurah != QuranSettingsActivity.get( "LastReadSurah" ).getIntValue() )
	        	{
		        	final String Text4tvSurahName = SurahNamesEn[ QuranSettingsActivity.get( "LastReadSurah" ).getIntValue() - 1]
		        			 						    + " ("+ SurahNamesInfo[ QuranSettingsActivity.get( "LastReadSurah" ).getIntValue() - 1] + ")"
														+" [Juzz : "+ (CurJuz+1) + " - Verses :"+ Common.AyahInSurah[ QuranSettingsActivity.get( "LastReadSurah" ).getIntValue()-1 ]+"]";
		        	 // The text is set inside a Runnable on tvSurahName's queue, after a 10 ms
		        	 // sleep. The update therefore runs after the current scroll callback, not
		        	 // during it.
		        	 tvSurahName.post( new Runnable() {
			 		 		 @Override
			 		 		 public void run() {
			 		 		     try {
				 		 		    Thread.sleep(10);
				 		 		    tvSurahName.setText( Text4tvSurahName );
			 		 		     } catch (Exception e) {
			 		 		         e.printStackTrace();
			 		 		     }
			 		 		}
			 		 	} );
	        		  

	        		  LastDisplayedJuzz      = CurJuz;
	        		  LastDisplayedSurah   = QuranSettingsActivity.get( "LastReadSurah" ).getIntValue();
	        	}
	        	
	        	// Update LastAyahno
	        	
	        	if( LastAyah == -1 )
	        		LastAyah = QuranSettingsActivity.get( "LastReadAyah" ).getIntValue();
	        	
	        	// The saved ayah moves only after the screen has moved 10 or more ayahs from the
	        	// last saved value. Example: saved 5, top now 14 (difference 9) keeps 5; top 15
	        	// saves 15.
	        	int AyahDiff = FirstAyahOnScreen - LastAyah;
	        	if(  AyahDiff > 9 || AyahDiff < -9 )
	        	{
		        		LastAyah = FirstAyahOnScreen;
		        		// Landing on the top row reads as ayah 1. Such a position replaces the
		        		// saved ayah only when that is already 1 or less, so a saved place further
		        		// down is not overwritten by 1.
		        		if( LastAyah != 1 || QuranSettingsActivity.get( "LastReadAyah" ).getIntValue() <= 1 )
		        			QuranSettingsActivity.get( "LastReadAyah" ).SetValue( LastAyah );
	        	}

				// Keeps the floating ayah-number view aligned with the row under it on every
				// scroll frame and state change.
				SetAyahNoViewPosition();
            }

            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
				// Only SCROLL_STATE_IDLE counts as stopped. The sharing thread waits for this
				// before capturing a row.
				if( scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE )
				{
					AyahsListViewStoppedScroll = true;
				}
				else
				{
					AyahsListViewStoppedScroll = false;					
				}
				
				SetAyahNoViewPosition();
			}


			// Takes the first visible child that has an AyahNoLayout, gives its AyahNoView the
			// row's current top as yOffSet and invalidates it so it redraws, then stops. Only one
			// number view is adjusted per call.
			private void SetAyahNoViewPosition()
			{
				for( int i = AyahsListView.getFirstVisiblePosition(); i <= AyahsListView.getLastVisiblePosition(); i++ )
				{
					Log.i("SetAyahNoViewPosition", "Already initialized");
					// getChildAt takes an index among the views on screen, not an adapter
					// position, hence the subtraction of the first visible position.
					View wantedView = AyahsListView.getChildAt( i - AyahsListView.getFirstVisiblePosition() );
					if( wantedView == null )
						continue;
					LinearLayout AyahNoLayout = (LinearLayout)wantedView.findViewById(R.id.AyahNoLayout);
					if( AyahNoLayout == null )
						continue;
					// The AyahNoView is the only child that MyListViewAdapter.getView adds to this
					// layout.
					AyahNoView anw = (AyahNoView)AyahNoLayout.getChildAt(0);
					if( anw != null )
					{
						anw.yOffSet = wantedView.getTop();
						LastTop = wantedView.getTop();
						anw.invalidate();
					}
					break;
				}
			}
		});
        
		// Spinner shown while text is rebuilt. Not cancelable, so the user cannot touch the list
		// while RowDataArray is being refilled.
		mTextUpdateProgressDialog = new ProgressDialog(this);
		mTextUpdateProgressDialog.setMessage("Updating content..");
		mTextUpdateProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mTextUpdateProgressDialog.setCancelable(false);
		

		// Horizontal progress dialog handed to each QuranAudioDownLoader, and returned by
		// onCreateDialog for DIALOG_DOWNLOAD_PROGRESS. Cancelable, unlike the text dialog.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Downloading file..");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable( true );

		// Shown before the initial task is posted, so it is visible during the first text load.
		mTextUpdateProgressDialog.show();
		
        // A short-lived thread waits 100 ms and then posts HandlerMessage_Do_Initial_Task. Init
        // and the first text load therefore run on the UI thread only after onCreate has returned
        // and the progress dialog has been drawn.
        new Thread()
        {
            @Override
            public void run() {
                try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
                handler.sendEmptyMessage(HandlerMessage_Do_Initial_Task);
            }
        }.start();
    }

    

    @Override
    protected void onDestroy() {
      // Releases the "Stay awake" lock and the MediaPlayer's native resources. The player field is
      // not cleared, so nothing may play after this point.
      WakeLock.release();
      if( mediaPlayer != null )
    	  mediaPlayer.release();
      super.onDestroy();
    }
    
    
    /**
     * The footer and toolbar controls below are all looked up in InitFooter and stay null until
     * the initial task has run.
     */
    ImageButton BtnSurahNext  = null;
    ImageButton BtnSurahPrev  = null;
    ImageView   BtnSurahNext2 = null;
    ImageView   BtnSurahPrev2 = null;
    ImageButton BtnAyahNext   = null;
    ImageButton BtnAyahPrev   = null;
    ImageButton BtnSurahPlay  = null;
    ImageButton BtnGoto       = null;
    ImageButton BtnTranslation = null;
    ImageView HeaderBismillah = null;  
    ImageButton tbb_bookmark  = null;
    ImageButton tbb_settings  = null;
    ImageButton tbb_done         = null;
    TextView tbb_ayahno          = null;
    ImageButton tbb_share_image  = null;
    ImageButton tbb_share_text   = null;
    ImageButton tbb_wordbyword   = null;
    ImageButton tbb_surah_play   = null;
    ImageButton tbb_note         = null;
    ImageButton tbb_goto         = null;
    ImageButton tbb_translation  = null;
    /**
     * The normal bottom toolbar. SetMode hides it while the long-click toolbar (LongClickToorBar)
     * is shown in its place.
     */
    TableLayout BottomToolBarLayout   = null;
    /**
     * Tajweed legend row, visible only when DisplayToolbar's three conditions hold. The sharing
     * image includes it under the same conditions.
     */
    TableRow TajweedToolBarLayout = null;
    LinearLayout BottomToolBarLayoutParent   = null;
    ScrollView LongClickToorBar  = null;
    LinearLayout HeaderView        = null;

    /**
     * 0-based surah index used by the selector dialogs. It becomes the new "LastReadSurah" only
     * when the selector's OK is pressed with a valid verse.
     */
    int SelectedSurah = 0;
    /**
     * Current value and limits for the number editor built by GetFontSizeEditLayOut. Its plus and
     * minus buttons wrap between TempMinVal and TempMaxVal.
     */
    int TempVal, TempMinVal, TempMaxVal;
    int TempSelectedFont;
    int SelectedManzil = 0;
    /**
     * Playback position in the order 0, then -1 where the surah shows a bismillah, then 1, 2, and
     * so on (see onCompletion). Values beyond the surah's ayah count end playback.
     */
    int CurrentlyAyahPlaying = 0;
    /**
     * 1-based ayah chosen by long-click or tap, or set by playback. The image capture sets it to
     * -1 for the duration so no row matches the highlight.
     */
    int SelectedAyah = 0;
    Arabizer ArabizerLib;

    /**
     * Shared by InitGotoLayout and GetFontSizeEditLayOut; whichever ran last owns it. The selector
     * dialog's callbacks read their EditText through this field.
     */
    LinearLayout NoEditorview = null;

    public ProgressDialog mProgressDialog = null;
    public ProgressDialog mTextUpdateProgressDialog = null;


    /**
     * Result handling keys on the result code the child returns, not on this request code.
     * ProcessOnActivityResults reloads the text when that code is 15.
     */
    private void OnTranslation()
    {
		Intent intent = new Intent(this, QuranTranslationSelectorActivity.class);
		startActivityForResult(intent, 15);
    }
    
    /**
     * The lite limits are reapplied before the settings screen reads the values; a result code of
     * 8 reapplies them again afterwards.
     */
    private void OnSettings()
    {
    	AdjustVariablesForLiteVersion();
		Intent intent = new Intent( this, QuranSettingsActivity.class);
		startActivityForResult( intent, 8);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.quran, menu);
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
    	// Both font and second translation items are hidden on every menu preparation, so they
    	// never show even if the menu resource lists them.
    	menu.findItem(R.id.mnuFonts).setVisible(false);
    	menu.findItem(R.id.mnuTranslation2).setVisible( false );
        return true;
    }
    

    /**
     * Leaves selection mode and seeds the selector with the current surah (0-based), so the
     * dialog's list opens with that surah ticked.
     */
    private void OnGoTo()
    {
    	SetMode( Modes.NORMAL );

        SelectedSurah = QuranSettingsActivity.get( "LastReadSurah" ).getIntValue()-1;
        showDialog(DIALOG_SELECT_QURAN_SELECTOR);
    }

    /* Handles item selections */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Any menu action first stops running audio, so later screens never start while a surah is
    	// still playing.
    	ResetPlayer();
    	int ID = item.getItemId();
    	if( ID == R.id.mnuGoTo )
    	{
    		OnGoTo();
        }
    	else if( ID == R.id.mnuBookmarks )
    	{
        	Intent BookmarkIntent = new Intent(  this, BookmarksActivity.class );
        	BookmarkIntent.putExtra( "Command", "Display" );
            // The bookmarks screen may return result code 1 with an "OpenQuranSurahAyah" or
            // "OpenHadithBook" command, handled in ProcessOnActivityResults.
            startActivityForResult( BookmarkIntent, 1 );
        }
    	else if( ID == R.id.mnuSearch )
    	{
    		StartSearchActivity();
        }
    	else if( ID == R.id.mnuSettings )
    	{
    		OnSettings();
        }
    	else if( ID == R.id.mnuTranslation )
    	{
    		OnTranslation();
        }
    	else if( ID == R.id.mnuTranslation2 )
    	{
    		// hidden item, nothing to do
        }
    	else if( ID == R.id.mnuShare )
    	{
        	Intent ShareIntent = new Intent(  this, ShareQuranActivity.class );
        	// SurahName is "<number> - <meaning>", for example "2 - The Cow"; MaxAyah bounds the
        	// range the share screen lets the user pick.
        	ShareIntent.putExtra( "SurahName", QuranSettingsActivity.get( "LastReadSurah" ).getIntValue() + " - "+ SurahNamesInfo[ QuranSettingsActivity.get( "LastReadSurah" ).getIntValue()-1] );
        	ShareIntent.putExtra( "MaxAyah",   "" + Common.AyahInSurah[ QuranSettingsActivity.get( "LastReadSurah" ).getIntValue()-1] );
            startActivityForResult( ShareIntent, 13 );
        }
    	else if( ID == R.id.mnuDnldRecitations )
    	{
    		Intent QuranRecitationDownloaderSelectorIntent = new Intent(  this, QuranRecitationDownloaderSelectorActivity.class );
            // A negative request code makes startActivityForResult behave like startActivity, so
            // no result comes back for this screen.
            startActivityForResult( QuranRecitationDownloaderSelectorIntent, -1 );
        }
    	else if( ID == R.id.mnuRateApp )
    	{
			new AppRate(this).showDefaultDialog();
        }
    	else
    	{
        	// Any menu id not listed above just reports itself as not implemented.
        	Toast.makeText(this, "[" + item.getTitle() + "] yet not implemented", Toast.LENGTH_SHORT).show();
        }

        return true;
    }

    
    TableLayout TopToolBar = null;
    /**
     * What values for this activity's Handler. Background work posts these instead of touching
     * views itself.
     */
    protected static final int HandlerMessage_Do_Initial_Task = 10001;
	protected static final int HandlerMessage_UpdateQuranText = 10002;
	protected static final int HandlerMessage_ScrollToAyah = 10003;
	protected static final int HandlerMessage_NotifyListView = 10004;

	/**
	 * Created while the activity is constructed on the main thread, so it runs its messages on the
	 * UI thread. That lets background threads request view work by message only.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch( msg.what )
			{
			// Order matters: Init binds views and adds the list header; an explicit open command
			// overrides the saved position; the text is then built; and only after the adapter
			// exists can pending activity results be applied.
			case HandlerMessage_Do_Initial_Task:
				Init();
				// The launching intent must carry extras with a "Command" string; other command
				// values just keep the saved position.
				if( getIntent().getExtras().getString("Command").equals("OpenQuranSurahAyah") )
				{
					String sSurah = getIntent().getExtras().getString("Surah");
					String sAyah  = getIntent().getExtras().getString("Ayah");
					QuranSettingsActivity.get( "LastReadSurah" ).SetValue( sSurah );
					QuranSettingsActivity.get( "LastReadAyah" ).SetValue( sAyah );
				}
				SetQuranTextInBackGround();
				mTextUpdateProgressDialog.dismiss();
				ProcessOnActivityResults();
				break;
			// Posted by SetQuranText's background task. The progress dialog it showed is dismissed
			// here once the rebuild is done.
			case HandlerMessage_UpdateQuranText:
				SetQuranTextInBackGround();
				mTextUpdateProgressDialog.dismiss();
				break;
			// arg1 carries the 1-based ayah to scroll to. The image-sharing thread uses this so
			// the scrolling itself happens on the UI thread.
			case HandlerMessage_ScrollToAyah:
				ScrollToAyah( msg.arg1 );
				break;
			case HandlerMessage_NotifyListView:
				// Lets background code request a redraw of the rows, for example after changing
				// SelectedAyah during image capture.
				ListAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

    /**
     * One-time setup run from the initial handler message, after the settings are read. It binds
     * all footer and tajweed buttons, adds the list header and looks up the toolbar views that
     * SetMode and DisplayToolbar toggle.
     */
    private void Init()
    {
		ReadStatus();
        InitFooter();
        InitTajweedBtns();

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with the list as parent but attachToRoot false gives the header the list's
        // layout params without adding it twice.
        HeaderView = (LinearLayout)inflater.inflate(R.layout.quran_explorer_header, AyahsListView, false);
        
        // The header is added before any adapter is set (SetQuranTextInBackGround sets it later).
        // It takes position 0, which shifts every ayah row to the position equal to its 1-based
        // number.
        AyahsListView.addHeaderView( HeaderView );
        AyahsListView.setVerticalFadingEdgeEnabled( false );
        HeaderBismillah = (ImageView)findViewById( R.id.HeaderBismillah );
        
        BottomToolBarLayout       = (TableLayout)findViewById( R.id.BottomToolBarLayout );
        TajweedToolBarLayout      = (TableRow   )findViewById( R.id.TajweedToolBarLayout );
        BottomToolBarLayoutParent = (LinearLayout )findViewById( R.id.BottomToolBarLayoutParent );
        LongClickToorBar   = (ScrollView)findViewById( R.id.LongClickToorBar );
        TitleImageView = (ImageView)findViewById( R.id.HeadingImageView );
        // The long-click toolbar starts hidden; only SetMode(VERSE_LONG_CLICK) shows it.
        LongClickToorBar.setVisibility( View.GONE );
    }
    
    /**
     * All seven legend buttons share one listener. The tag set on each is the only thing that
     * tells TajweedHelpActivity which rule to explain.
     */
    private void InitTajweedBtns()
    {
		findViewById(R.id.TajweedBtnIkhfa).setOnClickListener(TajweedBtnOnClickListener);
		findViewById(R.id.TajweedBtnIkhfaMS).setOnClickListener(TajweedBtnOnClickListener);
		findViewById(R.id.TajweedBtnQalqala).setOnClickListener(TajweedBtnOnClickListener);
		findViewById(R.id.TajweedBtnQalb).setOnClickListener(TajweedBtnOnClickListener);
		findViewById(R.id.TajweedBtnIdghaam).setOnClickListener(TajweedBtnOnClickListener);
		findViewById(R.id.TajweedBtnIdghaamMS).setOnClickListener(TajweedBtnOnClickListener);
		findViewById(R.id.TajweedBtnGhunna).setOnClickListener(TajweedBtnOnClickListener);

		findViewById(R.id.TajweedBtnIkhfa).setTag("Ikhfa");
		findViewById(R.id.TajweedBtnIkhfaMS).setTag("IkhfaMS");
		findViewById(R.id.TajweedBtnQalqala).setTag("Qalqala");
		findViewById(R.id.TajweedBtnQalb).setTag("Qalb");
		findViewById(R.id.TajweedBtnIdghaam).setTag("Idghaam");
		findViewById(R.id.TajweedBtnIdghaamMS).setTag("IdghaamMS");
		findViewById(R.id.TajweedBtnGhunna).setTag("Ghunna");
		
    }
    
	/**
	 * Sends the tapped button's tag as the "TajweedButton" extra. The request code of -1 means no
	 * result comes back.
	 */
	private View.OnClickListener TajweedBtnOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			
			Intent iIntent = new Intent(QuranExplorerActivity.this, TajweedHelpActivity.class);
			iIntent.putExtra("TajweedButton", "" + v.getTag());
			startActivityForResult(iIntent, -1);
		}
	};

    /**
     * Looks up every footer and selection toolbar control and attaches its click behaviour. Most
     * handlers read "LastReadSurah" and SelectedAyah at click time rather than capturing values
     * now.
     */
    public void InitFooter()
    {
    	
        //---------------------------------------------------------------------------------------
        BtnSurahNext = (ImageButton)findViewById( R.id.BtnNxtSurah );
        BtnSurahPrev = (ImageButton)findViewById( R.id.BtnPreSurah );
        BtnSurahNext2 = (ImageView)findViewById( R.id.BtnNxtSurah2 );
        BtnSurahPrev2 = (ImageView)findViewById( R.id.BtnPreSurah2 );
        BtnAyahNext = (ImageButton)findViewById( R.id.BtnNxtAyah );
        BtnAyahPrev = (ImageButton)findViewById( R.id.BtnPreAyah );
        BtnSurahPlay= (ImageButton)findViewById( R.id.BtnSurahPlay );
        
        BtnGoto = (ImageButton)findViewById( R.id.BtnGoTo );
        BtnTranslation = (ImageButton)findViewById( R.id.BtnTranslations );
        tbb_bookmark = (ImageButton)findViewById( R.id.tbb_bookmark );
        tbb_settings = (ImageButton)findViewById( R.id.tbb_settings );
        tbb_done        = (ImageButton)findViewById( R.id.tbb_done );
        tbb_ayahno        = (TextView)findViewById( R.id.tbb_ayahno );
        tbb_share_image = (ImageButton)findViewById( R.id.tbb_share_image );
        tbb_share_text  = (ImageButton)findViewById( R.id.tbb_share_text );
        tbb_wordbyword  = (ImageButton)findViewById( R.id.tbb_wordbyword );
        tbb_surah_play  = (ImageButton)findViewById( R.id.tbb_surah_play );
        tbb_note  = (ImageButton)findViewById( R.id.tbb_note );
        tbb_goto  = (ImageButton)findViewById( R.id.tbb_goto );
        tbb_translation  = (ImageButton)findViewById( R.id.tbb_translation );
        
        // Renders the "( n )" label from FillLongClickToolBar in the shared Arabic font.
        tbb_ayahno.setTypeface( mCommon.Arabicfont3P );
        
        tbb_goto.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				OnGoTo();
			}
		});
        tbb_wordbyword.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				ShowWordByWord();
			}
		});
        tbb_translation.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				OnTranslation();
			}
		});
        tbb_settings.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				OnSettings();
			}
		});
        
        // Opens the bookmark editor in "AddNew" mode for the selected ayah. BookID "1" is the same
        // id the quick bookmark toggle writes.
        tbb_note.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
	        	Intent BookmarkIntent = new Intent(  QuranExplorerActivity. this, BookmarksActivity.class );
	        	BookmarkIntent.putExtra( "Command", "AddNew" );
	        	BookmarkIntent.putExtra( "BookID", "1" );
	        	BookmarkIntent.putExtra( "BookName", "Quran" );
	        	BookmarkIntent.putExtra( "Surah", "" + QuranSettingsActivity.get( "LastReadSurah" ).getIntValue() );
	        	BookmarkIntent.putExtra( "Ayah", "" + SelectedAyah );
	        	BookmarkIntent.putExtra( "SurahName", SurahNamesEn[ QuranSettingsActivity.get( "LastReadSurah" ).getIntValue()-1]  );
	            startActivityForResult( BookmarkIntent, 1 );
			}
		});
        
        // GetButtonDrawable declares IOException. On failure the buttons keep their layout images
        // and the error is only logged.
        try {
	          BtnSurahNext.setImageDrawable( Common.GetButtonDrawable( R.drawable.btn_left, getResources() ) );
	          BtnSurahPrev.setImageDrawable( Common.GetButtonDrawable( R.drawable.btn_right, getResources() ) );
		} catch (IOException e) {
			Log.w( "EL", e);
		}
        // Toggles a bookmark for the current surah and SelectedAyah in the Bookmarks table under
        // BookID 1. Removal deletes only rows whose Title and Description are empty, which matches
        // what the insert branch writes.
        tbb_bookmark.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// check existing
				if( Common.IsBookMarked(QuranExplorerActivity.this, 1 , QuranSettingsActivity.get( "LastReadSurah" ).getIntValue(), SelectedAyah ) )
				{
					tbb_bookmark.setImageResource( R.drawable.tbb_bookmark_empty );

					final String query = "Delete from Bookmarks "
						 +" Where "
			    		 +"\t\tBookID = '1' "
			    		 +"And \tChapter = '" + QuranSettingsActivity.get( "LastReadSurah" ).getIntValue()  + "' "
			    		 +"And \tSentense = '" + SelectedAyah + "' " 
			    		 +" And Title = '" + "' "
			    		 +" And Description = '" + "'";
					UserDBAdapter.execSQL( query );
				}
				else
				{
			        String Title = "";
					// ID is NULL so the database assigns it; Chapter and Sentense hold the 1-based
					// surah and ayah as quoted text.
					final String query = "INSERT INTO Bookmarks (BookID, ID, ParentID, Title, Description, Chapter, Sentense, HasChild) "
	+"VALUES( "
		+"'1', "
		+"NULL, "
		+"'1', "
	    +"'" + Title + "', "
	    +"'', "
		+"'"+ QuranSettingsActivity.get( "LastReadSurah" ).getIntValue() + "', "
		+"'"+ SelectedAyah + "', "
		+"'0' "
		+");";
					UserDBAdapter.execSQL( query );
					tbb_bookmark.setImageResource( R.drawable.tbb_bookmark );
				}
				// Rows are rebuilt so they reflect the new bookmark state straight away.
				ListAdapter.notifyDataSetChanged();
			}
		});
        
        BtnGoto.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				OnGoTo();
			}
		});
        
        BtnTranslation.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				OnTranslation();
			}
		});

        // When stopped, playback will begin at the selected ayah because CurrentlyAyahPlaying is
        // preset before the reciter dialog. In any other state the press pauses or resumes through
        // the state machine.
        tbb_surah_play.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				if( PlayerMode == Player_Stopped )
				{
					CurrentlyAyahPlaying = SelectedAyah;
					tmpSelectedReciter = QuranSettingsActivity.get("SelectedReciter").getIntValue();
					GetReciterQueryDialog().show();
				}
				else
				{
					PlayerStateMachine();
				}
			}
		});

        // Leaves selection mode; SetMode restores the normal toolbar and redraws the rows.
        tbb_done.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				SetMode( Modes.NORMAL );
			}
		});
        tbb_share_image.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// A one-ayah range: start and end are both the selected ayah.
				ShareAyahAsImage( SelectedAyah, SelectedAyah );
			}
		});
        tbb_share_text.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				ShareText( SelectedAyah, SelectedAyah );
			}
		});
        
        //---
        BtnSurahPlay.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// Resets the position and hands over to the state machine. When stopped it asks
				// for a reciter and restarts from the opening file; when paused (Ready2Play) it
				// resumes from position 0, the file played before ayah 1.
				CurrentlyAyahPlaying = 0;
				SelectedAyah = 0;
				PlayerStateMachine();
			}
		});
        
        //---
        BtnSurahNext.setOnClickListener( NextSurahOnClickListener );
        BtnSurahNext2.setOnClickListener( NextSurahOnClickListener );
        BtnSurahPrev.setOnClickListener( PrevSurahOnClickListener );
        BtnSurahPrev2.setOnClickListener( PrevSurahOnClickListener );
        BtnAyahNext.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// The saved ayah is first synced to the screen top, so "next" is relative to what
				// the user sees, not to a stale value.
				SetCurAyahAsPerScreenScrollPos();

				int CurAyah = QuranSettingsActivity.get( "LastReadAyah" ).getIntValue();
				CurAyah++;
				// Wraps past the last ayah: on the last ayah, next goes back to 1.
				if( CurAyah > Common.AyahInSurah[QuranSettingsActivity.get( "LastReadSurah" ).getIntValue()-1] )
					CurAyah = 1;
				
	    		QuranSettingsActivity.get( "LastReadAyah" ).SetValue( CurAyah );
	    		ScrollToAyah( QuranSettingsActivity.get( "LastReadAyah" ).getIntValue() );
			}
		});
        BtnAyahPrev.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				SetCurAyahAsPerScreenScrollPos();
				
				int CurAyah = QuranSettingsActivity.get( "LastReadAyah" ).getIntValue();
				CurAyah--;
				// Wraps below the first ayah: on ayah 1, previous goes to the surah's last ayah.
				if( CurAyah < 1 )
					CurAyah = Common.AyahInSurah[QuranSettingsActivity.get( "LastReadSurah" ).getIntValue()-1];
	    		QuranSettingsActivity.get( "LastReadAyah" ).SetValue( CurAyah );
	    		ScrollToAyah( QuranSettingsActivity.get( "LastReadAyah" ).getIntValue() );
			}
		});
    }
    
    /**
     * Advances to the next surah, wrapping 114 to 1, and always starts it at ayah 1. Audio is
     * stopped before the text reload is queued.
     */
    private View.OnClickListener NextSurahOnClickListener = new View.OnClickListener()
    {
			@Override
			public void onClick(View v)
			{
				SetMode( Modes.NORMAL );

	            int CurSurah = QuranSettingsActivity.get( "LastReadSurah" ).getIntValue();
				CurSurah++;
				if( CurSurah > 114 )
				{
					CurSurah = 1;
		            SelectedSurah = QuranSettingsActivity.get( "LastReadSurah" ).getIntValue()-1;
				}
	    		// Both settings are written before SetQuranText, since the rebuild reads
	    		// "LastReadSurah" for the file names and "LastReadAyah" for the final scroll.
	    		QuranSettingsActivity.get( "LastReadSurah" ).SetValue( CurSurah );
	    		QuranSettingsActivity.get( "LastReadAyah" ).SetValue( 1 );
				ResetPlayer();
				SetQuranText();
			}
		};

    /**
     * Mirror of the next-surah listener: 1 wraps to 114, ayah resets to 1, audio stops and the
     * text reloads.
     */
    private View.OnClickListener PrevSurahOnClickListener = new View.OnClickListener()
    {
			@Override
			public void onClick(View v)
			{
				SetMode( Modes.NORMAL );
				
	            int CurSurah = QuranSettingsActivity.get( "LastReadSurah" ).getIntValue();
				CurSurah--;
				if( CurSurah < 1 )
				{
					CurSurah = 114;
		            SelectedSurah = QuranSettingsActivity.get( "LastReadSurah" ).getIntValue()-1;
				}
				
	    		QuranSettingsActivity.get( "LastReadSurah" ).SetValue( CurSurah );
	    		QuranSettingsActivity.get( "LastReadAyah" ).SetValue( 1 );
				ResetPlayer();
				SetQuranText();
			}
		};
    
    //------------

        ImageView TitleImageView = null;

    TextView TempValTV = null;
    /**
     * Builds the verse-number editor and the Ruku, Manzil and Juz buttons placed inside the
     * Surah/Verse selector dialog. The heading shows the ayah count of SelectedSurah as its upper
     * limit.
     */
    public void InitGotoLayout()
    {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        NoEditorview = (LinearLayout)inflater.inflate(R.layout.quran_selector_addon, null, false);
        TextView HeadingTV = (TextView)NoEditorview.findViewById( R.id.HeadingTextView );
        HeadingTV.setText( Common.AyahInSurah[SelectedSurah] + " max" );
        EditText Editor = (EditText)NoEditorview.findViewById( R.id.editText );
  	    Editor.setText(  "" + QuranSettingsActivity.get( "LastReadAyah" ).getIntValue() );
  	    // Returning false leaves the editor's default action handling in place.
  	    Editor.setOnEditorActionListener( new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return false;
			}
		} );
  	    ImageButton BtnPlus = (ImageButton)NoEditorview.findViewById( R.id.btnPlus );
  	    BtnPlus.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText Editor = (EditText)NoEditorview.findViewById( R.id.editText );
				// Text that does not parse counts as 1 before the step. The result wraps to stay
				// between 1 and the surah's count: with 7 ayahs, 7 plus one gives 1.
				int CurNo = 1;
				try{
					CurNo = Integer.parseInt( Editor.getText().toString() );
				}catch(Exception e){ }
				CurNo++;
				if( CurNo <= 0 )
					CurNo = Common.AyahInSurah[SelectedSurah];
				if( CurNo > Common.AyahInSurah[SelectedSurah] )
					CurNo = 1;
	    	    Editor.setText(  "" + CurNo );
			}
		} );
  	    ImageButton BtnMinus = (ImageButton)NoEditorview.findViewById( R.id.btnMinus );
  	    BtnMinus.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText Editor = (EditText)NoEditorview.findViewById( R.id.editText );
				// Same parsing and wrap as the plus button: 1 minus one gives 0, which wraps to
				// the surah's last ayah.
				int  CurNo = 1;
				try{
					CurNo = Integer.parseInt( Editor.getText().toString() );
				}catch(Exception e){ }
				CurNo--;
				if( CurNo <= 0 )
					CurNo = Common.AyahInSurah[SelectedSurah];
				if( CurNo > Common.AyahInSurah[SelectedSurah] )
					CurNo = 1;
				Editor.setText(  "" + CurNo );
			}
		} );
  	  
	    // The selector is dismissed and removed first, so reopening it later rebuilds it with the
	    // surah and ayah the ruku dialog sets.
	    final Button BtnRuku = (Button)NoEditorview.findViewById( R.id.BtnRukuS );
	    BtnRuku.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog( DIALOG_SELECT_QURAN_SELECTOR );
				removeDialog( DIALOG_SELECT_QURAN_SELECTOR );
				showDialog(DIALOG_SELECT_RUKUH);
			}
		} );
	    
	    Button BtnManzil = (Button)NoEditorview.findViewById( R.id.BtnManzil );
	    BtnManzil.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog( DIALOG_SELECT_QURAN_SELECTOR );
				removeDialog( DIALOG_SELECT_QURAN_SELECTOR );
		        // The manzil preselection starts from the surah being read, not from any surah the
		        // user had ticked in the selector.
		        SelectedSurah = QuranSettingsActivity.get( "LastReadSurah" ).getIntValue()-1;
		        // Set Manzil
		        SelectedManzil = 0;
		        // Moves on while the next manzil starts at or before the surah being read
		        // (ManzilPositions is 1-based), to preselect that surah's manzil in the dialog.
		        while( 		   SelectedManzil + 1 < Common.ManzilPositions.length
		        		&& SelectedSurah + 1 >= Common.ManzilPositions[SelectedManzil + 1] )
		        	SelectedManzil++;
		        if( SelectedManzil > Common.ManzilPositions.length )
		        	SelectedManzil = 0;
				showDialog(DIALOG_SELECT_MANZIL);
			}
		} );
	    
	    Button BtnParahJuz = (Button)NoEditorview.findViewById( R.id.BtnParahJuz );
	    // The juz dialog is shown before the selector is dismissed. Each is a separate dialog id,
	    // so the order does not affect either.
	    BtnParahJuz.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_SELECT_JUZ);
				dismissDialog( DIALOG_SELECT_QURAN_SELECTOR );
				removeDialog( DIALOG_SELECT_QURAN_SELECTOR );
			}
		} );
	    
    }
    /**
     * Builds a stand-alone size editor seeded with TempVal. Its buttons wrap using TempMinVal and
     * TempMaxVal, which the caller must set first. It reuses the NoEditorview field, replacing any
     * selector editor kept there.
     */
    public LinearLayout GetFontSizeEditLayOut( String Caption )
    {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        NoEditorview = (LinearLayout)inflater.inflate(R.layout.number_editor, null, false);
        TextView HeadingTV = (TextView)NoEditorview.findViewById( R.id.HeadingTextView );
        HeadingTV.setText( "  Size : " );
        EditText Editor = (EditText)NoEditorview.findViewById( R.id.editText );
        
        Editor.setText(  "" + TempVal );
  	    ImageButton BtnPlus = (ImageButton)NoEditorview.findViewById( R.id.btnPlus );
  	    BtnPlus.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText Editor = (EditText)NoEditorview.findViewById( R.id.editText );
				int CurNo = 1;
				try{
					CurNo = Integer.parseInt( Editor.getText().toString() );
				}catch(Exception e){ }
				CurNo++;
				// Example with limits 10 and 20: 20 plus one is 21, above the maximum, so it wraps
				// to 10.
				if( CurNo <= TempMinVal )
					CurNo = TempMaxVal;
				if( CurNo > TempMaxVal )
					CurNo = TempMinVal;
	    	    Editor.setText(  "" + CurNo );
			}
		} );
  	    ImageButton BtnMinus = (ImageButton)NoEditorview.findViewById( R.id.btnMinus );
  	    BtnMinus.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText Editor = (EditText)NoEditorview.findViewById( R.id.editText );
				int  CurNo = 1;
				try{
					CurNo = Integer.parseInt( Editor.getText().toString() );
				}catch(Exception e){ }
				CurNo--;
				if( CurNo <= TempMinVal )
					CurNo = TempMaxVal;
				if( CurNo > TempMaxVal )
					CurNo = TempMinVal;
				Editor.setText(  "" + CurNo );
			}
		} );
  	    return NoEditorview ;
    }
    
    /**
     * Shows the blocking spinner, then waits 100 ms on a worker thread and posts
     * HandlerMessage_UpdateQuranText. The rebuild itself runs on the UI thread after the dialog
     * has had a chance to draw.
     */
    private void SetQuranText() {
    	
        mTextUpdateProgressDialog.show();
    	new AsyncTask<String, String, String>() {
	        @Override
	        protected String doInBackground(String... aurl) {

	        	try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	            handler.sendEmptyMessage(HandlerMessage_UpdateQuranText);
	            return null;
	        }
	    }.execute(null, null, null);
		
	}
    
	/**
	 * Runs on the UI thread, being called only from the handler. It rebuilds RowDataArray for
	 * "LastReadSurah": one row per ayah, each with a slot per selected translation filled from its
	 * text file, then ruku numbers and sajda flags. It then attaches or refreshes the adapter and
	 * scrolls to "LastReadAyah".
	 */
	private void SetQuranTextInBackGround() {

    	// An empty font setting leaves the previous typeface object as is. qTextView only applies
    	// a typeface when the setting is non-empty.
    	if( QuranSettingsActivity.get( "Urdu font" ).getStringValue().length() >  0 )
    		Urdufont = Typeface.createFromAsset( getAssets(), QuranSettingsActivity.get( "Urdu font" ).getStringValue() );
    	if( QuranSettingsActivity.get( "English font" ).getStringValue().length() >  0 )
    		EnglishFont = Typeface.createFromAsset( getAssets(), QuranSettingsActivity.get( "English font" ).getStringValue() );

    	setTitle( "eQuranExplorer - " + SurahNamesEn[ QuranSettingsActivity.get( "LastReadSurah" ).getIntValue()-1] + " ("+ SurahNamesInfo[ QuranSettingsActivity.get( "LastReadSurah" ).getIntValue() - 1] + ")"  );
		// Chooses the makki or madni badge from IsMakkiSurah, indexed 0-based.
		if(IsMakkiSurah[QuranSettingsActivity.get("LastReadSurah").getIntValue()-1])
			((ImageView) findViewById(R.id.SurahNuzool)).setImageDrawable(getResources().getDrawable(R.drawable.surah_makki));
		else
			((ImageView) findViewById(R.id.SurahNuzool)).setImageDrawable(getResources().getDrawable(R.drawable.surah_madni));
		// Relies on a drawable named "sname_<surah>" existing for each surah number 1 to 114.
		int resID = getResources().getIdentifier( "sname_" + QuranSettingsActivity.get( "LastReadSurah" ).getIntValue(), "drawable", getPackageName() );
		TitleImageView.setImageDrawable(getResources().getDrawable(resID));
		// Surahs 1 and 9 are shown without the bismillah header; the same rule decides whether the
		// image share captures the header and whether playback inserts position -1.
		if( QuranSettingsActivity.get( "LastReadSurah" ).getIntValue() == 1 || QuranSettingsActivity.get( "LastReadSurah" ).getIntValue() == 9 )
			HeaderBismillah.setVisibility( View.GONE );
		else
			HeaderBismillah.setVisibility( View.VISIBLE );
		
		// Create ArrayList
        while( RowDataArray.size() > 0 )
        	RowDataArray.remove(0);
		// The number of selected translations fixes the size of every row's Translations array.
		// The fill loop below must visit them in the same order.
		int NoOfTranslations = 0;
        for( int TranslationNo = 0; TranslationNo < QuranTranslationHandler.mTranslations.length; TranslationNo++ )
        {
     	   if( QuranTranslationHandler.mTranslations[TranslationNo].IsSelected )
     	   {
     		   NoOfTranslations++;
     	   }
        }

        // Rows are stored with 0-based Ayah values, so row index, RowData.Ayah and qTextView.Ayah
        // all equal the ayah number minus one.
        int AyahNo=0;
	    do{			
	    	RowData rd= new RowData( QuranSettingsActivity.get( "LastReadSurah" ).getIntValue(), AyahNo ); 
	        rd.Translations       = new TAyahData[NoOfTranslations];
	      for( int TranslationNo = 0; TranslationNo < rd.Translations.length; TranslationNo++ )
	         {
	      	   rd.Translations[TranslationNo] = new TAyahData();
	         }
	      RowDataArray.add( rd );
	        AyahNo++;
		}while( AyahNo < Common.AyahInSurah[QuranSettingsActivity.get( "LastReadSurah" ).getIntValue()-1] );
		// Fill data
		int RowNo=0;
		try {
	         // TranslationIndex counts only selected translations, so slot k of each row holds the
	         // k-th selected translation in mTranslations order. ShareText and ShareAsHtml rely on
	         // this same order.
	         int TranslationNo, TranslationIndex = 0;
	         for( TranslationNo = 0; TranslationNo < QuranTranslationHandler.mTranslations.length; TranslationNo++ )
	         {
	      	   if( QuranTranslationHandler.mTranslations[TranslationNo].IsSelected )
	      	   {
	                RowNo = 0;
	                String Translation = QuranTranslationHandler.mTranslations[TranslationNo].Key; 
	            	BufferedReader reader = null;
	                try {
	                	// Text is looked up first in the assets under
	                	// Data/Quran/<Key>/<surah>.txt. Only if that open throws
	                	// FileNotFoundException is the same relative path read under the
	                	// CurrentStorageSdCard folder. A text found in neither place, and lines
	                	// missing at its end, read as empty ayahs.
	                	reader = new BufferedReader( new InputStreamReader( getAssets().open( "Data/Quran/" + Translation + "/" + QuranSettingsActivity.get( "LastReadSurah" ).getIntValue() + ".txt" )  ) );
					} catch (FileNotFoundException e) {
					}
					// The stored-files fallback is tried only when the asset open failed with
					// FileNotFoundException.
					if( reader == null ) // Cannot find on assets directory
					{
						String Path     = MainSettingsActivity.get( "CurrentStorageSdCard" ).getStringValue() + "/eIslamExplorer";
						String FileName = Path + "/Data/Quran/" + Translation + "/" + QuranSettingsActivity.get( "LastReadSurah" ).getIntValue() + ".txt";
						// A file present in neither place is read as an empty stream, so every
						// ayah of that translation gets empty text rather than failing.
						reader = new BufferedReader( new File( FileName ).exists() ? new FileReader( FileName ) : new StringReader( "" ) );
					}
	                // Reads exactly one line per ayah, in order: line n is ayah n. Lines past the
	                // ayah count are never read, and a file with too few lines leaves the
	                // remaining ayahs empty.
	                while (true)
	                {
	                    RowData rd = RowDataArray.get(RowNo);
	                    rd.Translations[TranslationIndex].Language= QuranTranslationHandler.mTranslations[TranslationNo].LanguageID;
				        String Line = reader.readLine();
				        // Each line, or "" at end of file, has one fixed character sequence
				        // replaced before it is stored.
				        rd.Translations[TranslationIndex].Text    = ( Line == null ? "" : Line ).replace("\u0644\u0644\u0647", "\u0644\u0644\u0651\u0670\u0647");
				        rd.Translations[TranslationIndex].Name    = QuranTranslationHandler.mTranslations[TranslationNo].Name;
				        if( rd.Translations[TranslationIndex].Text.contains("\u0644\u0650\u0651\u0644\u0651\u064e\u0647\u0650") ||  rd.Translations[TranslationIndex].Text.contains("\u0644\u0650\u0651\u0640\u0644\u0651\u064e\u0640\u0647\u0650"))
				        {
				        }
	                    RowNo++;
	                    if( !(RowNo < Common.AyahInSurah[QuranSettingsActivity.get( "LastReadSurah" ).getIntValue()-1] ) )
	                          break;
	                }
	                // Closed once per translation, after all the surah's ayahs are filled.
	                reader.close();
	                TranslationIndex++;
	      	   }
	         }
		} catch (IOException e2) {
			e2.printStackTrace();
		}

		// Marks rukus. Example for surah 2 with starts {1, 8, 21, ...}: ruku 1 begins at index 0
		// with end 7, so indexes 0 to 6 (ayahs 1-7) get Rukuh 1. The last ruku runs to the surah's
		// final ayah.
		CSurahRukuhsInfo RukuhsInfo = SurahsRukuhs[QuranSettingsActivity.get( "LastReadSurah" ).getIntValue()-1]; 
		for( int RukuNo = 0; RukuNo < RukuhsInfo.NoOfRukus; RukuNo++ )
		{
			int AyahNo2 = RukuhsInfo.Rukuhs[RukuNo] - 1;
			int EndAyah = Common.AyahInSurah[QuranSettingsActivity.get( "LastReadSurah" ).getIntValue()-1];
			if( RukuNo < RukuhsInfo.NoOfRukus - 1 )
				EndAyah = RukuhsInfo.Rukuhs[RukuNo+1] - 1;
			// Only the first row of each ruku is flagged as a start; AyahNoView receives this flag
			// to decorate that row.
			RowDataArray.get( AyahNo2 ).IsStartOfRuku = true;
			while( AyahNo2 < EndAyah )
			{
				RowDataArray.get( AyahNo2 ).Rukuh = RukuNo + 1;
				// The sajda list is written in 1-based ayah numbers, hence the AyahNo2 + 1
				// comparisons. It only flags rows that lie inside a ruku range, which here covers
				// the whole surah.
				if (		   (QuranSettingsActivity.get("LastReadSurah").getIntValue() == 7  && AyahNo2 + 1 == 206)
						    || (QuranSettingsActivity.get("LastReadSurah").getIntValue() == 13 && AyahNo2 + 1 == 15)
						    || (QuranSettingsActivity.get("LastReadSurah").getIntValue() == 16 && AyahNo2 + 1 == 50)
						    || (QuranSettingsActivity.get("LastReadSurah").getIntValue() == 17 && AyahNo2 + 1 == 109)
						    || (QuranSettingsActivity.get("LastReadSurah").getIntValue() == 19 && AyahNo2 + 1 == 58)
						    || (QuranSettingsActivity.get("LastReadSurah").getIntValue() == 22 && AyahNo2 + 1 == 18)
						    || (QuranSettingsActivity.get("LastReadSurah").getIntValue() == 22 && AyahNo2 + 1 == 77)
						    || (QuranSettingsActivity.get("LastReadSurah").getIntValue() == 25 && AyahNo2 + 1 == 60)
						    || (QuranSettingsActivity.get("LastReadSurah").getIntValue() == 27 && AyahNo2 + 1 == 26)
						    || (QuranSettingsActivity.get("LastReadSurah").getIntValue() == 32 && AyahNo2 + 1 == 15)
						    || (QuranSettingsActivity.get("LastReadSurah").getIntValue() == 38 && AyahNo2 + 1 == 24)
						    || (QuranSettingsActivity.get("LastReadSurah").getIntValue() == 41 && AyahNo2 + 1 == 38)
						    || (QuranSettingsActivity.get("LastReadSurah").getIntValue() == 53 && AyahNo2 + 1 == 62)
						    || (QuranSettingsActivity.get("LastReadSurah").getIntValue() == 84 && AyahNo2 + 1 == 21)
						    || (QuranSettingsActivity.get("LastReadSurah").getIntValue() == 96 && AyahNo2 + 1 == 19)
				   )
				{
					// Need sujood
					RowDataArray.get( AyahNo2 ).IsSajda = true; 
				}
				AyahNo2++;
			}
		}

        
		// The adapter is created once; later rebuilds refill the same RowDataArray and just notify
		// it.
		if( ListAdapter == null )
		{
			ListAdapter = new MyListViewAdapter();
			AyahsListView.setAdapter( ListAdapter );
		}
		else
		{
			// Adapter is already set
			ListAdapter.notifyDataSetChanged();
		}

        // Scrolling happens after the data is in place, so the target row exists; the toolbars are
        // then synced to the settings.
        ScrollToAyah( QuranSettingsActivity.get( "LastReadAyah" ).getIntValue() );
        DisplayToolbar();
    }
    
    /**
     * Ayah n sits at list position n because the header holds position 0. Values below 2 go to
     * position 0, so ayah 1 is shown together with the header above it.
     */
    private void ScrollToAyah( int AyahPosition ) {
    	if(  AyahPosition < 2)
    		AyahsListView.setSelection( 0 );
    	else
    		AyahsListView.setSelection( AyahPosition );
    }

    /**
     * Strict on both sides: with rows 3 to 8 visible, ayahs 4 to 7 count as on screen. Ayah 3,
     * often cut off at the edge, triggers a scroll.
     */
    private boolean IsAyahOnScreen( int AyahPosition ) {
        return GetFirstAyahOnScreen() < AyahPosition && GetLastAyahOnScreen() > AyahPosition;
    }

    /**
     * Created lazily by the first PlayAndHighlightAyah call and reused for every later file, then
     * released in onDestroy.
     */
    MediaPlayer mediaPlayer;
    
    /**
     * Drives playback from PlayerMode: Stopped asks for a reciter; StartDownloading checks the
     * surah's files and plays or downloads; Playing pauses into Ready2Play; Ready2Play resumes;
     * StopPlaying stops and resets. Both play buttons' icons are updated at the end of every call.
     */
    private void PlayerStateMachine()
    {
    		// Default icon for states that end up stopped. Branches that end playing or paused
    		// pick their own.
    		int NewImageToDisplay = R.drawable.tbb_sound; 
		  	  
    	switch( PlayerMode )
    	{
    		// The reciter dialog's OK sets StartDownloading and calls back in; cancelling it
    		// leaves the player stopped. Position 0 here means playback opens with the file played
    		// before ayah 1.
    		case Player_Stopped:
    			this.tmpSelectedReciter = QuranSettingsActivity.get("SelectedReciter").getIntValue();
    			CurrentlyAyahPlaying = 0;
    			SelectedAyah = 1;
    			GetReciterQueryDialog().show();
			break;
    		case Player_Ready2Play:
    			// Pause used stop() rather than pause(), so resuming restarts the current file
    			// from its start.
    			PlayAndHighlightAyah( QuranSettingsActivity.get("LastReadSurah").getIntValue(), CurrentlyAyahPlaying );
    			NewImageToDisplay = R.drawable.tbb_pause;
    			PlayerMode = Player_Playing;
    			break;
    		case Player_Playing:
    			// Pause
    			if( this.mediaPlayer != null )
    			{
    				if( this.mediaPlayer.isPlaying() )
    				{
    					// The screen lock is released while paused; PlayAndHighlightAyah takes it
    					// again on resume.
    					if(wake_lock.isHeld())
    					{
  	    		            wake_lock.release();
  	    			    }   					
    					this.mediaPlayer.stop();
    					ListAdapter.notifyDataSetChanged();
    			    	Log.d( "Media Player", "Playing Audio Stopped" );
    				}
    			}
    			NewImageToDisplay = R.drawable.tbb_play;
    			PlayerMode = Player_Ready2Play;    			
    			break;
    		// The position resets to 0 and the selection to ayah 1 only when audio was actually
    		// playing; otherwise they keep their values.
    		case Player_StopPlaying:
    			if( this.mediaPlayer != null )
    			{
    				if( this.mediaPlayer.isPlaying() )
    				{
    					if(wake_lock.isHeld())
    					{
  	    		            wake_lock.release();
  	    			    }   					
    					this.mediaPlayer.stop();
    					ListAdapter.notifyDataSetChanged();
    					CurrentlyAyahPlaying = 0;
    					SelectedAyah = 1;
    			    	Log.d( "Media Player", "Playing Audio Stopped" );
    				}
    			}
    			NewImageToDisplay = R.drawable.tbb_sound;
    			PlayerMode = Player_Stopped;    			
    			break;
    		// Checks that every ayah file 1..N of the current surah exists for the selected
    		// reciter. The first missing file triggers a download for the surah; only when all
    		// exist does playback start.
    		case Player_StartDownloading:
    			String Reciter = (String)RecitersDownloadLinks[QuranSettingsActivity.get("SelectedReciter").getIntValue()];
    			boolean IsSurahmp3Downloaded = true;
    			for( int Ayah=1; Ayah <= Common.AyahInSurah[QuranSettingsActivity.get( "LastReadSurah" ).getIntValue()-1]; Ayah++ )
    			{
    				// Example: surah 2, ayah 5 gives
    				// "<storage>/eIslamExplorer/Quran/<reciter>/2/002005.mp3".
    				String AyahFileName = ( MainSettingsActivity.get( "CurrentStorageSdCard" ).getStringValue() + "/eIslamExplorer/Quran/" + Reciter + 
    						String.format("/%d/%03d%03d.mp3", QuranSettingsActivity.get("LastReadSurah").getIntValue(), QuranSettingsActivity.get("LastReadSurah").getIntValue(), Ayah ) );
    				if( Ayah == 0 )
    					AyahFileName = ( MainSettingsActivity.get( "CurrentStorageSdCard" ).getStringValue() + "/eIslamExplorer/Quran/" + Reciter + 
    							String.format("/%d/%03d%03d.mp3", 1, 1, 1 ) );
    	        	
    	        	File file = new File( AyahFileName );
    	            if (!file.exists()) {
    	            	IsSurahmp3Downloaded = false;
    	                break;
    	            }
    			}
    			if( !IsSurahmp3Downloaded) {
    				
        			QuranAudioDownLoader tDownLoader = GetNewDownLoaderTask();
        			// A successful download calls back into the machine while it is still in
        			// StartDownloading. The files are then checked again and, if all are present,
        			// playback starts.
        			tDownLoader.OnSuccess = new QuranAudioDownLoader.OnEventListener() {
						@Override
						public void OnEvent(String Str) {
							PlayerStateMachine();
						}
					};
        			// A failed download resets the player to stopped and shows the downloader's
        			// message in an alert.
        			tDownLoader.OnError = new QuranAudioDownLoader.OnEventListener() {
						@Override
						public void OnEvent(String Str) {
							PlayerMode = Player_Stopped;
							new AlertDialog.Builder( QuranExplorerActivity.this )
							.setTitle("Error...")
							.setIcon(getResources().getDrawable(R.drawable.app_logo))
							.setMessage("Error downloading file.\n" + Str  )
							.show();
						}
					};
        			tDownLoader.execute( "Quran", "eIslamExplorer", "Quran", Reciter,  "" + QuranSettingsActivity.get("LastReadSurah").getIntValue(),  "" + (QuranSettingsActivity.get("LastReadSurah").getIntValue()+1), "0", "" + Common.AyahInSurah[QuranSettingsActivity.get( "LastReadSurah" ).getIntValue()-1] );
    			}
    			else
    			{
	    			// Whole surah is available, start playing
        			PlayAndHighlightAyah( QuranSettingsActivity.get("LastReadSurah").getIntValue(), CurrentlyAyahPlaying );
        			// PlayAndHighlightAyah can run through the whole surah and end in Stopped when
        			// files fail to play, so the mode is set to Playing only if that has not
        			// happened.
        			if( PlayerMode != Player_Stopped )
        			{
		    			NewImageToDisplay = R.drawable.tbb_pause;
		    			PlayerMode = Player_Playing;
        			}
    			}
    			break;
    	}    	
    	// Both icons follow the new state; a failure to load the toolbar drawable is logged and
    	// the buttons keep their old images.
    	try
    	{
    		BtnSurahPlay.setImageResource( NewImageToDisplay );
    		tbb_surah_play.setImageDrawable( Common.GetButtonDrawable( NewImageToDisplay, getResources() ) );
    	}
    	catch( IOException IE )
    	{
    		IE.printStackTrace();
    	}
    	
    }
    
    /**
     * Player states held in PlayerMode. Only PlayerStateMachine, ResetPlayer, the reciter dialog,
     * the download error callback and onCompletion change it.
     */
    final int Player_Stopped = 0;
	final int Player_Ready2Play = 1;
	final int Player_Playing = 2;
	final int Player_StopPlaying = 3;
	final int Player_StartDownloading = 4;
    int PlayerMode = Player_Stopped;
    /**
     * The reciter highlighted in the open reciter dialog. It is copied into "SelectedReciter" only
     * when OK is pressed, so cancelling keeps the old reciter.
     */
    public int tmpSelectedReciter = 0;
    
    /**
     * Builds dialogs on demand for showDialog. The selector callbacks either commit the choice to
     * the settings and reload, or hand control to another dialog that reopens the selector.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Returns the same ProgressDialog object each time, the one the audio downloader also
        // updates.
        if( id == DIALOG_DOWNLOAD_PROGRESS )
            return mProgressDialog;
        if( id == DIALOG_SELECT_RECITER )
        	return null;
        if( id == DIALOG_SELECT_QURAN_SELECTOR )
        	{
        		// The editor view is rebuilt for each new dialog, since removeDialog discards the
        		// previous one along with its views.
        		InitGotoLayout();
                SetCurAyahAsPerScreenScrollPos();
                mSurahNameAdapter = new SurahNameAdapter(this ,SurahNamesEn);
    	         return new AlertDialog.Builder( this )
    	                .setTitle("Select Surah/Verse")
    	                .setIcon(getResources().getDrawable(R.drawable.app_logo))   
    	                .setView( NoEditorview )
    	                .setSingleChoiceItems( mSurahNameAdapter, SelectedSurah , new DialogInterface.OnClickListener() {
    	                    @Override
    	                    public void onClick(DialogInterface dialog, int whichButton) {
    	                    	// Changing the surah updates the max heading and the tick marks.
    	                    	// An ayah beyond the new surah's length is clamped in the setting
    	                    	// and the editor, so OK never receives an out-of-range default.
    	                    	SelectedSurah = whichButton;
    	                		TextView HeadingTV = (TextView)NoEditorview.findViewById( R.id.HeadingTextView );
    	                		HeadingTV.setText( Common.AyahInSurah[SelectedSurah] + " max" );
    	                		mSurahNameAdapter.notifyDataSetChanged();
    	                		// Keep the verse within the selected surah
    	                		if( QuranSettingsActivity.get( "LastReadAyah" ).getIntValue() > Common.AyahInSurah[SelectedSurah] )
    	                		{
    	                			QuranSettingsActivity.get( "LastReadAyah" ).SetValue( Common.AyahInSurah[SelectedSurah] );
    	                			EditText Editor = (EditText)NoEditorview.findViewById( R.id.editText );
    	                			Editor.setText(  "" + QuranSettingsActivity.get( "LastReadAyah" ).getIntValue() );
    	                		}

    	                    }
    	                })
    	                .setOnCancelListener(new DialogInterface.OnCancelListener() {
    						@Override
    						public void onCancel(DialogInterface dialog) {
    		                    removeDialog( DIALOG_SELECT_QURAN_SELECTOR );
    						}
    					})
    	                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	                    @Override
    	                    public void onClick(DialogInterface dialog, int whichButton) {
    	            			EditText text = (EditText) NoEditorview.findViewById(R.id.editText);
    	            			// This local hides the SelectedAyah field, so confirming a verse
    	            			// here leaves the long-click selection unchanged.
    	            			int SelectedAyah = 0;
								try
								{
									SelectedAyah = Integer.parseInt(text.getText().toString());
								} catch (NumberFormatException e)
								{
								}
    	            			// Accepts 1 to the surah's count, for example 1..7 for a 7-ayah
    	            			// surah. Text that does not parse stays 0 and is rejected.
    	            			if ( SelectedAyah > 0 && SelectedAyah <= Common.AyahInSurah[SelectedSurah] )
    	            			{
    	            				// Converts the 0-based list choice into the 1-based value
    	            				// stored in "LastReadSurah". OnGoTo makes it 0-based again
    	            				// before the next use.
    	            				SelectedSurah++;
    	            				// The text is reloaded only when surah or ayah actually
    	            				// changed; confirming the current place just closes the
    	            				// dialog.
    	            				if( SelectedSurah != QuranSettingsActivity.get( "LastReadSurah" ).getIntValue()
	            					|| SelectedAyah != QuranSettingsActivity.get( "LastReadAyah" ).getIntValue() )
    	            				{
        	            				QuranSettingsActivity.get( "LastReadSurah" ).SetValue( SelectedSurah );
        	            				QuranSettingsActivity.get( "LastReadAyah" ).SetValue( SelectedAyah );
        	            				SetQuranText();
    	            				}
    	            				dismissDialog(DIALOG_SELECT_QURAN_SELECTOR);
    	            	            removeDialog( DIALOG_SELECT_QURAN_SELECTOR );
    	            			}
    	            			else
    	            			{
    	            				// On an invalid number the dialog still closes and the stored
    	            				// position is untouched.
    	            				Toast.makeText(QuranExplorerActivity.this, "Invalid Verse no !", Toast.LENGTH_SHORT).show();
    			    	        	SelectedAyah = QuranSettingsActivity.get( "LastReadAyah" ).getIntValue();
    			    	        	dismissDialog(DIALOG_SELECT_QURAN_SELECTOR);
    	            	            removeDialog( DIALOG_SELECT_QURAN_SELECTOR );
    	            			}
    	                    }
    	                })
    	                .create();
        	}
        // Picking a manzil jumps to ayah 1 of its first surah and reopens the selector with that
        // surah ticked. Nothing is committed until the selector's OK.
        if( id == DIALOG_SELECT_MANZIL )
   	         return new AlertDialog.Builder( this )
               .setTitle("Select Manzil...")
               .setIcon(getResources().getDrawable(R.drawable.app_logo))   
               .setSingleChoiceItems( Common.ManzilNames, SelectedManzil , new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int whichButton) {
        	        	QuranSettingsActivity.get( "LastReadAyah" ).SetValue( 1 );
        	        	dismissDialog(DIALOG_SELECT_MANZIL);
        	            removeDialog( DIALOG_SELECT_MANZIL );
        	            SelectedSurah = Common.ManzilPositions[whichButton] - 1;
                		showDialog(DIALOG_SELECT_QURAN_SELECTOR);
                   }
               })
               .create();
        // Builds one label per ruku of SelectedSurah. For surah 2 with starts {1, 8, 21, ...} the
        // first label is "Ruku 1 (A1-7)", and the last label ends at the surah's ayah count.
        if( id == DIALOG_SELECT_RUKUH )
        {
        	CSurahRukuhsInfo RukuhsInfo = SurahsRukuhs[SelectedSurah];
    		CharSequence[] RukuhSurahNames = new CharSequence[RukuhsInfo.NoOfRukus ];
    		for( int RukuNo=0; RukuNo < RukuhsInfo.NoOfRukus; RukuNo++ )
    		{
    			int EndAyah = Common.AyahInSurah[SelectedSurah];
    			if( RukuNo < RukuhsInfo.NoOfRukus - 1 )
    				EndAyah = RukuhsInfo.Rukuhs[RukuNo+1] - 1;
				RukuhSurahNames[RukuNo] = "Ruku " + ( RukuNo + 1 ) + " (A" + RukuhsInfo.Rukuhs[RukuNo]
							  								+ "-" + EndAyah +")";
    		}

    		 return new AlertDialog.Builder( this )
    		   .setTitle("Select Ruku... Surah # " + ( SelectedSurah + 1 ) )
               .setIcon(getResources().getDrawable(R.drawable.app_logo))   
               .setSingleChoiceItems( RukuhSurahNames, 0 , new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int whichButton) {
                   	CSurahRukuhsInfo RukuhsInfo = SurahsRukuhs[SelectedSurah];
            	    // Only "LastReadAyah" changes here; the surah is committed later by the
            	    // selector's OK, which reloads the text.
            	    QuranSettingsActivity.get( "LastReadAyah" ).SetValue( RukuhsInfo.Rukuhs[whichButton] );
        	        dismissDialog(DIALOG_SELECT_RUKUH);
        	        removeDialog( DIALOG_SELECT_RUKUH );
        	        showDialog(DIALOG_SELECT_QURAN_SELECTOR);
                   }
               })
               .create();
        }
        // Exactly 30 labels of the form "2-Sayaqool", one per JuzInfo entry. Choosing one sets the
        // surah and starting ayah and reopens the selector.
        if( id == DIALOG_SELECT_JUZ )
        {
        	CharSequence[] JuzNames = new CharSequence[30];
        	for( int JuzNo=0; JuzNo < 30; JuzNo++ )
        	{
        		JuzNames[JuzNo] = (JuzNo+1) + "-" + JuzInfo[JuzNo].NameEn; 
        	}
			 return new AlertDialog.Builder( this )
 		       .setTitle("Select Juz ...")
 		       .setIcon(getResources().getDrawable(R.drawable.app_logo))   
                   .setSingleChoiceItems( JuzNames, 0 , new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int whichButton) {
               	    SelectedSurah = JuzInfo[whichButton].Surah - 1;
	        	        QuranSettingsActivity.get( "LastReadAyah" ).SetValue( JuzInfo[whichButton].Ayah );
	        	        dismissDialog(DIALOG_SELECT_JUZ);
	        	        removeDialog( DIALOG_SELECT_JUZ );
	        	        showDialog(DIALOG_SELECT_QURAN_SELECTOR);
                   }
               })
 		       .create();
        }
        // Unknown ids, DIALOG_SELECT_RECITER included, produce no dialog.
        return null;
    }

    /**
     * Stores the result code and data and processes them at once. onResume follows and processes
     * again, usually finding ActivityResultData already cleared.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCodeIn, Intent data)
    {
    	super.onActivityResult(requestCode, resultCodeIn, data);

    	resultCode = resultCodeIn;
    	ActivityResultData = data;
    	ProcessOnActivityResults();
    }

    @Override
	protected void onResume()
	{
		super.onResume();
		
    	ProcessOnActivityResults();
	}

	int resultCode = -1;
    Intent ActivityResultData;
    /**
     * Applies what a child activity returned, keyed on the result code: 15 reloads translations, 8
     * reapplies settings, 3 and 1/2 can open another surah and ayah, 13 shares a range. It returns
     * early until the adapter exists, which is why the initial task calls it once more at the end.
     */
    void ProcessOnActivityResults()
    {
		if (ListAdapter == null)
			return;

		SetMode(Modes.NORMAL);

		// After translations change, the selected set is rechecked against the lite rules before
		// the text is rebuilt with it.
		if (resultCode == 15)
		{
			Log.i("eIE clicks", "ACTIVITY_RESULT_SELECT_QURAN_TRANSLATION");
			ReadEnabledTranslationStatus();
			SetQuranText();
			ActivityResultData=null;
			resultCode = -1;
			return;
		}
		// After the settings screen: lite limits, the stay-awake lock, the Arabic font, the
		// toolbars, full screen and the text are all refreshed. resultCode is then cleared so the
		// later branches skip.
		if( resultCode == 8)
    	{
    		AdjustVariablesForLiteVersion();

    		if( QuranSettingsActivity.get( "Stay awake" ).getBoolValue() )
    		{
    			WakeLock.acquire_full( this );
    		}
    		else
    		{
    			WakeLock.release();
    		}
			ArabizerLib.ArabicFontID = QuranSettingsActivity.get( "Arabic font" ).getIntValue();
			DisplayToolbar();
			DisplayFullScreen();
			SetQuranText();
			resultCode = -1;
		}
    	// The word-by-word screen may have changed the Arabic font setting, so the Arabizer copy
    	// is refreshed even when no data came back.
    	if( resultCode == 3 )
    	{
    		// Just set the arabizerLib font id to new font
    		ArabizerLib.ArabicFontID = QuranSettingsActivity.get( "Arabic font" ).getIntValue();
    	}

		if (ActivityResultData == null)
			return;

		// Result codes 1 and 2 come back from the bookmarks and search screens. Data without a
		// "Command" key only redraws the rows.
		if (resultCode == 1 || resultCode == 2)
		{
			if (ActivityResultData != null && ActivityResultData.getExtras().containsKey("Command"))
			{
				SetMode(Modes.NORMAL);
				String Command = (String) ActivityResultData.getExtras().get("Command");
				if (Command.equals("OpenQuranSurahAyah"))
				{
					String sSurah = (String) ActivityResultData.getExtras().get("Surah");
					String sAyah = (String) ActivityResultData.getExtras().get("Ayah");
					QuranSettingsActivity.get( "LastReadSurah" ).SetValue( sSurah );
					QuranSettingsActivity.get( "LastReadAyah" ).SetValue( sAyah );
					SetQuranText();
				} else if (Command.equals("OpenHadithBook"))
				{
					Intent intent = new Intent();
					intent.putExtra("Command", "OpenHadithBook");
					intent.putExtra("BookID", (String) ActivityResultData.getExtras().get("BookID"));
					intent.putExtra("HadithNo", (String) ActivityResultData.getExtras().get("HadithNo"));
					// A hadith request is passed up to this activity's caller in the result
					// intent, and this screen closes.
					setResult(Activity.RESULT_CANCELED, intent);
					finish();
				}
			} else
			{
				ListAdapter.notifyDataSetChanged();
			}
		}
		if( resultCode == 3 )
		{
			String Command = (String)ActivityResultData.getExtras().get("Command");
			if( Command.equals( "OpenQuranSurahAyah" ))
			{
				String sSurah = (String)ActivityResultData.getExtras().get("Surah");
				String sAyah  = (String)ActivityResultData.getExtras().get("Ayah");
				QuranSettingsActivity.get( "LastReadSurah" ).SetValue( sSurah );
				QuranSettingsActivity.get( "LastReadAyah" ).SetValue( sAyah );
				SetQuranText();
			}
		}
		// The share screen sends type and range as strings; 0 makes an image, 1 plain text, 2
		// HTML. The ayah numbers are 1-based.
		if( resultCode == 13 )
		{
			int ShareType   = Integer.parseInt( (String)ActivityResultData.getExtras().get("ShareType") );
			int StartAyah   = Integer.parseInt( (String)ActivityResultData.getExtras().get("StartAyah") );
			int EndAyah     = Integer.parseInt( (String)ActivityResultData.getExtras().get("EndAyah") );

			switch( ShareType )
			{
			case 0 :
					ShareAyahAsImage( StartAyah, EndAyah );
				break;
			case 1:
					ShareText( StartAyah, EndAyah );
				break;
			case 2:
					ShareAsHtml( StartAyah, EndAyah );
				break;
			}
		}
		// Clearing the data means a repeat call, such as the one from onResume, stops at the null
		// check above.
		ActivityResultData = null;
    }
//-------------------------------------------------------------------------------------------------- 
    private void DisplayToolbar()
    {
    	// Also reruns the lite checks, so the lite warning bar is refreshed whenever the toolbars
    	// are.
    	AdjustVariablesForLiteVersion();
    	
		if (QuranSettingsActivity.get("Top Toolbar").getBoolValue())
			TopToolBar.setVisibility(View.VISIBLE);
		else
			TopToolBar.setVisibility(View.GONE);

		if (QuranSettingsActivity.get("Bottom Toolbar").getBoolValue())
			BottomToolBarLayoutParent.setVisibility(View.VISIBLE);
		else
			BottomToolBarLayoutParent.setVisibility(View.GONE);
		
		// Reads entries 0 and 1 of mTranslations, so the handler must define at least two
		// translations.
		boolean ShouldShow = (QuranTranslationHandler.mTranslations[0].IsSelected || QuranTranslationHandler.mTranslations[1].IsSelected);
		
		// The legend appears only when colour-coded tajweed is active for this surah, the legend
		// setting is on, and one of the first two translations is selected.
		if( IsTajweed() && QuranSettingsActivity.get( "Tajweed legend" ).getBoolValue() && ShouldShow)
			TajweedToolBarLayout.setVisibility( View.VISIBLE );
		else
			TajweedToolBarLayout.setVisibility( View.GONE );
		
    }

	private void DisplayFullScreen()
	{
		// Clearing or setting FLAG_FULLSCREEN takes effect on the current window at once, so this
		// can be called again whenever the setting changes.
		if (!QuranSettingsActivity.get("Full screen").getBoolValue())
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else
		{
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

//-------------------------------------------------------------------------------------------------- 
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed in stages: the first press stops running audio, the next leaves
        // selection mode. Only then is the stay-awake lock released and the default handling
        // allowed to close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
        	if( ResetPlayer() )
        		return true;
        	if( CurrentMode == Modes.VERSE_LONG_CLICK )
        	{
        		SetMode( Modes.NORMAL );
        		return true;
        	}
        	WakeLock.release();
        }
        // The search key opens search and then still falls through to the default handling.
        if( 	keyCode == KeyEvent.KEYCODE_SEARCH
        	 && event.getRepeatCount() == 0    )
        {
        	StartSearchActivity();
        }

        return super.onKeyDown(keyCode, event);
    }
//--------------------------------------------------------------------------------------------------
    @Override
    public void onStop()
    {
        // Saves the first visible ayah and halts playback when the activity stops, releasing the
        // player's wake lock and leaving it stopped. The MediaPlayer object is kept for reuse.
        super.onStop();
        // The ayah at the screen top is saved before playback is stopped.
        SaveStatus();
        if( this.mediaPlayer != null )
		{
			if( this.mediaPlayer.isPlaying() )
			{
				// ResetPlayer stops the audio and sets the player to stopped. The position and
				// selection are then reset so a later play starts at the beginning.
				ResetPlayer();
				CurrentlyAyahPlaying = 0;
				SelectedAyah = 1;
				ListAdapter.notifyDataSetChanged();
		    	Log.d( "Media Player", "Playing Audio Stopped" );
			}
		}
    }

//--------------------------------------------------------------------------------------------------
    private void ShowWordByWord()
    {
		// Ayahs 1 to 10 open the word-by-word screen directly. Higher ayahs open it only when
		// CheckLiteAndPrompt returns false; that call is made only for them.
		if ( 	SelectedAyah <= 10 
		     || !mCommon.CheckLiteAndPrompt( this, 
		     		"Word By Word for Verse greator than 10 is not available in\neIslamExplorer Lite" )
		)
		{
			Intent WbW_Intent = new Intent(  this, WordByWordAyahActivity.class );
			WbW_Intent.putExtra( "Surah", "" + QuranSettingsActivity.get( "LastReadSurah" ).getIntValue() );
			WbW_Intent.putExtra( "Ayah", "" +  SelectedAyah );
	        // Result code 3 from this screen can carry an "OpenQuranSurahAyah" command and always
	        // refreshes the Arabic font id.
	        startActivityForResult( WbW_Intent, 3 );
		}
    }
//-------------------------------------------------------------------------------------------------- 
    private enum Modes {NORMAL, VERSE_LONG_CLICK };
    /**
     * NORMAL shows the regular toolbars; VERSE_LONG_CLICK shows the selection toolbar and
     * highlights SelectedAyah in newly built rows.
     */
    Modes CurrentMode = Modes.NORMAL;
    
	/**
	 * Switches between the normal and selection toolbars and redraws the rows. Entering selection
	 * mode also refreshes the bookmark icon and the ayah label for SelectedAyah.
	 */
	public void SetMode( Modes newMode ) 
	{
		switch( newMode )
		{
			case VERSE_LONG_CLICK:
				CurrentMode = Modes.VERSE_LONG_CLICK;
				LongClickToorBar.setVisibility( View.VISIBLE );
				BottomToolBarLayout.setVisibility( View.GONE );
				FillLongClickToolBar();
				// The toolbar parent is forced visible even if the bottom toolbar setting hides
				// it, so the selection toolbar can always be seen.
				BottomToolBarLayoutParent.setVisibility(View.VISIBLE);
				break;
			default:
				CurrentMode = Modes.NORMAL;
				LongClickToorBar.setVisibility( View.GONE );
				BottomToolBarLayout.setVisibility( View.VISIBLE );
				// Returning to normal reapplies the toolbar settings, which may hide the parent
				// again.
				DisplayToolbar();
				break;
		}
		// Rows are redrawn because each new row view reads CurrentMode to decide its highlight.
		ListAdapter.notifyDataSetChanged();
	}
//-------------------------------------------------------------------------------------------------- 
	private void FillLongClickToolBar() {
		// The icon reflects whether SelectedAyah of the current surah is bookmarked under BookID
		// 1.
		if( Common.IsBookMarked( this, 1, QuranSettingsActivity.get( "LastReadSurah" ).getIntValue(), SelectedAyah) )
			tbb_bookmark.setImageResource(R.drawable.tbb_bookmark);
		else
			tbb_bookmark.setImageResource(R.drawable.tbb_bookmark_empty);
		
		tbb_ayahno.setText("( " + SelectedAyah + " )"); 
		
	}
	//-----------------------------------------------------------------------------
	public void SaveViewAsImage( View v, String FileName ) throws IOException
	{
	    	// Renders a view that is already laid out into a same-sized ARGB bitmap and writes it
	    	// as PNG. A view with zero width or height makes createBitmap throw, which reaches the
	    	// caller as an exception.
	    	Bitmap bitmap = Bitmap.createBitmap( v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(bitmap);
	        v.draw(canvas);

    	   FileOutputStream out = new FileOutputStream( FileName );
    	   // PNG is lossless, so the quality value 100 does not change the output.
    	   bitmap.compress(Bitmap.CompressFormat.PNG, 100, out );
    	   out.close();
	}
	
	//-----------------------------------------------------------------------------
	private void ShareAyahAsImage( final int StartAyahNo, final int EndAyah ) {
		// Builds one tall PNG of the chosen ayahs and shares it. A worker thread scrolls the list
		// through handler messages, waits for the scroll to settle and saves each row as a
		// temporary PNG. It then stitches, from top: toolbar row, separator, surah name,
		// separator, optional bismillah header, ayahs with divider lines, optional tajweed legend,
		// separator, and the footer logo. Finally it opens a viewer and a share chooser.
		new AsyncTask<Object, Object, Object>() {
			// Created in onPreExecute on the UI thread and dismissed in onPostExecute, both
			// outside the worker thread.
			ProgressDialog mShareProgressDialog = null;
			// The selection before the capture, put back if the capture fails; the error is shown.
			int OldSelectedAyah = SelectedAyah;
			// Set only by the catch block; a non-null value makes onPostExecute show the error as
			// a toast.
			String ErrorMessage = null;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mShareProgressDialog = new ProgressDialog(QuranExplorerActivity.this);
				mShareProgressDialog.setMessage("Creating image for sharing ...");
				mShareProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mShareProgressDialog.setCancelable(false);
				mShareProgressDialog.show();
			}

			@Override
			protected void onPostExecute(Object unused) {
				mShareProgressDialog.dismiss();
				mShareProgressDialog = null;
				if( ErrorMessage != null )
					Toast.makeText(QuranExplorerActivity.this, "Error creating image: " + ErrorMessage, Toast.LENGTH_SHORT).show();
			}

			@Override
			protected Object doInBackground(Object... params) {
				try {
					// A short pause before reading view sizes from this worker thread.
					Thread.sleep(50);
					String PATH = MainSettingsActivity.get("CurrentStorageSdCard").getStringValue() + "/eIslamExplorer/";
					String AyahFileName = PATH + "Ayah.png";
					String SurahNameFileName = PATH + "SurahName.png";
					String TajweedToolBarFileName = PATH + "TajweedToolBar.png";
					String Seperator2FileName = PATH + "Seperator2.png";
					String Seperator1FileName = PATH + "Seperator1.png";

					// Every part is drawn at the width of the top toolbar row. The height starts
					// as toolbar + surah name + separator 1 + two separator 2 copies, and grows as
					// parts are captured.
					int FinalImageWidth = findViewById(R.id.TopToolBarTableRow).getWidth();
					int TotalHeight = findViewById(R.id.TopToolBarTableRow).getHeight() + tvSurahName.getHeight()
									+ findViewById(R.id.vSeperator1).getHeight()
					                + findViewById( R.id.vSeperator2 ).getHeight() * 2;
					
						// Preset to true so the first wait loop does not stall when the requested
						// scroll causes no movement.
						AyahsListViewStoppedScroll = true;
						// The same three conditions DisplayToolbar uses for the legend, so the
						// image includes it only when the screen shows it.
						if( IsTajweed() && QuranSettingsActivity.get( "Tajweed legend" ).getBoolValue() && (QuranTranslationHandler.mTranslations[0].IsSelected || QuranTranslationHandler.mTranslations[1].IsSelected) )
						{
							TotalHeight += TajweedToolBarLayout.getHeight();
							TotalHeight += findViewById( R.id.vSeperator2 ).getHeight();
						}
					Bitmap footerImage = BitmapFactory.decodeResource(QuranExplorerActivity.this.getResources(), R.drawable.sitelogo4share );
					// The footer keeps its aspect ratio at the final width. Example: a 400×100
					// logo at width 1080 becomes 270 pixels high.
					int FooterHeight = (footerImage.getHeight()* FinalImageWidth)/footerImage.getWidth(); 
					TotalHeight += FooterHeight;
					
					OldSelectedAyah = SelectedAyah;
					// With SelectedAyah -1 no row can match the highlight test (SelectedAyah - 1
					// == Ayah, and Ayah is never -2), so the captured rows show their normal
					// backgrounds.
					SelectedAyah = -1;
					handler.sendEmptyMessage( HandlerMessage_NotifyListView );
					
					// Saves the current top ayah so the list can be scrolled back there after
					// capturing.
					SetCurAyahAsPerScreenScrollPos();
					
					// Surahs other than 1 and 9 show the bismillah header, so capture it
					if( QuranSettingsActivity.get( "LastReadSurah" ).getIntValue() != 1 && QuranSettingsActivity.get( "LastReadSurah" ).getIntValue() != 9 )
					{
						// Scrolls to the header (ayah 0 maps to position 0), waits at least 100
						// ms, then polls every 100 ms until the list reports idle.
						Message msg = new Message();
						msg.what = HandlerMessage_ScrollToAyah;
						msg.arg1 = 0;
						handler.sendMessage(msg);
						Thread.sleep(100);
						while( !AyahsListViewStoppedScroll )
						{
							Thread.sleep(100);
						}

						SaveViewAsImage( HeaderView , PATH + "VerseImage0.png" );
						TotalHeight += HeaderView.getHeight();
					}
					
					// Each ayah in the range is scrolled into view through the handler, and the
					// worker waits for the list to go idle before capturing.
					for( int Ayahno = StartAyahNo; Ayahno <= EndAyah; Ayahno++ )
					{
						// Scroll to send to ayah no
						{
							Message msg = new Message();
							msg.what = HandlerMessage_ScrollToAyah;
							msg.arg1 = Ayahno;
							handler.sendMessage(msg);
							Thread.sleep(100);
							while( !AyahsListViewStoppedScroll )
							{
								Thread.sleep(100);
							}
						}
						View AyahView = null;
						// Up to 20 tries of 100 ms, about 2 seconds, for the row to appear among
						// the visible children. A row not found in that time is left out and its
						// height is not added.
						int MaxWait = 20;
						while( AyahView == null && MaxWait > 0)
						{
							// Ayah n is at list position n, so its child index is n minus the
							// first visible position.
							AyahView = AyahsListView.getChildAt( Ayahno - AyahsListView.getFirstVisiblePosition() );
							Thread.sleep(100);
							MaxWait--;
						}
						if( AyahView != null )
						{

							SaveViewAsImage(AyahView, PATH + "VerseImage" + Ayahno + ".png");
							TotalHeight += AyahView.getHeight();	
						}
					}
					// Selection and scroll position are restored before stitching, so the screen
					// returns to its state before the share.
					SelectedAyah = OldSelectedAyah;
					handler.sendEmptyMessage( HandlerMessage_NotifyListView );

					{
						Message msg = new Message();
						msg.what = HandlerMessage_ScrollToAyah;
						msg.arg1 = QuranSettingsActivity.get( "LastReadAyah" ).getIntValue();
						handler.sendMessage(msg);
					}
					
					// These captures are taken after the list has been scrolled back; they are not
					// list rows, so scrolling does not change them.
					SaveViewAsImage( tvSurahName, SurahNameFileName  );
					SaveViewAsImage( findViewById(R.id.vSeperator1), Seperator1FileName  );
					SaveViewAsImage( findViewById( R.id.vSeperator2 ), Seperator2FileName  );
					if( IsTajweed() && QuranSettingsActivity.get( "Tajweed legend" ).getBoolValue() && (QuranTranslationHandler.mTranslations[0].IsSelected || QuranTranslationHandler.mTranslations[1].IsSelected) )
						SaveViewAsImage( TajweedToolBarLayout, TajweedToolBarFileName  );

					Paint myPaint = new Paint();
					myPaint.setColor(Color.WHITE);
				    // The full canvas is filled white first, so areas no part covers stay white.
				    Bitmap bitmap = Bitmap.createBitmap( FinalImageWidth, TotalHeight, Bitmap.Config.ARGB_8888 );
				    Canvas canvas = new Canvas(bitmap);
		    		canvas.drawRect(0.0f, 0.0f, findViewById(R.id.TopToolBarTableRow).getWidth(), TotalHeight, myPaint);
	    		    int y = 0;
		    		// The top toolbar row is drawn straight onto the canvas, not through a saved
		    		// file, and takes the first rows of pixels.
		    		findViewById(R.id.TopToolBarTableRow).draw( canvas );
		    		y += findViewById(R.id.TopToolBarTableRow).getHeight();
		    		Bitmap tmpAyah =  BitmapFactory.decodeFile( Seperator1FileName );
		    		canvas.drawBitmap( tmpAyah, 0, y, null );
		    		y += tmpAyah.getHeight();

	    		    tmpAyah =  BitmapFactory.decodeFile( SurahNameFileName );
		    		canvas.drawBitmap( tmpAyah , 0 , y, null);
		    		y += tmpAyah.getHeight();
		    		
		    		tmpAyah =  BitmapFactory.decodeFile( Seperator2FileName );
					canvas.drawBitmap( tmpAyah, 0, y, null );
		    		y += tmpAyah.getHeight();

		    		myPaint.setColor(getResources().getColor(R.color.list_item_seperator));
				    
		    		if( QuranSettingsActivity.get( "LastReadSurah" ).getIntValue() != 1 && QuranSettingsActivity.get( "LastReadSurah" ).getIntValue() != 9 )
					{
						Bitmap bmAyah =  BitmapFactory.decodeFile( PATH + "VerseImage0.png" );
						canvas.drawBitmap( bmAyah, 0, y, null);
						y += bmAyah.getHeight();
						// Dividers are drawn on the last pixel row of the part just placed, using
						// the list separator colour, so they add no height.
						canvas.drawLine( 0, y-1, FinalImageWidth, y-1, myPaint);
						new File( PATH + "VerseImage0.png" ).delete();
					}

					for( int Ayahno = StartAyahNo; Ayahno <= EndAyah; Ayahno++ )
					{
				    	Bitmap bmAyah =  BitmapFactory.decodeFile( PATH + "VerseImage" + Ayahno + ".png" );
			    		canvas.drawBitmap( bmAyah, 0, y, null);
			    		y += bmAyah.getHeight();
			    		
			    		// Only the gaps between ayahs get a divider; the last ayah is followed by
			    		// a separator image.
			    		if( Ayahno < EndAyah)
			    			canvas.drawLine( 0, y-1, FinalImageWidth, y-1, myPaint);

						// Each temporary ayah image is deleted as soon as it has been drawn.
						new File( PATH + "VerseImage" + Ayahno + ".png" ).delete();
					}

					
					if( IsTajweed() && QuranSettingsActivity.get( "Tajweed legend" ).getBoolValue() && (QuranTranslationHandler.mTranslations[0].IsSelected || QuranTranslationHandler.mTranslations[1].IsSelected) )
					{
			    		tmpAyah =  BitmapFactory.decodeFile( Seperator2FileName );
						canvas.drawBitmap( tmpAyah, 0, y, null );
			    		y += tmpAyah.getHeight();
			    		
			    		tmpAyah =  BitmapFactory.decodeFile( TajweedToolBarFileName );
			    		canvas.drawBitmap( tmpAyah, 0, y, null);
			    		y += tmpAyah.getHeight();
					}
					
					tmpAyah =  BitmapFactory.decodeFile( Seperator2FileName );
					canvas.drawBitmap( tmpAyah, 0, y, null );
		    		y += tmpAyah.getHeight();
					
					// The footer is scaled from its full source size into the width × FooterHeight
					// rectangle computed earlier.
					canvas.drawBitmap(footerImage, new Rect( 0,0, footerImage.getWidth(), footerImage.getHeight()), new Rect(0,y, FinalImageWidth, y + FooterHeight), myPaint );
					y += tmpAyah.getHeight();

					FileOutputStream out = new FileOutputStream(AyahFileName);
					// The finished image overwrites any earlier Ayah.png; it is not deleted
					// afterwards, because the viewer and share targets read it by file URI.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
					
					// Two intents use the same file URI: ACTION_VIEW opens it in an image viewer,
					// then ACTION_SEND offers a chooser with it as EXTRA_STREAM.
					Uri uri = Uri.fromFile( new File( AyahFileName ) );
					{
						// VIEW
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);

						intent.setDataAndType(uri, "image/*");
						startActivityForResult(intent, 1000);
					}
					{			    
						//SHARE
					    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
					    sharingIntent.setType("image/png");
					    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Some Subject");
					    sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
					    startActivity( Intent.createChooser(sharingIntent, "eIslamExplorer" ) );
					}
					// Only the fixed-name part images are removed here; Ayah.png stays for the
					// receivers.
					new File( SurahNameFileName ).delete();
					new File( TajweedToolBarFileName ).delete();
					new File( Seperator2FileName ).delete();
					new File( Seperator1FileName ).delete();
				} catch (Exception e) {
					// Any failure, a missing bitmap or a file error included, ends the whole
					// capture. The selection is restored and the rows redrawn before the error
					// toast.
					ErrorMessage = e.toString();
					Log.e("tag", ErrorMessage);
					SelectedAyah = OldSelectedAyah;
					handler.sendEmptyMessage( HandlerMessage_NotifyListView );
				}
				return null;
			}
		}.execute(null, null, null);
	}

//-------------------------------------------------------------------------------------------------- 
    
    private void ShareText( int StartAyahNo, int EndAyah )
    {
    	// Builds plain text from the rows already loaded: for each selected translation, the
    	// range's ayah texts each followed by its number, one per line. Then come two fixed link
    	// lines, and the result goes to a share chooser.
    	int i = 0;
    	String shareBody="";

    	// TranslationNo walks all translations, while i counts only selected ones. i is therefore
    	// the slot index that SetQuranTextInBackGround filled for that translation.
    	for( int TranslationNo = 0; TranslationNo < QuranTranslationHandler.mTranslations.length; TranslationNo++ )
        {
     	   if( QuranTranslationHandler.mTranslations[TranslationNo].IsSelected )
     	   {
     		  String AyahText = "";
	  	      for( int Ayah = StartAyahNo; Ayah <= EndAyah; Ayah++ )
	  	      {
	  	      	// Ayah numbers are 1-based and the row list is 0-based, hence Ayah-1.
	  	      	RowData rd = RowDataArray.get(Ayah-1);
	  	      	// Eight fixed characters are stripped from the stored text before it is shared.
	  	      	AyahText += rd.Translations[i].Text.replace("\ueee0", "").replace("\ueee1", "").replace("\ueee2", "").replace("\ueee3", "").replace("\ueee4", "").replace("\ueee5", "").replace("\ueee6", "").replace("\ueee7", "");
	  	      	String AyahNo = "";
		        // Language 1 appends "(5)" for ayah 5. Language 2 builds ")5(" and reverses it,
		        // giving "(5)" with the characters in reversed order. Other languages, Arabic
		        // included, get no number.
		        if( rd.Translations[i].Language == 1 )
		        	AyahNo = "(" + Ayah  + ")";
		        if( rd.Translations[i].Language == 2 )
		        	AyahNo = new StringBuffer( ")" +   Ayah  + "(").reverse().toString();
		        AyahText += AyahNo;
		        if( Ayah < EndAyah )
						 AyahText += "\n";
		      }
     		  shareBody += AyahText + "\n";
		      // A bracketed name follows each translation block, except when the block is entry 0,
		      // or entry 1 with entry 0 unselected. With entries 0 and 1 selected, only entry 1's
		      // block is labelled.
		      if( TranslationNo > 1 || (TranslationNo == 1 && QuranTranslationHandler.mTranslations[0].IsSelected) )
		    	  shareBody += "[" + QuranTranslationHandler.mTranslations[TranslationNo].Name + "]" + "\n";
     		  i++;
     	   }
        }

    	shareBody += "via eIslamExplorer";
    	shareBody += "\nwww.quranapp.example";
    	shareBody += "\nwww.Facebook.com/quranapp";

	    String ShareSubject = "Surah: " +SurahNamesEn[ QuranSettingsActivity.get( "LastReadSurah" ).getIntValue()-1] + ", Verse: " + StartAyahNo;
	    // A multi-ayah range changes the subject to the "Surah n : Ayah a...b" form.
	    if( EndAyah > StartAyahNo )
	    {
	    	ShareSubject = "Surah "+QuranSettingsActivity.get( "LastReadSurah" ).getIntValue()+" : Ayah "+StartAyahNo+"..."+EndAyah;
	    }
	    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
	    sharingIntent.setType("text/plain");
	    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, ShareSubject );
	    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT    , shareBody );
	    startActivity( Intent.createChooser(sharingIntent, "eIslamExplorer"));
    }

/**
 * Like ShareText, but wraps the text in HTML with line breaks between translation blocks, blue
 * name labels and link lines. Language comes from mTranslations rather than the row, and nothing
 * is stripped. The HTML is converted with Html.fromHtml before it is put in EXTRA_TEXT.
 */
private void ShareAsHtml(int StartAyahNo, int EndAyah) {
		int i = 0;
    	String shareBody="<html><body>";

    	for( int TranslationNo = 0; TranslationNo < QuranTranslationHandler.mTranslations.length; TranslationNo++ )
        {
     	   if( QuranTranslationHandler.mTranslations[TranslationNo].IsSelected )
     	   {
     		  String AyahText = "";
	  	      for( int Ayah = StartAyahNo; Ayah <= EndAyah; Ayah++ )
	  	      {
	  	      	RowData rd = RowDataArray.get(Ayah-1);
	  	      	AyahText += rd.Translations[i].Text;
	  	      	String AyahNo = "";
		        if( QuranTranslationHandler.mTranslations[TranslationNo].LanguageID == 1 )
		        	AyahNo = "(" + Ayah  + ")";
		        if( QuranTranslationHandler.mTranslations[TranslationNo].LanguageID == 2 )
		        	AyahNo = new StringBuffer( ")" +   Ayah  + "(").reverse().toString();
		        AyahText += AyahNo;
		        if( Ayah < EndAyah )
						 AyahText += "\n";
		      }
     		  shareBody += AyahText + "<br />";
		      if( TranslationNo > 1 || (TranslationNo == 1 && QuranTranslationHandler.mTranslations[0].IsSelected) )
		    	  shareBody += "<font color=blue>" + QuranTranslationHandler.mTranslations[TranslationNo].Name + " </font>" + ": <br />";
     		  i++;
     	   }
        }

		shareBody += "<hr>via <b>quranapp.example</b><br />";
		shareBody += "<a href='www.quranapp.example'>www.quranapp.example</a><br />";
		shareBody += "<a href='www.Facebook.com/quranapp'>quranapp@Facebook</a><br />";
		
		shareBody += "</body></html>";

	    String ShareSubject = "Surah "+QuranSettingsActivity.get( "LastReadSurah" ).getIntValue()+" : Ayah "+StartAyahNo;
	    if( EndAyah > StartAyahNo )
	    {
	    	ShareSubject = "Surah "+QuranSettingsActivity.get( "LastReadSurah" ).getIntValue()+" : Ayah "+StartAyahNo+"..."+EndAyah;
	    }
	    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
	    sharingIntent.setType("text/html");
	    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, ShareSubject );
	    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(shareBody) );

	    startActivity( Intent.createChooser(sharingIntent, "eIslamExplorer"));
	}

/**
 * Stops playback if the player is playing or paused and reports whether it did. The back key uses
 * the result to consume its press.
 */
public boolean ResetPlayer()
    {
    	boolean isPlaying = (PlayerMode == Player_Ready2Play || PlayerMode == Player_Playing);
		if ( isPlaying )
		{
			// StopPlaying leads the state machine to stop the player, release the lock and end in
			// Player_Stopped.
			PlayerMode = Player_StopPlaying;
			PlayerStateMachine(); // To stop it
		}
    	return isPlaying;
	}


	// Ayah2Play 0 plays the ta'awwudh file, -1 plays the bismillah file
	protected void PlayAndHighlightAyah( int Surah2Play, int Ayah2Play )
	{
		// Any failure while building the path or preparing the file is caught below and treated as
		// that ayah finishing, so playback moves on.
		try
		{
			// Same folder layout the downloader check uses, e.g. ".../<reciter>/2/002005.mp3" for
			// surah 2, ayah 5.
			String mp3AyahFileName = MainSettingsActivity.get("CurrentStorageSdCard").getStringValue() + "/eIslamExplorer/Quran/" + RecitersDownloadLinks[QuranSettingsActivity.get("SelectedReciter").getIntValue()] + String.format("/%d/%03d%03d.mp3", Surah2Play, Surah2Play, Ayah2Play);
			// Positions 0 and -1 use fixed files under the reciter folder itself rather than the
			// surah's subfolder.
			if (Ayah2Play == 0)
				mp3AyahFileName = MainSettingsActivity.get("CurrentStorageSdCard").getStringValue() + "/eIslamExplorer/Quran/" + RecitersDownloadLinks[QuranSettingsActivity.get("SelectedReciter").getIntValue()] + "/001000.mp3";
			if (Ayah2Play == -1)
				mp3AyahFileName = MainSettingsActivity.get("CurrentStorageSdCard").getStringValue() + "/eIslamExplorer/Quran/" + RecitersDownloadLinks[QuranSettingsActivity.get("SelectedReciter").getIntValue()] + "/001001.mp3";

			// One player is reused: stopped if busy, otherwise created once with this activity as
			// its completion listener.
			if (mediaPlayer != null)
			{
				if (mediaPlayer.isPlaying())
					mediaPlayer.stop();
			} else
			{
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnCompletionListener(this);
			}
			Log.d("Media Player", "Starting " + mp3AyahFileName);
			// reset returns a used player to its idle state, the state in which setDataSource is
			// accepted.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(mp3AyahFileName);
			// prepare is synchronous, so this call blocks the UI thread until the file is ready.
			mediaPlayer.prepare();
			mediaPlayer.start();
			Log.d("Media Player", "Started " + mp3AyahFileName);
			// The dim screen lock is taken on the first successful start and held across the
			// following ayahs.
			if (!wake_lock.isHeld())
			{
				wake_lock.acquire();
			}

			// The list follows the audio only when the playing ayah is not fully visible.
			if (!IsAyahOnScreen(Ayah2Play))
				this.ScrollToAyah(Ayah2Play);

		} catch (Exception E)
		{
			ListAdapter.notifyDataSetChanged();
			// Toasts only for positions below 5. When a whole surah's files fail one after
			// another, just the first few failures are reported.
			if (Ayah2Play < 5)
				Toast.makeText(this,
						"Error playing audio file!" + String.format("S:%03d A:%03d", Surah2Play, Ayah2Play), Toast.LENGTH_SHORT)
						.show();
			// Treating the failure as completion advances the position, so a bad file is skipped.
			// If every file fails, the chain of calls runs past the last ayah and stops the
			// player.
			onCompletion(mediaPlayer);
		}
	}

// Called when an ayah has finished playing; moves on to the next one
@Override
public void onCompletion(MediaPlayer mp) {
	// Advances the playback position and either plays the next file or, past the last ayah, stops
	// the player. It runs from MediaPlayer's callback and also directly after a playback error.
	try
	{
		// Example: surah 2 plays 0, then -1, then 1, 2 and so on; surahs 1 and 9 go from 0
		// straight to 1.
		if( CurrentlyAyahPlaying == 0 )
		{
			if( QuranSettingsActivity.get("LastReadSurah").getIntValue() != 1 && QuranSettingsActivity.get("LastReadSurah").getIntValue() != 9 )
				CurrentlyAyahPlaying = -1;
			else
				CurrentlyAyahPlaying = 1;
		}
		else if( CurrentlyAyahPlaying == -1 )
			CurrentlyAyahPlaying = 1;
		else
			CurrentlyAyahPlaying++;
		// The playing ayah also becomes the selection, so the long-click toolbar and the highlight
		// follow the audio; when playing ends it stays on the last ayah.
		SelectedAyah = Math.min( CurrentlyAyahPlaying, Common.AyahInSurah[QuranSettingsActivity.get( "LastReadSurah" ).getIntValue() - 1] );
		// The toolbar label and bookmark icon follow the ayah now playing.
		FillLongClickToolBar();
		ListAdapter.notifyDataSetChanged();
		// Past the last ayah the machine stops playback. The screen lock is released here as well,
		// since stopping releases it only while audio is still playing.
		if( CurrentlyAyahPlaying > Common.AyahInSurah[QuranSettingsActivity.get( "LastReadSurah" ).getIntValue() - 1] )
		{
			PlayerMode = Player_StopPlaying;
			PlayerStateMachine();
	    	if(wake_lock.isHeld())
	    	{
	            wake_lock.release();
	    	}
		}
		else
			PlayAndHighlightAyah(QuranSettingsActivity.get("LastReadSurah").getIntValue(), CurrentlyAyahPlaying );
	}catch( Exception E )
	{
    	// Any error while advancing stops playback, redraws the rows and releases the screen lock.
    	Log.e ("Media Player", E.getMessage() );
		PlayerMode = Player_StopPlaying;
		PlayerStateMachine();
		ListAdapter.notifyDataSetChanged();
    	if(wake_lock.isHeld())
    	{
            wake_lock.release();
    	}
	}
}

	/**
	 * Each download gets a new task, since an AsyncTask can run only once, but all tasks share the
	 * activity's single download progress dialog.
	 */
	private QuranAudioDownLoader GetNewDownLoaderTask() {
		QuranAudioDownLoader tDownLoader = new QuranAudioDownLoader();
		tDownLoader.ParentActivity = this; 
		tDownLoader.mProgressDialog = mProgressDialog;
		return tDownLoader;
	}

	/**
	 * Builds a new reciter picker on each call, preselecting the stored reciter. Tapping a row
	 * only updates tmpSelectedReciter; OK stores it and, when the lite rules allow, starts
	 * StartDownloading. Callers set tmpSelectedReciter first so OK without a tap keeps the current
	 * reciter.
	 */
	private AlertDialog GetReciterQueryDialog()
	{
		return new AlertDialog.Builder( this )
			.setTitle("Select Reciter...")
			.setIcon(getResources().getDrawable(R.drawable.app_logo))
			.setSingleChoiceItems( RecitersNames, QuranSettingsActivity.get("SelectedReciter").getIntValue(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					tmpSelectedReciter = whichButton;
				}
			})
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// The choice is stored before the lite check, so a refused reciter still stays
					// selected; the refusal only skips playback.
					QuranSettingsActivity.get("SelectedReciter").SetValue( tmpSelectedReciter );
					// In the Lite version only the first reciter is available for surahs 2 to 99
					if( QuranSettingsActivity.get("SelectedReciter").getIntValue() <= 0
						|| QuranSettingsActivity.get("LastReadSurah").getIntValue() <= 1
						|| QuranSettingsActivity.get("LastReadSurah").getIntValue() >= 100
						|| !mCommon.CheckLiteAndPrompt( QuranExplorerActivity.this,
								"This reciter is not available in\neIslamExplorer Lite\nfor surah "
								+ QuranSettingsActivity.get("LastReadSurah").getIntValue() ) )
					{
						PlayerMode = Player_StartDownloading;
						PlayerStateMachine();
					}
				}
			})
			.create();
	}

	//-----------------------------------------------------------------------------
	class TAyahData 
	{
		/**
		 * 0 for Arabic, 1 for English, 2 for Urdu, as qTextView interprets it. Other values render
		 * like English.
		 */
		int 	Language;
		String  Name;
		String  Text;
	}
	
	
	/**
	 * One list row: the surah, the 0-based ayah, its ruku data and sajda flag, and one TAyahData
	 * per selected translation. The views for those texts are built by DoProcessing and added to
	 * the row view by MyListViewAdapter.getView.
	 */
	private class RowData 
	{
		/**
		 * Parallel to Translations: a text view and a 1-pixel separator for each slot.
		 */
		public qTextView[] qTV = null;
		public View [] LineTV  = null;
		TAyahData[] Translations;
		int Surah;
		int Ayah;
		/**
		 * 1-based ruku number from SetQuranTextInBackGround; rows outside every ruku range keep 0.
		 */
		int Rukuh;
		boolean IsStartOfRuku;
		boolean DataProcessed;
		boolean IsSajda;
		
		RowData( int Surah, int Ayah )
		{
			this.Surah = Surah;
			this.Ayah  = Ayah;
			this.Rukuh = 0;
			this.IsStartOfRuku = false;
			this.DataProcessed = false;
		}
	
		/**
		 * Builds a qTextView and a separator for each translation. It picks the background from
		 * the ayah's parity and the selection, and detaches any view that still has a parent, so
		 * getView can add them to a fresh row layout.
		 */
		void DoProcessing()
		{
			if( !DataProcessed )
			{
				qTV = new qTextView[ Translations.length ];
				LineTV = new TextView [ Translations.length ];
				for( int i = 0; i < Translations.length; i++ )
				{
					// Alternating backgrounds: index 0 gives (0-1)%2 = -1 in Java, so it stays
					// off-white; index 1 is white, index 2 off-white, and so on.
					int BackgroundColor = 0xFFFFFEFA;
					if( ( Ayah - 1) % 2 == 0 )
						BackgroundColor = Color.WHITE;

					// Highlight the selected ayah
					if( SelectedAyah - 1 == Ayah && CurrentMode  == Modes.VERSE_LONG_CLICK )
						BackgroundColor = 0xFFFFFEE0;
					
					// The translation-name bar is created for every translation except one whose
					// name is "Uthmani", compared without case.
					qTV[i] = new qTextView( QuranExplorerActivity.this, Ayah, BackgroundColor, Translations[i].Language, !Translations[i].Name.equalsIgnoreCase( "Uthmani" ) );
					LineTV[i] = new TextView( QuranExplorerActivity.this );
			    	LinearLayout.LayoutParams SepparatorLayoutParam =  new  LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 1 );
					LineTV[i].setLayoutParams( SepparatorLayoutParam );
					LineTV[i].setBackgroundColor( Color.LTGRAY);
					qTV[i].SetText(Translations[i].Text, Translations[i].Language);
					qTV[i].SetTranslationText( Translations[i].Name, i == 0 );
					// A view can have only one parent, and addView on a view that is still
					// attached throws. Any leftover parent from an earlier row is therefore
					// removed first.
					if( qTV[i].v.getParent() != null )
				    {
						LinearLayout v = (LinearLayout) qTV[i].v.getParent();
				    	v.removeView( qTV[i].v );
				    }
					if( qTV[i].TranslationNameView != null && qTV[i].TranslationNameView.getParent() != null )
					{
						LinearLayout vt = (LinearLayout) qTV[i].TranslationNameView.getParent();
						vt.removeView( qTV[i].TranslationNameView );
					}
					if( LineTV[i].getParent() != null )
					{
						LinearLayout v = (LinearLayout)LineTV[i].getParent();
						  v.removeView( LineTV[i] );
					}
				}
				// The last separator takes the off-white background colour, so the final divider
				// in a row is drawn in off-white rather than gray.
				LineTV[ Translations.length - 1 ].setBackgroundColor( 0xFFFFFEFA );
			}
		}
		@Override
		public String toString() {
			// Surah, ayah and flag are concatenated with no separators.
			return "" + Surah + Ayah + DataProcessed;
		}
	};

	
	//-----------------------------------------------------------------------------

	
	MyListViewAdapter ListAdapter = null;
	SurahNameAdapter mSurahNameAdapter = null;
	/**
	 * Serves RowDataArray to the list. Each getView inflates a new row layout instead of reusing
	 * convertView, then moves the row's prebuilt text views into it.
	 */
	private class MyListViewAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return RowDataArray.size();
		}

		@Override
		public RowData getItem(int position) {
			return RowDataArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return  position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

	        RowData rowData = getItem(position);
	        rowData.DoProcessing();
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout view = (LinearLayout)inflater.inflate(R.layout.ayah_list_item, parent, false);

			LinearLayout TranslationMain = (LinearLayout)view.findViewById( R.id.TranslationMain );
			// The row frame alternates white and off-white by position, with position 1 (ayah 1)
			// white.
			if( ( position - 1 ) % 2 == 0 )
				TranslationMain.setBackgroundColor(Color.WHITE);
			else
				TranslationMain.setBackgroundColor( 0xFFFFFEFA );
			
			LinearLayout AyahNoLayout= (LinearLayout) view.findViewById(R.id.AyahNoLayout);
			// The number view gets the 1-based ayah along with the ruku and sajda data for that
			// row.
			AyahNoView anw = new AyahNoView(QuranExplorerActivity.this, rowData.Surah, rowData.Ayah + 1, rowData.Rukuh, rowData.IsStartOfRuku, rowData.IsSajda);
	    	AyahNoLayout.addView( anw );
	        anw.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the ayah number scrolls down by two thirds of the list height over
					// 1.5 seconds.
					AyahsListView.smoothScrollBy( AyahsListView.getHeight() * 2/3, 1500  );
				}
			} );
			
	        for( int i = 0; i < rowData.Translations.length; i++ )
			{
	        	// The text views are detached again because getView can run again for the same row
	        	// after its earlier view was built.
	        	if( rowData.qTV[i].v.getParent() != null )
				{
					LinearLayout v = (LinearLayout) rowData.qTV[i].v.getParent();
					v.removeView( rowData.qTV[i].v );
				}
	        	if( rowData.LineTV[i].getParent() != null )
	        	{
	        		LinearLayout v = (LinearLayout)rowData.LineTV[i].getParent();
	        		v.removeView( rowData.LineTV[i] );
	        	}
				// Name bars exist for most translations but are added only when the "Show
				// translation names" setting is on.
				if( rowData.qTV[i].TranslationNameView != null && QuranSettingsActivity.get( "Show translation names" ).getBoolValue() )
				{
					TranslationMain.addView( rowData.qTV[i].TranslationNameView );
				}
	        	TranslationMain.addView( rowData.qTV[i].v );
	        	TranslationMain.addView( rowData.LineTV[i] );
			}
	        
			return view;
		}
	}
	
	//-----------------------------------------------------------------------------
	
	ArrayList<RowData>RowDataArray;
	
	//-----------------------------------------------------------------------------
	
	public class qTextView
	{
		/**
		 * Wraps the view showing one translation of one ayah and, optionally, a name bar above it.
		 * Both views carry this object as their tag, so click handlers can read the ayah back.
		 */
		int Ayah         = 0;
		/**
		 * Taken from the TranslationInfo language; the default case maps unknown values to 1.
		 * SetText receives the language again as a parameter.
		 */
		int Language     = 0;
		View  v = null;
		TextView TranslationNameView = null;
		int BackgroundColor;
		public qTextView( Context context, int Ayah, int BackgroundColor, int Language, boolean AddTranslationBar )
		{
			this.Ayah = Ayah;
			this.Language = Language;
			this.BackgroundColor = BackgroundColor;
			switch( Language )
			{
				case 0: // Arabic
					// Arabic uses ArabicTextView sized by the font index and zoom settings, while
					// English and Urdu use plain TextViews.
					v = new ArabicTextView( context, QuranSettingsActivity.get( "Arabic font" ).getIntValue(), QuranSettingsActivity.get( "Zoom level" ).getIntValue(), Language, BackgroundColor, false );
					
					((ArabicTextView)v).ShowLines = true;
					((ArabicTextView)v).DoNotShowLastLines = true;
					((ArabicTextView)v).EhrabColor = (int)Long.parseLong( QuranSettingsActivity.get( "Ehrab color" ).getStringValue(), 16 );
					((ArabicTextView)v).UseColorCoded = IsTajweed();
					// With colour-coded tajweed on, the fixed text colour is not set.
					if( !((ArabicTextView)v).UseColorCoded )
						((ArabicTextView)v).TextColor = (int)Long.parseLong( QuranSettingsActivity.get( "Text color" ).getStringValue(), 16 );
					break;
				default:
					// unknown languages are shown like English
					this.Language = 1;
				case 1: // English
					v = new TextView( context );
					break;
				case 2: // Urdu
	        	    v = new TextView( context );
					break;
			}
			// Name bars get the same click handlers as the text, so tapping either selects the
			// ayah.
			if( AddTranslationBar )
			{
				TranslationNameView = new TextView( context );
				TranslationNameView.setTag( this );
				TranslationNameView.setOnLongClickListener(  onAyahLongClicked );
				TranslationNameView.setOnClickListener(  onAyahClicked );
			}
			// Tagging with this wrapper is what lets onAyahClicked and onAyahLongClicked find the
			// ayah number.
			v.setTag( this );
			v.setOnLongClickListener(  onAyahLongClicked );
			v.setOnClickListener(  onAyahClicked );
		}
				
		
		/**
		 * Styles the name bar in small text on the row background. Does nothing for translations
		 * created without a name bar.
		 */
		void SetTranslationText( String TranslationText, boolean IsFirstTranslation)
		{
			if (TranslationNameView != null)
			{
						
				TranslationNameView.setText( TranslationText );
				TranslationNameView.setGravity( Gravity.LEFT );
				TranslationNameView.setTextSize( Common.GetScaledPixelSize( QuranExplorerActivity.this,  8 ) );
				TranslationNameView.setTypeface( mCommon.EnglishFont );
				TranslationNameView.setPadding( 10,  2, 10, 2 );
				TranslationNameView.setBackgroundColor( BackgroundColor );

				TranslationNameView.setTextColor( QuranExplorerActivity.this.getResources().getColor(R.color.special_heading ) );
				
			}
		}
		
		/**
		 * Fills the view according to the language passed in. Arabic text goes to ArabicTextView
		 * as is; English is parsed as HTML; Urdu is converted by the Arabizer and centred. The
		 * font sizes, typefaces and colour come from the settings.
		 */
		void SetText( String AyahText, int Language )
		{
			switch( Language )
			{
			case 0: // Arabic
				{
					((ArabicTextView)v).setText( AyahText, false );
					((ArabicTextView)v).setBackgroundColor( BackgroundColor );
				}
				break;
			case 1: // English
				{
					((TextView)v).setGravity( Gravity.LEFT );
					((TextView)v).setTextSize( Common.GetScaledPixelSize( QuranExplorerActivity.this,  QuranSettingsActivity.get( "English font size" ).getIntValue() ) );
					if( QuranSettingsActivity.get( "English font" ).getStringValue().length() >  0 )
						((TextView)v).setTypeface( EnglishFont );
					((TextView)v).setPadding( 10,  5, 10, 5 );
					((TextView)v).setBackgroundColor( BackgroundColor );
					
					((TextView)v).setTextColor( (int)Long.parseLong( QuranSettingsActivity.get( "Text color" ).getStringValue(), 16 ) );
					
					((TextView)v).setText(  Html.fromHtml( AyahText ) );
				}
				break;
			case 2: // Urdu
				{
					((TextView)v).setText(
							   ArabizerLib.Arabize( 
							    		AyahText
										, false
										, false
					   					)
					);
					((TextView)v).setGravity( Gravity.CENTER | Gravity.CENTER_VERTICAL  );
					((TextView)v).setTextSize(  Common.GetScaledPixelSize( QuranExplorerActivity.this,  QuranSettingsActivity.get( "Urdu font size" ).getIntValue() ) );
					if( QuranSettingsActivity.get( "Urdu font" ).getStringValue().length() >  0 )
						((TextView)v).setTypeface( Urdufont );
					((TextView)v).setPadding( 10,  5, 10, 5 );
					((TextView)v).setBackgroundColor( BackgroundColor );

					((TextView)v).setTextColor( (int)Long.parseLong( QuranSettingsActivity.get( "Text color" ).getStringValue(), 16 ) );
				}
				break;
			}
		}
		
	     /**
	      * Only changes the stored colour; views that were already styled keep their old
	      * background.
	      */
	     void setBackgroundColor( int Color )
	     {
	    	 BackgroundColor = Color;
	     }
	}
	/**
	 * In selection mode, a tap moves the selection to the tapped ayah and, if audio is playing,
	 * makes it the next ayah to play. In normal mode a tap can toggle both toolbars and full
	 * screen together.
	 */
	private View.OnClickListener onAyahClicked = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			switch( CurrentMode )
			{
			case VERSE_LONG_CLICK:
				if (v instanceof TextView || v instanceof ArabicTextView)
				{
					qTextView CurTV = (qTextView) v.getTag();
					// Ayah is 0-based, so the selection becomes the 1-based number.
					if (CurTV != null)
						SelectedAyah = CurTV.Ayah + 1;
					// Setting the position one below the tapped ayah makes onCompletion's
					// increment land on it. Tapping ayah 10 sets 9, and 10 plays once the current
					// file ends.
					if (PlayerMode == Player_Playing)
						CurrentlyAyahPlaying = SelectedAyah - 1;
					FillLongClickToolBar();
					ListAdapter.notifyDataSetChanged();
				}
				break;
			default:
				{
					// Single click toggles the toolbars and full screen
					if( QuranSettingsActivity.get( "Response single click" ).getBoolValue() )
					{
						// Both toolbars get the inverse of the top toolbar's current state, and
						// full screen the opposite of that. Hiding the toolbars therefore enters
						// full screen, and showing them leaves it.
						boolean NewValue = QuranSettingsActivity.get( "Top Toolbar" ).getBoolValue() ?false:true;
						QuranSettingsActivity.get( "Top Toolbar" ).SetValue( ""+NewValue );
						QuranSettingsActivity.get( "Bottom Toolbar" ).SetValue( ""+NewValue );
						DisplayToolbar();
						QuranSettingsActivity.get("Full screen").SetValue("" + !NewValue);
						DisplayFullScreen();
					}
				}
				break;
			}
		}
	};
	
	/**
	 * A long press stops any playback, selects the pressed ayah and toggles selection mode: on
	 * from normal, off otherwise.
	 */
	private View.OnLongClickListener onAyahLongClicked = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(final View v)
		{
			if (v instanceof TextView || v instanceof ArabicTextView)
			{
				qTextView CurTV = (qTextView) v.getTag();
				if( CurTV != null )
				{
					ResetPlayer();
					SelectedAyah = CurTV.Ayah + 1;
					switch( CurrentMode )
					{
					case NORMAL:
						SetMode( Modes.VERSE_LONG_CLICK );
						break;
					default:
						SetMode( Modes.NORMAL );
						break;
					}
					ListAdapter.notifyDataSetChanged();
				}
			}
			// Returning true consumes the long press, so the click listener does not also fire.
			return true;
		}
	};
	
	//-----------------------------------------------------------------------------
	
	private void StartSearchActivity()
	{
		// The search screen can return result code 2 with an "OpenQuranSurahAyah" command that
		// opens the found ayah.
		Intent SearchIntent = new Intent(  this, SearchActivity.class );
		SearchIntent.putExtra( "Command", "Display" );
	    startActivityForResult( SearchIntent, 2 );
	}
	
	// SelectedSurah : 0 based
	public class SurahNameAdapter extends ArrayAdapter<Object>
	{
		/**
		 * Lists surah names with a name image and a tick on SelectedSurah. Each call inflates a
		 * new row, so no tick or highlight carries over from a recycled view.
		 */
		private int RESOURCE = R.layout.surahname_list_item;
		public SurahNameAdapter(Context context, CharSequence[] objects) {
			super(context, R.layout.surahname_list_item, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CharSequence SurahName = (CharSequence) getItem(position);
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout view = (LinearLayout)inflater.inflate( RESOURCE, null, false);

            TextView Name = (TextView)view.findViewById( R.id.SurahName );
            Name.setText( SurahName );
			ImageView iv = 	(ImageView) view.findViewById( R.id.SurahNameImage );
			// Relies on the same "sname_<n>" drawables as the title image, with n the 1-based
			// surah number.
			int resID = getResources().getIdentifier( "sname_" + (position+1), "drawable", getPackageName() );
			iv.setImageDrawable(getResources().getDrawable(resID));
            
            Name.setTextColor( Color.BLACK );
            
            ImageView ic = (ImageView)view.findViewById( R.id.SurahSelected );
            // SelectedSurah is compared 0-based, matching the adapter position.
            if( SelectedSurah == position )
            {
    			ic.setImageDrawable( getResources().getDrawable( R.drawable.select_tick ) );
            	view.setBackgroundResource( R.color.heading_seperator);
            }
            else
            	view.setBackgroundColor(Color.WHITE);
			
	        return view;
		}
	}

}
