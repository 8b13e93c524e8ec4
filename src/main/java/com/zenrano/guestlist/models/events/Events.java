/*
 * Holds the status and event list from a JSON response and syncs that list with the local events
 * table. insertIntoDb swaps the table's rows for the list inside one transaction.
 * getFromLocalDatabase, getLastUpdatedDate and getEventName read rows back, with parseCursor
 * turning a row into an Event. Every method pairs openDatabase with closeDatabase through
 * DatabaseManager, and exceptions raised inside their try blocks are printed rather than thrown.
 */
package com.zenrano.guestlist.models.events;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.database.DbUtil;
import com.zenrano.guestlist.entity.Entity;

import java.util.ArrayList;

public class Events {

    @SerializedName(value = "Status")
    private String status;

    @SerializedName(value = "Events")
    private ArrayList<Event> events;

    /**
     * Creates the list up front, so an instance whose JSON lacks Events still has an empty list.
     */
    public Events()
    {
        events = new ArrayList<Event>();
    }

    /**
     * Clears the table and writes each event with replace; if anything throws,
     * setTransactionSuccessful is skipped and endTransaction rolls the changes back.
     */
    public void insertIntoDb(){
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        try{
            database.beginTransaction();
            DbUtil.clearTable("events");

            for(Event event : events){
                database.replace("events", null, event.getContentValues());
            }

            database.setTransactionSuccessful();

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            database.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }

    }

    /**
     * Unlike EventMarkers.getMarkersFromDb, criteria here is the whole SQL statement; empty or
     * null criteria returns an empty list without querying. If a row fails to parse, the events
     * gathered before it are returned. Event must be a subtype of Entity for the add below to
     * compile.
     */
    public ArrayList<Entity> getFromLocalDatabase(String criteria){

        SQLiteDatabase localDatabase = DatabaseManager.getInstance().openDatabase();
        ArrayList<Entity> items = new ArrayList<Entity>();
        Cursor cursor = null;
        try {
            if (!TextUtils.isEmpty(criteria)) {
                cursor = localDatabase.rawQuery(criteria, null);
                if (cursor.moveToFirst()) {
                    do {
                        Event entity = parseCursor(cursor);
                        if (entity != null) {
                            items.add(entity);
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return items;
    }

    /**
     * Reads columns by the names getContentValues writes, except updated_on, which is not read, so
     * updatedOn stays null. getColumnIndexOrThrow throws IllegalArgumentException for a missing
     * column, and getFromLocalDatabase catches it.
     */
    private Event parseCursor(Cursor cursor) {
        Event event = null;
        if (cursor != null) {
            event = new Event();
            // The ints read here pass through setters that store them as text, so 42 in the row
            // becomes "42" in the event.
            event.setEventId(cursor.getInt(cursor.getColumnIndex("event_id")));
            event
                    .setEventName(cursor.getString(cursor
                            .getColumnIndexOrThrow("event_name")));
            event.setAccountId(cursor.getInt(cursor
                    .getColumnIndexOrThrow("account_id")));

            event
                    .setEventDate(cursor.getString(cursor
                            .getColumnIndexOrThrow("event_date")));

            event.setFacilityId(cursor.getInt(cursor.getColumnIndexOrThrow("facility_id")));
            event.setFacilityName(cursor.getString(cursor.getColumnIndexOrThrow("facility_name")));

            event.setEventStatus(cursor.getString(cursor.getColumnIndexOrThrow("event_status")));
            event.setEventMode(cursor.getString(cursor.getColumnIndexOrThrow("event_mode")));
            // Only 1 counts as deleted; any other value, including 2, gives false.
            event.setDeleted(cursor.getInt(cursor.getColumnIndexOrThrow("deleted")) == 1 ? true : false);
            event.setEventType(cursor.getString(cursor.getColumnIndexOrThrow("event_type")));
        }
        return event;
    }

    public String getLastUpdatedDate() {

        String lastModified = null;

        String criteria = "SELECT Max(updated_on) as updated_on FROM events";
        try {
            SQLiteDatabase localDatabase = DatabaseManager.getInstance().openDatabase();

            Cursor cursor = localDatabase.rawQuery(criteria, null);
            // MAX over an empty table returns one NULL row, so null is returned in that case too.
            if (cursor.moveToFirst())
                lastModified = cursor.getString(cursor.getColumnIndex("updated_on"));

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return lastModified;
    }

    /**
     * eventId is concatenated, e.g. 7 gives "... WHERE event_id =7". The loop keeps the last
     * matching name; "" is returned when no row matches or the query throws.
     */
    public String getEventName(int eventId) {

        String eventName = "";
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String criteria = "SELECT event_name FROM events WHERE event_id =" + eventId;

        try {

            if (TextUtils.isEmpty(criteria)) {
                return eventName;
            }

            Cursor cursor = database.rawQuery(criteria, null);
            if (cursor.moveToFirst()) {

                do {
                    eventName = cursor.getString(cursor.getColumnIndex("event_name"));
                } while (cursor.moveToNext());

            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return eventName;

    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the live list that insertIntoDb writes from.
     */
    public ArrayList<Event> getEvents() {
        return events;
    }

    public void setEvents(ArrayList<Event> events) {
        this.events = events;
    }

    @Override
    public String toString() {
        return "Events{" +
                "status='" + status + '\'' +
                ", events=" + events +
                '}';
    }
}
