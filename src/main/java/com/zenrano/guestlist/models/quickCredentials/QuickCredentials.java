/*
 * Holds a quick-credential response (status, total count, maximum credential id and the list of
 * credentials) and moves that list to and from SQLite. After Gson deserializes it,
 * postDeserializeLogic decrypts maxCredentialId. insertIntoDb and insertOrUpdateIntoToDb write
 * each credential and then, for each of its facilities, departments and matching access levels,
 * delete the old child rows by credential id and write the new ones, all inside one transaction.
 * getQuickCredFromDatabase rebuilds a credential and its three child lists from those tables, and
 * deleteFromdB purges rows by download day. Each method pairs DatabaseManager.openDatabase with
 * closeDatabase, so calls must stay balanced.
 */
package com.zenrano.guestlist.models.quickCredentials;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.MyApplication;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.database.DbUtil;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.accesstemplates.AccessLevelDetails;
import com.zenrano.guestlist.preferences.AppPreferences;
import com.zenrano.guestlist.util.CipherUtils;
import com.zenrano.guestlist.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class QuickCredentials {
    @SerializedName(value = "Status")
    private String status;
    @SerializedName(value = "TotalQuickCredentials")
    private int TotalQuickCredentials;
    /**
     * Arrives encrypted; holds plain text only after postDeserializeLogic has run.
     */
    @SerializedName(value = "MaxCredentialId")
    private String maxCredentialId;

    /**
     * Starts as an empty list, so when the JSON has no QuickCredentials key the write loops simply
     * run zero times.
     */
    @SerializedName(value = "QuickCredentials")
    private ArrayList<QuickCredential> quickCredentials = new ArrayList<>();

    @PostDeserialize
    public void postDeserializeLogic(){
        if (!CipherUtils.isInvalidInput(this.maxCredentialId))
            this.maxCredentialId = CipherUtils.decrypt(this.maxCredentialId);
    }
    public QuickCredentials() {

    }

    /**
     * Keeps a reference to the given list rather than a copy, so changes the caller makes later
     * are seen by the write methods.
     */
    public QuickCredentials(ArrayList<QuickCredential> quickCredentials) {
        this.quickCredentials = quickCredentials;
    }

    /**
     * Returns true only if every write finished; any exception is printed, the method returns
     * false, and because setTransactionSuccessful was never reached, endTransaction rolls back
     * every credential in the batch. Unlike insertIntoDb, it sets no download day, so currentDay
     * keeps whatever value the objects already hold, and it does not mark event matching.
     */
    public boolean insertOrUpdateIntoToDb() {
        boolean isSuccess = true;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            db.beginTransaction();
            for (QuickCredential quickCredential : getQuickCredentials()) {
                // insertOrThrow throws on a constraint violation instead of returning -1, so one
                // conflicting credential aborts the whole batch and the method returns false.
                db.insertOrThrow("quick_credentials", null, quickCredential.getContentValues());
                //deleting the already present facilities before adding to database
                db.delete("quick_credentials_facilities",
                        "quick_credential_mapping_id=" + "'" + quickCredential.getCredentialId() + "'", null);
                for (QuickCredentialFacilities facility : quickCredential.getFacilitities()) {
                    // Children take the parent's credential id and local id so that later deletes
                    // and reads by quick_credential_mapping_id find them.
                    facility.setCredentialId(quickCredential.getCredentialId());
                    facility.setLocalId(String.valueOf(quickCredential.getLocalUniqueId()));
                    db.replace("quick_credentials_facilities", null, facility.getContentValues());
                }
                //deleting the already present departments before adding to database
                db.delete("quick_credentials_departments",
                        "quick_credential_mapping_id=" + "'" + quickCredential.getCredentialId() + "'", null);
                for (QuickCredentialDepartments department : quickCredential.getDepartments()) {
                    department.setCredentialId(quickCredential.getCredentialId());
                    department.setLocalId(String.valueOf(quickCredential.getLocalUniqueId()));
                    db.replace("quick_credentials_departments", null, department.getContentValues());
                }

                // Same delete-then-replace order as the facilities and departments, so a resent
                // credential keeps only the access levels in this payload.
                db.delete("quick_credentials_matching_access_levels",
                        "quick_credential_mapping_id=" + "'" + quickCredential.getCredentialId() + "'", null);
                for (QuickCredentialMatchingAccessLevels accessLevel : quickCredential.getQuickCredentialMatchingAccessLevels()) {
                    accessLevel.setCredentialId(quickCredential.getCredentialId());
                    accessLevel.setLocalId(String.valueOf(quickCredential.getLocalUniqueId()));
                    db.replace("quick_credentials_matching_access_levels", null, accessLevel.getContentValues());
                }

            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            // Runs even after an exception; without a successful mark, all writes since
            // beginTransaction are discarded.
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
        return isSuccess;
    }


    /**
     * Stamps the credential and every child row with today's date as yyyy-MM-dd in Locale.US,
     * which is the text deleteFromdB compares against to keep these rows. The parent row goes
     * through replace, so an existing credential is overwritten rather than raising an error.
     * Exceptions are only printed: the transaction rolls back and the caller gets no signal.
     */
    public void insertIntoDb() {
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String today = isoFormat.format(new Date());
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        AppPreferences preferences = new AppPreferences(MyApplication.getInstance().getApplicationContext());
        try {
            db.beginTransaction();

            for (QuickCredential quickCredential : getQuickCredentials()) {
                quickCredential.setCurrentDay(today);
                db.replace("quick_credentials", null, quickCredential.getContentValues());
                //deleting the already present facilities before adding to database
                db.delete("quick_credentials_facilities",
                        "quick_credential_mapping_id=" + "'" + quickCredential.getCredentialId() + "'", null);
                for (QuickCredentialFacilities facility : quickCredential.getFacilitities()) {
                    facility.setCurrentDay(today);
                    facility.setCredentialId(quickCredential.getCredentialId());
                    facility.setLocalId(String.valueOf(quickCredential.getLocalUniqueId()));
                    db.replace("quick_credentials_facilities", null, facility.getContentValues());
                }

                //deleting the already present departments before adding to database
                db.delete("quick_credentials_departments",
                        "quick_credential_mapping_id=" + "'" + quickCredential.getCredentialId() + "'", null);
                for (QuickCredentialDepartments department : quickCredential.getDepartments()) {
                    department.setCurrentDay(today);
                    department.setCredentialId(quickCredential.getCredentialId());
                    department.setLocalId(String.valueOf(quickCredential.getLocalUniqueId()));
                    db.replace("quick_credentials_departments", null, department.getContentValues());
                }
                //deleting the already present access levels before adding to database
                db.delete("quick_credentials_matching_access_levels",
                        "quick_credential_mapping_id=" + "'" + quickCredential.getCredentialId() + "'", null);
                for (QuickCredentialMatchingAccessLevels matchingAccessLevel : quickCredential.getQuickCredentialMatchingAccessLevels()) {
                    matchingAccessLevel.setCurrentDay(today);
                    matchingAccessLevel.setCredentialId(quickCredential.getCredentialId());
                    matchingAccessLevel.setLocalId(String.valueOf(quickCredential.getLocalUniqueId()));
                    db.replace("quick_credentials_matching_access_levels", null, matchingAccessLevel.getContentValues());
                }


                // Called inside the loop, while the transaction is still open, once the
                // credential's rows are written; the event id comes from the selected_event_id
                // preference.
                DbUtil.markQuickCredentialEventMatching(preferences.getInt("selected_event_id"), quickCredential);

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
     * Removes the credential by credential_id and its children by quick_credential_mapping_id
     * through the caller's handle; it neither opens, closes nor begins a transaction, so the
     * caller owns all three. An error is printed and swallowed, and deletes that already ran stay
     * unless the caller's transaction rolls back.
     */
    private void deleteQuickCredentialFromDb(long credentialId, SQLiteDatabase db) {
        try {
            db.delete("quick_credentials", "credential_id ='" + credentialId + "'", null);
            db.delete("quick_credentials_facilities", "quick_credential_mapping_id='" + credentialId + "'", null);
            db.delete("quick_credentials_departments", "quick_credential_mapping_id='" + credentialId + "'", null);
            db.delete("quick_credentials_matching_access_levels", "quick_credential_mapping_id='" + credentialId + "'", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the largest stored credential_id as text; on an empty table MAX still yields one row
     * holding NULL, so the result is null.
     */
    public String getMaxQuickCredentialId() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String maxCredentialId = null;
        String query = "SELECT Max(credential_id) as credential_id FROM quick_credentials";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            maxCredentialId = cursor.getString(cursor.getColumnIndex("credential_id"));
        }
        // Closed before closeDatabase so that no cursor outlives the connection release.
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return maxCredentialId;
    }

    /**
     * Returns the largest updated_on value as stored, or null on an empty table; it is the latest
     * date only if the stored format sorts in time order.
     */
    public String getLastUpdatedDate() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String status = null;
        String query = "SELECT Max(updated_on) as updated_on FROM quick_credentials";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            status = cursor.getString(cursor.getColumnIndex("updated_on"));
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return status;
    }

    /**
     * Deletes, from all four tables, every row whose download_date differs from the given day, so
     * only rows stamped by insertIntoDb on that day remain. Because SQL treats NULL <> ? as not
     * true, rows with a NULL download_date are kept. The four deletes run without a transaction,
     * so a failure midway leaves the earlier tables already purged.
     */
    public void deleteFromdB(String today) {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            // A null today becomes the text "null", which matches no yyyy-MM-dd date, so every
            // dated row is deleted.
            String[] whereArgs = new String[]{String.valueOf(today)};
            db.delete("quick_credentials", "download_date <> ?", whereArgs);
            db.delete("quick_credentials_facilities", "download_date <> ?", whereArgs);
            db.delete("quick_credentials_departments", "download_date <> ?", whereArgs);
            db.delete("quick_credentials_matching_access_levels", "download_date <> ?", whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getTotalQuickCredentials() {
        return TotalQuickCredentials;
    }

    public void setTotalQuickCredentials(int totalQuickCredentials) {
        TotalQuickCredentials = totalQuickCredentials;
    }

    public ArrayList<QuickCredential> getQuickCredentials() {
        return quickCredentials;
    }

    public void setQuickCredentials(ArrayList<QuickCredential> quickCredentials) {
        this.quickCredentials = quickCredentials;
    }


    /**
     * Runs the caller's query on quick_credentials; it must select every column parseCursor reads.
     * For each row it builds a credential and loads its facilities, departments and matching
     * access levels by credential id, but each row replaces cr, so only the last row's credential
     * is returned. With no rows the result is a blank QuickCredential; if a row fails to parse,
     * the loop stops and the previous value of cr is returned.
     */
    public QuickCredential getQuickCredFromDatabase(String query) {
        Logger.log("sql ", "" + query);
        ArrayList<QuickCredentialFacilities> quickCredentialFacilitiesList;
        ArrayList<QuickCredentialDepartments> quickCredentialDepartmentsList;
        ArrayList<QuickCredentialMatchingAccessLevels> quickCredentialMatchingAccessLevelsList;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery(query, null);
        QuickCredential cr = new QuickCredential();
        try {
            db.beginTransaction();
            if (cursor.moveToFirst()) {
                do {
                    //Quick credential entries
                    cr = parseCursor(cursor);
                    //Quick credential facility
                    String facilityCursorQuery = "SELECT facility_id,facility_name FROM quick_credentials_facilities WHERE quick_credential_mapping_id = " + cr.getCredentialId();
                    Cursor qcFacilityCursor = db.rawQuery(facilityCursorQuery, null);
                    quickCredentialFacilitiesList = new ArrayList<>();
                    // Each child query has its own try, so a failure while reading facilities
                    // leaves that list partly filled without stopping the departments or access
                    // levels.
                    try {
                        if (qcFacilityCursor.moveToFirst()) {
                            do {
                                QuickCredentialFacilities quickCredentialFacilities = parseQuickCredentialFacilityCursor(qcFacilityCursor);
                                quickCredentialFacilitiesList.add(quickCredentialFacilities);
                            } while (qcFacilityCursor.moveToNext());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        qcFacilityCursor.close();
                    }
                    //Quick credential department
                    String deptCursorQuery = "SELECT department_id,department_name FROM quick_credentials_departments WHERE quick_credential_mapping_id = " + cr.getCredentialId();
                    Cursor qcDeptCursor = db.rawQuery(deptCursorQuery, null);
                    quickCredentialDepartmentsList = new ArrayList<>();
                    try {
                        if (qcDeptCursor.moveToFirst()) {
                            do {
                                QuickCredentialDepartments quickCredentialDepartments = parseQuickCredentialDepartmentCursor(qcDeptCursor);
                                quickCredentialDepartmentsList.add(quickCredentialDepartments);
                            } while (qcDeptCursor.moveToNext());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        qcDeptCursor.close();
                    }
                    //Quick credential access levels
                    String matchingAccessLevelsQuery = "SELECT access_detail_mapping_id,template_id FROM quick_credentials_matching_access_levels WHERE quick_credential_mapping_id = " + cr.getCredentialId();
                    Cursor qcAlCursor = db.rawQuery(matchingAccessLevelsQuery, null);
                    quickCredentialMatchingAccessLevelsList = new ArrayList<>();
                    try {
                        if (qcAlCursor.moveToFirst()) {
                            do {
                                QuickCredentialMatchingAccessLevels quickCredentialMatchingAccessLevels = parseQuickCredentialMatchingAccessLevels(qcAlCursor);
                                quickCredentialMatchingAccessLevelsList.add(quickCredentialMatchingAccessLevels);
                            } while (qcAlCursor.moveToNext());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        qcAlCursor.close();
                    }

                    //If no matching access levels are stored, use the template's access levels not scheduled for today
                    if (quickCredentialMatchingAccessLevelsList.size() == 0) {
                        // Runs only when no stored rows were found; the fallback list is attached
                        // to the credential but is not saved by this method.
                        quickCredentialMatchingAccessLevelsList = new AccessLevelDetails().getAccessDetailsOfQuickNotScheduledForToday(cr.getAccessTemplateId());
                    }

                    cr.setFacilitities(quickCredentialFacilitiesList);
                    cr.setDepartments(quickCredentialDepartmentsList);
                    cr.setQuickCredentialMatchingAccessLevels(quickCredentialMatchingAccessLevelsList);
                } while (cursor.moveToNext());
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The main cursor is closed here, after all nested cursors, because the loop keeps
            // reading it between the child queries.
            cursor.close();
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
        return cr;
    }

    /**
     * Reads both ids with getInt, widens them to long, and the setters turn them back into decimal
     * strings, so a stored 17 comes back as "17".
     */
    private QuickCredentialMatchingAccessLevels parseQuickCredentialMatchingAccessLevels(Cursor cursor) {
        QuickCredentialMatchingAccessLevels accessLevels = new QuickCredentialMatchingAccessLevels();
        accessLevels.setTemplateId(cursor.getInt(cursor.getColumnIndex("template_id")));
        accessLevels.setAccessDetailsMappingId(cursor.getInt(cursor.getColumnIndex("access_detail_mapping_id")));
        return accessLevels;
    }


    /**
     * Expects the cursor to come from the department query, which selects only department_id and
     * department_name.
     */
    private QuickCredentialDepartments parseQuickCredentialDepartmentCursor(Cursor cursor) {
        QuickCredentialDepartments quickCredentialDepartments = new QuickCredentialDepartments();
        quickCredentialDepartments.setDepartmentId(cursor.getInt(cursor.getColumnIndex("department_id")));
        quickCredentialDepartments.setDepartmentName(cursor.getString(cursor.getColumnIndex("department_name")));
        return quickCredentialDepartments;
    }


    private QuickCredentialFacilities parseQuickCredentialFacilityCursor(Cursor cursor) {
        QuickCredentialFacilities quickCredentialFacilities = new QuickCredentialFacilities();
        quickCredentialFacilities.setFacilityId(cursor.getInt(cursor.getColumnIndex("facility_id")));
        quickCredentialFacilities.setFacilityName(cursor.getString(cursor.getColumnIndex("facility_name")));
        return quickCredentialFacilities;
    }

    /**
     * credential_id, account_id, access_template_id and status are read as strings and passed to
     * Integer.parseInt, so a NULL or non-numeric value in any of them throws
     * NumberFormatException.
     */
    private QuickCredential parseCursor(Cursor cursor) {

        QuickCredential quickCredential = new QuickCredential();
        quickCredential.setCredentialId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("credential_id"))));
        quickCredential.setAccountId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("account_id"))));
        quickCredential.setCredentialName(cursor.getString(cursor.getColumnIndex("credential_name")));
        quickCredential.setAccessTemplateId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("access_template_id"))));
        quickCredential.setAccessTemplateName(cursor.getString(cursor.getColumnIndex("access_template_name")));
        quickCredential.setIssuedOn(cursor.getString(cursor.getColumnIndex("issued_on")));
        quickCredential.setIssuedBy(cursor.getString(cursor.getColumnIndex("issued_by")));
        quickCredential.setRFID(cursor.getString(cursor.getColumnIndex("RFID")));
        quickCredential.setRFIDLable(cursor.getString(cursor.getColumnIndex("RFID_lable")));
        quickCredential.setStatus(Integer.parseInt(cursor.getString(cursor.getColumnIndex("status"))));
        quickCredential.setAutoDisableOn(cursor.getString(cursor.getColumnIndex("auto_disable_on")));
        quickCredential.setNotes(cursor.getString(cursor.getColumnIndex("notes")));
        // The flag is stored as 1 or 0, so any nonzero value reads as deleted.
        quickCredential.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")) != 0);

        quickCredential.setUpdatedOn(cursor.getString(cursor.getColumnIndex("updated_on")));
        // Only a stored value of exactly 1 counts as due today, so 2 reads as false, unlike the
        // nonzero test used for deleted above.
        quickCredential.setDueToday(cursor.getInt(cursor.getColumnIndex("isDueToday")) == 1);
        return quickCredential;
    }

    /**
     * Returns the decrypted value from the server response, not the database maximum that
     * getMaxQuickCredentialId queries.
     */
    public String getMaxCredentialId() {
        return maxCredentialId;
    }

    public void setMaxCredentialId(String maxCredentialId) {
        this.maxCredentialId = maxCredentialId;
    }

    @Override
    public String toString() {
        return "QuickCredentials{" +
                "status='" + status + '\'' +
                ", TotalQuickCredentials=" + TotalQuickCredentials +
                ", maxCredentialId=" + maxCredentialId +
                ", quickCredentials=" + quickCredentials +
                '}';
    }
}
