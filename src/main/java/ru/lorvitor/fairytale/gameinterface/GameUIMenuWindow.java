package ru.lorvitor.fairytale.gameinterface;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.lorvitor.contentmanaget.SoundManager;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.R;
import ru.lorvitor.fairytale.player.GamePlayer;
import ru.lorvitor.tools.services.GameLocalization;

/**
 * Singleton in-game menu window leading to the map, spells and warehouse. The view is created once
 * and then only shown or hidden.
 */
public class GameUIMenuWindow extends GameUIWindowFrame {
	
	/**
	 * Поле, хранящее единственный экземпляр класса
	 */
	private static GameUIMenuWindow mInstance;
	
	/**
	 * Поле представления игрового меню
	 */
	private View mWindow;

	/**
	 * Метод получения экземпляра игрового окна
	 * 
	 * @return GameUIMenuWindow
	 */
	public static GameUIMenuWindow getInstance() {
		// The constructor result is dropped; mInstance is set only inside initialization(). If
		// construction does not reach that method, this returns null.
		if(mInstance == null) {
			// экземпляр сохраняется в initialization()
			new GameUIMenuWindow();
		}
		return mInstance;
	}
	
	/**
	 * Метод создания интерфейса меню
	 * 
	 * @return Void
	 */
	@Override
	protected void initialization() {
		// Set first so getInstance() can return this instance as soon as construction finishes.
		mInstance = this;
		mWindow = GameActivity.getInstance().getLayoutInflater().inflate(R.layout.menu_window, null);
		mWindow.setVisibility(View.INVISIBLE);
		
		// This listener consumes taps on the window so they do not pass through to the views
		// underneath.
		mWindow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/*
				 * Защита от пропадания окна при нажатии на данное окно
				 */
			}
		});
		
		
		mWindow.findViewById(R.id.menu_map_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play_button_click();
				// The menu closes before the next window opens, so the two never show at once.
				closeWindow();
				// Passing false hides the thanks button, so the map opened from here is view-only
				// and closes on any tap.
				GameUIMapGoldAPI.showMap(GamePlayer.getInstance().getCurrentCheckInDays(), false);
			}
		});
		
		
		mWindow.findViewById(R.id.menu_spells_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play_button_click();
				closeWindow();
				GameUISpellWindow.showSpellWindow();
			}
		});
		
		mWindow.findViewById(R.id.menu_warehouse_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play_button_click();
				closeWindow();
				GameUIWarehouseWindow.showWarehouse();
			}
		});
		
		mWindow.findViewById(R.id.menu_close_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play_button_cancel();
				closeWindow();
			}
		});
		
		// Added to the activity only once; open and close just change visibility.
		GameActivity.getInstance().addContentView(mWindow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
	}
	
	/**
	 * Метод закрытия меню
	 * 
	 * @param Object... pArgs
	 * @return void
	 */
	@Override
	protected void closeWindowFrame(Object... pArgs) {
		mWindow.setVisibility(View.INVISIBLE);
	}

	/**
	 * Метод открытие окна меню
	 * 
	 * @param Object... pArgs
	 * @return void
	 */
	@Override
	protected void openWindowFrame(Object... pArgs) {
		mWindow.setVisibility(View.VISIBLE);
		// Brings the menu to the front so it draws above overlays added after it, such as the main
		// HUD.
		mWindow.bringToFront();
	}
	
	/**
	 * Метод для отображения статичного окна меню
	 * 
	 * @return void
	 */
	public static void showMenu() {
		getInstance().openWindow();
	}

	/**
	 * Метод, который применит локализацию для интерфейсных элементов
	 * 
	 * @return void
	 */
	@Override
	protected void doApplyLocalization() {
		((TextView) mWindow.findViewById(R.id.menu_header_lbl)).setText(GameLocalization.getAlias("menu_header_lbl"));
	}
}
