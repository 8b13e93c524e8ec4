/*
 * Lists the specific-day entries of an access detail as RecyclerView rows, each with a type label,
 * a value and edit and delete icons. bindRow reads the item's pattern number to choose among a
 * single date, an event name and a date range. Stored "yyyy-MM-dd" dates are reformatted with the
 * pattern that AppUtils.getSanitizedValue returns in the constructor. Both icons share one click
 * listener and carry the row's view holder as their tag.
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
import com.zenrano.guestlist.models.guests.AccessDetailSpecificDays;
import com.zenrano.guestlist.util.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SpecificDaysAdapter extends RecyclerView.Adapter<SpecificDaysAdapter.SpecificDayViewHolder> {

    /**
     * The initial empty list is replaced by the constructor's argument, so the adapter shows the
     * caller's list itself.
     */
    private ArrayList<AccessDetailSpecificDays> items = new ArrayList<>();
    private Context context;
    private View.OnClickListener clickListener;
    private String datePattern;

    @Override
    public void onBindViewHolder(SpecificDayViewHolder holder, int position) {
        bindRow(holder, position);
    }

    @Override
    public SpecificDayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    /**
     * Constructor
     *
     * @param context
     * @param items
     * @param listener
     */
    public SpecificDaysAdapter(Context context, ArrayList<AccessDetailSpecificDays> items, View.OnClickListener listener) {
        this.context = context;
        this.items = items;
        this.clickListener = listener;
        // Read once, so a changed setting applies only to a new adapter.
        this.datePattern = AppUtils.getSanitizedValue(context);
    }

    public SpecificDayViewHolder newViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adapter_event_date_list, parent, false);
        return new SpecificDayViewHolder(view);
    }

    public void bindRow(SpecificDayViewHolder viewHolder, int position) {

        AccessDetailSpecificDays item = items.get(position);
        // Pattern 2 is an event, 1 a single date, anything else a date range
        viewHolder.typeText.setText(Integer.parseInt(item.getSpecificDaysPattern()) == 2 ? context.getString(R.string.event)
                : (Integer.parseInt(item.getSpecificDaysPattern()) == 1 ? context.getString(R.string.date) : context.getString(R.string.date_range_capital)));

        try {
            if (Integer.parseInt(item.getSpecificDaysPattern()) == 1) {
                // A pattern 1 item uses only getDate; the stored "yyyy-MM-dd" value is parsed and
                // shown in datePattern.
                String date = item.getDate();
                SimpleDateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                Date d = apiFormat.parse(date);

                SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, Locale.US);
                viewHolder.valueText.setText(dateFormat.format(d));
            } else if (Integer.parseInt(item.getSpecificDaysPattern()) == 2) {
                // Event rows show the event name as stored, with no date parsing.
                viewHolder.valueText.setText(item.getEventName());
            } else {
                // Any pattern other than 1 or 2 is treated as a range. Both ends are parsed and
                // joined with " to ", giving "A to B", where A and B are written in datePattern.
                String fromDateStr = item.getFromDate();
                String toDateStr = item.getToDate();
                SimpleDateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                Date fromDate = apiFormat.parse(fromDateStr);
                Date toDate = apiFormat.parse(toDateStr);

                SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, Locale.US);
                fromDateStr = dateFormat.format(fromDate) + " to ";
                toDateStr = dateFormat.format(toDate);

                viewHolder.valueText.setText(fromDateStr + toDateStr);
            }

        } catch (ParseException e) {
            // A parse failure leaves valueText as it was. The type label is already set, and the
            // buttons are still wired below.
            e.printStackTrace();
        }

        // One listener serves both icons. The tag gives it the holder, from which it can get the
        // row's position.
        viewHolder.deleteButton.setOnClickListener(clickListener);
        viewHolder.editButton.setOnClickListener(clickListener);
        viewHolder.deleteButton.setTag(viewHolder);
        viewHolder.editButton.setTag(viewHolder);

    }

    @Override
    public int getItemCount() {
        // The row count follows the list passed in, so that list must stay in step with any notify
        // calls on the adapter.
        return items.size();
    }

    /**
     * View holder class
     */
    public static class SpecificDayViewHolder extends RecyclerView.ViewHolder {

        TextView typeText, valueText;
        ImageView editButton, deleteButton;

        /**
         * Constructor
         *
         * @param view row view
         */
        public SpecificDayViewHolder(View view) {
            super(view);

            typeText = (TextView) view.findViewById(R.id.txtTitle);
            valueText = (TextView) view.findViewById(R.id.txtSubTitle);
            editButton = (ImageView) view.findViewById(R.id.imgEdit);
            deleteButton = (ImageView) view.findViewById(R.id.imgDelete);
        }
    }
}
