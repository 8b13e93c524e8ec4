/*
 * Holds one event type entry of a guest access detail. postDeserializeLogic decrypts the mapping
 * id and the event type id, and defaults an empty event type id to "0". getContentValues writes
 * the event type id, name and type, plus the parent keys accessDetailsNumber and
 * accessDetailsMappingId. The int getters parse the stored strings, so they rely on the decrypted
 * values being decimal text.
 */
package com.zenrano.guestlist.models.guests;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

public class AccessDetailEventType extends BaseModel {

    @SerializedName(value = "EventTypeMappingId")
    private String eventTypeMappingId;

    @SerializedName(value = "EventTypeId")
    private String eventTypeId;

    @SerializedName(value = "EventTypeName")
    private String eventTypeName;

    @SerializedName(value = "Type")
    private String type;
    /**
     * These two fields have no SerializedName; they start at 0 and are filled through their
     * setters.
     */
    private long accessDetailsNumber;
    private long accessDetailsMappingId;

    @PostDeserialize
    public void postDeserializeLogic() {
        // Unlike eventTypeId, the mapping id gets no empty check, so a null or empty value goes
        // straight to CipherUtils.isInvalidInput.
        eventTypeMappingId = (CipherUtils.isInvalidInput(eventTypeMappingId) ? eventTypeMappingId : CipherUtils.decrypt(eventTypeMappingId));
        if (!TextUtils.isEmpty(eventTypeId)) {
            eventTypeId = (CipherUtils.isInvalidInput(eventTypeId) ? eventTypeId : CipherUtils.decrypt(eventTypeId));
        } else {
            // "0" keeps getEventTypeId parseable when the JSON carries no id, so both null and ""
            // yield 0.
            eventTypeId = "0";
        }
    }


    @Override
    public ContentValues getContentValues() {
        // eventTypeMappingId is not among the columns written here; it stays on the object only.
        ContentValues cv = new ContentValues();
        cv.put("event_type_id", eventTypeId);
        cv.put("event_type_name", eventTypeName);
        cv.put("type", type);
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

    // GETTERS AND SETTERS


    public int getEventTypeId() {
        // Returns 0 for an id that was missing at deserialization, and throws
        // NumberFormatException for any non-decimal text.
        return Integer.parseInt(eventTypeId);
    }

    public void setEventTypeId(int eventTypeId) {
        this.eventTypeId = eventTypeId + "";
    }

    public String getEventTypeName() {
        return eventTypeName;
    }

    public void setEventTypeName(String eventTypeName) {
        this.eventTypeName = eventTypeName;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getEventTypeMappingId() {
        // No "0" default applies to this id, so a null value throws NumberFormatException.
        return Integer.parseInt(eventTypeMappingId);
    }

    public void setEventTypeMappingId(int eventTypeMappingId) {
        this.eventTypeMappingId = eventTypeMappingId + "";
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
        return "AccessDetailEventType{" +
                "eventTypeMappingId=" + eventTypeMappingId +
                ", eventTypeId=" + eventTypeId +
                ", eventTypeName='" + eventTypeName + '\'' +
                ", type='" + type + '\'' +
                ", accessDetailsNumber=" + accessDetailsNumber +
                ", accessDetailsMappingId=" + accessDetailsMappingId +
                '}';
    }
}
