/*
 * Caches response strings in the SQLite table cacheendpoint, keyed by a tag and also searchable by
 * endpoint. The single instance is built at class initialization and registers itself with
 * AppDatabaseHelper via addMigration, so the helper holds its onCreate and onUpgrade. upsert first
 * tries an UPDATE by tag and falls back to an INSERT statement that is compiled lazily and reused
 * under a lock. Lookups return the response column of the first matching row, or null when no row
 * matches.
 */
package com.melvolin.smarrt.prefs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.melvolin.smarrt.service2.AppDatabaseHelper;
import com.melvolin.smarrt.util.Logger;

import java.util.Date;

public class CacheDao extends BaseDao {
    private static final String TAG = "b";

    private static final String[] columns = new String[] {
            "tag",
            "endpoint",
            "response",
            "timestamp",
            "EXPIRED"
    };

    /**
     * Static initializers run in textual order, so this field is set before the static block below
     * and addMigration receives a non-null instance.
     */
    private static final CacheDao INSTANCE = new CacheDao(AppDatabaseHelper.getInstance());

    private final AppDatabaseHelper dbHelper;
    /**
     * Compiled on the first insert that needs it and reused afterwards. Each use rebinds all five
     * parameters, so no value carries over between calls.
     */
    private SQLiteStatement insertStatement = null;
    private final Object lock = new Object();

    static {
        AppDatabaseHelper.getInstance().addMigration(INSTANCE);
    }

    public static CacheDao getInstance() {
        return INSTANCE;
    }

    private CacheDao(AppDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
        this.insertStatement = null;
    }

    protected String tableName() {
        return "cacheendpoint";
    }

    protected String[] columns() {
        return columns;
    }

    public String getResponseByTag(String tag) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query("cacheendpoint", columns, String.format("%s = ?", "tag"),
                new String[] { tag }, null, null, null, null);

        // The cursor's null check is kept separate so that a cursor with zero rows is still closed
        // before null is returned.
        if (c == null || c.getCount() == 0) {
            if (c != null) {
                c.close();
            }
            return null;
        }

        // With no ORDER BY, when several rows share a tag this takes whichever row SQLite returns
        // first; nothing in the schema makes tag unique.
        c.moveToFirst();
        String data = c.getString(c.getColumnIndex("response"));
        c.close();
        Logger.debug(TAG, " cache get -- tag: " + tag + " - " + data);

        return data;
    }

    public void deleteByTag(String tag) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("cacheendpoint", "tag" + " = ?", new String[] { tag });
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no key or unique column, so a single row per tag rests on upsert updating
        // before it inserts.
        AppDatabaseHelper.executeSql(db, "CREATE TABLE cacheendpoint ("
                + "tag TEXT,"
                + "endpoint TEXT,"
                + "timestamp INTEGER,"
                + "EXPIRED INTEGER,"
                + "response TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int version) {
        super.onUpgrade(db, version);

        Logger.debug(TAG, "migrate script to version: " + version);
    }

    /**
     * expired is stored as given in EXPIRED. timestamp is set to the current time in milliseconds
     * since the epoch on both the update and the insert path.
     */
    public void upsert(final String tag, final String endpoint, final String response,
                       long expired) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("response", response);
        values.put("timestamp", new Date().getTime());
        values.put("EXPIRED", expired);

        synchronized (lock) {
        // Updates every row with this tag but leaves endpoint untouched. For example,
        // upsert("a","/x",r1,0) then upsert("a","/y",r2,0) leaves one row with endpoint /x and
        // response r2.
        int updated = db.update("cacheendpoint", values,
                String.format("%s = ?", "tag"), new String[] { tag });
        Logger.debug(TAG, " cache update -- tag: " + tag + " - " + updated);

        // A new row is inserted, with the endpoint given here, only when no row has this tag.
        // bindString rejects null, so tag, endpoint and response must be non-null on this path.
        if (updated == 0) {
            synchronized (lock) {
                if (insertStatement == null) {
                    insertStatement = db.compileStatement(
                            "INSERT OR REPLACE INTO cacheendpoint ("
                            + "tag, "
                            + "endpoint, "
                            + "response, "
                            + "EXPIRED, "
                            + "timestamp) "
                            + "VALUES (?, ?, ?, ?, ?);");
                }

                insertStatement.bindString(1, tag);
                insertStatement.bindString(2, endpoint);
                insertStatement.bindString(3, response);
                insertStatement.bindLong(4, expired);
                insertStatement.bindLong(5, new Date().getTime());

                insertStatement.execute();

                Logger.debug(TAG, "cache insert -- tag: " + tag);
            }
        }
        }
    }

    /**
     * The same lookup as getResponseByTag, but matched on endpoint. If several tags share one
     * endpoint, the response of the first row returned wins.
     */
    public String getResponseByEndpoint(String endpoint) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query("cacheendpoint", columns, String.format("%s = ?", "endpoint"),
                new String[] { endpoint }, null, null, null, null);

        if (c == null || c.getCount() == 0) {
            if (c != null) {
                c.close();
            }
            return null;
        }

        c.moveToFirst();
        String data = c.getString(c.getColumnIndex("response"));
        c.close();
        Logger.debug(TAG, " cache get -- endpoint: " + endpoint + " - " + data);

        return data;
    }
}
