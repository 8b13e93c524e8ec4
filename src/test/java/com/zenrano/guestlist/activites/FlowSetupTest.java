/*
 * Drives the selection screens after login (facility, event and device) by building each activity
 * with Robolectric once LoginState has stored a login. Every screen reads and taps rows of the
 * same listViewSelectDevice list. shown drains the main looper and reads that list's adapter.
 * awaitShown polls it for up to ten seconds while a server answer arrives. choose taps a row and
 * then the save action. The next screen is checked through the intent the current one started, and
 * stored choices through AppPreferences.
 */
package com.zenrano.guestlist.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.entity.Entity;
import com.zenrano.guestlist.preferences.AppPreferences;
import com.zenrano.guestlist.testing.LoginState;
import com.zenrano.guestlist.testing.ServerRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The screens after login as a new user meets them, with a login stored the way ActLogin stores it:
 * the facility screen lists the facilities of the login type, the event screen the server's
 * events of the chosen facility with "No Event" first, a choice is stored and opens the next
 * screen; Back asks to log out and OK returns to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowSetupTest {

    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void webUserPicksFacilityThenEventAndTheDownloadOpens() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LoginState.webUser(context);

        ActSelectFacility facilities = Robolectric.buildActivity(ActSelectFacility.class).setup().get();
        assertEquals(Arrays.asList("Main Hall", "North Gate"), shown(facilities));
        server.downloadTrustStore(facilities);
        choose(facilities, 0);
        AppPreferences preferences = new AppPreferences(context);
        // Row 0, Main Hall, is stored under selected_facility_id "10" and selected_facility_name.
        assertEquals("10", preferences.get("selected_facility_id"));
        assertEquals("Main Hall", preferences.get("selected_facility_name"));

        Intent next = shadowOf(facilities).getNextStartedActivity();
        assertEquals(ActSelectEvent.class.getName(), next.getComponent().getClassName());
        // The started intent is used to build the event screen.
        ActSelectEvent events = Robolectric.buildActivity(ActSelectEvent.class, next).setup().get();
        // Today's events of Main Hall; "Rehearsal" is in event mode 1 and left out.
        assertEquals(Arrays.asList("No Event", "Evening Gala", "Morning Concert"), awaitShown(events));
        // Only this test opens the event screen, so get(0) is its own request in whatever order
        // the tests run.
        Map<String, String> request = server.requestsTo("/api/events").get(0);
        assertEquals("10", request.get("facility_id"));
        assertEquals("token-web-1", request.get("access_token"));

        // Row 2 is Morning Concert, after No Event and Evening Gala; its id is read back as an int
        // and its type id as a string.
        choose(events, 2);
        assertEquals(1, preferences.getInt("selected_event_id"));
        assertEquals("Morning Concert", preferences.get("selected_event_name"));
        assertEquals("1", preferences.get("selected_event_type_id"));
        assertEquals(ActDataDownload.class.getName(),
                shadowOf(events).getNextStartedActivity().getComponent().getClassName());

        // An event without a name can't be sorted: the screen shows the empty list, not nothing.
        LoginState.selectFacility(context, "11", "North Gate");
        // Event 9 is added for facility 11 with no EventName field; the screen below is built with
        // no intent, unlike the first event screen.
        server.put("1", "Events", "EventId", "{\"EventId\": \"9\", \"AccountId\": \"1\", \"EventType\": \"2\","
                + " \"EventDate\": \"{d} 15:00:00\", \"FacilityId\": \"11\", \"FacilityName\": \"North Gate\","
                + " \"EventStatus\": \"1\", \"EventMode\": \"0\", \"Deleted\": false}");
        events = Robolectric.buildActivity(ActSelectEvent.class).setup().get();
        assertEquals(Arrays.asList("No Event"), awaitShown(events));
    }

    @Test
    public void deviceLoginListsTheFacilitiesOfItsDevice() {
        Context context = RuntimeEnvironment.getApplication();
        LoginState.deviceUser(context);
        ActSelectFacility deviceFacilities = Robolectric.buildActivity(ActSelectFacility.class).setup().get();
        assertEquals(Arrays.asList("Main Hall", "North Gate"), shown(deviceFacilities));
        // Row 1 is North Gate; a device login then goes on to the event screen.
        choose(deviceFacilities, 1);
        assertEquals(ActSelectEvent.class.getName(),
                shadowOf(deviceFacilities).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deviceLoginWithoutDeviceListsTheAccountAndGoesOnToTheDevice() {
        Context context = RuntimeEnvironment.getApplication();
        LoginState.store(context, LoginState.NEW_DEVICE_USER, "frontdesk", "secret");
        ActSelectFacility facilities = Robolectric.buildActivity(ActSelectFacility.class).setup().get();
        // A device login with no device lists three facilities, Annex among them, and row 0 opens
        // the device screen rather than the event screen.
        assertEquals(Arrays.asList("Annex", "Main Hall", "North Gate"), shown(facilities));
        choose(facilities, 0);
        assertEquals(ActSelectDevice.class.getName(),
                shadowOf(facilities).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deviceScreenStopsAtTheNetworkCheck() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LoginState.store(context, LoginState.NEW_DEVICE_USER, "frontdesk", "secret");
        LoginState.authenticateInstallation(context);
        LoginState.selectFacility(context, "10", "Main Hall");

        ActSelectDevice devices = Robolectric.buildActivity(ActSelectDevice.class).setup().get();
        assertEquals(devices.getString(R.string.select_device_activity), devices.getSupportActionBar().getTitle());
        // The free-device request is never sent: AppUtils.isNetworkAvailable needs a withheld string.
        assertNull(shown(devices));
        assertTrue(server.requestsTo("/api/free_devices").isEmpty());
    }

    @Test
    public void backOnTheFacilityScreenAsksToLogOutAndOkReturnsToLogin() {
        Context context = RuntimeEnvironment.getApplication();
        LoginState.webUser(context);
        final List<String> broadcasts = new ArrayList<>();
        // Records every local broadcast of ActToolbarBase.logoutAction, so the test can check that
        // OK sends exactly one.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter(ActToolbarBase.logoutAction));
        ActSelectFacility facilities = Robolectric.buildActivity(ActSelectFacility.class).setup().get();

        facilities.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Local broadcasts and the started activity are posted to the main looper, so it is
        // drained before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(ActToolbarBase.logoutAction), broadcasts);
        assertEquals(ActLogin.class.getName(),
                shadowOf(facilities).getNextStartedActivity().getComponent().getClassName());
        assertTrue(facilities.isFinishing());
    }

    /** The rows of the screen's selection list. */
    static List<String> shown(Activity activity) {
        // Idles first so that any posted adapter update has landed. It returns null when the list
        // view or its adapter is missing, and otherwise the getValue of each Entity row. Callers
        // take null to mean not loaded yet and an empty list to mean loaded with no rows.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.listViewSelectDevice);
        if (list == null || list.getAdapter() == null) {
            return null;
        }
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((Entity) list.getAdapter().getItem(i)).getValue());
        }
        return rows;
    }

    /** The rows of the selection list, once the server has answered. */
    static List<String> awaitShown(Activity activity) throws InterruptedException {
        // Polls every 20 ms until rows are non-null or 10000 ms have passed; on timeout it returns
        // null, and the caller's assertEquals then fails.
        long deadline = System.currentTimeMillis() + 10000;
        List<String> rows = shown(activity);
        while (rows == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            rows = shown(activity);
        }
        return rows;
    }

    /** Taps a row, then the save action. */
    static void choose(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.listViewSelectDevice);
        // getChildAt counts visible rows from the top, so the view passed matches the adapter
        // position only while the list is scrolled to its top; the position is also passed as the
        // row id.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(activity).clickMenuItem(R.id.save);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
