/*
 * Shows a list of from/to time pairs as RecyclerView rows, each with edit and delete icons that
 * report the row's position through DurationActionListener. Times arrive as 24-hour "HH:mm"
 * strings in two parallel lists indexed by row. bindRow shows them unchanged when rawTimes is set.
 * Otherwise it reformats them to 24- or 12-hour text, following the time_format preference read
 * once in the constructor. The static helpers toTwelveHour and toTwelveHourWithSeconds apply the
 * same 12-hour output format to single strings for callers outside the adapter.
 */
package com.zenrano.guestlist.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.preferences.AppPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AccessDurationAdapter extends RecyclerView.Adapter<AccessDurationAdapter.DurationViewHolder> {

    /**
     * Shared formatters: 24-hour text is parsed with the first and 12-hour text produced with the
     * second. Locale.US keeps the marker as "AM" or "PM".
     */
    public static SimpleDateFormat time24Format = new SimpleDateFormat("HH:mm", Locale.US);
    public static SimpleDateFormat time12Format = new SimpleDateFormat("hh:mm a", Locale.US);

    private DurationActionListener listener;
    private ArrayList<String> fromTimes;
    private ArrayList<String> toTimes;
    private Context context;
    private boolean use24Hour = false;
    private boolean rawTimes = false;
    /**
     * Row whose edit icon was pressed last; it starts at 0 until a click sets it.
     */
    private int selectedPosition = 0;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Converts specified time to 12 hour format
     *
     * @param time to be converted
     * @return converted time, empty if it cannot be parsed
     */
    public static String toTwelveHour(String time) {

        String twelveHour = "";

        try {
            // For example "14:05" becomes "02:05 PM". An input that does not match "HH:mm" leaves
            // the result as the initial empty string.
            twelveHour = time12Format.format(time24Format.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return twelveHour;
    }

    /**
     * Converts specified time to 12 hour format
     *
     * @param time to be converted
     * @return converted time, empty if it cannot be parsed
     */
    public static String toTwelveHourWithSeconds(String time) {

        String twelveHour = "";

        try {
            // Seconds are parsed but dropped on output, so "14:05:30" gives "02:05 PM".
            SimpleDateFormat timeWithSecondsFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            twelveHour = time12Format.format(timeWithSecondsFormat.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return twelveHour;

    }

    public AccessDurationAdapter(Context context, boolean rawTimes, ArrayList<String> fromTimes, ArrayList<String> toTimes, DurationActionListener listener) {
        this.context = context;
        this.fromTimes = fromTimes;
        this.listener = listener;
        this.toTimes = toTimes;
        this.rawTimes = rawTimes;
        AppPreferences pref = new AppPreferences(context);
        // Only the exact value "24 hour" selects 24-hour display; any other value keeps the
        // 12-hour default. The value is read once, so a changed setting shows only in a new
        // adapter.
        if (pref.getString("time_format").equals("24 hour")) {
            use24Hour = true;
        }
    }

    @Override
    public DurationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater mInflater = LayoutInflater
                .from(context);
        View durationView = mInflater
                .inflate(R.layout.adapter_access_duration, parent, false);

        DurationViewHolder viewHolder = new DurationViewHolder(durationView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(DurationViewHolder holder, int position) {
        bindRow(holder, position);
    }

    public void bindRow(final DurationViewHolder holder, int position) {

        if (rawTimes) {
            // In raw mode the strings are shown exactly as stored, with no parsing.
            holder.fromText.setText(fromTimes.get(holder.getAdapterPosition()));
            holder.toText.setText(toTimes.get(holder.getAdapterPosition()));
        } else if (use24Hour) {
            try {
                // Parsing and re-formatting with the same pattern normalizes the text. For
                // example, a lenient parse of "9:5" is shown as "09:05".
                holder.fromText.setText(time24Format.format(time24Format.parse(
                        fromTimes.get(holder.getAdapterPosition()))));
                holder.toText.setText(time24Format.format(time24Format.parse(
                        toTimes.get(holder.getAdapterPosition()))));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Stored values stay in 24-hour form; only the displayed text is converted, e.g.
                // "14:05" shows as "02:05 PM".
                holder.fromText.setText(time12Format.format(
                        time24Format.parse(fromTimes.get(holder.getAdapterPosition()))));
                holder.toText.setText(time12Format.format(
                        time24Format.parse(toTimes.get(holder.getAdapterPosition()))));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The handlers read the adapter position at click time, not at bind time. They therefore
        // report the row's current index even after rows above it are inserted or removed.
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before onEdit, so the listener can read the same position back through
                // getSelectedPosition.
                setSelectedPosition(holder.getAdapterPosition());
                listener.onEdit(holder.getAdapterPosition());
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDelete(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count comes from fromTimes alone, so toTimes must hold at least as many entries for
        // every row to bind.
        return fromTimes.size();
    }

    /**
     * Access duration view holder class
     */
    protected class DurationViewHolder extends RecyclerView.ViewHolder {

        private TextView toText;
        private TextView fromText;
        private ImageView editButton;
        private ImageView deleteButton;

        /**
         * Constructor
         *
         * @param v view
         */
        public DurationViewHolder(View v) {
            super(v);

            fromText = (TextView) v.findViewById(R.id.textViewAccessDurationAdapterFromValue);
            toText = (TextView) v.findViewById(R.id.textViewAccessDurationAdapterToValue);
            editButton = (ImageView) v.findViewById(R.id.imageViewAccessDurationAdapterEdit);
            deleteButton = (ImageView) v.findViewById(R.id.imageViewAccessDurationAdapterDelete);

        }

    }

    /**
     * Interface for edition/Deletion listener
     */
    public interface DurationActionListener {

        /**
         * Edit selected position
         *
         * @param position pressed
         */
        void onEdit(int position);

        /**
         * Delete selected position
         *
         * @param position pressed
         */
        void onDelete(int position);
    }
}
