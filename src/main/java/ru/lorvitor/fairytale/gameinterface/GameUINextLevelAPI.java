/*
 * Shows a full-screen level-up popup with the new level number, the coin and ruby award, and an
 * icon for each construction unlocked at that level, plus buttons to close it or share on Facebook
 * or Twitter. showNewLevelWindow fills and opens it at once when GameObjectManager reports
 * enabled; otherwise it parks the level in the static mLevel until updateLevel is called.
 * updateData does all view work on the UI thread and opens the window only after the data is in
 * place. The share handlers use the player's current level from GamePlayer, not the level passed
 * in.
 */
package ru.lorvitor.fairytale.gameinterface;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import ru.lorvitor.contentmanaget.ContentManager;
import ru.lorvitor.contentmanaget.SoundManager;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.R;
import ru.lorvitor.fairytale.gameobjects.GameObjectManager;
import ru.lorvitor.fairytale.player.GamePlayer;
import ru.lorvitor.fairytale.player.GamePlayerLevel;
import ru.lorvitor.fairytale.sql.DatabaseAPI;
import ru.lorvitor.fairytale.sql.info.GameConstructionInfo;
import ru.lorvitor.network.facebook.FacebookPublishData;
import ru.lorvitor.network.facebook.GameFacebook;
import ru.lorvitor.network.twitter.TwitterAPI;
import ru.lorvitor.tools.services.GameLocalization;

public class GameUINextLevelAPI extends GameUIWindowFrame {
	
	private static GameUINextLevelAPI mInstance = null;
	private View mWindow;
	/**
	 * Level waiting to be shown while the object manager is disabled; only one is kept, so a
	 * second deferred level overwrites the first.
	 */
	private static GamePlayerLevel mLevel = null;
	
	/**
	 * mInstance is assigned only in initialization; the object created here is not stored
	 * directly.
	 */
	public static GameUINextLevelAPI getInstance() {
		if (mInstance == null)
			new GameUINextLevelAPI();
		return mInstance;
	}

	@Override
	protected void initialization() {
		mInstance = this;
		mWindow = GameActivity.getInstance().getLayoutInflater().inflate(R.layout.next_level, null);
		mWindow.setVisibility(View.INVISIBLE);
		
		mWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	
		// Thanks button
		mWindow.findViewById(R.id.levelup_thanks_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SoundManager.getInstance().play_button_ok();
				closeWindow();
			}
		});
		// Facebook button 
		mWindow.findViewById(R.id.levelup_facebook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play_button_click();
				onClickFacebook();
			}
		});
		// Twitter button 
		mWindow.findViewById(R.id.levelup_twitter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play_button_click();
				onClickTwitter();
			}
		});
		GameActivity.getInstance().addContentView(mWindow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	/**
	 * All work is posted to the UI thread because it touches views; the level is final so the
	 * runnable can read it when it runs.
	 */
	private void updateData(final GamePlayerLevel pOpenedLevel) {
		GameActivity.getInstance().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Level
				TextView mTextView = (TextView)mWindow.findViewById(R.id.levelup_level);
				mTextView.setText(Integer.toString(pOpenedLevel.getLevel()));
				// Coins and rubies
				mTextView = (TextView)mWindow.findViewById(R.id.levelup_coins);
				// The long award is narrowed to int for display. For example, 12 coins show as "+12".
				mTextView.setText("+" +Integer.toString((int)pOpenedLevel.getCoins()));
				mTextView = (TextView)mWindow.findViewById(R.id.levelup_rubies);
				mTextView.setText("+" + Integer.toString((int)pOpenedLevel.getRubies()));
				// List of available objects
				LinearLayout list = (LinearLayout)mWindow.findViewById(R.id.levelup_list);
				// Removes rows from a previous level-up, so showing level 3 after level 2 replaces
				// level 2's icons instead of adding to them.
				list.removeAllViewsInLayout();
				// Constructions unlocked at exactly this level; an empty array leaves the list
				// empty.
				GameConstructionInfo[] aAvailable = DatabaseAPI.getGameConstructionOpenedWithLevel(pOpenedLevel.getLevel());
				for (int i=0;i<aAvailable.length;i++) {
					// Adding views
					list.addView(getElement(aAvailable[i]));
				}
				// Opened inside the runnable after all fields and icons are set, so the window
				// appears with this level's data.
				openWindow();
			}
		});
	}
	
	/**
	 * Builds one list row by inflating the element layout with the application context and no
	 * parent, then setting the construction's icon as the background of its icon container.
	 */
	private View getElement(GameConstructionInfo pObject) {
		View aView = LayoutInflater.from(GameActivity.getInstance().getApplicationContext()).inflate(R.layout.levelup_element, null);
		// Icon
		InputStream is = ContentManager.getFileAsStreamOrError("gfx/buildings/icons/" + pObject.getTexture() + "_icon.png");
		// The icon path comes from the texture name, e.g. texture "oak" reads
		// "gfx/buildings/icons/oak_icon.png".
		try {
			LinearLayout aIcon = (LinearLayout)aView.findViewById(R.id.levelup_availavle_icon);
			Drawable d = Drawable.createFromStream(is, null);
			aIcon.setBackgroundDrawable(d);
		} finally {
           	// Closing sits in finally so the stream is released even if decoding or the cast
           	// fails; an IOException on close is only logged.
           	try {
				is.close();
			} catch (IOException e) {
				GameLogger.e("", e);
			}
		}
		return aView;
	}
	
	public static void showNewLevelWindow(GamePlayerLevel pOpenedLevel) {
		// While the object manager is disabled the window is neither filled nor opened; the level
		// is deferred instead.
		if (GameObjectManager.getInstance().getEnabled())
			getInstance().updateData(pOpenedLevel);
		else
			mLevel = pOpenedLevel;
	}
	
	/**
	 * Shows the stored level once, and clears it.
	 */
	public void updateLevel() {
		// The field is cleared after queuing the update, so repeated calls show a deferred level
		// only once.
		if(mLevel != null) {
			getInstance().updateData(mLevel);
			mLevel = null;
		}
	}

	@Override
	protected void closeWindowFrame(Object... pArgs) {
		mWindow.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void openWindowFrame(Object... pArgs) {
		mWindow.setVisibility(View.VISIBLE);
		// Raises the popup above sibling views in the same parent, such as windows added to the
		// activity later.
		mWindow.bringToFront();
	}
	
	private void onClickFacebook() {
		final GameFacebook facebook = new GameFacebook();
		String header = GameLocalization.getAlias("facebook_levelup_header");
		// Both header and message replace %level% with the player's current level, e.g. a template
		// "Level %level%!" becomes "Level 5!" at level 5.
		header = header.replace("%level%", String.valueOf(GamePlayer.getInstance().getParameters().getLevel()));
		String message = GameLocalization.getAlias("facebook_levelup_message");
		message = message.replace("%level%", String.valueOf(GamePlayer.getInstance().getParameters().getLevel()));
		String caption = "http://bit.ly/P0VEop";
		if (GameLocalization.getLang().equals("rus"))
			caption = "http://bit.ly/P0VEop";
		String groupLink = GameLocalization.getAlias("facebook_group");
		FacebookPublishData aData = new FacebookPublishData(header, 
				message, 
				caption, 
				"https://lh6.googleusercontent.com/-BV0hHfkFjdQ/T_65_AxrpBI/AAAAAAAAAKk/3m7x_YfDqs4/s128/128X128.jpg", 
				groupLink, "http://on.fb.me/NZnJYa");
		facebook.doPublish(aData, null, null);
	}
	
	private void onClickTwitter() {
		// The window is closed before the Twitter request starts, while the Facebook button leaves
		// it open.
		closeWindow();
		new TwitterAPI(new TwitterAPI.TwitterListener() {
			// On success the listener gets the TwitterAPI object and tweets the localized template
			// with %level% replaced.
			public void onComplete(Object pResult) {
				((TwitterAPI)pResult).doTweet(GameLocalization.getAlias("twitter_levelup").
						replace("%level%", String.valueOf(GamePlayer.getInstance().getParameters().getLevel())));
			}
			// Errors are ignored, so a failed Twitter request ends without any message to the
			// player.
			public void onError(Object pResult) {
			}
		});
	}

	@Override
	protected void doApplyLocalization() {
		TextView mText;
		// Available, award
		mText = (TextView)mWindow.findViewById(R.id.levelup_available);
		mText.setText(GameLocalization.getAlias("levelup_available"));
		mText = (TextView)mWindow.findViewById(R.id.levelup_award);
		mText.setText(GameLocalization.getAlias("levelup_award"));
		// Congratulation
		mText = (TextView)mWindow.findViewById(R.id.levelup_congratulation);
		mText.setText(GameLocalization.getAlias("levelup_congratulation"));
		// New level
		mText = (TextView)mWindow.findViewById(R.id.levelup_newlevel);
		mText.setText(GameLocalization.getAlias("levelup_newlevel"));
		// Thanks
		mText = (TextView)mWindow.findViewById(R.id.levelup_thanks);
		mText.setText(GameLocalization.getAlias("thanks"));
	}
 
}
