/*
 * Exercises the quick and reusable credential screens one validation at a time. Each save tap is
 * answered with a message about the first missing or invalid field, so the test fills that field
 * and taps save again. The save helper taps the menu action, drains the main looper and returns
 * what GuestEditTest.message reports. Setup stores the login choices and runs the download, so the
 * department and template lists and the quick credential rows come from the server's data. Each
 * test ends by checking that the screen is still open and that no add or update request reached
 * the server.
 */
package com.zenrano.guestlist.activites;

import static com.zenrano.guestlist.activites.GuestEditTest.items;
import static com.zenrano.guestlist.activites.GuestEditTest.message;
import static com.zenrano.guestlist.activites.GuestEditTest.text;
import static com.zenrano.guestlist.testing.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.items.LoadingDialog;
import com.zenrano.guestlist.models.quickCredentials.QuickCredentials;
import com.zenrano.guestlist.testing.LoginState;
import com.zenrano.guestlist.testing.Screens;
import com.zenrano.guestlist.testing.ServerRule;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The credential screens as a new user meets them after login, event choice and the data download: a new
 * quick credential, one opened from the list, and a new reusable credential. Sending stops at
 * AppUtils.isNetworkAvailable, which needs a withheld string.
 */
@RunWith(RobolectricTestRunner.class)
public class CredentialEditTest {

    /**
     * Built anew for each test, like every non-static rule field.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * JUnit gives no fixed order between these two field rules; Screens.open is the static helper
     * used to build each screen.
     */
    @Rule
    public final Screens screens = new Screens();

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        LoginState.webUser(context);
        LoginState.selectFacility(context, "10", "Main Hall");
        LoginState.selectEvent(context, 1, "Morning Concert", "1");
        LoginState.selectLocation(context, "1", "Front Desk");
        LoginState.download(server);
    }

    @Test
    public void newQuickCredentialTakesEachFieldInTurnAndRefusesATagWithSpaces() throws Exception {
        ActQuickCred screen = open(ActQuickCred.class, new Intent(context, ActQuickCred.class));
        assertEquals(context.getString(R.string.quick_credential_fragment_title), screen.getSupportActionBar().getTitle());
        // With every field empty, the name is reported first. The assertions that follow show the
        // order name, department, template, tag, with each check passing only once the field
        // before it is filled.
        assertEquals(context.getString(R.string.lbl_name_hint), save(screen));
        ((EditText) screen.findViewById(R.id.quick_cred_name)).setText("Visitor pass");
        assertEquals(context.getString(R.string.lbl_department_hint), save(screen));

        screen.findViewById(R.id.department).performClick();
        AlertDialog departments = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog lists the two downloaded departments. Row 0 followed by the positive button
        // puts Front Office into the field.
        assertEquals(Arrays.asList("Front Office", "Security"), items(departments.getListView()));
        departments.getListView().performItemClick(null, 0, 0);
        departments.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Front Office", text(screen, R.id.department));
        assertEquals(context.getString(R.string.lbl_template_hint), save(screen));

        // The downloaded templates of Main Hall, by name.
        screen.findViewById(R.id.defaultAccessTemplate).performClick();
        AlertDialog templates = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Catering", "Cleaning", "Crew", "Day pass", "Press", "Security", "Staff"),
                items(templates.getListView()));
        // Row 3 of the seven names is Day pass, the value then read back from the field.
        templates.getListView().performItemClick(null, 3, 3);
        templates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Day pass", text(screen, R.id.defaultAccessTemplate));
        assertEquals(context.getString(R.string.lbl_tag_hint), save(screen));

        ((EditText) screen.findViewById(R.id.editTextAddQuickCredAddTag)).setText("VP 77");
        // A tag containing a space gets its own message; the same tag without the space passes
        // this check.
        assertEquals(context.getString(R.string.tag_spaces_validation), save(screen));
        ((EditText) screen.findViewById(R.id.editTextAddQuickCredAddTag)).setText("VP77");
        ((EditText) screen.findViewById(R.id.tagName)).setText("Blue card");
        shadowOf(screen).clickMenuItem(R.id.save);
        // Idling the main looper lets whatever the save posted run before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        // The saving dialog comes after AppUtils.isNetworkAvailable, which fails on a withheld name.
        assertFalse(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertFalse(screen.isFinishing());
        assertTrue(server.requestsTo("/api/add_quick_credential").isEmpty());
    }

    @Test
    public void quickCredentialFromTheListShowsItsRecordAndAsksBeforeDisabling() throws Exception {
        Intent intent = new Intent(context, ActQuickCred.class);
        // The record comes from the downloaded quick_credentials table as the quickObject extra;
        // with it, the screen shows the edit title and fills each field from the record.
        intent.putExtra("quickObject", new QuickCredentials().getQuickCredFromDatabase(
                "SELECT * FROM quick_credentials WHERE credential_id = 301"));
        ActQuickCred screen = open(ActQuickCred.class, intent);
        assertEquals(context.getString(R.string.quick_credential_edit_fragment_title), screen.getSupportActionBar().getTitle());
        assertEquals("Quick pass 1", text(screen, R.id.quick_cred_name));
        assertEquals("QC301", text(screen, R.id.editTextAddQuickCredAddTag));
        assertEquals("Quick 301", text(screen, R.id.tagName));
        assertEquals("Template 2", text(screen, R.id.defaultAccessTemplate));
        assertEquals("Front Office", text(screen, R.id.department));
        // The expected date is today's, formatted MM/dd/yyyy with the US locale, so this assertion
        // matches only when the record's auto-disable date falls on the day the test runs.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date()), text(screen, R.id.autoDisable));

        SwitchCompat status = screen.findViewById(R.id.switchCompatStatus);
        assertTrue(status.isChecked());
        // Turning the switch off raises a confirmation. The negative button dismisses it and the
        // switch is back on afterwards, as the next assertions check.
        status.setChecked(false);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.disable_quick_cred_status),
                ((android.widget.TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(status.isChecked());

        ((EditText) screen.findViewById(R.id.quick_cred_name)).setText("Quick pass one");
        shadowOf(screen).clickMenuItem(R.id.save);
        shadowOf(Looper.getMainLooper()).idle();
        // The saving dialog comes after AppUtils.isNetworkAvailable, which fails on a withheld name.
        assertFalse(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertFalse(screen.isFinishing());
        assertTrue(server.requestsTo("/api/update_quick_credential").isEmpty());

        // A disabled credential opens with its switch off.
        intent.putExtra("quickObject", new QuickCredentials().getQuickCredFromDatabase(
                "SELECT * FROM quick_credentials WHERE credential_id = 305"));
        assertFalse(((SwitchCompat) open(ActQuickCred.class, intent).findViewById(R.id.switchCompatStatus)).isChecked());
    }

    @Test
    public void newReusableCredentialListsTemplatesAndRefusesAnEmptyTag() throws Exception {
        // This template dialog puts a Select template row before the seven names. Staff is
        // therefore at row 7 here, one further down than in the quick credential screen's list.
        ActResuableCred screen = open(ActResuableCred.class, new Intent(context, ActResuableCred.class));
        screen.findViewById(R.id.press_box).performClick();
        AlertDialog templates = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList(context.getString(R.string.lbl_select_template), "Catering", "Cleaning", "Crew",
                "Day pass", "Press", "Security", "Staff"), items(templates.getListView()));
        templates.getListView().performItemClick(null, 7, 7);
        templates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Staff", text(screen, R.id.press_box));

        // The template is already chosen, so the name check comes first here. It is followed by
        // the empty-tag check and then the spaces check.
        assertEquals(context.getString(R.string.error_enter_name), save(screen));
        ((EditText) screen.findViewById(R.id.credential_name)).setText("Loan card 9");
        assertEquals(context.getString(R.string.error_enter_tag), save(screen));
        ((EditText) screen.findViewById(R.id.editTextAddReusableCredAddTag)).setText("RT 409");
        assertEquals(context.getString(R.string.tag_spaces_validation), save(screen));
        ((EditText) screen.findViewById(R.id.editTextAddReusableCredAddTag)).setText("RT409");
        shadowOf(screen).clickMenuItem(R.id.save);
        shadowOf(Looper.getMainLooper()).idle();
        // The saving dialog comes after AppUtils.isNetworkAvailable, which fails on a withheld name.
        assertFalse(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertFalse(screen.isFinishing());
        assertTrue(server.requestsTo("/api/add_reusable_credential").isEmpty());
    }

    /**
     * Taps save and drains the main looper so that the validation message has been posted before
     * it is read; returns whatever GuestEditTest.message reports for that tap.
     */
    private static String save(Activity screen) {
        shadowOf(screen).clickMenuItem(R.id.save);
        shadowOf(Looper.getMainLooper()).idle();
        return message();
    }
}
