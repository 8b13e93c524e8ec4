/*
 * Robolectric walks through the guest editing screens, starting from a guest that setUp() places
 * on the ServerRule and downloads after the login, facility, event and location are stored. Each
 * test opens a screen through Screens.open(). Child screens such as the full-screen notes editor,
 * ActTagInformation and ActAddAccess are driven by hand, and their result is fed back with
 * receiveResult(), because the shadows do not carry results between activities. Validation
 * messages are read from the latest dialog through message(). Each path that would send data
 * expects a NullPointerException thrown inside isNetworkAvailable, and then checks that the server
 * logged no request.
 */
package com.zenrano.guestlist.activites;

import static com.zenrano.guestlist.testing.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.entity.Entity;
import com.zenrano.guestlist.models.credentials.AccessDetailAccessLevels;
import com.zenrano.guestlist.models.guests.AccessDetails;
import com.zenrano.guestlist.models.guests.Guests;
import com.zenrano.guestlist.testing.LoginState;
import com.zenrano.guestlist.testing.Screens;
import com.zenrano.guestlist.testing.ServerRule;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The guest screens as a new user meets them after login, event choice and the data download: a guest
 * opened from the list, the new-guest screen, tag information and the reusable-credential menu.
 * Sending stops at AppUtils.isNetworkAvailable, which needs a withheld string.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestEditTest {

    /** A guest of today at Main Hall with a plain tag and an issued reusable credential. */
    static final String GUEST = "{\"_dueFrom\": \"{d}\", \"_dueTo\": \"{d}\", \"GuestId\": \"210\", \"AccountId\": \"1\","
            + " \"FirstName\": \"Judy\", \"LastName\": \"Jones\", \"GuestTypeId\": \"1\", \"GuestType\": \"Visitor\","
            + " \"Email\": \"judy@mail.example\", \"CellPhone\": \"5550110123\", \"Affiliation\": \"Press\","
            + " \"GuestOf\": \"Reception\", \"Status\": \"1\", \"Notes\": \"Arrives late\", \"Deleted\": false,"
            + " \"CreatedOn\": \"{d} 08:00:00\", \"IsDueToday\": true,"
            + " \"Facilities\": [{\"FacilityMappingId\": \"21010\", \"FacilityId\": \"10\", \"FacilityName\": \"Main Hall\"}],"
            + " \"Departments\": [{\"DepartmentMappingId\": \"2101\", \"DepartmentId\": \"1\", \"DepartmentName\": \"Front Office\"}],"
            + " \"AccessDetails\": [{\"AccessDetailsMappingId\": \"2101\", \"AccessDetailsNumber\": \"1\", \"RequiresEscort\": \"0\","
            + " \"NumberOfEscort\": \"0\", \"Guest\": \"1\", \"Credential\": \"1\", \"AccessPattern\": \"1\","
            + " \"DailyRepeatPattern\": \"1\", \"DaysOfOccurance\": \"1\", \"DailyOccurenceFrom\": \"{d}\", \"RepeatRange\": \"1\","
            + " \"TimeOfAccess\": \"1\", \"AccessLevels\": [{\"AccessLevelMappingId\": \"2101\", \"AccessLevelId\": \"1\","
            + " \"AccessLevelName\": \"Public areas\"}]}],"
            + " \"IssueHistory\": [{\"Id\": \"601\", \"RFID\": \"TAG210\", \"TagLabel\": \"Wristband\", \"Status\": \"1\", \"TagType\": \"0\"},"
            + " {\"Id\": \"602\", \"RFID\": \"RT402\", \"ReusableRfidId\": \"402\", \"ReusableRfidName\": \"Loan card 2\","
            + " \"Status\": \"1\", \"TagType\": \"1\"}], \"MatchingAccessLevels\": []}";

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Screens backs the static open() used to start every activity here.
     */
    @Rule
    public final Screens screens = new Screens();

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The login, facility, event and location are stored before the download, so it runs as
        // that user and the screens find a chosen facility and event.
        LoginState.webUser(context);
        LoginState.selectFacility(context, "10", "Main Hall");
        LoginState.selectEvent(context, 1, "Morning Concert", "1");
        LoginState.selectLocation(context, "1", "Front Desk");
        // The guest goes onto the server before download() so it lands in the local database that
        // openGuest() queries.
        server.put("1", "Guests", "GuestId", GUEST);
        LoginState.download(server);
    }

    @Test
    public void guestFromTheListShowsItsRecordAndTakesChanges() throws Exception {
        ActEditGuest screen = openGuest();
        assertEquals("Judy", text(screen, R.id.firstName));
        assertEquals("judy@mail.example", text(screen, R.id.email));
        assertEquals("Arrives late", text(screen, R.id.notes));
        assertEquals("Front Office", text(screen, R.id.department));
        // The spinner holds Entity items, and the selected one must carry the guest's GuestType
        // text.
        assertEquals("Visitor", ((Entity) ((Spinner) screen.findViewById(R.id.guestType)).getSelectedItem()).getValue());
        // An access row reads its level name, a space, then the number view, so access number 1
        // with level "Public areas" becomes "Public areas #1".
        assertEquals(Arrays.asList("Public areas #1"), rows(screen, R.id.addAccessRecyclerView));
        // A plain tag shows as its RFID followed by its label in brackets, while a reusable
        // credential (TagType 1) shows only its ReusableRfidName.
        assertEquals(Arrays.asList("TAG210 [Wristband]", "Loan card 2"), rows(screen, R.id.recyclerViewTagInformation));

        ((EditText) screen.findViewById(R.id.firstName)).setText("Judith");
        // The notes are edited full screen and come back.
        screen.findViewById(R.id.notes).performClick();
        Intent notes = shadowOf(screen).getNextStartedActivity();
        // fullscreenType "1" is the mode the notes field sends to the editor.
        assertEquals("1", notes.getStringExtra("fullscreenType"));
        ActFullScreen editor = open(ActFullScreen.class, notes);
        assertEquals("Arrives late", text(editor, R.id.editTextFullScreen));
        ((EditText) editor.findViewById(R.id.editTextFullScreen)).setText("Arrives at noon");
        shadowOf(editor).clickMenuItem(R.id.save);
        // The editor's own result code and intent are passed back unchanged, as the system would
        // do on return.
        shadowOf(screen).receiveResult(notes, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("Arrives at noon", text(screen, R.id.notes));

        // An access entry as ActAddAccess returns it is listed after the stored one.
        screen.findViewById(R.id.fabAddAccessLevels).performClick();
        Intent addAccess = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActAddAccess.class.getName(), addAccess.getComponent().getClassName());
        // LASTPAGE tells ActAddAccess it was opened from the edit screen; the new-guest screen
        // sends "ADD" instead.
        assertEquals("EDIT", addAccess.getStringExtra("LASTPAGE"));
        // The returned entry, number 2, is appended after the stored entry rather than replacing
        // it.
        shadowOf(screen).receiveResult(addAccess, Activity.RESULT_OK, accessEntry("Backstage", 2));
        assertEquals(Arrays.asList("Public areas #1", "Backstage #2"), rows(screen, R.id.addAccessRecyclerView));
        // The first-name edit made before the two child screens must survive both round trips.
        assertEquals("Judith", text(screen, R.id.firstName));

        assertSendingStops(screen);
        // The click never got as far as a request, so none was logged for the update endpoint.
        assertTrue(server.requestsTo("/api/update_guest").isEmpty());
    }

    @Test
    public void photoFromTheCameraIsScaledIntoTheGuestsPicture() throws Exception {
        // With a camera reported and both permissions already granted, the photo click goes
        // straight to the capture intent without a permission request.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        ActEditGuest screen = openGuest();
        screen.findViewById(R.id.profilePic).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The picture file is placed in a directory named credentials.
        assertEquals("credentials", photo.getParentFile().getName());
        // The camera app writes a 1600x1200 picture there.
        Bitmap taken = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            taken.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The data intent is null because the picture is already written at EXTRA_OUTPUT, where
        // the screen must read it from the path it chose.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);

        // inJustDecodeBounds fills in only the size, so the saved file is measured without
        // decoding its pixels.
        BitmapFactory.Options kept = new BitmapFactory.Options();
        kept.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), kept);
        // Both sides shrink by the same factor: 1600 × 0.48 = 768 and 1200 × 0.48 = 576, keeping
        // the 4:3 shape.
        assertEquals(Arrays.asList(768, 576), Arrays.asList(kept.outWidth, kept.outHeight));
        // Scaling the picture must finish without showing any dialog.
        assertTrue(ShadowDialog.getLatestDialog() == null);
    }

    @Test
    public void newGuestIsTakenTheSameWay() throws Exception {
        ActAddGuest screen = open(ActAddGuest.class, new Intent(context, ActAddGuest.class));
        assertEquals(context.getString(R.string.add_guest_activity_title), screen.getSupportActionBar().getTitle());
        ((EditText) screen.findViewById(R.id.firstName)).setText("Kim");
        ((EditText) screen.findViewById(R.id.lastName)).setText("Kay");
        // With both names filled, the first refusal is the missing department, shown in a dialog.
        assertEquals(context.getString(R.string.select_department_toast), save(screen));

        // The departments of the selected facility.
        screen.findViewById(R.id.department).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker lists the departments that the downloaded data holds for the selected
        // facility, in this order.
        assertEquals(Arrays.asList("Front Office", "Security"), items(picker.getListView()));
        // Position 1 picks the second entry, and the positive button confirms it into the
        // department field.
        picker.getListView().performItemClick(null, 1, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Security", text(screen, R.id.department));
        // Once a department is chosen, the next refusal asks for access details.
        assertEquals("Add access details.", save(screen));

        screen.findViewById(R.id.fabAddAccessLevels).performClick();
        Intent addAccess = shadowOf(screen).getNextStartedActivity();
        assertEquals("ADD", addAccess.getStringExtra("LASTPAGE"));
        shadowOf(screen).receiveResult(addAccess, Activity.RESULT_OK, accessEntry("Lobby", 1));
        assertEquals(Arrays.asList("Lobby #1"), rows(screen, R.id.addAccessRecyclerView));

        assertSendingStops(screen);
        assertTrue(server.requestsTo("/api/add_guest").isEmpty());
    }

    @Test
    public void tagInformationAddsAndEditsATagOfTheGuest() throws Exception {
        ActEditGuest screen = openGuest();
        screen.findViewById(R.id.fabAddTagInformation).performClick();
        screen.findViewById(R.id.fabAddNewTag).performClick();
        Intent newTag = shadowOf(screen).getNextStartedActivity();
        // The tag screen is opened with the intent the edit screen started, so it starts with the
        // same extras.
        ActTagInformation tagScreen = open(ActTagInformation.class, newTag);
        ((EditText) tagScreen.findViewById(R.id.editTextTagInformationTag)).setText("NEW 7");
        shadowOf(tagScreen).clickMenuItem(R.id.save);
        // A space inside the tag is refused with a dialog before any result is set.
        assertEquals(context.getString(R.string.tag_spaces_validation), message());
        ((EditText) tagScreen.findViewById(R.id.editTextTagInformationTag)).setText("NEW7");
        ((EditText) tagScreen.findViewById(R.id.editTextTagInformationLabel)).setText("Lanyard");
        shadowOf(tagScreen).clickMenuItem(R.id.save);
        assertEquals(Activity.RESULT_OK, shadowOf(tagScreen).getResultCode());
        shadowOf(screen).receiveResult(newTag, Activity.RESULT_OK, shadowOf(tagScreen).getResultIntent());
        // The new tag is appended third, after the two issued ones.
        assertEquals(Arrays.asList("TAG210 [Wristband]", "Loan card 2", "NEW7 [Lanyard]"),
                rows(screen, R.id.recyclerViewTagInformation));

        // The edit icon of a plain tag opens it for editing.
        RecyclerView tags = screen.findViewById(R.id.recyclerViewTagInformation);
        // Child 0 is the plain tag, whose row has the edit icon.
        tags.getChildAt(0).findViewById(R.id.imageViewAdapterTagEdit).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        tagScreen = open(ActTagInformation.class, edit);
        assertEquals("TAG210", text(tagScreen, R.id.editTextTagInformationTag));
        ((EditText) tagScreen.findViewById(R.id.editTextTagInformationLabel)).setText("Blue band");
        shadowOf(tagScreen).clickMenuItem(R.id.save);
        shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, shadowOf(tagScreen).getResultIntent());
        // The edit replaces the label in place, and the tag stays the first row.
        assertEquals("TAG210 [Blue band]", rows(screen, R.id.recyclerViewTagInformation).get(0));
    }

    @Test
    public void reusableCredentialIssueAndReturnStopAtTheWithheldString() throws Exception {
        ActEditGuest screen = openGuest();
        screen.findViewById(R.id.fabAddTagInformation).performClick();
        // The tag menu also shows the card for assigning a reusable credential.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cardAssignReusableCred).getVisibility());
        try {
            screen.findViewById(R.id.fabAssignReusableCred).performClick();
            fail("the picker needs AppUtils.isNetworkAvailable");
        } catch (NullPointerException e) {
            // Index 0 of the stack is the method that threw, so the exception must come straight
            // out of isNetworkAvailable.
            assertEquals("isNetworkAvailable", e.getStackTrace()[0].getMethodName());
        }

        // Switching the issued credential off asks first; "no" leaves it issued.
        RecyclerView tags = screen.findViewById(R.id.recyclerViewTagInformation);
        // Child 1 is the reusable credential, the second IssueHistory entry, with Status "1".
        SwitchCompat issued = tags.getChildAt(1).findViewById(R.id.switchReusableCredentialStatus);
        // Bound again, as a recycled row is, the switch shows this tag's status, not the state it
        // was left in.
        issued.setOnCheckedChangeListener(null);
        issued.setChecked(false);
        // Binding again must both restore the checked state from the tag's status and attach the
        // listener again, since the next setChecked(false) shows the confirmation dialog.
        tags.getAdapter().bindViewHolder(tags.findViewHolderForAdapterPosition(1), 1);
        assertTrue(issued.isChecked());
        issued.setChecked(false);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.msg_reusable_credential_assign),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the looper runs any posted work, so the switch state is read after the "no"
        // answer is fully handled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(issued.isChecked());
        issued.setChecked(false);
        confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        try {
            // The idle is inside the try because the return may run as posted work and throw from
            // there.
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            fail("the return needs AppUtils.isNetworkAvailable");
        } catch (NullPointerException e) {
            assertEquals("isNetworkAvailable", e.getStackTrace()[0].getMethodName());
        }
        // Neither the picker nor the return reached the issue endpoint.
        assertTrue(server.requestsTo("/api/issue_tag").isEmpty());
    }

    @Test
    public void guestFormRefusesEachMissingOrBadFieldInTurn() throws Exception {
        ActEditGuest screen = openGuest();
        EditText first = screen.findViewById(R.id.firstName);
        EditText last = screen.findViewById(R.id.lastName);
        EditText email = screen.findViewById(R.id.email);
        EditText phone = screen.findViewById(R.id.cellPhone);
        // Every field starts out bad, so each save shows only the first refusal in the order first
        // name, last name, email, cell phone.
        first.setText("");
        last.setText("");
        email.setText("judy@");
        phone.setText("555-0110");
        assertEquals(context.getString(R.string.select_guest_validation_first_name), save(screen));
        first.setText("Judy");
        assertEquals(context.getString(R.string.select_guest_validation_last_name), save(screen));
        last.setText("Jones");
        assertEquals(context.getString(R.string.select_guest_validation_email), save(screen));
        email.setText("");
        // An empty email passes; a cell phone needs ten characters or more.
        assertEquals(context.getString(R.string.select_guest_validation_cell_phone), save(screen));
        assertTrue(ActAddGuest.isValidEmail("judy@mail.example"));
        // An address with no dot after the "@" is rejected, while one with a dotted domain is
        // accepted.
        assertTrue(!ActAddGuest.isValidEmail("judy@mail"));
    }

    /** Opens a guest the way the guest list does: read from the database, passed as "guestObject". */
    private ActEditGuest openGuest() {
        Intent intent = new Intent(context, ActEditGuest.class);
        intent.putExtra("guestType", "guest");
        // The query selects the row with guest_id 210, the GuestId that setUp() put on the server.
        intent.putExtra("guestObject", new Guests().getGuestFromDatabase("SELECT * FROM credentials WHERE guest_id =210"));
        ActEditGuest screen = open(ActEditGuest.class, intent);
        // Idling lets posted loading finish, so the fields and lists are filled before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Save with a valid form reaches AppUtils.isNetworkAvailable, which fails on its withheld name. */
    private static void assertSendingStops(ActEditGuest screen) {
        try {
            shadowOf(screen).clickMenuItem(R.id.save);
            // If a validation dialog appeared instead of the network check, its text goes into the
            // failure message; fail()'s AssertionError is not caught as a NullPointerException.
            fail("saving needs AppUtils.isNetworkAvailable: " + message());
        } catch (NullPointerException e) {
            assertEquals("isNetworkAvailable", e.getStackTrace()[0].getMethodName());
        }
    }

    /**
     * Builds the result ActAddAccess would return: a one-element list of AccessDetails under
     * "ACCESS_DETAILS", with the given number and a single access level name.
     */
    static Intent accessEntry(String accessLevel, long number) {
        AccessDetails details = new AccessDetails();
        details.accessDetailsNumber = number;
        AccessDetailAccessLevels level = new AccessDetailAccessLevels();
        level.setAccessLevelName(accessLevel);
        details.accessLevels.add(level);
        ArrayList<AccessDetails> result = new ArrayList<>();
        result.add(details);
        return new Intent().putExtra("ACCESS_DETAILS", result);
    }

    /**
     * Clicks save and returns the text of the dialog it shows.
     */
    private static String save(Activity screen) {
        shadowOf(screen).clickMenuItem(R.id.save);
        return message();
    }

    /** The message of the dialog shown last, which is then closed. */
    static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The dialog is closed before its text is returned.
        dialog.dismiss();
        return text;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item is turned into text with String.valueOf, so the adapter items' toString()
            // decides what is compared.
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return items;
    }

    /** The texts of the rows a list shows (access rows: levels and number). */
    private static List<String> rows(Activity screen, int id) {
        // Idling first lets pending adapter updates reach the layout before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(id);
        List<String> rows = new ArrayList<>();
        // Only rows currently laid out as children are read, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView tag = row.findViewById(R.id.textViewAdapterTagValue);
            // Tag rows are told apart by their tag text view; any other row is read as an access
            // row.
            rows.add(tag != null ? tag.getText().toString()
                    : ((TextView) row.findViewById(R.id.txtTitle)).getText() + " "
                    + ((TextView) row.findViewById(R.id.accessDetailNumber)).getText());
        }
        return rows;
    }
}
