/*
 * Holds a fixed table of 44 text and translation entries, each with a key, a language name, a
 * numeric language id and two display names, and tracks whether each entry is selected. Selection
 * is stored as a boolean under the entry's key in the app's named SharedPreferences file.
 * RecalculateIsSelected reads it, SetIsSelected writes it, and DeleteCache removes it. The static
 * counters scan the table by language id. IsAvailableLite limits which keys are available when
 * Common.IsLite reports true.
 */
package com.brabeRio;

import android.content.Context;
import android.content.SharedPreferences;

public class QuranTranslationHandler {
	/**
	 * Filled once by the static initializer below. Every slot from 0 to 43 is assigned, so no
	 * element is null and the loops below can dereference each one.
	 */
	public static TranslationInfo []mTranslations;
	// language ids: 0 Arabic, 1 English and other, 2 Urdu
	static 
	{
		// The array size must equal the number of assignments below. Adding an entry without
		// raising 44 throws ArrayIndexOutOfBoundsException when the class loads.
		mTranslations=new TranslationInfo[44];
		// Arguments follow the constructor order Key, Language, LanguageID, NameU, Name, so NameU
		// comes before Name here. All keys are distinct, which matters because each key doubles as
		// a preference name.
		mTranslations[0]=new TranslationInfo("Arabic","Arabic",0, "Uthmani","Uthmani");
		mTranslations[1]=new TranslationInfo("ArabicIndoPak","Arabic",0, "Indopak","Indopak");
		mTranslations[2]=new TranslationInfo("Sahih_International","English",1, "Sahih International","Sahih International");
		// In several entries NameU is written as Unicode escapes in a non-Latin script while Name
		// is in Latin letters; for most other entries the two are the same text.
		mTranslations[3]=new TranslationInfo("Junagarhi","Urdu",2, "\ufee3\ufea4\ufee4\ufeaa \ufe9f\ufeee\ufee7\ufe8e\ufb94\ufb8d\ufbac\ufef0","Junagarhi");
		mTranslations[4]=new TranslationInfo("Feti_Mehdiu","Albanian",1, "Feti Mehdiu","Feti Mehdiu");
		mTranslations[5]=new TranslationInfo("Sherif_Ahmeti","Albanian",1, "Sherif Ahmeti","Sherif Ahmeti");
		mTranslations[6]=new TranslationInfo("Al_Jalalayn_Commentary","Arabic",0, "\ufe97\ufed4\ufeb4\ufef4\ufeae \ufe8d\ufedf\ufea0\ufefc\ufedf\ufef4\ufee6","Al-Jalalayn Commentary");
		mTranslations[7]=new TranslationInfo("Al_Muyassar_Commentary","Arabic",0, "\ufe97\ufed4\ufeb4\ufef4\ufeae \ufe8d\ufedf\ufee4\ufef4\ufeb4\ufeae","Al-Muyassar Commentary");
		mTranslations[8]=new TranslationInfo("Transliteration","English",1, "Transliteration","Transliteration");
		mTranslations[9]=new TranslationInfo("Yusuf_Ali","English",1, "Yusuf Ali","Yusuf Ali");
		mTranslations[10]=new TranslationInfo("Pickthall","English",1, "Pickthall","Pickthall");
		mTranslations[11]=new TranslationInfo("Shakir","English",1, "Shakir","Shakir");
		mTranslations[12]=new TranslationInfo("Maududi","English",1, "Maududi","Maududi");
		mTranslations[13]=new TranslationInfo("Sarwar","English",1, "Sarwar","Sarwar");
		mTranslations[14]=new TranslationInfo("Ahmed_Ali","English",1, "Ahmed Ali","Ahmed Ali");
		mTranslations[15]=new TranslationInfo("Ahmed_Raza_Khan","English",1, "Ahmed Raza Khan","Ahmed Raza Khan");
		mTranslations[16]=new TranslationInfo("Arberry","English",1, "Arberry","Arberry");
		mTranslations[17]=new TranslationInfo("Daryabadi","English",1, "Daryabadi","Daryabadi");
		mTranslations[18]=new TranslationInfo("Qaribullah_And_Darwish","English",1, "Qaribullah And Darwish","Qaribullah And Darwish");
		mTranslations[19]=new TranslationInfo("Wahiduddin_Khan","English",1, "Wahiduddin Khan","Wahiduddin Khan");
		mTranslations[20]=new TranslationInfo("Asad","English",1, "Asad","Asad");
		mTranslations[21]=new TranslationInfo("Jalandhry","Urdu",2, "\ufe9f\ufe8e\ufedf\ufee8\ufeaa\ufeeb\ufeae\ufeef","Jalandhry");
		mTranslations[22]=new TranslationInfo("Ahmed_Ali_Ur_","Urdu",2, "\ufe8d\ufea3\ufee4\ufeaa \ufecb\ufee0\ufef0","Ahmed Ali(Ur)");
		mTranslations[23]=new TranslationInfo("Maududi_Ur_","Urdu",2, "\ufe8d\ufe91\ufeee\ufe8d\ufefb\ufecb\ufee0\ufef0 \ufee3\ufeee\ufea9\ufeed\ufea9\ufeef","Maududi(Ur)");
		mTranslations[24]=new TranslationInfo("Haider_Jawadi","Urdu",2, "\ufecb\ufefc\ufee3\ufeea \ufe9f\ufeee\ufe8d\ufea9\ufeef","Haider Jawadi");
		mTranslations[25]=new TranslationInfo("Ahmed_Raza_Khan_Ur_","Urdu",2, "\ufe8d\ufea3\ufee4\ufeaa \ufead\ufebf\ufe8e \ufea7\ufe8e\ufee5","Ahmed Raza Khan(Ur)");
		mTranslations[26]=new TranslationInfo("Tahir_ul_Qadri","Urdu",2, "\ufec3\ufe8e\ufeeb\ufeae \ufe8d\ufedf\ufed8\ufe8e\ufea9\ufead\ufeef","Tahir ul Qadri");
		mTranslations[27]=new TranslationInfo("Najafi","Urdu",2, "\ufee3\ufea4\ufee4\ufeaa \ufea3\ufeb4\ufef4\ufee6 \ufee7\ufea0\ufed4\ufef0","Najafi");
		mTranslations[28]=new TranslationInfo("Hamidullah","French",1, "Hamidullah","Hamidullah");
		mTranslations[29]=new TranslationInfo("Abu_Rida","German",1, "Abu Rida","Abu Rida");
		mTranslations[30]=new TranslationInfo("Bubenheim_And_Elyas","German",1, "Bubenheim And Elyas","Bubenheim And Elyas");
		mTranslations[31]=new TranslationInfo("Khoury","German",1, "Khoury","Khoury");
		mTranslations[32]=new TranslationInfo("Zaidan","German",1, "Zaidan","Zaidan");
		mTranslations[33]=new TranslationInfo("Basmeih","Malay",1, "Basmeih","Basmeih");
		mTranslations[34]=new TranslationInfo("Mahdi_Elahi_Ghomshei","Persian",1, "\ufe8d\ufedf\ufeec\ufef0 \ufed7\ufee4\ufeb8\ufeea\u200c\ufe8d\ufeef","Mahdi Elahi Ghomshei");
		mTranslations[35]=new TranslationInfo("Bahaoddin_Khorramshahi","Persian",1, "\ufea7\ufeae\ufee3\ufeb8\ufe8e\ufeeb\ufef0","Bahaoddin Khorramshahi");
		mTranslations[36]=new TranslationInfo("Al\u0130_Bula\u00e7","Turkish",1, "Al\u0130 Bula\u00e7","Al\u0130 Bula\u00e7");
		mTranslations[37]=new TranslationInfo("Diyanet_\u0130\u015fleri","Turkish",1, "Diyanet \u0130\u015fleri","Diyanet \u0130\u015fleri");
		mTranslations[38]=new TranslationInfo("Diyanet_Vakf\u0131","Turkish",1, "Diyanet Vakf\u0131","Diyanet Vakf\u0131");
		mTranslations[39]=new TranslationInfo("Edip_Yuksel","Turkish",1, "Edip Y\u00fcksel","Edip Y\u00fcksel");
		mTranslations[40]=new TranslationInfo("Elmal\u0131l\u0131_Hamdi_Yaz\u0131r","Turkish",1, "Elmal\u0131l\u0131 Hamdi Yaz\u0131r","Elmal\u0131l\u0131 Hamdi Yaz\u0131r");
		mTranslations[41]=new TranslationInfo("Ozturk","Turkish",1, "\u00d6zt\u00fcrk","\u00d6zt\u00fcrk");
		mTranslations[42]=new TranslationInfo("Muhammad_Saleh","Uyghur",1, "\ufee3\ufea4\ufee4\ufeaa \ufebb\ufe8e\ufedf\ufea2","Muhammad Saleh");
		mTranslations[43]=new TranslationInfo("\u041c\u0443\u0445\u0430\u043c\u043c\u0430\u0434_\u0421\u043e\u0434\u0438\u043a","Uzbek",1, "\u041c\u0443\u0445\u0430\u043c\u043c\u0430\u0434 \u0421\u043e\u0434\u0438\u043a","\u041c\u0443\u0445\u0430\u043c\u043c\u0430\u0434 \u0421\u043e\u0434\u0438\u043a");
	}
	/**
	 * Returns true for every key when Common.IsLite is false. When it is true, only the four keys
	 * checked below pass, the first four in the table. The comparison ignores case, so "arabic"
	 * also matches. Any other key returns false.
	 */
	static boolean IsAvailableLite(Context con,String Key) {
		if(!Common.IsLite(con)) return true;
		if(Key.equalsIgnoreCase("Arabic")) return true;
		if(Key.equalsIgnoreCase("ArabicIndoPak")) return true;
		if(Key.equalsIgnoreCase("Sahih_International")) return true;
		if(Key.equalsIgnoreCase("Junagarhi")) return true;
		return false;
	}
	/**
	 * IsSelected starts false when an object is built. It reflects the stored state only after
	 * RecalculateIsSelected or SetIsSelected has been called.
	 */
	public static class TranslationInfo {
		String Key;
		String Name;
		String NameU;
		String Language;
		boolean IsSelected;
		int LanguageID;
		TranslationInfo(String Key,String Language, int LanguageID,String NameU, String Name){
			init(Key,Language,LanguageID,NameU,Name);
		}
		/**
		 * Copies the five values into the fields and leaves IsSelected untouched, so calling it
		 * again on an existing object keeps the current selection.
		 */
		void init(String Key,String Language, int LanguageID,String NameU, String Name){
			this.Key=Key;
			this.Name=Name;
			this.NameU=NameU;
			this.LanguageID=LanguageID;
			this.Language=Language;
		}
		/**
		 * A key with no stored value reads as not selected.
		 */
		void RecalculateIsSelected(Context con) {
			// Reads the same private file that SetIsSelected and DeleteCache write, using Key as
			// the preference name.
			SharedPreferences preferences=con.getSharedPreferences(QuranExplorerActivity.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
			IsSelected=preferences.getBoolean(this.Key, false);
		}
		public void SetIsSelected(Context con, boolean val) {
			SharedPreferences preferences=con.getSharedPreferences(QuranExplorerActivity.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=preferences.edit();
			editor.putBoolean(this.Key, val);
			// commit writes synchronously, so a RecalculateIsSelected call right after this reads
			// back val.
			editor.commit();
			IsSelected=val;
		}
		public void DeleteCache(Context con) {
			SharedPreferences preferences=con.getSharedPreferences(QuranExplorerActivity.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=preferences.edit();
			// Removes the key instead of storing false. RecalculateIsSelected then falls back to
			// its default of false, which matches the field value set below.
			editor.remove(this.Key);
			editor.commit();
			IsSelected=false;			
		}
	}
	/**
	 * Counts entries with LanguageID 0, leaving out the keys Arabic and ArabicIndoPak. In the
	 * current table, id 0 appears at indices 0, 1, 6 and 7, so the result is 2.
	 */
	public static int NoOfArabicTranslations() {
		int Count=0;
		// The loop is bounded by the array length, so the count follows the table when entries are
		// added.
		for(int i=0;i<QuranTranslationHandler.mTranslations.length;i++)
			if(!QuranTranslationHandler.mTranslations[i].Key.equalsIgnoreCase("Arabic"))
				if(!QuranTranslationHandler.mTranslations[i].Key.equalsIgnoreCase("ArabicIndoPak"))
					if(QuranTranslationHandler.mTranslations[i].LanguageID==0)
						Count++;
		return Count;
	}
	/**
	 * Counts LanguageID 2 entries. In the current table these are index 3 and indices 21 to 27, so
	 * the result is 8.
	 */
	public static int NoOfUrduTranslations() {
		int Count=0;
		for(int i=0;i<QuranTranslationHandler.mTranslations.length;i++)
				if(QuranTranslationHandler.mTranslations[i].LanguageID==2)
					Count++;
		return Count;
	}
	/**
	 * Counts every LanguageID 1 entry, which covers English and every language other than those
	 * with ids 0 and 2, such as French or Turkish. The current table gives 44 minus 4 minus 8,
	 * which is 32.
	 */
	public static int NoOfEnglishTranslations() {
		int Count=0;
		for(int i=0;i<QuranTranslationHandler.mTranslations.length;i++)
				if(QuranTranslationHandler.mTranslations[i].LanguageID==1)
					Count++;
		return Count;
	}
}
