/*
 * Base RecyclerView adapter backed by a database Cursor. Row count and item ids come from the
 * cursor, and onBindViewHolder moves the cursor to the row before handing it to the subclass's
 * bindView. dataValid and rowIdColumn follow the current cursor. swapCursor replaces the cursor,
 * notifies observers and closes the previous one.
 */
package com.zenrano.guestlist.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * A re-implementation of the {@link android.widget.CursorAdapter} for use with
 * {@link android.support.v7.widget.RecyclerView.Adapter}.
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private boolean dataValid;

    private int rowIdColumn;

    private Cursor cursor;

    public CursorRecyclerAdapter(Context context, Cursor c) {
        dataValid = c != null;
        cursor = c;
        // getColumnIndex yields -1 when there is no _id column, whereas exchangeCursor uses
        // getColumnIndexOrThrow and fails on such a cursor.
        rowIdColumn = dataValid ? cursor.getColumnIndex("_id") : -1;
        if (cursor != null) {

        }
    }

    /**
     * Called with the cursor already moved to the row being bound, so implementations read the
     * current row directly.
     */
    public abstract void bindView(VH holder, Cursor cursor);

    public int getItemCount() {
        return dataValid && cursor != null ? cursor.getCount() : 0;
    }

    public long getItemId(int position) {
        // Returns 0 when there is no cursor or the position cannot be reached.
        return dataValid && cursor != null && cursor.moveToPosition(position)
                ? cursor.getLong(rowIdColumn) : 0;
    }

    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(true);
    }

    public void onBindViewHolder(VH holder, int position) {

        if (!dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        bindView(holder, cursor);
    }

    public void swapCursor(Cursor newCursor) {

        final Cursor oldCursor = exchangeCursor(newCursor);
        if (oldCursor != null) {
            oldCursor.close();
        }
    }

    private Cursor exchangeCursor(Cursor newCursor) {

        // Passing the current cursor again returns null, so swapCursor does not close a cursor
        // that is still in use.
        if (newCursor == cursor) {
            return null;
        }
        final Cursor oldCursor = cursor;

        cursor = newCursor;
        if (cursor != null) {
            rowIdColumn = newCursor.getColumnIndexOrThrow("_id");
            dataValid = true;
            // notify the observers about the new cursor
            notifyDataSetChanged();
        } else {

            rowIdColumn = -1;
            dataValid = false;
            // notify the observers about the lack of a data set
            notifyDataSetChanged();
        }
        return oldCursor;
    }

}
