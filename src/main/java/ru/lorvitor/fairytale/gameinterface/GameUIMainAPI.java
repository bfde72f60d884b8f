/*
 * Builds and drives the main game HUD. A singleton, created on first use, inflates one of three
 * layouts picked by screen width, looks up the counters, experience bar, containers and buttons,
 * and wires each button to play a click sound and open another window. The layout is then attached
 * full-screen over the activity content. The setup is passed to runOnUiThread, so when getInstance
 * is called off the UI thread the view fields stay null until that runnable has run. updateData
 * copies the player's parameters into the counters and the width of the experience bar. The other
 * methods show or hide the root, the bar containers or the buttons.
 */
package ru.lorvitor.fairytale.gameinterface;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.lorvitor.contentmanaget.SoundManager;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.GameG;
import ru.lorvitor.fairytale.R;
import ru.lorvitor.fairytale.gameobjects.GameObjectManager;
import ru.lorvitor.fairytale.player.GamePlayer;

public class GameUIMainAPI {
	public static int buff = 0;
	byte[] mas; 
	
	private RelativeLayout  mMain;
	
	private FrameLayout     mFriendsButton;
	private FrameLayout     mMenuButton;
	private FrameLayout     mCollectionButton;
	private FrameLayout     mOptionsButton;
	/**
	 * The progress frame whose pixel width the setExperience methods set. The level number lives
	 * in mLevelBar, which is found by the id experience_bar.
	 */
	private FrameLayout     mExperienceBar;
	private FrameLayout     mShopButton;
	private FrameLayout 	buyRubins;
	private FrameLayout		buyGolds;
	
	private TextView        mCoinsBar;
	private TextView        mRubiesBar;
	private TextView        mLevelBar;
	private TextView        mFabulousnessBar;
	private TextView		mPopulationBar;
	
	
	
	public View getShopButton(){
		return mShopButton;
	}
	
	public View getCollectionButton(){
		return mCollectionButton;
	}
	
	public View getCoinsBar(){
		return mCoinsBar;
	}
	
	public View getFabulousnessBar(){
		return mFabulousnessBar;
	}
	
	public View getPopulationBar(){
		return mPopulationBar;
	}
	
	public View getExperienceBar(){
		return mExperienceBar;
	}

	public View getRubiesBar(){
		return mRubiesBar;
	}
	
	private LinearLayout   mLeftContainer;
	private LinearLayout   mRightContainer;
	private LinearLayout   mExperienceContainer;
	private LinearLayout   mMainLayout;
	
	
	/**
	 * Set by the first getInstance call. Creation has no lock, so the single instance holds only
	 * when callers share one thread.
	 */
	private static GameUIMainAPI mAPI;
		
	private GameUIMainAPI () {
		GameActivity.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Same choice that setExperience makes later, so the bar scaling matches the
					// inflated layout while the screen width stays the same.
					int interfaceType = GameUIMainAPI.sizeOfInterface();
					
					//получаем layout с помощью inflater
					LayoutInflater layoutInflater = GameActivity.getInstance().getLayoutInflater();
					
					//вставляем Layout в разметку
					if(interfaceType== 1){
						mMain = (RelativeLayout) layoutInflater.inflate(R.layout.small_main, null);
					}else if(interfaceType==2){
						mMain = (RelativeLayout) layoutInflater.inflate(R.layout.medium_main, null);
					}else {
						mMain = (RelativeLayout) layoutInflater.inflate(R.layout.big_main, null);
					}
					
					//находим все Views
					mCoinsBar   	  = (TextView)mMain.findViewById(R.id.coins_bar);
					mRubiesBar  	  = (TextView)mMain.findViewById(R.id.rubies_bar);
					mLevelBar         = (TextView)mMain.findViewById(R.id.experience_bar);
					mFabulousnessBar  = (TextView)mMain.findViewById(R.id.fabulousness_bar);
					mPopulationBar	  = (TextView)mMain.findViewById(R.id.population_bar);
					mExperienceBar	  = (FrameLayout)mMain.findViewById(R.id.experience_progressbar);
					
					mExperienceContainer = (LinearLayout)mMain.findViewById(R.id.topbar_experience);
					mRightContainer      = (LinearLayout)mMain.findViewById(R.id.topbar_right);
					mLeftContainer       = (LinearLayout)mMain.findViewById(R.id.topbar_left);
					mMainLayout 		 = (LinearLayout)mMain.findViewById(R.id.mainmenu_layout);
					
					mShopButton			 = (FrameLayout)mMain.findViewById(R.id.shopbutton);
					mMenuButton			 = (FrameLayout)mMain.findViewById(R.id.menu_button);
					mFriendsButton		 = (FrameLayout)mMain.findViewById(R.id.friends_button);
					mOptionsButton		 = (FrameLayout)mMain.findViewById(R.id.options_button);
					buyGolds  			 = (FrameLayout)mMain.findViewById(R.id.coins_box);
					buyRubins 			 = (FrameLayout)mMain.findViewById(R.id.rubies_box);
					mCollectionButton    = (FrameLayout)mMain.findViewById(R.id.collections_button);
					
					// The icon is set once at creation from the enabled flag: home when the object
					// manager is disabled, settings otherwise. Later changes to the flag are not
					// reflected here.
					if(!GameObjectManager.getInstance().getEnabled())
						((FrameLayout)mOptionsButton.findViewById(R.id.button_change)).setBackgroundResource(R.drawable.home);
					else ((FrameLayout)mOptionsButton.findViewById(R.id.button_change)).setBackgroundResource(R.drawable.icon_settings);
					// Every button handler plays the click sound before opening its window. The
					// collection and shop open at index 0.
					mCollectionButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							SoundManager.getInstance().play_button_click();
							GameUICollectionAPI.getInstance().showCollectionMenu(0);
						}
					});
					
					mShopButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							SoundManager.getInstance().play_button_click();	
		
							GameUIShopAPI.showShopStorage(0);
						}
					});
					
					mOptionsButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							SoundManager.getInstance().play_button_click();
							GameUIOptionsMenuAPI.getInstance().openTemp();
						}
					});
					
					mMenuButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							SoundManager.getInstance().play_button_click();
							GameUIMenuWindow.showMenu();
						}
					});
					
					mFriendsButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							SoundManager.getInstance().play_button_click();
							GameUIFriendsWindow.showFriendsWindow();
						}
					});
					
					buyRubins.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SoundManager.getInstance().play_button_click();
							GameUIBankWindow.showBankRubin();
						}
					});
					
					buyGolds.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SoundManager.getInstance().play_button_click();
							GameUIBankWindow.showBankGold();
						}
					});
					
					// The HUD is attached only after every view is found and every listener is
					// set. It is added on top of existing content and fills the parent in both
					// directions.
					mShopButton.requestLayout();
					mCollectionButton.requestLayout();
					mMain.requestLayout();
					mMain.setVisibility(View.VISIBLE);
					GameActivity.getInstance().addContentView(mMain, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
					// Fills the counters once the views exist. When the object manager is disabled
					// this does nothing, and the layout's default texts stay.
					updateData();
					
				}
		});
	}

	
	
	/**
	 * Runs only while the object manager is enabled. Otherwise the counters keep their last
	 * values. The reads and writes are passed to the UI thread because they touch views.
	 */
	public void updateData() {
		if(GameObjectManager.getInstance().getEnabled()){
			GameActivity.getInstance().runOnUiThread(new Runnable() {
			
				@Override
				public void run() {
					// The casts to int drop any fractional part the coin and ruby getters may
					// carry.
					setCoins         ((int) GamePlayer.getInstance().getParameters().getCoins()         );
					setFabulousness  (      GamePlayer.getInstance().getParameters().getFabulousness()  );
					setLevel         (       GamePlayer.getInstance().getParameters().getLevel()         );
					setPopulation    (       GamePlayer.getInstance().getParameters().getPopulation(),       GamePlayer.getInstance().getParameters().getMaxPopulation());
					setRubies        ((int) GamePlayer.getInstance().getParameters().getRubies()         );
					// The float cast binds to getExperience alone, so the division runs in
					// floating point even if both getters return integers. For example, 150 of 300
					// gives 0.5.
					setExperience    ( (float) GamePlayer.getInstance().getParameters().getExperience()/GamePlayer.getInstance().getParameters().getLevelExperience());
				}
			});
		}
		
	}
	
	/**
	 * Widths below 1024 give 1 (small), 1024 to 1279 give 2 (medium), and 1280 and above give 3
	 * (big). A width of 1100 picks medium_main.
	 */
	public static int sizeOfInterface() {
		int screenWidth = GameG.GScreenResolution.getScreenWidth();
	    if(screenWidth<1024) return 1; else if(screenWidth<1280) return 2; else return 3;
	}

	/**
	 * Toggles the whole root, unlike hideInterface, which leaves the root visible. Both this and
	 * openLayout need the UI runnable to have run, or mMain is null.
	 */
	public void closeLayout(){
		mMain.setVisibility(View.INVISIBLE);
	}
	
	public void openLayout(){
		mMain.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The first call constructs the instance, which starts the inflate runnable. Later calls
	 * return the same object.
	 */
	public static GameUIMainAPI getInstance() {
		if (mAPI == null) {
			mAPI = new GameUIMainAPI();
			
			return mAPI;
			
		} else {
			return mAPI;
		}
	}
	
	public View getMainView() {
		return mMainLayout;
	}
	
	public View getOptionView() {
		// Returns null while the root is not built yet. Otherwise it looks up options_layout
		// inside the root.
		return (mMain == null? mMain : mMain.findViewById(R.id.options_layout));
	}

	/**
	 * Функция для установки количества монет
	 * 
	 * @param pCoins - значение монет
	 * @return void
	 */
	public void setCoins(final int pCoins) {
		mCoinsBar.setText(Integer.toString(pCoins));
	}
	
	/**
	 * Функция для установки количества рубинов
	 * 
	 * @param pRubies - значение рубинов
	 * @return void
	 */
	public void setRubies(final int pRubies) {
		mRubiesBar.setText(Integer.toString(pRubies));
	}
	
	/**
	 * Функция для установки баллов довитности
	 * 
	 * @param pFabulousness - баллы фабулозности
	 * @return void
	 */
	public void setFabulousness(final int pFabulousness) {
		mFabulousnessBar.setText(Integer.toString(pFabulousness));
	}
	
	/**
	 * Formats current and maximum as one string, so 12 and 20 become "12/20".
	 */
	public void setPopulation(int pReallyPopulation, int pMaxPopulation){
		StringBuilder aBuilder = new StringBuilder();
		aBuilder.append(Integer.toString(pReallyPopulation)).append("/").append(Integer.toString(pMaxPopulation));
		mPopulationBar.setText(aBuilder.toString());
	}
	
	/**
	 * Функция для установки текущего уовня
	 * 
	 * @param pLvl - текущий уровень
	 * @return void
	 */
	public void setLevel(int pLvl) {
		mLevelBar.setText(Integer.toString(pLvl));
	}

	/**
	 * Функция для установки полосы опыта
	 * 
	 * @return void
	 */
	public void setExperience(float pExpToNextLevel) {
		// The argument is the fraction of the level done. It goes to the scaling that matches the
		// layout size.
		int interfaceType = GameUIMainAPI.sizeOfInterface();
		if(interfaceType== 1){
			setExperienceSmall(pExpToNextLevel);
		}else if(interfaceType==2){
			setExperienceMed(pExpToNextLevel);
		}else {
			setExperienceBig(pExpToNextLevel);
		}
	}
	
	public void setExperienceSmall(float pExpToNextLevel){                      
		// The step is about 1/47, so a fraction from 0 to 1 maps to 0 to 47 pixels. A fraction of
		// 0.5 gives 0.5 / 0.021277 = 23.5, truncated to 23.
		float aStep = 0.021277f; 
		int aSteps = (int) (pExpToNextLevel / aStep);                      //полосочки опыта                         
		// The cap keeps a fraction of 1 or more from widening the bar past its track.
		if (aSteps > 47) aSteps = 47;
		// The cast assumes the bar sits inside a FrameLayout. setLayoutParams re-applies the
		// changed width so the bar is laid out again.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mExperienceBar.getLayoutParams();
		params.width = aSteps;
		mExperienceBar.setLayoutParams(params);
	}
	
	public void setExperienceBig(float pExpToNextLevel){                      //полосочки опыта
		// The step is about 1/68, mapping 0 to 1 onto 0 to 68 pixels. A fraction of 0.25 gives 17.
		float aStep = 0.0147f;      
		int aSteps = (int) (pExpToNextLevel / aStep);
		if (aSteps > 68) aSteps = 68;
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mExperienceBar.getLayoutParams();
		params.width = aSteps;
		mExperienceBar.setLayoutParams(params);
	}
	
	public void setExperienceMed(float pExpToNextLevel){                      //полосочки опыта
		// The step is about 1/62, mapping 0 to 1 onto 0 to 62 pixels. A fraction of 0.5 gives 31.
		float aStep = 0.016129f;
		int aSteps = (int) (pExpToNextLevel / aStep);
		if (aSteps > 62) aSteps = 62;
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mExperienceBar.getLayoutParams();
		params.width = aSteps;
		mExperienceBar.setLayoutParams(params);
	}

	/**
	 * Метод для сокрытия интерфейса
	 * 
	 * @return void
	 */
	public void hideInterface() {
		// Uses INVISIBLE rather than GONE, so the containers keep their space and nothing shifts
		// when they reappear. The root itself stays visible.
		mExperienceContainer.setVisibility(View.INVISIBLE);
		mRightContainer.setVisibility(View.INVISIBLE);
		mLeftContainer.setVisibility(View.INVISIBLE);
		mMainLayout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Метод для демонстрации интерфейса
	 * 
	 * @return void
	 */
	public void showInterface() {
		mExperienceContainer.setVisibility(View.VISIBLE);
		mRightContainer.setVisibility(View.VISIBLE);
		mLeftContainer.setVisibility(View.VISIBLE);
		mMainLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides only the seven clickable frames. The counters and experience bar stay on screen.
	 */
	public void hideButtons() {
		mFriendsButton.setVisibility(View.INVISIBLE);
		mMenuButton.setVisibility(View.INVISIBLE);
		mCollectionButton.setVisibility(View.INVISIBLE);
		buyGolds.setVisibility(View.INVISIBLE);
		buyRubins.setVisibility(View.INVISIBLE);
		mOptionsButton.setVisibility(View.INVISIBLE);
		mShopButton.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Метод для демонстрации кнопок интерфейса
	 * 
	 * @return void
	 */
	public void showButtons() {
		mFriendsButton.setVisibility(View.VISIBLE);
		mMenuButton.setVisibility(View.VISIBLE);
		mCollectionButton.setVisibility(View.VISIBLE);
		buyGolds.setVisibility(View.VISIBLE);
		buyRubins.setVisibility(View.VISIBLE);
		mOptionsButton.setVisibility(View.VISIBLE);
		mShopButton.setVisibility(View.VISIBLE);
	}
	
	
}
