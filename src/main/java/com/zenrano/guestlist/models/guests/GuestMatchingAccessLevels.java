/*
 * Maps one guest's access-level record between a JSON payload and a database row. After Gson fills
 * the annotated fields, postDeserializeLogic passes each id through CipherUtils. It also puts "0"
 * in place of a missing template or credential id. getContentValues then writes the record under
 * fixed column names. The numeric accessor and setter for the mapping id convert between long and
 * the stored String, so the field must hold decimal digits before getAccessDetailsMappingId is
 * called.
 */
package com.zenrano.guestlist.models.guests;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

public class GuestMatchingAccessLevels extends BaseModel {
    /**
     * Kept as a String because it arrives in a form that CipherUtils may decrypt; the public
     * accessors treat it as a long.
     */
    @SerializedName(value = "AccessDetailsMappingId")
    private String accessDetailsMappingId;
    /**
     * Has no SerializedName, so Gson can fill it only from a key spelled accessLevelId;
     * getContentValues does not write it.
     */
    private long accessLevelId;
    @SerializedName(value = "AccessTemplateId")
    private String accessTemplateId;
    @SerializedName(value = "ReusableCredentialId")
    private String reusableCredentialId;
    /**
     * Has no SerializedName and is set through setGuestId; it is written to the guest_mapping_id
     * column.
     */
    private long guestId;

    /**
     * Runs after deserialization. A value that CipherUtils.isInvalidInput rejects is kept
     * unchanged; any other value is replaced by its decrypted form.
     */
    @PostDeserialize
    public void postDeserializeLogic() {
        accessDetailsMappingId = CipherUtils.isInvalidInput(accessDetailsMappingId) ? accessDetailsMappingId : CipherUtils.decrypt(accessDetailsMappingId);

        // Unlike the mapping id, the template and credential ids get a fallback. Null or ""
        // becomes "0", so each of these two fields holds a non-empty String after this method
        // runs.
        if (!TextUtils.isEmpty(accessTemplateId))
            accessTemplateId = CipherUtils.isInvalidInput(accessTemplateId) ? accessTemplateId : CipherUtils.decrypt(accessTemplateId);
        else accessTemplateId = "0";

        if (!TextUtils.isEmpty(reusableCredentialId))
            reusableCredentialId = CipherUtils.isInvalidInput(reusableCredentialId) ? reusableCredentialId : CipherUtils.decrypt(reusableCredentialId);
        else reusableCredentialId = "0";

    }

    @Override
    public void setSelected(boolean selected) {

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
    public long insertIntoDb() {
        return 0;
    }

    @Override
    public int updateIntoDb() {
        return 0;
    }

    @Override
    public int updateIntoDb(String selection) {
        return 0;
    }

    @Override
    public boolean getSelected() {
        return false;
    }

    @Override
    public ContentValues getContentValues() {

        ContentValues contentValues = new ContentValues();
        // Each of the three ids is written as the String it holds. guestId goes in as a Long.
        contentValues.put("access_level_mapping_id", accessDetailsMappingId);
        contentValues.put("access_template_id", accessTemplateId);
        contentValues.put("reusable_credential_mapping_id", reusableCredentialId);
        contentValues.put("guest_mapping_id", guestId);
        return contentValues;
    }

    public long getAccessDetailsMappingId() {
        // The value is parsed as a long, so "42" gives 42L. Null, non-numeric text or anything
        // outside long range throws NumberFormatException.
        return Long.parseLong(accessDetailsMappingId);
    }

    /**
     * Stores the decimal form, e.g. 42 becomes "42", so getAccessDetailsMappingId returns 42
     * again.
     */
    public void setAccessDetailsMappingId(long accessDetailsMappingId) {
        this.accessDetailsMappingId = accessDetailsMappingId + "";
    }

    public long getAccessLevelId() {
        return accessLevelId;
    }

    public void setAccessLevelId(long accessLevelId) {
        this.accessLevelId = accessLevelId;
    }

    public long getGuestId() {
        return guestId;
    }

    public void setGuestId(long guestId) {
        this.guestId = guestId;
    }

    public String getAccessTemplateId() {
        return accessTemplateId;
    }

    public void setAccessTemplateId(String accessTemplateId) {
        this.accessTemplateId = accessTemplateId;
    }

    public String getReusableCredentialId() {
        return reusableCredentialId;
    }

    public void setReusableCredentialId(String reusableCredentialId) {
        this.reusableCredentialId = reusableCredentialId;
    }

    @Override
    public String toString() {
        return "GuestMatchingAccessLevels{" +
                "accessDetailsMappingId=" + accessDetailsMappingId +
                ", accessLevelId=" + accessLevelId +
                ", accessTemplateId='" + accessTemplateId + '\'' +
                ", reusableCredentialId='" + reusableCredentialId + '\'' +
                ", guestId=" + guestId +
                '}';
    }
}
