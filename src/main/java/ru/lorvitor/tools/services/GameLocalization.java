/*
 * Lazily created singleton that holds the tag-to-text map for the current language and serves
 * lookups through static methods. setLanguage loads every row of the localization table for a
 * locale and falls back to the default language if there are none. It then adds built-in entries
 * and notifies listeners with the old and new codes. Languages and tags are interned so the code
 * can compare them with ==, and every string stored or looked up is interned first.
 */
package ru.lorvitor.tools.services;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.lorvitor.fairytale.GameG;
import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.sql.DatabaseOpenHelper;

public class GameLocalization {

	
	private static GameLocalization mInstance = null;
	private List<GameLocalizationListener> mListeners = new ArrayList<GameLocalizationListener>();
	private HashMap<String,String> mAliases = new HashMap<String, String>();
	private String mLanguage = "";
	
	
	private GameLocalization() {
		mInstance = this;
	}
	
	
	private static GameLocalization getInstance() {
		// The constructor stores itself in mInstance, so the discarded new expression still sets
		// the singleton.
		if (mInstance == null) new GameLocalization();
		return mInstance;
	}
	
	
	private void loadLocalization(String pLang) {
		pLang = pLang.intern();
		String oldLang = mLanguage;
		// Identity comparison works because both values are interned; asking for the current
		// language does nothing and notifies no one.
		if (mLanguage == pLang) return;
		mLanguage = pLang;
		
		Cursor cursor = getCursor("SELECT * FROM localization WHERE locale = ?;", mLanguage);
		
		try {
			if (cursor.getCount() == 0) {
				// A requested language with no rows recurses once into the default language; if
				// the default also has no rows the chain stops, so the recursion cannot loop.
				if (mLanguage == GameG.GLocalization.DEFAULT_LANGUAGE) {
					GameLogger.e("В базе нет локализаций под стандартный язык");
					return;
				} else {
					GameLogger.e("В базе нет локализаций под запрашиваемый язык. Попытка загрузки стандартного языка");
					loadLocalization(GameG.GLocalization.DEFAULT_LANGUAGE);
					return;
				}
			}

			// Old aliases are cleared only after rows for the new language are known to exist.
			mAliases.clear();
			GameLogger.e("SETUP LANGUAGE AS " + mLanguage);
				
			try {
				// Курсор уже стоит на первой записи
				do {
					String tag = DatabaseOpenHelper.getInstance().getString(cursor, "tag").trim().intern();
					mAliases.put(tag, DatabaseOpenHelper.getInstance().getString(cursor, "alias").intern());
				} while (cursor.moveToNext());
				
				// Built-in entries go in after the database rows, so they replace any row with the
				// same tag.
				loadHardCodeLocalizations();
				
				if (mListeners != null) {
					for (int i=0;i<mListeners.size();i++) 
						if (mListeners.get(i) != null) 
							mListeners.get(i).onLanguageChanged(oldLang, mLanguage);
				}
				
			} catch (Exception e) {
				GameLogger.e("", e);
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) cursor.close();
		}
	}
	
	
	private Cursor getCursor(String pQuery, String... pArgs) {
		Cursor cursor = DatabaseOpenHelper.getInstance().getWritableDatabase().rawQuery(pQuery, pArgs);
		// Ставим курсор на первую запись
		cursor.moveToFirst();
		return cursor;
	}
	
	
	public static void addListener(GameLocalizationListener pListener) {
		getInstance().mListeners.add(pListener);
	}
	
	
	/**
	* Getting locale value
	* 
	* @param pTag (String) - key tag of the value
	* @return (String) - Locale value
	* */
	public static String getAlias(String pTag) {
		// A tag with no entry comes back as "#" plus the trimmed tag; for example, " menu " gives
		// "#menu".
		if (pTag == null) return "null";
		pTag = pTag.trim().intern();
		
		String result = getInstance().mAliases.get(pTag);
		
		return result != null ? result : "#" + pTag;
	}
	
	
	/**
	* Getting locale value
	* 
	* @param pLang (String) - the ISO 639-2 language code
	* @param pTag (String) - key tag of the value
	* @return (String) - Locale value
	* */
	public static String getAlias(String pLang, String pTag) {
		// Queries the database directly for the given locale, bypassing the loaded map and the
		// current language; the "#" fallback stays when no row matches or the query throws.
		String result = "#" + pTag.trim();
		
		try {
			Cursor query = getInstance().getCursor("SELECT * FROM localization WHERE locale = ? AND tag = ?;", String.valueOf(pLang), pTag.trim());
			try {
				if (query.getCount() != 0)
					result = DatabaseOpenHelper.getInstance().getString(query, "alias").intern();
			} finally {
				if (query != null && !query.isClosed()) query.close();
			}
		} catch (Exception e) {
			GameLogger.e("", e);
		}
		
		return result;
	}
	
	
	public static void setLanguage(String pLang) {
		getInstance().loadLocalization(pLang);
	}
	
	
	public static String getLang() {
		return getInstance().mLanguage;
	}
	
	
	public static String getAliasText(String... pAliases) {
		if ((pAliases == null) || (pAliases.length == 0)) return "";
		StringBuilder result = new StringBuilder();
		
		// Null and empty parts are skipped, parts starting with "#" are translated as tags, and
		// the rest are copied as is; for example, ("#ok", "!") gives the alias of ok followed by
		// "!".
		for (int i=0;i<pAliases.length;i++) if (pAliases[i] != null && pAliases[i].intern() != "") {
			if (pAliases[i].startsWith("#"))
				result.append(getAlias(pAliases[i].substring(1)));
			else
				result.append(pAliases[i]);
		}
		
		return result.toString();
	}
	
	
	private void loadHardCodeLocalizations() {
		// == is enough here because mLanguage is interned.
		if (mLanguage == "eng") {
			mAliases.put("add_friends", "Add Friend");
		} else {
			mAliases.put("add_friends", "Добавить Друга");
		}
	}
	
}
