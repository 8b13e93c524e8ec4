/*
 * Holds one access level mapping read from JSON, keeping its mapping id and level id as strings
 * that postDeserializeLogic swaps for their decrypted form after parsing. The numeric getters
 * parse those strings, so they rely on that step having run first. getContentValues turns the
 * fields into a row keyed by column name, and the other BaseModel hooks do nothing.
 */
package com.zenrano.guestlist.models.credentials;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

public class AccessDetailAccessLevels extends BaseModel{

    @SerializedName("AccessLevelMappingId")
    private String accessLevelMappingId;

    @SerializedName("AccessLevelId")
    private String accessLevelId;

    @SerializedName("AccessLevelName")
    private String accessLevelName;
    /**
     * These two have no key annotation and stay 0 until their setters run; both go into the row
     * built by getContentValues.
     */
    private long accessDetailsNumber;
    private long accessDetailsMappingId;

    public AccessDetailAccessLevels() {
    }

    @PostDeserialize
    public void postDeserializeLogic(){
        accessLevelMappingId = CipherUtils.isInvalidInput(accessLevelMappingId)? accessLevelMappingId:CipherUtils.decrypt(accessLevelMappingId);
        accessLevelId = CipherUtils.isInvalidInput(accessLevelId)? accessLevelId:CipherUtils.decrypt(accessLevelId);
    }

    @Override
    public ContentValues getContentValues() {
        // The ids go in as strings and the two numbers as longs. accessDetailsMappingId is stored
        // under the column access_detail_mapping_id.
        ContentValues values = new ContentValues();
        values.put("access_level_mapping_id", accessLevelMappingId);
        values.put("access_level_id", accessLevelId);
        values.put("access_level_name", accessLevelName);
        values.put("access_details_number", accessDetailsNumber);
        values.put("access_detail_mapping_id", accessDetailsMappingId);
        return values;
    }

    /**
     * Parses the stored string on each call, so Long.parseLong throws NumberFormatException
     * whenever the value is null or not a plain decimal number.
     */
    public long getAccessLevelMappingId() {
        return Long.parseLong(accessLevelMappingId);
    }

    /**
     * The setters turn the number back into its decimal string, so setAccessLevelMappingId(42)
     * stores "42" and the getter returns 42 again.
     */
    public void setAccessLevelMappingId(long accessLevelMappingId) {
        this.accessLevelMappingId = ""+accessLevelMappingId;
    }

    public long getAccessLevelId() {
        return Long.parseLong(accessLevelId);
    }

    /**
     * Takes an int while the matching getter returns a long, so any int round-trips unchanged.
     */
    public void setAccessLevelId(int accessLevelId) {
        this.accessLevelId = ""+accessLevelId;
    }

    public String getAccessLevelName() {
        return accessLevelName;
    }

    public void setAccessLevelName(String accessLevelName) {
        this.accessLevelName = accessLevelName;
    }

    public void setAccessDetailsNumber(long accessDetailsNumber) {
        this.accessDetailsNumber = accessDetailsNumber;
    }

    public long getAccessDetailsNumber() {
        return accessDetailsNumber;
    }

    public long getAccessDetailsMappingId() {
        return accessDetailsMappingId;
    }

    public void setAccessDetailsMappingId(long accessDetailsMappingId) {
        this.accessDetailsMappingId = accessDetailsMappingId;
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
    public int updateIntoDb(String column) {
        return 0;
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

    @Override
    public String toString() {
        return "AccessDetailAccessLevels{" +
                "accessLevelMappingId=" + accessLevelMappingId +
                ", accessLevelId=" + accessLevelId +
                ", accessLevelName='" + accessLevelName + '\'' +
                ", accessDetailsNumber=" + accessDetailsNumber +
                ", accessDetailsMappingId=" + accessDetailsMappingId +
                '}';
    }
}
