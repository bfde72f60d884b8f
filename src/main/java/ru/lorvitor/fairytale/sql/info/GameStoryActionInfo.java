/*
 * Immutable record of one story action within a quest, holding texts, amounts, item ids, a
 * required action id and its condition. Unlike the other story records, it resolves its condition
 * object during construction by querying DatabaseAPI, so the condition data must be readable when
 * an action is built. When that lookup returns null, it substitutes a placeholder condition and
 * logs an error. As a result, getCondition never returns null.
 */
package ru.lorvitor.fairytale.sql.info;

import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.sql.DatabaseAPI;
import ru.lorvitor.tools.GameCalculator;

public class GameStoryActionInfo 
{
	private final int mID;
	private final String mName;
	private final String mDescription;
	private final String mWinText;
	private final int mQuestID;
	/**
	 * Stored as a resolved object rather than an id; the condition id passed to the constructor is
	 * not kept.
	 */
	private final GameStoryConditionInfo mCondition;
	private final int mTypeAction;
	private final int mCoins;
	private final int mRubies;
	private final int mExperience;
	private final int[] mItems;
	private final String mTaskText;
	private final int mRequireActionID;
	
	public final int getID() {
		return mID;
	}
	
	public final int getQuestID() {
		return mQuestID;
	}
	
	public final GameStoryConditionInfo getCondition() {
		return mCondition;
	}
	
	public final int getTypeAction() {
		return mTypeAction;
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
		return mItems;
	}
	
	public final String getTaskText() {
		return mTaskText;
	}
	
	public final int getRequireActionID() {
		return mRequireActionID;
	}

	public GameStoryActionInfo(final int pID, 
							   final String pName, 
							   final String pDescription, 
							   final String pWinText, 
							   final int pQuestID, 
							   final int pConditionID, 
							   final int pTypeAction, 
							   final int pCoins, 
							   final int pRubies, 
							   final int pExperience, 
							   final String pItems, 
							   final String pTaskText, 
							   final int pRequireActionID) {
		mID = pID;
		mName = pName;
		mDescription = pDescription;
		mWinText = pWinText;
		mQuestID = pQuestID;
		
		GameStoryConditionInfo condition = DatabaseAPI.getStoryCondition(pConditionID);
		if (condition == null)
		{
			// The placeholder has id -1, an empty object string, count 0 and isAll false, because
			// 0 is not 1.
			condition = new GameStoryConditionInfo(-1, "", 0, 0);
			// The log message names the missing condition id, the action name and the action id.
			GameLogger.e("Отсутствует условие действия " + pConditionID + " действие " + pName + "  " + pID);
		}
		
		mCondition = condition;
		mTypeAction = pTypeAction;
		mCoins = pCoins;
		mRubies = pRubies;
		mExperience = pExperience;
		// Item ids arrive as a string and are turned into an array once, here.
		mItems = GameCalculator.convertStringIDsToArray(pItems);
		mTaskText = pTaskText;
		mRequireActionID = pRequireActionID;
	}

}
