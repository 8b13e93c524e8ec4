/*
 * Robolectric tests that log in through DashboardWalk against one replacement server, click guest
 * rows and drawer checkboxes on the dashboard, then check which screen was started, which dialog
 * text was shown and which names the guest list holds. The ServerRule lives for the whole class,
 * while DashboardWalk is rebuilt for each test and clears the broadcast singleton first. Each step
 * waits on row(), rows() or settle() so that work on the looper and the loaders has finished. Only
 * then are the started intents drained with started() or the latest dialog read.
 */
package com.zenrano.guestlist.dashboard;

import static com.zenrano.guestlist.dashboard.DashboardWalk.dialogMessage;
import static com.zenrano.guestlist.dashboard.DashboardWalk.row;
import static com.zenrano.guestlist.dashboard.DashboardWalk.rows;
import static com.zenrano.guestlist.dashboard.DashboardWalk.settle;
import static com.zenrano.guestlist.dashboard.DashboardWalk.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.activites.ActDashboard;
import com.zenrano.guestlist.activites.ActEditGuest;
import com.zenrano.guestlist.models.guests.Guest;
import com.zenrano.guestlist.preferences.AppPreferences;
import com.zenrano.guestlist.testing.ServerRule;

import java.util.Arrays;
import java.util.Collections;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rules the guest list rests on: who may open a credential for editing (device logins only in
 * manage mode, turned on behind the manage-mode password; web operators only with the edit
 * permissions) and how the status and type filters combine.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestListRulesTest {

    /**
     * One replacement server is shared by every test in the class; its data is what each login
     * path downloads.
     */
    @ClassRule
    public static ServerRule server = new ServerRule();

    /**
     * Before each test the walk resets LocalBroadcastManager's stored instance, so screens left
     * open by earlier tests cannot answer this test's broadcasts.
     */
    @Rule
    public DashboardWalk walk = new DashboardWalk();

    @Test
    public void deviceOpensCredentialsOnlyInManageModeWhichItsPasswordTurnsOn() throws Exception {
        ActDashboard dashboard = walk.asDevice(server);
        RecyclerView list = (RecyclerView) dashboard.findViewById(R.id.recyclerViewGuests);
        // row() waits until the list's rows have stopped changing, then returns the third laid-out
        // child; outside manage mode the click must start nothing.
        row(list, 2).findViewById(R.id.linearLayoutAdapterGuest).performClick();
        // started() drains every queued intent and keeps the last one aimed at this app's package,
        // so null means no app screen was opened and permission requests are ignored.
        assertNull(started(dashboard));

        dashboard.findViewById(R.id.drawerManageMode).performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText password = (EditText) prompt.findViewById(R.id.pwd);
        password.setText("4321");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A wrong password leaves the prompt open, sets the field's error and does not store the
        // manage_mode flag.
        assertEquals(dashboard.getString(R.string.invalid_password), String.valueOf(password.getError()));
        assertFalse(new AppPreferences(dashboard).getBoolean("manage_mode"));
        password.setText("1234");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settling lets the accepted password store the flag and lets the list reload before the
        // row is clicked again.
        settle();
        assertTrue(new AppPreferences(dashboard).getBoolean("manage_mode"));

        // Carol Cooper's facilities (Main Hall, North Gate) are both the device's.
        list = (RecyclerView) dashboard.findViewById(R.id.recyclerViewGuests);
        // Same row, now in manage mode: this time the click starts ActEditGuest with the guest
        // carried in the "guestObject" extra.
        row(list, 2).findViewById(R.id.linearLayoutAdapterGuest).performClick();
        Intent edit = started(dashboard);
        assertEquals(ActEditGuest.class.getName(), edit.getComponent().getClassName());
        assertEquals(203, ((Guest) edit.getSerializableExtra("guestObject")).getGuestId());
    }

    @Test
    public void webOperatorWithoutEditPermissionsIsRefused() throws Exception {
        ActDashboard dashboard = walk.asWebOperator(server);
        RecyclerView list = (RecyclerView) dashboard.findViewById(R.id.recyclerViewGuests);
        // Row 0 holds a guest; the refusal shows up only as the latest dialog's message, read from
        // its android.R.id.message view.
        row(list, 0).findViewById(R.id.linearLayoutAdapterGuest).performClick();
        assertNull(started(dashboard));
        assertEquals("You don't have permission to edit guest details.", dialogMessage());

        // Row 5 holds a quick credential, which gets its own refusal text.
        row(list, 5).findViewById(R.id.linearLayoutAdapterGuest).performClick();
        assertNull(started(dashboard));
        assertEquals("You don't have permission to edit quick credential details.", dialogMessage());
    }

    @Test
    public void statusAndTypeFiltersCombine() throws Exception {
        ActDashboard dashboard = walk.asWebAdmin(server);
        RecyclerView list = (RecyclerView) dashboard.findViewById(R.id.recyclerViewGuests);
        View drawer = dashboard.findViewById(R.id.drawer_layout);

        // Scheduled only: neither the checked-in nor the checked-out.
        drawer.findViewById(R.id.chkCheckedIn).performClick();
        // Each click toggles one checkbox; all start checked, so unchecking checked-in and
        // checked-out leaves only scheduled rows, read back as trimmed name texts.
        drawer.findViewById(R.id.chkCheckedOut).performClick();
        assertEquals(Arrays.asList("Carol Cooper", "Eve Evans", "Quick pass 1", "Quick pass 2", "Quick pass 3",
                "Quick pass 4", "Quick pass 6"), rows(list, R.id.textViewfirstName_lastName));
        // Both are checked again, so the next case starts from every status.
        drawer.findViewById(R.id.chkCheckedIn).performClick();
        drawer.findViewById(R.id.chkCheckedOut).performClick();

        // Checked out only.
        drawer.findViewById(R.id.chkScheduled).performClick();
        // Unchecking scheduled and checked-in leaves the single checked-out guest.
        drawer.findViewById(R.id.chkCheckedIn).performClick();
        assertEquals(Arrays.asList("Bob Baker"), rows(list, R.id.textViewfirstName_lastName));

        // No status at all: nothing, and the empty text says so.
        drawer.findViewById(R.id.chkCheckedOut).performClick();
        // With all three status boxes unchecked, no row passes.
        assertEquals(Collections.emptyList(), rows(list, R.id.textViewfirstName_lastName));
        // The empty-list text has to appear when the filter leaves nothing.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.emptyText).getVisibility());

        // Every status again, quick credentials only.
        drawer.findViewById(R.id.chkScheduled).performClick();
        drawer.findViewById(R.id.chkCheckedIn).performClick();
        drawer.findViewById(R.id.chkCheckedOut).performClick();
        // After all statuses are checked again, clearing the three guest and reusable types leaves
        // quick credentials only; Quick pass 5 is absent here just as it was from the scheduled
        // list.
        drawer.findViewById(R.id.chkGuestWithCredentials).performClick();
        drawer.findViewById(R.id.chkGuestWithOutCredentials).performClick();
        drawer.findViewById(R.id.chkReusableCredentials).performClick();
        assertEquals(Arrays.asList("Quick pass 1", "Quick pass 2", "Quick pass 3", "Quick pass 4", "Quick pass 6"),
                rows(list, R.id.textViewfirstName_lastName));
    }
}

