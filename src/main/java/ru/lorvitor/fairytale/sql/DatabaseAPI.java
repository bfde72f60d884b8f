/*
 * Static gateway between the game and its SQLite database: each method builds an SQL string from
 * its arguments, runs it, and maps the cursor rows into player parameters, info objects or plain
 * counts and names. Reads go through rawQuery on the writable database of the singleton open
 * helper. Most writes are handed to DatabaseWriter.executeSQL; only setPlayerBuildingsItem with
 * pForce set runs its write on the connection directly. Every read closes its cursor in a finally
 * block, and most turn a failure into a log entry plus a null, empty or default result. The list
 * of non-special items is kept in a static field after its first successful load, so later calls
 * skip the query.
 */
package ru.lorvitor.fairytale.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.gameobjects.GameObjectConstruction;
import ru.lorvitor.fairytale.player.GamePlayerLevel;
import ru.lorvitor.fairytale.player.GamePlayerParameters;
import ru.lorvitor.fairytale.sql.info.GameBuildInfo;
import ru.lorvitor.fairytale.sql.info.GameCollectionInfo;
import ru.lorvitor.fairytale.sql.info.GameCollectionItemInfo;
import ru.lorvitor.fairytale.sql.info.GameConstructionInfo;
import ru.lorvitor.fairytale.sql.info.GameIncomeInfo;
import ru.lorvitor.fairytale.sql.info.GameItemInfo;
import ru.lorvitor.fairytale.sql.info.GameRequireInfo;
import ru.lorvitor.fairytale.sql.info.GameStoryActInfo;
import ru.lorvitor.fairytale.sql.info.GameStoryActionInfo;
import ru.lorvitor.fairytale.sql.info.GameStoryConditionInfo;
import ru.lorvitor.fairytale.sql.info.GameStoryQuestInfo;
import ru.lorvitor.fairytale.sql.info.GameUpgradeInfo;
import ru.lorvitor.fairytale.sql.info.PlayerBuildingsInfo;
import ru.lorvitor.tools.DatabaseWriter;
import ru.lorvitor.tools.GameCalculator;
import ru.lorvitor.tools.HudLog;
import ru.lorvitor.tools.services.GameLocalization;

/**
 * Holds no instance state; every member is static, and the only stored data is the item cache
 * filled by getGameItems().
 */
public class DatabaseAPI {

	//===========================================================================
	// Game transactions
	//===========================================================================
	public static void doBeginTransaction() {
		// Opens a transaction on the shared writable connection; each call must be closed by
		// exactly one doRollbackTransaction or doCommitTransaction, made on the same thread as
		// Android ties transactions to the thread that began them.
		database().beginTransaction();
	}
	
	public static void doRollbackTransaction() {
		// Ending the transaction without first calling setTransactionSuccessful makes SQLite
		// discard every change made since doBeginTransaction.
		database().endTransaction();
	}
	
	public static void doCommitTransaction() {
		// The success mark has to come before endTransaction; endTransaction then commits, and
		// calling them the other way round would leave no open transaction to mark.
		database().setTransactionSuccessful();
		database().endTransaction();
	}
	/**
	 * True when the user table holds at least one row. An empty table and a failed query both give
	 * false, because the catch only logs, under the package name as tag, and control falls through
	 * to the final return.
	 */
	public static boolean isPlayerCreated() {
		String aSQL = "SELECT COUNT(*) as `count` " + 
					  "FROM `user`;";
		Cursor aCursor = database().rawQuery(aSQL, null);
		try {
			if (aCursor.moveToFirst()) {
				// COUNT(*) is aliased as count so the helper can look the column up by that name.
				int aCount = helper().getInt(aCursor, "count");
				if (aCount>0) {
					return true;
				}
			}
		}
		catch(Exception pException) {
			Log.e(GameActivity.getInstance().getPackageName(), "", pException);
		}
		finally {
			if (aCursor != null && !aCursor.isClosed()) {
				aCursor.close();
			}
		}
		return false;
	}
	
	/**
	 * Copies the first row of the user table into pParameters. With an empty table, or when a
	 * column lookup throws, the fields not yet set keep their old values and the error is only
	 * logged.
	 */
	public static void doLoadPlayer(GamePlayerParameters pParameters) {
		String aSQL = "SELECT * " + 
					  "FROM `user`;";
		
		Cursor aCursor = database().rawQuery(aSQL, null);
		try {
			if (aCursor.moveToFirst()) {
				pParameters.setLevel(helper().getInt(aCursor, "level"));			
				pParameters.setCoins(helper().getLong(aCursor, "coins"));
				pParameters.setRubies(helper().getLong(aCursor, "rubies"));
				pParameters.setPopulation(helper().getInt(aCursor, "population"));
				pParameters.setExperience(helper().getLong(aCursor, "experience"));
				pParameters.setFabulousness(helper().getInt(aCursor, "fabulousness"));
				pParameters.setMaxPopulation(helper().getInt(aCursor, "maxPopulation"));
				pParameters.setLevelExperience(helper().getLong(aCursor, "levelExperience"));
			}
		}
		catch(Exception pException) {
			GameLogger.e("", pException);
		}
		finally {
			if (aCursor != null && !aCursor.isClosed()) {
				aCursor.close();
			}
		}
	}
	
	/**
	 * Chooses UPDATE or INSERT by running isPlayerCreated first, which costs one extra query per
	 * save. The UPDATE carries no WHERE clause, so it rewrites every row of the user table with
	 * the same values.
	 */
	public static void doSavePlayer(GamePlayerParameters pParameters) {
		StringBuilder aSQL = new StringBuilder();
		if (isPlayerCreated()) {
			aSQL.append("UPDATE `").append("user")
				.append("` SET")
				.append("`level` \t\t\t= ").append(pParameters.getLevel()).append(",") 
				.append(" `coins` \t\t\t= ").append(pParameters.getCoins()).append(",") 
				.append(" `rubies` \t\t\t= ").append(pParameters.getRubies()).append(",") 
				.append(" `population` \t\t= ").append(pParameters.getPopulation()).append(",") 
				.append(" `experience` \t\t= ").append(pParameters.getExperience()).append(",") 
				.append(" `fabulousness` \t= ").append(pParameters.getFabulousness()).append(",") 
				.append(" `maxPopulation` \t= ").append(pParameters.getMaxPopulation()).append(",") 
				.append(" `levelExperience` = ").append(pParameters.getLevelExperience()).append(";");
		}
		else {
			// The INSERT names no columns, so the values must follow the table's own column order:
			// id, coins, rubies, fabulousness, level, experience, levelExperience, population,
			// maxPopulation. The id is the only value wrapped in quotes; the rest are written as
			// bare numbers.
			aSQL.append("INSERT INTO `").append("user")
				.append("` VALUES('")
				.append(pParameters.getId()).append("', ")
				.append(pParameters.getCoins()).append(", ")
				.append(pParameters.getRubies()).append(", ")
				.append(pParameters.getFabulousness()).append(", ")
				.append(pParameters.getLevel()).append(", ")
				.append(pParameters.getExperience()).append(", ")
				.append(pParameters.getLevelExperience()).append(", ")
				.append(pParameters.getPopulation()).append(", ")
				.append(pParameters.getMaxPopulation()).append(");"); 				
		}
		// The finished statement goes to DatabaseWriter rather than to the connection used for the
		// reads in this class.
		DatabaseWriter.executeSQL(aSQL.toString(), null);		
	}
	
	/**
	 * Returns the levels row whose id equals pLevel, mapped into a GamePlayerLevel with its coins,
	 * rubies and experience; null when no such row exists or when reading a column fails.
	 */
	public static GamePlayerLevel getLevel(int pLevel) {
		String aSQL = "SELECT * " + 
				  	  "FROM `levels` " +
				  	  "WHERE `id` = " + pLevel + ";"; 
		
		Cursor aCursor = database().rawQuery(aSQL, null);
		try {
			if (!aCursor.moveToFirst()) {
				return null;
			}
				
			return new GamePlayerLevel(helper().getInt(aCursor, "id"),
								helper().getLong(aCursor, "coins"),
								helper().getLong(aCursor, "rubies"),
								helper().getLong(aCursor, "experience"));
		}
		catch(Exception pException) {
			GameLogger.e("", pException);
		}
		finally {
			if (aCursor != null && !aCursor.isClosed()) {
				aCursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Returns the highest id in the levels table. 1 is the fallback when no row comes back or when
	 * the read throws.
	 */
	public static int getMaxLevel() {
		String aSQL = "SELECT MAX(id) as max " + 
				  	  "FROM `levels`;"; 
		
		Cursor aCursor = database().rawQuery(aSQL, null);
		try {
			if (aCursor.moveToFirst()) {
				return helper().getInt(aCursor, "max");
			}
		}
		catch(Exception pException) {
			GameLogger.e("", pException);
		}
		finally {
			if (aCursor != null && !aCursor.isClosed()) {
				aCursor.close();
			}
		}
		return 1;
	}
	
	//===========================================================================
	// Game properties
	//===========================================================================
	public static String getProperty(String pKey) {
		// Looks up one value by key in the properties table and returns it as text; null when the
		// key has no row or the read fails. The key is placed inside single quotes in the
		// statement text.
		StringBuilder aSQL = new StringBuilder();
		aSQL.append("SELECT `value` FROM `")
			.append("properties")
			.append("` WHERE `key` = '").append(pKey).append("'");
		
		String aValue = null;
		Cursor aCursor = database().rawQuery(aSQL.toString(), null);
		try {
			if (aCursor.moveToFirst()) {
				aValue = helper().getString(aCursor, "value");
			}
		}
		catch(Exception pException) {
			GameLogger.e("", pException);
		}
		finally {
			if (aCursor != null && !aCursor.isClosed()) {
				aCursor.close();
			}
		}
		return aValue;
	}
	
	/**
	 * Writes the pair with INSERT OR REPLACE and positional values, so the table's first column
	 * receives the key and the second the value; an existing row is replaced only when the new one
	 * collides with it on a unique column.
	 */
	public static void doUpdateProperty(final String pKey, final String pValue) {
		StringBuilder aSQL = new StringBuilder();
		aSQL.append("INSERT OR REPLACE INTO `")
			.append("properties")
			.append("` VALUES(")
			.append("'").append(pKey).append("', '").append(pValue).append("');");
		DatabaseWriter.executeSQL(aSQL.toString(), null);
	}
	
	//===========================================================================
	// Game structures
	//===========================================================================
	public static GameConstructionInfo[] getGameConstructionOpenedWithLevel(int pLevel) {
		// Joins each building to its requirement row through b.require = br.id and keeps only
		// buildings whose required level equals pLevel exactly, so passing 5 returns what opens at
		// level 5 and not what opened at levels 1 to 4.
		StringBuilder aSB = new StringBuilder();
		aSB.append("SELECT b.* FROM `")
		   .append("buildings").append("` b, `")
		   .append("buildings_require").append("` br WHERE ")
		   .append("b.require=br.id AND br.level=").append(pLevel);
		Cursor aCursor = database().rawQuery(aSB.toString(), null);
		try {
			// The array is sized from getCount before any row is read; a fresh cursor sits before
			// the first row, so moveToNext visits every row from the start and fills each slot
			// once.
			int aCount = aCursor.getCount();
			GameConstructionInfo[] aInfos = new GameConstructionInfo[aCount];
			aCount = 0;
			while (aCursor.moveToNext()) {
				aInfos[aCount] = new GameConstructionInfo(
					    				 helper().getInt(aCursor, "id"),
					    				 helper().getInt(aCursor, "coins"),
					    				 helper().getInt(aCursor, "rubies"), 
					    				 helper().getInt(aCursor, "population"), 
					    				 helper().getInt(aCursor, "type"), 
					    				 helper().getInt(aCursor, "upgrade"),
					    				 helper().getInt(aCursor, "require"),
					    				 helper().getInt(aCursor, "build"),
					    				 helper().getInt(aCursor, "income"),
					    				 helper().getInt(aCursor, "width"),
					    				 helper().getInt(aCursor, "height"),
					    				 helper().getString(aCursor, "name"),
					    				 helper().getString(aCursor, "description"),
					    				 helper().getInt(aCursor, "count"));
				aCount++;
			}
			// An empty array comes back when no building matches; null is returned only after an
			// exception has been logged.
			return aInfos;
		}
		catch(Exception pException) {
			GameLogger.e("", pException);
		}
		finally {
			if (aCursor != null && !aCursor.isClosed()) {
				aCursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Loads one building row by id with the same fourteen columns as
	 * getGameConstructionOpenedWithLevel; null when the id is absent or a column cannot be read.
	 */
	public static GameConstructionInfo getGameObjectConstruction(int pID) {
		String aSQL = "SELECT * " + 
			  	  	  "FROM `buildings` " +
			  	  	  "WHERE `id` = " + pID + ";"; 
		
		Cursor aCursor = database().rawQuery(aSQL, null);
		try {
			if (!aCursor.moveToFirst()) {
				return null;
			}
			
			return new GameConstructionInfo(
									 helper().getInt(aCursor, "id"),
									 helper().getInt(aCursor, "coins"),
									 helper().getInt(aCursor, "rubies"), 
									 helper().getInt(aCursor, "population"), 
									 helper().getInt(aCursor, "type"), 
									 helper().getInt(aCursor, "upgrade"), 
									 helper().getInt(aCursor, "require"),
									 helper().getInt(aCursor, "build"),
									 helper().getInt(aCursor, "income"),
									 helper().getInt(aCursor, "width"),
									 helper().getInt(aCursor, "height"),
									 helper().getString(aCursor, "name"),
									 helper().getString(aCursor, "description"),
									 helper().getInt(aCursor, "count"));			
		}
		catch(Exception pException) {
			GameLogger.e("", pException);
		}
		finally {
			if (aCursor != null && !aCursor.isClosed()) {
				aCursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Returns the localized names of the given buildings joined by the localized word for and or
	 * or. Null or empty input, a query with no rows and a failure all give an empty string.
	 */
	public static String getRequiredBuildingsNames(int[] pIndices, boolean pAndAll) {
		if ((pIndices == null) || (pIndices.length == 0)) {
			return "";
		}
		
    	StringBuilder aSQL = new StringBuilder();
    	aSQL.append("SELECT name FROM `")
    		.append("buildings")
    		.append("` WHERE `id` = ").append(pIndices[0]);

    	for (int i=1;i<pIndices.length;i++) {
    		// The first id opens the WHERE clause, and each later id is joined with OR, so every
    		// named building comes back; pAndAll only picks the word that joins the names.
    		aSQL.append(" OR ").append(" `id` = ").append(pIndices[i]);
    	}
    	aSQL.append(";");

    	// Example: pIndices {3, 7} with pAndAll true builds WHERE id = 3 OR id = 7 and returns
    	// alias(name of 3) + alias("and") + alias(name of 7). No spaces are added here, so spacing
    	// must come from the alias text. Row order is whatever SQLite returns, not the order of
    	// pIndices, and a repeated id yields one row because OR matches each row only once.
    	Cursor aCursor = database().rawQuery(aSQL.toString(), null);
    	try {
    		if (aCursor.moveToFirst()) {
    			StringBuilder aNames = new StringBuilder();
    			// aFirst keeps the joining word out of the front of the string, so a single row
    			// gives just that one name.
    			boolean aFirst = true;
    			do {
    				if (!aFirst) {
    					if (pAndAll) {
    						aNames.append(GameLocalization.getAlias("and"));
    					}
    					else {
    						aNames.append(GameLocalization.getAlias("or"));
    					}
    				}
    				aFirst = false;
    				aNames.append(GameLocalization.getAlias(helper().getString(aCursor, "name")));
    			} while (aCursor.moveToNext());
    			return aNames.toString();
    		}
    	}
		catch(Exception pException) {
			GameLogger.e("", pException);
		}
		finally {
			if (aCursor != null && !aCursor.isClosed()) {
				aCursor.close();
			}
		}		
		return "";
	}
	
	/**
	 * True when the castle property (the ids of the castles bought) contains the decimal form of
	 * pID anywhere in its text. Nothing is caught here, so query errors reach the caller.
	 */
	public static boolean getCastleSaved(int pID) {
		boolean aSaved = false; 
		StringBuilder aSQL = new StringBuilder();
		aSQL.append("SELECT * " + 
				  	  "FROM `properties` " +
				  	  "WHERE `key` = 'castle' AND `value` like '%" + pID +"%'" ); 
		
		Cursor aCursor = database().rawQuery(aSQL.toString(), null);
		
		try {
			aSaved = aCursor.moveToFirst();	
		}
		finally {
			if (aCursor != null && !aCursor.isClosed()) {
				aCursor.close();
			}
		}
		
		return aSaved;
	}
	
	/**
	 * Loads the requirement row for pID. The constructions and items columns hold id lists as
	 * text, turned into int arrays by GameCalculator.convertStringIDsToArray before they reach
	 * GameRequireInfo; level, population, fabulousness, quest and collection pass through as ints.
	 * Returns null when the row is absent or unreadable.
	 */
	public static GameRequireInfo getGameObjectConstructionRequire(int pID) {
		//--- Загрузка настроек здания ---
		StringBuilder aSQL = new StringBuilder();
		aSQL.append("SELECT * FROM `")
			.append("buildings_require")
			.append("` WHERE `id` = '").append(pID).append("';");
		Cursor aCursor = database().rawQuery(aSQL.toString(), null);
		try {
			if (!aCursor.moveToFirst()) {
				return null;
			}
			return new GameRequireInfo(
									 helper().getInt(aCursor, "id"),
		    						 helper().getInt(aCursor, "level"),
		    				         helper().getInt(aCursor, "population"), 
		    				         helper().getInt(aCursor, "fabulousness"), 
		    				         GameCalculator.convertStringIDsToArray(helper().getString(aCursor, "constructions")), 
		    				         GameCalculator.convertStringIDsToArray(helper().getString(aCursor, "items")), 
		    				         helper().getInt(aCursor, "quest"),
		    				         helper().getInt(aCursor, "collection"));			
		}
		catch(Exception pException) {
			GameLogger.e("", pException);
		}
		finally {
			if (aCursor != null && !aCursor.isClosed()) {
				aCursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Loads the income row for a building: coins, rubies and experience, an item id with its
	 * count, and a time value, all read as ints; null when the row is absent or a read fails.
	 */
	public static GameIncomeInfo getGameObjectConstructionIncome(int pID) {
		StringBuilder aSQL = new StringBuilder();
		aSQL.append("SELECT * FROM `").append("buildings_income").append("`")
			.append(" WHERE `id` = '").append(pID).append("';");
		Cursor aCursor = database().rawQuery(aSQL.toString(), null);
		try {
			if (!aCursor.moveToFirst()) {
				return null;
			}
			return new GameIncomeInfo(
									 helper().getInt(aCursor, "id"),
		    						 helper().getInt(aCursor, "coins"),
		    				         helper().getInt(aCursor, "rubies"), 
		    				         helper().getInt(aCursor, "experience"), 
		    				         helper().getInt(aCursor, "item"), 
		    				         helper().getInt(aCursor, "count"),
		    				         helper().getInt(aCursor, "time"));			
		}
		catch(Exception pException) {
			GameLogger.e("", pException);
		}
		finally {
			if (aCursor != null && !aCursor.isClosed()) {
				aCursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Loads the build-cost row for a building. Unlike the requirement and collection loaders, the
	 * items column is passed on as raw text rather than converted to an id array.
	 */
	public static GameBuildInfo getGameObjectConstructionBuild(int pID) {
		StringBuilder aSQL = new StringBuilder();
		aSQL.append("SELECT * FROM `").append("buildings_build").append("`")
			.append(" WHERE `id` = '").append(pID).append("';");
		Cursor aCursor = database().rawQuery(aSQL.toString(), null);
		try {
			if (!aCursor.moveToFirst()) {
				return null;
			}
			return new GameBuildInfo(
									 helper().getInt(aCursor, "id"),
		    						 helper().getInt(aCursor, "coins"),
		    				         helper().getInt(aCursor, "rubies"), 
		    				         helper().getInt(aCursor, "experience"), 
		    				         helper().getInt(aCursor, "population"), 
		    				         helper().getInt(aCursor, "fabulousness"),
		    				         helper().getInt(aCursor, "time"),
		    				         helper().getString(aCursor, "items"));			
		}
		catch(Exception pException) {
			GameLogger.e("", pException);
		}
		finally {
			if (aCursor != null && !aCursor.isClosed()) {
				aCursor.close();
			}
		}
		return null;
	}
	
	//===========================================================================
	// Game collections
	//===========================================================================
	public static GameCollectionInfo getGameCollection(int pID) {
		// Loads one collection by id; its items column is converted from an id string to an int
		// array. Null when absent or on failure.
		StringBuilder aSQL = new StringBuilder();
		aSQL.append("SELECT * FROM `").append("collections").append("`")
			.append(" WHERE `id` = '").append(pID).append("';");
		Cursor aCursor = database().rawQuery(aSQL.toString(), null);
		try {
			if (!aCursor.moveToFirst()) {
				return null;
			}
			return new GameCollectionInfo(
									 helper().getInt(aCursor, "id"),
									 helper().getString(aCursor, "name"),
									 helper().getString(aCursor, "description"),
		    						 helper().getInt(aCursor, "coins"),
		    				         helper().getInt(aCursor, "rubies"), 
		    				         helper().getInt(aCursor, "experience"), 
		    				         GameCalculator.convertStringIDsToArray(helper().getString(aCursor, "items")));			
		}
		catch(Exception pException) {
			GameLogger.e("", pException);
		}
		finally {
			if (aCursor != null && !aCursor.isClosed()) {
				aCursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Same mapping as the id lookup but selects by name; when several collections share a name
	 * only the first row returned is used.
	 */
	public static GameCollectionInfo getGameCollection(String pName) {
		StringBuilder aSQL = new StringBuilder();
		aSQL.append("SELECT * FROM `").append("collections").append("`")
			.append(" WHERE `name` = '").append(pName).append("';");
		Cursor aCursor = database().rawQuery(aSQL.toString(), null);
		try {
			if (!aCursor.moveToFirst()) {
				return null;
			}
			return new GameCollectionInfo(
									 helper().getInt(aCursor, "id"),
									 helper().getString(aCursor, "name"),
									 helper().getString(aCursor, "description"),
		    						 helper().getInt(aCursor, "coins"),
		    				         helper().getInt(aCursor, "rubies"), 
		    				         helper().getInt(aCursor, "experience"), 
		    				         GameCalculator.convertStringIDsToArray(helper().getString(aCursor, "items")));			
		}
		catch(Exception pException) {
			GameLogger.e("", pException);
		}
		finally {
			if (aCursor != null && !aCursor.isClosed()) {
				aCursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Counts the links between the named collection and pItemID through the collections_item join.
	 */
	public static boolean itemInCollection(String pCollectionName, int pItemID) {
		StringBuilder aSQL = new StringBuilder();
		aSQL.append("SELECT count(ci.id) as b FROM `")
			.append("collections_item").append("` ci, `")
			.append("collections").append("` c")
			.append(" WHERE ci.collection = c.id AND c.name= '").append(pCollectionName).append("' AND ci.item = ").append(pItemID).append(";");
		Cursor aCursor = database().rawQuery(aSQL.toString(), null);
		try {
			if (aCursor.moveToFirst()) {
				// True only for a count of exactly one: a missing link gives 0 and an item linked
				// twice to the same collection gives 2, and both return false.
				return (helper().getInt(aCursor, "b") == 1);
			}
		}
		catch(Exception pException) {
			GameLogger.e("", pException);
		}
		finally {
			if (aCursor != null && !aCursor.isClosed()) {
				aCursor.close();
			}
		}
		return false;		
	}
	
	/**
	 * Loads every collection with the same row mapping as getGameCollection; an empty table gives
	 * an empty array and a failure gives null.
	 */
	public static GameCollectionInfo[] getGameCollections() {
		StringBuilder aSQL = new StringBuilder();
		aSQL.append("SELECT * FROM `").append("collections").append("`;");
		Cursor aCursor = database().rawQuery(aSQL.toString(), null);
		try {
			int aCount = aCursor.getCount();
			GameCollectionInfo[] aInfos = new GameCollectionInfo[aCount];
			aCount = 0;
			while (aCursor.moveToNext()) {
				aInfos[aCount] = new GameCollectionInfo(
										 helper().getInt(aCursor, "id"),
										 helper().getString(aCursor, "name"),
										 helper().getString(aCursor, "description"),
			    						 helper().getInt(aCursor, "coins"),
			    				         helper().getInt(aCursor, "rubies"), 
			    				         helper().getInt(aCursor, "experience"), 
			    				         GameCalculator.convertStringIDsToArray(helper().getString(aCursor, "items")));
				aCount++;
			}
			return aInfos;			
		}
		catch(Exception pException) {
			GameLogger.e("", pException);
		}
		finally {
			if (aCursor != null && !aCursor.isClosed()) {
				aCursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Loads one collections_item row by its own id, giving the collection, the item, the count and
	 * the type; null when absent or unreadable.
	 */
	public static GameCollectionItemInfo getGameCollectionItem(int pID) {
		StringBuilder aSQL = new StringBuilder();
		aSQL.append("SELECT * FROM `").append("collections_item").append("`")
			.append(" WHERE `id` = '").append(pID).append("';");
		Cursor aCursor = database().rawQuery(aSQL.toString(), null);
		try {
			if (!aCursor.moveToFirst()) {
				return null;
			}
			return new GameCollectionItemInfo(
									 helper().getInt(aCursor, "id"),
									 helper().getInt(aCursor, "collection"),
									 helper().getInt(aCursor, "item"),
									 helper().getInt(aCursor, "count"),
									 helper().getInt(aCursor, "type"));			
		}
		catch(Exception pException) {
			GameLogger.e("", pException);
		}
		finally {
			if (aCursor != null && !aCursor.isClosed()) {
				aCursor.close();
			}
		}
		return null;
	}
	
	public static GameCollectionItemInfo[] getGameCollectionItems(int pID, int pType) {
		StringBuilder aSQL = new StringBuilder();
		aSQL.append("SELECT * FROM `")
			.append("collections_item")
			.append("` WHERE `collection` = '").append(pID).append("'");
		// A pType of ANY_ELEMENT_OF_COLLECTION means no type filter, so all items of the collection
		// are returned.
		if (pType != GameCollectionItemInfo.ANY_ELEMENT_OF_COLLECTION) {
			aSQL.append(" AND ").append("`type`=").append(pType);
		}
		aSQL.append(";");
		// The result array is sized from getCount, so its length equals the number of matching
		// rows, which can be zero.
		Cursor aCursor = database().rawQuery(aSQL.toString(), null);
		try {
			int aCount = aCursor.getCount();
			GameCollectionItemInfo[] aInfos = new GameCollectionItemInfo[aCount];
			aCount = 0;
			while (aCursor.moveToNext()) {
				aInfos[aCount] = new GameCollectionItemInfo(
										 helper().getInt(aCursor, "id"),
										 helper().getInt(aCursor, "collection"),
										 helper().getInt(aCursor, "item"),
										 helper().getInt(aCursor, "count"),
										 helper().getInt(aCursor, "type"));
				aCount++;
			}
			return aInfos;			
		}
		catch(Exception pException) {
			GameLogger.e("", pException);
		}
		finally {
			if (aCursor != null && !aCursor.isClosed()) {
				aCursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Cache for getGameItems(); it stays null until a load completes without an exception and is
	 * never reset by any method in this class.
	 */
	private static GameItemInfo[] mGameItems = null;
	
	//===========================================================================
	// Game items
	//===========================================================================
	public static GameItemInfo getGameItem(int pID) {
		// Loads one item by id with its name, description and the questperc, percent and special
		// values; null when the id is absent or a read fails.
		StringBuilder aSQL = new StringBuilder();
		aSQL.append("SELECT * FROM `").append("items").append("`")
			.append(" WHERE `id` = '").append(pID).append("';");
		Cursor aCursor = database().rawQuery(aSQL.toString(), null);
		try {
			if (!aCursor.moveToFirst()) {
				return null;
			}
			return new GameItemInfo(
									 helper().getInt(aCursor, "id"),
									 helper().getString(aCursor, "name"),
									 helper().getString(aCursor, "description"),
									 helper().getInt(aCursor, "questperc"),
									 helper().getInt(aCursor, "percent"),
									 helper().getInt(aCursor, "special"));			
		}
		catch(Exception pException) {
			GameLogger.e("", pException);
		}
		finally {
			if (aCursor != null && !aCursor.isClosed()) {
				aCursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Same mapping as the id lookup but matches the name exactly; when names repeat only the first
	 * row returned is used.
	 */
	public static GameItemInfo getGameItem(String pName) {
		StringBuilder aSQL = new StringBuilder();
		aSQL.append("SELECT * FROM `").append("items").append("`")
			.append(" WHERE `name` = '").append(pName).append("';");
		Cursor aCursor = database().rawQuery(aSQL.toString(), null);
		try {
			if (!aCursor.moveToFirst()) {
				return null;
			}
			return new GameItemInfo(
									 helper().getInt(aCursor, "id"),
									 helper().getString(aCursor, "name"),
									 helper().getString(aCursor, "description"),
									 helper().getInt(aCursor, "questperc"),
									 helper().getInt(aCursor, "percent"),
									 helper().getInt(aCursor, "special"));			
		}
		catch(Exception pException) {
			GameLogger.e("", pException);
		}
		finally {
			if (aCursor != null && !aCursor.isClosed()) {
				aCursor.close();
			}
		}
		return null;
	}
	
	/**
	 * On the first successful call the query runs and the array is stored in mGameItems; every
	 * later call returns that same array without touching the database. If the load throws, the
	 * field stays null, null is returned and the next call tries again.
	 */
	public static GameItemInfo[] getGameItems() {
		if (mGameItems == null) {
			Cursor aCursor = null;
			try {
				List<GameItemInfo> aList = new ArrayList<GameItemInfo>();
				StringBuilder aSQL = new StringBuilder();
				aSQL.append("SELECT * FROM `")
					 .append("items")
					 .append("` WHERE `special` != 1;");
				aCursor = database().rawQuery(aSQL.toString(), null);
				while (aCursor.moveToNext()) {
					aList.add(new GameItemInfo(
							    			 helper().getInt(aCursor, "id"),
							    			 helper().getString(aCursor, "name"),
							    			 helper().getString(aCursor, "description"),
							    			 helper().getInt(aCursor, "questperc"),
							    			 helper().getInt(aCursor, "percent"),
							    			 helper().getInt(aCursor, "special")));
				}
				// The list is copied into an array of exactly its size, so the cached result has
				// no empty slots.
				GameItemInfo[] aInfos = new GameItemInfo[aList.size()];
				for (int i=0;i<aInfos.length;i++) {
					aInfos[i] = aList.get(i);
				}
				mGameItems = aInfos;	
			}
			catch(Exception pException) {
				GameLogger.e("", pException);
			}
			finally {
				if (aCursor != null && !aCursor.isClosed()) {
					aCursor.close();
				}
			}			
		}
		return mGameItems;
	}
	
	/**
	 * Runs one query per id, so the output follows the order of pID, repeats an item as often as
	 * its id appears, and drops ids with no row, which can make it shorter than pID. A null pID
	 * throws inside the try and ends in a logged error and a null result.
	 */
	public static GameItemInfo[] getGameItems(int[] pID) {
		Cursor aCursor = null;
		try {
			List<GameItemInfo> aList = new ArrayList<GameItemInfo>();
			for (int i=0;i<pID.length;i++) {
				StringBuilder aSQL = new StringBuilder();
				aSQL.append("SELECT * FROM `").append("items").append("`")
					.append(" WHERE `id` = '").append(pID[i]).append("';");
				aCursor = database().rawQuery(aSQL.toString(), null);
				if (aCursor.moveToFirst()) {
					aList.add(new GameItemInfo(
							    			 helper().getInt(aCursor, "id"),
							    			 helper().getString(aCursor, "name"),
							    			 helper().getString(aCursor, "description"),
							    			 helper().getInt(aCursor, "questperc"),
							    			 helper().getInt(aCursor, "percent"),
							    			 helper().getInt(aCursor, "special")));
				}
				// Each cursor is closed before the variable is reused for the next id; the finally
				// block then only needs to close the last cursor or one left open by an exception.
				aCursor.close();
			}
			GameItemInfo[] aInfos = new GameItemInfo[aList.size()];
			for (int i=0;i<aInfos.length;i++) {
				aInfos[i] = aList.get(i);
			}
			return aInfos;
		}
		catch(Exception pException) {
			GameLogger.e("", pException);
		}
		finally {
			if (aCursor != null && !aCursor.isClosed()) {
				aCursor.close();
			}
		}
		return null;
	}
	
	//===========================================================================
	// Player constructions
	//===========================================================================	
	public static PlayerBuildingsInfo getPlayerBuildingsItem(int pId){
		StringBuilder aSQL = new StringBuilder();
		aSQL.append("SELECT * FROM ").append("user_buildings").append(" ;");
		Cursor aCursor = database().rawQuery(aSQL.toString(), null);
		try {
			while (aCursor.moveToNext()) {
				HudLog.d("id = "+Integer.toString(helper().getInt(aCursor, "id")));
				HudLog.d(Integer.toString(helper().getInt(aCursor, "building")));
			}
				
			
		} catch (NoSuchFieldException e) {			
			e.printStackTrace();
		}
		finally {
			if (aCursor != null && !aCursor.isClosed()) {
				aCursor.close();
			}
		}
		return null;
	}
		
	public static int getProgressLoadPlayerBuildings()
	{
		// COUNT returns a single row, so the loop runs once and the result equals the number of
		// rows in user_buildings. A failed column lookup is caught inside the loop and leaves the
		// result at 0; other exceptions reach the caller.
		int sProgress=0;
		StringBuilder aSQL = new StringBuilder();
		aSQL.append("SELECT count(id) as count FROM ").append("user_buildings").append(" ;");        		
		Cursor aCursor = database().rawQuery(aSQL.toString(), null);
		try {
			while (aCursor.moveToNext()) {
				try {
					sProgress+=helper().getInt(aCursor, "count");
				} catch (NoSuchFieldException pException) {

					GameLogger.e("", pException);
				}
			}
		}
		finally {
			if (aCursor != null && !aCursor.isClosed()) {
				aCursor.close();
			}
		}
		return sProgress;
	}
	
	/**
	 * Builds a list with one PlayerBuildingsInfo per row of user_buildings; rotate and builded are
	 * stored as integers and turned into booleans by PlayerBuildingsInfo.parseBoolean, and each
	 * entry is written to HudLog.
	 */
	public static ArrayList<PlayerBuildingsInfo> getAllPlayerBuildingsItem(){
		ArrayList<PlayerBuildingsInfo> aList = null;
		StringBuilder aSQL = new StringBuilder();
		aSQL.append("SELECT * FROM ").append("user_buildings").append(" ;");
		Cursor aCursor = database().rawQuery(aSQL.toString(), null);
		try {
			// The list is created before any row is read, so a failed column lookup returns the
			// rows read so far instead of null; any other exception reaches the caller without a
			// list.
			aList = new ArrayList<PlayerBuildingsInfo>();
			while (aCursor.moveToNext()) {
				PlayerBuildingsInfo aInfo = new PlayerBuildingsInfo(
										 helper().getInt(aCursor, "id"),
										 helper().getInt(aCursor, "building"),
										 helper().getInt(aCursor, "x"),
										 helper().getInt(aCursor, "y"),
										 PlayerBuildingsInfo.parseBoolean(helper().getInt(aCursor, "rotate")),
										 PlayerBuildingsInfo.parseBoolean(helper().getInt(aCursor, "builded")),
										 helper().getInt(aCursor, "lastcollect"),
										 helper().getInt(aCursor, "buildtime"),
										 helper().getInt(aCursor, "count"),
										 helper().getInt(aCursor, "level")
										 );
				aList.add(aInfo);
				HudLog.i(aInfo.toString());
			}				
		} catch (NoSuchFieldException pException) {
			HudLog.e(pException.toString());
		}
		finally {
			if (aCursor != null && !aCursor.isClosed()) {
				aCursor.close();
			}
		}
		return aList;
	}
	
	/**
	 * Delegates with pForce false, so the write always goes through DatabaseWriter.
	 */
	public static boolean setPlayerBuildingsItem(PlayerBuildingsInfo pItem,Callable<Void> pAfterExecute) {
		return setPlayerBuildingsItem(pItem, false, pAfterExecute);				
	}
	
	/**
	 * Saves a placed building with INSERT OR REPLACE, so the row whose id matches the tile is
	 * overwritten rather than duplicated. The column list is named, so the VALUES follow that list
	 * and not the table's own order.
	 */
	public static boolean setPlayerBuildingsItem(PlayerBuildingsInfo pItem,final boolean pForce, Callable<Void> pAfterExecute) {
		int aBuilded = 0;
    	if (pItem.getBuilded()){ aBuilded=1;}
		StringBuilder aSQL = new StringBuilder();
		aSQL.append("INSERT OR REPLACE INTO `")
			.append("user_buildings")
			.append("` (id, building, x, y, builded, lastcollect, buildtime,count, level, rotate ) VALUES ( ")
			.append((pItem.getY()*48)+pItem.getX()).append(",").append(pItem.getBuilding())
			.append(", ").append(pItem.getX())
			.append(", ").append(pItem.getY())
			.append(", ").append(aBuilded)
			.append(",").append(pItem.getLastCollect())
			.append(",").append(pItem.getBuildTime())
			.append(",").append(pItem.getCountCollected())
			.append(",").append(pItem.getLevel())
			.append(",").append(pItem.getRotate() ? 1 : 0)
			.append("); ");
		// With pForce the statement runs at once on the connection and pAfterExecute is not called
		// on this branch; otherwise DatabaseWriter receives the statement, the flag and the
		// callback.
		if (pForce) {
			database().execSQL(aSQL.toString());
		}
		else {
			DatabaseWriter.executeSQL(aSQL.toString(), pForce, pAfterExecute);
		}
		// The result is false on every path.
		return false;
	}

	/**
	 * Uses the construction's current tile position as the coordinates of the rows to delete.
	 */
	public static boolean remPlayerBuildings(GameObjectConstruction pItem, Callable<Void> pAfterExecute) {
		return remPlayerBuildings(pItem, pItem.getTileX(), pItem.getTileY(), pAfterExecute);
	}

	/**
	 * Deletes every user_buildings row at tile (pX, pY) through DatabaseWriter, passing
	 * pAfterExecute along; the method returns false on every path.
	 */
	public static boolean remPlayerBuildings(GameObjectConstruction pItem,int pX, int pY, Callable<Void> pAfterExecute) {
		StringBuilder aSQL = new StringBuilder();
		aSQL.append("DELETE FROM `")
			.append("user_buildings")
			.append("`WHERE x=")
			.append(pX)
			.append(" AND y=")
			.append(pY);
		DatabaseWriter.executeSQL(aSQL.toString(), pAfterExecute);
		return false;
	}
	
	/**
	 * Counts how many buildings of type pBuildingID the player owns, adding the rows in
	 * user_buildings to those in user_warehouse; for example 2 placed and 1 stored give 3. A
	 * failed column lookup logs and returns 0; other exceptions reach the caller.
	 */
	public static int getUserBuildingCount(int pBuildingID){
		int aCount = 0;
		Cursor aCursor;
		try {
			StringBuilder aSQL = new StringBuilder();
			aSQL.append("SELECT count(building) as count FROM `")
				.append("user_buildings")
				.append("`WHERE building=")
				.append(pBuildingID);
			aCursor = database().rawQuery(aSQL.toString(), null);
			try {
				if (aCursor.moveToFirst()) {
					aCount = helper().getInt(aCursor, "count");
				}
				aSQL = new StringBuilder();
				aSQL.append("SELECT count(building) as count FROM `")
					.append("user_warehouse")
					.append("`WHERE building=")
					.append(pBuildingID);
				// The first cursor is closed before the variable is pointed at the second query,
				// because the finally block only sees the cursor held at the end.
				aCursor.close();
				aCursor = database().rawQuery(aSQL.toString(), null);
				if (aCursor.moveToFirst()) {
					aCount += helper().getInt(aCursor, "count");
				}
			}
			finally {
				if (aCursor != null && !aCursor.isClosed()) {
					aCursor.close();
				}
			}
		}
		catch (NoSuchFieldException pException) {
			GameLogger.e("", pException);
			return 0;
		}
		return aCount;
	}
	/**
	 * Same two-table sum as getUserBuildingCount, but only rows with builded = 1 are counted in
	 * each table.
	 */
	public static int getUserBuildingBuildedCount(int pBuildingID){
		int aCount = 0;
		Cursor aCursor;
		try {
			StringBuilder aSQL = new StringBuilder();
			aSQL.append("SELECT count(building) as count FROM `")
				.append("user_buildings")
				.append("`WHERE building=")
				.append(pBuildingID)
				.append(" and builded= 1") ;
			aCursor = database().rawQuery(aSQL.toString(), null);
			try {
				if (aCursor.moveToFirst()) {
					aCount = helper().getInt(aCursor, "count");
				}
				
				aSQL = new StringBuilder();
				aSQL.append("SELECT count(building) as count FROM `")
					.append("user_warehouse")
					.append("`WHERE building=")
					.append(pBuildingID)
					.append(" AND builded=1");
				aCursor.close();
				aCursor = database().rawQuery(aSQL.toString(), null);
				if (aCursor.moveToFirst()) {
					aCount += helper().getInt(aCursor, "count");
				}
			}
			finally {
				if (aCursor != null && !aCursor.isClosed()) {
					aCursor.close();
				}
			}
		}
		catch (NoSuchFieldException pException) {
			GameLogger.e("", pException);
			return 0;
		}
		return aCount;
	}
	
	//===========================================================================
	// Game upgrades
	//===========================================================================
	public static GameUpgradeInfo getConstructionUpgradeInfo(int pID) {
		//--- Загрузка настроек здания ---
		StringBuilder aSQL = new StringBuilder();
		// Maps the buildings_upgrade row for pID into GameUpgradeInfo with its prev, next, require
		// and level values and its coins, rubies, experience and time; null when the row is absent
		// or a read fails.
		aSQL.append("SELECT * FROM `")
			.append("buildings_upgrade")
			.append("` WHERE `id` = '").append(pID).append("';");
		Cursor aCursor = database().rawQuery(aSQL.toString(), null);
		try {
			if (!aCursor.moveToFirst()) {
				return null;
			}
			return new GameUpgradeInfo(
									 helper().getInt(aCursor, "id"),
									 helper().getInt(aCursor, "prev"),
		    						 helper().getInt(aCursor, "next"),
		    				         helper().getInt(aCursor, "require"), 
		    				         helper().getInt(aCursor, "level"), 
		    				         helper().getInt(aCursor, "coins"), 
		    				         helper().getInt(aCursor, "rubies"), 
		    				         helper().getInt(aCursor, "experience"), 
		    				         helper().getInt(aCursor, "time"));			
		}
		catch(Exception pException) {
			GameLogger.e("", pException);
		}
		finally {
			if (aCursor != null && !aCursor.isClosed()) {
				aCursor.close();
			}
		}
		return null;
	}
	
	//===========================================================================
	// Game story acts 
	//===========================================================================	
    public static GameStoryActInfo getStoryAct(int pID) {
        // Loads one story act by id. On a fresh cursor moveToNext behaves like moveToFirst. Null
        // comes back when no row exists or a column is missing; only NoSuchFieldException is
        // caught, so other errors reach the caller.
        StringBuilder aSQL = new StringBuilder();
        aSQL.append("SELECT * FROM ").append("quest_acts").append(" WHERE id=")
        	.append(pID).append(";");
        Cursor aCursor = database().rawQuery(aSQL.toString(), null);
        try {
            if (aCursor.moveToNext()) {
                try {
                    return new GameStoryActInfo(
                    								helper().getInt(aCursor, "id"),
                                                    helper().getInt(aCursor, "actnumber"),
                                                    helper().getString(aCursor, "name"),
                                                    helper().getString(aCursor, "description"),
                                                    helper().getString(aCursor, "wintext"),
                                                    helper().getInt(aCursor, "coins"),
                                                    helper().getInt(aCursor, "rubies"),
                                                    helper().getInt(aCursor, "experience"),
                                                    helper().getString(aCursor, "items"));
                }
                catch (NoSuchFieldException pException) {
                    GameLogger.e("", pException);
                }
            }
        }
        finally {
            if (aCursor != null && !aCursor.isClosed()) {
                aCursor.close();
            }
        }
        return null;
    }
    
    /**
     * Returns every act sorted by actnumber ascending. The try sits inside the loop, so a row
     * whose columns cannot be read is logged and skipped while the remaining rows still load; the
     * list is never null.
     */
    public static List<GameStoryActInfo> getAllStoryActs() {
        StringBuilder aSQL = new StringBuilder();
        aSQL.append("SELECT * FROM ").append("quest_acts").append(" ORDER BY actnumber ASC;");
        List<GameStoryActInfo> aActs = new ArrayList<GameStoryActInfo>();
        Cursor aCursor = database().rawQuery(aSQL.toString(), null);
        try {
            while (aCursor.moveToNext()) {
                try {
                    aActs.add(new GameStoryActInfo(
                    								helper().getInt(aCursor, "id"),
                                                    helper().getInt(aCursor, "actnumber"),
                                                    helper().getString(aCursor, "name"),
                                                    helper().getString(aCursor, "description"),
                                                    helper().getString(aCursor, "wintext"),
                                                    helper().getInt(aCursor, "coins"),
                                                    helper().getInt(aCursor, "rubies"),
                                                    helper().getInt(aCursor, "experience"),
                                                    helper().getString(aCursor, "items")));
                }
                catch (NoSuchFieldException pException) {
                    GameLogger.e("", pException);
                }
            }
            return aActs;
        }
        finally {
            if (aCursor != null && !aCursor.isClosed()) {
                aCursor.close();
            }
        }
    }
    
    /**
     * Returns the quests whose act column equals pActID, in the order SQLite returns them;
     * unreadable rows are logged and skipped one by one, and an act with no quests gives an empty
     * list.
     */
    public static List<GameStoryQuestInfo> getAllStoryQuestsInAct(int pActID) {
        StringBuilder aSQL = new StringBuilder();
        aSQL.append("SELECT * FROM ").append("quest").append(" WHERE act=").append(pActID).append(";");
        List<GameStoryQuestInfo> aQuests = new ArrayList<GameStoryQuestInfo>();
        Cursor aCursor = database().rawQuery(aSQL.toString(), null);
        try {
            while (aCursor.moveToNext()) {
                try {
                	aQuests.add(new GameStoryQuestInfo(
                									helper().getInt(aCursor, "id"),
                									helper().getInt(aCursor, "act"),
                									helper().getString(aCursor, "name"),
                									helper().getString(aCursor, "description"),
                									helper().getString(aCursor, "wintext"),
                									helper().getInt(aCursor, "coins"),
                									helper().getInt(aCursor, "rubies"),
                									helper().getInt(aCursor, "experience"),
                									helper().getString(aCursor, "items"),
                									helper().getInt(aCursor, "blocking"),
                									helper().getInt(aCursor, "notrequire")));
                }
                catch (NoSuchFieldException pException) {
                    GameLogger.e("", pException);
                }
            }
        }
        finally {
            if (aCursor != null && !aCursor.isClosed()) {
                aCursor.close();
            }
        }
        return aQuests;
    }
    
    /**
     * Returns the actions whose quest column equals pQuestID, each carrying its condition id,
     * type, rewards, task text and reqaction value; rows that fail a column lookup are skipped and
     * the list is never null.
     */
    public static List<GameStoryActionInfo> getAllStoryActionsInQuest(int pQuestID) {
        StringBuilder aSQL = new StringBuilder();
        aSQL.append("SELECT * FROM ").append("quest_actions").append(" WHERE quest=").append(pQuestID).append(";");
        List<GameStoryActionInfo> aActions = new ArrayList<GameStoryActionInfo>();
        Cursor aCursor = database().rawQuery(aSQL.toString(), null);
        try {
            while (aCursor.moveToNext()) {
                try {
                	aActions.add(new GameStoryActionInfo(
                									helper().getInt(aCursor, "id"),
                									helper().getString(aCursor, "name"),
                									helper().getString(aCursor, "description"),
                									helper().getString(aCursor, "wintext"),
                									helper().getInt(aCursor, "quest"),
                									helper().getInt(aCursor, "condition"),
                									helper().getInt(aCursor, "type"),
                									helper().getInt(aCursor, "coins"),
                									helper().getInt(aCursor, "rubies"),
                									helper().getInt(aCursor, "experience"),
                									helper().getString(aCursor, "items"),
                									helper().getString(aCursor, "tasktext"),
                									helper().getInt(aCursor, "reqaction")));

                }
                catch (NoSuchFieldException pException) {
                    GameLogger.e("", pException);
                }
            }
            return aActions;
        }
        finally {
            if (aCursor != null && !aCursor.isClosed()) {
                aCursor.close();
            }
        }
    }

    /**
     * Loads one story condition by id; the object name is interned, so equal names read from
     * different rows share one String instance. Returns null when absent or when a column is
     * missing.
     */
    public static GameStoryConditionInfo getStoryCondition(int pID) {
        StringBuilder aSQL = new StringBuilder();
        aSQL.append("SELECT * FROM ").append("quest_conditions").append(" WHERE id=")
        	.append(pID).append(";");
        Cursor aCursor = database().rawQuery(aSQL.toString(), null);
        try {
            if (aCursor.moveToNext()) {
                try {
                    return new GameStoryConditionInfo(
                    								helper().getInt(aCursor, "id"),
                                                    helper().getString(aCursor, "object").intern(),
                                                    helper().getInt(aCursor, "count"),
                                                    helper().getInt(aCursor, "allobj"));
                }
                catch (NoSuchFieldException pException) {
                    GameLogger.e("", pException);
                }
            }
        }
        finally {
            if (aCursor != null && !aCursor.isClosed()) {
                aCursor.close();
            }
        }
        return null;
    }
	//===========================================================================
	// General helper methods
	//===========================================================================
	private static DatabaseOpenHelper helper() {
		// Every helper() call asks DatabaseOpenHelper for its shared instance; nothing is held in
		// this class between calls.
		return DatabaseOpenHelper.getInstance();
	}
	
	/**
	 * Reads and writes alike use the writable database, so all queries in this class run on one
	 * connection obtained from the shared helper.
	 */
	private static SQLiteDatabase database() {
		return helper().getWritableDatabase();
	}
}
