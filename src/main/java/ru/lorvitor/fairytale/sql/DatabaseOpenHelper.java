/*
 * Keeps one process-wide connection to the SQLite database "fairytale" at schema version 9 and
 * builds its schema. On first creation it makes the catalogue and per-user tables, seeds one
 * starting building, runs the bundled "sql.sql" script, then replays upgrade scripts 1 through 8;
 * opening an older stored version replays only the missing upgrade scripts. Initialize must run
 * before getInstance, readCursor or dropUserData, which all go through the static instance.
 * readCursor feeds each result row to a DatabaseRunnable, and the typed getters read named columns
 * from that cursor.
 */
package ru.lorvitor.fairytale.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ru.lorvitor.contentmanaget.ContentManager;
import ru.lorvitor.fairytale.GameActivity;
import ru.lorvitor.fairytale.GameLogger;
import ru.lorvitor.tools.DatabaseWriter;

public class DatabaseOpenHelper extends SQLiteOpenHelper {
    /**
     * Static cache filled by the first getWritableDatabase call, so every caller shares that first
     * connection, whichever helper instance opened it.
     */
    private static SQLiteDatabase mDatabase;
    /**
     * Set only by Initialize; getInstance returns null until then.
     */
    private static DatabaseOpenHelper mInstance;

    /**
     * Only the first call builds the helper; later calls, even with another Context, keep the
     * first instance. The constructor opens the database at once, so onCreate or onUpgrade runs
     * here on the calling thread.
     */
    public static void Initialize(Context pContext) {
        if (mInstance == null)
            mInstance = new DatabaseOpenHelper(pContext);
    }

    public static DatabaseOpenHelper getInstance() {
        return mInstance;
    }

    /**
     * Name "fairytale", no cursor factory, version 9; a stored version below 9 makes
     * SQLiteOpenHelper call onUpgrade with it. Opening here forces schema creation or upgrade
     * immediately and caches the connection.
     */
    public DatabaseOpenHelper(Context pContext) {
        super(pContext, "fairytale", null, 9);
        getWritableDatabase();
    }

    /**
     * Runs only when the database file has no schema yet, inside the transaction SQLiteOpenHelper
     * opens for it. Each table gets its own execSQL because execSQL runs a single statement.
     */
    @Override
    public void onCreate(SQLiteDatabase pDatabase) {
        StringBuilder query = new StringBuilder();
        // key is the primary key, so inserting a second row with the same key fails.
        query.append("CREATE TABLE `").append("properties")
                .append("`")
                .append(" (`key` TEXT NOT NULL PRIMARY KEY, `value` TEXT NOT NULL);");
        pDatabase.execSQL(query.toString());
        query = new StringBuilder();
        // The first three tables omit IF NOT EXISTS, so this statement fails if the table already
        // exists; user has no primary key, so duplicate ids are accepted.
        query.append("CREATE TABLE `").append("user")
                .append("`")
                .append(" (`id` TEXT NOT NULL, `coins` INTEGER UNSIGNED NOT NULL,")
                .append(" `rubies` INTEGER UNSIGNED NOT NULL, `fabulousness` INTEGER UNSIGNED NOT NULL,")
                .append(" `level` INTEGER UNSIGNED NOT NULL, `experience` INTEGER UNSIGNED NOT NULL,")
                .append(" `levelExperience` INTEGER UNSIGNED NOT NULL, `population` INTEGER UNSIGNED NOT NULL,")
                .append(" `maxPopulation` INTEGER UNSIGNED NOT NULL)");
        query.append(";\n");
        pDatabase.execSQL(query.toString());
        query = new StringBuilder();
        query.append("CREATE TABLE `").append("levels")
                .append("`")
                .append(" (`id` INTEGER UNSIGNED NOT NULL, `experience` INTEGER UNSIGNED NOT NULL,")
                .append(" `coins` INTEGER UNSIGNED NOT NULL, `rubies` INTEGER UNSIGNED NOT NULL)");
        query.append(";\n");
        pDatabase.execSQL(query.toString());
        query = new StringBuilder();
        query.append("CREATE TABLE IF NOT EXISTS `").append("localization")
                .append("` (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ")
                .append("locale VARCHAR(5), tag VARCHAR(35), alias VARCHAR(255)")
                .append(");");
        pDatabase.execSQL(query.toString());
        query = new StringBuilder();
        // The user_* tables mark their id-like column UNIQUE, so a second row with the same value
        // fails; as none of these are NOT NULL except user_map, several NULLs are still allowed.
        query.append("CREATE TABLE IF NOT EXISTS `").append("user_territory")
                .append("` (id INTEGER UNIQUE NOT NULL, x INTEGER, y INTEGER)")
                .append("; ");
        pDatabase.execSQL(query.toString());
        query = new StringBuilder();

        query.append("CREATE TABLE IF NOT EXISTS `").append("user_collections")
                .append("` (collection INTEGER UNIQUE, count INTEGER)")
                .append("; ");
        pDatabase.execSQL(query.toString());
        query = new StringBuilder();

        query.append("CREATE TABLE IF NOT EXISTS `").append("user_modificators")
                .append("` (id INTEGER UNIQUE, time INTEGER)")
                .append("; ");
        pDatabase.execSQL(query.toString());
        query = new StringBuilder();

        query.append("CREATE TABLE IF NOT EXISTS `").append("user_items")
                .append("` (itemid INTEGER UNIQUE, count INTEGER)")
                .append("; ");
        pDatabase.execSQL(query.toString());
        query = new StringBuilder();
        query.append("CREATE TABLE IF NOT EXISTS `").append("user_acts")
                .append("` (id INTEGER UNIQUE , state INTEGER )")
                .append("; ");
        pDatabase.execSQL(query.toString());
        query = new StringBuilder();
        query.append("CREATE TABLE IF NOT EXISTS `").append("user_quests")
                .append("` (id INTEGER UNIQUE , state INTEGER )")
                .append("; ");
        pDatabase.execSQL(query.toString());
        query = new StringBuilder();
        query.append("CREATE TABLE IF NOT EXISTS `").append("user_actions")
                .append("` (id INTEGER UNIQUE , state INTEGER, count INTEGER )")
                .append("; ");
        pDatabase.execSQL(query.toString());
        query = new StringBuilder();
        // The only user table with an AUTOINCREMENT key, so its ids are assigned by SQLite rather
        // than by the caller.
        query.append("CREATE TABLE IF NOT EXISTS `").append("user_warehouse")
                .append("` (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, building INTEGER, builded INTEGER)")
                .append("; ");
        pDatabase.execSQL(query.toString());

        query = new StringBuilder();
        query.append("CREATE TABLE IF NOT EXISTS `").append("user_map")
                .append("` (id INTEGER NOT NULL UNIQUE);")
        ;
        pDatabase.execSQL(query.toString());

        query = new StringBuilder();
        // lastcollect and buildtime are declared DATETIME; SQLite stores whatever value is
        // written, as the column type only sets an affinity.
        query.append("CREATE TABLE IF NOT EXISTS `").append("user_buildings")
                .append("` (id INTEGER UNIQUE , building INTEGER NOT NULL, ")
                .append(" x INTEGER, y INTEGER, rotate INTEGER, ")
                .append(" builded INTEGER, lastcollect DATETIME, buildtime DATETIME, count INTEGER, level INTEGER)")
                .append("; ");
        pDatabase.execSQL(query.toString());
        query = new StringBuilder();

        // require, upgrade, build and income are plain integers with no declared foreign key, so
        // any link to the buildings_* tables is held only by the data.
        query.append("CREATE TABLE IF NOT EXISTS `").append("buildings")
                .append("` (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT , ")
                .append("type INTEGER , coins INTEGER , ")
                .append("rubies INTEGER , population INTEGER , width INTEGER , ")
                .append("height INTEGER , require INTEGER , upgrade INTEGER , ")
                .append("build INTEGER , income INTEGER , name VARCHAR(35) , ")
                .append("description VARCHAR(255) , count INTEGER")
                .append(");");
        pDatabase.execSQL(query.toString());
        query = new StringBuilder();

        // constructions and items are stored as text, so any list they hold is parsed by the
        // reader, not by SQLite.
        query.append("CREATE TABLE IF NOT EXISTS `").append("buildings_require")
                .append("` (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT , ")
                .append("level INTEGER , population INTEGER , fabulousness INTEGER , constructions VARCHAR(255) , ")
                .append("items VARCHAR(255) , quest INTEGER , collection INTEGER ")
                .append(");");
        pDatabase.execSQL(query.toString());
        query = new StringBuilder();

        query.append("CREATE TABLE IF NOT EXISTS `").append("buildings_build")
                .append("` (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT , ")
                .append("coins INTEGER , rubies INTEGER , experience INTEGER , ")
                .append("population INTEGER , fabulousness INTEGER , time INTEGER, ")
                .append("items VARCHAR(255) ")
                .append(");");
        pDatabase.execSQL(query.toString());
        query = new StringBuilder();

        // This statement has no trailing semicolon; execSQL accepts it either way.
        query.append("CREATE TABLE IF NOT EXISTS `").append("buildings_upgrade")
                .append("` (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT , ")
                .append("prev INTEGER , next INTEGER , require INTEGER , level INTEGER , ")
                .append("coins INTEGER , rubies INTEGER , experience INTEGER , ")
                .append("time INTEGER )")
                .append("");
        pDatabase.execSQL(query.toString());
        query = new StringBuilder();

        query.append("CREATE TABLE IF NOT EXISTS `").append("buildings_income")
                .append("` (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT , ")
                .append("coins INTEGER , rubies INTEGER , experience INTEGER , ")
                .append("item INTEGER , count INTEGER , time INTEGER ")
                .append(");");
        pDatabase.execSQL(query.toString());
        query = new StringBuilder();

        query.append("CREATE TABLE IF NOT EXISTS `").append("quest_acts")
                .append("` (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT , ")
                .append("actnumber INTEGER , ")
                .append("name VARCHAR(35) , description VARCHAR(255) , ")
                .append("wintext VARCHAR(255) , ")
                .append("coins INTEGER , rubies INTEGER , ")
                .append("experience INTEGER , ")
                .append("items VARCHAR(255) ")
                .append(");");
        pDatabase.execSQL(query.toString());
        query = new StringBuilder();

        query.append("CREATE TABLE IF NOT EXISTS `").append("quest")
                .append("` (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT , ")
                .append("act INTEGER , ")
                .append("name VARCHAR(35) , description VARCHAR(255) , ")
                .append("wintext VARCHAR(255) , ")
                .append("coins INTEGER , rubies INTEGER , ")
                .append("experience INTEGER , ")
                .append("items VARCHAR(255) , ")
                .append("blocking INTEGER, ")
                .append("notrequire INTEGER ")
                .append(");");
        pDatabase.execSQL(query.toString());
        query = new StringBuilder();

        query.append("CREATE TABLE IF NOT EXISTS `").append("quest_actions")
                .append("` (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT , ")
                .append("name VARCHAR(35) , description VARCHAR(255) , ")
                .append("wintext VARCHAR(255) , ")
                .append("quest INTEGER , ")
                .append("condition INTEGER , ")
                .append("type INTEGER , ")
                .append("coins INTEGER , rubies INTEGER , ")
                .append("experience INTEGER , ")
                .append("items VARCHAR(255), tasktext VARCHAR(255), reqaction INTEGER ")
                .append(");");
        pDatabase.execSQL(query.toString());
        query = new StringBuilder();

        query.append("CREATE TABLE IF NOT EXISTS `").append("quest_conditions")
                .append("` (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT , ")
                .append("object VARCHAR(35) , ")
                .append("count INTEGER, allobj INTEGER")
                .append("); ");
        pDatabase.execSQL(query.toString());
        query = new StringBuilder();

        query.append("CREATE TABLE IF NOT EXISTS `").append("collections")
                .append("` (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT , ")
                .append("name VARCHAR(35) , description VARCHAR(255) , ")
                .append("coins INTEGER , rubies INTEGER , ")
                .append("experience INTEGER , ")
                .append("items VARCHAR(255), droptype INTEGER ")
                .append(");");
        pDatabase.execSQL(query.toString());
        query = new StringBuilder();

        query.append("CREATE TABLE IF NOT EXISTS `").append("collections_item")
                .append("` (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT , ")
                .append("collection INTEGER , ")
                .append("item INTEGER , ")
                .append("count INTEGER , ")
                .append("type INTEGER ")
                .append(");");
        pDatabase.execSQL(query.toString());
        query = new StringBuilder();

        query.append("CREATE TABLE IF NOT EXISTS `").append("items")
                .append("` (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT , ")
                .append("name VARCHAR(35) , description VARCHAR(255) , ")
                .append("questperc INTEGER, percent INTEGER, ")
                .append("special INTEGER ")
                .append(");");
        pDatabase.execSQL(query.toString());

        // Seeds one user building: id 147, building 107, at x 3, y 3, builded 1. A failure is only
        // logged, so creation continues without it; dropUserData inserts the same row.
        try {
            query = new StringBuilder();

            query.append("INSERT INTO `").append("user_buildings")
                    .append("` (id, building, x, y, builded ) VALUES ( 147, ")
                    .append(107)
                    .append(" , 3, 3, 1");
            query.append(");");
            pDatabase.execSQL(query.toString());
        } catch (Exception ex) {
            GameLogger.e("", ex);
        }
        // sql.sql runs after every table exists. onUpgrade(1, 9) then runs update1.sql through
        // update8.sql, so a new install ends at the same schema as an upgraded one.
        executeSQLFile(pDatabase, "sql.sql");
        onUpgrade(pDatabase, 1, 9);
    }

    /**
     * Runs each string as one statement, in order; the first failure propagates and the remaining
     * strings are not run.
     */
    public void executeMultiLineSQL(SQLiteDatabase pDatabase, String... pLines) {
        for (int i = 0; i < pLines.length; i++) {
            pDatabase.execSQL(pLines[i]);
        }
    }

    /**
     * Loads the whole file through ContentManager, splits it on "\n" and executes each trimmed
     * line, so every statement must fit on one line. A null buffer only logs and returns, which
     * lets missing update scripts be skipped. The first failing line is logged and the game exits;
     * later lines are not run.
     */
    public void executeSQLFile(SQLiteDatabase pDatabase, String pFileName) {
        String sql = "";
        try {
            byte[] buffer = ContentManager.getFileAsByteArray(pFileName);

            if (buffer == null) {
                GameLogger.i("File return null");
                return;
            }
            // Decodes with the platform default charset, which is UTF-8 on Android.
            String text = new String(buffer);
            // With "\r\n" endings each piece keeps a trailing "\r", which trim removes before
            // execution.
            String[] lines = text.split("\n");
            for (int i = 0; i < lines.length; i++) {
                if (lines[i] != null) {
                    sql = lines[i].trim();
                    pDatabase.execSQL(sql);
                }
            }
        } catch (Exception e) {
            // sql holds the last line attempted, so this names the failing statement; it is still
            // empty if reading the file itself failed.
            GameLogger.i("error with execute line '" + sql + "'");

            GameLogger.e("", e);
            GameActivity.getInstance().ExitGame();
        }
    }

    /**
     * Runs update<i>.sql for each i from oldVersion up to newVersion - 1, so script i moves the
     * schema from version i to i + 1. Example: stored version 7 opened as 9 runs update7.sql, then
     * update8.sql.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (int i = oldVersion; i < newVersion; i++) {
            executeSQLFile(db, "update" + i + ".sql");
        }
    }

    /**
     * Empties every user table and the user row through DatabaseWriter, then re-inserts the
     * starting building used by onCreate. Catalogue, properties, levels and localization rows
     * stay. Any exception is logged and stops the sequence, so tables after the failing one keep
     * their rows.
     */
    public void dropUserData() {
        try {
            StringBuilder query = new StringBuilder();
            query.append("DELETE FROM `").append("user_buildings")
                    .append("`;");

            DatabaseWriter.executeSQL(query.toString(), null);
            query = new StringBuilder();
            query.append("DELETE FROM `").append("user_collections")
                    .append("`;");

            DatabaseWriter.executeSQL(query.toString(), null);
            query = new StringBuilder();
            query.append("DELETE FROM `").append("user_items")
                    .append("`;");

            DatabaseWriter.executeSQL(query.toString(), null);
            query = new StringBuilder();
            query.append("DELETE FROM `").append("user_map")
                    .append("`;");

            DatabaseWriter.executeSQL(query.toString(), null);
            query = new StringBuilder();
            query.append("DELETE FROM `").append("user_modificators")
                    .append("`;");

            DatabaseWriter.executeSQL(query.toString(), null);
            query = new StringBuilder();
            query.append("DELETE FROM `").append("user_actions")
                    .append("`;");

            DatabaseWriter.executeSQL(query.toString(), null);
            query = new StringBuilder();
            query.append("DELETE FROM `").append("user_acts")
                    .append("`;");

            DatabaseWriter.executeSQL(query.toString(), null);
            query = new StringBuilder();
            query.append("DELETE FROM `").append("user_quests")
                    .append("`;");

            DatabaseWriter.executeSQL(query.toString(), null);
            query = new StringBuilder();
            query.append("DELETE FROM `").append("user_territory")
                    .append("`;");

            DatabaseWriter.executeSQL(query.toString(), null);
            query = new StringBuilder();
            query.append("DELETE FROM `").append("user_warehouse")
                    .append("`;");

            DatabaseWriter.executeSQL(query.toString(), null);
            query = new StringBuilder();
            // user is emptied but not re-seeded here; only the starting building is restored
            // below.
            query.append("DELETE FROM `").append("user")
                    .append("`;");
            DatabaseWriter.executeSQL(query.toString(), null);
            query = new StringBuilder();

            query.append("INSERT INTO `").append("user_buildings")
                    .append("` (id, building, x, y, builded ) VALUES ( 147, ")
                    .append(107)
                    .append(" , 3, 3, 1");
            query.append(");");
            DatabaseWriter.executeSQL(query.toString(), null);
        } catch (Exception ex) {
            GameLogger.e("", ex);
        }
    }

    /**
     * Queries through the singleton's cached writable connection, not through this instance, and
     * calls pRunnable once per row in cursor order. An empty result calls nothing; a null runnable
     * just walks the rows. The cursor is closed in finally even when the runnable throws, so a
     * runnable must not keep it.
     */
    public void readCursor(String pQuery, DatabaseRunnable pRunnable) {
        SQLiteDatabase dbc = DatabaseOpenHelper.getInstance().getWritableDatabase();
        Cursor cursor = dbc.rawQuery(pQuery, null);
        try {
            // moveToFirst returns false on an empty result, which skips the loop entirely.
            if (cursor.moveToFirst() == true) {
                while (true) {
                    if (pRunnable != null)
                        pRunnable.run(cursor);
                    // The isLast check comes after run, so the last row is handled before the loop
                    // stops.
                    if (cursor.isLast())
                        break;
                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Each getter looks the column up by name; -1 means the result has no such column and becomes
     * NoSuchFieldException instead of a read at an invalid index.
     */
    public String getString(Cursor pCursor, String pFieldName) throws NoSuchFieldException {
        int index = pCursor.getColumnIndex(pFieldName);
        if (index == -1) {
            throw new NoSuchFieldException();
        }
        return pCursor.getString(index);
    }

    public int getInt(Cursor pCursor, String pFieldName) throws NoSuchFieldException {
        int index = pCursor.getColumnIndex(pFieldName);
        if (index == -1) {
            throw new NoSuchFieldException();
        }
        return pCursor.getInt(index);
    }

    public long getLong(Cursor pCursor, String pFieldName) throws NoSuchFieldException {
        int index = pCursor.getColumnIndex(pFieldName);
        if (index == -1) {
            throw new NoSuchFieldException();
        }
        return pCursor.getLong(index);
    }

    /**
     * Any value above zero is true: 1 gives true, 0 gives false, and a negative such as -1 also
     * gives false.
     */
    public boolean getBoolean(Cursor pCursor, String pFieldName) throws NoSuchFieldException {
        int index = pCursor.getColumnIndex(pFieldName);
        if (index == -1) {
            throw new NoSuchFieldException();
        }
        return pCursor.getInt(index) > 0;
    }

    /**
     * After the first call the cached connection is returned directly, without going back through
     * SQLiteOpenHelper.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        if (mDatabase == null) {
            mDatabase = super.getWritableDatabase();
        }
        return mDatabase;
    }

    /**
     * Not cached, so every call goes through SQLiteOpenHelper.
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }
}
