/*
 * Runs the download screen through LoginState.download against the ServerRule data. It checks what
 * lands in the SQLite database, which requests were sent and how far each progress ring reached.
 * Helpers walk the view tree for visible rings, read each ring's private progress field by
 * reflection, and query the database through DatabaseManager, closing it after every query. One
 * test goes on to the location screen and a second download that sends last_updated_on. The others
 * cover a GuestList account and a server that refuses every step.
 */
package com.zenrano.guestlist.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.models.guests.Guest;
import com.zenrano.guestlist.parser.ModelParserBuilder;
import com.zenrano.guestlist.preferences.AppPreferences;
import com.zenrano.guestlist.testing.LoginState;
import com.zenrano.guestlist.testing.ServerRule;
import com.zenrano.guestlist.util.DonutProgress;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The data download as a new user meets it, after login, facility and event were stored as those
 * screens store them: the download screen runs every step against the replacement server, then the
 * location screen lists the facility's locations and opens the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowDownloadTest {

    /**
     * A new ServerRule for each test, unlike the single class rule in FlowSetupTest.
     */
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void downloadFillsTheDatabaseThenTheLocationIsChosen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LoginState.webUser(context);
        LoginState.selectFacility(context, "10", "Main Hall");
        LoginState.selectEvent(context, 1, "Morning Concert", "1");
        // Guest 199, dated yesterday, is stored before the download; the id list asserted below
        // holds only 201 to 208, so this row no longer exists afterwards.
        storeGuestOfAnEarlierDay();

        ActDataDownload download = LoginState.download(server);
        // Only rings that are themselves visible and have a visible parent are checked, 19 in all,
        // and every one of them must reach 100.
        for (DonutProgress ring : rings(download)) {
            assertEquals(100, progressOf(ring));
        }
        assertEquals(19, rings(download).size());
        // The server's data for today: 8 of its 9 guests, 6 of its 7 quick credentials and 7 of its
        // 8 scans are today's; guests, templates, quick credentials and scans come in pages of 5.
        assertEquals(Arrays.asList(3, 2, 5, 4, 7, 6, 3), Arrays.asList(count("guest_types"),
                count("departments"), count("events"), count("locations"), count("access_templates"),
                count("quick_credentials"), count("reusable_credentials")));
        assertEquals(Arrays.asList("201", "202", "203", "204", "205", "206", "207", "208"),
                column("SELECT guest_id FROM credentials ORDER BY guest_id"));
        assertEquals(7, count("scans"));
        // With pages of 5, the 9 guests and the 7 templates each fill two pages, and three
        // requests were sent for each.
        assertEquals(3, server.requestsTo("/api/todays_guests").size());
        assertEquals(3, server.requestsTo("/api/access_templates").size());
        // Guest 201's photo must be written, non-empty, under the app's external files directory
        // in the credentials images folder.
        assertTrue(new File(download.getExternalFilesDir(null),
                download.getString(R.string.sdcard_dir_name_credentials_images) + "/guest_201.jpg").length() > 0);

        ActSelectLocation locations = Robolectric.buildActivity(ActSelectLocation.class).setup().get();
        assertEquals(Arrays.asList("Front Desk", "Stage Door"), FlowSetupTest.shown(locations));
        // Row 1 is Stage Door, stored as locationId "2". The main screen is then started with
        // FLAG_ACTIVITY_CLEAR_TOP set, which the bit test below checks.
        FlowSetupTest.choose(locations, 1);
        AppPreferences preferences = new AppPreferences(context);
        assertEquals("2", preferences.get("locationId"));
        assertEquals("Stage Door", preferences.get("locationName"));
        Intent dashboard = shadowOf(locations).getNextStartedActivity();
        assertEquals(ActDashboard.class.getName(), dashboard.getComponent().getClassName());
        assertTrue((dashboard.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // A second download asks only for what changed since the last one.
        server.put("1", "GuestTypes", "GuestTypeId",
                "{\"GuestTypeId\": \"4\", \"AccountId\": \"1\", \"GuestType\": \"Courier\", \"CredPlus\": true, \"Deleted\": false}");
        LoginState.download(server);
        List<Map<String, String>> guestTypeRequests = server.requestsTo("/api/guest_types");
        // The first guest-types request has no last_updated_on. The second sends the newest
        // updated_on of types 1 to 3, the rows the first download stored.
        assertFalse(guestTypeRequests.get(0).containsKey("last_updated_on"));
        assertEquals(column("SELECT MAX(updated_on) FROM guest_types WHERE guest_type_id < 4").get(0),
                guestTypeRequests.get(1).get("last_updated_on"));
        assertEquals(4, count("guest_types"));
        // Index 3 is the first todays_guests request of the second download, after the three sent
        // by the first.
        assertTrue(server.requestsTo("/api/todays_guests").get(3).containsKey("last_updated_on"));
    }

    @Test
    public void guestListAccountSkipsTheCredentialSteps() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // WEB_USER is edited into another login, with a new token, account 2 and GuestList in
        // place of GuestListPlus. For it, the quick and reusable credential rings are hidden and
        // their endpoints are never called.
        LoginState.store(context, LoginState.WEB_USER.replace("token-web-1", "token-web-2")
                .replace("\"account_id\": \"1\"", "\"account_id\": \"2\"")
                .replace("GuestListPlus", "GuestList"), "basic", "secret");
        LoginState.selectFacility(context, "20", "Lobby");
        // Event id -1, "No Event", with no event type id.
        LoginState.selectEvent(context, -1, "No Event", null);

        ActDataDownload download = LoginState.download(server);
        assertEquals(View.GONE, download.findViewById(R.id.customProgressBaQuickCredential).getVisibility());
        assertEquals(View.GONE, download.findViewById(R.id.customProgressBarReusableCredentials).getVisibility());
        assertTrue(server.requestsTo("/api/quick_credentials").isEmpty());
        assertTrue(server.requestsTo("/api/reusable_credentials").isEmpty());
        // Only account 2's guests, 251 and 252, are stored.
        assertEquals(Arrays.asList("251", "252"), column("SELECT guest_id FROM credentials ORDER BY guest_id"));
    }

    @Test
    public void downloadThatTheServerRefusesStepByStepStillEnds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LoginState.store(context, LoginState.WEB_USER.replace("token-web-1", "token-expired"), "admin", "secret");
        LoginState.selectFacility(context, "10", "Main Hall");
        LoginState.selectEvent(context, 1, "Morning Concert", "1");

        // Every step is answered {"Status":"fail","error":"110"}; each one still hands on to the next.
        LoginState.download(server);
        // Each refused step is asked once and is not paged further, yet the download still reaches
        // the scans step.
        assertEquals(1, server.requestsTo("/api/todays_guests").size());
        assertEquals(1, server.requestsTo("/api/scans").size());
    }

    /** A guest stored by a download of yesterday (an id the server doesn't have). */
    private static void storeGuestOfAnEarlierDay() {
        // The builder registers Guest before it is built and then parses the JSON into a Guest.
        // setCurrentDay dates it 24 hours back, in yyyy-MM-dd.
        Guest guest = new ModelParserBuilder().register(Guest.class).build().parse("{\"GuestId\": \"199\","
                + " \"AccountId\": \"1\", \"FirstName\": \"Old\", \"LastName\": \"Guest\", \"Deleted\": false}",
                Guest.class);
        guest.setCurrentDay(new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                .format(new Date(System.currentTimeMillis() - 24L * 3600 * 1000)));
        // replace inserts the row or overwrites one with the same key; the open is paired with
        // closeDatabase.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.replace("credentials", null, guest.getContentValues());
        DatabaseManager.getInstance().closeDatabase();
        // The count must be exactly 1, so the credentials table holds no other row at this point.
        assertEquals(1, count("credentials"));
    }

    private static List<DonutProgress> rings(ActDataDownload download) {
        List<DonutProgress> rings = new ArrayList<>();
        collect(download.findViewById(R.id.scrollView1), rings);
        return rings;
    }

    /**
     * A visible ring with a visible parent is taken and not searched further; any other ViewGroup
     * has its children searched in order. A ring hidden by itself or by its parent is skipped, so
     * steps hidden for an account are not counted.
     */
    private static void collect(View view, List<DonutProgress> rings) {
        if (view instanceof DonutProgress && view.getVisibility() == View.VISIBLE
                && ((View) view.getParent()).getVisibility() == View.VISIBLE) {
            rings.add((DonutProgress) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), rings);
            }
        }
    }

    private static int progressOf(DonutProgress ring) throws Exception {
        // Reads the private field named progress by reflection; if that field is renamed, this
        // throws NoSuchFieldException.
        Field progress = DonutProgress.class.getDeclaredField("progress");
        progress.setAccessible(true);
        return progress.getInt(ring);
    }

    private static int count(String table) {
        // COUNT(*) returns a single row, so the first value of the column is the count.
        return Integer.parseInt(column("SELECT COUNT(*) FROM " + table).get(0));
    }

    /**
     * Returns column 0 of every row as a string, or an empty list when no row matches.
     * try-with-resources closes the cursor before the finally block closes the database, even when
     * the query throws.
     */
    private static List<String> column(String sql) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        List<String> values = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
            return values;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
