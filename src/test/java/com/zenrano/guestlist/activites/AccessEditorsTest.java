/*
 * Robolectric tests that drive the access-pattern editors from a fresh ActAddAccess. A tap on the
 * entry's view must start the expected editor for a result, and the editor is then built from that
 * very Intent. Each editor is filled through its views and saved through its menu item, and its
 * result Intent is fed back to ActAddAccess; the entry's summary text and the returned
 * AccessDetails are then checked. The static helpers run the main looper after each action, so
 * that posted dialogs and results take effect before the next step, and they read dialogs through
 * ShadowDialog's latest one.
 */
package com.zenrano.guestlist.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.models.eventtypes.EventFacilities;
import com.zenrano.guestlist.models.eventtypes.EventType;
import com.zenrano.guestlist.models.eventtypes.EventTypes;
import com.zenrano.guestlist.models.guests.AccessDetails;
import com.zenrano.guestlist.models.guests.GuestFacilities;
import com.zenrano.guestlist.parser.ModelParserBuilder;
import com.zenrano.guestlist.testing.LoginState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The pattern editors of an access entry as a new user walks them, each started
 * the way ActAddAccess starts it (startActivityForResult), acted on through its views and its
 * result handed back to ActAddAccess; their refusals; the two screens nothing starts, as Android
 * starts a declared activity. The entry's way back to the guest: AccessEntryTest.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessEditorsTest {

    /**
     * The Robolectric application context, used for intents, the package manager and string
     * resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void dailyPatternComesBackToTheEntry() {
        // No pattern is chosen first, so the criteria panel is expected to open the daily editor.
        // Its start date is left untouched and expected to be today, stored as yyyy-MM-dd and
        // shown as MM/dd/yyyy.
        ActAddAccess addAccess = newEntry();
        ActAccessDaily daily = open(addAccess, R.id.relativeLayoutPatternCriteria, ActAccessDaily.class);
        type(daily, R.id.editTextAccessDailyDaysNumber, "3");
        AccessDetails pattern = saveAndReturn(daily, addAccess);
        assertEquals("1", pattern.dailyRepeatPattern);
        assertEquals("3", pattern.daysOfOccurance);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), pattern.dailyOccuenceFrom);
        assertEquals("Every 3 day(s) Starting on " + new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date()),
                text(addAccess, R.id.textViewPatternCriteria));
    }

    @Test
    public void monthlyPatternComesBackToTheEntry() {
        ActAddAccess addAccess = newEntry();
        // The pattern spinner opens a list dialog, and choose() picks the row and confirms it
        // before the criteria panel starts the monthly editor.
        tap(addAccess, R.id.singleSelectSpinnerAccessPattern);
        choose("Monthly");
        ActAccessMonthly monthly = open(addAccess, R.id.relativeLayoutPatternCriteria, ActAccessMonthly.class);
        // Switches the editor to its weekday-wise option before its week and day fields are
        // filled.
        tap(monthly, R.id.relativeLayoutAccessMonthlyWeekDayWisePanel);
        // These fields are touched, not clicked; the down event alone is expected to open the list
        // dialog that choose() then reads.
        touch(monthly, R.id.editTextAccessMonthlyWeekNumber);
        choose("Second");
        touch(monthly, R.id.editTextAccessMonthlyWeekDay);
        choose("Monday");
        type(monthly, R.id.editTextAccessMonthlyMonthsNumber2, "3");
        AccessDetails pattern = saveAndReturn(monthly, addAccess);
        // The stored values are codes rather than the chosen labels; the labels only appear in the
        // summary line checked below.
        assertEquals("4", pattern.accessPattern);
        assertEquals("2", pattern.monthlyRepeatPattern);
        assertEquals("2", pattern.monthlyRepeatDay);
        assertEquals("4", pattern.monthlyRepeatOnDay);
        assertEquals("3", pattern.repeatAfterMonths);
        assertEquals("The Second Monday of every 3 month(s).", text(addAccess, R.id.textViewPatternCriteria));
    }

    @Test
    public void yearlyPatternComesBackToTheEntry() {
        ActAddAccess addAccess = newEntry();
        tap(addAccess, R.id.singleSelectSpinnerAccessPattern);
        choose("Yearly");
        ActAccessYearly yearly = open(addAccess, R.id.relativeLayoutPatternCriteria, ActAccessYearly.class);
        type(yearly, R.id.editTextAccessYearlyYearNumber, "2");
        touch(yearly, R.id.editTextAccessYearlyMonthName1);
        choose("March");
        type(yearly, R.id.editTextAccessYearlyDayNumber, "15");
        AccessDetails pattern = saveAndReturn(yearly, addAccess);
        assertEquals("5", pattern.accessPattern);
        assertEquals("1", pattern.yearlyRepeatPattern);
        assertEquals("2", pattern.yearOfOccurence);
        assertEquals("3", pattern.yearlyRepeatInMonth);
        assertEquals("15", pattern.yearlyRepeatDayOfMonth);
        assertEquals("Repeat every 2 year(s) on March 15", text(addAccess, R.id.textViewPatternCriteria));
    }

    @Test
    public void specificDayComesBackToTheEntry() {
        ActAddAccess addAccess = newEntry();
        tap(addAccess, R.id.singleSelectSpinnerAccessPattern);
        choose("Specific Days");
        ActAccessSpecificDays specificDays = open(addAccess, R.id.relativeLayoutPatternCriteria, ActAccessSpecificDays.class);
        // Both buttons are tapped in turn, and a DatePickerDialog is then expected as the latest
        // dialog.
        tap(specificDays, R.id.fabAdd);
        tap(specificDays, R.id.fabAddDate);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AccessDetails pattern = saveAndReturn(specificDays, addAccess);
        assertEquals(1, pattern.specificDays.size());
        assertEquals("1", pattern.specificDays.get(0).getSpecificDaysPattern());
        // The same day is kept as yyyy-MM-dd in the pattern and shown as MM/dd/yyyy in the entry's
        // summary.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()), pattern.specificDays.get(0).getDate());
        assertEquals(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(day.getTime()), text(addAccess, R.id.textViewPatternCriteria));
    }

    @Test
    public void incompletePatternsAreRefusedWithTheirMessages() {
        ActAddAccess addAccess = newEntry();

        tap(addAccess, R.id.singleSelectSpinnerAccessPattern);
        choose("Specific Days");
        ActAccessSpecificDays specificDays = open(addAccess, R.id.relativeLayoutPatternCriteria, ActAccessSpecificDays.class);
        // Saving with no day added must keep the editor open and show the refusal in a dialog,
        // whose text comes from a string resource.
        save(specificDays);
        assertFalse(specificDays.isFinishing());
        assertEquals(context.getString(R.string.specific_day_type_required), latestMessage());

        // Chooses the Concert type that newEntry stored before the access-times panel is opened.
        tap(addAccess, R.id.txtEventType);
        choose("Concert");
        ActAccessTimes times = open(addAccess, R.id.relativeLayoutAccessTimes, ActAccessTimes.class);
        // An end hour of 9 before a start hour of 17 is rejected with a toast, and no range
        // reaches the list.
        addTimeWindow(times, 17, 9);
        assertEquals("Invalid time range.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) times.findViewById(R.id.recyclerViewAccessTimeRange)).getAdapter().getItemCount());
        save(times);
        assertFalse(times.isFinishing());
        assertEquals("Please add at least one time range", latestMessage());

        tap(addAccess, R.id.singleSelectSpinnerAccessPattern);
        choose("Weekly");
        ActAccessWeekly weekly = open(addAccess, R.id.relativeLayoutPatternCriteria, ActAccessWeekly.class);
        // Every day box is cleared, whatever the editor checked by default, so the weekly pattern
        // has no day.
        type(weekly, R.id.editTextAccessWeeklyWeekNumber, "1");
        for (int day : new int[]{R.id.checkBoxAccessWeeklySunday, R.id.checkBoxAccessWeeklyMonday, R.id.checkBoxAccessWeeklyTuesday,
                R.id.checkBoxAccessWeeklyWednesday, R.id.checkBoxAccessWeeklyThursday, R.id.checkBoxAccessWeeklyFriday,
                R.id.checkBoxAccessWeeklySaturday}) {
            ((CheckBox) weekly.findViewById(day)).setChecked(false);
        }
        save(weekly);
        assertFalse(weekly.isFinishing());
        assertEquals("Please select at least one day", latestMessage());
    }

    @Test
    public void accessDatesScreenStartsAsDeclaredAndListsADateRange() {
        Intent intent = new Intent(context, ActAccessDates.class);
        // resolveActivity returns non-null only for a declared activity; the screen is then built
        // from a plain Intent with no extras.
        assertNotNull(context.getPackageManager().resolveActivity(intent, 0));
        ActAccessDates dates = Robolectric.buildActivity(ActAccessDates.class, intent).setup().get();
        // Date-range mode is chosen before a range is added; the picker's date lands in the row's
        // To value, which is what the test checks at the end.
        tap(dates, R.id.radioDateRange);
        tap(dates, R.id.fabAddMoreDateRange);
        Calendar to = Calendar.getInstance();
        to.add(Calendar.DAY_OF_MONTH, 3);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getDatePicker().updateDate(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        RecyclerView ranges = dates.findViewById(R.id.recyclerViewAccessDateRange);
        assertEquals(1, ranges.getAdapter().getItemCount());
        // A RecyclerView creates no child views until it is measured and laid out, so a
        // phone-sized layout pass is forced before the first row is read.
        ranges.measure(0, 0);
        ranges.layout(0, 0, 1080, 1920);
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(to.getTime()),
                ((TextView) ranges.getChildAt(0).findViewById(R.id.textViewAccessDurationAdapterToValue)).getText().toString());
    }

    @Test
    public void multipleScanScreenStartsAsDeclaredWithItsFourTiles() {
        Intent intent = new Intent(context, ActMultiplesScan.class);
        assertNotNull(context.getPackageManager().resolveActivity(intent, 0));
        ActMultiplesScan scan = Robolectric.buildActivity(ActMultiplesScan.class, intent).setup().get();
        RecyclerView tiles = scan.findViewById(R.id.recyclerMultipleScan);
        tiles.measure(0, 0);
        tiles.layout(0, 0, 1080, 1920);
        // getChildCount counts only laid-out tiles, so all four must fit in the 1080 by 1920 pass.
        assertEquals(4, tiles.getChildCount());
    }

    /**
     * A new entry of a guest of Main Hall, started as the guest's edit screen starts it, after
     * the facility's event type "Concert" was stored as the download stores it (no access levels).
     */
    private ActAddAccess newEntry() {
        // Sets up a logged-in web user with Main Hall (id 10) as the selected facility; the event
        // type's facility row and the guest's facility share that id.
        LoginState.webUser(context);
        LoginState.selectFacility(context, "10", "Main Hall");
        // The raw builder registers both model classes, so their @PostDeserialize methods run on
        // the parsed objects before insertOrUpdateDb stores them.
        new ModelParserBuilder().register(EventType.class).register(EventFacilities.class).build()
                .parse("{\"Status\": \"success\", \"EventTypes\": [{\"AccountId\": \"1\", \"Deleted\": false,"
                        + " \"EventType\": \"Concert\", \"EventTypeId\": \"1\", \"Type\": \"2\", \"Description\": \"\","
                        + " \"UpdatedOn\": \"2026-01-01 09:00:00\", \"Color\": \"#3366cc\", \"Facilities\": [{\"EventTypeId\": \"1\","
                        + " \"FacilityId\": \"10\", \"FacilityName\": \"Main Hall\"}]}]}", EventTypes.class)
                .insertOrUpdateDb();
        GuestFacilities mainHall = new GuestFacilities();
        mainHall.setFacilityId(10);
        mainHall.setFacilityName("Main Hall");
        ArrayList<GuestFacilities> facilities = new ArrayList<>();
        facilities.add(mainHall);
        Intent intent = new Intent(context, ActAddAccess.class);
        // An empty department list, EDIT as the previous page, and the one-facility list.
        intent.putExtra("DEPARTMENTS", new ArrayList<>());
        intent.putExtra("LASTPAGE", "EDIT");
        intent.putExtra("GUESTFACILITIES", facilities);
        return Robolectric.buildActivity(ActAddAccess.class, intent).setup().get();
    }

    /** Opens the time-window popup, picks the hours (minutes :00) and taps its save. */
    static void addTimeWindow(ActAccessTimes times, int fromHour, int toHour) {
        // Time-frame mode is selected before the add button is tapped. Hours are passed as grid
        // positions, so position 17 stands for 17:00.
        tap(times, R.id.radioTimeFrame);
        tap(times, R.id.fabAddAccessTime);
        Dialog popup = ShadowDialog.getLatestDialog();
        tapItem(popup.findViewById(R.id.gvStartTimeHourSection), fromHour);
        popup.findViewById(R.id.btEndTime).performClick();
        tapItem(popup.findViewById(R.id.gvEndTimeHourSection), toHour);
        popup.findViewById(R.id.btTimeRangePopupSave).performClick();
        idle();
    }

    static void idle() {
        // Runs every task queued on the paused main looper, so posted work, such as showing a
        // dialog or the effects of a click, is done before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void touch(Activity activity, int id) {
        long now = SystemClock.uptimeMillis();
        // Sends a single ACTION_DOWN at (0,0) with no matching UP, so the event reaches touch
        // handling but completes no click.
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle();
    }

    static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        // The field is cleared first, so a prefilled value is replaced rather than extended.
        field.getText().clear();
        field.append(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void tapItem(View grid, int position) {
        AdapterView<?> view = (AdapterView<?>) grid;
        // getChildAt takes a child index, which equals the position only while the first row shown
        // is row 0.
        view.performItemClick(view.getChildAt(position), position, view.getItemIdAtPosition(position));
        idle();
    }

    /** Taps the rows with these labels in the open list dialog, then its OK. */
    static void choose(String... labels) {
        // Expects the latest dialog to be a support AlertDialog with a list; a label that matches
        // no row clicks nothing, and OK is pressed anyway.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (String label : labels) {
            for (int i = 0; i < list.getCount(); i++) {
                // Rows are matched by their toString text, and every matching row is clicked, so
                // several labels can pick several rows on a multi-choice list.
                if (label.equals(String.valueOf(list.getItemAtPosition(i)))) {
                    list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                }
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String latestMessage() {
        // Reads the message view of the latest dialog, so that dialog must have one; with a list
        // dialog or no dialog, this throws.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps the view that starts an editor and builds the editor from the Intent it was given. */
    static <T extends Activity> T open(Activity from, int viewId, Class<T> editor) {
        tap(from, viewId);
        // Robolectric records startActivityForResult instead of launching it. The recorded Intent
        // is checked for the expected editor and then used to build it, so the editor gets the
        // same extras.
        ShadowActivity.IntentForResult start = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(editor.getName(), start.intent.getComponent().getClassName());
        return Robolectric.buildActivity(editor, start.intent).setup().get();
    }

    static void save(Activity screen) {
        // Invokes the activity's options-item handling for the save item, as a toolbar tap would.
        shadowOf(screen).clickMenuItem(R.id.save);
        idle();
    }

    /** Saves an editor, hands its result to the screen that started it; the result's pattern. */
    static AccessDetails saveAndReturn(Activity editor, Activity to) {
        save(editor);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Hands the editor's result to the starting screen, matched to its request by the Intent
        // the editor was built from.
        shadowOf(to).receiveResult(editor.getIntent(), Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        idle();
        // The returned pattern is read from the result's ACCESS_INSTANCE extra.
        return (AccessDetails) shadowOf(editor).getResultIntent().getSerializableExtra("ACCESS_INSTANCE");
    }
}
