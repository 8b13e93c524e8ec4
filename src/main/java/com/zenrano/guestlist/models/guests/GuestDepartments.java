/*
 * Links a guest to one department. Gson fills the mapping id, department id and name from JSON,
 * and postDeserializeLogic decrypts the two ids. getContentValues writes a row that ties the
 * department to guestId. guestId is not in the JSON, so it must be set with setGuestId first.
 * parseJSON builds the reverse, a JSONObject with the department id and name.
 */
package com.zenrano.guestlist.models.guests;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

import org.json.JSONObject;

public class GuestDepartments extends BaseModel {
    @SerializedName(value = "DepartmentMappingId")
    private String departmentMappingId;
    @SerializedName(value = "DepartmentId")
    private String departmentId;
    @SerializedName(value = "DepartmentName")
    private String departmentName;
    /**
     * Has no serialized name, so it is 0 until setGuestId is called. It is written to the
     * "guest_mapping_id" column.
     */
    private long guestId;

    /**
     * Decrypts departmentMappingId and departmentId with CipherUtils.decrypt, keeping any value
     * that CipherUtils.isInvalidInput rejects. The int getters below can only parse the result if
     * it is plain numeric text.
     */
    @PostDeserialize
    public void postDeserializeLogic() {
        departmentMappingId = CipherUtils.isInvalidInput(departmentMappingId) ? departmentMappingId : CipherUtils
                .decrypt(departmentMappingId);
        departmentId = CipherUtils.isInvalidInput(departmentId) ? departmentId : CipherUtils
                .decrypt(departmentId);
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
    public int updateIntoDb(String whereClause) {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        // departmentId and departmentMappingId go in as their string forms, while guestId goes in
        // as a long.
        ContentValues values = new ContentValues();

        values.put("department_id", departmentId);
        values.put("department_name", departmentName);
        values.put("department_mapping_id", departmentMappingId);
        values.put("guest_mapping_id", guestId);

        return values;
    }

    /**
     * Reads the id and name from the argument, not from this instance, and emits them under the
     * server-side keys. The mapping id and guestId are not included. With org.json, putting a null
     * value removes the key, so a missing name is simply absent. Any exception is printed, and the
     * object built so far is still returned.
     */
    public JSONObject parseJSON(GuestDepartments guestDepartment) {
        JSONObject department = new JSONObject();
        try {
            department.put("DepartmentId", guestDepartment.departmentId);
            department.put("DepartmentName", guestDepartment.departmentName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return department;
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
     * Integer.parseInt throws NumberFormatException if the mapping id is null or still
     * non-numeric. A department built only through setDepartmentId has a null mapping id.
     */
    public int getDepartmentMappingId() {
        return Integer.parseInt(departmentMappingId);
    }

    public void setDepartmentMappingId(int departmentMappingId) {
        this.departmentMappingId = departmentMappingId + "";
    }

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

    public long getGuestId() {
        return guestId;
    }

    public void setGuestId(long guestId) {
        this.guestId = guestId;
    }

    @Override
    public String toString() {
        return "GuestDepartments{" +
                "departmentMappingId=" + departmentMappingId +
                ", departmentId=" + departmentId +
                ", departmentName='" + departmentName + '\'' +
                ", guestId=" + guestId +
                '}';
    }
}
