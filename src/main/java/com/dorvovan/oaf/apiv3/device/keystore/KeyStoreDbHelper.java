/*
 * Defines the keystore schema on DatabaseOpenHelper: keystore.db under /private/config at version
 * 2, with an mkey table of index columns and a wkey table. Fresh files get the full version-2
 * schema, and version-1 files gain the tekRealIndex column.
 */
package com.dorvovan.oaf.apiv3.device.keystore;

import android.database.sqlite.SQLiteDatabase;

public class KeyStoreDbHelper extends DatabaseOpenHelper {
    public KeyStoreDbHelper() {
        super("/private/config", "keystore.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS mkey(pid INTEGER PRIMARY KEY AUTOINCREMENT,mkeyIndex INTEGER NOT NULL,mkeyRealIndex INTEGER NOT NULL,isTmsKey INTEGER DEFAULT 0,takRealIndex INTEGER DEFAULT 0,tpkRealIndex INTEGER DEFAULT 0,tdkRealIndex INTEGER DEFAULT 0,tekRealIndex INTEGER DEFAULT 0)");
        database.execSQL("CREATE TABLE IF NOT EXISTS wkey(pid INTEGER PRIMARY KEY AUTOINCREMENT,wkeyIndex INTEGER NOT NULL,wkeyRealIndex INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Only version 1 needs a schema change; the setVersion here repeats the stamp that the
        // base class applies after onUpgrade anyway.
        if (oldVersion != newVersion) {
            if (oldVersion == 1) {
                database.execSQL("ALTER TABLE mkey ADD COLUMN tekRealIndex INTEGER DEFAULT 0");
            }
            database.setVersion(newVersion);
        }
    }
}
