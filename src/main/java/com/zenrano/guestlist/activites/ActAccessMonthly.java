/*
 * Lets the user edit a monthly repeat rule on an AccessDetails object received through the intent
 * extra "ACCESS_INSTANCE", and returns the edited object under the same key with RESULT_OK. The
 * two patterns are a day of the month every N months (pattern 1), or a chosen week number and week
 * day every N months (pattern 2). Two radio buttons, their panels and the focus and touch
 * listeners on each input all funnel into onCheckedChanged. That method keeps exactly one pattern
 * active and fills in defaults taken from today's date. On save, validateInput decides the pattern
 * and checks it, then saveAccess writes only that pattern's fields back.
 */
package com.zenrano.guestlist.activites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.entity.Entity;
import com.zenrano.guestlist.items.SingleSelectSpinner;
import com.zenrano.guestlist.models.credentials.WeekDayAccess;
import com.zenrano.guestlist.models.guests.AccessDetails;
import com.zenrano.guestlist.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class ActAccessMonthly extends ActBase implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private EditText dayOfMonthInput, monthsInput, weekNumberInput, weekDayInput, repeatAfterMonthsInput;
    private SingleSelectSpinner weekNumberSpinner, weekDaySpinner;
    private RadioButton dayWiseRadio, weekDayWiseRadio;
    private TextView ofEveryLabel1, ofEveryLabel2, monthsLabel1, monthsLabel2;
    private RelativeLayout weekDayWisePanel;
    private LinearLayout dayWisePanel;
    private Calendar calendar;
    private AccessDetails accessDetails;
    /**
     * Both selected indexes are 0-based positions in the spinner lists, while the stored keys are
     * 1-based: key "3" means index 2. selectedPattern is 1 for day-wise and 2 for week-day-wise,
     * and only validateInput reassigns it.
     */
    private int selectedWeekIndex, selectedWeekDayIndex, selectedPattern = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();
    }

    private void setupToolbar() {
        // Builds the whole screen. The order matters: accessDetails must be read before
        // setupSpinners uses its label arrays, and calendar must be set before populateFields.
        // populateFields checks a radio, and that fires onCheckedChanged, which reads calendar.
        final View view = View.inflate(this, R.layout.activity_act_access_monthly, null);
        contentFrame.addView(view);
        getSupportActionBar().setTitle(getResources().getString(R.string.add_times_access_monthly_activity));

        //Get passed access credential
        accessDetails = (AccessDetails) getIntent().getSerializableExtra("ACCESS_INSTANCE");

        dayOfMonthInput = (EditText) findViewById(R.id.editTextAccessMonthlyDaysNumber);
        monthsInput = (EditText) findViewById(R.id.editTextAccessMonthlyMonthsNumber1);
        weekNumberInput = (EditText) findViewById(R.id.editTextAccessMonthlyWeekNumber);
        weekDayInput = (EditText) findViewById(R.id.editTextAccessMonthlyWeekDay);
        repeatAfterMonthsInput = (EditText) findViewById(R.id.editTextAccessMonthlyMonthsNumber2);
        dayWiseRadio = (RadioButton) findViewById(R.id.radioButtonAccessMonthlyDayWise);
        weekDayWiseRadio = (RadioButton) findViewById(R.id.radioButtonAccessMonthlyWeekDayWise);
        ofEveryLabel1 = (TextView) findViewById(R.id.textViewAccessMonthlyOfEveryLabel1);
        ofEveryLabel2 = (TextView) findViewById(R.id.textViewAccessMonthlyOfEveryLabel2);
        monthsLabel1 = (TextView) findViewById(R.id.textViewAccessMonthlyMonthsLabel1);
        monthsLabel2 = (TextView) findViewById(R.id.textViewAccessMonthlyMonthsLabel2);
        weekDayWisePanel = (RelativeLayout) findViewById(R.id.relativeLayoutAccessMonthlyWeekDayWisePanel);
        dayWisePanel = (LinearLayout) findViewById(R.id.linearLayoutAccessMonthlyDayWisePanel);

        weekDayWisePanel.setOnClickListener(this);
        dayWisePanel.setOnClickListener(this);
        dayWiseRadio.setOnCheckedChangeListener(this);
        weekDayWiseRadio.setOnCheckedChangeListener(this);

        // Removing the key listener means the week fields can't be typed into, so their text only
        // ever comes from spinner labels.
        weekNumberInput.setKeyListener(null);
        weekDayInput.setKeyListener(null);
        // Widths are whole fractions of the screen width. On a 1080-pixel-wide screen, integer
        // division gives 154 px for the day and month fields, 270 px for the week number and 360
        // px for the week day.
        dayOfMonthInput.getLayoutParams().width = (getResources().getDisplayMetrics().widthPixels / 7);
        monthsInput.getLayoutParams().width = (getResources().getDisplayMetrics().widthPixels / 7);
        weekNumberInput.getLayoutParams().width = (getResources().getDisplayMetrics().widthPixels / 4);
        weekDayInput.getLayoutParams().width = (getResources().getDisplayMetrics().widthPixels / 3);
        repeatAfterMonthsInput.getLayoutParams().width = (getResources().getDisplayMetrics().widthPixels / 7);

        setupSpinners();
        calendar = Calendar.getInstance();

        weekNumberInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // On the first touch, when week-day-wise is not active, the touch only switches
                // the pattern. Later touches open the picker with the current index preselected.
                // Returning true consumes the press, so the field itself doesn't take the touch.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!weekDayWiseRadio.isChecked())
                        weekDayWiseRadio.setChecked(true);
                    else {
                        weekNumberSpinner.setSelectedPosition(selectedWeekIndex);
                        weekNumberSpinner.performClick();
                    }
                    return true;
                }
                return false;
            }
        });

        weekDayInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Same two-step behaviour as the week-number field, using the week-day picker and
                // its index.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!weekDayWiseRadio.isChecked())
                        weekDayWiseRadio.setChecked(true);
                    else {
                        weekDaySpinner.setSelectedPosition(selectedWeekDayIndex);
                        weekDaySpinner.performClick();
                    }
                    return true;
                }
                return false;
            }
        });

        // Giving focus to an input switches to the pattern that input belongs to: the day and
        // months fields to day-wise, the repeat field to week-day-wise.
        dayOfMonthInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b)
                    dayWiseRadio.setChecked(true);
            }
        });

        monthsInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b)
                    dayWiseRadio.setChecked(true);
            }
        });

        repeatAfterMonthsInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b)
                    weekDayWiseRadio.setChecked(true);
            }
        });

        populateFields();
    }

    private void populateFields() {
        // An empty stored pattern starts the screen in day-wise mode. A non-numeric value makes
        // parseInt throw. A number other than 1 or 2 leaves neither radio checked, so a later save
        // stops at "Please select pattern criteria".
        if (!TextUtils.isEmpty(accessDetails.monthlyRepeatPattern)) {
            switch (Integer.parseInt(accessDetails.monthlyRepeatPattern)) {
                case 1:
                    dayWiseRadio.setChecked(true);
                    // Checking the radio just above has already appended today's defaults through
                    // onCheckedChanged, so the fields are cleared before the stored values are
                    // appended.
                    dayOfMonthInput.getText().clear();
                    monthsInput.getText().clear();
                    dayOfMonthInput.append(accessDetails.dayOfMonthlyOccurence);
                    monthsInput.append(accessDetails.repeatEveryMonth);
                    showKeyboard(monthsInput);
                    break;
                case 2:
                    weekDayWiseRadio.setChecked(true);
                    weekNumberInput.getText().clear();
                    weekDayInput.getText().clear();
                    repeatAfterMonthsInput.getText().clear();
                    // Stored week values are 1-based keys. For example, monthlyRepeatDay "2"
                    // becomes index 1, and that label is shown. A stored value outside the list
                    // size makes getEntity be asked for a position past the five weeks or ten
                    // days.
                    selectedWeekIndex = (Integer.parseInt(accessDetails.monthlyRepeatDay) - 1);
                    weekNumberInput.append(weekNumberSpinner.getEntity(Integer.parseInt(accessDetails.monthlyRepeatDay) - 1).getValue());
                    selectedWeekDayIndex = (Integer.parseInt(accessDetails.monthlyRepeatOnDay) - 1);
                    weekDayInput.append(weekDaySpinner.getEntity(Integer.parseInt(accessDetails.monthlyRepeatOnDay) - 1).getValue());
                    repeatAfterMonthsInput.append(String.valueOf(accessDetails.repeatAfterMonths));
                    showKeyboard(repeatAfterMonthsInput);
                    break;
            }
        } else dayWiseRadio.setChecked(true);
    }

    private void setupSpinners() {
        // Each entry's key is its 1-based position and its value is the label from accessDetails.
        // weekNumber must therefore hold at least 5 labels and weekDays at least 10, or the array
        // reads below fail.
        ArrayList<Entity> dataWeek = new ArrayList<>();
        ArrayList<Entity> dataDay = new ArrayList<>();

        //Set up Week Numbers Items
        WeekDayAccess firstWeek = new WeekDayAccess("1", accessDetails.weekNumber[0]);
        WeekDayAccess secondWeek = new WeekDayAccess("2", accessDetails.weekNumber[1]);
        WeekDayAccess thirdWeek = new WeekDayAccess("3", accessDetails.weekNumber[2]);
        WeekDayAccess fourthWeek = new WeekDayAccess("4", accessDetails.weekNumber[3]);
        WeekDayAccess fifthWeek = new WeekDayAccess("5", accessDetails.weekNumber[4]);
        dataWeek.add(firstWeek);
        dataWeek.add(secondWeek);
        dataWeek.add(thirdWeek);
        dataWeek.add(fourthWeek);
        dataWeek.add(fifthWeek);

        //Set up Week Days Items
        WeekDayAccess sunday = new WeekDayAccess("1", accessDetails.weekDays[0]);
        WeekDayAccess monday = new WeekDayAccess("2", accessDetails.weekDays[1]);
        WeekDayAccess tuesday = new WeekDayAccess("3", accessDetails.weekDays[2]);
        WeekDayAccess wednesday = new WeekDayAccess("4", accessDetails.weekDays[3]);
        WeekDayAccess thursday = new WeekDayAccess("5", accessDetails.weekDays[4]);
        WeekDayAccess friday = new WeekDayAccess("6", accessDetails.weekDays[5]);
        WeekDayAccess saturday = new WeekDayAccess("7", accessDetails.weekDays[6]);
        WeekDayAccess weekday = new WeekDayAccess("8", accessDetails.weekDays[7]);
        WeekDayAccess weekend = new WeekDayAccess("9", accessDetails.weekDays[8]);
        WeekDayAccess day = new WeekDayAccess("10", accessDetails.weekDays[9]);

        dataDay.add(sunday);
        dataDay.add(monday);
        dataDay.add(tuesday);
        dataDay.add(wednesday);
        dataDay.add(thursday);
        dataDay.add(friday);
        dataDay.add(saturday);
        dataDay.add(weekday);
        dataDay.add(weekend);
        dataDay.add(day);

        //Set up spinners
        weekNumberSpinner = new SingleSelectSpinner(this, 0, new SingleSelectSpinner.SelectionButtonListener() {
            @Override
            public void onConfirm(Entity item, AlertDialog dialog) {
                // Turns the chosen key back into a 0-based index, e.g. key "4" gives 3, and shows
                // the chosen label in the read-only field.
                selectedWeekIndex = (Integer.parseInt(item.getKey()) - 1);
                weekNumberInput.getText().clear();
                weekNumberInput.setText(item.getValue());
                dialog.dismiss();
            }

            @Override
            public void onCancel() {

            }
        });
        weekNumberSpinner.setTitle("Select Week Number");
        weekNumberSpinner.setItems(dataWeek);
        // Both indexes start at the first entry until populateFields or onCheckedChanged sets
        // them.
        selectedWeekIndex = 0;

        weekDaySpinner = new SingleSelectSpinner(this, 0, new SingleSelectSpinner.SelectionButtonListener() {
            @Override
            public void onConfirm(Entity item, AlertDialog dialog) {
                selectedWeekDayIndex = (Integer.parseInt(item.getKey()) - 1);
                weekDayInput.getText().clear();
                weekDayInput.setText(item.getValue());
                dialog.dismiss();
            }

            @Override
            public void onCancel() {

            }
        });
        weekDaySpinner.setTitle("Select Week Day");
        weekDaySpinner.setItems(dataDay);
        selectedWeekDayIndex = 0;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Unchecking fires this listener again with false, and that call is ignored, so only the
        // newly checked radio does any work. Each branch unchecks the other radio, which keeps one
        // pattern active at a time.
        if (b) {
            switch (compoundButton.getId()) {
                case R.id.radioButtonAccessMonthlyDayWise:
                    weekDayWiseRadio.setChecked(false);
                    // The active pattern's labels are drawn in the primary colour and the other
                    // pattern's labels in the light heading colour. The other pattern's inputs are
                    // cleared so a save can't mix values from both patterns.
                    ofEveryLabel1.setTextColor(ContextCompat.getColor(ActAccessMonthly.this, R.color.colorPrimary));
                    monthsLabel1.setTextColor(ContextCompat.getColor(ActAccessMonthly.this, R.color.colorPrimary));
                    ofEveryLabel2.setTextColor(ContextCompat.getColor(ActAccessMonthly.this, R.color.light_heading));
                    monthsLabel2.setTextColor(ContextCompat.getColor(ActAccessMonthly.this, R.color.light_heading));
                    weekNumberInput.getText().clear();
                    weekDayInput.getText().clear();
                    repeatAfterMonthsInput.getText().clear();
                    repeatAfterMonthsInput.clearFocus();
                    // The defaults are today's date as the day of the month and a repeat of 1
                    // month. These are appended to fields that the week-day branch clears whenever
                    // it is selected.
                    dayOfMonthInput.append(String.valueOf(calendar.get(Calendar.DATE)));
                    monthsInput.append(String.valueOf(1));
                    monthsInput.requestFocus();
                    break;
                case R.id.radioButtonAccessMonthlyWeekDayWise:
                    dayWiseRadio.setChecked(false);
                    ofEveryLabel2.setTextColor(ContextCompat.getColor(ActAccessMonthly.this, R.color.colorPrimary));
                    monthsLabel2.setTextColor(ContextCompat.getColor(ActAccessMonthly.this, R.color.colorPrimary));
                    ofEveryLabel1.setTextColor(ContextCompat.getColor(ActAccessMonthly.this, R.color.light_heading));
                    monthsLabel1.setTextColor(ContextCompat.getColor(ActAccessMonthly.this, R.color.light_heading));
                    dayOfMonthInput.getText().clear();
                    monthsInput.getText().clear();
                    if (!repeatAfterMonthsInput.hasFocus())
                        repeatAfterMonthsInput.requestFocus();

                    //Default to the current week and week day
                    selectedWeekIndex = (calendar.get(Calendar.DAY_OF_WEEK_IN_MONTH) - 1);
                    if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                        selectedWeekDayIndex = 9;
                    else selectedWeekDayIndex = calendar.get(Calendar.DAY_OF_WEEK) + 1;
                    weekNumberInput.setText(weekNumberSpinner.getEntity(selectedWeekIndex).getValue());
                    weekDayInput.setText(weekDaySpinner.getEntity(selectedWeekDayIndex).getValue());
                    repeatAfterMonthsInput.append(String.valueOf(1));
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_menu, menu);
        MenuItem retryItem = menu.findItem(R.id.retry);
        // The shared menu also has a retry item, which this screen hides, leaving save as the only
        // action handled here.
        retryItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is hidden for any menu item, before the save runs or the item is passed to
        // the base class.
        hideKeyboard();
        switch (item.getItemId()) {
            case R.id.save:
                saveAccess();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showKeyboard(final EditText editText) {
        // Posted with a 200 ms delay, so the request comes after the field has been laid out and
        // focused. A request made during onCreate may not open the keyboard.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = ((InputMethodManager) ActAccessMonthly.this.getSystemService(Context.INPUT_METHOD_SERVICE));
                imm.showSoftInput(editText, 2);
            }
        }, 200);
    }

    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            // getCurrentFocus can return null when no view has focus. The resulting exception is
            // caught here, so hiding the keyboard then does nothing.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveAccess() {
        // validateInput must run first because it sets selectedPattern. When it fails, its message
        // is shown and the screen stays open.
        if (validateInput()) {
            Intent intent = new Intent();
            accessDetails.monthlyRepeatPattern = ("" + selectedPattern);
            // Only the active pattern's fields are overwritten. The other pattern's fields in
            // accessDetails keep whatever values they had.
            switch (selectedPattern) {
                case 1:
                    accessDetails.repeatEveryMonth = monthsInput.getText().toString().trim();
                    accessDetails.dayOfMonthlyOccurence = dayOfMonthInput.getText().toString().trim();
                    break;
                case 2:
                    // Indexes are stored back as 1-based keys, matching what populateFields
                    // subtracts on the next visit. For example, index 0 is saved as "1".
                    accessDetails.monthlyRepeatDay = ("" + (selectedWeekIndex + 1));
                    accessDetails.monthlyRepeatOnDay = ("" + (selectedWeekDayIndex + 1));
                    accessDetails.repeatAfterMonths = repeatAfterMonthsInput.getText().toString().trim();
                    break;
            }

            intent.putExtra("ACCESS_INSTANCE", accessDetails);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private boolean validateInput() {
        // The pattern comes from whichever radio is checked. Checks stop at the first failure,
        // which shows a message and moves focus to the field at fault.
        if (dayWiseRadio.isChecked()) {
            selectedPattern = 1;
            if (dayOfMonthInput.getText().toString().trim().equals("")) {
                AppUtils.showMessage(ActAccessMonthly.this, getString(R.string.app_name), "Please enter day of month");
                dayOfMonthInput.requestFocus();
            } else if (Integer.parseInt(dayOfMonthInput.getText().toString().trim()) == 0 || Integer.parseInt(dayOfMonthInput.getText().toString().trim()) > 31) {
                AppUtils.showMessage(ActAccessMonthly.this, getString(R.string.app_name), "Invalid day of month");
                dayOfMonthInput.requestFocus();
            } else if (monthsInput.getText().toString().trim().equals("")) {
                AppUtils.showMessage(ActAccessMonthly.this, getString(R.string.app_name), "Please enter repeat number of month(s)");
                monthsInput.requestFocus();
            } else if (Integer.parseInt(monthsInput.getText().toString().trim()) == 0) {
                AppUtils.showMessage(ActAccessMonthly.this, getString(R.string.app_name), "Invalid repeat number of month(s)");
                monthsInput.requestFocus();
            } else return true;
        } else if (weekDayWiseRadio.isChecked()) {
            selectedPattern = 2;
            // The week fields are only checked for being empty, because their text can only come
            // from the picker. The repeat count is also parsed and must not be zero.
            if (weekNumberInput.getText().toString().trim().equals("")) {
                AppUtils.showMessage(ActAccessMonthly.this, getString(R.string.app_name), "Please select week");
                weekNumberInput.requestFocus();
            } else if (weekDayInput.getText().toString().trim().equals("")) {
                AppUtils.showMessage(ActAccessMonthly.this, getString(R.string.app_name), "Please select at least one day");
                weekDayInput.requestFocus();
            } else if (repeatAfterMonthsInput.getText().toString().trim().equals("")) {
                AppUtils.showMessage(ActAccessMonthly.this, getString(R.string.app_name), "Please enter repeat number of month(s)");
                repeatAfterMonthsInput.requestFocus();
            } else if (Integer.parseInt(repeatAfterMonthsInput.getText().toString().trim()) == 0) {
                AppUtils.showMessage(ActAccessMonthly.this, getString(R.string.app_name), "Invalid repeat number of month(s)");
                repeatAfterMonthsInput.requestFocus();
            } else return true;
        } else {
            AppUtils.showMessage(ActAccessMonthly.this, getString(R.string.app_name), "Please select pattern criteria");
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        // Tapping anywhere on a pattern's panel selects that pattern and hides the keyboard.
        switch (view.getId()) {
            case R.id.linearLayoutAccessMonthlyDayWisePanel:
                dayWiseRadio.setChecked(true);
                hideKeyboard();
                break;
            case R.id.relativeLayoutAccessMonthlyWeekDayWisePanel:
                weekDayWiseRadio.setChecked(true);
                hideKeyboard();
                break;
        }
    }
}
