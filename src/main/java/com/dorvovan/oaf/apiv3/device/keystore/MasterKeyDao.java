/*
 * Reads and writes KeyEntry rows in the mkey table through a KeyStoreDbHelper. Each method gets a
 * connection from the helper and closes it before returning, so the helper reopens the file on the
 * next call. save first calls findByIndex and then does a separate write. mkeyIndex is the lookup
 * key for find, save and delete.
 */
package com.dorvovan.oaf.apiv3.device.keystore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dorvovan.oaf.apiv3.device.keystore.entry.KeyEntry;

import java.util.ArrayList;
import java.util.List;

public class MasterKeyDao {
    /**
     * One helper per DAO; close releases its cached connection.
     */
    private KeyStoreDbHelper helper = new KeyStoreDbHelper();

    public void close() {
        this.helper.close();
    }

    /**
     * Returns an empty list when mkey has no rows but null when the query fails, so the two
     * outcomes differ for callers.
     */
    public List<KeyEntry> getAll() {
        ArrayList<KeyEntry> arrayList = new ArrayList<>();
        SQLiteDatabase readableDatabase = this.helper.getReadableDatabase();
        try {
            Cursor rawQuery = readableDatabase.rawQuery("SELECT * FROM mkey", null);
            while (rawQuery.moveToNext()) {
                KeyEntry keyEntry = new KeyEntry();
                // Columns are found by name, so column order does not matter, including
                // tekRealIndex, which the version-1 upgrade appends at the end.
                keyEntry.setIndex(rawQuery.getInt(rawQuery.getColumnIndex("mkeyIndex")));
                keyEntry.setRealIndex(rawQuery.getInt(rawQuery.getColumnIndex("mkeyRealIndex")));
                keyEntry.setTakRealIndex(rawQuery.getInt(rawQuery.getColumnIndex("takRealIndex")));
                keyEntry.setTpkRealIndex(rawQuery.getInt(rawQuery.getColumnIndex("tpkRealIndex")));
                keyEntry.setTdkRealIndex(rawQuery.getInt(rawQuery.getColumnIndex("tdkRealIndex")));
                keyEntry.setTekRealIndex(rawQuery.getInt(rawQuery.getColumnIndex("tekRealIndex")));
                keyEntry.setTmsKey(rawQuery.getInt(rawQuery.getColumnIndex("isTmsKey")));
                arrayList.add(keyEntry);
            }
            rawQuery.close();
            readableDatabase.close();
            return arrayList;
        } catch (SQLiteException e) {
            readableDatabase.close();
            return null;
        }
    }

    /**
     * Clears both mkey and wkey, not only master-key rows.
     */
    public void deleteAll() {
        SQLiteDatabase writableDatabase = this.helper.getWritableDatabase();
        writableDatabase.execSQL("DELETE FROM mkey");
        writableDatabase.execSQL("DELETE FROM wkey");
        writableDatabase.close();
    }

    public void save(KeyEntry keyEntry) {
        // Upsert keyed on mkeyIndex: an existing row is updated in place, otherwise a new row is
        // inserted with an autoincrement pid.
        boolean exists = findByIndex(keyEntry.getIndex()) != null;
        SQLiteDatabase writableDatabase = this.helper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("mkeyIndex", Integer.valueOf(keyEntry.getIndex()));
        contentValues.put("mkeyRealIndex", Integer.valueOf(keyEntry.getRealIndex()));
        contentValues.put("takRealIndex", Integer.valueOf(keyEntry.getTakRealIndex()));
        contentValues.put("tpkRealIndex", Integer.valueOf(keyEntry.getTpkRealIndex()));
        contentValues.put("tdkRealIndex", Integer.valueOf(keyEntry.getTdkRealIndex()));
        contentValues.put("tekRealIndex", Integer.valueOf(keyEntry.getTekRealIndex()));
        contentValues.put("isTmsKey", Integer.valueOf(keyEntry.getTmsKey()));
        if (exists) {
            // The index is bound as a string; SQLite applies the INTEGER column's affinity when
            // comparing, so it still matches.
            writableDatabase.update("mkey", contentValues, "mkeyIndex=?", new String[]{keyEntry.getIndex() + ""});
        } else {
            writableDatabase.insert("mkey", null, contentValues);
        }
        writableDatabase.close();
    }

    /**
     * Returns null both when no row matches and when the query fails; with duplicate mkeyIndex
     * rows, only the first one returned is read.
     */
    public KeyEntry findByIndex(int index) {
        SQLiteDatabase readableDatabase = this.helper.getReadableDatabase();
        try {
            Cursor rawQuery = readableDatabase.rawQuery("SELECT * FROM mkey WHERE mkeyIndex=?", new String[]{index + ""});
            KeyEntry keyEntry = rawQuery.moveToFirst() ? new KeyEntry() : null;
            if (keyEntry != null) {
                // The index is taken from the argument rather than read back from the row.
                keyEntry.setIndex(index);
                keyEntry.setRealIndex(rawQuery.getInt(rawQuery.getColumnIndex("mkeyRealIndex")));
                keyEntry.setTakRealIndex(rawQuery.getInt(rawQuery.getColumnIndex("takRealIndex")));
                keyEntry.setTpkRealIndex(rawQuery.getInt(rawQuery.getColumnIndex("tpkRealIndex")));
                keyEntry.setTdkRealIndex(rawQuery.getInt(rawQuery.getColumnIndex("tdkRealIndex")));
                keyEntry.setTekRealIndex(rawQuery.getInt(rawQuery.getColumnIndex("tekRealIndex")));
                keyEntry.setTmsKey(rawQuery.getInt(rawQuery.getColumnIndex("isTmsKey")));
            }
            rawQuery.close();
            readableDatabase.close();
            return keyEntry;
        } catch (SQLiteException e) {
            readableDatabase.close();
            return null;
        }
    }

    /**
     * Returns the number of rows removed, or 0 when none matched.
     */
    public int deleteByIndex(int index) {
        SQLiteDatabase writableDatabase = this.helper.getWritableDatabase();
        int delete = writableDatabase.delete("mkey", "mkeyIndex=?", new String[]{index + ""});
        writableDatabase.close();
        return delete;
    }
}
