/*
 * Holds one department entry of a contact, read from DepartmentId, DepartmentName and
 * DisplayInAssignedTo, and maps it to a contacts_departments row. userId is not in the JSON, so
 * Contacts.insertIntoDb sets it from the owning contact. After deserialization only departmentId
 * is decrypted. The inherited insert and update methods return 0 and do no database work.
 */
package com.zenrano.guestlist.models.contacts;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

public class ContactDepartment extends BaseModel {
    @SerializedName(value = "DepartmentId")
    private String departmentId;

    @SerializedName(value = "DepartmentName")
    private String departmentName;

    /**
     * Boxed, so a missing JSON key leaves it null, and it is then stored as SQL NULL rather than
     * false.
     */
    @SerializedName(value = "DisplayInAssignedTo")
    private Boolean displayInAssignedTo;

    /**
     * The owner's user id, set by the caller before getContentValues. Without it the row is
     * written with a NULL user_id.
     */
    private String userId;

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public Boolean getDisplayInAssignedTo() {
        return displayInAssignedTo;
    }

    public void setDisplayInAssignedTo(Boolean displayInAssignedTo) {
        this.displayInAssignedTo = displayInAssignedTo;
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
    public int updateIntoDb(String orderStatus) {
        return 0;
    }

    /**
     * The flag goes to the column display_in_assignto, whose name differs from the field's, so
     * keep both in step when renaming.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("department_id", departmentId);
        contentValues.put("department_name", departmentName);
        contentValues.put("display_in_assignto", displayInAssignedTo);
        contentValues.put("user_id", userId);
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

    /**
     * setSelected ignores its flag and getSelected always returns false.
     */
    @Override
    public void setSelected(boolean selected) {

    }

    @Override
    public boolean getSelected() {
        return false;
    }

    /**
     * departmentId is kept as is when CipherUtils.isInvalidInput returns true and is replaced by
     * CipherUtils.decrypt otherwise. The name, the flag and userId are left untouched.
     */
    @PostDeserialize
    public void postDeserializeLogic() {
        this.departmentId = CipherUtils.isInvalidInput(this.departmentId) == true ? departmentId : CipherUtils.decrypt(this.departmentId);
    }

    @Override
    public String toString() {
        return "ContactDepartments{" +
                "departmentId=" + departmentId +
                ", departmentName='" + departmentName + '\'' +
                ", displayInAssignedTo='" + displayInAssignedTo + '\'' +
                ", userId=" + userId +
                '}';
    }

}
