/*
 * Lets the user pick a from/to date range in a calendar-style DatePickerDialog whose custom title
 * holds two read-only date fields. show() builds a fresh dialog each time. The field marked active
 * through its content description receives each date the user taps, and touching a field makes it
 * active and moves the calendar to its date. Done validates the pair and reports the texts and
 * Date tags to the DateRangeListener without closing the dialog; Cancel reports and closes. One
 * date format is shared by all parsing and formatting, so setDateFormat and the setDateRange
 * strings must agree.
 */
package com.zenrano.guestlist.items;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrano.guestlist.R;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateRangePickerDialog {
    /**
     * Created anew by each show(). Each field's text holds the formatted date and its tag holds
     * the matching Date that onRangeSelected passes on.
     */
    private EditText fromField, toField;
    private DateRangeListener listener;
    /**
     * Starting date for the picker in show(): the parsed start date when a range was set,
     * otherwise now.
     */
    private Calendar calendar;
    private Context context;
    /**
     * Written into the fields' content descriptions to mark which field the picker's date listener
     * should fill.
     */
    private final String activeState = "ACTIVE", inactiveState = "INACTIVE";
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = false;
    /**
     * Locale.US keeps parsed and formatted text independent of the device locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    private boolean hasInitialRange = false;
    private String startDate, endDate;

    private DatePickerDialog pickerDialog;

    public DateRangePickerDialog(Context context, DateRangeListener listener) {
        this.context = context;
        this.listener = listener;
    }


    /**
     * Takes effect for the next show() and every later parse; dates already in the fields are not
     * reformatted.
     */
    public void setDateFormat(String format) {
        dateFormat = new SimpleDateFormat(format, Locale.US);
    }

    /**
     * Both strings must match dateFormat. They are read by the next show() only, which then
     * clears them.
     */
    public void setDateRange(String start, String end) {
        hasInitialRange = true;
        startDate = start;
        endDate = end;
    }

    public void show() {

        View rangePickerHeader = View.inflate(context, R.layout.date_range_picker_header_layout, null);

        fromField = (EditText) rangePickerHeader.findViewById(R.id.etDateRangePickerFromDate);
        toField = (EditText) rangePickerHeader.findViewById(R.id.etDateRangePickerToDate);

        //Check if from and to date is set and create a new Calendar instance
        if (hasInitialRange) {
            Calendar cal = Calendar.getInstance();
            calendar = cal;
            // The to field gets the end text even if parsing fails below, and then its tag stays
            // unset and the picker opens on today. If only the start date fails to parse, the end
            // tag is kept and the picker still opens on today.
            toField.setText(endDate.trim());
            try {
                toField.setTag(dateFormat.parse(endDate));
                cal.setTime(dateFormat.parse(startDate));
                calendar = cal;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            calendar = Calendar.getInstance();
        }


        //Create the DatePickerDialog
        pickerDialog = new DatePickerDialog(context, R.style.DialogTheme, null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // setCalendarViewShown and setSpinnersShown need API 11, so older devices keep the default
        // spinner picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            pickerDialog.getDatePicker().setCalendarViewShown(true);
            pickerDialog.getDatePicker().setSpinnersShown(false);
            hideHeaderViews(pickerDialog.getDatePicker());
        }

        // Re-initialises the picker to attach the listener that fills the active field, because
        // the dialog was created with no OnDateSetListener.
        updateDialogDate(pickerDialog, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        pickerDialog.setTitle(null);
        pickerDialog.setCustomTitle(rangePickerHeader);
        pickerDialog.setCancelable(cancelable);
        pickerDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // Empty placeholder so the button exists; its click handling is replaced once the dialog
        // is shown.
        pickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        pickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancel(dialog);
                dialog.dismiss();
            }
        });

        //Handle the Done button click in the DatePickerDialog
        pickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                // Buttons exist only after show, so the Done handler is attached here. Replacing
                // the listener keeps the dialog open on invalid input and also after
                // onRangeSelected, which receives the dialog.
                pickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A to field still showing the select_to_date text means no end date has
                        // been picked.
                        if (!toField.getText().toString().trim().equals(context.getResources().getString(R.string.select_to_date))) {
                            if (isValidRange(fromField, toField)) {
                                listener.onRangeSelected(dialog, fromField.getText().toString().trim(), toField.getText().toString().trim(), (Date) fromField.getTag(), (Date) toField.getTag());
                            } else {
                                Toast.makeText(context, "Invalid date range", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.select_to_date), Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }
        });

        // The fields are filled after show(): from always starts with the picker's start date, and
        // its tag is that same Date.
        pickerDialog.show();
        fromField.setText(dateFormat.format(calendar.getTime()));
        fromField.setTag(calendar.getTime());
        // Null key listeners stop typing, so dates change only through the calendar.
        fromField.setKeyListener(null);
        toField.setKeyListener(null);

        // With a preset range the from field starts active; otherwise from is today and the user
        // goes straight to the end date. This also sets the content descriptions the date listener
        // reads, so it must run before any date change.
        if (hasInitialRange) {
            highlightFromField();
        }else {
            highlightToField();
        }


        fromField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        highlightFromField();
                        Date d;
                        try {
                            // Unparsable text leaves the calendar where it was, though the field
                            // still becomes active.
                            d = dateFormat.parse(fromField.getText().toString());
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(d);
                            updateDialogDate(pickerDialog, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Returning true on ACTION_DOWN consumes the touch, so the EditText's own
                        // touch handling does not run; other actions fall through.
                        return true;
                    default:
                        return false;
                }
            }
        });

        toField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        highlightToField();
                        // The placeholder text is not parsed, so activating an empty to field
                        // leaves the calendar on its current date.
                        if (!toField.getText().toString().equals(context.getResources().getString(R.string.select_to_date))) {
                            Date d;
                            try {
                                d = dateFormat.parse(toField.getText().toString());
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(d);
                                updateDialogDate(pickerDialog, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });

        //Make sure these values are reset after a dialog is shown
        hasInitialRange = false;
        startDate = null;
        endDate = null;
    }

    /**
     * Parses both texts with the current format; equal dates count as valid, and any parse failure
     * returns false. The Date tags are not consulted.
     */
    private boolean isValidRange(EditText firstField, EditText secondField) {
        Date firstDate, secondDate;
        boolean isValid = false;
        try {
            firstDate = dateFormat.parse(firstField.getText().toString());
            secondDate = dateFormat.parse(secondField.getText().toString());

            if (firstDate.getTime() <= secondDate.getTime()) {
                isValid = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isValid;
    }

    /**
     * Reaches the dialog's DatePicker through getDatePicker from API 11, and below that through
     * reflection on the private mDatePicker field. If reflection fails, initPicker is not called
     * and the picker keeps its date.
     */
    private void updateDialogDate(DatePickerDialog pickerDialog, int year, int month, int day) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            initPicker(pickerDialog.getDatePicker(), year, month, day);
        } else {
            try {
                //get mDatePicker field from the	DatePickerDialog class
                Field mDatePickerField = pickerDialog.getClass().getDeclaredField("mDatePicker");
                // allow access to the private field
                mDatePickerField.setAccessible(true);
                // get value of mDatePicker field from the dialog instance
                DatePicker mDatePicker = (DatePicker) mDatePickerField.get(pickerDialog);
                //call up init method as usual
                initPicker(mDatePicker, year, month, day);

            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the picker's date and installs the listener that copies each accepted selection into
     * the active field, as text and as a Date tag.
     */
    private void initPicker(DatePicker datePicker, int year, int month, int day) {
        // Captured once per call, so "today" is the moment of this init, including its time of
        // day.
        final Calendar today = Calendar.getInstance();
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
                // getInstance carries the current time, so choosing today's date gives a time at
                // or after the captured today and is accepted. Any earlier day makes today.after
                // true and snaps the picker back to today.
                Calendar selectedCal = Calendar.getInstance();
                selectedCal.set(year, month, dayOfMonth);

                // Dates before today are reset to today
                if (today.after(selectedCal)) {
                    view.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), this);
                } else if (fromField.getContentDescription().toString().equals(activeState)) {
                    fromField.setText(dateFormat.format(selectedCal.getTime()));
                    fromField.setTag(selectedCal.getTime());
                } else if (toField.getContentDescription().toString().equals(activeState)) {
                    toField.setText(dateFormat.format(selectedCal.getTime()));
                    toField.setTag(selectedCal.getTime());
                }

            }
        });

    }

    /**
     * onRangeSelected gets the trimmed field texts plus their Date tags; onCancel comes only from
     * the Cancel button.
     */
    public interface DateRangeListener {
        void onCancel(DialogInterface dialog);
        void onRangeSelected(DialogInterface dialog, String fromDate, String toDate, Date from, Date to);
    }

    /**
     * Makes the to field the target of picker changes and shows it in white, with the inactive
     * from field in colorRed.
     */
    private void highlightToField() {
        toField.requestFocus();
        toField.setContentDescription(activeState);
        fromField.setContentDescription(inactiveState);

        toField.setTextColor(Color.WHITE);
        fromField.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
    }

    /**
     * Mirror of highlightToField, for the from field.
     */
    private void highlightFromField() {
        fromField.requestFocus();
        fromField.setContentDescription(activeState);
        toField.setContentDescription(inactiveState);

        fromField.setTextColor(Color.WHITE);
        toField.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
    }

    /**
     * From API 21, hides the framework's date header, found by its resource name in the android
     * package; below API 23 it also hides the month, day and year views found by name.
     */
    private void hideHeaderViews(DatePicker mhDatePicker) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int headerId = Resources.getSystem().getIdentifier("date_picker_header", "id", "android");
            mhDatePicker.findViewById(headerId).setVisibility(View.GONE);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                int monthSpinnerId = Resources.getSystem().getIdentifier("date_picker_month", "id", "android");
                int daySpinnerId = Resources.getSystem().getIdentifier("date_picker_day", "id", "android");
                int yearSpinnerId = Resources.getSystem().getIdentifier("date_picker_year", "id", "android");

                mhDatePicker.findViewById(monthSpinnerId).setVisibility(View.GONE);
                mhDatePicker.findViewById(daySpinnerId).setVisibility(View.GONE);
                mhDatePicker.findViewById(yearSpinnerId).setVisibility(View.GONE);
            }
        }
    }
}
