/*
 * Keeps one list of objects shown on the buildings layer of the game scene, and updates the list
 * and the layer together when objects are added or removed. A selected construction is shared
 * state: creating by ID reuses it while it is set, and removing it clears it. Other code reads the
 * live list. addTime catches constructions up on the timer's elapsed time: it finishes builds,
 * pays their rewards, and runs down regeneration, then refreshes each texture.
 */
package ru.lorvitor.fairytale.gameobjects;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.IEntity;

import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.GameScene;
import ru.lorvitor.fairytale.gameinterface.GameUIMainAPI;
import ru.lorvitor.fairytale.modificators.GameModificatorManager;
import ru.lorvitor.fairytale.player.GamePlayer;
import ru.lorvitor.fairytale.sql.DatabaseAPI;
import ru.lorvitor.fairytale.sql.info.GameBuildInfo;
import ru.lorvitor.fairytale.sql.info.GameConstructionInfo;
import ru.lorvitor.fairytale.sql.info.PlayerBuildingsInfo;

public class GameObjectManager {
	
	private static GameObjectManager mInstance;
	public static GameObjectManager getInstance() { if (mInstance==null) { mInstance = new GameObjectManager(); } return mInstance; }
	
	private boolean mEnabled = true;
	public boolean getEnabled() { return mEnabled; }
	/**
	 * Shows or hides each listed object. When enabling, each one is cast to GameObjectConstruction
	 * and its texture is refreshed, so enabling requires the list to hold only constructions.
	 */
	public void setEnabled(boolean pEnabled) { 
		mEnabled=pEnabled; 		
		for (int i=0;i<mObjectList.size();i++) {
			mObjectList.get(i).setVisible(pEnabled);
			if (pEnabled) {
			 ((GameObjectConstruction)mObjectList.get(i)).updateTexture();
			}
		}		
	}	
	
	private List<GameObject> mObjectList = new ArrayList<GameObject>();
	
	/**
	 * Construction in hand: set when addGameObject creates one from the database, and cleared when
	 * that object is removed.
	 */
	private GameObjectConstruction mSelectedBuild = null;
	
	public GameObjectConstruction getSelectedBuild() {return mSelectedBuild;}
	public void setSelectedBuild(GameObjectConstruction selectedBuild) { this.mSelectedBuild = selectedBuild;}
	
	/**
	 * While a construction is selected, returns it unchanged and ignores pID, pX and pY. Otherwise
	 * it builds one from the database row for pID at tile pX,pY, attaches it, lists it and selects
	 * it. Returns null when the database gives no row.
	 */
	public GameObject addGameObject(int pID,int pX,int pY)
	{
		GameObjectConstruction newObject = null;//returning
		if (mSelectedBuild != null)
		{
			newObject = mSelectedBuild;
		}else{
			GameConstructionInfo result = DatabaseAPI.getGameObjectConstruction(pID); 
			if (result != null)
			{
				newObject = new GameObjectConstruction(result,pX,pY);
			}		
			if (newObject != null) 
			{
				// The layer is looked up by enum ordinal, so the scene's child order must match
				// SceneLayers.
				IEntity layer = GameScene.getInstance().getChild(GameScene.SceneLayers.BUILDINGS.ordinal());
				mSelectedBuild = newObject;
				layer.attachChild(newObject);		
				mObjectList.add(newObject);						
			}
		}
		return newObject;
	}
	
	/**
	 * Returns the tile of the first castle or seasonal castle in list order and calls dispose on
	 * that object; returns null if there is none. Every object checked is cast to
	 * GameObjectConstruction.
	 */
	public Point searchCastle()
	{
		Point result = null;//returning
		for (int i=0;i<mObjectList.size();i++)
		{
			if (((GameObjectConstruction)mObjectList.get(i)).getInfo().getKind()==GameObjectConstruction.KIND_CASTLE || 
			   ((GameObjectConstruction)mObjectList.get(i)).getInfo().getKind()==GameObjectConstruction.KIND_SEASON_CASTLE)
			{
				result = new Point(mObjectList.get(i).getTileX(),mObjectList.get(i).getTileY());
				mObjectList.get(i).dispose();
				break;
			}
		}
		return result;
	}
	
	/**
	 * Attaches any GameObject without selecting it, then re-sorts the layer's children. A failed
	 * sort is only logged, and the object stays added.
	 */
	public void addGameObject(GameObject pObject)
	{
		IEntity layer = GameScene.getInstance().getChild(GameScene.SceneLayers.BUILDINGS.ordinal());
		layer.attachChild(pObject);
		mObjectList.add(pObject);
		try{
			layer.sortChildren();
		}catch(Exception e){
			GameLogger.e("",e);
		}
	}
	
	/**
	 * Clears the selection first if this is the selected object, so addGameObject cannot hand back
	 * a removed construction.
	 */
	public void removeGameObject(GameObject pObject)
	{				
		IEntity layer = GameScene.getInstance().getChild(GameScene.SceneLayers.BUILDINGS.ordinal());				
		if (pObject==mSelectedBuild){
			mSelectedBuild = null;
		}		
		layer.detachChild(pObject);
		mObjectList.remove(pObject);
	}
	
	/**
	 * Writes one player-buildings row per construction that is joined and not disposed. Float
	 * times are cut to whole ints, so 12.9 seconds is saved as 12.
	 */
	public void saveAllConstructions()
	{
		for (int i=0;i<mObjectList.size();i++)
		{
			if (mObjectList.get(i) instanceof GameObjectConstruction)
			{
				GameObjectConstruction goc = (GameObjectConstruction) mObjectList.get(i);
				if (goc.isJoined() && !goc.isDisposed())
				{					
					DatabaseAPI.setPlayerBuildingsItem(
							new PlayerBuildingsInfo(1,goc.getInfo().getID(),
									goc.getTileX(),goc.getTileY(),
									goc.getFlipped(),goc.isBuilt(),
									(int)goc.getTimeRegeneration(),(int)goc.getTimeBuildings(),
									goc.getCountCollected(),goc.getCurrentLevel()),null);					
				}
			}
		}				
	}
	
	/**
	 * Sums the tile area of each construction's info and skips other object types: a 2x3 and a 1x1
	 * building give 6+1=7.
	 */
	public int getUsedCountSprite()
	{
		int result=0;
		for (int i=0;i<mObjectList.size();i++)
		{
			if (mObjectList.get(i) instanceof GameObjectConstruction)
			{
				int width = ((GameObjectConstruction)mObjectList.get(i)).getInfo().getWidth();
				int height = ((GameObjectConstruction)mObjectList.get(i)).getInfo().getHeight();
				result+=(width*height);
			}
		}
		return result;
	}
	
	/**
	 * Returns the first non-null object in list order whose area covers tile pX,pY, so overlaps
	 * resolve to the one added earlier. Returns null if none covers it.
	 */
	public GameObject getObjectFromTile(int pX,int pY)
	{
		GameObject result = null;
		for (int i=0;i<mObjectList.size();i++)
		{
			if (mObjectList.get(i) != null && mObjectList.get(i).tileUnderObject(pX, pY))
			{
				result = mObjectList.get(i);
				break;
			}
		}
		return result;
	}
	
	/**
	 * Returns the list itself, not a copy, so callers work on the same list the manager uses.
	 */
	public List<GameObject> getObjectList() { return mObjectList; }
	
	/**
	 * Catches every construction up on the timer's total elapsed seconds (milliseconds divided by
	 * 1000), then refreshes its texture.
	 */
	public void addTime(float pTime)
	{
		float elapsedTimeSec = GameActivity.getInstance().getTimer().getElapsedTime() / 1000.0f;
		
		for (int i=0;i<mObjectList.size();i++)
		{
			if (mObjectList.get(i) instanceof GameObjectConstruction)
			{
				GameObjectConstruction construction = (GameObjectConstruction) mObjectList.get(i);				
				if (!construction.mBuilt){
					// Build time counts down from the stored value and stops at 0: a 300 s build
					// with 120 s elapsed leaves 180.
					construction.mTimeBuild = Math.max(0, construction.getTimeBuildings() - elapsedTimeSec);
					if (construction.mTimeBuild<=0){
						float tmpElapsed = elapsedTimeSec;
						// elapsedTimeSec is shared across the loop, so cutting this build time
						// from it lowers the value that constructions later in the list see.
						// Regeneration below uses tmpElapsed, the value before the cut.
						elapsedTimeSec-=construction.getTimeBuildings();						
						// The 0.1 s floor keeps regeneration positive: a default of 60 with 100 s
						// elapsed gives 0.1, not -40.
						construction.mTimeRegeneration = Math.max(0.1f,construction.mDefaultTimeRegeneration-tmpElapsed);
						construction.updateModificators();
						construction.mRegenerated = false;								
						construction.mBuilt = true;
						
						GameBuildInfo bi = construction.getInfo().getBuild();
						if (bi != null)
						{
							// Coins get the rent bonus and are rounded up: 10 coins with a 0.20
							// bonus gives ceil(12.0)=12, and 7 coins gives ceil(8.4)=9.
							GamePlayer.getInstance().getParameters().addCoins((int)Math.ceil(bi.getCoins()+
								bi.getCoins()*GameModificatorManager.getInstance().getPercent(GameModificatorManager.Modificators.RENT_COINS)));
							GamePlayer.getInstance().getParameters().addRubies(bi.getRubies());
							GamePlayer.getInstance().getParameters().addExperience(bi.getExperience());
							GamePlayer.getInstance().getParameters().addFabulousness(bi.getFabulousness());
							GamePlayer.getInstance().getParameters().addMaxPopulation(bi.getPopulation());
						}
						GameUIMainAPI.getInstance().updateData();
					}
				}else {
					// A built construction counts regeneration down with the same 0.1 s floor, and
					// its build time is held at 0.
					construction.mTimeRegeneration = Math.max(0.1f,construction.mTimeRegeneration - elapsedTimeSec);
					construction.mRegenerated = false;
					construction.mTimeBuild=0;
					// A farm or seasonal farm whose income count is positive is marked died once
					// its collected count is 0 or less. Every other built construction is marked
					// not died.
					if (construction.getInfo().getIncome() != null &&
						construction.getInfo().getIncome().getCount()>0 && 
						construction.mCountCollected<=0 && 
						(construction.getInfo().getKind()==GameObjectConstruction.KIND_FARM || construction.getInfo().getKind()==GameObjectConstruction.KIND_SEASON_FARM))
					  {
					  construction.mDied = true;
					}else {
					  construction.mDied = false;
					}
				}
				construction.updateTexture();
			}
		}
	}	
}
