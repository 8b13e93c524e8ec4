/*
 * Walks the scan station end to end under Robolectric. Each test downloads the day through
 * ScanDay, opens the dashboard either with the reader chosen or with only the camera button, and
 * feeds it a tag or a code. It then takes the activity the dashboard or scan screen asked to start
 * and opens it with ScanDay.open, so its title, colours and texts can be checked. Every step that
 * lets the app run is followed by settle, so looper work and worker threads finish before the
 * assertions read the screen. Tests whose path reaches the network check catch the
 * NullPointerException thrown there and look at its top stack frame instead of failing.
 */
package com.zenrano.guestlist.scan;

import static com.zenrano.guestlist.scan.ScanDay.open;
import static com.zenrano.guestlist.scan.ScanDay.settle;
import static com.zenrano.guestlist.scan.ScanDay.started;
import static com.zenrano.guestlist.scan.ScanDay.tap;
import static com.zenrano.guestlist.scan.ScanDay.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.zenrano.guestlist.R;
import com.zenrano.guestlist.activites.ATIDActivity;
import com.zenrano.guestlist.activites.ActCheckInOut;
import com.zenrano.guestlist.activites.ActDashboard;
import com.zenrano.guestlist.activites.ActFullScreenImage;
import com.zenrano.guestlist.activites.ActMultiCheckOut;
import com.zenrano.guestlist.activites.ActScanDetailView;
import com.zenrano.guestlist.activites.ActScanSimpleView;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.testing.Screens;
import com.zenrano.guestlist.testing.ServerRule;
import com.zenrano.guestlist.util.BluetoothScanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The scan station as a person walks it after the day's download: tags typed through
 * the reader stand-in, read by the camera scan or by the reader screen from a list row, the
 * access screens, check-in and check-out, the day's history, the multi check-out list, the guest
 * photo, scan again, and a quick credential whose access template is fetched on demand.
 * Check-in and check-out stop at AppUtils.isNetworkAvailable, which needs a withheld string.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanStationTest {

    /**
     * The server that the download and the template fetch talk to; tests add rows with put and
     * count the calls made to a path with requestsTo.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Every activity opened through ScanDay is passed to Screens.track, so this rule is declared
     * next to the server.
     */
    @Rule
    public final Screens screens = new Screens();

    /** A tag typed into the reader opens the green access screen. */
    @Test
    public void readerTagOfAGuestDueTodayShowsAccessGranted() throws Exception {
        // With false, the login's detailed_view stays "0", and in these tests the scans then open
        // ActScanSimpleView rather than ActScanDetailView.
        Context context = ScanDay.download(server, false);
        ActDashboard dashboard = ScanDay.readerStation();

        // typeTag must report true before the test looks for a started screen; settle then lets
        // the lookup run.
        assertTrue(BluetoothScanner.typeTag("TAG201"));
        settle();

        // started skips intents without a component, so only a real screen start counts; guest id
        // "201" ties TAG201 to the stored guest.
        Intent intent = started(dashboard, ActScanSimpleView.class);
        assertEquals("201", intent.getStringExtra("guest_id"));
        // Robolectric only records the dashboard's start request, so the screen is built from that
        // intent here.
        ActScanSimpleView scan = open(ActScanSimpleView.class, intent);
        assertEquals(context.getString(R.string.access_ganted), scan.getSupportActionBar().getTitle());
        assertEquals(ContextCompat.getColor(context, R.color.colorGreen),
                ((TextView) scan.findViewById(R.id.name_field_title)).getCurrentTextColor());
        assertEquals("Alice Archer", ((TextView) scan.findViewById(R.id.name_field)).getText().toString());
        assertEquals(View.VISIBLE, scan.findViewById(R.id.escort_required).getVisibility());
        // The escort count shows as its own text view, which texts brackets as "[+2]".
        assertTrue(texts(scan.getWindow().getDecorView()).contains("[+2]"));
    }

    /** Camera scan with the detail view: zxing's result opens the access details. */
    @Test
    public void cameraScanResultShowsTheAccessDetails() throws Exception {
        // True rewrites detailed_view to "1" in the login JSON, which sends the scan to
        // ActScanDetailView.
        Context context = ScanDay.download(server, true);
        ActDashboard dashboard = ScanDay.openScanStation();
        // openScanStation does not choose the reader, so the code comes in as zxing's result
        // through cameraScan rather than through typeTag.
        ScanDay.cameraScan(dashboard, dashboard.findViewById(R.id.imageButtonBarcodeScanner), "TAG201");

        ActScanDetailView scan = open(ActScanDetailView.class, started(dashboard, ActScanDetailView.class));
        assertEquals(context.getString(R.string.access_ganted), scan.getSupportActionBar().getTitle());
        String screen = texts(scan.getWindow().getDecorView());
        assertTrue(screen, screen.contains("[Alice Archer]"));
        // The labels and values are adjacent in the view tree, so this single substring checks
        // each value sits right after its label.
        assertTrue(screen, screen.contains("[Event Type][Concert][Access Level][Public areas][Access Times][All Day]"));
        assertTrue(screen, screen.contains("[Escort required]"));
    }

    /** The row's Scan button, Bluetooth switched on, the reader screen reads the tag. */
    @Test
    public void rowScanThroughTheReaderScreenOpensThatCredential() throws Exception {
        Context context = ScanDay.download(server, false);
        ActDashboard dashboard = ScanDay.readerStation();
        // readerStation leaves the dashboard on tab 1; tab 0 holds the list whose rows carry a
        // Scan button.
        ActDashboard.bottomBar.selectTabAtPosition(0, true);
        settle();

        rowButton(dashboard, "Quick pass 1").performClick();
        settle();
        // Bluetooth is off at first, so the row's button first asks for it to be enabled.
        ShadowActivity.IntentForResult enable = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        // The adapter is switched on before the OK result is delivered, so the dashboard finds it
        // enabled when it handles the result and goes on to the reader screen.
        BluetoothAdapter.getDefaultAdapter().enable();
        shadowOf(dashboard).receiveResult(enable.intent, Activity.RESULT_OK, null);
        settle();

        // The reader screen is started for a result, which carries the tag it reads back to the
        // dashboard.
        ShadowActivity.IntentForResult reader = shadowOf(dashboard).getNextStartedActivityForResult();
        ATIDActivity readerScreen = open(ATIDActivity.class, reader.intent);
        ((TextView) readerScreen.findViewById(R.id.editTextAtidTag)).setText("QC301");
        // Reading finishes the reader screen with a result that Robolectric does not pass back, so
        // the next step hands its code and intent to the dashboard by hand.
        readerScreen.findViewById(R.id.btnAtidRead).performClick();
        assertTrue(readerScreen.isFinishing());
        shadowOf(dashboard).receiveResult(reader.intent, shadowOf(readerScreen).getResultCode(),
                shadowOf(readerScreen).getResultIntent());
        settle();

        ActScanSimpleView scan = open(ActScanSimpleView.class, started(dashboard, ActScanSimpleView.class));
        assertEquals("Quick pass 1", ((TextView) scan.findViewById(R.id.name_field)).getText().toString());
        assertEquals(context.getString(R.string.access_ganted), scan.getSupportActionBar().getTitle());
    }

    /**
     * The tag is looked up whatever its letter case; a tag that isn't stored goes to the
     * server lookup, which stops at the network check (withheld string).
     */
    @Test
    public void tagLookupIgnoresCaseAndUnknownTagsGoToTheServerLookup() throws Exception {
        // The stored tag is TAG201 in upper case.
        ScanDay.download(server, false);
        ActDashboard dashboard = ScanDay.readerStation();

        // Lower case "tag201" still finds guest 201.
        BluetoothScanner.typeTag("tag201");
        settle();
        assertEquals("201", started(dashboard, ActScanSimpleView.class).getStringExtra("guest_id"));

        // No stored row matches, so during settle the dashboard turns to the server lookup.
        BluetoothScanner.typeTag("NO-SUCH-TAG");
        // settle is expected to throw; reaching the next line means the lookup went on past the
        // network check.
        try {
            settle();
            throw new AssertionError("the server lookup ran past the network check");
        } catch (NullPointerException stop) {
            // The top frame shows the exception came from isNetworkAvailable itself, not from a
            // later step of the lookup.
            assertEquals("isNetworkAvailable", stop.getStackTrace()[0].getMethodName());
        }
        // The stopped lookup started no screen.
        assertEquals(null, shadowOf(dashboard).getNextStartedActivity());
    }

    /**
     * Check-in asks for confirmation when access was granted, and refuses with the code's
     * message when it was denied; the confirmed check-in stops at the network check.
     */
    @Test
    public void checkInIsOfferedOnlyAfterAccessWasGranted() throws Exception {
        Context context = ScanDay.download(server, false);
        // TAG202's guest may only enter backstage, so at Front Desk access is denied and check-in
        // must refuse.
        ActScanSimpleView denied = scanScreen("TAG202");
        // tap, not performClick, so the click is not ignored for coming too soon after the screen
        // opened.
        tap(denied.findViewById(R.id.btn_check_in));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(context.getString(R.string.message_check_in_denied)));

        ActScanSimpleView granted = scanScreen("TAG201");
        // The row count before confirming, to show the stopped check-in stored nothing.
        int scans = count("scans");
        tap(granted.findViewById(R.id.btn_check_in));
        // The support AlertDialog type is needed to reach its positive button.
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains(context.getString(R.string.message_check_in_confirm)));
        try {
            confirm.getButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE).performClick();
            settle();
            throw new AssertionError("check-in ran past the network check");
        } catch (NullPointerException stop) {
            assertEquals("isNetworkAvailable", stop.getStackTrace()[0].getMethodName());
        }
        // Unchanged count: the check-in stored no scan before it stopped.
        assertEquals(scans, count("scans"));
    }

    /** One open check-in here: check-out asks for confirmation. */
    @Test
    public void checkOutOfASingleCheckInAsksForConfirmation() throws Exception {
        Context context = ScanDay.download(server, false);
        // In the day's data TAG202 has one open check-in here, so check-out confirms in a dialog
        // instead of listing check-ins.
        ActScanSimpleView scan = scanScreen("TAG202");
        tap(scan.findViewById(R.id.btn_check_out));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(context.getString(R.string.message_check_out_confirm)));
        // Nothing was started; the single check-out stays on this screen.
        assertEquals(null, shadowOf(scan).getNextStartedActivity());
    }

    /** The day's history behind the badge and the list of open check-ins. */
    @Test
    public void badgeShowsTheDaysHistoryAndCheckOutListsTheOpenCheckIns() throws Exception {
        ScanDay.download(server, false);
        ActScanSimpleView scan = scanScreen("TAG201");
        TextView badge = (TextView) scan.findViewById(R.id.check_in_out_count);
        // Two check-ins today for guest 201, at Front Desk and Stage Door, as the history below
        // shows.
        assertEquals("2", badge.getText().toString());

        tap(badge);
        // The history screen gets the guest id under "guestId", a different key from the
        // "guest_id" extra the scan screen was opened with.
        Intent historyIntent = started(scan, ActCheckInOut.class);
        assertEquals("201", historyIntent.getStringExtra("guestId"));
        ActCheckInOut history = open(ActCheckInOut.class, historyIntent);
        ListView rows = (ListView) history.findViewById(R.id.checkList);
        assertEquals(2, rows.getAdapter().getCount());
        String shown = texts(history.getWindow().getDecorView());
        // Each history row shows its time and then its location, so both appear side by side in
        // texts.
        assertTrue(shown, shown.contains("[08:10 AM][Front Desk]") && shown.contains("[09:00 AM][Stage Door]"));

        // With two open check-ins the check-out button starts ActMultiCheckOut for a result
        // instead of showing a dialog.
        tap(scan.findViewById(R.id.btn_check_out));
        ShadowActivity.IntentForResult multi = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(ActMultiCheckOut.class.getName(), multi.intent.getComponent().getClassName());
        ActMultiCheckOut checkOut = open(ActMultiCheckOut.class, multi.intent);
        ListView openCheckIns = (ListView) checkOut.findViewById(R.id.checkInList);
        assertEquals(2, openCheckIns.getAdapter().getCount());
        String listed = texts(checkOut.getWindow().getDecorView());
        assertTrue(listed, listed.contains("Front Desk") && listed.contains("Stage Door"));
    }

    /** The downloaded photo opens full screen; scan again opens the next credential. */
    @Test
    public void photoOpensFullScreenAndScanAgainOpensTheNextCredential() throws Exception {
        ScanDay.download(server, false);
        ActDashboard dashboard = ScanDay.openScanStation();
        ScanDay.cameraScan(dashboard, dashboard.findViewById(R.id.imageButtonBarcodeScanner), "TAG201");
        ActScanSimpleView scan = open(ActScanSimpleView.class, started(dashboard, ActScanSimpleView.class));

        tap(scan.findViewById(R.id.circleImageViewScan));
        Intent photo = started(scan, ActFullScreenImage.class);
        // guest_201.jpg is the photo the download stored for guest 201, which the full-screen view
        // decodes into a BitmapDrawable.
        assertEquals("guest_201.jpg", photo.getStringExtra("imageName"));
        ImageView image = (ImageView) open(ActFullScreenImage.class, photo).findViewById(R.id.imageViewFullScreen);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);

        assertEquals(View.VISIBLE, scan.findViewById(R.id.btn_scan_again).getVisibility());
        // cameraScan clicks scan again with performClick, not tap, so the clock is moved 3 s here
        // to keep the click from being ignored.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        ScanDay.cameraScan(scan, scan.findViewById(R.id.btn_scan_again), "QC301");
        // A quick credential arrives under "quick_credential_id", not "guest_id", and the old scan
        // screen finishes so only the new one stays.
        assertEquals("301", started(scan, ActScanSimpleView.class).getStringExtra("quick_credential_id"));
        assertTrue(scan.isFinishing());
    }

    /**
     * A quick credential whose access template the device hasn't got: the screen fetches
     * the template and then decides.
     */
    @Test
    public void missingAccessTemplateIsFetchedBeforeTheDecision() throws Exception {
        // Put before the download, so QC310 arrives with the day's data pointing at template 8
        // while that template is not yet on the device.
        server.put("1", "QuickCredentials", "CredentialId", "{\"_dueFrom\": \"{d}\", \"_dueTo\": \"{d}\","
                + " \"CredentialId\": \"310\", \"AccountId\": \"1\", \"CredentialName\": \"Late pass\","
                + " \"AccessTemplateId\": \"8\", \"AccessTemplateName\": \"Late\", \"IssuedOn\": \"{d} 08:00:00\","
                + " \"IssuedBy\": \"Reception\", \"Notes\": \"\", \"RFID\": \"QC310\", \"RFIDLable\": \"Quick 310\","
                + " \"Status\": 1, \"AutoDisableOn\": \"{d} 23:00:00\", \"Deleted\": false, \"LocalUniqueId\": \"0\","
                + " \"createdOn\": \"{d} 08:00:00\", \"IsDueToday\": true,"
                + " \"Facilitities\": [{\"FacilityId\": \"10\", \"FacilityName\": \"Main Hall\"}], \"Departments\": [],"
                + " \"MatchingAccessLevels\": [{\"AccessDetailsMappingId\": \"81\", \"TemplateId\": \"8\"}]}");
        Context context = ScanDay.download(server, false);
        // Template 8 is put only after the download, so the device lacks it and the screen has to
        // ask /api/access_templates for it.
        server.put("1", "AccessTemplates", "TemplateId", "{\"TemplateId\": \"8\", \"TemplateName\": \"Late\","
                + " \"Deleted\": false, \"Facilities\": [{\"FacilityId\": \"10\", \"FacilityName\": \"Main Hall\"}],"
                + " \"Departments\": [], \"Devices\": [], \"AccessDetails\": [{\"AccessDetailId\": \"81\","
                + " \"RequiresEscort\": \"0\", \"NumberOfEscort\": \"0\", \"Guest\": \"1\", \"Credential\": \"1\","
                + " \"ProtocolToHandle\": \"\", \"AccessPattern\": \"1\", \"DailyRepeatPattern\": \"1\","
                + " \"DaysOfOccurance\": \"1\", \"DailyOccurenceFrom\": \"{d}\", \"RepeatRange\": \"1\","
                + " \"TimeOfAccess\": \"1\", \"AccessTimes\": [], \"EventMarkers\": [],"
                + " \"EventTypes\": [{\"EventTypeId\": \"1\", \"EventTypeName\": \"Concert\", \"Type\": \"1\"}],"
                + " \"SpecificDays\": [], \"AccessLevels\": [{\"AccessLevelId\": \"1\", \"AccessLevelName\": \"Public areas\"}]}]}");

        // Requests made so far, so the check below counts only those the scan screen makes.
        int templateRequests = server.requestsTo("/api/access_templates").size();
        ActScanSimpleView scan = scanScreen("QC310");
        String granted = context.getString(R.string.access_ganted);
        String denied = context.getString(R.string.access_denied);
        // The decision waits for the fetch, so the loop keeps settling, at most 100 times, until
        // the title turns to granted or denied.
        for (int i = 0; i < 100 && !granted.equals(scan.getSupportActionBar().getTitle())
                && !denied.equals(scan.getSupportActionBar().getTitle()); i++) {
            settle();
        }
        // A new template request shows the template was fetched rather than found.
        assertTrue(server.requestsTo("/api/access_templates").size() > templateRequests);
        // Granted with the fetched template, which lists facility 10 and event type 1 as chosen by
        // ScanDay.
        assertEquals(granted, scan.getSupportActionBar().getTitle());
        assertEquals("Late pass", ((TextView) scan.findViewById(R.id.name_field)).getText().toString());
    }

    /**
     * Finds the Scan button of the row whose first visible text is the name; a row where the name
     * is not the first text does not match, and no match throws AssertionError.
     */
    private static View rowButton(ActDashboard dashboard, String name) throws InterruptedException {
        RecyclerView list = (RecyclerView) dashboard.findViewById(R.id.recyclerViewGuests);
        // The list is measured and laid out at 1080 by 6000 so it creates enough row views to
        // search its children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).startsWith("[" + name + "]")) {
                return list.getChildAt(i).findViewById(R.id.btnFragGuest);
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /** The scan screen a tag typed into the reader at the scan station opens. */
    static ActScanSimpleView scanScreen(String tag) throws InterruptedException {
        // Each call builds a fresh dashboard through readerStation, so a test calling this twice
        // works with two separate stations.
        ActDashboard dashboard = ScanDay.readerStation();
        assertTrue(BluetoothScanner.typeTag(tag));
        settle();
        return open(ActScanSimpleView.class, started(dashboard, ActScanSimpleView.class));
    }

    /**
     * Counts a table's rows through the app's DatabaseManager; the table name goes straight into
     * the SQL, so only fixed names are passed.
     */
    private static int count(String table) {
        android.database.Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        // Each openDatabase here is paired with closeDatabase.
        DatabaseManager.getInstance().closeDatabase();
        return n;
    }
}
