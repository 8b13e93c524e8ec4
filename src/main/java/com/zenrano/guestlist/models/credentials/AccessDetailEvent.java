/*
 * Represents one event tied to an access level and carries it both ways between JSON and the local
 * database. eventId and eventName arrive under their JSON keys, getContentValues maps the four
 * fields to columns, and loadAccessDetailEvent reads stored rows back through parseCursor.
 * accessLevelId and mappingId have no key annotation and are filled through their setters; the
 * insert, update and selection hooks do nothing.
 */
package com.zenrano.guestlist.models.credentials;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.Logger;

import java.util.ArrayList;

public class AccessDetailEvent extends BaseModel {

    @SerializedName("EventId")
    private int eventId;
    @SerializedName("EventName")
    private String eventName;
    private int accessLevelId;
    private int mappingId;

    public AccessDetailEvent() {
    }

    public int getAccessLevelId() {
        return accessLevelId;
    }

    public void setAccessLevelId(int accessLevelId) {
        this.accessLevelId = accessLevelId;
    }

    public int getMappingId() {
        return mappingId;
    }

    public void setMappingId(int mappingId) {
        this.mappingId = mappingId;
    }

    @Override
    public ContentValues getContentValues() {
        // Column names here must match the ones parseCursor reads. mappingId goes to
        // access_detail_mapping_id, which parseCursor does not read back, so loaded events keep
        // mappingId at 0.
        ContentValues values = new ContentValues();
        values.put("event_id",eventId);
        values.put("event_name",eventName);
        values.put("access_level_id",accessLevelId);
        values.put("access_detail_mapping_id",mappingId);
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
    public int updateIntoDb(String column) {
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



    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public String toString() {
        return "AccessDetailEvent{" +
                "eventId=" + eventId +
                ", eventName='" + eventName + '\'' +
                '}';
    }

    /**
     * Returns every row of the table. accountCode appears only in the log line, since the table
     * has no account column to filter by.
     */
    public ArrayList<BaseModel> loadAccessDetailEvent(String  accountCode) {
        Logger.log("inside loadData Account Facilities",""+accountCode);
        // Read
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

        ArrayList<BaseModel> location = new ArrayList<BaseModel>();

        // There is no WHERE clause, so every row is loaded. On an empty table moveToFirst returns
        // false and an empty list comes back.
        Cursor cursor = db.rawQuery("SELECT * FROM credential_access_detail_events", null);

        // The dump walks the cursor, and the moveToFirst below sets it back on the first row
        // before reading.
        Logger.log("Cursor Object", DatabaseUtils.dumpCursorToString(cursor));
        if (cursor.moveToFirst()) {
            do {
                AccessDetailEvent eventType = new AccessDetailEvent();

                eventType.parseCursor(cursor);
                location.add(eventType);
            } while (cursor.moveToNext());
        }
        // The cursor is closed before closeDatabase, so both are released once the list is built;
        // each call pairs getDatabase with closeDatabase on the DatabaseManager instance.
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return location;
    }

    public void parseCursor(Cursor cursor) {
        // A null cursor leaves every field as it was.
        if (cursor != null) {
            // getColumnIndex returns -1 for a column the cursor lacks, which makes the get call
            // fail, so the query must include all three columns.
            this.eventId = cursor.getInt(cursor.getColumnIndex("event_id"));
            this.eventName = cursor.getString(cursor.getColumnIndex("event_name"));
            this.accessLevelId = cursor.getInt(cursor.getColumnIndex("access_level_id"));

        }
    }
}
