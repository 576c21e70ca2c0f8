/*
 * Opens, caches and migrates one SQLite database stored under a caller-chosen directory, in the
 * manner of SQLiteOpenHelper. Subclasses supply onCreate and onUpgrade. getReadableDatabase and
 * getWritableDatabase lock the helper and delegate to getDatabaseLocked. That method reuses an
 * open cached connection, or else opens the file, runs the version check in a transaction and
 * caches the result. The initializing flag refuses recursive opens and a close during setup.
 */
package com.dorvovan.oaf.apiv3.device.keystore;

import strings.StringUtils;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import messages.MessageBuilder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

public abstract class DatabaseOpenHelper {
    private static final String TAG = "c";
    private SQLiteDatabase database;
    private final String directory;
    private final SQLiteDatabase.CursorFactory cursorFactory;
    private final DatabaseErrorHandler errorHandler;
    /**
     * True only while getDatabaseLocked is setting up a connection; its finally block resets it.
     */
    private boolean initializing;
    private final String name;
    private final int version;
    private boolean writeAheadLogging;

    public void onConfigure(SQLiteDatabase database) {
    }

    public abstract void onCreate(SQLiteDatabase database);

    public abstract void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion);

    public void onOpen(SQLiteDatabase database) {
    }

    /**
     * By default, a file newer than the helper's version aborts the open and rolls back the
     * migration transaction.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new SQLiteException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
    }

    public DatabaseOpenHelper(String directory, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this(directory, name, factory, version, null);
    }

    public DatabaseOpenHelper(String directory, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        // Version 0 is what a new, empty file reports, and getDatabaseLocked treats it as needing
        // onCreate, so helpers must ask for 1 or more.
        if (version < 1) {
            throw new IllegalArgumentException(StringUtils.concat("Version must be >= 1, was ", version));
        }
        this.directory = directory;
        this.name = name;
        this.cursorFactory = factory;
        this.version = version;
        this.errorHandler = errorHandler;
    }

    /**
     * Builds directory/name, creating the directory and an empty file when they are missing; a new
     * file is made readable, writable and executable by all users, and null is returned if it
     * could not be created.
     */
    public File getDatabasePath(String name) {
        String filePath = this.directory + File.separator + name;
        File pathDir = new File(this.directory);
        if (!pathDir.exists()) {
            pathDir.mkdirs();
        }
        File file = new File(filePath);
        boolean exists = file.exists();
        boolean flag = true;
        if (!exists) {
            flag = false;
            try {
                flag = file.createNewFile();
                file.setReadable(true, false);
                file.setWritable(true, false);
                file.setExecutable(true, false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (flag)
            return file;
        return null;
    }

    /**
     * Opens or creates the file that getDatabasePath resolves, with no cursor factory.
     */
    public SQLiteDatabase openDatabase(String name, int flags, SQLiteDatabase.CursorFactory cursorFactory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }

    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase database;
        synchronized (this) {
            database = getDatabaseLocked(true);
        }
        return database;
    }

    public SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase database;
        synchronized (this) {
            database = getDatabaseLocked(false);
        }
        return database;
    }

    /**
     * Closes only a cached connection that is still open; throwing during setup keeps
     * getDatabaseLocked's connection from being closed under it.
     */
    public synchronized void close() {
        if (this.initializing) {
            throw new IllegalStateException("Closed during initialization");
        }
        SQLiteDatabase current = this.database;
        if (current != null && current.isOpen()) {
            this.database.close();
            this.database = null;
        }
    }

    private SQLiteDatabase getDatabaseLocked(boolean writable) {
        SQLiteDatabase current = this.database;
        // A cached connection is reused when it is open and either a read is wanted or it is
        // already writable; a closed one, such as one MasterKeyDao closed itself, is dropped and
        // reopened below.
        if (current != null) {
            if (!current.isOpen()) {
                this.database = null;
            } else if (!writable || !this.database.isReadOnly()) {
                return this.database;
            }
        }
        // A call from inside onCreate, onUpgrade or onOpen would reopen mid-setup, which is
        // refused.
        if (this.initializing) {
            throw new IllegalStateException("getDatabase called recursively");
        }
        SQLiteDatabase db = this.database;
        try {
            this.initializing = true;
            if (db != null) {
                // Only a cached read-only connection that is asked to become writable gets here; a
                // failure goes to MessageBuilder.handle and the connection carries on as it is.
                if (writable && db.isReadOnly()) {
                    // reopenReadWrite is not public API, so it is looked up by reflection
                    try {
                        Method method = db.getClass().getMethod("reopenReadWrite", new Class[0]);
                        if (method != null) {
                            method.invoke(db, new Object[0]);
                        }
                    } catch (Exception e) {
                        MessageBuilder.handle(e.getCause());
                    }
                }
            } else if (this.name == null) {
                // A null name means a temporary in-memory database.
                db = SQLiteDatabase.create(null);
            } else {
                try {
                    db = openDatabase(this.name, this.writeAheadLogging ? 8 : 0, this.cursorFactory, this.errorHandler);
                } catch (SQLiteException e2) {
                    // A failed open is fatal for writers, while readers retry read-only on the
                    // same path.
                    if (writable) {
                        throw e2;
                    }
                    // fall back to a read-only connection
                    db = SQLiteDatabase.openDatabase(getDatabasePath(this.name).getPath(), this.cursorFactory, 1, this.errorHandler);
                }
            }
            onConfigure(db);
            int version = db.getVersion();
            // Example: a file at version 1 opened by a helper at version 2 runs onUpgrade(db, 1,
            // 2) and stamps version 2 in the same transaction, so a throwing callback leaves the
            // file at version 1.
            if (version != this.version) {
                if (db.isReadOnly()) {
                    throw new SQLiteException("Can't upgrade read-only database from version " + db.getVersion() + " to " + this.version + ": " + this.name);
                }
                db.beginTransaction();
                try {
                    // A brand-new file reports version 0 and gets onCreate instead of upgrade
                    // steps.
                    if (version == 0) {
                        onCreate(db);
                    } else {
                        int targetVersion = this.version;
                        if (version > targetVersion) {
                            onDowngrade(db, version, targetVersion);
                        } else {
                            onUpgrade(db, version, targetVersion);
                        }
                    }
                    db.setVersion(this.version);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            // onOpen runs after migration, so it sees the final schema.
            onOpen(db);
            db.isReadOnly();
            this.database = db;
            return db;
        } catch (Throwable e) {
            // On failure only a connection opened in this call is closed; the cached one stays for
            // the next attempt.
            if (db != null && db != this.database) {
                db.close();
            }
            throw e;
        } finally {
            this.initializing = false;
        }
    }
}
