/*
 * Lets the user build and edit the list of specific-day access entries held by an AccessDetails
 * object received through the intent. Each entry is a single date (pattern "1"), an event (pattern
 * "2") or a date range (pattern "3"). The working list is the same object as
 * accessDetails.specificDays, so every add, edit or delete through a dialog changes accessDetails
 * directly, and Save returns that object as the activity result. New entries start from a floating
 * action button menu that reveals three add actions; existing rows are edited or deleted through
 * icons whose clicks the adapter routes back to this activity's onClick. Intent extras must be
 * read before the views are built, because the adapter is created around the list.
 */
package com.zenrano.guestlist.activites;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.adapter.SpecificDaysAdapter;
import com.zenrano.guestlist.entity.Entity;
import com.zenrano.guestlist.items.ConfirmDialog;
import com.zenrano.guestlist.items.DateRangePickerDialog;
import com.zenrano.guestlist.items.SingleSelectSpinner;
import com.zenrano.guestlist.models.events.Event;
import com.zenrano.guestlist.models.events.Events;
import com.zenrano.guestlist.models.guests.AccessDetailSpecificDays;
import com.zenrano.guestlist.models.guests.AccessDetails;
import com.zenrano.guestlist.util.AppUtils;
import com.zenrano.guestlist.util.ListDividerDecoration;
import com.zenrano.guestlist.util.Logger;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Handles clicks for its own buttons, label cards and background, and also for the row edit and
 * delete icons, because the activity is passed as the third argument of SpecificDaysAdapter and
 * onClick switches on those icon ids.
 */
public class ActAccessSpecificDays extends ActToolbarBase implements View.OnClickListener {


    /**
     * Pointer position recorded at ACTION_DOWN in the list's touch listener and compared with the
     * position at ACTION_UP to find the swipe direction.
     */
    private float downX = 0, downY = 0;
    private LinearLayoutManager layoutManager;
    private Animation openAnimation;
    private Animation closeAnimation;
    private Animation rotateForwardAnimation;
    private Animation rotateBackwardAnimation;
    private FloatingActionButton fabAddEvent;
    private FloatingActionButton fabAddDate;
    private FloatingActionButton fabAdd;
    private FloatingActionButton fabAddDateRange;
    private ImageView fabBackground;
    private CardView cardNewDate;
    private CardView cardNewEvent;
    private CardView cardNewDateRange;
    private RecyclerView eventDateList;
    /**
     * Same list object as accessDetails.specificDays, assigned in readIntentExtras, so changing it
     * also changes what Save sends back.
     */
    private ArrayList<AccessDetailSpecificDays> specificDays;
    private SpecificDaysAdapter adapter;
    private AccessDetails accessDetails;
    /**
     * Replaced with a new dialog on every showDateRangePicker call; only the latest instance is
     * kept.
     */
    private DateRangePickerDialog dateRangeDialog;
    /**
     * Storage format for all saved dates. Range values are stored in this form and converted to
     * the dialog's own display format only when shown.
     */
    private SimpleDateFormat dateFormat;
    /**
     * 0 limits the event query to the facility stored in preferences under selected_facility_id;
     * any other value queries the facilities listed in facilityIds.
     */
    private int lastPage = 0;
    /**
     * Inserted verbatim inside the SQL IN (...) clause when lastPage is not 0.
     */
    private String facilityIds = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_specific_days);
        // Created before the other setup steps because the date range callbacks and the edit path
        // of showDateRangePicker format and parse with it.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Must run before initViews, since the adapter built there receives specificDays.
        readIntentExtras();
        initViews();
    }

    private void readIntentExtras() {
        try {
            // Any exception, such as a missing ACCESS_INSTANCE extra, is printed and the remaining
            // assignments are skipped, so later fields keep their initial values (lastPage 0,
            // facilityIds empty).
            accessDetails = (AccessDetails) this.getIntent().getSerializableExtra("ACCESS_INSTANCE");
            specificDays = accessDetails.specificDays;
            // Bundle.getInt returns 0 when LASTPAGE is absent, which selects the single-facility
            // event query.
            lastPage = this.getIntent().getExtras().getInt("LASTPAGE");
            facilityIds = this.getIntent().getExtras().getString("FACILITYIDS");
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        // The up arrow arrives as android.R.id.home in onOptionsItemSelected, which routes it
        // through onBackPressed.
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle(getString(R.string.specific_day));

        fabAdd = (FloatingActionButton) findViewById(R.id.fabAdd);
        fabAddDate = (FloatingActionButton) findViewById(R.id.fabAddDate);
        fabAddEvent = (FloatingActionButton) findViewById(R.id.fabAddEvent);
        fabAddDateRange = (FloatingActionButton) findViewById(R.id.fabAddDateRange);

        cardNewDate = (CardView) findViewById(R.id.cardNewDate);
        cardNewEvent = (CardView) findViewById(R.id.cardNewEvent);
        cardNewDateRange = (CardView) findViewById(R.id.cardNewDateRange);

        cardNewDate.setOnClickListener(this);
        cardNewEvent.setOnClickListener(this);
        cardNewDateRange.setOnClickListener(this);

        fabBackground = (ImageView) findViewById(R.id.fabBackGround);
        fabBackground.setOnClickListener(this);

        fabAdd.setOnClickListener(this);
        fabAddDate.setOnClickListener(this);
        fabAddEvent.setOnClickListener(this);
        fabAddDateRange.setOnClickListener(this);

        openAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_open);
        closeAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_close);
        rotateForwardAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_forward);
        rotateBackwardAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_backward);

        // Each params object is the view's own instance. It is changed and set back on the view
        // further down so the new bottom margins take effect.
        CoordinatorLayout.LayoutParams paramsAdd = (CoordinatorLayout.LayoutParams) fabAdd.getLayoutParams();
        fabAdd.setLayoutParams(paramsAdd);

        CoordinatorLayout.LayoutParams paramsFabEvent = (CoordinatorLayout.LayoutParams) fabAddEvent.getLayoutParams();
        fabAddEvent.setLayoutParams(paramsFabEvent);

        CoordinatorLayout.LayoutParams paramsFabDate = (CoordinatorLayout.LayoutParams) fabAddDate.getLayoutParams();
        fabAddDate.setLayoutParams(paramsFabDate);

        CoordinatorLayout.LayoutParams paramsDateRange = (CoordinatorLayout.LayoutParams) fabAddDateRange.getLayoutParams();
        fabAddDateRange.setLayoutParams(paramsDateRange);

        CoordinatorLayout.LayoutParams paramsCardDate = (CoordinatorLayout.LayoutParams) cardNewDate.getLayoutParams();
        cardNewDate.setLayoutParams(paramsCardDate);

        CoordinatorLayout.LayoutParams paramsCardEvent = (CoordinatorLayout.LayoutParams) cardNewEvent.getLayoutParams();
        cardNewEvent.setLayoutParams(paramsCardEvent);

        CoordinatorLayout.LayoutParams paramsCardDateRange = (CoordinatorLayout.LayoutParams) cardNewDateRange.getLayoutParams();
        cardNewDateRange.setLayoutParams(paramsCardDateRange);

        // Stacks the menu above the main button: main 16dp, event 90dp, date 160dp, range 225dp
        // from the bottom. Each label card sits slightly above its button (102 vs 90, 172 vs 160,
        // 232 vs 225).
        paramsAdd.bottomMargin = (int) AppUtils.dpToPx(getResources(), 16f);
        fabAdd.setLayoutParams(paramsAdd);

        paramsFabDate.bottomMargin = (int) AppUtils.dpToPx(getResources(), 160f);
        fabAddDate.setLayoutParams(paramsFabDate);

        paramsDateRange.bottomMargin = (int) AppUtils.dpToPx(getResources(), 225f);
        fabAddDateRange.setLayoutParams(paramsDateRange);

        paramsFabEvent.bottomMargin = (int) AppUtils.dpToPx(getResources(), 90f);
        fabAddEvent.setLayoutParams(paramsFabEvent);

        paramsCardEvent.bottomMargin = (int) AppUtils.dpToPx(getResources(), 102f);
        cardNewEvent.setLayoutParams(paramsCardEvent);
        paramsCardDate.bottomMargin = (int) AppUtils.dpToPx(getResources(), 172f);
        cardNewDate.setLayoutParams(paramsCardDate);

        paramsCardDateRange.bottomMargin = (int) AppUtils.dpToPx(getResources(), 232f);
        cardNewDateRange.setLayoutParams(paramsCardDateRange);


        eventDateList = (RecyclerView) findViewById(R.id.recyclerEventDate);
        eventDateList.addItemDecoration(new ListDividerDecoration(this, 1, 1));
        layoutManager = new LinearLayoutManager(this);
        // Declares that the RecyclerView's own size does not depend on its adapter contents.
        eventDateList.setHasFixedSize(true);
        eventDateList.setLayoutManager(layoutManager);

        // The adapter is given the same list reference, so each change to specificDays followed by
        // notifyDataSetChanged is reflected in the rows.
        adapter = new SpecificDaysAdapter(this, specificDays, this);
        eventDateList.setAdapter(adapter);

        // Attached after the adapter so the touch and scroll listeners act on the configured list.
        setupScrollHandling();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_quick_credential, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the items handled here; other items take the superclass result.
        boolean done = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;

            case R.id.save:
                // An empty list shows a message and keeps the activity open; at least one entry is
                // needed before a result is returned.
                if (accessDetails.specificDays.size() == 0) {
                    AppUtils.showMessage(ActAccessSpecificDays.this, getString(R.string.app_name), getString(R.string.specific_day_type_required));
                } else {
                    Intent intent = new Intent();
                    // Because edits were applied to accessDetails.specificDays in place, this
                    // object already carries every add, edit and delete.
                    intent.putExtra("ACCESS_INSTANCE", accessDetails);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                break;
            default:
                done = super.onOptionsItemSelected(item);
                break;
        }
        return done;
    }

    @Override
    public void onBackPressed() {
        // if fab menu is opened, close fab menu when user taps on back press
        if (fabBackground != null && fabBackground.getVisibility() == View.VISIBLE) {
            // While the menu is open, the first back press only closes it; the next one leaves the
            // activity.
            hideFabMenu();
        } else {
            // Leaves with RESULT_CANCELED and no intent data, so the caller receives none of the
            // edits.
            setResult(RESULT_CANCELED);
            finish();
        }

    }

    @Override
    public void onClick(View v) {

        // imgEdit and imgDelete come from adapter rows, whose views carry their view holder as
        // tag; the other ids are this activity's menu views.
        switch (v.getId()) {
            case R.id.imgEdit:
                editSpecificDay(v);
                break;

            case R.id.imgDelete:
                deleteSpecificDay(v);
                break;

            case R.id.fabBackGround:
                hideFabMenu();
                break;

            // Each add action has both a button and a label card that lead to the same dialog;
            // passing null means a new entry is added rather than an existing one edited.
            case R.id.fabAddDateRange:
                showDateRangePicker(null);
                break;

            case R.id.cardNewDateRange:
                showDateRangePicker(null);
                break;

            case R.id.fabAddDate:
                showDatePicker(null);
                break;

            case R.id.cardNewDate:
                showDatePicker(null);
                break;

            case R.id.fabAddEvent:
                selectEvent(null);
                break;

            case R.id.cardNewEvent:
                selectEvent(null);
                break;

            // The main button opens or closes the menu depending on the background's visibility.
            case R.id.fabAdd:
                toggleFabMenu();
                break;

        }
    }

    /**
     * Removes a row only after the user confirms. The row position is read when the confirmation
     * arrives, not when the icon was clicked.
     */
    private void deleteSpecificDay(final View view) {
        new ConfirmDialog(this, getString(R.string.delete_message), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                SpecificDaysAdapter.SpecificDayViewHolder holder = (SpecificDaysAdapter
                        .SpecificDayViewHolder) view.getTag();
                // getAdapterPosition gives the holder's current index in the list, which is then
                // removed; notifyDataSetChanged rebinds every row so later indices shift up.
                int pos = holder.getAdapterPosition();
                specificDays.remove(pos);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void editSpecificDay(View view) {
        SpecificDaysAdapter.SpecificDayViewHolder holder = (SpecificDaysAdapter
                .SpecificDayViewHolder) view.getTag();
        int pos = holder.getAdapterPosition();
        // The pattern string is parsed as an integer; any value other than 1 or 2, for example
        // "3", opens the date range editor.
        AccessDetailSpecificDays specificDay = specificDays.get(pos);
        // pattern 1 = single date, 2 = event, otherwise date range
        if (Integer.parseInt(specificDay.getSpecificDaysPattern()) == 1) {
            showDatePicker(specificDay);
        } else if (Integer.parseInt(specificDay.getSpecificDaysPattern()) == 2) {
            selectEvent(specificDay);
        } else {
            showDateRangePicker(specificDay);
        }
    }

    /**
     * A null existing means adding from the menu, so the menu is closed first; a non-null existing
     * is the row being edited and is updated in place.
     */
    private void selectEvent(final Entity existing) {
        if (existing == null) {
            hideFabMenu();
        }

        StringBuilder query = null;
        // lastPage 0 restricts events to the preference's selected facility; otherwise the
        // facilityIds list is used. Both branches keep only events with deleted=0 and
        // event_mode=0, sorted by name ignoring case.
        if (lastPage == 0) {
            query = new StringBuilder("SELECT * FROM events");
            query.append(" WHERE facility_id=" + appPreferences.getValue("selected_facility_id"));
            query.append(" AND deleted=0 AND event_mode=0 ORDER BY event_name COLLATE NOCASE");
        } else {
            query = new StringBuilder("SELECT * FROM events");
            query.append(" WHERE facility_id IN (" + facilityIds + " ) ");
            query.append(" AND deleted=0 AND event_mode=0 ORDER BY event_name COLLATE NOCASE");
        }

        Events facilities = new Events();

        // Rows come back as Entity objects and are cast to Event further down.
        ArrayList<Entity> list = facilities.getFromLocalDatabase(query.toString());

        // With no matching events only a message is shown and no picker opens.
        if (list.size() == 0) {
            AppUtils.showMessage(ActAccessSpecificDays.this, getString(R.string.app_name), getString(R.string
                    .no_events_found));
        } else {
            // Index preselected in the picker. The loop keeps the last index whose event id
            // matches the edited entry, and stays at 0 (the first event) when none matches.
            // Example: event ids 4, 7, 9 and an edited entry with id "7" give pos 1.
            int pos = 0;
            if (existing != null) {
                for (int i = 0; i < list.size(); i++) {
                    pos = ((Event) list.get(i)).getEventId() == Integer.parseInt(((AccessDetailSpecificDays)
                            existing).getEventId()) ? i : pos;
                }
            }
            // The listener runs when the picker's confirm button is used; performClick below opens
            // the picker.
            SingleSelectSpinner singleSelectSpinner = new SingleSelectSpinner(this,
                    pos, new SingleSelectSpinner
                    .SelectionButtonListener() {
                @Override
                public void onConfirm(Entity selected, AlertDialog dialog) {
                    // A null selection only shows a toast and leaves the dialog open, since
                    // dismiss is reached only when an event was chosen.
                    if (selected != null) {
                        // The picker closes before the duplicate check, so a duplicate choice ends
                        // with the picker closed and a message shown.
                        dialog.dismiss();
                        Event selectedEvent = (Event) selected;

                        // to check existing event to avoid duplicate
                        for (AccessDetailSpecificDays specificDay : specificDays) {
                            if (TextUtils.equals(specificDay.getSpecificDaysPattern(), "2")) {
                                if (existing != null) {
                                    if (!TextUtils.equals(((AccessDetailSpecificDays) existing).getEventId(),
                                            "" + selectedEvent.getEventId())) {
                                        if (TextUtils.equals(specificDay.getEventId(), "" + selectedEvent.getEventId())) {

                                            AppUtils.showMessage(ActAccessSpecificDays.this, getString(R.string
                                                            .app_name),
                                                    "Event already exits.");

                                            return;
                                        }
                                    }
                                } else {
                                    if (TextUtils.equals(specificDay.getEventId(), "" + selectedEvent
                                            .getEventId())) {

                                        AppUtils.showMessage(ActAccessSpecificDays.this, getString(R.string
                                                        .app_name),
                                                "Event already exits.");

                                        return;
                                    }
                                }
                            }
                        }

                        // to update the existing item
                        if (existing != null) {
                            // The entry's date is cleared because event entries carry the event's
                            // date in eventDate instead. No scroll follows, since the row keeps
                            // its position.
                            AccessDetailSpecificDays specificDay = (AccessDetailSpecificDays) existing;
                            specificDay.setSpecificDaysPattern("2");
                            specificDay.setEventDate(selectedEvent.getEventDate());
                            specificDay.setEventId(String.valueOf(selectedEvent
                                    .getEventId()));
                            specificDay.setEventName(selectedEvent.getEventName());
                            specificDay.setDate("");

                            adapter.notifyDataSetChanged();

                        } else {
                            // to add new item
                            AccessDetailSpecificDays specificDay = new AccessDetailSpecificDays();
                            specificDay.setSpecificDaysPattern("2");
                            specificDay.setEventDate(selectedEvent.getEventDate());
                            specificDay.setEventId(String.valueOf(selectedEvent
                                    .getEventId()));
                            specificDay.setEventName(selectedEvent.getEventName());
                            specificDay.setDate("");
                            // New event entries are appended at the end and the list scrolls to
                            // show them.
                            specificDays.add(specificDay);
                            adapter.notifyDataSetChanged();

                            scrollToLastItem();
                        }


                    } else {
                        Toast.makeText(getApplicationContext(), ActAccessSpecificDays.this.getResources().getString
                                (R
                                        .string.select_event), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCancel() {

                }
            });

            // Items and title are set before performClick so the picker opens with the event list
            // and the preselected index.
            singleSelectSpinner.setItems(list);
            singleSelectSpinner.setTitle(getString(R.string.select_event));
            singleSelectSpinner.performClick();

        }
    }

    /**
     * Starts at today for a new entry, or at the edited entry's stored date.
     */
    private void showDatePicker(final AccessDetailSpecificDays existing) {

        if (existing == null) {
            hideFabMenu();
        }
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_MONTH);
        int month = now.get(Calendar.MONTH);
        int year = now.get(Calendar.YEAR);
        if (existing != null) {
            // The stored date is parsed as yyyy-MM-dd. On a ParseException, now is left unchanged,
            // so the picker falls back to today.
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            try {
                Date localDate = sf.parse(existing.getDate());
                now.setTime(localDate);
                day = now.get(Calendar.DAY_OF_MONTH);
                month = now.get(Calendar.MONTH);
                year = now.get(Calendar.YEAR);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(ActAccessSpecificDays.this, new DatePickerDialog
                .OnDateSetListener
                () {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The selection is applied only while the picker's view is shown on screen;
                // callbacks arriving otherwise are ignored.
                if (view.isShown()) {
                    applySelectedDate(existing, year, monthOfYear, dayOfMonth);
                }
            }
        }, year, month, day);
        // The initial day, month and year are passed on because the older-platform path
        // re-initialises the inner picker with them.
        configureDatePicker(datePickerDialog, day, month, year);
        datePickerDialog.show();
    }

    /**
     * Stops selection of days before today. From Honeycomb on this is the picker's minimum date,
     * set to the current time minus 2000 ms.
     */
    private void configureDatePicker(DatePickerDialog datePicker, int day, int month, int year) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            datePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 2000L);
        } else {
            // older platforms: reach the inner picker and keep it from going before today
            try {
                // Reads the dialog's private mDatePicker field by reflection. If the field is
                // absent or unreadable, the exception is printed and no limit is applied.
                Field datePickerDialogField = datePicker.getClass().getDeclaredField("mDatePicker");
                datePickerDialogField.setAccessible(true);
                DatePicker datePickerInstance = (DatePicker) datePickerDialogField
                        .get(datePicker);
                final Calendar today = Calendar.getInstance();
                // Re-initialises the inner picker at the starting date with a listener that snaps
                // any earlier date back to today.
                datePickerInstance.init(year, month, day,
                        new DatePicker.OnDateChangedListener() {

                            @Override
                            public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                                      int dayOfMonth) {

                                // userTime keeps the current time of day with the chosen date, and
                                // today is fixed when the listener is created, so choosing today
                                // still compares as later. Example: today created at 10:00:00 and
                                // yesterday picked gives yesterday 10:00:0x, so today.after is
                                // true and the picker resets.
                                Calendar userTime = Calendar.getInstance();
                                userTime.set(year, monthOfYear, dayOfMonth);
                                if (today.after(userTime)) {
                                    // Passing this keeps the same listener attached after the
                                    // reset, so later changes are checked too.
                                    view.init(today.get(Calendar.YEAR),
                                            today.get(Calendar.MONTH),
                                            today.get(Calendar.DAY_OF_MONTH), this);

                                }
                            }
                        });
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Turns the picker values into a yyyy-MM-dd string. monthOfYear is zero-based, so 2 formats as
     * month "03". It then checks for a duplicate, then updates the edited entry or appends a new
     * single-date entry.
     */
    private void applySelectedDate(AccessDetailSpecificDays existing, int year, int monthOfYear, int dayOfMonth) {
        Calendar toDate = Calendar.getInstance();
        toDate.set(year, monthOfYear, dayOfMonth);
        // Only the date part reaches the formatted string, so the time fields do not change the
        // result.
        toDate.set(Calendar.HOUR, 0);
        toDate.set(Calendar.MINUTE, 00);
        toDate.set(Calendar.SECOND, 00);
        toDate.set(Calendar.MILLISECOND, 00);

        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String dateStr = sf.format(toDate.getTime());

        // A duplicate leaves the list unchanged. In all three branches notifyDataSetChanged runs
        // afterwards.
        if (isDateDuplicate(dateStr, existing)) {

            AppUtils.showMessage(ActAccessSpecificDays.this, getString(R.string.app_name),
                    "Date already exits.");

        } else if (existing != null) {
            // An edited entry keeps its pattern; only its date changes.
            existing.setDate(dateStr);
        } else {
            AccessDetailSpecificDays specificDay = new AccessDetailSpecificDays();
            specificDay.setSpecificDaysPattern("1");
            specificDay.setEventDate("");
            specificDay.setEventId("");
            specificDay.setEventName("");
            specificDay.setDate(dateStr);
            specificDays.add(specificDay);

            scrollToLastItem();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Called from the main button; closes the menu when the background is visible and opens it
     * otherwise.
     */
    private void toggleFabMenu() {
        // The visible background counts as the menu being open.
        if (fabBackground.getVisibility() == View.VISIBLE) {
            hideFabMenu();

        } else {
            showFabMenu();
        }
    }

    /**
     * The sub-buttons and label cards are made clickable only here and made unclickable again in
     * hideFabMenu, so they respond only while the menu is open.
     */
    private void showFabMenu() {
        fabBackground.setVisibility(View.VISIBLE);
        fabAddEvent.setClickable(true);
        fabAddDate.setClickable(true);
        fabAddDateRange.setClickable(true);
        cardNewEvent.setClickable(true);
        cardNewDate.setClickable(true);
        cardNewDateRange.setClickable(true);


        fabAdd.startAnimation(rotateForwardAnimation);
        fabAddEvent.startAnimation(openAnimation);
        fabAddDate.startAnimation(openAnimation);
        fabAddDateRange.startAnimation(openAnimation);
        cardNewDate.startAnimation(openAnimation);
        cardNewDateRange.startAnimation(openAnimation);
        cardNewEvent.startAnimation(openAnimation);


    }

    /**
     * Runs the close animations and hides the background. The add paths call it whenever existing
     * is null, and onBackPressed calls it while the background is visible.
     */
    private void hideFabMenu() {
        fabAdd.startAnimation(rotateBackwardAnimation);
        fabAddEvent.startAnimation(closeAnimation);
        fabAddDate.startAnimation(closeAnimation);
        fabAddDateRange.startAnimation(closeAnimation);
        cardNewDate.startAnimation(closeAnimation);
        cardNewDateRange.startAnimation(closeAnimation);
        cardNewEvent.startAnimation(closeAnimation);

        fabBackground.setVisibility(View.GONE);
        fabAddEvent.setClickable(false);
        fabAddDate.setClickable(false);
        fabAddDateRange.setClickable(false);
        cardNewEvent.setClickable(false);
        cardNewDate.setClickable(false);
        cardNewDateRange.setClickable(false);

    }

    /**
     * A null existing adds a new range entry; otherwise that entry's from and to dates are
     * replaced. Unlike the event picker, this dialog is dismissed only on success, so a duplicate
     * range keeps it open for another choice.
     */
    public void showDateRangePicker(final AccessDetailSpecificDays existing) {

        dateRangeDialog = new DateRangePickerDialog(ActAccessSpecificDays.this, new DateRangePickerDialog
                .DateRangeListener() {
            @Override
            public void onCancel(DialogInterface cancelDialog) {

            }

            @Override
            public void onRangeSelected(DialogInterface hideDialog, String startDate, String endDate,
                                        Date startDateObject,
                                        Date endDateObject) {
                String startDateValue, endDateValue;

                // The Date objects are reformatted into the storage format; the string arguments,
                // which follow the dialog's display format, are not stored.
                startDateValue = dateFormat.format(startDateObject);
                endDateValue = dateFormat.format(endDateObject);

                if (isDateRangeDuplicate(startDateValue, endDateValue, existing)) {

                    AppUtils.showMessage(ActAccessSpecificDays.this, getString(R.string.app_name),
                            "Same date range already added.");

                } else {

                    AccessDetailSpecificDays newSpecificDays = new AccessDetailSpecificDays();
                    if (existing != null) {

                        existing.setFromDate(startDateValue);
                        existing.setToDate(endDateValue);
                        // The edited entry keeps its position, so only a rebind is needed and no
                        // scroll.
                        adapter.notifyDataSetChanged();
                        hideDialog.dismiss();


                    } else {
                        // New range entries have pattern "3" with empty event and single-date
                        // fields, and are appended at the end of the list.
                        newSpecificDays.setSpecificDaysPattern(String.valueOf(3));
                        newSpecificDays.setEventDate("");
                        newSpecificDays.setEventId("");
                        newSpecificDays.setEventName("");
                        newSpecificDays.setDate("");
                        newSpecificDays.setFromDate(startDateValue);
                        newSpecificDays.setToDate(endDateValue);
                        specificDays.add(newSpecificDays);
                        adapter.notifyDataSetChanged();
                        scrollToLastItem();
                        hideDialog.dismiss();
                    }
                }


            }
        });
        // The dialog's display format comes from AppUtils.getSanitizedValue(this); the same
        // pattern converts stored dates when editing below.
        dateRangeDialog.setDateFormat(AppUtils.getSanitizedValue(this));


        // Adding opens an empty dialog after closing the menu. Editing converts the stored
        // yyyy-MM-dd values into the display format and presets them; if either stored date fails
        // to parse, the dialog is not shown.
        if (existing == null) {
            hideFabMenu();
            dateRangeDialog.show();
        } else {
            try {

                Date startDate = dateFormat.parse(existing.getFromDate());
                Date endDate = dateFormat.parse(existing.getToDate());
                SimpleDateFormat sf = new SimpleDateFormat(AppUtils.getSanitizedValue(this), Locale.US);
                dateRangeDialog.setDateRange(sf.format(startDate), sf.format
                        (endDate));
                dateRangeDialog.show();

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scrolls to the last index, count minus one (5 items scroll to position 4). The scroll
     * listener hides the main button when dy > 0, which a downward smooth scroll causes, so the
     * delayed call shows it again after 400 ms.
     */
    private void scrollToLastItem() {
        eventDateList.smoothScrollToPosition(eventDateList.getAdapter().getItemCount() - 1);
        fabAdd.postDelayed(new Runnable() {
            @Override
            public void run() {
                fabAdd.show();
                fabAdd.setClickable(true);
            }
        }, 400);

    }

    /**
     * Only range entries (pattern "3") are compared, and both ends must match. When editing, an
     * unchanged range is never reported; a changed one is checked against every range entry, and
     * the edited row cannot match itself because its stored values differ. Returns false when
     * nothing matches, including for an empty list.
     */
    private boolean isDateRangeDuplicate(String startDate, String endDate, AccessDetailSpecificDays existing) {
        boolean isDuplicate = false;
        if (specificDays.size() > 0) {
            // to check existing item to prevent duplicate
            for (int i = 0; i < specificDays.size(); i++) {
                if (specificDays.get(i).getSpecificDaysPattern().equals(String.valueOf(3))) {
                    AccessDetailSpecificDays existingSpecificDay = specificDays.get(i);

                    if (existing != null) {
                        //edit case
                        if (TextUtils.equals(existing.getFromDate(), startDate) && TextUtils.equals(existing
                                .getToDate(), endDate)) {
                            // range of the edited item is unchanged
                        } else {
                            // if selected range matches another item
                            if (existingSpecificDay.getFromDate().equals(startDate) &&
                                    existingSpecificDay.getToDate().equals(endDate)) {
                                return true;
                            }

                        }
                    } else {
                        //add new case
                        if (existingSpecificDay.getFromDate().equals(startDate) &&
                                existingSpecificDay.getToDate().equals(endDate)) {
                            return true;
                        }

                    }

                }
            }
        }

        return isDuplicate;
    }

    /**
     * Same rules as isDateDuplicate's range counterpart, applied to single-date entries (pattern
     * "1") and their date. When editing, keeping the entry's current date is never a duplicate.
     * Example: editing an entry with date D and choosing E while another single-date entry holds E
     * returns true.
     */
    private boolean isDateDuplicate(String dateStr, AccessDetailSpecificDays existing) {
        boolean isDuplicate = false;
        if (specificDays.size() > 0) {
            // to check existing item to prevent duplicate
            for (int i = 0; i < specificDays.size(); i++) {
                if (specificDays.get(i).getSpecificDaysPattern().equals(String.valueOf(1))) {
                    AccessDetailSpecificDays existingSpecificDay = specificDays.get(i);
                    if (existing != null) {
                        if (!TextUtils.equals(existing.getDate(), dateStr)) {
                            if (TextUtils.equals(existingSpecificDay.getDate(), dateStr)) {
                                return true;
                            }

                        }

                    } else {
                        if (existingSpecificDay.getDate().equals(dateStr)) {
                            return true;
                        }
                    }
                }
            }

        }

        return isDuplicate;
    }

    /**
     * Shows or hides the main button from the vertical direction of a touch gesture and from
     * scroll deltas.
     */
    private void setupScrollHandling() {
        eventDateList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        Logger.log("tocuh", "Action was CANCEL");
                        break;

                    case MotionEvent.ACTION_OUTSIDE:
                        Logger.log("tocuh", "Movement occurred outside bounds " +
                                "of current screen element");
                        break;

                    // Only vertical movement changes the button; horizontal movement is just
                    // logged. Example: down at y 400 and up at y 250 means the finger moved up, so
                    // the button hides. A tap with no movement changes nothing.
                    case MotionEvent.ACTION_UP:
                        float upX = event.getX();
                        float upY = event.getY();
                        if (downX < upX) {
                            Logger.log("tocuh", "Left to Right swipe performed");
                        }

                        if (downX > upX) {
                            Logger.log("tocuh", "Right to Left swipe performed");
                        }

                        if (downY < upY) {
                            Logger.log("tocuh", "Up to Down swipe performed");
                            fabAdd.show();
                            fabAdd.setClickable(true);
                        }

                        if (downY > upY) {
                            Logger.log("tocuh", "Down to Up swipe performed");
                            fabAdd.hide();
                            fabAdd.setClickable(false);
                        }
                        break;
                }
                return false;
            }
        });

        // dy > 0 (moving toward later rows) hides the button and dy < 0 shows it; a dy of 0 leaves
        // it as it is.
        eventDateList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    fabAdd.hide();
                    fabAdd.setClickable(false);
                } else if (dy < 0) {
                    fabAdd.show();
                    fabAdd.setClickable(true);

                }
            }
        });
    }
}
