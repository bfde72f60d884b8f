/*
 * Shows a bar of yes/no buttons that takes the place of the main and options panels while a choice
 * is pending, then passes the choice to caller-supplied handlers. showYesNoButton stores two
 * Callable<Boolean> handlers, resets the result flag and opens the window. The yes and no buttons
 * set that flag before closing, and closeWindowFrame runs the matching handler before sliding the
 * panels back. A third button toggles construction visibility and used-tile highlighting, keeping
 * the options menu's buildings state in step.
 */
package ru.lorvitor.fairytale.gameinterface;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;
import java.util.concurrent.Callable;

import ru.lorvitor.contentmanaget.SoundManager;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.R;
import ru.lorvitor.fairytale.gameobjects.GameObject;
import ru.lorvitor.fairytale.gameobjects.GameObjectConstruction;
import ru.lorvitor.fairytale.gameobjects.GameObjectManager;
import ru.lorvitor.fairytale.terrain.Terrain;

public class GameUIApproveButtons extends GameUIWindowFrame {

    /**
     * Lazily created singleton shared by the static helpers below; getInstance is not
     * synchronized.
     */
    private static GameUIApproveButtons mInstance;
    
    private FrameLayout mYesButton;		 	// Кнопка согласия 
    private FrameLayout mNoButton; 		 	// Кнопка отмены
    private FrameLayout mHideButton; 		// Кнопка спрятать/показать здания
    
    /**
     * Handlers are static, so the latest showYesNoButton call replaces any earlier pair; a null
     * handler is skipped when closing.
     */
    private static Callable<Boolean> mOnYesClick;
    private static Callable<Boolean> mOnNoClick;


    /**
     * Chooses which handler closeWindowFrame runs: true after the yes button, false after no or
     * after a fresh showYesNoButton.
     */
    private boolean mResult = false;

    private RelativeLayout mApproveView;
    
    public static GameUIApproveButtons getInstance() {
    if(mInstance==null)
        mInstance = new GameUIApproveButtons ();
    return mInstance;
    }
    
    public static void showYesNoButton(Callable<Boolean> pOnYes, Callable<Boolean> pOnNo){
    	getInstance().doShowYesNoButton(pOnYes, pOnNo);
    }
    
    @Override
    protected void initialization() {
    	
    	// A sizeOfInterface of 3 selects the big layout; any other value falls back to the
    	// standard one.
    	final LayoutInflater layoutInflater = GameActivity.getInstance().getLayoutInflater();
    	// Большой интерфейс
    	if(GameUIMainAPI.sizeOfInterface() == 3)
    		mApproveView = (RelativeLayout) layoutInflater.inflate(R.layout.approve_layout_big, null);
    	else            
    		mApproveView = (RelativeLayout) layoutInflater.inflate(R.layout.approve_layout, null);
		
    	// Кнопка - согласие    	
    	mYesButton = (FrameLayout)mApproveView.findViewById(R.id.approvebuild_button);
    	// Кнопка - отмена
    	mNoButton = (FrameLayout)mApproveView.findViewById(R.id.nobuild_button);
    	// Кнопка - спрятать/показать здания
    	mHideButton = (FrameLayout)mApproveView.findViewById(R.id.hide_button);
    	
    	// Обработчик нажатия кнопки - согласие  .     	   
        mYesButton.setOnClickListener(new View.OnClickListener() {

             public void onClick(View v) {
            	 doApprove();
             }
        });
        // Обработчик нажатия кнопки - отмена
        mNoButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
           	 doCancel();
            }
       });
        
        
        // Обработчик на кнопку - спрятать/показать здания
        mHideButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
           	 
           	 // The options menu's buildings state is the single record of whether buildings are
           	 // shown, so both branches update it to keep later presses alternating.
           	 List<GameObject> allGameObjects = GameObjectManager.getInstance().getObjectList();
           	 boolean isVisible = GameUIOptionsMenuAPI.getInstance().getBuildingsState();
           	 if(isVisible){
           		 for(int i = 0; i < allGameObjects.size(); i++)
               	 {
           			 if(allGameObjects.get(i) instanceof GameObjectConstruction)
           			 {
           				 // Hiding affects only joined constructions, while showing below makes
           				 // every construction visible, including ones that were not joined.
           				 if(((GameObjectConstruction)allGameObjects.get(i)).isJoined())
           					 allGameObjects.get(i).setVisible(false);
           			 }
	                	
               	 }
           		 GameUIOptionsMenuAPI.getInstance().setBuildingsState(false);
           		 
           		 // With buildings hidden, the used tiles are shown instead so occupied ground
           		 // stays visible.
           		 Terrain.getInstance().showUsedTiles();
           	 }else{
	           	 for(int i = 0; i < allGameObjects.size(); i++)
	           	 {
	                	if(allGameObjects.get(i) instanceof GameObjectConstruction)
	                	allGameObjects.get(i).setVisible(true);
	           	 }
	           	 GameUIOptionsMenuAPI.getInstance().setBuildingsState(true);
	           	
	           	 Terrain.getInstance().hideUsedTiles();
           	 }

            }
       });
       
        
        // The bar is added to the activity as a full-screen overlay and then closed right away so
        // it starts hidden.
        GameActivity.getInstance().addContentView(mApproveView, new ViewGroup.LayoutParams (ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        closeWindow();
    	
    }
    
    private void doShowYesNoButton(Callable<Boolean> pOnYes, Callable<Boolean> pOnNo){
        showButton(true, true);
        // Handlers are stored and mResult reset before openWindow, so a close without a choice
        // resolves to the no handler.
        this.mOnNoClick = pOnNo;
        this.mOnYesClick = pOnYes;
        this.mResult = false;
        openWindow();
    }
    
    private void doCancel(){
        // Кнопка - отмена
        this.mResult = false;

    	closeWindow();
    	    	
    }
    
    private void doApprove(){
    	// Кнопка - согласие    	
        this.mResult = true;
    	closeWindow();
        
    }
    
    /**
     * Dims a button by drawing its first child and that child's first child at alpha 100 instead
     * of 255; buttons stay clickable either way. Runs on the UI thread.
     */
    public void showButton(boolean pYesButton, boolean pNoButton){
          GameActivity.getInstance().runOnUiThread(new Runnable()
          {
              public void run() {                     
                  mYesButton.getChildAt(0).getBackground().setAlpha(pYesButton ? 255 : 100);
                  mNoButton.getChildAt(0).getBackground().setAlpha(pNoButton ? 255 : 100);
                  ((ViewGroup)mYesButton.getChildAt(0)).getChildAt(0).getBackground().setAlpha(pYesButton ? 255 : 100);
                  ((ViewGroup)mNoButton.getChildAt(0)).getChildAt(0).getBackground().setAlpha(pNoButton ? 255 : 100);

                  mYesButton.requestLayout();
                  mNoButton.requestLayout();
              }
          });
       }
    
    @Override
    protected void closeWindowFrame(Object... pArgs) {
       
    	// The handler is called before any animation; if it returns false the method returns
    	// early, leaving the bar shown and the main panels hidden. A handler that throws is logged
    	// and the bar still closes.
    	if (!mResult)
    	{
    		try {
    			if (this.mOnNoClick != null){
    				SoundManager.getInstance().play_button_cancel();
    				if(!this.mOnNoClick.call())
    					return;
    			}
    		} catch (Exception e) {
                GameLogger.e("", e);
            }
    	}
    	else
    	{
    		try {
    			if (this.mOnYesClick != null){
    				SoundManager.getInstance().play_button_click();
    				if(!this.mOnYesClick.call())
    					return;
    			}
    		} catch (Exception e) {
                GameLogger.e("", e);
            }
    	}
    	
        final LinearLayout mainLayout = (LinearLayout) GameUIMainAPI.getInstance().getMainView();
        final LinearLayout optionsLayout = (LinearLayout) GameUIMainAPI.getInstance().getOptionView();
        final FrameLayout approveLayout = (FrameLayout) mApproveView.findViewById(R.id.approve_layout);

        // Show slides a view up from 96 px below its place and hide slides it down 96 px, each
        // over 300 ms; visibility is set right after starting, and the animation still plays.
        Animation show = new TranslateAnimation(0, 0, 96, 0);
        Animation hide = new TranslateAnimation(0, 0, 0, 96);
        show.setDuration(300);
        hide.setDuration(300);
        
        
        approveLayout.startAnimation(hide);
		approveLayout.setVisibility(View.INVISIBLE);
        mainLayout.startAnimation(show);
        mainLayout.setVisibility(View.VISIBLE);
        optionsLayout.startAnimation(show);
        optionsLayout.setVisibility(View.VISIBLE);
        
    
    }

	@Override
	protected void openWindowFrame(Object... pArgs) {
    	
		// Posted to the UI thread so it can be triggered from other threads; it hides the main and
		// options panels and slides the approve bar in.
		GameActivity.getInstance().runOnUiThread(new Runnable()
		{
			public void run() {
				
				final LinearLayout mainLayout = (LinearLayout) GameUIMainAPI.getInstance().getMainView();
			    final LinearLayout optionsLayout = (LinearLayout) GameUIMainAPI.getInstance().getOptionView();
			    final FrameLayout  approveLayout = (FrameLayout) mApproveView.findViewById(R.id.approve_layout);
			    Animation show = new TranslateAnimation(0, 0, 96, 0);
			    Animation hide = new TranslateAnimation(0, 0, 0, 96);
			    show.setDuration(300);
			    hide.setDuration(300);

		        mainLayout.startAnimation(hide);
		        mainLayout.setVisibility(View.INVISIBLE);
		        optionsLayout.startAnimation(hide);
		        optionsLayout.setVisibility(View.INVISIBLE);
		        approveLayout.startAnimation(show);
		        approveLayout.setVisibility(View.VISIBLE);
				
			}
		});
	}

    @Override
    protected void doApplyLocalization() {
        
    }
}
