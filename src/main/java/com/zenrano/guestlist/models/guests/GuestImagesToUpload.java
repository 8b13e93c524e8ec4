/*
 * Keeps a queue of guest images waiting to upload, in the "imagestoupload" table, one row per
 * guest id. Each method takes the database from DatabaseManager.getInstance(), does one insert,
 * delete or query, and then calls closeDatabase. getAllPendingGuestImage returns the queue as
 * Guest objects that carry only an id and a photo.
 */
package com.zenrano.guestlist.models.guests;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenrano.guestlist.database.DatabaseManager;

import java.util.ArrayList;

public class GuestImagesToUpload {

    /**
     * SQLiteDatabase.replace issues INSERT OR REPLACE, so a row that collides with a unique key is
     * overwritten rather than rejected. Errors are printed and swallowed, so the caller cannot
     * tell whether the row was stored.
     */
    public void insertIntoDatabase(long guestId, String guestImage) {
        ContentValues values = new ContentValues();
        values.put("guest_id", guestId);
        values.put("guest_image", guestImage);
        try {
            DatabaseManager.getInstance().getDatabase().replace("imagestoupload", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Deletes every row for this guest id. Because the id is a long, concatenating it into the
     * where clause yields only digits and a sign.
     */
    public void deleteRecord(long guestId) {
        try {
            DatabaseManager.getInstance().getDatabase().delete("imagestoupload", "guest_id = " + guestId, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }


    /**
     * Returns the first matching row's guest_image. It returns null when no row matches or when
     * the query fails.
     */
    public String getImage(long guestId) {
        String guestImage = null;
        try {
            Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery("SELECT * FROM imagestoupload WHERE guest_id = " + guestId, null);
            if (cursor.moveToFirst()) {
                guestImage = cursor.getString(cursor.getColumnIndex("guest_image"));
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return guestImage;
    }


    /**
     * moveToFirst is false only on an empty result, and count then stays 0. Otherwise
     * cursor.getCount gives the total number of queued rows.
     */
    public int getCount() {
        int count = 0;
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery("SELECT * FROM imagestoupload", null);
        if (cursor.moveToFirst()) {
            count = cursor.getCount();
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return count;
    }

    /**
     * Walks every row and turns it into a bare Guest with only its id and photo set. All other
     * fields keep their defaults, so for example getStatus returns 1. An empty table yields an
     * empty list.
     */
    public ArrayList<Guest> getAllPendingGuestImage() {
        ArrayList<Guest> guestImageToUploadArrayList = new ArrayList<>();
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery("SELECT * FROM imagestoupload", null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Guest guest = new Guest();
                guest.setGuestId(Long.parseLong(String.valueOf(cursor.getInt(cursor.getColumnIndex("guest_id")))));
                guest.setPhoto(cursor.getString(cursor.getColumnIndex("guest_image")));
                guestImageToUploadArrayList.add(guest);
                cursor.moveToNext();
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return guestImageToUploadArrayList;
    }
}
