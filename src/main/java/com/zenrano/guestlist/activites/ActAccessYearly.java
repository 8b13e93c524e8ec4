/*
 * Lets the user define or edit a yearly repeat rule on the AccessDetails object passed in the
 * "ACCESS_INSTANCE" extra, then hands the edited object back as the activity result. There are two
 * modes, chosen by a pair of radio buttons: date-wise (day of month plus month) and week-day-wise
 * (week number, weekday and month). Both modes share a year-count field. Checking a radio clears
 * the other mode's fields and fills today's values from a Calendar snapshot. loadExistingPattern
 * then overwrites those defaults with any stored rule. Spinner dialogs and touch handlers keep the
 * selected*Index fields in step with the visible text, and saveAccess writes those indices back as
 * 1-based strings after validateInput passes.
 */
package com.zenrano.guestlist.activites;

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

/**
 * Handles panel clicks (onClick) and radio toggles (onCheckedChanged), so both panel taps and
 * radio taps change the active mode.
 */
public class ActAccessYearly extends ActBase implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    private RadioButton dateWiseRadio, weekDayWiseRadio;
    private EditText yearNumberField, monthNameField, dayOfMonthField, weekNumberField, weekDayField, weekMonthField;
    private TextView ofLabel;
    private RelativeLayout weekDayWisePanel;
    private LinearLayout dateWisePanel;

    /**
     * Pop-up pickers built once in buildSpinners; the week-number, week-day and month fields open
     * them instead of taking typed input.
     */
    private SingleSelectSpinner weekNumberSpinner, weekDaySpinner, monthSpinner, weekMonthSpinner;
    /**
     * Zero-based positions into the spinner lists, shared by the spinner callbacks,
     * onCheckedChanged, loadExistingPattern and saveAccess; saveAccess adds 1 before storing each
     * one.
     */
    private int selectedWeekIndex, selectedWeekDayIndex, selectedMonthIndex, selectedWeekMonthIndex;

    /**
     * Taken once in setupToolbar, so the defaults filled on every mode switch all come from the
     * moment the screen opened.
     */
    private Calendar calendar;
    /**
     * Same object is read from the intent, edited in place and put back into the result intent, so
     * any fields not written here keep their incoming values.
     */
    private AccessDetails accessDetails;

    // 1 = DateWise
    // 2 = WeekDayWise
    private int repeatPattern = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ActBase.onCreate must run first because it sets the base layout, the action bar and
        // contentFrame, all of which setupToolbar uses.
        super.onCreate(savedInstanceState);
        setupToolbar();
    }


    /**
     * Inflates the layout and sets up the views
     */
    private void setupToolbar() {
        // The screen's own layout goes inside ActBase's content frame rather than replacing the
        // whole window.
        View childView = View.inflate(this, R.layout.activity_act_access_yearly, null);
        contentFrame.addView(childView);

        getSupportActionBar().setTitle(getResources().getString(R.string.add_times_access_yearly_activity));
        // Later steps read the monthNames, weekNumber and weekDays arrays from this object, so the
        // caller must always supply it.
        accessDetails = (AccessDetails) getIntent().getSerializableExtra("ACCESS_INSTANCE");

        yearNumberField = (EditText) findViewById(R.id.editTextAccessYearlyYearNumber);
        dayOfMonthField = (EditText) findViewById(R.id.editTextAccessYearlyDayNumber);
        monthNameField = (EditText) findViewById(R.id.editTextAccessYearlyMonthName1);
        weekNumberField = (EditText) findViewById(R.id.editTextAccessYearlyWeekNumber);
        weekDayField = (EditText) findViewById(R.id.editTextAccessYearlyWeekDay);
        weekMonthField = (EditText) findViewById(R.id.editTextAccessYearlyMonthName2);

        // Defaults the year count to 1; loadExistingPattern replaces this when a stored rule
        // exists.
        yearNumberField.getText().clear();
        yearNumberField.append(String.valueOf(1));
        dateWiseRadio = (RadioButton) findViewById(R.id.radioButtonAccessYearlyDateWise);
        weekDayWiseRadio = (RadioButton) findViewById(R.id.radioButtonAccessYearlyWeekDayWise);

        ofLabel = (TextView) findViewById(R.id.textViewAccessYearlyOfLabel);
        weekDayWisePanel = (RelativeLayout) findViewById(R.id.relativeLayoutAccessYearlyWeekDayWisePanel);
        dateWisePanel = (LinearLayout) findViewById(R.id.linearLayoutAccessYearlyDateWisePanel);

        weekDayWisePanel.setOnClickListener(this);
        dateWisePanel.setOnClickListener(this);
        dateWiseRadio.setOnCheckedChangeListener(this);
        weekDayWiseRadio.setOnCheckedChangeListener(this);

        // Without key listeners these two fields cannot be typed into, so their text only changes
        // through the spinners or mode defaults.
        weekNumberField.setKeyListener(null);
        weekDayField.setKeyListener(null);

        // Field widths are fixed fractions of the screen width in pixels, for example 1080 px
        // gives 180 px for the year and day fields and 360 px for the month fields.
        yearNumberField.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels / 6;
        monthNameField.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels / 3;
        dayOfMonthField.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels / 6;
        weekNumberField.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels / 4;
        weekDayField.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels / 3;
        weekMonthField.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels / 3;

        // Needs accessDetails already loaded, and must come before loadExistingPattern, which
        // reads spinner entries by index.
        buildSpinners();

        // Must exist before loadExistingPattern, because its setChecked calls fire
        // onCheckedChanged, which reads this calendar.
        calendar = Calendar.getInstance();

        // Moving focus into the day field switches to date-wise mode.
        dayOfMonthField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dateWiseRadio.setChecked(true);
                }
            }
        });

        // On the first touch of a week-day-wise field, the touch only switches mode, which fills
        // defaults; a later touch opens the picker with the current index preselected.
        weekNumberField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!weekDayWiseRadio.isChecked()) {
                        weekDayWiseRadio.setChecked(true);
                    } else {
                        weekNumberSpinner.setSelectedPosition(selectedWeekIndex);
                        weekNumberSpinner.performClick();
                    }
                    // Consuming ACTION_DOWN keeps the EditText from taking the touch itself, so no
                    // keyboard or cursor appears.
                    return true;
                } else {
                    return false;
                }
            }
        });

        weekDayField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!weekDayWiseRadio.isChecked()) {
                        weekDayWiseRadio.setChecked(true);
                    } else {
                        weekDaySpinner.setSelectedPosition(selectedWeekDayIndex);
                        weekDaySpinner.performClick();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        // The same two-step touch rule applies here, but this field belongs to date-wise mode.
        monthNameField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!dateWiseRadio.isChecked()) {
                        dateWiseRadio.setChecked(true);
                    } else {
                        monthSpinner.setSelectedPosition(selectedMonthIndex);
                        monthSpinner.performClick();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        // The same two-step touch rule applies here for the week-day-wise month picker.
        weekMonthField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!weekDayWiseRadio.isChecked()) {
                        weekDayWiseRadio.setChecked(true);
                    } else {
                        weekMonthSpinner.setSelectedPosition(selectedWeekMonthIndex);
                        weekMonthSpinner.performClick();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Runs last, so stored values override the defaults set during setup.
        loadExistingPattern();
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Uncheck events, including those caused by the setChecked(false) calls below, are
        // ignored, so only the newly selected radio does work.
        if (isChecked) {
            hideKeyboard(yearNumberField);
            switch (buttonView.getId()) {
                case R.id.radioButtonAccessYearlyDateWise:
                    // The two radios are kept mutually exclusive by hand here; unchecking the
                    // other one re-enters this method with isChecked false and does nothing.
                    weekDayWiseRadio.setChecked(false);
                    ofLabel.setTextColor(ContextCompat.getColor(this, R.color.light_heading));
                    weekNumberField.getText().clear();
                    weekDayField.getText().clear();
                    weekMonthField.getText().clear();
                    if(!dayOfMonthField.hasFocus()){
                        dayOfMonthField.requestFocus();
                    }
                    // append assumes the day and month fields are empty, which the week-day-wise
                    // branch ensures by clearing them when it is chosen.
                    dayOfMonthField.append(String.valueOf(calendar.get(calendar.DAY_OF_MONTH)));
                    selectedMonthIndex = calendar.get(calendar.MONTH);
                    // selectedMonthIndex and the shown month name both come from Calendar.MONTH,
                    // which is 0-based, so January maps to index 0 and monthNames[0].
                    monthNameField.append(accessDetails.monthNames[calendar.get(calendar.MONTH)]);
                    break;
                case R.id.radioButtonAccessYearlyWeekDayWise:
                    dateWiseRadio.setChecked(false);
                    ofLabel.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    dayOfMonthField.getText().clear();
                    monthNameField.getText().clear();
                    dayOfMonthField.clearFocus();
                    // DAY_OF_WEEK_IN_MONTH counts occurrences of this weekday in the month; for
                    // example, the 15th falling on its 3rd occurrence gives index 2, and the
                    // maximum of 5 gives index 4, the last of the five week entries.
                    selectedWeekIndex = calendar.get(calendar.DAY_OF_WEEK_IN_MONTH) - 1;
                    // Maps Calendar weekdays onto the 10-entry weekday list: Sunday (1) goes to
                    // index 9, and otherwise the value plus 1 is used, so Monday (2) gives 3 and
                    // Saturday (7) gives 8, placing Monday to Sunday at indices 3 to 9.
                    if(calendar.get(calendar.DAY_OF_WEEK) == 1){
                        selectedWeekDayIndex = 9;
                    } else {
                        selectedWeekDayIndex = calendar.get(calendar.DAY_OF_WEEK) + 1;
                    }
                    weekNumberField.setText(weekNumberSpinner.getEntity(selectedWeekIndex).getValue());
                    weekDayField.setText(weekDaySpinner.getEntity(selectedWeekDayIndex).getValue());
                    selectedWeekMonthIndex = calendar.get(calendar.MONTH);
                    weekMonthField.append(accessDetails.monthNames[calendar.get(calendar.MONTH)]);
                    break;
            }
        }
    }


    /**
     * A tap anywhere on a mode's panel selects that mode, which triggers the same defaults as
     * tapping its radio.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearLayoutAccessYearlyDateWisePanel:
                dateWiseRadio.setChecked(true);
                break;
            case R.id.relativeLayoutAccessYearlyWeekDayWisePanel:
                weekDayWiseRadio.setChecked(true);
                break;
        }
    }

    private void loadExistingPattern() {
        // An empty stored pattern means no rule was saved yet, so the screen opens in date-wise
        // mode with today's date.
        if (!TextUtils.isEmpty(accessDetails.yearlyRepeatPattern)) {
            yearNumberField.getText().clear();
            yearNumberField.append(accessDetails.yearOfOccurence);
            // The stored pattern, month, day and week values must be numeric strings;
            // Integer.parseInt throws on anything else.
            switch (Integer.parseInt(accessDetails.yearlyRepeatPattern)) {
                case 1:
                    // Checking the radio first fills today's defaults via onCheckedChanged, so the
                    // fields are cleared right after and refilled with the stored values.
                    dateWiseRadio.setChecked(true);
                    monthNameField.getText().clear();
                    dayOfMonthField.getText().clear();
                    // Stored values are 1-based, so a stored month "3" becomes index 2, the third
                    // entry of monthNames.
                    selectedMonthIndex = Integer.parseInt(accessDetails.yearlyRepeatInMonth) - 1;
                    monthNameField.append(accessDetails.monthNames[selectedMonthIndex]);
                    dayOfMonthField.append(accessDetails.yearlyRepeatDayOfMonth);
                    dayOfMonthField.requestFocus();
                    showKeyboard(dayOfMonthField);
                    break;
                case 2:
                    weekDayWiseRadio.setChecked(true);
                    weekNumberField.getText().clear();
                    weekDayField.getText().clear();
                    weekMonthField.getText().clear();
                    // All three stored week-day-wise values are 1-based and are shifted to 0-based
                    // spinner indices, for example a stored day "4" selects weekDaySpinner entry
                    // 3.
                    selectedWeekIndex = Integer.parseInt(accessDetails.yearlyRepeatDay) - 1;
                    weekNumberField.append(weekNumberSpinner.getEntity(selectedWeekIndex).getValue());
                    selectedWeekDayIndex = Integer.parseInt(accessDetails.yearlyRepeatOnDay) - 1;
                    weekDayField.append(weekDaySpinner.getEntity(selectedWeekDayIndex).getValue());
                    selectedWeekMonthIndex = Integer.parseInt(accessDetails.yearlyRepeatMonth) - 1;
                    weekMonthField.append(accessDetails.monthNames[selectedWeekMonthIndex]);
                    break;
            }
        }else {
            // With no stored rule, this triggers the date-wise defaults from the calendar.
            dateWiseRadio.setChecked(true);
        }
    }


    /**
     * Build Spinners
     */
    private void buildSpinners() {

        // Reads weekNumber[0..4], weekDays[0..9] and monthNames[0..11], so those arrays must hold
        // at least 5, 10 and 12 entries.
        WeekDayAccess item1 = new WeekDayAccess("1", accessDetails.weekNumber[0]);
        WeekDayAccess item2 = new WeekDayAccess("2", accessDetails.weekNumber[1]);
        WeekDayAccess item3 = new WeekDayAccess("3", accessDetails.weekNumber[2]);
        WeekDayAccess item4 = new WeekDayAccess("4", accessDetails.weekNumber[3]);
        WeekDayAccess item5 = new WeekDayAccess("5", accessDetails.weekNumber[4]);

        ArrayList<Entity> entries = new ArrayList<Entity>();
        entries.add(item1);
        entries.add(item2);
        entries.add(item3);
        entries.add(item4);
        entries.add(item5);

        item1 = new WeekDayAccess("1", accessDetails.weekDays[0]);
        item2 = new WeekDayAccess("2", accessDetails.weekDays[1]);
        item3 = new WeekDayAccess("3", accessDetails.weekDays[2]);
        item4 = new WeekDayAccess("4", accessDetails.weekDays[3]);
        item5 = new WeekDayAccess("5", accessDetails.weekDays[4]);
        WeekDayAccess item6 = new WeekDayAccess("6", accessDetails.weekDays[5]);
        WeekDayAccess item7 = new WeekDayAccess("7", accessDetails.weekDays[6]);
        WeekDayAccess item8 = new WeekDayAccess("8", accessDetails.weekDays[7]);
        WeekDayAccess item9 = new WeekDayAccess("9", accessDetails.weekDays[8]);
        WeekDayAccess item10 = new WeekDayAccess("10", accessDetails.weekDays[9]);

        ArrayList<Entity> entries1 = new ArrayList<Entity>();
        entries1.add(item1);
        entries1.add(item2);
        entries1.add(item3);
        entries1.add(item4);
        entries1.add(item5);
        entries1.add(item6);
        entries1.add(item7);
        entries1.add(item8);
        entries1.add(item9);
        entries1.add(item10);

        item1 = new WeekDayAccess("1", accessDetails.monthNames[0]);
        item2 = new WeekDayAccess("2", accessDetails.monthNames[1]);
        item3 = new WeekDayAccess("3", accessDetails.monthNames[2]);
        item4 = new WeekDayAccess("4", accessDetails.monthNames[3]);
        item5 = new WeekDayAccess("5", accessDetails.monthNames[4]);
        item6 = new WeekDayAccess("6", accessDetails.monthNames[5]);
        item7 = new WeekDayAccess("7", accessDetails.monthNames[6]);
        item8 = new WeekDayAccess("8", accessDetails.monthNames[7]);
        item9 = new WeekDayAccess("9", accessDetails.monthNames[8]);
        item10 = new WeekDayAccess("10", accessDetails.monthNames[9]);
        WeekDayAccess item11 = new WeekDayAccess("11", accessDetails.monthNames[10]);
        WeekDayAccess item12 = new WeekDayAccess("12", accessDetails.monthNames[11]);

        ArrayList<Entity> entries2 = new ArrayList<Entity>();
        entries2.add(item1);
        entries2.add(item2);
        entries2.add(item3);
        entries2.add(item4);
        entries2.add(item5);
        entries2.add(item6);
        entries2.add(item7);
        entries2.add(item8);
        entries2.add(item9);
        entries2.add(item10);
        entries2.add(item11);
        entries2.add(item12);

        // Each entry's key is its 1-based position, so the callback recovers the index as key
        // minus 1, for example key "5" gives index 4.
        weekNumberSpinner = new SingleSelectSpinner(this, 0, new SingleSelectSpinner.SelectionButtonListener() {
            @Override
            public void onConfirm(Entity entity, AlertDialog dialog) {
                selectedWeekIndex = Integer.parseInt(entity.getKey()) - 1;
                weekNumberField.getText().clear();
                weekNumberField.setText(entity.getValue());
                dialog.dismiss();
            }

            @Override
            public void onCancel() {

            }
        });
        weekNumberSpinner.setTitle("Select Week Number");
        weekNumberSpinner.setItems(entries);
        // These zeroed indices are placeholders; onCheckedChanged or loadExistingPattern sets the
        // real ones before the user can open a picker.
        selectedWeekIndex = 0;

        weekDaySpinner = new SingleSelectSpinner(this, 0, new SingleSelectSpinner.SelectionButtonListener() {
            @Override
            public void onConfirm(Entity entity, AlertDialog dialog) {
                selectedWeekDayIndex = Integer.parseInt(entity.getKey()) - 1;
                weekDayField.getText().clear();
                weekDayField.setText(entity.getValue());
                dialog.dismiss();
            }

            @Override
            public void onCancel() {

            }
        });
        weekDaySpinner.setTitle("Select Week Day");
        weekDaySpinner.setItems(entries1);
        selectedWeekDayIndex = 0;

        monthSpinner = new SingleSelectSpinner(this, 0, new SingleSelectSpinner.SelectionButtonListener() {
            @Override
            public void onConfirm(Entity entity, AlertDialog dialog) {
                selectedMonthIndex = Integer.parseInt(entity.getKey()) - 1;
                monthNameField.getText().clear();
                monthNameField.setText(entity.getValue());
                dialog.dismiss();
            }

            @Override
            public void onCancel() {

            }
        });
        monthSpinner.setTitle("Select Month");
        monthSpinner.setItems(entries2);
        selectedMonthIndex = 0;

        weekMonthSpinner = new SingleSelectSpinner(this, 0, new SingleSelectSpinner.SelectionButtonListener() {
            @Override
            public void onConfirm(Entity entity, AlertDialog dialog) {
                selectedWeekMonthIndex = Integer.parseInt(entity.getKey()) - 1;
                weekMonthField.getText().clear();
                weekMonthField.setText(entity.getValue());
                dialog.dismiss();
            }

            @Override
            public void onCancel() {

            }
        });
        weekMonthSpinner.setTitle("Select Month");
        // The week-day-wise month picker reuses the same 12-entry list as the date-wise month
        // picker.
        weekMonthSpinner.setItems(entries2);
        selectedWeekMonthIndex = 0;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_menu, menu);
        // The shared menu holds a retry item that this screen hides, leaving save visible.
        menu.findItem(R.id.retry).setVisible(false);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        hideKeyboard(yearNumberField);
        switch (item.getItemId()) {
            case R.id.save:
                saveAccess();
                break;
        }
        // Also passed to ActBase, so the home/up item still finishes the activity; after save the
        // call still reaches it, but save has already finished the activity when validation
        // passed.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Show keyboard method
     * @param editText reference
     */
    private void showKeyboard(final EditText editText){
        Runnable keyboardRunnable = new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        };
        // The show request is posted to the field's queue to run 200 ms later instead of
        // immediately.
        editText.postDelayed(keyboardRunnable, 200L);
    }


    private void hideKeyboard(EditText text) {
        // Any exception from the input manager is only printed, so hiding the keyboard never stops
        // the menu or mode-switch handling that calls it.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Saves the pattern and returns it to the calling activity
     */
    private void saveAccess() {
        // validateInput also sets repeatPattern from the checked radio, so it must run before the
        // switch below reads it.
        if (validateInput()) {
            Intent i = new Intent();
            // 1 = DateWise
            // 2 = WeekDayWise
            accessDetails.yearlyRepeatPattern = repeatPattern + "";
            accessDetails.yearOfOccurence = yearNumberField.getText().toString().trim();
            // Only the chosen mode's fields are written; the other mode's fields on accessDetails
            // keep whatever values they already had.
            switch (repeatPattern) {
                case 1:
                    // Indices are stored 1-based as strings, for example selectedMonthIndex 2 is
                    // saved as "3", matching how loadExistingPattern reads them back.
                    accessDetails.yearlyRepeatInMonth = (selectedMonthIndex + 1) + "";
                    accessDetails.yearlyRepeatDayOfMonth = dayOfMonthField.getText().toString().trim();
                    break;
                case 2:
                    accessDetails.yearlyRepeatDay = (selectedWeekIndex + 1) + "";
                    accessDetails.yearlyRepeatOnDay = (selectedWeekDayIndex + 1) + "";
                    accessDetails.yearlyRepeatMonth = (selectedWeekMonthIndex + 1) + "";
                    break;
            }

            // Provide the updated access details to the previous activity
            i.putExtra("ACCESS_INSTANCE", accessDetails);
            setResult(RESULT_OK, i);
            finish();
        }
    }


    /**
     * Validate the input fields
     *
     * @return true if the input is valid
     */
    private boolean validateInput() {
        // Each failed check shows a message, moves focus to the offending field and returns false
        // at once, so only the first problem is reported.
        boolean valid = false;
        if (dateWiseRadio.isChecked()) {
            repeatPattern = 1;
            if(yearNumberField.getText().toString().trim().equals("")){
                AppUtils.showMessage(this, getString(R.string.app_name), "Please enter number of year(s)");
                yearNumberField.requestFocus();
                return false;
            }
            // A year count of 0 is rejected; any other integer passes this check, including values
            // with leading zeros such as "01".
            if(Integer.parseInt(yearNumberField.getText().toString().trim()) == 0){
                AppUtils.showMessage(this, getString(R.string.app_name), "Invalid number of year(s)");
                yearNumberField.requestFocus();
                return false;
            }
            if (monthNameField.getText().toString().trim().equals("")) {
                AppUtils.showMessage(this, getString(R.string.app_name), "Please select month");
                monthNameField.requestFocus();
                return false;
            }
            if (dayOfMonthField.getText().toString().trim().equals("")) {
                AppUtils.showMessage(this, getString(R.string.app_name), "Please enter day of month");
                dayOfMonthField.requestFocus();
                return false;
            }
            // Accepts only days 1 to 31 here; for example, 0 and 32 both fail, and month-specific
            // limits are checked next.
            if (Integer.parseInt(dayOfMonthField.getText().toString().trim()) == 0 || Integer.parseInt(dayOfMonthField.getText().toString().trim()) > 31) {
                AppUtils.showMessage(this, getString(R.string.app_name), "Invalid day of month");
                dayOfMonthField.requestFocus();
                return false;
            }
            // Index 1 is the second month, where days above 29 are rejected. Indices 3, 5, 8 and
            // 10 are the 30-day months, where days above 30 are rejected.
            if ((selectedMonthIndex == 1 && Integer.parseInt(dayOfMonthField.getText().toString().trim()) > 29)
                    || ((selectedMonthIndex == 3 || selectedMonthIndex == 5 || selectedMonthIndex == 8 || selectedMonthIndex == 10)
                    && Integer.parseInt(dayOfMonthField.getText().toString().trim()) > 30)) {
                AppUtils.showMessage(this, getString(R.string.app_name), "Invalid day of month");
                dayOfMonthField.requestFocus();
                return false;
            }
            valid = true;
        } else if(weekDayWiseRadio.isChecked()){
            repeatPattern = 2;
            if(yearNumberField.getText().toString().trim().equals("")){
                AppUtils.showMessage(this, getString(R.string.app_name), "Please enter number of year(s)");
                yearNumberField.requestFocus();
                return false;
            }
            if(Integer.parseInt(yearNumberField.getText().toString().trim()) == 0){
                AppUtils.showMessage(this, getString(R.string.app_name), "Invalid number of year(s)");
                yearNumberField.requestFocus();
                return false;
            }
            // Week-day-wise mode only checks that the three picker fields are non-empty, since
            // their values can only come from the fixed spinner lists or calendar defaults.
            if (weekNumberField.getText().toString().trim().equals("")) {
                AppUtils.showMessage(this, getString(R.string.app_name), "Please select week");
                weekNumberField.requestFocus();
                return false;
            }
            if (weekDayField.getText().toString().trim().equals("")) {
                AppUtils.showMessage(this, getString(R.string.app_name), "Please select at least one day");
                weekDayField.requestFocus();
                return false;
            }
            if (weekMonthField.getText().toString().trim().equals("")) {
                AppUtils.showMessage(this, getString(R.string.app_name), "Please select month");
                weekMonthField.requestFocus();
                return false;
            }
            valid = true;
        } else {
            // Reached only when neither radio is checked, and repeatPattern is left unchanged.
            AppUtils.showMessage(this, getString(R.string.app_name), "Please select pattern criteria");
        }
        return valid;
    }
}
