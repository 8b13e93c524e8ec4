/*
 * Holds one facility linked to a communicator device, read from the FacilityId and FacilityName
 * JSON keys, and maps it to a communicator_device_facilities row. mDeviceId has no JSON key, so
 * CommunicatorDevices.insertIntoDb sets it from the parent device before calling getContentValues.
 */
package com.zenrano.guestlist.models.communicatordevices;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

public class CommunicatorDeviceFacility extends BaseModel{
    @SerializedName(value = "FacilityId")
    private String mFacilityId;

    @SerializedName(value = "FacilityName")
    private String mFacilityName;

    /**
     * Link to the owning device. It is filled by the caller, not by JSON, and written as
     * device_id.
     */
    private String mDeviceId;


    public String getmFacilityId() {
        return mFacilityId;
    }

    public void setmFacilityId(String mFacilityId) {
        this.mFacilityId = mFacilityId;
    }

    public String getmFacilityName() {
        return mFacilityName;
    }

    public void setmFacilityName(String mFacilityName) {
        this.mFacilityName = mFacilityName;
    }

    public String getmDeviceId() {
        return mDeviceId;
    }

    public void setmDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    @Override
    public long insertIntoDb() {
        return 0;
    }

    @Override
    public int updateIntoDb() {
        return 0;
    }

    @Override
    public int updateIntoDb(String jsonData) {
        return 0;
    }

    /**
     * The three values fill one communicator_device_facilities row. device_id is NULL unless
     * setmDeviceId was called first.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("facility_id", mFacilityId);
        contentValues.put("facility_name", mFacilityName);
        contentValues.put("device_id", mDeviceId);
        return contentValues;
    }

    /**
     * This type exposes no key or value, so both getKey and getValue return null.
     */
    @Override
    public String getKey() {
        return null;
    }

    @Override
    public String getValue() {
        return null;
    }

    /**
     * mFacilityId is decrypted unless CipherUtils.isInvalidInput flags it. mDeviceId has no JSON
     * key, so here it is still null unless set beforehand, and a null goes through the same check.
     */
    @PostDeserialize
    public void postDeserializeLogic() {
        this.mDeviceId = CipherUtils.isInvalidInput(this.mDeviceId) == true ? this.mDeviceId : CipherUtils.decrypt(this.mDeviceId);
        this.mFacilityId = CipherUtils.isInvalidInput(this.mFacilityId) == true ? this.mFacilityId : CipherUtils.decrypt(this.mFacilityId);
    }

    @Override
    public void setSelected(boolean selected) {

    }

    @Override
    public boolean getSelected() {
        return false;
    }
}
