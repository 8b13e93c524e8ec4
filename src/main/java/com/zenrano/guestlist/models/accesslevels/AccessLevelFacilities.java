/*
 * Holds one facility granted to an access level; it is decoded from JSON and written as a row of
 * access_levels_facilities. postDeserializeLogic decrypts the ids, and getContentValues supplies
 * the row that AccessLevels writes after stamping the parent id on it.
 */
package com.zenrano.guestlist.models.accesslevels;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

public class AccessLevelFacilities extends BaseModel {

    @SerializedName("FacilityId")
    private String facilityId;

    @SerializedName("FacilityName")
    private String facilityName;

    /**
     * Has no JSON annotation. AccessLevels.insertOrUpdateLocationDb sets it from the parent before
     * the row is written, and AccessLevels.parseFacilities sets it from the stored column.
     */
    private String accessLevelId;


    /**
     * Ids flagged by CipherUtils.isInvalidInput are kept; the rest are replaced by
     * CipherUtils.decrypt output, which the int getters then parse.
     */
    @PostDeserialize
    public void postDeserializeLogic() {
        accessLevelId = CipherUtils.isInvalidInput(accessLevelId) ? accessLevelId : CipherUtils.decrypt(accessLevelId);
        facilityId = CipherUtils.isInvalidInput(facilityId) ? facilityId : CipherUtils.decrypt(facilityId);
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
    public int updateIntoDb(String where) {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put("facility_id", facilityId);
        contentValues.put("facility_name", facilityName);
        contentValues.put("access_level_id", accessLevelId);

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

    @Override
    public void setSelected(boolean selected) {

    }

    @Override
    public boolean getSelected() {
        return false;
    }

    /**
     * Parses the stored string on each call: "12" gives 12, while null or non-digit text throws
     * NumberFormatException.
     */
    public int getFacilityId() {
        return Integer.parseInt(facilityId);
    }

    public void setFacilityId(int acFacilityIdcountId) {
        this.facilityId = acFacilityIdcountId + "";
    }

    public String getFacilityName() {
        return facilityName;
    }

    public void setFacilityName(String facilityName) {
        this.facilityName = facilityName;
    }

    public int getAccessLevelId() {
        return Integer.parseInt(accessLevelId);
    }

    public void setAccessLevelId(int accessLevelId) {
        this.accessLevelId = accessLevelId + "";
    }

    @Override
    public String toString() {
        return "AccessLevelFacilities{" +
                "facilityId=" + facilityId +
                ", facilityName='" + facilityName + '\'' +
                ", accessLevelId=" + accessLevelId +
                '}';
    }
}
