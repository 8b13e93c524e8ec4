package com.zenrano.guestlist.scan;

import static com.zenrano.guestlist.testing.Screens.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.zenrano.guestlist.R;
import com.zenrano.guestlist.activites.ActDashboard;
import com.zenrano.guestlist.preferences.AppPreferences;
import com.zenrano.guestlist.testing.LoginState;
import com.zenrano.guestlist.testing.ServerRule;
import com.zenrano.guestlist.util.ActivityLifecycleHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The day the scan tests start from: the web user "admin" logged in, facility Main Hall (10), event
 * Morning Concert (1, event type 1) and location Front Desk (1) chosen, and the day's data
 * downloaded from the replacement server by ActDataDownload, each stored as the app stores it.
 */
final class ScanDay {

    private ScanDay() {
    }

    static Context download(ServerRule server, boolean detailView) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        String login = detailView
                ? LoginState.WEB_USER.replace("\"detailed_view\": \"0\"", "\"detailed_view\": \"1\"")
                : LoginState.WEB_USER;
        LoginState.store(context, login, "admin", "secret");
        LoginState.selectFacility(context, "10", "Main Hall");
        LoginState.selectEvent(context, 1, "Morning Concert", "1");
        LoginState.download(server);
        LoginState.selectLocation(context, "1", "Front Desk");
        return context;
    }

    static ActDashboard openScanStation() throws InterruptedException {
        return openScanStation(track(Robolectric.buildActivity(ActDashboard.class)));
    }

    private static ActDashboard openScanStation(ActivityController<ActDashboard> controller) throws InterruptedException {
        ActDashboard dashboard = controller.setup().get();
        settle();
        ActDashboard.bottomBar.selectTabAtPosition(1, true);
        settle();
        return dashboard;
    }

    /**
     * The scan station listening to the tag reader: from the dashboard the person chooses the
     * reader in settings as ActSettings does (scanner type 1, then "select scanner", which selects
     * and connects the reader), comes back to the scan tab and taps the reader button.
     */
    static ActDashboard readerStation() throws InterruptedException {
        ActivityController<ActDashboard> controller = track(Robolectric.buildActivity(ActDashboard.class));
        ActDashboard dashboard = openScanStation(controller);
        controller.pause().stop();
        new AppPreferences(dashboard).putInt("selected_scanner_type", 1);
        new ActivityLifecycleHelper(dashboard, null).getBluetoothScanner().start();
        controller.restart().start().resume();
        settle();
        dashboard.findViewById(R.id.imageViewBluetoothHidScanButton).performClick();
        return dashboard;
    }

    /**
     * A camera scan at the scan station: the barcode button starts zxing's capture screen, which
     * returns the code it read the way zxing returns it (RESULT_OK, extra SCAN_RESULT).
     */
    static void cameraScan(Activity from, View button, String code) throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        button.performClick();
        settle();
        ShadowActivity.IntentForResult camera = shadowOf(from).getNextStartedActivityForResult();
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", camera.intent.getComponent().getClassName());
        assertEquals(IntentIntegrator.REQUEST_CODE, camera.requestCode & 0xffff);
        shadowOf(from).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        settle();
    }

    /** Lets the main looper and the app's worker threads finish what a step started. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A tap after the previous one: the scan screens ignore taps within 2 s of each other. */
    static void tap(View view) throws InterruptedException {
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
        view.performClick();
        settle();
    }

    /** The next activity the given one started, skipping intents without a component. */
    static Intent started(Activity from, Class<? extends Activity> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull("nothing started, expected " + expected.getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        T activity = track(Robolectric.buildActivity(type, intent)).setup().get();
        settle();
        return activity;
    }

    /** The visible texts of a view tree, in order, each in brackets. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
