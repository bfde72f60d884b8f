/*
 * Holds the permission checks and player actions for one placed construction object: selling it,
 * moving it to the warehouse, removing it once dead, speeding up its building, relocating,
 * collecting and flipping it. The checks read the object's info (kind, build data, income data)
 * and its flags and timers. Each action first calls its check and then changes the HUD, the
 * player's parameters, the database rows and the object itself. Selling and speeding up wait for a
 * confirmation window, and relocating waits for yes/no buttons, so their state changes happen
 * inside the callbacks passed to those windows.
 */
package ru.lorvitor.fairytale.gameobjects;

import android.graphics.Point;

import java.util.concurrent.Callable;

import org.andengine.util.color.Color;

import ru.lorvitor.contentmanaget.SoundManager;
import ru.lorvitor.fairytale.GameG;
import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.gameinterface.GameHUD;
import ru.lorvitor.fairytale.gameinterface.GameInputController;
import ru.lorvitor.fairytale.gameinterface.GameUIApproveButtons;
import ru.lorvitor.fairytale.gameinterface.GameUIBankWindow;
import ru.lorvitor.fairytale.gameinterface.GameUIConfirmResourceAPI;
import ru.lorvitor.fairytale.gameinterface.GameUIMainAPI;
import ru.lorvitor.fairytale.player.GamePlayer;
import ru.lorvitor.fairytale.sql.DatabaseAPI;
import ru.lorvitor.fairytale.sql.info.GameWarehouseInfo;
import ru.lorvitor.fairytale.sql.info.PlayerBuildingsInfo;
import ru.lorvitor.fairytale.story.GameStoryManager;
import ru.lorvitor.fairytale.terrain.Terrain;
import ru.lorvitor.tools.services.GameLocalization;

/**
 * Keeps one final reference to its construction object, and every check and action below works on
 * that object. The constructor is protected.
 */
public class GameObjectConstructionMethods {
	/**
	 * Cам Объект.
	 */
	private final GameObjectConstruction mObject;
	
	public final GameObjectConstruction getObject() { return mObject; }
	
	/**
	 * Создать класс для работы с методами GameObjectConstraction
	 * @param pObject - Объект
	 */
	protected GameObjectConstructionMethods(GameObjectConstruction pObject) {
		mObject = pObject;
	}

	/* ***************************************************************************
	 * 	Информация о возможных действиях
	 * ***************************************************************************/		
	/**
	 * Можно ли переносить объект.
	 * @return
	 */
	public boolean canMove() {
		// Always true, so the guard in moveAnotherPlace never blocks a move.
		return true;
	}
	
	/**
	 * Можно ли продавать здание.
	 * True - ДА, False - Нет. 
	 * Правила:
	 * 1. Объекты видов 4 и 9 продавать нельзя.
	 * 2. Не собранные здания - продавать нельзя.
	 * @return
	 */
	public boolean canSell() {
		// Castle and season-castle kinds skip every other check and return false.
		if (mObject.getInfo().getKind() != GameObjectConstruction.KIND_CASTLE && mObject.getInfo().getKind() != GameObjectConstruction.KIND_SEASON_CASTLE)
		{
			if (isBuilded()) {
				/*
				 * Правила: Продавать можно, только если после продажи >= 0 места для жителей.
				 * Количество продаваемых жителей = Число людей на здании.
				 */
				
				// Сколько организует места для постоя
				int maxPopulation = 0;
				// Without build data the object counts as giving no housing, so maxPopulation
				// stays 0.
				if (mObject.getInfo().getBuild() != null)
					maxPopulation = mObject.getInfo().getBuild().getPopulation();

				// Сколько человек проживают на этом здании
				int usePopulation = mObject.getInfo().getPopulation();
				
				// Текущие данные по игроку
				int player_maxPopulation = GamePlayer.getInstance().getParameters().getMaxPopulation();
				int player_usePopulation = GamePlayer.getInstance().getParameters().getPopulation();
				
				GameLogger.d("CAN SELL: ");
				
				// The player must still have enough housing after losing this building's capacity
				// and its residents. Example: the player has 50 places with 40 used, and the
				// building gives 20 places and houses 5, so 30 >= 35 is false; if it housed 15, 30
				// >= 25 would be true.
				return (player_maxPopulation - maxPopulation >= player_usePopulation - usePopulation);
			}		
		}
		return false;
	}
	
	/**
	 * Можно ли переместить здание на склад.
	 * @return
	 */
	public boolean canMoveToWarehouse() {
		// Farms can never be stored; every other kind follows exactly the selling rules, including
		// the castle and population checks.
		if (mObject.getInfo().getKind() == GameObjectConstruction.KIND_FARM || mObject.getInfo().getKind() == GameObjectConstruction.KIND_SEASON_FARM)
			return false;
		return canSell();
	}
	
	/**
	 * Можно ли сохранить объект.
	 * @return
	 */
	public boolean canSave() {
		// Saving needs a started build, and it is refused while the object is being dragged, for
		// example during moveAnotherPlace.
		return mObject.mStartBuild && !mObject.isDragObject();
	}
	
	/**
	 * Можно ли ускорить здание
	 * True - Да, False - Нет.
	 * // Не построено и Дельта времени больше 0.
	 * @return
	 */
	public boolean canAccelerate() {		
		// Only unfinished objects with positive build time left qualify.
		if (!isBuilded() && mObject.getTimeBuildings() > 0)
			return true;
		return false;
	}
	
	/**
	 * Можно ли собрать объект.
	 * @return
	 */
	public boolean canCollect() {
		// Needs the regenerated flag plus either a positive income timer or a character kind.
		return (hasDrop() || hasLevel()) && mObject.mRegenerated;
	}
	
	/**
	 * Можно ли положить объект.
	 * @return
	 */
	public boolean canPutOnPlace() {
		// Tests placement at the tile the object currently occupies.
		return mObject.CheckCanCreate(mObject.mTileX, mObject.mTileY);
	}
	
	/**
	 * Имеет ли объект то, что можно собрать.
	 * @return
	 */
	public boolean hasDrop() {
		return hasRegenerationProcess();
	}
	
	/**
	 * Имеет ли процесс создания.
	 * @return
	 */
	public boolean hasBuildProcess() {
		// Objects without build data report no build process.
		if (mObject.getInfo().getBuild() != null)
			return mObject.getInfo().getBuild().getTime() > 0;
		return false;
	}
	
	/**
	 * Имеет ли здание процесс регенерации.
	 * @return
	 */
	public boolean hasRegenerationProcess() {
		// Objects without income data report no regeneration.
		if (mObject.getInfo().getIncome()!= null)
			return mObject.getInfo().getIncome().getTime() > 0;
		return false;
	}
	
	/**
	 * может ли умереть объект.
	 * @return
	 */
	public boolean mayDie() {
		// Death also needs a positive income count; objects without regeneration can never die.
		if (hasRegenerationProcess())
			return mObject.getInfo().getIncome().getCount()>0;
		return false;
	}

	/**
	 * Имеет ли объект свои уровни.
	 * @return
	 */
	public boolean hasLevel() {
		return (mObject.getInfo().getKind() == GameObjectConstruction.KIND_CHARACTER || mObject.getInfo().getKind() == GameObjectConstruction.KIND_SEASON_CHARACTER) ;
	}
	
	/**
	 * Построено ли здание
	 * @return
	 */
	public boolean isBuilded() {
		// All three must hold; an object whose built flag is set but still has build time above
		// zero counts as unbuilt.
		return (mObject.mStartBuild && mObject.mBuilt && mObject.getTimeBuildings() <= 0);
	}
	
	/**
	 * Умершее ли здание?
	 * @return
	 */
	public boolean isDead() {
		// Dead means it can die, the died flag is set and nothing has been collected.
		return (mayDie() && mObject.mDied && mObject.mCountCollected == 0);
	}
	
	
	
	/* ***************************************************************************
	 * 	Действие над объектом.
	 * ***************************************************************************/	
	
	/**
	 * Продать объект.
	 */
	public void sell() {
		// Если объект продавать нельзя.
		if (!canSell()) return;
		
		// Цена на продажу.
		final int priceSell = (int)((mObject.getInfo().getCoins() + mObject.getInfo().getRubies()*1200)*0.3f);
		
		String aWindowHeader = GameLocalization.getAlias("header_actionwindow");
		String aSaleString = GameLocalization.getAlias("sure_sale");
		// The object's info name is used as the localization key for its display name.
		String aName = GameLocalization.getAlias(mObject.getInfo().getName());
		
		// priceSell is 30% of the coin cost plus rubies valued at 1200 coins each, truncated: 100
		// coins and 1 ruby give (100 + 1200) * 0.3 = 390. The sale itself runs only in the
		// callback when the player confirms.
		GameUIConfirmResourceAPI.confirm(aWindowHeader, (aSaleString+aName+" ?"), priceSell, GameUIConfirmResourceAPI.RESOURCE_COINS, new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				// The fly texts start at the object's pixel position, and each extra line is
				// shifted 25 pixels further down.
				Point aPixelsPoint = Terrain.getInstance().getCoordinateInPixels(mObject.getTileX(), mObject.getTileY());
				
				StringBuilder upText = new StringBuilder().append(GameLocalization.getAlias("drop_coins")).append(" +").append(priceSell);
				GameHUD.showFlyText(aPixelsPoint, upText.toString(), GameG.GFlyText.FLY_COLOR_COIN);
				
				// Показать всплывающую статистику по продаже
				if (mObject.getInfo().getPopulation() > 0)
				{
					aPixelsPoint  = new Point(aPixelsPoint.x, aPixelsPoint.y + 25);
					GameHUD.showFlyText(aPixelsPoint, new StringBuilder().append(GameLocalization.getAlias("drop_population")).append(" -").append(mObject.getInfo().getPopulation()).toString(), GameG.GFlyText.FLY_COLOR_POPULATION);
				}				
				
				if (mObject.getInfo().getBuild() != null && (mObject.getInfo().getBuild().getPopulation() != 0))
				{
					aPixelsPoint  = new Point(aPixelsPoint.x, aPixelsPoint.y + 25);
					GameHUD.showFlyText(aPixelsPoint, new StringBuilder().append(GameLocalization.getAlias("drop_maxpopulation")).append(" -").append(mObject.getInfo().getBuild().getPopulation()).toString(), GameG.GFlyText.FLY_COLOR_POPULATION);
				}
				
				if (mObject.getInfo().getBuild() != null && (mObject.getInfo().getBuild().getFabulousness() > 0))
				{
					// This line is drawn 25 pixels below the last one without moving aPixelsPoint
					// further.
					GameHUD.showFlyText(new Point(aPixelsPoint.x, aPixelsPoint.y + 25), new StringBuilder().append(GameLocalization.getAlias("drop_fabulousness")).append(" -").append(mObject.getInfo().getBuild().getFabulousness()).toString(), GameG.GFlyText.FLY_COLOR_FABULOUSNESS);
				}
				
				// Coins are credited and the main UI refreshed before the database row is removed.
				GamePlayer.getInstance().getParameters().addCoins(priceSell);
				GameUIMainAPI.getInstance().updateData();
				
				SoundManager.getInstance().play_sell();				

				// The callback fires the story sell event and recalculates used resources; dispose
				// is called as soon as remPlayerBuildings returns, and the callback still refers
				// to mObject.
				DatabaseAPI.remPlayerBuildings(mObject, new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						GameStoryManager.getInstance().doEventSell(mObject);
						
						GamePlayer.getInstance().getParameters().recalcUsedResources();
						return null;
					}
				});				
				
				// Удалить
				mObject.dispose();				
				return null;
			}
		}, null);
	}
	
	/**
	 * Переместить на склад.
	 */
	public void moveToWarehouse() {
		if (canMoveToWarehouse()) {
			// Fly texts show the housing and fabulousness the player loses.
			Point aPixelsPoint = Terrain.getInstance().getCoordinateInPixels(mObject.getTileX(), mObject.getTileY());
			
			if (mObject.getInfo().getBuild() != null && mObject.getInfo().getBuild().getPopulation() > 0)
				GameHUD.showFlyText(aPixelsPoint, new StringBuilder().append(GameLocalization.getAlias("drop_maxpopulation")).append(" -").append(mObject.getInfo().getBuild().getPopulation()).toString(), GameG.GFlyText.FLY_COLOR_POPULATION);

			if (mObject.getInfo().getBuild() != null && (mObject.getInfo().getBuild().getFabulousness() > 0))
			{
				// The fabulousness text sits 50 pixels below the start point, whether or not the
				// housing text was shown.
				aPixelsPoint = new Point(aPixelsPoint.x, aPixelsPoint.y + 50);

				GameHUD.showFlyText(aPixelsPoint, new StringBuilder().append(GameLocalization.getAlias("drop_fabulousness")).append(" -").append(mObject.getInfo().getBuild().getFabulousness()).toString(), GameG.GFlyText.FLY_COLOR_FABULOUSNESS);
			}
			
			// Удалить.
			DatabaseAPI.remPlayerBuildings(mObject, new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					// The warehouse entry is added and resources recalculated in the removal
					// callback; no coins are paid, unlike sell.
					GameWarehouseInfo.addToWarehouse(mObject);
					GamePlayer.getInstance().getParameters().recalcUsedResources();
					return null;
				}
			});
			
			// Удалить.
			mObject.dispose();
			
		}
	}
	
	/**
	 * Removes a dead object with no confirmation and no coins, but fires the same story sell event
	 * as a sale.
	 */
	public void sellDied() {
		if (isDead()) {
			Point aPixelsPoint = Terrain.getInstance().getCoordinateInPixels(mObject.getTileX(), mObject.getTileY());
			
			if (mObject.getInfo().getBuild() != null && mObject.getInfo().getBuild().getPopulation() > 0)
				GameHUD.showFlyText(aPixelsPoint, new StringBuilder().append(GameLocalization.getAlias("drop_maxpopulation")).append(" -").append(mObject.getInfo().getBuild().getPopulation()).toString(), GameG.GFlyText.FLY_COLOR_POPULATION);
			
			DatabaseAPI.remPlayerBuildings(mObject, new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					GameStoryManager.getInstance().doEventSell(mObject);
					
					GamePlayer.getInstance().getParameters().recalcUsedResources();
					return null;
				}
			});
			
			// Удалить.
			mObject.dispose();
		}
	}
	
	/**
	 * Ускоритель здание.
	 */
	public void accelerate() {
		if (canAccelerate()) {
			// Кристалы на ускорение в руб.
			int aHoursLeft = (int)(mObject.getTimeBuildings() / 3600f);
			
			// Price is getTimeBuildings divided by 3600 and truncated, plus one: 5400 gives 1 + 1
			// = 2 rubies and 100 gives 0 + 1 = 1, so any time left costs at least one ruby.
			final int aSpeedUpPrice = aHoursLeft + 1;
			
			// With too few rubies the bank opens instead of the confirmation window.
			if (GamePlayer.getInstance().getParameters().getRubies()<aSpeedUpPrice)
			{
				// Не хватает кристалов - открыть банк.
				GameUIBankWindow.showBankRubin();
			}
			else
			{
				String aWindowHeader = GameLocalization.getAlias("sure_speedup_header");
				String aSpeedUPString = GameLocalization.getAlias("sure_speedup");

				GameUIConfirmResourceAPI.confirm(aWindowHeader, aSpeedUPString, aSpeedUpPrice, GameUIConfirmResourceAPI.RESOURCE_RUBIES, new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						// Показывакм эффект. 
						Point aPixelsPoint = Terrain.getInstance().getCoordinateInPixels(mObject.getTileX(), mObject.getTileY());
						
						StringBuilder upText = new StringBuilder().append(GameLocalization.getAlias("drop_rubies")).append(" -").append(aSpeedUpPrice);
						GameHUD.showFlyText(aPixelsPoint, upText.toString(), Color.RED);
						
						// Rubies are deducted by adding the negative price.
						GamePlayer.getInstance().getParameters().addRubies(-aSpeedUpPrice);
						GameUIMainAPI.getInstance().updateData();
						
						// Ускоряем здание. 
						mObject.setTimeBuilding(0.1f);
						
						// Build time was set to 0.1, still above zero, so right after this
						// isBuilded still returns false.
						GamePlayer.getInstance().getParameters().recalcUsedResources();
						return null;
					}
				}, null);
			}
		}		
	}
	
	
	/**
	 * Передвинуть объект в другое место.
	 */
	public void moveAnotherPlace() {
		// Если можно перемещаться.
		if (canMove()) {
			// Marking the object as dragged makes canSave return false until the move is settled.
			mObject.SetDragged();
			
			// The original tile and pixel position are kept so the cancel callback can restore
			// them and the old database row can be found.
			final Point aTilePoint = new Point(mObject.getTileX(), mObject.getTileY());
			final Point startPixelsPoint = Terrain.getInstance().getCoordinateInPixels(aTilePoint.x, aTilePoint.y);
			
			// Input mode and the selected object are set here and reset by the yes/no callbacks
			// below.
			GameInputController.setUserAction(GameInputController.UserAction.MOVE_GAME_OBJECT);			
			GameObjectManager.getInstance().setSelectedBuild(mObject);
						
			mObject.doMove(startPixelsPoint.x, startPixelsPoint.y);
			
			GameUIApproveButtons.showYesNoButton(new Callable<Boolean>(){
				@Override
				public Boolean call() {
					// Сохранить позицию.
					if (mObject.SavePosition(true)){
						
						SoundManager.getInstance().play_move();
						// The old row is removed by the original tile coordinates, because the
						// object's tile has already changed.
						DatabaseAPI.remPlayerBuildings(mObject, aTilePoint.x, aTilePoint.y, null);						
						GameInputController.setUserAction(GameInputController.UserAction.NONE);
						// The new row stores the current tile, flip, built flag, integer-truncated
						// regeneration and build times, collected count and level.
						DatabaseAPI.setPlayerBuildingsItem(new PlayerBuildingsInfo(1, mObject.getInfo().getID(), mObject.getTileX(), mObject.getTileY(), mObject.getFlipped(), mObject.getBuilt(), (int)mObject.getTimeRegeneration(), (int)mObject.getTimeBuildings(), mObject.getCountCollected(), mObject.getCurrentLevel()), null);						
						GameObjectManager.getInstance().setSelectedBuild(null);
						
						GamePlayer.getInstance().getParameters().recalcUsedResources();
						return true;
					}
					return false;
				}	
			},new Callable<Boolean>(){
				@Override
				public Boolean call() {
					// Cancel moves the object back to its starting pixel position before saving.
					mObject.doMove(startPixelsPoint.x, startPixelsPoint.y);
					if (mObject.SavePosition(false)){
						// Input mode is reset only if that save succeeds, but the selection is
						// always cleared and true is always returned.
						GameInputController.setUserAction(GameInputController.UserAction.NONE);
					}					
					GameObjectManager.getInstance().setSelectedBuild(null);
					
					GamePlayer.getInstance().getParameters().recalcUsedResources();
					return true;
				}	
			});					
		}				
	}
	
	/**
	 * Собрать объект.
	 */
	public void collect() {
		// Collecting is guarded by canCollect; otherwise nothing happens.
		if (canCollect())
			mObject.Collect();
	}
	
	/**
	 * Flipping has no check, and nothing here writes it to the database.
	 */
	public void rotate() {		
		mObject.flip();		
	}
}
