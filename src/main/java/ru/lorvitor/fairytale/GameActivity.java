/*
 * Hosts the game on AndEngine's lifecycle. onCreateEngineOptions sizes a full-screen landscape
 * camera to the display. onCreateResources opens the database, counts the start, starts the clock
 * with the time spent away and creates billing. onCreateScene loads the scene, registers a
 * per-frame tick that runs only once the preloader reports LOADED, and starts loading. Pausing
 * saves the player and the buildings and starts the away-time service; resuming stops that service
 * and moves the engine forward by the time it counted.
 */
package ru.lorvitor.fairytale;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import org.andengine.engine.camera.ZoomCamera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.util.ScreenCapture;
import org.andengine.ui.activity.SimpleBaseGameActivity;

import ru.lorvitor.fairytale.billing.GameBilling;
import ru.lorvitor.fairytale.gameinterface.GameUIPreloader;
import ru.lorvitor.fairytale.gameobjects.GameObjectManager;
import ru.lorvitor.fairytale.modificators.GameModificatorManager;
import ru.lorvitor.fairytale.player.GamePlayer;
import ru.lorvitor.fairytale.sql.DatabaseAPI;
import ru.lorvitor.fairytale.sql.DatabaseOpenHelper;
import ru.lorvitor.tools.AGTimer;
import ru.lorvitor.tools.DatabaseWriter;
import ru.lorvitor.tools.services.AGTimeService;
import ru.lorvitor.tools.services.GameWindowStack;

/**
 * The game's activity: builds the engine, the database, the clock and billing, and starts the
 * preloader, which loads the rest of the game.
 */
public class GameActivity extends SimpleBaseGameActivity {

	/**
	 * Assigned in onCreateEngineOptions, the first engine callback, so other classes get null
	 * before that point.
	 */
	private static GameActivity mInstance;
	private static ZoomCamera mCamera;

	private AGTimer mTimer;
	private GameBilling mBilling;
	private final ScreenCapture mScreenCapture = new ScreenCapture();

	public static GameActivity getInstance() {
		return mInstance;
	}

	public static ZoomCamera getCamera() {
		return mCamera;
	}

	@Override
	public EngineOptions onCreateEngineOptions() {
		mInstance = this;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The physical height in inches is pixels divided by dots per inch; for example 1080 px at
		// 432 dpi gives 2.5.
		GameG.GScreenResolution.setScreenResolution(metrics.widthPixels, metrics.heightPixels, metrics.heightPixels / metrics.ydpi);
		// The camera spans the display in real pixels, and FillResolutionPolicy stretches the
		// surface to fill the screen.
		mCamera = new ZoomCamera(0, 0, metrics.widthPixels, metrics.heightPixels);
		EngineOptions options = new EngineOptions(true, ScreenOrientation.LANDSCAPE_FIXED, new FillResolutionPolicy(), mCamera);
		options.getTouchOptions().setNeedsMultiTouch(true);
		options.getAudioOptions().setNeedsSound(true).setNeedsMusic(true);
		return options;
	}

	@Override
	protected void onCreateResources() {
		// Must come first: the property read and write below go through the database it opens.
		DatabaseOpenHelper.Initialize(this);
		String startNum = DatabaseAPI.getProperty("startnum");
		// Counts launches: a missing property gives "1", and "4" becomes "5". A value that is not
		// a number makes parseInt throw.
		DatabaseAPI.doUpdateProperty("startnum", String.valueOf(startNum == null ? 1 : Integer.parseInt(startNum) + 1));
		// The seconds the alarm counted while the game was away
		mTimer = new AGTimer(AGTimeService.init(this).stop());
		// The timer is a thread; onDestroy interrupts it.
		mTimer.start();
		mBilling = new GameBilling(this);
	}

	@Override
	protected Scene onCreateScene() {
		GameScene.getInstance().LoadResources();
		GameScene.getInstance().attachChild(mScreenCapture);
		mEngine.registerUpdateHandler(new IUpdateHandler() {
			public void onUpdate(float pSecondsElapsed) {
				// The modifiers advance only after loading has finished, so frames drawn during
				// the preloader leave their timers alone.
				if (GameUIPreloader.getInstance().getState() == GameUIPreloader.LOADED) GameModificatorManager.getInstance().doTick(pSecondsElapsed);
			}

			public void reset() {
			}
		});
		// Loading is only started here; the scene is returned at once and fills in as the
		// preloader works.
		GameUIPreloader.getInstance().LoadingGame();
		return GameScene.getInstance();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mBilling.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Null right after the start, which has taken the time away already
		Integer away = AGTimeService.getInstance().stop();
		// Seconds become nanoseconds for the engine; the long literal keeps the product out of int
		// range, since 3 s already gives 3,000,000,000, which is more than Integer.MAX_VALUE.
		if (away != null && away > 0) mEngine.onUpdate(away * 1000000000L);
	}

	@Override
	protected void onPause() {
		// What the player has and each building's timers, for the next start
		if (GameUIPreloader.getInstance().getState() == GameUIPreloader.LOADED) {
			GamePlayer.getInstance().getParameters().Save();
			GameObjectManager.getInstance().saveAllConstructions();
		}
		// Starts counting time away; the count is read back by stop() in onResume, or in
		// onCreateResources on the next launch.
		AGTimeService.getInstance().start();
		super.onPause();
	}

	@Override
	protected void onStop() {
		mBilling.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Teardown order: the clock thread, then the database writer, then the billing binding,
		// all before the superclass destroys the activity.
		mTimer.interrupt();
		DatabaseWriter.stopWriter();
		mBilling.unBind();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
		if (pKeyCode == KeyEvent.KEYCODE_BACK) {
			// Back is always consumed: it closes the topmost game window and never leaves the
			// activity by itself.
			GameWindowStack.getInstance().closeLast();
			return true;
		}
		return super.onKeyDown(pKeyCode, pEvent);
	}

	public AGTimer getTimer() {
		return mTimer;
	}

	public GameBilling getBilling() {
		return mBilling;
	}

	public ScreenCapture getScreenCapture() {
		return mScreenCapture;
	}

	public boolean isOnline() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	public void ExitGame() {
		finish();
	}
}
