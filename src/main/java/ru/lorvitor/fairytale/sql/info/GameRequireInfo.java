/*
 * Immutable set of requirement values: level, population, fabulousness, arrays of construction and
 * item ids, and a quest id and a collection id. GameConstructionInfo and GameUpgradeInfo obtain it
 * through DatabaseAPI. Every field is set once in the constructor.
 */
package ru.lorvitor.fairytale.sql.info;

public class GameRequireInfo 
{
	private final int mID;
	private final int mLevel;
	private final int mPopulation;
	private final int mFabulousness;
	
	private final int[] mConstructions;
	private final int[] mItems;
	
	private final int mQuestID;
	private final int mCollectionID;
	
	public final int getID() {
		return mID;
	}

	public final int getLevel() {
		return mLevel;
	}

	public final int getPopulation() {
		return mPopulation;
	}
	
	public final int getFabulousness() {
		return mFabulousness;
	}
	
	public final int[] getConstruction() {
		return mConstructions;
	}

	public final int getQuestID() {
		return mQuestID;
	}

	public final int getCollectionID() {
		return mCollectionID;
	}

	public final int[] getItems() {
		return mItems;
	}
	
	public GameRequireInfo(final int pID, 
						   final int pLevel, 
						   final int pPopulation, 
						   final int pFabulousness, 
						   final int[] pConstrunctions,
						   final int[] pItems, 
						   final int pQuest, 
						   final int pCollection) {
		mID = pID;
		mLevel = pLevel;
		mPopulation = pPopulation;
		mFabulousness = pFabulousness;
		// Both arrays are kept as passed, so getConstruction and getItems hand out the caller's
		// own arrays.
		mConstructions = pConstrunctions;
		mItems = pItems;
		mQuestID = pQuest;
		mCollectionID = pCollection;
	}
	
}
