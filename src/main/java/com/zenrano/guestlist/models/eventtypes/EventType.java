/*
 * Models one event type both as a Gson object and as an event_types row. After deserialization,
 * postDeserializeLogic decrypts the ids and defaults a missing event type id to "0".
 * getContentValues then builds the row, and EventTypes.insertOrUpdateDb writes it together with
 * the Facilities list. getKey, getValue and the isSelected flag expose the object as a selectable
 * key/value pair. getEventType_Type247_FromEventTypeID reads the type column back from the table
 * by id.
 */
package com.zenrano.guestlist.models.eventtypes;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

import java.util.List;

public class EventType extends BaseModel {

    @SerializedName(value = "AccountId")
    private String accountId;

    @SerializedName(value = "Deleted")
    private boolean deleted;

    @SerializedName(value = "EventType")
    private String eventType;

    @SerializedName(value = "EventTypeId")
    private String eventTypeId;

    @SerializedName(value = "Type")
    private String type;

    @SerializedName(value = "Description")
    private String description;

    @SerializedName(value = "UpdatedOn")
    private String updatedOn;

    @SerializedName(value = "Color")
    private String color;

    @SerializedName(value = "Facilities")
    private List<EventFacilities> Facilities;

    /**
     * Selection flag behind setSelected and getSelected; getContentValues does not store it.
     */
    private boolean isSelected = false;

    @PostDeserialize
    public void postDeserializeLogic() {
        // A null or empty id becomes "0" so getEventTypeId has text to parse; a non-empty id is
        // decrypted unless CipherUtils.isInvalidInput flags it, in which case it is kept as
        // received.
        if (!TextUtils.isEmpty(eventTypeId)) {
            eventTypeId = CipherUtils.isInvalidInput(eventTypeId) ? eventTypeId : CipherUtils.decrypt(eventTypeId);
        } else {
            eventTypeId = "0";
        }
        accountId = CipherUtils.isInvalidInput(accountId) ? accountId : CipherUtils.decrypt(accountId);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        // Rewrites the field itself, not just the row. For type "1", an id of "42" becomes "0", so
        // getEventTypeId returns 0 afterwards and EventTypes links the facilities to event id 0.
        // type must be non-null here, since equalsIgnoreCase is called on it.
        if (type.equalsIgnoreCase("1"))
            eventTypeId = "0";

        cv.put("event_type_id", eventTypeId);
        cv.put("account_id", accountId);
        cv.put("event_type", eventType);
        cv.put("type", type);
        cv.put("description", description);
        cv.put("color", color);
        cv.put("updated_on", updatedOn);
        // The boolean is stored as 1 or 0, which EventTypes.parseCursor reads back with deleted ==
        // 1.
        cv.put("deleted", deleted);
        return cv;
    }

    public List<EventFacilities> getFacilities() {
        return Facilities;
    }

    public void setFacilities(List<EventFacilities> facilities) {
        Facilities = facilities;
    }

    public int getEventTypeId() {
        return Integer.parseInt(eventTypeId);
    }

    public void setEventTypeId(int eventTypeId) {
        this.eventTypeId = eventTypeId + "";
    }

    public int getAccountId() {
        return Integer.parseInt(accountId);
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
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
        // Goes through parseInt and back, so "007" yields "7" and a non-numeric id throws
        // NumberFormatException.
        return getEventTypeId() + "";
    }

    @Override
    public String getValue() {
        return getEventType();
    }

    @Override
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public boolean getSelected() {
        return isSelected;
    }

    public String getEventType_Type247_FromEventTypeID(int eventTypeID) {
        SQLiteDatabase mDB = DatabaseManager.getInstance().getDatabase();
        String type = null;
        Cursor cursor = null;
        try {
            // Reads only the type column of the first matching row; the result is null when no row
            // matches or the query fails.
            String query = "SELECT type FROM event_types WHERE event_type_id = " + eventTypeID;
            cursor = mDB.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                type = cursor.getString(cursor.getColumnIndex("type"));
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed here too in case an exception skipped the close inside the try,
            // and the shared database is closed through DatabaseManager either way.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            DatabaseManager.getInstance().close();
        }
        return type;
    }
}
