/*
 * Immutable item record with a name, a description, two drop percentages and a special-type byte;
 * getTexture and getName both return the name.
 */
package ru.lorvitor.fairytale.sql.info;

public class GameItemInfo 
{
	private final int mID;
	private final String mName;
	private final String mDescription;
	private final float mQuestPerc;
	private final float mPerc;
	private final byte mSpecial;
	
	public final int getID() {
		return mID;
	}
	
	public final String getName() {
		return mName;
	}
	
	public final String getDescription() {
		return mDescription;
	}
	
	public final String getTexture() {
		return mName;
	}
	
	public final float getQuestPercentDrop() {
		return mQuestPerc;
	}
	
	public final float getPercent() {
		return mPerc;
	}
	
	public final byte getSpecialType() {
		return mSpecial;
	}
	
	public GameItemInfo(final int pID, 
						final String pName, 
						final String pDescription, 
						final int pQuestPerc, 
						final int pPerc, 
						final int pSpecialType) {
		mID = pID;
		mName = pName;
		mDescription = pDescription;
		// The percentages arrive as ints and widen to float, so they hold whole numbers only; for
		// example, 15 becomes 15.0f.
		mQuestPerc = pQuestPerc;
		mPerc = pPerc;
		// The cast keeps only the low 8 bits: 5 stays 5, while 300 becomes 44.
		mSpecial = (byte) pSpecialType;
	}
	
}
