/*
 * Holds a device-list response, made of a status and the devices under the JSON key "Devices", and
 * stores it in SQLite. insertIntoDb writes every device and rebuilds each device's facility links
 * in a single transaction. The getter and setter named getFacilityDeviceList and
 * setFacilityDeviceList read and replace that device list. Two further queries return the newest
 * updated_on value and the name of a non-deleted device.
 */
package com.zenrano.guestlist.models.devices;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.AppUtils;

import java.io.Serializable;
import java.util.List;

public class Devices extends BaseModel implements Serializable {
    @SerializedName(value = "Status")
    private String status;
    @SerializedName(value = "Devices")
    private List<Device> deviceList;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<Device> getFacilityDeviceList() {
        return deviceList;
    }

    public void setFacilityDeviceList(List<Device> deviceList) {
        this.deviceList = deviceList;
    }

    @Override
    public long insertIntoDb() {

        // Every device goes into one transaction. Any exception stops the loop before
        // setTransactionSuccessful, so endTransaction rolls back all devices written in this call.
        // The method always returns 0, whatever happens.
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        try {
            db.beginTransaction();

            for (Device device : deviceList) {

                // replace inserts the row and removes any existing row that conflicts with it on a
                // unique key.
                db.replace("devices", null,
                        device.getContentValues());

                String whereClause = "device_id=?";

                // Clears this device's old facility links before rewriting them, so links missing
                // from the new data are dropped. For example, a device stored with facilities A
                // and B that now arrives with only B ends with just the B row.
                db.delete("devices_facilities", whereClause,
                        new String[]{String.valueOf(device.getDeviceId())});

                for (FacilityDevice facilityDevice : device.getFacilityDeviceList()) {

                    // Links each facility row to its parent device before its ContentValues are
                    // built.
                    facilityDevice.setDeviceId(device.getDeviceId());
                    db.replace("devices_facilities", null,
                            facilityDevice.getContentValues());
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

    @Override
    public int updateIntoDb() {
        return 0;
    }

    @Override
    public int updateIntoDb(String whereClause) {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public String getValue() {
        return null;
    }

    @Override
    public void setSelected(boolean isSelected) {

    }

    @Override
    public boolean getSelected() {
        return false;
    }

    /**
     * MAX over no rows yields one NULL row, so an empty table returns null. An exception also
     * returns null.
     */
    public String getLastUpdatedDate(){
        String lastUpdatedDate = null;
        try{
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            Cursor c = db.rawQuery("SELECT Max(updated_on) as updated_on FROM devices"
                    , null);

            if (c.moveToFirst()){
                lastUpdatedDate = c.getString(c.getColumnIndex("updated_on"));
            }
            c.close();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return lastUpdatedDate;
    }

    /**
     * A deviceID of 0 skips the query and returns "". Otherwise, rows flagged deleted are
     * excluded. Rows whose name is null or fails AppUtils.isValidText are skipped, and the last
     * qualifying row wins.
     */
    public String getDeviceName(int deviceID) {
        String deviceName = "";

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        try {

            db.beginTransaction();

            if(deviceID != 0){

                String query = "SELECT device_name"
                        + " FROM devices"
                        + " where device_id = " + deviceID
                        + " AND deleted = 0 ";

                Cursor c = db.rawQuery(query, null);

                if (c.moveToFirst()) {
                    do {
                        if(c.getString(0) != null && AppUtils.isValidText(c.getString(0))){
                            deviceName = c.getString(c.getColumnIndex("device_name"));
                        }
                    } while (c.moveToNext());
                }
                c.close();
            }

            db.setTransactionSuccessful();

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }

        return deviceName;
    }
}
