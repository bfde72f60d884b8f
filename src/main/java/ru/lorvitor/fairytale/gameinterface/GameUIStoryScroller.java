/*
 * Keeps a strip of active story quests on screen, one clickable row per quest, and opens that
 * quest's actions when a row is tapped. addAction, removeAction, show and hide post their work to
 * the UI thread, and the constructor builds all views there too. addAction and removeAction keep
 * mItems and the row views in step, animating rows in and out, and checkSizeContent shows the up
 * and down arrows only when the rows are taller than the background. initializateCurrentActions
 * rebuilds the strip from the story manager's active acts.
 */
package ru.lorvitor.fairytale.gameinterface;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import ru.lorvitor.contentmanaget.SoundManager;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.R;
import ru.lorvitor.fairytale.story.GameStoryAct;
import ru.lorvitor.fairytale.story.GameStoryManager;
import ru.lorvitor.fairytale.story.GameStoryQuest;
import ru.lorvitor.tools.CodeExecuteCalculator;

public class GameUIStoryScroller {
	private List<ScrollerItem> 	  mItems;
	private LinearLayout		  mScrollerList;
	private View				  mButtonUp;
	private View				  mButtonDn;
	private View				  mWindow;
	private static GameUIStoryScroller mInstance = null;
	public static GameUIStoryScroller getInstance(){
		if(mInstance==null)
			new GameUIStoryScroller();
		return mInstance;
	}
	/**
	 * All views and mItems are created inside the posted runnable, so they stay null until it
	 * runs; when called on the UI thread, runOnUiThread runs it at once.
	 */
	private GameUIStoryScroller(){		
	    mInstance = this;
		GameActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
	CodeExecuteCalculator.StartMark("ru.lorvitor.fairytale.gameinterface.GameUIStoryScroller.GameUIStoryScroller()");
						 mWindow           = GameActivity.getInstance().getLayoutInflater().inflate(R.layout.story_scroller, null);
						 GameActivity.getInstance().addContentView(mWindow,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
						 mWindow.setVisibility(View.VISIBLE);
						 int sizeInterface = GameUIMainAPI.sizeOfInterface();
						 // top/bottom heights depend on the interface size (1 = low, 2 = medium, 3 = high)
						 switch (sizeInterface) {
				         	// Heights are given in dp and converted with the system display
				         	// metrics; any value other than 1, 2 or 3 keeps the heights from the
				         	// layout.
				         	case 1:
				         		mWindow.findViewById(R.id.story_scroller_top).getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,64, Resources.getSystem().getDisplayMetrics());
				         		mWindow.findViewById(R.id.story_scroller_bottom).getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,55, Resources.getSystem().getDisplayMetrics());
				         		break;
				         	case 2:
				         		mWindow.findViewById(R.id.story_scroller_top).getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,79, Resources.getSystem().getDisplayMetrics());
				         		mWindow.findViewById(R.id.story_scroller_bottom).getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,69, Resources.getSystem().getDisplayMetrics());
				         		break;
				         	case 3:
				         		mWindow.findViewById(R.id.story_scroller_top).getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,126, Resources.getSystem().getDisplayMetrics());
				         		mWindow.findViewById(R.id.story_scroller_bottom).getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,82, Resources.getSystem().getDisplayMetrics());
				         	break;
				         }
						 mScrollerList = (LinearLayout)mWindow.findViewById(R.id.story_scroller_list);
						 mButtonUp     = mWindow.findViewById(R.id.story_scroller_arrow_up);
						 mButtonDn     = mWindow.findViewById(R.id.story_scroller_arrow_dn);
						 mButtonUp .setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								doUpClick();
							}
						});
						 mButtonDn .setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									doDnClick();
								}
							});
						 // Created here, so addAction or removeAction posted later find it ready,
						 // since the UI queue runs posted work in order.
						 mItems = new ArrayList<GameUIStoryScroller.ScrollerItem>();
						 mScrollerList.removeAllViewsInLayout();
		
	CodeExecuteCalculator.sendToLocalServer("ru.lorvitor.fairytale.gameinterface.GameUIStoryScroller.GameUIStoryScroller()");
			}
		});
	}
	public void addAction(final GameStoryQuest pQuest){
		GameActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
	CodeExecuteCalculator.StartMark("ru.lorvitor.fairytale.gameinterface.GameUIStoryScroller.addAction(GameStoryQuest)");
				// Duplicates are compared by reference, so the same quest object is never shown
				// twice, while an equal but separate object would be.
				for(int i=0;i<mItems.size();i++)
					if(mItems.get(i).mQuest == pQuest) return;
				// Building the ScrollerItem also adds its view to mScrollerList, so the model and
				// the view list grow together.
				mItems.add(new ScrollerItem(pQuest));
				checkSizeContent();		
	CodeExecuteCalculator.sendToLocalServer("ru.lorvitor.fairytale.gameinterface.GameUIStoryScroller.addAction(GameStoryQuest)");
			}
		});
	}
	public void removeAction(final GameStoryQuest pQuest){
		GameActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for(int i=0;i<mItems.size();i++)
					if(mItems.get(i).mQuest == pQuest){
						// Scales from full size to zero over 300 ms around the view's top-left
						// corner, the default pivot.
						ScaleAnimation fadeOut = new ScaleAnimation(1,0,1,0);
						fadeOut.setFillEnabled(true);
						fadeOut.setDuration(300);
						final View scroll    = mItems.get(i).mItem;
						scroll.startAnimation(fadeOut);
						fadeOut.setAnimationListener(new Animation.AnimationListener() {					
							@Override
							public void onAnimationStart(Animation animation) {
								
							}						
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}						
							@Override
							public void onAnimationEnd(Animation animation) {
								// the view is removed only after the fade-out has finished
								GameActivity.getInstance().runOnUpdateThread(new Runnable() {								
									@Override
									public void run() {
										GameActivity.getInstance().runOnUiThread(new Runnable() {											
											@Override
											public void run() {
												mScrollerList.removeViewInLayout(scroll);
												mScrollerList.requestLayout();
												checkSizeContent();
											}
										});
									}
								});
								
							}
						});						
						// The item leaves mItems at once, so a second removeAction for the same
						// quest does nothing and addAction may add it again while the old row
						// still fades.
						mItems.remove(i);
						// The fading view is still a child here, so this count includes it; the
						// call after the view is removed brings the arrows up to date.
						checkSizeContent();
						// Stops at the first match, since addAction keeps at most one item per
						// quest.
						break;
					}
			}
		});
	}
	
	private void doUpClick(){
		
	}
	
	private void doDnClick(){
	}
	public void checkSizeContent(){
		// Estimates content height as 50 dp per row: 4 rows give 200 dp, which is 400 px at
		// density 2.0, so against a 300 px background the arrows appear.
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,mScrollerList.getChildCount() * 50, Resources.getSystem().getDisplayMetrics());
		if(size>mWindow.findViewById(R.id.story_scroller_bg).getHeight()){
			mButtonUp.setVisibility(View.VISIBLE);
			mButtonDn.setVisibility(View.VISIBLE);
			mButtonUp.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
			mButtonDn.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
		}else{
			mButtonUp.setVisibility(View.INVISIBLE);
			mButtonDn.setVisibility(View.INVISIBLE);
			// A height of 0 keeps the hidden arrows from taking room.
			mButtonUp.getLayoutParams().height = 0;
			mButtonDn.getLayoutParams().height = 0;
		}		
		mScrollerList.requestLayout();
	}
	private void doElementClick(ScrollerItem pItem){
		GameUIStoryWindow.showQuestActions(pItem.mQuest, null);
	}
	private class ScrollerItem{		
		private final View 		mItem;
		private final GameStoryQuest mQuest;
		public ScrollerItem(GameStoryQuest pQuest) {
			mQuest = pQuest;
			// Inflated with the application context and added to the list as soon as the item is
			// built, then grown from zero to full size over 300 ms.
			mItem  = LayoutInflater.from(GameActivity.getInstance().getApplicationContext()).inflate(R.layout.story_scroller_element, null);
			// Captured so the click listener hands over this item rather than the listener object.
			final GameUIStoryScroller.ScrollerItem item = this;
			mItem.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					SoundManager.getInstance().play_button_click();
					doElementClick(item);				
				}
			});
			mScrollerList.addView(mItem);
			ScaleAnimation fadeIn = new ScaleAnimation(0,1,0,1);
			fadeIn.setFillEnabled(true);
			fadeIn.setDuration(300);
			mItem.startAnimation(fadeIn);
			mScrollerList.requestLayout();
		}
	}
	public void initializateCurrentActions(){
		// Clears rows and items directly instead of through a posted runnable, so this must be
		// called on the UI thread like the other view changes.
		this.mScrollerList.removeAllViewsInLayout();
		this.mItems.removeAll(this.mItems);
		List<GameStoryAct> activeActs = GameStoryManager.getInstance().getActiveActs();
		// With no active acts the strip stays empty and checkSizeContent is not called.
		if(activeActs.size()>0){
			for(int actIndex=0;actIndex<activeActs.size();actIndex++){
				List<GameStoryQuest> activeQuests = activeActs.get(actIndex).getActiveQuests(); 
				for(int i=0;i<activeQuests.size();i++){
					// Each addAction is posted, so rows appear when the queue runs, and a quest
					// object listed under two acts is shown once.
					this.addAction(activeQuests.get(i));					
				}			
			}
			this.checkSizeContent();
		}
	}
	/**
	 * Only visibility changes; the rows and mItems stay as they are.
	 */
	public void show(){
		GameActivity.getInstance().runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				mWindow.setVisibility(View.VISIBLE);
			}
		});		
	}
	public void hide(){
		GameActivity.getInstance().runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				mWindow.setVisibility(View.INVISIBLE);
			}
		});
	}
}
