/*
 * Models one placeable map construction, such as a building, farm, character or decoration,
 * through its life: dragging, placement, building, income regeneration, collection and death.
 * While dragged, each move rechecks that the footprint tiles are free and shows the grid, and
 * SavePosition then blocks those tiles and starts the build. onManagedUpdate drives onTick every
 * frame, which first counts down the build timer and then the regeneration timer. A tap on a
 * regenerated object collects its income as drops. The flags mDragObject, mStartBuild, mBuilt,
 * mRegenerated and mDied together decide the state and which model updateTexture shows.
 * loadConstruction rebuilds a saved object, applies the time elapsed since the save and writes the
 * record back.
 */
package ru.lorvitor.fairytale.gameobjects;

import android.graphics.Point;

import java.util.Random;
import java.util.concurrent.Callable;

import org.andengine.input.touch.TouchEvent;

import ru.lorvitor.contentmanaget.ContentManager;
import ru.lorvitor.contentobject.GameSprite;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.GameScene;
import ru.lorvitor.fairytale.gameinterface.GameInputController;
import ru.lorvitor.fairytale.gameinterface.GameUIMainAPI;
import ru.lorvitor.fairytale.listeners.GameObjectListeners;
import ru.lorvitor.fairytale.modificators.GameModificatorManager;
import ru.lorvitor.fairytale.player.GamePlayer;
import ru.lorvitor.fairytale.sql.DatabaseAPI;
import ru.lorvitor.fairytale.sql.info.GameBuildInfo;
import ru.lorvitor.fairytale.sql.info.GameConstructionInfo;
import ru.lorvitor.fairytale.sql.info.GameIncomeInfo;
import ru.lorvitor.fairytale.sql.info.GameItemInfo;
import ru.lorvitor.fairytale.sql.info.PlayerBuildingsInfo;
import ru.lorvitor.fairytale.story.GameStoryManager;
import ru.lorvitor.fairytale.terrain.Terrain;
import ru.lorvitor.tools.GameCalculator;

public class GameObjectConstruction extends GameObject {

	// if type == building
	public static final int KIND_BUILDING = 0;
	// if type == farm
	public static final int KIND_FARM = 1;
	// if type == character
	public static final int KIND_CHARACTER = 2;
	// if type == decoration
	public static final int KIND_DECORATION = 3;
	// if type ==castle
	public static final int KIND_CASTLE = 4;

	// if type == seasonal farm
	public static final int KIND_SEASON_FARM = 5;

	// if type == seasonal building
	public static final int KIND_SEASON_BUILDING = 6;

	// if type == seasonal decoration
	public static final int KIND_SEASON_DECORATION = 7;

	// if type == seasonal character
	public static final int KIND_SEASON_CHARACTER = 8;

	// if type == seasonal castle
	public static final int KIND_SEASON_CASTLE = 9;

	// if type == old season object
	public static final int KIND_OLD_SEASON = 10;

	/**
	 * Created lazily by getMethods on first use.
	 */
	private GameObjectConstructionMethods mMethods;
	/**
	 * Base seconds between collections, taken from the income info; mTimeRegeneration is reset to
	 * it after each collection.
	 */
	protected float mDefaultTimeRegeneration = 0;
	/**
	 * Seconds of building left; onTick counts it down once mStartBuild is set.
	 */
	protected float mTimeBuild = 0;
	protected boolean mBuilt = false;
	protected boolean mDied = false;
	/**
	 * Set on the first successful placement or on load; until then onTick does nothing.
	 */
	protected boolean mStartBuild = false;
	protected float mTimeRegeneration = 0;
	protected boolean mRegenerated = false;
	/**
	 * Collections left for limited income; reaching zero kills the object or, for characters,
	 * raises its level.
	 */
	protected int mCountCollected = 0;
	/**
	 * Result of the last CheckCanCreate; SavePosition refuses while it is false.
	 */
	private boolean mCanSave = true;
	/**
	 * True while the object follows the pointer; false once its tiles are blocked on the terrain.
	 */
	private boolean mDragObject = true;
	private final GameConstructionInfo mInfo;
	protected String mBuildProcessModelName;
	protected String mDieProcessModelName;
	protected String mRegenerationProcessModelName;
	private int mLevel = 1;

	// --------------------------
	// Constructor
	// --------------------------

	public GameObjectConstruction(GameConstructionInfo pInfo, int pTileX, int pTileY) {
		super("gfx/buildings/", pInfo.getTexture(), pTileX, pTileY, pInfo.getID());
		mInfo = pInfo;
		// Each state model T_building, T_die or T_regeneration is used only if its .jpg exists
		// under gfx/buildings; otherwise the base texture T stands in.
		mBuildProcessModelName = pInfo.getTexture() + "_building";
		if (!ContentManager.isTextureExist("gfx/buildings/" + mBuildProcessModelName + ".jpg"))
			mBuildProcessModelName = pInfo.getTexture();
		mDieProcessModelName = pInfo.getTexture() + "_die";
		if (!ContentManager.isTextureExist("gfx/buildings/" + mDieProcessModelName + ".jpg"))
			mDieProcessModelName = pInfo.getTexture();

		mRegenerationProcessModelName = pInfo.getTexture() + "_regeneration";
		if (!ContentManager.isTextureExist("gfx/buildings/" + mRegenerationProcessModelName + ".jpg"))
			mRegenerationProcessModelName = pInfo.getTexture();

		// Marks this object as the one being placed; SavePosition clears the selection.
		GameObjectManager.getInstance().setSelectedBuild(this);
		// A missing build or income record yields zero times and a zero collect count.
		if (mInfo.getBuild() != null) {
			GameBuildInfo bi = mInfo.getBuild();
			mTimeBuild = bi.getTime();
		} else {
			mTimeBuild = 0;
		}

		if (mInfo.getIncome() != null) {
			GameIncomeInfo ii = mInfo.getIncome();
			mDefaultTimeRegeneration = ii.getTime();
			mCountCollected = ii.getCount();
		} else {
			mDefaultTimeRegeneration = 0;
			mCountCollected = 0;
		}
	}

	/**
	 * A one-shot listener: the next collection with income calls it in place of the random item
	 * drop, then clears it.
	 */
	public void setOnceCollectListener(GameObjectListeners.GameObjectCollectListener pListener) {
		mOnceCollectListener = pListener;
	}

	public GameConstructionInfo getInfo() {
		return mInfo;
	}

	public int getCountCollected() {
		return mCountCollected;
	}

	public boolean isBuilt() {
		return mBuilt;
	}

	public boolean isRegenerated() {
		return mRegenerated;
	}

	public boolean isCanSave() {
		return mCanSave;
	}

	public boolean isDragObject() {
		return mDragObject;
	}

	public int getCurrentLevel() {
		return mLevel;
	}

	// ----------------------
	// Public functions
	// ----------------------

	public float getBuildFullTime() {
		// Reads the unmodified time from the info, unlike mTimeBuild, which counts down and is cut
		// by modifiers.
		return mInfo.getBuild() != null ? mInfo.getBuild().getTime() : 0;
	}

	public float getRegenerationFullTime() {
		return mInfo.getIncome() != null ? mInfo.getIncome().getTime() : 0;
	}

	public float getDefaultTimeRegeneration() {
		return mDefaultTimeRegeneration;
	}

	public void setDefaultTimeRegeneration(float pTime) {
		mDefaultTimeRegeneration = pTime;
	}

	public boolean isDead() {
		return mDied;
	}

	public GameObjectConstructionMethods getMethods() {
		if (mMethods == null)
			mMethods = new GameObjectConstructionMethods(this);
		return mMethods;
	}

	/**
	 * Only a placed object has blocked tiles to release. The footprint runs from the anchor tile
	 * toward lower coordinates, and negative tiles are skipped exactly as SavePosition skips them.
	 */
	public void detachFromTerrain() {
		if (!mDragObject) {
			int sizeX = mInfo.getWidth();
			int sizeY = mInfo.getHeight();
			for (int i = 0; i < sizeX; i++) {
				for (int j = 0; j < sizeY; j++) {
					if (mTileX - i > -1 && mTileY - j > -1) {
						Terrain.getInstance().remTileValue(mTileX - i, mTileY - j, Terrain.TILE_BLOCKED);
					}
				}
			}
		}
	}

	public boolean checkCanSave() {
		return CheckCanCreate(mTileX, mTileY);
	}

	/**
	 * Moves the anchor to the given tile even when placement fails, then repaints the tile
	 * highlight, the alpha and the position for it.
	 */
	protected boolean CheckCanCreate(int pTileX, int pTileY) {
		mCanSave = true;
		mTileX = pTileX;
		mTileY = pTileY;

		int sizeX = mInfo.getWidth();
		int sizeY = mInfo.getHeight();

		// Slot i * sizeY + j holds tile (x - i, y - j), the same layout getTiles uses.
		Point[] tiles = new Point[sizeX * sizeY];

		for (int i = 0; i < sizeX; i++) {
			for (int j = 0; j < sizeY; j++) {
				tiles[i * sizeY + j] = new Point(mTileX - i, mTileY - j);
				// Tiles at 48 or beyond, negative tiles, and tiles not TILE_FREE all block
				// placement; for example, a 2x2 object anchored at (0, 5) fails because i = 1
				// reaches x = -1.
				if ((pTileX - i < 48) && (pTileY - j < 48)) {
					if (mTileX - i > -1 && mTileY - j > -1) {
						if (Terrain.getInstance().getTile(pTileX - i, pTileY - j).byteValue() != Terrain.TILE_FREE) {
							mCanSave = false;
						}
					} else
						mCanSave = false;
				} else
					mCanSave = false;
			}
		}

		Terrain.getInstance().doShowTiles(tiles, mInfo.getKind());

		// Children are drawn at 0.75 alpha when placeable and become invisible when not.
		for (int i = 0; i < mModel.getChildCount(); i++)
			((GameSprite) mModel.getChild(i)).setAlpha(mCanSave ? 0.75f : 0.0f);

		Point p = Terrain.getInstance().getCoordinateInPixels(mTileX, mTileY);
		// Centres the model horizontally on the tile's pixel point and sets its bottom 19 pixels
		// below that point.
		setPosition(p.x - mModel.getWidth() / 2.0f, p.y - mModel.getHeight() + 19.0f);
		// The z-index, touch order and building layer are re-sorted so that overlap and tap
		// priority follow the new tile.
		setZIndex(getZ());
		GameScene.getInstance().sortTouchArea();
		GameScene.getInstance().getChild(GameScene.SceneLayers.BUILDINGS.ordinal()).sortChildren(true);
		return mCanSave;
	}

	/**
	 * Does nothing and returns false unless the last check passed and the object is still being
	 * dragged. pForce, used on load, skips onStartBuild and the modifiers because the loaded
	 * timers are already final.
	 */
	public boolean SavePosition(boolean pForce) {
		if (mCanSave && mDragObject) {
			// mStartBuild stays true after SetDragged, so placing the object again does not
			// restart the build model.
			if (!mStartBuild && !pForce)
				onStartBuild();

			mStartBuild = true;

			// Cleared before the tiles are blocked; detachFromTerrain and onDispose rely on it to
			// know the tiles are held.
			mDragObject = false;

			int sizeX = mInfo.getWidth();
			int sizeY = mInfo.getHeight();
			for (int i = 0; i < sizeX; i++) {
				for (int j = 0; j < sizeY; j++) {
					if (mTileX - i > -1 && mTileY - j > -1)
						Terrain.getInstance().setTileValue(mTileX - i, mTileY - j, Terrain.TILE_BLOCKED);
				}
			}

			Point p = Terrain.getInstance().getCoordinateInPixels(mTileX, mTileY);

			setPosition(p.x - mModel.getWidth() / 2.0f, p.y - mModel.getHeight() + 19.0f);

			Terrain.getInstance().doHideTilesGrid();

			for (int i = 0; i < mModel.getChildCount(); i++)
				((GameSprite) mModel.getChild(i)).setAlpha(1.0f);

			GameObjectManager.getInstance().setSelectedBuild(null);

			setZIndex(getZ());
			GameScene.getInstance().sortTouchArea();
			GameScene.getInstance().getChild(GameScene.SceneLayers.BUILDINGS.ordinal()).sortChildren(true);

			// Ends the CREATE_GAME_OBJECT input mode that onCreate set.
			GameInputController.setUserAction(GameInputController.UserAction.NONE);

			if (!pForce)
				updateModificators();
			return true;
		}
		return false;
	}

	/**
	 * Cuts the remaining time, build time before completion and regeneration time after it, by the
	 * FORCE_BUILDING share. With perc 0.2, 100 s becomes 80 s, and because each call works on what
	 * is left, a second call gives 64 s.
	 */
	public void updateModificators() {
		float perc = GameModificatorManager.getInstance().getPercent(GameModificatorManager.Modificators.FORCE_BUILDING);
		if (!mBuilt) {
			setTimeBuilding(getTimeBuildings() - (getTimeBuildings() * perc));
		} else {
			setTimeRegeneration(getTimeRegeneration() - (getTimeRegeneration() * perc));
		}
	}

	// --------------------------
	// Internal actions
	// --------------------------

	@Override
	protected boolean doCheckTouch(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// The object accepts touch only while it is being dragged.
		return mDragObject;
	}

	@Override
	protected void onDispose() {
		if (!mDragObject) {
			detachFromTerrain();
			Terrain.getInstance().doHideTilesGrid();
		}

		super.onDispose();
	}

	@Override
	protected void onCreate(String pModelName) {
		// Enters drag mode and switches input to object creation before the base setup runs.
		mDragObject = true;
		mStartBuild = false;
		GameInputController.setUserAction(GameInputController.UserAction.CREATE_GAME_OBJECT);
		super.onCreate(pModelName);
	}

	protected void onBuildDone() {
		// Centre of the model in pixels, used as the origin of the drops.
		final Point tile = new Point((int) (getX() + mModel.getWidth() / 2), (int) (getY() + mModel.getHeight() / 2));
		GameBuildInfo bi = mInfo.getBuild();
		if (bi != null) {
			// With the object manager enabled, rewards fall as drop objects; otherwise they go
			// straight to the player's parameters, with no item roll, and the UI is refreshed.
			if (GameObjectManager.getInstance().getEnabled()) {
				if (bi.getCoins() > 0) {
					try {
						// Coins are raised by the RENT_COINS share and rounded up: 10 coins at
						// 0.25 gives ceil(12.5) = 13.
						new GameObjectDrop("", tile, GameObjectDrop.DropType.COINS, (int) Math.ceil(
								bi.getCoins() + bi.getCoins() * GameModificatorManager.getInstance().getPercent(GameModificatorManager.Modificators.RENT_COINS)));
					} catch (Exception e) {
						GameLogger.e("", e);
					}
				}
				if (bi.getExperience() > 0) {
					try {
						new GameObjectDrop("", tile, GameObjectDrop.DropType.EXPERIENCE, bi.getExperience());
					} catch (Exception e) {
						GameLogger.e("", e);
					}
				}
				if (bi.getFabulousness() > 0) {
					try {
						new GameObjectDrop("", tile, GameObjectDrop.DropType.FABULOUSNESS, bi.getFabulousness());
					} catch (Exception e) {
						GameLogger.e("", e);
					}
				}
				if (bi.getPopulation() > 0) {
					try {
						new GameObjectDrop("", tile, GameObjectDrop.DropType.MAXPOPULATION, bi.getPopulation());
					} catch (Exception e) {
						GameLogger.e("", e);
					}
				}
				if (bi.getRubies() > 0) {
					try {
						new GameObjectDrop("", tile, GameObjectDrop.DropType.RUBIES, bi.getRubies());
					} catch (Exception e) {
						GameLogger.e("", e);
					}
				}

				// Picks one configured item id at random, and the item drops only if its chance
				// roll succeeds.
				if (bi.getItemsID().length > 0) {
					Random r = new Random();
					int v = r.nextInt(bi.getItemsID().length);
					if (v < bi.getItemsID().length && v > -1) {
						GameItemInfo gii = DatabaseAPI.getGameItem(bi.getItemsID()[v]);
						if (gii != null && GameCalculator.getChanceDropItem(gii)) {
							new GameObjectDrop(tile, 1, gii);
						}
					}
				}
			} else {
				GamePlayer.getInstance().getParameters()
						.addCoins((int) Math.ceil(bi.getCoins() + bi.getCoins() * GameModificatorManager.getInstance().getPercent(GameModificatorManager.Modificators.RENT_COINS)));
				GamePlayer.getInstance().getParameters().addExperience(bi.getExperience());
				GamePlayer.getInstance().getParameters().addFabulousness(bi.getFabulousness());
				GamePlayer.getInstance().getParameters().addMaxPopulation(bi.getPopulation());
				GamePlayer.getInstance().getParameters().addRubies(bi.getRubies());
				GameUIMainAPI.getInstance().updateData();
			}
		}
		// The texture is refreshed only when the manager is enabled; build listeners fire in
		// either case.
		mBuilt = true;
		if (GameObjectManager.getInstance().getEnabled())
			updateTexture();

		if (GameObject.getOnBuildListener() != null)
			GameObject.getOnBuildListener().onBuildDone(this);
	}

	protected void onStartBuild() {
		try {
			int id = mInfo.getID();
			// Buildings, seasonal buildings and the listed ids share the building_building model
			// with a second argument of -width - 10, for example -13 for width 3; the others use
			// their own build model. If the model change throws, the object is disposed.
			if (mInfo.getKind() == KIND_BUILDING || mInfo.getKind() == KIND_SEASON_BUILDING
					|| id == 19 || id == 63 || id == 14
					|| id == 42 || id == 47 || id == 53
					|| id == 56) {
				changeModel("gfx/buildings/" + "building_building", -mInfo.getWidth() + -10);
			} else {
				changeModel("gfx/buildings/" + mBuildProcessModelName, id);
			}
		} catch (Exception e) {
			GameLogger.e("", e);
			dispose();
		}

		if (GameObject.getOnBuildListener() != null)
			GameObject.getOnBuildListener().onStartBuild(this);
	}

	/**
	 * Chooses the model from the state flags. A started, unbuilt object uses the build model,
	 * chosen as in onStartBuild. A living built object shows its regeneration model while timed
	 * income is pending and its base model otherwise. Any other state, a dead object among them,
	 * gets the die model.
	 */
	public void updateTexture() {
		try {
			if (mStartBuild && !mBuilt) {
				int id = mInfo.getID();
				if (mInfo.getKind() == KIND_BUILDING || mInfo.getKind() == KIND_SEASON_BUILDING
						|| id == 19 || id == 63 || id == 14
						|| id == 42 || id == 47 || id == 53
						|| id == 56) {
					changeModel("gfx/buildings/" + "building_building", -mInfo.getWidth() + -10);
				} else {
					changeModel("gfx/buildings/" + mBuildProcessModelName, id);
				}
			} else if (mBuilt && !mDied) {
				if (!mRegenerated && mInfo.getIncome() != null && mInfo.getIncome().getTime() > 0) {
					changeModel("gfx/buildings/" + mRegenerationProcessModelName, mInfo.getID());
				} else {
					changeModel("gfx/buildings/" + mModelName, mInfo.getID());
				}
			} else {
				changeModel("gfx/buildings/" + mDieProcessModelName, mInfo.getID());
			}
		} catch (Exception e) {
			GameLogger.e("", e);
		}
	}

	/**
	 * Has no effect until the object has regenerated.
	 */
	public void Collect() {
		if (mRegenerated) {
			onCollect();
		}
	}

	protected void onCollect() {
		// Only timed income can be collected. A count above zero limits the number of collections,
		// and a count of zero means unlimited collections.
		if (mInfo.getIncome() != null && mInfo.getIncome().getTime() > 0) {
			if (mInfo.getIncome().getCount() > 0) {
				// A count already at zero kills the object and returns with no drops.
				if (mCountCollected <= 0) {
					try {
						mDied = true;
						updateTexture();
						setZIndex(getZ());
						GameScene.getInstance().sortTouchArea();
						GameScene.getInstance().getChild(GameScene.SceneLayers.BUILDINGS.ordinal()).sortChildren(true);
					} catch (Exception e) {
						GameLogger.e("", e);
					}
					return;
				} else
					mCountCollected--;
				// With a count of 3, the first two collections leave 2 and then 1. The third
				// reaches 0: a character raises its level and refills the count to 3, while any
				// other kind dies but still receives this collection's drops.
				if (mCountCollected <= 0) {
					if (mInfo.getKind() == KIND_CHARACTER || mInfo.getKind() == KIND_SEASON_CHARACTER) {
						doUpgrade(true);
						mCountCollected = mInfo.getIncome().getCount();
					} else {
						try {
							mDied = true;
							setZIndex(getZ());
							GameScene.getInstance().sortTouchArea();
							GameScene.getInstance().getChild(GameScene.SceneLayers.BUILDINGS.ordinal()).sortChildren(true);
							updateTexture();
						} catch (Exception e) {
							GameLogger.e("", e);
						}
					}
				}
			} else {
				mDied = false;
			}
			// Restarts the regeneration timer from the default, then applies the speed modifier to
			// it.
			mTimeRegeneration = mDefaultTimeRegeneration;
			updateModificators();
			// Cleared before the texture update at the end so that the regeneration model is
			// chosen.
			mRegenerated = false;
			removeNotiferModel();

			final Point tile = new Point((int) (getX() + mModel.getWidth() / 2), (int) (getY() + mModel.getHeight() / 2));
			GameIncomeInfo ii = mInfo.getIncome();
			if (ii != null) {
				if (ii.getCoins() > 0) {
					try {
						new GameObjectDrop("", tile, GameObjectDrop.DropType.COINS, ii.getCoins());
					} catch (Exception e) {
						GameLogger.e("", e);
					}
				}
				if (ii.getExperience() > 0) {
					try {
						new GameObjectDrop("", tile, GameObjectDrop.DropType.EXPERIENCE, ii.getExperience());
					} catch (Exception e) {
						GameLogger.e("", e);
					}
				}
				if (ii.getRubies() > 0) {
					try {
						new GameObjectDrop("", tile, GameObjectDrop.DropType.RUBIES, ii.getRubies());
					} catch (Exception e) {
						GameLogger.e("", e);
					}
				}
				// Without a one-shot listener, the configured income item gets its chance roll
				// first; if it does not drop, a random item from the whole item table gets one
				// roll.
				if (mOnceCollectListener == null) {
					boolean done = false;
					if (ii.getItem() != -1 && GameCalculator.getChanceDropItem(ii.getItemData())) {
						new GameObjectDrop(tile, 1, ii.getItemData());
						done = true;
					}
					if (!done) {
						GameItemInfo[] arr = DatabaseAPI.getGameItems();
						Random r = new Random();
						int v = r.nextInt(arr.length);
						if (GameCalculator.getChanceDropItem(arr[v]))
							new GameObjectDrop(tile, 1, arr[v]);
					}
				} else {
					mOnceCollectListener.onCollect(this);
					mOnceCollectListener = null;
				}
			}

			updateTexture();

			if (GameObject.getOnCollectListener() != null)
				GameObject.getOnCollectListener().onCollect(this);
		}
	}

	protected void onRegenerated() {
		if (mInfo.getIncome() != null && mInfo.getIncome().getTime() > 0) {
			// A character with one collection left gets the flower icon, since its next collection
			// raises its level; everything else gets the profit icon.
			if ((mInfo.getKind() == KIND_CHARACTER || mInfo.getKind() == KIND_SEASON_CHARACTER) && mCountCollected == 1)
				setNotiferModel("gfx/hud/label_progress_bg", "hud/label_icon_flower.png");
			else
				setNotiferModel("gfx/hud/label_progress_bg", "hud/label_icon_profit.png");

			setZIndex(getZ());
			GameScene.getInstance().sortTouchArea();
			GameScene.getInstance().getChild(GameScene.SceneLayers.BUILDINGS.ordinal()).sortChildren(true);

			updateTexture();

			if (GameObject.getOnRegeneration() != null)
				GameObject.getOnRegeneration().onRegeneration(this);
		}
	}

	@Override
	public boolean onTap(int pTouchX, int pTouchY) {
		// onNotiferTap returns true whenever the object is visible, so the base tap runs only for
		// hidden objects.
		return onNotiferTap(pTouchX, pTouchY) || super.onTap(pTouchX, pTouchY);
	}

	@Override
	protected boolean onNotiferTap(int pTouchX, int pTouchY) {
		if (!isVisible())
			return false;

		// Before the build starts a tap is consumed silently. Afterwards it either collects ready
		// income or goes to the tap listener.
		if (mStartBuild) {
			if (mBuilt && mRegenerated && mInfo.getIncome() != null && mInfo.getIncome().getTime() > 0) {
				onCollect();
			} else {
				if (GameObject.getOnTap() != null) {
					GameObject.getOnTap().onObjectTap(this, pTouchX, pTouchY);
				}
			}
		}
		return true;
	}

	@Override
	protected void onTick(float pSecondsElapsed) {
		// Unbuilt objects count down the build and finish it at zero. Built objects with a used-up
		// collect count stay unregenerated. Otherwise the regeneration timer runs to zero and, if
		// the manager is enabled, the object turns regenerated.
		if (mStartBuild) {
			if (!mBuilt) {
				mTimeBuild -= pSecondsElapsed;
				if (mTimeBuild <= 0) {
					mTimeRegeneration = mDefaultTimeRegeneration;
					if (mInfo.getIncome() != null) {
						mCountCollected = mInfo.getIncome().getCount();
					} else {
						mCountCollected = 0;
					}
					// mBuilt is still false here, so this call adjusts mTimeBuild rather than the
					// regeneration timer.
					updateModificators();
					mRegenerated = false;
					mBuilt = true;
					mDied = false;
					onBuildDone();
				}
			} else {
				if (mInfo.getIncome() != null && mInfo.getIncome().getCount() > 0 && mCountCollected <= 0) {
					mRegenerated = false;
					if (GameObjectManager.getInstance().getEnabled())
						removeNotiferModel();
				} else {
					if (!mRegenerated) {
						if (mTimeRegeneration > 0) {
							mTimeRegeneration -= pSecondsElapsed;
						} else {
							// When the manager is disabled, the timer stays at or below zero and
							// regeneration waits for it to be enabled.
							if (GameObjectManager.getInstance().getEnabled()) {
								mRegenerated = true;
								onRegenerated();
							}
						}
					}
				}
			}
		}
	}

	public void SetDragged() {
		// Must run while mDragObject is still false, or the blocked tiles would not be released.
		detachFromTerrain();
		mDragObject = true;
	}

	@Override
	public void doMove(float pX, float pY) {
		if (mDragObject) {
			// Converts the pointer's pixel position to a tile, which becomes the new anchor.
			Point p = Terrain.getInstance().getCoordinateInTiles((int) (pX), (int) (pY));
			CheckCanCreate(p.x, p.y);
		}
	}

	/**
	 * Raises the level by one only for automatic upgrades of character kinds that have upgrade
	 * data; any other call does nothing.
	 */
	public void doUpgrade(boolean pAuto) {
		if (mInfo.getUpgradeData() != null) {
			if (pAuto) {
				if (mInfo.getKind() == KIND_CHARACTER || mInfo.getKind() == KIND_SEASON_CHARACTER)
					mLevel++;
			}
		}
	}

	// --------------------------
	// Base Actions
	// --------------------------

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		// Game timers advance before the base update for each frame.
		onTick(pSecondsElapsed);
		super.onManagedUpdate(pSecondsElapsed);
	}

	@Override
	public boolean tileUnderObject(int pX, int pY) {
		// The footprint on each axis is the half-open range (anchor - size, anchor]; width 2 at x
		// = 10 covers tiles 9 and 10.
		return (pX > mTileX - mInfo.getWidth()) && (pX <= mTileX) && (pY > mTileY - mInfo.getHeight()) && (pY <= mTileY);
	}

	@Override
	public Point[] getTiles() {
		int sizeX = mInfo.getWidth();
		int sizeY = mInfo.getHeight();

		// Uses the same index layout as CheckCanCreate, but does not filter tiles that are off the
		// map.
		Point[] tiles = new Point[sizeX * sizeY];

		for (int i = 0; i < sizeX; i++)
			for (int j = 0; j < sizeY; j++)
				tiles[mInfo.getHeight() * i + j] = new Point(mTileX - i, mTileY - j);
		return tiles;
	}

	public float getTimeRegeneration() {
		return mTimeRegeneration;
	}

	public void setTimeRegeneration(float pTime) {
		this.mTimeRegeneration = pTime;
	}

	public float getTimeBuildings() {
		return mTimeBuild;
	}

	public void setTimeBuilding(float pTime) {
		this.mTimeBuild = pTime;
	}

	public boolean getBuilt() {
		return mBuilt;
	}

	/**
	 * Rebuilds a saved object and restores its timers, minus the timer's elapsed milliseconds
	 * converted to seconds. pUseElapsed false counts no elapsed time. mStartBuild is set directly,
	 * so no build start is triggered.
	 */
	public static GameObjectConstruction loadConstruction(final PlayerBuildingsInfo pLoadInfo, boolean pUseElapsed) {
		GameConstructionInfo gci = DatabaseAPI.getGameObjectConstruction(pLoadInfo.getBuilding());
		final GameObjectConstruction res = new GameObjectConstruction(gci, pLoadInfo.getX(), pLoadInfo.getY());
		if (pLoadInfo.getRotate())
			res.flip();
		res.mStartBuild = true;
		res.mBuilt = pLoadInfo.getBuilded();
		float elapsedTime = GameActivity.getInstance().getTimer().getElapsedTime() / 1000.0f;
		if (!pUseElapsed)
			elapsedTime = 0.0f;
		if (res.mBuilt == false) {
			// If the build finished while away, the time left over after it is taken from the
			// regeneration timer. With a build of 60 s, 100 s elapsed and a 30 s default, the
			// leftover is 40 s and the timer becomes max(0.1, -10) = 0.1.
			res.mTimeBuild = Math.max(0, pLoadInfo.getBuildTime() - elapsedTime);
			if (res.mTimeBuild <= 0) {
				elapsedTime -= pLoadInfo.getBuildTime();
				res.mTimeRegeneration = Math.max(0.1f, res.mDefaultTimeRegeneration - elapsedTime);
				res.updateModificators();
				res.mRegenerated = false;
				res.mBuilt = true;
				GameBuildInfo bi = res.mInfo.getBuild();
				// Build rewards are added directly, without drops, and the story build event runs
				// from the database save callback.
				if (bi != null) {
					GamePlayer.getInstance().getParameters().addCoins(
							(int) Math.ceil(bi.getCoins() + bi.getCoins() * GameModificatorManager.getInstance().getPercent(GameModificatorManager.Modificators.RENT_COINS)));
					GamePlayer.getInstance().getParameters().addRubies(bi.getRubies());
					GamePlayer.getInstance().getParameters().addExperience(bi.getExperience());
					GamePlayer.getInstance().getParameters().addFabulousness(bi.getFabulousness());
					GamePlayer.getInstance().getParameters().addMaxPopulation(bi.getPopulation());
				}

				// Time fields are stored cast to int, so a 0.1 s timer is saved as 0.
				PlayerBuildingsInfo aInfo = new PlayerBuildingsInfo(1, res.getInfo().getID(), res.getTileX(), res.getTileY(), res.getFlipped(), res.getBuilt(),
						(int) res.getTimeRegeneration(), (int) res.getTimeBuildings(), res.getCountCollected(), res.getCurrentLevel());
				DatabaseAPI.setPlayerBuildingsItem(aInfo, new Callable<Void>() {

					@Override
					public Void call() throws Exception {
						GameStoryManager.getInstance().doEventBuild(res);
						return null;
					}
				});
			}
		} else {
			res.mCountCollected = pLoadInfo.getCountCollected();
			res.mLevel = pLoadInfo.getLevel();
			// The saved remaining regeneration time is reduced by the elapsed time, with a floor
			// of 0.1 s.
			res.mTimeRegeneration = Math.max(0.1f, pLoadInfo.getLastCollect() - elapsedTime);
			res.mBuilt = true;
			res.mRegenerated = false;
			res.mTimeBuild = 0;
			// A farm with limited income and no collections left is restored dead with its timer
			// at zero.
			if (res.mInfo.getIncome() != null && res.mInfo.getIncome().getCount() > 0 && res.mCountCollected <= 0
					&& (res.mInfo.getKind() == KIND_FARM || res.mInfo.getKind() == KIND_SEASON_FARM)) {
				res.mTimeRegeneration = 0;
				res.mDied = true;
			} else {
				res.mDied = false;
			}
			DatabaseAPI.setPlayerBuildingsItem(
					new PlayerBuildingsInfo(1, res.getInfo().getID(), res.getTileX(), res.getTileY(), res.getFlipped(), res.getBuilt(),
							(int) res.getTimeRegeneration(), (int) res.getTimeBuildings(), res.getCountCollected(), res.getCurrentLevel()),
					null);
		}

		// Forced placement blocks the tiles without modifiers. If the tiles are not free or are
		// off the map, the object is disposed and null is returned.
		if (!res.SavePosition(true)) {
			res.dispose();
			return null;
		}
		res.updateTexture();
		GameObjectManager.getInstance().addGameObject(res);
		return res;
	}

	public boolean getStartBuild() {
		return mStartBuild;
	}

	public boolean isJoined() {
		return !mDragObject;
	}

	@Override
	protected float getClickCoefSize() {
		return 1;
	}

	/**
	 * Depth key from the footprint's far corner: anchor (10, 8) with a 2x2 size gives (10) * (8) =
	 * 80, so objects at higher tiles sort higher.
	 */
	private int getZ() {
		return (mTileX - mInfo.getWidth() + 2) * (mTileY - mInfo.getHeight() + 2);
	}

	/**
	 * Set through setOnceCollectListener and cleared by onCollect after a single use.
	 */
	private GameObjectListeners.GameObjectCollectListener mOnceCollectListener;
}
