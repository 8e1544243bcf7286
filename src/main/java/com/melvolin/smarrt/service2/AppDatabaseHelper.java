/*
 * Opens the app's SQLite database at schema version 2 and hands creation and each upgrade step to
 * the registered SchemaCallback objects, in the order they were registered. A downgrade deletes
 * the file and throws a shared sentinel exception. refresh recognizes that exception by identity
 * and swallows it, so a refresh after a downgrade does not fail.
 */
package com.melvolin.smarrt.service2;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.network.RefreshCallback;
import com.melvolin.smarrt.prefs.SchemaCallback;
import com.melvolin.smarrt.util.Logger;

import java.io.File;
import java.util.ArrayList;

/**
 * Open helper for the application sqlite database.
 */
public class AppDatabaseHelper extends SQLiteOpenHelper implements RefreshCallback {
    private static final String logTag = AppDatabaseHelper.class.getSimpleName();

    /**
     * A single shared instance, so refresh can tell the downgrade failure apart from any other
     * SQLiteException by reference rather than by message.
     */
    private static final SQLiteException deletedDatabaseException = new SQLiteException("Database file was deleted");
    /**
     * Callbacks registered after the database has first been opened miss that open's onCreate or
     * onUpgrade pass.
     */
    private final ArrayList<SchemaCallback> migrations = new ArrayList<>();

    private static final AppDatabaseHelper instance;

    private AppDatabaseHelper() {
        super(Application.getInstance(), "bimbelsmarrt.db", null, 2);
    }

    private void migrateToVersion(SQLiteDatabase db, int version) {
    }

    public static void executeSql(SQLiteDatabase db, String query) {
        Logger.info(logTag, query);
        db.execSQL(query);
    }

    public static AppDatabaseHelper getInstance() {
        return instance;
    }

    @Override
    public void refresh() {
        try {
            // Attempting to open the database causes a deletedDatabaseException to be
            // thrown if the file was deleted.
            getWritableDatabase();
        } catch (SQLiteException ex) {
            // An identity check: a different SQLiteException that happens to carry the same
            // message is still rethrown.
            if (ex != deletedDatabaseException) {
                throw ex;
            }
        }
    }

    public void addMigration(SchemaCallback migration) {
        migrations.add(migration);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (SchemaCallback callback : migrations) {
            callback.onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion > newVersion) {
            Logger.info(logTag, "Downgrading database from version " + oldVersion + " to " + newVersion);
            // The file is removed before throwing, so a later open starts with no database file
            // instead of the newer schema.
            new File(db.getPath()).delete();
            throw deletedDatabaseException;
        }

        Logger.info(logTag, "Upgrading database from version " + oldVersion + " to " + newVersion);
        // Steps one version at a time. Going from 1 to 2, it logs "Migrate to version 2", calls
        // migrateToVersion(db, 2), then passes 2 to every callback. The pre-increment means
        // callbacks receive the version just reached, never the starting one.
        while (oldVersion < newVersion) {
            Logger.info(logTag, "Migrate to version " + (oldVersion + 1));
            migrateToVersion(db, ++oldVersion);
            for (SchemaCallback callback : migrations) {
                callback.onUpgrade(db, oldVersion);
            }
        }
    }

    static {
        // Created at class load with its file name, no cursor factory and version 2, then
        // registered with the Application object.
        instance = new AppDatabaseHelper();
        Application.getInstance().addObject(instance);
    }
}
