/*
 * Abstract base for objects placed on the tile map. Each one holds a model sprite and an optional
 * notifier sprite, and each sprite is wrapped in an invisible pad sized by getClickCoefSize. The
 * pad routes touches through onObjectTouch or onCheckNotiferTouch to the overridable onTap and
 * onNotiferTap. setSelfPosition puts the entity on its tile with the notifier stacked above the
 * model. The listeners are static, so one set serves every object. dispose clears any selection at
 * once and defers touch-area removal, the onDispose hook and removal from GameObjectManager to the
 * update thread.
 */
package ru.lorvitor.fairytale.gameobjects;

import android.graphics.Point;
import android.opengl.GLES20;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.util.GLState;

import ru.lorvitor.contentmanaget.ContentManager;
import ru.lorvitor.contentobject.GameSprite;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.GameG;
import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.GameScene;
import ru.lorvitor.fairytale.gameinterface.GameInputController;
import ru.lorvitor.fairytale.listeners.GameObjectListeners;
import ru.lorvitor.fairytale.terrain.Terrain;
import ru.lorvitor.tools.CodeExecuteCalculator;

public abstract class GameObject extends Entity {

	/**
	 * Static listener slots shared by all game objects. A later setter call replaces the earlier
	 * listener.
	 */
	private static GameObjectListeners.GameObjectBuildListener mOnBuildListener;
	private static GameObjectListeners.GameObjectCollectListener mOnCollectListener;
	private static GameObjectListeners.GameObjectRegenerationListener mOnRegeneration;
	private static GameObjectListeners.GameObjectTapListener mOnTap;

    protected boolean mFlipped;
    protected int mTileX = 0;
    protected int mTileY = 0;
    protected String mModelName;
    protected Sprite mModel = null;
    protected Sprite mNotifer = null;

	public boolean getFlipped() {
		return mFlipped;
	}

	public static void setOnBuildListener(GameObjectListeners.GameObjectBuildListener pOnBuildListener) {
		GameObject.mOnBuildListener = pOnBuildListener;
	}

	public static void setOnCollectListener(GameObjectListeners.GameObjectCollectListener pOnCollectListener) {
		GameObject.mOnCollectListener = pOnCollectListener;
	}

	public static void setOnRegeneration(GameObjectListeners.GameObjectRegenerationListener pOnRegeneration) {
		GameObject.mOnRegeneration = pOnRegeneration;
	}

	public static void setOnTap(GameObjectListeners.GameObjectTapListener pOnTap) {
		GameObject.mOnTap = pOnTap;
	}

	public static GameObjectListeners.GameObjectBuildListener getOnBuildListener() {
		return mOnBuildListener;
	}

	public static GameObjectListeners.GameObjectCollectListener getOnCollectListener() {
		return mOnCollectListener;
	}

	public static GameObjectListeners.GameObjectRegenerationListener getOnRegeneration() {
		return mOnRegeneration;
	}

	public static GameObjectListeners.GameObjectTapListener getOnTap() {
		return mOnTap;
	}

	public int getTileX() {
        return mTileX;
    }
    public void setTileX(int pX) {
        mTileX = pX;
    }
    public int getTileY() {
        return mTileY;
    }
    public void setTileY(int pY) { mTileY = pY; }
    public String getModelName() {
        return mModelName;
    }

    /**
     * Tile coordinates are set before changeModel because setSelfPosition reads them. If the model
     * fails to load, the object is disposed but onCreate still runs.
     */
    public GameObject(String pPath, String pModelName, int pX, int pY, int indx) {
        mModelName = pModelName;
        mTileX = pX;
        mTileY = pY;

        try {
            changeModel(pPath+pModelName, indx);
        } catch (Exception e) {
            GameLogger.e("", e);
            this.dispose();
        }
        onCreate(pModelName);
    }

    protected abstract float getClickCoefSize();

    @Override
    public void dispose() {
        // mDisposed is set straight away, so a second call returns before any work is queued
        // again.
        if (isDisposed()) return;
        mDisposed = true;
        if (GameObjectManager.getInstance().getSelectedBuild() == this){
            GameObjectManager.getInstance().setSelectedBuild(null);
        }
        final GameObject object = this;
        GameActivity.getInstance().runOnUpdateThread(new Runnable() {
            public void run() {
                if (mModel != null) {
                    GameScene.getInstance().unregisterTouchArea(mModel);
                    object.detachChild(mModel);
                }
                onDispose();
                GameObjectManager.getInstance().removeGameObject(object);
            }
        });
    }

    private boolean onObjectTouch(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY )
    {
        // Multi-touch events are left unhandled (false) so gestures such as pinch reach other
        // handlers.
        if (pSceneTouchEvent.getMotionEvent().getPointerCount() != 1) return false;

        if (pSceneTouchEvent.isActionDown()) {
			// A press marks this object as dragged only when it is the selected build or nothing
			// is selected.
			if (GameObjectManager.getInstance().getSelectedBuild() == this || GameObjectManager.getInstance().getSelectedBuild() == null) {
				GameInputController.setDragedObject(this);
			}
		} else if (pSceneTouchEvent.isActionUp()) {
            if (!GameInputController.getInstance().isMoved()) {
				// A release without movement counts as a tap for the dragged object, for any
				// object while nothing is selected, and always for drops.
				if (GameInputController.getDragedObject() == this || GameObjectManager.getInstance().getSelectedBuild() == null || this instanceof GameObjectDrop) {
					return onTap((int) pSceneTouchEvent.getX(), (int) pSceneTouchEvent.getY());
				}
            }
        }
        return false;
    }

    protected boolean onCheckNotiferTouch(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        if (pSceneTouchEvent.getMotionEvent().getPointerCount() == 1) {
            if (pSceneTouchEvent.isActionUp() && !GameInputController.getInstance().isMoved()) {
                return onNotiferTap((int) pSceneTouchEvent.getX(), (int) pSceneTouchEvent.getY());
            }
        }
        return false;
    }

    protected boolean doCheckTouch(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        return true;
    }

    protected Sprite getSprite(final String pModelName, final boolean isNotifer, boolean pWithError, int indx)
    {
        GameSprite gs = null;
        StringBuilder fileName;
        // Names that already carry an extension are used as given. Notifiers get .png. Models try
        // .jpg through the quiet lookup and fall back to .png.
        if (pModelName.endsWith(".jpg") || pModelName.endsWith(".png")) {
            fileName = new StringBuilder(pModelName);
        } else
            if (isNotifer) {
                fileName =  new StringBuilder(pModelName).append(".png");
            } else {
                fileName =  new StringBuilder(pModelName).append(".jpg");
                if( ContentManager.getAnimSprite(fileName.toString(), 1f) == null) {
                    fileName =  new StringBuilder(pModelName).append(".png");
                }
            }

        // pWithError selects the error-reporting lookup. indx is passed on as the size key, and
        // notifiers pass -1.
        if(pWithError) {
            gs = ContentManager.getAnimSpriteOrError(fileName.toString(), GameG.GHardCodeIndices.isSizeCoef(indx));
        } else {
            gs = ContentManager.getAnimSprite(fileName.toString(), GameG.GHardCodeIndices.isSizeCoef(indx));
        }
        if (gs == null) return null;

        TextureRegion tr = ContentManager.getTextureRegion("gfx/empty.png");

        // создаем "плашку" под текстуру,чтобы можно было обрабатывать ОnTouch даже в незакрашеной области
        Sprite s = new Sprite(0,0, tr, GameActivity.getInstance().getVertexBufferObjectManager()) {
            public boolean onAreaTouched( final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY ) {
                super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                if (isNotifer) {
                    return GameObject.this.onCheckNotiferTouch(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                }
                return GameObject.this.onObjectTouch(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }
        };

        // The pad is the texture size times getClickCoefSize, with the texture centred inside it:
        // a 100×80 texture with coefficient 1.2 gives a 120×96 pad and the texture at (10, 8).
        s.setWidth(gs.getWidth() * getClickCoefSize());
        s.setHeight(gs.getHeight() * getClickCoefSize());

        gs.setPosition(s.getWidth() / 2f - gs.getWidth() / 2f, s.getHeight() / 2f - gs.getHeight() / 2f);
        s.attachChild(gs);
        return s;
    }

    /**
     * The first load uses the error-reporting lookup and throws if that still yields null. Later
     * changes keep the old sprite when the new one fails. A replaced sprite is swapped, touch area
     * included, on the update thread.
     */
    protected void changeModel(String pNewModel, int indx) throws Exception {
        final Sprite oldSprite = mModel;

        // Only the first load (no old sprite) goes through the error-reporting lookup.
        mModel = getSprite(pNewModel, false, oldSprite == null, indx);
        if (mModel == null) {
            if (oldSprite == null) {
                throw new Exception("Ошибка загрузки модели " + pNewModel);
            }
            mModel = oldSprite;
            return;
        }

        final Sprite newSprite = mModel;

        ((GameSprite) mModel.getChild(0)).setFlipHorizontal(mFlipped);

        if (oldSprite != null) {
            final Entity object = GameObject.this;
            GameActivity.getInstance().runOnUpdateThread(new Runnable() {
                public void run() {
                    CodeExecuteCalculator.StartMark("ru.lorvitor.fairytale.gameobjects.GameObject.changeModel(String, int)");
                    GameScene.getInstance().unregisterTouchArea(oldSprite);
                    GameObject.this.detachChild(oldSprite);
                    if(!oldSprite.isDisposed()){
                        oldSprite.dispose();
                    }
                    newSprite.setBlendingEnabled(true);
                    newSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                    // mModel already refers to the new sprite here, so the position is computed
                    // from its size.
                    setSelfPosition();
                    GameObject.this.attachChild(newSprite);
                    // Drops sit 3000 z levels above their entity so they draw over neighbouring
                    // objects.
                    newSprite.setZIndex(GameObject.this.getZIndex() + ((object instanceof GameObjectDrop) ? 3000 : 0) );
                    GameScene.getInstance().registerTouchArea(newSprite);

                    CodeExecuteCalculator.sendToLocalServer("ru.lorvitor.fairytale.gameobjects.GameObject.changeModel(String, int)");
                }
            });
        } else {
            newSprite.setBlendingEnabled(true);
            newSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            setSelfPosition();
            this.attachChild(newSprite);
            newSprite.setZIndex(this.getZIndex() + ((this instanceof GameObjectDrop) ? 3000 : 0 ));
            GameScene.getInstance().registerTouchArea(newSprite);
        }
    }

    /**
     * Example: model 100 wide and 80 high with a notifier 140 wide and 30 high gives halfWidth 70,
     * model at (20, 0), notifier at (0, -30), and the entity at (p.x - 70, p.y - 80 + 19), so the
     * model's bottom centre lands 19 px below the tile point.
     */
    private void setSelfPosition() {
        Point p = Terrain.getInstance().getCoordinateInPixels(mTileX, mTileY);

        float notiferWidth = 0;
        float modelHeight = 0;
        float width = 0;

        if (mNotifer != null && !mNotifer.isDisposed()) {
            notiferWidth = mNotifer.getWidth();
        }

        if (mModel != null){
			modelHeight = mModel.getHeight();
		}

		if (mModel != null){
			width = mModel.getWidth();
		}

        float halfWidth = (Math.max(notiferWidth, width)) / 2;

        if (mModel != null){
			mModel.setPosition(halfWidth - width / 2, 0);

		}
        if (mNotifer != null && !mNotifer.isDisposed()) {
            mNotifer.setPosition(halfWidth - notiferWidth / 2, -mNotifer.getHeight());
        }

        float fix = 19;
        setPosition(p.x - (halfWidth), p.y - modelHeight + fix);
    }

    protected void setNotiferModel(String pNotiferModel, String pNotifyIcon)
    {
        final Sprite oldSprite = mNotifer;

        mNotifer = getSprite(pNotiferModel, true, oldSprite == null, -1);
        // Like changeModel, a notifier that cannot be loaded keeps the old one.
        if (mNotifer == null) {
            mNotifer = oldSprite;
            return;
        }

        // Unlike changeModel, the old notifier is replaced at once on the calling thread, not on
        // the update thread.
        if (oldSprite != null && !oldSprite.isDisposed()) {
            GameScene.getInstance().unregisterTouchArea(oldSprite);
            this.detachChild(oldSprite);
            oldSprite.dispose();
        }

        // An icon that cannot be found is skipped and the notifier is shown without it.
        Sprite s = ContentManager.getSprite("gfx/"+pNotifyIcon);
        if (s != null) {
            s.setPosition(7, 7);
            mNotifer.attachChild(s);
        }

        mNotifer.setBlendingEnabled(true);
        mNotifer.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        setSelfPosition();
        this.attachChild(mNotifer);
        mNotifer.setZIndex(this.getZIndex() + ((this instanceof GameObjectDrop) ? 3000 : 0 ));
        GameScene.getInstance().registerTouchArea(mNotifer);
    }

    protected void removeNotiferModel()
    {
        final Entity object = this;
        GameActivity.getInstance().runOnUpdateThread(new Runnable() {
            public void run() {
                if (mNotifer != null && !mNotifer.isDisposed()) {
                    GameScene.getInstance().unregisterTouchArea(mNotifer);
                    object.detachChild(mNotifer);
                    mNotifer.dispose();
                    mNotifer = null;
                }
                // With the notifier gone, its width counts as 0, so the model is centred again on
                // its own width.
                setSelfPosition();
            }
        });
    }

    /**
     * Updates only the tile coordinates from a pixel position; the sprites are not moved here.
     */
    public void doMove( float pX, float pY ) {
        Point newPos = Terrain.getInstance().getCoordinateInTiles((int)pX, (int)pY);
        mTileX = newPos.x;
        mTileY = newPos.y;
    }

    protected boolean onNotiferTap(int pTouchX, int pTouchY)
    {
        return false;
    }

    /**
     * The default tap consumes the event; subclasses override it for their own behaviour.
     */
    public boolean onTap(int pTouchX, int pTouchY)
    {
        return true;
    }

    protected void onDispose()
    {
        if (mModel != null && !mModel.isDisposed()) {
            mModel.dispose();
        }
    }

    protected void onCreate(String pName)
    {
    }

    protected void onTick(float pSecondsElapsed)
    {
    }

    /**
     * Forwards a hold to the shared tap listener, if one is set.
     */
    public void onShowProperty(int pTouchX, int pTouchY) {
		if(GameObject.getOnTap() != null) {
			GameObject.getOnTap().onObjectHoldedTap(this, pTouchX, pTouchY);
		}
    }

    public boolean tileUnderObject(int pX, int pY) { return mTileX == pX && mTileY == pY; }

    public Point[] getTiles() {
        return new Point[] { new Point(mTileX, mTileY) };
    }

    /**
     * Applies the new state to every child of the model pad; each child is cast to GameSprite.
     */
    public void flip() {
        mFlipped = !mFlipped;

		if (mModel != null) {
			for(int i = 0; i < mModel.getChildCount(); i++) {
				((GameSprite) mModel.getChild(i)).setFlipHorizontal(mFlipped);
			}
		}
    }

    public Sprite getSprite() {
        return mModel;
    }

    /**
     * An exception thrown while drawing this object is logged and not passed on, so the draw call
     * returns normally.
     */
    protected void onManagedDraw(GLState pGLState, Camera pCamera) {
        try {
            super.onManagedDraw(pGLState, pCamera);
        } catch (Exception e){
            GameLogger.e("", e);
        }
    }

    /**
     * Pairs a notification kind, KIND_ICON or KIND_TEXT, with its value string.
     */
    public class NotiferClass {
        protected int mTileY = 0;
        protected Sprite mModel = null;
        protected Sprite mNotifer = null;
        protected boolean mFlipped;
        private final String mValue;
        private final int mKind;

        public static final int KIND_ICON = 0;
        public static final int KIND_TEXT = 1;

        public NotiferClass( int pKind, String pValue ) {
            mKind = pKind;
            mValue = pValue;
        }

        public int getKind() { return mKind; }
        public String getValue() { return mValue; }
    }
}
