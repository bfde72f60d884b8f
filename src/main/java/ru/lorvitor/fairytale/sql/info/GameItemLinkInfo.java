/*
 * Pairs an item id with a count that is never negative.
 */
package ru.lorvitor.fairytale.sql.info;

public class GameItemLinkInfo 
{
	private final int mItemID;
	private final int mCount;
	
	public final int getCount() {
		return mCount;
	}
	
	public final int getID() {
		return mItemID;
	}
	
	public GameItemLinkInfo(final int pID, 
							final int pCount) {
		mItemID = pID;
		// Negative counts are clamped, so -3 becomes 0 while 7 stays 7.
		mCount = Math.max(pCount, 0);
	}
	
}
