/*
 * Tests that feed hand-written server replies through ModelParserBuilder, store them with each
 * model's insertIntoDb and read them back through the model and DbUtil queries the screens use.
 * Setup stores the account, facility 7, "No Event" and location 5 in AppPreferences; the replies
 * use the same ids, so the readers, which filter on those preferences, find the rows. Each
 * openDatabase from DatabaseManager is paired with a closeDatabase, and cursors are closed before
 * the counts are trusted. Two tests wait on work that DbUtil finishes later: one polls the table
 * it updates, and one checks the sync flag before and after server ids are written.
 */
package com.zenrano.guestlist.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.text.StringTableDecoder;
import com.zenrano.guestlist.activites.ActSplashScreen;
import com.zenrano.guestlist.models.accesstemplates.AccessLevelDetails;
import com.zenrano.guestlist.models.accesstemplates.AccessLevelDetailsAccessLevelsMapping;
import com.zenrano.guestlist.models.accesstemplates.AccessLevelDetailsAccessTimesMapping;
import com.zenrano.guestlist.models.accesstemplates.AccessLevelDetailsEventMarkersMapping;
import com.zenrano.guestlist.models.accesstemplates.AccessLevelDetailsEventTypesMapping;
import com.zenrano.guestlist.models.accesstemplates.AccessLevelDetailsSpecificDaysMapping;
import com.zenrano.guestlist.models.accesstemplates.AccessTemplate;
import com.zenrano.guestlist.models.accesstemplates.AccessTemplateDepartmentMapping;
import com.zenrano.guestlist.models.accesstemplates.AccessTemplateDeviceMapping;
import com.zenrano.guestlist.models.accesstemplates.AccessTemplateFacilityMapping;
import com.zenrano.guestlist.models.accesstemplates.AccessTemplates;
import com.zenrano.guestlist.models.capacitylimits.CapacityLimit;
import com.zenrano.guestlist.models.capacitylimits.CapacityLimits;
import com.zenrano.guestlist.models.capacitylimits.CapacityLocationMapping;
import com.zenrano.guestlist.models.contacts.Contact;
import com.zenrano.guestlist.models.contacts.ContactDepartment;
import com.zenrano.guestlist.models.contacts.ContactFacility;
import com.zenrano.guestlist.models.contacts.Contacts;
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
import com.zenrano.guestlist.models.locations.Location;
import com.zenrano.guestlist.models.locations.Locations;
import com.zenrano.guestlist.models.loginentity.LoginDataEntity;
import com.zenrano.guestlist.models.quickCredentials.QuickCredential;
import com.zenrano.guestlist.models.quickCredentials.QuickCredentialDepartments;
import com.zenrano.guestlist.models.quickCredentials.QuickCredentialFacilities;
import com.zenrano.guestlist.models.quickCredentials.QuickCredentialMatchingAccessLevels;
import com.zenrano.guestlist.models.quickCredentials.QuickCredentials;
import com.zenrano.guestlist.models.scan.Scan;
import com.zenrano.guestlist.models.scan.ScanAccessLevel;
import com.zenrano.guestlist.models.scan.Scans;
import com.zenrano.guestlist.parser.ModelParserBuilder;
import com.zenrano.guestlist.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each download kind as a new user meets it: a small reply written by hand, parsed with
 * ModelParserBuilder as the download registers it, stored by the model's own insert code and read
 * back through the code the screens read with; the schema of a new install and the splash indexes.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelStorageTest {

    /**
     * Application context from Robolectric, used by the preferences and the DbUtil helpers.
     */
    private Context context;
    /**
     * The preferences the readers take their facility, event and location from.
     */
    private AppPreferences prefs;

    @Before
    public void setUp() {
        // setUp runs before every test, so each test starts with the same selections.
        context = RuntimeEnvironment.getApplication();
        prefs = new AppPreferences(context);
        // The selections the setup screens store (ActSelectFacility, ActSelectEvent "No Event",
        // ActSelectLocation) and the login's account id.
        prefs.put("account_id", "1");
        // Facility 7 is the facility every reply below maps its rows to, so the facility filters
        // keep them.
        prefs.put("selected_facility_id", "7");
        // -1 is the event id stored for the "No Event" choice.
        prefs.put("selected_event_id", -1);
        // Location 5 is used as the scans' LocationId, as the capacity mapping and as the location
        // a device scan records.
        prefs.put("locationId", "5");
        prefs.put("locationName", "Front desk");
    }

    @Test
    public void newInstallGetsTheSchemaOnceAndTheSplashIndexes() {
        // A fresh open creates the schema; version 8 is the version the helper below is given too.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        assertEquals(8, db.getVersion());
        // count() returns the number of result rows, so 7 means every listed table exists in
        // sqlite_master.
        assertEquals(7, count(db, "SELECT name FROM sqlite_master WHERE type='table' AND name IN"
                + " ('credentials','quick_credentials','scans','access_templates','contacts','locations','capacity_limits')"));
        // This marker row shows later whether a restart recreated the tables or kept them.
        db.execSQL("INSERT INTO locations (location_id, location) VALUES (99, 'Kept')");
        // Closed before the splash screen and the new helper touch the database.
        DatabaseManager.getInstance().closeDatabase();

        // Creating the splash screen is what adds the four indexes checked below.
        Robolectric.buildActivity(ActSplashScreen.class).create();

        // The app starts again as MyApplication starts it: the stored schema and rows stay.
        DatabaseManager.initialize(new DatabaseHelper(context, StringTableDecoder.decode(80), null, 8));
        db = DatabaseManager.getInstance().openDatabase();
        // The marker row survives, so the restart did not wipe or rebuild the tables.
        assertEquals(1, count(db, "SELECT * FROM locations WHERE location_id = 99"));
        // All four named indexes now exist.
        assertEquals(4, count(db, "SELECT name FROM sqlite_master WHERE type='index' AND name IN"
                + " ('quick_credential_facilities_idx','quick_credentials_idx','issue_history_tags','credential_idx')"));
        DatabaseManager.getInstance().closeDatabase();
    }

    @Test
    public void guestDownloadIsStoredAndReadBackForTheGuestListAndScanScreens() {
        // A one-guest reply whose facility 7 matches the selected facility; IsDueToday is true and
        // it carries one child row in each nested list.
        String json = "{\"Status\":\"success\",\"TotalGuests\":1,\"MaxGuestId\":\"\",\"Guests\":[{"
                + "\"GuestId\":\"101\",\"AccountId\":\"1\",\"FirstName\":\"Ada\",\"LastName\":\"Byron\","
                + "\"GuestTypeId\":\"3\",\"GuestType\":\"Visitor\",\"Affiliation\":\"Analytical\",\"Status\":\"1\","
                + "\"Deleted\":false,\"IsDueToday\":true,\"BadgeTag\":\"B-101\",\"UpdatedOn\":\"2026-01-02 10:00:00\","
                + "\"Facilities\":[{\"FacilityMappingId\":\"11\",\"FacilityId\":\"7\",\"FacilityName\":\"Main\"}],"
                + "\"Departments\":[{\"DepartmentMappingId\":\"12\",\"DepartmentId\":\"8\",\"DepartmentName\":\"Sales\"}],"
                + "\"AccessDetails\":[{\"AccessDetailsMappingId\":\"21\",\"AccessDetailsNumber\":1,\"RequiresEscort\":\"0\","
                + "\"NumberOfEscort\":\"0\",\"Guest\":\"1\",\"Credential\":\"0\",\"AccessPattern\":\"1\",\"TimeOfAccess\":\"1\","
                + "\"AccessLevels\":[{\"AccessLevelMappingId\":\"31\",\"AccessLevelId\":\"41\",\"AccessLevelName\":\"Lobby\"}]}],"
                + "\"IssueHistory\":[{\"Id\":\"51\",\"RFID\":\"TAG-9\",\"Status\":\"1\",\"TagType\":\"0\"}],"
                + "\"MatchingAccessLevels\":[{\"AccessDetailsMappingId\":\"21\",\"AccessTemplateId\":\"0\",\"ReusableCredentialId\":\"0\"}]}]}";
        // Every nested model class is registered, so the parser calls each one's post-deserialize
        // hook (see the last test).
        Guests guests = new ModelParserBuilder().register(Guests.class).register(Guest.class)
                .register(GuestFacilities.class).register(GuestDepartments.class).register(AccessDetails.class)
                .register(AccessDetailAccessTime.class).register(AccessDetailEventMarker.class)
                .register(AccessDetailEventType.class).register(AccessDetailSpecificDays.class)
                .register(AccessDetailAccessLevels.class).register(IssueHistory.class)
                .register(GuestMatchingAccessLevels.class).build().parse(json, Guests.class);
        // Writes the guest row into credentials, plus its facility, department, access detail,
        // issue history and matching rows.
        guests.insertIntoDb();

        // Read back through the same loader the screens use, which rebuilds the nested lists from
        // their tables.
        Guest guest = new Guests().getGuestFromDatabase("SELECT * FROM credentials WHERE guest_id =101");
        assertEquals("Ada", guest.getFirstName());
        assertEquals("B-101", guest.getBadgeTag());
        assertEquals(7, guest.getFacilities().get(0).getFacilityId());
        assertEquals("Sales", guest.getDepartments().get(0).getDepartmentName());
        assertEquals("TAG-9", guest.getIssueHistory().get(0).getRFID());
        assertEquals("Lobby", guest.getAccessDetails().get(0).accessLevels.get(0).getAccessLevelName());
        // The stored UpdatedOn becomes the date that the next download asks from.
        assertEquals("2026-01-02 10:00:00", Guests.getLastUpdatedDate());

        // The guest list reads the view made for the selected facility.
        DbUtil.createGuestListView(context);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The view can repeat a guest once per joined row, so grouping by guest_id gives one row
        // per guest; name joins first and last name.
        Cursor c = db.rawQuery("SELECT guest_id as _id, guest_id, name, affiliation, guest_type, quick, RFID"
                + " FROM guest_list_view AS GV GROUP BY guest_id", null);
        assertTrue(c.moveToFirst());
        assertEquals("101", c.getString(c.getColumnIndex("guest_id")));
        assertEquals("Ada Byron", c.getString(c.getColumnIndex("name")));
        assertEquals("TAG-9", c.getString(c.getColumnIndex("RFID")));
        // quick is 0 for a row from the guests download.
        assertEquals(0, c.getInt(c.getColumnIndex("quick")));
        assertEquals(1, c.getCount());
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        // The guest was sent with IsDueToday true and reads back as scheduled for today.
        assertTrue(DbUtil.isGuestScheduledForToday(context, "101"));
    }

    @Test
    public void quickCredentialDownloadIsStoredAndReadBack() {
        // A one-credential reply mapped to facility 7 and template 301, with matching access
        // detail 401.
        String json = "{\"Status\":\"success\",\"TotalQuickCredentials\":1,\"MaxCredentialId\":\"\",\"QuickCredentials\":[{"
                + "\"CredentialId\":\"201\",\"AccountId\":\"1\",\"CredentialName\":\"Day pass\",\"AccessTemplateId\":\"301\","
                + "\"AccessTemplateName\":\"Visitors\",\"RFID\":\"QC-1\",\"RFIDLable\":\"Blue\",\"Status\":1,\"Deleted\":false,"
                + "\"UpdatedOn\":\"2026-01-03 09:00:00\",\"LocalUniqueId\":0,\"IsDueToday\":true,"
                + "\"Facilitities\":[{\"FacilityId\":\"7\",\"FacilityName\":\"Main\"}],"
                + "\"Departments\":[{\"DepartmentId\":\"8\",\"DepartmentName\":\"Sales\"}],"
                + "\"MatchingAccessLevels\":[{\"AccessDetailsMappingId\":\"401\",\"TemplateId\":\"301\"}]}]}";
        QuickCredentials quick = new ModelParserBuilder().register(QuickCredentials.class)
                .register(QuickCredential.class).register(QuickCredentialFacilities.class)
                .register(QuickCredentialDepartments.class).register(QuickCredentialMatchingAccessLevels.class)
                .build().parse(json, QuickCredentials.class);
        // Writes the quick_credentials row and its facility, department and matching access level
        // rows.
        quick.insertIntoDb();

        QuickCredential credential = new QuickCredentials()
                .getQuickCredFromDatabase("SELECT * FROM quick_credentials WHERE credential_id = 201");
        assertEquals("Day pass", credential.getCredentialName());
        assertEquals("QC-1", credential.getRFID());
        assertEquals(301, credential.getAccessTemplateId());
        assertEquals(1, credential.getStatus());
        assertEquals("Main", credential.getFacilitities().get(0).getFacilityName());
        assertEquals("Sales", credential.getDepartments().get(0).getDepartmentName());
        // The matching access level id comes back as an int from the stored string "401".
        assertEquals(401, credential.getQuickCredentialMatchingAccessLevels().get(0).getAccessDetailsMappingId());
        // Unlike Guests, the last-updated date is read through an instance.
        assertEquals("2026-01-03 09:00:00", new QuickCredentials().getLastUpdatedDate());
    }

    @Test
    public void accessTemplateDownloadIsStoredAndReadBackForCredentialAndScanScreens() {
        // Template 301 is mapped to device 9, department 8 and facility 7, with access detail 401
        // holding one row in each child list.
        String json = "{\"Status\":\"success\",\"TotalTemplates\":1,\"AccessTemplates\":[{\"TemplateId\":\"301\","
                + "\"TemplateName\":\"Visitors\",\"Deleted\":false,\"UpdatedOn\":\"2026-01-04 08:00:00\","
                + "\"Devices\":[{\"DeviceId\":\"9\",\"DeviceName\":\"Gate\"}],"
                + "\"Departments\":[{\"DepartmentId\":\"8\",\"DepartmentName\":\"Sales\"}],"
                + "\"Facilities\":[{\"FacilityId\":\"7\",\"FacilityName\":\"Main\"}],"
                + "\"AccessDetails\":[{\"AccessDetailId\":\"401\",\"RequiresEscort\":\"1\",\"NumberOfEscort\":\"2\","
                + "\"Guest\":\"1\",\"Credential\":\"1\",\"AccessPattern\":\"2\",\"TimeOfAccess\":\"2\","
                + "\"AccessTimes\":[{\"AccessStartTime\":\"08:00\",\"AccessEndTime\":\"17:00\"}],"
                + "\"EventMarkers\":[{\"MarkerId\":\"61\",\"MarkerName\":\"Doors\",\"Type\":\"1\"}],"
                + "\"EventTypes\":[{\"EventTypeId\":\"71\",\"EventTypeName\":\"Fair\",\"Type\":\"2\"}],"
                + "\"SpecificDays\":[{\"SpecificDaysPattern\":\"2\",\"EventId\":\"81\",\"EventName\":\"Expo\"}],"
                + "\"AccessLevels\":[{\"AccessLevelId\":\"41\",\"AccessLevelName\":\"Lobby\"}]}]}]}";
        AccessTemplates templates = new ModelParserBuilder().register(AccessTemplate.class)
                .register(AccessTemplateFacilityMapping.class).register(AccessTemplateDepartmentMapping.class)
                .register(AccessTemplateDeviceMapping.class).register(AccessLevelDetails.class)
                .register(AccessLevelDetailsAccessTimesMapping.class).register(AccessLevelDetailsEventMarkersMapping.class)
                .register(AccessLevelDetailsEventTypesMapping.class).register(AccessLevelDetailsSpecificDaysMapping.class)
                .register(AccessLevelDetailsAccessLevelsMapping.class).build().parse(json, AccessTemplates.class);
        templates.insertIntoDb();

        // Facility list "3,7" contains 7 and device 9 is mapped, so template 301 is found; getKey
        // returns its id as a string.
        ArrayList<AccessTemplate> forDevice = new AccessTemplate().getAccessTemplate("3,7", 9);
        assertEquals(1, forDevice.size());
        assertEquals("Visitors", forDevice.get(0).getTemplateName());
        assertEquals("301", forDevice.get(0).getKey());
        // Device 10 is not mapped to the template, so the same facility finds nothing.
        assertTrue(new AccessTemplate().getAccessTemplate("7", 10).isEmpty());
        // 301 is the only template, so it is also the highest id.
        assertEquals("301", templates.getMaxTemplateId());

        // Reads template 301's access detail ids, then loads those details with their child
        // mappings.
        ArrayList<QuickCredentialMatchingAccessLevels> ids =
                new AccessLevelDetails().getAccessDetailsOfQuickNotScheduledForToday(301);
        List<AccessLevelDetails> details = new AccessLevelDetails().getAccessDetails(ids, true);
        assertEquals(1, details.size());
        AccessLevelDetails detail = details.get(0);
        assertEquals("Lobby", detail.getAccessLevelName());
        // Escort count and the other detail fields come back as stored strings; event type id
        // comes back as an int.
        assertEquals("2", detail.getNumberOfEscort());
        assertEquals("17:00", detail.getAccessTimes().get(0).getAccessEndTime());
        assertEquals("81", detail.getSpecificDays().get(0).getEventId());
        assertEquals(71, detail.getEventType().get(0).getEventTypeId());
        assertEquals("41", detail.getAccessLevels().get(0).getAccessLevelId());
    }

    @Test
    public void scanDownloadAndCapacityAreReadBackForTheCheckInAndCapacityScreens() {
        // Scan dates are built from today's date, so the check-in and capacity reads below find
        // the scan on the current day.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
        String scansJson = "{\"Status\":\"success\",\"TotalScans\":\"1\",\"ScanMaxId\":\"\",\"Scans\":[{\"ScanId\":\"501\","
                + "\"CredentialId\":\"101\",\"CredentialType\":\"1\",\"FirstName\":\"Ada\",\"LastName\":\"Byron\","
                + "\"LocationId\":\"5\",\"CheckInLocation\":\"Front desk\",\"ScanDate\":\"" + today + " 09:00:00\","
                + "\"CheckInTime\":\"" + today + " 09:00:00\",\"CheckOutTime\":\"\",\"ScanStatus\":\"2\",\"GuestScanStatus\":\"2\","
                + "\"Deleted\":false,\"UpdatedOn\":\"" + today + " 09:00:01\","
                + "\"AccessLevels\":[{\"AccessLevelId\":\"41\",\"AccessLevelName\":\"Lobby\"}]}]}";
        // Scan and its access level are registered; Scans itself is only the target type.
        Scans scans = new ModelParserBuilder().register(Scan.class).register(ScanAccessLevel.class).build()
                .parse(scansJson, Scans.class);
        scans.insertIntoDb();
        // Capacity limit 601 of 50 people is mapped to location 5, where the scan took place.
        String limitsJson = "{\"Status\":\"success\",\"CapacityLimits\":[{\"CapacityLimitId\":\"601\",\"AccountId\":\"1\","
                + "\"CapacityLimitName\":\"Hall\",\"CapacityLimit\":\"50\",\"IsDeleted\":false,\"UpdatedOn\":\"2026-01-05\","
                + "\"Locations\":[{\"CapacityLimitId\":\"601\",\"LocationId\":\"5\",\"LocationName\":\"Front desk\","
                + "\"LocationFacilityId\":\"7\",\"LocationFacilityName\":\"Main\"}]}]}";
        new ModelParserBuilder().register(CapacityLimit.class).register(CapacityLocationMapping.class).build()
                .parse(limitsJson, CapacityLimits.class).insertIntoDb();

        // Check-ins of credential 101, with the location name and a check_flag of 1 for this scan.
        Cursor checkIns = new Scans().getScanData("101");
        assertTrue(checkIns.moveToFirst());
        assertEquals(1, checkIns.getCount());
        assertEquals("Front desk", checkIns.getString(checkIns.getColumnIndex("check_in_location")));
        assertEquals(1, checkIns.getInt(checkIns.getColumnIndex("check_flag")));
        checkIns.close();
        // Closed once the cursor is done with it.
        DatabaseManager.getInstance().closeDatabase();
        // The scan's UpdatedOn becomes the date that the next scans download asks from.
        assertEquals(today + " 09:00:01", new Scans().getLastUpdatedDate());

        // Account "1"; current_count is 1 because the single scan at location 5 counts toward
        // limit 601.
        Cursor limits = new CapacityLimits().getCapacityLimitData("1", 1);
        assertTrue(limits.moveToFirst());
        assertEquals("Hall", limits.getString(limits.getColumnIndex("capacity_limit_name")));
        assertEquals(50, limits.getInt(limits.getColumnIndex("capacity_limit")));
        assertEquals(1, limits.getInt(limits.getColumnIndex("current_count")));
        limits.close();
    }

    @Test
    public void guestAndQuickCredentialSharingAnIdAreCountedAndUpdatedApart() throws Exception {
        // Rows written directly from parsed models, so id 101 exists in both credentials and
        // quick_credentials.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.replace("credentials", null, new ModelParserBuilder().register(Guest.class).build().parse(
                "{\"GuestId\": \"101\", \"AccountId\": \"1\", \"FirstName\": \"Ada\", \"Deleted\": false}", Guest.class)
                .getContentValues());
        db.replace("quick_credentials", null, new ModelParserBuilder().register(QuickCredential.class).build().parse(
                "{\"CredentialId\": \"101\", \"AccountId\": \"1\", \"CredentialName\": \"Pass\", \"Deleted\": false}",
                QuickCredential.class).getContentValues());
        // With String.format(scan, 1, 2) the ordinary %s use the arguments in order and %1$s
        // reuses the first one, giving ScanId 501, CredentialType 1 and GuestScanStatus 2; (2, 3)
        // gives 502, type 2 and status 3.
        String scan = "{\"ScanId\":\"50%s\",\"CredentialId\":\"101\",\"CredentialType\":\"%1$s\",\"LocationId\":\"5\","
                + "\"CheckInTime\":\"2026-01-06 09:00:00\",\"CheckOutTime\":\"2026-01-06 10:00:00\",\"ScanStatus\":\"2\","
                + "\"GuestScanStatus\":\"%s\",\"Deleted\":false,\"AccessLevels\":[]}";
        new ModelParserBuilder().register(Scan.class).build().parse("{\"Scans\":[" + String.format(scan, 1, 2) + ","
                + String.format(scan, 2, 3) + "]}", Scans.class).insertIntoDb();
        // Limit 601 at location 5, where both scans were made.
        new ModelParserBuilder().register(CapacityLimit.class).register(CapacityLocationMapping.class).build()
                .parse("{\"CapacityLimits\":[{\"CapacityLimitId\":\"601\",\"AccountId\":\"1\",\"CapacityLimitName\":\"Hall\","
                        + "\"CapacityLimit\":\"50\",\"Locations\":[{\"CapacityLimitId\":\"601\",\"LocationId\":\"5\"}]}]}",
                        CapacityLimits.class).insertIntoDb();

        // The capacity list shows the guest and the quick credential as two people.
        Cursor guests = new CapacityLimits().getGuestCheckInAndOut("601", 1);
        assertEquals(2, guests.getCount());
        guests.close();

        // A full recompute gives each table its own credential's status: 2 checked in, 3 out.
        DbUtil.updateCheckInStatus(0, 0L);
        long deadline = System.currentTimeMillis() + 5000;
        while (count(db, "SELECT * FROM quick_credentials WHERE check_in_status > 0") == 0
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // The type 1 scan sets the guest's status to 2 and the type 2 scan sets the quick
        // credential's status to 3; neither status overwrites the other.
        assertEquals(1, count(db, "SELECT * FROM credentials WHERE check_in_status = 2"));
        assertEquals(1, count(db, "SELECT * FROM quick_credentials WHERE check_in_status = 3"));
    }

    @Test
    public void scanMadeOnTheDeviceWaitsForUploadUntilTheServerIdIsStored() {
        // The fields a scan screen passes in; the location is filled from the preferences (Front
        // desk).
        Map<String, String> values = new HashMap<>();
        values.put("CredentialId", "101");
        values.put("CredentialType", "1");
        values.put("FirstName", "Ada");
        values.put("Notes", "");
        List<Scan> made = new ArrayList<>();
        // Each scan is stored through its own Scans, and the local row id that insertIntoDb
        // returns is kept on the scan.
        for (int i = 0; i < 2; i++) {
            Scan scan = new Scan().setScanListRecord(values, prefs, context);
            scan.setGuestScanStatus("2");
            // i gives times of 10:00:00 and 10:01:00, so the two scans differ.
            scan.setCheckInTime("2026-01-06 10:0" + i + ":00");
            made.add(scan);
            Scans one = new Scans();
            one.setScans(Collections.singletonList(scan));
            scan.setInsertDbId(one.insertIntoDb());
        }
        // Storing the second scan keeps the first: both wait for upload, as ScanUploader reads them.
        List<Scan> pending = new Scans().getMultipleCheckIns("SELECT * FROM scans WHERE is_sync = 0 AND deleted = 0 ORDER BY scan_id ASC");
        assertEquals(2, pending.size());
        assertNull(pending.get(0).getId());
        assertEquals("Front desk", pending.get(0).getCheckInLocation());
        // The upload JSON carries the check-in location taken from the preferences.
        assertTrue(pending.get(0).toJSON().contains("\"CheckInLocation\":\"Front desk\""));
        // Not synced while any scan still waits for upload.
        assertFalse(DbUtil.isSyncComplete());
        DatabaseManager.getInstance().closeDatabase();

        for (Scan scan : pending) {
            // The server id is 700 plus the local id and the scan number is "N" plus the local id;
            // local id 1 gives "701" and "N1".
            scan.setScanId(String.valueOf(700 + scan.getInsertDbId()));
            scan.setScanNumber("N" + scan.getInsertDbId());
            scan.updateIntoDb();
        }
        // With both server ids stored, sync counts as complete.
        assertTrue(DbUtil.isSyncComplete());
        DatabaseManager.getInstance().closeDatabase();
    }

    @Test
    public void contactsAndLocationsDownloadsAreReadBackForTheirScreens() {
        // One contact for facility 7 whose department is flagged for assigned-to lists.
        String contactsJson = "{\"Status\":\"success\",\"Contacts\":[{\"UserId\":\"801\",\"FirstName\":\"Grace\","
                + "\"LastName\":\"Hopper\",\"Title\":\"Host\",\"Photo\":\"g.jpg\",\"AvailableStatus\":\"Available\","
                + "\"DisplayOnDevice\":true,\"Deleted\":false,\"UpdatedOn\":\"2026-01-07\","
                + "\"Departments\":[{\"DepartmentId\":\"8\",\"DepartmentName\":\"Sales\",\"DisplayInAssignedTo\":true}],"
                + "\"Facilities\":[{\"FacilityId\":\"7\",\"FacilityName\":\"Main\"}]}]}";
        new ModelParserBuilder().register(Contact.class).register(ContactDepartment.class)
                .register(ContactFacility.class).build().parse(contactsJson, Contacts.class).insertIntoDb();
        Contacts contacts = new Contacts();
        // The user name comes back as first and last name followed by a trailing space.
        assertEquals("Grace Hopper ", contacts.getUserName(801));
        ArrayList<ContactFacility> facilities = contacts.getContactFacilitiesFromDb("SELECT * FROM contacts_facilities WHERE user_id =801");
        assertEquals("Main", facilities.get(0).getFacilityName());
        assertEquals("g.jpg", contacts.getUserAvatarBasedOnPhotoName("801"));
        DatabaseManager.getInstance().closeDatabase();

        // Two locations in facility 7; location 6 is marked deleted.
        String locationsJson = "{\"Status\":\"success\",\"Locations\":[{\"LocationId\":\"5\",\"AccountId\":\"1\","
                + "\"Location\":\"Front desk\",\"FacilityId\":\"7\",\"FacilityName\":\"Main\",\"CredPlus\":true,"
                + "\"ShowonDevice\":true,\"Deleted\":false,\"UpdatedOn\":\"2026-01-08\"},{\"LocationId\":\"6\","
                + "\"AccountId\":\"1\",\"Location\":\"Old wing\",\"FacilityId\":\"7\",\"CredPlus\":true,\"Deleted\":true}]}";
        new ModelParserBuilder().register(Location.class).build().parse(locationsJson, Locations.class).insertIntoDb();
        Locations locations = new Locations();
        // Loaded for the selected facility "7"; the deleted location 6 is not returned.
        locations.loadLocationsFromDb(prefs.get("selected_facility_id"), "0", "1");
        assertEquals(1, locations.getLocations().size());
        // A location's value is its name.
        assertEquals("Front desk", locations.getLocations().get(0).getValue());
    }

    @Test
    public void parserCallsPostDeserializeOnlyForRegisteredClasses() {
        // user_id arrives as an empty string.
        String json = "{\"access_token\":\"t\",\"account_id\":\"1\",\"user_id\":\"\",\"device_id\":\"\",\"login_type\":\"device\"}";
        LoginDataEntity registered = new ModelParserBuilder().register(LoginDataEntity.class).build()
                .parse(json, LoginDataEntity.class);
        // Registered, the post-deserialize hook turns the empty user id into "0".
        assertEquals("0", registered.getUserId());
        LoginDataEntity plain = new ModelParserBuilder().build().parse(json, LoginDataEntity.class);
        // Unregistered, the parser leaves the field exactly as parsed.
        assertEquals("", plain.getUserId());
    }

    /**
     * Number of result rows of sql; the cursor is closed before returning.
     */
    private static int count(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        int n = c.getCount();
        c.close();
        return n;
    }
}
