/*
 * Drives one story quest through closed, in-progress and completed states and keeps that state in
 * the `user_quests` table. The constructor builds the quest's actions from the database and
 * restores the saved state. If the quest was already in progress, it resumes straight away.
 * checkNextAction starts every closed action whose required action is done, and doActionIsComplete
 * completes the quest once no action is left in progress. Completion notifies the shared static
 * listener and then the owning act. The static helpers read a quest's saved state or name without
 * building a quest object.
 */
package ru.lorvitor.fairytale.story;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.listeners.GameStoryQuestListener;
import ru.lorvitor.fairytale.sql.DatabaseAPI;
import ru.lorvitor.fairytale.sql.DatabaseOpenHelper;
import ru.lorvitor.fairytale.sql.info.GameStoryActionInfo;
import ru.lorvitor.fairytale.sql.info.GameStoryQuestInfo;
import ru.lorvitor.tools.DatabaseWriter;

public class GameStoryQuest extends GameStoryClass {

    /**
     * The ordinal of each constant is what gets stored in the database, so reordering or inserting
     * constants changes the meaning of rows already saved.
     */
    public static enum QuestState {
        CLOSED, IN_ACTION, COMPLETED
    }

    /**
     * One listener is shared by every quest; when it is null, events are simply not reported.
     */
    private static GameStoryQuestListener mListener;

    public static void setListener(GameStoryQuestListener pListener) {
        mListener = pListener;
    }

    private final GameStoryQuestInfo mInfo;
    private final GameStoryAct mAct;
    private QuestState mState = QuestState.CLOSED;
    private List<GameStoryAction> mActions;

    public GameStoryQuest(GameStoryQuestInfo pInfo, GameStoryAct pAct) {
        mInfo = pInfo;
        mAct = pAct;
        mState = QuestState.CLOSED;
        List<GameStoryActionInfo> actionsInfo = DatabaseAPI.getAllStoryActionsInQuest(pInfo.getID());
        mActions = new ArrayList<GameStoryAction>();
        for (int i = 0; i < actionsInfo.size(); i++) {
            mActions.add(new GameStoryAction(actionsInfo.get(i), this));
        }
        // The state is restored only after the actions exist, so that doActionIsComplete can
        // resume a quest that was saved while in progress.
        checkDB();
        // For a restored IN_ACTION quest, this starts any actions that are now unlocked. If none
        // ends up in progress, the quest completes at once.
        doActionIsComplete();
    }

    public GameStoryQuestInfo getInfo() {
        return mInfo;
    }

    public QuestState getState() {
        return mState;
    }

    public List<GameStoryAction> getActions() {
        return mActions;
    }

    public GameStoryAct getAct() {
        return mAct;
    }

    /**
     * Quests that are closed or already completed are left alone, so completion cannot fire twice
     * through this path.
     */
    protected void doActionIsComplete() {
        if (mState == QuestState.IN_ACTION) {
            if (!checkNextAction()) {
                doComplete();
            }
        }
    }

    /**
     * An action with a required ID below zero starts unconditionally. Otherwise it starts only
     * when the action with that ID in this quest is COMPLETED. A required ID that matches no
     * action here leaves the action closed. The result is true when at least one action is
     * IN_PROGRESS after the pass.
     */
    public boolean checkNextAction() {
        for (int i = 0; i < mActions.size(); i++) {
            if (mActions.get(i).getState() == GameStoryAction.ActionState.CLOSED) {
                int reqActionID = mActions.get(i).getInfo().getRequireActionID();
                if (reqActionID >= 0) {
                    for (int j = 0; j < mActions.size(); j++) {
                        if (mActions.get(j).getInfo().getID() == reqActionID) {
                            if (mActions.get(j).getState() == GameStoryAction.ActionState.COMPLETED) {
                                mActions.get(i).doStart();
                                break;
                            }
                        }
                    }
                } else {
                    mActions.get(i).doStart();
                }
            }
        }
        return getActiveActions().size() > 0;
    }

    protected void doComplete() {
        // The state is saved before the listener and the act are told, so anything they read from
        // the database already sees the quest as completed.
        mState = QuestState.COMPLETED;
        saveToDB();
        if (mListener != null)
            mListener.onComplete(this);
        mAct.doCompleteQuest();
    }

    /**
     * onActivate fires before the state is saved. The actions start through checkNextAction, so
     * one that requires another waits until that one is completed.
     */
    protected void doStart() {
        mState = QuestState.IN_ACTION;
        if (mListener != null)
            mListener.onActivate(this);
        saveToDB();
        checkNextAction();
    }

    protected void doNotify() {
        saveToDB();
        if (mListener != null)
            mListener.onNotify(this);
    }

    public List<GameStoryAction> getActiveActions() {
        List<GameStoryAction> result = new ArrayList<GameStoryAction>();
        for (int i = 0; i < mActions.size(); i++) {
            if (mActions.get(i).getState() == GameStoryAction.ActionState.IN_PROGRESS) {
                result.add(mActions.get(i));
            }
        }
        return result;
    }

    @Override
    protected void checkDB() {
        String query =
                "SELECT state FROM `user_quests`"
                        + " WHERE id=" + mInfo.getID()
                        + ";";
        SQLiteDatabase db = DatabaseOpenHelper.getInstance().getReadableDatabase();
        Cursor c = db.rawQuery(query, null);
        try {
            // With no row for this quest, it is treated as never started.
            if (c.moveToNext()) {
                try {
                    // The stored integer is used as an index into values(), matching the ordinal
                    // written by saveToDB.
                    mState = QuestState.values()[DatabaseOpenHelper.getInstance().getInt(c, "state") ];
                } catch (NoSuchFieldException e) {
                    mState = QuestState.CLOSED;
                    GameLogger.e("", e);
                }
            } else {
                mState = QuestState.CLOSED;
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    @Override
    protected void saveToDB() {
        // Writes one (id, state ordinal) pair. INSERT OR REPLACE overwrites a row that conflicts
        // on the table's unique key, instead of failing.
        DatabaseWriter.executeSQL(
                "INSERT OR REPLACE INTO `user_quests` VALUES ( "
                        + mInfo.getID()
                        + "," + mState.ordinal()
                        + ");"
                , null);
    }

    /**
     * Returns false when the quest has no saved row or when the state column cannot be read.
     */
    public static final boolean isQuestDone(int pQuestID) {
        String query =
                "SELECT state FROM `user_quests`"
                        + " WHERE id=" + pQuestID
                        + ";";
        SQLiteDatabase db = DatabaseOpenHelper.getInstance().getReadableDatabase();
        Cursor c = db.rawQuery(query, null);
        try {
            if (c.moveToNext()) {
                try {
                    return QuestState.values()[DatabaseOpenHelper.getInstance().getInt(c, "state") ]
                            == QuestState.COMPLETED;
                } catch (NoSuchFieldException e) {
                    GameLogger.e("", e);
                }
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return false;
    }

    public static final String getQuestName(int pQuestID) {
        String query =
                "SELECT name FROM `quest`"
                        + " WHERE id=" + pQuestID
                        + ";";
        SQLiteDatabase db = DatabaseOpenHelper.getInstance().getReadableDatabase();
        Cursor c = db.rawQuery(query, null);
        // The cursor is closed in the inner finally when a row exists, and below when it does not.
        // On either path, "error get quest" is the fallback text.
        if (c.moveToNext()) {
            try {
                return DatabaseOpenHelper.getInstance().getString(c, "name");
            } catch (NoSuchFieldException e) {
                GameLogger.e("", e);
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }

        return "error get quest";
    }
}
