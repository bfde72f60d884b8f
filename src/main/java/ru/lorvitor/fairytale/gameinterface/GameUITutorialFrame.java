/*
 * Runs a step-by-step tutorial over the game screen as a singleton overlay. It has two layers: a
 * dimmed frame with one tappable hole and an animated arrow, and a text panel whose HTML text
 * closes with an OK button. The static step number is saved under the "tutorial" property.
 * setupSTEP sets up each step and registers a callback that moves on to the next step, so the
 * steps run as a chain: OK press, tap inside the hole, yes/no choice, back press or object
 * collect. Frame methods read mInstance, so initialization must have run before any static method
 * is called.
 */
package ru.lorvitor.fairytale.gameinterface;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.util.Random;
import java.util.concurrent.Callable;

import ru.lorvitor.contentmanaget.SoundManager;
import ru.lorvitor.contentobject.Rectangle;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.GameG;
import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.R;
import ru.lorvitor.fairytale.gameobjects.GameObject;
import ru.lorvitor.fairytale.gameobjects.GameObjectConstruction;
import ru.lorvitor.fairytale.gameobjects.GameObjectDrop;
import ru.lorvitor.fairytale.gameobjects.GameObjectManager;
import ru.lorvitor.fairytale.listeners.GameObjectListeners;
import ru.lorvitor.fairytale.player.GamePlayer;
import ru.lorvitor.fairytale.sql.DatabaseAPI;
import ru.lorvitor.fairytale.sql.info.GameConstructionInfo;
import ru.lorvitor.fairytale.terrain.GameTerritory;
import ru.lorvitor.fairytale.terrain.Terrain;
import ru.lorvitor.tools.CodeExecuteCalculator;
import ru.lorvitor.tools.services.GameLocalization;
import ru.lorvitor.tools.services.GameWindowStack;

public class GameUITutorialFrame  extends  GameUIWindowFrame{
    /**
     * Assigned only inside initialization, not by getInstance.
     */
    private static GameUITutorialFrame mInstance;

    /**
     * Opening HTML that wraps each message; the relative stylesheet link resolves against the
     * assets base URL passed to loadDataWithBaseURL.
     */
    private static final String startHTML = "<html><head><link rel='stylesheet' type='text/css' href='webstyle.css' /></head><body><p class='content'>";
    private static final String endHTML = "</p></body></html>";

    /**
     * One-shot action for the OK button of the text panel; showTextWindow replaces it on every
     * call.
     */
    private Callable<Void> mOnCloseWindow;
    /**
     * Action for a tap inside the highlighted hole; null means a tap just hides the overlay.
     */
    private Callable<Void> onRegionClick;

    /**
     * Full-screen frame layer holding the four dim panels, the hole and the arrow.
     */
    private View mWindow;
    /**
     * Text panel layer, added after mWindow so it is drawn above it.
     */
    private View mWindowText;
    /**
     * Arrow view that showRegion animates toward the centre of the hole.
     */
    private LinearLayout mArrow;
    /**
     * Dim panel whose height sets the hole's top edge.
     */
    private View mTop;
    /**
     * Dim panel whose width sets the hole's left edge.
     */
    private View mLeft;
    /**
     * The hole itself, sized to the highlighted rectangle; taps on it run onRegionClick.
     */
    private View mClicker;

    private WebView mText;

    /**
     * Step ids for the order setupSTEP walks through; 11 to 14 are never used, so DONE is the only
     * step at or above 15.
     */
    public static final int TUTOR_STEP_WELLCOME = 0;
    public static final int TUTOR_STEP_OPEN_SHOP = 1;
    public static final int TUTOR_STEP_CLICK_STRAWBERRY = 2;
    public static final int TUTOR_STEP_PLANT_STRAWBERRY = 3;
    public static final int TUTOR_STEP_WAIT_RENT = 4;
    public static final int TUTOR_STEP_WAIT_COLLECT_DROP = 5;
    public static final int TUTOR_STEP_SHOW_COLLECTIONS = 6;
    public static final int TUTOR_STEP_WAIT_CLOSE_COLLECTIONS = 7;
    public static final int TUTOR_STEP_INTERFACE = 8;
    public static final int TUTOR_STEP_OUTRO = 9;
    public static final int TUTOR_STEP_BUILD_GNOME = 10;
    public static final int TUTOR_STEP_DONE = 15;
    /**
     * Starts at -1 so the first setupSTEP call, even with WELLCOME (0), is never skipped as a
     * repeat.
     */
    private static int TUTOR_STEP = -1;

    /**
     * Holds the planted strawberry construction first, then the drop object that replaces it after
     * the first harvest.
     */
    static GameObject mTutorStrawBerry = null;
    /**
     * Item id of the tutorial drop, picked at random from 0 to 4.
     */
    static int mCollectionItemID;

    /**
     * Builds a frame when none exists and then returns mInstance. The result is non-null only if
     * that construction runs initialization, which is where mInstance is set.
     */
    public static GameUITutorialFrame getInstance() {
        if (mInstance == null) new GameUITutorialFrame();
        return mInstance;
    }

    @Override
    protected void initialization() {
        // Set first, because the showTextWindow call below reaches fields through getInstance().
        mInstance = this;
        final LayoutInflater li = GameActivity.getInstance().getLayoutInflater();

        // Inflated with no parent; both layers get full-screen parameters when they are added to
        // the activity at the end.
        mWindow = li.inflate(R.layout.tutorial_frame, null);

        mWindowText = li.inflate(R.layout.tutorial_window, null);

        // Both layers start hidden until a step shows them.
        mWindow.setVisibility(View.INVISIBLE);
        mWindowText.setVisibility(View.INVISIBLE);

        mTop = mWindow.findViewById(R.id.tutor_back_top);
        mLeft = mWindow.findViewById(R.id.tutor_back_left);
        mClicker = mWindow.findViewById(R.id.tutor_clicker);
        mArrow = (LinearLayout) mWindow.findViewById(R.id.tutor_arrow);

        mText = ((WebView)mWindowText.findViewById(R.id.tutor_text));

        // OK closes the panel, plays the click and then runs the pending close action once.
        mWindowText.findViewById(R.id.tutor_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWindow();
                SoundManager.getInstance().play_button_click();

                // The field is cleared before the call, not after. Some callbacks call
                // showTextWindow again, as the INTERFACE step does. When OK is pressed on the UI
                // thread, that nested call runs right away and stores its new action, and a later
                // reset would wipe it out.
                Callable<Void> old = mOnCloseWindow;
                mOnCloseWindow = null;
                if(old!=null)
                try {
                    old.call();
                } catch (Exception e) {
                    GameLogger.e("", e);
                }
            }
        });
        // Empty listener so taps on the text panel are consumed and do not reach the views
        // underneath.
        mWindowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The four dim panels share this empty listener, so only the hole lets the player act.
        View.OnClickListener consumeTaps = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        mTop.setOnClickListener(consumeTaps);
        mLeft.setOnClickListener(consumeTaps);
        mWindow.findViewById(R.id.tutor_back_right).setOnClickListener(consumeTaps);
        mWindow.findViewById(R.id.tutor_back_bottom).setOnClickListener(consumeTaps);

        // 130 out of 255 on each panel gives about 51 percent opacity.
        setupAlpha(130);

        // If the region action throws, the error is logged and the overlay is hidden, so the
        // player is not left with a hole that does nothing.
        mClicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRegionClick != null)
                    try {
                        onRegionClick.call();
                    } catch (Exception e) {
                        GameLogger.e("", e);
                        hideRegion();
                    }
                else hideRegion();
            }
        });

        // Runs one empty message to set up the WebView settings and layout. The panel is then
        // forced hidden again.
        showTextWindow("", 0, null);
        getInstance().mWindowText.setVisibility(View.INVISIBLE);

        // Order matters: the text layer is added second, so it covers the frame layer.
        GameActivity.getInstance().addContentView(mWindow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        GameActivity.getInstance().addContentView(mWindowText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Resumes only a finished tutorial. Any stored value below DONE restarts from WELLCOME, so
     * partial progress is replayed. A non-numeric stored value makes parseInt throw.
     */
    public void startTutor() {
        String tutorID = DatabaseAPI.getProperty("tutorial");
        if (tutorID != null && Integer.parseInt(tutorID) >= TUTOR_STEP_DONE)
            setupSTEP(TUTOR_STEP_DONE);
        else
            setupSTEP(TUTOR_STEP_WELLCOME);
    }

    /**
     * Applies one alpha to all four dim panels and to the hole, so the hole keeps the same tint as
     * its frame.
     */
    private void setupAlpha(int pAlpha) {
        mTop.getBackground().setAlpha(pAlpha);
        mLeft.getBackground().setAlpha(pAlpha);
        mWindow.findViewById(R.id.tutor_back_right).getBackground().setAlpha(pAlpha);
        mWindow.findViewById(R.id.tutor_back_bottom).getBackground().setAlpha(pAlpha);
        mClicker.getBackground().setAlpha(pAlpha);
    }

    /**
     * Close and open only toggle the text layer; the frame layer is driven by showRegion and
     * hideRegion.
     */
    @Override
    protected void closeWindowFrame(Object... pArgs) {
        getInstance().mWindowText.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void openWindowFrame(Object... pArgs) {
        getInstance().mWindowText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void doApplyLocalization() {

    }

    /**
     * Posts all the work to the UI thread, so it can be called from any thread. pAlign 0 lifts the
     * panel with 70 dp of bottom padding, 1 centres it with no padding, and 2 lowers it with 65 dp
     * of top padding. Any other value keeps the padding from the previous call.
     */
    public static void showTextWindow(final String pText, final int pAlign, final Callable<Void> pOnClose) {
        GameActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayout mainLayout = (LinearLayout) getInstance().mWindowText.findViewById(R.id.tutor_main);
                switch (pAlign) {
                    case 0:
                        mainLayout.setPadding(0, 0, 0,  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, Resources.getSystem().getDisplayMetrics()));
                        GameLogger.e("Делаем все к верху");
                        break;
                    case 1:
                        mainLayout.setPadding(0, 0, 0, 0);
                        GameLogger.e("Делаем все к центру");
                        break;
                    case 2:
                        mainLayout.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, Resources.getSystem().getDisplayMetrics()), 0, 0);
                        GameLogger.e("Делаем все к низу");
                        break;
                    default:
                        break;
                }
                mainLayout.requestLayout();

                // Reapplied on each call: UTF-8 decoding and a transparent background so the
                // panel's drawable shows through.
                getInstance().mText.getSettings().setDefaultTextEncodingName("utf-8");
                getInstance().mText.setBackgroundColor(Color.TRANSPARENT);

                // The argument is a localization key, so the text comes from GameLocalization
                // rather than from pText itself.
                String alias = GameLocalization.getAlias(pText);
                // Stored inside the posted task, so the OK action always matches the text that is
                // on screen.
                getInstance().mOnCloseWindow = pOnClose;
                getInstance().mText.loadDataWithBaseURL("file:///android_asset/", startHTML + alias + endHTML, "text/html", "ru_RU", null);
                getInstance().mText.requestLayout();
                getInstance().mWindowText.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Takes pixel values. Unit 0 passed to applyDimension is the pixel unit, which returns the
     * number unchanged. It touches views directly, so callers run it on the UI thread, as the step
     * code does. Example: left 100, top 200, size 80x40 gives cx = 100 + 40 = 140 and cy = 200 +
     * 20 = 220. With the arrow at (60,160), the direction is (80,60) and atan2 gives about 36.9
     * degrees.
     */
    public static void showRegion(int pLeft, int pTop, int pWidth, int pHeight, Point pArrowPosition, Callable<Void> onClick) {
        // The hole's size comes from the width and height; the left and top panels push it into
        // place.
        getInstance().mClicker.getLayoutParams().width = (int) TypedValue.applyDimension(0, pWidth, Resources.getSystem().getDisplayMetrics());
        getInstance().mClicker.getLayoutParams().height = (int) TypedValue.applyDimension(0, pHeight, Resources.getSystem().getDisplayMetrics());
        getInstance().mLeft.getLayoutParams().width = (int) TypedValue.applyDimension(0, pLeft, Resources.getSystem().getDisplayMetrics());
        getInstance().mTop.getLayoutParams().height = (int) TypedValue.applyDimension(0, pTop, Resources.getSystem().getDisplayMetrics());
        GameLogger.e("Регион "+getInstance().mLeft.getLayoutParams().width+"x"+getInstance().mTop.getLayoutParams().height+"  "+getInstance().mClicker.getLayoutParams().width+"x"+ getInstance().mClicker.getLayoutParams().height);
        getInstance().mLeft.requestLayout();
        getInstance().mTop.requestLayout();
        getInstance().mClicker.requestLayout();

        // Replaces any earlier region action; only the latest showRegion call's callback stays
        // active.
        mInstance.onRegionClick = onClick;

        int x = (int) TypedValue.applyDimension(0, pArrowPosition.x, Resources.getSystem().getDisplayMetrics());
        int y =  (int) TypedValue.applyDimension(0, pArrowPosition.y, Resources.getSystem().getDisplayMetrics());

        // Centre of the hole in the same pixel space as the arrow target.
        int cx = getInstance().mLeft.getLayoutParams().width + getInstance().mClicker.getLayoutParams().width/ 2 ;
        int cy = getInstance().mTop.getLayoutParams().height + getInstance().mClicker.getLayoutParams().height / 2;
        // The arrow flies in from the screen centre, taken from the game's screen resolution.
        int halfScreenWidth = (int) TypedValue.applyDimension(0, GameG.GScreenResolution.getScreenWidth()/2, Resources.getSystem().getDisplayMetrics());
        int halfScreenHeight = (int) TypedValue.applyDimension(0, GameG.GScreenResolution.getScreenHeight()/2, Resources.getSystem().getDisplayMetrics());

        // The vector points from the arrow's final spot toward the hole, so the rotation aims the
        // arrow at it.
        Point direction= new Point(cx - x, cy - y);
        float angle = (float) Math.atan2(direction.y,direction.x);


        // false means each child keeps its own interpolator. The set plays rotation, flight and
        // fade together.
        AnimationSet animset = new AnimationSet(false);
        // The pivot 50,50 is in absolute pixels from the arrow's top-left corner, not a fraction
        // of its size.
        RotateAnimation anim = new RotateAnimation(0.0f,
                (float) Math.toDegrees(angle) ,
                50.0f, 50.0f);
        anim.setRepeatMode(Animation.RESTART);
        anim.setRepeatCount(0);
        anim.setDuration(500);
        anim.setFillAfter(true);
        anim.setFillBefore(true);

        // Offsets by half the arrow's layout size, so the arrow's centre lands on the target
        // point.
        TranslateAnimation tanim = new TranslateAnimation(halfScreenWidth, x - getInstance().mArrow.getLayoutParams().width/2, halfScreenHeight, y - getInstance().mArrow.getLayoutParams().height / 2);
        tanim.setRepeatMode(Animation.RESTART);
        tanim.setRepeatCount(0);
        tanim.setDuration(500);
        tanim.setFillAfter(true);
        tanim.setFillBefore(true);

        // The fade runs 50 ms longer than the other two parts. Fill-after on every part keeps the
        // arrow at its final angle, position and full opacity.
        AlphaAnimation aanim = new AlphaAnimation(0, 1.0f);
        aanim.setRepeatCount(0);
        aanim.setRepeatMode(Animation.RESTART);
        aanim.setDuration(550);
        aanim.setFillAfter(true);
        aanim.setFillBefore(true);

        animset.addAnimation(anim);
        animset.addAnimation(tanim);
        animset.addAnimation(aanim);
        animset.setFillAfter(true);
        animset.setFillBefore(true);

        getInstance().mArrow.startAnimation(animset);

        // Setting the frame layer INVISIBLE and then VISIBLE leaves it visible whatever state it
        // had before.
        mInstance.mWindow.setVisibility(View.INVISIBLE);
        mInstance.mWindow.setVisibility(View.VISIBLE);

    }

    /**
     * Uses mInstance directly, so it needs initialization to have run. It drops the tap action, so
     * a stale action cannot fire later.
     */
    public static void hideRegion() {
        mInstance.onRegionClick = null;
        mInstance.mWindow.setVisibility(View.INVISIBLE);
        System.gc();
    }

    public static int getCurrentStep() {
        return TUTOR_STEP;
    }

    /**
     * Does nothing when asked for the current step. The new step is saved before its case runs, so
     * a crash inside a step still leaves it recorded. startTutor only honours DONE, though.
     */
    public static void setupSTEP(int pStep) {
        if (pStep != TUTOR_STEP) {
            TUTOR_STEP = pStep;
            DatabaseAPI.doUpdateProperty("tutorial", Integer.toString(TUTOR_STEP));

            switch (TUTOR_STEP) {
                // Centred welcome text; OK moves to the shop step.
                case TUTOR_STEP_WELLCOME:
                    showTextWindow("tutor_privetstvie", 1, new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            setupSTEP(TUTOR_STEP_OPEN_SHOP);
                            return null;
                        }
                    });
                    break;

                // Closes every open window, then highlights the shop button. The arrow target sits
                // half a width left of the button and one height above it.
                case TUTOR_STEP_OPEN_SHOP:
                    GameWindowStack.getInstance().closeAll();
                    Rectangle shopRect = GameHUD.getRectFromView(GameUIMainAPI.getInstance().getShopButton());
                    showRegion(shopRect.Left, shopRect.Top, shopRect.Width, shopRect.Height, new Point(shopRect.Left - shopRect.Width / 2, shopRect.Top - shopRect.Height), new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            setupSTEP(TUTOR_STEP_CLICK_STRAWBERRY);
                            return null;
                        }
                    });
                    break;

                // Opens shop tab 1. A single back press returns to OPEN_SHOP, which is a different
                // step, so setupSTEP runs it again.
                case TUTOR_STEP_CLICK_STRAWBERRY:
                    GameUIShopAPI.showShopStorage(1);
                    GameWindowStack.getInstance().setOnceOnBack(new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            setupSTEP(TUTOR_STEP_OPEN_SHOP);
                            return true;
                        }
                    });

                    // The detour through a new thread and runOnUiThread runs the item lookup as a
                    // later UI task, after showShopStorage has returned, rather than inline.
                    Thread aPoster = new Thread() {
                        @Override
                        public void run() {
                            GameActivity.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Rectangle itemRect = GameUIShopAPI.getInstance().getRectPlashka(0);
                                    // Highlights item slot 0, with the arrow right of the slot and
                                    // half a height above it. A tap clears the back handler first,
                                    // so back no longer rewinds during placement.
                                    showRegion(itemRect.Left, itemRect.Top, itemRect.Width, itemRect.Height, new Point(itemRect.Left + itemRect.Width, itemRect.Top - itemRect.Height / 2),
                                            new Callable<Void>() {
                                                @Override
                                                public Void call() throws Exception {
                                                    GameWindowStack.getInstance().setOnceOnBack(null);
                                                    setupSTEP(TUTOR_STEP_PLANT_STRAWBERRY);
                                                    return null;
                                                }
                                            });
                                }
                            });
                        }
                    };
                    aPoster.start();

                    break;
                // Places construction id 0 on a free tile with the camera centred on it, then asks
                // for confirmation. If no info exists for id 0, nothing is set up and the step
                // stays as it is.
                case TUTOR_STEP_PLANT_STRAWBERRY:
                    hideRegion();
                    final GameConstructionInfo gci = DatabaseAPI.getGameObjectConstruction(0);
                    if (gci != null) {
                        Point tile = GameHUD.getFreePoint(gci.getWidth(), gci.getHeight());
                        Point positionCamera = Terrain.getInstance().getCoordinateInPixels(tile.x, tile.y);
                        GameInputController.getInstance().setCameraPosition(positionCamera);

                        final GameObject go = GameObjectManager.getInstance().addGameObject(0, tile.x, tile.y);

                        // Moves the new object to the camera centre, which lines up with the
                        // camera position just set from the free tile.
                        go.doMove(GameActivity.getCamera().getCenterX(), GameActivity.getCamera().getCenterY());

                        GameInputController.setUserAction(GameInputController.UserAction.CREATE_GAME_OBJECT);
                        GameUIShopAPI.hideShopStorage();

                        GameWindowStack.getInstance().setOnceOnBack(null);
                        GameUIApproveButtons.showYesNoButton(
                                new Callable<Boolean>() {
                                    @Override
                                    public Boolean call() throws Exception {
                                        boolean res = false;

                                        // Yes returns false when saving the position fails, and
                                        // true otherwise. The player is charged and the flow moves
                                        // on only after a successful save. Objects that are not
                                        // constructions return true without moving on.
                                        if (go instanceof GameObjectConstruction) {
                                            res = ((GameObjectConstruction) go).SavePosition(false);
                                            if (res) {
                                                // Negative prices are clamped to 0, so coins or
                                                // rubies are never added here. A coins value of -5
                                                // costs 0. Population is added rather than removed.
                                                int priceCoins = Math.max(0, ((GameObjectConstruction) go).getInfo().getCoins());
                                                int priceRubies = Math.max(0, ((GameObjectConstruction) go).getInfo().getRubies());
                                                int pricePopulation = Math.max(0, ((GameObjectConstruction) go).getInfo().getPopulation());

                                                GamePlayer.getInstance().getParameters().addCoins(-priceCoins);
                                                GamePlayer.getInstance().getParameters().addRubies(-priceRubies);
                                                GamePlayer.getInstance().getParameters().addPopulation(pricePopulation);
                                                GameUIMainAPI.getInstance().updateData();

                                                GamePlayer.getInstance().getParameters().recalcUsedResources();
                                                // Keeps the object for the next step, which needs it
                                                // to hook the harvest.
                                                mTutorStrawBerry = go;

                                                setupSTEP(TUTOR_STEP_WAIT_RENT);
                                            }
                                        } else res = true;

                                        return res;
                                    }
                                },
                                new Callable<Boolean>() {
                                    @Override
                                    public Boolean call() throws Exception {
                                        // No removes the placed object, clears the selection,
                                        // input mode and grid, and sends the player back to the
                                        // shop highlight.
                                        go.dispose();
                                        GameObjectManager.getInstance().setSelectedBuild(null);
                                        GameInputController.setUserAction(GameInputController.UserAction.NONE);
                                        Terrain.getInstance().doHideTilesGrid();


                                        setupSTEP(TUTOR_STEP_OPEN_SHOP);
                                        return true;
                                    }
                                });
                    }
                    break;

                // Runs only if this session planted the strawberry. The field is static and not
                // saved, so it is null after a restart. The regeneration time is cut to 30 for the
                // tutorial and the old value is restored on first collect.
                case TUTOR_STEP_WAIT_RENT:
                    if (mTutorStrawBerry != null) {
                        final float oldRegen = ((GameObjectConstruction)mTutorStrawBerry).getDefaultTimeRegeneration();
                        ((GameObjectConstruction)mTutorStrawBerry).setDefaultTimeRegeneration(30);
                        // The collect listener is registered only after OK is pressed on the
                        // congratulation text.
                        showTextWindow("tutor_pozdr", 1, new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                                ((GameObjectConstruction)mTutorStrawBerry).setOnceCollectListener(new GameObjectListeners.GameObjectCollectListener() {
                                    @Override
                                    public void onCollect(GameObject pSender) {
                                        ((GameObjectConstruction) mTutorStrawBerry).setDefaultTimeRegeneration(oldRegen);
                                        // The drop is placed at the sender's coordinates cast to
                                        // int. The drop then takes the strawberry's place in
                                        // mTutorStrawBerry.
                                        Point tile = new Point((int) pSender.getX(), (int) pSender.getY());
                                        mCollectionItemID = new Random().nextInt(5);
                                        mTutorStrawBerry =  new GameObjectDrop(tile, 1, DatabaseAPI.getGameItem(mCollectionItemID));

                                        setupSTEP(TUTOR_STEP_WAIT_COLLECT_DROP);
                                    }
                                });
                                return null;
                            }
                        });
                    }
                    break;

                // Casts the stored object to a drop, so it relies on the previous step having
                // replaced it. Picking the drop up moves to the collections step.
                case TUTOR_STEP_WAIT_COLLECT_DROP:
                    if (mTutorStrawBerry != null) {
                        ((GameObjectDrop)mTutorStrawBerry).setOnceCollectListener(new GameObjectListeners.GameObjectCollectListener() {
                            @Override
                            public void onCollect(GameObject pSender) {
                                 setupSTEP(TUTOR_STEP_SHOW_COLLECTIONS);
                            }
                        });
                    }
                    break;

                // After OK, work is posted to the UI thread, because showRegion touches views
                // directly. The setup is bracketed by a start mark and a send call keyed by the
                // same string.
                case TUTOR_STEP_SHOW_COLLECTIONS:
                    showTextWindow("tutor_coll", 1, new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            GameActivity.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CodeExecuteCalculator.StartMark("ru.lorvitor.fairytale.gameinterface.GameUITutorialFrame.setupSTEP(TUTOR_STEP_SHOW_COLLECTIONS)");
                                    GameWindowStack.getInstance().closeAll();
                                    Rectangle collectionRect = GameHUD.getRectFromView(GameUIMainAPI.getInstance().getCollectionButton());
                                    // Same arrow offset as the shop step, relative to the
                                    // collection button.
                                    showRegion(collectionRect.Left, collectionRect.Top, collectionRect.Width, collectionRect.Height, new Point(collectionRect.Left - collectionRect.Width / 2, collectionRect.Top - collectionRect.Height),
                                            new Callable<Void>() {
                                                @Override
                                                public Void call() throws Exception {
                                                    setupSTEP(TUTOR_STEP_WAIT_CLOSE_COLLECTIONS);
                                                    return null;
                                                }
                                            });
                                    CodeExecuteCalculator.sendToLocalServer("ru.lorvitor.fairytale.gameinterface.GameUITutorialFrame.setupSTEP(TUTOR_STEP_SHOW_COLLECTIONS)");
                                }
                            });
                            return null;
                        }
                    });


                    break;
                // Opens collection page 0 itself, then waits for that menu to close before moving
                // on.
                case TUTOR_STEP_WAIT_CLOSE_COLLECTIONS:
                    hideRegion();

                    GameUICollectionAPI.getInstance().showCollectionMenu(0);
                    GameUICollectionAPI.getInstance().setOnceRunOnClose(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            setupSTEP(TUTOR_STEP_INTERFACE);
                            return null;
                        }
                    });
                    break;

                // Two messages are chained. OK on the first shows the second, and only the
                // second's OK advances. This works because the OK handler clears the old action
                // before running it.
                case TUTOR_STEP_INTERFACE:
                    showTextWindow("tutor_bar", 1, new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            showTextWindow("tutor_knopki", 1, new Callable<Void>() {
                                @Override
                                public Void call() throws Exception {
                                    setupSTEP(TUTOR_STEP_OUTRO);
                                    return null;
                                }
                            });

                            return null;
                        }
                    });
                    break;
                // Final intro text; OK leads into placing construction id 3.
                case TUTOR_STEP_OUTRO:
                    showTextWindow("tutor_vvod", 1, new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            setupSTEP(TUTOR_STEP_BUILD_GNOME);
                            return null;
                        }
                    });
                    break;

                // Same placement flow as the strawberry, with construction id 3. Only the
                // population is added, no coins or rubies are charged, and back now asks to exit
                // instead of rewinding.
                case TUTOR_STEP_BUILD_GNOME:
                    hideRegion();

                    final GameConstructionInfo gnomeInfo = DatabaseAPI.getGameObjectConstruction(3);
                    if (gnomeInfo != null) {
                        Point tile = GameHUD.getFreePoint(gnomeInfo.getWidth(), gnomeInfo.getHeight());
                        Point positionCamera = Terrain.getInstance().getCoordinateInPixels(tile.x, tile.y);
                        GameInputController.getInstance().setCameraPosition(positionCamera);

                        final GameObject gnome = GameObjectManager.getInstance().addGameObject(3, tile.x, tile.y);

                        gnome.doMove(GameActivity.getCamera().getCenterX(), GameActivity.getCamera().getCenterY());

                        GameInputController.setUserAction(GameInputController.UserAction.CREATE_GAME_OBJECT);
                        GameUIShopAPI.hideShopStorage();

                        // Once this is set, a back press cannot undo the gnome step.
                        setExitOnBackClick();
                        GameUIApproveButtons.showYesNoButton(
                                new Callable<Boolean>() {
                                    @Override
                                    public Boolean call() throws Exception {
                                        boolean res = false;

                                        if (gnome instanceof GameObjectConstruction) {
                                            res = ((GameObjectConstruction) gnome).SavePosition(false);
                                            if (res) {

                                                // Clamped at 0, so a negative population value adds
                                                // nothing.
                                                int pricePopulation = Math.max(0, ((GameObjectConstruction) gnome).getInfo().getPopulation());

                                                GamePlayer.getInstance().getParameters().addPopulation(pricePopulation);
                                                GameUIMainAPI.getInstance().updateData();

                                                GamePlayer.getInstance().getParameters().recalcUsedResources();
                                               	setupSTEP(TUTOR_STEP_DONE);
                                            }
                                        } else res = true;

                                        return res;
                                    }
                                },
                                new Callable<Boolean>() {
                                    @Override
                                    public Boolean call() throws Exception {
                                        // No always returns false.
                                        return false;
                                    }
                                });
                        // The two flags are passed straight to showButton after the handlers are
                        // set.
                        GameUIApproveButtons.getInstance().showButton(true,false);
                    }
                    break;
                // Hides the overlay, drops the arrow and panel drawables, and clears the back
                // override. It then saves the player data and all territory blocks and shows the
                // season window.
                case TUTOR_STEP_DONE:
                    hideRegion();

                    mInstance.mWindowText.findViewById(R.id.tutor_wnd).setBackgroundDrawable(null);

                    GameWindowStack.getInstance().setOnceOnBack(null);
                    mInstance.mArrow.setBackgroundDrawable(null);

                    System.gc();
                    GameLogger.i("Туториал окончен. Сохранение состояния игрока. Дальше идет все как обычно.");

                    GamePlayer.getInstance().getParameters().SavePlayerData();
                    GameTerritory.saveAllBlockToDB();
                    GameUISeasonWindow.getInstance().showSeason(false);
                    break;
            }
        }
    }

    /**
     * The back handler is one-shot, so it registers itself again each time. This keeps every later
     * back press routed to the exit confirmation.
     */
    private static void setExitOnBackClick() {
        GameWindowStack.getInstance().setOnceOnBack(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Returns false after asking, leaving the decision to the confirmation.
                GameWindowStack.getInstance().confirmExit();
                setExitOnBackClick();
                return false;
            }
        });
    }
}
