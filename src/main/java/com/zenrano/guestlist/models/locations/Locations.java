/*
 * Wraps the Status string and list of Location records from a JSON response, and moves that list
 * to and from the SQLite locations table. loadLocationsFromDb appends matching rows to the list,
 * insertIntoDb writes the whole list in one transaction, and getLastUpdatedDate reads the newest
 * updated_on value. The static getAccessDetailsLocation checks access_levels_locations for an
 * access level and location pair. Each method takes the database from DatabaseManager and ends
 * with a closeDatabase call.
 */
package com.zenrano.guestlist.models.locations;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.util.Logger;

import java.util.ArrayList;

/**
 * This class contains list of Location
*/
public class Locations {

    @SerializedName(value = "Status")
    private String status;

    /**
     * Starts as an empty list rather than null, so loadLocationsFromDb can append to it on a
     * freshly built object.
     */
    @SerializedName(value = "Locations")
    private ArrayList<Location> locations = new ArrayList<Location>();

    /**
     * Rows are appended to the current list, which is not cleared first, so a second call adds the
     * same matching rows again. A row is loaded only when all three filter values match its
     * columns.
     */
    public void loadLocationsFromDb(String facilityId, String deleted, String isCredPlus) {
        Logger.log("inside select locations from db", "lsa");
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        String selectQuery = "SELECT * FROM locations WHERE facility_id=? AND deleted=? AND credplus=?";
        Logger.log("Selected query", selectQuery);
        // String.valueOf keeps null arguments matching the literal text 'null'
        Cursor cursor = database.rawQuery(selectQuery, new String[] {
                String.valueOf(facilityId), String.valueOf(deleted), String.valueOf(isCredPlus) });
        // On an empty result moveToFirst returns false, so the loop is skipped and the list is
        // unchanged.
        if (cursor.moveToFirst()) {
            do {
                Location location = new Location();
                location.parseCursor(cursor);
                locations.add(location);
            } while (cursor.moveToNext());
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * SQLiteDatabase.replace overwrites a row that conflicts on a unique key. If one row fails,
     * replace returns -1 and the loop goes on. Any exception that escapes skips
     * setTransactionSuccessful, so endTransaction rolls back every row written in this call, and
     * the exception is only printed.
     */
    public void insertIntoDb() {
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        try {
            database.beginTransaction();
            for (Location location : locations) {
                database.replace("locations", null, location.getContentValues());
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * MAX over an empty table still yields one row holding NULL, so moveToFirst succeeds and
     * getString returns null. The method therefore returns null both for an empty table and on any
     * exception.
     */
    public String getLastUpdatedDate(){
        String lastUpdatedOn = null;
        try {

            DatabaseManager dm = DatabaseManager.getInstance();
            SQLiteDatabase database = dm.getDatabase();
            Cursor cursor = database.rawQuery("SELECT Max(updated_on) as updated_on FROM locations", null);
            if (cursor.moveToFirst()) {
                lastUpdatedOn =  cursor.getString(cursor.getColumnIndex("updated_on"));
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            DatabaseManager.getInstance().closeDatabase();

        }

        return lastUpdatedOn;
    }

    /**
     * Returns true when at least one row matches both ids, and false when none does or an
     * exception occurs. A null id makes argument binding throw IllegalArgumentException, which the
     * catch turns into false.
     */
    public static boolean getAccessDetailsLocation(String accessLevelId, String locationId) {

        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        Cursor c = null;
        try {
            database.beginTransaction();
            c =  database.rawQuery("SELECT location_id FROM access_levels_locations WHERE access_level_id = ? AND location_id = ?", new String[] { accessLevelId, locationId });
            // Returning here skips setTransactionSuccessful, but the finally block still closes
            // the cursor, ends the transaction and closes the database.
            if(c!=null && c.getCount()>0){
                return true;
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
            database.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
        return false;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<Location> getLocations() {
        return locations;
    }

    public void setLocations(ArrayList<Location> locations) {
        this.locations = locations;
    }

    @Override
    public String toString() {
        return "Locations{" +
                "status='" + status + '\'' +
                ", locations=" + locations +
                '}';
    }
}
