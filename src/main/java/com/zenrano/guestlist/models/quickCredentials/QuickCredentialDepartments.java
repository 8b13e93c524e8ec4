/*
 * Represents one department linked to a quick credential, filled from JSON DepartmentId and
 * DepartmentName or from a database row. postDeserializeLogic decrypts the id after JSON parsing.
 * The caller sets credentialId and currentDay before getContentValues so the row carries
 * quick_credential_mapping_id and download_date. parseCursor restores only the id and name.
 */
package com.zenrano.guestlist.models.quickCredentials;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

public class QuickCredentialDepartments extends BaseModel {

    @SerializedName(value = "DepartmentId")
    private String departmentId;

    @SerializedName(value = "DepartmentName")
    private String departmentName;

    /**
     * Link to the parent credential, written as quick_credential_mapping_id; it stays 0 until
     * setCredentialId is called.
     */
    private long credentialId;

    /**
     * Neither written to the row nor read from it; only its accessors and toString use it.
     */
    private String localId;

    private String currentDay;

    public QuickCredentialDepartments() {
    }

    public QuickCredentialDepartments(int departmentId, String departmentName) {
        // The int id is kept as its decimal string, for example 12 becomes "12".
        this.departmentId = departmentId + "";
        this.departmentName = departmentName;
    }

    @PostDeserialize
    public void postDeserializeLogic() {
        // Decrypts the id unless CipherUtils.isInvalidInput flags it; the name is kept as
        // received.
        departmentId = CipherUtils.isInvalidInput(departmentId) ? departmentId : CipherUtils.decrypt(departmentId);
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

        values.put("department_id", departmentId);
        values.put("department_name", departmentName);
        // Stores 0 here when setCredentialId was never called.
        values.put("quick_credential_mapping_id", credentialId);
        values.put("download_date", currentDay);

        return values;
    }

    public void parseCursor(Cursor cursor) {
        if (cursor != null) {
            // Only these two columns are read, so credentialId, localId and currentDay keep their
            // current values, and a null cursor changes nothing.
            departmentId = cursor.getString(cursor.getColumnIndex("department_id"));
            departmentName = cursor.getString(cursor.getColumnIndex("department_name"));
        }
    }

    @Override
    public String getKey() {
        // This type offers no key, value or selection state to BaseModel callers.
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

    public int getDepartmentId() {
        // Throws NumberFormatException when the id is null or not a decimal int, for example an id
        // left undecrypted.
        return Integer.parseInt(departmentId);
    }

    public void setDepartmentId(int departmentId) {
        this.departmentId = departmentId + "";
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getCurrentDay() {
        return currentDay;
    }

    public void setCurrentDay(String currentDay) {
        this.currentDay = currentDay;
    }

    @Override
    public String toString() {
        return "QuickCredentialDepartments{" +
                "departmentId=" + departmentId +
                ", departmentName='" + departmentName + '\'' +
                ", credentialId=" + credentialId +
                ", localId='" + localId + '\'' +
                ", currentDay='" + currentDay + '\'' +
                '}';
    }
}
