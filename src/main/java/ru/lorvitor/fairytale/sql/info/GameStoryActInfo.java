/*
 * Immutable record of one story act: its number, name, description and win text, plus coin, ruby
 * and experience amounts and a list of item ids. The item ids come in as one string and are
 * converted to an int array once, in the constructor, by GameCalculator.
 */
package ru.lorvitor.fairytale.sql.info;

import ru.lorvitor.tools.GameCalculator;

public class GameStoryActInfo 
{
	private final int mID;
	private final int mNumber;
	private final String mName;
	private final String mDescription;
	private final String mWinText;
	private final int mCoins;
	private final int mRubies;
	private final int mExperience;
	private final int[] mItems;
	
	public final int getID() {
		return mID;
	}
	
	public final int getNumber() {
		return mNumber;
	}
	
	public final String getName() {
		return mName;
	}
	
	public final String getDescription() {
		return mDescription;
	}
	
	public final String getWinText() {
		return mWinText;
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
	
	public final int[] getItems() {
		// Returns the internal array itself, so a caller that edits it changes what every later
		// caller sees.
		return mItems;
	}
	
	public GameStoryActInfo(final int pID, 
							final int pNumber, 
							final String pName,
							final String pDescription, 
							final String pWinText, 
							final int pCoins, 
							final int pRubies, 
							final int pExperience, 
							final String pItems) {
		mID = pID;
		mNumber = pNumber;
		mName = pName;
		mDescription = pDescription;
		mWinText = pWinText;
		mCoins = pCoins;
		mRubies = pRubies;
		mExperience = pExperience;
		// The conversion happens here once, so getItems does no parsing.
		mItems = GameCalculator.convertStringIDsToArray(pItems);
	}

}
