/*
 * Represents one access level as received from JSON and as stored in the access_levels table.
 * After deserialization, postDeserializeLogic turns the two enciphered ids into plain values.
 * getContentValues then maps the scalar fields to column names for
 * AccessLevels.insertOrUpdateLocationDb, and that caller writes the facility, department and
 * location lists into their own tables. Ids are held as strings but exposed as ints, so they must
 * be numeric by the time any getter runs.
 */
package com.zenrano.guestlist.models.accesslevels;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

import java.util.List;

public class AccessLevel extends BaseModel {

    /**
     * Kept as a String because it holds cipher text until postDeserializeLogic replaces it.
     */
    @SerializedName("AccessLevelId")
    private String accessLevelId;

    @SerializedName("AccountId")
    private String accountId;

    @SerializedName("AccessLevelName")
    private String accessLevelName;

    @SerializedName("Description")
    private String description;

    @SerializedName("UpdatedOn")
    private String updatedOn;

    @SerializedName("Deleted")
    private boolean deleted;

    /**
     * The annotation value must match the payload key exactly for Gson to fill this list;
     * otherwise it stays null.
     */
    @SerializedName("Facilitities")
    List<AccessLevelFacilities> facilities;

    @SerializedName("Departments")
    List<AccessLevelsDepartments> departments;

    @SerializedName("Locations")
    List<AccessLevelLocations> locations;


    /**
     * An id flagged by CipherUtils.isInvalidInput is kept as received; otherwise it is replaced
     * with CipherUtils.decrypt's result. A second call would pass the already decrypted value to
     * decrypt again unless isInvalidInput flags it, so this should run once per deserialized
     * object.
     */
    @PostDeserialize
    public void postDeserializeLogic() {
        accessLevelId = CipherUtils.isInvalidInput(accessLevelId) ? accessLevelId : CipherUtils.decrypt(accessLevelId);
        accountId = CipherUtils.isInvalidInput(accountId) ? accountId : CipherUtils.decrypt(accountId);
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
     * The deleted flag goes in as a Boolean, and the nested lists are left out because they are
     * written to the child tables instead.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put("access_level_id", accessLevelId);
        contentValues.put("account_id", accountId);
        contentValues.put("access_level_name", accessLevelName);
        contentValues.put("description", description);
        contentValues.put("updated_on", updatedOn);
        contentValues.put("deleted", deleted);

        return contentValues;
    }

    /**
     * Goes through getAccessLevelId, so the key is the parsed number: an id of "007" gives "7",
     * and a non-numeric id throws NumberFormatException.
     */
    @Override
    public String getKey() {
        return getAccessLevelId() + "";
    }

    @Override
    public String getValue() {
        return getAccessLevelName();
    }

    @Override
    public void setSelected(boolean selected) {

    }

    @Override
    public boolean getSelected() {
        return false;
    }

    /**
     * Parses on every call, so a null id throws NumberFormatException, for example on an object
     * built with the no-arg constructor before setAccessLevelId runs.
     */
    public int getAccessLevelId() {
        return Integer.parseInt(accessLevelId);
    }

    public void setAccessLevelId(int accessLevelId) {
        this.accessLevelId = accessLevelId + "";
    }

    public int getAccountId() {
        return Integer.parseInt(accountId);
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId + "";
    }

    public String getAccessLevelName() {
        return accessLevelName;
    }

    public void setAccessLevelName(String accessLevelName) {
        this.accessLevelName = accessLevelName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public List<AccessLevelFacilities> getFacilities() {
        return facilities;
    }

    public void setFacilities(List<AccessLevelFacilities> facilities) {
        this.facilities = facilities;
    }

    public List<AccessLevelsDepartments> getDepartments() {
        return departments;
    }

    public void setDepartments(List<AccessLevelsDepartments> departments) {
        this.departments = departments;
    }

    public List<AccessLevelLocations> getLocations() {
        return locations;
    }

    public void setLocations(List<AccessLevelLocations> locations) {
        this.locations = locations;
    }

    @Override
    public String toString() {
        return "AccessLevel{" +
                "accessLevelId=" + accessLevelId +
                ", accountId=" + accountId +
                ", accessLevelName='" + accessLevelName + '\'' +
                ", description='" + description + '\'' +
                ", updatedOn='" + updatedOn + '\'' +
                ", deleted='" + deleted + '\'' +
                ", facilities=" + facilities +
                ", departments=" + departments +
                ", locations=" + locations +
                '}';
    }
}
