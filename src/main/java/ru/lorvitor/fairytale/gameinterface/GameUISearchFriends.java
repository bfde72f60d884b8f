/*
 * Full-screen overlay for looking up other players and adding them as friends. A search asks
 * AMSCore for a match by code and, when that returns nothing, by name; every result is a name,
 * avatar index and id triple turned into a row by getElement. A row's add button sends an add
 * request and removes that row on success. The mBusy flag and progress view are shared by search
 * and add: each request sets both and its callbacks clear them, so only one request runs at a
 * time. Closing the window refreshes the friends list.
 */
package ru.lorvitor.fairytale.gameinterface;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.lorvitor.ams.AMSCore;
import ru.lorvitor.ams.AMSSimpleListener;
import ru.lorvitor.contentmanaget.SoundManager;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.R;
import ru.lorvitor.tools.services.GameLocalization;

public class GameUISearchFriends extends GameUIWindowFrame
{

	// No initializers: initialization() may run inside the constructor, before them
	private View 						mWindow 				;
	private EditText					mSearchQuery			;
	private LinearLayout				mResultList				;
	private View						mProgress				;
	/**
	 * True while a search or add request is in flight; clicks on search or add do nothing until a
	 * callback clears it.
	 */
	private boolean						mBusy			= false	;
	private static GameUISearchFriends 	mInstance 		= null	;
	
	public static GameUISearchFriends getInstance()
	{
		if (mInstance == null) new GameUISearchFriends();
		return mInstance;
	}
	
	@Override
	protected void initialization() 
	{
		mInstance = this;
		mWindow = GameActivity.getInstance().getLayoutInflater().inflate(R.layout.friend_search_window, null);
		mWindow.setVisibility(View.INVISIBLE);
		
		mSearchQuery 	= (EditText)	mWindow.findViewById(R.id.fsch_query_text		);
		mResultList		= (LinearLayout)mWindow.findViewById(R.id.fsch_search_result_list);
		mProgress		= 				mWindow.findViewById(R.id.fsch_progress			);
		
		// Any rows already in the inflated list are removed, so the window starts with no results.
		mResultList.removeAllViewsInLayout();
		
		mWindow.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View pView) 
			{
				// nothing
			}
		});
		
		mWindow.findViewById(R.id.fsch_close_btn).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View pView) 
			{
				SoundManager.getInstance().play_button_cancel();
				closeWindow();
			}
		});
		
		mWindow.findViewById(R.id.fsch_search_btn).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View pView) 
			{
				String query = mSearchQuery.getText().toString().trim();
				// Blank or whitespace-only queries are ignored, with no sound and no request.
				if (query != null && !query.equalsIgnoreCase(""))
				{
					SoundManager.getInstance().play_button_ok();
					onSearch(query);
				}
			}
		});
		
		GameActivity.getInstance().addContentView(mWindow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	/**
	 * Builds one result row. The add button passes the row, so that row is removed once the friend
	 * is added.
	 */
	private View getElement(final String pName, final int pAvatarIndex, final String pID)
	{
		final View element = GameActivity.getInstance().getLayoutInflater().inflate(R.layout.list_element, null);
		

		// The avatar index is turned into a drawable by the friends list window.
		element.findViewById(R.id.fr_list_elemet_icon).setBackgroundResource(GameUIFriendsListWindow.getInstance().getIconFromAvatarID(pAvatarIndex));
		((TextView) element.findViewById(R.id.list_element_name_lbl)).setText(pName);
		((TextView) element.findViewById(R.id.list_code)).setText(pID);
		((TextView) element.findViewById(R.id.list_open_btn_lbl)).setText(GameLocalization.getAlias("add"));
		
		element.findViewById(R.id.list_open_button).setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View pView) 
			{
				SoundManager.getInstance().play_button_click();
				onClickAddFriend(element, pName, pID);
			}
		});
		return element;
	}

	

	private void onClickAddFriend(final View pView, final String pName, String pID)
	{
		// Offline, or while another request is running, the click does nothing.
		if (GameActivity.getInstance().isOnline() && !mBusy)
		{
			mBusy = true;
			mProgress.setVisibility(View.VISIBLE);
			
			AMSCore.getInstance().doRequestAddFriend(pID, new AMSSimpleListener() 
			{
				@Override
				public void onError(Object value) 
				{
					// Only code 500 has a message (fadd_duplicate); any other failure just clears
					// the busy flag and the spinner.
					if (value == null || !(value instanceof Integer)) {}
					else
					{
						int code = (Integer) value;
						switch(code)
						{
						case 500: GameHUD.ToastShow(GameLocalization.getAlias("fadd_duplicate")); 
							break; 
						default: 
							break;
						}
					}
					mBusy = false;
					mProgress.setVisibility(View.INVISIBLE);
				}
				
				@Override
				public void onComplete(Object value) 
				{										
					// The row passed in from getElement is removed on the UI thread, so an added
					// player disappears from the results.
					GameActivity.getInstance().runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							GameHUD.ToastShow(GameLocalization.getAliasText("#fadd_added", " ", pName));
							mResultList.removeView(pView);			
							mResultList.requestLayout();
							mBusy = false;
							mProgress.setVisibility(View.INVISIBLE);
						}
					});
				}
			});			
		}
	}

	private void onSearch(final String pSearchQuery)
	{
		if (GameActivity.getInstance().isOnline() && !mBusy)
		{
			mBusy = true;
			mProgress.setVisibility(View.VISIBLE);
			// Old results are cleared as soon as the search starts and again when the new rows
			// arrive.
			mResultList.removeAllViewsInLayout();
			mResultList.requestLayout();
			AMSCore.getInstance(GameActivity.getInstance()).doRequestSearchFriendByCode(pSearchQuery, new AMSSimpleListener() 
			{
				@Override
				public void onError(Object value) 
				{
					mBusy = false;
					mProgress.setVisibility(View.INVISIBLE);
				}
				
				@Override
				public void onComplete(final Object value) 
				{
					String[] result = (String[]) value;
					
					// No match by code: fall back to searching by name
					if (result.length == 0)
					{
						AMSCore.getInstance().doRequestSearchFriendByName(pSearchQuery, new AMSSimpleListener() 
						{
							@Override
							public void onError(Object value) 
							{
								mBusy = false;
								mProgress.setVisibility(View.INVISIBLE);
							}
							
							@Override
							public void onComplete(final Object value) 
							{
								GameActivity.getInstance().runOnUiThread(new Runnable() 
								{
									@Override
									public void run() 
									{
										String[] result = (String[]) value;
										
										mResultList.removeAllViewsInLayout();
										
										// entries come as name, avatar index, id triples
										for (int i = 0; i < result.length; i += 3)
										{
											// Each step reads i + 1 and i + 2, so the array length
											// must be a multiple of three;
											// {"n1","3","id1","n2","0","id2"} gives two rows.
											mResultList.addView(getElement(result[i], Integer.parseInt(result[i + 1]), result[i + 2]));
										}
										mResultList.requestLayout();
										mBusy = false;
										mProgress.setVisibility(View.INVISIBLE);
									}
								});
							}
						});
					}
					else
					{
						GameActivity.getInstance().runOnUiThread(new Runnable() 
						{
							@Override
							public void run() 
							{
								String[] result = (String[]) value;
								
								mResultList.removeAllViewsInLayout();
								
								for (int i = 0; i < result.length; i += 3)
								{
									// Same triple layout as the name search.
									mResultList.addView(getElement(result[i], Integer.parseInt(result[i + 1]), result[i + 2]));
								}
								mResultList.requestLayout();
								mBusy = false;
								mProgress.setVisibility(View.INVISIBLE);
							}
						});
					}
				}
			});
		}
	}
		
	public static void showSearchFriend() 
	{		
		if (!GameActivity.getInstance().isOnline()) 
			GameHUD.ToastShow(GameLocalization.getAlias("internet_required"));
		else 
		{
			// Cleared on each open so a request that never answered cannot keep search and add
			// locked.
			getInstance().mBusy = false;
			getInstance().openWindow();
		}
	}
	
	@Override
	protected void closeWindowFrame(Object... pArgs) 
	{
		// Refreshes the friends list so friends added here show up there.
		mWindow.setVisibility(View.INVISIBLE);
		GameUIFriendsListWindow.getInstance().updateInformation();
	}

	@Override
	protected void openWindowFrame(Object... pArgs) 
	{
		// Each open clears the query and hides the spinner; rows from the previous search stay
		// until the next search starts.
		mSearchQuery.setText("");
		mProgress.setVisibility(View.INVISIBLE);
		mWindow.setVisibility(View.VISIBLE);
	}

	@Override
	protected void doApplyLocalization() 
	{
		((TextView) mWindow.findViewById(R.id.fsch_header			)).setText(		GameLocalization.getAlias("fsch_header"						));
		((TextView) mWindow.findViewById(R.id.fsch_search_lbl		)).setText(		GameLocalization.getAlias("fsch_search"						));
	}
}
