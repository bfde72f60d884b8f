/*
 * Static helpers that start the game under Robolectric and act on it through the activity held in
 * controller. Robolectric's main looper runs only when asked, so the engine and posted UI work
 * advance through idle. Background work such as database writes needs real time, which is why
 * settle and waitFor mix Thread.sleep with idle calls. Calls need an order: loadStorage before
 * start, start before any click or query, and stop before saveStorage, so the copied files hold
 * every write.
 */
package ru.lorvitor.fairytale;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.andengine.engine.camera.ZoomCamera;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.lorvitor.fairytale.gameinterface.GameUIMainAPI;
import ru.lorvitor.fairytale.gameinterface.GameUIPreloader;
import ru.lorvitor.fairytale.gameinterface.GameUIShopAPI;
import ru.lorvitor.fairytale.gameobjects.GameObject;
import ru.lorvitor.fairytale.gameobjects.GameObjectConstruction;
import ru.lorvitor.fairytale.gameobjects.GameObjectDrop;
import ru.lorvitor.fairytale.gameobjects.GameObjectManager;
import ru.lorvitor.fairytale.terrain.Terrain;
import ru.lorvitor.tools.DatabaseWriter;
import ru.lorvitor.tools.receivers.AGAlarmBroadcastReciever;

/**
 * Starts the game under Robolectric and plays it as a person would: waits, taps the map and the
 * windows. Each test runs in a process of its own (GameTestRunner).
 */
public final class Game {

	/**
	 * Set again by each start and left in place by stop, so activity() after stop returns the
	 * destroyed activity.
	 */
	public static ActivityController<GameActivity> controller;

	private Game() {
	}

	/** Starts the game through its lifecycle and waits until it has loaded and the preloader has faded. */
	public static GameActivity start() {
		// setup runs the activity through create, start and resume and makes it visible.
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		waitFor("the game to load", new Callable<Boolean>() {
			public Boolean call() {
				return GameUIPreloader.getInstance().getState() == GameUIPreloader.LOADED;
			}
		});
		// LOADED is reached before the fade ends; three more seconds of looper time let it finish,
		// so taps reach the game and not the preloader.
		idle(3000);
		return controller.get();
	}

	public static GameActivity activity() {
		return controller.get();
	}

	/** Lets the given milliseconds of game time pass on the main looper (the engine ticks in it). */
	public static void idle(long pMillis) {
		// idleFor moves the looper's clock forward and runs every task due within that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pMillis));
	}

	/** Lets the given seconds pass a second at a time, and the background threads keep up. */
	public static void pass(int pSeconds) {
		// One-second steps run, during the next second, whatever the previous step posted;
		// pass(12) makes twelve calls, then settles.
		for (int i = 0; i < pSeconds; i++) {
			idle(1000);
		}
		settle();
	}

	/** Waits in real time for what background threads do (database writes, loading), running the looper meanwhile. */
	public static void waitFor(String pWhat, Callable<Boolean> pCondition) {
		// The deadline is 120 s of wall time. Each round sleeps 20 ms and advances the looper by
		// 50 ms, so game time runs ahead of wall time while waiting. The timeout's own
		// AssertionError is an Error and passes the catch unwrapped, while exceptions from the
		// condition are wrapped.
		long end = System.currentTimeMillis() + 120000;
		try {
			while (!pCondition.call()) {
				assertTrue("timed out waiting for " + pWhat, System.currentTimeMillis() < end);
				Thread.sleep(20);
				idle(50);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Lets the database writer and the posted UI work finish. */
	public static void settle() {
		// Five rounds of 60 ms sleep and 50 ms of looper time, about 300 ms real and 250 ms game
		// time.
		for (int i = 0; i < 5; i++) {
			try {
				Thread.sleep(60);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle(50);
		}
	}

	/** Taps a point of the scene (the map), through the render surface and the camera. */
	public static void tapScene(float pX, float pY) {
		touch(MotionEvent.ACTION_DOWN, pX, pY);
		touch(MotionEvent.ACTION_UP, pX, pY);
		settle();
	}

	/** Taps the middle of a map tile. */
	public static void tapTile(int pX, int pY) {
		Point p = Terrain.getInstance().getCoordinateInPixels(pX, pY);
		tapScene(p.x, p.y);
	}

	/** The middle of a map tile in the scene (the terrain gives its top corner). */
	public static Point tileMiddle(int pX, int pY) {
		Point p = Terrain.getInstance().getCoordinateInPixels(pX, pY);
		return new Point(p.x, p.y + 19);
	}

	/** Sends one touch of the surface at a point of the scene. */
	public static void touch(int pAction, float pSceneX, float pSceneY) {
		// Scene coordinates are turned into surface pixels, so the touch goes through the engine's
		// own input path.
		float[] s = toSurface(pSceneX, pSceneY);
		touchSurface(pAction, s[0], s[1]);
	}

	public static void touchSurface(int pAction, float pX, float pY) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now and metaState is 0; recycle returns the event to
		// the pool once dispatched.
		MotionEvent event = MotionEvent.obtain(now, now, pAction, pX, pY, 0);
		surface().dispatchTouchEvent(event);
		event.recycle();
	}

	/** Where a point of the scene is on the surface, through the camera. */
	public static float[] toSurface(float pSceneX, float pSceneY) {
		ZoomCamera camera = GameActivity.getCamera();
		View surface = surface();
		// A linear map from the camera's visible bounds: with x from 0 to 800 shown on a surface
		// 400 wide, scene x 200 lands at 100 px. Zoom is covered because the bounds are the zoomed
		// ones.
		return new float[] {
				(pSceneX - camera.getXMin()) / (camera.getXMax() - camera.getXMin()) * surface.getWidth(),
				(pSceneY - camera.getYMin()) / (camera.getYMax() - camera.getYMin()) * surface.getHeight() };
	}

	public static View surface() {
		// The engine's render view is the first child of the content view.
		return ((ViewGroup) activity().findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The shown view with this id, in whichever window shows it. */
	public static View shown(int pId) {
		View view = find(activity().getWindow().getDecorView(), pId);
		// The failure names the missing view by its resource entry name.
		assertTrue("no shown view " + activity().getResources().getResourceEntryName(pId), view != null);
		return view;
	}

	public static boolean isShown(int pId) {
		return find(activity().getWindow().getDecorView(), pId) != null;
	}

	private static View find(View pView, int pId) {
		// A hidden view hides its whole subtree, so a view under a hidden parent never matches.
		if (!pView.isShown()) return null;
		if (pView.getId() == pId) return pView;
		if (pView instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) pView;
			// Topmost first
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View found = find(group.getChildAt(i), pId);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Touches the screen in the middle of a view: the touch goes to whatever lies on top there. */
	public static void tapOn(View pView) {
		int[] at = new int[2];
		// The point is taken in window coordinates and sent to the decor view, so its hit testing
		// picks whichever view lies on top.
		pView.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + pView.getWidth() / 2f, at[1] + pView.getHeight() / 2f, 0);
			activity().getWindow().getDecorView().dispatchTouchEvent(event);
			event.recycle();
		}
		settle();
	}

	/** Closes the windows that open by themselves over the map (quests, a new level), as a player would. */
	public static void closePopups() {
		// Each popup is clicked while it shows, since another of the same kind can open after the
		// first closes.
		for (int popup : new int[] { R.id.story_info_quest_ok_btn, R.id.levelup_thanks_btn }) {
			while (isShown(popup)) click(popup);
		}
	}

	/** Clicks the shown view with this id and lets what it posts run. */
	public static void click(int pId) {
		View view = shown(pId);
		// performClick returns false when the view has no click listener, and that fails the
		// assertion.
		assertTrue(activity().getResources().getResourceEntryName(pId) + " does nothing", view.performClick());
		settle();
	}

	public static String text(View pView) {
		return ((TextView) pView).getText().toString();
	}

	public static GameUIMainAPI main() {
		return GameUIMainAPI.getInstance();
	}

	/** The construction standing on a tile, or null. */
	public static GameObjectConstruction constructionAt(int pX, int pY) {
		// A linear scan of the object list that returns the first construction whose tile matches.
		for (GameObject object : GameObjectManager.getInstance().getObjectList()) {
			if (object instanceof GameObjectConstruction && ((GameObjectConstruction) object).getTileX() == pX && ((GameObjectConstruction) object).getTileY() == pY) {
				return (GameObjectConstruction) object;
			}
		}
		return null;
	}

	/** Clicks a construction's tile in a tab of the shop (R.id.shop_farmbutton...), opening the shop first if needed: its info window opens. */
	public static void shopTile(int pTab, final int pBuildingId) {
		// A shop already open is used as it is rather than clicked again.
		if (!GameUIShopAPI.getInstance().ismOpened()) click(R.id.shopbutton);
		click(pTab);
		// The one-element array carries the found tile out of the anonymous Callable, which can
		// only capture final locals.
		final View[] tile = new View[1];
		waitFor("the shop's tile of " + pBuildingId, new Callable<Boolean>() {
			public Boolean call() {
				// Tiles are found by the text of their id label, compared with the building id
				// written as a string.
				return (tile[0] = shopTile(activity().getWindow().getDecorView(), Integer.toString(pBuildingId))) != null;
			}
		});
		settle();
		assertTrue(tile[0].performClick());
		settle();
	}

	private static View shopTile(View pView, String pId) {
		// The tile's id label is hidden: its parent must be shown
		if (pView.getId() == R.id.shop_idbuild_text && text(pView).equals(pId)) {
			while (!pView.hasOnClickListeners()) pView = (View) pView.getParent();
			return pView;
		}
		if (!pView.isShown()) return null;
		if (pView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
				View found = shopTile(((ViewGroup) pView).getChildAt(i), pId);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Buys a construction through the shop (its tile, then Buy); returns the building then waiting to be placed, or null. */
	public static GameObjectConstruction buy(int pTab, int pBuildingId) {
		shopTile(pTab, pBuildingId);
		click(R.id.shop_info_buy_button);
		// After Buy, the manager's selected build is the new building waiting to be placed.
		return GameObjectManager.getInstance().getSelectedBuild();
	}

	/** Drags a building being placed onto a tile: a finger down on it, moved there in steps, lifted. */
	public static void drag(GameObject pObject, int pTileX, int pTileY) {
		float[] p = middle(pObject);
		float x = p[0], y = p[1];
		Point to = tileMiddle(pTileX, pTileY);
		touch(MotionEvent.ACTION_DOWN, x, y);
		// Four moves of a quarter each: from x 100 to 200 they go through 125, 150, 175 and 200
		// before the finger lifts.
		for (int i = 1; i <= 4; i++) {
			touch(MotionEvent.ACTION_MOVE, x + (to.x - x) * i / 4, y + (to.y - y) * i / 4);
		}
		touch(MotionEvent.ACTION_UP, to.x, to.y);
		settle();
	}

	/** Taps a map object (a building, a drop) in the middle of its picture. */
	public static void tapObject(GameObject pObject) {
		float[] p = middle(pObject);
		tapScene(p[0], p[1]);
	}

	/** The middle of an object's picture in the scene. */
	private static float[] middle(GameObject pObject) {
		// Starting from half the sprite's size, each ancestor's scale and position are applied up
		// to the root; a 40 by 60 sprite at (10, 20) in a parent at (100, 0), all at scale 1,
		// gives (130, 50). Every ancestor is cast to Entity, and rotation is not applied.
		float[] p = { pObject.getSprite().getWidth() / 2, pObject.getSprite().getHeight() / 2 };
		for (IEntity e = pObject.getSprite(); e != null; e = e.getParent()) {
			p[0] = e.getX() + p[0] * ((Entity) e).getScaleX();
			p[1] = e.getY() + p[1] * ((Entity) e).getScaleY();
		}
		return p;
	}

	/** Taps every drop lying on the map and lets them fly to their bars. */
	public static void collectDrops() {
		IEntity layer = GameScene.getInstance().getChild(GameScene.SceneLayers.COUNT.ordinal());
		// A tap takes the topmost drop there, which leaves the map as it flies
		for (int tries = 0; tries < 30; tries++) {
			GameObject drop = null;
			// The last drop in child order, the topmost, is taken each round; the loop ends when
			// none are left, or after 30 taps.
			for (int i = 0; i < layer.getChildCount(); i++) {
				if (layer.getChild(i) instanceof GameObjectDrop) drop = (GameObject) layer.getChild(i);
			}
			if (drop == null) break;
			tapObject(drop);
		}
		// One more second lets the last tapped drop finish its flight.
		idle(1000);
		settle();
	}

	/** Presses Yes or No of the approve buttons (placing a building or a road, removing one). */
	public static void approve(boolean pYes) {
		click(pYes ? R.id.approvebuild_button : R.id.nobuild_button);
	}

	/** The time away from the game as the phone's alarm counts it (10 s a tick), for the next start. */
	public static void away(int pSeconds) {
		// Integer division drops the remainder: away(25) runs two ticks, 20 s. onReceive is called
		// directly with a null intent.
		for (int i = 0; i < pSeconds / 10; i++) {
			new AGAlarmBroadcastReciever().onReceive(RuntimeEnvironment.getApplication(), null);
		}
	}

	/** Ends the game as a person leaving it, with everything written. */
	public static void stop() {
		// Nothing happens when the game never started or is already destroyed, so stop can be
		// called twice.
		if (controller == null || controller.get().isDestroyed()) return;
		// The pause comes first so the writes made on pausing are queued; written then drains them
		// before the activity stops and is destroyed.
		controller.pause();
		written();
		controller.stop().destroy();
	}

	/** Waits until the database writer has taken every queued write, and lets the last one finish. */
	public static void written() {
		waitFor("the database writes", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The writer's private mSQLList queue is read by reflection; an empty list means
				// every queued write has been taken.
				java.lang.reflect.Field queue = DatabaseWriter.class.getDeclaredField("mSQLList");
				queue.setAccessible(true);
				return ((java.util.List<?>) queue.get(DatabaseWriter.getInstance())).isEmpty();
			}
		});
		settle();
	}

	/** Keeps the game's storage for a later test, which starts on it as on the same phone. */
	public static void saveStorage(String pName) throws IOException {
		// target/storage is resolved against the working directory.
		copy(dataDir(), new File("target/storage", pName));
	}

	/** Puts a storage kept by saveStorage back before the game starts. */
	public static void loadStorage(String pName) throws IOException {
		copy(new File("target/storage", pName), dataDir());
	}

	private static File dataDir() {
		// The database file's parent is the databases directory, and its parent the app's data
		// directory holding databases and files.
		return RuntimeEnvironment.getApplication().getDatabasePath("fairytale").getParentFile().getParentFile();
	}

	private static void copy(File pFrom, File pTo) throws IOException {
		// Only entries directly inside databases and files are copied. REPLACE_EXISTING overwrites
		// files of the same name, but files at the target that the source lacks are kept.
		for (String dir : new String[] { "databases", "files" }) {
			File from = new File(pFrom, dir);
			File to = new File(pTo, dir);
			to.mkdirs();
			File[] files = from.listFiles();
			// A missing source directory is skipped, though the target directory has already been
			// made.
			if (files == null) continue;
			for (File file : files) {
				Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
