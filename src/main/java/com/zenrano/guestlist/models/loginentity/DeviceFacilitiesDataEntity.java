/*
 * Holds one facility linked to a device, filled either from JSON or from a device_facilities row,
 * and writes itself to that table. postDeserializeLogic decrypts facilityId and deviceId unless
 * CipherUtils.isInvalidInput flags them. insertIntoDb then stores the three fields through
 * getContentValues, and parseCursor reads the same columns back.
 */
package com.zenrano.guestlist.models.loginentity;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;
import com.zenrano.guestlist.util.Logger;

import java.io.Serializable;

/**
 * Same shape as AccountFacilitiesDataEntity, with a device id in place of the account id and no
 * permission field.
 */
public class DeviceFacilitiesDataEntity extends BaseModel implements Serializable
{
    @SerializedName(value = "FacilityId")
    private String facilityId;

    @SerializedName(value = "FacilityName")
    private String facilityName;

    @SerializedName(value = "device_id")
    private String deviceId;

    /**
     * Each id is replaced by its decrypted text only when isInvalidInput returns false;
     * facilityName is left as deserialized.
     */
    @PostDeserialize
    public void postDeserializeLogic() {
        facilityId = CipherUtils.isInvalidInput(facilityId) == true ? facilityId : CipherUtils.decrypt(facilityId);
        deviceId = CipherUtils.isInvalidInput(deviceId) == true ? deviceId : CipherUtils.decrypt(deviceId);
    }

    /**
     * A null cursor leaves the fields unchanged. Otherwise the cursor must be on a row that has
     * facility_id, facility_name and device_id.
     */
    public void parseCursor(Cursor cursor) {
        if (cursor != null) {
            facilityId = cursor.getString(cursor.getColumnIndex("facility_id"));
            facilityName = cursor.getString(cursor.getColumnIndex("facility_name"));
            deviceId = cursor.getString(cursor.getColumnIndex("device_id"));
        }
    }

    /**
     * A failed insert throws SQLException, which the catch absorbs, and the result stays 0.
     * closeDatabase runs in finally after either outcome.
     */
    @Override
    public long insertIntoDb() {
        Logger.log("inside insertIntoDb","insert into db");
        long returnValue = 0;
        try {
            returnValue = DatabaseManager.getInstance().getDatabase().insertOrThrow("device_facilities", null, getContentValues());
        } catch (Exception e) {
            // a failed insert reports 0
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return returnValue;
    }

    @Override
    public int updateIntoDb() {
        return 0;
    }

    @Override
    public int updateIntoDb(String syncId) {
        return 0;
    }

    /**
     * Writes the same three columns that parseCursor reads, so an entity survives a round trip
     * through the table.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("device_id", deviceId);
        contentValues.put("facility_id", facilityId);
        contentValues.put("facility_name", facilityName);
        return contentValues;
    }

    /**
     * getKey and getValue pair facilityId with facilityName.
     */
    @Override
    public String getKey() {
        return facilityId;
    }

    @Override
    public String getValue() {
        return facilityName;
    }

    /**
     * Selection is not stored; getSelected returns false regardless of this call.
     */
    @Override
    public void setSelected(boolean selected) {

    }

    @Override
    public boolean getSelected() {
        return false;
    }

    @Override
    public String toString() {
        return "DeviceFacilitiesDataEntity{" +
                "facilityId='" + facilityId + '\'' +
                ", facilityName='" + facilityName + '\'' +
                ", deviceId='" + deviceId + '\'' +
                '}';
    }

    public String getFacilityId() {
        return facilityId;
    }

    public void setFacilityId(String facilityId) {
        this.facilityId = facilityId;
    }

    public String getFacilityName() {
        return facilityName;
    }

    public void setFacilityName(String facilityName) {
        this.facilityName = facilityName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
