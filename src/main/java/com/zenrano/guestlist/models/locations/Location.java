/*
 * Holds one location record and moves it between three forms: JSON fields filled through the
 * SerializedName keys, a ContentValues row for the locations table, and a cursor row read back by
 * parseCursor. postDeserializeLogic turns the encrypted id fields into plain text after
 * deserialization. getContentValues writes the ids in whatever form they hold when it runs, and
 * parseCursor reads them back without decryption. Column names in getContentValues and parseCursor
 * must stay matched, because Locations writes rows with one and reads them with the other. The key
 * and value accessors pair locationId with the location name.
 */
package com.zenrano.guestlist.models.locations;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

/**
 * This class is model class for locations
 */
public class Location extends BaseModel {

    @SerializedName(value = "LocationId")
    private String locationId;

    @SerializedName(value = "AccountId")
    private String accountId;

    @SerializedName(value = "Location")
    private String location;

    @SerializedName(value = "Description")
    private String description;

    @SerializedName(value = "FacilityId")
    private String facilityId;

    @SerializedName(value = "FacilityName")
    private String facilityName;

    @SerializedName(value = "DefaultFacility")
    private String defaultFacility;

    @SerializedName(value = "CredPlus")
    private boolean credPlus;

    @SerializedName(value = "ProtocolToHandle")
    private String protocolToHandle;

    @SerializedName(value = "ProtocolToHandleDevice")
    private String protocolToHandleDevice;

    @SerializedName(value = "ShowonDevice")
    private boolean showOnDevice;

    /**
     * Stored in updated_on, the column that Locations.getLastUpdatedDate takes the maximum of.
     */
    @SerializedName(value = "UpdatedOn")
    private String lastUpdatedOn;

    @SerializedName(value = "Deleted")
    private boolean deleted;

    /**
     * Each of the three ids is tested on its own. When CipherUtils.isInvalidInput returns true the
     * received value is kept as is; otherwise it is replaced by decrypt's result. So one id can
     * end up decrypted while another stays raw, and every other field is left as deserialized.
     */
    @PostDeserialize
    public void postDeserializeLogic() {
        locationId = CipherUtils.isInvalidInput(locationId) == true ? locationId : CipherUtils.decrypt(locationId);
        accountId = CipherUtils.isInvalidInput(accountId) == true ? accountId : CipherUtils.decrypt(accountId);
        facilityId = CipherUtils.isInvalidInput(facilityId) == true ? facilityId : CipherUtils.decrypt(facilityId);
    }

    /**
     * Writes nothing and returns 0. Locations reach the table through Locations.insertIntoDb,
     * which calls getContentValues for each entry instead.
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
    public int updateIntoDb(String syncId) {
        return 0;
    }

    /**
     * Maps each field to its locations column. A null string is stored as SQL NULL. The three
     * booleans are put as Boolean, which SQLite keeps as 1 or 0, so parseCursor can read them back
     * with getInt.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("location_id", locationId);
        contentValues.put("account_id", accountId);
        contentValues.put("protocol_to_handle", protocolToHandle);
        contentValues.put("location", location);
        contentValues.put("description", description);
        contentValues.put("facility_id", facilityId);
        contentValues.put("facility_name", facilityName);
        contentValues.put("default_facility", defaultFacility);
        contentValues.put("credplus", credPlus);
        contentValues.put("protocol_to_handle", protocolToHandle);
        contentValues.put("protocol_to_handle_device", protocolToHandleDevice);
        contentValues.put("show_on_device", showOnDevice);
        contentValues.put("updated_on", lastUpdatedOn);
        contentValues.put("deleted", deleted);
        return contentValues;
    }

    /**
     * getKey and getValue pair the id with the location name, so both reflect the current field
     * values, including whether postDeserializeLogic has decrypted the id yet.
     */
    @Override
    public String getKey() {
        return locationId;
    }

    @Override
    public String getValue() {
        return location;
    }

    /**
     * Selection is not kept: this setter has no effect and getSelected returns false regardless.
     */
    @Override
    public void setSelected(boolean selected) {

    }

    @Override
    public boolean getSelected() {
        return false;
    }

    /**
     * Fills this object from the cursor's current row, so the cursor must already be positioned on
     * a row. Every column named here must be in the result set, because getColumnIndex returns -1
     * for an absent name. The three flags are read as integers, since they are stored as 1 or 0;
     * any nonzero value gives true, and null or 0 gives false.
     */
    public void parseCursor(Cursor cursor) {
        locationId = cursor.getString(cursor.getColumnIndex("location_id"));
        accountId = cursor.getString(cursor.getColumnIndex("account_id"));
        location = cursor.getString(cursor.getColumnIndex("location"));
        description = cursor.getString(cursor.getColumnIndex("description"));
        facilityId = cursor.getString(cursor.getColumnIndex("facility_id"));
        facilityName = cursor.getString(cursor.getColumnIndex("facility_name"));
        defaultFacility = cursor.getString(cursor.getColumnIndex("default_facility"));
        credPlus = cursor.getInt(cursor.getColumnIndex("credplus")) != 0;
        protocolToHandle = cursor.getString(cursor.getColumnIndex("protocol_to_handle"));
        protocolToHandleDevice = cursor.getString(cursor.getColumnIndex("protocol_to_handle_device"));
        showOnDevice = cursor.getInt(cursor.getColumnIndex("show_on_device")) != 0;
        lastUpdatedOn = cursor.getString(cursor.getColumnIndex("updated_on"));
        deleted = cursor.getInt(cursor.getColumnIndex("deleted")) != 0;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDefaultFacility() {
        return defaultFacility;
    }

    public void setDefaultFacility(String defaultFacility) {
        this.defaultFacility = defaultFacility;
    }

    public boolean getCredPlus() {
        return credPlus;
    }

    public void setCredPlus(boolean credPlus) {
        this.credPlus = credPlus;
    }

    public String getProtocolToHandleDevice() {
        return protocolToHandleDevice;
    }

    public void setProtocolToHandleDevice(String protocolToHandleDevice) {
        this.protocolToHandleDevice = protocolToHandleDevice;
    }

    public boolean getShowOnDevice() {
        return showOnDevice;
    }

    public void setShowOnDevice(boolean showOnDevice) {
        this.showOnDevice = showOnDevice;
    }

    public String getProtocolToHandle() {
        return protocolToHandle;
    }

    public void setProtocolToHandle(String protocolToHandle) {
        this.protocolToHandle = protocolToHandle;
    }

    public String getFacilityName() {
        return facilityName;
    }

    public void setFacilityName(String facilityName) {
        this.facilityName = facilityName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFacilityId() {
        return facilityId;
    }

    public void setFacilityId(String facilityId) {
        this.facilityId = facilityId;
    }

    /**
     * The field is a primitive, so the getter boxes it. setDeleted unboxes its argument, so
     * passing null throws NullPointerException.
     */
    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public String getLastUpdatedOn() {
        return lastUpdatedOn;
    }

    public void setLastUpdatedOn(String lastUpdatedOn) {
        this.lastUpdatedOn = lastUpdatedOn;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    /**
     * Prints every field, with the ids in whatever form they hold at the time, decrypted or not.
     */
    @Override
    public String toString() {
        return "Location{" +
                "locationId='" + locationId + '\'' +
                ", accountId='" + accountId + '\'' +
                ", location='" + location + '\'' +
                ", description='" + description + '\'' +
                ", facilityId='" + facilityId + '\'' +
                ", facilityName='" + facilityName + '\'' +
                ", defaultFacility='" + defaultFacility + '\'' +
                ", credPlus='" + credPlus + '\'' +
                ", protocolToHandle='" + protocolToHandle + '\'' +
                ", protocolToHandleDevice='" + protocolToHandleDevice + '\'' +
                ", showOnDevice='" + showOnDevice + '\'' +
                ", lastUpdatedOn='" + lastUpdatedOn + '\'' +
                ", deleted='" + deleted + '\'' +
                '}';
    }
}
