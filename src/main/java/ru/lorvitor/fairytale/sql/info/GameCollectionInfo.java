/*
 * Holds one collection's fixed fields and fetches its related rows through DatabaseAPI. Item
 * details for mItems and the rows of every type are fetched on first use and then kept. The
 * ingredient, element and result views run a fresh query on every call. Fields set in the
 * constructor never change; only the two cached arrays are filled later.
 */
package ru.lorvitor.fairytale.sql.info;

import ru.lorvitor.fairytale.sql.DatabaseAPI;

public class GameCollectionInfo 
{
	private final int mID;
	private final String mName;
	private final String mDescription;
	private final int mCoins;
	private final int mRubies;
	private final int mExperience;
	private final int[] mItems;
	
	/**
	 * Null until getItemsData first runs; after that the same array is returned.
	 */
	private GameItemInfo[] mItemsData;
	/**
	 * Null until getCollectionItems first runs; it holds the rows fetched with
	 * ANY_ELEMENT_OF_COLLECTION.
	 */
	private GameCollectionItemInfo[] mCollectionItems;
	
	public final int getID() {
		return mID;
	}
	
	public final String getName() {
		return mName;
	}
	
	public final String getDescription() {
		return mDescription;
	}
	
	public final int getCoins() {
		return mCoins;
	}
	
	public final int getRubies() {
		return mRubies;
	}
	
	public final int getExperience() {
		return mExperience;
	}
	
	public final GameItemInfo[] getItemsData() {
		if (mItemsData == null)
			mItemsData = DatabaseAPI.getGameItems(getItems());
		return mItemsData;
	}
	
	public final int[] getItems() {
		return mItems;
	}
	
	public final GameCollectionItemInfo[] getCollectionItems() {
		if (mCollectionItems == null)
			mCollectionItems = DatabaseAPI.getGameCollectionItems(getID(), GameCollectionItemInfo.ANY_ELEMENT_OF_COLLECTION);
		return mCollectionItems;
	}
	
	/**
	 * Not cached: each call queries DatabaseAPI for rows of type INGRIDIENT_OF_COLLECTION, and
	 * getCollectionElements and getCollectionResult do the same for their types.
	 */
	public final GameCollectionItemInfo[] getCollectionIngridients() {
		return DatabaseAPI.getGameCollectionItems(getID(), GameCollectionItemInfo.INGRIDIENT_OF_COLLECTION);
	}
	
	public final GameCollectionItemInfo[] getCollectionElements() {
		return DatabaseAPI.getGameCollectionItems(getID(), GameCollectionItemInfo.ELEMENT_OF_COLLECTION);
	}
	
	public final GameCollectionItemInfo[] getCollectionResult() {
		return DatabaseAPI.getGameCollectionItems(getID(), GameCollectionItemInfo.RESULT_OF_COLLECTION);
	}
	
	public GameCollectionInfo(final int pID, 
							  final String pName, 
							  final String pDescription, 
							  final int pCoins, 
							  final int pRubies,
							  final int pExperience, 
							  final int[] pItems) {
		mID = pID;
		mName = pName;
		mDescription = pDescription;
		mCoins = pCoins;
		mRubies = pRubies;
		mExperience = pExperience;
		// The array is kept as passed in, so the caller and this object share it.
		mItems = pItems;
	}

}
