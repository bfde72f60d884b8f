/*
 * Keeps one shared player whose GamePlayerParameters are loaded from the database when a player
 * row exists, or saved as defaults when it does not. checkIn, which
 * GamePlayerParameters.SavePlayerData calls after its saves, reads timestamps and counters from
 * the properties store. From them it decides whether to show the Facebook group and Google Play
 * prompts and whether a daily reward is due, writes the updated values back, and posts the gold
 * map to the UI thread. The other methods keep per-item and per-collection counts in the
 * user_items and user_collections tables: each reads the current count, then writes the new one
 * with INSERT OR REPLACE.
 */
package ru.lorvitor.fairytale.player;

import android.database.Cursor;

import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.GameG;
import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.gameinterface.GameUIConfirmResourceAPI;
import ru.lorvitor.fairytale.gameinterface.GameUIConfirmWindow;
import ru.lorvitor.fairytale.gameinterface.GameUIMainAPI;
import ru.lorvitor.fairytale.gameinterface.GameUIMapGoldAPI;
import ru.lorvitor.fairytale.gameinterface.GameUITutorialFrame;
import ru.lorvitor.fairytale.sql.DatabaseAPI;
import ru.lorvitor.fairytale.sql.DatabaseOpenHelper;
import ru.lorvitor.fairytale.sql.info.GameItemInfo;
import ru.lorvitor.tools.CodeExecuteCalculator;
import ru.lorvitor.tools.DatabaseWriter;

public class GamePlayer {
    /**
     * Created lazily by getInstance; the constructor is also public, so other code can build
     * further instances, and each one loads or saves the player row.
     */
    private static GamePlayer Instance;

    public static GamePlayer getInstance() {
        if (Instance == null) Instance = new GamePlayer();
        return Instance;
    }

    private GamePlayerParameters mParameters;
    /**
     * Stays -1 until checkIn has run with a timer; after that it holds the streak value checkIn
     * computed.
     */
    private int mCheckInDays = -1;

    public GamePlayer() {
        mParameters = new GamePlayerParameters();
        // For a new player, the defaults set by the GamePlayerParameters constructor become the
        // stored row.
        if (DatabaseAPI.isPlayerCreated()) mParameters.Load();
        else mParameters.Save();
    }

    public GamePlayerParameters getParameters() {
        return mParameters;
    }

    public int getCurrentCheckInDays() {
        return mCheckInDays;
    }

    /**
     * Starts the asynchronous award request first, so server awards may arrive before or after the
     * check-in reward below.
     */
    public void checkIn() {
        CodeExecuteCalculator.StartMark("ru.lorvitor.fairytale.player.GamePlayer.checkIn()");
        getParameters().checkAwards();
        boolean needShowMap = false;
        String fbGroup_lastTime = DatabaseAPI.getProperty("fbgroup_lasttime");
        String googlePlay_lastTime = DatabaseAPI.getProperty("googleplay_lasttime");
        String googlePlay_done = DatabaseAPI.getProperty("googleplay_done");
        String fbGroup_done = DatabaseAPI.getProperty("fbgroup_done");
        String startNum = DatabaseAPI.getProperty("startnum");
        int startNum_i = 0;
        if (startNum != null) startNum_i = Integer.parseInt(startNum);
        String lastCheckIn_s = DatabaseAPI.getProperty("last_check_in");
        String checkInDays_s = DatabaseAPI.getProperty("check_in_days");
        // A missing or blank check_in_days counts as -1, the value before any consecutive day.
        if (checkInDays_s == null || checkInDays_s.trim().intern() == "") checkInDays_s = "-1";
        int checkInDays = Integer.parseInt(checkInDays_s);
        // Without a timer nothing else runs, and mCheckInDays keeps its previous value.
        if (GameActivity.getInstance().getTimer() != null) {
            final long currentTime = GameActivity.getInstance().getTimer().getTime();
            long fbg_lt;
            // A missing fbgroup_lasttime starts at now, so the first Facebook prompt waits the
            // full 259200000 ms (72 hours).
            if (fbGroup_lastTime == null || fbGroup_lastTime.trim().intern() == "") fbg_lt = currentTime;
            else fbg_lt = Long.parseLong(fbGroup_lastTime);
            long gp_lt;
            // The default of -86400000 makes currentTime - gp_lt at least 86400000 for any
            // non-negative time, so the first Google Play prompt passes the 24-hour test at once.
            if (googlePlay_lastTime == null || googlePlay_lastTime.trim().intern() == "") gp_lt = -86400000;
            else gp_lt = Long.parseLong(googlePlay_lastTime);
            long gp_d;
            // A missing *_done value counts as 0, which allows its prompt. A negative value blocks
            // it, and so does googleplay_done once the store prompt has set it to 1.
            if (googlePlay_done == null || googlePlay_done.trim().intern() == "") gp_d = 0;
            else gp_d = Long.parseLong(googlePlay_done);
            long fbg_d;
            if (fbGroup_done == null || fbGroup_done.trim().intern() == "") fbg_d = 0;
            else fbg_d = Long.parseLong(fbGroup_done);
            // Shown only at tutorial step TUTOR_STEP_DONE, from the second start on.
            if (GameUITutorialFrame.getCurrentStep() == GameUITutorialFrame.TUTOR_STEP_DONE && startNum_i > 1 && fbg_d >= 0 && currentTime - fbg_lt >= 259200000) {
                fbg_lt = currentTime;
                GameUIConfirmWindow.getInstance().showFacebookGroupConnect();
            }
            // Written on every call, so a missing value is stored as the current time.
            DatabaseAPI.doUpdateProperty("fbgroup_lasttime", Long.toString(fbg_lt));
            // The Google Play prompt also needs more than 300000 ms of game time, gp_d exactly 0,
            // and 86400000 ms (24 hours) since it was last shown.
            if (GameActivity.getInstance().getTimer().getGameTime() > 300000 && GameUITutorialFrame.getCurrentStep() == GameUITutorialFrame.TUTOR_STEP_DONE && startNum_i > 1 && gp_d == 0 && currentTime - gp_lt >= 86400000) {
                gp_lt = currentTime;
                GameUIConfirmResourceAPI.getInstance().showGooglePlayConnect();
            }
            DatabaseAPI.doUpdateProperty("googleplay_lasttime", Long.toString(gp_lt));
            long lastCheckIn;
            // The first check-in only stores now and the current streak, with no reward; the
            // elapsed time below is then 0, so no prize is paid.
            if (lastCheckIn_s == null || lastCheckIn_s.trim().intern() == "") {
                lastCheckIn = currentTime;
                DatabaseAPI.doUpdateProperty("last_check_in", Long.toString(lastCheckIn));
                DatabaseAPI.doUpdateProperty("check_in_days", Integer.toString(checkInDays));
            } else lastCheckIn = Long.parseLong(lastCheckIn_s);
            // Gaps shorter than 24 hours change nothing and keep the old last_check_in. From 24 up
            // to 48 hours extends the streak. 48 hours or more resets it to -1 with no prize.
            if (currentTime - lastCheckIn >= 86400000) {
                if (currentTime - lastCheckIn >= 172800000) {
                    checkInDays = -1;
                } else {
                    checkInDays++;
                    needShowMap = true;
                    // The prize slot cycles through five values; slot 4 pays rubies and the others
                    // pay coins. Example: a stored 8 becomes 9, 9 % 5 = 4, so PRIZE_DAYS[4] rubies
                    // are added; a stored -1 becomes 0 and pays PRIZE_DAYS[0] coins.
                    int i = checkInDays % 5;
                    if (i != 4) getParameters().addCoins(GameG.GCheckIn.PRIZE_DAYS[i]);
                    else getParameters().addRubies(GameG.GCheckIn.PRIZE_DAYS[i]);
                    GameUIMainAPI.getInstance().updateData();
                }
                // A reset also restarts the clock, so a check-in on the next day takes the streak
                // from -1 to 0.
                lastCheckIn = currentTime;
                DatabaseAPI.doUpdateProperty("last_check_in", Long.toString(lastCheckIn));
                DatabaseAPI.doUpdateProperty("check_in_days", Integer.toString(checkInDays));
            }
            this.mCheckInDays = checkInDays;
            if (needShowMap) {
                // checkIn can run on the thread started by SavePlayerData, so the map is posted to
                // the UI thread; it reads mCheckInDays only when it runs.
                GameActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GameUIMapGoldAPI.showMap(getCurrentCheckInDays(), true);
                    }
                });
            }
            CodeExecuteCalculator.sendToLocalServer("ru.lorvitor.fairytale.player.GamePlayer.checkIn()");
        }
    }

    /**
     * Adds pCount to the stored count: with 3 stored and pCount 2 the row becomes (id, 5). The
     * values are positional, so the table's columns must be item id, then count. The read and the
     * write are separate statements.
     */
    public void collectCollectionItem(GameItemInfo pCollectionItem, int pCount) {
        StringBuilder builder = new StringBuilder();
        builder.append("INSERT OR REPLACE INTO `").append("").append("user_items")
                .append("").append("` VALUES (")
                .append(pCollectionItem.getID()).append(",")
                .append(getCountCollectionItem(pCollectionItem.getID()) + pCount).append(");");
        DatabaseWriter.executeSQL(builder.toString(), null);
    }

    /**
     * Gives 0 when no row matches or when the query throws; the exception is logged.
     */
    public int getCountCollectionItem(int pItemID) {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ").append("count").append(" FROM `").append("").append("user_items")
                .append("").append("` WHERE ").append("itemid").append(" = ")
                .append(pItemID).append(";");
        try {
            Cursor c = getCursor(builder.toString());
            try {
                if (c.getCount() > 0) {
                    return DatabaseOpenHelper.getInstance().getInt(c, "count");
                } else return 0;
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
        } catch (Exception e) {
            GameLogger.e("", e);
        }
        return 0;
    }

    /**
     * Finds the item by name through a join with items; single quotes in the name are doubled so
     * it stays one SQL string literal.
     */
    public int getCountCollectionItem(String pItemName) {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ui.").append("count").append(" FROM `").append("").append("user_items")
                .append("").append("` ui inner join `").append("").append("items").append("")
                .append("` i  on ui.").append("itemid").append("=i.id and i.")
                .append("name").append("='").append(pItemName == null ? null : pItemName.replace("'", "''")).append("';");
        try {
            Cursor c = getCursor(builder.toString());
            try {
                if (c.getCount() > 0) {
                    return DatabaseOpenHelper.getInstance().getInt(c, "count");
                } else return 0;
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
        } catch (Exception e) {
            GameLogger.e("", e);
        }
        return 0;
    }

    /**
     * The read and the write both run on the update thread; a missing row counts as 0, so the
     * first collection stores 1.
     */
    public void collectCollection(final int pCollectionID) {
        GameActivity.getInstance().runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                // The previous count of this collection
                Cursor c = DatabaseOpenHelper.getInstance().getReadableDatabase().rawQuery("SELECT count FROM user_collections WHERE collection = ?", new String[] { String.valueOf(pCollectionID) });
                int count = c.moveToFirst() ? c.getInt(0) : 0;
                c.close();
                StringBuilder builder = new StringBuilder();
                builder.append("INSERT OR REPLACE INTO `").append("").append("user_collections")
                        .append("").append("` VALUES (")
                        .append(pCollectionID).append(",")
                        .append(count + 1).append(");");
                DatabaseWriter.executeSQL(builder.toString(), null);
            }
        });

    }

    /**
     * True only when a row exists and its count is positive; query errors are logged and give
     * false.
     */
    public boolean isCollectionCollected(int pCollectionID) {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ").append("count").append(" FROM `").append("").append("user_collections")
                .append("").append("` WHERE ").append("collection").append(" = ")
                .append(pCollectionID).append(";");
        try {
            Cursor c = getCursor(builder.toString());
            try {
                if (c.getCount() > 0) {
                    return DatabaseOpenHelper.getInstance().getInt(c, "count") > 0;
                } else return false;
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
        } catch (Exception e) {
            GameLogger.e("", e);
        }
        return false;
    }

    /**
     * Moves to the first row so callers can read columns right after checking getCount; closing
     * the cursor is left to the caller.
     */
    private Cursor getCursor(String pQuery) {
        Cursor result = DatabaseOpenHelper.getInstance().getWritableDatabase().rawQuery(pQuery, null);
        result.moveToFirst();
        return result;
    }
}
