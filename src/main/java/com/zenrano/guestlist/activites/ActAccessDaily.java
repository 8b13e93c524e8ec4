/*
 * Edits the daily part of one access entry. onCreate builds the form with defaults and then fills
 * it from the AccessDetails extra. The date field keeps its Date in its tag, while its text
 * follows the display format. Save checks the day count, writes the daily fields back into that
 * AccessDetails and returns it with RESULT_OK.
 */
package com.zenrano.guestlist.activites;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.models.guests.AccessDetails;
import com.zenrano.guestlist.util.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Daily access pattern: every N days, or every weekday, from a start date. Takes and returns the
 * AccessDetails under ACCESS_INSTANCE, like the weekly, monthly and yearly editors.
 */
public class ActAccessDaily extends ActBase implements View.OnClickListener {

	private RadioButton everyDaysButton, weekdayButton;
	private EditText daysNumber;
	private EditText startsOnDate;
	/**
	 * Used only for what the user sees; stored dates always use yyyy-MM-dd.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-blank date_format setting replaces the display format, as on the other editors.
		String dateFormatPreference = preferences.getValue("date_format");
		if (!dateFormatPreference.trim().equals(""))
			dateFormat = new SimpleDateFormat(dateFormatPreference.trim(), Locale.US);
		contentFrame.addView(View.inflate(this, R.layout.activity_act_access_daily, null));
		getSupportActionBar().setTitle(getResources().getString(R.string.add_times_access_daily_activity));
		everyDaysButton = (RadioButton) findViewById(R.id.radioButtonAccessDailyEvery);
		weekdayButton = (RadioButton) findViewById(R.id.radioButtonAccessDailyWeekday);
		daysNumber = (EditText) findViewById(R.id.editTextAccessDailyDaysNumber);
		startsOnDate = (EditText) findViewById(R.id.edtStartsOnDate);
		startsOnDate.setOnClickListener(this);
		// Save reads the tag, not the text, so the text may use any display format; both start at
		// today.
		startsOnDate.setTag(new Date());
		startsOnDate.setText(dateFormat.format(new Date()));
		// Runs after the defaults are set, so a stored pattern and start date replace them.
		loadAccessDetails();
	}

	/**
	 * dailyRepeatPattern "1" is every daysOfOccurance days, "2" every weekday; dates are stored as
	 * yyyy-MM-dd. A new entry starts as every 1 day from today.
	 */
	private void loadAccessDetails() {
		// The caller must pass this extra; there is no fallback when it is missing.
		AccessDetails accessDetail = (AccessDetails) getIntent().getSerializableExtra("ACCESS_INSTANCE");
		if (TextUtils.equals("2", accessDetail.dailyRepeatPattern)) {
			weekdayButton.setChecked(true);
		} else {
			everyDaysButton.setChecked(true);
			// Weekday mode leaves the count field empty; an entry with no stored count shows 1.
			daysNumber.setText(TextUtils.isEmpty(accessDetail.daysOfOccurance) ? "1" : accessDetail.daysOfOccurance);
		}
		if (!TextUtils.isEmpty(accessDetail.dailyOccuenceFrom)) {
			try {
				Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(accessDetail.dailyOccuenceFrom);
				startsOnDate.setTag(date);
				startsOnDate.setText(dateFormat.format(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.new_menu, menu);
		menu.findItem(R.id.retry).setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.save) {
			saveAccess();
		}
		return super.onOptionsItemSelected(item);
	}

	private void saveAccess() {
		String days = daysNumber.getText().toString().trim();
		// The count matters only in every-N-days mode: empty or 0 is refused there, focus moves to
		// the field and nothing is saved.
		if (everyDaysButton.isChecked() && (days.equals("") || Integer.parseInt(days) == 0)) {
			AppUtils.showMessage(this, getString(R.string.app_name), "Please enter number of day(s)");
			daysNumber.requestFocus();
			return;
		}
		// Only the three daily fields are written; every other field of the passed-in
		// AccessDetails goes back as it came.
		AccessDetails accessDetail = (AccessDetails) getIntent().getSerializableExtra("ACCESS_INSTANCE");
		accessDetail.dailyRepeatPattern = everyDaysButton.isChecked() ? "1" : "2";
		// Weekday mode clears the count, so a later load falls back to the empty-count default of
		// 1.
		accessDetail.daysOfOccurance = everyDaysButton.isChecked() ? days : "";
		accessDetail.dailyOccuenceFrom = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format((Date) startsOnDate.getTag());
		Intent result = new Intent();
		result.putExtra("ACCESS_INSTANCE", accessDetail);
		setResult(Activity.RESULT_OK, result);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.edtStartsOnDate) {
			Calendar cal = Calendar.getInstance();
			// The picker opens on the date currently held in the tag.
			cal.setTime((Date) startsOnDate.getTag());
			DatePickerDialog dpd = new DatePickerDialog(this, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					Calendar calOut = Calendar.getInstance();
					// Calendar.getInstance supplies the current time of day. The month is
					// zero-based both here and in the picker, so it passes through unchanged.
					calOut.set(year, monthOfYear, dayOfMonth);
					startsOnDate.setText(dateFormat.format(calOut.getTime()));
					startsOnDate.setTag(calOut.getTime());
				}
			}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			dpd.show();
		}
	}
}
