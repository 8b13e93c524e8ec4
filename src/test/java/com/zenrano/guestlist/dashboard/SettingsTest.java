package com.zenrano.guestlist.dashboard;

import static com.zenrano.guestlist.dashboard.DashboardWalk.settle;
import static com.zenrano.guestlist.dashboard.DashboardWalk.started;
import static com.zenrano.guestlist.dashboard.DashboardWalk.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.activites.ActDashboard;
import com.zenrano.guestlist.activites.ActSettings;
import com.zenrano.guestlist.items.PasswordDialog;
import com.zenrano.guestlist.preferences.AppPreferences;
import com.zenrano.guestlist.testing.Screens;
import com.zenrano.guestlist.testing.ServerRule;
import com.zenrano.guestlist.util.BluetoothScanner;

import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The settings screen as a device user meets it: settings opened from the dashboard's drawer show
 * the stored choices and store new ones where the scan station reads them; the device reset stops
 * at AppUtils.isNetworkAvailable, which needs a withheld string.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @ClassRule
    public static ServerRule server = new ServerRule();

    @Rule
    public DashboardWalk walk = new DashboardWalk();

    @Test
    public void settingsShowTheStoredChoicesAndStoreNewOnesForTheScanStation() throws Exception {
        ActDashboard dashboard = walk.asDevice(server);
        ActSettings settings = openSettings(dashboard);
        AppPreferences preferences = new AppPreferences(settings);
        assertEquals("Camera", text(settings, R.id.textViewScannerType));
        assertEquals("Front Desk", text(settings, R.id.textViewLocation));
        assertTrue(((CompoundButton) settings.findViewById(R.id.SwitchCompatMessageSound)).isChecked());
        assertTrue(((CompoundButton) settings.findViewById(R.id.SwitchCompatMessageVibrate)).isChecked());

        tap(settings, R.id.scannerTypeLayout);
        choose(1);
        ok();
        assertEquals(1, preferences.getInt("selected_scanner_type"));
        assertEquals("Bluetooth RFID reader", text(settings, R.id.textViewScannerType));

        tap(settings, R.id.layoutSettingLoctaion);
        choose(1);
        ok();
        assertEquals("2", preferences.getString("locationId"));
        assertEquals("Stage Door", preferences.getString("locationName"));
        assertEquals("Stage Door", text(settings, R.id.textViewLocation));

        tap(settings, R.id.notificationMessageSound);
        tap(settings, R.id.notificationMessageVibrate);
        assertEquals("0", preferences.getString("device_setting_sound"));
        assertEquals("0", preferences.getString("device_setting_vibrate"));
        assertFalse(((CompoundButton) settings.findViewById(R.id.SwitchCompatMessageSound)).isChecked());

        // The scan station reads the scanner type: it now offers the reader's button.
        tab(1);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.relativeLayoutBluetoothHidScanButtonPanel).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.scanLayout).getVisibility());
    }

    /**
     * The reader chosen in settings: choosing Camera again disconnects it; leaving settings while
     * it is connected releases it without a crash, and the scan station connects its own.
     */
    @Test
    public void readerChosenInSettingsIsReleasedOnLeavingAndServesTheScanStation() throws Exception {
        ActDashboard dashboard = walk.asDevice(server);
        dashboard.findViewById(R.id.drawerSettings).performClick();
        ActivityController<ActSettings> controller = Screens.track(
                Robolectric.buildActivity(ActSettings.class, started(dashboard)).setup());
        ActSettings settings = controller.get();
        settle();
        tap(settings, R.id.scannerTypeLayout);
        choose(1);
        ok();
        tap(settings, R.id.textViewSelectScanner);
        assertEquals(BluetoothScanner.READER_NAME, text(settings, R.id.textViewSelectScanner));
        tap(settings, R.id.scannerTypeLayout);
        choose(0);
        ok();
        assertEquals(settings.getString(R.string.select_scanner_text), text(settings, R.id.textViewSelectScanner));
        assertFalse(BluetoothScanner.typeTag("TAG201"));

        tap(settings, R.id.scannerTypeLayout);
        choose(1);
        ok();
        tap(settings, R.id.textViewSelectScanner);
        settings.onBackPressed();
        controller.pause().stop().destroy();
        settle();

        tab(1);
        dashboard.findViewById(R.id.imageViewBluetoothHidScanButton).performClick();
        assertTrue(BluetoothScanner.typeTag("TAG201"));
        settle();
        assertEquals("201", started(dashboard).getStringExtra("guest_id"));
    }

    @Test
    public void resetStopsAtTheNetworkCheckAndTheManageModePasswordGuardsItsAction() throws Exception {
        ActSettings settings = openSettings(walk.asDevice(server));
        Dialog before = ShadowDialog.getLatestDialog();
        tap(settings, R.id.lblResetDevice);
        // AppUtils.isNetworkAvailable throws before the password is asked for; the row catches it.
        assertTrue(before == ShadowDialog.getLatestDialog());

        // The password dialog as the row would open it, with the host's check and action.
        new PasswordDialog(settings, 1, settings.getString(R.string.manage_mode_msg)).showPrompt();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText password = (EditText) prompt.findViewById(R.id.pwd);
        password.setText("0000");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(settings.getString(R.string.invalid_password), String.valueOf(password.getError()));
        assertTrue(prompt.isShowing());

        password.setText("1234");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(prompt.isShowing());
        // The reset itself stops at the network check (after the data was found synced, which
        // would otherwise be told in a message): nothing is sent, nothing is wiped.
        assertTrue(prompt == ShadowDialog.getLatestDialog());
        assertTrue(server.requestsTo("/api/reset_device").isEmpty());
        assertNull(started(settings));
        assertEquals("device", new AppPreferences(settings).getString("login_type"));
    }

    private ActSettings openSettings(ActDashboard dashboard) throws Exception {
        dashboard.findViewById(R.id.drawerSettings).performClick();
        return walk.openSettled(ActSettings.class, started(dashboard));
    }

    /** A tap a second after the last one: the settings screen drops taps within a second. */
    private static void tap(ActSettings settings, int id) throws InterruptedException {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        settings.findViewById(id).performClick();
        settle();
    }

    private static void choose(int position) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(null, position, position);
    }

    private static void ok() throws InterruptedException {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static String text(ActSettings settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }
}

