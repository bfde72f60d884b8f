/*
 * Shows one shared modal window for yes/no questions, one-button messages and two prompts that
 * open an outside page when the device is online. Each show method sets the header and text,
 * stores the callbacks, sets the no button's visibility, width and labels, and opens the window.
 * The buttons play a sound, record mResult and close the window. closeWindowFrame then hides the
 * view and runs mOnYes or mOnNo depending on mResult. Every show method rewrites the no button's
 * state, so a message window leaves no trace on the next confirm.
 */
package ru.lorvitor.fairytale.gameinterface;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.Callable;

import ru.lorvitor.contentmanaget.SoundManager;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.R;
import ru.lorvitor.fairytale.sql.DatabaseAPI;
import ru.lorvitor.tools.HudLog;
import ru.lorvitor.tools.services.GameLocalization;

public class GameUIConfirmWindow extends GameUIWindowFrame {

	/**
	 * Created lazily in getInstance and shared by every kind of prompt this class shows.
	 */
	private static GameUIConfirmWindow mInstance;
	
	private LinearLayout mWindow;
	private TextView mHeader;
	private TextView mText;
	private LinearLayout mCloseButton;
	private LinearLayout mYesButton;
	private LinearLayout mNoButton;
	private Callable<Void> mOnYes;
	private Callable<Void> mOnNo;
	/**
	 * Set by the buttons just before closing; openWindowFrame resets it, so a close without any
	 * press counts as a cancel.
	 */
	private boolean mResult = false;

	public static GameUIConfirmWindow getInstance() {
		if (mInstance == null) {
			mInstance = new GameUIConfirmWindow();
		}
		return mInstance;
	}

	public static void confirm(String pHeader, String pMessage, Callable<Void> pOnYes, Callable<Void> pOnNo) {
		getInstance().showConfirmWindow(pHeader, pMessage, pOnYes, pOnNo);
	}

	/**
	 * One-button variant: pOnOK runs on Ok, and Close runs nothing because mOnNo is cleared.
	 */
	public static void message(String pHeader, String pMessage, Callable<Void> pOnOK) {
		getInstance().showMessageWindow(pHeader, pMessage, pOnOK);
	}
	
	@Override
	protected void initialization() {
		mWindow = (LinearLayout) GameActivity.getInstance().getLayoutInflater().inflate(R.layout.confirm_window, null);
		mWindow.setVisibility(View.INVISIBLE);

		mWindow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// swallow clicks so they don't reach views beneath the window
			}
		});

		mCloseButton = (LinearLayout) mWindow.findViewById(R.id.confirm_close_button);
		// Close and No both go through doCancelClick and so to mOnNo.
		mCloseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doCancelClick();
			}
		});

		mYesButton = (LinearLayout) mWindow.findViewById(R.id.confirm_yes_button);
		mYesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doApproveClick();
			}
		});

		mNoButton = (LinearLayout) mWindow.findViewById(R.id.confirm_no_button);
		mNoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doCancelClick();
			}
		});

		mHeader = (TextView) mWindow.findViewById(R.id.confirm_header);
		mText = (TextView) mWindow.findViewById(R.id.confirm_confirm_text);
		
		// Full-size so the empty click listener covers the whole content area.
		GameActivity.getInstance().addContentView(mWindow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void showConfirmWindow(String pHeader, String pMessage, Callable<Void> pOnYes, Callable<Void> pOnNo) {
		mHeader.setText(pHeader);
		mText.setText(pMessage);
		mOnYes = pOnYes;
		mOnNo = pOnNo;
		// Undoes a message window, which hides this button and sets its width to 0.
		mNoButton.setVisibility(View.VISIBLE);
		// Converts 100 dp to pixels with the system display metrics; at density 2.0 this gives 200
		// px.
		mNoButton.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, Resources.getSystem().getDisplayMetrics());
		((TextView) mWindow.findViewById(R.id.confirm_yes_lbl)).setText(GameLocalization.getAlias("yes"));		

		((TextView) mWindow.findViewById(R.id.confirm_no_lbl)).setText(GameLocalization.getAlias("no"));
		
		// The layout params were changed in place rather than through setLayoutParams, so a layout
		// pass is requested by hand. getChildAt(0) needs the layout to give this button at least
		// one child, or it returns null.
		mNoButton.requestLayout();
		mNoButton.getChildAt(0).requestLayout();
		

		openWindow();
	}

	public void showMessageWindow(String pHeader, String pMessage, Callable<Void> pOnOK) {
		mHeader.setText(pHeader);
		mText.setText(pMessage);
		mOnYes = pOnOK;
		mOnNo = null;
		// An INVISIBLE view still takes space, so the width is also set to 0 to free the row for
		// the yes button.
		mNoButton.setVisibility(View.INVISIBLE);
		mNoButton.getLayoutParams().width = 0;
		
		((TextView) mWindow.findViewById(R.id.confirm_yes_lbl)).setText("Ok");
		((TextView) mWindow.findViewById(R.id.confirm_no_lbl)).setText(GameLocalization.getAlias("no"));
		// The no label is still localized so that it is ready when a later confirm shows the
		// button again.
		mNoButton.requestLayout();

		openWindow();
	}

	public void showFacebookGroupConnect() {
		// Posted to the UI thread so it can be called from any thread; the window opens when the
		// Runnable runs.
		GameActivity.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mHeader.setText(GameLocalization.getAlias("fbgroup_header"));
				mText.setText(GameLocalization.getAlias("fbgroup_text"));
				// Opens the community page in whatever app handles the link, but only when the
				// device is online.
				mOnYes = new Callable<Void>() {
					
					@Override
					public Void call() throws Exception {
						if( GameActivity.getInstance().isOnline() ) {
							String url = "https://www.community.example/pages/game-community";
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(url));
							GameActivity.getInstance().startActivity(i);
						}
						else {
							GameHUD.ToastShow(GameLocalization.getAlias("internet_required"));
						}
						return null;
					}
				};
				// No cancel callback: No and Close only hide the window.
				mOnNo = null;
				
				mNoButton.setVisibility(View.VISIBLE);
				mNoButton.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, Resources.getSystem().getDisplayMetrics());
				((TextView) mWindow.findViewById(R.id.confirm_yes_lbl)).setText(GameLocalization.getAlias("goto"));		
				((TextView) mWindow.findViewById(R.id.confirm_no_lbl)).setText(GameLocalization.getAlias("no"));
				mNoButton.requestLayout();
				openWindow();
			}
		});
	}
	
	public void showGooglePlayConnect() {
		GameActivity.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mHeader.setText(GameLocalization.getAlias("market_header"));
				mText.setText(GameLocalization.getAlias("market_text"));
				mOnYes = new Callable<Void>() {
					
					@Override
					public Void call() throws Exception {
						if( GameActivity.getInstance().isOnline() ) {
							String url = "market://details?id=ru.lorvitor.fairytale";
							// The flag is written before startActivity, so it stays set even if
							// the launch throws. Unlike the resource window's version, this prompt
							// grants no rubies.
							DatabaseAPI.doUpdateProperty("googleplay_done", "1");
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(url));
							GameActivity.getInstance().startActivity(i);
						}
						else {
							GameHUD.ToastShow(GameLocalization.getAlias("internet_required"));
						}
						return null;
					}
				};
				mOnNo = null;
				
				mNoButton.setVisibility(View.VISIBLE);
				mNoButton.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, Resources.getSystem().getDisplayMetrics());
				((TextView) mWindow.findViewById(R.id.confirm_yes_lbl)).setText(GameLocalization.getAlias("goto"));		
				((TextView) mWindow.findViewById(R.id.confirm_no_lbl)).setText(GameLocalization.getAlias("no"));
				mNoButton.requestLayout();
				openWindow();
			}
		});
	}
	
	private void doCancelClick() {
		// The sounds play here rather than in the listeners, so Close and No always sound the
		// same.
		SoundManager.getInstance().play_button_cancel();
		mResult = false;
		closeWindow();
	}

	private void doApproveClick() {
		SoundManager.getInstance().play_button_ok();
		mResult = true;
		closeWindow();
	}

	@Override
	protected void closeWindowFrame(Object... pArgs) {
		// The view is hidden before the callback runs.
		mWindow.setVisibility(View.INVISIBLE);
		
		if( !mResult ) {
			if( mOnNo!=null ) {
				// A throwing callback is caught and its message is logged, so the exception never
				// reaches the button's click handler.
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
		mResult = false;
	}

	/**
	 * Empty: each show method sets its localized labels itself.
	 */
	@Override
	protected void doApplyLocalization() {
		
	}
}
