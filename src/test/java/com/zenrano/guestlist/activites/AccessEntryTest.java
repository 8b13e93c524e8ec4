/*
 * Drives one new access entry from a guest's edit screen through the add-access screen and its
 * three sub-editors (weekly pattern, repeat range and time window). It then checks the
 * AccessDetails list that the add-access screen returns and the row the guest screen shows for it.
 * LoginState sets up the login, facility, event, download and location first, so guest 203 can be
 * read from the downloaded credentials table. The AccessEditorsTest helpers move between screens.
 * Each sub-editor is saved back to ActAddAccess before its summary line is asserted, and
 * ActAddAccess is saved to the guest screen only after all three.
 */
package com.zenrano.guestlist.activites;

import static com.zenrano.guestlist.activites.AccessEditorsTest.addTimeWindow;
import static com.zenrano.guestlist.activites.AccessEditorsTest.choose;
import static com.zenrano.guestlist.activites.AccessEditorsTest.open;
import static com.zenrano.guestlist.activites.AccessEditorsTest.saveAndReturn;
import static com.zenrano.guestlist.activites.AccessEditorsTest.tap;
import static com.zenrano.guestlist.activites.AccessEditorsTest.text;
import static com.zenrano.guestlist.activites.AccessEditorsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.models.guests.AccessDetails;
import com.zenrano.guestlist.models.guests.Guests;
import com.zenrano.guestlist.testing.LoginState;
import com.zenrano.guestlist.testing.ServerRule;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Adding an access entry as a new user walks it after the day's download: a new access entry on a guest's edit
 * screen, its pattern, repeat range and time window set in their editors, comes back to the guest.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessEntryTest {

    /**
     * A non-static rule field, so JUnit builds a new ServerRule for this test; LoginState.download
     * below is handed this instance.
     */
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void weeklyEntryWithRepeatRangeAndTimeWindowComesBackToTheGuest() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The facility and event are stored before the download, and the location after it;
        // CredentialEditTest stores the location before the download instead.
        LoginState.webUser(context);
        LoginState.selectFacility(context, "10", "Main Hall");
        LoginState.selectEvent(context, 1, "Morning Concert", "1");
        LoginState.download(server);
        LoginState.selectLocation(context, "1", "Front Desk");

        // Carol (203), a guest of Main Hall and North Gate, opened as the guest list opens her.
        Intent edit = new Intent(context, ActEditGuest.class);
        // The guest record is read straight from the downloaded credentials table and handed over
        // as the guestObject extra, with guestType "guest".
        edit.putExtra("guestType", "guest");
        edit.putExtra("guestObject", new Guests().getGuestFromDatabase("SELECT * FROM credentials WHERE guest_id =203"));
        ActEditGuest guestScreen = Robolectric.buildActivity(ActEditGuest.class, edit).setup().get();
        RecyclerView entries = guestScreen.findViewById(R.id.addAccessRecyclerView);
        // Carol starts with one access entry, so the count of 1 here becomes 2 once the new entry
        // comes back.
        assertEquals(1, entries.getAdapter().getItemCount());
        tap(guestScreen, R.id.department);
        choose("Security");

        ActAddAccess addAccess = open(guestScreen, R.id.fabAddAccessLevels, ActAddAccess.class);
        tap(addAccess, R.id.txtEventType);
        // The two names picked here are why entry.eventType and entry.accessLevels each hold two
        // values at the end.
        choose("Concert", "Conference");
        tap(addAccess, R.id.txtAccessLevel);
        choose("Backstage", "Public areas");
        // The guest box, the escort switch and one escort give guest "1", requiresEscort "1" and
        // numberOfEscort "1"; nothing here sets credential, which stays "0".
        tap(addAccess, R.id.chkGuest);
        tap(addAccess, R.id.switchCompatEscortRequired);
        type(addAccess, R.id.numberOfEscorts, "1");
        tap(addAccess, R.id.singleSelectSpinnerAccessPattern);
        choose("Weekly");

        ActAccessWeekly weekly = open(addAccess, R.id.relativeLayoutPatternCriteria, ActAccessWeekly.class);
        type(weekly, R.id.editTextAccessWeeklyWeekNumber, "2");
        // All seven day boxes are walked so that each ends in a known state whatever the screen
        // ticks by default. A box is tapped only when its state differs from wanted, so a
        // pre-ticked Sunday is tapped off and an unticked Monday is tapped on, leaving only Monday
        // and Thursday.
        int[] days = {R.id.checkBoxAccessWeeklySunday, R.id.checkBoxAccessWeeklyMonday, R.id.checkBoxAccessWeeklyTuesday,
                R.id.checkBoxAccessWeeklyWednesday, R.id.checkBoxAccessWeeklyThursday, R.id.checkBoxAccessWeeklyFriday,
                R.id.checkBoxAccessWeeklySaturday};
        for (int day : days) {
            boolean wanted = day == R.id.checkBoxAccessWeeklyMonday || day == R.id.checkBoxAccessWeeklyThursday;
            if (((CheckBox) weekly.findViewById(day)).isChecked() != wanted) {
                tap(weekly, day);
            }
        }
        saveAndReturn(weekly, addAccess);
        // startsWith allows for anything the summary adds after the day list.
        assertTrue(text(addAccess, R.id.textViewPatternCriteria).startsWith("Every 2 weeks on Monday, Thursday"));

        ActAccessRepeatRange range = open(addAccess, R.id.relativeLayoutRepeatRange, ActAccessRepeatRange.class);
        // Ending after 5 occurrences is what the entry stores as repeatRange "2" and
        // endsAfterOccurences "5".
        tap(range, R.id.radioButtonAccessRepeatRangeEndAfter);
        type(range, R.id.editTextAccessRepeatRangeEndAfterOccurrencesNumber, "5");
        saveAndReturn(range, addAccess);
        assertEquals("End after 5 occurrences", text(addAccess, R.id.textViewRepeatRange));

        ActAccessTimes times = open(addAccess, R.id.relativeLayoutAccessTimes, ActAccessTimes.class);
        // The window from hour 9 to hour 17 is shown in 12-hour form, as 09:00 AM - 05:00 PM. The
        // entry stores it in 24-hour form, as 9:00:00 and 17:00:00, with no leading zero on the
        // hour.
        addTimeWindow(times, 9, 17);
        saveAndReturn(times, addAccess);
        assertEquals("09:00 AM - 05:00 PM", text(addAccess, R.id.textViewAccessTimes));

        saveAndReturn(addAccess, guestScreen);
        // The result is read from the addAccess activity after it has returned to the guest
        // screen. Its ACCESS_DETAILS list holds only the new entry, not Carol's existing one.
        ArrayList<AccessDetails> returned = (ArrayList<AccessDetails>) shadowOf(addAccess).getResultIntent()
                .getSerializableExtra("ACCESS_DETAILS");
        assertEquals(1, returned.size());
        AccessDetails entry = returned.get(0);
        assertEquals(2, entry.eventType.size());
        assertEquals(2, entry.accessLevels.size());
        assertEquals("1", entry.guest);
        assertEquals("0", entry.credential);
        assertEquals("1", entry.requiresEscort);
        assertEquals("1", entry.numberOfEscort);
        assertEquals("3", entry.accessPattern);
        assertEquals("2", entry.weekOfOccurances);
        assertEquals("1", entry.weeklyMonday);
        assertEquals("1", entry.weeklyThursday);
        assertEquals("0", entry.weeklyFriday);
        assertEquals("2", entry.repeatRange);
        assertEquals("5", entry.endsAfterOccurences);
        assertEquals("2", entry.timeOfAccess);
        assertEquals("9:00:00", entry.accessTimes.get(0).getAccessStartTime());
        assertEquals("17:00:00", entry.accessTimes.get(0).getAccessEndTime());
        // The guest's screen lists the new entry (no number yet) before her first one (#1).
        assertEquals(2, entries.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition finds only rows that have been laid out, so the list is
        // measured and laid out at 1080x1920 first to create the holder for position 0.
        entries.measure(0, 0);
        entries.layout(0, 0, 1080, 1920);
        TextView newRow = entries.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtTitle);
        // The row title joins the entry's two access levels with a comma and a space.
        assertEquals("Backstage, Public areas", newRow.getText().toString());
    }
}
