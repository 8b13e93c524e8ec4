/*
 * Static helpers over the app's SQLite database, all reached through the DatabaseManager
 * singleton: wiping or dropping tables, rebuilding the guest_list_view view, and deciding add and
 * edit rights from the permissions table. The main path handles a scanned tag.
 * validateTagAndPerformAction looks the tag up locally, then either opens a scan screen or checks
 * facility and status through checkInCredential. When nothing matches locally, fetchGuestDetails
 * asks the server, stores the answer and re-enters checkInCredential on the UI thread. Other
 * helpers recompute is_event_matching and check-in status columns, several on TaskExecutor's
 * worker pool. The permission list and the three default add flags are static state: init and
 * isWebOperator fill them, and the can* checks read them, so those checks return false until that
 * loading has run.
 */
package com.zenrano.guestlist.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ProgressRequest;
import com.zenrano.guestlist.R;
import com.zenrano.guestlist.activites.ActScanDetailView;
import com.zenrano.guestlist.activites.ActScanSimpleView;
import com.zenrano.guestlist.parser.ModelParserBuilder;
import com.zenrano.guestlist.preferences.AppPreferences;
import com.zenrano.guestlist.models.credentials.AccessDetailAccessLevels;
import com.zenrano.guestlist.models.guests.AccessDetailAccessTime;
import com.zenrano.guestlist.models.guests.AccessDetailEventMarker;
import com.zenrano.guestlist.models.guests.AccessDetailEventType;
import com.zenrano.guestlist.models.guests.AccessDetailSpecificDays;
import com.zenrano.guestlist.models.guests.AccessDetails;
import com.zenrano.guestlist.models.guests.Guest;
import com.zenrano.guestlist.models.guests.GuestDepartments;
import com.zenrano.guestlist.models.guests.GuestFacilities;
import com.zenrano.guestlist.models.guests.GuestMatchingAccessLevels;
import com.zenrano.guestlist.models.guests.Guests;
import com.zenrano.guestlist.models.guests.IssueHistory;
import com.zenrano.guestlist.models.loginentity.LoginDataEntity;
import com.zenrano.guestlist.models.quickCredentials.QuickCredential;
import com.zenrano.guestlist.models.quickCredentials.QuickCredentialDepartments;
import com.zenrano.guestlist.models.quickCredentials.QuickCredentialFacilities;
import com.zenrano.guestlist.models.quickCredentials.QuickCredentialMatchingAccessLevels;
import com.zenrano.guestlist.models.quickCredentials.QuickCredentials;
import com.zenrano.guestlist.network.VolleySingleton;
import com.zenrano.guestlist.services.sync.TaskExecutor;
import com.zenrano.guestlist.util.AppUtils;
import com.zenrano.guestlist.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class DbUtil {
  /**
   * Permission ids read by loadPermissions. isWebOperator clears the list on each call, so the
   * can* checks reflect only the most recent load, and after a call for a non-web-operator the
   * list stays empty.
   */
  private static List<String> permissions = new ArrayList<>();
  /**
   * Fallback grants read by the three canAdd* checks when the permission id is absent. For the
   * GuestList module init sets only defaultAddCredentials, so the quick and reusable flags keep
   * whatever value they had before.
   */
  private static boolean defaultAddCredentials;
  private static boolean defaultAddQuickCredentials;
  private static boolean defaultAddReusableCredentials;

  /**
   * Removes all rows but keeps the table and its schema. tableName is placed into the SQL text
   * unquoted, so it must be an exact table name.
   */
  public static void clearTable(String tableName) {
    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
    String query = "delete from " + tableName;
    db.execSQL(query);
    DatabaseManager.getInstance().closeDatabase();
  }

  /**
   * Drops the tables listed in dropAllTables and recreates them with the helper's createTables. An
   * exception is only printed, but the finally block still releases the database. A failure
   * partway through can therefore leave some tables dropped and not recreated.
   */
  public static void recreateDatabase() {
    try {
      SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
      DbUtil.dropAllTables(db);
      DatabaseManager.getDbHelper().createTables(db);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      DatabaseManager.getInstance().closeDatabase();
    }

  }

  /**
   * The caller owns the open database passed in; this method neither opens nor closes it. IF
   * EXISTS lets it run on a partly built schema, and it makes the repeated credential_departments
   * drop harmless. recreateDatabase does not drop a table that is missing from this list.
   */
  public static void dropAllTables(SQLiteDatabase db) {
    db.execSQL("DROP TABLE IF EXISTS login_data");
    db.execSQL("DROP TABLE IF EXISTS guest_types");

    db.execSQL("DROP TABLE IF EXISTS locations");
    db.execSQL("DROP TABLE IF EXISTS departments");
    db.execSQL("DROP TABLE IF EXISTS department_facilities");
    db.execSQL("DROP TABLE IF EXISTS credential_departments");
    db.execSQL("DROP TABLE IF EXISTS device_settings");
    db.execSQL("DROP TABLE IF EXISTS device_facilities");
    db.execSQL("DROP TABLE IF EXISTS user_facilities");

    db.execSQL("DROP TABLE IF EXISTS account_facilities");
    db.execSQL("DROP TABLE IF EXISTS event_types");
    db.execSQL("DROP TABLE IF EXISTS event_type_facilities");

    db.execSQL("DROP TABLE IF EXISTS access_levels");
    db.execSQL("DROP TABLE IF EXISTS access_levels_facilities");
    db.execSQL("DROP TABLE IF EXISTS access_levels_departments");
    db.execSQL("DROP TABLE IF EXISTS access_levels_locations");

    db.execSQL("DROP TABLE IF EXISTS event_markers");
    db.execSQL("DROP TABLE IF EXISTS account_markers");
    db.execSQL("DROP TABLE IF EXISTS daily_markers_facility_mapping");
    db.execSQL("DROP TABLE IF EXISTS events");
    db.execSQL("DROP TABLE IF EXISTS capacity_limits");
    db.execSQL("DROP TABLE IF EXISTS capacity_location_mapping");


    db.execSQL("DROP TABLE IF EXISTS access_templates");
    db.execSQL("DROP TABLE IF EXISTS access_templates_facility_mapping");
    db.execSQL("DROP TABLE IF EXISTS access_templates_department_mapping");
    db.execSQL("DROP TABLE IF EXISTS access_templates_device_mapping");
    db.execSQL("DROP TABLE IF EXISTS access_templates_access_details");
    db.execSQL("DROP TABLE IF EXISTS access_templates_access_details_event_types");
    db.execSQL("DROP TABLE IF EXISTS access_templates_access_details_event_markers");
    db.execSQL("DROP TABLE IF EXISTS access_templates_access_details_access_times");

    db.execSQL("DROP TABLE IF EXISTS reusable_credentials");
    db.execSQL("DROP TABLE IF EXISTS reusable_credentials_facility_mapping");

    db.execSQL("DROP TABLE IF EXISTS quick_credentials");
    db.execSQL("DROP TABLE IF EXISTS quick_credentials_facilities");
    db.execSQL("DROP TABLE IF EXISTS quick_credentials_departments");

    db.execSQL("DROP TABLE IF EXISTS contacts");
    db.execSQL("DROP TABLE IF EXISTS contacts_departments");
    db.execSQL("DROP TABLE IF EXISTS contacts_facilities");

    db.execSQL("DROP TABLE IF EXISTS devices");
    db.execSQL("DROP TABLE IF EXISTS devices_facilities");
    db.execSQL("DROP TABLE IF EXISTS communicator_devices");
    db.execSQL("DROP TABLE IF EXISTS communicator_device_facilities");

    db.execSQL("DROP TABLE IF EXISTS credentials");
    db.execSQL("DROP TABLE IF EXISTS credential_facilities");
    db.execSQL("DROP TABLE IF EXISTS credential_departments");
    db.execSQL("DROP TABLE IF EXISTS credential_issue_history");
    db.execSQL("DROP TABLE IF EXISTS credential_access_detail");
    db.execSQL("DROP TABLE IF EXISTS credential_access_detail_event_types");
    db.execSQL("DROP TABLE IF EXISTS credential_access_detail_event_marker");
    db.execSQL("DROP TABLE IF EXISTS credential_access_detail_access_times");
    db.execSQL("DROP TABLE IF EXISTS credential_access_detail_specific_days");
    db.execSQL("DROP TABLE IF EXISTS scans");
    db.execSQL("DROP TABLE IF EXISTS scan_access_level");

    db.execSQL("DROP TABLE IF EXISTS permissions");
    db.execSQL("DROP TABLE IF EXISTS access_templates_access_details_specific_days");
    db.execSQL("DROP TABLE IF EXISTS credential_matching_access_levels");
    db.execSQL("DROP TABLE IF EXISTS imagestoupload");
    db.execSQL("DROP TABLE IF EXISTS quick_credentials_matching_access_levels");


    db.execSQL("DROP TABLE IF EXISTS credential_access_detail_access_levels");
    db.execSQL("DROP TABLE IF EXISTS access_templates_access_details_access_levels");
  }


  /**
   * Recreates guest_list_view as the UNION ALL of three SELECTs. The first takes guests with their
   * own access details that are due today. The second takes quick credentials through access
   * templates. The third takes guests reached through access templates, with reusable set to 1.
   * The selected facility id is written into the view text as a literal, so the view stays tied to
   * the facility selected when it was built and must be rebuilt when that selection changes.
   */
  public static void createGuestListView(Context context) {
    AppPreferences preferences = new AppPreferences(context);
    // The guest branch fixes the column order for the whole view: 14 columns, with quick 0 and
    // reusable 0. UNION ALL matches columns by position, so the other branches must list the same
    // 14 in the same order. Its WHERE tests columns of the left-joined tables, so rows without a
    // matching facility or access detail drop out as they would with inner joins.
    String guestQuery = "SELECT " +
        " G.guest_id as guest_id, " +
        "G.first_name||' ' || G.last_name as name, " +
        " G.affiliation as affiliation," +
        " G.guest_type as guest_type," +
        " G.photo as photo," +
        " G.check_in_status as check_in_status," +
        " G.scan_status as scan_status," +
        " 0 as quick," +
        " guest_access_details.guest as guest," +
        " guest_access_details.credential as credential," +
        " guest_issue_history.reusable_RFID as reusable_rfid," +
        " guest_issue_history.RFID as RFID," +
        " guest_issue_history.tag_type as credential_type, " +
        " 0 as reusable " +
        " FROM credentials as G" +
        " LEFT JOIN credential_facilities AS guest_facility ON G.guest_id=guest_facility.guest_mapping_id" +
        " LEFT JOIN  credential_matching_access_levels  AS  TMAC ON guest_facility.guest_mapping_id=TMAC.guest_mapping_id " +
        "LEFT JOIN credential_access_detail as guest_access_details on TMAC.access_level_mapping_id=guest_access_details.access_details_mapping_id" +
        " LEFT JOIN credential_issue_history as guest_issue_history ON TMAC.guest_mapping_id=guest_issue_history.guest_mapping_id" +
        " WHERE G.status=1  AND G.deleted=0  AND guest_facility.facility_id='" + preferences.getString("selected_facility_id") + "'" +
        "  AND  ( guest_access_details.access_pattern IN (1,3,4,5) OR G.is_event_matching=1) AND G.is_due_today=1 ";

    // Quick credentials have no affiliation, type, photo or issue history here, so those columns
    // are filled with '' or 0 to keep the positions aligned. GROUP BY QC.credential_id collapses
    // the rows that the facility and template joins multiply, leaving one row per quick
    // credential. The guest branches have no GROUP BY, so a guest joined to several access rows
    // can appear more than once.
    String quickQuery = " UNION ALL" +
        " SELECT " +
        " QC.credential_id as guest_id, " +
        "QC.credential_name " +
        " AS name, " +
        "'' as affiliation," +
        " '' as guest_type, " +
        " '' as photo," +
        "QC.check_in_status " +
        " AS check_in_status," +
        "QC.scan_status " +
        " AS scan_status," +
        " 1 as quick, " +
        " 0 as guest," +
        " 0 as credential, " +
        " '' as reusable_rfid," +
        " QC.RFID as RFID," +
        " '' as credential_type, " +
        " 0 as reusable " +
        " FROM quick_credentials AS QC " +
        " LEFT JOIN quick_credentials_facilities AS QCF ON QC.credential_id=QCF.quick_credential_mapping_id" +
        " LEFT JOIN quick_credentials_matching_access_levels AS QCMAC ON QC.credential_id=QCMAC.quick_credential_mapping_id" +
        " LEFT JOIN access_templates AS AT ON QCMAC.template_id=AT.template_id " +
        "LEFT JOIN access_templates_access_details ATD ON AT.template_id=ATD.access_template_id" +
        " WHERE QC.status=1  AND QC.deleted=0  AND QCF.facility_id='" + preferences.getString("selected_facility_id") + "' " +
        " AND AT.deleted=0  AND  ( ATD.access_pattern IN (1,3,4,5) OR QC.is_event_matching=1) GROUP BY QC.credential_id";


    // This branch takes guests whose access comes from a template (TMAC.access_template_id!=0)
    // rather than their own access detail, and marks them with reusable 1. Unlike the first branch
    // it has no is_due_today condition.
    String reusableQuery = " UNION All SELECT " +
        " G.guest_id as guest_id, " +
        "G.first_name||' ' || G.last_name as name, " +
        " G.affiliation as affiliation," +
        " G.guest_type as guest_type," +
        " G.photo as photo," +
        " G.check_in_status as check_in_status," +
        " G.scan_status as scan_status," +
        " 0 as quick," +
        " 0 as guest," +
        " 0 as credential," +
        " guest_issue_history.reusable_RFID as reusable_rfid," +
        " guest_issue_history.RFID as RFID," +
        " guest_issue_history.tag_type as credential_type, " +
        "  1 as reusable " +
        " FROM credentials as G" +
        " LEFT JOIN credential_facilities AS guest_facility ON G.guest_id=guest_facility.guest_mapping_id" +
        " LEFT JOIN  credential_matching_access_levels  AS  TMAC ON guest_facility.guest_mapping_id=TMAC.guest_mapping_id " +
        "LEFT JOIN access_templates as guest_access_templates on TMAC.access_template_id=guest_access_templates.template_id " +
        "LEFT JOIN access_templates_access_details as guest_access_details on guest_access_templates.template_id=guest_access_details.access_template_id" +
        " LEFT JOIN credential_issue_history as guest_issue_history ON TMAC.guest_mapping_id=guest_issue_history.guest_mapping_id" +
        " WHERE TMAC.access_template_id!=0 and G.status=1  AND G.deleted=0  AND guest_facility.facility_id='" + preferences.getString("selected_facility_id") + "'" +
        "  AND  ( guest_access_details.access_pattern IN (1,3,4,5) OR G.is_event_matching=1)";


    // quickQuery and reusableQuery both begin with UNION ALL, so guestQuery has to come first for
    // the statement to parse.
    String createView = "CREATE VIEW guest_list_view AS " + guestQuery + quickQuery + reusableQuery;


    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
    // CREATE VIEW fails when the view already exists, so it is dropped first. That makes this
    // method safe to call again, for example after a facility change.
    db.execSQL("DROP VIEW IF EXISTS guest_list_view");
    db.execSQL(createView);
    DatabaseManager.getInstance().closeDatabase();

  }

  /**
   * Sets the default add flags for the logged-in account. Web operators get no defaults and depend
   * only on the permission ids. Everyone else is granted adding by default. Any exception,
   * including one from reading preferences or the login data, is printed, and the flags keep their
   * previous values.
   */
  public static void init(AppPreferences preferences) {

    try {
      LoginDataEntity loginDataEntity = new LoginDataEntity();
      loginDataEntity.loadData(preferences.getString("account_id"));
      permissions.clear();
      // If getString returns null for account_module, this call throws and the catch leaves the
      // flags unchanged.
      if (preferences.getString("account_module").equalsIgnoreCase("GuestList")) {
        // isWebOperator also clears and, for web operators, reloads the permission list, so init
        // refreshes the results of the can* checks as well as the defaults.
        if (isWebOperator(preferences)) {
          defaultAddCredentials = false;
        } else {
          defaultAddCredentials = true;
        }

      } else {

        if (isWebOperator(preferences)) {
          defaultAddCredentials = false;
          defaultAddQuickCredentials = false;
          defaultAddReusableCredentials = false;
        } else {
          defaultAddCredentials = true;
          defaultAddQuickCredentials = true;
          defaultAddReusableCredentials = true;
        }

      }


    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Returns true only when the stored login type is "web" and the user type is "operator", both
   * compared without case. In that case it also loads the permission ids. loadPermissions returns
   * true even when its query throws, so a web operator is still reported as one, possibly with an
   * empty or partial list. An exception while reading the login data returns false.
   */
  public static boolean isWebOperator(AppPreferences preferences) {

    try {
      LoginDataEntity loginDataEntity = new LoginDataEntity();
      loginDataEntity.loadData(preferences.getString("account_id"));
      // The list is cleared before the type check, so for accounts that are not web operators the
      // can* checks rely only on the default flags.
      permissions.clear();
      if ("web".equalsIgnoreCase(loginDataEntity.getLoginType()) &&
          "operator".equalsIgnoreCase(loginDataEntity.getUserType())) {
        return loadPermissions();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }


  /**
   * Web operators work within the rights of the permissions table; see isWebOperator.
   */
  public static boolean hasRoleRestrictions(AppPreferences preferences) {
    // Delegates to isWebOperator, so this check also clears and possibly reloads the permission
    // list.
    return isWebOperator(preferences);
  }

  /**
   * Appends each permission_id row to the static list without clearing it first. Callers clear it
   * beforehand, and a repeated call would only duplicate entries, which contains() ignores. The
   * read runs inside a transaction, and the finally block both ends the transaction and releases
   * the database.
   */
  public static boolean loadPermissions() {
    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
    try {
      db.beginTransaction();
      String query = "SELECT * FROM permissions";
      Cursor cursor = db.rawQuery(query, null);
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          do {
            String string = cursor.getString(cursor.getColumnIndex("permission_id"));
            permissions.add(string);
          } while (cursor.moveToNext());
        }
        cursor.close();
      }
      db.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
      return true;
    } finally {
      db.endTransaction();
      DatabaseManager.getInstance().closeDatabase();
    }
    return true;
  }

  /**
   * True when CREDPLUS_ADD_CREDENTIALS was loaded or init set the default. Before either has run,
   * the list is empty and the flag is false, so this returns false.
   */
  public static boolean canAddGuest() {
    return permissions.contains("CREDPLUS_ADD_CREDENTIALS") || defaultAddCredentials;
  }

  public static boolean canAddQuickCredential() {
    return permissions.contains("CREDPLUS_ADD_QUICK_CREDENTIALS") || defaultAddQuickCredentials;
  }

  public static boolean canAddReusableCredential() {
    return permissions.contains("CREDPLUS_ADD_REUSABLE_CREDENTIALS") || defaultAddReusableCredentials;
  }

  /**
   * Edit rights have no default flag, so only a loaded permission id grants them. After
   * isWebOperator runs for an account that is not a web operator, the list is empty and this
   * returns false.
   */
  public static boolean canEditGuest() {
    return permissions.contains("CREDPLUS_EDIT_CREDENTIALS");
  }

  public static boolean canEditQuickCredential() {
    return permissions.contains("CREDPLUS_EDIT_QUICK_CREDENTIALS");
  }
  /**
   * Like the edit checks, this has no default, so only the loaded permission id grants it.
   */
  public static boolean canManageCapacityLimits() {
    return permissions.contains("CREDPLUS_CAPACITY_LIMITS");
  }
  /**
   * static synchronized locks on DbUtil.class, so scans handled by this method run one at a time;
   * the other methods do not take that lock. Only the first row of the lookup is used. No row
   * hands off to the server lookup. A row must pass the tag acceptance test, the deleted and
   * status checks, and then the scheduling or expected-id checks before a scan screen opens.
   */
  public static synchronized void validateTagAndPerformAction(final Context context, String tag, String guestIdParam, boolean isAutoCheckOut) {
    Logger.log("Scanned Tag Value ", " " + tag);
    // The two case forms are compared with LOWER(column) and UPPER(column). For example, tag
    // "aB12" binds "ab12" and "AB12", so a stored "Ab12" matches through LOWER and a stored "AB12"
    // matches either way.
    String tagUpperCase = tag.toUpperCase();
    String tagLowerCase = tag.toLowerCase();

    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
    StringBuilder sb = new StringBuilder();
    // guest_type is the literal '0' for rows from credentials and '1' for rows from
    // quick_credentials, and every later branch tests that string. Quick rows also report
    // tag_status '1', tag_type '0' and reusable_id '0'.
    sb.append("SELECT  g.guest_id guest_id,  g.deleted guest_deleted,  g.status guest_status,  " +
    		"g.badge_tag guest_badge_tag,  gih.RFID rfid,  gih.status tag_status, '0' guest_type, " +
    		"gih.tag_type tag_type , gih.reusable_RFID reusable_id ");
    sb.append(" FROM credentials as g LEFT JOIN credential_issue_history as gih ON g.guest_id = gih.guest_mapping_id WHERE LOWER(gih.RFID)=?" +
        " OR UPPER(gih.RFID)=?");
    sb.append(" OR LOWER(g.badge_tag)=?" +
        " OR UPPER(g.badge_tag)=?");

    sb.append(" UNION ALL ");

    sb.append("SELECT " +
        "  qc.credential_id guest_id, " +
        " qc.deleted guest_deleted," +
        " qc.status guest_status, " +
        "'' guest_badge_tag, " +
        " qc.RFID rfid, " +
        "'1' tag_status, " +
        "'1' guest_type, '0' tag_type, '0' reusable_id");
    sb.append(" FROM quick_credentials as qc ");
    sb.append(" WHERE LOWER(qc.RFID)=? OR " +
        " UPPER(qc.RFID)=?");

    Logger.log("DbUtil", "Query" + sb + " tag:" + tag);
    // The six placeholders bind in order. The first four belong to the credentials branch (RFID
    // lower and upper, then badge_tag lower and upper) and the last two to quick RFIDs. Any change
    // to the query has to keep this order.
    Cursor c = db.rawQuery(sb.toString(), new String[]{tagLowerCase, tagUpperCase, tagLowerCase,
        tagUpperCase, tagLowerCase, tagUpperCase});
    // No local row can mean the credential is not in the local tables yet, so the server is asked.
    // The cursor is still closed after the branch.
    if (!c.moveToFirst()) {
      fetchGuestDetails(context, tag, isAutoCheckOut);
    } else {
      Logger.log("DbUtil", "validateTagAndPerformDesiredAction: query executed");
      int tagType = c.getInt(c.getColumnIndex("tag_type"));
      String guestId = c.getString(c.getColumnIndex("guest_id"));
      String badgeTag = c.getString(c.getColumnIndex("guest_badge_tag"));
      String guestType = c.getString(c.getColumnIndex("guest_type"));
      String reusableId = c.getString(c.getColumnIndex("reusable_id"));
      int tagStatus = c.getInt(c.getColumnIndex("tag_status"));
      String isDeleted = c.getString(c.getColumnIndex("guest_deleted"));
      String guestStatus = c.getString(c.getColumnIndex("guest_status"));

      // Both the badge tag and the scanned tag are lowercased so the equality tests below ignore
      // case, in line with the SQL lookup.
      if (!TextUtils.isEmpty(badgeTag)){
        badgeTag = badgeTag.toLowerCase();
      }

      if (!TextUtils.isEmpty(tag)){
        tag = tag.toLowerCase();
      }
      // A badge_print_enable value of 1 lets a scan of the badge tag itself pass the acceptance
      // test below.
      boolean isScanAnyBadgePrintAndGivenAccessEnabled = (new AppPreferences(context)).getInt("badge_print_enable") == 1;

      // Accepted: an active tag other than the badge tag, or the badge tag when badge printing is enabled
      if (!((tagStatus == 1 && !TextUtils.equals(badgeTag, tag))
          || (isScanAnyBadgePrintAndGivenAccessEnabled && TextUtils.equals(badgeTag, tag)))) {
        // Example: tagStatus 1 with a tag equal to the badge tag and badge printing off fails both
        // conditions and shows this error. The same scan with badge_print_enable 1 passes through
        // the second condition. A tagStatus of 0 with any other tag also lands here.
        showError(context, context.getString(R.string.msg_tag_not_in_db));
      }
      else if (isDeleted.equals("0")) {
        if (guestStatus.equals("1")) {
          // Without guestIdParam the scheduling check decides. With it, the scanned credential
          // must have that exact id.
          if (guestIdParam == null) {
            // No expected credential given: check whether the scanned credential is scheduled for today
            if (guestType.equals("1")) {
              if (isQuickCredentialScheduledForToday(context, guestId)) {
                startScanActivity(context, guestId, guestType, isAutoCheckOut, tagType, reusableId, false);
              } else {
                // Not being scheduled today is not a rejection by itself: checkInCredential still
                // opens the screen, with checkScheduledForToday true, when the credential is at
                // the selected facility, has a non-zero status and is not deleted. isDeleted is
                // "0" at this point, and Boolean.parseBoolean("0") is false.
                checkInCredential(context, null, null, guestId, isAutoCheckOut, guestType, tagType, tagStatus, reusableId, Boolean.parseBoolean(isDeleted));
              }
            } else {
              if (isGuestScheduledForToday(context, guestId)) {
                Logger.log("DbUtil", "validateTagAndPerformDesiredAction: credential scheduled for the today");
                startScanActivity(context, guestId, guestType, isAutoCheckOut, tagType, reusableId, false);
              } else {
                Logger.log("DbUtil", "validateTagAndPerformDesiredAction: credential is not scheduled for the today");
                checkInCredential(context, null, null, guestId, isAutoCheckOut, guestType, tagType, tagStatus, reusableId, Boolean.parseBoolean(isDeleted));
              }
            }
          } else {
            if (guestId.equals(guestIdParam)) {
              if (guestType.equals("1")) {
                startScanActivity(context, guestId, guestType, isAutoCheckOut, tagType, reusableId, false);
              } else {
                // For guests the expected id alone is not enough: a matching access level row for
                // this tag type is also needed. A count of 0 falls back to the facility and status
                // check.
                int matchCount = countMatchingAccessLevels(tagType, guestId, reusableId, context);
                if (matchCount > 0) {
                  startScanActivity(context, guestIdParam, guestType, isAutoCheckOut, tagType, reusableId, false);
                } else {
                  checkInCredential(context, null, null, guestId, isAutoCheckOut, guestType, tagType, tagStatus, reusableId, Boolean.parseBoolean(isDeleted));
                }
              }
            } else {
              showError(context, context.getString(R.string.msg_tag_not_in_db));
            }
          }
        } else {
          showError(context, context.getString(R.string.msg_tag_not_in_db));
        }
      } else {
        showError(context, context.getString(R.string.msg_tag_not_in_db));
      }
    }
    c.close();
  }

  /**
   * Posts the scanned tag to the guest details endpoint, and Volley delivers the answer to the
   * listener. On success the parsed Guests or QuickCredentials tree is stored on the worker pool,
   * and then checkInCredential runs on the UI thread with guestType "0" or "1". Known error codes
   * show an alert, while transport errors are only logged. When no network is available, nothing
   * is queued and a connection error is shown instead.
   */
  private static void fetchGuestDetails(final Context context, String tag,
                                        final boolean isAutoCheckOut) {
    LoginDataEntity loginDataEntity = new LoginDataEntity();
    String userId = new AppPreferences(context).getString("account_id");
    loginDataEntity.loadData(userId);
    // Fetch the credential details for the scanned tag from the server
    String url = "https://api.example" + context.getString(R.string.url_get_guest_details);
    Map<String, String> map = new HashMap<>();
    map.put("access_token", new AppPreferences(context).getString("access_token"));
    map.put("api_type", "device");
    map.put("device_api_mode", "production");
    map.put("scanned_tag", tag);
    // Locale.US keeps the digits ASCII whatever the device language. The date uses the device's
    // default time zone.
    SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    String Download_Date_Format = mdformat.format(new Date());
    map.put("DownloadDate", Download_Date_Format);

    // The access token is kept out of the log
    Map<String, String> loggedParams = new HashMap<>(map);
    loggedParams.remove("access_token");
    Logger.log("download", "Guest Details :-" + url + loggedParams.toString());
    ProgressRequest jsonRequest = new ProgressRequest(Request.Method.POST, url, map, new Response.Listener() {
      @Override
      public void onResponse(Object response) {
        // ProgressRequest hands the body over as Object, so it is cast to JSONObject before
        // handling.
        handleGuestResponse((JSONObject) response);
      }

      public void handleGuestResponse(JSONObject response) {
        try {
          Logger.log("response", "Guest Details :-" + response);

          // Only Status "success" stores data. Is_Guest "1" selects the guest model tree, and any
          // other value selects the quick credential tree.
          if (response.optString("Status").equals("success")) {
            // Credential Details are found and saved to local Db
            if (response.optString("Is_Guest").equals("1")) {

              // The builder is given each model class of the Guests tree, including access
              // details, their sub-parts, issue history and matching access levels, before the
              // response is parsed into Guests.
              final Guests guests = new ModelParserBuilder().register(Guests.class).register(Guest.class).register
                  (GuestFacilities.class).register
                  (GuestDepartments.class).register(AccessDetails.class).register(AccessDetailAccessTime.class).register(AccessDetailEventMarker
                  .class).register(AccessDetailEventType.class).register(AccessDetailSpecificDays.class)
                  .register(AccessDetailAccessLevels.class)
                  .register(IssueHistory.class).register(GuestMatchingAccessLevels.class).build().parse(response.toString(), Guests.class);

              // get(0) throws on an empty guest list. That exception is caught and printed below,
              // so nothing is stored and no screen opens.
              guests.getGuest().get(0).setUpdatedOn("");
              // The insert runs off the UI thread. checkInCredential is posted back to the UI
              // thread only when context is an AppCompatActivity; otherwise the data is stored but
              // no screen opens.
              TaskExecutor.getInstance().workerPool.execute(new Runnable() {
                @Override
                public void run() {
                  guests.insertIntoDb();
                  if (context instanceof AppCompatActivity) {
                    ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        // Passing the parsed guests makes checkInCredential take the id, facility,
                        // status and deleted flag from them instead of the local tables. The empty
                        // id and zero placeholders here are overwritten there.
                        checkInCredential(context, guests, null, "", isAutoCheckOut, "0", 0, 0, "", false);
                      }
                    });
                  }

                }
              });
            } else {
              final QuickCredentials quickCredentials = new ModelParserBuilder().register(QuickCredentials.class)
                  .register(QuickCredential.class)
                  .register(QuickCredentialFacilities.class).register(QuickCredentialDepartments.class)
                  .register(QuickCredentialMatchingAccessLevels.class)
                  .build().parse(response.toString(), QuickCredentials.class);

              quickCredentials.getQuickCredentials().get(0).setUpdatedOn("");
              TaskExecutor.getInstance().workerPool.execute(new Runnable() {
                @Override
                public void run() {
                  quickCredentials.insertIntoDb();
                  if (context instanceof AppCompatActivity) {
                    ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        // For quick credentials checkInCredential forces tagType to 0, and
                        // guestType "1" makes startScanActivity send quick_credential_id.
                        checkInCredential(context, null, quickCredentials, "", isAutoCheckOut, "1", 0, 0, "", false);
                      }
                    });
                  }

                }
              });
            }
          } else if (response.optString("code").equals("1100")) {
            //If the access is not found for the tag
            DbUtil.showError(context, context.getString(R.string.msg_tag_not_in_db));
          } else if (response.optString("error").equals("110")) {
            //If the user access token is invalid
            DbUtil.showError(context, context.getString(R.string.invalid_access_token_error));
          } else if (response.optString("error").equals("119")) {
            //If the access is invalid
            DbUtil.showError(context, context.getString(R.string.invalid_access_error));
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }, null, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {

        // Transport failures are only logged, and the user sees no alert for them.
        Logger.log("response", "Error Message :-" + volleyError.toString());
      }
    });

    // The request is built in either case but queued only when a network is available. The queue
    // is reached through the application context.
    if (AppUtils.isNetworkAvailable(context)) {
      VolleySingleton.getInstance(context.getApplicationContext()).getRequestQueue().add(jsonRequest);
    } else {
      DbUtil.showError(context, context.getString(R.string.internet_connection_error));
    }
  }

  /**
   * Takes its data from one of three sources: parsed guests, parsed quick credentials, or, when
   * both are null, the local tables through getCredentialFacilityId. When a parsed list holds
   * several entries, the loops keep the last entry's values. credentialFacilityId stays 0 unless a
   * facility equals the selected one, so only a facility match, a non-zero status and not deleted
   * together open the scan screen.
   */
  private static void checkInCredential(Context context, Guests guests, QuickCredentials quickCredentials,
                                        String guestId, boolean isAutoCheckOut, String guestType,
                                        int tagType, int tagStatus, String reusableId, boolean isDeleted) {
    // Check the credential facility is assigned to the currently active facility and the credential status is not suspend or inactive
    int credentialFacilityId = 0;


    if (guests != null) {
      for (Guest guest : guests.getGuest()) {
        guestId = String.valueOf(guest.getGuestId());
        for (GuestFacilities facilities : guest.getFacilities()) {
          // Integer.parseInt throws NumberFormatException if selected_facility_id is empty or not
          // numeric. On the server path that exception propagates out of the UI-thread runnable.
          if (facilities.getFacilityId() == Integer.parseInt(new AppPreferences(context).getString("selected_facility_id"))) {
            credentialFacilityId = facilities.getFacilityId();
          }
        }
        // With several issue history entries, the last entry's tag type and reusable id win. With
        // none, the incoming tagType and reusableId are kept.
        for (IssueHistory history : guest.getIssueHistory()) {
          tagType = history.getTagType();
          reusableId = String.valueOf(history.getReusableRfidId());
        }
        // For parsed guests the guest's own status takes the place of the tag status in the final
        // check.
        tagStatus = guest.getStatus();
        isDeleted = guest.isDeleted();
        Log.e("DbUtil", "Guest: " + guestId);
      }
    } else if (quickCredentials != null) {
      for (QuickCredential credential : quickCredentials.getQuickCredentials()) {
        guestId = String.valueOf(credential.getCredentialId());
        for (QuickCredentialFacilities facilities : credential.getFacilitities()) {
          if (facilities.getFacilityId() == Integer.parseInt(new AppPreferences(context).getString("selected_facility_id"))) {
            credentialFacilityId = facilities.getFacilityId();
          }
        }
        // Quick credentials have no issue history, so the tag type is forced to 0.
        tagType = 0;
        tagStatus = credential.getStatus();
        isDeleted = credential.getDeleted();
        Log.e("DbUtil", "responseQuickCredentials: " + guestId);
      }
    } else {
      //get credential facilityId from the localDb
      credentialFacilityId = getCredentialFacilityId(context, guestId, guestType);
      Log.e("DbUtil", "getCredentialDetailsNotScheduledForToday: " + guestId);
    }

    // Open the scan screen when the credential belongs to the selected facility and is active
    if (credentialFacilityId == Integer.parseInt(new AppPreferences(context).getString("selected_facility_id")) &&
        tagStatus != 0 && !isDeleted) {
      // Example: a local credential mapped to facilities 4 and 7, with 7 selected, gets 7 back
      // from getCredentialFacilityId, so with tagStatus 1 and not deleted the screen opens. Mapped
      // only to 4, it gets 4 back and the error is shown.
      startScanActivity(context, guestId, guestType, isAutoCheckOut, tagType, reusableId, true);
      Log.e("DbUtil", "performCheckIn: " + guestId);
    } else {
      DbUtil.showError(context, context.getString(R.string.msg_tag_not_in_db));
    }
  }

  /**
   * Returns the selected facility id when the credential is mapped to it. Otherwise it returns the
   * last facility id read, or 0 when there are no rows. guestType "0" reads credential_facilities
   * and any other value reads quick_credentials_facilities. Callers only test equality with the
   * selected facility, so every non-matching result means rejection.
   */
  private static int getCredentialFacilityId(Context context, String credentialId, String guestType) {
    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
    int credentialFacilityId = 0;
    if (guestType.equals("0")) {
      String query = "select facility_id from credential_facilities where guest_mapping_id=?";
      Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(credentialId)});
      if (cursor.moveToFirst()) {
        do {
          credentialFacilityId = cursor.getInt(cursor.getColumnIndex("facility_id"));
          if (credentialFacilityId == Integer.parseInt(new AppPreferences(context).getString("selected_facility_id"))) {
            credentialFacilityId = cursor.getInt(cursor.getColumnIndex("facility_id"));
            break;
          }
        } while (cursor.moveToNext());
      }
      cursor.close();
    } else {
      String query = "select facility_id from quick_credentials_facilities where quick_credential_mapping_id=?";
      Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(credentialId)});
      if (cursor.moveToFirst()) {
        do {
          credentialFacilityId = cursor.getInt(cursor.getColumnIndex("facility_id"));
          if (credentialFacilityId == Integer.parseInt(new AppPreferences(context).getString("selected_facility_id"))) {
            credentialFacilityId = cursor.getInt(cursor.getColumnIndex("facility_id"));
            break;
          }
        } while (cursor.moveToNext());
      }
      cursor.close();
    }
    DatabaseManager.getInstance().closeDatabase();
    return credentialFacilityId;
  }


  /**
   * Shows an alert titled with the app name and then plays the notification feedback configured in
   * preferences.
   */
  private static void showError(Context context, String error) {
    AppUtils.showAlert(context, context.getResources().getString(R.string.app_name), error);
    AppUtils.logAndPlayNotificationFeedback(context, new AppPreferences(context));
  }

  /**
   * Chooses the detail scan screen when device_setting_detail_view is "1" and the simple one
   * otherwise. guestType "0" sends guest_id, and reusableId only for tagType 1; any other
   * guestType sends quick_credential_id. auto becomes checkScheduledForToday, which is true only
   * on calls from checkInCredential.
   */
  private static void startScanActivity(Context context, String guestId, String guestType,
                                        boolean isAutoCheckOut, int tagType, String reusableId, boolean auto) {
    Intent intent = null;
    if (new AppPreferences(context).getString("device_setting_detail_view").equalsIgnoreCase("1")) {
      intent = new Intent(context, ActScanDetailView.class);
    } else {
      intent = new Intent(context, ActScanSimpleView.class);
    }
    if (guestType.equals("0")) {
      Logger.log("DbUtil", "performCheckIn: fetching guest:-" + guestId);
      intent.putExtra("guestType", "guest");
      intent.putExtra("guest_id", guestId);
      intent.putExtra("tagType", tagType);
      if (tagType == 1) {
        intent.putExtra("reusableId", reusableId);
      }
      Logger.log("DbUtil", "performCheckIn: guest fetched:-" + guestId);
    } else {
      intent.putExtra("quick_credential_id", guestId);
      intent.putExtra("guestType", "quick");
      intent.putExtra("tagType", tagType);

    }
    intent.putExtra("checkScheduledForToday", auto);
    Logger.log("DbUtil", "performCheckIn: activity started");
    context.startActivity(intent);
    // With auto check-out, context is cast to AppCompatActivity, so the cast throws for a
    // non-activity context. When the current screen is one of the two scan screens, it records its
    // check-out or close and finishes, leaving the newly started screen in its place.
    if (isAutoCheckOut) {
      AppCompatActivity activity = (AppCompatActivity) context;
      if (activity instanceof ActScanSimpleView) {
        ((ActScanSimpleView) activity).autoCheckOut();
        ((ActScanSimpleView) activity).finish();
      } else if (activity instanceof ActScanDetailView) {
        ((ActScanDetailView) activity).recordScanOnClose();
        ((ActScanDetailView) activity).finish();
      }
    }
  }

  /**
   * Sync counts as complete only when no scan row has is_sync 0 and imagestoupload is empty. The
   * image query runs only when no unsynced scan is found.
   */
  public static boolean isSyncComplete() {
    boolean isSyncComplete = false;

    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
    String query = "SELECT is_sync FROM scans WHERE is_sync =0 limit 1";
    Cursor c = db.rawQuery(query, null);
    if (c.moveToFirst()) {
      isSyncComplete = false;
      c.close();
    } else {
      c.close();
      query = "SELECT guest_id FROM imagestoupload";
      c = db.rawQuery(query, null);
      if (c.moveToFirst()) {
        isSyncComplete = false;
        c.close();
      } else {
        c.close();
        isSyncComplete = true;
      }
    }

    return isSyncComplete;
  }

  /**
   * For tagType 1 it counts rows tied to the reusable credential. If there are none, it reads that
   * credential's template and, when the template id is "0", returns 1 if the guest has any direct
   * access level row (access_template_id 0), else 0. For tagType 0 it returns the number of the
   * guest's direct rows, and other tag types return 0. Example: tagType 1, no reusable rows,
   * template "0", three direct rows gives 1, not 3.
   */
  public static int countMatchingAccessLevels(int tagType, String guestId, String reusableId,
                                              Context context) {
    int countC = 0;
    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();


    String query = "select * from  credential_matching_access_levels as cmal where cmal.reusable_credential_mapping_id=?";
    String q1 = "select rc.access_template_id  access_template_id  from  reusable_credentials as rc where rc.resuable_credential_id=?";
    String q2 = "select * from  credential_matching_access_levels as cmal where cmal.guest_mapping_id=? and " +
        "cmal.access_template_id=0 ";
    String q3 = "select  access_level_mapping_id,access_level_id, access_template_id, reusable_credential_mapping_id, guest_mapping_id from credential_matching_access_levels   \n" +
        " where guest_mapping_id=? " +
        "and  access_template_id = 0 ";
    String[] reusableArgs = new String[]{String.valueOf(reusableId)};
    String[] guestArgs = new String[]{String.valueOf(guestId)};

    Logger.log("query for find credential in guestlistvirew", "" + query);

    if (tagType == 1) {
      Cursor c = db.rawQuery(query, reusableArgs);
      if (c.getCount() > 0) {
        countC = c.getCount();
      } else {
        c.close();
        c = db.rawQuery(q1, reusableArgs);
        if (c.moveToFirst()) {
          String id = c.getString(c.getColumnIndex("access_template_id"));
          // A non-zero template id leaves countC at 0, so the caller rejects the scan through the
          // facility check path.
          if (id.equals("0")) {
            c.close();
            c = db.rawQuery(q2, guestArgs);
            if (c.getCount() > 0) {
              countC = 1;
            } else {
              countC = 0;
            }
          }
        }
      }
      c.close();
    } else if (tagType == 0) {
      Cursor c = db.rawQuery(q3, guestArgs);
      countC = c.getCount();
      c.close();
    }

    return countC;
  }
  /**
   * True when the guest is active, not deleted and mapped to the selected facility, and has an
   * access detail whose access_pattern is 1, 3, 4 or 5 or whose specific-days row matches. That
   * detail can be the guest's own (first branch, which also needs is_due_today=1) or one from a
   * template (second branch). Pattern 2 compares event_id with selected_event_id, pattern 1
   * compares one date with today, and pattern 3 tests today between from_date and to_date
   * inclusive. Other patterns make the CASE NULL, which fails the test.
   */
  public static final boolean isGuestScheduledForToday(Context context, String guestId) {
    long guestID = 0;
    // An empty id queries guest_id 0. A non-numeric id makes Long.valueOf throw before any query
    // runs.
    if (!TextUtils.isEmpty(guestId)) {
      guestID = Long.valueOf(guestId);
    }
    AppPreferences preferences = new AppPreferences(context);
    Calendar calendar = Calendar.getInstance();
    // Today's date in the device's default time zone. strftime reduces both sides to
    // year-month-day, so a stored value with a time part still matches on the same day.
    String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    String query = "SELECT " +
        " G.guest_id as guest_id" +
        " FROM credentials as G" +
        " LEFT JOIN credential_facilities AS guest_facility ON G.guest_id=guest_facility.guest_mapping_id" +
        " LEFT JOIN  credential_matching_access_levels  AS  TMAC ON guest_facility.guest_mapping_id=TMAC.guest_mapping_id " +
        "LEFT JOIN credential_access_detail as guest_access_details on TMAC.access_level_mapping_id=guest_access_details.access_details_mapping_id" +
        " LEFT JOIN credential_access_detail_specific_days AS CADSPD ON  guest_access_details.access_details_mapping_id=CADSPD.access_detail_mapping_id" +
        " WHERE G.guest_id=" + guestID + "" +
        " AND G.status=1  AND G.deleted=0  AND guest_facility.facility_id='" + preferences.getString("selected_facility_id") + "'" +
        "  AND  ( guest_access_details.access_pattern IN (1,3,4,5) OR( " +
        "CASE CADSPD.specific_days_pattern" +
        " WHEN 2 THEN CADSPD.event_id='" + preferences.getInt("selected_event_id") + "'" +
        " WHEN 1 THEN strftime('%Y-%m-%d','" + currentDate + "')=strftime('%Y-%m-%d',CADSPD.date)" +
        " WHEN 3 THEN strftime('%Y-%m-%d','" + currentDate + "') BETWEEN strftime('%Y-%m-%d',CADSPD.from_date) AND " +
        " strftime('%Y-%m-%d',CADSPD.to_date) END " +
        ")) AND G.is_due_today=1 ";


    String atdQuery = " UNION All SELECT " +
        " G.guest_id as guest_id " +
        " FROM credentials as G" +
        " LEFT JOIN credential_facilities AS guest_facility ON G.guest_id=guest_facility.guest_mapping_id" +
        " LEFT JOIN  credential_matching_access_levels  AS  TMAC ON guest_facility.guest_mapping_id=TMAC.guest_mapping_id " +
        "LEFT JOIN access_templates as guest_access_templates on TMAC.access_template_id=guest_access_templates.template_id " +
        "LEFT JOIN access_templates_access_details as guest_access_details on guest_access_templates.template_id=guest_access_details.access_template_id" +
        " LEFT JOIN access_templates_access_details_specific_days AS ATADSD ON  guest_access_details.access_detail_id=ATADSD.access_detail_mapping_id" +
        " WHERE G.guest_id=" + guestID + "" +
        " AND G.status=1  AND G.deleted=0  AND guest_facility.facility_id='" + preferences.getString("selected_facility_id") + "'" +
        "  AND  ( guest_access_details.access_pattern IN (1,3,4,5) OR( " +
        "CASE ATADSD.specific_days_pattern" +
        " WHEN 2 THEN ATADSD.event_id='" + preferences.getInt("selected_event_id") + "'" +
        " WHEN 1 THEN strftime('%Y-%m-%d','" + currentDate + "')=strftime('%Y-%m-%d',ATADSD.date)" +
        " WHEN 3 THEN strftime('%Y-%m-%d','" + currentDate + "') BETWEEN strftime('%Y-%m-%d',ATADSD.from_date) AND" +
        "  strftime('%Y-%m-%d',ATADSD.to_date) END " +
        "))";

    Logger.log("DbUtil", "isGuestIsScheduledForToday: Query:-" + query + atdQuery);
    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

    // Any returned row means scheduled. The finally block closes the cursor and releases the
    // database on both the true and false paths.
    Cursor cursor = db.rawQuery(query + atdQuery, null);
    try {
      if (cursor.moveToFirst()) {
        Logger.log("DbUtil", "isGuestIsScheduledForToday: found:-" + guestID);
        return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      cursor.close();
      DatabaseManager.getInstance().closeDatabase();
    }

    return false;
  }

  /**
   * The same scheduling test for quick credentials, which reach access details only through
   * templates. The template must not be deleted, and GROUP BY keeps one row per credential. There
   * is no is_due_today condition here.
   */
  public static final boolean isQuickCredentialScheduledForToday(Context context, String guestId) {
    long guestID = 0;
    if (!TextUtils.isEmpty(guestId)) {
      guestID = Long.valueOf(guestId);
    }
    AppPreferences preferences = new AppPreferences(context);
    Calendar calendar = Calendar.getInstance();
    String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());

    String query = " SELECT " +
        " QC.credential_id as guest_id " +
        " FROM quick_credentials AS QC " +
        " LEFT JOIN quick_credentials_facilities AS QCF ON QC.credential_id=QCF.quick_credential_mapping_id" +
        " LEFT JOIN quick_credentials_matching_access_levels AS QCMAC ON QC.credential_id=QCMAC.quick_credential_mapping_id" +
        " LEFT JOIN access_templates AS AT ON QCMAC.template_id=AT.template_id " +
        "LEFT JOIN access_templates_access_details ATD ON AT.template_id=ATD.access_template_id" +
        " LEFT JOIN access_templates_access_details_specific_days ATSD ON ATD" +
        ".access_detail_id=ATSD.access_detail_mapping_id" +
        " WHERE QC.credential_id=" + guestID + "" +
        " AND QC.status=1  AND QC.deleted=0  AND QCF.facility_id='" + preferences.getString("selected_facility_id") + "' " +
        " AND AT.deleted=0  AND  ( ATD.access_pattern IN (1,3,4,5) OR( " +
        "CASE ATSD.specific_days_pattern" +
        " WHEN 2 THEN ATSD.event_id='" + preferences.getInt("selected_event_id") + "'" +
        " WHEN 1 THEN strftime('%Y-%m-%d','" + currentDate + "')=strftime('%Y-%m-%d',ATSD.date)" +
        " WHEN 3 THEN strftime('%Y-%m-%d','" + currentDate + "') BETWEEN strftime('%Y-%m-%d',ATSD.from_date) AND" +
        "  strftime('%Y-%m-%d',ATSD.to_date) END " +
        ")) GROUP BY QC.credential_id";


    Logger.log("DbUtil", "isQuickCredentialIsScheduledForToday: Query:-" + query);
    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

    Cursor cursor = db.rawQuery(query, null);
    try {
      if (cursor.moveToFirst()) {
        Logger.log("DbUtil", "isQuickCredentialIsScheduledForToday: found:-" + guestID);
        return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      cursor.close();
      DatabaseManager.getInstance().closeDatabase();
    }

    return false;
  }

  /**
   * Rebuilds the is_event_matching flags of all stored guests and quick credentials for the given
   * event id (as stored in selected_event_id; -1 is no event), in the background.
   */
  public static void resetEvent(String eventId) {
    // Long.parseLong throws on a non-numeric id before either refresh is queued. Both refreshes
    // run on the worker pool, so they can finish in either order and after this method returns.
    long id = Long.parseLong(eventId);
    refreshEventMatchingGuests(id);
    refreshEventMatchingQuickCredentials(id);
  }

  /**
   * On the worker pool, collects the ids of guests whose specific-days rules match the event or
   * today. It looks through their own access details (template id <= 0) and through templates
   * (template id != 0), then sets is_event_matching to 1 for those guests and to 0 for all other
   * credentials rows.
   */
  public static void refreshEventMatchingGuests(final long eventId) {
    TaskExecutor.getInstance().workerPool.execute(new Runnable() {
      @Override
      public void run() {
        try {
          String currentTimestamp = AppUtils.getCurrentTimestamp();

          String guestConcatQuery1 = "SELECT group_concat(guest_mapping_id) AS guest_matching_ids FROM credential_access_detail_specific_days AS ADS " +
              " INNER JOIN credential_matching_access_levels AS MAD ON ADS.access_detail_mapping_id=MAD.access_level_mapping_id" +
              " WHERE MAD.access_template_id<=0 " +
              " AND (CASE ADS.specific_days_pattern" +
              " WHEN 2 THEN ADS.event_id=" + eventId + "" +
              " WHEN 1 THEN strftime('%Y-%m-%d','" + currentTimestamp + "')=strftime('%Y-%m-%d',ADS.date)" +
              " WHEN 3 THEN strftime('%Y-%m-%d','" + currentTimestamp + "') BETWEEN strftime('%Y-%m-%d',ADS.from_date) AND" +
              "  strftime('%Y-%m-%d',ADS.to_date) END " +
              ")";

          String guestConcatQuery2 = "select group_concat(guest_mapping_id)  AS guest_matching_ids from access_templates_access_details_specific_days as ATADSD " +
              "INNER JOIN credential_matching_access_levels AS MAD ON ATADSD.access_detail_mapping_id=MAD.access_level_mapping_id\n" +
              " WHERE MAD.access_template_id!=0  AND (CASE ATADSD.specific_days_pattern" +
              " WHEN 2 THEN ATADSD.event_id=" + eventId + "" +
              " WHEN 1 THEN strftime('%Y-%m-%d','" + currentTimestamp + "')=strftime('%Y-%m-%d',ATADSD.date)" +
              " WHEN 3 THEN strftime('%Y-%m-%d','" + currentTimestamp + "') BETWEEN strftime('%Y-%m-%d',ATADSD.from_date) AND" +
              "  strftime('%Y-%m-%d',ATADSD.to_date) END )";

          // The quoted placeholder keeps IN(...) from being empty. With no matches, the first
          // update touches no row and the second resets every credential to 0. Example: ids
          // "12,15" from the first query and "15" from the second give
          // IN('#PLACEHOLDER#',12,15,15), and the duplicate is harmless.
          StringBuilder sb = new StringBuilder("'#PLACEHOLDER#'");
          SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

          Cursor cursor = db.rawQuery(guestConcatQuery1, null);
          if (cursor.moveToFirst()) {
            String ids = cursor.getString(cursor.getColumnIndex("guest_matching_ids"));
            // group_concat yields NULL when no row matches, and TextUtils.isEmpty treats null as
            // empty, so nothing is appended.
            if (!TextUtils.isEmpty(ids)) {
              sb.append("," + ids);
            }
          }
          cursor.close();

          cursor = db.rawQuery(guestConcatQuery2, null);
          if (cursor.moveToFirst()) {
            String ids = cursor.getString(cursor.getColumnIndex("guest_matching_ids"));
            if (!TextUtils.isEmpty(ids)) {
              sb.append("," + ids);
            }
          }
          cursor.close();
          String updateWhereEvent = "guest_id IN(" + sb.toString() + ")";
          String updateWhereNotEvent = "guest_id NOT IN(" + sb.toString() + ")";
          ContentValues isMatchingValues = new ContentValues();
          isMatchingValues.put("is_event_matching", 1);
          db.update("credentials", isMatchingValues, updateWhereEvent, null);

          ContentValues isNotMatchingValues = new ContentValues();
          isNotMatchingValues.put("is_event_matching", 0);
          // NOT IN uses the same list as IN, so the two updates together cover the credentials
          // table, setting 1 for listed ids and 0 for the rest.
          db.update("credentials", isNotMatchingValues, updateWhereNotEvent, null);
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          DatabaseManager.getInstance().closeDatabase();
        }
      }
    });
  }

  /**
   * The same 1-or-0 rebuild for quick credentials, through template links only (template_id != 0),
   * using the same placeholder list. Here the event id is written inside quotes in the CASE.
   */
  public static void refreshEventMatchingQuickCredentials(final long eventId) {
    TaskExecutor.getInstance().workerPool.execute(new Runnable() {
      @Override
      public void run() {
        try {
          String currentTimestamp = AppUtils.getCurrentTimestamp();

          String quickConcatQuery = "select group_concat(quick_credential_mapping_id)  AS quick_matching_ids from access_templates_access_details_specific_days as ATADSD" +
              " INNER JOIN quick_credentials_matching_access_levels AS QMAD ON ATADSD" +
              ".access_detail_mapping_id=QMAD.access_detail_mapping_id" +
              " WHERE " +
              "  QMAD.template_id!=0" +
              " AND" +
              " ( " +
              "CASE ATADSD.specific_days_pattern WHEN 2 THEN ATADSD.event_id='" + eventId + "'" +
              " WHEN 1 THEN strftime('%Y-%m-%d','" + currentTimestamp + "')=strftime('%Y-%m-%d',ATADSD.date) " +
              " WHEN 3 THEN strftime('%Y-%m-%d','" + currentTimestamp + "') BETWEEN strftime('%Y-%m-%d',ATADSD.from_date) AND" +
              "  strftime('%Y-%m-%d',ATADSD.to_date) END)";

          StringBuilder sb = new StringBuilder("'#PLACEHOLDER#'");
          SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
          Cursor cursor = db.rawQuery(quickConcatQuery, null);
          if (cursor.moveToFirst()) {
            String ids = cursor.getString(cursor.getColumnIndex("quick_matching_ids"));
            if (!TextUtils.isEmpty(ids)) {
              sb.append("," + ids);
            }
          }
          cursor.close();
          String updateWhereEvent = "credential_id IN(" + sb.toString() + ")";
          String updateWhereNotEvent = "credential_id NOT IN(" + sb.toString() + ")";
          ContentValues isMatchingValues = new ContentValues();
          isMatchingValues.put("is_event_matching", 1);
          db.update("quick_credentials", isMatchingValues, updateWhereEvent, null);

          ContentValues isNotMatchingValues = new ContentValues();
          isNotMatchingValues.put("is_event_matching", 0);
          db.update("quick_credentials", isNotMatchingValues, updateWhereNotEvent, null);
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          DatabaseManager.getInstance().closeDatabase();
        }
      }
    });

  }

  /**
   * Runs on the calling thread, unlike the refresh methods, and looks at one guest only. If either
   * rule lookup finds a row, it sets that guest's is_event_matching to 1. It never writes 0, so a
   * guest already flagged keeps the flag.
   */
  public static void markGuestEventMatching(final long eventId, final Guest guest) {
    String currentTimestamp = AppUtils.getCurrentTimestamp();

    String guestConcatQuery1 = "SELECT guest_mapping_id FROM credential_access_detail_specific_days AS ADS " +
        " INNER JOIN credential_matching_access_levels AS MAD ON ADS.access_detail_mapping_id=MAD.access_level_mapping_id" +
        " WHERE guest_mapping_id=" + guest.getGuestId() +
        " AND MAD.access_template_id<=0 " +
        " AND (CASE ADS.specific_days_pattern" +
        " WHEN 2 THEN ADS.event_id=" + eventId + "" +
        " WHEN 1 THEN strftime('%Y-%m-%d','" + currentTimestamp + "')=strftime('%Y-%m-%d',ADS.date)" +
        " WHEN 3 THEN strftime('%Y-%m-%d','" + currentTimestamp + "') BETWEEN strftime('%Y-%m-%d',ADS.from_date) AND" +
        "  strftime('%Y-%m-%d',ADS.to_date) END " +
        ")";

    String guestConcatQuery2 = "select guest_mapping_id from access_templates_access_details_specific_days as ATADSD " +
        "INNER JOIN credential_matching_access_levels AS MAD ON ATADSD.access_detail_mapping_id=MAD.access_level_mapping_id\n" +
        " WHERE guest_mapping_id=" + guest.getGuestId()
        + " AND MAD.access_template_id!=0  AND (CASE ATADSD.specific_days_pattern" +
        " WHEN 2 THEN ATADSD.event_id=" + eventId + "" +
        " WHEN 1 THEN strftime('%Y-%m-%d','" + currentTimestamp + "')=strftime('%Y-%m-%d',ATADSD.date)" +
        " WHEN 3 THEN strftime('%Y-%m-%d','" + currentTimestamp + "') BETWEEN strftime('%Y-%m-%d',ATADSD.from_date) AND" +
        "  strftime('%Y-%m-%d',ATADSD.to_date) END )";

    SQLiteDatabase db = null;
    try {

      db = DatabaseManager.getInstance().openDatabase();

      // UNION ALL puts both lookups in one cursor, and only the first row is read, so a match from
      // either branch is enough.
      String query = guestConcatQuery1 + " UNION ALL " + guestConcatQuery2;
      Cursor cursor = db.rawQuery(query, null);
      if (cursor.moveToFirst()) {
        String guestId = cursor.getString(cursor.getColumnIndex("guest_mapping_id"));
        if (!TextUtils.isEmpty(guestId)) {
          String updateWhereEvent = "guest_id =" + guest.getGuestId();
          ContentValues isMatchingValues = new ContentValues();
          isMatchingValues.put("is_event_matching", 1);
          db.update("credentials", isMatchingValues, updateWhereEvent, null);
        }
      }
      cursor.close();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      DatabaseManager.getInstance().closeDatabase();
    }
  }


  /**
   * Single-credential counterpart of refreshEventMatchingQuickCredentials, run on the calling
   * thread. It only sets the flag to 1, and the id comparison below repeats what the WHERE already
   * restricts.
   */
  public static void markQuickCredentialEventMatching(final long eventId, final QuickCredential credential) {
    String currentTimestamp = AppUtils.getCurrentTimestamp();

    String quickConcatQuery = "select quick_credential_mapping_id  from access_templates_access_details_specific_days as ATADSD" +
        " INNER JOIN quick_credentials_matching_access_levels AS QMAD ON ATADSD" +
        ".access_detail_mapping_id=QMAD.access_detail_mapping_id" +
        " WHERE " +
        " QMAD.quick_credential_mapping_id=" + credential.getCredentialId() +
        " AND QMAD.template_id!=0" +
        " AND" +
        " ( " +
        "CASE ATADSD.specific_days_pattern WHEN 2 THEN ATADSD.event_id='" + eventId + "'" +
        " WHEN 1 THEN strftime('%Y-%m-%d','" + currentTimestamp + "')=strftime('%Y-%m-%d',ATADSD.date) " +
        " WHEN 3 THEN strftime('%Y-%m-%d','" + currentTimestamp + "') BETWEEN strftime('%Y-%m-%d',ATADSD.from_date) AND" +
        "  strftime('%Y-%m-%d',ATADSD.to_date) END)";


    SQLiteDatabase db = null;
    try {
      db = DatabaseManager.getInstance().openDatabase();

      Cursor cursor = db.rawQuery(quickConcatQuery, null);
      if (cursor.moveToFirst()) {
        long credentialId = cursor.getLong(cursor.getColumnIndex("quick_credential_mapping_id"));
        if (credentialId == credential.getCredentialId()) {
          String updateWhereEvent = "credential_id=" + credential.getCredentialId();
          ContentValues isMatchingValues = new ContentValues();
          isMatchingValues.put("is_event_matching", 1);
          db.update("quick_credentials", isMatchingValues, updateWhereEvent, null);
        }
      }
      cursor.close();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      DatabaseManager.getInstance().closeDatabase();
    }
  }

  /**
   * On the worker pool, averages GUEST_SCAN_STATUS and scan_status over each credential's
   * non-deleted scans, skipping rows whose GUEST_SCAN_STATUS is 1, and writes the averages back. A
   * credentialId of 0 or less recomputes all credentials; a positive one limits the work to that
   * type and id. Example: scans with GUEST_SCAN_STATUS 0 and 2 give check_in_status 1.0.
   */
  public static void updateCheckInStatus(final int credentialType, final long credentialId) {
    TaskExecutor.getInstance().workerPool.execute(new Runnable() {
      @Override
      public void run() {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
          database.beginTransaction();
          StringBuilder sb = new StringBuilder();
          sb.append("SELECT S.credential_type,S.credential_id,avg(S.GUEST_SCAN_STATUS) AS " +
              "check_in_status, avg(S.scan_status) as scan_status" +
              "  FROM scans AS S ");
          // The alias is written both s and S, and the column is written in upper case in places.
          // SQLite identifiers ignore case, so these all refer to the same alias and column.
          sb.append("WHERE s.GUEST_SCAN_STATUS!=1 AND ");
          sb.append(" s.deleted=0 ");
          if (credentialId > 0) {
            sb.append(" AND S.credential_type=");
            sb.append(credentialType);
            sb.append(" AND S.credential_id=");
            sb.append(credentialId);
          }
          sb.append(" GROUP BY S.credential_type,S.credential_id");

          Cursor cursor = database.rawQuery(sb.toString(), null);
          if (cursor.moveToFirst()) {
            do {
              int id = cursor.getInt(cursor.getColumnIndex("credential_type"));
              // This local shadows the credentialId parameter. Inside the loop it holds the id
              // from the current row.
              long credentialId = cursor.getLong(cursor.getColumnIndex("credential_id"));
              double check_in_status = cursor.getDouble(cursor.getColumnIndex("check_in_status"));
              double scan_status = cursor.getDouble(cursor.getColumnIndex("scan_status"));
              ContentValues cv = new ContentValues();
              cv.put("check_in_status", check_in_status);
              cv.put("scan_status", scan_status);
              // credential_type 1 updates credentials by guest_id, and any other type updates
              // quick_credentials by credential_id.
              if (id == 1) {
                String where = "guest_id=" + credentialId;
                database.update("credentials", cv, where, null);
              } else {
                String where = "credential_id=" + credentialId;
                database.update("quick_credentials", cv, where, null);
              }
            } while (cursor.moveToNext());
          }
          cursor.close();
          // All updates commit together. On an exception setTransactionSuccessful is skipped, so
          // endTransaction rolls the updates back.
          database.setTransactionSuccessful();
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          database.endTransaction();
          DatabaseManager.getInstance().closeDatabase();
        }
      }
    });

  }

}
