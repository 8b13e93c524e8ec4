/*
 * Represents one guest type as read from a JSON payload or from the guest_types table. It writes
 * itself into that table through getContentValues. After Gson fills the fields,
 * postDeserializeLogic decrypts the type id and account id through CipherUtils. insertIntoDb
 * writes one row through DatabaseManager and releases the database in all cases. getKey and
 * getValue expose the id and display name as a key and value pair. parseCursor fills an instance
 * from a cursor row that GuestTypes has positioned.
 */
package com.zenrano.guestlist.models.guesttypes;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;

import java.io.Serializable;

public class GuestType extends BaseModel implements Serializable {

    @SerializedName(value = "GuestTypeId")
    private String guestTypeId;

    @SerializedName(value = "AccountId")
    private String accountId;

    @SerializedName(value = "GuestType")
    private String guestType;

    /**
     * Written to cred_plus; GuestTypes.getGuestTypeFromDb selects only rows where that column is
     * '1'.
     */
    @SerializedName(value = "CredPlus")
    private boolean credPlus;

    @SerializedName(value = "Deleted")
    private boolean deleted;

    @SerializedName(value = "UpdatedOn")
    private String updatedOn;

    /**
     * Only the two ids are decrypted. A value that CipherUtils.isInvalidInput rejects is kept as
     * it is.
     */
    @PostDeserialize
    public void postDeserializeLogic() {
        guestTypeId = CipherUtils.isInvalidInput(guestTypeId) ? guestTypeId : CipherUtils.decrypt(guestTypeId);
        accountId = CipherUtils.isInvalidInput(accountId) ? accountId : CipherUtils.decrypt(accountId);
    }


    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getGuestType() {
        return guestType;
    }

    public void setGuestType(String guestType) {
        this.guestType = guestType;
    }

    public boolean isCredPlus() {
        return credPlus;
    }

    public void setCredPlus(boolean credPlus) {
        this.credPlus = credPlus;
    }

    /**
     * Returns the same field as getDeleted.
     */
    public boolean isDeleted() {
        return deleted;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getGuestTypeId() {
        return guestTypeId;
    }

    public void setGuestTypeId(String guestTypeId) {
        this.guestTypeId = guestTypeId;
    }

    @Override
    public long insertIntoDb() {
        // Stays 0 unless insertOrThrow returns a row id.
        long status = 0;

        try {
            SQLiteDatabase sqLiteDatabase;
            sqLiteDatabase = DatabaseManager
                    .getInstance()
                    .getDatabase();

            // insertOrThrow raises an exception on a constraint clash, for example an existing
            // key, instead of returning -1. The catch then turns any failure into 0, so callers
            // see 0 for failure and a row id otherwise.
            status = sqLiteDatabase.insertOrThrow(
                    "guest_types",
                    null,
                    getContentValues());
        } catch (Exception e) {
            status = 0;
        } finally {
            // Runs on success and on failure, so each getDatabase call here is matched by one
            // closeDatabase call.
            DatabaseManager.getInstance().closeDatabase();
        }

        return status;
    }

    @Override
    public int updateIntoDb() {
        return 0;
    }

    @Override
    public int updateIntoDb(String selection) {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {

        // Column names here must match those read back by parseCursor and queried in GuestTypes.
        ContentValues contentValues = new ContentValues();
        contentValues.put("guest_type_id", guestTypeId);
        contentValues.put("account_id", accountId);
        contentValues.put("guest_type", guestType);
        // The booleans go in as Boolean values, which SQLite stores as 1 or 0.
        contentValues.put("cred_plus", credPlus);
        contentValues.put("deleted", deleted);
        contentValues.put("updated_on", updatedOn);
        return contentValues;
    }

    @Override
    public void setSelected(boolean selected) {

    }

    /**
     * The id and the display name serve as the key and the label of this type in a key and value
     * pair.
     */
    @Override
    public String getKey() {
        return guestTypeId;
    }

    @Override
    public String getValue() {
        return guestType;
    }


    @Override
    public boolean getSelected() {
        return false;
    }


    @Override
    public String toString() {
        return "GuestType{" +
                "guestTypeId='" + guestTypeId + '\'' +
                ", accountId=" + accountId +
                ", guestType='" + guestType + '\'' +
                ", credPlus=" + credPlus +
                ", deleted=" + deleted +
                ", updatedOn='" + updatedOn + '\'' +
                '}';
    }

    /**
     * Reads the column values in the cursor's current row, so the caller must have moved the
     * cursor onto a row first. Only these four columns are copied; credPlus and deleted keep their
     * current values.
     */
    public void parseCursor(Cursor cursor) {
        this.guestTypeId = cursor.getString(cursor.getColumnIndex("guest_type_id"));
        this.accountId = cursor.getString(cursor.getColumnIndex("account_id"));
        this.guestType = cursor.getString(cursor.getColumnIndex("guest_type"));
        this.updatedOn = cursor.getString(cursor.getColumnIndex("updated_on"));
    }
}
