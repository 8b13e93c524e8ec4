package com.zenrano.guestlist.models.userpermissions;

import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.database.DatabaseManager;

import java.util.ArrayList;

/**
 * Reply of the user permissions download. insertIntoDb replaces the stored permissions with these.
 */
public class Permissions {

    @SerializedName(value = "Status")
    private String status;
    @SerializedName(value = "Permissions")
    private ArrayList<Permission> permissions = new ArrayList<>();

    public String getStatus() {
        return status;
    }

    /**
     * One transaction: the old rows go, the received ones are written. An exception rolls back.
     */
    public void insertIntoDb() {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        try {
            db.beginTransaction();
            db.delete("permissions", null, null);
            for (Permission permission : permissions) {
                db.insert("permissions", null, permission.getContentValues());
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
