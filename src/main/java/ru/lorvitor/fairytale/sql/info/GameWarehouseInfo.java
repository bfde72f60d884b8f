/*
 * Keeps one shared, in-memory list of the player's warehouse contents, rebuilt from the database.
 * updateData empties the list. It then adds one building element per building id in
 * user_warehouse, with its row count. After those it adds one item element per item in user_items
 * that has no collections_item entry. addToWarehouse and removeFromWarehouse write through
 * DatabaseWriter and pass updateData as the callback, so the list is reloaded after the write.
 * getInstance creates the instance and its first load lazily.
 */
package ru.lorvitor.fairytale.sql.info;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.fairytale.gameobjects.GameObjectConstruction;
import ru.lorvitor.fairytale.sql.DatabaseOpenHelper;
import ru.lorvitor.tools.CodeExecuteCalculator;
import ru.lorvitor.tools.DatabaseWriter;
import ru.lorvitor.tools.DebugPanel;

public class GameWarehouseInfo {
    private static GameWarehouseInfo mInstance = null;
    private List<GameWarehouseElement> mList;

    private GameWarehouseInfo() {
        this.mList = new ArrayList<GameWarehouseElement>();
        // The instance is published before updateData runs because updateData goes through
        // getInstance. Without this, getInstance would still see null and construct new instances
        // endlessly.
        GameWarehouseInfo.mInstance = this;
        updateData();
    }

    public static GameWarehouseInfo getInstance() {
        if (GameWarehouseInfo.mInstance == null) {
            new GameWarehouseInfo();
        }

        return GameWarehouseInfo.mInstance;
    }

    /**
     * Returns the live list itself, so callers see it emptied and refilled by every updateData.
     */
    public static List<GameWarehouseElement> getElements() {
        return GameWarehouseInfo.getInstance().mList;
    }

    public static void updateData() {
        // Empties the list so each reload replaces, rather than adds to, the previous contents.
        GameWarehouseInfo.getInstance().mList.removeAll(GameWarehouseInfo.getInstance().mList);
        // Each user_warehouse row is one stored building, so grouping by building yields one
        // element per building id with its number of rows; three rows for building 5 give the
        // element (5, 3).
        String query = "SELECT building, count(building) as count FROM `"
                + "user_warehouse"
                + "` group by building";
        Cursor c = null;
        c = DatabaseOpenHelper.getInstance().getWritableDatabase().rawQuery(
                query, null);
        if (c.getCount() != 0) {
            try {
                while (c.moveToNext()) {
                    GameWarehouseInfo.mInstance.mList.add(new GameWarehouseBuildingElement(
                            DatabaseOpenHelper.getInstance().getInt(c, "building"),
                            DatabaseOpenHelper.getInstance().getInt(c, "count")));
                }
            } catch (Exception ex) {
                GameLogger.e("", ex);
                if (c != null && !c.isClosed()) {
                    c.close();
                    c = null;
                }
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                    c = null;
                }
            }
        } else {
            c.close();
        }
        CodeExecuteCalculator.StartMark("load warehouse");
        // The outer join pairs each owned item with any matching collections_item row; keeping
        // rows where foo is null leaves only items that appear in no collection. Grouping by id
        // keeps one row per item.
        query = "SELECT i.itemid AS id, ii.item AS foo, i.count AS count FROM `"
                + "user_items"
                + "` i LEFT OUTER JOIN "
                + "collections_item"
                + " ii ON ii.item = i.itemid WHERE foo IS NULL GROUP BY id";
        CodeExecuteCalculator.addMarkReportLine("load warehouse", "SQL: " + query);
        c = DatabaseOpenHelper.getInstance().getWritableDatabase().rawQuery(query,
                null);
        if (c.getCount() != 0) {
            try {
                while (c.moveToNext()) {
                    CodeExecuteCalculator.addMarkReportLine("load warehouse", "Item: "
                            + DatabaseOpenHelper.getInstance().getInt(c, "id"));
                    GameWarehouseInfo.mInstance.mList
                            .add(new GameWarehouseItemElement(
                                    DatabaseOpenHelper.getInstance().getInt(c, "id"),
                                    DatabaseOpenHelper.getInstance().getInt(c, "count")));
                }
                // The timing report is sent here after the loop, or in the else branch when there
                // are no rows.
                DebugPanel.sendCommand("report", CodeExecuteCalculator.StopMark("load warehouse"));
            } catch (Exception ex) {
                GameLogger.e("", ex);
                if (c != null && !c.isClosed()) {
                    c.close();
                    c = null;
                }
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                    c = null;
                }
            }
        } else {
            c.close();
            DebugPanel.sendCommand("report", CodeExecuteCalculator.StopMark("load warehouse"));
        }
    }

    /**
     * Linear search for the first element whose id and type both match, so a building and an item
     * sharing an id are told apart. Returns 0 when nothing matches, including when the list is
     * empty.
     */
    public static int getObjectCount(final byte pType, final int pID) {
        for (int i = 0; i < GameWarehouseInfo.getInstance().mList.size(); i++) {
            if (GameWarehouseInfo.mInstance.mList.get(i).mID == pID
                    && GameWarehouseInfo.mInstance.mList.get(i).getType() == pType) {
                return GameWarehouseInfo.mInstance.mList.get(i).mCount;
            }
        }
        return 0;
    }

    /**
     * Stores the info id, the built flag as 1 or 0 and the current level as a new row; a null
     * construction is ignored. The list reflects the change only once the callback runs
     * updateData.
     */
    public static void addToWarehouse(GameObjectConstruction pBuilding) {
        if (pBuilding != null) {
            String query = "INSERT INTO `" + "user_warehouse"
                    + "` (building, builded, level) VALUES (" + Integer.toString(pBuilding.getInfo().getID())
                    + "," + (pBuilding.getBuilt() ? 1 : 0) + "," + pBuilding.getCurrentLevel() + ")";
            DatabaseWriter.executeSQL(query, new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    GameWarehouseInfo.updateData();
                    return null;
                }
            });
        }
    }

    /**
     * Only non-item elements with a positive count lead to a write; item elements are ignored. The
     * row deleted is the user_warehouse row whose id equals pID, not the element's building id.
     */
    public static void removeFromWarehouse(GameWarehouseElement pElement, int pID) {
        if (pElement != null && pElement.getCount() > 0) {
            if (!(pElement instanceof GameWarehouseItemElement)) {
                String query = "DELETE FROM `"
                        + "user_warehouse"
                        + "`WHERE id="
                        + Integer.toString(pID)
                        + ";";

                DatabaseWriter.executeSQL(query, new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        GameWarehouseInfo.updateData();
                        return null;
                    }
                });
            }
        }
    }

}
