/*
 * Callback contract over tile points: one method answers with a boolean, two return nothing.
 */
package ru.lorvitor.fairytale.terrain;

import android.graphics.Point;

public interface TerritoryListener {
	public boolean onBuyBlock(Point pTile);

	public void onCanBuyBlock(Point pTile);

	public void onLoadBlocks(Point... pTiles);
}
