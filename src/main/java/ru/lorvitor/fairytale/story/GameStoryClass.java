/*
 * Requires each story element to load and save its own state.
 */
package ru.lorvitor.fairytale.story;


public abstract class GameStoryClass {
	
	protected abstract void checkDB();
	protected abstract void saveToDB();

}
