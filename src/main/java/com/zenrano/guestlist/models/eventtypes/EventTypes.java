/*
 * Wraps the event type download response, a status plus a list of EventType, and moves event types
 * between that list and the database. insertOrUpdateDb writes every listed type and its facility
 * links in one transaction. getEventTypesFromDatabase runs a caller-supplied query on event_types
 * and attaches each row's facility links. getEventTypeName and getLastUpdatedDate are lookups
 * built on the same tables. The database methods get the connection from DatabaseManager and close
 * it through DatabaseManager when done.
 */
package com.zenrano.guestlist.models.eventtypes;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class EventTypes {

    @SerializedName(value = "Status")
    private String status;

    @SerializedName(value = "EventTypes")
    List<EventType> eventTypes;

    public ArrayList<EventType> getEventTypesFromDatabase(String querry) {
        SQLiteDatabase mDB = DatabaseManager.getInstance().getDatabase();

        ArrayList<EventType> eventTypeArray = new ArrayList<>();
        // The query must return the columns parseCursor reads by name: event_type, type,
        // account_id, deleted and event_type_id.
        Cursor eventcursor = mDB.rawQuery(querry, null);

        EventFacilities eventFacilities;
        List<EventFacilities> eventFacilitiesList;
        EventType eventType;
        if (eventcursor.moveToFirst()) {

            do {
                eventType = parseCursor(eventcursor);

                // Runs one extra query per event type row; a type with no links gets an empty
                // list, never null.
                String eventFacilitesQuery = "SELECT * FROM event_type_facilities WHERE event_id=" + eventType.getEventTypeId();
                Cursor eventFacilitiesCursor;
                eventFacilitiesCursor = mDB.rawQuery(eventFacilitesQuery, null);
                eventFacilitiesList = new ArrayList<>();
                if (eventFacilitiesCursor.moveToFirst()) {

                    do {
                        eventFacilities = parseEventTypeFacilityCursor(eventFacilitiesCursor);
                        eventFacilitiesList.add(eventFacilities);
                    } while (eventFacilitiesCursor.moveToNext());
                }
                eventType.setFacilities(eventFacilitiesList);
                eventFacilitiesCursor.close();
                eventTypeArray.add(eventType);

            } while (eventcursor.moveToNext());

        }
        eventcursor.close();
        DatabaseManager.getInstance().close();
        return eventTypeArray;
    }

    public String getEventTypeName(String status) {
        // Treats its argument as an event type id and returns the name from the first matching
        // row, or "" when nothing matches.
        String querry = "SELECT * FROM event_types WHERE event_type_id = " + status;
        EventTypes eventTypes = new EventTypes();
        ArrayList<EventType> arrayList = eventTypes.getEventTypesFromDatabase(querry);
        if (arrayList != null && arrayList.size() > 0)
            return arrayList.get(0).getEventType();
        return "";
    }

    public String get274Event() {
        return "0";
    }

    /**
     * Reads only facility_id and facility_name; the event type id is left unset on each link.
     */
    private EventFacilities parseEventTypeFacilityCursor(Cursor cursor) {
        EventFacilities facility = new EventFacilities();
        facility.setFacilityId(cursor.getString(cursor.getColumnIndex("facility_id")));
        facility.setFacilityName(cursor.getString(cursor.getColumnIndex("facility_name")));
        return facility;
    }

    private EventType parseCursor(Cursor cursor) {
        EventType obj = new EventType();
        obj.setEventType(cursor.getString(cursor.getColumnIndex("event_type")));
        obj.setType(cursor.getString(cursor.getColumnIndex("type")));
        obj.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
        int deleted = cursor.getInt(cursor.getColumnIndex("deleted"));
        obj.setDeleted(deleted == 1);
        // getInt followed by setEventTypeId stores the id as decimal text, so getEventTypeId on
        // the result parses cleanly.
        obj.setEventTypeId(cursor.getInt(cursor.getColumnIndex("event_type_id")));
        obj.setEventType(cursor.getString(cursor.getColumnIndex("event_type")));
        return obj;
    }

    public void insertOrUpdateDb() {
        SQLiteDatabase mDB = DatabaseManager.getInstance().getDatabase();
        try {
            mDB.beginTransaction();
            for (EventType objs : getEventTypes()) {

                // getContentValues must run before the delete and the facility loop below. For
                // type "1" it resets the id to "0", and those later steps read the id back
                // afterwards.
                mDB.replace("event_types", null, objs.getContentValues());
                // Clearing the old links first means a facility dropped from the download
                // disappears, instead of lingering beside the replaced ones.
                int deletedRows = mDB.delete("event_type_facilities", "event_id='" + objs.getEventTypeId() + "'", null);
                Logger.log("download", "Department mapping deleted:-" + deletedRows);
                for (EventFacilities objss : objs.getFacilities()) {
                    // Overwrites whatever id came with the link, so that event_id matches the
                    // event type row just written above.
                    objss.setEventTypeId(objs.getEventTypeId());
                    mDB.replace("event_type_facilities", null, objss.getContentValues());
                }
            }
            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDB.endTransaction();
            DatabaseManager.getInstance().close();
        }
    }

    public String getLastUpdatedDate() {
        // MAX over an empty table still yields one row holding NULL, so maxDate comes back null.
        String query = "SELECT Max(updated_on) as updated_on FROM event_types";
        SQLiteDatabase mDB = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = mDB.rawQuery(query, null);
        String maxDate = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int maxDateIndex = cursor.getColumnIndex("updated_on");
                maxDate = cursor.getString(maxDateIndex);
            }
            cursor.close();
        }
        DatabaseManager.getInstance().close();
        return maxDate;
    }

    // ** GETTERS AND SETTERS **//

    public List<EventType> getEventTypes() {
        return eventTypes;
    }

    public void setEventTypes(List<EventType> eventTypes) {
        this.eventTypes = eventTypes;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "EventTypes{" +
                "status='" + status + '\'' +
                ", eventTypes=" + eventTypes +
                '}';
    }
}
