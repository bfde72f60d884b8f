/*
 * Runs a full-screen picker with eight cells for choosing the player's own avatar. showIconWindow
 * highlights the cell for the current avatar number and opens the overlay. Tapping a cell moves
 * the highlight and stores the number printed in that cell in mNumberIcon. Confirming sends a
 * rename request with GameUIFriendsListWindow's stored user name and the chosen number, then
 * closes at once; on success the number goes back to the friends list's avatar. mNumberIcon is the
 * state shared by the cell handler, the confirm handler and showIconWindow.
 */
package ru.lorvitor.fairytale.gameinterface;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.lorvitor.ams.AMSCore;
import ru.lorvitor.ams.AMSSimpleListener;
import ru.lorvitor.contentmanaget.SoundManager;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.R;
import ru.lorvitor.tools.services.GameLocalization;

public class GameUIFriendChangeIcon extends GameUIWindowFrame {


	/**
	 * Singleton slot; initialization() assigns it, not getInstance().
	 */
	private static GameUIFriendChangeIcon mInstance;
	private View mWindow;
	/**
	 * Number of the selected avatar; showIconWindow and cell taps set it, and the confirm handler
	 * reads it.
	 */
	private int mNumberIcon;

	public static GameUIFriendChangeIcon getInstance() {
		// The new object is not kept here; getInstance returns mInstance, which only
		// initialization() sets, so this relies on that having run for the new object.
		if (mInstance == null)
			new GameUIFriendChangeIcon();
		return mInstance;
	}

	@Override
	protected void initialization() {
		mInstance = this;
		mWindow = GameActivity.getInstance().getLayoutInflater().inflate(R.layout.friends_avatar, null);
		// Added full screen over the activity's content and kept hidden until openWindowFrame
		// shows it.
		GameActivity.getInstance().addContentView(mWindow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mWindow.setVisibility(View.INVISIBLE);
		// Any listener, even an empty one, makes the root clickable, so taps on the overlay's
		// empty area are consumed instead of reaching views underneath.
		mWindow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View pView) {
			}
		});

		mWindow.findViewById(R.id.insert_yes_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play_button_ok();
				final int icon = mNumberIcon;
				// The name sent is the one GameUIFriendsListWindow last stored, so only the icon
				// changes here; onError is empty, so a failed request leaves the old avatar with
				// no message.
				AMSCore.getInstance(GameActivity.getInstance()).doRequestRename(GameUIFriendsListWindow.getInstance().getUserName(), icon, new AMSSimpleListener() {
					@Override
					public void onError(Object pObject) {

					}
					@Override
					public void onComplete(Object pObject) {
						// The icon sent, whatever the picker holds when the reply arrives.
						GameUIFriendsListWindow.getInstance().updateAvatar(icon);
					}
				});
				// Closes right away without waiting for the reply; the highlight stays as it is
				// until showIconWindow clears it.
				closeWindow();
			}
		});

		mWindow.findViewById(R.id.insert_no_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play_button_cancel();
				// Only the visuals are reset; mNumberIcon keeps the last tapped number until the
				// next showIconWindow overwrites it.
				mWindow.findViewById(R.id.back_1).setBackgroundResource(R.drawable.icon_list_element);
				mWindow.findViewById(R.id.back_2).setBackgroundResource(R.drawable.icon_list_element);
				mWindow.findViewById(R.id.back_3).setBackgroundResource(R.drawable.icon_list_element);
				mWindow.findViewById(R.id.back_4).setBackgroundResource(R.drawable.icon_list_element);
				mWindow.findViewById(R.id.back_5).setBackgroundResource(R.drawable.icon_list_element);
				mWindow.findViewById(R.id.back_6).setBackgroundResource(R.drawable.icon_list_element);
				mWindow.findViewById(R.id.back_7).setBackgroundResource(R.drawable.icon_list_element);
				mWindow.findViewById(R.id.back_8).setBackgroundResource(R.drawable.icon_list_element);
				closeWindow();
			}
		});

		OnClickListener cellClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play_button_click();
				mWindow.findViewById(R.id.back_1).setBackgroundResource(R.drawable.icon_list_element);
				mWindow.findViewById(R.id.back_2).setBackgroundResource(R.drawable.icon_list_element);
				mWindow.findViewById(R.id.back_3).setBackgroundResource(R.drawable.icon_list_element);
				mWindow.findViewById(R.id.back_4).setBackgroundResource(R.drawable.icon_list_element);
				mWindow.findViewById(R.id.back_5).setBackgroundResource(R.drawable.icon_list_element);
				mWindow.findViewById(R.id.back_6).setBackgroundResource(R.drawable.icon_list_element);
				mWindow.findViewById(R.id.back_7).setBackgroundResource(R.drawable.icon_list_element);
				mWindow.findViewById(R.id.back_8).setBackgroundResource(R.drawable.icon_list_element);
				// All eight cells are cleared first, so exactly one cell is highlighted after any
				// tap.
				v.setBackgroundResource(R.drawable.back_icon);
				// The number comes from the text in the cell's back_text view, not from which cell
				// was tapped; text that is not an integer makes parseInt throw
				// NumberFormatException.
				mNumberIcon = Integer.parseInt((String) ((TextView) (v.findViewById(R.id.back_text))).getText());
			}
		};
		mWindow.findViewById(R.id.back_1).setOnClickListener(cellClickListener);
		mWindow.findViewById(R.id.back_2).setOnClickListener(cellClickListener);
		mWindow.findViewById(R.id.back_3).setOnClickListener(cellClickListener);
		mWindow.findViewById(R.id.back_4).setOnClickListener(cellClickListener);
		mWindow.findViewById(R.id.back_5).setOnClickListener(cellClickListener);
		mWindow.findViewById(R.id.back_6).setOnClickListener(cellClickListener);
		mWindow.findViewById(R.id.back_7).setOnClickListener(cellClickListener);
		mWindow.findViewById(R.id.back_8).setOnClickListener(cellClickListener);
	}

	public void showIconWindow(int pNumber) {
		// update() only adds a highlight, so a cell picked before is cleared first.
		for (int cell : new int[] {R.id.back_1, R.id.back_2, R.id.back_3, R.id.back_4, R.id.back_5, R.id.back_6, R.id.back_7, R.id.back_8})
			mWindow.findViewById(cell).setBackgroundResource(R.drawable.icon_list_element);
		// Starts from the caller's avatar number, so confirming without tapping a cell resends
		// that same number.
		mNumberIcon = pNumber;
		update(mNumberIcon);
		mInstance.openWindow();
	}

	/**
	 * Maps index 0 to 7 onto cells back_1 to back_8, e.g. 3 highlights back_4; there is no default
	 * case, so any other value highlights nothing while mNumberIcon still holds it.
	 */
	public void update(int index) {
		switch (index) {
			case 0:
				((LinearLayout) mWindow.findViewById(R.id.back_1)).setBackgroundResource(R.drawable.back_icon);
				break;
			case 1:
				((LinearLayout) mWindow.findViewById(R.id.back_2)).setBackgroundResource(R.drawable.back_icon);
				break;
			case 2:
				((LinearLayout) mWindow.findViewById(R.id.back_3)).setBackgroundResource(R.drawable.back_icon);
				break;
			case 3:
				((LinearLayout) mWindow.findViewById(R.id.back_4)).setBackgroundResource(R.drawable.back_icon);
				break;
			case 4:
				((LinearLayout) mWindow.findViewById(R.id.back_5)).setBackgroundResource(R.drawable.back_icon);
				break;
			case 5:
				((LinearLayout) mWindow.findViewById(R.id.back_6)).setBackgroundResource(R.drawable.back_icon);
				break;
			case 6:
				((LinearLayout) mWindow.findViewById(R.id.back_7)).setBackgroundResource(R.drawable.back_icon);
				break;
			case 7:
				((LinearLayout) mWindow.findViewById(R.id.back_8)).setBackgroundResource(R.drawable.back_icon);
				break;
		}
	}

	@Override
	protected void closeWindowFrame(Object... pArgs) {
		// Hiding is posted to the UI thread, so it can be requested from a thread other than the
		// UI thread.
		GameActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWindow.setVisibility(View.INVISIBLE);
			}
		});
	}

	@Override
	protected void openWindowFrame(Object... pArgs) {
		mWindow.setVisibility(View.VISIBLE);
		// Raises the overlay above the other full-screen windows added to the activity, so it
		// covers the friends list it is opened from.
		mWindow.bringToFront();
	}

	@Override
	protected void doApplyLocalization() {
		((TextView)mWindow.findViewById(R.id.insert_name_header)).setText(GameLocalization.getAlias("friend_list_btn_ava_lbl"));
		((TextView)mWindow.findViewById(R.id.insert_yes_lbl)).setText(GameLocalization.getAlias("ok"));
		((TextView)mWindow.findViewById(R.id.insert_no_lbl)).setText(GameLocalization.getAlias("otmena"));
	}

}
