/*
 * Table-creation and versioned-migration hooks that each DAO hands to the database helper.
 */
package com.melvolin.smarrt.prefs;

import android.database.sqlite.SQLiteDatabase;

public interface SchemaCallback {
    void onCreate(SQLiteDatabase db);
    void onUpgrade(SQLiteDatabase db, int version);
}
