/*
 * Shows a friend's town in place of the player's own, built from a byte array whose first 20 bytes
 * are a header and whose remaining bytes are 4-byte object records. OpenFriends runs on the UI
 * thread. It turns off the player's object manager, copies the friend's stats from the array into
 * the main UI, hides the player's buttons, weed and story scroller, opens the friend info frame
 * and then builds the sprites. Every sprite it creates is kept in mListFriends so
 * hideFriendsObject can later detach and dispose it. closeFriends reverses these UI changes and
 * turns the player's manager back on.
 */
package ru.lorvitor.fairytale.gameobjects;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;

import ru.lorvitor.contentmanaget.ContentManager;
import ru.lorvitor.contentobject.GameSprite;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.GameG;
import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.GameScene;
import ru.lorvitor.fairytale.gameinterface.GameFriendsToVisitsTools;
import ru.lorvitor.fairytale.gameinterface.GameUIFriendInformationFrame;
import ru.lorvitor.fairytale.gameinterface.GameUIMainAPI;
import ru.lorvitor.fairytale.gameinterface.GameUINextLevelAPI;
import ru.lorvitor.fairytale.gameinterface.GameUIStoryScroller;
import ru.lorvitor.fairytale.gameinterface.GameUIStoryWindow;
import ru.lorvitor.fairytale.sql.DatabaseAPI;
import ru.lorvitor.fairytale.sql.info.GameConstructionInfo;
import ru.lorvitor.fairytale.terrain.GameTerritory;
import ru.lorvitor.fairytale.terrain.Terrain;

public class GameFriendsObjectManager {
    /**
     * Lazily created singleton; getInstance has no locking.
     */
    private static GameFriendsObjectManager mInstance;
    /**
     * Sprites attached for the current visit, owned here until hideFriendsObject disposes them.
     */
    private List<Entity> mListFriends = new ArrayList<Entity>();

    public static GameFriendsObjectManager getInstance() {
        if (mInstance == null) mInstance = new GameFriendsObjectManager();
        return mInstance;
    }

    public void OpenFriends(final byte[] mas, final String pName, final int pNumber, final String pId) {
        GameActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                // A disabled manager means a visit is already showing, so its sprites are removed
                // first and a second friend's town does not stack on the first.
                if(!GameObjectManager.getInstance().getEnabled()) hideFriendsObject();
                GameObjectManager.getInstance().setEnabled(false);
                GameUIMainAPI.getInstance().setFabulousness(GameFriendsToVisitsTools.getInstance().getoutputArrayFabulousness(mas));
                GameUIMainAPI.getInstance().setLevel(GameFriendsToVisitsTools.getInstance().getoutputArrayLevel(mas));
                GameUIMainAPI.getInstance().setPopulation(GameFriendsToVisitsTools.getInstance().getoutputArrayPopulation(mas), GameFriendsToVisitsTools.getInstance().getoutputArrayMaxPopulation(mas));
                GameUIMainAPI.getInstance().hideButtons();
                GameTerritory.hideWeed();
                GameFriendsToVisitsTools.getInstance().DisassembleTheArray(mas);
                GameUIStoryScroller.getInstance().hide();
                GameUIFriendInformationFrame.getInstance().showWindow(GameFriendsToVisitsTools.getInstance().getoutputArrayCoins(mas), GameFriendsToVisitsTools.getInstance().getoutputArrayRubin(mas), pName, pNumber, pId);
                showFriendObject(mas);
            }
        });
    }

    /**
     * Removes the friend sprites before re-enabling the manager, and updateData restores the
     * player's own figures that OpenFriends replaced.
     */
    public void closeFriends(){
        hideFriendsObject();
        GameObjectManager.getInstance().setEnabled(true);
        GameUIMainAPI.getInstance().showButtons();
        GameUIMainAPI.getInstance().updateData();
        GameTerritory.showWeed();
        GameUIStoryScroller.getInstance().show();
        GameUIStoryWindow.getInstance().checkHidenWindows();
        GameUINextLevelAPI.getInstance().updateLevel();
    }

    public void showFriendObject(byte[] mas){
        GameSprite gs;
        StringBuilder texture;
        int SizeTexture=0;

        final float fix = 19;
        boolean isbuilt = true;
        // each object takes 4 bytes, the header takes the first 20
        for(int i=20; i < mas.length; i++){
            GameLogger.e("Начало цикла " + i + "; содержимое массива:" + mas[i]);
            if(isbuilt){
                // The first getCountBuilt records are finished buildings: with a count of 3,
                // records at 20, 24 and 28 are built, and at i = 32 the flag turns false and stays
                // false for the rest of the loop.
                if (i >= (GameFriendsToVisitsTools.getInstance().getCountBuilt(mas) * 4 + 20)){
                    isbuilt = false;
                }
            }
            GameConstructionInfo gci =  DatabaseAPI.getGameObjectConstruction(GameFriendsToVisitsTools.getInstance().getId(mas, i));
            int id = gci.getID();
            if(!isbuilt){
                // Unfinished objects of building kind, plus a fixed set of ids, all share the
                // generic construction texture and a size key derived from their width.
                if (gci.getKind() == GameObjectConstruction.KIND_BUILDING || gci.getKind() == GameObjectConstruction.KIND_SEASON_BUILDING || id == 63 || id == 14 || id == 42 || id == 47 || id == 53 || id == 56){
                    texture = new StringBuilder("gfx/buildings/").append("building_building").append(".jpg");
                    SizeTexture = -gci.getWidth() - 10;
                }else{
                    // Other unfinished objects prefer a name_building texture and fall back to the
                    // plain model texture when it is absent.
                    texture = new StringBuilder("gfx/buildings/").append(gci.getName()).append("_building.jpg");
                    if(!ContentManager.isTextureExist(texture.toString())){
                        texture = new StringBuilder("gfx/buildings/").append(gci.getName()).append(".jpg");
                    }
                    SizeTexture = gci.getID();
                }
            }else{
                texture = new StringBuilder("gfx/buildings/").append(gci.getName()).append(".jpg");
                SizeTexture = gci.getID();
            }
            gs = ContentManager.getAnimSpriteOrError(texture.toString(), GameG.GHardCodeIndices.isSizeCoef(SizeTexture));
            Point tile = GameFriendsToVisitsTools.getInstance().getPoint(mas, i);
            Point pixels = Terrain.getInstance().getCoordinateInPixels(tile.x, tile.y);
            // Bottom-centres the sprite on the tile's pixel point, shifted down by fix, the same
            // placement GameObject uses.
            gs.setPosition(pixels.x - gs.getWidth() / 2, pixels.y + fix - gs.getHeight());
            // Objects further down or right get a higher z index and are drawn over the ones
            // behind them; the single sortChildren after the loop applies these values.
            gs.setZIndex(pixels.x + pixels.y * 2 + 2);
            GameScene.getInstance().getChild(GameScene.SceneLayers.BUILDINGS.ordinal()).attachChild(gs);
            mListFriends.add(gs);
            // Together with the loop's own increment this moves i to the next 4-byte record.
            i+=3;

            if (i > mas.length) {
                GameLogger.e("Экстренный выход");
                break;
            }
        }
        (GameScene.getInstance().getChild(GameScene.SceneLayers.BUILDINGS.ordinal())).sortChildren(true);
    }


    /**
     * Each sprite is detached from the buildings layer before it is disposed. Clearing the list
     * afterwards makes a repeated call do nothing.
     */
    public void hideFriendsObject(){
        for (int j = 0; j < mListFriends.size(); j++) {
            GameScene.getInstance().getChild(GameScene.SceneLayers.BUILDINGS.ordinal()).detachChild(mListFriends.get(j));
            mListFriends.get(j).dispose();
        }
        mListFriends.clear();
    }
}
