/*
 * Plain JUnit tests with no game and no GameTest runner: ContentDictionary and NodeOfPlacement are
 * built directly and checked on their own.
 */
package ru.lorvitor.fairytale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import ru.lorvitor.contentmanaget.ContentDictionary;
import ru.lorvitor.placementer.NodeOfPlacement;

/** The content cache's dictionary and the atlas placement nodes, without the game. */
public class ContentTest {

	@Test
	public void removeTakesTheEntryOfItsKey() {
		ContentDictionary<String, String> textures = new ContentDictionary<String, String>();
		textures.put("gfx/a.png", "A");
		textures.put("gfx/b.png", "B");
		assertEquals("A", textures.remove("gfx/a.png"));
		assertNull(textures.get("gfx/a.png"));
		// After the first entry is removed, B is at position 0, so removal also closes the gap in
		// access by index.
		assertEquals("B", textures.getElement(0));
	}

	@Test
	public void nodesSortByTheirAtlas() {
		List<NodeOfPlacement> nodes = new ArrayList<NodeOfPlacement>();
		for (int atlas : new int[] { 2, 0, 1 }) {
			NodeOfPlacement node = new NodeOfPlacement();
			node.atlas = atlas;
			nodes.add(node);
		}
		// The sort uses NodeOfPlacement's own ordering, which the assertion shows to be ascending
		// atlas.
		Collections.sort(nodes);
		assertEquals("0 1 2", nodes.get(0).atlas + " " + nodes.get(1).atlas + " " + nodes.get(2).atlas);
	}
}
