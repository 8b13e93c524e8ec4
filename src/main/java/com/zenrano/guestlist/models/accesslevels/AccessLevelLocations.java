/*
 * Holds one location, with its facility id and name, granted to an access level; it is decoded
 * from JSON and stored in access_levels_locations. postDeserializeLogic decrypts the three id
 * fields, and getContentValues maps all five fields to column names. AccessLevels writes these
 * rows and rebuilds objects from them through the int setters.
 */
package com.zenrano.guestlist.models.accesslevels;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

public class AccessLevelLocations extends BaseModel {

    @SerializedName("LocationId")
    private String locationId;

    @SerializedName("LocationName")
    private String locationName;

    /**
     * Enciphered in JSON like the other ids, so it must be decrypted before getLocationFacilityId
     * can parse it.
     */
    @SerializedName("LocationFacilityId")
    private String locationFacilityId;

    @SerializedName("LocationFacilityName")
    private String locationFacilityName;

    /**
     * Filled from the parent id by AccessLevels before saving, and from the stored column when the
     * row is read back.
     */
    private String accessLevelId;

    /**
     * Each field is decrypted on its own, so the order of the three lines does not matter; a field
     * flagged by CipherUtils.isInvalidInput keeps its raw value.
     */
    @PostDeserialize
    public void postDeserializeLogic() {
        accessLevelId = CipherUtils.isInvalidInput(accessLevelId) ? accessLevelId : CipherUtils.decrypt(accessLevelId);
        locationFacilityId = CipherUtils.isInvalidInput(locationFacilityId) ? locationFacilityId : CipherUtils.decrypt(locationFacilityId);
        locationId = CipherUtils.isInvalidInput(locationId) ? locationId : CipherUtils.decrypt(locationId);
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

    /**
     * These keys must match the column names AccessLevels.parseLocation reads back, or a stored
     * value will not be found when the object is rebuilt.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put("location_id", locationId);
        contentValues.put("location_name", locationName);
        contentValues.put("location_facility_id", locationFacilityId);
        contentValues.put("location_facility_name", locationFacilityName);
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

    public int getLocationId() {
        return Integer.parseInt(locationId);
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId + "";
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    /**
     * Like the other id getters, this parses on each call: "3" gives 3, and text that is not a
     * plain int throws NumberFormatException.
     */
    public int getLocationFacilityId() {
        return Integer.parseInt(locationFacilityId);
    }

    public void setLocationFacilityId(int locationFacilityId) {
        this.locationFacilityId = locationFacilityId + "";
    }

    public String getLocationFacilityName() {
        return locationFacilityName;
    }

    public void setLocationFacilityName(String locationFacilityName) {
        this.locationFacilityName = locationFacilityName;
    }

    public int getAccessLevelId() {
        return Integer.parseInt(accessLevelId);
    }

    public void setAccessLevelId(int accessLevelId) {
        this.accessLevelId = accessLevelId + "";
    }

    @Override
    public String toString() {
        return "AccessLevelLocations{" +
                "locationId=" + locationId +
                ", locationName='" + locationName + '\'' +
                ", locationFacilityId=" + locationFacilityId +
                ", locationFacilityName='" + locationFacilityName + '\'' +
                ", accessLevelId=" + accessLevelId +
                '}';
    }
}
