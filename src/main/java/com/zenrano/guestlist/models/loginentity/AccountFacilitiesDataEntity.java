/*
 * Holds one facility linked to an account, filled either from JSON or from an account_facilities
 * row, and writes itself to that table. postDeserializeLogic decrypts facilityId and accountId
 * unless CipherUtils.isInvalidInput flags them, and insertIntoDb stores those values through
 * getContentValues. parseCursor reads the same three columns back. credPlusPermission comes only
 * from JSON: it is neither written to nor read from the table, so an entity built by parseCursor
 * keeps the default 0.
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

/**
 * This class defines account_facilities data entity
 */
public class AccountFacilitiesDataEntity extends BaseModel implements Serializable
{
    @SerializedName(value = "FacilityId")
    public String facilityId;

    @SerializedName(value = "FacilityName")
    public String facilityName;

    @SerializedName(value = "account_id")
    public String accountId;

    @SerializedName(value = "CredPlusPermission")
    public int credPlusPermission;

    /**
     * Each id is decrypted only when isInvalidInput returns false; otherwise the received value is
     * kept. facilityName and credPlusPermission are left as deserialized.
     */
    @PostDeserialize
    public void postDeserializeLogic() {
        facilityId = CipherUtils.isInvalidInput(facilityId) == true ? facilityId : CipherUtils.decrypt(facilityId);
        accountId = CipherUtils.isInvalidInput(accountId) == true ? accountId : CipherUtils.decrypt(accountId);
    }

    /**
     * A null cursor leaves every field unchanged. Otherwise the cursor must sit on a row whose
     * result set has all three columns.
     */
    public void parseCursor(Cursor cursor) {
        if (cursor != null) {
            facilityId = cursor.getString(cursor.getColumnIndex("facility_id"));
            facilityName = cursor.getString(cursor.getColumnIndex("facility_name"));
            accountId = cursor.getString(cursor.getColumnIndex("account_id"));
        }
    }

    /**
     * insertOrThrow raises SQLException on a failed insert instead of returning -1, so any failure
     * goes to the catch. On success the result is the new row id. closeDatabase runs in finally
     * whether or not the insert worked.
     */
    @Override
    public long insertIntoDb() {
        Logger.log("inside insertIntoDb","insert into db");
        long returnValue = 0;
        try {
            returnValue = DatabaseManager.getInstance().getDatabase().insertOrThrow("account_facilities", null, getContentValues());
        } catch (Exception e) {
            // a failed insert reports 0
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return returnValue;
    }

    /**
     * Neither update form writes anything; both return 0.
     */
    @Override
    public int updateIntoDb() {
        return 0;
    }

    @Override
    public int updateIntoDb(String syncId) {
        return 0;
    }

    /**
     * Only the three columns that parseCursor reads are written; credPlusPermission is left out.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("account_id", accountId);
        contentValues.put("facility_id", facilityId);
        contentValues.put("facility_name", facilityName);
        return contentValues;
    }

    /**
     * getKey and getValue pair facilityId with facilityName.
     */
    @Override
    public String getKey() {
        return facilityId;
    }

    @Override
    public String getValue() {
        return facilityName;
    }

    /**
     * Selection is not stored, so getSelected returns false whatever was passed here.
     */
    @Override
    public void setSelected(boolean selected) {

    }

    @Override
    public boolean getSelected() {
        return false;
    }

    @Override
    public String toString() {
        return "AccountFacilitiesDataEntity{" +
                "accountId='" + accountId + '\'' +
                ", facilityId='" + facilityId + '\'' +
                ", facilityName='" + facilityName + '\'' +
                '}';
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

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public int getCredPlusPermission() {
        return credPlusPermission;
    }

    public void setCredPlusPermission(int credPlusPermission) {
        this.credPlusPermission = credPlusPermission;
    }
}
