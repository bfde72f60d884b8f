/*
 * Immutable id-and-count pair for one warehouse entry; each subclass reports through getType
 * whether it is a building or an item, using the TYPE_ constants.
 */
package ru.lorvitor.fairytale.sql.info;

public abstract class GameWarehouseElement {
	public static final byte TYPE_BUILDING = 1;
	public static final byte TYPE_ITEM     = 2;

	protected final int mID;
	protected final int mCount;

	public final int getID() {
		return this.mID;
	}

	public final int getCount() {
		return this.mCount;
	}

	public GameWarehouseElement(final int pID, final int pCount) {
		this.mID = pID;
		this.mCount = pCount;
	}
	
    public abstract int getElementID();    

	public abstract byte getType();
}
