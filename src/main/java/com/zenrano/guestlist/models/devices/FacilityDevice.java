/*
 * Represents one facility attached to a device and maps it to the devices_facilities columns
 * facility_id, facility_name and device_id. facilityId and facilityName come from JSON, and
 * facilityId is decrypted after deserialization. The owning device's id is set separately by
 * Devices.insertIntoDb before storing, or read back by Device.parseCursor.
 */
package com.zenrano.guestlist.models.devices;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

public class FacilityDevice extends BaseModel {

    @SerializedName(value = "FacilityId")
    private String facilityId;

    @SerializedName(value = "FacilityName")
    private String facilityName;

    /**
     * Has no SerializedName annotation. The stored value comes from setDeviceId, not from the
     * facility's own JSON keys.
     */
    private String deviceId;

    /**
     * Decrypts facilityId unless isInvalidInput returns true for it; facilityName stays as
     * received.
     */
    @PostDeserialize
    public void postDeserializeLogic(){

        this.facilityId = CipherUtils.isInvalidInput(this.facilityId) ? this.facilityId
                :   CipherUtils.decrypt(this.facilityId);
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

    /**
     * Stubs that return 0 and write nothing; facility rows are written by Devices.insertIntoDb
     * through getContentValues.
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

        ContentValues values = new ContentValues();

        values.put("facility_id", facilityId);
        values.put("facility_name", facilityName);
        values.put("device_id", deviceId);

        return values;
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

    @Override
    public String toString() {
        return "DeviceFacility{" +
                "facilityId =" + facilityId +
                ", facilityName ='" + facilityName + '\'' +
                ", device_id =" + deviceId +
                '}';
    }
}
