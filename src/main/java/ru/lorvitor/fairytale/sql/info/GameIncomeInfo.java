/*
 * Immutable income record for a construction: coins, rubies, experience, an item id with a count,
 * and a time, all set once in the constructor. The item record itself is looked up through
 * DatabaseAPI only when asked for.
 */
package ru.lorvitor.fairytale.sql.info;

import ru.lorvitor.fairytale.sql.DatabaseAPI;

public class GameIncomeInfo 
{
	private final int mID;
	private final int mCoins;
	private final int mRubies;
	private final int mExperience;
	private final int mItem;
	private final int mCount;
	private final int mTime;
	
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
	
	public final GameItemInfo getItemData() {
		// Any negative item id yields null; otherwise DatabaseAPI is queried on each call, since
		// nothing is cached here.
		return (getItem() > -1) ? DatabaseAPI.getGameItem(getItem()) : null;
	}
	
	public final int getItem() {
		return mItem;
	}
	
	public final int getCount() {
		return mCount;
	}
	
	public final int getTime() {
		return mTime;
	}
	
	public GameIncomeInfo(final int pID, 
						  final int pCoins, 
						  final int pRubies, 
						  final int pExperience, 
						  final int pItem, 
						  final int pCount, 
						  final int pTime) {
		mID = pID;
		mCoins = pCoins;
		mRubies = pRubies;
		mExperience = pExperience;
		mItem = pItem;
		mCount = pCount;
		mTime = pTime;
	}
	
	
}
