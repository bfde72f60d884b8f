/*
 * Shows a full-screen popup announcing a newly obtained character with its localized name and
 * icon, plus buttons to close it or share the news on Facebook or Twitter. showNewCharWindow is
 * the entry point: it gets the single instance, stores the character in mSelected, queues the view
 * update on the UI thread and opens the window. The share handlers read mSelected to fill the
 * %char% placeholder in localized templates, and closing the window clears mSelected again.
 */
package ru.lorvitor.fairytale.gameinterface;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;

import ru.lorvitor.contentmanaget.ContentManager;
import ru.lorvitor.contentmanaget.SoundManager;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.R;
import ru.lorvitor.fairytale.sql.info.GameConstructionInfo;
import ru.lorvitor.network.facebook.FacebookPublishData;
import ru.lorvitor.network.facebook.GameFacebook;
import ru.lorvitor.network.twitter.TwitterAPI;
import ru.lorvitor.tools.services.GameLocalization;

public class GameUINewCharacterWindow extends GameUIWindowFrame {

	/**
	 * Single shared instance; it is assigned only inside initialization, so getInstance returns
	 * whatever that call stored rather than the object it creates.
	 */
	private static GameUINewCharacterWindow mInstance = null;
	private View mWindow;
	/**
	 * Character currently shown; it becomes null whenever the window closes, since
	 * closeWindowFrame resets it.
	 */
	private GameConstructionInfo mSelected;

	public static GameUINewCharacterWindow getInstance() {
		if (mInstance == null)
			new GameUINewCharacterWindow();
		return mInstance;
	}

	@Override
	protected void initialization() {
		mInstance = this;
		// Inflated without a parent and kept hidden until openWindowFrame shows it; it is attached
		// to the activity at the end of this method.
		mWindow = GameActivity.getInstance().getLayoutInflater().inflate(R.layout.new_character_window, null);
		mWindow.setVisibility(View.INVISIBLE);

		// An empty click handler makes the overlay consume taps, so touches on its background do
		// not fall through to the game views underneath.
		mWindow.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
			}
		});

		// Thanks button
		mWindow.findViewById(R.id.char_thanks_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SoundManager.getInstance().play_button_ok();
				closeWindow();
			}
		});
		// Facebook button 
		mWindow.findViewById(R.id.char_facebook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play_button_click();
				onClickFacebook();
			}
		});
		// Twitter button 
		mWindow.findViewById(R.id.char_twitter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play_button_click();
				onClickTwitter();
			}
		});
		GameActivity.getInstance().addContentView(mWindow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	private void onClickFacebook() {
		// Uses the character shown when the button is pressed; both header and message get its
		// localized name in place of %char%.
		final GameConstructionInfo sel = mSelected;
		final GameFacebook facebook = new GameFacebook();
		String header = GameLocalization.getAlias("facebook_newchar_header");
		header = header.replace("%char%", GameLocalization.getAlias(sel.getName()));
		String message = GameLocalization.getAlias("facebook_newchar_message");
		message = message.replace("%char%", GameLocalization.getAlias(sel.getName()));
		String caption = "http://bit.ly/P0VEop";
		if (GameLocalization.getLang().equals("rus"))
			caption = "http://bit.ly/P0VEop";
		String groupLink = GameLocalization.getAlias("facebook_group");
		FacebookPublishData aData = new FacebookPublishData(header, 
				message, 
				caption, 
				"https://lh6.googleusercontent.com/-BV0hHfkFjdQ/T_65_AxrpBI/AAAAAAAAAKk/3m7x_YfDqs4/s128/128X128.jpg", 
				groupLink, "http://on.fb.me/NZnJYa");
		// The log line after this call records the raw message template, not the text with the
		// name filled in.
		facebook.doPublish(aData, null, null);
		GameLogger.i(GameLocalization.getAlias("facebook_newchar_message"));
	}
	
	private void onClickTwitter() {
		// Copied into a final local so the listener, which runs later, still holds this character
		// even if the window has closed and cleared mSelected in the meantime.
		final GameConstructionInfo sel = mSelected;
		new TwitterAPI(new TwitterAPI.TwitterListener() {
			// On success the listener receives the TwitterAPI object itself and posts the
			// localized tweet with the character name substituted; errors are ignored.
			public void onComplete(Object pResult) {
				((TwitterAPI)pResult).doTweet(GameLocalization.getAlias("twitter_newchar").replace("%char%", GameLocalization.getAlias(sel.getName())));
			}
			public void onError(Object pResult) {
			}
		});
	}
	
	private void setupData(GameConstructionInfo pCharacter) {
		// Stored before the UI update is queued, so the runnable reads whatever mSelected holds
		// when it actually runs.
		mSelected = pCharacter;
		GameActivity.getInstance().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// The window may have been closed, clearing mSelected, between queuing and
				// running; the views are then left as they were.
				if (mSelected == null)
					return;
				// Name
				TextView mTextView = (TextView)mWindow.findViewById(R.id.char_charname);
				mTextView.setText(GameLocalization.getAlias(mSelected.getName()));
				//  Icon
				InputStream is = ContentManager.getFileAsStreamOrError("gfx/buildings/icons/" + mSelected.getTexture() + "_icon.png");
				try
				{
					Drawable d = Drawable.createFromStream(is, null);
					mWindow.findViewById(R.id.char_icon).setBackgroundDrawable(d);
				}
				finally {
					// The stream is closed whether or not decoding succeeded; a failure to close
					// is only logged.
					try {
						is.close();
					} catch (Exception e) {
						GameLogger.e("", e);
					}
				}
			}
		});
	}

	@Override
	protected void closeWindowFrame(Object... pArgs) {
		// Clearing the selection lets a still-pending setupData runnable skip its update.
		mSelected = null;
		mWindow.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void openWindowFrame(Object... pArgs) {
		mWindow.setVisibility(View.VISIBLE);
	}
	
	public static void showNewCharWindow(GameConstructionInfo pCharacter) {
		// setupData only queues the view update, so when called off the UI thread openWindow may
		// run before the name and icon are filled in.
		getInstance().setupData(pCharacter);
		mInstance.openWindow();
	}

	@Override
	protected void doApplyLocalization() {
		// Only the fixed labels are set here; the character name and icon are set per character in
		// setupData.
		TextView mTextView;
		// Header
		mTextView = (TextView)mWindow.findViewById(R.id.char_header_lbl);
		mTextView.setText(GameLocalization.getAlias("new_char_header"));
		// Caption
		mTextView = (TextView)mWindow.findViewById(R.id.char_caption);
		mTextView.setText(GameLocalization.getAlias("new_char_text"));
		// Thanks
		mTextView = (TextView)mWindow.findViewById(R.id.char_thanks_lbl);
		mTextView.setText(GameLocalization.getAlias("thanks"));
	}
}
