/*
 * Wraps the access-level list returned by the server and moves it to and from four SQLite tables:
 * access_levels, plus one child table each for facilities, departments and locations, all keyed by
 * access_level_id. insertOrUpdateLocationDb writes the parsed list in one transaction.
 * getAccessLevelsFromDb rebuilds objects and their children from those tables, and
 * getLastUpdatedDate reads the newest stored updated_on value. Each method opens the database
 * through DatabaseManager and closes it when done, so every open is paired with a close.
 */
package com.zenrano.guestlist.models.accesslevels;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.database.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class AccessLevels {

    @SerializedName("Status")
    private String status;

    @SerializedName("AccessLevels")
    List<AccessLevel> accessLevels;

    /**
     * The caller's query must return access_levels rows with the access_level_id,
     * access_level_name, account_id and description columns; updated_on and deleted are not read
     * back. For each row, three more queries load its departments, locations and facilities, so n
     * levels cost 3n+1 queries. Each child list is set even when empty, so it is never left null.
     */
    public ArrayList<AccessLevel> getAccessLevelsFromDb(String query) {
        ArrayList<AccessLevel> accessLevelItems = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        Cursor cursorAL = db.rawQuery(query, null);

        if (cursorAL.moveToFirst()) {
            do {
                AccessLevel accessLevel = parseAccessLevelCursor(cursorAL);

                // Each child cursor is closed before the next query runs, so only the outer cursor
                // stays open across the loop.
                Cursor cursorAlDept = db.rawQuery("SELECT * FROM access_levels_departments WHERE access_level_id=" + accessLevel.getAccessLevelId(), null);
                List<AccessLevelsDepartments> accessLevelsDepartments = new ArrayList<>();
                if (cursorAlDept.moveToFirst()) {
                    do {
                        accessLevelsDepartments.add(parseDepartments(cursorAlDept));
                    } while (cursorAlDept.moveToNext());
                }
                cursorAlDept.close();
                accessLevel.setDepartments(accessLevelsDepartments);

                Cursor cursorAlLoc = db.rawQuery("SELECT * FROM access_levels_locations WHERE access_level_id=" + accessLevel.getAccessLevelId(), null);
                List<AccessLevelLocations> accessLevelsLocations = new ArrayList<>();
                if (cursorAlLoc.moveToFirst()) {
                    do {
                        accessLevelsLocations.add(parseLocation(cursorAlLoc));
                    } while (cursorAlLoc.moveToNext());
                }
                cursorAlLoc.close();
                accessLevel.setLocations(accessLevelsLocations);

                Cursor cursorALFac = db.rawQuery("SELECT * FROM access_levels_facilities WHERE access_level_id=" + accessLevel.getAccessLevelId(), null);
                List<AccessLevelFacilities> accessLevelsFacilities = new ArrayList<>();
                if (cursorALFac.moveToFirst()) {
                    do {
                        accessLevelsFacilities.add(parseFacilities(cursorALFac));
                    } while (cursorALFac.moveToNext());
                }
                cursorALFac.close();
                accessLevel.setFacilities(accessLevelsFacilities);


                accessLevelItems.add(accessLevel);

            } while (cursorAL.moveToNext());
        }
        cursorAL.close();
        // The outer cursor is closed first, and this call then releases the open taken at the
        // start of the method.
        DatabaseManager.getInstance().closeDatabase();

        return accessLevelItems;
    }

    /**
     * Reads columns by name, so their order in the table does not matter; the id columns come back
     * as ints, and the setters store them as strings.
     */
    private AccessLevelFacilities parseFacilities(Cursor cursorALFac) {
        AccessLevelFacilities accessLevelFacilities = new AccessLevelFacilities();

        accessLevelFacilities.setAccessLevelId(cursorALFac.getInt(cursorALFac.getColumnIndex("access_level_id")));
        accessLevelFacilities.setFacilityId(cursorALFac.getInt(cursorALFac.getColumnIndex("facility_id")));
        accessLevelFacilities.setFacilityName(cursorALFac.getString(cursorALFac.getColumnIndex("facility_name")));

        return accessLevelFacilities;
    }

    private AccessLevelLocations parseLocation(Cursor cursorAlLoc) {
        AccessLevelLocations accessLevelLocations = new AccessLevelLocations();

        accessLevelLocations.setAccessLevelId(cursorAlLoc.getInt(cursorAlLoc.getColumnIndex("access_level_id")));
        accessLevelLocations.setLocationName(cursorAlLoc.getString(cursorAlLoc.getColumnIndex("location_name")));
        accessLevelLocations.setLocationId(cursorAlLoc.getInt(cursorAlLoc.getColumnIndex("location_id")));
        accessLevelLocations.setLocationFacilityId(cursorAlLoc.getInt(cursorAlLoc.getColumnIndex("location_facility_id")));
        accessLevelLocations.setLocationFacilityName(cursorAlLoc.getString(cursorAlLoc.getColumnIndex("location_facility_name")));

        return accessLevelLocations;
    }

    private AccessLevelsDepartments parseDepartments(Cursor cursorAlDept) {
        AccessLevelsDepartments departments = new AccessLevelsDepartments();

        departments.setDepartmentId(cursorAlDept.getInt(cursorAlDept.getColumnIndex("department_id")));
        departments.setDepartmentName(cursorAlDept.getString(cursorAlDept.getColumnIndex("department_name")));
        departments.setAccessLevelId(cursorAlDept.getInt(cursorAlDept.getColumnIndex("access_level_id")));

        return departments;
    }

    private AccessLevel parseAccessLevelCursor(Cursor cursor) {
        AccessLevel accessLevel = new AccessLevel();

        accessLevel.setAccessLevelId(cursor.getInt(cursor.getColumnIndex("access_level_id")));
        accessLevel.setAccessLevelName(cursor.getString(cursor.getColumnIndex("access_level_name")));
        accessLevel.setAccountId(cursor.getInt(cursor.getColumnIndex("account_id")));
        accessLevel.setDescription(cursor.getString(cursor.getColumnIndex("description")));

        return accessLevel;
    }


    /**
     * For each access level, the parent row is replaced, every existing child row for that id is
     * deleted, and the incoming children are inserted, so children dropped from the server list
     * disappear locally. Children get the parent's id before their values are built, because
     * getContentValues reads it. Any exception, including one from a null list or a non-numeric
     * id, skips setTransactionSuccessful, so endTransaction rolls back every level in the batch
     * and the error is only printed.
     */
    public void insertOrUpdateLocationDb() {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            db.beginTransaction();

            for (AccessLevel accessLevel : getAccessLevels()) {
                // With replace, a row that clashes on a unique or primary key is removed before
                // the new one goes in; if nothing clashes, the row is simply inserted.
                db.replace("access_levels", null, accessLevel.getContentValues());

                // For id 5, the where clause becomes access_level_id='5'.
                db.delete("access_levels_facilities", "access_level_id='" + accessLevel.getAccessLevelId() + "'", null);

                for (AccessLevelFacilities accessLevelFacilities : accessLevel.getFacilities()) {
                    accessLevelFacilities.setAccessLevelId(accessLevel.getAccessLevelId());
                    db.replace("access_levels_facilities", null, accessLevelFacilities.getContentValues());
                }

                db.delete("access_levels_departments", "access_level_id='" + accessLevel.getAccessLevelId() + "'", null);

                for (AccessLevelsDepartments accessLevelsDepartments : accessLevel.getDepartments()) {
                    accessLevelsDepartments.setAccessLevelId(accessLevel.getAccessLevelId());
                    db.replace("access_levels_departments", null, accessLevelsDepartments.getContentValues());
                }

                db.delete("access_levels_locations", "access_level_id='" + accessLevel.getAccessLevelId() + "'", null);

                for (AccessLevelLocations accessLevelLocations : accessLevel.getLocations()) {
                    accessLevelLocations.setAccessLevelId(accessLevel.getAccessLevelId());
                    db.replace("access_levels_locations", null, accessLevelLocations.getContentValues());
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * When access_levels has no rows, MAX still yields one row holding NULL, so the method returns
     * null; it also returns null if the cursor is null.
     */
    public String getLastUpdatedDate() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        Cursor cursor = db.rawQuery("SELECT Max(updated_on) as updated_on FROM access_levels", null);

        String updatedOn = null;

        if (cursor != null) {

            if (cursor.moveToFirst()) {

                updatedOn = cursor.getString(cursor.getColumnIndex("updated_on"));
            }
            cursor.close();
        }

        DatabaseManager.getInstance().closeDatabase();

        return updatedOn;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the list as held, which is null until Gson or setAccessLevels fills it;
     * insertOrUpdateLocationDb iterates it directly.
     */
    public List<AccessLevel> getAccessLevels() {
        return accessLevels;
    }

    public void setAccessLevels(List<AccessLevel> accessLevels) {
        this.accessLevels = accessLevels;
    }

    @Override
    public String toString() {
        return "AccessLevels{" +
                "status='" + status + '\'' +
                ", accessLevels=" + accessLevels +
                '}';
    }
}
