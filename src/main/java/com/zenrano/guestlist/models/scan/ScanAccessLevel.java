/*
 * Holds one access level attached to a scan, read from JSON and written as a row of the
 * scan_access_level table. After deserialization, the access level id is decrypted unless
 * CipherUtils flags it as invalid input. Scans.insertIntoDb fills in the owning scan's local
 * rowid, server id and day before getContentValues turns the object into a row. The inherited
 * persistence and selection methods do nothing and return 0, null or false, so rows are written
 * only through Scans.
 */
package com.zenrano.guestlist.models.scan;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

public class ScanAccessLevel extends BaseModel {

    @SerializedName(value = "AccessLevelId")
    private String accessLevelId;

    @SerializedName(value = "AccessLevelName")
    private String accessLevelName;

    /**
     * Local rowid of the owning scans row, taken from the insert result in Scans.insertIntoDb.
     */
    private String scans_pk;
    /**
     * Server id of the owning scan, stored in the scans_id column that Scans.insertIntoDb uses to
     * delete old access levels before reinserting them.
     */
    private String scans_table_id;
    /**
     * Day in yyyy-MM-dd form, set once per scan so that the scan and its access levels carry the
     * same date.
     */
    private String currentDay;

    @PostDeserialize
    public void postDeserializeLogic() {
        // When isInvalidInput is true the value is kept as received; otherwise it is replaced by
        // the decrypted form, so a second call would pass the already decrypted value through
        // decrypt again.
        this.accessLevelId = CipherUtils.isInvalidInput(this.accessLevelId) ? this.accessLevelId : CipherUtils.decrypt(this.accessLevelId);
    }

    public String getAccessLevelId() {
        return accessLevelId;
    }

    public void setAccessLevelId(String accessLevelId) {
        this.accessLevelId = accessLevelId;
    }

    public String getAccessLevelName() {
        return accessLevelName;
    }

    public void setAccessLevelName(String accessLevelName) {
        this.accessLevelName = accessLevelName;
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

    //GETTERS AND SETTERS

    public String getScans_pk() {
        return scans_pk;
    }

    public void setScans_pk(String scans_pk) {
        this.scans_pk = scans_pk;
    }

    public String getScans_table_id() {
        return scans_table_id;
    }

    public void setScans_table_id(String scans_table_id) {
        this.scans_table_id = scans_table_id;
    }

    public String getCurrentDay() {
        return currentDay;
    }

    public void setCurrentDay(String currentDay) {
        this.currentDay = currentDay;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("scan_access_level_id", this.accessLevelId);
        cv.put("scan_access_level_name", this.accessLevelName);
        cv.put("scans_pk", this.scans_pk);
        // The field named scans_table_id goes into the scans_id column, not a column of the same
        // name.
        cv.put("scans_id", this.scans_table_id);
        cv.put("date", this.currentDay);
        return cv;
    }

    @Override
    public String toString() {
        return "AccessLevel{" +
                "accessLevelId=" + accessLevelId +
                ", accessLevelName='" + accessLevelName +
                '}';
    }
}
