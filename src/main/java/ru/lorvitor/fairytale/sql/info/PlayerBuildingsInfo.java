/*
 * Immutable record of one placed building of the player: id, building id, position, rotation,
 * built flag, last collect and build times, collected count and level. All values are set once in
 * the constructor without checks and read through getters. parseBoolean turns stored integer flags
 * into booleans, and toString renders most fields as text.
 */
package ru.lorvitor.fairytale.sql.info;

public class PlayerBuildingsInfo {
    private final int mID;
    private final int mBuilding;
    private final int mX;
    private final int mY;
    private final boolean mRotate;
    private final boolean mBuilded;
    private final int mLastCollect;
    private final int mBuildTime;
    private final int mCountCollected;
    private final int mLevel;

    public PlayerBuildingsInfo(final int pID, final int pBuilding, final int pX,
                               final int pY, final boolean pRotate, final boolean pBuilded,
                               final int pLastCollect, final int pBuildTime, int pCountCollected,
                               final int pLevel) {
        this.mID = pID;
        this.mBuilding = pBuilding;
        this.mX = pX;
        this.mY = pY;
        this.mRotate = pRotate;
        this.mBuilded = pBuilded;
        this.mLastCollect = pLastCollect;
        this.mBuildTime = pBuildTime;
        this.mCountCollected = pCountCollected;
        this.mLevel = pLevel;
    }

    public int getID() {
        return this.mID;
    }

    public int getBuilding() {
        return this.mBuilding;
    }

    public int getX() {
        return this.mX;
    }

    public int getY() {
        return this.mY;
    }

    public boolean getRotate() {
        return this.mRotate;
    }

    public boolean getBuilded() {
        return this.mBuilded;
    }

    public int getLastCollect() {
        return this.mLastCollect;
    }

    public int getBuildTime() {
        return this.mBuildTime;
    }

    public int getCountCollected() {
        return this.mCountCollected;
    }

    public int getLevel() {
        return this.mLevel;
    }

    /**
     * Only 1 maps to true; 0 and any other value, such as 2 or -1, map to false.
     */
    public static boolean parseBoolean(final int pInt) {
        return pInt == 1;
    }

    @Override
    public String toString() {
        // Lists id through build time; the collected count and level are not included.
        StringBuilder aBuilder = new StringBuilder();

        aBuilder.append("id = ").append(this.getID()).append(" building = ")
                .append(this.getBuilding()).append(" X = ").append(this.getX())
                .append(" Y = ").append(this.getY()).append(" rotate = ")
                .append(this.getRotate()).append(" builded = ")
                .append(this.getBuilded()).append(" LastCollect = ")
                .append(this.getLastCollect()).append(" BildTime = ")
                .append(this.getBuildTime());

        return aBuilder.toString();
    }
}
