/*
 * A screen for choosing how long a guest's access lasts: with no end, for chosen event types, for
 * one day, or for a list of date ranges. The four radio buttons all report to onCheckedChanged,
 * which keeps one choice highlighted and empties the range lists whenever another choice is
 * picked. Ranges are kept as two parallel string lists that AccessDurationAdapter displays. A
 * DatePickerDialog built by the add button writes each picked date into whichever of its two
 * header fields is tagged "ACTIVE". The adapter's edit callback reuses that dialog and its fields,
 * so it relies on the add button having built them first.
 */
package com.zenrano.guestlist.activites;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.adapter.AccessDurationAdapter;
import com.zenrano.guestlist.entity.Entity;
import com.zenrano.guestlist.items.MultiSelectSpinner;
import com.zenrano.guestlist.models.deviceselection.Device;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ActAccessDates extends ActBase implements CompoundButton.OnCheckedChangeListener {

    private RadioButton indefiniteRadio;
    private RadioButton specificEventsRadio;
    private RadioButton singleDayRadio;
    private RadioButton dateRangeRadio;
    /**
     * Rebuilt each time the specific-events option is checked, from the list that loadDevices
     * fills.
     */
    private MultiSelectSpinner eventTypeDialog;
    private ArrayList<Entity> devices;
    /**
     * Holds the chosen single day; it starts at the current moment, and the single-day listener
     * overwrites only its year, month and day.
     */
    private Calendar singleDayCalendar;
    private DatePickerDialog.OnDateSetListener singleDateListener;
    private FloatingActionButton addDateRangeButton;
    private RelativeLayout addRangePanel;
    private RecyclerView dateRangeRecycler;
    private LinearLayoutManager layoutManager;
    private AccessDurationAdapter dateRangeAdapter;
    /**
     * Index i in fromDates and index i in toDates together form one range, so every add, set or
     * remove touches both lists at the same index; entries use dateFormat's dd/MM/yyyy text.
     */
    private ArrayList<String> fromDates;
    private ArrayList<String> toDates;
    /**
     * Replaced with a new dialog on each add-button click; onEdit, the touch listeners and
     * updateDialogDate all act on the latest one.
     */
    private DatePickerDialog datePickerDialog;
    private Calendar pickerCalendar;
    /**
     * Calendar months are zero-based, so day 5 with MONTH 2 formats as "05/03/" followed by the
     * four-digit year.
     */
    private SimpleDateFormat dateFormat=new SimpleDateFormat("dd/MM/yyyy", Locale.US);

    /**
     * Header fields of the picker dialog; their "ACTIVE"/"INACTIVE" tags decide which one receives
     * picker changes.
     */
    private EditText fromDateInput;
    private EditText toDateInput;
    /**
     * One builder is shared by every delete; its Yes and No listeners are replaced on each delete
     * so they capture the current position.
     */
    private AlertDialog.Builder confirmDialogBuilder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        // The layout is added to the inherited contentFrame instead of being set as the whole
        // content view.
        View rootView = View.inflate(ActAccessDates.this, R.layout.act_dates_access, null);
        contentFrame.addView(rootView);
        getSupportActionBar().setTitle(getResources().getString(R.string.add_dates_access_activity));

        indefiniteRadio = (RadioButton) findViewById(R.id.radioIndefinite);
        specificEventsRadio = (RadioButton) findViewById(R.id.radioSpecificEvents);
        singleDayRadio = (RadioButton) findViewById(R.id.radioSingleDay);
        dateRangeRadio = (RadioButton) findViewById(R.id.radioDateRange);
        addDateRangeButton = (FloatingActionButton) findViewById(R.id.fabAddMoreDateRange);
        addRangePanel = (RelativeLayout) findViewById(R.id.relativeLayoutAddAnotherDateRangePanel);
        dateRangeRecycler = (RecyclerView) findViewById(R.id.recyclerViewAccessDateRange);
        layoutManager = new LinearLayoutManager(this);
        dateRangeRecycler.setLayoutManager(layoutManager);
        fromDates = new ArrayList<>();
        toDates = new ArrayList<>();
        confirmDialogBuilder = new AlertDialog.Builder(this);
        confirmDialogBuilder.setMessage("Are you sure to remove this date range.?");
        confirmDialogBuilder.setTitle(null);
        confirmDialogBuilder.setCancelable(false);

        // The adapter gets the same list objects, so changing a list and then calling
        // notifyDataSetChanged refreshes the rows.
        dateRangeAdapter = new AccessDurationAdapter(this, true, fromDates, toDates, new AccessDurationAdapter.DurationActionListener() {
            @Override
            public void onEdit(final int position) {
                // Makes the from field active, moves the picker to the stored from date and fills
                // both fields. The "UPDATE" label makes the Done handler overwrite the selected
                // row instead of adding a new one.
                focusFromDate();
                try {
                    Date d=dateFormat.parse(fromDates.get(position));
                    Calendar c=Calendar.getInstance();
                    c.setTime(d);
                    updateDialogDate(datePickerDialog,c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
                    fromDateInput.setText(fromDates.get(position));
                    toDateInput.setText(toDates.get(position));
                    datePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE).setText("UPDATE");
                    datePickerDialog.show();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDelete(final int position) {

                confirmDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removing at the same index from both lists keeps the from and to entries
                        // paired.
                        fromDates.remove(position);
                        toDates.remove(position);
                        dateRangeAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
                confirmDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog confirmDialog = confirmDialogBuilder.create();
                confirmDialog.show();
            }
        });
        dateRangeRecycler.setAdapter(dateRangeAdapter);
        singleDayCalendar = Calendar.getInstance();
        singleDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker dialog, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Only the date fields change; the time of day left over from
                // Calendar.getInstance() stays as it was.
                singleDayCalendar.set(Calendar.YEAR, year);
                singleDayCalendar.set(Calendar.MONTH, monthOfYear);
                singleDayCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            }
        };
        indefiniteRadio.setOnCheckedChangeListener(this);
        specificEventsRadio.setOnCheckedChangeListener(this);
        singleDayRadio.setOnCheckedChangeListener(this);
        dateRangeRadio.setOnCheckedChangeListener(this);
        addDateRangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new header and a new dialog, so the fields and dialog from a
                // previous click are discarded.
                View headerView=LayoutInflater.from(ActAccessDates.this).inflate(R.layout.date_range_picker_header_layout,null);

                fromDateInput=(EditText)headerView.findViewById(R.id.etDateRangePickerFromDate);
                toDateInput=(EditText)headerView.findViewById(R.id.etDateRangePickerToDate);
                pickerCalendar=Calendar.getInstance();
                // No OnDateSetListener is passed. Picked dates reach the header fields only
                // through the OnDateChangedListener that updateDialogDate attaches.
                datePickerDialog=new DatePickerDialog(ActAccessDates.this,R.style.DialogTheme,null,pickerCalendar.get(Calendar.YEAR),pickerCalendar.get(Calendar.MONTH),pickerCalendar.get(Calendar.DAY_OF_MONTH));
                // On API 11 and above the picker shows a calendar instead of spinners, and its
                // built-in header is hidden so that the custom title with the two fields takes its
                // place.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
                    datePickerDialog.getDatePicker().setCalendarViewShown(true);
                    datePickerDialog.getDatePicker().setSpinnersShown(false);
                    hideDatePickerHeader(datePickerDialog.getDatePicker());
                }
                updateDialogDate(datePickerDialog, pickerCalendar.get(Calendar.YEAR),pickerCalendar.get(Calendar.MONTH) ,pickerCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setTitle(null);
                datePickerDialog.setCustomTitle(headerView);
                // This listener does nothing. The click is handled in onShow, where replacing the
                // button's own listener stops the dialog from closing by itself, so it can stay
                // open when validation fails.
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Done", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                datePickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(final DialogInterface dialog) {
                        Button b= datePickerDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                               // While the to field still shows the select_to_date placeholder, no
                               // range is saved: a toast is shown and the dialog stays open.
                               if(!toDateInput.getText().toString().trim().equals(getResources().getString(R.string.select_to_date))){
                                   // The button label chooses the mode. "UPDATE", set only by
                                   // onEdit, overwrites the row at the adapter's selected
                                   // position; any other label adds a new pair to the end.
                                   if(datePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE).getText().toString().trim().equals("UPDATE")){
                                       fromDates.set(dateRangeAdapter.getSelectedPosition(),fromDateInput.getText().toString().trim());
                                       toDates.set(dateRangeAdapter.getSelectedPosition(),toDateInput.getText().toString().trim());
                                   }else{
                                       fromDates.add(fromDateInput.getText().toString().trim());
                                       toDates.add(toDateInput.getText().toString().trim());
                                   }
                                   dateRangeAdapter.notifyDataSetChanged();
                                   dialog.dismiss();
                               }else{
                                   Toast.makeText(ActAccessDates.this,getResources().getString(R.string.select_to_date),Toast.LENGTH_SHORT).show();
                               }

                            }
                        });
                    }
                });
                datePickerDialog.show();
                // The fields are set after show(). The from field starts at today and the to field
                // starts active, so the first date picked becomes the end of the range.
                fromDateInput.setText(dateFormat.format(pickerCalendar.getTime()));
                fromDateInput.setTag("INACTIVE");
                toDateInput.setTag("ACTIVE");
                toDateInput.setTextColor(Color.WHITE);
                fromDateInput.setTextColor(ContextCompat.getColor(ActAccessDates.this,R.color.colorRed));
                // With no key listener the keyboard cannot edit either field, so their text
                // changes only through the picker.
                fromDateInput.setKeyListener(null);
                toDateInput.setKeyListener(null);
                toDateInput.requestFocus();
                // On ACTION_DOWN the from field becomes active and the picker jumps to its date.
                // Returning true consumes the touch.
                fromDateInput.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        boolean handled = false;
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                focusFromDate();
                                try {
                                    Date d= dateFormat.parse(fromDateInput.getText().toString());
                                    Calendar c=Calendar.getInstance();
                                    c.setTime(d);
                                    updateDialogDate(datePickerDialog,c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                handled = true;
                                break;
                            default:
                                break;
                        }
                        return handled;
                    }
                });
                toDateInput.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        boolean handled = false;
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                focusToDate();
                                // While the to field holds the placeholder there is no date to
                                // parse, so the picker stays where it is.
                                if(!toDateInput.getText().toString().equals(getResources().getString(R.string.select_to_date))){
                                    try {
                                        Date d= dateFormat.parse(toDateInput.getText().toString());
                                        Calendar c=Calendar.getInstance();
                                        c.setTime(d);
                                        updateDialogDate(datePickerDialog,c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                                handled = true;
                                break;
                            default:
                                break;
                        }
                        return handled;
                    }
                });
            }
        });


     }

    /**
     * The active field is drawn white and the inactive one red. The tags, not the focus, decide
     * which field initPicker's listener writes to.
     */
    private void focusToDate() {
        toDateInput.requestFocus();
        toDateInput.setTag("ACTIVE");
        fromDateInput.setTag("INACTIVE");
        toDateInput.setTextColor(Color.WHITE);
        fromDateInput.setTextColor(ContextCompat.getColor(ActAccessDates.this,R.color.colorRed));
    }

    private void focusFromDate() {
        fromDateInput.requestFocus();
        fromDateInput.setTag("ACTIVE");
        toDateInput.setTag("INACTIVE");
        fromDateInput.setTextColor(Color.WHITE);
        toDateInput.setTextColor(ContextCompat.getColor(ActAccessDates.this, R.color.colorRed));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.radioIndefinite:
                    // Choosing any option other than date range clears the stored ranges and
                    // unchecks the date-range button through resetDateRange.
                    resetDateRange();
                    indefiniteRadio.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                    specificEventsRadio.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.light_heading));
                    singleDayRadio.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.light_heading));
                    indefiniteRadio.setChecked(true);
                    specificEventsRadio.setChecked(false);
                    singleDayRadio.setChecked(false);
                    break;
                case R.id.radioSpecificEvents:
                    resetDateRange();
                    indefiniteRadio.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.light_heading));
                    specificEventsRadio.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                    singleDayRadio.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.light_heading));
                    indefiniteRadio.setChecked(false);
                    specificEventsRadio.setChecked(true);
                    singleDayRadio.setChecked(false);
                    // The event-type list is rebuilt, and performClick opens the multi-select
                    // straight away, each time this option is checked.
                    loadDevices();
                    eventTypeDialog = new MultiSelectSpinner(this);
                    eventTypeDialog.setItems(devices);
                    eventTypeDialog.setTitle("Select Event Types");
                    eventTypeDialog.performClick();
                    break;
                case R.id.radioSingleDay:
                    resetDateRange();
                    // The dialog opens on the last chosen single day, or on today the first time.
                    new DatePickerDialog(ActAccessDates.this, singleDateListener, singleDayCalendar
                            .get(Calendar.YEAR), singleDayCalendar.get(Calendar.MONTH),
                            singleDayCalendar.get(Calendar.DAY_OF_MONTH)).show();
                    indefiniteRadio.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.light_heading));
                    specificEventsRadio.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.light_heading));
                    singleDayRadio.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                    indefiniteRadio.setChecked(false);
                    specificEventsRadio.setChecked(false);
                    singleDayRadio.setChecked(true);
                    break;
                case R.id.radioDateRange:
                    // This case leaves the stored ranges untouched and unchecks the other three
                    // buttons itself.
                    showDateRange();
                    indefiniteRadio.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.light_heading));
                    specificEventsRadio.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.light_heading));
                    singleDayRadio.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.light_heading));
                    indefiniteRadio.setChecked(false);
                    specificEventsRadio.setChecked(false);
                    singleDayRadio.setChecked(false);
                    break;
            }
        }
    }

    private void resetDateRange() {
        // Hides the range panel and empties both lists, so the ranges entered so far are lost when
        // the user switches away.
        addRangePanel.setVisibility(View.GONE);
        fromDates.clear();
        toDates.clear();
        dateRangeRadio.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.light_heading));
        dateRangeRadio.setChecked(false);

    }

    private void showDateRange() {
        addRangePanel.setVisibility(View.VISIBLE);
        dateRangeRecycler.setVisibility(View.VISIBLE);
        dateRangeRadio.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        dateRangeRadio.setChecked(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Save closes the screen with finish(); no result is set before it.
            case R.id.save:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a fixed set of four entries on every call and puts a fresh copy into the devices
     * field, dropping any earlier list.
     */
    public void loadDevices() {
        Device d1 = new Device();
        d1.setDeviceId("1");
        d1.setDeviceName("Operations Crew");

        Device d2 = new Device();
        d2.setDeviceId("2");
        d2.setDeviceName("Parking Attendants");

        Device d3 = new Device();
        d3.setDeviceId("3");
        d3.setDeviceName("Event Reception");

        Device d4 = new Device();
        d4.setDeviceId("4");
        d4.setDeviceName("Suite Attendants");

        ArrayList<Entity> devices = new ArrayList<Entity>();
        devices.add(d1);
        devices.add(d2);
        devices.add(d3);
        devices.add(d4);

        this.devices = new ArrayList<>();
        this.devices.addAll(devices);
    }

    // Sets the dialog's picker to the given date and re-attaches the date change listener
    private void updateDialogDate(DatePickerDialog dialog, int year, int month, int day) {
        // On API 11 and above the dialog's public getDatePicker is used. Below that, the picker is
        // read by reflection from the private mDatePicker field of datePickerDialog. If that field
        // is missing or not accessible, the error is only logged and the picker is left as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            initPicker(dialog.getDatePicker(), year, month, day);
        } else {
            try {
                Field mDatePickerField = datePickerDialog.getClass().getDeclaredField("mDatePicker");
                mDatePickerField.setAccessible(true);
                DatePicker mDatePicker = (DatePicker) mDatePickerField.get(datePickerDialog);
                initPicker(mDatePicker, year, month, day);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * DatePicker.init sets the shown date and the change listener in one call. Setting the date
     * this way does not itself write into either field.
     */
    private void initPicker(DatePicker datePicker, int year, int month, int day) {
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The from field's tag is checked first. For example, with year Y, monthOfYear 0
                // and day 9, the active field gets "09/01/Y", and the time of day is dropped by
                // the format.
                Calendar c = Calendar.getInstance();
                c.set(year, monthOfYear, dayOfMonth);
                if (((String) fromDateInput.getTag()).equals("ACTIVE")) {
                    fromDateInput.setText(dateFormat.format(c.getTime()));
                } else if (((String) toDateInput.getTag()).equals("ACTIVE")) {
                    toDateInput.setText(dateFormat.format(c.getTime()));
                }
            }
        });
    }

    private void hideDatePickerHeader(DatePicker datePicker) {
        // On API 21 and above the framework's date_picker_header view is looked up by name and
        // hidden. Below API 23 the separate month, day and year header views are hidden as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int day_header = Resources.getSystem().getIdentifier("date_picker_header", "id", "android");
            datePicker.findViewById(day_header).setVisibility(View.GONE);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                int month_id = Resources.getSystem().getIdentifier("date_picker_month", "id", "android");
                int day_id = Resources.getSystem().getIdentifier("date_picker_day", "id", "android");
                int year_id = Resources.getSystem().getIdentifier("date_picker_year", "id", "android");
                datePicker.findViewById(month_id).setVisibility(View.GONE);
                datePicker.findViewById(day_id).setVisibility(View.GONE);
                datePicker.findViewById(year_id).setVisibility(View.GONE);
            }
        }
    }


}
