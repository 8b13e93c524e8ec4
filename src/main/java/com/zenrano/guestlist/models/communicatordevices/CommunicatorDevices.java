/*
 * Wraps a device list response, holding Status plus CommunicatorDevices, and stores it in the
 * local SQLite database through DatabaseManager. getLastUpdatedDate reads the newest stored
 * updated_on. insertIntoDb writes every device and its facilities in one transaction.
 */
package com.zenrano.guestlist.models.communicatordevices;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.database.DatabaseManager;

import java.util.ArrayList;

public class CommunicatorDevices {
    @SerializedName(value = "Status")
    private String mStatus;

    @SerializedName(value = "CommunicatorDevices")
    private ArrayList<CommunicatorDevice> mCommunicatorDevices;

    public String getmStatus() {
        return mStatus;
    }

    public ArrayList<CommunicatorDevice> getmCommunicatorDevices() {
        return mCommunicatorDevices;
    }

    // Gets the last updated date
    public String getLastUpdatedDate() {
        String lastUpdatedOn = null;

        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

            // An aggregate without GROUP BY yields one row even on an empty table, with a NULL
            // value, so null comes back then as well as on any exception. MAX compares the stored
            // text, so it gives the latest date only if that text sorts in date order.
            String query = "SELECT Max(updated_on) as updated_on FROM communicator_devices";

            Cursor cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {

                lastUpdatedOn = cursor.getString(cursor.getColumnIndex("updated_on"));

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return lastUpdatedOn;
    }

    /**
     * Each device row is replaced, then its facility rows are deleted and written again, so the
     * stored set matches the incoming list, removals included. Any exception skips
     * setTransactionSuccessful, so endTransaction rolls back every device in the call. The return
     * value is always 0.
     */
    public long insertIntoDb() {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        try {
            db.beginTransaction();
            for (CommunicatorDevice item : mCommunicatorDevices) {
                db.replace("communicator_devices", null, item.getContentValues());
                // A null device id reaches the query as the text "null", since String.valueOf
                // turns a null reference into that string.
                db.delete("communicator_device_facilities", "device_id=?", new String[]{String.valueOf(item.getmDeviceId())});
                for (CommunicatorDeviceFacility facility : item.getmCommunicatorDeviceFacilities()) {
                    // Must come before getContentValues, because the facility carries no device id
                    // from JSON.
                    facility.setmDeviceId(item.getmDeviceId());
                    db.replace("communicator_device_facilities", null, facility.getContentValues());
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
        return 0;
    }
}
