/*
 * Animates a reward dropped on the game scene and credits it to the player. A drop first hops
 * along a parabola from its creation point to a random nearby spot. It then waits for a timer or a
 * tap before collecting, which moves it from the scene layer onto the camera HUD and flies it
 * along a quartic curve to the matching UI bar or collection button. When that flight ends, onDone
 * adds mCount to the player's parameter or collection, refreshes the UI, notifies listeners and
 * disposes the object. onTick, driven by onManagedUpdate, does the per-frame work: mDropping and
 * mCollecting select the phase, and the timer runs only when both are false.
 */
package ru.lorvitor.fairytale.gameobjects;

import android.graphics.Point;
import android.view.View;

import java.util.Random;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.util.color.Color;

import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.GameG;
import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.GameScene;
import ru.lorvitor.fairytale.gameinterface.GameHUD;
import ru.lorvitor.fairytale.gameinterface.GameInputController;
import ru.lorvitor.fairytale.gameinterface.GameUICollectionAPI;
import ru.lorvitor.fairytale.gameinterface.GameUIMainAPI;
import ru.lorvitor.fairytale.listeners.GameObjectListeners;
import ru.lorvitor.fairytale.player.GamePlayer;
import ru.lorvitor.fairytale.sql.DatabaseAPI;
import ru.lorvitor.fairytale.sql.info.GameItemInfo;
import ru.lorvitor.tools.services.GameLocalization;

public class GameObjectDrop extends GameObject {

    /**
     * Each kind of drop maps to an image, a fly-text colour and a localization key for its label.
     * MAXPOPULATION reuses POPULATION's image and key; COLLECTION has neither, because its picture
     * and label come from the item.
     */
    public static enum DropType {
        COINS("gfx/items/coin.png", GameG.GFlyText.FLY_COLOR_COIN, "drop_coins"), RUBIES("gfx/items/rubin.png", GameG.GFlyText.FLY_COLOR_RUBIN, "drop_rubies"), FABULOUSNESS(
                "gfx/items/flower.png", GameG.GFlyText.FLY_COLOR_FABULOUSNESS, "drop_fabulousness"), POPULATION("gfx/items/population.png", GameG.GFlyText.FLY_COLOR_POPULATION,
                "drop_population"), MAXPOPULATION("gfx/items/population.png", GameG.GFlyText.FLY_COLOR_POPULATION, "drop_population"), EXPERIENCE("gfx/items/exp.png",
                GameG.GFlyText.FLY_COLOR_EXPERIENCE, "drop_experience"), COLLECTION("", GameG.GFlyText.FLY_COLOR_COLLECTION, "");

        private final String mModelName;
        private final Color mColor;
        private final String mText;

        public String getModelName() {
            return mModelName;
        }

        public Color getColor() {
            return mColor;
        }

        public String getText() {
            return mText;
        }

        /**
         * Reads the player's current amount of this resource; COLLECTION falls to the default and
         * yields 0.
         */
        public long getPlayerCount() {
            long count;
            switch (this) {
                case COINS:
                    count = GamePlayer.getInstance().getParameters().getCoins();
                    break;
                case RUBIES:
                    count = GamePlayer.getInstance().getParameters().getRubies();
                    break;
                case FABULOUSNESS:
                    count = GamePlayer.getInstance().getParameters().getFabulousness();
                    break;
                case POPULATION:
                    count = GamePlayer.getInstance().getParameters().getPopulation();
                    break;
                case MAXPOPULATION:
                    count = GamePlayer.getInstance().getParameters().getMaxPopulation();
                    break;
                case EXPERIENCE:
                    count = GamePlayer.getInstance().getParameters().getExperience();
                    break;
                default:
                    count = 0;
                    break;
            }
            return count;
        }

        private DropType(String pModelName, Color pColor, String pText) {
            mModelName = pModelName;
            mColor = pColor;
            mText = pText;
        }
    }

    private final DropType mType;
    private final GameItemInfo mItem;

    /**
     * Amount credited on completion; a negative value is shown with a minus sign and passed
     * unchanged to the add methods.
     */
    private final int mCount;
    /**
     * Current curve x; it advances toward mXdrop each tick and ends equal to it.
     */
    private float mXstart;
    private float mXdrop;
    /**
     * Horizontal speed in units per second, 1.5 times the span, so each flight lasts about two
     * thirds of a second.
     */
    private float mDeltaX;
    /**
     * Phase flags: dropping, then idle with the timer running, then collecting; onTick checks them
     * in that order.
     */
    private boolean mDropping = true;
    private boolean mCollecting = false;
    /**
     * Seconds left before an automatic collect; setupDrop moves it into [9, 11), or sets 5.5 in
     * HARDCORE debug mode.
     */
    private float mTimeCollect = 10;
    /**
     * Coefficient of the flight curve: x^2 while dropping, x^4 while collecting.
     */
    private float mA;
    /**
     * Curve value at the flight's first x, subtracted in setupPosition so the object starts at
     * mOldPosition.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Anchor of the current curve: the creation point while dropping, the HUD point (truncated to
     * ints) while collecting.
     */
    private Point mOldPosition;
    /**
     * Called at most once on completion, then cleared.
     */
    private GameObjectListeners.GameObjectCollectListener mOnceCollectListener;

    /**
     * Builds a COLLECTION drop straight from an item; the model is centred on the entity origin so
     * curve positions refer to its middle.
     */
    public GameObjectDrop(Point pPointCreate, int pCount, GameItemInfo pItem) {
        super("gfx/items/", pItem.getTexture(), 0, 0, 1);
        mType = DropType.COLLECTION;
        mCount = pCount;
        mOldPosition = pPointCreate;
        mModel.setPosition(-mModel.getWidthScaled() / 2, -mModel.getHeightScaled() / 2);
        mItem = pItem;
        setupDrop();
        IEntity layer = GameScene.getInstance().getChild(GameScene.SceneLayers.COUNT.ordinal());
        layer.attachChild(this);
    }

    /**
     * COLLECTION drops use pModelName, their item's picture (gfx/items/ and the item's name), and
     * take that item. Other types use their own image.
     */
    public GameObjectDrop(String pModelName, Point pPointCreate, DropType pType, int pCount) throws Exception {
        super("",pType == DropType.COLLECTION ? pModelName : pType.mModelName, 0, 0, 1);
        mType = pType;
        mCount = pCount;
        mOldPosition = pPointCreate;
        // A drop without a model cannot be shown, so the half-built object is disposed before the
        // exception reaches the caller.
        if (mModel == null) {
            GameLogger.e("Model empty");
            dispose();
            throw new Exception("model '"+((pType != DropType.COLLECTION) ? pType.mModelName : pModelName) + "' is empty");
        }

        mModel.setPosition(-mModel.getWidthScaled() / 2, -mModel.getHeightScaled() / 2);
        // The item key is the text after the last '/', so a path like a/b/name looks up name;
        // other types carry no item.
        mItem = pType == DropType.COLLECTION ? DatabaseAPI.getGameItem(pModelName.substring(pModelName.lastIndexOf('/') + 1)) : null;
        setupDrop();
        IEntity layer = GameScene.getInstance().getChild(GameScene.SceneLayers.COUNT.ordinal());
        layer.attachChild(this);
    }

    public void setOnceCollectListener(GameObjectListeners.GameObjectCollectListener pListener) {
        mOnceCollectListener = pListener;
    }

    public int getCount() {
        return mCount;
    }

    public DropType getDropType() {
        return mType;
    }

    public GameItemInfo getItem() {
        return mItem;
    }

    /**
     * Picks a random hop. rDist lies in [45, 65), and rDepth lies in [100, 200) because rDist*4 is
     * at least 180. For rDist 50 and rDepth 150, mA is 0.06. With a positive sign, start x lies in
     * [-50, -25) and landing x in (25, 50].
     */
    private void setupDrop() {
        Random r = new Random();
        final float rDist = Math.max(r.nextFloat() * 65.0f, 45.0f);
        final float rDepth = Math.max(Math.min(r.nextFloat() * 200.0f, rDist * 4), 100.0f);
        // -A(x^2) =
        // -rDepth = -A(rDist^2);
        // A(rDist^2) = rDepth
        // A = rDepth/(rDist^2)
        mA = rDepth / (rDist * rDist);

        // random shift of up to half the distance
        final float rDeltaStart = (0.5f * rDist) * r.nextFloat();
        // One sign sets both the start and landing sides, so the hop always crosses x = 0, the
        // vertex of the curve.
        int sign = (r.nextFloat() - 0.5f) >= 0 ? 1 :-1;
        if (sign>= 0 ) {
            mXstart = -rDist + rDeltaStart;
        } else {
            mXstart = rDist - rDeltaStart;
        }

        final float rDeltaDrop = (0.5f * rDist) * r.nextFloat();
        if (sign >= 0) {
            mXdrop = rDist - rDeltaDrop;
        } else {
            mXdrop = -rDist + rDeltaDrop;
        }

        // Example: start -40 and landing 40 give mDeltaX 120, so at 60 frames per second x
        // advances 2 per frame and the hop lasts about 0.67 s.
        mDeltaX = 1.5f * (mXdrop - mXstart);
        offsetX = mXstart;
        // With mA 0.06 and start -40, offsetY is 96, so relative y runs 0, then -96 at the vertex,
        // then 0 again at landing 40.
        offsetY = functionXDouble(mXstart);
        if (GameG.GDebug.HARDCORE) {
            mTimeCollect = 5.5f;
        } else {
            mTimeCollect += (2.0f * r.nextFloat() - 1.0f);
        }
        setupPosition((int) mXstart, (int) offsetY);
    }

    /**
     * Parabola mA*x^2, negated while collecting and truncated to int.
     */
    private int functionXDouble(float pX) {
        return (int) ((mCollecting ? -1 : 1) * (mA * pX * pX));
    }

    /**
     * Quartic used for the collect flight, negated while mCollecting is true.
     */
    private int functionXQuad(float pX) {
        return (int) ((mCollecting ? -1 : 1) * (mA * pX * pX * pX * pX));
    }

    /**
     * Places the entity relative to mOldPosition, subtracting the start offsets so the curve
     * passes through the anchor at its first x.
     */
    private void setupPosition(int pX, int pY) {
        setPosition(mOldPosition.x + pX - offsetX, mOldPosition.y + pY - offsetY);
    }

    @Override
    protected void onCreate(String pModelName) {
        super.onCreate(pModelName);
    }

    @Override
    protected float getClickCoefSize() {
        return 2.0f;
    }

    /**
     * Starts the collect flight. The mCollecting guard turns repeated taps, or a timer firing
     * mid-flight, into no-ops. The flags change at once, while the move to the HUD is posted to
     * the update thread.
     */
    protected void onCollect() {
        if (mCollecting) {
            return;
        }
        mDropping = false;
        mCollecting = true;
        final GameObjectDrop drop = this;

        GameActivity.getInstance().runOnUpdateThread(new Runnable() {

            @Override
            public void run() {
                final View destBar;
                switch (mType) {
                    case RUBIES:
                        destBar = GameUIMainAPI.getInstance().getRubiesBar();
                        break;
                    case FABULOUSNESS:
                        destBar = GameUIMainAPI.getInstance().getFabulousnessBar();
                        break;
                    case POPULATION:
                    case MAXPOPULATION:
                        destBar = GameUIMainAPI.getInstance().getPopulationBar();
                        break;
                    case EXPERIENCE:
                        destBar = GameUIMainAPI.getInstance().getExperienceBar();
                        break;
                    case COINS:
                        destBar = GameUIMainAPI.getInstance().getCoinsBar();
                        break;
                    case COLLECTION:
                        destBar = GameUIMainAPI.getInstance().getCollectionButton();
                        break;
                    default:
                        destBar = GameUIMainAPI.getInstance().getCoinsBar();
                        break;
                }
                // The target is the centre of the bar in window pixels; with no bar it falls back
                // to (0, 0).
                int[] location = new int[2];
                if (destBar != null) {
                    destBar.getLocationInWindow(location);
                    location[0] = location[0] + destBar.getWidth() / 2;
                    location[1] = location[1] + destBar.getHeight() / 2;
                } else {
                    location[0] = 0;
                    location[1] = 0;
                }
                Camera camera = GameActivity.getCamera();
                // Scene position converted to camera coordinates, used as the drop's starting
                // point on the HUD.
                float[] hudLoc = camera.getCameraSceneCoordinatesFromSceneCoordinates(drop.getX(), drop.getY());
                if (mModel != null) {
                    // Removing the touch area stops further taps on the model during the flight.
                    GameScene.getInstance().unregisterTouchArea(mModel);
                }

                IEntity layer = GameScene.getInstance().getChild(GameScene.SceneLayers.COUNT.ordinal());
                layer.detachChild(drop);
                drop.setScale(1);
                // The label is the localized item name or type key plus the signed amount, e.g. 5
                // gives +5 and -3 gives -3, shown 15 units off the drop's scene y.
                GameHUD.showFlyText(new Point((int) drop.getX(), (int) drop.getY() - 15), GameLocalization.getAlias(mType == DropType.COLLECTION ? getItem().getName()
                        : mType.getText()) + " " + (mCount >= 0 ? "+" : "-") + Integer.toString(Math.abs(mCount)), mType.getColor());
                drop.setPosition(hudLoc[0], hudLoc[1]);
                camera.getHUD().attachChild(drop);
                float rDist = location[0] - hudLoc[0];
                mOldPosition = new Point((int) hudLoc[0], (int) hudLoc[1]);
                // A zero horizontal distance would make rSign and mA divide by zero, so it is
                // nudged to 0.1.
                if (rDist == 0) {
                    rDist = 0.1f;
                }

                final float rxDist = Math.abs(rDist);
                final float rDepth = hudLoc[1] - location[1];
                final float ryDist = Math.abs(rDepth);
                // vertical direction of the flight; 0 when there is no vertical offset
                final int rDepthSign = (int) (ryDist / rDepth);

                final int rSign = (int) (rDist / Math.abs(rDist));
                // mA makes the quartic reach ryDist at x = rxDist. With the negation from
                // mCollecting, the end point is hudLoc plus (rDist, location[1] - hudLoc[1]),
                // which is the bar centre. Example: dx 200 and dy 100 give mA = 100 / 200^4 =
                // 6.25e-8.
                mA = (ryDist / (rxDist * rxDist * rxDist * rxDist)) * rDepthSign;
                if (rSign >= 0) {
                    mXstart = (0f);
                    mXdrop = rxDist - mXstart;
                } else {
                    mXstart = 0;
                    mXdrop = -rxDist + mXstart;
                }
                mDeltaX = 1.5f * (mXdrop - mXstart);
                offsetX = mXstart;
                // The flight starts at x 0, so offsetY is 0 here.
                offsetY = functionXQuad(mXstart);
                setupPosition((int) mXstart, (int) offsetY);
            }
        });
    }

    /**
     * Runs on the update thread after the collect flight ends. It detaches the drop from the HUD,
     * credits mCount, refreshes the main UI, fires the one-shot listener and then the base
     * listener, and disposes last, so listeners see the player's updated values.
     */
    private void onDone() {
        final GameObjectDrop drop = this;
        GameActivity.getInstance().runOnUpdateThread(new Runnable() {

            @Override
            public void run() {
                Camera camera = GameActivity.getCamera();
                camera.getHUD().detachChild(drop);
                switch (mType) {
                    case COINS:
                        GamePlayer.getInstance().getParameters().addCoins((mCount));
                        break;
                    case RUBIES:
                        GamePlayer.getInstance().getParameters().addRubies(mCount);
                        break;
                    case FABULOUSNESS:
                        GamePlayer.getInstance().getParameters().addFabulousness(mCount);
                        break;
                    case POPULATION:
                        GamePlayer.getInstance().getParameters().addPopulation(mCount);
                        break;
                    case MAXPOPULATION:
                        GamePlayer.getInstance().getParameters().addMaxPopulation(mCount);
                        break;
                    case EXPERIENCE:
                        GamePlayer.getInstance().getParameters().addExperience(mCount);
                        break;
                    case COLLECTION:
                        // Collection items also refresh the collection UI after being added.
                        GamePlayer.getInstance().collectCollectionItem(mItem, mCount);
                        GameUICollectionAPI.getInstance().updateCollections();
                        break;
                    default:
                        break;
                }
                GameUIMainAPI.getInstance().updateData();
                if (mOnceCollectListener != null) {
                    mOnceCollectListener.onCollect(drop);
                    mOnceCollectListener = null;
                }

                if (getOnCollectListener() != null) {
                    getOnCollectListener().onCollect(GameObjectDrop.this);
                }

                dispose();
            }
        });
    }

    /**
     * A tap starts collection, then is forwarded to any tap listener; returning true reports it
     * handled.
     */
    @Override
    public boolean onTap(int pTouchX, int pTouchY) {
        onCollect();
        if (getOnTap() != null) {
            getOnTap().onObjectTap(this, pTouchX, pTouchY);
        }
        return true;
    }

    @Override
    protected boolean onNotiferTap(int pTouchX, int pTouchY) {
        onCollect();
        return true;
    }

    /**
     * Advances the active phase. In both flights x moves by mDeltaX times the elapsed seconds. It
     * snaps to mXdrop when the remaining span is no larger than one step, so a long frame never
     * overshoots.
     */
    @Override
    protected void onTick(float pSecondsElapsed) {
        if (mDropping) {
            float step = mDeltaX * pSecondsElapsed;
            if (Math.abs(mXdrop - mXstart) <= Math.abs(step)) {
                mXstart = mXdrop;
                mDropping = false;
            } else
                mXstart += step;
            setupPosition((int) mXstart, functionXDouble(mXstart));
        } else if (mCollecting) {
            float step = mDeltaX * pSecondsElapsed;
            if (Math.abs(mXdrop - mXstart) <= Math.abs(step)) {
                mXstart = mXdrop;
                mCollecting = false;
                // onDone is posted asynchronously; returning here skips the rescale for the
                // finished flight.
                onDone();
                return;
            } else
                mXstart += step;
            setupPosition((int) mXstart, functionXQuad(mXstart));

        } else {
            // Idle phase: the timer counts down and auto-collects at zero. Once it has expired and
            // no flight is active, ticks do nothing, scaling included.
            if (mTimeCollect > 0) {
                mTimeCollect -= pSecondsElapsed;
                if (mTimeCollect <= 0) {
                    onCollect();
                }
            } else {
                return;
            }
        }
        // Outside the collect flight, the scale follows the input controller's inverted zoom; on
        // the HUD the drop keeps the scale 1 set in onCollect.
        if (!mCollecting) {
            setScale(GameInputController.getInstance().getInvertedZoom());
        }
    }

    /**
     * onTick runs before the base update each frame.
     */
    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        onTick(pSecondsElapsed);
        super.onManagedUpdate(pSecondsElapsed);
    }

}
