/*
 * Fills a list with one row per Scan, showing the check-in location and the check-in time split
 * into a date text and a time text. The time_format and date_format preferences are read once in
 * the constructor, so changing them needs a new adapter. For each row, getView clears the shared
 * fields dateText and timeText, has parseDate and parseTime fill them, then copies them into the
 * row's views. Those two fields hold only the row currently being bound.
 */
package com.zenrano.guestlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.models.scan.Scan;
import com.zenrano.guestlist.preferences.AppPreferences;
import com.zenrano.guestlist.util.AppUtils;
import com.zenrano.guestlist.view.InertCheckBox;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CheckoutAdapter extends BaseAdapter {

	Context context;
	private String dateText;
	private String timeText;

	/**
	 * True only when the time_format preference is exactly "24 hour"; any other value gives
	 * 12-hour text.
	 */
	private boolean use24Hour = false;
	/**
	 * Output pattern for dates; the constructor replaces it with the date_format preference when
	 * that value is not blank.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
	ArrayList<Scan> scans;

	public CheckoutAdapter(Context context, ArrayList<Scan> scans) {
		this.context = context;
		this.scans = scans;
		AppPreferences pref = new AppPreferences(context);
		if(pref.getString("time_format").equals("24 hour")) use24Hour = true;
		if (!pref.getString("date_format").trim().equals("")) {
			dateFormat = new SimpleDateFormat(
					pref.getString("date_format").trim(), Locale.US);
		}
	}

	@Override
	public int getCount() {
		return scans.size();
	}

	@Override
	public Object getItem(int i) {
		return scans.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row position serves as the id, so ids shift when the list changes.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View out = convertView;
		final CheckoutViewHolder holder;
		try {
			if (convertView != null) {
				// A recycled row already carries its holder as its tag, set when the row was first
				// inflated.
				holder = (CheckoutViewHolder) convertView.getTag();
			} else {
				out = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.adapter_multi_chekout, parent, false);

				holder = new CheckoutViewHolder();

				holder.locationView = (TextView) out.findViewById(R.id.checkInLocation);
				holder.timeView = (TextView) out.findViewById(R.id.checkInTime);
				holder.dateView = (TextView) out.findViewById(R.id.checkInDate);
				holder.checkOutBox = (InertCheckBox) out.findViewById(R.id.checkOutCheckBox);

				out.setTag(holder);
			}


			Scan scan = (Scan) getItem(position);
			// Results go into dateText and timeText, not return values. Both are cleared first, so
			// a failed parse leaves them empty.
			dateText = "";
			timeText = "";
			parseDate(scan.getCheckInTime());
			parseTime(scan.getCheckInTime());
			holder.locationView.setText(scan.getCheckInLocation());
			holder.timeView.setText(timeText);
			holder.dateView.setText(dateText);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return out;
	}
	/**
	 * Expects "date time" separated by a space. In 24-hour mode it keeps the first five characters
	 * of the time part, so "14:30:00" becomes "14:30". With no space, or a shorter time part, the
	 * exception is caught and timeText keeps its cleared value.
	 */
	private String parseTime(String time){

		try {
			if (use24Hour)
				timeText = time.trim().split(" ")[1].substring(0, 5);
			else {
				timeText = AccessDurationAdapter.toTwelveHourWithSeconds(time.trim().split(" ")[1]);
			}

		} catch (final Exception e) {
			e.printStackTrace();
		}
		return timeText;
	}

	private String parseDate(String enteredDateTime) {

		String dateConverted = "";
		try {
			if (AppUtils.isValidValue(enteredDateTime)) {
				String checkInDate = enteredDateTime.split(" ")[0];
				// The date part must match yyyy-MM-dd before it is reformatted with dateFormat.
				final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				Date date = null;
				try {
					date = format.parse(checkInDate);
					dateConverted = dateFormat.format(date);
					dateText = dateConverted;

				} catch (final ParseException e) {
					e.printStackTrace();
				}
				// After a parse failure this returns dateText, which getView has just cleared, so
				// the row shows an empty date.
				dateConverted = dateText;
			}

		} catch (final Exception e) {
			e.printStackTrace();
		}
		return dateConverted;
	}
	private class CheckoutViewHolder {
		TextView locationView;
		TextView timeView;
		TextView dateView;
		InertCheckBox checkOutBox;
	}
}
