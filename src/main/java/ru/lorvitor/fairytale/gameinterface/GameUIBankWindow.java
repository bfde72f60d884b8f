/*
 * Shows the in-game bank as a single shared window with two tabs, gold and rubies, each offering
 * six purchase slots. initialization inflates the layout, wires every button and attaches the
 * window to the activity hidden. The static show methods check the tutorial step, pick a tab,
 * refill the slot texts through updateData and open the window. A buy click builds a product id
 * from the tab prefix and the slot's count string, sends a purchase request to the activity's
 * billing service, then closes the window.
 */
package ru.lorvitor.fairytale.gameinterface;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import ru.lorvitor.contentmanaget.SoundManager;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.R;
import ru.lorvitor.tools.services.GameLocalization;

public class GameUIBankWindow extends GameUIWindowFrame {

	/**
	 * The static entry points share this instance; it is assigned only inside initialization.
	 */
	private static GameUIBankWindow mInstance;
	
	private View mWindow; 
	/**
	 * Both tabs contain children with the same ids (bank_tab_shadow, bank_buy_btn_1..6,
	 * bank_s1_count...), so those lookups must go through the tab view and not through mWindow.
	 */
	private View mTabGold; 
	private View mTabRubin; 
	
	/**
	 * Parallel arrays: indexes 0 to 5 are the gold slots and 6 to 11 the ruby slots. They stay
	 * null until setupPrices runs from updateData.
	 */
	private String[] mCounts = new String[12];
	private String[] mBonuses = new String[12];
	private String[] mPrices = new String[12];
	
	
	/**
	 * The constructor's result is discarded; the new object is returned only because constructing
	 * it leads to initialization assigning mInstance, otherwise this would return null.
	 */
	public static GameUIBankWindow getInstance() {
		if(mInstance == null){
			new GameUIBankWindow();
		}
		return mInstance;
	}
	
    protected void initialization() {
    	
    	mInstance = this;
    	
    	// The layout is inflated without a parent, kept invisible, and attached full-screen by
    	// addContentView at the end of this method.
    	mWindow =  GameActivity.getInstance().getLayoutInflater().inflate(R.layout.bank_window, null);
    	
		mWindow.setVisibility(View.INVISIBLE);

		mTabGold = mWindow.findViewById(R.id.bank_coins_tab);
		mTabRubin = mWindow.findViewById(R.id.bank_rubies_tab);

		// swallow clicks so they don't reach the views underneath
		mWindow.setOnClickListener( new OnClickListener() {  
			public void onClick(View v) { 
			} 
		});

		mWindow.findViewById(R.id.bank_close_btn).setOnClickListener( new OnClickListener() { 
			public void onClick(View v) { 
				SoundManager.getInstance().play_button_cancel();
				closeWindow();
			} 
		});
		
		// The shadow overlay covers only the inactive tab. The tab switch hides the active tab's
		// shadow, and an invisible view gets no clicks, so only the other tab's header can be
		// clicked.
		mTabGold.findViewById(R.id.bank_tab_shadow).setOnClickListener( new OnClickListener() { 
			public void onClick(View v) { 
				SoundManager.getInstance().play_button_click();
				openGoldTab();
			} 
		});
		
		mTabRubin.findViewById(R.id.bank_tab_shadow).setOnClickListener( new OnClickListener() { 
			public void onClick(View v) { 
				SoundManager.getInstance().play_button_click();
				openRubiesTab();
			} 
		});
		
		// The gold buttons map to indexes 0 to 5 and the ruby buttons below to 6 to 11. The
		// boolean only picks the product id prefix; the index picks the count.
		mTabGold.findViewById(R.id.bank_buy_btn_1).setOnClickListener( new OnClickListener() { public void onClick(View v) { onClickBuy(true, 0); } });
		mTabGold.findViewById(R.id.bank_buy_btn_2).setOnClickListener( new OnClickListener() { public void onClick(View v) { onClickBuy(true, 1); } });
		mTabGold.findViewById(R.id.bank_buy_btn_3).setOnClickListener( new OnClickListener() { public void onClick(View v) { onClickBuy(true, 2); } });
		mTabGold.findViewById(R.id.bank_buy_btn_4).setOnClickListener( new OnClickListener() { public void onClick(View v) { onClickBuy(true, 3); } });
		mTabGold.findViewById(R.id.bank_buy_btn_5).setOnClickListener( new OnClickListener() { public void onClick(View v) { onClickBuy(true, 4); } });
		mTabGold.findViewById(R.id.bank_buy_btn_6).setOnClickListener( new OnClickListener() { public void onClick(View v) { onClickBuy(true, 5); } });

		mTabRubin.findViewById(R.id.bank_buy_btn_1).setOnClickListener( new OnClickListener() { public void onClick(View v) { onClickBuy(false, 6); } });
		mTabRubin.findViewById(R.id.bank_buy_btn_2).setOnClickListener( new OnClickListener() { public void onClick(View v) { onClickBuy(false, 7); } });
		mTabRubin.findViewById(R.id.bank_buy_btn_3).setOnClickListener( new OnClickListener() { public void onClick(View v) { onClickBuy(false, 8); } });
		mTabRubin.findViewById(R.id.bank_buy_btn_4).setOnClickListener( new OnClickListener() { public void onClick(View v) { onClickBuy(false, 9); } });
		mTabRubin.findViewById(R.id.bank_buy_btn_5).setOnClickListener( new OnClickListener() { public void onClick(View v) { onClickBuy(false, 10); } });
		mTabRubin.findViewById(R.id.bank_buy_btn_6).setOnClickListener( new OnClickListener() { public void onClick(View v) { onClickBuy(false, 11); } });
		
		GameActivity.getInstance().addContentView(mWindow, 
				new LayoutParams(
						LayoutParams.MATCH_PARENT, 
						LayoutParams.MATCH_PARENT));
		
    }

	/**
	 * Example: gold tab, index 2 gives "c" + "27000", so the request is for
	 * "ru.lorvitor.fairytale.c27000"; rubies tab, index 8 gives "ru.lorvitor.fairytale.r10". This
	 * relies on updateData having filled mCounts.
	 */
	private void onClickBuy(boolean pGoldTab, int pIndex){
		String productIdentifier =  pGoldTab ? "c" : "r";
		productIdentifier +=mCounts[pIndex];
		SoundManager.getInstance().play_buy(); 
		GameActivity.getInstance().getBilling().getBillingService().requestPurchase("ru.lorvitor.fairytale." + productIdentifier, "inapp", null);
		// The window closes right after the request is sent, before any purchase result.
		closeWindow();
	}
	
	/**
	 * The selected tab is brought in front of the other and gets a smaller top padding (1 against
	 * 5). The unselected tab gets a 16 side padding on the side facing away.
	 */
	private void openGoldTab(){
		mTabGold.bringToFront();
		mTabGold.requestLayout();

		mTabGold.setPadding(10,1,10,6);
		mTabRubin.setPadding(10,5,16,6);

		mTabGold.findViewById(R.id.bank_tab_shadow).setVisibility(View.INVISIBLE);
		mTabRubin.findViewById(R.id.bank_tab_shadow).setVisibility(View.VISIBLE);

		// Hiding and then showing within one call leaves the whole window visible. So switching
		// tabs, or calling this from showBankGold, shows the window whatever its earlier state.
		mWindow.setVisibility(View.INVISIBLE);
		mWindow.setVisibility(View.VISIBLE);
	}
	
	private void openRubiesTab(){
		mTabRubin.bringToFront();
		mTabRubin.requestLayout();

		mTabGold.setPadding(16,5,10,6);
		mTabRubin.setPadding(10,1,10,6);

		mTabRubin.findViewById(R.id.bank_tab_shadow).setVisibility(View.INVISIBLE);
		mTabGold.findViewById(R.id.bank_tab_shadow).setVisibility(View.VISIBLE);

		mWindow.setVisibility(View.INVISIBLE);
		mWindow.setVisibility(View.VISIBLE);

		// Every switch to the rubies tab also passes CreateOutputArray's result straight to
		// DisassembleTheArray.
		GameFriendsToVisitsTools.getInstance().DisassembleTheArray(
				GameFriendsToVisitsTools.getInstance().CreateOutputArray());
	}

	/**
	 * Fixed display strings. The count strings also serve as product id suffixes in onClickBuy, so
	 * changing one changes the product requested. The price strings are only shown.
	 */
	private void setupPrices(){

		mCounts[0] = "7000";
		mCounts[1] = "15000";
		mCounts[2] = "27000";
		mCounts[3] = "50000";
		mCounts[4] = "100000";
		mCounts[5] = "200000";
		mCounts[6] = "3";
		mCounts[7] = "5";
		mCounts[8] = "10";
		mCounts[9] = "25";
		mCounts[10] = "50";
		mCounts[11] = "100";
		
		mBonuses[0] = "+0";	
		mBonuses[1] = "+2000";	
		mBonuses[2] = "+8000";	
		mBonuses[3] = "+15000";	
		mBonuses[4] = "+40000";		
		mBonuses[5] = "+75000";	
		mBonuses[6] = "+0";	
		mBonuses[7] = "+2";	
		mBonuses[8] = "+5";	
		mBonuses[9] = "+7";	
		mBonuses[10] = "+15";	
		mBonuses[11] = "+50";
		
		mPrices[0] = "$1.99";
		mPrices[1] = "$2.99";
		mPrices[2] = "$6.99";
		mPrices[3] = "$11.99";
		mPrices[4] = "$24.99";
		mPrices[5] = "$49.99";
		mPrices[6] = "$0.99";	
		mPrices[7] = "$1.99";
		mPrices[8] = "$4.99";
		mPrices[9] = "$9.99";
		mPrices[10] = "$19.99";
		mPrices[11] = "$44.99";

	}
	
	/**
	 * The arrays are refilled on every showBank before the views are written. Slot 1 of each tab
	 * has no bonus view, so mBonuses[0] and mBonuses[6] are never displayed.
	 */
	private void updateData(){
		
		setupPrices();
		
		((TextView)mTabGold.findViewById(R.id.bank_s1_count)).setText(mCounts[0]);	
		((TextView)mTabGold.findViewById(R.id.bank_s1_price)).setText(mPrices[0]);	

		((TextView)mTabGold.findViewById(R.id.bank_s2_count)).setText(mCounts[1]);	
		((TextView)mTabGold.findViewById(R.id.bank_s2_bonus)).setText(mBonuses[1]);		
		((TextView)mTabGold.findViewById(R.id.bank_s2_price)).setText(mPrices[1]);	

		((TextView)mTabGold.findViewById(R.id.bank_s3_count)).setText(mCounts[2]);	
		((TextView)mTabGold.findViewById(R.id.bank_s3_bonus)).setText(mBonuses[2]);		
		((TextView)mTabGold.findViewById(R.id.bank_s3_price)).setText(mPrices[2]);	

		((TextView)mTabGold.findViewById(R.id.bank_s4_count)).setText(mCounts[3]);	
		((TextView)mTabGold.findViewById(R.id.bank_s4_bonus)).setText(mBonuses[3]);		
		((TextView)mTabGold.findViewById(R.id.bank_s4_price)).setText(mPrices[3]);	

		((TextView)mTabGold.findViewById(R.id.bank_s5_count)).setText(mCounts[4]);	
		((TextView)mTabGold.findViewById(R.id.bank_s5_bonus)).setText(mBonuses[4]);		
		((TextView)mTabGold.findViewById(R.id.bank_s5_price)).setText(mPrices[4]);	

		((TextView)mTabGold.findViewById(R.id.bank_s6_count)).setText(mCounts[5]);	
		((TextView)mTabGold.findViewById(R.id.bank_s6_bonus)).setText(mBonuses[5]);		
		((TextView)mTabGold.findViewById(R.id.bank_s6_price)).setText(mPrices[5]);	
		
		((TextView)mTabRubin.findViewById(R.id.bank_s1_count)).setText(mCounts[6]);	
		((TextView)mTabRubin.findViewById(R.id.bank_s1_price)).setText(mPrices[6]);	

		((TextView)mTabRubin.findViewById(R.id.bank_s2_count)).setText(mCounts[7]);	
		((TextView)mTabRubin.findViewById(R.id.bank_s2_bonus)).setText(mBonuses[7]);		
		((TextView)mTabRubin.findViewById(R.id.bank_s2_price)).setText(mPrices[7]);	

		((TextView)mTabRubin.findViewById(R.id.bank_s3_count)).setText(mCounts[8]);	
		((TextView)mTabRubin.findViewById(R.id.bank_s3_bonus)).setText(mBonuses[8]);		
		((TextView)mTabRubin.findViewById(R.id.bank_s3_price)).setText(mPrices[8]);	

		((TextView)mTabRubin.findViewById(R.id.bank_s4_count)).setText(mCounts[9]);	
		((TextView)mTabRubin.findViewById(R.id.bank_s4_bonus)).setText(mBonuses[9]);		
		((TextView)mTabRubin.findViewById(R.id.bank_s4_price)).setText(mPrices[9]);	

		((TextView)mTabRubin.findViewById(R.id.bank_s5_count)).setText(mCounts[10]);	
		((TextView)mTabRubin.findViewById(R.id.bank_s5_bonus)).setText(mBonuses[10]);		
		((TextView)mTabRubin.findViewById(R.id.bank_s5_price)).setText(mPrices[10]);	

		((TextView)mTabRubin.findViewById(R.id.bank_s6_count)).setText(mCounts[11]);	
		((TextView)mTabRubin.findViewById(R.id.bank_s6_bonus)).setText(mBonuses[11]);		
		((TextView)mTabRubin.findViewById(R.id.bank_s6_price)).setText(mPrices[11]);	
		
	}

	/**
	 * Closing only hides the root view; the view stays attached and keeps its tab state for the
	 * next opening.
	 */
	protected void closeWindowFrame(Object... pArgs) {
		mWindow.setVisibility(View.INVISIBLE);
	}
	
	protected void openWindowFrame(Object... pArgs) {
		// bringToFront keeps the bank drawn above other views added to the same parent after it.
		mWindow.setVisibility(View.VISIBLE); 
		mWindow.bringToFront();
	}

	/**
	 * Static and never touches mInstance, so the refusal message can show before the bank window
	 * has been created.
	 */
	private static void showDisabledBuy(){
		GameUIConfirmWindow.message(GameLocalization.getAlias("bank_disabled_header"),
										GameLocalization.getAlias("bank_disabled_body"),
											null);

	}
	
	/**
	 * Tutorial steps below 15 show the refusal message instead. The tab is switched before
	 * showBank, which repeats the same check, then refreshes the data and opens the window.
	 */
	public static void showBankGold(){
		if(GameUITutorialFrame.getCurrentStep() < 15){
			showDisabledBuy();
		}else{
			getInstance().openGoldTab();
			GameUIBankWindow.showBank();
		}
	}

	public static void showBankRubin(){
		if(GameUITutorialFrame.getCurrentStep() < 15){
			showDisabledBuy();
		}else{
			getInstance().openRubiesTab();
			GameUIBankWindow.showBank();
		}
	}

	/**
	 * The tab is left unchanged, so a direct call keeps whichever tab was last selected. On the
	 * very first opening this is the layout's own state, since no tab method has run yet.
	 */
	public static void showBank(){
		
		if(GameUITutorialFrame.getCurrentStep() < 15){
			showDisabledBuy();
		}else{
			getInstance().updateData();
			mInstance.openWindow();
		}
	}  

	
	/**
	 * Only the header and the two tab labels are localized. Counts, bonuses and the dollar prices
	 * keep the fixed strings from setupPrices.
	 */
	protected void doApplyLocalization() {
		((TextView)mWindow.findViewById(R.id.bank_header_lbl)).setText(GameLocalization.getAlias("bank_header_lbl"));
		
		((TextView)mTabGold.findViewById(R.id.bank_tab_coins_lbl)).setText(GameLocalization.getAlias("bank_gold_tab_lbl"));
		((TextView)mTabRubin.findViewById(R.id.bank_tab_rubies_lbl)).setText(GameLocalization.getAlias("bank_rubies_tab_lbl"));
		
	}  

}
