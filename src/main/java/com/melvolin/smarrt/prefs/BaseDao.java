package com.melvolin.smarrt.prefs;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvolin.smarrt.service2.AppDatabaseHelper;

/**
 * Base for the table DAOs. Subclasses name their table and columns, and queryAll and clear act on
 * the whole table.
 */
public abstract class BaseDao implements SchemaCallback {
    protected abstract String tableName();
    protected abstract String[] columns();

    @Override
    public void onUpgrade(SQLiteDatabase db, int version) {
        // nothing to do here now
    }

    /**
     * Null means no ORDER BY, so queryAll returns rows in whatever order SQLite gives.
     */
    protected String orderBy() {
        return null;
    }

    public Cursor queryAll() {
        SQLiteDatabase db = AppDatabaseHelper.getInstance().getReadableDatabase();
        return db.query(tableName(), columns(), null,
                null, null, null, orderBy());
    }

    /**
     * Deletes every row but keeps the table.
     */
    public void clear() {
        SQLiteDatabase db = AppDatabaseHelper.getInstance().getWritableDatabase();
        db.delete(tableName(), null, null);
    }

}
