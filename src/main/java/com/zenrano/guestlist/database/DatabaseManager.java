package com.zenrano.guestlist.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Shares one SQLiteDatabase across the app. Callers pair each openDatabase/getDatabase/
 * getWritableDatabase call with a closeDatabase/close/release call, but the connection stays open:
 * several callers return a cursor after their close call (CapacityLimits, Scans), and it must stay
 * readable.
 */
public class DatabaseManager {

    private static DatabaseManager instance;
    private static DatabaseHelper dbHelper;

    private SQLiteDatabase database;

    public static synchronized void initialize(DatabaseHelper helper) {
        instance = new DatabaseManager();
        dbHelper = helper;
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName()
                    + " is not initialized, call initialize(..) method first.");
        }
        return instance;
    }

    public static DatabaseHelper getDbHelper() {
        return dbHelper;
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (database == null || !database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
        return database;
    }

    public SQLiteDatabase getDatabase() {
        return openDatabase();
    }

    public SQLiteDatabase getWritableDatabase() {
        return openDatabase();
    }

    public void closeDatabase() {
    }

    public void close() {
        closeDatabase();
    }

    public void release() {
        closeDatabase();
    }
}
