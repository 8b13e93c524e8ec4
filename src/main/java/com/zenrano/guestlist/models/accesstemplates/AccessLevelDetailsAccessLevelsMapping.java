/*
 * Models one access level that arrives as JSON and is saved as a database row. Gson fills the id
 * and name through their SerializedName keys. The PostDeserialize hook then replaces the id with
 * its decrypted form. The parent link is set through setAccessDetailMappingId, and
 * getContentValues copies all three fields into the row's columns.
 */
package com.zenrano.guestlist.models.accesstemplates;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

import java.io.Serializable;

/**
 * One access level of a template access detail, a row of
 * access_templates_access_details_access_levels. The id is kept as a string.
 */
public class AccessLevelDetailsAccessLevelsMapping extends BaseModel implements Serializable {

    /**
     * Holds the value as received until postDeserializeLogic runs, and afterwards the decrypted
     * form, unless isInvalidInput rejected it.
     */
    @SerializedName(value = "AccessLevelId")
    private String accessLevelId;
    @SerializedName(value = "AccessLevelName")
    private String accessLevelName;

    /**
     * Not in the JSON. AccessTemplates sets it from the parent detail before writing.
     */
    private long accessDetailMappingId;

    @PostDeserialize
    public void postDeserializeLogic() {
        // When isInvalidInput returns true, the received value is kept unchanged, so decrypt only
        // gets input that passed the check. Nothing records that this ran, so a second call would
        // put the already decrypted id through the check again.
        accessLevelId = CipherUtils.isInvalidInput(accessLevelId) ? accessLevelId : CipherUtils.decrypt(accessLevelId);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("access_level_id", accessLevelId);
        values.put("access_level_name", accessLevelName);
        // The field stays at Java's default of 0 until setAccessDetailMappingId is called, so a
        // row built before that links to 0.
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

    public String getAccessLevelId() {
        return accessLevelId;
    }

    public void setAccessLevelId(String accessLevelId) {
        this.accessLevelId = accessLevelId;
    }

    public String getAccessLevelName() {
        return accessLevelName;
    }

    public void setAccessLevelName(String accessLevelName) {
        this.accessLevelName = accessLevelName;
    }

    public void setAccessDetailMappingId(long accessDetailMappingId) {
        this.accessDetailMappingId = accessDetailMappingId;
    }
}
