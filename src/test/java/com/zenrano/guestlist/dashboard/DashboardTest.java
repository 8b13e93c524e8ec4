/*
 * Robolectric walks the dashboard as a web user, with each test starting from
 * walk.asWebAdmin(server) and the DashboardWalk helpers reading rows, titles, dialogs and started
 * intents. One ServerRule serves the whole class, while a fresh DashboardWalk is set up for each
 * test. The tests cover the bottom tabs, searching and filtering the guest list, what a tapped row
 * opens or refuses, the capacity limits, the contacts opened from the messages tab, and the
 * drawer's settings and logout actions, which end in a local stop broadcast.
 */
package com.zenrano.guestlist.dashboard;

import static com.zenrano.guestlist.dashboard.DashboardWalk.dialogMessage;
import static com.zenrano.guestlist.dashboard.DashboardWalk.menu;
import static com.zenrano.guestlist.dashboard.DashboardWalk.row;
import static com.zenrano.guestlist.dashboard.DashboardWalk.rows;
import static com.zenrano.guestlist.dashboard.DashboardWalk.settle;
import static com.zenrano.guestlist.dashboard.DashboardWalk.started;
import static com.zenrano.guestlist.dashboard.DashboardWalk.tab;
import static com.zenrano.guestlist.dashboard.DashboardWalk.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.activites.ActContacts;
import com.zenrano.guestlist.activites.ActDashboard;
import com.zenrano.guestlist.activites.ActEditGuest;
import com.zenrano.guestlist.activites.ActGuestCapacityList;
import com.zenrano.guestlist.activites.ActLogin;
import com.zenrano.guestlist.activites.ActQuickCred;
import com.zenrano.guestlist.activites.ActSettings;
import com.zenrano.guestlist.activites.ActToolbarBase;
import com.zenrano.guestlist.models.guests.Guest;
import com.zenrano.guestlist.models.quickCredentials.QuickCredential;
import com.zenrano.guestlist.testing.ServerRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The guest list, capacity and messages tabs and the dashboard's drawer, walked as a web user after the replacement
 * server's data was downloaded and the location chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @ClassRule
    public static ServerRule server = new ServerRule();

    @Rule
    public DashboardWalk walk = new DashboardWalk();

    /**
     * The guest rows in list order; in the full list they come before the quick credentials.
     */
    private static final List<String> GUESTS = Arrays.asList("Alice Archer", "Bob Baker", "Carol Cooper",
            "Eve Evans", "Frank Fisher");

    @Test
    public void guestListShowsTodaysCredentialsAndSearchAndFiltersNarrowIt() throws Exception {
        ActDashboard dashboard = walk.asWebAdmin(server);
        // The bottom bar is found by its "BOTTOMBAR" tag, and each of its children is read as a
        // text view in display order.
        ViewGroup bar = (ViewGroup) dashboard.findViewById(R.id.myCoordinator).findViewWithTag("BOTTOMBAR");
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            tabs.add(((TextView) bar.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("Guests", "Scan station", "Messages", "Capacity"), tabs);
        assertEquals("Guests", title(dashboard));

        RecyclerView list = (RecyclerView) dashboard.findViewById(R.id.recyclerViewGuests);
        List<String> all = new ArrayList<>(GUESTS);
        all.addAll(Arrays.asList("Quick pass 1", "Quick pass 2", "Quick pass 3", "Quick pass 4",
                "Quick pass 6"));
        // The full list has ten rows: the five guests, then five quick passes.
        assertEquals(all, rows(list, R.id.textViewfirstName_lastName));

        SearchView search = (SearchView) ((Toolbar) dashboard.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // The lowercase query "car" matches a capitalized name, and it matches none of the
        // quick-pass rows.
        search.setQuery("car", false);
        assertEquals(Arrays.asList("Carol Cooper"), rows(list, R.id.textViewfirstName_lastName));
        // The query is cleared so the filters below act on the whole list.
        search.setQuery("", false);

        menu(dashboard, R.id.toolbar, R.id.filterGuestList);
        DrawerLayout drawer = (DrawerLayout) dashboard.findViewById(R.id.drawer_layout);
        drawer.findViewById(R.id.chkGuestWithOutCredentials).performClick();
        drawer.findViewById(R.id.chkQuickCredentials).performClick();
        drawer.findViewById(R.id.chkReusableCredentials).performClick();
        // Clicking the three credential-kind boxes drops every quick pass and leaves the five
        // guests.
        assertEquals(GUESTS, rows(list, R.id.textViewfirstName_lastName));
        drawer.findViewById(R.id.chkScheduled).performClick();
        drawer.findViewById(R.id.chkCheckedOut).performClick();
        // The scheduled and checked-out boxes drop two more guests, leaving three of the five.
        assertEquals(Arrays.asList("Alice Archer", "Bob Baker", "Frank Fisher"),
                rows(list, R.id.textViewfirstName_lastName));
    }

    @Test
    public void tappingACredentialOpensItForEditingOnlyWithinTheUsersFacilities() throws Exception {
        ActDashboard dashboard = walk.asWebAdmin(server);
        RecyclerView list = (RecyclerView) dashboard.findViewById(R.id.recyclerViewGuests);

        row(list, 0).findViewById(R.id.linearLayoutAdapterGuest).performClick();
        Intent edit = started(dashboard);
        assertEquals(ActEditGuest.class.getName(), edit.getComponent().getClassName());
        assertEquals("guest", edit.getStringExtra("guestType"));
        // Row 0 is the first guest, and it is sent whole as a serialized Guest with id 201.
        assertEquals(201, ((Guest) edit.getSerializableExtra("guestObject")).getGuestId());

        // Row 5 is the first quick pass, because the five guests fill rows 0 to 4.
        row(list, 5).findViewById(R.id.linearLayoutAdapterGuest).performClick();
        Intent quick = started(dashboard);
        assertEquals(ActQuickCred.class.getName(), quick.getComponent().getClassName());
        assertEquals("Quick pass 1", ((QuickCredential) quick.getSerializableExtra("quickObject")).getCredentialName());

        // Carol Cooper is a guest of Main Hall and North Gate; the user's contact has Main Hall only.
        row(list, 2).findViewById(R.id.linearLayoutAdapterGuest).performClick();
        // No intent is started for row 2; a refusal dialog is shown instead.
        assertNull(started(dashboard));
        assertEquals(dashboard.getString(R.string.less_facility_access), dialogMessage());
    }

    @Test
    public void capacityTabListsLimitsWithCountsAndOpensWhoIsInOne() throws Exception {
        ActDashboard dashboard = walk.asWebAdmin(server);
        // Tab index 3 is the fourth tab, Capacity.
        tab(3);
        assertEquals("Capacity", title(dashboard));
        RecyclerView limits = (RecyclerView) dashboard.findViewById(R.id.recyclerViewCapacity);
        assertEquals(Arrays.asList("Main floor"), rows(limits, R.id.capacity_info_name));
        // The count is split over two views: "3/" here and "50" in the info view, together reading
        // 3 of 50.
        assertEquals(Arrays.asList("3/"), rows(limits, R.id.currentCapacity));
        assertEquals(Arrays.asList("50"), rows(limits, R.id.info));

        row(limits, 0).findViewById(R.id.linearLayoutCapacityLimit).performClick();
        Intent open = started(dashboard);
        assertEquals(ActGuestCapacityList.class.getName(), open.getComponent().getClassName());
        ActGuestCapacityList inLimit = walk.openSettled(ActGuestCapacityList.class, open);
        // The list screen takes the limit's name as its title.
        assertEquals("Main floor", title(inLimit));
        // The people in the limit include one who is not among the guest-list rows.
        assertEquals(Arrays.asList("Alice Archer", "Bob Baker", "Dan Dalton"),
                rows((RecyclerView) inLimit.findViewById(R.id.recyclerViewCapacity), R.id.capacity_info_name));
    }

    @Test
    public void messagesTabOpensTheContactsWhichSearchAndSortChange() throws Exception {
        ActDashboard dashboard = walk.asWebAdmin(server);
        // Tab index 2 is Messages.
        tab(2);
        assertEquals("Messages", title(dashboard));
        dashboard.findViewById(R.id.fabAddContactFromMessage).performClick();
        Intent open = started(dashboard);
        assertEquals(ActContacts.class.getName(), open.getComponent().getClassName());

        ActContacts contacts = walk.openSettled(ActContacts.class, open);
        RecyclerView list = (RecyclerView) contacts.findViewById(R.id.recyclerViewContact);
        // The signed-in user and busy contacts are not listed; devices and communicators are.
        assertEquals(Arrays.asList("Front desk tablet", "Gate scanner", "Radio 1"),
                rows(list, R.id.txtContactFirstName));

        SearchView search = (SearchView) ((Toolbar) contacts.findViewById(R.id.toolbarContacts)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // "gate" matches one of the three contacts.
        search.setQuery("gate", false);
        assertEquals(Arrays.asList("Gate scanner"), rows(list, R.id.txtContactFirstName));
        search.setQuery("", false);

        menu(contacts, R.id.toolbarContacts, R.id.filterContacts);
        // After the sort click, the names run in reverse alphabetical order: R, then G, then F.
        contacts.findViewById(R.id.txtContactsSortAlphabatical).performClick();
        assertEquals(Arrays.asList("Radio 1", "Gate scanner", "Front desk tablet"),
                rows(list, R.id.txtContactFirstName));
    }

    @Test
    public void drawerOpensSettingsAndLogsOut() throws Exception {
        ActDashboard dashboard = walk.asWebAdmin(server);
        dashboard.findViewById(R.id.drawerSettings).performClick();
        // The settings entry in the drawer starts ActSettings.
        assertEquals(ActSettings.class.getName(), started(dashboard).getComponent().getClassName());

        final List<String> sent = new ArrayList<>();
        // The receiver is registered before logout so the stop broadcast sent during logout is
        // recorded.
        LocalBroadcastManager.getInstance(dashboard).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getAction());
            }
        }, new IntentFilter(ActToolbarBase.stopAction));
        dashboard.findViewById(R.id.drawerLogout).performClick();
        assertEquals(dashboard.getString(R.string.logout_dialog_message), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle() runs the work posted by the confirmation before the results are read.
        settle();
        assertEquals(ActLogin.class.getName(), started(dashboard).getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
        // Exactly one stop broadcast is sent, and the dashboard finishes after starting the login
        // screen.
        assertEquals(Arrays.asList(ActToolbarBase.stopAction), sent);
    }
}
