/*
 * Builds every table in createTables, which both onCreate and onUpgrade run, so a version change
 * rebuilds an empty schema instead of moving rows across. The tables fall into groups: login and
 * device settings, account reference data, access templates with their access details, guests and
 * their child tables, quick and reusable credentials, contacts and devices, and scans. Mapping
 * tables carry no key and hold one row per link, tied to their parent through an id column.
 */
package com.zenrano.guestlist.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database and holds its schema: the tables the models, DbUtil, the screens and
 * the sync tasks read and write. Ids are the server's; a key column lets replace() overwrite a
 * downloaded row. Child rows are deleted by their parent id before they are written again. The
 * guest_list_view is made by DbUtil.createGuestListView for the selected facility.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The caller chooses the file name and version; raising the version makes SQLiteOpenHelper
     * call onUpgrade on the next open.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created.
        createTables(db);
    }

    /**
     * An older schema is dropped and made again; the data comes back with the next download.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The view is dropped before the tables it reads from.
        db.execSQL("DROP VIEW IF EXISTS guest_list_view");
        DbUtil.dropAllTables(db);
        // Every table comes back empty; IF NOT EXISTS has no effect here because all of them were
        // just dropped.
        createTables(db);
    }

    /**
     * Can run safely more than once: IF NOT EXISTS leaves existing tables and their rows
     * untouched, so running it on a live database only adds missing tables. It never alters a
     * table that already exists with older columns.
     */
    public void createTables(SQLiteDatabase db) {
        // Login
        db.execSQL("CREATE TABLE IF NOT EXISTS login_data (username TEXT, password TEXT, access_token TEXT,"
                + " account_id INTEGER, user_id INTEGER, device_id INTEGER, login_type TEXT, deviceudid TEXT,"
                + " UserType TEXT, account_module TEXT, badge_print_enable INTEGER)");
        // This table has no key column, so a second insert adds a second row instead of replacing
        // the first. Flags such as sound and vibrate are stored as TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS device_settings (account_id INTEGER, device_id INTEGER,"
                + " device_name TEXT, device_description TEXT, phone_dialer TEXT, details_upon_scanning TEXT,"
                + " assigned_to_id TEXT, assigned_to_name TEXT, manage_mode_password TEXT, sound TEXT, vibrate TEXT,"
                + " cell_phone TEXT, max_cdp_devices TEXT, date_format TEXT, time_format TEXT,"
                + " send_notification_to TEXT, notification_contact_id TEXT, notification_contact_name TEXT,"
                + " send_offline_notification TEXT, detailed_view TEXT)");
        // These three tables each link one owner id (user, account or device) to facilities, one
        // row per facility, with the facility name stored beside its id.
        db.execSQL("CREATE TABLE IF NOT EXISTS user_facilities (user_id INTEGER, facility_id INTEGER, facility_name TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS account_facilities (account_id INTEGER, facility_id INTEGER, facility_name TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS device_facilities (device_id INTEGER, facility_id INTEGER, facility_name TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS permissions (id INTEGER, account_id INTEGER, permission_id TEXT)");

        // Account data
        db.execSQL("CREATE TABLE IF NOT EXISTS guest_types (guest_type_id INTEGER UNIQUE, account_id INTEGER,"
                + " guest_type TEXT, cred_plus INTEGER, deleted INTEGER, updated_on TEXT)");
        // A UNIQUE department_id lets a replace() of a downloaded department overwrite the old
        // row. Its timestamp column is named update_on, so queries on this table must use that
        // name.
        db.execSQL("CREATE TABLE IF NOT EXISTS departments (department_id INTEGER UNIQUE, account_id INTEGER,"
                + " department_name TEXT, description TEXT, cred_plus INTEGER, medical_department TEXT, icon TEXT,"
                + " show_devices TEXT, update_on TEXT, deleted INTEGER)");
        // Facilities of a department; department_mapping_id ties each row to its department.
        db.execSQL("CREATE TABLE IF NOT EXISTS department_facilities (facility_id INTEGER, facility_name TEXT,"
                + " department_mapping_id INTEGER)");
        // access_levels has three child tables below, each linked back by access_level_id.
        db.execSQL("CREATE TABLE IF NOT EXISTS access_levels (access_level_id INTEGER UNIQUE, account_id INTEGER,"
                + " access_level_name TEXT, description TEXT, updated_on TEXT, deleted INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS access_levels_facilities (facility_id INTEGER, facility_name TEXT,"
                + " access_level_id INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS access_levels_departments (department_id INTEGER, department_name TEXT,"
                + " access_level_id INTEGER)");
        // Locations of an access level also carry their facility's id and name.
        db.execSQL("CREATE TABLE IF NOT EXISTS access_levels_locations (location_id INTEGER, location_name TEXT,"
                + " location_facility_id INTEGER, location_facility_name TEXT, access_level_id INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS event_types (event_type_id INTEGER UNIQUE, account_id INTEGER,"
                + " event_type TEXT, type TEXT, description TEXT, color TEXT, updated_on TEXT, deleted INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS event_type_facilities (facility_id INTEGER, facility_name TEXT,"
                + " event_id INTEGER)");
        // facility_id places each event in a single facility; event_date, event_status and
        // event_mode are TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS events (event_id INTEGER UNIQUE, account_id INTEGER, event_name TEXT,"
                + " event_type TEXT, event_date TEXT, facility_id INTEGER, facility_name TEXT, event_status TEXT,"
                + " event_mode TEXT, deleted INTEGER, updated_on TEXT)");
        // id is the unique key here; marker_id alone has no constraint, and marker_order holds
        // each marker's sort position.
        db.execSQL("CREATE TABLE IF NOT EXISTS event_markers (id INTEGER UNIQUE, account_id INTEGER, marker_id INTEGER,"
                + " event_id INTEGER, event_type TEXT, marker_name TEXT, marker_order INTEGER, start_time TEXT,"
                + " end_time TEXT, marker_status TEXT, activated_on TEXT, updated_on TEXT, deleted INTEGER)");
        // Unlike event_markers, its id has no UNIQUE constraint, so repeated inserts add duplicate
        // rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS account_markers (id INTEGER, event_marker TEXT, description TEXT,"
                + " markerType TEXT, event_type_id INTEGER, event_type TEXT, deleted INTEGER, updated_on TEXT,"
                + " marker_order INTEGER)");
        // Facilities for daily markers; daily_mapping_id ties each row to its marker.
        db.execSQL("CREATE TABLE IF NOT EXISTS daily_markers_facility_mapping (facility_id INTEGER, facility_name TEXT,"
                + " daily_mapping_id INTEGER)");
        // Each location belongs to one facility, named by facility_id and facility_name.
        db.execSQL("CREATE TABLE IF NOT EXISTS locations (location_id INTEGER UNIQUE, account_id INTEGER,"
                + " protocol_to_handle TEXT, location TEXT, description TEXT, facility_id INTEGER, facility_name TEXT,"
                + " default_facility TEXT, credplus INTEGER, protocol_to_handle_device TEXT, show_on_device INTEGER,"
                + " updated_on TEXT, deleted INTEGER)");
        // This table uses is_deleted where most other tables use deleted; capacity_limit is the
        // INTEGER limit itself.
        db.execSQL("CREATE TABLE IF NOT EXISTS capacity_limits (capacity_limit_id INTEGER UNIQUE, account_id INTEGER,"
                + " capacity_limit_name TEXT, description TEXT, capacity_limit INTEGER, is_deleted INTEGER,"
                + " updated_on TEXT)");
        // Locations counted by a capacity limit; capacity_limit_mapping_id ties them to it.
        db.execSQL("CREATE TABLE IF NOT EXISTS capacity_location_mapping (location_id INTEGER, location_name TEXT,"
                + " location_facility_id INTEGER, location_facility_name TEXT, capacity_limit_mapping_id INTEGER)");

        // Access templates
        db.execSQL("CREATE TABLE IF NOT EXISTS access_templates (template_id INTEGER UNIQUE, template_name TEXT,"
                + " deleted INTEGER, updated_on TEXT)");
        // This and the next two tables link a template to facilities, departments and devices
        // through access_template_id.
        db.execSQL("CREATE TABLE IF NOT EXISTS access_templates_facility_mapping (access_template_id INTEGER,"
                + " facility_id INTEGER, facility_name TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS access_templates_department_mapping (access_template_id INTEGER,"
                + " department_id INTEGER, department_name TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS access_templates_device_mapping (access_template_id INTEGER,"
                + " device_id INTEGER, device_name TEXT)");
        // PATTERN_COLUMNS is a compile-time constant, so using it here before its declaration
        // below works. The same columns appear in credential_access_detail, so templates and
        // guests store access patterns in the same form.
        db.execSQL("CREATE TABLE IF NOT EXISTS access_templates_access_details (access_detail_id INTEGER,"
                + " requires_escort TEXT, number_of_escort TEXT, guest TEXT, credential TEXT, protocol_to_handle TEXT,"
                + " access_pattern INTEGER, " + PATTERN_COLUMNS + ", time_of_access TEXT, access_template_id INTEGER)");
        // This and the next four tables are children of a template access detail, linked by
        // access_detail_mapping_id.
        db.execSQL("CREATE TABLE IF NOT EXISTS access_templates_access_details_event_types (event_type_id INTEGER,"
                + " event_type_name TEXT, type TEXT, access_detail_mapping_id INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS access_templates_access_details_event_markers (marker_id INTEGER,"
                + " marker_name TEXT, type TEXT, access_detail_mapping_id INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS access_templates_access_details_access_times (access_start_time TEXT,"
                + " access_end_time TEXT, access_detail_mapping_id INTEGER)");
        // A row can hold an event, a single date or a from/to range, with specific_days_pattern
        // stored beside them.
        db.execSQL("CREATE TABLE IF NOT EXISTS access_templates_access_details_specific_days ("
                + " specific_days_pattern INTEGER, event_id INTEGER, event_name TEXT, date TEXT, from_date TEXT,"
                + " to_date TEXT, access_detail_mapping_id INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS access_templates_access_details_access_levels (access_level_id INTEGER,"
                + " access_level_name TEXT, access_detail_mapping_id INTEGER)");

        // Guests (credentials)
        db.execSQL("CREATE TABLE IF NOT EXISTS credentials (guest_id INTEGER UNIQUE, account_id INTEGER,"
                + " first_name TEXT, last_name TEXT, guest_type_id INTEGER, guest_type TEXT, email TEXT,"
                + " cell_phone TEXT, affiliation TEXT, guest_of TEXT, status INTEGER, photo TEXT, CDNURL TEXT,"
                + " photo_original TEXT, notes TEXT, template_id INTEGER, template_name TEXT, device_unique_id TEXT,"
                + " auto_disable_status INTEGER, auto_disable_on TEXT, deleted INTEGER, created_on TEXT,"
                + " updated_on TEXT, is_sync INTEGER, local_unique_id TEXT, tag TEXT, tagLabel TEXT,"
                + " guest_download_date TEXT, is_due_today INTEGER, badge_tag TEXT, check_in_status REAL DEFAULT 0,"
                + " scan_status REAL DEFAULT 0, is_event_matching INTEGER DEFAULT 0)");
        // Facilities of a guest; guest_mapping_id ties each row to its guest.
        db.execSQL("CREATE TABLE IF NOT EXISTS credential_facilities (facility_id INTEGER, facility_name TEXT,"
                + " facility_mapping_id INTEGER, guest_mapping_id INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS credential_departments (department_id INTEGER, department_name TEXT,"
                + " department_mapping_id INTEGER, guest_mapping_id INTEGER)");
        // One row per tag issued to a guest. RFID and tag_label describe the tag; the other
        // columns record the device, location, event and marker it was issued at, its issue and
        // return dates, and its status.
        db.execSQL("CREATE TABLE IF NOT EXISTS credential_issue_history (Id INTEGER, device_id INTEGER,"
                + " device_name TEXT, RFID TEXT, tag_label TEXT, location_id INTEGER, location_name TEXT,"
                + " event_type_id INTEGER, event_type_name TEXT, event_name_id INTEGER, event_name TEXT,"
                + " event_marker_id INTEGER, event_marker_name TEXT, issue_date TEXT, status INTEGER, added_from TEXT,"
                + " reusable_RFID TEXT, reusable_RFID_name TEXT, tag_type INTEGER, returned_date TEXT,"
                + " guest_mapping_id INTEGER)");
        // Links a guest, or a reusable credential through reusable_credential_mapping_id, to
        // access levels and templates.
        db.execSQL("CREATE TABLE IF NOT EXISTS credential_matching_access_levels (access_level_mapping_id INTEGER,"
                + " access_level_id INTEGER, access_template_id INTEGER, reusable_credential_mapping_id INTEGER,"
                + " guest_mapping_id INTEGER)");
        // access_details_number numbers a guest's access entries; the child tables below carry it
        // together with access_detail_mapping_id.
        db.execSQL("CREATE TABLE IF NOT EXISTS credential_access_detail (access_details_mapping_id INTEGER,"
                + " access_details_number INTEGER, requires_escort TEXT, number_of_escort TEXT, guest TEXT,"
                + " credential TEXT, protocol_to_handle TEXT, access_pattern INTEGER, " + PATTERN_COLUMNS + ","
                + " time_of_access TEXT, guest_mapping_id INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS credential_access_detail_access_times (access_start_time TEXT,"
                + " access_end_time TEXT, time_mapping_id INTEGER, access_details_number INTEGER,"
                + " access_detail_mapping_id INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS credential_access_detail_event_marker (marker_id INTEGER,"
                + " marker_name TEXT, marker_type TEXT, marker_mapping_id INTEGER, access_details_number INTEGER,"
                + " access_detail_mapping_id INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS credential_access_detail_event_types (event_type_mapping_id INTEGER,"
                + " event_type_id INTEGER, event_type_name TEXT, type TEXT, access_details_number INTEGER,"
                + " access_detail_mapping_id INTEGER)");
        // Unlike the template version, these rows also keep event_date and a mapping_id.
        db.execSQL("CREATE TABLE IF NOT EXISTS credential_access_detail_specific_days (mapping_id INTEGER,"
                + " specific_days_pattern INTEGER, event_id INTEGER, event_date TEXT, event_name TEXT, date TEXT,"
                + " from_date TEXT, to_date TEXT, access_details_number INTEGER, access_detail_mapping_id INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS credential_access_detail_access_levels (access_level_mapping_id INTEGER,"
                + " access_level_id INTEGER, access_level_name TEXT, access_details_number INTEGER,"
                + " access_detail_mapping_id INTEGER)");
        // Events tied to an access level within a guest's access detail.
        db.execSQL("CREATE TABLE IF NOT EXISTS credential_access_detail_events (event_id INTEGER, event_name TEXT,"
                + " access_level_id INTEGER, access_detail_mapping_id INTEGER)");
        // A UNIQUE guest_id keeps one pending image per guest, so a replace() with a newer image
        // overwrites the older path.
        db.execSQL("CREATE TABLE IF NOT EXISTS imagestoupload (guest_id INTEGER UNIQUE, guest_image TEXT)");

        // Quick and reusable credentials
        db.execSQL("CREATE TABLE IF NOT EXISTS quick_credentials (credential_id INTEGER UNIQUE, account_id INTEGER,"
                + " credential_name TEXT, access_template_id INTEGER, access_template_name TEXT, issued_on TEXT,"
                + " issued_by TEXT, RFID TEXT, RFID_lable TEXT, status INTEGER, auto_disable_on TEXT, deleted INTEGER,"
                + " updated_on TEXT, notes TEXT, local_unique_id TEXT, is_sync INTEGER, created_on TEXT,"
                + " download_date TEXT, isDueToday INTEGER, check_in_status REAL DEFAULT 0, scan_status REAL DEFAULT 0,"
                + " is_event_matching INTEGER DEFAULT 0)");
        // Child tables of quick credentials carry download_date alongside
        // quick_credential_mapping_id.
        db.execSQL("CREATE TABLE IF NOT EXISTS quick_credentials_facilities (facility_id INTEGER, facility_name TEXT,"
                + " quick_credential_mapping_id INTEGER, download_date TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS quick_credentials_departments (department_id INTEGER,"
                + " department_name TEXT, quick_credential_mapping_id INTEGER, download_date TEXT)");
        // template_id and access_detail_mapping_id link a quick credential to a template's access
        // details.
        db.execSQL("CREATE TABLE IF NOT EXISTS quick_credentials_matching_access_levels (template_id INTEGER,"
                + " access_detail_mapping_id INTEGER, quick_credential_mapping_id INTEGER, download_date TEXT)");
        // The key and name columns are spelled resuable_credential_id and
        // resuable_credential_name, and queries must use them as written.
        db.execSQL("CREATE TABLE IF NOT EXISTS reusable_credentials (resuable_credential_id INTEGER UNIQUE,"
                + " account_id INTEGER, resuable_credential_name TEXT, rfid TEXT, rfid_label TEXT, rfid_status INTEGER,"
                + " available_flag INTEGER, access_template_id INTEGER, access_template_name TEXT,"
                + " credential_id INTEGER, use_by TEXT, deleted INTEGER, updated_on TEXT, is_sync INTEGER,"
                + " created_on TEXT)");
        // local_reusable_credential_tag_id is TEXT, stored beside the INTEGER server id.
        db.execSQL("CREATE TABLE IF NOT EXISTS reusable_credentials_facility_mapping (reusable_credential_tag_id INTEGER,"
                + " facility_id INTEGER, facility_name TEXT, local_reusable_credential_tag_id TEXT)");

        // Contacts and devices (_id for the contact list's cursor)
        db.execSQL("CREATE TABLE IF NOT EXISTS contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER UNIQUE,"
                + " first_name TEXT, last_name TEXT, title TEXT, photo TEXT, photo_url TEXT, available_status TEXT,"
                + " display_on_device INTEGER, deleted INTEGER, updated_on TEXT)");
        // display_in_assignto is an INTEGER flag per department; user_id ties each row to its
        // contact.
        db.execSQL("CREATE TABLE IF NOT EXISTS contacts_departments (department_id INTEGER, department_name TEXT,"
                + " display_in_assignto INTEGER, user_id INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS contacts_facilities (facility_id INTEGER, facility_name TEXT, user_id INTEGER)");
        // devices and communicator_devices each have a local _id primary key plus a UNIQUE server
        // device_id. AUTOINCREMENT keeps _id values from being reused after deletes.
        db.execSQL("CREATE TABLE IF NOT EXISTS devices (_id INTEGER PRIMARY KEY AUTOINCREMENT, device_id INTEGER UNIQUE,"
                + " device_name TEXT, account_id INTEGER, description TEXT, device_status TEXT, assign_user_id INTEGER,"
                + " assign_user_name TEXT, details_on_scan TEXT, phone_dialer TEXT, credplus INTEGER, deleted INTEGER,"
                + " updated_on TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS devices_facilities (facility_id INTEGER, facility_name TEXT, device_id INTEGER)");
        // deleted is TEXT in this table but INTEGER in devices.
        db.execSQL("CREATE TABLE IF NOT EXISTS communicator_devices (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " device_id INTEGER UNIQUE, device_name TEXT, device_type TEXT, account_id INTEGER, description TEXT,"
                + " device_status TEXT, assign_user_id INTEGER, assign_user_name TEXT, deleted TEXT, updated_on TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS communicator_device_facilities (facility_id INTEGER, facility_name TEXT,"
                + " device_id INTEGER)");

        // Scans (_id is the local row; id and scan_id the server's scan id, null until uploaded)
        db.execSQL("CREATE TABLE IF NOT EXISTS scans (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, scan_id INTEGER,"
                + " scan_number TEXT, credential_id INTEGER, credential_type INTEGER, first_name TEXT, last_name TEXT,"
                + " guest_type_id TEXT, guest_type TEXT, guest_of TEXT, cell_phone TEXT, email TEXT, affiliation TEXT,"
                + " requires_escort TEXT, can_escort TEXT, guest_access_method TEXT, facility_id INTEGER,"
                + " device_id INTEGER, event_id INTEGER, marker_id INTEGER, location_id INTEGER, check_in_location TEXT,"
                + " access_type INTEGER, scan_date TEXT, check_in_time TEXT, check_out_time TEXT, scan_status INTEGER,"
                + " GUEST_SCAN_STATUS INTEGER, notes TEXT, check_out_notes TEXT, device_status_on_scan TEXT,"
                + " deleted INTEGER DEFAULT 0, updated_on TEXT, scan_download_date TEXT, is_sync INTEGER DEFAULT 1)");
        // scans_pk and scans_id match the two ids a scans row carries, its local _id and its
        // server id. In scans, an insert that omits them gets deleted 0 and is_sync 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS scan_access_level (scan_access_level_id INTEGER,"
                + " scan_access_level_name TEXT, scans_pk INTEGER, scans_id INTEGER, date TEXT)");
    }

    /** The daily, weekly, monthly, yearly and range columns of an access detail. */
    private static final String PATTERN_COLUMNS = "daily_repeat_pattern TEXT, days_of_occurence TEXT,"
            + " daily_occurence_from TEXT, week_of_occurences TEXT, weekly_occurence_from TEXT, weekly_sunday TEXT,"
            + " weekly_monday TEXT, weekly_tuesday TEXT, weekly_wednesday TEXT, weekly_thursday TEXT,"
            + " weekly_friday TEXT, weekly_saturday TEXT, monthly_repeat_pattern TEXT, day_of_monthly_occurence TEXT,"
            + " repeat_every_month TEXT, monthly_repeat_day TEXT, monthly_repeat_on_day TEXT,"
            + " repeat_after_months TEXT, yearly_repeat_pattern TEXT, year_of_occurence TEXT,"
            + " yearly_repeat_in_month TEXT, yearly_repeat_day_of_month TEXT, yearly_repeat_day TEXT,"
            + " yearly_repeat_on_day TEXT, yearly_repeat_month TEXT, repeat_range TEXT, ends_after_occurences TEXT,"
            + " ends_on_date TEXT";
}
