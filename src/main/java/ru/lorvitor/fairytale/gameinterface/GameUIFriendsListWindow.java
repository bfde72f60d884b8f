/*
 * Runs the friends overlay, with the player's own nickname and avatar at the top and a list of
 * friend rows that ends with an add-friends tile. When the window opens while online and
 * GameObjectManager is enabled, updateInformation sends two AMSCore requests. One returns the
 * player's name and avatar number; the other returns a flat array of friend triples that become
 * rows. Own name and avatar are cached in mName and mNumber, which the icon picker and rename flow
 * read, while the labels are redrawn on the UI thread. getIconFromAvatarID is the
 * number-to-drawable mapping that GameUIFriendInformationFrame also uses.
 */
package ru.lorvitor.fairytale.gameinterface;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.lorvitor.ams.AMSCore;
import ru.lorvitor.ams.AMSSimpleListener;
import ru.lorvitor.contentmanaget.SoundManager;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.R;
import ru.lorvitor.fairytale.gameobjects.GameObjectManager;
import ru.lorvitor.tools.services.GameLocalization;

public class GameUIFriendsListWindow extends GameUIWindowFrame {

	private static GameUIFriendsListWindow mInstance;
	private View mWindow;
	private LinearLayout mPostList;
	/**
	 * Player's avatar number; only updateAvatar changes it, and it is passed to the icon picker as
	 * the starting choice.
	 */
	private int mNumber = 0;
	/**
	 * Player's nickname as last given to updateNickName; GameUIFriendChangeIcon sends it with icon
	 * changes.
	 */
	private String mName = "unnamed";

	public static GameUIFriendsListWindow getInstance() {
		if (mInstance == null)
			new GameUIFriendsListWindow();
		return mInstance;
	}
	public int getUserAvatar(){
		return mNumber;
	}
	public String getUserName(){
		return mName;
	}


	@Override
	protected void initialization() {
		mInstance = this;

		mWindow = GameActivity.getInstance().getLayoutInflater().inflate(R.layout.friends_list, null);
		mWindow.setVisibility(View.INVISIBLE);

		mWindow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View pView) {
			}
		});

		mPostList = (LinearLayout)mWindow.findViewById(R.id.friends_post_list);
		// Starts the list empty, whatever the layout itself defines.
		mPostList.removeAllViewsInLayout();

		mWindow.findViewById(R.id.list_close_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play_button_cancel();
				closeWindow();
			}
		});

		mWindow.findViewById(R.id.list_rename_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play_button_click();
				// Passes the label's current text, which can differ from mName until the UI-thread
				// task from updateNickName has run.
				GameUIRenameWindow.getInstance().showRenameWindow((String) ((TextView)mWindow.findViewById(R.id.name_lbl)).getText());
			}
		});

		mWindow.findViewById(R.id.spell_element_icon).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play_button_click();
				GameUIFriendChangeIcon.getInstance().showIconWindow(mNumber);
			}
		});

		GameActivity.getInstance().addContentView(mWindow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void showFriendsList(){
		GameUIFriendsListWindow.getInstance().openWindow();
	}
	//узнает имя игрока.
	public String getName(){
		// Reads the label rather than mName, so it lags behind updateNickName until the UI thread
		// has applied the new text.
		return (String) ((TextView) mWindow.findViewById(R.id.name_lbl)).getText();
	}
	//обновляет никнейм
	public void updateNickName(String pName){
		// mName changes at once on the calling thread; only the label update waits for the UI
		// thread.
		mName =pName;
		GameActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((TextView)mWindow.findViewById(R.id.name_lbl)).setText(pName);
			}
		});
	}
	//обновляет аватарку
	public void updateAvatar(int avatarId){
		mNumber = avatarId;
		GameActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LinearLayout icon = (LinearLayout) mWindow.findViewById(R.id.spell_element_icon);
				// Reads mNumber when the task runs, not avatarId, so several queued updates all
				// draw the latest number.
				putIcon(icon,mNumber);
			}
		});
	}
	//перерисовывает аватарку
	public void putIcon(LinearLayout pView, int avatarId) {
		pView.setBackgroundResource(getIconFromAvatarID(avatarId));
	}
	//Берет id аватарки и возвращает ссылку на файл.
	public int getIconFromAvatarID(int pID){
		int icon;
		switch (pID) {
			case 1:
				icon=R.drawable.ava_b_2;
				break;
			case 2:
				icon=R.drawable.ava_b_3;
				break;
			case 3:
				icon=R.drawable.ava_b_4;
				break;
			case 4:
				icon=R.drawable.ava_b_5;
				break;
			case 5:
				icon=R.drawable.ava_b_6;
				break;
			case 6:
				icon=R.drawable.ava_b_7;
				break;
			case 7:
				icon=R.drawable.ava_b_8;
				break;
			default:
				icon=R.drawable.ava_b_1;
				break;
		}
		return icon;
	}

	//запрашивает все игроков и рисует все посты.
	public void updateInformation(){
		AMSCore.getInstance(GameActivity.getInstance()).doRequestName(new AMSSimpleListener() {
			@Override
			public void onError(Object pObject) {

			}

			@Override
			public void onComplete(Object pObject) {
				final String [] data = (String[]) pObject;
				// The name reply is a String array with the nickname at index 0 and the avatar
				// number as text at index 1.
				updateAvatar(Integer.parseInt(data[1]));
				updateNickName(data[0]);
			}
		});

		// Old rows are dropped before the request and again when the reply arrives.
		mPostList.removeAllViewsInLayout();
		mPostList.requestLayout();
		AMSCore.getInstance().doRequestFriendList(new AMSSimpleListener() {
			@Override
			public void onError(Object pObject) {

			}

			@Override
			public void onComplete(Object pObject) {
				final String[] data = (String[]) pObject;
				mPostList.removeAllViewsInLayout();
				mPostList.requestLayout();
				GameActivity.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// Data is a flat array of triples: nickname, avatar number, code. For
							// ["Ann","2","X1"] this adds one row named Ann with code X1 and image
							// ava_b_3. A length that is not a multiple of three throws
							// ArrayIndexOutOfBoundsException, which is logged; rows already added
							// stay, but the add tile is skipped.
							for (int i = 0; i < data.length; i += 3) {
								addPost(data[i + 2], data[i], Integer.parseInt(data[i + 1]));
							}
							// Added after every friend row, so the add tile is always the last
							// child, which Update relies on.
							GameUIFriendsListWindow.getInstance().addPost();
						} catch (Exception e){
							GameLogger.e("", e);
						}
					}
				});
			}
		});

	}

	//Рисуем новый пост добавления игрока по переданным аргументам;
	private View getPost(String pName, String pCode, int pIcon){
		View post = LayoutInflater.from(GameActivity.getInstance().getApplicationContext()).inflate(R.layout.list_element,null);
		((TextView) post.findViewById(R.id.list_element_name_lbl)).setText(pName);
		((TextView) post.findViewById(R.id.list_code)).setText(pCode);
		LinearLayout icon = (LinearLayout) post.findViewById(R.id.fr_list_elemet_icon);
		putIcon(icon,pIcon);

		((TextView) post.findViewById(R.id.list_open_btn_lbl)).setText(GameLocalization.getAlias("list_open_btn_lbl"));
		post.findViewById(R.id.list_open_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SoundManager.getInstance().play_button_ok();
				// Update first restores every marked row, so at most one row is marked at a time.
				Update();
				post.findViewById(R.id.element_list).setBackgroundResource(R.drawable.list_element_black);
				post.findViewById(R.id.list_open_button).setVisibility(View.INVISIBLE);
			}
		});

		return post;
	}
	//вставляет пост при помощи запущенного UI потока.
	public void addPost(String pUID, String pNick, int pIcon){
		GameActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// getPost takes the nickname first and the code second, the reverse of this
				// method's parameter order.
				mPostList.addView(getPost(pNick, pUID, pIcon));
			}
		});
	}
	//вставляет пост при помощи запущенного UI потока.
	public void addPost(){
		GameActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View addTile = LayoutInflater.from(GameActivity.getInstance().getApplicationContext()).inflate(R.layout.list_element_add,null);
				((TextView) addTile.findViewById(R.id.list_element_name_lbl)).setText(GameLocalization.getAlias("add_friends"));
				mPostList.addView(addTile);
				addTile.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						SoundManager.getInstance().play_button_ok();
						GameUISearchFriends.showSearchFriend();
					}
				});
			}
		});
	}
	public void Update(){
		// Stops before the last child, the add tile appended by addPost().
		for(int i=0;i<mPostList.getChildCount()-1;i++){
			if(mPostList.getChildAt(i).findViewById(R.id.list_open_button).getVisibility()==View.INVISIBLE){
				mPostList.getChildAt(i).findViewById(R.id.element_list).setBackgroundResource(R.drawable.list_element);
				mPostList.getChildAt(i).findViewById(R.id.list_open_button).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void closeWindowFrame(Object... pArgs) {
		GameActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWindow.setVisibility(View.INVISIBLE);
			}
		});
	}

	@Override
	protected void openWindowFrame(Object... pArgs) {
		if (GameActivity.getInstance().isOnline()) {
			// Refreshes only when GameObjectManager reports enabled; otherwise the window shows
			// whatever rows it already held.
			if (GameObjectManager.getInstance().getEnabled())
				updateInformation();
			mWindow.setVisibility(View.VISIBLE);
			mWindow.bringToFront();
		} else {
			// When offline, the window is closed instead of shown, and a toast shows the
			// internet_required text.
			closeWindow();
			GameHUD.ToastShow(GameLocalization.getAlias("internet_required"));
		}
	}

	@Override
	protected void doApplyLocalization() {
		((TextView)mWindow.findViewById(R.id.list_name_lbl)).setText(GameLocalization.getAlias("friend_list_header_lbl"));

		((TextView)mWindow.findViewById(R.id.list_yes_lbl)).setText(GameLocalization.getAlias("friend_list_btn_rename_lbl"));
	}

}
