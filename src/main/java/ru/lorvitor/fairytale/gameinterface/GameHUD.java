/*
 * Builds the game's heads-up interface and wires game, shop and story events to it. The
 * constructor creates each UI window singleton in turn and reports preloader progress after each
 * one. It then sets the language, centres the camera, starts input and the story manager, and
 * installs every listener through doSetEvents. Those listeners turn building, collecting, tapping
 * and story events into sounds, DatabaseAPI saves, player rewards and story-manager calls. The
 * static helpers place new objects: getFreePoint and Poisk find free tiles, and buildingCastle and
 * startBuildConstruction charge the player. The static field mLanding is shared between
 * getFreePoint and the placement confirm callback.
 */
package ru.lorvitor.fairytale.gameinterface;

import android.graphics.Point;
import android.view.View;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.andengine.util.color.Color;

import ru.lorvitor.contentmanaget.SoundManager;
import ru.lorvitor.contentobject.Rectangle;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.R;
import ru.lorvitor.fairytale.gameobjects.GameFriendsObjectManager;
import ru.lorvitor.fairytale.gameobjects.GameObject;
import ru.lorvitor.fairytale.gameobjects.GameObjectConstruction;
import ru.lorvitor.fairytale.gameobjects.GameObjectDrop;
import ru.lorvitor.fairytale.gameobjects.GameObjectManager;
import ru.lorvitor.fairytale.listeners.GameCollectionListeners;
import ru.lorvitor.fairytale.listeners.GameObjectListeners;
import ru.lorvitor.fairytale.listeners.GamePlayerListener;
import ru.lorvitor.fairytale.listeners.GameStoryActListener;
import ru.lorvitor.fairytale.listeners.GameStoryActionListener;
import ru.lorvitor.fairytale.listeners.GameStoryManagerListener;
import ru.lorvitor.fairytale.listeners.GameStoryQuestListener;
import ru.lorvitor.fairytale.player.GamePlayer;
import ru.lorvitor.fairytale.player.GamePlayerLevel;
import ru.lorvitor.fairytale.player.GamePlayerParameters;
import ru.lorvitor.fairytale.sql.DatabaseAPI;
import ru.lorvitor.fairytale.sql.info.GameCollectionInfo;
import ru.lorvitor.fairytale.sql.info.GameCollectionItemInfo;
import ru.lorvitor.fairytale.sql.info.GameConstructionInfo;
import ru.lorvitor.fairytale.sql.info.GameItemInfo;
import ru.lorvitor.fairytale.sql.info.PlayerBuildingsInfo;
import ru.lorvitor.fairytale.story.GameStoryAct;
import ru.lorvitor.fairytale.story.GameStoryAction;
import ru.lorvitor.fairytale.story.GameStoryManager;
import ru.lorvitor.fairytale.story.GameStoryQuest;
import ru.lorvitor.fairytale.terrain.GameTerritory;
import ru.lorvitor.fairytale.terrain.Terrain;
import ru.lorvitor.fairytale.terrain.TerritoryListener;
import ru.lorvitor.tools.DebugPanel;
import ru.lorvitor.tools.HudLog;
import ru.lorvitor.tools.RoadConstructor;
import ru.lorvitor.tools.services.GameLocalization;

/**
 * Codes for the shop info window's bank switch (OPEN_*). The buy callback compares getonoffBank()
 * against OPEN_BANK_GOLD, OPEN_BANK_RUBIN and OPEN_COLLECTION, and any other value takes the
 * purchase path.
 */
public class GameHUD {
	public static final int BUY = 0;
	public static final int OPEN_BANK_GOLD = 1;
	public static final int OPEN_BANK_RUBIN = 2;
	public static final int OPEN_COLLECTION = 3;

	/**
	 * Each getInstance call creates that window's singleton on first use. The addProgress message
	 * after it then advances the preloader, so the progress steps follow the order in which the
	 * windows are built.
	 */
	public GameHUD() {
		//Инициализация интерфейса
		GameUIMainAPI.getInstance();

		GameUIPreloader.addProgress("HUD - Main loaded");
		GameUIApproveButtons.getInstance();

		GameUIPreloader.addProgress("HUD - Approve loaded");
		GameUIStoryScroller.getInstance();

		
		GameUIPreloader.addProgress("HUD - Story scroller loaded");
		GameUIShopAPI.getInstance();

		
		GameUIPreloader.addProgress("HUD - Shop loaded");
		GameUIShopInfoWindow.getInstance();

		
		GameUIPreloader.addProgress("HUD - ShopInfo loaded");
		GameUIActionMenuAPI.getInstance();

		
		GameUIPreloader.addProgress("HUD - Action menu loaded");
		GameUINextLevelAPI.getInstance();

		
		GameUIPreloader.addProgress("HUD - Next level loaded");
		GameUIWarehouseWindow.getInstance();

		
		GameUIPreloader.addProgress("HUD - Warehouse loaded");
		GameUICollectionAPI.getInstance();

		
		GameUIPreloader.addProgress("HUD - Collection loaded");
		GameUIConfirmWindow.getInstance();

		
		GameUIPreloader.addProgress("HUD - Confirm loaded");
		GameUISpellWindow.getInstance();

		
		GameUIPreloader.addProgress("HUD - Spell loaded");
		GameUIBlogWindow.getInstance();

		
		GameUIPreloader.addProgress("HUD - Blog loaded");
		GameUIBankWindow.getInstance();

		
		GameUIPreloader.addProgress("HUD - Bank loaded");
		GameUIPromoWindow.getInstance();

		
		GameUIPreloader.addProgress("HUD - Promo loaded");
		GameUIPrizeWindow.getInstance();

		
		GameUIPreloader.addProgress("HUD - Prize loaded");
		GameUIMapGoldAPI.getInstance();
		GameUIPreloader.addProgress("HUD - Map loaded");
		GameUIMenuWindow.getInstance();
		GameUIPreloader.addProgress("HUD - Menu loaded");
		GameUIFriendsWindow.getInstance();
		GameUIPreloader.addProgress("HUD - Friends loaded");
		GameUINewCharacterWindow.getInstance();
		GameUIPreloader.addProgress("HUD - New character loaded");
		GameUITerritoryWindow.getInstance();
		GameUIPreloader.addProgress("HUD - Territory loaded");
		GameUISeasonWindow.getInstance();
		GameUIPreloader.addProgress("HUD - Season loaded");
		// The device locale's three-letter ISO language code is passed, for example "eng" or
		// "rus", the same form the debug report passes to getAlias.
		GameLocalization.setLanguage(Locale.getDefault().getISO3Language());
		GameUIPreloader.addProgress("HUD - Loaclization loaded");
		GameUITutorialFrame.getInstance();
		GameUIPreloader.addProgress("HUD - Tutorial loaded");
		// Tile (6,6) is turned into pixel coordinates and the camera is centred there. The input
		// controller is initialized with that same camera on the next step.
		Point initCameraPosition = Terrain.getInstance().getCoordinateInPixels(6, 6);
		GameActivity.getCamera().setCenter(initCameraPosition.x, initCameraPosition.y);
		GameInputController.getInstance().Initialize(GameActivity.getCamera());
		GameUIPreloader.addProgress("HUD - Input controller loaded");
		//Инициализация историй
		GameStoryManager.getInstance();
		//Установка слушателей
		doSetEvents();
		GameUIPreloader.addProgress("HUD - Story activated, events installed");
	}

	/**
	 * Registers one handler per event source through static setters. It is called from the
	 * constructor after GameStoryManager has been created, and the handlers call into that
	 * manager.
	 */
	private void doSetEvents() {

		//Игровое событие. Перехватчик изменения уровня персонажа
		GamePlayerParameters.setPlayerListener(new GamePlayerListener() {
			@Override
			public void onLevelUp(GamePlayerLevel pCurrentLevel) {
				// On level-up the sound plays, the new-level window opens and the player data is
				// saved, in that order.
				SoundManager.getInstance().play_level();
				GameUINextLevelAPI.showNewLevelWindow(pCurrentLevel);
				GamePlayer.getInstance().getParameters().SavePlayerData();
			}
		});

		//Игровое событие. Перехватчик начала и завершения постройки
		GameObject.setOnBuildListener(new GameObjectListeners.GameObjectBuildListener() {
			@Override
			public void onStartBuild(final GameObject pSender) {
				// Only constructions are handled; any other sender of a build start is ignored.
				if (pSender instanceof GameObjectConstruction) {
					
					final GameObjectConstruction pConst = (GameObjectConstruction) pSender;
					// The buy sound plays for every kind except buildings and characters and their
					// season variants. Buildings get the build-start sound below instead, and
					// characters get the new-character window with no sound.
					if(pConst.getInfo().getKind()!=GameObjectConstruction.KIND_BUILDING && pConst.getInfo().getKind()!=GameObjectConstruction.KIND_CHARACTER && pConst.getInfo().getKind()!=GameObjectConstruction.KIND_SEASON_BUILDING && pConst.getInfo().getKind()!=GameObjectConstruction.KIND_SEASON_CHARACTER )
						SoundManager.getInstance().play_buy();
					if (pConst.getInfo().getKind() == GameObjectConstruction.KIND_CHARACTER || pConst.getInfo().getKind() == GameObjectConstruction.KIND_SEASON_CHARACTER) {
						GameUINewCharacterWindow.showNewCharWindow(pConst.getInfo());
					}
					if(pConst.getInfo().getKind()==GameObjectConstruction.KIND_BUILDING || pConst.getInfo().getKind()==GameObjectConstruction.KIND_SEASON_BUILDING)
						SoundManager.getInstance().play_build_start();

					//Сохранение здания
					PlayerBuildingsInfo item = new PlayerBuildingsInfo(1, pConst.getInfo().getID(), pConst.getTileX(), pConst.getTileY(), pConst.getFlipped(), pConst.getBuilt(), (int) pConst.getTimeRegeneration(), (int) pConst.getTimeBuildings(), pConst.getCountCollected(), pConst.getCurrentLevel());
					// The record carries a first argument of 1, the construction ID, tile, flip,
					// built flag, both timers truncated to int, the collected count and the level.
					// Only this save passes true as the second argument; the build-done, collect
					// and regeneration saves pass false.
					DatabaseAPI.setPlayerBuildingsItem(item, true, null);
				}
			}

			@Override
			public void onBuildDone(final GameObject pSender) {
				
				// Unlike onStartBuild, the sender is cast without a type check, so this handler
				// expects every build completion to come from a construction.
				final GameObjectConstruction pConst = (GameObjectConstruction) pSender;
				// Every kind except the two character kinds plays the build-ready sound.
				if(pConst.getInfo().getKind()!=GameObjectConstruction.KIND_CHARACTER && pConst.getInfo().getKind()!=GameObjectConstruction.KIND_SEASON_CHARACTER)
					SoundManager.getInstance().play_build_ready();
				//Сохранение здания
				PlayerBuildingsInfo item = new PlayerBuildingsInfo(1, pConst.getInfo().getID(), pConst.getTileX(), pConst.getTileY(), pConst.getFlipped(), pConst.getBuilt(), (int) pConst.getTimeRegeneration(), (int) pConst.getTimeBuildings(), pConst.getCountCollected(), pConst.getCurrentLevel());
				// doEventBuild is passed as the save's callback rather than called directly, so
				// when the story event fires is decided by DatabaseAPI.
				DatabaseAPI.setPlayerBuildingsItem(item, false, new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						GameStoryManager.getInstance().doEventBuild(pConst);
						return null;
					}
				});

			}
		});

		//Игровое событие. Перехватчик собора/подбора построек
		GameObject.setOnCollectListener(new GameObjectListeners.GameObjectCollectListener() {
			@Override
			public void onCollect(GameObject pSender) {
				// A collected construction is saved and reports doEventCollect through the save
				// callback. A collected drop instead refreshes the shop and reports story events
				// directly.
				if (pSender instanceof GameObjectConstruction) {
					SoundManager.getInstance().play_item();
					final GameObjectConstruction pConstruction = (GameObjectConstruction) pSender;
					//Сохранение здания
					PlayerBuildingsInfo item = new PlayerBuildingsInfo(1, pConstruction.getInfo().getID(), pConstruction.getTileX(), pConstruction.getTileY(), pConstruction.getFlipped(), pConstruction.getBuilt(), (int) pConstruction.getTimeRegeneration(), (int) pConstruction.getTimeBuildings(), pConstruction.getCountCollected(), pConstruction.getCurrentLevel());
					DatabaseAPI.setPlayerBuildingsItem(item, false, new Callable<Void>() {
						@Override
						public Void call() throws Exception {
							GameStoryManager.getInstance().doEventCollect(pConstruction);
							return null;
						}
					});
				} else if (pSender instanceof GameObjectDrop) {
					GameObjectDrop drop = (GameObjectDrop) pSender;
					// The shop is refreshed at once only while it is open; when closed, nothing is
					// refreshed here.
					if (GameUIShopAPI.getInstance().ismOpened())
						GameUIShopAPI.getInstance().updateImmediately();

					// Both branches play the same put sound. Non-collection drops raise the
					// collect-resource and accumulate-resource events, and collection drops report
					// the collected item.
					if (drop.getDropType() != GameObjectDrop.DropType.COLLECTION) {
						SoundManager.getInstance().play_put();
						GameStoryManager.getInstance().doEventCollectResource();
						GameStoryManager.getInstance().doEventAccumulateResource();
					} else {
						SoundManager.getInstance().play_put();
						GameStoryManager.getInstance().doEventCollectItem(drop.getItem());
					}

				}
			}
		});

		//Игровое событие. Перехватчик регенерации
		GameObject.setOnRegeneration(new GameObjectListeners.GameObjectRegenerationListener() {
			@Override
			public void onRegeneration(GameObject pSender) {
				// Regeneration only persists the construction's state: there is no sound, no story
				// event and no callback.
				if (pSender instanceof GameObjectConstruction) {
					final GameObjectConstruction pConstruction = (GameObjectConstruction) pSender;
					//Сохранение здания
					PlayerBuildingsInfo item = new PlayerBuildingsInfo(1, pConstruction.getInfo().getID(), pConstruction.getTileX(), pConstruction.getTileY(), pConstruction.getFlipped(), pConstruction.getBuilt(), (int) pConstruction.getTimeRegeneration(), (int) pConstruction.getTimeBuildings(), pConstruction.getCountCollected(), pConstruction.getCurrentLevel());
					DatabaseAPI.setPlayerBuildingsItem(item, false, null);
				}
			}
		});

		//Игровое событие. Перехватчик взаимодействия с игровым объектом
		GameObject.setOnTap(new GameObjectListeners.GameObjectTapListener() {
			@Override
			public void onObjectTap(final GameObject pSender, int pTouchX, int pTouchY) {
				// Construction taps run on the Android UI thread. A dead construction is sold at
				// once, and a live one opens the action menu with its built flag.
				if (pSender instanceof GameObjectConstruction) {
					GameActivity.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							GameObjectConstruction aConst = (GameObjectConstruction) pSender;
							if (aConst.isDead()) {
								SoundManager.getInstance().play_sell();
								aConst.getMethods().sellDied();
							} else {
								GameUIActionMenuAPI.getInstance().openLayoutParametrisation(aConst, aConst.getBuilt());
							}
						}
					});
				} else {
					// Every non-construction sender is treated as a drop, and a tap on it only
					// plays a sound: the profit sound for collection drops, the item sound
					// otherwise.
					GameObjectDrop drop = (GameObjectDrop) pSender;
					if (drop.getDropType() == GameObjectDrop.DropType.COLLECTION)
						SoundManager.getInstance().play_profit();
					else
						SoundManager.getInstance().play_item();

				}

			}

			// Long taps are received but do nothing.
			@Override
			public void onObjectHoldedTap(GameObject pSender, int pTouchX, int pTouchY) {

			}
		});

		//Событие. Покупка нового здания
		GameUIShopInfoWindow.setOnBuy(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				SoundManager.getInstance().play_button_ok();
				// The shop window's bank switch picks the path: gold bank, ruby bank, collection
				// menu, or, for any other value, the purchase itself.
				if(GameUIShopInfoWindow.getInstance().getonoffBank()==OPEN_BANK_GOLD)
					GameUIBankWindow.showBankGold();
				else if(GameUIShopInfoWindow.getInstance().getonoffBank()==OPEN_BANK_RUBIN)
					GameUIBankWindow.showBankRubin();
				else if(GameUIShopInfoWindow.getInstance().getonoffBank()==OPEN_COLLECTION)
				{
					GameUICollectionAPI.getInstance().showCollectionMenu(GameUIShopInfoWindow.getInstance().getIdCollection());
				}
				else {
					final int buildID = GameUIShopInfoWindow.getInstance().getID();
					// The construction info is read here so its kind can choose between normal
					// placement and castle purchase.
					GameConstructionInfo gci = DatabaseAPI.getGameObjectConstruction(buildID);
					// The two castle kinds go through castle purchase. Every other kind is
					// placed by the player.
					if ((gci.getKind()!=GameObjectConstruction.KIND_CASTLE)&&(gci.getKind()!=GameObjectConstruction.KIND_SEASON_CASTLE)) {
						// Construction ID 86 places no object. It starts the road drawing tool,
						// hides the shop and shows yes/no buttons: yes returns
						// RoadConstructor.apply(), and no clears the drawing and resets the user
						// action.
						if (buildID != 86) {
							startBuildConstruction(buildID, false);
						} else {
							RoadConstructor.getInstance().startDraw();
							GameUIShopAPI.hideShopStorage();
							GameUIApproveButtons.showYesNoButton(new Callable<Boolean>() {
								@Override
								public Boolean call() throws Exception {
									return RoadConstructor.getInstance().apply();
								}
							}, new Callable<Boolean>() {
								@Override
								public Boolean call() throws Exception {
									RoadConstructor.getInstance().clear();
									GameInputController.setUserAction(GameInputController.UserAction.NONE);
									return true;
								}
							});
						}
					} else {
						// The message text is built from the castle's name alias, and the header
						// from a fixed alias.
						final String aSureString = GameLocalization.getAliasText("#buy_castle_message", " ", "#" + gci.getName());
						final String aSureStringHeader = GameLocalization.getAlias("buy_castle_header");
						int resourceType;
						int price;
						// A coin price takes priority over a ruby price. When the chosen price is 0
						// or less, or the castle was bought before (the shop shows it at 0), the
						// castle is built with no confirm dialog.
						if (gci.getCoins()>0) {
							resourceType = GameUIConfirmResourceAPI.RESOURCE_COINS;
							price = gci.getCoins();
						} else {
							resourceType = GameUIConfirmResourceAPI.RESOURCE_RUBIES;
							price = gci.getRubies();
						}
						if (price > 0 && !DatabaseAPI.getCastleSaved(buildID)) {
							// The second callback, run when the player declines, does nothing, so
							// nothing is placed or charged.
							GameUIConfirmResourceAPI.confirm(aSureStringHeader, aSureString, price, resourceType, new Callable<Void>() {
								@Override
								public Void call() throws Exception {
									buildingCastle(buildID);
									return null;
								}
							},
							new Callable<Void>() {
								@Override
								public Void call() throws Exception {
									return null;
								}
							});
						} else
							buildingCastle(buildID);
					}
				}
				return null;
			}
		});

		//Событие коллекций. Приобретение ингридиента
		GameUICollectionAPI.setCollectionListener(new GameCollectionListeners.GameCollectionListener() {
			@Override
			public void onPurchasedIngridient(GameCollectionItemInfo pIngridient) {
				HudLog.d("Был приобретен ингридиент " + pIngridient.getItemData().getName());
			}

			@Override
			public boolean onPurchaseIngridient(GameCollectionItemInfo pIngridient) {
				HudLog.d("Запрос разрешения покупки ингридиента " + pIngridient.getItemData().getName());
				return true;
			}

			@Override
			public void onCollectedCollection(GameCollectionInfo pCollection) {
				HudLog.d("Собрана коллекция " + pCollection.getName());
				GameStoryManager.getInstance().doEventCollectElementOfCollection(pCollection);
			}

			@Override
			public void onCollectionCanCollected(GameCollectionInfo pCollection) {
				HudLog.d("Доступна коллекция для зарядки: " + pCollection.getName());
			}
		});

		//Частичка лендшафта
		GameTerritory.setTerritoryListener(new TerritoryListener() {
			@Override
			public void onLoadBlocks(Point... pBlocks) {

			}

			@Override
			public void onCanBuyBlock(Point pBlock) {

			}

			@Override
			public boolean onBuyBlock(Point pBlock) {
				return true;
			}
		});

		//Истории
		GameStoryManager.setListener(new GameStoryManagerListener() {
			@Override
			public boolean onStartStory(GameStoryAct pFirstAct) {
				// Returning true lets every story start.
				return true;
			}

			@Override
			public void onStartNewAct(GameStoryAct pNewAct) {
				int img;
				// Act numbers 2 to 9 each get their own picture. Any other number, including 1, 0
				// or 10, falls to the act1 picture.
				switch (pNewAct.getInfo().getNumber()){
					case 2:img=R.drawable.act2;break;
					case 3:img=R.drawable.act3;break;
					case 4:img=R.drawable.act4;break;
					case 5:img=R.drawable.act5;break;
					case 6:img=R.drawable.act6;break;
					case 7:img=R.drawable.act7;break;
					case 8:img=R.drawable.act8;break;
					case 9:img=R.drawable.act9;break;
					default:img=R.drawable.act1;
				}
				GameUIStoryWindow.showQuestInfo(GameLocalization.getAlias(pNewAct.getInfo().getName()), GameLocalization.getAlias(pNewAct.getInfo().getDescription()), img, false, null);
			}

			@Override
			public void onAllActsDone() {

			}
		});

		//Акты
		GameStoryAct.setListener(new GameStoryActListener() {
			@Override
			public void onNotify(GameStoryAct pAct) {
			}

			@Override
			public void onComplete(GameStoryAct pAct) {
				//Вывод накавы на персонажа
				GamePlayer.getInstance().getParameters().addCoins(pAct.getInfo().getCoins());
				GamePlayer.getInstance().getParameters().addRubies(pAct.getInfo().getRubies());
				GamePlayer.getInstance().getParameters().addExperience(pAct.getInfo().getExperience());

				for (int i = 0; i < pAct.getInfo().getItems().length; i++) {
					GameItemInfo gii = DatabaseAPI.getGameItem(pAct.getInfo().getItems()[i]);
					if (gii != null) {
						new GameObjectDrop(GameInputController.getInstance().getCameraCenter(), 1, gii);
					}
				}
				GameUIMainAPI.getInstance().updateData();
			}

			@Override
			public void onActivate(GameStoryAct pAct) {

			}
		});

		//Квест
		GameStoryQuest.setListener(new GameStoryQuestListener() {
			@Override
			public void onNotify(GameStoryQuest pQuest) {
			}

			@Override
			public void onComplete(final GameStoryQuest pQuest) {
				//Снятие с верхней таблицы
				GameUIStoryScroller.getInstance().removeAction(pQuest);

				//Вывод накавы на персонажа
				GamePlayer.getInstance().getParameters().addCoins(pQuest.getInfo().getCoins());
				GamePlayer.getInstance().getParameters().addRubies(pQuest.getInfo().getRubies());
				GamePlayer.getInstance().getParameters().addExperience(pQuest.getInfo().getExperience());

				for (int i = 0; i < pQuest.getInfo().getItems().length; i++) {
					GameItemInfo gii = DatabaseAPI.getGameItem(pQuest.getInfo().getItems()[i]);
					if (gii != null) {
						new GameObjectDrop(GameInputController.getInstance().getCameraCenter(), 1, gii);
					}
				}
				GameUIMainAPI.getInstance().updateData();
				int img;
				switch (pQuest.getAct().getInfo().getNumber()){
					case 2:img=R.drawable.act2;break;
					case 3:img=R.drawable.act3;break;
					case 4:img=R.drawable.act4;break;
					case 5:img=R.drawable.act5;break;
					case 6:img=R.drawable.act6;break;
					case 7:img=R.drawable.act7;break;
					case 8:img=R.drawable.act8;break;
					case 9:img=R.drawable.act9;break;
					default:img=R.drawable.act1;
				}
				// The Runnable below reads imageId, a final copy of img.
				final int imageId = img;
				//Показ уведомления об удачном решении квеста
				GameActivity.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						GameUIStoryWindow.showQuestDone(GameLocalization.getAlias(pQuest.getInfo().getName()),
								GameLocalization.getAlias(pQuest.getInfo().getWinText()), imageId, false,
								pQuest.getInfo().getCoins(),pQuest.getInfo().getRubies(),pQuest.getInfo().getExperience(),null);
					}
				});
			}

			@Override
			public void onActivate(GameStoryQuest pQuest) {
				//Добавление на верхнюю таблицу
				GameUIStoryScroller.getInstance().addAction(pQuest);
			}
		});

		//Активность
		GameStoryAction.setListener(new GameStoryActionListener() {
			@Override
			public void onNotify(GameStoryAction pAct) {
			}

			@Override
			public void onComplete(GameStoryAction pAct) {
				//Вывод накавы на персонажа
				GamePlayer.getInstance().getParameters().addCoins(pAct.getInfo().getCoins());
				GamePlayer.getInstance().getParameters().addRubies(pAct.getInfo().getRubies());
				GamePlayer.getInstance().getParameters().addExperience(pAct.getInfo().getExperience());

				for (int i = 0; i < pAct.getInfo().getItems().length; i++) {
					GameItemInfo gii = DatabaseAPI.getGameItem(pAct.getInfo().getItems()[i]);
					if (gii != null) {
						new GameObjectDrop(GameInputController.getInstance().getCameraCenter(), 1, gii);
					}
				}
				GameUIMainAPI.getInstance().updateData();
			}

			@Override
			public void onActivate(GameStoryAction pAct) {
			}
		});
	}

	/**
	 * Shows the debug panel and adds buttons, each of which runs its Callable when pressed.
	 */
	private static void setupDebugButtons() {
		DebugPanel.showDebugPanel();
		DebugPanel.addDebugButton("Show Google play", new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				GameUIConfirmResourceAPI.getInstance().showGooglePlayConnect();
				return null;
			}
		});
		DebugPanel.addDebugButton("Show story progress", new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				// Builds a text report with each act's number, Russian name and state, and under
				// each act every quest's index, state and whether it is required. For each action
				// it adds done count over condition count and a percentage, where getPercentDone()
				// times 100 turns 0.5 into 50.0%.
				List<GameStoryAct> acts = GameStoryManager.getInstance().getActs();
				String result = "Состояние квестов:\n";
				for (int i = 0; i < acts.size(); i++) {
					List<GameStoryQuest> quests = acts.get(i).getQuestList();
					result += "\tАКТ " + acts.get(i).getInfo().getNumber() + " " + GameLocalization.getAlias("rus", acts.get(i).getInfo().getName()) + "\n";
					result += "\t\tСостояние: " + acts.get(i).getState().name() + "\n";
					for (int j = 0; j < quests.size(); j++) {
						List<GameStoryAction> actions = quests.get(j).getActions();
						result += "\t\tКвест " + j + " " + GameLocalization.getAlias("rus", quests.get(j).getInfo().getName()) + "\n";
						result += "\t\t\tСостояние: " + quests.get(j).getState().name() + "\n";
						result += "\t\t\tОбязательность: " + (quests.get(j).getInfo().isNotRequiredQuest() ? "Не обязателен" : "Обязателен") + "\n";
						for (int k = 0; k < actions.size(); k++) {
							result += "\t\t\t- " + GameLocalization.getAlias("rus", actions.get(k).getInfo().getName()) +
									"\n\t\t\t\tСостояние: " + actions.get(k).getState().name() + "\n" +
									"\t\t\t\tПрогресс: " + (int) actions.get(k).getCompleteCount() + "/" + actions.get(k).getInfo().getCondition().getCount() + "(" + (actions.get(k).getPercentDone() * 100) + "%)\n";

						}
					}
				}
				DebugPanel.setBigDebugText(result);
				return null;
			}
		});
		DebugPanel.addDebugButton("Show story windows", new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				// Opens test story windows one after another. The sixth is opened only from the
				// fifth window's callback.
				GameUIStoryWindow.showQuestDone("test1", "first window", R.drawable.act9, false,10,10,10,null);
				GameUIStoryWindow.showQuestDone("test2", "second window", R.drawable.act8, false,20,20,20,null);
				GameUIStoryWindow.showQuestDone("test3", "third window", R.drawable.act7, false,30,30,30,null);
				GameUIStoryWindow.showQuestDone("test4", "fourth window", R.drawable.act6, false,40,40,40,null);
				GameUIStoryWindow.showQuestInfo("test5", "fifth window", R.drawable.act5, false, new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						GameUIStoryWindow.showQuestInfo("test6", "sixth window", R.drawable.act4, false,null);
						return null;
					}
				});
				GameUIStoryWindow.showQuestInfo("test7", "seventh window", R.drawable.act3, false,null);
				return null;
			}
		});
		DebugPanel.addDebugButton("Reconnect server", new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				DebugPanel.ReconnectLog();
				return null;
			}
		});
		DebugPanel.addDebugButton("Toogle map", new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				// Flips the object manager's enabled flag on each press.
				GameObjectManager.getInstance().setEnabled(!GameObjectManager.getInstance().getEnabled());
				return null;
			}
		});
		DebugPanel.addDebugButton("Show friend map", new Callable<Void>() {
			@Override
			public Void call() throws Exception {
					GameFriendsObjectManager.getInstance().showFriendObject(GameFriendsToVisitsTools.getInstance().CreateOutputArray());
				return null;
			}
		});
		DebugPanel.addDebugButton("Show season items", new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				GameUISeasonWindow.getInstance().showSeason(true);
				return null;
			}
		});
		DebugPanel.addDebugButton("Show search friend", new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				GameUISearchFriends.showSearchFriend();
				return null;
			}
		});

	}

	/**
	 * The last tile where placement landed, starting at (3,3). getFreePoint reads and replaces it,
	 * and the placement confirm callback sets it to the placed object's tile. When null,
	 * getFreePoint uses the tile under the camera centre.
	 */
	public static Point mLanding = new Point(3,3);
	
	//Поиск свободной точки для размещения постройки
	public static Point getFreePoint(int pWidth, int pHeight) {
		// Finds a tile for a new object. pWidth is not read; only pHeight sizes the footprint
		// check. The search starts from a copy of mLanding, so changes to point do not move
		// mLanding. Every path stores the result back into mLanding.
		Point point;
		// определение точки приземления: при отсутствии - по центру камеры
		if(mLanding==null)
		{
		point = Terrain.getInstance().getCoordinateInTiles((int) GameActivity.getCamera().getCenterX(), (int) GameActivity.getCamera().getCenterY());
		mLanding = new Point(point);	
		}else{
			point = new Point(mLanding);
		}
		Point result;
		// A tile value of 0 counts as free here and in Poisk and FreeSpace. If the start tile and
		// its footprint are free, it is used as is.
		if(Terrain.getInstance().getTileV(point.x, point.y)==0&&FreeSpace(point,pHeight))
		{
			mLanding = new Point(point);
			result = point;
		}else{

			// Copy first, because Poisk moves the point it receives. This keeps point unchanged.
			Point searchStart = new Point(point);
			Point found = Poisk(pHeight,1,searchStart);
			// If no tile is found within Poisk's 40 rings, the tile under the camera centre is
			// returned without checking whether it is free.
			if(found==null)
			{
			point = Terrain.getInstance().getCoordinateInTiles((int) GameActivity.getCamera().getCenterX(), (int) GameActivity.getCamera().getCenterY());
				mLanding = new Point(point);	
				result = point;
			}else{
				mLanding = new Point(found);
				result = found;
			}
		}

		return result;
	}

	// Обход по расширяющемуся контуру вокруг точки в поисках свободного места
	static Point Poisk(int pH,int pCount,Point pPointPoisk )
	{
		// Walks square rings outward from the given point and moves that same Point object as it
		// goes. It returns that object at the first tile that is 0 and passes FreeSpace. It
		// returns null after ring 40, for a null point, or on any exception.
		Point result = null;
		if(pCount<=40)	// stop
		{
			if(pPointPoisk!=null)
			{
			try{
				// Moves to the ring's start corner, pH to the right and one up. For pH 1 from
				// (x0,y0), the start is (x0+1,y0-1).
				pPointPoisk.y -= 1;
				pPointPoisk.x+=pH;
				// k minus 1 is the number of steps per side, (pH+1)*pCount. For pH 1 and pCount 1,
				// k is 3, so each side takes 2 steps: (x0+1,y0), (x0+1,y0+1), (x0,y0+1),
				// (x0-1,y0+1), (x0-1,y0), (x0-1,y0-1), (x0,y0-1), (x0+1,y0-1), the eight
				// neighbours.
				int k=pH*pCount+pCount+1;
				for (int i=1;i<k;i++)
				{
					pPointPoisk.y+=1;
					if(Terrain.getInstance().getTileV(pPointPoisk.x, pPointPoisk.y)==0&&FreeSpace(pPointPoisk,pH))
					{
						return pPointPoisk ;
					}
				}
				
				for (int i=1;i<k;i++)
				{
					pPointPoisk.x-=1;
					if(Terrain.getInstance().getTileV(pPointPoisk.x, pPointPoisk.y)==0&&FreeSpace(pPointPoisk,pH))
					{	
						return pPointPoisk ;
					}
				}
				
				for (int i=1;i<k;i++)
				{
					pPointPoisk.y-=1;
					if(Terrain.getInstance().getTileV(pPointPoisk.x, pPointPoisk.y)==0&&FreeSpace(pPointPoisk,pH))
					{
						return pPointPoisk ;
					}
				}
				
				for (int i=1;i<k;i++)
				{
					pPointPoisk.x+=1;
					if(Terrain.getInstance().getTileV(pPointPoisk.x, pPointPoisk.y)==0&&FreeSpace(pPointPoisk,pH))
					{
						return pPointPoisk ;
					}
				}
			// After the four sides the point is back at the ring's start corner, which is where
			// the next, wider ring begins.
			pCount+=1;
			result=Poisk(pH,pCount,pPointPoisk);
			}catch (Exception e) {

				// On an exception the error and the point reached are logged, and null is
				// returned, so getFreePoint falls back to the camera centre.
				GameLogger.e("", e);
				GameLogger.e("point "+pPointPoisk);
				result=null;
				
			}

		}
	}
		return result;
	}

	/**
	 * Checks the tiles of a square footprint other than the anchor, whose own tile callers check
	 * first. The anchor is the footprint's bottom-right corner, the one with the largest x and y.
	 */
	public static boolean FreeSpace(Point pPoint,int pH)
	{
		boolean free=true;
		switch (pH)
		{
		// A one-tile footprint has no extra tiles to check.
		case 1:
			free = true;
			break;
		case 2:
			// A size of 2 needs (x-1,y), (x-1,y-1) and (x,y-1) all to be 0.
			if(Terrain.getInstance().getTileV(pPoint.x-1, pPoint.y)==0)
			{
				if((Terrain.getInstance().getTileV(pPoint.x-1, pPoint.y-1)==0)&&( Terrain.getInstance().getTileV(pPoint.x, pPoint.y-1)==0))
				{
					free= true;
				}else{
					free= false;
				}
			}else{
				free= false;
			}
			break;
		case 3:
			// A size of 3 needs all eight other tiles of the 3x3 block reaching back to x-2 and
			// y-2 to be 0.
			if(Terrain.getInstance().getTileV(pPoint.x-1, pPoint.y)==0)
			{
				if(Terrain.getInstance().getTileV(pPoint.x-1, pPoint.y-1)==0)
				{

					if(Terrain.getInstance().getTileV(pPoint.x, pPoint.y-1)==0)
					{
						if(Terrain.getInstance().getTileV(pPoint.x-2, pPoint.y)==0)
						{
							if(Terrain.getInstance().getTileV(pPoint.x-2, pPoint.y-1)==0)
							{
								if(Terrain.getInstance().getTileV(pPoint.x-2, pPoint.y-2)==0)
								{
									if(Terrain.getInstance().getTileV(pPoint.x-1, pPoint.y-2)==0)
									{
										if(Terrain.getInstance().getTileV(pPoint.x, pPoint.y-2)==0)
										{
											free= true;
										}else{
											free= false;
										}
									}else{
										free= false;
									}
								}else{
									free= false;
								}
							}
							else{
								free= false;
							}
						}else{
							free= false;
						}
					}else{
						free= false;
					}
				}else{
					free= false;
				}
			}else{
				free= false;
			}
			break;
		default:
			// Any other size, such as 0 or 4, is never free. Poisk then scans all 40 rings without
			// success, and getFreePoint returns the camera-centre tile.
			free=false;
			break;
		}
		return free;
	}
	
	/**
	 * Places a castle at the spot given by searchCastle with no confirmation step. Prices are
	 * deducted as stored, without the clamp used in startBuildConstruction, unless the castle was
	 * bought before.
	 */
	public static void buildingCastle(int pBuildId)
	{
		GameUIShopAPI.hideShopStorage();
		Point position = GameObjectManager.getInstance().searchCastle();
		// The cast expects addGameObject to return a construction for a castle ID.
		GameObjectConstruction go = (GameObjectConstruction) GameObjectManager.getInstance().addGameObject(pBuildId, position.x, position.y);
		go.SavePosition(false);
		// When the castle was not saved before, both its coin and its ruby price are deducted,
		// even though the shop confirm names only one of them.
		if (!DatabaseAPI.getCastleSaved(pBuildId)) {
			GamePlayer.getInstance().getParameters().addCoins(-go.getInfo().getCoins());
			GamePlayer.getInstance().getParameters().addRubies(-go.getInfo().getRubies());
		}
		GamePlayer.getInstance().getParameters().addPopulation(go.getInfo().getPopulation());
		String castleIds = DatabaseAPI.getProperty("castle");
		// The "castle" property holds a comma-separated list of placed castle IDs. With "12"
		// stored and ID 15 placed, it becomes "12,15"; with null or an empty string it becomes
		// "15".
		if(castleIds!=null&&!castleIds.equalsIgnoreCase(""))
		{
			castleIds+=","+String.valueOf(pBuildId);
		}else{
			castleIds =String.valueOf(pBuildId);
		}
		DatabaseAPI.doUpdateProperty("castle",castleIds);
		// Used resources are recalculated after the population change, and then the main panel is
		// refreshed.
		GamePlayer.getInstance().getParameters().recalcUsedResources();
		GameUIMainAPI.getInstance().updateData();
	}

	public static boolean startBuildConstruction(int pBuildId, boolean pInOnce) {

		//Запрос информации об постройке
		final GameConstructionInfo gci = DatabaseAPI.getGameObjectConstruction(pBuildId);
		// Returns false only when no construction info exists for the ID. Otherwise placement mode
		// starts and the method returns true.
		if (gci == null) return false;

		//Определение первого незанятого пространства на поле
		Point tile = getFreePoint(gci.getWidth(), gci.getHeight());

		
		// The camera is moved to the free tile's pixel position before the object is created.
		final Point positionCamera=Terrain.getInstance().getCoordinateInPixels(tile.x, tile.y);
		
		GameInputController.getInstance().setCameraPosition(positionCamera);

		//Формировани и расстановка игрового объекта
		
		final GameObject go = GameObjectManager.getInstance().addGameObject(pBuildId, tile.x, tile.y);
		
		// The new object is then moved to the camera's current centre in pixels, and the user
		// action switches to object creation.
		go.doMove(GameActivity.getCamera().getCenterX(),GameActivity.getCamera().getCenterY());

		GameInputController.setUserAction(GameInputController.UserAction.CREATE_GAME_OBJECT);

		GameUIShopAPI.hideShopStorage();
		GameUIApproveButtons.showYesNoButton(new Callable<Boolean>() {
			public Boolean call() throws Exception {

				// A non-construction object leaves canBuild true. If SavePosition fails, the
				// callback returns false and nothing is charged.
				Boolean canBuild = true;
				if (go instanceof GameObjectConstruction) {
					if (((GameObjectConstruction) go).SavePosition(false)) {
						mLanding = new Point(go.getTileX(), go.getTileY());

						// Prices are clamped at 0, so a stored coin price of -5 charges nothing
						// and does not add coins.
						final int priceCoins = Math.max(0, ((GameObjectConstruction) go).getInfo().getCoins());
						final int priceRubies = Math.max(0, ((GameObjectConstruction) go).getInfo().getRubies());
						final int pricePopulation = Math.max(0, ((GameObjectConstruction) go).getInfo().getPopulation());

						// The building count for this construction ID is read after SavePosition
						// and before the prices are deducted.
						final int count = DatabaseAPI.getUserBuildingCount(((GameObjectConstruction) go).getInfo().getID());

						GamePlayer.getInstance().getParameters().addCoins(-priceCoins);
						GamePlayer.getInstance().getParameters().addRubies(-priceRubies);
						GamePlayer.getInstance().getParameters().addPopulation(pricePopulation);
						GameUIMainAPI.getInstance().updateData();

						//Если в режиме многократной покупки, то проверка условий
						canBuild = pInOnce || ((GameObjectConstruction) go).getInfo().getKind() == GameObjectConstruction.KIND_CHARACTER || ((GameObjectConstruction) go).getInfo().getKind() == GameObjectConstruction.KIND_SEASON_CHARACTER ||
								GamePlayer.getInstance().getParameters().getCoins() < priceCoins ||
								GamePlayer.getInstance().getParameters().getRubies() < priceRubies ||
								(GamePlayer.getInstance().getParameters().getMaxPopulation() -
										GamePlayer.getInstance().getParameters().getPopulation() < pricePopulation ||
										((GameObjectConstruction) go).getInfo().getCount() <= count && ((GameObjectConstruction) go).getInfo().getCount() > 0)
								? true : !startBuildConstruction(pBuildId, false);

					} else {
						canBuild = false;
					}
				}
				return canBuild;
			}
		}, new Callable<Boolean>() {
			// Cancelling disposes the unplaced object, clears the selection, resets the user
			// action and hides the tile grid. Nothing is charged on this path.
			public Boolean call() throws Exception {
				go.dispose();
				GameObjectManager.getInstance().setSelectedBuild(null);
				GameInputController.setUserAction(GameInputController.UserAction.NONE); 
				Terrain.getInstance().doHideTilesGrid();
				return true;
			}
		});

		return true;
	}

	/**
	 * Метод визуального вывода текста на указанные координаты с указанным цветом всплывающего текста.
	 * @param pFrom Точка старта
	 * @param pText Текст отображения
	 * @param pColor Цвет отображения
	 */
	public static void showFlyText(Point pFrom, String pText, Color pColor) {
		// Constructing FlyText is the whole effect; the instance is not kept here.
		new FlyText(pFrom, pText, pColor);
	}

	public static void ToastShow(final String pText) {
		// The Toast is posted to the Android UI thread, so ToastShow can be called from any
		// thread. It uses the short duration.
		GameActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(GameActivity.getInstance(), pText, Toast.LENGTH_SHORT).show();
			}
		});

	}

	public static Rectangle getRectFromView(View pView) {
		int[] location = new int[2];
		int[] size = new int[2];
		// The position is in absolute screen coordinates. A view at (100,200) sized 50x30 gives
		// Rectangle(100, 200, 50, 30), with the arguments passed as x, y, width and height.
		pView.getLocationOnScreen(location);
		size[0] = pView.getWidth();
		size[1] = pView.getHeight();

		return new Rectangle(location[0], location[1],
				size[0], size[1]);
	}

}
