/*
 * Holds one level's row: its number, its coin and ruby rewards, and the experience it needs;
 * GamePlayerParameters reads the next level's row through getLevel.
 */
package ru.lorvitor.fairytale.player;

import java.util.HashMap;
import java.util.Map;

import ru.lorvitor.fairytale.sql.DatabaseAPI;

public class GamePlayerLevel {

    /**
     * Delegates to DatabaseAPI; setLevel treats a null result as a missing level.
     */
    public static GamePlayerLevel getLevel(int pLevel) {
        return DatabaseAPI.getLevel(pLevel);
    }

    private int mLevel;
    private long mCoins;
    private long mRubies;
    private long mExperience;
    /**
     * Starts empty, and getItems returns this map itself, so changes made by callers alter this
     * object.
     */
    private Map<String, Integer> mItems;

    public GamePlayerLevel(int pLevel, long pCoins, long pRubies, long pExperience) {
        mLevel = pLevel;
        mCoins = pCoins;
        mRubies = pRubies;
        mExperience = pExperience;
        mItems = new HashMap<String, Integer>();
    }

    public int getLevel() {
        return mLevel;
    }

    public long getCoins() {
        return mCoins;
    }

    public long getRubies() {
        return mRubies;
    }

    public long getExperience() {
        return mExperience;
    }

    public Map<String, Integer> getItems() {
        return mItems;
    }

}
