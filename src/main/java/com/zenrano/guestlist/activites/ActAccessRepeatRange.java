/*
 * Lets the user choose how a repeating access ends: never, after a number of occurrences, or on a
 * chosen date. The AccessDetails passed in the "ACCESS_INSTANCE" extra is read in setupToolbar,
 * and restoreRepeatRange uses it to preselect a radio button. onCheckedChanged keeps the three
 * radio buttons exclusive by unchecking the others. The chosen end date is kept twice: as
 * display-format text in endDateInput and as a Date in that view's tag. Saving validates the form,
 * writes code 1, 2 or 3 plus the matching value into the same AccessDetails, and returns it with
 * RESULT_OK.
 */
package com.zenrano.guestlist.activites;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.models.guests.AccessDetails;
import com.zenrano.guestlist.util.AppUtils;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Each of the three radio buttons reports to onCheckedChanged here, which unchecks the other two
 * itself.
 */
public class ActAccessRepeatRange extends ActBase implements CompoundButton.OnCheckedChangeListener {

    private RadioButton radioNeverEnd;
    private RadioButton radioEndAfter;
    private RadioButton radioEndOn;
    private EditText occurrencesInput;
    private EditText endDateInput;
    private LinearLayout endAfterPanel;
    private TextView occurrencesLabel;
    /**
     * Pattern for the text shown in endDateInput and parsed back in openEndDatePicker.
     * setupToolbar replaces it with the "date_format" preference when that preference is
     * non-blank.
     */
    private SimpleDateFormat displayDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    /**
     * Pattern of accessDetails.endsOnDate, used both when restoring and when saving, independent
     * of the display pattern.
     */
    private SimpleDateFormat storageDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private DatePickerDialog datePickerDialog;
    /**
     * Captured once in setupToolbar; the picker opens here when no date is set, and it is also the
     * earliest date the picker allows.
     */
    private Calendar todayCalendar;
    private AccessDetails accessDetails;
    /**
     * Code stored into accessDetails.repeatRange: 1 never ends, 2 ends after N occurrences, 3 ends
     * on a date. It is only valid after validateRepeatRange has set it.
     */
    private int repeatRangeType = 1;
    /**
     * Snapshot of the endDateInput tag taken just before the picker opens, so cancelling can put
     * the old date back.
     */
    private Date previousEndDate;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        this.setupToolbar();
    }

    private void setupToolbar() {
        View contentView = View.inflate(this, R.layout.activity_act_access_repeat_range, null);
        this.contentFrame.addView(contentView);

        getSupportActionBar().setTitle(this.getResources().getString(R.string.add_access_repeat_range));

        // restoreRepeatRange dereferences this object, so the extra must be present.
        this.accessDetails = (AccessDetails) this.getIntent().getSerializableExtra("ACCESS_INSTANCE");

        this.radioNeverEnd = (RadioButton) this.findViewById(R.id.radioButtonAccessRepeatRangeNeverEnd);
        this.radioEndAfter = (RadioButton) this.findViewById(R.id.radioButtonAccessRepeatRangeEndAfter);
        this.radioEndOn = (RadioButton) this.findViewById(R.id.radioButtonAccessRepeatRangeEndOn);

        this.occurrencesInput = (EditText) this.findViewById(R.id.editTextAccessRepeatRangeEndAfterOccurrencesNumber);
        this.endDateInput = (EditText) this.findViewById(R.id.editTextAccessRepeatRangeEndOnDate);

        this.occurrencesLabel = (TextView) this.findViewById(R.id.textViewAccessRepeatRangeOccurrencesLabel);
        this.endAfterPanel = (LinearLayout)this.findViewById(R.id.linearLayoutAccessRepeatRangeEndAfterPanel);

        // Sizes come from screen width with integer division: at 1080 px, occurrences gets 1080/5
        // = 216 px and the date field gets 360 + 120 = 480 px.
        this.occurrencesInput.getLayoutParams().width = this.getResources().getDisplayMetrics().widthPixels / 5;
        this.endDateInput.getLayoutParams().width = (this.getResources().getDisplayMetrics().widthPixels / 3) + (this.getResources().getDisplayMetrics().widthPixels / 9);

        // With no key listener the date text cannot be typed; it only changes through the picker
        // or code.
        this.endDateInput.setKeyListener(null);

        if (!this.preferences.getString("date_format").trim().equals(""))
            this.displayDateFormat = new SimpleDateFormat(this.preferences.getString("date_format").trim(), Locale.US);

        this.endAfterPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                radioEndAfter.setChecked(true);
            }
        });

        this.radioNeverEnd.setOnCheckedChangeListener(this);
        this.radioEndAfter.setOnCheckedChangeListener(this);
        this.radioEndOn.setOnCheckedChangeListener(this);

        this.occurrencesInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    radioEndAfter.setChecked(true);
                }
            }
        });

        // Consumes ACTION_DOWN so the field's own touch handling does not run for it. The first
        // tap only selects "end on", and onCheckedChanged may then open the picker. A tap while
        // "end on" is already checked opens the picker directly.
        this.endDateInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean retValue = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    retValue = true;
                    if (!radioEndOn.isChecked())
                        radioEndOn.setChecked(true);
                    else
                        openEndDatePicker();
                }
                return retValue;
            }
        });

        this.todayCalendar = Calendar.getInstance();

        this.restoreRepeatRange();
    }

    /**
     * If the shown text does not parse with the current display pattern, the exception is only
     * logged and no picker appears.
     */
    private void openEndDatePicker() {
        if (!this.endDateInput.getText().toString().trim().equals("")) {
            try {
                Date date = this.displayDateFormat.parse(this.endDateInput.getText().toString());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                this.showDatePicker(calendar);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        } else {
            this.showDatePicker(this.todayCalendar);
        }
    }

    private void restoreRepeatRange() {
        // With no stored range, no radio is checked, and saving fails until the user picks one;
        // the tag is seeded with the current time.
        if (TextUtils.isEmpty(this.accessDetails.repeatRange)) {
            this.endDateInput.setTag(new Date(System.currentTimeMillis()));
        } else {
            // Non-numeric text throws NumberFormatException here. A number other than 1 to 3
            // leaves everything unselected.
            switch (Integer.parseInt(this.accessDetails.repeatRange)) {
                case 1:
                    this.radioNeverEnd.setChecked(true);
                    this.endDateInput.setTag(new Date(System.currentTimeMillis()));
                    break;
                case 2:
                    // Checking first matters: the listener clears fields and requests focus, so
                    // the occurrence count is written only after it runs.
                    this.radioEndAfter.setChecked(true);
                    this.occurrencesInput.getText().clear();
                    this.occurrencesInput.append(String.valueOf(this.accessDetails.endsAfterOccurences));
                    this.showSoftKeyboard(this.occurrencesInput);
                    this.endDateInput.setTag(new Date(System.currentTimeMillis()));
                    break;
                case 3:
                    // Text is filled before checking and the tag is set after it. The listener
                    // therefore does not open the picker on entry while the tag is still unset. On
                    // a parse failure no radio ends up checked.
                    this.endDateInput.getText().clear();
                    try {
                        Date date = this.storageDateFormat.parse(this.accessDetails.endsOnDate);
                        this.endDateInput.append(this.displayDateFormat.format(date));
                        this.radioEndOn.setChecked(true);
                        this.endDateInput.setTag(date);
                    } catch (ParseException ex) {
                        ex.printStackTrace();
                    }
                    break;
            }
        }
    }

    private void showDatePicker(Calendar specificDate) {
        if (this.endDateInput.getTag() != null) {
            this.previousEndDate = (Date)this.endDateInput.getTag();
        }

        this.datePickerDialog = new DatePickerDialog(ActAccessRepeatRange.this, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                // DatePicker months are 0-based, matching Calendar. The time of day stays at the
                // current time.
                calendar.set(year, month, dayOfMonth);
                endDateInput.setText(displayDateFormat.format(calendar.getTime()));
                endDateInput.setTag(calendar.getTime());
            }
        }, specificDate.get(Calendar.YEAR), specificDate.get(Calendar.MONTH), specificDate.get(Calendar.DAY_OF_MONTH));
        // Cancelling restores the snapshot date and text, or empties both if no snapshot was
        // taken.
        this.datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (previousEndDate != null) {
                    endDateInput.setText(displayDateFormat.format(previousEndDate));
                    endDateInput.setTag(previousEndDate);
                } else {
                    endDateInput.setText("");
                    endDateInput.setTag(null);
                }
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The minimum is the instant captured at setup, so any day before today cannot be
            // chosen.
            this.datePickerDialog.getDatePicker().setMinDate(this.todayCalendar.getTimeInMillis());
        } else {
            // Older platforms have no setMinDate: reset the picker whenever it goes before today
            try {
                // Reads the dialog's private picker by reflection. If the field is missing or
                // inaccessible, the error is only logged and the picker has no lower bound.
                Field field = this.datePickerDialog.getClass().getDeclaredField("mDatePicker");
                field.setAccessible(true);
                DatePicker datePicker = (DatePicker) field.get(this.datePickerDialog);
                datePicker.init(this.todayCalendar.get(Calendar.YEAR), this.todayCalendar.get(Calendar.MONTH), this.todayCalendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);

                        if (todayCalendar.after(newDate)) {
                            // Passing this same listener back into init keeps the guard active
                            // after each reset.
                            datePicker.init(todayCalendar.get(Calendar.YEAR), todayCalendar.get(Calendar.MONTH), todayCalendar.get(Calendar.DATE), this);
                        }
                    }
                });
            } catch (NoSuchFieldException ex) {
                ex.printStackTrace();
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
            }
        }

        if (!this.datePickerDialog.isShowing())
            this.datePickerDialog.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Only checked=true events are handled. Unchecking the other buttons fires this method
        // with false, which does nothing, so there is no recursion.
        if (checked) {
            switch (compoundButton.getId()) {
                // The text of both inputs is cleared but the date tag is kept, so choosing "end
                // on" later reopens the picker at the last date.
                case R.id.radioButtonAccessRepeatRangeNeverEnd:
                    this.radioEndAfter.setChecked(false);
                    this.radioEndOn.setChecked(false);
                    this.occurrencesLabel.setTextColor(ContextCompat.getColor(this, R.color.light_heading));
                    this.occurrencesInput.getText().clear();
                    this.endDateInput.getText().clear();

                    this.endDateInput.clearFocus();
                    this.occurrencesInput.clearFocus();
                    this.hideSoftKeyboard();
                    break;
                case R.id.radioButtonAccessRepeatRangeEndAfter:
                    this.radioNeverEnd.setChecked(false);
                    this.radioEndOn.setChecked(false);
                    this.occurrencesLabel.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    // Focusing the occurrences input also fires its focus listener, which
                    // re-checks "end after"; it is already checked, so nothing more happens.
                    this.occurrencesInput.requestFocus();
                    this.endDateInput.getText().clear();
                    this.endDateInput.clearFocus();
                    this.showSoftKeyboard(this.occurrencesInput);
                    break;
                case R.id.radioButtonAccessRepeatRangeEndOn:
                    this.hideSoftKeyboard();
                    this.radioNeverEnd.setChecked(false);
                    this.radioEndAfter.setChecked(false);
                    this.occurrencesLabel.setTextColor(ContextCompat.getColor(this, R.color.light_heading));
                    this.occurrencesInput.getText().clear();
                    this.occurrencesInput.clearFocus();
                    // The tag is normally seeded by restoreRepeatRange, so selecting "end on"
                    // usually opens the picker at once.
                    if (this.endDateInput.getTag() != null)
                        this.openEndDatePicker();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.hideSoftKeyboard();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_menu, menu);
        // Only save acts in onOptionsItemSelected; the retry item from the shared menu is hidden
        // here.
        menu.findItem(R.id.retry).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        this.hideSoftKeyboard();
        switch (item.getItemId()) {
            case R.id.save:
                this.saveRepeatRange();
                break;
        }
        // Every item, including save, still reaches the base class handler after the local
        // handling.
        return super.onOptionsItemSelected(item);
    }

    private void showSoftKeyboard(final EditText editText) {
        // The keyboard request runs 200 ms later through the view's message queue instead of in
        // the current call.
        editText.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) ActAccessRepeatRange.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        }, 200);
    }

    private void hideSoftKeyboard() {
        // getCurrentFocus can be null when nothing has focus; the resulting exception is caught
        // and only logged.
        try {
            ((InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void saveRepeatRange() {
        // validateRepeatRange must run first, because it is what sets repeatRangeType from the
        // radio buttons.
        if (validateRepeatRange()) {
            Intent returnIntent = new Intent();
            this.accessDetails.repeatRange = "" + repeatRangeType;

            // For code 1 neither endsAfterOccurences nor endsOnDate is touched, so earlier values
            // stay in the object.
            switch (repeatRangeType) {
                case 2:
                    this.accessDetails.endsAfterOccurences = this.occurrencesInput.getText().toString().trim();
                    break;
                case 3:
                    // The tag holds the Date behind the non-empty text that validation checked, so
                    // the stored value does not depend on the display pattern.
                    Date date = (Date)this.endDateInput.getTag();
                    this.accessDetails.endsOnDate = this.storageDateFormat.format(date);
                    break;
            }

            // The same AccessDetails instance that arrived in the intent goes back, now carrying
            // the updated fields.
            returnIntent.putExtra("ACCESS_INSTANCE", this.accessDetails);
            this.setResult(RESULT_OK, returnIntent);
            this.finish();
        }
    }

    private boolean validateRepeatRange() {
        boolean retValue = true;

        if (this.radioNeverEnd.isChecked()) {
            this.repeatRangeType = 1;
        } else if (this.radioEndAfter.isChecked()) {
            this.repeatRangeType = 2;
            if (this.occurrencesInput.getText().toString().trim().equals("")) {
                AppUtils.showMessage(this, this.getString(R.string.app_name), "Please enter number of occurrences");
                this.occurrencesInput.requestFocus();
                retValue = false;
            } else if (this.occurrencesInput.getText().toString().trim() != null && Integer.valueOf(this.occurrencesInput.getText().toString().trim()) == 0) {
                AppUtils.showMessage(this, this.getString(R.string.app_name), "Invalid number of occurrences");
                this.occurrencesInput.requestFocus();
                retValue = false;
            }
        } else if (this.radioEndOn.isChecked()) {
            this.repeatRangeType = 3;
            // Only the text is checked here; saveRepeatRange then takes the date from the tag.
            if (this.endDateInput.getText().toString().trim().equals("")) {
                AppUtils.showMessage(this, this.getString(R.string.app_name), "Please select a date");
                this.endDateInput.requestFocus();
                retValue = false;
            }
        } else {
            // Reached when no radio is checked, which happens when the stored range was empty or
            // not 1 to 3.
            AppUtils.showMessage(this, this.getString(R.string.app_name), "Please select repeat range");
            retValue = false;
        }

        return retValue;
    }
}
