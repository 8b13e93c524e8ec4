/*
 * Holds one downloaded batch of guests, with its status, total count and a maximum guest id that
 * is decrypted after JSON parsing, and moves guests between that batch and a set of SQLite
 * credential tables. insertIntoDb writes every guest of the batch in one transaction, first
 * clearing each guest's old child rows so the stored set matches the batch. getGuestFromDatabase
 * runs a caller's query and rebuilds a guest with all its child lists through the private cursor
 * parsers. Access-detail children are keyed by access detail mapping id, not guest id, so both the
 * insert and delete paths collect those ids before removing the access detail rows. Each public
 * database method takes its connection from DatabaseManager and calls closeDatabase when done.
 */
package com.zenrano.guestlist.models.guests;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zenrano.guestlist.MyApplication;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.database.DbUtil;
import com.zenrano.guestlist.json.annotations.PostDeserialize;
import com.zenrano.guestlist.models.credentials.AccessDetailAccessLevels;
import com.zenrano.guestlist.preferences.AppPreferences;
import com.zenrano.guestlist.util.AppUtils;
import com.zenrano.guestlist.util.CipherUtils;
import com.zenrano.guestlist.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Guests {

    /**
     * Filled from the JSON key "Status"; nothing in this class reads it except the getter and
     * toString.
     */
    @SerializedName(value = "Status")
    private String status;
    /**
     * Filled from the JSON key "TotalGuests". It is kept as sent and is not checked against the
     * size of the guest list.
     */
    @SerializedName(value = "TotalGuests")
    private int totalGuests;
    /**
     * Arrives in the JSON as an encrypted string and holds the plain value only after
     * postDeserializeLogic has run.
     */
    @SerializedName(value = "MaxGuestId")
    private String maxGuestId;

    /**
     * Runs after JSON parsing. It overwrites maxGuestId in place, so calling it a second time
     * would pass the already decrypted text to decrypt again. When CipherUtils rejects the input,
     * the raw value is left unchanged.
     */
    @PostDeserialize
    public void postDeserializeLogic() {
        // Decrypt Max Guest Id
        if (!CipherUtils.isInvalidInput(maxGuestId)) {
            maxGuestId = CipherUtils.decrypt(maxGuestId);
        }
    }

    private static final String TAG = "Guests";
    /**
     * Starts as an empty list, so a fresh instance has zero guests to iterate. Each element is one
     * guest, with the child lists that insertIntoDb stores.
     */
    @SerializedName(value = "Guests")
    public ArrayList<Guest> guest = new ArrayList<>();

    /**
     * Returns the newest updated_on value in the credentials table as stored text, or null when it
     * has no usable value. The comparison is SQLite's MAX over whatever type the column holds.
     */
    public static String getLastUpdatedDate() {

        String updatedOn = null;
        // An aggregate without GROUP BY always yields exactly one row. On an empty table that row
        // holds NULL, so moveToFirst succeeds and getString returns null.
        String Query = "SELECT Max(updated_on) as updated_on FROM credentials";
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(Query, null);
        if (cursor.moveToFirst()) {
            updatedOn = cursor.getString(cursor.getColumnIndex("updated_on"));
        }
        cursor.close();
        // Pairs with the getDatabase call above. The cursor is closed first because it reads
        // through that connection.
        DatabaseManager.getInstance().closeDatabase();
        return updatedOn;
    }

    /**
     * Stores every guest of the batch together with its facilities, departments, issue history,
     * matching access levels and access details, including the five kinds of access-detail
     * children. For each guest the old child rows are deleted and the new ones inserted. After
     * that, the guest is marked against the event id saved in preferences. All of this runs inside
     * one transaction that commits only if the whole loop finishes.
     */
    public void insertIntoDb() {

        // Every guest in this call is stamped with the same yyyy-MM-dd day.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Formatted once, before the loop, with a fixed US locale so the digits don't depend on
        // the device language.
        String currentDate = formatter.format(new Date());

        // Read inside the loop for the selected_event_id used when each guest is marked.
        AppPreferences appPreferences = new AppPreferences(MyApplication.getInstance().getApplicationContext());

        // Open Database connection
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        try {
            // One transaction for the whole batch means one commit instead of one per statement,
            // and it lets a failure anywhere undo every write of the batch.
            db.beginTransaction();
            // The loop runs in one transaction. If an exception is thrown, the loop stops and
            // every guest of this batch is rolled back.
            for (Guest guest : getGuest()) {

                // Set before the row values are built on the next line.
                guest.setCurrentDay(currentDate);

                // SQLite REPLACE inserts the row or, when a unique key conflicts, deletes the old
                // row and inserts this one. The parent row is therefore overwritten rather than
                // duplicated.
                db.replace("credentials", null, guest.getContentValues());

                // Before entering new data with same guest id, first delete old guest from all tables
                db.delete("credential_facilities", "guest_mapping_id='" + guest.getGuestId() + "'", null);
                db.delete("credential_departments", "guest_mapping_id='" + guest.getGuestId() + "'", null);
                db.delete("credential_issue_history", "guest_mapping_id='" + guest.getGuestId() + "'", null);
                db.delete("credential_matching_access_levels", "guest_mapping_id='" + guest.getGuestId() + "'", null);

                // Each child gets its parent's guest id before its values are built, so the new
                // rows carry guest_mapping_id for the deletes and selects that find them later.
                for (GuestFacilities facility : guest.getFacilities()) {
                    facility.setGuestId(guest.getGuestId());
                    db.replace("credential_facilities", null, facility.getContentValues());
                }

                for (GuestDepartments department : guest.getDepartments()) {
                    department.setGuestId(guest.getGuestId());
                    db.replace("credential_departments", null, department.getContentValues());
                }

                for (IssueHistory issue : guest.getIssueHistory()) {
                    issue.setGuestId(guest.getGuestId());
                    db.replace("credential_issue_history", null, issue.getContentValues());
                }

                for (GuestMatchingAccessLevels levels : guest.getGuestMatchingAccessLevels()) {
                    levels.setGuestId(guest.getGuestId());
                    db.replace("credential_matching_access_levels", null, levels.getContentValues());
                }

                // Collect the access detail mapping ids of the given guest
                String deleteChildQuery = "SELECT group_concat(access_details_mapping_id) as access_details_mapping_id FROM credential_access_detail WHERE guest_mapping_id='" + guest.getGuestId() + "'";
                // group_concat folds all matching mapping ids into one comma-separated value. For
                // example, access details 11 and 12 give one row holding "11,12", so the do-while
                // runs once.
                Cursor cursor_for_child_delete = db.rawQuery(deleteChildQuery, null);
                // Holds the comma list used in the IN clauses below. It stays empty when the guest
                // has no stored access details.
                String ids = "";
                if (cursor_for_child_delete.moveToFirst()) {
                    do {
                        String accessDetailsMappingId = cursor_for_child_delete.getString(cursor_for_child_delete.getColumnIndex("access_details_mapping_id"));
                        if (AppUtils.isValidText(accessDetailsMappingId)) {
                            ids += accessDetailsMappingId;
                        }

                    } while (cursor_for_child_delete.moveToNext());
                }

                // Delete Child data with given access detail mapping ids
                cursor_for_child_delete.close();
                // Must come after the select above. Once these rows are gone, their mapping ids
                // can no longer be found, and the child tables, keyed only by mapping id, couldn't
                // be cleared.
                db.delete("credential_access_detail", "guest_mapping_id=" + guest.getGuestId(), null);
                // With ids "11,12" this runs DELETE ... WHERE access_detail_mapping_id IN ( 11,12
                // ). The four statements below follow the same pattern for the other child tables.
                db.execSQL("DELETE FROM credential_access_detail_access_times WHERE access_detail_mapping_id IN ( " + ids + " )");
                db.execSQL("DELETE FROM credential_access_detail_event_marker WHERE access_detail_mapping_id IN ( " + ids + " )");
                db.execSQL("DELETE FROM credential_access_detail_event_types WHERE access_detail_mapping_id IN ( " + ids + " )");
                db.execSQL("DELETE FROM credential_access_detail_specific_days WHERE access_detail_mapping_id IN ( " + ids + " )");
                db.execSQL("DELETE FROM credential_access_detail_access_levels WHERE access_detail_mapping_id IN ( " + ids + " )");

                // Now re-enter updated set of data to DB
                for (AccessDetails accessDetails : guest.getAccessDetails()) {
                    // Links the access detail to its guest before its row values are built, in the
                    // same way as the other child lists above.
                    accessDetails.guestMappingId = (guest.getGuestId());
                    db.replace("credential_access_detail", null, accessDetails.getContentValues());

                    for (AccessDetailAccessTime accessTime : accessDetails.accessTimes) {
                        // Each access-time row takes both the parent's number and its mapping id.
                        // The mapping id is the key the delete step above uses to find these rows
                        // on the next import.
                        accessTime.setAccessDetailsNumber(accessDetails.accessDetailsNumber);
                        accessTime.setAccessDetailsMappingId(accessDetails.getAccessDetailsMappingId());
                        db.replace("credential_access_detail_access_times", null, accessTime.getContentValues());
                    }
                    // Same linking as for access times, so the delete by mapping id can find these
                    // rows.
                    for (AccessDetailEventMarker eventMarker : accessDetails.eventMarker) {
                        eventMarker.setAccessDetailsNumber(accessDetails.accessDetailsNumber);
                        eventMarker.setAccessDetailsMappingId(accessDetails.getAccessDetailsMappingId());
                        db.replace("credential_access_detail_event_marker", null, eventMarker.getContentValues());
                    }
                    // Same linking as for access times, so the delete by mapping id can find these
                    // rows.
                    for (AccessDetailEventType eventType : accessDetails.eventType) {
                        eventType.setAccessDetailsNumber(accessDetails.accessDetailsNumber);
                        eventType.setAccessDetailsMappingId(accessDetails.getAccessDetailsMappingId());
                        db.replace("credential_access_detail_event_types", null, eventType.getContentValues());
                    }
                    // Same linking as for access times, so the delete by mapping id can find these
                    // rows.
                    for (AccessDetailSpecificDays specificDays : accessDetails.specificDays) {
                        specificDays.setAccessDetailsNumber(accessDetails.accessDetailsNumber);
                        specificDays.setAccessDetailsMappingId(accessDetails.getAccessDetailsMappingId());
                        db.replace("credential_access_detail_specific_days", null, specificDays.getContentValues());
                    }
                    // Same linking as for access times, so the delete by mapping id can find these
                    // rows.
                    for (AccessDetailAccessLevels accessDetailAccessLevels : accessDetails.accessLevels) {
                        accessDetailAccessLevels.setAccessDetailsNumber(accessDetails.accessDetailsNumber);
                        accessDetailAccessLevels.setAccessDetailsMappingId(accessDetails.getAccessDetailsMappingId());
                        db.replace("credential_access_detail_access_levels", null, accessDetailAccessLevels.getContentValues());
                    }
                }

                // Mark guest for particular event
                DbUtil.markGuestEventMatching(appPreferences.getLong("selected_event_id"), guest);
            }
            // Reached only when every guest has been written without an exception. Without this
            // call, endTransaction rolls the batch back.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            // Errors are only printed. The transaction is rolled back, so no guest of this batch
            // is stored.
            ex.printStackTrace();
        } finally {
            // Checked because beginTransaction itself may have thrown, in which case there is no
            // open transaction to end.
            if (db.inTransaction()) {
                db.endTransaction();
            }
            // Runs on both success and failure, so the connection taken above is always handed
            // back.
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Removes one guest completely, starting with its credentials row, using the caller's open
     * connection. Unlike the other database methods, it neither opens nor closes a connection nor
     * starts a transaction, so the caller controls both.
     */
    private void deleteGuestFromDb(long id, SQLiteDatabase db) {
        db.delete("credentials", "guest_id ='" + id + "'", null);
        db.delete("credential_facilities", "guest_mapping_id='" + id + "'", null);
        db.delete("credential_departments", "guest_mapping_id='" + id + "'", null);
        db.delete("credential_issue_history", "guest_mapping_id='" + id + "'", null);
        db.delete("credential_matching_access_levels", "guest_mapping_id='" + id + "'", null);
        // Collect the access detail mapping ids of the given guest
        String deleteChildQuery = "SELECT group_concat(access_details_mapping_id) as access_details_mapping_id FROM credential_access_detail WHERE guest_mapping_id='" + id + "'";
        // As in insertIntoDb, group_concat returns one row. For example, mapping ids 7 and 9 give
        // "7,9".
        Cursor cursor_for_child_delete = db.rawQuery(deleteChildQuery, null);
        String ids = "";
        if (cursor_for_child_delete.moveToFirst()) {
            do {
                String accessDetailsMappingId = cursor_for_child_delete.getString(cursor_for_child_delete.getColumnIndex("access_details_mapping_id"));
                if (AppUtils.isValidText(accessDetailsMappingId)) {
                    ids += accessDetailsMappingId;
                }

            } while (cursor_for_child_delete.moveToNext());
        }
        cursor_for_child_delete.close();

        // Delete Child data with given access detail mapping ids
        db.delete("credential_access_detail", "guest_mapping_id='" + id + "'", null);
        db.execSQL("DELETE FROM credential_access_detail_access_times WHERE access_detail_mapping_id IN ( " + ids + " )");
        db.execSQL("DELETE FROM credential_access_detail_event_marker WHERE access_detail_mapping_id IN ( " + ids + " )");
        db.execSQL("DELETE FROM credential_access_detail_event_types WHERE access_detail_mapping_id IN ( " + ids + " )");
        db.execSQL("DELETE FROM credential_access_detail_specific_days WHERE access_detail_mapping_id IN ( " + ids + " )");
        db.execSQL("DELETE FROM credential_access_detail_access_levels WHERE access_detail_mapping_id IN ( " + ids + " )");
    }

    /**
     * Picks a check by the access pattern string. Only "1" runs a check (checkForDaily); "2"
     * through "5" and any other value do nothing.
     */
    private void checkForTodaysGuest(AccessDetails accessDetails) {

        String addressPatternForAccessDetails = accessDetails.accessPattern;

        switch (addressPatternForAccessDetails) {
            case "1":
                checkForDaily(accessDetails);
                break;
            case "2":
                break;
            case "3":
                break;
            case "4":
                break;
            case "5":
                break;
        }
    }

    /**
     * Returns true when today falls on the daily schedule of the access detail. Repeat pattern "2"
     * means any weekday from Monday to Friday. Otherwise today must be a whole multiple of
     * daysOfOccurance days from dailyOccuenceFrom, and, when repeatRange is "2", the occurrence
     * count must be within endsAfterOccurences.
     */
    private boolean checkForDaily(AccessDetails accessDetails) {

        boolean isTodaysDate = false;

        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date daysOccured = null;
        Date currentDate;
        Calendar currentCalendar = Calendar.getInstance();
        Calendar occurenceCalendar;
        // Only changes how weeks are counted. DAY_OF_WEEK still returns the same constants, so the
        // weekday test below is unaffected.
        currentCalendar.setFirstDayOfWeek(Calendar.MONDAY);

        try {

            // Case if it is Monday to Friday
            if (TextUtils.equals(accessDetails.dailyRepeatPattern, "2")) {
                int dayp = currentCalendar.get(Calendar.DAY_OF_WEEK);
                // Saturday and Sunday fall through, leaving the result false.
                if (dayp == Calendar.MONDAY || dayp == Calendar.TUESDAY || dayp == Calendar.WEDNESDAY || dayp == Calendar.THURSDAY || dayp == Calendar.FRIDAY) {
                    isTodaysDate = true;
                }
            } else {
                // The start date must be yyyy-MM-dd. A ParseException skips the rest and the
                // method returns false.
                daysOccured = myFormat.parse(accessDetails.dailyOccuenceFrom);
                currentDate = new Date();

                occurenceCalendar = Calendar.getInstance();
                occurenceCalendar.clear();
                occurenceCalendar.setTime(daysOccured);

                currentCalendar.clear();
                currentCalendar.setTime(currentDate);

                // The start date minus now, in whole days, cut toward zero. For example, a start
                // at midnight six days ahead seen at noon today gives 5.5, stored as 5. A start
                // two and a half days back gives -2.
                int dayCount = (int) ((daysOccured.getTime() - currentDate.getTime()) / (1000 * 60 * 60 * 24F));

                // In case of "Ends after", the number of occurrences must not be exceeded
                if (!TextUtils.equals(accessDetails.repeatRange, "2")
                        || dayCount / Integer.parseInt(accessDetails.daysOfOccurance) <= Integer.parseInt(accessDetails.endsAfterOccurences)) {

                    // Reached when repeatRange isn't "2", or when it is and dayCount /
                    // daysOfOccurance stays within endsAfterOccurences. With 2 and 3, a dayCount
                    // of 6 gives 3 and passes, and a dayCount of 8 gives 4 and is skipped.
                    int i = Integer.parseInt(accessDetails.daysOfOccurance);

                    Logger.log("arithmatic exception", i + "");

                    // With daysOfOccurance "3", a dayCount of 6 gives remainder 0 and today
                    // matches, while 5 gives 2 and doesn't. Java's % keeps the dividend's sign, so
                    // -6 also matches.
                    if ((dayCount % i) == 0) {
                        isTodaysDate = true;
                    }
                }
            }
        } catch (ParseException e) {
            // Only date parsing errors are caught here. A NumberFormatException from the parseInt
            // calls goes up to the caller.
            e.printStackTrace();
        }

        return isTodaysDate;
    }


    /**
     * Runs the caller's SQL against the credentials table and, for each row, loads the five child
     * lists and the access-detail children through separate queries. Each row replaces the guest
     * built for the previous row, so the result is the guest from the last row, or an empty Guest
     * when the query returns nothing. The caller's query needs the credentials columns read by
     * parseCursor.
     */
    public Guest getGuestFromDatabase(String queryPeople) {

        // Open Database connection
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

        // Get Guests cursor
        Cursor cursor_guests = db.rawQuery(queryPeople, null);

        // get single guest
        Guest guest = new Guest();
        try {
            // Android's beginTransaction opens an exclusive transaction, so no other connection
            // can write between the many reads below.
            db.beginTransaction();
            if (cursor_guests.moveToFirst()) {
                do {
                    // Guest Table
                    guest = parseCursor(cursor_guests);
                    /*** Cascading selects for getting all child row. Eg: getting all facilities for every Guest ***/
                    // Guest Facilities
                    String queryFacilities = "SELECT * FROM credential_facilities WHERE guest_mapping_id = " + guest.getGuestId();
                    // The guest id is placed unquoted in the WHERE clause, so it is compared as a
                    // number.
                    Cursor cursor_facilities = db.rawQuery(queryFacilities, null);
                    ArrayList<GuestFacilities> facilitiesList = new ArrayList<>();
                    // Each child list is read in its own try. If one fails, that list keeps
                    // whatever rows were read and the other lists are still loaded.
                    try {
                        if (cursor_facilities.moveToFirst())
                            do {
                                GuestFacilities facility = parseGuestFacilityCursor(cursor_facilities);
                                facilitiesList.add(facility);
                            } while (cursor_facilities.moveToNext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        cursor_facilities.close();
                    }

                    // Guest Departments
                    String queryDepartments = "SELECT * FROM credential_departments WHERE guest_mapping_id = " + guest.getGuestId();
                    Cursor cursor_departments = db.rawQuery(queryDepartments, null);
                    ArrayList<GuestDepartments> departmentsList = new ArrayList<>();
                    try {
                        if (cursor_departments.moveToFirst()) {
                            do {
                                departmentsList.add(parseGuestDepartmentCursor(cursor_departments));
                            } while (cursor_departments.moveToNext());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        cursor_departments.close();
                    }

                    // Guest Issue History
                    String queryIssueHistory = "SELECT * FROM credential_issue_history WHERE guest_mapping_id = " + guest.getGuestId();
                    Cursor cursor_issue_history = db.rawQuery(queryIssueHistory, null);
                    ArrayList<IssueHistory> issueHistoryList = new ArrayList<>();
                    try {
                        if (cursor_issue_history.moveToFirst()) {
                            do {
                                issueHistoryList.add(parseGuestIssueHistoryCursor(cursor_issue_history));
                            } while (cursor_issue_history.moveToNext());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        cursor_issue_history.close();
                    }

                    // Guest Matching Access Levels
                    String queryMatchingAccessLevels = "SELECT * FROM credential_matching_access_levels WHERE guest_mapping_id = " + guest.getGuestId();
                    Cursor cursor_matching_access_levels = db.rawQuery(queryMatchingAccessLevels, null);
                    ArrayList<GuestMatchingAccessLevels> matchingAccessLevelsList = new ArrayList<>();
                    try {
                        if (cursor_matching_access_levels.moveToFirst()) {
                            do {
                                matchingAccessLevelsList.add(parseGuestMatchingAccessLevelsCursor(cursor_matching_access_levels));
                            } while (cursor_matching_access_levels.moveToNext());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        cursor_matching_access_levels.close();
                    }

                    // Guest Access Details
                    Cursor cursor_access_details = db.rawQuery("SELECT * FROM credential_access_detail WHERE guest_mapping_id = " + guest.getGuestId(), null);
                    ArrayList<AccessDetails> accessDetailsList = new ArrayList<>();
                    AccessDetails accessDetails = new AccessDetails();
                    try {
                        if (cursor_access_details.moveToFirst()) {
                            do {
                                // A fresh object per row. The lists built below are attached to it
                                // before it is added, so earlier entries are not shared or
                                // overwritten.
                                accessDetails = parseGuestAccessDetailsCursor(cursor_access_details);
                                Cursor cursor_event_type = db.rawQuery("SELECT * FROM credential_access_detail_event_types WHERE access_detail_mapping_id = " + accessDetails.getAccessDetailsMappingId(), null);
                                ArrayList<AccessDetailEventType> accessDetailEventTypes = new ArrayList<>();
                                if (cursor_event_type.moveToFirst()) {
                                    do {
                                        accessDetailEventTypes.add(parseAccessDetailsEventTypes(cursor_event_type));
                                    } while (cursor_event_type.moveToNext());
                                }
                                cursor_event_type.close();
                                Cursor cursor_specific_days = db.rawQuery("SELECT * FROM credential_access_detail_specific_days WHERE access_detail_mapping_id = " + accessDetails.getAccessDetailsMappingId(), null);
                                ArrayList<AccessDetailSpecificDays> accessDetailSpecificDays = new ArrayList<>();
                                if (cursor_specific_days.moveToFirst()) {
                                    do {
                                        accessDetailSpecificDays.add(parseAccessDetailsSpecificDays(cursor_specific_days));
                                    } while (cursor_specific_days.moveToNext());
                                }
                                cursor_specific_days.close();
                                Cursor cursor_event_marker = db.rawQuery("SELECT * FROM credential_access_detail_event_marker WHERE access_detail_mapping_id = " + accessDetails.getAccessDetailsMappingId(), null);
                                ArrayList<AccessDetailEventMarker> accessDetailEventMarkers = new ArrayList<>();
                                if (cursor_event_marker.moveToFirst()) {
                                    do {
                                        accessDetailEventMarkers.add(parseAccessDetailsEventMarkers(cursor_event_marker));
                                    } while (cursor_event_marker.moveToNext());
                                }
                                cursor_event_marker.close();
                                Cursor cursor_access_times = db.rawQuery("SELECT * FROM credential_access_detail_access_times WHERE access_detail_mapping_id = " + accessDetails.getAccessDetailsMappingId(), null);
                                ArrayList<AccessDetailAccessTime> accessDetailAccessTimes = new ArrayList<>();
                                if (cursor_access_times.moveToFirst()) {
                                    do {
                                        accessDetailAccessTimes.add(parseAccessDetailsAccessTimes(cursor_access_times));
                                    } while (cursor_access_times.moveToNext());
                                }
                                cursor_access_times.close();
                                Cursor cursor_access_level = db.rawQuery("SELECT * FROM credential_access_detail_access_levels WHERE access_detail_mapping_id = " + accessDetails.getAccessDetailsMappingId(), null);
                                ArrayList<AccessDetailAccessLevels> accessDetailAccessLevels = new ArrayList<>();
                                if (cursor_access_level.moveToFirst()) {
                                    do {
                                        accessDetailAccessLevels.add(parseAccessDetailsAccessLevels(cursor_access_level));
                                    } while (cursor_access_level.moveToNext());
                                }
                                cursor_access_level.close();
                                // Attached only after all five child queries succeed. An exception
                                // partway stops this loop, and the current access detail is not
                                // added.
                                accessDetails.eventMarker = accessDetailEventMarkers;
                                accessDetails.specificDays = accessDetailSpecificDays;
                                accessDetails.eventType = accessDetailEventTypes;
                                accessDetails.accessTimes = accessDetailAccessTimes;
                                accessDetails.accessLevels = accessDetailAccessLevels;
                                accessDetailsList.add(accessDetails);
                            } while (cursor_access_details.moveToNext());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        cursor_access_details.close();
                    }

                    // Set even when a list is empty or partial, so the guest never keeps child
                    // lists from an earlier load.
                    guest.setFacilities(facilitiesList);
                    guest.setDepartments(departmentsList);
                    guest.setIssueHistory(issueHistoryList);
                    guest.setGuestMatchingAccessLevels(matchingAccessLevelsList);
                    guest.setAccessDetails(accessDetailsList);

                } while (cursor_guests.moveToNext());
            }
            // Nothing is written inside this transaction, so committing or rolling it back leaves
            // the data the same. It only decides how the transaction ends.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor_guests.close();
            // Called unconditionally. If beginTransaction had thrown, there would be no
            // transaction to end here.
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
        // A new, empty Guest when the query returned no rows or failed before the first row.
        return guest;
    }


    /**
     * Replaces the photo column of the matching credentials row. When no row has that guest id,
     * nothing changes and no error is raised.
     */
    public void updateGuestImage(long guestId, String photo) {

        ContentValues values = new ContentValues();
        values.put("photo", photo);
        try {
            // The id is a long placed directly into the WHERE clause. Errors are only printed, and
            // the connection is closed in finally.
            DatabaseManager.getInstance().getDatabase().update("credentials", values, "guest_id = " + guestId, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Deletes the guests whose download date differs from the given date.
     *
     * @param currentDate current date
     */
    public void deleteFromdB(String currentDate) {
        try {
            // Uses string inequality, so currentDate must match the stored format exactly. Rows
            // with a NULL download date are kept, because NULL <> ? is not true in SQL. Only the
            // credentials table is touched; child tables keep their rows.
            DatabaseManager.getInstance().getDatabase().delete("credentials",
                    "guest_download_date <> ?", new String[]{String.valueOf(currentDate)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Builds one access time from the current row of credential_access_detail_access_times. The
     * parent links are left unset because the caller already groups rows by mapping id.
     */
    private AccessDetailAccessTime parseAccessDetailsAccessTimes(Cursor cursor) {
        AccessDetailAccessTime accessDetailAccessTime = new AccessDetailAccessTime();
        accessDetailAccessTime.setTimeMappingId(cursor.getString(cursor.getColumnIndex("time_mapping_id")));
        accessDetailAccessTime.setAccessStartTime(cursor.getString(cursor.getColumnIndex("access_start_time")));
        accessDetailAccessTime.setAccessEndTime(cursor.getString(cursor.getColumnIndex("access_end_time")));
        return accessDetailAccessTime;
    }

    /**
     * Reads both ids of an access level as integers and the name as text from the current cursor
     * row.
     */
    private AccessDetailAccessLevels parseAccessDetailsAccessLevels(Cursor cursor) {
        AccessDetailAccessLevels accessDetailAccessLevels = new AccessDetailAccessLevels();
        accessDetailAccessLevels.setAccessLevelMappingId(cursor.getInt(cursor.getColumnIndex("access_level_mapping_id")));
        accessDetailAccessLevels.setAccessLevelId(cursor.getInt(cursor.getColumnIndex("access_level_id")));
        accessDetailAccessLevels.setAccessLevelName(cursor.getString(cursor.getColumnIndex("access_level_name")));
        return accessDetailAccessLevels;
    }

    /**
     * Reads one event marker row. The marker type stays text, while both ids are read as integers.
     */
    private AccessDetailEventMarker parseAccessDetailsEventMarkers(Cursor cursor) {
        AccessDetailEventMarker accessDetailEventMarker = new AccessDetailEventMarker();
        accessDetailEventMarker.setMarkerMappingId(cursor.getInt(cursor.getColumnIndex("marker_mapping_id")));
        accessDetailEventMarker.setMarkerId(cursor.getInt(cursor.getColumnIndex("marker_id")));
        accessDetailEventMarker.setMarkerName(cursor.getString(cursor.getColumnIndex("marker_name")));
        accessDetailEventMarker.setMarkerType(cursor.getString(cursor.getColumnIndex("marker_type")));
        return accessDetailEventMarker;
    }

    /**
     * Copies the specific-days row as plain strings. Dates are not parsed here, so any format
     * stored comes back unchanged.
     */
    private AccessDetailSpecificDays parseAccessDetailsSpecificDays(Cursor cursor) {
        AccessDetailSpecificDays accessDetailSpecificDays = new AccessDetailSpecificDays();
        accessDetailSpecificDays.setMappingId(cursor.getString(cursor.getColumnIndex("mapping_id")));
        accessDetailSpecificDays.setSpecificDaysPattern(cursor.getString(cursor.getColumnIndex("specific_days_pattern")));
        accessDetailSpecificDays.setEventId(cursor.getString(cursor.getColumnIndex("event_id")));
        accessDetailSpecificDays.setEventDate(cursor.getString(cursor.getColumnIndex("event_date")));
        accessDetailSpecificDays.setEventName(cursor.getString(cursor.getColumnIndex("event_name")));
        accessDetailSpecificDays.setDate(cursor.getString(cursor.getColumnIndex("date")));
        accessDetailSpecificDays.setFromDate(cursor.getString(cursor.getColumnIndex("from_date")));
        accessDetailSpecificDays.setToDate(cursor.getString(cursor.getColumnIndex("to_date")));
        return accessDetailSpecificDays;
    }

    /**
     * Reads one event type row. The two ids are read as integers, and the name and type as text.
     */
    private AccessDetailEventType parseAccessDetailsEventTypes(Cursor cursor) {
        AccessDetailEventType accessDetailEventType = new AccessDetailEventType();
        accessDetailEventType.setEventTypeMappingId(cursor.getInt(cursor.getColumnIndex("event_type_mapping_id")));
        accessDetailEventType.setEventTypeId(cursor.getInt(cursor.getColumnIndex("event_type_id")));
        accessDetailEventType.setEventTypeName(cursor.getString(cursor.getColumnIndex("event_type_name")));
        accessDetailEventType.setType(cursor.getString(cursor.getColumnIndex("type")));
        return accessDetailEventType;
    }

    /**
     * Maps one credential_access_detail row onto AccessDetails, including the daily, weekly,
     * monthly and yearly recurrence fields read by checkForDaily.
     */
    private AccessDetails parseGuestAccessDetailsCursor(Cursor cursor) {
        AccessDetails accessDetails = new AccessDetails();
        // The mapping id is read as text and parsed. A NULL or non-numeric value throws here,
        // which ends the access-detail loop in the caller.
        accessDetails.setAccessDetailsMappingId(Long.parseLong(cursor.getString(cursor.getColumnIndex("access_details_mapping_id"))));
        accessDetails.accessDetailsNumber = (cursor.getInt(cursor.getColumnIndex("access_details_number")));
        accessDetails.requiresEscort = (cursor.getString(cursor.getColumnIndex("requires_escort")));
        accessDetails.numberOfEscort = (cursor.getString(cursor.getColumnIndex("number_of_escort")));
        // TextUtils.isEmpty is true for both NULL and "", so either one becomes "0" rather than
        // staying null.
        if (TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("guest")))) {
            accessDetails.guest = ("0");
        } else {
            accessDetails.guest = (cursor.getString(cursor.getColumnIndex("guest")));
        }
        // Same defaulting as for guest: a NULL or empty credential value becomes "0".
        if (TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("credential")))) {
            accessDetails.credential = ("0");
        } else {
            accessDetails.credential = (cursor.getString(cursor.getColumnIndex("credential")));
        }
        accessDetails.protocolToHandle = (cursor.getString(cursor.getColumnIndex("protocol_to_handle")));
        accessDetails.accessPattern = (cursor.getString(cursor.getColumnIndex("access_pattern")));
        accessDetails.dailyRepeatPattern = (cursor.getString(cursor.getColumnIndex("daily_repeat_pattern")));
        accessDetails.daysOfOccurance = (cursor.getString(cursor.getColumnIndex("days_of_occurence")));
        accessDetails.dailyOccuenceFrom = (cursor.getString(cursor.getColumnIndex("daily_occurence_from")));
        accessDetails.weekOfOccurances = (cursor.getString(cursor.getColumnIndex("week_of_occurences")));
        accessDetails.weeklyOccurenceFrom = (cursor.getString(cursor.getColumnIndex("weekly_occurence_from")));
        accessDetails.weeklySunday = (cursor.getString(cursor.getColumnIndex("weekly_sunday")));
        accessDetails.weeklyMonday = (cursor.getString(cursor.getColumnIndex("weekly_monday")));
        accessDetails.weeklyTuesday = (cursor.getString(cursor.getColumnIndex("weekly_tuesday")));
        accessDetails.weeklyWednesday = (cursor.getString(cursor.getColumnIndex("weekly_wednesday")));
        accessDetails.weeklyThursday = (cursor.getString(cursor.getColumnIndex("weekly_thursday")));
        accessDetails.weeklyFriday = (cursor.getString(cursor.getColumnIndex("weekly_friday")));
        accessDetails.weeklySaturday = (cursor.getString(cursor.getColumnIndex("weekly_saturday")));
        accessDetails.monthlyRepeatPattern = (cursor.getString(cursor.getColumnIndex("monthly_repeat_pattern")));
        accessDetails.dayOfMonthlyOccurence = (cursor.getString(cursor.getColumnIndex("day_of_monthly_occurence")));
        accessDetails.repeatEveryMonth = (cursor.getString(cursor.getColumnIndex("repeat_every_month")));
        accessDetails.monthlyRepeatDay = (cursor.getString(cursor.getColumnIndex("monthly_repeat_day")));
        accessDetails.monthlyRepeatOnDay = (cursor.getString(cursor.getColumnIndex("monthly_repeat_on_day")));
        accessDetails.repeatAfterMonths = (cursor.getString(cursor.getColumnIndex("repeat_after_months")));
        accessDetails.yearlyRepeatPattern = (cursor.getString(cursor.getColumnIndex("yearly_repeat_pattern")));
        accessDetails.yearOfOccurence = (cursor.getString(cursor.getColumnIndex("year_of_occurence")));
        accessDetails.yearlyRepeatInMonth = (cursor.getString(cursor.getColumnIndex("yearly_repeat_in_month")));
        accessDetails.yearlyRepeatDayOfMonth = (cursor.getString(cursor.getColumnIndex("yearly_repeat_day_of_month")));
        accessDetails.yearlyRepeatDay = (cursor.getString(cursor.getColumnIndex("yearly_repeat_day")));
        accessDetails.yearlyRepeatOnDay = (cursor.getString(cursor.getColumnIndex("yearly_repeat_on_day")));
        accessDetails.yearlyRepeatMonth = (cursor.getString(cursor.getColumnIndex("yearly_repeat_month")));
        accessDetails.repeatRange = (cursor.getString(cursor.getColumnIndex("repeat_range")));
        accessDetails.endsAfterOccurences = (cursor.getString(cursor.getColumnIndex("ends_after_occurences")));
        accessDetails.endsOnDate = (cursor.getString(cursor.getColumnIndex("ends_on_date")));
        accessDetails.timeOfAccess = (cursor.getString(cursor.getColumnIndex("time_of_access")));
        return accessDetails;
    }

    /**
     * Reads one matching-access-levels row: the mapping id as an integer, and the template and
     * reusable credential ids as text.
     */
    private GuestMatchingAccessLevels parseGuestMatchingAccessLevelsCursor(Cursor cursor) {
        GuestMatchingAccessLevels accessLevels = new GuestMatchingAccessLevels();
        accessLevels.setAccessDetailsMappingId(cursor.getInt(cursor.getColumnIndex("access_level_mapping_id")));
        accessLevels.setAccessTemplateId(cursor.getString(cursor.getColumnIndex("access_template_id")));
        accessLevels.setReusableCredentialId(cursor.getString(cursor.getColumnIndex("reusable_credential_mapping_id")));
        return accessLevels;
    }

    /**
     * Copies one issue history row. Status, reusable RFID and tag type are read as integers; the
     * rest is text.
     */
    private IssueHistory parseGuestIssueHistoryCursor(Cursor cursor) {
        IssueHistory issueHistory = new IssueHistory();
        issueHistory.setId(cursor.getString(cursor.getColumnIndex("Id")));
        issueHistory.setDeviceId(cursor.getString(cursor.getColumnIndex("device_id")));
        issueHistory.setDeviceName(cursor.getString(cursor.getColumnIndex("device_name")));
        issueHistory.setRFID(cursor.getString(cursor.getColumnIndex("RFID")));
        issueHistory.setTagLabel(cursor.getString(cursor.getColumnIndex("tag_label")));
        issueHistory.setAddedFrom(cursor.getString(cursor.getColumnIndex("added_from")));
        issueHistory.setLocationId(cursor.getString(cursor.getColumnIndex("location_id")));
        issueHistory.setLocationName(cursor.getString(cursor.getColumnIndex("location_name")));
        issueHistory.setEventTypeId(cursor.getString(cursor.getColumnIndex("event_type_id")));
        issueHistory.setEventTypeName(cursor.getString(cursor.getColumnIndex("event_type_name")));
        issueHistory.setEventNameId(cursor.getString(cursor.getColumnIndex("event_name_id")));
        issueHistory.setEventName(cursor.getString(cursor.getColumnIndex("event_name")));
        issueHistory.setEventMarkerId(cursor.getString(cursor.getColumnIndex("event_marker_id")));
        issueHistory.setEventMarkerName(cursor.getString(cursor.getColumnIndex("event_marker_name")));
        issueHistory.setIssueDate(cursor.getString(cursor.getColumnIndex("issue_date")));
        issueHistory.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        issueHistory.setAddedFrom(cursor.getString(cursor.getColumnIndex("added_from")));
        issueHistory.setReusableRfidId(cursor.getInt(cursor.getColumnIndex("reusable_RFID")));
        issueHistory.setReusableRfidName(cursor.getString(cursor.getColumnIndex("reusable_RFID_name")));
        issueHistory.setTagType(cursor.getInt(cursor.getColumnIndex("tag_type")));
        issueHistory.setReturnedDate(cursor.getString(cursor.getColumnIndex("returned_date")));
        return issueHistory;
    }

    /**
     * Reads one department row for the guest being rebuilt.
     */
    private GuestDepartments parseGuestDepartmentCursor(Cursor cursor) {
        GuestDepartments guestDepartments = new GuestDepartments();
        guestDepartments.setDepartmentId(cursor.getInt(cursor.getColumnIndex("department_id")));
        guestDepartments.setDepartmentName(cursor.getString(cursor.getColumnIndex("department_name")));
        guestDepartments.setDepartmentMappingId(cursor.getInt(cursor.getColumnIndex("department_mapping_id")));
        return guestDepartments;
    }

    /**
     * Reads one facility row for the guest being rebuilt.
     */
    private GuestFacilities parseGuestFacilityCursor(Cursor cursor) {
        GuestFacilities guestFacilities = new GuestFacilities();
        guestFacilities.setFacilityId(cursor.getInt(cursor.getColumnIndex("facility_id")));
        guestFacilities.setFacilityName(cursor.getString(cursor.getColumnIndex("facility_name")));
        guestFacilities.setFacilityMappingId(cursor.getInt(cursor.getColumnIndex("facility_mapping_id")));
        return guestFacilities;
    }


    // Parse Guest for given Cursor for Credentials Table
    private Guest parseCursor(Cursor cursor) {
        // Reads a credentials row into a Guest without its child lists. getGuestFromDatabase
        // attaches those afterwards.
        Guest guest = new Guest();
        guest.setGuestId(cursor.getLong(cursor.getColumnIndex("guest_id")));
        guest.setAccountId(cursor.getInt(cursor.getColumnIndex("account_id")));
        guest.setFirstName(cursor.getString(cursor.getColumnIndex("first_name")));
        guest.setLastName(cursor.getString(cursor.getColumnIndex("last_name")));
        guest.setGuestTypeId(cursor.getString(cursor.getColumnIndex("guest_type_id")));
        guest.setGuestType(cursor.getString(cursor.getColumnIndex("guest_type")));
        guest.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        guest.setCellPhone(cursor.getString(cursor.getColumnIndex(("cell_phone"))));
        guest.setAffiliation(cursor.getString(cursor.getColumnIndex("affiliation")));
        guest.setGuestOf(cursor.getString(cursor.getColumnIndex("guest_of")));
        guest.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        guest.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
        guest.setCDNURL(cursor.getString(cursor.getColumnIndex("CDNURL")));
        guest.setPhotoOriginal(cursor.getString(cursor.getColumnIndex("photo_original")));
        guest.setNotes(cursor.getString(cursor.getColumnIndex("notes")));
        guest.setTeamplateId(cursor.getInt(cursor.getColumnIndex("template_id")));
        guest.setTeamplateName(cursor.getString(cursor.getColumnIndex("template_name")));
        guest.setDeviceUniqueId(cursor.getString(cursor.getColumnIndex("device_unique_id")));
        guest.setAutoDisableStatus(cursor.getInt(cursor.getColumnIndex("auto_disable_status")));
        guest.setAutoDisableOn(cursor.getString(cursor.getColumnIndex("auto_disable_on")));
        // The flag is stored as 1 or 0, so any nonzero value reads as deleted.
        guest.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")) != 0);
        guest.setCreatedOn(cursor.getString(cursor.getColumnIndex("created_on")));
        guest.setUpdatedOn(cursor.getString(cursor.getColumnIndex("updated_on")));
        guest.setSync(cursor.getInt(cursor.getColumnIndex("is_sync")));
        guest.setBadgeTag(cursor.getString(cursor.getColumnIndex("badge_tag")));
        // Unlike deleted, this is true only for exactly 1, so a stored 2 reads as not due today.
        guest.setDueToday(cursor.getInt(cursor.getColumnIndex("is_due_today")) == 1);

        return guest;
    }


    /**
     *
     * Getters, Setters
     *
     */

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String value) {
        this.status = value;
    }

    /**
     * Returns the field itself, not a copy, so changes by the caller change what insertIntoDb
     * writes.
     */
    public ArrayList<Guest> getGuest() {
        return guest;
    }

    /**
     * Replaces the whole batch that insertIntoDb stores.
     */
    public void setGuest(ArrayList<Guest> guest) {
        this.guest = guest;
    }

    public int getTotalGuests() {
        return totalGuests;
    }

    /**
     * Holds the decrypted id only after postDeserializeLogic has run. Before that, or after
     * setMaxGuestId, it holds whatever was last assigned.
     */
    public String getMaxGuestId() {
        return maxGuestId;
    }

    public void setMaxGuestId(String maxGuestId) {
        this.maxGuestId = maxGuestId;
    }

    public void setTotalGuests(int totalGuests) {
        this.totalGuests = totalGuests;
    }

    /**
     * Includes the guest list, so its length grows with the batch and depends on each Guest's own
     * toString.
     */
    @Override
    public String toString() {
        return "Guests{" +
                "status='" + status + '\'' +
                ", totalGuests=" + totalGuests +
                ", maxGuestId=" + maxGuestId +
                ", guest=" + guest +
                '}';
    }
}
