/*
 * Wraps a single MetaBit reference in a private field that starts null.
 */
package ru.lorvitor.placementer;

import ru.lorvitor.spritesmetadata.MetaBit;

public class MetaBitNode {
	
	private MetaBit mMetaBit = null;
}
