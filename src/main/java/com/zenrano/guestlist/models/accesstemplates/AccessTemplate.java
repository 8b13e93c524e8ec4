/*
 * Moves one access template between the downloaded JSON and a row of access_templates, and reads
 * templates back for a chosen facility and device. Gson fills the annotated fields, then
 * postDeserializeLogic replaces the id. getContentValues then supplies the row's plain columns,
 * while the four lists stay on the object for other code. getAccessTemplate builds instances that
 * carry only a name and an id.
 */
package com.zenrano.guestlist.models.accesstemplates;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One access template of the access templates download, a row of access_templates, with its
 * device, department and facility mappings and its access details. As an Entity its key is the
 * template id and its value the template name.
 */
public class AccessTemplate extends BaseModel implements Serializable {

    @SerializedName(value = "TemplateId")
    private String templateId;
    @SerializedName(value = "TemplateName")
    private String templateName;
    @SerializedName(value = "Deleted")
    private boolean deleted;
    @SerializedName(value = "UpdatedOn")
    private String updatedOn;
    @SerializedName(value = "Devices")
    private ArrayList<AccessTemplateDeviceMapping> device = new ArrayList<>();
    @SerializedName(value = "Departments")
    private ArrayList<AccessTemplateDepartmentMapping> department = new ArrayList<>();
    @SerializedName(value = "Facilities")
    private ArrayList<AccessTemplateFacilityMapping> facility = new ArrayList<>();
    @SerializedName(value = "AccessDetails")
    private ArrayList<AccessLevelDetails> accessDetails = new ArrayList<>();

    /**
     * Selection state for lists. It has no JSON name and is not written to the database.
     */
    private boolean selected;

    @PostDeserialize
    public void postDeserializeLogic() {
        // Runs after Gson fills the object. The id becomes CipherUtils.decrypt's result, unless
        // CipherUtils.isInvalidInput flags it, in which case it stays as received.
        templateId = CipherUtils.isInvalidInput(templateId) ? templateId : CipherUtils.decrypt(templateId);
    }

    /**
     * Undeleted templates mapped to any of the comma-separated facility ids and, unless deviceId is
     * 0, to the device, ordered by name.
     */
    public ArrayList<AccessTemplate> getAccessTemplate(String facilityIds, int deviceId) {
        ArrayList<AccessTemplate> templates = new ArrayList<>();
        // Each comma-separated piece becomes one bound argument, so "3,7" gives ["3","7"]. An
        // empty string still yields one argument, "". A null string throws before the query runs.
        List<String> args = new ArrayList<>(Arrays.asList(facilityIds.split(",")));
        StringBuilder placeholders = new StringBuilder();
        // One ? per facility id, so two ids give "?,?". The count must match args before the
        // device id is appended.
        for (int i = 0; i < args.size(); i++) {
            placeholders.append(i == 0 ? "?" : ",?");
        }
        StringBuilder query = new StringBuilder("SELECT template_name,template_id FROM access_templates"
                + " JOIN access_templates_facility_mapping ON access_templates.template_id = access_templates_facility_mapping.access_template_id");
        // With deviceId 0 the device mapping table is neither joined nor filtered, so templates
        // with no device mapping are included too.
        if (deviceId != 0) {
            query.append(" JOIN access_templates_device_mapping ON access_templates.template_id = access_templates_device_mapping.access_template_id");
        }
        query.append(" WHERE access_templates_facility_mapping.facility_id IN (").append(placeholders).append(")");
        if (deviceId != 0) {
            query.append(" AND access_templates_device_mapping.device_id = ?");
            // Appended last because its ? follows the IN list. For "3,7" and device 5 the
            // arguments are ["3","7","5"].
            args.add(String.valueOf(deviceId));
        }
        // A template mapped to several of the listed facilities joins once per match, and GROUP BY
        // template_id keeps one row each. NOCASE sorts names without regard to letter case.
        query.append(" AND deleted = 0 GROUP BY template_id ORDER BY template_name COLLATE NOCASE");
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        try {
            Cursor cursor = db.rawQuery(query.toString(), args.toArray(new String[0]));
            if (cursor.moveToFirst()) {
                do {
                    AccessTemplate template = new AccessTemplate();
                    template.setTemplateName(cursor.getString(0));
                    // The id column is read as an int and turned back into a string by
                    // setTemplateId, so 12 becomes "12".
                    template.setTemplateId(cursor.getInt(1));
                    templates.add(template);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, so this method's getDatabase call is matched by one
            // closeDatabase.
            DatabaseManager.getInstance().closeDatabase();
        }
        return templates;
    }

    @Override
    public ContentValues getContentValues() {
        // Only the four scalar columns. The mapping and access-detail lists are not part of this
        // row.
        ContentValues values = new ContentValues();
        values.put("template_id", templateId);
        values.put("template_name", templateName);
        values.put("deleted", deleted);
        values.put("updated_on", updatedOn);
        return values;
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
    public String getKey() {
        return templateId;
    }

    @Override
    public String getValue() {
        return templateName;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean getSelected() {
        return selected;
    }

    /**
     * Throws NumberFormatException when the id is null or not a whole number.
     */
    public int getTemplateId() {
        return Integer.parseInt(templateId);
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId + "";
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public ArrayList<AccessTemplateDeviceMapping> getDevice() {
        return device;
    }

    public ArrayList<AccessTemplateDepartmentMapping> getDepartment() {
        return department;
    }

    public ArrayList<AccessTemplateFacilityMapping> getFacility() {
        return facility;
    }

    public ArrayList<AccessLevelDetails> getAccessDetails() {
        return accessDetails;
    }
}
