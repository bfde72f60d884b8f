/*
 * Full-screen overlay where the player types a new nickname. showRenameWindow prefills the field
 * and opens it; OK sends the trimmed name with the avatar from GameUIFriendsListWindow through
 * AMSCore.doRequestRename and closes right away without waiting for the reply. Only a successful
 * reply updates the nickname in the friends list, and a failure shows nothing.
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
import ru.lorvitor.tools.services.GameLocalization;

public class GameUIRenameWindow extends GameUIWindowFrame
{
	private static GameUIRenameWindow 	mInstance 		= null;
	// No initializers: initialization() may run inside the constructor, before them
	private View 						mWindow;
	private TextView 					mRename;
	private String						mName 			= null;
	
	public static GameUIRenameWindow getInstance()
	{
		// Construction is expected to run initialization(), which sets mInstance, so the first
		// call builds and returns the window.
		if (mInstance == null) new GameUIRenameWindow();
		return mInstance;
	}
	
	@Override
	protected void initialization() 
	{
		mInstance = this;
		mWindow = GameActivity.getInstance().getLayoutInflater().inflate(R.layout.friends_insert_name, null);
		GameActivity.getInstance().addContentView(mWindow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		mRename = (TextView) mWindow.findViewById(R.id.insert_name);
		// Building this window calls into GameUIFriendsListWindow for the current name;
		// doApplyLocalization also clears this same field, and showRenameWindow sets it again on
		// each open.
		String nameinwindow = GameUIFriendsListWindow.getInstance().getName();
		((TextView) mWindow.findViewById(R.id.insert_name)).setText(nameinwindow);
		mWindow.setVisibility(View.INVISIBLE);
				
		// window drop events
		mWindow.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View pView) 
			{
				// nothing
			}
		});
		
		
		mWindow.findViewById(R.id.insert_yes_button).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View pView) 
			{	
				SoundManager.getInstance().play_button_ok();
				// Rename only sends the request, so the window closes at once and the server reply
				// arrives after it is hidden.
				Rename();
				closeWindow();
			}
		});

		mWindow.findViewById(R.id.insert_no_button).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View pView) 
			{
				SoundManager.getInstance().play_button_cancel();
				closeWindow();
			}
		});
	}

	protected void Rename() 
	{
		mName = mRename.getText().toString();
		if (mName == null) GameHUD.ToastShow(GameLocalization.getAlias("promo_invalid_code"));			
		else
		{
			// Trimmed and interned so the reference check against "" works; "  Bob " is sent as
			// "Bob", while a blank entry shows promo_invalid_code and sends nothing.
			mName = mName.trim().intern();
			if (mName != "" && mName.length() >= 1)
			{
				final String name = mName;
				AMSCore.getInstance(GameActivity.getInstance()).doRequestRename(name, GameUIFriendsListWindow.getInstance().getUserAvatar(),  new AMSSimpleListener() 
				{
					@Override
					public void onError(Object value) 
					{
						
					}
					
					@Override
					public void onComplete(Object value) 
					{
						// The name sent, even if a second rename has changed the field since.
						GameUIFriendsListWindow.getInstance().updateNickName(name);
					}
				});
			}
			else GameHUD.ToastShow(GameLocalization.getAlias("promo_invalid_code"));
		}
	}

	/**
	 * The parameter only prefills the text box; mName is set when OK is pressed.
	 */
	public void showRenameWindow(String pName) {
		((TextView) mWindow.findViewById(R.id.insert_name)).setText(pName);
		// Uses mInstance, so this works only after getInstance has built the window.
		mInstance.openWindow();
	}

	@Override
	protected void closeWindowFrame(Object... pArgs) 
	{		
		GameActivity.getInstance().runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				mWindow.setVisibility(View.INVISIBLE);
			}
		});
	}

	@Override
	protected void openWindowFrame(Object... pArgs) 
	{
		mWindow.setVisibility(View.VISIBLE);
		mWindow.bringToFront();
	}

	@Override
	protected void doApplyLocalization() 
	{
		((TextView) mWindow.findViewById(R.id.insert_name)).setText("");
		
		((TextView) mWindow.findViewById(R.id.insert_name_header	)).setText(		GameLocalization.getAlias("friend_list_btn_rename_lbl"		));
		((TextView) mWindow.findViewById(R.id.insert_yes_lbl		)).setText(		GameLocalization.getAlias("ok"								));
		((TextView) mWindow.findViewById(R.id.insert_no_lbl			)).setText(		GameLocalization.getAlias("otmena"							));		
	}

}
