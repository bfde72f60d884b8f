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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.lorvitor.fairytale.gameinterface.GameUIMainAPI;
import ru.lorvitor.fairytale.gameinterface.GameUIPreloader;
import ru.lorvitor.fairytale.gameobjects.GameObject;
import ru.lorvitor.fairytale.gameobjects.GameObjectConstruction;
import ru.lorvitor.fairytale.gameobjects.GameObjectManager;
import ru.lorvitor.fairytale.terrain.Terrain;
import ru.lorvitor.tools.DatabaseWriter;

/**
 * Starts the game under Robolectric and plays it as a person would: waits, taps the map and the
 * windows. Each test runs in a process of its own (GameTestRunner).
 */
public final class Game {

	public static ActivityController<GameActivity> controller;

	private Game() {
	}

	/** Starts the game through its lifecycle and waits until it has loaded and the preloader has faded. */
	public static GameActivity start() {
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		waitFor("the game to load", new Callable<Boolean>() {
			public Boolean call() {
				return GameUIPreloader.getInstance().getState() == GameUIPreloader.LOADED;
			}
		});
		idle(3000);
		return controller.get();
	}

	public static GameActivity activity() {
		return controller.get();
	}

	/** Lets the given milliseconds of game time pass on the main looper (the engine ticks in it). */
	public static void idle(long pMillis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pMillis));
	}

	/** Lets the given seconds pass a second at a time, and the background threads keep up. */
	public static void pass(int pSeconds) {
		for (int i = 0; i < pSeconds; i++) {
			idle(1000);
		}
		settle();
	}

	/** Waits in real time for what background threads do (database writes, loading), running the looper meanwhile. */
	public static void waitFor(String pWhat, Callable<Boolean> pCondition) {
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

	/** Sends one touch of the surface at a point of the scene. */
	public static void touch(int pAction, float pSceneX, float pSceneY) {
		float[] s = toSurface(pSceneX, pSceneY);
		touchSurface(pAction, s[0], s[1]);
	}

	public static void touchSurface(int pAction, float pX, float pY) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, pAction, pX, pY, 0);
		surface().dispatchTouchEvent(event);
		event.recycle();
	}

	/** Where a point of the scene is on the surface, through the camera. */
	public static float[] toSurface(float pSceneX, float pSceneY) {
		ZoomCamera camera = GameActivity.getCamera();
		View surface = surface();
		return new float[] {
				(pSceneX - camera.getXMin()) / (camera.getXMax() - camera.getXMin()) * surface.getWidth(),
				(pSceneY - camera.getYMin()) / (camera.getYMax() - camera.getYMin()) * surface.getHeight() };
	}

	public static View surface() {
		return ((ViewGroup) activity().findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The shown view with this id, in whichever window shows it. */
	public static View shown(int pId) {
		View view = find(activity().getWindow().getDecorView(), pId);
		assertTrue("no shown view " + activity().getResources().getResourceEntryName(pId), view != null);
		return view;
	}

	public static boolean isShown(int pId) {
		return find(activity().getWindow().getDecorView(), pId) != null;
	}

	private static View find(View pView, int pId) {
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

	/** Clicks the shown view with this id and lets what it posts run. */
	public static void click(int pId) {
		View view = shown(pId);
		assertTrue(activity().getResources().getResourceEntryName(pId) + " does nothing", view.performClick());
		settle();
	}

	public static String text(View pView) {
		return ((TextView) pView).getText().toString();
	}

	public static String hud(View pBar) {
		return text(pBar);
	}

	public static GameUIMainAPI main() {
		return GameUIMainAPI.getInstance();
	}

	/** The construction standing on a tile, or null. */
	public static GameObjectConstruction constructionAt(int pX, int pY) {
		for (GameObject object : GameObjectManager.getInstance().getObjectList()) {
			if (object instanceof GameObjectConstruction && ((GameObjectConstruction) object).getTileX() == pX && ((GameObjectConstruction) object).getTileY() == pY) {
				return (GameObjectConstruction) object;
			}
		}
		return null;
	}

	/** Ends the game as a person leaving it, with everything written. */
	public static void stop() {
		if (controller == null || controller.get().isDestroyed()) return;
		waitFor("the database writes", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				java.lang.reflect.Field queue = DatabaseWriter.class.getDeclaredField("mSQLList");
				queue.setAccessible(true);
				return ((java.util.List<?>) queue.get(DatabaseWriter.getInstance())).isEmpty();
			}
		});
		controller.pause().stop().destroy();
	}

	/** Keeps the game's storage for a later test, which starts on it as on the same phone. */
	public static void saveStorage(String pName) throws IOException {
		copy(dataDir(), new File("target/storage", pName));
	}

	/** Puts a storage kept by saveStorage back before the game starts. */
	public static void loadStorage(String pName) throws IOException {
		copy(new File("target/storage", pName), dataDir());
	}

	private static File dataDir() {
		return RuntimeEnvironment.getApplication().getDatabasePath("fairytale").getParentFile().getParentFile();
	}

	private static void copy(File pFrom, File pTo) throws IOException {
		for (String dir : new String[] { "databases", "files" }) {
			File from = new File(pFrom, dir);
			File to = new File(pTo, dir);
			to.mkdirs();
			File[] files = from.listFiles();
			if (files == null) continue;
			for (File file : files) {
				Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
