package com.zenrano.guestlist.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Shares one SQLiteDatabase across the app. Each openDatabase/getDatabase/getWritableDatabase call
 * counts one user and is paired with one closeDatabase/close/release call. The connection itself
 * stays open when the count reaches 0: several callers return a cursor after their close call
 * (CapacityLimits, Scans), and it must stay readable.
 */
public class DatabaseManager {

    private static DatabaseManager instance;
    private static DatabaseHelper dbHelper;

    private int openCounter;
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
        openCounter++;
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

    public synchronized void closeDatabase() {
        if (openCounter > 0) {
            openCounter--;
        }
    }

    public void close() {
        closeDatabase();
    }

    public void release() {
        closeDatabase();
    }
}
