/*
 * Shows a full-screen friends hub with a close button and three buttons. Each of the three closes
 * this window and then opens the promo, prize or blog window. The window is inflated once, added
 * hidden over the activity, and shown through showFriendsWindow. doApplyLocalization fills its
 * header, three captions and three button labels.
 */
package ru.lorvitor.fairytale.gameinterface;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.lorvitor.contentmanaget.SoundManager;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.R;
import ru.lorvitor.tools.services.GameLocalization;

public class GameUIFriendsWindow extends GameUIWindowFrame {

	private static GameUIFriendsWindow mInstance;
	private View mWindow;

	public static GameUIFriendsWindow getInstance() {
		if (mInstance == null)
			new GameUIFriendsWindow();
		return mInstance;
	}

	@Override
	protected void initialization() {
		mInstance = this;

		mWindow = GameActivity.getInstance().getLayoutInflater().inflate(R.layout.friends_window, null);
		mWindow.setVisibility(View.INVISIBLE);

		// The empty listener makes the root clickable, so taps on the background do not reach
		// views underneath.
		mWindow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View pView) {
			}
		});

		mWindow.findViewById(R.id.friends_close_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play_button_cancel();
				closeWindow();
			}
		});

		mWindow.findViewById(R.id.friends_promo_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play_button_click();
				// The hub closes before the next window opens, so it does not stay open behind it;
				// the prize and blog buttons follow the same order.
				closeWindow();
				GameUIPromoWindow.showPromoWindow("");
			}
		});

		mWindow.findViewById(R.id.friends_gift_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play_button_click();
				closeWindow();
				GameUIPrizeWindow.showPrizeWindow("");
			}
		});

		mWindow.findViewById(R.id.friends_blog_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play_button_click();
				closeWindow();
				GameUIBlogWindow.showBlog();
			}
		});

		GameActivity.getInstance().addContentView(mWindow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

	}

	/**
	 * Static entry point; getInstance creates and attaches the window on first use.
	 */
	public static void showFriendsWindow() {
		getInstance().openWindow();
	}

	@Override
	protected void closeWindowFrame(Object... pArgs) {
		// Hides the view directly on the calling thread, without posting to the UI thread as the
		// friends list windows do.
		mWindow.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void openWindowFrame(Object... pArgs) {
		mWindow.setVisibility(View.VISIBLE);
		mWindow.bringToFront();
	}

	/**
	 * The header and the three captions each use their own alias, while all three buttons share
	 * the goto alias.
	 */
	@Override
	protected void doApplyLocalization() {
		((TextView)mWindow.findViewById(R.id.friends_header_lbl)).setText(GameLocalization.getAlias("friends_header_lbl"));
		((TextView)mWindow.findViewById(R.id.friends_promo_caption)).setText(GameLocalization.getAlias("friend_header_lbl"));
		((TextView)mWindow.findViewById(R.id.friends_gift_caption)).setText(GameLocalization.getAlias("prize_header_lbl"));
		((TextView)mWindow.findViewById(R.id.friends_blog_caption)).setText(GameLocalization.getAlias("blog_header_lbl"));

		((TextView)mWindow.findViewById(R.id.friends_promo_btn_caption)).setText(GameLocalization.getAlias("goto"));
		((TextView)mWindow.findViewById(R.id.friends_gift_btn_caption)).setText(GameLocalization.getAlias("goto"));
		((TextView)mWindow.findViewById(R.id.friends_blog_btn_caption)).setText(GameLocalization.getAlias("goto"));
	}

}
