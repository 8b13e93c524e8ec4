/*
 * Shows one guest's check-in and check-out scans in a list, taking the guest id from the hosting
 * activity's intent and asking Scans for a cursor over that guest's rows. An empty cursor is
 * closed at once, the list header is hidden and the empty-text view is shown; otherwise the cursor
 * is handed to a CheckInOutAdapter that backs the list.
 */
package com.zenrano.guestlist.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrano.guestlist.R;
import com.zenrano.guestlist.adapter.CheckInOutAdapter;
import com.zenrano.guestlist.models.scan.Scans;

public class CheckInOutFragment extends BaseFragment {

    private TextView emptyView;
    private LinearLayout headerLayout;
    private String guestId;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_check_in_out, container, false);

        Intent intent = getActivity().getIntent();
        // When the extra is absent, guestId stays null and is passed to getScanData as it is.
        if (intent.hasExtra("guestId")) {
            guestId = intent.getStringExtra("guestId");
        }
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {
        emptyView = (TextView) view.findViewById(R.id.emptyText);
        ListView checkInOutList = (ListView) view.findViewById(R.id.checkList);
        headerLayout = (LinearLayout) view.findViewById(R.id.listHeader);


        Scans scans = new Scans();
        Cursor c = scans.getScanData(guestId);

        // The cursor is closed only on the empty path, because in the other branch the adapter
        // keeps reading from it for as long as the list is shown.
        if (c.getCount() == 0) {
            c.close();
            headerLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            CheckInOutAdapter checkInOutAdapter = new CheckInOutAdapter(getActivity(), c, 0);
            checkInOutList.setAdapter(checkInOutAdapter);
        }
    }
}
