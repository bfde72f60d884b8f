/*
 * Immutable record of a construction's build values (coins, rubies, experience, population,
 * fabulousness, time) plus a list of item ids, all set once in the constructor;
 * GameConstructionInfo.getBuild obtains it from DatabaseAPI.
 */
package ru.lorvitor.fairytale.sql.info;

import ru.lorvitor.tools.GameCalculator;

public class GameBuildInfo 
{
	private final int mID;
	private final int mCoins;
	private final int mRubies;
	private final int mExperience;
	private final int mPopulation;
	private final int mFabulousness;
	private final int mTime;
	private final int[] mItemsID;
	
	public final int getID() {
		return mID;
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

	public final int getPopulation() {
		return mPopulation;
	}
	
	public final int getFabulousness() {
		return mFabulousness;
	}
	
	/**
	 * Returns the internal array itself, so any change a caller makes is seen by every later
	 * caller.
	 */
	public final int[] getItemsID() {
		return mItemsID;
	}
	
	public final int getTime() {
		return mTime;
	}
	
	public GameBuildInfo(final int pID, 
						 final int pCoins, 
						 final int pRubies, 
						 final int pExperience, 
						 final int pPopulation, 
						 final int pFabulusness, 
						 final int pTime,
						 final String pItemsID) {
		mID = pID;
		mCoins = pCoins;
		mRubies = pRubies;
		mExperience = pExperience;
		mPopulation = pPopulation;
		mFabulousness = pFabulusness;
		mTime = pTime;
		// The item ids arrive as one string and are turned into an int array by GameCalculator
		// once, here, so getItemsID does no parsing.
		mItemsID = GameCalculator.convertStringIDsToArray(pItemsID);
	}
	
}
