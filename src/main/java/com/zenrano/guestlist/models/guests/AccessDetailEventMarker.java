/*
 * Holds one event marker attached to a guest access detail. Gson fills the marker fields,
 * postDeserializeLogic decrypts the two ids, and getContentValues maps the object onto a row. That
 * row is keyed to its parent by accessDetailsNumber and accessDetailsMappingId. The ids are
 * strings internally but read and set as ints, so they must be decimal text once decryption has
 * run.
 */
package com.zenrano.guestlist.models.guests;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

public class AccessDetailEventMarker extends BaseModel {

    @SerializedName(value = "MarkerMappingId")
    private String markerMappingId;

    @SerializedName(value = "MarkerId")
    private String markerId;

    @SerializedName(value = "MarkerName")
    private String markerName;

    /**
     * The JSON "Type" key is stored as markerType and written to the marker_type column.
     */
    @SerializedName(value = "Type")
    private String markerType;

    /**
     * Not mapped by SerializedName; stays 0 until setAccessDetailsNumber is called.
     */
    private long accessDetailsNumber;

    private long accessDetailsMappingId;

    @PostDeserialize
    public void postDeserializeLogic() {
        // Both ids follow the same rule: kept as received when CipherUtils.isInvalidInput reports
        // true, otherwise replaced by the decrypted value. markerName and markerType are not
        // touched.
        markerMappingId = (CipherUtils.isInvalidInput(markerMappingId) ? markerMappingId : CipherUtils.decrypt(markerMappingId));
        markerId = (CipherUtils.isInvalidInput(markerId) ? markerId : CipherUtils.decrypt(markerId));
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("marker_id", markerId);
        cv.put("marker_name", markerName);
        cv.put("marker_type", markerType);
        cv.put("marker_mapping_id", markerMappingId);
        cv.put("access_details_number", accessDetailsNumber);
        cv.put("access_detail_mapping_id", accessDetailsMappingId);
        return cv;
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
    public int updateIntoDb(String clause) {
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

    //GETTERS AND SETTERS


    public int getMarkerId() {
        // Throws NumberFormatException when the stored id is null or not a decimal number.
        return Integer.parseInt(markerId);
    }

    public void setMarkerId(int markerId) {
        // Stores the int as decimal text, so 5 becomes "5", which getMarkerId parses back to 5.
        this.markerId = markerId + "";
    }

    public String getMarkerName() {
        return markerName;
    }

    public void setMarkerName(String markerName) {
        this.markerName = markerName;
    }

    public String getMarkerType() {
        return markerType;
    }

    public void setMarkerType(String markerType) {
        this.markerType = markerType;
    }

    public int getMarkerMappingId() {
        return Integer.parseInt(markerMappingId);
    }

    public void setMarkerMappingId(int markerMappingId) {
        this.markerMappingId = markerMappingId + "";
    }

    public long getAccessDetailsNumber() {
        return accessDetailsNumber;
    }

    public void setAccessDetailsNumber(long accessDetailsNumber) {
        this.accessDetailsNumber = accessDetailsNumber;
    }

    public long getAccessDetailsMappingId() {
        return accessDetailsMappingId;
    }

    public void setAccessDetailsMappingId(long accessDetailsMappingId) {
        this.accessDetailsMappingId = accessDetailsMappingId;
    }

    @Override
    public String toString() {
        return "AccessDetailEventMarker{" +
                "markerMappingId=" + markerMappingId +
                ", markerId=" + markerId +
                ", markerName='" + markerName + '\'' +
                ", accessDetailsNumber=" + accessDetailsNumber +
                ", accessDetailsMappingId=" + accessDetailsMappingId +
                '}';
    }
}
