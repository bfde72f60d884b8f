/*
 * One step in a chain of construction upgrades, with links to the previous and next step and to a
 * requirement record, plus level, coin, ruby, experience and time values. Linked records come from
 * DatabaseAPI on first request and are then kept. An id of -1 in any link means no record and a
 * null result, so getNextData returns null on a step whose next id is -1.
 */
package ru.lorvitor.fairytale.sql.info;

import ru.lorvitor.fairytale.sql.DatabaseAPI;

public class GameUpgradeInfo {
	private final int mID;
	private final int mPrev;
	private final int mNext;
	private final int mRequire;
	private final int mLevel;
	private final int mCoins;
	private final int mRubies;
	private final int mExperience;
	private final int mTime;
	
	/**
	 * Lazy caches; each stays null until its getter runs with an id other than -1, and also stays
	 * null if DatabaseAPI returns null.
	 */
	private GameUpgradeInfo mPrevData;
	private GameUpgradeInfo mNextData;
	private GameRequireInfo mRequireData;
	
	public final int getID() {
		return mID;
	}
	
	public final GameUpgradeInfo getPrevData() {
		// The -1 check comes before the cache check, so a step with no previous link never
		// triggers a query.
		if (mPrev == -1)
			return null;
		if (mPrevData == null)
			mPrevData = DatabaseAPI.getConstructionUpgradeInfo(mPrev);
		return mPrevData;
	}
	
	public final int getPrev() {
		return mPrev;
	}
	
	public final GameUpgradeInfo getNextData() {
		if (mNext == -1)
			return null;
		if (mNextData == null)
			mNextData = DatabaseAPI.getConstructionUpgradeInfo(mNext);
		return mNextData;
	}
	
	public final int getNext() {
		return mNext;
	}
	
	public final GameRequireInfo getRequireData() {
		if (mRequire == -1)
			return null;
		if (mRequireData == null)
			mRequireData = DatabaseAPI.getGameObjectConstructionRequire(mRequire);
		return mRequireData;
	}
	
	public final int getRequire() {
		return mRequire;
	}
	
	public final int getLevel() {
		return mLevel;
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
	
	public final int getTime() {
		return mTime;
	}
	
	public GameUpgradeInfo(final int pID, 
						   final int pPrev, 
						   final int pNext, 
						   final int pRequire, 
						   final int pLevel, 
						   final int pCoins, 
						   final int pRubies, 
						   final int pExperience, 
						   final int pTime) {
		mID = pID;
		mPrev = pPrev;
		mNext = pNext;
		mRequire = pRequire;
		mLevel = pLevel;
		mCoins = pCoins;
		mRubies = pRubies;
		mExperience = pExperience;
		// Negative times are clamped, so -5 becomes 0 while 30 stays 30.
		mTime = Math.max(pTime, 0);
	}

}
