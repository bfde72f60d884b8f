/*
 * Immutable condition record: an object string, a count, and an all flag taken from an int.
 */
package ru.lorvitor.fairytale.sql.info;

public class GameStoryConditionInfo 
{
	private final int mID;
	private final String mObject;
	private final int mCount;
	private final boolean mAll;
	
	public final int getID() {
		return mID;
	}
	
	public final String getObject() {
		return mObject;
	}
	
	public final int getCount() {
		return mCount;
	}
	
	public final boolean isAll() {
		return mAll;
	}

	public GameStoryConditionInfo(final int pID, 
								  final String pObject, 
								  final int pCount, 
								  final int pAll) {
		mID = pID;
		mObject = pObject;
		mCount = pCount;
		// Only exactly 1 gives true; 0, 2 or -1 all give false.
		mAll = (pAll == 1);
	}
	
}
