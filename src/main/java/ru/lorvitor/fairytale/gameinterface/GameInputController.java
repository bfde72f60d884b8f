/*
 * Turns scene touch events into camera panning, pinch zoom and game actions that depend on the
 * current user action mode: placing or moving objects, laying roads, removing objects or road
 * tiles, and buying territory blocks. Initialize must run first; it computes the zoom limits,
 * allocates the finger slots and registers a scene listener that sends every touch to
 * OnSceneTouchEvent on the singleton. Each event is first sorted into a TouchAction from its
 * pointer count, its action type and whether the fingers left a FINGER_RADIUS box since the
 * previous event, then a switch handles it. The mode, the dragged object and the enable flag are
 * static, while the pan and zoom anchors are carried from one event to the next. Zoom is kept
 * multiplied by 1000, and checkBounds is where zoom and center are written, clamped to a 4160 by
 * 2880 world.
 */
package ru.lorvitor.fairytale.gameinterface;

import android.graphics.Point;

import java.util.concurrent.Callable;

import org.andengine.engine.camera.ZoomCamera;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;

import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.GameG;
import ru.lorvitor.fairytale.GameScene;
import ru.lorvitor.fairytale.gameobjects.GameObject;
import ru.lorvitor.fairytale.gameobjects.GameObjectManager;
import ru.lorvitor.fairytale.listeners.GameTerritoryBuyListener;
import ru.lorvitor.fairytale.player.GamePlayer;
import ru.lorvitor.fairytale.terrain.GameTerritory;
import ru.lorvitor.fairytale.terrain.Terrain;
import ru.lorvitor.tools.RoadConstructor;

/**
 * Single shared instance, reached through getInstance; the touch state below lives across events,
 * so one controller must see the whole gesture stream.
 */
public class GameInputController {
    private static GameInputController mInstance;
    private ZoomCamera mCamera;

    /**
     * Object that follows the finger on ONE_FINGER_MOVE in the create and move modes; it is
     * cleared on a one-finger release unless that release returns early.
     */
    private static GameObject mDragedObject = null;
    private static GameObject mGameObjectUnderFinger = null;

    /**
     * True from a down until the first move, so a one-finger release with it still true is treated
     * as a tap; two-finger moves and releases clear it as well.
     */
    private boolean mNotMove = true;
    /**
     * Cleared by two-finger moves and releases so the finger left after a pinch does not pan; set
     * again on the next one-finger down or up.
     */
    private boolean mMoveBG = true;

    /**
     * While true, a two-finger move does not zoom and the zoom value becomes mMinZoom.
     */
    private boolean mHolded = false;	//Флаг используется, если два пальца в заморозке

    /**
     * Zoom committed at the end of the last pinch, times 1000, so 1000 is a factor of 1.0; each
     * pinch is measured from it.
     */
    private float mLastZoom = 1000;
    /**
     * Scaled finger distance at the start or end of a pinch, the baseline the current distance is
     * compared with.
     */
    private float mLastDistanceBetweenFingers = 0;
    /**
     * Camera center and finger position at the start of a pan; the new center is worked out from
     * these, not from the previous event.
     */
    private float mLastCameraPositionX = 0;
    private float mLastCameraPositionY = 0;
    private float mLastFingerPositionX = 0;
    private float mLastFingerPositionY = 0;
    /**
     * Zoom limits times 1000; these defaults are replaced in Initialize.
     */
    private float mMaxZoom = 1000;
    private float mMinZoom = 500;

    /**
     * Smallest world region the view may shrink to; Initialize replaces it with two thirds of the
     * raw camera size.
     */
    private static float MINREGIONWIDTH = 800 + 160;
    private static float MINREGIONHEIGHT = 600;

    /**
     * Half-size of the box inside which a finger counts as held still. It is 5 after a one-finger
     * down or up, 1 after a two-finger down and 0.5 once moving, so a drag that has begun stays a
     * move even when slow.
     */
    private static float FINGER_RADIUS = 5f;


    /**
     * Previous and current raw MotionEvent positions of up to two pointers; they stay null until
     * Initialize fills them.
     */
    private TouchPosition[] mLastPositionFingers = new TouchPosition[2];
    private TouchPosition[] mCurrentPositionFingers = new TouchPosition[2];

    private static boolean mEnabledAction = true;	//Флаг, дающий возможность использовать тач

    //Режим действий пользователя
    private static UserAction mUserAction = UserAction.NONE;

    /**
     * Перечисления
     */
    public enum UserAction {NONE, CREATE_GAME_OBJECT, MOVE_GAME_OBJECT,
        /**
         * The controller itself only switches CREATE_ROAD_START_POINT to CREATE_ROAD_END_POINT;
         * every other mode change comes through setUserAction.
         */
        REMOVE_GAME_OBJECT, CREATE_ROAD_START_POINT, CREATE_ROAD_END_POINT,
        REMOVE_ROAD};


    /*
    * Функция возвращает игровой объект, который находится под пальцем в данный момент
    * */
    public static GameObject getGameObjectUnderFinger() {
        return mGameObjectUnderFinger;
    }

    public static void setGameObjectUnderFinger(GameObject pGameObjectUnderFinger) {
        GameInputController.mGameObjectUnderFinger = pGameObjectUnderFinger;
    }

    public static UserAction getUserAction() {
        return mUserAction;
    }

    /* Функция позволяет выставлять действие пользователя
    * */
    public static void setUserAction(UserAction pUserAction) {
        GameInputController.mUserAction = pUserAction;
    }

    /**
     * Internal sorting of one event. The two HOLD values reach the default branch and are ignored;
     * NONE covers other pointer counts and action types.
     */
    private enum TouchAction{NONE ,ONE_FINGER_DOWN, ONE_FINGER_UP, ONE_FINGER_MOVE,
        TWO_FINGERS_DOWN, TWO_FINGERS_UP, TWO_FINGERS_MOVE, ONE_FINGER_HOLD, TWO_FINGERS_HOLD};

    /**
     * Позиция пальца
     */
    private class TouchPosition {
        public TouchPosition(float pX, float pY) {
            set(pX, pY);
        }

        public float X, Y;

        public void set(float pX, float pY) {
            X = pX;
            Y = pY;
        }

        public void set(TouchPosition pValue) {
            X = pValue.X;
            Y = pValue.Y;
        }

        /**
         * Overloads equals with a radius rather than overriding Object.equals. It tests an
         * inclusive square, not a circle: with radius 5, (10,10) matches (14,6) because both
         * offsets are at most 5.
         */
        public boolean equals(TouchPosition pValue, float pRadius) {
            return X <= pValue.X + pRadius && X >= pValue.X - pRadius &&
                    Y <= pValue.Y + pRadius && Y >= pValue.Y - pRadius;
        }

        public float distance(TouchPosition pValue) {
            return distance(this, pValue);
        }

        /**
         * Euclidean distance between two points, for example (0,0) to (3,4) gives 5.
         */
        public  float distance(TouchPosition pFrom, TouchPosition pTo) {
            float x = Math.abs(pFrom.X - pTo.X);
            float y = Math.abs(pFrom.Y - pTo.Y);
            return (float) Math.sqrt(
                    Math.pow(x, 2) + Math.pow(y, 2));
        }
    }

    /**
     * Reciprocal of the zoom factor, for example 2 at factor 0.5; it falls back to 1 before a
     * camera is set.
     */
    public float getInvertedZoom() {
        if (mCamera != null) {
            return 1 / (mCamera.getZoomFactor());
        } else
            return 1;
    }

    /**
     * Left-top corner of the visible area, truncated to whole pixels; (0,0) before a camera is
     * set.
     */
    public Point getLTPositionCamera() {
        if (mCamera == null) {
            return new Point(0, 0);
        } else
            return new Point((int) mCamera.getXMin(), (int) mCamera.getYMin());
    }

    /**
     * Reads mCamera directly, so it needs Initialize to have run.
     */
    public Point getCameraCenter() {
        return new Point((int) mCamera.getCenterX(), (int) mCamera.getCenterY());
    }

    /**
     * Вычисление границ масштабирования камеры
     * @param pCamera
     */
    public void Initialize(ZoomCamera pCamera) {
        mCamera = pCamera;

        // The factor at which the raw camera size just fits the world; the larger of the two
        // ratios keeps both sides inside it. For a 1280 by 720 camera: 1280/4160 is about 0.308
        // and 720/2880 is 0.25, so mMinZoom is about 308.
        mMinZoom = 1000 * Math.max(mCamera.getWidthRaw() / 4160, mCamera.getHeightRaw() / 2880);
        MINREGIONWIDTH = mCamera.getWidthRaw() / 1.5f;
        MINREGIONHEIGHT = mCamera.getHeightRaw() / 1.5f;
        // With the region set to raw size divided by 1.5, both ratios come to 1.5, so mMaxZoom
        // works out to about 1500, a factor of 1.5.
        mMaxZoom = 1000 * Math.max(mCamera.getWidthRaw() / MINREGIONWIDTH, mCamera.getHeightRaw() / MINREGIONHEIGHT);

        // OnSceneTouchEvent writes into these slots without checking, so touches must not arrive
        // before this point.
        mCurrentPositionFingers[0] = new TouchPosition(0, 0);
        mCurrentPositionFingers[1] = new TouchPosition(0, 0);
        mLastPositionFingers[0] = new TouchPosition(0, 0);
        mLastPositionFingers[1] = new TouchPosition(0, 0);

        // Touch areas are visited from the front so the topmost entity gets the touch first.
        GameScene.getInstance().setOnAreaTouchTraversalFrontToBack();
        GameScene.getInstance().setOnSceneTouchListener(new IOnSceneTouchListener() {
            @Override
            public boolean onSceneTouchEvent(Scene pScene, TouchEvent pTouchEvent) {
                // Forwards through the singleton with the activity's camera, not with the camera
                // given to Initialize.
                return GameInputController.getInstance().OnSceneTouchEvent(pScene, pTouchEvent,
                        GameActivity.getCamera());
            }
        });
    }

    /**
     * Returns false on every path, including the early return when buying is disabled.
     */
    public boolean OnSceneTouchEvent(Scene pScene, TouchEvent pTouchEvent, ZoomCamera pCamera) {
        if (mEnabledAction) {
            // Scene coordinates are saved before the conversion below rewrites the event into
            // camera coordinates; tile lookups and object moves use these saved values, while
            // panning reads the converted ones.
            final float sceneTouchCoordinateX = pTouchEvent.getX();
            final float sceneTouchCoordinateY = pTouchEvent.getY();

            pCamera.convertSceneToCameraSceneTouchEvent(pTouchEvent);

            TouchAction action = TouchAction.NONE;
            float distanceBetweenFingers = 0;

            // One pointer: the old current position becomes the previous one before pointer 0 is
            // read, so the hold test compares consecutive events.
            if (pTouchEvent.getMotionEvent().getPointerCount() == 1) {
            /* Один палец */
                mLastPositionFingers[0].set(mCurrentPositionFingers[0]);
                mCurrentPositionFingers[0].set(pTouchEvent.getMotionEvent().getX(0),
                        pTouchEvent.getMotionEvent().getY(0));

                if (pTouchEvent.isActionDown()) action = TouchAction.ONE_FINGER_DOWN;
                else
                if (pTouchEvent.isActionMove()) {
                    // A move within FINGER_RADIUS of the previous sample counts as a hold and is
                    // then ignored.
                    if (mLastPositionFingers[0].equals(mCurrentPositionFingers[0],
                        FINGER_RADIUS) )
                        action = TouchAction.ONE_FINGER_HOLD;
                    else
                        action = TouchAction.ONE_FINGER_MOVE;
                } else
                if (pTouchEvent.isActionUp()) action = TouchAction.ONE_FINGER_UP;
                else action = TouchAction.NONE;
            } else

            if (pTouchEvent.getMotionEvent().getPointerCount() == 2) {
            /* Два пальца */
                mLastPositionFingers[0].set(mCurrentPositionFingers[0]);
                mLastPositionFingers[1].set(mCurrentPositionFingers[1]);
                mCurrentPositionFingers[0].set(pTouchEvent.getMotionEvent().getX(0),
                        pTouchEvent.getMotionEvent().getY(0));
                mCurrentPositionFingers[1].set(pTouchEvent.getMotionEvent().getX(1),
                        pTouchEvent.getMotionEvent().getY(1));

                // Scaled by 0.6, so fingers spreading apart by 100 pixels raise zoom by 60 units,
                // a factor change of 0.06.
                distanceBetweenFingers = mCurrentPositionFingers[0].distance(mCurrentPositionFingers[1]) * 0.6f;

                if (pTouchEvent.isActionDown()) action = TouchAction.TWO_FINGERS_DOWN;
                else
                if (pTouchEvent.isActionMove()) {
                    // Both fingers must stay within the radius for a hold; if either leaves it,
                    // the event is a move.
                    if (mLastPositionFingers[0].equals(mCurrentPositionFingers[0],
                            FINGER_RADIUS) &&
                        mLastPositionFingers[1].equals(mCurrentPositionFingers[1],
                            FINGER_RADIUS))
                        action = TouchAction.TWO_FINGERS_HOLD;
                    else
                        action = TouchAction.TWO_FINGERS_MOVE;
                }
                else
                if (pTouchEvent.isActionUp()) action = TouchAction.TWO_FINGERS_UP;
                else action = TouchAction.NONE;
            }

            switch (action) {
                case ONE_FINGER_DOWN:
                case ONE_FINGER_UP:
                    // Down and up both reset the radius, the hold flag, panning and the pan
                    // anchors, so the next drag starts from fresh values.
                    FINGER_RADIUS = 5f;
                    mHolded = false;
                    mMoveBG = true;
                    mLastCameraPositionX = pCamera.getCenterX();
                    mLastCameraPositionY = pCamera.getCenterY();
                    // These anchors are raw MotionEvent coordinates; the first ONE_FINGER_MOVE
                    // replaces them with camera coordinates before any pan uses them.
                    mLastFingerPositionX = pTouchEvent.getMotionEvent().getX(0);
                    mLastFingerPositionY = pTouchEvent.getMotionEvent().getY(0);

                    if (action == TouchAction.ONE_FINGER_DOWN) {
                        mNotMove = true;

                        // On a down, only road start mode reacts.
                        switch (mUserAction) {
                            case CREATE_ROAD_START_POINT: {
                                Point tile = Terrain.getInstance().getCoordinateInTiles((int)
                                                sceneTouchCoordinateX, (int) sceneTouchCoordinateY);

                                // If a route from the tile to itself can be built, the touched
                                // tile becomes the start and the mode goes to end-point selection;
                                // otherwise the tile is highlighted with value 1. The road map is
                                // refreshed in both cases.
                                if (RoadConstructor.getInstance().calculate(tile, tile)) {
                                    mUserAction = UserAction.CREATE_ROAD_END_POINT;
                                } else {
                                    Terrain.getInstance().doShowTiles(new Point[] {tile, tile}, 1);
                                }
                                Terrain.getInstance().doRefreshRoadMap();
                            }
                        }
                    }

                    if (action == TouchAction.ONE_FINGER_UP) {

                        switch (mUserAction) {
                            // The route is recomputed from the stored start to the release tile;
                            // if that fails, the road tiles are shown with value -1. The mode
                            // stays CREATE_ROAD_END_POINT here.
                            case CREATE_ROAD_END_POINT: {
                                Point endPoint = Terrain.getInstance().getCoordinateInTiles((int)
                                        sceneTouchCoordinateX, (int) sceneTouchCoordinateY);

                                if (!RoadConstructor.getInstance().calculate(RoadConstructor.getInstance().
                                        getRoadStart(), endPoint)) {
                                    Terrain.getInstance().doShowTiles(RoadConstructor.getInstance().
                                            getRoadTiles(), -1);
                                }

                                Terrain.getInstance().doRefreshRoadMap();
                            }
                                break;

                            default: {
                                // Only a tap without movement acts in the other modes.
                                if (mNotMove) {
                                    final Point tile = Terrain.getInstance().getCoordinateInTiles((int) sceneTouchCoordinateX,
                                            (int) sceneTouchCoordinateY);

                                    // The terrain is handled as a 48 by 48 grid; a tap outside it
                                    // skips the mode actions but still reaches the territory check
                                    // below.
                                    if (tile.x > -1 && tile.x < 48 &&
                                            tile.y > -1 && tile.y < 48) {
                                        final byte tileV = Terrain.getInstance().getTile(tile.x, tile.y);

                                        switch (mUserAction) {
                                            case CREATE_GAME_OBJECT:
                                            // A tap in create or move mode moves the selected
                                            // build to the tapped point.
                                            case MOVE_GAME_OBJECT: {
                                                if (GameObjectManager.getInstance().getSelectedBuild() != null) {
                                                    GameObjectManager.getInstance().getSelectedBuild().
                                                            doMove(sceneTouchCoordinateX, sceneTouchCoordinateY);
                                                }
                                            }
                                            break;

                                            case REMOVE_GAME_OBJECT: {
                                                // Object removal accepts tile values 2 and 12; value
                                                // 12 is also accepted by road removal.
                                                if (tileV == 2 || tileV == 12) {

                                                    // The object on the tile has its tiles highlighted
                                                    // with value 0, then a yes/no prompt decides whether
                                                    // to remove it.
                                                    final GameObject go = GameObjectManager.getInstance().getObjectFromTile(tile.x, tile.y);

                                                    if (go != null) {
                                                        Terrain.getInstance().doShowTiles(go.getTiles(), 0);

                                                        GameUIApproveButtons.showYesNoButton(new Callable<Boolean>() {
                                                            @Override
                                                            public Boolean call() throws Exception {
                                                                // Disposal is posted to the UI thread instead of
                                                                // running inside the callback.
                                                                GameActivity.getInstance().runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        go.dispose();
                                                                    }
                                                                });
                                                                return true;
                                                            }
                                                        }, new Callable<Boolean>() {
                                                            @Override
                                                            public Boolean call() throws Exception {
                                                                // Declining only hides the tile grid again.
                                                                Terrain.getInstance().doHideTilesGrid();
                                                                return  true;
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                            break;

                                            case REMOVE_ROAD: {
                                                // Road removal accepts tile values 1 and 12;
                                                // confirming clears value 1 from that tile,
                                                // refreshes the road map and hides the grid.
                                                if (tileV == 1 || tileV == 12) {
                                                    Terrain.getInstance().doShowTiles(new Point[] {tile}, 0);

                                                    GameUIApproveButtons.showYesNoButton(new Callable<Boolean>() {
                                                        @Override
                                                        public Boolean call() throws Exception {
                                                            Terrain.getInstance().remTileValue(tile.x, tile.y,
                                                                    (byte) 1);
                                                            Terrain.getInstance().doRefreshRoadMap();
                                                            Terrain.getInstance().doHideTilesGrid();
                                                            return true;
                                                        }
                                                    }, new Callable<Boolean>() {
                                                        @Override
                                                        public Boolean call() throws Exception {
                                                            Terrain.getInstance().doHideTilesGrid();
                                                            return true;
                                                        }
                                                    });
                                                }
                                            }
                                            break;
                                        } //END_SWITCH
                                    }

                                    // Runs for every tap, whatever the mode and even off the grid,
                                    // so one tap can open both a removal prompt and the territory
                                    // window.
                                    final Point tappedTile = Terrain.getInstance().getCoordinateInTiles((int) sceneTouchCoordinateX,
                                            (int) sceneTouchCoordinateY);
                                    if (GameTerritory.checkClickBuyBlock(tappedTile)) {
                                        // Returning here leaves the dragged object as it is, since
                                        // the reset at the end of the release is skipped.
                                        if (!GameObjectManager.getInstance().getEnabled()) return false;
                                        final Point block = GameTerritory.getBlockCoordByTile(tappedTile);
                                        // Price is picked by how many blocks the player already
                                        // owns: a player with 3 blocks pays BLOCKS_PRICES[3].
                                        final GameG.GTerritory.GTerritoryPrice price =
                                                GameG.GTerritory.BLOCKS_PRICES[GameTerritory.getPlayerTerritoryBlocksCount()];
                                        GameUITerritoryWindow.openTerritoryWindow(
                                                price.getRubiesPrice(), price.getCoinsPrice(),
                                                new GameTerritoryBuyListener() {
                                                    @Override
                                                    public boolean onBuyClick(boolean pPriceRubies) {
                                                        // The chosen currency is checked against the balance
                                                        // and taken off by adding a negative amount; if it
                                                        // is short, the matching bank window opens. Only on
                                                        // success are the UI data refreshed and the block
                                                        // bought, and the result tells the window whether
                                                        // the purchase went through.
                                                        boolean ok = false;
                                                        if (pPriceRubies) {
                                                            if (GamePlayer.getInstance().getParameters().
                                                                    getRubies() >= price.getRubiesPrice()) {
                                                                GamePlayer.getInstance().getParameters().
                                                                        addRubies(-price.getRubiesPrice());
                                                                ok = true;
                                                            } else
                                                                GameUIBankWindow.showBankRubin();
                                                        } else {
                                                            if (GamePlayer.getInstance().getParameters().
                                                                    getCoins() >= price.getCoinsPrice()) {
                                                                GamePlayer.getInstance().getParameters().
                                                                        addCoins(-price.getCoinsPrice());
                                                                ok = true;
                                                            } else
                                                                GameUIBankWindow.showBankGold();
                                                        }

                                                        if (ok) {
                                                            GameUIMainAPI.getInstance().updateData();
                                                            GameTerritory.buyBlock(block.x, block.y);
                                                        }
                                                        return ok;
                                                    }
                                                });
                                    }
                                }


                            }
                            break;
                        }

                        // A one-finger release always ends the drag.
                        setDragedObject(null);
                    }

                    return false;

                case ONE_FINGER_MOVE:
                    // On the first move after a down, the pan anchor is reset to the current
                    // finger and camera, so the movement allowed while still holding does not jump
                    // the view. The finger is taken in camera coordinates, as the pan below reads it.
                    if (mNotMove) {
                        mLastCameraPositionX = pCamera.getCenterX();
                        mLastCameraPositionY = pCamera.getCenterY();
                        mLastFingerPositionX = pTouchEvent.getX();
                        mLastFingerPositionY = pTouchEvent.getY();
                    }
                    mNotMove = false;
                    // Once moving, a very small radius keeps slow motion counted as a move rather
                    // than a hold.
                    FINGER_RADIUS = 0.5f;

                    switch (mUserAction) {
                        case CREATE_GAME_OBJECT:
                        case MOVE_GAME_OBJECT: {
                            // Dragging an object takes the move, so the camera does not pan; with
                            // nothing dragged, the code falls through to panning.
                            if (getDragedObject() != null) {
                                getDragedObject().doMove(sceneTouchCoordinateX,
                                        sceneTouchCoordinateY);
                                return false;
                            }
                        }
                        break;

                        // Sliding in road start mode keeps trying the tile under the finger until
                        // one is accepted; later moves then go to the end-point branch, which
                        // recomputes the route as the finger travels. Neither road branch pans.
                        case CREATE_ROAD_START_POINT: {
                            Point tile = Terrain.getInstance().getCoordinateInTiles((int)
                                    sceneTouchCoordinateX, (int) sceneTouchCoordinateY);

                            if (RoadConstructor.getInstance().calculate(tile, tile)) {
                                mUserAction = UserAction.CREATE_ROAD_END_POINT;
                            } else
                                Terrain.getInstance().doShowTiles(new Point[] {tile, tile}, 1);

                            Terrain.getInstance().doRefreshRoadMap();
                        }
                        return false;

                        case CREATE_ROAD_END_POINT: {
                            Point endPoint = Terrain.getInstance().getCoordinateInTiles((int)
                                    sceneTouchCoordinateX, (int) sceneTouchCoordinateY);

                            if (!RoadConstructor.getInstance().calculate(RoadConstructor.getInstance().
                                    getRoadStart(), endPoint))
                                Terrain.getInstance().doShowTiles(RoadConstructor.getInstance().
                                                getRoadTiles(), -1);

                            Terrain.getInstance().doRefreshRoadMap();
                        }
                        return false;
                    }

                    if (mMoveBG) {
                        // Pan speed falls as zoom rises: factor 1.0 gives 1.0, 0.5 gives 1.5, and
                        // 1.5 or more gives the floor of 0.5.
                        float speedCoef = Math.max(0.5f, 2.0f - mCamera.getZoomFactor());
                        // Worked example: anchor center x 2000, finger 100 to the right of its
                        // anchor, factor 1.0, so the new center x is 1900 and the world follows
                        // the finger.
                        float newCenterX = mLastCameraPositionX - (pTouchEvent.getX() - mLastFingerPositionX) * speedCoef;
                        float newCenterY = mLastCameraPositionY - (pTouchEvent.getY() - mLastFingerPositionY) * speedCoef;

                        // The current zoom is passed back unchanged, so checkBounds only clamps
                        // the new center.
                        float zoom = pCamera.getZoomFactor() * 1000;
                        checkBounds(newCenterX, newCenterY, zoom, pCamera);
                    }
                    return false;

                case TWO_FINGERS_DOWN:
                    mHolded = false;
                    // Pinch baseline: the distance and camera center at the moment the second
                    // finger is counted.
                    mLastDistanceBetweenFingers = distanceBetweenFingers;
                    mLastCameraPositionX = pCamera.getCenterX();
                    mLastCameraPositionY = pCamera.getCenterY();

                    mLastFingerPositionX = pTouchEvent.getX();
                    mLastFingerPositionY = pTouchEvent.getY();
                    FINGER_RADIUS = 1f;
                    mNotMove = true;
                    return false;

                case TWO_FINGERS_UP:
                case TWO_FINGERS_MOVE:
                    if (action == TouchAction.TWO_FINGERS_MOVE) FINGER_RADIUS = 0.5f;
                    mMoveBG = false;
                    mNotMove = false;

                    float zoom;
                    if (!mHolded) {
                        // Zoom is measured from the last committed zoom, not from the previous
                        // event. From 1000, the scaled distance growing from 200 to 300 gives
                        // 1100, a factor of 1.1.
                        zoom = mLastZoom + distanceBetweenFingers -
                                mLastDistanceBetweenFingers;

                        // The center is kept as it is; only zoom changes, and checkBounds clamps
                        // the center for the new view size.
                        checkBounds(pCamera.getCenterX(), pCamera.getCenterY(), zoom, pCamera);
                    } else {
                        zoom = mMinZoom;
                    }

                    if (action == TouchAction.TWO_FINGERS_UP) {
                        mLastDistanceBetweenFingers = distanceBetweenFingers;
                        // Only the release commits zoom, clamped so the next pinch starts inside
                        // the limits: 1800 is stored as 1500 when mMaxZoom is 1500.
                        mLastZoom = Math.max(Math.min(zoom, mMaxZoom), mMinZoom);
                        mLastFingerPositionX = pTouchEvent.getMotionEvent().getX(0);
                        mLastFingerPositionY = pTouchEvent.getMotionEvent().getY(0);
                    }
                    return false;

                default:
                    return false;
            }
        }

        return false;
    }

    /**
     * Moves the camera to a point at its current zoom, clamped to the world; it needs Initialize
     * to have run.
     */
    public void setCameraPosition(Point pPosition) {
        checkBounds(pPosition.x, pPosition.y, mCamera.getZoomFactor() * 1000, mCamera);
    }

    /**
     * Zoom is clamped and set first, because the camera width and height used for the center
     * limits depend on it. A view 1280 wide at factor 1.0 gives offx 640, so the center x is held
     * between 640 and 3520 and the view stays within the 4160 by 2880 world.
     */
    private void checkBounds(float pCX, float pCY, float pCZ, ZoomCamera pCamera) {
        float zoom = Math.max(Math.min(pCZ, mMaxZoom), mMinZoom) / 1000;
        pCamera.setZoomFactor(zoom);

        float offx = pCamera.getWidth() / 2;
        float offy = pCamera.getHeight() / 2;

        pCamera.setCenter(Math.max(offx, Math.min(4160f - offx, pCX)),
                Math.max(offy, Math.min(2880f - offy, pCY)));
    }


    public static GameInputController getInstance() {
        // Created on first use; Initialize still has to be called on it before touches arrive.
        if (mInstance == null) mInstance = new GameInputController();
        return mInstance;
    }

    public static boolean isEnabledAction() {
        return mEnabledAction;
    }

    public static void setEnabledAction(boolean pEnabledAction) {
        GameInputController.mEnabledAction = pEnabledAction;
    }

    public static GameObject getDragedObject() {
        return mDragedObject;
    }

    public static void setDragedObject(GameObject pDragedObject) {
        GameInputController.mDragedObject = pDragedObject;
    }

    /**
     * True after a move until the next down.
     */
    public boolean isMoved() {
        return !mNotMove;
    }

}
