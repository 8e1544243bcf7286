/*
 * Keeps string key–value pairs scoped by a user id in the SQLite table property. The single
 * instance registers itself with AppDatabaseHelper through addMigration at class initialization,
 * so the helper holds its onCreate. setValue updates the value for a (userid, key) pair and
 * inserts a new row only when nothing was updated, using a statement compiled once and reused
 * under a lock. getValueOrDefault reads the first matching row. GLOBAL_USER and the ACCOUNT_
 * strings are shared values that this class never reads.
 */
package com.melvolin.smarrt.prefs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.melvolin.smarrt.service2.AppDatabaseHelper;
import com.melvolin.smarrt.util.Logger;

public class PropertyDao extends BaseDao {
    private static final String TAG = "e";
    public static String GLOBAL_USER = "global";
    public static String ACCOUNT_GUEST = "1";
    public static String ACCOUNT_SIGNED_IN = "2";

    private static final String[] columns = new String[] {
            "userid",
            "key",
            "value"
    };

    private static final PropertyDao INSTANCE = new PropertyDao(AppDatabaseHelper.getInstance());

    private final AppDatabaseHelper dbHelper;
    private SQLiteStatement insertStatement = null;
    private final Object lock = new Object();

    static {
        AppDatabaseHelper.getInstance().addMigration(INSTANCE);
    }

    public static PropertyDao getInstance() {
        return INSTANCE;
    }

    private PropertyDao(AppDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
        this.insertStatement = null;
    }

    protected String[] columns() {
        return columns;
    }

    protected String tableName() {
        return "property";
    }

    /**
     * Returns null both when no row exists and when the stored value is NULL.
     */
    public String getValue(String userId, String key) {
        return getValueOrDefault(userId, key, null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no unique constraint on (userid, key), so one row per pair depends on setValue
        // updating before it inserts.
        AppDatabaseHelper.executeSql(db, "CREATE TABLE property ("
                + "userid TEXT,"
                + "key TEXT,"
                + "value TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int version) {
        super.onUpgrade(db, version);

        Logger.debug(TAG, "migrate script to version: " + version);
    }

    /**
     * For example, setValue(u, k, "a") inserts a row, and a later setValue(u, k, "b") updates it,
     * leaving one row. A null value sets an existing row to NULL. For a new pair, bindString
     * throws on null and the catch only prints it, so nothing is stored.
     */
    public void setValue(String userId, String key, String value) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("value", value);
            synchronized (lock) {
            // Updates every row matching both userid and key, so any duplicate rows all receive
            // the new value.
            int updated = db.update("property", values,
                    String.format("%s = ? AND %s = ?", "userid", "key"),
                    new String[]{ userId, key });
            if (updated == 0) {
                synchronized (lock) {
                    if (insertStatement == null) {
                        insertStatement = db.compileStatement(
                                "INSERT OR REPLACE INTO property ("
                                        + "userid, "
                                        + "key, "
                                        + "value) "
                                        + "VALUES (?, ?, ?);");
                    }

                    insertStatement.bindString(1, userId);
                    insertStatement.bindString(2, key);
                    insertStatement.bindString(3, value);

                    insertStatement.execute();
                }
            }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * defaultValue is returned only when no row matches; a matching row that holds NULL yields
     * null instead.
     */
    public String getValueOrDefault(String userId, String key, String defaultValue) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query("property", columns, String.format("%s = ? AND %s = ?", "userid", "key"),
                new String[] { userId, key }, null, null, null, null);

        if (c == null || c.getCount() == 0) {
            if (c != null) {
                c.close();
            }
            return defaultValue;
        }

        c.moveToFirst();
        int idx = c.getColumnIndex("value");
        String ret = c.getString(idx);
        c.close();

        return ret;
    }

    public void deleteValue(String uid, String key) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every row for the pair, after which getValue returns null.
        db.delete("property", "userid = ? AND key = ?", new String[] { uid, key });
    }
}
