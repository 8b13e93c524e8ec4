/*
 * Models one access time window that arrives as JSON and is saved as a database row. Gson fills
 * the start and end strings through their SerializedName keys. No post-deserialize step runs, so
 * both strings are stored exactly as received. getContentValues copies them, together with the
 * parent link, into the row.
 */
package com.zenrano.guestlist.models.accesstemplates;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.models.BaseModel;

import java.io.Serializable;

/**
 * One access time window of a template access detail, a row of
 * access_templates_access_details_access_times. The persistence overrides write nothing; rows come
 * from getContentValues.
 */
public class AccessLevelDetailsAccessTimesMapping extends BaseModel implements Serializable {

    /**
     * Kept as text. Nothing here parses or checks its format, and a missing JSON key leaves it
     * null, which ContentValues stores as NULL.
     */
    @SerializedName(value = "AccessStartTime")
    private String accessStartTime;
    @SerializedName(value = "AccessEndTime")
    private String accessEndTime;

    /**
     * Not in the JSON. AccessTemplates sets it from the parent detail before writing.
     */
    private long accessDetailMappingId;

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("access_start_time", accessStartTime);
        values.put("access_end_time", accessEndTime);
        // The parent id is read when this method is called, so setAccessDetailMappingId must be
        // called first; otherwise the field's default of 0 is written.
        values.put("access_detail_mapping_id", accessDetailMappingId);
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

    public String getAccessStartTime() {
        return accessStartTime;
    }

    public void setAccessStartTime(String accessStartTime) {
        this.accessStartTime = accessStartTime;
    }

    public String getAccessEndTime() {
        return accessEndTime;
    }

    public void setAccessEndTime(String accessEndTime) {
        this.accessEndTime = accessEndTime;
    }

    public void setAccessDetailMappingId(long accessDetailMappingId) {
        this.accessDetailMappingId = accessDetailMappingId;
    }
}
