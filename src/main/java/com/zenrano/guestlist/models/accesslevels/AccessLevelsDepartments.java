/*
 * Holds one department granted to an access level; it is decoded from JSON and stored in
 * access_levels_departments. Its ids arrive as cipher text and are decrypted by
 * postDeserializeLogic. After that, getContentValues gives the row that AccessLevels writes once
 * the parent id is set.
 */
package com.zenrano.guestlist.models.accesslevels;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

public class AccessLevelsDepartments extends BaseModel {

    @SerializedName("DepartmentId")
    private String departmentId;

    @SerializedName("DepartmentName")
    private String departmentName;

    /**
     * Set from the parent access level by AccessLevels before the row is written, and from the
     * stored column when AccessLevels.parseDepartments reads it back.
     */
    private String accessLevelId;

    /**
     * A value flagged by CipherUtils.isInvalidInput is kept; any other is swapped for its
     * decrypted form so the int getters can parse it.
     */
    @PostDeserialize
    public void postDeserializeLogic() {
        accessLevelId = CipherUtils.isInvalidInput(accessLevelId) ? accessLevelId : CipherUtils.decrypt(accessLevelId);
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
    public int updateIntoDb(String where) {
        return 0;
    }

    /**
     * These keys must stay in step with the column names that AccessLevels.parseDepartments reads.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put("department_id", departmentId);
        contentValues.put("department_name", departmentName);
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

    /**
     * Parses on each call: "8" gives 8, while null or non-numeric text throws
     * NumberFormatException.
     */
    public int getDepartmentId() {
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

    public int getAccessLevelId() {
        return Integer.parseInt(accessLevelId);
    }

    public void setAccessLevelId(int accessLevelId) {
        this.accessLevelId = accessLevelId + "";
    }

    @Override
    public String toString() {
        return "AccessLevelsDepartments{" +
                "departmentId=" + departmentId +
                ", departmentName='" + departmentName + '\'' +
                ", accessLevelId=" + accessLevelId +
                '}';
    }
}
