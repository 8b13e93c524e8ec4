/*
 * Holds a parsed capacity-limit payload, made of a status string and a list of CapacityLimit
 * entries, and runs the SQLite reads and writes for it. insertIntoDb stores each limit and
 * rebuilds its location mappings. getCapacityLimitData and getSelectedLocationCapacityLimitData
 * count the distinct credentials scanned at each limit's mapped locations, and
 * getGuestCheckInAndOut lists one scan row per credential for a single limit. Every method takes
 * the database from DatabaseManager and calls closeDatabase in a finally block, so each open is
 * paired with a close even when a query throws; errors are printed, not rethrown.
 */
package com.zenrano.guestlist.models.capacitylimits;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.util.AppUtils;
import com.zenrano.guestlist.util.Logger;

import java.util.ArrayList;

public class CapacityLimits {

    /**
     * Filled by Gson from the "Status" key; this class only reads it back through getStatus and
     * toString.
     */
    @SerializedName("Status")
    private String status;

    /**
     * The empty default lets insertIntoDb loop zero times when no list was assigned.
     */
    @SerializedName("CapacityLimits")
    private ArrayList<CapacityLimit> capacityLimits = new ArrayList<>();

    public void insertIntoDb() {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            // One transaction covers every limit, so a failure partway through leaves both tables
            // as they were before the call.
            db.beginTransaction();
            try {

                for (CapacityLimit capacityLimit : capacityLimits) {

                    db.replace("capacity_limits", null, capacityLimit.getContentValues());
                    // Existing mappings for this limit are removed before the new ones are
                    // written, so a location dropped from the payload does not keep its old row.
                    db.delete("capacity_location_mapping", "capacity_limit_mapping_id=?",
                            new String[]{String.valueOf(capacityLimit.getCapacityLimitId())});

                    for (CapacityLocationMapping capacityLocationMapping : capacityLimit.getLocations()) {
                        // Each mapping takes its parent's id here, so the row is linked to the
                        // limit it was listed under whatever id it carried itself.
                        capacityLocationMapping.setCapacityLimitId(capacityLimit.getCapacityLimitId());
                        db.replace("capacity_location_mapping", null, capacityLocationMapping.getContentValues());
                    }
                }

                // Without this call endTransaction rolls everything back. For example, if the
                // third limit's replace throws, the first two limits are not kept either.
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
     * Returns the largest updated_on string in capacity_limits, or null on error. On an empty
     * table MAX yields one row holding NULL, so moveToFirst succeeds and getString returns null.
     */
    public String getLastUpdatedDate() {
        String lastUpdatedDate = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            Cursor lastSyncTimeCursor = db.rawQuery("SELECT Max(updated_on) as updated_on FROM capacity_limits", null);

            if (lastSyncTimeCursor.moveToFirst()) {
                lastUpdatedDate = lastSyncTimeCursor.getString(lastSyncTimeCursor
                        .getColumnIndex("updated_on"));
            }
            lastSyncTimeCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return lastUpdatedDate;
    }

    /**
     * Returns one row per non-deleted limit of the account, with the number of distinct
     * credentials scanned at its mapped locations. sortOrder 1 sorts by name; 0 and 2 add a status
     * column and sort by it. Other values give no status column and no ORDER BY.
     */
    public Cursor getCapacityLimitData(String accountId, int sortOrder) {
        Cursor capacityLimitData = null;
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

        try {
            StringBuilder query = new StringBuilder();
            // Concatenating type and id counts a credential once even when it was scanned at
            // several mapped locations. For example, type A with id 5 becomes "A-5" wherever it
            // was scanned.
            query.append("SELECT  " +
                    "cl.capacity_limit_id as capacity_limit_id, " +
                    "cl.capacity_limit_name as capacity_limit_name, " +
                    "cl.capacity_limit as capacity_limit, " +
                    "COUNT( DISTINCT s.credential_type||'-'||s.credential_id) as current_count ");

            // status is 1 below the limit, 2 at it and 3 over it. For example, 4 credentials
            // against a limit of 4 gives 2.
            if (sortOrder == 2 || sortOrder == 0) {
                query.append(", " +
                        "CASE " +
                        "WHEN COUNT( DISTINCT s.credential_type||'-'||s.credential_id) < cl.capacity_limit THEN 1 " +
                        "WHEN COUNT( DISTINCT s.credential_type||'-'||s.credential_id) = cl.capacity_limit THEN 2  " +
                        "WHEN COUNT( DISTINCT s.credential_type||'-'||s.credential_id) > cl.capacity_limit THEN 3 " +
                        "END AS status ");
            }

            // The WHERE clause tests columns of the joined scans, so a limit with no matching scan
            // drops out of this half. The UNION below supplies those limits.
            query.append(" FROM " +
                    "capacity_limits as cl " +
                    "LEFT JOIN capacity_location_mapping as clm ON " +
                    "cl.capacity_limit_id = " +
                    "clm.capacity_limit_mapping_id " +
                    "LEFT JOIN scans as s ON " +
                    "clm.location_id = " +
                    "s.location_id " +
                    "WHERE " +
                    "account_id = ?" +
                    " AND is_deleted='0' " +
                    " AND GUEST_SCAN_STATUS='2' " +
                    " AND deleted='0' " +
                    "GROUP BY cl.capacity_limit_id");

            // Both halves must return the same number of columns, which is why the status column
            // below is added under the same sortOrder test as the CASE above.
            query.append(" UNION " +
                    "SELECT  " +
                    "capacity_limit_id , " +
                    "capacity_limit_name , " +
                    "capacity_limit , " +
                    "'0' as current_count");

            // Hardcoded to 1, the value the CASE gives when the count is below the limit, so these
            // zero-count rows sort with the under-limit rows.
            if (sortOrder == 2 || sortOrder == 0) {
                query.append(" ,1 as status");
            }

            // The NOT IN subquery repeats the first half's joins and filters, so a limit appears
            // in only one of the two halves.
            query.append(" FROM capacity_limits " +
                    "WHERE account_id = ? AND " +
                    "is_deleted='0' " +
                    " AND capacity_limit_id NOT IN " +
                    "( " +
                    "SELECT " +
                    "cl.capacity_limit_id " +
                    "FROM capacity_limits as cl " +
                    " LEFT JOIN capacity_location_mapping as clm ON " +
                    "cl.capacity_limit_id = " +
                    "clm.capacity_limit_mapping_id " +
                    "LEFT JOIN scans  as s ON " +
                    "clm.location_id = " +
                    "s.location_id " +
                    "WHERE " +
                    "account_id = ?" +
                    " AND GUEST_SCAN_STATUS = '2' " +
                    " AND deleted = '0' " +
                    " AND is_deleted='0' " +
                    " GROUP BY cl.capacity_limit_id" +
                    " )");

            // In a compound SELECT the ORDER BY applies to the combined result of both halves.
            if (sortOrder == 1) {
                query.append(" ORDER BY capacity_limit_name COLLATE NOCASE ");
            }
            if (sortOrder == 2 || sortOrder == 0) {
                query.append(" ORDER BY status, capacity_limit");
            }
            Logger.log("query ", "" + query);
            // Three arguments, one for each ? in order: the first half, the second half's WHERE
            // and its NOT IN subquery.
            capacityLimitData = db.rawQuery(query.toString(), new String[]{accountId, accountId, accountId});
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return capacityLimitData;
    }

    /**
     * Builds the same two-part count as getCapacityLimitData but without the is_deleted and
     * deleted filters. It then keeps only the rows whose limit maps to locationId and groups them
     * by location, so at most one row comes back.
     */
    public Cursor getSelectedLocationCapacityLimitData(String accountId, int sortOrder,String locationId) {
        Cursor capacityLimitData = null;
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

        try {
            StringBuilder query = new StringBuilder();
            query.append("select * from ( SELECT  " +
                    "cl.capacity_limit_id as capacity_limit_id, " +
                    "cl.capacity_limit_name as capacity_limit_name, " +
                    "cl.capacity_limit as capacity_limit, " +
                    "COUNT( DISTINCT s.credential_type||'-'||s.credential_id) as current_count ");

            if (sortOrder == 2 || sortOrder == 0) {
                query.append(", " +
                        "CASE " +
                        "WHEN COUNT( DISTINCT s.credential_type||'-'||s.credential_id) < cl.capacity_limit THEN 1 " +
                        "WHEN COUNT( DISTINCT s.credential_type||'-'||s.credential_id) = cl.capacity_limit THEN 2  " +
                        "WHEN COUNT( DISTINCT s.credential_type||'-'||s.credential_id) > cl.capacity_limit THEN 3 " +
                        "END AS status ");
            }

            query.append(" FROM " +
                    "capacity_limits as cl " +
                    "LEFT JOIN capacity_location_mapping as clm ON " +
                    "cl.capacity_limit_id = " +
                    "clm.capacity_limit_mapping_id " +
                    "LEFT JOIN scans as s ON " +
                    "clm.location_id = " +
                    "s.location_id " +
                    "WHERE " +
                    "account_id = ? " +
                    "AND " +
                    "GUEST_SCAN_STATUS='2' " +
                    "GROUP BY cl.capacity_limit_id");

            query.append(" UNION " +
                    "SELECT  " +
                    "capacity_limit_id , " +
                    "capacity_limit_name , " +
                    "capacity_limit , " +
                    "'0' as current_count");

            if (sortOrder == 2 || sortOrder == 0) {
                query.append(" ,1 as status");
            }

            query.append(" FROM capacity_limits " +
                    "WHERE account_id = ? AND " +
                    "capacity_limit_id NOT IN " +
                    "( " +
                    "SELECT " +
                    "cl.capacity_limit_id " +
                    "FROM capacity_limits as cl " +
                    " LEFT JOIN capacity_location_mapping as clm ON " +
                    "cl.capacity_limit_id = " +
                    "clm.capacity_limit_mapping_id " +
                    "LEFT JOIN scans  as s ON " +
                    "clm.location_id = " +
                    "s.location_id " +
                    "WHERE " +
                    "account_id = ? AND " +
                    "GUEST_SCAN_STATUS = '2' " +
                    "GROUP BY cl.capacity_limit_id" +
                    " )");

            if (sortOrder == 1) {
                query.append(" ORDER BY capacity_limit_name ASC ");
            }
            if (sortOrder == 2 || sortOrder == 0) {
                query.append(" ORDER BY status, capacity_limit");
            }
            // The inner result is wrapped and joined to the mappings again so it can be filtered
            // by location. The WHERE on location_id excludes rows with no mapping.
            query.append(" )  left join capacity_location_mapping as clm on capacity_limit_id" +
                    "=clm.capacity_limit_mapping_id where location_id=?");

            query.append(" group by clm.location_id");

            Logger.log("query ", "" + query);
            // The fourth argument binds the outer location_id filter after the three account ids.
            capacityLimitData = db.rawQuery(query.toString(),
                    new String[]{accountId, accountId, accountId, String.valueOf(locationId)});
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return capacityLimitData;
    }

    /**
     * Looks up the locations mapped to the limit, then returns one scan row per credential seen at
     * those locations with GUEST_SCAN_STATUS 2 or 3. If AppUtils.isValidText rejects the location
     * list, the location lookup itself is run again and its cursor is returned.
     */
    public Cursor getGuestCheckInAndOut(String capacityLimitId, int sortOrder) {
        Cursor cursor = null;
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        StringBuilder query;
        String locationId = "";
        String[] queryArgs = new String[]{capacityLimitId};
        try {
            // group_concat joins the mapped location ids into one comma-separated string, such as
            // "4,7,9".
            query = new StringBuilder("Select group_concat(location_id) as locations From capacity_location_mapping Where capacity_limit_mapping_id = ?" +
                    " group by capacity_location_mapping.capacity_limit_mapping_id");
            Cursor tempCursor = db.rawQuery(query.toString(), queryArgs);
            if (tempCursor != null && tempCursor.moveToFirst())
                locationId = tempCursor.getString(tempCursor.getColumnIndex("locations"));
            if (tempCursor != null)
                tempCursor.close();

            if (AppUtils.isValidText(locationId)) {
                // Each id is trimmed so that spaces around the commas do not end up in the bound
                // values.
                String[] locationIds = locationId.split(",");
                for (int i = 0; i < locationIds.length; i++) {
                    locationIds[i] = locationIds[i].trim();
                }
                String placeholders = buildPlaceholders(locationIds.length);
                // The IN list appears twice in the query, so the ids are bound twice. For ids 4, 7
                // and 9 the arguments are 4, 7, 9, 4, 7, 9 with placeholders "?,?,?".
                queryArgs = new String[locationIds.length * 2];
                System.arraycopy(locationIds, 0, queryArgs, 0, locationIds.length);
                System.arraycopy(locationIds, 0, queryArgs, locationIds.length, locationIds.length);
                query.setLength(0);
                // The subquery takes, for each credential type and id, the lowest status and the
                // latest in and out times. The outer query joins back to scan rows with that
                // lowest status. max_time is check_in_time for status 2 and check_out_time
                // otherwise.
                query.append("SELECT S.first_name||' '||S.last_name as name,S.GUEST_SCAN_STATUS,CASE S.GUEST_SCAN_STATUS WHEN 2 THEN S.check_in_time ELSE " +
                        "S.check_out_time END as max_time, S.check_in_time,S.check_out_time,S.check_in_location " +
                        "FROM scans AS S " +
                        "JOIN(SELECT MIN(scans.GUEST_SCAN_STATUS) as status,scans.credential_type,scans.credential_id,MAX(check_in_time)AS in_time,MAX" +
                        "(check_out_time)AS out_time From scans WHERE scans.GUEST_SCAN_STATUS IN(2,3) and location_id IN(" + placeholders + ")" +
                        " GROUP BY scans.credential_type,scans.credential_id) " +
                        " as sub ON S.credential_id=sub.credential_id AND S.credential_type=sub.credential_type AND S.GUEST_SCAN_STATUS=sub.status " +
                        "WHERE GUEST_SCAN_STATUS IN(2,3) and deleted='0' and location_id IN(" + placeholders + ") " +
                        "GROUP BY S.credential_type,S.credential_id HAVING MAX(max_time)");

                // 0 sorts by status then name, 1 by name alone, and any other value by status
                // alone; names are compared case-insensitively.
                if (sortOrder == 0) {
                    query.append(" order by S.GUEST_SCAN_STATUS, name COLLATE NOCASE ASC");
                } else if (sortOrder == 1) {
                    query.append(" order by name COLLATE NOCASE");
                } else {
                    query.append(" order by S.GUEST_SCAN_STATUS COLLATE NOCASE ASC");
                }
            }
            Logger.log("query ", "" + query);
            cursor = db.rawQuery(query.toString(), queryArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return cursor;
    }

    /**
     * Returns count question marks joined by commas, such as "?,?,?" for 3, and an empty string
     * for 0 or less.
     */
    private static String buildPlaceholders(int count) {
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                placeholders.append(',');
            }
            placeholders.append('?');
        }
        return placeholders.toString();
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<CapacityLimit> getCapacityLimits() {
        return capacityLimits;
    }

    public void setCapacityLimits(ArrayList<CapacityLimit> capacityLimits) {
        this.capacityLimits = capacityLimits;
    }

    @Override
    public String toString() {
        return "CapacityLimits{" +
                "status='" + status + '\'' +
                ", capacityLimits=" + capacityLimits +
                '}';
    }
}
