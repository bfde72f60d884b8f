/*
 * Shows the game's story pop-ups in one full-screen overlay: a quest start, a quest completion
 * with its rewards, and the progress of a quest's tasks. Each of these has its own inflated frame,
 * and a show method swaps that frame into the shared content container. It fills the frame's
 * WebViews with HTML that links webstyle.css from the assets folder, stores the OK callback and
 * opens the window. If the window is already open (or, for a completion, game objects are
 * disabled), the request is queued as WindowProps in a static list instead. Each OK button closes
 * the window, runs the stored callback, then calls checkHidenWindows, which shows the oldest
 * queued request and removes it.
 */
package ru.lorvitor.fairytale.gameinterface;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ru.lorvitor.contentmanaget.ContentManager;
import ru.lorvitor.contentmanaget.SoundManager;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.R;
import ru.lorvitor.fairytale.gameobjects.GameObjectManager;
import ru.lorvitor.fairytale.sql.DatabaseAPI;
import ru.lorvitor.fairytale.sql.info.GameConstructionInfo;
import ru.lorvitor.fairytale.sql.info.GameItemInfo;
import ru.lorvitor.fairytale.story.GameStoryAction;
import ru.lorvitor.fairytale.story.GameStoryQuest;
import ru.lorvitor.tools.services.GameLocalization;

public class GameUIStoryWindow extends GameUIWindowFrame {

	/**
	 * Assigned only inside initialization, so getInstance returns a usable object only if
	 * constructing the window leads to that call.
	 */
	private static GameUIStoryWindow mInstance;
	private View mWindow;
	/**
	 * First-in, first-out queue of show requests that arrived while the window was busy. It is
	 * static, so it outlives any single instance, and index 0 is always the next request to show.
	 */
	private static List<WindowProps> mWindows = new ArrayList<WindowProps>();
	
	/**
	 * Lazily creates the single window and returns it. The new object itself is not kept here; the
	 * result comes from mInstance, which initialization sets.
	 */
	public static GameUIStoryWindow getInstance(){
		if(mInstance==null)
			new GameUIStoryWindow();
		return mInstance;
	}

	/*All about start quest*/
	private View mStartQuestFrame;		
	private WebView mSQFHeader;
	private WebView mSQFText;
	private View mSQFImage;
	
	
	/*All about end quest*/
	private View mEndQuestFrame;
	private WebView mEQFHeader;
	private WebView mEQFText;
	private View mEQFImage;
	private TextView mEQFGold;
	private TextView mEQFRubin;
	private TextView mEQFExpo;	
	
/*All about actions in quest*/
	private View mActionProgressFrame;
	private LinearLayout mAPFActionsList;
	private WebView mAPFPrize;

	/**
	 * Callback of the window currently on screen. Every successful show call replaces it, and
	 * every OK button invokes it.
	 */
	private Callable<Void> mOnOk;
	
	private LinearLayout mContentView;
	/**
	 * Shared confetti layer; each show call sets its visibility explicitly, so an earlier window's
	 * setting never carries over.
	 */
	private View mConfetti;
	
	@Override
	protected void initialization() {
		mInstance = this;

		// Inflated with no parent; it is attached to the activity at the end of this method.
		mWindow = GameActivity.getInstance().getLayoutInflater().inflate(R.layout.story_inforamtion_window,null);
		mWindow.setVisibility(View.INVISIBLE);		
		// An empty listener makes the overlay clickable, so taps on its background are consumed
		// rather than reaching views beneath it.
		mWindow.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {}
		});
		mContentView = (LinearLayout) mWindow.findViewById(R.id.story_info_content);
		
		mConfetti = mWindow.findViewById(R.id.story_info_confeti);
		
		// The three frames are inflated once and reused; at most one of them is attached to
		// mContentView at a time.
		mStartQuestFrame = LayoutInflater.from(GameActivity.getInstance().getApplicationContext()).inflate(R.layout.story_info_quest_start,null);
		mSQFHeader = (WebView) mStartQuestFrame.findViewById(R.id.story_info_quest_header);
		mSQFText = (WebView) mStartQuestFrame.findViewById(R.id.story_info_quest_text);
		mSQFImage = mStartQuestFrame.findViewById(R.id.story_info_quest_image);
		mStartQuestFrame.findViewById(R.id.story_info_quest_ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play_button_click();
				
				// The window is closed before the callback and the queue check run, so any show
				// request made from the callback comes after the close.
				closeWindow();
				if(mOnOk!=null){
					try {
						mOnOk.call();
					} catch (Exception e) {						
						// A failing callback is only logged, so checkHidenWindows below still runs
						// and the queue keeps draining.
						GameLogger.e("", e);
					}
				}
				// Shows at most one queued request; the rest wait for later OK presses.
				checkHidenWindows();
			}
		});
		
		mEndQuestFrame = LayoutInflater.from(GameActivity.getInstance().getApplicationContext()).inflate(R.layout.story_info_quest_end,null);
		mEQFHeader = (WebView) mEndQuestFrame.findViewById(R.id.story_info_quest_header);
		mEQFText = (WebView) mEndQuestFrame.findViewById(R.id.story_info_quest_text);
		mEQFImage = mEndQuestFrame.findViewById(R.id.story_info_quest_image);
		mEQFGold = (TextView) mEndQuestFrame.findViewById(R.id.story_info_quest_gold_count);
		mEQFRubin = (TextView) mEndQuestFrame.findViewById(R.id.story_info_quest_rubin_count);
		mEQFExpo = (TextView) mEndQuestFrame.findViewById(R.id.story_info_quest_expo_count);
		mEndQuestFrame.findViewById(R.id.story_info_quest_ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play_button_ok();
				
				closeWindow();
				if(mOnOk!=null){
					try {
						mOnOk.call();
					} catch (Exception e) {						
						GameLogger.e("", e);
					}
				}
				checkHidenWindows();
			}
		});
		
		mActionProgressFrame = LayoutInflater.from(GameActivity.getInstance().getApplicationContext()).inflate(R.layout.story_info_action_progress,null);
		mAPFActionsList = (LinearLayout) mActionProgressFrame.findViewById(R.id.story_info_action_list);
		mAPFPrize = (WebView) mActionProgressFrame.findViewById(R.id.story_info_action_prize);
		mActionProgressFrame.findViewById(R.id.story_info_action_ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play_button_click();
				
				closeWindow();
				if(mOnOk!=null){
					try {
						mOnOk.call();
					} catch (Exception e) {						
						GameLogger.e("", e);
					}
				}
				checkHidenWindows();
			}
		});		
		
		// Starts the container empty; each show method attaches the frame it needs.
		mContentView.removeAllViewsInLayout();
		mContentView.requestLayout();		
		// Match-parent layout params make the overlay cover the whole activity content area.
		GameActivity.getInstance().addContentView(mWindow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Shows the head of the queue through the matching show method, then removes it. A show method
	 * that still cannot open the window appends a new copy, which moves the entry to the back.
	 * Example: queue [A as END_QUEST, B], window closed, game objects disabled: showQuestDone
	 * appends A again giving [A, B, A], and remove(0) leaves [B, A].
	 */
	public void checkHidenWindows(){
		if(mWindows.size()>0 ){
			switch (mWindows.get(0).mStyle) {
			case START_QUEST:
				showQuestInfo(
						mWindows.get(0).mHeader, 
						mWindows.get(0).mText, 
						mWindows.get(0).mResourceImage, 
						mWindows.get(0).mEnabledConfetty, 
						mWindows.get(0).mOnOK);
				break;

			case END_QUEST:
				showQuestDone(
						mWindows.get(0).mHeader, 
						mWindows.get(0).mText, 
						mWindows.get(0).mResourceImage, 
						mWindows.get(0).mEnabledConfetty, 
						mWindows.get(0).mGold, 
						mWindows.get(0).mRubin, 
						mWindows.get(0).mExperience, 
						mWindows.get(0).mOnOK);
				break;
				
			case QUEST_INFO:
				showQuestActions(							
						mWindows.get(0).mQuest,
						mWindows.get(0).mOnOK);
				break;
				
			default:				
				break;
			}
			// Removal comes after the show call, so a request re-queued by it lands behind the
			// remaining entries.
			mWindows.remove(0);
		}
	}
	
	/**
	 * Unlike the other two show methods, this one posts its work to the UI thread, so it may be
	 * called from any thread. The open-or-queue decision is made when the posted code runs. The
	 * header is trimmed; the body text is not.
	 */
	public static void showQuestInfo(final String pHeader, final String pText, final int pResourceImage, final boolean pEnableConfetti, final Callable<Void> pOnOK){	
		GameActivity.getInstance().runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				if(!GameUIStoryWindow.getInstance().ismOpened()){						
					GameUIStoryWindow.getInstance().mContentView.removeAllViewsInLayout();
					mInstance.mContentView.addView(mInstance.mStartQuestFrame);
					mInstance.mSQFHeader.getSettings().setDefaultTextEncodingName("utf-8");
					mInstance.mSQFHeader.setBackgroundColor(0);
					StringBuilder newPage = new StringBuilder();		
					newPage.append(startHTML);
					newPage.append("<p class='story_header'>").append(pHeader.trim()).append("</p>");
					newPage.append(endHTML);
					// The asset base URL lets the relative webstyle.css link in startHTML resolve
					// from the app's assets folder.
					mInstance.mSQFHeader.loadDataWithBaseURL("file:///android_asset/",newPage.toString(), "text/html", "ru_RU", null);
					
					mInstance.mSQFText.getSettings().setDefaultTextEncodingName("utf-8");
					mInstance.mSQFText.setBackgroundColor(0);
					newPage = new StringBuilder();		
					newPage.append(startHTML);
					newPage.append("<p class='content'>").append(pText).append("</p>");
					newPage.append(endHTML);
					mInstance.mSQFText.loadDataWithBaseURL("file:///android_asset/",newPage.toString(), "text/html", "ru_RU", null);
					mInstance.mSQFImage.setBackgroundResource(pResourceImage);					
					
					// Confetti shows only when the caller asks for it.
					mInstance.mConfetti.setVisibility(pEnableConfetti ? View.VISIBLE : View.INVISIBLE);
					
					mInstance.mStartQuestFrame.requestLayout();
					mInstance.mContentView.requestLayout();
					GameUIStoryWindow.getInstance().openWindow();
							
					mInstance.mOnOk = pOnOK;
				}else{
					// Queued with zero rewards and no quest, since a start window uses neither.
					mWindows.add(new WindowProps(WindowStyle.START_QUEST,pHeader,pText,pResourceImage,pEnableConfetti,0,0, 0,pOnOK, null));
				}
			}
		});
	}
	
	/**
	 * Touches views directly without posting to the UI thread, so callers must already be on it.
	 * The request is also queued while GameObjectManager reports disabled, not only while the
	 * window is open.
	 */
	public static void showQuestDone(String pHeader, String pText, int pResourceImage, boolean pEnableConfetti, int pGold, int pRubin, int pExpo, Callable<Void> pOnOK){
		if(!getInstance().ismOpened() && GameObjectManager.getInstance().getEnabled()){						
			SoundManager.getInstance().play_level();

			getInstance().mContentView.removeAllViewsInLayout();
			mInstance.mContentView.addView(mInstance.mEndQuestFrame);
			
			mInstance.mEQFHeader.getSettings().setDefaultTextEncodingName("utf-8");
			mInstance.mEQFHeader.setBackgroundColor(0);
			StringBuilder newPage = new StringBuilder();								
			newPage.append(startHTML);
			newPage.append("<p class='story_header'>").append(pHeader).append("</p>");
			newPage.append(endHTML);
			mInstance.mEQFHeader.loadDataWithBaseURL("file:///android_asset/",newPage.toString(), "text/html", "ru_RU", null);
			
			mInstance.mEQFText.getSettings().setDefaultTextEncodingName("utf-8");
			mInstance.mEQFText.setBackgroundColor(0);
			newPage = new StringBuilder();							
			newPage.append(startHTML);
			newPage.append("<p class='content'>").append(pText).append("</p>");
			newPage.append(endHTML);
			mInstance.mEQFText.loadDataWithBaseURL("file:///android_asset/",newPage.toString(), "text/html", "ru_RU", null);
			
			mInstance.mEQFImage.setBackgroundResource(pResourceImage);
			
			mInstance.mEQFGold.setText(Integer.toString(pGold));
			mInstance.mEQFRubin.setText(Integer.toString(pRubin));
			mInstance.mEQFExpo.setText(Integer.toString(pExpo));	
			
			// A reward with a count of zero or less has its container collapsed to width 0.
			// Example: gold 50 and rubies 0 keep the gold block at wrap-content, while the ruby
			// block vanishes even though its text is set to "0".
			if(pGold>0)
				mInstance.mEndQuestFrame.findViewById(R.id.story_info_quest_gold).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			else
				mInstance.mEndQuestFrame.findViewById(R.id.story_info_quest_gold).getLayoutParams().width = 0;
			
			if(pRubin>0)
				mInstance.mEndQuestFrame.findViewById(R.id.story_info_quest_rubin).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			else
				mInstance.mEndQuestFrame.findViewById(R.id.story_info_quest_rubin).getLayoutParams().width = 0;
			
			if(pExpo>0)
				mInstance.mEndQuestFrame.findViewById(R.id.story_info_quest_expo).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			else
				mInstance.mEndQuestFrame.findViewById(R.id.story_info_quest_expo).getLayoutParams().width = 0;			
			
			mInstance.mConfetti.setVisibility(pEnableConfetti ? View.VISIBLE : View.INVISIBLE);
			
			mInstance.mEndQuestFrame.requestLayout();
			mInstance.mContentView.requestLayout();			
	
			// Set before openWindow here, whereas showQuestInfo assigns it after opening within
			// the same UI-thread task.
			mInstance.mOnOk = pOnOK;
			
			mInstance.openWindow();
		}else{
			mWindows.add(new WindowProps(WindowStyle.END_QUEST,pHeader,pText,pResourceImage,pEnableConfetti,pGold,pRubin, pExpo,pOnOK, null));
		}
		
	}
	/**
	 * Every generated page is wrapped in startHTML and endHTML, so all WebViews share one
	 * stylesheet and get transparent backgrounds from the calls around them.
	 */
	private static final String startHTML = "<html><head><link rel='stylesheet' type='text/css' href='webstyle.css' /></head><body>";
	private static final String endHTML = "</body></html>";
	
	/**
	 * Lists the quest's positive rewards as styled divs and builds one progress row per active
	 * action. Like showQuestDone, it runs on the caller's thread.
	 */
	public static void showQuestActions(GameStoryQuest pQuest, Callable<Void> pOnOK){
		if(!getInstance().ismOpened()){
			getInstance().mContentView.removeAllViewsInLayout();
			mInstance.mContentView.addView(mInstance.mActionProgressFrame);
			
			mInstance.mAPFPrize.getSettings().setDefaultTextEncodingName("utf-8");
			mInstance.mAPFPrize.setBackgroundColor(0);
			StringBuilder newPage = new StringBuilder();								
			newPage.append(startHTML);
			if(pQuest.getInfo().getCoins()>0)
				newPage.append("<div class='gold'>").append(pQuest.getInfo().getCoins()).append("</div>");
			if(pQuest.getInfo().getRubies()>0)
				newPage.append("<div class='rubin'>").append(pQuest.getInfo().getRubies()).append("</div>");
			if(pQuest.getInfo().getExperience()>0)
				newPage.append("<div class='experience'>").append(pQuest.getInfo().getExperience()).append("</div>");
			newPage.append("</p>");
			newPage.append(endHTML);
			mInstance.mAPFPrize.loadDataWithBaseURL("file:///android_asset/",newPage.toString(), "text/html", "ru_RU", null);			
			mInstance.mAPFPrize.requestLayout();
			
			// Rows from an earlier quest are cleared before new ones are added, because this frame
			// is reused.
			mInstance.mAPFActionsList.removeAllViewsInLayout();
			mInstance.mAPFActionsList.requestLayout();
			
			mInstance.mContentView.requestLayout();
			mInstance.mWindow.setVisibility(View.VISIBLE);	
			
			// Only the quest's active actions get rows; if there are none, the list stays empty.
			List<GameStoryAction> activeActions = pQuest.getActiveActions();
						
			for(int i=0;i<activeActions.size();i++){
				mInstance.mAPFActionsList.addView(getProgressView(activeActions.get(i)));
			}			
			
			mInstance.mAPFActionsList.scrollTo(0, 0);
			mInstance.mAPFActionsList.requestLayout();
			mInstance.mActionProgressFrame.requestLayout();
			mInstance.mContentView.requestLayout();			
			
			mInstance.mOnOk = pOnOK;
			mInstance.mConfetti.setVisibility(View.INVISIBLE);
			// Asks the VM to collect garbage after the rows with their decoded icons have been
			// created.
			System.gc();
			getInstance().openWindow();
		}else{
			// Queued with empty texts and image -1; only the quest and the callback matter for
			// this style.
			mWindows.add(new WindowProps(WindowStyle.QUEST_INFO,"","",-1,false,0,0, 0,pOnOK, pQuest));
		}
	}
	
	/**
	 * Builds one row for an action: an optional icon chosen by action type, a localized
	 * description and, for multi-step actions, a progress bar with a counter.
	 */
	private static View getProgressView(GameStoryAction pAction){
		
		LinearLayout result = (LinearLayout)LayoutInflater.from(GameActivity.getInstance().getApplicationContext()).inflate(R.layout.questinfo_piece, null);
		
		LinearLayout img = (LinearLayout) result.findViewById(R.id.story_info_action_img);
		boolean imgVisible = false;
		switch (pAction.getActionType()) {
		case BUILD:
		case COLLECT:
			// For BUILD and COLLECT, the condition object is parsed as a numeric construction id,
			// so a non-numeric value throws NumberFormatException. The icon path comes from the
			// construction's name.
			GameConstructionInfo gci = DatabaseAPI.getGameObjectConstruction(Integer.parseInt(pAction.getInfo().getCondition().getObject()));
			if(gci != null){
				imgVisible = true;
				img.setBackgroundDrawable(Drawable.createFromStream(ContentManager.getFileAsStreamOrError("gfx/buildings/icons/"+gci.getName()+"_icon.png"),null));
			}
			break;
		case COLLECT_ITEM:
			// Items are looked up by the condition object as a string key; if nothing is found,
			// the icon stays hidden.
			GameItemInfo gii = DatabaseAPI.getGameItem(pAction.getInfo().getCondition().getObject());
			if(gii != null){
				imgVisible = true;
				img.setBackgroundDrawable(Drawable.createFromStream(ContentManager.getFileAsStreamOrError("gfx/items/"+gii.getName()+".png"),null));
			}
			break;
		case ACCUMULATE_RESOURCE:
			// Resource goals map to fixed icons, with POPULATION and MAXPOPULATION sharing one.
			// Any other resource name leaves the icon hidden.
			if("FABULOUSNESS".equals(pAction.getInfo().getCondition().getObject())){
				imgVisible = true;
				img.setBackgroundDrawable(Drawable.createFromStream(ContentManager.getFileAsStreamOrError("gfx/items/flower.png"),null));
			}else if("COINS".equals(pAction.getInfo().getCondition().getObject())){
				imgVisible = true;
				img.setBackgroundDrawable(Drawable.createFromStream(ContentManager.getFileAsStreamOrError("gfx/items/coin.png"),null));
			}else if("RUBIES".equals(pAction.getInfo().getCondition().getObject())){
				imgVisible = true;
				img.setBackgroundDrawable(Drawable.createFromStream(ContentManager.getFileAsStreamOrError("gfx/items/rubin.png"),null));
			}else if("POPULATION".equals(pAction.getInfo().getCondition().getObject())){
				imgVisible = true;
				img.setBackgroundDrawable(Drawable.createFromStream(ContentManager.getFileAsStreamOrError("gfx/items/population.png"),null));
			}else if("MAXPOPULATION".equals(pAction.getInfo().getCondition().getObject())){
				imgVisible = true;
				img.setBackgroundDrawable(Drawable.createFromStream(ContentManager.getFileAsStreamOrError("gfx/items/population.png"),null));
			}
			break;
		default:			
			break;
		}
				
        if(imgVisible){
			// Converts 32 dp to pixels with the system display metrics; at a density of 2.0 this
			// gives 64 px.
			int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, Resources.getSystem().getDisplayMetrics());
        	img.getLayoutParams().width = iconSize;
			img.getLayoutParams().height = iconSize;
        	img.setVisibility(View.VISIBLE);
        }else{
        	img.setVisibility(View.INVISIBLE);
        	// A zero size plus INVISIBLE removes the icon's space from the row, not just its
        	// picture.
        	img.getLayoutParams().width = 0;
			img.getLayoutParams().height = 0;
        }
    	img.requestLayout();    	    	
    
		WebView descriptionView = (WebView) result.findViewById(R.id.questinfo_progressdescription);
		descriptionView.getSettings().setDefaultTextEncodingName("utf-8");
		descriptionView.setBackgroundColor(0);
		StringBuilder newPage = new StringBuilder();		
		newPage.append(startHTML);
		
		// The action's description is a localization key that GameLocalization resolves to display
		// text.
		newPage.append("<p class='purecontent'>").append(GameLocalization.getAlias(pAction.getInfo().getDescription())).append("</p>");
		newPage.append(endHTML);
		descriptionView.loadDataWithBaseURL("file:///android_asset/",newPage.toString(), "text/html", "ru_RU", null);
		
    	result.requestLayout();
    							
		// A counter is shown only for goals above one unit that are not EXPAND_TERRITORY. Example:
		// a count of 10, getPercentDone 0.4 and completeCount 4 give a bar of 138 × 0.4 = 55.2,
		// cast to 55 dp, with the label "4/10".
		if (pAction.getInfo().getCondition().getCount() > 1
				&& pAction.getActionType() != GameStoryAction.ActionType.EXPAND_TERRITORY) {
			// full width of the progress bar in dp
			int widthProgress = 138;
			result.findViewById(R.id.questinfo_progressrunner).getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					(int) (widthProgress * pAction.getPercentDone()),
					Resources.getSystem().getDisplayMetrics());

			((TextView) result.findViewById(R.id.questinfo_progressbartext))
					.setText(new StringBuilder().append((int) pAction.getCompleteCount())
							.append("/").append(pAction.getInfo().getCondition().getCount())
							.toString());
		} else {			
			// Otherwise the row's child at index 1 is removed rather than filled, so single-step
			// actions show no counter.
			result.removeViewAt(1);
		}
    	
    	result.requestLayout();
		
		return result;
	}
	
	/**
	 * Immutable snapshot of one deferred show call. Which fields matter depends on mStyle, and
	 * checkHidenWindows passes them back to the matching show method.
	 */
	private static class WindowProps{
		private final WindowStyle mStyle;
		private final String mHeader;
		private final String mText;
		private final int mResourceImage;
		private final boolean mEnabledConfetty;
		private final int mGold;
		private final int mRubin;
		private final int mExperience;		
		private final Callable<Void> mOnOK;
		private final GameStoryQuest mQuest;
		
		private WindowProps(WindowStyle pStyle, String pHeader, String pText, int pResourceImage, boolean pEnabledConfetty, int pGold, int pRubin, int pExpo, Callable<Void> pOnOk, GameStoryQuest pQuest) {			
			mStyle = pStyle;
			mHeader = pHeader;
			mText = pText;
			mResourceImage = pResourceImage;
			mEnabledConfetty = pEnabledConfetty;
			mGold = pGold;
			mRubin = pRubin;
			mExperience = pExpo;		
			mOnOK = pOnOk;
			mQuest = pQuest;
		}
	}
	
	/**
	 * Selects which show method checkHidenWindows replays for a queued entry.
	 */
	private enum WindowStyle{
		START_QUEST,
		END_QUEST,
		QUEST_INFO,
	}

	@Override
	protected void closeWindowFrame(Object... pArgs) {
		// Closing only hides the overlay; it stays attached to the activity and keeps its current
		// frame until the next show call swaps it.
		mWindow.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void openWindowFrame(Object... pArgs) {
		mWindow.setVisibility(View.VISIBLE);
	}

	/**
	 * Fills the texts that never change per quest: both headers of the action frame and the end
	 * frame's OK caption, each from a localization key. mInstance and this are the same object,
	 * since initialization assigns it.
	 */
	@Override
	protected void doApplyLocalization() {
		WebView headerView = ((WebView) mInstance.mActionProgressFrame.findViewById(R.id.story_info_action_header));
		headerView.getSettings().setDefaultTextEncodingName("utf-8");
		headerView.setBackgroundColor(0);
		StringBuilder newPage = new StringBuilder();
		newPage.append(startHTML);
		
		newPage.append("<p class='story_header'>").append(GameLocalization.getAlias("quest_task")).append("</p>");
		newPage.append(endHTML);
		headerView.loadDataWithBaseURL("file:///android_asset/",newPage.toString(), "text/html", "ru_RU", null);
		headerView.requestLayout();
		
		WebView prizeHeaderView = ((WebView) mInstance.mActionProgressFrame.findViewById(R.id.story_info_action_prize_header));
		prizeHeaderView.getSettings().setDefaultTextEncodingName("utf-8");
		prizeHeaderView.setBackgroundColor(0);
		newPage = new StringBuilder();
		newPage.append(startHTML);	
		newPage.append("<p class='story_header'>").append(GameLocalization.getAlias("levelup_award")).append("</p>");
		newPage.append(endHTML);
		prizeHeaderView.loadDataWithBaseURL("file:///android_asset/",newPage.toString(), "text/html", "ru_RU", null);
		prizeHeaderView.requestLayout();

		((TextView)mEndQuestFrame.findViewById(R.id.story_info_quest_ok_caption)).setText(GameLocalization.getAlias("thanks"));
	}
	
}
