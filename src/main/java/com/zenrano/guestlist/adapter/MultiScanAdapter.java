/*
 * RecyclerView adapter whose item count is the size of the given Credential list. Each row is
 * inflated from adapter_multi_scan. When a row is created, the background of its
 * circleImageViewScan frame gets a 2dp colorRed stroke. onBindViewHolder hands the row and its
 * position to bindHolder.
 */
package com.zenrano.guestlist.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.models.credentials.Credential;
import com.zenrano.guestlist.util.AppUtils;
import com.zenrano.guestlist.util.CircleImageView;

import java.util.List;

public class MultiScanAdapter extends RecyclerView.Adapter {

    Context context;
    private List<Credential> credentials;

    /**
     * Both fields are overwritten on every holder creation, so they refer to the most recently
     * created row.
     */
    GradientDrawable strokeDrawable;
    FrameLayout frameLayout;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MultiScanViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMultiScanViewHolder(parent, viewType);
    }

    public MultiScanAdapter(Context context, List<Credential> credentials) {
        this.context = context;
        this.credentials = credentials;
    }

    public class MultiScanViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public MultiScanViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.name);
        }
    }

    public MultiScanViewHolder createMultiScanViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .adapter_multi_scan, parent, false);
        frameLayout = (FrameLayout) v.findViewById(R.id.circleImageViewScan);

        // The cast requires the frame's background to be a GradientDrawable; any other background
        // throws ClassCastException here.
        strokeDrawable = (GradientDrawable) frameLayout.getBackground();

        CircleImageView circleImageView =   (CircleImageView)v.findViewById(R.id.circularImageVieAdapterMultiScan);
        // The stroke is set once per created view, not on each bind, so recycled rows keep it.
        strokeDrawable.setStroke((int) AppUtils.dpToPx(context.getResources(), 2), ContextCompat.getColor(context, R.color.colorRed));
        return new MultiScanViewHolder(v);
    }

    public void bindHolder(MultiScanViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        // The list must be non-null; the constructor stores it without checking.
        return credentials.size();
    }

}
