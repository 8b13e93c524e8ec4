/*
 * Holds one location linked to a capacity limit, filled by Gson from the server payload, with its
 * id fields decrypted after deserialization. CapacityLimits.insertIntoDb sets the parent id and
 * writes the row through getContentValues. The other persistence and selection methods required by
 * BaseModel do nothing here.
 */
package com.zenrano.guestlist.models.capacitylimits;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

import java.io.Serializable;

public class CapacityLocationMapping extends BaseModel implements Serializable {

    @SerializedName("CapacityLimitId")
    private String capacityLimitId;

    @SerializedName("LocationId")
    private String locationId;

    @SerializedName("LocationName")
    private String locationName;

    @SerializedName("LocationFacilityId")
    private String locationFacilityId;

    @SerializedName("LocationFacilityName")
    private String locationFacilityName;

    /**
     * Only the three id fields are decrypted; the names are kept as received. A value that
     * CipherUtils.isInvalidInput rejects is left unchanged.
     */
    @PostDeserialize
    public void postDeserializeLogic() {
        capacityLimitId = CipherUtils.isInvalidInput(capacityLimitId) ? capacityLimitId : CipherUtils.decrypt(capacityLimitId);
        locationId = CipherUtils.isInvalidInput(locationId) ? locationId : CipherUtils.decrypt(locationId);
        locationFacilityId = CipherUtils.isInvalidInput(locationFacilityId) ? locationFacilityId : CipherUtils.decrypt(locationFacilityId);
    }

    /**
     * Does nothing and returns 0; mapping rows are written by CapacityLimits.insertIntoDb.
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
    public int updateIntoDb(String whereCondition) {
        return 0;
    }

    /**
     * capacity_limit_mapping_id is the column the capacity queries join to
     * capacity_limits.capacity_limit_id.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("location_id", this.locationId);
        cv.put("location_name", this.locationName);
        cv.put("location_facility_id", this.locationFacilityId);
        cv.put("location_facility_name", this.locationFacilityName);
        cv.put("capacity_limit_mapping_id", this.capacityLimitId);
        return cv;
    }

    /**
     * Returns null because this model supplies no key or value pair.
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
    public void setSelected(boolean selected) {
    }

    @Override
    public boolean getSelected() {
        return false;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    /**
     * The id is stored as a string, and Integer.parseInt throws NumberFormatException when it is
     * null or not numeric.
     */
    public int getLocationFacilityId() {
        return Integer.parseInt(locationFacilityId);
    }

    public void setLocationFacilityId(int locationFacilityId) {
        this.locationFacilityId = String.valueOf(locationFacilityId);
    }

    public String getLocationFacilityName() {
        return locationFacilityName;
    }

    public void setLocationFacilityName(String locationFacilityName) {
        this.locationFacilityName = locationFacilityName;
    }

    public int getCapacityLimitId() {
        return Integer.parseInt(capacityLimitId);
    }

    /**
     * Stores the number as its decimal string, the same form getContentValues writes.
     */
    public void setCapacityLimitId(int capacityLimitId) {
        this.capacityLimitId = String.valueOf(capacityLimitId);
    }

    public int getLocationId() {
        return Integer.parseInt(locationId);
    }

    public void setLocationId(int locationId) {
        this.locationId = String.valueOf(locationId);
    }

    @Override
    public String toString() {
        return "CapacityLocationMapping{" +
                "capacityLimitId=" + capacityLimitId +
                ", locationId=" + locationId +
                ", locationName='" + locationName + '\'' +
                ", locationFacilityId=" + locationFacilityId +
                ", locationFacilityName=" + locationFacilityName +
                '}';
    }
}
