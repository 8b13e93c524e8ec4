/*
 * Tests for the dashboard's background services under Robolectric, run against the server that
 * ServerRule provides. The first test clears GuestSyncTask's static flag and prepares the data
 * through ScanDay. It then opens the dashboard, takes the two service intents it started, adds
 * three records on the server, creates ServiceUpdates and polls the guest list and the table
 * counts. The second test stores the login and the selections directly, logs out through the
 * drawer, and checks that the service stopped itself and that the shared TaskExecutor pool is shut
 * down and empty. The third test expects ImageUploadingService to fail inside isNetworkAvailable.
 */
package com.zenrano.guestlist.scan;

import static com.zenrano.guestlist.scan.ScanDay.settle;
import static com.zenrano.guestlist.scan.ScanDay.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.activites.ActDashboard;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.models.scan.Scans;
import com.zenrano.guestlist.services.ImageUploadingService;
import com.zenrano.guestlist.services.ServiceUpdates;
import com.zenrano.guestlist.services.sync.GuestSyncTask;
import com.zenrano.guestlist.services.sync.TaskExecutor;
import com.zenrano.guestlist.testing.LoginState;
import com.zenrano.guestlist.testing.Screens;
import com.zenrano.guestlist.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * The background services that the dashboard starts: ServiceUpdates' periodic
 * downloads bring what the server added for today into the guest list and the history once, and
 * the stop broadcast of a logout ends its runs; the photo upload service stops at the network
 * check (AppUtils.isNetworkAvailable needs a withheld string).
 */
@RunWith(RobolectricTestRunner.class)
public class SyncServicesTest {

    /**
     * Guest 210, Jack Jones, due today in facility 10. The list check at the end looks for its
     * first and last name as "[Jack Jones]".
     */
    private static final String NEW_GUEST = "{\"_dueFrom\": \"{d}\", \"_dueTo\": \"{d}\", \"GuestId\": \"210\","
            + " \"AccountId\": \"1\", \"FirstName\": \"Jack\", \"LastName\": \"Jones\", \"GuestTypeId\": \"1\","
            + " \"GuestType\": \"Visitor\", \"Email\": \"\", \"CellPhone\": \"\", \"Affiliation\": \"\", \"GuestOf\": \"\","
            + " \"Status\": \"1\", \"Photo\": \"\", \"CDNURL\": \"\", \"PhotoOriginal\": \"\", \"Notes\": \"\","
            + " \"TeamplateId\": \"0\", \"TeamplateName\": \"\", \"DeviceUniqueId\": \"0\", \"AutoDisableStatus\": \"0\","
            + " \"AutoDisableOn\": \"\", \"Deleted\": false, \"CreatedOn\": \"{d} 12:00:00\", \"LocalUniqueId\": \"0\","
            + " \"tag\": \"TAG210\", \"tagLabel\": \"\", \"IsDueToday\": true, \"BadgeTag\": \"\","
            + " \"Facilities\": [{\"FacilityMappingId\": \"21010\", \"FacilityId\": \"10\", \"FacilityName\": \"Main Hall\"}],"
            + " \"Departments\": [], \"AccessDetails\": [{\"AccessDetailsMappingId\": \"2101\", \"AccessDetailsNumber\": \"1\","
            + " \"RequiresEscort\": \"0\", \"NumberOfEscort\": \"0\", \"Guest\": \"1\", \"Credential\": \"1\","
            + " \"ProtocolToHandle\": \"\", \"AccessPattern\": \"1\", \"DailyRepeatPattern\": \"1\", \"DaysOfOccurance\": \"1\","
            + " \"DailyOccurenceFrom\": \"{d}\", \"RepeatRange\": \"1\", \"EndsAfterOccurences\": \"\", \"EndsOnDate\": \"\","
            + " \"TimeOfAccess\": \"1\", \"AccessTimes\": [], \"EventMarkers\": [], \"EventTypes\": [], \"SpecificDays\": [],"
            + " \"AccessLevels\": [{\"AccessLevelMappingId\": \"2101\", \"AccessLevelId\": \"1\", \"AccessLevelName\": \"Public areas\"}]}],"
            + " \"IssueHistory\": [], \"MatchingAccessLevels\": [{\"AccessDetailsMappingId\": \"2101\", \"AccessTemplateId\": \"0\","
            + " \"ReusableCredentialId\": \"0\"}]}";

    /**
     * Quick credential 311. Its CredentialName "Quick pass 11" is the text the list check looks
     * for.
     */
    private static final String NEW_QUICK_CREDENTIAL = "{\"_dueFrom\": \"{d}\", \"_dueTo\": \"{d}\", \"CredentialId\": \"311\","
            + " \"AccountId\": \"1\", \"CredentialName\": \"Quick pass 11\", \"AccessTemplateId\": \"1\","
            + " \"AccessTemplateName\": \"Day pass\", \"IssuedOn\": \"{d} 12:00:00\", \"IssuedBy\": \"Reception\", \"Notes\": \"\","
            + " \"RFID\": \"QC311\", \"RFIDLable\": \"\", \"Status\": 1, \"AutoDisableOn\": \"{d} 23:00:00\", \"Deleted\": false,"
            + " \"LocalUniqueId\": \"0\", \"createdOn\": \"{d} 12:00:00\", \"IsDueToday\": true,"
            + " \"Facilitities\": [{\"FacilityId\": \"10\", \"FacilityName\": \"Main Hall\"}], \"Departments\": [],"
            + " \"MatchingAccessLevels\": [{\"AccessDetailsMappingId\": \"11\", \"TemplateId\": \"1\"}]}";

    /**
     * Scan 809 of credential 203. The history check reads the scans of credential 203, so this
     * CredentialId must stay in step with that call.
     */
    private static final String NEW_SCAN = "{\"_date\": \"{d}\", \"ScanId\": \"809\", \"ScanNumber\": \"9\","
            + " \"CredentialId\": \"203\", \"CredentialType\": \"1\", \"FirstName\": \"Carol\", \"LastName\": \"Cooper\","
            + " \"GuestTypeId\": \"3\", \"GuestType\": \"VIP\", \"FacilityId\": \"10\", \"DeviceId\": \"500\", \"EventId\": \"1\","
            + " \"CheckInTime\": \"{d} 12:05:00\", \"CheckOutTime\": \"\", \"CheckInLocation\": \"Front Desk\", \"LocationId\": \"1\","
            + " \"ScanDate\": \"{d} 12:05:00\", \"GuestScanStatus\": \"2\", \"ScanStatus\": \"1\", \"Notes\": \"\","
            + " \"CheckOutNotes\": \"\", \"DeviceStatusOnScan\": \"online\", \"Deleted\": false, \"UpdatedOn\": \"{d} 12:05:00\","
            + " \"AccessLevels\": [{\"AccessLevelId\": \"1\", \"AccessLevelName\": \"Public areas\"}]}";

    @Rule
    public ServerRule server = new ServerRule();

    @Rule
    public final Screens screens = new Screens();

    /** The next periodic run brings the server's additions, once each. */
    @Test
    public void periodicRunBringsTodaysAdditionsIntoTheListAndHistoryOnce() throws Exception {
        // A new process has no guest download running. GuestSyncTask's flag is static, so a chain
        // that an earlier test of this JVM started and ended before its reply came (Robolectric
        // drops what waits on the main looper) would keep every run here from downloading.
        Field downloading = GuestSyncTask.class.getDeclaredField("downloading");
        // setAccessible lets the reflective write go through whatever access modifier the field
        // has.
        downloading.setAccessible(true);
        // The target is null because the field is static, so the write resets the flag for the
        // whole JVM.
        downloading.setBoolean(null, false);
        Context context = ScanDay.download(server, false);
        ActDashboard dashboard = Screens.track(Robolectric.buildActivity(ActDashboard.class)).setup().get();
        settle();
        // Robolectric records started services in order, and each call takes the next one. The
        // first must be ServiceUpdates; its intent is kept to start the service later with the
        // same extras.
        Intent updates = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ServiceUpdates.class.getName(), updates.getComponent().getClassName());
        assertEquals(ImageUploadingService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // Counts taken before the server changes, so the asserts below measure growth of exactly
        // one row per table, whatever the download stored.
        int guests = count("credentials");
        int quickCredentials = count("quick_credentials");
        int scans = count("scans");

        // The records are added only after the baseline counts, so a later growth can only come
        // from the service's runs. "1" matches the records' AccountId.
        server.put("1", "Guests", "GuestId", NEW_GUEST);
        server.put("1", "QuickCredentials", "CredentialId", NEW_QUICK_CREDENTIAL);
        server.put("1", "Scans", "ScanId", NEW_SCAN);
        // Only create is called, so the runs this test waits for are the ones the service starts
        // from onCreate.
        ServiceController<ServiceUpdates> service = Robolectric.buildService(ServiceUpdates.class, updates).create();
        try {
            String listed = "";
            // At most 150 rounds. Each round settles the pending work and then rereads the list.
            // The loop ends early once both names are listed and the scans table has grown.
            for (int i = 0; i < 150 && !(listed.contains("[Jack Jones]") && listed.contains("[Quick pass 11]")
                    && count("scans") > scans); i++) {
                settle();
                listed = guestList(dashboard);
            }
            // The listed text is the failure message, so a failure shows what the list held.
            assertTrue(listed, listed.contains("[Jack Jones]") && listed.contains("[Quick pass 11]"));
            assertEquals(guests + 1, count("credentials"));
            assertEquals(quickCredentials + 1, count("quick_credentials"));
            assertEquals(scans + 1, count("scans"));
            // Exactly one history row for credential 203 shows that NEW_SCAN arrived and was
            // stored once.
            Cursor history = new Scans().getScanData("203");
            assertEquals(1, history.getCount());
            history.close();
        } finally {
            // Destroying the service even when an assert fails keeps its runs from outliving this
            // test.
            service.destroy();
        }
    }

    /** Logging out sends the stop broadcast; the service stops and its runs end. */
    @Test
    public void logoutStopsThePeriodicRuns() throws Exception {
        // The login and selections are stored directly instead of downloaded, since this test only
        // needs the service's scheduling.
        Context context = RuntimeEnvironment.getApplication();
        LoginState.webUser(context);
        LoginState.selectFacility(context, "10", "Main Hall");
        LoginState.selectEvent(context, 1, "Morning Concert", "1");
        LoginState.selectLocation(context, "1", "Front Desk");
        ActDashboard dashboard = Screens.track(Robolectric.buildActivity(ActDashboard.class)).setup().get();
        // The first service the dashboard started is ServiceUpdates, the same order the first test
        // asserts.
        ServiceController<ServiceUpdates> service = Robolectric.buildService(ServiceUpdates.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
        // TaskExecutor is a singleton, so this is the same pool the service's runs are queued on.
        ScheduledThreadPoolExecutor runs = TaskExecutor.getInstance().scheduledPool;
        // Seven queued tasks before logout, so the empty queue at the end shows that logout
        // removed them rather than that none were scheduled.
        assertEquals(7, runs.getQueue().size());

        dashboard.findViewById(R.id.drawerLogout).performClick();
        // Lets the click's work run so that the confirmation dialog exists before it is read.
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the confirmation's work, including the stop broadcast, reach the service before the
        // checks.
        settle();

        // isStoppedBySelf is true only if the service called stopSelf itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // Both checks come after destroy, so together they show the pool was shut down and its
        // queue emptied.
        assertTrue(runs.isShutdown());
        assertEquals(0, runs.getQueue().size());
    }

    /** The photo upload service stops at the network check. */
    @Test
    public void photoUploadServiceStopsAtTheNetworkCheck() {
        LoginState.webUser(RuntimeEnvironment.getApplication());
        try {
            // create is expected to throw. The AssertionError below is not a NullPointerException,
            // so it escapes the catch and fails the test.
            Robolectric.buildService(ImageUploadingService.class).create();
            throw new AssertionError("the upload service ran past the network check");
        } catch (NullPointerException stop) {
            // Frame 0 of the trace is where the exception was thrown, so this proves the failure
            // is inside isNetworkAvailable itself and not in a caller.
            assertEquals("isNetworkAvailable", stop.getStackTrace()[0].getMethodName());
        }
    }

    private static String guestList(ActDashboard dashboard) {
        RecyclerView list = (RecyclerView) dashboard.findViewById(R.id.recyclerViewGuests);
        // RecyclerView creates and binds its rows only when measured and laid out. A fixed 1080 by
        // 8000 pixel size leaves room for many rows to be bound at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return texts(list);
    }

    private static int count(String table) {
        // The table name is joined into the SQL as is, so only the fixed table names used above
        // are passed in.
        Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        // Releases the openDatabase call above, after the cursor is closed, so each count leaves
        // the manager as it found it.
        DatabaseManager.getInstance().closeDatabase();
        return n;
    }
}
