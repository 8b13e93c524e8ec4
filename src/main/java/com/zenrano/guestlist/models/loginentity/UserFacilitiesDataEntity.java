/*
 * Represents one facility assigned to a user, filled either from JSON through the gson names or
 * from a user_facilities row, and written back to that table. After JSON parsing,
 * postDeserializeLogic decrypts the ids. getContentValues then turns the object into the row that
 * insertIntoDb inserts, and parseCursor fills the fields back from a row with the same column
 * names. credPlusPermission only travels through JSON and its accessors, because no column holds
 * it here.
 */
package com.zenrano.guestlist.models.loginentity;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;
import com.zenrano.guestlist.util.Logger;

import java.io.Serializable;

public class UserFacilitiesDataEntity extends BaseModel implements Serializable {

    @SerializedName(value = "CredPlusPermission")
    public int credPlusPermission;

    @SerializedName(value = "FacilityId")
    public String facilityId;

    @SerializedName(value = "FacilityName")
    public String facilityName;

    public int getCredPlusPermission() {
        return credPlusPermission;
    }

    public void setCredPlusPermission(int credPlusPermission) {
        this.credPlusPermission = credPlusPermission;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Decrypted together with facilityId after JSON parsing and stored in the user_id column.
     */
    public String userId;

    @PostDeserialize
    public void postDeserializeLogic() {
        // Each id is replaced by CipherUtils.decrypt of itself unless CipherUtils.isInvalidInput
        // flags it, in which case the value stays exactly as received; facilityName is never
        // decrypted.
        facilityId = CipherUtils.isInvalidInput(facilityId) ? facilityId : CipherUtils.decrypt(facilityId);
        userId = CipherUtils.isInvalidInput(userId) ? userId : CipherUtils.decrypt(userId);
    }

    @Override
    public long insertIntoDb() {
        Logger.log("inside insertIntoDb", "insert into db");
        long sectionId = 0l;
        try {
            // insertOrThrow returns the new row id, for example 5 for the fifth row, and any
            // exception from it falls to the catch so the method returns 0.
            sectionId = DatabaseManager.getInstance().getWritableDatabase().insertOrThrow("user_facilities", null, getContentValues());
        } catch (Exception e) {
            // a failed insert is reported as row id 0
        } finally {
            // Runs in finally so every getWritableDatabase call here is followed by closeDatabase,
            // on success and on failure alike.
            DatabaseManager.getInstance().closeDatabase();
        }
        return sectionId;
    }

    @Override
    public int updateIntoDb() {
        return 0;
    }

    @Override
    public int updateIntoDb(String localId) {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {

        ContentValues values = new ContentValues();

        // These keys must match the ones parseCursor reads; credPlusPermission is not put, so
        // reading a row back leaves that field at its current value.
        values.put("user_id", userId);
        values.put("facility_id", facilityId);
        values.put("facility_name", facilityName);

        return values;
    }

    @Override
    public String getKey() {
        // Gives the facility to BaseModel callers as a key/value pair: the id as key, the name as
        // value.
        return facilityId;
    }

    @Override
    public String getValue() {
        return facilityName;
    }

    @Override
    public void setSelected(boolean isSelected) {
    }

    @Override
    public boolean getSelected() {
        return false;
    }

    @Override
    public String toString() {
        return "UserFacilitiesDataEntity{" +
                "facilityId='" + facilityId + '\'' +
                ", facilityName='" + facilityName + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }

    public void parseCursor(Cursor cursor) {
        // A null cursor leaves every field unchanged; otherwise the row the cursor currently
        // points at is read, so the caller must position it first.
        if (cursor != null) {
            facilityId = cursor.getString(cursor.getColumnIndex("facility_id"));
            facilityName = cursor.getString(cursor.getColumnIndex("facility_name"));
            userId = cursor.getString(cursor.getColumnIndex("user_id"));
        }
    }

    public UserFacilitiesDataEntity() {
    }

    public String getFacilityId() {
        return facilityId;
    }

    public void setFacilityId(String facilityId) {
        this.facilityId = facilityId;
    }

    public String getFacilityName() {
        return facilityName;
    }

    public void setFacilityName(String facilityName) {
        this.facilityName = facilityName;
    }


}
