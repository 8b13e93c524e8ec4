/*
 * Models one event marker that arrives as JSON and is saved as a database row. Gson fills the id,
 * name and type strings. The PostDeserialize hook decrypts the id, and getContentValues writes the
 * id, name, type and parent link as columns. The id is held as a string, but the public accessors
 * work with int, converting in both directions.
 */
package com.zenrano.guestlist.models.accesstemplates;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

import java.io.Serializable;

/**
 * One event marker of a template access detail, a row of
 * access_templates_access_details_event_markers. The received "Type" is stored in the column type.
 */
public class AccessLevelDetailsEventMarkersMapping extends BaseModel implements Serializable {

    /**
     * Stays a String so that the received text, and then its decrypted form, can be held before
     * any numeric conversion; getMarkerId parses it on each call.
     */
    @SerializedName(value = "MarkerId")
    private String markerId;
    @SerializedName(value = "MarkerName")
    private String markerName;
    @SerializedName(value = "Type")
    private String markerType;

    /**
     * Not in the JSON. AccessTemplates sets it from the parent detail before writing.
     */
    private long accessDetailMappingId;

    @PostDeserialize
    public void postDeserializeLogic() {
        // The id is decrypted only when isInvalidInput returns false; otherwise it is kept as
        // received. The name and type are never changed.
        markerId = CipherUtils.isInvalidInput(markerId) ? markerId : CipherUtils.decrypt(markerId);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // The string form is written, so the column gets exactly what decryption produced, even
        // when getMarkerId could not parse it.
        values.put("marker_id", markerId);
        values.put("marker_name", markerName);
        values.put("type", markerType);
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

    /**
     * Throws NumberFormatException when the id is null or not a whole number.
     */
    public int getMarkerId() {
        // After setMarkerId(42) the field is "42" and this returns 42. A decrypted value such as
        // "42 " would throw, because parseInt does not trim spaces.
        return Integer.parseInt(markerId);
    }

    public void setMarkerId(int markerId) {
        // Concatenation gives the decimal text, for example -7 becomes "-7", which getMarkerId
        // parses back to the same int.
        this.markerId = markerId + "";
    }

    public String getMarkerName() {
        return markerName;
    }

    public void setMarkerName(String markerName) {
        this.markerName = markerName;
    }

    public void setMarkerType(String markerType) {
        this.markerType = markerType;
    }

    public void setAccessDetailMappingId(long accessDetailMappingId) {
        this.accessDetailMappingId = accessDetailMappingId;
    }

    @Override
    public String toString() {
        // The id is printed without quotes, unlike the name and type, and any unset string shows
        // as null.
        return "AccessLevelDetailsEventMarkersMapping{" +
                "markerId=" + markerId +
                ", markerName='" + markerName + '\'' +
                ", markerType='" + markerType + '\'' +
                ", accessDetailMappingId=" + accessDetailMappingId +
                '}';
    }
}
