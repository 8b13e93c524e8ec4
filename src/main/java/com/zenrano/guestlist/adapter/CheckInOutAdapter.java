/*
 * Lists check-in and check-out records from a cursor with a support-library CursorAdapter. newView
 * inflates a row and stores its looked-up views in a holder set as the row's tag. bindView takes
 * that holder back to fill in the date, time, location and an in/out icon. The "time" column holds
 * a date and a time separated by a space. formatDate and formatTime split that value and reformat
 * each part using the date_format and time_format preferences.
 */
package com.zenrano.guestlist.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.preferences.AppPreferences;
import com.zenrano.guestlist.util.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CheckInOutAdapter extends CursorAdapter {

    private Context context;
    /**
     * Replaced in the constructor by the date_format preference when that preference is non-blank
     * after trimming.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);//Default date format
    private AppPreferences preferences;

    public CheckInOutAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        this.context = context;
        // Preferences are built on the application context, so they do not depend on the context
        // passed in.
        this.preferences = new AppPreferences(context.getApplicationContext());

        if (!preferences.getString("date_format").trim().equals("")) {
            dateFormat = new SimpleDateFormat(preferences.getString("date_format").trim(), Locale.US);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rowView = inflater.inflate(R.layout.adapter_check_in_out, parent, false);
        CheckInViewHolder checkInOutViewHolder = new CheckInViewHolder();
        checkInOutViewHolder.dateText = (TextView) rowView.findViewById(R.id.checkDate);
        checkInOutViewHolder.timeText = (TextView) rowView.findViewById(R.id.checkTime);
        checkInOutViewHolder.locationText = (TextView) rowView.findViewById(R.id.checkLocation);
        checkInOutViewHolder.statusIcon = (ImageView) rowView.findViewById(R.id.checkInOrOut);
        // Keeping the holder as the tag lets bindView skip findViewById on every rebind of a
        // recycled row.
        rowView.setTag(checkInOutViewHolder);
        return rowView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        CheckInViewHolder viewHolder = (CheckInViewHolder) view.getTag();

        String dateTime = cursor.getString(cursor.getColumnIndex("time"));
        String checkFlag = cursor.getString(cursor.getColumnIndex("check_flag"));
        String dateVal = formatDate(dateTime);
        String timeStr = formatTime(dateTime);

        viewHolder.dateText.setText(dateVal);
        viewHolder.timeText.setText(timeStr);
        viewHolder.locationText.setText(cursor.getString(cursor.getColumnIndex("check_in_location")));

        // Only "1" counts as checked in; any other flag shows the checked-out icon.
        if (checkFlag.equals("1")) {
            viewHolder.statusIcon.setImageResource(R.drawable.vector_drawable_checkedin);

        } else {
            viewHolder.statusIcon.setImageResource(R.drawable.vector_drawable_checkedout);
        }

    }

    /**
     * Formats the time value
     *
     * @param dateTime datetime
     * @return formatted time
     */
    private String formatTime(String dateTime) {

        if (!AppUtils.isValidValue(dateTime)) return "";

        String[] dataArray = dateTime.split(" ");

        // The second space-separated part is parsed as "HH:mm:ss". For example, "09:30:00" shows
        // as "09:30" or "09:30 AM", depending on time_format.
        String time = dataArray[1];
        SimpleDateFormat apiFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        String timeFormat = "";
        if (preferences.getString("time_format").equals("24 hour")) {
            timeFormat = "HH:mm";

        } else {
            timeFormat = "hh:mm a";
        }
        SimpleDateFormat displayFormat = new SimpleDateFormat(timeFormat, Locale.US);

        try {
            time = displayFormat.format(apiFormat.parse(time));

        } catch (ParseException e) {
            e.printStackTrace();
            // A time that cannot be parsed shows as empty rather than as the raw text.
            time = "";
        }
        return time;
    }

    /**
     * Formats the date value
     *
     * @param dateTime datetime
     * @return formatted date
     */
    private String formatDate(String dateTime) {

        if (!AppUtils.isValidValue(dateTime)) return "";

        String[] dataArray = dateTime.split(" ");

        // The first part is parsed as "yyyy-MM-dd" and re-emitted in the chosen pattern, which is
        // MM/dd/yyyy unless date_format overrides it.
        String dateVal = dataArray[0];
        SimpleDateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        try {
            Date date = apiFormat.parse(dateVal);
            dateVal = dateFormat.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
            // A date that cannot be parsed shows as empty, matching how formatTime handles the
            // time part.
            dateVal = "";
        }

        return dateVal;
    }

    static class CheckInViewHolder {
        TextView dateText;
        TextView timeText;
        TextView locationText;
        ImageView statusIcon;
    }
}
