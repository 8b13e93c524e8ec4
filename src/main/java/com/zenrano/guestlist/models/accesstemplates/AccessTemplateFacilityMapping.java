/*
 * Models one facility linked to an access template. Gson fills the facility id and name from JSON,
 * and postDeserializeLogic decrypts the id unless CipherUtils.isInvalidInput flags it.
 * getContentValues produces the row for access_templates_facility_mapping, and it needs templateId
 * to have been set by the caller, as AccessTemplates.insertIntoDb does.
 */
package com.zenrano.guestlist.models.accesstemplates;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

import java.io.Serializable;

public class AccessTemplateFacilityMapping extends BaseModel implements Serializable {

    /**
     * Not mapped from JSON by annotation; it is supplied by the parent template during insertion.
     */
    private int templateId;
    @SerializedName(value = "FacilityId")
    private String facilityId;
    @SerializedName(value = "FacilityName")
    private String facilityName;

    @PostDeserialize
    public void postDeserializeLogic() {
        // Values that isInvalidInput flags are kept as received; others are replaced by their
        // decrypted form.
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
    public int updateIntoDb(String id) {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("access_template_id", templateId);
        // The id goes into the row as the stored string, so it reads back as the text
        // Integer.parseInt will later accept.
        values.put("facility_id", facilityId);
        values.put("facility_name", facilityName);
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
     * Integer.parseInt throws NumberFormatException on a null or non-numeric facilityId.
     */
    public int getFacilityId() {
        return Integer.parseInt(facilityId);
    }

    /**
     * 12 is stored as "12", matching the decrypted string form used after deserialization.
     */
    public void setFacilityId(int facilityId) {
        this.facilityId = facilityId + "";
    }

    public String getFacilityName() {
        return facilityName;
    }

    public void setFacilityName(String facilityName) {
        this.facilityName = facilityName;
    }

    @Override
    public String toString() {
        return "AccessTemplateFacilityMapping{" +
                "templateId=" + templateId +
                ", facilityId=" + facilityId +
                ", facilityName='" + facilityName + '\'' +
                '}';
    }
}
