/*
 * Tracks which blocks of a 6×6 grid of map blocks the player owns, with each block covering 8×8
 * terrain tiles. Every block is closed, buyable or opened. Opening a block frees its tiles, makes
 * its closed edge-neighbours buyable, refreshes the block's overlay sprite on the engine update
 * thread and stores the block in `user_territory` from the UI thread. A lazily created singleton
 * holds the grid. Its constructor opens block (0,0) and then replays every stored block, while the
 * listener receives buy, buyable and load events and can refuse a purchase.
 */
package ru.lorvitor.fairytale.terrain;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;

import java.util.Random;
import java.util.concurrent.Callable;

import org.andengine.entity.sprite.Sprite;

import ru.lorvitor.contentmanaget.ContentManager;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.GameScene;
import ru.lorvitor.fairytale.sql.DatabaseOpenHelper;
import ru.lorvitor.fairytale.story.GameStoryManager;
import ru.lorvitor.tools.DatabaseWriter;

public class GameTerritory {

    /**
     * The constructor assigns this itself. Calls made during construction therefore reach the
     * instance being built instead of creating another.
     */
    private static GameTerritory mInstance;

    private static TerritoryListener mListener;

    public static final byte BLOCK_CLOSED = 0;
    public static final byte BLOCK_CAN_OPEN = 1;
    public static final byte BLOCK_OPENED = 2;

    /**
     * Gates every listener callback; it starts as true.
     */
    private static boolean mDoEvent = true;
    /**
     * Блоки игровой территории
     */
    private byte[][] mTerritoryBlock;

    private static GameTerritory getInstance() {
        if (mInstance == null)
            new GameTerritory();
        return mInstance;
    }

    private GameTerritory() {
        // This must come first: setupTilesInBlock and systemBuyBlock call getInstance, which would
        // otherwise start another construction.
        mInstance = this;
        mTerritoryBlock = new byte[6][6];
        //Устанавливаем все блоки на закрытое значение
        for (int i = 0; i < mTerritoryBlock.length; i++) {
            for (int j = 0; j < mTerritoryBlock[i].length; j++) {
                mTerritoryBlock[i][j] = BLOCK_CLOSED;
                // Every block is still closed here, so all 48×48 tiles get set to blocked.
                setupTilesInBlock(new Point(i, j));
            }
        }
        // Block (0,0) is opened on every start, whether or not it is stored. Saved blocks are
        // reapplied after it.
        systemBuyBlock(new Point(0,0));
        loadBlocksFromDB();
    }

    /**
     * Marks the closed blocks directly left, right, above and below as buyable and refreshes their
     * visuals. The centre block (i = 0) is skipped because it is already opened, and off-map
     * neighbours are skipped by the bounds checks. Opening (0,0), for example, makes (1,0) and
     * (0,1) buyable.
     */
    private static void setCanOpen(int pX, int pY) {
        GameTerritory inst = getInstance();
        for (int i = -1; i < 2; i++) {
            if (pX + i > -1 && pX + i < 6 && inst.mTerritoryBlock[pX + i][pY] == BLOCK_CLOSED) {
                inst.mTerritoryBlock[pX + i][pY] = BLOCK_CAN_OPEN;
                doBlockCanBuy(new Point(pX + i, pY));
                DEBUG_SETUP_VISUAL_BLOCK(new Point(pX + i, pY));
            }
            if (pY + i > -1 && pY + i < 6 && inst.mTerritoryBlock[pX][pY + i] == BLOCK_CLOSED) {
                inst.mTerritoryBlock[pX][pY + i] = BLOCK_CAN_OPEN;
                doBlockCanBuy(new Point(pX, pY + i));
                DEBUG_SETUP_VISUAL_BLOCK(new Point(pX, pY + i));
            }
        }
    }

    /**
     * With no listener, or with events off, a purchase is allowed. Otherwise the listener's return
     * value decides.
     */
    private static boolean doBuyBlock(Point pBlock) {
        if (mDoEvent && mListener != null)
            return mListener.onBuyBlock(pBlock);
        return true;
    }

    private static void doBlockCanBuy(Point pBlock) {
        if (mDoEvent && mListener != null)
            mListener.onCanBuyBlock(pBlock);
    }

    private static void doLoadedBlock(Point... pBlocks) {
        if (mDoEvent && mListener != null)
            mListener.onLoadBlocks(pBlocks);
    }
    /**
     * Overlay sprite per block, indexed by y * 6 + x. A null entry means no overlay is shown for
     * that block.
     */
    private static Sprite[] mVisualBlocks = new Sprite[36];

    /**
     * Runs later on the update thread, and reads the block state when it runs rather than when it
     * is queued. An opened block loses its overlay. Any other block gets one if it has none; a
     * buyable block also gets a half-size sign centred on it, while a closed block has its sign
     * removed.
     */
    private static void DEBUG_SETUP_VISUAL_BLOCK(final Point pBlock) {
        final int index=pBlock.y*6+pBlock.x;
        GameActivity.getInstance().runOnUpdateThread(
                new Runnable() {
                    Point tile;
                    Point tileInPixels;
                    public void run() {
                        Sprite old = mVisualBlocks[index];
                        byte state = getBlockValue(pBlock);
                        if (state == BLOCK_OPENED) {
                            if (old != null) {
                                GameScene.getInstance().getChild(GameScene.SceneLayers.BUILDINGS.ordinal()).detachChild(old);
                                if (!old.isDisposed())
                                    old.dispose();
                            }
                            mVisualBlocks[index] = null;
                        } else {
                            if (old == null) {
                                mVisualBlocks[index] = ContentManager.getSprite("gfx/terrain/terrain_block" + (new Random().nextInt(3) + 1) + ".jpg");

                                // The anchor is the tile at the block's lower-left corner, for
                                // example (7, 8) for block (0,0). Its z-index, 8 * 48 + 7 = 391,
                                // orders it among buildings on the 48-tile-wide map.
                                tile = new Point(((pBlock.x + 1) * 8) - 1, ((pBlock.y + 1) * 8));
                                tileInPixels = Terrain.getInstance().getCoordinateInPixels(tile.x, tile.y);
                                mVisualBlocks[index].setPosition(tileInPixels.x - mVisualBlocks[index].getWidth() / 2 + 38, tileInPixels.y - mVisualBlocks[index].getHeight());
                                mVisualBlocks[index].setZIndex(tile.y * 48 + tile.x);
                                GameScene.getInstance().getChild(GameScene.SceneLayers.BUILDINGS.ordinal()).attachChild(mVisualBlocks[index]);
                                try {
                                    GameScene.getInstance().getChild(GameScene.SceneLayers.BUILDINGS.ordinal()).sortChildren();
                                } catch (Exception e) {
                                    GameLogger.e("", e);
                                }

                            }
                            //Можно открыть
                            if (state == BLOCK_CAN_OPEN) {
                                //добавляем табличку
                                if (mVisualBlocks[index].getChildCount() == 0) {
                                    Sprite sign = ContentManager.getSprite("gfx/terrain/terrain_block_sign.jpg");

                                    sign.setWidth(sign.getWidth() / 2);
                                    sign.setHeight(sign.getHeight() / 2);
                                    sign.setPosition(mVisualBlocks[index].getWidth() / 2
                                            - sign.getWidth() / 2
                                            , mVisualBlocks[index].getHeight() / 2
                                            - sign.getHeight() / 2
                                    );
                                    mVisualBlocks[index].attachChild(sign);
                                }
                            } else if (state == BLOCK_CLOSED && mVisualBlocks[index].getChildCount() != 0) {
                                mVisualBlocks[index].getChild(0).dispose();
                                mVisualBlocks[index].detachChildren();
                            }
                        }
                    }
                }
        );
    }
    /**
     * Установить блок как открытый
     */
    private static void systemBuyBlock(Point pBlock) {
        GameTerritory inst = getInstance();
        inst.mTerritoryBlock[pBlock.x][pBlock.y] = BLOCK_OPENED;
        setupTilesInBlock(pBlock);
        DEBUG_SETUP_VISUAL_BLOCK(pBlock);
        setCanOpen(pBlock.x, pBlock.y);
        saveBlocksToDB(pBlock,null);
    }


    /**
     * The cursor is already on its first row. loadBlocksFromDB and getPlayerTerritoryBlocksCount
     * read that row without moving to it.
     */
    private static Cursor getCursor(String pQuery) {
        SQLiteDatabase db = DatabaseOpenHelper.getInstance().getWritableDatabase();
        Cursor result = db.rawQuery(pQuery, null);
        result.moveToFirst();
        return result;
    }

    /**
     * Устанавливить фогри тайлам в блоке
     *
     * @param pBlock - координаты блока
     */
    private static void setupTilesInBlock(Point pBlock) {
        int xStart = pBlock.x * 8, yStart = pBlock.y * 8;
        byte val = getBlockValue(pBlock) == GameTerritory.BLOCK_OPENED ? Terrain.TILE_FREE : Terrain.TILE_BLOCKED;
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                Terrain.getInstance().setTileValue(xStart + i, yStart + j, val);
            }
        }
    }

    /**
     * Установить листенер
     */
    public static void setTerritoryListener(TerritoryListener pListener) {
        mListener = pListener;
    }

    /**
     * Купить блок
     *
     * @param pX - индекс блока
     * @param pY - индекс блока
     * @return - если блок был куплен, то true, иначе false
     */
    public static boolean buyBlock(int pX, int pY) {
        if (pX < 0 || pY < 0 || pX > 5 || pY > 5)
            return false;
        GameTerritory inst = getInstance();
        // The state check comes first, so the listener is asked only about blocks that are
        // actually buyable.
        if (inst.mTerritoryBlock[pX][pY] == BLOCK_CAN_OPEN && doBuyBlock(new Point(pX, pY))) {
            inst.mTerritoryBlock[pX][pY] = BLOCK_OPENED;
            setupTilesInBlock(new Point(pX, pY));
            DEBUG_SETUP_VISUAL_BLOCK(new Point(pX, pY));
            setCanOpen(pX, pY);
            // Returns true right after queueing the write. The callable that raises the
            // territory-expansion story event goes along with the insert.
            saveBlocksToDB(new Point(pX, pY),new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    GameStoryManager.getInstance().doEventExpandTerritory();
                    return null;
                }
            });
            return true;
        }
        return false;
    }

    public static Point getBlockCoordByTile(Point pTile) {
        return getBlockCoordByTile(pTile.x, pTile.y);
    }

    public static Point getBlockCoordByTile(int pX, int pY) {
        // Rounds down, so tiles -8..-1 fall into block -1, which is off the map. Tile (17,9) gives
        // block (2,1).
        return new Point((int) Math.floor(pX / 8.0), (int) Math.floor(pY / 8.0));
    }

    /**
     * Получить состояние блока с индексом
     *
     * @param pX - индекс
     * @param pY - индекс
     * @return - состояние блока
     */
    public static byte getBlockValue(int pX, int pY) {
        // Returns -1 for blocks off the grid. That value equals none of the three states, so state
        // comparisons are false for those blocks.
        if (pX < 0 || pY < 0 || pX > 5 || pY > 5)
            return -1;
        return getInstance().mTerritoryBlock[pX][pY];

    }

    public static byte getBlockValue(Point pBlock) {
        return getBlockValue(pBlock.x, pBlock.y);
    }

    /**
     * Загрузить из базы блоки
     */
    public static void loadBlocksFromDB() {
        try {
            StringBuilder sql = new StringBuilder(
                    "SELECT * FROM ").append("").append("user_territory").append("")
                    .append(" ORDER BY id DESC");

            Cursor c = getCursor(sql.toString());
            try{
            Point[] blocks = new Point[c.getCount()];
            int loaded = 0;
            if (blocks.length > 0)
                do {
                    Point block = new Point(
                            DatabaseOpenHelper.getInstance().getInt(c, "x"),
                            DatabaseOpenHelper.getInstance().getInt(c, "y")
                    );
                    blocks[loaded++] = block;
                    // Each stored block is reopened in full, including neighbour marking and a
                    // re-save. INSERT OR IGNORE leaves the existing row unchanged.
                    systemBuyBlock(block);

                } while (c.moveToNext());
            // The listener gets every loaded block in one call, and an empty array when nothing is
            // stored. A failure part-way through is only logged, and the blocks already opened
            // stay open.
            doLoadedBlock(blocks);
            }finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }

        } catch (Exception e) {
            GameLogger.e("", e);
        }
    }

    public static int getPlayerTerritoryBlocksCount() {
        try {
            StringBuilder sql = new StringBuilder("SELECT")
                    .append(" COUNT(id) AS count")
                    .append(" FROM ").append("").append("user_territory").append("");

            Cursor c = getCursor(sql.toString());
            try {
                // COUNT returns a single row. The method returns 0 only when the query or the
                // column read fails.
                if (c.getCount() > 0)
                    return DatabaseOpenHelper.getInstance().getInt(c, "count");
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
     * Queued to the UI thread, and the block's state is checked when the task runs. Only an opened
     * block is written, and pAfterBuy is passed on only in that case. The row id for block (2,1)
     * is 1 * 6 + 2 = 8.
     */
    public static void saveBlocksToDB(final Point pBlock, final Callable<Void> pAfterBuy) {
        GameActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(getBlockValue(pBlock.x,pBlock.y)==BLOCK_OPENED) {
                    DatabaseWriter.executeSQL(
                            ("INSERT OR IGNORE INTO user_territory VALUES (" + ((pBlock.y) * 6 + pBlock.x)) + "," + pBlock.x + "," + pBlock.y + ")",
                            pAfterBuy
                    );
                }
            }
        });

    }

    /**
     * Queues one task for each of the 36 blocks; the check in saveBlocksToDB means only opened
     * ones are written.
     */
    public static void saveAllBlockToDB() {
        GameTerritory inst = getInstance();
        for (int i = 0; i < inst.mTerritoryBlock.length; i++) {
            for (int j = 0; j < inst.mTerritoryBlock[i].length; j++) {
                saveBlocksToDB(new Point(i, j),null);
            }
        }
    }

    /**
     * Converts a tile to its block, so a tile off the map or in a closed or opened block gives
     * false.
     */
    public static boolean checkClickBuyBlock(Point pTile) {
        // TODO Оптимизировать, избавиться от операции разбивки координат тайлда на блоки
        return getBlockValue(getBlockCoordByTile(pTile))==BLOCK_CAN_OPEN;
    }

    /**
     * Builds an overlay for all 36 blocks immediately on the calling thread, then sorts the layer
     * once. If the territory did not exist yet, the final getInstance creates it. Its construction
     * queues per-block updates that remove the overlays of opened blocks and put signs on the
     * buyable ones.
     */
    public static void DEBUG_SETUP_VISUAL() {

        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 6; j++) {
                int index = j * 6 + i;

                Point tile = new Point(((i + 1) * 8) - 1, ((j + 1) * 8));
                Point tileInPixels = Terrain.getInstance().getCoordinateInPixels(tile.x, tile.y);

                mVisualBlocks[index] = new Sprite(0,0, ContentManager.getTextureRegion("gfx/terrain/terrain_block" + (new Random().nextInt(3) + 1) + ".jpg"), GameActivity.getInstance().getVertexBufferObjectManager());
                mVisualBlocks[index].setPosition(tileInPixels.x - mVisualBlocks[index].getWidth() / 2 + 38, tileInPixels.y - mVisualBlocks[index].getHeight());
                mVisualBlocks[index].setZIndex(tile.y * 48 + tile.x);
                GameScene.getInstance().getChild(GameScene.SceneLayers.BUILDINGS.ordinal()).attachChild(mVisualBlocks[index]);
            }
        }
        try {
            GameScene.getInstance().getChild(GameScene.SceneLayers.BUILDINGS.ordinal()).sortChildren();
        } catch (Exception e) {
            GameLogger.e("", e);
        }
        getInstance();

    }

    /**
     * Affects only overlays that exist now; slots that are null are skipped.
     */
    public static void hideWeed() {
        for (int i = 0; i < mVisualBlocks.length; i++) {
            if (mVisualBlocks[i] != null)
                mVisualBlocks[i].setVisible(false);
        }
    }
    public static void showWeed() {
        for (int i = 0; i < mVisualBlocks.length; i++) {
            if (mVisualBlocks[i] != null)
                mVisualBlocks[i].setVisible(true);
        }
    }

}
