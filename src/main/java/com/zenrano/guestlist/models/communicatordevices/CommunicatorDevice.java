/*
 * Holds one communicator device as read from JSON under keys such as DeviceId and Facilities, and
 * turns it into a row for the communicator_devices table. The @PostDeserialize method replaces the
 * device, account and assigned-user ids with CipherUtils.decrypt results unless
 * CipherUtils.isInvalidInput flags them. Because of that, getContentValues and getKey give
 * decrypted ids only after that method has run. The facility list is not part of the row, and
 * CommunicatorDevices.insertIntoDb writes it to its own table. The inherited insert and update
 * methods do no database work here.
 */
package com.zenrano.guestlist.models.communicatordevices;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

import java.util.ArrayList;

public class CommunicatorDevice extends BaseModel {
    /**
     * Becomes device_id in the row and the key from getKey. CommunicatorDevices.insertIntoDb also
     * stamps it onto each facility, so it must already be decrypted when those run.
     */
    @SerializedName(value = "DeviceId")
    private String mDeviceId;

    @SerializedName(value = "DeviceName")
    private String mDeviceName;

    @SerializedName(value = "DeviceType")
    private String mDeviceType;

    @SerializedName(value = "AccountId")
    private String mAccountId;

    @SerializedName(value = "Status")
    private String mStatus;

    /**
     * Written as updated_on, and CommunicatorDevices.getLastUpdatedDate takes the MAX of that
     * column across all devices.
     */
    @SerializedName(value = "UpdatedOn")
    private String mUpdatedOn;

    @SerializedName(value = "Deleted")
    private String mDeleted;

    @SerializedName(value = "AssignedUserName")
    private String mAssignedUserName;

    /**
     * Decrypted in postDeserializeLogic along with mDeviceId and mAccountId, then stored as
     * assign_user_id.
     */
    @SerializedName(value = "AssignedUserId")
    private String mAssignedUserId;

    @SerializedName(value = "Description")
    private String mDescription;


    /**
     * Not included in getContentValues. If the JSON has no Facilities key this stays null, and
     * CommunicatorDevices.insertIntoDb then fails on this device and rolls back its whole batch.
     */
    @SerializedName(value = "Facilities")
    private ArrayList<CommunicatorDeviceFacility> mCommunicatorDeviceFacilities;

    /**
     * Returns 0 without touching the database, because devices are stored through
     * CommunicatorDevices.insertIntoDb instead.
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
    public int updateIntoDb(String jsonData) {
        return 0;
    }

    /**
     * Maps fields to communicator_devices columns. mStatus goes to device_status and the assigned
     * user fields go to assign_user_id and assign_user_name, so a renamed column must be changed
     * here. Null fields are put as SQL NULL.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("device_id", mDeviceId);
        contentValues.put("device_name", mDeviceName);
        contentValues.put("device_type", mDeviceType);
        contentValues.put("account_id", mAccountId);
        contentValues.put("description", mDescription);
        contentValues.put("device_status", mStatus);
        contentValues.put("assign_user_id", mAssignedUserId);
        contentValues.put("assign_user_name", mAssignedUserName);
        contentValues.put("deleted", mDeleted);
        contentValues.put("updated_on", mUpdatedOn);
        return contentValues;
    }

    /**
     * The key is the device id and the value is the device name, so this pair only reflects
     * decrypted ids once postDeserializeLogic has run.
     */
    @Override
    public String getKey() {
        return mDeviceId;
    }

    @Override
    public String getValue() {
        return mDeviceName;
    }

    /**
     * Selection is not kept: the flag passed in is dropped and getSelected always answers false.
     */
    @Override
    public void setSelected(boolean selected) {

    }

    @Override
    public boolean getSelected() {
        return false;
    }

    /**
     * Each of the three ids is replaced by CipherUtils.decrypt only when
     * CipherUtils.isInvalidInput returns false for it, and otherwise keeps its raw value. A second
     * call would put the already decrypted values through the same check again, so this should run
     * once per deserialized object.
     */
    @PostDeserialize
    public void postDeserializeLogic() {
        this.mDeviceId = CipherUtils.isInvalidInput(this.mDeviceId) == true ? this.mDeviceId : CipherUtils.decrypt(this.mDeviceId);
        this.mAssignedUserId = CipherUtils.isInvalidInput(this.mAssignedUserId) == true ? this.mAssignedUserId : CipherUtils.decrypt(this.mAssignedUserId);
        this.mAccountId = CipherUtils.isInvalidInput(this.mAccountId) == true ? this.mAccountId : CipherUtils.decrypt(this.mAccountId);
    }

    public String getmDeviceId() {
        return mDeviceId;
    }

    public void setmDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public String getmDeviceName() {
        return mDeviceName;
    }

    public void setmDeviceName(String mDeviceName) {
        this.mDeviceName = mDeviceName;
    }

    public String getmDeviceType() {
        return mDeviceType;
    }

    public void setmDeviceType(String mDeviceType) {
        this.mDeviceType = mDeviceType;
    }

    public String getmAccountId() {
        return mAccountId;
    }

    public void setmAccountId(String mAccountId) {
        this.mAccountId = mAccountId;
    }

    public String getmStatus() {
        return mStatus;
    }

    public void setmStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public String getmUpdatedOn() {
        return mUpdatedOn;
    }

    public void setmUpdatedOn(String mUpdatedOn) {
        this.mUpdatedOn = mUpdatedOn;
    }

    public ArrayList<CommunicatorDeviceFacility> getmCommunicatorDeviceFacilities() {
        return mCommunicatorDeviceFacilities;
    }

    public void setmCommunicatorDeviceFacilities(ArrayList<CommunicatorDeviceFacility> mCommunicatorDeviceFacilities) {
        this.mCommunicatorDeviceFacilities = mCommunicatorDeviceFacilities;
    }

    public String getmDeleted() {
        return mDeleted;
    }

    public void setmDeleted(String mDeleted) {
        this.mDeleted = mDeleted;
    }

    public String getmAssignedUserName() {
        return mAssignedUserName;
    }

    public void setmAssignedUserName(String mAssignedUserName) {
        this.mAssignedUserName = mAssignedUserName;
    }

    public String getmAssignedUserId() {
        return mAssignedUserId;
    }

    public void setmAssignedUserId(String mAssignedUserId) {
        this.mAssignedUserId = mAssignedUserId;
    }

    public String getmDescription() {
        return mDescription;
    }

    public void setmDescription(String mDescription) {
        this.mDescription = mDescription;
    }
}
