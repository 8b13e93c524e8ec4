/*
 * Holds the guest types of a JSON response, plus the response status, and moves them in and out of
 * the guest_types table. The two write methods take the same steps. Each opens the database
 * through DatabaseManager, replaces every listed GuestType row inside one transaction, then ends
 * the transaction and closes the database. getLastUpdatedDate asks the table for its greatest
 * updated_on value. getGuestTypeFromDb reads rows that are not deleted and are marked cred_plus
 * back into GuestType objects through parseCursor. Every method that opens the database closes it
 * through DatabaseManager before returning, including on its exception paths.
 */
package com.zenrano.guestlist.models.guesttypes;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class GuestTypes {
    @SerializedName(value = "status")
    private String Status;

    /**
     * Starts as an empty list, so the loops below run zero times when the JSON has no GuestTypes
     * key.
     */
    @SerializedName(value = "GuestTypes")
    private List<GuestType> guestTypeList = new ArrayList<>();

    public void insertIntoDb() {
        SQLiteDatabase sqLiteDatabase = DatabaseManager
                .getInstance()
                .getDatabase();
        // Every replace runs in one transaction. An exception thrown out of the loop skips
        // setTransactionSuccessful, so endTransaction rolls back every row written so far.
        try {
            sqLiteDatabase.beginTransaction();

            for (GuestType guestType : guestTypeList) {

                long status;
                // replace deletes any row that clashes on a unique key and inserts the new one. On
                // an SQL error it returns -1 rather than throwing, so the other rows still commit.
                status = sqLiteDatabase.replace("guest_types", null, guestType.getContentValues());
                Logger.log("template", "Link Sections inserted:-" + status);
            }

            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Always ends the transaction before closing the database, in success and failure
            // alike.
            sqLiteDatabase.endTransaction();

            DatabaseManager
                    .getInstance()
                    .closeDatabase();
        }
    }

    /**
     * Takes the same steps as insertIntoDb: every row is written with replace in a single
     * transaction.
     */
    public void insertOrUpdatetoDb() {
        SQLiteDatabase sqLiteDatabase = DatabaseManager
                .getInstance()
                .getDatabase();

        try {
            sqLiteDatabase.beginTransaction();

            for (GuestType guestType : guestTypeList) {

                long status;
                status = sqLiteDatabase.replace("guest_types", null, guestType.getContentValues());
                Logger.log("template", "Link Sections inserted:-" + status);
            }

            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();

            DatabaseManager
                    .getInstance()
                    .closeDatabase();
        }
    }


    public String getLastUpdatedDate() {

        String updationDate = null;
        SQLiteDatabase sqLiteDatabase = DatabaseManager
                .getInstance()
                .getDatabase();

        // An aggregate with no GROUP BY always returns exactly one row. On an empty table its
        // value is NULL, and getString then yields null. MAX compares the stored text, so "9"
        // ranks above "10".
        String selectedQuery = "SELECT Max(" +
                "updated_on" +
                ") as " +
                "updatedOn" +
                " FROM " +
                "guest_types";

        Cursor cursor = sqLiteDatabase.rawQuery(selectedQuery, null);

        if (cursor.moveToFirst()) {
            updationDate = cursor.getString(cursor.getColumnIndex("updatedOn"));
        }
        cursor.close();
        DatabaseManager
                .getInstance()
                .closeDatabase();
        return updationDate;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public List<GuestType> getGuestTypeList() {
        return guestTypeList;
    }

    public void setGuestTypeList(List<GuestType> guestTypeList) {
        this.guestTypeList = guestTypeList;
    }

    public List<GuestType> getGuestTypeFromDb() {

        Logger.log("inside select locations from db", "lsa");
        SQLiteDatabase sqLiteDatabase = DatabaseManager
                .getInstance()
                .getDatabase();

        // Keeps only rows whose deleted column is 0 and whose cred_plus column is 1, sorted by
        // display name.
        String selectedQuery = "SELECT * FROM " +
                "guest_types" +
                " WHERE " +
                "deleted" +
                "='" +
                "0" +
                "' AND " +
                "cred_plus" +
                "='" +
                "1" +
                "' ORDER BY " +
                "guest_type";

        Logger.log("Selected query", selectedQuery);
        Cursor cursor = sqLiteDatabase.rawQuery(selectedQuery, null);

        // Each row becomes a new GuestType that is appended to the existing guestTypeList. The
        // list is not cleared first, so calling this twice adds the same rows twice. The returned
        // list is that same field, not a copy.
        if (cursor.moveToFirst()) {
            do {
                GuestType guestType = new GuestType();
                guestType.parseCursor(cursor);

                guestTypeList.add(guestType);
            } while (cursor.moveToNext());
        }
        // The cursor is closed before the database is released.
        cursor.close();
        DatabaseManager
                .getInstance()
                .closeDatabase();
        return guestTypeList;
    }

    @Override
    public String toString() {
        return "GuestTypes{" +
                "status='" + Status + '\'' +
                ", guestTypeList=" + guestTypeList +
                '}';
    }
}
