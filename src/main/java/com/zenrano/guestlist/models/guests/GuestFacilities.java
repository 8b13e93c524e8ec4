/*
 * Links a guest to one facility. It has the same shape as the department link: Gson-mapped string
 * ids, in-place decryption of the two ids, int getters that parse them, and a content-values row
 * keyed to guestId. An extra constructor builds an instance from a numeric facility id and a name
 * without any JSON.
 */
package com.zenrano.guestlist.models.guests;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

public class GuestFacilities extends BaseModel {
    @SerializedName(value = "FacilityMappingId")
    private String facilityMappingId;
    @SerializedName(value = "FacilityId")
    private String facilityId;
    @SerializedName(value = "FacilityName")
    private String facilityName;
    /**
     * Not set from JSON; it stays 0 until setGuestId is called and is written to
     * "guest_mapping_id".
     */
    private long guestId;

    /**
     * Decrypts facilityMappingId and facilityId with CipherUtils.decrypt, unless
     * CipherUtils.isInvalidInput rejects them, in which case they stay as received.
     */
    @PostDeserialize
    public void postDeserializeLogic() {
        facilityMappingId = CipherUtils.isInvalidInput(facilityMappingId) ? facilityMappingId : CipherUtils
                .decrypt(facilityMappingId);
        facilityId = CipherUtils.isInvalidInput(facilityId) ? facilityId : CipherUtils
                .decrypt(facilityId);
    }

    /**
     * Stores the id as decimal text, for example 7 becomes "7". facilityMappingId is left null and
     * guestId 0, so getFacilityMappingId would throw on such an instance until
     * setFacilityMappingId is called.
     */
    public GuestFacilities(int facilityId, String facilityName) {
        this.facilityId = facilityId+"";
        this.facilityName = facilityName;
    }

    /**
     * Declaring the two-argument constructor removes Java's implicit default one, so this empty
     * constructor is what keeps new GuestFacilities() available.
     */
    public GuestFacilities() {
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
    public int updateIntoDb(String whereClause) {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        // The ids are written as strings and guestId as a long. A null facilityMappingId is
        // written as a null column value.
        values.put("facility_id", facilityId);
        values.put("facility_name", facilityName);
        values.put("facility_mapping_id", facilityMappingId);
        values.put("guest_mapping_id", guestId);
        return values;
    }

    public int getFacilityId() {
        return Integer.parseInt(facilityId);
    }

    public void setFacilityId(int facilityId) {
        this.facilityId = facilityId + "";
    }

    public String getFacilityName() {
        return facilityName;
    }

    public void setFacilityName(String facilityName) {
        this.facilityName = facilityName;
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

    public long getGuestId() {
        return guestId;
    }

    public void setGuestId(long guestId) {
        this.guestId = guestId;
    }

    /**
     * Parses the stored string each call, so a null or non-numeric mapping id throws
     * NumberFormatException.
     */
    public int getFacilityMappingId() {
        return Integer.parseInt(facilityMappingId);
    }

    public void setFacilityMappingId(int facilityMappingId) {
        this.facilityMappingId = facilityMappingId+"";
    }

    @Override
    public String toString() {
        return "GuestFacilities{" +
                "facilityMappingId=" + facilityMappingId +
                ", facilityId=" + facilityId +
                ", facilityName='" + facilityName + '\'' +
                ", guestId=" + guestId +
                '}';
    }
}
