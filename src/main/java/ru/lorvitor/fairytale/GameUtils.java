/*
 * Returns the current Unix time in whole seconds, cast to int.
 */
package ru.lorvitor.fairytale;

public class GameUtils {

	public static int getTimestamp(){
		return (int) (System.currentTimeMillis() / 1000);
	}
}
