/*
 * Shows one shared modal window that asks the player to confirm something involving an in-game
 * resource, with an amount and either a coin or a ruby icon. Callers use confirm or
 * showGooglePlayConnect, which fill the texts, store the yes and no callbacks in fields and open
 * the window. The three buttons play a sound, record mResult and close the window. On close,
 * closeWindowFrame hides the view and runs the callback that matches mResult. The callbacks stay
 * in the shared instance until the next show replaces them.
 */
package ru.lorvitor.fairytale.gameinterface;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.Callable;

import ru.lorvitor.contentmanaget.SoundManager;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.R;
import ru.lorvitor.fairytale.player.GamePlayer;
import ru.lorvitor.fairytale.sql.DatabaseAPI;
import ru.lorvitor.tools.HudLog;
import ru.lorvitor.tools.services.GameLocalization;

/**
 * Type codes for setTypeWindow.
 */
public class GameUIConfirmResourceAPI extends GameUIWindowFrame {

	/**
	 * Codes compared in setTypeWindow; a value other than these two leaves both icons as the
	 * previous prompt set them.
	 */
	public static final int RESOURCE_COINS = 10;
	public static final int RESOURCE_RUBIES = 5;
	
	/**
	 * Created lazily in getInstance and reused for every prompt, so each show overwrites the texts
	 * and callbacks of the last one.
	 */
	private static GameUIConfirmResourceAPI mInstance;
	
	private LinearLayout mWindow;
	private FrameLayout mCoinIcon;
	private FrameLayout mRubiIcon;
	private TextView mRubiesText;
	private TextView mHeader;
	private TextView mText;
	private LinearLayout mCloseButton;
	private LinearLayout mYesButton;
	private LinearLayout mNoButton;
	private Callable<Void> mOnYes;
	private Callable<Void> mOnNo;
	/**
	 * Decides which callback closeWindowFrame runs: true only after the yes button, and reset to
	 * false by openWindowFrame.
	 */
	private boolean mResult = false;

	public static GameUIConfirmResourceAPI getInstance() {
		if (mInstance == null) {
			mInstance = new GameUIConfirmResourceAPI();
		}
		return mInstance;
	}

	/**
	 * Shorthand for getInstance().showConfirmWindow; pRubies is the amount to display and pType
	 * one of the RESOURCE_ codes.
	 */
	public static void confirm(String pHeader, String pMessage, int pRubies, int pType, Callable<Void> pOnYes, Callable<Void> pOnNo) {
		getInstance().showConfirmWindow(pHeader, pMessage, pRubies, pType, pOnYes, pOnNo);
	}

	@Override
	protected void initialization() {
		// Inflated without a parent, attached at the end of this method through addContentView,
		// and kept hidden until openWindowFrame.
		mWindow = (LinearLayout) GameActivity.getInstance().getLayoutInflater().inflate(R.layout.resource_confirmwindow, null);
		mWindow.setVisibility(View.INVISIBLE);
		
		mRubiesText = (TextView) mWindow.findViewById(R.id.resourceconfirm_rubintext);
		mCoinIcon = (FrameLayout) mWindow.findViewById(R.id.resourceconfirm_coin_icon);
		mRubiIcon = (FrameLayout) mWindow.findViewById(R.id.resourceconfirm_rubin_icon);
		
		mWindow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// swallow clicks so they don't reach views beneath the window
			}
		});

		mCloseButton = (LinearLayout) mWindow.findViewById(R.id.resourceconfirm_close_button);
		// Close and No share doCancelClick, so both lead to mOnNo.
		mCloseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play_button_cancel();
				doCancelClick();
			}
		});

		mYesButton = (LinearLayout) mWindow.findViewById(R.id.resourceconfirm_yes_button);
		mYesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play_button_ok();
				doApproveClick();
			}
		});

		mNoButton = (LinearLayout) mWindow.findViewById(R.id.resourceconfirm_no_button);
		mNoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play_button_cancel();
				doCancelClick();
			}
		});

		mHeader = (TextView) mWindow.findViewById(R.id.resourceconfirm_header);
		mText = (TextView) mWindow.findViewById(R.id.resourceconfirm_confirm_text);
		
		
		// MATCH_PARENT on both axes makes the window cover the whole content area, so the empty
		// click listener above catches taps anywhere over it.
		GameActivity.getInstance().addContentView(mWindow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setRubiesValue(int pRubies) {
		// Shows the amount as plain digits whatever the resource type, since the same label also
		// serves coin amounts.
		mRubiesText.setText(Integer.toString(pRubies));
	}
	
	/**
	 * With RESOURCE_COINS (10) the coin icon shows and the ruby icon hides; with RESOURCE_RUBIES
	 * (5) it is the reverse. INVISIBLE rather than GONE keeps the hidden icon's space.
	 */
	public void setTypeWindow(int pType) {
		if (pType == RESOURCE_COINS) {
			mRubiIcon.setVisibility(View.INVISIBLE);
			mCoinIcon.setVisibility(View.VISIBLE);
		}
		else if (pType == RESOURCE_RUBIES) {
			mRubiIcon.setVisibility(View.VISIBLE);
			mCoinIcon.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Touches views directly, so it has to be called on the UI thread, unlike
	 * showGooglePlayConnect, which posts its work there itself.
	 */
	public void showConfirmWindow(String pHeader, String pMessage, int pRubies, int pType, Callable<Void> pOnYes, Callable<Void> pOnNo) {
		mHeader.setText(pHeader);
		mText.setText(pMessage);
		mOnYes = pOnYes;
		mOnNo = pOnNo;

		((TextView) mWindow.findViewById(R.id.resourceconfirm_yes_lbl)).setText(GameLocalization.getAlias("yes"));		
		((TextView) mWindow.findViewById(R.id.resourceconfirm_no_lbl)).setText(GameLocalization.getAlias("no"));
		
		// The yes and no labels above are reset on every show because showGooglePlayConnect puts
		// the "goto" text on this shared window.
		setRubiesValue(pRubies);
		setTypeWindow(pType);

		openWindow();
	}

	public void showGooglePlayConnect() {
		// Posted through runOnUiThread so it can be called from another thread; the window opens
		// once the UI thread runs the Runnable.
		GameActivity.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mHeader.setText(GameLocalization.getAlias("market_header"));
				mText.setText(GameLocalization.getAlias("market_text"));
				// Replaces whatever yes callback an earlier prompt left behind.
				mOnYes = new Callable<Void>() {
					
					@Override
					public Void call() throws Exception {
						if( GameActivity.getInstance().isOnline() ) {
							String url = "market://details?id=ru.lorvitor.fairytale";
							// The flag and the reward are applied only when online. Offline, only
							// a toast is shown, and the window has already closed. A store that
							// cannot be opened leaves both for the next prompt.
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(url));
							GameActivity.getInstance().startActivity(i);
							DatabaseAPI.doUpdateProperty("googleplay_done", "1");
							
							// Adds 5 rubies, then refreshes the main interface so the new balance
							// is shown.
							GamePlayer.getInstance().getParameters().addRubies(5L);
							GameUIMainAPI.getInstance().updateData();
						}
						else {
							GameHUD.ToastShow(GameLocalization.getAlias("internet_required"));
						}
						return null;
					}
				};
				// With no cancel callback, No and Close only hide the window.
				mOnNo = null;
				
				((TextView) mWindow.findViewById(R.id.resourceconfirm_yes_lbl)).setText(GameLocalization.getAlias("goto"));		
				((TextView) mWindow.findViewById(R.id.resourceconfirm_no_lbl)).setText(GameLocalization.getAlias("no"));
				
				// The "x" prefix is written directly, bypassing setRubiesValue, which would show
				// just "5".
				mRubiesText.setText("x5");
				// Shows the ruby icon to match the reward amount above.
				setTypeWindow(RESOURCE_RUBIES);
				
				mNoButton.requestLayout();
				openWindow();
			}
		});
	}
	
	/**
	 * mResult is set before closeWindow because closeWindowFrame picks the callback from it.
	 */
	private void doCancelClick() {
		mResult = false;
		closeWindow();
	}

	private void doApproveClick() {
		mResult = true;
		closeWindow();
	}

	@Override
	protected void closeWindowFrame(Object... pArgs) {
		mWindow.setVisibility(View.INVISIBLE);
		
		if( !mResult ) {
			if( mOnNo!=null ) {
				// A throwing callback is caught and only its message is logged, so the window
				// stays closed and the exception does not reach the click handler.
				try {
					mOnNo.call();
				}catch(Exception e) {
					HudLog.e("Cancel Confirm Window ERROR: "+e.getMessage());
				}
			}
		}
		else {
			if( mOnYes!=null ) {
				try {
					mOnYes.call();
				}catch(Exception e) {
					HudLog.e("Approve Confirm Window ERROR: "+e.getMessage());
				}
			}
		}
	}

	@Override
	protected void openWindowFrame(Object... pArgs) {
		mWindow.setVisibility(View.VISIBLE);
		mWindow.bringToFront();
		// Reset on each open, so a close without the yes button counts as a cancel.
		mResult = false;
	}

	/**
	 * Nothing to do here; the labels are localized in each show method instead.
	 */
	@Override
	protected void doApplyLocalization() {
		
	}
}
