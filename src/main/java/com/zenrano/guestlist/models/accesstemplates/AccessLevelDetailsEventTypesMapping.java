/*
 * Models one event type that arrives as JSON and is saved as a database row. Gson fills the id,
 * name and type strings. The PostDeserialize hook decrypts only the id, and getContentValues
 * writes all three together with the parent link. The id is stored as text, while its public
 * getter and setter convert to and from int.
 */
package com.zenrano.guestlist.models.accesstemplates;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

import java.io.Serializable;

/**
 * One event type of a template access detail, a row of
 * access_templates_access_details_event_types.
 */
public class AccessLevelDetailsEventTypesMapping extends BaseModel implements Serializable {

    /**
     * Holds the received text until postDeserializeLogic runs, then the decrypted text; it is only
     * turned into a number inside getEventTypeId.
     */
    @SerializedName(value = "EventTypeId")
    private String eventTypeId;
    @SerializedName(value = "EventTypeName")
    private String eventTypeName;
    @SerializedName(value = "Type")
    private String type;

    /**
     * Not in the JSON. AccessTemplates sets it from the parent detail before writing.
     */
    private long accessDetailMappingId;

    @PostDeserialize
    public void postDeserializeLogic() {
        // The id is decrypted only when isInvalidInput returns false; otherwise the received value
        // is kept. The name and type pass through unchanged.
        eventTypeId = CipherUtils.isInvalidInput(eventTypeId) ? eventTypeId : CipherUtils.decrypt(eventTypeId);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // The text form goes into the column, so a value that getEventTypeId cannot parse is still
        // written.
        values.put("event_type_id", eventTypeId);
        values.put("event_type_name", eventTypeName);
        values.put("type", type);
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
    public int getEventTypeId() {
        // For example, "15" returns 15. Because parsing happens on each call, an unparseable id
        // fails only when this getter is used, not when the object is parsed or saved.
        return Integer.parseInt(eventTypeId);
    }

    public void setEventTypeId(int eventTypeId) {
        // An int such as 15 becomes "15", so this getter and the column both see the same decimal
        // text.
        this.eventTypeId = eventTypeId + "";
    }

    public String getEventTypeName() {
        return eventTypeName;
    }

    public void setEventTypeName(String eventTypeName) {
        this.eventTypeName = eventTypeName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAccessDetailMappingId(long accessDetailMappingId) {
        this.accessDetailMappingId = accessDetailMappingId;
    }
}
