package ru.lorvitor.fairytale.gameinterface;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;

import ru.lorvitor.contentmanaget.ContentManager;
import ru.lorvitor.contentmanaget.SoundManager;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.R;
import ru.lorvitor.fairytale.gameobjects.GameObjectConstruction;
import ru.lorvitor.tools.GameCalculator;
import ru.lorvitor.tools.services.GameLocalization;
import ru.lorvitor.tools.services.GameLocalizationListener;

/**
 * Singleton overlay menu for the selected construction. Every button acts on mObjectConstruction,
 * which is set only in openLayout.
 */
public class GameUIActionMenuAPI extends GameUIWindowFrame{

    private FrameLayout mCloseButton;	// Кнопка закрытия окна 
    private FrameLayout mMoveButton; 	// Кнопка перенесения
    private FrameLayout mRotateButton; 	// Кнопка переворота
    private FrameLayout mSellButton; 	// Кнопка продажи
    private FrameLayout mStoreButton; 	// Кнопка возврата на склад или ускорения
    private FrameLayout mFastIcon; 		// Кнопка быстрого строительства
    private FrameLayout mStoreIcon;     // Флаг возможности возврата на склад
    private FrameLayout mIconCanv; 		// Иконка объекта
    
    private TextView mNameText;     	// Текст названия объекта
    private TextView mReadinessText;    // Текст готовности объекта
    private TextView mProgressText;		// Текст прогресса объекта 
    private TextView mProgressLbl;		// Текст свойств объекта
    private TextView mTimeLbl;			// Текст свойств объекта
    
    // Текущий выделенный объект
    private GameObjectConstruction mObjectConstruction;
    // Рэлэйт лаета окна
    private RelativeLayout actionMenu;
    private boolean mStoreState;  
    boolean onSell = true;
    boolean onStore = true;
    
    private static GameUIActionMenuAPI mAPI;    
    
    /**
     * Lazy and unsynchronized, so it assumes a single calling thread. beInstance reports whether
     * the menu exists without creating it.
     */
    public static GameUIActionMenuAPI getInstance() {
    if(mAPI==null)
        mAPI = new GameUIActionMenuAPI ();
    return mAPI;
    }
    
    public static boolean beInstance() {
        return mAPI != null;
    }
 
    @Override
    protected void initialization() {
    	// Inflated with no parent and attached to the activity at the end of initialization. It
    	// starts hidden until openWindowFrame.
    	actionMenu = (RelativeLayout) GameActivity.getInstance().getLayoutInflater().inflate(R.layout.action_menu, null);
    	actionMenu.setVisibility(View.INVISIBLE);
    
    	// Кнопка закрытия ActionMenu
    	mCloseButton = (FrameLayout) actionMenu.findViewById(R.id.actionmenu_close);
    	// Кнопка Перенесения
    	mMoveButton = (FrameLayout) actionMenu.findViewById(R.id.actionmenu_move);
    	// Кнопка Переворота
    	mRotateButton = (FrameLayout) actionMenu.findViewById(R.id.actionmenu_rotate);
    	// Кнопка Продажи
    	mSellButton = (FrameLayout) actionMenu.findViewById(R.id.actionmenu_sell);
    	// Кнопка возврата на склад
    	mStoreButton = (FrameLayout) actionMenu.findViewById(R.id.actionmenu_store);

    	// Иконка выделенного объекта    
    	mIconCanv = (FrameLayout) actionMenu.findViewById(R.id.action_menu_icon);
    	// Текст выделенного объекта    
    	mNameText = (TextView) actionMenu.findViewById(R.id.actionmenu_name);
    	// Текст готовности объекта    
    	mReadinessText = (TextView) actionMenu.findViewById(R.id.actionmenu_readiness);
    	// Текст прогресса объекта    
    	mProgressText = (TextView) actionMenu.findViewById(R.id.actionmenu_progress);
    	// Текст Прогрес:    
    	mProgressLbl = (TextView) actionMenu.findViewById(R.id.actionmenu_progress_lbl);
    	// Текст Время     
    	mTimeLbl = (TextView) actionMenu.findViewById(R.id.actionmenu_time_lbl);
    	     
    	// Кнопка быстрого строительства
    	mFastIcon = (FrameLayout) actionMenu.findViewById(R.id.actionmenu_icon_fast);
    	// Кнопка возврата на склад
    	mStoreIcon = (FrameLayout) actionMenu.findViewById(R.id.actionmenu_icon_store);
    	
    	// The store button defaults to warehouse mode. Only openLayoutParametrisation switches it
    	// to acceleration, and the chosen mode persists for later openLayout calls.
    	mStoreState = true;
    	    	
        // Refreshes both labels on a language change, because doApplyLocalization does nothing
        // here.
        GameLocalization.addListener(new GameLocalizationListener() {
			@Override
			public void onLanguageChanged(String pOldLanguage, String pNewLanguage)  {
				mTimeLbl.setText(GameLocalization.getAlias("obj_act_time"));
				mProgressLbl.setText(GameLocalization.getAlias("obj_act_process"));	
			}
		});
    	
    	    	
    	// Обработчик нажатия на кнопку [X] (Закрыть Action Menu)
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	SoundManager.getInstance().play_button_cancel();
            	closeWindow();
            } 
        });
        
        // Обработчик нажатия на кнопку Куда
        mMoveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The handlers assume openLayout already ran; before that mObjectConstruction is
            	// null. Each action also re-checks its permission, because dimmed buttons stay
            	// clickable.
            	if(mObjectConstruction.getMethods().canMove())
            	onMoveButtonClick();
            } 
        });
        
        // Обработчик нажатия на кнопку Повернуть
        mRotateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            		onRotateButtonClick();
             } 
        });
        
        // Обработчик нажатия на кнопку Продать
        mSellButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mObjectConstruction.getMethods().canSell())
                	onSellButtonClick();
            } 
        });
        
        // Обработчик нажатия на кнопку Ускорить или Вернуть в инвентарь 
        mStoreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {  
            	// Если переключатель в положении Store
            	// Хранение на складе
            	if(mStoreState)
            	{
            		if(mObjectConstruction.getMethods().canMoveToWarehouse())
            		onWarehouseClick();
            	}
            	else
            	{ // Если переключатель в другом положении (в положении Ускорение)
            		// Ускорение строительства
            		if(mObjectConstruction.getMethods().canAccelerate())
            		onAccelerateButtonClick();
            	}
            	
            } 
        });
    	
    	  	
    	//Clickable window
    	actionMenu.setOnClickListener(new View.OnClickListener() {
                
        	 // The empty listener makes the full-screen layout clickable, so taps on empty areas
        	 // of the menu are consumed here.
        	 public void onClick(View arg0) {    
        	        }
        	});
    	
    	GameActivity.getInstance().addContentView(actionMenu, new ViewGroup.LayoutParams (ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }
       
     /**
      * Показать UI.
      * @param pObject Выделенный игровой объект.
      */  
    public void openLayout(GameObjectConstruction pObject)
    {
    	SoundManager.getInstance().play_button_click();
    	mObjectConstruction = pObject;
    	// Must run before setReadiness and setProgress. Those methods can only hide rows, so init
    	// is what makes them visible again on each open.
    	init();
    	setName(GameLocalization.getAlias(mObjectConstruction.getInfo().getName()));
    	// Kinds 4 and 9 pass "0 мин" and max "0", which hides both the time row and the progress
    	// row.
    	if((mObjectConstruction.getInfo().getKind() == GameObjectConstruction.KIND_CASTLE) || (mObjectConstruction.getInfo().getKind() == GameObjectConstruction.KIND_SEASON_CASTLE))
		{
			setReadiness("0 мин");
			setProgress("0", "0");
		}
    	else
    	{ // Построено ли здание или еще в процессе
    		// While under construction, shows the remaining build time; max "0" hides progress.
    		if(!mObjectConstruction.getMethods().isBuilded())
    		{
	    		setReadiness(GameCalculator.convertSecondToHours((int) mObjectConstruction.getTimeBuildings()));
	    		setProgress("0", "0");
    		}else{
    			// Built kinds 0, 6, 3 and 7 show no timer and put the "constr_builded" text into
    			// the time label. init restores that label on the next open.
    			if((pObject.getInfo().getKind() == GameObjectConstruction.KIND_BUILDING) || (pObject.getInfo().getKind() == GameObjectConstruction.KIND_SEASON_BUILDING) 
    					|| (pObject.getInfo().getKind() == GameObjectConstruction.KIND_DECORATION) || (pObject.getInfo().getKind() == GameObjectConstruction.KIND_SEASON_DECORATION))
    			{
    				mReadinessText.setText("");
    				mTimeLbl.setText(GameLocalization.getAlias("constr_builded"));
    			}else{
        	    	setReadiness(GameCalculator.convertSecondToHours((int) mObjectConstruction.getTimeRegeneration()));
    			}
        		// With no income defined, max stays 0 and the progress row is hidden. For example,
        		// 2 collected of 5 shows "2/5".
        		int incomeCount = 0;
        		if(pObject.getInfo().getIncome() != null)
        			incomeCount = pObject.getInfo().getIncome().getCount();
        		setProgress(Integer.toString(pObject.getCountCollected()), Integer.toString(incomeCount));

    			
    		}
    	}
    	
    	// For a texture "mill" the path is "gfx/buildings/icons/mill_icon.png".
    	final InputStream inputstream = ContentManager.getFileAsStream("gfx/buildings/icons/"+mObjectConstruction.getInfo().getTexture()+"_icon.png"); 
    	
    	// The finally block closes the stream even if decoding throws. A failed close is only
    	// logged.
    	try {
			mIconCanv.setBackgroundDrawable(Drawable.createFromStream(inputstream, null));
            
		} finally {
			
			try {
				inputstream.close();
			} catch (Exception e) {
   				GameLogger.e("", e);
 			}
			
		}
		// Если переключатель в положении Store
		// Хранение на складе
    	if(mStoreState)
    	{
    		// Exactly one of the two icons is shown, matching the store button mode.
    		mFastIcon.setVisibility(View.INVISIBLE);
    		mStoreIcon.setVisibility(View.VISIBLE);
    	}
    	else
    	{ // Если переключатель в другом положении (в положении Ускорение)
    		mFastIcon.setVisibility(View.VISIBLE);
    		mStoreIcon.setVisibility(View.INVISIBLE);
    	}
    	// Alpha 100 dims an unavailable action and 255 shows it fully. This is only visual, since
    	// the click handlers check permissions themselves.
    	mStoreIcon.getBackground().setAlpha(mObjectConstruction.getMethods().canMoveToWarehouse() ? 255 : 100);
    	if(mObjectConstruction.getMethods().canSell())
    		mSellButton.getChildAt(0).getBackground().setAlpha(255);
		else
			mSellButton.getChildAt(0).getBackground().setAlpha(100);

    	// Активировать окно ActionMenu
    	openWindow();
    }
    
    
     /**
      * Показать UI с параметрами.
      * @param pObject Выделяемый игровой объект.
      */
    public void openLayoutParametrisation(GameObjectConstruction pObject, boolean pStore)
    {
    	// Запоминаем состояние переключателя Экспресс Строительство или Хранение на Складе
    	mStoreState = pStore;    	
    	// The mode is stored before openLayout, because openLayout reads it to choose the icon.
    	openLayout(pObject);
    }	
    
    /**
     * Обновить Текст готовности объекта.
     */	
    public void update() {
		
    	// Can be called from any thread; the UI change is posted to the UI thread. The null check
    	// runs before posting.
    	if (mObjectConstruction != null) {
			GameActivity.getInstance().runOnUiThread(new Runnable()
			{
				public void run() {
					// Shows build time until the object is built, then regeneration time. A "0
					// мин" result hides the row until the next init.
					if(!mObjectConstruction.getBuilt())
					{
			    		setReadiness(GameCalculator.convertSecondToHours((int) mObjectConstruction.getTimeBuildings()));
					}else{										
		    		    	setReadiness(GameCalculator.convertSecondToHours((int) mObjectConstruction.getTimeRegeneration()));  
					}
				}
			});
    	}
	}
    
    /**
     * Инициализация Текста
     */	
    public void init() {
		
    	// Resets the labels because openLayout may have replaced mTimeLbl's text.
    	mTimeLbl.setText(GameLocalization.getAlias("obj_act_time"));
    	mProgressLbl.setText(GameLocalization.getAlias("obj_act_process"));		
		
    	mTimeLbl.setVisibility(View.VISIBLE);
    	mReadinessText.setVisibility(View.VISIBLE);
    	mProgressLbl.setVisibility(View.VISIBLE);
    	mProgressText.setVisibility(View.VISIBLE);
	}
    
    @Override
    protected void closeWindowFrame(Object...pArgs) {
    	actionMenu.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void openWindowFrame(Object...pArgs) {
    	actionMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Установить Текст Названия.
     */	 
    public  void setName(final String pName)
    {    	
	    mNameText.setText(pName);
    }

    /**
     * Установить Текст Готовности.
     */	  
    public void setReadiness(String pReadiness)
    {
    	// Exact string match; any other text leaves visibility unchanged, and this never makes
    	// rows visible again.
    	if(pReadiness.equals("0 мин"))
    	{
    		mTimeLbl.setVisibility(View.INVISIBLE);
    		mReadinessText.setVisibility(View.INVISIBLE);
    	}
	    mReadinessText.setText(pReadiness);           
    }

    /**
     * Установить значения прогресса.
     */	
    public void setProgress(String pProgress, String pMaxProgress)
    {
    	// A max of exactly "0" hides the row. The "p/max" text is still set.
    	if(pMaxProgress.equals("0"))
    	{
    		mProgressLbl.setVisibility(View.INVISIBLE);
    		mProgressText.setVisibility(View.INVISIBLE);
    	}
    	StringBuilder valueProgress = new StringBuilder();
    	valueProgress.append(pProgress).append("/").append(pMaxProgress);
	    mProgressText.setText(valueProgress.toString());           
    }
    
    @Override
    protected void doApplyLocalization() {
    	
    }

    // ===========================================================
    // Private Methods
    // ===========================================================
    
    /**
     * Нажатие на кнопку [Куда?] 
     */
    private void onMoveButtonClick(){
    	// Играем звук
    	SoundManager.getInstance().play_button_click();
    	// Перенести объект
    	mObjectConstruction.getMethods().moveAnotherPlace();
    	// Закрываем ActionMenu
        closeWindow();     
    }
    
    /**
     * Вращение объекта
     */
    private void onRotateButtonClick(){
    	// Играем звук
    	SoundManager.getInstance().play_move();
    	// Повернуть объект
    	mObjectConstruction.getMethods().rotate();
    	// Закрываем ActionMenu
        closeWindow();     
    }  

	/**
     * Нажатие на кнопку [Продать] 
     */    
    private void onSellButtonClick(){
    	// Играем звук
    	SoundManager.getInstance().play_button_click();
    	// Продать объект
    	mObjectConstruction.getMethods().sell();
    	// Закрываем ActionMenu
    	closeWindow();     	
    }
    
    /**
     * Нажатие на кнопку [Ускорить] 
     */
    private void onAccelerateButtonClick(){
    	// Играем звук
    	SoundManager.getInstance().play_button_click();
    	// Ускорить производство объекта
    	mObjectConstruction.getMethods().accelerate();
    	// Закрываем ActionMenu
        closeWindow();     
    }
    
    /**
     * Нажатие на кнопку [Вернуть на склад] 
     */
     private void onWarehouseClick(){
    	// Играем звук
    	SoundManager.getInstance().play_button_click();
    	// Переместить обект в инвентарь
    	mObjectConstruction.getMethods().moveToWarehouse();
    	//Закрываем ActionMenu
        closeWindow();
     }
     
}
