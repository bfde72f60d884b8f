/*
 * Offers debug, info and error levels only; the overload that takes a Throwable passes it on, so
 * its stack trace is logged too.
 */
package ru.lorvitor.fairytale;

import android.util.Log;

/**
 * The game's log: every call goes to android.util.Log, with the tag GameG.GLogger.TAG where the
 * caller gives none.
 */
public class GameLogger {

	public static void d(String pMessage) {
		Log.d(GameG.GLogger.TAG, pMessage);
	}

	public static void d(String pTag, String pMessage) {
		Log.d(pTag, pMessage);
	}

	public static void i(String pMessage) {
		Log.i(GameG.GLogger.TAG, pMessage);
	}

	public static void e(String pMessage) {
		Log.e(GameG.GLogger.TAG, pMessage);
	}

	public static void e(String pTag, String pMessage) {
		Log.e(pTag, pMessage);
	}

	/**
	 * e("text", null) does not compile, since a null second argument fits both the String and the
	 * Throwable overload.
	 */
	public static void e(String pMessage, Throwable pThrowable) {
		Log.e(GameG.GLogger.TAG, pMessage, pThrowable);
	}
}
