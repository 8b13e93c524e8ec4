/*
 * Holds a marker list read from JSON under either "EventMarkers" or "DailyMarkers", together with
 * a status, and stores it in the account_markers table. Rows with markerType "1" also get rows in
 * daily_markers_facility_mapping, keyed by the marker id. The query methods build SQL over
 * account_markers and turn each row into an AccountMarker through parseCursor. Every method gets
 * the database from DatabaseManager and calls closeDatabase when it finishes.
 */
package com.zenrano.guestlist.models.eventmarkers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.models.guests.GuestFacilities;

import java.util.ArrayList;

public class AccountMarkers {

    /**
     * Gson accepts either key for this list.
     */
    @SerializedName(value = "EventMarkers", alternate = {"DailyMarkers"})
    private ArrayList<AccountMarker> markers = new ArrayList<AccountMarker>();

    @SerializedName(value = "Status")
    private String status;

    /**
     * whereClause is appended directly after the table name, so it must start with a space. For
     * example, " WHERE markerType = '0'" gives "SELECT * FROM account_markers WHERE markerType =
     * '0'". A null or empty clause returns every row.
     */
    public ArrayList<AccountMarker> getMarkersFromDb(String whereClause) {
        ArrayList<AccountMarker> markersList = new ArrayList<AccountMarker>();
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        AccountMarker marker = null;
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("SELECT * FROM ")
                .append("account_markers");

        if (!TextUtils.isEmpty(whereClause))
            stringBuilder.append(whereClause);

        Cursor cursor = db.rawQuery(stringBuilder.toString(), null);

        if (cursor.moveToFirst()) {
            do {
                marker = parseCursor(cursor);
                if (marker != null)
                    markersList.add(marker);
            } while (cursor.moveToNext());
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return markersList;
    }


    public ArrayList<AccountMarker> getDailyMarkersFromEventTypeIDAndFacilities(int eventType, ArrayList<GuestFacilities> guestFacilities) {

        ArrayList<Integer> facilityIDs = new ArrayList<>();
        // Each facility id is parsed with Integer.valueOf, so a non-numeric id throws
        // NumberFormatException before any query runs.
        for (int i = 0; i < guestFacilities.size(); i++) {
            facilityIDs.add(Integer.valueOf(guestFacilities.get(i).getFacilityId()));
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SELECT ");
        stringBuilder.append("* FROM ");
        // Keeps markers mapped to a facility that belongs both to the guest and to the event type.
        // For example, facilities 3 and 7 give "IN (3,7)". The WHERE conditions on dm reject rows
        // that the LEFT JOIN leaves unmatched. GROUP BY returns each marker once even when it
        // matches several facilities, and the result is sorted by marker_order.
        stringBuilder.append("account_markers").append(" AS am").append(" LEFT JOIN ")
                .append("daily_markers_facility_mapping")
                .append(" AS dm")
                .append(" ON dm.").append("daily_mapping_id")
                .append(" = am.").append("id")
                .append(" WHERE dm.").append("facility_id")
                .append(" IN (").append(TextUtils.join(",", facilityIDs)).append(")")
                .append(" AND dm.facility_id")
                .append(" IN (SELECT facility_id")
                .append(" FROM ").append("event_type_facilities")
                .append(" WHERE event_id = " + eventType)
                .append(") GROUP BY am.").append("id")
                .append(" ORDER BY am.").append("marker_order");

        ArrayList<AccountMarker> markersList = new ArrayList<AccountMarker>();
        AccountMarker marker = null;
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

        Cursor cursor = db.rawQuery(stringBuilder.toString(), null);
        if (cursor.moveToFirst()) {
            do {
                marker = parseCursor(cursor);
                if (marker != null)
                    markersList.add(marker);
            } while (cursor.moveToNext());
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return markersList;
    }

    /**
     * Uses a bound argument and returns null when no row has that id.
     */
    public AccountMarker getAccountMarkerFromID(String markerID) {
        AccountMarker marker = null;
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM account_markers" +
                " WHERE id = ?", new String[]{String.valueOf(markerID)});

        if (cursor.moveToFirst()) {
            marker = parseCursor(cursor);
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return marker;
    }

    /**
     * Returns null only for a null cursor. The ids are read as ints and stored back as strings
     * through the int setters, and a nonzero deleted value becomes true. Facility mappings are not
     * loaded.
     */
    private AccountMarker parseCursor(Cursor cursor) {

        AccountMarker accountMarker = null;

        if (cursor != null) {

            accountMarker = new AccountMarker();

            accountMarker.setId(cursor.getInt(cursor.getColumnIndex("id")));
            accountMarker.setEventMarker(cursor.getString(cursor.getColumnIndex("event_marker")));
            accountMarker.setDescription(cursor.getString(cursor.getColumnIndex("description")));
            accountMarker.setMarkerType(cursor.getString(cursor.getColumnIndex("markerType")));
            accountMarker.setEventTypeId(cursor.getInt(cursor.getColumnIndex("event_type_id")));
            accountMarker.setEventType(cursor.getString(cursor.getColumnIndex("event_type")));
            accountMarker.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")) != 0 ? true : false);
            accountMarker.setUpdatedOn(cursor.getString(cursor.getColumnIndex("updated_on")));
            accountMarker.setMarkerOrder(cursor.getString(cursor.getColumnIndex("marker_order")));
        }

        return accountMarker;
    }

    public void insertIntoDb() {

        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            // The inner finally always ends the transaction, so any exception rolls back every
            // marker written in this call. The outer catch then logs the error, and the outer
            // finally closes the database.
            db.beginTransaction();
            try {
                for (AccountMarker accountMarker : markers) {
                    db.replace("account_markers", null, accountMarker.getContentValues());
                    // A null markerType throws here and undoes the whole batch. For a marker with
                    // id 12, the clause becomes "daily_mapping_id = 12", and its old mappings are
                    // deleted before the current list is rewritten.
                    if(accountMarker.getMarkerType().equals("1")) {
                        String whereClause = "daily_mapping_id = "+
                                accountMarker.getId();

                        db.delete("daily_markers_facility_mapping", whereClause, null);

                        for (DailyMarkerFacilityMapping facilityMapping : accountMarker.getDailyMarkerFacilities()) {

                            // Links each mapping to its marker, using the decrypted id converted
                            // back to text.
                            facilityMapping.setDailyMarkerMappingID(String.valueOf(accountMarker.getId()));
                            db.replace("daily_markers_facility_mapping", null,
                                    facilityMapping.getContentValues());
                        }
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Removes only account_markers rows with markerType '1', and runs without a transaction. The
     * mapping rows stay until insertIntoDb rewrites them for each marker id.
     */
    public void deleteAllDailyMarkerRecords(){

        try{
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            String whereClause = "markerType = '1'";
            db.delete("account_markers", whereClause, null);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    public void deleteAllEventMarkerRecords(){

        try{
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            // Removes event markers, meaning rows with markerType '0'; daily markers are left
            // untouched.
            String whereClause = "markerType = '0'";
            db.delete("account_markers", whereClause, null);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    public String getLastUpdatedDate(){
        String lastUpdatedDate = null;
        try{
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            // An empty table yields a single NULL maximum, so null is returned; an exception also
            // returns null.
            Cursor c = db.rawQuery("SELECT Max(updated_on) as updated_on FROM account_markers"
                    , null);

            if (c.moveToFirst()){
                lastUpdatedDate = c.getString(c.getColumnIndex("updated_on"));
            }
            c.close();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return lastUpdatedDate;
    }


    public ArrayList<AccountMarker> getAccountMarkersFromEventTypeID(int eventTypeID) {
        ArrayList<AccountMarker> accountMarkers = new ArrayList<AccountMarker>();

        StringBuilder stringBuilder = new StringBuilder();

        // The int is written directly into the SQL text, and the results are ordered by
        // marker_order.
        stringBuilder.append("SELECT * FROM ")
                .append("account_markers")
                .append(" WHERE ")
                .append("event_type_id").append(" = ").append(eventTypeID)
                .append(" ORDER BY ").append("marker_order");

        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

            Cursor c = db.rawQuery(stringBuilder.toString(), null);
            // On an empty cursor, moveToFirst finds no row and isAfterLast is already true, so the
            // loop adds nothing.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                accountMarkers.add(parseCursor(c));
                c.moveToNext();
            }
            c.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return accountMarkers;
    }

    // eventTypeIDs is a comma-separated list placed inside the IN (...) clause.
    public ArrayList<AccountMarker> getAccountMarkersFromAllEventTypeID(String eventTypeIDs) {
        ArrayList<AccountMarker> accountMarkers = new ArrayList<AccountMarker>();

        StringBuilder stringBuilder = new StringBuilder();

        // Each id is trimmed and bound as its own placeholder. For example, "3, 5" becomes the
        // arguments "3" and "5" with "IN (?,?)". A null or empty input produces no placeholders at
        // all.
        String[] ids = TextUtils.isEmpty(eventTypeIDs) ? new String[0] : eventTypeIDs.split(",");
        String[] selectionArgs = new String[ids.length];
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            selectionArgs[i] = ids[i].trim();
            if (i > 0)
                placeholders.append(",");
            placeholders.append("?");
        }

        stringBuilder.append("SELECT * FROM ")
                .append("account_markers")
                .append(" WHERE ")
                .append("event_type_id").append(" IN (").append(placeholders).append(")")
                .append(" ORDER BY ").append("marker_order");

        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

            Cursor c = db.rawQuery(stringBuilder.toString(), selectionArgs);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                accountMarkers.add(parseCursor(c));
                c.moveToNext();
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return accountMarkers;
    }


    public ArrayList<AccountMarker> getMarkers() {
        return markers;
    }

    public void setMarkers(ArrayList<AccountMarker> markers) {
        this.markers = markers;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
