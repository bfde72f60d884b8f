/*
 * Loads every story act from the database in stored order and keeps them as one process-wide
 * singleton. On a first start, meaning all acts are CLOSED, it starts the first act, unless a
 * listener is set and onStartStory returns false. Game events enter through the public doEvent*
 * methods and are passed down from active acts to their active quests and then to their active
 * actions, where progress is counted. When an act finishes, doActComplete starts the next act by
 * list position, or reports the whole story done after the last one.
 */
package ru.lorvitor.fairytale.story;

import java.util.ArrayList;
import java.util.List;

import ru.lorvitor.fairytale.gameobjects.GameObjectConstruction;
import ru.lorvitor.fairytale.listeners.GameStoryManagerListener;
import ru.lorvitor.fairytale.sql.DatabaseAPI;
import ru.lorvitor.fairytale.sql.info.GameCollectionInfo;
import ru.lorvitor.fairytale.sql.info.GameItemInfo;
import ru.lorvitor.fairytale.sql.info.GameStoryActInfo;
import ru.lorvitor.fairytale.sql.info.GameUpgradeInfo;


public class GameStoryManager {

	private List<GameStoryAct> mActs;
		
	private static GameStoryManager mInstance;
	
	public static GameStoryManager getInstance()
	{
		// The constructor assigns mInstance itself, so the result of new is not needed here.
		if (mInstance == null) new GameStoryManager();
		
		return mInstance;
	}	
	
	/**
	 * Static and read inside the constructor, so it must be set before the first getInstance call
	 * for onStartStory to be asked.
	 */
	private static GameStoryManagerListener mListener;

	public static void setListener(GameStoryManagerListener pListener)
	{
		mListener = pListener;
	}	
	
	

	private GameStoryManager()
	{
		mInstance = this;

		mActs = new ArrayList<GameStoryAct>();

		List<GameStoryActInfo> acts = DatabaseAPI.getAllStoryActs();
	
		for (int i = 0; i < acts.size(); i++)
		{
			mActs.add(new GameStoryAct(acts.get(i)));
		}
		
		
		if (isFirstStart())
		{
			if (mListener != null)
			{
				// A listener can hold back the first act by returning false; with no listener the
				// first act starts unconditionally.
				if (mListener.onStartStory(mActs.get(0))) mActs.get(0).doStart();
			}	
			else
			{
				mActs.get(0).doStart();
			}	
		}		
	}
	
	
	
	/**
	 * Returns a fresh list each call, so acts started while an event is being handled are not in
	 * an already built list.
	 */
	public List<GameStoryAct> getActiveActs()
	{
		List<GameStoryAct> active = new ArrayList<GameStoryAct>();
		
		for (int i = 0; i < mActs.size(); i++)
		{
			// Acts in COMPLETED_NOT_FULL still count as active and keep receiving events.
			if (mActs.get(i).getState() == GameStoryAct.ActState.IN_ACTION || mActs.get(i).getState() == GameStoryAct.ActState.COMPLETED_NOT_FULL) active.add(mActs.get(i)); 
		}
		
		
		return active;
	}
	
	/**
	 * Returns the internal list itself, so changes made by a caller alter the manager's acts.
	 */
	public List<GameStoryAct> getActs()
	{
		return mActs;
	}
	
	private boolean isFirstStart()
	{
		boolean res = true;
		for (int i = 0; i < mActs.size(); i++)
		{
			if (mActs.get(i).getState() != GameStoryAct.ActState.CLOSED)
			{
				res = false;
				break;
			}
		}
		
		return res;
	}
	
	/**
	 * The next act is the one after pAct in load order. For example, with 3 acts, completing index
	 * 1 starts index 2, while completing index 2 gives actNumber 3 >= 3 and ends the story.
	 */
	protected void doActComplete(GameStoryAct pAct)
	{
		int actNumber = mActs.indexOf(pAct)+1; 
		if (actNumber >= mActs.size()) 
		{
			doCompleteStory();
		}
		else
		{
			if (mListener != null)
			{
				// Unlike the first act, the next act is started whether or not a listener is set.
				mListener.onStartNewAct(mActs.get(actNumber));

			}	
			startAct(mActs.get(actNumber));
		}
	}
	
	
	public void startAct(GameStoryAct pAct)
	{
		pAct.doStart();
	}
	
	protected void doCompleteStory()
	{
		if (mListener != null) mListener.onAllActsDone();
	}
	
	
	
	/**
	 * Null constructions are ignored. Each active action checks the event itself and acts only
	 * when its own type matches.
	 */
	public void doEventBuild(GameObjectConstruction pConstruction)
	{
		if (pConstruction != null)
		{
			List<GameStoryAct> currentActs = getActiveActs();
			
			if (currentActs.size() > 0)
			{
				for (int i = 0; i < currentActs.size(); i++)
				{
					List<GameStoryQuest> quests = currentActs.get(i).getActiveQuests();
					for (int j = 0; j < quests.size(); j++)
					{
						List<GameStoryAction> actions = quests.get(j).getActiveActions();
						for (int k = 0; k < actions.size(); k++)
						{
							actions.get(k).doEventBuild(pConstruction);
						}
					}	
				}
			}
		}	
	}
	
	/**
	 * Same fan-out as doEventBuild; only BUILD actions react to a sale.
	 */
	public void doEventSell(GameObjectConstruction pConstruction)
	{
		if (pConstruction != null)
		{
			List<GameStoryAct> currentActs = getActiveActs();
			
			if (currentActs.size() > 0)
			{
				for (int i = 0; i < currentActs.size(); i++)
				{
					List<GameStoryQuest> quests = currentActs.get(i).getActiveQuests();
					for (int j = 0; j < quests.size(); j++)
					{
						List<GameStoryAction> actions = quests.get(j).getActiveActions();
						for (int k = 0; k < actions.size(); k++)
						{
							actions.get(k).doEventSell(pConstruction);
						}
					}	
				}
			}
		}	
	}	
	
	public void doEventCollect(GameObjectConstruction pFromConstruction)
	{
		if (pFromConstruction != null)
		{
			List<GameStoryAct> currentActs = getActiveActs();
			
			if (currentActs.size() > 0)
			{
				for (int i = 0; i < currentActs.size(); i++)
				{
					List<GameStoryQuest> quests = currentActs.get(i).getActiveQuests();
					for (int j = 0; j < quests.size(); j++)
					{
						List<GameStoryAction> actions = quests.get(j).getActiveActions();
						for (int k = 0; k < actions.size(); k++)
						{
							actions.get(k).doEventCollect(pFromConstruction);
						}
					}	
				}
			}
		}	
	}

	public void doEventCollectElementOfCollection(GameCollectionInfo pElement)
	{
		if (pElement != null)
		{
			List<GameStoryAct> currentActs = getActiveActs();
			
			if (currentActs.size() > 0)
			{
				for (int i = 0; i < currentActs.size(); i++)
				{
					List<GameStoryQuest> quests = currentActs.get(i).getActiveQuests();
					for (int j = 0; j < quests.size(); j++)
					{
						List<GameStoryAction> actions = quests.get(j).getActiveActions();
						for (int k = 0; k < actions.size(); k++)
						{
							actions.get(k).doEventCollectElementOfCollection(pElement);
						}
					}	
				}
			}
		}	
	}
	
	/**
	 * Takes no argument, so there is no null guard; the event reaches every active action.
	 */
	public void doEventExpandTerritory()
	{
		List<GameStoryAct> currentActs = getActiveActs();
		
		if (currentActs.size() > 0)
		{
			for (int i = 0; i < currentActs.size(); i++)
			{
				List<GameStoryQuest> quests = currentActs.get(i).getActiveQuests();
				for (int j = 0; j < quests.size(); j++)
				{
					List<GameStoryAction> actions = quests.get(j).getActiveActions();
					for (int k = 0; k < actions.size(); k++)
					{
						actions.get(k).doEventExpandTerritory();
					}
				}	
			}
		}
	}	
	
	public void doEventCollectItem(GameItemInfo pItem)
	{
		if (pItem != null)
		{
			List<GameStoryAct> currentActs = getActiveActs();
			
			if (currentActs.size() > 0)
			{
				for (int i = 0; i < currentActs.size(); i++)
				{
					List<GameStoryQuest> quests = currentActs.get(i).getActiveQuests();
					for (int j = 0; j < quests.size(); j++)
					{
						List<GameStoryAction> actions = quests.get(j).getActiveActions();
						for (int k = 0; k < actions.size(); k++)
						{
							actions.get(k).doEventCollectItem(pItem);
						}
					}	
				}
			}
		}	
	}
	
	/**
	 * Triggered without details; matching actions read the current resource totals from the player
	 * themselves.
	 */
	public void doEventAccumulateResource()
	{
		List<GameStoryAct> currentActs = getActiveActs();
		
		if (currentActs.size() > 0)
		{
			for (int i = 0; i < currentActs.size(); i++)
			{
				List<GameStoryQuest> quests = currentActs.get(i).getActiveQuests();
				for (int j = 0; j < quests.size(); j++)
				{
					List<GameStoryAction> actions = quests.get(j).getActiveActions();
					for (int k = 0; k < actions.size(); k++)
					{
						actions.get(k).doEventAccumulateResource();
					}
				}	
			}
		}
	}	
	
	public void doEventCollectResource()
	{
		List<GameStoryAct> currentActs = getActiveActs();
		
		if (currentActs.size() > 0)
		{
			for (int i = 0; i < currentActs.size(); i++)
			{
				List<GameStoryQuest> quests = currentActs.get(i).getActiveQuests();
				for (int j = 0; j < quests.size(); j++)
				{
					List<GameStoryAction> actions = quests.get(j).getActiveActions();
					for (int k = 0; k < actions.size(); k++)
					{
						actions.get(k).doEventCollectResource();
					}
				}	
			}
		}
	}	
	

	public void doEventUpgrade(GameUpgradeInfo pUpgrade)
	{
		if (pUpgrade != null)
		{
			List<GameStoryAct> currentActs = getActiveActs();
			
			if (currentActs.size() > 0)
			{
				for (int i = 0; i < currentActs.size(); i++)
				{
					List<GameStoryQuest> quests = currentActs.get(i).getActiveQuests();
					for (int j = 0; j < quests.size(); j++)
					{
						List<GameStoryAction> actions = quests.get(j).getActiveActions();
						for (int k = 0; k < actions.size(); k++)
						{
							actions.get(k).doEventUpgrade(pUpgrade);
						}
					}	
				}
			}
		}	
	}	
	
	/**
	 * pTime is added to the counter of every active WAIT action.
	 */
	public void doEventWait(float pTime)
	{
		List<GameStoryAct> currentActs = getActiveActs();
		
		if (currentActs.size() > 0)
		{
			for (int i = 0; i < currentActs.size(); i++)
			{
				List<GameStoryQuest> quests = currentActs.get(i).getActiveQuests();
				for (int j = 0; j < quests.size(); j++)
				{
					List<GameStoryAction> actions = quests.get(j).getActiveActions();
					for (int k = 0; k < actions.size(); k++)
					{
						actions.get(k).doEventWait(pTime);
					}
				}	
			}
		}	
	}	
	
	
}
