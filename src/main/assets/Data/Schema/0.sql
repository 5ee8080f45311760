CREATE TABLE IF NOT EXISTS LugatEncyclopedia (ID TEXT, ParentID TEXT, ArabicTitle TEXT, ArabicDescription TEXT, EnglishTitle TEXT, EnglishDescription TEXT, UrduTitle TEXT, UrduDescription TEXT, Reference TEXT, HasChild INTEGER);
CREATE TABLE IF NOT EXISTS Lugat (ID INTEGER PRIMARY KEY, Word TEXT, Frequency TEXT, Occurrences TEXT, RootWord TEXT);
CREATE TABLE IF NOT EXISTS LugatWordForms (ID INTEGER PRIMARY KEY, GrpID INTEGER, Frequency TEXT, Word TEXT, Form TEXT, FormDetailsEnglish TEXT, FormDetailsArabic TEXT);
CREATE TABLE IF NOT EXISTS ConcordanceMap (ID INTEGER PRIMARY KEY, WordID INTEGER, Surah INTEGER, Ayah INTEGER, Word INTEGER, Arabic TEXT, English TEXT, Urdu TEXT);
