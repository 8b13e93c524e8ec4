/*
 * Represents one facility linked to a quick credential, filled from JSON FacilityId and
 * FacilityName or from a database row. postDeserializeLogic decrypts the id after JSON parsing.
 * Before getContentValues, the caller sets credentialId and currentDay so the row carries
 * quick_credential_mapping_id and download_date. parseCursor restores only the id and the name.
 */
package com.zenrano.guestlist.models.quickCredentials;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

public class QuickCredentialFacilities extends BaseModel {

    @SerializedName(value = "FacilityId")
    private String facilityId;

    @SerializedName(value = "FacilityName")
    private String facilityName;

    /**
     * Parent credential link stored as quick_credential_mapping_id; it is 0 until setCredentialId
     * runs.
     */
    private long credentialId;

    /**
     * Kept only for the accessors and toString; no row column holds it.
     */
    private String localId;

    private String currentDay;

    public QuickCredentialFacilities() {
    }

    public QuickCredentialFacilities(int facilityId, String facilityName) {
        // The int id is kept as its decimal string, so 3 becomes "3".
        this.facilityId = facilityId + "";
        this.facilityName = facilityName;
    }

    @PostDeserialize
    public void postDeserializeLogic() {

        // Decrypts the id unless CipherUtils.isInvalidInput flags it, in which case the value is
        // kept; facilityName is never decrypted.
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
    public int updateIntoDb(String localUniqueId) {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {

        final ContentValues values = new ContentValues();

        values.put("facility_id", facilityId);
        values.put("facility_name", facilityName);
        values.put("quick_credential_mapping_id", credentialId);
        // currentDay goes to download_date and is null unless setCurrentDay was called.
        values.put("download_date", currentDay);
        return values;
    }

    public void parseCursor(Cursor cursor) {

        // A null cursor changes nothing; otherwise only the id and the name come from the current
        // row, and the remaining fields keep their values.
        if (cursor != null) {
            facilityId = cursor.getString(cursor.getColumnIndex("facility_id"));
            facilityName = cursor.getString(cursor.getColumnIndex("facility_name"));


        }
    }

    @Override
    public String getKey() {
        // No key, value or selection state is offered to BaseModel callers.
        return null;
    }

    @Override
    public String getValue() {
        return null;
    }

    @Override
    public void setSelected(boolean isSelected) {

    }

    @Override
    public boolean getSelected() {
        return false;
    }

    public long getCredentialId() {
        return credentialId;
    }

    public void setCredentialId(long credentialId) {
        this.credentialId = credentialId;
    }

    public int getFacilityId() {
        // Parses the id on each call and throws NumberFormatException when it is null or not a
        // decimal int.
        return Integer.parseInt(facilityId);
    }

    public void setFacilityId(int facilityId) {
        this.facilityId = facilityId + "";
    }

    public String getFacilityName() {
        return facilityName;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public void setFacilityName(String facilityName) {
        this.facilityName = facilityName;

    }

    public String getCurrentDay() {
        return currentDay;
    }

    public void setCurrentDay(String currentDay) {
        this.currentDay = currentDay;
    }

    @Override
    public String toString() {
        return "QuickCredentialFacilities{" +
                "facilityId=" + facilityId +
                ", facilityName='" + facilityName + '\'' +
                ", credentialId=" + credentialId +
                ", localId='" + localId + '\'' +
                ", currentDay='" + currentDay + '\'' +
                '}';
    }
}
