/*
 * Shows a full-screen overlay where the player sees their own promo code, shares it on Facebook or
 * Twitter, and types a friend's code to claim a reward. initialization() builds the hidden layout,
 * wires the buttons and asks AMSCore for a registration, storing the returned code in the static
 * mPlayerCode that both share handlers put in place of %code%. openWindowFrame repeats the
 * registration on every open while online and shows the overlay only once a code arrives; offline
 * or on error it closes and shows a toast instead. Claiming chains two server requests,
 * friend-code activation and then the award, whose coins and rubies are added to the player before
 * the window closes.
 */
package ru.lorvitor.fairytale.gameinterface;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.lorvitor.ams.AMSCore;
import ru.lorvitor.ams.AMSSimpleListener;
import ru.lorvitor.contentmanaget.SoundManager;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.R;
import ru.lorvitor.fairytale.player.GamePlayer;
import ru.lorvitor.network.facebook.FacebookPublishData;
import ru.lorvitor.network.facebook.GameFacebook;
import ru.lorvitor.network.twitter.TwitterAPI;
import ru.lorvitor.tools.services.GameLocalization;

public class GameUIPromoWindow extends GameUIWindowFrame 
{
	/**
	 * Single instance, assigned only in initialization(); getInstance and showPromoWindow read it.
	 */
	private static GameUIPromoWindow 	mInstance 			= null					;
	private View 						mWindow 			= null 					;
	private TextView 					mUniqueCode 		= null 					;
	private TextView 					mFriendCode 		= null 					;
	/**
	 * Player's own code from the latest registration reply; it is static, so the share handlers
	 * and openWindowFrame all see the same value, and it goes back to null whenever registration
	 * fails.
	 */
	private static String				mPlayerCode 	= null 					;
	
	/**
	 * Construction is expected to run initialization(), the only place mInstance is set, so the
	 * first call both builds and returns the window.
	 */
	public static GameUIPromoWindow getInstance()
	{
		if (mInstance == null) new GameUIPromoWindow();
		return mInstance;
	}
	
	@Override
	protected void initialization()
	{
		mInstance = this;		
		
		// Requested once at build time so a code can be ready early; openWindowFrame asks again on
		// each open and overwrites it.
		AMSCore.getInstance(GameActivity.getInstance()).doRequestRegistration(new AMSSimpleListener()
		{
			@Override
			public void onError(Object value) 
			{
				GameLogger.e("Registration failed " + value);
				mPlayerCode = null;
			}
			
			@Override
			public void onComplete(Object value) 
			{
				mPlayerCode = (String) value;
			}
		});
		
		mWindow = GameActivity.getInstance().getLayoutInflater().inflate(R.layout.promo_code_window, null);
		// Stays hidden until openWindowFrame receives a player code.
		mWindow.setVisibility(View.INVISIBLE);
				
		mUniqueCode = (TextView) mWindow.findViewById(R.id.promo_unique_code);
		mFriendCode = (TextView) mWindow.findViewById(R.id.promo_friend_code);
		// Starts empty; onTakePrizeClick reads whatever the player typed here.
		mFriendCode.setText("");
						
		// A click listener on the overlay itself consumes taps on its background, so they do not
		// fall through to the views underneath.
		mWindow.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View pView) 
			{
				// Nothing. Junk hits
			}
		});
		
		mWindow.findViewById(R.id.promo_close_btn).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View pView) 
			{
				SoundManager.getInstance().play_button_cancel();
				closeWindow();
			}
		});
		
		mWindow.findViewById(R.id.promo_facebook_btn).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View pView) 
			{
				SoundManager.getInstance().play_button_click();
				onFacebookClick();
			}
		});
		
		mWindow.findViewById(R.id.promo_twitter_btn).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View pView) 
			{
				SoundManager.getInstance().play_button_click();
				onTwitterClick();
			}
		});
		
		mWindow.findViewById(R.id.promo_take_bonus_btn).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View pView) 
			{
				SoundManager.getInstance().play_button_ok();
				onTakePrizeClick();
			}
		});
		
		// Added on top of the activity's current content, filling the whole screen.
		GameActivity.getInstance().addContentView(mWindow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	private void onTwitterClick() 
	{
		// The listener gets the ready TwitterAPI object in onComplete and tweets from there;
		// errors are ignored, so a failed attempt shows nothing.
		new TwitterAPI(new TwitterAPI.TwitterListener() 
		{
			@Override
			public void onError(Object value )
			{
				// nothing
			}
			
			@Override
			public void onComplete(Object value) 
			{
				TwitterAPI 	twt 		= (TwitterAPI) value; 
				String 		message 	= (GameLocalization.getAlias("twitter_friend_code_message").replace("%code%", mPlayerCode)); 
				
				twt.doTweet(message);
			}
		});
	}

	private void onFacebookClick()
	{
		GameFacebook 	facebook = new GameFacebook();					
		// Header and message both get %code% replaced by mPlayerCode; the post also carries the
		// localized group link and fixed link and image strings.
		String			header	 = (GameLocalization.getAlias("facebook_friendcode_header").	replace("%code%", mPlayerCode));
		String 			message	 = (GameLocalization.getAlias("facebook_friendcode_message").replace("%code%", mPlayerCode)); 
		if (GameLocalization.getLang().equals("rus")) 
		{
		}		
		
		String 		groupLink= GameLocalization.getAlias("facebook_group");

		FacebookPublishData 	data = new FacebookPublishData(header, 
															   message, 
															   "http://promo.example/friendcode",
															   "https://images.example/icon128.jpg", 
															   groupLink,
															   "http://group.example/fairytale");				
		
		facebook.doPublish(data, null, null);
	}

	private void onTakePrizeClick() 
	{
		String friendCode = mFriendCode.getText().toString();
		if (friendCode == null) GameHUD.ToastShow(GameLocalization.getAlias("promo_invalid_code"));
		else
		{
			// Trimmed and interned, so the reference comparison with the literal "" matches an
			// empty entry; anything shorter than 12 characters, such as "ABC", gets
			// promo_invalid_code and is never sent.
			friendCode = friendCode.trim().intern();
			if (friendCode != "" && friendCode.length() >= 12)
			{
				// Two requests run in order: the friend code is activated first, and only its
				// onComplete asks for the award.
				AMSCore.getInstance(GameActivity.getInstance()).doRequestFriendCodeActivation(friendCode, false, new AMSSimpleListener()
				{
					@Override
					public void onError(Object value) 
					{
						// Codes 101 to 104 each pick their own localized toast; any other code, or
						// a null or non-Integer value, falls back to promo_invalid_code.
						if (value == null || !(value instanceof Integer)) GameHUD.ToastShow(GameLocalization.getAlias("promo_invalid_code"));
						else
						{
							switch((Integer)value)
							{
							case 101:
								GameHUD.ToastShow(GameLocalization.getAlias("promo_self_code"));
								break;
								
							case 102:
								GameHUD.ToastShow(GameLocalization.getAlias("promo_used3_code"));
								break;
								
							case 103:
								GameHUD.ToastShow(GameLocalization.getAlias("promo_great3_code"));
								break;
								
							case 104:
								GameHUD.ToastShow(GameLocalization.getAlias("promo_used_code"));
								break;
								
							default:
								GameHUD.ToastShow(GameLocalization.getAlias("promo_invalid_code"));
								break;
							}
						}
					}
					
					@Override
					public void onComplete(Object value) 
					{
							AMSCore.getInstance(GameActivity.getInstance()).doRequestAward(new AMSSimpleListener() 
							{
								@Override
								public void onError(Object value) 
								{
									// Same code-to-message mapping as the activation error.
									if (value == null || !(value instanceof Integer)) GameHUD.ToastShow(GameLocalization.getAlias("promo_invalid_code"));
									else
									{
										switch((Integer)value)
										{
										case 101:
											GameHUD.ToastShow(GameLocalization.getAlias("promo_self_code"));
											break;
											
										case 102:
											GameHUD.ToastShow(GameLocalization.getAlias("promo_used3_code"));
											break;
											
										case 103:
											GameHUD.ToastShow(GameLocalization.getAlias("promo_great3_code"));
											break;
											
										case 104:
											GameHUD.ToastShow(GameLocalization.getAlias("promo_used_code"));
											break;
											
										default:
											GameHUD.ToastShow(GameLocalization.getAlias("promo_invalid_code"));
											break;
										}
									}
								}
								
								@Override
								public void onComplete(Object value) 
								{
									// The award is an int array with coins at index 0 and rubies
									// at index 1. With 10 coins and 2 rubies the toast reads
									// "<promo_awards> <drop_coins> +10 <and> <drop_rubies> +2";
									// with 10 and 0 only the coins part follows; with both zero
									// the text is replaced by promo_awards_none.
									int[] award 		= (int[]) value;
									int 			coins 	= award[0];
									int 			rubies	= award[1];
									
									String 			message = GameLocalization.getAlias("promo_awards") + " ";
									if (coins > 0)
									{
										GamePlayer.getInstance().getParameters().addCoins(coins);
										message += GameLocalization.getAlias("drop_coins") + " +" + coins;
									}
									
									if (rubies > 0)
									{
										GamePlayer.getInstance().getParameters().addRubies(rubies);
										if (coins > 0) message += " " + GameLocalization.getAlias("and") + " ";
										message += GameLocalization.getAlias("drop_rubies") + " +" + rubies;
									}
									
									if (coins <= 0 && rubies <= 0) message = GameLocalization.getAlias("promo_awards_none");
									
									GameHUD.ToastShow(message);
									// Refreshes the main screen so the new coin and ruby totals
									// show before the window closes.
									GameUIMainAPI.getInstance().updateData();
									closeWindow();
								}
							});
					}
				});
			}
			else GameHUD.ToastShow(GameLocalization.getAlias("promo_invalid_code"));
		}
	}

		
	public static void showPromoWindow(String pFriendCode) 
	{			
		// Reads mInstance directly, so the window must already have been built through
		// getInstance.
		mInstance.openWindow();
	}
	
	
	@Override
	protected void closeWindowFrame(Object... pArgs) 
	{
		// Hiding is posted to the UI thread, so closeWindow can be called from any thread,
		// including the server callbacks in this class.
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
		// Offline, the window closes at once with an internet_required toast and no request is
		// made.
		if (GameActivity.getInstance().isOnline())
		{
			// The overlay is made visible only in onComplete, so a failed registration leaves it
			// hidden.
			AMSCore.getInstance(GameActivity.getInstance()).doRequestRegistration(new AMSSimpleListener()
			{
				@Override
				public void onError(Object value) 
				{					
					GameLogger.e("Registration failed " + value);
					mPlayerCode = null;
					closeWindow();
					// Integer codes 101 to 104 get their own toast and other codes show nothing;
					// any other value is cast to String, logged and shown as the toast.
					if (value instanceof Integer)
					{
						switch((Integer)value)
						{
						case 101:
							GameHUD.ToastShow(GameLocalization.getAlias("promo_self_code"));
							break;
							
						case 102:
							GameHUD.ToastShow(GameLocalization.getAlias("promo_used3_code"));
							break;
							
						case 103:
							GameHUD.ToastShow(GameLocalization.getAlias("promo_great3_code"));
							break;
							
						case 104:
							GameHUD.ToastShow(GameLocalization.getAlias("promo_used_code"));
							break;
							
						default:
							break;
						}
					}
					else 
					{
						GameLogger.e((String) value);
						GameHUD.ToastShow((String) value);
					}
				}
				
				@Override
				public void onComplete(Object value) 
				{
					// The new code replaces the one the share buttons use and is shown in the
					// unique code field before the overlay is raised.
					mPlayerCode = (String) value;				    
					
					mUniqueCode.setText(mPlayerCode);
					mWindow.setVisibility(View.VISIBLE);
					mWindow.bringToFront();	
				}
			});
		}
		else
		{
			closeWindow();
			GameHUD.ToastShow(GameLocalization.getAlias("internet_required"));
		}
	}

	@Override
	protected void doApplyLocalization() 
	{
		((TextView) mWindow.findViewById(R.id.promo_header_lbl)).setText(			GameLocalization.getAlias("friend_header_lbl")													);
		((TextView) mWindow.findViewById(R.id.promo_unique_code_caption)).setText(	GameLocalization.getAlias("promo_unique_lbl")													);
		((TextView) mWindow.findViewById(R.id.promo_friend_code_caption)).setText(	GameLocalization.getAlias("promo_friend_lbl")													);
		((TextView) mWindow.findViewById(R.id.promo_take_bonus_lbl)).setText(		GameLocalization.getAlias("promo_take_prize_btn")												);
		((TextView) mWindow.findViewById(R.id.promo_description)).setText(			GameLocalization.getAliasText("#promo_description1", "#promo_description2")) 	;
		((TextView) mWindow.findViewById(R.id.promo_send_code_caption)).setText(				GameLocalization.getAlias("promo_post_code_lbl")										);
	}
}
