/*
 * Binds cursor rows to one shared capacity row layout in one of two modes fixed at construction.
 * In guest mode a row shows a guest's name, check-in location and a time cut from max_time, plus a
 * green or red indicator from GUEST_SCAN_STATUS. Otherwise a row shows a capacity limit's name,
 * its current count over the limit and a red, yellow or green indicator, and the row becomes
 * clickable. onCreateViewHolder and bindView, the CursorRecyclerAdapter overrides, delegate to
 * newViewHolder and bindCapacity. Any exception during binding blanks the row rather than
 * propagating.
 */
package com.zenrano.guestlist.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.preferences.AppPreferences;

public class CapacityAdapter extends CursorRecyclerAdapter<CapacityAdapter.CapacityViewHolder> {

    private View.OnClickListener itemClickListener;
    private Context context;
    private boolean use24Hour = false;
    /**
     * Chooses guest scan rows over capacity limit rows for every row of this adapter.
     */
    private boolean guestMode = false;

    /**
     * Constructor
     *  @param context        hosting activity
     * @param cursor         database content
     * @param itemClick      item click instance
     * @param guestMode
     */
    public CapacityAdapter(Context context, Cursor cursor, View.OnClickListener itemClick, boolean guestMode) {
        super(context, cursor);
        this.context = context;
        this.itemClickListener = itemClick;
        this.guestMode = guestMode;
        AppPreferences pref = new AppPreferences(context);
        // Only the exact value "24 hour" turns on 24-hour display. It is read once, so a changed
        // setting shows only in a new adapter.
        if (pref.getString("time_format").equals("24 hour")) {
            use24Hour = true;
        }
    }

    @Override
    public CapacityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return newViewHolder(parent, viewType);
    }

    @Override
    public void bindView(CapacityViewHolder viewHolder, Cursor cursor) {
        bindCapacity(viewHolder, cursor);
    }

    /**
     * Inflates a capacity row and wraps it in a view holder
     */
    public CapacityViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_common_capacity_list, parent, false);

        return new CapacityViewHolder(rowView);
    }

    /**
     * Binds a guest scan row or a capacity limit row to the view
     */
    public void bindCapacity(final CapacityViewHolder viewHolder, Cursor cursor) {

        try {
            if (guestMode) {
                viewHolder.nameText.setText(cursor.getString(cursor.getColumnIndex("name")));
                viewHolder.directionText.setText(cursor.getString(cursor.getColumnIndex("check_in_location")));
                String deniedApproveFlag = cursor.getString(cursor.getColumnIndex("GUEST_SCAN_STATUS"));
                String validTo = cursor.getString(cursor.getColumnIndex("max_time"));

                if (use24Hour) {
                    // max_time is split on spaces and its second part used. For a value ending in
                    // " 18:45:00", the first five characters give "18:45".
                    String time[] = validTo.trim().split(" ");
                    viewHolder.infoText.setText(time[1].substring(0, 5));

                } else {
                    String time[] = validTo.trim().split(" ");
                    // The same part in 12-hour form gives "06:45 PM". If that part cannot be
                    // parsed, the helper returns an empty string rather than throwing.
                    viewHolder.infoText.setText(AccessDurationAdapter.toTwelveHourWithSeconds(time[1]));
                }

                // Status "2" tints the indicator green. Any other value, null included, tints it
                // red.
                if ("2".equalsIgnoreCase(deniedApproveFlag)) {
                    int color = ContextCompat.getColor(context, R.color.capacity_list_green);
                    viewHolder.indicatorIcon.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                } else {
                    int color = ContextCompat.getColor(context, R.color.capacity_list_red);
                    viewHolder.indicatorIcon.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
                // Returning here skips the capacity fields, the click listener and the tag, which
                // guest rows never set.
                viewHolder.guestLayout.setVisibility(View.VISIBLE);
                return;

            }
            // A null or non-numeric count or limit throws here. The catch below then clears the
            // row's text and indicator colour.
            int singleCapacityLimit = Integer.parseInt(cursor.getString(cursor.getColumnIndex("capacity_limit")));
            viewHolder.nameText.setText(cursor.getString(cursor.getColumnIndex("capacity_limit_name")));
            // infoText shows the limit and currentCountText shows the count with a trailing slash.
            // With limit 50 and count 49, the row reads "49/" beside "50".
            viewHolder.infoText.setText(String.valueOf(singleCapacityLimit));

            // The count is parsed here for the comparison and read again below as the raw column
            // text for display.
            int currentCount = Integer.parseInt(cursor.getString(cursor.getColumnIndex("current_count")));
            String currentCountStr = cursor.getString(cursor.getColumnIndex("current_count"));
            currentCountStr += "/";
            viewHolder.currentCountText.setText(currentCountStr);

            // Over the limit is red, under is green and equal is yellow. With limit 50, counts of
            // 51, 49 and 50 give those three colours in turn.
            if (currentCount > singleCapacityLimit) {
                int color = ContextCompat.getColor(context, R.color.capacity_list_red);
                viewHolder.indicatorIcon.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            } else if (currentCount < singleCapacityLimit) {
                int color = ContextCompat.getColor(context, R.color.capacity_list_green);
                viewHolder.indicatorIcon.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            } else if (currentCount == singleCapacityLimit) {
                int color = ContextCompat.getColor(context, R.color.capacity_list_yello);
                viewHolder.indicatorIcon.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
            // The tag carries this holder, so the shared click listener can reach the row's holder
            // from the clicked layout.
            viewHolder.capacityLimitLayout.setOnClickListener(itemClickListener);
            viewHolder.capacityLimitLayout.setTag(viewHolder);

        } catch (Exception e) {
            e.printStackTrace();
            // Guest rows keep their name on failure. Both modes clear infoText and the tint, so a
            // recycled row does not keep the previous row's values there.
            if (!guestMode) {
                viewHolder.nameText.setText("");
                viewHolder.currentCountText.setText("");
            }
            viewHolder.infoText.setText("");
            viewHolder.indicatorIcon.getDrawable().clearColorFilter();
        }
    }

    /**
     * View holder for capacity row
     */
    public static class CapacityViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText, infoText, currentCountText, directionText, info1Text;
        public ImageView indicatorIcon;
        public LinearLayout capacityLimitLayout;
        public LinearLayout guestLayout;

        /**
         * Constructor
         *
         * @param v row view
         */
        public CapacityViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.capacity_info_name);
            infoText = (TextView) v.findViewById(R.id.info);
            currentCountText = (TextView) v.findViewById(R.id.currentCapacity);
            directionText = (TextView) v.findViewById(R.id.direction);
            info1Text = (TextView) v.findViewById(R.id.info1);
            indicatorIcon = (ImageView) v.findViewById(R.id.capacityIndicator);
            capacityLimitLayout = (LinearLayout) v.findViewById(R.id.linearLayoutCapacityLimit);
            guestLayout = (LinearLayout) v.findViewById(R.id.lLCapacityGuest);

        }
    }
}
