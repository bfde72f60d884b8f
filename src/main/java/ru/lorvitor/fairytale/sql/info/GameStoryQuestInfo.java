/*
 * Immutable record of one story quest in an act: texts, coin, ruby and experience amounts, item
 * ids, the id of a quest it depends on, and a not-required flag. The item ids are parsed from a
 * string once in the constructor, and the flag is derived from an int.
 */
package ru.lorvitor.fairytale.sql.info;

import ru.lorvitor.tools.GameCalculator;

public class GameStoryQuestInfo 
{
	private final int mID;
	private final int mActNumber;
	private final String mName;
	private final String mDescription;
	private final String mWinText;
	private final int mCoins;
	private final int mRubies;
	private final int mExperience;
	private final int[] mItems;
	private final int mRequireQuestID;
	private final boolean mNotRequiredQuest;
	
	public final int getID() {
		return mID;
	}
	
	public final int getActNumber() {
		return mActNumber;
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
		// Returns the internal array itself, shared with every caller.
		return mItems;
	}
	
	public final int getRequireQuestID() {
		return mRequireQuestID;
	}
	
	public final boolean isNotRequiredQuest() {
		return mNotRequiredQuest;
	}
	
	public GameStoryQuestInfo(final int pID, 
							  final int pActNumber, 
							  final String pName, 
							  final String pDescription, 
							  final String pWinText, 
							  final int pCoins, 
							  final int pRubies, 
							  final int pExperience, 
							  final String pItems, 
							  final int pRequireID, 
							  final int pNotRequireQuest) {
		mID = pID;
		mActNumber = pActNumber;
		mName = pName;
		mDescription = pDescription;
		mWinText = pWinText;
		mCoins = pCoins;
		mRubies = pRubies;
		mExperience = pExperience;
		// Parsed once here, so getItems performs no conversion.
		mItems = GameCalculator.convertStringIDsToArray(pItems);
		mRequireQuestID = pRequireID;
		// Only exactly 1 sets the flag; 0 or any other value leaves it false.
		mNotRequiredQuest = (pNotRequireQuest == 1);
	}
	
}
