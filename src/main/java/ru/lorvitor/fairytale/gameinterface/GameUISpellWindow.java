/*
 * Shows a modal list of seven spells that the player buys with rubies. Each time the window opens,
 * updateSpells rebuilds the rows, and getSpell pairs each row's price with a Callable that applies
 * the effect. The buy handler checks the balance, runs the Callable, and charges and closes only
 * when it returns true. Five spells add a modifier through GameModificatorManager, one collects
 * from constructions directly, and the lucky spell runs one of those six at random.
 */
package ru.lorvitor.fairytale.gameinterface;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;
import java.util.concurrent.Callable;

import ru.lorvitor.contentmanaget.SoundManager;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.R;
import ru.lorvitor.fairytale.gameobjects.GameObjectConstruction;
import ru.lorvitor.fairytale.gameobjects.GameObjectManager;
import ru.lorvitor.fairytale.modificators.GameModificatorManager;
import ru.lorvitor.fairytale.modificators.ModCollector;
import ru.lorvitor.fairytale.modificators.ModGnomePower;
import ru.lorvitor.fairytale.modificators.ModGoldTree;
import ru.lorvitor.fairytale.modificators.ModRabbit;
import ru.lorvitor.fairytale.modificators.ModSandsOfTime;
import ru.lorvitor.fairytale.player.GamePlayer;
import ru.lorvitor.tools.services.GameLocalization;

public class GameUISpellWindow extends GameUIWindowFrame {
	private LinearLayout	mList;
	private View			mWindow;
	/**
	 * Set only in initialization, so getInstance relies on construction running initialization for
	 * this to become non-null.
	 */
	private static GameUISpellWindow mInstance = null;
	
	public static GameUISpellWindow getInstance(){
		// The new object is not kept here because initialization stores itself in mInstance.
		if(mInstance==null)
			new GameUISpellWindow();
		return mInstance;
	}
	@Override
	protected void initialization() {
		mInstance = this;
		// Inflated without a parent and attached to the activity at the end of this method as a
		// full-screen overlay that starts hidden.
		mWindow   = GameActivity.getInstance().getLayoutInflater().inflate(R.layout.spell_window, null);
		mWindow.setVisibility(View.INVISIBLE);
		// swallow clicks so they don't reach views underneath
		mWindow.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				
			}
		});
		mList = (LinearLayout)mWindow.findViewById(R.id.spell_list);
		// Empties the list so it holds only the rows that updateSpells adds.
		mList.removeAllViewsInLayout();
		mWindow.findViewById(R.id.spell_close_btn).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play_button_cancel();
				closeWindow();
			}
		});
		GameActivity.getInstance().addContentView(mWindow,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
	}
	/**
	 * Runs on every open, so clearing first keeps rows from doubling on a second open; the empty
	 * third argument leaves each requirement label blank.
	 */
	private void updateSpells(){
		this.mList.removeAllViewsInLayout();
		this.mList.requestLayout();
		this.mList.addView(this.getSpell(
				GameLocalization.getAlias("spell_ghadnost_lepr_header"),
				GameLocalization.getAlias("spell_ghadnost_lepr_text"),
				 "", 2,R.drawable.collect_profit,execLeprechaunt));
		this.mList.addView(this.getSpell(
				GameLocalization.getAlias("spell_pesoch_chasy_header"), 
				GameLocalization.getAlias("spell_pesoch_chasy_text"),
				"", 10, R.drawable.level_add,execSandsOfTime));
		this.mList.addView(this.getSpell(
				GameLocalization.getAlias("spell_chasy_krol_header"),
				GameLocalization.getAlias("spell_chasy_krol_text"),
				"", 15, R.drawable.rubbitclock,execRabbit));
		this.mList.addView(this.getSpell(
				GameLocalization.getAlias("spell_porosh_dereva_header"),
				GameLocalization.getAlias("spell_porosh_dereva_text"),
			 	"", 15, R.drawable.mana_potion,execGoldTree));
		this.mList.addView(this.getSpell(
				GameLocalization.getAlias("spell_kollekcioner_header"),
				GameLocalization.getAlias("spell_kollekcioner_text"),
				"", 10, R.drawable.collectioner,execCollector));
		this.mList.addView(this.getSpell(
				GameLocalization.getAlias("spell_sila_gnoma_header"),
				GameLocalization.getAlias("spell_sila_gnoma_text"),
				"", 20, R.drawable.draftpower,execGnomePower));
		this.mList.addView(this.getSpell(
				GameLocalization.getAlias("spell_udacha_header"),
				GameLocalization.getAlias("spell_udacha_text"),
				"", 15, R.drawable.luck,execLucky));
		
	}
	/**
	 * Inflates one row and wires its buy button; pRubies is both the price shown and the amount
	 * charged, and onClick's result decides whether the purchase counts.
	 */
	private View getSpell(String pCaption,String pText,String pRequireText,final int pRubies,int pIcon,final Callable<Boolean> onClick){
		View aView = LayoutInflater.from(GameActivity.getInstance().getApplicationContext()).inflate(R.layout.spell_element, null);
		((TextView)aView.findViewById(R.id.spell_element_name)       ).setText(pCaption);
		((TextView)aView.findViewById(R.id.spell_element_description)).setText(pText);
		((TextView)aView.findViewById(R.id.spell_element_require)	 ).setText(pRequireText);
		((TextView)aView.findViewById(R.id.spell_element_price)      ).setText(Integer.toString(pRubies));
		aView.findViewById(R.id.spell_element_icon).setBackgroundResource(pIcon);
		((TextView)aView.findViewById(R.id.spell_buy_btn_lbl)      ).setText(GameLocalization.getAlias("buy"));
		aView.findViewById(R.id.spell_element_buy_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play_button_click();
				// A balance equal to the price is enough: with 10 rubies a 10-ruby spell runs and
				// leaves 0, while with 9 the bank window opens and nothing is charged.
				if(GamePlayer.getInstance().getParameters().getRubies()>=pRubies){
					try {
						if (onClick!=null) {
							// rubies are only charged when the spell was actually applied
							if(onClick.call()){
								// Math.abs makes the charge a deduction even if a negative price
								// were passed in.
								GamePlayer.getInstance().getParameters().addRubies( -Math.abs(pRubies) );
								// Refreshes the main interface so the new balance shows before
								// this window closes.
								GameUIMainAPI.getInstance().updateData();
								closeWindow();
							}
						}
					} catch (Exception e) {
						// An exception from the spell is logged; no rubies are taken and the
						// window stays open.
						GameLogger.e("", e);
					}
				}else
					GameUIBankWindow.showBankRubin();
			}
		});
		return aView;
	}

	@Override
	protected void closeWindowFrame(Object... pArgs) {
		mWindow.setVisibility(View.INVISIBLE);
	}
	@Override
	protected void openWindowFrame(Object... pArgs) {
		// Rows are rebuilt before showing, so their texts come from getAlias at open time.
		this.updateSpells();
		mWindow.setVisibility(View.VISIBLE);
		// Raises the overlay above views added to the activity after it.
		mWindow.bringToFront();
	}
	
	public static void showSpellWindow(){
		getInstance().openWindow();
	}
	@Override
	protected void doApplyLocalization() {
		((TextView)(mWindow.findViewById(R.id.spell_header_lbl))).setText(GameLocalization.getAlias("spell_header_lbl"));
	}
	private Callable<Boolean> execSandsOfTime = new Callable<Boolean>() {
		 public Boolean call() throws Exception {
			// The manager's answer becomes the purchase result, so if the modifier is refused the
			// player is not charged.
			return GameModificatorManager.getInstance().addModificator(new ModSandsOfTime());
	 	}
	};	 	
	// collects the profit of every construction that is ready
	private Callable<Boolean> execLeprechaunt = new Callable<Boolean>() {
		 public Boolean call() throws Exception {
			 GameObjectConstruction aConstruction;
				for(int i=0;i < GameObjectManager.getInstance().getObjectList().size() ;i++){
					if(GameObjectManager.getInstance().getObjectList().get(i) instanceof GameObjectConstruction){
						aConstruction = (GameObjectConstruction)GameObjectManager.getInstance().getObjectList().get(i);
						if(aConstruction.isRegenerated())
							aConstruction.Collect();
					}
				}
				// Returns true whatever was collected, so the price is charged even when no
				// construction was ready.
				return true;
	 	}
	};
	private Callable<Boolean> execRabbit = new Callable<Boolean>() {
		 public Boolean call() throws Exception {
			 return GameModificatorManager.getInstance().addModificator(new ModRabbit());
	 	}
	};
	private Callable<Boolean> execGoldTree = new Callable<Boolean>() {
		 public Boolean call() throws Exception {
			return GameModificatorManager.getInstance().addModificator(new ModGoldTree());
	 	}
	};
	private Callable<Boolean> execCollector = new Callable<Boolean>() {
		 public Boolean call() throws Exception {
				return GameModificatorManager.getInstance().addModificator(new ModCollector());
	 	}
	};
	private Callable<Boolean> execGnomePower = new Callable<Boolean>() {
		 public Boolean call() throws Exception {
			return GameModificatorManager.getInstance().addModificator(new ModGnomePower());
	 	}
	};
	// applies one of the other spells chosen at random
	private Callable<Boolean> execLucky = new Callable<Boolean>() {
		 public Boolean call() throws Exception {
			 Boolean aResult;
			 // nextInt(6) yields 0 to 5, one value per other spell, so each has a one-in-six
			 // chance; the chosen spell's result decides the charge, which is this row's price of
			 // 15 whichever effect runs.
			 int aChoice = new Random().nextInt(6);
			 switch (aChoice) {
                 case 0:
                	 aResult = execLeprechaunt.call();
                 break;
                 case 1:
                	 aResult = execSandsOfTime.call();
                 break;
                 case 2:
                	 aResult = execRabbit.call();
                 break;
                 case 3:
                	 aResult = execGoldTree.call();
                 break;
                 case 4:
                	 aResult = execCollector.call();
                 break;
                 case 5:
                	 aResult = execGnomePower.call();
                 break;
                 default:
                	 aResult=true;
                 break;
			 }		 
			return aResult;  
	 	}
	};
}
