/*
 * Builds a full-screen overlay that lists the names and icons of the buildings picked by type, and
 * shows it on request. initialization() reads the stored "season_alisa" flag, inflates the layout
 * and fills the list from the buildings table with one icon row per name. It then wires the thanks
 * button and attaches the overlay, hidden, to the activity. showSeason() decides whether to reveal
 * it, and the open and close hooks only toggle visibility, so the same attached view is reused
 * every time.
 */
package ru.lorvitor.fairytale.gameinterface;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import ru.lorvitor.contentmanaget.ContentManager;
import ru.lorvitor.contentmanaget.SoundManager;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.R;
import ru.lorvitor.fairytale.sql.DatabaseAPI;
import ru.lorvitor.fairytale.sql.DatabaseOpenHelper;
import ru.lorvitor.tools.services.GameLocalization;

/**
 * Singleton overlay listing the buildings with types 5 to 9. It is shown until the player presses
 * the thanks button, which stores "season_alisa" as "true".
 */
public class GameUISeasonWindow extends GameUIWindowFrame {

    private View mWindow;
    private static GameUISeasonWindow mInstance;
    private boolean mNotShow = false;

    public static GameUISeasonWindow getInstance() {
        if (mInstance == null) {
            // initialization() stores the instance
            new GameUISeasonWindow();
        }
        return mInstance;
    }

    @Override
    protected void initialization() {
        mInstance = this;

        // A missing property counts as not dismissed. Any stored value other than "true" (in any
        // letter case) also parses to false, so the window still shows.
        String aValue = DatabaseAPI.getProperty("season_alisa");
        if (aValue != null) {
            mNotShow = Boolean.parseBoolean(aValue);
        } else
            mNotShow = false;

        GameLogger.e("Season active true AND NEED SHOW " + (!mNotShow));
        mWindow = GameActivity.getInstance().getLayoutInflater().inflate(R.layout.season_window, null);
        mWindow.setVisibility(View.INVISIBLE);

        // The empty listener makes the full-screen overlay clickable, so taps on it are consumed
        // instead of reaching the views underneath.
        mWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* Do nothing */
            }
        });

        // Filled and added even once dismissed, so that showSeason(true) can still open it.
        GameLogger.e("Create window");
        LinearLayout aList = (LinearLayout) mWindow.findViewById(R.id.season_new_list);
        aList.removeAllViewsInLayout();

        Cursor aCursor = DatabaseOpenHelper.getInstance().getReadableDatabase().rawQuery(
                "SELECT name"
                        + " FROM " + "buildings"
                        + " WHERE type > 4 AND type < 10"
                , null);

        try {
            // If getString throws for a row, the loop ends there. The rows added so far stay in
            // the list, and the cursor is still closed in finally.
            while (aCursor.moveToNext()) {
                aList.addView(getView(DatabaseOpenHelper.getInstance().getString(aCursor, "name")));
            }
        } catch (final NoSuchFieldException e) {
            GameLogger.e("", e);
        } finally {
            if (aCursor != null && (!aCursor.isClosed())) aCursor.close();
        }

        aList.requestLayout();

        mWindow.findViewById(R.id.season_thanks_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().play_button_click();
                // Persisting "true" makes the next initialization set mNotShow, so that only
                // showSeason(true) opens the window.
                DatabaseAPI.doUpdateProperty("season_alisa", "true");
                closeWindow();
            }
        });


        GameActivity.getInstance().addContentView(mWindow, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));



    }

    private View getView(final String pObjectName) {
        // Each row reuses the levelup_element layout. For a name "mill" the icon is read from
        // "gfx/buildings/icons/mill_icon.png".
        View aView = GameActivity.getInstance().getLayoutInflater().inflate(R.layout.levelup_element, null);
        InputStream aStream = ContentManager.getFileAsStreamOrError("gfx/buildings/icons/"+pObjectName+"_icon.png");

        try {
            LinearLayout aIcon = (LinearLayout) aView.findViewById(R.id.levelup_availavle_icon);
            Drawable aDrawable = Drawable.createFromStream(aStream, null);
            aIcon.setBackgroundDrawable(aDrawable);
        } finally {
            try {
                aStream.close();
            } catch (IOException e) {
                GameLogger.e("", e);
            }
        }

        return aView;
    }


    public void showSeason(boolean pImmediately){
        // For example, after the thanks flag was stored and read back, mNotShow is true. Then
        // showSeason(false) does nothing, while showSeason(true) still opens the window.
        if ((!mNotShow) || pImmediately){
            openWindow();
        }
    }

    /**
     * Only hides the view and does not remove it, so a later open shows the same filled list
     * without rebuilding it.
     */
    @Override
    protected void closeWindowFrame(Object... pArgs) {
        mWindow.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void openWindowFrame(Object... pArgs) {
        mWindow.setVisibility(View.VISIBLE);
    }

    @Override
    protected void doApplyLocalization() {
        ((TextView) mWindow.findViewById(R.id.season_header)).setText(GameLocalization.getAlias("season_alisa_header"));
        ((TextView) mWindow.findViewById(R.id.season_text)).setText(GameLocalization.getAlias("season_alisa_text"));
        ((TextView) mWindow.findViewById(R.id.season_thanks_lbl)).setText(GameLocalization.getAlias("thanks"));
    }
}
