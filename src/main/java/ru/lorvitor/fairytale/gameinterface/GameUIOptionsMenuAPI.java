package ru.lorvitor.fairytale.gameinterface;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import ru.lorvitor.contentmanaget.SoundManager;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.R;
import ru.lorvitor.fairytale.gameobjects.GameObject;
import ru.lorvitor.fairytale.gameobjects.GameObjectConstruction;
import ru.lorvitor.fairytale.gameobjects.GameObjectManager;
import ru.lorvitor.fairytale.sql.DatabaseAPI;
import ru.lorvitor.fairytale.terrain.Terrain;
import ru.lorvitor.tools.services.GameLocalization;

/**
 * Окно настроек:<br>
 * 1. Кнопка вкл/откл музыки и звуков (MUTE)<br>
 * 2. Кнопка переключения hi/lo<br>
 * 3. Кнопка скрыть интерфейс<br>
 * 4. Кнопка скрыть здания<br>
 */
public class GameUIOptionsMenuAPI extends GameUIWindowFrame {

	/**
	 * Unlike the other windows, the instance is assigned here from the constructor's result.
	 */
	private static GameUIOptionsMenuAPI mAPI;
	/**
	 * состояние кнопки <code>mButtonMusik</code>
	 * 0 - вкл обе музыки
	 * 1 - вкл звук   mButtonMusikFalseIcon
	 * 2 - выкл обе музыки
	 */
	private int mMusikState;
	
	/** Объект окна меню опций */
	RelativeLayout mOptionsMenu;
	GameObjectConstruction mObjectConstruction;
	/** Кнопка закрыть окно */
	FrameLayout mExit;
	
	public static GameUIOptionsMenuAPI getInstance() {
		if (mAPI == null)
			mAPI = new GameUIOptionsMenuAPI();
		return mAPI;
	}
	//////////////////////////////////////////////////////////////////
	private void setMusikState(int pState) {
		/**
		 * 0 - вкл обе музыки
		 * 1 - вкл звук
		 * 2 - выкл обе музыки
		 */
		mMusikState = pState;
	}
	//////////////////////////////////////////////////////////////////
	private void setHiLoState(boolean pState){
		mHiLoState = pState;
	}
	private boolean mHiLoState;	// Состояние кнопки mButtonHiLo
	//////////////////////////////////////////////////////////////////
	private void setInterfaceState(boolean pState){
		mInterfaceState = pState;
	}
	private boolean mInterfaceState;
	//////////////////////////////////////////////////////////////////
	public void setBuildingsState(boolean pState){
		mBuildingsState = pState;
	}
	public boolean getBuildingsState(){
		return mBuildingsState;
	}
	private boolean mBuildingsState;
	//////////////////////////////////////////////////////////////////
	/**
	 * Приводит иконки кнопок в соответствие с текущими состояниями и открывает окно
	 */
	public void openTemp(){
		if (mBuildingsState == true)
			changeTrueHideButton();
		else 
			changeFalseHideButton();
		if (mHiLoState == true)
			changeTrueHiLoButton();
		else 
			changeFalseHiLoButton();
		// Only states 0, 1 and 2 change the music icons. Any other value leaves them as they are.
		switch (mMusikState) {
		case 0:
			changeAllMusikButton();
			break;
		case 1:
			changeSoundMusikButton();
			break;
		case 2:
			changeMuteMusikButton();
			break;
		default:
			break;
		}
		openWindow();
	}	
	/**************
	 *    Кнопка 2
	 */
	/** Иконка кнопки mButtonHiLo */ 
	FrameLayout mButtonHiLoIcon;
	/** Блок для смены качества (кнопка 2 в описании к GameUIOptionsMenuAPI) */
	FrameLayout mButtonHiLo;
	/** метод переводит кнопку в состояние High */
	public void changeTrueHiLoButton(){
		mButtonHiLoIcon.setBackgroundDrawable(GameActivity.getInstance().getResources().getDrawable(R.drawable.icon_hi));
	}
	/** метод переводит кнопку в состояние Low */
	public void changeFalseHiLoButton(){
		mButtonHiLoIcon.setBackgroundDrawable(GameActivity.getInstance().getResources().getDrawable(R.drawable.icon_lo));
	}
	/**************
	 *    Кнопка 4
	 */
	/** иконка, показываемая при скрытых зданиях */
	FrameLayout mButtonHideBuildingsFalseIcon;
	/** иконка, показываемая при видимых зданиях */
	FrameLayout mButtonHideBuildingsTrueIcon;
	/** Кнoпка скрытия всех строений mButtonHideBuildings */
	FrameLayout mButtonHideBuildings;
	/** метод переводит в состояние для видимых зданий* */
	public void changeTrueHideButton(){
		mButtonHideBuildingsFalseIcon.setVisibility(View.INVISIBLE); 
		mButtonHideBuildingsTrueIcon.setVisibility(View.VISIBLE);		 
		}
	/** метод переводит в состояние для скрытых зданий* */
	public void changeFalseHideButton(){
		mButtonHideBuildingsFalseIcon.setVisibility(View.VISIBLE);
		mButtonHideBuildingsTrueIcon.setVisibility(View.INVISIBLE);
	}	
	/**************
	 *    Кнопка 1
	 */
	/** иконка выключенной музыки, но работающего звука mButtonMusikFalseIcon */
	FrameLayout mButtonMusikFalseIcon;
	/** иконка включенной музыки и звуков mButtonMusikTrueIcon */
	FrameLayout mButtonMusikTrueIcon;
	/** иконка выключенной музыки и звукa mButtonMusikMuteIcon  */
	FrameLayout mButtonMusikMuteIcon;
	/** Блок MUTE музыки (кнопка 1 в описании к GameUIOptionsMenuAPI)*/
	FrameLayout mButtonMusik;
	/** Кнопка скрытия всего интерфейса mButtonHideInterface */
	FrameLayout mButtonHideInterface;
	FrameLayout mButtonHideInterfaceIcon;	
	/** метод переводит в состояние музыка+звуки включены */
	public void changeAllMusikButton(){
		mButtonMusikFalseIcon.setVisibility(View.INVISIBLE); 
		mButtonMusikTrueIcon.setVisibility(View.VISIBLE);		 
		mButtonMusikMuteIcon.setVisibility(View.INVISIBLE);
	}
	/** метод переводит в состояние музыка выключена, но звуки работают */
	public void changeSoundMusikButton(){
		mButtonMusikFalseIcon.setVisibility(View.VISIBLE);
		mButtonMusikTrueIcon.setVisibility(View.INVISIBLE);	
		mButtonMusikMuteIcon.setVisibility(View.INVISIBLE);
	}
	/** метод переводит в состояние музыка+звуки выключены */
	public void changeMuteMusikButton(){
		mButtonMusikMuteIcon.setVisibility(View.VISIBLE);
		mButtonMusikFalseIcon.setVisibility(View.INVISIBLE);
		mButtonMusikTrueIcon.setVisibility(View.INVISIBLE);	
	}
	@Override
	protected void initialization() {
		mOptionsMenu = (RelativeLayout)GameActivity.getInstance().getLayoutInflater().inflate(R.layout.optionsmenu, null);
		mOptionsMenu.setVisibility(View.INVISIBLE);
		mExit = (FrameLayout)mOptionsMenu.findViewById(R.id.optionmenu_close); // Кнопка закрыть
		mButtonMusik = (FrameLayout)mOptionsMenu.findViewById(R.id.optionsmenu_button1); // кнопка отключения музыки, первая
		mButtonHiLo = (FrameLayout)mOptionsMenu.findViewById(R.id.optionsmenu_button2); // Кнопка High/Low, вторая
		mButtonHideInterface = (FrameLayout)mOptionsMenu.findViewById(R.id.optionsmenu_button3); // кнопка скрытия интерфейса, третья
		mButtonHideBuildings = (FrameLayout)mOptionsMenu.findViewById(R.id.optionsmenu_button4); // кнопка скрытия зданий, четвертая
		mButtonMusikFalseIcon = (FrameLayout)mOptionsMenu.findViewById(R.id.optionsmenu_button1_sound_icon);
		mButtonMusikTrueIcon = (FrameLayout)mOptionsMenu.findViewById(R.id.optionsmenu_button1_music_icon);
		mButtonMusikMuteIcon = (FrameLayout)mOptionsMenu.findViewById(R.id.optionsmenu_button1_mute_icon);
		mButtonHiLoIcon  = (FrameLayout)mOptionsMenu.findViewById(R.id.optionsmenu_button2_icon); 
		mButtonHideInterfaceIcon  = (FrameLayout)mOptionsMenu.findViewById(R.id.optionsmenu_button3_icon); 
		mButtonHideBuildingsFalseIcon = (FrameLayout)mOptionsMenu.findViewById(R.id.optionsmenu_button4_falseicon);
		mButtonHideBuildingsTrueIcon = (FrameLayout)mOptionsMenu.findViewById(R.id.optionsmenu_button4_trueicon);
		// The "mute" property holds the music state as a decimal string written by the music
		// button. Integer.parseInt throws NumberFormatException on a non-numeric value. With no
		// saved value, state 0 is used and SoundManager is not touched.
		String aMute = DatabaseAPI.getProperty("mute");
		if (aMute == null){
			mMusikState = 0;
		} else {
			mMusikState = Integer.parseInt(aMute);
			// A saved state is pushed to SoundManager; openTemp pushes it to the icons each time
			// the menu opens.
			SoundManager.getInstance().setMuted(mMusikState);
		}
		// Only the music state is saved to the database. The quality, interface and building flags
		// start as true on every initialization.
		mHiLoState = true;	// Статус кнопки - High
		mInterfaceState = true;	// Интерфейс открыт
		mBuildingsState = true;	// Здания видимы
		
		//////////////////
		/** Закрытие окна */
		mExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					SoundManager.getInstance().play_button_cancel();
					closeWindow();

			}
		});
				/** Блок позволяет кликать внутри окна и не закрывать его */
		mOptionsMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		//////////////////
		/** обработчик блока MUTE музыки (кнопка 1 в описании к GameUIOptionsMenuAPI)*/
				mButtonMusik.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// toogleMuted returns the new state. It is stored as text so the next
					// initialization restores it.
					setMusikState(SoundManager.getInstance().toogleMuted());
					DatabaseAPI.doUpdateProperty("mute", String.valueOf(mMusikState));
					SoundManager.getInstance().play_button_click();
					// Every option button closes the menu after it acts.
					closeWindow();
				}
			});
		//////////////////
		/** обработчик блока High-Low (кнопка 2 в описании к GameUIOptionsMenuAPI)*/
		mButtonHiLo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SoundManager.getInstance().play_button_click();
					if (mHiLoState == true){	// Если High, то меняем на Low
						 // Low quality sets the camera zoom factor to 0.4 and High sets 0.9. This
						 // choice is not saved.
						 GameActivity.getCamera().setZoomFactor(0.4f);
						setHiLoState(false); 
						changeFalseHiLoButton(); // Установить вид кнопки
					}else {
						 GameActivity.getCamera().setZoomFactor(0.9f);
						 setHiLoState(true); 
						 changeTrueHiLoButton();// Установить вид кнопки
					}
					closeWindow();
				}
			});
		//////////////////
		/** обработчик блока скрыть интерфейс  (кнопка 3 в описании к GameUIOptionsMenuAPI) */
		mButtonHideInterface.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SoundManager.getInstance().play_button_click();
					if (mInterfaceState == true){	// Если интерфейс открыт, то надо скрыть
						// setInterfaceState is private and is called only here, so the flag
						// follows only this button's hide and show calls.
						GameUIMainAPI.getInstance().hideInterface(); // Спрятать интерфейс
						setInterfaceState(false); // записать состояние  не-видимости интерфейса 
					}else {
						GameUIMainAPI.getInstance().showInterface(); // Показать интерфейс
						setInterfaceState(true); // записать состояние видимости интерфейса 
					}
					closeWindow();
				}
			});
		//////////////////
		/** обработчик блока скрыть  здания (кнопка 4 в описании к GameUIOptionsMenuAPI) */
		mButtonHideBuildings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SoundManager.getInstance().play_button_click();
				// Only GameObjectConstruction entries are toggled. Other objects in the list keep
				// their visibility.
				List<GameObject> aAllGameObject = GameObjectManager.getInstance().getObjectList();
				if (getBuildingsState() == true){	// Если здания были, то скрываем
					for (int i=0;i<aAllGameObject.size();i++){
						if (aAllGameObject.get(i) instanceof GameObjectConstruction) {
							GameObjectConstruction aConst = (GameObjectConstruction)aAllGameObject.get(i);
							aConst.setVisible(false);
						}
					}
					changeFalseHideButton(); // показываем зачеркнутый рисунок
					setBuildingsState(false);
					Terrain.getInstance().showUsedTiles(); // Отобразить  "распределение участков"
				}else {
					for (int i=0;i<aAllGameObject.size();i++){
						if (aAllGameObject.get(i) instanceof GameObjectConstruction) {
							aAllGameObject.get(i).setVisible(true); // Отобразить здание
					}
				} 
				changeTrueHideButton();
				setBuildingsState(true);
				Terrain.getInstance().hideUsedTiles(); // Убрать "распределение участков"
				}
				closeWindow();
			}
		});
		// The menu is added full screen over the activity content and stays invisible until it is
		// opened.
		GameActivity.getInstance().addContentView(mOptionsMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	@Override
	protected void closeWindowFrame(Object... pArgs) {
		mOptionsMenu.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void openWindowFrame(Object... pArgs) {
		mOptionsMenu.setVisibility(View.VISIBLE);
	}

	@Override
	protected void doApplyLocalization() {
		// Заголовок
		TextView mTextView = (TextView)mOptionsMenu.findViewById(R.id.actionmenu_name);
		mTextView.setText(GameLocalization.getAlias("settings"));
	}
}
