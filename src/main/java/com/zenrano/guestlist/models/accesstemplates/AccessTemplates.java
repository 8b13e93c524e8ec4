/*
 * Holds a server response of access templates and copies it into the local SQLite tables.
 * insertIntoDb works in one transaction: it replaces each template row, then clears and rewrites
 * three kinds of child rows, its device, department and facility mappings. It also rewrites the
 * template's access details together with their five child tables. getLastUpdatedDate and
 * getMaxTemplateId read maxima back from the access_templates table. Every method obtains the
 * database from DatabaseManager and calls closeDatabase when done.
 */
package com.zenrano.guestlist.models.accesstemplates;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.util.AppUtils;

import java.util.ArrayList;

public class AccessTemplates {

    @SerializedName(value = "Status")
    private String status;
    /**
     * Taken from the server's TotalTemplates value and not derived from the list size.
     */
    @SerializedName(value = "TotalTemplates")
    private int totalTemplate;
    /**
     * Starts empty, so if the JSON lacks the key insertIntoDb loops zero times and commits an
     * empty transaction.
     */
    @SerializedName(value = "AccessTemplates")
    private ArrayList<AccessTemplate> accessTemplates = new ArrayList<>();

    /**
     * Any exception is caught and printed, so setTransactionSuccessful is skipped and
     * endTransaction rolls back every template in this call, not just the failing one.
     */
    public void insertIntoDb() {
        SQLiteDatabase writableDatabase = DatabaseManager.getInstance().getDatabase();
        try {
            writableDatabase.beginTransaction();
            for (AccessTemplate template : accessTemplates) {
                // replace inserts or overwrites the row with the same key, so re-syncing a
                // template updates it in place.
                writableDatabase.replace("access_templates", null, template.getContentValues());
                int templateId = template.getTemplateId();
                // The old mapping rows are deleted first so that links the server no longer sends
                // do not survive the re-insert.
                writableDatabase.delete("access_templates_device_mapping", "access_template_id=" + templateId, null);
                writableDatabase.delete("access_templates_department_mapping", "access_template_id=" + templateId, null);
                writableDatabase.delete("access_templates_facility_mapping", "access_template_id=" + templateId, null);
                for (AccessTemplateDeviceMapping mapping : template.getDevice()) {
                    // The mapping's access_template_id column comes from templateId, so it must be
                    // set before getContentValues is called.
                    mapping.setTemplateId(templateId);
                    writableDatabase.replace("access_templates_device_mapping", null, mapping.getContentValues());
                }
                for (AccessTemplateDepartmentMapping mapping : template.getDepartment()) {
                    mapping.setTemplateId(templateId);
                    writableDatabase.replace("access_templates_department_mapping", null, mapping.getContentValues());
                }
                for (AccessTemplateFacilityMapping mapping : template.getFacility()) {
                    mapping.setTemplateId(templateId);
                    writableDatabase.replace("access_templates_facility_mapping", null, mapping.getContentValues());
                }

                // Collect the ids of the template's current access details so their child rows can be removed
                Cursor cursor = writableDatabase.rawQuery("SELECT group_concat(access_detail_id) as access_detail_id FROM access_templates_access_details" +
                        " WHERE access_template_id='" + templateId + "'", null);

                // group_concat returns a single row whose value joins the ids with commas, for
                // example "5,7,9", or NULL when the template has no access details; rows that
                // AppUtils.isValidText rejects are skipped, leaving the string empty.
                String accessDetailMappingIds = "";
                if (cursor.moveToFirst()) {
                    do {
                        String accessDetailMappingId = cursor.getString(cursor.getColumnIndex("access_detail_id"));
                        if (!AppUtils.isValidText(accessDetailMappingId))
                            continue;
                        accessDetailMappingIds += accessDetailMappingId;
                    } while (cursor.moveToNext());
                }
                cursor.close();

                // Runs only after the ids above are collected; deleting first would leave the
                // query nothing to find and the child rows below would stay behind.
                writableDatabase.delete("access_templates_access_details", "access_template_id=" + templateId, null);
                // Removes the child rows of every previous access detail, using the comma list
                // inside the IN clause.
                writableDatabase.execSQL("DELETE FROM access_templates_access_details_event_types WHERE access_detail_mapping_id IN ( " + accessDetailMappingIds + " )");
                writableDatabase.execSQL("DELETE FROM access_templates_access_details_access_times WHERE access_detail_mapping_id IN ( " + accessDetailMappingIds + " )");
                writableDatabase.execSQL("DELETE FROM access_templates_access_details_event_markers WHERE access_detail_mapping_id IN ( " + accessDetailMappingIds + " )");
                writableDatabase.execSQL("DELETE FROM access_templates_access_details_specific_days WHERE access_detail_mapping_id IN ( " + accessDetailMappingIds + " )");
                writableDatabase.execSQL("DELETE FROM access_templates_access_details_access_levels WHERE access_detail_mapping_id IN ( " + accessDetailMappingIds + " )");
                // Each access detail row is rewritten with the template id, then its child
                // mappings are linked by the parsed access detail id.
                for (AccessLevelDetails accessDetails : template.getAccessDetails()) {
                    accessDetails.setTemplateId(templateId);
                    writableDatabase.replace("access_templates_access_details", null, accessDetails.getContentValues());
                    accessDetails.getAccessLevelId();
                    for (AccessLevelDetailsEventTypesMapping mapping : accessDetails.getEventType()) {
                        // Long.parseLong throws on a null or non-numeric id, which ends in the
                        // catch block and rolls back the whole batch.
                        mapping.setAccessDetailMappingId(Long.parseLong(accessDetails.getAccessDetailId()));
                        writableDatabase.replace("access_templates_access_details_event_types", null, mapping.getContentValues());
                    }
                    for (AccessLevelDetailsAccessTimesMapping mapping : accessDetails.getAccessTimes()) {
                        mapping.setAccessDetailMappingId(Long.parseLong(accessDetails.getAccessDetailId()));
                        writableDatabase.replace("access_templates_access_details_access_times", null, mapping.getContentValues());
                    }
                    for (AccessLevelDetailsEventMarkersMapping mapping : accessDetails.getEventMarker()) {
                        mapping.setAccessDetailMappingId(Long.parseLong(accessDetails.getAccessDetailId()));
                        writableDatabase.replace("access_templates_access_details_event_markers", null, mapping.getContentValues());
                    }
                    for (AccessLevelDetailsSpecificDaysMapping mapping : accessDetails.getSpecificDays()) {
                        mapping.setAccessDetailMappingId(Long.parseLong(accessDetails.getAccessDetailId()));
                        writableDatabase.replace("access_templates_access_details_specific_days", null, mapping.getContentValues());
                    }
                    for (AccessLevelDetailsAccessLevelsMapping mapping : accessDetails.getAccessLevels()) {
                        mapping.setAccessDetailMappingId(Long.parseLong(accessDetails.getAccessDetailId()));
                        writableDatabase.replace("access_templates_access_details_access_levels", null, mapping.getContentValues());
                    }
                }
            }
            // Reached only if every statement for every template succeeded, and it marks the
            // transaction for commit.
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Commits if marked successful and otherwise rolls back; closeDatabase pairs with the
            // getDatabase call at the start.
            writableDatabase.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Returns the largest updated_on as text by SQLite's ordering, or null when the table is
     * empty, because MAX over no rows yields one NULL row.
     */
    public String getLastUpdatedDate() {
        String updatedUson = null;
        SQLiteDatabase readableDatabase = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = readableDatabase.rawQuery("SELECT Max(updated_on) as updated_on FROM access_templates", null);
        if (cursor.moveToFirst()) {
            updatedUson = cursor.getString(cursor.getColumnIndex("updated_on"));
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return updatedUson;
    }

    /**
     * Returns the highest template_id as a string, or null when access_templates has no rows.
     */
    public String getMaxTemplateId() {
        String max = null;
        SQLiteDatabase readableDatabase = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = readableDatabase.rawQuery("SELECT Max(template_id) as template_id FROM access_templates", null);
        if (cursor.moveToFirst()) {
            max = cursor.getString(cursor.getColumnIndex("template_id"));
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return max;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<AccessTemplate> getAccessTemplates() {
        return accessTemplates;
    }

    public void setAccessTemplates(ArrayList<AccessTemplate> accessTemplates) {
        this.accessTemplates = accessTemplates;
    }

    public int getTotalTemplate() {
        return totalTemplate;
    }

    public void setTotalTemplate(int totalTemplate) {
        this.totalTemplate = totalTemplate;
    }

    @Override
    public String toString() {
        return "AccessTemplates{" +
                "status='" + status + '\'' +
                ", accessTemplates=" + accessTemplates +
                '}';
    }
}
