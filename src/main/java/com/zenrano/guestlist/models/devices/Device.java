/*
 * Models one device as it arrives in JSON, with its field names mapped through Gson's
 * SerializedName keys, and turns it into columns for the local "devices" table. After
 * deserialization, postDeserializeLogic decrypts the three id fields. Devices.insertIntoDb stores
 * each device through getContentValues and writes facilityDeviceList separately, so the device's
 * own insert and update methods write nothing. The class also reads facility rows and device names
 * back from SQLite. Each of those reads takes the database from DatabaseManager and hands it back
 * with closeDatabase in a finally block.
 */
package com.zenrano.guestlist.models.devices;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

import java.util.ArrayList;
import java.util.List;

public class Device extends BaseModel {

    @SerializedName(value = "DeviceId")
    private String deviceId;
    @SerializedName(value = "DeviceName")
    private String deviceName;
    @SerializedName(value = "AccountId")
    private String accountId;
    @SerializedName(value = "Description")
    private String description;
    @SerializedName(value = "AssignedUserId")
    private String assignedUserId;
    @SerializedName(value = "AssignedUserName")
    private String assignedUserName;
    @SerializedName(value = "DetailsOnScan")
    private String detailsOnScan;
    @SerializedName(value = "PhoneDialer")
    private String phoneDialer;
    /**
     * Not part of getContentValues. Devices.insertIntoDb iterates this list, so a null list throws
     * there; the exception is caught and the whole batch is rolled back.
     */
    @SerializedName(value = "Facilities")
    private List<FacilityDevice> facilityDeviceList;
    @SerializedName(value = "DeviceStatus")
    private String deviceStatus;
    @SerializedName(value = "CredPlus")
    private boolean isCredPlus;
    @SerializedName(value = "Deleted")
    private boolean isDeleted;
    @SerializedName(value = "UpdatedOn")
    private String updatedOn;

    /**
     * Decrypts deviceId, accountId and assignedUserId, and leaves any value unchanged when
     * isInvalidInput returns true for it. Names, status and the other text fields are kept exactly
     * as received.
     */
    @PostDeserialize
    public void postDeserializeLogic(){

        this.deviceId = CipherUtils.isInvalidInput(this.deviceId)? this.deviceId:
                CipherUtils.decrypt(this.deviceId);

        this.accountId = CipherUtils.isInvalidInput(this.accountId)? this.accountId:
                CipherUtils.decrypt(this.accountId);

        this.assignedUserId = CipherUtils.isInvalidInput(this.assignedUserId)? this.assignedUserId:
                CipherUtils.decrypt(this.assignedUserId);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAssignedUserId() {
        return assignedUserId;
    }

    public void setAssignedUserId(String assignedUserId) {
        this.assignedUserId = assignedUserId;
    }

    public String getAssignedUserName() {
        return assignedUserName;
    }

    public void setAssignedUserName(String assignedUserName) {
        this.assignedUserName = assignedUserName;
    }

    public String getDetailsOnScan() {
        return detailsOnScan;
    }

    public void setDetailsOnScan(String detailsOnScan) {
        this.detailsOnScan = detailsOnScan;
    }

    public String getPhoneDialer() {
        return phoneDialer;
    }

    public void setPhoneDialer(String phoneDialer) {
        this.phoneDialer = phoneDialer;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }

    public boolean isCredPlus() {
        return isCredPlus;
    }

    public void setCredPlus(boolean credPlus) {
        isCredPlus = credPlus;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public List<FacilityDevice> getFacilityDeviceList() {
        return facilityDeviceList;
    }

    public void setFacilityDeviceList(List<FacilityDevice> facilityDeviceList) {
        this.facilityDeviceList = facilityDeviceList;
    }

    /**
     * These three stubs return 0 and write nothing; device rows are written by
     * Devices.insertIntoDb.
     */
    @Override
    public long insertIntoDb() {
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
        // The keys are column names in the "devices" table. The two booleans are stored as 1 or 0,
        // which is what the "deleted = 0" filter in Devices.getDeviceName relies on.
        ContentValues values = new ContentValues();

        values.put("device_id", deviceId);
        values.put("device_name", deviceName);
        values.put("account_id", accountId);
        values.put("description", description);
        values.put("device_status", deviceStatus);
        values.put("assign_user_id", assignedUserId);
        values.put("assign_user_name", assignedUserName);
        values.put("details_on_scan", detailsOnScan);
        values.put("phone_dialer", phoneDialer);
        values.put("credplus", isCredPlus);
        values.put("deleted", isDeleted);
        values.put("updated_on", updatedOn);

        return values;
    }

    /**
     * Key, value and selection are not used by this model: they return null or false, and
     * setSelected ignores its argument.
     */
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

    // Runs the given complete query and maps each row to a FacilityDevice.
    public ArrayList<FacilityDevice> getDeviceFacilitiesFromDb(String query){

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

        ArrayList<FacilityDevice> deviceFacilities = new ArrayList<FacilityDevice>();

        // No selection arguments are passed, so the query must already contain any literal values.
        // Its result rows must include facility_id, facility_name and device_id for parseCursor.
        Cursor cursor = db.rawQuery(query, null);
        try {

            // setTransactionSuccessful is reached only after every row has been parsed, and
            // endTransaction in the finally block ends the transaction either way.
            db.beginTransaction();

            if (cursor.moveToFirst()) {

                do {

                    deviceFacilities.add(parseCursor(cursor));

                } while (cursor.moveToNext());
            }

            db.setTransactionSuccessful();

        } catch (Exception e) {

            // The error is only logged, so the caller receives whatever rows were added before the
            // failure, possibly an empty list.
            e.printStackTrace();

        } finally {
            cursor.close();
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
        return deviceFacilities;
    }

    /**
     * Builds one FacilityDevice from the cursor's current row without moving the cursor.
     */
    private FacilityDevice parseCursor(Cursor cursor) {

        FacilityDevice deviceFacility = new FacilityDevice();

        deviceFacility.setFacilityId(cursor.getString(
                cursor.getColumnIndex("facility_id")));
        deviceFacility.setFacilityName(cursor.getString(
                cursor.getColumnIndex("facility_name")));
        deviceFacility.setDeviceId(cursor.getString(
                cursor.getColumnIndex("device_id")));

        return deviceFacility;
    }

    /**
     * Looks up the name in device_settings using bound arguments. String.valueOf turns a null id
     * into the text "null", so a null id matches no real row and "" is returned.
     */
    public static String getDeviceName(String accountId, String deviceId) {

        String deviceName = "";

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

        Cursor c = null;
        try {

            c = db.rawQuery("SELECT device_name FROM device_settings" +
                    " WHERE account_id = ?" +
                    " AND device_id = ?"
                    , new String[]{String.valueOf(accountId), String.valueOf(deviceId)});

            if (c != null && c.moveToFirst()) {
                // If several rows match, each one overwrites deviceName, so the last row read
                // wins.
                do {
                    deviceName = c.getString(c.getColumnIndex("device_name"));

                } while (c.moveToNext());

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }

        return deviceName;
    }
}
