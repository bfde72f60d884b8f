/*
 * Shows a full-screen preloader over the game activity, loads game content on a background thread
 * while widening a progress bar, and then fades the preloader out and starts the story and
 * tutorial. The first getInstance inflates and attaches the view and starts a thread that keeps
 * reposting bringToFront so the view stays on top. LoadingGame sets the step total and starts a
 * loader thread that calls addProgress after each step. addProgress posts the bar update to the UI
 * thread, using the shared static PROGRESS and MAX_PROGRESS. When the loader ends, even after an
 * exception, it queues stopLoading on the update thread, which stops the front thread and fades
 * the view out, and the end of the fade opens the quest window or the tutorial.
 */
package ru.lorvitor.fairytale.gameinterface;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.andengine.audio.music.Music;
import org.andengine.engine.camera.hud.HUD;

import ru.lorvitor.contentmanaget.ContentManager;
import ru.lorvitor.contentmanaget.SoundManager;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.GameScene;
import ru.lorvitor.fairytale.R;
import ru.lorvitor.fairytale.gameobjects.GameObjectConstruction;
import ru.lorvitor.fairytale.modificators.GameModificatorManager;
import ru.lorvitor.fairytale.player.GamePlayer;
import ru.lorvitor.fairytale.sql.DatabaseAPI;
import ru.lorvitor.fairytale.sql.info.PlayerBuildingsInfo;
import ru.lorvitor.fairytale.story.GameStoryAct;
import ru.lorvitor.fairytale.story.GameStoryManager;
import ru.lorvitor.fairytale.terrain.GameTerritory;
import ru.lorvitor.fairytale.terrain.Terrain;
import ru.lorvitor.tools.CodeExecuteCalculator;
import ru.lorvitor.tools.DebugPanel;
import ru.lorvitor.tools.RoadConstructor;
import ru.lorvitor.tools.services.GameLocalization;

public class GameUIPreloader {
	
	/**
	 * Shared by the loader thread and the UI runnables of addProgress; PROGRESS counts steps done
	 * and MAX_PROGRESS is the step total that LoadingGame sets.
	 */
	public static float PROGRESS=0f;
	public static float MAX_PROGRESS=0f;
	
	public static final byte NOT_LOADED = 0;
	public static final byte LOADING = 1;
	public static final byte LOADED = 2;
	
	private static GameUIPreloader mInstance=null;
	/**
	 * Stays true until the first LoadingGame call; setReloaded does not set it back.
	 */
	private static boolean mBGLoad=true;
	private int loadState = NOT_LOADED;
	
	private final View mWindow;
	private final LinearLayout mProgress;
	
	private boolean mIsLoading;
	
	
	final static String classTag = "ru.lorvitor.fairytale.gameinterface.GameUIPreloader.LoadingGame()";
	
	/**
	 * The constructor stores itself in mInstance, so the new object does not need assigning here.
	 */
	public static GameUIPreloader getInstance(){
		if(mInstance==null) new GameUIPreloader();
		return mInstance;
	}
	
	private GameUIPreloader(){
		mInstance = this;
		mIsLoading = true;
		mWindow = GameActivity.getInstance().getLayoutInflater().inflate(R.layout.preloader, null);
		mWindow.setVisibility(View.VISIBLE);
		
		mProgress = (LinearLayout)mWindow.findViewById(R.id.preloader_progress);
		
		
		// A view with a click listener consumes taps, so while the preloader is shown, touches do
		// not reach the views beneath it.
		mWindow.setOnClickListener(new View.OnClickListener(){public void onClick(View v) {}});
		
		// Keeps the preloader above other views while loading
		mBringToFrontThread = new Thread(){
			public void run() {
				while(!interrupted()){
					try {
						// Views may only be moved on the UI thread; the pause keeps its queue from
						// filling faster than it runs
						mWindow.post(new Runnable() {public void run() {mWindow.bringToFront();}});
						sleep(20);
					} catch (InterruptedException e) {
						// An interrupt during sleep ends the thread here; an interrupt at any
						// other point is seen by the loop test.
						return;
					} catch (Exception e) {
						GameLogger.e("skip bring to front");
					}
				}
			}
		};
		mBringToFrontThread.start();
		GameActivity.getInstance().addContentView(mWindow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	private Thread mBringToFrontThread;
	public boolean isLoading(){
		return mIsLoading;
	}
	
	/**
	 * Interrupts the front thread first so it stops reposting bringToFront, then fades the view
	 * from opaque to transparent over 1000 ms on the UI thread; the rest of the start-up runs when
	 * the fade ends.
	 */
	public void stopLoading(){
		mBringToFrontThread.interrupt();
		mIsLoading = false;
		GameScene.getInstance().sortTouchArea();
        GameUIMainAPI.getInstance().updateData();
        GameActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				Animation anim = new AlphaAnimation(1.0f, 0.0f);
				anim.setDuration(1000);
				mWindow.startAnimation(anim);
				anim.setAnimationListener(new Animation.AnimationListener(){
					public void onAnimationStart(Animation animation) {
						GameUIStoryScroller.getInstance().checkSizeContent();
					}
					public void onAnimationRepeat(Animation animation) {
						
					}
					public void onAnimationEnd(Animation animation) {
						GameActivity.getInstance().runOnUiThread(new Runnable() {
							public void run() {
								CodeExecuteCalculator.StartMark("ru.lorvitor.fairytale.gameinterface.GameUIPreloader.stopLoading().new Runnable() {...}.run().new AnimationListener() {...}.onAnimationEnd(Animation)");
								{
									mWindow.setVisibility(View.INVISIBLE);
									
									
									// The view stays attached but hidden, so its background
									// drawables are cleared before System.gc so the hidden view
									// does not keep them.
									mWindow.findViewById(R.id.preloader_logo).setBackgroundDrawable(null);
									mWindow.findViewById(R.id.preloader_progress).setBackgroundDrawable(null);
									mWindow.findViewById(R.id.preloader_progress_bg).setBackgroundDrawable(null);
									mWindow.findViewById(R.id.preloader_progress_overlay).setBackgroundDrawable(null);
									System.gc();
									GamePlayer.getInstance().checkIn();
									// With no active act (the story is over) there is no first act.
									// The quest window is shown only while the "tutorial" property is
									// absent or below 15; otherwise the tutorial starts directly.
									List<GameStoryAct> aActiveActs = GameStoryManager.getInstance().getActiveActs();
									GameStoryAct aFirstAct = aActiveActs.isEmpty() ? null : aActiveActs.get(0);
									
									String tutorID = DatabaseAPI.getProperty("tutorial");
									// A non-numeric "tutorial" value makes parseInt throw here; in
									// the quest-window case the same two start-up calls are handed
									// over as a callback instead of running at once.
									if(aFirstAct != null && (tutorID==null||Integer.parseInt(tutorID)<GameUITutorialFrame.TUTOR_STEP_DONE)) {
										GameUIStoryWindow.showQuestInfo(
												GameLocalization.getAlias(aFirstAct.getInfo().getName()), 
												GameLocalization.getAlias(aFirstAct.getInfo().getDescription()), 
												R.drawable.act1, 
												false, new Callable<Void>() {
													public Void call() throws Exception {
														GameUITutorialFrame.getInstance().startTutor();
														GameUIStoryScroller.getInstance().initializateCurrentActions();
														return null;
													}
												});
									} else {
										GameUITutorialFrame.getInstance().startTutor();
										GameUIStoryScroller.getInstance().initializateCurrentActions();
									}
								}
								CodeExecuteCalculator.sendToLocalServer("ru.lorvitor.fairytale.gameinterface.GameUIPreloader.stopLoading().new Runnable() {...}.run().new AnimationListener() {...}.onAnimationEnd(Animation)");
							}
						});
					}});
					
			
			}
		});
   
	}
	
	
	public static void addProgress(String pReason){
		addProgress(1, pReason);
	}
	/**
	 * Width per step is the bar parent's width divided by MAX_PROGRESS: a 540 px parent with
	 * MAX_PROGRESS 108 gives 5 px per step, so PROGRESS 54 gives a 270 px bar. The increment
	 * itself happens inside the runnable, in UI-thread order.
	 */
	public static void addProgress(final int inc,final String pReason){

       
		Runnable r = new Runnable(){
			public void run() {
				try {
					float widthOneStep = ((FrameLayout) GameUIPreloader.getInstance().mProgress.getParent()).getWidth()/MAX_PROGRESS;
					
					PROGRESS+=inc;
					// Clamping keeps the bar inside its parent. With MAX_PROGRESS 0, PROGRESS
					// clamps to 0, 0 times the infinite step width is NaN, and the int cast of NaN
					// gives width 0.
					if(PROGRESS>MAX_PROGRESS) PROGRESS=MAX_PROGRESS;
					int width = (int) (PROGRESS*widthOneStep);
					GameUIPreloader.mInstance.mProgress.getLayoutParams().width=Math.max(width, 0);
					GameUIPreloader.mInstance.mProgress.requestLayout();
					GameUIPreloader.mInstance.mProgress.refreshDrawableState();
				} catch (Exception e) {
					GameLogger.e("", e);
				}
			}
			
		};
		GameActivity.getInstance().runOnUiThread(r);
	}
	
	public int getState() { return loadState; }
	/**
	 * Only lets the next LoadingGame run again; the preloader view and its front thread are not
	 * recreated here.
	 */
	public void setReloaded() { loadState = NOT_LOADED; }
	/**
	 * Acts only in the NOT_LOADED state and moves to LOADING at once, so a second call made while
	 * loading does nothing.
	 */
	public void LoadingGame() {
		if (loadState == NOT_LOADED) {
			mBGLoad = false;
			loadState = LOADING;
			
			PROGRESS = 0;
			MAX_PROGRESS = 90 + 18;
			// One extra step per player building, matching the per-building addProgress calls in
			// the loop below.
			MAX_PROGRESS += DatabaseAPI.getProgressLoadPlayerBuildings();

			Thread aLoader= new Thread(){
				 public void run()
				{
					try {
						CodeExecuteCalculator.StartMark(classTag);
						{
								ContentManager.loadSound("sfx/button_ok.ogg");
								ContentManager.loadSound("sfx/button_click.ogg");
								ContentManager.loadSound("sfx/button_cancel.ogg");
								ContentManager.loadSound("sfx/build_ready.ogg");
								ContentManager.loadSound("sfx/build_start.ogg");
								ContentManager.loadSound("sfx/buy.ogg");
								ContentManager.loadSound("sfx/item.ogg");
								ContentManager.loadSound("sfx/level.ogg");
								ContentManager.loadSound("sfx/move.ogg");
								ContentManager.loadSound("sfx/profit.ogg");
								ContentManager.loadSound("sfx/sell.ogg");
								
								// When mute is set to nonzero, the sound manager takes that state,
								// and the in-game track still starts and is registered with it,
								// but at volume 0.
								String aMute = DatabaseAPI.getProperty("mute");
								// A non-numeric "mute" value throws here, and the outer catch then
								// skips every later loading step.
								if(aMute == null || Integer.parseInt(aMute) == 0) SoundManager.getInstance().play_ingame();
								else {
									SoundManager.getInstance().setMuted(Integer.parseInt(aMute));
									Music aMusic = ContentManager.getMusic("sfx/ingame01j.ogg");
									aMusic.play();
									SoundManager.getInstance().getMusicList().add(aMusic);
									aMusic.setVolume(0f);
								}
								addProgress("Music loaded");
								GamePlayer.getInstance(); addProgress("Player loaded");
								Terrain.getInstance(); addProgress("Terrain loaded");
								ContentManager.getTexture("gfx/buildings/animations.meta"); addProgress("Animation loaded");

									// Pre-creation need texture_regions
									ContentManager.getTextureRegion("gfx/empty.png");
									new GameHUD();
									// The camera gets a new empty HUD object.
									GameActivity.getCamera().setHUD(new HUD());
									addProgress("Game hud loaded");
								GameTerritory.DEBUG_SETUP_VISUAL(); addProgress("Territory loaded");
								RoadConstructor.getInstance().loadFromDB(); addProgress("Road loaded");
								GameModificatorManager.getInstance(); addProgress("Modificators loaded");
								
								
								ArrayList<PlayerBuildingsInfo> aList = DatabaseAPI.getAllPlayerBuildingsItem();
								// Progress advances before each construction loads, so the bar
								// counts buildings as started rather than finished.
								for(int i=0;i<aList.size();i++){
									addProgress("player building "+(i+1)+"/"+aList.size()+" loaded");
									GameObjectConstruction.loadConstruction(aList.get(i), true);
								}
								// Used resources are recalculated once, after every building is
								// loaded.
								GamePlayer.getInstance().getParameters().recalcUsedResources();
								addProgress("All buildings loaded and calculated");
								
								// The fixed steps advance far fewer than the base 108, so the
								// counter jumps to one short of the maximum and the final step
								// fills the bar. Increments still queued at that point only clamp
								// at the maximum.
								PROGRESS=MAX_PROGRESS-1;
									addProgress("last step");
						}
					} catch (Exception e) {
						// Any exception skips the remaining steps, but finishing still happens
						// below because that code is outside this try.
						DebugPanel.sendCommand("report", CodeExecuteCalculator.sendToLocalServer(classTag));
					}
					GameActivity.getInstance().runOnUpdateThread(new Runnable() {
						public void run() {
							try {
								GameUIPreloader.getInstance().stopLoading();
								// The state becomes LOADED only after stopLoading returns; if
								// stopLoading throws, it stays LOADING, and the finally block
								// still sends the report.
								GameUIPreloader.this.loadState = LOADED;
							} finally {
								DebugPanel.sendCommand("report", CodeExecuteCalculator.sendToLocalServer(classTag));
							}
						}
					});
				}
			};
			aLoader.start();
		}
	}
	
	public static boolean isBGLoading(){
		return mBGLoad;
	}
	
}
