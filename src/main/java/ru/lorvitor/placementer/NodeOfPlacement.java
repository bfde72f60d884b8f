/*
 * Placement record for one MetaBit: a placed flag, a two-element coordinate and an atlas index,
 * which compareTo uses so that sorting groups nodes by atlas.
 */
package ru.lorvitor.placementer;

import ru.lorvitor.spritesmetadata.MetaBit;

public class NodeOfPlacement implements Comparable {
	public boolean placemented = false;
	public int[] coordinate = new int[2];
	private MetaBit mMetaBit = null;
	
	public MetaBit getMetaBit() {
		return mMetaBit;
	}
	public void setMetaBit(MetaBit pMetaBit) {
		this.mMetaBit = pMetaBit;
	}

	public int atlas = 0;
	
	/**
	 * Uses only its arguments, not this node's fields; area(4, 3) returns 12.
	 */
	public int area(int w, int h) {
		return w * h;
	}
	
	// Orders nodes by atlas index, lowest first.
	@Override
	public int compareTo(Object pOther) {
		return atlas - ((NodeOfPlacement) pOther).atlas;
	}
}
