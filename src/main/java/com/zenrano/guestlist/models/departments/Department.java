/*
 * Represents one department read from JSON, where departmentId and accountId arrive as strings
 * that postDeserializeLogic may decrypt in place. The ids are stored as strings but exposed as
 * ints: the getters parse them with Integer.parseInt and the setters turn an int back into decimal
 * text. getContentValues maps the fields onto columns of the departments table, which Departments
 * writes with replace and later queries by department_id, department_name, cred_plus, deleted and
 * update_on. Facilities travel in a separate list that Departments writes to its own table.
 */
package com.zenrano.guestlist.models.departments;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

import java.io.Serializable;
import java.util.List;

public class Department extends BaseModel implements Serializable {

    @SerializedName(value = "DepartmentId")
    private String departmentId;
    @SerializedName(value = "AccountId")
    private String accountId;
    @SerializedName(value = "DepartmentName")
    private String departmentName;
    @SerializedName(value = "Description")
    private String description;
    /**
     * credPlus and deleted are booleans. When put into ContentValues as Boolean, SQLite stores
     * them as 1 and 0, which is what the cred_plus = 1 and deleted = 0 filters in Departments
     * match.
     */
    @SerializedName(value = "CredPlus")
    private boolean credPlus;
    @SerializedName(value = "MedicalDepartment")
    private String medicalDepartment;
    @SerializedName(value = "Icon")
    private String icon;
    @SerializedName(value = "ShowonDevice")
    private String showonDevice;
    @SerializedName(value = "UpdatedOn")
    private String updatedOn;
    @SerializedName(value = "Deleted")
    private boolean deleted;
    /**
     * Has no initializer, so it stays null unless it is set or filled from JSON.
     */
    @SerializedName(value = "Facilities")
    List<DepartmentFacilities> facilities;

    // Ids that pass the check are decrypted after deserialization
    @PostDeserialize
    public void postDeserializeLogic() {
        // Each id is checked on its own, and an id for which isInvalidInput returns true keeps its
        // current value. getDepartmentId and getAccountId parse the result, so they succeed only
        // once it is decimal text.
        departmentId = CipherUtils.isInvalidInput(departmentId)?departmentId : CipherUtils.decrypt(departmentId);
        accountId = CipherUtils.isInvalidInput(accountId)?accountId : CipherUtils.decrypt(accountId);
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
    public int updateIntoDb(String condition) {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        // Some column names differ from the field names: showonDevice goes to show_devices, and
        // updatedOn goes to update_on, the column that Departments.getLastUpdatedDate takes the
        // maximum of. facilities is not included here, because Departments writes those rows
        // separately.
        ContentValues values = new ContentValues();
        values.put("department_id", departmentId);
        values.put("account_id", accountId);
        values.put("department_name", departmentName);
        values.put("description", description);
        values.put("cred_plus", credPlus);
        values.put("medical_department", medicalDepartment);
        values.put("icon", icon);
        values.put("show_devices", showonDevice);
        values.put("update_on", updatedOn);
        values.put("deleted", deleted);
        return values;
    }

    @Override
    public String getKey() {
        // Concatenating with "" turns a null id into the string "null" instead of returning null.
        return departmentId + "";
    }

    @Override
    public String getValue() {
        return departmentName;
    }

    @Override
    public void setSelected(boolean selected) {

    }

    @Override
    public boolean getSelected() {
        return false;
    }

    public int getDepartmentId() {
        // Throws NumberFormatException if departmentId is null or is not decimal text;
        // getAccountId below behaves the same way for accountId.
        return Integer.parseInt(departmentId);
    }

    public void setDepartmentId(int departmentId) {
        // Stores the decimal text of the int, so 42 becomes "42", and getContentValues then writes
        // it as a string.
        this.departmentId = departmentId + "";
    }

    public int getAccountId() {
        return Integer.parseInt(accountId);
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId + "";
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean getCredPlus() {
        return credPlus;
    }

    public void setCredPlus(boolean credPlus) {
        this.credPlus = credPlus;
    }

    public String getMedicalDepartment() {
        return medicalDepartment;
    }

    public void setMedicalDepartment(String medicalDepartment) {
        this.medicalDepartment = medicalDepartment;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }

    public String getShowonDevice() {
        return showonDevice;
    }

    public void setShowonDevice(String showonDevice) {
        this.showonDevice = showonDevice;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public List<DepartmentFacilities> getFacilities() {
        return facilities;
    }

    public void setFacilities(List<DepartmentFacilities> facilities) {
        this.facilities = facilities;
    }

    @Override
    public String toString() {
        // Unlike Credential.toString, this wraps the booleans in single quotes, for example
        // credPlus='true'.
        return "Department{" +
                "departmentId=" + departmentId +
                ", accountId=" + accountId +
                ", departmentName='" + departmentName + '\'' +
                ", description='" + description + '\'' +
                ", credPlus='" + credPlus + '\'' +
                ", medicalDepartment='" + medicalDepartment + '\'' +
                ", icon='" + icon + '\'' +
                ", showonDevice='" + showonDevice + '\'' +
                ", updatedOn='" + updatedOn + '\'' +
                ", deleted='" + deleted + '\'' +
                ", facilities=" + facilities +
                '}';
    }
}
