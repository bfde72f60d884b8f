/*
 * Shows a full-screen panel with a friend's name, coin and ruby counts and avatar, and stores that
 * friend's id in mFriendId. showWindow fills the fields, stores the id and opens the panel. The
 * friends-list button opens GameUIFriendsListWindow, and the home button closes the panel. Closing
 * also calls GameFriendsObjectManager.closeFriends() on the UI thread just before the panel is
 * hidden.
 */
package ru.lorvitor.fairytale.gameinterface;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.lorvitor.contentmanaget.SoundManager;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.R;
import ru.lorvitor.fairytale.gameobjects.GameFriendsObjectManager;

public class GameUIFriendInformationFrame extends GameUIWindowFrame {

	private static GameUIFriendInformationFrame mInstance;
	private View mWindow;
	/**
	 * Id passed to showWindow; it is kept for getFriendId and is not shown in the layout.
	 */
	private String mFriendId;
	
	public String getFriendId() {
		return mFriendId;
	}
	public void setFriendId(String pFriendId) {
		this.mFriendId = pFriendId;
	}

	public static GameUIFriendInformationFrame getInstance() {
		// mInstance is set only inside initialization(), so the object created here is reached
		// through that field.
		if (mInstance == null)
			new GameUIFriendInformationFrame();
		return mInstance;
	}

	@Override
	protected void initialization() {
		mInstance = this;

		mWindow = GameActivity.getInstance().getLayoutInflater().inflate(R.layout.friends_to_visit, null);
		mWindow.setVisibility(View.INVISIBLE);

		mWindow.findViewById(R.id.fr_list_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play_button_click();
				GameUIFriendsListWindow.getInstance().showFriendsList();
			}
		});

		mWindow.findViewById(R.id.home_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play_button_cancel();
				closeWindow();
			}
		});
		// Attached only after both listeners are set; the view stays hidden until openWindowFrame
		// runs.
		GameActivity.getInstance().addContentView(mWindow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

	}

	public void showWindow(int pCoins, int pRubin, String pName,int pNumberIcon, String pId) {
		updateInfo(pCoins, pRubin, pName,pNumberIcon);
		setFriendId(pId);
		mInstance.openWindow();
	}

	public void updateInfo(int pCoins, int pRubin, String pName,int pNumberIcon) {
		((TextView)mWindow.findViewById(R.id.info_fr_name)).setText(pName);
		((TextView)mWindow.findViewById(R.id.info_fr_coin_text)).setText(Integer.toString(pCoins));
		((TextView)mWindow.findViewById(R.id.info_fr_rubin_text)).setText(Integer.toString(pRubin));

		LinearLayout icon = (LinearLayout) mWindow.findViewById(R.id.info_fr_icon);
		// Uses the friends list's mapping, so numbers 1 to 7 give ava_b_2 to ava_b_8 and any other
		// value gives ava_b_1.
		GameUIFriendsListWindow.getInstance().putIcon(icon,pNumberIcon);
	}

	@Override
	protected void closeWindowFrame(Object... pArgs) {
		GameActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Runs in the same UI-thread task as the hide, before the panel disappears.
				GameFriendsObjectManager.getInstance().closeFriends();
				mWindow.setVisibility(View.INVISIBLE);
			}
		});
	}

	@Override
	protected void openWindowFrame(Object... pArgs) {
		mWindow.setVisibility(View.VISIBLE);
		mWindow.bringToFront();
	}

	@Override
	protected void doApplyLocalization() {


	}

}
