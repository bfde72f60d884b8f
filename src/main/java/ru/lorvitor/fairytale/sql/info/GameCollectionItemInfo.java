/*
 * One row linking a collection to an item, with a count and a type code from the constants below.
 * The linked collection and item records are looked up through DatabaseAPI on demand. A collection
 * or item id of -1 means no link and yields null.
 */
package ru.lorvitor.fairytale.sql.info;

import ru.lorvitor.fairytale.sql.DatabaseAPI;

public class GameCollectionItemInfo 
{
	/**
	 * Type codes stored in mType. GameCollectionInfo passes ANY_ELEMENT_OF_COLLECTION to fetch the
	 * rows it caches, and each of the other three codes to fetch one kind.
	 */
	public static final int ELEMENT_OF_COLLECTION = 0;
	public static final int INGRIDIENT_OF_COLLECTION = 1;
	public static final int RESULT_OF_COLLECTION = 2;
	public static final int ANY_ELEMENT_OF_COLLECTION = -1;
	
	private final int mID;
	private final int mCollection;
	private final int mItem;
	private final int mCount;
	private final int mType;
	
	private GameItemInfo mItemData;
	
	public final int getID() {
		return mID;
	}
	
	public final GameCollectionInfo getCollectionData() {
		return (getCollection() != -1) ? DatabaseAPI.getGameCollection(getCollection()) : null;
	}
	
	public final int getCollection() {
		return mCollection;
	}
	
	public final GameItemInfo getItemData() {
		// mItemData is never assigned here, so while the item id is not -1 every call queries
		// DatabaseAPI again; an item id of -1 gives null.
		return (mItemData == null && getItem() != -1) ? DatabaseAPI.getGameItem(getItem()) : mItemData;
	}
	
	public final int getItem() {
		return mItem;
	}
	
	public final int getCount() {
		return mCount;
	}
	
	public final int getType() {
		return mType;
	}
	
	public GameCollectionItemInfo(final int pID, 
								  final int pCollection,
								  final int pItem,
								  final int pCount, 
								  final int pType) {
		mID = pID;
		mCollection = pCollection;
		mItem = pItem;
		mCount = pCount;
		mType = pType;
	}
	
}
