/*
 * Models one capacity limit record received as JSON. After Gson fills the fields,
 * postDeserializeLogic decrypts the limit id and the account id unless CipherUtils.isInvalidInput
 * flags them. getContentValues maps the scalar fields to columns for a capacity limit row. The
 * list of location mappings is not part of that row, and a caller has to store it separately.
 */
package com.zenrano.guestlist.models.capacitylimits;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class CapacityLimit extends BaseModel implements Serializable {

    /**
     * Kept as a String because it arrives encrypted; getCapacityLimitId parses the decrypted text.
     */
    @SerializedName(value = "CapacityLimitId")
    private String capacityLimitId;
    @SerializedName(value = "AccountId")
    private String accountId;
    @SerializedName(value = "CapacityLimitName")
    private String capacityLimitName;
    @SerializedName(value = "Description")
    private String description;
    /**
     * The limit value is kept and stored as text, not converted to a number.
     */
    @SerializedName(value = "CapacityLimit")
    private String capacityLimit;
    /**
     * Gson fills this from the JSON boolean IsDeleted.
     */
    @SerializedName(value = "IsDeleted")
    private boolean isDeleted;
    @SerializedName(value = "UpdatedOn")
    private String updatedOn;
    /**
     * Starts as an empty list, so a response without Locations gives no mappings rather than null.
     */
    @SerializedName(value = "Locations")
    private ArrayList<CapacityLocationMapping> locations = new ArrayList<>();

    /**
     * Each id is decrypted separately; a flagged value keeps its raw form while the other can
     * still be decrypted.
     */
    @PostDeserialize
    public void postDeserializeLogic() {
        capacityLimitId = CipherUtils.isInvalidInput(capacityLimitId) ? capacityLimitId : CipherUtils.decrypt(capacityLimitId);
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
    public int updateIntoDb(String id) {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // The ids go in as the decrypted strings held in the fields.
        values.put("capacity_limit_id", capacityLimitId);
        values.put("account_id", accountId);
        values.put("capacity_limit_name", capacityLimitName);
        values.put("description", description);
        values.put("capacity_limit", capacityLimit);
        // ContentValues stores a Boolean, which SQLite keeps as 1 or 0.
        values.put("is_deleted", isDeleted);
        values.put("updated_on", updatedOn);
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
    public void setSelected(boolean selected) {

    }

    @Override
    public boolean getSelected() {
        return false;
    }

    /**
     * Integer.parseInt throws NumberFormatException if the id is null or not a decimal number.
     */
    public int getCapacityLimitId() {
        return Integer.parseInt(capacityLimitId);
    }

    /**
     * Stores 15 as "15", so the int getter reads it back unchanged.
     */
    public void setCapacityLimitId(int capacityLimitId) {
        this.capacityLimitId = capacityLimitId + "";
    }

    /**
     * Parses the decrypted accountId; fails with NumberFormatException on null or non-numeric
     * text.
     */
    public int getAccountId() {
        return Integer.parseInt(accountId);
    }

    /**
     * Writes the decimal text of the int, for example 3 becomes "3".
     */
    public void setAccountId(int accountId) {
        this.accountId = accountId + "";
    }

    public String getCapacityLimitName() {
        return capacityLimitName;
    }

    public void setCapacityLimitName(String capacityLimitName) {
        this.capacityLimitName = capacityLimitName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCapacityLimit() {
        return capacityLimit;
    }

    public void setCapacityLimit(String capacityLimit) {
        this.capacityLimit = capacityLimit;
    }

    public boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }

    /**
     * Returns the live list, so changes made by the caller affect this object.
     */
    public ArrayList<CapacityLocationMapping> getLocations() {
        return locations;
    }

    public void setLocations(ArrayList<CapacityLocationMapping> locations) {
        this.locations = locations;
    }

    @Override
    public String toString() {
        return "CapacityLimit{" +
                "capacityLimitId=" + capacityLimitId +
                ", accountId=" + accountId +
                ", capacityLimitName='" + capacityLimitName + '\'' +
                ", description='" + description + '\'' +
                ", capacityLimit='" + capacityLimit + '\'' +
                ", isDeleted='" + isDeleted + '\'' +
                ", updatedOn='" + updatedOn + '\'' +
                ", locations=" + locations +
                '}';
    }
}
