/*
 * Carries one access-level match for a quick credential: two ids that arrive encrypted in JSON,
 * plus the owning credential's id, a local id and a download day. After Gson fills the fields,
 * postDeserializeLogic decrypts both ids in place, and the getters then parse them as numbers.
 * getContentValues turns the object into a row that QuickCredentials writes to
 * quick_credentials_matching_access_levels, and parseCursor reads two of those columns back.
 */
package com.zenrano.guestlist.models.quickCredentials;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

public class QuickCredentialMatchingAccessLevels extends BaseModel {

    /**
     * Kept as a string so the decrypted text can replace the received value; numeric access goes
     * through getAccessDetailsMappingId.
     */
    @SerializedName(value = "AccessDetailsMappingId")
    private String accessDetailsMappingId;
    @SerializedName(value = "TemplateId")
    private String templateId;
    /**
     * Set from the parent credential before each write and stored in the
     * quick_credential_mapping_id column, which is the column used to delete and reload a
     * credential's rows.
     */
    private long quick_credential_mapping_id;
    private String localId;
    /**
     * Saved as download_date; QuickCredentials.insertIntoDb fills it with a yyyy-MM-dd day so that
     * rows from earlier downloads can be purged by date.
     */
    private String currentDay;
    private long accessLevelMappingId;
    private long accessLevelId;

    /**
     * Each id is decrypted only when CipherUtils.isInvalidInput returns false for it; otherwise
     * the received value is kept unchanged.
     */
    @PostDeserialize
    public void postDeserializeLogic(){
        if (!CipherUtils.isInvalidInput(this.templateId))
            this.templateId = CipherUtils.decrypt(this.templateId);

        if (!CipherUtils.isInvalidInput(this.accessDetailsMappingId))
            this.accessDetailsMappingId = CipherUtils.decrypt(this.accessDetailsMappingId);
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
        ContentValues values = new ContentValues();
        values.put("template_id", templateId);
        values.put("access_detail_mapping_id", accessDetailsMappingId);
        values.put("quick_credential_mapping_id", quick_credential_mapping_id);
        values.put("download_date", currentDay);
        return values;
    }

    /**
     * The cursor must already sit on a row; a null cursor leaves the fields as they were.
     */
    public void parseCursor(Cursor cursor) {
        if (cursor != null) {
            this.templateId = cursor.getString(cursor.getColumnIndex("template_id"));
            this.accessDetailsMappingId = cursor.getString(cursor.getColumnIndex("access_detail_mapping_id"));
        }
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
    public void setSelected(boolean isSelected) {

    }

    @Override
    public boolean getSelected() {
        return false;
    }

    public long getCredentialId() {
        return quick_credential_mapping_id;
    }

    public void setCredentialId(long quick_credential_mapping_id) {
        this.quick_credential_mapping_id = quick_credential_mapping_id;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public long getQuick_credential_mapping_id() {
        return quick_credential_mapping_id;
    }

    public void setQuick_credential_mapping_id(long quick_credential_mapping_id) {
        this.quick_credential_mapping_id = quick_credential_mapping_id;
    }

    public String getCurrentDay() {
        return currentDay;
    }

    public void setCurrentDay(String currentDay) {
        this.currentDay = currentDay;
    }

    /**
     * Throws NumberFormatException when the stored text is null or not a plain integer.
     */
    public long getTemplateId() {
        return Long.parseLong(templateId);
    }

    /**
     * Stores the decimal text, so 42 becomes "42" and getTemplateId returns 42 again.
     */
    public void setTemplateId(long templateId) {
        this.templateId = templateId + "";
    }

    public long getAccessDetailsMappingId() {
        return Long.parseLong(accessDetailsMappingId);
    }

    public void setAccessDetailsMappingId(long accessDetailsMappingId) {
        this.accessDetailsMappingId = accessDetailsMappingId + "";
    }

    public long getAccessLevelMappingId() {
        return accessLevelMappingId;
    }

    public void setAccessLevelMappingId(long accessLevelMappingId) {
        this.accessLevelMappingId = accessLevelMappingId;
    }

    public long getAccessLevelId() {
        return accessLevelId;
    }

    public void setAccessLevelId(long accessLevelId) {
        this.accessLevelId = accessLevelId;
    }

    @Override
    public String toString() {
        return "QuickCredentialMatchingAccessLevels{" +
                "templateId=" + templateId +
                ", accessDetailsMappingId=" + accessDetailsMappingId +
                ", quick_credential_mapping_id=" + quick_credential_mapping_id +
                ", localId='" + localId + '\'' +
                ", currentDay='" + currentDay + '\'' +
                '}';
    }
}
