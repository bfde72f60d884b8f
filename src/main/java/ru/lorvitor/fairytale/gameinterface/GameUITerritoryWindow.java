/*
 * Shows a window offering to buy a territory for coins or rubies and hands the choice to a
 * listener. openTerritoryWindow stores the listener, fills in both prices, hides the coin option
 * when its price is not positive and opens the window on the UI thread. Each buy button passes the
 * currency to the listener and closes only when it returns true, and closing clears the listener.
 */
package ru.lorvitor.fairytale.gameinterface;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.lorvitor.contentmanaget.SoundManager;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.R;
import ru.lorvitor.fairytale.listeners.GameTerritoryBuyListener;
import ru.lorvitor.tools.services.GameLocalization;

public class GameUITerritoryWindow extends GameUIWindowFrame {
	private View    					 mWindow;
	private TextView 					 mGoldCount;
	private TextView 					 mRubiesCount;
	private GameTerritoryBuyListener 	 mListener;
	private static GameUITerritoryWindow mInstance = null;
	public static GameUITerritoryWindow getInstance(){
		// Relies on initialization, run during construction, to assign mInstance.
		if(mInstance==null) new GameUITerritoryWindow();
		return mInstance;
	} 
	@Override
	protected void initialization() {		
		mInstance = this;
		mWindow  = GameActivity.getInstance().getLayoutInflater().inflate(R.layout.territory_buy_window, null);
		mWindow.setVisibility(View.INVISIBLE);
		// swallow clicks so they don't reach views underneath
		mWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {}
		});
		mGoldCount   = ((TextView)mWindow.findViewById(R.id.terr_gold_count));		
		mRubiesCount = ((TextView)mWindow.findViewById(R.id.terr_rubies_count));
		mWindow.findViewById(R.id.terr_gold_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play_button_click();
				if(mListener!=null){
					// false means gold; the window stays open when the listener returns false, and
					// closes right away when no listener is set.
					if(mListener.onBuyClick(false)){
						closeWindow();
					}	
				}else closeWindow();
			}
		});
		mWindow.findViewById(R.id.terr_rubies_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play_button_click();
				if(mListener!=null){
					// true means rubies, with the same close rules as the gold button.
					if(mListener.onBuyClick(true)){
						closeWindow();
					}	
				}else closeWindow();
			}
		});
		mWindow.findViewById(R.id.terr_close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play_button_cancel();
				closeWindow();
			}
		});
		GameActivity.getInstance().addContentView(mWindow,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
	}

	@Override
	protected void closeWindowFrame(Object... pArgs) {
		mWindow.setVisibility(View.INVISIBLE);
		// Dropping the listener keeps a later button press from reaching the caller of an earlier
		// open.
		mListener = null;
		System.gc();
	}

	@Override
	protected void openWindowFrame(Object... pArgs) {
		mWindow.setVisibility(View.VISIBLE);		
	}

	@Override
	protected void doApplyLocalization() {
		((TextView)mWindow.findViewById(R.id.terr_header_lbl      )).setText(GameLocalization.getAlias("terr_header_lbl"));
		((TextView)mWindow.findViewById(R.id.terr_body            )).setText(GameLocalization.getAlias("terr_body"));
		((TextView)mWindow.findViewById(R.id.terr_gold_lbl        )).setText(GameLocalization.getAlias("buy"));
		((TextView)mWindow.findViewById(R.id.terr_rubies_lbl      )).setText(GameLocalization.getAlias("buy"));
	}
	
	public static void openTerritoryWindow(final int pRubiesCount,final int pCoinsCount,final GameTerritoryBuyListener pBuyListener){
		// The listener is set on the calling thread, and getInstance here also makes sure
		// mInstance exists before the posted runnable reads it.
		getInstance().mListener = pBuyListener;
		GameActivity.getInstance().runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				SoundManager.getInstance().play_button_click();
				View coinsBlock = mInstance.mWindow.findViewById(R.id.terr_goldprice_block);
				// the gold price block is hidden when the territory can't be bought for coins
				if(pCoinsCount<=0){
					coinsBlock.getLayoutParams().width = 0;
					coinsBlock.setVisibility(View.INVISIBLE);
				}else{
					coinsBlock.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,120, Resources.getSystem().getDisplayMetrics());
					coinsBlock.setVisibility(View.VISIBLE);
				}
				coinsBlock.requestLayout();
				mInstance.mWindow.requestLayout();
				// Both prices are shown as plain integers, even when the coin block is hidden.
				mInstance.mGoldCount.setText(Integer.toString(pCoinsCount));
				mInstance.mRubiesCount.setText(Integer.toString(pRubiesCount));			
				mInstance.openWindow();
			}
		});
	}
}
