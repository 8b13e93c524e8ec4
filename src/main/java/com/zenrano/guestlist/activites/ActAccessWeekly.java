/*
 * Lets the user edit the weekly repeat of an AccessDetails object received in the
 * "ACCESS_INSTANCE" intent extra: how many weeks, which weekdays, and a start date. onCreate picks
 * the display date format, then setupToolbar builds the widgets and loadAccessDetails fills them
 * from the extra. Each checkbox change goes through onCheckedChanged, which keeps selectedDays in
 * step with the boxes, and validateInput relies on that set. The start date lives as a Date in the
 * start field's tag while its text is only for display. saveAccess writes everything back into the
 * object and returns it with RESULT_OK.
 */
package com.zenrano.guestlist.activites;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.models.guests.AccessDetails;
import com.zenrano.guestlist.util.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

/**
 * Listens both for clicks on the start-date label and field and for checkbox toggles.
 */
public class ActAccessWeekly extends ActBase implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
	private EditText weekNumber;
	private CheckBox mondayBox, tuesdayBox, wednesdayBox, thursdayBox, fridayBox, saturdayBox,
			sundayBox;
	private Calendar calendar;

	/**
	 * Calendar.DAY_OF_WEEK numbers of the checked boxes (Sunday = 1 … Saturday = 7); filled only
	 * by onCheckedChanged, so boxes checked in code count too.
	 */
	private HashSet<Integer> selectedDays;
	/**
	 * Its tag holds the chosen Date; its text is that date in dateFormat.
	 */
	private EditText startsOnDate;
	/**
	 * Tag of the start field when the picker opened, put back if the picker is cancelled.
	 */
	private Date startDateBackup;
	private TextView startingOnLabel;

	/**
	 * Display only; storage always uses yyyy-MM-dd.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A blank preference keeps the MM/dd/yyyy default.
		String dateFormatPreference = preferences.getValue("date_format");
		if(!dateFormatPreference.trim().equals(""))
			dateFormat = new SimpleDateFormat(dateFormatPreference.trim(),Locale.US);

		// setupToolbar formats the start date with dateFormat, so the preference must be applied
		// first.
		setupToolbar();
	}

	private void setupToolbar() {
		View view = View.inflate(this, R.layout.activity_act_access_weekly, null);
		contentFrame.addView(view);

		getSupportActionBar().setTitle(getResources().getString(R.string.add_times_access_weekly_activity));
		weekNumber = (EditText) findViewById(R.id.editTextAccessWeeklyWeekNumber);
		// One sixth of the screen width, e.g. 1080 px gives 180 px.
		weekNumber.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels/6;
		startingOnLabel = (TextView) findViewById(R.id.txtStartingOn);
		startingOnLabel.setOnClickListener(this);

		mondayBox = (CheckBox) findViewById(R.id.checkBoxAccessWeeklyMonday);
		tuesdayBox = (CheckBox) findViewById(R.id.checkBoxAccessWeeklyTuesday);
		wednesdayBox = (CheckBox) findViewById(R.id.checkBoxAccessWeeklyWednesday);
		thursdayBox = (CheckBox) findViewById(R.id.checkBoxAccessWeeklyThursday);
		fridayBox = (CheckBox) findViewById(R.id.checkBoxAccessWeeklyFriday);
		saturdayBox = (CheckBox) findViewById(R.id.checkBoxAccessWeeklySaturday);
		sundayBox = (CheckBox) findViewById(R.id.checkBoxAccessWeeklySunday);

		mondayBox.setOnCheckedChangeListener(this);
		tuesdayBox.setOnCheckedChangeListener(this);
		wednesdayBox.setOnCheckedChangeListener(this);
		thursdayBox.setOnCheckedChangeListener(this);
		fridayBox.setOnCheckedChangeListener(this);
		saturdayBox.setOnCheckedChangeListener(this);
		sundayBox.setOnCheckedChangeListener(this);

		// Must exist before loadAccessDetails checks any box, because each setChecked fires
		// onCheckedChanged, which adds to this set.
		selectedDays = new HashSet<Integer>();

		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		startsOnDate = (EditText) findViewById(R.id.edtStartsOnDate);
		// One third of the screen width, e.g. 1080 px gives 360 px.
		startsOnDate.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels/3;
		startsOnDate.setOnClickListener(this);
		// Default start is now; loadAccessDetails may replace it.
		startsOnDate.setTag(new Date());
		startsOnDate.setText(dateFormat.format(new Date()));

		loadAccessDetails();
	}

	/**
	 * A missing or "0" week count marks a new repeat, and only today's weekday is checked;
	 * otherwise each stored "1" flag checks its box, the week count is restored and the stored
	 * yyyy-MM-dd start date replaces today's if it parses.
	 */
	private void loadAccessDetails() {
		AccessDetails accessDetail = (AccessDetails) getIntent().getSerializableExtra("ACCESS_INSTANCE");
		if (TextUtils.isEmpty(accessDetail.weekOfOccurances) || TextUtils.equals("0",accessDetail.weekOfOccurances)) {
			// E.g. on a Wednesday DAY_OF_WEEK is 4, so wednesdayBox is checked and 4 enters
			// selectedDays.
			checkDay(calendar.get(Calendar.DAY_OF_WEEK));
		} else {
			mondayBox.setChecked(Integer.parseInt(accessDetail.weeklyMonday) == 1);
			tuesdayBox.setChecked(Integer.parseInt(accessDetail.weeklyTuesday) == 1);
			wednesdayBox.setChecked(Integer.parseInt(accessDetail.weeklyWednesday) == 1);
			thursdayBox.setChecked(Integer.parseInt(accessDetail.weeklyThursday) == 1);
			fridayBox.setChecked(Integer.parseInt(accessDetail.weeklyFriday) == 1);
			saturdayBox.setChecked(Integer.parseInt(accessDetail.weeklySaturday) == 1);
			sundayBox.setChecked(Integer.parseInt(accessDetail.weeklySunday) == 1);

			// The boxes are set before focus is requested, so onCheckedChanged does not clear this
			// focus while loading.
			weekNumber.requestFocus();
			// Appending into the empty field leaves the cursor after the number.
			weekNumber.append(accessDetail.weekOfOccurances);
			showKeyboard(weekNumber);
			if(!TextUtils.isEmpty(accessDetail.weeklyOccurenceFrom)){
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date date = format.parse(accessDetail.weeklyOccurenceFrom);
					startsOnDate.setTag(date);
					startsOnDate.setText(dateFormat.format(date));
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Maps Calendar.SUNDAY (1) through Calendar.SATURDAY (7) to a box; any other value checks
	 * nothing.
	 */
	private void checkDay(int day) {
		switch (day) {
			case 1:
				sundayBox.setChecked(true);
				break;
			case 2:
				mondayBox.setChecked(true);
				break;
			case 3:
				tuesdayBox.setChecked(true);
				break;
			case 4:
				wednesdayBox.setChecked(true);
				break;
			case 5:
				thursdayBox.setChecked(true);
				break;
			case 6:
				fridayBox.setChecked(true);
				break;
			case 7:
				saturdayBox.setChecked(true);
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Toggling a day ends editing of the week count and hides the keyboard.
		if(weekNumber.hasFocus()){
			hideKeyboardFromFocus();
			weekNumber.clearFocus();
		}
		// Mapping follows Calendar.DAY_OF_WEEK, e.g. Monday adds 2 and Sunday adds 1; as a set, a
		// repeated add or remove has no further effect.
		switch (buttonView.getId()) {
			case R.id.checkBoxAccessWeeklyMonday:
				if (isChecked) {
					selectedDays.add(2);
				} else {
					selectedDays.remove(2);
				}
				break;
			case R.id.checkBoxAccessWeeklyTuesday:
				if (isChecked) {
					selectedDays.add(3);
				} else {
					selectedDays.remove(3);
				}
				break;
			case R.id.checkBoxAccessWeeklyWednesday:
				if (isChecked) {
					selectedDays.add(4);
				} else {
					selectedDays.remove(4);
				}
				break;
			case R.id.checkBoxAccessWeeklyThursday:
				if (isChecked) {
					selectedDays.add(5);
				} else {
					selectedDays.remove(5);
				}
				break;
			case R.id.checkBoxAccessWeeklyFriday:
				if (isChecked) {
					selectedDays.add(6);
				} else {
					selectedDays.remove(6);
				}
				break;
			case R.id.checkBoxAccessWeeklySaturday:
				if (isChecked) {
					selectedDays.add(7);
				} else {
					selectedDays.remove(7);
				}
				break;
			case R.id.checkBoxAccessWeeklySunday:
				if (isChecked) {
					selectedDays.add(1);
				} else {
					selectedDays.remove(1);
				}
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.new_menu, menu);
		// Only save is handled, so the retry item is hidden.
		menu.findItem(R.id.retry).setVisible(false);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Runs for every menu item, before save may close the screen.
		hideKeyboard(weekNumber);
		switch (item.getItemId()) {
			case R.id.save:
				saveAccess();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showKeyboard(final EditText editText) {
		// The keyboard request is posted 200 ms later rather than made at once.
		editText.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
			}
		}, 200);
	}

	private void hideKeyboard(EditText editText) {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideKeyboardFromFocus() {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			// If nothing has focus, getCurrentFocus() returns null and the resulting exception is
			// caught and logged.
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops on the first failed check; otherwise it overwrites the extra's object with the
	 * screen's values, day flags as "1" or "0", and hands it back.
	 */
	private void saveAccess() {
		if (!validateInput())
			return;

		Intent result = new Intent();
		AccessDetails accessDetail = (AccessDetails) getIntent().getSerializableExtra("ACCESS_INSTANCE");
		// Stored as typed, without the trim used in validation.
		accessDetail.weekOfOccurances = weekNumber.getText().toString();
		accessDetail.weeklySunday = sundayBox.isChecked() ? "1":"0";
		accessDetail.weeklyMonday = mondayBox.isChecked() ? "1":"0";
		accessDetail.weeklyTuesday = tuesdayBox.isChecked() ? "1":"0";
		accessDetail.weeklyWednesday = wednesdayBox.isChecked() ? "1":"0";
		accessDetail.weeklyThursday = thursdayBox.isChecked() ? "1":"0";
		accessDetail.weeklyFriday = fridayBox.isChecked() ? "1":"0";
		accessDetail.weeklySaturday = saturdayBox.isChecked() ? "1":"0";
		Date checkInDate = (Date) startsOnDate.getTag();
		// Fixed storage pattern, independent of the user's display format.
		SimpleDateFormat outSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String formattedCheckOutDate = outSdf.format(checkInDate);
		accessDetail.weeklyOccurenceFrom=formattedCheckOutDate;
		result.putExtra("ACCESS_INSTANCE", accessDetail);
		setResult(Activity.RESULT_OK, result);
		finish();
	}

	/**
	 * Checks run in order and only the first failure is reported.
	 */
	private boolean validateInput() {
		if (weekNumber.getText().toString().trim().equals("")) {
			AppUtils.showMessage(this, getString(R.string.app_name), "Please enter number of week(s)");
			weekNumber.requestFocus();
			return false;
		} else if (Integer.parseInt(weekNumber.getText().toString().trim()) == 0) {
			AppUtils.showMessage(this, getString(R.string.app_name), "Invalid number of weeks");
			weekNumber.requestFocus();
			return false;
		} else if (selectedDays.isEmpty()) {
			AppUtils.showMessage(this, getString(R.string.app_name), "Please select at least one day");
			return false;
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Only the start field has a tag set, so opening from the label uses the start field's
			// date.
			case R.id.txtStartingOn:
				showDatePicker((Date) startsOnDate.getTag());
				break;
			case R.id.edtStartsOnDate:
				// The clicked field's own tag is its current date.
				showDatePicker((Date) v.getTag());
				break;
		}
	}

	/**
	 * Opens at the given date, or now if it is null; OK writes the pick to both text and tag,
	 * cancel restores the backup, and days before today cannot be chosen.
	 */
	private void showDatePicker(Date defaultDate) {
		if (defaultDate == null)
			defaultDate = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(defaultDate);
		// Taken before the dialog opens, so cancel restores this value even after the older-API
		// listener below has changed the tag while scrolling.
		if (startsOnDate.getTag() != null) {
			startDateBackup = (Date) startsOnDate.getTag();
		}
		DatePickerDialog dpd = new DatePickerDialog(this, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar calOut = Calendar.getInstance();
				// Only year, month (zero-based, as the picker reports it) and day are set; the
				// time of day stays at now.
				calOut.set(year, monthOfYear, dayOfMonth);

				startsOnDate.setText(dateFormat.format(calOut.getTime()));
				startsOnDate.setTag(calOut.getTime());
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		dpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Restore the date shown before the picker was opened
				if (startDateBackup != null) {
					startsOnDate.setText(dateFormat.format(startDateBackup));
					startsOnDate.setTag(startDateBackup);
				} else {
					startsOnDate.setText("");
					startsOnDate.setTag(null);
				}
			}
		});
		// The earliest selectable date is today
		final Calendar cal2 = Calendar.getInstance();
		cal2.set(Calendar.HOUR, 0);
		cal2.set(Calendar.MINUTE, 0);
		cal2.set(Calendar.SECOND, 0);

		// API 11 and later support setMinDate directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			dpd.getDatePicker().setMinDate(cal2.getTimeInMillis());
		} else {
//			Older framework DatePicker has no minDate,
//			so it is enforced manually using reflection
			try {
				// Reads the dialog's private mDatePicker field; if it is missing or blocked the
				// error is logged and no minimum is enforced.
				java.lang.reflect.Field mDatePickerField = dpd.getClass().getDeclaredField("mDatePicker");
				mDatePickerField.setAccessible(true);
				DatePicker panel = (DatePicker) mDatePickerField.get(dpd);
				// Re-initialising starts the picker at today and installs the listener; an earlier
				// day snaps back to today, any other day updates the field at once, before OK.
				panel.init(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH), cal2.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker datePicker, int year,
											  int month, int day) {
						Calendar calOut = Calendar.getInstance();
						calOut.set(year, month, day);
						if (cal2.after(calOut)) {
							datePicker.init(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH), cal2.get(Calendar.DAY_OF_MONTH), this);
						} else {
							startsOnDate.setTag(calOut.getTime());
							startsOnDate.setText(dateFormat.format(calOut.getTime()));
						}
					}
				});
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

		}
		// Shown only after the minimum date is in place.
		dpd.show();
	}
}
