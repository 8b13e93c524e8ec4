package com.zenrano.guestlist.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.models.credentials.AccessDetailAccessLevels;
import com.zenrano.guestlist.models.guests.AccessDetails;

import java.util.ArrayList;

/**
 * Adapter for access level
 */
public class AccessLevelAdapter extends RecyclerView.Adapter<AccessLevelAdapter.AccessLevelViewHolder> {

    private ArrayList<AccessDetails> items;
    private Context context;
    private final View.OnClickListener editListener;
    private final View.OnClickListener deleteListener;

    /**
     * Constructor
     *
     * @param items          arraylist
     * @param context        hosting context
     * @param editListener   edit click listener
     * @param deleteListener delete click listener
     */
    public AccessLevelAdapter(ArrayList<AccessDetails> items, Context context, View.OnClickListener editListener, View.OnClickListener deleteListener) {
        this.context = context;
        this.items = items;
        this.deleteListener = deleteListener;
        this.editListener = editListener;
    }

    /**
     * Sets list items to adapter and notifies for data change
     *
     * @param items to be updated
     */
    public void setItems(ArrayList<AccessDetails> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public AccessLevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        View view = layoutInflater.inflate(R.layout.access_level_row, parent, false);
        AccessLevelViewHolder viewHolder = new AccessLevelViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AccessLevelViewHolder holder, int position) {
        bindRow(holder, position);
    }

    /**
     * Bind access level row data to view
     *
     * @param viewHolder to manage view
     */
    public void bindRow(final AccessLevelViewHolder viewHolder, int position) {
        // Each row shows the names of all access levels in one entry, plus its number.
        AccessDetails item = items.get(position);
        String accessLevelNameJoined = "";
        for (AccessDetailAccessLevels levels : item.accessLevels) {
            accessLevelNameJoined += levels.getAccessLevelName() + ", ";
        }

        // Cuts the trailing ", " left by the loop. For example, "A, B, " (6 chars) keeps its first
        // 4 chars, giving "A, B", which is then trimmed. A list with no levels stays "".
        if (accessLevelNameJoined.length() > 2) {
            accessLevelNameJoined = accessLevelNameJoined.substring(0, accessLevelNameJoined.length() - 2).trim();
        }


        String levelNumber = "#";
        // A number of 0 is shown as a bare "#".
        if(item.accessDetailsNumber!= 0l){
            levelNumber = levelNumber + item.accessDetailsNumber;
        }
        viewHolder.numberText.setText(levelNumber);
        viewHolder.levelNamesText.setText(accessLevelNameJoined);
        // One listener instance serves every row. The tag carries the view holder, so the listener
        // can find which row was tapped.
        viewHolder.editButton.setOnClickListener(editListener);
        viewHolder.deleteButton.setOnClickListener(deleteListener);
        viewHolder.deleteButton.setTag(viewHolder);
        viewHolder.editButton.setTag(viewHolder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * View holder class to manage access level view
     */
    public class AccessLevelViewHolder extends RecyclerView.ViewHolder {

        TextView levelNamesText, numberText;
        ImageView editButton, deleteButton;

        public AccessLevelViewHolder(View v) {
            super(v);
            levelNamesText = (TextView) v.findViewById(R.id.txtTitle);
            numberText = (TextView) v.findViewById(R.id.accessDetailNumber);
            editButton = (ImageView) v.findViewById(R.id.imgEdit);
            deleteButton = (ImageView) v.findViewById(R.id.imgDelete);
        }
    }
}
