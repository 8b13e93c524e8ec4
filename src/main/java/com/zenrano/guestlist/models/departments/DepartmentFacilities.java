/*
 * Links one facility to a department. facilityId and facilityName come from JSON, and
 * Departments.insertOrUpdateLocationDb fills in departmentId before getContentValues turns the
 * three fields into a department_facilities row. Ids are stored as strings and exposed as ints:
 * Integer.parseInt converts them on read, and the setters write them as decimal text.
 */
package com.zenrano.guestlist.models.departments;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

import java.io.Serializable;

public class DepartmentFacilities extends BaseModel implements Serializable {

    @SerializedName(value = "FacilityId")
    private String facilityId;
    @SerializedName(value = "FacilityName")
    private String facilityName;
    /**
     * Has no @SerializedName annotation. Departments.insertOrUpdateLocationDb sets it from the parent
     * department before each row is written.
     */
    private String departmentId;

    // Ids that pass the check are decrypted after deserialization
    @PostDeserialize
    public void postDeserializeLogic() {
        // The two ids are checked and decrypted separately, and an id for which isInvalidInput
        // returns true keeps its current value.
        departmentId = CipherUtils.isInvalidInput(departmentId) ? departmentId : CipherUtils.decrypt(departmentId);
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
    public int updateIntoDb(String condition) {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // departmentId goes into department_mapping_id, the column that Departments deletes by and
        // joins against departments.department_id.
        values.put("facility_id", facilityId);
        values.put("facility_name", facilityName);
        values.put("department_mapping_id", departmentId);
        return values;
    }

    @Override
    public String getKey() {
        // getKey and getValue return null for every instance.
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

    public int getFacilityId() {
        // Throws NumberFormatException if facilityId is null or is not decimal text;
        // getDepartmentId below behaves the same way for departmentId.
        return Integer.parseInt(facilityId);
    }

    public void setFacilityId(int facilityId) {
        // Stores the decimal text of the int, so 5 becomes "5".
        this.facilityId = facilityId + "";
    }

    public String getFacilityName() {
        return facilityName;
    }

    public void setFacilityName(String facilityName) {
        this.facilityName = facilityName;
    }

    public int getDepartmentId() {
        return Integer.parseInt(departmentId);
    }

    public void setDepartmentId(int departmentId) {
        this.departmentId = departmentId + "";
    }

    @Override
    public String toString() {
        return "DepartmentFacilities{" +
                "facilityId=" + facilityId +
                ", facilityName='" + facilityName + '\'' +
                ", departmentId=" + departmentId +
                '}';
    }
}
