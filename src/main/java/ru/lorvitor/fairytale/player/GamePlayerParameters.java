/*
 * Holds the player's resources, population, level and experience, with an upper cap in each
 * setter, and loads or saves them through DatabaseAPI. The level fields follow mCurrentLevel, the
 * row of the next level, whose experience is the threshold setExperience compares against;
 * crossing it pays that row's coins and rubies and raises the level. SavePlayerData persists the
 * player, constructions and modifiers on a new thread, then runs GamePlayer.checkIn. checkAwards
 * asks the award server for coins and rubies, and recalcUsedResources rebuilds population and
 * fabulousness from the construction list.
 */
package ru.lorvitor.fairytale.player;

import ru.lorvitor.ams.AMSCore;
import ru.lorvitor.ams.AMSSimpleListener;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.GameG;
import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.gameinterface.GameUIMainAPI;
import ru.lorvitor.fairytale.gameinterface.GameUIPreloader;
import ru.lorvitor.fairytale.gameobjects.GameObjectConstruction;
import ru.lorvitor.fairytale.gameobjects.GameObjectManager;
import ru.lorvitor.fairytale.listeners.GamePlayerListener;
import ru.lorvitor.fairytale.modificators.GameModificatorManager;
import ru.lorvitor.fairytale.sql.DatabaseAPI;

public class GamePlayerParameters {
    private String mId;
    private long mCoins, mRubies;
    private int mFabulousness, mLevel;
    private long mExperience, mLevelExperience;
    private int mPopulation, mMaxPopulation;
    private GamePlayerLevel mCurrentLevel;
    /**
     * Set once the maximum level is reached; while it is set, setExperience pins experience at the
     * threshold.
     */
    private boolean mNotAddExperience;

    public GamePlayerParameters() {

        mRubies = GameG.GPlayer.START_RUBIES();
        mFabulousness = GameG.GPlayer.START_FABULOUSNESS();
        mLevel = GameG.GPlayer.START_LEVEL();
        mExperience = GameG.GPlayer.START_EXPERIENCE();
        mPopulation = GameG.GPlayer.START_POPULATION();
        mMaxPopulation = GameG.GPlayer.START_MAX_POPULATION();
        mCoins = GameG.GPlayer.START_COINS();
        // The row for START_LEVEL + 1 must exist here, because getExperience is called on it with
        // no null check, unlike in setLevel.
        mCurrentLevel = GamePlayerLevel.getLevel(mLevel + 1);
        mLevelExperience = mCurrentLevel.getExperience();
    }

    public void Load() {
        DatabaseAPI.doLoadPlayer(this);
    }
    public void Save() {
        DatabaseAPI.doSavePlayer(this);
    }

    public void SavePlayerData()
    {
        // Saves only in preloader state LOADED. In any other state the call returns and nothing is
        // saved.
        if (GameUIPreloader.getInstance().getState() != GameUIPreloader.LOADED) return;

        // The player row is saved first, then constructions and modifiers, then checkIn runs; any
        // reward checkIn adds comes after the player save, so a later save writes it.
        Thread t = new Thread()
        {
            @Override
            public void run() {
                GamePlayerParameters.this.Save();

                GameObjectManager.getInstance().saveAllConstructions();
                GameModificatorManager.getInstance().saveModificators();

                GamePlayer.getInstance().checkIn();
            }
        };
        t.start();
    }

    public String getId() {
        return mId;
    }

    public void setId(String pId) {
        this.mId = pId;
    }

    public long getCoins() {
        return mCoins;
    }

    public void setCoins(long pCoins) {
        // Only an upper cap applies; negative amounts pass through unchanged.
        this.mCoins = Math.min(pCoins, 9999999);
    }

    public long getRubies() {
        return mRubies;
    }

    public void setRubies(long pRubies) {
        this.mRubies = Math.min(pRubies, 99999);
    }

    public int getFabulousness() {
        return mFabulousness;
    }

    public void setFabulousness(int pFabulousness) {
        this.mFabulousness = Math.min(pFabulousness, 99999);
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int pLevel) {
        // Capped at 99; the threshold becomes the experience of level mLevel + 1, or 100 when that
        // row is missing.
        mLevel = Math.min(pLevel, 99);
        mCurrentLevel = GamePlayerLevel.getLevel(mLevel + 1);
        if (mCurrentLevel == null) {
            GameLogger.e("ИПАТЬ НЕТ СЛЕДУЮЩЕГО УРОВНЯ " + (mLevel + 1));
            setLevelExperience(100);
        } else setLevelExperience(mCurrentLevel.getExperience());
    }

    public long getExperience() {
        return mExperience;
    }

    /**
     * The comparison is strict: with a threshold of 100, an experience of exactly 100 gives no
     * level-up.
     */
    public void setExperience(long pExperience) {
        if (mNotAddExperience) {
            mExperience = getLevelExperience();
            return;
        }
        mExperience = pExperience;
        // Only the excess is carried over, level by level: with thresholds 100 and 150, a total
        // of 280 gains two levels and leaves 30.
        while (mExperience > getLevelExperience() && !mNotAddExperience) {
            mExperience = mExperience - getLevelExperience();
            if (getLevel() < DatabaseAPI.getMaxLevel()) {
                // Rewards come from the row for level + 1, read before addLevel replaces
                // mCurrentLevel. The listener receives a copy of that row once the level is
                // raised, so that the save it starts keeps the new level.
                addCoins(mCurrentLevel.getCoins());
                addRubies(mCurrentLevel.getRubies());
                GamePlayerLevel reached = new GamePlayerLevel(mCurrentLevel.getLevel(), mCurrentLevel.getCoins(),
                        mCurrentLevel.getRubies(), mCurrentLevel.getExperience());
                addLevel(1);
                if (mListener != null) {
                    mListener.onLevelUp(reached);
                }
                mNotAddExperience = false;
            } else {
                // At the maximum level the loop ends with the excess left after subtraction; the
                // next setExperience call replaces it with the threshold.
                mNotAddExperience = true;
            }
        }
    }

    public long getLevelExperience() {
        return mLevelExperience;
    }

    public void setLevelExperience(long pLevelExperience) {
        this.mLevelExperience = pLevelExperience;
    }

    public int getPopulation() {
        return mPopulation;
    }

    public void setPopulation(int pPopulation) {
        // Capped at the current maximum, so the maximum must be set first, as recalcUsedResources
        // does.
        mPopulation = Math.min(pPopulation, getMaxPopulation());
    }

    public int getMaxPopulation() {
        return mMaxPopulation;
    }

    public void setMaxPopulation(int pMaxPopulation) {
        this.mMaxPopulation = Math.min(pMaxPopulation, 999);
    }

    public void addCoins(long pValue) {
        setCoins(getCoins() + pValue);
    }

    public void addRubies(long pValue) {
        setRubies(getRubies() + pValue);
    }

    public void addFabulousness(long pValue) {
        // The long sum is narrowed to int before the cap applies.
        setFabulousness((int) (getFabulousness() + pValue));
    }

    public void addExperience(long pValue) {
        setExperience(getExperience() + pValue);
    }

    public void addPopulation(long pValue) {
        setPopulation((int) (getPopulation() + pValue));
    }

    public void addMaxPopulation(long pValue) {
        setMaxPopulation((int) (getMaxPopulation() + pValue));
    }

    public void addLevel(int pValue) {
        // Goes through setLevel, so the cap applies and the next threshold is reloaded.
        setLevel(getLevel() + pValue);
    }

    /**
     * The base maximum population is 5. A construction that has started and is not disposed adds
     * its population even while unbuilt; once built with build info, it also adds fabulousness and
     * maximum population. Example: one built house with population 2 and build population 4 gives
     * population 2 and a maximum of 9.
     */
    public void recalcUsedResources() {
        int population = 0;
        int maxPopulation = 5;
        int fabulousness = 0;

        for (int i = 0; i < GameObjectManager.getInstance().getObjectList().size(); i++) {

            if (GameObjectManager.getInstance().getObjectList().get(i) instanceof GameObjectConstruction) {
                GameObjectConstruction construction = (GameObjectConstruction) GameObjectManager.getInstance().getObjectList().get(i);
                if (construction.getStartBuild() && !construction.isDisposed()) {
                    population += construction.getInfo().getPopulation();
                    if (construction.getInfo().getBuild() != null && construction.isBuilt()) {
                        fabulousness += construction.getInfo().getBuild().getFabulousness();
                        maxPopulation += construction.getInfo().getBuild().getPopulation();
                    }
                }
            }

        }
        setMaxPopulation(maxPopulation);
        setPopulation(population);
        setFabulousness(fabulousness);
        GameUIMainAPI.getInstance().updateData();
        // The save runs only in preloader state LOADED, so a recalculation at other times is not
        // stored.
        SavePlayerData();
    }

    public void checkAwards() {
        // Offline, nothing is requested.
        if (GameActivity.getInstance().isOnline())
            AMSCore.getInstance(GameActivity.getInstance()).doRequestAward(new AMSSimpleListener() {
                @Override
                public void onError(Object o) {
                    // The error object is read as an Integer; code 404 starts a new request and
                    // any other code is dropped.
                    int errorCode = (Integer) o;
                    if (errorCode == 404) checkAwards();

                }

                @Override
                public void onComplete(Object o) {
                    // The result is read as int[] {coins, rubies}; only positive amounts are added
                    // and saved, and the display is refreshed either way.
                    int coins = ((int[]) o)[0];
                    int rubies = ((int[]) o)[1];
                    if (coins > 0) {
                        GamePlayer.getInstance().getParameters().addCoins(coins);
                    }
                    if (rubies > 0) {
                        GamePlayer.getInstance().getParameters().addRubies(rubies);
                    }
                    if (coins > 0 || rubies > 0) GamePlayerParameters.this.SavePlayerData();
                    GameUIMainAPI.getInstance().updateData();
                }
            });
    }

    /**
     * Static, so one listener is shared by every instance; setExperience calls it on each
     * level-up.
     */
    private static GamePlayerListener mListener;

    public static void setPlayerListener(GamePlayerListener pListener) {
        mListener = pListener;
    }

}
