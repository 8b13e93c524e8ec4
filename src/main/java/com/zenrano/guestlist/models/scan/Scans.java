/*
 * Wraps a server scans response (status, totals, a max id and the scan list) and reads and writes
 * the local scans and scan_access_level tables through DatabaseManager. insertIntoDb replaces each
 * listed scan outright and rebuilds its access levels. insertIntoDbPeriodically merges server data
 * but skips rows whose is_sync is "0". insertCheckInOut writes local check-in or check-out data
 * and sets is_sync to 0, so later periodic merges leave those rows alone. The remaining methods
 * query today's check-in and check-out activity for a credential, or the highest id and update
 * time.
 */
package com.zenrano.guestlist.models.scan;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Scans {
    @SerializedName(value = "Status")
    private String status;

    @SerializedName(value = "TotalScans")
    private String totalScans;

    /**
     * Value taken from the server response and returned by getScanMaxId, unlike getMaxScanId,
     * which queries the local table.
     */
    @SerializedName(value = "ScanMaxId")
    private String scanMaxId;

    @SerializedName(value = "Scans")
    private List<Scan> scans = new ArrayList<Scan>();

    public String getMaxScanId() {
        String maxScanId = null;
        Cursor cursor = null;
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // MAX always yields one row, so moveToFirst succeeds. getString then returns null for an
        // empty table because the aggregate is NULL.
        cursor = db.rawQuery("SELECT Max(id) as id FROM scans", null);
        if (cursor.moveToFirst()) {
            maxScanId = cursor.getString(cursor.getColumnIndex("id"));
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return maxScanId;
    }

    /**
     * Deletes every row of dbTable whose columnName differs from keptDate. Only keptDate is
     * bound, so dbTable and columnName must be fixed identifiers. Errors are printed and
     * swallowed.
     */
    public void deleteFromdB(String keptDate , String dbTable , String columnName){

        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            db.delete(dbTable, columnName + " <> ?", new String[]{keptDate});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    public String getLastUpdatedDate() {

        String lastUpdatedDate = null;
        Cursor cursor = null;
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // MAX compares the stored values, so for date strings it returns the latest one only when
        // their format sorts in time order.
        cursor = db.rawQuery("SELECT Max(updated_on) as updated_on FROM scans", null);
        if (cursor.moveToFirst()) {
            lastUpdatedDate = cursor.getString(cursor.getColumnIndex("updated_on"));
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return lastUpdatedDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTotalScans() {
        return totalScans;
    }

    public void setTotalScans(String totalScans) {
        this.totalScans = totalScans;
    }

    public List<Scan> getScans() {
        return scans;
    }

    public void setScans(List<Scan> scans) {
        this.scans = scans;
    }

    /**
     * Replaces each scan by server id: delete and reinsert the scans row, then rebuild its access
     * levels, all in one transaction. Returns the rowid of the last insert: 0 for an empty list,
     * -1 if that insert failed or the batch was rolled back.
     */
    public long insertIntoDb() {
        // Ends as the rowid from the last scan insert. It stays 0 when the list is empty.
        long scansSuccess = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        try {
            db.beginTransaction();
            for (Scan scan : getScans()) {
                // The date is taken for each scan, so a batch that runs across midnight can stamp
                // its scans with two different days.
                String currentDay = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

                scan.setCurrentDay(currentDay);
                // Deleting by server id first keeps one row per scan; the reinserted row gets a
                // new local rowid each time.
                db.delete("scans", "id = ?", new String[]{String.valueOf(scan.getId())});
                scansSuccess = db.insert("scans", null, scan.getContentValues());
                // Old access levels are found by server id, because their scans_pk still points at
                // the rowid that was just deleted.
                db.delete("scan_access_level", "scans_id = ?", new String[]{String.valueOf(scan.getId())});
                for (ScanAccessLevel accessLevel : scan.getmAccessLevels()) {
                    // Each access level links to the new local rowid through scans_pk and to the
                    // server id through scans_id.
                    accessLevel.setScans_pk(String.valueOf(scansSuccess));
                    accessLevel.setScans_table_id(scan.getId());
                    accessLevel.setCurrentDay(currentDay);
                    db.insert("scan_access_level", null, accessLevel.getContentValues());
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // No setTransactionSuccessful ran, so endTransaction rolls back every delete and
            // insert in the batch.
            scansSuccess = -1;
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
        return scansSuccess;
    }

    /**
     * Merges server scans without overwriting unsynced local changes, all in one transaction.
     * Returns whatever the last branch that ran produced: an updated row count, an insert rowid,
     * or 0 when the list is empty or every scan was skipped. After an exception, the batch is
     * rolled back, but the value from before the failure is still returned.
     */
    public long insertIntoDbPeriodically() {
        long scansSuccess = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        try {

            db.beginTransaction();
            for (Scan scan : getScans()) {

                String currentDay = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
                scan.setCurrentDay(currentDay);

                Cursor cursor = db.rawQuery("select id, is_sync from scans where id = ?", new String[]{String.valueOf(scan.getId())});

                if (cursor.moveToFirst()) {
                    String is_sync = cursor.getString(cursor.getColumnIndex("is_sync"));

                    // local changes not yet synced are kept as they are
                    if(is_sync.equals("0")) {
                        // Closed here because continue skips the close at the end of the loop.
                        cursor.close();
                        continue;
                    }

                    // Updated by server id. Unlike insertIntoDb, this leaves access levels in
                    // place except for deleted scans.
                    scansSuccess = db.update("scans", scan.getContentValues(), "id = ?", new String[]{String.valueOf(scan.getId())});

                    if (scan.isDeleted()) {
                        // The scans row itself is kept and updated; only its access levels are
                        // removed.
                        db.delete("scan_access_level", "scans_id = ?", new String[]{String.valueOf(scan.getId())});
                    }
                } else {
                    // New scans are inserted without their access levels.
                    scansSuccess = db.insert("scans", null, scan.getContentValues());
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
        return scansSuccess;
    }

    /**
     * Writes the same check data to every listed scan, matched by its local _id, with no
     * transaction, so a failure stops the loop but keeps the updates already made. getStatus names
     * the column that receives getDateTime, so it must be a column of scans. is_sync 0 makes
     * insertIntoDbPeriodically skip these rows.
     */
    public void insertCheckInOut(String getStatus, String getDateTime, int status, int guestScanStatus, String notes, String checkOutNotes, String deviceStatusOnScan) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        try {
            for (Scan scan : getScans()) {
                ContentValues cv = new ContentValues();
                cv.put(getStatus, getDateTime);
                cv.put("scan_status", status);
                cv.put("GUEST_SCAN_STATUS", guestScanStatus);
                cv.put("is_sync", 0);
                cv.put("device_status_on_scan", deviceStatusOnScan);
                cv.put("notes", notes);
                cv.put("check_out_notes", checkOutNotes);

                // The local id is put straight into the WHERE text instead of being bound.
                int scansSuccess = db.update("scans", cv, BaseColumns._ID + " = " + scan.getInsertDbId(), null);
                Logger.log("scan update count sync ", scansSuccess + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Returns one row per check-in and one per check-out for the credential, limited to today's
     * scan_download_date, undeleted rows and GUEST_SCAN_STATUS other than 1. Empty or zero times
     * are left out. check_flag is 1 for check-in rows and 0 for check-out rows, so a scan with
     * both times gives two rows with the same _id. The caller must close the returned cursor.
     */
    public Cursor getScanData(String creds_id) {
        String currentDay = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String selectQuery = "SELECT _id, scan_date , check_in_time as time , 1 as check_flag, check_in_location , scan_download_date  " +
                " FROM scans" +
                " WHERE credential_id = ? AND check_in_time IS NOT NULL AND deleted='0' AND check_in_time != ''" +
                " AND check_in_time !='0000-00-00 00:00:00' AND GUEST_SCAN_STATUS !=1 AND scan_download_date = '" + currentDay + "' "
                + " UNION SELECT _id, scan_date , check_out_time as time , 0 as check_flag, check_in_location , scan_download_date  " +
                " FROM scans " +
                " WHERE credential_id = ? AND deleted='0' AND check_out_time IS NOT NULL AND check_out_time != ''" +
                " AND check_out_time !='0000-00-00 00:00:00' AND GUEST_SCAN_STATUS !=1 AND scan_download_date = '" + currentDay + "'"
                + " ORDER BY _id";
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // creds_id is bound twice, once for each half of the UNION.
        return db.rawQuery(selectQuery, new String[]{creds_id, creds_id});
    }

    public int getCheckInOutCount(String creds_id) {
        // Applies the same filters as getScanData and counts its rows. For example, one scan with
        // both a check-in and a check-out time counts as 2.
        int count = 0;
        String currentDay = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String selectQuery = "SELECT _id, scan_date , check_in_time as time , 1 as check_flag, check_in_location , scan_download_date  " +
                " FROM scans" +
                " WHERE credential_id = ? AND check_in_time IS NOT NULL AND check_in_time != ''" +
                " AND check_in_time !='0000-00-00 00:00:00' AND GUEST_SCAN_STATUS !=1 AND deleted='0' AND scan_download_date = '" + currentDay + "' "
                + " UNION SELECT _id, scan_date , check_out_time as time , 0 as check_flag, check_in_location , scan_download_date  " +
                " FROM scans " +
                " WHERE credential_id = ? AND check_out_time IS NOT NULL AND check_out_time != ''" +
                " AND check_out_time !='0000-00-00 00:00:00' AND GUEST_SCAN_STATUS !=1 AND deleted='0' AND scan_download_date = '" + currentDay + "'"
                + " ORDER BY _id";
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cur = db.rawQuery(selectQuery, new String[]{creds_id, creds_id});
        count = cur.getCount();
        cur.close();
        return count;
    }

    // runs the given query and parses each row into a Scan
    public ArrayList<Scan> getMultipleCheckIns(String selectQuery) {
        // selectQuery runs with no bound arguments. On an exception, the scans parsed before the
        // failure are still returned.
        ArrayList<Scan> multipleScans = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        try {
            db.beginTransaction();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    Scan scan = new Scan();
                    scan.parseCursor(cursor);
                    multipleScans.add(scan);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
        return multipleScans;
    }

    public String getScanMaxId() {
        return scanMaxId;
    }
}
