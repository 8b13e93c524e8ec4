/*
 * Moves a scan between three forms: the downloaded or uploaded JSON, a row of scans, and the
 * object itself. Downloaded scans come in through Gson and postDeserializeLogic and are written
 * with getContentValues. Local scans start in setScanListRecord, get their dates, times and
 * statuses through setters, and are written the same way. parseCursor reloads a row together with
 * its _id, which updateIntoDb matches on to mark the row synced. The same _id keys the access
 * level rows that getAccessLevel reads.
 */
package com.zenrano.guestlist.models.scan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.preferences.AppPreferences;
import com.zenrano.guestlist.util.CipherUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One scan, check-in or check-out of a credential: a row of scans. Downloaded scans come from the
 * scan list (JSON names below); a scan made on this device is filled by setScanListRecord, stored
 * with is_sync 0 and a null server id, and uploaded as toJSON. credentialType is "1" for a guest
 * and "2" for a quick credential; guestScanStatus is 1 scan, 2 check-in, 3 check-out.
 */
public class Scan extends BaseModel {

    /**
     * Server id. A local scan has none until setScanId gives it one.
     */
    @SerializedName(value = "ScanId")
    private String id;
    @SerializedName(value = "ScanNumber")
    private String scanNumber;
    @SerializedName(value = "CredentialId")
    private String credentialId;
    @SerializedName(value = "CredentialType")
    private String credentialType;
    @SerializedName(value = "FirstName")
    private String firstName;
    @SerializedName(value = "LastName")
    private String lastName;
    @SerializedName(value = "GuestTypeId")
    private String guestTypeId;
    @SerializedName(value = "GuestType")
    private String guestType;
    @SerializedName(value = "GuestOf")
    private String guestOf;
    @SerializedName(value = "CellPhone")
    private String cellPhone;
    @SerializedName(value = "Email")
    private String email;
    @SerializedName(value = "Affiliation")
    private String affiliation;
    @SerializedName(value = "RequiresEscort")
    private String requiresEscort;
    @SerializedName(value = "CanEscort")
    private String canEscort;
    @SerializedName(value = "GuestAccessMethod")
    private String guestAccessMethod;
    @SerializedName(value = "FacilityId")
    private String facilityId;
    @SerializedName(value = "DeviceId")
    private String deviceId;
    @SerializedName(value = "EventId")
    private String eventId;
    @SerializedName(value = "EventMarkerId")
    private String markerId;
    @SerializedName(value = "LocationId")
    private String locationId;
    @SerializedName(value = "CheckInLocation")
    private String checkInLocation;
    @SerializedName(value = "AccessType")
    private String accessType;
    @SerializedName(value = "ScanDate")
    private String scanDate;
    @SerializedName(value = "CheckInTime")
    private String checkInTime;
    @SerializedName(value = "CheckOutTime")
    private String checkOutTime;
    @SerializedName(value = "ScanStatus")
    private String scanStatus;
    @SerializedName(value = "GuestScanStatus")
    private String guestScanStatus;
    @SerializedName(value = "Notes")
    private String notes;
    @SerializedName(value = "CheckOutNotes")
    private String checkOutNotes;
    @SerializedName(value = "DeviceStatusOnScan")
    private String deviceStatusOnScan;
    /**
     * The only boolean field. It goes into the row through ContentValues' Boolean put, and
     * parseCursor treats a stored 1 as true.
     */
    @SerializedName(value = "Deleted")
    private boolean deleted;
    @SerializedName(value = "UpdatedOn")
    private String updatedOn;
    /**
     * Sent and received as "AccessLevels" but not a column of scans. Stored levels are read back
     * per scan by getAccessLevel.
     */
    @SerializedName(value = "AccessLevels")
    private List<ScanAccessLevel> mAccessLevels = new ArrayList<>();

    /**
     * Local only: the scans row id (_id), the day the row was stored, and 1 once the server has
     * the scan (downloaded scans) or 0 while it waits for upload.
     */
    private long insertDbId;
    /**
     * Written to scan_download_date and set through setCurrentDay before the scan is stored.
     */
    private String currentDay;
    /**
     * Defaults to 1, so a scan filled from the download counts as synced. setScanListRecord sets
     * 0, and updateIntoDb sets 1 again.
     */
    private int isSync = 1;

    @PostDeserialize
    public void postDeserializeLogic() {
        // Only these three ids go through CipherUtils. Each becomes CipherUtils.decrypt's result,
        // unless CipherUtils.isInvalidInput flags it, in which case it stays as received.
        id = CipherUtils.isInvalidInput(id) ? id : CipherUtils.decrypt(id);
        credentialId = CipherUtils.isInvalidInput(credentialId) ? credentialId : CipherUtils.decrypt(credentialId);
        locationId = CipherUtils.isInvalidInput(locationId) ? locationId : CipherUtils.decrypt(locationId);
    }

    /**
     * Fills a new scan made on this device from the credential values (keys as the scan screens
     * put them) and the current facility, device, event, marker and location. Returns this scan.
     */
    public Scan setScanListRecord(Map<String, String> values, AppPreferences preferences, Context context) {
        // A key missing from the map leaves its field null, and the field is then stored as a null
        // column.
        credentialId = values.get("CredentialId");
        firstName = values.get("FirstName");
        lastName = values.get("LastName");
        guestTypeId = values.get("GuestTypeId");
        guestType = values.get("GuestType");
        guestOf = values.get("GuestOf");
        cellPhone = values.get("CellPhone");
        email = values.get("Email");
        credentialType = values.get("CredentialType");
        affiliation = values.get("Affiliation");
        requiresEscort = values.get("RequiresEscort");
        canEscort = values.get("CanEscort");
        guestAccessMethod = values.get("GuestAccessMethod");
        notes = values.get("Notes");
        checkOutNotes = values.get("CheckOutNotes");
        // Where the scan happened comes from the stored selection, not from the credential map.
        facilityId = preferences.getString("selected_facility_id");
        deviceId = preferences.getString("selected_device_id");
        // The event and marker ids are ints in the preferences and are turned into strings, so 42
        // becomes "42". These two are therefore never null.
        eventId = String.valueOf(preferences.getInt("selected_event_id"));
        markerId = String.valueOf(preferences.getInt("active_marker_id"));
        // The location's name is stored alongside its id as check_in_location.
        locationId = preferences.getString("locationId");
        checkInLocation = preferences.getString("locationName");
        // Scan date, check-in and check-out times and the statuses are not set here. The caller
        // fills them through the setters before the row is stored.
        deleted = false;
        isSync = 0;
        return this;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // The same id goes into both id and scan_id, but parseCursor reads back only id. For a
        // local scan both stay null until updateIntoDb writes the server's id.
        values.put("id", id);
        values.put("scan_id", id);
        values.put("scan_number", scanNumber);
        values.put("credential_id", credentialId);
        values.put("credential_type", credentialType);
        values.put("first_name", firstName);
        values.put("last_name", lastName);
        values.put("guest_type_id", guestTypeId);
        values.put("guest_type", guestType);
        values.put("guest_of", guestOf);
        values.put("cell_phone", cellPhone);
        values.put("email", email);
        values.put("affiliation", affiliation);
        values.put("requires_escort", requiresEscort);
        values.put("can_escort", canEscort);
        values.put("guest_access_method", guestAccessMethod);
        values.put("facility_id", facilityId);
        values.put("device_id", deviceId);
        values.put("event_id", eventId);
        values.put("marker_id", markerId);
        values.put("location_id", locationId);
        values.put("check_in_location", checkInLocation);
        values.put("access_type", accessType);
        values.put("scan_date", scanDate);
        values.put("check_in_time", checkInTime);
        values.put("check_out_time", checkOutTime);
        values.put("scan_status", scanStatus);
        // Written under the same upper-case name that parseCursor reads.
        values.put("GUEST_SCAN_STATUS", guestScanStatus);
        values.put("notes", notes);
        values.put("check_out_notes", checkOutNotes);
        values.put("device_status_on_scan", deviceStatusOnScan);
        values.put("deleted", deleted);
        values.put("updated_on", updatedOn);
        // _id is left out, so the database assigns it. The access level list is not part of this
        // row.
        values.put("scan_download_date", currentDay);
        values.put("is_sync", isSync);
        return values;
    }

    /**
     * Reads a scans row (SELECT *) into this scan.
     */
    public void parseCursor(Cursor cursor) {
        // Needs every named column in the cursor, hence the SELECT * rule. getColumnIndex returns
        // -1 for a missing column, and reading column -1 throws.
        insertDbId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
        id = cursor.getString(cursor.getColumnIndex("id"));
        scanNumber = cursor.getString(cursor.getColumnIndex("scan_number"));
        credentialId = cursor.getString(cursor.getColumnIndex("credential_id"));
        credentialType = cursor.getString(cursor.getColumnIndex("credential_type"));
        firstName = cursor.getString(cursor.getColumnIndex("first_name"));
        lastName = cursor.getString(cursor.getColumnIndex("last_name"));
        guestTypeId = cursor.getString(cursor.getColumnIndex("guest_type_id"));
        guestType = cursor.getString(cursor.getColumnIndex("guest_type"));
        guestOf = cursor.getString(cursor.getColumnIndex("guest_of"));
        cellPhone = cursor.getString(cursor.getColumnIndex("cell_phone"));
        email = cursor.getString(cursor.getColumnIndex("email"));
        affiliation = cursor.getString(cursor.getColumnIndex("affiliation"));
        requiresEscort = cursor.getString(cursor.getColumnIndex("requires_escort"));
        canEscort = cursor.getString(cursor.getColumnIndex("can_escort"));
        guestAccessMethod = cursor.getString(cursor.getColumnIndex("guest_access_method"));
        facilityId = cursor.getString(cursor.getColumnIndex("facility_id"));
        deviceId = cursor.getString(cursor.getColumnIndex("device_id"));
        eventId = cursor.getString(cursor.getColumnIndex("event_id"));
        markerId = cursor.getString(cursor.getColumnIndex("marker_id"));
        locationId = cursor.getString(cursor.getColumnIndex("location_id"));
        checkInLocation = cursor.getString(cursor.getColumnIndex("check_in_location"));
        accessType = cursor.getString(cursor.getColumnIndex("access_type"));
        scanDate = cursor.getString(cursor.getColumnIndex("scan_date"));
        checkInTime = cursor.getString(cursor.getColumnIndex("check_in_time"));
        checkOutTime = cursor.getString(cursor.getColumnIndex("check_out_time"));
        scanStatus = cursor.getString(cursor.getColumnIndex("scan_status"));
        guestScanStatus = cursor.getString(cursor.getColumnIndex("GUEST_SCAN_STATUS"));
        notes = cursor.getString(cursor.getColumnIndex("notes"));
        checkOutNotes = cursor.getString(cursor.getColumnIndex("check_out_notes"));
        deviceStatusOnScan = cursor.getString(cursor.getColumnIndex("device_status_on_scan"));
        // Any stored value other than 1 reads as not deleted.
        deleted = cursor.getInt(cursor.getColumnIndex("deleted")) == 1;
        updatedOn = cursor.getString(cursor.getColumnIndex("updated_on"));
        currentDay = cursor.getString(cursor.getColumnIndex("scan_download_date"));
        // Restoring is_sync keeps the sync state across a reload, and insertDbId above lets
        // updateIntoDb find the row again.
        isSync = cursor.getInt(cursor.getColumnIndex("is_sync"));
    }

    /**
     * The access levels stored for the scans row with the given _id.
     */
    public List<ScanAccessLevel> getAccessLevel(String scansPk) {
        List<ScanAccessLevel> accessLevels = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        try {
            // scansPk is the scans _id as a string, so _id 15 is passed as "15". No match gives an
            // empty list.
            Cursor cursor = db.rawQuery("SELECT * FROM scan_access_level WHERE scans_pk = ?", new String[]{scansPk});
            if (cursor.moveToFirst()) {
                do {
                    ScanAccessLevel level = new ScanAccessLevel();
                    level.setAccessLevelId(cursor.getString(cursor.getColumnIndex("scan_access_level_id")));
                    level.setAccessLevelName(cursor.getString(cursor.getColumnIndex("scan_access_level_name")));
                    accessLevels.add(level);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return accessLevels;
    }

    /**
     * The scan as the upload sends it: the fields with a JSON name, under that name.
     */
    public String toJSON() {
        // Builds a fresh Gson per call whose strategy drops every field without @SerializedName.
        // So insertDbId, currentDay and isSync stay local, while mAccessLevels goes out as
        // "AccessLevels".
        return new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes field) {
                return field.getAnnotation(SerializedName.class) == null;
            }

            @Override
            public boolean shouldSkipClass(Class<?> type) {
                // No class is skipped as a whole; filtering is by field only.
                return false;
            }
        }).create().toJson(this);
    }

    @Override
    public long insertIntoDb() {
        return 0;
    }

    /**
     * After an upload: stores the server id and number on this scan's row and marks it synced.
     */
    @Override
    public int updateIntoDb() {
        // Set before the write, so the in-memory flag is 1 even if no row is updated.
        isSync = 1;
        // Only the server's id, the scan number and the sync flag change. All other columns keep
        // their stored values.
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("scan_id", id);
        values.put("scan_number", scanNumber);
        values.put("is_sync", isSync);
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        try {
            // Matched on _id, so insertDbId must first come from parseCursor or setInsertDbId.
            // With 0, no row matches and 0 is returned. The result is the number of rows changed,
            // and any exception reaches the caller after the database is closed.
            return db.update("scans", values, BaseColumns._ID + " = ?", new String[]{String.valueOf(insertDbId)});
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Override
    public int updateIntoDb(String whereClause) {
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

    public String getId() {
        return id;
    }

    /**
     * Sets the id that toJSON sends as ScanId and that updateIntoDb writes to both id and scan_id.
     */
    public void setScanId(String scanId) {
        this.id = scanId;
    }

    public void setScanNumber(String scanNumber) {
        this.scanNumber = scanNumber;
    }

    public String getCredentialId() {
        return credentialId;
    }

    public String getCredentialType() {
        return credentialType;
    }

    public String getCheckInLocation() {
        return checkInLocation;
    }

    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    public void setScanDate(String scanDate) {
        this.scanDate = scanDate;
    }

    public String getCheckInTime() {
        return checkInTime;
    }

    public void setCheckInTime(String checkInTime) {
        this.checkInTime = checkInTime;
    }

    public void setCheckOutTime(String checkOutTime) {
        this.checkOutTime = checkOutTime;
    }

    public void setScanStatus(String scanStatus) {
        this.scanStatus = scanStatus;
    }

    public void setGuestScanStatus(String guestScanStatus) {
        this.guestScanStatus = guestScanStatus;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getCheckOutNotes() {
        return checkOutNotes;
    }

    public void setCheckOutNotes(String checkOutNotes) {
        this.checkOutNotes = checkOutNotes;
    }

    public String getDeviceStatusOnScan() {
        return deviceStatusOnScan;
    }

    public void setDeviceStatusOnScan(String deviceStatusOnScan) {
        this.deviceStatusOnScan = deviceStatusOnScan;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setCurrentDay(String currentDay) {
        this.currentDay = currentDay;
    }

    public long getInsertDbId() {
        return insertDbId;
    }

    /**
     * The scans _id that updateIntoDb matches on.
     */
    public void setInsertDbId(long insertDbId) {
        this.insertDbId = insertDbId;
    }

    public List<ScanAccessLevel> getmAccessLevels() {
        return mAccessLevels;
    }

    public void setmAccessLevels(List<ScanAccessLevel> mAccessLevels) {
        this.mAccessLevels = mAccessLevels;
    }
}
