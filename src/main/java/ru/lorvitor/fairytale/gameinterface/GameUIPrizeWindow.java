/*
 * Runs the promo-code window: initialization inflates the layout, wires its buttons and attaches
 * it hidden, and openWindowFrame and closeWindowFrame toggle its visibility. Taking a prize trims
 * the typed code and asks AMSCore to activate it. On success it then asks for the award, adds any
 * positive coins and rubies to the player, shows a summary toast, refreshes the main UI and closes
 * the window. Errors from either request map result codes to localized toasts. The Facebook and
 * Twitter buttons and showPrizeWindow only show toasts.
 */
package ru.lorvitor.fairytale.gameinterface;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.lorvitor.ams.AMSCore;
import ru.lorvitor.ams.AMSSimpleListener;
import ru.lorvitor.contentmanaget.SoundManager;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.R;
import ru.lorvitor.fairytale.player.GamePlayer;
import ru.lorvitor.tools.services.GameLocalization;

public class GameUIPrizeWindow extends GameUIWindowFrame {

	private static GameUIPrizeWindow mInstance = null;
	private View mWindow;
	
	private TextView mDescription;
	private TextView mPrizeCode;
	
	/**
	 * The new object is discarded; the returned mInstance is set only by initialization.
	 */
	public static GameUIPrizeWindow getInstance(){
		if(mInstance == null) new GameUIPrizeWindow();
		return mInstance;
	}
	
	@Override
	protected void initialization() {
		mInstance = this;
		mWindow = GameActivity.getInstance().getLayoutInflater().inflate(R.layout.prize_code_window, null);
		mWindow.setVisibility(View.INVISIBLE);
		
		mPrizeCode = (TextView) mWindow.findViewById(R.id.prize_code);
		mDescription = (TextView) mWindow.findViewById(R.id.prize_description);
		mPrizeCode.setText("");
		mDescription.setText("Узнай о подарочных кодах на страницах Сказки в Facebook и Twitter. При правильном введении кода вы получите приз.");
		
		
		// The empty listener consumes taps on the window background so they do not reach views
		// underneath.
		mWindow.setOnClickListener(new View.OnClickListener(){public void onClick(View v) {}});
		mWindow.findViewById(R.id.prize_close_btn).setOnClickListener(new View.OnClickListener(){public void onClick(View v) {
			SoundManager.getInstance().play_button_cancel();
			closeWindow();
		}});
		mWindow.findViewById(R.id.prize_facebook_btn).setOnClickListener(new View.OnClickListener(){public void onClick(View v) {
			SoundManager.getInstance().play_button_click();
			onFacebookClick();
		}});
		mWindow.findViewById(R.id.prize_twitter_btn).setOnClickListener(new View.OnClickListener(){public void onClick(View v) {
			SoundManager.getInstance().play_button_click();
			onTwitterClick();
		}});
		mWindow.findViewById(R.id.prize_take_bonus_btn).setOnClickListener(new View.OnClickListener(){public void onClick(View v) {
			SoundManager.getInstance().play_button_ok();
			onTakePrizeClick();
		}});
		
		GameActivity.getInstance().addContentView(mWindow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		
	}
	private void onTwitterClick() {
		GameHUD.ToastShow("Ты запостил на твиттер");
	}
	private void onFacebookClick() {
		GameHUD.ToastShow("Ты запостил на фейсбук");
	}
	/**
	 * For example, "  ABC " is sent as "ABC", while a code that is all spaces trims to empty and
	 * gets the invalid-code toast without any request.
	 */
	private void onTakePrizeClick() {
		String prizeCode = mPrizeCode.getText().toString();
		if(prizeCode == null){
			GameHUD.ToastShow(GameLocalization.getAlias("promo_invalid_code"));
		} else {
			// Interning makes the reference comparison with the literal "" below match any empty
			// result.
			prizeCode = prizeCode.trim().intern();
			if(prizeCode != "" && prizeCode.length()>=1){
				AMSCore.getInstance(GameActivity.getInstance()).doRequestPromoCodeActivation(prizeCode, new AMSSimpleListener(){

					public void onComplete(Object value) {
						AMSCore.getInstance(GameActivity.getInstance()).doRequestAward(new AMSSimpleListener(){

							public void onComplete(Object value) {
								// The award holds coins at index 0 and rubies at index 1. Only
								// positive amounts are added: coins 100 and rubies 5 give the
								// awards alias, the coins alias "+100", the "and" alias, then the
								// rubies alias "+5".
								int[] award = (int[])value;
								int coins = award[0];
								int rubies = award[1];
								String message = GameLocalization.getAlias("promo_awards")+" ";
								if(coins>0) {
									GamePlayer.getInstance().getParameters().addCoins(coins);
									message = message+GameLocalization.getAlias("drop_coins")+" +"+coins;
								}
								if(rubies>0) {
									GamePlayer.getInstance().getParameters().addRubies(rubies);
									if(coins>0) message=message+" "+GameLocalization.getAlias("and")+" ";
									message = message+GameLocalization.getAlias("drop_rubies")+" +"+rubies;
								}
								// When neither amount is positive, the built message is replaced
								// entirely by the no-award text.
								if(coins<=0&&rubies<=0) message = GameLocalization.getAlias("promo_awards_none");
								GameHUD.ToastShow(message);
								
								GameUIMainAPI.getInstance().updateData();
								closeWindow();
							}
							
							public void onError(Object value) {
								// Codes 101 to 104 each get their own localized message and any
								// other code gets the invalid-code message. The activation error
								// handler below uses the same mapping.
								int code = (Integer) value;
								switch (code) {
								case 101:
									GameHUD.ToastShow(GameLocalization.getAlias("promo_self_code"));
									break;
								case 102:
									GameHUD.ToastShow(GameLocalization.getAlias("promo_used3_code"));
									break;
								case 103:
									GameHUD.ToastShow(GameLocalization.getAlias("promo_great3_code"));
									break;
								case 104:
									GameHUD.ToastShow(GameLocalization.getAlias("promo_used_code"));
									break;
								default:
									GameHUD.ToastShow(GameLocalization.getAlias("promo_invalid_code"));
									break;
								}
							}
							
						});
						
					}
					
					public void onError(Object value) {
						int code = (Integer) value;
						switch (code) {
						case 101:
							GameHUD.ToastShow(GameLocalization.getAlias("promo_self_code"));
							break;
						case 102:
							GameHUD.ToastShow(GameLocalization.getAlias("promo_used3_code"));
							break;
						case 103:
							GameHUD.ToastShow(GameLocalization.getAlias("promo_great3_code"));
							break;
						case 104:
							GameHUD.ToastShow(GameLocalization.getAlias("promo_used_code"));
							break;
						default:
							GameHUD.ToastShow(GameLocalization.getAlias("promo_invalid_code"));
							break;
						}
					}
				});
			} else {
				GameHUD.ToastShow(GameLocalization.getAlias("promo_invalid_code"));
			}
	   }
	}
	public static void showPrizeWindow(String pFriendCode){
		GameHUD.ToastShow("Coming soon...");
	}

	@Override
	protected void closeWindowFrame(Object... pArgs) {
		GameActivity.getInstance().runOnUiThread(new Runnable(){public void run() {
			mWindow.setVisibility(View.INVISIBLE);
		}});
		
	}

	@Override
	protected void openWindowFrame(Object... pArgs) {
		mWindow.setVisibility(View.VISIBLE);
		mWindow.bringToFront();
	}

	/**
	 * Replaces the description text set during initialization with the localized alias, along with
	 * the other window labels.
	 */
	@Override
	protected void doApplyLocalization() {
		((TextView)mWindow.findViewById(R.id.prize_header_lbl)).setText(GameLocalization.getAlias("prize_header_lbl"));
		((TextView)mWindow.findViewById(R.id.prize_code_caption)).setText(GameLocalization.getAlias("prize_code_lbl"));
		((TextView)mWindow.findViewById(R.id.prize_take_bonus_lbl)).setText(GameLocalization.getAlias("promo_take_prize_btn"));
		((TextView)mWindow.findViewById(R.id.prize_description)).setText(GameLocalization.getAlias("prize_description"));
		((TextView)mWindow.findViewById(R.id.prize_send_code_caption)).setText(GameLocalization.getAlias("prize_look_code_lbl"));
		
	}

}
