/*
 * Models one department linked to an access template. Gson fills the department id and name from
 * JSON, and postDeserializeLogic then decrypts the id unless CipherUtils.isInvalidInput flags it.
 * getContentValues turns the object into a row for the access_templates_department_mapping table
 * once the caller has set templateId.
 */
package com.zenrano.guestlist.models.accesstemplates;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

import java.io.Serializable;

public class AccessTemplateDepartmentMapping extends BaseModel implements Serializable {

    private int templateId;
    /**
     * Kept as a String because the JSON value arrives encrypted; the int accessors convert it.
     */
    @SerializedName(value = "DepartmentId")
    private String departmentId;
    @SerializedName(value = "DepartmentName")
    private String departmentName;

    /**
     * If isInvalidInput is true the raw value is kept; otherwise it is replaced by the decrypted
     * text.
     */
    @PostDeserialize
    public void postDeserializeLogic() {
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
    public int updateIntoDb(String id) {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("access_template_id", templateId);
        values.put("department_id", departmentId);
        values.put("department_name", departmentName);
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

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    /**
     * Integer.parseInt throws NumberFormatException when the id is null or not a decimal number.
     */
    public int getDepartmentId() {
        return Integer.parseInt(departmentId);
    }

    /**
     * Stores the decimal text, for example 42 becomes "42", which getDepartmentId parses back to
     * 42.
     */
    public void setDepartmentId(int departmentId) {
        this.departmentId = departmentId + "";
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    @Override
    public String toString() {
        return "AccessTemplateDepartmentMapping{" +
                "templateId=" + templateId +
                ", departmentId=" + departmentId +
                ", departmentName='" + departmentName + '\'' +
                '}';
    }
}
