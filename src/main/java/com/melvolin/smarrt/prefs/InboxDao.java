/*
 * Stores received push notifications in the SQLite table inboxhistory and reads them back per
 * user. The single instance is built at class initialization and registers itself with
 * AppDatabaseHelper through addMigration, so the helper holds its onCreate and onUpgrade. insert
 * binds eleven values into one lazily compiled statement under a lock. It catches any exception
 * and only prints it, so callers get no signal of failure. deleteById and queryByUserId work
 * directly on the database, and queryByUserId hands an open cursor to the caller.
 */
package com.melvolin.smarrt.prefs;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.melvolin.smarrt.service2.AppDatabaseHelper;
import com.melvolin.smarrt.util.Logger;

import org.json.JSONObject;

public class InboxDao extends BaseDao {
    private static final String TAG = PropertyDao.class.getSimpleName();

    /**
     * This is the projection order for queryByUserId, which differs from the CREATE TABLE order,
     * so read cursor columns by name rather than by position.
     */
    private static final String[] columns = new String[] {
            "id",
            "userid",
            "pushtype",
            "timestamp",
            "sound",
            "badge",
            "title",
            "message",
            "image",
            "click",
            "endpoint",
            "notifid"
    };

    private static final InboxDao INSTANCE = new InboxDao(AppDatabaseHelper.getInstance());

    private final AppDatabaseHelper dbHelper;
    private SQLiteStatement insertStatement = null;
    private final Object lock = new Object();

    static {
        AppDatabaseHelper.getInstance().addMigration(INSTANCE);
    }

    public static InboxDao getInstance() {
        return INSTANCE;
    }

    private InboxDao(AppDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
        this.insertStatement = null;
    }

    protected String tableName() {
        return "inboxhistory";
    }

    protected String[] columns() {
        return columns;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // notifid is part of the fresh schema; tables created without it receive it from
        // onUpgrade.
        AppDatabaseHelper.executeSql(db, "CREATE TABLE inboxhistory ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "userid TEXT,"
                + "pushtype INTEGER,"
                + "timestamp INTEGER,"
                + "sound BOOLEAN,"
                + "badge TEXT,"
                + "title TEXT,"
                + "message TEXT,"
                + "image TEXT,"
                + "endpoint TEXT,"
                + "notifid INTEGER,"
                + "click TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int version) {
        super.onUpgrade(db, version);

        Logger.debug(TAG, "migrate script to version: " + version);

        // Adds notifid only when called with version 2; any other version leaves the table
        // unchanged.
        if (version == 2) {
            db.execSQL("ALTER TABLE inboxhistory "
                    + "ADD COLUMN notifid INTEGER");
        }
    }

    /**
     * userid, title, message and badge must be non-null: bindString throws on null, the catch
     * below only prints the trace, and the row is not written. image, click and endpoint may be
     * null and are stored as SQL NULL.
     */
    public void insert(String userid, int pushtype, String title, String message,
                       boolean sound, String badge, String image,
                       String click, long timestamp, JSONObject endpoint,
                       int notifid) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            synchronized (lock) {
                if (insertStatement == null) {
                    // id is left out, so AUTOINCREMENT assigns it. With no other unique column,
                    // REPLACE never finds a conflict and each call adds a new row.
                    insertStatement = db.compileStatement(
                            "INSERT OR REPLACE INTO inboxhistory ("
                                + "userid, "
                                + "pushtype, "
                                + "title, "
                                + "message, "
                                + "sound, "
                                + "badge, "
                                + "image, "
                                + "click, "
                                + "endpoint, "
                                + "notifid, "
                                + "timestamp) "
                            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
                }

                insertStatement.bindString(1, userid);
                insertStatement.bindLong(2, pushtype);
                insertStatement.bindString(3, title);
                insertStatement.bindString(4, message);
                // The BOOLEAN column holds 1 for true and 0 for false.
                insertStatement.bindLong(5, sound ? 1 : 0);
                insertStatement.bindString(6, badge);
                if (image != null) {
                    insertStatement.bindString(7, image);
                } else {
                    insertStatement.bindNull(7);
                }
                if (click != null) {
                    insertStatement.bindString(8, click);
                } else {
                    insertStatement.bindNull(8);
                }
                if (endpoint != null) {
                    // The JSON object is stored as its toString() text, so readers must parse it
                    // back.
                    insertStatement.bindString(9, endpoint.toString());
                } else {
                    insertStatement.bindNull(9);
                }
                insertStatement.bindLong(10, notifid);
                // timestamp comes from the caller and is stored unchanged rather than taken from
                // the clock.
                insertStatement.bindLong(11, timestamp);

                insertStatement.execute();

                Logger.debug(TAG, "inbox insert -- userid: " + userid + " title: " + title);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the number of deleted rows, which is 0 or 1 because id is the primary key.
     */
    public int deleteById(int id) {
        synchronized (lock) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            return db.delete("inboxhistory", "id" + "=" + id, null);
        }
    }

    /**
     * The caller owns the returned cursor and must close it. Rows come in SQLite's order because
     * no ORDER BY is given.
     */
    public Cursor queryByUserId(String userId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return db.query("inboxhistory", columns, "userid" + " = ?",
                new String[]{ userId }, null, null, null);
    }

}
