CREATE TABLE IF NOT EXISTS hm_zikr_name (_ID INTEGER PRIMARY KEY, english TEXT, arabic TEXT);
CREATE TABLE IF NOT EXISTS hm_zikr_text (_ID INTEGER PRIMARY KEY, zikr_id INTEGER, arabic TEXT, transliteration TEXT, english TEXT, malay TEXT, azerbaijani TEXT, reference TEXT, urdu TEXT, deutsch TEXT, french TEXT);
