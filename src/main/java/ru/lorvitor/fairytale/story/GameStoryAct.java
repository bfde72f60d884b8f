/*
 * Holds one story act with its quests and progress state, moving it through CLOSED, IN_ACTION and
 * the two completed states. The constructor builds a GameStoryQuest for each quest stored for the
 * act and restores the saved state with checkDB. It then runs doCompleteQuest, so a restored act
 * opens newly available quests or completes. checkNextQuest starts closed quests whose
 * prerequisite is done and reports whether a required quest is still active. doComplete and
 * doStart save the state to user_acts and notify the shared listener.
 */
package ru.lorvitor.fairytale.story;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.listeners.GameStoryActListener;
import ru.lorvitor.fairytale.sql.DatabaseAPI;
import ru.lorvitor.fairytale.sql.DatabaseOpenHelper;
import ru.lorvitor.fairytale.sql.info.GameStoryActInfo;
import ru.lorvitor.fairytale.sql.info.GameStoryQuestInfo;
import ru.lorvitor.tools.DatabaseWriter;

public class GameStoryAct extends GameStoryClass {
    /**
     * Stored in user_acts by ordinal, so the order of these constants must stay fixed or saved
     * rows would be read back as different states.
     */
    public enum ActState {
        CLOSED, // Акт закрыт
        IN_ACTION, // открыт и активен
        COMPLETED, // Выполнен
        COMPLETED_NOT_FULL
        // выполнен - но остались не выполненные квесты, если пользователь их выполнит, то состояние изменится на COMPLETED
    }

    /**
     * Shared by all acts and may be null, in which case notifications are skipped.
     */
    private static GameStoryActListener mListener = null;

    public static void setListener(GameStoryActListener pListener) {
        GameStoryAct.mListener = pListener;
    }

    private final GameStoryActInfo mInfo;
    private List<GameStoryQuest> mQuests;

    private ActState mState = ActState.CLOSED;

    public GameStoryAct(GameStoryActInfo pInfo) {
        this.mInfo = pInfo;
        this.mState = ActState.CLOSED;

        List<GameStoryQuestInfo> questsInfo = DatabaseAPI
                .getAllStoryQuestsInAct(this.mInfo.getID());
        this.mQuests = new ArrayList<GameStoryQuest>();
        for (int i = 0; i < questsInfo.size(); i++) {
            this.mQuests.add(new GameStoryQuest(questsInfo.get(i), this));
        }
        // The quests must exist before this, since doCompleteQuest reads their states; an act with
        // no saved row stays CLOSED, so nothing happens until doStart.
        checkDB();
        doCompleteQuest();
    }

    public final GameStoryActInfo getInfo() {
        return this.mInfo;
    }

    public final ActState getState() {
        return this.mState;
    }

    public List<GameStoryQuest> getQuestList() {
        return this.mQuests;
    }

    /**
     * Completes the act once no required quest is left active; CLOSED and COMPLETED acts are left
     * alone.
     */
    protected void doCompleteQuest() {
        if (this.mState == ActState.IN_ACTION || this.mState == ActState.COMPLETED_NOT_FULL) {
            if (!checkNextQuest()) {
                doComplete();
            }
        }
    }

    /**
     * A closed quest is started when its required quest id is negative, or when the quest with
     * that id in this act is COMPLETED. Example: active quests A (required) and B (not required)
     * give true; with only B active the result is false.
     */
    public boolean checkNextQuest() {
        int i;
        for (i = 0; i < this.mQuests.size(); i++) {
            if (this.mQuests.get(i).getState() == GameStoryQuest.QuestState.CLOSED) {
                int reqQuestID = this.mQuests.get(i).getInfo().getRequireQuestID();
                if (reqQuestID >= 0) {
                    for (int j = 0; j < this.mQuests.size(); j++) {
                        if (this.mQuests.get(j).getInfo().getID() == reqQuestID) {
                            if (this.mQuests.get(j).getState() == GameStoryQuest.QuestState.COMPLETED) {
                                this.mQuests.get(i).doStart();
                                // нет смысла продолжать дальше, мы нашли
                                break;
                            }
                        }
                    }
                } else {
                    this.mQuests.get(i).doStart();
                }
            }
        }
        List<GameStoryQuest> activeQuests = getActiveQuests();
        // With no active quests, allNotRequired stays true, so the method returns false and the act
        // may complete.
        boolean allNotRequired = true;
        for (i = 0; i < activeQuests.size(); i++) {
            allNotRequired &= activeQuests.get(i).getInfo().isNotRequiredQuest();
        }
        return !allNotRequired;
    }

    /**
     * The state is saved every time. The listener and manager are told once, when the act leaves
     * IN_ACTION: a later change from COMPLETED_NOT_FULL to COMPLETED is only saved, as the act has
     * been paid and the next one started.
     */
    protected void doComplete() {
        ActState oldstate = this.mState;
        if (getActiveQuests().size() > 0) {
            this.mState = ActState.COMPLETED_NOT_FULL;
        } else {
            this.mState = ActState.COMPLETED;
        }
        saveToDB();
        if (oldstate == ActState.IN_ACTION) {
            if (GameStoryAct.mListener != null) {
                GameStoryAct.mListener.onComplete(this);
            }
            GameStoryManager.getInstance().doActComplete(this);
        }
    }

    /**
     * Does nothing once the act is completed, so a completed act is never reopened here; otherwise
     * it saves, tells the listener and starts the first available quests.
     */
    protected void doStart() {
        if (this.mState != ActState.COMPLETED && this.mState != ActState.COMPLETED_NOT_FULL) {
            this.mState = ActState.IN_ACTION;
            saveToDB();
            if (GameStoryAct.mListener != null) {
                GameStoryAct.mListener.onActivate(this);
            }
            checkNextQuest();
        }
    }

    protected void doNotify() {
        saveToDB();
        if (GameStoryAct.mListener != null) {
            GameStoryAct.mListener.onNotify(this);
        }
    }

    /**
     * Builds a new list on each call holding only quests in IN_ACTION.
     */
    public List<GameStoryQuest> getActiveQuests() {
        List<GameStoryQuest> result = new ArrayList<GameStoryQuest>();
        for (int i = 0; i < this.mQuests.size(); i++) {
            if (this.mQuests.get(i).getState() == GameStoryQuest.QuestState.IN_ACTION) {
                result.add(this.mQuests.get(i));
            }
        }
        return result;
    }

    @Override
    protected void checkDB() {
        int id = this.mInfo.getID();
        Cursor cursor = DatabaseOpenHelper.getInstance().getReadableDatabase().rawQuery(
                "SELECT " + "state" + " FROM `" + "user_acts"
                        + "` WHERE id=" + id + ";", null);
        try {
            if (cursor.moveToNext()) {
                try {
                    this.mState = ActState.values()[DatabaseOpenHelper.getInstance().getInt(
                            cursor, "state")];
                } catch (NoSuchFieldException e) {
                    this.mState = ActState.CLOSED;
                    GameLogger.e("", e);
                }
            } else {
                this.mState = ActState.CLOSED;
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    @Override
    protected void saveToDB() {
        DatabaseWriter.executeSQL("INSERT OR REPLACE INTO `"
                + "user_acts" + "` VALUES (" + this.mInfo.getID()
                + "," + this.mState.ordinal() + ");", null);
    }

}
