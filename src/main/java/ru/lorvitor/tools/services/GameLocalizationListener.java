/*
 * Receives the old and new language codes after GameLocalization loads a language.
 */
package ru.lorvitor.tools.services;

public interface GameLocalizationListener {
	
	
	public abstract void onLanguageChanged(String pOldLang, String pNewLang);
}
