// Stand-in for AndEngine's Engine (no GL, no own thread): the update loop runs on the main looper every 1/30 s
// while started; each tick runs the queued update-thread runnables, uploads queued textures, calls the update
// handlers, then updates the scene and the camera's HUD. Surface touches are turned into scene touches.
package org.andengine.engine;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.andengine.audio.music.MusicManager;
import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Engine {
	/**
	 * 1000 / 30 is integer division, so the loop waits 33 ms between ticks; AndEngine's base
	 * Engine instead runs its own update thread with no fixed rate.
	 */
	private static final long TICK_MILLISECONDS = 1000 / 30;

	private final EngineOptions mEngineOptions;
	private final Camera mCamera;
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
	private final SoundManager mSoundManager;
	private final MusicManager mMusicManager;
	private final List<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private final List<Runnable> mUpdateThreadRunnables = new ArrayList<Runnable>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mTick = new Runnable() {
		public void run() {
			final long now = SystemClock.uptimeMillis();
			// Elapsed time comes from the millisecond uptime clock, so a 34 ms gap is passed as
			// 34,000,000 ns, always a whole number of milliseconds, whereas AndEngine measures
			// ticks with System.nanoTime.
			onUpdate((now - mLastTickMilliseconds) * 1000000L);
			mLastTickMilliseconds = now;
			if (mRunning) mHandler.postDelayed(this, TICK_MILLISECONDS);
		}
	};
	private Scene mScene;
	private boolean mRunning;
	private long mLastTickMilliseconds;

	public Engine(final EngineOptions pEngineOptions) {
		mEngineOptions = pEngineOptions;
		mCamera = pEngineOptions.getCamera();
		mSoundManager = pEngineOptions.getAudioOptions().needsSound() ? new SoundManager() : null;
		mMusicManager = pEngineOptions.getAudioOptions().needsMusic() ? new MusicManager() : null;
	}

	public void start() {
		if (mRunning) return;
		mRunning = true;
		mLastTickMilliseconds = SystemClock.uptimeMillis();
		mHandler.postDelayed(mTick, TICK_MILLISECONDS);
	}

	public void stop() {
		mRunning = false;
		mHandler.removeCallbacks(mTick);
	}

	/** Stops the loop and releases every sound and music made through the engine. */
	public void onDestroy() {
		stop();
		if (mSoundManager != null) mSoundManager.releaseAll();
		if (mMusicManager != null) mMusicManager.releaseAll();
	}

	/** One tick with the given time elapsed. */
	public void onUpdate(final long pNanosecondsElapsed) {
		final float secondsElapsed = pNanosecondsElapsed / 1000000000f;
		final Runnable[] runnables;
		synchronized (mUpdateThreadRunnables) {
			runnables = mUpdateThreadRunnables.toArray(new Runnable[0]);
			mUpdateThreadRunnables.clear();
		}
		for (Runnable runnable : runnables) runnable.run();
		mTextureManager.updateTextures();
		for (IUpdateHandler updateHandler : mUpdateHandlers.toArray(new IUpdateHandler[0])) updateHandler.onUpdate(secondsElapsed);
		if (mScene != null) mScene.onUpdate(secondsElapsed);
		if (mCamera.hasHUD()) mCamera.getHUD().onUpdate(secondsElapsed);
	}

	/** Queues a runnable, from any thread, for the start of the next tick. */
	public void runOnUpdateThread(final Runnable pRunnable) {
		synchronized (mUpdateThreadRunnables) {
			mUpdateThreadRunnables.add(pRunnable);
		}
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.add(pUpdateHandler);
	}

	/**
	 * A touch on the render surface, while running: with multi-touch, pointer downs/ups become downs/ups of that
	 * pointer and a move gives one event per pointer; each goes through the camera to the scene.
	 */
	public boolean onTouch(final View pSurfaceView, final MotionEvent pEvent) {
		if (!mRunning) return false;
		final int action = pEvent.getActionMasked();
		if (!mEngineOptions.getTouchOptions().needsMultiTouch()) {
			onTouchScene(pSurfaceView, new TouchEvent(pEvent.getX(), pEvent.getY(), pEvent.getAction(), 0, pEvent));
		} else if (action == MotionEvent.ACTION_MOVE) {
			for (int i = 0; i < pEvent.getPointerCount(); i++) {
				onTouchScene(pSurfaceView, new TouchEvent(pEvent.getX(i), pEvent.getY(i), action, pEvent.getPointerId(i), pEvent));
			}
		} else {
			final int i = pEvent.getActionIndex();
			final int touchAction = action == MotionEvent.ACTION_POINTER_DOWN ? MotionEvent.ACTION_DOWN
					: action == MotionEvent.ACTION_POINTER_UP ? MotionEvent.ACTION_UP : action;
			onTouchScene(pSurfaceView, new TouchEvent(pEvent.getX(i), pEvent.getY(i), touchAction, pEvent.getPointerId(i), pEvent));
		}
		return true;
	}

	private void onTouchScene(final View pSurfaceView, final TouchEvent pTouchEvent) {
		if (mScene == null) return;
		mCamera.convertSurfaceToSceneTouchEvent(pTouchEvent, pSurfaceView.getWidth(), pSurfaceView.getHeight());
		mScene.onSceneTouchEvent(pTouchEvent);
	}

	public Scene getScene() {
		return mScene;
	}

	public void setScene(final Scene pScene) {
		mScene = pScene;
	}

	public Camera getCamera() {
		return mCamera;
	}

	public TextureManager getTextureManager() {
		return mTextureManager;
	}

	public FontManager getFontManager() {
		return mFontManager;
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return mVertexBufferObjectManager;
	}

	public SoundManager getSoundManager() {
		if (mSoundManager == null) throw new IllegalStateException("To enable the SoundManager, check the EngineOptions!");
		return mSoundManager;
	}

	public MusicManager getMusicManager() {
		if (mMusicManager == null) throw new IllegalStateException("To enable the MusicManager, check the EngineOptions!");
		return mMusicManager;
	}
}
