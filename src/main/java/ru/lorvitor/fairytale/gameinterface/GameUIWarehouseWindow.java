/*
 * Shows a full-screen warehouse window that lists stored buildings and items, lets the player pick
 * one, and for a building starts placing it on the map at the camera centre. Each opening resets
 * the selection and rebuilds the list from GameWarehouseInfo. Tapping a row highlights it and
 * fills the detail panel through showSelectedInfo, which records the pick in mSelected. The Use
 * button reads mSelected, creates a temporary game object, closes the window and passes the
 * confirm and cancel steps to GameUIApproveButtons. Confirming saves the building, applies its
 * bonuses to the player and removes it from the warehouse; cancelling discards the temporary
 * object.
 */
package ru.lorvitor.fairytale.gameinterface;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Callable;

import ru.lorvitor.contentmanaget.ContentManager;
import ru.lorvitor.contentmanaget.SoundManager;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.R;
import ru.lorvitor.fairytale.gameobjects.GameObject;
import ru.lorvitor.fairytale.gameobjects.GameObjectConstruction;
import ru.lorvitor.fairytale.gameobjects.GameObjectManager;
import ru.lorvitor.fairytale.player.GamePlayer;
import ru.lorvitor.fairytale.sql.DatabaseAPI;
import ru.lorvitor.fairytale.sql.info.GameConstructionInfo;
import ru.lorvitor.fairytale.sql.info.GameItemInfo;
import ru.lorvitor.fairytale.sql.info.GameWarehouseBuildingElement;
import ru.lorvitor.fairytale.sql.info.GameWarehouseElement;
import ru.lorvitor.fairytale.sql.info.GameWarehouseInfo;
import ru.lorvitor.fairytale.sql.info.GameWarehouseItemElement;
import ru.lorvitor.fairytale.sql.info.PlayerBuildingsInfo;
import ru.lorvitor.fairytale.terrain.Terrain;
import ru.lorvitor.tools.GameCalculator;
import ru.lorvitor.tools.services.GameLocalization;

public class GameUIWarehouseWindow extends GameUIWindowFrame{
	private static GameUIWarehouseWindow mInstance;
	
    private View mWindow;
    private TextView mHeaderView;
    private TextView mSelectionNameView;
    private TextView mIncomeGoldLbl;
    private TextView mIncomeExperienceLbl;
    private TextView mBuildView;
    private LinearLayout mUseBtn;
    private LinearLayout mElementList;
    private LinearLayout mSelectedInfoView;
    private TextView mIncomeTimeView;
    private TextView mIncomeGoldCount;
    private TextView mIncomeExpoCount;
    private TextView mBuildFabulCount;
    private TextView mBuildPopulCount;
    private TextView mUseLbl;
    
    /**
     * Element chosen in the list, or null. It is set by showSelectedInfo, cleared on every
     * opening, and read by the Use button handler.
     */
    private GameWarehouseElement mSelected;
	
    /**
     * The new instance is not stored here. initialization, which the base constructor runs through
     * runOnUiThread, assigns mInstance; on the UI thread runOnUiThread runs it at once, so the
     * field is set before this returns.
     */
    public static GameUIWarehouseWindow getInstance() {
        if (mInstance == null)
        	new GameUIWarehouseWindow();
        return mInstance;
    }
    
	@Override
	protected void initialization() {
		// The constructed object is kept only through this assignment, since getInstance discards
		// the result of new.
		mInstance = this;
		mWindow = GameActivity.getInstance().getLayoutInflater().inflate(R.layout.warehouse_window, null);
		mWindow.setVisibility(View.INVISIBLE);
		mHeaderView = (TextView)mWindow.findViewById(R.id.warehouse_header_lbl);
		mSelectionNameView = (TextView)mWindow.findViewById(R.id.warehouse_selected_name_lbl);
		mIncomeTimeView = (TextView)mWindow.findViewById(R.id.warehouse_income_time_lbl);
		mIncomeGoldLbl = (TextView)mWindow.findViewById(R.id.warehouse_income_gold_lbl);
		mIncomeExperienceLbl = (TextView)mWindow.findViewById(R.id.warehouse_income_expierence_lbl);
		mIncomeGoldCount = (TextView)mWindow.findViewById(R.id.warehouse_income_gold_count_lbl);
		mIncomeExpoCount = (TextView)mWindow.findViewById(R.id.warehouse_income_experience_count_lbl);
		mBuildView = (TextView)mWindow.findViewById(R.id.warehouse_build_lbl);
		mBuildFabulCount = (TextView)mWindow.findViewById(R.id.warehouse_biuld_fabul_count_lbl);
		mBuildPopulCount = (TextView)mWindow.findViewById(R.id.warehouse_biuld_popul_count_lbl);
		mUseBtn = (LinearLayout)mWindow.findViewById(R.id.warehouse_use_btn);
		mUseLbl = (TextView)mWindow.findViewById(R.id.warehouse_use_lbl);
		mSelectedInfoView = (LinearLayout)mWindow.findViewById(R.id.warehouse_selected_info_view);
		mElementList = (LinearLayout)mWindow.findViewById(R.id.warehouse_elements_list);
		
		// An empty listener makes the full-screen root clickable, so taps on its background are
		// consumed instead of reaching views underneath.
		mWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
		
		mWindow.findViewById(R.id.warehouse_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	SoundManager.getInstance().play_button_cancel();
            	GameUIWarehouseWindow.this.closeWindow();
            }
        });
		
		mWindow.findViewById(R.id.warehouse_use_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	SoundManager.getInstance().play_button_click();
            	GameUIWarehouseWindow.this.onUseClick();
            }
        });
		
		
        
        // Starts placing the selected building. Nothing happens with no selection or with an item.
        // mSelected is copied into the final sel, so the callbacks keep this element even after a
        // later opening resets mSelected.
        mUseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (mSelected == null) return;
            	
            	if (mSelected instanceof GameWarehouseItemElement) return;
            	final GameWarehouseBuildingElement sel = (GameWarehouseBuildingElement) mSelected;
            	
            	SoundManager.getInstance().play_button_click();
    			// The camera centre is turned into a tile to create the object, while doMove below
    			// puts it at the exact centre point.
    			Point tile = Terrain.getInstance().getCoordinateInTiles((int)GameActivity.getCamera().getCenterX(), (int)GameActivity.getCamera().getCenterY());
            	final int buildID = sel.getID();
            	final int selectedID = sel.getElementID();
            	// The id, element id and built flag are captured now, so the confirm callback
            	// stores the state the chosen entry had at the time of the click.
            	final boolean builded = sel.getBuilded(selectedID);
            	final GameObject go = GameObjectManager.getInstance().addGameObject(buildID, tile.x, tile.y);
				go.doMove(GameActivity.getCamera().getCenterX(), GameActivity.getCamera().getCenterY());
				// Puts input into object-creation mode; the cancel callback sets it back to NONE.
				GameInputController.setUserAction(GameInputController.UserAction.CREATE_GAME_OBJECT );
				GameUIWarehouseWindow.this.closeWindow();
				
				GameUIApproveButtons.showYesNoButton(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
		            	// In the confirm callback, an object that is not a construction returns
		            	// true without saving. A construction that fails checkCanSave returns
		            	// false and nothing is saved.
		            	if (go instanceof GameObjectConstruction) {
			               if (((GameObjectConstruction) go).checkCanSave()) {
			        	   	 // The record gets id -1 and the object's tile at confirm time.
			        	   	 // Missing income or build data become zero times and counts, and the
			        	   	 // level comes from the warehouse element.
			        	   	 PlayerBuildingsInfo pbi = new PlayerBuildingsInfo(-1, ((GameObjectConstruction) go).getInfo().getID(), go.getTileX(), go.getTileY(), false, builded,
			        	   			 ((GameObjectConstruction) go).getInfo().getIncome() != null ? ((GameObjectConstruction) go).getInfo().getIncome().getTime() : 0,
			        	   			 ((GameObjectConstruction) go).getInfo().getBuild() != null ? ((GameObjectConstruction) go).getInfo().getBuild().getTime() : 0,
			        	   			 ((GameObjectConstruction) go).getInfo().getIncome() != null ? ((GameObjectConstruction) go).getInfo().getIncome().getCount() : 0, sel.getLevel(selectedID));
			        	   	 // The construction is loaded from the record before anything is
			        	   	 // written, so a null result returns false with the database, player
			        	   	 // and warehouse unchanged.
			        	   	 GameObjectConstruction gob = GameObjectConstruction.loadConstruction(pbi, false);
			        	   	 if (gob == null) return	false;
			        	   	 DatabaseAPI.setPlayerBuildingsItem(pbi, null);
			        	   	 // Bonuses are added only when positive, so zero or negative values
			        	   	 // never lower the player's fabulousness or population.
			        	   	 if (((GameObjectConstruction) go).getInfo().getBuild() != null && ((GameObjectConstruction) go).getInfo().getBuild().getFabulousness() > 0) 
			        	   		 GamePlayer.getInstance().getParameters().addFabulousness(((GameObjectConstruction) go).getInfo().getBuild().getFabulousness());
			        	   	 if (((GameObjectConstruction) go).getInfo().getBuild() != null && ((GameObjectConstruction) go).getInfo().getBuild().getPopulation() > 0) 
			        	   		 GamePlayer.getInstance().getParameters().addMaxPopulation(((GameObjectConstruction) go).getInfo().getBuild().getPopulation());
			        	   	 if (((GameObjectConstruction) go).getInfo().getPopulation() > 0) 
			        	   		 GamePlayer.getInstance().getParameters().addPopulation(((GameObjectConstruction) go).getInfo().getPopulation());
                // Заказывам обновление интерфейса с новыми параметрами персонажа
			        	   	 GameUIMainAPI.getInstance().updateData();
			        	   	GamePlayer.getInstance().getParameters().recalcUsedResources();  //пересчитываем рабов
			        	   	 // The temporary placement object is disposed once the record is
			        	   	 // saved, and the warehouse entry is removed last, after every earlier
			        	   	 // step has run.
			        	   	 go.dispose();
			        	   	 GameWarehouseInfo.removeFromWarehouse(sel, selectedID);
			        	   	 return true;
			               }
			               return false;
		            	} 
		            	return true;
                    }
                }, new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                    	// Cancel discards the temporary object and undoes the placement state set
                    	// above: the selected build, the input mode and the tile grid.
                    	go.dispose();
                    	GameObjectManager.getInstance().setSelectedBuild(null);
                    	GameInputController.setUserAction(GameInputController.UserAction.NONE);
                    	Terrain.getInstance().doHideTilesGrid();
                        return true;
                    }
                });
			}
        });
        
        
       
        
        GameActivity.getInstance().addContentView(mWindow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	private void onUseClick() {
		GameUIWarehouseWindow.this.closeWindow();
	}

	public static void showWarehouse() {
		GameUIWarehouseWindow.getInstance().openWindow();
	}

	/**
	 * Rebuilds the list from scratch. Old rows are dropped, the detail panel is hidden and the
	 * name shows the not-selected text. GameWarehouseInfo is then refreshed before its elements
	 * are read, and one row is added per element in list order.
	 */
	private void updateWarehouseList() {
		mElementList.removeAllViewsInLayout();
		mSelectedInfoView.setVisibility(View.INVISIBLE);
		mSelectionNameView.setText(GameLocalization.getAlias("warehouse_not_selected"));
		GameWarehouseInfo.updateData();
		final List<GameWarehouseElement> elements = GameWarehouseInfo.getElements();
		for (int i = 0; i < elements.size(); i++) {
			mElementList.addView(getElement(elements.get(i)));
		}
	}
	
	/**
	 * Inflates one row with the element's id, count and icon. Type 1 loads the building icon from
	 * gfx/buildings/icons/<texture>_icon.png; any other type loads the item picture from
	 * gfx/items/<texture>.png.
	 */
	private View getElement(final GameWarehouseElement pObject) {
		View aView = LayoutInflater.from(GameActivity.getInstance().getApplicationContext()).inflate(R.layout.warehouse_element, null);
		((TextView)aView.findViewById(R.id.warehouse_element_id)).setText(Integer.toString(pObject.getID()));
		((TextView)aView.findViewById(R.id.warehouse_element_count)).setText(Integer.toString(pObject.getCount()));
		InputStream is = null;
		try {
			// type 1 is a building, anything else is an item
			if (pObject.getType() == 1) {
				GameConstructionInfo gci = DatabaseAPI.getGameObjectConstruction(pObject.getID());
				is = ContentManager.getFileAsStreamOrError("gfx/buildings/icons/" + gci.getTexture() + "_icon.png");
			} else {
				GameItemInfo gii = DatabaseAPI.getGameItem(pObject.getID());
				is = ContentManager.getFileAsStreamOrError("gfx/items/" + gii.getTexture() + ".png");
			}
			aView.findViewById(R.id.warehouse_element_icon).setBackgroundDrawable(Drawable.createFromStream(is, null));
		} finally {
			// The stream is closed even if building the drawable throws; a failed close is only
			// logged.
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					GameLogger.e("", e);
				}
		}
		aView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
            	SoundManager.getInstance().play_button_click();
				// All highlights are cleared first, then only the tapped row's shadow is shown, so
				// at most one row looks selected. Every row must be a LinearLayout that holds a
				// warehouse_element_shadow view.
				for (int i = 0; i < mElementList.getChildCount(); i ++) {
					View shadow = ((LinearLayout)mElementList.getChildAt(i)).findViewById(R.id.warehouse_element_shadow);
					shadow.setVisibility(View.INVISIBLE);
				}
				showSelectedInfo(pObject);
				View shadow = ((LinearLayout) v).findViewById(R.id.warehouse_element_shadow);
				shadow.setVisibility(View.VISIBLE);
			}
		});
		return aView;
	}
	
	/**
	 * Records the choice and fills the detail panel. Use is shown only for type 1; a null element
	 * just hides Use and leaves the panel as it is.
	 */
	private void showSelectedInfo(final GameWarehouseElement pElement) {
		mSelected = pElement;
		mUseBtn.setVisibility(mSelected == null ? View.INVISIBLE : View.VISIBLE);
		if (pElement == null) return;
		if (pElement.getType() == 1) {
			mUseBtn.setVisibility(View.VISIBLE);
			GameConstructionInfo gci = DatabaseAPI.getGameObjectConstruction(pElement.getID());
			// A building with no database entry shows as not selected, but Use stays visible and
			// mSelected still holds it.
			if (gci == null) {
				mSelectedInfoView.setVisibility(View.INVISIBLE);
				mSelectionNameView.setText(GameLocalization.getAlias("warehouse_not_selected"));
			} else {
				mSelectedInfoView.setVisibility(View.VISIBLE);
				mSelectionNameView.setText(GameLocalization.getAlias(gci.getName()));
				int incomeGold = 0, incomeExpo = 0, buildFabul = 0, buildPopul = 0;
				if (gci.getIncome() != null) {
					// Negative amounts are shown as zero, so coins of -5 give "+0". Values that
					// have no income or build data stay at 0.
					incomeGold = Math.max(gci.getIncome().getCoins(), 0);
					incomeExpo = Math.max(gci.getIncome().getExperience(), 0);
					 // A count of 3 adds " (x3)" after the time; a count of 0 drops the suffix.
					 String countSuffix = " (x" + Integer.toString(gci.getIncome().getCount()) + ")";
				     if (gci.getIncome().getCount() == 0) countSuffix = "";
				     mIncomeTimeView.setText(GameLocalization.getAliasText("#warehouse_inc_time_lbl", " ", GameCalculator.getTimeMaxDFromSeconds(gci.getIncome().getTime()), countSuffix));
				} else 
					mIncomeTimeView.setText("");
				if (gci.getBuild() != null) {
					buildFabul = Math.max(gci.getBuild().getFabulousness(), 0);
					buildPopul = Math.max(gci.getBuild().getPopulation(), 0);
				} 
				mBuildFabulCount.setText("+" + buildFabul);
				mBuildPopulCount.setText("+" + buildPopul);
				mIncomeGoldCount.setText("+" + incomeGold);
				mIncomeExpoCount.setText("+" + incomeExpo);
			}
		} else {
			// Items get a name only. The detail panel and Use are hidden whether or not the item
			// exists in the database.
			mUseBtn.setVisibility(View.INVISIBLE);
			GameItemInfo gii = DatabaseAPI.getGameItem(pElement.getID());
			mSelectedInfoView.setVisibility(View.INVISIBLE);
			if (gii == null) {
				mSelectionNameView.setText(GameLocalization.getAlias("warehouse_not_selected"));
			} else {
				mSelectionNameView.setText(GameLocalization.getAlias(gii.getName()));
			}
		}
	}

	@Override
	protected void closeWindowFrame(Object... pArgs) {
		// Only hides the window; the rows and the selection stay until the next opening rebuilds
		// them.
		mWindow.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void openWindowFrame(Object... pArgs) {
        mWindow.setVisibility(View.VISIBLE);
        mWindow.bringToFront();
        // Clearing the selection and hiding Use before the rebuild means nothing can be used until
        // a row is tapped again.
        mSelected = null;
        mUseBtn.setVisibility(View.INVISIBLE);
        updateWarehouseList();
	}

	@Override
	protected void doApplyLocalization() {
		mUseLbl.setText(GameLocalization.getAlias("warehouse_use_btn"));
		mHeaderView.setText(GameLocalization.getAlias("warehouse_header_lbl"));
		mIncomeGoldLbl.setText(GameLocalization.getAliasText("#warehouse_inc_gold_lbl", ":"));
		mIncomeExperienceLbl.setText(GameLocalization.getAliasText("#warehouse_inc_exp_lbl", ":"));
		mBuildView.setText(GameLocalization.getAliasText("#warehouse_build_lbl", ":"));
	}
}
