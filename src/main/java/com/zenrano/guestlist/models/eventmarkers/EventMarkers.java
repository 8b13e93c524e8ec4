/*
 * Holds the status and marker list from a JSON response and moves markers between that list and
 * the local event_markers table. insertIntoDb replaces the table's contents with the in-memory
 * list inside a transaction. The query methods read rows back through parseCursor. Each method
 * opens the database through DatabaseManager and calls closeDatabase when done, so opens and
 * closes stay paired.
 */
package com.zenrano.guestlist.models.eventmarkers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.database.DbUtil;

import java.util.ArrayList;

public class EventMarkers
{
    @SerializedName(value = "Status")
    private String status;

    /**
     * Initialized here, so an object whose JSON lacks Markers still iterates as empty in
     * insertIntoDb.
     */
    @SerializedName(value = "Markers")
    private ArrayList<EventMarker> markers = new ArrayList<EventMarker>();

    /**
     * criteria is appended raw after "SELECT * FROM event_markers ", so it must be a clause:
     * "WHERE event_id = 5" yields "SELECT * FROM event_markers WHERE event_id = 5". Empty or null
     * criteria selects every row.
     */
    public ArrayList<EventMarker> getMarkersFromDb(String criteria)
    {
        ArrayList<EventMarker> eventMarkers = new ArrayList<EventMarker>();

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ");
        sql.append("event_markers");
        sql.append(" ");
        if(!TextUtils.isEmpty(criteria))
            sql.append(criteria);

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        Cursor cursor = db.rawQuery(sql.toString(), null);
        // moveToFirst is false for an empty result, so the loop is skipped and an empty list is
        // returned.
        if(cursor.moveToFirst())
        {
            do
            {
                EventMarker eventMarker = parseCursor(cursor);
                if(eventMarker != null)
                    eventMarkers.add(eventMarker);
            }while(cursor.moveToNext());
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return eventMarkers;
    }

    /**
     * Builds a marker from the current row using the column names getContentValues writes; returns
     * null only when the cursor itself is null.
     */
    private EventMarker parseCursor(Cursor cursor)
    {
        EventMarker eventMarker = null;

        if(cursor != null)
        {
            eventMarker = new EventMarker();
            eventMarker.setId(cursor.getInt(cursor.getColumnIndex("id")));
            eventMarker.setAccountId(cursor.getInt(cursor.getColumnIndex("account_id")));
            eventMarker.setEventId(cursor.getInt(cursor.getColumnIndex("event_id")));
            eventMarker.setEventType(cursor.getString(cursor.getColumnIndex("event_type")));
            eventMarker.setMarkerId(cursor.getInt(cursor.getColumnIndex("marker_id")));
            eventMarker.setMarkerName(cursor.getString(cursor.getColumnIndex("marker_name")));
            eventMarker.setMarkerOrder(cursor.getString(cursor.getColumnIndex("marker_order")));
            eventMarker.setStartTime(cursor.getString(cursor.getColumnIndex("start_time")));
            eventMarker.setEndTime(cursor.getString(cursor.getColumnIndex("end_time")));
            eventMarker.setMarkerStatus(cursor.getString(cursor.getColumnIndex("marker_status")));
            eventMarker.setActivatedOn(cursor.getString(cursor.getColumnIndex("activated_on")));
            eventMarker.setUpdatedOn(cursor.getString(cursor.getColumnIndex("updated_on")));
            // Any non-zero value counts as deleted, so 1 and 2 both give true.
            eventMarker.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")) == 0 ? false : true);
        }

        return eventMarker;
    }

    /**
     * Clears the table, then writes each marker with replace, so a row that conflicts on a unique
     * constraint is overwritten rather than rejected. An exception is printed and swallowed;
     * setTransactionSuccessful is then skipped, so endTransaction rolls the changes back.
     */
    public void insertIntoDb()
    {
        SQLiteDatabase db = null;

        try
        {
            db = DatabaseManager.getInstance().openDatabase();
            db.beginTransaction();
            DbUtil.clearTable("event_markers");

            for(EventMarker eventMarker : markers)
                db.replace("event_markers", null, eventMarker.getContentValues());

            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Checked because openDatabase or beginTransaction may have thrown, leaving no open
            // transaction to end.
            if(db != null && db.inTransaction())
                db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    public String getLastUpdatedDate() {

        String lastModified = null;

        String criteria = "SELECT Max(updated_on) as updated_on FROM event_markers";
        try {
            SQLiteDatabase localDatabase = DatabaseManager.getInstance().openDatabase();

            Cursor cursor = localDatabase.rawQuery(criteria, null);
            // On an empty table MAX still yields one row holding NULL, so moveToFirst succeeds and
            // null is returned.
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
     * eventID is concatenated into the SQL and only the first matching row is parsed; returns null
     * when no row matches or the query throws.
     */
    public EventMarker getEventMarkerFromEventID(int eventID) {

        EventMarker eventMarker = null;

        String criteria = "SELECT * FROM event_markers WHERE event_id = " + eventID;
        try {
            SQLiteDatabase localDatabase = DatabaseManager.getInstance().openDatabase();

            Cursor cursor = localDatabase.rawQuery(criteria, null);
            if (cursor.moveToFirst())
                eventMarker = parseCursor(cursor);

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return eventMarker;

    }

    /**
     * Returns the live list, so changes the caller makes affect what insertIntoDb writes.
     */
    public ArrayList<EventMarker> getMarkers()
    {
        return markers;
    }

    public void setMarkers(ArrayList<EventMarker> markers)
    {
        this.markers = markers;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }
}
