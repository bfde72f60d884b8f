/*
 * Holds a private static SpritesData created empty when the class loads.
 */
package ru.lorvitor.spritesmetadata;

public class Model {
	
	private static SpritesData mSpritesData = new SpritesData();
	
}
