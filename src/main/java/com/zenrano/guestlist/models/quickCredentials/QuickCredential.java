/*
 * Holds one quick credential with its facility, department and matching-access-level lists. It is
 * built from JSON, from the full constructor for credentials created on the device, or from a
 * quick_credentials row. For JSON objects, postDeserializeLogic decrypts the ids. getContentValues
 * flattens only the scalar fields into a quick_credentials row, and the list items carry the link
 * back through their own quick_credential_mapping_id. updateData and deleteFromDb find the row by
 * local_unique_id, each inside a transaction that ends before the database is closed.
 */
package com.zenrano.guestlist.models.quickCredentials;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.util.CipherUtils;
import com.zenrano.guestlist.util.Logger;

import java.util.ArrayList;

public class QuickCredential extends BaseModel {

    /**
     * The lists start empty, so an object from the no-argument constructor returns empty lists
     * rather than null until a setter or JSON replaces them; the SerializedName text is the exact
     * JSON key read.
     */
    @SerializedName(value = "Facilitities")
    ArrayList<QuickCredentialFacilities> facilitities = new ArrayList<>();

    @SerializedName(value = "Departments")
    ArrayList<QuickCredentialDepartments> departments = new ArrayList<>();

    @SerializedName(value = "MatchingAccessLevels")
    private ArrayList<QuickCredentialMatchingAccessLevels> quickCredentialMatchingAccessLevels = new ArrayList<>();

    /**
     * Ids are held as strings so they can carry the received text until postDeserializeLogic
     * decrypts it; the numeric getters parse them back, for example "42" gives 42.
     */
    @SerializedName(value = "CredentialId")
    private String credentialId;

    @SerializedName(value = "AccountId")
    private String accountId;

    @SerializedName(value = "CredentialName")
    private String credentialName;

    @SerializedName(value = "AccessTemplateId")
    private String accessTemplateId;

    @SerializedName(value = "AccessTemplateName")
    private String accessTemplateName;

    @SerializedName(value = "IssuedOn")
    private String issuedOn;

    @SerializedName(value = "IssuedBy")
    private String issuedBy;

    @SerializedName(value = "Notes")
    private String notes;

    @SerializedName(value = "RFID")
    private String RFID;

    @SerializedName(value = "RFIDLable")
    private String RFIDLable;

    @SerializedName(value = "Status")
    private int status;

    @SerializedName(value = "AutoDisableOn")
    private String autoDisableOn;

    @SerializedName(value = "Deleted")
    private boolean deleted;

    @SerializedName(value = "UpdatedOn")
    private String updatedOn;

    /**
     * Key used by updateData and deleteFromDb to find the row; the full constructor derives it
     * from credentialId.
     */
    @SerializedName(value = "LocalUniqueId")
    private long localUniqueId;

    /**
     * Stored as is_sync only when deviceLogin is 1, otherwise 0 is stored; parseCursor reloads it
     * from is_sync.
     */
    private int sync = 0;

    /**
     * Set to 1 only by the full constructor; parseCursor does not touch it, so objects from the
     * no-argument constructor keep 0.
     */
    private int deviceLogin = 0;

    @SerializedName(value = "createdOn")
    private String createdOn;

    /**
     * Written as download_date but never read back by parseCursor.
     */
    private String currentDay;

    @SerializedName(value = "IsDueToday")
    private boolean isDueToday;

    private boolean isWebServiceCall;

    @PostDeserialize
    public void postDeserializeLogic() {
        // Same rule for every id: decrypt unless CipherUtils.isInvalidInput flags the value, which
        // is then kept as is; names and other fields are left untouched.
        credentialId = CipherUtils.isInvalidInput(credentialId) ? credentialId : CipherUtils.decrypt(credentialId);
        accountId = CipherUtils.isInvalidInput(accountId) ? accountId : CipherUtils.decrypt(accountId);
        accessTemplateId = CipherUtils.isInvalidInput(accessTemplateId) ? accessTemplateId : CipherUtils.decrypt(accessTemplateId);

    }

    public QuickCredential() {

    }

    public QuickCredential(String credentialId, int accountId, String credentialName, int accessTemplateId, String accessTemplateName, String RFID, String RFIDLable, int status, String autoDisableOn, String issuedOn, String issuedBy, String notes, ArrayList<QuickCredentialFacilities> facilitities, ArrayList<QuickCredentialDepartments> departments, String createdOn) {
        this.credentialId = credentialId;
        // int ids become decimal strings, for example accountId 7 is stored as "7".
        this.accountId = accountId + "";
        this.credentialName = credentialName;
        this.accessTemplateId = accessTemplateId + "";
        this.accessTemplateName = accessTemplateName;
        this.issuedOn = issuedOn;
        this.issuedBy = issuedBy;
        this.notes = notes;
        this.RFID = RFID;
        this.RFIDLable = RFIDLable;
        this.status = status;
        this.autoDisableOn = autoDisableOn;
        this.deleted = false;
        this.updatedOn = "";
        this.facilitities = facilitities;
        this.departments = departments;
        // Long.parseLong throws NumberFormatException when credentialId is null or not numeric;
        // "1001" gives localUniqueId 1001.
        this.localUniqueId = Long.parseLong(credentialId);
        // sync 1 together with deviceLogin 1 makes getContentValues store is_sync 1 for this
        // device-made credential.
        this.sync = 1;
        this.deviceLogin = 1;
        this.createdOn = createdOn;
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
    public int updateIntoDb(String localUniqueId) {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {

        ContentValues values = new ContentValues();

        values.put("credential_id", credentialId);
        values.put("account_id", accountId);
        values.put("credential_name", credentialName);
        values.put("access_template_id", accessTemplateId);
        values.put("access_template_name", accessTemplateName);
        values.put("issued_on", issuedOn);
        values.put("issued_by", issuedBy);
        values.put("RFID", RFID);
        values.put("RFID_lable", RFIDLable);
        values.put("status", status);
        values.put("auto_disable_on", autoDisableOn);
        // deleted and isDueToday go in as Boolean values, and parseCursor reads deleted back by
        // comparing the stored integer with 1.
        values.put("deleted", deleted);
        values.put("updated_on", updatedOn);
        values.put("notes", notes);
        values.put("local_unique_id", localUniqueId);
        values.put("is_sync", sync);
        values.put("created_on", createdOn);
        values.put("download_date", currentDay);
        values.put("isDueToday", isDueToday);

        // Must run after the is_sync put above because it overwrites that key: with deviceLogin 0
        // and sync 1, the row still gets is_sync 0.
        isDeviceLogin(values);
        return values;
    }

    // only credentials created on the device keep their sync flag
    private void isDeviceLogin(ContentValues values) {

        if (deviceLogin == 1) {
            values.put("is_sync", sync);
        } else {
            values.put("is_sync", 0);
        }
    }


    public void parseCursor(Cursor cursor) {
        if (cursor != null) {

            credentialId = cursor.getString(cursor.getColumnIndex("credential_id"));
            accountId = cursor.getString(cursor.getColumnIndex("account_id"));
            credentialName = cursor.getString(cursor.getColumnIndex("credential_name"));
            accessTemplateId = cursor.getString(cursor.getColumnIndex("access_template_id"));
            accessTemplateName = cursor.getString(cursor.getColumnIndex("access_template_name"));
            issuedOn = cursor.getString(cursor.getColumnIndex("issued_on"));
            issuedBy = cursor.getString(cursor.getColumnIndex("issued_by"));
            notes = cursor.getString(cursor.getColumnIndex("notes"));
            RFID = cursor.getString(cursor.getColumnIndex("RFID"));
            RFIDLable = cursor.getString(cursor.getColumnIndex("RFID_lable"));
            // Normalizes status: a stored 1 stays 1, and any other value, for example 2 or 0,
            // becomes 0.
            if (cursor.getInt(cursor.getColumnIndex("status")) == 1) {
                this.status = 1;
            } else {
                this.status = 0;
            }
            autoDisableOn = cursor.getString(cursor.getColumnIndex("auto_disable_on"));
            if (cursor.getInt(cursor.getColumnIndex("deleted")) == 1) {
                this.deleted = true;
            } else {
                this.deleted = false;
            }
            updatedOn = cursor.getString(cursor.getColumnIndex("updated_on"));
            // download_date, isDueToday and the lists are not read here, so currentDay, isDueToday
            // and the lists keep whatever values this object already had.
            localUniqueId = cursor.getLong(cursor.getColumnIndex("local_unique_id"));
            sync = cursor.getInt(cursor.getColumnIndex("is_sync"));
            createdOn = cursor.getString(cursor.getColumnIndex("created_on"));
        }
    }

    /**
     * Writes the first argument into credential_id and sets is_sync to 0 on the quick_credentials
     * row whose local_unique_id equals the second argument; only that table is updated.
     */
    public void updateData(String isSync, String localUniqueId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("credential_id", isSync);
        values.put("is_sync", 0);

        ContentValues facilityCredID = new ContentValues();
        facilityCredID.put("quick_credential_mapping_id", isSync);

        ContentValues departmentCredID = new ContentValues();
        departmentCredID.put("quick_credential_mapping_id", isSync);

        try {
            db.beginTransaction();
            // update returns the number of rows changed, 0 when no row has that local_unique_id,
            // and the count is only logged.
            int quick = db.update("quick_credentials", values, "local_unique_id = ?", new String[]{localUniqueId});

            Logger.log("quick cred", "main table:-" + quick);
            // If an exception skips this call, endTransaction in finally rolls the update back, so
            // the row stays as it was.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            // Comes after endTransaction so the transaction is finished before the database is
            // released.
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Deletes every quick_credentials row with the given local_unique_id inside a transaction;
     * when none matches nothing changes, and an exception rolls the delete back.
     */
    public void deleteFromDb(String localUniqueId) {

        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();

        try {
            db.beginTransaction();

            db.delete("quick_credentials",
                    "local_unique_id=?", new String[]{localUniqueId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Override
    public String getKey() {
        // Unlike UserFacilitiesDataEntity, this type offers no key, value or selection state to
        // BaseModel callers.
        return null;
    }

    @Override
    public String getValue() {
        return null;
    }

    @Override
    public void setSelected(boolean isSelected) {

    }

    @Override
    public boolean getSelected() {
        return false;
    }

    public long getCredentialId() {
        // Parses the stored id on every call and throws NumberFormatException when it is null or
        // not numeric, for example when decryption was skipped.
        return Long.parseLong(credentialId);
    }

    public void setCredentialId(int credentialId) {
        this.credentialId = credentialId + "";
    }

    public int getAccountId() {
        // Integer.parseInt also rejects values outside the int range, so "3000000000" throws here
        // even though getCredentialId would accept it as a long.
        return Integer.parseInt(accountId);
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId + "";
    }

    public String getCredentialName() {
        return credentialName;
    }

    public void setCredentialName(String credentialName) {
        this.credentialName = credentialName;
    }

    public int getAccessTemplateId() {
        return Integer.parseInt(accessTemplateId);
    }

    public void setAccessTemplateId(int accessTemplateId) {
        this.accessTemplateId = accessTemplateId + "";
    }

    public String getAccessTemplateName() {
        return accessTemplateName;
    }

    public void setAccessTemplateName(String accessTemplateName) {
        this.accessTemplateName = accessTemplateName;
    }

    public String getIssuedOn() {
        return issuedOn;
    }

    public void setIssuedOn(String issuedOn) {
        this.issuedOn = issuedOn;
    }

    public String getIssuedBy() {
        return issuedBy;
    }

    public void setIssuedBy(String issuedBy) {
        this.issuedBy = issuedBy;
    }

    public String getRFID() {
        return RFID;
    }

    public void setRFID(String RFID) {
        this.RFID = RFID;
    }

    public String getRFIDLable() {
        return RFIDLable;
    }

    public void setRFIDLable(String RFIDLable) {
        this.RFIDLable = RFIDLable;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAutoDisableOn() {
        return autoDisableOn;
    }

    public void setAutoDisableOn(String autoDisableOn) {
        this.autoDisableOn = autoDisableOn;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }

    public ArrayList<QuickCredentialFacilities> getFacilitities() {
        // Returns the held list itself, so changes made through it show up in this object.
        return facilitities;
    }

    public void setFacilitities(ArrayList<QuickCredentialFacilities> facilities) {
        this.facilitities = facilities;
    }

    public ArrayList<QuickCredentialDepartments> getDepartments() {
        return departments;
    }

    public void setDepartments(ArrayList<QuickCredentialDepartments> departments) {
        this.departments = departments;
    }

    public long getLocalUniqueId() {
        return localUniqueId;
    }

    public void setLocalUniqueId(long localUniqueId) {
        this.localUniqueId = localUniqueId;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public ArrayList<QuickCredentialMatchingAccessLevels> getQuickCredentialMatchingAccessLevels() {
        return quickCredentialMatchingAccessLevels;
    }

    public void setQuickCredentialMatchingAccessLevels(ArrayList<QuickCredentialMatchingAccessLevels> quickCredentialMatchingAccessLevels) {
        this.quickCredentialMatchingAccessLevels = quickCredentialMatchingAccessLevels;
    }

    public String getCurrentDay() {
        return currentDay;
    }

    public void setCurrentDay(String currentDay) {
        this.currentDay = currentDay;
    }

    /**
     * Comes from the IsDueToday JSON key and is stored in the isDueToday column, but parseCursor
     * does not restore it.
     */
    public boolean isDueToday() {
        return isDueToday;
    }

    public void setDueToday(boolean dueToday) {
        isDueToday = dueToday;
    }

    @Override
    public String toString() {
        return "QuickCredential{" +
                "credentialId=" + credentialId +
                ", accountId=" + accountId +
                ", credentialName='" + credentialName + '\'' +
                ", accessTemplateId=" + accessTemplateId +
                ", accessTemplateName='" + accessTemplateName + '\'' +
                ", issuedOn='" + issuedOn + '\'' +
                ", issuedBy='" + issuedBy + '\'' +
                ", RFID='" + RFID + '\'' +
                ", RFIDLable='" + RFIDLable + '\'' +
                ", status=" + status +
                ", autoDisableOn='" + autoDisableOn + '\'' +
                ", deleted=" + deleted +
                ", updatedOn='" + updatedOn + '\'' +
                ", localUniqueId=" + localUniqueId +
                ", createdOn='" + createdOn + '\'' +
                ", facilitities=" + facilitities +
                ", departments=" + departments +
                ", quickCredentialMatchingAccessLevels=" + quickCredentialMatchingAccessLevels +
                ", notes='" + notes + '\'' +
                ", sync=" + sync +
                ", deviceLogin=" + deviceLogin +
                ", currentDay='" + currentDay + '\'' +
                ", isWebServiceCall=" + isWebServiceCall +
                '}';
    }
}
