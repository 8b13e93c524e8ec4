/*
 * Wraps a contacts response, holding Status plus a Contact list, and reads and writes the contact
 * tables in the local SQLite database through the DatabaseManager singleton. insertIntoDb stores
 * each contact with its department and facility mappings. The other methods look up the last
 * update time, avatar fields, a display name and facility ids. Most methods pair getDatabase with
 * closeDatabase in a finally block.
 */
package com.zenrano.guestlist.models.contacts;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.models.BaseModel;
import com.zenrano.guestlist.preferences.AppPreferences;
import com.zenrano.guestlist.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class Contacts extends BaseModel {
    @SerializedName(value = "Status")
    private String status;

    @SerializedName(value = "Contacts")
    private List<Contact> contactList;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<Contact> getContactList() {
        return contactList;
    }

    public void setContactList(List<Contact> contactList) {
        this.contactList = contactList;
    }

    /**
     * All contacts go into one transaction. Each contact row is replaced, then its department and
     * facility mappings are deleted by user id and the new ones inserted, so mappings missing from
     * the response disappear. Any exception, such as a null contactList, skips
     * setTransactionSuccessful and rolls back the whole batch. The return value is 0 regardless of
     * outcome.
     */
    @Override
    public long insertIntoDb() {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        try {
            db.beginTransaction();
            for (Contact contact : contactList) {
                db.replace("contacts", null, contact.getContentValues());
                // delete returns the number of rows removed, which is only logged.
                int i = db.delete("contacts_departments", "user_id=?", new String[]{String.valueOf(contact.getUserId())});
                Logger.log("download", "Department mapping deleted:-" + i);
                int j = db.delete("contacts_facilities", "user_id=?", new String[]{String.valueOf(contact.getUserId())});
                Logger.log("download", "Department mapping deleted:-" + j);
                for (ContactDepartment department : contact.getContactDepartments()) {
                    // Each mapping gets its user_id from the contact here. This has to happen
                    // before getContentValues builds the row.
                    department.setUserId(contact.getUserId());
                    db.replace("contacts_departments", null, department.getContentValues());
                }
                for (ContactFacility facility : contact.getContactFacilities()) {
                    facility.setUserId(contact.getUserId());
                    db.replace("contacts_facilities", null, facility.getContentValues());
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
        return 0;
    }

    @Override
    public int updateIntoDb() {
        return 0;
    }

    @Override
    public int updateIntoDb(String orderStatus) {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        return null;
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

    // Gets the last updated date
    public String getLastUpdatedDate() {
        String lastUpdatedOn = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            // Returns null when the table is empty, because MAX then gives one NULL row, and also
            // when the query fails.
            String query = "SELECT Max(updated_on) as updated_on FROM contacts";
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                lastUpdatedOn = cursor.getString(cursor.getColumnIndex("updated_on"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return lastUpdatedOn;
    }

    /**
     * Returns photo_url from the last row matching userId, or "" when no row matches. The whole
     * cursor is dumped to the log first. A null userId is passed as the text "null".
     */
    public String getUserAvatar(String userId) {
        String photoUrl = "";
        Logger.log("inside getUserAvatar", "" + userId);
        String getUserAvatarEmpAvailableQuery = "SELECT photo_url FROM contacts WHERE user_id=?";
        Cursor newCursor = DatabaseManager.getInstance().getDatabase().rawQuery(getUserAvatarEmpAvailableQuery, new String[]{String.valueOf(userId)});
        Logger.log("Cursor Object", DatabaseUtils.dumpCursorToString((newCursor)));
        if (newCursor.moveToFirst()) {
            do {
                photoUrl = newCursor.getString(0);
            } while (newCursor.moveToNext());
        }
        newCursor.close();
        return photoUrl;
    }

    /**
     * Same lookup as getUserAvatar, but it reads the photo column instead of photo_url.
     */
    public String getUserAvatarBasedOnPhotoName(String userId) {
        String photoUrl = "";
        Logger.log("inside getUserAvatar", "" + userId);
        String getUserAvatarEmpAvailableQuery = "SELECT photo FROM contacts WHERE user_id=?";
        Cursor newCursor = DatabaseManager.getInstance().getDatabase().rawQuery(getUserAvatarEmpAvailableQuery, new String[]{String.valueOf(userId)});
        Logger.log("Cursor Object", DatabaseUtils.dumpCursorToString((newCursor)));
        if (newCursor.moveToFirst()) {
            do {
                photoUrl = newCursor.getString(0);
            } while (newCursor.moveToNext());
        }
        newCursor.close();
        return photoUrl;
    }

    /**
     * A userId of 0 returns "" without a query, and deleted contacts are skipped. Each part is
     * followed by a space, so first_name "A" and last_name "B" give "A B ". A NULL part is
     * appended as "". If more than one row matches, the last one read wins.
     */
    public String getUserName(int userId) {
        String userName = "";
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        try {
            db.beginTransaction();
            if (userId != 0) {
                String fetchSenderDetails = "SELECT first_name,last_name FROM contacts where user_id = " + userId + " AND deleted = 0 ";
                Cursor contactCursor = db.rawQuery(fetchSenderDetails, null);
                if (contactCursor.moveToFirst()) {
                    do {
                        // The first part overwrites userName instead of appending, which is how an
                        // earlier row is discarded when another row follows.
                        userName = (contactCursor.isNull(0) ? "" : contactCursor.getString(0)) + " ";
                        userName += (contactCursor.isNull(1) ? "" : contactCursor.getString(1)) + " ";
                    } while (contactCursor.moveToNext());
                }
                contactCursor.close();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
        return userName;
    }


    /**
     * Runs the caller's query exactly as given, with no bind arguments. Each row must supply
     * facility_id, facility_name and user_id for parseCursor. If reading a row throws, the
     * exception is caught and the facilities read so far are returned.
     */
    public ArrayList<ContactFacility> getContactFacilitiesFromDb(String query) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ArrayList<ContactFacility> contactFacilities = new ArrayList<>();
        Cursor cursor = db.rawQuery(query, null);
        try {
            db.beginTransaction();
            if (cursor.moveToFirst()) {
                do {
                    contactFacilities.add(parseCursor(cursor));
                } while (cursor.moveToNext());
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
        return contactFacilities;
    }

    /**
     * Builds a ContactFacility from the current cursor row by column name. postDeserializeLogic is
     * not run, so ids are taken as stored.
     */
    private ContactFacility parseCursor(Cursor cursor) {
        ContactFacility contactFacility = new ContactFacility();
        contactFacility.setFacilityId(cursor.getString(cursor.getColumnIndex("facility_id")));
        contactFacility.setFacilityName(cursor.getString(cursor.getColumnIndex("facility_name")));
        contactFacility.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
        return contactFacility;
    }

    /**
     * The source table depends on login_type. "web", in any case, reads user_facilities for the
     * user_id preference. Anything else, including null, reads device_facilities for
     * selected_device_id. Ids are joined with commas, so rows 3 and 7 give "3,7" and no rows give
     * "".
     */
    public String getFacilities(AppPreferences preferences) {
        StringBuilder builder = new StringBuilder();
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        try {
            db.beginTransaction();
            String[] selectionArgs;
            if ("web".equalsIgnoreCase(preferences.getString("login_type"))) {
                builder.append("select facility_id from user_facilities where user_id=?");
                selectionArgs = new String[]{String.valueOf(preferences.getString("user_id"))};
            } else {
                builder.append("select facility_id from device_facilities where device_id=?");
                selectionArgs = new String[]{String.valueOf(preferences.getString("selected_device_id"))};
            }
            Cursor cursor = db.rawQuery(builder.toString(), selectionArgs);
            // The builder held the query text and is cleared so it can collect the ids.
            builder.setLength(0);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    builder.append(cursor.getString(cursor.getColumnIndex("facility_id")) + ",");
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
        // Drops the trailing comma
        return builder.length() > 0 ? builder.substring(0, builder.length() - 1) : "";
    }
}
