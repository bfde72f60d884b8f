package ru.lorvitor.placementer;

import ru.lorvitor.spritesmetadata.MetaBit;

public class NodeOfPlacement implements Comparable {
	public boolean placemented = false;
	public int[] coordinate = new int[2];
	private MetaBit mMetaBit = null;
	
	public MetaBit getMetaBit() {
		return mMetaBit;
	}
	public void setMetaBit(MetaBit mMetaBi) {
		this.mMetaBit = mMetaBi;
	}

	public int atlas = 0;
	
	/**
	 * Uses only its arguments, not this node. For example, area(64, 32) is 2048. The product is an
	 * int, so very large sides wrap around.
	 */
	public int area(int w, int h) {
		return w * h;
	}
	
	// Orders nodes by atlas index, lowest first.
	@Override
	public int compareTo(Object arg0) {
		return atlas - ((NodeOfPlacement) arg0).atlas;
	}
}
