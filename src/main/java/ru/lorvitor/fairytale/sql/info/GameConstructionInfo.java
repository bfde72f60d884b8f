/*
 * Describes one construction type: its price, size, name and text, and four ids pointing at its
 * upgrade, requirement, build and income records. Each linked record is fetched from DatabaseAPI
 * on first request and then kept in a field. An id of -1 means no record, and the getter returns
 * null. getRequire differs: it skips both the -1 check and the cache and queries on every call.
 */
package ru.lorvitor.fairytale.sql.info;

import ru.lorvitor.fairytale.sql.DatabaseAPI;

public class GameConstructionInfo 
{
	
	private final int mID;
	private final int mCoins;
	private final int mRubies;
	private final int mPopulation;
	private final int mType;
	private final int mIDUpgrades;
	private final int mIDRequires;
	private final int mIDBuild;
	private final int mIDIncome;
	private final int mWidth;
	private final int mHeight;
	private final String mName;
	private final String mDescription;
	private final int mCount;
	
	/**
	 * Lazy caches for the four linked records; each stays null until its getter runs with an id
	 * other than -1.
	 */
	private GameUpgradeInfo mUpgradeData;
	private GameRequireInfo mRequireData;
	private GameBuildInfo mBuildeData;
	private GameIncomeInfo mIncomeData;
	
	public int getID() {
		return mID;
	}
	
	/**
	 * Returns mName, the same string as getName, so the texture key and the name are one value.
	 */
	public String getTexture() {
		return mName;
	}
	
	public int getCoins() {
		return mCoins;
	}
	
	public int getRubies() {
		return mRubies;
	}

	public int getPopulation() {
		return mPopulation;
	}

	/**
	 * The kind is stored in mType; the constructor takes it as pKind.
	 */
	public int getKind() {
		return mType;
	}

	public GameUpgradeInfo getUpgradeData() {
		// A -1 id returns before the cache check, so no query is made for constructions without
		// upgrades.
		if (mIDUpgrades == -1)
			return null;
		if (mUpgradeData == null)
			mUpgradeData = DatabaseAPI.getConstructionUpgradeInfo(mIDUpgrades);
		return mUpgradeData;
	}

	public int getIDUpgrades() {
		return mIDUpgrades;
	}

	public GameRequireInfo getRequireData() {
		if (getIDRequires() == -1)
			return null;
		if (mRequireData == null)
			mRequireData = DatabaseAPI.getGameObjectConstructionRequire(getIDRequires());
		return mRequireData;
	}

	public int getIDRequires() {
		return mIDRequires;
	}

	public GameBuildInfo getBuild() {
		if (getIDBuild() == -1)
			return null;
		if (mBuildeData == null)
			mBuildeData = DatabaseAPI.getGameObjectConstructionBuild(getIDBuild());
		return mBuildeData;
	}

	public int getIDBuild() {
		return mIDBuild;
	}

	public GameIncomeInfo getIncome() {
		if (getIDIncome() == -1)
			return null;
		if (mIncomeData == null)
			mIncomeData = DatabaseAPI.getGameObjectConstructionIncome(getIDIncome());
		return mIncomeData;
	}

	public int getIDIncome() {
		return mIDIncome;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public String getName() {
		return mName;
	}

	public String getDescription() {
		return mDescription;
	}

	public int getCount() {
		return mCount;
	}

	public GameConstructionInfo(final int pID, 
								final int pCoins, 
								final int pRubies, 
								final int pPopulation,
								final int pKind, 
								final int pIDUpgardes, 
								final int pIDRequires, 
								final int pIDBuild,
								final int pIDIncome,
								final int pWidth, 
								final int pHeight, 
								final String pName,
								final String pDescription, 
								final int pCount) {
		mID = pID;
		mCoins = pCoins;
		mRubies = pRubies;
		mPopulation = pPopulation;
		mType = pKind;
		// Any of the four ids may be -1; the getters treat that value as no linked record.
		mIDUpgrades = pIDUpgardes;
		mIDRequires = pIDRequires;
		mIDBuild = pIDBuild;
		mIDIncome = pIDIncome;
		mWidth = pWidth;
		mHeight = pHeight;
		mName = pName;
		mDescription = pDescription;
		mCount = pCount;
	}

	public final GameRequireInfo getRequire() {
		// Unlike getRequireData, this neither caches nor checks for -1, so the id, -1 included,
		// goes straight to DatabaseAPI each time.
		return DatabaseAPI.getGameObjectConstructionRequire(getIDRequires());
	}
	
}
