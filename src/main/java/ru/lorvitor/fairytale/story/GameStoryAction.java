/*
 * Tracks one story action's progress toward its condition count and persists its state and counter
 * in the `user_actions` table. The constructor restores saved progress through checkDB and then
 * recounts it through checkAllObj. After doStart the action is IN_PROGRESS, and the doEvent*
 * methods raise the counter when the event matches the action type and condition object. Each
 * change goes through checkComplete, which saves progress, notifies the shared static listener,
 * and on reaching the count marks the action COMPLETED and tells the owning quest.
 */
package ru.lorvitor.fairytale.story;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.gameobjects.GameObjectConstruction;
import ru.lorvitor.fairytale.listeners.GameStoryActionListener;
import ru.lorvitor.fairytale.player.GamePlayer;
import ru.lorvitor.fairytale.sql.DatabaseAPI;
import ru.lorvitor.fairytale.sql.DatabaseOpenHelper;
import ru.lorvitor.fairytale.sql.info.GameCollectionInfo;
import ru.lorvitor.fairytale.sql.info.GameItemInfo;
import ru.lorvitor.fairytale.sql.info.GameStoryActionInfo;
import ru.lorvitor.fairytale.sql.info.GameUpgradeInfo;
import ru.lorvitor.fairytale.terrain.GameTerritory;
import ru.lorvitor.tools.DatabaseWriter;
import ru.lorvitor.tools.services.GameLocalization;



public class GameStoryAction extends GameStoryClass {

		
	public static enum ActionType {
		BUILD,
		COLLECT,
		COLLECT_ELEMENT_COLLECTION,
		EXPAND_TERRITORY,
		COLLECT_ITEM,
		ACCUMULATE_RESOURCE,
		COLLECT_RESOURCE,
		UPGRADE,
		WAIT;
		
		
		/**
		 * Maps the stored action type number to a constant; any index outside 0–8 falls back to
		 * BUILD, e.g. 9 gives BUILD.
		 */
		static ActionType byIndex(int pIndex) 
		{
			ActionType res = BUILD;
			switch (pIndex)
			{
			case 0: res = BUILD; break;
			case 1: res = COLLECT; break;
			case 2: res = COLLECT_ELEMENT_COLLECTION; break;
			case 3: res = EXPAND_TERRITORY; break;
			case 4: res = COLLECT_ITEM; break;
			case 5: res = ACCUMULATE_RESOURCE; break;
			case 6: res = COLLECT_RESOURCE; break;
			case 7: res = UPGRADE; break;
			case 8: res = WAIT; break;	 			
			}
			return res;
		}
	}	
	
	/**
	 * saveToDB stores ordinal() and checkDB maps it back through values(), so reordering these
	 * constants changes what saved rows mean.
	 */
	public static enum ActionState
	{
		CLOSED,
		IN_PROGRESS,
		COMPLETED
	}
	

	private final ActionType mActionType;
	
	private final GameStoryActionInfo mInfo;
	
	private ActionState mState = ActionState.CLOSED;
	
	/**
	 * A float so WAIT can add fractional elapsed time; the other types either count events one by
	 * one or copy a current total.
	 */
	private float mCounter;
	
	private final GameStoryQuest mQuest; 
	
	/**
	 * Static, so one listener receives activate, notify and complete calls from every action.
	 */
	private static GameStoryActionListener mListener;
	
	public static void setListener(GameStoryActionListener pListener)
	{
		mListener = pListener;
	}	
	
	public GameStoryAction(GameStoryActionInfo pInfo, GameStoryQuest pQuest)
	{
		mInfo = pInfo;
		mQuest = pQuest;
		mState = ActionState.CLOSED;
		mActionType = ActionType.byIndex(pInfo.getTypeAction());

		// Restores state and counter before checkAllObj, so only actions already IN_PROGRESS in
		// storage are recounted here.
		checkDB();

		// A restored IN_PROGRESS action whose condition is already met completes here, which calls
		// back into the given quest during construction.
		checkAllObj();
		

	}
	
	public GameStoryActionInfo getInfo() 
	{
		return mInfo;
	}
	
	public ActionState getState()
	{
		return mState;
	}
	
	public ActionType getActionType()
	{
		return mActionType;
	}
	
	public float getCompleteCount()
	{
		return mCounter;
	}
	
	public float getPercentDone()
	{
		// A float division, so a condition count of 0 yields Infinity or NaN instead of throwing.
		return mCounter/mInfo.getCondition().getCount();
	}
	
	public GameStoryQuest getQuest()
	{
		return mQuest;
	}
	
	
	/**
	 * Resets the counter to 0 and saves before telling the listener, then recounts "all"
	 * conditions. For example, a BUILD action with isAll, a count of 3 and 3 matching buildings
	 * already standing completes at once.
	 */
	protected void doStart()
	{
		mState = ActionState.IN_PROGRESS;
		mCounter = 0;

		saveToDB();
		
		if (mListener != null) mListener.onActivate(this);

		checkAllObj();
		
	}
	
	/**
	 * State is saved and the listener told before the quest is informed, so whatever the quest
	 * does next sees this action as COMPLETED.
	 */
	protected void doComlete()
	{
		mState = ActionState.COMPLETED;
		
		saveToDB();
		
		if (mListener != null) mListener.onComplete(this);

		mQuest.doActionIsComplete();
	}

	protected void doNotify()
	{
		saveToDB();
		
		if (mListener != null) mListener.onNotify(this);
	}	
	
	/**
	 * Does nothing unless IN_PROGRESS. Every call saves and notifies even when the count is not
	 * reached; it returns true only when this call completed the action.
	 */
	private boolean checkComplete()
	{
		boolean res = false;
		if (mState == ActionState.IN_PROGRESS)
		{
			doNotify();
			
			if (mCounter >= mInfo.getCondition().getCount())
			{
				GameLogger.e(GameLocalization.getAlias(mInfo.getName())+" complete");
				doComlete();
				res = true;
			}
		}
		
		return res;
	}


	/**
	 * Without isAll each matching build adds 1, e.g. a count of 2 needs two builds. With isAll the
	 * counter is replaced by the stored number of such buildings.
	 */
	protected void doEventBuild(GameObjectConstruction pConstruction)
	{
		if (mActionType == ActionType.BUILD)
		{
			if (Integer.toString(pConstruction.getInfo().getID()).intern() == mInfo.getCondition().getObject())
			{
				if (mInfo.getCondition().isAll()) mCounter = DatabaseAPI.getUserBuildingBuildedCount(pConstruction.getInfo().getID());
				else mCounter++;
				
				checkComplete();
			}
		}	
	}
	
	/**
	 * Only isAll conditions recount after a sale; otherwise the counter is not lowered, though
	 * progress is still saved.
	 */
	protected void doEventSell(GameObjectConstruction pConstruction)
	{
		if (mActionType == ActionType.BUILD)
		{
			if (Integer.toString(pConstruction.getInfo().getID()).intern() == mInfo.getCondition().getObject())
			{
				if (mInfo.getCondition().isAll()) mCounter = DatabaseAPI.getUserBuildingBuildedCount(pConstruction.getInfo().getID());
				
				checkComplete();
			}
		}	
	}	
	
	protected void doEventCollect(GameObjectConstruction pFromConstruction)
	{
		if (mActionType == ActionType.COLLECT)
		{
			if (Integer.toString(pFromConstruction.getInfo().getID()).intern() == mInfo.getCondition().getObject())
			{ 
				mCounter++;
			
				checkComplete();
			}   
		}
	}

	protected void doEventCollectElementOfCollection(GameCollectionInfo pElement)
	{
		if (mActionType == ActionType.COLLECT_ELEMENT_COLLECTION)
		{
			if (pElement.getName().intern() == mInfo.getCondition().getObject())
			{
				mCounter ++;
				checkComplete();
			}
		}
	}

	/**
	 * No object is checked: any expansion counts, either as +1 or as the player's current number
	 * of territory blocks when isAll.
	 */
	protected void doEventExpandTerritory()
	{
		if (mActionType == ActionType.EXPAND_TERRITORY)
		{
			if (mInfo.getCondition().isAll()) mCounter = GameTerritory.getPlayerTerritoryBlocksCount();
			else mCounter ++;
			checkComplete();
		}
	}

	protected void doEventCollectItem(GameItemInfo pItem)
	{
		if (mActionType == ActionType.COLLECT_ITEM)
		{
			if (pItem.getName().intern() == mInfo.getCondition().getObject())
			{
				// With isAll the counter becomes the player's current holding of that item, so it
				// can also go down.
				if (mInfo.getCondition().isAll()) mCounter = GamePlayer.getInstance().getCountCollectionItem(pItem.getID());
				else mCounter++;
				checkComplete();
			}
		}
	}	
	
	/**
	 * The counter is set to the player's current amount of the resource named by the condition
	 * object, not added to. An object naming none of these five resources leaves the counter
	 * unchanged.
	 */
	protected void doEventAccumulateResource()
	{
		if (mActionType == ActionType.ACCUMULATE_RESOURCE)
		{
			if (mInfo.getCondition().getObject() == "FABULOUSNESS") mCounter = GamePlayer.getInstance().getParameters().getFabulousness();
			else if (mInfo.getCondition().getObject() == "COINS") mCounter = GamePlayer.getInstance().getParameters().getCoins();
			else if (mInfo.getCondition().getObject() == "RUBIES") mCounter = GamePlayer.getInstance().getParameters().getRubies();
			else if (mInfo.getCondition().getObject() == "POPULATION") mCounter = GamePlayer.getInstance().getParameters().getPopulation();
			else if (mInfo.getCondition().getObject() == "MAXPOPULATION") mCounter = GamePlayer.getInstance().getParameters().getMaxPopulation();
			
			checkComplete();
		}
	}	
	
	protected void doEventCollectResource()
	{
		if (mActionType == ActionType.COLLECT_RESOURCE)
		{
			
		}
	}
	
	protected void doEventUpgrade(GameUpgradeInfo pUpgrade)
	{
		if (mActionType == ActionType.UPGRADE)
		{
			
		}
	}
	
	/**
	 * Adds elapsed time directly. With a count of 60 and steps of 0.5, completion comes on the
	 * 120th call, and each call writes to the database.
	 */
	protected void doEventWait(float pTime)
	{
		if (mActionType == ActionType.WAIT)
		{
			mCounter+= pTime;
			checkComplete();
		}
	}	
	
	

	
	@Override
	protected void checkDB()
	{
		int id = mInfo.getID();
		
		String stringSQL = "SELECT state, count FROM `user_actions` WHERE id="+id+";";
			
		SQLiteDatabase db = DatabaseOpenHelper.getInstance().getReadableDatabase();
		
		Cursor cu = db.rawQuery(stringSQL, null);
	
		try{

			if (cu.moveToNext())
			{
				try
				{
					int indexState = DatabaseOpenHelper.getInstance().getInt(cu, "state");
					// The index must be a valid ordinal; the stored count is read as an int.
					mState = ActionState.values()[indexState];
					mCounter = DatabaseOpenHelper.getInstance().getInt(cu, "count");
				}
				catch (NoSuchFieldException e)
				{
					// If a column is missing, the state falls back to CLOSED and the counter keeps
					// its current value.
					mState = ActionState.CLOSED;
					GameLogger.e("", e);				}

			}
			else
			{
				// No saved row means the action has never been started.
				mState = ActionState.CLOSED;
				mCounter = 0;
			}
		}
		finally
		{
			if (cu!=null && !cu.isClosed()) cu.close();
		}
	}
	
	@Override
	protected void saveToDB()
	{
		// INSERT OR REPLACE keeps one row per action id, overwriting the previous state and
		// counter.
		String stringSQL = "INSERT OR REPLACE INTO `user_actions` VALUES (" + mInfo.getID()+","+mState.ordinal()+","+mCounter+");";
		
		DatabaseWriter.executeSQL(stringSQL, null);			
	}

	/**
	 * Recomputes progress from current game totals for BUILD, EXPAND_TERRITORY and COLLECT_ITEM
	 * when their condition is isAll. Other types keep their stored counter. Returns true only if
	 * this check completed the action.
	 */
	public boolean checkAllObj()
	{
		boolean res = false;
		if (mState == ActionState.IN_PROGRESS)
		{
			switch (mActionType)
			{
				case BUILD:
					if (mInfo.getCondition().isAll())
					{
						// For BUILD the condition object must be a numeric building id, otherwise
						// parseInt throws.
						mCounter = DatabaseAPI.getUserBuildingBuildedCount(Integer.parseInt(mInfo.getCondition().getObject()));
					}
					break;
				case EXPAND_TERRITORY:
					if (mInfo.getCondition().isAll())
					{
						mCounter = GameTerritory.getPlayerTerritoryBlocksCount();
						GameLogger.e("expand terr "+mCounter);
					}
					break;
				case COLLECT_ITEM:
					if (mInfo.getCondition().isAll())
					{
						mCounter = GamePlayer.getInstance().getCountCollectionItem(mInfo.getCondition().getObject());
					}
					
					break;
				case ACCUMULATE_RESOURCE:
					break;
				case COLLECT:
					break;
				case COLLECT_ELEMENT_COLLECTION:
					break;
				case COLLECT_RESOURCE:
					break;
				case UPGRADE:
					break;
				case WAIT:
					break;
			}
			
			res = checkComplete();
		}
		
		return res;
		
	}
	
	
}
