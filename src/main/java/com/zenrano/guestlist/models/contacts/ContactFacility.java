/*
 * Holds one facility entry of a contact, read from FacilityId and FacilityName, and maps it to a
 * contacts_facilities row with facility_id, facility_name and user_id. userId has no JSON key.
 * Contacts.insertIntoDb fills it before writing, and Contacts.parseCursor fills it when rebuilding
 * an entry from a stored row.
 */
package com.zenrano.guestlist.models.contacts;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

public class ContactFacility extends BaseModel {
    @SerializedName(value = "FacilityId")
    private String facilityId;

    @SerializedName(value = "FacilityName")
    private String facilityName;

    /**
     * Not deserialized, so it must be set before getContentValues or user_id is written as NULL.
     */
    private String userId;

    public String getFacilityId() {
        return facilityId;
    }

    public void setFacilityId(String facilityId) {
        this.facilityId = facilityId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFacilityName() {
        return facilityName;
    }

    public void setFacilityName(String facilityName) {
        this.facilityName = facilityName;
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
    public int updateIntoDb(String orderStatus) {
        return 0;
    }

    /**
     * Null fields are stored as SQL NULL, so a facility whose userId was never set lands in
     * contacts_facilities with no owner.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("facility_id", facilityId);
        contentValues.put("facility_name", facilityName);
        contentValues.put("user_id", userId);
        return contentValues;
    }

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public String getValue() {
        return null;
    }

    /**
     * setSelected ignores its flag and getSelected always returns false.
     */
    @Override
    public void setSelected(boolean selected) {

    }

    @Override
    public boolean getSelected() {
        return false;
    }

    /**
     * Only facilityId goes through the CipherUtils.isInvalidInput check and decrypt. facilityName
     * stays as received, and userId is left alone.
     */
    @PostDeserialize
    public void postDeserializeLogic() {
        this.facilityId = CipherUtils.isInvalidInput(this.facilityId) == true ? facilityId : CipherUtils.decrypt(this.facilityId);
    }

    @Override
    public String toString() {
        return "ContactFacility{" +
                "facilityId =" + facilityId +
                ", facilityName ='" + facilityName + '\'' +
                ", userId=" + userId +
                '}';
    }

}
