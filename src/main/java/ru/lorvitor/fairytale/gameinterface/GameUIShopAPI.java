/*
 * Builds the in-game shop window, fills it with products read from the local database, and
 * switches between six product tabs. On setup, initialization starts a background thread that
 * reads every building with its requirement row, turns each one into a product record with prices,
 * income and a generated SQL availability query, and files it into the per-tab lists of
 * ShopStorageData. Meanwhile the UI thread inflates a small or big layout, depending on screen
 * height, and wires the tab and close buttons. Selecting a tab calls update, which waits on the UI
 * thread for the loader to finish before building that tab's item views once. Opening and closing
 * go through the inherited window frame, and in the small layout they also hide and restore the
 * main game layout.
 */
package ru.lorvitor.fairytale.gameinterface;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.lorvitor.contentmanaget.SoundManager;
import ru.lorvitor.contentobject.Rectangle;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.GameG;
import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.R;
import ru.lorvitor.fairytale.gameobjects.GameObjectConstruction;
import ru.lorvitor.fairytale.player.GamePlayer;
import ru.lorvitor.fairytale.sql.DatabaseAPI;
import ru.lorvitor.fairytale.sql.DatabaseOpenHelper;
import ru.lorvitor.fairytale.sql.info.GameConstructionInfo;
import ru.lorvitor.fairytale.sql.info.GameRequireInfo;
import ru.lorvitor.tools.DebugPanel;

/**
 * A single instance is shared through getInstance; the static helpers and the button listeners all
 * act on that instance.
 */
public class GameUIShopAPI extends GameUIWindowFrame{

	/**
	 * Root view inflated from either the small or the big shop layout; every other view field is
	 * looked up inside it.
	 */
	private RelativeLayout mShop = null;
	/**
	 * The coin and ruby bars are looked up only in the small layout and stay null in the big one,
	 * which is why setCoins and setRubies check for null.
	 */
	private TextView mCoinsText = null;
	private TextView mRubiesText = null;
	/**
	 * Each tab button has a decor frame and a background frame; selecting a tab gives the decor
	 * the selected drawable and makes the background transparent, and unselecting restores both
	 * drawables.
	 */
	private FrameLayout mShopNewButtonDecor = null;
	private FrameLayout mShopNewButtonBackground = null;
	private FrameLayout mShopCastleButtonDecor = null;
	private FrameLayout mShopCastleButtonBackground = null;
	private FrameLayout mShopFarmButtonDecor = null;
	private FrameLayout mShopFarmButtonBackground = null;
	private FrameLayout mShopBuildingsButtonDecor = null;
	private FrameLayout mShopBuildingsButtonBackground = null;
	private FrameLayout mShopDecorButtonDecor = null;
	private FrameLayout mShopDecorButtonBackground = null;
	private FrameLayout mShopCreaturesButtonDecor = null;
	private FrameLayout mShopCreaturesButtonBackground = null;

	/**
	 * Containers that receive one view per product of a tab; initAdaptersViews fills each one only
	 * while it has no children.
	 */
	private LinearLayout mNewListView = null;
	private LinearLayout mCastleListView = null;
	private LinearLayout mFarmListView = null;
	private LinearLayout mBuildingsListView = null;
	private LinearLayout mDecorationListView = null;
	private LinearLayout mCreaturesListView = null;

	/**
	 * Scroll wrappers around the list containers; select methods make one VISIBLE and unselect
	 * methods make it INVISIBLE, so only the current tab's list shows.
	 */
	private HorizontalScrollView mNewListViewL = null;
	private HorizontalScrollView mCastleListViewL = null;
	private HorizontalScrollView mFarmListViewL = null;
	private HorizontalScrollView mBuildingsListViewL = null;
	private HorizontalScrollView mDecorationListViewL = null;
	private HorizontalScrollView mCreaturesListViewL = null;

	/**
	 * Lazily created singleton returned by getInstance.
	 */
	private static GameUIShopAPI mAPI = null;
	
	/**
	 * Current tab: 0 castle, 1 farm, 2 buildings, 3 decor, 4 creatures, 5 new; the same numbers
	 * are stored as tabIndex on each product record.
	 */
	private int mTabSelected = 1;
	
	/**
	 * Fills the product lists once; they are read only after it has ended.
	 */
	private Thread mDataLoader;
	
	/**
	 * Opens the shared shop on the tab held in mTabSelected, through showShop().
	 */
	public static void showShopStorage (int pTab) {
		GameUIShopAPI.getInstance().showShop()	;
	}
	
	/**
	 * Closes the shared shop window through the inherited closeWindow.
	 */
	public static void hideShopStorage () {
		GameUIShopAPI.getInstance().closeWindow();
	}
	
	
	/**
	 * Starts the product loader thread first, then inflates and wires the views on the calling
	 * thread while it runs. update joins that thread, so mDataLoader must be set here before any
	 * tab is selected.
	 */
	@Override
	protected void initialization(){
		Thread aDataLoader = new Thread(){
			@Override
			public void run() {
								
				try {
					
					// The one-row `dual` table lets the item requirement query build a row per
					// item id with a plain select. The UNIQUE column together with INSERT OR
					// IGNORE keeps it at exactly one row, however many times this runs.
					DatabaseOpenHelper.getInstance().getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS `dual` (d INTEGER UNIQUE);");
					DatabaseOpenHelper.getInstance().getWritableDatabase().execSQL("INSERT OR IGNORE INTO `dual` VALUES(0);");
					
					// Ordering by requirement level, then id, sets the order in which products are
					// added to each list, and so their order on screen.
					Cursor cursor = DatabaseOpenHelper.getInstance().getWritableDatabase().rawQuery(
							"SELECT b.id, br.level FROM buildings b INNER JOIN buildings_require br ON b.require=br.id ORDER BY br.level , b.id ASC",null);
					
							try{
								
								if (cursor.moveToFirst()) {
									
									do{
										
										int aID = DatabaseOpenHelper.getInstance().getInt(cursor, "id");
										// The building with this id gets no product record and
										// appears in no tab.
										if (aID != 107) {
											
											GameConstructionInfo gci = DatabaseAPI.getGameObjectConstruction(aID);
											GameRequireInfo require = DatabaseAPI.getGameObjectConstructionRequire(gci.getIDRequires());		
											
											ShopStorageData.ProductRecord aProduct = new ShopStorageData.ProductRecord();
											aProduct.idBuild = gci.getID();
											// Icon name is the construction texture name followed
											// by "_icon", for example "mill" gives "mill_icon".
											aProduct.texture = gci.getTexture() +"_icon";
											aProduct.priceCoins = gci.getCoins();
											aProduct.priceRubies = gci.getRubies();
											// A construction without income data gets zero coin
											// and ruby income instead of a null reference.
											if (gci.getIncome() != null) {
												aProduct.incomeCoins = gci.getIncome().getCoins();
												aProduct.incomeRubies = gci.getIncome().getRubies();
											} else {
												aProduct.incomeCoins = 0;
												aProduct.incomeRubies = 0;
											}
													
											
											aProduct.textPrice = Integer.toString(gci.getCoins());
											// Build time falls back to 0 when the construction has
											// no build data.
											if (gci.getBuild() != null) {
												aProduct.textTime = gci.getBuild().getTime();
											} else {
												aProduct.textTime = 0;
											}
											
											aProduct.maxCount = gci.getCount();
											
											aProduct.require = require;
											
											
											// False only for the two castle kinds and true for
											// every other kind; it is kept on the record for the
											// code that evaluates the requirements.
											aProduct.mAndRequire = !(gci.getKind() == GameObjectConstruction.KIND_CASTLE || gci.getKind() == GameObjectConstruction.KIND_SEASON_CASTLE);
											
											// The availability query is built from parts joined
											// with "union all"; each part yields rows of Type, ID
											// and Value, and it stays empty when no limit or
											// requirement applies.
											aProduct.mQuery = "";
											
											// A count part exists only for a positive limit. For
											// maxCount 3 and id 12, Value is 1 while the copies of
											// building 12 in user_buildings plus user_warehouse
											// number fewer than 3, and 0 once they reach 3.
											if (aProduct.maxCount > 0) {
												aProduct.mQuery = "select 'count' as Type, b.building as ID, " + aProduct.maxCount +"<=0 OR Count(b.building)<"+aProduct.maxCount+" as Value from ( select a.building from user_buildings a where a.building = " + aProduct.idBuild +
										" union all  select w.building from user_warehouse w where w.building = " + aProduct.idBuild + " ) b ";
											}									
											
											 
											
											// A product with no requirement row keeps only the
											// count part, or an empty query.
											if (require != null){
												
												if (require.getQuestID() != -1) {
													
													DebugPanel.sendCommand("report", "Требуется квест " + require.getQuestID());
													
													// Interning lets the reference comparison with the
													// literal act as an equality test, so "union all" is
													// added only when an earlier part already exists.
													if (aProduct.mQuery.trim().intern() != "") {
														aProduct.mQuery += " union all ";
													}
													
													// One row whose Value is 1 when the highest state
													// recorded for the quest is 2; with no matching
													// quest row the aggregate still gives one row, with
													// a null Value.
													aProduct.mQuery += " select 'quest' as Type, q.id as ID, max(q.state)==2 as Value from user_quests q where q.id = " + aProduct.require.getQuestID();
													
												}
												
												
												if (require.getCollectionID() != -1) {
													
													DebugPanel.sendCommand("report", "Требуется коллекция " + require.getCollectionID());
													
													if (aProduct.mQuery.trim().intern() != "") {
														aProduct.mQuery += " union all ";
													}
													
													// Value is 1 when the player's summed count for the
													// collection is above zero; with no rows the sum is
													// null.
													aProduct.mQuery += " select 'collection' as Type, c.collection as ID, sum(c.count)>0 as Value from user_collections c where c.collection = " + aProduct.require.getCollectionID();
													
												}
												
												
												// Item requirements are used only when the first
												// entry is not negative; later entries equal to -1
												// are skipped.
												if (require.getItems().length > 0) {
													if (aProduct.require.getItems()[0]>-1) {
														
														
														DebugPanel.sendCommand("report", "Требуется предмет" + aProduct.require.getItems()[0]);
														
														if (aProduct.mQuery.trim().intern() != "") {
															aProduct.mQuery += " union all ";
														}
														
														// Each item id becomes a one-row select from `dual`,
														// and the left join to user_items gives Value 1 for
														// a held item and null for one not held. For items
														// {5, 9, -1} the inner part becomes "select 5 as ID
														// from `dual` union all select 9 as ID from `dual`".
														aProduct.mQuery += " select 'items' as Type, s.ID as ID, c.count>0 as Value from (select "+ aProduct.require.getItems()[0];
														
														for (int i = 1; i < aProduct.require.getItems().length; i++) {
															if (aProduct.require.getItems()[i]!=-1) {
																aProduct.mQuery += " as ID from `dual` union all select "+ aProduct.require.getItems()[i] + " ";
															}
														}
														
														aProduct.mQuery += " as ID from `dual`) as s left outer join user_items c on c.itemid = s.id ";
														
													}
												}
												
												// Building requirements are used only when the first
												// entry is not negative; every entry, including
												// later ones, goes into the filter.
												if (aProduct.require.getConstruction().length > 0) {
													if (aProduct.require.getConstruction()[0]>-1) {
														
														
														if (aProduct.mQuery.trim().intern() != "") {
															aProduct.mQuery += " union all ";
														}
														
														// For constructions {3, 4} the filter becomes " ID =
														// 3  OR ID =4 ".
														String block = " ID = " + aProduct.require.getConstruction()[0] + " ";
														
														for (int i = 1; i < aProduct.require.getConstruction().length; i++) {
															block = block + " OR ID =" + aProduct.require.getConstruction()[i] + " ";
														}
														
														
														// Counts each building in user_buildings and
														// user_warehouse, adds the two counts per id, and
														// gives Value 1 for each required building the
														// player has. A required building with no copies
														// produces no row at all rather than a row with
														// Value 0.
														aProduct.mQuery +=" select 'building' as Type, bb.building as ID, " +
																"sum(bb.ce)>0 as Value from ( select a.building, count(a.building ) as ce from user_buildings a " +
																" group by a.building " +
																"union all select w.building, count(w.building ) as ce from user_warehouse w " +
																"group by w.building) bb where "+ block +" group by ID ";
														
													}
												}
												
												
											}
											
											
											// Kinds 0 to 4 go only to their own tab list. Kinds 5
											// to 9 go to the matching tab list and also to the
											// "new" list. A kind outside 0 to 9 is placed in no
											// list.
											switch (gci.getKind()){
											case 0:{
												ShopStorageData.getInstance().buildingsItemsArray.add(aProduct);
												aProduct.tabIndex = 2;
												break;
											}
											case 1:{
												ShopStorageData.getInstance().farmItemsArray.add(aProduct);
												aProduct.tabIndex = 1;
												break;
											}
											case 2:{
												ShopStorageData.getInstance().creaturesItemsArray.add(aProduct);
												aProduct.tabIndex = 4;
												break;
											}
											case 3:{
												ShopStorageData.getInstance().decorationItemsArray.add(aProduct);
												aProduct.tabIndex = 3;
												break;
											}
											case 4:{
												ShopStorageData.getInstance().castleItemsArray.add(aProduct);
												aProduct.tabIndex = 0;
												break;
											}
											// Mapping for kinds 5 to 9: 5 farm, 6 buildings, 7
											// decor, 8 creatures, 9 castle, the same tabs as kinds
											// 1, 0, 3, 2 and 4.
											case 5:
											case 6:
											case 7:
											case 8:
											case 9:{
												
												switch (gci.getKind()){
												case 5:{
													ShopStorageData.getInstance().farmItemsArray.add(aProduct);
													aProduct.tabIndex = 1;
													break;
												}
												case 6:{
													ShopStorageData.getInstance().buildingsItemsArray.add(aProduct);
													aProduct.tabIndex = 2;
													break;
												}
												case 7:{
													ShopStorageData.getInstance().decorationItemsArray.add(aProduct);
													aProduct.tabIndex = 3;
													break;
												}
												case 8:{
													ShopStorageData.getInstance().creaturesItemsArray.add(aProduct);
													aProduct.tabIndex = 4;
													break;
												}
												case 9:{
													ShopStorageData.getInstance().castleItemsArray.add(aProduct);
													aProduct.tabIndex = 0;
													break;
												}
												
												
												}
												
												// A separate record built from the first one, so it
												// can carry tab index 5 while the original keeps its
												// own tab.
												ShopStorageData.ProductRecord aNewProduct = new ShopStorageData.ProductRecord(aProduct);
												aNewProduct.tabIndex = 5;
												ShopStorageData.getInstance().newItemsArray.add(aNewProduct);
												
												break;
											}
											
											}
											
											
										}			
										
									}while(cursor.moveToNext());
									
								}
							
								
							}finally {
								// Runs on success and on an exception inside the loop, so the
								// cursor is closed in either case.
								if(cursor != null && !cursor.isClosed()){
									cursor.close();
								}
								
							}
				} catch (NoSuchFieldException e) {
					// A NoSuchFieldException from the lookups is logged and ends loading, leaving
					// the lists with whatever was added before it.
					GameLogger.e("", e);
				}
						
			}
			
		};
		// Started before the layout is inflated so the database work overlaps with view setup; the
		// reference is kept for update to join.
		aDataLoader.start();
		mDataLoader = aDataLoader;
		
		
		LayoutInflater aLayoutInflater = GameActivity.getInstance().getLayoutInflater();
		
		// Small screens get the small layout, which also holds the coin and ruby bars; others get
		// the big one.
		if (typeOfShop() == 1)
		{
			mShop = (RelativeLayout) aLayoutInflater.inflate(R.layout.shop_layout_small, null);			
			// Setting a listener makes the small full-screen layout clickable, so taps on it are
			// consumed and do not reach the views beneath.
			mShop.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					
				}
				
			});
			
		}  
		else {
			
			mShop = (RelativeLayout) aLayoutInflater.inflate(R.layout.shop_layout_big, null);
			
		}
		
		

		// The window starts hidden; openWindowFrame makes it visible.
		mShop.setVisibility(View.GONE);
		
		mShopNewButtonDecor = (FrameLayout) mShop.findViewById(R.id.shop_newbutton_decor);
		mShopNewButtonBackground = (FrameLayout) mShop.findViewById(R.id.shop_newbutton_background);
		mShopCastleButtonDecor = (FrameLayout) mShop.findViewById(R.id.shop_castlebutton_decor);
		mShopCastleButtonBackground = (FrameLayout) mShop.findViewById(R.id.shop_castlebutton_background);
		mShopFarmButtonDecor = (FrameLayout) mShop.findViewById(R.id.shop_farmbutton_decor);
		mShopFarmButtonBackground = (FrameLayout) mShop.findViewById(R.id.shop_farmbutton_background);
		mShopBuildingsButtonDecor = (FrameLayout) mShop.findViewById(R.id.shop_buildingsbutton_decor);
		mShopBuildingsButtonBackground = (FrameLayout) mShop.findViewById(R.id.shop_buildingsbutton_background);
		mShopDecorButtonDecor = (FrameLayout) mShop.findViewById(R.id.shop_decorbutton_decor);
		mShopDecorButtonBackground = (FrameLayout) mShop.findViewById(R.id.shop_decorbutton_background);
		mShopCreaturesButtonDecor = (FrameLayout) mShop.findViewById(R.id.shop_creaturesbutton_decor);
		mShopCreaturesButtonBackground = (FrameLayout) mShop.findViewById(R.id.shop_creaturesbutton_background);
		
		// Only the small layout has the currency bars, so the big layout leaves these null.
		if (typeOfShop() == 1)
		{
			mCoinsText = (TextView) mShop.findViewById(R.id.shop_coins_bar);
			mRubiesText = (TextView) mShop.findViewById(R.id.shop_rubies_bar);
		}
		else{
			mCoinsText = null;
			mRubiesText = null;
		}
		
		mNewListView = (LinearLayout) mShop.findViewById(R.id.newhorisontallistview);
		mCastleListView = (LinearLayout) mShop.findViewById(R.id.castlehorisontallistview);
		mFarmListView = (LinearLayout) mShop.findViewById(R.id.farmhorisontallistview);
		mBuildingsListView = (LinearLayout) mShop.findViewById(R.id.buildingshorisontallistview);
		mDecorationListView = (LinearLayout) mShop.findViewById(R.id.decorationhorisontallistview);
		mCreaturesListView = (LinearLayout) mShop.findViewById(R.id.creatureshorisontallistview);
		
		
		mNewListViewL = (HorizontalScrollView) mShop.findViewById(R.id.newhorisontallistviewL);
		mCastleListViewL = (HorizontalScrollView) mShop.findViewById(R.id.castlehorisontallistviewL);
		mFarmListViewL = (HorizontalScrollView) mShop.findViewById(R.id.farmhorisontallistviewL);
		mBuildingsListViewL = (HorizontalScrollView) mShop.findViewById(R.id.buildingshorisontallistviewL);
		mDecorationListViewL = (HorizontalScrollView) mShop.findViewById(R.id.decorationhorisontallistviewL);
		mCreaturesListViewL = (HorizontalScrollView) mShop.findViewById(R.id.creatureshorisontallistviewL);
		
		// Tab state is set back to farm here, so the first showShop() after setup opens the farm
		// tab.
		mTabSelected = 1;
		
		// Each tab button plays a click sound, clears every tab's selection and selects its own
		// tab, which also runs update.
		mShop.findViewById(R.id.shop_newbutton).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play_button_click();
				unselectAll();
				selectNew();
			}
			
		});
		
		mShop.findViewById(R.id.shop_castlebutton).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				SoundManager.getInstance().play_button_click();
				unselectAll();
				selectCastle();
				
			}
			
		});
		
		mShop.findViewById(R.id.shop_farmbutton).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				SoundManager.getInstance().play_button_click();
				unselectAll();
				selectFarm();
				
			}
			
		});
		
		mShop.findViewById(R.id.shop_buildingsbutton).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				SoundManager.getInstance().play_button_click();
				unselectAll();
				selectBuildings();
				
			}
			
		});
		
		mShop.findViewById(R.id.shop_decorbutton).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				SoundManager.getInstance().play_button_click();
				unselectAll();
				selectDecor();
				
			}
			
		});
		
		mShop.findViewById(R.id.shop_creaturesbutton).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				SoundManager.getInstance().play_button_click();
				unselectAll();
				selectCreatures();
				
			}
			
		});
		
		// Close plays the cancel sound and goes through hideShopStorage, and so through the
		// inherited closeWindow.
		mShop.findViewById(R.id.shop_closebutton).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play_button_cancel();
				hideShopStorage();
			}
			
		});
		
		
		// Starting every list empty lets initAdaptersViews fill each one on first selection.
		mNewListView.removeAllViewsInLayout();
		mCastleListView.removeAllViewsInLayout();
		mFarmListView.removeAllViewsInLayout();
		mBuildingsListView.removeAllViewsInLayout();
		mCreaturesListView.removeAllViewsInLayout();
		mDecorationListView.removeAllViewsInLayout();

	
		
		// The shop is placed over the whole activity content area but stays GONE until opened.
		GameActivity.getInstance().addContentView(mShop, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Resets all tabs, clears the refresh flags in ShopStorageData, selects the requested tab and
	 * then opens the window. A value outside 0 to 5 opens the window with no tab selected.
	 */
	private void showShop(int pTab){
		
		unselectAll();
		
		// Selecting a tab runs update, which builds views only where refreshEnabled allows, so the
		// flags are cleared before the selection below.
		ShopStorageData.getInstance().clearRefreshEnabled();
		
		
		switch (pTab){
		case 0:{
			selectCastle();
			break;
		}
		case 1:{
			selectFarm();
			break;
		}
		case 2:{
			selectBuildings();
			break;
		}
		case 3:{
			selectDecor();
			break;
		}
		case 4:{
			selectCreatures();
			break;
		}
		case 5:{
			selectNew();
			break;
		}
		}
		
		// Opening comes after the tab selection, so the window shows with its list already chosen.
		openWindow();
		
				
		
	}

	/**
	 * Reopens on whichever tab was last selected.
	 */
	private void showShop(){
		
				
		showShop(mTabSelected);
		
	}
	
	
	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	public static GameUIShopAPI getInstance(){
		if (mAPI == null) {
			mAPI = new GameUIShopAPI();
			return mAPI;
		} else {
			return mAPI;
		}
	}
	
	
	/**
	 * Returns 1 (small) when the reported physical screen height is below 3.0, otherwise 2 (big);
	 * layout choice, the currency bars and main layout handling all branch on it.
	 */
	public static int typeOfShop () {
		if (GameG.GScreenResolution.getScreenPhysicalHeight() < 3.0f) {
			//small
			return 1;
		} else {
			
			//big
			return 2;
		}
	}
	
	/**
	 * Restores the unselected look on all six tab buttons and hides all six lists, so that exactly
	 * one select call afterwards leaves a single tab shown.
	 */
	public void unselectAll(){

		unselectCastle();
		unselectFarm();
		unselectBuildings();
		unselectDecor();
		unselectCreatures();
		unselectNew();
		
	}
	
	
	/**
	 * Looks up a drawable resource id by field name through reflection on R.drawable; any failure
	 * is logged and -1 is returned.
	 */
	public int getIDDrawableFromName(String pName){
		int aId = -1;
		
	    java.lang.reflect.Field idField;
	    
		try {
			idField = R.drawable.class.getDeclaredField(pName);
		    aId = idField.getInt(null);
		} catch (Exception e) {
			 GameLogger.e("", e);
		}
		
		return aId;
	}
	
	/**
	 * The select methods share one pattern: mark the button, store the tab number, run update,
	 * then show the tab's scroll view. This one uses tab 5, the "new" list.
	 */
	public void selectNew(){
		mShopNewButtonDecor.setBackgroundResource(R.drawable.btn_category_selected_bg);
		mShopNewButtonBackground.setBackgroundColor(0x00000000);
		mTabSelected = 5;
		update();
		
		mNewListViewL.setVisibility(View.VISIBLE);
		
	
	}
	
	/**
	 * The unselect methods share one pattern: restore both button drawables and hide the tab's
	 * scroll view without clearing its items.
	 */
	public void unselectNew(){
		mShopNewButtonDecor.setBackgroundResource(R.drawable.btn_category_bg);
		mShopNewButtonBackground.setBackgroundResource(R.drawable.btn_category_up);
		mNewListViewL.setVisibility(View.INVISIBLE);
		
				
	}
	
	
	public void selectCastle(){
		mShopCastleButtonDecor.setBackgroundResource(R.drawable.btn_category_selected_bg);
		mShopCastleButtonBackground.setBackgroundColor(0x00000000);
		mTabSelected = 0;
		update();
		
		mCastleListViewL.setVisibility(View.VISIBLE);
		
	}
	
	public void unselectCastle(){
		mShopCastleButtonDecor.setBackgroundResource(R.drawable.btn_category_bg);
		mShopCastleButtonBackground.setBackgroundResource(R.drawable.btn_category_up);
		mCastleListViewL.setVisibility(View.INVISIBLE);
		
				
	}
	
	public void selectFarm(){
		mShopFarmButtonDecor.setBackgroundResource(R.drawable.btn_category_selected_bg);
		mShopFarmButtonBackground.setBackgroundColor(0x00000000);
		mTabSelected = 1;
		update();
		
		mFarmListViewL.setVisibility(View.VISIBLE);
		
	}
	
	public void unselectFarm(){
		mShopFarmButtonDecor.setBackgroundResource(R.drawable.btn_category_bg);
		mShopFarmButtonBackground.setBackgroundResource(R.drawable.btn_category_up);
		mFarmListViewL.setVisibility(View.INVISIBLE);
				
	}
	
	public void selectBuildings(){
		mShopBuildingsButtonDecor.setBackgroundResource(R.drawable.btn_category_selected_bg);
		mShopBuildingsButtonBackground.setBackgroundColor(0x00000000);
		mTabSelected = 2;
		update();
		
		mBuildingsListViewL.setVisibility(View.VISIBLE);
		
	}
	
	public void unselectBuildings(){
		mShopBuildingsButtonDecor.setBackgroundResource(R.drawable.btn_category_bg);
		mShopBuildingsButtonBackground.setBackgroundResource(R.drawable.btn_category_up);
		mBuildingsListViewL.setVisibility(View.INVISIBLE);
		
				
	}
	
	public void selectDecor(){
		mShopDecorButtonDecor.setBackgroundResource(R.drawable.btn_category_selected_bg);
		mShopDecorButtonBackground.setBackgroundColor(0x00000000);
		mTabSelected = 3;
		update();
		
		mDecorationListViewL.setVisibility(View.VISIBLE);
		
	}
	
	public void unselectDecor(){
		mShopDecorButtonDecor.setBackgroundResource(R.drawable.btn_category_bg);
		mShopDecorButtonBackground.setBackgroundResource(R.drawable.btn_category_up);
		mDecorationListViewL.setVisibility(View.INVISIBLE);
		
				
	}
	
	public void selectCreatures(){
		mShopCreaturesButtonDecor.setBackgroundResource(R.drawable.btn_category_selected_bg);
		mShopCreaturesButtonBackground.setBackgroundColor(0x00000000);
		mTabSelected = 4;
		update();
		
		mCreaturesListViewL.setVisibility(View.VISIBLE);
		
	}
	
	public void unselectCreatures(){
		mShopCreaturesButtonDecor.setBackgroundResource(R.drawable.btn_category_bg);
		mShopCreaturesButtonBackground.setBackgroundResource(R.drawable.btn_category_up);
		mCreaturesListViewL.setVisibility(View.INVISIBLE);
		
				
	}
	
	/**
	 * Does nothing in the big layout, where the coin bar is null.
	 */
	public void setCoins(String pCoins) {
		if (mCoinsText!=null) {
			mCoinsText.setText(pCoins);
		}
	}
	
	public void setRubies(String pRubies) {
		if (mRubiesText!=null) {
			mRubiesText.setText(pRubies);
		}
	}
	
	@Override
	protected void doApplyLocalization() {

	}

	/**
	 * In the small layout the main game layout is reopened when the shop closes, undoing what
	 * openWindowFrame did.
	 */
	@Override
	protected void closeWindowFrame(Object... pArgs) {
		
		if (typeOfShop() == 1) {
			GameUIMainAPI.getInstance().openLayout();
		}
		
		mShop.setVisibility(View.INVISIBLE);
		
	}

	/**
	 * In the small layout the main game layout is closed while the shop is open; coin and ruby
	 * totals are read from the player before the shop becomes visible.
	 */
	@Override
	protected void openWindowFrame(Object... pArgs) {
		
		if (typeOfShop() == 1) {
			GameUIMainAPI.getInstance().closeLayout();
		}
		
			setCoins(Long.toString(GamePlayer.getInstance().getParameters().getCoins()));
			setRubies(Long.toString(GamePlayer.getInstance().getParameters().getRubies()));

		
		mShop.setVisibility(View.VISIBLE);
		
	}
	

		
	
	/**
	 * Builds item views for the tab in mTabSelected from the matching ShopStorageData list, adding
	 * each product's view in list order.
	 */
	private void initAdaptersViews(){
		
		
		
		switch(mTabSelected){
		
		case 0: {
			
			// A list is filled only while it has no children, so views are built once per tab and
			// later calls leave an already filled list unchanged.
			if (mCastleListView.getChildCount() <= 0 ) {
				
				mCastleListView.removeAllViewsInLayout();
				
				for (int i = 0; i < ShopStorageData.getInstance().castleItemsArray.size(); i++){
					mCastleListView.addView(ShopStorageData.getInstance().castleItemsArray.get(i).getPlashka());
				}
				
				
				
			}
			
			break;
		}
		
		case 1:{
			
			
			if (mFarmListView.getChildCount() <= 0 ) {
				
				mFarmListView.removeAllViewsInLayout();
				
				for (int i = 0; i < ShopStorageData.getInstance().farmItemsArray.size(); i++){
					mFarmListView.addView(ShopStorageData.getInstance().farmItemsArray.get(i).getPlashka());
				}
			}
			
			break;
		}
		
		case 2:{
			
			if (mBuildingsListView.getChildCount() <= 0 ) {
				
				mBuildingsListView.removeAllViewsInLayout();
				for (int i = 0; i < ShopStorageData.getInstance().buildingsItemsArray.size(); i++){
					mBuildingsListView.addView(ShopStorageData.getInstance().buildingsItemsArray.get(i).getPlashka());
				}
			}
			
			
			break;
		}
		
		case 3:{
			
			if (mDecorationListView.getChildCount() <= 0 ) {
	
				mDecorationListView.removeAllViewsInLayout();
				

				for (int i = 0; i < ShopStorageData.getInstance().decorationItemsArray.size(); i++){
					mDecorationListView.addView(ShopStorageData.getInstance().decorationItemsArray.get(i).getPlashka());
				}
			}
			
			break;
		}
		
		case 4:{

            if (mCreaturesListView.getChildCount() <= 0 ) {

                mCreaturesListView.removeAllViewsInLayout();

                for (int i = 0; i < ShopStorageData.getInstance().creaturesItemsArray.size(); i++){
                    mCreaturesListView.addView(ShopStorageData.getInstance().creaturesItemsArray.get(i).getPlashka());
                }

            }
			
			break;
		}
		
		case 5:{
			
			if (mNewListView.getChildCount() <= 0 ) {
				mNewListView.removeAllViewsInLayout();
				for (int i = 0; i < ShopStorageData.getInstance().newItemsArray.size(); i++){
					mNewListView.addView(ShopStorageData.getInstance().newItemsArray.get(i).getPlashka());
				}
			}
			
			break;
		}
		
		}
		
		
	}
	


	/**
	 * Posts the refresh to the UI thread. There it waits for the loader, rebuilds the current tab
	 * when ShopStorageData allows it, and rewrites the currency bars.
	 */
	public void update() {
		
		GameActivity.getInstance().runOnUiThread(new Runnable(){
			
			@Override
			public void run() {
					
				// A tab built or refreshed from lists still being filled would stay short
				try {
					// Joining on the UI thread blocks it until loading ends; after that, each
					// later call returns at once.
					mDataLoader.join();
				} catch (InterruptedException e) {
					GameLogger.e("", e);
				}
				// Whether the current tab may be rebuilt is decided by the flags in
				// ShopStorageData, which showShop clears and updateImmediately sets.
				if (ShopStorageData.getInstance().refreshEnabled(mTabSelected)) {
					initAdaptersViews();
				}
					
				setRubies(Long.toString(GamePlayer.getInstance().getParameters().getRubies()));
				setCoins(Long.toString(GamePlayer.getInstance().getParameters().getCoins()));
				
					
			}
			
		});

	}
	
	/**
	 * Sets the refresh flag for the current tab before update, so update reaches initAdaptersViews
	 * for it.
	 */
	public void updateImmediately() {
		ShopStorageData.getInstance().needRefreshEnabled(mTabSelected);
		
		update();
	}
	
	/**
	 * Builds the views for tabs 0 to 5 in turn on the calling thread; it leaves mTabSelected at 5,
	 * so the next showShop() opens the "new" tab.
	 */
	public void updateAll() {
		
		for (int i=0;i<6;i++) {
			mTabSelected = i;
			initAdaptersViews();
		}
		
	}

	/**
	 * Returns the screen rectangle of the product view at pIndex in the current tab's list,
	 * computed by GameHUD.getRectFromView.
	 */
	public Rectangle getRectPlashka(int pIndex){
		
	
		
		View aView = null; 
		
		switch(mTabSelected){
		
		case 0: {
			
			aView = ShopStorageData.getInstance().castleItemsArray.get(pIndex).getPlashka();
			
			break;
		}
		
		case 1:{
			
			aView = ShopStorageData.getInstance().farmItemsArray.get(pIndex).getPlashka();
			
			break;
		}
		
		case 2:{
			
			aView = ShopStorageData.getInstance().buildingsItemsArray.get(pIndex).getPlashka();
					
			
			break;
		}
		
		case 3:{
			
			aView = ShopStorageData.getInstance().decorationItemsArray.get(pIndex).getPlashka();
				
			
			break;
		}
		
		case 4:{
			
			aView = ShopStorageData.getInstance().creaturesItemsArray.get(pIndex).getPlashka();
			
			
			break;
		}
		
		case 5:{
			
			aView = ShopStorageData.getInstance().newItemsArray.get(pIndex).getPlashka();
			

			break;
		}
		
		
		}
	
		// A null view, or a tab number outside 0 to 5, gives null instead of a rectangle.
		if (aView==null)
		{
			return null;
		}
		else
		{
			
			
			return GameHUD.getRectFromView(aView);
			
						
		}
		
		
	}
	
}
